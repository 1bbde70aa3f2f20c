package com.drateto.securities.object;
import android.text.TextUtils;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;

/**
 * Builds the comma- or pipe-delimited order text for two broker formats from the shared static
 * raw_data, which must be set before either builder runs; concurrent callers would overwrite each
 * other's input.
 */
public class RawDataExceptions {
    public static RawDataObj raw_data;
    
    /**
     * Returns two identical copies of one comma-separated record chosen by type; an unknown type
     * leaves both entries as an empty string rather than failing.
     */
    private static String[] RawData_SKIS(String type) {
		String[] rawdata = new String[2];
		StringBuffer sb = new StringBuffer();
		// These flags are set on the shared TPParameters instance on every call, before the type
		// is checked, so they change even when the type matches no branch.
		TPParameters.getInstance().setMD5(0);
		TPParameters.getInstance().setSIGN(1);
		if (type.equals("1")) {
			// 委託
			sb.append("0,");
			// A market value matching none of these branches appends nothing, so the next field
			// shifts left by one and the record has one field fewer.
			if (raw_data.getStock_market().equals("S_MARKET_NORMAL")) {
				sb.append("0,");
			} else if (raw_data.getStock_market().equals("S_MARKET_SHARE") || raw_data.getStock_market().equals("S_MARKET_INTRADAY")) {
				sb.append("20,");
			} else if (raw_data.getStock_market().equals("S_MARKET_AFTER")) {
				sb.append("30,");
			}
			sb.append(raw_data.getAccount_AC() + ",");
			sb.append(raw_data.getStock_id() + ",");
			// Buy/sell arrives as a character code, 65 or 66; any other value drops the field and
			// its comma.
			if (raw_data.getStock_bs() == 65) {
				sb.append("1,");
			} else if (raw_data.getStock_bs() == 66) {
				sb.append("2,");
			}
			sb.append(raw_data.getStock_ordersum() + ",");
			// A price of exactly "0" is sent as an empty field, so the comma count stays the same
			// but no price is given.
			if (raw_data.getStock_price().equals("0")) {
				sb.append(",");
			} else {
				sb.append(raw_data.getStock_price() + ",");
			}
			// Price types outside the listed codes are sent as "0" rather than being omitted, so
			// this field is always present.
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
			// An unmatched trade type appends nothing, and the comma after it is still written,
			// leaving an empty field.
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
			// Null, empty and "SO_ROD" all map to the default "0", so a missing time-in-force is
			// treated as ROD.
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
			// Cancel and reduce reuse the price getter in this slot, so the caller decides what is
			// sent there; the trailing comment notes it as an empty string.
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
			// The "#1", "#5" and "#9" price markers are not numeric, so they become an empty price
			// field.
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
			// An empty first option price selects a future ("F"); otherwise the order is treated
			// as an option ("O"). fMarket "0" picks codes 1 and 2, and any other value picks 31
			// and 32.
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
				// The second-to-last character of Fo_Date1 marks a weekly contract. With
				// "202405W2", the 'W' check passes and the symbol gets the trailing "2" appended.
				// Fo_Date1 needs at least two characters, or subSequence throws.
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
			// The first six characters of Fo_Date1 are the contract month, so Fo_Date1 must have
			// at least 6 characters.
			sb.append(raw_data.getFo_Date1().subSequence(0, 6) + ",");
			if (kind.equals("O")) {
				// A call/put value other than "C" or "P" drops this field entirely.
				if (raw_data.getFo_CP1().equals("C")) {
					sb.append("1,");// C:買權,P:賣權
				} else if (raw_data.getFo_CP1().equals("P")) {
					sb.append("2,");
				}
			} else {
				sb.append("0,");
			}
			
			// Any first-leg side other than "B" is sent as sell.
			if (raw_data.getFo_BS1().equals("B")) {
				sb.append("1,");// B:買,S:賣
			} else {
				sb.append("2,");
			}
			// An empty second-leg side means a single-leg order, so three zero placeholders keep
			// the field count fixed.
			if (!raw_data.getFo_BS2().equals("")) {
				if (kind.equals("F")) {
					// A weekly second leg is trimmed to its six-character month; a monthly one is
					// sent whole.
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
			// "M" and "N" leave the price empty and set the price kind to 10 or 15; any other
			// value is sent as a limit price with kind 0.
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
			// Fo_Orcn must be non-null; a value other than "", "1" or "2" appends nothing, leaving
			// the record without its last field.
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
			// In a price change the time-in-force comes second, unlike a new order where it is
			// last; an unmatched value drops the field and its comma.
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
			// Here the price kind ends the record, so no trailing comma is written.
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
	 * Builds a pipe-delimited "key=value" record with a timestamp taken from sl_counter. Only
	 * types 1, 2, 3, 9 and 10 are handled; any other type returns a zero-length array, so callers
	 * must check the length before indexing.
	 */
	private static String[] RawData_SLS(String type, long sl_counter) {
		// Unknown types yield an empty array
		String[] rawdata = new String[0];
		StringBuffer sb = new StringBuffer();
		if (type.equals("1")) {// 國內股票委託
			// 下單.........................	
			rawdata = new String[2];
			sb.append("00=1|07=S|O2=TIMEX");
			String bidString = raw_data.getAccount_BID();
			// Account_BID must have at least 3 characters. Key 08 takes its first three
			// characters, and key 09 its last one.
			sb.append("|08=" + bidString.substring(0, 3) 
							+ "|09=" + bidString.substring(bidString.length()-1, bidString.length()));
			sb.append("|13=A|14=I|15=0");
			sb.append("|16=" + raw_data.getAccount_ID());
			String acString = raw_data.getAccount_AC();
			// Account_AC must have at least 6 characters, or substring throws. Key 17 takes the
			// first six characters, and key 18 the last one.
			sb.append("|17=" + acString.substring(0, 6) 
							+ "|18=" + acString.substring(acString.length()-1, acString.length()));
			// Colons are removed, so a time such as "09:30:15" is sent as "093015".
			sb.append("|21=" + TPUtil.getDate(sl_counter).replaceAll(":", "") 
							+ "|22=" + TPUtil.getTime(sl_counter).replaceAll(":", ""));
			sb.append("|11=MTKGPH|24=G");
				
			// Trade type 36 maps to 0 here, but to 10 in the comma format; type 37 is not handled
			// in this format at all.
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
			
			// Intraday odd-lot is not mapped in this format, so that market leaves out key 28.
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
			// Unmapped price types, including 55, send an empty M8 value rather than leaving out
			// the key.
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
			// Key 44 repeats the request date from sl_counter, while S8 carries the
			// caller-supplied query date.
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
}
