package com.drateto.securities.utility;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A helper class for parcel operation. Provides more read/write methods for
 * some types than 
 * {@linkplain Parcel}. If you want to send more types data through
 * a Bundle, you can use this class.
 */
public class ParcelHelper 
{
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ParcelHelper() { }

    /**
     * The value of empty.
     */
    public static final int NULL_VAL = -1;
    
    /**
     * Reads a {@code Drawable} type from a {@code Parcel}.
     * 
     * @param parcel
     *        A parcel that user want to read a {@code Drawable} from.
     * 
     * @return
     *        The {@code Drawable} read from parcel.
     */
    public static Drawable readDrawable(Parcel parcel)
    {
        // Pairs with writeDrawable, which writes 1 or NULL_VAL before the bitmap. Any value other
        // than NULL_VAL counts as present.
        boolean isNull = parcel.readInt() == NULL_VAL;
        
        if (isNull)
            return null;
        
        Bitmap bitmap = parcel.readParcelable(Bitmap.class.getClassLoader());
        
        // Always yields a BitmapDrawable, whatever Drawable subclass was written.
        return new BitmapDrawable(bitmap);
    }
    
    /**
     * Reads a {@code Drawable} array from a {@code Parcel}.
     * 
     * @param parcel
     *        A parcel that user want to read a {@code Drawable} array from.
     * 
     * @return
     *        The {@code Drawable} array read from parcel.
     */
    public static Drawable[] readDrawableArray(Parcel parcel)
    {
        // Each element carries its own null marker, so a written array may mix null and non-null
        // drawables.
        int size = parcel.readInt();
        
        if (size == NULL_VAL)
            return null;
        
        Drawable[] result = new Drawable[size];
        
        for (int i = 0; i < size; i++)
        {
            result[i] = ParcelHelper.readDrawable(parcel);
        }
        
        return result;
    }
    
    /**
     * Reads size key/value pairs in the alternating order writeMap uses. A wrong keyClass or
     * valueClass throws ClassCastException, while null keys and values pass the cast. A duplicate
     * key keeps the later value.
     */
    private static <K, V> Map<K, V> readMapInternal(Parcel parcel, 
            Map<K, V> map, int size, Class<K> keyClass, Class<V> valueClass)
    {
        for (int i = 0; i < size; i++)
        {
            // The key must be read before the value. Swapping them misaligns every later read in
            // the parcel.
            K key = keyClass.cast(parcel.readValue(keyClass.getClassLoader()));
            V value = valueClass.cast(parcel.readValue(valueClass.getClassLoader()));
            map.put(key, value);
        }
        
        return map;
    }
    
    /**
     * Reads a {@code HashMap} from a {@code Parcel}.
     * 
     * @param <K>
     *        Type of keys for the {@code HashMap}.
     * @param <V>
     *        Type of values for the {@code HashMap}.
     * @param parcel
     *        A parcel that user want to read a {@code HashMap} from.
     * @param keyClass
     *        The {@code Class} information of keys for the {@code HashMap}.
     * @param valueClass
     *        The {@code Class} information of values for the {@code HashMap}.
     * @return
     *        The {@code HashMap} which has keys with {@code keyClass} type and 
     *        values with {@code valueClass} type read from parcel.
     */
    public static <K, V> HashMap<K, V> readHashMap(Parcel parcel, 
            Class<K> keyClass, Class<V> valueClass)
    {
        int size = parcel.readInt();
        
        if (size == NULL_VAL)
            return null;
   
        // The cast cannot fail because readMapInternal returns the same map it was given.
        return (HashMap<K, V>) readMapInternal(parcel, 
                new HashMap<K, V>(size), size, keyClass, valueClass);
    }
    
