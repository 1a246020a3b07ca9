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
    }

    TestMIDlet midlet;
    RecordingCanvas canvas;

    @Before
    public void show() {
        midlet = TestMIDlet.start();
        canvas = new RecordingCanvas();
        Display.getDisplay(midlet).setCurrent(canvas);
        idle();
    }

    /** The host's part: Robolectric's surface holder never tells the view by itself. */
    void createSurface() {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(canvas.canvasView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void setCurrentShowsTheCanvasAndPaintsIntoItsBuffer() {
        View content = midlet.findViewById(android.R.id.content);
        assertSame(canvas.getView(), ((android.view.ViewGroup) content).getChildAt(0));
        assertTrue(canvas.isShown());
        assertEquals(0, canvas.paints);

        createSurface();
        assertEquals(1, canvas.paints);
        assertEquals(0xFFFF0000, canvas.offscreen_buffer.getBitmap().getPixel(firstPainted(), 8));

        canvas.repaint();
        idle();
        assertEquals(2, canvas.paints);
        canvas.serviceRepaints();
        assertEquals(3, canvas.paints);
    }

    /** The x of the first red pixel on row 8 of the buffer, where the text is. */
    int firstPainted() {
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
        View view = canvas.canvasView;
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        long now = SystemClock.uptimeMillis();
        view.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 2));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 25));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 16, 26));
        assertEquals(Arrays.asList("pressed 1", "released 1", "pressed 55", "repeated 55", "pressed -6",
                "pointerPressed 10,20", "pointerDragged 15,25", "pointerReleased 16,26"), canvas.events);

        assertEquals(Canvas.UP, canvas.getGameAction(Canvas.KEY_NUM2));
        assertEquals(Canvas.FIRE, canvas.getGameAction(Canvas.KEY_NUM5));
        assertEquals(Canvas.KEY_NUM8, canvas.getKeyCode(Canvas.DOWN));
        try {
            canvas.getKeyCode(Canvas.GAME_A);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void exitSitsOnTheLeftButtonAndOtherCommandsInTheMenu() {
        final List<Command> received = new ArrayList<Command>();
        Command exit = new Command("Exit", Command.EXIT, 1);
        Command other = new Command("Other", Command.SCREEN, 1);
        canvas.addCommand(exit);
        canvas.addCommand(other);
        canvas.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                received.add(c);
            }
        });
        List<Button> buttons = TestMIDlet.findAll(canvas.getView(), Button.class);
        Button left = buttons.get(0);
        Button menu = buttons.get(1);
        assertEquals("Exit", left.getText().toString());

        left.performClick();
        menu.performClick();
        chooseFromMenu("Other");
        assertEquals(Arrays.asList(exit, other), received);
    }

    @Test
    public void keyBarKeysPressAndReleaseAndTakeTheirRoom() {
        View five = canvas.keyBar.getLayout().findViewById(5);
        five.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        five.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        assertEquals(Arrays.asList("pressed 53", "released 53"), canvas.events);
        assertEquals(MidpUtil.getFullScreenHeight() - 32 - 18 - 110, canvas.getHeight());
    }

    @Test
    public void callSeriallyRunsOnTheUiThread() {
        final List<Thread> ran = new ArrayList<Thread>();
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                ran.add(Thread.currentThread());
            }
        });
        idle();
        assertEquals(Arrays.asList(midlet.getMainLooper().getThread()), ran);
    }

    @Test
    public void vibrateReachesTheVibrator() {
        Display.getDisplay(midlet).vibrate(120);
        Vibrator vibrator = (Vibrator) midlet.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
    }
}
