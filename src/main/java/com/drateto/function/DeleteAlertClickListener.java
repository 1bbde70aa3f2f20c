/*
 * Deletes the alert of one list row when it is tapped. It shows a progress dialog, then sends a
 * D2Q delete request built from the row's item code and the phone ID. The result is handled in the
 * async callback, or right after the publish call if sending fails at once. A success goes to the
 * edit manager's handler, and every path closes the dialog.
 */
package com.drateto.function;

import android.os.Message;
import android.view.View;

import com.drateto.loginflow.MobileAuth;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.utility.ToastUtility;

class  DeleteAlertClickListener implements View.OnClickListener
{
    /**
     * Index into editManager.mGroupItemCode, fixed when the listener is created for a row.
     */
    final int position;
    final FinanceListEditManagerV3 editManager;

    DeleteAlertClickListener(FinanceListEditManagerV3 editManager,int position)
    {
        this.editManager = editManager;
        this.position = position;
    }
    @Override
    public void onClick(View v){
        // The dialog opens before publishing, so each outcome below (success, failure, timeout,
        // negative return code) must dismiss it.
        editManager.progressHelper.showProgressDialog();
        //使用D2Q電文進行刪除
        int returnCode = PublishTelegram.getInstance().publishD2QTelegram(
                FunctionTelegram.getInstance().delAlertsV3(
                        editManager.mGroupItemCode[position],MobileAuth.uniquePhone),
                new ICallback()
                {

                    @Override
                    public void callback(TelegramData data)
                    {
                        //取得電文回傳結果
                        String str = ParserTelegram.parseResult(data.json);
                        //當網路正常且電文回傳正常
                        if(data.gatewayCode == 0 && data.peterCode == 0 && str.equals("000")){
                            Message msg = new Message();

                            // Message code 4 carries the deleted item code as obj; the row itself
                            // is not removed here, the manager's handler acts on the message.
                            msg.what = 4;
                            msg.obj = editManager.mGroupItemCode[position];
                            editManager.handler.sendMessage(msg);
                        }
                        //"005"：該商品不存在警示，不顯示訊息
                        else if(!str.equals("005"))
                            ToastUtility.showMessage(editManager.activity,data.message);
                        // Runs after both the success and the failure branches, including the
                        // silent "005" case.
                        editManager.progressHelper.dismissProgressDialog();
                    }

                    @Override
                    public void callbackTimeout()
                    {
                        //顯示通訊逾時的訊息
                        ToastUtility.showMessage(editManager.activity, editManager.messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        editManager.progressHelper.dismissProgressDialog();
                    }
                });

        // A negative code means the request was not sent, so no callback will close the dialog; it
        // is reported and closed here.
        if(returnCode<0)
        {
            ToastUtility.showMessage(editManager.activity, editManager.getErrorMessage(returnCode));
            editManager.progressHelper.dismissProgressDialog();
        }
    }
}
