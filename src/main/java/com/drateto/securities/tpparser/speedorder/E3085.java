/*
 * Parses an order and deal report message into two views: per-product summary items from the
 * TKEYS/TROWS arrays, and per-order detail rows parsed one at a time through parseRow.
 * buildRowItems fills the summaries first, lets the parent parse the detail rows, and then turns
 * every detail row into an ActiveReport, so the report list exists only after that call. The
 * summaries live in e3085Items, which is created once and only grows; the update methods change or
 * add summaries by product code. Each detail row's t text is split into DeleteItemInfo objects,
 * which can be joined back into the same comma-and-underscore format.
 */
package com.drateto.securities.tpparser.speedorder;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.utility.StringUtil;
import com.drateto.securities.utility.TradeHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 海外期貨委託單與成交回報
 */
public class E3085 extends WTmsgParserItem<E3085.E3085DetailItem> implements IOrderDealReportData {
    /**
     * This class contain detail information of single E3085 contract.<br>
     * Field "S" is the String of product code,
     * and field "N" contain the book order number
     */
    public static class E3085DetailItem extends RowItem{
        /**
         * 商品代號
         */
        public String S="";
        /**
         * 日期
         */
        public String c="";
        /**
         * 呼叫/賣權
         */
        public String a="";
        /**
         * 最後結算價
         */
        public String h="";
        /**
         * 買賣別
         */
        public String B="";
        /**
         * 委託單號
         */
        public String N="";
        /**
         * 委託(或者成交)價格
         */
        public String P="";
        /**
         * 成交數量
         */
        public String V="";
        /**
         * 委託數量
         */
        public String p="";
        /**
         * 可刪改張數
         */
        public String K="";
        /**
         * 分母
         */
        public String k="";
        /**
         * 分子
         */
        public String l="";
        /**
         * 每筆委託單可刪單資訊
         */
        public String t="";

        /**
         * 每筆可刪單資訊，
         * 用',' 串接到底
         * 如果刪單與刪改資訊為空，回傳空字串
         */
        public String getDeleteOrderString(){
            // Returns "" when there are no delete entries; the list is null when the row had no t
            // field. Otherwise each entry is written in its underscore form and the entries are
            // joined with commas.
            if(deleteItemInfos == null || deleteItemInfos.isEmpty()){
                return "";
            }

            StringBuffer stringBuffer = new StringBuffer();
            for(DeleteItemInfo itemInfo : deleteItemInfos){
                stringBuffer.append(itemInfo.toString());
                stringBuffer.append(",");
            }
            // Drops the comma written after the last entry. The list is non-empty here, so there
            // is always one to remove. For example, entries "77_3_D_9" and "78_1_D_8" give
            // "77_3_D_9,78_1_D_8".
            stringBuffer.deleteCharAt(stringBuffer.length()-1);
            return stringBuffer.toString();

        }

        /**
         * t欄資訊
         * 可用","分隔出所有的刪單與刪改資訊
         * 有可能沒有資訊，所以會是空字串/null
         */
        public LinkedList<DeleteItemInfo> deleteItemInfos;
    }

    /**
     * E3085的持久儲存資訊，
     * 當E3085每個筆商品訊息更新時，就更新對應屬性值，不直接參與畫面顯示。
     */
    public static class E3085Item{
        /**
         * 合約代號
         */
        public String D5 = "";
        /**
         * 委託口數
         */
        public String D27 = "";
        /**
         * 成交口數
         */
        public String D28 = "";
        /**
         * 成交均價
         */
        public String D35 = "";
        /**
         * 刪減數量
         */
        public String D36 = "";
        /**
         * 取消(休市)數量
         */
        public String D37 = "";
    }

    /**
     * One delete entry from a row's t field, held as four underscore-separated parts in a fixed
     * order: bookNo, orderVolume, state, networkNumber.
     */
    public static class DeleteItemInfo{
        /**
         * 母刪單號
         */
        public String bookNo = "";
        /**
         * 可刪量
         */
        public String orderVolume = "0";
        /**
         * 刪單狀態
         */
        public String state = "";
        /**
         * 委託單 網路單號
         */
        public String networkNumber = "";

