/*
 * Static helpers that flatten nested collections, 2D arrays, drawables and Parcelable or
 * Serializable containers into an Android Parcel and rebuild them from it. Every public method
 * starts with an int, either a count or NULL_VAL, so a null container reads back as null while an
 * empty one comes back empty. A Parcel is read in sequence, so each read method must be called in
 * the same position and with matching types as its write counterpart. Nested formats build on one
 * another: writeMapWithHashtableValue emits a writeMap block per value, and
 * readMapWithHashtableValue reads it back with readHashtable.
 */
package com.drateto.variable.utility;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class used for helping doing read/write with Parcel much more easily
 * Especially nested object list, map, set....etc
 */
public class ParcelHelper {
    /**
     * Marker written in place of a count when the container is null; a real size is never
     * negative, so -1 cannot be mistaken for an empty container, which is written as 0.
     */
    public static final int NULL_VAL = -1;

    /**
     * Holds only static methods, so instances are never needed.
     */
    private ParcelHelper() {
    }

    /**
     * Reads the layout written by write2DimensionArray for Integer rows: an outer count, then for
     * each row a length or NULL_VAL, then the row as one readValue. Example: {{1,2},null} is
     * stored as 2, 2, [1,2], -1 and reads back as a two-row array whose second row is null.
     */
    public static Integer[][] read2DimensionIntArray(Parcel src) {
        int length = src.readInt();
        if (length != NULL_VAL) {
            Integer[][] array = new Integer[length][];
            for (int i = 0; i < length; i++) {
                // The row length only acts as a null flag; the row itself is rebuilt by readValue,
                // which carries its own type and length.
                int subL = src.readInt();
                if (subL == NULL_VAL) {
                    array[i] = null;
                } else {
                    array[i] = (Integer[]) src.readValue(String.class.getClassLoader());
                }
            }
            return array;
        }
        return null;
    }

    /**
     * Same layout as read2DimensionIntArray, with each non-null row read back as a String[].
     */
    public static String[][] read2DimensionStringArray(Parcel src) {
        int length = src.readInt();
        if (length != NULL_VAL) {
            String[][] array = new String[length][];
            for (int i = 0; i < length; i++) {
                int subL = src.readInt();
                if (subL == NULL_VAL) {
                    array[i] = null;
                } else {
                    array[i] = (String[]) src.readValue(String.class.getClassLoader());
                }
            }
            return array;
        }
        return null;
    }

    /**
     * The leading int is a marker: NULL_VAL means no drawable, and any other value (writeDrawable
     * uses 1) means a Bitmap follows.
     */
    public static Drawable readDrawable(Parcel src) {
        boolean isBitmapNull = (src.readInt() == NULL_VAL);
        if (isBitmapNull) {
            return null;
        } else {
            Bitmap bitmap = src.readParcelable(Bitmap.class.getClassLoader());
            // Only the bitmap pixels travel through the parcel, so the result is always a fresh
            // BitmapDrawable, whatever extra drawable state the sender had.
            return new BitmapDrawable(bitmap);
        }
    }

    public static Drawable[] readDrawableArray(Parcel src) {
        int length = src.readInt();
        if (length == NULL_VAL) {
            return null;
        }

        Drawable[] drawables = new Drawable[length];
        for (int i = 0; i < length; i++) {
            // Each slot has its own marker, so null entries inside a non-null array are kept in
            // place.
            drawables[i] = readDrawable(src);
        }
        return drawables;
    }

    /**
     * Pairs with writeMap; the count becomes the initial capacity and the entries are filled by
     * readMapInternal.
     */
    public static <K, V> HashMap<K, V> readHashMap(Parcel src, Class<K> keyClass, Class<V> valueClass) {
        int length = src.readInt();
        HashMap<K, V> map;
        if (length != NULL_VAL) {
            map = new HashMap<K, V>(length);
            // The cast holds because readMapInternal fills and returns the same map object it was
            // given.
            map = (HashMap<K, V>) readMapInternal(src, map, length, keyClass, valueClass);
        } else {
            map = null;
        }
        return map;
    }

