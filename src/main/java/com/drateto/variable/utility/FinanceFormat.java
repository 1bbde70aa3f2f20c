/*
 * Static helpers that turn quote strings into display text and colors: a fixed-point long scaled
 * by 10,000 and back, limit and up/down color codes, fractional prices written as
 * "integer@numerator|denominator", and price and volume text shortened with unit suffixes. No
 * fields are kept. Each method works only from its arguments plus settings read on each call: the
 * SHOW_FRACTION config property; the MILLION, BILLION, BAIWAN and SUBSCRIPTION_PREFECTURE_DEAL
 * message properties from CommonUtility; skin colors from SkinUtility; and CommonInfo.showMode.
 * Most branches are chosen by the market type code string, and many methods answer "--" for
 * missing input.
 */
package com.drateto.variable.utility;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Properties;

/**
 * 主要是提供處理STKData的函式庫
 *
 */

public class FinanceFormat {
	
	
	
	/**
	 * 將顯示字串轉換成加權指數的整數
	 * @param value
	 * @return
	 */
	public static  long converLong(String value){
		
		// Empty and dash placeholders become 0, so callers cannot tell them from a real zero. Any
		// other non-numeric text throws NumberFormatException from Long.parseLong.
		if (value == null || value.length() == 0 || value.equals("-") || value.equals("--")) {
			return 0;
		}
	
		// The result is the value times 10,000, with extra decimals cut off rather than rounded.
		// For example, "12.345678" loses its dot to become "12345678", keeps its first six
		// characters and gives 123456.
		if (value.contains(".") == true) {
			StringBuilder builder = new StringBuilder();
			builder.append(value);
			int dotLocation = value.indexOf(".");
			// dotAddFive is the length a string with exactly four decimals would have, so
			// comparing it with the real length picks the branch.
			int dotAddFive = dotLocation + 5;
			
			// 大於4位小數
			if (dotAddFive < builder.length()) {
				builder.delete(dotLocation, dotLocation + 1); // 移除小數點
				builder.delete(dotLocation + 4, builder.length()); // 相關位數之後砍掉
			} else if (dotAddFive == builder.length()) { // 剛好4位小數
				// With exactly four decimals only the dot goes: "1.2345" gives 12345.
				builder.delete(dotLocation, dotLocation + 1);
			} else if (dotAddFive > builder.length()) { // 小於4位小數
				// diff counts the missing decimals. "3.5" has one decimal, so diff is 3 and "35"
				// is multiplied up to 35000. A trailing dot as in "5." gives diff 4 and 50000, and
				// a leading minus stays in front, so "-1.5" gives -15000.
				int diff = 4 - (builder.length() - (dotLocation + 1));
				builder.delete(dotLocation, dotLocation + 1);
				long result = Long.parseLong(builder.toString());
				
				for (int i = 0; i < diff; i++) {
					result = result * 10;
				}

				return result;
			}
		
			return Long.parseLong(builder.toString());
		} else {
			
			// Whole numbers only need scaling: "12" gives 120000. The multiplication overflows the
			// long silently for very large values.
			return Long.parseLong(value) * 10000;
		}
	}
	
	/**
	 * 將加權指數的整數轉換成相對應顯示的浮點數
	 * @param value
	 * @return
	 */
	public static String converString(long value){
		
		// Zero returns "0" rather than the "0.0000" shape the other branches would build.
		if (value == 0)
			return "0";
	
		// negativeCount is 1 when a minus sign leads, so both the digit count and the insert
		// position skip the sign.
		int negativeCount = 0;
		
		StringBuilder builder = new StringBuilder();
		builder.append(Long.toString(value));
		if (value < 0) {
			
			negativeCount = 1;
		}

		// Fewer than five digits are zero-padded after the sign: 5 gives "0.0005", -12 gives
		// "-0.0012" and 1234 gives "0.1234".
		if (builder.length() - negativeCount == 1) { // 小於 0.001
			builder.insert(negativeCount, "0.000");
		} else if (builder.length() - negativeCount == 2) { // 小於 0.01 大於
														// 0.001
			builder.insert(negativeCount, "0.00");
		} else if (builder.length() - negativeCount == 3) { // 小於 0.1 大於 0.01
			builder.insert(negativeCount, "0.0");
		} else if (builder.length() - negativeCount == 4) { // 小於 1 大於 0.1
			builder.insert(negativeCount, "0.");
		} else {
			// With five or more digits the dot goes four places from the end, so 123456 gives
			// "12.3456". Trailing zeros are kept, so 120000 gives "12.0000".
			builder.insert(builder.length() - 4, ".");
		}

		return builder.toString();
		
	}
	
	
	
	/**
	 * 判斷字欄的顏色, 比較今日收盤或成交與參考值
	 * @param tClose
	 * @param ytClose
	 * @param upPrice
	 * @param downPrice
	 * @return
	 */
	public static String defineColumnColor (String tClose, String ytClose, String upPrice, String downPrice){
		// Limit-down is checked before limit-up, and both come before the comparison with the
		// previous close. A close equal to downPrice therefore gives "_LD" even though it is also
		// below ytClose. All four strings must parse as doubles; null or non-numeric input throws.
		if(Double.parseDouble(tClose) == Double.parseDouble(downPrice)){
			return "_LD";
		}else if(Double.parseDouble(tClose) == Double.parseDouble(upPrice)){
			return "_LU";
		}if(Double.parseDouble(tClose) > Double.parseDouble(ytClose)){
			return "_R";
		}else if(Double.parseDouble(tClose) < Double.parseDouble(ytClose)){
			return "_G";
		}
		// "_Y" is returned when the close equals ytClose and hits neither limit.
		return "_Y";
	}
	
	
	

