/*
 * Turns a trading-platform telegram into parameter objects: the text overload passes the string
 * straight to parseTelegram, and the byte overload can first drop an 11-byte header and decode the
 * rest. parseTPParams reads the telegram line by line and dispatches on each line's leading
 * character or keyword. '@' lines register link functions and fill the link column of menu and
 * button rows already stored. '#' lines set client options on a TPParameters, and keyword lines
 * fill an AccountsObject. Line order matters because links only reach rows created earlier. Some
 * results are written to the ACCInfo, UserGroup and RawDataHelper singletons, not to the passed
 * objects.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.WebButton;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Abstract base for telegram parsers. Subclasses override parseTelegram and can call the protected
 * parseTPParams with a telegram already split into lines.
 */
public abstract class BaseTPParser implements TPParser {
    private static final boolean DEBUG = true;
    // 解析電文時，是否要移除前 11 個 header bytes
    public boolean removeHeaderBytes = true;
    private final int FUNCTION_TAG = 1;
    /**
     * Column of a BTN row that receives the link text. The Au/Ad branch of parseTPParams lengthens
     * rows that are too short to have this index.
     */
    private final int LINK_TAG     = 2;

    /**
     * 由 '#RAW' 開頭的參數行建立 raw data 表，並存入 TPParameters
     */
    private void createRawData(String param, String keyword, String line, TPParameters tp) {
        // The value is cut from the full line after its first '=', without trimming, so "#RAWSO=
        // a" gives " a" here.
        String rowStr = param.substring(param.indexOf("=") + 1);
        // RawDataHelper builds the lookup table from the keyword and the raw value text.
        Hashtable<String, String> lineDatas = RawDataHelper.createRawDataTable(keyword, rowStr);
        // Both the raw text and the table are stored under the setter that setupRawData picks for
        // this keyword. A keyword it does not list stores nothing.
        setupRawData(tp, keyword, rowStr, lineDatas);
    }

    /**
     * Builds an ordered map from "code,name" items, keyed by name. For example, ["1,Buy","2,Sell"]
     * gives {Buy=1, Sell=2} in that order. A repeated name keeps its first position and takes the
     * later code. An item with no comma throws ArrayIndexOutOfBoundsException.
     */
    private LinkedHashMap<String, String> getLinkedHashMap(String[] row) {
        LinkedHashMap<String, String> ht = new LinkedHashMap<String, String>();
        for (int i = 0; i < row.length; i++) {
            String[] strItem = row[i].split(",");
            ht.put(strItem[1], strItem[0]);
        }
        return ht;
    }

    @Override
    public boolean parse(final Context context, final TPTelegramData telegramData, final String telegram) {
        // The text path never strips header bytes, whatever removeHeaderBytes holds.
        return this.parseTelegram(context, telegramData, telegram);
    }

    /**
     * Default hook that reports failure. Concrete parsers override it to parse the decoded text
     * and return their own success flag.
     */
    protected boolean parseTelegram(final Context context, final TPTelegramData telegramData, final String telegram) {
        return false;
    }

    @Override
    public boolean parse(final Context context, final TPTelegramData telegramData, byte[] bTelegram) {
        // Header stripping happens only here, on the byte path, and only while removeHeaderBytes
        // is set.
        if (removeHeaderBytes) {
            // Keeps everything after the first 11 bytes; a 50-byte telegram becomes 39 bytes taken
            // from offset 11.
            bTelegram = IOUtility.readBytes(bTelegram, 11, bTelegram.length - 11);
        }
        // IOUtility.readString decodes the remaining bytes, and the same string hook as the text
        // overload then parses them.
        return this.parseTelegram(context, telegramData, IOUtility.readString(bTelegram, 0, bTelegram.length));
    }

    @Override
    public void setRemoveHeaderBytes(boolean removeHeaderBytes) {
        // Affects only byte telegrams parsed after this call; text telegrams never look at the
        // flag.
        this.removeHeaderBytes = removeHeaderBytes;
    }

    private boolean hasSameFunctionTag(String strBTN1, String strBTN2) {
        // Exact, case-sensitive match between a BTN row's command column and a command name such
        // as "@X" or "Au".
        if (strBTN1.equals(strBTN2))
            return true;
        return false;
    }

    private void removeW80011(final AccountsObject tp) {
        // Always removes the "@W80011" item from the account menu helper, whatever the account
        // mode.
        tp.getAccountMenuHelper().removeItem("LIST", "@W80011");
        if (tp.getLIST() != null) {
            String[][] LIST = tp.getLIST();

            // The LIST rows are filtered only when the account holds multiple securities.
            if (true == ACCInfo.getInstance().isMultiSecurities()) {

                // Keeps every row whose command column is not "@W80011", in the original order.
                ArrayList<String[]> arrayList = new ArrayList<>();
                for (int i = 0; i < LIST.length; i++) {
                    if (!LIST[i][1].equals("@W80011")) {
                        arrayList.add(LIST[i]);
                    }
                }

                // Each slot of the new array is replaced by the original row object, so rows keep
                // their own length rather than the 3 allocated here.
                String[][] copyNLIST = new String[arrayList.size()][3];
                for (int j = 0; j < arrayList.size(); j++) {
                    copyNLIST[j] = arrayList.get(j);
                }

                tp.setLIST(copyNLIST);
            } else {
                // In single-securities mode the existing array is stored back unchanged, so its
                // "@W80011" rows remain.
                tp.setLIST(LIST);
            }
        }
    }

    /**
     * Scans the web buttons in order and re-links only the first button whose command equals
     * commandCode; later buttons with the same command keep their old link.
     */
    private void setNewWebButtonLinkFunction(AccountsObject tp, String commandCode, String newLinkFunction) {
        for (WebButton webButton : tp.getWebButtonGroup()) {
            if (webButton.command.equals(commandCode)) {
                webButton.linkFunction = newLinkFunction;
                break;
            }
        }
    }

    private void setNewWebButtonLinkFunction(final AccountsObject tp, String[] namepair) {
        // A null pair is ignored. Otherwise the pair is read like a BTN row, with the command at
        // FUNCTION_TAG and the link at LINK_TAG.
        if (namepair == null)
            return;
        setNewWebButtonLinkFunction(tp, namepair[FUNCTION_TAG], namepair[LINK_TAG]);
    }

