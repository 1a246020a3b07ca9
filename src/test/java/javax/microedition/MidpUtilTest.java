/*
 * Checks checkLooper first on a fresh thread. There it must create a Looper that a second call
 * keeps and that lets a Handler be built. It then checks the test thread, where the existing main
 * Looper must stay.
 */
package javax.microedition;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class MidpUtilTest {

    @Test
    public void checkLooperGivesAThreadWithoutOneALooperAndKeepsAnExistingOne() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        Thread loader = new Thread() {
            @Override
            public void run() {
                try {
                    MidpUtil.checkLooper();
                    Looper looper = Looper.myLooper();
                    MidpUtil.checkLooper();
                    new Handler();
                    result.set(looper == Looper.myLooper() ? looper : null);
                } catch (RuntimeException e) {
                    // A RuntimeException, such as the one Handler throws on a thread without a
                    // Looper, is stored so the assertion message shows it.
                    result.set(e);
                }
            }
        };
        loader.start();
        // Waits up to five seconds; if the thread has not finished, result is still null and the
        // assertion fails.
        loader.join(5000);
        assertTrue(String.valueOf(result.get()), result.get() instanceof Looper);

        Looper main = Looper.myLooper();
        MidpUtil.checkLooper();
        assertSame(main, Looper.myLooper());
    }
}