	/**
	 * Maps a business type and product status to an android Color. A null or "0" busType gives
	 * WHITE, and a busType longer than seven characters gives YELLOW whatever the status.
	 * Otherwise a null status gives WHITE, "0" gives GREEN, "1" gives RED and anything else
	 * YELLOW.
	 */
	public static int getStartDayColor(String busType, String productStatus){
		int statusColor=0;
		if(busType != null && !busType.equals("0")){
			if(busType.length()<=7){
				if(productStatus == null){
					statusColor = Color.WHITE;					
				}else{						
					if(productStatus.equals("0")){
						statusColor = Color.GREEN;						
					}else if(productStatus.equals("1")){
						statusColor = Color.RED;						
					}else{
						statusColor = Color.YELLOW;
					}
				}
			}else{
				statusColor = Color.YELLOW;
			}
		}else{
			statusColor = Color.WHITE;
		}
		
		return statusColor;
	}
	
	/**
	 * 取出分數值的分子部份.
	 * @param price
	 * @param denominator
	 * @return
	 */
	public static final String getNumerator(String price, String denominator) {
	    // A non-fractional denominator (as judged by isShowFractionNumber) returns "0" without
	    // reading price. Past this check, price must be non-null.
	    if(isShowFractionNumber(denominator) == false){
			return "0";	
		}
	    String upDnPrice ="0";
	    // 只取小數部份乘上分母
	    if(price.indexOf(".")>-1){
	    	// Only the digits after the dot matter; the integer part is dropped. With price
	    	// "12.25" and denominator "32", "0.25" times 32 gives the numerator 8. A price without
	    	// a dot multiplies "0".
	    	upDnPrice = "0."+price.substring(price.indexOf(".")+1);
	    }else{
	    	upDnPrice = "0";
	    }
	    
        // trimTailZero leaves a product equal to zero untouched, so the regex is what cuts a form
        // such as "0.00", or any other "digits.zeros" form, down to its integer.
        String date = FinanceFormat.trimTailZero(MathUtility.mul(upDnPrice, denominator));        
        if(date.matches("^\\d+\\.[0]+$")){
        	date = date.substring(0, date.indexOf("."));
        }
	
	    return date;	
	}
		
	
	/**
	 * 判斷是否為分式報價, 分母不為10的次方即是分式報價
	 * @param denominator
	 * @return
	 */
    public static final boolean isShowFractionNumber(String denominator){
    	//表示不為分式報價
    	if(denominator == null|| denominator.trim().equals("")||denominator.equals("0")  ){
    		// Null, blank and "0" denominators mean a plain decimal quote.
    		return false;
    	}
    	
    	// Non-numeric text throws NumberFormatException here.
    	double twMarktDenominator = Double.valueOf(denominator);
    	
        // A denominator is decimal when its base-10 logarithm prints as a whole number. "100"
        // gives "2.0" and returns false, and "1" gives "0.0" and returns false, while "32" gives
        // about 1.505 and returns true. Math.log10 returns exactly n for 10^n, so powers of ten
        // are not missed through rounding. A denominator below 1 prints with a minus sign, which
        // the regex rejects.
        String log = Double.toString(Math.log10(twMarktDenominator));
        if(log.matches("^\\d+(\\.[0]+)?$")){         	
        	return false;
        }else{        	
        	return true;
        }
	}
	
    /**
     * 格式化浮點數太小數點尾端的0.
     * @param s
     * @return
     */
    public static String trimTailZero(String s){
    	//檢查字串內容是否為0
    	if(s==null ||s.trim().equals("") 
    			|| Double.parseDouble(s)==0|| (s.indexOf(".")<=-1) ){
    		// Returned unchanged: null, blank, any value equal to zero such as "0.000", and text
    		// without a dot, so zeros in an integer like "100" are never touched. parseDouble runs
    		// before the dot test, so any non-blank non-number throws NumberFormatException.
    		return s;	
    	}
    	
    	int original_length = s.length(); //原始長度
    	int tail_point_count = -1;//小数点撇除剩下长度
    	int len = s.length();
    	char[] charray = s.toCharArray();
    	// The scan from the end stops at the first non-zero digit, which it keeps, or at the dot,
    	// which it drops: "12.3400" becomes "12.34" and "5.000" becomes "5". The text holds a dot
    	// here, so tail_point_count is always set before the loop ends.
    	for(int i = len-1;i>-1;i--){
    		//小数点,停止判断做替换!
    		if(charray[i]=='.'){
    			tail_point_count = i+0;//小数点一併去掉
    			break;
    		}
    		
    		//非0,停止判断做替换!
    		if(charray[i]!='0'){
    			tail_point_count = i+1;
    			break;    			
    		}
    	}
    	
    	// When nothing was trimmed, the same string is returned.
    	if(tail_point_count!= original_length){
    		return s.substring(0, tail_point_count);
    	}else{
    		return s;
    	}    	
    }
	
	public static int getUpDnPriceStatus(String up, String dn){
		// An empty side gives 0, the same answer as equal prices.
		if(TextUtils.isEmpty(up) || TextUtils.isEmpty(dn)){
			return 0;
		}
		
		// BigDecimal.compareTo ignores scale, so "1.0" against "1.00" gives 0; the other answers
		// are -1 and 1. Non-numeric text throws NumberFormatException.
		return new BigDecimal(up).compareTo(new BigDecimal(dn));
	}
	
	/**
	 * 將價格轉換成分式報價格式 (整數@分子|分母).
	 * @param context
	 * @param price
	 * @param osfPrice 分母
	 * @return
	 */
	public static String formatOSFPrice(Context context, String price, String osfPrice){
		// -1 and null are handed through unchanged to MathUtility.mul when the five-argument
		// overload computes the numerator.
		return formatOSFPrice(context, price, osfPrice, -1, null);
	}
	
