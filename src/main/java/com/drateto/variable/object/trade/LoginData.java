/*
 * Holds the mode of a login flow, plus int codes for the screen shown after an order login and for
 * the kind of login.
 */
package com.drateto.variable.object.trade;

public class LoginData {
	
	/**
	 * A plain int with no range check. The MODE constants span 0–3 and overlap numerically with
	 * the CALLBACK codes 0–2, so the two sets cannot be told apart by value.
	 */
	public int loginMode;
	
	//點個股後登入到下單成功後，callback到哪個地方去的操作,
	public static final int CALLBACK_ERROR = 0;// 報錯，停留在之前的個股
	public static final int CALLBACK_W9901_QUERY = 1;// 停留在下單頁面，W9901
	public static final int CALLBACK_W9901_ERROR = 2;// 報錯並停留在W9901
	
	public static final int MAIN_ACCOUNT_LOGIN_MODE = 0;
	public static final int ADD_ACCOUNT_LOGIN_MODE = 1;
	public static final int MULTI_ACCOUNT_LOGIN_MODE = 2;
	public static final int CHANGE_PW_ACCOUNT_LOGIN_MODE = 3;
}
