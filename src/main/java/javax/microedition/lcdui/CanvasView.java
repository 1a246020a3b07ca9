/*
 * Shows a MIDP Canvas on an Android SurfaceView. It turns Android key and touch events into the
 * Canvas's key and pointer callbacks, and it draws the Canvas's frames onto the surface. Drawing
 * can only happen between surfaceCreated and surfaceDestroyed, which open and close the
 * surfaceReady gate; on creation a Graphics is also sized to the view. Repaint requests from any
 * thread go through a Handler on the main Looper, which collapses queued requests into one
 * drawFrame call. drawFrame locks the surface canvas, lets the Canvas render through the shared
 * Graphics, then posts the frame.
 */
package javax.microedition.lcdui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Vector;

import javax.microedition.MidpUtil;
import javax.microedition.midlet.Config;

class CanvasView extends SurfaceView implements SurfaceHolder.Callback {
    private Canvas canvas;
    public Vector<Command> commands = new Vector<Command>();

    CanvasView(Canvas canvas) {
        super(MidpUtil.pApp);
        this.canvas = canvas;
        // Each new view becomes the static current view, replacing any earlier one.
        current = this;
        surfaceHolder = getHolder();
        // Registering the callback leads to surfaceCreated, the only place graphics is assigned;
        // until then drawFrame returns at once.
        surfaceHolder.addCallback(this);
        setFocusable(true);
    }
    
    /**
     * Size changes are ignored, so graphics keeps the size read at creation.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
    public void surfaceCreated(SurfaceHolder holder) {
        int width = getWidth();
        int height = getHeight();
        graphics = new Graphics(width, height);
        Display.setCurrentGraphics(graphics);
        surfaceReady = true;
        // Draws a first frame as soon as the surface exists, without waiting for a repaint
        // request.
        drawFrame();
    }
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Closing the gate makes later drawFrame calls return at once, so nothing tries to lock a
        // surface that is gone.
        surfaceReady = false;
    }
    
    // Handle events. Key events are always consumed.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Config.isDebug) {
            Log.i("onKeyDown", " canvasImpl keyCode=" + keyCode);
        }
        // BACK goes on to the MIDlet. MENU is not forwarded on key down. onKeyUp has no such
        // filter, so releasing MENU reaches keyReleased as 0.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        int code = mapKeyCode(keyCode);
        if (keyCode != KeyEvent.KEYCODE_MENU && !canvas.suppressed(code)) {
            // A device's repeat of a held key has a repeat count above 0.
            if (event.getRepeatCount() > 0) {
                canvas.keyRepeated(code);
            } else {
                canvas.keyPressed(code);
            }
        }
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        int code = mapKeyCode(keyCode);
        if (!canvas.suppressed(code)) {
            canvas.keyReleased(code);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        updateConfig();
        // Only DOWN, UP and MOVE are forwarded, with coordinates truncated to ints in view pixels;
        // other actions such as CANCEL are consumed but reach no callback.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            canvas.pointerPressed((int) event.getX(), (int) event.getY());
            break;
        case MotionEvent.ACTION_UP:
            canvas.pointerReleased((int) event.getX(), (int) event.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            canvas.pointerDragged((int) event.getX(), (int) event.getY());
            break;
        }
        // Touches are consumed too, so the view stays the touch target for moves and the release.
        return true;
    }

    /**
     * Digits, star and pound become their character values, so KEYCODE_5 gives '5', that is 53.
     * The D-pad, A to D, center and ENTER become Canvas game constants. The soft keys and CLEAR
     * become -6, -7 and -8, and any other key, MENU included, becomes 0.
     */
    static int mapKeyCode(int keyCode){
        switch (keyCode) {
        case KeyEvent.KEYCODE_SOFT_LEFT:
            return -6;
        case KeyEvent.KEYCODE_SOFT_RIGHT:
            return -7;
        case KeyEvent.KEYCODE_DPAD_UP:
            return Canvas.UP;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            return Canvas.DOWN;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            return Canvas.LEFT;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            return Canvas.RIGHT;
        case KeyEvent.KEYCODE_0: // KEY_NUM0:
            return '0';
        case KeyEvent.KEYCODE_1: // KEY_NUM1:
            return '1';
        case KeyEvent.KEYCODE_2: // KEY_NUM2:
            return '2';
        case KeyEvent.KEYCODE_3: // KEY_NUM3:
            return '3';
        case KeyEvent.KEYCODE_4: // KEY_NUM4:
            return '4';
        case KeyEvent.KEYCODE_5: // KEY_NUM5:
            return '5';
        case KeyEvent.KEYCODE_6: // KEY_NUM6:
            return '6';
        case KeyEvent.KEYCODE_7: // KEY_NUM7:
            return '7';
        case KeyEvent.KEYCODE_8: // KEY_NUM8:
            return '8';
        case KeyEvent.KEYCODE_9: // KEY_NUM9:
            return '9';
        case KeyEvent.KEYCODE_STAR: 
            return '*';
        case KeyEvent.KEYCODE_POUND:
            return '#';
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER: 
            return Canvas.FIRE;
        case KeyEvent.KEYCODE_CLEAR:
            return -8;
        case KeyEvent.KEYCODE_A:
            return Canvas.GAME_A;
        case KeyEvent.KEYCODE_B:
            return Canvas.GAME_B;
        case KeyEvent.KEYCODE_C:
            return Canvas.GAME_C;
        case KeyEvent.KEYCODE_D:
            return Canvas.GAME_D;
        default:
            return 0;
        }
    }    

    
    // refresh screen
    private Graphics graphics;
    public SurfaceHolder surfaceHolder;
    private boolean surfaceReady;

