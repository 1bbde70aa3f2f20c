/*
 * Static helpers that join arrays after dropping part of the first one's tail, read display
 * metrics, and choose a product-name color from market type, status bits and classes. The color
 * checks run in order and the first match wins.
 */
package com.drateto.function.classical;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.drateto.variable.object.STKItem;

public class ClassicalUtility extends ClassicalStockMainFragment {

	/**
	 * Keeps all but the last dropCount elements of a, then appends all of b. For example, a of
	 * length 5, dropCount 2 and b of length 3 give length 6. dropCount must be between 0 and
	 * a.length, or the allocation or the copy throws.
	 */
	public static final double[] copyDoubleArray(double[] a, int dropCount, double[] b) {
		double[] c = new double[a.length + b.length - dropCount];
		System.arraycopy(a, 0, c, 0, a.length - dropCount);
		System.arraycopy(b, 0, c, a.length - dropCount, b.length);
		return c;
	}
	public static final long[] copyLongArray(long[] a, int dropCount, long[] b) {
		long[] c = new long[a.length + b.length - dropCount];
		System.arraycopy(a, 0, c, 0, a.length - dropCount);
		System.arraycopy(b, 0, c, a.length - dropCount, b.length);
		return c;
	}
	public static final String[] copyStringArray(String[] a, int dropCount, String[] b) {
		String[] c = new String[a.length + b.length - dropCount];
		System.arraycopy(a, 0, c, 0, a.length - dropCount);
		System.arraycopy(b, 0, c, a.length - dropCount, b.length);
		return c;
	}
	
	public static float getDensity(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.density;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}

	/**
	 * An unparsable or null productStatus leaves status at 0, so no status bit counts. Market type
	 * "05" wins before any status check.
	 */
	public static int getProductNameColor(STKItem item) {
		long status = 0;
		try {
			status = Long.parseLong(item.productStatus);
		} catch (Exception e) {
			/** ignore */
		}

		if (!TextUtils.isEmpty(item.marketType) && item.marketType.equals("05")) {
			return Color.CYAN;
		} else if (isExceptional(status, item.classes)) {
			return Color.RED;
		} else if (isWarringStatus(status) ) {
			return Color.WHITE;
		} else if (isForeignCurrency(status) &&
				!TextUtils.isEmpty(item.classes) &&
				!item.classes.equals("0") &&
				!item.classes.equals("1")) {
			return Color.RED;
		}
		return Color.WHITE;
	}

	
	
	
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	
	/**
	 * True when bit 5 (32) or bit 6 (64) of status is set, or when classes is non-empty and not
	 * "0". For example, status 32 with classes "0" gives true.
	 */
	public static boolean isExceptional(long status, String classes) {
		boolean result = (((status >> 5) & 0x01L) > 0 ||
				((status >> 6) & 0x01L) > 0) ||
				(!TextUtils.isEmpty(classes) && !classes.equals("0"));
		return result;
	}

	/**
	 * Tests bit 10, value 1024. For example, status 1024 gives true.
	 */
	public static boolean isForeignCurrency(long status) {
		boolean result = (((status >> 10) & 0x01L) > 0 );
		return result;
	}

	public static boolean isWarringStatus(long status) {
		boolean result = (((status >> 10) & 0x01L) > 0);
		return result;
	}
}
