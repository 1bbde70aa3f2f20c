/*
 * Gives the phone app one entry point for three stores: key/byte values in the database MAP table,
 * phone-to-account pairs in the database, and Base64 byte values in a SharedPreferences file whose
 * keys and values go through CryptUtil. Each database call gets the DratetoDatabase helper again
 * from SQLiteHelperFactory, and each preference call opens a new SharePreferenceManager on
 * PREFERENCE_NAME. checkDelayTransferEncrypt sets the global encryption switch and converts
 * existing data once.
 */
package com.drateto.finance.sqlite.util;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.module.DatabaseMediator;
import com.drateto.util.StorageInfo;

/**
 * 手機端的資料存取入口：
 * SQLlite 系列存在 drateto.sqlite 的 MAP 表，TelAndAccount 系列存在 TelMapAccountTable，
 * Preference 系列以 byte[] 存在 SharedPreferences(PREFERENCE_NAME)。
 * 三者都依 StorageInfo.enableEncrypt 加密。
 */
public class PhoneDatabaseUtil
{
	/** Preference 系列使用的 SharedPreferences 檔名 */
	public static final String PREFERENCE_NAME = "PhoneDatabasePreference";

	/** 記錄既有資料已轉為加密的鍵 */
	private static final String ENCRYPT_TRANSFER_DONE = "PhoneDatabaseEncryptTransferDone";

	private static DratetoDatabase getDatabase(Context context)
	{
		return (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase).request();
	}

	/**
	 * 依設定開啟(或關閉)加密。開啟時，若既有的明碼資料還沒轉過，把資料庫各表轉為加密，
	 * 並讓 app(DatabaseMediator)轉換它自己的檔案與 SharedPreferences；轉過一次後不再轉。
	 */
	public static void checkDelayTransferEncrypt(Context context, boolean openEncrypt)
	{
		StorageInfo storageInfo = StorageInfo.getInstance();
		// The switch is set before the early return, so turning encryption off only clears the
		// flag and converts nothing back.
		storageInfo.enableEncrypt = openEncrypt;
		if (!openEncrypt)
		{
			return;
		}
		SharePreferenceManager spManager = new SharePreferenceManager(context);
		// The done flag lives in the default preference file, not in PREFERENCE_NAME.
		spManager.loadPreference();
		if (spManager.getBoolean(ENCRYPT_TRANSFER_DONE, false))
		{
			return;
		}
		// delayEncrypt is true only while the conversion runs; the finally block clears it on
		// success and on failure.
		storageInfo.delayEncrypt = true;
		try
		{
			DratetoDatabase database = getDatabase(context);
			SQLiteDatabase db = database.getWritableDatabase();
			database.encryptAllTable(db, DratetoDatabase.DATABASE_VERSION);
			if (context instanceof DatabaseMediator)
			{
				DatabaseMediator mediator = (DatabaseMediator) context;
				mediator.doCustomizeFileTransfer();
				mediator.doCustomizeSharePreferenceEncrypt(spManager);
			}
			// This is reached only after every step has succeeded; an exception skips it, so the
			// next call with openEncrypt true tries the whole conversion again.
			spManager.putBoolean(ENCRYPT_TRANSFER_DONE, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			storageInfo.delayEncrypt = false;
		}
	}

	/**
	 * 把 SharedPreferences 中的值轉為加密，由 app(DatabaseMediator)決定要轉哪些。
	 */
	public static boolean sharePreferenceEncryptTransfer(Activity activity, SharePreferenceManager spManager)
	{
		// The activity itself is asked first, then its Application; when neither is a
		// DatabaseMediator, nothing is converted and the result is false.
		if (activity instanceof DatabaseMediator)
		{
			return ((DatabaseMediator) activity).doCustomizeSharePreferenceEncrypt(spManager);
		}
		if (activity.getApplication() instanceof DatabaseMediator)
		{
			return ((DatabaseMediator) activity.getApplication()).doCustomizeSharePreferenceEncrypt(spManager);
		}
		return false;
	}

	public static boolean saveDataToSQLlite(Context context, String key, byte[] data)
	{
		return getDatabase(context).insertMapValue(key, data);
	}

	public static byte[] loadDataFromSQLlite(Context context, String key)
	{
		return getDatabase(context).queryMapValue(key);
	}

	public static void deleteDataToSQLlite(Context context, String key)
	{
		getDatabase(context).deleteMapValue(key);
	}

	public static boolean addTelAndAccount(Context context, String tel, String account)
	{
		return getDatabase(context).insertTelMapAccountValue(tel, account);
	}

	public static boolean delTel(Context context, String tel)
	{
		return getDatabase(context).deleteTelMapAccountValue(tel);
	}

	public static String getAccount(Context context, String tel)
	{
		// 資料表存的是加密後的帳號（insertTelMapAccountValue 以 encString 寫入）
		String account = getDatabase(context).queryTelMapAccountValue(tel);
		// The stored account is only decrypted when a row exists; an unknown phone number gives
		// null.
		return account == null ? null : CryptUtil.decString(account);
	}

	private static SharePreferenceManager getPreferenceManager(Context context)
	{
		// A new manager is made for each call, so each read or write sees the file as it is
		// currently stored.
		SharePreferenceManager spManager = new SharePreferenceManager(context);
		spManager.loadPreference(PREFERENCE_NAME);
		return spManager;
	}

	public static void setPreference(Context context, String key, byte[] value)
	{
		// A null value removes the key instead of being stored.
		if (value == null)
		{
			deletePreference(context, key);
			return;
		}
		// The value is encrypted, then Base64-encoded without line breaks so it fits a string
		// preference. The key is encrypted too, so getPreference and deletePreference find the
		// entry only if encString gives the same output for the same key.
		byte[] data = CryptUtil.encByte(value);
		getPreferenceManager(context).putString(CryptUtil.encString(key),
				android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP));
	}

	public static byte[] getPreference(Context context, String key)
	{
		String stored = getPreferenceManager(context).getString(CryptUtil.encString(key), null);
		if (stored == null)
		{
			return null;
		}
		// Reverses setPreference: Base64 decode first, then CryptUtil.decByte.
		return CryptUtil.decByte(android.util.Base64.decode(stored, android.util.Base64.NO_WRAP));
	}

	public static void deletePreference(Context context, String key)
	{
		getPreferenceManager(context).remove(CryptUtil.encString(key));
	}

	/** 刪除全部 Preference */
	public static void deletePreference(Context context)
	{
		// Clears the whole PREFERENCE_NAME file, including entries not written through this class.
		getPreferenceManager(context).clear();
	}
}