	/**
	 * 將價格轉換成分式報價格式 (整數@分子|分母).
	 * @param context
	 * @param price
	 * @param osfPrice 分母
	 * @param scale 運算的小數位
	 * @param roundingMode 取位的模式
	 * @return
	 */
	public static String formatOSFPrice(Context context, String price, String osfPrice, int scale, RoundingMode roundingMode){
			
		// A null price gives "" rather than the "--" used by the other formatters.
		if(price==null)
			return "";
		
		// SHOW_FRACTION is read from the config properties on every call. A value of "N", in any
		// case, returns the price as given; a missing property leaves fraction display on.
		String showFraction = CommonUtility.getConfigProperties(context).getProperty("SHOW_FRACTION");
		// 不顯示分式小數
		if(showFraction != null ){
			if(showFraction.equalsIgnoreCase("N") ){
				return price;			
			}
		}
		
			try{				
				// osfPrice must parse as a non-zero int and be all digits. "-32" fails the regex
				// and leaves the price unchanged, while "32.0" throws in parseInt and is caught
				// below.
				if(osfPrice != null && Integer.parseInt(osfPrice) != 0){
					if(osfPrice.matches("^\\d+$")){
					
						// This check calls CommonUtility.isShowFractionNumber, not the method of
						// the same name in this class.
						if(CommonUtility.isShowFractionNumber(osfPrice)==false){							
							return price;
						} 
						
					    // Prices without a dot are returned unchanged.
					    if(price.indexOf(".") != -1){
					    	int dp = Integer.parseInt(osfPrice);
					    	// The fractional part goes through float and then through its String
					    	// form into BigDecimal, so the multiplication sees the float's short
					    	// decimal text rather than its binary expansion.
					    	float value = Float.valueOf("0" + price.substring(price.indexOf(".")));
					    	String price_int = price.substring(0, price.indexOf("."));
					    	  if(value != 0){					    		  
					    		  // 浮點數誤差調整
					    		  String date = String.valueOf(MathUtility.mul(new BigDecimal(String.valueOf(value)), new BigDecimal(String.valueOf(dp)), scale, roundingMode).floatValue());
					    		  
					    	     if(date.matches("^\\d+\\.[0]+$")){
					    	    	 date = date.substring(0, date.indexOf("."));
					    	     }
					    	     // "12.25" with denominator "32" gives 0.25 × 32 = 8.0, trimmed to
					    	     // "8", and the result "12@8|32".
					    	     price = price_int + "@" + date + "|" + String.valueOf(dp);
					    	  }else{
					    		  // A zero fraction such as "12.00" just loses its decimals,
					    		  // giving "12".
					    		  price = price.substring(0, price.indexOf("."));
					    	  }					    	 
					    }
				    }
				}		
				
		}catch(Exception ex){
			// An exception is printed and the price comes back as passed, because price is only
			// reassigned after every call that can throw.
			ex.printStackTrace();
		}
		return price;
	}
    
    /**
     * 格式化價格
     * @param marketType
     * @param text
     * @return
     */
    public static String  formatPrice(String marketType, String text){
    	// Delegates with isProduct set to false.
    	return FinanceFormat.formatPrice(marketType, text, false);
    }
    /**
     * 格式化收盤價
     * @param marketType
     * @param text
     * @param isProduct true表示為商品
     * @return
     */
    public static String formatPrice(String marketType, String text, boolean isProduct ){
    	//商品價格有可能為0, 不應該執行下列程序.
    	if(isProduct && text.equals("0")){
    		// A product priced "0" keeps "0". Text must be non-null when isProduct is true.
    		return text;
    	}
    	
    	// Market "03" also keeps a real zero; every other market turns zero into "--" below.
    	if(marketType!=null && text!=null &&( marketType.equals("03")) && text.equals("0")){
    		return text;
    	}
    	
    	
    	// Null or empty input, dashes, and the zero forms "0", "0." and "0.00" show as "--". Other
    	// zero forms such as "0.0" go on to formatting.
    	if(marketType==null || text==null ||text.length()==0 ||text.equals("0")||text.equals("-")
    			||text.equals("--")||text.equals("0.")|| text.equals("0.00"))
    		return "--";
    	
    	StringBuilder builder = new StringBuilder(text);
    	int index=0;
        index = text.indexOf(".");

		// Markets 05 and 07 through 13 skip formatting and are returned as they came in.
		try {
			// 這些市別不做格式化
			if (marketType.equals("05")
					|| marketType.equals("07")
					|| marketType.equals("08")
					|| marketType.equals("09")
					|| marketType.equals("10")
					|| marketType.equals("11")
					|| marketType.equals("12")
					|| marketType.equals("13")) {

			} else if (index == -1) {
				// Integer text under five characters in markets 01, 02 and 06 gains two decimals,
				// so "123" becomes "123.00". Longer integers such as "12345" stay bare.
				if (text.length() < 5) {
					if (marketType.equalsIgnoreCase("01")
							|| marketType.equalsIgnoreCase("02")
							|| marketType.equalsIgnoreCase("06")) {
						builder.append(".00");
					}
				}
			} else {
				if (marketType.equalsIgnoreCase("01")
						|| marketType.equalsIgnoreCase("02")
						|| marketType.equalsIgnoreCase("06")) {
					// dotlen counts the characters after the dot. Markets 01, 02 and 06 keep at
					// least two decimals: "12.3400" trims to "12.34", "12.3450" to "12.345", and
					// "12.5" is padded to "12.50". "12." is left as it is.
					int dotlen = text.length() - 1 - index;
					if (dotlen > 2) {
						// 至少保留兩位小數
						int len = text.length();
						for (int i = text.length() - 1; i > index + 2; i--) {
							if (text.charAt(i) == '0') {
								len--;
							} else {
								break;
							}
						}
						builder.delete(len, text.length());
					} else if (dotlen == 1) {
						builder.append("0");
					}
				} else {
					// Other markets strip trailing zeros and then the dot, but the scan stops at
					// the dot, so zeros in the integer part survive: "12.500" becomes "12.5" and
					// "10.00" becomes "10".
					int len = text.length();
					for (int i = text.length() - 1; i >= index; i--) {
						if (text.charAt(i) == '0'
								|| text.charAt(i) == '.') {
							len--;
						} else {
							break;
						}
					}
					builder.delete(len, text.length());
				}
			}
		} catch (Exception e) {
			// Any failure shows as "--".
			e.printStackTrace();
			return "--";
		}
    	return builder.toString();
    }
    
