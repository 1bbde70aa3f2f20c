/*
 * Writes one named value into a JSONObject and picks the encoding from the declared type, not from
 * the runtime value. Arrays become JSONArrays of their raw elements, and strings and the six
 * listed primitive types are put directly. Bundles become nested objects whose values pass through
 * wrap. HashMap, Hashtable and LinkedHashMap become nested objects only when every key and value
 * is a String. Any other declared type, and several unusable inputs, are skipped without error, so
 * the name is never written.
 */
package com.drateto.securities.utility;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util的JsonUtility
 *
 */
public class JsonUtility {

    /**
     * @param o    要放入json的值
     * @param type json 中變數的型態, 如不是基本型別或常用型別(陣列, Bundle, HashMap等等) 則無法正確解析
     * @param jObj 要寫入的JSONObject
     * @param name json的變數名
     */
    public static void createJson(Object o, Class<?> type, JSONObject jObj, String name) {

        if (type.isArray()) {
            if (o == null) {
                return;
            }
            // Two-dimensional String arrays are skipped entirely. Other arrays, nested ones
            // included, are added element by element without conversion.
            String tmp_String = o.getClass().getSimpleName();
            if (tmp_String.equals("String[][]")) {
                return;
            }

            JSONArray jArr = new JSONArray();
            int leng = Array.getLength(o);
            for (int i = 0; i < leng; i++) {
                jArr.put(Array.get(o, i));
            }
            try {
                jObj.put(name, jArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Primitive types must be passed as int.class and so on; a declared Integer.class
            // matches no branch and writes nothing.
            if (type.equals(String.class) || type.equals(int.class) || type.equals(float.class) ||
                    type.equals(double.class) || type.equals(boolean.class) || type.equals(long.class)) {
                try {
                    jObj.put(name, o);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else if (type.equals(Bundle.class)) {
                try {
                    JSONObject json = new JSONObject();
                    Bundle bundle = (Bundle) o;
                    for (String key : bundle.keySet()) {
                        // wrap turns nested arrays and collections into JSON arrays. A value that
                        // wrap cannot convert becomes null, and org.json's put removes the key for
                        // a null value.
                        json.put(key, wrap(bundle.get(key)));
                    }
                    jObj.put(name, json);
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            } else if (type.equals(HashMap.class) || type.equals(Hashtable.class) || type.equals(LinkedHashMap.class)) {
                if (o == null) {
                    return;
                }
                Map map = (Map) o;
                Set keySet = map.keySet();

                Object[] keys = keySet.toArray();
                // An empty map writes nothing, not an empty object.
                if (keySet.size() > 0) {
                    JSONObject jObjTmpH = new JSONObject();
                    for (int i = 0; i < keys.length; i++) {
                        Object value = map.get(keys[i]);
                        if (keys[i] instanceof String && value instanceof String) {
                            try {
                                jObjTmpH.put(String.valueOf(keys[i]), value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The first key or value that is not a String abandons the whole map,
                            // and the partly built object is discarded: {"a":"1","b":2} writes no
                            // entry at all.
                            return;
                        }
                    }
                    try {
                        jObj.put(name, jObjTmpH);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Turns a Bundle value into something JSONObject accepts, recursing into array elements. Any
     * exception during conversion is swallowed and gives null, as does a class outside java.* that
     * matches no case.
     */
    private static Object wrap(Object o) {
        if (o == null) return JSONObject.NULL;
        if (o instanceof JSONArray || o instanceof JSONObject) return o;
        if (o.equals(JSONObject.NULL)) return o;
        try {
            if (o instanceof Collection) {
                return new JSONArray((Collection) o);
            } else if (o.getClass().isArray()) {
                JSONArray rArray = new JSONArray();
                int leng = Array.getLength(o);
                for (int i = 0; i < leng; i++) {
                    rArray.put(wrap(Array.get(o, i)));
                }
                return rArray;
            }
            if (o instanceof Map) return new JSONObject((Map) o);
            if (o instanceof Boolean ||
                    o instanceof Byte ||
                    o instanceof Character ||
                    o instanceof Double ||
                    o instanceof Float ||
                    o instanceof Integer ||
                    o instanceof Long ||
                    o instanceof Short ||
                    o instanceof String) return o;

            // Classes under java. that are not handled above, such as a BigDecimal, are written as
            // their toString text.
            String packageName = o.getClass().getPackage().getName();
            if (packageName.startsWith("java.")) return o.toString();
        } catch (Exception ignored) {
        }
        return null;
    }
}
