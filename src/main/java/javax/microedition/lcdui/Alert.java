package javax.microedition.lcdui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.Vector;

import javax.microedition.MidpUtil;
import javax.microedition.midlet.Config;

/**
 * <P>
 * 表示一个有特殊用户接口行为的带有文本信息的屏幕。目的是用于显示如错误信息和信息警告之类的信息。这种行为是一个计时器（超时值），在这个时间之后，系统会自动转到下一个显示(由 <TT>setCurrent(Alert, Displayable)</TT> 定义)。每个 alert 都有一个与之关联的下一个显示(Displayable)。
 * </P>
 * <P>
 * 用于 alert 的超时值有如下两种可能性 :
 *
 * <UL>
 * <LI>一个正整数值，代表在用户界面上的 alert 显示时间（单位毫秒）。</LI>
 * <LI>特殊值 <CODE>FOREVER</CODE>，并不意味着超时，而是 alert
 * 将一直显示直到用户取消它的显示。</LI>
 * </UL>
 * </P>
 * <p>
 * <STRONG>Alert state:</STRONG>
 * <p>
 * 每个 alert 都有一个相关的 String 和 Image，它们都可以为 null。
 * </p>
 * <p>
 * alert 还可以有一个相关的 Indicator。如果非 null，这个
 * Indicator 在 alert 显示时被用户界面所显示。
 * </p>
 */
public class Alert implements Screen
{

    /**
     * 表示 alert 一直显示直到用户取消的超时值。
     */
    public static final int FOREVER = -2;

    private AlertType type;

    private String text;
    private Image image;

    private int timeout;
    private String title;

    private Ticker ticker;

    private Gauge indicator;

    AlertView impl;
    private static final Command okCommand = new Command("OK", Command.OK, 0);
    Vector<Command> commands = new Vector<Command>();
    private CommandListener commandListener;
    private Displayable nextScreen;
    private Handler handler;

    /**
     * 使用给定的标题字符串构造一个有默认超时值的新 <CODE>Alert</CODE>
     * 对象。并且设置： <code>AlertType</code> 为 <code>null</code>，构造的 alert
     * 拥有 <code>null</code> 的内容 <code>String</code> 和 <code>null</code>
     * 的 <code>Image</code> 及没有相关联的 <code>Indicator</code> object
     *
     * @param title - 必须被设置的标题
     */
    public Alert(String title)
    {
        this(title, null, null, null);
    }

    /**
     * 用指定的标题、内容 <code>String</code>、 <code>Image</code> 及
     * <code>AlertType</code> 构造一个有默认超时值的新 <CODE>Alert</CODE>
     * 对象，并且没有相关联的 <CODE>Indicator</CODE> 对象。
     *
     * @param title - 要设置的标题
     * @param alertText - 内容 <code>String</code>
     * @param alertImage - <code>Image</code>
     * @param alertType - <code>AlertType</code>
     */
    public Alert(String title, String alertText, Image alertImage,
            AlertType alertType)
    {
        this.title = title;
        // Matches the constant returned by getDefaultTimeout, so a new alert lasts 2000 ms until
        // setTimeout changes it.
        timeout = 2000;
        text = alertText;
        type = alertType;
        // At construction impl and handler are still null, so setImage only stores the image and
        // posts no update.
        setImage(alertImage);
    }

    /**
     * Prepare the Alert to be shown. Create AlertView if needed
     * refresh all attributes in AlertView
     */
    private final void prepare()
    {

        // The first prepare builds the AlertView from the stored fields. Later calls post
        // UPDATE_ALERT_ALL, so the view is refreshed on the handler's thread instead of here.
        if (impl == null)
        {
            MidpUtil.checkLooper();
            impl = new AlertView(title, text, image, type, this);
            impl.setCommands(commands);
            impl.setTimeout(timeout);
            impl.setNextDisplayable(nextScreen);
            impl.setTicker(ticker);

            impl.setGauge(indicator);

            impl.setCommandListener(commandListener);
            // The handler is created last and binds to the calling thread's looper. Until then
            // every setter only stores its field, and the values reach the view through the copies
            // above.
            createHandler();
        } else
        {

            onContentChanged();
        }
        // update command handle
        for (Command aCommand : commands)
        {
            if (aCommand != null)
            {
                aCommand.handle = this;
            }
        }
    }