    /**
     * Reads a {@code HashMap} whose values are two dimension arrays, each
     * value read as {@code write2DimensionArray} wrote it to a {@code Parcel}.
     */
    public static <K, V> HashMap<K, V[][]> readHashMapWith2DArray(Parcel parcel,
            Class<K> keyClass, Class<V> valueClass)
    {
        int size = parcel.readInt();
        
        if (size == NULL_VAL)
            return null;
        
        HashMap<K, V[][]> result = new HashMap<K, V[][]>(size);
        
        for (int i = 0; i < size; i++)
        {
            K key = keyClass.cast(parcel.readValue(keyClass.getClassLoader()));
            V[][] value;
            
            if(valueClass.getSimpleName().equals("String"))
            {
                value = (V[][])read2DimensionStringArray(parcel);
            }
            else if (valueClass.getSimpleName().equals("Integer"))
            {
                value = (V[][])read2DimensionIntArray(parcel);
            }
            else
                throw new ClassCastException("Currently not supprot for read " 
                        + valueClass.getName() + " type arrays");
            
            result.put(key, value);
        }
        
        return result;
    }
    
    
    /**
     * A Hashtable rejects null keys and values, so a map written with nulls throws
     * NullPointerException here.
     */
    public static <K, V> Hashtable<K, V> readHashtable(Parcel parcel, 
            Class<K> keyClass, Class<V> valueClass)
    {
        int size = parcel.readInt();
        
        if (size == NULL_VAL)
            return null;
        
        return (Hashtable<K, V>) readMapInternal(parcel,
                new Hashtable<K, V>(size), size, keyClass, valueClass);
    }
    
    /**
     * Reads a {@code Hashtable} from a {@code Parcel}.
     * 
     * @param <K>
     *         Type of keys for the {@code HashTable}. Must has {@code toString()} method.
     * @param <V>
     *         Type of values for the {@code HashTable}.
     * @param parcel
     *         A parcel that user want to read a {@code Hashtable} from.
     * @param keyClass
     *         The {@code Class} information of keys for the {@code Hashtable}.
     * @param valueClass
     *         The {@code Class} information of values for the {@code Hashtable}.
     *         The arrays in map will be cast to two dimension array *{@code V[][]}.
     * @return
     *         The {@code Hashtable} which has keys with {@code keyClass} type and
     *         values with {@code valueClass} type(*{@code V[][]}) read from parcel.
     */
    public static <K, V> Hashtable<K, V[][]> readHashtableWith2DArray(Parcel parcel,
            Class<K> keyClass, Class<V> valueClass)
    {
        int size = parcel.readInt();

        if (size == NULL_VAL)
            return null;
        
        Hashtable<K, V[][]> result = new Hashtable<K, V[][]>(size);
        
        for (int i = 0; i < size; i++)
        {
            K key = keyClass.cast(parcel.readValue(keyClass.getClassLoader()));
            V[][] value;
            
            // Dispatches on the simple class name. Only String and Integer are handled, and the
            // layout per value must be the one write2DimensionArray produces.
            if(valueClass.getSimpleName().equals("String"))
            {
                value = (V[][])read2DimensionStringArray(parcel);
            }
            else if (valueClass.getSimpleName().equals("Integer"))
            {
                value = (V[][])read2DimensionIntArray(parcel);
            }
            else
                throw new ClassCastException("Currently not supprot for read " 
                        + valueClass.getName() + " type arrays");
            
            result.put(key, value);
        }
        
        return result;
    }
    
    /**
     * Reads a two dimension {@code Integer} array written by
     * {@code write2DimensionArray} from a {@code Parcel}.
     * @param parcel
     *        A parcel that user want to read the array from.
     * @return
     *        The array read from parcel, or {@code null}.
     */
    public static Integer[][] read2DimensionIntArray(Parcel parcel)
    {
        // Reads the layout from write2DimensionArray. For {{1,2}, null} the ints and values are:
        // 2, then 2 and the row, then -1.
        int size = parcel.readInt();

        if (size == NULL_VAL)
            return null;
        
        Integer[][] result = new Integer[size][];
        
        for(int i = 0; i < size; i++)
        {
            // The row length is only checked against NULL_VAL. The row itself comes from
            // readValue, which carries its own length.
            int arraySize = parcel.readInt();

            if (arraySize == NULL_VAL)
                result[i] = null;
            else
            {
                Object[] arrayvalue = null;
                arrayvalue = (Object[])parcel.readValue(String.class.getClassLoader());
                result[i] = Arrays.copyOf(arrayvalue, arrayvalue.length, Integer[].class);
            }
        }
        
        return result;
    }
    
