/*
 * The base checked exception of the record store package, with or without a message.
 */
package javax.microedition.rms;

public class RecordStoreException extends Exception {

	public RecordStoreException() {
	}

	public RecordStoreException(String message) {
		super(message);
	}
}
