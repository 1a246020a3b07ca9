/*
 * Shows an MIDP alert as an Android AlertDialog: the title, icon and message go to the dialog
 * itself, and a vertical content column holds a spacer and a CommandBar. Any gauge is appended
 * after those, and a ticker or close button is inserted at the top. show queues a delayed message
 * to the main-looper handler, which closes the dialog after the timeout and makes the next
 * displayable current. Timeout, message, type, image and listener are written under
 * Display.updateLock. Commands reach the client listener through internalCommandListener.
 */
package javax.microedition.lcdui;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.Vector;

import javax.microedition.MidpUtil;
import javax.microedition.midlet.Config;
import javax.microedition.midlet.MIDlet;

class AlertView extends AlertDialog {

	private String title;
	private Alert alert;

	/**
	 * A mutable image is copied with Image.createImage and the source is kept in originalImage, so
	 * the alert holds its own image. A null or immutable image is stored as is and originalImage
	 * is cleared.
	 */
	void storeImage(Image image) {
		if (image != null && image.isMutable()) {
			this.image = Image.createImage(image);
			this.originalImage = image;
		} else {
			
			this.image = image;
			this.originalImage = null;
		}
	}

	/**
	 * Set as the dialog's custom view. The content size getters report its laid-out size, which
	 * Android gives as 0 before the first layout pass.
	 */
	LinearLayout contentLayout;
	private Ticker ticker;
	CommandBar commandBar;
	/**
	 * setCommands replaces this with the caller's vector rather than copying into it.
	 */
	public Vector<Command> commands = new Vector<Command>();

	public int getContentHeight() {
		return contentLayout.getHeight();
	}

	public int getContentWidth() {
		return contentLayout.getWidth();
	}

	public AlertView(String title, String message, Image image,
			AlertType alertType, Alert a) {
		super(MidpUtil.pApp);
		alert = a;
		setAlertTitle(title);
		if (image != null && image.mImage != null) {
			this.setIcon(new BitmapDrawable(image.mImage));
		}
		this.setMessageText(message);
		contentLayout = new LinearLayout(MidpUtil.pApp);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		this.setView(contentLayout);
		
		synchronized (Display.updateLock) {
			// The 2000 ms default is what show uses unless setTimeout changes it first.
			timeout = 2000;
			this.message = message;
			this.alertType = alertType;
			this.storeImage(image);
		}

		commandBar = new CommandBar();
		// buildViews has to run before setCommands reaches the bar, since it creates the bar's
		// buttons and handler.
		commandBar.buildViews();
		
		LinearLayout.LayoutParams fillWidthParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout spacer = new LinearLayout(MidpUtil.pApp);
		contentLayout.addView(spacer, Screen.LP_AUTO_FILL);
		contentLayout.addView(commandBar.getLayout(), fillWidthParams);

	}

	void setCommands(Vector<Command> commands) {
		// This field keeps null if null is passed, while the bar substitutes an empty vector.
		this.commands = commands;
		commandBar.setCommands(commands);
		this.refreshCommands();
	}

	void refreshCommands() {
		commandBar.refresh();
	}

	public void show() {

		// Unless the timeout is FOREVER, one delayed dismissal is queued before the dialog opens.
		if (timeout != Alert.FOREVER) {
			// Drops a dismissal still pending from an earlier show, so showing again restarts the
			// countdown instead of closing early.
			handler.removeMessages(0, this);
			Message msg = Message.obtain();
			msg.obj = this;
			// Example: with the default timeout, the handler closes the dialog 2000 ms after show.
			handler.sendMessageDelayed(msg, timeout);
		}
		super.show();	
	}