    /**
     * Reads a two dimension {@code String} array written by
     * {@code write2DimensionArray} from a {@code Parcel}.
     * @param parcel
     *        A parcel that user want to read the array from.
     * @return
     *        The array read from parcel, or {@code null}.
     */
    public static String[][] read2DimensionStringArray(Parcel parcel)
    {
        int size = parcel.readInt();

        if (size == NULL_VAL)
            return null;
        
        // Mirrors read2DimensionIntArray. A null row keeps its place, so the outer length always
        // equals the written one.
        String[][] result = new String[size][];
        
        for(int i = 0; i < size; i++)
        {
            int arraySize = parcel.readInt();

            if (arraySize == NULL_VAL)
                result[i] = null;
            else
            {
                String[] arrayvalue = null;
                arrayvalue = (String[])parcel.readValue(String.class.getClassLoader());
                result[i] = arrayvalue;
            }
        }
        
        return result;
    }
    
    public static <K, V> LinkedHashMap<K, V> readLinkedHashMap(Parcel parcel, 
            Class<K> keyClass, Class<V> valueClass)
    {
        int size = parcel.readInt();
        
        if (size == NULL_VAL)
            return null;
        
        // Insertion order follows the order in which writeMap iterated the source map.
        return (LinkedHashMap<K, V>) readMapInternal(parcel, 
                new LinkedHashMap<K, V>(size), size, keyClass, valueClass);
    }
    
    public static <K, V extends Parcelable> Map<K, V> readParcelableMap(Parcel parcel,
            Class<K> keyClass, Class<V> valueClass, boolean isConcurrent)
    {   
        int size = parcel.readInt();
        Map<K, V> map = null;
        
        // On NULL_VAL the method returns null rather than an empty map.
        if (size != NULL_VAL)
        {
            /** 
             * A ConcurrentHashMap is built when the caller asks for one.
             */
            if (isConcurrent)
                map = new ConcurrentHashMap<K, V>(size);
            else
                map = new HashMap<K, V>(size);
            
            for (int i = 0; i < size; i++)
            {
                K key = keyClass.cast(parcel.readValue(keyClass.getClassLoader()));
                // Pairs with writeParcelableValueMap, which writes the key with writeValue and the
                // value with writeParcelable.
                V value = parcel.readParcelable(valueClass.getClassLoader());
                
                map.put(key, value);
            }
        }
        
        return map;
    }
    
    public static <K, V extends Parcelable> LinkedHashMap<K, V> readParcelableLinkedMap(
            Parcel parcel, Class<K> keyClass, Class<V> valueClass)
    {  
        int size = parcel.readInt();
        LinkedHashMap<K, V> map = null;
        
        if (size != NULL_VAL)
        {
            map = new LinkedHashMap<K, V>(size);
            
            for (int i = 0; i < size; i++)
            {
                K key = keyClass.cast(parcel.readValue(keyClass.getClassLoader()));
                V value = parcel.readParcelable(valueClass.getClassLoader());
                
                map.put(key, value);
            }
        }
        
        return map;
    }
    
    public static <K, V extends Parcelable> Hashtable<K, V> readParcelableHashtable(
            Parcel parcel, Class<K> keyClass, Class<V> valueClass)
    {
        int size = parcel.readInt();
        Hashtable<K, V> table = null;
        
        if (size != NULL_VAL)
        {
            // A null Parcelable value throws NullPointerException when put into the Hashtable.
            table = new Hashtable<K, V>(size);
            
            for (int i = 0; i < size; i++)
            {
                K key = keyClass.cast(parcel.readValue(keyClass.getClassLoader()));
                V value = parcel.readParcelable(valueClass.getClassLoader());
                
                table.put(key, value);
            }
        }
        
        return table;
    }
    
