package com.drateto.appwidget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one JSON object of a widget quote response; a missing key reads as null instead of
 * throwing.
 */
public class JSONWrapper {

    private final JSONObject mObject;

    public JSONWrapper(JSONObject object) {
        mObject = object;
    }

    /**
     * Wraps the object at index of array; throws when that entry is not an object.
     */
    public JSONWrapper(JSONArray array, int index) throws JSONException {
        this(array.getJSONObject(index));
    }

    public String getString(String key) {
        return getString(mObject, key);
    }

    /**
     * A wrapped value is stored as its object, so the result nests as plain JSON.
     */
    public void put(String key, Object value) {
        try {
            mObject.put(key, value instanceof JSONWrapper ? ((JSONWrapper) value).mObject : value);
        } catch (JSONException e) {
        }
    }

    @Override
    public String toString() {
        return mObject.toString();
    }

    public static String getString(JSONObject object, String key) {
        if (object == null || !object.has(key) || object.isNull(key)) {
            return null;
        }
        return object.optString(key, null);
    }

    public static JSONArray getJSONArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }

    public static JSONWrapper getJSONWrapper(JSONObject object, String key) {
        JSONObject child = object == null ? null : object.optJSONObject(key);
        return child == null ? null : new JSONWrapper(child);
    }
}
