/*
 * Hook contract through which the trade module hands decisions and UI pieces to an implementation.
 * It covers account add and login results, custom order fragments and transaction views, login and
 * CA dialogs and callbacks, plugin configuration, URL overriding and order-menu handling. Several
 * signatures match ones in ITradeFunction, so a single class can satisfy both with the same
 * methods.
 */
package com.drateto.trade.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.IUpLoadPicture;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.account.AccountEditor;
import com.drateto.trade.account.AccountManager;
import com.drateto.trade.account.ActiveBackNew;
import com.drateto.trade.order.BaseTrade;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;

import java.util.List;

public interface ITradeDrateto {

	/**
	 * 新增交易帳號成功
	 */
	boolean AddMultiAccountSuccess(AccountEditor editor);

	/**
	 * 登入交易帳號成功
	 */
	boolean LoginMultiAccountSuccess(AccountManager accountManager, int screenWidth);

	ActiveBackNew getActiveBack(Activity activity);

	int getMaxGroupNameLength(Activity activity);

	void CheckWatchAccountDoesNotMatchWithPhone(String msg);

	void uploadCustomStocks(String stocks, String type);

	// 客製化即時交易按鈕
	BaseTrade newOrderCustomizeOrderFragment(EnumSet.EventType eventType);

	// 客製化交易明細
	boolean customizeTransactionView(View holder, String[] attrs, STKItem exchangeItem, Object item, int position);

	void setUploadPicture(IUpLoadPicture mUploadPicture);

	void doCheckCASuccessAction();

	TPLoginAction getTpLoginAction();

	boolean doSecuritiesAction(String from, String type, Object obj);

	/**
	 * Same parameter list as getTPLoginDialog in ITradeFunction; the caller passes in the helper,
	 * view, notification, login info and fingerprint helper.
	 */
	TPLoginDialog getTPLoginDialog(ITPLoginHelper iLoginHelper, ITPView itpView, ITPNotification itpNotification, TPLoginInfo tpLoginInfo, IFingerTouchHelper iFaceTouchHelper);

	// CA 客製化處理
    ICAOrder.OnCAOrderCallback getCaOrderCallback();

    ICAOrder.OnCaOrderStatus getCaOrderStatus();


    Dialog getCustomViewDialog();

    boolean customOverrideUrlLoad(String url);

    /**
     * 不需要第一次登入呼叫登入
     *
     * @return false代表要先做一次登入
     */
    boolean isCustomLogin();

    boolean doIntentPage();

    /**
     * These are declared here directly, because this interface does not extend IPlugin, so every
     * implementer must provide them whether or not it also implements IPlugin.
     */
    Bundle getPluginConfig(String string);

    boolean checkPlugable(String plugin);

    /**
     * Same signature as getBackgroundDrawable in ITradeFunction, so one method can serve both
     * interfaces.
     */
    Drawable getBackgroundDrawable(String key);

    /**
     * 不要顯示那些下單的功能按鈕
     */
    List<String> getOrderDialogMenu();

    /**
     * Receives the context, the key of the clicked order entry, a request code and an argument
     * Bundle; getOrderDialogMenu above lists the entries to leave out.
     */
    boolean onOrderMenuClickAction(Context context, String key, int requestCode, Bundle bundle);

}
