/*
 * Keeps an ordered list of layers in a growable array and paints them through a movable view
 * window. Index 0 is the top layer: paint walks from the last index down to 0, so lower indices
 * draw over higher ones. append and insert both remove the layer first, so each layer appears at
 * most once.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;

public class LayerManager {
    private Layer[] layers = new Layer[4];
    private int count;
    private int viewX, viewY, viewWidth, viewHeight;

    public LayerManager() {
        // The default window starts at the origin and is as large as an int allows.
        setViewWindow(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void append(Layer l) {
        removeLayer(l);
        insertAt(l, count);
    }

    public void insert(Layer l, int index) {
        if (index < 0 || index > count) {
            throw new IndexOutOfBoundsException();
        }
        removeLayer(l);
        // index is checked against count before the removal. If the layer was already present,
        // count drops by one and Math.min pulls the index back. Example: with 3 layers and l at
        // index 0, insert(l, 3) removes l, count becomes 2, and l lands at index 2.
        insertAt(l, Math.min(index, count));
    }

    public Layer getLayerAt(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException();
        }
        return layers[index];
    }

    public int getSize() {
        return count;
    }

    public void remove(Layer l) {
        removeLayer(l);
    }

    public void paint(Graphics g, int x, int y) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        // Maps the window's top-left (viewX, viewY) to (x, y). With viewX 100 and x 10, a layer at
        // x 100 draws at x 10.
        g.translate(x - this.viewX, y - this.viewY);
        g.clipRect(viewX, viewY, viewWidth, viewHeight);
        for (int i = count; --i >= 0;) {
            Layer layer = layers[i];
            if (layer.visible) layer.paint(g);
        }
        // The translation is undone before the saved clip is restored, since those clip values
        // were read before translating.
        g.translate(-x + this.viewX, -y + this.viewY);
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    public void setViewWindow(int x, int y, int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException();
        }
        this.viewX = x;
        this.viewY = y;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    //--------------------------------------------------------------------------
    private void insertAt(Layer l, int index) {
        // When the array is full it grows by 4 slots, copying the head and then shifting the tail
        // up one; slot index is overwritten below.
        if (count == layers.length) {
            Layer[] newLayers = new Layer[count + 4];
            System.arraycopy(layers, 0, newLayers, 0, count);
            System.arraycopy(layers, index, newLayers, index + 1, count - index);
            layers = newLayers;
        } else {
            System.arraycopy(layers, index, layers, index + 1, count - index);
        }
        layers[index] = l;
        ++count;
    }

    private void removeLayer(Layer l) {
        if (l == null) throw new NullPointerException();
        // Walking backwards means removeAt's shifting never skips an entry still to be checked.
        for (int i = count; --i >= 0;) {
            if (layers[i] == l) removeAt(i);
        }
    }

    private void removeAt(int index) {
        System.arraycopy(layers, index + 1, layers, index, count - index - 1);
        // Clearing the freed slot drops the array's reference to the removed layer.
        layers[--count] = null;
    }
}
