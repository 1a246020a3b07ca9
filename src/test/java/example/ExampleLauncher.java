/*
 * Runs HelloMIDlet as Android would, under Robolectric, and invokes the surface callbacks by hand.
 * It then sends a key and a touch, printing the canvas text after each, and prints the first
 * button's label. Last, it saves the off-screen frame as a PNG under target.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import javax.microedition.MidpTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the example as Android does, under Robolectric, plays the host's part for the Canvas's
 * surface, gives it a key, a touch and a command, and prints what it shows.
 */
@RunWith(MidpTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        HelloMIDlet midlet = Robolectric.buildActivity(HelloMIDlet.class).setup().get();
        // Runs the work queued on the main Looper during setup before the view tree is searched.
        shadowOf(Looper.getMainLooper()).idle();
        View content = midlet.getWindow().getDecorView();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(find(content, SurfaceView.class))
                .getFakeSurfaceHolder();
        // The fake holder never creates a surface by itself, so each registered callback is told
        // of one directly.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        System.out.println("Title: " + find(content, TextView.class).getText());
        System.out.println("Canvas: " + midlet.canvas.text);

        View canvasView = find(content, SurfaceView.class);
        canvasView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        System.out.println("After the up key: " + midlet.canvas.text);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at x 40, y 60 with meta state 0, sent straight to the SurfaceView
        // like the key.
        canvasView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));
        System.out.println("After a touch: " + midlet.canvas.text);
        Button menu = find(content, Button.class);
        System.out.println("Left button: " + menu.getText());

        // Runs anything still queued on the main Looper before the frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        // FileOutputStream fails if the target directory does not exist; try-with-resources closes
        // the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/hello.png")) {
            midlet.canvas.frame().getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Frame saved to target/hello.png");
    }

    /**
     * A depth-first search, root first, that returns the first view of the type or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
