/*
 * Called with the chosen command and the item it was given for.
 */
package javax.microedition.lcdui;

public interface ItemCommandListener {

	void commandAction(Command c, Item item);
}
