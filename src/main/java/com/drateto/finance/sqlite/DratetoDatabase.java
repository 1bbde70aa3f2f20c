/*
 * Stores certificate records, map values, phone-to-account entries and watch PIN rows in one
 * SQLite file, with five tables created, upgraded and encrypted by name in a fixed order. Each
 * public method looks up its table with findTable, gives up when the table is missing or won't
 * open, and passes most values through CryptUtil on the way in and out. Decrypted CA and FSCA rows
 * are kept in static maps keyed by PID and UID. Single-row reads try those maps first, and writes
 * drop or refresh the entry afterwards.
 */
package com.drateto.finance.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drateto.finance.sqlite.module.DatabaseMediator;
import com.drateto.finance.sqlite.module.ISQLiteHelper;
import com.drateto.finance.sqlite.table.CATable;
import com.drateto.finance.sqlite.table.FSCATable;
import com.drateto.finance.sqlite.table.MapTable;
import com.drateto.finance.sqlite.table.SQLiteTable;
import com.drateto.finance.sqlite.table.TelMapAccountTable;
import com.drateto.finance.sqlite.table.WatchPINTable;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.util.StorageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * createTable builds a table only for the five names used throughout this class (CA, FSCA, MAP,
 * TelMapAccountTable, WATCH_PIN_TABLE). Every other per-table method relies on those exact
 * strings.
 */
public class DratetoDatabase extends SQLiteHelperImpl
{

  /**
   * Handed to the superclass and to every table built in createTable, so all five tables see the
   * same version number.
   */
  public static final int DATABASE_VERSION = 15;

  /**
   * File name shared by the superclass and each table object built in createTable.
   */
  public static final String DATABASE_NAME = "drateto.sqlite";

  /**
   * These caches are static, so every instance in the process shares them. Keys are PID + "_" +
   * UID in plain text, and values are rows after decryption, as built by readCA, readFSCA or
   * updateFSCA.
   */
  private static ConcurrentHashMap<String, HashMap<String, Object>> cachedFscaTable = new ConcurrentHashMap<String, HashMap<String, Object>>();
  private static ConcurrentHashMap<String, HashMap<String, Object>> cachedCATable = new ConcurrentHashMap<String, HashMap<String, Object>>();
  private static ConcurrentHashMap<String, HashMap<String, Object>> cachedMapTable = new ConcurrentHashMap<String, HashMap<String, Object>>();

  public DratetoDatabase(Context context)
  {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Stores a row under its PID_UID key and replaces any earlier entry. Null or empty maps are
   * ignored, so they never shadow the database. Example: PID "P1" and UID "U2" give the key
   * "P1_U2".
   */
  private void cache(TableType type, String PID, String UID, HashMap<String, Object> info)
  {
    if (info == null || info.isEmpty())
      return;

    String key = PID + "_" + UID;

    Map<String, HashMap<String, Object>> cachedTable = getCachedMap(type);
    synchronized (cachedTable)
    {
      if (cachedTable.containsKey(key)) cachedTable.remove(key);
      cachedTable.put(key, info);
    }
  }

  private void cacheCA(TableType type, HashMap<String, Object> info)
  {
  }

  /**
   * Installs a fresh empty map in the matching static field and returns it. getCachedMap reaches
   * this only when its switch found no map. For MAPTABLE neither switch has a case, so the result
   * is null.
   */
  private Map<String, HashMap<String, Object>> createCacheMap(TableType type)
  {
    switch (type)
    {
      case CATABLE:
        cachedCATable = new ConcurrentHashMap<String, HashMap<String, Object>>();
        return cachedCATable;
      case FSCATABLE:
        cachedFscaTable = new ConcurrentHashMap<String, HashMap<String, Object>>();
        return cachedFscaTable;
    }

    return null;
  }

  /**
   * Returns a shallow clone so callers can add or remove keys without touching the cached row,
   * though any byte arrays inside are shared with the cache. Gives null when the map is empty or
   * the key is absent.
   */
  private HashMap<String, Object> getCachedCaInfo(TableType type, String PID, String UID)
  {
    if (!hasCached(type)) return null;

    Map<String, HashMap<String, Object>> cachedTable = getCachedMap(type);

    String key = PID + "_" + UID;

    HashMap info = (HashMap) cachedTable.get(key);
    if (info != null)
    {
      return (HashMap) info.clone();
    }

    return null;
  }

  /**
   * Maps a TableType to its static cache. The CA and FSCA fields start non-null and are only ever
   * replaced with new maps, so the fallback to createCacheMap is taken only for MAPTABLE.
   */
  private Map<String, HashMap<String, Object>> getCachedMap(TableType type)
  {
    Map<String, HashMap<String, Object>> table = null;
    switch (type)
    {
      case CATABLE:
        table = cachedCATable;
        break;
      case FSCATABLE:
        table = cachedFscaTable;
        break;
    }

    if (table == null)
    {
      table = createCacheMap(type);
    }

    return table;
  }

  /**
   * Calls request(String) once per table, in the same order as onCreate, and returns this so calls
   * can be chained.
   */
  @Override
  public ISQLiteHelper request()
  {
    request("CA");
    request("FSCA");
    request("MAP");
    request("TelMapAccountTable");
    request("WATCH_PIN_TABLE");
    return this;
  }

  /**
   * True only when the type's map exists and holds at least one row. removeCache and
   * getCachedCaInfo use it to skip work on an empty cache.
   */
  private boolean hasCached(TableType type)
  {
    Map<String, HashMap<String, Object>> cached = getCachedMap(type);

    if (cached == null || cached.isEmpty())
      return false;
    else
      return true;
  }

  /**
   * Builds all five tables on a fresh database, in the order CA, FSCA, MAP, TelMapAccountTable,
   * WATCH_PIN_TABLE.
   */
  @Override
  public void onCreate(SQLiteDatabase database)
  {
    if (Logger.getDebug())
    {
      Logger.debug("===========> DratetoDatabase onCreate() <============");
    }
    createAndInitTable(database, "CA");
    createAndInitTable(database, "FSCA");
    createAndInitTable(database, "MAP");
    createAndInitTable(database, "TelMapAccountTable");
    createAndInitTable(database, "WATCH_PIN_TABLE");
  }

  /**
   * Upgrades each table in the same fixed order, then tells the context that the upgrade has
   * finished.
   */
  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    if (Logger.getDebug())
    {
      Logger.debug("drateto.sqlite onUpgrade(" + oldVersion + "," + newVersion + ")");
    }
    upgradeExistingTable(database, "CA", oldVersion, newVersion);
    upgradeExistingTable(database, "FSCA", oldVersion, newVersion);
    upgradeExistingTable(database, "MAP", oldVersion, newVersion);
    upgradeExistingTable(database, "TelMapAccountTable", oldVersion, newVersion);
    upgradeExistingTable(database, "WATCH_PIN_TABLE", oldVersion, newVersion);

    // The mediator hears of the upgrade only after all five tables have been upgraded, and only
    // when the context given to the constructor implements DatabaseMediator.
    if (this.context instanceof DatabaseMediator)
    {
      ((DatabaseMediator) this.context).onDatabaseUpgradeComplete(this, database, oldVersion, newVersion);
    }
  }

