package javax.microedition.lcdui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.MidpUtil;
import javax.microedition.midlet.Config;
import javax.microedition.midlet.MIDlet;

/**
 * 
 * 此抽象类是低等级事件处理和绘图类。 MIDlets 能通过扩展此类来定义画布，并通过
 * <code>Display.setCurrent(Canvas)</code> 请求显示。<code>Canvas</code>
 * 是一种可显示的类型。
 * 
 * <p>
 * <strong>Event handling</strong>
 * </p>
 * 
 * <p>
 * 这个类定义了几个可以覆盖的关于事件处理的回调方法，例如 <code>keyPressed</code>,
 * <code>keyReleased</code>, <code>keyRepeated</code> 以及指针事件。
 * <code>Canvas</code> 提供一套游戏动作常量，和一个将键码映射到游戏动作的方法
 * {@code Canvas.getGameAction}。
 * </p>
 * 
 * <p>
 * <strong>Graphics coordinate system</strong>
 * </p>
 * 
 * <p>
 * Canvas 像素点由 X 和 Y 坐标轴的整型值表示。坐标原点在左上角，X 值向右增大，Y 值向下增大。
 * </p>
 * 
 * <p>
 * <strong>Offscreen double-buffering</strong>
 * </p>
 * 
 * <p>
 * <code>Canvas</code> 先绘制到离屏缓冲，再把缓冲画到屏幕上。
 * </p>
 */
public abstract class Canvas implements Displayable {

    boolean fullScreen;

    private boolean suppressKeyEvents;

    /**
     * With setSuppressKeyEvents(true), keys that have a game action are not delivered.
     */
    final boolean suppressed(int keyCode) {
        return suppressKeyEvents && getGameAction(keyCode) != 0;
    }
    /*
     * 游戏动作和常量
     * 
     */

    /**
     * 向上移动一次。
     */
    public static final int UP = 1;

    /**
     * 向下移动一次。
     */
    public static final int DOWN = 6;

    /**
     * 向左移动一次。
     */
    public static final int LEFT = 2;

    /**
     * 向右移动一次。
     */
    public static final int RIGHT = 5;

    /**
     * 开火。
     */
    public static final int FIRE = 8;

    /**
     * 游戏动作 <code>GAME_A</code>。
     */
    public static final int GAME_A = 9;

    /**
     * 游戏动作 <code>GAME_B</code>。
     */
    public static final int GAME_B = 10;

    /**
     * 游戏动作 <code>GAME_C</code>。
     */
    public static final int GAME_C = 11;

    /**
     * 游戏动作 <code>GAME_D</code>。
     */
    public static final int GAME_D = 12;

    /** 关键字码【0】. */
    public static final int KEY_NUM0 = 48;

    /** 关键字码【1】. */
    public static final int KEY_NUM1 = 49;

    /** 关键字码【2】. */
    public static final int KEY_NUM2 = 50;

    /** 关键字码【3】. */
    public static final int KEY_NUM3 = 51;

    /** 关键字码【4】. */
    public static final int KEY_NUM4 = 52;

    /** 关键字码【5】. */
    public static final int KEY_NUM5 = 53;

    /** 关键字码【6】. */
    public static final int KEY_NUM6 = 54;

    /** 关键字码【7】. */
    public static final int KEY_NUM7 = 55;

    /** 关键字码【8】. */
    public static final int KEY_NUM8 = 56;

    /** 关键字码【9】. */
    public static final int KEY_NUM9 = 57;

    /** 关键字码【*】. */
    public static final int KEY_STAR = 42;

    /** 关键字码【#】. */
    public static final int KEY_POUND = 35;

    private String title;
    private LinearLayout contentLayout;
    CanvasView canvasView;
    private Ticker ticker;
    private boolean refreshPending;
    private boolean initialized;
    private boolean focusRequested;
    private Handler refreshHandler;

