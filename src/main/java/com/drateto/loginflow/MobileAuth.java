/*
 * Holds the phone-binding state in four static fields and moves it between memory, the local
 * database, a Bundle and JSON. saveUniquePhone, loadUniquePhone and deleteUniquePhone keep the
 * phone under the "TelPhone" entry through DBUtility, and loading takes effect only when DBUtility
 * also finds an account for that phone. createBundle and restoreData copy the fields under fixed
 * keys. createJson and restoreJson instead find the fields by reflection, converting only the
 * types their branches handle.
 */
package com.drateto.loginflow;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MobileAuth
{
    /**
     * Static, so every caller shares a single copy of this state.
     */
    public static String bindingAccount;
    public static boolean hasMobileAuthorize;
    public static boolean skipPrecautionMobileAuthorize;
    public static String uniquePhone;

    /**
     * The keys match the field names, so restoreData reads back exactly what is written here.
     */
    public static Bundle createBundle()
    {
        Bundle arg = new Bundle();
        arg.putString("uniquePhone", uniquePhone);
        arg.putBoolean("hasMobileAuthorize", hasMobileAuthorize);
        arg.putString("bindingAccount", bindingAccount);
        arg.putBoolean("skipPrecautionMobileAuthorize", skipPrecautionMobileAuthorize);
        return arg;
    }

    /**
     * Reflects over MobileAuth's own declared fields and reads each with get(null), which works
     * because every field shown is static. A failing field is logged and skipped, so the rest are
     * still written.
     */
    public static JSONObject createJson()
    {
        JSONObject json = new JSONObject();
        Field[] f = MobileAuth.class.getDeclaredFields();
        for (int i = 0; i < f.length; i++)
        {
            Field field = f[i];
            try
            {
                Object fieldObject = field.get(null);
                Class<?> fieldClass = field.getType();
                String fieldName = field.getName();
                createJson(fieldObject, fieldClass, json, fieldName);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Clears both fields in memory and removes the stored "TelPhone" entry.
     */
    public static void deleteUniquePhone(Context context)
    {
        uniquePhone = null;
        bindingAccount = null;
        DBUtility.deleteDataToSQLlite(context, "TelPhone");
    }

    /**
     * Never returns null, so the result can be appended to a request URL directly.
     */
    public static String getUniquePhone()
    {
        return uniquePhone != null ? uniquePhone : "";
    }

    /**
     * Both fields change together, and only when a stored phone has a matching account; otherwise
     * the current values are left as they are.
     */
    public static void loadUniquePhone(Context context)
    {
        byte[] telInfo = DBUtility.loadDataFromSQLlite(context, "TelPhone");
        if (telInfo != null)
        {
            final String loadUniquePhone = DBUtility.readString(telInfo);
            String strTelAndAccount = DBUtility.getAccount(context, loadUniquePhone);
            if (strTelAndAccount != null)
            {
                bindingAccount = strTelAndAccount;
                uniquePhone = loadUniquePhone;
            }
        }
    }

    /**
     * Missing booleans default to false, and missing strings become null.
     */
    public static void restoreData(Bundle data)
    {
        uniquePhone = data.getString("uniquePhone");
        hasMobileAuthorize = data.getBoolean("hasMobileAuthorize", false);
        bindingAccount = data.getString("bindingAccount");
        skipPrecautionMobileAuthorize = data.getBoolean("skipPrecautionMobileAuthorize", false);
    }

    /**
     * Each field is restored inside its own try, so a missing or mistyped key leaves that field
     * unchanged without stopping the others; for example, {"hasMobileAuthorize":true} sets only
     * that flag.
     */
    public static void restoreJson(JSONObject json)
    {
        Field[] f = MobileAuth.class.getDeclaredFields();
        for (int i = 0; i < f.length; i++)
        {
            Field field = f[i];
            String fieldName = field.getName();
            Class<?> fieldClass = field.getType();
            if (fieldClass.isArray())
            {
                try
                {
                    JSONArray array = json.getJSONArray(fieldName);
                    field.setAccessible(true);
                    String[] insertString;
                    int[] insertInt;
                    long[] insertLong;
                    // An empty array leaves the field's current value in place; the element type
                    // is chosen from the field type's simple name.
                    if (array != null && array.length() > 0)
                    {
                        field.setAccessible(true);
                        if (fieldClass.getSimpleName().equals("String[]"))
                        {
                            insertString = new String[array.length()];
                            for (int j = 0; j < array.length(); j++)
                            {
                                insertString[j] = array.getString(j);
                            }
                            field.set(null, insertString);
                        }
                        else if (fieldClass.getSimpleName().equals("int[]"))
                        {
                            insertInt = new int[array.length()];
                            for (int j = 0; j < array.length(); j++)
                            {
                                insertInt[j] = array.getInt(j);
                            }
                            field.set(null, insertInt);
                        }
                        else if (fieldClass.getSimpleName().equals("long[]"))
                        {
                            insertLong = new long[array.length()];
                            for (int j = 0; j < array.length(); j++)
                            {
                                insertLong[j] = array.getLong(j);
                            }
                            field.set(null, insertLong);
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
            else if (fieldClass.equals(String.class))
            {
                try
                {
                    field.set(null, json.getString(fieldName));
                }
                catch (Exception e)
                {
                }
            }
            else if (fieldClass.equals(int.class))
            {
                try
                {
                    field.setInt(null, json.getInt(fieldName));
                }
                catch (Exception e)
                {
                }
            }
            else if (fieldClass.equals(float.class))
            {
                try
                {
                    // JSON numbers are read as double and narrowed to float.
                    field.setFloat(null, (float) json.getDouble(fieldName));
                }
                catch (Exception e)
                {
                }
            }
            else if (fieldClass.equals(double.class))
            {
                try
                {
                    field.setDouble(null, json.getDouble(fieldName));
                }
                catch (Exception e)
                {
                }
            }
            else if (fieldClass.equals(boolean.class))
            {
                try
                {
                    field.setBoolean(null, json.getBoolean(fieldName));
                }
                catch (Exception e)
                {
                }
            }
            else if (fieldClass.equals(Bundle.class))
            {
                try
                {
                    // Only Integer, String, Boolean and JSONArray values are copied; JSONArray
                    // elements become a String[] through getString.
                    JSONObject jsonAux = json.getJSONObject(fieldName);
                    Bundle bundle = new Bundle();
                    Iterator<String> keys = jsonAux.keys();
                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        Object o = jsonAux.get(key);
                        if (o instanceof Integer)
                        {
                            bundle.putInt(key, (Integer) o);
                        }
                        else if (o instanceof String)
                        {
                            bundle.putString(key, (String) o);
                        }
                        else if (o instanceof Boolean)
                        {
                            bundle.putBoolean(key, (Boolean) o);
                        }
                        else if (o instanceof JSONArray)
                        {
                            JSONArray jsonValues = (JSONArray) o;
                            String[] s = new String[jsonValues.length()];
                            for (int ii = 0; ii < jsonValues.length(); ii++)
                            {
                                s[ii] = jsonValues.getString(ii);
                            }
                            bundle.putStringArray(key, s);
                            field.set(null, bundle);
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * The fields are set before anything is persisted, so they hold the new values even if a later
     * DBUtility call throws.
     */
    public static void saveUniquePhone(Context context, String inputString, String account)
    {
        uniquePhone = inputString;
        bindingAccount = account;
        byte[] inputByte = DBUtility.readBytes(inputString);
        DBUtility.saveDataToSQLlite(context, "TelPhone", inputByte);
        DBUtility.addTelAndAccount(context, uniquePhone, bindingAccount);
    }

    /**
     * Converts a Bundle value into something JSONObject accepts. Null becomes JSONObject.NULL,
     * arrays become a JSONArray with each element wrapped, Collections and Maps go through the
     * JSON constructors, and boxed primitives and Strings pass through unchanged. Other java.*
     * objects become their toString, and anything else gives null; a java.util.Date therefore
     * becomes its text while an app-defined object is dropped.
     */
    private static Object wrap(Object o)
    {
        if (o == null)
        {
            return JSONObject.NULL;
        }
        if (o instanceof JSONArray || o instanceof JSONObject)
        {
            return o;
        }
        if (o.equals(JSONObject.NULL))
        {
            return o;
        }
        try
        {
            if (o instanceof Collection)
            {
                return new JSONArray((Collection) o);
            }
            else if (o.getClass().isArray())
            {
                JSONArray ja = new JSONArray();
                int length = Array.getLength(o);
                for (int i = 0; i < length; ++i)
                {
                    ja.put(wrap(Array.get(o, i)));
                }
                return ja;
            }
            if (o instanceof Map)
            {
                return new JSONObject((Map) o);
            }
            if (o instanceof Boolean || o instanceof Byte || o instanceof Character || o instanceof Double || o instanceof Float
                    || o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof String)
            {
                return o;
            }
            // getPackage can return null for some classes; the resulting exception is caught and
            // the value becomes null.
            if (o.getClass().getPackage().getName().startsWith("java."))
            {
                return o.toString();
            }
        }
        catch (Exception ignored)
        {
        }
        return null;
    }

    /**
     * Adds one field to json under fieldName, choosing the conversion from its declared type;
     * types outside the handled branches add nothing.
     */
    public static void createJson(Object fieldObject, Class<?> fieldClass, JSONObject json, String fieldName)
    {
        if (fieldClass.isArray())
        {
            // Elements are put as they are, without passing through wrap.
            int len = Array.getLength(fieldObject);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < len; i++)
            {
                jsonArray.put(Array.get(fieldObject, i));
            }
            try
            {
                json.put(fieldName, jsonArray);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if (fieldClass.equals(String.class) || fieldClass.equals(int.class) || fieldClass.equals(float.class) || fieldClass.equals(double.class) || fieldClass.equals(boolean.class) || fieldClass.equals(long.class))
        {
            try
            {
                // A null String removes fieldName rather than storing JSON null, because
                // JSONObject.put with a null value removes the mapping.
                json.put(fieldName, fieldObject);
            }
            catch (Exception e1)
            {
            }
        }
        else if (fieldClass.equals(Bundle.class))
        {
            try
            {
                JSONObject jsonBundle = new JSONObject();
                Bundle bundle = (Bundle) fieldObject;
                for (String key : bundle.keySet())
                {
                    // Each Bundle value passes through wrap, so nested arrays and lists become
                    // JSON types.
                    jsonBundle.put(key, wrap(bundle.get(key)));
                }
                json.put(fieldName, jsonBundle);
            }
            catch (Exception e1)
            {
            }
        }
        else if (fieldClass.equals(Map.class) || fieldClass.equals(HashMap.class))
        {
            Object[] keys = ((Map) fieldObject).keySet().toArray();
            JSONObject jsonMap = new JSONObject();
            for (int i = 0; i < keys.length; i++)
            {
                try
                {
                    jsonMap.put(String.valueOf(keys[i]), ((Map) fieldObject).get(keys[i]));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            try
            {
                json.put(fieldName, fieldObject);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