  /**
   * 刪除指定PID、UID的CA資料
   */
  public void CleanCADataWherePIDUID(String PID, String UID)
  {
    // PID and UID go into the query as given, with no encString, and String.valueOf turns a null
    // into the text "null". Only the database changes here; the CA cache keeps any entry for this
    // pair, whereas deleteCA drops it.
    CATable table = (CATable) findTable("CA");
    if (table == null || !table.open()) return;
    String whereStr = "PID = ? AND UID = ?";
    String[] whereArgs = new String[] { String.valueOf(PID), String.valueOf(UID) };
    SQLiteDatabase db = getWritableDatabase();

    // The count query only decides whether to delete. Its cursor is closed once counted.
    String querySQL = "select * from CA WHERE " + whereStr;
    Cursor cursor = db.rawQuery(querySQL, whereArgs);
    // 有資料才刪除Table內的資料(UID PID)
    int count = cursor.getCount();
    cursor.close();
    if (count != 0)
    {
      String tableNameStr = "CA";
      db.delete(tableNameStr, whereStr, whereArgs);
    }
  }

  /**
   * 刪除指定PID、UID的FSCA資料
   */
  public void CleanFSCADataWherePIDUID(String PID, String UID)
  {
    // Same steps as CleanCADataWherePIDUID, but PID and UID are encrypted first so they match the
    // stored FSCA values. The FSCA cache is not touched.
    FSCATable table = (FSCATable) findTable("FSCA");
    if (table == null || !table.open()) return;
    String whereStr = "PID = ? AND UID = ?";
    String[] whereArgs = new String[] { String.valueOf(CryptUtil.encString(PID)),
                                        String.valueOf(CryptUtil.encString(UID)) };
    SQLiteDatabase db = getWritableDatabase();

    String querySQL = "select * from FSCA WHERE " + whereStr;
    Cursor cursor = db.rawQuery(querySQL, whereArgs);
    int count = cursor.getCount();
    cursor.close();
    if (count != 0)
    {
      String tableNameStr = "FSCA";
      db.delete(tableNameStr, whereStr, whereArgs);
    }
  }

  /**
   * 清除FSCA指定PID、UID的資料
   */
  public boolean ClearALL(String PID, String UID)
  {
    // FSCATable.ClearALL receives encrypted keys. The cache entry is rebuilt only when that call
    // succeeds, with updateCache reading the row back from the database.
    FSCATable fsca = (FSCATable) findTable("FSCA");
    if (fsca != null && fsca.open())
    {
      if (fsca.ClearALL(CryptUtil.encString(PID), CryptUtil.encString(UID)))
      {
        updateCache(TableType.FSCATABLE, PID, UID);
        return true;
      }
    }
    return false;
  }

  /**
   * Does the same work as ClearALL but always returns false.
   */
  public boolean ClearOldDB(String PID, String UID)
  {
    FSCATable fsca = (FSCATable) findTable("FSCA");
    if (fsca != null && fsca.open())
    {
      if (fsca.ClearALL(CryptUtil.encString(PID), CryptUtil.encString(UID)))
        updateCache(TableType.FSCATABLE, PID, UID);
    }
    return false;
  }

  /**
   * 刪除CSR
   */
  public boolean DelCSR(String PID, String UID)
  {
    // result stays false when the table is missing or won't open. The cached row is re-read only
    // after a successful delete.
    boolean result = false;
    FSCATable fsca = (FSCATable) findTable("FSCA");
    if (fsca != null && fsca.open())
    {
      result = fsca.DelCSR(CryptUtil.encString(PID), CryptUtil.encString(UID));
      if (result)
        updateCache(TableType.FSCATABLE, PID, UID);
    }
    return result;
  }

