/*
 * Overseas product helpers: a lookup of a price rate by id code, and a conversion of a loss in
 * points into a loss amount.
 */
package com.drateto.function.util;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class OSFUtility {

	public static final String OVERSEAS_PRODUCT_IDCODE = ".IF";
	
	private static Map<String, String> mPriceRate = new LinkedHashMap<String, String>();
	
	/**
	 * check idcode price rate
	 */
	public static String getPriceRate(String idcode) {
		// Codes without ".IF" get null; a null code passes this check and is looked up as a key.
		if ((idcode != null) && (idcode.contains(OVERSEAS_PRODUCT_IDCODE) == false)) {
			return null;
		}
		
		if ((mPriceRate == null) || (mPriceRate.isEmpty())) {
			return null;
		}
		
		if ((mPriceRate.size() == 1) && mPriceRate.containsKey(idcode)) {
			return mPriceRate.get(idcode);
		}
		else if (mPriceRate.containsKey(idcode)) {
			return mPriceRate.get(idcode);
		}
		else {
			return null;
		}
	}
	
	/**
	 * convert loss-point to loss
	 */
	public static String multipleRate(String loss, String priceRate) {
		// Null, blank and all-zero strings such as "0.00" come back unchanged.
		if (loss == null) {
			return loss;
		} else if (loss.trim().equals("")) {
			return loss;
		} else if (loss.matches("^[0]+(\\.[0]+)?$")) {
			return loss;
		}
		
		BigDecimal original_bd = new BigDecimal(loss);
		BigDecimal addend_bd = new BigDecimal(priceRate);
		// toPlainString avoids exponent notation. Trailing zeros and a bare dot are stripped
		// below, so "1.5" times "50" gives "75.0" and then "75".
		loss = original_bd.multiply(addend_bd).toPlainString();
		
		if (loss.matches("^[0]+(\\.[0]+)?$")) {
			loss = "0";
		}
		
		if (loss.matches("^-?\\d+\\.\\d+?$")) {
			//remove trailing zeros from right hand side
			while (loss.charAt(loss.length()-1) == '0') {
				loss = loss.substring(0, loss.length()-1);
			}
			if (loss.charAt(loss.length()-1) == '.') {
				loss = loss.substring(0, loss.length()-1);
			}
		}
		
		return loss;
	}

}
