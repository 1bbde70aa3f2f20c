/*
 * Wraps one SharedPreferences file and the single Editor opened from it. loadPreference picks the
 * file; a read or write made before any load falls back to DEFAULT_PREFERENCE. Every write goes
 * through that shared editor, and the typed getters read straight from the loaded file.
 */
package com.drateto.finance.sqlite.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的存取：先 loadPreference 選定檔案，再讀寫。
 * put 系列寫入後立即 apply，並傳回自己以便連續呼叫；putStringCallBack 與 commitDirectly 以 commit 同步寫入並回傳結果。
 */
public class SharePreferenceManager
{
	/** loadPreference() 不指定檔名時用的預設檔 */
	public static final String DEFAULT_PREFERENCE = "DratetoPreference";

	private final Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public SharePreferenceManager(Context context)
	{
		// Keeps the application context when there is one, so the manager does not hold on to the
		// activity it was built with.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void loadPreference()
	{
		loadPreference(DEFAULT_PREFERENCE, Context.MODE_PRIVATE);
	}

	public void loadPreference(String name)
	{
		loadPreference(name, Context.MODE_PRIVATE);
	}

	public void loadPreference(String name, int mode)
	{
		preferences = context.getSharedPreferences(name, mode);
		// A new editor is made with each load and is reused by every later write until the next
		// load.
		editor = preferences.edit();
	}

	private SharedPreferences getPreferences()
	{
		// This is the lazy fallback: a read or write before any loadPreference opens
		// DEFAULT_PREFERENCE in private mode.
		if (preferences == null)
		{
			loadPreference();
		}
		return preferences;
	}

	private SharedPreferences.Editor getEditor()
	{
		getPreferences();
		return editor;
	}

	public boolean contains(String key)
	{
		return getPreferences().contains(key);
	}

	public String getString(String key, String defValue)
	{
		return getPreferences().getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue)
	{
		return getPreferences().getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue)
	{
		return getPreferences().getInt(key, defValue);
	}

	public long getLong(String key, long defValue)
	{
		return getPreferences().getLong(key, defValue);
	}

	public float getFloat(String key, float defValue)
	{
		return getPreferences().getFloat(key, defValue);
	}

	public SharePreferenceManager putString(String key, String value)
	{
		// apply updates memory at once and writes to disk in the background, so it returns
		// immediately and gives no success flag.
		getEditor().putString(key, value).apply();
		return this;
	}

	public SharePreferenceManager putBoolean(String key, boolean value)
	{
		getEditor().putBoolean(key, value).apply();
		return this;
	}

	public SharePreferenceManager putInt(String key, int value)
	{
		getEditor().putInt(key, value).apply();
		return this;
	}

	public SharePreferenceManager putLong(String key, long value)
	{
		getEditor().putLong(key, value).apply();
		return this;
	}

	public SharePreferenceManager putFloat(String key, float value)
	{
		getEditor().putFloat(key, value).apply();
		return this;
	}

	/** 同步寫入，回傳是否寫入成功 */
	public boolean putStringCallBack(String key, String value)
	{
		// commit blocks until the file is written, for callers that must know the value is stored.
		return getEditor().putString(key, value).commit();
	}

	public SharePreferenceManager remove(String key)
	{
		getEditor().remove(key).apply();
		return this;
	}

	public SharePreferenceManager clear()
	{
		getEditor().clear().apply();
		return this;
	}

	/** 把尚未寫入的內容同步寫入，回傳是否成功 */
	public boolean commitDirectly()
	{
		return getEditor().commit();
	}
}
