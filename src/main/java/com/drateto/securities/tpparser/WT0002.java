/*
 * Turns a WT0002 order-status reply into a WT0002Result that holds summary values and a list of
 * Contract rows. parseTelegram splits the body on CRLF. It hands the first row to parseResult and
 * each later row to parseContract, then appends every Contract to the result stored on the
 * TPTelegramData. Both row parsers split on the literal separator "|>" and read the first
 * character of each trimmed column as a tag, keeping the rest as the value. parseResult also
 * writes tag N into the shared ACCInfo singleton. The result's getters later sum contract volumes
 * and divide share balances by 1000.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查詢訂單狀態
 * @"0:筆數
 * @1：總頁數
 * @func:'WT0002'
 * {
 * 		SNO：3
        0：4
        1：6
        N：TCS39
        2：4.0
        3：20.2923
        4：1.9542
        5：4.8998
        6：0.0000
        7：0
        8：32900
        A18022|>NA|>B2|>2|>1.0000|>0|>0|>0|>9335|>5800|>40031223|>145705|>SA|>18022|>|>|>|>|>40031223140504|>S|>|>2|>1.0000|>0|>0|>0|>9336|>3600|>40031223|>143706|>SA|>18022|>|>|>|>|>40031223140404|>B|>|>*/
public class WT0002 extends BaseTPParser {

	//查詢的合約資料
    public static class Contract {
        /**
         * Derived from bsMode by parseContract: BID for "B", ASK for any other non-empty mode such
         * as "S", "M" or "RC", and NA when the mode is empty.
         */
        public TYPE type;
        /**
         * Filled from tag B of a contract row with the text after the tag letter.
         */
        public String tickNumber;
        public String transactionType;
        //各欄位原始值，key為欄位代碼
        public Map<String, String> map = new HashMap<String, String>();

        //合約編號
        public String contractNumber;
        //下單種類
        // B:買進 S:賣出 M:融資 MC:融資現賣 R:融券 RC:融券現買
        public String bsMode;
        //下單的股數
        public int delegateVolume = 0;
        //刪單的股數
        public int deleteVolume = 0;
        //改量的股數
        public int alteringVolume = 0;
        //成交股數
        public int dealVolume = 0;
        //成交價格
        public String dealPrice;
        //平均單價 ==" 買均/賣均"
        public String purchasePrice;
        //成交日期
        public String date;
        //委託價
        public String orderPrice;
        //市價或範圍市價之委託量
        public String delegateOnlyVolume;
        /**
         * Filled from tag K exactly as received; an empty value is stored as "".
         */
        public String time;
        public enum TYPE {
            BID,ASK,NA
        }
        /**
         * Remaining shares are ordered minus deleted minus dealt; alteringVolume is not
         * subtracted. Example: D2000, E204, G0 gives 1796, and D2000, E0, G2000 gives 0.
         */
        public int getCancelableVolume() {
            return delegateVolume - deleteVolume - dealVolume;
        }
        public boolean isAllDealDone() {
            // True once deletions plus deals reach the ordered volume, so a fully deleted order
            // also counts as done. A negative remainder, such as 1500 deleted plus 1000 dealt out
            // of 2000, also returns true.
            return getCancelableVolume() <= 0;
        }
        @Override
        public String toString() {
            // Debug text only; type, time and the raw map are not included.
            StringBuffer buffer = new StringBuffer();
            buffer.append("[").append(contractNumber).append("]")
                    .append("[").append(tickNumber).append("]")
                    .append("[").append("BS=").append(bsMode).append("]")
                    .append("[").append("DelegateVol=").append(delegateVolume).append("]")
                    .append("[").append("DeleteVol=").append(deleteVolume).append("]")
                    .append("[").append("AlteringVol=").append(alteringVolume).append("]")
                    .append("[").append("DealVol=").append(dealVolume).append("]")
                    .append("[").append("DealPrice=").append(dealPrice).append("]")
                    .append("[").append("PurchasePrice=").append(purchasePrice).append("]")
                    .append("[").append("Date=").append(date).append("]")
                    .append("[").append("OrderPrice=").append(orderPrice).append("]")
                    .append("[").append("DelegateOnlyVol=").append(delegateOnlyVolume).append("]")
                    .append("[").append("transactionType=").append(transactionType).append("]");
            return buffer.toString();
        }
    }

