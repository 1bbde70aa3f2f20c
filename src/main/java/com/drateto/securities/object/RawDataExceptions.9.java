package com.drateto.securities.object;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.utility.J2V8TranslationEngine;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;

import org.json.JSONObject;

// Builds the raw data strings of order requests for the brokers with their own formats
// and picks the right builder for each broker name.
public class RawDataExceptions {

    /**
     * Shared input for every builder. getRawData sets it back to null once it returns, so a caller
     * must assign it again before each call, or the builders will throw a NullPointerException.
     */
    public static RawDataObj raw_data;
    /**
     * Builds the TCS request for one request type as "tag=value" pairs. Index 0 is separated by
     * ";" and index 1 is the same text separated by "|>". An unlisted type returns an empty array,
     * not two nulls.
     */
    private static String[] RawData_TCS(String type, long timeMillis, Context activity) {
        String rawdata[] = new String[]{};

        if(type.equals("1")) {
            rawdata = new String[2];
            StringBuffer sb = new StringBuffer();
            sb.append("0=1001;");
            // Any colons are stripped from the formatted date and time, so a value like "12:30:45"
            // is sent as "123045".
            sb.append("1="+ TPUtil.getDate(timeMillis).replaceAll(":","")+";");
            // Field 2 gets no trailing ";" here. The next append begins with ";3=", so the
            // separator is still written once. Keep the two in step if either one changes.
            sb.append("2="+TPUtil.getTime(timeMillis).replaceAll(":",""));
            sb.append(";3=" + raw_data.getAccount_BID() + ";");
            sb.append("4="+raw_data.getAccount_AC()+";"); // 帳號
            sb.append("6="+raw_data.getAccount_IP()+";"); // IP
            sb.append("7=GPHONE;"); //設備
            // A market value other than these three writes no field 15 at all.
            if(raw_data.getStock_market().equals("S_MARKET_NORMAL")){
                sb.append("15=C;"); //交易種類
            }else if(raw_data.getStock_market().equals("S_MARKET_AFTER")){
                sb.append("15=F;"); //交易種類
            }else if(raw_data.getStock_market().equals("S_MARKET_SHARE")){
                sb.append("15=D;"); //交易種類
            }
            // Trade types 33 to 35 differ only in field 16. Type 36 is the only one that sets
            // field 400 to 1. Any other value writes neither field.
            if(raw_data.getStock_tradetype() == 33){
                sb.append("16=0;"); //交易別
                sb.append("400=0;"); //當沖種類
            }else if(raw_data.getStock_tradetype() == 34){
                sb.append("16=3;"); //交易別
                sb.append("400=0;"); //當沖種類
            }else if(raw_data.getStock_tradetype() == 35){
                sb.append("16=4;"); //交易別
                sb.append("400=0;"); //當沖種類
            }else if(raw_data.getStock_tradetype() == 36){
                sb.append("16=0;"); //交易別
                sb.append("400=1;"); //當沖種類
            }

            sb.append("17=" + raw_data.getStock_id() + ";"); // 股票代號
            // Only price type 52 sends the entered price. Every other type sends 0 in field 18.
            if(raw_data.getStock_pricetype() == 49){
                sb.append("18=0;"); //價格
            }else if(raw_data.getStock_pricetype() == 51){
                sb.append("18=0;"); //價格
            }else if(raw_data.getStock_pricetype() == 52){
                sb.append("18="+raw_data.getStock_price()+";"); //價格
            }else{
                sb.append("18=0;"); //價格
            }
            // Field 19 follows the price type. Type 52 with the price "0" is sent as 7, the same
            // code used for any unlisted type.
            if(raw_data.getStock_pricetype() == 49){
                sb.append("19=9;");
            }else if(raw_data.getStock_pricetype() == 50){
                sb.append("19=5;");
            }else if(raw_data.getStock_pricetype() == 51){
                sb.append("19=1;");
            }else if(raw_data.getStock_pricetype() == 52){
                if(raw_data.getStock_price().equals("0")){
                    sb.append("19=7;");
                }else{
                    sb.append("19=0;");
                }
            }else{
                sb.append("19=7;");
            }

            sb.append("20="+raw_data.getStock_ordersum()+";"); //委託數量
            // A buy/sell code other than 65 or 66 leaves field 21 out.
            if(raw_data.getStock_bs() == 65){
                sb.append("21=B;"); //買賣別 B:買 S:賣
            }else if(raw_data.getStock_bs() == 66){
                sb.append("21=S;"); //買賣別 B:買 S:賣
            }
            sb.append("98="+raw_data.getAccount_ENumber());
            // Field 239 closes the string with no trailing ";", so the "|>" form has no trailing
            // separator either.
            sb.append(";239="+raw_data.getstock_unit());
            rawdata[0] = sb.toString();
            // replaceAll reads ";" as a regex, but it has no special meaning there, so every
            // separator is replaced. For example, "0=1001;1=X" becomes "0=1001|>1=X".
            rawdata[1] = sb.toString().replaceAll(";", "|>");
        }else if(type.equals("2")) {
            rawdata = new String[2];
            StringBuffer sb = new StringBuffer();
            sb.append("0=1002;");
            sb.append("1="+ TPUtil.getDate(timeMillis).replaceAll(":","")+";");
            sb.append("2="+TPUtil.getTime(timeMillis).replaceAll(":",""));
            sb.append(";3=" + raw_data.getAccount_BID() + ";");
            sb.append("4="+raw_data.getAccount_AC()+";"); // 帳號
            sb.append("6="+raw_data.getAccount_IP()+";"); // IP
            sb.append("7=GPHONE;"); //設備
            sb.append("22="+raw_data.getStock_odo()+";");
            sb.append("23="+raw_data.getStock_odoserial()+";");
            sb.append("15="+raw_data.getStock_market()+";");
            sb.append("98="+raw_data.getAccount_ENumber());
            sb.append(";239="+raw_data.getstock_unit());
            rawdata[0] = sb.toString();
            rawdata[1] = sb.toString().replaceAll(";", "|>");
        }else if(type.equals("3")) {
            rawdata = new String[2];
            StringBuffer sb = new StringBuffer();
            sb.append("0=1003;");
            sb.append("1="+ TPUtil.getDate(timeMillis).replaceAll(":","")+";");
            sb.append("2="+TPUtil.getTime(timeMillis).replaceAll(":",""));
            sb.append(";3=" + raw_data.getAccount_BID() + ";");
            sb.append("4=" + raw_data.getAccount_AC() + ";"); // 帳號
            sb.append("6=" + raw_data.getAccount_IP() + ";"); // IP
            sb.append("7=GPHONE;"); //設備
            sb.append("22=" + raw_data.getStock_odo() + ";");
            sb.append("23=" + raw_data.getStock_odoserial() + ";");
            sb.append("20=" + raw_data.getStock_ordersum() + ";"); //委託數量
            sb.append("15=" + raw_data.getStock_market() + ";");
            sb.append("98=" + raw_data.getAccount_ENumber());
            sb.append(";239=" + raw_data.getstock_unit());
            rawdata[0] = sb.toString();
            rawdata[1] = sb.toString().replaceAll(";", "|>");
        }else if(type.equals("4")) {
            rawdata = new String[2];
            StringBuffer sb = new StringBuffer();
            sb.append("0=1011;");
            sb.append("1="+ TPUtil.getDate(timeMillis).replaceAll(":","")+";");
            sb.append("2="+TPUtil.getTime(timeMillis).replaceAll(":",""));
            sb.append(";3=" + raw_data.getAccount_BID() + ";");
            sb.append("4=" + raw_data.getAccount_AC() + ";"); // 帳號
            sb.append("6=" + raw_data.getAccount_IP() + ";"); // IP
            sb.append("7=GPHONE;"); //設備
            String isfuture = "";
            // A non-empty first-leg price marks the order as an option ("O"). A null or empty
            // price marks it as a future ("F"). Fields 66 and 90 depend on this choice.
            if(raw_data.getFo_Price1()!=null && !raw_data.getFo_Price1().equals("")){
                isfuture = "O";
            }else{
                isfuture = "F";
            }
            sb.append("65="+isfuture+";"); //Future:F;Option:O
            if(raw_data.getFo_Price1()!=null && !raw_data.getFo_Price1().equals("")){
                sb.append("66=" + TPUtil.replaceOption(raw_data.getFo_Item(),raw_data.getFo_Date1()) + ";");
            }else{
                String name = "";
                // The product name comes from the TPParameters table when that table exists,
                // otherwise from the ACCInfo table. A missing entry falls back to the raw item
                // code.
                if(TPParameters.getInstance().getFOIDTRAN() != null){
                    name = (String) TPParameters.getInstance().getFOIDTRAN().get(raw_data.getFo_Item());
                }else{
                    name = (String) ACCInfo.getInstance().getFOIDTRAN().get(raw_data.getFo_Item());
                }
                if(name == null){
                    name = raw_data.getFo_Item();
                }
                // For short futures with a week code, every "F" in the name is replaced by the
                // text after "W". A month ending in "W" with nothing after it throws
                // ArrayIndexOutOfBoundsException.
                if(ACCInfo.getInstance().isFuture_Short()&&raw_data.getFo_Date1().contains("W")){
                    name = name.replace("F",raw_data.getFo_Date1().split("W")[1]);
                }
                sb.append("66=" + name + ";");
            }
            // Only the first six characters of the month are sent. A shorter value throws
            // StringIndexOutOfBoundsException.
            sb.append("67=" + raw_data.getFo_Date1().substring(0, 6) + ";");
            sb.append("68=" + raw_data.getFo_CP1() + ";");
            sb.append("69=" + raw_data.getFo_BS1() + ";");
            sb.append("70=" + raw_data.getFo_Price1() + ";");
            sb.append("72=" + raw_data.getFo_Vol() + ";");
            // Order condition "2" maps to IOC and "1" maps to FOK. Anything else, including an
            // empty value, maps to ROD.
            sb.append("73="+ (raw_data.getFo_Orcn().equals("2") ? "IOC" : raw_data.getFo_Orcn().equals("1") ? "FOK" : "ROD") + ";");
            // "M" and "N" are price keywords and send an empty field 75. Any other value is
            // treated as a limit price and is sent unchanged.
            if(raw_data.getFo_Price().equals("M")){
                sb.append("74=1;");
                sb.append("75=;");
            }else if(raw_data.getFo_Price().equals("N")){
                sb.append("74=3;");
                sb.append("75=;");
            }else{
                sb.append("74=2;");
                sb.append("75=" + raw_data.getFo_Price() + ";");
            }

            // An unlisted position kind is still sent, with field 76 left empty.
            if(raw_data.getFo_Kind().equals("新倉")){
                sb.append("76=0;");
            }else if(raw_data.getFo_Kind().equals("平倉")){
                sb.append("76=1;");
            }else if(raw_data.getFo_Kind().equals("當沖")){
                sb.append("76=2;");
            }else{
                sb.append("76=;");
            }
            // A non-empty second-leg buy/sell marks a spread order, so the whole second leg
            // (fields 90 to 95) is added. Otherwise only 77=0 is sent.
            if(!raw_data.getFo_BS2().equals("")){
                if(isfuture.equals("O")){
                    if(!TextUtils.isEmpty(raw_data.getFo_Strategy())){
                        // Parsing through Integer drops leading zeros, so "03" is sent as "3". A
                        // non-numeric strategy throws NumberFormatException.
                        sb.append("77="+String.valueOf(Integer.parseInt(raw_data.getFo_Strategy()))+";");
                    }else{
                        sb.append("77=1;");
                    }
                }else{
                    // Future spreads always send strategy 2, whatever the strategy field holds.
                    sb.append("77=2;");
                }
                // The second leg reuses the first leg's future/option flag, not a flag worked out
                // from its own price.
                sb.append("90="+isfuture+";");
                if(raw_data.getFo_Price2()!=null && !raw_data.getFo_Price2().equals("")){
                    sb.append("91=" + TPUtil.replaceOption(raw_data.getFo_Item(),raw_data.getFo_Date2()) + ";");
                }else{
                    String name = "";
                    if(TPParameters.getInstance().getFOIDTRAN() != null){
                        name = (String) TPParameters.getInstance().getFOIDTRAN().get(raw_data.getFo_Item());
                    }else{
                        name = (String) ACCInfo.getInstance().getFOIDTRAN().get(raw_data.getFo_Item());
                    }
                    if(name == null){
                        name = raw_data.getFo_Item();
                    }
                    if(ACCInfo.getInstance().isFuture_Short()&&raw_data.getFo_Date2().contains("W")){
                        name = name.replace("F",raw_data.getFo_Date2().split("W")[1]);
                    }
                    sb.append("91=" + name + ";");
                }
                // Needs at least six characters in the second-leg month, as on the first leg.
                sb.append("92=" + raw_data.getFo_Date2().substring(0, 6) + ";");
                sb.append("93=" + raw_data.getFo_CP2() + ";");
                sb.append("94=" + raw_data.getFo_BS2() + ";");
                sb.append("95=" + raw_data.getFo_Price2() + ";");
            }else{
                sb.append("77=0;");
            }

            sb.append("98="+raw_data.getAccount_ENumber());
            rawdata[0] = sb.toString();
            rawdata[1] = sb.toString().replaceAll(";", "|>");
        }else if(type.equals("5")) {
            rawdata = new String[2];
            StringBuffer sb = new StringBuffer();
            sb.append("0=1012;");
            sb.append("1="+ TPUtil.getDate(timeMillis).replaceAll(":","")+";");
            sb.append("2="+TPUtil.getTime(timeMillis).replaceAll(":",""));
            sb.append(";3=" + raw_data.getAccount_BID() + ";");
            sb.append("4="+raw_data.getAccount_AC()+";"); // 帳號
            sb.append("6="+raw_data.getAccount_IP()+";"); // IP
            sb.append("7=GPHONE;"); //設備
            sb.append("22="+raw_data.getFo_Odo()+";");
            sb.append("23="+raw_data.getFo_OdoSerial()+";");
            rawdata[0] = sb.toString();
            rawdata[1] = sb.toString().replaceAll(";", "|>");
        }else if(type.equals("6")) {
            rawdata = new String[2];
            StringBuffer sb = new StringBuffer();
            sb.append("0=1013;");
            sb.append("1="+ TPUtil.getDate(timeMillis).replaceAll(":","")+";");
            sb.append("2="+TPUtil.getTime(timeMillis).replaceAll(":",""));
            sb.append(";3=" + raw_data.getAccount_BID() + ";");
            sb.append("4="+raw_data.getAccount_AC()+";"); // 帳號
            sb.append("6="+raw_data.getAccount_IP()+";"); // IP
            sb.append("7=GPHONE;"); //設備
            sb.append("22="+raw_data.getFo_Odo()+";");
            sb.append("23="+raw_data.getFo_OdoSerial()+";");
            sb.append("72="+raw_data.getFo_Vol()+";");
            // Unlike the other types, this one ends with a ";", so its "|>" form ends with "|>".
            sb.append("98="+raw_data.getAccount_ENumber()+";");
            rawdata[0] = sb.toString();
            rawdata[1] = sb.toString().replaceAll(";", "|>");
        }else if(type.equals("7")) {
            rawdata = new String[2];
            StringBuffer sb = new StringBuffer();
            sb.append("0=1021;");
            sb.append("1="+ TPUtil.getDate(timeMillis).replaceAll(":","")+";");
            sb.append("2="+TPUtil.getTime(timeMillis).replaceAll(":",""));
            sb.append(";3=" + raw_data.getAccount_BID() + ";");
            sb.append("4="+raw_data.getAccount_AC()+";"); // 帳號
            sb.append("6="+raw_data.getAccount_IP()+";"); // IP
            sb.append("7=GPHONE;"); //設備
            sb.append("9="+raw_data.getAccount_ID()+";"); //身分證字號
            sb.append("85="+raw_data.getCURR()+";");
            sb.append("99="+raw_data.getMONEY()+";");
            sb.append("102="+raw_data.getBANKID()+";");
            sb.append("103="+raw_data.getBANKACC()+";");
            sb.append("106=1;");
            rawdata[0] = sb.toString();
            rawdata[1] = sb.toString().replaceAll(";", "|>");
        }else if(type.equals("8")) {
            rawdata = new String[2];
            StringBuffer sb = new StringBuffer();
            sb.append("0=1022;");
            sb.append("1="+ TPUtil.getDate(timeMillis).replaceAll(":","")+";");
            sb.append("2="+TPUtil.getTime(timeMillis).replaceAll(":",""));
            sb.append(";3=" + raw_data.getAccount_BID() + ";");
            sb.append("4="+raw_data.getAccount_AC()+";"); // 帳號
            sb.append("6="+raw_data.getAccount_IP()+";"); // IP
            sb.append("7=GPHONE;"); //設備
            sb.append("9="+raw_data.getAccount_ID()+";"); //身分證字號
            sb.append("23="+raw_data.getStock_odoserial()+";");
            rawdata[0] = sb.toString();
            rawdata[1] = sb.toString().replaceAll(";", "|>");
        }else if(type.equals("9")) {
            rawdata = new String[2];
            StringBuffer sb = new StringBuffer();
            sb.append("0=1008;");
            sb.append("1="+ TPUtil.getDate(timeMillis).replaceAll(":","")+";");
            sb.append("2="+TPUtil.getTime(timeMillis).replaceAll(":",""));
            sb.append(";3=" + raw_data.getAccount_BID() + ";");
            sb.append("4="+raw_data.getAccount_AC()+";");
            // Types 9 and 10 share message 1008 and differ only in field 5 (1 versus 2).
            sb.append("5=1;");
            sb.append("6="+raw_data.getAccount_IP()+";"); // IP
            sb.append("7=GPHONE;"); //設備
            sb.append("9="+raw_data.getAccount_ID()+";"); //身分證字號
            sb.append("17="+raw_data.getStock_id()+";");
            sb.append("30="+raw_data.getsdate()+";");
            sb.append("127="+raw_data.getpdate()+";");
            rawdata[0] = sb.toString();
            rawdata[1] = sb.toString().replaceAll(";", "|>");
        }else if(type.equals("10")) {
            rawdata = new String[2];
            StringBuffer sb = new StringBuffer();
            sb.append("0=1008;");
            sb.append("1="+ TPUtil.getDate(timeMillis).replaceAll(":","")+";");
            sb.append("2="+TPUtil.getTime(timeMillis).replaceAll(":",""));
            sb.append(";3=" + raw_data.getAccount_BID() + ";");
            sb.append("4="+raw_data.getAccount_AC()+";");
            sb.append("5=2;");
            sb.append("6="+raw_data.getAccount_IP()+";"); // IP
            sb.append("7=GPHONE;"); //設備
            sb.append("9="+raw_data.getAccount_ID()+";"); //身分證字號
            sb.append("17="+raw_data.getStock_id()+";");
            sb.append("30="+raw_data.getsdate()+";");
            sb.append("127="+raw_data.getpdate()+";");
            rawdata[0] = sb.toString();
            rawdata[1] = sb.toString().replaceAll(";", "|>");
        }else if(type.equals("16")) {
            rawdata = new String[2];
            StringBuffer sb = new StringBuffer();
            sb.append("0=1014;");
            sb.append("1="+ TPUtil.getDate(timeMillis).replaceAll(":","")+";");
            sb.append("2="+TPUtil.getTime(timeMillis).replaceAll(":",""));
            sb.append(";3=" + raw_data.getAccount_BID() + ";");
            sb.append("4="+raw_data.getAccount_AC()+";"); // 帳號
            sb.append("6="+raw_data.getAccount_IP()+";"); // IP
            sb.append("7=GPHONE;"); //設備
            sb.append("22="+raw_data.getFo_Odo()+";");
            sb.append("23="+raw_data.getFo_OdoSerial()+";");
            rawdata[0] = sb.toString();
            rawdata[1] = sb.toString().replaceAll(";", "|>");
        } else if ("A".equals(type)) {
            rawdata = new String[2];
            StringBuffer sb = new StringBuffer();
            sb.append("0=1004;");
            sb.append("1="+ TPUtil.getDate(timeMillis).replaceAll(":","")+";");
            sb.append("2="+TPUtil.getTime(timeMillis).replaceAll(":",""));
            sb.append(";3=" + raw_data.getAccount_BID() + ";");
            sb.append("4="+raw_data.getAccount_AC()+";"); // 帳號
            sb.append("6="+raw_data.getAccount_IP()+";"); // IP
            sb.append("7=GPHONE;"); //設備
            sb.append("15="+raw_data.getStock_market()+";");
            sb.append("18="+raw_data.getStock_price()+";"); //價格
            sb.append("22="+raw_data.getStock_odo()+";");
            sb.append("23="+raw_data.getStock_odoserial()+";");
            sb.append("98="+raw_data.getAccount_ENumber());
            sb.append(";239="+raw_data.getstock_unit());
            rawdata[0] = sb.toString();
            rawdata[1] = sb.toString().replaceAll(";", "|>");
        }
        return rawdata;
    }

