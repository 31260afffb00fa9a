/*
 * Sizes backing arrays by rounding a byte count up to a power of two less 12 and converting back
 * to elements. It also searches the sorted prefix of a key array by delegating to
 * Arrays.binarySearch.
 */
package app.collections;

import java.util.Arrays;

/**
 * Array helpers for IntSparseArray and LongSparseArray: array capacities, and binary search over
 * the first size keys of a sorted key array.
 */
public final class SparseArrayUtils {

  private SparseArrayUtils() {
  }

  /**
   * Smallest capacity of at least need ints whose byte size is a power of two less 12 bytes.
   */
  public static int idealIntSize(int need) {
    return idealByteSize(need * 4) / 4;
  }

  /**
   * Smallest capacity of at least need longs whose byte size is a power of two less 12 bytes.
   */
  public static int idealLongSize(int need) {
    return idealByteSize(need * 8) / 8;
  }

  /**
   * Tries powers of two from 16 upward. For 10 ints, need is 40: 16-12=4 and 32-12=20 are too
   * small, but 64-12=52 fits, so idealIntSize(10) returns 13. A need above every candidate comes
   * back unchanged.
   */
  static int idealByteSize(int need) {
    for (int i = 4; i < 32; i++) {
      if (need <= (1 << i) - 12) {
        return (1 << i) - 12;
      }
    }
    return need;
  }

  /**
   * Index of value in keys[0..size-1], or the complement (~) of its insertion point if absent.
   */
  public static int binarySearchInt(int[] keys, int size, int value) {
    return Arrays.binarySearch(keys, 0, size, value);
  }

  /**
   * Index of value in keys[0..size-1], or the complement (~) of its insertion point if absent.
   */
  public static int binarySearchLong(long[] keys, int size, long value) {
    return Arrays.binarySearch(keys, 0, size, value);
  }
}
