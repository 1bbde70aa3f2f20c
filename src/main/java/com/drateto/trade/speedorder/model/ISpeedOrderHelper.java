/*
 * Lets a speed-order component post messages, get its view and show or stop progress.
 */
package com.drateto.trade.speedorder.model;

import android.os.Message;
import android.view.View;

public interface ISpeedOrderHelper {
    public void sendMessage(Message msg);
    
    public View getPresentView();
    
    public void showProgressDialog(String message);
    
    public void stopProgress();
}