    /**
     * Chooses the builder by broker name, ignoring case. The "G:" names go to the same builder as
     * the plain names. An unknown broker returns two nulls.
     */
    public static String[] getRawData(Context context, String broker, String type, long timeMillis) {
        String[] rawdata = new String[2];
        J2V8TranslationEngine engine = new J2V8TranslationEngine(context, "PlaintextFunction.js");
        // a script file, when present, builds the raw data instead of the builders below
        if(engine.checkPathExists()){
            JSONObject json = new JSONObject();
            try {
                json.put("0", raw_data.toJSON());
                json.put("1", type);
                json.put("2", timeMillis);
            } catch (Exception e){
                e.printStackTrace();
            }
            rawdata[0] = rawdata[1] = engine.getResult(json);
        }else if(broker.toUpperCase().equals("PLS")){
            rawdata = RawData_PLS(type);
        }else if(broker.toUpperCase().equals("TCS")){
            rawdata = RawData_TCS(type, timeMillis, context);
        }else if(broker.toUpperCase().equals("CSC")){
            rawdata = RawData_CSC(type, timeMillis);
        }else if(broker.toUpperCase().equals("DCN")){
            rawdata = RawData_DCN(type);
        }else if(broker.toUpperCase().equals("SKIS") || broker.toUpperCase().equals("G:SKIS")){
            rawdata = RawData_SKIS(type);
        }else if(broker.toUpperCase().equals("SLS")){
            rawdata = RawData_SLS(type, timeMillis);
        }else if(broker.toUpperCase().equals("MLS")){
            rawdata = RawData_MLS(type, timeMillis);
        }else if(broker.toUpperCase().equals("HNS")){
            rawdata = RawData_HNS(type, timeMillis);
        }else if(broker.toUpperCase().equals("FUL")){
            rawdata = RawData_FUL(type, timeMillis);
        }else if(broker.toUpperCase().equals("FSC") || broker.toUpperCase().equals("G:FSC")){
            rawdata = RawData_FSC(type, timeMillis);
        }else if(broker.toUpperCase().equals("ESUN") || broker.toUpperCase().equals("G:ESUN")){
            rawdata = RawData_ESUN(type, timeMillis);
        }
        // Cleared on every path, including after the script runs, so each call consumes the input
        // that was set for it.
        raw_data = null;
        return rawdata;
    }

