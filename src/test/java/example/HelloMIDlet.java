/*
 * A small MIDlet whose startApp makes a canvas current. The canvas is titled from the MIDlet-Name
 * property and has Exit and Clear commands, with this object as their listener. It holds one line
 * of text that each key, touch or command replaces before a repaint.
 */
package example;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The README's example: a Canvas that shows the last key, touch or command it was given.
 */
public class HelloMIDlet extends MIDlet implements CommandListener {

    final Command exit = new Command("Exit", Command.EXIT, 1);
    final Command clear = new Command("Clear", Command.SCREEN, 1);
    HelloCanvas canvas;

    @Override
    protected void startApp() {
        canvas = new HelloCanvas();
        canvas.setTitle(getAppProperty("MIDlet-Name"));
        canvas.addCommand(exit);
        canvas.addCommand(clear);
        canvas.setCommandListener(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    @Override
    protected void pauseApp() {
    }

    @Override
    protected void destroyApp(boolean unconditional) {
    }

    @Override
    public void commandAction(Command c, Displayable d) {
        // Compared by identity, so every command other than this Exit object, Clear included,
        // shows "cleared".
        if (c == exit) {
            notifyDestroyed();
        } else {
            canvas.show("cleared");
        }
    }

    static class HelloCanvas extends Canvas {
        String text = "Press a key";
        private final Image background;

        HelloCanvas() {
            // One opaque white ARGB pixel per canvas pixel, sized from the canvas at construction.
            int[] white = new int[getWidth() * getHeight()];
            Arrays.fill(white, 0xFFFFFFFF);
            background = Image.createRGBImage(white, getWidth(), getHeight(), false);
        }

        void show(String text) {
            this.text = text;
            repaint();
        }

        Image frame() {
            // Exposes the inherited off-screen buffer so the launcher can save the painted frame.
            return offscreen_buffer;
        }

        @Override
        protected void paint(Graphics g) {
            // The full-screen background goes first, so each paint hides the previous text.
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x000080);
            g.drawString(text, 10, 10, Graphics.TOP | Graphics.LEFT);
        }

        @Override
        protected void keyPressed(int keyCode) {
            show("key " + getKeyName(keyCode) + ", game action " + getGameAction(keyCode));
        }

        @Override
        protected void pointerPressed(int x, int y) {
            show("touch at " + x + "," + y);
        }
    }
}