    /**
     * 格式化漲 跌
     */
    public static String formatPriceStyle(String price) {
    	// Only these three zero spellings map to "0" directly; "0.000" reaches the loop and also
    	// ends as "0".
    	if(price==null || price.equals("0") || price.equals("0.0") || price.equals("0.00"))
    		return "0";
    	
    	int index=0;
        index = price.indexOf(".");
        
        if(index !=-1){
            // price shrinks by one character on each pass while i drops by one, so charAt(i) is
            // always the current last character. Trailing zeros go first, then a single dot:
            // "1.500" becomes "1.5" and "2.000" becomes "2". Text without a dot, such as "100", is
            // returned unchanged.
            for (int i = price.length() - 1; i > -1; i--) {
			    if(price.charAt(i) == '0') {
			        price = price.substring(0, price.length() - 1);
			        continue;    	
			    } else {
			    	 if(price.charAt(i) == '.') {
			    		 price = price.substring(0, price.length() - 1);
			    	 }						    	 
			    	 break;
				}							    	
		    }
        }
    	
    	return price;
    }
    
    /**
     *  判斷字欄的顏色, 比較今日收盤或成交與參考值
     * @param value 欲比較的漲跌價
     * @param price 基準價
     * */
    public static String defineColumnColor (String value, String price){    	  
	     // Both strings must parse as doubles. The result is "_R" above the base, "_G" below it
	     // and "_Y" when equal.
	     if(Double.parseDouble(value) > Double.parseDouble(price)){
	    	 return "_R";	    	
	     }else if(Double.parseDouble(value) < Double.parseDouble(price)){
	    	 return "_G";	    	
	     }
	     return "_Y";	    
    }
    
    /**
     * 依價格與基準價取得顏色
     * @param price 價格
     * @param refPrice 基準價
     * @return
     */
    public static int getFinanceColor(String price, String refPrice){
    	// refValue stays 0.0 for a missing or dash reference, which makes the double overload
    	// return YELLOW.
    	double refValue = 0.0;
    	double value;
    	if(price != null && price.length() != 0){
    		try{
    			// Thousand separators are removed before parsing, so "1,234.5" reads as 1234.5. An
    			// unparsable or empty price counts as 0.0 instead of failing.
    			value = Double.parseDouble(price.replaceAll(",", ""));
    		}catch(Exception ex){
    			value = 0.0;
    		}
    	}else{
    		value = 0.0;
    	}
    	if(refPrice != null && refPrice.length() != 0 && !refPrice.equals("--") && !refPrice.equals("-")){
    		// Unlike price, a reference that is still not a number after comma removal throws
    		// NumberFormatException here.
    		refValue = Double.parseDouble(refPrice.replaceAll(",", ""));
    	}
    	return getFinanceColor(value, refValue);
    }
    