    /**
     * Reads a {@code HashSet} from a {@code Parcel}.
     * @param <E>
     *        Type of elements for the {@code HashSet}.
     * @param parcel
     *        A parcel that user want to read a {@code HashSet} from.
     * @param elementClass
     *        The {@code Class} information of elements for the {@code HashSet}.
     * @return
     *        The {@code HashSet} which has elements with {@code E} 
     *        type read from parcel.
     */
    public static <E> HashSet<E> readHashSet(Parcel parcel, Class<E> elementClass)
    {        
        int size = parcel.readInt();
        
        if (size == NULL_VAL)
            return null;
        
        HashSet<E> result = new HashSet<E>(size);
        
        for (int i = 0; i < size; i++)
        {
            // A set written with duplicate-equal elements can come back smaller than the written
            // size.
            E element = elementClass.cast(parcel.readValue(elementClass.getClassLoader()));
            
            result.add(element);
        }
        
        return result;
    }
    
    /**
     * Reads a {@code Parcelable HashSet} from a {@code Parcel}.
     * @param <E>
     *        Type of elements for the {@code HashSet}.
     * @param parcel
     *        A parcel that user want to read a {@code HashSet} from.
     * @param elementClass
     *        The {@code Class} information of elements for the {@code HashSet}.
     * @return
     *        The {@code HashSet} which has elements with {@code E} 
     *        type read from parcel.
     */
    public static <E extends Parcelable> HashSet<E> readParcelableHashSet(Parcel parcel,
            Class<E> elementClass)
    {   
        int size = parcel.readInt();
        
        if (size == NULL_VAL)
            return null;
        
        HashSet<E> result = new HashSet<E>(size);
        
        for (int i = 0; i < size; i++)
        {
            E element = parcel.readParcelable(elementClass.getClassLoader());
            
            result.add(element);
        }
        
        return result;
    }
    
    /**
     * Reads a {@code Serializable List} from a {@code Parcel}.
     * @param <E>
     *        Type of elements for the {@code List}.
     * @param parcel
     *        A parcel that user want to read a {@code List} from.
     * @param elementClass
     *        The {@code Class} information of elements for the {@code List}.
     * @return
     *        The {@code List} which has elements with {@code E} 
     *        type read from parcel.
     */
    public static <E extends Serializable> List<E> readSerializableList(Parcel parcel,
            Class<E> elementClass)
    {
        int size = parcel.readInt();
        
        if (size == NULL_VAL)
            return null;
        
        List<E> result = new ArrayList<E>(size);
        
        for (int i = 0; i < size; i++)
        {
            // Each element is read with readSerializable to pair with writeSerializableList.
            E element = elementClass.cast(parcel.readSerializable());
            
            result.add(element);
        }
        
        return result;
    }
    
    /**
     * Reads a {@code SparseArray} from a {@code Parcel}.
     * @param <E>
     *        Type of elements for the {@code SparseArray}.
     * @param parcel
     *        A parcel that user want to read a {@code SparseArray} from.
     * @param elementClass
     *        The {@code Class} information of elements for the {@code SparseArray}.
     * @return
     *        The {@code SparseArray} which has mapping values with {@code E} 
     *        type read from parcel.
     */
    public static <E extends Parcelable> SparseArray<E> readParcelableSparseArray(
            Parcel parcel, Class<E> elementClass)
    {
        // Unlike the other readers, a written null comes back as an empty SparseArray, never null.
        SparseArray<E> result = new SparseArray<E>();
        
        int size = parcel.readInt();
        
        if (size == NULL_VAL)
            return result;
        
        for (int i = 0; i < size; i++)
        {
            // The int key is read before the element, matching writeParcelableSparseArray.
            int key = parcel.readInt();
            E element = parcel.readParcelable(elementClass.getClassLoader());
            
            result.put(key, element);
        }
        
        return result;
    }
    
