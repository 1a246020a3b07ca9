/*
 * Holds a form's items, title, ticker, commands and listeners, and mirrors them onto a FormDialog
 * peer built on the first show. Before show only the fields change; createPeer copies them into
 * the peer and then creates a Handler on the calling thread's Looper. After that, each mutator
 * posts a message and the handler pushes the current fields to the peer on that thread, so the
 * item Vector and listener fields are read from both sides. focusedIndex follows the focused item
 * through inserts and deletes.
 */
package javax.microedition.lcdui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.Vector;

import javax.microedition.MidpUtil;
import javax.microedition.midlet.Config;

public class Form implements Screen
{
	FormDialog  peer;
	Vector<Command> commands = new Vector<Command>();
	private String title;
	private Ticker ticker;
	final boolean autoLayout = true;
	final boolean scrollable = true;
	/**
	 * Index into items of the focused item, or -1 when none is focused.
	 */
	private int focusedIndex = -1;
	private  Vector<Item> items =new Vector<Item>();
	private ItemStateListener itemStateListener;
	private CommandListener commandListener;
	private Handler handler;

	public Form(String title)
	{
		this(title, null);
	}
    /**
     * Only the first call builds the peer and handler; every call marks the commands with this
     * form again and re-sends the item state listener. An empty item list reaches the peer as
     * null, not as an empty array.
     */
    private final void createPeer(){
		if (peer == null) {
			MidpUtil.checkLooper();

			//数据准备
			Item[] _items = null;
			if (items.size() > 0)// 如果Form空间有items则准备下去绑定数据
			{
				_items = new Item[items.size()];
				items.toArray(_items);
			}
			//数据绑定
			peer =new FormDialog(title, _items);
			peer.setCommands(commands);
			peer.setFormTitle(title);
			peer.setTicker(getTicker());
			peer.setCommandListener(commandListener);

			// Until this runs, handler is null and mutators send no messages, which is why the
			// peer is built from the current fields above.
			createHandler();
		}

		for (Command command : commands) {
			if (command != null)
				command.handle = this;
		}
		peer.setItemStateListener(itemStateListener);
	}
	public final void show()
	{
		createPeer();
		if (!peer.isShowing())
		{ peer.show(); } // 注意所谓的show是指dialog层面的show
	}

	public Form(String title, Item[] items)
	{

		this.title = title;
		if (items != null)
		{
			for (Item item : items)
			{
				if (item != null)
				{
					item.setScreen(this);
					this.items.add(item);
				}
			}
		}
	}

	/**
	 * Throws IllegalStateException if the item already belongs to a screen; appending to 3 items
	 * returns index 3.
	 */
	public int append(Item item)
	{
		synchronized (Display.updateLock)
		{
			if (item.getScreen() != null)
			{ throw new IllegalStateException(); }

			return insertItem(items.size(), item);
		}
	}

	private int insertItem(int before, Item item)
	{

			item.setScreen(this);
		    items.add(before, item);
			// The focused item keeps its index when one goes in before it.
			if (before <= focusedIndex)
			{ focusedIndex++; }

			if (handler != null)
				handler.sendEmptyMessage(UI_SCREEN_UPDATE_ITEM);
			return items.size() - 1;

	}

	public int append(String stringPart)
	{
		if (stringPart == null)
		{ throw new NullPointerException(); }
		synchronized (Display.updateLock)
		{
			return insertItem(items.size(), new StringItem(null, stringPart));
		}
	}

	public int append(Image img)
	{
		if (img == null) { throw new NullPointerException(); }

		synchronized (Display.updateLock)
		{
			return insertItem(items.size(), new ImageItem(null, img, 0, null));
		}
	}

	/**
	 * itemNum may equal size(), which appends; e.g. with 2 items, 0 to 2 are valid.
	 */
	public void insert(int itemNum, Item item)
	{

		synchronized (Display.updateLock)
		{
			if (item.getScreen() != null)
			{ throw new IllegalStateException(); }
			if (itemNum < 0 || itemNum > items.size())
			{ throw new IndexOutOfBoundsException(); }
			insertItem(itemNum, item);
		}
	}

	/**
	 * Example: with focus at 4, deleting 2 moves focus to 3. An index out of range throws from
	 * Vector.remove before focus changes.
	 */
	public void delete(int itemNum)
	{
		// A removed item is free to go on another screen.
		items.remove(itemNum).setScreen(null);
		// The focused item keeps its index, or none is focused once it is gone.
		if (itemNum < focusedIndex)
		{ focusedIndex--; }
		else if (itemNum == focusedIndex)
		{ focusedIndex = -1; }
		if (handler != null)
			handler.sendEmptyMessage(UI_SCREEN_UPDATE_ITEM);
	}

	public void deleteAll()
	{
		for (Item item : items)
		{ item.setScreen(null); }
		items.clear();
		focusedIndex = -1;
		if (handler != null)
			handler.sendEmptyMessage(UI_SCREEN_UPDATE_ITEM);
	}

