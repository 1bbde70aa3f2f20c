/*
 * Builds the plain-text payload for a stock, futures, option, fund or bank-transfer transaction in
 * one of several broker-specific layouts, reading the order fields from the static raw_data
 * object. getRawData is the only public entry point. It first tries a PlaintextFunction.js script
 * through J2V8TranslationEngine and otherwise picks a private builder by broker code (PLS, TCS,
 * CSC, DCN, SKIS, SLS, MLS, HNS, FUL, FSC or ESUN), passing a type code that selects the message
 * within that layout. Callers must assign raw_data before every call, because getRawData sets it
 * back to null before returning. Each builder returns two strings, usually identical; an
 * unrecognised type gives an empty array in some builders and two empty strings in others.
 */
package com.drateto.securities.object;

import com.drateto.securities.utility.TPUtil;
import android.text.TextUtils;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.MD5;
import com.drateto.securities.utility.TPParameters;
import android.content.Context;
import com.drateto.securities.utility.J2V8TranslationEngine;
import org.json.JSONObject;

/**
 * Turns raw order data into exception message strings.
 */
public class RawDataExceptions {
	/**
	 * 委託-新單
	 */
	public static final String STOCK_ORDER = "1";
	
	
	/**
	 * 委託-改量
	 */
	public static final String STOCK_ALTER = "3";

	
	/**
	 * 委託-變更
	 */
	public static final String STOCK_CHANGE = "A";
	
	
	/**
	 * 海外期貨委託-新增委託
	 */
	public static final String OVERSEAS_FUTURES_ORDER = "11";
	
	
	/**
	 * 海外期權委託-新增委託
	 */
	public static final String OVERSEAS_OPTIONS_ORDER = "11a";
	
	
	/**
	 * Stock modes returned by GetStockMode. RawData_MLS compares against these fields but also
	 * switches on the bare literals 0 to 4, so the values here must stay in step with those switch
	 * cases.
	 */
	private static int STOCK_NORMAL = 0;
	/**
	 * STOCK_AFTER is the only mode for which RawData_MLS omits the price field and, in message 1,
	 * switches to the camel-case field names.
	 */
	private static int STOCK_AFTER = 1;
	/**
	 * STOCK_SHARE covers both odd-lot and intraday sessions outside market "06"; it is the only
	 * mode that makes RawData_MLS send an orderDate field.
	 */
	private static int STOCK_SHARE = 2;
	/**
	 * The two _E modes are produced only when the market code is "06", and RawData_MLS sends
	 * neither tradeKind nor priceLH for them.
	 */
	private static int STOCK_NORMAL_E = 3;
	private static int STOCK_SHARE_E = 4;
	
	
	/**
	 * 委託-刪單
	 */
	public static final String STOCK_CANCEL = "2";
	
	
	/**
	 * 原始資料
	 */
	public static RawDataObj raw_data;
	
	
	/***
	 * 依市場別與盤別取得股票模式
	 */
	private static int GetStockMode(RawDataObj raw_data){
		// Starts at STOCK_NORMAL, so any session string not matched below falls back to mode 0,
		// including S_MARKET_INTRADAY and S_MARKET_AFTER when the market is "06".
		int result = STOCK_NORMAL;
		
		// Market "06" splits the mapping in two. Outside it, after-hours gives STOCK_AFTER and
		// odd-lot or intraday gives STOCK_SHARE. Inside it, normal and odd-lot map to the _E
		// modes. Both getMarket and getStock_market must be non-null because equals is called on
		// them.
		if(!raw_data.getMarket().equals("06")){
			if(raw_data.getStock_market().equals("S_MARKET_AFTER")){
				result = STOCK_AFTER;
			}else if(raw_data.getStock_market().equals("S_MARKET_SHARE") || raw_data.getStock_market().equals("S_MARKET_INTRADAY")){
				result = STOCK_SHARE;
			}
		}else if(raw_data.getMarket().equals("06")){
			if(raw_data.getStock_market().equals("S_MARKET_NORMAL")){
				result = STOCK_NORMAL_E;
			}else if(raw_data.getStock_market().equals("S_MARKET_SHARE")){
				result = STOCK_SHARE_E;
			}
		}
		
		return result;
	}
	
	
	/**
	 * 轉換原始資料為exception字串(CSC)
	 * @param status 委託狀態
	 * @param server_time 伺服器時間
	 */
	private static String[] RawData_CSC(String status, long server_time){
		// Stays an empty array for any status outside "1" to "7", so callers that index element 0
		// must first check the length for an unknown status.
		String[] result = new String[]{};
		
		if(status.equals("1")){//委託-新增
			result = new String[2];
			StringBuffer write = new StringBuffer();
			
			write.append("00=1|07=S");
			// The account IP goes in tag V4 straight after the header, before the branch split.
			write.append("|V4="+raw_data.getAccount_IP());
			// Splits the branch ID after its third character and the account after its sixth. For
			// example, branch "5920" gives 08=592 and 09=0, and account "1234567" gives 17=123456
			// and 18=7. A branch shorter than three or an account shorter than six characters
			// throws StringIndexOutOfBoundsException.
			write.append("|08="+raw_data.getAccount_BID().substring(0,3)+"|09="+raw_data.getAccount_BID().substring(3));
			write.append("|13=A|14=I|15=0");
			write.append("|16="+raw_data.getAccount_ID());
			write.append("|17="+raw_data.getAccount_AC().substring(0,6)+"|18="+raw_data.getAccount_AC().substring(6));
			// Date and time come from TPUtil for server_time with every colon removed. Tag 21
			// carries the date and tag 22 the time, both built from the same instant.
			write.append("|21="+TPUtil.getDate(server_time).replaceAll(":", "")+"|22="+TPUtil.getTime(server_time).replaceAll(":", ""));
			write.append("|11=GPHONE|24=p");
			
			// The trade type is compared as a character code: 33 to 36 are '!', '"', '#' and '$',
			// the same codes RawData_DCN tests as characters. Here they map to 0, 3, 4 and X, and
			// any other value leaves tag 27 out entirely.
			if(raw_data.getStock_tradetype()==33){
				write.append("|27=0");
			}else if(raw_data.getStock_tradetype()==34){
				write.append("|27=3");
			}else if(raw_data.getStock_tradetype()==35){
				write.append("|27=4");
			}else if(raw_data.getStock_tradetype()==36){
				write.append("|27=X");
			}

			// Only the three listed sessions set tag 28. S_MARKET_INTRADAY and any unknown session
			// omit it, and the stock ID and quantity still follow in tags 29 and 30.
			if(raw_data.getStock_market().equals("S_MARKET_NORMAL")){
				write.append("|28=0");
			}else if(raw_data.getStock_market().equals("S_MARKET_AFTER")){
				write.append("|28=3");
			}else if(raw_data.getStock_market().equals("S_MARKET_SHARE")){ 
				write.append("|28=2");
			}
			
			write.append("|29="+raw_data.getStock_id());
			write.append("|30="+raw_data.getStock_ordersum());
			
			// Price types 49, 50, 53 and 51 (characters '1', '2', '5' and '3') send price 0 with
			// M8 codes 9, 5, 3 and 1. Only 52 ('4') sends the entered price, with M8 left empty.
			// Any other price type omits both tags 31 and M8.
			if(raw_data.getStock_pricetype()==49){
				write.append("|31=0");
				write.append("|M8=9");
			}else if(raw_data.getStock_pricetype()==50){
				write.append("|31=0");
				write.append("|M8=5");
			}else if(raw_data.getStock_pricetype()==53){
				write.append("|31=0");
				write.append("|M8=3");
			}else if(raw_data.getStock_pricetype()==51){
				write.append("|31=0");
				write.append("|M8=1");
			}else if(raw_data.getStock_pricetype()==52){
				write.append("|31="+raw_data.getStock_price());
				write.append("|M8=");
			}
			
			// Side 65 ('A') becomes B and 66 ('B') becomes S. Any other value leaves tag 32 out,
			// so the message then ends with the price tags.
			if(raw_data.getStock_bs()==65){
				write.append("|32=B");
			}else if(raw_data.getStock_bs()==66){
				write.append("|32=S");
			}
			
			// Both elements hold the same text; the two-slot shape matches what getRawData returns
			// for every broker.
			result[0] = write.toString();
			result[1] = write.toString();
		}else if(status.equals("2")){//委託-刪單
			result = new String[2];
			StringBuffer write = new StringBuffer();
			
			write.append("00=1|07=S");
			write.append("|V4="+raw_data.getAccount_IP());
			write.append("|08="+raw_data.getAccount_BID().substring(0,3)+"|09="+raw_data.getAccount_BID().substring(3));
			write.append("|13=A|14=D|15=0");
			write.append("|16="+raw_data.getAccount_ID());
			write.append("|17="+raw_data.getAccount_AC().substring(0,6)+"|18="+raw_data.getAccount_AC().substring(6));
			write.append("|21="+TPUtil.getDate(server_time).replaceAll(":", "")+"|22="+TPUtil.getTime(server_time).replaceAll(":", ""));
			write.append("|11=GPHONE|24=p");
			write.append("|36="+raw_data.getStock_odo());
			write.append("|46="+raw_data.getStock_odoserial());
			
			result[0] = write.toString();
			result[1] = write.toString();
		}else if(status.equals("3")){//委託-改量
			result = new String[2];
			StringBuffer write = new StringBuffer();
			
			write.append("00=1|07=S");
			write.append("|V4="+raw_data.getAccount_IP());
			write.append("|08="+raw_data.getAccount_BID().substring(0,3)+"|09="+raw_data.getAccount_BID().substring(3));
			write.append("|13=A|14=C|15=0");
			write.append("|16="+raw_data.getAccount_ID());
			write.append("|17="+raw_data.getAccount_AC().substring(0,6)+"|18="+raw_data.getAccount_AC().substring(6));
			write.append("|21="+TPUtil.getDate(server_time).replaceAll(":", "")+"|22="+TPUtil.getTime(server_time).replaceAll(":", ""));
			write.append("|11=GPHONE|24=p");
			write.append("|36="+raw_data.getStock_odo());
			write.append("|46="+raw_data.getStock_odoserial());
			write.append("|37="+raw_data.getStock_ordersum());
			
			result[0] = write.toString();
			result[1] = write.toString();
		}else if(status.equals("4")){//期貨委託-新增
			result = new String[2];
			StringBuffer write = new StringBuffer();
			
			write.append("00=1|07=F|O2=TIMEX");
			write.append("|V4="+raw_data.getAccount_IP());
			write.append("|08="+raw_data.getAccount_BID().substring(0,4)+"|09="+raw_data.getAccount_BID().substring(4));
			
			// Tag 10 takes the server date with colons removed, from the seventh character on; it
			// needs a date string of at least six characters after the colons are removed.
			write.append("|10="+TPUtil.getDate(server_time).replaceAll(":", "").substring(6));
			write.append("|13=A|14=I|15=0");
			write.append("|16="+raw_data.getAccount_ID());
			write.append("|17="+raw_data.getAccount_AC().substring(0,6)+"|18="+raw_data.getAccount_AC().substring(6));
			write.append("|21="+TPUtil.getDate(server_time).replaceAll(":", "")+"|22="+TPUtil.getTime(server_time).replaceAll(":", ""));
			write.append("|11=GPHONE|24=p");
			
			// Fo_Price holds either a numeric price or a letter. M and N select order types 1 and
			// 5. Anything else is treated as a limit order with type 2, and that same text is
			// copied into tag 31.
			if(raw_data.getFo_Price().equals("M")){
				write.append("|27=1");
			}else if(raw_data.getFo_Price().equals("N")){
				write.append("|27=5");
			}else{
				write.append("|27=2");
			}
			
			// Only the first six characters of Fo_Date1 go to tag 29. For a date such as
			// "123456W2", tag 29 gets "123456" and the weekly suffix is handled in tag 33 instead.
			write.append("|29="+raw_data.getFo_Date1().substring(0,6));
			write.append("|30="+raw_data.getFo_Vol());
			
			if(raw_data.getFo_Price().equals("M")||raw_data.getFo_Price().equals("N")){
				write.append("|31=0.000000");	
			}else{
				write.append("|31="+raw_data.getFo_Price());
			}
			
			write.append("|32="+raw_data.getFo_BS1());
			
			// A null or empty Fo_Price1 marks a futures order. The product then starts from
			// Fo_Item. When ACCInfo reports the futures-short flag and Fo_Date1 contains W, every
			// F in the item is replaced by the text after the W, so item "ABF" with date
			// "123456W2" becomes "AB2".
			if(raw_data.getFo_Price1()==null||raw_data.getFo_Price1().equals("")){
				String ioc = raw_data.getFo_Item();
				boolean isFutureShort = ACCInfo.getInstance().isFuture_Short();
				if(isFutureShort
						&&raw_data.getFo_Date1().contains("W")){
					ioc = raw_data.getFo_Item().replace("F", raw_data.getFo_Date1().split("W")[1]);
				}
				write.append("|33="+ioc);
			}else{
				// Options build their product code through TPUtil.replaceOption from the item and
				// the first contract date.
				write.append("|33="+TPUtil.replaceOption(raw_data.getFo_Item(),raw_data.getFo_Date1()));
				
			}
			
			
			
			// Order condition: empty gives O4=0|V5=0, "1" gives O4=1|V5=0, and "2" gives
			// O4=0|V5=1. Any other value adds neither tag, and Fo_Orcn must be non-null.
			if(raw_data.getFo_Orcn().equals("")){
				write.append("|O4=0|V5=0");
			}else if(raw_data.getFo_Orcn().equals("1")){
				write.append("|O4=1|V5=0");
			}else if(raw_data.getFo_Orcn().equals("2")){
				write.append("|O4=0|V5=1");
			}
			
			// The option path writes the leg tags. An empty Fo_BS2 means a single leg, so the
			// leg-two tags V9, W0 and W1 and the tags V6, EL and EM are sent empty, and W2 carries
			// a fixed zero placeholder.
			if(raw_data.getFo_Price1()!=null&&!raw_data.getFo_Price1().equals("")){
				
				if(raw_data.getFo_BS2().equals("")){ //單腳
					write.append("|V6=");
					write.append("|34="+raw_data.getFo_Price1());
					write.append("|V8="+raw_data.getFo_CP1());
					write.append("|EL=");
					write.append("|V9=");
					write.append("|W0=");
					write.append("|W1=");
					write.append("|W2=000000.0000");
					write.append("|EM=");
				}else{		//雙腳
					
					// V6 carries the strategy string when one is set and is sent empty otherwise;
					// a null strategy does not throw here.
					if(raw_data.getFo_Strategy()!=null)
						write.append("|V6="+raw_data.getFo_Strategy());
					else
						write.append("|V6=");
					
					write.append("|34="+raw_data.getFo_Price1());
					write.append("|V8="+raw_data.getFo_CP1());
					// Leg two takes its side from Fo_BS2, its product from replaceOption on
					// Fo_Date2, and its month from the first six characters of Fo_Date2. EM
					// repeats the order volume, so both legs share one quantity.
					write.append("|EL="+raw_data.getFo_BS2());
					write.append("|V9="+TPUtil.replaceOption(raw_data.getFo_Item(), raw_data.getFo_Date2()));
					write.append("|W0="+raw_data.getFo_Date2().substring(0,6));
					write.append("|W1="+raw_data.getFo_CP2());
					write.append("|W2="+raw_data.getFo_Price2());
					write.append("|EM="+raw_data.getFo_Vol());
				}
				
				// The position kind becomes W3 as 0, 1 or 2 for the three kind strings shown. Any
				// other value, including an empty one, sends W3 with no value.
				if(raw_data.getFo_Kind().equals("新倉"))
					write.append("|W3=0");
				else if(raw_data.getFo_Kind().equals("平倉"))
					write.append("|W3=1");
				else if(raw_data.getFo_Kind().equals("當沖"))
					write.append("|W3=2");
				else
					write.append("|W3=");
				
			}else{
				
				// For futures, a non-empty Fo_BS2 adds the second leg's month, side and product.
				// The product gets the same weekly F replacement as leg one, but uses the text
				// after W in Fo_Date2.
				if(!raw_data.getFo_BS2().equals("")){
					
					write.append("|W0="+raw_data.getFo_Date2().substring(0,6));
					write.append("|EL="+raw_data.getFo_BS2());
					String ioc = raw_data.getFo_Item();
					boolean isFutureShort = ACCInfo.getInstance().isFuture_Short();
					if(isFutureShort
							&&raw_data.getFo_Date2().contains("W")){
						ioc = raw_data.getFo_Item().replace("F", raw_data.getFo_Date2().split("W")[1]);
					}
					write.append("|V9="+ioc);
				}
				
				// The futures path maps the position kind exactly as the option path does.
				if(raw_data.getFo_Kind().equals("新倉"))
					write.append("|W3=0");
				else if(raw_data.getFo_Kind().equals("平倉"))
					write.append("|W3=1");
				else if(raw_data.getFo_Kind().equals("當沖"))
					write.append("|W3=2");
				else
					write.append("|W3=");
				
				// Only the futures path ends the message with a trailing separator; option
				// messages end with the W3 value.
				write.append("|");
				
			}
			
			result[0] = write.toString();
			result[1] = write.toString();
		}else if(status.equals("5")){//期貨委託-刪單
			result = new String[2];
			StringBuffer write = new StringBuffer();
			
			write.append("00=1|07=F|O2=TIMEX");
			write.append("|08="+raw_data.getAccount_BID().substring(0,4)+"|09="+raw_data.getAccount_BID().substring(4));
			
			write.append("|13=A|14=D|15=0");
			write.append("|V4="+raw_data.getAccount_IP());
			write.append("|16="+raw_data.getAccount_ID());
			write.append("|17="+raw_data.getAccount_AC().substring(0,6)+"|18="+raw_data.getAccount_AC().substring(6));
			write.append("|21="+TPUtil.getDate(server_time).replaceAll(":", "")+"|22="+TPUtil.getTime(server_time).replaceAll(":", ""));
			write.append("|11=GPHONE|24=p");
			write.append("|36="+raw_data.getFo_OdoSerial());
			write.append("|46="+raw_data.getFo_Odo());
			
			result[0] = write.toString();
			result[1] = write.toString();
		}else if(status.equals("6")){//期貨委託-改量
			result = new String[2];
			StringBuffer write = new StringBuffer();
			
			write.append("00=1|07=F|O2=TIMEX");
			write.append("|08="+raw_data.getAccount_BID().substring(0,4)+"|09="+raw_data.getAccount_BID().substring(4));
			write.append("|13=A|14=C|15=0");
			write.append("|V4="+raw_data.getAccount_IP());
			write.append("|16="+raw_data.getAccount_ID());
			write.append("|17="+raw_data.getAccount_AC().substring(0,6)+"|18="+raw_data.getAccount_AC().substring(6));
			write.append("|21="+TPUtil.getDate(server_time).replaceAll(":", "")+"|22="+TPUtil.getTime(server_time).replaceAll(":", ""));
			write.append("|11=GPHONE|24=p");
			write.append("|36="+raw_data.getFo_OdoSerial());
			write.append("|46="+raw_data.getFo_Odo());
			write.append("|37="+raw_data.getFo_Vol());
			
			result[0] = write.toString();
			result[1] = write.toString();
		}else if(status.equals("7")){//期貨委託-變更
			result = new String[2];
			StringBuffer write = new StringBuffer();
			
			write.append("00=1|07=F|O2=TIMEX");
			write.append("|08="+raw_data.getAccount_BID().substring(0,4)+"|09="+raw_data.getAccount_BID().substring(4));
			write.append("|13=A|14=3|15=0");
			write.append("|V4="+raw_data.getAccount_IP());
			write.append("|16="+raw_data.getAccount_ID());
			write.append("|17="+raw_data.getAccount_AC().substring(0,6)+"|18="+raw_data.getAccount_AC().substring(6));
			write.append("|21="+TPUtil.getDate(server_time).replaceAll(":", "")+"|22="+TPUtil.getTime(server_time).replaceAll(":", ""));
			write.append("|11=GPHONE|24=p");
			write.append("|36="+raw_data.getFo_OdoSerial());
			write.append("|46="+raw_data.getFo_Odo());
			write.append("|30="+raw_data.getFo_Vol());
			
			if(raw_data.getFo_Price().equals("M")){
				write.append("|27=1");
			}else if(raw_data.getFo_Price().equals("N")){
				write.append("|27=5");
			}else{
				write.append("|27=2");
			}
			
			if(raw_data.getFo_Price().equals("M")||raw_data.getFo_Price().equals("N")){
				write.append("|31=0.000000");	
			}else{
				write.append("|31="+raw_data.getFo_Price());
			}

			if(raw_data.getFo_Orcn().equals("")){
				write.append("|O4=0|V5=0");
			}else if(raw_data.getFo_Orcn().equals("1")){
				write.append("|O4=1|V5=0");
			}else if(raw_data.getFo_Orcn().equals("2")){
				write.append("|O4=0|V5=1");
			}
			
			result[0] = write.toString();
			result[1] = write.toString();
		}
		
		return result;
	}