        /**
         * 將封包切出來的資訊建立成物件
         * 如果參數為空，則建立空物件
         */
        public static DeleteItemInfo createItem(final String itemStr){
            DeleteItemInfo deleteItemInfo = new DeleteItemInfo();
            if(TextUtils.isEmpty(itemStr)){
                return deleteItemInfo;
            }

            // Parts are assigned by position, and any part after the fourth is ignored. Missing
            // parts keep their defaults, so "77_3" gives bookNo 77, orderVolume 3, state "" and
            // networkNumber "". split also drops trailing empty parts, so "77_3__" parses the same
            // way.
            String[] itemInfoStrArray = itemStr.split("_");
            for(int i=0; i< itemInfoStrArray.length; i++){
                String value = itemInfoStrArray[i];
                if(i==0){
                    deleteItemInfo.bookNo = value;
                }else if(i==1){
                    deleteItemInfo.orderVolume = value;
                }else if(i==2){
                    deleteItemInfo.state = value;
                }else if(i==3){
                    deleteItemInfo.networkNumber = value;
                }
            }

            return deleteItemInfo;
        }

        /**
         * 回到原本字串格式
         */
        @Override
        public String toString() {
            // Always writes all four parts joined by three underscores, so "77_3" read by
            // createItem comes back as "77_3__".
            return new StringBuffer().append(bookNo).append("_")
                    .append(orderVolume).append("_").append(state)
                    .append("_").append(networkNumber).toString();
        }
    }


    /**
     * The summary list is created here rather than in buildRowItems. That lets the update methods
     * add summaries before any message is parsed, and repeated parses append to the same list.
     */
    public E3085 (){
        e3085Items = new LinkedList<E3085Item>();
    }



    /**
     * 主動回報使用的時間戳記（q欄）
     */
    public String timeStamp;
    /**
     * E3085內每筆委託單的資訊，為原封包切分後的結果
     * 回報內容使用這個屬性
     */
    LinkedList<E3085DetailItem> detailItems = new LinkedList<E3085DetailItem>();

    /**
     * E3085內的詳細成交資訊，
     * 此型態成員不會與E3085詳細資料做對應，
     * 只會包含一筆商品一項property實體
     * 此商品資訊不包含刪單相關資訊
     */
    public LinkedList<E3085Item> e3085Items;

    /**
     * Holds one report per detail row, in row order. setupActiveReport rebuilds it from scratch on
     * every buildRowItems call, and it is null until the first one.
     */
    private LinkedList<ActiveReport> activeReports;
    /**
     * Must return a LinkedList, because buildRowItems casts the parent's row list back to
     * LinkedList when it copies it into detailItems.
     */
    @Override
    protected List<E3085DetailItem> initRowItems() {
        rowItems = new LinkedList<E3085DetailItem>();
        return rowItems;
    }

