/*
 * Shows an MIDP Form as a light-themed Dialog: items are stacked in a vertical column inside a
 * ScrollView, and the CommandBar sits below it in the root layout. The item array comes from the
 * constructor or setItems, and onContentChanged rebuilds the column from it with the ticker back
 * on top. Item changes reach the client's ItemStateListener through notifyItemStateChanged.
 * Commands reach the CommandListener through internalCommandListener, which passes Displayable.OK
 * on as the dismiss command.
 */
package javax.microedition.lcdui;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Vector;

import javax.microedition.MidpUtil;

class FormDialog extends Dialog {


	LinearLayout rootLayout;
	LinearLayout contentLayout;
	private String title;
	private Ticker ticker;
	CommandBar commandBar;
	public Vector<Command> commands = new Vector<Command>();
	final boolean showCommandBar = true;
	final boolean showTicker = true;
	private int index = -1;
	private boolean enabled = true;
	private boolean visible = true;
	static LinearLayout.LayoutParams fillWidthParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	public FormDialog(String title, Item[] items) {
		super(MidpUtil.pApp, android.R.style.Theme_Light);
		this.setOwnerActivity(MidpUtil.pApp);

		contentLayout = new LinearLayout(MidpUtil.pApp);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		setFormTitle(title);

		commandBar = new CommandBar();
		commandBar.buildViews();
		// The items are only stored here. Their views are built when setContentView below leads to
		// onContentChanged.
		this.items = items;

		ScrollView scrollView = new ScrollView(MidpUtil.pApp);

		// The ScrollView holds only contentLayout, so the items scroll while the command bar below
		// stays in place.
		scrollView.addView(contentLayout);

		rootLayout = new LinearLayout(MidpUtil.pApp);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(scrollView, Screen.LP_AUTO_FILL);
		rootLayout.addView(commandBar.getLayout());

		this.setContentView(rootLayout);
	}

	

	

	

	private ItemStateListener itemStateListener;

	public void setItemStateListener(ItemStateListener l) {
		synchronized (Display.updateLock) {
			itemStateListener = l;
		}
	}

	void notifyItemStateChanged(Item item) {
		// The listener is read once into a local, so a concurrent setItemStateListener cannot null
		// it between the check and the call.
		ItemStateListener l = itemStateListener;
		if (l != null && item != null) {
			// The call runs under Display.stateLock. Anything it throws, errors included, is
			// logged and not passed on to the caller.
			try {
				synchronized (Display.stateLock) {
					l.itemStateChanged(item);
				}
			} catch (Throwable t) {
				Display.logError(t);
			}
		}
	}
	
	private Item[] items;
	private int itemCount;
	
	void setItems(Item[] items) {
		this.items = items;
		// itemCount follows the array length and is 0 for null. This method does not rebuild the
		// views itself.
		itemCount = items == null ? 0 : items.length;
	}

	/**
	 * Runs after setContentView and on later content changes. Every item view is rebuilt each
	 * time, each placed by its layout's gravity, and the ticker is put back at index 0.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		contentLayout.removeAllViews();
		if (items != null) {
			for (Item item : items) {
				if (item != null) {
					item.buildUI();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Widths are WRAP_CONTENT, so each item's gravity decides where it sits across
					// the column.
					params.gravity = item.gravity;
					contentLayout.addView(item.getContainer(), params);
				}
			}
		}
		// removeAllViews also dropped the ticker's view, so it is added again. A null ticker
		// simply stays cleared.
		setTicker(ticker);
	}

	void refreshCommands() {
		commandBar.refresh();
	}

	/**
	 * The ticker goes at index 0, above the items. Null removes the current view and the ticker.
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
			this.ticker = null;
		}
	}

	void removeTicker() {
		if (ticker != null) {
			contentLayout.removeView(ticker.getView());
		}
	}

	public int getContentHeight() {
		return contentLayout.getHeight();
	}

	public int getContentWidth() {
		return contentLayout.getWidth();
	}

	public void setFormTitle(String title) {
		this.title = title;
		super.setTitle(this.title);
	}

	void setCommands(Vector<Command> commands) {
		// The vector is kept rather than copied, and it is shared with the command bar.
		this.commands = commands;
		commandBar.setCommands(commands);
		this.refreshCommands();
		
	}

	private CommandListener commandListener;

	public void setCommandListener(CommandListener l) {
		synchronized (Display.updateLock) {
			commandListener = l;
		}
	}

	
	/**
	 * Unlike AlertView, a command is dropped when no listener is set.
	 */
	CommandListener internalCommandListener = new CommandListener() {
		public void commandAction(Command c, javax.microedition.lcdui.Displayable d) {
			CommandListener l = commandListener;
			if (l != null) {
				if (c == Displayable.OK) {
					c = Displayable.DISMISS_COMMAND;
				}
				l.commandAction(c, d);
			}
		}
	};
}
