/*
 * Handles CA-order status and failure callbacks and login-action hooks for the app's main
 * MyDrateto object. onState sends the no-certificate and renewal statuses to showCertApplyDialog,
 * whose buttons either call UseOTP or return to login. UseOTP builds the OTPAuth event bundle and
 * dispatches it through myDrateto. onFailed always sends the user back to login. isSkipCaCheckUser
 * compares the user against a configured ID list. The remaining interface methods from
 * doShowDialogMessage onward have empty bodies or return false.
 */
package com.dorteren.otp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.dorteren.MyDrateto;
import com.drateto.securities.certificate.CHCAOrder;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.certificate.ICaCheckCaller;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginCallbackData;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.widget.DratetoDialog;

public class DoubleAuthHelper implements ICAOrder.OnCaOrderStatus, ICAOrder.OnCAOrderCallback, TPLoginAction {

    /**
     * Shared by every callback here as the dialog context and as the target for reLogin and
     * doFunctionEvent.
     */
    private final MyDrateto myDrateto;

    public DoubleAuthHelper(MyDrateto myDrateto) {
        this.myDrateto = myDrateto;
    }

    @Override
    public boolean isSkipCaCheckUser(UserInfo uInfo, TPLoginCallbackData data) {
        // SPECIAL_ID is read as a comma-separated ID list; for example "A1,B2" splits into
        // ["A1","B2"], and a user with ID "B2" gets true.
        String[] s = ACCInfo.getInstance().getMessageWithDefaultString("SPECIAL_ID", "").split(",");

        if (s != null) {
            if (s.length > 0) {
                // 檢查是否為特殊代碼
                for (int i = 0; i < s.length; i++) {
                    // The match is exact and case-sensitive, and entries are not trimmed, so "A1,
                    // B2" yields " B2" and does not match "B2".
                    if (uInfo.getID().equals(s[i])) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean onFailed(ICAOrder.Status status, String msg) {
        // reLogin runs before the status is inspected, so every failure returns to the login
        // screen whatever its status.
        myDrateto.reLogin();
        if (status == ICAOrder.Status.telegramCallbackFailed) {
            Logger.debug("=====> telegramCallbackFailed: " + msg);
        } else {
            // The message is posted 500 ms later on a Handler bound to the calling thread's
            // Looper, so that thread needs a Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CHCAOrder.icaHelper.showDialogMessage(msg);
                }
            }, 500);
        }
        // Returns true in both branches.
        return true;
    }

    @Override
    public boolean onState(ICAOrder.Status status, Object sObj, Bundle bundle) {
        Logger.debug("=====> CA ORDER Status = " + status);
        switch (status) {
            case showCaDialog:
            case showCaUpdateDialog:
                // A null bundle gives "" and a missing key gives null; showCertApplyDialog treats
                // both as empty and looks up a stored renewal message. Other statuses fall through
                // to false.
                return showCertApplyDialog(status, (CHCAOrder) sObj, bundle != null ? bundle.getString("CHT_RENEW_MSG") : "");
        }
        return false;
    }

    private boolean showCertApplyDialog(ICAOrder.Status status, CHCAOrder chtCAOrder, String msg) {
        ACCInfo info = ACCInfo.getInstance();

        switch (status) {
            // No valid certificate was found: the confirm label triggers a CaApply OTP event and
            // the cancel label logs out through reLogin.
            case showCaDialog: {
                // 無有效憑證：確認後申請憑證，取消則登出
                String text = info.getMessageWithDefaultString(
                        "DCN_APPLY_CERT_FIRST_MSG",
                        "強制關閉：回到登入畫面\n關閉理由：無找到有效憑證，請按「確認」申請憑證後，即可正常使用範例證券 App。若按「取消」則登出系統。");

                DratetoDialog.Builder builder = new DratetoDialog.Builder(myDrateto);
                builder.setTitle("通知訊息");
                builder.setMessage(text);
                builder.setGravity(Gravity.CENTER);
                // The confirm label sits on the negative button and the cancel label on the
                // positive one; the actions follow the labels, not the button roles.
                builder.setNegativeButton("確認", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UseOTP("CaApply");
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myDrateto.reLogin();
                    }
                });

                DratetoDialog dratetoDialog = (DratetoDialog) builder.create();
                // With both flags false, neither the back key nor an outside touch closes the
                // dialog, so the user must pick one of the two buttons.
                dratetoDialog.setCancelable(false);
                dratetoDialog.setCanceledOnTouchOutside(false);
                dratetoDialog.show();
                return true;
            }
            case showCaUpdateDialog: {

                // The order is marked as an update before any dialog is shown, even when no dialog
                // appears later.
                chtCAOrder.ca_info.ca_status = "UPDATE_CA";

                // The stored CN, keyed by product ID and user ID, replaces ca_info.ca_cn only when
                // it is non-empty.
                String cn = FS_DB_Utility.getCN(CHCAOrder.icaHelper.getMyActivity(), chtCAOrder.coi.TPProdID, chtCAOrder.user.getID());
                if (cn != null && !cn.equals("")) {
                    chtCAOrder.ca_info.ca_cn = cn;
                }

                // The message from the status bundle takes precedence; the stored update message
                // is used only when that one is null or empty.
                if (msg == null || msg.equals("")) msg = FS_DB_Utility.GetUpdateMsg(CHCAOrder.icaHelper.getMyActivity(), chtCAOrder.coi.TPProdID, chtCAOrder.user.getID());

                // With no message at all, no dialog is shown, yet the method still returns true at
                // the end of this case.
                if (!msg.equals("")) {
                    CHCAOrder.icaHelper.getAlertDialogBuilder()
                            .setTitle(info.getMessage("CHTCA_UPDATE_TITLE"))
                            .setMessage(msg)
                            .setPositiveButton(info.getMessage("CHTCA_RENEW_OK"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Accepting the renewal starts the OTP event with CaUpdate;
                                    // cancelling only dismisses the dialog and leaves the login in
                                    // place.
                                    UseOTP("CaUpdate");
                                }
                            })
                            .setNegativeButton(info.getMessage("CHTCA_RENEW_CANCEL"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the same bundle layout as DCNPersonalInfo.UseOTP but dispatches it through myDrateto;
     * the type is passed through unchecked.
     */
    public void UseOTP(String type) {
        Bundle extra = new Bundle();

        extra.putString("FunctionType", "EventManager");

        //標準型 OTP Event:OTPAuth
        extra.putString("FunctionEvent", "OTPAuth");

        //Config
        Bundle configExtra = new Bundle();
        //type : 使用CA憑證的執行動作
        // CaApply    申請憑證
        // CaUpdate   更新憑證
        configExtra.putString("CaStatus", type);

        extra.putBundle("Config", configExtra);

        myDrateto.doFunctionEvent(extra);
    }

    /**
     * This and every override below has an empty body or returns false.
     */
    @Override
    public boolean doShowDialogMessage(UserInfo uInfo, String msg) {
        return false;
    }

    @Override
    public boolean doShowDialogMessage(UserInfo uInfo, String cmd, CaInfo caInfo, CHCAOrder chCAOrder) {
        return false;
    }

    @Override
    public boolean doInputPwdDialogCancel() {
        return false;
    }

    @Override
    public boolean showCaApplyDialog(ITPLoginHelper itpHelper, String appID, int maxApplyMinute) {
        return false;
    }

    @Override
    public boolean showUpLoadMessage(UserInfo uInfo, String msg) {
        return false;
    }

    @Override
    public boolean showDownloadOKMessage(String msg) {
        return false;
    }

    @Override
    public boolean onCAStateCallback(TPTelegramData data) {
        return false;
    }

    @Override
    public void onCaApplyCancel(UserInfo uInfo) {
    }

    @Override
    public boolean onCaApplyError(String msg, UserInfo uInfo) {
        return false;
    }

    @Override
    public boolean onCaApplyPostponeCancel(UserInfo uInfo) {
        return false;
    }

    @Override
    public void onCaApplyStart(UserInfo uInfo) {
    }

    @Override
    public boolean onCancel(ICAOrder.Status status) {
        return false;
    }

    @Override
    public boolean onCheckCaStatus(ICaCheckCaller calleer) {
        return false;
    }

    @Override
    public boolean onCheckCaStatus(TPLoginCallback callback) {
        return false;
    }

    @Override
    public boolean onHandlerCheckCaCallback(TPTelegramData data, ICAOrder order) {
        return false;
    }

    @Override
    public boolean onTwCaCheckCallBack(TPTelegramData data) {
        return false;
    }

    @Override
    public boolean onTwCaCheckCallBack(Object obj, boolean flag) {
        return false;
    }

    @Override
    public boolean onValidateInputFailed(ICAOrder.Status status) {
        return false;
    }

    @Override
    public void refreshView() {
    }

    @Override
    public boolean skipShowAddAccountComplete(UserInfo uInfo, int index) {
        return false;
    }

    @Override
    public boolean skipShowMultiAccountLoginComplete(UserInfo uInfo, int index) {
        return false;
    }

    @Override
    public boolean handlerCaCheckAction(Message msg, Object sObj) {
        return false;
    }

    @Override
    public boolean onCaCheckStatusCode(ICAOrder.Status status, Object sObj) {
        return false;
    }

    @Override
    public boolean btnLeftToLoginDialog(String pw) {
        return false;
    }

    /**
     * Returning false means this helper marks no user to skip OTP.
     */
    @Override
    public boolean isSkipOtpUser(UserInfo userInfo) {
        return false;
    }

    @Override
    public void onLoginCallback(int pageId, TPLoginAction.Status status, Object sObj) {
    }

    @Override
    public void onLoginCallbackFinish(int pageId, Object sObj) {
    }

    @Override
    public void onLoginUserSetup(UserInfo userInfo) {
    }
}