	/**
	 * Builds comma-separated field lists for broker code DCN and passes each one through trans16,
	 * so both returned strings have a zero character after every character. The number argument
	 * selects the message, and numbers not listed here return an empty array.
	 */
	private static String[] RawData_DCN(String number)
	{
		String[] re = new String[0];
		if (number.equals("1"))
		{
			re = new String[2];
			StringBuffer encodes = new StringBuffer();
			// Stock new order: the first field is 0, followed by session code 0, 20 or 30 for
			// normal, odd-lot and after-hours sessions. Any other session, including intraday,
			// writes nothing at all, so every later field moves one position left.
			encodes.append("0,");
			if (raw_data.getStock_market().equals("S_MARKET_NORMAL"))
				encodes.append("0,");
			else if (raw_data.getStock_market().equals("S_MARKET_SHARE"))
				encodes.append("20,");
			else if (raw_data.getStock_market().equals("S_MARKET_AFTER"))
				encodes.append("30,");

			// The branch and account are copied whole, unlike the split tags of RawData_CSC.
			encodes.append(raw_data.getAccount_BID() + ",");
			encodes.append(raw_data.getAccount_AC() + ",");

			// Markets 01, 02 and 06 map to the exchange names shown. Any other market code adds no
			// field, which again shifts the columns.
			String market = raw_data.getMarket();
			if (market.equals("01"))
				encodes.append("TAIEX,");
			else if (market.equals("02"))
				encodes.append("TAISDAQ,");
			else if (market.equals("06"))
				encodes.append("TAIEMG,");

			encodes.append(raw_data.getStock_id() + ",");
			// The side is compared to 'A' and 'B', the same codes 65 and 66 that the other
			// builders use, and maps to 1 and 2; other values write nothing.
			if (raw_data.getStock_bs() == 'A')
				encodes.append("1,");
			else if (raw_data.getStock_bs() == 'B')
				encodes.append("2,");
			encodes.append(raw_data.getStock_ordersum() + ",");
			// A price of exactly "0" is sent as an empty field. Any other text, including "0.00",
			// is copied as it stands.
			if (raw_data.getStock_price().equals("0"))
				encodes.append(",");
			else
				encodes.append(raw_data.getStock_price() + ",");
			// The price kind defaults to 0 and maps the characters '1', '3', '5' and '2' to 1, 2,
			// 10 and 21. An after-hours session then overrides the result to 21, whatever the
			// price type.
			String price = "0";
			if (raw_data.getStock_pricetype() == '1')
				price = "1";
			else if (raw_data.getStock_pricetype() == '3')
				price = "2";
			else if (raw_data.getStock_pricetype() == '5')
				price = "10";
			else if (raw_data.getStock_pricetype() == '2')
				price = "21";
			if (raw_data.getStock_market().equals("S_MARKET_AFTER"))
				price = "21";
			encodes.append(price + ",");
			// Trade type characters '!' to '$' (33 to 36) map to 0, 3, 4 and 10. This is the last
			// field, so it carries no trailing comma, and an unknown trade type leaves the message
			// ending in a comma.
			if (raw_data.getStock_tradetype() == '!')
				encodes.append("0");
			else if (raw_data.getStock_tradetype() == '"')
				encodes.append("3");
			else if (raw_data.getStock_tradetype() == '#')
				encodes.append("4");
			else if (raw_data.getStock_tradetype() == '$')
				encodes.append("10");
			// trans16 runs on the same text for both slots, so the two elements are equal.
			re[0] = trans16(encodes.toString());
			re[1] = trans16(encodes.toString());
		} // 1
		else if (number.equals("2"))
		{
			re = new String[2];
			StringBuffer encodes = new StringBuffer();
			
			// Deletion starts with action code 30 and then sends the session string itself rather
			// than a numeric session code, followed by trade date, order number, serial and
			// branch, with no account.
			encodes.append("30,");
			encodes.append(raw_data.getStock_market() + ",");
			encodes.append(raw_data.getTrade_date() + ",");
			encodes.append(raw_data.getStock_odo() + ",");
			encodes.append(raw_data.getStock_odoserial() + ",");
			encodes.append(raw_data.getAccount_BID());
			
			re[0] = trans16(encodes.toString());
			re[1] = trans16(encodes.toString());
			
		} // 2
		else if (number.equals("3"))
		{
			re = new String[2];
			StringBuffer encodes = new StringBuffer();
			
			// Quantity change uses action code 20 with the same identifiers as deletion and ends
			// with the new Stock_ordersum.
			encodes.append("20,");
			encodes.append(raw_data.getStock_market() + ",");
			encodes.append(raw_data.getTrade_date() + ",");
			encodes.append(raw_data.getStock_odo() + ",");
			encodes.append(raw_data.getStock_odoserial() + ",");
			encodes.append(raw_data.getAccount_BID() + ",");
			encodes.append(raw_data.getStock_ordersum());
			
			re[0] = trans16(encodes.toString());
			re[1] = trans16(encodes.toString());
		} // 3
		else if (number.equals("4"))
		{
			re = new String[2];
			StringBuffer encodes = new StringBuffer();
			String FO_TYPE = "";
			
			// Futures or option order: the second field is 1 for futures and 2 for options,
			// depending on whether Fo_Price1 is empty. FO_TYPE records the same choice so later
			// steps can branch on it.
			encodes.append("0,");
			if (raw_data.getFo_Price1() == null 
					|| raw_data.getFo_Price1().equals(""))
			{
				encodes.append("1,");
				FO_TYPE = "F";
			}
			else
			{
				encodes.append("2,");
				FO_TYPE = "O";
			}
			
			encodes.append(raw_data.getAccount_BID()+",");
			encodes.append(raw_data.getAccount_AC()+",");
			// The exchange field is the fixed name TAIMEX for every futures and option order.
			encodes.append("TAIMEX,");
			
			if (FO_TYPE.equals("F"))
			{
				// With the futures-short flag, the product is FI plus the item plus the text after
				// W in Fo_Date1. If a second month exists and either date is weekly, a second FI
				// product joined with | follows. Without the flag only FI plus the item is
				// written, even for weekly dates.
				if (ACCInfo.getInstance().isFuture_Short())
				{
					encodes.append("FI");
					encodes.append(raw_data.getFo_Item());
					if (raw_data.getFo_Date1().contains("W"))
						encodes.append(raw_data.getFo_Date1().split("W")[1]);
					
					if (!raw_data.getFo_Date2().equals("") 
							&& (raw_data.getFo_Date1().contains("W") 
								|| raw_data.getFo_Date2().contains("W")))
					{
						encodes.append("|");
						encodes.append("FI");
						encodes.append(raw_data.getFo_Item());
						if (raw_data.getFo_Date2().contains("W"))
							encodes.append(raw_data.getFo_Date2().split("W")[1]);
					}
					encodes.append(",");
				}
				else
				{
					encodes.append("FI"+raw_data.getFo_Item()+",");
				}
			}
			else
			{
				// Option products come from TPUtil.replaceOption. An empty or equal second month
				// writes one code. Two different months write both codes joined by |, unless
				// replaceOption produces the same code for both, in which case one code is
				// written.
				if (raw_data.getFo_Date2().equals(""))
				{
					encodes.append(com.drateto.securities.utility.TPUtil
							.replaceOption(raw_data.getFo_Item(), 
									raw_data.getFo_Date1())+",");
				}
				else if (raw_data.getFo_Date2().equals(raw_data.getFo_Date1())){
					encodes.append(com.drateto.securities.utility.TPUtil
							.replaceOption(raw_data.getFo_Item(), 
									raw_data.getFo_Date1())+",");
				}
				else if (!raw_data.getFo_Date2().equals("") 
						&& !raw_data.getFo_Date2().equals(raw_data.getFo_Date1())){
					String first = com.drateto.securities.utility.TPUtil
							.replaceOption(raw_data.getFo_Item(), 
									raw_data.getFo_Date1());
					String second = com.drateto.securities.utility.TPUtil
							.replaceOption(raw_data.getFo_Item(), 
									raw_data.getFo_Date2());
					if(first.equals(second))
						encodes.append(first+",");
					else
						encodes.append(first+"|"+second+",");
				}
			}

			// The contract month is the first six characters of Fo_Date1, so a weekly date such as
			// "123456W2" sends 123456.
			encodes.append(raw_data.getFo_Date1().substring(0,6)+",");
			
			// The option strike becomes integer text. A value without a dot is multiplied by ten,
			// so "9500" becomes 95000; a value with a dot only loses the dot, so "12.5" becomes
			// 125. Text that is not an integer once the dot is gone throws NumberFormatException.
			if(FO_TYPE.equals("O")){
				String opprice = raw_data.getFo_Price1();
				if(opprice.indexOf(".")==-1)
					opprice = Integer.toString(Integer.parseInt(opprice)*10);
				else
					opprice = opprice.substring(0, opprice.indexOf("."))+
						opprice.substring(opprice.indexOf(".")+1,opprice.length());
				
				// The strike is followed by 1 for call C or 2 for put P, and any other call/put
				// value adds no field. Futures send two zero fields in place of strike and
				// call/put.
				encodes.append(opprice+",");
				if (raw_data.getFo_CP1().equals("C"))
					encodes.append("1,");
				else if (raw_data.getFo_CP1().equals("P"))
					encodes.append("2,");	
			}
			else
				encodes.append("0,"+"0,");

			// The first-leg side is 1 for B and 2 for any other value, including an empty one.
			if (raw_data.getFo_BS1().equals("B"))
				encodes.append("1,");
			else
				encodes.append("2,");

			// A second leg writes its month, then either two zeros (futures) or its strike and
			// call/put (options), then its side. Without a second leg, four zero fields keep the
			// column count unchanged.
			if(!raw_data.getFo_BS2().equals("")) 
			{
				if(FO_TYPE.equals("F")){
					encodes.append(raw_data.getFo_Date2().substring(0,6)+",");
					encodes.append("0,"+"0,");
				}
				else{
					encodes.append(raw_data.getFo_Date2().substring(0,6)+",");
					// The second-leg strike uses the same conversion as the first: multiply by ten
					// when there is no dot, otherwise drop the dot.
					String opprice2 = raw_data.getFo_Price2();
					if(opprice2.indexOf(".")==-1)
							opprice2 = Integer.toString(Integer.parseInt(opprice2)*10);
					else
						opprice2 = opprice2.substring(0, opprice2.indexOf("."))+
								opprice2.substring(opprice2.indexOf(".")+1,opprice2.length());
					
					encodes.append(opprice2+",");
					if (raw_data.getFo_CP2().equals("C"))
						encodes.append("1,");
					else if (raw_data.getFo_CP2().equals("P"))
						encodes.append("2,");	
				}
				
					// The second-leg side writes a field only for B or S, unlike the first leg,
					// which defaults to 2.
					if (raw_data.getFo_BS2().equals("B"))
						encodes.append("1,");
					else if (raw_data.getFo_BS2().equals("S"))
						encodes.append("2,");				
			}
			else{
				encodes.append("0,"+"0,"+"0,"+"0,");
			}

			// Volume comes first, then price and price kind. M and N send an empty price field
			// with kind 10 or 15; any other value is copied as the price with kind 0.
			encodes.append(raw_data.getFo_Vol()+",");
			if (raw_data.getFo_Price().equals("M"))
				encodes.append(","+"10"+",");
			else if (raw_data.getFo_Price().equals("N"))
				encodes.append(","+"15"+",");
			else
			{
				encodes.append(raw_data.getFo_Price()+",");
				encodes.append("0,");
			}
			
			// The escaped kind strings map to 0, 1 and 4, and any other kind, including an empty
			// one, maps to 2.
			if(raw_data.getFo_Kind().equals("\u65b0\u5009"))
				encodes.append(""+"0"+",");
			else if(raw_data.getFo_Kind().equals("\u5e73\u5009"))
				encodes.append(""+"1"+",");
			else if(raw_data.getFo_Kind().equals("\u7576\u6c96"))
				encodes.append(""+"4"+",");
			else
				encodes.append(""+"2"+",");
			
			// Order condition empty, "1" or "2" becomes 0, 10 or 20 as the final field; other
			// values write nothing, leaving a trailing comma.
			if(raw_data.getFo_Orcn().equals("")){
				encodes.append(""+"0");
			}
			else if(raw_data.getFo_Orcn().equals("1")){
				encodes.append(""+"10");
			}
			else if(raw_data.getFo_Orcn().equals("2")){
				encodes.append(""+"20");
			}			
			re[0] = trans16(encodes.toString());
			re[1] = trans16(encodes.toString());
		}// 4
		else if (number.equals("5"))
		{
			re = new String[2];
			StringBuffer enc = new StringBuffer();
			// Futures deletion: code 30, then 1 when the account type is F and 2 otherwise, then
			// serial, order number and branch.
			enc.append("30,");
			
			if(raw_data.getAccount_type().equals("F"))
				enc.append("1,");
			else
				enc.append("2,");
			
			enc.append(raw_data.getFo_OdoSerial()+",");
			enc.append(raw_data.getFo_Odo()+",");
			enc.append(raw_data.getAccount_BID());
			
			re[0] = trans16(enc.toString());
			re[1] = trans16(enc.toString());
		}//5
		else if (number.equals("6"))
		{
			re = new String[2];
			StringBuffer enc = new StringBuffer();
			// Futures quantity change: code 20, the same identifiers as deletion, then the new
			// Fo_Vol as the last field.
			enc.append("20,");
			
			if(raw_data.getAccount_type().equals("F"))
				enc.append("1,");
			else
				enc.append("2,");
			
			enc.append(raw_data.getFo_OdoSerial()+",");
			enc.append(raw_data.getFo_Odo()+",");
			enc.append(raw_data.getAccount_BID()+",");
			enc.append(raw_data.getFo_Vol());
			
			re[0] = trans16(enc.toString());
			re[1] = trans16(enc.toString());
		}//6
		else if (number.equals("7"))
		{
			re = new String[2];
			StringBuffer enc = new StringBuffer();
			// Futures price change: code 15, order condition mapped to 0, 10 or 20, the
			// account-type flag, the identifiers and account, then price and price kind as in
			// message 4 but without a trailing comma.
			enc.append("15,");
			
			if(raw_data.getFo_Orcn().equals("")){
				enc.append("0,");
			}
			else if(raw_data.getFo_Orcn().equals("1")){
				enc.append("10,");
			}
			else if(raw_data.getFo_Orcn().equals("2")){
				enc.append("20,");
			}			
			
			if(raw_data.getAccount_type().equals("F"))
				enc.append("1,");
			else
				enc.append("2,");

			enc.append(raw_data.getFo_OdoSerial()+",");
			enc.append(raw_data.getFo_Odo()+",");
			enc.append(raw_data.getAccount_BID()+",");
			enc.append(raw_data.getAccount_AC()+",");
			
			// M and N send an empty price followed by kind 10 or 15; a numeric price is followed
			// by kind 0.
			if(raw_data.getFo_Price().equals("M"))
				enc.append(","+"10");
			else if(raw_data.getFo_Price().equals("N"))
				enc.append(","+"15");
			else{
				enc.append(raw_data.getFo_Price()+",");
				enc.append("0");
			}
		
			re[0] = trans16(enc.toString());
			re[1] = trans16(enc.toString());
		}//7
		else if (number.equals("8"))
		{
			re = new String[2];
			StringBuffer enc = new StringBuffer();
			// Message 8 is a list of fixed codes carrying account, amount, bank ID, bank account
			// and currency, with the branch last; the constant fields are written as they stand.
			enc.append("1,");
			enc.append("10,");
			enc.append(raw_data.getAccount_AC()+",");
			enc.append(raw_data.getMONEY()+",");
			enc.append("0,2,1,0,");
			enc.append(raw_data.getBANKID()+",");
			enc.append(raw_data.getBANKACC()+",");
			enc.append("0,100,");
			enc.append(raw_data.getCURR()+",");
			enc.append(raw_data.getAccount_BID());
			
			re[0] = trans16(enc.toString());
			re[1] = trans16(enc.toString());
		}//8
		else if (number.equals("9")){
			re = new String[2];
			StringBuffer enc = new StringBuffer();
			// Message 9 carries the account, bank account and Fo_OdoSerial between the fixed codes
			// 10, 30 and 100, ending with the branch.
			enc.append("10,");
			enc.append(raw_data.getAccount_AC()+",");
			enc.append("30,");
			enc.append(raw_data.getBANKACC()+",");
			enc.append("100,");
			enc.append(raw_data.getFo_OdoSerial()+",");
			enc.append(raw_data.getAccount_BID());
			
			re[0] = trans16(enc.toString());
			re[1] = trans16(enc.toString());
		}//9
		else if (number.equals("10")){
			re = new String[2];
			StringBuffer enc = new StringBuffer();
			// Message 10 sends branch, account, stock ID, quantity and trade date after the codes
			// 10 and 70.
			enc.append("10,");
			enc.append("70,");
			enc.append(raw_data.getAccount_BID()+",");
			enc.append(raw_data.getAccount_AC()+",");
			enc.append(raw_data.getStock_id()+",");
			enc.append(raw_data.getStock_ordersum()+",");
			enc.append(raw_data.getTrade_date());
			
			re[0] = trans16(enc.toString());
			re[1] = trans16(enc.toString());
		}//10
		else if (number.equals("11")){
			re = new String[2];
			StringBuffer enc = new StringBuffer();
			// Message 11 sends the codes 20, 11 and 70, then trade date, serial, order number,
			// branch and account.
			enc.append("20,");
			enc.append("11,");
			enc.append("70,");
			enc.append(raw_data.getTrade_date()+",");
			enc.append(raw_data.getFo_OdoSerial()+",");
			enc.append(raw_data.getFo_Odo()+",");
			enc.append(raw_data.getAccount_BID()+",");
			enc.append(raw_data.getAccount_AC());
			
			re[0] = trans16(enc.toString());
			re[1] = trans16(enc.toString());
		}//11
		else if (number.equals("14")){
			re = new String[2];
			StringBuffer enc = new StringBuffer();
			// Message 14 builds a stock-style order from the Fo_ fields: the side from Fo_BS1
			// (only B or S write a value), then volume and price, then two trailing zero fields.
			enc.append("0,");
			enc.append("0,");
			enc.append("1,");
			enc.append("10,");
			enc.append(raw_data.getAccount_BID()+",");
			enc.append(raw_data.getAccount_AC()+",");
			enc.append(raw_data.getStock_id()+",");
			if (raw_data.getFo_BS1().equals("B"))
				enc.append("1,");
			else if(raw_data.getFo_BS1().equals("S"))
				enc.append("2,");
			enc.append(raw_data.getFo_Vol()+",");
			enc.append(raw_data.getFo_Price()+",");
			enc.append("0,");
			enc.append("0");
			
			re[0] = trans16(enc.toString());
			re[1] = trans16(enc.toString());
		}
		else if (number.equals("15")){
			re = new String[2];
			StringBuffer enc = new StringBuffer();
			// Message 15 cancels by Stock_odo after the codes 30, 0, 1 and 10 and the branch and
			// account.
			enc.append("30,");
			enc.append("0,");
			enc.append("1,");
			enc.append("10,");
			
			enc.append(raw_data.getAccount_BID()+",");
			enc.append(raw_data.getAccount_AC()+",");
			
			enc.append(raw_data.getStock_odo());
			
			re[0] = trans16(enc.toString());
			re[1] = trans16(enc.toString());
		}
		else if (number.equals("16")){
			re = new String[2];
			StringBuffer enc = new StringBuffer();
		      
			// Message 16 sends Fo_Price, a fixed 1 and the currency after the codes 0, 100, 1 and
			// 10 and the branch and account.
			enc.append("0,");
		    enc.append("100,");
		    enc.append("1,");
		    enc.append("10,");
		    enc.append(raw_data.getAccount_BID()+",");
			enc.append(raw_data.getAccount_AC()+",");
			enc.append(raw_data.getFo_Price()+",");
			enc.append("1,");
			
			enc.append(raw_data.getCURR());
			
			re[0] = trans16(enc.toString());
			re[1] = trans16(enc.toString());
		}
		// Numbers 12 and 13, like any other unlisted value, fall through with the empty array.
		return re;
	}
	/**
	 * Builds underscore-separated ESUN fields. Unlike the other builders, the channel prefix is
	 * written before the type is checked, so an unrecognised EN_txCode still returns that prefix
	 * plus one underscore in both elements.
	 */
	private static String[] RawData_ESUN(String EN_txCode,long time){
		StringBuffer mainRaw2Data = new StringBuffer();
		String[] strArray1 = new String[2];
		// Uses the public raw_data.channel field when it is non-empty; otherwise it writes the
		// fixed channel MIGPHONE.
		mainRaw2Data.append((!TextUtils.isEmpty(raw_data.channel))?raw_data.channel:"MIGPHONE");
		mainRaw2Data.append("_");
		
		if(EN_txCode.equals("1")){
			// trade
			mainRaw2Data.append("S");//1
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getAccount_BID()+raw_data.getAccount_AC());//2
			mainRaw2Data.append("_");
			// Fields 3 and 17 both come from TPUtil.getPhoneDateTime for the same time, so they
			// are identical in a stock order.
			mainRaw2Data.append(TPUtil.getPhoneDateTime(time, true));//3
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getSTATE());//4
			mainRaw2Data.append("_");
			mainRaw2Data.append("N");//5
			mainRaw2Data.append("_");
			// Session field: after-hours gives 2 and odd-lot 3. Market 06 is checked before
			// intraday, so an intraday order on market 06 reports 4; everything else, including
			// normal sessions, reports 1.
			mainRaw2Data.append((raw_data.getStock_market().equals("S_MARKET_AFTER"))?"2":(raw_data.getStock_market().equals("S_MARKET_SHARE"))?"3":(raw_data.getMarket().equals("06"))?"4":(raw_data.getStock_market().equals("S_MARKET_INTRADAY"))?"5":"1");//6
			mainRaw2Data.append("_");
			// Trade types 34, 35 and 36 become 3, 4 and A; 33 and every other value become 0.
			mainRaw2Data.append((raw_data.getStock_tradetype()==34)?"3":(raw_data.getStock_tradetype()==35)?"4":(raw_data.getStock_tradetype()==36)?"A":"0");//7
			mainRaw2Data.append("_");
			// A side other than 65 or 66 writes neither a letter nor its separator, so field 8 is
			// absent and the stock ID moves into its place.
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
			// Price type 49 gives 3, 51 gives 2, 50 gives 1, 55 gives 4 and anything else 0, while
			// field 13 always carries the raw price regardless of type.
			mainRaw2Data.append((raw_data.getStock_pricetype()==49)?"3":(raw_data.getStock_pricetype()==51)?"2":(raw_data.getStock_pricetype()==50)?"1":(raw_data.getStock_pricetype()==55)?"4":"0");//12
			mainRaw2Data.append("_");
			mainRaw2Data.append(raw_data.getStock_price());//13
			mainRaw2Data.append("_");
			mainRaw2Data.append("0");//14
			mainRaw2Data.append("_");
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
			// This stop/range branch copies the session string and trade date straight from
			// raw_data instead of deriving codes, and the action letter in field 5 is D.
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
			// A trade type of 99 is sent as A; any other int value is appended as its decimal
			// text.
			if(raw_data.getStock_tradetype()==99){
				mainRaw2Data.append("A");//7
				mainRaw2Data.append("_");
			}else{
				mainRaw2Data.append(raw_data.getStock_tradetype());//7
				mainRaw2Data.append("_");
			}
			// Here the side is read as 1 for buy, giving B, and any other value gives S; this
			// differs from the 65/66 encoding used by the order branch.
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
			// Field 11 is the change volume string as it stands, without the unit multiplication
			// used by the next branch.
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
			// Action letter C; the rest of the layout matches the stop/range branch except for
			// field 11.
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
			// Field 11 is the change volume multiplied by the unit size, so "2" times "1000" gives
			// 2000. Both strings must parse as int, otherwise NumberFormatException is thrown.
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
			// Action letter P; field 11 is a fixed 0 and field 14 carries So_Change_Price instead
			// of the usual 0.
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
			// fMarket "0" gives 1, "1" gives 2, and anything else 0 in field 4.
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
			// Field 6 is O or F from getOrderSort and is written without a separator, so it runs
			// into the following S or D, producing for example "OS" or "FD".
			if(raw_data.getOrderSort()){
				mainRaw2Data.append("O");//6
			}else{
				mainRaw2Data.append("F");
			}//6
			// Strategy "2" marks a double-leg order, sending D with Fo_BS2; otherwise S is sent
			// with Fo_BS1. Both are followed by Fo_allId.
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
			// Price letter N gives kind 2, M gives 1, and anything else 0. N and M then send price
			// 0, while any other value is copied as the price.
			String priceType = raw_data.getFo_Price();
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
			if(priceType.equals("N") || priceType.equals("M")){
				mainRaw2Data.append("0");//11
				mainRaw2Data.append("_");
			}else{
				mainRaw2Data.append(raw_data.getFo_Price());//11
				mainRaw2Data.append("_");
			}
			mainRaw2Data.append("0");//12
			mainRaw2Data.append("_");
			// An empty order condition gives R and "2" gives I; every other value, including "1",
			// gives F.
			String fo_Orcun = raw_data.getFo_Orcn();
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
			
