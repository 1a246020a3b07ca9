/*
 * Tests the record store while the test MIDlet runs. Each test opens the store named scores with
 * create set, and the After method closes it as many times as it is still open, because every open
 * of the same name returns the shared store and needs its own close. The tests cover record ids,
 * sizes and versions, persistence across reopening, sharing and deleting stores, enumerations with
 * filters, comparators and live updates, and listener events.
 */
package javax.microedition.rms;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.MidpTestRunner;
import javax.microedition.TestMIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class RecordStoreTest {

    RecordStore store;

    @Before
    public void open() throws RecordStoreException {
        TestMIDlet.start();
        store = RecordStore.openRecordStore("scores", true);
    }

    @After
    public void close() throws RecordStoreException {
        // A store opened twice stays open after one close, so closing repeats until isOpen is
        // false.
        while (store.isOpen()) {
            store.closeRecordStore();
        }
    }

    /**
     * Encodes with the default charset; all test strings are ASCII.
     */
    static byte[] bytes(String s) {
        return s.getBytes();
    }

    @Test
    public void recordsAreAddedReadChangedAndDeleted() throws RecordStoreException {
        // Ids start at 1 and rise by one; offset and length pick the slice to store, so xtwo at
        // offset 1 with length 3 stores two.
        assertEquals(1, store.addRecord(bytes("one"), 0, 3));
        assertEquals(2, store.addRecord(bytes("xtwo"), 1, 3));
        assertEquals(2, store.getNumRecords());
        assertArrayEquals(bytes("two"), store.getRecord(2));
        assertEquals(3, store.getRecordSize(1));
        byte[] buffer = new byte[6];
        // Copies the record into the buffer starting at index 2 and returns its length.
        assertEquals(3, store.getRecord(1, buffer, 2));
        assertEquals("one", new String(buffer, 2, 3));
        // Two 3-byte records give 1 + 2 × 9 = 19 bytes, so each record adds 6 bytes beyond its
        // data.
        assertEquals(1 + 2 * (2 + 4 + 3), store.getSize());
        assertTrue(store.getSizeAvailable() > 0);

        // Every add, set and delete raises the version by one: the set, delete and add here give
        // version + 3 below.
        int version = store.getVersion();
        store.setRecord(1, bytes("uno!"), 0, 4);
        assertEquals(version + 1, store.getVersion());
        assertTrue(store.getLastModified() > 0);
        assertArrayEquals(bytes("uno!"), store.getRecord(1));
        store.deleteRecord(2);
        assertEquals(1, store.getNumRecords());
        // A null array with length 0 adds an empty record; it gets id 3 because the deleted id 2
        // is not reused.
        assertEquals(3, store.addRecord(null, 0, 0));
        assertEquals(0, store.getRecord(3).length);
        assertEquals(version + 3, store.getVersion());
        assertMissing(2);
    }

    /**
     * Every per-id call must fail with InvalidRecordIDException for an id that is absent.
     */
    void assertMissing(int id) throws RecordStoreException {
        assertThrows(InvalidRecordIDException.class, () -> store.getRecordSize(id));
        assertThrows(InvalidRecordIDException.class, () -> store.getRecord(id));
        assertThrows(InvalidRecordIDException.class, () -> store.getRecord(id, new byte[4], 0));
        assertThrows(InvalidRecordIDException.class, () -> store.setRecord(id, new byte[1], 0, 1));
        assertThrows(InvalidRecordIDException.class, () -> store.deleteRecord(id));
    }

    @Test
    public void recordsOutliveTheStoreAndNewIdsGoOnAfterThem() throws RecordStoreException {
        // Reopening with create false succeeds because the store still exists after it is closed.
        store.closeRecordStore();
        store = RecordStore.openRecordStore("scores", false);
        assertEquals(0, store.getNumRecords());
        // Record 2 holds b. After deleting id 1 and reopening, the other 299 records keep their
        // ids, and the next id is 301, one past the highest id ever used.
        for (int i = 0; i < 300; i++) {
            store.addRecord(bytes(i == 1 ? "b" : "a"), 0, 1);
        }
        store.deleteRecord(1);
        store.closeRecordStore();
        store = RecordStore.openRecordStore("scores", false);
        assertEquals(299, store.getNumRecords());
        assertArrayEquals(bytes("b"), store.getRecord(2));
        assertEquals(301, store.addRecord(bytes("c"), 0, 1));
        assertArrayEquals(bytes("b"), store.getRecord(2));
    }

    @Test
    public void aStoreIsSharedUntilEveryOpenIsClosed() throws RecordStoreException {
        // Opening a name that is already open returns the same object. One close of two opens
        // leaves it usable, and only the last close makes calls throw RecordStoreNotOpenException.
        RecordStore again = RecordStore.openRecordStore("scores", true);
        assertSame(store, again);
        again.closeRecordStore();
        assertEquals(0, store.getNumRecords());
        store.closeRecordStore();
        try {
            store.getNumRecords();
            fail();
        } catch (RecordStoreNotOpenException expected) {
        }
        // An empty name and a 33-character name are both refused.
        for (String name : new String[] {"", "123456789012345678901234567890123"}) {
            try {
                RecordStore.openRecordStore(name, true);
                fail(name);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void storesAreListedAndOnlyClosedOnesDeleted() throws RecordStoreException {
        assertThrows(RecordStoreNotFoundException.class, () -> RecordStore.openRecordStore("absent", false));
        store.addRecord(bytes("a"), 0, 1);
        assertEquals(Arrays.asList("scores"), Arrays.asList(RecordStore.listRecordStores()));
        assertEquals("scores", store.getName());
        // The three-argument open finds the store when vendor and suite match and counts as
        // another open; with a different vendor it is not found.
        assertSame(store, RecordStore.openRecordStore("scores", "Example", "Hello MIDlet"));
        store.closeRecordStore();
        assertThrows(RecordStoreNotFoundException.class,
                () -> RecordStore.openRecordStore("scores", "Other", "Hello MIDlet"));
        // One open is still outstanding after a single close, so deletion is refused until the
        // second close.
        try {
            RecordStore.deleteRecordStore("scores");
            fail();
        } catch (RecordStoreException expected) {
        }
        store.closeRecordStore();
        // With every open closed, calls on the object throw RecordStoreNotOpenException.
        assertThrows(RecordStoreNotOpenException.class, () -> store.getSize());
        RecordStore.deleteRecordStore("scores");
        assertEquals(0, RecordStore.listRecordStores().length);
        assertThrows(RecordStoreNotFoundException.class, () -> RecordStore.deleteRecordStore("scores"));
    }

    @Test
    public void enumerationWalksFilteredRecordsInTheComparatorsOrder() throws RecordStoreException {
        // Ids follow the order added: pear 1, fig 2, apple 3, kiwi 4.
        for (String s : new String[] {"pear", "fig", "apple", "kiwi"}) {
            store.addRecord(bytes(s), 0, s.length());
        }
        RecordFilter shortNames = new RecordFilter() {
            public boolean matches(byte[] candidate) {
                return candidate.length <= 4;
            }
        };
        RecordComparator alphabetical = new RecordComparator() {
            public int compare(byte[] a, byte[] b) {
                int order = new String(a).compareTo(new String(b));
                return order < 0 ? PRECEDES : order > 0 ? FOLLOWS : EQUIVALENT;
            }
        };
        // The filter drops apple; sorted, the rest run fig (id 2), kiwi, pear.
        RecordEnumeration e = store.enumerateRecords(shortNames, alphabetical, true);
        assertEquals(3, e.numRecords());
        assertEquals(2, e.nextRecordId());
        assertArrayEquals(bytes("kiwi"), e.nextRecord());
        // With keepUpdated true, new records join at once, so lime and date make 5 matches. The
        // walk keeps its place after kiwi, so date, which sorts earlier, is skipped, and lime and
        // pear follow.
        store.addRecord(bytes("lime"), 0, 4);
        store.addRecord(bytes("date"), 0, 4);
        assertEquals(5, e.numRecords());
        assertArrayEquals(bytes("lime"), e.nextRecord());
        assertArrayEquals(bytes("pear"), e.nextRecord());
        assertFalse(e.hasNextElement());
        // Past the end, nextRecordId throws InvalidRecordIDException.
        try {
            e.nextRecordId();
            fail();
        } catch (InvalidRecordIDException expected) {
        }

        // Without updates the enumeration keeps the ids it started with: id 1, deleted after the
        // enumeration was made, is still listed, in ascending id order.
        RecordEnumeration all = store.enumerateRecords(null, null, false);
        store.deleteRecord(1);
        List<Integer> ids = new ArrayList<Integer>();
        while (all.hasNextElement()) {
            ids.add(all.nextRecordId());
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), ids);

        // An updated walk starts at 2 because 1 is gone, and deleting each record as it is
        // returned skips or repeats none.
        RecordEnumeration updated = store.enumerateRecords(null, null, true);
        ids.clear();
        while (updated.hasNextElement()) {
            ids.add(updated.nextRecordId());
            store.deleteRecord(ids.get(ids.size() - 1));
        }
        assertEquals(Arrays.asList(2, 3, 4, 5, 6), ids);
    }

    @Test
    public void listenersHearOfEachAddChangeAndDelete() throws RecordStoreException {
        final List<String> heard = new ArrayList<String>();
        store.addRecordListener(new RecordListener() {
            public void recordAdded(RecordStore s, int id) { heard.add("added " + id); }
            public void recordChanged(RecordStore s, int id) { heard.add("changed " + id); }
            public void recordDeleted(RecordStore s, int id) { heard.add("deleted " + id); }
        });
        // One event per successful change, in order; the failed delete of id 7 sends none.
        store.addRecord(bytes("a"), 0, 1);
        store.setRecord(1, bytes("b"), 0, 1);
        store.deleteRecord(1);
        assertThrows(InvalidRecordIDException.class, () -> store.deleteRecord(7));
        assertEquals(Arrays.asList("added 1", "changed 1", "deleted 1"), heard);
    }

    @Test
    public void anEmptyStoreAnswersMissingIdsAsAFullOneDoes() throws RecordStoreException {
        // An empty store rejects id 1 in the same way that a store with records rejects a deleted
        // id.
        assertMissing(1);
    }
}