    // commandBar
    Vector<Command> commands = new Vector<Command>();
    private CommandBar commandBar;
    /**
     * Each canvas keeps its own listener.
     */
    private CommandListener commandListener;
    private TextView titleView;// 设标题显示View
    private LinearLayout bottomLayout;// 按键 + commandView 区域
    /**
     * Created once per instance at full-screen size, independent of title, command bar or key bar.
     * This keeps every coordinate inside getWidth and getHeight within the buffer.
     */
    protected Image offscreen_buffer = Image.createImage(
            MidpUtil.getFullScreenWidth(), MidpUtil.getFullScreenHeight()); // 双缓冲
    private Display display;

    /**
     * 唯一的构造方法。
     */
    protected Canvas() {
    }

    @Override
    public final boolean isShown() {
    	// False until createView has built the view and a Display has been attached.
    	if (canvasView != null && display != null) {
            return display.isCurrent(this);
        }
        return false;
    }

    final void setDisplay(Display display) {
        this.display = display;

    }

    /**
     * 总是返回 <code>true</code>，绘制总是经过离屏缓冲。
     * 
     * @return <code>true</code> if double buffered painting is used for this Displayable.
     */
    public boolean isDoubleBuffered() {
        // 默认为双缓存
        return true;
    }

    /**
     * 总是返回真，表示支持指针（或触点）事件。
     * 
     * @return <code>true</code>
     */
    public boolean hasPointerEvents() {
        return true;
    }

    /**
     * 总是返回真，表示支持指针（或触点）移动事件。
     * 
     * @return <code>true</code>
     */
    public boolean hasPointerMotionEvents() {
        return true;
    }

    /**
     * 总是返回真，表示支持按键重复事件。
     * 
     * @return <code>true</code>
     **/
    public boolean hasRepeatEvents() {
        return true;

    }

    /**
     * 返回给定游戏动作对应的键码。
     * 
     * @param gameAction
     *            游戏动作
     * 
     * @return 对应的键码
     * 
     * @throws IllegalArgumentException
     *             如果没有对应的键码
     */
    public int getKeyCode(int gameAction) {
        int keyCode = Display.keyCodeOf(gameAction);
        // A game action with no mapping throws.
        if (keyCode == -1) {
            throw new IllegalArgumentException();
        }
        return keyCode;
    }

    /**
     * 返回一个关键字码的字符串描述。
     * 
     * @param keyCode
     *            要求名称的关键字码
     * 
     * @return 一个关键字码描述
     */
    public String getKeyName(int keyCode) {
        return Display.formatInt(keyCode);
    }

    /**
     * 获取给定关键字码对应的游戏动作。
     * 
     * @param keyCode
     *            要求动作的关键字码
     * 
     * @return 被 <code>keyCode</code>关联的游戏动作
     */
    public int getGameAction(int keyCode) {
        // 0 for a key with no game action
        return Math.max(0, Display.gameActionOf(keyCode));
    }

    /**
     * 设置是否使用全屏模式。
     * 
     * @param mode
     *            <code>true</code> 为全屏模式
     */

    public void setFullScreenMode(boolean mode) {
        // A call with the current mode does nothing.
        if (mode == fullScreen) {
            return;
        }

        synchronized (Display.updateLock) {
            applyFullScreen(mode);
        }
    }

    void applyFullScreen(boolean mode) {
        // 状态未变则直接返回
        if (fullScreen == mode) {
            return;
        }
        fullScreen = mode;
        setupFullScreen();
    }

    /**
     * On a canvas that has its views, the title and command bar hide in full-screen mode and come
     * back without it; the canvas view takes the new height, and sizeChanged tells the canvas.
     */
    private void setupFullScreen() {
        if (canvasView == null) {
            return;
        }
        int visibility = fullScreen ? View.GONE : View.VISIBLE;
        if (titleView != null) {
            titleView.setVisibility(visibility);
            commandBar.getLayout().setVisibility(visibility);
        }
        canvasView.getLayoutParams().height = getHeight();
        canvasView.requestLayout();
        sizeChanged(getWidth(), getHeight());
    }