    /**
     * 显示 <code>Alert</code>，如果它尚未显示的话。
     */
    public void show()
    {
        prepare();
        if (!impl.isShowing())
        {
            impl.show();
        }
    }

    /**
     * 返回 <CODE>Alert</CODE> 对象的默认超时值，以毫秒为单位。
     *
     * @return 当前默认的超时值（单位毫秒）
     */
    public int getDefaultTimeout()
    {
        // Always 2000, independent of any setTimeout call.
        synchronized (Display.updateLock)
        {
            return 2000;
        }
    }

    /**
     * 返回超时语义的当前值，以下两者之一：
     * <ul>
     * <li>从 alert 显示开始 <CODE>getTimeout</CODE>
     * 毫秒之后超时，或者</li>
     * <li>FOREVER：用户必须为完成它采取一些动作</li>
     * </ul>
     *
     * @return 当前值的超时语义，可以是正整数（单位毫秒）或 FOREVER
     * @see #setTimeout
     */
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * 设置超时值，参数可能是 <CODE>FOREVER</CODE> 或是正整数。
     *
     * @param time -
     * 需要延续的时间，单位毫秒(0（exclusive）&lt;值&lt; Integer.MAX_VALUE)或者 FOREVER .
     * @exception IllegalArgumentException - 如果 time 既不是 <CODE>FOREVER</CODE>
     * 也不是一个正整数。
     */
    public void setTimeout(int time)
    {
        // Rejects zero and every negative value except FOREVER (-2). For example, 0 and -1 throw,
        // while 1 and -2 are accepted.
        if (time <= 0 && time != FOREVER)
        {
            throw new IllegalArgumentException();
        }

        synchronized (Display.updateLock)
        {
            timeout = time;
        }
        // Before the first show there is no handler, and prepare copies the timeout into the view
        // instead.
        if (handler != null)
        {
            // Only this message pushes the timeout; UPDATE_ALERT_ALL does not carry it.
            handler.sendEmptyMessage(UPDATE_ALERT_ATTRIBUTES);
        }
    }

    /**
     * 返回 alert 的类型(<CODE>AlertType</CODE>)。
     *
     * @return alert 的类型(<CODE>AlertType</CODE>)
     * @see #setType
     */
    public AlertType getType()
    {
        return type;
    }

    /**
     * 设置 alert 类型为给定的参数。
     *
     * @param newType - alert 的类型
     * @see AlertType
     */
    public void setType(AlertType newType)
    {
        synchronized (Display.updateLock)
        {
            type = newType;
        }
    }

    /**
     * 返回 alert 的当前内容字符串。
     *
     * @return alert 的当前内容字符串
     * @see #setString
     */
    public String getString()
    {
        return text;
    }

    /**
     * 设置内容为给定的参数。 内容 <code>String</code> 可能是 <code>null</code>。
     *
     * @param str -
     * 要设置的新的内容字符串，或者为 <code>null</code>
     * @see #getString
     */
    public void setString(String str)
    {
        text = str;
        onContentChanged();
    }

    /**
     * 返回 alert 的当前图片对象。
     *
     * @return 当前图片，或是 <code>null</code>
     * @see #setImage
     */
    public Image getImage()
    {
        return image;
    }

    /**
     * 设置图片为给定的参数。<code>Alert</code> 图片可能是
     * <code>null</code>。
     *
     * @param img - 图片或是 <code>null</code>
     * @see #getImage
     */
    public void setImage(Image img)
    {
        image = img;
        onContentChanged();
        // The view gets the image right away on the caller's thread. The UPDATE_ALERT_ALL posted
        // just above sets it again later.
        if (impl != null)
        {
            impl.setImage(image);
        }

    }

