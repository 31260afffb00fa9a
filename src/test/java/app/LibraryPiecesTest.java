/*
 * Plain JUnit tests of the sparse arrays, PointList, the sequence helpers and SettingsHolder. The
 * sparse array tests write into the public keys, values and hasGarbage to simulate deletions, then
 * check search, slot reuse, compaction and growth.
 */
package app;

import static org.junit.Assert.*;

import app.collections.IntSparseArray;
import app.collections.LongSparseArray;
import app.geometry.list.PointList;
import app.sequences.IteratorSequences;
import app.sequences.Sequences;
import app.settings.SettingsHolder;
import geometry.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

/** The library pieces in the tree (the Android ones are in AndroidPiecesTest). */
public class LibraryPiecesTest {

  @Test
  public void intSparseArrayKeepsKeysSortedAcrossGrowth() {
    // 0..100 in scrambled order: inserts at the front, middle and end, shifting while it grows.
    IntSparseArray<String> a = new IntSparseArray<>();
    // 101 is prime and 37 is not a multiple of it, so i * 37 % 101 visits every key 0..100 once:
    // 0, 37, 74, 10, 47, 84, 20, and so on.
    for (int i = 0; i <= 100; i++) a.put(i * 37 % 101, "v" + (i * 37 % 101));
    for (int k = 0; k <= 100; k++) {
      assertEquals(k, a.keyAt(k));
      assertEquals("v" + k, a.get(k));
    }
    a.append(100, "x"); // equal to the last key: replaces it
    assertEquals(101, a.size());
    assertEquals("x", a.get(100));
    assertEquals("none", a.get(101, "none"));

    IntSparseArray<String> b = new IntSparseArray<>();
    for (int k = 0; k < 30; k++) b.append(2 * k, "a" + 2 * k); // append's own growth
    // The keys so far are 0, 2, ..., 58, so 1 lands between 0 and 2 and the size becomes 31.
    b.append(1, "one"); // below the last key: put in its place
    assertTrue(b.toString().startsWith("{0=a0, 1=one, 2=a2, 4=a4, "));
    assertEquals("a58", b.get(58));

    IntSparseArray<String> c = b.clone();
    // Adding to the clone must leave b alone, which shows the clone does not share b's arrays.
    c.put(-1, "only in clone");
    assertNull(b.get(-1));
    assertEquals(31, b.size());

    // The class has no delete: a DELETED slot (public marker) reads as absent and is reused.
    b.values[5] = IntSparseArray.DELETED; // key 8
    assertEquals("gone", b.get(8, "gone"));
    // Binary search puts 7 at index 5, the deleted slot, so the slot is reused: nothing shifts,
    // the size stays 31, and key 8 is gone.
    b.put(7, "seven");
    assertEquals(31, b.size());
    assertEquals(7, b.keyAt(5));
    assertEquals("seven", b.get(7));
    assertNull(b.get(8));
  }

  @Test
  public void longSparseArrayOrdersLongKeysAndCompacts() {
    LongSparseArray<String> a = new LongSparseArray<>();
    a.put(10000000000L, "big"); a.put(-2L, "neg"); a.append(20000000000L, "bigger");
    assertEquals("{-2=neg, 10000000000=big, 20000000000=bigger}", a.toString());
    // The class has no delete/remove: a deletion is the DELETED marker plus the gc flag.
    a.values[1] = LongSparseArray.DELETED;
    // Once hasGarbage is set, size and toString are expected to skip the deleted entry.
    a.hasGarbage = true;
    assertNull(a.get(10000000000L));
    assertEquals(2, a.size());
    assertEquals("{-2=neg, 20000000000=bigger}", a.toString());
    a.clear();
    assertEquals(0, a.size());
    assertEquals("{}", a.toString());
  }