    /**
     * 按键按下时被调用。
     * 
     * @param keyCode
     * 			被按关键字的编码.
     */
    protected void keyPressed(int keyCode) {
    }

    /**
     * 按键释放时被调用。
     * 
     * @param keyCode
     *            释放关键字的编码
     */
    protected void keyReleased(int keyCode) {
    }

    /**
     * 按键保持按下而重复时被调用。
     * 
     * @param keyCode
     *      重复关键字的编码
     * 
     * @see #hasRepeatEvents
     */
    protected void keyRepeated(int keyCode) {
    }

    /**
     * 指针按下时被调用。
     * @param x the x coordinate of screen position
     * @param y the y coordinate of screen position
     * @see #hasPointerEvents
     */
    protected void pointerPressed(int x, int y) {
    }

    /**
     * 指针释放时被调用。
     * @param x the x coordinate of screen position
     * @param y the y coordinate of screen position
     * @see #hasPointerEvents
     */
    protected void pointerReleased(int x, int y) {
    }

    /**
     * 指针拖动时被调用。
     * @param x the x coordinate of screen position
     * @param y the y coordinate of screen position
     * @see #hasPointerEvents
     * @see #hasPointerMotionEvents
     */
    protected void pointerDragged(int x, int y) {
    }

    /**
     * 忽略给定区域，重绘整个画面。
     * 
     * @param x
     *            更新区域的x-坐标
     * @param y
     *            更新区域的y-坐标
     * @param width
     *            更新区域的宽度
     * @param height
     *            更新区域的高度
     */
    public final void repaint(int x, int y, int width, int height) {
        // The region is ignored, and the whole canvas is repainted.
        repaint();
    }

    /**
     * 请求重绘整个画面
     */
    public final void repaint() {
        // Nothing to paint until the canvas has its view.
        if (canvasView != null) {
            requestRepaint();
        }
    }

    /**
     * 画布显示前被调用，默认空实现。
     */
    protected void showNotify() {
    }

    protected abstract void paint(Graphics g);

    protected void hideNotify() {
    }

    @Override
    public void sizeChanged(int w, int h) {

    }

    @Override
    public Ticker getTicker() {
        return ticker;
    }

    @Override
    public String getTitle() {

        return title;
    }

    @Override
    public View getView() {

        return contentLayout;
    }

    @Override
    public void setTicker(Ticker tckr) {
        if (fullScreen) {
            return;
        }
        // A null ticker removes its view and the ticker. Index 1 places a new ticker directly
        // under the title; before the canvas has its view, createView adds it.
        if (ticker != null && contentLayout != null) {
            contentLayout.removeView(ticker.getView());
        }
        ticker = tckr;
        if (ticker != null && contentLayout != null) {
            contentLayout.addView(ticker.getView(), 1);
        }
    }

    @Override
    public void setTitle(String s) {
        // 设置全屏，则title不显示
        if (fullScreen) {
            // In full-screen mode the title is not even stored, so it is lost rather than
            // deferred.
            return;
        }
        title = s;
       
        if (titleView != null) {

            titleView.setText(s);
        }

    }

    @Override
    public void addCommand(Command cmd) {

        // In full-screen mode the command is dropped before the null check, so a null command does
        // not throw there.
        if (fullScreen) {
            return;
        }

        if (cmd == null) {
            throw new NullPointerException();
        }
        // not allowed to add default dismiss command
        if (cmd == DISMISS_COMMAND) {
            return;
        }
        // A command already there is not added again, as Form and List do.
        if (commands.contains(cmd)) {
            return;
        }
        // update handle to associate with this displayable
        cmd.handle = this;
        // The bar is refreshed only once createView has built it.
        commands.add(cmd);
        
        if(commandBar != null){

        commandBar.refresh();
        }

    }

    @Override
    public void removeCommand(Command cmd) {
        if (fullScreen) {
            return;
        }
        // not allowed to remove dismiss command
        if (cmd == DISMISS_COMMAND) {
            return;
        }
        commands.remove(cmd);
        if(commandBar != null){

        commandBar.refresh();
        }

    }

