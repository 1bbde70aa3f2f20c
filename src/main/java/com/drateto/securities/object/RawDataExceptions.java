package com.drateto.securities.object;
import com.drateto.securities.utility.TPUtil;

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
	
	
	private static int STOCK_NORMAL = 0;
	private static int STOCK_AFTER = 1;
	private static int STOCK_SHARE = 2;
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
		int result = STOCK_NORMAL;
		
		// Market "06" uses the _E modes. Every other market code uses the standard modes. A
		// session string that matches nothing falls back to STOCK_NORMAL.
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
		String[] result = new String[]{};
		
		if(status.equals("1")){//委託-新增
			result = new String[2];
			// Both array slots always get the same string, for status values "1" through "7". Any
			// other status returns an empty array, so callers must check its length before reading
			// index 0.
			StringBuffer write = new StringBuffer();
			
			write.append("00=1|07=S");
			write.append("|V4="+raw_data.getAccount_IP());
			// Stock branch IDs split after 3 characters, while the futures branches split after 4.
			// An Account_BID shorter than 3 characters throws StringIndexOutOfBoundsException.
			write.append("|08="+raw_data.getAccount_BID().substring(0,3)+"|09="+raw_data.getAccount_BID().substring(3));
			write.append("|13=A|14=I|15=0");
			write.append("|16="+raw_data.getAccount_ID());
			// The first 6 characters of Account_AC go to field 17 and the rest to field 18. An
			// account shorter than 6 characters throws here.
			write.append("|17="+raw_data.getAccount_AC().substring(0,6)+"|18="+raw_data.getAccount_AC().substring(6));
			// Colons are stripped from the date and time strings, so a value like "12:34:56" is
			// written as "123456".
			write.append("|21="+TPUtil.getDate(server_time).replaceAll(":", "")+"|22="+TPUtil.getTime(server_time).replaceAll(":", ""));
			write.append("|11=GPHONE|24=p");
			
			// Trade types are compared as character codes: 33 through 36 are '!' through '$'. Any
			// other value leaves field 27 out.
			if(raw_data.getStock_tradetype()==33){
				write.append("|27=0");
			}else if(raw_data.getStock_tradetype()==34){
				write.append("|27=3");
			}else if(raw_data.getStock_tradetype()==35){
				write.append("|27=4");
			}else if(raw_data.getStock_tradetype()==36){
				write.append("|27=X");
			}

			// Only the normal, after-hours and odd-lot sessions set field 28. An S_MARKET_INTRADAY
			// order gets no 28, although GetStockMode groups it with S_MARKET_SHARE.
			if(raw_data.getStock_market().equals("S_MARKET_NORMAL")){
				write.append("|28=0");
			}else if(raw_data.getStock_market().equals("S_MARKET_AFTER")){
				write.append("|28=3");
			}else if(raw_data.getStock_market().equals("S_MARKET_SHARE")){ 
				write.append("|28=2");
			}
			
			write.append("|29="+raw_data.getStock_id());
			write.append("|30="+raw_data.getStock_ordersum());
			
			// Price types are character codes '1' through '5'. Only '4' (52) writes the real
			// price. Every other case sends price 0 and puts the price kind in M8.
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
			
			// 65 and 66 are 'A' and 'B', mapped to B and S. Any other value leaves field 32 out.
			if(raw_data.getStock_bs()==65){
				write.append("|32=B");
			}else if(raw_data.getStock_bs()==66){
				write.append("|32=S");
			}
			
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
			// Field 36 takes Stock_odo and field 46 takes Stock_odoserial. The futures cancel and
			// change branches send the same tags with OdoSerial and Odo swapped, so match each
			// branch on its own.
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
			
			// This takes the date with its colons removed, starting at index 6. It needs a
			// formatted date longer than 6 characters, or it returns an empty string or throws.
			write.append("|10="+TPUtil.getDate(server_time).replaceAll(":", "").substring(6));
			write.append("|13=A|14=I|15=0");
			write.append("|16="+raw_data.getAccount_ID());
			write.append("|17="+raw_data.getAccount_AC().substring(0,6)+"|18="+raw_data.getAccount_AC().substring(6));
			write.append("|21="+TPUtil.getDate(server_time).replaceAll(":", "")+"|22="+TPUtil.getTime(server_time).replaceAll(":", ""));
			write.append("|11=GPHONE|24=p");
			
			// "M" and "N" are price-kind markers rather than numbers. Any other Fo_Price is taken
			// as a limit price and written to field 31 as it is.
			if(raw_data.getFo_Price().equals("M")){
				write.append("|27=1");
			}else if(raw_data.getFo_Price().equals("N")){
				write.append("|27=5");
			}else{
				write.append("|27=2");
			}
			
			// Fo_Date1 must be at least 6 characters long, or substring(0,6) throws.
			write.append("|29="+raw_data.getFo_Date1().substring(0,6));
			write.append("|30="+raw_data.getFo_Vol());
			
			if(raw_data.getFo_Price().equals("M")||raw_data.getFo_Price().equals("N")){
				write.append("|31=0.000000");	
			}else{
				write.append("|31="+raw_data.getFo_Price());
			}
			
			write.append("|32="+raw_data.getFo_BS1());
			
			// An empty Fo_Price1 marks a futures order. A set Fo_Price1 marks an option order,
			// whose item code comes from TPUtil.replaceOption.
			if(raw_data.getFo_Price1()==null||raw_data.getFo_Price1().equals("")){
				String ioc = raw_data.getFo_Item();
				boolean isFutureShort = ACCInfo.getInstance().isFuture_Short();
				// For accounts with Future_Short set, a contract month containing "W" puts the
				// text after the first "W" in place of every "F" in the item code. For example,
				// item "TXF" with date "202401W2" becomes "TX2".
				if(isFutureShort
						&&raw_data.getFo_Date1().contains("W")){
					ioc = raw_data.getFo_Item().replace("F", raw_data.getFo_Date1().split("W")[1]);
				}
				write.append("|33="+ioc);
			}else{
				write.append("|33="+TPUtil.replaceOption(raw_data.getFo_Item(),raw_data.getFo_Date1()));
				
			}
			
			
			
			// Fo_Orcn is expected to be "", "1" or "2". Any other value leaves out both O4 and V5.
			// A null Fo_Orcn throws NullPointerException.
			if(raw_data.getFo_Orcn().equals("")){
				write.append("|O4=0|V5=0");
			}else if(raw_data.getFo_Orcn().equals("1")){
				write.append("|O4=1|V5=0");
			}else if(raw_data.getFo_Orcn().equals("2")){
				write.append("|O4=0|V5=1");
			}
			
			if(raw_data.getFo_Price1()!=null&&!raw_data.getFo_Price1().equals("")){
				
				// An empty Fo_BS2 means a single-leg option. The second-leg fields are still
				// written, but empty, with a zero-filled W2 placeholder.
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
					
					// A null strategy is written as an empty V6, not the text "null".
					if(raw_data.getFo_Strategy()!=null)
						write.append("|V6="+raw_data.getFo_Strategy());
					else
						write.append("|V6=");
					
					write.append("|34="+raw_data.getFo_Price1());
					write.append("|V8="+raw_data.getFo_CP1());
					write.append("|EL="+raw_data.getFo_BS2());
					write.append("|V9="+TPUtil.replaceOption(raw_data.getFo_Item(), raw_data.getFo_Date2()));
					write.append("|W0="+raw_data.getFo_Date2().substring(0,6));
					write.append("|W1="+raw_data.getFo_CP2());
					write.append("|W2="+raw_data.getFo_Price2());
					write.append("|EM="+raw_data.getFo_Vol());
				}
				
				// The position kind is matched on the Chinese labels 新倉 (0), 平倉 (1) and 當沖 (2).
				// Anything else sends an empty W3.
				if(raw_data.getFo_Kind().equals("新倉"))
					write.append("|W3=0");
				else if(raw_data.getFo_Kind().equals("平倉"))
					write.append("|W3=1");
				else if(raw_data.getFo_Kind().equals("當沖"))
					write.append("|W3=2");
				else
					write.append("|W3=");
				
			}else{
				
				// A futures spread gets its second-leg date, side and item here. It uses the same
				// Future_Short "W" substitution as the first leg, applied to Fo_Date2.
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
				
				if(raw_data.getFo_Kind().equals("新倉"))
					write.append("|W3=0");
				else if(raw_data.getFo_Kind().equals("平倉"))
					write.append("|W3=1");
				else if(raw_data.getFo_Kind().equals("當沖"))
					write.append("|W3=2");
				else
					write.append("|W3=");
				
				// Only the futures (non-option) new order ends with a trailing "|". No other
				// branch adds one.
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
			// In the futures branches, field 36 takes Fo_OdoSerial and field 46 takes Fo_Odo.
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
			// Field 14 is "3" for a futures change, where the other actions use a letter: I, D or
			// C.
			write.append("|13=A|14=3|15=0");
			write.append("|V4="+raw_data.getAccount_IP());
			write.append("|16="+raw_data.getAccount_ID());
			write.append("|17="+raw_data.getAccount_AC().substring(0,6)+"|18="+raw_data.getAccount_AC().substring(6));
			write.append("|21="+TPUtil.getDate(server_time).replaceAll(":", "")+"|22="+TPUtil.getTime(server_time).replaceAll(":", ""));
			write.append("|11=GPHONE|24=p");
			write.append("|36="+raw_data.getFo_OdoSerial());
			write.append("|46="+raw_data.getFo_Odo());
			// A change sends the full volume in field 30, where the reduce-quantity branch uses
			// field 37.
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
	
	
}
