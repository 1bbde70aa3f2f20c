/*
 * Holds catalog lists parsed from text responses, keyed by catalog file name, and hands them out
 * as string arrays. parseResponse reads the first line as the list of top-level catalogs and each
 * later line as items attached to a catalog found through findCatalogByCode. It first calls
 * setCurrentEOFile, so mCurrentEOFile and mCurrentCatalogList are shared state that the
 * index-based getters and the no-argument overloads then read. parseResponseFromBundle chooses
 * between bundle data and a locally saved .txt copy, parses it and records the file version. The
 * appendOList2* methods merge option-list items into copies of the other lists.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.object.EOCatalogEntry.EntryItem;
import com.drateto.securities.utility.ToastUtility;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * One shared instance is reached through getInstance; constructing it resets the public static
 * download flags.
 */
public class EOCatalogHelper {
    /**
     * Set to true by parseResponseFromBundle after an ELIST parse succeeds; the constructor resets
     * all three flags to false.
     */
    public static boolean hasDownloadEList = false;
    public static boolean hasDownloadOList = false;
    public static boolean hasDownloadPList = false;
    public static final String CATALOG_OPTION_FILENAME = "OLIST";
    public static final String CATALOG_PRODUCT_FILENAME = "PLIST";
    public static final String CATALOG_TRAGING_POST_FILENAME = "ELIST";
    /**
     * getFileVersion returns this for any file with no recorded version, and the constructor
     * presets it for the three known files.
     */
    public static final String DEFAULT_FILE_VERSION = "00000000000000";
    private static EOCatalogHelper instance;
    /**
     * Lists kept in insertion order; getEOCatalogEntryList adds an empty list on first request, so
     * these are the same list objects that mCurrentCatalogList points to.
     */
    private Map<String, ArrayList<EOCatalogEntry>> mCatalogMap = new LinkedHashMap();
    /**
     * Assigned only by setCurrentEOFile and null until then, which is why findCatalogByCode and
     * getCatalogEntryByIndex check for null.
     */
    private ArrayList<EOCatalogEntry> mCurrentCatalogList;
    /**
     * Starts as ELIST, but mCurrentCatalogList is not assigned along with it until
     * setCurrentEOFile runs.
     */
    private String mCurrentEOFile = CATALOG_TRAGING_POST_FILENAME;
    private Map<String, String> mFileVersionMap = new HashMap();

    private EOCatalogHelper() {
        this.mFileVersionMap.put(CATALOG_TRAGING_POST_FILENAME, DEFAULT_FILE_VERSION);
        this.mFileVersionMap.put(CATALOG_PRODUCT_FILENAME, DEFAULT_FILE_VERSION);
        this.mFileVersionMap.put(CATALOG_OPTION_FILENAME, DEFAULT_FILE_VERSION);
        hasDownloadEList = false;
        hasDownloadPList = false;
        hasDownloadOList = false;
    }

    /**
     * Turns one "code,description" header pair into an entry on the current list; blank text or
     * fewer than two comma fields is skipped, and fields after the second are ignored, e.g.
     * "A,Alpha,x" gives code "A", description "Alpha".
     */
    private void addCatalogEntry(String catalogEntryString) {
        if (catalogEntryString != null && !catalogEntryString.trim().equals("")) {
            String[] tmpI = catalogEntryString.split("\\,");
            if (tmpI.length < 2) {
                return;
            }
            String code = tmpI[0];
            String description = tmpI[1];
            EOCatalogEntry catalog = new EOCatalogEntry(code, description);
            this.mCurrentCatalogList.add(catalog);
        }
    }

    /**
     * Returns a new array of arrayL followed by arrayR; a null side means the other is copied, and
     * the result is null only when both are null.
     */
    public static String[] append(String[] arrayL, String[] arrayR) {
        if (arrayL == null && arrayR == null) {
            return null;
        }
        if (arrayR == null) {
            return copyOf(arrayL, arrayL.length);
        }
        if (arrayL == null) {
            return copyOf(arrayR, arrayR.length);
        }
        int lenL = arrayL.length;
        int lenR = arrayR.length;
        // Example: {"a","b"} and {"c"} give copyOf's {"a","b",null}, whose index 2 the loop then
        // sets to "c".
        String[] array = copyOf(arrayL, lenL + lenR);
        for (int i = 0; i < lenR; i++) {
            array[lenL + i] = arrayR[i];
        }
        return array;
    }