  /**
   * PID, MI, MP and PIN are encrypted, while the LOCKED flag is stored as the plain text "0".
   * decryptWatchPINTableResult depends on this by leaving column 4 undecrypted.
   */
  public boolean addWatchPINData(String PID, String MI, String MP, String PIN)
  {
    WatchPINTable table = (WatchPINTable) findTable("WATCH_PIN_TABLE");
    if (table != null && table.open()) { return table.insert(CryptUtil.encString(PID),
                                                             CryptUtil.encString(MI),
                                                             CryptUtil.encString(MP),
                                                             CryptUtil.encString(PIN),
                                                             "0"); }
    return false;
  }

  /**
   * Empties the FSCA table, then the whole FSCA cache. The cache is cleared only when the table
   * opened.
   */
  public void clearFSCA()
  {
    FSCATable table = (FSCATable) findTable("FSCA");
    if (table != null && table.open())
    {
      if (table != null && table.open())
      {
        table.clear();
      }
      removeCache(TableType.FSCATABLE);
    }
  }

  /**
   * 清空MAP table資料
   */
  public void clearMapValue()
  {
    // The MAP table has no cache, so nothing else needs clearing.
    MapTable mapTable = (MapTable) findTable("MAP");
    if (mapTable != null && mapTable.open())
    {
      mapTable.clear();
    }
  }

  /**
   * 清空TelMapAccountTable 資料
   */
  public void clearTelMapAccountValue()
  {
    TelMapAccountTable table = (TelMapAccountTable) findTable("TelMapAccountTable");
    if (table != null && table.open())
    {
      table.clear();
    }
  }

  /**
   * A factory keyed on exact table names. Every table receives this helper, the file name and the
   * version. Any other name returns null.
   */
  @Override
  public SQLiteTable createTable(String tableName)
  {
    if (tableName.equals("CA")) return new CATable(this, DATABASE_NAME, DATABASE_VERSION);
    if (tableName.equals("FSCA")) return new FSCATable(this, DATABASE_NAME, DATABASE_VERSION);
    if (tableName.equals("MAP")) return new MapTable(this, DATABASE_NAME, DATABASE_VERSION);
    if (tableName.equals("TelMapAccountTable")) return new TelMapAccountTable(this, DATABASE_NAME,
                                                                              DATABASE_VERSION);
    if (tableName.equals("WATCH_PIN_TABLE")) return new WatchPINTable(this, DATABASE_NAME, DATABASE_VERSION);
    return null;
  }

  /**
   * CA_PFX, CA_PRIVATE_KEY, CA_ISS_USER and CA_SUBJECT are byte arrays and go through decByte. Every other value is cast to
   * String, so any other non-String value throws ClassCastException. A null input gives an empty
   * map.
   */
  public HashMap<String, Object> decryptSFCAObject(HashMap<String, Object> fscaObject)
  {
    // A new map is built, so the input map is left as it was, and keys are copied unchanged.
    if (fscaObject == null) return new HashMap<String, Object>();
    HashMap<String, Object> obj = new HashMap<String, Object>();
    for (Map.Entry<String, Object> element : fscaObject.entrySet())
    {
      String key = element.getKey();
      Object value = element.getValue();

      // These four keys are the same byte-array columns that readFSCA decodes with decByte and
      // updateCHK compares with Arrays.equals.
      if (key.equals("CA_PFX") || key.equals("CA_PRIVATE_KEY") || key.equals("CA_ISS_USER")
          || key.equals("CA_SUBJECT"))
        obj.put(key, CryptUtil.decByte((byte[]) value));
      else
        obj.put(key, CryptUtil.decString((String) value));
    }

    return obj;
  }

  /**
   * With encryption switched off in StorageInfo, the list comes back untouched. That check runs
   * before the null check, so a null list gives null either way. Otherwise each row array is
   * decrypted in place and collected into a new list, so the caller's arrays change too.
   */
  public ArrayList<String[]> decryptWatchPINTableResult(ArrayList<String[]> record)
  {
    if (!StorageInfo.getInstance().enableEncrypt) return record;

    if (record == null) return null;
    int size = record.size();

    ArrayList<String[]> returnRecord = new ArrayList<String[]>();
    for (int i = 0; i < size; i++)
    {
      String[] str = record.get(i);
      for (int j = 0; j < str.length; j++)
      {
        // Index 4 is LOCKED in the column order used by getWatchPINData and getWatchPINDataBYPID,
        // and addWatchPINData and updateWatchPINData write it as plain text. Example: {encPID,
        // encMI, encMP, encPIN, "0"} becomes {PID, MI, MP, PIN, "0"}.
        if (j == 4)
          continue;
        str[j] = CryptUtil.decString(str[j]);
      }

      returnRecord.add(str);
    }

    return returnRecord;
  }

  /**
   * PID and UID are passed to CATable without encString. The cached entry is dropped even when the
   * table could not be opened.
   */
  public void deleteCA(String PID, String UID)
  {
    CATable table = (CATable) findTable("CA");
    if (table != null && table.open())
    {
      table.delete(PID, UID);
    }
    removeCache(TableType.CATABLE, PID, UID);
  }

