package javax.microedition.lcdui;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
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
	 * Text updates reach the view on the UI thread, whichever thread made the Ticker.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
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
		// One view serves every screen the ticker is set on, so it leaves the one that had it.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

}
