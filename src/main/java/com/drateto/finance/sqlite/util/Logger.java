/*
 * Gates Android log output on a static mode bit mask set through setDebug, all under one fixed
 * tag. The 2 bit enables debug-level output, and the 1 bit enables info.
 */
package com.drateto.finance.sqlite.util;

import android.content.Context;
import android.util.Log;

public class Logger
{
	private static final String TAG = "Drateto";
	private static int          mode;
	
	private static Logger       logger;
	
	private Logger()
	{
		
	}
	
	public static synchronized Logger getInstance()
	{
		if (logger == null)
		{
			logger = new Logger();
		}

		return logger;
	}
	
	public static void d(String tag, String message)
	{
		if ((mode & 2) > 0)
		{
			Log.d(TAG, message);
		}
	}

	public static void debug(String message)
	{
		debug(message, null);
	}

	/**
	 * True for any nonzero mode, even info-only, in which case debug calls still log nothing.
	 */
	public static boolean getDebug()
	{
		return mode > 0;
	}

	public static int getMode()
	{
		return mode;
	}

	public static void info(String message)
	{
		info(message, null);
	}

	/**
	 * Adds the throwable's stack trace on a new line; a null fragment becomes empty.
	 */
	private static String merge(String fragment, Throwable throwable)
	{
		String content = (fragment == null) ? "" : fragment;
		if (throwable != null)
		{
			content += "\n" + Log.getStackTraceString(throwable);
		}
		return content;
	}

	public static void setDebug(int modeLevel)
	{
		mode = modeLevel;
	}

	/**
	 * Logs in chunks of maxLogSize, recursing while more than one chunk remains. Example: 250
	 * characters with a maximum of 100 log as 100, 100, 50.
	 */
	public static void showCompleteLog(String message, int maxLogSize)
	{
		if ((mode & 2) > 0)
		{
			if (message.length() > maxLogSize)
			{
				Log.i(TAG, "" + message.substring(0, maxLogSize));
				if (message.length() - maxLogSize > maxLogSize)
				{
					showCompleteLog(message.substring(maxLogSize, message.length()), maxLogSize);
				}
				else
				{
					Log.i(TAG, "" + message.substring(maxLogSize, message.length()));
				}
			}
			else
			{
				Log.i(TAG, "" + message);
			}
		}
	}

	public static void toFile(Context context, String msg, long timeMS, Throwable e)
	{
		if ((mode & 2) > 0)
		{
			Log.d(TAG, merge(msg, e));
		}
	}

	public static void debug(String message, Throwable throwable)
	{
		if ((mode & 2) > 0)
		{
			Log.d(TAG, merge(message, throwable));
		}

	}

	public static void info(String message, Throwable throwable)
	{
		if ((mode & 1) > 0)
		{
			Log.i(TAG, merge(message, throwable));
		}
	}
}
