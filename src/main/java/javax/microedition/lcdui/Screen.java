/*
 * Declares the screen contract, with content, command and dismiss callbacks, plus shared
 * constants: a full-width layout with weight 1, message codes for screen handlers, and the default
 * content font and its height, fixed when the interface is initialised.
 */
package javax.microedition.lcdui;

import android.widget.LinearLayout;

public interface Screen extends Displayable {


	final static LinearLayout.LayoutParams LP_AUTO_FILL = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);

	void onContentChanged();

	void onCommandChanged();
	
	void dismiss();

	/**
	 * TextBox's handler switches on the first two of these codes.
	 */
	final static int UI_SCREEN_UPDATE = 0x300001;

	final static int UI_SCREEN_COMMANDBAR = 0x300002;

	final static int UI_SCREEN_FOCUS_CHANGED = 0x300003;

	final static int UI_SCREEN_UPDATE_ITEM = 0x300004;

	final static Font CONTENT_FONT = Font.getDefaultFont();

	final static int CONTENT_HEIGHT = CONTENT_FONT.getHeight();
	
	final static int	BORDER_NONE		= 0;
	/** Defines a border type of solid line */
	final static int	BORDER_SOLID	= 1;
	final static int	BORDER_GRAY		= 2;
	final static boolean SCROLLS_HORIZONTAL = false;
	final static boolean SCROLLS_VERTICAL = true;
	
}