  /**
   * Unlike deleteCA, this removes the cache entry only when the table opened. The keys are
   * encrypted for the table but used in plain text for the cache key.
   */
  public void deleteFSCA(String PID, String UID)
  {
    FSCATable table = (FSCATable) findTable("FSCA");
    if (table != null && table.open())
    {
      if (table != null && table.open())
      {
        table.delete(CryptUtil.encString(PID), CryptUtil.encString(UID));
      }
      removeCache(TableType.FSCATABLE, PID, UID);
    }
  }

  /**
   * 刪除MAP table 資料
   */
  public void deleteMapValue(String key)
  {
    // The key is encrypted so it matches what insertMapValue stored.
    MapTable mapTable = (MapTable) findTable("MAP");
    if (mapTable != null && mapTable.open())
    {
      mapTable.deleteValue(CryptUtil.encString(key));
    }
  }

  /**
   * 刪除TelMapAccountTable資料
   */
  public boolean deleteTelMapAccountValue(String telMap)
  {
    TelMapAccountTable table = (TelMapAccountTable) findTable("TelMapAccountTable");
    if (table != null && table.open()) return table.deleteValue(CryptUtil.encString(telMap));
    return false;
  }

  /**
   * Both keys are encrypted to match the values written by addWatchPINData.
   */
  public boolean deleteWatchPINData(String PID, String MI)
  {
    WatchPINTable table = (WatchPINTable) findTable("WATCH_PIN_TABLE");
    if (table != null && table.open()) return table.delete(CryptUtil.encString(PID), CryptUtil.encString(MI));
    return false;
  }

  /**
   * Runs encryptExistingTable over each of the five tables in the usual order.
   */
  @Override
  public void encryptAllTable(SQLiteDatabase database, int newVersion)
  {
    encryptExistingTable(database, "CA");
    encryptExistingTable(database, "FSCA");
    encryptExistingTable(database, "MAP");
    encryptExistingTable(database, "TelMapAccountTable");
    encryptExistingTable(database, "WATCH_PIN_TABLE");
  }

  /**
   * Conditions go through encryptStringArgs so they match the stored values. The column list puts
   * LOCKED last, at index 4, which is the position decryptWatchPINTableResult skips. Returns null
   * when the table is unavailable.
   */
  public ArrayList<String[]> getWatchPINData(String PID, String MI)
  {
    WatchPINTable table = (WatchPINTable) findTable("WATCH_PIN_TABLE");
    if (table != null && table.open())
    {
      String[] conditionValues = encryptStringArgs(new String[] { PID, MI });
      ArrayList<String[]> record = table.queryList(new String[] { "PID",
                                                                  "MI",
                                                                  "MP",
                                                                  "PIN",
                                                                  "LOCKED" }, "PID = ? AND MI = ? ", conditionValues,
                                                   null);

      return decryptWatchPINTableResult(record);
    }

    return null;
  }

  /**
   * Same as getWatchPINData but filtered by PID alone, so every row with this PID is returned.
   */
  public ArrayList<String[]> getWatchPINDataBYPID(String PID)
  {
    WatchPINTable table = (WatchPINTable) findTable("WATCH_PIN_TABLE");
    if (table != null && table.open())
    {
      String[] conditionValues = encryptStringArgs(new String[] { PID });
      ArrayList<String[]> record = table.queryList(new String[] { "PID",
                                                                  "MI",
                                                                  "MP",
                                                                  "PIN",
                                                                  "LOCKED" }, "PID = ?", conditionValues, null);

      return decryptWatchPINTableResult(record);
    }

    return null;
  }

  /**
   * 儲存MAP值
   */
  public boolean insertMapValue(String key, byte[] value)
  {
    // The key goes through encString and the value through encByte; queryMapValue reverses both.
    MapTable mapTable = (MapTable) findTable("MAP");
    if (mapTable != null && mapTable.open()) { return mapTable.setValue(CryptUtil.encString(key),
                                                                        CryptUtil.encByte(value)); }

    return false;
  }

  /**
   * 儲存TelMapAccountTable值
   */
  public boolean insertTelMapAccountValue(String telMap, String accountAndPwd)
  {
    // Both the phone key and the account value are encrypted before they are stored.
    TelMapAccountTable table = (TelMapAccountTable) findTable("TelMapAccountTable");
    if (table != null && table.open()) return table.addValue(CryptUtil.encString(telMap),
                                                             CryptUtil.encString(accountAndPwd));

    return false;
  }

  /**
   * Returns null when the MAP table is unavailable. Otherwise returns every row after passing it
   * through decrptyHashtableList.
   */
  public ArrayList<Hashtable<String, Object>> queryAllValue()
  {
    MapTable mapTable = (MapTable) findTable("MAP");
    if (mapTable != null && mapTable.open()) return decrptyHashtableList(mapTable.getAllValue());

    return null;
  }

  /**
   * 取出MAP值
   */
  public byte[] queryMapValue(String key)
  {
    // The lookup key is encrypted first, then the stored bytes are decoded with decByte.
    MapTable mapTable = (MapTable) findTable("MAP");
    if (mapTable != null && mapTable.open()) { return CryptUtil.decByte(mapTable.getValue(CryptUtil.encString(key))); }

    return null;
  }

