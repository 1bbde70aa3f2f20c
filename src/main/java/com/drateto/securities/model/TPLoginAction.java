/*
 * Declares the hooks a login flow calls at each step: showing messages and upload notices, CA
 * apply and check dialogs, OTP and CA skip checks per user, user setup, and callbacks for login,
 * CA status and telegram data. Twenty hooks return a boolean to the caller; the five void ones
 * cover login callbacks, user setup, and CA apply start and cancel. Several names are overloaded,
 * including doShowDialogMessage, onTwCaCheckCallBack and onCheckCaStatus, each taking a different
 * kind of argument.
 */
package com.drateto.securities.model;

import android.os.Message;

import com.drateto.securities.certificate.CHCAOrder;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.certificate.ICaCheckCaller;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginCallbackData;
import com.drateto.securities.tpparser.TPTelegramData;

public interface TPLoginAction {
	
	/**
	 * Values passed as the status argument of onLoginCallback.
	 */
	public enum Status {
		loginCallback, loginCallbackFinish,startCaApply, cancelCaApply ,caCheckSuccess , caCheckFailed
	}
	
	boolean doShowDialogMessage(UserInfo userInfo,String message);

	boolean showUpLoadMessage(UserInfo userInfo,String message);

	/**
	 * This overload also receives the CA info and the CHCAOrder instance along with the message.
	 */
	boolean doShowDialogMessage(UserInfo userInfo, String message,CaInfo caInfo,CHCAOrder caOrderInstance);

	boolean showCaApplyDialog(ITPLoginHelper tpLoginHelper, String message, int CApplyTpFlag);

	boolean isSkipCaCheckUser(UserInfo userInfo, TPLoginCallbackData callbackData);

	void onLoginCallback(int wParam, Status status, Object lParam);
	
	boolean showDownloadOKMessage(String hasDownloadBigOrder);
	
	boolean onCaApplyError(String errorMsg,UserInfo userInfo);
	
	
	boolean isSkipOtpUser(UserInfo userInfo);
	
	boolean onTwCaCheckCallBack(Object lParam,boolean isOTPLogin);
	
	boolean doInputPwdDialogCancel();
	
	boolean onTwCaCheckCallBack(TPTelegramData caCheckStstusCommand);

	boolean btnLeftToLoginDialog(String cmd);
	
	boolean handlerCaCheckAction(Message msg,Object obj);
	
	boolean skipShowAddAccountComplete(UserInfo userInfo, int CApplyTpFlag);
	
	boolean onCaCheckStatusCode(ICAOrder.Status status, Object lParam);
	
	void onLoginCallbackFinish(int wParam,Object lParam);
	
	boolean onCheckCaStatus(ICaCheckCaller caCheckCaller);
	
	boolean onCheckCaStatus(TPLoginCallback callback);

	void onLoginUserSetup(UserInfo userInfo);
	
	boolean skipShowMultiAccountLoginComplete(UserInfo userInfo, int CApplyTpFlag);
	
	boolean onCAStateCallback(TPTelegramData receivedData);
	
	void onCaApplyStart(UserInfo userInfo);
	
	boolean onCaApplyPostponeCancel(UserInfo userInfo);
	
	void onCaApplyCancel(UserInfo userInfo);

}
