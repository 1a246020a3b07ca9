/*
 * Robolectric tests of the MIDP Canvas on Android. A canvas subclass logs every callback as a
 * string and counts paints, and each test shows it through Display and then clears the log. Tests
 * drive it through the activity's key and touch dispatch, its surface callbacks, its command bar
 * and menu, and its key bar, and then compare the log. Work posted to the UI thread runs only when
 * idle() drains the main looper, so the order of idle calls decides what has happened by each
 * assertion.
 */
package javax.microedition.lcdui;

import static javax.microedition.TestMIDlet.chooseFromMenu;
import static javax.microedition.TestMIDlet.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.MidpTestRunner;
import javax.microedition.MidpUtil;
import javax.microedition.TestMIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(MidpTestRunner.class)
public class CanvasTest {

    /**
     * Paint draws red text at the top left, so a buffer that was painted has red pixels near the
     * top row.
     */
    static class RecordingCanvas extends Canvas {
        final List<String> events = new ArrayList<String>();
        int paints;

        @Override
        protected void paint(Graphics g) {
            paints++;
            g.setColor(0xFF0000);
            g.drawString("MMMM", 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        @Override protected void keyPressed(int k) { events.add("pressed " + k); }
        @Override protected void keyReleased(int k) { events.add("released " + k); }
        @Override protected void keyRepeated(int k) { events.add("repeated " + k); }
        @Override protected void pointerPressed(int x, int y) { events.add("pointerPressed " + x + "," + y); }
        @Override protected void pointerReleased(int x, int y) { events.add("pointerReleased " + x + "," + y); }
        @Override protected void pointerDragged(int x, int y) { events.add("pointerDragged " + x + "," + y); }
        @Override protected void showNotify() { events.add("show"); }
        @Override protected void hideNotify() { events.add("hide"); }
        @Override public void sizeChanged(int w, int h) { events.add("size " + w + "," + h); }
    }

    TestMIDlet midlet;
    RecordingCanvas canvas;

    @Before
    public void show() {
        midlet = TestMIDlet.start();
        canvas = new RecordingCanvas();
        Display.getDisplay(midlet).setCurrent(canvas);
        idle();
        // The log is cleared after the canvas is shown, so each test sees only the events it
        // causes itself.
        canvas.events.clear();
    }

    /** The host's part: Robolectric's surface holder never tells the view by itself. */
    static void createSurface(Canvas canvas) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(canvas.canvasView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * The job runs on a new thread and is joined, so it finishes off the main looper; anything it
     * posts to the UI thread still waits for idle().
     */
    static void runOnAThreadOfTheMidlet(Runnable job) throws InterruptedException {
        Thread thread = new Thread(job);
        thread.start();
        thread.join();
    }

    @Test
    public void setCurrentShowsTheCanvasAndPaintsIntoItsBuffer() throws InterruptedException {
        View content = midlet.findViewById(android.R.id.content);
        assertSame(canvas.getView(), ((android.view.ViewGroup) content).getChildAt(0));
        assertTrue(canvas.isShown());
        // No paint happens before a surface exists; createSurface causes the first one, and paints
        // goes from 0 to 1.
        assertEquals(0, canvas.paints);

        createSurface(canvas);
        assertEquals(1, canvas.paints);
        assertEquals(0xFFFF0000, canvas.offscreen_buffer.getBitmap().getPixel(firstPainted(), 8));

        // repaint only posts a paint that runs at idle (2); serviceRepaints paints before it
        // returns (3).
        canvas.repaint();
        idle();
        assertEquals(2, canvas.paints);
        canvas.serviceRepaints();
        assertEquals(3, canvas.paints);

        // A canvas not shown yet paints nothing and keeps its ticker; shown from a thread of the
        // MIDlet, it paints on the UI thread, and the first canvas is hidden.
        RecordingCanvas later = new RecordingCanvas();
        later.repaint();
        later.serviceRepaints();
        Ticker ticker = new Ticker("news");
        later.setTicker(ticker);
        assertSame(ticker, later.getTicker());
        runOnAThreadOfTheMidlet(() -> Display.getDisplay(midlet).setCurrent(later));
        idle();
        // Showing the second canvas logs only "hide" on the first, and no further paint.
        assertEquals(Arrays.asList("hide"), canvas.events);
        assertTrue(TestMIDlet.texts(later.getView()).contains("news"));
        createSurface(later);
        runOnAThreadOfTheMidlet(later::repaint);
        idle();
        // The canvas was never painted before its surface: creating the surface gives 1, and the
        // repaint from the MIDlet thread, run on the UI thread at idle, gives 2.
        assertEquals(2, later.paints);
    }

    /** The x of the first red pixel on row 8 of the buffer, where the text is. */
    int firstPainted() {
        // Checks only the first 40 columns; the return after fail is never reached, since fail
        // throws.
        for (int x = 0; x < 40; x++) {
            if (canvas.offscreen_buffer.getBitmap().getPixel(x, 8) == 0xFFFF0000) {
                return x;
            }
        }
        fail("nothing painted");
        return -1;
    }

    @Test
    public void keysAndTouchesReachTheCanvasWithMidpCodes() {
        // The canvas view needs focus for key events dispatched through the activity to reach it.
        assertTrue(canvas.canvasView.requestFocusFromTouch());
        midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        long now = SystemClock.uptimeMillis();
        // Repeat count 1 makes this second press of the same key a keyRepeated, logged as
        // "repeated 55".
        midlet.dispatchKeyEvent(new KeyEvent(now, now + 500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 1));
        midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
        midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // With suppression on, UP and the 2 key are not logged, and both carry a game action (2
        // maps to UP below); 0, which has none, still comes through as 48.
        canvas.setSuppressKeyEvents(true);
        midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2));
        midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
        int[] at = new int[2];
        canvas.canvasView.getLocationInWindow(at);
        // Touches are given in window coordinates; the canvas receives them relative to its view,
        // so the offset becomes 10,20.
        midlet.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 20));
        midlet.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, at[0] + 15, at[1] + 25));
        midlet.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, at[0] + 16, at[1] + 25));
        midlet.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, at[0] + 16, at[1] + 26));
        assertEquals(Arrays.asList("pressed 1", "released 1", "pressed 55", "repeated 55", "pressed -6",
                "pressed 9", "pressed 48", "pointerPressed 10,20", "pointerDragged 15,25",
                "pointerDragged 16,25", "pointerReleased 16,26"), canvas.events);

        assertEquals(Canvas.UP, canvas.getGameAction(Canvas.KEY_NUM2));
        assertEquals(Canvas.FIRE, canvas.getGameAction(Canvas.KEY_NUM5));
        assertEquals(0, canvas.getGameAction(Canvas.KEY_NUM0));
        // A key code from getKeyCode maps back to the same game action.
        assertEquals(Canvas.GAME_D, canvas.getGameAction(canvas.getKeyCode(Canvas.GAME_D)));
        assertEquals(Canvas.KEY_NUM8, canvas.getKeyCode(Canvas.DOWN));
        try {
            // 0 is not a game action, so getKeyCode throws IllegalArgumentException.
            canvas.getKeyCode(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void fullScreenModeHidesTitleAndCommandsAndResizesTheCanvas() {
        // Searching depth-first, the first TextView is the title and the first Button sits in the
        // command bar, whose parent is hidden in full screen.
        View title = TestMIDlet.find(canvas.getView(), android.widget.TextView.class);
        View bar = TestMIDlet.find(canvas.getView(), Button.class);
        int height = canvas.getHeight();
        canvas.setFullScreenMode(true);
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.GONE, ((View) bar.getParent()).getVisibility());
        // Full screen is expected to add 32 + 18 pixels to the height, with the view's layout
        // height matching, and to call sizeChanged once with the new size.
        assertEquals(height + 32 + 18, canvas.getHeight());
        assertEquals(canvas.getHeight(), canvas.canvasView.getLayoutParams().height);
        assertEquals(Arrays.asList("size " + canvas.getWidth() + "," + canvas.getHeight()), canvas.events);
        canvas.setFullScreenMode(false);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(height, canvas.canvasView.getLayoutParams().height);
    }

    @Test
    public void exitSitsOnTheLeftButtonAndOtherCommandsInTheMenu() {
        final List<Command> received = new ArrayList<Command>();
        final List<Command> elsewhere = new ArrayList<Command>();
        Command exit = new Command("Exit", Command.EXIT, 1);
        Command other = new Command("Other", Command.SCREEN, 1);
        RecordingCanvas first = new RecordingCanvas();
        first.addCommand(exit);
        first.addCommand(other);
        first.addCommand(other);
        first.setCommandListener((c, d) -> received.add(c));
        // A listener set on another canvas never receives these commands; elsewhere stays empty.
        new RecordingCanvas().setCommandListener((c, d) -> elsewhere.add(c));
        Display.getDisplay(midlet).setCurrent(first);
        idle();
        List<Button> buttons = TestMIDlet.findAll(first.getView(), Button.class);
        // The EXIT command takes the left button; the second button opens the menu that holds the
        // other commands.
        Button left = buttons.get(0);
        Button menu = buttons.get(1);
        assertEquals("Exit", left.getText().toString());

        left.performClick();
        first.events.clear();
        menu.performClick();
        chooseFromMenu("Other");
        assertEquals(Arrays.asList(exit, other), received);
        // Opening and closing the menu dialog hides and then shows the canvas again.
        assertEquals(Arrays.asList("hide", "show"), first.events);
        assertEquals(0, elsewhere.size());

        first.removeCommand(other);
        // Removing the last menu command disables the menu button; once exit is gone the left
        // button is disabled too, and its click delivers nothing.
        assertFalse(menu.isEnabled());
        first.removeCommand(exit);
        assertFalse(left.isEnabled());
        assertFalse(left.performClick());
        assertEquals(2, received.size());
    }

    @Test
    public void keyBarKeysPressAndReleaseAndTakeTheirRoom() {
        // The key bar key with view id 5 sends key code 53; a cancelled touch also sends a
        // release, so no key is left down.
        View five = canvas.keyBar.getLayout().findViewById(5);
        five.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        five.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        five.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        five.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 5, 5));
        assertEquals(Arrays.asList("pressed 53", "released 53", "pressed 53", "released 53"), canvas.events);
        // The key bar takes room from the canvas: its height is the full-screen height less 32, 18
        // and 110.
        assertEquals(MidpUtil.getFullScreenHeight() - 32 - 18 - 110, canvas.getHeight());
    }

    @Test
    public void callSeriallyRunsOnTheUiThread() {
        final List<Thread> ran = new ArrayList<Thread>();
        // callSerially only posts; the job runs at idle, on the main looper's thread.
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                ran.add(Thread.currentThread());
            }
        });
        idle();
        assertEquals(Arrays.asList(midlet.getMainLooper().getThread()), ran);
    }

    @Test
    public void vibrateReachesTheVibratorAndColorsAreTheScreens() {
        Display display = Display.getDisplay(midlet);
        assertTrue(display.vibrate(120));
        Vibrator vibrator = (Vibrator) midlet.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
        // vibrate(0) cancels the vibration instead of starting one.
        display.vibrate(0);
        assertTrue(shadowOf(vibrator).isCancelled());
        assertEquals(0x000000, display.getColor(Display.COLOR_FOREGROUND));
        assertEquals(0xFFFFFF, display.getColor(Display.COLOR_BACKGROUND));
        assertEquals(0x00FF00, display.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND));
    }
}
