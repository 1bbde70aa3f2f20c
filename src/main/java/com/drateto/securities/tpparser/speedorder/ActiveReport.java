/*
 * Models one order or deal report, built from an ActiveMessage by transfer. transfer copies the
 * message's detail fields and turns a fractional price into a decimal. It also keeps a reference
 * to the same Detail object, so the volume setters and setPushPrice later write into that shared
 * Detail. Volume getters read from the Detail when it carries detail info, and from the int fields
 * otherwise. bookNo and deleteOrderParam hold comma-separated lists kept by addContract,
 * deleteContract and hasContract, and reports sort by the numeric value of timeStamp.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.utility.TradeHelper;

import java.math.BigDecimal;

/**
 * Natural order is by timeStamp only, so two reports with equal or non-numeric stamps compare as
 * equal regardless of their other fields.
 */
public class ActiveReport implements Comparable<ActiveReport> {
    public String uid;
    public String account;
    public String bid;
    public int idx;
    public String idCode;
    public ActionType action;
    public String bsMode;
    public String activeType;
    public int orderVolume = 0;
    public int dealVolume = 0;
    public int cancelVolume;
    public String bookNo;
    public String serialNo;
    public String price;
    public String integerPrice;
    public String denominator;
    public String numerator;
    public String productCode;
    public int volume;
    public String time;
    public String orderType;
    public String transactionType;
    public String date;
    public String cp;
    public String stPrice;
    public String deleteOrderParam;
    public Object obj;
    public String timeStamp;
    public ActiveMessage.Detail detail;

    //是否接受相同 timeStamp 的回報。
    public static boolean acceptSameTimeStamp = false;

    /**
     * Empty-string defaults let isDEAL, isORDER and isEqual call equals on activeType and
     * productCode of a fresh instance without a null check.
     */
    public ActiveReport() {
        this.activeType = "";
        this.orderType = "";
        this.transactionType = "";
        this.volume = 0;
        this.productCode = "";
    }

