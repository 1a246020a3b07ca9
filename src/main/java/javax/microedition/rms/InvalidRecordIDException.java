/*
 * Thrown with no message; RecordEnumerationImpl throws it when no id is left.
 */
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException {

	public InvalidRecordIDException() {
	}
}
