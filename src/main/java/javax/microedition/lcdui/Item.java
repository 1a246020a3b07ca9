package javax.microedition.lcdui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import javax.microedition.MidpUtil;
import javax.microedition.midlet.Config;

/**
 * Base of form items. Each item builds its own container and Handler in buildUI; state changes are
 * posted as message codes and applied in handleMessageUI on that handler's thread.
 */
public abstract class Item {
    public static final int UI_UPDATE = 0x00100001;
    public static final int UI_LABEL = 0x00100002;
    public static final int UI_GAUGE_VALUE = 0x00100003;
    public static final int UI_GAUGE_MAX_VALUE = 0x00100004;
    public static final int UI_CUSTOMITEM = 0x00100005;
    public static final int UI_TEXTFIELD_TEXT = 0x00100006;
    public static final int UI_TEXTFIELD_CONSTRAINTS = 0x00100007;
    public static final int UI_TEXTFIELD_MAX_SIZE = 0x00100008;
    public static final int UI_STRINGITEM_TEXT = 0x00100009;
    public static final int UI_IMAGEITEM_IMAGE = 0x00100010;
    public static final int UI_IMAGEITEM_TEXT = 0x00100011;
    public static final int UI_DATEFIELD_MODE = 0x00100012;
    public static final int UI_DATEFIELD_TIME = 0x00100013;

    LinearLayout container;

    /*
     * Item's conventional layout directive: use platform default.
     */
    public static final int LAYOUT_DEFAULT = 0;
    /*
     * Layout directive: align items to the left of the display area.
     */
    public static final int LAYOUT_LEFT = 1;

    /*
     * Layout directive: align items to the right of the display area.
     */
    public static final int LAYOUT_RIGHT = 2;

    /*
     * Layout directive: center items horizontally in the display area.
     */
    public static final int LAYOUT_CENTER = 3;

    /*
     * Layout directive: align items to the top of the display area.
     */
    public static final int LAYOUT_TOP = 0x10;

    /*
     * Layout directive: align items to the bottom of the display area.
     */
    public static final int LAYOUT_BOTTOM = 0x20;

    /*
     * Layout directive: center items vertically on the line.
     */
    public static final int LAYOUT_VCENTER = 0x30; // vertically centered

    /*
     * The newline-before layout directive specifies that the item should be located on a new line.
     */
    public static final int LAYOUT_NEWLINE_BEFORE = 0x100;

    /*
     * Layout directive: content following this item should be located on a new line.
     */
    public static final int LAYOUT_NEWLINE_AFTER = 0x200;

    /*
     * Layout directive: this item should be rendered at its minimum size.
     */
    public static final int LAYOUT_SHRINK = 0x400;

    /*
     * Layout directive: this item should expand to fill the available space.
     */
    public static final int LAYOUT_EXPAND = 0x800;

    /*
     * Layout directive: this item should be rendered at its minimum height.
     */
    public static final int LAYOUT_VSHRINK = 0x1000;

    /*
     * Layout directive: this item should expand vertically to fill the
     * available space.
     */
    public static final int LAYOUT_VEXPAND = 0x2000;

    /*
     * Layout directive: MIDP 2 layout rules apply to this item.
     */
    public static final int LAYOUT_2 = 0x4000;

    /* bit-wise combination of all valid layout values */
    static final int allowedLayoutMask = LAYOUT_DEFAULT | LAYOUT_LEFT
            | LAYOUT_RIGHT | LAYOUT_CENTER | LAYOUT_TOP | LAYOUT_BOTTOM
            | LAYOUT_NEWLINE_BEFORE | LAYOUT_NEWLINE_AFTER | LAYOUT_SHRINK
            | LAYOUT_EXPAND | LAYOUT_VSHRINK | LAYOUT_VEXPAND | LAYOUT_2;

    /*
     * Plain style
     */
    public static final int PLAIN = 0;

    /*
     * Hyperlink style
     */
    public static final int HYPERLINK = 1;

    /*
     * Button style
     */
    public static final int BUTTON = 2;

    public static final int ITEM_COMMAND = 16773121;

    int layout;
    String label;
    int preferredWidth = -1;
    int preferredHeight = -1;
    ItemCommandListener itemCommandListener;

    /**
     * Bold variant of the screen content font, with the same face and size.
     */
    static final Font font = Font.getFont(Screen.CONTENT_FONT.getFace(),
            Font.STYLE_BOLD, Screen.CONTENT_FONT.getSize());

