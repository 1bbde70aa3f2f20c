/*
 * Process-wide static state for the chosen telecom charge mode and the related login identifiers
 * and flags, shared through static getters and setters. Whether the telecom option is shown is
 * persisted through DBUtility in the "showTele" file as "Y" or "N".
 */
package com.drateto.loginflow;

import android.content.Context;

public class TeleCharge {

	/**
	 * Carrier codes stored in charge; there is no constant with value 3.
	 */
	public static final int INTERNET = 0, CHT = 1, FET = 2, QMA = 4, TCC = 5;
	private static int charge = INTERNET;
	private static String teleID;
	private static String teleUnique;
	private static boolean isCHTLiteLogin = false;
	private static boolean isCHTLiteMember = false;
	
	public static int getCharge() {
		return charge;
	}

	public static void setCharge(int newCharge) {
		charge = newCharge;
	}
	
	/**
	 * Only CHT and FET count as prompt-charge modes.
	 */
	public static boolean isPromptCharge() {
		return (charge == CHT || charge == FET);
	}
	
	/**
	 * Defaults to true when nothing is saved; a stored value other than "Y" hides it.
	 */
	public static boolean isShowTele(Context context) {
		boolean ret = true;
		byte[] show = DBUtility.loadFile(context, "showTele");
		if (show != null) {
			String isShow = DBUtility.readString(show);
			if (!isShow.equals("Y"))
				ret = false;
		}
		
		return ret;
	}
	
	public static void setShowTele(Context context, boolean isShow) {
		String str = (isShow ? "Y" : "N");
		byte[] data = DBUtility.readBytes(str);
		DBUtility.saveFile(context, "showTele", data);
	}
	
	public static String getChargeType() {
		if (CHT == charge)
			return "CHT";
		else if (FET == charge)
			return "FET";
		else if (QMA == charge)
			return "QMA";
		else if (TCC == charge)
			return "TCC";
		else
			return "INTERNET";
	}
	
	public static void setTeleID(String id) {
		teleID = id;
	}
	
	public static String getTeleID() {
		return teleID;
	}
	
	public static void setTeleUnique(String unique) {
		teleUnique = unique;
	}
	
	public static String getTeleUnique() {
		return teleUnique;
	}
	
	public static boolean isCHTLiteLogin() {
		return isCHTLiteLogin;
	}
	
	public static boolean isCHTLiteMember() {
		return isCHTLiteMember;
	}
	
	public static void setCHTLiteLogin(boolean flag) {
		isCHTLiteLogin = flag;
	}
	
	public static void setCHTLiteMember(boolean flag) {
		isCHTLiteMember = flag;
	}
	
	/**
	 * Maps a given code rather than the current charge. Unlike getChargeType, QMA yields "APT" and
	 * an unknown code yields an empty string.
	 */
	public static String getTelecomType(int type){
		if (CHT == type)
			return "CHT";
		else if (FET == type)
			return "FET";
		else if (QMA == type)
			return "APT";
		else if (TCC == type)
			return "TCC";
		else
			return "";
	}
}