    /**
     * Like Arrays.copyOf: pads with nulls when newLength is longer than the source and truncates
     * when shorter; a negative length throws NegativeArraySizeException.
     */
    private static <T> T[] copyOf(T[] array, int newLength) {
        if (array == null) {
            throw new NullPointerException("original == null");
        } else if (newLength >= 0) {
            return copyOfRange(array, 0, newLength);
        } else {
            throw new NegativeArraySizeException(Integer.toString(newLength));
        }
    }

    /**
     * Builds the result with the source's runtime component type, so String input yields a real
     * String[], then copies min(to - from, length - from) elements and leaves the rest null; e.g.
     * length 2, from 0, to 3 gives length 3 with 2 copied.
     */
    private static <T> T[] copyOfRange(T[] array, int from, int to) {
        int newLength = to - from;
        int originalLength = array.length;
        if (from > to) {
            throw new IllegalArgumentException();
        } else if (from < 0 || from > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            T[] objArr = (T[]) Array.newInstance(array.getClass().getComponentType(), newLength);
            System.arraycopy(array, from, objArr, 0, Math.min(newLength, originalLength - from));
            return objArr;
        }
    }

    /**
     * An empty name means the current list, which may be null; a name absent from mCatalogMap
     * throws IllegalArgumentException instead of creating a list as getEOCatalogEntryList does.
     */
    private ArrayList<EOCatalogEntry> getCatalogEntryList(String fileName) {
        ArrayList<EOCatalogEntry> list = null;
        if (TextUtils.isEmpty(fileName)) {
            list = this.mCurrentCatalogList;
        } else {
            list = (ArrayList) this.mCatalogMap.get(fileName);
            if (list == null) {
                throw new IllegalArgumentException();
            }
        }
        return list;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static EOCatalogHelper getInstance() {
        if (instance == null) {
            instance = new EOCatalogHelper();
        }
        return instance;
    }

    /**
     * getCatalogIdList uses the current file for an empty name and returns null for a missing or
     * empty list, in which case append returns a copy of originArray.
     */
    public String[] appendCatalogIdArray(String[] originArray, String catalogName) {
        return append(originArray, getCatalogIdList(catalogName));
    }

    /**
     * Finds the option-list entry whose code equals catalogName and appends "name(idCode)" labels
     * for its items; returns originArray itself, not a copy, for an empty name or when no
     * non-empty match exists.
     */
    public String[] appendProductNameArray(String[] originArray, String catalogName) {
        if (TextUtils.isEmpty(catalogName)) {
            return originArray;
        }
        // Throws IllegalArgumentException if OLIST has not yet been registered in mCatalogMap
        // through getEOCatalogEntryList or setCurrentEOFile.
        ArrayList<EOCatalogEntry> optionList = getCatalogEntryList(CATALOG_OPTION_FILENAME);
        EOCatalogEntry entry = null;
        for (EOCatalogEntry entryR : optionList) {
            if (entryR.getCode().equals(catalogName)) {
                entry = entryR;
                break;
            }
        }
        if (entry == null || entry.isEmpty()) {
            return originArray;
        }
        // Relies on size() not exceeding the length of the item array; example: cName "X" and
        // idCode "123" give "X(123)".
        int mLength = entry.size();
        EntryItem[] items = entry.getCatalogEntryList();
        String[] names = new String[mLength];
        for (int i = 0; i < mLength; i++) {
            names[i] = items[i].cName + "(" + items[i].idCode + ")";
        }
        return append(originArray, names);
    }

    public String[] appendCatalogNameArray(String[] originArray, String catalogName) {
        return append(originArray, getCatalogNameList(catalogName));
    }

    /**
     * Same lookup as appendProductNameArray, but appends each item's marketType, in the same item
     * order as those name labels.
     */
    public String[] appendProductMarketTypeArray(String[] originArray, String catalogName) {
        if (TextUtils.isEmpty(catalogName)) {
            return originArray;
        }
        ArrayList<EOCatalogEntry> otionList = getCatalogEntryList(CATALOG_OPTION_FILENAME);
        EOCatalogEntry entry = null;
        Iterator iterator = otionList.iterator();
        while (iterator.hasNext()) {
            EOCatalogEntry entryR = (EOCatalogEntry) iterator.next();
            if (entryR.getCode().equals(catalogName)) {
                entry = entryR;
                break;
            }
        }
        if (entry == null || entry.isEmpty()) {
            return originArray;
        }
        int mLength = entry.size();
        EntryItem[] items = entry.getCatalogEntryList();
        String[] marketType = new String[mLength];
        for (int i = 0; i < mLength; i++) {
            marketType[i] = items[i].marketType;
        }
        return append(originArray, marketType);
    }

    /**
     * Returns the product list in which the entry coded "3" also receives every item of every
     * option-list entry; if either list is empty, the other stored list is returned as it is.
     */
    public ArrayList<EOCatalogEntry> appendOList2PList() {
        ArrayList<EOCatalogEntry> pCatalog = getEOCatalogEntryList(CATALOG_PRODUCT_FILENAME);
        ArrayList<EOCatalogEntry> oCatalog = getEOCatalogEntryList(CATALOG_OPTION_FILENAME);
        if (pCatalog == null || pCatalog.isEmpty()) {
            return oCatalog;
        }
        if (oCatalog == null || oCatalog.isEmpty()) {
            return pCatalog;
        }
        // ArrayList.clone is shallow: the list is new, but the entries are the stored objects, so
        // the addEntry calls below also change PLIST's stored "3" entry.
        pCatalog = (ArrayList) pCatalog.clone();
        EOCatalogEntry pEntry = null;
        Iterator iterator = pCatalog.iterator();
        while (iterator.hasNext()) {
            EOCatalogEntry entryR = (EOCatalogEntry) iterator.next();
            if (entryR.getCode().equals("3")) {
                pEntry = entryR;
                break;
            }
        }
        // Without an entry coded "3", the option items are not added and only the copy is
        // returned.
        if (pEntry == null) {
            return pCatalog;
        }
        iterator = oCatalog.iterator();
        while (iterator.hasNext()) {
            EOCatalogEntry oEntry = (EOCatalogEntry) iterator.next();
            // Reads the item map directly; entries whose map is null or empty add nothing.
            Map<String, EntryItem> map = oEntry.mCatalogEntryMap;
            if (map != null && !map.isEmpty()) {
                for (Entry<String, EntryItem> entry : map.entrySet()) {
                    EntryItem item = entry.getValue();
                    pEntry.addEntry(item);
                }
            }
        }
        return pCatalog;
    }

    /**
     * Merges option entries into the trading-post list: an option's items go to every ELIST entry
     * coded either with the option code or with getTPProdID() + "_" + option code, e.g. TP id "T"
     * and code "5" match both "5" and "T_5"; unmatched option entries are added whole.
     */
    public ArrayList<EOCatalogEntry> appendOList2EList() {
        ArrayList<EOCatalogEntry> pCatalog = getEOCatalogEntryList(CATALOG_TRAGING_POST_FILENAME);
        ArrayList<EOCatalogEntry> oCatalog = getEOCatalogEntryList(CATALOG_OPTION_FILENAME);
        if (pCatalog == null || pCatalog.isEmpty()) {
            return oCatalog;
        }
        if (oCatalog == null || oCatalog.isEmpty()) {
            return pCatalog;
        }
        // Shallow copy, so the addEntry calls below change the stored ELIST entries as well.
        pCatalog = (ArrayList) pCatalog.clone();
        int count = oCatalog.size();
        int i = 0;
        while (i < count) {
            EOCatalogEntry oEntry = oCatalog.get(i);
            // Re-read on every outer pass, so option entries added in earlier passes are also
            // compared with later option codes.
            int pCount = pCatalog.size();
            boolean isFound = false;
            for (int j = 0; j < pCount; j++) {
                EOCatalogEntry pEntryI = pCatalog.get(j);
                String pCodeOrigin = pEntryI.getCode();
                String temTPProdId = ACCInfo.getInstance().getTPProdID();
                String pCode = pCodeOrigin.equals(new StringBuilder().append(temTPProdId).append("_").append(oEntry.getCode()).toString()) ? oEntry.getCode() : pCodeOrigin;
                if (pCode.equals(oEntry.getCode())) {
                    for (Entry<String, EntryItem> entry : oEntry.mCatalogEntryMap.entrySet()) {
                        EntryItem item = entry.getValue();
                        pEntryI.addEntry(item);
                    }
                    isFound = true;
                }
            }
            if (!isFound) {
                pCatalog.add(oEntry);
            }
            i++;
        }
        return pCatalog;
    }

    /**
     * Searches only the current list; returns the first entry with an equal code, or null when the
     * list is null, empty or has no match.
     */
    public EOCatalogEntry findCatalogByCode(String code) {
        if (this.mCurrentCatalogList != null && !this.mCurrentCatalogList.isEmpty()) {
            for (EOCatalogEntry entry : this.mCurrentCatalogList) {
                if (entry.getCode().equals(code)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null or empty list; an index outside the list makes ArrayList.get throw.
     */
    public EOCatalogEntry getCatalogEntryByIndex(int indexCatalog) {
        if (this.mCurrentCatalogList == null || this.mCurrentCatalogList.isEmpty()) {
            return null;
        }
        return this.mCurrentCatalogList.get(indexCatalog);
    }

    /**
     * These no-argument overloads use mCurrentEOFile, and the by-index ones below pass a null
     * name, which getCatalogEntryList reads as the current list.
     */
    public String[] getCatalogIdList() {
        return getCatalogIdList(this.mCurrentEOFile);
    }

    public String[] getCatalogNameList() {
        return getCatalogNameList(this.mCurrentEOFile);
    }

    public String[] getCatalogProductIdCodeListByIndex(int indexCatalog) {
        return getCatalogProductIdCodeListByIndex(null, indexCatalog);
    }

    public String[] getCatalogProductMarketTypeListByIndex(int indexCatalog) {
        return getCatalogProductMarketTypeListByIndex(null, indexCatalog);
    }

    public String[] getCatalogProductNameListByIndex(int indexCatalog) {
        return getCatalogProductNameListByIndex(null, indexCatalog);
    }

    public String getCurrentEOFile() {
        return this.mCurrentEOFile;
    }

    /**
     * Creates and registers an empty list when the name is missing, so later getCatalogEntryList
     * calls for that name no longer throw.
     */
    public ArrayList<EOCatalogEntry> getEOCatalogEntryList(String fileName) {
        if (this.mCatalogMap.containsKey(fileName)) {
            return (ArrayList) this.mCatalogMap.get(fileName);
        }
        ArrayList<EOCatalogEntry> list = new ArrayList();
        this.mCatalogMap.put(fileName, list);
        return list;
    }

    public String getFileVersion(String fileName) {
        String version = this.mFileVersionMap.get(fileName);
        if (version == null) {
            return DEFAULT_FILE_VERSION;
        }
        return version;
    }

    /**
     * Parses as ELIST; this also makes ELIST the current file.
     */
    public void parseResponse(String responseData) throws ParseException {
        parseResponse(responseData, CATALOG_TRAGING_POST_FILENAME);
    }

    /**
     * Handles only ELIST and returns false for any other name without reading anything. STATUS 0
     * or 2 prefers the saved file and falls back to DATA, saving it; STATUS 1 uses DATA and reads
     * the file only when DATA is missing. Returns true after a successful parse, otherwise shows a
     * toast and returns false.
     */
    public boolean parseResponseFromBundle(Context context, Bundle bundle, String eoFileName) {
        if (!eoFileName.equals(CATALOG_TRAGING_POST_FILENAME)) {
            return false;
        }
        // set once the data is known to be in the local file, so it is not stored again
        boolean alreadySaved = false;
        // The local copy is stored as the file name plus ".txt", e.g. "ELIST.txt".
        String eoFileNameTxt = eoFileName + ".txt";
        byte[] data = null;
        try {
            if (bundle.getByte("STATUS") == (byte) 0 || bundle.getByte("STATUS") == (byte) 2) {
                alreadySaved = true;
                data = IOUtility.loadFile(context, eoFileNameTxt);
                if (data == null) {
                    data = bundle.getByteArray("DATA");
                    IOUtility.saveFile(context, eoFileNameTxt, data);
                }
            } else if (bundle.getByte("STATUS") == (byte) 1) {
                data = bundle.getByteArray("DATA");
                if (data == null) {
                    alreadySaved = true;
                    data = IOUtility.loadFile(context, eoFileNameTxt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while reading the bundle falls back to the saved file, unless that file
            // was already the source.
            if (!alreadySaved) {
                data = IOUtility.loadFile(context, eoFileNameTxt);
            }
        }
        try {
            // Last resort before parsing: if the saved file is also absent, the toast is shown and
            // nothing is parsed.
            if (data == null) {
                data = IOUtility.loadFile(context, eoFileNameTxt);
                if (data == null) {
                    ToastUtility.showMessage(context, "查無符合的金融商品");
                    return false;
                }
            }
            parseResponse(IOUtility.readString(data), eoFileName);
            // Only fresh STATUS 1 data is written, and only after it parsed without exception; the
            // version comes from the bundle's VERSION bytes.
            if (bundle.getByte("STATUS") == (byte) 1 && !alreadySaved) {
                IOUtility.saveFile(context, eoFileNameTxt, data);
                setFileVersion(eoFileName, IOUtility.readString(bundle.getByteArray("VERSION")));
            }
            if (eoFileName.equals(CATALOG_TRAGING_POST_FILENAME)) {
                hasDownloadEList = true;
            } else if (eoFileName.equals(CATALOG_PRODUCT_FILENAME)) {
                hasDownloadPList = true;
            }
            // Repeats what parseResponse already did, so the current list is the parsed one.
            setCurrentEOFile(eoFileName);
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
            // If parsing or saving failed and the data did not come from the file, the saved copy
            // is parsed before giving up.
            if (!alreadySaved) {
                try {
                    byte[] cached = IOUtility.loadFile(context, eoFileNameTxt);
                    if (cached != null) {
                        parseResponse(IOUtility.readString(cached), eoFileName);
                        hasDownloadEList = true;
                        setCurrentEOFile(eoFileName);
                        return true;
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            ToastUtility.showMessage(context, "查無符合的金融商品");
            return false;
        }
    }

    /**
     * Also fetches or creates that file's list, so mCurrentCatalogList is not null after this
     * call.
     */
    public void setCurrentEOFile(String currentEOFilereq) {
        this.mCurrentEOFile = currentEOFilereq;
        this.mCurrentCatalogList = getEOCatalogEntryList(currentEOFilereq);
    }

    public void setFileVersion(String fileName, String version) {
        this.mFileVersionMap.put(fileName, version);
    }

    /**
     * An empty name means the current file; returns null for a missing or empty list without
     * creating it, otherwise each entry's code in list order.
     */
    public String[] getCatalogIdList(String eoFile) {
        String file = eoFile;
        if (TextUtils.isEmpty(eoFile)) {
            file = this.mCurrentEOFile;
        }
        ArrayList<EOCatalogEntry> catalogList = (ArrayList) this.mCatalogMap.get(file);
        if (catalogList == null || catalogList.isEmpty()) {
            return null;
        }
        int mLength = catalogList.size();
        String[] descriptions = new String[mLength];
        int count = 0;
        Iterator iterator = catalogList.iterator();
        while (iterator.hasNext()) {
            descriptions[count] = ((EOCatalogEntry) iterator.next()).getCode();
            count++;
        }
        return descriptions;
    }

    /**
     * ELIST labels are "description(code)" and other files give just the description, e.g.
     * description "D", code "7" becomes "D(7)" only for ELIST.
     */
    public String[] getCatalogNameList(String eoFile) {
        String file = eoFile;
        if (TextUtils.isEmpty(eoFile)) {
            file = this.mCurrentEOFile;
        }
        ArrayList<EOCatalogEntry> catalogList = (ArrayList) this.mCatalogMap.get(file);
        if (catalogList == null || catalogList.isEmpty()) {
            return null;
        }
        String[] names = new String[catalogList.size()];
        int count = 0;
        Iterator iterator = catalogList.iterator();
        while (iterator.hasNext()) {
            EOCatalogEntry entry = (EOCatalogEntry) iterator.next();
            if (file.equals(CATALOG_TRAGING_POST_FILENAME)) {
                int count2 = count + 1;
                names[count] = entry.getDescription() + "(" + entry.getCode() + ")";
                count = count2;
            } else {
                int count2 = count + 1;
                names[count] = entry.getDescription();
                count = count2;
            }
        }
        return names;
    }

    /**
     * An index at or past the list size throws ArrayIndexOutOfBoundsException here; a negative
     * index throws from ArrayList.get.
     */
    public String[] getCatalogProductIdCodeListByIndex(String catalogName, int indexCatalog) {
        ArrayList<EOCatalogEntry> pCatalogList = getCatalogEntryList(catalogName);
        if (indexCatalog >= pCatalogList.size()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        EOCatalogEntry entry = pCatalogList.get(indexCatalog);
        return entry != null ? entry.getCatalogEntryIdCodeList() : null;
    }

    public String[] getCatalogProductMarketTypeListByIndex(String catalogName, int indexCatalog) {
        ArrayList<EOCatalogEntry> pCatalogList = getCatalogEntryList(catalogName);
        if (indexCatalog >= pCatalogList.size()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        EOCatalogEntry entry = pCatalogList.get(indexCatalog);
        return entry != null ? entry.getCatalogEntryMarketTypeList() : null;
    }

    public String[] getCatalogProductNameListByIndex(String catalogName, int indexCatalog) {
        ArrayList<EOCatalogEntry> pCatalogList = getCatalogEntryList(catalogName);
        if (indexCatalog >= pCatalogList.size()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        EOCatalogEntry entry = pCatalogList.get(indexCatalog);
        return entry != null ? entry.getNameList() : null;
    }

    /**
     * Expects a header line "#EMARK=" or "#OMARK=" with ';'-separated "code,description" catalogs,
     * then lines "code=item;item". Example: "#EMARK=A,Alpha;B,Beta" then "A=x;y" gives catalog A
     * with items x and y and catalog B with none.
     */
    public void parseResponse(String response, String fileName) throws ParseException {
        // Runs first, so the target list is current even when the response is then rejected.
        setCurrentEOFile(fileName);
        if (response == null || response.trim().equals("")) {
            throw new ParseException("Response data empty.", -1);
        }
        // Splits on "\n", "\n\r", "\r\n" or a lone "\r"; trailing empty lines are dropped, so a
        // header with no item lines fails the length check.
        String[] contents = response.split("\n\r?|\r\n?");
        if (contents == null || contents.length < 2) {
            throw new ParseException("Response data format error:" + response, -1);
        }
        // Only the text between the first and second '=' is used as the catalog list.
        String[] tmp = contents[0].split("\\=");
        String command = tmp[0].trim();
        if (!command.equals("#EMARK")) {
            if (!command.equals("#OMARK")) {
                throw new ParseException("EOCatalog telegram key invalidate:" + tmp[0], 0);
            }
        }
        if (tmp.length < 2) {
            throw new ParseException("EOCatalog telegram formate invalidate:" + tmp[0], 0);
        } else if (TextUtils.isEmpty(tmp[1])) {
            throw new ParseException("EOCatalog value is null.", 0);
        } else {
            String[] keyListArray = tmp[1].split("\\;");
            if (keyListArray == null || keyListArray.length <= 0) {
                throw new ParseException("No EOCatalog :" + tmp[1], 0);
            }
            // Old entries are cleared only after the header is accepted, so a rejected response
            // leaves the previous list intact.
            this.mCurrentCatalogList.clear();
            for (String key : keyListArray) {
                addCatalogEntry(key);
            }
            // The option-list flag goes to addItem with each item.
            boolean isOList = command.equals("#OMARK");
            int count = contents.length;
            for (int offset = 1; offset < count; offset++) {
                String content = contents[offset];
                if (content == null || content.trim().equals("")) {
                    continue;
                }
                String[] entrySplitData = content.split("\\=");
                if (entrySplitData == null || entrySplitData.length <= 1) {
                    // Lines without an '=' value are logged and skipped; lines whose code matches
                    // no catalog are skipped silently.
                    Log.e("MITAKEAPI", "Catalog parse error at index " + offset + ":" + content);
                } else {
                    // With duplicate codes, the first matching catalog gets the items.
                    EOCatalogEntry mCatalog = findCatalogByCode(entrySplitData[0]);
                    if (mCatalog != null) {
                        String[] items = entrySplitData[1].split("\\;");
                        if (items != null && items.length > 0) {
                            for (String item : items) {
                                mCatalog.addItem(item, isOList);
                            }
                        }
                    }
                }
            }
        }
    }
}