    @Override
    protected void buildRowItems(Context context, JSONObject object) {

        // A missing q leaves timeStamp empty. The value is copied into every report built by
        // setupActiveReport.
        timeStamp = object.optString("q","");
        JSONArray tkeys = object.optJSONArray("TKEYS");
        JSONArray trows = object.optJSONArray("TROWS");
        // Summaries are read only when TKEYS and TROWS are both present and non-empty; otherwise
        // e3085Items is left as it was.
        final boolean kflag = tkeys != null && tkeys.length() > 0;
        final boolean vflag = trows != null && trows.length() > 0;
        if (kflag && vflag) {
            // Each row in TROWS is matched to TKEYS by index: the value at position j belongs to
            // the key at position j. A row shorter than TKEYS yields "" for the missing keys, and
            // empty or non-array rows are skipped and add no summary.
            for (int i=0; i < trows.length(); i++) {
                JSONArray data = trows.optJSONArray(i);
                if (data == null || data.length() == 0) {
                    continue;
                }

                E3085Item e3085Item = new E3085Item();
                int size = tkeys.length();
                for (int j=0; j < size; j++) {
                    String key = tkeys.optString(j, "");
                    String val = data.optString(j, "");
                    if (val == null) {
                        val = "";
                    }

                    // Keys other than the six listed are ignored, and fields a row lacks keep
                    // their "" default.
                    if (key.equals("D5")) {
                        e3085Item.D5 = StringUtil.trimNullValue(val);
                    } else if (key.equals("D27")) {
                        e3085Item.D27 = StringUtil.trimNullValue(val);
                    } else if (key.equals("D28")) {
                        e3085Item.D28 = StringUtil.trimNullValue(val);
                    } else if (key.equals("D35")) {
                        e3085Item.D35 = StringUtil.trimNullValue(val);
                    } else if (key.equals("D36")) {
                        e3085Item.D36 = StringUtil.trimNullValue(val);
                    } else if (key.equals("D37")) {
                        e3085Item.D37 = StringUtil.trimNullValue(val);
                    }
                }
                // Appended without checking for an existing summary with the same D5. Lookups by
                // product code use the first match, so an earlier entry wins over later ones.
                e3085Items.add(e3085Item);
            }



        }

        // 由父類別解析明細列
        super.buildRowItems(context, object);

        // Order matters here. detailItems must be taken from the parent's row list after the rows
        // are parsed, and setupActiveReport reads detailItems, so it must run last.
        detailItems = (LinkedList<E3085DetailItem>) getRowItemList();
        setupActiveReport();

    }

