/*
 * Called with the item whose state has changed.
 */
package javax.microedition.lcdui;

public interface ItemStateListener {

	void itemStateChanged(Item item);
}