    public static <T extends Parcelable> UserInfo[] readUserInfoArray(Parcel parcel)
    {
        int size = parcel.readInt();
        
        if (size == NULL_VAL)
            return null;
        
        UserInfo[] result = new UserInfo[size];
        
        for (int i = 0; i < size; i++)
        {
            boolean isNull = parcel.readInt() == NULL_VAL;
            
            if(!isNull)
            {
                result[i] = (UserInfo) parcel.readValue(UserInfo.class.getClassLoader());
            }
            else
                result[i] = null;
        }
        
        return result;
    }
    
    public static <T extends Parcelable> UserDetailInfo[] readUserDetailInfoArray(Parcel parcel)
    {
        int size = parcel.readInt();
        
        if (size == NULL_VAL)
            return null;
        
        UserDetailInfo[] result = new UserDetailInfo[size];
        
        for (int i = 0; i < size; i++)
        {
            boolean isNull = parcel.readInt() == NULL_VAL;
            
            if(!isNull)
            {
                result[i] = (UserDetailInfo) parcel.readValue(UserDetailInfo.class.getClassLoader());
            }
            else
                result[i] = null;
        }
        
        return result;
    }
    
    public static <T extends Parcelable> List[] readListArray(
            Parcel parcel, Parcelable.Creator<T> creator)
    {
        int size = parcel.readInt();
        
        if (size == NULL_VAL)
            return null;
        
        List[] result = new List[size];
        
        for (int i = 0; i < size; i++)
        {
            // The int before each list is used only as a null marker. readTypedList reads its own
            // element count afterwards.
            boolean isNull = parcel.readInt() == NULL_VAL;
            
            if (!isNull)
            {
                result[i] = new ArrayList<T>();
                
                parcel.readTypedList(result[i], creator);
            }
            else
                result[i] = null;
        }
        
        return result;
    }
    
    /**
     * Reads a {@code Map} which has key type {@code String} 
     * and value type {@code Hashtable<String, String>} 
     * from a {@code Parcel}.
     * 
     * @param parcel
     *        A parcel that user want to read a {@code Map} from.
     * @param isOrdered
     *        Whether a {@code LinkedHashMap} is built.
     */
    public static Map<String, Hashtable<String, String>> readMapWithHashtableValue(
            Parcel parcel, boolean isOrdered)
    {
        // Pairs with writeMapWithHashtableValue: a readString key, then a nested map in writeMap
        // layout.
        int size = parcel.readInt();
        
        if (size == NULL_VAL)
            return null;
        
        Map<String, Hashtable<String, String>> result;
        
        // isOrdered keeps the writer's iteration order by building a LinkedHashMap.
        if(isOrdered)
            result = new LinkedHashMap<String, Hashtable<String, String>>(size);
        else
            result = new HashMap<String, Hashtable<String, String>>(size);
        
        for (int i = 0; i < size; i++)
        {
            String key = parcel.readString();
            Hashtable<String, String> value = 
                    ParcelHelper.readHashtable(parcel, String.class, String.class);
            
            result.put(key, value);
        }
        
        return result;
    }
    
    public static Map<String, Hashtable<String, String>> readMapWithHashtableValue(
            Parcel parcel)
    {
        return ParcelHelper.readMapWithHashtableValue(parcel, false);
    }
    
    public static <K> Map<K, String[]> readMapWithStringArrayValue(
            Parcel parcel, Class<K> keyClass, boolean isOrdered)
    {
        int size = parcel.readInt();
        // Logs the raw size, which includes -1 for a null map.
        android.util.Log.d("Drateto", "Map size = " + size);
        
        if (size == NULL_VAL)
            return null;
    
        Map<K, String[]> result;
        
        if (isOrdered)
            result = new LinkedHashMap<K, String[]>(size);
        else
            result = new HashMap<K, String[]>(size);
        
        for (int i = 0; i < size; i++)
        {
            K key = keyClass.cast(parcel.readValue(keyClass.getClassLoader()));
            
            int valueSize = parcel.readInt();
            String[] value = null;
            
            if (valueSize != NULL_VAL)
            {
                // The array is presized from the written length because readStringArray fills an
                // existing array. The lengths must agree, or the parcel read fails.
                value = new String[valueSize];
                parcel.readStringArray(value);
            }
            
            result.put(key, value);
        }
        
        return result;
    }
    
