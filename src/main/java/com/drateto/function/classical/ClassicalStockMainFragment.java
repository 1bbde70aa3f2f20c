/*
 * Runs the classic single-stock quote screen. A title bar with a dropdown menu swaps the child
 * fragment in the classic_stock_main_fragment container, and previous/next buttons walk the shared
 * composite item list. onCreateView reads the list, position and code-to-index table from
 * Utility.getCompositeData and calls setTitle to wire the buttons. query sends a full-quote
 * telegram whose callback calls update, which merges the reply into the list entry, refreshes the
 * child, rebuilds the menu arrays and registers push. Push callbacks merge further changes and
 * post HANDLER_PUSH_DATA to handler, which forwards them to the child. isQuery and canQuery keep
 * at most one quote query outstanding, so callers wanting a fresh query set canQuery to true
 * first.
 */
package com.drateto.function.classical;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.BestFiveFrame;
import com.drateto.function.DetailQuoteFrame;
import com.drateto.function.EventCenter;
import com.drateto.function.MinutePriceClassic;
import com.drateto.function.NewStockDetailFrame;
import com.drateto.function.OddLotFrame;
import com.drateto.function.R;
import com.drateto.function.TransactionDetailOld;
import com.drateto.function.WebAfterViewV4;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.MainUtility;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements IChangeStock through changeUpStock and changeDownStock, so ClassicalRTDiagram and
 * TransactionDetailOld can step through the item list in landscape, where the title bar with its
 * paging buttons is hidden.
 */
public class ClassicalStockMainFragment extends BaseFragment implements IObserver, IChangeStock {
    private final String TAG = "ClassicalQuotedMainFragment";
    private RelativeLayout titleLayout;
    private DratetoDialog dialog;
    private View mLayout;
    private TextView title, delayHint;
    private Button btn_after;
    private Button BtnBack;
    private Button BtnPageUp;
    private Button BtnPageDown;
    private Button btn_k;
    private Drawable drawable_2;
    /**
     * Message codes for handler: HANDLER_DIALOG carries an error string in obj, and
     * HANDLER_PUSH_DATA carries the freshly parsed STKItem update in obj.
     */
    private final int HANDLER_DIALOG = 4;
    private final int HANDLER_PUSH_DATA = 5;
    /**
     * Built without an explicit Looper, so it runs messages on the looper of the thread that
     * constructs the fragment. query, queryOddLot, updateOdd and the push observer use it to reach
     * that thread. Messages that arrive after the fragment is detached are dropped, and
     * onDestroyView clears any still queued.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (isDetached()) return false;
            switch (msg.what) {
                case HANDLER_DIALOG: {
                    String message = (String) msg.obj;
                    // msg.obj is the message text from a failed TelegramData reply, shown as a
                    // one-button alert.
                    DratetoDialog dialog = DialogUtility.showSimpleAlertDialog(activity, message);
                    dialog.show();
                    return true;
                }
                case HANDLER_PUSH_DATA: {
                    //1. 更新畫面 (其中包括更新推播資料)
                    STKItem mItem = mItemList.get(mItemPosition);
                    // 判斷是否為停盤
                    if (CommonInfo.isDelayItem(mItem)) {
                        // A delayed item gets the delay banner. Otherwise the banner is hidden and
                        // switchPrePrice decides whether to show product-state text instead. This
                        // runs before the child is told, so the container is already anchored
                        // under the right view.
                        switchDelayHint(true);
                    } else {
                        switchDelayHint(false);
                        switchPrePrice();
                    }
                    // The child in the container must exist and be a BaseFragment. pushStock
                    // receives the merged current item from mItemList and the raw update from
                    // msg.obj.
                    BaseFragment frg = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.classic_stock_main_fragment);
                    frg.pushStock(mItem, (STKItem) msg.obj);
                    return true;
                }
            }

            return false;
        }
    });
    /**
     * Item currently shown. It is reassigned to the list entry after every merge, so it is the
     * same object as mItemList.get(mItemPosition) once a reply or push has arrived.
     */
    private STKItem mItem;
    /**
     * Shared composite list taken from Utility.getCompositeData in onCreateView. Push merges write
     * back into it, and onDetach sets it to null, after which the push observer ignores updates.
     */
    private ArrayList<STKItem> mItemList;
    /**
     * Index into mItemList of the stock on screen. Paging wraps it within 0..size-1, and
     * onActivityResult can set it from a result code or an extra.
     */
    private int mItemPosition;
    /**
     * True while a quote query is waiting for its callback. It is cleared by callback,
     * callbackTimeout, a negative send result, onStockChange, onDestroyView and the result and
     * network handlers before they requery.
     */
    private boolean isQuery = false;
    /**
     * Same in-flight guard as isQuery, but for the separate ".OD" odd-lot query.
     */
    private boolean isOddLotQuery = false;
    /**
     * Set when the technique diagram returns with request code 100. onResume sees it is non-null,
     * clears it and calls changeTitle(functionIndex).
     */
    private String functionSelectCode = null;
    private int functionIndex;
    /**
     * Bundle mapping a stock code to its index in mItemList. update, updateOdd and the push
     * observer use it to find which list entry to merge into.
     */
    private Bundle mItemPositionTable;
    /**
     * Index into codearray and menuarray for the function shown in the title. -1 means none has
     * been chosen yet, and onCreateView and update then pick a default. It is saved and restored
     * as "TitleIndex".
     */
    private int titleIndex = -1;
    /**
     * Title text and its menu code remembered across a stock change. The menu arrays are rebuilt
     * for each stock, so update uses currentTitleCode to find the same function again in the new
     * arrays.
     */
    private String currentTitle = "";
    private String currentTitleCode = "";
    /**
     * Menu code picked before the latest selection. It is compared with the new code to detect
     * entering or leaving the OddLot page, which swaps a bottom-bar icon.
     */
    private String previousSelectedCode;
    private boolean isLongClickTechDiagram = false;
    /**
     * One-shot permission for query. query sets it to false on entry, so every caller that wants a
     * new request sets it to true first.
     */
    private boolean canQuery = true;
    private boolean isFirst = true;
    private PopupWindow popupWindow;
    /**
     * Set by request 100 from the technique diagram so that the next query skips both the canQuery
     * and isQuery gates once. query clears it.
     */
    private boolean fromTechDiagram = false;
    /**
     * True when the remembered title code is missing from the rebuilt menu. onStockChange then
     * keeps the old currentTitleCode instead of overwriting it from codearray.
     */
    private boolean useLastTitleCode = false;
    /**
     * Guards against opening the function menu twice. It is set on a tap and cleared by the
     * dialog's dismiss listener or when no menu arrays exist.
     */
    private boolean isTitleClick = false;
    /**
     * Set by Locktitlebar. The back button and BACK key then return to the 100252 page instead of
     * popping the back stack.
     */
    private boolean gotoMinutePrice = false;
    /** 換股時不顯示讀取中 (預設顯示) */
    private boolean suppressProgress = false;
    /** 外層組合頁經 setSTKItem 給的商品 */
    private STKItem currentItem;


