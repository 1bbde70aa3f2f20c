/*
 * One row of string-valued quote fields, such as buy and sell, plus a buy_sell boolean.
 */
package com.drateto.variable.object;

public class StockWarrants {
	public String code;
    public String name;
    public String buy;
    public String sell;
    public String yclose;
    public String total;
    public boolean buy_sell;

}
