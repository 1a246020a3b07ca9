/*
 * Carries an int kind that only this package can create and read.
 */
package javax.microedition.lcdui;

/**
 * The kind of an Alert; Display.playAlert plays the sound for its type.
 */
public class AlertType {

	private final int type;

	AlertType(int type) {
		this.type = type;
	}

	int getType() {
		return type;
	}
}
