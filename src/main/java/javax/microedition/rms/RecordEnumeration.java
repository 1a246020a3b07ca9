/*
 * A one-way walk over record ids: nextRecordId or nextRecord advances it, and hasNextElement tells
 * whether any are left.
 */
package javax.microedition.rms;

public interface RecordEnumeration {

	int numRecords();

	boolean hasNextElement();

	int nextRecordId() throws InvalidRecordIDException;

	byte[] nextRecord() throws InvalidRecordIDException, RecordStoreNotOpenException,
			RecordStoreException;
}