  @Test
  public void longSparseArrayCompactsBeforeGrowingAndSearchesAgain() {
    LongSparseArray<String> a = full();
    // The expected string lists 13 entries at capacity - 1, so the default capacity here is 14
    // keys, 0 to 130.
    int capacity = a.keys.length;
    // Full with two deleted slots: put in the middle compacts instead of growing, at the new index.
    a.put(55, "55");
    // 55 would go at index 6, after deleted key 50. Compacting drops 20 and 50, the search is
    // redone, and 55 lands at index 4 with room to spare.
    assertEquals(capacity, a.keys.length);
    assertEquals(capacity - 1, a.size());
    assertEquals("{0=0, 10=10, 30=30, 40=40, 55=55, 60=60, 70=70, 80=80, 90=90, 100=100, 110=110, 120=120,"
        + " 130=130}", a.toString());

    LongSparseArray<String> b = full();
    b.append(100000, "end");
    assertEquals(capacity, b.keys.length);
    assertEquals("end", b.valueAt(b.size() - 1));
    b.put(100001, "more");
    b.put(-1, "first");
    // capacity - 2 live keys plus three new ones gives capacity + 1, so the array had to grow, and
    // -1 still sorts first.
    assertEquals(capacity + 1, b.size());
    assertEquals("first", b.valueAt(0));

    // A deleted slot at the insertion point is reused without a shift.
    LongSparseArray<String> c = new LongSparseArray<>();
    c.put(1, "1"); c.put(3, "3"); c.put(5, "5");
    c.values[1] = LongSparseArray.DELETED;
    // 2 searches to index 1, the slot of deleted key 3, so it overwrites that slot even though
    // hasGarbage was never set.
    c.put(2, "2");
    assertEquals("{1=1, 2=2, 5=5}", c.toString());

    // Keys that differ only above 32 bits sort as longs.
    LongSparseArray<String> d = new LongSparseArray<>();
    d.put(1L << 32, "high"); d.put(1L, "low"); d.put((1L << 32) + 1, "higher");
    // Truncated to an int, 1L << 32 would be 0 and sort before 1; the expected order shows a full
    // long comparison.
    assertEquals("{1=low, 4294967296=high, 4294967297=higher}", d.toString());
    assertEquals("high", d.get(1L << 32));
  }

  private static LongSparseArray<String> full() {
    LongSparseArray<String> a = new LongSparseArray<>();
    // Fills exactly keys.length slots with keys 0, 10, 20 and so on; the deleted indices 2 and 5
    // hold keys 20 and 50.
    for (int i = 0; i < a.keys.length; i++) a.put(i * 10, "" + i * 10);
    a.values[2] = LongSparseArray.DELETED;
    a.values[5] = LongSparseArray.DELETED;
    a.hasGarbage = true;
    return a;
  }

  @Test
  public void pointListClonesDeepAndFills() {
    PointList p = new PointList(new Point[] { new Point(1, 2), new Point(3, 4) });
    assertEquals("((1.0, 2.0), (3.0, 4.0))", p.toString());
    PointList c = (PointList) p.clone();
    // Changing the original after cloning leaves the clone's text unchanged, so clone copies the
    // points too.
    p.items[0].x = 9;
    assertEquals("((1.0, 2.0), (3.0, 4.0))", c.toString());
    List<String> got = new ArrayList<>();
    // The lambda serves as the PointSink and sees the changed 9.0, since p itself was modified.
    p.fillInto((x, y) -> got.add(x + "," + y));
    assertEquals(Arrays.asList("9.0,2.0", "3.0,4.0"), got);
    assertEquals("()", new PointList(null).toString());
  }

  @Test
  public void iteratorBecomesSequenceOnceThenList() {
    kotlin.sequences.Sequence<String> s = IteratorSequences.asSequence(Arrays.asList("a", "b", "c").iterator());
    assertEquals(Arrays.asList("a", "b", "c"), Sequences.toList(s));
    try {
      s.iterator();
      fail("a sequence over an iterator can be walked once");
    } catch (IllegalStateException expected) {
    }
    assertEquals(Collections.emptyList(), Sequences.toList(IteratorSequences.asSequence(Collections.emptyIterator())));
  }

  @Test
  public void settingsHolderHandsOutTheSharedSettings() {
    assertNotNull(SettingsHolder.settings);
    // assertSame checks identity, so SettingsHolder must hand out Providers.shared itself.
    assertSame(providers.Providers.shared, SettingsHolder.settings);
  }
}