    void paint(Graphics g) {
        canvas.renderTo(g);
    }

    /**
     * Draws one frame synchronously on the calling thread; callers go through the synchronized
     * doRepaint.
     */
    private final void drawFrame() {
        if (!surfaceReady) return;
        // lockCanvas can return null; the finally block then neither posts a frame nor calls
        // doOnlyOneRefresh.
        android.graphics.Canvas tempCanvas = surfaceHolder.lockCanvas(null); // lock the canvas for drawing
        graphics.setCanvas(tempCanvas);
        try {
            paint(graphics);
        } finally {
            if (tempCanvas != null) {
                // unlock the canvas and post the new frame
                surfaceHolder.unlockCanvasAndPost(tempCanvas);
                tempCanvas=null;
                canvas.doOnlyOneRefresh();
            }
        }
    }

    public final void refresh() {
    }

    public void setCommandListener(CommandListener listener) {
        synchronized (Display.updateLock) {
            commandListener = listener;
        }
    }

    CommandListener commandListener;

    /**
     * Delivers c with the Canvas as the Displayable; with no listener set, the command is dropped.
     */
    void dispatchCommand(Command c) {
        if (commandListener != null) {
            commandListener.commandAction(c, canvas);
        }
    }

    private static CanvasView current;
    /**
     * Set by the first handled repaint message; volatile because requestRepaint reads it from
     * other threads.
     */
    private volatile boolean handlingRepaint;

    /**
     * If no repaint message is queued, it queues one, and until the handler has first run the
     * caller sleeps 30 ms. If one is already queued and the handler has not yet run, the frame is
     * drawn directly on the calling thread. Once handlingRepaint is true, a request made while a
     * message is pending adds nothing.
     */
    public final void requestRepaint() {
        if (!uiHandler.hasMessages(65537)) {
            uiHandler.sendEmptyMessage(65537);
            if (!handlingRepaint) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                }
            }
        } else if (!handlingRepaint) {
            if (Config.isDebug) {
                Log.d("CanvasImpl", "uiHandler can not do repaint msg");
            }
            doRepaint();
        }
    }

    /**
     * Synchronized so the handler and a caller drawing directly do not run drawFrame at the same
     * time on this view.
     */
    synchronized void doRepaint() {
        drawFrame();
    }

    /**
     * Bound to the main Looper, so handleMessage runs on the UI thread whichever thread made the
     * view.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 65537) {
                handlingRepaint = true;
                if (uiHandler.hasMessages(65537)) {
                    // Dropping repaint messages queued in the meantime folds a burst of requests
                    // into the single frame drawn below.
                    uiHandler.removeMessages(65537);
                }
                doRepaint();
            }
            super.handleMessage(msg);
        }
    };

    // ------------------------------------------------------------------------
    
    private void updateConfig() {
        Config.rollTrigger();
    }
}