    /**
     * Each value is read with a single readValue, so this expects each 2D array to have been
     * written as one writeValue; the per-row format of write2DimensionArray is read instead by
     * readHashtableWith2DArray.
     */
    public static <K, V> HashMap<K, V[][]> readHashMapWith2DArray(Parcel src, Class<K> keyClass, Class<V> valueClass) {
        int length = src.readInt();
        HashMap<K, V[][]> map;
        if (length != NULL_VAL) {
            map = new HashMap<>(length);
            for (int i = 0; i < length; i++) {
                K key = keyClass.cast(src.readValue(keyClass.getClassLoader()));
                V[][] value = (V[][]) src.readValue(valueClass.getClassLoader());
                map.put(key, value);
            }
        } else {
            map = null;
        }
        return map;
    }

    public static <E> HashSet<E> readHashSet(Parcel src, Class<E> elemClazz) {
        int size = src.readInt();
        HashSet<E> set;
        if (size != NULL_VAL) {
            set = new HashSet<E>(size);
            for (int i = 0; i < size; i++) {
                set.add(elemClazz.cast(src.readValue(elemClazz.getClassLoader())));
            }
        } else {
            set = null;
        }
        return set;
    }

    public static <K, V> Hashtable<K, V> readHashtable(Parcel src, Class<K> keyClass, Class<V> valueClass) {
        int length = src.readInt();
        Hashtable<K, V> table;
        if (length != NULL_VAL) {
            table = new Hashtable<K, V>(length);
            table = (Hashtable<K, V>) readMapInternal(src, table, length, keyClass, valueClass);
        } else {
            table = null;
        }
        return table;
    }

    /**
     * Pairs with writeMapWith2DArray: each key comes from readValue and each value uses the
     * per-row 2D layout. valueClass picks the reader: String.class goes to
     * read2DimensionStringArray and Integer.class to read2DimensionIntArray.
     */
    public static <K, V> Hashtable<K, V[][]> readHashtableWith2DArray(Parcel src, Class<K> keyClass, Class<V> valueClass) {
        int length = src.readInt();
        Hashtable<K, V[][]> map;
        if (length != NULL_VAL) {
            map = new Hashtable<>(length);
            for (int i = 0; i < length; i++) {
                K key = keyClass.cast(src.readValue(keyClass.getClassLoader()));
                V[][] value = null;
                // Any other element type throws ClassCastException, and the rest of the parcel for
                // this map stays unread.
                if (valueClass.getSimpleName().equals("String")) {
                    value = (V[][]) read2DimensionStringArray(src);
                } else if (valueClass.getSimpleName().equals("Integer")) {
                    value = (V[][]) read2DimensionIntArray(src);
                } else {
                    throw new ClassCastException("Currently not supprot for read " + valueClass.getName() + " type arrays");
                }
                map.put(key, value);
            }
        } else {
            map = null;
        }
        return map;
    }

    /**
     * Pairs with writeListArray; each slot is NULL_VAL or a size, followed by a typed list built
     * with elementCreator.
     */
    public static <T extends Parcelable> List[] readListArray(Parcel src, Parcelable.Creator<T> elementCreator) {
        int length = src.readInt();
        if (length == NULL_VAL)
            return null;
        List[] retArray = new List[length];
        for (int i = 0; i < length; i++) {
            // The size written before each list only flags null here, because readTypedList reads
            // its own count from the typed-list block.
            boolean isNull = src.readInt() == NULL_VAL;
            if (!isNull) {
                retArray[i] = new ArrayList<T>();
                src.readTypedList(retArray[i], elementCreator);
            } else {
                retArray[i] = null;
            }
        }
        return retArray;
    }

    /**
     * Does not read a count itself; the caller has already consumed it and passes it in as length.
     * Class.cast throws ClassCastException when a stored key or value has another type, while null
     * passes through unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> readMapInternal(Parcel src, Map<K, V> retMap, int length, Class<K> keyClass, Class<V> valueClass) {
        for (int i = 0; i < length; i++) {
            Object key = src.readValue(keyClass.getClassLoader());
            Object value = src.readValue(valueClass.getClassLoader());
            retMap.put(keyClass.cast(key), valueClass.cast(value));
        }
        return retMap;
    }

    /**
     * Pairs with writeMapWithHashtableValue: a String key, then a nested map in writeMap format
     * read back as a Hashtable, which can itself be null if NULL_VAL was written.
     */
    public static Map<String, Hashtable<String, String>> readMapWithHashtableValue(Parcel src) {
        int length = src.readInt();
        Map<String, Hashtable<String, String>> retMap;
        if (length != NULL_VAL) {
            retMap = new HashMap<String, Hashtable<String, String>>(length);
            for (int i = 0; i < length; i++) {
                String keyStr = src.readString();
                Hashtable<String, String> tableVal = readHashtable(src, String.class, String.class);
                retMap.put(keyStr, tableVal);
            }
        } else {
            retMap = null;
        }
        return retMap;
    }

