/*
 * Records an uncaught exception as a text file and then hands it to the wrapped handler. When
 * TeleCharge.getCharge() returns 0, it writes a two-line header of G.ANDROID_VERSION and
 * G.PHONE_MODEL, followed by the stack trace. The file name is TelegramUtility.getPhoneDateTime
 * plus ".stacktrace". On Android 10 and later the file goes through MediaStore under
 * Documents/<prodID>Exception; before that it goes in a <prodID>Exception folder of the app's
 * internal files directory. Exceptions raised while writing are printed and dropped, so the
 * delegate call at the end is still reached.
 */
package com.drateto.function.exception;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.drateto.loginflow.TeleCharge;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramUtility;
import com.drateto.variable.object.CommonInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CustomUncaughtExceptionHandlerV2 implements Thread.UncaughtExceptionHandler {

    /**
     * Receives each exception after the file step; it is called without a null check, so it must
     * be non-null.
     */
    private final Thread.UncaughtExceptionHandler customUncaughtExceptionHandler;
    private final Context context;

    @SuppressWarnings("unused")
    public CustomUncaughtExceptionHandlerV2(Thread.UncaughtExceptionHandler pCustomUncaughtExceptionHandler,
                                            Context context) {
        customUncaughtExceptionHandler = pCustomUncaughtExceptionHandler;
        this.context = context;
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        // The full trace is rendered to a string up front so both storage branches write the same
        // text.
        final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);

        if (TeleCharge.getCharge() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    String fileName = TelegramUtility.getPhoneDateTime(NetworkManager.getInstance().getDataTimeMargin());
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".stacktrace");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Documents/" + CommonInfo.prodID + "Exception");
                    // Inserting the row creates the entry in shared external storage, and the
                    // returned Uri is opened for writing inside the same try, so any failure here
                    // is caught below.
                    Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                    try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {

                        os.write(("version:" + G.ANDROID_VERSION + "\n" + "model:" + G.PHONE_MODEL + "\n").getBytes());
                        os.write(writer.toString().getBytes());

                        // The try-with-resources closes the stream, also when a write throws.
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                File dir = new File(context.getFilesDir().getAbsolutePath() + "/" + CommonInfo.prodID + "Exception");
                String fileName = TelegramUtility.getPhoneDateTime(NetworkManager.getInstance().getDataTimeMargin());
                final File file = new File(dir, fileName + ".stacktrace");

                try {
                    // mkdirs is needed because FileOutputStream does not create missing parent
                    // folders; its result is not checked, so a failure shows up as an exception
                    // from the stream instead.
                    dir.mkdirs();
                    try (final FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(("version:" + G.ANDROID_VERSION + "\n" + "model:" + G.PHONE_MODEL + "\n").getBytes());
                        fos.write(writer.toString().getBytes());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Runs after either storage branch and also when logging is skipped, so the wrapped
        // handler still sees the crash.
        customUncaughtExceptionHandler.uncaughtException(t, e);
    }

}