    /**
     * Applies one "#KEY=value" line to tp. Most keys are matched case-insensitively against the
     * trimmed text before the first '='. Families such as #RAW, #QTYPE, #OTRADE, #QDATA, #CURR and
     * #QDATE are matched case-sensitively by prefix on the whole line. Branch order matters:
     * #CURRACC and #CURRTPWD are tested before the #CURR prefix branch would catch them.
     * Integer.parseInt is not guarded, so a non-numeric value throws NumberFormatException out of
     * parsing.
     */
    private void setupClientParameter(final Context context, String clientline, final TPParameters tp) {
        String[] clientline_value = clientline.split("=");
        // String.split never returns null, and trailing empty parts are dropped. "#SIGN="
        // therefore splits to one element and is logged and skipped, as is a line with no '='.
        if (clientline_value == null || clientline_value.length < 2) {
            Logger.debug("!!!!!!!!!! Error on '#' start param {" + clientline + "} !!!!!!!!!!");
            return;
        }
        // Only the first '=' splits key from value, so a value may itself contain '='. Both parts
        // are trimmed.
        int eqInd = clientline.indexOf("=");
        String tem_setting_str_o = clientline.substring(0, eqInd).trim();
        String tem_setting_str = clientline.substring(clientline.indexOf("=") + 1).trim();
        // The value is split into ';' items for the list-style keys below. Most of them expect
        // "code,name" in each item.
        String[] list = tem_setting_str.split(";");
        if (tem_setting_str_o.equalsIgnoreCase("#TRADE")) {
            // A value starting with "Y" turns trading on; one starting with "N" turns it off; any
            // other value leaves all three trade settings as they were.
            if (tem_setting_str.startsWith("Y")) {
                tp.setOpenTrade(true);

                // Drops one trailing comma, so "Y,1,2," becomes "Y,1,2".
                if (tem_setting_str.lastIndexOf(",") == tem_setting_str.length() - 1) {
                    tem_setting_str = tem_setting_str.substring(0, tem_setting_str.length() - 1);
                }
                // Stores everything after the first comma, "1,2" in the example. With no comma,
                // indexOf returns -1, the cut starts at 0, and the whole "Y" is stored.
                tp.setTradeEnableList(tem_setting_str.substring(tem_setting_str.indexOf(",") + 1));//交易服務別

                // The same service text goes into a set, so "1,2,1" collapses to {"1","2"}.
                String[] tradeTypes = tem_setting_str.substring(tem_setting_str.indexOf(",") + 1).split(",");
                Set<String> tradeLst = new HashSet<String>();
                for (int i = 0; i < tradeTypes.length; i++) {
                    tradeLst.add(tradeTypes[i]);
                }
                tp.setTradeList(tradeLst);
            } else if (tem_setting_str.startsWith("N")) {
                tp.setTradeEnableList("");//交易服務別
                tp.setOpenTrade(false);
                tp.setTradeList(null);
            }
        } else if (tem_setting_str_o.equalsIgnoreCase("#SIGN")) {
            // #SIGN and the other integer keys below store the parsed number directly.
            tp.setSIGN(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#PRICEFLAG")) {
            // "A:1,B:2" gives {A=1, B=2}. An item without ':' makes substring(0, -1) throw
            // StringIndexOutOfBoundsException.
            String[] s_flag = tem_setting_str.split(",");
            Hashtable<String, String> table = new Hashtable<String, String>();
            for (int i = 0; i < s_flag.length; i++) {
                table.put(s_flag[i].substring(0, s_flag[i].indexOf(":")), s_flag[i].substring(s_flag[i].indexOf(":") + 1));
            }
            tp.setPRICEFLAG(table);
        } else if (tem_setting_str_o.equalsIgnoreCase("#FOIDTRAN")) {
            // Each ';' item is "code,type". The unordered table maps type to code. The display
            // array keeps everything after the first comma, so "1,Buy,X" shows "Buy,X" but is
            // keyed "Buy".
            Hashtable<String, String> ht = new Hashtable<String, String>();
            String[] tradeName = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                String[] tem = list[i].split(",");
                String optCode = tem[0];
                String orderType = tem[1];
                tradeName[i] = list[i].substring(list[i].indexOf(",") + 1);
                ht.put(orderType, optCode);
            }
            tp.setFOIDTRAN(ht);
            tp.setFOIDTRAN_SHOW(tradeName);
        } else if (tem_setting_str_o.equalsIgnoreCase("#O1OTRADE")) {
            // Ordered map from type to code, plus a display array of types in item order. If a
            // type repeats, the map holds one entry while the display array lists it twice.
            LinkedHashMap<String, String> ht = new LinkedHashMap<String, String>();
            String[] tradeName = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                String[] tem = list[i].split(",");
                String optCode = tem[0];
                String orderType = tem[1];
                ht.put(orderType, optCode);
                tradeName[i] = orderType;
            }
            tp.setO1OTRADE(ht);
            tp.setO1OTRADE_SHOW(tradeName);
        } else if (tem_setting_str_o.equalsIgnoreCase("#O2OTRADE")) {
            // Same "code,type" handling as #O1OTRADE, repeated for #O2OTRADE, #F1OTRADE,
            // #F2OTRADE, #EOTRADE and #EOOTRADE, each with its own setters.
            LinkedHashMap<String, String> ht = new LinkedHashMap<String, String>();
            String[] tradeName = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                String[] tem = list[i].split(",");
                String optCode = tem[0];
                String orderType = tem[1];
                tradeName[i] = tem[1];
                ht.put(orderType, optCode);
            }
            tp.setO2OTRADE(ht);
            tp.setO2OTRADE_SHOW(tradeName);
        } else if (tem_setting_str_o.equalsIgnoreCase("#F1OTRADE")) {
            LinkedHashMap<String, String> ht = new LinkedHashMap<String, String>();
            String[] tradeName = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                String[] tem = list[i].split(",");
                String optCode = tem[0];
                String orderType = tem[1];
                tradeName[i] = tem[1];
                ht.put(orderType, optCode);
            }
            tp.setF1OTRADE(ht);
            tp.setF1OTRADE_SHOW(tradeName);
        } else if (tem_setting_str_o.equalsIgnoreCase("#F2OTRADE")) {
            LinkedHashMap<String, String> ht = new LinkedHashMap<String, String>();
            String[] tradeName = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                String[] tem = list[i].split(",");
                String optCode = tem[0];
                String orderType = tem[1];
                tradeName[i] = tem[1];
                ht.put(orderType, optCode);
            }
            tp.setF2OTRADE(ht);
            tp.setF2OTRADE_SHOW(tradeName);
        } else if (tem_setting_str_o.equalsIgnoreCase("#EOTRADE")) {
            LinkedHashMap<String, String> ht = new LinkedHashMap<String, String>();
            String[] tradeName = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                String[] tem = list[i].split(",");
                String optCode = tem[0];
                String orderType = tem[1];
                tradeName[i] = tem[1];
                ht.put(orderType, optCode);
            }
            tp.setEOTRADE(ht);
            tp.setEOTRADE_SHOW(tradeName);
        } else if (tem_setting_str_o.equalsIgnoreCase("#EOOTRADE")) {
            LinkedHashMap<String, String> ht = new LinkedHashMap<String, String>();
            String[] tradeName = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                String[] tem = list[i].split(",");
                String optCode = tem[0];
                String orderType = tem[1];
                tradeName[i] = tem[1];
                ht.put(orderType, optCode);
            }
            tp.setEOOTRADE(ht);
            tp.setEOOTRADE_SHOW(tradeName);
        } else if (tem_setting_str_o.equalsIgnoreCase("#MARK")) {
            // Each ';' item must be "code,name,currency". An item with fewer than three fields
            // throws ArrayIndexOutOfBoundsException.
            String[] marketCode = new String[list.length];
            String marketShowName[] = new String[list.length];
            String marketCurr[] = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                String[] tem = list[i].split(",");
                marketCode[i] = tem[0];
                marketShowName[i] = tem[1];
                marketCurr[i] = tem[2];
            }
            // The same code and name arrays go to both the primary and the _SUB setters.
            tp.setMARK(marketCode);
            tp.setMARK_SUB(marketCode);
            tp.setMARK_SHOW(marketShowName);
            tp.setMARK_SHOW_SUB(marketShowName);
            tp.setMARK_CURR(marketCurr);
        } else if (tem_setting_str_o.equalsIgnoreCase("#TCURR")) {
            // Same "code,name" handling as the trade maps: name maps to code in item order, and
            // the names form the display array.
            LinkedHashMap<String, String> ht = new LinkedHashMap<String, String>();
            String[] tradeCurrName = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                String[] tem = list[i].split(",");
                String optCode = tem[0];
                String orderType = tem[1];
                tradeCurrName[i] = tem[1];
                ht.put(orderType, optCode);
            }
            tp.setTCURR(ht);
            tp.setTCURR_SHOW(tradeCurrName);
        } else if (tem_setting_str_o.equalsIgnoreCase("#EPLST")) {
            // Parallel arrays: the code and the name of item i share index i.
            String[] eplstCode = new String[list.length];
            String[] eplstName = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                String[] tem = list[i].split(",");
                eplstCode[i] = tem[0];
                eplstName[i] = tem[1];
            }
            tp.setEPLST(eplstCode);
            tp.setEPLST_SHOW(eplstName);
        } else if (tem_setting_str_o.equalsIgnoreCase("#EMARK")) {
            String[] emarkcode = new String[list.length];
            String[] emarkname = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                String[] tem = list[i].split(",");
                emarkcode[i] = tem[0];
                emarkname[i] = tem[1];
            }
            tp.setEMARK(emarkcode);
            tp.setEMARK_SHOW(emarkname);
        } else if (tem_setting_str_o.equalsIgnoreCase("#CURRACC")) {
            String[] accCurrCode = new String[list.length];
            String[] accCurrName = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                String[] tem = list[i].split(",");
                accCurrCode[i] = tem[0];
                accCurrName[i] = tem[1];
            }
            tp.setCURRACC(accCurrCode);
            tp.setCURRACC_SHOW(accCurrName);
        } else if (tem_setting_str_o.equalsIgnoreCase("#CURRTPWD")) {
            tp.setCURRTPWD(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#GCURR")) {
            // Unlike the trade maps, this map runs from code to name: "A,Alpha" gives A=Alpha. The
            // value after the first comma is kept whole.
            LinkedHashMap<String, String> ht = new LinkedHashMap<String, String>();
            for (int i = 0; i < list.length; i++) {
                ht.put(list[i].substring(0, list[i].indexOf(",")), list[i].substring(list[i].indexOf(",") + 1));
            }
            tp.setGCURR(ht);
        } else if (tem_setting_str_o.equalsIgnoreCase("#OLST")) {
            // Comma-separated integers. Codes 0 to 5 map to fixed labels, other numbers are
            // skipped, and a non-numeric code throws NumberFormatException.
            String[] value = clientline.substring(clientline.indexOf("=") + 1).trim().split(",");
            if (value.length > 0) {
                Hashtable<String, String> oLst = new Hashtable<>();
                for (int i = 0; i < value.length; i++) {
                    switch (Integer.parseInt(value[i])) {
                        case 0:
                            oLst.put(value[i], "自選組合");
                            break;
                        case 1:
                            oLst.put(value[i], "價差交易");
                            break;
                        case 2:
                            oLst.put(value[i], "跨月價差");
                            break;
                        case 3:
                            oLst.put(value[i], "跨式組合");
                            break;
                        case 4:
                            oLst.put(value[i], "勒式組合");
                            break;
                        case 5:
                            oLst.put(value[i], "轉換/逆轉組合");
                            break;
                    }
                }
                tp.setOLST(oLst);
            } else {
                tp.setOLST(new Hashtable<String, String>());
            }

        } else if (tem_setting_str_o.equalsIgnoreCase("#4001")) {
            // Only code 6 receives a label; every other number is ignored. The table is stored
            // even when it ends up empty.
            String[] value = clientline.substring(clientline.indexOf("=") + 1).trim().split(",");
            Hashtable<String, String> oLst = new Hashtable<>();
            if (value.length > 0) {
                for (int i = 0; i < value.length; i++) {
                    switch (Integer.parseInt(value[i])) {
                        case 6:
                            oLst.put(value[i], "興櫃警示");
                            break;
                    }
                }
                tp.setLST4001(oLst);
            }
        } else if (tem_setting_str_o.equalsIgnoreCase("#SUBVOL")) {
            tp.setSUBVOL(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#FSUBVOL")) {
            tp.setFSUBVOL(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#GSUBVOL")) {
            tp.setGSUBVOL(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#ESUBVOL")) {
            tp.setESUBVOL(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#3007TYPE")) {
            tp.setType3007(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#3007")) {
            tp.setTrade3007(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#CERT64")) {
            // Only "1" sets the flag; any other value leaves the earlier setting untouched rather
            // than clearing it.
            if (tem_setting_str.equals("1"))
                tp.setCERT64(true);
        } else if (tem_setting_str_o.equalsIgnoreCase("#2013")) {
            tp.setTrade2103(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#2703")) {
            tp.setTrade2703(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#3099")) {
            tp.setTrade3099(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#LST3099")) {
            tp.setLST3099(tem_setting_str);
        } else if (tem_setting_str_o.equalsIgnoreCase("#7004")) {
            tp.setLogin7004(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#7104")) {
            tp.setLogin7104(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#DOFLAG")) {
            tp.setDOFLAG(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#GDOFLAG")) {
            tp.setGDOFLAG(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#MASKPWD")) {
            tp.setMASKPWD(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#SOLIMIT")) {
            tp.setSOLIMIT(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#SOPRICEFLAG")) {
            String[] soPrice_code = new String[tem_setting_str.split(";").length + 1];
            String[] soPrice_name = new String[tem_setting_str.split(";").length + 1];
            String[] item = tem_setting_str.split(";");
            soPrice_code[0] = "";
            soPrice_name[0] = "現價";
            for (int i = 1; i < item.length + 1; i++) {
                soPrice_code[i] = item[i - 1].split(",")[0];
                soPrice_name[i] = item[i - 1].split(",")[1];
            }
            tp.setSOPRICEFLAG_CODE(soPrice_code);
            tp.setSOPRICEFLAG_NAME(soPrice_name);
        } else if (tem_setting_str_o.equalsIgnoreCase("#OUNIT")) {
            tp.setOUNIT(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#UNIT")) {
            tp.setUNIT(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#CAZERO")) {
            tp.setCAZERO(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#CAPWD")) {
            tp.setCAPWD(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#NPRICEFLAG")) {
            // True only for "Y" in either case; any other value stores false.
            tp.setNPRICEFLAG(tem_setting_str.equalsIgnoreCase("Y"));
        } else if (tem_setting_str_o.equalsIgnoreCase("#7777")) {
            tp.FLAG7777 = tem_setting_str.equalsIgnoreCase("Y");
        } else if (tem_setting_str_o.equalsIgnoreCase("#KPPARAM")) {
            tp.setKPPARAM(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#TPWD")) {
            tp.setTPWD(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#KPTPWD")) {
            tp.setKPTPWD(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#MD5")) {
            tp.setMD5(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#P7")) {
            tp.setP7(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#FO")) {
            tp.setFO(Integer.parseInt(tem_setting_str));
        } else if (clientline.startsWith("#RAW")) {
            // The whole line is recorded in the RawDataHelper singleton before it is parsed into
            // tp. This prefix test is case-sensitive, unlike the exact key checks above.
            RawDataHelper.getInstance().add(clientline);
            createRawData(clientline, tem_setting_str_o, tem_setting_str, tp);
        } else if (tem_setting_str_o.equalsIgnoreCase("#9902")) {
            tp.setFunc9902(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#9903")) {
            tp.setFunc9903(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#9907")) {
            tp.setFunc9907(Integer.parseInt(tem_setting_str));
        } else if (tem_setting_str_o.equalsIgnoreCase("#MTKMARK")) {
            // "#MTKMARK=  " passes the early length check, but its trimmed value is empty, so
            // nothing is added.
            if (TextUtils.isEmpty(tem_setting_str)) {
                return;
            } else {
                // Each ';' item is added as a mark group, in order.
                for (String mark : list) {
                    tp.addMarkGroup(mark);
                }
            }

        } else if (tem_setting_str_o.equalsIgnoreCase("#9000")) {
            // Stores true only for exactly "1"; any other value stores false.
            tp.setFunc9000(tem_setting_str.equals("1"));
        } else if (tem_setting_str_o.equalsIgnoreCase("#SCAN")) {
            tp.setScanList(tem_setting_str);
        } else if (tem_setting_str_o.equalsIgnoreCase("#EDDA")) {
            // #EDDA, #EDDAction1 and #EDDAction2 all hand their value to the same setter.
            tp.setEDDAList(tem_setting_str);
        } else if (tem_setting_str_o.equalsIgnoreCase("#EDDAction1")) {
            tp.setEDDAList(tem_setting_str);
        } else if (tem_setting_str_o.equalsIgnoreCase("#EDDAction2")) {
            tp.setEDDAList(tem_setting_str);
        } else if (tem_setting_str_o.equalsIgnoreCase("#Report")) {
            tp.setFBSReport(tem_setting_str);
        } else if (clientline.startsWith("#QTYPE")) {
            // The text between "#QTYPE" and '=' is the option code, and an empty suffix becomes
            // "0". For example, "#QTYPE2=1,A:2,B" gives code "2", map {A=1, B=2} and display
            // ["A","B"]. Items here are separated by ':', not ';'.
            String optCode = clientline.substring(0, clientline.indexOf("=")).replaceFirst("#QTYPE", "").trim();
            if (optCode.equals(""))
                optCode = "0";
            // Reached for "#QTYPE= ", whose trimmed value is empty. It stores a placeholder map
            // {""=""} and a null display array.
            if (tem_setting_str.equals("")) {
                Hashtable ht = new Hashtable();
                ht.put("", "");
                tp.setQTYPE(optCode, ht);
                tp.setQTYPE_SHOW(optCode, null);
            } else {
                String[] table = tem_setting_str.split(":");
                Hashtable ht = new Hashtable();
                String[] tradeName = new String[table.length];
                for (int i = 0; i < table.length; i++) {
                    ht.put(table[i].substring(table[i].indexOf(",") + 1), table[i].substring(0, table[i].indexOf(",")));
                    tradeName[i] = table[i].substring(table[i].indexOf(",") + 1);
                }
                tp.setQTYPE(optCode, ht);
                tp.setQTYPE_SHOW(optCode, tradeName);
            }
        } else if (clientline.startsWith("#OTRADE")) {
            // The exact keys #OTRADE0 to #OTRADE3 also receive an ordered name-to-code map built
            // by getLinkedHashMap.
            if (tem_setting_str_o.equalsIgnoreCase("#OTRADE0")) {
                tp.OTRADE0 = getLinkedHashMap(list);
            } else if (tem_setting_str_o.equalsIgnoreCase("#OTRADE1")) {
                tp.OTRADE1 = getLinkedHashMap(list);
            } else if (tem_setting_str_o.equalsIgnoreCase("#OTRADE2")) {
                tp.OTRADE2 = getLinkedHashMap(list);
            } else if (tem_setting_str_o.equalsIgnoreCase("#OTRADE3")) {
                tp.OTRADE3 = getLinkedHashMap(list);
            }
            // The numeric suffix picks the slot: "#OTRADE2=1,X;2,Y" gives index 2, codes ["1","2"]
            // and names ["X","Y"]. A non-numeric suffix throws NumberFormatException.
            int index = Integer.parseInt(clientline.substring(0, clientline.indexOf("=")).replace("#OTRADE", ""));
            String[] code = new String[list.length];
            String[] name = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                String[] tem = list[i].split(",");
                // Each item needs at least a code and a name; fields after the second are ignored.
                // An item without a comma throws on tem[1].
                for (int j = 0; j < tem.length; j++) {
                    code[i] = tem[0];
                    name[i] = tem[1];
                }

            }
            tp.setOTRADE(index, code);
            tp.setOTRADE_NAME(index, name);
        } else if (clientline.startsWith("#QDATA")) {
            // Layout is "title:code,name;code,name". For example, "#QDATA1=T:1,A" gives code "1",
            // title "T", map {A=1} and display ["A"]. A value with no ':' throws on str[1].
            String optCode = clientline.substring(0, clientline.indexOf("=")).replaceFirst("#QDATA", "").trim();
            if (optCode.equals(""))
                optCode = "0";
            String[] str = tem_setting_str.split(":");
            tp.setQDATA_TITLE(optCode, str[0]);
            String[] table = str[1].split(";");
            Hashtable ht = new Hashtable();
            String[] tradeName = new String[table.length];
            for (int i = 0; i < table.length; i++) {
                ht.put(table[i].substring(table[i].indexOf(",") + 1), table[i].substring(0, table[i].indexOf(",")));
                tradeName[i] = table[i].substring(table[i].indexOf(",") + 1);
            }
            tp.setQDATA(optCode, ht);
            tp.setQDATA_SHOW(optCode, tradeName);
        } else if (clientline.startsWith("#CURR")) {
            // Forward map from code to name. Exact #CURRACC and #CURRTPWD lines never reach here
            // because earlier branches catch them.
            LinkedHashMap<String, String> ht = new LinkedHashMap<String, String>();
            for (int i = 0; i < list.length; i++) {
                ht.put(list[i].substring(0, list[i].indexOf(",")), list[i].substring(list[i].indexOf(",") + 1));
            }
            tp.setCURR(ht);

            // The suffix after "#CURR" keys only the display array; setCURR and setCURR2 take no
            // suffix.
            String currType = clientline.substring(0, clientline.indexOf("=")).replaceFirst("#CURR", "").trim();
            if (currType.equals(""))
                currType = "0";

            // Reverse map from name to code, built from the same items.
            LinkedHashMap currCodeHT = new LinkedHashMap();
            String[] tradeCurrCodeName = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                currCodeHT.put(list[i].substring(list[i].indexOf(",") + 1), list[i].substring(0, list[i].indexOf(",")));
                tradeCurrCodeName[i] = list[i].substring(list[i].indexOf(",") + 1);
            }

            tp.setCURR2(currCodeHT);
            tp.setCURR_SHOW(currType, tradeCurrCodeName);
        } else if (clientline.startsWith("#QDATE")) {
            // "#QDATE3=30" calls setQDATE(3, 30), and "#QDATE=30" uses key 0. The value is the
            // text between the first and second '='.
            String[] tem = clientline.split("=");
            String iKey = tem[0].replace("#QDATE", "");
            String iValue = tem[1];
            tp.setQDATE(iKey.equals("") ? 0 : Integer.parseInt(iKey), Integer.parseInt(iValue));
        } else if (clientline.startsWith("#TMSECS")) {
            // These command keys store the raw text after the first '=', untrimmed.
            tp.setTMSECS(clientline.substring(clientline.indexOf("=") + 1));
        } else if (clientline.startsWith("#SOCMD")) {
            tp.setSOCMD(clientline.substring(clientline.indexOf("=") + 1));
        } else if (clientline.startsWith("#SDCMD")) {
            tp.setSDCMD(clientline.substring(clientline.indexOf("=") + 1));
        } else if (clientline.startsWith("#FOCMD")) {
            tp.setFOCMD(clientline.substring(clientline.indexOf("=") + 1));
        } else if (clientline.startsWith("#FDCMD")) {
            tp.setFDCMD(clientline.substring(clientline.indexOf("=") + 1));
        } else if (clientline.matches("^#IP[A-Za-z0-9]=.*")) {
            int add = clientline.lastIndexOf("#") + 1;
            tp.setRedirectCommandMap(clientline.substring(add));
        } else if (clientline.startsWith("#ORCN")) {
            // Only the line's last character counts: a trailing "1" enables stock matching, and
            // anything else disables it.
            String open = clientline.substring(clientline.length() - 1, clientline.length());
            if (!TextUtils.isEmpty(open) && open.equalsIgnoreCase("1")) {
                ACCInfo.getInstance().setOpenStockMatching(true);
            } else {
                ACCInfo.getInstance().setOpenStockMatching(false);
            }
        } else if (clientline.startsWith("#FBSOTP")) { // FBS認證碼開關
            // The flag is on only when the line ends in an uppercase "Y".
            String open = clientline.substring(clientline.length() - 1);
            if (!TextUtils.isEmpty(open) && open.equals("Y")) {
                ACCInfo.getInstance().setFBSOTP(true);
            } else {
                ACCInfo.getInstance().setFBSOTP(false);
            }
        } else if (clientline.startsWith("#OTPTEXT")) {
            // The preferences are loaded before the OTP note text is written under "FBS_OTP_TXT".
            // The same text also goes to ACCInfo.
            SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(context);
            sharePreferenceManager.loadPreference();
            sharePreferenceManager.putString("FBS_OTP_TXT", tem_setting_str);
            ACCInfo.getInstance().setOtpAuthNotesText(tem_setting_str);
        }

    }

    /**
     * Turns "PREFIX=name,cmd;name,cmd" into rows of three: [name, command, null]. The third column
     * stays null until a later '@' line fills it through supportMenuListCreation. The prefix goes
     * through replaceFirst, so it is read as a regular expression.
     */
    private String[][] setupMenuList(String lineStr, String replaceStr) {
        String[] lines = lineStr.replaceFirst(replaceStr, "").split(";");
        ArrayList<String[]> arrayList = new ArrayList<String[]>();
        for (int i = 0; i < lines.length; i++) {
            String[] s = new String[3];
            try {
                // "A,@X,z" gives name "A" and command "@X,z". An item without a comma throws here;
                // it is logged and dropped, and the remaining items are kept.
                s[0] = lines[i].substring(0, lines[i].indexOf(","));
                s[1] = lines[i].substring(lines[i].indexOf(",") + 1, lines[i].length());
                arrayList.add(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Empty items at the end are already dropped by split, so "A,@X;" yields one row.
        return arrayList.toArray(new String[0][]);
    }

    private void setupQueryCommand(final AccountsObject tp, final String line) {
        // These two commands are also copied to dedicated fields before the general link handling
        // below.
        if (line.startsWith("@AGREESIGN")) {
            String agreeSigne = line.replaceFirst("@AGREESIGN=", "");
            tp.setAGREESIGN(agreeSigne);
        }
        if (line.startsWith("@W3116")) {
            String acc = line.replaceFirst("@W3116=", "");
            tp.setACCINFO(acc);
        }

        // The name keeps its leading '@' and ends at the first '='. A line without '=' makes
        // substring(0, -1) throw.
        String[] namePair = new String[]{line.substring(0, line.indexOf("=")), line.substring(line.indexOf("=") + 1)};
        tp.addLinkFunction(namePair[0], namePair[1]);
        // 對帳號目錄設定
        tp.getAccountMenuHelper().setupCommand(namePair[0], namePair[1]);
        // Runs after the account menu helper is set up, and links only rows that already exist in
        // tp's lists.
        this.supportMenuListCreation(tp, namePair);
    }

    /**
     * Case-insensitive dispatch of a #RAW keyword to its matching pair of string and table setters
     * on tp.
     */
    private void setupRawData(TPParameters tp, String keyword, String line, Hashtable<String, String> lineDatas) {
        if (keyword.equalsIgnoreCase("#RAWSO")) {
            tp.setRAWSO_String(line);
            tp.setRAWSO(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWSD")) {
            tp.setRAWSD_String(line);
            tp.setRAWSD(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWSS")) {
            tp.setRAWSS_String(line);
            tp.setRAWSS(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWSP")) {
            tp.setRAWSP_String(line);
            tp.setRAWSP(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWFO")) {
            tp.setRAWFO_String(line);
            tp.setRAWFO(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWFD")) {
            tp.setRAWFD_String(line);
            tp.setRAWFD(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWFS")) {
            tp.setRAWFS_String(line);
            tp.setRAWFS(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWFP")) {
            tp.setRAWFP_String(line);
            tp.setRAWFP(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWFI")) {
            tp.setRAWFI_String(line);
            tp.setRAWFI(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWFR")) {
            tp.setRAWFR_String(line);
            tp.setRAWFR(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWDO")) {
            tp.setRAWDO_String(line);
            tp.setRAWDO(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWDS")) {
            tp.setRAWDS_String(line);
            tp.setRAWDS(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWEDO")) {
            tp.setRAWEDO_String(line);
            tp.setRAWEDO(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWEDS")) {
            tp.setRAWEDS_String(line);
            tp.setRAWEDS(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWGO")) {
            tp.setRAWGO_String(line);
            tp.setRAWGO(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWGD")) {
            tp.setRAWGD_String(line);
            tp.setRAWGD(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWGS")) {
            tp.setRAWGS_String(line);
            tp.setRAWGS(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWEO")) {
            tp.setRAWEO_String(line);
            tp.setRAWEO(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWED")) {
            tp.setRAWED_String(line);
            tp.setRAWED(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWES")) {
            tp.setRAWES_String(line);
            tp.setRAWES(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWEP")) {
            tp.setRAWEP_String(line);
            tp.setRAWEP(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWAO")) {
            tp.setRAWAO_String(line);
            tp.setRAWAO(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWAD")) {
            tp.setRAWAD_String(line);
            tp.setRAWAD(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWGDO")) {
            tp.setRAWGDO_String(line);
            tp.setRAWGDO(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWGDS")) {
            tp.setRAWGDS_String(line);
            tp.setRAWGDS(lineDatas);
        } else if (keyword.equalsIgnoreCase("#RAWID")) {
            tp.setRAWID_String(line);
            tp.setRAWID(lineDatas);
        }
    }

    private void supportWebBtnCreation(final AccountsObject tp, final String btnString) {
        // "BTN=t,@X,p;u,@Y" gives rows ["t","@X","p"] and ["u","@Y"]. The 3-column allocation is
        // replaced by each split result, so rows can be shorter or longer than three.
        String[] item = btnString.replaceFirst("BTN=", "").split(";");
        String[][] btn = new String[item.length][3];
        for (int index = 0; index < item.length; index++) {
            btn[index] = item[index].split(",");
        }
        tp.setBTN(btn);
    }

    private void supportMenuListCreation(final AccountsObject tp, final String[] namePair) {
        if (tp.getLIST() != null) {
            String[][] list = tp.getLIST();
            for (int row = 0; row < list.length; row++) {
                if (list[row][1].equals(namePair[0])) {
                    list[row][2] = namePair[1];
                    tp.setLIST(list);
                    break;
                }
            }
        }
        if (tp.getTLIST() != null) {
            String[][] list = tp.getTLIST();
            for (int row = 0; row < list.length; row++) {
                if (list[row][1].equals(namePair[0])) {
                    list[row][2] = namePair[1];
                    tp.setTLIST(list);
                    break;
                }
            }
        }
        if (tp.getFOLIST() != null) {
            String[][] list = tp.getFOLIST();
            for (int row = 0; row < list.length; row++) {
                if (list[row][1].equals(namePair[0])) {
                    list[row][2] = namePair[1];
                    tp.setFOLIST(list);
                    break;
                }
            }
        }
        if (tp.getTFOLIST() != null) {
            String[][] list = tp.getTFOLIST();
            for (int row = 0; row < list.length; row++) {
                if (list[row][1].equals(namePair[0])) {
                    list[row][2] = namePair[1];
                    tp.setTFOLIST(list);
                    break;
                }
            }
        }
        if (tp.getGLIST() != null) {
            String[][] list = tp.getGLIST();
            for (int row = 0; row < list.length; row++) {
                if (list[row][1].equals(namePair[0])) {
                    list[row][2] = namePair[1];
                    tp.setGLIST(list);
                    break;
                }
            }
        }
        if (tp.getTGLIST() != null) {
            String[][] list = tp.getTGLIST();
            for (int row = 0; row < list.length; row++) {
                if (list[row][1].equals(namePair[0])) {
                    list[row][2] = namePair[1];
                    tp.setTGLIST(list);
                    break;
                }
            }
        }
        if (tp.getELIST() != null) {
            String[][] list = tp.getELIST();
            for (int row = 0; row < list.length; row++) {
                if (list[row][1].equals(namePair[0])) {
                    list[row][2] = namePair[1];
                    tp.setELIST(list);
                    break;
                }
            }
        }
        if (tp.getTELIST() != null) {
            String[][] list = tp.getTELIST();
            for (int row = 0; row < list.length; row++) {
                if (list[row][1].equals(namePair[0])) {
                    list[row][2] = namePair[1];
                    tp.setTELIST(list);
                    break;
                }
            }
        }
        if (tp.getILIST() != null) {
            String[][] list = tp.getILIST();
            for (int row = 0; row < list.length; row++) {
                if (list[row][1].equals(namePair[0])) {
                    list[row][2] = namePair[1];
                    tp.setILIST(list);
                    break;
                }
            }
        }
        if (tp.getTILIST() != null) {
            String[][] list = tp.getTILIST();
            for (int row = 0; row < list.length; row++) {
                if (list[row][1].equals(namePair[0])) {
                    list[row][2] = namePair[1];
                    tp.setTILIST(list);
                    break;
                }
            }
        }
        if (tp.hasSUBLIST()) {
            // Sub-lists are changed in place through the enumeration; no setter is called for
            // them.
            for (Enumeration e = tp.getSUBLIST(); e.hasMoreElements(); ) {
                String[][] list = (String[][]) e.nextElement();

                for (int row = 0; row < list.length; row++) {
                    if (list[row][1].equals(namePair[0])) {
                        list[row][2] = namePair[1];
                        break;
                    }
                }
            }
        }
        if (tp.getFUND() != null) {
            String[][] list = tp.getFUND();
            for (int row = 0; row < list.length; row++) {
                if (list[row][1].equals(namePair[0])) {
                    list[row][2] = namePair[1];
                    tp.setFUND(list);
                    break;
                }
            }
        }
        if (tp.getHKSTK() != null) {
            String[][] list = tp.getHKSTK();
            for (int row = 0; row < list.length; row++) {
                if (list[row][1].equals(namePair[0])) {
                    list[row][2] = namePair[1];
                    tp.setHKSTK(list);
                    break;
                }
            }
        }
        if (tp.getSTKLIST() != null) {
            String[][] list = tp.getSTKLIST();
            for (int row = 0; row < list.length; row++) {
                if (list[row][1].equals(namePair[0])) {
                    list[row][2] = namePair[1];
                    tp.setSTKLIST(list);
                    break;
                }
            }
        }
        if (tp.getMENU() != null) {
            String[][] list = tp.getMENU();
            for (int row = 0; row < list.length; row++) {
                if (list[row][1].equals(namePair[0])) {
                    list[row][2] = namePair[1];
                    tp.setMENU(list);
                    break;
                }
            }
        }
        if (tp.getBTN() != null) {
            // A BTN row needs a third field here for the link to be written.
            String[][] list = tp.getBTN();
            for (int row = 0; row < list.length; row++) {
                if (hasSameFunctionTag(list[row][FUNCTION_TAG], namePair[0])) {
                    list[row][LINK_TAG] = namePair[1];
                    tp.setBTN(list);
                    // Also updates the matching WebButton object, so the string table and the
                    // button objects agree.
                    setNewWebButtonLinkFunction(tp, list[row][FUNCTION_TAG], list[row][LINK_TAG]);
                    break;
                }
            }
        }
    }

    /**
     * Main line dispatcher. Each line either takes the JSON path or is routed by its first
     * character ('@', '#', '{', '%') or by a keyword that ends in '='. Including the '=' keeps
     * pairs such as RELOAD= and RELOADSEC= from catching each other's lines. The finished tp is
     * published on telegramData only on the text path.
     */
    protected void parseTPParams(final Context context, final TPTelegramData telegramData, String[] lines, final AccountsObject tp, final TPParameters tpParameters) {
        Logger.debug("==================== Start parse TP [" + telegramData.funcID + "] ======================");
        // Tracks the loop position only for the debug log line.
        int index = 0;
        /* true:json; false: txt */
        final boolean isJSON = ACCInfo.getInstance().getTPProdID().equals("CAP") && lines.length > 1
                && !TextUtils.isEmpty(lines[1]) && lines[1].contains("JSON");
        // The JSON parser's result replaces the line walk completely. On this path no line is
        // dispatched and the "@W80011" removal is skipped.
        if (isJSON) {
            final JSONParser parser = new JSONParser(context);
            telegramData.tp = parser.getJSONFromString(lines[1]);
        } else {
            for (String lineStr : lines) {
                Logger.debug(lines[index]);
                // Account-menu lines go to the helper and are still dispatched by prefix below, so
                // one line can feed both.
                if (AccountMenuHelper.isAccountMenu(lineStr))
                    tp.getAccountMenuHelper().addMenuItemFormInitialParams(lineStr);
                if (lineStr.startsWith("@")) {
                    this.setupQueryCommand(tp, lineStr);
                } else if (lineStr.startsWith("#")) {
                    this.setupClientParameter(context, lineStr, tpParameters);
                } else if (lineStr.startsWith("{")) { //PWCENTER=ok,35,M,0,4,F,EVR#ADMRDPWC&@ATSTYPE01=EVR#GWFWTCP
                    //塞值進去hashtable
                    tpParameters.setACCVAR_NEW(lineStr.substring(lineStr.indexOf("{") + 1, lineStr.indexOf("}")).trim(), lineStr.substring(lineStr.indexOf("=") + 1).trim());
                    // The '{' line is stored whole, so each later '{' line overwrites this field.
                    // A line without '}' throws StringIndexOutOfBoundsException on the key cut
                    // above.
                    tp.PWCENTER = lineStr;
                } else if (lineStr.startsWith("%")) {
                    // The sub-list name keeps its leading '%'. setupMenuList strips "name=" before
                    // splitting the items.
                    String subLIST_name = lineStr.substring(0, lineStr.indexOf("="));
                    tp.setSUBLIST(subLIST_name, this.setupMenuList(lineStr, subLIST_name + "="));
                } else if (lineStr.startsWith("CODE=")) {
                    // Plain keyword lines store the text after the keyword's first occurrence,
                    // with no trimming.
                    tp.setCODE(lineStr.replaceFirst("CODE=", ""));
                } else if (lineStr.startsWith("MSG=")) {
                    tp.setMSG(lineStr.replaceFirst("MSG=", ""));
                } else if (lineStr.startsWith("CAP=")) {
                    tp.setCAP(lineStr.replaceFirst("CAP=", ""));
                } else if (lineStr.startsWith("CSS=")) {
                    tp.setCSS(lineStr.replaceFirst("CSS=", ""));
                } else if (lineStr.startsWith("MSGACT=")) {
                    tp.setMSGACT(lineStr.replaceFirst("MSGACT=", ""));
                } else if (lineStr.startsWith("NEWPAGE=")) {
                    tp.setNEWPAGE(lineStr.replaceFirst("NEWPAGE=", ""));
                } else if (lineStr.startsWith("RELOAD=")) {
                    tp.setRELOAD(lineStr.replaceFirst("RELOAD=", ""));
                } else if (lineStr.startsWith("RELOADSEC=")) {
                    tp.setRELOADSEC(lineStr.replaceFirst("RELOADSEC=", ""));
                } else if (lineStr.startsWith("MSGACTSECS=")) {
                    tp.setMSGACTSECS(lineStr.replaceFirst("MSGACTSECS=", ""));
                } else if (lineStr.startsWith("STKLST=")) {
                    tp.setSTKLST(lineStr.replaceFirst("STKLST=", ""));
                } else if (lineStr.startsWith("IBT=")) {
                    tp.setIBT(lineStr.replaceFirst("IBT=", ""));
                } else if (lineStr.startsWith("URL=")) {
                    tp.setURL(lineStr.replaceFirst("URL=", ""));
                } else if (lineStr.startsWith("URLMODE=")) {
                    tp.setURLMODE(lineStr.replaceFirst("URLMODE=", ""));
                } else if (lineStr.startsWith("ARELOAD=")) {
                    tp.setARELOAD(lineStr.replaceFirst("ARELOAD=", ""));
                } else if (lineStr.startsWith("ARELOADURL=")) {
                    tp.setARELOADURL(lineStr.replaceFirst("ARELOADURL=", ""));
                } else if (lineStr.startsWith("ARELOADSCRIPT=")) {
                    tp.setARELOADSCRIPT(lineStr.replaceFirst("ARELOADSCRIPT=", ""));
                } else if (lineStr.startsWith("LIST=")) {
                    // LIST, STKLIST, MENU, HTML and PTN also raise their matching flags; HTMLMSG
                    // sets the HTML text without the flag.
                    tp.isList(true);
                    tp.setLIST(this.setupMenuList(lineStr, "LIST="));
                } else if (lineStr.startsWith("NLIST=")) {
                    tp.setNLIST(this.setupMenuList(lineStr, "NLIST="));
                } else if (lineStr.startsWith("NFOLIST=")) {
                    tp.setNFOLIST(this.setupMenuList(lineStr, "NFOLIST="));
                } else if (lineStr.startsWith("NGLIST=")) {
                    tp.setNGLIST(this.setupMenuList(lineStr, "NGLIST="));
                } else if (lineStr.startsWith("NELIST=")) {
                    tp.setNELIST(this.setupMenuList(lineStr, "NELIST="));
                } else if (lineStr.startsWith("DLG=")) {
                    // The whole dialog text becomes a one-element array; it is not split.
                    tp.setDLG(new String[]{lineStr.replaceFirst("DLG=", "")});
                } else if (lineStr.startsWith("DLGMODE=")) {
                    tp.setDLGMODE(lineStr.replaceFirst("DLGMODE=", ""));
                } else if (lineStr.startsWith("TLIST=")) {
                    tp.setTLIST(this.setupMenuList(lineStr, "TLIST="));
                } else if (lineStr.startsWith("FOLIST=")) {
                    tp.setFOLIST(this.setupMenuList(lineStr, "FOLIST="));
                } else if (lineStr.startsWith("TFOLIST=")) {
                    tp.setTFOLIST(this.setupMenuList(lineStr, "TFOLIST="));
                } else if (lineStr.startsWith("GLIST=")) {
                    tp.setGLIST(this.setupMenuList(lineStr, "GLIST="));
                } else if (lineStr.startsWith("TGLIST=")) {
                    tp.setTGLIST(this.setupMenuList(lineStr, "TGLIST="));
                } else if (lineStr.startsWith("ELIST=")) {
                    tp.setELIST(this.setupMenuList(lineStr, "ELIST="));
                } else if (lineStr.startsWith("TELIST=")) {
                    tp.setTELIST(this.setupMenuList(lineStr, "TELIST="));
                } else if (lineStr.startsWith("ILIST=")) {
                    tp.setILIST(this.setupMenuList(lineStr, "ILIST="));
                } else if (lineStr.startsWith("TILIST=")) {
                    tp.setTILIST(this.setupMenuList(lineStr, "TILIST="));
                } else if (lineStr.startsWith("FOUND=")) {
                    // "FOUND=" lines fill the FUND list, the one supportMenuListCreation checks
                    // through getFUND.
                    tp.setFUND(this.setupMenuList(lineStr, "FOUND="));
                } else if (lineStr.startsWith("HKSTK=")) {
                    tp.setHKSTK(this.setupMenuList(lineStr, "HKSTK="));
                } else if (lineStr.startsWith("STKLIST=")) {
                    tp.isStkList(true);
                    tp.setSTKLIST(this.setupMenuList(lineStr, "STKLIST="));
                } else if (lineStr.startsWith("MENU=")) {
                    tp.isMenu(true);
                    tp.setMENU(this.setupMenuList(lineStr, "MENU="));
                } else if (lineStr.startsWith("BTN=")) {
                    // The line builds both the WebButton objects and the BTN string table. Both
                    // must exist before '@', Au or Ad lines can relink them.
                    tp.createWebButton(lineStr);
                    this.supportWebBtnCreation(tp, lineStr);
                } else if (lineStr.startsWith("HTML=")) {
                    tp.isHtml(true);
                    tp.setHTML(lineStr.substring(lineStr.indexOf("=") + 1));
                } else if (lineStr.startsWith("HTMLMSG=")) {
                    tp.setHTML(lineStr.substring(lineStr.indexOf("=") + 1));
                } else if (lineStr.startsWith("PTN=")) {
                    tp.isPtn(true);
                    tp.setPTN(lineStr.substring(lineStr.indexOf("=") + 1));
                } else if (lineStr.startsWith("DATA=")) {
                    tp.setDATA(lineStr.substring(lineStr.indexOf("=") + 1));
                } else if (lineStr.startsWith("Au=") || lineStr.startsWith("Ad=")) {
                    // Au and Ad lines link only BTN rows. A two-field row ["x","Au"] is first
                    // lengthened to ["x","Au",null] so the link column exists.
                    String[] namePair = new String[]{lineStr.substring(0, lineStr.indexOf("=")), lineStr.substring(lineStr.indexOf("=") + 1)};
                    if (tp.getBTN() != null) {
                        String[][] list = tp.getBTN();
                        for (int row = 0; row < list.length; row++) {
                            if (hasSameFunctionTag(list[row][FUNCTION_TAG], namePair[0])) {
                                if (list[row].length <= LINK_TAG) {
                                    list[row] = Arrays.copyOf(list[row], LINK_TAG + 1);
                                }
                                list[row][LINK_TAG] = namePair[1];
                                setNewWebButtonLinkFunction(tp, namePair[0], list[row][LINK_TAG]);
                                break;
                            }
                        }
                        // The table is stored back even when no row matched.
                        tp.setBTN(list);
                    }
                } else if (lineStr.startsWith("KEY=")) {
                    String key = lineStr.substring(lineStr.indexOf("=") + 1);
                    // KEY and CHKCODE go to global singletons, not to tp, so they outlive this
                    // telegram's objects.
                    UserGroup.getInstance().getMapUserInfo().setKEY(key);
                } else if (lineStr.startsWith("CHKCODE=")) {
                    ACCInfo.getInstance().ServerCHKCODE = lineStr.substring(lineStr.indexOf("=") + 1);
                } else if (lineStr.startsWith("HOLDFLAG=")) {
                    tp.setHOLDFLAG(lineStr.replaceFirst("HOLDFLAG=", ""));
                }
                // Runs for every line, matched or not, so index stays equal to the loop position.
                index++;
            }

            // Runs after every line has been read, so the removal does not depend on where LIST
            // appeared in the telegram.
            this.removeW80011(tp);
            telegramData.tp = tp;
        }

        // Logged on both the JSON and the text path.
        Logger.debug("==================== End parse TP [" + telegramData.funcID + "] ======================");
    }
}
