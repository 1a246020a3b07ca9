/*
 * Presents a MIDP TextBox as an Android Dialog. Its vertical layout holds an optional ticker at
 * the top, a multi-line TextField and a CommandBar beneath. The text-access methods pass straight
 * through to that TextField. dismissListener forwards commands to the registered listener,
 * replacing OK with DISMISS_COMMAND.
 */
package javax.microedition.lcdui;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Vector;

import javax.microedition.MidpUtil;

class TextBoxEditor extends Dialog {
    LinearLayout layout;
    private TextField textField; // multi line
    private Ticker ticker;
    private String title;
    private CommandListener commandListener;
    CommandBar buttons;
    public Vector<Command> commands = new Vector<Command>();

    public TextBoxEditor(String aTitle, String text, int maxSize, int constraints) {
        super(MidpUtil.pApp);
        // create our layout
        layout = new LinearLayout(MidpUtil.pApp);
        layout.setOrientation(LinearLayout.VERTICAL);
        // create the textEditText
        textField = new TextField(null, text, maxSize, constraints);
        textField.buildMultiLineUI();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(textField.getContainer(), params);
        setDialogTitle(aTitle);
        // set it
        setContentView(layout);
        buttons = new CommandBar();
        buttons.buildViews();
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(buttons.getLayout(), params);
    }

    void setCommands(Vector<Command> commands) {      
        // The vector is kept by reference, so the caller's later changes show in commands; the bar
        // is then refreshed.
        this.commands = commands;
        buttons.setCommands(commands);
        refreshCommands();
    }

    void refreshCommands() {
        buttons.refresh();
    }

    // ---------------------------------------------------------------------
    public String getText() {
        return textField.getString();
    }

    public void setText(String text) {
        textField.setString(text);

    }

    public int getChars(char[] data) {
        return textField.getChars(data);
    }

    public void delete(int offset, int length) {
        textField.delete(offset, length);
    }

    public void insertText(String text, int position) {
        textField.insert(text, position);
    }

    public void insertChars(char[] data, int offset, int length, int position) {
        textField.insert(data, offset, length, position);
    }

    public int getMaxSize() {
        return textField.getMaxSize();

    }

    public int setMaxSize(int max) {
        return textField.setMaxSize(max);
    }

    public int size() {
        return textField.size();
    }

    public int getCaretPosition() {
        return textField.getCaretPosition();
    }

    public void setConstraints(int constraints) {
        textField.setConstraints(constraints);
    }

    public int getConstraints() {
        return textField.getConstraints();
    }

    public void setInitialInputMode(String characterSubset) {
        textField.setInitialInputMode(characterSubset);
    }

    // ---------------------------------------------------------------------

    public void setDialogTitle(String title) {
        this.title = title;
        super.setTitle(title);
    }

    public void setTicker(Ticker ticker) {
        if (ticker != null) {
            // Any current ticker's view is removed first, and the new one goes in at index 0,
            // above the text field.
            removeTicker();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.addView(ticker.getView(), 0, params);
            this.ticker = ticker;
        } else {
            removeTicker();
        }
    }

    void removeTicker() {
        if (ticker != null) {
            // Only the ticker's view is taken out; the other children keep their order.
            layout.removeView(ticker.getView());
        }
    }

    /**
     * Sizes come from the layout, so they read 0 until Android has laid it out.
     */
    public int getHeight() {
        return layout.getHeight();
    }

    public int getWidth() {
        return layout.getWidth();
    }

    public void setCommandListener(CommandListener l) {
        // The listener is written under Display.updateLock and read by dismissListener.
        synchronized (Display.updateLock) {
            this.commandListener = l;
        }
    }

    CommandListener dismissListener = new CommandListener() {
        public void commandAction(Command c, Displayable d) {
            if (commandListener != null) {
                // OK is renamed to DISMISS_COMMAND; every other command passes through unchanged
                // with the Displayable given.
                if (c == Displayable.OK) {
                    c = Displayable.DISMISS_COMMAND;
                }
                commandListener.commandAction(c, d);
            }
        }
    };
}