    //電文內容
    public static class WT0002Result {
        /**
         * Row count from tag 0 and page total from tag 1 of the summary row. Both stay 0 when the
         * tag is absent or not an integer.
         */
        public int counts = 0;
        public int total = 0;
        //合約列表
        public List<Contract> contracts = new ArrayList<Contract>();
        //未平倉餘額
        public String openInterest = "0";
        //現股股票
        public String realtimeCCStock = "0";
        //即時餘額融資
        public String realtimeBalanceOfMarginLoan = "0";
        //即時餘額融券
        public String realtimeBalanceOfStockLoan = "0";
        //當沖損益
        public String openIncomes = "0";
        //成交均價
        public String dealPrice = "0";
        public String averagePrice = "0";
        //股票市值
        public String stockMarketValue;
        //期貨交易別
        public String futuresBsMode;
        //查詢時間
        public String inquireTime = "";

        /**
         * Selects which Contract field getVOL sums: Order uses delegateVolume and Deal uses
         * dealVolume.
         */
        public enum VOLTYPE {
            Order,Deal
        }
        /**
         * 取得換算成張(無條件捨去)的量
         * @param vol
         * @return
         */
        private String getFormatedVolume(String vol) {
            // Fallback returned for empty input and for any value Integer.parseInt rejects, such
            // as "4.0" or "1,000".
            String formatedVol = "0";
            if(TextUtils.isEmpty(vol)) {
                return formatedVol;
            }
            try {
                // Integer division truncates toward zero: "32900" gives "32", "999" gives "0" and
                // "-1500" gives "-1".
                formatedVol = String.valueOf(Integer.parseInt(vol) / 1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return formatedVol;
        }

        /**
         * Sums the chosen volume over contracts whose bsMode equals the argument exactly, so "M"
         * or "MC" rows are never counted under "B" or "S". Example: contracts B/2000, S/1000 and
         * B/500 with Order give 2500 for "B".
         */
        private int getVOL(String bsMode,VOLTYPE type) {
            if(contracts.isEmpty()) {
                return 0;
            }
            int totalVolume = 0;
            for(Contract contract : contracts) {
                if(contract.bsMode.equals(bsMode)) {
                    totalVolume += (type == VOLTYPE.Order ? contract.delegateVolume : contract.dealVolume);
                }
            }
            // A negative sum is reported as 0.
            if(totalVolume < 0) {
                totalVolume = 0;
            }
            return totalVolume;
        }
        /**
         * 賣出量
         * @return
         */
        public int getASKVOL() {
            // Counts only contracts whose mode is exactly "S", and uses ordered shares, not dealt
            // ones.
            return getVOL("S",VOLTYPE.Order);
        }

        /**
         * 買進量
         * @return
         */
        public int getBIDVOL() {
           // Counts only contracts whose mode is exactly "B", and uses ordered shares.
           return getVOL("B",VOLTYPE.Order);
        }

        /**
         * 成交量
         * @param bs B:買量 S:賣量
         * @return
         */
        public int getDealVOL(String bs) {
           // bs is compared with each contract's bsMode as is, so any mode string such as "MC" can
           // be passed, not only B or S.
           return getVOL(bs,VOLTYPE.Deal);
        }

        /**
         * 取得換算成張的即時融資餘額
         * @return
         */
        public String getRealtimeBalanceOfMarginLoan() {
            // Tag 4 value converted to lots: "32900" gives "32", and the default "0" stays "0".
            return getFormatedVolume(realtimeBalanceOfMarginLoan);
        }

        /**
         * 取得換算成張的即時融券餘額
         * @return
         */
        public String getRealtimeBalanceOfStockLoan() {
            // Tag 5 value converted to lots by the same division by 1000.
            return getFormatedVolume(realtimeBalanceOfStockLoan);
        }

        /**
         * 取得換算成張的現股股票餘額
         * @return
         */
        public String getRealtimeCCStock() {
           // Tag 3 value converted to lots by the same division by 1000.
           return getFormatedVolume(realtimeCCStock);
        }

        @Override
        public String toString() {
            // Lists the scalar fields and only the size of the contract list; futuresBsMode and
            // inquireTime are left out.
            StringBuffer buffer = new StringBuffer();
            buffer.append("count=").append(counts)
                    .append(";total=").append(total)
                    .append(";stockMarketValue=").append(stockMarketValue).append(";")
                    .append("realtimeCCStock=").append(realtimeCCStock)
                    .append(";realtimeBalanceOfMarginLoan=").append(realtimeBalanceOfMarginLoan).append(";")
                    .append("realtimeBalanceOfStockLoan=").append(realtimeBalanceOfStockLoan)
                    .append(";dealPrice=").append(dealPrice)
                    .append(";averagePrice=").append(averagePrice).append(";")
                    .append("openIncomes=").append(openIncomes)
                    .append(";openInterest=").append(openInterest)
                    .append(";contracts size=").append(contracts.size());
            return buffer.toString();
        }
    }

    //用於解析WT0002電文中的malformed tags，包括數字開頭與空值['']
    private String getString(String input){
        // Callers treat the empty result as missing and substitute "0" or "". TPUtil.trim is only
        // reached with non-empty input.
        if(TextUtils.isEmpty(input))
            return new String("");
        else
            return TPUtil.trim(input);
    }
    //刪除0觀念的String
    private String removeTailZero(String orginalString){
        // Any all-zero value, with or without a fractional part, collapses to "0": "000" and
        // "0.0000" both give "0". "0." does not match and takes the path below.
        if(orginalString.matches("^[0]+(\\.[0]+)?$")) {
            //all zero numbers exp:0.000000000 , 000, 0.0 etc...
            return new String("0");
        } else{
            // Integers keep their trailing zeros, so "1400" comes back unchanged; only zeros after
            // a decimal point are dropped.
            if(orginalString.indexOf('.') < 0) {
                return orginalString;
            }
            //expr=1400.0000
            while(0==0){
                if(orginalString.charAt(orginalString.length()-1) != '0'){
                    break;
                } else {
                    orginalString = orginalString.substring(0, orginalString.length() - 1);
                }
                //expr=1400.
                if(orginalString.charAt(orginalString.length()-1) != '0'){
                    break;
                }else {
                    orginalString = orginalString.substring(0, orginalString.length() - 1);
                    //expr=1400
                    while(0==0){
                        if(orginalString.charAt(orginalString.length()-1) != '0'){
                            break;
                        } else {
                            orginalString = orginalString.substring(0, orginalString.length() - 1);
                        }
                    }
                }
                //[change expr] = expr=1400  ---> expr=14
                break;
            }
            //expr=14.
            if(orginalString.charAt(orginalString.length()-1) == '.'){
                // A point left dangling by the stripping, as in "1400.", is removed to give
                // "1400".
                orginalString = orginalString.substring(0, orginalString.length() - 1);
            }
            return orginalString;
        }
    }
    /**
     * 解析合約
     */
    public Contract parseContract(String contractString) {

        // Returned even for empty input, so callers always receive a Contract. Unset numeric
        // fields stay 0, and string fields and type stay null.
        Contract contract = new Contract();
        if (TextUtils.isEmpty(contractString)) {
            return contract;
        }
        // The regex "[|]>" matches the literal two-character separator "|>". Example:
        // "A123|>CB|>D2000" yields contractNumber "123", bsMode "B" and delegateVolume 2000.
        String[] columns = contractString.split("[|]>");
        if(columns == null) {
            return contract;
        }
        for(String column : columns) {
            if(!TextUtils.isEmpty(column)) {
                // Only the whole column is trimmed. A space between tag and value, as in "D 930",
                // makes the integer parse fail, and the volume becomes 0.
                String column2 = column.trim();
                //下單合約編號
                if(column2.startsWith("A")) {
                    contract.contractNumber = column2.substring(1);
                }
                //刪單代碼
                else if(column2.startsWith("B")) {
                    contract.tickNumber = column2.substring(1);
                }
                //下單種類
                // B:買進 S:賣出 M:融資 MC:融資現賣 R:融券 RC:融券現買
                else if(column2.startsWith("C")) {
                    contract.bsMode = column2.substring(1);
                    if(!TextUtils.isEmpty(contract.bsMode)) {
                        // Only "B" maps to BID; every other non-empty mode, including margin and
                        // short modes, maps to ASK.
                        contract.type = contract.bsMode.equals("B") ? Contract.TYPE.BID : Contract.TYPE.ASK;
                    } else {
                        contract.type = Contract.TYPE.NA;
                    }
                }
                //下單股數
                //export all strings-----0123456789ABCDEFGHIJKLMN|B18es3|CB|D930|E10000|
                //解D 下單股數 930
                else if(column2.startsWith("D")) {
                    String value = column2.substring(1);
                    // An empty value leaves the default 0. A non-integer such as "2000.0" prints a
                    // stack trace and also yields 0.
                    if(!TextUtils.isEmpty(value)) {
                        try {
                            contract.delegateVolume = Integer.parseInt(value);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            contract.delegateVolume = 0;
                        }
                    }
                }
                //刪單股數
                //export all strings-----0123456789ABCDEFGHIJKLMN|B18es3|CB|D6000|E2000|
                //----------------------0123456789ABCDEFGHIJKLMN|B18es3|CB|D930|E65|F11|S9///////|
                //解E 刪單股數
                //解F 改量股數
                else if(column2.startsWith("E")) {
                    // Same empty and invalid handling as tag D.
                    String value = column2.substring(1);
                    if(!TextUtils.isEmpty(value)) {
                        try {
                            contract.deleteVolume = Integer.parseInt(value);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            contract.deleteVolume = 0;
                        }
                    }
                }
                else if(column2.startsWith("F")) {
                    // Recorded only; getCancelableVolume does not use it.
                    String value = column2.substring(1);
                    if(!TextUtils.isEmpty(value)) {
                        try {
                            contract.alteringVolume = Integer.parseInt(value);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            contract.alteringVolume = 0;
                        }
                    }
                }
                //成交股數
                //export all strings-----0123456789ABCDEFGHIJKLMN|B18es3|CB|D930|E65|F11|S9///////|G0|
                //成交股數 0
                else if(column2.startsWith("G")) {
                    // Dealt shares feed getCancelableVolume and getDealVOL. Empty and invalid
                    // values are handled as for tag D.
                    String value = column2.substring(1);
                    if(!TextUtils.isEmpty(value)) {
                        try {
                            contract.dealVolume = Integer.parseInt(value);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            contract.dealVolume = 0;
                        }
                    }
                }
                //成交
                //export all strings
                //H: 成交平均價格	0123456789ABCDEFGHIJKLMN|BL9ocF|CB|D2000|E0|F0|H14.65|I14.6|L14.55|
                else if(column2.startsWith("H")) {
                    // getString and then removeTailZero normalise the price: "14.650" becomes
                    // "14.65", "0.000" becomes "0", and an empty value is stored as "0".
                    String value = getString(column2.substring(1));
                    if(!TextUtils.isEmpty(value)){
                        contract.dealPrice = removeTailZero(value);
                    }else{
                        contract.dealPrice="0";
                    }
                }
                //"買均/賣均"
                //export all strings
                //I: "買均/賣均"	0123456789ABCDEFGHIJKLMN|BL9ocF|CB|D2000|E0|F0|H14.65|I14.6|K10158|L14.55|
                else if(column2.startsWith("I")) {
                    // Same normalisation as tag H, so "14.60" is stored as "14.6".
                    String value = getString(column2.substring(1));
                    if(!TextUtils.isEmpty(value)){
                        contract.purchasePrice = removeTailZero(value);
                    }else{
                        contract.purchasePrice="0";
                    }
                }
                //建檔日期
                //0123456789ABCDEFGHIJKLMN|cZKSng|CB|D2|E0|F0|J40031228|K155209|L9.83|M1|T1|N1|
                else if(column2.startsWith("J")) {
                    // Date and time (tags J and K) keep their exact text with no zero stripping;
                    // an empty value becomes "".
                    String value = getString(column2.substring(1));
                    if(!TextUtils.isEmpty(value)){
                        contract.date = value;
                    }else{
                        contract.date="";
                    }
                }
                //建檔時間
                //0123456789ABCDEFGHIJKLMN|cZKSng|CB|D2|E0|F0|J40031228|K155209|L9.83|M1|T1|N1|
                else if(column2.startsWith("K")) {
                    String value = getString(column2.substring(1));
                    if(!TextUtils.isEmpty(value)){
                        contract.time = value;
                    }else{
                        contract.time="";
                    }

                }
                //委託價
                //export all strings 0123456789ABCDEFGHIJKLMN|BL9cJf|CB|D2000|E204|F0|H0|I0|K20000|L9.88|
                else if(column2.startsWith("L")) {
                    // Order price is normalised like tag H, so "9.880" becomes "9.88".
                    String value = getString(column2.substring(1));
                    if(!TextUtils.isEmpty(value)){
                        contract.orderPrice = removeTailZero(value);
                    }else{
                        contract.orderPrice="0";
                    }
                }
                //市價交易值
                //export all strings 0123456789ABCDEFGHIJKLMN|BL9cJf|CB|D2000|E204|F0|H0|I0|K20000|L9.88|M1037|T1|N1|
                else if(column2.startsWith("M")) {
                    // Stored as text and zero-stripped like the prices, so "1037.00" becomes
                    // "1037" and empty becomes "0".
                    String value = getString(column2.substring(1));
                    if(!TextUtils.isEmpty(value)){
                        contract.delegateOnlyVolume = removeTailZero(value);
                    }else{
                        contract.delegateOnlyVolume="0";
                    }
                }
                else {
                    // Unknown tags are only logged; the put below still records them.
                    Logger.debug("WT0002 == tag ["+column2+"] not define!!");
                }
                // Runs for every non-empty column, known or not, and keys the text after the tag
                // letter by that letter. A repeated tag overwrites the earlier map entry, just as
                // the typed field takes the last value.
                contract.map.put(column2.substring(0,1), column2.substring(1));
            }

        }
        return contract;
    }
    /**
     * 解析result
     */
    public WT0002Result parseResult(String resultString) {
        // Defaults remain for any tag absent from the row: 0 for counts, "0" for balances and
        // prices, "" for inquireTime, and null for stockMarketValue and futuresBsMode.
        WT0002Result result = new WT0002Result();
        if (TextUtils.isEmpty(resultString)) {
            return result;
        }
        // Same "|>" separator as contract rows, with one tag character per column.
        String[] columns = resultString.split("[|]>");
        if(columns == null || columns.length <= 0) {
            return result;
        }
        for(String column : columns) {
            if(!TextUtils.isEmpty(column)) {
                String column2 = column.trim();
                // Tags 0 and 1 must be plain integers; anything else prints a stack trace and
                // resets the field to 0.
                if(column2.startsWith("0")) {
                    try {
                        result.counts = Integer.parseInt(column2.substring(1));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result.counts = 0;
                    }
                }
                else if(column2.startsWith("1")) {
                    try {
                        result.total = Integer.parseInt(column2.substring(1));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result.total = 0;
                    }
                }
                //股票市值
                //export all strings---------------------0123456789ABCDEFGHIJKLMN|WC4tfL|2:2335.25|3:2000|4:0|5:2000|6:2335.25|7:632.1592|8:2000|AB16uu|>NC|>BB|>2000|>0|>0|>2000|>10958|>24740|>40031229|>133527|>SB|>16uu|>|>|>|>|>40031229133527|>S|
                else if(column2.startsWith("2")) {
                    // Tags 2 through 8 store the value text as received, without removeTailZero;
                    // an empty value becomes "0".
                    String value = column2.substring(1);
                    if(!TextUtils.isEmpty(value)){
                        result.stockMarketValue = column2.substring(1);
                    }else{
                        result.stockMarketValue="0";
                    }
                }
                //現股股票==庫存股票
                //export all strings---------------------0123456789ABCDEFGHIJKLMN|WC4tfL|2:2335.25|3:2000|4:0|5:2000|6:2335.25|7:632.1592|8:2000|AB16uu|>NC|>BB|>2000|>0|>0|>2000|>10958|>24740|>40031229|>133527|>SB|>16uu|>|>|>|>|>40031229133527|>S|
                else if(column2.startsWith("3")) {
                    String value = column2.substring(1);
                    if(!TextUtils.isEmpty(value)){
                        result.realtimeCCStock = column2.substring(1);
                    }else{
                        result.realtimeCCStock="0";
                    }
                }
                //即時融資餘額
                //export all strings---------------------0123456789ABCDEFGHIJKLMN|WC4tfL|2:2335.25|3:2000|4:0|5:2000|6:2335.25|7:632.1592|8:2000|AB16uu|>NC|>BB|>2000|>0|>0|>2000|>10958|>24740|>40031229|>133527|>SB|>16uu|>|>|>|>|>40031229133527|>S|
                else if(column2.startsWith("4")) {
                    String value = column2.substring(1);
                    if(!TextUtils.isEmpty(value)){
                        result.realtimeBalanceOfMarginLoan = column2.substring(1);
                    }else{
                        result.realtimeBalanceOfMarginLoan="0";
                    }
                }
                //即時融券餘額
                //export all strings---------------------0123456789ABCDEFGHIJKLMN|WC4tfL|2:2335.25|3:2000|4:0|5:2000|6:2335.25|7:632.1592|8:2000|AB16uu|>NC|>BB|>2000|>0|>0|>2000|>10958|>24740|>40031229|>133527|>SB|>16uu|>|>|>|>|>40031229133527|>S|
                else if(column2.startsWith("5")) {
                    String value = column2.substring(1);
                    if(!TextUtils.isEmpty(value)){
                        result.realtimeBalanceOfStockLoan= column2.substring(1);
                    }else{
                        result.realtimeBalanceOfStockLoan="0";
                    }
                }
                //成交均價
                //export all strings---------------------0123456789ABCDEFGHIJKLMN|OL9os6|6:1312.69|7:313340|8:13.99
                else if(column2.startsWith("6")) {
                    String value = column2.substring(1);
                    if(!TextUtils.isEmpty(value)){
                        result.dealPrice = column2.substring(1);
                    }else{
                        result.dealPrice="0";
                    }
                }
                //當沖損益
                //export all strings---------------------0123456789ABCDEFGHIJKLMN|OL9os6|6:1312.69|7:313340|8:13.99
                else if(column2.startsWith("7")) {
                    String value = column2.substring(1);
                    if(!TextUtils.isEmpty(value)){
                        result.openIncomes= column2.substring(1);
                    }else{
                        result.openIncomes="0";
                    }
                }
                //未平倉餘額
                //export all strings---------------------0123456789ABCDEFGHIJKLMN|OL9os6|6:1312.69|7:313340|8:13.99
                else if(column2.startsWith("8")) {
                    String value = column2.substring(1);
                    if(!TextUtils.isEmpty(value)){
                        result.openInterest = column2.substring(1);
                    }else{
                        result.openInterest="0";
                    }
                }
                //期貨交易別
                //export all strings---------------------0123456789ABCDEFGHIJKLMN|Ok6J9e|9:N|
                else if(column2.startsWith("9")) {
                    // Tags 9 and A also store text, but default to "" when empty.
                    String value = column2.substring(1);
                    if(!TextUtils.isEmpty(value)){
                        result.futuresBsMode= column2.substring(1);
                    }else{
                        result.futuresBsMode="";
                    }
                }
                else if(column2.startsWith("A")){
                    String value = column2.substring(1);
                    if(!TextUtils.isEmpty(value)){
                        result.inquireTime= column2.substring(1);
                    }else{
                        result.inquireTime="";
                    }
                }
                else if (column2.startsWith("N")) {
                    // Writes into the app-wide ACCInfo singleton rather than the result, so each
                    // parsed summary row carrying tag N replaces ServerCHKCODE. WTMSG_NA does the
                    // same through its tag U.
                    ACCInfo.getInstance().ServerCHKCODE = column2.substring(1).trim();
                }
                else {
                    // Unknown summary tags are logged and otherwise ignored; there is no raw map
                    // for the summary.
                    Logger.debug("WT0002 == tag ["+column2+"] not define!!");
                }
            }

        }
        return result;
    }

    @Override
    protected boolean parseTelegram(Context context,
            TPTelegramData tpTelegramData, String body) {
    	//WT0002電文會以CRLF分段解析，所以給予split("\r\n");
        String[] rows = body.split("\r\n");
        if(rows != null && rows.length > 0) {
            //rows.[0],result
            tpTelegramData.wt0002Result = parseResult(rows[0]);
            //其餘的為contract
            for(int index = 1;index < rows.length;index++) {
                // parseContract never returns null, so a blank row still adds an empty Contract.
                Contract contract = parseContract(rows[index]);
                if(contract != null) {
                    tpTelegramData.wt0002Result.contracts.add(contract);
                }
            }
        }
        // Marks this function ID as parsed on the shared telegram data. Success is reported even
        // when the body held no contract rows.
        tpTelegramData.parse_funcID = tpTelegramData.funcID;
        return true;
    }

}