  /**
   * Neither the lookup key nor the returned bytes pass through CryptUtil here.
   */
  public byte[] queryMapValueNoEncrypt(String key)
  {
    MapTable mapTable = (MapTable) findTable("MAP");
    if (mapTable != null && mapTable.open()) { return mapTable.getValue(key); }

    return null;
  }

  /**
   * 取出TelMapAccountTable值
   */
  public String queryTelMapAccountValue(String mapTel)
  {
    // The key is encrypted to match insertTelMapAccountValue. The value is returned as the table
    // gives it, with no decString here.
    TelMapAccountTable table = (TelMapAccountTable) findTable("TelMapAccountTable");
    if (table != null && table.open()) return table.getValue(CryptUtil.encString(mapTel));

    return null;
  }

  /**
   * Returns a clone of the cached row when there is one. Otherwise it reads the row, caches it and
   * returns a clone, so the cached map itself never reaches callers. An exception is swallowed and
   * gives null, as does a null cursor.
   */
  @SuppressWarnings("unchecked")
  public HashMap<String, Object> selectCA(String PID, String UID)
  {
    TableType type = TableType.CATABLE;

    HashMap<String, Object> info = getCachedCaInfo(type, PID, UID);
    if (info != null && !info.isEmpty()) return info;

    CATable table = (CATable) findTable("CA");
    if (table == null || !table.open()) return null;

    SQLiteDatabase database = null;
    Cursor cursor = null;
    try
    {
      database = getReadableDatabase();
      database.acquireReference();
      // PID and UID go to CATable.query without encString.
      cursor = table.query(database, PID, UID);

      if (cursor != null)
      {
        info = readCA(table, cursor);
        cache(type, PID, UID, info);
        return (HashMap<String, Object>) info.clone();
      }
    }
    catch (Exception e)
    {
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      if (database != null)
      {
        // Only the reference taken above is released here, so the shared database stays open for
        // other users.
        database.close();
      }
    }
    return null;
  }

  /**
   * Returns null when the table is unavailable. Returns an empty array when the query gives no
   * cursor or no rows, or throws.
   */
  @SuppressWarnings("unchecked")
  public HashMap<String, Object>[] selectCA()
  {
    CATable table = (CATable) findTable("CA");
    if (table == null || !table.open()) return null;

    SQLiteDatabase database = null;
    Cursor cursor = null;
    try
    {
      database = getReadableDatabase();
      cursor = table.queryALL(database);

      if (cursor == null) return new HashMap[0];
      if (!cursor.moveToFirst()) { return new HashMap[0]; }

      int itemNum = cursor.getCount();

      // When the cache holds exactly as many rows as the table, the cached maps are returned
      // directly, without clones and in the cache map's iteration order. Only the counts are
      // compared, not the keys.
      Map<String, HashMap<String, Object>> cachedTable = getCachedMap(TableType.CATABLE);
      HashMap[] caArray = new HashMap[itemNum];

      // 如果有快取
      if (cachedTable != null && !cachedTable.isEmpty() && cachedTable.size() == itemNum)
      {
        int index = 0;
        for (Map.Entry<String, HashMap<String, Object>> element : cachedTable.entrySet())
        {
          caArray[index] = element.getValue();
          index++;
        }

        return caArray;
      }

      // Otherwise each row is decoded at the cursor's position before the cursor advances, and its
      // cache entry is replaced with that same map, so the array and the cache share these
      // objects.
      for (int i = 0; i < itemNum; i++)
      {
        caArray[i] = readCA(table, cursor);
        cursor.moveToNext();
        String PID = (String) caArray[i].get("PID");
        String UID = (String) caArray[i].get("UID");

        updateCache(TableType.CATABLE, PID, UID, caArray[i]);
      }

      return caArray;
    }
    catch (Exception e)
    {
      return new HashMap[0];
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      if (database != null)
      {
        database.close();
      }
    }
  }

  /**
   * Decodes the eight CA columns at the cursor's current row; CA_PRIVATE_KEY is the only byte
   * column. The cache and the callers of selectCA both use these key names.
   */
  private HashMap<String, Object> readCA(CATable caTable, Cursor cursor)
  {
    HashMap<String, Object> ret = new HashMap<String, Object>();
    ret.put("PID", CryptUtil.decString(caTable.getColumn_PID(cursor)));
    ret.put("UID", CryptUtil.decString(caTable.getColumn_UID(cursor)));
    ret.put("CA_CN", CryptUtil.decString(caTable.getColumn_CN(cursor)));
    ret.put("CA_PASSWORD", CryptUtil.decString(caTable.getColumn_Password(cursor)));
    ret.put("CA_EXPIRATION_DATE", CryptUtil.decString(caTable.getColumn_ExpirationDate(cursor)));
    ret.put("CA_SERIAL", CryptUtil.decString(caTable.getColumn_Serial(cursor)));
    ret.put("CA_PRIVATE_KEY", CryptUtil.decByte(caTable.getColumn_PrivateKey(cursor)));
    ret.put("CA_TYPE", CryptUtil.decString(caTable.getColumn_Type(cursor)));

    return ret;
  }

