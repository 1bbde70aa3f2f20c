/*
 * Static factory that builds, shows and returns the app's popup windows: quote action menus,
 * add-to-watchlist panels, a buy and sell sheet, search and related-quote screens, image guides
 * and financial pages. The factory methods build their content from helper view classes or
 * layouts, size the window from UICalculator screen metrics and show it before returning it.
 * Popups share state through static fields: the latest content views, the last popup kept in pop,
 * the last menu codes, and two one-slot dismissal callbacks that later calls overwrite.
 * dismissPopup closes pop and fires both callbacks, which in turn close whichever search-style
 * popup registered last. Menu popups chain into each other, so the add-to-watchlist back button
 * reopens the menu from the same bundle.
 */
package com.drateto.function.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.GubaRePostView;
import com.drateto.function.R;
import com.drateto.function.Stockinfo_Financial_Balance_sheet;
import com.drateto.function.Stockinfo_Financial_Base;
import com.drateto.function.Stockinfo_Financial_Cashflow_sheet;
import com.drateto.function.Stockinfo_Financial_Management_capacity;
import com.drateto.function.Stockinfo_Financial_Monthincome;
import com.drateto.function.Stockinfo_Financial_Profitablity;
import com.drateto.function.Stockinfo_Financial_Solvency;
import com.drateto.function.Stockinfo_Financical_income_statement;
import com.drateto.function.network.QMAWifiAuthorize;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.object.DratetoPopupwindowInterface;
import com.drateto.function.object.PickerViewFunctionListInterface;
import com.drateto.function.view.BaseCommonInterrelatedView;
import com.drateto.function.view.BaseCommonSearchViewV2;
import com.drateto.function.view.BaseCommonSearchViewV3;
import com.drateto.function.view.CommonAddCustomViewV2;
import com.drateto.function.view.CommonAddCustomViewV4;
import com.drateto.function.view.CommonCommissionOrderV3;
import com.drateto.function.view.CommonJornalView;
import com.drateto.function.view.CommonMenuViewV2;
import com.drateto.function.view.CommonMenuViewV3;
import com.drateto.function.view.CommonOddMenuView;
import com.drateto.function.view.CommonPickerView;
import com.drateto.function.view.speedorder.SpeedOrderInterrelatedView;
import com.drateto.function.view.speedorder.SpeedOrderStockSearchView;
import com.drateto.function.view.subscription.BaseTypeListViewPagerV3;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.List;

public class DratetoPopwindow extends PopupWindow {

    /**
     * Last popup opened by getCommonJornalView, getCommonPickerView, getCommonTypeList or
     * getRePostView; their button handlers and dismissPopup read this field when they run, so they
     * act on whichever of these popups was created most recently.
     */
    private static PopupWindow pop;
    private static final String TAG = "DratetoPopwindow";
    private static final boolean DEBUG = false;
    /**
     * Content view of the most recent getCommonMenu popup; its dismiss listener hides the keyboard
     * through this field, so it refers to the newest menu at that moment.
     */
    private static View commonMenu;
    /**
     * Content view shared by getCommonAddCustom, getOddLotCommonAddCustom and
     * getSmartCommonAddCustom; each call replaces it, and their dismiss listeners read it when the
     * dismissal happens.
     */
    private static View commonAddCustom;
    private static View commonCommission;
    /**
     * Content view of the latest getCommonInterrelated popup. Several other methods pass this
     * field to the PopupWindow constructor, but what they display is whatever they later hand to
     * setContentView.
     */
    private static View commonInterrelatedContentView;
    /**
     * Package-private so the keyboard-hiding listener classes in this package can read it.
     */
    static View commonSearchContentView;
    private static View commonSearchContentViewV2;
    private static View commonSearchContentViewV3;
    /**
     * Content view of the latest journal, picker or type-list popup; those three methods pair it
     * with pop.
     */
    private static View commonTypeList;
    private static View GubaRepostView;
    private static View qmaWifiLoginView;
    /**
     * Order-option dialog opened by the buy or sell buttons of getCommonCommissionOrderMenu; item
     * taps cancel the dialog held here at tap time.
     */
    private static DratetoDialog mDialog;
    /**
     * Menu codes picked by the latest getCommonMenu call; list taps index into this array when
     * tapped, so list position n reports commonMenuCodes[n].
     */
    private static String[] commonMenuCodes;
    /**
     * The bundle's isStock flag from the latest getCommonMenu call; it keeps the menu off the
     * Custom branch and is passed to CommonMenuViewV2.
     */
    private static boolean isMyStockList;
    /**
     * Receives the code and position of a tapped getCommonMenu item; set through
     * setCommonMenuListener and never reset to null in this class.
     */
    private static CommonMenuInterface commonMenuListener;
    /**
     * Single callback slot filled by setListener; search-style popups overwrite it with a callback
     * that closes themselves, and dismissPopup and several back and close buttons invoke it.
     */
    private static DratetoPopupwindowInterface dratetoPopupwindowInterface;
    /**
     * A separate slot so the type-list popup can register without displacing the callback held in
     * dratetoPopupwindowInterface.
     */
    private static DratetoPopupwindowInterface dratetoPopupwindowInterfaceForSearchType;
    /**
     * Cached multi-page guide popup; getMultiGuideView reuses it while non-null, and only the OK
     * button on its last page resets it to null.
     */
    private static PopupWindow popupMultiGuideWindow;



    /**
     * Closes the last popup kept in pop, then fires the main and search-type callbacks; because
     * the search, repost, login and type-list popups register callbacks that dismiss themselves,
     * one call closes those too.
     */
    public static void dismissPopup()
    {
        if(pop!=null)
            pop.dismiss();

        if (dratetoPopupwindowInterface != null)
        {
            dratetoPopupwindowInterface.onDismissPopupwindow();
        }

        if (dratetoPopupwindowInterfaceForSearchType != null)
        {
            dratetoPopupwindowInterfaceForSearchType.onDismissPopupwindow();
        }
    }

