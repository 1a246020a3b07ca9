/*
 * Robolectric tests of Form and its items as shown in the form's Android dialog peer. Each test
 * gets a fresh form and a list that its ItemStateListener fills, so a test can tell changes made
 * by the user apart from changes made by the MIDlet: only the user's reach the list. Items are
 * changed either before the form is shown, or while it shows and then idle() is called. The latter
 * path lets queued updates rebuild or refresh the peer's views before the assertions read them
 * back through helpers from TestMIDlet.
 */
package javax.microedition.lcdui;

import static javax.microedition.TestMIDlet.chooseFromMenu;
import static javax.microedition.TestMIDlet.find;
import static javax.microedition.TestMIDlet.findAll;
import static javax.microedition.TestMIDlet.idle;
import static javax.microedition.TestMIDlet.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.microedition.MidpTestRunner;
import javax.microedition.TestMIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class FormTest {

    TestMIDlet midlet;
    /**
     * JUnit makes a new test instance for each test, so form and changed start empty every time.
     */
    Form form = new Form("Title");
    final List<Item> changed = new ArrayList<Item>();

    @Before
    public void start() {
        midlet = TestMIDlet.start();
        // Records every item that reports a change; tests check the list's size to show that
        // changes made by the MIDlet are not reported.
        form.setItemStateListener(new ItemStateListener() {
            public void itemStateChanged(Item item) {
                changed.add(item);
            }
        });
    }

    void show(Displayable screen) {
        Display.getDisplay(midlet).setCurrent(screen);
        idle();
    }

    List<String> shown() {
        // Texts in layout order: the ticker first, then for each item its label (empty when it has
        // none) and its value text; an image item adds only its label, since its picture is an
        // ImageView.
        return texts(form.peer.contentLayout);
    }

    @Test
    public void theDialogShowsTitleTickerAndItemsAndFollowsEdits() {
        form.setTicker(new Ticker("News"));
        form.append(new StringItem("Label", "text"));
        // append returns the new item's index: the StringItem is 0, the string 1 and the image 2.
        assertEquals(1, form.append("plain"));
        assertEquals(2, form.append(ImageTest.solid(3, 3, 0xFF0000FF)));
        show(form);
        assertTrue(form.peer.isShowing());
        assertEquals("Title", shadowOf(form.peer).getTitle().toString());
        assertEquals(Arrays.asList("News", "Label", "text", "", "plain", ""), shown());
        assertEquals(1, findAll(form.peer.contentLayout, ImageView.class).size());

        StringItem first = new StringItem(null, "first");
        // After the insert the list reads first, Label, plain, image, so get(2) is the plain
        // string that set then replaces.
        form.insert(0, first);
        Item plain = form.get(2);
        form.set(2, new StringItem(null, "replaced"));
        idle();
        assertSame(first, form.get(0));
        assertEquals(4, form.size());
        // The first item has no label, so its empty label text comes before "first".
        assertEquals(Arrays.asList("News", "", "first", "Label", "text", "", "replaced", ""), shown());

        form.delete(0);
        form.get(0).setLabel("Renamed");
        idle();
        assertEquals(Arrays.asList("News", "Renamed", "text", "", "replaced", ""), shown());
        // Deleting and relabelling keep the image item, still one ImageView.
        assertEquals(1, findAll(form.peer.contentLayout, ImageView.class).size());
        form.setTicker(new Ticker("Later news"));
        idle();
        assertEquals("Later news", shown().get(0));
        Item label = form.get(0);
        form.deleteAll();
        form.setTicker(null);
        idle();
        assertEquals(0, form.size());
        // deleteAll plus a null ticker leave the content layout with no children at all.
        assertEquals(0, form.peer.contentLayout.getChildCount());
        // Items taken off the form are free to go on another.
        Form other = new Form("Other");
        other.append(first);
        other.append(plain);
        other.append(label);
    }

    @Test
    public void anItemBelongsToOneFormAndSetGivesTheNewItemItsForm() {
        StringItem item = new StringItem(null, "one");
        form.append(item);
        show(form);
        try {
            // An item already on a form cannot be appended to another; this throws
            // IllegalStateException.
            new Form("other").append(item);
            fail();
        } catch (IllegalStateException expected) {
        }
        StringItem replacement = new StringItem(null, "two");
        form.set(0, replacement);
        // set gives the replacement to the form, so its notifyStateChanged reaches the form's
        // listener; an item on no form throws instead.
        replacement.notifyStateChanged();
        assertEquals(Arrays.asList((Item) replacement), changed);
        try {
            new StringItem(null, "loose").notifyStateChanged();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void stringAndImageItemsShowTheirLooksAndChanges() {
        StringItem button = new StringItem("B", "press", Item.BUTTON);
        StringItem link = new StringItem("H", "link", Item.HYPERLINK);
        Image blue = ImageTest.solid(2, 2, 0xFF0000FF);
        ImageItem picture = new ImageItem("pic", blue, Item.LAYOUT_CENTER, "alt", Item.BUTTON);
        final List<String> received = new ArrayList<String>();
        Command go = new Command("Go", Command.ITEM, 1);
        for (Item item : new Item[] {button, link, picture}) {
            item.setDefaultCommand(go);
            item.setItemCommandListener((c, i) -> received.add(c.getLabel() + " on " + i.getLabel()));
            form.append(item);
        }
        show(form);
        // BUTTON mode gives a grey background and HYPERLINK underlines the text.
        assertEquals(0xFFCCCCCC, ((ColorDrawable) button.valueView.getBackground()).getColor());
        assertTrue((link.valueView.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertSame(blue.getBitmap(), ((BitmapDrawable) picture.imageView.getDrawable()).getBitmap());
        assertEquals(android.view.Gravity.CENTER,
                ((android.widget.LinearLayout.LayoutParams) picture.container.getLayoutParams()).gravity);
        // Clicking each view delivers its default command to the item's listener, tagged with the
        // item's label.
        button.valueView.performClick();
        link.valueView.performClick();
        picture.imageView.performClick();
        assertEquals(Arrays.asList("Go on B", "Go on H", "Go on pic"), received);

        // Changes to shown items reach their views once idle() has run.
        button.setText("pressed");
        Image red = ImageTest.solid(2, 2, 0xFFFF0000);
        picture.setImage(red);
        idle();
        assertEquals("pressed", button.valueView.getText().toString());
        assertSame(red.getBitmap(), ((BitmapDrawable) picture.imageView.getDrawable()).getBitmap());

        // A layout set on a shown item places it, MIDP 2 flags and all; an item may have no image.
        picture.setLayout(Item.LAYOUT_RIGHT | Item.LAYOUT_2);
        idle();
        assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) picture.container.getLayoutParams()).gravity);
        picture.setImage(null);
        form.append(new ImageItem("none", null, Item.LAYOUT_DEFAULT, "no picture"));
        idle();
        // A null image leaves the drawable in place with a null bitmap; an item created without an
        // image is accepted too.
        assertNull(((BitmapDrawable) picture.imageView.getDrawable()).getBitmap());
        try {
            // 7 is not a valid appearance mode, so the constructor throws
            // IllegalArgumentException.
            new StringItem("x", "y", 7);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void textFieldGivesWhatIsTypedWithinItsLimits() {
        TextField field = new TextField("Name", "ab", 4, TextField.ANY);
        char[] chars = new char[4];
        // getChars copies the text into the array and returns its length, 2.
        assertEquals(2, field.getChars(chars));
        form.append(field);
        show(form);
        assertEquals("ab", field.editor.getText().toString());
        // The editor text is overwritten: getString reflects setString at once, and the editor
        // shows it after idle.
        field.editor.setText("Ada");
        field.setString("Ann");
        assertEquals("Ann", field.getString());
        idle();
        assertEquals("Ann", field.editor.getText().toString());
        field.setString("Hi");
        field.insert("X", 0);
        assertEquals("XHi", field.getString());
        // The editor is reset and the log cleared, so only the next typed edit counts.
        field.editor.setText("ab");
        changed.clear();

        // Typing in the editor reports one change; the insert and delete calls below come from the
        // MIDlet and leave the count at 1.
        field.editor.setText("abc");
        assertEquals(Arrays.asList((Item) field), changed);
        assertEquals("abc", field.getString());
        field.insert("X", 0);
        idle();
        assertEquals("Xabc", field.editor.getText().toString());
        field.delete(1, 2);
        idle();
        assertEquals("Xc", field.editor.getText().toString());
        assertEquals(1, changed.size());

        // Text beyond the maximum size of 4 is cut to "abcd", and rebuilding the form after
        // another append keeps it that way.
        field.editor.setText("abcdefgh");
        assertEquals("abcd", field.getString());
        form.append("after");
        idle();
        assertEquals("abcd", field.editor.getText().toString());
        try {
            // 6 is not a valid constraint, so setConstraints throws IllegalArgumentException.
            field.setConstraints(6);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // The keys - 5 . 2: NUMERIC takes the sign and digits, DECIMAL the point too.
        TextField numeric = new TextField("N", "", 8, TextField.NUMERIC);
        TextField decimal = new TextField("D", "", 8, TextField.DECIMAL);
        form.append(numeric);
        form.append(decimal);
        idle();
        // Each key is sent down and up straight to the editor, so the input filter decides which
        // characters stay.
        for (TextField typed : new TextField[] {numeric, decimal}) {
            for (int key : new int[] {KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_2}) {
                typed.editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                typed.editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            }
        }
        assertEquals("-52", numeric.getString());
        assertEquals("-5.2", decimal.getString());

        // Other modifiers leave a password hidden, and e-mail and URL fields are text fields.
        TextField secret = new TextField("S", "", 8, TextField.ANY | TextField.PASSWORD | TextField.SENSITIVE);
        TextField mail = new TextField("M", "", 8, TextField.EMAILADDR);
        TextField url = new TextField("U", "", 8, TextField.URL);
        form.append(secret);
        form.append(mail);
        form.append(url);
        idle();
        assertTrue(secret.editor.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Only the input class bits are compared, so other variation flags may differ.
        assertEquals(InputType.TYPE_CLASS_TEXT, mail.editor.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(InputType.TYPE_CLASS_TEXT, url.editor.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void dateFieldKeepsDatesByModeAndItsPickersReportChanges() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(utc);
        calendar.clear();
        // A DATE field drops the time of day: set at 15:30:20, it is read back as midnight of the
        // same day in the field's zone.
        calendar.set(2020, Calendar.MARCH, 4, 15, 30, 20);
        DateField date = new DateField("Date", DateField.DATE, utc);
        assertNull(date.getDate());
        date.setDate(calendar.getTime());
        calendar.set(2020, Calendar.MARCH, 4, 0, 0, 0);
        assertEquals(calendar.getTime(), date.getDate());

        DateField time = new DateField("Time", DateField.TIME, utc);
        // In TIME mode the value is an offset from the epoch: 90 minutes reads back unchanged,
        // while a full 24 hours falls outside one day and gives null.
        time.setDate(new Date(90 * 60 * 1000));
        assertEquals(new Date(90 * 60 * 1000), time.getDate());
        time.setDate(new Date(24L * 60 * 60 * 1000));
        assertNull(time.getDate());

        time.setDate(new Date(90 * 60 * 1000));
        DateField empty = new DateField("Empty", DateField.DATE, utc);
        form.append(date);
        form.append(time);
        form.append(empty);
        show(form);
        // The 90-minute value shows as hour 1, minute 30 in UTC.
        assertEquals(1, (int) time.pickerTime.getHour());
        assertEquals(30, (int) time.pickerTime.getMinute());
        // A picker change is reported for both fields, and the empty one gains a date. The
        // calendar keeps the midnight time set earlier, so only the day changes in the expected
        // value.
        date.pickerDate.updateDate(2021, Calendar.MAY, 6);
        empty.pickerDate.updateDate(2021, Calendar.MAY, 6);
        assertEquals(Arrays.asList((Item) date, empty), changed);
        calendar.set(2021, Calendar.MAY, 6);
        assertEquals(calendar.getTime(), date.getDate());
        assertEquals(calendar.getTime(), empty.getDate());

        // Switching the input mode rebuilds the container with only a time picker.
        date.setInputMode(DateField.TIME);
        idle();
        assertEquals(0, findAll(date.container, android.widget.DatePicker.class).size());
        assertEquals(1, findAll(date.container, android.widget.TimePicker.class).size());
    }

    @Test
    public void gaugeClampsItsValueAndItsButtonsStepIt() {
        // Interactive gauge with maximum 10 and start value 3; setValue clamps to 0..10, so 15
        // becomes 10 and -2 becomes 0.
        Gauge gauge = new Gauge("Level", true, 10, 3);
        assertEquals(3, gauge.getValue());
        gauge.setValue(15);
        assertEquals(10, gauge.getValue());
        gauge.setValue(-2);
        assertEquals(0, gauge.getValue());
        gauge.setValue(3);
        form.append(gauge);
        show(form);
        List<ImageButton> buttons = findAll(gauge.container, ImageButton.class);
        // Button 1 steps up and button 0 steps down: 3, 4, 5, 4. Each click is a user change, so
        // three are logged.
        buttons.get(1).performClick();
        buttons.get(1).performClick();
        buttons.get(0).performClick();
        assertEquals(4, gauge.getValue());
        assertEquals(3, changed.size());
        gauge.setValue(8);
        assertEquals(8, gauge.getValue());
        // Rebuilding the form keeps both the value and the progress bar at 8.
        form.append("more");
        idle();
        assertEquals(8, gauge.getValue());
        assertEquals(8, gauge.progressBar.getProgress());

        try {
            // An interactive gauge cannot become INDEFINITE; a non-interactive one can, and then
            // accepts CONTINUOUS_RUNNING as its value.
            gauge.setMaxValue(Gauge.INDEFINITE);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Gauge busy = new Gauge("Busy", false, 5, 0);
        busy.setMaxValue(Gauge.INDEFINITE);
        form.append(busy);
        idle();
        busy.setValue(Gauge.CONTINUOUS_RUNNING);
        idle();
        assertEquals(Gauge.CONTINUOUS_RUNNING, busy.getValue());
    }

    @Test
    public void choiceGroupsKeepTheirSelectionAcrossEdits() {
        ChoiceGroup exclusive = new ChoiceGroup("One", Choice.EXCLUSIVE);
        exclusive.append("a", null);
        exclusive.append("b", null);
        exclusive.append("c", null);
        exclusive.setSelectedIndex(1, true);
        // Unselecting in an EXCLUSIVE group is ignored, so index 1 stays selected.
        exclusive.setSelectedIndex(1, false);
        assertEquals(1, exclusive.getSelectedIndex());
        exclusive.insert(0, "z", null);
        // Inserting before the selection shifts it from 1 to 2; deleting index 0 moves it back to
        // 1; deleting the selected "b" moves the selection to "c", now at 1.
        assertEquals(2, exclusive.getSelectedIndex());
        exclusive.delete(0);
        assertEquals(1, exclusive.getSelectedIndex());
        exclusive.delete(1);
        assertEquals(1, exclusive.getSelectedIndex());
        assertEquals("c", exclusive.getString(1));

        ChoiceGroup multiple = new ChoiceGroup("Many", Choice.MULTIPLE,
                new String[] {"x", "y", "z"}, null);
        // The flags array is longer than the group (4 for 3 items). x and z are selected; after y
        // is deleted they sit at 0 and 1, so the count is 2.
        multiple.setSelectedFlags(new boolean[] {true, false, true, true});
        multiple.delete(1);
        boolean[] flags = new boolean[3];
        assertEquals(2, multiple.getSelectedFlags(flags));
        assertTrue(Arrays.equals(new boolean[] {true, true, false}, flags));

        ChoiceGroup popup = new ChoiceGroup("Pick", Choice.POPUP, new String[] {"p", "q", "r"}, null);
        // The popup selects "r" at 2, the insert before it shifts that to 3, and the delete puts
        // it back at 2.
        popup.setSelectedIndex(2, true);
        popup.insert(2, "pq", null);
        assertEquals(3, popup.getSelectedIndex());
        popup.delete(2);
        form.append(exclusive);
        form.append(multiple);
        form.append(popup);
        show(form);
        assertEquals(2, popup.getSelectedIndex());
        assertEquals(2, find(popup.container, Spinner.class).getSelectedItemPosition());
        assertEquals(Arrays.asList("a", "c"), texts(find(exclusive.container, android.widget.RadioGroup.class)));
        List<CheckBox> boxes = findAll(multiple.container, CheckBox.class);
        assertTrue(boxes.get(0).isChecked() && boxes.get(1).isChecked());
        // Each tap, click or spinner selection is a user change, logged in order: one per group.
        findAll(exclusive.container, RadioButton.class).get(0).performClick();
        assertEquals(0, exclusive.getSelectedIndex());
        boxes.get(1).performClick();
        assertTrue(multiple.isSelected(0) && !multiple.isSelected(1));
        find(popup.container, Spinner.class).setSelection(1);
        idle();
        assertEquals(1, popup.getSelectedIndex());
        assertEquals(Arrays.asList((Item) exclusive, multiple, popup), changed);

        // The MIDlet's own changes reach the screen and tell no listener.
        exclusive.setSelectedIndex(1, true);
        multiple.append("w", null);
        multiple.setSelectedIndex(2, true);
        popup.setSelectedIndex(0, true);
        exclusive.insert(0, "y", null);
        exclusive.set(0, "x", null);
        exclusive.delete(0);
        idle();
        assertTrue(findAll(exclusive.container, RadioButton.class).get(1).isChecked());
        assertTrue(findAll(multiple.container, CheckBox.class).get(0).isChecked());
        assertTrue(findAll(multiple.container, CheckBox.class).get(2).isChecked());
        assertEquals(0, find(popup.container, Spinner.class).getSelectedItemPosition());
        // None of those MIDlet changes was reported, so the count stays at 3.
        assertEquals(3, changed.size());

        Image dot = ImageTest.solid(1, 1, 0xFF000000);
        ChoiceGroup pictures = new ChoiceGroup("P", Choice.EXCLUSIVE, new String[] {"a"}, new Image[] {dot});
        pictures.append("b", dot);
        assertSame(dot, pictures.getImage(1));
        pictures.delete(0);
        try {
            // IMPLICIT is not allowed for a ChoiceGroup, so the constructor throws
            // IllegalArgumentException.
            new ChoiceGroup("bad", Choice.IMPLICIT);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void formAndItemCommandsReachTheirListeners() {
        final List<String> received = new ArrayList<String>();
        StringItem alone = new StringItem("Alone", "value");
        Command only = new Command("Only", Command.ITEM, 1);
        alone.addCommand(only);
        alone.setItemCommandListener((c, i) -> received.add(c.getLabel() + " on " + i.getLabel()));
        Form bare = new Form("Bare");
        bare.append(alone);
        show(bare);
        // The bare form has no commands of its own, so its menu button is enabled only by the
        // focused item's command, and is disabled once that command is removed.
        alone.valueView.requestFocus();
        // The second command-bar button opens the menu.
        Button bareMenu = findAll(bare.peer.commandBar.getLayout(), Button.class).get(1);
        assertTrue(bareMenu.isEnabled());
        bareMenu.performClick();
        chooseFromMenu("Only");
        alone.removeCommand(only);
        assertFalse(bareMenu.isEnabled());
        received.clear();

        Command exit = new Command("Exit", Command.EXIT, 1);
        Command save = new Command("Save", Command.SCREEN, 1);
        Command open = new Command("Open", Command.ITEM, 1);
        StringItem item = new StringItem("Item", "value");
        item.addCommand(open);
        item.setItemCommandListener(new ItemCommandListener() {
            public void commandAction(Command c, Item i) {
                received.add(c.getLabel() + " on " + i.getLabel());
            }
        });
        form.append(item);
        form.addCommand(exit);
        form.addCommand(save);
        form.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                received.add(c.getLabel() + " on " + d.getTitle());
            }
        });
        show(form);
        List<Button> bar = findAll(form.peer.commandBar.getLayout(), Button.class);
        assertEquals("Exit", bar.get(0).getText().toString());
        bar.get(0).performClick();
        // The left button sends Exit straight away; Save is in the menu. Open shows up in the menu
        // only after its item has focus.
        bar.get(1).performClick();
        chooseFromMenu("Save");

        item.valueView.requestFocus();
        bar.get(1).performClick();
        chooseFromMenu("Open");
        assertEquals(Arrays.asList("Exit on Title", "Save on Title", "Open on Item"), received);
    }

    @Test
    public void setCurrentItemShowsItsFormAndFocusesIt() {
        TextField field = new TextField("F", "", 10, TextField.ANY);
        form.append(new StringItem(null, "before"));
        form.append(field);
        show(form);
        show(new Form("elsewhere"));
        assertFalse(form.peer.isShowing());

        // setCurrentItem makes the item's form current and gives the item focus.
        Display.getDisplay(midlet).setCurrentItem(field);
        idle();
        assertSame(form, Display.getDisplay(midlet).getCurrent());
        assertTrue(form.peer.isShowing());
        assertTrue(field.container.hasFocus());
        // The focused item moves up when one before it goes; one put in its place can take focus.
        form.delete(0);
        Display.getDisplay(midlet).setCurrentItem(field);
        idle();
        assertSame(form, Display.getDisplay(midlet).getCurrent());
        // Inserting at 0 moves field to index 1, and set puts the replacement there; the
        // replacement can then take focus.
        form.insert(0, new StringItem(null, "top"));
        TextField replacement = new TextField("R", "", 10, TextField.ANY);
        form.set(1, replacement);
        Display.getDisplay(midlet).setCurrentItem(replacement);
        idle();
        assertTrue(replacement.container.hasFocus());
        try {
            // An item on no form cannot be made current; this throws IllegalStateException.
            Display.getDisplay(midlet).setCurrentItem(new StringItem(null, "nowhere"));
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
