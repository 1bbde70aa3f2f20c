/*
 * Static helpers that flatten arrays, collections, sparse arrays and bitmap drawables into an
 * Android Parcel and rebuild them from it. Every writer starts with an int header that is either
 * the element count or NULL_VAL for a null container, followed by the entries in iteration order.
 * Each reader consumes exactly the layout its matching writer produced. Calls must therefore
 * happen in the same order and with the same element types on both sides, or every later read in
 * the parcel is misaligned.
 */
package com.drateto.loginflow;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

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

public class ParcelHelper {
	
	/**
	 * Header value that marks a null container, row or drawable; it is distinct from any real
	 * size, which is never negative.
	 */
	public static final int NULL_VAL = -1;
	/**
	 * Only static members, so instances are never needed.
	 */
	private ParcelHelper() {
		
	}
	
	/**
	 * Reads the layout from write2DimensionArray: outer count, then for each row either NULL_VAL
	 * or its length followed by the row written with writeValue.
	 */
	public static Integer[][] read2DimensionIntArray(Parcel in) {
		int length = in.readInt();
		if (length == NULL_VAL) return null;
		
		Integer[][] array = new Integer[length][];
		for (int i = 0 ; i < length ; i ++ ) {
			// The row length only signals null versus present here; the row itself carries its own
			// size inside readValue.
			int arrayLen = in.readInt();
			if(arrayLen != NULL_VAL) {
				Object[] row = (Object[])in.readValue(String.class.getClassLoader());
				// The row comes back as a plain Object[], so it is copied into an Integer[] of the
				// same length; a direct cast to Integer[] would throw ClassCastException.
				array[i] = Arrays.copyOf(row, row.length, Integer[].class);
			}else {
				array[i] = null;
			}
		}
		
		return array;
	}
	
	/**
	 * Same layout as the Integer reader, but a String[] row comes back from readValue already
	 * typed, so it is cast directly.
	 */
	public static String[][] read2DimensionStringArray(Parcel in) {
		int length = in.readInt();
		if (length == NULL_VAL) return null;
		
		String[][] array = new String[length][];
		for (int i = 0 ; i < length ; i ++ ) {
			int arrayLen = in.readInt();
			if(arrayLen != NULL_VAL) {
				array[i] = (String[])in.readValue(String.class.getClassLoader());
			}else {
				array[i] = null;
			}
		}
		
		return array;
	}
	
	public static Drawable readDrawable(Parcel in) {
		// Any header other than NULL_VAL counts as present; writeDrawable writes 1.
		boolean isEmpty = (in.readInt() == NULL_VAL);
		if (isEmpty) return null;
		
		Bitmap bitmap = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
		Drawable drawable = new BitmapDrawable(bitmap);
		
		return drawable;
	}
	
	/**
	 * Outer count, then one readDrawable record per slot, so null slots come back as null.
	 */
	public static Drawable[] readDrawableArray(Parcel in) {
		int length = in.readInt();
		
		if (length == NULL_VAL) return null;
		
		Drawable[] drawable = new Drawable[length];
		for (int i = 0 ; i < length ; i ++) {
			drawable[i] = readDrawable(in);
		}
		
		return drawable;
	}
	
	/**
	 * Count header, then key/value pairs read by readMapInternal; pairs with writeMap.
	 */
	public static <K, V> HashMap<K, V> readHashMap(Parcel in, Class<K> key, Class<V> val) {
		int length = in.readInt();
		if (length == NULL_VAL) return null;
		
		HashMap<K, V> map = new HashMap<K, V>(length);
		map = (HashMap<K, V>) readMapInternal(in, map, length, key, val);
		
		return map;
	}
	
	/**
	 * Pairs with writeMapWith2DArray. Each key is followed by a full 2D array record, which may
	 * itself be NULL_VAL.
	 */
	public static <K, V> HashMap<K, V[][]> readHashMapWith2DArray(Parcel in, Class<K> key, Class<V> val) {
		int length = in.readInt();
		if (length == NULL_VAL) return null;
		
		HashMap<K, V[][]> map = new HashMap<K, V[][]>(length);
		for (int i = 0; i < length; i++) {
			K k = key.cast(in.readValue(key.getClassLoader()));
			V[][] v = null;
			// The element type is chosen by simple class name, so only String and Integer are
			// accepted. Any other type throws after its key has already been consumed from the
			// parcel.
			if (val.getSimpleName().equals("String")) {
				v = (V[][]) read2DimensionStringArray(in);
			} else if (val.getSimpleName().equals("Integer")) {
				v = (V[][]) read2DimensionIntArray(in);
			} else {
				throw new ClassCastException("Currently not supprot for read " + val.getName() + " type arrays");
			}
			map.put(k, v);
		}
		
		return map;
	}
	
