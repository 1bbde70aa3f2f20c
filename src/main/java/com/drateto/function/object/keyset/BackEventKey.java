/*
 * Int codes for back events: a stock change (0) or a right-menu click (1).
 */
package com.drateto.function.object.keyset;

public class BackEventKey {
	public static final int STOCK_CHANGE = 0;
	public static final int RIGHT_MENU_CLICK = 1;
}
