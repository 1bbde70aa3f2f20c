/*
 * Stores, reads and deletes values keyed by a token string through DratetoDatabase's map methods.
 * String values are turned into bytes by STKItemUtility.readBytes on save and back into text by
 * readString on load. Every method except loadByteData is synchronized on the class, so those
 * calls run one at a time.
 */
package com.drateto.variable.utility;

import android.content.Context;

import com.drateto.finance.sqlite.DratetoDatabase;

/**
 * Every call opens a new DratetoDatabase and swallows any exception, so failures show only as null,
 * false or a silent no-op.
 */
public class DBUtility {

    public static synchronized void deleteData(Context l_context, String token) {
        try {
            new DratetoDatabase(l_context).deleteMapValue(token);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other methods this one is not synchronized, so it can run alongside a save or
     * delete. It returns the raw stored bytes, or null when the query fails.
     */
    public static byte[] loadByteData(Context l_context, String token) {
        byte[] l_data = null;
        try {
            l_data = new DratetoDatabase(l_context).queryMapValue(token);
        } catch (Exception e) {
        }
        return l_data;
    }

    public static synchronized String loadData(Context l_context, String token) {
        byte[] l_data = null;
        String l_string = null;
        try {
            l_data = new DratetoDatabase(l_context).queryMapValue(token);
            // If the query throws, the conversion is skipped and null is returned.
            l_string = STKItemUtility.readString(l_data);
        } catch (Exception e) {
        }
        return l_string;
    }

    public static synchronized boolean saveData(Context l_context, String token, String value) {
        boolean result = false;
        try {
            // Returns false when readBytes or the insert throws; otherwise it returns what
            // insertMapValue reports.
            result = new DratetoDatabase(l_context).insertMapValue(token, STKItemUtility.readBytes(value));
        } catch (Exception e) {
        }
        return result;
    }

    public static synchronized void saveData(Context l_context, String token, byte[] value) {
        try {
            new DratetoDatabase(l_context).insertMapValue(token, value);
        } catch (Exception e) {
        }
    }
}