    public static <K> Map<K, String[]> readMapWithStringArrayValue(
            Parcel parcel, Class<K> keyClass)
    {
        return ParcelHelper.readMapWithStringArrayValue(parcel, keyClass, false);
    }
    
    public static <K, V extends Parcelable> Map<K, List<V>> readParcelableValueListMap
    (Parcel parcel, Class<K> keyClass, Parcelable.Creator<V> creator, boolean isConcurrent)
    {
        int size = parcel.readInt();
        
        if (size == NULL_VAL)
            return null;
    
        Map<K, List<V>> result;
        
        if (isConcurrent)
            result = new ConcurrentHashMap<K, List<V>>(size);
        else
            result = new HashMap<K, List<V>>(size);
        
        for (int i = 0; i < size; i++)
        {
            K key = keyClass.cast(parcel.readValue(keyClass.getClassLoader()));
            
            List<V> list = new ArrayList<V>();
            
            // createTypedArrayList reads the count written by writeTypedList and returns null for
            // a null list, so map values can be null. The ArrayList created just above is
            // discarded.
            list = parcel.createTypedArrayList(creator); 

            result.put(key, list);
        }
        
        return result;
    }
    
    /********************************
     *    Write method area
     ********************************/
    
    public static <K> void write2DimensionArray(Parcel parcel, K[][] array)
    {
        // Layout: outer length, then per row either NULL_VAL or the row length followed by
        // writeValue(row). Example: {{"a","b"}, null} is written as 2, 2, ["a","b"], -1.
        if (array == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
        }
        
        int outerSize = array.length;
        
        parcel.writeInt(outerSize);
        
        for(int i = 0; i < outerSize; i++)
        {
            if(array[i] == null)
                parcel.writeInt(NULL_VAL);
            else
            {
                int innerSize = array[i].length;
                parcel.writeInt(innerSize);
                parcel.writeValue(array[i]);
            }
        }
    }
    
    public static void writeDrawable(Parcel parcel, Drawable drawable,
            int flags)
    {
        // The 1 written for a present drawable is what readDrawable checks against NULL_VAL.
        if (drawable == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
            
        }
        else
            parcel.writeInt(1);

        // Only a BitmapDrawable is supported. Any other Drawable throws ClassCastException here.
        parcel.writeParcelable(((BitmapDrawable)drawable).getBitmap(), flags);
    }
    
    public static void writeDrawableArray(Parcel parcel, Drawable[] array,
            int flags)
    {
        if (array == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
        }
        
        int size = array.length;
        parcel.writeInt(size);
        
        // Null elements are allowed, since writeDrawable writes its own null marker.
        for (int i = 0; i < size; i++)
            writeDrawable(parcel, array[i], flags);
    }
    
    /**
     * Writes a {@code Map} to a {@code Parcel}.
     * @param <K>
     *        Type of keys for the {@code Map}.
     * @param <V>
     *        Type of values for the {@code Map}.
     * @param parcel
     *        A parcel that user want to write a {@code Map} to.
     * @param flag
     *        Not used.
     * @param map
     *        The {@code Map} which user want to write.
     */
    public static <K, V> void writeMap(Parcel parcel, int flag, Map<K, V> map)
    {
        if (map == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
        }
        
        // The count must equal the number of pairs that follow, because readers loop exactly this
        // many times.
        parcel.writeInt(map.size());
        
        for (Map.Entry<K, V> entry : map.entrySet())
        {
            K key = entry.getKey();
            V value = entry.getValue();
            
            // Key and value alternate, and readMapInternal reads them back in that order. Values
            // must be types writeValue accepts, or it throws.
            parcel.writeValue(key);
            parcel.writeValue(value);
        }
    }
    
