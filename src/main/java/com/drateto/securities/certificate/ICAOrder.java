package com.drateto.securities.certificate;

import android.os.Bundle;
import android.os.Message;

import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;

/**
 * One CA certificate flow (apply, update, register, get, upload, import) reporting progress
 * through Status values.
 */
public interface ICAOrder {
    /**
     * Status values go to OnCaOrderStatus.onState and OnCAOrderCallback; names group as start*,
     * *Success, *Failed, *ValidateFailed, show*Dialog and cancel*.
     */
    public enum Status {
        /**
         * 處理 ca order 及 ca 註冊的 callback
         */
        onCaTelegramCallback,
        /**
         * 開始 ca operation (so we can lock the ca btn)
         */
        startCaCheck,
        /**
         * CA check finished successfully.
         */
        caCheckSuccess,
        /**
         * ca check failed for some reason
         */
        caCheckFailed,
        /**
         * ca check succeed, but no ca data in db
         */
        caCheckNoCA,
        /**
         * ca check succeed, and no ca data in db, and local hard disk
         */
        caCheckImport,
        /**
         * ca checj succeed, and There are data in db, but certificate will expire
         */
        caCheckUpdate,
        /**
         * dialog for ca check
         */
        showCaDialog,
        /**
         * show ca order dialog (TW ONLY)
         */
        showTWCAOrderDialog,
        /**
         * trigger ca_order when ca authentication is needed
         */
        startOpenCa,
        /**
         * cancel ca order dialog
         */
        cancelCaOpen,
        /**
         * trigger ca_apply when there are no options
         */
        startCaApply,
        /**
         * cancel ca_apply dialog
         */
        cancelCaApply,
        /**
         * ca_apply has been succeed
         */
        caApplySuccess,
        /**
         * ca_apply has been failed
         */
        caApplyFailed,
        /**
         * validate ca input failed
         */
        caApplyValidateFailed,
        /**
         * trigger ca_update when ca is about to expire
         */
        startCaUpdate,
        /**
         * show dialog for ca update
         */
        showCaUpdateDialog,
        /**
         * cancel ca update dialog
         */
        cancelCaUpdate,
        /**
         * update ca finished
         */
        caUpdateSuccess,
        /**
         * update ca failed for some reason
         */
        caUpdateFailed,
        /**
         * validate ca input failed
         */
        caUpdateValidateFailed,
        /**
         * trigger ca_reg when ca order complete, or require import from hard disk
         */
        startCaRegister,
        /**
         * ca_reg succeed
         */
        caRegSuccess,
        /**
         * ca_reg with apply succeed
         */
        caApplyRegSuccess,
        /**
         * ca_reg failed for some reason
         */
        caRegFailed,
        /**
         * trigger ca_reNew when ca order complete
         */
        startCaReNew,
        /**
         * ca_reNew succeed
         */
        caReNewSuccess,
        /**
         * ca_reNew failed for some reason
         */
        caReNewFailed,
        /**
         * trigger ca_get when no ca data in db and local hard disk
         */
        startCaGet,
        /**
         * ca_get succeed
         */
        caGetSuccess,
        /**
         * ca_get failed for some reason
         */
        caGetFailed,
        /**
         * validate ca input failed
         */
        caGetValidateFailed,
        /**
         * trigger ca_upload
         */
        startCaUpload,
        /**
         * ca_upload succeed
         */
        caUploadSuccess,
        /**
         * ca_upload failed for some reason
         */
        caUploadFailed,
        /**
         * validate ca input failed
         */
        caUploadValidateFailed,
        /**
         * dialog for input ca dates
         */
        showCaDateInputDialog,
        /**
         * dialog for input ca passwords
         */
        showCaPwInputDialog,
        /**
         * dialog for input ca passwords and dates
         */
        showCaPwAndDateDialog,
        /**
         * dialog for input ca dates (for update)
         */
        showCaUpdateDateInputDialog,
        /**
         * dialog for input ca passwords (for update)
         */
        showCaUpdatePwInputDialog,
        /**
         * dialog for input ca passwords and dates
         */
        showCaUpdatePwAndDateInputDialog,
        /**
         * dialog for input ca passwords (for apply)
         */
        showCaApplyPwInputDialog,
        /**
         * dialog for input ca dates (for apply)
         */
        showCaApplyDateInputDialog,
        /**
         * dialog for input ca passwords and dates (for ca apply)
         */
        showCaApplyPwAndDateInputDialog,
        /**
         * dialog for input ca passwords (for login_get_ca)
         */
        showLoginGetCaDialog,
        /**
         * cancel login_get_ca dialog
         */
        cancelLoginGetCaDialog,
        /**
         * cancel ca get dialog
         */
        cancelCaGet,
        /**
         * login_order_ca ask user to enter the passwordLength for handling updating or loading ca
         */
        showLoginOrderCaDialog,
        /**
         * cancel login_order_ca dialog (use cancelCaOpen instead)
         */
        cancelLoginOrderCaDialog,
        /**
         * cancel ca input dialog
         */
        validateCaInputFailed,
        /**
         * confirm ca input (for handler msg)
         */
        validateCaInputSuccess,
        /**
         * fsca (for handler msg)
         */
        fscaRunOrderFailed,
        /**
         * ca import failed for some reason
         */
        caImportFailed,
        /**
         * ca import successfully
         */
        caImportSuccess,
        /**
         * ca query order
         */
        showCaQueryDialog,
        /**
         * for fsca used
         */
        showFscaCaPwInputDialog,
        /**
         * for fsca used
         */
        fscaCaInputValidateFailed,
        /**
         * cancel ca input dialog
         */
        cancelFscaCaInputDialog,
        /**
         * show ca dialog for fsca
         */
        showOpenCaDialog,
        /**
         * fsca on handler message
         */
        onHandlerMessage,
        /**
         * popup dialog will ask user to input some data
         */
        fscaCheckCaResultDialogCancel,
        /**
         * telegram callback failed for some reason
         */
        telegramCallbackFailed,
        /** exception occurred */
        exception,