	/**
	 * Pairs with writeHashSet: count, then each element read with readValue and cast. An element
	 * of another type raises ClassCastException.
	 */
	public static <E> HashSet<E> readHashSet(Parcel in, Class<E> E) {
		int length = in.readInt();
		if (length == NULL_VAL) return null;
		
		HashSet<E> set = new HashSet<E>(length);
		for(int i = 0 ; i < length ; i ++) {
			E obj = E.cast(in.readValue(E.getClassLoader()));
			set.add(obj);
		}
		
		return set;
	}
	
	public static <K, V> Hashtable<K, V> readHashtable(Parcel in, Class<K> key, Class<V> val) {
		int length = in.readInt();
		if (length == NULL_VAL) return null;
		
		Hashtable<K, V> map = new Hashtable<K, V>(length);
		map = (Hashtable<K, V>) readMapInternal(in, map, length, key, val);
		
		return map;
	}
	
	public static <K, V> Hashtable<K, V[][]> readHashtableWith2DArray(Parcel in, Class<K> key, Class<V> val) {
		int length = in.readInt();
		if (length == NULL_VAL) return null;
		
		Hashtable<K, V[][]> map = new Hashtable<K, V[][]>(length);
		for (int i = 0; i < length; i++) {
			K k = key.cast(in.readValue(key.getClassLoader()));
			V[][] v = null;
			if (val.getSimpleName().equals("String")) {
				v = (V[][]) read2DimensionStringArray(in);
			} else if (val.getSimpleName().equals("Integer")) {
				v = (V[][]) read2DimensionIntArray(in);
			} else {
				throw new ClassCastException("Currently not supprot for read " + val.getName() + " type arrays");
			}
			map.put(k, v);	//v may contain null values. 
		}
		
		return map;
	}
	
	public static <K, V> LinkedHashMap<K, V> readLinkedHashMap(Parcel in, Class<K> key, Class<V> val) {
		int length = in.readInt();
		if (length == NULL_VAL) return null;
		
		LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(length);
		map = (LinkedHashMap<K, V>) readMapInternal(in, map, length, key, val);
		
		return map;
	}
	
	/**
	 * Pairs with writeListArray. The per-row int only separates null rows from present ones;
	 * readTypedList then fills a fresh ArrayList using the creator.
	 */
	public static <T extends Parcelable> List<T>[] readListArray(Parcel in, Parcelable.Creator<T> creator) {
		int length = in.readInt();
		if (length == NULL_VAL) return null;
		
		@SuppressWarnings("unchecked")
		List<T>[] list = new List[length];
		for(int i = 0 ; i < length ; i ++) {
			int innerLen = in.readInt();
			if(innerLen != NULL_VAL) {
				list[i] = new ArrayList<T>();
				in.readTypedList(list[i], creator);
			}else {
				list[i] = null;
			}
		}
		
		return list;
	}
	
	/**
	 * Reads length key/value pairs, key first, into the map the caller already created, and
	 * returns that same map. A key or value of the wrong class raises ClassCastException from
	 * cast.
	 */
	private static <K, V> Map<K, V> readMapInternal(final Parcel in, 
			Map<K, V> map, final int length, Class<K> key, Class<V> val) {
		for ( int i = 0 ;i < length ;i ++) {
			K k = key.cast(in.readValue(key.getClassLoader()));
			V v = val.cast(in.readValue(val.getClassLoader()));
			map.put(k, v);
		}
		
		return map;
	}
	
	/**
	 * Defaults to an unordered HashMap; use the boolean overload to keep insertion order.
	 */
	public static Map<String, Hashtable<String, String>> readMapWithHashtableValue(Parcel in) {
		return readMapWithHashtableValue(in, false);
	}
	
	public static <K> Map<K, String[]> readMapWithStringArrayValue(Parcel in, Class<K> key) {
		return readMapWithStringArrayValue(in, key, false);
	}
	