    /**
     * Shared dismiss action for the function menu dialog. The dialog's dismiss listener then
     * clears isTitleClick.
     */
    View.OnClickListener dismissDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };
    /**
     * Parallel arrays: menuarray[i] is the label shown for the function code codearray[i]. Every
     * removal keeps them the same length and order.
     */
    private String[] menuarray, codearray;
    /**
     * Opens the function menu from the title. Picking an entry updates the title and paging
     * buttons and builds a bundle for EventCenter.changeFragment, which swaps the child in the
     * container. The technique diagram and the close entry leave before that swap.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A second tap while the dialog is being built or shown is ignored.
            if (isTitleClick) {
                return;
            }

            isTitleClick = true;
            // The dialog is built before the null check on the arrays below, so the click handler
            // always has a dialog to dismiss.
            dialog = DialogUtility.showMenuAlertDialog(
                    activity
                    , menuarray
                    , CommonUtility.getMessageProperties(activity).getProperty("CLASSIC_DETAIL_INFO_TITLE")
                    , false
                    , true
                    , dismissDialogListener
                    , new AdapterView.OnItemClickListener() {
                        public void onItemClick(android.widget.AdapterView<?> arg0, View arg1, int position, long arg3) {
                            // position indexes both arrays, so selectCode is the code behind the
                            // tapped label.
                            String selectCode = codearray[position];

                            // 紀錄前一個功能代碼
                            if (codearray.length > titleIndex) {
                                // Kept only while titleIndex is inside the array, which can be
                                // shorter after the OddLot entry is removed.
                                previousSelectedCode = codearray[titleIndex];
                            }

                            // The close entry leaves the title, titleIndex and the buttons
                            // untouched.
                            if (!selectCode.equals("999999")) {
                                btn_k.setVisibility(View.GONE);
                                btn_after.setVisibility(View.GONE);

                                // titleIndex and functionIndex move together so onResume and
                                // onSaveInstanceState see the new choice.
                                titleIndex = position;
                                functionIndex = position;

                                // For 100130 the title shows the stock name through
                                // setCustomTitleSize rather than the menu label.
                                if (selectCode.equals("100130")) {
                                    if (selectCode.equals("100130")) {
                                        setCustomTitleSize();
                                        canQuery = true;
                                    } else {
                                        title.setText(checkTitle(menuarray[position]));
                                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
                                        BtnPageUp.setVisibility(View.INVISIBLE);
                                        BtnPageDown.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    // Stored so onStockChange and update can restore this
                                    // function's title after the menu arrays are rebuilt for
                                    // another stock.
                                    currentTitle = checkTitle(menuarray[position]);
                                    currentTitleCode = codearray[position];
                                    title.setText(checkTitle(menuarray[position]));
                                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
                                    // Paging is offered only when there is more than one item to
                                    // move between.
                                    if (mItemList != null && mItemList.size() > 1) {
                                        BtnPageUp.setVisibility(View.VISIBLE);
                                        BtnPageDown.setVisibility(View.VISIBLE);
                                    } else {
                                        BtnPageUp.setVisibility(View.INVISIBLE);
                                        BtnPageDown.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }

                            // Keys read by EventCenter.changeFragment and the child:
                            // "FunctionEvent" names the page, "Back" is false for in-place swaps,
                            // and "Composite" is added just before the swap.
                            Bundle data = new Bundle();
                            data.putString("FunctionType", "EventManager");
                            EnumSet.EventType eventType = null;

                            if (selectCode.equals("100023")) // 新聞列表
                            {
                                function.showProgressDialog();
                                data.putString("FunctionEvent", "NewsList");
                                eventType = EnumSet.EventType.STOCK_NEWS_LIST;
                            } else if (selectCode.equals("100024")) // 詳細報價
                            {
                                data.putString("FunctionEvent", "DetailQuoteFrame");
                                data.putBoolean("isStockMainCome", true);
                                data.putBoolean("Back", false);
                                data.putBoolean("isDrawClassical", true);
                                eventType = EnumSet.EventType.DETAIL_QUOTE_FRAME;
                                canQuery = true;
                            } else if (selectCode.equals("100025")) // 技術圖
                            {
                                // The technique diagram is opened through doFunctionEvent with
                                // request code 100 instead of a child swap. It returns early, so
                                // the bottom icon, previousSelectedCode and progress handling
                                // below are skipped. onActivityResult handles the result.
                                function.showProgressDialog();
                                data.putString("FunctionEvent", "TechniqueDiagram");
                                data.putString("FunctionType", "EventManager");
                                Bundle config = new Bundle();
                                config.putParcelable("stkItem", mItem);
                                config.putParcelableArrayList("ItemSet", mItemList);
                                config.putInt("ItemPosition", mItemPosition);
                                config.putBoolean("IsStockDetailFrame", true);
                                data.putBundle("Config", config);

                                function.doFunctionEvent(data, 100, ClassicalStockMainFragment.this);
                                dialog.dismiss();
                                return;
                            } else if (selectCode.equals("100026")) // 客製五檔
                            {
                                function.showProgressDialog();
                                data.putString("FunctionEvent", "BestFiveFrame");
                                data.putBoolean("Back", false);
                                eventType = EnumSet.EventType.BEST_FIVE_FRAME;
                                canQuery = true;
                            } else if (selectCode.equals("100027")) // 即時明細
                            {
                                data.putString("FunctionEvent", "TransactionDetail");
                                data.putBoolean("Back", false);
                                eventType = EnumSet.EventType.TRANSACTIONDETAIL;
                                canQuery = true;
                            } else if (selectCode.equals("100028")) // 當日明細
                            {
                                data.putString("FunctionEvent", "TransactionDetail");
                                data.putBoolean("TODAY", true);
                                data.putBoolean("Back", false);
                                eventType = EnumSet.EventType.TRANSACTIONDETAIL;
                                canQuery = true;
                            } else if (selectCode.equals("100030")) // 分時量
                            {
                                function.showProgressDialog();
                                data.putString("FunctionEvent", "DealVolFrame");
                                data.putBoolean("Back", false);
                                eventType = EnumSet.EventType.MINUTE_PRICE;
                                canQuery = true;
                            } else if (selectCode.equals("100054")) {
                                // 股票分析
                                data.putString("FunctionEvent", "StockInfoMenu");
                                data.putString("FunctionName", menuarray[position]);
                                // Only the stock-analysis page is handed the current list item
                                // explicitly in its bundle.
                                data.putParcelable("stkItem", mItemList.get(mItemPosition));
                                eventType = EnumSet.EventType.STOCK_INFO_MENU;
                            } else if (selectCode.equals("100130")) // 警示通知
                            {
                                // 警示通知
                                function.showProgressDialog();
                                data.putString("FunctionEvent", "AlertNotification");
                                data.putBoolean("Back", false);
                                eventType = EnumSet.EventType.ALERT_NOTIFICATION;
                                canQuery = true;
                            } else if (selectCode.equals("U55") || selectCode.equals("S16")) // 走勢分析
                            {
                                function.showProgressDialog();
                                data.putString("FunctionEvent", "TrendAnalysis");
                                eventType = EnumSet.EventType.TREND_ANALYSIS;
                            } else if (selectCode.equals("U56") || selectCode.equals("S17")) // 基本資料
                            {
                                function.showProgressDialog();
                                data.putString("FunctionEvent", "FinanceAnalysis");
                                eventType = EnumSet.EventType.FINANCE_ANALYSIS;
                            } else if (selectCode.equals("Gubastock")) // 股吧客製新聞
                            {
                                function.showProgressDialog();
                                data.putString("FunctionEvent", "Gubastock");
                                eventType = EnumSet.EventType.GUBA_STOCK;
                            } else if (selectCode.equals("OddLot")) {
                                function.showProgressDialog();
                                data.putString("FunctionEvent", "OddLotDetail");
                                eventType = EnumSet.EventType.ODD_LOT_DETAIL;
                            } else if (selectCode.equals("999999")) // 關閉
                            {
                                // Close only dismisses the dialog; no page swap happens.
                                dialog.dismiss();
                                return;
                            } else if (selectCode.equals("100252")) // 個股盤中
                            {
                                // The 100252 page swaps the paging buttons for btn_k and
                                // btn_after.
                                canQuery = true;

                                BtnPageUp.setVisibility(View.GONE);
                                BtnPageDown.setVisibility(View.GONE);

                                btn_k.setVisibility(View.VISIBLE);
                                btn_after.setVisibility(View.VISIBLE);

                                data.putString("FunctionEvent", "NewStockDetail");
                                data.putBoolean("Back", false);
                                eventType = EnumSet.EventType.NEW_STOCK_DETAIL;
                            }

                            // 切換了功能
                            if (!previousSelectedCode.equals(selectCode)) {
                                // 如果切換進入奇股
                                if (selectCode.equalsIgnoreCase("OddLot")) {
                                    // Entering OddLot puts the BUTTOM_B512 image on the button
                                    // tagged BUTTOM_B51, and leaving restores BUTTOM_B51.
                                    changeBottomOddLotOrderImage("BUTTOM_B51", "BUTTOM_B512");
                                }
                                // 如果離開奇股
                                else if (previousSelectedCode.equalsIgnoreCase("OddLot")) {
                                    changeBottomOddLotOrderImage("BUTTOM_B51", "BUTTOM_B51");
                                }

                                // 如果之前是從奇股 Fragment 進來的 則移除此狀態
                                if (arguments != null) {
                                    // Dropping the flag stops a later order from being treated as
                                    // coming from the odd-lot list.
                                    arguments.remove("isOddFinanceList");
                                }
                            }

                            // 更新紀錄 code
                            previousSelectedCode = selectCode;

                            // The action bar stays hidden on every child page because this
                            // fragment draws its own title bar.
                            getActionBar().hide();

                            data.putBoolean("Composite", true);
                            // Replaces the child in classic_stock_main_fragment with the page
                            // chosen by eventType, inside this fragment's child manager.
                            EventCenter.changeFragment(activity, getChildFragmentManager(), eventType, data, R.id.classic_stock_main_fragment);
                            function.dismissProgressDialog();
                            dialog.dismiss();
                        }
                    });
            // 無標題功能，選單全關閉
            if (menuarray == null || codearray == null) {
                // With no menu arrays the dialog is not shown, and the guard is released so a
                // later tap can try again.
                isTitleClick = false;
            } else {
                dialog.show();
                isTitleClick = true;
            }

            // Clears the guard however the dialog closes: by picking an entry, by the dismiss
            // listener, or by cancelling it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isTitleClick = false;
                }
            });
        }

    };

    /**
     * 鎖定titlebar
     */
    private void Locktitlebar() {

        // Removes the dropdown arrow and click listener so the menu cannot be opened. The flag
        // makes back navigation return to the 100252 page, where the arrow and listener are
        // restored.
        title.setCompoundDrawables(null, null, null, null);
        title.setOnClickListener(null);
        gotoMinutePrice = true;
    }

    /**
     * 修改奇股或自選股底層按鈕圖標
     *
     * @param identifier 按鈕的 tag
     * @param imageName 圖標名稱
     */
    private void changeBottomOddLotOrderImage(String identifier, String imageName) {
        // 依照給予參數修改按鈕圖標
        if (!TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(imageName)) {
			// Needs the host activity to be a BaseActivity with a populated
			// classicBottomImageViewArray; otherwise nothing changes.
			IFunction iFunction = function;
			if(((BaseActivity)iFunction).classicBottomImageViewArray == null) return;
            for (ImageView button : ((BaseActivity)function).classicBottomImageViewArray) {
                // Matches on each bottom button's String tag; every button's tag must be a String
                // for this cast.
                if (((String) button.getTag()).equals(identifier)) {
                    // Loads "<imageName>.png" from the app's private files through openFileInput.
                    // For example ("BUTTOM_B51", "BUTTOM_B512") reads BUTTOM_B512.png and puts it
                    // on the button tagged BUTTOM_B51.
                    String fileName = imageName + ".png";
                    Drawable image = null;

                    try (FileInputStream in = activity.openFileInput(fileName)) {
                        image = Drawable.createFromStream(in, fileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // If the file cannot be read or decoded, the button keeps its current image.
                    if (image != null) {
                        button.setImageDrawable(image);
                    }
                }
            }
        }
    }

    /**
     * Switches to the function at whichOne without the dialog. It is used by onResume, result 106
     * and back navigation from the minute chart. Unlike the menu handler, it always hides btn_k
     * and btn_after first. It does not touch previousSelectedCode or the bottom icon and dismisses
     * no dialog. For 100054 it also does not put the current item in the bundle.
     */
    private void changeTitle(int whichOne) {
        String selectCode = codearray[whichOne];
        btn_k.setVisibility(View.GONE);
        btn_after.setVisibility(View.GONE);
        if (!selectCode.equals("999999"))
        {
            titleIndex = whichOne;
            functionIndex = whichOne;
            // Ordinary codes show their menu label. 100130 shows the stock name, and 100054 shows
            // its label with the paging buttons hidden.
            if (!selectCode.equals("100130") && !selectCode.equals("100054")) {
                title.setText(checkTitle(menuarray[whichOne]));
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
                // Shows paging buttons when there are several items but never hides them here, so
                // an earlier visibility carries over for single-item lists.
                if (mItemList.size() > 1) {
                    BtnPageUp.setVisibility(View.VISIBLE);
                    BtnPageDown.setVisibility(View.VISIBLE);
                }
            } else {
                if (selectCode.equals("100130")) {
                    setCustomTitleSize();
                    canQuery = true;
                } else {
                    title.setText(checkTitle(menuarray[whichOne]));
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
                    BtnPageUp.setVisibility(View.INVISIBLE);
                    BtnPageDown.setVisibility(View.INVISIBLE);
                }
            }

        }
        Bundle data = new Bundle();
        data.putString("FunctionType", "EventManager");
        EventType eventType = null;

        if (selectCode.equals("100023")) // 新聞列表
        {
            function.showProgressDialog();
            data.putString("FunctionEvent", "NewsList");
            eventType = EventType.STOCK_NEWS_LIST;
        } else if (selectCode.equals("100024")) // 詳細報價
        {
            data.putString("FunctionEvent", "DetailQuoteFrame");
            data.putBoolean("isStockMainCome", true);
            data.putBoolean("Back", false);
            eventType = EventType.DETAIL_QUOTE_FRAME;
            canQuery = true;
        } else if (selectCode.equals("100025")) // 技術圖
        {
            function.showProgressDialog();
            data.putString("FunctionEvent", "TechniqueDiagram");
            data.putString("FunctionType", "EventManager");
            Bundle config = new Bundle();
            config.putParcelable("stkItem", mItem);
            config.putParcelableArrayList("ItemSet", mItemList);
            config.putInt("ItemPosition", mItemPosition);
            config.putBoolean("IsStockDetailFrame", true);
            data.putBundle("Config", config);
            // Uses the same request code 100 as the menu path and sets canQuery, so the query that
            // follows the diagram's return is allowed.
            function.doFunctionEvent(data, 100, this);
            canQuery = true;
            return;
        } else if (selectCode.equals("100026")) // 客製五檔
        {
            function.showProgressDialog();
            data.putString("FunctionEvent", "BestFiveFrame");
            data.putBoolean("Back", false);
            eventType = EventType.BEST_FIVE_FRAME;
            canQuery = true;
        } else if (selectCode.equals("100027")) // 即時明細
        {
            data.putString("FunctionEvent", "TransactionDetail");
            data.putBoolean("Back", false);
            eventType = EventType.TRANSACTIONDETAIL;
            canQuery = true;
        } else if (selectCode.equals("100028")) // 當日明細
        {
            data.putString("FunctionEvent", "TransactionDetail");
            data.putBoolean("Back", false);
            data.putBoolean("TODAY", true);
            eventType = EventType.TRANSACTIONDETAIL;
            canQuery = true;
        } else if (selectCode.equals("100030")) // 分時量
        {
            function.showProgressDialog();
            data.putString("FunctionEvent", "DealVolFrame");
            data.putBoolean("Back", false);
            eventType = EventType.MINUTE_PRICE;
            canQuery = true;
        } else if (selectCode.equals("100054")) {
            // 股票分析
            data.putString("FunctionEvent", "StockInfoMenu");
            eventType = EventType.STOCK_INFO_MENU;
        } else if (selectCode.equals("100130")) // 警示通知
        {
            // 警示通知
            function.showProgressDialog();
            data.putString("FunctionEvent", "AlertNotification");
            data.putBoolean("Back", false);
            eventType = EventType.ALERT_NOTIFICATION;
            canQuery = true;
        } else if (selectCode.equals("U55") || selectCode.equals("S16")) // 走勢分析
        {
            function.showProgressDialog();
            data.putString("FunctionEvent", "TrendAnalysis");
            eventType = EventType.TREND_ANALYSIS;
        } else if (selectCode.equals("U56") || selectCode.equals("S17")) // 基本資料
        {
            function.showProgressDialog();
            data.putString("FunctionEvent", "FinanceAnalysis");
            eventType = EventType.FINANCE_ANALYSIS;
        } else if (selectCode.equals("Gubastock")) // 股吧客製新聞
        {
            function.showProgressDialog();
            data.putString("FunctionEvent", "Gubastock");
            eventType = EventType.GUBA_STOCK;
        } else if (selectCode.equals("100252")) // 個股盤中
        {
            canQuery = true;

            BtnPageUp.setVisibility(View.GONE);
            BtnPageDown.setVisibility(View.GONE);

            btn_k.setVisibility(View.VISIBLE);
            btn_after.setVisibility(View.VISIBLE);

            data.putString("FunctionEvent", "NewStockDetail");
            eventType = EventType.NEW_STOCK_DETAIL;
        } else if (selectCode.equals("OddLot")) // 奇股
        {
            function.showProgressDialog();
            data.putString("FunctionEvent", "OddLotDetail");
            eventType = EventType.ODD_LOT_DETAIL;
        }


        // As in the menu path, the child is replaced in place. The progress dialog shown by some
        // branches is dismissed right after the swap is requested.
        data.putBoolean("Composite", true);
        EventCenter.changeFragment(activity, getChildFragmentManager(), eventType, data, R.id.classic_stock_main_fragment);
        function.dismissProgressDialog();
    }

    /**
     * Removes the "◎" marker from a menu label. If " ◎" occurs, all of those are removed and any
     * bare "◎" stays. For example "A ◎B◎" becomes "AB◎", while "B◎" becomes "B".
     */
    private String checkTitle(String inputtitle) {
        if (inputtitle.indexOf(" ◎") > -1) {
            return inputtitle.replace(" ◎", "");
        }
        if (inputtitle.indexOf("◎") > -1) {
            return inputtitle.replace("◎", "");
        }
        return inputtitle;
    }

    /**
     * 判斷是否為奇股頁，用來決定底層按鈕圖標
     */
    private boolean isOddLotPage() {
        // Returns false when titleIndex is past the end of codearray, which can happen after the
        // OddLot entry is removed and the array shrinks.
        if (codearray.length <= titleIndex) {
            return false;
        }

        if (codearray[titleIndex].equals("OddLot")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 換成下一檔股票查詢
     */
    private void nextItem() {
        // With one item or none, nothing happens. Otherwise the position wraps, so with 3 items
        // position 2 moves to 0.
        if (mItemList.size() > 1) {
            if (mItemPosition == mItemList.size() - 1) {
                mItemPosition = 0;
            } else {
                mItemPosition = mItemPosition + 1;
            }

            // The new position is written to the shared composite data and to both argument keys,
            // so other pages and a re-created fragment see the same index.
            Bundle data = Utility.getCompositeData();
            data.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);
            arguments.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);
            arguments.putInt("ItemPosition", mItemPosition);

            STKItem item = mItemList.get(mItemPosition);
            data.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, mItemList.get(mItemPosition));

            onStockChange(item);
        }
    }

    /**
     * 股票切換，變更子頁的資訊、停止更新推播資訊、更新詳報頁推播資訊
     */
    private void onStockChange(STKItem item) {
        // Switches every dependent piece to the item at mItemPosition in a fixed order. Push for
        // the old stock stops, the child is updated, the title is remembered, the menu is rebuilt
        // for the new item, then a query is sent. The deregistration must read mItem.code before
        // mItem is reassigned at the end, or the new stock's push would be dropped instead.
        if (!suppressProgress)
            function.showProgressDialog();
        // 1.停止更新推播資料
        NetworkManager.getInstance().removeObserver(push);
        PublishTelegram publisher = PublishTelegram.getInstance();
        publisher.deregister(publisher.getServerName(mItem.code, false));

        // 2.更新子頁(需實現改變股票事件)
        BaseFragment childFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.classic_stock_main_fragment);
        // The child gets the new item and its changeStock hook before any data for it has arrived.
        childFragment.setSTKItem(mItemList.get(mItemPosition));
        childFragment.changeStock();

        // The title text is captured so update can restore it when the rebuilt menu still contains
        // currentTitleCode.
        currentTitle = title.getText().toString();

        // When useLastTitleCode is set, the title came from a code missing in the previous menu,
        // so that earlier code is kept instead of reading codearray.
        if (codearray != null && useLastTitleCode == false) {
            currentTitleCode = codearray[titleIndex];
        }

        // 3.更新popuMenu資訊
        this.menuarray = CommonUtility.getPopMenuName(activity, item.type, item.marketType, item.code);
        // The menu depends on the item's type, market type and code, so a stock change can change
        // both arrays.
        this.codearray = CommonUtility.getPopMenuCode(activity, item.type, item.marketType, item.code);
        // When productStatus is present and bit 0x4000 is clear, the OddLot entry is removed from
        // both arrays at the same index. For example codes {"100024","OddLot","100027"} become
        // {"100024","100027"}. productStatus must parse as a decimal long here.
        if (mItemList.get(mItemPosition).productStatus != null && ((Long.valueOf(mItemList.get(mItemPosition).productStatus) & 0x4000) == 0)) {
            for (int i = 0; i < codearray.length; i++) {
                if (codearray[i].equals("OddLot")) {
                    List<String> codearrList = new ArrayList<>(Arrays.asList(codearray));
                    List<String> menuarrList = new ArrayList<>(Arrays.asList(menuarray));
                    codearrList.remove(i);
                    menuarrList.remove(i);
                    codearray = new String[codearrList.size()];
                    menuarray = new String[codearrList.size()];
                    for (int a = 0; a < codearrList.size(); a++) {
                        codearray[a] = codearrList.get(a);
                        menuarray[a] = menuarrList.get(a);
                    }
                }
            }
        }

        // 4. 發送查詢，並更新記錄的 mItem
        this.mItem = mItemList.get(mItemPosition);
        // isQuery is reset so query is not blocked by an answer still pending for the previous
        // stock. query still needs canQuery true, which every caller of nextItem and previousItem
        // sets.
        isQuery = false;
        query();
    }

    /**
     * 換成前一檔股票查詢
     */
    private void previousItem() {
        if (mItemList.size() > 1) {
            // Wraps backward: with 3 items, position 0 is first set to 3 and then reduced to 2.
            if (mItemPosition == 0) mItemPosition = mItemList.size();
            mItemPosition = mItemPosition - 1;
            // 更新記錄、設定股票代碼、發送查詢
            Bundle data = Utility.getCompositeData();
            data.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);
            arguments.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);
            arguments.putInt("ItemPosition", mItemPosition);

            STKItem item = mItemList.get(mItemPosition);
            data.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, item);

            onStockChange(item);
        }
    }

    /**
     * Sends one full-quote request for the current item and sends its reply to update.
     */
    private void query() {
        // Normally canQuery is used up on every call, even when isQuery then blocks the request.
        // After a technique-diagram return both gates are skipped once.
        if (!fromTechDiagram) {
            if (canQuery == false)
                return;

            canQuery = false;

            if (isQuery) {
                return;
            } else {
                isQuery = true;
            }
        } else {
            fromTechDiagram = false;
        }

        // 1.發送查詢
        String code = mItemList.get(mItemPosition).code;
        PublishTelegram publisher = PublishTelegram.getInstance();
        // getServerName(code, true) gives the server that answers queries, while
        // getServerName(code, false) gives the push server used by register and deregister.
        String serverName = publisher.getServerName(code, true);
        // "NOCN", "NOHK" and "NOUS" come back when that market has no connection. An item carrying
        // only the code and a localized error is passed straight to update, which skips push
        // registration because error is set.
        if (serverName.equals("NOCN") || serverName.equals("NOHK") || serverName.equals("NOUS")) {
            STKItem item = new STKItem();
            item.code = code;
            if (serverName.equals("NOCN")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
            } else if (serverName.equals("NOHK")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
            } else if (serverName.equals("NOUS")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_US");
            }
            update(item);
            isQuery = false;
            return;
        }

        // Builds the full-quote telegram for code with argument 100.
        String content = FunctionTelegram.getInstance().getSTKFull(code, 100);

        // Progress is shown unless one is already showing or stock changes are set to run
        // silently.
        if (!function.isProgressDialogShowing()) {
            if (!suppressProgress)
                function.showProgressDialog();
        }

        // send returns an error code at once and later calls exactly one of callback or
        // callbackTimeout on the ICallback.
        int errorCode = publisher.send(serverName, content, new ICallback() {
            public void callback(TelegramData data) {
                // 恢復查詢狀態
                isQuery = false;

                // 判斷使否有資料回來
                if (data.gatewayCode == 0 && data.peterCode == 0) {
                    // Success needs both gatewayCode and peterCode to be 0. The content is copied
                    // before parsing, and only the first parsed item is used.
                    byte[] content = CommonUtility.copyByteArray(data.content);
                    STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, content).list.get(0);
                    // code was captured before sending. If the user paged to another stock
                    // meanwhile, the late reply is dropped instead of overwriting the new page.
                    if (code.equals(mItemList.get(mItemPosition).code)) {
                        update(item);
                    }
                } else // 沒有資料回來，顯示錯誤訊息
                {
                    // On failure the delay banner is reset on the UI thread and the error text
                    // goes through handler as a dialog.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switchDelayHint(false);
                            switchPrePrice();
                        }
                    });
                    Message m = new Message();
                    m.what = HANDLER_DIALOG;
                    m.obj = data.message;
                    handler.sendMessage(m);
                }
                // 分時量, 五檔, 明細 不在此關閉 Loading
                BaseFragment childFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.classic_stock_main_fragment);
                // Leaves the progress dialog alone when the child is one of these three types and
                // dismisses it for all other children.
                if (childFragment instanceof TransactionDetailOld || childFragment instanceof MinutePriceClassic || childFragment instanceof BestFiveFrame) {

                } else {
                    function.dismissProgressDialog();
                }
            }

            // A timeout clears the in-flight flag so the next query can go out, then reports the
            // timeout and dismisses progress.
            public void callbackTimeout() {
                // 恢復查詢狀態
                isQuery = false;
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                function.dismissProgressDialog();
            }
        });
        // A negative value means the request was never sent. isQuery is cleared in that case, so
        // later queries are not skipped.
        if (errorCode < 0) {
            // Dismissing progress here stops a failed send from leaving the loading dialog on
            // screen.
            isQuery = false;
            ToastUtility.showMessage(activity, getSendErrorMessage(errorCode));
            function.dismissProgressDialog();
        }
    }

    /**
     * Queries the odd-lot quote for the current stock and passes the reply to updateOdd. It uses
     * its own in-flight flag, so it can run alongside query.
     */
    private void queryOddLot() {
        // Does nothing when bit 0x4000 of productStatus is clear. This matches the test that
        // removes the OddLot menu entry.
        if (mItemList.get(mItemPosition).productStatus != null && ((Long.valueOf(mItemList.get(mItemPosition).productStatus) & 0x4000) == 0)) {
            return;
        }

        if (isOddLotQuery) {
            return;
        } else {
            isOddLotQuery = true;
        }

        // 1.發送查詢
        String code = mItemList.get(mItemPosition).code;
        PublishTelegram publisher = PublishTelegram.getInstance();
        // The odd-lot symbol is the stock code plus ".OD", for example "ABC" becomes "ABC.OD". It
        // is used both for the server lookup and for the request.
        String serverName = publisher.getServerName(code + ".OD", true);

        String content = FunctionTelegram.getInstance().getSTKFull(code + ".OD", 100);

        // Unlike query, no progress dialog is shown here and no check is made that the user is
        // still on the same stock. updateOdd makes that check instead.
        int errorCode = publisher.send(serverName, content, new ICallback() {

            public void callback(TelegramData data) {
                // 恢復查詢狀態
                isOddLotQuery = false;

                // 判斷使否有資料回來
                if (data.gatewayCode == 0 && data.peterCode == 0) {
                    byte[] content = CommonUtility.copyByteArray(data.content);
                    STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, content).list.get(0);
                    updateOdd(item);
                } else // 沒有資料回來，顯示錯誤訊息
                {
                    Message m = new Message();
                    m.what = HANDLER_DIALOG;
                    m.obj = data.message;
                    handler.sendMessage(m);
                }
            }


            public void callbackTimeout() {
                // 恢復查詢狀態
                isOddLotQuery = false;
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                function.dismissProgressDialog();
            }
        });

        // A send that fails at once clears the flag so later odd-lot queries are not blocked.
        if (errorCode < 0) {
            isOddLotQuery = false;
            ToastUtility.showMessage(activity, getSendErrorMessage(errorCode));
            function.dismissProgressDialog();
        }
    }

    /**
     * Fits the stock name into the title. If its measured width exceeds half the screen width
     * minus the ratio width for 27, the paging buttons are removed and the text is auto-sized to
     * that width with a 50 cap. For example, on a 1080-px screen where the ratio width for 27 were
     * 40, the limit is 540 - 40 = 500 px.
     */
    private void setCustomTitleSize() {
        Rect bounds = new Rect();

        // A null name leaves the bounds at zero width, so the else branch runs with that null
        // name.
        if (mItem.name != null) {
            TextPaint textPaint = title.getPaint();
            String text = mItem.name;
            textPaint.getTextBounds(text, 0, text.length(), bounds);
        }

        if (bounds.width() > UICalculator.getWidth(activity) / 2 - UICalculator.getRatioWidth(activity, 27)) {
            BtnPageUp.setVisibility(View.GONE);
            BtnPageDown.setVisibility(View.GONE);

            // The same limit is passed as the target width so the shrunken text fits the space the
            // check allowed.
            int autoSize = (int) UICalculator.getWidth(activity) / 2 - (int) UICalculator.getRatioWidth(activity, 27);
            float maxTextSize = 50f;
            UICalculator.getAutoTextSize(title, mItem.name, autoSize, maxTextSize);

        } else {
            // A short name keeps the buttons INVISIBLE rather than GONE, so the title does not
            // shift.
            BtnPageUp.setVisibility(View.INVISIBLE);
            BtnPageDown.setVisibility(View.INVISIBLE);

            title.setText(mItem.name);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        }
    }

    /**
     * 設定 titleLayout
     */
    private void setTitle() {
        // Finds each title-bar view by tag in mLayout and sets its visibility, text and click
        // handling. It runs from onCreateView, on orientation changes and on result 107, and each
        // call replaces the listeners.
        BaseFragment frgStockNewsReader = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.classic_stock_main_fragment);
        boolean isFrgAlertNotification = frgStockNewsReader instanceof ClassicalAlertNotification;
        boolean isFrgWebAfterViewV4 = frgStockNewsReader instanceof WebAfterViewV4;

        {
            // The paging buttons are found by tag, so the layout must tag them "BtnPageUp" and
            // "BtnPageDown".
            BtnPageUp = (Button) mLayout.findViewWithTag("BtnPageUp");
            BtnPageUp.setContentDescription("BtnPageUp");
            // Paging shows only with more than one item and when the child is absent or is neither
            // an alert-notification nor a web after-view page.
            if (mItemList.size() > 1 && (frgStockNewsReader == null || !(isFrgAlertNotification || isFrgWebAfterViewV4))) {
                BtnPageUp.setVisibility(View.VISIBLE);
            } else {
                BtnPageUp.setVisibility(View.INVISIBLE);
            }
            setButtonProperty(BtnPageUp);
            String preText = activity.getResources().getString(R.string.menu_header_pre);
            UICalculator.setAutoText(BtnPageUp, preText, (int) UICalculator.getRatioWidth(activity, 78), UICalculator.getRatioWidth(activity, 14), Color.WHITE);
            BtnPageUp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // canQuery is set first because onStockChange ends in query, which would
                    // otherwise return without sending.
                    canQuery = true;
                    previousItem();
                }
            });
        }

        {
            BtnPageDown = (Button) mLayout.findViewWithTag("BtnPageDown");
            BtnPageDown.setContentDescription("BtnPageDown");
            if (mItemList.size() > 1 && (frgStockNewsReader == null || !(isFrgAlertNotification || isFrgWebAfterViewV4))) {
                BtnPageDown.setVisibility(View.VISIBLE);
            } else {
                BtnPageDown.setVisibility(View.INVISIBLE);
            }

            setButtonProperty(BtnPageDown);
            String nextText = getResources().getString(R.string.menu_header_next);
            UICalculator.setAutoText(BtnPageDown, nextText, (int) UICalculator.getRatioWidth(activity, 78), UICalculator.getRatioWidth(activity, 14), Color.WHITE);
            BtnPageDown.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    canQuery = true;
                    nextItem();
                }
            });
        }

        {
            btn_k = (Button) mLayout.findViewWithTag("btn_k");
            btn_k.setContentDescription("技術分析K");

            btn_after = (Button) mLayout.findViewWithTag("btn_after");
            btn_after.setContentDescription("個股盤後");
            // btn_after is enabled only when the current menu contains 100054. update repeats this
            // check after every menu rebuild.
            boolean found = false;
            for (int i = 0; i < codearray.length; i++) {
                if (codearray[i].equals("100054")) {
                    found = true;
                    break;
                }
            }
            if (found) {
                btn_after.setEnabled(true);
            } else {
                btn_after.setEnabled(false);
            }

            // Opens the "NewStockDetail_StockInfoMenu" page through doFunctionEvent with "back"
            // true and "Stockinfo_Type" 0.
            btn_after.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putString("FunctionEvent", "NewStockDetail_StockInfoMenu");
                    data.putString("FunctionType", "EventManager");
                    Bundle config = new Bundle();
                    config.putBoolean("back", true);
                    config.putInt("Stockinfo_Type", 0);
                    config.putBoolean("isNewStockDetail", true);
                    data.putBundle("Config", config);
                    getActionBar().hide();
                    function.doFunctionEvent(data);
                }
            });

            // Opens the technique diagram with request code 103. The result code comes back as the
            // list index the user picked there.
            btn_k.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isFirst = true;
                    Bundle data = new Bundle();
                    data.putString("FunctionEvent", "TechniqueDiagram");
                    data.putString("FunctionType", "EventManager");
                    Bundle config = new Bundle();
                    config.putParcelable("stkItem", mItem);
                    config.putParcelableArrayList("ItemSet", mItemList);
                    config.putInt("ItemPosition", mItemPosition);
                    config.putBoolean("IsStockDetailFrame", true);
                    config.putBoolean("NewStockDetail", true);
                    data.putBundle("Config", config);
                    function.doFunctionEvent(data, 103, ClassicalStockMainFragment.this);
                }
            });
        }

        {
            // The title is the view tagged "Text" with a down-arrow drawable sized to the ratio
            // width for 25 on the right.
            title = (TextView) mLayout.findViewWithTag("Text");
            drawable_2 = activity.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);
            drawable_2.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 25), (int) UICalculator.getRatioWidth(activity, 25));

            // A remembered title wins. Otherwise the title is empty until the item has both type
            // and market type, and then the menu label or stock name at titleIndex is used.
            if (currentTitle != null && currentTitle.length() > 0) {
                title.setText(currentTitle);
            } else {
                if (mItem.type == null || mItem.marketType == null) {
                    title.setText("");
                } else {
                    // Needs titleIndex to be a valid index into codearray here. onCreateView sets
                    // it to at least 0 before calling setTitle.
                    if (codearray[titleIndex].equals("100130")) {
                        setCustomTitleSize();
                    } else {
                        title.setText(checkTitle(menuarray[titleIndex]));
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
                    }

                }

            }
            // The arrow and menu listener are reattached on every call, which undoes an earlier
            // Locktitlebar.
            title.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
            title.setContentDescription("詳細報價Title");
            title.setCompoundDrawables(null, null, drawable_2, null);
            title.setOnClickListener(titleClickListener);
        }


        {
            // The back button is 23% of the screen width wide, so 1080 px gives 1080 * 23 / 100 =
            // 248 px after integer division.
            BtnBack = (Button) mLayout.findViewWithTag("BtnLeft");
            BtnBack.setText(messageProperties.getProperty("BACK", ""));
            BtnBack.setBackgroundResource(R.drawable.phn_btn_selector_transparent);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) BtnBack.getLayoutParams();
            layoutParams.width = ((int) UICalculator.getWidth(activity)) * 23 / 100;
            layoutParams.height = (int) UICalculator.getRatioWidth(activity, 30);
            BtnBack.setLayoutParams(layoutParams);

            BtnBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With an empty back stack in the parent manager, back opens the "Menu"
                    // function instead of popping.
                    if (getFragmentManager().getBackStackEntryCount() == 0) {
                        Bundle data = new Bundle();
                        data.putBoolean("Back", false);
                        openFunction("Menu", data);
                    } else {
                        BaseFragment childFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.classic_stock_main_fragment);
                        // A web after-view child is popped from this fragment's own child stack,
                        // so the stock page stays.
                        if (childFragment instanceof WebAfterViewV4) {
                            getChildFragmentManager().popBackStack();
                        } else if (childFragment instanceof MinutePriceClassic && gotoMinutePrice == true) {

                            // After Locktitlebar, back from the minute chart returns to the 100252
                            // page, restores the title menu and clears the remembered title.
                            for (int i = 0; i < codearray.length; i++) {
                                if (codearray[i].equals("100252")) {
                                    changeTitle(i);
                                    title.setCompoundDrawables(null, null, drawable_2, null);
                                    title.setOnClickListener(titleClickListener);
                                    gotoMinutePrice = false;
                                    currentTitle = "";
                                    useLastTitleCode = false;
                                    break;
                                }
                            }
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    }
                }
            });
        }

        // 判斷是否為個股盤中，個股盤中兩個新Button
        if (codearray != null && titleIndex != -1 && codearray.length - 1 >= titleIndex && codearray[titleIndex].equals("100252")) {
            // The 100252 page always swaps the paging buttons for btn_k and btn_after, overriding
            // the visibility set above.
            BtnPageUp.setVisibility(View.GONE);
            BtnPageDown.setVisibility(View.GONE);

            btn_k.setVisibility(View.VISIBLE);
            btn_after.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the delay banner and re-anchors the content container under whichever view is
     * now visible. Nothing happens before onCreateView has found delayHint.
     */
    private void switchDelayHint(boolean show) {
        if (delayHint != null) {

            // When shown, the banner uses FINANCE_LIST_DELAY_HINT text in orange with a delay icon
            // sized to the ratio width for 12.
            if (show) {
                UICalculator.setAutoText(
                        delayHint
                        , CommonUtility.getMessageProperties(activity).getProperty("FINANCE_LIST_DELAY_HINT", "")
                        , (int) UICalculator.getWidth(activity)
                        , UICalculator.getRatioWidth(activity, 12)
                        , Color.parseColor("#FF5500")
                );
                Drawable delayImage = getResources().getDrawable(R.drawable.ic_delay);
                delayImage.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 12), (int) UICalculator.getRatioWidth(activity, 12));
                delayHint.setCompoundDrawables(delayImage, null, null, null);
                delayHint.setVisibility(View.VISIBLE);

                // addRule with BELOW replaces the anchor, so the container moves under the banner
                // when shown and back under titleLayout when hidden.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayout.findViewById(R.id.classic_stock_main_fragment).getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.classic_delay_hint);
            } else {
                delayHint.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayout.findViewById(R.id.classic_stock_main_fragment).getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.titleLayout);
            }
        }
    }

    /**
     * Shows the product-state banner when FinanceListUtility.setProductState, given the current
     * productStatus, returns true and fills delayHint. It clears the delay icon so only that text
     * shows.
     */
    private void switchPrePrice() {
        if (delayHint != null) {
            delayHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));

            boolean isShowPrePrice = FinanceListUtility.setProductState(activity, mItemList.get(mItemPosition).productStatus, delayHint);
            // An odd-lot child never shows the banner, whatever the product state.
            if (getChildFragmentManager().findFragmentById(R.id.classic_stock_main_fragment) instanceof OddLotFrame) {
                delayHint.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayout.findViewById(R.id.classic_stock_main_fragment).getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.titleLayout);
            } else if (isShowPrePrice) {
                delayHint.setCompoundDrawables(null, null, null, null);
                delayHint.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayout.findViewById(R.id.classic_stock_main_fragment).getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.classic_delay_hint);
            } else {
                delayHint.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayout.findViewById(R.id.classic_stock_main_fragment).getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.titleLayout);
            }
        }
    }

    /**
     * Update items
     *
     * @param item The latest item retrieved from exchange
     */
    private void update(STKItem item) {
        // 回來的是其他股票的奇股資料時不處理
        if (!mItem.code.equals(item.code) && item.code.endsWith(".OD")) {
            // An ".OD" reply for another stock is dropped. With mItem "ABC", "XYZ.OD" is ignored
            // and "ABC.OD" passes.
            if (!mItem.code.equals(item.code.substring(0, item.code.length() - 3))) {
                function.dismissProgressDialog();
                return;
            }
        }

        // 取得舊資料，與新資料做更新
        mItem = mItemList.get(mItemPositionTable.getInt(item.code));
        // The reply is merged into the existing list entry instead of replacing it, so fields the
        // reply lacks keep their old values.
        STKItemUtility.updateItem(mItem, item);

        // 通知子頁，有新的item
        Bundle data = Utility.getCompositeData();
        // The shared composite data is updated so other pages reading it get the merged item and
        // list.
        data.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, mItem);
        data.putParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST, mItemList);

        Bundle config = new Bundle();
        config.putBoolean("IsStockDetailFrame", true);

        // 在 UI 執行緒更新 UI
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // All UI work runs inside one runnable, and any exception is caught and printed so
                // it does not propagate.
                try {
                    // The size check protects the lookup if the list changed size or the position
                    // moved past its end.
                    if (mItemList != null && mItemList.size() > mItemPosition) {
                        if (CommonInfo.isDelayItem(mItemList.get(mItemPosition))) {
                            switchDelayHint(true);
                        } else {
                            switchDelayHint(false);
                            switchPrePrice();
                        }
                    }

                    BaseFragment childFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.classic_stock_main_fragment);

                    if (mItem != null) // 判斷商品是否存在
                    {
                        if (childFragment != null) {
                            // 設定商品有沒有停牌 有就設定Dialog
                            Utility.setPauseDialog(activity, mItem);
                            // The child and the enclosing composite fragment, if any, both get the
                            // merged item before the child refreshes.
                            childFragment.setSTKItem(mItem);
                            BaseFragment compositeFragment = (BaseFragment) getParentFragment();
                            if (compositeFragment != null)
                                compositeFragment.setSTKItem(mItem);

                            childFragment.refreshData();

                            // An odd-lot child also gets the separate ".OD" quote after each main
                            // reply.
                            if (childFragment instanceof OddLotFrame) {
                                queryOddLot();
                            }

                            // The menu is rebuilt from the merged item, whose type or market may
                            // only now be known, with the same OddLot removal as elsewhere.
                            menuarray = CommonUtility.getPopMenuName(activity, mItem.type, mItem.marketType, mItem.code);
                            codearray = CommonUtility.getPopMenuCode(activity, mItem.type, mItem.marketType, mItem.code);
                            if (mItemList.get(mItemPosition).productStatus != null && ((Long.valueOf(mItemList.get(mItemPosition).productStatus) & 0x4000) == 0)) {
                                for (int i = 0; i < codearray.length; i++) {
                                    if (codearray[i].equals("OddLot")) {
                                        List<String> codearrList = new ArrayList<>(Arrays.asList(codearray));
                                        List<String> menuarrList = new ArrayList<>(Arrays.asList(menuarray));
                                        codearrList.remove(i);
                                        menuarrList.remove(i);
                                        codearray = new String[codearrList.size()];
                                        menuarray = new String[codearrList.size()];
                                        for (int a = 0; a < codearrList.size(); a++) {
                                            codearray[a] = codearrList.get(a);
                                            menuarray[a] = menuarrList.get(a);
                                        }
                                    }
                                }
                            }
                            if (codearray != null) {
                                // titleIndex 為 -1 時 表示前未有記錄
                                if (titleIndex == -1) {
                                    // With no earlier choice, the default is the first 100024
                                    // entry, or index 0 if there is none.
                                    if (codearray.length != 0) {
                                        boolean found = false;
                                        for (int i = 0; i < codearray.length; i++) {
                                            if (codearray[i].equals("100024")) {
                                                titleIndex = i;
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (!found) titleIndex = 0;
                                    } else {
                                        titleIndex = 0;
                                    }
                                }
                                // 個股
                                boolean found = false;
                                // Keeps btn_after enabled only while the rebuilt menu still
                                // contains 100054.
                                for (int i = 0; i < codearray.length; i++) {
                                    if (codearray[i].equals("100054")) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    btn_after.setEnabled(true);
                                } else {
                                    btn_after.setEnabled(false);
                                }
                                // Alert-notification pages keep the stock-name title set by
                                // setCustomTitleSize.
                                if (!(childFragment instanceof ClassicalAlertNotification)) //判斷是否為警示通知
                                {
                                    // With no remembered title, the label at titleIndex is shown.
                                    if (currentTitle.equals("")) {
                                        title.setText(checkTitle(menuarray[titleIndex]));
                                    } else {
                                        // If the remembered code exists in the new menu,
                                        // titleIndex moves to it and the memory is cleared.
                                        // Otherwise the old text stays and useLastTitleCode keeps
                                        // onStockChange from overwriting the code.
                                        if (!currentTitleCode.equals("")) {

                                            boolean found2 = false;
                                            for (int i = 0; i < codearray.length; i++) {
                                                if (codearray[i].equals(currentTitleCode)) {
                                                    titleIndex = i;
                                                    found2 = true;
                                                    break;
                                                }
                                            }
                                            if (found2) {
                                                title.setText(checkTitle(menuarray[titleIndex]));
                                                currentTitle = "";
                                                useLastTitleCode = false;
                                            } else {
                                                title.setText(currentTitle);
                                                useLastTitleCode = true;
                                            }
                                        } else {
                                            title.setText(currentTitle);
                                            useLastTitleCode = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // 加入Push
        if (!NetworkManager.getInstance().hasObserver(push)) {
            // The observer is added only once, so repeated replies do not deliver each push twice.
            NetworkManager.getInstance().addObserver(push);
        }

        // 沒有錯誤訊息時註冊推播
        if (mItem.error == null) {
            // Push is registered only for items without an error, so offline-market placeholders
            // never subscribe.
            PublishTelegram publisher = PublishTelegram.getInstance();
            publisher.register(publisher.getServerName(mItem.code, false), mItem.code);
        }
    }

    /**
     * Handles an odd-lot reply. It accepts only the current stock's ".OD" code, merges it into the
     * current list entry, then posts a push-data message and subscribes to ".OD" push.
     */
    private void updateOdd(STKItem item) {
        // 判斷更新資料是否為目前回來的股票
        if (item.code.endsWith(".OD") && mItemList.get(mItemPosition).code.equals(item.code.substring(0, item.code.length() - 3))) {
        } else {
            // Any code other than the current stock plus ".OD" is ignored.
            return;
        }

        // 取得舊資料，與新資料做更新
        STKItemUtility.updateItem(mItemList.get(mItemPosition), item);

        // 通知子頁，有新的item
        STKItem current = mItemList.get(mItemPositionTable.getInt(item.code.substring(0, item.code.length() - 3)));
        // old is copied from the current list entry after the merge, and the message carries it as
        // "Original" with the raw reply as "Update". handler only reads msg.obj.
        STKItem old = new STKItem();
        STKItemUtility.copyItem(old, mItemList.get(mItemPosition));

        // The handler reads the update from msg.obj; data also carries both items.
        Message m = new Message();
        // Goes through handler so the banner and child update run on the handler's thread.
        m.what = HANDLER_PUSH_DATA;
        m.obj = item;
        Bundle args = new Bundle();
        args.putParcelable("Original", old);
        args.putParcelable("Update", item);
        m.setData(args);
        handler.sendMessage(m);

        // 加入Push
        if (current.error == null) {
            if (!NetworkManager.getInstance().hasObserver(push)) {
                NetworkManager.getInstance().addObserver(push);
            }
            PublishTelegram publisher = PublishTelegram.getInstance();
            // Registers push for the ".OD" code using the four-argument register with false and
            // null.
            publisher.register(publisher.getServerName(item.code, false), item.code, false, null);
        }
    }

    /**
     * Receives pushed quotes for every registered symbol and keeps only those for the current
     * stock or its ".OD" symbol.
     */
    private com.drateto.network.IObserver push = new com.drateto.network.IObserver() {

        @Override
        public void pushAlarm(String source, String title, byte[] msg) {
            // 取得推播資料
            STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, msg).list.get(0);
            // 判斷推播資料是否為目前頁面的股票
            if (mItemList != null && (mItemList.get(mItemPosition).code.equals(item.code) || (mItemList.get(mItemPosition).code + ".OD").equals(item.code))) {
                // An ".OD" push is merged into the list entry of its base code. For example
                // "ABC.OD" updates the entry that mItemPositionTable gives for "ABC".
                boolean isOddOverseasPush = item.code.endsWith(".OD");
                // 依照 mItemPositionTable 去 mItemList 更新
                STKItem oldItem = mItemList.get(mItemPositionTable.getInt(isOddOverseasPush ? item.code.substring(0, item.code.length() - 3) : item.code));
                // The merge changes the list entry in place, and mItem and the list slot are
                // pointed at that same entry.
                STKItemUtility.updateItem(oldItem, item);

                mItem = oldItem;
                mItemList.set(mItemPositionTable.getInt(isOddOverseasPush ? item.code.substring(0, item.code.length() - 3) : item.code), oldItem);

                // 判斷推播資料是否還是最先在 mItemList 比對出來的 item
                if(mItemPositionTable.getInt(isOddOverseasPush ? item.code.substring(0, item.code.length() - 3) : item.code, -1) == mItemPosition) {
                    // The child is told only when the table index still equals mItemPosition. A
                    // default of -1 means an unknown code never matches.
                    Message m = new Message();
                    m.what = HANDLER_PUSH_DATA;
                    m.obj = item;
                    handler.sendMessage(m);
                }

            }

        }

        // Text pushes are ignored by this page.
        @Override
        public void pushMessage(String source, String msg) {
        }
    };

    /**
     * Factory for the page added when CommonUtility.hasNewStockDetail is true. A subclass can
     * override it to supply a different fragment.
     */
    protected Fragment createNewStockDetailFragment() {
        NewStockDetailFrame fragment = new NewStockDetailFrame();
        return fragment;
    }

    /**
     * Three-page first-visit guide shown in popupWindow over the new stock detail page.
     */
    private class HintAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // Always 3, so the pager asks only for positions 0 to 2.
            return 3;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages 0 and 1 are full-size stretched images.
            if (position == 0) {
                ImageView image = new ImageView(activity);
                image.setScaleType(ScaleType.FIT_XY);
                image.setImageResource(R.drawable.stock_detail_hint_1);
                container.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return image;
            } else if (position == 1) {
                ImageView image = new ImageView(activity);
                image.setScaleType(ScaleType.FIT_XY);
                image.setImageResource(R.drawable.stock_detail_hint_2);
                container.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return image;
            } else if (position == 2) {
                // The last page adds a button sized to the ratio width for 30 high and a quarter
                // of the screen wide, which closes the guide.
                View view = LayoutInflater.from(activity).inflate(R.layout.stock_detail_hint_page_last, null);
                ((ImageView) view.findViewById(R.id.hint_img)).setImageResource(R.drawable.stock_detail_hint_3);
                Button btn = (Button) view.findViewById(R.id.stock_detail_hint_button);
                btn.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
                btn.getLayoutParams().width = (int) UICalculator.getWidth(activity) / 4;
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Setting popupWindow to null lets onKeyDown tell that no guide is open.
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                });
                container.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return view;
            } else {
                // Fallback blank page for any other position.
                View view = new View(activity);
                container.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return view;
            }

        }
    }


    /**
     * Reacts to connection status 0 for the current item's servers. The quote server triggers a
     * requery, and the push server triggers push re-registration.
     */
    @Override
    protected void onNetworkStatusChanged(NetworkStatus status) {
        switch (status.status) {
            case 0:
                PublishTelegram publisher = PublishTelegram.getInstance();
                // The list is null after onDetach, so late status events are ignored.
                if (mItemList == null) return;
                STKItem item = mItemList.get(mItemPosition);
                if (status.serverName.equals(publisher.getServerName(item.code, true))) {
                    // isQuery is reset, but query still needs canQuery true, so the requery only
                    // happens if it was left set.
                    isQuery = false;
                    query();
                } else if (status.serverName.equals(publisher.getServerName(item.code, false))) {
                    // Only push is renewed when the push server reconnects; no new quote is
                    // requested.
                    publisher.register(publisher.getServerName(item.code, false), item.code);
                }
                break;
        }
    }

    /**
     * Adds the first child page only when the container is empty. After restoration the child
     * manager already holds one, and only the action bar is hidden.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set when the page was opened from the odd-lot list, and removed again when the user
        // leaves OddLot through the menu.
        boolean isOddLot = arguments.getBoolean("isOddFinanceList", false);

        if (getChildFragmentManager().findFragmentById(R.id.classic_stock_main_fragment) == null) {
            Bundle data = new Bundle();
            data.putBoolean("Composite", true);
            // A long-press entry goes straight to the technique diagram with request code 100 and
            // returns before the action bar is hidden. The flag is cleared so it fires once.
            if (isLongClickTechDiagram) {
                isLongClickTechDiagram = false;
                data.putString("FunctionEvent", "TechniqueDiagram");
                data.putString("FunctionType", "EventManager");
                Bundle config = new Bundle();

                config.putParcelable("stkItem", mItem);
                config.putParcelableArrayList("ItemSet", mItemList);
                config.putInt("ItemPosition", mItemPosition);
                config.putBoolean("IsStockDetailFrame", true);
                data.putBundle("Config", config);
                function.doFunctionEvent(data, 100, this);
                return;
            } else if (isOddLot) {
                // Pages are checked in order: odd-lot frame, then new stock detail if enabled,
                // else the detail quote frame. All get "Composite" true.
                Fragment oddLotFragment = new OddLotFrame();
                oddLotFragment.setArguments(data);
                getChildFragmentManager()
                        .beginTransaction()
                        .add(R.id.classic_stock_main_fragment, oddLotFragment, OddLotFrame.class.getName())
                        .commitAllowingStateLoss();
            } else if (CommonUtility.hasNewStockDetail(activity)) {
                BtnPageUp.setVisibility(View.GONE);
                BtnPageDown.setVisibility(View.GONE);

                btn_k.setVisibility(View.VISIBLE);
                btn_after.setVisibility(View.VISIBLE);

                Fragment newStockDetailFragment = createNewStockDetailFragment();
                data.putBoolean("Back", false);
                newStockDetailFragment.setArguments(data);
                // commitNowAllowingStateLoss adds the page at once, so it exists before the guide
                // popup is shown over it.
                getChildFragmentManager().beginTransaction()
                        .add(R.id.classic_stock_main_fragment, newStockDetailFragment, newStockDetailFragment.getClass().getName())
                        .commitNowAllowingStateLoss();
                // The "StockDetailFirst" preference is empty until the guide has been shown once;
                // it is then set to "Y".
                SharePreferenceManager manager = new SharePreferenceManager(activity);
                manager.loadPreference();
                String hasFirst = manager.getString("StockDetailFirst", "");
                if (hasFirst.equals("")) {

                    ViewPager viewPager = new ViewPager(activity);
                    viewPager.setBackgroundColor(0xFFFFFFFF);
                    viewPager.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

                    HintAdapter adapter = new HintAdapter();
                    viewPager.setAdapter(adapter);

                    // The pager fills a full-screen popup with a transparent background anchored
                    // to the bottom of mLayout. It is closed by its last-page button or the BACK
                    // key.
                    popupWindow = new PopupWindow(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    popupWindow.showAtLocation(mLayout, Gravity.BOTTOM, 0, 0);

                    manager.putString("StockDetailFirst", "Y");
                }
            } else {
                Fragment detailquoteframe = new DetailQuoteFrame();
                detailquoteframe.setArguments(data);
                getChildFragmentManager()
                        .beginTransaction()
                        .add(R.id.classic_stock_main_fragment, detailquoteframe, DetailQuoteFrame.class.getName())
                        .commitAllowingStateLoss();
            }
        }
        // The fragment draws its own title bar, so the activity action bar stays hidden.
        getActionBar().hide();
    }

    /**
     * Handles results from pages this fragment opened, keyed by request code. 100 is the technique
     * diagram, 103 and 104 choose a list index, 106 picks a function, and 1000 is passed on to the
     * child.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The technique diagram reports the chosen function and may report a new list position.
        // "SelectCode" makes onResume switch the title, and fromTechDiagram lets the next query
        // bypass its gates.
        if (requestCode == 100 && data != null) {
            functionSelectCode = data.getStringExtra("SelectCode");
            if (data.hasExtra("Index")) {
                functionIndex = data.getIntExtra("Index", 0);
            }
            // Clearing currentTitle makes the next title update use the label at the new index.
            titleIndex = functionIndex;
            currentTitle = "";
            if (data.hasExtra("ItemPosition")) {
                mItemPosition = data.getIntExtra("ItemPosition", 0);
                mItem = mItemList.get(mItemPosition);
            }
            fromTechDiagram = true;
        } else if (requestCode == 101)
        {
            // Request 101 reopens the add-to-custom-list popup for the current item.
            DratetoPopwindow.getCommonAddCustom(activity, function, arguments, mItem, false);
        } else if (requestCode == 102) // 結果返回
        {
            // Request 102 places an order for the current item, except for market type "05", which
            // only shows a message.
            STKItem item = mItemList.get(mItemPosition);
            if (!TextUtils.isEmpty(item.marketType) && "05".equals(item.marketType)) {
                ToastUtility.showMessage(activity, TradeImpl.accInfo.getMessage("O_STOCK_UNAVAILBLE"));
            } else {
                int mode = 0;
                // On the OddLot page the order mode is 17, and the odd-list flag is set for the
                // next page.
                if (isOddLotPage()) {
                    mode = 17;
                }

                // 如果從奇股返回則設置標籤為 TRUE 告知下一頁告訴改變底層圖示
                if (isOddLotPage()) arguments.putBoolean("isOddFinanceList", true);

                // 帳號未開通奇股交易時改回下單選擇
                if (mode == 17 && !TradeImpl.accInfo.isOpenOddLotTrading()) {
                    // If the account has not opened odd-lot trading, the order choice dialog opens
                    // instead and no order is placed.
                    MainUtility.doMenuAction(activity, "ORDER_VOICE_DIALOG", "", function, null);
                    return;
                }

                TradeImpl.order.order(activity, item, mode, "");
            }
        } else if (requestCode == 103) //選股票回來
        {
            // For 103 the result code is the chosen list index and must be inside mItemList. No
            // query is sent here.
            mItemPosition = resultCode;
            mItem = mItemList.get(resultCode);
        } else if (requestCode == 104)
        {
            // For 104 the chosen index also triggers a fresh query, with both gates reset.
            mItemPosition = resultCode;
            mItem = mItemList.get(resultCode);
            isQuery = false;
            canQuery = true;
            query();
        } else if (requestCode == 105) //個股點技術圖回來
        {
            // For 105 the current stock is queried again.
            isQuery = false;
            canQuery = true;
            query();
        } else if (requestCode == 106 && data != null) // 選擇功能回來
        {
            if (data.hasExtra("SelectCode")) {
                String selectCode = data.getStringExtra("SelectCode");
                // For 106 the returned code is switched to and the title is locked, so back later
                // returns to the 100252 page.
                for (int i = 0; i < codearray.length; i++) {
                    if (codearray[i].equals(selectCode)) {
                        changeTitle(i);
                        Locktitlebar();
                        break;
                    }
                }
            }
        } else if (requestCode == 107)
        {
            // For 107 the title bar is rebuilt.
            setTitle();
        } else if (requestCode == 108) //個股盤中設定
        {
            // For 108 the setting page for new stock detail opens, with canQuery set so the query
            // that follows is allowed.
            isFirst = true;
            canQuery = true;
            openFunction("NewStockDetailSetting", new Bundle());
        } else if (requestCode == 1000) {
            // For 1000 the result is forwarded unchanged to the current child.
            BaseFragment childFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.classic_stock_main_fragment);
            if (childFragment != null) {
                childFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The long-press flag is read here and used up in onActivityCreated.
        if (arguments.getBoolean("isLongClickTechDiagram", false)) {
            isLongClickTechDiagram = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 1 is SCREEN_ORIENTATION_PORTRAIT. In any other orientation the title bar and bottom menu
        // go away, and this fragment becomes the stock-change listener for the landscape chart and
        // detail views.
        if (activity.getRequestedOrientation() != 1) {
            getActionBar().hide();
            titleLayout.setVisibility(View.GONE);
            // These listeners are set through static setters, so the latest fragment to call them
            // receives changeUpStock and changeDownStock.
            ClassicalRTDiagram.setIChangeStockListener(this);
            TransactionDetailOld.setIChangeStockListener(this);
            setTitle();
            isFirst = true;
            function.setBottomMenuEnable(false);
        } else {
            // Back in portrait, the title bar is rebuilt and the bottom menu enabled again.
            getActionBar().hide();
            titleLayout.setVisibility(View.VISIBLE);
            setTitle();

            function.setBottomMenuEnable(true);
        }
    }

    @Override
    public boolean isNeedTradeOrder() {
        return true;
    }

    @Override
    public boolean isNeedChangeAddStockPage() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Composite data is seeded only on a fresh creation; a restored fragment reuses what is
        // already stored.
        if (savedInstanceState == null) {
            int type = arguments.getInt("EventType");
            if ((type == EnumSet.EventType.STOCK_DETAIL.ordinal()) && arguments.containsKey("ItemSet")) {
                // For STOCK_DETAIL events that carry "ItemSet", the items go into the shared
                // composite data that onCreateView reads. onDetach removes it for the same event
                // type.
                Utility.addCompositeItem(arguments);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the values written by onSaveInstanceState, so the same function and
        // minute-chart lock return after re-creation.
        if (savedInstanceState != null) {
            gotoMinutePrice = savedInstanceState.getBoolean("gotoMinutePrice", false);
            titleIndex = savedInstanceState.getInt("TitleIndex");
            isFirst = true;
        }
        // List, position and code table all come from the shared composite data. A failure is
        // printed and leaves the previous values.
        Bundle data = Utility.getCompositeData();
        try {
            mItemList = data.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
            mItemPosition = data.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
            mItemPositionTable = data.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        isViewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // The bottom menu is set up, then enabled only in portrait, because landscape has no
        // bottom bar.
        function.setBottomMenu();
        function.setBottomMenuEnable(true);
        function.switchDelayHint(false);
        mItem = mItemList.get(mItemPosition);

        // 因為橫書面無底層！！！
        function.setBottomMenuEnable(activity.getRequestedOrientation() == 1);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        mLayout = inflater.inflate(R.layout.classic_activity_stock, container, false);
        delayHint = (TextView) mLayout.findViewById(R.id.classic_delay_hint);

        // Records layout response timing under TAG when that debug option is on.
        if (CommonUtility.isLayoutResponseDebug(activity)) {
            CommonUtility.showLayoutResponseTime(TAG, mLayout);
        }

        // A pending request from the app widget opens the add-to-custom-list popup once and clears
        // the flag.
        if (AppInfo.appWidgetShowAddCustomList) {
            AppInfo.appWidgetShowAddCustomList = false;
            DratetoPopwindow.getCommonAddCustom(activity, function, arguments, mItem, false);
        }

        titleLayout = (RelativeLayout) mLayout.findViewById(R.id.titleLayout);
        // Title bar height is the ratio width for 40.
        titleLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);

        mItem = mItemList.get(mItemPosition);
        // Builds the menu for the current item with the same OddLot removal used in onStockChange
        // and update.
        menuarray = CommonUtility.getPopMenuName(activity, mItem.type, mItem.marketType, mItem.code);
        codearray = CommonUtility.getPopMenuCode(activity, mItem.type, mItem.marketType, mItem.code);
        if (mItemList.get(mItemPosition).productStatus != null && ((Long.valueOf(mItemList.get(mItemPosition).productStatus) & 0x4000) == 0)) {
            for (int i = 0; i < codearray.length; i++) {
                if (codearray[i].equals("OddLot")) {
                    List<String> codearrList = new ArrayList<>(Arrays.asList(codearray));
                    List<String> menuarrList = new ArrayList<>(Arrays.asList(menuarray));
                    codearrList.remove(i);
                    menuarrList.remove(i);
                    codearray = new String[codearrList.size()];
                    menuarray = new String[codearrList.size()];
                    for (int a = 0; a < codearrList.size(); a++) {
                        codearray[a] = codearrList.get(a);
                        menuarray[a] = menuarrList.get(a);
                    }
                }
            }
        }

        if (codearray != null) {
            // 如果是第一次進來 或是 title 為未選取
            if (titleIndex == -1) {
                // An entry from the odd-lot list starts on the OddLot function if the menu has it.
                boolean isOddFinanceList = arguments.getBoolean("isOddFinanceList", false);

                // 如果從 Odd Finance List 進來，那就找出 Code 是奇股的 當做 titleIndex
                if (isOddFinanceList) {
                    for (int i = 0; i < codearray.length; i++) {
                        if (codearray[i].equals("OddLot")) {
                            titleIndex = i;
                            break;
                        }
                    }
                }

                // Otherwise the default is the first 100252 entry, or index 0. update uses 100024
                // when it sets this default itself.
                if (titleIndex == -1) {
                    if (codearray.length != 0) {
                        boolean found = false;
                        for (int i = 0; i < codearray.length; i++) {
                            if (codearray[i].equals("100252")) {
                                titleIndex = i;
                                found = true;
                                break;
                            }
                        }
                        if (!found) titleIndex = 0;
                    } else {
                        titleIndex = 0;
                    }
                }
                // functionIndex is synced so onResume and later results start from the same
                // function.
                functionIndex = titleIndex;
            }
        }

        // Runs after titleIndex is set, because setTitle reads codearray[titleIndex].
        setTitle();

        // 如果目前在橫頁的狀態
        if (activity.getRequestedOrientation() == 0) {
            // 0 is SCREEN_ORIENTATION_LANDSCAPE. The same landscape setup as
            // onConfigurationChanged applies when the page is created sideways.
            getActionBar().hide();
            titleLayout.setVisibility(View.GONE);
            ClassicalRTDiagram.setIChangeStockListener(this);
            TransactionDetailOld.setIChangeStockListener(this);
            setTitle();
        }

        getActionBar().hide();

        // 如果進入時為奇股 則改變底層按鈕圖示
        if (isOddLotPage()) {
            // Starting on the OddLot page swaps the bottom icon at once, matching the menu path.
            changeBottomOddLotOrderImage("BUTTOM_B51", "BUTTOM_B512");
        }

        return mLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Queued dialog and push messages are removed so none run after the view is gone.
        handler.removeCallbacksAndMessages(null);
        // Removes this page's observer and then every observer registered with NetworkManager.
        NetworkManager.getInstance().removeObserver(push);
        NetworkManager.getInstance().removeAllObserver();
        String code = mItemList.get(mItemPosition).code;
        PublishTelegram publisher = PublishTelegram.getInstance();
        // Calls register for the current code's push server while leaving.
        publisher.register(publisher.getServerName(code, false), code);

        // 恢復底層圖示
        changeBottomOddLotOrderImage("BUTTOM_B51", "BUTTOM_B51");

        // Restores the action bar that every path here hid, and clears the query flag so a new
        // view can query.
        getActionBar().show();

        isQuery = false;
        isFirst = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the composite data only when this fragment was opened as STOCK_DETAIL, matching
        // the seeding in onCreate.
        if (arguments.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal()) {
            Utility.removeCompositeData();
        }
        // With the list null, late network callbacks and push events find no data to update.
        mItemList = null;
        mItem = null;
        getActionBar().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always consumes BACK. An open guide popup is closed first, and an empty parent back
        // stack opens the "Menu" function.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
            BaseFragment frgStockNewsReader = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.classic_stock_main_fragment);
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                Bundle data = new Bundle();
                data.putBoolean("Back", false);
                openFunction("Menu", data);
            } else {
                if (activity.getRequestedOrientation() != 1) {
                    // In landscape, a column-setting child is popped with the title bar kept
                    // hidden. Any other child forces portrait, and onConfigurationChanged then
                    // restores the title bar.
                    if (frgStockNewsReader instanceof ClassicTransactionDetailColumnSetting) {
                        getChildFragmentManager().popBackStack();
                        titleLayout.setVisibility(View.GONE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        getActionBar().hide();
                    }
                } else {
                    // In portrait, back follows the same order as the title-bar back button.
                    if (frgStockNewsReader instanceof WebAfterViewV4) {
                        getChildFragmentManager().popBackStack();
                    } else {
                        //個股盤中點分時圖 回來
                        if (frgStockNewsReader instanceof MinutePriceClassic && gotoMinutePrice == true) {
                            // Returns from the locked minute chart to the 100252 page. Unlike the
                            // button, it does not clear currentTitle or useLastTitleCode.
                            for (int i = 0; i < codearray.length; i++) {
                                if (codearray[i].equals("100252")) {
                                    changeTitle(i);
                                    title.setCompoundDrawables(null, null, drawable_2, null);
                                    title.setOnClickListener(titleClickListener);
                                    gotoMinutePrice = false;
                                    return true;
                                }
                            }
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    }
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the title bar hidden when resuming in landscape.
        if (activity.getRequestedOrientation() != 1) {
            titleLayout.setVisibility(View.GONE);
        }
        // Applies a function chosen in the technique diagram once, after the fragment is visible
        // again.
        if (functionSelectCode != null) {
            functionSelectCode = null;
            changeTitle(functionIndex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match what onCreateView reads back.
        outState.putInt("TitleIndex", titleIndex);
        outState.putBoolean("gotoMinutePrice", gotoMinutePrice);
    }


    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle status, Bundle data) {
    }

    /**
     *
     * 由廣播呼叫這方法，去強制更新報價
     * */
    @Override
    public void refreshAll(String receiverType) {
        // Requeries when a broadcast for a server type matches the current code's market. For
        // example an "HK" broadcast with a Hong Kong code sets canQuery and calls query. isQuery
        // is not reset, so an outstanding query still blocks it.
        super.refreshAll(receiverType);

        String stockCode = mItemList.get(mItemPosition).code;

        // 是否為美股，且收到美股廣播
        if (receiverType.equals(SubBrokerageManager.ServerType.US.name()) && MarketType.isUSAByCode(stockCode)) {
            canQuery = true;
            query();
        }
        // 是否為港股，且收到港股廣播
        else if (receiverType.equals(SubBrokerageManager.ServerType.HK.name()) && MarketType.isHongKongByCode(stockCode)) {
            canQuery = true;
            query();
        }
        // 是否為陸股，且收到陸股廣播
        else if (receiverType.equals(SubBrokerageManager.ServerType.CN.name()) && MarketType.isChinaByCode(stockCode)) {
            canQuery = true;
            query();
        }
    }

    public void setButtonProperty(Button button) {
        // On a tablet only the text size (in sp) and background change. On a phone each button
        // becomes one sixth of the screen wide and full height (-1 is MATCH_PARENT), so 1080 px
        // gives 180 px.
        if (Utility.CheckPAD(activity)) {
            button.setTextSize(UICalculator.getRatioWidth(activity, 12));
            button.setBackgroundResource(R.drawable.phn_btn_selector_transparent_3);
        } else {
            button.setLayoutParams(new LinearLayout.LayoutParams((((int) UICalculator.getWidth(activity)) / 6), -1));
            button.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }
    }

    /**
     * Called by landscape views through IChangeStock. canQuery is set so the stock change ends in
     * a query.
     */
    @Override
    public void changeUpStock() {
        canQuery = true;
        previousItem();
    }

    @Override
    public void changeDownStock() {
        canQuery = true;
        nextItem();
    }

    /**
     * Lets a web child set the title text, with the "◎" marker removed.
     */
    public void changeWebTitle(String title) {
        String newText = checkTitle(title);
        this.title.setText(newText);
    }

    /**
     * Stores the item given by the outer composite page in currentItem. It does not change mItem
     * or start a query.
     */
    @Override
    public void setSTKItem(STKItem item) {
        currentItem = item;
    }
}