			// The position kind adds field 15 only for the four recognised strings, one of which
			// writes a single space. An empty or unknown kind writes nothing, so the remaining
			// fields shift one place.
			String fo_Kind = raw_data.getFo_Kind();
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
			// Futures stop/range: field 3 is Fo_TradeDate as it stands, even when empty, unlike
			// the lost and auction branches below.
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
			// The second leg's side and item are inserted only when Fo_Modus is N, so such
			// messages have two more fields; getFo_Modus must be non-null.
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
			// An empty or null futures trade date is sent as 0.
			String fo_TradeDate = raw_data.getFo_TradeDate();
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
			// The auction branch sends 0 as the change volume and Fo_Change_Price in field 15 in
			// place of the fixed 0.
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
			// An empty trade date becomes 0 here, as in the futures lost and auction branches.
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
		// The same text fills both slots.
		strArray1[0] = mainRaw2Data.toString();
		strArray1[1] = mainRaw2Data.toString();
		return strArray1;	
	}
	private static String[] RawData_FSC(String type, long initTime)
	{
		// Both slots are assigned at the end, so an unrecognised type returns two empty strings.
		String[] rawData = new String[2];
		StringBuffer buffer = new StringBuffer();
		
		// Stock order: code 0, then session code 0 for S_MARKET_NORMAL, 20 for odd-lot or
		// intraday, and 30 for anything else, so unknown sessions are treated as after-hours.
		if(type.equals("1"))
		{
			buffer.append("0");
			buffer.append(",");
			
			if(raw_data.getStock_market()=="S_MARKET_NORMAL")
			{
				buffer.append("0");
				buffer.append(",");
			}
			else
			{
				if(raw_data.getStock_market()=="S_MARKET_SHARE" || raw_data.getStock_market()=="S_MARKET_INTRADAY")
				{
					buffer.append("20");
					buffer.append(",");
				}
				else
				{
					buffer.append("30");
					buffer.append(",");
				}
				
				
			}
			buffer.append(raw_data.getAccount_BID());
			buffer.append(",");
			buffer.append(raw_data.getAccount_AC());
			buffer.append(",");
			// Market 01 writes TAIEX; every other market code, including 06, writes TAISDAQ.
			if(raw_data.getMarket().equals("01"))
			{
				buffer.append("TAIEX");
				buffer.append(",");
			}
			else
			{
				buffer.append("TAISDAQ");
				buffer.append(",");
			}
			
			buffer.append(raw_data.getStock_id());
			buffer.append(",");
			// Side 65 gives 1 and every other value gives 2.
			if(raw_data.getStock_bs()==65)
			{
				buffer.append(1);
				buffer.append(",");
			}
			else
			{
				buffer.append(2);
				buffer.append(",");
			}
			buffer.append(raw_data.getStock_ordersum());
			buffer.append(",");
			// Only limit type 52 sends a price; every other type sends an empty price field.
			if( raw_data.getStock_pricetype()==52 )//限價
			{
				buffer.append(raw_data.getStock_price());
				buffer.append(",");
			}
			else
			{
				buffer.append(",");
			}
			// Price type 49 gives 1, 51 gives 2, 55 gives 10, 53 and 50 both give 21, and anything
			// else gives 0.
			if( raw_data.getStock_pricetype()==49)//市價
			{
				buffer.append("1");
				buffer.append(",");
			}
			else
			if( raw_data.getStock_pricetype()==51  )
			{
				buffer.append("2");
				buffer.append(",");
			}
			else
			if( raw_data.getStock_pricetype()==55 )//收盤
			{
				buffer.append("10");
				buffer.append(",");
			}
			else
			if( raw_data.getStock_pricetype()== 53)//零股定價
			{
				buffer.append("21");
				buffer.append(",");
			}
			else
			if( raw_data.getStock_pricetype()==50)
			{
				buffer.append("21");
				buffer.append(",");
			}
			else
			{
				buffer.append("0");
				buffer.append(",");
			}
			// Trade type 36 gives 10, 34 gives 3, 35 gives 4, and anything else 0, including 33.
			if( raw_data.getStock_tradetype()==36 )//普通
			{
				buffer.append("10");
				buffer.append(",");
			}
			else
			if(raw_data.getStock_tradetype()==34 )//融資
			{
				buffer.append("3");
				buffer.append(",");
			}
			else
			if( raw_data.getStock_tradetype()== 35)//融券
			{
				buffer.append("4");
				buffer.append(",");
			}
			else
			{
				buffer.append("0");
				buffer.append(",");
			}
			
			// The order condition is the final field; an unrecognised value leaves the message
			// ending in a comma.
			if(raw_data.getSo_Orcn().equals("SO_ROD"))
			{
				buffer.append("0");
			}
			else if(raw_data.getSo_Orcn().equals("SO_FOK"))
			{
				buffer.append("10");
			}
			else if(raw_data.getSo_Orcn().equals("SO_IOC"))
			{
				buffer.append("20");
			}
	
		}
		else
		if(type.equals("2"))
		{
			// Deletion code 30 with the session string, trade date, serial, order number, branch
			// and account; the serial comes before the order number here, the reverse of
			// RawData_DCN.
			buffer.append("30");
			buffer.append(",");
			
			buffer.append(raw_data.getStock_market());
			buffer.append(",");
			buffer.append(raw_data.getTrade_date());
			buffer.append(",");
			buffer.append(raw_data.getStock_odoserial());
			buffer.append(",");
			buffer.append(raw_data.getStock_odo());
			buffer.append(",");
			buffer.append(raw_data.getAccount_BID());
			buffer.append(",");
			buffer.append(raw_data.getAccount_AC());
			
		}
		else 
		if(type.equals("3"))
		{
			// Quantity change code 20: the same identifiers as deletion plus the new quantity.
			buffer.append("20");
			buffer.append(",");
			
			buffer.append(raw_data.getStock_market());
			buffer.append(",");
			buffer.append(raw_data.getTrade_date());
			buffer.append(",");
			buffer.append(raw_data.getStock_odoserial());
			buffer.append(",");
			buffer.append(raw_data.getStock_odo());
			buffer.append(",");
			buffer.append(raw_data.getAccount_BID());
			buffer.append(",");
			buffer.append(raw_data.getAccount_AC());
			buffer.append(",");
			buffer.append(raw_data.getStock_ordersum());
		}
		else 
		if(type.equals("A"))
		{		
			// Price change code 15: the same identifiers plus Stock_price, with the session sent
			// as its raw string.
			buffer.append("15");
			buffer.append(",");
			
			buffer.append(raw_data.getStock_market());
			buffer.append(",");
			buffer.append(raw_data.getTrade_date());
			buffer.append(",");
			buffer.append(raw_data.getStock_odoserial());
			buffer.append(",");
			buffer.append(raw_data.getStock_odo());
			buffer.append(",");
			buffer.append(raw_data.getAccount_BID());
			buffer.append(",");
			buffer.append(raw_data.getAccount_AC());
			buffer.append(",");
			buffer.append(raw_data.getStock_price());
		}
		else 
		if(type.equals("10") )//兩融初始查詢
		{
			// Type 10 sends the codes 0 and 70, the start date, branch, account, exchange TAIEX,
			// stock, a fixed 1, quantity, price and two zeros.
			buffer.append("0");
			buffer.append(",");
			buffer.append("70");
			buffer.append(",");			
			buffer.append(raw_data.getsdate());
			buffer.append(",");
			raw_data.getpdate();
			buffer.append(raw_data.getAccount_BID());
			buffer.append(",");
			buffer.append(raw_data.getAccount_AC());
			buffer.append(",");
			buffer.append("TAIEX");
			buffer.append(",");
			buffer.append(raw_data.getStock_id());
			buffer.append(",");
			buffer.append("1");
			buffer.append(",");
			buffer.append(raw_data.getStock_ordersum());
			buffer.append(",");
			buffer.append(raw_data.getStock_price());
			buffer.append(",");
			buffer.append("0");
			buffer.append(",");
			buffer.append("0");	
			
		}
		

		rawData[0] = buffer.toString();
		rawData[1] = buffer.toString();
		
		return rawData;
	}
	
	private static String[] RawData_FUL(String type, long initTime)
	{
		// As in RawData_FSC, both slots are filled at the end, so an unrecognised type gives two
		// empty strings.
		String[] rawData = new String[2];
		StringBuffer buffer = new StringBuffer();
		
		if(type.equals("1"))
		{
			buffer.append("0");
			buffer.append(",");
			
			// Session code 0 for normal and 20 for odd-lot; intraday and every other session fall
			// into 30, where RawData_FSC sends 20 for intraday.
			if(raw_data.getStock_market().equals("S_MARKET_NORMAL"))
			{
				buffer.append("0");
				buffer.append(",");
			}
			else if (raw_data.getStock_market().equals("S_MARKET_SHARE"))
			{
				buffer.append("20");
				buffer.append(",");
			}
			else
			{
				buffer.append("30");
				buffer.append(",");
			}
			
			buffer.append(raw_data.getAccount_BID());
			buffer.append(",");
			buffer.append(raw_data.getAccount_AC());
			buffer.append(",");
			// Market 01 writes TAIEX and every other code TAISDAQ.
			if(raw_data.getMarket().equals("01"))
			{
				buffer.append("TAIEX");
				buffer.append(",");
			}
			else
			{
				buffer.append("TAISDAQ");
				buffer.append(",");
			}
			
			buffer.append(raw_data.getStock_id());
			buffer.append(",");
			if(raw_data.getStock_bs()==65)
			{
				buffer.append(1);
				buffer.append(",");
			}
			else
			{
				buffer.append(2);
				buffer.append(",");
			}
			buffer.append(raw_data.getStock_ordersum());
			buffer.append(",");
			// Only limit type 52 sends a price; every other type leaves the price field empty.
			if( raw_data.getStock_pricetype()==52 )//限價
			{
				buffer.append(raw_data.getStock_price());
				buffer.append(",");
			}
			else
			{
				buffer.append(",");
			}
			// The price-kind mapping matches RawData_FSC: 49, 51 and 55 give 1, 2 and 10, 53 and
			// 50 give 21, and anything else 0.
			if( raw_data.getStock_pricetype()==49)//市價
			{
				buffer.append("1");
				buffer.append(",");
			}
			else
			if( raw_data.getStock_pricetype()==51  )
			{
				buffer.append("2");
				buffer.append(",");
			}
			else
			if( raw_data.getStock_pricetype()== 53)//零股定價
			{
				buffer.append("21");
				buffer.append(",");
			}
			else
			if( raw_data.getStock_pricetype()==50)
			{
				buffer.append("21");
				buffer.append(",");
			}
			else 
			if( raw_data.getStock_pricetype()==55 )//收盤
			{
				buffer.append("10");
				buffer.append(",");
			}
			else
			{
				buffer.append("0");
				buffer.append(",");
			}	
			
			// The trade type has no trailing comma; it ends the message unless stock matching is
			// enabled.
			if( raw_data.getStock_tradetype()== 36 )//普通
			{
				buffer.append("10");
			}
			else if(raw_data.getStock_tradetype()==34 )//融資
			{
				buffer.append("3");
			}
			else if( raw_data.getStock_tradetype()== 35)//融券
			{
				buffer.append("4");
			}
			else
			{
				buffer.append("0");
			}	
			// When ACCInfo reports matching enabled, a comma and the condition code follow; an
			// unrecognised condition leaves the value empty after that comma.
			if(ACCInfo.getInstance().isOpenStockMatching())
			{
				String tradeCondition = "";
				if(raw_data.getSo_Orcn().equals("SO_ROD"))
				{
					tradeCondition = "0";
				}
				else if(raw_data.getSo_Orcn().equals("SO_FOK"))
				{
					tradeCondition = "10";
				}
				else if(raw_data.getSo_Orcn().equals("SO_IOC"))
				{
					tradeCondition = "20";
				}
				
				buffer.append(",");
				buffer.append(tradeCondition);
			}	
		}
		else
		if(type.equals("2"))
		{
			// Deletion and quantity change match RawData_FSC field for field, sending the raw
			// session string.
			buffer.append("30");
			buffer.append(",");
			
			buffer.append(raw_data.getStock_market());
			buffer.append(",");
			buffer.append(raw_data.getTrade_date());
			buffer.append(",");
			buffer.append(raw_data.getStock_odoserial());
			buffer.append(",");
			buffer.append(raw_data.getStock_odo());
			buffer.append(",");
			buffer.append(raw_data.getAccount_BID());
			buffer.append(",");
			buffer.append(raw_data.getAccount_AC());	
		}
		else 
		if("3".equals(type))
		{
			buffer.append("20");
			buffer.append(",");
			
			buffer.append(raw_data.getStock_market());
			buffer.append(",");
			buffer.append(raw_data.getTrade_date());
			buffer.append(",");
			buffer.append(raw_data.getStock_odoserial());
			buffer.append(",");
			buffer.append(raw_data.getStock_odo());
			buffer.append(",");
			buffer.append(raw_data.getAccount_BID());
			buffer.append(",");
			buffer.append(raw_data.getAccount_AC());
			buffer.append(",");
			buffer.append(raw_data.getStock_ordersum());
		}
		else 
		if("A".equals(type))
		{		
			// Price change code 15 converts the session to 0, 20 or 30 as in message 1, where
			// RawData_FSC sends the raw session string.
			buffer.append("15");
			buffer.append(",");
			
			if(raw_data.getStock_market().equals("S_MARKET_NORMAL"))
			{
				buffer.append("0");
				buffer.append(",");
			}
			else if (raw_data.getStock_market().equals("S_MARKET_SHARE"))
			{
				buffer.append("20");
				buffer.append(",");
			}
			else
			{
				buffer.append("30");
				buffer.append(",");
			}				
			
			buffer.append(raw_data.getTrade_date());
			buffer.append(",");
			buffer.append(raw_data.getStock_odoserial());
			buffer.append(",");
			buffer.append(raw_data.getStock_odo());
			buffer.append(",");
			buffer.append(raw_data.getAccount_BID());
			buffer.append(",");
			buffer.append(raw_data.getAccount_AC());
			buffer.append(",");
			buffer.append(raw_data.getStock_price());
		}
		else 
		if(type.equals("10") )//兩融初始查詢
		{
			// Type 10 sends the same fields in the same order as RawData_FSC type 10.
			buffer.append("0");
			buffer.append(",");
			buffer.append("70");
			buffer.append(",");
			
			buffer.append(raw_data.getsdate());
			buffer.append(",");
			buffer.append(raw_data.getAccount_BID());
			buffer.append(",");
			buffer.append(raw_data.getAccount_AC());
			buffer.append(",");
			buffer.append("TAIEX");
			buffer.append(",");
			buffer.append(raw_data.getStock_id());
			buffer.append(",");
			buffer.append("1");
			buffer.append(",");
			buffer.append(raw_data.getStock_ordersum());
			buffer.append(",");
			buffer.append(raw_data.getStock_price());
			buffer.append(",");
			buffer.append("0");
			buffer.append(",");
			buffer.append("0");	
		}
		
		rawData[0] = buffer.toString();
		rawData[1] = buffer.toString();
		
		return rawData;
	}

    /**
     * Builds HNS messages as name=value pairs joined by |, with the transaction details wrapped in
     * parentheses and followed by the login id and a sign_time from TPUtil.getPhoneDateTime(logid)
     * passed through timeformat. An unmatched VT_TYPE returns two empty strings.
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
            // Stock messages use so=012, while futures and bank messages use 65A and the fund
            // message W02.
            raw_str.append("012");
            raw_str.append("|");
            //交易日期
            raw_str.append("odate=");
            // odate comes from TPUtil.getDate for the log time as it stands, without removing
            // colons.
            raw_str.append(TPUtil.getDate(logid));
            raw_str.append("|");
            //交易內容
            raw_str.append("(");
            //分公司代號及帳號
            raw_str.append("acno=");
            // The branch and account are joined by a dash without padding, unlike the futures
            // branches.
            raw_str.append(raw_data.getAccount_BID() + "-" + raw_data.getAccount_AC());
            raw_str.append("|");
            //股票代號
            raw_str.append("cmp=");
            // getFullStr right-pads the stock ID with spaces to six characters.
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
            // The order type defaults to 0, and only '"' and '#' (34 and 35) change it to 3 and 4,
            // so '!' and '$' both send 0.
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
            // TransPrice0 scales the price to two implied decimals and pads it to seven digits, so
            // "12.5" becomes 0001250; a price that is not numeric throws NumberFormatException.
            raw_str.append(TransPrice0("7", pricestr));
            raw_str.append("|");
            // Price type '1' gives 9, '3' gives 1, '2' gives 5 and anything else 2; an after-hours
            // session then overrides the result with an underscore.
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
            // The unit is parsed for every session, so getstock_unit must be an int string even
            // for odd-lot orders, and it must not be zero for the division below.
            int lotZie = Integer.parseInt(raw_data.getstock_unit());
            //判斷是否為零股交易
            if (raw_data.getStock_market().equals("S_MARKET_SHARE")) {
                 // Odd-lot quantities are sent in shares. Other sessions divide by the unit, so
                 // 3000 with unit "1000" gives 3 and 2500 gives 2 after integer division; the
                 // result is padded to four digits, as in 0003.
                 _ordersum = raw_data.getStock_ordersum();
            }
            else {
                _ordersum = raw_data.getStock_ordersum() / lotZie;
            }
            vol = String.format("%1$04d", _ordersum);

            raw_str.append("onos=");
            raw_str.append(vol);
            raw_str.append("|");
            // The exchange field is 3 for after-hours, 2 for odd-lot and 0 otherwise; market 06
            // also adds an empty broker pair inside the parentheses.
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
            raw_str.append("65A");
            raw_str.append("|");
            //交易日期
            raw_str.append("odate=");
            raw_str.append(TPUtil.getDate(logid));
            raw_str.append("|");
            // The futures account is the last six characters of the branch ID, a dash, and the
            // account parsed as int and zero-padded to seven digits, so "12345" becomes 0012345. A
            // branch shorter than six characters throws, and a non-numeric account throws
            // NumberFormatException.
            String account_BID = raw_data.getAccount_BID();
            String acno = String.format("%1$07d", Integer.parseInt(raw_data.getAccount_AC()));
            //分公司代號及帳號
            raw_str.append("(");
            raw_str.append("acno=");
            raw_str.append(account_BID.substring(account_BID.length() - 6, account_BID.length()) + "-" + acno);
            raw_str.append("|");

            // The order is futures unless Fo_Price1 is set, in which case it is an option; fo is
            // sent as 1 or 2 to match.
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
                // The futures product is FI plus the item, plus the text after W in Fo_Date1 when
                // the short flag is set and the date is weekly.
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
            raw_str.append(raw_data.getFo_CP1());
            raw_str.append("|");

            //履約年月
            raw_str.append("settlem1=");
            // settlem1 is the first six characters of Fo_Date1.
            raw_str.append(raw_data.getFo_Date1().substring(0, 6));
            raw_str.append("|");

            //買賣別
            raw_str.append("bs1=");
            raw_str.append(raw_data.getFo_BS1());
            raw_str.append("|");


            // Leg prices go through TPUtil.converLong and are padded to twelve digits; a missing
            // price sends twelve zeros.
            String spri1 = "";
            //成交價1
            if ((raw_data.getFo_Price1() != null) && (!raw_data.getFo_Price1().equals(""))) {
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
            // A second contract month writes a second product code. Without one, comm2 is six
            // spaces, cp2 and bs2 are single spaces and settlem2 is six zeros, keeping the field
            // widths fixed.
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
                raw_str.append("      ");
                raw_str.append("|");
            }

            String cp2 = raw_data.getFo_CP2();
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
                pristr = pristr.replaceFirst("0", "-");
            }
            //成交價格
            raw_str.append("pri=");
            raw_str.append(pristr);
            raw_str.append("|");

            // The order type stays M for M and N for N, and any other value is sent as a limit, L.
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

            // Only the two kind strings give 0 or 1 and anything else is a space. Day trading is
            // reported separately through dt_id, which is Y when isfo_DayTrade is true.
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
            raw_str.append("|");
        }
        else if (VT_TYPE.equals("5") || VT_TYPE.equals("6")) {
            //交易類別
            raw_str.append("so=");
            // Futures deletion (5) and change (6) put acno outside the parentheses and before
            // odate, and tx_type 0 or 1 tells them apart.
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
            // Type 7 sends tx_type 0 with the new price padded to twelve digits (zeros for M and
            // N), the account type as otype, the order type, the order condition and the serial.
            // An empty condition sends an empty value.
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
            // Type 8 is a bank transfer: the amount is parsed as an int and padded to ten digits,
            // followed by the securities and customer bank identifiers and the currency.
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
            // Type 9 takes odate from Fo_TradeDate rather than the log time, and identifies the
            // record by serial and currency.
            raw_str.append("65A");
            raw_str.append("|");
            //交易日期
            raw_str.append("odate=");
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
            // Type 12 is a fund message with so=W02 and no odate, built entirely from the fund
            // getters. The closing parenthesis follows a separator and is followed directly by
            // id=.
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
        // Both slots get the same text.
        rawdata[0] = raw_str.toString();
        rawdata[1] = raw_str.toString();
        return rawdata;
    }

    /**
     * Builds MLS messages. Stock messages 1, 2, 3 and A use name=value pairs whose names depend on
     * the stock mode, while futures, bank and query messages are positional values each followed
     * by |. Any other str returns an empty array, and every call logs the type and the first
     * string through Logger.debug.
     */
    private static String[] RawData_MLS(String str, long i_time) {
        String[] result = new String[0];
        if (str.equals("1"))//股票下單
        {
            // The mode picks the naming style. A uses names such as BrokerID and LoginID, B uses
            // brokerId and loginId. After-hours and non-06 odd-lot or intraday orders use B, and
            // the rest use A.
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

            // Every MLS message starts with a separator, so the first field is preceded by |.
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

            // tradeKind is sent only in normal and after-hours modes: 34, 35 and 36 give 3, 4 and
            // 8, and anything else gives 0.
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
            // The password field holds the MD5 utility's digest of getAccount_PW, not the password
            // itself.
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
            // For deletion (2), mode 4 also uses the B naming, unlike messages 1, 3 and A.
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
            // Deletion, quantity-change and price-change messages always send channel g and ignore
            // the external-link channel.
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
            // For quantity change (3), only after-hours uses the B naming, and the quantity is
            // named modifyQty under B and quantity under A.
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
            // For price change (A), the naming rule is the same as message 3, and the price is
            // copied without the market-type override of message 1.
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

            // Futures or option order: order_term is O when a strike (Fo_Price1) is present and F
            // otherwise. The message lists values without names, each followed by |.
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
                // A futures product is FI plus the item, plus the text after W when the short flag
                // is set and the date is weekly; otherwise the conditional appends an empty
                // string.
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

            // The second-leg block of product, month, side, strike and call/put is added only when
            // isfo_Double is true; Fo_Date2 then needs six characters.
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
                // The order condition keeps "2" and "1" and turns anything else into 0.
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
            // Message 7 sends account, bank ID, bank account and amount, followed by the shared
            // trailer of channel, IP, hashed password and login ID.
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
            // Message 8 identifies an order by Fo_Odo, the serial and getfo_OdoSerialNumber.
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
            // Message 9 is a query by trade date, branch, account and stock, with the data-list
            // flag N and no password.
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
            // Message 10 is a futures price change that applies the same price, trade-method and
            // order-condition rules as message 4.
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
            // Messages 11 and 11a share a layout. The price types 市價 and 停損市價 send 0 instead of
            // getPRICE, and the product is Fo_Item with the full Fo_Date1 rather than a
            // six-character month.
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

            // An empty PRICE_S is sent as 0 and a PRICE_M of 1 is sent as 0; otherwise each is
            // sent as it stands.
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

            // Message 11 sends a zero strike and N; 11a sends the public overseas option strike
            // and call/put fields.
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
            // Message 14 names its fields with |key= prefixes. orderDate is always sent empty, and
            // marketPrice and orderType are fixed.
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

        // The log reads result[0] only when a branch filled the array, so an unknown type logs an
        // empty string.
        Logger.debug("kindIndex : " + str);
        Logger.debug("raw.toString() : " + (result.length > 0 ? result[0] : ""));
        return result;
    }

    /**
     * Builds the order strings: versions 1-3 use the stock layout,
     * versions 4-7 the futures/options layout.
     */
    private static String[] RawData_PLS(String version) {
        // Versions other than 1 to 7 return this empty array.
        String[] return_String = new String[0];
        if (version.equals("1") || version.equals("2") || version.equals("3")) {
            return_String = new String[2];
            StringBuffer tib_struc = new StringBuffer();
            // The stock layout is fixed-width: account type, branch, account, a three-character
            // sub-account (spaces when null), seven spaces, then the session string.
            tib_struc.append(raw_data.getAccount_type());
            tib_struc.append(raw_data.getAccount_BID());
            tib_struc.append(raw_data.getAccount_AC());
            if (raw_data.getAccount_SecondAC() != null) {
                tib_struc.append(raw_data.getAccount_SecondAC());
            } else {
                tib_struc.append("   ");
            }
            tib_struc.append("       ");
            tib_struc.append(raw_data.getStock_market());
            // Actions 1, 2 and 3 map to 00, 03 and 04; any other action adds no characters, which
            // shifts every later fixed-width field.
            if (raw_data.getStock_action() == 1) {
                tib_struc.append("00");
            } else if (raw_data.getStock_action() == 2) {
                tib_struc.append("03");
            } else if (raw_data.getStock_action() == 3) {
                tib_struc.append("04");
            }

            // Only trade types 33 to 35 write a digit; 36 and any other value write nothing.
            if (raw_data.getStock_tradetype() == 33) {
                tib_struc.append("0");
            } else if (raw_data.getStock_tradetype() == 34) {
                tib_struc.append("3");
            } else if (raw_data.getStock_tradetype() == 35) {
                tib_struc.append("4");
            }

            String stock_id = raw_data.getStock_id();
            // The stock ID is right-padded with spaces to twelve characters; longer IDs are kept
            // whole.
            while (stock_id.length() < 12) {
                stock_id += " ";
            }
            tib_struc.append(stock_id);
            // The price flag is H for 49, - for 50, L for 51, and a space otherwise.
            if (raw_data.getStock_pricetype() == 49) {
                tib_struc.append("H");
            } else if (raw_data.getStock_pricetype() == 50) {
                tib_struc.append("-");
            } else if (raw_data.getStock_pricetype() == 51) {
                tib_struc.append("L");
            } else if (raw_data.getStock_pricetype() == 52) {
                tib_struc.append(" ");
            } else {
                tib_struc.append(" ");
            }
            // price scaled to two implied decimals
            StringBuffer _price = new StringBuffer(raw_data.getStock_price());
            // Two implied decimals: "12" becomes 1200, "12.5" becomes 1250, "12.34" becomes 1234,
            // and "12.345" becomes 12345 and then loses its last digit to give 1234. The result is
            // zero-padded to seven digits, for example 0001250. Four or more decimals leave the
            // dot in place, so parseInt throws.
            int dotIndex = _price.indexOf(".");
            if (dotIndex == -1) {
                _price.append("0");
                _price.append("0");
            } else if (dotIndex == _price.length() - 2) {
                _price.delete(dotIndex, dotIndex + 1);
                _price.append("0");
            } else if (dotIndex == _price.length() - 3) {
                _price.delete(dotIndex, dotIndex + 1);
            } else if (dotIndex == _price.length() - 4) {
                _price.delete(dotIndex, dotIndex + 1);
                _price.delete(_price.length() - 1, _price.length());
            }
            tib_struc.append(String.format("%1$07d", Integer
                    .parseInt(_price.toString())));
            // For action 2 in an odd-lot session, the volume sent is getAccount_ENumber minus the
            // order quantity, so 1000 minus 300 gives 700; otherwise it is the quantity itself.
            // Either value is zero-padded to eight digits.
            int order_volume = raw_data.getStock_ordersum();
            if (raw_data.getStock_action() == 2
                    && raw_data.getStock_market().equals("S_MARKET_SHARE")) {
                order_volume = Integer.parseInt(raw_data.getAccount_ENumber())
                        - raw_data.getStock_ordersum();
            }
            tib_struc.append(String.format("%1$08d", order_volume));
            if (raw_data.getStock_bs() == 65) {
                tib_struc.append("B");
            } else if (raw_data.getStock_bs() == 66) {
                tib_struc.append("S");
            }
            // A missing order number is replaced by five spaces to keep the width.
            if (raw_data.getStock_odo() != null
                    && !raw_data.getStock_odo().equals("")) {
                tib_struc.append(raw_data.getStock_odo());
            } else {
                tib_struc.append("     ");
            }
            tib_struc.append(raw_data.getTrade_date());
            tib_struc.append("          ");
            // Element 0 ends at the fixed trailer. Element 1 then appends the login ID padded to
            // fourteen characters, and because append mutates tib_struc, element 0 must be taken
            // first.
            tib_struc.append("53");
            return_String[0] = tib_struc.toString();
            String account_ID = raw_data.getAccount_ID();
            while (account_ID.length() < 14) {
                account_ID += " ";
            }
            return_String[1] = tib_struc.append(account_ID).toString();
        } else if (version.equals("4") || version.equals("5")
                || version.equals("6")|| version.equals("7")) {
            return_String = new String[2];
            StringBuffer 委託 = new StringBuffer();
            // The futures layout starts with the account combination string and an action code: 1
            // gives 00, 3 gives 04, 2 gives 05 and 4 gives 07.
            委託.append(raw_data.getAccount_Combination());
            if (raw_data.getStock_action() == 1) {
                委託.append("00");
            } else if (raw_data.getStock_action() == 3) {
                委託.append("04");
            } else if (raw_data.getStock_action() == 2) {
                委託.append("05");
            } else if (raw_data.getStock_action() == 4) {
                委託.append("07");
            }
            // only: futures order (no first-leg price); otherwise option
            boolean only = false;
            if (raw_data.getFo_Price1() != null
                    && !raw_data.getFo_Price1().equals("")) {
                only = false;
            } else {
                only = true;
            }
            String vv = raw_data.getFo_Item();
            if (ACCInfo.getInstance().isFuture_Short()
                    && raw_data.getFo_Date1().contains("W")){
                if(only&&raw_data.getFo_Date1().contains("W")){
                    vv = raw_data.getFo_Item()+raw_data.getFo_Date1().split("W")[1];
                }
            }
            if (!only){//選
                vv = TPUtil.replaceOption(raw_data.getFo_Item(),raw_data.getFo_Date1());
            }
            // Product codes are padded with spaces to six characters. Futures codes get FI
            // prefixed unless it is already present, so "AB2" becomes "FIAB2 ". substring(0, 2)
            // requires at least two characters.
            StringBuffer item1 = new StringBuffer(vv);
            if (raw_data.getFo_Price1() != null
                    && !raw_data.getFo_Price1().equals("")) {

                while (item1.length() < 6) {
                    item1.append(" ");
                }
            } else {
                if (!(item1.substring(0, 2).equals("FI"))) {
                    item1.insert(0, "FI");
                }
                while (item1.length() < 6) {
                    item1.append(" ");
                }
            }
            委託.append(item1.toString());

            // Call/put 1 is a space when empty, followed by the first six characters of Fo_Date1.
            if (raw_data.getFo_CP1().equals("")) {
                委託.append(" ");
            } else {
                委託.append(raw_data.getFo_CP1());
            }
            委託.append(raw_data.getFo_Date1().substring(0, 6));

            // The strike uses three implied decimals and eight digits: "9500" gives 09500000,
            // "12.5" gives 00012500, and "12.3456" gives 00012345 after the last digit is dropped.
            // An empty strike becomes eight spaces; getFo_Price1 must be non-null here.
            if (raw_data.getFo_Price1().equals("")) {
                委託.append("        ");
            } else {
                StringBuffer _price = new StringBuffer(raw_data.getFo_Price1());
                int dotIndex = _price.indexOf(".");
                if (dotIndex == -1) {
                    _price.append("0");
                    _price.append("0");
                    _price.append("0");
                } else if (dotIndex == _price.length() - 2) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.append("0");
                    _price.append("0");
                } else if (dotIndex == _price.length() - 3) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.append("0");
                } else if (dotIndex == _price.length() - 4) {
                    _price.delete(dotIndex, dotIndex + 1);
                } else if (dotIndex == _price.length() - 5) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.delete(_price.length() - 1, _price.length());
                }

                委託.append(String.format("%1$08d", Integer.parseInt(_price
                        .toString())));
            }
            // Order price M writes eight zeros and marks a market order. Any other value,
            // including N, goes through the same three-decimal scaling and must parse as an int.
            boolean isMarket = false;
            if (raw_data.getFo_Price().equals("M")) {
                委託.append("00000000");
                isMarket = true;
            } else {
                StringBuffer _price = new StringBuffer(raw_data.getFo_Price());
                int dotIndex = _price.indexOf(".");
                if (dotIndex == -1) {
                    _price.append("0");
                    _price.append("0");
                    _price.append("0");
                } else if (dotIndex == _price.length() - 2) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.append("0");
                    _price.append("0");
                } else if (dotIndex == _price.length() - 3) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.append("0");
                } else if (dotIndex == _price.length() - 4) {
                    _price.delete(dotIndex, dotIndex + 1);
                } else if (dotIndex == _price.length() - 5) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.delete(_price.length() - 1, _price.length());
                }

                委託.append(String.format("%1$08d", Integer.parseInt(_price
                        .toString())));
            }

            // The volume is padded to three digits and reused for leg two.
            String v1 = String.format("%1$03d", Integer.parseInt(raw_data
                    .getFo_Vol()));
            委託.append(v1);
            委託.append(raw_data.getFo_BS1());
            // p2 is true when Fo_BS2 is set. The second product gets the same weekly and FI
            // handling using Fo_Date2, or six spaces when there is no second leg.
            boolean p2 = true;
            if (raw_data.getFo_BS2().equals("")) {
                p2 = false;
            }
            if (p2) {

                String vvv = raw_data.getFo_Item();
                if (ACCInfo.getInstance().isFuture_Short()
                        && raw_data.getFo_Date2().contains("W")){
                    if(only&&raw_data.getFo_Date2().contains("W")){
                        vvv = raw_data.getFo_Item()+raw_data.getFo_Date2().split("W")[1];
                    }
                }
                if (!only){//選
                    vvv = TPUtil.replaceOption(raw_data.getFo_Item(),raw_data.getFo_Date2());
                }
                StringBuffer item2 = new StringBuffer(vvv);
                if (raw_data.getFo_Price2() != null
                        && !raw_data.getFo_Price2().equals("")) {

                    while (item2.length() < 6) {
                        item2.append(" ");
                    }
                } else {
                    if (!(item2.substring(0, 2).equals("FI"))) {
                        item2.insert(0, "FI");
                    }
                    while (item2.length() < 6) {
                        item2.append(" ");
                    }
                }
                委託.append(item2.toString());

            } else {
                委託.append("      ");
            }
            // The call/put, month and strike of leg two become spaces of the right width when
            // empty.
            if (raw_data.getFo_CP2().equals("")) {
                委託.append(" ");
            } else {
                委託.append(raw_data.getFo_CP2());
            }

            if (raw_data.getFo_Date2().equals("")) {
                委託.append("      ");
            } else {
                委託.append(raw_data.getFo_Date2().substring(0, 6));
            }

            if (raw_data.getFo_Price2().equals("")) {
                委託.append("        ");
            } else {
                StringBuffer _price = new StringBuffer(raw_data.getFo_Price2());
                int dotIndex = _price.indexOf(".");
                if (dotIndex == -1) {
                    _price.append("0");
                    _price.append("0");
                    _price.append("0");
                } else if (dotIndex == _price.length() - 2) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.append("0");
                    _price.append("0");
                } else if (dotIndex == _price.length() - 3) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.append("0");
                } else if (dotIndex == _price.length() - 4) {
                    _price.delete(dotIndex, dotIndex + 1);
                } else if (dotIndex == _price.length() - 5) {
                    _price.delete(dotIndex, dotIndex + 1);
                    _price.delete(_price.length() - 1, _price.length());
                }

                委託.append(String.format("%1$08d", Integer.parseInt(_price
                        .toString())));
            }
            // The second leg repeats the first-leg volume, or three spaces when there is no second
            // leg.
            if (p2) {
                委託.append(v1);
            } else {
                委託.append("   ");
            }
            if (raw_data.getFo_BS2().equals("")) {
                委託.append(" ");
            } else {
                委託.append(raw_data.getFo_BS2());
            }
            // The position flag is always a space for futures. For options it is 0 or 1 for the
            // two escaped kind strings, a one-character kind is copied as it stands, and anything
            // else is a space.
            if (only)
                委託.append(" ");
            else if (raw_data.getFo_Kind().equals("\u65b0\u5009"))
                委託.append("0");
            else if (raw_data.getFo_Kind().equals("\u5e73\u5009"))
                委託.append("1");
            else if (raw_data.getFo_Kind().length() == 1)
                委託.append(raw_data.getFo_Kind());
            else
                委託.append(" ");
            // Fo_Mark is used when it is set; otherwise the flag is Y for the escaped day-trade
            // kind and a space for any other kind.
            if(raw_data.getFo_Mark()==null || raw_data.getFo_Mark().equals(""))
            {
                if(raw_data.getFo_Kind().equals("\u7576\u6c96"))
                {
                    委託.append("Y");
                }
                else{
                    委託.append(" ");
                }

            }
            else{
                委託.append(raw_data.getFo_Mark());
            }
            // The price kind is 1 for market M and 2 otherwise. The order condition is a space
            // when empty and is copied otherwise.
            if (isMarket) {
                委託.append("1");
            } else {
                委託.append("2");
            }
            if (raw_data.getFo_Orcn().equals("")) {
                委託.append(" ");
            } else {
                委託.append(raw_data.getFo_Orcn());
            }
            // The serial is left-padded with spaces to five characters, so "12" becomes "   12". A
            // null serial becomes five spaces, and a longer one is kept whole.
            if (raw_data.getFo_OdoSerial() == null) {
                委託.append("     ");
            } else {
                if (raw_data.getFo_OdoSerial().length() < 5) {
                    StringBuffer odoSerial = new StringBuffer(raw_data
                            .getFo_OdoSerial());
                    int length = odoSerial.length();
                    while (length < 5) {
                        odoSerial.insert(0, ' ');
                        length++;
                    }
                    委託.append(odoSerial.toString());

                } else {
                    委託.append(raw_data.getFo_OdoSerial());
                }
            }
            // The trailer is the futures trade date, ten spaces and 53; both elements are
            // identical in the futures layout.
            委託.append(raw_data.getFo_TradeDate());
            委託.append("          ");
            委託.append("53");
            return_String[0] = 委託.toString();
            return_String[1] = 委託.toString();
        }

        return return_String;

    }
    
    /**
     * Builds comma-separated SKIS messages, with no branch ID in the stock order and no name tags.
     */
    private static String[] RawData_SKIS(String type) {
		String[] rawdata = new String[2];
		StringBuffer sb = new StringBuffer();
		// These two settings run on every call before the type is examined, even when the type
		// matches no branch and both strings come back empty.
		TPParameters.getInstance().setMD5(0);
		TPParameters.getInstance().setSIGN(1);
		if (type.equals("1")) {
			// 委託
			sb.append("0,");
			// Session code 0 for normal, 20 for odd-lot or intraday, and 30 for after-hours; an
			// unknown session writes nothing and shifts the later fields.
			if (raw_data.getStock_market().equals("S_MARKET_NORMAL")) {
				sb.append("0,");
			} else if (raw_data.getStock_market().equals("S_MARKET_SHARE") || raw_data.getStock_market().equals("S_MARKET_INTRADAY")) {
				sb.append("20,");
			} else if (raw_data.getStock_market().equals("S_MARKET_AFTER")) {
				sb.append("30,");
			}
			sb.append(raw_data.getAccount_AC() + ",");
			sb.append(raw_data.getStock_id() + ",");
			if (raw_data.getStock_bs() == 65) {
				sb.append("1,");
			} else if (raw_data.getStock_bs() == 66) {
				sb.append("2,");
			}
			sb.append(raw_data.getStock_ordersum() + ",");
			// A price of exactly "0" is sent as an empty field.
			if (raw_data.getStock_price().equals("0")) {
				sb.append(",");
			} else {
				sb.append(raw_data.getStock_price() + ",");
			}
			// Price type 49 gives 1, 51 gives 2, 55 gives 10, 50 or 53 gives 21, and anything else
			// 0.
			String s = "0";
			if (raw_data.getStock_pricetype() == 49) {
				// 1 限價
				s = "1";
			} else if (raw_data.getStock_pricetype() == 51) {
				// 3 市價
				s = "2";
			} else if (raw_data.getStock_pricetype() == 55) {
				// 7 參考限價
				s = "10";
			} else if (raw_data.getStock_pricetype() == 50
					|| raw_data.getStock_pricetype() == 53) {
				// 21 開盤競價
				// 22 收盤競價
				s = "21";
			}
			sb.append(s + ",");
			// Trade types 33, 34, 35, 37 and 36 map to 0, 3, 4, 9 and 10; any other value leaves
			// the field empty before the comma.
			if (raw_data.getStock_tradetype() == 33) {
				// 一般委託 0
				sb.append("0");
			} else if (raw_data.getStock_tradetype() == 34) {
				// 信用賣出 3
				sb.append("3");
			} else if (raw_data.getStock_tradetype() == 35) {
				// 信用買進還券 4
				sb.append("4");
			} else if (raw_data.getStock_tradetype() == 37) {
				// 融券賣出 9
				sb.append("9");
			} else if (raw_data.getStock_tradetype() == 36) {
				// 借券還券 10
				sb.append("10");
			}
			sb.append(",");
			// A null, empty or SO_ROD condition gives 0, SO_FOK gives 10 and SO_IOC gives 20;
			// other values write nothing.
			if (raw_data.getSo_Orcn() == null || raw_data.getSo_Orcn().equals("") || raw_data.getSo_Orcn().equals("SO_ROD")) {
				// ROD
				sb.append("0");
			} else if (raw_data.getSo_Orcn().equals("SO_FOK")) {
				// FOK
				sb.append("10");
			} else if (raw_data.getSo_Orcn().equals("SO_IOC")) {
				// IOC
				sb.append("20");
			}
		} else if (type.equals("2")) {
			// 刪單
			sb.append("30,");
			// Deletion and reduction send the stock price field as it stands before the serial and
			// order number.
			sb.append(raw_data.getStock_price() + ",");// PRICE 空字串
			sb.append(raw_data.getStock_odoserial() + ",");// ORDSERIAL
			sb.append(raw_data.getStock_odo());// ORDNUM
		} else if (type.equals("3")) {
			// 減量
			sb.append("20,");
			sb.append(raw_data.getStock_price() + ",");// PRICE 空字串
			sb.append(raw_data.getStock_odoserial() + ",");// ORDSERIAL
			sb.append(raw_data.getStock_odo() + ",");// ORDNUM
			sb.append(raw_data.getStock_ordersum());// VOLUME
		} else if (type.equals("A")) {
			// 改價
			sb.append("15,");
			sb.append(raw_data.getStock_market() + ",");
			sb.append(raw_data.getStock_odoserial() + ",");// ORDSERIAL
			sb.append(raw_data.getStock_odo() + ",");// ORDNUM
			String priceType = raw_data.getStock_price();
			// The price markers #1, #5 and #9 are sent as an empty price; anything else is copied
			// as it stands.
			if (priceType.equals("#1") || priceType.equals("#5") || priceType.equals("#9")) {
				// 市價
				// 參考市價
				// 漲停價
				sb.append("");// PRICE
			} else {
				sb.append(raw_data.getStock_price());// PRICE
			}
		}
// 期貨		********************************************************************************
		else if (type.equals("4")) {
			// 期貨委託
			sb.append("0,");
			String kind = "";
			// The product kind is 1 or 2 for futures or options when fMarket is 0, and 31 or 32
			// otherwise.
			if (raw_data.getFo_Price1() == null || raw_data.getFo_Price1().equals("")) {
				if (raw_data.getfMarket().equals("0")) {
					sb.append("1,");
				} else {
					sb.append("31,");
				}
				
				// 期貨商品
				kind = "F";
			} else {
				if (raw_data.getfMarket().equals("0")) {
					sb.append("2,");
				} else {
					sb.append("32,");
				}
				
				// 選擇權商品
				kind = "O";
			}
			sb.append(raw_data.getAccount_AC() + ",");
			sb.append("TAIMEX,");
			if (kind.equals("F")) {
				// Weekly detection looks at the second-to-last character of the date. When it is
				// W, FI plus the item plus the last character is sent, so "123456W2" adds "2";
				// dates shorter than two characters throw. Two distinct months send both codes
				// joined by | unless the two codes come out equal.
				if ((!TextUtils.isEmpty(raw_data.getFo_Date2())) && (raw_data.getFo_Date2().equals(raw_data.getFo_Date1()))) {
					// (檔期、買權、賣權、委託價)
					String str = raw_data.getFo_Date1().subSequence(raw_data.getFo_Date1().length() - 2, raw_data.getFo_Date1().length() - 1).toString();
					if (str.equals("W")) {
						// 週契約
						sb.append("FI" + raw_data.getFo_Item() + raw_data.getFo_Date1().substring(raw_data.getFo_Date1().length() - 1) + ",");
					} else {
						sb.append("FI" + raw_data.getFo_Item() + ",");
					}
				} else if (TextUtils.isEmpty(raw_data.getFo_Date2())) {
					String str = raw_data.getFo_Date1().subSequence(raw_data.getFo_Date1().length() - 2, raw_data.getFo_Date1().length() - 1).toString();
					if (str.equals("W")) {
						// 週契約
						sb.append("FI" + raw_data.getFo_Item() + raw_data.getFo_Date1().substring(raw_data.getFo_Date1().length() - 1) + ",");
					} else {
						sb.append("FI" + raw_data.getFo_Item() + ",");
					}
				} else if (!TextUtils.isEmpty(raw_data.getFo_Date2()) && !(raw_data.getFo_Date2().equals(raw_data.getFo_Date1()))) {
					// 多期
					String no1 = "";
					String no2 = "";
					String str = raw_data.getFo_Date1().subSequence(raw_data.getFo_Date1().length() - 2, raw_data.getFo_Date1().length() - 1).toString();
					if (str.equals("W")) {
						// 週契約
						no1 = "FI" + raw_data.getFo_Item() + raw_data.getFo_Date1().substring(raw_data.getFo_Date1().length() - 1);
					} else {
						no1 = "FI" + raw_data.getFo_Item();
					}
					
					str = raw_data.getFo_Date2().subSequence(raw_data.getFo_Date2().length() - 2, raw_data.getFo_Date2().length() - 1).toString();
					if (str.equals("W")) {
						// 週契約
						no2 = "FI" + raw_data.getFo_Item() + raw_data.getFo_Date2().substring(raw_data.getFo_Date2().length() - 1);
					} else {
						no2 = "FI" + raw_data.getFo_Item();
					}
					
					if (no1.equals(no2)) {
						sb.append(no1);
						sb.append(",");
					} else {
						sb.append(no1+"|"+no2);
						sb.append(",");
					}
				}
			} else {
				// 選擇權
				if (raw_data.getFo_Date2().equals("")) {
					// (檔期、買權、賣權、委託價)
					sb.append(TPUtil.replaceOption(raw_data.getFo_Item(), raw_data.getFo_Date1()) + ",");
				} else if (raw_data.getFo_Date2().equals(raw_data.getFo_Date1())) {
					// (檔期、買權、賣權、委託價)
					sb.append(TPUtil.replaceOption(raw_data.getFo_Item(), raw_data.getFo_Date1()) + ",");
				} else if (!raw_data.getFo_Date2().equals("") && !raw_data.getFo_Date2().equals(raw_data.getFo_Date1())) {
					// 多期
					String no1 = TPUtil.replaceOption(raw_data.getFo_Item(), raw_data.getFo_Date1());
					String no2 = TPUtil.replaceOption(raw_data.getFo_Item(), raw_data.getFo_Date2());
					if (no1.equals(no2)) {
						sb.append(no1+",");
					} else {
						sb.append(no1+"|"+no2+",");
					}
				}
			}
			// The contract month uses subSequence(0, 6), so Fo_Date1 needs at least six
			// characters.
			sb.append(raw_data.getFo_Date1().subSequence(0, 6) + ",");
			// The call/put field is 1 for C and 2 for P for options, and 0 for futures.
			if (kind.equals("O")) {
				if (raw_data.getFo_CP1().equals("C")) {
					sb.append("1,");// C:買權,P:賣權
				} else if (raw_data.getFo_CP1().equals("P")) {
					sb.append("2,");
				}
			} else {
				sb.append("0,");
			}
			
			if (raw_data.getFo_BS1().equals("B")) {
				sb.append("1,");// B:買,S:賣
			} else {
				sb.append("2,");
			}
			// For a second leg, futures send its month (cut to six characters only when it
			// contains W) and then 0; options send the six-character month and then 1 or 2.
			// Without a second leg, three zeros fill the month, call/put and side.
			if (!raw_data.getFo_BS2().equals("")) {
				if (kind.equals("F")) {
					if (raw_data.getFo_Date2().contains("W")) {
						sb.append(raw_data.getFo_Date2().substring(0, 6));
						sb.append(",");
					} else {
						sb.append(raw_data.getFo_Date2() + ",");
					}
					sb.append("0,");
				} else {
					sb.append(raw_data.getFo_Date2().substring(0, 6) + ",");
					if (raw_data.getFo_CP2().equals("C")) {
						sb.append("1,");// C:買權,P:賣權
					} else if (raw_data.getFo_CP2().equals("P")) {
						sb.append("2,");
					}
				}
				
				if (raw_data.getFo_BS2().equals("B")) {
					sb.append("1,");// B:買,S:賣
				} else if (raw_data.getFo_BS2().equals("S")) {
					sb.append("2,");
				}
			} else {
				sb.append("0,0,0,");
			}
			sb.append(raw_data.getFo_Vol() + ",");
			// M and N send an empty price with kind 10 or 15; any other value sends the price with
			// kind 0.
			if (raw_data.getFo_Price().equals("M")) {// 市價
				sb.append(",10,");
			} else if (raw_data.getFo_Price().equals("N")) {// 範圍市價
				sb.append(",15,");
			} else {
				sb.append(raw_data.getFo_Price() + ",");
				sb.append("0,");// PRICEKIND::0:限價
			}
			// SHTTYP::0:新倉 1:平倉 4:當沖
			if (raw_data.getFo_Kind().equals("新倉")) {
				sb.append("0,");
			} else if (raw_data.getFo_Kind().equals("平倉")) {
				sb.append("1,");
			} else if (raw_data.getFo_Kind().equals("當沖")) {
				sb.append("4,");
			} else {
				sb.append("2,");
			}
			// An order condition of empty, 1 or 2 gives 0, 10 or 20; other values leave the final
			// field empty.
			if (raw_data.getFo_Orcn().equals("")) {
				// ROD
				sb.append("0");
			} else if (raw_data.getFo_Orcn().equals("1")) {
				// FOK
				sb.append("10");
			} else if (raw_data.getFo_Orcn().equals("2")) {
				// IOC
				sb.append("20");
			}
		} else if (type.equals("5")) {
			// 期貨刪單
			sb.append("30,");
			// Futures deletion and reduction send the account type, serial and order number;
			// reduction also adds the volume.
			sb.append(raw_data.getAccount_type() + ",");
			sb.append(raw_data.getFo_OdoSerial() + ",");// ORDSERIAL
			sb.append(raw_data.getFo_Odo());// ORDNUM
		} else if (type.equals("6")) {
			// 期貨減量
			sb.append("20,");
			sb.append(raw_data.getAccount_type() + ",");
			sb.append(raw_data.getFo_OdoSerial() + ",");// ORDSERIAL
			sb.append(raw_data.getFo_Odo() + ",");// ORDNUM
			sb.append(raw_data.getFo_Vol());// VOLUME
		} else if (type.equals("7")) {
			// Type 7 sends account, currency, amount and 0; type 8 sends account, currency, serial
			// and 90; types 9 and 11 send branch, account and stock ID.
			sb.append(raw_data.getAccount_AC() + ",");
			sb.append(raw_data.getCURR() + ",");
			sb.append(raw_data.getMONEY() + ",");
			sb.append("0");
		} else if (type.equals("8")) {
			// 期貨查詢保證金提領結果
			sb.append(raw_data.getAccount_AC() + ",");
			sb.append(raw_data.getCURR() + ",");
			sb.append(raw_data.getFo_OdoSerial() + ",");
			sb.append("90");
		}else if (type.equals("9")) {
			sb.append(raw_data.getAccount_BID() + ",");
			sb.append(raw_data.getAccount_AC() + ",");
			sb.append(raw_data.getStock_id());
		}else if (type.equals("10")) {
			// 期貨改價
			sb.append("15,");
			// Futures price change: code 15, order condition, account type, identifiers and
			// account, then price and kind as in type 4 but without a trailing comma.
			if (raw_data.getFo_Orcn().equals("")) {
				// ROD
				sb.append("0,");
			} else if (raw_data.getFo_Orcn().equals("1")) {
				// FOK
				sb.append("10,");
			} else if (raw_data.getFo_Orcn().equals("2")) {
				// IOC
				sb.append("20,");
			}
			sb.append(raw_data.getAccount_type() + ",");
			sb.append(raw_data.getFo_OdoSerial() + ",");// ORDSERIAL
			sb.append(raw_data.getFo_Odo() + ",");// ORDNUM
			sb.append(raw_data.getAccount_AC() + ",");
			if (raw_data.getFo_Price().equals("M")) {// 市價
				sb.append(",10");
			} else if (raw_data.getFo_Price().equals("N")) {// 範圍市價
				sb.append(",15");
			} else {
				sb.append(raw_data.getFo_Price() + ",");
				sb.append("0");// PRICEKIND::0:限價
			}
		} else if (type.equals("11")) {
			sb.append(raw_data.getAccount_BID() + ",");
			sb.append(raw_data.getAccount_AC() + ",");
			sb.append(raw_data.getStock_id());
		}
		
		rawdata[0] = sb.toString();
		rawdata[1] = sb.toString();
		
		return rawdata;
	}

	/**
	 * Builds SLS messages in the pipe-separated tag=value style of RawData_CSC, with the channel
	 * tags 11=MTKGPH and 24=G.
	 */
	private static String[] RawData_SLS(String type, long sl_counter) {
		// Unknown types yield an empty array
		String[] rawdata = new String[0];
		StringBuffer sb = new StringBuffer();
		if (type.equals("1")) {// 國內股票委託
			// 下單.........................	
			rawdata = new String[2];
			sb.append("00=1|07=S|O2=TIMEX");
			// Tag 08 takes the first three characters of the branch and tag 09 only its last
			// character. Likewise the account gives tag 17 from the first six characters and tag
			// 18 from the last, so "1234567" gives 123456 and 7.
			String bidString = raw_data.getAccount_BID();
			sb.append("|08=" + bidString.substring(0, 3) 
							+ "|09=" + bidString.substring(bidString.length()-1, bidString.length()));
			sb.append("|13=A|14=I|15=0");
			sb.append("|16=" + raw_data.getAccount_ID());
			String acString = raw_data.getAccount_AC();
			sb.append("|17=" + acString.substring(0, 6) 
							+ "|18=" + acString.substring(acString.length()-1, acString.length()));
			sb.append("|21=" + TPUtil.getDate(sl_counter).replaceAll(":", "") 
							+ "|22=" + TPUtil.getTime(sl_counter).replaceAll(":", ""));
			sb.append("|11=MTKGPH|24=G");
				
			// Trade types 33 and 36 both give 27=0, 34 gives 3 and 35 gives 4; any other value
			// omits tag 27.
			if (raw_data.getStock_tradetype() == 33) {
				// 一般委託 0
				sb.append("|27=0");
			} else if (raw_data.getStock_tradetype() == 34) {
				// 買進或賣出  3
				sb.append("|27=3");
			} else if (raw_data.getStock_tradetype() == 35) {
				// 賣券或買券  4
				sb.append("|27=4");
			} else if (raw_data.getStock_tradetype() == 36) {
				sb.append("|27=0");
			}
			
			// Session tag 28 is 0 for normal, 2 for odd-lot and 3 for after-hours; intraday omits
			// it.
			if (raw_data.getStock_market().equals("S_MARKET_NORMAL")) {
				// 集中市場 0
				sb.append("|28=0");
			} else if (raw_data.getStock_market().equals("S_MARKET_SHARE")) {
				// 零股交易 2
				sb.append("|28=2");
			} else if (raw_data.getStock_market().equals("S_MARKET_AFTER")) {
				// 盤後交易 3
				sb.append("|28=3");
			}
			
			sb.append("|29=" + raw_data.getStock_id());
			// MTK 代表量
			sb.append("|30=" + raw_data.getStock_ordersum());
			// 非競買競賣填價格 MTKPrice("PRICE_KIND_REF_LIMIT_PRICE")
			// 競買填買進價 一填賣出價
			// 市價 MTKPrice("PRICE_KIND_MARKET_PRICE")
			// 漲停價 MTKPrice("PRICE_KIND_UP_PRICE")
			// high MTKPrice("PRICE_KIND_HIGH_PRICE")
			// low MTKPrice("PRICE_KIND_LOW_PRICE")
			// 參考價 MTKPrice("PRICE_KIND_REF_PRICE")
			// 平盤 MTKPrice("PRICE_KIND_MEW_PRICE")
			sb.append("|31=" + raw_data.getStock_price());
			// M8 PRICETYPE ***
			String tmp = "";
			// The price always goes into tag 31 as entered. M8 is 9, 1, 3 or 5 for types 49, 51,
			// 53 and 50, and empty for any other type, including limit 52.
			if (raw_data.getStock_pricetype() == 49) {
				tmp = "9";
			} else if (raw_data.getStock_pricetype() == 51) {
				tmp = "1";
			} else if (raw_data.getStock_pricetype() == 53) {
				// 收盤競價
				tmp = "3";
			} else if (raw_data.getStock_pricetype() == 50) {
				// 開盤競價
				tmp = "5";
			}
			sb.append("|M8=" + tmp);
			// 買賣---|STKTYPE - B:買進 S:賣出
			if (raw_data.getStock_bs() == 65) {
				sb.append("|32=B");
			} else if (raw_data.getStock_bs() == 66) {
				sb.append("|32=S");
			}
		
			rawdata[0] = sb.toString();
			rawdata[1] = sb.toString();
		} else if (type.equals("2")) {// 刪單
			rawdata = new String[2];
			sb.append("00=1|07=S|O2=TIMEX");
			String bidString = raw_data.getAccount_BID();
			sb.append("|08=" + bidString.substring(0, 3) 
							+ "|09=" + bidString.substring(bidString.length()-1, bidString.length()));
			sb.append("|13=A|14=D|15=0");
			sb.append("|16=" + raw_data.getAccount_ID());
			String acString = raw_data.getAccount_AC();
			sb.append("|17=" + acString.substring(0, 6) 
							+ "|18=" + acString.substring(acString.length()-1, acString.length()));
			sb.append("|21=" + TPUtil.getDate(sl_counter).replaceAll(":", "") 
							+ "|22=" + TPUtil.getTime(sl_counter).replaceAll(":", ""));
			// Deletion and reduction identify the order by tags 36 and 46 as in RawData_CSC;
			// reduction also adds tag 37.
			sb.append("|11=MTKGPH|24=G");
			// MTK 下單序號
			sb.append("|36=" + raw_data.getStock_odo());
			// MTK 電文序號
			sb.append("|46=" + raw_data.getStock_odoserial());
			rawdata[0] = sb.toString();
			rawdata[1] = sb.toString();
		} else if (type.equals("3")) { // 減量
			rawdata = new String[2];
			sb.append("00=1|07=S|O2=TIMEX");
			String bidString = raw_data.getAccount_BID();
			sb.append("|08=" + bidString.substring(0, 3) 
							+ "|09=" + bidString.substring(bidString.length()-1, bidString.length()));
			sb.append("|13=A|14=C|15=0");
			sb.append("|16=" + raw_data.getAccount_ID());
			String acString = raw_data.getAccount_AC();
			sb.append("|17=" + acString.substring(0, 6) 
							+ "|18=" + acString.substring(acString.length()-1, acString.length()));
			sb.append("|21=" + TPUtil.getDate(sl_counter).replaceAll(":", "") 
							+ "|22=" + TPUtil.getTime(sl_counter).replaceAll(":", ""));
			sb.append("|11=MTKGPH|24=G");
			// MTK 下單序號
			sb.append("|36=" + raw_data.getStock_odo());
			// MTK 電文序號
			sb.append("|46=" + raw_data.getStock_odoserial());
			sb.append("|37=" + raw_data.getStock_ordersum());
			rawdata[0] = sb.toString();
			rawdata[1] = sb.toString();
		} else if (type.equals("9")) { // 查詢國內委託....
			rawdata = new String[2];
			sb.append("00=r|07=S|O2=TIMEX");
			String bidString = raw_data.getAccount_BID();
			sb.append("|08=" + bidString.substring(0, 3) 
							+ "|09=" + bidString.substring(bidString.length()-1, bidString.length()));
			sb.append("|53=APST|57=I|15=0");
			sb.append("|16=" + raw_data.getAccount_ID());
			String acString = raw_data.getAccount_AC();
			sb.append("|17=" + acString.substring(0, 6) 
							+ "|18=" + acString.substring(acString.length()-1, acString.length()));
			sb.append("|21=" + TPUtil.getDate(sl_counter).replaceAll(":", "") 
							+ "|22=" + TPUtil.getTime(sl_counter).replaceAll(":", ""));
			sb.append("|11=MTKGPH|24=G");
			sb.append("|29=" + raw_data.getStock_id());
			// MTK 日期
			sb.append("|S8=" + raw_data.getsdate());
			sb.append("|44=" + TPUtil.getDate(sl_counter).replaceAll(":", ""));
			rawdata[0] = sb.toString();
			rawdata[1] = sb.toString();
		} else if (type.equals("10")) {
			// APST_TYPE : APST
			// APST_MODE : D
			rawdata = new String[2];
			sb.append("00=r|07=S|O2=TIMEX");
			String bidString = raw_data.getAccount_BID();
			sb.append("|08=" + bidString.substring(0, 3) 
							+ "|09=" + bidString.substring(bidString.length()-1, bidString.length()));
			sb.append("|53=APST|57=D|15=0");
			sb.append("|16=" + raw_data.getAccount_ID());
			String acString = raw_data.getAccount_AC();
			sb.append("|17=" + acString.substring(0, 6) 
							+ "|18=" + acString.substring(acString.length()-1, acString.length()));
			sb.append("|21=" + TPUtil.getDate(sl_counter).replaceAll(":", "") 
							+ "|22=" + TPUtil.getTime(sl_counter).replaceAll(":", ""));
			sb.append("|11=MTKGPH|24=G");
			sb.append("|29=" + raw_data.getStock_id());
			// MTK 日期
			sb.append("|S8=" + raw_data.getsdate());
			sb.append("|44=" + TPUtil.getDate(sl_counter).replaceAll(":", ""));
			rawdata[0] = sb.toString();
			rawdata[1] = sb.toString();
		}
		return rawdata;
	}
    /**
     * Builds TCS messages as semicolon-separated tag=value pairs; an unmatched type returns an
     * empty array.
     */
    private static String[] RawData_TCS(String type, long timeMillis, Context activity) {
        String rawdata[] = new String[]{};

        if(type.equals("1")) {
            rawdata = new String[2];
            StringBuffer sb = new StringBuffer();
            // Every message starts with a message code in tag 0 and the date and time, with colons
            // removed, in tags 1 and 2. Tag 2 has no trailing semicolon because tag 3 is written
            // with a leading one.
            sb.append("0=1001;");
            sb.append("1="+ TPUtil.getDate(timeMillis).replaceAll(":","")+";");
            sb.append("2="+TPUtil.getTime(timeMillis).replaceAll(":",""));
            sb.append(";3=" + raw_data.getAccount_BID() + ";");
            sb.append("4="+raw_data.getAccount_AC()+";"); // 帳號
            sb.append("6="+raw_data.getAccount_IP()+";"); // IP
            sb.append("7=GPHONE;"); //設備
            // Tag 15 is C, F or D for normal, after-hours and odd-lot; intraday omits it.
            if(raw_data.getStock_market().equals("S_MARKET_NORMAL")){
                sb.append("15=C;"); //交易種類
            }else if(raw_data.getStock_market().equals("S_MARKET_AFTER")){
                sb.append("15=F;"); //交易種類
            }else if(raw_data.getStock_market().equals("S_MARKET_SHARE")){
                sb.append("15=D;"); //交易種類
            }
            // The trade type gives tag 16 and the day-trade flag in tag 400: 33, 34 and 35 give 0,
            // 3 and 4 with 400=0, while 36 gives 16=0 with 400=1.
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
            // Tag 18 is the price only for limit type 52 and 0 otherwise. Tag 19 is 9, 5 or 1 for
            // 49, 50 and 51, 0 for a limit with a non-zero price, and 7 for a limit of "0" or any
            // other type.
            if(raw_data.getStock_pricetype() == 49){
                sb.append("18=0;"); //價格
            }else if(raw_data.getStock_pricetype() == 51){
                sb.append("18=0;"); //價格
            }else if(raw_data.getStock_pricetype() == 52){
                sb.append("18="+raw_data.getStock_price()+";"); //價格
            }else{
                sb.append("18=0;"); //價格
            }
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
            if(raw_data.getStock_bs() == 65){
                sb.append("21=B;"); //買賣別 B:買 S:賣
            }else if(raw_data.getStock_bs() == 66){
                sb.append("21=S;"); //買賣別 B:買 S:賣
            }
            // Tags 98 and 239 close the message without a trailing separator.
            sb.append("98="+raw_data.getAccount_ENumber());
            sb.append(";239="+raw_data.getstock_unit());
            rawdata[0] = sb.toString();
            // Element 1 replaces every semicolon with |>, so "0=1001;1=" becomes "0=1001|>1=".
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
            // Deletion (1002) sends the order number, serial and the raw session string; quantity
            // change (1003) adds tag 20.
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
            // Tag 65 is O when a strike is present and F otherwise.
            String isfuture = "";
            if(raw_data.getFo_Price1()!=null && !raw_data.getFo_Price1().equals("")){
                isfuture = "O";
            }else{
                isfuture = "F";
            }
            sb.append("65="+isfuture+";"); //Future:F;Option:O
            if(raw_data.getFo_Price1()!=null && !raw_data.getFo_Price1().equals("")){
                sb.append("66=" + TPUtil.replaceOption(raw_data.getFo_Item(),raw_data.getFo_Date1()) + ";");
            }else{
                // The futures name is looked up in TPParameters' FOIDTRAN map when that map
                // exists, and in ACCInfo's otherwise. A missing entry falls back to the raw item,
                // and a weekly date replaces every F in the name.
                String name = "";
                if(TPParameters.getInstance().getFOIDTRAN() != null){
                    name = TPParameters.getInstance().getFOIDTRAN().get(raw_data.getFo_Item());
                }else{
                    name = ACCInfo.getInstance().getFOIDTRAN().get(raw_data.getFo_Item());
                }
                if(name == null){
                    name = raw_data.getFo_Item();
                }
                if(ACCInfo.getInstance().isFuture_Short()&&raw_data.getFo_Date1().contains("W")){
                    name = name.replace("F",raw_data.getFo_Date1().split("W")[1]);
                }
                sb.append("66=" + name + ";");
            }
            // Tags 67 to 72 carry month, call/put, side, strike and volume for leg one as they
            // stand, with empty values for futures.
            sb.append("67=" + raw_data.getFo_Date1().substring(0, 6) + ";");
            sb.append("68=" + raw_data.getFo_CP1() + ";");
            sb.append("69=" + raw_data.getFo_BS1() + ";");
            sb.append("70=" + raw_data.getFo_Price1() + ";");
            sb.append("72=" + raw_data.getFo_Vol() + ";");
            // Tag 73 is IOC for 2, FOK for 1 and ROD for anything else.
            sb.append("73="+ (raw_data.getFo_Orcn().equals("2") ? "IOC" : raw_data.getFo_Orcn().equals("1") ? "FOK" : "ROD") + ";");
            // Tag 74 is 1, 3 or 2 for M, N and a limit price; tag 75 carries the price only for a
            // limit.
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

            // Tag 76 is 0, 1 or 2 for the three kind strings and empty otherwise.
            if(raw_data.getFo_Kind().equals("新倉")){
                sb.append("76=0;");
            }else if(raw_data.getFo_Kind().equals("平倉")){
                sb.append("76=1;");
            }else if(raw_data.getFo_Kind().equals("當沖")){
                sb.append("76=2;");
            }else{
                sb.append("76=;");
            }
            // With a second leg, tag 77 is the option strategy parsed as an int (so "02" becomes
            // 2, and an empty strategy defaults to 1) or 2 for futures, followed by leg-two tags
            // 90 to 95. Single-leg orders send 77=0.
            if(!raw_data.getFo_BS2().equals("")){
                if(isfuture.equals("O")){
                    if(!TextUtils.isEmpty(raw_data.getFo_Strategy())){
                        sb.append("77="+String.valueOf(Integer.parseInt(raw_data.getFo_Strategy()))+";");
                    }else{
                        sb.append("77=1;");
                    }
                }else{
                    sb.append("77=2;");
                }
                sb.append("90="+isfuture+";");
                if(raw_data.getFo_Price2()!=null && !raw_data.getFo_Price2().equals("")){
                    sb.append("91=" + TPUtil.replaceOption(raw_data.getFo_Item(),raw_data.getFo_Date2()) + ";");
                }else{
                    String name = "";
                    if(TPParameters.getInstance().getFOIDTRAN() != null){
                        name = TPParameters.getInstance().getFOIDTRAN().get(raw_data.getFo_Item());
                    }else{
                        name = ACCInfo.getInstance().getFOIDTRAN().get(raw_data.getFo_Item());
                    }
                    if(name == null){
                        name = raw_data.getFo_Item();
                    }
                    if(ACCInfo.getInstance().isFuture_Short()&&raw_data.getFo_Date2().contains("W")){
                        name = name.replace("F",raw_data.getFo_Date2().split("W")[1]);
                    }
                    sb.append("91=" + name + ";");
                }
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
            // Futures deletion (1012), change (1013) and type 16 (1014) identify the order by
            // Fo_Odo and serial; 1013 adds volume and a tag 98 that ends in a separator.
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
            sb.append("98="+raw_data.getAccount_ENumber()+";");
            rawdata[0] = sb.toString();
            rawdata[1] = sb.toString().replaceAll(";", "|>");
        }else if(type.equals("7")) {
            rawdata = new String[2];
            StringBuffer sb = new StringBuffer();
            // The bank messages 1021 and 1022 add the login ID in tag 9. 1021 sends currency,
            // amount and bank data with a fixed 106=1, and 1022 sends only the stock serial.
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
            // Types 9 and 10 share code 1008 and differ only in tag 5 (1 or 2); both send stock,
            // start date and order date.
            sb.append("0=1008;");
            sb.append("1="+ TPUtil.getDate(timeMillis).replaceAll(":","")+";");
            sb.append("2="+TPUtil.getTime(timeMillis).replaceAll(":",""));
            sb.append(";3=" + raw_data.getAccount_BID() + ";");
            sb.append("4="+raw_data.getAccount_AC()+";");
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
            // Price change (1004) sends the session string, price, order number and serial, then
            // tags 98 and 239.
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
     * Returns two strings for the given broker code and type; raw_data must be assigned before the
     * call.
     */
    public static String[] getRawData(Context context, String broker, String type, long timeMillis) {
        // If no branch below matches the broker, this array with two null elements is what the
        // caller receives.
        String[] rawdata = new String[2];
        // The engine looks for PlaintextFunction.js through the given context, and when present
        // that script takes priority over every broker builder.
        J2V8TranslationEngine engine = new J2V8TranslationEngine(context, "PlaintextFunction.js");
        // a script file, when present, builds the raw data instead of the builders below
        if(engine.checkPathExists()){
            // The script receives raw_data.toJSON() under "0", the type under "1" and the time
            // under "2". A failure while filling the object is printed and the script still runs
            // with whatever was added, and its single result fills both elements.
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
            // Only the TCS builder receives the context.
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
        // raw_data is cleared after every call, including the script path, so each call needs
        // freshly assigned data; a second call without it throws NullPointerException on the first
        // getter.
        raw_data = null;
        return rawdata;
    }

    /**
     * Turns a YYYYMMDD string into the year minus 1911, then the month and day separated by
     * slashes. Any exception, such as from a short or non-numeric input, leaves the input
     * unchanged.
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
     * Reformats a string of at least fourteen characters from YYYYMMDDhhmmss to YYYYMMDD hh:mm:ss.
     * Shorter input throws StringIndexOutOfBoundsException, and characters past the fourteenth are
     * dropped.
     */
    private static String timeformat(String str){
        StringBuffer sb = new StringBuffer();
        str = sb.append(str.substring(0, 8)).append(" ").append(str.substring(8, 10)).append(":").append(str.substring(10, 12)).append(":").append(str.substring(12, 14)).toString();
        return str;
    }

    /**
     * Scales a price to two implied decimals as RawData_PLS does: "12" becomes 1200, "12.5"
     * becomes 1250 and "12.345" becomes 1234. funcode 7 pads to seven digits and 12 to twelve; any
     * other funcode returns an empty string, but only after the price has been parsed.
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
     * Doubles the length by placing a zero character after each character, so "0," becomes '0', 0,
     * ',', 0. Every RawData_DCN message passes through it.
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
     * Right-pads str with spaces to num characters, so getFullStr(6, "1234") gives "1234  ";
     * longer strings come back unchanged, and a null str throws.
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
