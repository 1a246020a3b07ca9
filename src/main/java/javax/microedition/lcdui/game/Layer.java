/*
 * Base for drawable game layers, holding a position, a size and a visibility flag. Subclasses
 * supply paint, and LayerManager reads visible directly to skip hidden layers. Width and height
 * are set only through checks that reject negatives, and the constructor uses those checks too.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;

public abstract class Layer {
    int x, y, width, height;
    boolean visible = true;

    Layer(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void move(int dx, int dy) {
        // Plain int addition with no bounds, so the position wraps on overflow.
        x += dx;
        y += dy;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public abstract void paint(javax.microedition.lcdui.Graphics g);

    //--------------------------------------------------------------------------
    void setWidth(int width) {
        // Zero is accepted; only negatives throw.
        if (width < 0) throw new IllegalArgumentException();
        this.width = width;
    }

    void setHeight(int height) {
        if (height < 0) throw new IllegalArgumentException();
        this.height = height;
    }
}