    /**
     * Pairs with writeMapWithStringArrayValue: per entry a key via readValue, then NULL_VAL or the
     * array length, then the string array block.
     */
    public static <K> Map<K, String[]> readMapWithStringArrayValue(Parcel src, Class<K> keyClass) {
        int length = src.readInt();
        Log.d("Drateto", "Map size = " + length);
        Map<K, String[]> retMap;
        if (length != NULL_VAL) {
            retMap = new HashMap<K, String[]>(length);
            for (int i = 0; i < length; i++) {
                Object keyVal = src.readValue(keyClass.getClassLoader());
                int strArrLength = src.readInt();
                String[] strValueArr;
                if (strArrLength != NULL_VAL) {
                    // readStringArray fills an existing array and throws if its length differs
                    // from the stored one, so the array is sized from the prefixed count.
                    strValueArr = new String[strArrLength];
                    src.readStringArray(strValueArr);
                } else {
                    strValueArr = null;
                }
                retMap.put(keyClass.cast(keyVal), strValueArr);
            }
        } else {
            retMap = null;
        }
        return retMap;
    }

    /**
     * readParcelable finds the element's CREATOR through elemClazz's class loader. Elements that
     * are equal collapse into one, so the set can end up smaller than size.
     */
    public static <E extends Parcelable> HashSet<E> readParcelableHashSet(Parcel src, Class<E> elemClazz) {
        int size = src.readInt();
        HashSet<E> set;
        if (size != NULL_VAL) {
            set = new HashSet<E>(size);
            for (int i = 0; i < size; i++) {
                set.add(src.<E>readParcelable(elemClazz.getClassLoader()));
            }
        } else {
            set = null;
        }
        return set;
    }

    /**
     * Keys come from readValue and values from readParcelable, matching writeParcelableValueMap.
     * Hashtable rejects null, so a null key or value throws NullPointerException.
     */
    public static <K, V extends Parcelable> Hashtable<K, V> readParcelableHashtable(Parcel src, Class<K> keyClass, Class<V> valueClass) {
        int length = src.readInt();
        Hashtable<K, V> table;
        if (length != NULL_VAL) {
            table = new Hashtable<K, V>(length);
            for (int i = 0; i < length; i++) {
                Object keyObj = src.readValue(keyClass.getClassLoader());
                Parcelable valObj = src.readParcelable(valueClass.getClassLoader());
                table.put(keyClass.cast(keyObj), (V) valObj);
            }
        } else {
            table = null;
        }
        return table;
    }

    /**
     * Same entry format as readParcelableHashtable; LinkedHashMap keeps the entries in the order
     * the writer iterated them.
     */
    public static <K, V extends Parcelable> LinkedHashMap<K, V> readParcelableLinkedMap(Parcel src, Class<K> keyClass, Class<V> valueClass) {
        int length = src.readInt();
        LinkedHashMap<K, V> map;
        if (length != NULL_VAL) {
            map = new LinkedHashMap<K, V>(length);
            for (int i = 0; i < length; i++) {
                Object keyObj = src.readValue(keyClass.getClassLoader());
                Parcelable valObj = src.readParcelable(valueClass.getClassLoader());
                map.put(keyClass.cast(keyObj), (V) valObj);
            }
        } else {
            map = null;
        }
        return map;
    }

    /**
     * Same entry format as readParcelableHashtable, with the map type chosen by isConcurrent;
     * ConcurrentHashMap throws NullPointerException on null keys or values, while HashMap accepts
     * them.
     */
    public static <K, V extends Parcelable> Map<K, V> readParcelableMap(Parcel src, Class<K> keyClass, Class<V> valueClass, boolean isConcurrent) {
        int length = src.readInt();
        Map<K, V> map;
        if (length != NULL_VAL) {
            if (isConcurrent) {
                map = new ConcurrentHashMap<>(length);
            } else {
                map = new HashMap<K, V>(length);
            }
            for (int i = 0; i < length; i++) {
                Object keyObj = src.readValue(keyClass.getClassLoader());
                Parcelable valObj = src.readParcelable(valueClass.getClassLoader());
                map.put(keyClass.cast(keyObj), (V) valObj);
            }
        } else {
            map = null;
        }
        return map;
    }

