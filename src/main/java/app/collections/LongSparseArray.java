package app.collections;

/**
 * SparseArray mapping longs to Objects. Unlike a normal array of Objects,
 * there can be gaps in the indices. It avoids auto-boxing keys and does not
 * need an extra entry object for each mapping.
 *
 * <p>Note that this container keeps its mappings in an array data structure,
 * sorted by key, using a binary search to find keys.</p>
 *
 * <p>Entries holding the {@link #DELETED} marker are not compacted immediately;
 * {@link #gc()} compacts them in a single step before the array grows or the
 * map size or entry values are retrieved.</p>
 */
public class LongSparseArray<E> implements Cloneable
{

    /**
     * Identity sentinel: get() treats a slot holding it as absent, and put() may reuse that slot
     * for a new key that sorts into it.
     */
    public static final Object DELETED = new Object ();
    /**
     * While true, size(), valueAt() and toString() compact first, and put() and append() compact
     * before growing a full array. gc() and clear() reset it.
     */
    public boolean hasGarbage = false;

    /**
     * Creates a new SparseArray containing no mappings.
     */
    public LongSparseArray()
    {
        int initialCapacity = SparseArrayUtils.idealLongSize (10);
        keys = new long[initialCapacity];
        values = new Object[initialCapacity];
    }

    /**
     * The array of keys, sorted from lowest to highest.
     */
    public long[] keys;

    /**
     * The array of values corresponding to the keys.
     */
    public Object[] values;