    /**
     * 设置 alert 的指示器，可以为 <code>null</code>。
     *
     * @param gauge - 指示器或 <code>null</code>
     * @exception IllegalArgumentException - 如果 gauge 是交互式的或已被其他对象持有。
     */
    public void setIndicator(Gauge gauge)
    {
        synchronized (Display.updateLock)
        {
            if (gauge == null)
            {
                if (indicator != null)
                {
                    indicator.setScreen(null);
                }
            } else
            {
                // A rejected gauge throws before anything changes, so the current indicator stays.
                // Passing the current indicator again also throws, because its owner is already
                // this alert.
                if (canBeIndicator(gauge))
                {
                    gauge.setScreen(this);
                } else
                {
                    throw new IllegalArgumentException("Gauge in wrong state");
                }
            }

            // The previous indicator is released only after the new one is accepted.
            if (indicator != null)
            {
                indicator.setScreen(null);
            }
            indicator = gauge;
        }
        onContentChanged();
    }

    /**
     * 判断 gauge 能否作为指示器：必须是非交互式的，且没有被其他对象持有。
     */
    boolean canBeIndicator(Gauge gauge)
    {
        // A gauge is refused if it is interactive or already has any owner.
        if (gauge.isInteractive() || gauge.getScreen() != null)
        {
            return false;
        }
        return true;
    }

    /**
     * 返回 alert 当前的指示器。
     *
     * @return 当前的指示器，如果没有的话，则为空
     * @see #setIndicator
     */
    public Gauge getIndicator()
    {
        if (impl != null)
        {
            // Once the view exists, its gauge replaces the stored indicator.
            indicator = impl.getGauge();
        }
        return indicator;
    }

    /**
     * 为这个 alert 添加一个 <CODE>Command</CODE>。
     *
     * @param command 要添加的命令
     */
    @Override
    public void addCommand(Command command)
    {
        if (command == null)
        {
            throw new NullPointerException();
        }

        // not allowed to add default dismiss command
        if (command == Screen.DISMISS_COMMAND)
        {
            return;
        }
        // update handle
        command.handle = this;
        // Duplicates are not filtered, so a command added twice is listed twice. Vector.remove
        // drops only the first occurrence.
        commands.add(command);

        onCommandChanged();

    }

    /**
     * 从命令列表移除一个先前加过的命令。
     * 如果命令的当前集合不包含这个 <CODE>Command</CODE>
     * 的话，那么这个方法<STRONG>没有</STRONG>任何影响。
     *
     * @param cmd 要移除的命令
     */
    @Override
    public void removeCommand(Command cmd)
    {
        // not allowed to remove dismiss command
        if (cmd == Screen.DISMISS_COMMAND)
        {
            return;
        }
        // Removing an absent command changes nothing but still posts UPDATE_ALERT_COMMAND.
        commands.remove(cmd);
        onCommandChanged();
    }

    /**
     * 设置用来接收命令事件的 <CODE>CommandListener</CODE>。
     *
     * @param l 这个 alert 的命令监听
     */
    @Override
    public void setCommandListener(CommandListener l)
    {
        // No update is posted here; the listener reaches the view on the next prepare or
        // UPDATE_ALERT_ALL.
        synchronized (Display.updateLock)
        {
            commandListener = l;

        }

    }

    /**
     * 返回内容区域的高度，尚未显示时为 0。
     *
     * @return 以像素为单位的高度
     */
    @Override
    public int getHeight()
    {
        // Reads 0 until the first show has created the view.
        if (impl != null)
        {
            return impl.getContentHeight();
        }
        return 0;
    }

    /**
     * 获得这个 alert 的 <CODE>Ticker</CODE> 。
     *
     * @return <CODE>Ticker</CODE> 对象，没有则为 <CODE>null</CODE>
     */
    @Override
    public Ticker getTicker()
    {
        return ticker;
    }