    @Override
    public void setCommandListener(CommandListener l) {
        synchronized (Display.updateLock) {
            commandListener = l;

        }
        if (canvasView != null) {
            canvasView.setCommandListener(commandListener);
        }

    }

    /**
     * 记录是否屏蔽按键事件的标志。
     * 
     * @param suppress
     *            <code>true</code> 表示屏蔽按键事件
     */
    protected void setSuppressKeyEvents(boolean suppress) {
        suppressKeyEvents = suppress;

    }

    @Override
    public int getWidth() {

        return MidpUtil.getFullScreenWidth();
    }

    @Override
    public int getHeight() {
        // 打开键盘栏时扣除其高度
        int keybarheight = MIDlet.isOpenKeyBar() ? 110 : 0;
        // Worked example with a 480 px screen and the key bar open: 480 - 32 - 18 - 110 = 320
        // windowed, and 480 - 110 = 370 in full-screen mode. The 18 matches titleView's height.
        if (!fullScreen) {
            // 扣除命令栏和标题栏的高度
            return MidpUtil.getFullScreenHeight() - 32 - 18 - keybarheight;
        } else {
            return MidpUtil.getFullScreenHeight() - keybarheight;
        }
    }

    /**
     * 首次调用时创建根视图：标题、画布视图、命令栏和键盘栏。
     */
    final void createView() {
        // Runs at most once. The fullScreen value at this moment fixes the layout, and later mode
        // changes do not rebuild it.
        if (canvasView == null) {
            MidpUtil.checkLooper();
            prepareLayout();

            canvasView = new CanvasView(this);
            contentLayout = new LinearLayout(MidpUtil.pApp);
            contentLayout.setPadding(0, 0, 0, 0);
            // The refresh handler runs on the UI thread.
            createRefreshHandler();
            canvasView.setPadding(0, 0, 0, 0);
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            bottomLayout = new LinearLayout(MidpUtil.pApp);
            bottomLayout.setOrientation(LinearLayout.VERTICAL);
            // The canvas view is sized to getHeight() as computed now, including the key bar
            // deduction.
            LinearLayout.LayoutParams center_Params = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.FILL_PARENT, getHeight());

            LinearLayout.LayoutParams bottom_Params = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            if (!fullScreen) {
                titleView = new TextView(MidpUtil.pApp);
                titleView.setHeight(18);
                titleView.setBackgroundColor(Color.LTGRAY);
                titleView.setGravity(Gravity.CENTER_HORIZONTAL);
                titleView.setTextColor(Color.BLACK);
                titleView.setText(title);

                titleView.setCompoundDrawablePadding(0);

                contentLayout.addView(titleView, bottom_Params);
                if (ticker != null) {
                    contentLayout.addView(ticker.getView(), bottom_Params);
                }
                contentLayout.addView(canvasView, center_Params);
                setupListeners();
                commandBar = new CommandBar();
                commandBar.buildViews();
                setCommands(commands);
                canvasView.setCommandListener(commandListener);

                // initialized becomes true only here or when a key bar is added. Full-screen mode
                // without a key bar leaves it false, so bottomLayout is never attached and no
                // PAINT_UPDATE is ever posted.
                initialized = true;

                bottomLayout.addView(commandBar.getLayout(), bottom_Params);
                setupKeyBar(false);
            } else {
                contentLayout.addView(canvasView, center_Params);
                setupKeyBar(true);
            }
            if (initialized) {
                contentLayout.addView(bottomLayout, bottom_Params);
            }
        }
    }

    void setupListeners() {
        // Every key event, including key-up, goes to canvasView.onKeyDown, which leaves BACK to the
        // MIDlet.
        contentLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean focus = canvasView.requestFocus();
                if (Config.isDebug) {
                    Log.i("onKey", v.toString() + " focus=" + focus + " keyCode" + "=" + keyCode);
                }
                return canvasView.onKeyDown(keyCode, event);
            }
        });
        // Any focus change on the container pulls focus back to the canvas view.
        contentLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                canvasView.requestFocus();
                if (Config.isDebug) {
                    Log.i("cView-onFocusChange", v.toString() + " focus=" + hasFocus);
                }

            }
        });

        canvasView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                canvasView.requestFocus();
                if (Config.isDebug) {
                    Log.i("canvasImpl-onFocusChange", v.toString() + " focus=" + hasFocus);
                }
                // The first focus change after initialization posts one PAINT_UPDATE.
                // focusRequested is never reset, so this happens only once.
                if (initialized && !focusRequested) {
                    focusRequested = true;
                    refreshHandler.sendEmptyMessage(PAINT_UPDATE);
                }
            }
        });
        canvasView.requestFocus();
    }
    
    private void setupKeyBar(boolean full){
        // No key bar is built unless MIDlet.isOpenKeyBar() is true. Once built, the bar is never
        // rebuilt.
        if(!MIDlet.isOpenKeyBar()){
            return;
        }
        if(keyBar == null){
            keyBar = KeypadLayout.create(this, full);
            bottomLayout.addView(keyBar.getLayout(), new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            // Registering again replaces the earlier listeners rather than adding to them.
            setupListeners();
            initialized = true;
        }
    }

    private void prepareLayout() {
    }

    KeypadLayout keyBar;

    void setCommands(Vector<Command> cmds) {
        this.commands = cmds;
        commandBar.setCommands(cmds);
        refreshCommands();

    }

    void refreshCommands() {
        commandBar.refresh();
    }

    private final static int PAINT_UPDATE = 0x300001;

    private void requestRepaint() {
        // Needs createView to have run, since canvasView is null before that.
        canvasView.requestRepaint();
        // 键盘栏上有键保持按下时，发出重复按键事件
        if(keyBar != null){
            if (keyBar.isPressed()) {
                keyRepeated(keyBar.getPressedKey());
            }
        }
    }

    /**
     * 绘制到离屏缓冲，再把缓冲画到给定的 Graphics 上。
     * 
     * @param g - The Graphics object to be used for rendering the
     *            <code>Canvas</code>
     * 
     */
    void renderTo(Graphics g) {
    	// The buffer is not cleared between frames. Pixels that paint does not overwrite keep
    	// their earlier content.
    	paint(offscreen_buffer.getGraphics());  

        drawOffscreen(g);

    }

    void drawOffscreen(Graphics g) {
        // The buffer is drawn at the origin at full size. Any part beyond the canvas view's height
        // is clipped by the view.
        g.drawImage(offscreen_buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 只执行一次：延迟 2 秒后重新添加底部栏以刷新布局。
     */
    protected void doOnlyOneRefresh() {
        // refreshPending is never reset, so this posts at most once per canvas, 2000 ms later, and
        // only once initialized.
        if(initialized && !refreshPending){
        refreshPending = true;
        refreshHandler.sendEmptyMessageDelayed(PAINT_UPDATE, 2000);
        }

    }

    /**
     * 立即处理所有挂起的重绘请求。
     * 
     * @see #repaint
     * @see #paint
     */
    public final void serviceRepaints() {

        // Nothing to paint until the canvas has its view, like repaint.
        if (canvasView != null) {
            canvasView.doRepaint();
        }
    }

    private Handler createRefreshHandler(){
        return refreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (Config.isDebug) {
                    Log.i("UI_Refresh", "UI_Refresh...");
                }
                switch (msg.what) {
                case PAINT_UPDATE:
                	// Removing and re-adding bottomLayout forces a relayout. Re-adding always puts
                	// it last in contentLayout.
                	contentLayout.removeView(bottomLayout);
                    LinearLayout.LayoutParams bottom_Params = new LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.FILL_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    contentLayout.addView(bottomLayout, bottom_Params);
                    break;
                default:
                    break;
                }
            }
        };
    }
}
