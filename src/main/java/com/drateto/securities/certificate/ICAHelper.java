package com.drateto.securities.certificate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drateto.securities.model.DialogWrapper;
import com.drateto.securities.model.INetCommand;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPView;

/**
 * helper layer for certificate
 */
public interface ICAHelper extends INetCommand, DialogWrapper {

    /**
     * notify helper to refresh view, ca order status has been changed
     */
    public void refreshView();

    /**
     * 重整 tp 按鈕的相關訊息
     */
    public void changeView(String procMsg, ITPView action, UserInfo userInfo, String[] btnTgName);

    /**
     * 取得目前的 activity instance
     *
     * @return activity instance
     */
    public Activity getMyActivity();

    /**
     * 取得 ITPLoginHelper instance
     *
     * @return ITPLoginHelper instance
     */
    public ITPLoginHelper getTPLHepler();

    /**
     * 顯示對話盒
     */
    public void showAlertDialog(Context activity, String title, String msg, DialogInterface.OnClickListener positiveClickListener, String negativeClickTitle, DialogInterface.OnClickListener negativeClickListener);

    /**
     * 取得基本對話盒, 使用 Builder Pattern, 透過此 method 取得對話盒
     * 呼叫端, 必須 call show() method, 呼叫端才可以看到 dialog 訊息
     *
     * @return 對話盒
     */
    public AlertDialog.Builder getAlertDialogBuilder();

    /**
     * Supplies the CAOrderInfo that ICAOrder.initial receives.
     */
    public CAOrderInfo createCaOrderInfo();
}