	/**
	 * An item already on a screen or an index outside 0 to size()-1 is rejected first; then the
	 * new item is attached before the old one is detached.
	 */
	public void set(int itemNum, Item item)
	{

		if (item.getScreen() != null)
		{ throw new IllegalStateException(); }
		if (itemNum < 0 || itemNum >= items.size())
		{ throw new IndexOutOfBoundsException(); }
		item.setScreen(this);
		items.set(itemNum, item).setScreen(null);
		// The new item in a focused place has no focus yet.
		if (itemNum == focusedIndex)
		{ focusedIndex = -1; }
		if (handler != null)
			handler.sendEmptyMessage(UI_SCREEN_UPDATE_ITEM);

	}

	public Item get(int itemNum)
	{
		synchronized (Display.updateLock)
		{
			if (itemNum < 0 || itemNum >= items.size())
			{ throw new IndexOutOfBoundsException(); }

			return items.get(itemNum);
		}
	}

	public void setItemStateListener(ItemStateListener iListener)
	{
		synchronized (Display.updateLock)
		{
			itemStateListener = iListener;
			if (peer != null)
			{ peer.setItemStateListener(itemStateListener); }
		}
	}

	public int size()
	{
		return items.size();
	}

	/**
	 * Ignores items on other screens and the item already focused; otherwise records the index
	 * and, once the handler exists, asks it to give the item's container Android focus.
	 */
	void requestItemFocus(Item item)
	{
		if (item != null)
		{
			if (item.screen != this) { return; }
			if (focusedIndex != -1 && items.get(focusedIndex) == item) { return; }
			focusedIndex = items.indexOf(item);
			if (handler != null)
			{
			Message msg = new Message();
			msg.what = UI_SCREEN_FOCUS_CHANGED;
			msg.obj = item;
			handler.sendMessage(msg);
			}
		}
	}

	@Override
	public Ticker getTicker()
	{
		return ticker;
	}

	@Override
	public void setTicker(Ticker ticker)
	{
		this.ticker =  ticker;
		onContentChanged();
	}

	/**
	 * Zero until show has built the peer; getWidth follows the same rule.
	 */
	@Override
	public int getHeight() {
		if (peer != null) {
			return peer.getContentHeight();
		}
		return 0;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public int getWidth() {
		if (peer != null) {
			return peer.getContentWidth();
		}
		return 0;
	}

	@Override
	public boolean isShown() {
		return Display.getMainDisplay().isCurrent(this);
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
		onContentChanged();
	}

	@Override
	public void sizeChanged(int w, int h) {
	}

	// Commands
	@Override
	public void addCommand(Command cmd) {

		if (cmd == null) {
			throw new NullPointerException();
		}

		// DISMISS_COMMAND is silently ignored here and in removeCommand.
		if (cmd == DISMISS_COMMAND) {
			return;
		}
		// Marks the command with this form before listing it, as createPeer also does for each
		// listed command.
		cmd.handle = this;
		commands.add(cmd);
		onCommandChanged();
	}

	@Override
	public void removeCommand(Command cmd) {
		if (cmd == DISMISS_COMMAND) {
			return;
		}
		commands.remove(cmd);
		onCommandChanged();
	}

	@Override
	public void setCommandListener(CommandListener l)
	{
		synchronized (Display.updateLock) {
			commandListener = l;
		}
		// A new listener triggers a full content update, since UI_SCREEN_UPDATE is the message
		// that re-sends the listener to the peer.
		onContentChanged();
	}

	// Invalidation and event dispatching
	@Override
	public void onContentChanged()
	{
		if (handler != null)
			handler.sendEmptyMessage(UI_SCREEN_UPDATE);
	}

	@Override
	public void onCommandChanged() {
		if (handler != null)
			handler.sendEmptyMessage(UI_SCREEN_COMMANDBAR);
	}

	@Override
	public void dismiss() {
		if (peer != null) {
			peer.dismiss();
		}
	}

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (Config.isDebug) {
					Log.i("UI", "handleMessage:" + msg.what);
				}
				if (peer == null) {
					return;
				}
				switch (msg.what) {
				case UI_SCREEN_UPDATE:
					peer.setFormTitle(title);
					peer.setTicker(getTicker());
					peer.setCommandListener(commandListener);
					peer.onContentChanged();
					break;
				case UI_SCREEN_COMMANDBAR:
					peer.setCommands(commands);
					break;
				// Rebuilds the peer's items from the list as it stands when the message is
				// handled, so several queued changes all show the latest state.
				case UI_SCREEN_UPDATE_ITEM:
					Item[] _items = null;
					if (items.size() > 0) {
						_items = new Item[items.size()];
						items.toArray(_items);
					}
					peer.setItems(_items);
					peer.onContentChanged();
					break;
				// The item's Android container is made focusable, including in touch mode, before
				// requestFocus is called on it.
				case UI_SCREEN_FOCUS_CHANGED:
					Item item = (Item) msg.obj;
					item.container.setFocusable(true);
					item.container.setFocusableInTouchMode(true);
					item.container.requestFocus();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

}