    /**
     * Turns an "yyyyMMdd" string into "yyy/MM/dd" by subtracting 1911 from the first four digits,
     * so 2000 becomes 89. If parsing fails, the input comes back unchanged.
     */
    private static String parsingDate(String str){
        StringBuffer sb = new StringBuffer();
        try {
            str = sb.append(Integer.valueOf(str.substring(0, 4)).intValue() - 1911).append("/")
                    .append(str.substring(4, 6)).append("/").append(str.substring(6, 8)).toString();
        } catch (Exception e){
        }

        return str;
    }

    /**
     * Needs at least 14 characters. "yyyyMMddHHmmss" becomes "yyyyMMdd HH:mm:ss", and a shorter
     * input throws.
     */
    private static String timeformat(String str){
        StringBuffer sb = new StringBuffer();
        str = sb.append(str.substring(0, 8)).append(" ").append(str.substring(8, 10)).append(":").append(str.substring(10, 12)).append(":").append(str.substring(12, 14)).toString();
        return str;
    }

    /**
     * Rescales a price to two implied decimals and then zero-pads it. "12" becomes "1200", "12.5"
     * becomes "1250", and "12.345" is truncated to "1234". With funcode "7", "12.5" comes out as
     * "0001250". Any other funcode returns "".
     */
    private static String TransPrice0(String funcode,String price){
        StringBuffer sb = new StringBuffer(price);
        int index = sb.indexOf(".");
        if(index==-1){
            sb.append("0");
            sb.append("0");
        }else{
            if(index==sb.length()-2){
                sb.delete(index,index+1);
                sb.append("0");
            }else if(index==sb.length()-3){
                sb.delete(index,index+1);
            }else if(index==sb.length()-4){
                sb.delete(index,index+1);
                sb.delete(sb.length()-1,sb.length());
            }
        }

        // Four or more decimals fall through every branch, so the dot stays and parseInt throws
        // NumberFormatException.
        int p = Integer.parseInt(sb.toString());
        if(funcode.equals("7")){
            return String.format("%1$07d",p);
        }else if(funcode.equals("12")){
            return String.format("%1$012d",p);
        }else{
            return "";
        }
    }

    /**
     * Follows each character with a NUL character, so "AB" becomes "A", NUL, "B", NUL. The result
     * is twice as long as the input.
     */
    private static String trans16(String str) {
        char[] chars = new char[str.length() * 2];
        for (int i = 0; i < str.length(); i++) {
            chars[2 * i] = str.charAt(i);
            chars[2 * i + 1] = 0;
        }
        return String.valueOf(chars);
    }

    /**
     * Pads with spaces on the right to num characters. An input already that long or longer is
     * returned as it is.
     */
    private static String getFullStr(int num, String str) {
        int length = str.length();
        while (length < num) {
            str = str + " ";
            length = str.length();
        }
        return str;
    }



}
