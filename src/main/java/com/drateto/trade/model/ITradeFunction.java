/*
 * Contract for app-level UI and navigation services that screens call into: side and bottom menus,
 * progress dialogs, login views and dialogs, function events, fragment launches, back data, search
 * and app exit. Because it extends IPlugin, every implementation also answers checkPlugable and
 * getPluginConfig and shares IPlugin's key constants. getActiveBack, getCustomViewDialog,
 * getBackgroundDrawable, getTPLoginDialog, customizeTransactionView and doSecuritiesAction have
 * the same signatures as in ITradeDrateto.
 */
package com.drateto.trade.model;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.account.ActiveBackNew;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.SimpleSideDrawer;

/**
 * 提供給用戶設定才能接受的函式
 */
public interface ITradeFunction extends IPlugin {

    void switchLeftMenu();

    void switchDelayHint(boolean isShow);

    Drawable getBackgroundDrawable(String key);

    Drawable getLogo();

    SimpleSideDrawer getSimpleSideDrawer();

    LinearLayout getButtonMenu();

    void setLoginView(LinearLayout linearLayout, String key);

    Dialog getCustomViewDialog();

    void setBottomMenuEnable(boolean isBottomBlock);

    // 刷新bottom menu
    void refreshBottomLayout();

    // 要顯示的bottom的fragment
    void setBottomMenu();

    TPLoginDialog getTPLoginDialog(ITPLoginHelper itpLoginHelper, ITPView itpView,
                                   ITPNotification itpNotification, TPLoginInfo tpLoginInfo,
                                   IFingerTouchHelper iFinger);

    void getBottomLayout();

    void switchBottomLayoutByFragment(boolean isFragmentShowing);//是否將最底下的部分區塊的元件塞入fragment

    void initLeftMenu();//左側或上方選單初始化資訊

    void setLeftMenuCode(String stkCode);// set code

    void setUseCustomLeftMenu(boolean flag);


    void setPushMessage(final Activity activity, String msg);

    void setLeftMenuAccount();

    /**
     * Lets callers check the progress dialog's state before calling dismissProgressDialog or one
     * of the two show methods below.
     */
    boolean isProgressDialogShowing();

    void dismissProgressDialog();

    void showProgressDialog();

    void showProgressDialogImmediately();

    /**
     * All four overloads take the same event Bundle and differ only in the extra arguments: none,
     * a layout id with a fragment, a FragmentManager with a layout id, or that plus a request code
     * and a fragment.
     */
    void doFunctionEvent(Bundle bundle);

    void doFunctionEvent(Bundle bundle, int leftLayoutId, Fragment fragment);

    void doFunctionEvent(Bundle bundle, FragmentManager manager, int layoutId);

    void doFunctionEvent(Bundle bundle, FragmentManager manager, int layoutId, int requestCode, Fragment fragment);

    void startActivity(FragmentActivity activity, Fragment fragment, Bundle args, int requestCode);//開啟 fragment

    void setBackData(int type, Bundle backData);

    Fragment getCurrentFragment();

    ActiveBackNew getActiveBack(Activity activity);

    void showReloginDialog();

    void doExitApp();

    boolean customizeTransactionView(View listItemView, String[] attrs, STKItem exchangeItem, Object userItem, int type);

    boolean doSecuritiesAction(String from, String type, Object obj);

    void openSearchPage(CommonSearchInterface searchInterface,String searchType, int dialogMode);

}
