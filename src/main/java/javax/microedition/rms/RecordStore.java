/*
 * Implements the MIDP record store API on Android. Each store is backed by a file in the app's
 * private files directory, named after the store with ".db" appended. Opened stores are kept in a
 * static list keyed by name and shared, with an open count. Each store keeps all its records in
 * one in-memory byte buffer of entries (unsigned short id, int length, data). Reads scan that
 * buffer from the start, and every change rebuilds it and rewrites the whole file through
 * flushToFile. Listeners are called after the store's lock is released, on a snapshot of the
 * listener list.
 */
package javax.microedition.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import android.content.Context;

import javax.microedition.MidpUtil;
import javax.microedition.midlet.MIDlet;

public class RecordStore {

	/**
	 * Values accepted by setMode, which also stores a third value, 2, for a store that is shared
	 * but not writable.
	 */
	public static final int AUTHMODE_PRIVATE = 0;
	public static final int AUTHMODE_ANY = 1;

	private static final byte[] storeTag = { (byte) 'm', (byte) 'i',
			(byte) 'd', (byte) 'p', (byte) '-', (byte) 'r', (byte) 'm',
			(byte) 's', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * The stores that are currently open, searched by recordName so that opening a name again
	 * returns the same object; the searches in openRecordStore and deleteRecordStore run under
	 * storeLock.
	 */
	private static Vector<RecordStore> openStores = new Vector<RecordStore>(3);

	/**
	 * The store name plus ".db", resolved against the app's files directory by openFileInput,
	 * openFileOutput and getFileStreamPath.
	 */
	private String fileName;

	/**
	 * A class-wide monitor that serializes openRecordStore and the open-store check in
	 * deleteRecordStore.
	 */
	private static final Object storeLock = new Object();

	/**
	 * Raised by one on each flushToFile, so it counts the writes made since this object was built.
	 */
	private int version;
	private int authMode;
	private int numRecords = 0;
	/**
	 * Taken from the file's timestamp when the store is built, then set to the current time on
	 * each flush.
	 */
	private long lastModified;
	private int headerSize = 48;
	private int maxHeaderSize = headerSize;
	private static byte[] headerBuffer = new byte[storeTag.length];

	/**
	 * A per-store monitor that guards recordData, the counters and the listener list during record
	 * operations.
	 */
	Object lock;

	/**
	 * Opened by the constructor when it creates a new file. flushToFile closes and reopens it on
	 * every write, and it stays open afterwards until the next flush or a close.
	 */
	private FileOutputStream outputStream = null;

	/**
	 * Set by the constructor once the file is read or created, and cleared when the open count
	 * drops to zero; checkOpen tests it.
	 */
	private boolean open;
	private Vector listeners;
	private String recordName;
	private RecordIndex index;
	private static int indexSize = 8;
	/**
	 * Null until the file is read or the first record is added. For example, record 1 with 3 data
	 * bytes takes 2 + 4 + 3 = 9 bytes here.
	 */
	private byte[] recordData;
	/**
	 * Starts at 1 and is raised past the highest stored id when the store is loaded. Deleting a
	 * record does not lower it, so ids are not handed out twice by this object.
	 */
	private int nextRecordId = 1;

	private class RecordIndex {

		private Placeholder[] entries;

		RecordIndex(int size) {
			entries = new Placeholder[size];
		}

	}

	private class Placeholder {

	}

	private static byte[] scratch = new byte[16];

	/**
	 * The name is checked against the open stores before ".db" is appended, then the file is
	 * looked up under the suffixed name. A not-found or still-open store is rethrown as is, and
	 * any other exception becomes a plain RecordStoreException.
	 */
	public static void deleteRecordStore(String recordName) throws RecordStoreException, RecordStoreNotFoundException {
		RecordStore store;
		try {
			synchronized (storeLock) {
				for (int i = 0; i < openStores.size(); ++i) {
					store = openStores.elementAt(i);
					if (store.recordName.equals(recordName)) {
						throw new RecordStoreException("deleteRecordStore error: record store is still open");
					}
				}
			}

			if (!recordName.endsWith(".db"))
				recordName = recordName + ".db";

			File fileToDelete = MidpUtil.pApp.getFileStreamPath(recordName);

			if (!fileToDelete.exists())
				throw new RecordStoreNotFoundException();

			fileToDelete.delete();

			return;
		} catch (RecordStoreException e) {
			throw e;
		} catch (Exception fnf) {
			throw new RecordStoreException();
		}
	}

	/**
	 * Names must be 1 to 32 characters. Opening "a" twice returns the same object with openCount
	 * 2, so it takes two closeRecordStore calls to release it. A new name goes through the
	 * constructor, which throws RecordStoreNotFoundException when the file is absent and
	 * createIfNecessary is false.
	 */
	public static RecordStore openRecordStore(String recordPath, boolean createIfNecessary) 
		throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {

		synchronized (storeLock) {
			if (recordPath.length() > 32 || recordPath.length() == 0)
				throw new IllegalArgumentException();

			for (int i = 0; i < openStores.size(); ++i) {
				RecordStore store = openStores.elementAt(i);
				if (store.recordName.equals(recordPath)) {
					// an already open store is shared and its open count raised
					++store.openCount;
					store.open = true;
					return store;
				}
			}

			RecordStore store = new RecordStore(recordPath, recordPath, createIfNecessary);
			store.openCount = 1;
			openStores.addElement(store);
			return store;
		}
	}

	/**
	 * The fourth argument is passed to setMode as its writable flag.
	 */
	public static RecordStore openRecordStore(String recordPath, boolean createIfNecessary, int mode, boolean fireEvents) throws RecordStoreException,
			RecordStoreFullException, RecordStoreNotFoundException {
		RecordStore store = openRecordStore(recordPath, createIfNecessary);
		store.setMode(mode, fireEvents);
		return store;
	}

	public static RecordStore openRecordStore(String recordPath, String vendorName, String suiteName) throws RecordStoreException, RecordStoreNotFoundException {
		// Only this suite's own stores are kept here.
		MIDlet midlet = (MIDlet) MidpUtil.pApp;
		// The store is opened without creating it, and only when both arguments equal this app's
		// MIDlet-Vendor and MIDlet-Name properties.
		if (vendorName.equals(midlet.getAppProperty("MIDlet-Vendor")) && suiteName.equals(midlet.getAppProperty("MIDlet-Name")))
			return openRecordStore(recordPath, false);
		throw new RecordStoreNotFoundException();
	}

	/**
	 * Stores 0 or 1 as given, or 2 when AUTHMODE_ANY comes with writable false; any other mode
	 * throws IllegalArgumentException.
	 */
	public void setMode(int authMode, boolean writable) throws RecordStoreException {

		synchronized (lock) {
			if (!isAllowed())
				throw new SecurityException();

			if (authMode != AUTHMODE_PRIVATE && authMode != AUTHMODE_ANY)
				throw new IllegalArgumentException();

			this.authMode = authMode;

			if (authMode == AUTHMODE_ANY && !writable)
				this.authMode = 2; // shared, but read-only for others
			commitMode();
		}
	}

	private void commitMode() throws RecordStoreException {
		// the mode is not persisted
	}

	/**
	 * Lowers this store's open count. When the count reaches zero, the store is removed from
	 * openStores, marked closed, and its buffer and listeners are dropped. The output stream is
	 * closed on every call, and a later flush reopens it.
	 */
	public void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException {

		RecordStore store = null;
		for (int i = 0; i < openStores.size(); ++i) {
			store = openStores.elementAt(i);
			if (store == this) {
				store.openCount--;
				break;
			}

		}
		if (store.openCount <= 0) {

			openStores.removeElement(store);
			open = false;
			recordData = null;
			if (!listeners.isEmpty()) {
				listeners.removeAllElements();
			}
		}
		try {
			if (outputStream != null)
				outputStream.close();
			outputStream = null;
		} catch (IOException ioe) {
		}
	}

	/**
	 * Example: "scores.db" becomes "scores", by dropping the last three characters of each matched
	 * name.
	 */
	public static String[] listRecordStores() {
		// The returned names are the stores' names, without the ".db" of their files.
		String[] names = MidpUtil.pApp.getFilesDir().list(new SuffixFilter(".db"));
		for (int i = 0; i < names.length; i++)
			names[i] = names[i].substring(0, names[i].length() - 3);
		return names;
	}

	/**
	 * Matches on the lower-cased file name only, so the suffix must itself be lower case; "A.DB"
	 * matches ".db".
	 */
	static class SuffixFilter implements FilenameFilter {
		private String suffix;

		SuffixFilter(String suffix) {
			this.suffix = suffix;
		}

		public boolean matches(String name) {
			if (name.toLowerCase().endsWith(suffix))
				return true;
			else
				return false;
		}

		@Override
		public boolean accept(File dir, String name) {
			return matches(name);
		}
	}

	public String getName() throws RecordStoreNotOpenException {
		checkOpen();
		return recordName;
	}

	public int getVersion() throws RecordStoreNotOpenException {
		checkOpen();
		return version;
	}

	public int getNumRecords() throws RecordStoreNotOpenException {
		checkOpen();
		return numRecords;
	}

	/**
	 * The file's length on disk, which counts the leading count byte as well as the record buffer.
	 */
	public int getSize() throws RecordStoreNotOpenException {
		checkOpen();
		return (int) MidpUtil.pApp.getFileStreamPath(fileName).length();
	}

	public int getSizeAvailable() throws RecordStoreNotOpenException {
		checkOpen();
		// Usable space is capped at Integer.MAX_VALUE before the cast, so large volumes do not
		// wrap to a negative int.
		return (int) Math.min(Integer.MAX_VALUE, MidpUtil.pApp.getFilesDir().getUsableSpace());
	}

	public long getLastModified() throws RecordStoreNotOpenException {
		checkOpen();
		return lastModified;
	}

	/**
	 * Adding a listener that is already present has no effect. Listeners are called outside the
	 * lock on a copied array, so a callback may add or remove listeners without disturbing the
	 * current notification.
	 */
	public void addRecordListener(RecordListener listener) {
		synchronized (lock) {
			if (!listeners.contains(listener)) {
				listeners.addElement(listener);
			}
		}
	}

	public void removeRecordListener(RecordListener recordListener) {
		synchronized (lock) {
			listeners.removeElement(recordListener);
		}
	}

	public int getNextRecordID() throws RecordStoreNotOpenException, RecordStoreException {
		checkOpen();
		return nextRecordId;
	}

	/**
	 * The new entry is appended after a copy of the existing buffer, the count is raised, and the
	 * whole file is rewritten. Null data is allowed only with numBytes 0 and stores an empty
	 * record. Any exception in the write path, including a file error, is reported as
	 * RecordStoreFullException. Example: adding 3 bytes to an empty store returns id 1, leaves a
	 * 9-byte buffer and writes a 10-byte file.
	 */
	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException {
		int nextId;
		synchronized (lock) {
			checkOpen();
			if (!isWritable())
				throw new SecurityException();
			if (data == null && numBytes > 0)
				throw new NullPointerException("illegal arguments: null data,  numBytes > 0");
			if (data == null)
				data = new byte[0];

			nextId = nextRecordId++;

			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);

				if (recordData == null) {
					// add only new record
					dos.writeShort(nextId);
					dos.writeInt(numBytes);
					dos.write(data, offset, numBytes);
				} else {
					dos.write(recordData);
					dos.writeShort(nextId);
					dos.writeInt(numBytes);
					dos.write(data, offset, numBytes);
				}

				++numRecords;
				recordData = baos.toByteArray();

				flushToFile();

				dos.close();
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RecordStoreFullException();
			}

		}
		// Runs after the lock is released, so listeners see the store already updated and flushed.
		for (Object listener : listeners.toArray()) {
			((RecordListener) listener).recordAdded(this, nextId);
		}
		return nextId;
	}

	/**
	 * Entries before the match are copied, the matching entry is dropped, and everything after it
	 * is copied as raw bytes. The file is rewritten only when an entry was removed. An empty store
	 * or an unknown id throws InvalidRecordIDException after the lock is released.
	 */
	public void deleteRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		boolean deleted = false;
		synchronized (lock) {

			try {
				if (recordData != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					ByteArrayInputStream bais = new ByteArrayInputStream(recordData);
					DataOutputStream dos = new DataOutputStream(baos);
					DataInputStream dis = new DataInputStream(bais);

					while (bais.available() > 0) {
						int id = dis.readUnsignedShort();
						int rsize = dis.readInt();
						byte[] temp = new byte[rsize];

						bais.read(temp);

						if (id == recordId) {
							--numRecords;
							deleted = true;
							break; // just ignore the record id to be deleted,
							// hence, delete it
						}

						// add previous records that need not be deleted
						dos.writeShort(id);
						dos.writeInt(rsize);
						dos.write(temp, 0, rsize);
					}

					// finally, write remaining records
					int avail = bais.available();
					byte[] remaining = new byte[avail];
					bais.read(remaining);
					baos.write(remaining, 0, avail);

					recordData = baos.toByteArray();

					if (deleted)
						flushToFile();

					dos.close();
					dis.close();
					baos.close();
					bais.close();
				} // End of if block
			} catch (IOException ioe) {
				throw new RecordStoreException();
			}
		}
		if (!deleted)
			throw new InvalidRecordIDException();
		for (Object listener : listeners.toArray()) {
			((RecordListener) listener).recordDeleted(this, recordId);
		}
	}

	/**
	 * Walks the entry headers, skipping each data block, and returns the length stored for the
	 * first entry with this id.
	 */
	public int getRecordSize(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		synchronized (lock) {
			checkOpen();
			boolean found = false;
			ByteArrayInputStream bais = new ByteArrayInputStream(records());
			DataInputStream dis = new DataInputStream(bais);

			try {
				while (bais.available() > 0) {
					int id = dis.readUnsignedShort();
					int rsize = dis.readInt();

					if (id == recordId) {
						found = true;
						return rsize;
					} else {
						bais.skip(rsize);
					}
				}

				dis.close();
				bais.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
				throw new RecordStoreException(ioe.toString());
			}
			if (!found)
				throw new InvalidRecordIDException();

			return -1;
		}
	}

	/**
	 * Copies the record into buffer starting at offset and returns its length; buffer must hold
	 * offset plus the record length, or the stream read throws IndexOutOfBoundsException.
	 */
	public int getRecord(int recordId, byte[] buffer, int offset) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		synchronized (lock) {
			checkOpen();
			ByteArrayInputStream bais = new ByteArrayInputStream(records());
			DataInputStream dis = new DataInputStream(bais);

			try {
				while (bais.available() > 0) {
					int id = dis.readUnsignedShort();
					int rsize = dis.readInt();

					if (id == recordId) {
						bais.read(buffer, offset, rsize);
						return rsize;
					} else {
						bais.skip(rsize);
					}
				}

				dis.close();
				bais.close();
			} catch (IOException ioe) {
				throw new RecordStoreException(ioe.toString());
			}

			throw new InvalidRecordIDException();
		}
	}

	/**
	 * Returns a new array holding the first entry with this id; a record of length 0 gives an
	 * empty array.
	 */
	public byte[] getRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		synchronized (lock) {
			checkOpen();

			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(records());
				DataInputStream dis = new DataInputStream(bais);

				while (bais.available() > 0) {
					int id = dis.readUnsignedShort();
					int rsize = dis.readInt();

					if (id == recordId) {
						byte[] record = new byte[rsize];

						bais.read(record);

						return record;
					} else {
						bais.skip(rsize);
					}
				}

				dis.close();
				bais.close();
			} catch (IOException ioe) {
				throw new RecordStoreException("error reading record data");
			}

			throw new InvalidRecordIDException();
		}
	}

	/**
	 * The matching entry is rewritten in place with the new length, and the rest of the buffer is
	 * copied unchanged, so a record can grow or shrink. Listeners are told of the change only
	 * after a match, and after the lock is released.
	 */
	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException,
			RecordStoreFullException {
		boolean changed = false;
		synchronized (lock) {
			if (!isWritable())
				throw new SecurityException();
			if (newData == null && numBytes > 0)
				throw new NullPointerException();

			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ByteArrayInputStream bais = new ByteArrayInputStream(records());
				DataOutputStream dos = new DataOutputStream(baos);
				DataInputStream dis = new DataInputStream(bais);

				while (bais.available() > 0) {
					int id = dis.readUnsignedShort();
					int rsize = dis.readInt();
					byte[] temp = new byte[rsize];

					// readFully throws EOFException on a truncated entry, and it reaches the
					// caller as RecordStoreException.
					dis.readFully(temp);

					// The new entry takes the old one's place, so record order stays the same; if
					// no id matches, nothing is written.
					if (id == recordId) {
						// ignore existing records and then add the modified
						// one.
						dos.writeShort(recordId);
						dos.writeInt(numBytes);
						dos.write(newData, offset, numBytes);
						changed = true;

						break;
					} else {
						dos.writeShort(id);
						dos.writeInt(rsize);
						dos.write(temp, 0, rsize);
					}
				}

				int avail = bais.available();
				if (avail > 0) {
					byte[] remaining = new byte[avail];
					bais.read(remaining);
					baos.write(remaining, 0, avail);
				}

				recordData = baos.toByteArray();

				if (changed)
					flushToFile();

				dos.close();
				dis.close();
				baos.close();
				bais.close();
			} catch (IOException ioe) {
				throw new RecordStoreException("error finding record data");
			}
		}
		if (!changed)
			throw new InvalidRecordIDException();
		for (Object listener : listeners.toArray()) {
			((RecordListener) listener).recordChanged(this, recordId);
		}
	}

	public RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comp, boolean keepUpdated) throws RecordStoreNotOpenException {
		checkOpen();
		return new RecordEnumerationImpl(this, filter, comp, keepUpdated);
	}

	private boolean isAllowed() {
		return true;
	}

	private boolean isWritable() {
		return true;
	}

	boolean isOpen() {
		return open;
	}

	/**
	 * The message names the backing file, with ".db" appended, rather than the store name.
	 */
	private void checkOpen() throws RecordStoreNotOpenException {
		if (!open)
			throw new RecordStoreNotOpenException(fileName + " NotOpenException");
	}

	/**
	 * The record buffer, empty while the store has no records.
	 */
	private byte[] records() {
		// Returning a fresh empty array lets every scanner treat a store with no records like any
		// other buffer.
		return recordData != null ? recordData : new byte[0];
	}

	/**
	 * The ids of the stored records, in the order they are kept.
	 */
	int[] getIndex() {
		// Example: a buffer with entries for ids 1 and 3 yields {1, 3}. The array grows by one per
		// entry through Arrays.copyOf. The constructor relies on this to rebuild nextRecordId and
		// numRecords.
		synchronized (lock) {
			ByteArrayInputStream bais = new ByteArrayInputStream(records());
			DataInputStream dis = new DataInputStream(bais);
			int[] ids = new int[0];
			try {
				while (bais.available() > 0) {
					int id = dis.readUnsignedShort();
					bais.skip(dis.readInt());
					ids = Arrays.copyOf(ids, ids.length + 1);
					ids[ids.length - 1] = id;
				}
			} catch (IOException ioe) {
				// a truncated last entry is left out
			}
			return ids;
		}
	}

	private int openCount;

	/**
	 * The first byte of an existing file is read and discarded, and the rest becomes recordData,
	 * sized from available(). A missing file is created when create is true, which leaves an empty
	 * file and a store with no records; otherwise RecordStoreNotFoundException is thrown. Any
	 * other failure becomes RecordStoreException.
	 */
	private RecordStore(String name, String recordPath, boolean create) throws RecordStoreException,
			RecordStoreNotFoundException {
		recordName = recordPath;
		fileName = recordPath+".db";

		index = new RecordIndex(indexSize);
		lock = new Object();
		listeners = new Vector<RecordListener>(3);

		try {

			// An existing file gives the record buffer from all the bytes after its count byte;
			// the count is that of the records read, as the byte holds only 0 to 255.
			FileInputStream in = MidpUtil.pApp.openFileInput(fileName);

			in.read();

			recordData = new byte[in.available()];

			in.read(recordData);

			in.close();
			// New ids go on after the highest stored one.
			for (int id : getIndex()) {
				// Example: stored ids 2 and 5 give nextRecordId 6 and numRecords 2.
				nextRecordId = Math.max(nextRecordId, id + 1);
				++numRecords;
			}
			open = true;
		} catch (FileNotFoundException fnf) {
			if (create)
				try {
					outputStream = MidpUtil.pApp.openFileOutput(fileName, Context.MODE_PRIVATE);
					numRecords = 0;
					open = true;
				} catch (IOException e) {
					e.printStackTrace();
					throw new RecordStoreException(fnf.toString());
				}
			else
				throw new RecordStoreNotFoundException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RecordStoreException(e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RecordStoreException(e.toString());
		}
		// Read after the file has been opened or created, so it reflects the file currently on
		// disk.
		lastModified = MidpUtil.pApp.getFileStreamPath(fileName).lastModified();
	}

	// file layout: one byte record count, then records of (id short, length int, data)
	private void flushToFile() throws IOException {

		if (recordData != null) {
			if (outputStream != null) {
				outputStream.close();
			}
			outputStream = null;

			outputStream = MidpUtil.pApp.openFileOutput(fileName, Context.MODE_PRIVATE);

			outputStream.write(numRecords);
			outputStream.write(recordData);
			outputStream.flush();
			++version;
			lastModified = System.currentTimeMillis();
			
			
		}
	}

}
