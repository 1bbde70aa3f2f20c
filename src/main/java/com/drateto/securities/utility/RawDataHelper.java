/*
 * Keeps one process-wide table of RawData objects, keyed by each object's key field, and can write
 * that table to a Parcel and read it back. getInstance lazily creates the single instance under a
 * class lock. add stores or replaces an entry, and findRawData and hasRawData look one up.
 * createRawDataTable is a separate static parser that turns a delimited message string into a
 * key-to-value table and touches no instance state.
 */
package com.drateto.securities.utility;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.object.RawData;

import java.util.Hashtable;

/**
 * 以 key 保存 RawData 的單例，可透過 Parcel 傳遞
 *
 */
public class RawDataHelper implements Parcelable
{
    /**
     * Unparcelling builds no new object: it returns the singleton with its map replaced by the
     * table read from the parcel, so every holder of getInstance sees the restored entries.
     */
    public static final Creator<RawDataHelper> CREATOR = new Creator<RawDataHelper>()
    {
        public RawDataHelper createFromParcel(Parcel parcel)
        {
            RawDataHelper rawDataHelper = RawDataHelper.getInstance();
            rawDataHelper.rawDataMap = ParcelHelper.readParcelableHashtable(parcel, String.class, RawData.class);
            return rawDataHelper;
        }

        public RawDataHelper[] newArray(int size)
        {
            return new RawDataHelper[size];
        }
    };
    private static RawDataHelper instance;

    public Hashtable<String, RawData> rawDataMap = new Hashtable<>();

    private RawDataHelper()
    {
    }

    /**
     * 將以 \002 分隔的電文字串轉成雜湊對照表：
     * 每段以逗號分割，第一欄為 key，中間欄位（不含最後一欄）以「-」串接為值
     *
     * @param type 類型，為空時回應空表
     * @param data 電文字串
     * @return 對照表
     */
    public static final Hashtable<String, String> createRawDataTable(String type, String data)
    {
        Hashtable<String, String> table = new Hashtable<>();
        if ((TextUtils.isEmpty(type)) || (TextUtils.isEmpty(data)))
            return table;
        // Each record must sit between its own opening and closing \002. After a record, the
        // search resumes past its closing delimiter for a new opening one, so text between a
        // closing and the next opening \002 is skipped.
        int i = data.indexOf('\002');
        if (i == -1)
            return table;
        while (i != -1)
        {
            int j = i + 1;
            i = data.indexOf('\002', j);
            if (i == -1)
                return table;
            String segment = data.substring(j, i);
            String[] fields = segment.split(",");
            if ((fields != null) && (fields.length >= 3))
            {
                String firstField = "";
                if (!TextUtils.isEmpty(fields[0]))
                    firstField = fields[0];
                if (!TextUtils.isEmpty(firstField))
                {
                    int last = fields.length - 1;
                    StringBuffer buffer = new StringBuffer();
                    // For \002K,a,b,c\002 the fields are K, a, b and c; the middle fields join as
                    // a-b, and K maps to a-b. Fewer than three fields, an empty first field, or a
                    // single empty middle field leave no entry.
                    for (int k = 1; k < last; k++)
                    {
                        buffer.append(fields[k]);
                        buffer.append("-");
                    }
                    if (buffer.length() > 0)
                        if (buffer.charAt(-1 + buffer.length()) == '-')
                            buffer.deleteCharAt(-1 + buffer.length());
                    if (buffer.length() > 0)
                        table.put(fields[0], buffer.toString());
                }
            }
            // 從結尾分隔字元之後找下一段的起始分隔字元
            i = data.indexOf('\002', i + 1);
        }
        return table;
    }

    public static RawDataHelper getInstance()
    {
        synchronized (RawDataHelper.class)
        {
            if (instance == null)
                instance = new RawDataHelper();
            return instance;
        }
    }

    public void add(RawData rawData)
    {
        if (rawData == null)
            return;
        // A later RawData with the same key replaces the earlier one, and Hashtable rejects a null
        // key.
        this.rawDataMap.put(rawData.key, rawData);
    }

    public void add(String content)
    {
        add(new RawData(content));
    }

    public int describeContents()
    {
        return 0;
    }

    public RawData findRawData(String key)
    {
        if ((key != null) && this.rawDataMap.containsKey(key))
            return this.rawDataMap.get(key);
        return null;
    }

    public boolean hasRawData(String key)
    {
        if (TextUtils.isEmpty(key))
            return false;
        return this.rawDataMap.containsKey(key);
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        ParcelHelper.writeParcelableValueMap(parcel, flags, this.rawDataMap);
    }
}
