package app.collections;

/**
 * Int-keyed form of LongSparseArray with no compaction step. size and size() count every occupied
 * slot, including any that hold DELETED.
 */
public class IntSparseArray<E>
        implements Cloneable
{
    /**
     * Creates a new SparseArray containing no mappings.
     */
    public IntSparseArray()
    {
        int initialCapacity = SparseArrayUtils.idealIntSize (10);
        keys = new int[initialCapacity];
        values = new Object[initialCapacity];
    }

    /**
     * The array of keys, sorted from lowest to highest.
     */
    public int[] keys;

    /**
     * The array of values corresponding to the keys.
     */
    public Object[] values;

    /**
     * The number of key/value pairs in the array.
     */
    public int size;

    /**
     * Marker for a deleted value.
     */
    public static final Object DELETED = new Object ();

    /**
     * Puts a key/value pair into the array, optimizing for the case where
     * the key is greater than all existing keys in the array.
     */
    public void append(int key, E value)
    {
        // A key not strictly above the last key goes through put() to keep keys sorted and replace
        // an equal key. An empty map appends directly.
        if (size != 0 && key <= keys[size - 1])
        {
            put (key, value);
            return;
        }

        int pos = size;
        if (pos >= keys.length)
        {
            // The whole old arrays are copied into arrays of at least size + 1 slots.
            int n = SparseArrayUtils.idealIntSize (pos + 1);

            int[] nkeys = new int[n];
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
     * Creates and returns a copy of this {@code SparseArray}.
     */
    @Override
    public IntSparseArray<E> clone()
    {
        IntSparseArray<E> clone = null;
        try
        {
            // This is a shallow copy. The arrays are cloned, but the values are shared between
            // both maps.
            clone = (IntSparseArray<E>) super.clone ();
            clone.keys = this.keys.clone ();
            clone.values = this.values.clone ();
        }
        catch (CloneNotSupportedException cnse)
        {
            throw new AssertionError (cnse);
        }
        return clone;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public E get(int key)
    {
        return get (key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    @SuppressWarnings("unchecked")
    public E get(int key, E valueIfKeyNotFound)
    {
        // A negative result is the complement of the insertion point within the first size keys.
        int i = SparseArrayUtils.binarySearchInt(keys, size, key);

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
     * Given an index in the range <code>0...size()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     *
     * <p>The keys corresponding to indices in ascending order are guaranteed to
     * be in ascending order, e.g., <code>keyAt(0)</code> will return the
     * smallest key and <code>keyAt(size()-1)</code> will return the largest
     * key.</p>
     */
    public int keyAt(int index)
    {
        // The index must be in 0..size()-1. The array may be longer than size, and slots past size
        // hold stale or zero keys.
        return keys[index];
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void put(int key, E value)
    {
        int i = SparseArrayUtils.binarySearchInt(keys, size, key);

        if (i >= 0) 
        {
            values[i] = value;
        } 
        else 
        {
            // This turns the search result into the insertion point, e.g. -1 gives 0.
            i = ~i;

            // Reusing a deleted slot at the insertion point keeps the order and needs no shift.
            if (i < size && values[i] == DELETED) 
            {
                keys[i] = key;
                values[i] = value;
                return;
            }

            if (size >= keys.length) 
            {
                int n = SparseArrayUtils.idealIntSize(size + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // This shifts entries i..size-1 one slot right. For size 4 and i 1, entries 1..3 move
            // to 2..4.
            if (size - i != 0) 
            {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }

            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    /**
     * Returns the Object mapped from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     */
    @SuppressWarnings("unchecked")
    public E valueAt(int index)
    {
        // This returns the raw slot, so a DELETED marker comes back as is, unlike get().
        return (E) values[index];
    }

    /**
     * Returns the number of key-value mappings that this SparseArray
     * currently stores.
     */
    public int size()
    {
        return size;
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
        if (size() <= 0)
        {
            return "{}";
        }

        // The estimate is about 28 characters per entry; the builder grows if needed.
        StringBuilder buffer = new StringBuilder (size * 28);
        buffer.append ('{');
        for (int i = 0; i < size; i++)
        {
            if (i > 0)
            {
                buffer.append (", ");
            }
            int key = keyAt (i);
            buffer.append (key);
            buffer.append ('=');
            Object value = valueAt (i);
            // Comparing by identity keeps a self-containing map from recursing forever.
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

}
