/*
 * Reads and writes encrypted files in the app's private files directory. File names are built from
 * parts and passed through CryptUtil.encryptString. Contents are encrypted with encryptByte on
 * save and decrypted with decryptByte in loadFile. The default file is named from
 * CommonInfo.prodID and uniqueID and is shared by deleteFile(Context), saveData(Context, String)
 * and loadData(Context). Save failures are passed to the Context, which must implement
 * IVariableFunction.
 */
package com.drateto.variable.utility;

import android.content.Context;

import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IVariableFunction;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtility {

    public static void deleteFile(Context l_context) {
        // Deletes the same encrypted "prodID_uniqueID" file that saveData(Context, String) writes.
        // A missing file is skipped.
        String FILENAME = CommonInfo.prodID + "_" + CommonInfo.uniqueID;
        FILENAME = CryptUtil.encryptString(FILENAME);
        String path = l_context.getFilesDir().getAbsolutePath() + "/" + FILENAME;
        File file = new File(path);
        if (file.exists())
            file.delete();
    }

    public static byte[] loadData(Context l_context, String fileName, String customerID) {
        // For example, fileName "quote" with customerID "A1" reads the file named
        // encryptString("quote_A1").
        String fname = fileName + "_" + customerID;
        fname = CryptUtil.encryptString(fname);
        return loadFile(l_context, fname);
    }

    /**
     * path is a file name inside the private files directory. The method reads available() bytes
     * in a single read, then decrypts them. It returns null on any failure, such as a missing file
     * or a decryption error.
     */
    public static byte[] loadFile(Context l_context, String path) {
        byte[] buffer = null;
        FileInputStream fis = null;
        try {
            fis = l_context.openFileInput(path);
            int size = fis.available();
            buffer = new byte[size];
            fis.read(buffer);
            // The stream is closed here and again by close(fis) in finally; closing a
            // FileInputStream a second time has no effect.
            fis.close();
            buffer = CryptUtil.decryptByte(buffer);
        } catch (Exception e) {
            buffer = null;
        } finally {
            close(fis);
        }
        return buffer;
    }

    public static void saveData(Context l_context, String value) {
        FileOutputStream fos = null;
        try {
            final String FILENAME = CryptUtil.encryptString(CommonInfo.prodID + "_" + CommonInfo.uniqueID);
            // The file is opened only after conversion and encryption succeed, so a failure leaves
            // the saved file untouched.
            byte[] data = STKItemUtility.readBytes(value);
            // When readBytes yields null, no file is opened or written and no error is reported.
            if (data != null) {
                byte[] enData = CryptUtil.encryptByte(data);
                fos = l_context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
                fos.write(enData);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            ((IVariableFunction) l_context).fileSave_Error(e, value);
            e.printStackTrace();
        } finally {
            close(fos);
        }
    }

    public static byte[] loadData(Context l_context) {
        String FILENAME = CommonInfo.prodID + "_" + CommonInfo.uniqueID;
        FILENAME = CryptUtil.encryptString(FILENAME);
        return loadFile(l_context, FILENAME);
    }

    /**
     * Unlike deleteFile(Context), the name is used exactly as given and is not encrypted.
     */
    public static void deleteFile(Context l_context, String file) {
        String path = l_context.getFilesDir().getAbsolutePath() + "/" + file;
        File file1 = new File(path);
        if (file1.exists())
            file1.delete();
    }

    /**
     * fileName is used without encryption, so loadFile with the same name reads it back.
     * loadData(Context, String, String) encrypts its name and would look for a different file.
     */
    public static void saveData(Context l_context, String fileName, String value) {
        FileOutputStream fos = null;
        try {
            byte[] data = STKItemUtility.readBytes(value);
            if (data != null) {
                byte[] enData = CryptUtil.encryptByte(data);
                fos = l_context.openFileOutput(fileName, Context.MODE_PRIVATE);
                fos.write(enData);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            ((IVariableFunction) l_context).fileSave_Error(e, value);
            e.printStackTrace();
        } finally {
            close(fos);
        }
    }

    /**
     * Ignores null, which covers streams that were never opened, and prints any IOException from
     * close.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
