/*
 * Creates Bitmap-backed images from several sources: from another image, copied whole or cut out
 * and transformed; from encoded bytes, a stream or a resource; or from an ARGB pixel array. Each
 * constructor sets mImage together with the width and height fields. The transform path turns a
 * code from 0 to 7 into a Matrix and lets Bitmap.createBitmap apply it to the chosen region.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

class DerivedImage extends Image {
	private DerivedImage() {
	};

	DerivedImage(Image image) {
		width = image.getWidth();
		height = image.getHeight();
		cropImage(width, height, image);
	}

	DerivedImage(Image image, int x, int y, int width, int height,
			int transform) {
		// Transform values 4 to 7 all include a quarter turn (see orientationMatrix), so width
		// and height swap.
		if ((transform & 4) != 0) {
			this.width = height;
			this.height = width;
		} else {
			this.width = width;
			this.height = height;
		}
		// The region is given in source coordinates before the transform. Example: a 10 by 20
		// region with transform 5 yields a 20 by 10 image.
		transformImage(image, x, y, width, height, transform);
	}

	DerivedImage(byte[] imageData, int imageOffset, int imageLength) {
		decodeBytes(imageData, imageOffset, imageLength);
	}

	DerivedImage(int[] rgb, int width, int height, boolean processAlpha) {
		createFromPixels(rgb, width, height, processAlpha);
	}

	DerivedImage(String name) throws IOException {
		readStream(getResourceAsStream(name));
	}

	DerivedImage(InputStream stream) throws IOException {
		readStream(stream);
	}

	/**
	 * Reads the whole stream into a growing buffer and decodes it.
	 */
	private void readStream(InputStream stream) throws IOException {

		if (stream == null)
			throw new IOException();
		int chunk = 0x1000;
		// The extra byte means a stream whose available() equals its full length hits end of
		// stream without ever growing the buffer.
		byte[] buffer = new byte[stream.available() + 1];
		int pos = 0, read;
		while ((read = stream.read(buffer, pos, buffer.length - pos)) != -1) {
			pos += read;
			// When full, the buffer grows by 4096 bytes. Example: available() of 0 gives a 1-byte
			// buffer, which grows to 4097, then 8193, as data keeps coming.
			if (pos == buffer.length) {
				byte[] growing = new byte[buffer.length + chunk];
				System.arraycopy(buffer, 0, growing, 0, pos);
				buffer = growing;
			}
		}
		// Only the first pos bytes hold data, so only they are decoded.
		decodeBytes(buffer, 0, pos);
		stream.close();
	}

	/**
	 * Takes the region from 0,0 of the given size. The constructor passes the source's own size.
	 */
	private void cropImage(int width, int height, Image image) {
		mImage = Bitmap.createBitmap(image.mImage, 0, 0, width, height);
	}

	private void transformImage(Image image, int x, int y, int width,
			int height, int transform) {
		Matrix matrix = orientationMatrix(transform);
		// Passing true filters the bitmap when the matrix is applied.
		mImage = Bitmap.createBitmap(image.mImage, x, y, width, height, matrix,
				true);
	}

	/**
	 * Codes outside 1 to 7, including 0, give the identity matrix. Codes 4 and 7 mirror
	 * horizontally before rotating.
	 */
	public Matrix orientationMatrix(int transform) {
		Matrix m = new Matrix();
		switch (transform) {
		case 1:
			m.setScale(1, -1);
			break;
		case 2:
			m.setScale(-1, 1);
			break;
		case 3:
			m.setRotate(180);
			break;
		case 4:
			m.setScale(-1, 1);
			m.postRotate(270);
			break;
		case 5:
			m.setRotate(90);
			break;
		case 6:
			m.setRotate(270);
			break;
		case 7:
			m.setScale(-1, 1);
			m.postRotate(90);
			break;
		default:
			break;
		}
		return m;
	}

	/**
	 * decodeByteArray returns null for undecodable data, which is reported as
	 * IllegalArgumentException.
	 */
	private void decodeBytes(byte[] data, int offset, int length) {
		this.mImage = BitmapFactory.decodeByteArray(data, offset, length);
		if (mImage == null)
			throw new IllegalArgumentException();
		this.width = mImage.getWidth();
		this.height = mImage.getHeight();

	}

	private void createFromPixels(int[] rgb, int width, int height,
			boolean processAlpha) {
		this.width = width;
		this.height = height;
		// RGB_565 has no alpha channel, so with processAlpha false the alpha bytes of rgb are
		// dropped.
		if (processAlpha)
			mImage = Bitmap.createBitmap(rgb, width, height,
					Bitmap.Config.ARGB_8888);
		else
			mImage = Bitmap.createBitmap(rgb, width, height,
					Bitmap.Config.RGB_565);
	}

}
