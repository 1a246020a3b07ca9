/*
 * Runs the MIDlet as an Android activity under Robolectric. The tests check that activity
 * lifecycle steps reach startApp, pauseApp and destroyApp, that the back key raises an exit
 * dialog, and that platformRequest passes URLs to other activities. TestMIDlet records its
 * lifecycle calls in a list, and the first test compares that list with the expected order.
 */
package javax.microedition.midlet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Map;

import javax.microedition.MidpTestRunner;
import javax.microedition.MidpUtil;
import javax.microedition.TestMIDlet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(MidpTestRunner.class)
public class MIDletTest {

    @Test
    public void androidLifecycleDrivesTheMidlet() {
        ActivityController<TestMIDlet> controller = Robolectric.buildActivity(TestMIDlet.class).setup();
        TestMIDlet midlet = controller.get();
        // Creating the activity makes it MidpUtil.pApp and gives a full-screen size above zero.
        assertSame(midlet, MidpUtil.pApp);
        assertTrue(MidpUtil.getFullScreenWidth() > 0 && MidpUtil.getFullScreenHeight() > 0);
        assertEquals("Hello MIDlet", midlet.nameInStartApp);
        // App properties are looked up by key; an unknown key gives null.
        assertEquals("1.0", midlet.getAppProperty("MIDlet-Version"));
        assertEquals("Shows keys", midlet.getAppProperty("MIDlet-Description"));
        assertNull(midlet.getAppProperty("MIDlet-Missing"));

        assertTrue(MIDlet.isOpenKeyBar());
        // The key bar setting is read from the static properties map on each call, so writing
        // false turns it off at once.
        ReflectionHelpers.<Map<String, String>>getStaticField(MIDlet.class, "properties").put("AndroidJ2ME-Keybar", "false");
        assertFalse(MIDlet.isOpenKeyBar());

        controller.pause().resume();
        // notifyPaused moves the task to the back without calling pauseApp; the calls list holds
        // only the pauses made by the controller.
        midlet.notifyPaused();
        assertTrue(shadowOf(midlet).isTaskMovedToBack());
        // resumeRequest starts the activity with REORDER_TO_FRONT, bringing back the existing one.
        midlet.resumeRequest();
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, shadowOf(midlet).getNextStartedActivity().getFlags());
        controller.pause();
        controller.stop().destroy();
        // Setup starts the app, pause then resume gives pauseApp then startApp, the last pause
        // adds pauseApp, and destroy calls destroyApp with true.
        assertEquals(Arrays.asList("startApp", "pauseApp", "startApp", "pauseApp", "destroyApp true"), midlet.calls);
    }

    @Test
    public void backKeyOpensTheExitDialogWhoseConfirmFinishes() {
        TestMIDlet midlet = TestMIDlet.start();
        Canvas canvas = new Canvas() {
            @Override
            protected void paint(Graphics g) {
            }
        };
        Display.getDisplay(midlet).setCurrent(canvas);
        TestMIDlet.idle();
        assertTrue(((ViewGroup) canvas.getView()).getChildAt(1).requestFocusFromTouch());
        midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1));
        // Pressing and releasing key 1 shows no dialog; BACK shows it on key down alone.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(midlet.isFinishing());

        // The positive button finishes the activity only after its click has been handled on the
        // looper.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMIDlet.idle();
        assertTrue(midlet.isFinishing());
    }

    @Test
    public void platformRequestViewsWebAndPhoneUrlsOnly() throws Exception {
        TestMIDlet midlet = TestMIDlet.start();
        // The http, https and tel URLs each start a VIEW intent with the URL as data and return
        // true; mailto returns false and starts nothing.
        assertTrue(midlet.platformRequest("http://example.com/"));
        Intent web = shadowOf(midlet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://example.com/"), web.getData());
        assertTrue(midlet.platformRequest("https://example.com/"));
        assertEquals(Uri.parse("https://example.com/"), shadowOf(midlet).getNextStartedActivity().getData());

        assertTrue(midlet.platformRequest("tel:5550100"));
        assertEquals(Uri.parse("tel:5550100"), shadowOf(midlet).getNextStartedActivity().getData());

        assertFalse(midlet.platformRequest("mailto:someone@example.com"));
        assertNull(shadowOf(midlet).getNextStartedActivity());
    }
}
