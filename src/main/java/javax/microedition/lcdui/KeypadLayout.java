/*
 * Builds an on-screen phone keypad of 19 buttons in three table rows and turns touches on it into
 * key events for a Canvas. onTouch maps the touched button's id to a key code with keyCodeFor,
 * stores it in pressedKey, then hands the event to the gesture detector. The detector's callbacks
 * in this same object read that field: onDown sends keyPressed, and onSingleTapUp or onTouch's own
 * release branch sends keyReleased. Hardware key events reaching the layout are forwarded to the
 * canvas view, and focus is steered back to that view.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import javax.microedition.MidpUtil;
import javax.microedition.midlet.Config;

class KeypadLayout implements GestureDetector.OnGestureListener {

	/**
	 * 实现手势操作
	 */
	private GestureDetector gestureDetector;

	/**
	 * Create keypad layout
	 *
	 */
	public static KeypadLayout create(Canvas canvas, boolean keysEnabled) {
		KeypadLayout keypad = new KeypadLayout(canvas, keysEnabled);

		return keypad;
	}

	LinearLayout getLayout() {
		return layout;
	}

	// 键盘布局
	private TableLayout layout;

	// Canvas
	private Canvas canvas;

	/**
	 * Read only by createKey: when false, the two soft-key image buttons (ids 100 and 108) are
	 * created disabled, and every other key stays enabled.
	 */
	private boolean keysEnabled;

	private KeypadLayout(Canvas canvas, boolean keysEnabled) {
		super();
		this.canvas = canvas;
		this.keysEnabled = keysEnabled;
		// touchListener and keyListener are field initializers, which run right after super(), so
		// they already exist when buildLayout attaches them.
		buildLayout();
	}

	/**
	 * 创建键盘布局
	 */
	void buildLayout() {
		layout = new TableLayout(MidpUtil.pApp);
		gestureDetector = new GestureDetector(this);
		// numeric keypad
		final Button keys[] = new Button[10];
		// Digit buttons get ids 0 to 9 equal to their labels, which keyCodeFor turns into KEY_NUM0
		// to KEY_NUM9.
		for (int i = 0; i < keys.length; i++) {
			keys[i] = new Button(MidpUtil.pApp);
			keys[i].setId(i);
			keys[i].setText(String.valueOf(i));
			keys[i].setGravity(Gravity.CENTER_HORIZONTAL);
			keys[i].setOnTouchListener(touchListener);
		}
		// other keys
		final View[] more = new View[9];
		// Ids 100 to 108 are the other keys; the id is also the slot in more (id - 100) and the
		// selector in createKey and keyCodeFor, so all three must stay aligned.
		for (int i = 100; i < 109; i++) {
			final View tmpKey = createKey(i);
			tmpKey.setId(i);
			tmpKey.setOnTouchListener(touchListener);
			tmpKey.setPadding(0, 0, 0, 0);
			// Whenever one of these keys gains or loses focus, focus goes back to the canvas view
			// so hardware keys keep reaching it; digit buttons have no such listener.
			tmpKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					canvas.canvasView.requestFocus();
					if (Config.isDebug) {
						Log.i("KeyEmulator-onFocusChange",v.toString()+" focus="+hasFocus);
					}
					
				}
			});
			more[i - 100] = tmpKey;
		}
		
		int keyHeight = 36;

		// Width 0 with weight 1 splits a row evenly: each key gets a seventh of the two 7-key rows
		// and a fifth of the 5-key third row.
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				0, keyHeight,
				1.0f);
		params.setMargins(1, 1, 1, 1);

		TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, keyHeight);
		tableParams.setMargins(0, 0, 0, 0);
		// line1
		TableRow tableRow1 = new TableRow(MidpUtil.pApp);
		// Rows read 1 2 3 up 4 5 6, then 7 8 left OK right 9 0, then soft-left * down #
		// soft-right, so up, OK and down line up in the middle column.
		tableRow1.addView(keys[1], params);
		tableRow1.addView(keys[2], params);
		tableRow1.addView(keys[3], params);
		tableRow1.addView(more[2], params);

		tableRow1.addView(keys[4], params);
		tableRow1.addView(keys[5], params);
		tableRow1.addView(keys[6], params);
		layout.addView(tableRow1, tableParams);

		// line2
		TableRow tableRow2 = new TableRow(MidpUtil.pApp);
		tableRow2.addView(keys[7], params);
		tableRow2.addView(keys[8], params);
		tableRow2.addView(more[5], params);
		tableRow2.addView(more[4], params);
		tableRow2.addView(more[6], params);
		tableRow2.addView(keys[9], params);
		tableRow2.addView(keys[0], params);

		tableRow2.setLayoutParams(tableParams);
		layout.addView(tableRow2, tableParams);

		// line3
		TableRow tableRow3 = new TableRow(MidpUtil.pApp);
		tableRow3.addView(more[0], params);
		tableRow3.addView(more[1], params);
		tableRow3.addView(more[3], params);
		tableRow3.addView(more[7], params); 
		tableRow3.addView(more[8], params);

		layout.addView(tableRow3, tableParams);

		layout.setBackgroundColor(0xFFCCCCCC);
		layout.setOnKeyListener(keyListener);
	}

	// 处理物理按键
	View.OnKeyListener keyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keycode, KeyEvent event) {
			// Focus is pulled to the canvas view first so later hardware keys go to it rather than
			// to this layout.
			canvas.canvasView.requestFocus();
			// Returns true, so the layout consumes every key event after forwarding it as a press
			// or a release.
			if (event.getAction() == KeyEvent.ACTION_UP)
				canvas.canvasView.onKeyUp(keycode, event);
			else
				canvas.canvasView.onKeyDown(keycode, event);
			return true;
		}
	};

	/**
	 * minimum 100
	 */
	private View createKey(final int index) {
		View key = null;
		int stepIndex = index - 100;
		// The play icon points right; cases 2, 3 and 5 rotate copies of it by 270, 90 and 180
		// degrees for up, down and left, and case 6 uses it unrotated for right.
		Bitmap original = BitmapFactory.decodeResource(MidpUtil.res,
				android.R.drawable.ic_media_play);
		Matrix matrix = new Matrix();
		switch (stepIndex) {
		case 0:
			ImageButton softLeft = new ImageButton(MidpUtil.pApp);
			softLeft.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			softLeft.setImageResource(android.R.drawable.ic_menu_agenda);
			softLeft.setEnabled(this.keysEnabled);
			key = softLeft;
			break;
		case 1:// *
			Button star = new Button(MidpUtil.pApp);
			star.setText("*");
			key = star;
			break;
		case 2:
			ImageButton up = new ImageButton(MidpUtil.pApp);
			matrix.setRotate(270f);
			up.setImageBitmap(Bitmap.createBitmap(original, 0, 0,
					original.getWidth(), original.getHeight(), matrix, true));
			key = up;
			break;
		case 3:
			ImageButton down = new ImageButton(MidpUtil.pApp);
			matrix.setRotate(90f);
			down.setImageBitmap(Bitmap.createBitmap(original, 0, 0,
					original.getWidth(), original.getHeight(), matrix, true));
			key = down;
			break;
		case 4:
			Button fire = new Button(MidpUtil.pApp);
			fire.setText("OK");
			key = fire;
			break;
		case 5:
			ImageButton left = new ImageButton(MidpUtil.pApp);
			matrix.setRotate(180f);
			left.setImageBitmap(Bitmap.createBitmap(original, 0, 0,
					original.getWidth(), original.getHeight(), matrix, true));
			key = left;
			break;
		case 6:
			ImageButton right = new ImageButton(MidpUtil.pApp);
			right.setImageResource(android.R.drawable.ic_media_play);
			
			key = right;
			break;
		case 7:// #
			Button pound = new Button(MidpUtil.pApp);
			pound.setText("#");
			key = pound;
			break;
		case 8:
			ImageButton softRight = new ImageButton(MidpUtil.pApp);
			softRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			softRight.setImageResource(android.R.drawable.ic_menu_revert);
			softRight.setEnabled(this.keysEnabled);
			key = softRight;
			break;
		default:
			break;
		}

		return key;
	}

	/**
	 * 根据按键返回键值
	 */
	private int keyCodeFor(int viewId) {
		// Returns -1 for any id not listed, which onTouch treats as no key. Ids 100 and 108 (the
		// soft-key buttons) give the literal codes -6 and -7, while the arrow and OK keys return
		// Canvas's game-action constants UP, DOWN, FIRE, LEFT and RIGHT as the key code.
		int keyCode = -1;
		switch (viewId) {
		case 0:
			keyCode = Canvas.KEY_NUM0;
			break;
		case 1:
			keyCode = Canvas.KEY_NUM1;
			break;
		case 2:
			keyCode = Canvas.KEY_NUM2;
			break;
		case 3:
			keyCode = Canvas.KEY_NUM3;
			break;
		case 4:
			keyCode = Canvas.KEY_NUM4;
			break;
		case 5:
			keyCode = Canvas.KEY_NUM5;
			break;
		case 6:
			keyCode = Canvas.KEY_NUM6;
			break;
		case 7:
			keyCode = Canvas.KEY_NUM7;
			break;
		case 8:
			keyCode = Canvas.KEY_NUM8;
			break;
		case 9:
			keyCode = Canvas.KEY_NUM9;
			break;
		case 100:
			keyCode = -6;
			break;
		case 101:
			keyCode = Canvas.KEY_STAR;
			break;
		case 102:
			keyCode = Canvas.UP;
			break;
		case 103:
			keyCode = Canvas.DOWN;
			break;
		case 104:
			keyCode = Canvas.FIRE;
			break;
		case 105:
			keyCode = Canvas.LEFT;
			break;
		case 106:
			keyCode = Canvas.RIGHT;
			break;
		case 107:
			keyCode = Canvas.KEY_POUND;
			break;
		case 108:
			keyCode = -7;
			break;
		default:
			break;
		}
		return keyCode;
	}

	/**
	 * 手机按键和游戏键盘 转化 使用屏幕按键来模拟游戏键盘的touch事件
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			// Set on every event of the gesture, before the detector runs, so its callbacks see
			// the touched key; this writes pressedKey without changing pressed.
			pressedKey = keyCodeFor(v.getId());
			if (pressedKey == -1) {
				return true;// no more propagation
			}

			// The detector returns true when a callback consumed the event, e.g. onDown on a press
			// or onSingleTapUp on a quick release; a release after a scroll or fling gives false,
			// so it reaches the branch below.
			if (!gestureDetector.onTouchEvent(event)) {

				// 检测UP
				int action = event.getAction();
				// When the detector did not consume the release, as after a long press, or the
				// system cancelled the touch, it is handled here so each keyPressed still gets a
				// keyReleased.
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					if (Config.isDebug) {
						Config.rollTrigger();
						Log.i("onTouch", "ACTION_UP:"+pressedKey);
					}
					canvas.keyReleased(pressedKey);
					setPressedKey(-1); // 置空
				}
			}

			return true;// no more propagation
		}

	};

	/**
	 * True only from a long press until the release clears it; onDown does not set it, so a quick
	 * tap never makes isPressed true. Volatile so a read from another thread sees the latest
	 * value.
	 */
	private volatile boolean pressed;

	/**
	 * whether pressed key or not
	 *
	 */
	boolean isPressed() {
		return pressed;
	}

	private void setPressedKey(int keyCode) {
		this.pressed = keyCode != -1;
		this.pressedKey = keyCode;
	}

	/**
	 * get pressed key
	 *
	 */
	int getPressedKey() {
		return pressedKey;
	}

	private int pressedKey = -1;

	@Override
	public boolean onDown(MotionEvent e) {
		if (Config.isDebug) {
			Log.i("onTouch", "onDown-keyPressed"+pressedKey);
		}
		// Sends the code onTouch stored just before passing this down event on; returning true
		// marks the press consumed, so onTouch's release branch skips it.
		canvas.keyPressed(pressedKey);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		if (Config.isDebug) {
			Log.i("onTouch", "onShowPress"+pressedKey);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (Config.isDebug) {
			Log.i("onTouch", "onSingleTapUp-keyReleased"+pressedKey);
		}
		// A quick release is sent here and returns true, so onTouch does not release the same key
		// a second time.
		canvas.keyReleased(pressedKey);
		setPressedKey(-1); // 置空
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (Config.isDebug) {
			Log.i("onTouch", "onScroll"+pressedKey);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

		if (Config.isDebug) {
			Log.i("onTouch", "onLongPress:"+pressedKey);
		}
		// Re-stores the current code so pressed turns true; no second keyPressed is sent, since
		// onDown already sent one.
		setPressedKey(pressedKey);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returning false lets the release that ends a fling fall through to onTouch's release
		// branch.
		return false;
	}
}