    /**
     * Shows the add-to-watchlist panel centered and inset from the screen edges, using
     * CommonAddCustomViewV4 in multi-window mode and CommonAddCustomViewV2 otherwise. With
     * showBackButton, the back button dismisses this panel and reopens getCommonMenu with the same
     * item and bundle, so the menu is rebuilt from the same bundle flags.
     */
    public static PopupWindow getCommonAddCustom(final Activity activity, final IFunction function,
                                                 final Bundle bundle, final STKItem item, boolean showBackButton) {
        // Focusable so key input, including typing into the panel, goes to this popup rather than
        // the activity.
        PopupWindow temp = new PopupWindow(activity);
        temp.setFocusable(true);
        temp.setOutsideTouchable(false);
        commonAddCustom = null;
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            commonAddCustom = new CommonAddCustomViewV4(activity, function, bundle, item).getView();
        } else {
            commonAddCustom = new CommonAddCustomViewV2(activity, function, bundle, item).getView();
        }
        // Width is screen width minus a ratio-scaled margin: if getWidth gives 1080 and
        // getRatioWidth(activity, 20) gives 60, the panel is 1020 wide and the height follows the
        // content.
        temp.setWidth((int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 20)));
        temp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        temp.setContentView(commonAddCustom);
        // Requests focus for the content view; the dismiss listener registered below hides the
        // keyboard from the view stored in commonAddCustom.
        commonAddCustom.setFocusable(true);
        commonAddCustom.requestFocus();
        temp.showAtLocation(commonAddCustom, Gravity.CENTER, 0, 0);
        // The listener reads the static commonAddCustom when the panel closes, so if another
        // add-custom panel was opened meanwhile the keyboard is hidden from the newer view.
        temp.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                CommonUtility.hiddenKeyboard(activity, commonAddCustom);
            }
        });
        // Both close buttons only dismiss; keyboard hiding happens in the dismiss listener, which
        // covers every way the panel closes.
        commonAddCustom.findViewById(R.id.head_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
            }
        });
        commonAddCustom.findViewById(R.id.bottom_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
            }
        });
        // GONE removes the back button from the header layout when no menu should be reopened.
        if (showBackButton) {
            commonAddCustom.findViewById(R.id.head_back_button).setVisibility(View.VISIBLE);
            commonAddCustom.findViewById(R.id.head_back_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    temp.dismiss();
                    DratetoPopwindow.getCommonMenu(activity, item, function, bundle);
                }
            });
        } else {
            commonAddCustom.findViewById(R.id.head_back_button).setVisibility(View.GONE);
        }
        return temp;
    }

    /**
     * Bottom sheet for one stock with buy, sell and a list of entries whose codes come from
     * SUBSCRIPTION_PREFECTURE_MENU_CODE. Buy and sell either open an order-type dialog or fire an
     * SO_Order event prefilled with the stock code; list entries open the add-to-watchlist panel
     * or the stock detail page.
     */
    public static PopupWindow getCommonCommissionOrderMenu(final Activity activity, final STKItem item,
                                                           final IFunction function, final Bundle bundle) {
        // Codes are split by comma; an absent key yields the default empty string, which splits
        // into a single empty code, and list position n maps to code n.
        final String[] commonCommissionOrderMenuCodes = CommonUtility.getConfigProperties(activity)
                .getProperty("SUBSCRIPTION_PREFECTURE_MENU_CODE", "").split(",");
        final PopupWindow temp = new PopupWindow(activity);
        temp.setFocusable(true);
        temp.setOutsideTouchable(false);
        commonCommission = null;
        commonCommission = new CommonCommissionOrderV3(activity, item, function, bundle).getView();
        // Full screen width, anchored to the bottom and animated with the BottomIn300 style.
        temp.setWidth((int) UICalculator.getWidth(activity));
        temp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        temp.setContentView(commonCommission);
        temp.setAnimationStyle(R.style.phone_Animation_Dialog_BottomIn300);
        temp.showAtLocation(commonCommission, Gravity.BOTTOM, 0, 0);
        commonCommission.setFocusable(true);
        commonCommission.requestFocus();
        temp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CommonUtility.hiddenKeyboard(activity, commonCommission);
            }
        });
        // The bottom close button only dismisses; the dismiss listener then hides the keyboard.
        commonCommission.findViewById(R.id.bottom_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
            }
        });
        // Buy button: the sheet is dismissed first, then the next step depends on the trading
        // product ID.
        commonCommission.findViewById(R.id.head_buy_in).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
                // For product ID MTK the user picks an order type from
                // TradeImpl.order.getOrderMenu; the tapped label is matched against
                // message-property texts rather than by position, so the menu labels must equal
                // those properties exactly.
                if (TradeImpl.accInfo.getTPProdID().equals("MTK")) {
                    final Bundle data = new Bundle();
                    String title = CommonUtility.getMessageProperties(activity).getProperty(
                            "ORDER_DIALOG_TITLE",
                            "下單選擇");
                    final String[] orderOptions = TradeImpl.order.getOrderMenu(activity);
                    // Each match fills the shared data bundle with FunctionType EventManager and a
                    // FunctionEvent name and hands it to function.doFunctionEvent; an unmatched
                    // label fires nothing.
                    mDialog = DialogUtility.showMenuAlertDialog(activity, orderOptions,
                            title, true, new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                    if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "ORDER_VOICE",
                                            "語音下單"))) {
                                        // Voice ordering dials the number saved under OrderTel; a
                                        // null or empty value shows an error message instead of
                                        // dialing.
                                        String tel = DBUtility.loadData(activity, "OrderTel");
                                        if (tel != null && !tel.equals("")) {
                                            PhoneUtility.dialPhone(activity, tel);
                                        } else {
                                            Utility.showErrorMessage(activity, CommonUtility.getMessageProperties(activity)
                                                    .getProperty(
                                                            "ORDER_VOICE_ALERT_MSG",
                                                            "請輸入電話號碼!!"));
                                        }
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "ORDER_SALES",
                                            "營業員電話下單"))) {
                                        // Same rule for the sales-desk option, using the number
                                        // saved under SaleTel.
                                        String tel = DBUtility.loadData(activity, "SaleTel");
                                        if (tel != null && !tel.equals("")) {
                                            PhoneUtility.dialPhone(activity, tel);
                                        } else {
                                            Utility.showErrorMessage(activity, CommonUtility.getMessageProperties(activity)
                                                    .getProperty(
                                                            "ORDER_SALES_ALERT_MSG",
                                                            "請輸入電話號碼!!"));
                                        }
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "SO_ORDER"))) {
                                        data.putString("FunctionType", "EventManager");
                                        data.putString("FunctionEvent", "SO_Order");
                                        function.doFunctionEvent(data);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "ODDLOT_Order"))) {
                                        data.putString("FunctionType", "EventManager");
                                        data.putString("FunctionEvent", "ODDLOT_Order");
                                        function.doFunctionEvent(data);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "FO_ORDER_FUTURE"))) {
                                        data.putString("FunctionType", "EventManager");
                                        data.putString("FunctionEvent", "FO_Order_Future");
                                        function.doFunctionEvent(data);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "FO_ORDER_OPTION"))) {
                                        data.putString("FunctionType", "EventManager");
                                        data.putString("FunctionEvent", "FO_Order_Option");
                                        function.doFunctionEvent(data);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "FO_ORDER_STOP"))) {
                                        data.putString("FunctionType", "EventManager");
                                        data.putString("FunctionEvent", "FO_Order_Stop");
                                        function.doFunctionEvent(data);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "FO_ORDER_TOUCH",
                                            "期權條件下單"))) {
                                        // The conditional order option builds a fresh bundle
                                        // instead of filling the shared data bundle.
                                        Bundle data2 = new Bundle();
                                        data2.putString("FunctionType", "EventManager");
                                        data2.putString("FunctionEvent", "FO_Order_Touch");
                                        function.doFunctionEvent(data2);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "GO_ORDER"))) {
                                        data.putString("FunctionType", "EventManager");
                                        data.putString("FunctionEvent", "GO_Order");
                                        function.doFunctionEvent(data);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity)
                                            .getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
                                        data.putString("FunctionType", "EventManager");
                                        if (CommonInfo.isUsingOrderScreenV2) {
                                            data.putString("FunctionEvent", "EO_Order_Future");
                                        } else {
                                            data.putString("FunctionEvent", "EO_Order");
                                        }
                                        function.doFunctionEvent(data);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity)
                                            .getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
                                        data.putString("FunctionType", "EventManager");
                                        data.putString("FunctionEvent", "EO_Order_Option");
                                        function.doFunctionEvent(data);
                                    }
                                    // Cancels the dialog held in mDialog after every tap,
                                    // including when no label matched.
                                    mDialog.cancel();
                                }
                            });
                    mDialog.show();
                } else {
                    // Outside MTK, a telecom build whose user is not logged in is sent to menu
                    // action BUTTOM_B51 instead of an order screen.
                    if (CommonInfo.productType == CommonInfo.VERSION_TELECOM && !CommonInfo.isLoginInTelecom) {
                        MainUtility.doMenuAction(activity, "BUTTOM_B51", null, function, null);
                    } else {
                        // An order needs at least one account in list 0; otherwise the no-account
                        // message from TradeImpl.accInfo is shown.
                        if (TradeImpl.account.getTotalAccountListSize(0) > 0) {
                            Bundle data = new Bundle();
                            Bundle bundleTemp = new Bundle();
                            data.putString("FunctionType", "EventManager");
                            data.putString("FunctionEvent", "SO_Order");
                            // SODATA carries the stock code in slot 0 and B in slot 4; the sell
                            // handler sends S in that slot and every other slot stays empty.
                            bundleTemp.putStringArray("SODATA", new String[]{item.code, "", "", "", "B", ""});
                            data.putBundle("Config", bundleTemp);
                            function.doFunctionEvent(data);
                        } else {
                            Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                        }
                    }
                }
            }
        });
        // Sell button: same flow as buy, differing only in the S side code sent with SO_Order.
        commonCommission.findViewById(R.id.head_sell_out).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
                if (TradeImpl.accInfo.getTPProdID().equals("MTK")) {
                    final Bundle data = new Bundle();
                    String title = CommonUtility.getMessageProperties(activity).getProperty(
                            "ORDER_DIALOG_TITLE",
                            "下單選擇");
                    final String[] orderOptions = TradeImpl.order.getOrderMenu(activity);
                    mDialog = DialogUtility.showMenuAlertDialog(activity, orderOptions,
                            title, true, new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                    if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "ORDER_VOICE",
                                            "語音下單"))) {
                                        String tel = DBUtility.loadData(activity, "OrderTel");
                                        if (tel != null && !tel.equals("")) {
                                            PhoneUtility.dialPhone(activity, tel);
                                        } else {
                                            Utility.showErrorMessage(activity, CommonUtility.getMessageProperties(activity)
                                                    .getProperty(
                                                            "ORDER_VOICE_ALERT_MSG",
                                                            "請輸入電話號碼!!"));
                                        }
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "ORDER_SALES",
                                            "營業員電話下單"))) {
                                        String tel = DBUtility.loadData(activity, "SaleTel");
                                        if (tel != null && !tel.equals("")) {
                                            PhoneUtility.dialPhone(activity, tel);
                                        } else {
                                            Utility.showErrorMessage(activity, CommonUtility.getMessageProperties(activity)
                                                    .getProperty(
                                                            "ORDER_SALES_ALERT_MSG",
                                                            "請輸入電話號碼!!"));
                                        }
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "SO_ORDER"))) {
                                        data.putString("FunctionType", "EventManager");
                                        data.putString("FunctionEvent", "SO_Order");
                                        function.doFunctionEvent(data);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "ODDLOT_Order"))) {
                                        data.putString("FunctionType", "EventManager");
                                        data.putString("FunctionEvent", "ODDLOT_Order");
                                        function.doFunctionEvent(data);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "FO_ORDER_FUTURE"))) {
                                        data.putString("FunctionType", "EventManager");
                                        data.putString("FunctionEvent", "FO_Order_Future");
                                        function.doFunctionEvent(data);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "FO_ORDER_OPTION"))) {
                                        data.putString("FunctionType", "EventManager");
                                        data.putString("FunctionEvent", "FO_Order_Option");
                                        function.doFunctionEvent(data);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "FO_ORDER_STOP"))) {
                                        data.putString("FunctionType", "EventManager");
                                        data.putString("FunctionEvent", "FO_Order_Stop");
                                        function.doFunctionEvent(data);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "FO_ORDER_TOUCH",
                                            "期權條件下單"))) {
                                        Bundle data2 = new Bundle();
                                        data2.putString("FunctionType", "EventManager");
                                        data2.putString("FunctionEvent", "FO_Order_Touch");
                                        function.doFunctionEvent(data2);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                            "GO_ORDER"))) {
                                        data.putString("FunctionType", "EventManager");
                                        data.putString("FunctionEvent", "GO_Order");
                                        function.doFunctionEvent(data);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity)
                                            .getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
                                        data.putString("FunctionType", "EventManager");
                                        if (CommonInfo.isUsingOrderScreenV2) {
                                            data.putString("FunctionEvent", "EO_Order_Future");
                                        } else {
                                            data.putString("FunctionEvent", "EO_Order");
                                        }
                                        function.doFunctionEvent(data);
                                    } else if (orderOptions[position].equals(CommonUtility.getMessageProperties(activity)
                                            .getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
                                        data.putString("FunctionType", "EventManager");
                                        data.putString("FunctionEvent", "EO_Order_Option");
                                        function.doFunctionEvent(data);
                                    }
                                    mDialog.cancel();
                                }
                            });
                    mDialog.show();
                } else {
                    if (CommonInfo.productType == CommonInfo.VERSION_TELECOM && !CommonInfo.isLoginInTelecom) {
                        MainUtility.doMenuAction(activity, "BUTTOM_B51", null, function, null);
                    } else {
                        if (TradeImpl.account.getTotalAccountListSize(0) > 0) {
                            Bundle data = new Bundle();
                            Bundle bundleTemp = new Bundle();
                            data.putString("FunctionType", "EventManager");
                            data.putString("FunctionEvent", "SO_Order");
                            bundleTemp.putStringArray("SODATA", new String[]{item.code, "", "", "", "S", ""});
                            data.putBundle("Config", bundleTemp);
                            function.doFunctionEvent(data);
                        } else {
                            Utility.showErrorMessage(activity, TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                        }
                    }
                }
            }
        });

        ((ListView) commonCommission.findViewById(R.id.listview)).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
                // ADD_CUSTOM opens the add-to-watchlist panel without a back button; every other
                // code opens StockDetail with a one-item ItemSet at position 0, so the detail page
                // holds only this stock.
                if (commonCommissionOrderMenuCodes[index].equals("ADD_CUSTOM")) {
                    DratetoPopwindow.getCommonAddCustom(activity, function, bundle, item, false);
                } else {
                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "StockDetail");
                    Bundle bundleTemp = new Bundle();
                    ArrayList items = new ArrayList();
                    items.add(item);
                    bundleTemp.putParcelableArrayList("ItemSet", items);
                    bundleTemp.putInt("ItemPosition", 0);
                    data.putBundle("Config", bundleTemp);
                    function.doFunctionEvent(data);
                }

                // Dismissed after the next screen has been started, for either branch.
                temp.dismiss();
            }
        });
        temp.getContentView().invalidate();
        return temp;
    }

    /**
     * 彈出兩筆相關報價單
     */
    public static PopupWindow getCommonInterrelated(final Activity activity, final IFunction function, final Bundle bundle, CommonSearchInterface csi) {
        // Full-height related-quotes screen placed just below the status bar. Back only dismisses
        // and hides the keyboard; close also fires the main dismiss callback first, so the search
        // popup that registered it closes as well.
        commonInterrelatedContentView = new BaseCommonInterrelatedView(activity, function, bundle, csi).getView();
        // Height is screen height minus status bar, and showAtLocation offsets y by the status
        // bar: with 1920 and 60, the popup spans y 60 to 1920.
        int height = (int) (UICalculator.getHeight(activity) - UICalculator.getStatusBarHeight(activity));
        final PopupWindow temp = new PopupWindow(commonInterrelatedContentView,
                LinearLayout.LayoutParams.FILL_PARENT,
                height, true);
        temp.setFocusable(true);
        temp.setOutsideTouchable(false);
        // ADJUST_NOTHING keeps the soft keyboard from resizing or panning this popup.
        temp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        temp.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        temp.setContentView(commonInterrelatedContentView);
        temp.showAtLocation(commonInterrelatedContentView, Gravity.NO_GRAVITY, 0, UICalculator.getStatusBarHeight(activity));


        DratetoButton _actionbar_back = commonInterrelatedContentView.findViewById(R.id.actionbar_back);
        _actionbar_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
                CommonUtility.hiddenKeyboard(activity, commonInterrelatedContentView);
            }
        });

        DratetoButton actionbar_close = commonInterrelatedContentView.findViewById(R.id.actionbar_close);
        actionbar_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dratetoPopupwindowInterface != null) {
                    dratetoPopupwindowInterface.onDismissPopupwindow();
                }
                temp.dismiss();
                CommonUtility.hiddenKeyboard(activity, commonInterrelatedContentView);
            }
        });

        return temp;
    }

    /**
     * 彈出日成交明細表
     */
    public static PopupWindow getCommonJornalView(final Activity activity, final IFunction function, final Bundle bundle, ADJornal adJornal) {
        // Shows a CommonJornalView centered at full screen size and records it in pop and
        // commonTypeList, so dismissPopup can close it.
        pop = new PopupWindow(activity);
        pop.setFocusable(true);
        pop.setOutsideTouchable(false);
        commonTypeList = new CommonJornalView(activity, function, bundle, adJornal).getView();
        int h = (int) UICalculator.getHeight(activity);
        int _W = (int) UICalculator.getRatioWidth(activity, 20);

        pop = new PopupWindow(commonInterrelatedContentView,
                (int) UICalculator.getWidth(activity),
                (int) UICalculator.getHeight(activity), true);

        pop.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        pop.setContentView(commonTypeList);
        pop.showAtLocation(commonTypeList, Gravity.CENTER, 0, 0);

        // img_close fires the main callback first, then dismisses through pop and hides the
        // keyboard from commonTypeList, both read when the button is tapped.
        commonTypeList.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dratetoPopupwindowInterface != null) {
                    dratetoPopupwindowInterface.onDismissPopupwindow();
                }
                pop.dismiss();
                CommonUtility.hiddenKeyboard(activity, commonTypeList);
            }
        });

        return pop;
    }


    /**
     * Bottom picker covering two fifths of the screen height; a null or empty list returns null
     * and shows nothing.
     */
    public static PopupWindow getCommonPickerView(final Activity activity, final IFunction function, final Bundle bundle,
                                                  ArrayList<NativeProfitLossItem> list, int[] selectArray, int CustomType, PickerViewFunctionListInterface listener) {
        if (list == null || list.size() == 0) {
            return null;
        }
        pop = new PopupWindow(activity);
        pop.setFocusable(true);
        pop.setOutsideTouchable(false);
        int _h = (int) (UICalculator.getHeight(activity));
        // Height example: a 2000-pixel screen gives 2000 * 2 / 5 = 800, at full screen width.
        int _H = (int) (UICalculator.getHeight(activity) * 2f / 5f);
        int _W = (int) (UICalculator.getWidth(activity));
        pop = new PopupWindow(commonInterrelatedContentView,
                _W,
                _H, true);
        // CommonPickerView is built after the popup because it receives the popup as a constructor
        // argument; its view then becomes the content.
        commonTypeList = new CommonPickerView(activity, function, bundle, list, selectArray, CustomType, pop, listener).getView();
        pop.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        pop.setContentView(commonTypeList);
        pop.showAtLocation(commonTypeList, Gravity.BOTTOM, 0, 0);

        return pop;
    }

    /**
     * Plain search entry point; always opens the full V3 search without preset text.
     */
    public static PopupWindow getCommonSearch(final Activity activity, final IFunction function, final Bundle bundle, CommonSearchInterface csi) {
        return getCommonSearchV3(activity, function, bundle, csi);
    }

    /**
     * Full-screen V2 search at the window origin. It registers a callback that dismisses this
     * popup and hides the keyboard; the back button dismisses it and then calls the current main
     * callback, which is that one unless a later popup replaced it.
     */
    public static PopupWindow getCommonSearchV2(final Activity activity, final IFunction function, final Bundle bundle) {
        commonSearchContentViewV2 = new BaseCommonSearchViewV2(activity, function, bundle).getView();
        final PopupWindow temp = new PopupWindow(commonSearchContentViewV2,
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, true);
        temp.setFocusable(true);
        temp.setOutsideTouchable(false);
        temp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        temp.setContentView(commonSearchContentViewV2);
        temp.showAtLocation(commonSearchContentViewV2, Gravity.NO_GRAVITY, 0, 0);


        DratetoButton _actionbar_back = commonSearchContentViewV2.findViewById(R.id.actionbar_back);
        _actionbar_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
                CommonUtility.hiddenKeyboard(activity, commonSearchContentViewV2);
                if (dratetoPopupwindowInterface != null) {
                    dratetoPopupwindowInterface.onDismissPopupwindow();
                }
            }
        });

        // Overwrites any earlier main callback, so dismissPopup or another popup's close button
        // now closes this search.
        setListener(new DratetoPopupwindowInterface() {
            @Override
            public void onDismissPopupwindow() {
                temp.dismiss();
                CommonUtility.hiddenKeyboard(activity, commonSearchContentViewV2);

            }
        });


        return temp;
    }

    /**
     * Full-width V3 search sized from the physical display and shown just below the status bar.
     * Its registered callback also clears AppInfo.isBackFromPopupWindow before closing.
     */
    public static PopupWindow getCommonSearchV3(final Activity activity, final IFunction function, final Bundle bundle, CommonSearchInterface csi) {
        commonSearchContentViewV3 = new BaseCommonSearchViewV3(activity, function, bundle, csi).getView();
        commonSearchContentViewV3.setFocusable(true);
        commonSearchContentViewV3.requestFocus();
        Display defaultDisplay = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point outPoint = new Point();
        // getRealSize includes system bars, so both bar heights are subtracted: a 2400-pixel
        // display with a 120 navigation bar and an 80 status bar gives 2400 - 120 - 80 = 2200.
        defaultDisplay.getRealSize(outPoint);
        int temp2 = outPoint.y;
        int height = temp2 - UICalculator.getNavigationBarHeight(activity) - UICalculator.getStatusBarHeight(activity);
        final PopupWindow temp = new PopupWindow(commonInterrelatedContentView,
                LinearLayout.LayoutParams.FILL_PARENT,
                height, true);

        temp.setFocusable(true);
        temp.setOutsideTouchable(false);
        temp.setBackgroundDrawable(new ColorDrawable(0xff111416));
        temp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        temp.setContentView(commonSearchContentViewV3);
        temp.showAtLocation(commonSearchContentViewV3, Gravity.NO_GRAVITY, 0, UICalculator.getStatusBarHeight(activity));


        DratetoButton _actionbar_back = (DratetoButton) commonSearchContentViewV3.findViewById(R.id.actionbar_back);
        _actionbar_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back dismisses first, then runs the current main callback; when that is this
                // popup's own callback, the second step resets isBackFromPopupWindow.
                temp.dismiss();
                CommonUtility.hiddenKeyboard(activity, commonSearchContentViewV3);
                if (dratetoPopupwindowInterface != null) {
                    dratetoPopupwindowInterface.onDismissPopupwindow();
                }
            }
        });

        setListener(new DratetoPopupwindowInterface() {
            @Override
            public void onDismissPopupwindow() {
                AppInfo.isBackFromPopupWindow = false;
                temp.dismiss();
                CommonUtility.hiddenKeyboard(activity, commonSearchContentViewV3);

            }
        });

        return temp;
    }

    /**
     * Related-quotes screen for speed order that reports its close through the caller's
     * dismissListener instead of the static slot, and registers no callback, so dismissPopup does
     * not reach it. Back only dismisses and hides the keyboard; close notifies dismissListener
     * first.
     */
    public static PopupWindow getSpeedOrderInterrelated(final Activity activity, final IFunction function, final Bundle bundle, CommonSearchInterface csi, DratetoPopupwindowInterface dismissListener) {
        View view = new SpeedOrderInterrelatedView(activity, function, bundle, csi).getView();
        int height = (int) (UICalculator.getHeight(activity) - UICalculator.getStatusBarHeight(activity));
        final PopupWindow temp = new PopupWindow(view,
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, true);
        temp.setFocusable(true);
        temp.setOutsideTouchable(false);
        temp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        temp.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        temp.setContentView(view);
        temp.showAtLocation(view, Gravity.NO_GRAVITY, 0, UICalculator.getStatusBarHeight(activity));


        DratetoButton _actionbar_back = view.findViewById(R.id.actionbar_back);
        _actionbar_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
                CommonUtility.hiddenKeyboard(activity, view);
            }
        });

        DratetoButton actionbar_close = view.findViewById(R.id.actionbar_close);
        actionbar_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissListener != null) {
                    dismissListener.onDismissPopupwindow();
                }
                temp.dismiss();
                CommonUtility.hiddenKeyboard(activity, view);
            }
        });

        return temp;
    }

    /**
     * 彈出類別選擇選單
     *
     * @param mainTitle    主title名稱
     * @param subTitle     副title名稱
     * @param defaultIndex 預設字串 (-1則沒預設)
     */
    public static PopupWindow getCommonTypeList(final Activity activity, final IFunction function, final Bundle bundle,
                                                final String[] mainTitle, final String[] subTitle, final int defaultIndex, final boolean isSingle) {
        // Type-list screen below the status bar, tracked in pop and commonTypeList and registered
        // through setSearchListener. Back and the action-bar icon close it only while
        // BaseTypeListViewPagerV3.checkdismisspop returns true; otherwise the tap does nothing.
        int h = (int) (UICalculator.getHeight(activity) - UICalculator.getStatusBarHeight(activity));

        pop = new PopupWindow(commonInterrelatedContentView,
                LinearLayout.LayoutParams.FILL_PARENT,
                h, true);
        pop.setFocusable(true);
        pop.setOutsideTouchable(false);
        commonTypeList = new BaseTypeListViewPagerV3(activity, function, bundle, mainTitle, subTitle, defaultIndex, isSingle).getView();
        pop.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        pop.setContentView(commonTypeList);
        pop.showAtLocation(commonTypeList, Gravity.NO_GRAVITY, 0, UICalculator.getStatusBarHeight(activity));

        // Back fires the main callback before dismissing, so a search popup that registered it
        // closes along with the list.
        commonTypeList.findViewById(R.id.actionbar_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BaseTypeListViewPagerV3.checkdismisspop()) {
                    if (dratetoPopupwindowInterface != null) {
                        dratetoPopupwindowInterface.onDismissPopupwindow();
                    }
                    pop.dismiss();
                    CommonUtility.hiddenKeyboard(activity, commonTypeList);
                }
            }
        });
        // The action-bar icon closes only the list and leaves the main callback unfired.
        commonTypeList.findViewById(R.id.actionbar_icon).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BaseTypeListViewPagerV3.checkdismisspop()) {
                    pop.dismiss();
                    CommonUtility.hiddenKeyboard(activity, commonTypeList);
                }
            }
        });


        // Uses the search-type slot, so dismissPopup closes this list while the main callback
        // stays as registered.
        setSearchListener(new DratetoPopupwindowInterface() {
            @Override
            public void onDismissPopupwindow() {
                pop.dismiss();
                CommonUtility.hiddenKeyboard(activity, commonTypeList);
            }
        });
        return pop;
    }

    /**
     * 彈出軟體介紹指引
     */
    public static PopupWindow getGuideView(Activity activity, Bitmap content) {
        // Single-image guide covering the screen; the image is the caller's bitmap and one label
        // dismisses it.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.guide_view, null);
        final PopupWindow temp = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, true);
        temp.setFocusable(true);
        temp.setOutsideTouchable(false);
        ImageView iv_content = (ImageView) view.findViewById(R.id.content);
        iv_content.setImageBitmap(content);
        TextView tv_guide = (TextView) view.findViewById(R.id.guide_tv);
        // Label text size is ratio-scaled 18; its width is a quarter of screen width and its
        // bottom margin a sixteenth of screen height, e.g. 270 and 120 on a 1080 by 1920 screen.
        tv_guide.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity,
                18));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_guide
                .getLayoutParams();
        params.width = (int) UICalculator.getWidth(activity) / 4;
        params.bottomMargin = (int) UICalculator.getHeight(activity) / 16;
        // The label text comes from the message property OK.
        tv_guide.setText(CommonUtility.getMessageProperties(activity).getProperty("OK"));
        tv_guide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                temp.dismiss();
            }
        });
        temp.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        return temp;
    }

    /**
     * 彈出多張圖片軟體介紹指引
     */
    public static PopupWindow getMultiGuideView(final Activity activity, int[] content, View parent, View.OnClickListener onOKClickListener, boolean isShowPageDot) {
        // Multi-page image guide at the bottom, one ViewPager page per drawable ID. When the
        // cached window exists it is shown again as is, so content, onOKClickListener and
        // isShowPageDot of later calls are ignored until the last page's OK button clears the
        // cache.
        if (popupMultiGuideWindow == null) {
            ViewPager mViewPager = new ViewPager(activity);
            mViewPager.setBackgroundColor(Color.WHITE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            mViewPager.setLayoutParams(params);
            HintAdapter adapter = new HintAdapter(activity, content, onOKClickListener, isShowPageDot);
            mViewPager.setAdapter(adapter);
            // Height is screen height minus status bar, so the bottom-anchored pager stops just
            // below the status bar.
            popupMultiGuideWindow = new PopupWindow(mViewPager, WindowManager.LayoutParams.MATCH_PARENT,
                    (int) UICalculator.getHeight(activity)- UICalculator.getStatusBarHeight(activity));

            popupMultiGuideWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupMultiGuideWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            // A repeat call reshows the cached window against the new parent without rebuilding
            // its pages.
            popupMultiGuideWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
        return popupMultiGuideWindow;
    }

    /**
     * 彈出多指令選單
     */
    public static PopupWindow getOddListActionMenu(final Activity activity, final STKItem stock, final IFunction function, final Bundle bundle, final CommonMenuInterface listener) {
        // Action menu for an odd-lot watchlist row. Item taps pass menuString[index] and the index
        // to the given listener, not to the static commonMenuListener; the add button swaps this
        // menu for getOddLotCommonAddCustom with a back button that can return here.
        final String[] menuString;
        String[] menuCodesTemp;
        // A stock with an error uses the error code list, otherwise the odd-lot list; an
        // isOtherGroup bundle overrides both with the regular long-click list.
        if (stock.error != null) {
            menuCodesTemp = CommonUtility.getConfigProperties(activity)
                    .getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE",
                            "").split(",");
        } else {
            menuCodesTemp = CommonUtility.getConfigProperties(activity)
                    .getProperty("ODD_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE",
                            "").split(",");
        }
        if(bundle.containsKey("isOtherGroup") && bundle.getBoolean("isOtherGroup")){
            menuString = CommonUtility.getConfigProperties(activity)
                    .getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE",
                            "").split(",");
        }else {
            menuString = menuCodesTemp;
        }
        final PopupWindow temp = new PopupWindow(activity);
        temp.setFocusable(true);
        temp.setOutsideTouchable(false);
        final View view = new CommonOddMenuView(activity, stock, function, bundle,false).getView();
        // Multi-window mode uses full width, bottom placement and the slide-in style; otherwise
        // the menu is inset and centered.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            temp.setWidth((int) (UICalculator.getWidth(activity)));
        } else {
            temp.setWidth((int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 20)));
        }
        temp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        temp.setContentView(view);
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            temp.setAnimationStyle(R.style.phone_Animation_Dialog_BottomIn300);
            temp.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else {
            temp.showAtLocation(view, Gravity.CENTER, 0, 0);
        }

        view.setFocusable(true);
        view.requestFocus();
        // Hides the keyboard from this menu's own final view, so other popups opened meanwhile do
        // not change its target.
        temp.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                CommonUtility.hiddenKeyboard(activity, view);
            }
        });
        // Close only dismisses; the dismiss listener hides the keyboard.
        view.findViewById(R.id.head_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
            }
        });
        view.findViewById(R.id.head_add_custom).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
                DratetoPopwindow.getOddLotCommonAddCustom(activity, function, bundle, stock, listener, true);
            }
        });
        ((ListView) view.findViewById(R.id.listview)).setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int index, long arg3) {
                // With no listener the tap only dismisses the menu.
                if (listener != null) {
                    listener.onClickCallBack(menuString[index], index);
                }
                temp.dismiss();
            }
        });
        return temp;
    }

    /**
     * 彈出新增自選股頁面
     */
    public static PopupWindow getOddLotCommonAddCustom(final Activity activity, final IFunction function,
                                                       final Bundle bundle, final STKItem item, CommonMenuInterface listener, boolean showBackButton) {
        // Same panel as getCommonAddCustom, but it carries a caller-supplied listener so the back
        // button can rebuild the odd-lot menu.
        PopupWindow temp = new PopupWindow(activity);
        temp.setFocusable(true);
        temp.setOutsideTouchable(false);
        commonAddCustom = null;
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            commonAddCustom = new CommonAddCustomViewV4(activity, function, bundle, item).getView();
        } else {
            commonAddCustom = new CommonAddCustomViewV2(activity, function, bundle, item).getView();
        }
        temp.setWidth((int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 20)));
        temp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        temp.setContentView(commonAddCustom);
        commonAddCustom.setFocusable(true);
        commonAddCustom.requestFocus();
        temp.showAtLocation(commonAddCustom, Gravity.CENTER, 0, 0);
        temp.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                CommonUtility.hiddenKeyboard(activity, commonAddCustom);
            }
        });
        commonAddCustom.findViewById(R.id.head_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
            }
        });
        commonAddCustom.findViewById(R.id.bottom_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
            }
        });
        if (showBackButton) {
            commonAddCustom.findViewById(R.id.head_back_button).setVisibility(View.VISIBLE);
            commonAddCustom.findViewById(R.id.head_back_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    temp.dismiss();
                    // isOddFinanceList, false when absent, returns to getOddListActionMenu with
                    // the same listener; otherwise back reopens getCommonMenu.
                    if (bundle.getBoolean("isOddFinanceList", false)) {
                        DratetoPopwindow.getOddListActionMenu(activity, item, function, bundle, listener);
                    } else {
                        DratetoPopwindow.getCommonMenu(activity, item, function, bundle);
                    }
                }
            });
        } else {
            commonAddCustom.findViewById(R.id.head_back_button).setVisibility(View.GONE);
        }
        return temp;
    }

    /**
     * Opens one of seven financial pages chosen by exact url name for the given stock code, full
     * screen, with BtnRight as its close button.
     */
    public static PopupWindow getStockinfo_popup(Activity activity, String code, String url) {
        Stockinfo_Financial_Base stockinfo = null;
        if (url.equals("Stockinfo_financial_monthincome")) {
            stockinfo = new Stockinfo_Financial_Monthincome(activity, code);
        } else if (url.equals("Stockinfo_financial_income_statement")) {
            stockinfo = new Stockinfo_Financical_income_statement(activity, code);
        } else if (url.equals("Stockinfo_financial_balance_sheet")) {
            stockinfo = new Stockinfo_Financial_Balance_sheet(activity, code);
        } else if (url.equals("Stockinfo_financial_cashflow_sheet")) {
            stockinfo = new Stockinfo_Financial_Cashflow_sheet(activity, code);
        } else if (url.equals("Stockinfo_financial_profitablity")) {
            stockinfo = new Stockinfo_Financial_Profitablity(activity, code);
        } else if (url.equals("Stockinfo_financial_solvency")) {
            stockinfo = new Stockinfo_Financial_Solvency(activity, code);
        } else if (url.equals("Stockinfo_financial_management_capacity")) {
            stockinfo = new Stockinfo_Financial_Management_capacity(activity, code);
        }
        View v = stockinfo.getView();
        PopupWindow temp = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        temp.setFocusable(true);
        temp.setOutsideTouchable(false);
        temp.setContentView(v);
        // onResume runs after the popup wraps the view and before it is shown.
        stockinfo.onResume();
        DratetoButton btn = (DratetoButton) v.findViewById(R.id.BtnRight);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
            }
        });
        temp.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        return temp;
    }

    /**
     * Puts isStock into the bundle, then builds the menu from the bundle.
     */
    public static PopupWindow getCommonMenu(Activity activity, STKItem item, IFunction function, Bundle bundle, boolean isStock) {
        // Writing into the caller's bundle means later menus built from the same bundle, such as
        // from the add-custom back button, see the same flag.
        bundle.putBoolean("isStock", isStock);
        return getCommonMenu(activity, item, function, bundle);
    }

    /**
     * 彈出各報價項目更多選單
     *
     * @param item     當前此項目的商品
     * @param function FunctionManager
     */
    public static PopupWindow getCommonMenu(final Activity activity, final STKItem item, final IFunction function,
                                            final Bundle bundle) {
        // Item menu for a quote row. Codes come from config keys chosen by the bundle flags
        // Custom, isStock, isSmart, isDelay and isOtherGroup, by alert support and by the telecom
        // build; HK and US items lose VOCAL_SETTING. Codes and isMyStockList are kept statically,
        // and list taps report through commonMenuListener.
        boolean isDelay = bundle.getBoolean("isDelay");
        isMyStockList = bundle.getBoolean("isStock");
        boolean isAlert = Utility.isSupportAlert(activity, item);
        // Custom lists use the CUSTOM keys unless isStock is set. Trace: Custom true, isStock
        // false, no error, isSmart false, alerts supported, not telecom, isDelay true gives
        // FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE_DELAY.
        if (bundle.getBoolean("Custom") && !isMyStockList) {
            // Items with an error get the error list, in its DELAY variant when isDelay is set.
            if (item.error != null) {
                if (isDelay)
                    commonMenuCodes = CommonUtility.getConfigProperties(activity)
                            .getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE_DELAY",
                                    "").split(",");
                else
                    commonMenuCodes = CommonUtility.getConfigProperties(activity)
                            .getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE",
                                    "").split(",");
            } else {
                // Smart lists ignore isDelay and pick only by alert support and build.
                if (bundle.getBoolean("isSmart")) {
                    // A telecom build always takes the NO_ALERM list, whatever isSupportAlert
                    // returns.
                    if (isAlert && CommonInfo.productType != CommonInfo.VERSION_TELECOM)
                        commonMenuCodes = CommonUtility.getConfigProperties(activity)
                                .getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE",
                                        "").split(",");
                    else
                        commonMenuCodes = CommonUtility.getConfigProperties(activity)
                                .getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE",
                                        "").split(",");
                } else {
                    if (isAlert && CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
                        if (isDelay)
                            commonMenuCodes = CommonUtility.getConfigProperties(activity)
                                    .getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE_DELAY",
                                            "").split(",");
                        else
                            commonMenuCodes = CommonUtility.getConfigProperties(activity)
                                    .getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE",
                                            "").split(",");
                    } else {
                        if (isDelay)
                            commonMenuCodes = CommonUtility.getConfigProperties(activity)
                                    .getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE_DELAY",
                                            "").split(",");
                        else
                            commonMenuCodes = CommonUtility.getConfigProperties(activity)
                                    .getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE",
                                            "").split(",");
                    }
                }
            }
        } else {
            // Non-custom path: the same alert and delay choice over the plain long-click keys.
            if (isAlert && CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
                if (isDelay)
                    commonMenuCodes = CommonUtility.getConfigProperties(activity)
                            .getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE_DELAY",
                                    "").split(",");
                else
                    commonMenuCodes = CommonUtility.getConfigProperties(activity)
                            .getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE",
                                    "").split(",");
            } else {
                if (isDelay)
                    commonMenuCodes = CommonUtility.getConfigProperties(activity)
                            .getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM_CODE_DELAY",
                                    "").split(",");
                else
                    commonMenuCodes = CommonUtility.getConfigProperties(activity)
                            .getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM_CODE",
                                    "").split(",");
            }
        }

        // isOtherGroup overrides every choice above.
        if (bundle.containsKey("isOtherGroup") && bundle.getBoolean("isOtherGroup")) {
            commonMenuCodes = CommonUtility.getConfigProperties(activity)
                    .getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE",
                            "").split(",");
        }

        // Drops every VOCAL_SETTING code for HK and US items and keeps the order: A,
        // VOCAL_SETTING, B becomes A, B.
        if (STKItem.isHkItem(item) || STKItem.isUSItem(item)) {
            List list = new ArrayList();
            for (int i = 0; i < commonMenuCodes.length; i++) {
                if (!commonMenuCodes[i].equals("VOCAL_SETTING")) {
                    list.add(commonMenuCodes[i]);
                }
            }
            commonMenuCodes = (String[]) list.toArray(new String[list.size()]);
        }


        final PopupWindow temp = new PopupWindow(activity);
        temp.setFocusable(true);
        temp.setOutsideTouchable(false);


        // Multi-window mode builds CommonMenuViewV3 without the isStock flag; otherwise
        // CommonMenuViewV2 receives it.
        commonMenu = null;
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            commonMenu = new CommonMenuViewV3(activity, item, function, bundle).getView();
        } else {
            commonMenu = new CommonMenuViewV2(activity, item, function, bundle, isMyStockList).getView();
        }
        // Width example: 1080 in multi-window mode, otherwise 1080 minus the ratio-scaled 20
        // margin.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            temp.setWidth((int) (UICalculator.getWidth(activity)));
        } else {
            temp.setWidth((int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 20)));
        }
        temp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        temp.setContentView(commonMenu);
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            temp.setAnimationStyle(R.style.phone_Animation_Dialog_BottomIn300);
            temp.showAtLocation(commonMenu, Gravity.BOTTOM, 0, 0);
        } else {
            temp.showAtLocation(commonMenu, Gravity.CENTER, 0, 0);
        }

        commonMenu.setFocusable(true);
        commonMenu.requestFocus();

        // Reads commonMenu at dismissal time, so the keyboard is hidden from the newest menu view.
        temp.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                CommonUtility.hiddenKeyboard(activity, commonMenu);
            }
        });
        commonMenu.findViewById(R.id.head_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
            }
        });
        // The add button dismisses the menu and opens the add panel with a back button that
        // returns here.
        commonMenu.findViewById(R.id.head_add_custom).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
                DratetoPopwindow.getCommonAddCustom(activity, function, bundle, item, true);
            }
        });
        ((ListView) commonMenu.findViewById(R.id.listview)).setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int index, long arg3) {
                // Reports the code at the tapped position from the static array, then dismisses
                // even when no listener is set.
                if (commonMenuListener != null) {
                    commonMenuListener.onClickCallBack(commonMenuCodes[index], index);
                }

                temp.dismiss();
            }
        });


        return temp;
    }

    /**
     * 彈出kk登入
     */
    public static PopupWindow getQmaWifiLogin(Activity activity, IFunction function, Bundle bundle, QMAWifiAuthorize.IDataTransferListener listener) {
        // QMAWifiAuthorize view shown below the status bar at full screen height. Its registered
        // main callback only dismisses it; no close button is wired here.
        qmaWifiLoginView = new QMAWifiAuthorize(activity, function, bundle, listener).getView();
        int height = (int) UICalculator.getHeight(activity);

        final PopupWindow temp = new PopupWindow(qmaWifiLoginView,
                LinearLayout.LayoutParams.FILL_PARENT,
                height, true);
        temp.setFocusable(true);
        temp.setOutsideTouchable(false);
        temp.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // ADJUST_PAN shifts the window so the focused field stays visible when the keyboard opens.
        temp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        temp.showAtLocation(qmaWifiLoginView, Gravity.NO_GRAVITY, 0, UICalculator.getStatusBarHeight(activity));
        setListener(new DratetoPopupwindowInterface() {
            @Override
            public void onDismissPopupwindow() {
                temp.dismiss();
            }
        });

        return temp;
    }

    /**
     * 彈出留言回復頁面
     */
    public static PopupWindow getRePostView(final Activity activity,
                                            final IFunction function,
                                            final Bundle bundle) {
        // Reply page anchored to the bottom and tracked in pop. Its registered callback resets
        // isBackFromPopupWindow and dismisses whatever pop holds.
        GubaRepostView = new GubaRePostView(activity, function, bundle).getView();
        int h = (int) UICalculator.getHeight(activity);
        pop = new PopupWindow(GubaRepostView, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, true);


        pop.setFocusable(true);
        pop.setOutsideTouchable(false);
        pop.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        pop.setContentView(GubaRepostView);

        pop.showAtLocation(GubaRepostView, Gravity.BOTTOM, 0, 0);

        // Tapping transparent_view dismisses the page and hides the keyboard, then fires the
        // current main callback.
        GubaRepostView.findViewById(R.id.transparent_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                CommonUtility.hiddenKeyboard(activity, GubaRepostView);
                if (dratetoPopupwindowInterface != null) {
                    dratetoPopupwindowInterface.onDismissPopupwindow();
                }
            }
        });

        // The callback dismisses through pop, which a later journal, picker or type-list popup may
        // have replaced.
        setListener(new DratetoPopupwindowInterface() {
            @Override
            public void onDismissPopupwindow() {
                AppInfo.isBackFromPopupWindow = false;
                pop.dismiss();
                CommonUtility.hiddenKeyboard(activity, GubaRepostView);

            }
        });

        return pop;
    }

    /**
     * Pager adapter behind getMultiGuideView: ordinary pages show one drawable, and the last page
     * adds the OK button that closes and uncaches the guide window.
     */
    private static class HintAdapter extends PagerAdapter {

        private Activity activity;
        private int count = 0;
        private int[] drawableIDs;
        private View.OnClickListener onOKClickListener;
        private boolean showPageDot = false;

        public HintAdapter(Activity activity, int[] drawableIDs, View.OnClickListener onOKClickListener, boolean isShowPageDot) {
            this.activity = activity;
            this.drawableIDs = drawableIDs;
            // A null array gives zero pages.
            this.count = drawableIDs != null ? drawableIDs.length : 0;
            this.onOKClickListener = onOKClickListener;
            this.showPageDot = isShowPageDot;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // Clearing the drawable of an ImageView page releases its image before removal;
                // inflated page layouts are removed without clearing.
                if (object != null && object instanceof ImageView) {
                    ((ImageView) object).setImageDrawable(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removal runs even if clearing threw.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With three IDs, positions 0 and 1 are ordinary pages and position 2 is the last
            // page; with one ID, position 0 is already the last page.
            if (position < this.count - 1) {
                if (showPageDot) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.stock_detail_hint_page, null);
                    ImageView hintImg = view.findViewById(R.id.hint_img);
                    hintImg.setImageResource(drawableIDs[position]);
                    LinearLayout dotLayout = view.findViewById(R.id.hint_dot_layout);
                    // One dot per page, white for the current page and gray for the rest: on
                    // position 1 of 3 the dots read gray, white, gray.
                    for (int i = 0; i < this.count; i++) {
                        ImageView dot = new ImageView(activity);
                        if (i == position) {
                            dot.setBackgroundResource(R.drawable.ic_dot_white);
                        } else {
                            dot.setBackgroundResource(R.drawable.ic_dot_gray);
                        }
                        // Each dot is a ratio-scaled 8 square with margins of 2 on its left, right
                        // and top.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(activity, 8), (int) UICalculator.getRatioWidth(activity, 8));
                        params.leftMargin = (int) UICalculator.getRatioWidth(activity, 2);
                        params.rightMargin = (int) UICalculator.getRatioWidth(activity, 2);
                        params.topMargin = (int) UICalculator.getRatioWidth(activity, 2);
                        dotLayout.addView(dot, params);
                    }
                    container.addView(view, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    return view;
                } else {
                    // Without dots the drawable is stretched with FIT_XY to fill the page.
                    ImageView iv = new ImageView(activity);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv.setImageResource(drawableIDs[position]);
                    container.addView(iv, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    return iv;
                }
            } else if (position == this.count - 1) {
                // The last page always uses the layout with the OK button, whatever isShowPageDot
                // says.
                View view = LayoutInflater.from(activity).inflate(R.layout.stock_detail_hint_page_last, null);

                ImageView hintImg = view.findViewById(R.id.hint_img);
                hintImg.setImageResource(drawableIDs[position]);

                // Button height is ratio-scaled 30 and width a quarter of screen width.
                Button btn = (Button) view.findViewById(R.id.stock_detail_hint_button);
                btn.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
                btn.getLayoutParams().width = (int) UICalculator.getWidth(activity) / 4;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses and nulls the shared window so the next getMultiGuideView call
                        // builds a fresh one, then runs the caller's listener; when the window is
                        // already null, the listener is not called.
                        if (popupMultiGuideWindow != null) {
                            popupMultiGuideWindow.dismiss();
                            popupMultiGuideWindow = null;
                            if (null != onOKClickListener) {
                                onOKClickListener.onClick(v);
                            }
                        }
                    }
                });

                container.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            } else {
                // Any other position gets an empty placeholder view.
                View v = new View(activity);
                container.addView(v, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return v;
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity comparison matches a page
            // to its object.
            return arg0 == arg1;
        }
    }

    /**
     * Full-screen titled guide that stacks one image per drawable ID in a vertical layout. The
     * close button clears every image before dismissing.
     */
    public static PopupWindow getScrollGuideView(Activity activity, int[] drawableIDs, String title) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.guide_scroll_view, null);
        final PopupWindow temp = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, true);
        temp.setFocusable(true);
        temp.setOutsideTouchable(false);

        RelativeLayout personL_tl = (RelativeLayout) view.findViewById(R.id.title_layout);
        // Title bar height, close icon size, title height and text size are ratio-scaled from 36,
        // 20, 17 and 14.
        personL_tl.getLayoutParams().height = UICalculator.getRatioWidthInt(activity, 36);

        ImageView personL_close = (ImageView) view.findViewById(R.id.close_btn);
        RelativeLayout.LayoutParams personL_close_P = (RelativeLayout.LayoutParams) personL_close.getLayoutParams();
        personL_close_P.width = UICalculator.getRatioWidthInt(activity, 20);
        personL_close_P.height = UICalculator.getRatioWidthInt(activity, 20);
        personL_close.setLayoutParams(personL_close_P);
        personL_close.setImageResource(R.drawable.b_btn_clear_n);
        personL_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (temp != null) {
                    try {
                        // Every child of guide_layout is cast to ImageView; any exception while
                        // clearing is printed and dismissal still happens.
                        if (view.findViewById(R.id.guide_layout) != null) {
                            LinearLayout guideLayout = (LinearLayout) view.findViewById(R.id.guide_layout);
                            int count = guideLayout.getChildCount();
                            for (int i = 0; i < count; i++) {
                                ImageView iv = (ImageView) guideLayout.getChildAt(i);
                                iv.setImageDrawable(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    temp.dismiss();
                }
            }
        });

        TextView guide_tv = (TextView) view.findViewById(R.id.title);
        RelativeLayout.LayoutParams guide_tv_P = (RelativeLayout.LayoutParams) guide_tv.getLayoutParams();
        guide_tv_P.height = UICalculator.getRatioWidthInt(activity, 17);
        guide_tv.setLayoutParams(guide_tv_P);
        guide_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity,
                14));
        guide_tv.setText(title);

        LinearLayout guideLayout = (LinearLayout) view.findViewById(R.id.guide_layout);


        // Images are added in drawableIDs order, top to bottom; FIT_CENTER with adjustViewBounds
        // lets each height follow its aspect ratio at full width.
        ImageView imgs[] = new ImageView[drawableIDs.length];
        for (int i = 0; i < imgs.length; i++) {
            LinearLayout.LayoutParams paramBottomScrollBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imgs[i] = new ImageView(activity);
            imgs[i].setLayoutParams(paramBottomScrollBtn);
            imgs[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgs[i].setAdjustViewBounds(true);
            guideLayout.addView(imgs[i]);
            imgs[i].setImageResource(drawableIDs[i]);
        }

        temp.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        return temp;
    }

    /**
     * Stock search for speed order with preset text and type, placed below the status bar. Like
     * getCommonSearchV3, it fills the main slot with a callback that resets isBackFromPopupWindow
     * and closes this screen.
     */
    public static PopupWindow getSpeedOrderStockSearchView(final Activity activity, final IFunction function
            , final Bundle bundle, CommonSearchInterface csi, String searchText, int type) {
        View view = new SpeedOrderStockSearchView(activity, function, bundle, csi, searchText, type).getView();
        int height = (int) (UICalculator.getHeight(activity) - UICalculator.getStatusBarHeight(activity));
        final PopupWindow temp = new PopupWindow(view,
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, true);
        temp.setFocusable(true);
        temp.setOutsideTouchable(false);
        temp.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        temp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        temp.setContentView(view);
        temp.showAtLocation(view, Gravity.NO_GRAVITY, 0, UICalculator.getStatusBarHeight(activity));


        DratetoButton _actionbar_back = view.findViewById(R.id.actionbar_back);
        _actionbar_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back dismisses, hides the keyboard, then runs the current main callback.
                temp.dismiss();
                CommonUtility.hiddenKeyboard(activity, view);
                if (dratetoPopupwindowInterface != null) {
                    dratetoPopupwindowInterface.onDismissPopupwindow();
                }
            }
        });
        // Overwrites the main slot, so dismissPopup now reaches this screen.
        setListener(new DratetoPopupwindowInterface() {
            @Override
            public void onDismissPopupwindow() {
                AppInfo.isBackFromPopupWindow = false;
                temp.dismiss();
                CommonUtility.hiddenKeyboard(activity, view);

            }
        });

        return temp;
    }

    /**
     * One slot: the latest registration wins and earlier callbacks are no longer reached.
     */
    public static void setListener(DratetoPopupwindowInterface cpi) {
        dratetoPopupwindowInterface = cpi;
    }

    /**
     * Separate slot used by getCommonTypeList; dismissPopup fires it after the main one.
     */
    public static void setSearchListener(DratetoPopupwindowInterface cpi) {
        dratetoPopupwindowInterfaceForSearchType = cpi;
    }

    /**
     * Returns whichever main callback was registered last, or null before any registration.
     */
    public static DratetoPopupwindowInterface getDratetoPopupwindowInterface() {
        return dratetoPopupwindowInterface;
    }

    /**
     * Static listener for getCommonMenu item taps; it stays until replaced.
     */
    public static void setCommonMenuListener(CommonMenuInterface listener) {
        commonMenuListener = listener;
    }

    /**
     * Dispatches by type: 0 opens V3 search without preset text, 6 opens the speed-order stock
     * search with its type forced to 1, and any other value opens V3 search with the text and
     * type.
     */
    public static PopupWindow getCommonSearch(Activity activity, IFunction function, Bundle bundle, CommonSearchInterface csi, String searchText, int type) {
        if (type == 0) {
            return getCommonSearchV3(activity, function, bundle, csi);
        } else if (type == 6) {
            return getSpeedOrderStockSearchView(activity, function, bundle, csi, searchText, 1);
        } else {
            return getCommonSearchV3(activity, function, bundle, csi, searchText, type);
        }
    }

    /**
     * Variant of getCommonSearchV3 with preset text and type; its height is getHeight minus status
     * bar rather than the real display size, and it sets a bitmap background instead of a color.
     */
    public static PopupWindow getCommonSearchV3(final Activity activity, final IFunction function, final Bundle bundle, CommonSearchInterface csi, String searchText, int type) {
        commonSearchContentViewV3 = new BaseCommonSearchViewV3(activity, function, bundle, csi, searchText, type).getView();
        int height = (int) (UICalculator.getHeight(activity) - UICalculator.getStatusBarHeight(activity));
        final PopupWindow temp = new PopupWindow(commonInterrelatedContentView,
                LinearLayout.LayoutParams.FILL_PARENT,
                height, true);
        temp.setFocusable(true);
        temp.setOutsideTouchable(false);
        temp.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        temp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        temp.setContentView(commonSearchContentViewV3);
        temp.showAtLocation(commonSearchContentViewV3, Gravity.NO_GRAVITY, 0, UICalculator.getStatusBarHeight(activity));


        DratetoButton _actionbar_back = commonSearchContentViewV3.findViewById(R.id.actionbar_back);
        _actionbar_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
                CommonUtility.hiddenKeyboard(activity, commonSearchContentViewV3);
                if (dratetoPopupwindowInterface != null) {
                    dratetoPopupwindowInterface.onDismissPopupwindow();
                }
            }
        });

        // Replaces the main callback; dismissPopup and other popups' close buttons then close this
        // search and reset isBackFromPopupWindow.
        setListener(new DratetoPopupwindowInterface() {
            @Override
            public void onDismissPopupwindow() {
                AppInfo.isBackFromPopupWindow = false;
                temp.dismiss();
                CommonUtility.hiddenKeyboard(activity, commonSearchContentViewV3);

            }
        });

        return temp;
    }

    /**
     * Always CommonAddCustomViewV2 at the inset centered width, whatever the show mode; no focus
     * is requested on the content.
     */
    public static PopupWindow getSmartCommonAddCustom(final Activity activity, final IFunction function,
                                                      final Bundle bundle, final STKItem item, boolean showBackButton) {
        PopupWindow temp = new PopupWindow(activity);
        temp.setFocusable(true);
        temp.setOutsideTouchable(false);
        commonAddCustom = null;
        commonAddCustom = new CommonAddCustomViewV2(activity, function, bundle, item).getView();
        temp.setWidth((int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 20)));
        temp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        temp.setContentView(commonAddCustom);
        temp.showAtLocation(commonAddCustom, Gravity.CENTER, 0, 0);
        temp.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                CommonUtility.hiddenKeyboard(activity, commonAddCustom);
            }
        });
        commonAddCustom.findViewById(R.id.head_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
            }
        });
        commonAddCustom.findViewById(R.id.bottom_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.dismiss();
            }
        });
        // INVISIBLE rather than GONE, so the back button keeps its space in the header without
        // being seen or wired.
        commonAddCustom.findViewById(R.id.head_back_button).setVisibility(View.INVISIBLE);
        return temp;
    }

}
