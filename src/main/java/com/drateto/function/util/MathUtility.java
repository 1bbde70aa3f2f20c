/*
 * Decimal arithmetic helpers that run float and double math through BigDecimal values built from
 * each number's string form. The class also has string-based variants, a decimal-place scan of a
 * stock item's prices and an in-place integer merge sort. The primitive sub overloads call the
 * String overload and parse its result. The two-argument primitive div overloads fix the scale at
 * 8 for double and 5 for float, rounding half up.
 */
package com.drateto.function.util;

import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtility {

	/**
	 * Building from String.valueOf keeps the short decimal form, so add(0.1, 0.2) returns 0.3
	 * rather than 0.30000000000000004.
	 */
	public static double add(double original, double addend) {
		BigDecimal original_bd = new BigDecimal(String.valueOf(original));
		BigDecimal addend_bd = new BigDecimal(String.valueOf(addend));
		return original_bd.add(addend_bd).doubleValue();
	}
	
	public static double sub(double original, double subtrahend) {
		String result;
		result = sub(String.valueOf(original), String.valueOf(subtrahend));
		return Double.parseDouble(result);
	}
	
	public static float add(float original, float addend) {
		BigDecimal original_bd = new BigDecimal(String.valueOf(original));
		BigDecimal addend_bd = new BigDecimal(String.valueOf(addend));
		return original_bd.add(addend_bd).floatValue();
	}
	
	public static float sub(float original, float subtrahend) {
		String result;
		result = sub(String.valueOf(original), String.valueOf(subtrahend));
		return Float.parseFloat(result);
	}
	
	public static BigDecimal add(String original, String addend) {
		BigDecimal original_bd = new BigDecimal(original);
		BigDecimal addend_bd = new BigDecimal(addend);
		
		return original_bd.add(addend_bd);
	}

	public static String sub(String original, String subtrahend) {
		BigDecimal original_bd = new BigDecimal(original);
		BigDecimal subtrahend_bd = new BigDecimal(subtrahend);
		
		return original_bd.subtract(subtrahend_bd).toString();
	}
	
	/**
	 * Without a scale, divide throws ArithmeticException when the quotient does not terminate,
	 * e.g. "1" by "3"; "1" by "4" gives "0.25".
	 */
	public static String div(String dividend, String divisor) {
		BigDecimal dividend_bd = new BigDecimal(dividend);
		BigDecimal divisor_bd = new BigDecimal(divisor);
		
		return dividend_bd.divide(divisor_bd).toString();
	}
	
	public static String div(String dividend, String divisor, int scale) {
		if(scale < 0){
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		
		BigDecimal dividend_bd = new BigDecimal(dividend);
		BigDecimal divisor_bd = new BigDecimal(divisor);
		
		// Rounds half up: div("2", "3", 2) gives "0.67".
		return dividend_bd.divide(divisor_bd, scale, BigDecimal.ROUND_HALF_UP).toString();
	}

	public static BigDecimal mul(BigDecimal multiplicand, BigDecimal multiplier, int scale, RoundingMode roundingMode){
		BigDecimal result = multiplicand.multiply(multiplier);
		
		// A negative scale returns the exact product. With a scale but no rounding mode, setScale
		// throws ArithmeticException if digits would be dropped, e.g. 1.25 × 1.1 = 1.375 at scale
		// 2.
		if (scale > -1) {
			if (roundingMode != null)
				return result.setScale(scale, roundingMode);
			else
				return result.setScale(scale);
		} else {
			return result;
		}
	}

	public static double div(double dividend, double divisor) {
		return MathUtility.div(dividend, divisor, 8);
	}
	
	public static float div(float dividend, float divisor) {
		return MathUtility.div(dividend, divisor, 5);
	}
	
	public static double div(double dividend, double divisor, int scale) {
		if(scale < 0)
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		
		BigDecimal dividend_bd = new BigDecimal(String.valueOf(dividend));
		BigDecimal divisor_bd = new BigDecimal(String.valueOf(divisor));
		
		return dividend_bd.divide(divisor_bd, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	public static float div(float dividend, float divisor, int scale) {
		if(scale < 0)
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		
		BigDecimal dividend_bd = new BigDecimal(String.valueOf(dividend));
		BigDecimal divisor_bd = new BigDecimal(String.valueOf(divisor));
		
		return dividend_bd.divide(divisor_bd, scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	public static String mul(String multiplicand, String multiplier) {
		BigDecimal amultiplicand = new BigDecimal(
						multiplicand);
		BigDecimal amultiplier = new BigDecimal(
						multiplier);
		return mul(amultiplicand, amultiplier, -1, null).toString();
	}
	
	/**
	 * Counts the digits after the first dot: "12.345" gives 3 and "12" gives 0.
	 */
	private static int getFloatLength(String s) {
		if (s.contains(".")) {
			int i = s.indexOf(".");
			String substr = s.substring(i + 1);
			return substr.length();
		}
		return 0;
	}
	
	/**
	 * Returns the largest decimal count across open, hi, low and yClose; "10.5", "10.55", "10" and
	 * "10.4" give 2.
	 */
	public static int measureRoundingScale(STKItem item) {
		int open = getFloatLength(item.open);
		int hi = getFloatLength(item.hi);
		int low = getFloatLength(item.low);
		int yClose = getFloatLength(item.yClose);
		int m = Math.max(open, hi);
		int n = Math.max(low, yClose);
		
		return Math.max(m, n);
	}
	
	/**
	 * Sorts ascending in place and returns the same array. For an empty array, sort gets omega -1
	 * and does nothing.
	 */
	public static int[] mergingSort(int[] array) {
		sort(array, 0, array.length - 1);
		
		return array;
	}
	
	private static void sort(int[] array, int alpha, int omega) {
		if(alpha < omega){
			int middle = (alpha + omega) / 2;
			sort(array, alpha, middle);
			sort(array, middle + 1, omega);
			
			merge(array, alpha, middle, omega);
		}
	}
	
	private static void merge(int[] array, int alpha, int middle, int omega) {
		// tmp is sized to the whole array on every merge, but only indexes alpha to omega are
		// written and copied back.
		int[] tmp = new int[array.length];
		int lowIndex = alpha;
		int middleIndex = middle + 1;
		int index = alpha;
		
		while(lowIndex <= middle && middleIndex <= omega) {
			// Taking the left element on ties keeps equal values in their original order.
			if(array[lowIndex] <= array[middleIndex]){
				tmp[index] = array[lowIndex];
				lowIndex++;
			} else {
				tmp[index] = array[middleIndex];
				middleIndex++;
			}
			index++;
		}
		
		// At most one of these two loops copies anything, because the first loop ends only when
		// one run is used up.
		while(middleIndex <= omega){
			tmp[index] = array[middleIndex];
			index++;
			middleIndex++;
		}
		
		while(lowIndex <= middle){
			tmp[index] = array[lowIndex];
			index++;
			lowIndex++;
		}
		
		while(alpha <= omega) {
			array[alpha] = tmp[alpha];
			alpha++;
		}
	}
}
