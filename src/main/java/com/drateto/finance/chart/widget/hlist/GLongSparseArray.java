/*
 * Maps long keys to objects using two parallel arrays kept sorted by key, so a lookup is a binary
 * search over the first mSize slots. Removing an entry only marks its slot with the DELETED
 * sentinel and sets mGarbage; gc later moves the live entries to the front. keyAt, valueAt,
 * setValueAt, indexOfKey, indexOfValue and size() run gc first when garbage is pending, so their
 * indexes refer to live entries only. put and append reuse dead slots, and they compact or grow
 * only when the arrays are full.
 */
package com.drateto.finance.chart.widget.hlist;

public class GLongSparseArray<E> implements Cloneable {
    /**
     * Sentinel stored in mValues for removed entries; it is compared by identity, so it cannot
     * collide with any caller's value.
     */
    private static final Object DELETED = new Object();

    /**
     * True when at least one slot holds DELETED and the arrays need compacting.
     */
    private boolean mGarbage = false;

    private long[] mKeys;
    private Object[] mValues;

    /**
     * Count of used slots, both live and DELETED; slots at or past it are spare capacity.
     */
    private int mSize;

    public GLongSparseArray() {
        this(10);
    }

    public GLongSparseArray(int initialCapacity) {
        initialCapacity = GArrayUtils.idealLongArraySize(initialCapacity);

        mKeys = new long[initialCapacity];
        mValues = new Object[initialCapacity];
        mSize = 0;
    }

    @Override
    public GLongSparseArray<E> clone() {
        GLongSparseArray<E> clone = null;
        try {
            // The shallow copy would share both arrays with the original, so each is cloned to
            // keep later puts independent; the values themselves are not copied.
            clone = (GLongSparseArray<E>) super.clone();
            clone.mKeys = mKeys.clone();
            clone.mValues = mValues.clone();
        } catch (CloneNotSupportedException cnse) {
            /* ignore */
        }
        return clone;
    }

    public E get(long key) {
        return get(key, null);
    }

    public E get(long key, E valueIfKeyNotFound) {
        int i = binarySearch(mKeys, 0, mSize, key);

        // A deleted key still sits in mKeys to keep the order, so its DELETED value must be
        // treated as absent.
        if (i < 0 || mValues[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) mValues[i];
        }
    }

    public void remove(long key) {
        delete(key);
    }

    public void delete(long key) {
        int i = binarySearch(mKeys, 0, mSize, key);

        if (i >= 0) {
            if (mValues[i] != DELETED) {
                // The key stays in place so the array remains sorted, and put can later reuse this
                // slot.
                mValues[i] = DELETED;
                mGarbage = true;
            }
        }
    }

    private void gc() {
        int n = mSize;
        int o = 0;
        long[] keys = mKeys;
        Object[] values = mValues;

        // Two-pointer compaction: i scans every used slot and o is the next write position; for
        // example, values [A, DELETED, C] move C to index 1 and leave mSize at 2.
        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    // Clears the moved-from slot so the array keeps no stale reference to the
                    // value.
                    values[i] = null;
                }

                o++;
            }
        }

        mGarbage = false;
        mSize = o;
    }

    public void put(long key, E value) {
        int i = binarySearch(mKeys, 0, mSize, key);

        if (i >= 0) {
            mValues[i] = value;
        } else {
            // A negative result is the bitwise complement of the insertion point, so ~i recovers
            // that point.
            i = ~i;

            // If the slot where the key belongs is dead, it is overwritten in place with no
            // shifting, since its neighbours already bracket the new key.
            if (i < mSize && mValues[i] == DELETED) {
                mKeys[i] = key;
                mValues[i] = value;
                return;
            }

            // Compacting is only done when the arrays are full, where it may free room and avoid
            // growing them.
            if (mGarbage && mSize >= mKeys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~binarySearch(mKeys, 0, mSize, key);
            }

            // Grows both arrays together, to the capacity GArrayUtils.idealLongArraySize gives for
            // one more entry.
            if (mSize >= mKeys.length) {
                int n = GArrayUtils.idealLongArraySize(mSize + 1);
                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
                System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

                mKeys = nkeys;
                mValues = nvalues;
            }

            // Shifts the tail right by one to open index i; for example, keys [3, 7, 9] with 5
            // inserted at i=1 become [3, 5, 7, 9].
            if (mSize - i != 0) {
                System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
                System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
            }

            mKeys[i] = key;
            mValues[i] = value;
            mSize++;
        }
    }

    public int size() {
        if (mGarbage) {
            gc();
        }

        return mSize;
    }

    public long keyAt(int index) {
        if (mGarbage) {
            gc();
        }

        return mKeys[index];
    }

    public E valueAt(int index) {
        if (mGarbage) {
            gc();
        }

        return (E) mValues[index];
    }

    public void setValueAt(int index, E value) {
        if (mGarbage) {
            gc();
        }

        mValues[index] = value;
    }

    public int indexOfKey(long key) {
        if (mGarbage) {
            gc();
        }

        return binarySearch(mKeys, 0, mSize, key);
    }

    public int indexOfValue(E value) {
        if (mGarbage) {
            gc();
        }

        for (int i = 0; i < mSize; i++) {
            // Compares by reference, not equals, and returns the first matching index or -1.
            if (mValues[i] == value) {
                return i;
            }
        }

        return -1;
    }

    public void clear() {
        int n = mSize;
        Object[] values = mValues;

        // Nulls only the used slots so their values can be collected; the keys are left alone,
        // because mSize 0 hides them.
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        mSize = 0;
        mGarbage = false;
    }

    public void append(long key, E value) {
        // A key not above the current last key would break the order, so it falls back to put; a
        // larger key can go straight to the end.
        if (mSize != 0 && key <= mKeys[mSize - 1]) {
            put(key, value);
            return;
        }

        if (mGarbage && mSize >= mKeys.length) {
            gc();
        }

        int index = mSize;
        if (index >= mKeys.length) {
            int n = GArrayUtils.idealLongArraySize(index + 1);

            long[] nkeys = new long[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
            System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

            mKeys = nkeys;
            mValues = nvalues;
        }

        mKeys[index] = key;
        mValues[index] = value;
        mSize = index + 1;
    }

    static private int binarySearch(long[] a, int start, int len, long key) {
        // low and high start one outside the range, so the loop ends with high at the first index
        // whose key is not below the target.
        int high = start + len, low = start - 1, guess;

        while (high - low > 1) {
            guess = (high + low) / 2;

            if (a[guess] < key)
                low = guess;
            else
                high = guess;
        }

        // Worked example: keys [3, 7, 9] and key 8 narrow to high=2; a[2] is 9, so the result is
        // ~2, which is -3, and ~(-3) gives insertion point 2.
        if (high == start + len)
            return ~(start + len);
        else if (a[high] == key)
            return high;
        else
            return ~high;
    }

    public long[] getKeys() {
        // The copy has the length of the backing array, not size(), so it also holds the keys of
        // DELETED slots and of spare capacity.
        long[] k = new long[mKeys.length];
        System.arraycopy(mKeys, 0, k, 0, mKeys.length);
        return k;
    }

    public void removeAt(int index) {
        // Unlike the other index methods this one does not run gc first, so index is taken against
        // the uncompacted arrays.
        if (mValues[index] != DELETED) {
            mValues[index] = DELETED;
            mGarbage = true;
        }
    }

    public void setValues(long[] keys, E value) {
        // Each key goes through put, so existing keys are overwritten and every key shares the
        // same value object.
        for (long key : keys) {
            put(key, value);
        }
    }
}