    public static <K, V> void writeMapWith2DArray(Parcel parcel, int flag, 
            Map<K, V[][]> map)
    {
        if (map == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
        }
        
        parcel.writeInt(map.size());
        
        for (Map.Entry<K, V[][]> entry : map.entrySet())
        {
            K key = entry.getKey();
            V[][] values = entry.getValue();
            
            parcel.writeValue(key);
            
            // A null value is written as NULL_VAL by write2DimensionArray.
            write2DimensionArray(parcel, values);
        }
    }
    
    /**
     * Writes a {@code Map} with {@code String} keys and
     * {@code Hashtable<String, String>} values to a {@code Parcel}.
     */
    public static void writeMapWithHashtableValue(Parcel parcel, 
            int flag, Map<String, Hashtable<String, String>> map)
    {
        if (map == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
        }
        
        parcel.writeInt(map.size());
        
        for (Map.Entry<String, Hashtable<String, String>> entry : map.entrySet())
        {
            String key = entry.getKey();
            Hashtable<String, String> valueList = entry.getValue();
            
            // Written with writeString because readMapWithHashtableValue reads the key with
            // readString, not readValue.
            parcel.writeString(key);
            
            // Nested in writeMap layout, so readHashtable can read it back. A null value becomes
            // NULL_VAL.
            writeMap(parcel, flag, valueList);
        }
    }
    
    /**
     * Writes a {@code Map} with {@code String[]} values to a {@code Parcel};
     * a {@code null} value is written as {@code NULL_VAL}.
     */
    public static <K> void writeMapWithStringArrayValue(Parcel parcel, 
            int flag, Map<K, String[]> map)
    {
        if (map == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
        }
        
        parcel.writeInt(map.size());
        
        for (Map.Entry<K, String[]> entry : map.entrySet())
        {
            K key = entry.getKey();
            String[] values = entry.getValue();
            
            // The key is always written, even when the value is null, so a null value still takes
            // up one entry.
            parcel.writeValue(key);
            
            if (values == null)
            {
                parcel.writeInt(NULL_VAL);
                continue;
            }
            
            int valueSize = values.length;
            
            // The length is written ahead of the array so the reader can presize the array passed
            // to readStringArray.
            parcel.writeInt(valueSize);
            parcel.writeStringArray(entry.getValue());
        }
    }
    
    public static <K, V extends Parcelable> void writeParcelableValueListMap(Parcel parcel, 
            int flag, 
            Map<K, List<V>> map)
    {
        if (map == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
        }
        
        parcel.writeInt(map.size());
        
        for (Map.Entry<K, List<V>> entry : map.entrySet())
        {
            K key = entry.getKey();
            parcel.writeValue(key);
            
            List<V> value = entry.getValue(); 
            
            // writeTypedList writes its own count, or -1 for a null list, which
            // createTypedArrayList understands.
            parcel.writeTypedList(value);
        }
    }
    
    /**
     * Writes a {@code Map} to a {@code Parcel} if every values in the
     * map are parcelable type.
     * @param <K>
     *        Type of keys for the {@code Map}.
     * @param <V>
     *        Type of values for the {@code Map}.
     * @param parcel
     *        A parcel that user want to write a {@code Map} to.
     * @param flag
     *        A flag used to write {@code Parcelable} object.
     * @param map
     *        The {@code Map} which user want to write.
     */
    public static <K, V extends Parcelable> void writeParcelableValueMap(
            Parcel parcel, 
            int flag, 
            Map<K, V> map)
    {
        if (map == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
        }
        
        parcel.writeInt(map.size());
        
        for (Map.Entry<K, V> entry : map.entrySet())
        {
            K key = entry.getKey();
            parcel.writeValue(key);
            
            V value = entry.getValue(); 
            
            // A null value is accepted by writeParcelable and comes back null from readParcelable.
            parcel.writeParcelable(value, flag);
        }
    }
    