    /**
     * 依價格與基準價取得顏色, 基準價為0時顯示黃色
     * @param price 價格
     * @param refPrice 基準價
     * @return
     */
    public static int getFinanceColor(double price, double refPrice){
    	// A zero reference leaves nothing to compare against, so YELLOW is returned before any
    	// skin lookup.
    	if(refPrice == 0.0){
    		return Color.YELLOW;
    	}
    	// A price above the reference uses SkinKey.ColorDown and one below uses SkinKey.ColorUp.
    	// An equal price uses Z06 in multiple-window mode and ColorFlap otherwise.
    	if(price > refPrice){
    		return SkinUtility.getColor(SkinKey.ColorDown);
    	}
    	if(price < refPrice){
    		return SkinUtility.getColor(SkinKey.ColorUp);
    	}
    	if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
    		return SkinUtility.getColor(SkinKey.Z06);
    	}
    	return SkinUtility.getColor(SkinKey.ColorFlap);
    }
    
   
    /**
     * 格式化買賣價，為市價時顯示市價字樣
     * @param stock
     * @param price
     * @return
     */
    public static String formatPriceCheckMarketPrice(STKItem stock ,String price){

    	// stock must be non-null. A null market type shows "--" before the price is looked at.
    	if(stock.marketType == null){
    		return "--";
    	}
    	// When MarketType.isMarketPrice accepts the price, the SUBSCRIPTION_PREFECTURE_DEAL
    	// message is shown, or the literal "市價" when no message properties are loaded. Other
    	// prices go through formatPrice with the stock's market type.
    	if(MarketType.isMarketPrice(price)){
    		if(CommonUtility.getMessageProperties()==null){
    			return "市價";
    		}else{
    			return CommonUtility.getMessageProperties().getProperty("SUBSCRIPTION_PREFECTURE_DEAL");
    		}
    	}
    	
    	return formatPrice(stock.marketType, price);
    }
    
    /**
     * 格式化買賣價，為市價時顯示市價字樣
     * @param stock
     * @param price
     * @param busType
     * @return
     */
    public static String formatPriceCheckMarketPrice(STKItem stock ,String price, String busType){

    	if(stock.marketType == null){
    		return "--";
    	}
    	// Here the market-price test uses the stock and busType through
    	// MarketType.isMarketBuySellPrice instead of the price text; price only matters for the
    	// formatPrice fallback.
    	if(MarketType.isMarketBuySellPrice(stock, busType)){
    		if(CommonUtility.getMessageProperties()==null){
    			return "市價";
    		}else{
    			return CommonUtility.getMessageProperties().getProperty("SUBSCRIPTION_PREFECTURE_DEAL");
    		}
    	}
    	
    	return formatPrice(stock.marketType, price);
    }
    
    
    /**
     * 格式化成交量
     * @param context
     * @param marketType 市別
     * @param volumeValue 成交量值
     */
    public static String formatVolume(Context context, String marketType, String volumeValue){
    	
    	// A null market type is rejected here as well, unlike in the two-argument formatVolume.
    	if(volumeValue==null || volumeValue.length()==0 || volumeValue.equals("0") || marketType==null)
    		return "--";
		
    	int lenght_new = 0;
    	// For market 06, lenght_new is the full length, dot and decimals included. For other
    	// markets it is the count of integer digits, and the decimals are dropped from
    	// volumeValue.
    	if(marketType.equals("06")){
    		lenght_new = volumeValue.length();
    	}else{
    		int lenght = volumeValue.indexOf(".");
	    	if(lenght < 0) {
	    		lenght_new = volumeValue.length(); 
	    	} else {
	    		String temp = volumeValue.substring(0, lenght);
	    		lenght_new = temp.length();
	    		volumeValue = temp;
	    	}     	
    	}
    	
    	try {
    		
			if (marketType.equals("01")
					|| marketType.equals("02")
					|| marketType.equals("03")
					|| marketType.equals("04")) {
				// Markets 01 to 04 show a number under seven digits whole. Seven or eight digits
				// drop the last four and append MILLION, so "1234567" gives "123" plus MILLION.
				Properties properties = CommonUtility
						.getMessageProperties(context);
				if (lenght_new < 7) {
					return volumeValue;
				} else if (lenght_new < 9) {
					return FinanceFormat.moveDot(volumeValue,
							4, 0)
							+ properties.getProperty("MILLION");
				} else if (lenght_new < 10) {
					// Nine digits keep the first three, with a dot before the last two:
					// "123456789" gives "1.23" plus BILLION, which is the value over 10^8
					// truncated to two decimals.
					StringBuilder tempVolBuilder = new StringBuilder(
							volumeValue.substring(0, lenght_new - 6));
					tempVolBuilder.insert(tempVolBuilder.length() - 2, ".");
					return tempVolBuilder.append(
							properties
									.getProperty("BILLION"))
							.toString();
				} else if (lenght_new < 11) {
					// Ten digits keep the first three, with the dot before the last one:
					// "1234567890" gives "12.3" plus BILLION.
					StringBuilder tempVolBuilder = new StringBuilder(
							volumeValue.substring(0, lenght_new - 7));
					tempVolBuilder.insert(tempVolBuilder.length() - 1, ".");
					return tempVolBuilder.append(
							properties
									.getProperty("BILLION"))
							.toString();
				} else { // 1035251354029
					// Eleven or more digits drop the last eight: "12345678901" gives "123" plus
					// BILLION.
					return FinanceFormat.moveDot(volumeValue,
							8, 0)
							+ properties.getProperty("BILLION");
				}
			} else if (marketType.equals("06")) {
				// 此市別的長度包含小數位
				if (lenght_new < 7 && volumeValue.length() > lenght_new && !volumeValue.endsWith(".0")) {
					String trimmed;
					if (lenght_new < 3) {
						trimmed = volumeValue.substring(0,
								volumeValue.length() - lenght_new > 4 ? lenght_new + 4 : volumeValue.length());
					} else if (lenght_new < 4) {
						trimmed = volumeValue.substring(0,
								volumeValue.length() - lenght_new < 4 ? volumeValue.length() : 6);
					} else if (lenght_new < 5) {
						trimmed = volumeValue.substring(0,
								volumeValue.length() - lenght_new < 4 ? volumeValue.length() : 6);
					} else {
						return volumeValue.substring(0, lenght_new);
					}
					while (trimmed.endsWith("0")) {
						trimmed = trimmed.substring(0, trimmed.length() - 1);
					}
					return trimmed;
				}
				// For market 06, lengths here are of the whole text. Under seven characters the
				// text is shown with any trailing ".0" removed, so "12.0" becomes "12".
				if (lenght_new < 7) {
					if (volumeValue.endsWith(".0")) {
						return volumeValue.substring(0, volumeValue.length() - 2);
					}
					return volumeValue;
				} else if (lenght_new < 9) {
					// Without a dot, seven or eight characters drop four digits and append
					// MILLION, as in markets 01 to 04. With a dot, the text is cut to its first
					// six characters.
					if (volumeValue.indexOf(".") < 0) {
						return volumeValue.substring(0, lenght_new - 4)
								+ CommonUtility.getMessageProperties(context).getProperty("MILLION");
					}
					return volumeValue.substring(0, 6);
				} else if (lenght_new < 10) {
					// Nine and ten characters without a dot follow the BILLION shapes above; with
					// a dot, only the integer part is returned, with no unit.
					if (volumeValue.indexOf(".") < 0) {
						StringBuffer tempVolBuffer = new StringBuffer(
								volumeValue.substring(0, lenght_new - 6));
						tempVolBuffer.insert(tempVolBuffer.length() - 2, ".");
						return tempVolBuffer.append(
								CommonUtility.getMessageProperties(context).getProperty("BILLION"))
								.toString();
					}
					return volumeValue.substring(0, volumeValue.indexOf("."));
				} else if (lenght_new < 11) {
					if (volumeValue.indexOf(".") < 0) {
						StringBuffer tempVolBuffer = new StringBuffer(
								volumeValue.substring(0, lenght_new - 7));
						tempVolBuffer.insert(tempVolBuffer.length() - 1, ".");
						return tempVolBuffer.append(
								CommonUtility.getMessageProperties(context).getProperty("BILLION"))
								.toString();
					}
					return volumeValue.substring(0, volumeValue.indexOf("."));
				} else {
					// Eleven characters or more drop the last eight and append BILLION.
					return volumeValue.substring(0, lenght_new - 8)
							+ CommonUtility.getMessageProperties(context).getProperty("BILLION");
				}
			} else if (marketType.equals("05")) {
				// Market 05 volumes are shown as passed.
				return volumeValue;
			} else {
				// 成交量單位
				if (lenght_new < 6) {
					return volumeValue;
				} else if (lenght_new < 7) {
					return FinanceFormat.moveDot(volumeValue,
							3, 0) + "K";
				} else if (lenght_new < 8) {
					// Seven digits give "1.23M" from "1234567", eight give "12.3M" from
					// "12345678", and nine drop six for "123M". Ten and eleven digits give the
					// same two shapes with "B" ("1.23B", "12.3B"), and twelve or more drop nine.
					StringBuilder tempVolBuilder = new StringBuilder(
							volumeValue.substring(0, lenght_new - 4));
					tempVolBuilder.insert(tempVolBuilder.length() - 2, ".");
					return tempVolBuilder.append("M").toString();
				} else if (lenght_new < 9) {
					StringBuilder tempVolBuilder = new StringBuilder(
							volumeValue.substring(0, lenght_new - 5));
					tempVolBuilder.insert(tempVolBuilder.length() - 1, ".");
					return tempVolBuilder.append("M").toString();
				} else if (lenght_new < 10) {
					return FinanceFormat.moveDot(volumeValue,
							6, 0) + "M";
				} else if (lenght_new < 11) {
					StringBuilder tempVolBuilder = new StringBuilder(
							volumeValue.substring(0, lenght_new - 7));
					tempVolBuilder.insert(tempVolBuilder.length() - 2, ".");
					return tempVolBuilder.append("B").toString();
				} else if (lenght_new < 12) {
					StringBuilder tempVolBuilder = new StringBuilder(
							volumeValue.substring(0, lenght_new - 8));
					tempVolBuilder.insert(tempVolBuilder.length() - 1, ".");
					return tempVolBuilder.append("B").toString();
				} else { // 1035251354029
					return FinanceFormat.moveDot(volumeValue,
							9, 0) + "B";
				}
			}						
    	}catch(Exception ex){
    		// A failure is printed and volumeValue is returned; for markets other than 06 that is
    		// the integer part only.
    		ex.printStackTrace();
    		
    	}
		return volumeValue;
	}
    
    
    /**
     * 成交量以K或M為單位格式化
     * @param marketType 類型
     * @param volumeValue 成交量值
     */
    public static String formatVolumeStyleForHK(String marketType, String volumeValue){
    	
    	try {

		    // Null or empty input shows "--". A null marketType throws inside the try, and the
		    // value comes back unchanged.
		    if(volumeValue==null || volumeValue.length()==0){
		    	return "--";
		    }else{		    		    			
		    			if(marketType.equals("07") || marketType.equals("08") || marketType.equals("09"))	{		    			
							// The two tests come down to a length over three, and the length
							// counts every character, dot and decimals included. Over six
							// characters the value is divided by 10^6 and gets "M"; four to six
							// characters are divided by 1000 and get "K". So "1500" gives "1.5K"
							// and "12345678" gives "12.345678M". Division by a power of ten always
							// terminates, so divide needs no MathContext here.
							if(volumeValue.length() > 6 || volumeValue.length() > 3){
								BigDecimal bignnum = new BigDecimal(volumeValue);
								if(volumeValue.length() > 6){
									bignnum = bignnum.divide(new BigDecimal("1000000"));
								}else{
									bignnum = bignnum.divide(new BigDecimal("1000"));
								}
								
								// A zero result, such as from "0000", shows "0".
								// stripTrailingZeros and toPlainString drop trailing zeros without
								// switching to exponent notation, so "1000" gives "1K".
								if(bignnum.compareTo(new BigDecimal("0"))==0){
									return "0";
								}
								bignnum = bignnum.stripTrailingZeros();
								StringBuilder sb = new StringBuilder();
								if(volumeValue.length() > 6){
									sb.append(bignnum.toPlainString());
									sb.append("M");
								}else{
									sb.append(bignnum.toPlainString());
									sb.append("K");
								}
								
		                    	return String.valueOf(sb);
							}
		    			   
		    			   
		    			
		    			}
		    		}
		    	
		    }catch(Exception ex){
		    		ex.printStackTrace();
		    }

		    // Other markets, text of three or fewer characters, and failures all return the input
		    // unchanged.
		    return volumeValue;
		}
	
	/**
	 * 將字串的小數點移動
	 * @param text 字串
	 * @param dotMove 數點移動量
	 * @param floatcount 右邊取小數點幾位
	 * @return
	 */
	public static String moveDot(String text,int dotMove , int floatcount){
		// Null or empty text is returned unchanged.
		if(text==null || text.length()==0){
			return text;
		}
		
		
		StringBuffer sb = new StringBuffer();
		// The last dotMove characters are cut off, then floatcount of them are added back after a
		// dot. moveDot("123456789", 8, 2) gives "1.23" and moveDot("1234567", 4, 0) gives "123".
		// text must hold at least dotMove characters, and floatcount must not exceed dotMove, or
		// substring throws.
		sb.append(text.substring(0, text.length()-dotMove));
		if(floatcount > 0){
			sb.append(".");
			sb.append(text.substring(text.length() - dotMove, (text.length() - dotMove )+floatcount));
		}
		return sb.toString();
	}
	
	/**
     * 格式化成交量
     * @param marketType 市別
     * @param volumeValue 成交量值
    */
    public static String formatVolume(String marketType, String volumeValue){
    	
    	// Unlike the Context overload, a null market type is accepted here.
    	if(volumeValue==null || volumeValue.length()==0 || volumeValue.equals("0"))
    		return "--";
		
    	int lenght_new = 0;
    	
    	// lenght_new is the number of integer digits; the decimals stay in volumeValue.
    	int lenght = volumeValue.indexOf(".");
    	if(lenght < 0) {
    		lenght_new = volumeValue.length(); 
    	} else {    		    		
    		lenght_new = lenght;    			    		
    	}     	
    
    	
		// Null and markets 01 to 06 and 10 use MILLION and BILLION from the message properties
		// loaded without a Context. No exception is caught in this overload.
		if (marketType == null
				|| marketType.equals("01") || marketType.equals("02")
				|| marketType.equals("03") || marketType.equals("04")
				|| marketType.equals("10") || marketType.equals("05")
				|| marketType.equals("06")) {
			Properties properties = CommonUtility
					.getMessageProperties();
			// Below seven integer digits, decimals are rounded with DecimalFormat's default
			// half-even mode to roughly four significant digits: "1.23456" gives "1.235",
			// "123.456" gives "123.46" and "1234.56" gives "1234.6". Five or six integer digits
			// simply drop the decimals.
			if (lenght_new < 7) {
				if (volumeValue.contains(".")) {// 有小數
					if (lenght_new < 3) {
						DecimalFormat formaterTemp = new DecimalFormat(
								"0.000");
						return formaterTemp.format(new BigDecimal(
								volumeValue));
					} else if (lenght_new < 4) {
						DecimalFormat formaterTemp = new DecimalFormat(
								"0.00");
						return formaterTemp.format(new BigDecimal(
								volumeValue));
					} else if (lenght_new < 5) {
						DecimalFormat formaterTemp = new DecimalFormat(
								"0.0");
						return formaterTemp.format(new BigDecimal(
								volumeValue));
					} else {
						if (volumeValue.contains(".")) {
							return volumeValue.split("\\.")[0];
						} else {
							return volumeValue;
						}
					}
				} else
					if (volumeValue.contains(".")) {
						return volumeValue.split("\\.")[0];
					} else {
						return volumeValue;
					}
			} else if (lenght_new < 9) {
				// Seven or eight integer digits keep all but the last four, so "12345678.9" gives
				// "1234" plus MILLION. Nine, ten, and eleven or more digits take the same shapes
				// as in the Context overload.
				return volumeValue.split("\\.")[0].substring(0, lenght_new - 4)
						+ properties.getProperty("MILLION");
			} else if (lenght_new < 10) {
				StringBuilder tempVolBuilder = new StringBuilder(
						volumeValue.substring(0, lenght_new - 6));
				tempVolBuilder.insert(tempVolBuilder.length() - 2, ".");
				return tempVolBuilder.append(
						properties
								.getProperty("BILLION"))
						.toString();
			} else if (lenght_new < 11) {
				StringBuilder tempVolBuilder = new StringBuilder(
						volumeValue.substring(0, lenght_new - 7));
				tempVolBuilder.insert(tempVolBuilder.length() - 1, ".");
				return tempVolBuilder.append(
						properties
								.getProperty("BILLION"))
						.toString();
			} else { // 1035251354029
				return volumeValue.substring(0, lenght_new - 8)
						+ properties.getProperty("BILLION");
			}
		} else if (marketType.equals("06")) {
			Properties properties = CommonUtility
					.getMessageProperties();
			if (lenght_new < 7 && volumeValue.length() > lenght_new && !volumeValue.endsWith(".0")) {
				// 小數位數
				int decimalCount = volumeValue.length() - lenght_new - 1;
				String trimmed;
				if (lenght_new < 3) {
					trimmed = volumeValue.substring(0, decimalCount > 3 ? lenght_new + 4 : volumeValue.length());
				} else if (lenght_new < 4) {
					trimmed = volumeValue.substring(0, decimalCount > 2 ? lenght_new + 3 : volumeValue.length());
				} else if (lenght_new < 5) {
					trimmed = volumeValue.substring(0, decimalCount > 1 ? lenght_new + 2 : volumeValue.length());
				} else {
					return volumeValue.substring(0, lenght_new);
				}
				while (trimmed.endsWith("0") || trimmed.endsWith(".")) {
					trimmed = trimmed.substring(0, trimmed.length() - 1);
				}
				return trimmed;
			}
			if (lenght_new < 7) {
				if (volumeValue.endsWith(".0")) {
					return volumeValue.substring(0, volumeValue.length() - 2);
				}
				return volumeValue;
			} else if (lenght_new < 9) {
				return volumeValue.substring(0, lenght_new - 4)
						+ properties.getProperty("MILLION");
			} else if (lenght_new < 10) {
				StringBuffer tempVolBuffer = new StringBuffer(
						volumeValue.substring(0, lenght_new - 6));
				tempVolBuffer.insert(tempVolBuffer.length() - 2, ".");
				return tempVolBuffer.append(
						properties.getProperty("BILLION")).toString();
			} else if (lenght_new < 11) {
				StringBuffer tempVolBuffer = new StringBuffer(
						volumeValue.substring(0, lenght_new - 7));
				tempVolBuffer.insert(tempVolBuffer.length() - 1, ".");
				return tempVolBuffer.append(
						properties.getProperty("BILLION")).toString();
			} else {
				return volumeValue.substring(0, lenght_new - 8)
						+ properties.getProperty("BILLION");
			}
		} else if (marketType.equals("05")) {
			return volumeValue;
		} else {
			if (lenght_new < 7) {
				if (volumeValue.contains(".")) {// 有小數
					if (lenght_new < 3) {
						DecimalFormat formaterTemp = new DecimalFormat(
								"0.000");
						return formaterTemp.format(new BigDecimal(
								volumeValue));
					} else if (lenght_new < 4) {
						DecimalFormat formaterTemp = new DecimalFormat(
								"0.00");
						return formaterTemp.format(new BigDecimal(
								volumeValue));
					} else if (lenght_new < 5) {
						DecimalFormat formaterTemp = new DecimalFormat(
								"0.0");
						return formaterTemp.format(new BigDecimal(
								volumeValue));
					} else {
						if (volumeValue.contains(".")) {
							return volumeValue.split("\\.")[0];
						} else {
							return volumeValue;
						}
					}
				} else {
					if (volumeValue.contains(".")) {
						return volumeValue.split("\\.")[0];
					} else {
						return volumeValue;
					}
				}
			} else if (lenght_new < 9) {
				// For other markets, seven or eight integer digits drop three and add "K"
				// ("1234567" gives "1234K"). Nine keep four with a dot before the last one
				// ("123456789" gives "123.4M"), ten and eleven drop six for "M", twelve give
				// "123.4B", and longer values drop nine for "B".
				return new StringBuffer(volumeValue.substring(0, lenght_new - 3))
						.append("K").toString();
			} else if (lenght_new < 10) {
				StringBuffer tempVolBuffer = new StringBuffer(
						volumeValue.substring(0, lenght_new - 5));
				tempVolBuffer.insert(tempVolBuffer.length() - 1, ".");
				return tempVolBuffer.append("M").toString();
			} else if (lenght_new < 12) {
				return new StringBuffer(volumeValue.substring(0, lenght_new - 6))
						.append("M").toString();
			} else if (lenght_new < 13) {
				StringBuffer tempVolBuffer = new StringBuffer(
						volumeValue.substring(0, lenght_new - 8));
				tempVolBuffer.insert(tempVolBuffer.length() - 1, ".");
				return tempVolBuffer.append("B").toString();
			} else {
				return new StringBuffer(volumeValue.substring(0, lenght_new - 9))
						.append("B").toString();
			}
			
		}						
	}
    
    
    /**
     * 格式國際市場成交量顯示，回傳單位數字
     * @param marketType
     * @param volumeValue 成交量值
     * @return
     */
    public static long formatVolumeUnit(String marketType, String volumeValue){
    	// The branches line up with formatVolumeUnitText, so each unit text pairs with one
    	// multiplier. Empty or "0" input gives 1.
    	if(volumeValue==null || volumeValue.length()==0|| volumeValue.equals("0")){
    		return 1;
    	}
    	
    	
    	
    	// The length is that of the whole string, dot and decimals included; no digits are read.
    	int lengthNew = volumeValue.length();
    	try {
    		
			// Markets 01 to 04 and 06 give 10^6 from seven characters on. Other markets give 1
			// under five characters, 1000 for five or six, 10^6 for seven to ten and 10^9 from
			// eleven. Market 05 and a null market give 1.
			if (marketType != null && (marketType.equals("01")			
											|| marketType.equals("02")
											|| marketType.equals("03")
											|| marketType.equals("04")
											   || marketType.equals("06")))
											   {
				
				if (lengthNew < 7) {															
					return 1;
				} else {
					return 1000000;																	
				}
					
			} else if (marketType != null
					&& (marketType.equals("05"))) {						
				
				//不做處理
			
			}else if (marketType != null) {
					
					if(lengthNew < 5){
						return 1;
					}else if(lengthNew < 6){
						return 1000;
					}else if(lengthNew < 7){
						return 1000;
					}else if(lengthNew < 8){
						return 1000000;																		
					}else if(lengthNew < 9){
						return 1000000;
					}else if(lengthNew < 10){
						return 1000000;
					}else if(lengthNew < 11){
						return 1000000;
					}else{ 
						return 1000000000;
					}																																					
			}
    		
    	}catch(Exception ex){
    		ex.printStackTrace();    		
    	}
    
		return 1;
	}
    
    /**
     * 格式國際市場成交量顯示，回傳單位文字
     * @param context
     * @param marketType
     * @param volumeValue 成交量值
     * @return
     */
    public static String formatVolumeUnitText(Context context, String marketType, String volumeValue){
    	if(volumeValue==null || volumeValue.length()==0 || volumeValue.equals("0")){
    		return "";
    	}
    	
    	
    	
    	int lengthNew = volumeValue.length();
    	try {
    		
			// Uses the same length bands as formatVolumeUnit. Markets 01 to 04 and 06 at seven or
			// more characters get BAIWAN from the message properties; other markets get "K", "M"
			// or "B"; everything else gets "". A null marketType throws inside the try and yields
			// "".
			if (marketType.equals("01") || marketType.equals("02")
					|| marketType.equals("03") || marketType.equals("04")
					|| marketType.equals("06")) {
				if (lengthNew < 7) {
					return "";
				} else {
					return CommonUtility.getMessageProperties(context)
							.getProperty("BAIWAN");
				}

			} else if (marketType.equals("05")) {

				return "";
			} else {
				if (lengthNew < 5) {
					return "";
				} else if (lengthNew < 6) {
					return "K";
				} else if (lengthNew < 7) {
					return "K";
				} else if (lengthNew < 8) {
					return "M";
				} else if (lengthNew < 9) {
					return "M";
				} else if (lengthNew < 10) {
					return "M";
				} else if (lengthNew < 11) {
					return "M";
				} else {
					return "B";
				}
			}
    		
    	}catch(Exception ex){
    		ex.printStackTrace();    		
    	}
    
		return "";
	}
    
    /**
     * 格式化成交量, 依數值大小移動小數點後接上單位數字
     * @param volumeValue 成交量值
     * @return
     */
    public static String formatVolumnStyle(String volumeValue){
    	if(volumeValue==null || volumeValue.length()==0){
    		return "--";
    	}
    	
    	// Parsing is not guarded, so non-numeric text throws NumberFormatException.
    	double value = Double.parseDouble(volumeValue);
    	// Values below 10^6 return unchanged. Above that, moveDot cuts characters from the end of
    	// the text and a fixed digit string is appended.
    	if(value < 1E06){
    		return volumeValue;
    	}else if(value < 1E08){
    		return moveDot(volumeValue, 4, 0) + "100000000";
    	}else if(value < 1E09){
    		return moveDot(volumeValue, 8, 2) + "1000000000";
    	}else if(value < 1E10){
    		return moveDot(volumeValue, 8, 2) + "1000000000";
    	}
    	return moveDot(volumeValue, 8, 0) + "1000000000";
    }
    
    /**
     * 依價格大小取得上下區間的間距
     * @param price
     * @return
     */
    public static double getTopButtomInterval(double price){
    	// The thresholds are strict, so a price of exactly 9999.0 gets 2.0 and 100 gets 0.5.
    	// Anything at or below 9, negatives included, gets 0.01.
    	if(price > 9999.0){
    		return 20.0;
    	}else if(price > 999.0){
    		return 2.0;
    	}else if(price > 99.0){
    		return 0.5;
    	}else if(price > 9.0){
    		return 0.1;
    	}
    	return 0.01;
    }
    
}
