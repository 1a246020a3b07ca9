/*
 * Base for application-drawn items: subclasses supply size hints and paint, and buildUI places a
 * CustomItemView surface in the item's container. repaint calls paint straight away with one
 * shared Graphics at the content size, so drawing runs on the caller's thread. Key, pointer,
 * traversal and visibility callbacks are empty defaults for subclasses to override.
 */
package javax.microedition.lcdui;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import javax.microedition.MidpUtil;

public abstract class CustomItem extends Item {
	protected static final int TRAVERSE_HORIZONTAL = 1;
	protected static final int TRAVERSE_VERTICAL = 1 << 1;

	// interaction modes
	protected static final int KEY_PRESS = 1 << 2;
	protected static final int KEY_RELEASE = 1 << 3;
	protected static final int KEY_REPEAT = 1 << 4;
	protected static final int POINTER_PRESS = 1 << 5;
	protected static final int POINTER_RELEASE = 1 << 6;
	protected static final int POINTER_DRAG = 1 << 7;

	protected static final int NONE = 0;

	private int pendingFlags = 0;
	CustomItemView surface;



	protected CustomItem(String label) {
		super(label);
	}

	/**
	 * Display.gameActionOf reports an unmapped key as -1, which becomes IllegalArgumentException.
	 */
	public int getGameAction(int keyCode) {
		int gameAction = Display.gameActionOf(keyCode);
		if (gameAction == -1) {
			throw new IllegalArgumentException();
		}
		return gameAction;
	}

	/**
	 * 255 sets bits 0 through 7, which are exactly the flags from TRAVERSE_HORIZONTAL (1) to
	 * POINTER_DRAG (128).
	 */
	protected final int getInteractionModes() {
		// all traversal, key and pointer modes
		return 255;
	}

	protected abstract int getMinContentWidth();

	protected abstract int getMinContentHeight();

	protected abstract int getPrefContentWidth(int width);

	protected abstract int getPrefContentHeight(int height);

	protected void sizeChanged(int w, int h) {
	}

	protected abstract void paint(Graphics g, int w, int h);

	/**
	 * One Graphics reused by every repaint call.
	 */
	Graphics graphics = new Graphics();

	/**
	 * The content size: the preferred one, not below the minimum.
	 */
	int contentWidth() {
		// Example: a minimum of 40 and a preferred width of 30 give 40.
		return Math.max(getMinContentWidth(), getPrefContentWidth(-1));
	}

	int contentHeight() {
		return Math.max(getMinContentHeight(), getPrefContentHeight(-1));
	}

	/**
	 * Paints at once with the shared Graphics at the content size. Exceptions from subclass paint
	 * are logged, not passed on to the caller.
	 */
	protected final void repaint() {
		try {
			paint(graphics, contentWidth(), contentHeight());
		} catch (Exception e) {
			e.printStackTrace();
			Display.logError(e);
		}

	}

	protected final void repaint(int x, int y, int w, int h) {
		// partial repaint is not supported
	}

	protected boolean traverse(int dir, int vpWidth, int vpHeight,
			int[] visRect_inout) {
		return false;
	}

	/**
	 * Requires buildUI to have run, because surface is created there.
	 */
	protected void traverseOut() {
		surface.clearFocus();
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	@Override
	public final void buildUI() {
		// Both the container and the surface are made clickable and focusable in touch mode, and
		// only the surface reports focus changes to the shared listener.
		super.buildUI();
		surface = new CustomItemView(MidpUtil.pApp, this);
		container.addView(surface, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		container.setClickable(true);
		container.setFocusable(true);
		container.setFocusableInTouchMode(true);

		surface.setClickable(true);
		surface.setFocusable(true);
		surface.setFocusableInTouchMode(true);
		surface.setOnFocusChangeListener(focusListener);
	}


	@Override
	protected void handleMessageUI(int msg) {
		switch(msg)
		{
		}
			
	}
}
