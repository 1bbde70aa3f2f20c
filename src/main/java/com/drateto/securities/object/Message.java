/*
 * Holds one process-wide table of message strings, loaded from the raw resource acc_message and
 * looked up by key with placeholder substitution. The table is a static field, so every Message
 * object, including one rebuilt from a Parcel, reads and writes the same entries, while
 * getInstance hands out a single shared object. Lookups do not load the table themselves:
 * loadMessage or replaceMessage must run first, or getMessage returns the key unchanged. Parceling
 * writes the entry count and then key/value pairs, which the Parcel constructor merges back into
 * the static table.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;

public class Message implements Parcelable {
    private static java.util.Properties acc_msgProperties;
    /**
     * Volatile so the unsynchronized first null check in getInstance sees a fully constructed
     * object published by another thread.
     */
    private static volatile Message instance = null;
    private String[] keys;

    private Message() {
    }

    /**
     * Fallback parser used on older platforms: splits on CRLF only, skips lines without '=', and
     * splits at the first '=', so "a=b=c" gives key "a" and value "b=c"; unlike Properties.load,
     * comments and escapes are not interpreted.
     */
    private static void convertPropertiesEncode(java.util.Properties prop, String text) {
        String[] pairs = text.split("\r\n");
        for (int i = 0; i < pairs.length; i++) {
            int equaldot = pairs[i].indexOf("=");
            if (equaldot != -1) {
                prop.setProperty(pairs[i].substring(0, equaldot), pairs[i].substring(equaldot + 1, pairs[i].length()));
            }
        }
    }

    /**
     * Reads a whole file from the app's private storage into a buffer sized by available();
     * returns null if opening or reading throws IOException or NullPointerException.
     */
    public static byte[] loadFile(Context context, String strFileName) {
        try {
            FileInputStream fis = context.openFileInput(strFileName);
            byte[] record = new byte[fis.available()];
            fis.read(record);
            fis.close();
            return record;
        } catch (IOException | NullPointerException ie) {
            return null;
        }
    }

    /**
     * Fills the given table from a raw resource; every IOException is swallowed, so a failed load
     * leaves the table empty or partly filled rather than throwing.
     */
    private static void loadProperties(Context context, int resourceId, java.util.Properties properties) {
        InputStream instream = context.getResources().openRawResource(resourceId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            InputStreamReader inr = null;
            try {
                // Reading through a UTF-8 reader lets non-ASCII values load directly; if the
                // reader cannot be built, the byte-stream load below is used instead.
                inr = new InputStreamReader(instream, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            try {
                if (inr == null) {
                    properties.load(instream);
                } else {
                    properties.load(inr);
                }
            } catch (IOException e) {
            }
        } else {
            // Older platforms: read the whole resource into memory in 4096-byte chunks, decode it
            // as trimmed UTF-8, then parse the lines by hand.
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len = 0;
                while ((len = instream.read(buffer, 0, 4096)) != -1) {
                    baos.write(buffer, 0, len);
                }

                convertPropertiesEncode(properties, readString(baos.toByteArray()));
            } catch (IOException e) {
            }
        }
        try {
            instream.close();
        } catch (IOException e) {
        }
    }

    /**
     * Returns null for a null buffer, otherwise the whole buffer decoded as UTF-8.
     */
    public static String readString(byte[] buffer) {
        return buffer == null ? null : readString(buffer, 0, buffer.length);
    }

    /**
     * Decodes the given range as UTF-8 and trims surrounding whitespace; on an encoding error or a
     * bad offset/length it logs the exception and returns an empty string.
     */
    public static String readString(byte[] buffer, int offset, int length) {
        try {
            return new String(buffer, offset, length, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    private String replaceNewLineMark(String message) {
        if (message.contains("[NL]")) {
            // Turns each [NL] mark into a newline, e.g. "Line1[NL]Line2" becomes "Line1\nLine2".
            return message.replaceAll("\\[NL\\]*", "\n");
        }
        return message;
    }

    /**
     * Creates the shared object only when none exists; an existing instance and the loaded
     * messages are left as they are.
     */
    public static void reset() {
        synchronized (Message.class) {
            if (instance == null) {
                instance = new Message();
            }
            return;
        }
    }

    /**
     * Swaps in a Message restored from saved state; any other Parcelable is ignored. The message
     * table itself is static, so it was already filled when the Parcel was read.
     */
    public static void restore(Parcelable obj) {
        if ((obj instanceof Message)) {
            synchronized (Message.class) {
                instance = (Message) obj;
                return;
            }
        }
    }

    /**
     * Loads the resource when the table is missing or empty, so a cleared table is reloaded on the
     * next replaceMessage.
     */
    protected void ensureMessageLoaded() {
        if ((acc_msgProperties == null) || (acc_msgProperties.size() <= 0)) {
            loadMessage("acc_message.properties");
        }
    }

    /**
     * Empties the shared table for every holder; getMessage then returns keys as-is until
     * something loads it again.
     */
    public void clearMessage() {
        if (acc_msgProperties != null) {
            acc_msgProperties.clear();
        }
    }

    public boolean containMessageKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return (acc_msgProperties != null) && (acc_msgProperties.containsKey(key));
    }

    public String getMessage(String key) {
        return getMessage(key, null, null);
    }

    /**
     * Unlike getMessage, no [M0]/[M1] substitution is done here, only [NL] conversion, and the
     * caller's default is returned instead of the key.
     */
    public String getMessageWithDefaultString(String key, String defaultString) {
        if ((acc_msgProperties == null) || (acc_msgProperties.get(key) == null)) {
            return defaultString;
        }
        return replaceNewLineMark(acc_msgProperties.get(key).toString());
    }

    /**
     * Loads R.raw.acc_message into the shared table using the activity held by ACCInfo, and only
     * when the table is missing or empty, so repeated calls are cheap.
     */
    public void loadMessage(String ingore) {
        if ((acc_msgProperties == null) || (acc_msgProperties.size() <= 0)) {
            Context context = ACCInfo.getInstance().getActivity();
            if (acc_msgProperties == null) {
                acc_msgProperties = new java.util.Properties();
            }
            loadProperties(context, R.raw.acc_message, acc_msgProperties);
        }
    }

    public void replace(String key, String value) {
        replaceMessage(key, value);
    }

    /**
     * Loading first keeps this override from being the table's only entry, which would block the
     * later resource load because the table is no longer empty.
     */
    public void replaceMessage(String key, String value) {
        ensureMessageLoaded();
        if (acc_msgProperties != null) {
            acc_msgProperties.put(key, value);
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Entries are cast to String, so the table must hold only String keys and values.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if (acc_msgProperties != null) {
            dest.writeInt(acc_msgProperties.size());
            for (Map.Entry<Object, Object> entry : acc_msgProperties.entrySet()) {
                dest.writeString((String) entry.getKey());
                dest.writeString((String) entry.getValue());
            }
        }
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * Merges parceled entries into the static table instead of a per-object field; keys already
     * present are overwritten.
     */
    protected Message(Parcel in) {
        if (acc_msgProperties == null) {
            acc_msgProperties = new java.util.Properties();
        }
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readString();
            String value = in.readString();
            acc_msgProperties.put(key, value);
        }
    }

    public String getMessage(String key, String M0) {
        return getMessage(key, M0, null);
    }

    public static Message getInstance() {
        if (instance == null) {
            synchronized (Message.class) {
                if (instance == null) {
                    instance = new Message();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the key itself when no entry exists. Otherwise [M0] and [M1] in the stored text are
     * replaced, e.g. "Buy [M0] lots" with M0 "5" gives "Buy 5 lots", and then [NL] marks become
     * newlines.
     */
    public String getMessage(String key, String M0, String M1) {
        String msg = key;

        if ((acc_msgProperties != null)
                && (acc_msgProperties.get(key) != null)) {
            msg = acc_msgProperties.get(key).toString();
            if (M0 != null) {
                // quoteReplacement keeps '$' and '\' in the argument literal instead of being read
                // as group references.
                msg = msg.replaceAll("\\[M0\\]*", Matcher.quoteReplacement(M0));
            }
            if (M1 != null) {
                msg = msg.replaceAll("\\[M1\\]*", Matcher.quoteReplacement(M1));
            }
            msg = replaceNewLineMark(msg);
        }
        return msg;
    }
}
