/*
 * Describes one account: its name, bid, certificate state, sign-in flag and a user info index. The
 * private setters convert id and number to hex on the way in, and the getters decode them on the
 * way out, so callers see plain text while the fields hold the hex form. The id, name, number,
 * caState and sign-in flag are set only through the constructors.
 */
package com.drateto.securities.object;

import com.drateto.finance.sqlite.util.IOUtility;

public class AccountInfo {

	/**
	 * Values for caState. The constructor stores whatever string it is given, so nothing limits
	 * caState to these five.
	 */
	public static final String CA_NULL = "N";
	public static final String CA_SHORT_LIFE = "D";
	public static final String CA_RECORDED = "R";
	public static final String CA_OK = "Y";
	public static final String CA_OVERDUE = "E";
	/**
	 * Named values for the isSignIn constructor argument, where true means signed in.
	 */
	public static final boolean SING_IN = true;
	public static final boolean SING_OUT = false;
	private String name;
	// 以十六進位字串保存
	private String id;
	private String bid;//股東帳號
	// 以十六進位字串保存
	private String number;
	private int userInfoIndex;
	// 憑證狀態，見 CA_* 常數
	private String caState;
	private boolean isSignIn;

	public AccountInfo(String id, String name, String number, String caState, boolean isSignIn,
			int userInfoIndex) {
		setId(id);
		setName(name);
		setNumber(number);
		setCAState(caState);
		setSignIn(isSignIn);
		setUserInfoIndex(userInfoIndex);
	}

	private void setCAState(String caState) {
		this.caState = caState;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setUserInfoIndex(int userInfoIndex) {
		this.userInfoIndex = userInfoIndex;
	}

	/**
	 * Runs the six-argument constructor first, so the hex conversion of id and number still
	 * applies, then stores bid as given.
	 */
	public AccountInfo(String id, String name, String bid, String number, String caState, boolean isSignIn,
					   int userInfoIndex) {
		this(id, name, number, caState, isSignIn, userInfoIndex);
		setBid(bid);
	}

	public String getCAState() {
		return caState;
	}

	/**
	 * Decodes the hex held in id, which strToHex produced in the constructor.
	 */
	public String getId() {
		return IOUtility.hexToStr(id);
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return IOUtility.hexToStr(number);
	}

	public int getUserInfoIndex() {
		return userInfoIndex;
	}

	public boolean isSignIn() {
		return isSignIn;
	}

	private void setId(String id) {
		this.id = IOUtility.strToHex(id);
	}

	private void setName(String name) {
		this.name = name;
	}

	private void setNumber(String number) {
		this.number = IOUtility.strToHex(number);
	}

	private void setSignIn(boolean isSignIn) {
		this.isSignIn = isSignIn;
	}
}
