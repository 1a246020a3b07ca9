package javax.microedition.lcdui;

import static javax.microedition.TestMIDlet.chooseFromMenu;
import static javax.microedition.TestMIDlet.findAll;
import static javax.microedition.TestMIDlet.idle;
import static javax.microedition.TestMIDlet.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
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

    static void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static java.util.List<String> rows(List list) {
        java.util.List<String> rows = new ArrayList<String>();
        ListImpl.MyAdapter adapter = list.listImpl.adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, list.listImpl.listView)).getText().toString());
        }
        return rows;
    }

    @Test
    public void listRowsShowTheirStringsAndFollowEdits() {
        Image icon = ImageTest.solid(4, 4, 0xFF00FF00);
        List list = new List("Pick", Choice.IMPLICIT, new String[] {"a", null, "b"}, new Image[] {icon, null, null});
        show(list);
        assertTrue(list.listImpl.isShowing());
        assertEquals(Arrays.asList("a", "b"), rows(list));
        TextView first = (TextView) list.listImpl.adapter.getView(0, null, list.listImpl.listView);
        assertNotNull(first.getCompoundDrawables()[0]);

        list.append("c", null);
        list.insert(0, "z", null);
        list.set(1, "A", null);
        list.delete(2);
        idle();
        assertEquals(Arrays.asList("z", "A", "c"), rows(list));
        list.deleteAll();
        idle();
        assertEquals(0, list.listImpl.adapter.getCount());

        assertEquals(ListView.CHOICE_MODE_SINGLE, listOf(Choice.EXCLUSIVE).listImpl.listView.getChoiceMode());
        assertEquals(ListView.CHOICE_MODE_MULTIPLE, listOf(Choice.MULTIPLE).listImpl.listView.getChoiceMode());
        try {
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
        list.setCommandListener(listener);
        show(list);
        list.listImpl.listView.performItemClick(null, 1, 1);
        assertEquals(1, list.getSelectedIndex());
        Command open = new Command("Open", Command.ITEM, 1);
        list.setSelectCommand(open);
        list.listImpl.listView.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList(" on L", "Open on L"), received);

        List exclusive = listOf(Choice.EXCLUSIVE);
        exclusive.setSelectedIndex(2, true);
        idle();
        assertTrue(exclusive.isSelected(2));
        assertFalse(exclusive.isSelected(0));
        List multiple = listOf(Choice.MULTIPLE);
        multiple.listImpl.listView.measure(320, 400);
        multiple.listImpl.listView.layout(0, 0, 320, 400);
        multiple.setSelectedFlags(new boolean[] {true, false, true});
        idle();
        assertTrue(multiple.isSelected(0) && !multiple.isSelected(1) && multiple.isSelected(2));
    }

    @Test
    public void listCommandsReachItsListener() {
        List list = new List("L", Choice.IMPLICIT);
        list.addCommand(new Command("Back", Command.EXIT, 1));
        list.addCommand(new Command("Sort", Command.SCREEN, 1));
        list.setCommandListener(listener);
        show(list);
        java.util.List<Button> bar = findAll(list.listImpl.commandBar.getLayout(), Button.class);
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

        TestMIDlet.find(box.editor.layout, android.widget.EditText.class).setText("typed");
        assertEquals("typed", box.getString());
        box.setString("world");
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

        findAll(box.editor.buttons.getLayout(), Button.class).get(1).performClick();
        chooseFromMenu("Done");
        assertEquals(Arrays.asList("Done on Note"), received);
    }

    @Test
    public void alertShowsOverTheScreenAndGoesBackAfterItsTimeout() {
        Form form = new Form("Under");
        show(form);
        Image icon = ImageTest.solid(4, 4, 0xFFFF0000);
        Alert alert = new Alert("Warning", "Careful", icon, null);
        alert.setTimeout(1000);
        show(alert);
        assertTrue(alert.impl.isShowing());
        assertEquals("Warning", shadowOf(alert.impl).getTitle().toString());
        assertEquals("Careful", shadowOf(alert.impl).getMessage().toString());
        ImageView shownIcon = alert.impl.findViewById(android.R.id.icon);
        assertSame(icon.getBitmap(), ((BitmapDrawable) shownIcon.getDrawable()).getBitmap());
        assertSame(alert, display.getCurrent());
        assertTrue(form.peer.isShowing());

        waitFor(1000);
        assertFalse(alert.impl.isShowing());
        assertSame(form, display.getCurrent());

        Form next = new Form("Next");
        display.setCurrent(alert, next);
        idle();
        assertTrue(alert.impl.isShowing());
        waitFor(1000);
        assertSame(next, display.getCurrent());
        assertTrue(next.peer.isShowing());

        try {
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
        assertSame(alert, gauge.getScreen());
        show(new Form("Under"));
        show(alert);
        assertSame(alert.impl.contentLayout, gauge.getContainer().getParent());
        assertEquals(4, gauge.getValue());
        try {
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
        left.performClick();
        idle();
        assertEquals(Arrays.asList("No on Ask"), received);
        assertTrue(alert.impl.isShowing());

        Alert plain = new Alert("Plain");
        plain.setTimeout(Alert.FOREVER);
        plain.addCommand(new Command("Close", Command.EXIT, 1));
        display.setCurrent(plain, form);
        idle();
        findAll(plain.impl.commandBar.getLayout(), Button.class).get(0).performClick();
        idle();
        assertFalse(plain.impl.isShowing());
        assertSame(form, display.getCurrent());
    }

    @Test
    public void tickersShowTheirStringOnEachScreen() {
        Ticker ticker = new Ticker("Breaking");
        List list = new List("L", Choice.IMPLICIT);
        list.setTicker(ticker);
        show(list);
        assertTrue(texts(list.listImpl.getWindow().getDecorView()).contains("Breaking"));
        ticker.setString("Later");
        idle();
        assertTrue(texts(list.listImpl.getWindow().getDecorView()).contains("Later"));

        Ticker boxTicker = new Ticker("Box news");
        TextBox box = new TextBox("T", "", 10, TextField.ANY);
        box.setTicker(boxTicker);
        show(box);
        assertTrue(texts(box.editor.layout).contains("Box news"));

        Ticker formTicker = new Ticker("Form news");
        Form form = new Form("F");
        form.setTicker(formTicker);
        show(form);
        assertTrue(texts(form.peer.contentLayout).contains("Form news"));
    }
}
