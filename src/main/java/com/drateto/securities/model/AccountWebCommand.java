/*
 * Describes a command object driven by an AccWebAction code. It can parse a command string, set
 * its common parameters according to whether the login used OTP, fill web parameters into a
 * TradeInfo, and expose the resulting AccWebCmdObject.
 */
package com.drateto.securities.model;

import android.content.Context;

import com.drateto.securities.object.AccWebCmdObject;
import com.drateto.securities.object.TradeInfo;

public interface AccountWebCommand {
	
	/**
	 * Each constant stores a type string identical to its own name, and getType returns that
	 * string.
	 */
	public enum AccWebAction {
		$SS("$SS"),
		$SS1("$SS1"),
		$SP("$SP"),
		$SP1("$SP1"),
		$FS("$FS"),
		$FS1("$FS1"),
		$FSEX("$FSEX"),
		$FSEX1("$FSEX1"),
		$DSEX("$DSEX"),
		$DSEX1("$DSEX1"),
		$GDSEX("$GDSEX"),
		$GDEX1("$GDEX1"),
		$GS("$GS"),
		$GS1("$GS1"),
		$ES("$ES"),
		$ES1("$ES1"),
		$EP("$EP"),
		$AO("$AO"),
		$AO1("$AO1"),
		$NAO("$NAO"),
		$NAO1("$NAO1");
		
		private String type;
		private AccWebAction(String type){
			this.type = type;
		}
		public String getType(){
			return type;
		}
		
	}
	
	AccWebAction getAction();
	
	/**
	 * 判斷是否為有帳號變數的命令
	 */
	boolean hasCommonParamsVariable();
	
	
	AccWebCmdObject getWebCommandObject();
	
	void setupTradeInfoAccWebParam(Context mContext,TradeInfo tradeInfo);
	
	void parseCommand(String data);
	
	void setCommonParameter(boolean isOTPLogin);
}
