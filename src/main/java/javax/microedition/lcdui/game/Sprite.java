/*
 * A layer sized from its image at construction. While visible, it draws that image at the layer's
 * x and y.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A layer that shows one image at its position.
 */
public class Sprite extends Layer {

    private final Image image;

    public Sprite(Image image) {
        super(image.getWidth(), image.getHeight());
        this.image = image;
    }

    @Override
    public final void paint(Graphics g) {
        if (visible) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
