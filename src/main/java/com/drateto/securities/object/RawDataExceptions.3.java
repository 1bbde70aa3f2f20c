package com.drateto.securities.object;
import android.text.TextUtils;
import com.drateto.securities.utility.TPUtil;

/**
 * Builds the underscore-joined raw data string for each transaction kind from the shared static
 * raw_data, which must be set before RawData_ESUN is called; a null raw_data throws
 * NullPointerException on the first line.
 */
public class RawDataExceptions {
	public static RawDataObj raw_data;
	/**
	 * EN_txCode selects the layout: "1", "2", "3", "A", "4", "5", "6", "7", "14" and "15" each
	 * have a branch. Any other code, including an empty one, yields only the channel followed by
	 * "_". A null EN_txCode throws on the first equals call.
	 */
	private static String[] RawData_ESUN(String EN_txCode,long time){
		StringBuffer mainRaw2Data = new StringBuffer();
		String[] strArray1 = new String[2];
		// Falls back to "MIGPHONE" when channel is null or empty, so the string always starts with
		// a non-empty first field.
		mainRaw2Data.append((!TextUtils.isEmpty(raw_data.channel))?raw_data.channel:"MIGPHONE");
		mainRaw2Data.append("_");
		
		if(EN_txCode.equals("1")){
			// trade
			mainRaw2Data.append("S");//1
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_BID()+raw_data.getAccount_AC());//2
			mainRaw2Data.append("_");
			mainRaw2Data.append(TPUtil.getPhoneDateTime(time, true));//3
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getSTATE());//4
			mainRaw2Data.append("_");
			mainRaw2Data.append("N");//5
			mainRaw2Data.append("_");
			// Order matters: the stock_market checks run before and after the market "06" test, so
			// "S_MARKET_AFTER" and "S_MARKET_SHARE" win over market "06", while market "06" wins
			// over "S_MARKET_INTRADAY". Anything unmatched becomes "1". getStock_market() must not
			// be null here.
			mainRaw2Data.append((raw_data.getStock_market().equals("S_MARKET_AFTER"))?"2":(raw_data.getStock_market().equals("S_MARKET_SHARE"))?"3":(raw_data.getMarket().equals("06"))?"4":(raw_data.getStock_market().equals("S_MARKET_INTRADAY"))?"5":"1");//6
			mainRaw2Data.append("_");
			// Trade type codes 34, 35 and 36 map to "3", "4" and "A"; every other value becomes
			// "0".
			mainRaw2Data.append((raw_data.getStock_tradetype()==34)?"3":(raw_data.getStock_tradetype()==35)?"4":(raw_data.getStock_tradetype()==36)?"A":"0");//7
			mainRaw2Data.append("_");
			// Buy/sell is compared against 65 and 66 here, unlike the other branches, which test
			// for 1. Any other value appends nothing, so the string has one fewer field and every
			// later field shifts left.
			if(raw_data.getStock_bs()==65){
				mainRaw2Data.append("B");
				mainRaw2Data.append("_");
			}else if(raw_data.getStock_bs()==66){
				mainRaw2Data.append("S");
				mainRaw2Data.append("_");
			}
			mainRaw2Data.append(raw_data.getStock_id());//9
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_ordersum());//10
			mainRaw2Data.append("_");
			mainRaw2Data.append("0");//11
			mainRaw2Data.append("_");
			// Price type codes map as 49 to "3", 51 to "2", 50 to "1" and 55 to "4"; anything else
			// becomes "0".
			mainRaw2Data.append((raw_data.getStock_pricetype()==49)?"3":(raw_data.getStock_pricetype()==51)?"2":(raw_data.getStock_pricetype()==50)?"1":(raw_data.getStock_pricetype()==55)?"4":"0");//12
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_price());//13
			mainRaw2Data.append("_");
			mainRaw2Data.append("0");//14
			mainRaw2Data.append("_");
			// Unknown order conditions fall back to "R", the same as "SO_ROD", so this field is
			// never empty. getSo_Orcn() must not be null.
			if(raw_data.getSo_Orcn().equals("SO_ROD")){
				mainRaw2Data.append("R");
				mainRaw2Data.append("_");
			}else if(raw_data.getSo_Orcn().equals("SO_IOC")){
				mainRaw2Data.append("I");
				mainRaw2Data.append("_");
			}else if(raw_data.getSo_Orcn().equals("SO_FOK")){
				mainRaw2Data.append("F");
				mainRaw2Data.append("_");
			}else{
				mainRaw2Data.append("R");
				mainRaw2Data.append("_");
			}	
			mainRaw2Data.append("0");//16
			mainRaw2Data.append("_");
			mainRaw2Data.append(TPUtil.getPhoneDateTime(time, true));//17
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_IP());//18
		}else if(EN_txCode.equals("2")){
			// stop_range
			mainRaw2Data.append("S");//1
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_BID()+raw_data.getAccount_AC());//2
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getTrade_date());//3
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getSTATE());//4
			mainRaw2Data.append("_");
			mainRaw2Data.append("D");//5
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_market());//6
			mainRaw2Data.append("_");
			// A trade type of 99 is sent as "A"; every other value is appended as its number
			// unchanged.
			if(raw_data.getStock_tradetype()==99){
				mainRaw2Data.append("A");//7
				mainRaw2Data.append("_");
			}else{
				mainRaw2Data.append(raw_data.getStock_tradetype());//7
				mainRaw2Data.append("_");
			}
			// Only 1 counts as buy; every other value, including 0, is sent as "S".
			if(raw_data.getStock_bs()==1){
				mainRaw2Data.append("B");
				mainRaw2Data.append("_");
			}else{
				mainRaw2Data.append("S");
				mainRaw2Data.append("_");
			}
			mainRaw2Data.append(raw_data.getStock_id());//9
			mainRaw2Data.append("_");
			mainRaw2Data.append(String.valueOf(raw_data.getStock_original_ordersum()));//10
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getSo_Change_Vold());//11
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getSo_Price_Type());//12
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_original_price());//13
			mainRaw2Data.append("_");
			mainRaw2Data.append("0");//14
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getSo_Orcn());//15
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_odo());//16
			mainRaw2Data.append("_");
			mainRaw2Data.append(TPUtil.getPhoneDateTime(time, true));//17 時間
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_IP());//18
		}else if(EN_txCode.equals("3")){
			// LOSST
			mainRaw2Data.append("S");//1
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_BID()+raw_data.getAccount_AC());//2
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getTrade_date());//3
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getSTATE());//4
			mainRaw2Data.append("_");
			mainRaw2Data.append("C");//5
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_market());//6
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_tradetype());//7
			mainRaw2Data.append("_");
			if(raw_data.getStock_bs()==1){
				mainRaw2Data.append("B");
				mainRaw2Data.append("_");
			}else{
				mainRaw2Data.append("S");
				mainRaw2Data.append("_");
			}
			mainRaw2Data.append(raw_data.getStock_id());//9
			mainRaw2Data.append("_");
			mainRaw2Data.append(String.valueOf(raw_data.getStock_original_ordersum()));//10
			mainRaw2Data.append("_");
			// Field 11 is the change volume multiplied by the stock unit. For example, "3" and
			// "1000" give 3000. Both strings must parse as ints, otherwise NumberFormatException
			// is thrown; a large product can overflow int without any error.
			mainRaw2Data.append(Integer.parseInt(raw_data.getSo_Change_Vold())*Integer.parseInt(raw_data.getstock_unit()));//11
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getSo_Price_Type());//12
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_original_price());//13
			mainRaw2Data.append("_");
			mainRaw2Data.append("0");//14
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getSo_Orcn());//15
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_odo());//16
			mainRaw2Data.append("_");
			mainRaw2Data.append(TPUtil.getPhoneDateTime(time, true));//17 時間
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_IP());//18
		}else if(EN_txCode.equals("A")){
			// AUCTION
			mainRaw2Data.append("S");//1
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_BID()+raw_data.getAccount_AC());//2
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getTrade_date());//3
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getSTATE());//4
			mainRaw2Data.append("_");
			mainRaw2Data.append("P");//5
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_market());//6
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_tradetype());//7
			mainRaw2Data.append("_");
			if(raw_data.getStock_bs()==1){
				mainRaw2Data.append("B");
				mainRaw2Data.append("_");
			}else{
				mainRaw2Data.append("S");
				mainRaw2Data.append("_");
			}
			mainRaw2Data.append(raw_data.getStock_id());//9
			mainRaw2Data.append("_");
			mainRaw2Data.append(String.valueOf(raw_data.getStock_original_ordersum()));//10
			mainRaw2Data.append("_");
			mainRaw2Data.append("0");//11
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getSo_Price_Type());//12
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_original_price());//13
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getSo_Change_Price());//14
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getSo_Orcn());//15
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_odo());//16
			mainRaw2Data.append("_");
			mainRaw2Data.append(TPUtil.getPhoneDateTime(time, true));//17 時間
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_IP());//18
		}else if(EN_txCode.equals("4")){
			// FutureTrade
			mainRaw2Data.append(raw_data.getAccount_type());//1
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_BID()+raw_data.getAccount_AC());//2
			mainRaw2Data.append("_");
			mainRaw2Data.append(TPUtil.getPhoneDateTime(time, true));//3
			mainRaw2Data.append("_");
			// fMarket "0" maps to "1" and "1" maps to "2"; anything else becomes "0". getfMarket()
			// must not be null.
			if(raw_data.getfMarket().equals("0")){
				mainRaw2Data.append("1");//4
				mainRaw2Data.append("_");				
			}else if(raw_data.getfMarket().equals("1")){
				mainRaw2Data.append("2");//4
				mainRaw2Data.append("_");				
			}else{
				mainRaw2Data.append("0");//4
				mainRaw2Data.append("_");				
			}
			mainRaw2Data.append("N");//5
			mainRaw2Data.append("_");
			// No "_" follows the O/F flag, so it joins directly with the next "D" or "S" (for
			// example "OS_"). Both characters together make up field 6.
			if(raw_data.getOrderSort()){
				mainRaw2Data.append("O");//6
			}else{
				mainRaw2Data.append("F");
			}//6
			// Strategy "2" sends "D" with the second buy/sell value; every other strategy,
			// including an empty one, sends "S" with the first.
			if(!TextUtils.isEmpty(raw_data.getFo_Strategy()) && raw_data.getFo_Strategy().equals("2")){
				mainRaw2Data.append("D");
				mainRaw2Data.append("_");
				mainRaw2Data.append(raw_data.getFo_BS2());
				mainRaw2Data.append("_");
				mainRaw2Data.append(raw_data.getFo_allId());
				mainRaw2Data.append("_");
			}else{
				mainRaw2Data.append("S");
				mainRaw2Data.append("_");
				mainRaw2Data.append(raw_data.getFo_BS1());
				mainRaw2Data.append("_");
				mainRaw2Data.append(raw_data.getFo_allId());
				mainRaw2Data.append("_");
			}
			mainRaw2Data.append(raw_data.getFo_Vol());//8
			mainRaw2Data.append("_");
			mainRaw2Data.append("0");//9
			mainRaw2Data.append("_");
			String priceType = raw_data.getFo_Price();
			// "N" maps to price type "2" and "M" to "1"; any other value is taken as a limit price
			// and gets type "0". getFo_Price() must not be null.
			if(priceType.equals("N")){
				mainRaw2Data.append("2");//10
				mainRaw2Data.append("_");
			}else if(priceType.equals("M")){
				mainRaw2Data.append("1");//10
				mainRaw2Data.append("_");
			}else{
				mainRaw2Data.append("0");//10
				mainRaw2Data.append("_");
			}
			// For "N" and "M" the price field is sent as "0", because those values are type
			// markers rather than prices.
			if(priceType.equals("N") || priceType.equals("M")){
				mainRaw2Data.append("0");//11
				mainRaw2Data.append("_");
			}else{
				mainRaw2Data.append(raw_data.getFo_Price());//11
				mainRaw2Data.append("_");
			}
			mainRaw2Data.append("0");//12
			mainRaw2Data.append("_");
			String fo_Orcun = raw_data.getFo_Orcn();
			// An empty or null condition becomes "R" and "2" becomes "I"; every other non-empty
			// value becomes "F".
			if(TextUtils.isEmpty(fo_Orcun)){
				mainRaw2Data.append("R");//14
				mainRaw2Data.append("_");
			}else if(fo_Orcun.equals("2")){
				mainRaw2Data.append("I");//14
				mainRaw2Data.append("_");
			}else{
				mainRaw2Data.append("F");//14
				mainRaw2Data.append("_");
			}
			
			String fo_Kind = raw_data.getFo_Kind();
			// An empty kind, or a kind matching none of the four labels, appends nothing, so field
			// 15 and its "_" are missing and the fields after it shift.
			if(!TextUtils.isEmpty(fo_Kind)){
				if(fo_Kind.equals("\u81ea\u52d5\u5009")){//自動倉
					mainRaw2Data.append(" ");//15
					mainRaw2Data.append("_");
				}else if(fo_Kind.equals("\u65b0\u5009")){//新倉
					mainRaw2Data.append("O");//15
					mainRaw2Data.append("_");
				}else if(fo_Kind.equals("\u5e73\u5009")){//平倉
					mainRaw2Data.append("C");//15
					mainRaw2Data.append("_");
				}else if(fo_Kind.equals("\u7576\u6c96")){//當沖
					mainRaw2Data.append("7");//15
					mainRaw2Data.append("_");
				}
			}
			mainRaw2Data.append("0");//16
			mainRaw2Data.append("_");
			mainRaw2Data.append(TPUtil.getPhoneDateTime(time, true));//17
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_IP());//18				
		}else if(EN_txCode.equals("5")){
			// FUTURE_STOP_RANGE
			mainRaw2Data.append(raw_data.getAccount_type());//1
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_BID()+raw_data.getAccount_AC());//2
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_TradeDate());//3
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getSTATE());//4
			mainRaw2Data.append("_");
			mainRaw2Data.append("D");//5
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Order_Type());//6
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_BS1());//7
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Item());//8
			mainRaw2Data.append("_");
			// The second leg (fields 9 and 10) is added only when Modus is "N"; otherwise field 11
			// follows field 8 directly. getFo_Modus() must not be null.
			if(raw_data.getFo_Modus().equals("N")){
				mainRaw2Data.append(raw_data.getFo_BS2());//9
				mainRaw2Data.append("_");
				mainRaw2Data.append(raw_data.getFo_Item2());//10
				mainRaw2Data.append("_");
			}
			mainRaw2Data.append(raw_data.getFo_Vol());//11
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Change_Vol());//12
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_PriceType());//13
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Price());//14
			mainRaw2Data.append("_");
			mainRaw2Data.append("0");//15
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Orcn());//16
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Kind());//17
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_OdoSerial());//18
			mainRaw2Data.append("_");
			mainRaw2Data.append(TPUtil.getPhoneDateTime(time, true));//19
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_IP());//20
		}else if(EN_txCode.equals("6")){
			// FUTURE_LOST
			mainRaw2Data.append(raw_data.getAccount_type());//1
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_BID()+raw_data.getAccount_AC());//2
			mainRaw2Data.append("_");
			String fo_TradeDate = raw_data.getFo_TradeDate();
			// An empty or null trade date is sent as "0" so the field is never blank.
			if(TextUtils.isEmpty(fo_TradeDate)){
				mainRaw2Data.append("0");//3
				mainRaw2Data.append("_");
			}else{
				mainRaw2Data.append(fo_TradeDate);//3
				mainRaw2Data.append("_");
			}
			mainRaw2Data.append(raw_data.getSTATE());//4
			mainRaw2Data.append("_");
			mainRaw2Data.append("C");//5
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Order_Type());//6
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_BS1());//7
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Item());//8
			mainRaw2Data.append("_");
			if(raw_data.getFo_Modus().equals("N")){
				mainRaw2Data.append(raw_data.getFo_BS2());//9
				mainRaw2Data.append("_");
				mainRaw2Data.append(raw_data.getFo_Item2());//10
				mainRaw2Data.append("_");
			}
			mainRaw2Data.append(raw_data.getFo_Vol());//11
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Change_Vol());//12
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_PriceType());//13
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Price());//14
			mainRaw2Data.append("_");
			mainRaw2Data.append("0");//15
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Orcn());//16
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Kind());//17
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_OdoSerial());//18
			mainRaw2Data.append("_");
			mainRaw2Data.append(TPUtil.getPhoneDateTime(time, true));//19
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_IP());//20
		}else if(EN_txCode.equals("7")){
			// FUTURE_AUCTION
			mainRaw2Data.append(raw_data.getAccount_type());//1
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_BID()+raw_data.getAccount_AC());//2
			mainRaw2Data.append("_");
			String fo_TradeDate = raw_data.getFo_TradeDate();
			// An empty or null trade date is sent as "0", the same as in the "6" branch.
			if(TextUtils.isEmpty(fo_TradeDate)){
				mainRaw2Data.append("0");//3
				mainRaw2Data.append("_");
			}else{
				mainRaw2Data.append(fo_TradeDate);//3
				mainRaw2Data.append("_");
			}
			mainRaw2Data.append(raw_data.getSTATE());//4
			mainRaw2Data.append("_");
			mainRaw2Data.append("P");//5
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Order_Type());//6
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_BS1());//7
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Item());//8
			mainRaw2Data.append("_");
			if(raw_data.getFo_Modus().equals("N")){
				mainRaw2Data.append(raw_data.getFo_BS2());//9
				mainRaw2Data.append("_");
				mainRaw2Data.append(raw_data.getFo_Item2());//10
				mainRaw2Data.append("_");
			}
			mainRaw2Data.append(raw_data.getFo_Vol());//11
			mainRaw2Data.append("_");
			mainRaw2Data.append("0");//12
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_PriceType());//13
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Price());//14
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Change_Price());//15
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Orcn());//16
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Kind());//17
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_OdoSerial());//18
			mainRaw2Data.append("_");
			mainRaw2Data.append(TPUtil.getPhoneDateTime(time, true));//19
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_IP());//20
		}else if(EN_txCode.equals("14")){
			// Option_Trade
			mainRaw2Data.append(raw_data.getAccount_type());//1
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_BID()+raw_data.getAccount_AC());//2
			mainRaw2Data.append("_");
			mainRaw2Data.append(TPUtil.getPhoneDateTime(time, true));//3
			mainRaw2Data.append("_");
			mainRaw2Data.append("N");//4
			mainRaw2Data.append("_");
			mainRaw2Data.append("0");//5
			mainRaw2Data.append("_");
			mainRaw2Data.append("0");//6
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_BS1());//7
			mainRaw2Data.append("_");
			// The option id and market are joined with "." into a single field 8, for example
			// "X.Y", with no "_" between them.
			mainRaw2Data.append(raw_data.getStock_id());//8
			mainRaw2Data.append(".");
			mainRaw2Data.append(raw_data.getMarket());
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Vol());//9
			mainRaw2Data.append("_");
			mainRaw2Data.append("0");//10
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Price());//11
			mainRaw2Data.append("_");
			mainRaw2Data.append("0");//12
			mainRaw2Data.append("_");
			mainRaw2Data.append(TPUtil.getPhoneDateTime(time, true));//13
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_IP());//14
		}else if(EN_txCode.equals("15")){
			// Option_Stop_Range
			mainRaw2Data.append(raw_data.getAccount_type());//1
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_BID()+raw_data.getAccount_AC());//2
			mainRaw2Data.append("_");
			// An empty or null trade date is sent as "0" so field 3 is never blank.
			if(TextUtils.isEmpty(raw_data.getTrade_date())){
				mainRaw2Data.append("0");//3
				mainRaw2Data.append("_");	
			}else{
				mainRaw2Data.append(raw_data.getTrade_date());//3
				mainRaw2Data.append("_");	
			}
			mainRaw2Data.append("D");//4
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_market());//5
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_tradetype());//6
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_BS1());//7
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_id());//8
			mainRaw2Data.append(".");
			mainRaw2Data.append(raw_data.getMarket());
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Vol());//9
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getSo_Change_Vold());//10
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_Price());//11
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getFo_OdoSerial());//12
			mainRaw2Data.append("_");
			mainRaw2Data.append(TPUtil.getPhoneDateTime(time, true));//13
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_IP());//14
		}
		strArray1[0] = mainRaw2Data.toString();
		// Both slots of the returned array hold the same string; callers get two equal copies.
		strArray1[1] = mainRaw2Data.toString();
		return strArray1;	
	}
	
}
