/*
 * Snapshots the matching ids together with their bytes, sorts them and walks them by an index.
 * When registered as the store's listener, every add, change or delete triggers a full rebuild
 * that reads every record again.
 */
package javax.microedition.rms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The ids of a store's records that pass the filter, in the comparator's order, or in the store's
 * order without one. Kept updated, it is built again on each change to the store and goes on from
 * the same position.
 */
class RecordEnumerationImpl implements RecordEnumeration, RecordListener {

	private final RecordStore store;
	private final RecordFilter filter;
	private final RecordComparator comparator;
	private ArrayList<Integer> ids;
	private int position;

	RecordEnumerationImpl(RecordStore store, RecordFilter filter, RecordComparator comparator,
			boolean keepUpdated) {
		this.store = store;
		this.filter = filter;
		this.comparator = comparator;
		build();
		if (keepUpdated) {
			store.addRecordListener(this);
		}
	}

	private void build() {
		// Bytes are held by id so the comparator never reads the store again for a comparison.
		final Map<Integer, byte[]> records = new HashMap<Integer, byte[]>();
		ArrayList<Integer> passed = new ArrayList<Integer>();
		try {
			for (int id : store.getIndex()) {
				byte[] record = store.getRecord(id);
				if (filter == null || filter.matches(record)) {
					passed.add(id);
					records.put(id, record);
				}
			}
		} catch (RecordStoreException e) {
			// the store is open and every id comes from its own index
			throw new IllegalStateException(e);
		}
		if (comparator != null) {
			// Collections.sort is stable, so records that the comparator calls equivalent keep the
			// store's order.
			Collections.sort(passed, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return comparator.compare(records.get(a), records.get(b));
				}
			});
		}
		// A rebuilt walk goes on after the last of the records it already returned that is left.
		int resume = 0;
		// The resume point is one past the last index in the new list that holds an id already
		// returned. On the first build ids is null, so the loop is skipped and the walk starts at
		// 0. Example: an old walk [3,5,7] at position 2 has returned 3 and 5. A new list [3,7] has
		// only 3 at index 0, so the walk resumes at 1 and gives 7 next.
		for (int i = 0; ids != null && i < passed.size(); i++) {
			if (ids.subList(0, position).contains(passed.get(i)))
				resume = i + 1;
		}
		ids = passed;
		position = resume;
	}

	public int numRecords() {
		return ids.size();
	}

	public boolean hasNextElement() {
		return position < ids.size();
	}

	public int nextRecordId() throws InvalidRecordIDException {
		if (!hasNextElement()) {
			throw new InvalidRecordIDException();
		}
		// Returns the id at the current position, then moves past it.
		return ids.get(position++);
	}

	public byte[] nextRecord() throws InvalidRecordIDException, RecordStoreNotOpenException,
			RecordStoreException {
		return store.getRecord(nextRecordId());
	}

	public void recordAdded(RecordStore recordStore, int recordId) {
		build();
	}

	public void recordChanged(RecordStore recordStore, int recordId) {
		build();
	}

	public void recordDeleted(RecordStore recordStore, int recordId) {
		build();
	}
}
