/*
 * Applies translation and clip on each call instead of keeping them on the Canvas: every draw
 * saves the canvas, clips, translates, draws and restores. Every draw also widens the recorded
 * content extent before it checks for a canvas. Painting with no canvas therefore still measures
 * what would have been covered.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;

/**
 * Draws onto an Android Canvas, which may be null (then nothing is drawn). Translation and clip are
 * kept here and applied around each drawing call; the clip is held in untranslated coordinates.
 * Anchors are always taken as TOP | LEFT.
 */
public class Graphics {

	public static final int LEFT = 4;
	public static final int TOP = 16;

	android.graphics.Canvas canvas;
	Image image;

	private final int width;
	private final int height;
	private final Font font = Font.getDefaultFont();
	/**
	 * A copy of the default font's Paint, so setColor here leaves the shared font untouched.
	 */
	private final Paint paint = new Paint(font.paint);
	private int translateX;
	private int translateY;
	/**
	 * Kept as long so that an edge such as an unsized Graphics' Integer.MAX_VALUE plus a
	 * translation does not overflow.
	 */
	private long clipLeft, clipTop, clipRight, clipBottom;
	// the right and bottom edges of everything drawn, in untranslated coordinates
	private int contentWidth;
	private int contentHeight;

	/**
	 * A Graphics without a size is not clipped.
	 */
	public Graphics() {
		this(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public Graphics(int width, int height) {
		this.width = width;
		this.height = height;
		reset();
	}

	static Graphics fromImage(Image image) {
		return new ImageGraphics(image);
	}

	void setCanvas(android.graphics.Canvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Restores the canvas to its first state and sets colour, translation and clip back to their
	 * defaults.
	 */
	void reset() {
		if (canvas != null) {
			// Drops every save left on the canvas and returns it to its state before the first
			// save.
			canvas.restoreToCount(1);
		}
		translateX = 0;
		translateY = 0;
		setClip(0, 0, width, height);
		setColor(0);
	}

	public void setColor(int rgb) {
		// Alpha is forced to 0xFF, so 0x000080 becomes the opaque 0xFF000080.
		paint.setColor(0xFF000000 | rgb);
	}

	public Font getFont() {
		return font;
	}

	public void translate(int x, int y) {
		translateX += x;
		translateY += y;
	}

	public void setClip(int x, int y, int width, int height) {
		// Stored with the current translation added, so a later translate leaves the clip in
		// place: translate(5,5) and then setClip(0,0,10,10) stores 5 to 15.
		clipLeft = (long) translateX + x;
		clipTop = (long) translateY + y;
		clipRight = clipLeft + width;
		clipBottom = clipTop + height;
	}

	public void clipRect(int x, int y, int width, int height) {
		long left = (long) translateX + x;
		long top = (long) translateY + y;
		clipRight = Math.min(clipRight, left + width);
		clipBottom = Math.min(clipBottom, top + height);
		// Left and top are capped at right and bottom, so an empty intersection has zero size and
		// never a negative one. A clip of 0..10 with a rect at 20 of width 10 ends as 10..10.
		clipLeft = Math.min(Math.max(clipLeft, left), clipRight);
		clipTop = Math.min(Math.max(clipTop, top), clipBottom);
	}

	public int getClipX() {
		return (int) (clipLeft - translateX);
	}

	public int getClipY() {
		return (int) (clipTop - translateY);
	}

	public int getClipWidth() {
		return (int) (clipRight - clipLeft);
	}

	public int getClipHeight() {
		return (int) (clipBottom - clipTop);
	}

	public int getContentWidth() {
		return contentWidth;
	}

	public int getContentHeight() {
		return contentHeight;
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		if (begin(x, y, img.getWidth(), img.getHeight())) {
			canvas.drawBitmap(img.mImage, x, y, null);
			canvas.restore();
		}
	}

	/**
	 * A null string draws nothing.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		if (str != null && begin(x, y, (int) paint.measureText(str), font.getHeight())) {
			// drawText takes a baseline and ascent is negative, so subtracting the ascent puts the
			// text's top at y.
			canvas.drawText(str, x, y - paint.ascent(), paint);
			canvas.restore();
		}
	}

	/**
	 * Records the drawn area and, when there is a canvas, saves it with clip and translation
	 * applied; the caller restores it after drawing.
	 */
	private boolean begin(int x, int y, int width, int height) {
		// reset leaves these maxima alone, so they cover every call since construction.
		contentWidth = Math.max(contentWidth, translateX + x + width);
		contentHeight = Math.max(contentHeight, translateY + y + height);
		if (canvas == null) {
			return false;
		}
		canvas.save();
		// The clip goes on first because its edges are untranslated.
		canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
		canvas.translate(translateX, translateY);
		return true;
	}
}
