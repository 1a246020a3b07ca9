/*
 * A RecordStoreException subtype that always carries a message.
 */
package javax.microedition.rms;

public class RecordStoreNotOpenException extends RecordStoreException {

	public RecordStoreNotOpenException(String message) {
		super(message);
	}
}
