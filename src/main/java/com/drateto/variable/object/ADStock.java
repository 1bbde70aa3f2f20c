/*
 * String-only quote holder: code, name, date, time and price, plus related future and option
 * codes.
 */
package com.drateto.variable.object;

public class ADStock {
	public String code;
	public String name;
	public String date;
	public String time;
	public String price;
	public String futureCode; //期貨代號
	public String optionCode; //選擇權代號
}
