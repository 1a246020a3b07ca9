/*
 * A RecordStoreException subtype that is thrown without a message.
 */
package javax.microedition.rms;

public class RecordStoreFullException extends RecordStoreException {

	public RecordStoreFullException() {
	}
}