	/**
	 * Pairs with writeParcelableHashSet; each element is restored through its own Parcelable
	 * creator via the element class loader.
	 */
	public static <E extends Parcelable> HashSet<E> readParcelableHashSet(Parcel in, Class<E> E) {
		int length = in.readInt();
		if (length == NULL_VAL) return null;
		
		HashSet<E> set = new HashSet<E>(length);
		for(int i = 0 ; i < length ; i ++) {
			E obj = in.readParcelable(E.getClassLoader());
			set.add(obj);
		}
		
		return set;
	}
	
	/**
	 * Pairs with writeParcelableValueMap: a key written with writeValue, then the value with
	 * writeParcelable.
	 */
	public static <K, V extends Parcelable> Hashtable<K, V> readParcelableHashtable(final Parcel in, 
			Class<K> key, Class<V> val) {
		int length = in.readInt();
		if (length == NULL_VAL) return null;
		
		Hashtable<K, V> map = new Hashtable<K, V>(length);
		for(int i = 0 ; i < length ; i ++) {
			K k = key.cast(in.readValue(key.getClassLoader()));
			V v = in.readParcelable(val.getClassLoader());
			map.put(k, v);
		}
		
		return map;
	}
	
	public static <K, V extends Parcelable> LinkedHashMap<K, V> readParcelableLinkedMap(final Parcel in, 
			Class<K> key, Class<V> val) {
		int length = in.readInt();
		if (length == NULL_VAL) return null;
		
		LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(length);
		for(int i = 0 ; i < length ; i ++) {
			K k = key.cast(in.readValue(key.getClassLoader()));
			V v = in.readParcelable(val.getClassLoader());
			map.put(k, v);
		}
		
		return map;
	}
	
	/**
	 * Same record layout as the other Parcelable-value readers; isThreadSafe picks
	 * ConcurrentHashMap over HashMap.
	 */
	public static <K, V extends Parcelable> Map<K, V> readParcelableMap(final Parcel in, 
			Class<K> key, Class<V> val, boolean isThreadSafe) {
		int length = in.readInt();
		if (length == NULL_VAL) return null;

		Map<K, V> map = (isThreadSafe)? new ConcurrentHashMap<K, V>(length) : new HashMap<K, V>(length);
		for(int i = 0 ; i < length ; i ++) {
			K k = key.cast(in.readValue(key.getClassLoader()));
			V v = in.readParcelable(val.getClassLoader());
			map.put(k, v);
		}
		
		return map;
	}
	
	/**
	 * Unlike the other readers, a NULL_VAL header yields an empty SparseArray rather than null.
	 * Each entry is an int key followed by a Parcelable.
	 */
	public static <E extends Parcelable> SparseArray<E> readParcelableSparseArray(final Parcel in, 
			Class<E> val) {
		SparseArray<E> array = new SparseArray<E>();
		int length = in.readInt();
		if (length == NULL_VAL) return array;
		
		for(int i = 0 ; i < length ; i ++) {
			int index = in.readInt();
			E value = in.readParcelable(val.getClassLoader());
			array.put(index, value);
		}
		
		return array;
	}
	
	/**
	 * Pairs with writeParcelableValueListMap; each value list is rebuilt by createTypedArrayList,
	 * which matches the writeTypedList layout.
	 */
	public static <K, V extends Parcelable> Map<K, List<V>> readParcelableValueListMap(final Parcel in, 
			Class<K> K, Parcelable.Creator<V> creator, boolean isThreadSafe) {
		int length = in.readInt();
		if (length == NULL_VAL) return null;
		
		Map<K, List<V>> map = (isThreadSafe)? 
				new ConcurrentHashMap<K, List<V>>(length) : new HashMap<K, List<V>>(length);
		for(int i = 0 ; i < length ; i ++) {
			K k = K.cast(in.readValue(K.getClassLoader()));
			List<V> v = new ArrayList<V>();
			v = in.createTypedArrayList(creator);
			map.put(k, v);
		}
		
		return map;
	}
	
	/**
	 * Count, then each element read with readSerializable; pairs with writeSerializableList.
	 */
	public static <E extends Serializable> List<E> readSerializableList(final Parcel in, Class<E> E) {
		int length = in.readInt();
		if (length == NULL_VAL) return null;
		
		List<E> list = new ArrayList<E>(length);
		for(int i = 0 ; i < length ; i ++ ) {
			E element = E.cast(in.readSerializable());
			list.add(element);
		}
		
		return list;
	}
	
