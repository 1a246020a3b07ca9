/*
 * The checked failure of a Player operation, with or without a reason.
 */
package javax.microedition.media;

public class MediaException extends Exception {

	public MediaException() {
	}

	public MediaException(String reason) {
		super(reason);
	}
}
