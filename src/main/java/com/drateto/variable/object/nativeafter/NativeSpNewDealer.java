/*
 * Holds one date and four NativeSpNewDealerItem lists, one per span; none is created here, so each
 * stays null until assigned.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * 券商買賣超(一日、五日、十日、一月)。
 */
public class NativeSpNewDealer {
	public String date;
	public ArrayList<NativeSpNewDealerItem> oneDay;
	public ArrayList<NativeSpNewDealerItem> fiveDays;
	public ArrayList<NativeSpNewDealerItem> tenDays;
	public ArrayList<NativeSpNewDealerItem> oneMonth;
}
