/*
 * Graphics sized to an Image that draws through an Android canvas onto its bitmap.
 */
package javax.microedition.lcdui;

class ImageGraphics extends Graphics {

	ImageGraphics(Image image) {
		super(image.getWidth(), image.getHeight());
		this.image = image;
		canvas = new android.graphics.Canvas(this.image.mImage);
	}

}
