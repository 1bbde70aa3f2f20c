package com.drateto.trade.speedorder.model;

import android.os.Message;
import android.view.View;

/**
 * 類別說明:用來提供操作view的int介面;
 */
public interface ViewPresenter {

	
	/**
	 * 送MessageQueue訊息;
	 * @param msg
	 */
	public void sendMessage(Message msg);
	
	/**
	 * 取得欲顯示的view;
	 * @return
	 */
	public View getPresentView();
	
	
	/**
	 * 顯示ProgressDialog;
	 * @param message
	 */
	public void showProgressDialog(String message);
	
	/**
	 * 停止ProgressDialog顯示;
	 */
	public void stopProgress();
	
}