    /**
     * Pairs with writeParcelableValueListMap: each key via readValue, then a typed list that
     * createTypedArrayList rebuilds with valueCreator.
     */
    public static <K, V extends Parcelable> Map<K, List<V>> readParcelableValueListMap(Parcel src, Class<K> keyClass, Parcelable.Creator<V> valueCreator, boolean isConcurrent) {
        int length = src.readInt();
        Map<K, List<V>> map;
        if (length != NULL_VAL) {
            if (isConcurrent) {
                map = new ConcurrentHashMap<>(length);
            } else {
                map = new HashMap<K, List<V>>(length);
            }

            for (int i = 0; i < length; i++) {
                Object keyObj = src.readValue(keyClass.getClassLoader());
                List<V> list = new ArrayList<V>();
                // A null list written by writeTypedList comes back as null here, which a
                // concurrent map rejects with NullPointerException.
                list = src.createTypedArrayList(valueCreator);
                map.put(keyClass.cast(keyObj), list);
            }
        } else {
            map = null;
        }
        return map;
    }

    /**
     * Pairs with writeSerializableList; each element goes through Java serialization and is cast
     * to elemClazz.
     */
    public static <E extends Serializable> List<E> readSerializableList(Parcel src, Class<E> elemClazz) {
        int size = src.readInt();
        List<E> list;
        if (size != NULL_VAL) {
            list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(elemClazz.cast(src.readSerializable()));
            }
        } else {
            list = null;
        }

