/*
 * Implements an MIDP Choice list whose elements live in items as maps of an "info" string and an
 * "img" image, and whose screen is a ListImpl built on the first show by initImpl. Until then the
 * handler is null, so mutators only change fields, and initImpl passes items, commands, ticker,
 * listener and any stored selection to the new ListImpl. After that, each mutator posts a message
 * to a handler on the main looper, whose handleMessage copies the change into listImpl on that
 * thread. Queries ask listImpl when it exists and fall back to items or fixed defaults otherwise.
 */
package javax.microedition.lcdui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.MidpUtil;
import javax.microedition.midlet.Config;

public class List implements Choice, Screen {

    /**
     * The implementation of the list in Android.
     */
    ListImpl listImpl;
    /**
     * Each element is a map with key "info" holding a non-null string and "img" holding an image
     * or null.
     */
    ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    public Vector<Command> menuList = new Vector<Command>();

    private CommandListener commandListener;

    private String title;

    private int listType;

    private Ticker ticker;

    /**
     * Shared empty-label command; selectCommand starts as it, and setSelectCommand accepts it
     * without adding it to menuList.
     */
    public static final Command SELECT_COMMAND = new Command("", Command.SCREEN, 0);
    Command selectCommand = SELECT_COMMAND;

    /**
     * Null until initImpl calls createHandler; every notify method checks it before posting.
     */
    private Handler handler;

    public List(String title, int listType) {
        this(title, listType, new String[0], new Image[0]);
    }

    public List(String title, int listType, String stringElements[],
            Image imageElements[]) {
        if (listType != IMPLICIT && listType != EXCLUSIVE
                && listType != MULTIPLE) {
            throw new IllegalArgumentException();
        }
        this.title = title;
        this.listType = listType;
        appendItems(stringElements, imageElements);
    }

    /**
     * Builds listImpl only on the first call; later calls just point each menu command's handle at
     * this list again, which also covers commands added after the build.
     */
    private final void initImpl() {
        if (listImpl == null) {
            MidpUtil.checkLooper();
            listImpl = new ListImpl(title, listType, items);
            listImpl.setListScreen(this);
            listImpl.setCommands(menuList);

            listImpl.setTicker(getTicker());
            listImpl.setCommandListener(commandListener);
            // The handler is created after listImpl is set, so the messages queued below pass its
            // null check.
            createHandler();
            // A selection set before the list was shown is applied once it shows.
            if (selectedFlags != null) {
                handler.sendEmptyMessage(MOVE_MULTI_SELECT_POS);
            }
            // Only a stored true selection is replayed, with the stored index as arg1 and 1 as
            // arg2.
            if (selectionFlag) {
                handler.obtainMessage(MOVE_SELECT_POS, selectedIndex, 1).sendToTarget();
            }
        }

        for (Command c : menuList) {
            if (c != null) {
                c.handle = this;
            }
        }
    }

    /**
     * Display the list on screen.
     */
    public final void show() {
        initImpl();
        // Builds on demand and shows only when not already showing, so a repeated call does not
        // show it twice.
        if (!listImpl.isShowing()) {
            listImpl.show();
        }
    }

    /**
     * Add the items(if exists) to the list.
     *
     * @param stringElements
     * @param imageElements
     */
    private void appendItems(String stringElements[], Image imageElements[]) {
        // Null string entries are skipped while images are paired by the original index: strings
        // {"a", null, "b"} give two elements, with "b" taking imageElements[2].
        if (stringElements == null) {
            return;
        }

        boolean hasImages = imageElements != null;
        int length = stringElements.length;
        for (int i = 0; i < length; i++) {
            if (stringElements[i] != null) {
                if (hasImages && imageElements[i] != null) {
                    append(stringElements[i], imageElements[i]);
                } else {
                    append(stringElements[i], null);
                }
            }
        }
    }

    public void setTicker(Ticker ticker) {
        this.ticker = ticker;
        onContentChanged();
    }

    public void setTitle(String s) {
        title = s;
        onContentChanged();
    }

    public int size() {
        // Asks listImpl once it exists, otherwise counts items.
        if (listImpl != null) {
            return listImpl.size();
        }
        return items.size();
    }

    public String getString(int elementNum) {
        return (String) items.get(elementNum).get("info");
    }

    public Image getImage(int elementNum) {
        return (Image) items.get(elementNum).get("img");
    }

    /**
     * Returns the new element's index: appending to three elements returns 3.
     */
    public int append(String s, Image img) {
        items.add(createItem(s, img));
        onContentItemChanged();
        return items.size() - 1;
    }

    /**
     * Notifies the implementation that the items have changed.
     */
    public void onContentItemChanged() {
        // Before the first show no message is sent; the built ListImpl starts from items.
        if (handler != null) {
            handler.sendEmptyMessage(SHOW_ITEM_CHANGED);
        }
    }

    public void onContentChanged() {
        if (handler != null) {
            handler.sendEmptyMessage(SHOW_CHANGED);
        }
    }

    public void insert(int elementNum, String s, Image img) {
        // elementNum may range from 0 to size, as ArrayList.add allows; other values throw
        // IndexOutOfBoundsException.
        items.add(elementNum, createItem(s, img));
        onContentItemChanged();
    }

    public void delete(int elementNum) {
        items.remove(elementNum);
        onContentItemChanged();
    }

    public void deleteAll() {
        items.clear();
        onContentItemChanged();
    }

    public void set(int elementNum, String s, Image img) {
        items.set(elementNum, createItem(s, img));
        onContentItemChanged();
    }

