/*
 * Defines named int constants, all between 100001 and 100260.
 */
package com.drateto.securities.accounts;

public class AccountsDefinition {
	public static final int FORWARD_SUB_MENU = 100250;

	public static final int COMMON_ACCOUNT_SEARCH = 100260;

	public final static int ACCOUNT_VAR = 100122;
	
	public final static int ACCOUNT_DETAIL = 100001;
	
	public final static int ACCOUNT_GLIST = 100121;
	
	public final static int ACCOUNT_TLIST = 100119;

	public static final int SIGN_AGREE = 100163;
	
	public static final int HKSTOCK_LIST = 100162;
	
	public static final int FUND_LIST = 100057;
	
	public static final int ACCOUNT_HKSTOCK_LIST = 100058;

	public static final int SUBCRIPTION = 100179;
	
	/**
	 * Holds the same value as SUBCRIPTION, 100179, so the two names compare equal.
	 */
	public static final int SUBSCRIPTION = 100179;

	public static final int ACC_MANAGER = 100180;

    public static final int ACC_INFORMATION = 100187;

    public static final int ACCOUNT_OPENCA = 100194;

    public static final int ONLINE_ACCOUNT_TSS = 100222;
}
