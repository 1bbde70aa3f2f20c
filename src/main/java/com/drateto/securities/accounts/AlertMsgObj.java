package com.drateto.securities.accounts;

import android.text.TextUtils;

/**
 * Holds one reply message and what the flow should do after showing it; msgAct is matched against
 * fixed tokens such as $END, $CANCEL and $RELOAD.
 */
public class AlertMsgObj {
	/** 電文回傳的訊息*/
	public String msg;
	/** 重反解程式的指令 (ex: $FP[TW9999])*/
	public String command;
	/** 電文回覆訊息後的行為 (ex:$END)*/
	public String msgAct;
	/** 通知全域的資料是否更新過*/
	public boolean isReload;
	/** 主要是詢問錯誤時必需重新觸發的指令*/
	public String commandKey;

	/**
	 *
	 * @param msg : 電文回應訊息
	 * @param command : 重反解程式的指令
	 */
	public AlertMsgObj(String msg, String command) {
		this.msg = msg;
		this.command = command;
		isReload = false;
		// commandKey starts as an empty string, not null, so callers can test it with equals or
		// isEmpty.
		commandKey = "";
	}

	/**
	 * 判斷下單控制流程是否要離開帳務流程
	 * @return true : 離開
	 */
	public boolean isCancelAction(){
		// An empty msgAct never counts as an action, and the match is exact and case-sensitive.
		return !TextUtils.isEmpty(msgAct) && msgAct.equals("$CANCEL");
	}
	/**
	 * 判斷帳務功能是否要離開
	 * @return true : 離開
	 */
	public boolean isEndAction(){
			return !TextUtils.isEmpty(msgAct) && msgAct.equals("$END");
	}

	public boolean isReloadAction(){
		return !TextUtils.isEmpty(msgAct) && msgAct.equals("$RELOAD");
	}
}