    /**
     * The number of key/value pairs in the array.
     */
    public int size;

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public E get(long key)
    {
        return get (key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    @SuppressWarnings("unchecked")
    public E get(long key, E valueIfKeyNotFound)
    {
        int i = SparseArrayUtils.binarySearchLong (keys, size, key);

        // The key of a DELETED slot is still in keys, so the search can hit it; such a slot still
        // counts as missing.
        if (i < 0 || values[i] == DELETED)
        {
            return valueIfKeyNotFound;
        }
        else
        {
            return (E) values[i];
        }
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void put(long key, E value)
    {
        int i = SparseArrayUtils.binarySearchLong (keys, size, key);

        if (i >= 0)
        {
            values[i] = value;
        }
        else
        {
            // This recovers the insertion point, e.g. a result of -3 gives slot 2.
            i = ~i;

            // A deleted slot at the insertion point already lies between the new key's neighbours,
            // so overwriting it keeps keys sorted with no shift and no growth.
            if (i < size && values[i] == DELETED)
            {
                keys[i] = key;
                values[i] = value;
                return;
            }

            // Compacting may free enough room to avoid growing. It moves entries, so the insertion
            // point found above is stale and must be searched again.
            if (hasGarbage && size >= keys.length)
            {
                gc ();

                // Search again because indices may have changed.
                i = ~SparseArrayUtils.binarySearchLong (keys, size, key);
            }

            if (size >= keys.length)
            {
                // The whole old arrays are copied, DELETED slots included. size + 1 is the least
                // capacity needed.
                int n = SparseArrayUtils.idealLongSize (size + 1);

                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy (keys, 0, nkeys, 0, keys.length);
                System.arraycopy (values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // This shifts the tail right by one to open slot i. For size 5 and i 2, entries 2..4
            // move to 3..5. arraycopy copies overlapping ranges correctly.
            if (size - i != 0)
            {
                System.arraycopy (keys, i, keys, i + 1, size - i);
                System.arraycopy (values, i, values, i + 1, size - i);
            }

            keys[i] = key;
            values[i] = value;
            // size counts DELETED slots as well until gc() runs.
            size++;
        }
    }

    /**
     * Returns the number of key-value mappings that this LongSparseArray
     * currently stores.
     */
    public int size()
    {
        // Compacting first makes the count exclude DELETED slots.
        if (hasGarbage)
        {
            gc ();
        }

        return size;
    }

    /**
     * Puts a key/value pair into the array, optimizing for the case where
     * the key is greater than all existing keys in the array.
     */
    public void append(long key, E value)
    {
        // A key not strictly above the last key goes through put(), which keeps the order and
        // replaces an equal key. An empty map always takes the fast path.
        if (size != 0 && key <= keys[size - 1])
        {
            put (key, value);
            return;
        }

        if (hasGarbage && size >= keys.length)
        {
            gc ();
        }

        // Past this point the key is larger than every stored key, so it belongs at the end.
        int pos = size;
        if (pos >= keys.length)
        {
            int n = SparseArrayUtils.idealLongSize (pos + 1);

            long[] nkeys = new long[n];
            Object[] nvalues = new Object[n];

            System.arraycopy (keys, 0, nkeys, 0, keys.length);
            System.arraycopy (values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        keys[pos] = key;
        values[pos] = value;
        size = pos + 1;
    }

    /**
     * Removes all key-value mappings from this LongSparseArray.
     */
    public void clear()
    {
        // Only the first size value slots are nulled to drop references. Keys are left as they
        // are, because size 0 hides them, and capacity is kept.
        int n = size;
        Object[] values = this.values;

        for (int i = 0; i < n; i++)
            values[i] = null;

        size = 0;
        hasGarbage = false;
    }

    /**
     * Returns a new LongSparseArray with the same key/value pairs as this map.
     */
    @Override
    public LongSparseArray<E> clone()
    {
        LongSparseArray<E> clone = null;
        try
        {
            // super.clone() copies fields shallowly. The arrays are cloned so inserts in one map
            // do not touch the other, but the value objects are shared.
            clone = (LongSparseArray<E>) super.clone ();
            clone.keys = keys.clone ();
            clone.values = values.clone ();
        }
        catch (CloneNotSupportedException cnse)
        {
            // This cannot happen, because the class implements Cloneable.
            throw new AssertionError (cnse);
        }
        return clone;
    }

    /**
     * {@inheritDoc}
     *
     * <p>This implementation composes a string by iterating over its mappings.
     * If this map contains itself as a value, the string "(this Map)"
     * will appear in its place.
     */
    public String toString()
    {
        // size() compacts, so the raw size field used below is current.
        if (size() <= 0)
        {
            return "{}";
        }

        // The capacity assumes about 28 characters per entry; the builder grows past that if
        // needed.
        StringBuilder buffer = new StringBuilder (size * 28);
        buffer.append ('{');
        for (int i = 0; i < size; i++)
        {
            if (i > 0)
            {
                buffer.append (", ");
            }
            // The flag is already cleared by size() above, and nothing in the loop sets it.
            if (hasGarbage)
            {
                gc ();
            }
            long key = keys[i];
            buffer.append (key);
            buffer.append ('=');
            Object value = valueAt (i);
            // Comparing by identity avoids endless recursion when the map holds itself.
            if (value != this)
            {
                buffer.append (value);
            }
            else
            {
                buffer.append ("(this Map)");
            }
        }
        buffer.append ('}');
        return buffer.toString ();
    }

    /**
     * Compacts the arrays by dropping entries that hold the DELETED marker.
     */
    public final void gc()
    {
        // i reads and o writes. Live entries keep their order, so keys stay sorted. Example:
        // values [A, DELETED, B] with size 3 become [A, B, null] with size 2.
        int n = size;
        int o = 0;
        long[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++)
        {
            Object val = values[i];

            if (val != DELETED)
            {
                if (i != o)
                {
                    keys[o] = keys[i];
                    values[o] = val;
                    // The moved-from value slot is nulled so it no longer holds a reference. Keys
                    // past o are left stale.
                    values[i] = null;
                }

                o++;
            }
        }

        hasGarbage = false;
        size = o;
    }

    /**
     * Returns the Object mapped from the <code>index</code>th key-value mapping that this
     * LongSparseArray stores.
     */
    @SuppressWarnings("unchecked")
    public E valueAt(int index)
    {
        // The index refers to the compacted layout.
        if (hasGarbage)
        {
            gc ();
        }

        return (E) values[index];
    }


}
