/*
 * Holds shared static state for the smart strategy screens: intent and preference keys, a flag for
 * returning to the custom page, and the strategy tables built from a JSON settings file.
 * checkSettingFile decides from timestamps whether to call loadStrategy, which fills
 * strategyTable, sortStrategy and matchDrawable under keys formed by joining the main, deputy and
 * strategy ids. sortTheStrategy then orders result items by the order in which strategies appeared
 * in the file, and getStrategyTxtColor picks a text colour for a direction label.
 */
package com.drateto.function.mtksmart;

import com.drateto.function.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.SmartSettingObj;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartInfo {


    /** 要不要顯示toolbar */
    public static final String SMART_IS_SHOW_TOOLBAR = "SMART_IS_SHOW_TOOLBAR";
    public static final String SMART_OTHER_PAGE_ENTER = "SMART_OTHER_PAGE_ENTER";
    public static final String SMART_FROM_INDEX_ENTER = "SMART_FROM_INDEX_ENTER";


    //群組相關
    public static String KEY_OF_GROUP_SELFCHOOSE = "SmartSelfChooseGroup";
    public static String KEY_OF_SELFGROUP_COUNT = "SmartSelfGroupCount";
    //已定義好的群組數量
    public static final String SMART_SAVED_GROUP_COUNT = "SMART_SAVED_GROUP_COUNT";
    //是否有已定義好的群組
    public static final String SMART_SAVED_GROUP_BOL = "SMART_SAVED_GROUP_BOL";


    /**
     * Read and reset to false by SmartHistoryHomePage.setdefaultPage, so each setting takes effect
     * once.
     */
    public static boolean isSaveBackToHome = false;

    /**
     * Null until loadStrategy first runs; keyed by mainID + deputyID + strategy id.
     */
    public static Hashtable<String, SmartSettingObj> strategyTable;  ///所有條件
    /**
     * Strategy keys in the order they appear in the settings JSON; sortTheStrategy orders results
     * by it.
     */
    public static ArrayList<String> sortStrategy;

    public static final int FEATURE_MESSAGEID = 101;
    public static final int INDEXFLAG_MESSAGEID = 102;
    public static final int SMARTRANK_MESSAGEID = 103;

    //顯示文字色碼
    private static final int emptyTxtColor = 0xff00c800;
    private static final int moreTxtColor = 0xffff0000;
    private static final int flatTxtColor = 0xffe1e1e1;

    //策略圖ID比對
    public static Hashtable<String, Integer> matchDrawable;


    /** 比對設定檔時間戳，需要時重新載入策略 */
    public static void checkSettingFile(String content, String timeStamp) {

        //判斷設定檔是否需要更新
        if (CommonInfo.getSmartTimeStamp()
            == null || CommonInfo.getSmartTimeStamp().equals("")) {

            // No stored timestamp means nothing to compare against, so the content is parsed
            // unconditionally.
            loadStrategy(content);

        }
        else {
            // Both timestamps must parse as long, otherwise NumberFormatException escapes to the
            // caller; the reload also happens when they are equal, e.g. stored 5 and new 5.
            long version = Long.parseLong(CommonInfo.getSmartTimeStamp());
            long newVersion = Long.parseLong(timeStamp);

            if(version <= newVersion){
                loadStrategy(content);
            }
        }

    }

    /**
     * Matches the label exactly: 多 gives red 0xffff0000, 空 gives green 0xff00c800, and anything
     * else gives light grey 0xffe1e1e1; a null label throws NullPointerException.
     */
    public static int getStrategyTxtColor(String mPrice) {

        if (mPrice.equals("多")) {
            return moreTxtColor;
        }
        else if (mPrice.equals("空")) {
            return emptyTxtColor;
        }
        else {
            return flatTxtColor;
        }
    }

    /**
     * Parses the settings JSON: Items holds main groups, each with SubItems, each with a Strategy
     * array. Groups or sub-groups with an empty id are skipped and a missing SubItems or Strategy
     * array counts as empty, but a strategy missing any required field throws and rolls everything
     * back. Each strategy key joins the three ids, e.g. main 1, deputy 2 and id 3 give 123.
     */
    public static void loadStrategy(String content) {
        String mainID, deputyID;
        // References to the current tables are kept so the catch block can put them back.
        Hashtable<String, SmartSettingObj> oldStrategyTable = strategyTable;
        Hashtable<String, Integer> oldMatchDrawable = matchDrawable;
        ArrayList<String> oldSortStrategy = sortStrategy;
        try {
            // The tables are replaced before parsing; a parse failure puts back the previous
            // tables, or empty ones if none were loaded yet.
            strategyTable = new Hashtable<>();
            matchDrawable = new Hashtable<>();
            sortStrategy = new ArrayList<>();


            // Invalid JSON or a missing Items array throws here, before anything is added.
            JSONObject allItems = new JSONObject(content);

            JSONArray items = allItems.getJSONArray("Items");

            for (int i = 0; i < items.length(); i++) {

                String mainClass, deputyClass;

                JSONObject mainItem = items.getJSONObject(i);
                mainID = mainItem.optString("id", "");


                if (mainID.length() > 0) {
                    mainClass = mainItem.optString("name", "");

                    JSONArray subItems = mainItem.optJSONArray("SubItems");

                    for (int j = 0; subItems != null && j < subItems.length(); j++) {
                        JSONObject subItem = subItems.getJSONObject(j);
                        deputyID = subItem.optString("id", "");

                        if (deputyID.length() > 0) {
                            deputyClass = subItem.optString("name", "");
                            JSONArray childItems = subItem.optJSONArray("Strategy");

                            for (int k = 0; childItems != null && k < childItems.length(); k++) {
                                SmartSettingObj settingObj = new SmartSettingObj();
                                JSONObject childItem = childItems.getJSONObject(k);

                                //策略ID
                                final String uniqueId = childItem.getString("id");

                                settingObj.mainID = mainID;
                                settingObj.deputyID = deputyID;
                                // The key is a plain concatenation with no separator; the same
                                // string keys strategyTable, sortStrategy and matchDrawable and is
                                // compared with SmartFace.uniqueId in sortTheStrategy.
                                settingObj.uniqueId = mainID + deputyID + uniqueId;
                                settingObj.childName = childItem.getString("name");
                                settingObj.HorL = childItem.getString("HorL");
                                settingObj.TorChart = childItem.getString("TorChart");
                                settingObj.CorRT = childItem.getString("CorRT");
                                settingObj.Condition = childItem.getString("Condition");
                                settingObj.type = childItem.getString("type");

                                // Runs while matchDrawable already points at the new table, so
                                // pictures are registered only for strategies in this content.
                                matchDrawable(mainID + deputyID + uniqueId);

                                //回傳資料
                                JSONArray itemsArray = childItem.optJSONArray("returnBack");

                                // Each returnBack entry overwrites otherPrice, so only the last
                                // name/desc pair is kept; with no entries otherPrice keeps
                                // whatever SmartSettingObj starts with.
                                for (int l = 0; itemsArray != null && l < itemsArray.length(); l++) {
                                    JSONObject jb = itemsArray.getJSONObject(l);
                                    String title = jb.getString("name");
                                    String content1 =  jb.getString("desc");
                                    settingObj.otherPrice = new String[]{title,content1};
                                }

                                // A repeated key replaces the earlier table entry but is appended
                                // to sortStrategy again.
                                strategyTable.put(mainID + deputyID + uniqueId, settingObj);
                                sortStrategy.add(mainID + deputyID + uniqueId);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            strategyTable = oldStrategyTable != null ? oldStrategyTable : new Hashtable<>();
            matchDrawable = oldMatchDrawable != null ? oldMatchDrawable : new Hashtable<>();
            sortStrategy = oldSortStrategy != null ? oldSortStrategy : new ArrayList<>();
        }
    }

    /** 比對策略ID來選擇對應圖 */
    private static void matchDrawable(String strategyID) {

        // Exact string match against a fixed set of keys; any other key gets no entry, so a lookup
        // for it returns null.
        if (strategyID.equals("102101101")) {
            matchDrawable.put(strategyID, R.drawable.s102101101);
        }
        else if (strategyID.equals("102101102")) {
            matchDrawable.put(strategyID, R.drawable.s102101102);
        }
        else if (strategyID.equals("102101103")) {
            matchDrawable.put(strategyID, R.drawable.s102101103);
        }
        else if (strategyID.equals("102101104")) {
            matchDrawable.put(strategyID, R.drawable.s102101104);
        }
        else if (strategyID.equals("102101105")) {
            matchDrawable.put(strategyID, R.drawable.s102101105);
        }
        else if (strategyID.equals("102101106")) {
            matchDrawable.put(strategyID, R.drawable.s102101106);
        }
        else if (strategyID.equals("102101107")) {
            matchDrawable.put(strategyID, R.drawable.s102101107);
        }
        else if (strategyID.equals("102101108")) {
            matchDrawable.put(strategyID, R.drawable.s102101108);
        }
        else if (strategyID.equals("102101109")) {
            matchDrawable.put(strategyID, R.drawable.s102101109);
        }
        else if (strategyID.equals("102101110")) {
            matchDrawable.put(strategyID, R.drawable.s102101110);
        }
        else if (strategyID.equals("102103101")) {
            matchDrawable.put(strategyID, R.drawable.s102103101);
        }
        else if (strategyID.equals("102103102")) {
            matchDrawable.put(strategyID, R.drawable.s102103102);
        }
        else if (strategyID.equals("102103103")) {
            matchDrawable.put(strategyID, R.drawable.s102103103);
        }
        else if (strategyID.equals("102103104")) {
            matchDrawable.put(strategyID, R.drawable.s102103104);
        }
        else if (strategyID.equals("102103105")) {
            matchDrawable.put(strategyID, R.drawable.s102103105);
        }
        else if (strategyID.equals("102103106")) {
            matchDrawable.put(strategyID, R.drawable.s102103106);
        }
        else if (strategyID.equals("102103107")) {
            matchDrawable.put(strategyID, R.drawable.s102103107);
        }
        else if (strategyID.equals("102103108")) {
            matchDrawable.put(strategyID, R.drawable.s102103108);
        }
        else if (strategyID.equals("102103109")) {
            matchDrawable.put(strategyID, R.drawable.s102103109);
        }
        else if (strategyID.equals("102103110")) {
            matchDrawable.put(strategyID, R.drawable.s102103110);
        }
        else if (strategyID.equals("102103111")) {
            matchDrawable.put(strategyID, R.drawable.s102103111);
        }
        else if (strategyID.equals("102103112")) {
            matchDrawable.put(strategyID, R.drawable.s102103112);
        }

    }

    /** 幫策略依順序排列*/
    public static ArrayList<SmartFace> sortTheStrategy(ArrayList<SmartFace> result) {

        // Output follows sortStrategy order: e.g. order [X, Y] and results [Y, Z, X] give [X, Y].
        // Results whose uniqueId is not in the order are dropped, repeated results are all kept,
        // and with no strategies loaded the list is empty. The nested loops cost order size times
        // result size.
        ArrayList<SmartFace> output = new ArrayList<>();

        if(sortStrategy != null){
            for (int i = 0; i < sortStrategy.size(); i++) {
                for (int j = 0; j < result.size(); j++) {

                    if (sortStrategy.get(i).equals(result.get(j).uniqueId)) {
                        output.add(result.get(j));
                    }
                }

            }

        }

        return output;

    }

}
