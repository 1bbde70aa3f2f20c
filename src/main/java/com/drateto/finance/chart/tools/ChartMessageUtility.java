/*
 * Builds one process-wide Properties table of chart message strings and hands it to the chart
 * tools. initMessageProperties must run first with a Context. It loads a raw resource chosen by
 * CommonInfo.productType, then overlays key;value lines from the app-private file MSG.txt, so file
 * entries replace resource entries that share a key. getMessageProperties only returns the cached
 * table and throws if it is not built yet. clearAll drops the cache so the next init reloads
 * everything, and the byte helpers decode UTF-8 text and trim it.
 */
package com.drateto.finance.chart.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.drateto.finance.chart.R;
import com.drateto.variable.object.CommonInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class ChartMessageUtility {

	/**
	 * Shared cache; null means it has never been loaded or clearAll has run.
	 */
	private static Properties chartMessageProperties;

	public static void clearAll() {
		chartMessageProperties = null;
	}

	/**
	 * Fallback parser that splits on CRLF only and cuts each line at the first "=", so "a=b=c"
	 * gives key "a" and value "b=c". Lines without "=" are skipped, and escapes and comment lines
	 * get no special handling.
	 */
	private static void convertPropertiesEncode(final Properties p, final String source) {
		final String[] inputString = source.split("\r\n");

		for (int i = 0; i < inputString.length; i++) {
			final int index = inputString[i].indexOf("=");
			if (index != -1) {
				p.setProperty(inputString[i].substring(0, index), inputString[i].substring(index + 1, inputString[i].length()));
			}
		}
	}

	/**
	 * Tools reads this in its static initializer, so any tool class loaded before
	 * initMessageProperties fails to initialize.
	 */
	public static synchronized Properties getMessageProperties() {

		if (chartMessageProperties == null) {
			throw new NullPointerException("MessageProperties not init. You must do initMessageProperties first.");
		}
		return chartMessageProperties;

	}

	@SuppressLint("NewApi")
	public static synchronized Properties initMessageProperties(final Context context) {
		// A null context is accepted once the table exists, because the cached table is then
		// returned without loading.
		if (chartMessageProperties == null && context == null) {
			throw new NullPointerException("MessageProperties not init. Null context found.");
		}
		if (chartMessageProperties == null) {
			chartMessageProperties = new Properties();
			if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
				loadProperties(context, R.raw.chart_message_cn, chartMessageProperties);
			} else {
				loadProperties(context, R.raw.chart_message, chartMessageProperties);
			}

			// MSG.txt separates key and value with ";", not "=". "k;v" sets k, while "k;v;w" or a
			// line without ";" is ignored, and a missing file (null bytes) adds nothing.
			final byte[] b = loadFile(context, "MSG.txt");
			if (b != null) {
				final String source = readString(b);
				final String[] inputString = source.split("\r\n");

				for (int i = 0; i < inputString.length; i++) {
					final String[] split = inputString[i].split(";");
					if (split.length == 2) {
						chartMessageProperties.setProperty(split[0], split[1]);
					}
				}
			}
		}
		return chartMessageProperties;
	}

	/**
	 * Reads the whole private file with one read sized by available(). Returns null when the file
	 * is absent or unreadable, or when context is null.
	 */
	public static byte[] loadFile(Context context, String filename) {
		try {
			byte[] buffer;

			FileInputStream stream = context.openFileInput(filename);
			buffer = new byte[stream.available()];
			stream.read(buffer);
			stream.close();
			return buffer;
		}

		catch (IOException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * IO errors are swallowed, which can leave p partly filled. The raw stream is closed in
	 * finally on every path.
	 */
	private static void loadProperties(final Context context, int resource, final Properties p) {
		final InputStream is = context.getResources().openRawResource(resource);
		try {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				InputStreamReader reader = null;
				try {
					reader = new InputStreamReader(is, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				// The reader is null only if UTF-8 is unsupported; Properties.load(InputStream)
				// then decodes as ISO-8859-1.
				if (reader == null) {
					p.load(is);
				} else {
					p.load(reader);
				}
			} catch (IOException ex) {
			}
		} else {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = is.read(buf, 0, buf.length)) != -1) {
					baos.write(buf, 0, len);
				}
				byte[] text = baos.toByteArray();

				convertPropertiesEncode(p, readString(text));
			} catch (IOException ex) {
			}
		}
		} finally {
			try {
				is.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Null input returns null, and a decoding failure returns "" instead of throwing.
	 */
	public static String readString(byte[] data) {
		return data == null ? null : readString(data, 0, data.length);
	}

	public static String readString(byte[] data, int start, int length) {
		String res;
		try {
			res = new String(data, start, length, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			res = "";
		} catch (RuntimeException e) {
			e.printStackTrace();
			res = "";
		}

		return res;
	}

}