    /**
     * Writes a {@code HashSet} to a {@code Parcel}.
     * @param <E>
     *        Type of elements for the {@code HashSet}.
     * @param parcel
     *        A parcel that user want to write a {@code HashSet} to.
     * @param set
     *        The {@code HashSet} which user want to write.
     */
    public static <E> void writeHashSet(Parcel parcel, Set<E> set)
    {       
        if (set == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
        }
        else 
            parcel.writeInt(set.size());

        // Elements go through writeValue, so they must be types Parcel can write.
        for (E element : set)
            parcel.writeValue(element);
    }
    
    /**
     * Writes a {@code Parcelable HashSet} to a {@code Parcel}.
     * @param <E>
     *        Type of elements for the {@code HashSet}.
     * @param parcel
     *        A parcel that user want to write a {@code HashSet} to.
     * @param flags
     *        A flag used to write {@code Parcelable} object.
     * @param set
     *        The {@code HashSet} which user want to write.
     */
    public static <E extends Parcelable> void writeParcelableHashSet(
            Parcel parcel, int flags, Set<E> set)
    {       
        if (set == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
        }
        else 
            parcel.writeInt(set.size());

        for (E element : set)
            parcel.writeParcelable(element, flags);
    }
    
    /**
     * Writes a {@code Serializable List} to a {@code Parcel}.
     * @param <E>
     *        Type of elements for the {@code List}.
     * @param parcel
     *        A parcel that user want to write a {@code List} to.
     * @param flags
     *        Not used.
     * @param set
     *        The {@code List} which user want to write.
     */
    public static <E extends Serializable> void writeSerializableList(
            Parcel parcel, int flags, List<E> set)
    {
        if (set == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
        }
        else 
            parcel.writeInt(set.size());

        // Each element is serialized on its own, so objects shared between elements are duplicated
        // on read.
        for (E element : set)
            parcel.writeSerializable(element);
    }
    
    public static <E extends Parcelable> void writeParcelableSparseArray(
            Parcel parcel, SparseArray<E> array, int flags)
    {
        if (array == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
        }
        else
        {
            int size = array.size();
            parcel.writeInt(size);
            
            // keyAt walks keys in ascending order. The size is taken once, so the array must not
            // change while writing.
            for (int i = 0; i < size; i++)
            {
                int key = array.keyAt(i);
                E element = array.get(key);
                
                parcel.writeInt(key);
                parcel.writeParcelable(element, flags);
            }
        }
    }
    
    public static void writeUserInfoArray(Parcel parcel, UserInfo[] array)
    {
        if (array == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
        }
        else 
            parcel.writeInt(array.length);

        int length = array.length;
        
        for (int i = 0; i < length; i++)
        {
            if(array[i] == null)
                parcel.writeInt(NULL_VAL);
            else
            {
                parcel.writeInt(array.length);
                parcel.writeValue(array[i]);
            }
        }
    }
    
    public static void writeUserDetailInfoArray(Parcel parcel, UserDetailInfo[] array)
    {
        if (array == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
        }
        else 
            parcel.writeInt(array.length);
        
        int length = array.length;
        
        for (int i = 0; i < length; i++)
        {
            if(array[i] == null)
                parcel.writeInt(NULL_VAL);
            else
            {
                parcel.writeInt(array.length);
                parcel.writeValue(array[i]);
            }
        }
    }
    
    public static void writeListArray(Parcel parcel, List[] array)
    {
        if (array == null)
        {
            parcel.writeInt(NULL_VAL);
            return;
        }
        
        int size = array.length;
        
        parcel.writeInt(size);
        
        for (int i = 0; i < size; i++)
        {
            if (array[i] == null)
            {
                parcel.writeInt(NULL_VAL);
            }
            else
            {
                // This count is only a null marker for readListArray. writeTypedList then writes
                // the count again itself.
                parcel.writeInt(array[i].size());
                parcel.writeTypedList(array[i]);
            }
        }
    }
}