  /**
   * Same cache-first flow as selectCA(PID, UID), but the keys are encrypted before the query runs,
   * and an exception is printed before null is returned.
   */
  @SuppressWarnings("unchecked")
  public HashMap<String, Object> selectFSCA(String PID, String UID)
  {
    TableType type = TableType.FSCATABLE;

    HashMap<String, Object> info = getCachedCaInfo(type, PID, UID);
    if (info != null && !info.isEmpty()) return info;

    FSCATable table = (FSCATable) findTable("FSCA");
    if (table == null || !table.open()) return null;

    SQLiteDatabase database = null;
    Cursor cursor = null;
    try
    {
      database = getReadableDatabase();
      cursor = table.query(database, CryptUtil.encString(PID), CryptUtil.encString(UID));
      if (cursor != null)
      {
        info = readFSCA(table, cursor);
        cache(type, PID, UID, info);
        return (HashMap<String, Object>) info.clone();
      }
      else
      {
        return null;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      if (database != null)
      {
        database.close();
      }
    }

    return null;
  }

  /**
   * Returns null when the table is unavailable and an empty array when there is no cursor or an
   * exception occurs. Zero rows also give an empty array, because itemNum is 0 and the cache
   * shortcut needs a non-empty cache.
   */
  @SuppressWarnings("unchecked")
  public HashMap<String, Object>[] selectFSCA()
  {
    FSCATable table = (FSCATable) findTable("FSCA");
    if (table == null || !table.open()) return null;

    SQLiteDatabase database = null;
    Cursor cursor = null;
    try
    {
      database = getReadableDatabase();
      cursor = table.queryALL(database);

      if (cursor == null) return new HashMap[0];

      int itemNum = cursor.getCount();

      HashMap fscaArray[] = new HashMap[itemNum];

      // Same shortcut as selectCA(): when the counts match, the cached maps are returned as they
      // are, in the cache's order.
      Map<String, HashMap<String, Object>> cachedTable = getCachedMap(TableType.FSCATABLE);

      // 如果有快取
      if (cachedTable != null && !cachedTable.isEmpty() && cachedTable.size() == itemNum)
      {
        int index = 0;
        for (Map.Entry<String, HashMap<String, Object>> element : cachedTable.entrySet())
        {
          fscaArray[index] = element.getValue();
          index++;
        }

        return fscaArray;
      }

      // Each row is read at the cursor's position, then the cursor advances. Each map both fills
      // the array and replaces its cache entry.
      for (int i = 0; i < itemNum; i++)
      {
        fscaArray[i] = readFSCA(table, cursor);
        cursor.moveToNext();
        String PID = (String) fscaArray[i].get("PID");
        String UID = (String) fscaArray[i].get("UID");

        updateCache(TableType.FSCATABLE, PID, UID, fscaArray[i]);
      }

      return fscaArray;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      if (database != null)
      {
        database.close();
      }
    }

    return new HashMap[0];
  }

  /**
   * Decodes the seventeen FSCA columns. CA_PRIVATE_KEY, CA_PFX, CA_ISS_USER and CA_SUBJECT go
   * through decByte and the rest through decString. A null cursor gives null.
   */
  private HashMap<String, Object> readFSCA(FSCATable table, Cursor cursor)
  {
    if (cursor == null) return null;
    HashMap ret = new HashMap<String, Object>();
    ret.put("PID", CryptUtil.decString(table.getColumn_PID(cursor)));
    ret.put("UID", CryptUtil.decString(table.getColumn_UID(cursor)));
    ret.put("CA_CN", CryptUtil.decString(table.getColumn_CA_CN(cursor)));
    ret.put("CA_PASSWORD", CryptUtil.decString(table.getColumn_CA_Password(cursor)));
    ret.put("CA_EXPIRATION_DATE", CryptUtil.decString(table.getColumn_CA_ExpirationDate(cursor)));
    ret.put("CA_SERIAL", CryptUtil.decString(table.getColumn_CA_Serial(cursor)));
    ret.put("CA_PRIVATE_KEY", CryptUtil.decByte(table.getColumn_CA_PrivateKey(cursor)));
    ret.put("CA_CSR", CryptUtil.decString(table.getColumn_CA_CSR(cursor)));
    ret.put("CA_RSA_KEY", CryptUtil.decString(table.getColumn_CA_RSA_KEY(cursor)));
    ret.put("CA_CERT", CryptUtil.decString(table.getColumn_CA_CERT(cursor)));
    ret.put("CA_OU", CryptUtil.decString(table.getColumn_CA_OU(cursor)));
    ret.put("CA_PFX", CryptUtil.decByte(table.getColumn_CA_PFX(cursor)));
    ret.put("CA_TYPE", CryptUtil.decString(table.getColumn_CA_TYPE(cursor)));
    ret.put("CA_STATUS", CryptUtil.decString(table.getColumn_CA_STATUS(cursor)));
    ret.put("CA_ISS_USER", CryptUtil.decByte(table.getColumnCaIssUser(cursor)));
    ret.put("CA_SUBJECT", CryptUtil.decByte(table.getColumnCaSubject(cursor)));
    ret.put("CA_SDATE", CryptUtil.decString(table.getColumnCaSDate(cursor)));
    return ret;
  }

  /**
   * Empties the whole map for the type and does nothing when it is already empty.
   */
  private void removeCache(TableType type)
  {
    if (!hasCached(type)) return;
    Map<String, HashMap<String, Object>> cachedMap = getCachedMap(type);
    cachedMap.clear();
  }

  /**
   * Drops one PID_UID entry while holding the map's lock, the same lock that cache and updateCache
   * take.
   */
  private void removeCache(TableType type, String PID, String UID)
  {
    if (!hasCached(type)) return;

    Map<String, HashMap<String, Object>> cachedTable = getCachedMap(type);
    synchronized (cachedTable)
    {
      String key = PID + "_" + UID;
      if (cachedTable.containsKey(key)) cachedTable.remove(key);
    }
  }

  /**
   * Shorthand that stores an empty TYPE.
   */
  public void updateCA(String PID, String UID, String CN, String PWD, String EXPIRATION_DATE, String SERIAL,
                       byte[] PRIVATE_KEY)
  {
    updateCA(PID, UID, CN, PWD, EXPIRATION_DATE, SERIAL, PRIVATE_KEY, "");
  }

  /**
   * Writes the row through CATable.insert with PID, UID and the other values as given, then
   * re-reads it into the cache. The cache refresh runs even when the table was unavailable.
   */
  public void updateCA(String PID, String UID, String CN, String PWD, String EXPIRATION_DATE, String SERIAL,
                       byte[] PRIVATE_KEY, String TYPE)
  {
    SQLiteTable table = findTable("CA");
    if (table != null && table.open())
    {
      CATable caTable = (CATable) table;
      caTable.insert(PID, UID, CN, PWD, EXPIRATION_DATE, SERIAL, PRIVATE_KEY, TYPE);
    }
    updateCache(TableType.CATABLE, PID, UID);
  }

  /**
   * Updates the key and password in the CA table, then reloads the cached row from the database.
   */
  public void updateCAPWD(String PID, String UID, byte[] PRIVATE_KEY, String PWD)
  {
    SQLiteTable table = findTable("CA");
    if (table != null && table.open())
    {
      CATable caTable = (CATable) table;
      caTable.updatePwd(PID, UID, PRIVATE_KEY, PWD);
    }
    updateCache(TableType.CATABLE, PID, UID);
  }

  /**
   * Checks that the stored FSCA row matches every supplied field of updateMap. Byte-array fields
   * are compared by content and all others with equals against the decrypted stored values.
   * Returns false when the row can't be read or any checked field differs.
   */
  private boolean updateCHK(HashMap<String, Object> updateMap)
  {
    String PID = updateMap.get("PID").toString();
    String UID = updateMap.get("UID").toString();

    // selectFSCA serves this from the cache when it can. updateFSCA drops the cached row before
    // calling this, so the comparison is made against the row read from the database.
    HashMap oriMap = selectFSCA(PID, UID);
    if (oriMap == null) return false;
    for (String key : updateMap.keySet())
    {
      Object obj = updateMap.get(key);

      // Null or empty-string values are skipped, so the defaults filled in by the shorter
      // updateFSCA overloads are never checked. Example: CA_CSR "" from the eight-argument
      // updateFSCA is skipped. A byte array's toString is never empty, so byte fields are skipped
      // only when null.
      if (obj == null || obj.toString().equals("")) continue;

      if (key.equals("CA_PRIVATE_KEY") || key.equals("CA_PFX") || key.equals("CA_ISS_USER")
          || key.equals("CA_SUBJECT"))
      {
        if (!oriMap.containsKey(key) || !Arrays.equals((byte[]) updateMap.get(key), (byte[]) oriMap.get(key)))
          return false;
        continue;
      }

      if (!oriMap.containsKey(key)) return false;

      if (!updateMap.get(key).equals(oriMap.get(key))) return false;
    }
    return true;
  }

  /**
   * Fills CSR, RSA_KEY, CERT, OU, STATUS and SDATE with "" and PFX, ISS_USER and SUBJECT with
   * null. updateCHK ignores all of these.
   */
  public boolean updateFSCA(String PID, String UID, String CN, String PWD, String EXPIRATION_DATE, String SERIAL,
                            byte[] PRIVATE_KEY, String TYPE)
  {
    return updateFSCA(PID, UID, CN, PWD, EXPIRATION_DATE, SERIAL, PRIVATE_KEY, "", "", "", "", null, TYPE, "", null,
                      null, "");
  }

  /**
   * Leaves ISS_USER and SUBJECT null and SDATE empty.
   */
  public boolean updateFSCA(String PID, String UID, String CN, String PWD, String EXPIRATION_DATE, String SERIAL,
                            byte[] PRIVATE_KEY, String CSR, String RSA_KEY, String CERT, String OU, byte[] PFX,
                            String TYPE, String STATUS)
  {
    return updateFSCA(PID, UID, CN, PWD, EXPIRATION_DATE, SERIAL, PRIVATE_KEY, CSR, RSA_KEY, CERT, OU, PFX, TYPE,
                      STATUS, null, null, "");
  }

  /**
   * Writes an encrypted FSCA row and reports whether it reads back as written. Returns false when
   * the table is unavailable or the insert fails.
   */
  public boolean updateFSCA(String PID, String UID, String CN, String PWD, String EXPIRATION_DATE, String SERIAL,
                            byte[] PRIVATE_KEY, String CSR, String RSA_KEY, String CERT, String OU, byte[] PFX,
                            String TYPE, String STATUS, byte[] ISS_USER, byte[] SUBJECT, String SDATE)
  {
    SQLiteTable table = findTable("FSCA");
    if (table != null && table.open())
    {
      FSCATable fsTable = (FSCATable) table;
      // updateMap keeps the plain values. It serves both as the reference for updateCHK and as the
      // entry cached at the end.
      HashMap<String, Object> updateMap = new HashMap<String, Object>();
      updateMap.put("PID", PID);
      updateMap.put("UID", UID);
      updateMap.put("CA_CN", CN);
      updateMap.put("CA_PASSWORD", PWD);
      updateMap.put("CA_EXPIRATION_DATE", EXPIRATION_DATE);
      updateMap.put("CA_SERIAL", SERIAL);
      updateMap.put("CA_PRIVATE_KEY", PRIVATE_KEY);
      updateMap.put("CA_CSR", CSR);
      updateMap.put("CA_RSA_KEY", RSA_KEY);
      updateMap.put("CA_CERT", CERT);
      updateMap.put("CA_OU", OU);
      updateMap.put("CA_PFX", PFX);
      updateMap.put("CA_TYPE", TYPE);
      updateMap.put("CA_STATUS", STATUS);
      updateMap.put("CA_ISS_USER", ISS_USER);
      updateMap.put("CA_SUBJECT", SUBJECT);
      updateMap.put("CA_SDATE", SDATE);

      boolean result = fsTable.insert(CryptUtil.encString(PID), CryptUtil.encString(UID), CryptUtil.encString(CN),
                                      CryptUtil.encString(PWD), CryptUtil.encString(EXPIRATION_DATE),
                                      CryptUtil.encString(SERIAL), CryptUtil.encByte(PRIVATE_KEY),
                                      CryptUtil.encString(CSR), CryptUtil.encString(RSA_KEY),
                                      CryptUtil.encString(CERT), CryptUtil.encString(OU), CryptUtil.encByte(PFX),
                                      CryptUtil.encString(TYPE), CryptUtil.encString(STATUS),
                                      CryptUtil.encByte(ISS_USER), CryptUtil.encByte(SUBJECT),
                                      CryptUtil.encString(SDATE));
      if (result)
      {
        // The entry is dropped first so that updateCHK's selectFSCA reads the database instead of
        // the old cached row. That read caches the decoded row, which updateCache then replaces
        // with updateMap. The cache therefore ends up holding the values as passed, including
        // empty strings and nulls.
        removeCache(TableType.FSCATABLE, PID, UID);
        boolean checked = updateCHK(updateMap);
        updateCache(TableType.FSCATABLE, PID, UID, updateMap);
        return checked;
      }

    }

    return false;
  }

  /**
   * Refreshes an entry by reading it back from the database.
   */
  private void updateCache(TableType type, String PID, String UID)
  {
    updateCache(type, PID, UID, null);
  }

  /**
   * Runs under the map's lock. It drops the PID_UID entry and, when no row was supplied, loads one
   * through selectCA or selectFSCA, which now miss the cache and read the database. Java monitors
   * are reentrant, so the nested locks that removeCache and the select's cache call take on the
   * same map do not block.
   */
  private void updateCache(TableType type, String PID, String UID, HashMap<String, Object> info)
  {
    Map<String, HashMap<String, Object>> cachedTable = getCachedMap(type);
    synchronized (cachedTable)
    {
      removeCache(type, PID, UID);

      String key = PID + "_" + UID;
      if (info == null || info.isEmpty())
      {
        switch (type)
        {
          case CATABLE:
            info = selectCA(PID, UID);
            break;
          case FSCATABLE:
            info = selectFSCA(PID, UID);
            break;
        }
      }

      // A null result from the select leaves the entry absent, and the next single-row read goes
      // to the database.
      if (info != null)
        cachedTable.put(key, info);
    }
  }

  /**
   * Updates only the certificate column, with encrypted values, then reloads the cached row.
   */
  public void updateFSCACert(String PID, String UID, String CERT)
  {
    SQLiteTable table = findTable("FSCA");
    if (table != null && table.open())
    {
      FSCATable caTable = (FSCATable) table;
      caTable.updateCert(CryptUtil.encString(PID), CryptUtil.encString(UID), CryptUtil.encString(CERT));
    }
    updateCache(TableType.FSCATABLE, PID, UID);
  }

  /**
   * Updates the PFX and password, then reloads the cached row even when the table was unavailable.
   */
  public void updateFSCAPWD(String PID, String UID, byte[] PFX, String PWD)
  {
    SQLiteTable table = findTable("FSCA");
    if (table != null && table.open())
    {
      FSCATable caTable = (FSCATable) table;
      caTable.updatePwd(CryptUtil.encString(PID), CryptUtil.encString(UID), CryptUtil.encByte(PFX),
                        CryptUtil.encString(PWD));
    }
    updateCache(TableType.FSCATABLE, PID, UID);
  }

  /**
   * PID, MI and MP are encrypted, while LOCKED is written as given, which keeps column 4 readable
   * without decryption.
   */
  public boolean updateWatchPINData(String PID, String MI, String MP, String LOCKED)
  {
    WatchPINTable table = (WatchPINTable) findTable("WATCH_PIN_TABLE");
    if (table != null && table.open()) return table.update(CryptUtil.encString(PID), CryptUtil.encString(MI),
                                                           CryptUtil.encString(MP), LOCKED);
    return false;
  }

  /**
   * Chooses which static cache a helper works on. Only CATABLE and FSCATABLE have a map; MAPTABLE
   * has no case in getCachedMap or createCacheMap.
   */
  static enum TableType
  {
    CATABLE, FSCATABLE, MAPTABLE
  }
}