    @Override
    protected E3085DetailItem parseRow(JSONArray keys, List<String> values) {
        // Walks the positions of keys, so values must have at least as many entries. At each
        // position the field name is taken from values and the stored text from keys. Positions
        // where either is empty are skipped, and unmatched names leave the field at "".
        E3085DetailItem detailItem = new E3085DetailItem();
        for (int i = 0; i < keys.length(); i++) {
            String key = values.get(i);
            String val = keys.optString(i, "");

            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
                continue;
            }
            if (key.equals("S")) {
                detailItem.S = val;
            } else if (key.equals("N")) {
                detailItem.N = val;
            } else if (key.equals("B")) {
                detailItem.B = val;
            } else if (key.equals("V")) {
                detailItem.V = val;
            } else if (key.equals("P")) {
                detailItem.P = val;
            } else if (key.equals("p")) {
                detailItem.p = val;
            } else if (key.equals("c")) {
                detailItem.c = val;
            } else if (key.equals("a")) {
                detailItem.a = val;
            } else if (key.equals("h")) {
                detailItem.h = val;
            } else if (key.equals("t")) { // t欄target可能不只一個，所以有可能需要分割res items
                detailItem.t = val;
                // The list is created only when t is non-empty, so deleteItemInfos stays null for
                // rows without t. Each comma-separated piece becomes one entry: "77_3_D_9,78_1"
                // gives two entries, the second with empty state and networkNumber.
                detailItem.deleteItemInfos = new LinkedList<DeleteItemInfo>();
                String[] deleteFlags = detailItem.t.split(",");
                for (String deleteFlag : deleteFlags) {
                    final DeleteItemInfo deleteItem = DeleteItemInfo.createItem(deleteFlag);
                    detailItem.deleteItemInfos.add(deleteItem);
                }
            }

        }
        return detailItem;
    }

    private void setupActiveReport() {
        activeReports = new LinkedList<ActiveReport>();
        // Builds one report per detail row, in row order, replacing any previous list.
        int s = detailItems.size();
        for (int i=0; i < s; i++) {
            E3085DetailItem item = detailItems.get(i);
            ActiveReport ar = new ActiveReport();
            // The same local wall-clock time is stamped on every report; "HH" is a 24-hour clock.
            ar.time = (new SimpleDateFormat("HHmmssSSS")).format(new Date());
            ar.timeStamp = this.timeStamp;
            ar.productCode = item.S;
            ar.date = item.c;
            ar.cp = item.a;
            ar.stPrice = TradeHelper.trimTailZero(item.h);
            ar.bsMode = item.B;
            ar.bookNo = item.N;
            ar.price = TradeHelper.trimTailZero(item.P);
            // V and p must be empty or whole numbers. Empty counts as 0, and any other non-integer
            // text makes parseInt throw NumberFormatException.
            ar.dealVolume = (TextUtils.isEmpty(item.V) ? 0 : Integer.parseInt(item.V));
            ar.orderVolume = (TextUtils.isEmpty(item.p) ? 0 : Integer.parseInt(item.p));
            ar.deleteOrderParam = item.t;
            //分母
            ar.denominator = item.k;
            //分子
            ar.numerator = item.l;
            // An empty denominator, or one written as 1, 1.0, 1.00 and so on, leaves price as the
            // trimmed P and integerPrice empty. Any other denominator adds the fraction l/k to the
            // base price: with a trimmed base of 105, k 4 and l 1, odd is 0.25 and price becomes
            // 105.25.
            if (TextUtils.isEmpty(item.k) || item.k.matches("1(\\.0+)?")) {//分母為空或1時不處理其他欄
                ar.integerPrice = "";
            } else {//此odd tick的基礎價
                ar.integerPrice = TradeHelper.trimTailZero(item.P);
                BigDecimal base = new BigDecimal(ar.integerPrice);
                BigDecimal bdk = new BigDecimal(item.k);
                BigDecimal bl = new BigDecimal(item.l);
                // divide without a scale needs an exact result, so l/k must end as a finite
                // decimal; 1/3 throws ArithmeticException. An empty l makes the BigDecimal
                // constructor throw NumberFormatException.
                BigDecimal odd = bl.divide(bdk);

                ar.price = base.add(odd).toPlainString();
            }

            // The report shares the row's own delete entry list, which may be null, rather than a
            // copy.
            ar.obj = item.deleteItemInfos;
            ar.idCode = TradeHelper.transferOsfCode(ar.productCode, ar.date);
            //由於現在沒有傳入ActionType，這裡設為新單
            if (ar.action == null) {
                ar.action = ActiveReport.ActionType.newOrder;
            }
            activeReports.add(ar);

        }
    }
    /**
     * 依買賣別篩選主動回報
     * @return  參數為空或沒有任何回報時回傳null
     */
    private List<ActiveReport> getActiveReport(String bsMode) {
        // Returns null for an empty bsMode or an empty report list, and an empty list when reports
        // exist but none has this bsMode. Matching is exact string equality. It must be called
        // after buildRowItems, since activeReports is null before then.
        if (TextUtils.isEmpty(bsMode)) {
            return null;
        }
        if (!activeReports.isEmpty()) {
            List<ActiveReport> results = new ArrayList<ActiveReport>();
            for (ActiveReport ar : activeReports) {
                if (ar.bsMode.equals(bsMode)) {
                    results.add(ar);
                }
            }
            return results;
        }
        return null;
    }

    /**
     * 如果沒有符合商品代號的E3085Item，回傳null
     */
    private E3085Item getE3085Item(String productCode){
        //null 與空資料一起考慮了
        if(e3085Items !=null && !e3085Items.isEmpty()){
            // Exact, case-sensitive match on D5 that returns the first summary found; a null
            // productCode matches nothing.
            for(E3085Item item : e3085Items){
                if(item.D5.equals(productCode)){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 取得平均成交的價格
     * 如果沒有對應的成交資料，回傳字串0
     */
    @Override
    public String getAverageDealPrice(String productCode) {
        // Returns D35 as stored, so a value set by updateAverageDealPrice comes back unchanged.
        final E3085Item e3085Item = getE3085Item(productCode);
        if(e3085Item == null || TextUtils.isEmpty(e3085Item.D35)){
            return "0";
        }

        return e3085Item.D35;
    }

    @Override
    public int getDealVolume(String productCode) {
        final E3085Item e3085Item = getE3085Item(productCode);
        if(e3085Item == null || TextUtils.isEmpty(e3085Item.D28)){
            return 0;
        }

        // D28 must be empty or a whole number; otherwise parseInt throws NumberFormatException.
        return Integer.parseInt(e3085Item.D28);
    }

    @Override
    public int getOrderVolume(String productCode) {
        final E3085Item e3085Item = getE3085Item(productCode);
        if(e3085Item == null){
            return 0;
        }

        // The same rule applies to D27: empty counts as 0, and non-integer text throws.
        return TextUtils.isEmpty(e3085Item.D27) ? 0:Integer.parseInt(e3085Item.D27);
    }

    @Override
    public boolean hasContract(String target) {
        // An empty target only asks whether any summary exists, regardless of reports. Otherwise a
        // product that appears in reports but in no summary gives false.
        if (TextUtils.isEmpty(target)) {
            return !e3085Items.isEmpty();
        }
        if (e3085Items.isEmpty()) {
            return false;
        }
        for (E3085Item item : e3085Items) {
            if (item.D5.equals(target)) {
                // The first summary item with this product code decides; it must also have at
                // least one report of that product code.
                for (ActiveReport ar : activeReports) {
                    if (target.equals(ar.productCode)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public LinkedList<ActiveReport> getActiveReportList() {
        // Returns the internal list itself, so changes made by callers show up here. It is null
        // before the first buildRowItems.
        return activeReports;
    }

    /**
     * 更新平均成交的價格
     */
    @Override
    public void updateAverageDealPrice(String productCode, String value) {
        // Ignores an empty product code. Otherwise it creates a summary for an unknown product so
        // later lookups find it.
        if (TextUtils.isEmpty(productCode)) {
            return;
        }

        E3085Item e3085Item = getE3085Item(productCode);
        if (e3085Item == null) {
            e3085Item = new E3085Item();
            e3085Item.D5 = productCode;
            e3085Items.add(e3085Item);
        }
        // A null or empty value stores "", which getAverageDealPrice then reports as "0".
        e3085Item.D35 = (TextUtils.isEmpty(value) ? "" : value);
    }

    /**
     * 更新已成交的數量
     * @param productCode   商品代號
     * @param increase      更新數字
     */
    @Override
    public void updateDealVolume(String productCode, int increase) {
        // Adds increase to the current count, treating a missing summary or an empty D28 as 0: a
        // current 3 with increase -1 stores "2". Unlike updateAverageDealPrice, an empty product
        // code is not rejected and gets its own summary.
        int oldVolume = getDealVolume(productCode);
        //更新改變成交數量
        int updateVolume = oldVolume + increase;
        E3085Item e3085Item = getE3085Item(productCode);
        if(e3085Item == null){
            E3085Item item = new E3085Item();
            e3085Item = item;

            e3085Item.D5 = productCode;
            e3085Items.add(item);
        }

        e3085Item.D28 = String.valueOf(updateVolume);
    }

    /**
     * 更新已委託的數量
     * @param productCode 商品代號
     * @param increase      更新數字
     */
    @Override
    public void updateOrderVolume(String productCode, int increase) {
        //更新改變委託數量
        int updateVolume = getOrderVolume(productCode) + increase;
        // Works like updateDealVolume but on D27: a missing summary or empty count starts from 0,
        // so increase 5 on an unknown product creates it with "5".
        E3085Item e3085Item = getE3085Item(productCode);
        if(e3085Item == null){
            E3085Item item = new E3085Item();
            e3085Item = item;

            item.D5 = productCode;
            e3085Items.add(item);
        }

        e3085Item.D27 = String.valueOf(updateVolume);
    }
}
