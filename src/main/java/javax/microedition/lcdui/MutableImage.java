/*
 * Backs a drawable image with a new ARGB_8888 bitmap filled opaque white. getGraphics reuses one
 * Graphics, resetting it and saving the canvas state on each call.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;

class MutableImage extends Image {
	Graphics g;
	

	MutableImage(int width,int height) {
		this.width = width;
		this.height = height;
		createBitmap(width, height);
	}
	
	@Override
	public boolean isMutable() {
		return true;
	}

	

	@Override
	public Graphics getGraphics() {
		if (g == null) {
			g = Graphics.fromImage(this);
			g.canvas.save();
		} else {
			  g.reset();
			  g.canvas.save();
		}
		return g;
	}

	private void createBitmap(int width,int height) {
		mImage = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
		mImage.eraseColor(0xFFFFFFFF);
	}
}