	/**
	 * Example: {{"a","b"}, null} is written as 2, then 2 and the row value, then -1.
	 * read2DimensionStringArray turns that back into a two-row array whose second row is null.
	 */
	public static <K> void write2DimensionArray(Parcel dest, K[][] array) {
		if(array == null) {
			dest.writeInt(NULL_VAL);
			return;
		}
		
		int len = array.length;
		dest.writeInt(len);
		for (int i = 0; i < len; i++) {
			if (array[i] == null) {
				dest.writeInt(NULL_VAL);
			} else {
				dest.writeInt(array[i].length);
				dest.writeValue(array[i]);
			}
		}
	}
	
	/**
	 * Only BitmapDrawable instances can be written; any other Drawable subclass throws
	 * ClassCastException at the cast. Only the bitmap is stored, so other drawable state is not
	 * kept.
	 */
	public static void writeDrawable(Parcel dest, Drawable drawable, int flag) {
		if (drawable == null) {
			dest.writeInt(NULL_VAL);
			return;
		}
		
		dest.writeInt(1);
		Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
		dest.writeParcelable(bitmap, flag);
	}
	
	public static void writeDrawableArray(Parcel dest, Drawable[] array, int flag) {
		if (array == null) {
			dest.writeInt(NULL_VAL);
			return;
		}

		int length = array.length;
		dest.writeInt(length);
		for (int i = 0 ; i < length ; i ++) {
			writeDrawable(dest, array[i], flag);
		}
	}
	
	/**
	 * Elements go through writeValue, so each must be a type Parcel can write generically. Order
	 * follows the set's iterator.
	 */
	public static <E> void writeHashSet(Parcel dest, Set<E> set) {
		if (set == null) {
			dest.writeInt(NULL_VAL);
			return;
		}
		dest.writeInt(set.size());
		for(E obj : set) {
			dest.writeValue(obj);
		}
	}
	
	/**
	 * Per row it writes NULL_VAL or the list size, then writeTypedList. readListArray expects
	 * exactly this sequence.
	 */
	public static void writeListArray(Parcel in, List<? extends Parcelable>[] array) {
		if(array == null) {
			in.writeInt(NULL_VAL);
			return;
		}
		
		int len = array.length;
		in.writeInt(len);
		for (int i = 0; i < len; i++) {
			if (array[i] == null) {
				in.writeInt(NULL_VAL);
			} else {
				in.writeInt(array[i].size());
				in.writeTypedList(array[i]);
			}
		}
	}
	
	/**
	 * Layout read by readHashMap, readHashtable, readLinkedHashMap and readMapInternal: a size,
	 * then each key and value through writeValue.
	 */
	public static <K, V> void writeMap(Parcel in, int flag, Map<K, V> map) {
		if(map == null) {
			in.writeInt(NULL_VAL);
			return;
		}
		int len = map.size();
		in.writeInt(len);
		for (Map.Entry<K, V> entity : map.entrySet()) {
			in.writeValue(entity.getKey());
			in.writeValue(entity.getValue());
		}
			
	}
	
	public static <K, V> void writeMapWith2DArray(Parcel in, int flag, Map<K, V[][]> map) {
		if(map == null) {
			in.writeInt(NULL_VAL);
			return;
		}
		int len = map.size();
		in.writeInt(len);
		for (Map.Entry<K, V[][]> entity : map.entrySet()) {
			in.writeValue(entity.getKey());
			write2DimensionArray(in, entity.getValue());
		}
	}
	
	/**
	 * Keys use writeString and values use writeMap, which matches readMapWithHashtableValue
	 * calling readString and then readHashtable.
	 */
	public static void writeMapWithHashtableValue(Parcel in, int flag, Map<String, Hashtable<String, String>> map) {
		if(map == null) {
			in.writeInt(NULL_VAL);
			return;
		}
		int len = map.size();
		in.writeInt(len);
		for (Map.Entry<String, Hashtable<String, String>> entity : map.entrySet()) {
			in.writeString(entity.getKey());
			writeMap(in, flag, entity.getValue());
		}
	}
	
	/**
	 * The extra length int lets the reader allocate the array before readStringArray fills it. A
	 * null array writes only NULL_VAL, with no string array after it.
	 */
	public static <K> void writeMapWithStringArrayValue(Parcel in, int flag, Map<K, String[]> map) {
		if(map == null) {
			in.writeInt(NULL_VAL);
			return;
		}
		int len = map.size();
		in.writeInt(len);
		for (Map.Entry<K, String[]> entity : map.entrySet()) {
			in.writeValue(entity.getKey());
			String[] array = entity.getValue();
			if(array == null) {
				in.writeInt(NULL_VAL);
				continue;
			}
			in.writeInt(array.length);
			in.writeStringArray(entity.getValue());
		}
	}
	
