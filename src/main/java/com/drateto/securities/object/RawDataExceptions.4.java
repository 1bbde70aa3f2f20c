package com.drateto.securities.object;

// Builds the two exception-data strings for a raw data record, chosen by a type code.
public class RawDataExceptions
{
	
	/**
	 * Shared static input read by both builders; it must be set before either runs, and concurrent
	 * callers would see each other's record.
	 */
	public static RawDataObj raw_data;
	/**
	 * Returns two identical copies of one comma-separated string; an unknown type code yields two
	 * empty strings. The initTime argument is not read.
	 */
	private static String[] RawData_FSC(String type, long initTime)
	{
		String[] rawData = new String[2];
		StringBuffer buffer = new StringBuffer();
		
		if(type.equals("1"))
		{
			buffer.append("0");
			buffer.append(",");
			
			// These market checks compare with ==, so they match only when the getter returns the
			// same String instance as the literal; an equal string built elsewhere falls through
			// to the else branch and writes 30.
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
			// Only market code 01 maps to TAIEX; every other value, including an unexpected one,
			// writes TAISDAQ.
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
			// A side of 65 ('A') writes 1; any other value writes 2.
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
			// Only price type 52 writes a price; the other types leave the field empty but keep
			// its comma so later fields stay in position.
			if( raw_data.getStock_pricetype()==52 )//限價
			{
				buffer.append(raw_data.getStock_price());
				buffer.append(",");
			}
			else
			{
				buffer.append(",");
			}
			// Type 53 and type 50 both write 21, and unknown types write 0.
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
			
			// This last field has no trailing comma, and an order condition other than these three
			// adds nothing, so the record ends in a comma.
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
			// Types 2, 3 and A share one layout after the leading code (30, 20 or 15). Here the
			// market getter's raw value is written, not the mapped 0/20/30 code.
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
			buffer.append("0");
			buffer.append(",");
			buffer.append("70");
			buffer.append(",");			
			// This branch has no pdate field; getpdate() is called but its result is not appended.
			buffer.append(raw_data.getsdate());
			buffer.append(",");
			raw_data.getpdate();
			buffer.append(raw_data.getAccount_BID());
			buffer.append(",");
			buffer.append(raw_data.getAccount_AC());
			buffer.append(",");
			// The exchange is fixed to TAIEX and the side to 1 whatever the record holds; the
			// string ends in 0,0 with no trailing comma.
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
		

		// Both slots hold the same text; callers get two separate references to equal content.
		rawData[0] = buffer.toString();
		rawData[1] = buffer.toString();
		
		return rawData;
	}
	
	/**
	 * Same layouts as RawData_FSC, with differences: markets are compared with equals(),
	 * S_MARKET_INTRADAY falls to 30, and the order condition is appended only when stock matching
	 * is open.
	 */
	private static String[] RawData_FUL(String type, long initTime)
	{
		String[] rawData = new String[2];
		StringBuffer buffer = new StringBuffer();
		
		if(type.equals("1"))
		{
			buffer.append("0");
			buffer.append(",");
			
			// Unlike RawData_FSC, only S_MARKET_SHARE maps to 20 here.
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
			if( raw_data.getStock_pricetype()==52 )//限價
			{
				buffer.append(raw_data.getStock_price());
				buffer.append(",");
			}
			else
			{
				buffer.append(",");
			}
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
			
			// The trade type field has no trailing comma here; the separator is added just before
			// the condition below, so with matching closed the record ends after the trade type.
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
			// With matching open, an unrecognised order condition still writes the comma followed
			// by an empty field. For example, SO_FOK yields ...,10,10 for an ordinary trade.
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
			buffer.append("15");
			buffer.append(",");
			
			// Type A here writes the mapped market code (0/20/30), whereas RawData_FSC writes the
			// raw market value in the same position.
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
			buffer.append("0");
			buffer.append(",");
			buffer.append("70");
			buffer.append(",");
			
			// The FUL variant skips the pdate call and otherwise matches the FSC type 10 layout
			// field for field.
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

			
}