        /**
         * Server-side apply flow and dialog controls, following the same
         * start/cancel/failed/validate pattern.
         */
        startServerApplyCa,
        cancelServerApplyCa,
        serverApplyCaFailed,
        serverApplyCaValidateFailed,
        showApplyCaDialog,
        noReNewMsg,
        keepProgressDialog,
        showCaApplySuccessDialog,
        showCaApplyFailedDialog,
        changeDialogMessage
    }

    public static interface OnCAOrderCallback {
        /**
         * Callback methods returning boolean report that the event was handled, so the order skips
         * its default handling.
         */
        public boolean onCancel(Status status);

        public boolean onValidateInputFailed(Status status);

        public boolean onFailed(Status status, String msg);

        public void refreshView();

        public boolean onHandlerCheckCaCallback(TPTelegramData oTelegramData, ICAOrder iCaOrder);
    }

    /**
     * onState returning true stops the current operation; TWCAOrder$13 proceeds only on false.
     */
    public static interface OnCaOrderStatus {
        /**
         * return true, if we need to stop ca order operation
         */
        public boolean onState(Status status, Object oCaOrder, Bundle oData);
    }

    /**
     * Setters return this for chaining.
     */
    ICAOrder setTpLoginAction(TPLoginAction tpLoginAction);

    void sendMessage(Message msg);

    ICAOrder setCaOrderStatus(ICAOrder.OnCaOrderStatus onCaOrderStatus);

    ICAOrder setCAOrderCallback(ICAOrder.OnCAOrderCallback onCAOrderCallback);

    ICAOrder setInitialState(int state);

    boolean checkCA();

    boolean checkCA(String str);

    void start(int isPhone);

    ICAOrder setIsLoginState(boolean isLoginState);

    void showWindow(String subject);

    /**
     * Must be called before start so helper, user and order info are set.
     */
    ICAOrder initial(ICAHelper activty, UserInfo userInfo, CAOrderInfo caOrderInfo);
}
