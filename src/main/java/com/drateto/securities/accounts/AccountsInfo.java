/*
 * Holds a device serial, OS, IMEI and time margin, all assigned by its single constructor.
 */
package com.drateto.securities.accounts;

public class AccountsInfo {
	public String SN;
	public String OS;
	public String PhoneIMEI;
	public long TimeMargin;
	
	public AccountsInfo(String SN, String OS, String PhoneIMEI, long TimeMargin) {
		super();
		this.SN = SN;
		this.OS = OS;
		this.PhoneIMEI = PhoneIMEI;
		this.TimeMargin = TimeMargin;
	}
	
}
