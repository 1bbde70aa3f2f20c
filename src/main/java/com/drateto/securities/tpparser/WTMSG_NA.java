/*
 * Parses a CRLF-separated reply into a Result trailer plus a list of ActiveReport rows.
 * parseTelegram sends the first row to parseResult, which reads the count, page total, forced-stop
 * flag and stop reason, and writes tag U into the ACCInfo singleton. Each later row goes to
 * parseReport, and every non-null report is appended to the Result. Both parsers split on "|>" and
 * treat the first character of each trimmed column as its tag. Result.getReports later filters the
 * collected reports by product code.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.table.ActiveReportTable.ActiveReport;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 未平倉
 */
public class WTMSG_NA extends BaseTPParser {

    //解析活動單
    private ActiveReport parseReport(String reportString) {
        // Blank rows return null here, so parseTelegram skips them instead of adding empty
        // reports.
        if (TextUtils.isEmpty(reportString)) {
            return null;
        }
        ActiveReport report = new ActiveReport();
        // The literal "|>" separator; each piece is a one-letter tag followed by its value.
        String[] columns = reportString.split("[|]>");
        if (columns == null) {
            return report;
        }
        for (String column : columns) {
            if (!TextUtils.isEmpty(column)) {
                String column2 = column.trim();
                //活動項目
                if (column2.startsWith("A")) {
                    String value = TPUtil.trim(column2.substring(1));
                    if (!TextUtils.isEmpty(value)) {
                        // An empty value leaves action at its default; ActionType.instance does
                        // the mapping from text.
                        report.action = ActiveReport.ActionType.instance(value);
                    }
                }
                //市場別
                else if (column2.startsWith("B")) {
                    report.bsMode = TPUtil.trim(column2.substring(1));
                }
                //活動類別
                else if (column2.startsWith("C")) {
                    report.activeType = TPUtil.trim(column2.substring(1));
                }
                //下單股數
                else if (column2.startsWith("I")) {
                    String value = TPUtil.trim(column2.substring(1));
                    // An empty value leaves orderVolume at its default. A non-integer prints a
                    // stack trace and sets it to 0.
                    try {
                        if (!TextUtils.isEmpty(value)) {
                            report.orderVolume = Integer.parseInt(value);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        report.orderVolume = 0;
                    }
                }
                //證券戶號
                else if (column2.startsWith("N")) {
                    report.bookNo = TPUtil.trim(column2.substring(1));
                }
                //單號
                else if (column2.startsWith("O")) {
                    report.serialNo = TPUtil.trim(column2.substring(1));
                }
                //下單價格
                else if (column2.startsWith("P")) {
                    String value = TPUtil.trim(column2.substring(1));
                    report.price = value != null ? value : "";
                }
                //股票代號
                else if (column2.startsWith("S")) {
                    report.productCode = TPUtil.trim(column2.substring(1));
                }
                //成交股數
                else if (column2.startsWith("V")) {
                    String value = TPUtil.trim(column2.substring(1));
                    try {
                        // Unlike tag I, an empty value here explicitly resets volume to 0.
                        if (!TextUtils.isEmpty(value)) {
                            report.volume = Integer.parseInt(value);
                        } else {
                            report.volume = 0;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        report.volume = 0;
                    }
                }
                //時間
                else if (column2.startsWith("F")) {
                    String value = TPUtil.trim(column2.substring(1));
                    // Tags F and T store "" for an empty value.
                    report.time = !TextUtils.isEmpty(value) ? value : "";
                }
                //買賣型態
                else if (column2.startsWith("M")) {
                    String value = TPUtil.trim(column2.substring(1));
                    report.orderType = value != null ? value : "";
                }
                //試搓單回報
                else if (column2.startsWith("T")) {
                    String value = TPUtil.trim(column2.substring(1));
                    report.transactionType = !TextUtils.isEmpty(value) ? value : "";
                } else {
                    // Unknown tags are logged and otherwise dropped; unlike WT0002's Contract, no
                    // raw map keeps them.
                    Logger.debug("ActiveReport == tag [" + column2 + "] not define!!");
                }
            }
        }
        return report;
    }
    //進入WTMSG_NA時table的trailer
    private Result parseResult(String trailerString) {
        // A blank trailer row still yields a Result, so wtmsgResult is non-null after any split
        // and the reports can be added to it.
        Result trailer = new Result();
        if (TextUtils.isEmpty(trailerString)) {
            return trailer;
        }
        String[] columns = trailerString.split("[|]>");
        if (columns == null || columns.length <= 0) {
            return trailer;
        }
        for (String column : columns) {
            if (!TextUtils.isEmpty(column)) {
                String column2 = column.trim();
                //筆數
                if (column2.startsWith("0")) {
                    try {
                        trailer.count = Integer.parseInt(column2.substring(1));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        trailer.count = 0;
                    }
                }
                //總頁數
                else if (column2.startsWith("1")) {
                    try {
                        trailer.total = Integer.parseInt(column2.substring(1));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        trailer.total = 0;
                    }
                }
                //線上系統狀態
                else if (column2.startsWith("2")) {
                    String value = column2.substring(1);
                    // True only for "Y" or "y"; any other value, including empty, clears the flag.
                    trailer.isForceStop = (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("Y")) ? true : false;
                }
                //系統停止理由碼
                else if (column2.startsWith("3")) {
                    trailer.stopMSG = column2.substring(1);
                } else if (column2.startsWith("U")) {
                    // Updates the shared ACCInfo singleton, as WT0002 does with tag N.
                    ACCInfo.getInstance().ServerCHKCODE = column2.substring(1).trim();
                } else {
                    Logger.debug("WTMSG_NA == tag [" + column2 + "] not define!!");
                }
            }
        }
        return trailer;
    }

    @Override
    protected boolean parseTelegram(Context mContext,
                                    TPTelegramData tpTelegramData, String body) {
        // Row 0 is the trailer, and each later row is one report.
        String[] rows = body.split("\r\n");
        if (rows != null && rows.length > 0) {
            tpTelegramData.wtmsgResult = parseResult(rows[0]);
            Logger.debug("=========== WTMSG_NA parseTelegram()-> start parse ActiveReport ==========");
            for (int index = 1; index < rows.length; index++) {
                String row = rows[index];
                // Each raw report row is logged before it is parsed.
                Logger.debug(row);
                ActiveReport report = parseReport(row);
                if (report != null) {
                    tpTelegramData.wtmsgResult.addActiveReport(report);
                }
            }
            Logger.debug("=========== WTMSG_NA parseTelegram()-> end parse ActiveReport ==========");
        }
        // Marks the function ID as parsed; success is reported even when no report rows were
        // present.
        tpTelegramData.parse_funcID = tpTelegramData.funcID;
        return true;
    }

    /**
     * 此為table
     *
     * @tableKey= 活動項目 A
     * @tableKey= 市場別 B
     * @tableKey= 活動類別 C
     * @tableKey= 下單股數 I
     * @tableKey= 證券戶號 N
     * @tableKey= 單號 O
     * @tableKey= 下單價格 P
     * @tableKey= 股票代號 S
     * @tableKey= 成交股數 V
     * @tableKey= 時間 F
     * @tableKey= 買賣型態 M
     * @tableKey= 試搓單回報 T
     */
    //此為table做trailer的類別(可看做是臨時變數)
    public static class Result {
        /**
         * Count and total come from trailer tags 0 and 1, and stay 0 when a tag is absent or not
         * an integer.
         */
        public int count;
        public int total;
        //活動單(未平倉)
        public List<DataCrypt> activeReportGroup = new ArrayList<DataCrypt>();
        //線上系統現在是否為強制停止的狀態
        public boolean isForceStop;
        //系統停止理由
        public String stopMSG;

        /**
         * Only ActiveReport instances go in through this method, and the cast in getReports relies
         * on that.
         */
        public void addActiveReport(ActiveReport activeReport) {
            activeReportGroup.add(activeReport);
        }

        /**
         * Returns null when nothing was collected, but an empty list when reports exist and none
         * match, so callers must handle both. Matching is an exact equals on productCode, so
         * "1234" does not match "1234 ".
         */
        public List<DataCrypt> getReports(String productCode) {
            if (activeReportGroup.isEmpty()) {
                return null;
            }
            List<DataCrypt> result = new ArrayList<DataCrypt>();
            for (DataCrypt iterator : activeReportGroup) {
                ActiveReport report = (ActiveReport) iterator;
                if (report.productCode.equals(productCode)) {
                    result.add(report);
                }
            }
            return result;
        }

        @Override
        public String toString() {
            return "count=" + count + ",total=" + total + "," +
                    "isForceStop=" + isForceStop + ",stopMsg=" + stopMSG + "," +
                    "activeReportGroup=" + activeReportGroup.size() + ",";
        }
    }
}
