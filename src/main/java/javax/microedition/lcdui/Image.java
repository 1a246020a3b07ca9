/*
 * Wraps an Android Bitmap in mImage as an MIDP image and offers static factories that check their
 * arguments before handing off to MutableImage or DerivedImage. Decode failures from the URL and
 * stream factories reach callers as IOException. The width and height fields cache the bitmap
 * size: getImage sets them, getWidth and getHeight refresh them, and the sub-region factory checks
 * against them. Instances of this class report themselves immutable and refuse getGraphics.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Image {

    protected Bitmap mImage;

    /**
     *
     * @return Bitmap in current SDK
     */
    public Bitmap getBitmap() {
        return mImage;
    }

    // package constructor, Independent of creation form
    Image() {
    }

    public static Image createImage(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        return new MutableImage(width, height);
    }

    /**
     * Prefixes '/' so the name resolves from the classpath root, e.g. "img.png" becomes
     * "/img.png"; the result is null when no such resource exists.
     */
    public final InputStream getResourceAsStream(String name) {
        if (name.charAt(0) != '/') {
            name = '/' + name;
        }
        return getClass().getResourceAsStream(name);
    }

    /**
     *
     * @param name name of the resource
     * @return bytes from the resource name
     */
    public final byte[] getResourceAsBytes(String name) {
        // Reads the resource one byte at a time into memory; a missing resource yields null, and
        // so does any exception, after its stack trace is printed.
        try {
            // resource names are looked up as absolute paths
            if (name.charAt(0) != '/') {
                name = '/' + name;
            }
            // The stream is closed on every path.
            try (InputStream stream = getClass().getResourceAsStream(name)) {
                if (stream != null) {
                    final ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    int next = 0;
                    while ((next = stream.read()) != -1) {
                        bout.write(next);
                    }
                    return bout.toByteArray();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Image createImage(Image image) {
        return new DerivedImage(image);
    }

    /**
     * Any IllegalArgumentException from DerivedImage becomes an IOException with no message.
     */
    public static Image createImage(String url) throws IOException {
        try {
            return new DerivedImage(url);
        } catch (IllegalArgumentException e) {
            throw new IOException();
        }
    }

    /**
     * Keeps the given Bitmap reference and caches its size; a null bitmap throws
     * NullPointerException.
     */
    public static Image getImage(Bitmap image) {
        final Image img = new Image();
        img.mImage = image;
        img.width = image.getWidth();
        img.height = image.getHeight();
        return img;
    }

    public static Image createImage(byte[] imageData, int imageOffset,
            int imageLength) {
        // The offset must index into the array even when the length is zero: with 10 bytes, offset
        // 10 and length 0 throws, while offset 4 and length 6 passes since 4 + 6 = 10.
        if (imageOffset < 0 || imageOffset >= imageData.length
                || imageLength < 0
                || (imageOffset + imageLength) > imageData.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return  new DerivedImage(imageData, imageOffset, imageLength);
    }

    public static Image createImage(Image image, int x, int y,
            int width, int height, int transform) {
        // only the eight transforms 0..7 are valid
        if ((transform & ~7) != 0) {
            throw new IllegalArgumentException();
        }
        // Bounds use the cached width and height: for a 100x50 source, x 90 with width 20 gives
        // 110 > 100 and throws.
        if (x < 0 || y < 0 || (x + width) > image.width
                || (y + height) > image.height || width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        // The full, untransformed region is the source itself, so no DerivedImage is built.
        if (x == 0 && y == 0 && width == image.width && height == image.height
                && transform == 0) {
            return image;
        }

        return new DerivedImage(image, x, y, width, height,
                transform);
    }

    int width;
    int height;

    /**
     * Immutable images have no Graphics.
     */
    public Graphics getGraphics() {
        throw new IllegalStateException();
    }

    public int getWidth() {
        // Refreshes the cached field from the bitmap on each call.
        width = mImage.getWidth();
        return width;
    }

    public int getHeight() {
        height = mImage.getHeight();
        return height;
    }

    public boolean isMutable() {
        return false;
    }

    public static Image createImage(InputStream stream) throws IOException {
        try {
            return new DerivedImage(stream);
        } catch (IllegalArgumentException e) {
            throw new IOException();
        }
    }

    public static Image createRGBImage(int[] rgb, int width, int height,
            boolean processAlpha) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }

        // At least width * height ints are needed: 4 by 3 needs 12.
        if ((width * height) > rgb.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        return new DerivedImage(rgb, width, height, processAlpha);
    }

    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y,
            int width, int height) {
        // Copies ARGB pixels through Bitmap.getPixels, which applies its own argument checks.
        mImage.getPixels(rgbData, offset, scanlength, x, y, width, height);
    }
}
