/*
 * Contract for an order-entry component. It builds and shows the order menu, reacts to menu key
 * codes, formats order strings for an STKItem, and places orders. order comes in two forms, with
 * and without the isGTC flag, and isSupportOrder reports whether an item can be ordered at all.
 */
package com.drateto.variable.object.trade;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

public interface ITradeOrder {

	/**
	 * ORDTYPE_* values 0–3 are plain order kinds, and none of them has bit 0x10 set.
	 */
	public static final int ORDTYPE_NONE = 0;
	public static final int ORDTYPE_PRICE = 1; 
	public static final int ORDTYPE_BUY   = 2; 
	public static final int ORDTYPE_SELL  = 3; 
	
	/**
	 * Every ORDERTYPE_ODD_LOT_* code has the 0x10 bit set. So code & ORDERTYPE_ODD_LOT_MASK is
	 * 0x10 for them (0x12 & 0x10 = 0x10) and 0 for plain kinds (ORDTYPE_BUY: 2 & 0x10 = 0).
	 */
	public static final int ORDERTYPE_ODD_LOT_MASK = 0x10;
	public static final int ORDERTYPE_ODD_LOT = 0x11;
	public static final int ORDERTYPE_ODD_LOT_BUY = 0x12;
	public static final int ORDERTYPE_ODD_LOT_SELL = 0x13;
	public static final int ORDERTYPE_ODD_LOT_PRICE = 0x14;
	/**
	 *  立即進行委託
	 */
	public void doOrder(Activity activity);
	
	/**
	 * Handle page of order menu
	 */
	public void actionOrder(IFunction mainFunction, Activity activity, int keyCode);

	/**
	 * Display page of order menu
	 */
	public void showAsDropDownForOrderSetup(Activity activity, View view);

	/**
	 *  Get items of order menu
	 */
	public String[] getOrderMenu(Context context);

	/**
	 *  Get Order String
	 */
	public String[] getGOOrderStr(STKItem stkItem, String customPrice, String customQty, String seq);

	/**
	 *  Whether the item supports ordering
	 */
	public boolean isSupportOrder(STKItem stkItem);

	public void setPriceClickListenerByDratetoTextView(View anchor, STKItem item, String customPrice, int quote_order_request);
	
	public boolean order(Context context, STKItem item, int ord_type, String price);
	public boolean order(Context context, STKItem item, int ord_type, String price, boolean isGTC);
	
	public boolean isIgnoreCheckVolume(String retString, boolean isGTC, boolean isAsyncOrder, STKItem stkItem);
}