	public static  <E extends Parcelable> void writeParcelableHashSet(Parcel dest, int flag, Set<E> set) {
		if (set == null) {
			dest.writeInt(NULL_VAL);
			return;
		}
		dest.writeInt(set.size());
		for(Parcelable obj : set) {
			dest.writeParcelable(obj, flag);
		}
	}
	
	/**
	 * Entries are written in keyAt order, from 0 to size-1, as an int key followed by the
	 * Parcelable value.
	 */
	public static <E extends Parcelable> void writeParcelableSparseArray(Parcel dest, 
			SparseArray<E> array, int flag) {
		if (array == null) {
			dest.writeInt(NULL_VAL);
			return;
		}
		int size = array.size();
		dest.writeInt(size);
		for(int i = 0 ; i < size ; i ++) {
			int key = array.keyAt(i);
			Parcelable val = array.get(key);
			dest.writeInt(key);
			dest.writeParcelable(val, flag);
		}
	}
	
	/**
	 * No per-entry null marker is written for the list; writeTypedList handles the list's own
	 * encoding.
	 */
	public static <K, V extends Parcelable> void writeParcelableValueListMap(Parcel in, 
			int flag, Map<K, List<V>> map) {
		if(map == null) {
			in.writeInt(NULL_VAL);
			return;
		}
		int len = map.size();
		in.writeInt(len);
		for (Map.Entry<K, List<V>> entity : map.entrySet()) {
			in.writeValue(entity.getKey());
			in.writeTypedList(entity.getValue());
		}
	}
	
	public static <K, V extends Parcelable> void writeParcelableValueMap(Parcel in, int flag, Map<K, V> map) {
		if(map == null) {
			in.writeInt(NULL_VAL);
			return;
		}
		int len = map.size();
		in.writeInt(len);
		for (Map.Entry<K, V> entity : map.entrySet()) {
			in.writeValue(entity.getKey());
			in.writeParcelable(entity.getValue(), flag);
		}
	}
	
	/**
	 * Pairs with readSerializableList: a size, then one writeSerializable per element.
	 */
	public static <E extends Serializable> void writeSerializableList(Parcel dest, int flag, List<E> list) {
		if (list == null) {
			dest.writeInt(NULL_VAL);
			return;
		}
		dest.writeInt(list.size());
		for(E element : list) {
			dest.writeSerializable(element);
		}
	}
	
	/**
	 * Reads the writeMapWithHashtableValue layout; isLinked keeps the written order by using
	 * LinkedHashMap.
	 */
	public static Map<String, Hashtable<String, String>> readMapWithHashtableValue(Parcel in, 
			boolean isLinked) {
		int len = in.readInt();
		if(len == NULL_VAL) return null;
		Map<String, Hashtable<String, String>> map = (isLinked) ? new LinkedHashMap<String, Hashtable<String, String>>(len) : new HashMap<String, Hashtable<String, String>>(len);
		for ( int i = 0 ;i < len ;i ++) {
			String k = in.readString();
			Hashtable<String, String> v = readHashtable(in, String.class, String.class);
			map.put(k, v);
		}
		
		return map;
	}
	
	/**
	 * Reads the writeMapWithStringArrayValue layout. An inner NULL_VAL maps the key to null;
	 * otherwise a String array of that length is allocated and filled.
	 */
	public static <K> Map<K,String[]> readMapWithStringArrayValue(Parcel in, Class<K> key, boolean isLinked) {
		int len = in.readInt();
		Log.d("Drateto", "Map size = " + len);
		if(len == NULL_VAL) return null;
		Map<K, String[]> map = (isLinked) ? new LinkedHashMap<K, String[]>(len) : new HashMap<K, String[]>(len);
		for ( int i = 0 ;i < len ;i ++) {
			K k = key.cast(in.readValue(key.getClassLoader()));
			int innerLen = in.readInt();
			String[] v;
			
			if(innerLen != NULL_VAL) {
				v = new String[innerLen];
				in.readStringArray(v);	
			}else {
				v = null;
			}
			
			map.put(k, v);
		}
		
		return map;
	}
}