    /**
     * increase line spacing by 2 px
     */
    static final int fontHeight = font.getHeight() + 2;

    // display width without a 4 px margin on each side
    static final int contentWidth = Display.WIDTH - 4 - 4;

    Command defaultCommand;
    private Command[] commands;
    int commandCount;
    Screen screen;

    Item(String label) {
        this.label = label;
    }

    private Handler handler;

    void buildUI() {
        if (container == null) {
            // Runs only on the first call; later calls keep the same container and handler and
            // empty the container.
            MidpUtil.checkLooper();
            container = new LinearLayout(MidpUtil.pApp);

            // in android, default value is Gravity.LEFT
            container.setGravity(Gravity.RIGHT);

            // The no-argument Handler binds to the calling thread's Looper, which is why
            // checkLooper runs first.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (Config.isDebug) {
                        Log.i("UI", "handleMessage-item:" + msg.what);
                    }
                    handleMessageUI(msg.what);
                    super.handleMessage(msg);
                }
            };
        } else {
            // Subclasses add their views again on each build.
            container.removeAllViews();
        }
    }

    final View getContainer() {
        return container;
    }

    public void setLabel(String label) {
        synchronized (Display.updateLock) {
            this.label = label;
        }
        // A shown item is built again with its new label.
        if (screen != null) {
            screen.onContentChanged();
        }
    }

    public String getLabel() {
        return label;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        synchronized (Display.updateLock) {
            applyLayout(layout);
        }
        // A shown item is placed again by its new layout.
        if (screen != null) {
            screen.onContentChanged();
        }
    }

    public void addCommand(Command command) {
        synchronized (Display.updateLock) {
            addCommandImpl(command);
        }
    }

    public void removeCommand(Command command) {
        synchronized (Display.updateLock) {
            removeCommandImpl(command);
        }
    }

    public void setItemCommandListener(ItemCommandListener listener) {
        synchronized (Display.updateLock) {
            this.itemCommandListener = listener;
        }
    }

    /**
     * Preferred and minimum sizes report the container's current laid-out size, 0 before buildUI.
     * The stored preferredWidth and preferredHeight are not read here.
     */
    public int getPreferredWidth() {
        if(container != null) {
            return container.getWidth();
        }
        return 0;
    }

    public int getPreferredHeight() {
        if(container != null) {
            return container.getHeight();
        }
        return 0;
    }

    public void setPreferredSize(int width, int height) {
        // -1 means "no preference"; anything below -1 is rejected.
        if (width < -1 || height < -1) {
            throw new IllegalArgumentException();
        }
        synchronized (Display.updateLock) {
            // Items placed on an Alert cannot be given a size.
            if (screen != null && screen instanceof Alert) {
                throw new IllegalStateException();
            }
            int minWidth = getMinimumWidth();
            int minHeight = getMinimumHeight();
            // A request below the minimum is raised to it: minimum 50 and request 30 gives 50. -1
            // passes through unchanged.
            preferredWidth = (width != -1 && width < minWidth) ? minWidth
                    : width;
            preferredHeight = (height != -1 && height < minHeight) ? minHeight
                    : height;
        }
    }

    public int getMinimumWidth() {
        if(container != null) {
            return container.getWidth();
        }
        return 0;
    }

    public int getMinimumHeight() {
        if(container != null) {
            return container.getHeight();
        }
        return 0;
    }

    /**
     * A tap on a BUTTON or HYPERLINK item sends its default command to its listener.
     */
    final View.OnClickListener defaultCommandClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (defaultCommand != null && itemCommandListener != null) {
                itemCommandListener.commandAction(defaultCommand, Item.this);
            }
        }
    };

    public void setDefaultCommand(Command cmd) {
        // The default command is also added to the item's command list. Passing null clears only
        // the default; the earlier command stays in the list.
        if (cmd != null) {
            addCommand(cmd);
        }
        defaultCommand = cmd;
    }

    public void notifyStateChanged() {
        Screen scr = screen;

        // Only items owned by a Form can report a state change.
        if (scr == null || !(scr instanceof Form)) {
            throw new IllegalStateException();
        }

        ((Form) scr).peer.notifyItemStateChanged(this);
    }

    void repaint() {
        // TODO implement
    }

    void addCommandImpl(Command command) {
        if (command == null) {
            throw new NullPointerException();
        }

        // Adding the same command object twice is ignored and sends no owner notification.
        for (int i = 0; i < commandCount; i++) {
            if (commands[i] == command) {
                return;
            }
        }

        if (commands == null || commandCount == commands.length) {
            // The array grows in steps of 4, giving capacities 4, 8, 12 and so on.
            Command[] newCommands = new Command[commandCount + 4];
            if (commands != null) {
                System.arraycopy(commands, 0, newCommands, 0, commandCount);
            }
            commands = newCommands;
        }

        commands[commandCount] = command;
        // Marks this item as the owner of the command.
        commands[commandCount].handle = this;
        commandCount++;

        notifyOwnerChanged();
    }

    void removeCommandImpl(Command command) {
        // don't remove if command is not added
        for (int i = 0; i < commandCount; i++) {
            if (commands[i] == command) {
                // The last command moves into the freed slot, so order is not kept: removing a
                // from [a,b,c] leaves [c,b]. An unknown command is ignored.
                commands[i] = commands[--commandCount];
                commands[commandCount] = null;
                if (command == defaultCommand) {
                    defaultCommand = null;
                }
                if (screen != null) {
                    screen.onContentChanged();
                }
                notifyOwnerChanged();
                break;
            }
        }
    }

    final Screen getScreen() {
        return screen;
    }

    void setScreen(Screen screen) {
        synchronized (Display.updateLock) {
            // A screen can be set only while none is set. To move the item, clear it with null
            // first; a second non-null screen throws.
            if (this.screen == null || screen == null) {
                this.screen = screen;
            } else {
                throw new IllegalStateException();
            }
        }
    }

    void applyLayout(int layout) {
        // Any bit outside the mask throws. LAYOUT_VCENTER (0x30) equals TOP|BOTTOM, so it passes
        // even though it is not listed.
        if ((layout & (~allowedLayoutMask)) != 0) {
            throw new IllegalArgumentException();
        }
        this.layout = layout;

        // The Form places the item's view by this gravity.
        gravity = android.view.Gravity.CENTER_HORIZONTAL;
        // Only the alignment bits are matched, so LEFT|NEWLINE_AFTER aligns left and
        // CENTER|LAYOUT_2 centers.
        switch (this.layout & (LAYOUT_CENTER | LAYOUT_VCENTER)) {
        case Item.LAYOUT_LEFT:
            gravity = android.view.Gravity.LEFT;
            break;
        case Item.LAYOUT_CENTER:
            gravity = android.view.Gravity.CENTER;
            break;
        case Item.LAYOUT_RIGHT:
            gravity = android.view.Gravity.RIGHT;
            break;
        case Item.LAYOUT_TOP:
            gravity = android.view.Gravity.TOP;
            break;
        case Item.LAYOUT_BOTTOM:
            gravity = android.view.Gravity.BOTTOM;
            break;
        case Item.LAYOUT_VCENTER:
            gravity = android.view.Gravity.CENTER_VERTICAL;
            break;
        case Item.LAYOUT_DEFAULT:
        default:
            gravity = Gravity.LEFT;
            break;
        }
    }

    int gravity;

    void sendUIMessage(int what) {
        // Before buildUI there is no handler and the message is silently dropped.
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    abstract void handleMessageUI(int what);

    /**
     * @see android.app.Activity#registerForContextMenu(View)
     */
    protected void registerForContextMenu(View view) {
        MidpUtil.pApp.registerForContextMenu(view);
    }

    /**
     * used for notifying the parent Screen(Form or Alert) to change command
     */
    void notifyOwnerChanged() {
        // Items on neither a Form nor an Alert, or on one whose peer is not built yet, notify
        // nothing.
        if (screen instanceof Form) {
            Form form = (Form) screen;
            if (form.peer != null) {
                form.peer.commandBar.setMenuCommands(commands, this);
            }
        } else if (screen instanceof Alert) {
            Alert alert = (Alert) screen;
            if (alert.impl != null) {
                alert.impl.commandBar.setMenuCommands(commands, this);
            }
        }
    }

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {
            if (Config.isDebug) {
                Log.i("Item", "onFocusChanged;" + v.toString() + " hasFocus="
                        + hasFocus);
            }
            // Gaining focus pushes this item's commands to the owner's command menu; losing focus
            // does nothing.
            if (hasFocus) {
                notifyOwnerChanged();
            }
        }

    };
}
