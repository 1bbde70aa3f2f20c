/*
 * Keeps one user's custom stock-group list in static fields and persists it as JSON through
 * FileUtility, alongside a separate key-value store for extra settings. LoadData records the ids
 * and reloads from the file when nothing is cached or the ids changed; addGroup and
 * addNewGroupByString merge groups into the cached list by gid. Save snapshots the list and writes
 * it on a background AsyncTask under the ids recorded by the last LoadData. Extra settings live in
 * a Properties object loaded from an "_extend" file, or on first use from DratetoDatabase rows,
 * and each setData writes the whole set back. DeleteData removes the file and clears the cached
 * list and ids.
 */
package com.drateto.finance.sqlite.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class CustomGroupManager
{
  /**
   * Cached list shared by every method; null until first loaded and again after DeleteData.
   */
  private static CustomListData customListData;

  /**
   * Settings cache, loaded on the first getData or setData and not cleared by DeleteData.
   */
  private static Properties fileProperties;

  /**
   * Ids from the last LoadData, used by Save as the file to write; cleared by DeleteData.
   */
  private static String muniqueId;

  private static String muniqueUserId;

  public static void DeleteData(Context context, String uniqueId,
      String uniqueUserId)
  {
    // Clearing the ids and list after deleting the file makes the next LoadData read again instead
    // of returning stale groups.
    FileUtility.deleteFile(context, uniqueId, uniqueUserId);

    muniqueId = null;

    muniqueUserId = null;

    customListData = null;
  }

  public static CustomListData LoadData(Context dratetoApplication,
      String uniqueId, String userId)
  {
    // The list is loaded once per ids; a call with different ids loads that user's list.
    boolean idsChanged = !TextUtils.equals(muniqueId, uniqueId)
        || !TextUtils.equals(muniqueUserId, userId);
    muniqueId = uniqueId;
    muniqueUserId = userId;
    if (customListData == null || idsChanged)
    {
      initData(dratetoApplication, uniqueId, userId);
    }
    return customListData;
  }

  public static void Save(Context dratetoApplication)
  {
    // The copy lets the background write serialize a snapshot whose lists later edits on this
    // thread do not touch.
    CustomListData data = copyData(customListData);
    new AsynctaskSave(dratetoApplication, muniqueId, muniqueUserId)
        .execute(data);
  }

  public static void addGroup(Context context, StockGroup gs,
      String uniqueId, String uniqueUserId)
  {
    checkGroup(context, gs, uniqueId, uniqueUserId);
  }

  public static void addNewGroupByString(Context context, String infos,
      String uniqueId, String uniqueUserId)
  {
    // E.g. "g1:A,B@g2:C" yields group g1 with codes A and B and group g2 with code C, each merged
    // by gid.
    ArrayList<StockGroup> temp = createGroup(infos);
    int j = temp.size();
    for (int i = 0; i < j; i++)
    {
      checkGroup(context, temp.get(i), uniqueId, uniqueUserId);
    }
  }

  private static void checkGroup(Context context, StockGroup gs,
      String uniqueId, String uniqueUserId)
  {
    // Loads with the given ids when nothing is cached, but leaves the ids recorded for Save
    // unchanged.
    if (customListData == null)
    {
      initData(context, uniqueId, uniqueUserId);
    }
    boolean isContain = false;
    ArrayList<StockGroup> groups = customListData.allgroup;
    int j = groups.size();
    for (int i = 0; i < j; i++)
    {
      // A group with the same gid replaces the existing one at its position; otherwise the new
      // group is appended.
      if (groups.get(i).gid.equals(gs.gid))
      {
        groups.set(i, gs);
        isContain = true;
        break;
      }
    }
    if (!isContain)
    {
      groups.add(gs);
    }
  }

  private static CustomListData copyData(CustomListData data)
  {
    StockGroup group;
    CustomListData result = new CustomListData();
    // Builds new group and Stockinfo objects, so only the fields assigned here carry into the
    // snapshot.
    result.GSN = data.GSN;
    for (StockGroup g : data.allgroup)
    {
      group = new StockGroup();
      group.gid = g.gid;
      group.groupname = g.groupname;
      for (Stockinfo stk : g.stkinfos)
      {
        Stockinfo info = new Stockinfo();
        info.idCode = stk.idCode;
        info.marketType = stk.marketType;
        info.soundFlag = stk.soundFlag;
        info.name = stk.name;
        info.type = stk.type;
        info.index = stk.index;
        info.group_type = stk.group_type;
        info.uniqueID = stk.uniqueID;
        info.productID = stk.productID;
        group.stkinfos.add(info);
      }
      result.allgroup.add(group);
    }

    return result;
  }

  private static ArrayList<StockGroup> createGroup(String infos)
  {
    String item[] = infos.split("@");

    int j = item.length;
    ArrayList<StockGroup> result = new ArrayList<StockGroup>();
    for (int i = 0; i < j; i++)
    {
      // The limit of 2 keeps any later ':' inside the code list; items without ':' produce no
      // group.
      String[] group = item[i].split(":", 2);

      StockGroup stockgroup = new StockGroup();
      if (group.length > 1)
      {
        stockgroup.gid = group[0];
        String stkinfos[] = group[1].split(",");
        for (String id : stkinfos)
        {
          Stockinfo stk = new Stockinfo();
          stk.idCode = id;
          stockgroup.stkinfos.add(stk);
        }
        result.add(stockgroup);
      }
    }
    return result;
  }

  public static ArrayList<StockGroup> getAllgroup(Context dratetoApplication,
      String uniqueId, String userId)
  {
    return LoadData(dratetoApplication, uniqueId, userId).allgroup;
  }

  public static CustomListData getCustomListData(Context context,
      String uniqueId, String uniqueUserId)
  {
    if (customListData == null)
    {
      initData(context, uniqueId, uniqueUserId);
    }
    return customListData;
  }

  public static String getData(Context context, String uniqueId, String key)
  {
    if (fileProperties == null)
    {
      initExtendData(context, uniqueId);
    }
    return fileProperties.getProperty(key);
  }

  public static StockGroup getStockGroup(String findGid)
  {
    // Only searches the cached list and returns null when nothing is loaded instead of loading it;
    // findGid must not be null.
    if (findGid.isEmpty() || customListData == null)
      return null;

    for (int i = 0; i < customListData.allgroup.size(); i++)
    {
      if (customListData.allgroup.get(i).gid.equals(findGid))
        return customListData.allgroup.get(i);
    }

    return null;
  }

  private static void initData(Context dratetoApplication, String uniqueId,
      String userId)
  {
    // An empty suffix selects the group-list file, while "_extend" selects the settings file.
    byte[] data = FileUtility
        .loadData(dratetoApplication, uniqueId, userId, "");
    if (data != null)
    {
      String content = readString(data, 0, data.length);
      Gson g = new Gson();
      try
      {
        // JSON key a becomes GSN and b the group list; any exception during parsing leaves an
        // empty list rather than propagating.
        DataForJson object = g.fromJson(content, DataForJson.class);
        customListData = new CustomListData();
        customListData.GSN = object.a;
        customListData.allgroup = new ArrayList<StockGroup>(object.b);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        customListData = new CustomListData();
      }
    }
    else
    {
      customListData = new CustomListData();
    }
  }

  public static void initExtendData(Context context, String uniqueId)
  {
    byte[] data = FileUtility.loadData(context, uniqueId, "", "_extend");
    fileProperties = new Properties();
    // With no settings file, every KEY/VALUE row from the database is copied in with its value
    // decoded as UTF-8, then saved so later loads read the file; if the query fails the settings
    // stay empty and nothing is saved.
    if (data == null)
    {
      ArrayList<Hashtable<String, Object>> result = null;
      try
      {
        DratetoDatabase database = (DratetoDatabase) SQLiteHelperFactory
            .getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
        result = database.queryAllValue();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      if (result != null)
      {
        for (Hashtable<String, Object> temp : result)
        {
          fileProperties.setProperty(
              String.valueOf(temp.get("KEY")),
              readString((byte[]) temp.get("VALUE"), 0,
                  ((byte[]) temp.get("VALUE")).length));
        }
        FileUtility.save_Extend(context, uniqueId, "_extend", fileProperties);
      }
    }
    else
    {
      ByteArrayInputStream in = new ByteArrayInputStream(data);

      try
      {
        // A read failure is only logged, leaving whatever was loaded so far.
        fileProperties.load(in);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  public static String readString(byte[] s, int startIdx, int length)
  {
    String temp = "";
    try
    {
      // Whitespace is trimmed, and on any failure "" is returned instead of throwing.
      temp = (new String(s, startIdx, length, "UTF-8")).trim();
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    catch (RuntimeException e)
    {
      e.printStackTrace();
    }

    return temp;
  }

  public static void setCustomListData(CustomListData customListData)
  {
    CustomGroupManager.customListData = customListData;
  }

  public static void setData(Context context, String uniqueId,
      String key, String data)
  {
    if (fileProperties == null)
    {
      initExtendData(context, uniqueId);
    }
    // Each call rewrites the whole settings file on the calling thread.
    fileProperties.setProperty(key, data);
    FileUtility.save_Extend(context, uniqueId, "_extend", fileProperties);
  }

  private static class AsynctaskSave extends
      AsyncTask<CustomListData, Void, Void>
  {
    private Context context;

    private String uniqueId;

    private String uniqueUserId;

    public AsynctaskSave(Context context, String uniqueId, String uniqueUserId)
    {
      this.context = context;
      this.uniqueId = uniqueId;
      this.uniqueUserId = uniqueUserId;
    }

    @Override
    protected Void doInBackground(CustomListData... data)
    {
      // GSN goes under key a and the groups under b, the same keys initData reads back.
      CustomListData customListData = data[0];
      Gson gs = new Gson();
      DataForJson json = new DataForJson(customListData.GSN,
          customListData.allgroup);
      String result = gs.toJson(json);
      FileUtility.saveData(context, result, uniqueId, uniqueUserId);
      return null;
    }
  }
}
