/*
 * Another RecordStoreException subtype that carries no message.
 */
package javax.microedition.rms;

public class RecordStoreNotFoundException extends RecordStoreException {

	public RecordStoreNotFoundException() {
	}
}