        return list;
    }

    /**
     * Writes the outer length, then for each row either NULL_VAL or its length followed by the row
     * as one writeValue. readHashtableWith2DArray and the read2Dimension methods expect this
     * layout.
     */
    public static <K> void write2DimensionArray(Parcel dest, K[][] arrays) {
        if (arrays == null) {
            dest.writeInt(NULL_VAL);
            return;
        }
        int length = arrays.length;
        dest.writeInt(length);
        for (int i = 0; i < length; i++) {
            if (arrays[i] == null) {
                dest.writeInt(NULL_VAL);
            } else {
                dest.writeInt(arrays[i].length);
                dest.writeValue(arrays[i]);
            }
        }
    }

    /**
     * A non-null drawable must be a BitmapDrawable; any other Drawable subclass throws
     * ClassCastException at the cast.
     */
    public static void writeDrawable(Parcel dest, Drawable drawable, int flag) {
        if (drawable == null) {
            dest.writeInt(NULL_VAL);
        } else {
            dest.writeInt(1);     //means has bitmap inside
            dest.writeParcelable(((BitmapDrawable) drawable).getBitmap(), flag);
        }
    }

    public static void writeDrawableArray(Parcel dest, Drawable[] drawables, int flag) {
        if (drawables == null) {
            dest.writeInt(NULL_VAL);
            return;
        }
        int length = drawables.length;
        dest.writeInt(length);
        for (int i = 0; i < length; i++) {
            writeDrawable(dest, drawables[i], flag);
        }
    }

    /**
     * Elements go through writeValue, so each must be a type that Parcel.writeValue supports;
     * readHashSet reads them back.
     */
    public static <E> void writeHashSet(Parcel dest, Set<E> set) {
        if (set == null) {
            dest.writeInt(NULL_VAL);
        } else {
            dest.writeInt(set.size());
            for (E elem : set) {
                dest.writeValue(elem);
            }
        }
    }

    /**
     * Writes a size per list before writeTypedList even though the typed-list block carries its
     * own count; readListArray reads that extra int as a null flag.
     */
    public static void writeListArray(Parcel dest, List[] listArray) {
        if (listArray == null) {
            dest.writeInt(NULL_VAL);
        } else {
            int length = listArray.length;
            dest.writeInt(length);
            for (int i = 0; i < length; i++) {
                boolean isNull = listArray[i] == null;
                if (isNull) {
                    dest.writeInt(NULL_VAL);
                } else {
                    dest.writeInt(listArray[i].size());
                    dest.writeTypedList(listArray[i]);
                }
            }
        }
    }

    /**
     * Pairs with readHashMap and readHashtable: the entry count, then key and value alternating
     * through writeValue in the map's iteration order.
     */
    public static <K, V> void writeMap(Parcel dest, int flags, Map<K, V> map) {
        if (map == null) {
            dest.writeInt(NULL_VAL);
            return;
        }
        int size = map.size();
        dest.writeInt(size);
        Set<Entry<K, V>> entrySet = map.entrySet();
        for (Entry<K, V> entry : entrySet) {
            dest.writeValue(entry.getKey());
            dest.writeValue(entry.getValue());
        }
    }

    /**
     * Keys go through writeValue and values through write2DimensionArray, so a null 2D value is
     * written as NULL_VAL and reads back as null.
     */
    public static <K, V> void writeMapWith2DArray(Parcel dest, int flags, Map<K, V[][]> map) {
        if (map == null) {
            dest.writeInt(NULL_VAL);
            return;
        }
        int size = map.size();
        dest.writeInt(size);
        Set<Entry<K, V[][]>> entrySet = map.entrySet();
        for (Entry<K, V[][]> entry : entrySet) {
            dest.writeValue(entry.getKey());
            write2DimensionArray(dest, entry.getValue());
        }
    }

    /**
     * The key is written with writeString, so it must be read with readString; each Hashtable
     * value becomes its own writeMap block with its own count.
     */
    public static void writeMapWithHashtableValue(Parcel dest, int flags, Map<String, Hashtable<String, String>> map) {
        if (map == null) {
            dest.writeInt(NULL_VAL);
            return;
        }
        int size = map.size();
        dest.writeInt(size);
        Set<Entry<String, Hashtable<String, String>>> entrySet = map.entrySet();
        for (Entry<String, Hashtable<String, String>> entry : entrySet) {
            dest.writeString(entry.getKey());
            writeMap(dest, flags, entry.getValue());
        }
    }

    /**
     * A null array value is written as NULL_VAL so the reader can tell it apart from an empty
     * array, which is written as 0.
     */
    public static <K> void writeMapWithStringArrayValue(Parcel dest, int flags, Map<K, String[]> map) {
        if (map == null) {
            dest.writeInt(NULL_VAL);
            return;
        }
        int size = map.size();
        dest.writeInt(size);
        Set<Entry<K, String[]>> entrySet = map.entrySet();
        for (Entry<K, String[]> entry : entrySet) {
            dest.writeValue(entry.getKey());
            String[] additionStrArr = entry.getValue();
            if (additionStrArr == null) {
                dest.writeInt(NULL_VAL);
            } else {
                dest.writeInt(additionStrArr.length);
                dest.writeStringArray(entry.getValue());
            }
        }
    }

    /**
     * Each element is written with writeParcelable, which records its class name so
     * readParcelableHashSet can locate the CREATOR.
     */
    public static <E extends Parcelable> void writeParcelableHashSet(Parcel dest, int flags, Set<E> set) {
        if (set == null) {
            dest.writeInt(NULL_VAL);
        } else {
            dest.writeInt(set.size());
            for (E elem : set) {
                dest.writeParcelable(elem, flags);
            }
        }
    }

    /**
     * Pairs with readParcelableValueListMap: each key via writeValue, then the list as a typed
     * list without class names, which is why the reader needs a Creator.
     */
    public static <K, V extends Parcelable> void writeParcelableValueListMap(Parcel dest, int flags, Map<K, List<V>> map) {
        if (map == null) {
            dest.writeInt(NULL_VAL);
            return;
        }
        int size = map.size();
        dest.writeInt(size);
        Set<Entry<K, List<V>>> entrySet = map.entrySet();
        for (Entry<K, List<V>> entry : entrySet) {
            dest.writeValue(entry.getKey());
            dest.writeTypedList(entry.getValue());
        }
    }

    /**
     * Pairs with readParcelableHashtable, readParcelableLinkedMap and readParcelableMap: each key
     * via writeValue, then the value via writeParcelable.
     */
    public static <K, V extends Parcelable> void writeParcelableValueMap(Parcel dest, int flags, Map<K, V> map) {
        if (map == null) {
            dest.writeInt(NULL_VAL);
            return;
        }
        int size = map.size();
        dest.writeInt(size);
        Set<Entry<K, V>> entrySet = map.entrySet();
        for (Entry<K, V> entry : entrySet) {
            dest.writeValue(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    /**
     * Each element uses writeSerializable; readSerializableList must be given the same element
     * class or its cast throws ClassCastException.
     */
    public static <E extends Serializable> void writeSerializableList(Parcel dest, int flags, List<E> serializableList) {
        if (serializableList == null) {
            dest.writeInt(NULL_VAL);
        } else {
            dest.writeInt(serializableList.size());
            for (E elem : serializableList) {
                dest.writeSerializable(elem);
            }
        }

    }

}
