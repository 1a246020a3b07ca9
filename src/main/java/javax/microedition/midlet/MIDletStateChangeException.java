/*
 * Has no message; the type alone signals the refusal.
 */
package javax.microedition.midlet;

/**
 * Thrown by startApp or destroyApp when the MIDlet refuses the change of state.
 */
public class MIDletStateChangeException extends Exception {

	public MIDletStateChangeException() {
	}
}
