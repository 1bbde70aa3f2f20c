package com.drateto.securities.object;
import com.drateto.securities.utility.TPUtil;

public class RawDataExceptions
{
	/**
	 * Shared by every call of RawData_DCN, so a change made between building two requests shows up
	 * in the second one.
	 */
	public static RawDataObj raw_data;

	/**
	 * Builds one comma-separated request string from the static raw_data for the given case number
	 * and returns it twice through trans16, once in each slot. Numbers other than 1 to 11, 14, 15
	 * and 16 return an empty array, so callers must check the length before reading index 0 or 1.
	 * raw_data must be set first, or every handled case throws NullPointerException.
	 */
	private static String[] RawData_DCN(String number)
	{
		String[] re = new String[0];
		if (number.equals("1"))
		{
			re = new String[2];
			StringBuffer encodes = new StringBuffer();
			encodes.append("0,");
			// A market value not listed here appends nothing, so that request has one fewer field
			// and every later field moves one place. The same holds for the market, buy/sell,
			// trade type and call/put mappings that follow.
			if (raw_data.getStock_market().equals("S_MARKET_NORMAL"))
				encodes.append("0,");
			else if (raw_data.getStock_market().equals("S_MARKET_SHARE"))
				encodes.append("20,");
			else if (raw_data.getStock_market().equals("S_MARKET_AFTER"))
				encodes.append("30,");

			encodes.append(raw_data.getAccount_BID() + ",");
			encodes.append(raw_data.getAccount_AC() + ",");

			String market = raw_data.getMarket();
			if (market.equals("01"))
				encodes.append("TAIEX,");
			else if (market.equals("02"))
				encodes.append("TAISDAQ,");
			else if (market.equals("06"))
				encodes.append("TAIEMG,");

			encodes.append(raw_data.getStock_id() + ",");
			if (raw_data.getStock_bs() == 'A')
				encodes.append("1,");
			else if (raw_data.getStock_bs() == 'B')
				encodes.append("2,");
			encodes.append(raw_data.getStock_ordersum() + ",");
			// A price of "0" is sent as an empty field so that the position of every later field
			// stays the same.
			if (raw_data.getStock_price().equals("0"))
				encodes.append(",");
			else
				encodes.append(raw_data.getStock_price() + ",");
			String price = "0";
			if (raw_data.getStock_pricetype() == '1')
				price = "1";
			else if (raw_data.getStock_pricetype() == '3')
				price = "2";
			else if (raw_data.getStock_pricetype() == '5')
				price = "10";
			else if (raw_data.getStock_pricetype() == '2')
				price = "21";
			// After-hours orders always send 21, whatever price type was chosen above.
			if (raw_data.getStock_market().equals("S_MARKET_AFTER"))
				price = "21";
			encodes.append(price + ",");
			if (raw_data.getStock_tradetype() == '!')
				encodes.append("0");
			else if (raw_data.getStock_tradetype() == '"')
				encodes.append("3");
			else if (raw_data.getStock_tradetype() == '#')
				encodes.append("4");
			else if (raw_data.getStock_tradetype() == '$')
				encodes.append("10");
			// Both slots get the same encoded string.
			re[0] = trans16(encodes.toString());
			re[1] = trans16(encodes.toString());
		} // 1
		else if (number.equals("2"))
		{
			re = new String[2];
			StringBuffer encodes = new StringBuffer();
			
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
			
			encodes.append("0,");
			// A missing or empty first option price marks the order as a future (type 1, "F").
			// Anything else marks it as an option (type 2, "O"), and that choice drives the
			// contract, strike and call/put fields below.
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
			encodes.append("TAIMEX,");
			
			if (FO_TYPE.equals("F"))
			{
				if (ACCInfo.getInstance().isFuture_Short())
				{
					encodes.append("FI");
					encodes.append(raw_data.getFo_Item());
					// Only the part after the first "W" is appended. The second leg is joined with
					// "|" only when a second date exists and either date has a "W".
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
				// A second date that is empty or equal to the first sends a single option code.
				// Different dates send two codes joined with "|", unless both resolve to the same
				// code.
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

			// Takes only the first six characters of the first date, so a date shorter than six
			// characters throws StringIndexOutOfBoundsException.
			encodes.append(raw_data.getFo_Date1().substring(0,6)+",");
			
			if(FO_TYPE.equals("O")){
				String opprice = raw_data.getFo_Price1();
				// Strips the decimal point without padding, so the result depends on how many
				// decimals the input had: "8500" becomes "85000", "8500.5" becomes "85005", and
				// "8500.55" becomes "850055". A blank or non-numeric price with no point throws
				// NumberFormatException.
				if(opprice.indexOf(".")==-1)
					opprice = Integer.toString(Integer.parseInt(opprice)*10);
				else
					opprice = opprice.substring(0, opprice.indexOf("."))+
						opprice.substring(opprice.indexOf(".")+1,opprice.length());
				
				encodes.append(opprice+",");
				if (raw_data.getFo_CP1().equals("C"))
					encodes.append("1,");
				else if (raw_data.getFo_CP1().equals("P"))
					encodes.append("2,");	
			}
			else
				encodes.append("0,"+"0,");

			if (raw_data.getFo_BS1().equals("B"))
				encodes.append("1,");
			else
				encodes.append("2,");

			if(!raw_data.getFo_BS2().equals("")) 
			{
				if(FO_TYPE.equals("F")){
					// For a future, the second leg's strike and call/put are sent as zeros. For an
					// option, they are derived the same way as for the first leg.
					encodes.append(raw_data.getFo_Date2().substring(0,6)+",");
					encodes.append("0,"+"0,");
				}
				else{
					encodes.append(raw_data.getFo_Date2().substring(0,6)+",");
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
				
					if (raw_data.getFo_BS2().equals("B"))
						encodes.append("1,");
					else if (raw_data.getFo_BS2().equals("S"))
						encodes.append("2,");				
			}
			else{
				// With no second leg, four zero fields stand in for its date, strike, call/put and
				// buy/sell, keeping the field count fixed.
				encodes.append("0,"+"0,"+"0,"+"0,");
			}

			encodes.append(raw_data.getFo_Vol()+",");
			// "M" and "N" send an empty price and put 10 or 15 in the price-type field. Any other
			// value is sent as the price, followed by type 0.
			if (raw_data.getFo_Price().equals("M"))
				encodes.append(","+"10"+",");
			else if (raw_data.getFo_Price().equals("N"))
				encodes.append(","+"15"+",");
			else
			{
				encodes.append(raw_data.getFo_Price()+",");
				encodes.append("0,");
			}
			
			// Known kinds map to 0, 1 or 4. Any other value, including empty, falls back to 2.
			if(raw_data.getFo_Kind().equals("\u65b0\u5009"))
				encodes.append(""+"0"+",");
			else if(raw_data.getFo_Kind().equals("\u5e73\u5009"))
				encodes.append(""+"1"+",");
			else if(raw_data.getFo_Kind().equals("\u7576\u6c96"))
				encodes.append(""+"4"+",");
			else
				encodes.append(""+"2"+",");
			
			// A value other than "", "1" or "2" appends nothing, so the request ends with the
			// trailing comma of the previous field.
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
			enc.append("30,");
			
			// Only "F" sends 1. Any other account type, including empty, sends 2.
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
			enc.append("15,");
			
			// A value not listed here appends nothing, which drops this field and moves the rest
			// down one place.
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
			
			// Same "M"/"N" rule as case 4, but this is the last field, so there is no trailing
			// comma.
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
			enc.append("0,");
			enc.append("0,");
			enc.append("1,");
			enc.append("10,");
			enc.append(raw_data.getAccount_BID()+",");
			enc.append(raw_data.getAccount_AC()+",");
			enc.append(raw_data.getStock_id()+",");
			// A value other than "B" or "S" appends nothing, which drops this field and moves the
			// rest down one place.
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
		return re;
	}
}
