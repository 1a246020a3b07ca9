/*
 * Shows List, TextBox, Alert and Ticker screens on a test MIDlet's Display, then checks the
 * Android views and dialogs they create. Before each test, start launches the MIDlet and fetches
 * its Display. The show helper sets a screen current and runs the main looper until idle. waitFor
 * advances the looper's clock, so delayed tasks such as alert timeouts run without real waiting.
 * rows, strings and tap read and drive a List's ListView. The shared listener appends "label on
 * title" to received, and tests compare that list, in order, to the commands they expect.
 */
package javax.microedition.lcdui;

import static javax.microedition.TestMIDlet.chooseFromMenu;
import static javax.microedition.TestMIDlet.findAll;
import static javax.microedition.TestMIDlet.idle;
import static javax.microedition.TestMIDlet.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.MidpTestRunner;
import javax.microedition.TestMIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class ScreensTest {

    TestMIDlet midlet;
    Display display;
    /**
     * Filled by listener in delivery order. Tests assert the whole list, so an extra or missing
     * command makes the comparison fail.
     */
    final java.util.List<String> received = new ArrayList<String>();
    final CommandListener listener = new CommandListener() {
        public void commandAction(Command c, Displayable d) {
            received.add(c.getLabel() + " on " + d.getTitle());
        }
    };

    @Before
    public void start() {
        midlet = TestMIDlet.start();
        display = Display.getDisplay(midlet);
    }

    void show(Displayable screen) {
        display.setCurrent(screen);
        idle();
    }

    /**
     * Moves the Robolectric main looper forward by millis, running every task posted or delayed to
     * come due in that span.
     */
    static void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The rows the ListView shows after its layout pass. */
    static java.util.List<TextView> rows(List list) {
        // The 100 ms pass lets the ListView lay out its children first. Only laid-out rows are
        // returned, which can be fewer than the list's size.
        waitFor(100);
        java.util.List<TextView> rows = new ArrayList<TextView>();
        // Each child is cast to TextView, so every row view must be one.
        for (int i = 0; i < list.listImpl.listView.getChildCount(); i++) {
            rows.add((TextView) list.listImpl.listView.getChildAt(i));
        }
        return rows;
    }

    static java.util.List<String> strings(List list) {
        java.util.List<String> strings = new ArrayList<String>();
        for (TextView row : rows(list)) {
            strings.add(row.getText().toString());
        }
        return strings;
    }

    static String[] numbered(int count) {
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            strings[i] = "row " + i;
        }
        return strings;
    }

    /** A touch on the row's middle, given to the list's window as a user's tap is. */
    void tap(List list, int row) {
        ListView view = list.listImpl.listView;
        // Children are indexed from the first visible position, so the row must be on screen or
        // the lookup yields null.
        View child = view.getChildAt(row - view.getFirstVisiblePosition());
        int[] at = new int[2];
        // The event goes to the list's window, not to the ListView, so the row's centre is taken
        // in window coordinates.
        child.getLocationInWindow(at);
        at[0] += child.getWidth() / 2;
        at[1] += child.getHeight() / 2;
        list.listImpl.dispatchTouchEvent(CanvasTest.touch(MotionEvent.ACTION_DOWN, at[0], at[1]));
        list.listImpl.dispatchTouchEvent(CanvasTest.touch(MotionEvent.ACTION_UP, at[0], at[1]));
        // Gives the tap's delayed click work time to run before the caller asserts on selection or
        // commands.
        waitFor(500);
    }

    @Test
    public void listRowsShowTheirStringsAndFollowEdits() {
        Image icon = ImageTest.solid(4, 4, 0xFF00FF00);
        List list = new List("Pick", Choice.IMPLICIT, new String[] {"a", null, "b"}, new Image[] {icon, null, null});
        assertFalse(list.isShown());
        show(list);
        assertTrue(list.listImpl.isShowing());
        assertTrue(list.isShown());
        // Only "a" and "b" appear as rows. The first row shows the icon as its left compound
        // drawable.
        assertEquals(Arrays.asList("a", "b"), strings(list));
        assertNotNull(rows(list).get(0).getCompoundDrawables()[0]);

        // The edits run [a,b] → [a,b,c] → [z,a,b,c] → [z,A,b,c] → [z,A,c]. Only A carries the icon
        // afterwards.
        list.append("c", null);
        list.insert(0, "z", null);
        list.set(1, "A", icon);
        list.delete(2);
        assertEquals(Arrays.asList("z", "A", "c"), strings(list));
        assertNull(rows(list).get(0).getCompoundDrawables()[0]);
        assertNotNull(rows(list).get(1).getCompoundDrawables()[0]);
        list.deleteAll();
        // The adapter is checked only after the looper runs, so the peer's update may be posted.
        idle();
        assertEquals(0, list.listImpl.adapter.getCount());
        for (String row : numbered(33)) {
            list.append(row, null);
        }
        // Thirty-three rows exceed what the ListView lays out, yet size() still counts them all.
        assertTrue(rows(list).size() < 33);
        assertEquals(33, list.size());
        list.setTitle("Renamed");
        idle();
        assertEquals("Renamed", shadowOf(list.listImpl).getTitle().toString());
        show(new Form("Other"));
        assertFalse(list.isShown());

        // EXCLUSIVE maps to single choice and MULTIPLE to multiple choice on the ListView.
        assertEquals(ListView.CHOICE_MODE_SINGLE, listOf(Choice.EXCLUSIVE).listImpl.listView.getChoiceMode());
        assertEquals(ListView.CHOICE_MODE_MULTIPLE, listOf(Choice.MULTIPLE).listImpl.listView.getChoiceMode());
        try {
            // POPUP is not accepted as a List type.
            new List("bad", Choice.POPUP);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            list.append(null, null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    List listOf(int type) {
        List list = new List("L", type, new String[] {"x", "y", "z"}, null);
        show(list);
        return list;
    }

    @Test
    public void clickingARowSendsTheSelectCommandAndSelectionChecksRows() {
        List list = new List("L", Choice.IMPLICIT, new String[] {"x", "y", "z"}, null);
        show(list);
        list.setCommandListener(listener);
        idle();
        list.setSelectedIndex(2, true);
        idle();
        assertEquals(2, list.getSelectedIndex());
        rows(list);
        // The tap moves the selection from 2 to 1. It also sends the default select command, whose
        // empty label gives the " on L" entry.
        tap(list, 1);
        assertEquals(1, list.getSelectedIndex());
        Command open = new Command("Open", Command.ITEM, 1);
        list.setSelectCommand(open);
        tap(list, 2);
        // With the select command set to null, the tap on row 0 sends nothing, so only two entries
        // are expected.
        list.setSelectCommand(null);
        tap(list, 0);
        assertEquals(Arrays.asList(" on L", "Open on L"), received);
        list.deleteAll();
        assertEquals(-1, list.getSelectedIndex());

        // Selections set before the list shows, taps that send nothing, and all 30 items.
        List exclusive = new List("E", Choice.EXCLUSIVE, numbered(30), null);
        exclusive.setCommandListener(listener);
        // The selection is made before the peer exists and must survive showing. Taps on an
        // EXCLUSIVE list change the selection but send no command.
        exclusive.setSelectedIndex(2, true);
        show(exclusive);
        assertEquals(2, exclusive.getSelectedIndex());
        rows(exclusive);
        tap(exclusive, 1);
        assertEquals(1, exclusive.getSelectedIndex());
        exclusive.setSelectedIndex(3, true);
        idle();
        assertEquals(3, exclusive.getSelectedIndex());
        boolean[] flags = new boolean[30];
        // getSelectedFlags returns the count of selected items and fills flags, here just index 3.
        assertEquals(1, exclusive.getSelectedFlags(flags));
        assertTrue(flags[3]);
        show(new Form("Other"));
        // Leaving the list and coming back keeps selection 3.
        show(exclusive);
        assertEquals(3, exclusive.getSelectedIndex());
        exclusive.deleteAll();
        assertEquals(-1, exclusive.getSelectedIndex());

        List multiple = new List("M", Choice.MULTIPLE, numbered(30), null);
        multiple.setCommandListener(listener);
        flags = new boolean[30];
        flags[0] = flags[25] = true;
        // Flags 0 and 25 are set before showing. The tap on row 1 adds a third, and
        // getSelectedIndex is -1 for a MULTIPLE list.
        multiple.setSelectedFlags(flags);
        show(multiple);
        assertTrue(multiple.isSelected(25));
        rows(multiple);
        tap(multiple, 1);
        assertEquals(3, multiple.getSelectedFlags(new boolean[30]));
        assertEquals(-1, multiple.getSelectedIndex());
        multiple.setSelectedIndex(5, true);
        multiple.setSelectedIndex(6, true);
        idle();
        assertTrue(multiple.isSelected(5) && multiple.isSelected(6));
        // Still two: no tap on the EXCLUSIVE or MULTIPLE list dispatched a command.
        assertEquals(2, received.size());
    }

    @Test
    public void listCommandsReachItsListener() {
        List list = new List("L", Choice.IMPLICIT);
        list.addCommand(new Command("Back", Command.EXIT, 1));
        list.addCommand(new Command("Sort", Command.SCREEN, 1));
        list.setCommandListener(listener);
        show(list);
        java.util.List<Button> bar = findAll(list.listImpl.commandBar.getLayout(), Button.class);
        // The first bar button sends Back. The second sends nothing itself; Sort is then picked
        // through chooseFromMenu.
        bar.get(0).performClick();
        bar.get(1).performClick();
        chooseFromMenu("Sort");
        assertEquals(Arrays.asList("Back on L", "Sort on L"), received);
    }

    @Test
    public void textBoxShowsItsTextAndPassesEditsToTheEditor() {
        TextBox box = new TextBox("Note", "hello", 20, TextField.ANY);
        box.addCommand(new Command("Done", Command.SCREEN, 1));
        box.setCommandListener(listener);
        show(box);
        assertEquals("Note", shadowOf(box.editor).getTitle().toString());
        assertTrue(texts(box.editor.layout).contains("hello"));

        android.widget.EditText edit = TestMIDlet.find(box.editor.layout, android.widget.EditText.class);
        // Typing in the EditText changes the model, so getString reads back the edited text.
        edit.setText("typed");
        assertEquals("typed", box.getString());
        box.setTitle("Memo");
        // Retitling the screen must not reset the text in the editor view.
        idle();
        assertEquals("typed", edit.getText().toString());
        box.insert("Dr ", 0);
        // Inserting "Dr " and deleting three characters from 0 is a round trip, so both model and
        // view stay "typed".
        box.delete(0, 3);
        idle();
        assertEquals("typed", box.getString());
        assertEquals("typed", edit.getText().toString());
        box.setString("world");
        // "world" minus its first character is "orld". Switching constraints and input mode keeps
        // that content.
        box.delete(0, 1);
        box.setConstraints(TextField.NUMERIC);
        box.setInitialInputMode("UCB_BASIC_LATIN");
        idle();
        assertEquals("orld", box.getString());
        assertEquals(TextField.NUMERIC, box.getConstraints());
        box.insert("w", 0);
        idle();
        assertEquals("world", box.getString());
        assertEquals(5, box.size());

        // The second editor button leads to the menu where Done is picked. The command reports the
        // newer title, Memo.
        findAll(box.editor.buttons.getLayout(), Button.class).get(1).performClick();
        chooseFromMenu("Done");
        assertEquals(Arrays.asList("Done on Memo"), received);

        TextBox pin = new TextBox("Pin", "12", 4, TextField.NUMERIC | TextField.PASSWORD | TextField.SENSITIVE);
        // Edits before the box is shown act on the model: "12" becomes "012" with size 3, and
        // getChars copies three chars.
        pin.insert("0", 0);
        assertEquals("012", pin.getString());
        assertEquals(3, pin.size());
        char[] digits = new char[4];
        assertEquals(3, pin.getChars(digits));
        assertEquals('0', digits[0]);
        show(pin);
        // The PASSWORD flag shows as a password transformation on the EditText.
        assertTrue(TestMIDlet.find(pin.editor.layout, android.widget.EditText.class).getTransformationMethod()
                instanceof android.text.method.PasswordTransformationMethod);
    }

    @Test
    public void alertShowsOverTheScreenAndGoesBackAfterItsTimeout() {
        Form form = new Form("Under");
        show(form);
        Image icon = ImageTest.solid(4, 4, 0xFFFF0000);
        Alert alert = new Alert("Warning", "Careful", icon, null);
        alert.setTimeout(1000);
        show(alert);
        // The alert is shown as a dialog over the form, whose peer stays showing while Display
        // reports the alert as current.
        assertTrue(alert.impl.isShowing());
        assertEquals("Warning", shadowOf(alert.impl).getTitle().toString());
        assertEquals("Careful", shadowOf(alert.impl).getMessage().toString());
        ImageView shownIcon = alert.impl.findViewById(android.R.id.icon);
        assertSame(icon.getBitmap(), ((BitmapDrawable) shownIcon.getDrawable()).getBitmap());
        assertSame(alert, display.getCurrent());
        assertTrue(form.peer.isShowing());

        // After the 1000 ms timeout the dialog closes and the form becomes current again.
        waitFor(1000);
        assertFalse(alert.impl.isShowing());
        assertSame(form, display.getCurrent());

        Form next = new Form("Next");
        // The two-argument setCurrent makes next, not the screen under the alert, current after
        // the timeout.
        display.setCurrent(alert, next);
        idle();
        assertTrue(alert.impl.isShowing());
        waitFor(1000);
        assertSame(next, display.getCurrent());
        assertTrue(next.peer.isShowing());

        // Over an EXCLUSIVE list, which comes back as it was.
        List list = new List("E", Choice.EXCLUSIVE, new String[] {"x", "y", "z"}, null);
        show(list);
        // The alert closes back onto an EXCLUSIVE list, which must keep selection 2.
        list.setSelectedIndex(2, true);
        show(alert);
        waitFor(1000);
        assertTrue(list.listImpl.isShowing());
        assertEquals(2, list.getSelectedIndex());
        assertSame(list, display.getCurrent());

        // Closed early by its command, then another screen: the old timeout pulls nothing back.
        alert.addCommand(new Command("Close", Command.EXIT, 1));
        show(alert);
        // The button closes the alert before its timeout. After next is shown, the pending timeout
        // must not make the list current again.
        findAll(alert.impl.commandBar.getLayout(), Button.class).get(0).performClick();
        idle();
        show(next);
        waitFor(1000);
        assertSame(next, display.getCurrent());

        // An alert made with a null message still shows the message view once setString gives it
        // text.
        Alert progress = new Alert("Progress", null, null, null);
        show(progress);
        progress.setString("3 of 5 done");
        idle();
        TextView message = progress.impl.findViewById(android.R.id.message);
        assertTrue(message.isShown());
        assertEquals("3 of 5 done", message.getText().toString());

        try {
            // A timeout of 0 is rejected, as is a null screen to follow the alert.
            alert.setTimeout(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            display.setCurrent(alert, null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void foreverAlertWaitsForItsCloseButton() {
        Form form = new Form("Under");
        show(form);
        Alert alert = new Alert("Stop");
        alert.setTimeout(Alert.FOREVER);
        show(alert);
        // A FOREVER alert stays up through 10 s of looper time. Only the ImageButton in its
        // content closes it.
        waitFor(10000);
        assertTrue(alert.impl.isShowing());
        findAll(alert.impl.contentLayout, ImageButton.class).get(0).performClick();
        idle();
        assertFalse(alert.impl.isShowing());
        assertSame(form, display.getCurrent());
    }

    @Test
    public void alertShowsAnIndicatorAndRefusesGaugesItCannotShow() {
        Gauge gauge = new Gauge("Loading", false, 10, 4);
        Alert alert = new Alert("Busy");
        alert.setIndicator(gauge);
        // setIndicator makes the alert the gauge's owner, and on showing, the gauge's container
        // joins the alert's content layout.
        assertSame(alert, gauge.getScreen());
        show(new Form("Under"));
        show(alert);
        assertSame(alert.impl.contentLayout, gauge.getContainer().getParent());
        assertEquals(4, gauge.getValue());
        try {
            // A gauge already owned by one alert cannot go on another, and an interactive gauge is
            // refused as an indicator.
            new Alert("Other").setIndicator(gauge);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            alert.setIndicator(new Gauge("Input", true, 10, 4));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void alertCommandsReachItsListenerOrCloseIt() {
        Form form = new Form("Under");
        show(form);
        Alert alert = new Alert("Ask");
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(new Command("No", Command.EXIT, 1));
        alert.setCommandListener(listener);
        show(alert);
        Button left = findAll(alert.impl.commandBar.getLayout(), Button.class).get(0);
        // With a listener set, the command goes to it and the alert stays open.
        left.performClick();
        idle();
        assertEquals(Arrays.asList("No on Ask"), received);
        assertTrue(alert.impl.isShowing());

        Alert plain = new Alert("Plain");
        plain.setTimeout(Alert.FOREVER);
        plain.addCommand(new Command("Close", Command.EXIT, 1));
        display.setCurrent(plain, form);
        idle();
        // With no listener, the command closes the alert and returns to the form given to
        // setCurrent.
        findAll(plain.impl.commandBar.getLayout(), Button.class).get(0).performClick();
        idle();
        assertFalse(plain.impl.isShowing());
        assertSame(form, display.getCurrent());
    }

    @Test
    public void tickersShowTheirStringOnEachScreen() throws InterruptedException {
        Ticker[] made = new Ticker[1];
        // The ticker is built on another thread and joined first, so it is complete before the
        // main thread uses it.
        Thread thread = new Thread(() -> made[0] = new Ticker("Breaking"));
        thread.start();
        thread.join();
        Ticker ticker = made[0];
        List list = new List("L", Choice.IMPLICIT);
        list.setTicker(ticker);
        show(list);
        assertTrue(texts(list.listImpl.getWindow().getDecorView()).contains("Breaking"));
        // One ticker serves both screens. After setString and an idle pass the list shows "Later",
        // and the TextBox shown later shows the same text.
        ticker.setString("Later");
        idle();
        assertTrue(texts(list.listImpl.getWindow().getDecorView()).contains("Later"));

        TextBox box = new TextBox("T", "", 10, TextField.ANY);
        box.setTicker(ticker);
        show(box);
        assertTrue(box.editor.isShowing());
        assertTrue(texts(box.editor.layout).contains("Later"));

        Ticker formTicker = new Ticker("Form news");
        Form form = new Form("F");
        form.setTicker(formTicker);
        show(form);
        // A Form shows its ticker inside its own content layout.
        assertTrue(texts(form.peer.contentLayout).contains("Form news"));
    }
}
