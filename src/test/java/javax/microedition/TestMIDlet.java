/*
 * Test support for the MIDP screen tests: a MIDlet subclass records its lifecycle callbacks and
 * the MIDlet-Name property it sees in startApp, and static helpers drive it under Robolectric.
 * start() builds and resumes the activity and then drains the main looper. After any action that
 * posts work to the UI thread, tests call idle() before looking at views. The view helpers walk a
 * view tree parent-first, so results come in pre-order. chooseFromMenu taps an entry in the dialog
 * that opened most recently.
 */
package javax.microedition;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * A MIDlet that records its lifecycle calls; the screen tests start it as Android does and look at
 * what its screens show.
 */
public class TestMIDlet extends MIDlet {

    /**
     * One entry per callback, in call order; destroyApp adds its flag, so an entry reads like
     * "destroyApp true".
     */
    public final List<String> calls = new ArrayList<String>();
    public String nameInStartApp;

    public static TestMIDlet start() {
        // setup() drives create, start and resume; the idle after it runs whatever those steps
        // posted to the main looper.
        TestMIDlet midlet = Robolectric.buildActivity(TestMIDlet.class).setup().get();
        idle();
        return midlet;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first view of the type, depth first.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        List<T> all = findAll(view, type);
        return all.isEmpty() ? null : all.get(0);
    }

    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // The parent is added before its children, so the list is in depth-first pre-order and
        // find returns the outermost match.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * The texts of all TextViews (buttons and edit fields among them) under the view.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        for (TextView text : findAll(view, TextView.class)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Picks the entry of the context menu that is showing, as a user's tap would.
     */
    public static void chooseFromMenu(String label) {
        // The newest dialog must be an AlertDialog with a list; each adapter item's toString is
        // compared with the label.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(label)) {
                // The position doubles as the row id; the idle lets the click's posted handlers
                // run before the caller checks results.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no menu entry " + label);
    }

    @Override
    protected void startApp() {
        calls.add("startApp");
        nameInStartApp = getAppProperty("MIDlet-Name");
    }

    @Override
    protected void pauseApp() {
        calls.add("pauseApp");
    }

    @Override
    protected void destroyApp(boolean unconditional) {
        calls.add("destroyApp " + unconditional);
    }
}
