/*
 * Exercises images, their Graphics, fonts, a layer manager and a custom item by drawing into
 * images or bitmaps and reading single pixels back. Three static helpers are shared by every test
 * here and by ScreensTest. solid builds an immutable, one-colour image with alpha kept. pixel
 * reads one ARGB value back. png turns an image into PNG bytes for the decoding tests. Pixel
 * assertions rely on a new mutable image starting out white (0xFFFFFFFF).
 */
package javax.microedition.lcdui;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.microedition.MidpTestRunner;
import javax.microedition.TestMIDlet;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class ImageTest {

    /**
     * Every cell gets the same ARGB value, and processAlpha is true, so a translucent colour keeps
     * its alpha byte. The result comes from createRGBImage, so it has no Graphics.
     */
    static Image solid(int width, int height, int argb) {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, argb);
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Reads a one-pixel rectangle with scan length 1 into a one-element array, so the value
     * returned is that pixel's ARGB word as getRGB reports it.
     */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /**
     * PNG is lossless, so decoding these bytes must give back the exact colours; the decode tests
     * compare against them.
     */
    static byte[] png(Image image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void mutableImageDrawsThroughItsGraphicsWhichResetsOnEachGet() {
        Image image = Image.createImage(40, 20);
        assertTrue(image.isMutable());
        Graphics g = image.getGraphics();
        // The 2x2 image covers pixels 5..6 on both axes, so (6,6) is inside it and (7,7) stays
        // white.
        g.drawImage(solid(2, 2, 0xFF00FF00), 5, 5, Graphics.TOP | Graphics.LEFT);
        assertEquals(0xFF00FF00, pixel(image, 6, 6));
        assertEquals(0xFFFFFFFF, pixel(image, 7, 7));

        // Colour, translation and clip are all changed on the first Graphics. A second getGraphics
        // must undo them: clip x 0, full width 40, text drawn at the true origin.
        g.setColor(0x0000FF);
        g.translate(20, 0);
        g.setClip(0, 0, 1, 1);
        g = image.getGraphics();
        assertEquals(0, g.getClipX());
        assertEquals(40, g.getClipWidth());
        g.drawString("MMMM", 0, 0, Graphics.TOP | Graphics.LEFT);
        int stem = pixel(image, 2, 8);
        // The stroke pixel must be opaque with a blue byte under 0x80, so the text is not drawn in
        // the blue 0x0000FF set on the old Graphics.
        assertTrue("dark text at the origin", stem >>> 24 == 0xFF && (stem & 0xFF) < 0x80);

        try {
            solid(1, 1, 0).getGraphics();
            fail("an immutable image has no Graphics");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void pngBytesStreamsAndResourcesDecodeAndBadDataFails() throws IOException {
        // The PNG is copied two bytes into a longer array, so createImage must honour the offset
        // argument and not start at index 0.
        byte[] png = png(solid(3, 4, 0xFFFF0000));
        byte[] padded = new byte[png.length + 2];
        System.arraycopy(png, 0, padded, 2, png.length);
        Image fromBytes = Image.createImage(padded, 2, png.length);
        assertEquals(3, fromBytes.getWidth());
        assertEquals(4, fromBytes.getHeight());
        // (2,3) is the bottom-right pixel of the 3x4 source, so the whole image decoded.
        assertEquals(0xFFFF0000, pixel(fromBytes, 2, 3));
        assertFalse(fromBytes.isMutable());
        assertEquals(4, Image.createImage(new ByteArrayInputStream(png)).getHeight());
        Image resource = Image.createImage("/blue.png");
        assertEquals(0xFF0000FF, pixel(resource, 0, 0));
        assertEquals(3, resource.getWidth());

        try {
            // An absent resource and undecodable stream data both surface as IOException, while
            // undecodable byte-array data is an IllegalArgumentException.
            Image.createImage("/missing.png");
            fail();
        } catch (IOException expected) {
        }
        try {
            Image.createImage(new ByteArrayInputStream(new byte[] {1, 2, 3}));
            fail();
        } catch (IOException expected) {
        }
        try {
            Image.createImage(new byte[] {1, 2, 3}, 0, 3);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Offset 2 plus the full length runs two bytes past the array end, which must fail
            // before any decoding.
            Image.createImage(png, 2, png.length);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void rgbImagesKeepTheirPixelsAndRegionsAreCutAndTurned() {
        // The first pixel is half-transparent red, so the two createRGBImage calls show whether
        // the alpha byte is kept or forced opaque.
        int[] pixels = {0x80FF0000, 0xFF010101, 0xFF00FF00, 0xFF0000FF,
                        0xFF000001, 0xFF000002, 0xFF000003, 0xFF000004};
        Image alpha = Image.createRGBImage(pixels, 4, 2, true);
        assertEquals(0x80FF0000, pixel(alpha, 0, 0));
        Image opaque = Image.createRGBImage(pixels, 4, 2, false);
        // With processAlpha false the alpha byte becomes 0xFF, so 0x80FF0000 reads back as
        // 0xFFFF0000.
        assertEquals(0xFFFF0000, pixel(opaque, 0, 0));
        assertEquals(0xFF000000, pixel(opaque, 1, 0));
        assertEquals(0xFF00FF00, pixel(opaque, 2, 0));

        // The region starts at column 2, so its (0,0) is pixels[2] = 0xFF00FF00 and its (1,1) is
        // pixels[7] = 0xFF000004.
        Image region = Image.createImage(alpha, 2, 0, 2, 2, 0);
        assertEquals(2, region.getWidth());
        assertEquals(2, region.getHeight());
        assertEquals(0xFF00FF00, pixel(region, 0, 0));
        assertEquals(0xFF000004, pixel(region, 1, 1));

        // Transform 5 is a quarter turn, so the 3-wide, 2-tall region comes out 2 wide and 3 tall.
        Image turned = Image.createImage(alpha, 1, 0, 3, 2, 5);
        assertEquals(2, turned.getWidth());
        assertEquals(3, turned.getHeight());
        // Asking for the whole image with no transform returns the very same instance.
        assertSame(alpha, Image.createImage(alpha, 0, 0, 4, 2, 0));

        // Cells 0..7 in two rows of four; for each transform 1..7 the first two pixels of the top row.
        int[] cells = new int[8];
        for (int i = 0; i < 8; i++) {
            cells[i] = 0xFF000000 | i;
        }
        Image wrapped = Image.getImage(Image.createRGBImage(cells, 4, 2, true).getBitmap());
        // Row t-1 holds the expected top-row cells for transform t. For example, t = 5 turns the
        // image clockwise, so column 0 read bottom to top (4, then 0) becomes the top row.
        int[][] tops = {{4, 5}, {3, 2}, {7, 6}, {0, 4}, {4, 0}, {3, 7}, {7, 3}};
        for (int t = 1; t < 8; t++) {
            Image out = Image.createImage(wrapped, 0, 0, 4, 2, t);
            assertEquals("transform " + t, 0xFF000000 | tops[t - 1][0], pixel(out, 0, 0));
            assertEquals("transform " + t, 0xFF000000 | tops[t - 1][1], pixel(out, 1, 0));
        }
        try {
            // Columns 3..4 run past the 4-pixel width, so the region is rejected.
            Image.createImage(alpha, 3, 0, 2, 2, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void translationAndClipAreReportedAndLimitDrawing() {
        Image image = Image.createImage(10, 10);
        Graphics g = image.getGraphics();
        g.translate(2, 3);
        // The clip is given in translated coordinates. Its right edge is cut to the image edge: 10
        // - 2 = 8, so width 8 - 1 = 7.
        g.clipRect(1, 1, 20, 2);
        assertEquals(1, g.getClipX());
        assertEquals(1, g.getClipY());
        assertEquals(7, g.getClipWidth());
        assertEquals(2, g.getClipHeight());
        // Only image pixels x 3..9, y 4..5 lie in the clip. So (3,4) turns red, while (3,6) below
        // the clip and (2,3) beside it stay white.
        g.drawImage(solid(10, 10, 0xFFFF0000), 0, 0, Graphics.TOP | Graphics.LEFT);
        assertEquals(0xFFFF0000, pixel(image, 3, 4));
        assertEquals(0xFFFFFFFF, pixel(image, 3, 6));
        assertEquals(0xFFFFFFFF, pixel(image, 2, 3));

        // Under translation (2,3), a clip at (-2,-3) is image pixel (0,0) again, so drawing there
        // reaches the corner.
        g.setClip(-2, -3, 10, 10);
        g.drawImage(solid(1, 1, 0xFF00FF00), -2, -3, Graphics.TOP | Graphics.LEFT);
        assertEquals(0xFF00FF00, pixel(image, 0, 0));
    }

    @Test
    public void fontsMeasureBySizeAndBoldIsBold() {
        // Sizes 8 and 16 are the MIDP small and large size constants, and 0 is medium, so heights
        // must rise small < medium < large.
        Font small = Font.getFont(0, 0, 8);
        Font medium = Font.getDefaultFont();
        Font large = Font.getFont(0, 0, 16);
        assertTrue(small.getHeight() < medium.getHeight());
        assertTrue(medium.getHeight() < large.getHeight());
        assertTrue(Item.font.paint.getTypeface().isBold());
        assertFalse(medium.paint.getTypeface().isBold());
        assertEquals(16, large.getSize());
        // A fresh Graphics must hold the very default Font instance, not an equal copy.
        assertSame(medium, new Graphics().getFont());
    }

    @Test
    public void layerManagerPaintsVisibleLayersBottomUpInsideItsWindow() {
        Sprite red = new Sprite(solid(2, 2, 0xFFFF0000));
        Sprite blue = new Sprite(solid(2, 2, 0xFF0000FF));
        blue.setPosition(1, 1);
        LayerManager layers = new LayerManager();
        // Appending blue a second time moves it instead of adding it, which leaves two layers with
        // red at index 0.
        layers.append(blue);
        layers.append(red);
        layers.append(blue);
        assertEquals(2, layers.getSize());
        assertSame(red, layers.getLayerAt(0));
        assertSame(blue, layers.getLayerAt(1));

        Image image = Image.createImage(6, 6);
        Graphics g = image.getGraphics();
        g.setClip(0, 0, 5, 5);
        layers.paint(g, 0, 0);
        // Red sits at index 0, the top layer, so it wins the overlap at (1,1). Blue alone covers
        // (2,2). The caller's clip width of 5 is restored after painting.
        assertEquals(0xFFFF0000, pixel(image, 1, 1));
        assertEquals(0xFF0000FF, pixel(image, 2, 2));
        assertEquals(5, g.getClipWidth());

        image = Image.createImage(6, 6);
        g = image.getGraphics();
        red.setVisible(false);
        // A 1x1 window at world (1,1) painted at (0,0) puts blue's world pixel (1,1) at image
        // (0,0), and nothing else is drawn.
        layers.setViewWindow(1, 1, 1, 1);
        layers.paint(g, 0, 0);
        assertEquals(0xFF0000FF, pixel(image, 0, 0));
        assertEquals(0xFFFFFFFF, pixel(image, 1, 1));
        assertEquals(6, g.getClipWidth());

        // Red is already a member, so inserting it at the end moves it: the size stays 2 and red
        // becomes index 1. Index 3 is past the end and throws.
        layers.insert(red, layers.getSize());
        assertEquals(2, layers.getSize());
        assertSame(red, layers.getLayerAt(1));
        try {
            layers.insert(red, 3);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    /**
     * Reports a 10x60 minimum and a 20x10 preferred content size. It records each paint call, the
     * size it was given and the last pointer press in content coordinates.
     */
    static class Box extends CustomItem {
        int paints;
        String painted, pressed;

        Box() {
            super("Box");
        }

        @Override protected int getMinContentWidth() { return 10; }
        @Override protected int getMinContentHeight() { return 60; }
        @Override protected int getPrefContentWidth(int height) { return 20; }
        @Override protected int getPrefContentHeight(int width) { return 10; }

        @Override
        protected void paint(Graphics g, int w, int h) {
            paints++;
            painted = w + "x" + h;
            g.drawImage(solid(10, 10, 0xFF00FF00), 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        @Override
        protected void pointerPressed(int x, int y) {
            pressed = x + "," + y;
        }
    }

    @Test
    public void customItemInAFormPaintsThroughItsView() {
        TestMIDlet midlet = TestMIDlet.start();
        Box box = new Box();
        Form form = new Form("Custom");
        form.append(box);
        Display.getDisplay(midlet).setCurrent(form);
        TestMIDlet.idle();

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        box.surface.draw(new android.graphics.Canvas(bitmap));
        assertEquals(1, box.paints);
        // The width is the preferred 20, but the height is the minimum 60, because the preferred
        // 10 is below it.
        assertEquals("20x60", box.painted);
        // The content starts below a label row that is the default font height plus 4 pixels tall,
        // and 2 pixels in from the left.
        int dy = Font.getDefaultFont().getHeight() + 4;
        assertEquals(0xFF00FF00, bitmap.getPixel(2, dy));
        assertEquals(0xFF00FF00, bitmap.getPixel(11, dy + 9));
        // The 10x10 green fill spans columns 2..11, so column 12 is still transparent.
        assertEquals(0, bitmap.getPixel(12, dy + 9));
        assertEquals(dy + 60, box.container.getMinimumHeight());
        assertEquals(dy + 60, box.surface.getHeight());
        long now = android.os.SystemClock.uptimeMillis();
        // The touch at view (7, dy+5) minus the content origin (2, dy) gives the "5,5" recorded by
        // pointerPressed.
        box.surface.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 0, 7, dy + 5, 0));
        assertEquals("5,5", box.pressed);
    }
}