	/**
	 * Acts only while the dialog is showing: closes it and switches to getNextDisplayable. That is
	 * null unless setNextDisplayable was called.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (Config.isDebug) {
				System.out.println("call handleMessage..");
			}
			AlertView dialog = (AlertView) msg.obj;
			// Makes a late or repeated message a no-op, such as a button press after the timed
			// close.
			if (dialog.isShowing()) {
				dialog.cancel();
				dialog.dismiss();
				Display.getDisplay((MIDlet)MidpUtil.pApp).setCurrent(getNextDisplayable());
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Only positive times or FOREVER are accepted. FOREVER adds a close button at the top, one
	 * more on each call. Other values take effect at the next show.
	 */
	public void setTimeout(int time) {
		// Example: 0 throws, and so does any negative value other than FOREVER.
		if (!(time > 0 || time == Alert.FOREVER))
			throw new IllegalArgumentException();
		synchronized (Display.updateLock) {
			timeout = time;
		}
		if (time == Alert.FOREVER) {
			// The close button posts a dismissal directly and does not go through the command
			// listener.
			ImageButton button = new ImageButton(this.getContext());
			button.setImageResource(android.R.drawable.btn_dialog);
			LinearLayout.LayoutParams wpl = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			contentLayout.addView(button, 0, wpl);
			contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			button.setOnClickListener(new ImageButton.OnClickListener(){

				@Override
				public void onClick(View v) {
					postDismiss();
					
				}});
    		
    	}
	}

	public void setMessageText(String message) {
		this.message = message;
		// An empty message keeps the message view, so a text set later shows.
		setMessage(message == null ? "" : message);
	}

	/**
	 * A null image or one without a bitmap leaves the current icon in place. onContentChanged then
	 * asks the dialog to refresh.
	 */
	public void setImage(Image image){
		synchronized (Display.updateLock) {
			this.storeImage(image);
		}
		if (image != null && image.mImage != null) {
			this.setIcon(new BitmapDrawable(image.mImage));
		}
		this.onContentChanged();
	}

	/**
	 * Replaces the previous gauge's view; the rest of the content column stays.
	 */
	public void setGauge(Gauge gauge) {
		if (this.gauge != null) {
			contentLayout.removeView(this.gauge.getContainer());
		}
		this.gauge = gauge;
		
		if (this.gauge != null) {
			
			// buildUI has to run before getContainer is added, so the container holds the gauge's
			// views.
			this.gauge.buildUI();
			LinearLayout.LayoutParams wpl = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			contentLayout.addView(gauge.getContainer(), wpl);
			
			
		}
	}

	public Gauge getGauge() {
		return gauge;
	}

	/**
	 * Dismisses on the handler's next turn; the timed dismissal is queued by show.
	 */
	private void postDismiss() {
		// Uses the same handler and message shape as the timed close, so it also switches to the
		// next displayable.
		Message msg = Message.obtain();
		msg.obj = this;
		handler.sendMessage(msg);
	}

	
	private CommandListener commandListener;

	public void setCommandListener(CommandListener l) {
		synchronized (Display.updateLock) {
			commandListener = l;
		}
	}

	private static final Command okCommand = new Command ("OK", Command.OK, 0);

	
	/**
	 * With a listener set, okCommand is passed on as DISMISS_COMMAND and every other command as
	 * is. With no listener, any command closes the alert.
	 */
	CommandListener internalCommandListener = new CommandListener() {
		public void commandAction(Command c, javax.microedition.lcdui.Displayable d) {
			CommandListener l = commandListener;
			if (l != null) {
				if (c == okCommand) {
					c = Displayable.DISMISS_COMMAND;
				}
				l.commandAction(c, d);
			}
			else {
				postDismiss();
			}
		}
	};

	private AlertType alertType;
	private String message;
	private Image image;
	private Gauge gauge;
	private int timeout;
	private Image originalImage;

	/**
	 * The view is inserted at index 0, so it sits above a close button added earlier by
	 * setTimeout.
	 */
	public void setTicker(Ticker ticker) {
		if (ticker != null) {
			removeTicker();
			LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			contentLayout.addView(ticker.getView(), 0, lpt);
			this.ticker = ticker;
		} else {
			removeTicker();
		}
	}

	void removeTicker() {
		if (ticker != null) {
			contentLayout.removeView(ticker.getView());
		}
	}

	public void setAlertTitle(String title) {
		this.title = title;
		super.setTitle(title);

	}

	private Displayable nextDisplayable;

	/**
	 * null is replaced by an empty Form, so after this call the handler always has a screen to
	 * make current.
	 */
	void setNextDisplayable(Displayable next) {
		if (next != null) {
			nextDisplayable = next;
		} else {
			nextDisplayable = new Form("");
		}
	}
	
	Displayable getNextDisplayable() {
		return nextDisplayable;
	}
}