    /**
     * Returns 0 for empty or non-digit input, for example "093015" gives 93015 and "09:30" gives
     * 0; a digit string beyond int range makes parseInt throw NumberFormatException.
     */
    private int getTimeValue(String str) {
        int val = 0;
        if (!TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str)) {
            val = Integer.parseInt(str);
        }
        return val;
    }

    /**
     * When other or its detail is null, the result is a bare instance with only the constructor
     * defaults, and detail stays null.
     */
    public static ActiveReport transfer(ActiveMessage other) {
        ActiveReport instance = new ActiveReport();
        if (other != null && other.detail != null) {
            instance.account = other.getAccount();
            instance.idCode = other.detail.idCode;
            instance.bsMode = other.detail.bsMode;
            instance.activeType = other.type;
            // activeType must be set on the line above first, because isORDER reads it to choose
            // between the order price and the deal price.
            instance.price = TradeHelper.trimTailZero(instance.isORDER() ? other.detail.price : other.detail.dealPrice);
            instance.timeStamp = other.detail.timeStamp;
            // Empty volume strings become 0, while a non-numeric string makes parseInt throw.
            instance.dealVolume = TextUtils.isEmpty(other.detail.dealVolume) ? 0 : Integer.parseInt(other.detail.dealVolume);
            instance.orderVolume = TextUtils.isEmpty(other.detail.orderVolume) ? 0 : Integer.parseInt(other.detail.orderVolume);
            instance.cancelVolume = TextUtils.isEmpty(other.detail.cancelVolume) ? 0 : Integer.parseInt(other.detail.cancelVolume);
            instance.deleteOrderParam = other.detail.deleteOrderParam;
            instance.bookNo = other.detail.bookNo;
            instance.action = ActionType.instance(other.detail.action);
            instance.cp = other.detail.callPut;
            instance.date = other.detail.contractDate;
            instance.orderType = other.detail.orderType;
            instance.serialNo = other.detail.serialNo;
            instance.stPrice = other.detail.contractPrice;
            instance.transactionType = other.detail.tradeType;
            // volume is filled from the deal volume, the same source as dealVolume.
            instance.volume = TextUtils.isEmpty(other.detail.dealVolume) ? 0 : Integer.parseInt(other.detail.dealVolume);
            instance.denominator = other.detail.priceOfDenominator;
            instance.numerator = other.detail.priceOfNumerator;
            // A denominator of 1, 1.0 or 1.00 means a whole price; any other value makes price
            // integer plus numerator over denominator. For example, price "100", numerator "1" and
            // denominator "4" give 100 + 0.25 = "100.25", and "100" stays in integerPrice.
            if (TextUtils.isEmpty(instance.denominator) == false && instance.denominator.matches("1(\\.0+)?") != true) {
                instance.integerPrice = instance.price;
                BigDecimal integer = new BigDecimal(instance.integerPrice);
                BigDecimal denominator = new BigDecimal(instance.denominator);
                BigDecimal numerator = new BigDecimal(instance.numerator);
                // BigDecimal.divide with no scale needs a terminating quotient, so 1 over 3 throws
                // ArithmeticException.
                BigDecimal result = integer.add(numerator.divide(denominator));
                instance.price = result.toPlainString();
            } else {
                // An empty integerPrice records that no fraction was added to price.
                instance.integerPrice = "";
            }
            // The Detail is shared, not copied, so writes through this report also change the
            // source message's Detail.
            instance.detail = other.detail;
        }
        return instance;
    }

    /**
     * 增添 bookNo 與 deleteOrderParam，多筆以逗號分隔。
     */
    public void addContract(String bookNo, String deleteOrderParam) {
        if (TextUtils.isEmpty(bookNo) == false) {
            if (this.bookNo == null) this.bookNo = "";
            if (this.bookNo.isEmpty()) {
                this.bookNo = bookNo;
            } else {
                this.bookNo += "," + bookNo;
            }
        }
        if (TextUtils.isEmpty(deleteOrderParam) == false) {
            if (this.deleteOrderParam == null) this.deleteOrderParam = "";
            if (this.deleteOrderParam.isEmpty()) {
                this.deleteOrderParam = deleteOrderParam;
            } else {
                this.deleteOrderParam += "," + deleteOrderParam;
            }
        }
    }

    /**
     * The contains test is only a substring prefilter and the loop keeps entries that are not
     * exactly equal. For example, "A1,B2,A1" minus "A1" becomes "B2". this.bookNo must be non-null
     * whenever bookNo is non-empty.
     */
    public void deleteContract(String bookNo, String deleteOrderParam) {
        if (TextUtils.isEmpty(bookNo) != true && this.bookNo.contains(bookNo)) {
            //刪除。
            String[] bookNos = this.bookNo.split(",");
            StringBuffer buffer = new StringBuffer();
            for (String item : bookNos) {
                if (item.equals(bookNo) != true) {
                    buffer.append(item);
                    buffer.append(",");
                }
            }
            // Drops the trailing comma; when every entry was removed the buffer is empty and the
            // list becomes "".
            if (buffer.length() > 0) buffer.deleteCharAt(buffer.length() - 1);
            this.bookNo = buffer.toString();
        }
        if (TextUtils.isEmpty(deleteOrderParam) != true) {
            if (TextUtils.isEmpty(this.deleteOrderParam) != true && this.deleteOrderParam.contains(deleteOrderParam)) {
                String[] strs = this.deleteOrderParam.split(",");
                StringBuffer buffer = new StringBuffer();
                for (String item : strs) {
                    if (item.equals(deleteOrderParam) != true) {
                        buffer.append(item);
                        buffer.append(",");
                    }
                }
                if (buffer.length() > 0) buffer.deleteCharAt(buffer.length() - 1);
                this.deleteOrderParam = buffer.toString();
            }
        } else {
            //未指定 deleteOrderParam 時，刪除含有該 bookNo 的項目。
            if (TextUtils.isEmpty(this.deleteOrderParam) != true && this.deleteOrderParam.contains(bookNo)) {
                String[] strs = this.deleteOrderParam.split(",");
                StringBuffer buffer = new StringBuffer();
                for (String item : strs) {
                    // Substring match here, unlike the exact match above, so the entry "X-A1-Y" is
                    // removed when bookNo is "A1".
                    if (item.contains(bookNo) != true) {
                        buffer.append(item);
                        buffer.append(",");
                    }
                }
                if (buffer.length() > 0) buffer.deleteCharAt(buffer.length() - 1);
                this.deleteOrderParam = buffer.toString();
            }
        }
    }

    /**
     * The same choice as getDealVolume and getOrderVolume: the Detail's value when hasDetail
     * holds, else the int field set by transfer or the setters.
     */
    public int getCancelVolume() {
        if (hasDetail()) {
            return detail.getCancelVolume();
        } else {
            return cancelVolume;
        }
    }

    public int getDealVolume() {
        if (hasDetail()) {
            return detail.getDealVolume();
        } else {
            return this.dealVolume;
        }
    }

    public int getOrderVolume() {
        if (hasDetail()) {
            return detail.getOrderVolume();
        } else {
            return this.orderVolume;
        }
    }

    /**
     * Reads from detail rather than the price field, so detail must be non-null; DEAL reports use
     * dealPrice and all others use price.
     */
    public String getPushPrice() {
        if (isDEAL()) {
            return TradeHelper.trimTailZero(detail.dealPrice);
        } else {
            return TradeHelper.trimTailZero(detail.price);
        }
    }

    /**
     * Matches whole entries of the comma list and needs bookNo to be non-null.
     */
    public boolean hasContract(String single) {
        if (TextUtils.isEmpty(single)) {
            return false;
        } else {
            // Wrapping both sides in commas stops partial matches, for example bookNo "A1,B22"
            // with single "B2" tests ",A1,B22," for ",B2," and returns false.
            return ("," + bookNo + ",").contains("," + single + ",");
        }
    }

    /**
     * A Detail object alone is not enough; its hasDetailInfo flag must also be set.
     */
    public boolean hasDetail() {
        return detail != null && detail.hasDetailInfo;
    }

    public boolean isActivePush() {
        return TextUtils.isEmpty(activeType) == false;
    }

    public boolean isAlterPrice() {
        return action != null && action == ActionType.AlterPrice;
    }

    public boolean isAlterVolume() {
        return action != null && action == ActionType.AlterVolume;
    }

    /**
     * Becomes false again once deleteContract removes the last bookNo entry.
     */
    public boolean isAvailable() {
        return TextUtils.isEmpty(bookNo) != true;
    }

    public boolean isCancel() {
        return action != null && action == ActionType.Delete;
    }

    /**
     * Calls equals on activeType, so activeType must be non-null, which the constructor ensures
     * unless transfer copied a null type.
     */
    public boolean isDEAL() {
        return activeType.equals("DEAL");
    }

    /**
     * Differs from isDEAL: a report with no action code counts as a deal here whatever its
     * activeType.
     */
    public boolean isDeal() {
        return action == null || (action == ActionType.newOrder && isDEAL());
    }

    /**
     * Compares only bsMode, price, productCode, idCode and bookNo with equals, so any of them
     * being null on this side throws; volumes and timeStamp are ignored.
     */
    public boolean isEqual(ActiveReport other) {
        if (bsMode.equals(other.bsMode) != true) return false;
        if (price.equals(other.price) != true) return false;
        if (productCode.equals(other.productCode) != true) return false;
        if (idCode.equals(other.idCode) != true) return false;
        if (bookNo.equals(other.bookNo) != true) return false;
        return true;
    }

    /**
     * Checks for these exact non-numeric marker strings in price.
     */
    public boolean isFlagPrice() {
        if (TextUtils.isEmpty(price)) return false;
        return price.equals("#1") || price.equals("#9") || price.equals("#5") || price.equals("M") || price.equals("N");
    }

    public boolean isNewOrder() {
        return action != null && action == ActionType.newOrder && isORDER();
    }

    public boolean isORDER() {
        return activeType.equals("ORDER");
    }

    /**
     * Delegates to the String setter so the int field and the Detail are updated the same way.
     */
    public void setCancelVolume(int cancelVolume) {
        setCancelVolume(String.valueOf(cancelVolume));
    }

    public void setDealVolume(int dealVolume) {
        setDealVolume(String.valueOf(dealVolume));
    }

    public void setOrderVolume(int orderVolume) {
        setOrderVolume(String.valueOf(orderVolume));
    }

    /**
     * Unlike the volume setters, this does not create a missing Detail, so detail must be
     * non-null.
     */
    public void setPushPrice(String value) {
        price = value;
        if (isDEAL()) {
            this.detail.dealPrice = price;
        } else {
            this.detail.price = price;
        }
    }

    @Override
    public String toString() {
        return "ActiveReport{" +
                "uid='" + uid + '\'' +
                ", account='" + account + '\'' +
                ", bid='" + bid + '\'' +
                ", idx=" + idx +
                ", idCode='" + idCode + '\'' +
                ", action=" + action +
                ", bsMode='" + bsMode + '\'' +
                ", activeType='" + activeType + '\'' +
                ", orderVolume=" + orderVolume +
                ", dealVolume=" + dealVolume +
                ", cancelVolume=" + cancelVolume +
                ", bookNo='" + bookNo + '\'' +
                ", serialNo='" + serialNo + '\'' +
                ", price='" + price + '\'' +
                ", integerPrice='" + integerPrice + '\'' +
                ", denominator='" + denominator + '\'' +
                ", numerator='" + numerator + '\'' +
                ", productCode='" + productCode + '\'' +
                ", volume=" + volume +
                ", time='" + time + '\'' +
                ", orderType='" + orderType + '\'' +
                ", transactionType='" + transactionType + '\'' +
                ", date='" + date + '\'' +
                ", cp='" + cp + '\'' +
                ", stPrice='" + stPrice + '\'' +
                ", deleteOrderParam='" + deleteOrderParam + '\'' +
                ", obj=" + obj +
                ", timeStamp='" + timeStamp + '\'' +
                ", detail=" + detail +
                '}';
    }

    /**
     * Each constant carries an int used by getCode to give a one-letter code, and instance maps
     * the letter back, for example AlterPrice gives "E" and "E" gives AlterPrice.
     */
    public enum ActionType {
        newOrder(0), AlterVolume(1), Delete(2), AlterPrice(3);
        private int value;

        ActionType(int value) {
            this.value = value;
        }

        public String getCode() {
            switch (value) {
                case 0: {
                    return "I";
                }
                case 1: {
                    return "C";
                }
                case 2: {
                    return "D";
                }
                case 3: {
                    return "E";
                }
            }
            // Reached only for a value outside 0 to 3, which none of the four constants has.
            return "";
        }

        /**
         * Returns null for an empty code or any letter other than I, C, D or E.
         */
        public static ActionType instance(String code) {
            if (TextUtils.isEmpty(code)) return null;
            ActionType type = null;
            if (code.equals("I")) {
                type = newOrder;
            } else if (code.equals("C")) {
                type = AlterVolume;
            } else if (code.equals("D")) {
                type = Delete;
            } else if (code.equals("E")) {
                type = AlterPrice;
            }
            return type;
        }
    }

    @Override
    public ActiveReport clone() {
        ActiveReport activeReport = new ActiveReport();
        activeReport.account = this.account;
        activeReport.idCode = this.idCode;
        activeReport.bsMode = this.bsMode;
        activeReport.activeType = this.activeType;
        activeReport.price = this.price;
        activeReport.timeStamp = this.timeStamp;
        activeReport.dealVolume = this.dealVolume;
        activeReport.orderVolume = this.orderVolume;
        activeReport.cancelVolume = this.cancelVolume;
        activeReport.deleteOrderParam = this.deleteOrderParam;
        activeReport.bookNo = this.bookNo;
        activeReport.action = this.action;
        activeReport.cp = this.cp;
        activeReport.date = this.date;
        activeReport.orderType = this.orderType;
        activeReport.serialNo = this.serialNo;
        activeReport.stPrice = this.stPrice;
        activeReport.transactionType = this.transactionType;
        activeReport.volume = this.volume;
        activeReport.denominator = this.denominator;
        activeReport.numerator = this.numerator;
        activeReport.detail = this.detail == null ? new ActiveMessage.Detail("") : this.detail.clone();
        activeReport.uid = this.uid;
        activeReport.account = this.account;
        activeReport.bid = this.bid;
        activeReport.idx = this.idx;
        activeReport.integerPrice = this.integerPrice;
        activeReport.productCode = this.productCode;
        activeReport.time = this.time;
        activeReport.obj = this.obj;
        return activeReport;
    }

    @Override
    public int compareTo(ActiveReport other) {
        int a = getTimeValue(this.timeStamp);
        int b = getTimeValue(other.timeStamp);
        return a - b;
    }

    /**
     * Empty input stores 0; the same number goes to the Detail as a string, and a Detail is
     * created first if none exists.
     */
    public void setCancelVolume(String cancelVolume) {
        int temp = 0;
        if (TextUtils.isEmpty(cancelVolume)) {
            temp = 0;
        } else {
            temp = Integer.parseInt(cancelVolume);
        }
        this.cancelVolume = temp;
        //同步寫入 detail。
        if (detail == null) detail = new ActiveMessage.Detail("");
        this.detail.cancelVolume = String.valueOf(temp);
    }

    public void setDealVolume(String dealVolume) {
        int temp = 0;
        if (TextUtils.isEmpty(dealVolume)) {
            temp = 0;
        } else {
            temp = Integer.parseInt(dealVolume);
        }
        this.dealVolume = temp;
        //同步寫入 detail。
        if (detail == null) detail = new ActiveMessage.Detail("");
        this.detail.dealVolume = String.valueOf(temp);
    }

    public void setOrderVolume(String orderVolume) {
        int temp = 0;
        if (TextUtils.isEmpty(orderVolume)) {
            temp = 0;
        } else {
            temp = Integer.parseInt(orderVolume);
        }
        this.orderVolume = temp;
        //同步寫入 detail。
        if (detail == null) detail = new ActiveMessage.Detail("");
        this.detail.orderVolume = String.valueOf(temp);
    }
}
