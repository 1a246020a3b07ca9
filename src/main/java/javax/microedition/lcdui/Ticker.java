package javax.microedition.lcdui;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import javax.microedition.MidpUtil;

public class Ticker {

	public static final String TAG = Ticker.class.getSimpleName();

	private TickerView view;

	private String text = "";

	public Ticker(String str) {
		text = str;
	}

	/**
	 * Creates the view on first use and fills it with the current text, so strings set before that
	 * are still shown.
	 */
	void ensureView() {
		if (view == null) {
			MidpUtil.checkLooper();
			view = new TickerView(MidpUtil.pApp);
			view.updateText(text);
		}
	}

	public void setString(String str) {
		text = str;
		handler.sendEmptyMessage(2097153);
	}

	public String getString() {
		return text;
	}

	/**
	 * Bound to the looper of the thread that creates the Ticker. Text updates reach the view only
	 * on that thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2097153) {
				if (view != null) {
					view.updateText(text);
				}
			}
			super.handleMessage(msg);
		}
	};

	TextView getView() {
		ensureView();
		return view;
	}

}
