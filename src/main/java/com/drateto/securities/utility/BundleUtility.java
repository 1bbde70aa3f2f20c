/*
 * Converts arrays, lists, maps and Hashtables into android.os.Bundle entries and back, so
 * structured data can be carried anywhere a Bundle is accepted. Each put method has a matching get
 * method, and the get method only works on data written by its own partner, with the same key.
 * Most pairs store the data in a child Bundle placed under the given key, and use the decimal
 * strings "0", "1", … as keys for list or array positions. Nested types reuse the simpler pairs:
 * putStringArray2D, putHashtableString, putSerializableArray and putListSerializable are called
 * from inside their wrappers. The "Linked…" and "…StringString" variants instead write parallel
 * key and value ArrayLists straight into the caller's bundle under derived keys such as key +
 * "_KeyList", which keeps the map's iteration order. The getters handle a missing or empty entry
 * differently: some return null and others return an empty collection.
 */
package com.drateto.securities.utility;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import com.drateto.securities.object.JSONItem;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.WebButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Holds only static methods and no fields, so calls share no state beyond the Bundle objects that
 * callers pass in.
 */
public class BundleUtility {
	/*   String   */
	//String[][]
	public static void putStringArray2D(Bundle bundle, String key, String[][] value) {
		// Row i is stored as a String[] under the key String.valueOf(i). A null outer array still
		// stores an empty child bundle, so the key is present afterwards.
		Bundle b = new Bundle();
		if (value!=null) {
			int len1 = value.length;
			for (int i=0; i<len1; i++) {
				b.putStringArray(String.valueOf(i), value[i]);
			}
		}
		bundle.putBundle(key, b);
	}
	public static String[][] getStringArray2D(Bundle bundle, String key) {
		Bundle b = bundle.getBundle(key);
		// A null array and a zero-length array both leave the child bundle empty, so both come
		// back as null rather than as an empty array.
		if (b!=null && b.size()>0) {
			// The row count is the child bundle's size, which assumes the keys are exactly
			// "0".."n-1" as putStringArray2D writes them. For example, 3 rows give size 3 and are
			// read from "0", "1" and "2". A null row still adds its key, so it is read back as a
			// null row.
			String[][] value = new String[b.size()][];
			for (int i=0; i<b.size(); i++)
				value[i] = b.getStringArray(String.valueOf(i));
			return value;
		} else
			return null;
	}
	
	
	//HashMap<String, String[]>
	public static void putHashMapStringArray(Bundle bundle, String key, HashMap<String, String[]> value) {
		// Each map entry becomes one String[] under its own map key inside a child bundle placed
		// at key.
		Bundle b = new Bundle();
		if (value!=null) {
			Set<Entry<String, String[]>> entries = value.entrySet();
			Iterator<Entry<String, String[]>> iter = entries.iterator();
			while (iter.hasNext()) {
				Entry<String, String[]> entry = iter.next(); 
				b.putStringArray(entry.getKey(), entry.getValue());
			}
		}
		bundle.putBundle(key, b);
	}
	public static HashMap<String,String[]> getHashMapStringArray(Bundle bundle, String key) {
		Bundle b = bundle.getBundle(key);
		if (b!=null && b.size()>0) {
			// The result is a LinkedHashMap filled in the child bundle's keySet order, which need
			// not match the order of the map that was stored.
			HashMap<String,String[]> value = new LinkedHashMap<String,String[]>();
			Set<String> keys = b.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String k = iter.next(); 
				value.put(k, b.getStringArray(k));
			}
			return value;
		} else
			return null;
	}
	
	
	//HashMap<String, ArrayList<String>>
	public static void putHashMapStringList(Bundle bundle, String key, Map<String, ArrayList<String>> value) {
		// Each list is copied into a String[], so every list in the map must be non-null; toArray
		// on a null value throws NullPointerException.
		Bundle b = new Bundle();
		if (value!=null) {
			Set<Entry<String, ArrayList<String>>> entries = value.entrySet();
			Iterator<Entry<String, ArrayList<String>>> iter = entries.iterator();
			while (iter.hasNext()) {
				Entry<String, ArrayList<String>> entry = iter.next(); 
				b.putStringArray(entry.getKey(), entry.getValue().toArray(new String[0]));
			}
		}
		bundle.putBundle(key, b);
	}
	public static HashMap<String, ArrayList<String>> getHashMapStringList(Bundle bundle, String key) {
		Bundle b = bundle.getBundle(key);
		// A missing or empty child bundle yields a new empty HashMap here, whereas
		// getHashMapStringArray returns null in the same case.
		if (b!=null && b.size()>0) {
			HashMap<String, ArrayList<String>> value = new LinkedHashMap<String, ArrayList<String>>();
			Set<String> keys = b.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String k = iter.next();
				// Each stored array is copied into a fresh ArrayList, so the caller gets a
				// growable list rather than the fixed-size view that Arrays.asList returns.
				ArrayList<String> v = new ArrayList<String>();
				String[] sarr = b.getStringArray(k);
				v.addAll(Arrays.asList(sarr));
				value.put(k, v);
			}
			return value;
		} else
			return new HashMap<String, ArrayList<String>>();
	}	
	
	
	//HashMap<String, String>
	public static void putHashMapString(Bundle bundle, String key, HashMap<String, String> value) {
		Bundle b = new Bundle();
		if (value!=null) {
			Set<Entry<String, String>> entries = value.entrySet();
			Iterator<Entry<String, String>> iter = entries.iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next(); 
				b.putString(entry.getKey(), entry.getValue());
			}
		}
		bundle.putBundle(key, b);
	}
	public static HashMap<String,String> getHashMapString(Bundle bundle, String key) {
		// Reads the child-bundle layout written by putHashMapString. The cast holds because
		// getPrimitiveHashMap builds a LinkedHashMap, which is a HashMap. A stored value that is
		// not a String makes String.class.cast throw.
		return (HashMap<String,String>) BundleUtility.getPrimitiveHashMap(bundle, key, String.class);
	}	
	public static HashMap<String,String> getHashMapStringString(Bundle bundle, String key) {
		// Reads the parallel-list layout written by putLinkedHashMapStringString or
		// putHashtableStringString, not the child bundle written by putHashMapString. The two
		// HashMap<String,String> getters therefore cannot stand in for each other.
		return BundleUtility.getLinkedHashMapStringString(bundle, key);
	}
	
	
	/*   int   */
	//HashMap<Integer, Integer>
	public static void putIntHashMap(Bundle bundle, String key, Map<Integer, Integer> value) {
		Bundle b = new Bundle();
		if (value!=null) {
			Set<Entry<Integer, Integer>> entrySet = value.entrySet();
			for (Entry<Integer, Integer> entry : entrySet) {
				Integer k = entry.getKey();
				Integer v = entry.getValue();
				// Keys are stored as their decimal text, for example 42 becomes "42". putInt
				// unboxes v, so a null value throws NullPointerException.
				b.putInt(String.valueOf(k), v);
			}
		}
		bundle.putBundle(key, b);
	}
	public static HashMap<Integer,Integer> getIntHashMap(Bundle bundle, String key) {
		Bundle b = bundle.getBundle(key);
		// Always returns a map, which is empty when key is absent. Integer.parseInt reverses the
		// String.valueOf from putIntHashMap, so the stored key "42" becomes 42 again.
		HashMap<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
		if (b!=null) {
			Set<String> bundleKeys = b.keySet();
			for (String k : bundleKeys) {
				map.put(Integer.parseInt(k), b.getInt(k));
			}
		}
		return map;
	}	
	
	
	//SparseArray
	public static void putSparseArray(Bundle bundle, String key, SparseArray value) {
		// Values are tested in a fixed order. Integer, Boolean, Long, Double and Float are matched
		// before Serializable, even though they also implement it, so they are stored with their
		// typed Bundle method. Any other object falls back to Parcelable and then Serializable.
		Bundle b = new Bundle();
		if (value!=null) {
			int size = value.size();
			for (int i=0; i<value.size(); i++) {
				int k = value.keyAt(i);
				Object v = value.get(k);
				if (v instanceof String) {
					b.putString(String.valueOf(k), (String)v);
				} else if (v instanceof Integer) {
					b.putInt(String.valueOf(k), ((Integer)v).intValue());
				} else if (v instanceof Boolean) {
					b.putBoolean(String.valueOf(k), ((Boolean)v).booleanValue());
				} else if (v instanceof Long) {
					b.putLong(String.valueOf(k), ((Long)v).longValue());
				} else if (v instanceof Double) {
					b.putDouble(String.valueOf(k), ((Double)v).doubleValue());
				} else if (v instanceof Float) {
					b.putFloat(String.valueOf(k), ((Float)v).floatValue());
				} else if (v instanceof Parcelable) {
					b.putParcelable(String.valueOf(k), (Parcelable)v);
				} else if (v instanceof Serializable) {
					b.putSerializable(String.valueOf(k), (Serializable)v);
				} else {
					Log.e("Drateto", "Try to put un-supported type variable into bundle.[" + v.getClass().getName() + "]");
					// Lowers the stored count so that "size" counts only the entries actually
					// written. The loop bound reads the array's own size, so every entry is
					// still visited.
					size--; 
				}
			}
			// The count shares the child bundle with the entries under the literal key "size".
			// Entry keys are decimal numbers, so they do not collide with it. For example, 3
			// entries with one unsupported value store size 2.
			b.putInt("size", size);
		} else
			b.putInt("size", 0);
		bundle.putBundle(key, b);
	}
	public static SparseArray getSparseArray(Bundle bundle, String key) {
		Bundle b = bundle.getBundle(key);
		SparseArray sparseArray = new SparseArray();
		if (b!=null) {
			// The stored count only decides whether to read at all; the entries themselves come
			// from the keySet. So a bundle whose stored size is 0 yields an empty SparseArray even
			// if it holds entries.
			int size = b.getInt("size", 0);
			if (size>0) {
				Set<String> keySet = b.keySet();
				Iterator<String> iter = keySet.iterator();
				while (iter.hasNext()) {
					String keyStr = iter.next();
					// Skips the bookkeeping key; every other key is parsed back to the int it was
					// written from.
					if (keyStr.equals("size")) {
						continue;
					}
					// b.get returns the value as whatever type it was stored as, so a String,
					// Integer or Parcelable comes back with its own type.
					sparseArray.put(Integer.parseInt(keyStr), b.get(keyStr));
				}
			}
		}
		return sparseArray;
	}	
	
	
	//Hashtable<String, Integer>
	public static void putHashtableInteger(Bundle bundle, String key, Hashtable<String, Integer> value) {
		// A Hashtable cannot hold null values, so putInt always has an Integer to unbox.
		Bundle b = new Bundle();
		if (value!=null) {
			Set<Entry<String, Integer>> entrySet = value.entrySet();
			for (Entry<String, Integer> entry : entrySet) {
				String k = entry.getKey();
				Integer v = entry.getValue();
				b.putInt(k, v);
			}
		}
		bundle.putBundle(key, b);
	}
	public static Hashtable<String,Integer> getHashtableInteger(Bundle bundle, String key) {
		Bundle b = bundle.getBundle(key);
		// Returns null for a missing or empty child bundle, while getHashtableString below returns
		// an empty Hashtable in that case.
		Hashtable<String,Integer> hash = null;
		if (b!=null && b.size()>0) {
			hash = new Hashtable<String,Integer>();
			Set<String> bundleKeys = b.keySet();
			for (String k : bundleKeys) {
				hash.put(k, b.getInt(k));
			}
		}
		return hash;
	}	
	
	
	/*   Hashtable   */
	//Hashtable<String,String>
	public static void putHashtableString(Bundle bundle, String key, Hashtable<String,String> value) {
		Bundle b = new Bundle();
		if (value!=null) {
			Set<Entry<String, String>> entries = value.entrySet();
			Iterator<Entry<String, String>> iter = entries.iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next(); 
				b.putString(entry.getKey(), entry.getValue());
			}
		}
		bundle.putBundle(key, b);
	}
	public static Hashtable<String,String> getHashtableString(Bundle bundle, String key) {
		Bundle b = bundle.getBundle(key);
		// The Hashtable is created up front, so callers always get a non-null Hashtable, which is
		// empty when key is absent.
		Hashtable<String, String> value = new Hashtable<String, String>();
		if (b!=null && b.size()>0) {
			Set<String> keys = b.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String k = iter.next(); 
				value.put(k, b.getString(k));
			}
		}
		return value;
	}	
	
	
	//Hashtable<String, String[][]>
	public static void putHashtableStringArray2D(Bundle bundle, String key, Hashtable<String, String[][]> value) {
		Bundle b = new Bundle();
		if (value!=null) {
			Set<Entry<String, String[][]>> entries = value.entrySet();
			Iterator<Entry<String, String[][]>> iter = entries.iterator();
			while (iter.hasNext()) {
				Entry<String, String[][]> entry = iter.next(); 
				// Produces three levels: bundle[key] holds a child for each entry key, and that
				// child holds rows "0".."n-1" as written by putStringArray2D.
				BundleUtility.putStringArray2D(b, entry.getKey(), entry.getValue());
			}
		}
		bundle.putBundle(key, b);
	}
	public static Hashtable<String, String[][]> getHashtableStringArray2D(Bundle bundle, String key) {
		Bundle b = bundle.getBundle(key);
		Hashtable<String, String[][]> value = null;
		if (b!=null && b.size()>0) {
			value = new Hashtable<String, String[][]>();
			Set<String> keys = b.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String k = iter.next(); 
				// An entry that holds an empty 2D array comes back as null, which Hashtable.put
				// rejects, so it is stored as an empty array.
				String[][] v = BundleUtility.getStringArray2D(b, k);
				value.put(k, v!=null ? v : new String[0][]);
			}
		}
		return value;
	}	
	
	
	//HashMap<String,Hashtable<String,String>>
	public static void putHashMapHashtableString(Bundle bundle, String key, Map<String, Hashtable<String,String>> value) {
		Bundle b = new Bundle();
		if (value!=null) {
			Set<Entry<String, Hashtable<String,String>>> entries = value.entrySet();
			Iterator<Entry<String, Hashtable<String,String>>> iter = entries.iterator();
			while (iter.hasNext()) {
				Entry<String, Hashtable<String,String>> entry = iter.next(); 
				// Each inner Hashtable gets its own child bundle through putHashtableString. A
				// null inner table yields an empty child bundle, which getHashtableString later
				// turns into an empty Hashtable.
				BundleUtility.putHashtableString(b, entry.getKey(), entry.getValue());
			}
		}
		bundle.putBundle(key, b);
	}
	public static HashMap<String,Hashtable<String,String>> getHashMapHashtableString(Bundle bundle, String key) {
		Bundle b = bundle.getBundle(key);
		if (b!=null && b.size()>0) {
			HashMap<String,Hashtable<String,String>> value = new LinkedHashMap<String,Hashtable<String,String>>();
			Set<String> keys = b.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String k = iter.next(); 
				// getHashtableString never returns null, so every key read here maps to a
				// Hashtable.
				value.put(k, BundleUtility.getHashtableString(b, k));
			}
			return value;
		} else
			return null;
	}
	
	
	/*   Generic   */
	//Generic type: <V extends Object & Serializable>
	public static<V extends Object & Serializable> void putSerializableHashMap(Bundle bundle, String key, Map<String, V> value) {
		Bundle b = new Bundle();
		// A null map and an empty map both store an empty child bundle, and the getter turns
		// either one into an empty map.
		if (value!=null && !value.isEmpty()) {
			Set<Entry<String,V>> entrySet = value.entrySet();
			for (Entry<String,V> entry : entrySet) {
				String k = entry.getKey();
				V v = entry.getValue();
				b.putSerializable(k, v);
			}
		}
		bundle.putBundle(key, b);
	}
	@SuppressWarnings("unchecked")
	public static<V extends Object & Serializable> Map<String, V> getSerializableHashMap(Bundle bundle, String key) {
		Bundle b = bundle.getBundle(key);
		// The map is wrapped by Collections.synchronizedMap, so single calls on it are
		// synchronized; iteration still needs the caller to lock on the map.
		Map<String, V> map = Collections.synchronizedMap(new LinkedHashMap<String, V>());
		if (b!=null && b.size()>0) {
			Set<String> bundleKeys = b.keySet();
			for (String k : bundleKeys) {
				// The cast to V is unchecked because of erasure, so a value of another type is
				// only detected where the caller later uses it.
				map.put(k, (V) b.get(k));
			}
		}
		return map;
	}	
	

	//Generic type: <V>
	public static<V> void putPrimitiveHashMap(Bundle bundle, String key, Map<String, V> value) {
		Bundle b = new Bundle();
		if (value!=null && !value.isEmpty()) {
			Set<Entry<String,V>> entrySet = value.entrySet();
			for (Entry<String,V> entry : entrySet) {
				V v = entry.getValue();
				String k = entry.getKey();
				// Only String and the eight primitive wrappers are written. A value of any other
				// type, or null, matches no branch and is dropped without notice, so its key is
				// absent when the map is read back.
				if (v instanceof String) {
					b.putString(entry.getKey(), (String) v);
				} else if (v instanceof Integer) {
					b.putInt(k, (Integer)v);
				} else if (v instanceof Long) {
					b.putLong(k, (Long)v);
				} else if (v instanceof Byte) {
					b.putByte(k, (Byte)v);
				} else if (v instanceof Boolean) {
					b.putBoolean(k, (Boolean)v);
				} else if (v instanceof Character) {
					b.putChar(k, (Character)v);
				} else if (v instanceof Float) {
					b.putFloat(k, (Float)v);
				} else if (v instanceof Short) {
					b.putShort(k, (Short)v);
				} else if (v instanceof Double) {
					b.putDouble(k, (Double)v);
				}
					
			}
		}
		bundle.putBundle(key, b);
	}
	@SuppressWarnings("unchecked")
	public static<V> Map<String, V> getPrimitiveHashMap(Bundle bundle, String key, Class<V> c) {
		Bundle b = bundle.getBundle(key);
		// Always returns a map, which is empty when key is absent or its child bundle is empty.
		Map<String, V> map = new LinkedHashMap<String, V>();
		if (b!=null && b.size()>0) {
			Set<String> bundleKeys = b.keySet();
			for (String k : bundleKeys) {
				// c.cast throws ClassCastException if a stored value is not of type c.
				map.put(k, c.cast(b.get(k)));
			}
		}
		return map;
	}
	
	
	//Serializable[]
	public static void putSerializableArray(Bundle bundle, String key, Serializable[] value) {
		Bundle b = new Bundle();
		if (value!=null) {
			int len1 = value.length;
			for (int i=0; i<len1; i++) {
				// Element i is stored under String.valueOf(i), including null elements.
				b.putSerializable(String.valueOf(i), value[i]);
			}
		}
		bundle.putBundle(key, b);
	}
	public static Serializable[] getSerializableArray(Bundle bundle, String key) {
		Bundle b = bundle.getBundle(key);
		if (b!=null && b.size()>0) {
			List<Serializable> value = new ArrayList<Serializable>();
			// The child bundle's size is the element count; for example, length 4 reads keys
			// "0".."3". A zero-length array returns null, the same as a missing key.
			for (int i=0; i<b.size(); i++) {
				value.add(b.getSerializable(String.valueOf(i)));
			}
			return value.toArray(new Serializable[0]);
		} else {
			return null;
		}
	}	
	
	
	//JSONItem[]
	public static void putJSONItemArray(Bundle bundle, String key, JSONItem[] value) {
		Bundle b = new Bundle();
		if (value!=null) {
			int len1 = value.length;
			for (int i=0; i<len1; i++) {
				b.putSerializable(String.valueOf(i), value[i]);
			}
		}
		bundle.putBundle(key, b);
	}
	public static JSONItem[] getJSONItemArray(Bundle bundle, String key) {
		Bundle b = bundle.getBundle(key);
		if (b!=null) {
			// Unlike getSerializableArray, an empty child bundle yields a zero-length array; only
			// a missing key yields null. Each element is cast to JSONItem, so the stored objects
			// must be JSONItem instances.
			JSONItem[] value = new JSONItem[b.size()];
			for (int i=0; i<b.size(); i++)
				value[i] = (JSONItem)b.getSerializable(String.valueOf(i));
			return value;
		} else {
			return null;
		}
	}
	
	//List<Serializable[]>
	public static void putListSerializableArray(Bundle bundle, String key, List<Serializable[]> value) {
		Bundle b = new Bundle();
		if (value!=null) {
			int len1 = value.size();
			for (int i=0; i<len1; i++) {
				// Each inner array becomes its own child bundle, named by its list index, through
				// putSerializableArray.
				BundleUtility.putSerializableArray(b, String.valueOf(i), value.get(i));
			}
		}
		bundle.putBundle(key, b);
	}
	public static List<Serializable[]> getListSerializableArray(Bundle bundle, String key) {
		Bundle b = bundle.getBundle(key);
		if (b!=null && b.size()>0) {
			List<Serializable[]> value = new ArrayList<Serializable[]>();
			for (int i=0; i<b.size(); i++) {
				// An inner array that was empty or null comes back as a null element, because
				// getSerializableArray returns null for an empty child.
				value.add(BundleUtility.getSerializableArray(b, String.valueOf(i)));
			}
			return value;
		} else {
			return null;
		}
	}
	
	
	
	//LinkedHashMap<String, StrategyDetailInfo>
		public static void putLinkedStrategyHashMap(Bundle bundle, String key, LinkedHashMap<String, StrategyDetailInfo> value) {
			Bundle b = new Bundle();
			if (value!=null) {
				Set<Entry<String,StrategyDetailInfo>> entrySet = value.entrySet();
				for (Entry<String,StrategyDetailInfo> entry : entrySet) {
					String k = entry.getKey();
					StrategyDetailInfo v = entry.getValue();
					// Storing each value through putSerializable means StrategyDetailInfo must
					// implement Serializable for this to compile.
					b.putSerializable(k, v);
				}
			}
			bundle.putBundle(key, b);
		}
		public static LinkedHashMap<String, StrategyDetailInfo> getLinkedStrategyHashMap(Bundle bundle, String key) {
			Bundle b = bundle.getBundle(key);
			LinkedHashMap<String, StrategyDetailInfo> map = new LinkedHashMap<String, StrategyDetailInfo>();
			// A missing key or an empty map comes back as null.
			if (b!=null && b.size()>0) {
				Set<String> bundleKeys = b.keySet();
				for (String k : bundleKeys) {
					// Entries are added in the child bundle's keySet order, so the LinkedHashMap
					// need not keep the order of the map that was stored.
					map.put(k, (StrategyDetailInfo) b.get(k));
				}
			} else {
				return null;
			}
			return map;
		}	
		
		
		//LinkedHashMap<String, Serializable>
				public static<E extends Serializable> void putLinkedSerializableHashMap(Bundle bundle, String key, LinkedHashMap<String, E> value) {
					Bundle b = new Bundle();
					if (value!=null) {
						Set<Entry<String,E>> entrySet = value.entrySet();
						for (Entry<String,E> entry : entrySet) {
							String k = entry.getKey();
							E v = entry.getValue();
							// Values go in with putSerializable, so they are restored as
							// serialized objects of type E.
							b.putSerializable(k, v);
						}
					}
					bundle.putBundle(key, b);
				}
				@SuppressWarnings("unchecked")
				public static<E extends Serializable> LinkedHashMap<String, E> getLinkedSerializableHashMap(Bundle bundle, String key) {
					Bundle b = bundle.getBundle(key);
					LinkedHashMap<String, E> map = new LinkedHashMap<String, E>();
					// Same rule as getLinkedStrategyHashMap: a missing key or an empty map comes
					// back as null.
					if (b!=null && b.size()>0) {
						Set<String> bundleKeys = b.keySet();
						for (String k : bundleKeys) {
							// The cast to E is unchecked, so a wrong type only fails later where
							// the caller uses the value.
							map.put(k, (E) b.get(k));
						}
					} else {
						return null;
					}
					return map;
				}	
				
				
				//LinkedList<String>
					public static void putLinkedList(Bundle bundle, String key, LinkedList<String> value) {
						Bundle b = new Bundle();
						if (value!=null) {
							int size = value.size();
							for (int i=0;i<size; ++i) {
								// Element i of the list is written as a String under "i"; null
								// elements keep their key.
								b.putString(String.valueOf(i), value.get(i));
							}
						}
						bundle.putBundle(key, b);
					}
					public static LinkedList<String> getLinkedList(Bundle bundle, String key) {
						Bundle b = bundle.getBundle(key);
						// The element count is the child bundle's size, and the strings are read
						// back from "0".."size-1" in order. An empty list returns null.
						int size = b.size();
						LinkedList<String> map = null;
						if (size > 0) {
							map = new LinkedList<String>();
							for (int i=0;i<size; ++i) {
								map.add(b.getString(String.valueOf(i)));
							}
						} else {
							return null;
						}
						return map;
					}	
					
					
		//LinkedHashMap<String, Hashtable<String, String>>
		public static void putLinkedHashMapStringHashtable(Bundle bundle, String key, Map<String, Hashtable<String,String>> value) {
			// Writes straight into the caller's bundle; nothing is stored under key itself. The
			// list of outer keys goes to key + "_KeyList". For each outer key K with a non-null
			// table, the inner keys and values go at matching positions to key + "_" + K +
			// "_HashtableKeyList" and key + "_" + K + "_HashtableValueList". For example, key "m"
			// with outer key "a" uses "m_a_HashtableKeyList".
			Bundle b_keyList = new Bundle();
			ArrayList<String> keyList = new ArrayList<String>();
			Bundle b_key;
			Bundle b_value;
			ArrayList<String> key_list;
			ArrayList<String> value_list;
			// A null or empty map writes nothing at all, so getLinkedHashMapStringHashtable then
			// returns null.
			if (value!=null && !value.isEmpty()) {
				Set<Entry<String, Hashtable<String,String>>> entrySet_1 = value.entrySet();
				for (Entry<String, Hashtable<String, String>> entry_1 : entrySet_1) {
					// The outer key is recorded even when its table is null, so the key list can
					// name entries that have no table bundles; the getter skips those entries.
					keyList.add(entry_1.getKey());
					Hashtable<String, String> hashtable_1 = entry_1.getValue();
					
					if (hashtable_1!=null) {
						b_key = new Bundle();
						b_value = new Bundle();
						key_list = new ArrayList<String>();
						value_list = new ArrayList<String>();
						Set<Entry<String, String>> entrySet_2 = hashtable_1.entrySet();
						for (Entry<String, String> entry_2 : entrySet_2) {
							key_list.add(entry_2.getKey());
							value_list.add(entry_2.getValue());
						}
						b_key.putStringArrayList("HashtableKeyList", key_list);
						b_value.putStringArrayList("HashtableValueList", value_list);
						bundle.putBundle(key + "_" + entry_1.getKey() + "_HashtableKeyList", b_key);
						bundle.putBundle(key + "_" + entry_1.getKey() + "_HashtableValueList", b_value);
					}
				}
				b_keyList.putStringArrayList("KeyList", keyList);
				bundle.putBundle(key + "_KeyList", b_keyList);
			}
		}
		
		
		//LinkedHashMap<String, String>
		public static void putLinkedHashMapStringString(Bundle bundle, String key, Map<String, String> value) {
			// Position i in the key list and position i in the value list form one entry, in the
			// map's entrySet order. For example, {a=1, b=2} stores KeyList [a, b] and ValueList
			// [1, 2].
			Bundle b_keyList = new Bundle();
			Bundle b_valueList = new Bundle();
			ArrayList<String> key_list = new ArrayList<String>();
			ArrayList<String> value_list = new ArrayList<String>();
			// A null or empty map writes nothing; the getter then finds no bundles and returns an
			// empty map.
			if (value!=null && !value.isEmpty()) {
				Set<Entry<String, String>> entrySet = value.entrySet();
				for (Entry<String, String> entry : entrySet) {
					key_list.add(entry.getKey());
					value_list.add(entry.getValue());
				}
				b_keyList.putStringArrayList("KeyList", key_list);
				b_valueList.putStringArrayList("ValueList", value_list);
				bundle.putBundle(key + "_KeyList", b_keyList);
				bundle.putBundle(key + "_ValueList", b_valueList);
			}
		}
		
		
		//LinkedHashMap<String, String>
		public static LinkedHashMap<String, String> getLinkedHashMapStringString(Bundle bundle, String key) {
			Bundle b_keyList = bundle.getBundle(key + "_KeyList");
			Bundle b_valueList = bundle.getBundle(key + "_ValueList");
			LinkedHashMap<String, String> hashmap = new LinkedHashMap<String, String>();
			// Both list bundles must be present and non-empty, otherwise the result is an empty
			// map, never null.
			if (b_keyList!=null && b_valueList!=null && !b_keyList.isEmpty() && !b_valueList.isEmpty()) {
				ArrayList<String> keyList = b_keyList.getStringArrayList("KeyList");
				ArrayList<String> valueList = b_valueList.getStringArrayList("ValueList");
				// Lists of different lengths are not paired up partly; the whole map comes back
				// empty.
				if (keyList!=null && valueList!=null && !keyList.isEmpty() && !valueList.isEmpty() && keyList.size()==valueList.size()) {
					for (int i=0; i<keyList.size(); ++i) {
						hashmap.put(keyList.get(i), valueList.get(i));
					}
				}
			}
			return hashmap;
		}	
		
		
		//Hashtable<String, String>
		public static void putHashtableStringString(Bundle bundle, String key, Hashtable<String, String> value) {
			// Uses the same key names as putLinkedHashMapStringString, so
			// getLinkedHashMapStringString can also read this output, ordered as the Hashtable
			// iterated.
			Bundle b_keyList = new Bundle();
			Bundle b_valueList = new Bundle();
			ArrayList<String> key_list = new ArrayList<String>();
			ArrayList<String> value_list = new ArrayList<String>();
			if (value!=null && !value.isEmpty()) {
				Set<Entry<String, String>> entrySet = value.entrySet();
				for (Entry<String, String> entry : entrySet) {
					key_list.add(entry.getKey());
					value_list.add(entry.getValue());
				}
				b_keyList.putStringArrayList("KeyList", key_list);
				b_valueList.putStringArrayList("ValueList", value_list);
				bundle.putBundle(key + "_KeyList", b_keyList);
				bundle.putBundle(key + "_ValueList", b_valueList);
			}
		}
		
		
		//Hashtable<String, String>
		public static Hashtable<String, String> getHashtableStringString(Bundle bundle, String key) {
			Bundle b_keyList = bundle.getBundle(key + "_KeyList");
			Bundle b_valueList = bundle.getBundle(key + "_ValueList");
			Hashtable<String, String> hashtable = new Hashtable<String, String>();
			// Missing or empty list bundles yield null here. Present bundles with unusable or
			// mismatched lists still return the Hashtable, which is then empty.
			if (b_keyList!=null && b_valueList!=null && !b_keyList.isEmpty() && !b_valueList.isEmpty()) {
				ArrayList<String> keyList = b_keyList.getStringArrayList("KeyList");
				ArrayList<String> valueList = b_valueList.getStringArrayList("ValueList");
				if (keyList!=null && valueList!=null && !keyList.isEmpty() && !valueList.isEmpty() && keyList.size()==valueList.size()) {
					for (int i=0; i<keyList.size(); ++i) {
						hashtable.put(keyList.get(i), valueList.get(i));
					}
				}
				return hashtable;
			} else {
				return null;
			}
		}	
		
		
		//LinkedHashMap<String, String[]>
		public static void putLinkedHashMapStringStringArray(Bundle bundle, String key, Map<String, String[]> value) {
			// Each array is copied into an ArrayList stored at key + "_" + K +
			// "_StringArrayValueList", and the keys go to key + "_KeyList" in entrySet order. A
			// null array is stored as an empty list.
			Bundle b_keyList = new Bundle();
			ArrayList<String> key_list = new ArrayList<String>();
			Bundle b;
			ArrayList<String> value_list;
			if (value!=null && !value.isEmpty()) {
				Set<Entry<String, String[]>> entrySet = value.entrySet();
				for (Entry<String, String[]> entry : entrySet) {
					b = new Bundle();
					value_list = new ArrayList<String>();
					key_list.add(entry.getKey());
					if (entry.getValue()!=null) {
						for (int i=0; i<entry.getValue().length; ++i) {
							value_list.add(entry.getValue()[i]);
						}
					} 
					b.putStringArrayList("StringArrayValueList", value_list);
					bundle.putBundle(key + "_" + entry.getKey() + "_StringArrayValueList", b);
				}
				b_keyList.putStringArrayList("KeyList", key_list);
				bundle.putBundle(key + "_KeyList", b_keyList);
			}
		}
		
		
		//LinkedHashMap<String, String[]>
		public static LinkedHashMap<String, String[]> getLinkedHashMapStringStringArray(Bundle bundle, String key) {
			Bundle b_keyList = bundle.getBundle(key + "_KeyList");
			Bundle b;
			ArrayList<String> value_list;
			String[] value;
			LinkedHashMap<String, String[]> hashmap = new LinkedHashMap<String, String[]>();
			// Returns null when the key list bundle or its list is missing or empty, which is the
			// case whenever the stored map was null or empty.
			if (b_keyList!=null && !b_keyList.isEmpty()) {
				ArrayList<String> keyList = b_keyList.getStringArrayList("KeyList");
				if (keyList!=null && !keyList.isEmpty()) {
					for (int i=0; i<keyList.size(); ++i) {
						b = bundle.getBundle(key + "_" + keyList.get(i) + "_StringArrayValueList");
						value_list = b.getStringArrayList("StringArrayValueList");
						// Entries whose stored list is empty, whether the array was null or
						// zero-length, are left out of the result, so those keys vanish on the
						// round trip.
						if (value_list!=null && !value_list.isEmpty()) {
							value = new String[value_list.size()];
							for (int j=0; j<value_list.size(); j++) {
								value[j] = value_list.get(j);
							}
							hashmap.put(keyList.get(i), value);
						}
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
			return hashmap;
		}
		
		
		//LinkedHashMap<Integer, Integer>
		public static void putLinkedHashMapIntegerInteger(Bundle bundle, String key, Map<Integer, Integer> value) {
			// Same parallel-list layout as putLinkedHashMapStringString, but with Integer lists
			// written by putIntegerArrayList.
			Bundle b_keyList = new Bundle();
			Bundle b_valueList = new Bundle();
			ArrayList<Integer> key_list = new ArrayList<Integer>();
			ArrayList<Integer> value_list = new ArrayList<Integer>();
			if (value!=null && !value.isEmpty()) {
				Set<Entry<Integer, Integer>> entrySet = value.entrySet();
				for (Entry<Integer, Integer> entry : entrySet) {
					key_list.add(entry.getKey());
					value_list.add(entry.getValue());
				}
				b_keyList.putIntegerArrayList("KeyList", key_list);
				b_valueList.putIntegerArrayList("ValueList", value_list);
				bundle.putBundle(key + "_KeyList", b_keyList);
				bundle.putBundle(key + "_ValueList", b_valueList);
			}
		}
		
		
		//LinkedHashMap<Integer, Integer>
		public static LinkedHashMap<Integer, Integer> getLinkedHashMapIntegerInteger(Bundle bundle, String key) {
			Bundle b_keyList = bundle.getBundle(key + "_KeyList");
			Bundle b_valueList = bundle.getBundle(key + "_ValueList");
			LinkedHashMap<Integer, Integer> hashmap = new LinkedHashMap<Integer, Integer>();
			// Missing or empty list bundles give null. Mismatched list sizes give an empty map,
			// not null.
			if (b_keyList!=null && b_valueList!=null && !b_keyList.isEmpty() && !b_valueList.isEmpty()) {
				ArrayList<Integer> keyList = b_keyList.getIntegerArrayList("KeyList");
				ArrayList<Integer> valueList = b_valueList.getIntegerArrayList("ValueList");
				if (keyList!=null && valueList!=null && !keyList.isEmpty() && !valueList.isEmpty() && keyList.size()==valueList.size()) {
					for (int i=0; i<keyList.size(); ++i) {
						hashmap.put(keyList.get(i), valueList.get(i));
					}
				}
				return hashmap;
			} else {
				return null;
			}
		}
		
		
		//LinkedHashMap<String, Hashtable<String, String>>
		public static LinkedHashMap<String, Hashtable<String, String>> getLinkedHashMapStringHashtable(Bundle bundle, String key) {
			Bundle b_keyList = bundle.getBundle(key + "_KeyList");
			Bundle b_key;
			Bundle b_value;
			ArrayList<String> key_list;
			ArrayList<String> value_list;
			LinkedHashMap<String, Hashtable<String, String>> hashmap = new LinkedHashMap<String, Hashtable<String, String>>();
			Hashtable<String, String> temp_table;
			// Reads the layout described at putLinkedHashMapStringHashtable, starting from the
			// outer key list and then fetching the two inner bundles for each outer key.
			if (b_keyList!=null && !b_keyList.isEmpty()) {
				ArrayList<String> keyList = b_keyList.getStringArrayList("KeyList");
				if (keyList!=null && !keyList.isEmpty()) { 
					for (int i=0; i<keyList.size(); ++i) {
						keyList.get(i);
						b_key = bundle.getBundle(key + "_" + keyList.get(i) + "_HashtableKeyList");
						b_value = bundle.getBundle(key + "_" + keyList.get(i) + "_HashtableValueList");

						// An outer key is skipped when its inner bundles are missing, empty or of
						// unequal length. This covers outer keys stored with a null or empty
						// Hashtable, so such keys are absent from the result.
						if (b_key!=null && b_value!=null && !b_key.isEmpty() && !b_value.isEmpty()) {
							key_list = b_key.getStringArrayList("HashtableKeyList");
							value_list = b_value.getStringArrayList("HashtableValueList");
							if (key_list!=null && value_list!=null && !key_list.isEmpty() && !value_list.isEmpty() && key_list.size()==value_list.size()) {
								temp_table = new Hashtable<String, String>();
								for (int j=0; j<key_list.size(); ++j) {
									temp_table.put(key_list.get(j), value_list.get(j));
								}
								hashmap.put(keyList.get(i), temp_table);
							}
						}
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
			return hashmap;
		}	
		
	
	//Map<String, List<TickInfo>>
		public static void putListMapString(Bundle bundle, String key, Map<String, List<TickInfo>> value) {
			// Each list is nested as a child bundle built by putListSerializable, giving
			// bundle[key] → entry key → "0".."n-1".
			Bundle b = new Bundle();
			if (value!=null) {
				Set<Entry<String, List<TickInfo>>> entries = value.entrySet();
				Iterator<Entry<String, List<TickInfo>>> iter = entries.iterator();
				while (iter.hasNext()) {
					Entry<String, List<TickInfo>> entry = iter.next(); 
					BundleUtility.putListSerializable(b, entry.getKey(), entry.getValue());
				}
			}
			bundle.putBundle(key, b);
		}
		public static Map<String, List<TickInfo>> getListMapString(Bundle bundle, String key) {
			Bundle b = bundle.getBundle(key);
			if (b!=null && b.size()>0) {
				// ConcurrentHashMap rejects null values, so an entry whose list is empty or was
				// null is stored as an empty list.
				Map<String, List<TickInfo>> map = new java.util.concurrent.ConcurrentHashMap<String, List<TickInfo>>();
				Set<String> bundleKeys = b.keySet();
				for (String k : bundleKeys) {
					// getListSerializable returns null for an empty list, which the surrounding
					// existing comment accounts for.
					List<TickInfo> v = getListSerializable(b, k);
					map.put(k, v!=null ? v : new ArrayList<TickInfo>());
				}
				return map;
			} else
				return null;
		}	
		
		
		//List<TickInfo>
		public static void putListSerializable(Bundle bundle, String key, List<TickInfo> value) {
			Bundle b = new Bundle();
			if (value != null) {
				int size = value.size();
				for (int i=0; i<size; ++i) {
					// Element i goes in with putSerializable under "i", so TickInfo must implement
					// Serializable for this to compile.
					b.putSerializable(String.valueOf(i), value.get(i));
					}
			}
			bundle.putBundle(key, b);
		}
		public static List<TickInfo> getListSerializable(Bundle bundle, String key) {
			Bundle b = bundle.getBundle(key);
			if (b!=null && b.size()>0) {
				List<TickInfo> value = new ArrayList<TickInfo>();
				// The child bundle's size is the element count, and each element is cast back to
				// TickInfo. An empty list returns null.
				for (int i=0; i<b.size(); ++i) {
					value.add((TickInfo) b.getSerializable(String.valueOf(i)));
				}
				return value;
			} else
				return null;
		}	
		
		
		//List<WebButton>
				public static void putListWebButtonArray(Bundle bundle, String key, List<WebButton> value) {
					// Same index layout as putListSerializable: WebButton elements go in with
					// putSerializable under "0".."n-1".
					Bundle b = new Bundle();
					if (value != null) {
						int size = value.size();
						for (int i=0; i<size; ++i) {
							b.putSerializable(String.valueOf(i), value.get(i));
							}
					}
					bundle.putBundle(key, b);
				}
				public static List<WebButton> getListWebButtonArray(Bundle bundle, String key) {
					Bundle b = bundle.getBundle(key);
					if (b!=null && b.size()>0) {
						List<WebButton> value = new ArrayList<WebButton>();
						// Reads "0".."size-1" and casts each to WebButton. A missing key or empty
						// list gives null, not an empty list.
						for (int i=0; i<b.size(); ++i) {
							value.add((WebButton) b.getSerializable(String.valueOf(i)));
						}
						return value;
					} else
						return null;
				}	
}