    /**
     * 获得这个 alert 的标题。
     * 如果这个标题不存在的话，将返回
     * <CODE>null</CODE> .
     *
     * @return 标题
     */
    @Override
    public String getTitle()
    {
        return title;
    }

    /**
     * Alert 没有根视图，总是返回 <code>null</code>.
     *
     * @return <code>null</code>
     */
    @Override
    public View getView()
    {
        return null;
    }

    /**
     * 返回内容区域的宽度，尚未显示时为 0。
     *
     * @return 以像素为单位的宽度
     */
    @Override
    public int getWidth()
    {
        if (impl != null)
        {
            return impl.getContentWidth();
        }
        return 0;
    }

    /**
     * Alert 总是返回 <code>false</code>。
     */
    @Override
    public boolean isShown()
    {
        return Display.getMainDisplay().isCurrent(this);
    }

    /**
     * 为这个 alert 设置 <CODE>Ticker</CODE>，替换已有的。
     * 如果 <CODE>ticker</CODE> 为 <CODE>null</CODE>，则移除当前的 <CODE>Ticker</CODE>。
     *
     * @param tckr 要显示的 ticker
     */
    @Override
    public void setTicker(Ticker tckr)
    {
        ticker = tckr;
        this.onContentChanged();
    }

    /**
     * 设置这个 alert 的标题。
     * 如果这个参数为 <CODE>null</CODE> 将使这个标题被清除。
     *
     * @param s - 这个标题字符串
     */
    @Override
    public void setTitle(String s)
    {
        this.title = s;
        onContentChanged();
    }

    /**
     * 指定 alert 结束后显示的 <code>Displayable</code>。
     * 如果为 <code>null</code>，则使用一个空的 <code>Form</code>。
     *
     * @param d - <code>Displayable</code> 或 <code>null</code>.
     */
    void setNextScreen(Displayable d)
    {
        // After this call nextScreen is never null, because a null argument becomes an empty Form.
        if (d != null)
        {
            nextScreen = d;
        } else
        {
            nextScreen = new Form("");
        }
    }

    /**
     * 空实现
     */
    @Override
    public void sizeChanged(int w, int h)
    {

    }

    /**
     * Change the content and refresh the ui
     */
    @Override
    public void onContentChanged()
    {
        if (this.handler != null)
        {
            handler.sendEmptyMessage(UPDATE_ALERT_ALL);
        }
    }

    @Override
    public void onCommandChanged()
    {
        if (this.handler != null)
        {

            handler.sendEmptyMessage(UPDATE_ALERT_COMMAND);
        }
    }

    /**
     * 必要时隐藏 alert
     */
    @Override
    public void dismiss()
    {
        if (impl != null)
        {
            impl.dismiss();
        }
    }
    /**
     * These codes are matched only by this alert's own handler.
     */
    private final static int UPDATE_ALERT_ALL = 0x300001;
    private final static int UPDATE_ALERT_COMMAND = 0x300002;
    private final static int UPDATE_ALERT_ATTRIBUTES = 0x301000;

    /**
     * Alert 处理UI message.
     */
    private void createHandler()
    {
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (Config.isDebug)
                {
                    Log.i("UI", "handleMessage:" + msg.what);
                }
                // Messages that arrive without a view are dropped, including the super call below.
                if (impl == null)
                    return;
                switch (msg.what)
                {
                    case UPDATE_ALERT_ALL:
                        // Pushes everything the setters store except timeout and type.
                        impl.setCommands(commands);
                        impl.setNextDisplayable(nextScreen);
                        impl.setTicker(ticker);
                        impl.setGauge(indicator);
                        impl.setImage(image);
                        impl.setCommandListener(commandListener);
                        impl.setAlertTitle(title);
                        impl.setMessageText(text);
                        impl.onContentChanged();
                        break;
                    case UPDATE_ALERT_COMMAND:
                        impl.setCommands(commands);
                        break;
                    case UPDATE_ALERT_ATTRIBUTES:
                        impl.setTimeout(timeout);
                        impl.onContentChanged();

                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }
}
