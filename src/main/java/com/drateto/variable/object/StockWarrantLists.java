/*
 * Holds one public list of StockWarrants, which stays null until assigned.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class StockWarrantLists {
	public ArrayList<StockWarrants> list;
}
