package com.drateto.securities.object;

import android.text.TextUtils;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.MD5;
import com.drateto.securities.utility.TPUtil;

public class RawDataExceptions {
    public static RawDataObj raw_data;

    private static int STOCK_NORMAL = 0;				// 一般交易
    private static int STOCK_AFTER = 1;				// 盤後交易
    private static int STOCK_SHARE = 2;				// 零股交易
    private static int STOCK_NORMAL_E = 3;
    private static int STOCK_SHARE_E = 4;

    private static String[] RawData_MLS(String str, long i_time) {
        String[] result = new String[0];
        if (str.equals("1"))//股票下單
        {
            int stockMode = GetStockMode(raw_data);
            String s_type = "A";
            switch (stockMode) {
                case 0:
                    s_type = "A";
                    break;
                case 1:
                    s_type = "B";
                    break;
                case 2:
                    s_type = "B";
                    break;
                case 3:
                    s_type = "A";
                    break;
                case 4:
                    s_type = "A";
                    break;
            }

            result = new String[2];
            StringBuffer strbuffer = new StringBuffer();

            strbuffer.append("|");

            //商品代號(stock_id)
            if (s_type.equals("A")) {
                strbuffer.append("stock_id=");
                strbuffer.append(raw_data.getStock_id());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("stock=");
                strbuffer.append(raw_data.getStock_id());
                strbuffer.append("|");
            }

            //零股交易帶委託日期(orderDate)
            if (stockMode == STOCK_SHARE) {
                strbuffer.append("orderDate=");
                strbuffer.append(TPUtil.getPhoneDateTime(i_time).substring(0, 8));
                strbuffer.append("|");
            }

            if (stockMode == STOCK_NORMAL || stockMode == STOCK_AFTER) {
                //交易種類(tradekind)
                String stock_tradetype = "0";
                if (raw_data.getStock_tradetype() == 34) {
                    stock_tradetype = "3";
                } else if (raw_data.getStock_tradetype() == 35) {
                    stock_tradetype = "4";
                } else if (raw_data.getStock_tradetype() == 36) {
                    stock_tradetype = "8";
                }

                strbuffer.append("tradeKind=");
                strbuffer.append(stock_tradetype);
                strbuffer.append("|");
            }

            //購賣別(buysell)
            if (raw_data.getStock_bs() == 65) {
                strbuffer.append("buysell=");
                strbuffer.append("B");				//Buy
                strbuffer.append("|");
            } else if (raw_data.getStock_bs() == 66) {
                strbuffer.append("buysell=");
                strbuffer.append("S");		//Sell
                strbuffer.append("|");
            }

            //委託數量 (quantity)
            strbuffer.append("quantity=");
            strbuffer.append(raw_data.getStock_ordersum());
            strbuffer.append("|");

            //委託價(price)
            if (stockMode != STOCK_AFTER) {
                String stock_price = raw_data.getStock_price();
                if (raw_data.getStock_pricetype() == 49 || raw_data.getStock_pricetype() == 51 || raw_data.getStock_pricetype() == 55) {
                    stock_price = "0";
                }

                strbuffer.append("price=");
                strbuffer.append(stock_price);
                strbuffer.append("|");
            }
            //券商ID(brokerId)
            if (s_type.equals("A")) {
                strbuffer.append("BrokerID=");
                strbuffer.append(raw_data.getAccount_BID());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("brokerId=");
                strbuffer.append(raw_data.getAccount_BID());
                strbuffer.append("|");
            }

            //客戶帳號(account)
            if (s_type.equals("A")) {
                strbuffer.append("Account=");
                strbuffer.append(raw_data.getAccount_AC());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("account=");
                strbuffer.append(raw_data.getAccount_AC());
                strbuffer.append("|");
            }

            //密碼(password)
            strbuffer.append("password=");
            strbuffer.append(new MD5().getMD5ofStr(raw_data.getAccount_PW()));
            strbuffer.append("|");

            //要貨員ID(loginId)
            if (s_type.equals("A")) {
                strbuffer.append("LoginID=");
                strbuffer.append(raw_data.getAccount_ID());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("loginId=");
                strbuffer.append(raw_data.getAccount_ID());
                strbuffer.append("|");
            }

            //委託通路(channel)
            if (TextUtils.isEmpty(Properties.getInstance().OutLinkOrderChannel)) {
                strbuffer.append("channel=");
                strbuffer.append("g");//APP填g
                strbuffer.append("|");
            } else {
                strbuffer.append("channel=");
                strbuffer.append(Properties.getInstance().OutLinkOrderChannel);
                strbuffer.append("|");
            }
            Properties.getInstance().OutLinkOrderChannel = "";//設置後馬上清除以免下次下單不帶

            //IP TEL(ipTel)
            if (s_type.equals("A")) {
                strbuffer.append("IP_Tel=");
                strbuffer.append(raw_data.getAccount_IP());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("ipTel=");
                strbuffer.append(raw_data.getAccount_IP());
                strbuffer.append("|");
            }
            //現/融/商(priceLH)
            if (stockMode == STOCK_NORMAL || stockMode == STOCK_SHARE) {
                String stock_pricetype = "0";
                if (raw_data.getStock_pricetype() == 49) {
                    stock_pricetype = "H";
                } else if (raw_data.getStock_pricetype() == 51) {
                    stock_pricetype = "L";
                } else if (raw_data.getStock_pricetype() == 55) {
                    stock_pricetype = "1";
                }

                strbuffer.append("priceLH=");
                strbuffer.append(stock_pricetype);
                strbuffer.append("|");
            }
            //客戶端進入時間(ITime)
            strbuffer.append("ITime=");
            strbuffer.append(TPUtil.getPhoneDateTime(i_time));
            strbuffer.append("|");

            //-----------------以下開放給"允許盤中搓合撮合"的用戶使用
            if (ACCInfo.getInstance().isOpenStockMatching()) {
                //顯示時間定單類型(TIForce)
                String TIForce = "";
                if (TextUtils.isEmpty(raw_data.getSo_Orcn()) || raw_data.getSo_Orcn().equals("SO_ROD")) {
                    TIForce = "0";
                } else if (raw_data.getSo_Orcn().equals("SO_IOC")) {
                    TIForce = "3";
                } else if (raw_data.getSo_Orcn().equals("SO_FOK")) {
                    TIForce = "4";
                }
                strbuffer.append("TIForce=");
                strbuffer.append(TIForce);
                strbuffer.append("|");
            }

            result[0] = strbuffer.toString();
            result[1] = strbuffer.toString();
        }
        else if (str.equals("2")) {
            String s_type = "A";
            switch (GetStockMode(raw_data)) {
                case 0:
                    s_type = "A";
                    break;
                case 1:
                    s_type = "B";
                    break;
                case 2:
                    s_type = "B";
                    break;
                case 3:
                    s_type = "A";
                    break;
                case 4:
                    s_type = "B";
                    break;
            }

            result = new String[2];
            StringBuffer strbuffer = new StringBuffer();

            strbuffer.append("|");

            //券商代號(brokerId)
            if (s_type.equals("A")) {
                strbuffer.append("BrokerID=");
                strbuffer.append(raw_data.getAccount_BID());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("brokerId=");
                strbuffer.append(raw_data.getAccount_BID());
                strbuffer.append("|");
            }

            //客戶帳號(account)
            if (s_type.equals("A")) {
                strbuffer.append("choiceAccount=");
                strbuffer.append(raw_data.getAccount_AC());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("account=");
                strbuffer.append(raw_data.getAccount_AC());
                strbuffer.append("|");
            }

            //第一次查詢 SEQNO_F = "" ,SEQNO_L = ""
            if (raw_data.getSEQNO_F().equals("") && raw_data.getSEQNO_L().equals("")) {
                //資料筆數(cnt)
                strbuffer.append("cnt=");
                strbuffer.append(raw_data.getCNT());
                strbuffer.append("|");
            } else {
                strbuffer.append("seqno_f=");
                strbuffer.append(raw_data.getSEQNO_F());
                strbuffer.append("|");
                strbuffer.append("seqno_l=");
                strbuffer.append(raw_data.getSEQNO_L());
                strbuffer.append("|");
            }
            //密碼(password)
            strbuffer.append("password=");
            strbuffer.append(new MD5().getMD5ofStr(raw_data.getAccount_PW()));
            strbuffer.append("|");

            //要貨員ID(loginId)
            if (s_type.equals("A")) {
                strbuffer.append("LoginID=");
                strbuffer.append(raw_data.getAccount_ID());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("loginId=");
                strbuffer.append(raw_data.getAccount_ID());
                strbuffer.append("|");
            }

            //委託通路(channel)
            strbuffer.append("channel=");
            strbuffer.append("g");//APP填g
            strbuffer.append("|");

            //IP TEL(ipTel)
            if (s_type.equals("A")) {
                strbuffer.append("IP_Tel=");
                strbuffer.append(raw_data.getAccount_IP());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("ipTel=");
                strbuffer.append(raw_data.getAccount_IP());
                strbuffer.append("|");
            }

            result[0] = strbuffer.toString();
            result[1] = strbuffer.toString();
        }
        else if (str.equals("3")) {
            String s_type = "A";
            switch (GetStockMode(raw_data)) {
                case 0:
                    s_type = "A";
                    break;
                case 1:
                    s_type = "B";
                    break;
                case 2:
                    s_type = "A";
                    break;
                case 3:
                    s_type = "A";
                    break;
                case 4:
                    s_type = "A";
                    break;
            }

            result = new String[2];
            StringBuffer strbuffer = new StringBuffer();

            strbuffer.append("|");

            //券商代號(brokerId)
            if (s_type.equals("A")) {
                strbuffer.append("BrokerID=");
                strbuffer.append(raw_data.getAccount_BID());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("brokerId=");
                strbuffer.append(raw_data.getAccount_BID());
                strbuffer.append("|");
            }

            //客戶帳號(account)
            if (s_type.equals("A")) {
                strbuffer.append("choiceAccount=");
                strbuffer.append(raw_data.getAccount_AC());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("account=");
                strbuffer.append(raw_data.getAccount_AC());
                strbuffer.append("|");
            }

            //第一次查詢 SEQNO_F = "" ,SEQNO_L = ""
            if (raw_data.getSEQNO_F().equals("") && raw_data.getSEQNO_L().equals("")) {
                //資料筆數(cnt)
                strbuffer.append("cnt=");
                strbuffer.append(raw_data.getCNT());
                strbuffer.append("|");
            } else {
                strbuffer.append("seqno_f=");
                strbuffer.append(raw_data.getSEQNO_F());
                strbuffer.append("|");
                strbuffer.append("seqno_l=");
                strbuffer.append(raw_data.getSEQNO_L());
                strbuffer.append("|");
            }
            //密碼(password)
            strbuffer.append("password=");
            strbuffer.append(new MD5().getMD5ofStr(raw_data.getAccount_PW()));
            strbuffer.append("|");

            //委託數量(quantity)
            if (s_type.equals("A")) {
                strbuffer.append("quantity=");
                strbuffer.append(raw_data.getStock_ordersum());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("modifyQty=");
                strbuffer.append(raw_data.getStock_ordersum());
                strbuffer.append("|");
            }

            //要貨員ID(loginId)
            if (s_type.equals("A")) {
                strbuffer.append("LoginID=");
                strbuffer.append(raw_data.getAccount_ID());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("loginId=");
                strbuffer.append(raw_data.getAccount_ID());
                strbuffer.append("|");
            }

            //委託通路(channel)
            strbuffer.append("channel=");
            strbuffer.append("g");//APP填g
            strbuffer.append("|");

            //IP TEL(ipTel)
            if (s_type.equals("A")) {
                strbuffer.append("IP_Tel=");
                strbuffer.append(raw_data.getAccount_IP());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("ipTel=");
                strbuffer.append(raw_data.getAccount_IP());
                strbuffer.append("|");
            }

            result[0] = strbuffer.toString();
            result[1] = strbuffer.toString();
        } else if ("A".equals(str)) {
            String s_type = "A";
            switch (GetStockMode(raw_data)) {
                case 0:
                    s_type = "A";
                    break;
                case 1:
                    s_type = "B";
                    break;
                case 2:
                    s_type = "A";
                    break;
                case 3:
                    s_type = "A";
                    break;
                case 4:
                    s_type = "A";
                    break;
            }

            result = new String[2];
            StringBuffer strbuffer = new StringBuffer();

            strbuffer.append("|");

            //券商代號(brokerId)
            if (s_type.equals("A")) {
                strbuffer.append("BrokerID=");
                strbuffer.append(raw_data.getAccount_BID());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("brokerId=");
                strbuffer.append(raw_data.getAccount_BID());
                strbuffer.append("|");
            }

            //客戶帳號(account)
            if (s_type.equals("A")) {
                strbuffer.append("choiceAccount=");
                strbuffer.append(raw_data.getAccount_AC());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("account=");
                strbuffer.append(raw_data.getAccount_AC());
                strbuffer.append("|");
            }

            //第一次查詢 SEQNO_F = "" ,SEQNO_L = ""
            if (raw_data.getSEQNO_F().equals("") && raw_data.getSEQNO_L().equals("")) {
                //資料筆數(cnt)
                strbuffer.append("cnt=");
                strbuffer.append(raw_data.getCNT());
                strbuffer.append("|");
            } else {
                strbuffer.append("seqno_f=");
                strbuffer.append(raw_data.getSEQNO_F());
                strbuffer.append("|");
                strbuffer.append("seqno_l=");
                strbuffer.append(raw_data.getSEQNO_L());
                strbuffer.append("|");
            }
            //密碼(password)
            strbuffer.append("password=");
            strbuffer.append(new MD5().getMD5ofStr(raw_data.getAccount_PW()));
            strbuffer.append("|");

            //委託價(price)
            strbuffer.append("price=");
            strbuffer.append(raw_data.getStock_price());
            strbuffer.append("|");

            //要貨員ID(loginId)
            if (s_type.equals("A")) {
                strbuffer.append("LoginID=");
                strbuffer.append(raw_data.getAccount_ID());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("loginId=");
                strbuffer.append(raw_data.getAccount_ID());
                strbuffer.append("|");
            }

            //委託通路(channel)
            strbuffer.append("channel=");
            strbuffer.append("g");//APP填g
            strbuffer.append("|");

            //IP TEL(ipTel)
            if (s_type.equals("A")) {
                strbuffer.append("IP_Tel=");
                strbuffer.append(raw_data.getAccount_IP());
                strbuffer.append("|");
            } else if (s_type.equals("B")) {
                strbuffer.append("ipTel=");
                strbuffer.append(raw_data.getAccount_IP());
                strbuffer.append("|");
            }

            result[0] = strbuffer.toString();
            result[1] = strbuffer.toString();
        } else if (str.equals("4"))//期貨/選擇權下單
        {
            result = new String[2];
            StringBuffer strbuffer = new StringBuffer();

            String order_term = "F";//F=期貨下單，O=選擇權下單
            //若有履約價，則表示為選擇權下單
            if (raw_data.getFo_Price1() != null && !raw_data.getFo_Price1().equals("")) {
                order_term = "O";
            }

            strbuffer.append("|");

            //客戶帳號(accountName)
            strbuffer.append(raw_data.getAccount_AC());
            strbuffer.append("|");

            //是否當沖
            if (raw_data.getFo_Kind().equals("當沖")) {
                strbuffer.append("Y");
                strbuffer.append("|");
            } else {
                strbuffer.append("N");
                strbuffer.append("|");
            }

            //商品代號(stock_id)
            if (order_term.equals("F"))//期貨下單
            {
                strbuffer.append("FI" + raw_data.getFo_Item());
                strbuffer.append(ACCInfo.getInstance().isFuture_Short()
                        && raw_data.getFo_Date1().contains("W") ? raw_data.getFo_Date1().split("W")[1] : "");
                strbuffer.append("|");
            } else if (order_term.equals("O"))//選擇權下單
            {
                strbuffer.append(TPUtil.replaceOption(raw_data.getFo_Item(), raw_data.getFo_Date1()));
                strbuffer.append("|");
            }

            //契約年月
            strbuffer.append(raw_data.getFo_Date1().substring(0, 6));
            strbuffer.append("|");

            //數量
            strbuffer.append(raw_data.getFo_Vol());
            strbuffer.append("|");

            //價格 M=市價/N=範圍市價
            if (raw_data.getFo_Price().equals("M") ||
                    raw_data.getFo_Price().equals("N")) {
                strbuffer.append("0");
                strbuffer.append("|");
            } else {
                strbuffer.append(raw_data.getFo_Price());
                strbuffer.append("|");
            }

            //買賣別
            strbuffer.append(raw_data.getFo_BS1());
            strbuffer.append("|");

            //交易方式
            if (raw_data.getFo_Price().equals("M")) {
                strbuffer.append("1");
                strbuffer.append("|");
            } else if (raw_data.getFo_Price().equals("N")) {
                strbuffer.append("3");
                strbuffer.append("|");
            } else {
                strbuffer.append("2");
                strbuffer.append("|");
            }

            //新平倉 新倉=0, 平倉=1, 其他=2
            if (order_term.equals("O")) {
                strbuffer.append(raw_data.getFo_Kind().equals("新倉") ? "0" :
                        (raw_data.getFo_Kind().equals("平倉") ? "1" : "2"));
                strbuffer.append("|");
            } else if (order_term.equals("F")) {
                strbuffer.append(raw_data.getFo_Kind().equals("新倉") ? "0" :
                        (raw_data.getFo_Kind().equals("平倉") ? "1" : "2"));
                strbuffer.append("|");
            }

            //履約價
            if (order_term.equals("O")) {
                strbuffer.append(raw_data.getFo_Price1());
                strbuffer.append("|");
            } else if (order_term.equals("F")) {
                strbuffer.append("0");
                strbuffer.append("|");
            }
            //買賣權(CP)
            if (order_term.equals("O")) {
                strbuffer.append(raw_data.getFo_CP1());
                strbuffer.append("|");
            } else if (order_term.equals("F")) {
                strbuffer.append("N");
                strbuffer.append("|");
            }

            if (raw_data.isfo_Double()) {
                //商品代號(stock_id)
                if (order_term.equals("F"))//期貨下單
                {
                    strbuffer.append("FI" + raw_data.getFo_Item());
                    strbuffer.append(ACCInfo.getInstance().isFuture_Short()
                            && raw_data.getFo_Date2().contains("W") ? raw_data.getFo_Date2().split("W")[1] : "");
                    strbuffer.append("|");
                } else if (order_term.equals("O"))//選擇權下單
                {
                    strbuffer.append(TPUtil.replaceOption(raw_data.getFo_Item(), raw_data.getFo_Date2()));
                    strbuffer.append("|");
                }

                //契約年月
                strbuffer.append(raw_data.getFo_Date2().substring(0, 6));
                strbuffer.append("|");

                //買賣別
                strbuffer.append(raw_data.getFo_BS2());
                strbuffer.append("|");

                //履約價
                if (order_term.equals("O")) {
                    strbuffer.append(raw_data.getFo_Price2());
                    strbuffer.append("|");
                } else if (order_term.equals("F")) {
                    strbuffer.append("0");
                    strbuffer.append("|");
                }
                //買賣權(CP)
                if (order_term.equals("O")) {
                    strbuffer.append(raw_data.getFo_CP2());
                    strbuffer.append("|");
                } else if (order_term.equals("F")) {
                    strbuffer.append("N");
                    strbuffer.append("|");
                }
            }

            if (order_term.equals("O") || order_term.equals("F"))
            {
                strbuffer.append(raw_data.getFo_Orcn().equals("2") ? "2" :
                        (raw_data.getFo_Orcn().equals("1") ? "1" : "0"));
                strbuffer.append("|");
            }

            //委託通路(channel)
            strbuffer.append("g");
            strbuffer.append("|");

            //IP TEL(ipTel)
            strbuffer.append(raw_data.getAccount_IP());
            strbuffer.append("|");

            //password
            strbuffer.append(new MD5().getMD5ofStr(raw_data.getAccount_PW()));
            strbuffer.append("|");

            //要貨員ID
            strbuffer.append(raw_data.getAccount_ID());
            strbuffer.append("|");

            //是否批次下單(isBatch)
            strbuffer.append("NO");
            strbuffer.append("|");

            //客戶端進入時間(ITime)
            strbuffer.append("");
            strbuffer.append(TPUtil.getPhoneDateTime(i_time));
            strbuffer.append("|");

            result[0] = strbuffer.toString();
            result[1] = strbuffer.toString();
        } else if (str.equals("5") || str.equals("6")) //刪單或改量
        {
            result = new String[2];
            StringBuffer strbuffer = new StringBuffer();
            strbuffer.append("|");

            //客戶帳號(account)
            strbuffer.append(raw_data.getAccount_AC());
            strbuffer.append("|");

            //委託單號(odo)
            strbuffer.append(raw_data.getFo_Odo());
            strbuffer.append("|");

            //委託數量(quantity)
            if (raw_data.isfo_Double() && str.equals("5")) {
                strbuffer.append("0");
                strbuffer.append("|");
            } else {
                strbuffer.append(raw_data.getFo_Vol());
                strbuffer.append("|");
            }
            //刪單或改量(D or C)
            strbuffer.append((str.equals("5") ? "D" : (str.equals("6") ? "C" : "D")));
            strbuffer.append("|");

            //委託通路(channel)
            strbuffer.append("g");
            strbuffer.append("|");

            //IP TEL(ipTel)
            strbuffer.append(raw_data.getAccount_IP());
            strbuffer.append("|");

            //password
            strbuffer.append(new MD5().getMD5ofStr(raw_data.getAccount_PW()));
            strbuffer.append("|");

            //要貨員ID
            strbuffer.append(raw_data.getAccount_ID());
            strbuffer.append("|");

            //是否批次下單(isBatch)
            strbuffer.append("NO");
            strbuffer.append("|");

            result[0] = strbuffer.toString();
            result[1] = strbuffer.toString();
        } else if (str.equals("7")) {
            result = new String[2];
            StringBuffer strbuffer = new StringBuffer();
            strbuffer.append("|");

            //客戶帳號(account)
            strbuffer.append(raw_data.getAccount_AC());
            strbuffer.append("|");

            //銀行代號(bankID)
            strbuffer.append(raw_data.getBANKID());
            strbuffer.append("|");

            //銀行帳號(bankAcc)
            strbuffer.append(raw_data.getBANKACC());
            strbuffer.append("|");

            //金額(quantity)
            strbuffer.append(raw_data.getMONEY());
            strbuffer.append("|");

            //委託通路(channel)
            strbuffer.append("g");
            strbuffer.append("|");

            //IP TEL(ipTel)
            strbuffer.append(raw_data.getAccount_IP());
            strbuffer.append("|");

            //password
            strbuffer.append(new MD5().getMD5ofStr(raw_data.getAccount_PW()));
            strbuffer.append("|");

            //要貨員ID
            strbuffer.append(raw_data.getAccount_ID());
            strbuffer.append("|");

            result[0] = strbuffer.toString();
            result[1] = strbuffer.toString();
        } else if (str.equals("8"))
        {
            result = new String[2];
            StringBuffer strbuffer = new StringBuffer();
            strbuffer.append("|");

            //客戶帳號(account)
            strbuffer.append(raw_data.getAccount_AC());
            strbuffer.append("|");

            //ODO
            strbuffer.append(raw_data.getFo_Odo());
            strbuffer.append("|");

            //SERIAL
            strbuffer.append(raw_data.getFo_OdoSerial());
            strbuffer.append("|");

            //NUMBER
            strbuffer.append(raw_data.getfo_OdoSerialNumber());
            strbuffer.append("|");

            //委託通路(channel)
            strbuffer.append("g");
            strbuffer.append("|");

            //IP TEL(ipTel)
            strbuffer.append(raw_data.getAccount_IP());
            strbuffer.append("|");

            //password
            strbuffer.append(new MD5().getMD5ofStr(raw_data.getAccount_PW()));
            strbuffer.append("|");

            //要貨員ID
            strbuffer.append(raw_data.getAccount_ID());
            strbuffer.append("|");

            result[0] = strbuffer.toString();
            result[1] = strbuffer.toString();
        } else if (str.equals("9"))
        {
            result = new String[2];
            StringBuffer strbuffer = new StringBuffer();
            strbuffer.append("|");

            //資料日期(dataDate)
            strbuffer.append(raw_data.getTrade_date());
            strbuffer.append("|");

            //券商ID(brokerId)
            strbuffer.append(raw_data.getAccount_BID());
            strbuffer.append("|");

            //客戶帳號(account)
            strbuffer.append(raw_data.getAccount_AC());
            strbuffer.append("|");

            //資料列表(dataList)
            strbuffer.append("N");
            strbuffer.append("|");

            //商品代號(stockId)
            strbuffer.append(raw_data.getStock_id());
            strbuffer.append("|");

            //IP TEL(ipTel)
            strbuffer.append(raw_data.getAccount_IP());
            strbuffer.append("|");

            //委託通路(channel)
            strbuffer.append("g");
            strbuffer.append("|");

            //客戶端進入時間(iTime)
            strbuffer.append(TPUtil.getPhoneDateTime(i_time));
            strbuffer.append("|");

            result[0] = strbuffer.toString();
            result[1] = strbuffer.toString();
        } else if (str.equals("10"))
        {
            result = new String[2];
            StringBuffer strbuffer = new StringBuffer();
            strbuffer.append("|");

            //客戶帳號(account)
            strbuffer.append(raw_data.getAccount_AC());
            strbuffer.append("|");

            //委託單號(odo)
            strbuffer.append(raw_data.getFo_Odo());
            strbuffer.append("|");

            //價格 M=市價/N=範圍市價
            if (raw_data.getFo_Price().equals("M") ||
                    raw_data.getFo_Price().equals("N")) {
                strbuffer.append("0");
                strbuffer.append("|");
            } else {
                strbuffer.append(raw_data.getFo_Price());
                strbuffer.append("|");
            }

            //交易方式
            if (raw_data.getFo_Price().equals("M")) {
                strbuffer.append("1");
                strbuffer.append("|");
            } else if (raw_data.getFo_Price().equals("N")) {
                strbuffer.append("3");
                strbuffer.append("|");
            } else {
                strbuffer.append("2");
                strbuffer.append("|");
            }

            //委託單型態(OrderType)
            strbuffer.append(raw_data.getFo_Orcn().equals("2") ? "2" :
                    (raw_data.getFo_Orcn().equals("1") ? "1" : "0"));
            strbuffer.append("|");

            //委託通路(channel)
            strbuffer.append("g");
            strbuffer.append("|");

            //IP TEL(ipTel)
            strbuffer.append(raw_data.getAccount_IP());
            strbuffer.append("|");

            //password
            strbuffer.append(new MD5().getMD5ofStr(raw_data.getAccount_PW()));
            strbuffer.append("|");

            //要貨員ID
            strbuffer.append(raw_data.getAccount_ID());
            strbuffer.append("|");

            result[0] = strbuffer.toString();
            result[1] = strbuffer.toString();
        } else if (str.equals("11") ||
                str.equals("11a"))
        {
            result = new String[2];
            StringBuffer strbuffer = new StringBuffer();
            strbuffer.append("|");

            //客戶帳號(account)
            strbuffer.append(raw_data.getAccount_AC());
            strbuffer.append("|");

            //商品代號(stockID)
            strbuffer.append(raw_data.getFo_Item());
            strbuffer.append("|");

            //契約年月(yyyymm)
            strbuffer.append(raw_data.getFo_Date1());
            strbuffer.append("|");

            //委託數量(quantity)
            strbuffer.append(raw_data.getFo_Vol());
            strbuffer.append("|");

            //委託價，市價類帶0
            String pricetype = raw_data.getPRICE();
            if (raw_data.getFo_PriceType().equals("市價") || raw_data.getFo_PriceType().equals("停損市價")) {
                pricetype = "0";
            }
            strbuffer.append(pricetype);
            strbuffer.append("|");

            strbuffer.append((raw_data.getPRICE_S().equals("") ? "0" : raw_data.getPRICE_S()));
            strbuffer.append("|");

            strbuffer.append((raw_data.getPRICE_M().equals("1") ? "0" : raw_data.getPRICE_M()));
            strbuffer.append("|");

            //買賣方(buySell)
            strbuffer.append(raw_data.getFo_BS1());
            strbuffer.append("|");

            Logger.debug("raw_data.getFo_PriceType() : " + raw_data.getFo_PriceType());
            //委託種類(orderType)
            String ordertype = "1";
            if (raw_data.getFo_PriceType().equals("市價")) ordertype = "1";
            else if (raw_data.getFo_PriceType().equals("限價")) ordertype = "2";
            else if (raw_data.getFo_PriceType().equals("停損市價")) ordertype = "3";
            else if (raw_data.getFo_PriceType().equals("停損限價")) ordertype = "4";
            strbuffer.append(ordertype);
            strbuffer.append("|");

            //新/平/雙(Position)
            strbuffer.append(raw_data.getFo_Kind());
            strbuffer.append("|");

            if (str.equals("11"))//國內期權
            {
                strbuffer.append("0");//履約價
                strbuffer.append("|");
                strbuffer.append("N");//買賣權
                strbuffer.append("|");

            } else if (str.equals("11a"))//海外期權
            {
                //履約價
                strbuffer.append(raw_data.overseasOptionExercisePrice);
                strbuffer.append("|");
                //買賣權
                strbuffer.append(raw_data.overseasOptionCP);
                strbuffer.append("|");
            }
            //觸價條件
            strbuffer.append(((raw_data.getTOUCH_PRICE().equals("0") || raw_data.getTOUCH_PRICE().equals("")) ? "0"
                    : raw_data.getTOUCH_PRICE()));
            strbuffer.append("|");

            strbuffer.append(((raw_data.getTOUCH_PRICE_S().equals("0") || raw_data.getTOUCH_PRICE_S().equals("")) ? "0"
                    : raw_data.getTOUCH_PRICE_S()));
            strbuffer.append("|");

            strbuffer.append(((raw_data.getTOUCH_PRICE_M().equals("1") || raw_data.getTOUCH_PRICE_M().equals("")) ? "0"
                    : raw_data.getTOUCH_PRICE_M()));
            strbuffer.append("|");

            //点数
            strbuffer.append("0");
            strbuffer.append("|");

            //委託通路(channel)
            strbuffer.append("g");
            strbuffer.append("|");

            //IP TEL(ipTel)
            strbuffer.append(raw_data.getAccount_IP());
            strbuffer.append("|");

            //password
            strbuffer.append(new MD5().getMD5ofStr(raw_data.getAccount_PW()));
            strbuffer.append("|");

            //要貨員ID
            strbuffer.append(raw_data.getAccount_ID());
            strbuffer.append("|");

            //是否批次下單(isBatch)
            strbuffer.append("NO");
            strbuffer.append("|");

            //當冲区别(dayTrade)
            strbuffer.append((raw_data.getDAYTRADE().equals("Y") ? "Y" : "N"));
            strbuffer.append("|");

            //客戶端進入時間(ITime)
            strbuffer.append("");
            strbuffer.append(TPUtil.getPhoneDateTime(i_time));
            strbuffer.append("|");

            result[0] = strbuffer.toString();
            result[1] = strbuffer.toString();
        } else if (str.equals("12") || str.equals("13")) //刪單和改量
        {
            result = new String[2];
            StringBuffer strbuffer = new StringBuffer();
            strbuffer.append("|");

            //客戶帳號(account)
            strbuffer.append(raw_data.getAccount_AC());
            strbuffer.append("|");

            //委託單號(odo)
            strbuffer.append(raw_data.getFo_Odo());
            strbuffer.append("|");

            //委託數量(quantity)
            if (raw_data.isfo_Double() && str.equals("12")) {
                strbuffer.append("0");
                strbuffer.append("|");
            } else {
                strbuffer.append(raw_data.getFo_Vol());
                strbuffer.append("|");
            }
            //取消或改量(case)
            strbuffer.append((str.equals("12") ? "D" : (str.equals("13") ? "C" : "D")));
            strbuffer.append("|");

            //委託通路(channel)
            strbuffer.append("g");
            strbuffer.append("|");

            //IP TEL(ipTel)
            strbuffer.append(raw_data.getAccount_IP());
            strbuffer.append("|");

            //password
            strbuffer.append(new MD5().getMD5ofStr(raw_data.getAccount_PW()));
            strbuffer.append("|");

            //要貨員ID
            strbuffer.append(raw_data.getAccount_ID());
            strbuffer.append("|");

            //是否批次下單(isBatch)
            strbuffer.append("NO");
            strbuffer.append("|");

            result[0] = strbuffer.toString();
            result[1] = strbuffer.toString();
        }
        else if (str.equals("14"))
        {
            result = new String[2];
            StringBuffer strbuffer = new StringBuffer();

            strbuffer.append("|brokerId=");
            strbuffer.append(raw_data.getAccount_BID());

            strbuffer.append("|account=");
            strbuffer.append(raw_data.getAccount_AC());

            strbuffer.append("|orderDate=");

            strbuffer.append("|stockEx=");
            strbuffer.append(raw_data.getMarket());

            strbuffer.append("|stockId=");
            strbuffer.append(raw_data.getStock_id());

            strbuffer.append("|quantity=");
            strbuffer.append(raw_data.getFo_Vol());

            strbuffer.append("|price=");
            strbuffer.append(raw_data.getFo_Price());

            strbuffer.append("|buySell=");
            strbuffer.append(raw_data.getFo_BS1());

            strbuffer.append("|marketPrice=");
            strbuffer.append("2");

            strbuffer.append("|orderType=");
            strbuffer.append("0");

            strbuffer.append("|ipTel=");
            strbuffer.append(raw_data.getAccount_IP());

            strbuffer.append("|channel=");
            strbuffer.append("g");

            strbuffer.append("|loginID=");
            strbuffer.append(raw_data.getAccount_ID());

            strbuffer.append("|ITime=");
            strbuffer.append(TPUtil.getPhoneDateTime(i_time));

            strbuffer.append("|");

            result[0] = strbuffer.toString();
            result[1] = strbuffer.toString();
        }

        Logger.debug("kindIndex : " + str);
        Logger.debug("raw.toString() : " + result[0]);
        return result;
    }

}
