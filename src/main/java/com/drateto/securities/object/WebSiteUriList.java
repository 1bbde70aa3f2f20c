/*
 * Looks up URLs by key from a "key=value" list in the app file WebSiteUriList.lst. The list is
 * kept in one shared static instance. getInstance creates that instance on the first call and
 * loads the file. restore can replace the instance with a copy rebuilt from a Parcel, whose map is
 * written by writeToParcel and read back by the Parcel constructor.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.finance.sqlite.util.IOUtility;

import java.util.HashMap;
import java.util.Map;

public class WebSiteUriList implements Parcelable {

    /**
     * Shared by getInstance and restore. Once set, it is never reloaded from the file.
     */
    private static WebSiteUriList instance;

    private static final String FILE_NAME = "WebSiteUri.lst";
    private Map<String, String> uriMap = new HashMap<String, String>();

    public static final Creator<WebSiteUriList> CREATOR = new Creator<WebSiteUriList>() {
        @Override
        public WebSiteUriList[] newArray(int size) {
            return new WebSiteUriList[size];
        }

        @Override
        public WebSiteUriList createFromParcel(Parcel source) {
            return new WebSiteUriList(source);
        }
    };

    private WebSiteUriList() {
    }

    public static WebSiteUriList getInstance(Context context) {
        // The instance is cached even when the file is missing, so a failed load leaves an empty
        // map for the rest of the process.
        if (instance == null) {
            instance = new WebSiteUriList();
            instance.initial(context);
        }

        return instance;
    }

    /**
     * 取回儲存的資料
     */
    public static void restore(Parcelable obj) {
        // Ignores anything that isn't a WebSiteUriList, including null, and keeps the current
        // instance.
        if (obj instanceof WebSiteUriList) {
            instance = (WebSiteUriList) obj;
        }
    }

    /**
     * Lines are separated by CRLF. Lines starting with "#" are skipped, and so are lines without
     * "=". For "a=b=c", key a gets b.
     */
    private void initial(Context context) {
        if (!uriMap.isEmpty())
            return;

        byte[] data = IOUtility.loadFile(context, FILE_NAME);

        if (data == null)
            return;

        String[] siteArray = IOUtility.readString(data).split("\r\n");

        for (String site : siteArray) {
            if (site.startsWith("#"))
                continue;

            String[] tmp = site.split("=");
            if (tmp != null && tmp.length > 1)
                uriMap.put(tmp[0], tmp[1]);
        }

    }

    /**
     * Returns "" for an unknown key, never null.
     */
    public String getUrl(String key) {
        if (uriMap.containsKey(key))
            return uriMap.get(key);

        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(uriMap);
    }

    public WebSiteUriList(Parcel p) {
        this();

        // Reads into the map created by the field initializer, in the same layout that
        // writeToParcel writes with writeMap.
        p.readMap(uriMap, uriMap.getClass().getClassLoader());
    }
}