    private Map<String, Object> createItem(String str, Image img) {
        // A null string throws NullPointerException before the list changes; a null image is
        // stored as is.
        if (str == null) {
            throw new NullPointerException("");
        }
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("img", img);
        item.put("info", str);

        return item;
    }

    /**
     * Before the first show, this and the two getters below return false, 0 and 0, whatever
     * selection was stored.
     */
    public boolean isSelected(int elementNum) {
        if (listImpl != null) {
            return listImpl.isSelected(elementNum);
        }
        return false;
    }

    public int getSelectedIndex() {
        if (listImpl != null) {
            return listImpl.getSelectedIndex();
        }
        return 0;
    }

    /**
     * Holds the caller's array itself; the handler reads this field when the message runs, so
     * after two quick calls both messages apply the later array.
     */
    boolean[] selectedFlags;

    public int getSelectedFlags(boolean[] selectedArray_return) {
        if (listImpl != null) {
            return listImpl.getSelectedFlags(selectedArray_return);
        }
        return 0;
    }

    int selectedIndex;
    boolean selectionFlag;

    public void setSelectedIndex(int elementNum, boolean selected) {
        // The index and flag are stored for the first show; once shown, each call's own index and
        // flag travel in its message and are applied on the handler's thread.
        selectedIndex = elementNum;
        selectionFlag = selected;
        if (handler != null) {
            handler.obtainMessage(MOVE_SELECT_POS, elementNum, selected ? 1 : 0).sendToTarget();
        }
    }

    public void setSelectedFlags(boolean[] selectedArray) {
        this.selectedFlags = selectedArray;
        if (handler != null) {
            handler.sendEmptyMessage(MOVE_MULTI_SELECT_POS);
        }
    }

    public void removeCommand(Command cmd) {
        synchronized (Display.updateLock) {
            menuList.remove(cmd);
            // Removing the select command also clears selectCommand, so it no longer names a
            // command missing from menuList.
            if (cmd == selectCommand) {
                selectCommand = null;
            }
            onCommandChanged();
        }
    }

    public void setSelectCommand(Command command) {
        // SELECT_COMMAND and null only set the field, without the lock or a menu change; any other
        // command is added to menuList first.
        if (command == SELECT_COMMAND) {
            this.selectCommand = command;
            return;
        } else if (command == null) {
            this.selectCommand = null;
            return;
        }

        synchronized (Display.updateLock) {
            addMenuCommand(command);
            this.selectCommand = command;
        }
    }

    private void addMenuCommand(Command command) {
        if (command == null) {
            throw new NullPointerException();
        }
        // Claims the command for this list and posts SHOW_COMMAND_CHANGED so a built ListImpl
        // reloads menuList.
        command.handle = this;
        menuList.add(command);
        onCommandChanged();
    }

    /**
     * Fit policy and per-element fonts are accepted and ignored; the getters return 0 and null.
     */
    public void setFitPolicy(int fitPolicy) {
    }

    public int getFitPolicy() {
        return 0;
    }

    public void setFont(int elementNum, Font font) {
    }

    public Font getFont(int elementNum) {
        return null;
    }

    public int getHeight() {
        if (listImpl != null) {
            return listImpl.getViewHeight();
        }
        return 0;
    }

    public Ticker getTicker() {
        return ticker;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns no view; the list's UI lives in listImpl.
     */
    public View getView() {
        return null;
    }

    public int getWidth() {
        if (listImpl != null) {
            return listImpl.getViewWidth();
        }
        return 0;
    }

    public boolean isShown() {
        return Display.getMainDisplay().isCurrent(this);
    }

    public void sizeChanged(int w, int h) {
        // just do nothing.
    }

    public void addCommand(Command command) {
        addMenuCommand(command);
    }

    public void setCommandListener(CommandListener l) {
        synchronized (Display.updateLock) {
            commandListener = l;
        }
        // SHOW_CHANGED then hands the new listener, title and ticker to a built ListImpl.
        onContentChanged();
    }

    public void onCommandChanged() {
        if (handler != null) {
            handler.sendEmptyMessage(SHOW_COMMAND_CHANGED);
        }
    }

    /**
     * Dismiss the list.
     */
    public void dismiss() {
        if (listImpl != null) {
            listImpl.dismiss();
        }
    }

    private void createHandler() {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
        // posted.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (Config.isDebug) {
                    Log.i("UI", "handleMessage:" + msg.what);
                }
                if (listImpl == null) {
                    return;
                }

                switch (msg.what) {
                case SHOW_CHANGED:
                    listImpl.setDialogTitle(title);
                    listImpl.setTicker(getTicker());
                    listImpl.setCommandListener(commandListener);
                    listImpl.onContentChanged();
                    break;
                case SHOW_COMMAND_CHANGED:
                    listImpl.setCommands(menuList);
                    break;
                case SHOW_ITEM_CHANGED:
                    listImpl.refreshAdapter();
                    break;
                case MOVE_SELECT_POS:
                    // arg1 is the index and any nonzero arg2 means selected.
                    listImpl.setSelectedIndex(msg.arg1, msg.arg2 != 0);
                    break;
                case MOVE_MULTI_SELECT_POS:
                    listImpl.setSelectedFlags(selectedFlags);
                    break;
                }

                super.handleMessage(msg);
            }

        };
    }

    /**
     * Message codes for this list's handler; they only need to differ from each other.
     */
    private static final int SHOW_CHANGED = 0x300001;
    private static final int SHOW_COMMAND_CHANGED = 0x300002;
    private static final int SHOW_ITEM_CHANGED = 0x300004;

    private static final int MOVE_SELECT_POS = 0x301001;
    private static final int MOVE_MULTI_SELECT_POS = 0x301000;

}
