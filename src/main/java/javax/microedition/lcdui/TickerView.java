/*
 * Draws a single line of text that scrolls leftward from just past the right edge until it has
 * left the view, then starts over. measure, called from updateText, caches the paint, text,
 * widths, start and end positions and baseline that onDraw reads, so it has to run before the
 * first draw. onDraw draws at startX minus offset and, while running, advances offset and asks for
 * another frame. Saved instance state carries offset and running across a restore.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import javax.microedition.MidpUtil;

class TickerView extends TextView {

	public static final String tag = Ticker.class.getSimpleName();

	private float textWidth = 0; // text width
	private float viewWidth = 0; // view width
	private float offset = 0; // offset for x
	private float baseline = 0; // draw text baseline
	private float startX = 0; // start DX draw
	private float endX = 0; // end DX draw
	public boolean running = false;
	private Paint paint = null;
	private String text = "";

	public TickerView(Context context) {
		super(context);

		this.start();
	}

	/**
	 * custom attribute
	 */
	public TickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.start();
	}

	public void updateText(String text) {
		setText(text);
		this.measure();
	}

	public String getPlainText() {
		return getText().toString();
	}

	void measure() {
		paint = this.getPaint();
		text = this.getPlainText();
		textWidth = paint.measureText(text);
		viewWidth = getWidth();
		// 宽度为0时使用屏幕宽度
		if (viewWidth == 0) {
			viewWidth = MidpUtil.getFullScreenWidth();
		}

		// 计算文本移动到不绘制的位置
		startX = viewWidth + textWidth;
		endX = viewWidth + textWidth * 2;

		baseline = this.getTextSize() + getPaddingTop();
		offset = textWidth;
	}

	public static class SavedState extends View.BaseSavedState {
		public boolean isStarting = false;
		public float step = 0;

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {

			super.writeToParcel(dest, flags);

			// A one-element boolean array, then a float; the Parcel constructor reads them back in
			// the same order.
			dest.writeBooleanArray(new boolean[] { isStarting });

			dest.writeFloat(step);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<TickerView.SavedState>() {

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}

			@Override
			public SavedState createFromParcel(Parcel source) {
				return new SavedState(source);
			}
		};

		private SavedState(Parcel in) {
			super(in);

			boolean[] values = new boolean[1];
			in.readBooleanArray(values);
			if (values != null && values.length > 0) {
				isStarting = values[0];
			}

			step = in.readFloat();
		}
	}

	/*
	 * Save instance state associated with this item
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable saveState = super.onSaveInstanceState();
		SavedState newState = new SavedState(saveState);
		newState.step = offset;
		newState.isStarting = running;
		return newState;
	}

	/*
	 * Restore instance state associated with this item
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		offset = savedState.step;
		running = savedState.isStarting;
	}

	/**
	 * 开始跑马灯
	 */
	public void start() {
		this.running = true;
		invalidate();
	}

	private long lastFrameTime = System.currentTimeMillis();

	@Override
	public void onDraw(android.graphics.Canvas canvas) {
		long now = System.currentTimeMillis();
		// Drawn before the running check, so a stopped ticker still shows the text at its current
		// offset.
		canvas.drawText(text, startX - offset, baseline, paint);
		if (!this.running) {
			return;
		}

		// Control the rate
		if (now - 150 > lastFrameTime) {
			offset += 3; // text speed
			lastFrameTime = now;
		}

		// 超出末端后从头开始
		if (offset > endX) {
			offset = textWidth; // 重置偏移
		}

		// 间隔60ms重绘
		this.postInvalidateDelayed(60);
	}
}
