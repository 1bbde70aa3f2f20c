package com.drateto.securities.object;

import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;

/**
 * Holds the order data as one shared static field. RawData_HNS reads only this field, so it must
 * be set before each call. Concurrent callers share it.
 */
public class RawDataExceptions {
    public static RawDataObj raw_data;

    /**
     * Builds a pipe-delimited key=value record for the given trade type, with the transaction
     * content wrapped in parentheses. A null VT_TYPE throws. A type outside 1 to 12 leaves both
     * returned strings empty.
     */
    private static String[] RawData_HNS(String VT_TYPE, long logid) {
        String[] rawdata = new String[2];
        StringBuffer raw_str = new StringBuffer();
        //判斷交易類別
        if (VT_TYPE.equals("1")) {
            /**
             * 交易類別 1 : 股票委託失敗
             */
            //交易類別
            raw_str.append("so=");
            raw_str.append("012");
            raw_str.append("|");
            //交易日期
            raw_str.append("odate=");
            raw_str.append(TPUtil.getDate(logid));
            raw_str.append("|");
            //交易內容
            raw_str.append("(");
            //分公司代號及帳號
            raw_str.append("acno=");
            raw_str.append(raw_data.getAccount_BID() + "-" + raw_data.getAccount_AC());
            raw_str.append("|");
            //股票代號
            raw_str.append("cmp=");
            raw_str.append(getFullStr(6, raw_data.getStock_id()));
            raw_str.append("|");
            //交易別
            if (raw_data.getStock_bs() == (int) 'A') {
                raw_str.append("bs=");
                raw_str.append("B");
                raw_str.append("|");
            }
            else if (raw_data.getStock_bs() == (int) 'B') {
                raw_str.append("bs=");
                raw_str.append("S");
                raw_str.append("|");
            }
            // Trade type defaults to 0. The character codes '"' and '#' map to 3 and 4.
            String ot = "0";
            if (raw_data.getStock_tradetype() == (int) '"') {
                ot = "3";
            }
            else if (raw_data.getStock_tradetype() == (int) '#') {
                ot = "4";
            }
            //交易種類
            raw_str.append("ot=");
            raw_str.append(ot);
            raw_str.append("|");
            //價格
            String pricestr = raw_data.getStock_price();
            raw_str.append("pr=");
            raw_str.append(TransPrice0("7", pricestr));
            raw_str.append("|");
            // Price type is mapped from the character code, with 2 as the fallback. After-hours
            // market then overrides whatever was chosen with "_".
            String prt = "1";
            if (raw_data.getStock_pricetype() == (int) '1') {
                prt = "9";
            }
            else if (raw_data.getStock_pricetype() == (int) '3') {
                prt = "1";
            }
            else if (raw_data.getStock_pricetype() == (int) '2') {
                prt = "5";
            }
            else {
                prt = "2";
            }
            if (raw_data.getStock_market().equals("S_MARKET_AFTER")) {
                prt = "_";
            }
            //價格種類
            raw_str.append("prt=");
            raw_str.append(prt);
            raw_str.append("|");

            String vol = "";
            int _ordersum = raw_data.getStock_ordersum();
            // The unit is parsed even for the odd-lot market, where it goes unused. A non-numeric
            // unit throws NumberFormatException on every path.
            int lotZie = Integer.parseInt(raw_data.getstock_unit());
            //判斷是否為零股交易
            if (raw_data.getStock_market().equals("S_MARKET_SHARE")) {
                 _ordersum = raw_data.getStock_ordersum();
            }
            else {
                // Integer division gives whole lots, and a remainder is dropped. For example, 2500
                // shares with a unit of 1000 gives 2. A unit of zero throws ArithmeticException.
                _ordersum = raw_data.getStock_ordersum() / lotZie;
            }
            // Zero-pads to at least four digits, so 2 becomes "0002". A value of five or more
            // digits is written in full, not cut.
            vol = String.format("%1$04d", _ordersum);

            raw_str.append("onos=");
            raw_str.append(vol);
            raw_str.append("|");
            // Market code is 3 for after-hours, 2 for the odd-lot market, and 0 otherwise. It must
            // agree with the prt override above.
            String ex = "0";
            if (raw_data.getStock_market().equals("S_MARKET_AFTER")) {
                ex = "3";
            }
            else {
                if (raw_data.getStock_market().equals("S_MARKET_SHARE")) {
                    ex = "2";
                }
                else {
                    ex = "0";
                }
            }
            //市場別
            raw_str.append("ex=");
            raw_str.append(ex);
            // Only market "06" adds an empty broker field inside the parentheses.
            if (raw_data.getMarket().equals("06")) {
                //券商代號
                raw_str.append("|");
                raw_str.append("broker=");
                raw_str.append("");
            }
            raw_str.append(")");
            //登入ID
            raw_str.append("|");
            raw_str.append("id=");
            raw_str.append(raw_data.getAccount_ID());
            raw_str.append("|");
            raw_str.append("sign_time=");
            raw_str.append(timeformat(TPUtil.getPhoneDateTime(logid)));
        }
        else if (VT_TYPE.equals("2") || VT_TYPE.equals("3")) {
            /**
             * 交易類別 2 : 股票刪單失敗 3:股票改價失敗
             */
            //交易類別
            raw_str.append("so=");
            raw_str.append("012");
            raw_str.append("|");
            //交易日期
            raw_str.append("odate=");
            raw_str.append(TPUtil.getDate(logid));
            raw_str.append("|");
            //交易內容
            raw_str.append("(");
            //分公司代號及帳號
            raw_str.append("acno=");
            raw_str.append(raw_data.getAccount_BID() + "-" + raw_data.getAccount_AC());
            raw_str.append("|");
            //刪單
            if (VT_TYPE.equals("2")) {
                raw_str.append("tx=");
                raw_str.append("4");
                raw_str.append("|");
            }
            else if (VT_TYPE.equals("3")) {
                //改價
                raw_str.append("tx=");
                raw_str.append("3");
                raw_str.append("|");
            }
            //委託序號
            raw_str.append("ono=");
            raw_str.append(raw_data.getStock_odo());
            raw_str.append("|");
            //數量
            String onos = String.format("%1$04d", raw_data.getStock_ordersum());
            raw_str.append("c_nos=");
            raw_str.append(onos);
            raw_str.append("|");
            //交易序號
            raw_str.append("txseq=");
            raw_str.append(raw_data.getStock_odoserial());
            raw_str.append(")");
            //登入ID
            raw_str.append("|");
            raw_str.append("id=");
            raw_str.append(raw_data.getAccount_ID());
            raw_str.append("|");
            raw_str.append("sign_time=");
            raw_str.append(timeformat(TPUtil.getPhoneDateTime(logid)));
        }
        else if (VT_TYPE.equals("4")) {
            /**
             * 交易類別 4 : 期貨委託失敗
             */
            //交易類別
            raw_str.append("so=");
            // The futures and options types (4 to 9) use this system code. Types 1 to 3 and 10 to
            // 11 use "012", and type 12 uses "W02".
            raw_str.append("65A");
            raw_str.append("|");
            //交易日期
            raw_str.append("odate=");
            raw_str.append(TPUtil.getDate(logid));
            raw_str.append("|");
            String account_BID = raw_data.getAccount_BID();
            // The account number is parsed and padded to seven digits, so "123" becomes "0000123".
            // A non-numeric AC throws.
            String acno = String.format("%1$07d", Integer.parseInt(raw_data.getAccount_AC()));
            //分公司代號及帳號
            raw_str.append("(");
            raw_str.append("acno=");
            // Keeps only the last six characters of the branch ID. A branch ID shorter than six
            // characters throws StringIndexOutOfBoundsException.
            raw_str.append(account_BID.substring(account_BID.length() - 6, account_BID.length()) + "-" + acno);
            raw_str.append("|");

            // A non-empty Fo_Price1 marks the order as O (fo=2). A null or empty one marks it as F
            // (fo=1).
            String foType = "O";
            if ((raw_data.getFo_Price1() == null) || (raw_data.getFo_Price1().equals("")))
            {
                foType = "F";
            }
            //個股或價差
            if (foType.equals("F")) {
                raw_str.append("fo=");
                raw_str.append("1");
                raw_str.append("|");
            }
            else if (foType.equals("O")) {
                raw_str.append("fo=");
                raw_str.append("2");
                raw_str.append("|");
            }

            //商品別
            raw_str.append("bs20=");
            raw_str.append(" ");
            raw_str.append("|");
            //交易別
            raw_str.append("trid20=");
            raw_str.append("");
            raw_str.append("|");

            if (foType.equals("F")) {

                //商品代號
                raw_str.append("comm1=");
                // In short mode, the first-leg date's text after the first "W" is appended to the
                // product code. For example, "202406W2" appends "2". A date with no "W" appends
                // nothing.
                if (ACCInfo.getInstance().isFuture_Short()) {
                    raw_str.append("FI");//期商品
                    raw_str.append(raw_data.getFo_Item());
                    if (raw_data.getFo_Date1().contains("W"))
                        raw_str.append(raw_data.getFo_Date1().split("W")[1]);
                }
                else {
                    raw_str.append("FI" + raw_data.getFo_Item());//期商品
                }
                raw_str.append("|");
            }
            else if (foType.equals("O")) {
                //商品代號
                raw_str.append("comm1=");
                raw_str.append(TPUtil.replaceOption(raw_data.getFo_Item(), raw_data.getFo_Date1()));
                raw_str.append("|");
            }

            String cp1 = raw_data.getFo_CP1();
            if ((raw_data.getFo_CP1() == null) || (raw_data.getFo_CP1().equals("")))
            {}
            //商品小類
            raw_str.append("cp1=");
            // cp1 is written as returned, with no space fallback, unlike cp2 below.
            raw_str.append(raw_data.getFo_CP1());
            raw_str.append("|");

            //履約年月
            raw_str.append("settlem1=");
            // The first-leg date must be non-null and at least six characters, or this throws.
            raw_str.append(raw_data.getFo_Date1().substring(0, 6));
            raw_str.append("|");

            //買賣別
            raw_str.append("bs1=");
            raw_str.append(raw_data.getFo_BS1());
            raw_str.append("|");


            String spri1 = "";
            //成交價1
            if ((raw_data.getFo_Price1() != null) && (!raw_data.getFo_Price1().equals(""))) {
                // The price is written as twelve zero-padded digits. An empty price is written as
                // twelve zeros.
                spri1 = String.format("%1$012d", TPUtil.converLong(raw_data.getFo_Price1()));
            }
            else {
                spri1 = String.format("%1$012d", 0);
            }
            raw_str.append("spri1=");
            raw_str.append(spri1);
            raw_str.append("|");

            //商品代號2
            raw_str.append("comm2=");
            if ((raw_data.getFo_Date2() != null) && !(raw_data.getFo_Date2().equals("")))
            {
                if (foType.equals("F")) {
                    //商品代號
                    if (ACCInfo.getInstance().isFuture_Short()) {
                        raw_str.append("FI");//期商品
                        raw_str.append(raw_data.getFo_Item());
                        if (raw_data.getFo_Date2().contains("W"))
                            raw_str.append(raw_data.getFo_Date2().split("W")[1]);
                    }
                    else {
                        raw_str.append("FI" + raw_data.getFo_Item());//期商品
                    }
                    raw_str.append("|");
                }
                else if (foType.equals("O")) {
                    //商品代號
                    raw_str.append(TPUtil.replaceOption(raw_data.getFo_Item(), raw_data.getFo_Date2()));
                    raw_str.append("|");
                }
            }
            else {
                // When there is no second-leg date, six spaces stand in for the second product
                // code.
                raw_str.append("      ");
                raw_str.append("|");
            }

            String cp2 = raw_data.getFo_CP2();
            // Missing cp2 and bs2 become a single space, so each field keeps a value.
            if ((raw_data.getFo_CP2() == null) || (raw_data.getFo_CP2().equals(""))) {
                cp2 = " ";
            }
            //商品小類
            raw_str.append("cp2=");
            raw_str.append(cp2);
            raw_str.append("|");

            String settlem2 = "";
            //履約年月
            if ((raw_data.getFo_Date2() != null) && !(raw_data.getFo_Date2().equals(""))) {
                settlem2 = raw_data.getFo_Date2().substring(0, 6);
            }
            else {
                // A missing second-leg date is written as "000000".
                settlem2 = String.format("%1$06d", 0);
            }

            raw_str.append("settlem2=");
            raw_str.append(settlem2);
            raw_str.append("|");

            String bs2 = raw_data.getFo_BS2();
            if ((raw_data.getFo_BS2() == null) || (raw_data.getFo_BS2().equals(""))) {
                bs2 = " ";
            }
            //買賣別
            raw_str.append("bs2=");
            raw_str.append(bs2);
            raw_str.append("|");

            //成交價2
            String spri2 = "";
            if ((raw_data.getFo_Price2() != null) && !(raw_data.getFo_Price2().equals(""))) {
                spri2 = String.format("%1$012d", TPUtil.converLong(raw_data.getFo_Price2()));
            }
            else {
                spri2 = String.format("%1$012d", 0);
            }
            raw_str.append("spri2=");
            raw_str.append(spri2);
            raw_str.append("|");
            //數量
            String qty = String.format("%1$04d", Integer.parseInt(raw_data.getFo_Vol()));
            raw_str.append("qty=");
            raw_str.append(qty);
            raw_str.append("|");
            //成交價格
            String fo_Price = raw_data.getFo_Price().replace("-", "");
            String pristr = "000000000000";
            //市價
            if (raw_data.getFo_Price().equals("M")) {
                pristr = String.format("%1$012d", 0);
            }
            else if (raw_data.getFo_Price().equals("N")) {
                pristr = String.format("%1$012d", 0);
            }
            else {
                pristr = String.format("%1$012d", TPUtil.converLong(fo_Price));
                Logger.debug("pristr : " + pristr);
            }
            /*如果成交價為負價，要在字串第一個0改負號*/
            if (raw_data.getFo_Price().contains("-")) {
                // Replacing the first zero keeps the field at twelve characters. For example, if
                // the converted value is 150, "000000000150" becomes "-00000000150".
                pristr = pristr.replaceFirst("0", "-");
            }
            //成交價格
            raw_str.append("pri=");
            raw_str.append(pristr);
            raw_str.append("|");

            // "M" gives M and "N" gives N. Any other price, including a negative one, gives L.
            String fo_ot = "N";
            //市價
            if (raw_data.getFo_Price().equals("M")) {
                fo_ot = "M";
            }
            //限價
            else if (!raw_data.getFo_Price().equals("N")) {
                fo_ot = "L";
            }

            //成交價格類別
            raw_str.append("ot=");
            raw_str.append(fo_ot);
            raw_str.append("|");

            //委託條件
            if ((raw_data.getFo_Orcn()).equals("")) {
                raw_str.append("order_cond=");
                raw_str.append(" ");
                raw_str.append("|");
            }
            else if ((raw_data.getFo_Orcn()).equals("1")) {
                raw_str.append("order_cond=");
                raw_str.append("1");
                raw_str.append("|");
            }
            else if ((raw_data.getFo_Orcn()).equals("2")) {
                raw_str.append("order_cond=");
                raw_str.append("2");
                raw_str.append("|");
            }

            // Matches the Chinese open and close labels exactly. Any other text sends a space.
            String kind = " ";
            if ((raw_data.getFo_Kind()).equals("新倉")) {
                kind = "0";
            }
            else if ((raw_data.getFo_Kind()).equals("平倉")) {
                kind = "1";
            }
            raw_str.append("opennoffset=");
            raw_str.append(kind);
            raw_str.append("|");

            String dt_id = " ";
            // A non-day-trade order is sent as a space, not N.
            if ((raw_data.isfo_DayTrade()) == true) {
                dt_id = "Y";
            }
            raw_str.append("dt_id=");
            raw_str.append(dt_id);
            raw_str.append(")");
            //登入ID
            raw_str.append("|");
            raw_str.append("id=");
            raw_str.append(raw_data.getAccount_ID());
            raw_str.append("|");
            raw_str.append("sign_time=");
            raw_str.append(timeformat(TPUtil.getPhoneDateTime(logid)));
            // Type 4 ends with a trailing separator after sign_time. The other types do not.
            raw_str.append("|");
        }
        else if (VT_TYPE.equals("5") || VT_TYPE.equals("6")) {
            //交易類別
            raw_str.append("so=");
            raw_str.append("65A");
            raw_str.append("|");
            //分公司代號及帳號
            String account_BID = raw_data.getAccount_BID();
            // In types 5 to 9, acno comes before or after odate depending on the branch, so keep
            // each branch's order as it stands.
            String acno = String.format("%1$07d", Integer.parseInt(raw_data.getAccount_AC()));
            raw_str.append("acno=");
            raw_str.append(account_BID.substring(account_BID.length() - 6, account_BID.length()) + "-" + acno);
            raw_str.append("|");
            //交易日期
            raw_str.append("odate=");
            raw_str.append(TPUtil.getDate(logid));
            raw_str.append("|");
            //刪單 or 改價
            if (VT_TYPE.equals("5")) {
                //期貨刪單
                raw_str.append("tx_type=");
                raw_str.append("0");
                raw_str.append("|");
            }
            else if (VT_TYPE.equals("6")) {
                //期貨改價
                raw_str.append("tx_type=");
                raw_str.append("1");
                raw_str.append("|");
            }
            //交易內容
            raw_str.append("(");
            //原委託序號
            raw_str.append("ono=");
            raw_str.append(raw_data.getFo_Odo());
            raw_str.append("|");
            //刪除數量
            String new_price = String.format("%1$04d", Integer.parseInt(raw_data.getFo_Vol()));
            raw_str.append("cancel_qty=");
            raw_str.append(new_price);
            raw_str.append("|");
            //交易序號
            raw_str.append("txseq=");
            raw_str.append(raw_data.getFo_OdoSerial());
            raw_str.append(")");
            //登入ID
            raw_str.append("|");
            raw_str.append("id=");
            raw_str.append(raw_data.getAccount_ID());
            raw_str.append("|");
            raw_str.append("sign_time=");
            raw_str.append(timeformat(TPUtil.getPhoneDateTime(logid)));
        }
        else if (VT_TYPE.equals("7")) {
            //交易類別
            raw_str.append("so=");
            raw_str.append("65A");
            raw_str.append("|");
            //分公司代號及帳號
            String account_BID = raw_data.getAccount_BID();
            String acno = String.format("%1$07d", Integer.parseInt(raw_data.getAccount_AC()));
            raw_str.append("acno=");
            raw_str.append(account_BID.substring(account_BID.length() - 6, account_BID.length()) + "-" + acno);
            raw_str.append("|");
            //交易日期
            raw_str.append("odate=");
            raw_str.append(TPUtil.getDate(logid));
            raw_str.append("|");
            raw_str.append("tx_type=");
            raw_str.append("0");
            raw_str.append("|");
            //交易內容
            raw_str.append("(");
            //原委託序號
            raw_str.append("ono=");
            raw_str.append(raw_data.getFo_Odo());
            raw_str.append("|");
            //新價格
            String pristr = "";
            //成交價格
            String fo_Price = raw_data.getFo_Price().replace("-", "");
            //市價
            if (raw_data.getFo_Price().equals("M")) {
                pristr = String.format("%1$012d", 0);
            }
            else if (raw_data.getFo_Price().equals("N")) {
                pristr = String.format("%1$012d", 0);
            }
            else {
                pristr = String.format("%1$012d", TPUtil.converLong(fo_Price));
            }
            raw_str.append("new_price=");
            raw_str.append(pristr);
            raw_str.append("|");
            //單號類別
            raw_str.append("otype=");
            raw_str.append(raw_data.getAccount_type());
            raw_str.append("|");
            String fo_ot = "N";
            //市價
            if (raw_data.getFo_Price().equals("M")) {
                fo_ot = "M";
            }
            //限價
            else if (!raw_data.getFo_Price().equals("N")) {
                fo_ot = "L";
            }

            //成交價格類別
            raw_str.append("ot=");
            raw_str.append(fo_ot);
            raw_str.append("|");
            //委託條件
            if ((raw_data.getFo_Orcn()).equals("")) {
                raw_str.append("order_cond=");
                raw_str.append("");
                raw_str.append("|");
            }
            else if ((raw_data.getFo_Orcn()).equals("1")) {
                raw_str.append("order_cond=");
                raw_str.append("1");
                raw_str.append("|");
            }
            else if ((raw_data.getFo_Orcn()).equals("2")) {
                raw_str.append("order_cond=");
                raw_str.append("2");
                raw_str.append("|");
            }
            //交易序號
            raw_str.append("txseq=");
            raw_str.append(raw_data.getFo_OdoSerial());
            raw_str.append(")");
            //登入ID
            raw_str.append("|");
            raw_str.append("id=");
            raw_str.append(raw_data.getAccount_ID());
            raw_str.append("|");
            raw_str.append("sign_time=");
            raw_str.append(timeformat(TPUtil.getPhoneDateTime(logid)));
        }
        else if (VT_TYPE.equals("8")) {
            //交易類別
            raw_str.append("so=");
            raw_str.append("65A");
            raw_str.append("|");
            //交易日期
            raw_str.append("odate=");
            raw_str.append(TPUtil.getDate(logid));
            raw_str.append("|");
            //分公司代號及帳號
            String account_BID = raw_data.getAccount_BID();
            String acno = String.format("%1$07d", Integer.parseInt(raw_data.getAccount_AC()));
            raw_str.append("acno=");
            raw_str.append(account_BID.substring(account_BID.length() - 6, account_BID.length()) + "-" + acno);
            raw_str.append("|");
            //交易內容
            raw_str.append("(");
            //用戶代號
            raw_str.append("id=");
            raw_str.append(raw_data.getAccount_ID());
            raw_str.append("|");
            //金額
            String amt = String.format("%1$010d", Integer.parseInt(raw_data.getMONEY()));
            raw_str.append("amt=");
            raw_str.append(amt);
            raw_str.append("|");
            //交易種類
            raw_str.append("type=");
            raw_str.append(" ");
            raw_str.append("|");
            //B券商代號
            raw_str.append("brk_bank_id=");
            raw_str.append(raw_data.getSEC_BANKID());
            raw_str.append("|");
            //B存匯帳號
            raw_str.append("brk_anco=");
            raw_str.append(raw_data.getSEC_BANKACC());
            raw_str.append("|");
            //C客戶行代號
            raw_str.append("investor_bank_id=");
            raw_str.append(raw_data.getBANKID());
            raw_str.append("|");
            //C客戶存匯帳號
            raw_str.append("investor_bank_anco=");
            raw_str.append(raw_data.getBANKACC());
            raw_str.append("|");
            //幣別
            raw_str.append("currency=");
            raw_str.append(raw_data.getCURR());
            raw_str.append(")");
            //登入ID
            raw_str.append("|");
            raw_str.append("id=");
            raw_str.append(raw_data.getAccount_ID());
            raw_str.append("|");
            raw_str.append("sign_time=");
            raw_str.append(timeformat(TPUtil.getPhoneDateTime(logid)));
        }
        else if (VT_TYPE.equals("9")) {
            //交易類別
            raw_str.append("so=");
            raw_str.append("65A");
            raw_str.append("|");
            //交易日期
            raw_str.append("odate=");
            // Type 9 takes the date from Fo_TradeDate, not from the logid.
            raw_str.append(raw_data.getFo_TradeDate());
            raw_str.append("|");
            //分公司代號及帳號
            String account_BID = raw_data.getAccount_BID();
            String acno = String.format("%1$07d", Integer.parseInt(raw_data.getAccount_AC()));
            raw_str.append("acno=");
            raw_str.append(account_BID.substring(account_BID.length() - 6, account_BID.length()) + "-" + acno);
            raw_str.append("|");
            //交易內容
            raw_str.append("(");
            //用戶代號
            raw_str.append("id=");
            raw_str.append(raw_data.getAccount_ID());
            raw_str.append("|");
            //交易種類
            raw_str.append("type=");
            raw_str.append(" ");
            raw_str.append("|");
            //序號
            raw_str.append("seqno=");
            raw_str.append(raw_data.getFo_OdoSerial());
            raw_str.append("|");
            //幣別
            raw_str.append("currency=");
            raw_str.append(raw_data.getCURR());
            raw_str.append(")");
            //登入ID
            raw_str.append("|");
            raw_str.append("id=");
            raw_str.append(raw_data.getAccount_ID());
            raw_str.append("|");
            raw_str.append("sign_time=");
            raw_str.append(timeformat(TPUtil.getPhoneDateTime(logid)));
        }
        //掛單
        else if (VT_TYPE.equals("10")) {
            raw_str.append("so=");
            raw_str.append("012");
            raw_str.append("|");
            //交易日期
            raw_str.append("odate=");
            raw_str.append(TPUtil.getDate(logid));
            raw_str.append("|");
            //交易內容
            raw_str.append("(");
            //分公司代號及帳號
            raw_str.append("acno=");
            raw_str.append(raw_data.getAccount_BID() + "-" + raw_data.getAccount_AC());
            raw_str.append("|");
            //股票代號
            raw_str.append("cmp=");
            raw_str.append(getFullStr(6, raw_data.getStock_id()));
            raw_str.append("|");
            //開始日
            raw_str.append("strdate=");
            raw_str.append(raw_data.getsdate());
            raw_str.append("|");
            //動作
            raw_str.append("action=");
            raw_str.append("I");
            raw_str.append(")");
            //登入ID
            raw_str.append("|");
            raw_str.append("id=");
            raw_str.append(raw_data.getAccount_ID());
            raw_str.append("|");
            raw_str.append("sign_time=");
            raw_str.append(timeformat(TPUtil.getPhoneDateTime(logid)));
        }
        //刪單
        else if (VT_TYPE.equals("11")) {
            //交易類別
            raw_str.append("so=");
            raw_str.append("012");
            raw_str.append("|");
            //交易日期
            raw_str.append("odate=");
            raw_str.append(TPUtil.getDate(logid));
            raw_str.append("|");
            //分公司代號及帳號
            raw_str.append("(");
            raw_str.append("acno=");
            raw_str.append(raw_data.getAccount_BID() + "-" + raw_data.getAccount_AC());
            raw_str.append("|");
            //股票代號
            raw_str.append("cmp=");
            raw_str.append(getFullStr(6, raw_data.getStock_id()));
            raw_str.append("|");
            //開始日
            raw_str.append("strdate=");
            raw_str.append(raw_data.getsdate());
            raw_str.append("|");
            //委託日
            raw_str.append("orderdate=");
            raw_str.append(raw_data.getpdate());
            raw_str.append("|");
            //動作
            raw_str.append("action=");
            raw_str.append("D");
            raw_str.append(")");
            //登入ID
            raw_str.append("|");
            raw_str.append("id=");
            raw_str.append(raw_data.getAccount_ID());
            raw_str.append("|");
            raw_str.append("sign_time=");
            raw_str.append(timeformat(TPUtil.getPhoneDateTime(logid)));
        }
        else if (VT_TYPE.equals("12")) {
            // Type 12 has no odate field. Its closing parenthesis is followed directly by id= with
            // no separator.
            raw_str.append("so=");
            raw_str.append("W02");
            raw_str.append("|");
            raw_str.append("(");
            String acno = raw_data.getAccount_BID();
            acno = acno + "-" + raw_data.getAccount_AC();
            raw_str.append("acno=");
            raw_str.append(acno);
            raw_str.append("|");
            raw_str.append("del_kd=");
            raw_str.append(raw_data.getfund_del_kd());
            raw_str.append("|");
            raw_str.append("ono=");
            raw_str.append(raw_data.getfund_ono());
            raw_str.append("|");
            raw_str.append("ch_kd=");
            raw_str.append(raw_data.getfund_ch_kd());
            raw_str.append("|");
            raw_str.append("seqno=");
            raw_str.append(raw_data.getfund_seqno());
            raw_str.append("|");
            raw_str.append("old_txseq=");
            raw_str.append(raw_data.getfund_old_txseq());
            raw_str.append("|");
            raw_str.append("txseq=");
            raw_str.append(raw_data.getfund_txseq());
            raw_str.append("|");
            raw_str.append(")");
            raw_str.append("id=");
            raw_str.append(raw_data.getAccount_ID());
            raw_str.append("|");
            raw_str.append("sign_time=");
            raw_str.append(timeformat(TPUtil.getPhoneDateTime(logid)));
        }
        // Both slots get the same record.
        rawdata[0] = raw_str.toString();
        rawdata[1] = raw_str.toString();
        return rawdata;
    }
}
