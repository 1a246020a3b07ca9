/*
 * Maps MIDP face, style and size codes onto one Paint, once, at construction; getHeight measures
 * that Paint on each call. Nothing is cached: getFont always builds a new Font, and only the
 * default font is shared.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A MIDP font backed by an Android Paint of that face, style and size, which measures it and which
 * Graphics draws text with.
 */
public final class Font {

	public static final int STYLE_BOLD = 1;

	// MIDP values of FACE_MONOSPACE, FACE_PROPORTIONAL, SIZE_SMALL and SIZE_LARGE
	private static final int MONOSPACE = 32;
	private static final int PROPORTIONAL = 64;
	private static final int SMALL = 8;
	private static final int LARGE = 16;

	private static final Font defaultFont = new Font(0, 0, 0);

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int face;
	private final int size;

	private Font(int face, int style, int size) {
		this.face = face;
		this.size = size;
		// Any face other than the two known ones, the default's 0 included, uses Typeface.DEFAULT.
		Typeface family = face == MONOSPACE ? Typeface.MONOSPACE
				: face == PROPORTIONAL ? Typeface.SANS_SERIF : Typeface.DEFAULT;
		// The bold and italic bits of a MIDP style are those of Typeface; 4 is underlined.
		paint.setTypeface(Typeface.create(family, style & 3));
		paint.setUnderlineText((style & 4) != 0);
		// Text size in pixels: small gives 12, large 20, and anything else, the default's 0
		// included, gives 16.
		paint.setTextSize(size == SMALL ? 12 : size == LARGE ? 20 : 16);
	}

	public static Font getDefaultFont() {
		return defaultFont;
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}

	public int getFace() {
		return face;
	}

	public int getSize() {
		return size;
	}

	public int getHeight() {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// Ascent is negative above the baseline, so descent minus ascent is the full line height.
		return metrics.descent - metrics.ascent;
	}
}
