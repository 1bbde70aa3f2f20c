/*
 * Shows a grid of quote fields for one stock item and keeps it current while new data arrives.
 * Each cell is a PercentRelativeLayout tagged with its field key and holds three children: a
 * label, a value view and an underline strip. getColumn or getColumnV3 first choose a key grid
 * (infoValue), a flat label list (Names), the row and column counts and a columnType from the
 * item's type, market type, code and the global show mode. initView then binds every cell, and
 * updateData later rebinds only the cells whose values differ from the previous snapshot in
 * mTmpItemData, briefly showing their underline. Push callbacks, observer events, network status
 * and stock changes reach the views only as messages to one Handler, which compares against
 * mTmpItemData before copying the new item into it.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Besides the base fragment's lifecycle, it takes part in an observer scheme through IObserver:
 * updateChange receives WINDOW_CHANGE and STOCK_PUSH events, and pushStock and setSTKItem are the
 * entry points other code uses to hand it new item data.
 */
public class DetailQuote extends BaseFragment implements IObserver {

    /**
     * Public and static, so it switches debug logging for every instance at once; each Log.d call
     * in the class is guarded by it, and it is false unless other code sets it.
     */
    public static boolean DEBUG = false;
    private final String TAG = "DetailQuote";
    /**
     * Text size read from an integer resource in loadRes and passed through
     * UICalculator.getRatioWidth for every label and value view. onCreate calls loadRes before the
     * view exists, so initView and setDefaultVal never see it as zero in the normal lifecycle.
     */
    private int TEXT_SIZE;

    /**
     * Vertical container of the quote rows. initView and the background code treat child i as row
     * i, so the layout's row order must match the row order of infoValue.
     */
    private LinearLayout mainLayout = null;
    /**
     * Direct references to the six row views, used to show or hide whole rows: row6 for six-row
     * grids, and rows 1 to 6 together for the odd-lot layouts, which shrink to two or four rows.
     */
    private LinearLayout row1 = null;
    private LinearLayout row2 = null;
    private LinearLayout row3 = null;
    private LinearLayout row4 = null;
    private LinearLayout row5 = null;
    private LinearLayout row6 = null;

    /**
     * Text shown in viewNotSupport when the server times out or the item carries an error. init
     * clears it before each rebuild, and the stock-change path only logs it.
     */
    private String errorMessage;

    /**
     * Panel that replaces mainLayout when the grid cannot be shown. Its text child is found by the
     * tag "Text", and the panel itself by the tag "ViewNotSupport" in onCreateView.
     */
    private RelativeLayout viewNotSupport;

    /**
     * Translucent cell backgrounds, with alpha 70 of 255 for red and green and 110 for yellow.
     * initView gives them to cells whose label matches the UP_PRICE, DOWN_PRICE or YCLOSE_2 text,
     * and setDefaultVal clears them again with a transparent background.
     */
    private int colorRed = Color.argb(70, 255, 0, 0);
    private int colorGreen = Color.argb(70, 0, 255, 0);
    private int colorYellow = Color.argb(110, 255, 255, 0);

    /**
     * Pixel margin around the highlighted cells, set in onCreate: 2 when the screen density is
     * above DisplayMetrics.DENSITY_DEFAULT, otherwise 4.
     */
    private int margin;

    /**
     * Chosen from the arguments or the saved state in onCreate. When true, getColumn uses the
     * ODD_INTRA grids, onCreateView and the window-change handler hide rows to match, and
     * updateChange forwards window changes.
     */
    private boolean isOddLotView = false;
    /**
     * Copy of AppInfo's WINDOWS_STATUS. In odd-lot view the value 2 selects the two-row grid and
     * any other value the four-row grid. updateChange sets it from AFTER_STATUS and the handler
     * re-reads it from AppInfo.
     */
    private int mWindowState;

    /**
     * Root view inflated from activity_empty in onCreateView and returned to the framework; the
     * gesture listener for the simple multiple-window mode is attached to it.
     */
    private View layout_2;
    /**
     * Grid size chosen by getColumn or getColumnV3. Both stay 0 until a grid has been chosen, and
     * the stock-change handler uses that to skip clearing cells that were never tagged. The
     * columnCount values shown are all 3.
     */
    private int columnCount = 0;
    private int rowCount = 0;
    /**
     * Row index after which updateData refreshes the in/out bar tagged "InOutBar" plus the row
     * number. init resets it to -1, which matches no row index, so no bar is refreshed while it
     * holds that value.
     */
    private int showInOutBarRow = -1;

    /**
     * Written to the saved state under "LastCode" in composite mode instead of the item itself.
     */
    private String lastCode;

    /**
     * mItemData is the item currently shown, and every binding and comparison reads it.
     * mTmpItemData is a separate STKItem filled by STKItemUtility.updateItem with the values from
     * before the latest update, so updateData can tell which fields changed and flash only those
     * cells.
     */
    private STKItem mItemData = null;
    private STKItem mTmpItemData = null;

    /**
     * Gate for updateData: incremental updates are drawn only while this is true. The stock-change
     * handler clears it, and the stock callback, pushStock and the STOCK_PUSH event set it again.
     */
    private boolean isUpdateReady = false;

    /**
     * what codes for the messages the handler dispatches on. A code not listed in the switch falls
     * to its default case and is reported as unhandled.
     */
    private final int HANDLER_NO_ITEM = 0;
    private final int HANDLER_CALL_BACK_STOCK = 4;
    private final int HANDLER_STOCK_CHANGE = 5;
    private final int HANDLER_FLASH_LINE_VISIBLE = 6;
    private final int HANDLER_FLASH_LINE_INVISIBLE = 7;
    private final int HANDLER_CALLBACK_TIMEOUT = 9;
    private final int HANDLER_PUSH_STOCK_DATA = 11;
    private final int HANDLER_NOETWORK_STATUS_CHANGE = 12;
    private final int HANDLER_REFRESH_DATA = 13;
    private final int HANDLER_WINDOW_CHANGE = 14;

    /**
     * Milliseconds that a changed cell's underline stays visible before the dismissUnderline
     * runnable hides it again.
     */
    private final long FLASH_LINE_TIME = 800;

    /**
     * Created in a field initializer, so the Handler uses the looper of the thread that constructs
     * the fragment. Every view change made for pushes, observer events and network status goes
     * through here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Once the base fragment marks itself released, every message is refused. Returning
            // false passes the message on to Handler.handleMessage, which does nothing by default.
            if (isReleased)
                return false;

            switch (msg.what) {
                // At most one pause dialog is shown at a time: a new one is built only when none
                // exists or the last one was dismissed. msg.obj supplies the dialog text through
                // toString, so a sender must attach a non-null object.
                case HANDLER_NO_ITEM:
                    if (pauseDialog == null || !pauseDialog.isShowing()) {
                        String processIdName = getMessageProperties(activity).getProperty("DETAIL_QUOTE_PAUSE_DEAL", "此商品暫停交易");
                        String sessionMessage = msg.obj.toString();
                        pauseDialog = DialogUtility.showOneButtonAlertDialog(activity,
                                android.R.drawable.ic_dialog_alert, processIdName, sessionMessage,
                                getMessageProperties(activity).getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, false);

                        pauseDialog.show();
                    }

                    return true;
                // Timeout path: dismiss the host's progress dialog, then drop every pending
                // message and callback of this handler, including queued pushes and underline
                // toggles, before swapping the grid for the error panel. The error text is a
                // property value with a fixed suffix.
                case HANDLER_CALLBACK_TIMEOUT:

                    host.dismissProgressDialog();

                    handler.removeCallbacksAndMessages(null);

                    errorMessage = getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "")
                            + "(詳細報價)";
                    mainLayout.setVisibility(View.GONE);
                    ((TextView) viewNotSupport.findViewWithTag("Text")).setText(errorMessage);
                    viewNotSupport.setVisibility(View.VISIBLE);
                    viewNotSupport.findViewWithTag("Text").setVisibility(View.VISIBLE);

                    return true;
                // The first full item from the server becomes mItemData and is copied into the
                // snapshot before the grid is rebuilt. The next push therefore compares against
                // these values, and isUpdateReady turns true only after updateView has bound the
                // cells.
                case HANDLER_CALL_BACK_STOCK:
                    mItemData = (STKItem) msg.obj;
                    STKItemUtility.updateItem(mTmpItemData, mItemData, true);

                    updateView();
                    isUpdateReady = true;
                    break;
                // Switching to another stock: queued pushes for the old item are dropped and
                // incremental updates are blocked. Old cells are reset only when a grid exists,
                // because enforceDismissUnderline and setDefaultVal walk infoValue up to rowCount
                // and columnCount. init then picks the new grid from mItemData.
                case HANDLER_STOCK_CHANGE:
                    handler.removeMessages(HANDLER_PUSH_STOCK_DATA);
                    isUpdateReady = false;

                    if (rowCount != 0 && columnCount != 0) {

                        enforceDismissUnderline();
                        setDefaultVal();

                    } else {
                        if (DEBUG) {
                            Log.d(TAG, "Previous Item errorMessage:" + errorMessage);
                        }
                    }

                    init();

                    break;
                case HANDLER_PUSH_STOCK_DATA:
                    if (DEBUG) {
                        Log.d(TAG, "HANDLER_PUSH_STOCK_DATA");
                    }

                    // In composite mode updateChange has already snapshotted the old item and
                    // replaced mItemData, and its message has no obj. Otherwise the snapshot takes
                    // the still-current item here and the message's item replaces it. The order
                    // matters: swapping first would make the snapshot equal the new data and hide
                    // every change.
                    if (isComposite)
                        ;
                    else {
                        STKItemUtility.updateItem(mTmpItemData, mItemData, true);
                        mItemData = (STKItem) msg.obj;
                    }

                    // The draw compares the new item with the snapshot, and only then is the
                    // snapshot brought up to the new values, so the next push again compares one
                    // update against the one before it.
                    updateData(mItemData);
                    STKItemUtility.updateItem(mTmpItemData, mItemData, true);
                    break;
                // The two flash-line messages expect a LinearLayout in msg.obj and only toggle its
                // visibility; any other object type fails the cast.
                case HANDLER_FLASH_LINE_VISIBLE:
                    LinearLayout layout_visible = (LinearLayout) msg.obj;
                    layout_visible.setVisibility(View.VISIBLE);
                    break;
                case HANDLER_FLASH_LINE_INVISIBLE:
                    LinearLayout layout = (LinearLayout) msg.obj;
                    layout.setVisibility(View.INVISIBLE);
                    break;
                // A network status change rebuilds the grid from the current mItemData, just as
                // refreshData does.
                case HANDLER_NOETWORK_STATUS_CHANGE:
                    init();
                    break;
                // arg1 holds the status before the change and arg2 the status after it, filled by
                // updateChange. The layout is redone only when they differ and the odd-lot view is
                // active. getColumn picks two rows when the new state is 2 and four otherwise, and
                // the row visibility below matches that.
                case HANDLER_WINDOW_CHANGE: {
                    mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
                    if (msg.arg1 != msg.arg2) {
                        if (isOddLotView) {
                            getColumn();
                            if (mWindowState == 2) {
                                row1.setVisibility(View.VISIBLE);
                                row2.setVisibility(View.VISIBLE);
                                row3.setVisibility(View.GONE);
                                row4.setVisibility(View.GONE);
                                row5.setVisibility(View.GONE);
                                row6.setVisibility(View.GONE);
                            } else {
                                row1.setVisibility(View.VISIBLE);
                                row2.setVisibility(View.VISIBLE);
                                row3.setVisibility(View.VISIBLE);
                                row4.setVisibility(View.VISIBLE);
                                row5.setVisibility(View.GONE);
                                row6.setVisibility(View.GONE);
                            }
                            updateView();
                        }
                    }
                }
                    break;
                // Refresh requests, such as the one from handleNetworkStatus, are posted here so
                // that init runs on the handler's thread.
                case HANDLER_REFRESH_DATA:
                    refreshData();
                    break;
                // Unknown codes are reported as unhandled; every case that breaks out of the
                // switch reports the message as handled.
                default:
                    return false;
            }
            return true;
        }

    });

    /**
     * infoValue[row][column] holds the field key of each cell and is also the cell's view tag.
     * "NO" marks an empty cell. Names is a flat label list read row by row at index row * 3 +
     * column; when it is shorter than the grid, the remaining cells stay invisible.
     */
    private String[][] infoValue;
    private String[] Names;
    /**
     * One of "070809", "POW00OTC00", "OTHER" or "GENERAL", set by the grid selectors. It picks the
     * binding branch in initView and updateData; "GENERAL" and any other value reach the final
     * else branch of both.
     */
    private String columnType;

    /**
     * Kept so the no-item handler can see whether a pause dialog is already showing instead of
     * stacking another one.
     */
    private DratetoDialog pauseDialog;

    /**
     * Hides the underline strip, child 2, of every cell in the current grid. Cells are found by
     * tag, so this depends on initView having tagged them with the same infoValue; it runs before
     * setDefaultVal when the stock changes.
     */
    private void enforceDismissUnderline() {

        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                RelativeLayout layout = (PercentRelativeLayout) mainLayout.findViewWithTag(infoValue[i][j]);

                View lineLayout = layout.getChildAt(2);

                if (lineLayout != null)
                    lineLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runnable posted by flashLine to hide an underline strip after FLASH_LINE_TIME. It holds the
     * view it hides until it runs.
     */
    private class dismissUnderline implements Runnable {

        View view;

        public dismissUnderline(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The underline flashes only in single-window mode, or in the old-version mode when the new
     * stock detail is off. In every other mode a change is redrawn without a flash. postDelayed
     * runs the hide on the view's thread about 800 ms later.
     */
    private void flashLine(View view) {

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW || (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail)) {
            view.setVisibility(View.VISIBLE);
            view.postDelayed(new dismissUnderline(view), FLASH_LINE_TIME);
        }
    }

    /**
     * Chooses the grid for every show mode except multiple window. The checks run in this order:
     * type "ZZ" with market types 07 to 09, codes POW00 or OTC00, and other ZZ items; then for
     * other types, market type 05 in the old version, other 05, 07 to 09, odd lot, old mode, the
     * new modes, and the old version against the compact grid. Worked case: type "ZZ", code
     * "OTC00" and isShowOldMode true give six rows and columnType "POW00OTC00".
     */
    private void getColumn() {

        if (DEBUG)
            Log.d(TAG, "getColumn");

        // ZZ
        if (mItemData.type != null && mItemData.type.equals("ZZ")) {

            // Inside the ZZ branch marketType is compared without a null check, so a ZZ item is
            // expected to carry a market type.
            if (mItemData.marketType.equals("07") || mItemData.marketType.equals("08") || mItemData.marketType.equals("09")) {
                infoValue = new String[][]{
                        {"DEAL", "UPDN_PRICE", "RANGE"},
                        {"STARTDAY", "VOLUME", "FLAP"},
                        {"LOW", "HI", "OPEN"},
                        {"NO", "NO", "NO"},
                        {"NO", "NO", "NO"}
                };

                // Labels follow infoValue row by row. For instance Names[4], at row 1 and column 1
                // because 1 * 3 + 1 is 4, is the VOLUME label for the VOLUME key.
                Names = new String[]{
                        getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                        getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                        getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                        getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                        getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                        getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                        getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                        getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                        getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                };

                // These three items get the 3-by-5 grid, whose last two rows are all "NO", and the
                // "070809" binding.
                columnCount = 3;
                rowCount = 5;
                columnType = "070809";

            } else if (mItemData.code.equals("POW00") || mItemData.code.equals("OTC00")) {
                // isShowOldMode comes from the base fragment. This grid is the only ZZ grid with
                // six rows, so initView makes row6 visible for it. The two trailing "NO" strings
                // in Names are placeholders that keep the indices of the last row aligned, and
                // both cells are hidden because their keys are "NO".
                if (isShowOldMode()) {
                    infoValue = new String[][]{
                            {"DEAL", "UPDN_PRICE", "RANGE"},
                            {"STARTDAY", "VOLUME", "FORECAST"},
                            {"CB_VOLUME", "BUY_ADV", "HI"},
                            {"CS_VOLUME", "SELL_ADV", "LOW"},
                            {"DEAL_VOLUME", "DEAL_ADV", "OPEN"},
                            {"YCLOSE", "NO", "NO"}
                    };

                    Names = new String[]{
                            getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                            getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                            getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                            getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                            getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                            getMessageProperties(activity).getProperty("FORECAST", "估量"), // 估量
                            getMessageProperties(activity).getProperty("CB_VOLUME", "買量"), // 買量
                            getMessageProperties(activity).getProperty("BUY_ADV"),
                            getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                            getMessageProperties(activity).getProperty("CS_VOLUME", "賣量"), // 賣量
                            getMessageProperties(activity).getProperty("SELL_ADV", "賣均"), // 賣均
                            getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                            getMessageProperties(activity).getProperty("DEAL_VOLUME_1", "成量"), // 成量
                            getMessageProperties(activity).getProperty("DEAL_ADV", "成均"), // 成均
                            getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                            getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                            "NO",
                            "NO"
                    };

                    columnCount = 3;
                    rowCount = 6;
                } else {
                    // The new-style grids are used in double-window mode, for the new stock
                    // detail, or in single-window mode with isNewOneMode on; the same three-way
                    // condition recurs in each later branch of getColumn.
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW || isNewStockDetail || (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode)) {
                        infoValue = new String[][]{
                                {"STARTDAY", "VOLUME", "FORECAST"},
                                {"CB_VOLUME", "CS_VOLUME", "DEAL_VOLUME"},
                                {"C_BUY", "C_SELL", "SELL"},
                                {"BUY_ADV", "SELL_ADV", "DEAL_ADV"},
                                {"LOW", "HI", "OPEN"}
                        };

                        // Several labels have no default and come straight from the properties, so
                        // a missing key leaves that label empty. Label and key can differ: the
                        // cell keyed SELL shows the DEAL_COUNT label, and the volume cells use the
                        // CB_VOLUME_ZZ, CS_VOLUME_ZZ and DEAL_VOLUME_ZZ labels.
                        Names = new String[]{
                                getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                getMessageProperties(activity).getProperty("FORECAST"),
                                getMessageProperties(activity).getProperty("CB_VOLUME_ZZ"),
                                getMessageProperties(activity).getProperty("CS_VOLUME_ZZ"),
                                getMessageProperties(activity).getProperty("DEAL_VOLUME_ZZ"),
                                getMessageProperties(activity).getProperty("C_BUY"),
                                getMessageProperties(activity).getProperty("C_SELL"),
                                getMessageProperties(activity).getProperty("DEAL_COUNT"),
                                getMessageProperties(activity).getProperty("BUY_ADV"),
                                getMessageProperties(activity).getProperty("SELL_ADV", "賣均"), // 賣均
                                getMessageProperties(activity).getProperty("DEAL_ADV", "成均"), // 成均
                                getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤

                        };

                        columnCount = 3;
                        rowCount = 5;
                    } else {
                        // The old-version grid matches the old-mode grid above except that LOW and
                        // HI trade places between rows 2 and 3, and the DEAL_VOLUME label comes
                        // from DEAL_VOLUME rather than DEAL_VOLUME_1.
                        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                            infoValue = new String[][]{
                                    {"DEAL", "UPDN_PRICE", "RANGE"},
                                    {"STARTDAY", "VOLUME", "FORECAST"},
                                    {"CB_VOLUME", "BUY_ADV", "LOW"},
                                    {"CS_VOLUME", "SELL_ADV", "HI"},
                                    {"DEAL_VOLUME", "DEAL_ADV", "OPEN"},
                                    {"YCLOSE", "NO", "NO"}
                            };

                            Names = new String[]{
                                    getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                                    getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                                    getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                                    getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                    getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                    getMessageProperties(activity).getProperty("FORECAST"),
                                    getMessageProperties(activity).getProperty("CB_VOLUME", "買量"), // 買量
                                    getMessageProperties(activity).getProperty("BUY_ADV"),
                                    getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                    getMessageProperties(activity).getProperty("CS_VOLUME", "賣量"), // 賣量
                                    getMessageProperties(activity).getProperty("SELL_ADV", "賣均"), // 賣均
                                    getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                    getMessageProperties(activity).getProperty("DEAL_VOLUME"),
                                    getMessageProperties(activity).getProperty("DEAL_ADV", "成均"), // 成均
                                    getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                                    getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                            };

                            columnCount = 3;
                            rowCount = 6;
                        } else {
                            // Compact grid: seven fields fill the first seven cells row by row,
                            // and the rest are "NO" and hidden.
                            infoValue = new String[][]{
                                    {"OPEN", "LOW", "HI"},
                                    {"STARTDAY", "VOLUME", "YCLOSE"},
                                    {"FLAP", "NO", "NO"},
                                    {"NO", "NO", "NO"},
                                    {"NO", "NO", "NO"}
                            };

                            Names = new String[]{
                                    getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                                    getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                    getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                    getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                    getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                    getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                                    getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                            };

                            columnCount = 3;
                            rowCount = 5;
                        }
                    }
                }

                // Set after all four POW00/OTC00 sub-branches, so initView and updateData use the
                // "POW00OTC00" binding whatever the show mode.
                columnType = "POW00OTC00";
            } else {
                // Remaining ZZ items. Each sub-branch fills five rows, and the size and columnType
                // are set once after the branches.
                if (isShowOldMode()) {
                    infoValue = new String[][]{
                            {"DEAL", "UPDN_PRICE", "RANGE"},
                            {"YCLOSE", "STARTDAY", "VOLUME"},
                            {"CB_VOLUME", "BUY_ADV", "HI"},
                            {"CS_VOLUME", "SELL_ADV", "LOW"},
                            {"DEAL_VOLUME", "DEAL_ADV", "OPEN"}
                    };

                    Names = new String[]{
                            getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                            getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                            getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                            getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                            getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                            getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                            getMessageProperties(activity).getProperty("CB_VOLUME", "買量"), // 買量
                            getMessageProperties(activity).getProperty("BUY_ADV"),
                            getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                            getMessageProperties(activity).getProperty("CS_VOLUME", "賣量"), // 賣量
                            getMessageProperties(activity).getProperty("SELL_ADV", "賣均"), // 賣均
                            getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                            getMessageProperties(activity).getProperty("DEAL_VOLUME_1", "成量"), // 成量
                            getMessageProperties(activity).getProperty("DEAL_ADV", "成均"), // 成均
                            getMessageProperties(activity).getProperty("OPEN", "開盤"),// 開盤
                    };
                } else {
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW || isNewStockDetail || (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode)) {
                        infoValue = new String[][]{
                                {"DEAL", "UPDN_PRICE", "RANGE"},
                                {"STARTDAY", "VOLUME", "FLAP"},
                                {"LOW", "HI", "OPEN"},
                                {"NO", "NO", "NO"},
                                {"NO", "NO", "NO"}
                        };

                        Names = new String[]{
                                getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                                getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                                getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                                getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                                getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                        };
                    } else {
                        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                            infoValue = new String[][]{
                                    {"DEAL", "UPDN_PRICE", "RANGE"},
                                    {"YCLOSE", "STARTDAY", "VOLUME"},
                                    {"CB_VOLUME", "BUY_ADV", "LOW"},
                                    {"CS_VOLUME", "SELL_ADV", "HI"},
                                    {"DEAL_VOLUME", "DEAL_ADV", "OPEN"}
                            };

                            Names = new String[]{
                                    getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                                    getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                                    getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                                    getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                                    getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                    getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                    getMessageProperties(activity).getProperty("CB_VOLUME", "買量"), // 買量
                                    getMessageProperties(activity).getProperty("BUY_ADV"),
                                    getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                    getMessageProperties(activity).getProperty("CS_VOLUME", "賣量"), // 賣量
                                    getMessageProperties(activity).getProperty("SELL_ADV", "賣均"), // 賣均
                                    getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                    getMessageProperties(activity).getProperty("DEAL_VOLUME"),
                                    getMessageProperties(activity).getProperty("DEAL_ADV", "成均"), // 成均
                                    getMessageProperties(activity).getProperty("OPEN", "開盤"),// 開盤

                            };
                        } else {

                            infoValue = new String[][]{
                                    {"OPEN", "LOW", "HI"},
                                    {"STARTDAY", "VOLUME", "YCLOSE"},
                                    {"FLAP", "NO", "NO"},
                                    {"NO", "NO", "NO"},
                                    {"NO", "NO", "NO"}
                            };

                            Names = new String[]{
                                    getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                                    getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                    getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                    getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                    getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                    getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                                    getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                            };
                        }
                    }
                }

                // Fixed for every remaining ZZ grid; in the old-mode grid all five rows carry real
                // keys.
                columnCount = 3;
                rowCount = 5;
                columnType = "OTHER";
            }

        } else {
            // 一般股票

            if (mItemData.marketType != null && (mItemData.marketType.equals("05") && CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail)) {
                // Market type 05 in the old version without the new stock detail gets the general
                // old-version grid, but with columnType "070809", so initView and updateData use
                // that branch's binding.
                infoValue = new String[][]{
                        {"DEAL", "UPDN_PRICE", "RANGE"},
                        {"YCLOSE", "STARTDAY", "VOLUME"},
                        {"BUY", "SELL", "FLAP"},
                        {"LOW", "HI", "ADV_PRICE"},
                        {"INSIDE", "OUTSIDE", "OPEN"}
                };

                Names = new String[]{
                        getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                        getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                        getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                        getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                        getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                        getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                        getMessageProperties(activity).getProperty("BUY", "買進"), // 買進
                        getMessageProperties(activity).getProperty("SELL", "賣出"), // 賣出
                        getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                        getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                        getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                        getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                        getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                        getMessageProperties(activity).getProperty("OUTSIDE", "外盤"), // 外盤
                        getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                };
                columnCount = 3;
                rowCount = 5;
                columnType = "070809";
            } else if (mItemData.marketType != null && mItemData.marketType.equals("05")) {
                // Market type 05 in any other mode gets the short three-row grid used for the 07
                // to 09 ZZ items.
                infoValue = new String[][]{
                        {"DEAL", "UPDN_PRICE", "RANGE"},
                        {"STARTDAY", "VOLUME", "FLAP"},
                        {"LOW", "HI", "OPEN"},
                        {"NO", "NO", "NO"},
                        {"NO", "NO", "NO"}
                };

                Names = new String[]{
                        getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                        getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                        getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                        getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                        getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                        getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                        getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                        getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                        getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                };

                columnCount = 3;
                rowCount = 5;
                columnType = "070809";
            } else if (mItemData.marketType != null && (mItemData.marketType.equals("07") || mItemData.marketType.equals("08") || mItemData.marketType.equals("09"))) {
                // Market types 07, 08 and 09 for non-ZZ items, bound as "070809". The old-mode
                // grid has no DEAL cell, and its last cell is "NO".
                if (isShowOldMode()) {
                    infoValue = new String[][]{
                            {"BUY", "SELL", "ADV_PRICE"},
                            {"CB_VOLUME", "CS_VOLUME", "OPEN"},
                            {"LOW", "HI", "YCLOSE"},
                            {"STARTDAY", "VOLUME", "FLAP"},
                            {"INSIDE", "OUTSIDE", "NO"}
                    };

                    Names = new String[]{
                            getMessageProperties(activity).getProperty("BUY", "買進"), // 買進
                            getMessageProperties(activity).getProperty("SELL", "賣出"), // 賣出
                            getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                            getMessageProperties(activity).getProperty("CB_VOLUME", "買量"), // 買量
                            getMessageProperties(activity).getProperty("CS_VOLUME", "賣量"), // 賣量
                            getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                            getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                            getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                            getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                            getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                            getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                            getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                            getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                            getMessageProperties(activity).getProperty("OUTSIDE", "外盤"), // 外盤
                    };

                } else {
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW || isNewStockDetail || (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode)) {
                        // The new-style grid adds the limit-price cells DOWN_PRICE and UP_PRICE
                        // and the reference cell YCLOSE_2. initView recognises them by label text
                        // and gives them colored, margined backgrounds.
                        infoValue = new String[][]{
                                {"DEAL", "UPDN_PRICE", "RANGE"},
                                {"STARTDAY", "VOLUME", "ADV_PRICE"},
                                {"INSIDE", "OUTSIDE", "FLAP"},
                                {"DOWN_PRICE", "UP_PRICE", "YCLOSE_2"},
                                {"LOW", "HI", "OPEN"}
                        };

                        Names = new String[]{
                                getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                                getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                                getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                                getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                                getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                                getMessageProperties(activity).getProperty("OUTSIDE", "外盤"), // 外盤
                                getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                                getMessageProperties(activity).getProperty("DOWN_PRICE", "跌停"), // 跌停
                                getMessageProperties(activity).getProperty("UP_PRICE", "漲停"), // 漲停
                                getMessageProperties(activity).getProperty("YCLOSE_2", "參考"), //參考
                                getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                        };

                    } else {
                        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                            infoValue = new String[][]{
                                    {"DEAL", "UPDN_PRICE", "RANGE"},
                                    {"YCLOSE", "STARTDAY", "VOLUME"},
                                    {"BUY", "SELL", "FLAP"},
                                    {"LOW", "HI", "ADV_PRICE"},
                                    {"INSIDE", "OUTSIDE", "OPEN"}
                            };

                            Names = new String[]{
                                    getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                                    getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                                    getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                                    getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                                    getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                    getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                    getMessageProperties(activity).getProperty("BUY", "買進"), // 買進
                                    getMessageProperties(activity).getProperty("SELL", "賣出"), // 賣出
                                    getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                                    getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                    getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                    getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                                    getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                                    getMessageProperties(activity).getProperty("OUTSIDE", "外盤"), // 外盤
                                    getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                            };

                        } else {
                            infoValue = new String[][]{
                                    {"OPEN", "LOW", "HI"},
                                    {"STARTDAY", "VOLUME", "YCLOSE"},
                                    {"FLAP", "NO", "NO"},
                                    {"NO", "NO", "NO"},
                                    {"NO", "NO", "NO"}
                            };

                            Names = new String[]{
                                    getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                                    getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                    getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                    getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                    getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                    getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                                    getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                            };
                        }
                    }
                }

                columnCount = 3;
                rowCount = 5;
                columnType = "070809";
            } else {

                // Odd-lot view uses its own ODD_INTRA keys. The arrays have six rows, but rowCount
                // is 2 when mWindowState is 2 and 4 otherwise, so the loops never reach the later
                // rows, which matches the rows left visible.
                if (isOddLotView) {
                    if (mWindowState == 2) {
                        infoValue = new String[][]{
                                {"ODD_INTRA_ADV_PRICE", "ODD_INTRA_STARTDAY", "ODD_INTRA_VOLUME"},
                                {"ODD_INTRA_INSIDE", "ODD_INTRA_OUTSIDE", "ODD_INTRA_FLAP"},
                                {"NO", "NO", "NO"},
                                {"NO", "NO", "NO"},
                                {"NO", "NO", "NO"},
                                {"NO", "NO", "NO"}
                        };

                        Names = new String[]{
                                getMessageProperties(activity).getProperty("ODD_INTRA_ADV_PRICE", "均價"), // 均價
                                getMessageProperties(activity).getProperty("ODD_INTRA_STARTDAY", "單(股)"), // 單(股)
                                getMessageProperties(activity).getProperty("ODD_INTRA_VOLUME", "總(股)"), // 總(股)
                                getMessageProperties(activity).getProperty("ODD_INTRA_INSIDE", "內盤"), // 內盤
                                getMessageProperties(activity).getProperty("ODD_INTRA_OUTSIDE", "外盤"), // 外盤
                                getMessageProperties(activity).getProperty("ODD_INTRA_FLAP", "振幅"), // 振幅
                        };
                        columnCount = 3;
                        rowCount = 2;
                    } else {
                        infoValue = new String[][]{
                                {"ODD_INTRA_DEAL", "ODD_INTRA_UPDN_PRICE", "ODD_INTRA_RANGE"},
                                {"ODD_INTRA_STARTDAY", "ODD_INTRA_VOLUME", "ODD_INTRA_ADV_PRICE"},
                                {"ODD_INTRA_INSIDE", "ODD_INTRA_OUTSIDE", "ODD_INTRA_FLAP"},
                                {"ODD_INTRA_LOW", "ODD_INTRA_HI", "ODD_INTRA_OPEN"},
                                {"NO", "NO", "NO"},
                                {"NO", "NO", "NO"}
                        };

                        Names = new String[]{
                                getMessageProperties(activity).getProperty("ODD_INTRA_DEAL", "成交"), // 成交
                                getMessageProperties(activity).getProperty("ODD_INTRA_UPDN_PRICE", "漲跌"), // 漲跌
                                getMessageProperties(activity).getProperty("ODD_INTRA_RANGE", "幅度"), // 幅度
                                getMessageProperties(activity).getProperty("ODD_INTRA_STARTDAY", "單(股)"), // 單(股)
                                getMessageProperties(activity).getProperty("ODD_INTRA_VOLUME", "總(股)"), // 總(股)
                                getMessageProperties(activity).getProperty("ODD_INTRA_ADV_PRICE", "均價"), // 均價
                                getMessageProperties(activity).getProperty("ODD_INTRA_INSIDE", "內盤"), // 內盤
                                getMessageProperties(activity).getProperty("ODD_INTRA_OUTSIDE", "外盤"), // 外盤
                                getMessageProperties(activity).getProperty("ODD_INTRA_FLAP", "振幅"), // 振幅
                                getMessageProperties(activity).getProperty("ODD_INTRA_LOW", "最低"), // 最低
                                getMessageProperties(activity).getProperty("ODD_INTRA_HI", "最高"), // 最高
                                getMessageProperties(activity).getProperty("ODD_INTRA_OPEN", "開盤"), // 開盤
                        };
                        columnCount = 3;
                        rowCount = 4;
                    }

                } else if (isShowOldMode()) {
                    // In old mode, market types 04 and 03 get a sixth row holding NOFFSET, whose
                    // label comes from the HOLD_VOLUME property; every other general item gets the
                    // five-row version.
                    if (mItemData.marketType != null && (mItemData.marketType.equals("04") || mItemData.marketType.equals("03"))) {
                        infoValue = new String[][]{
                                {"DEAL", "UPDN_PRICE", "RANGE"},
                                {"YCLOSE", "STARTDAY", "VOLUME"},
                                {"BUY", "SELL", "FLAP"},
                                {"LOW", "HI", "ADV_PRICE"},
                                {"INSIDE", "OUTSIDE", "OPEN"},
                                {"NOFFSET", "NO", "NO"}
                        };

                        Names = new String[]{
                                getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                                getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                                getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                                getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                                getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                getMessageProperties(activity).getProperty("BUY", "買進"), // 買進
                                getMessageProperties(activity).getProperty("SELL", "賣出"), // 賣出
                                getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                                getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                                getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                                getMessageProperties(activity).getProperty("OUTSIDE", "外盤"), // 外盤
                                getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                                getMessageProperties(activity).getProperty("HOLD_VOLUME", "未平"), // 未平
                        };

                        columnCount = 3;
                        rowCount = 6;
                    } else {
                        infoValue = new String[][]{
                                {"DEAL", "UPDN_PRICE", "RANGE"},
                                {"YCLOSE", "STARTDAY", "VOLUME"},
                                {"BUY", "SELL", "FLAP"},
                                {"LOW", "HI", "ADV_PRICE"},
                                {"INSIDE", "OUTSIDE", "OPEN"}
                        };

                        Names = new String[]{
                                getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                                getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                                getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                                getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                                getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                getMessageProperties(activity).getProperty("BUY", "買進"), // 買進
                                getMessageProperties(activity).getProperty("SELL", "賣出"), // 賣出
                                getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                                getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                                getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                                getMessageProperties(activity).getProperty("OUTSIDE", "外盤"), // 外盤
                                getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                        };

                        columnCount = 3;
                        rowCount = 5;
                    }
                } else {
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW || isNewStockDetail || (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode)) {
                        // Warrants, as told apart by MarketType.isWarrantItem from the item type,
                        // get the limit-price grid. It is built the same way as the final else
                        // branch below, which covers other general items.
                        if (MarketType.isWarrantItem(activity, mItemData.type)) {
                            infoValue = new String[][]{
                                    {"DEAL", "UPDN_PRICE", "RANGE"},
                                    {"STARTDAY", "VOLUME", "ADV_PRICE"},
                                    {"INSIDE", "OUTSIDE", "FLAP"},
                                    {"DOWN_PRICE", "UP_PRICE", "YCLOSE_2"},
                                    {"LOW", "HI", "OPEN"}
                            };

                            Names = new String[]{
                                    getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                                    getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                                    getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                                    getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                    getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                    getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                                    getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                                    getMessageProperties(activity).getProperty("OUTSIDE", "外盤"), // 外盤
                                    getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                                    getMessageProperties(activity).getProperty("DOWN_PRICE", "跌停"), // 跌停
                                    getMessageProperties(activity).getProperty("UP_PRICE", "漲停"), // 漲停
                                    getMessageProperties(activity).getProperty("YCLOSE_2", "參考"), //參考
                                    getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                    getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                    getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                            };
                        } else if (mItemData.marketType != null && (mItemData.marketType.equals("04") || mItemData.marketType.equals("03") || mItemData.marketType.equals("10"))) {
                            // Market types 04, 03 and 10 replace the two limit-price cells with
                            // RECKON and NOFFSET. These cells get no colored background, because
                            // initView matches highlights by the UP_PRICE and DOWN_PRICE label
                            // text.
                            infoValue = new String[][]{
                                    {"DEAL", "UPDN_PRICE", "RANGE"},
                                    {"STARTDAY", "VOLUME", "ADV_PRICE"},
                                    {"INSIDE", "OUTSIDE", "FLAP"},
                                    {"RECKON", "NOFFSET", "YCLOSE_2"},
                                    {"LOW", "HI", "OPEN"}
                            };

                            Names = new String[]{
                                    getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                                    getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                                    getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                                    getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                    getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                    getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                                    getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                                    getMessageProperties(activity).getProperty("OUTSIDE", "外盤"), // 外盤
                                    getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                                    getMessageProperties(activity).getProperty("RECKON", "結算"), // 結算
                                    getMessageProperties(activity).getProperty("HOLD_VOLUME", "未平"), // 未平
                                    getMessageProperties(activity).getProperty("YCLOSE_2", "參考"), //參考
                                    getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                    getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                    getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                            };
                        } else {
                            infoValue = new String[][]{
                                    {"DEAL", "UPDN_PRICE", "RANGE"},
                                    {"STARTDAY", "VOLUME", "ADV_PRICE"},
                                    {"INSIDE", "OUTSIDE", "FLAP"},
                                    {"DOWN_PRICE", "UP_PRICE", "YCLOSE_2"},
                                    {"LOW", "HI", "OPEN"}
                            };

                            Names = new String[]{
                                    getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                                    getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                                    getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                                    getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                    getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                    getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                                    getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                                    getMessageProperties(activity).getProperty("OUTSIDE", "外盤"), // 外盤
                                    getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                                    getMessageProperties(activity).getProperty("DOWN_PRICE", "跌停"), // 跌停
                                    getMessageProperties(activity).getProperty("UP_PRICE", "漲停"), // 漲停
                                    getMessageProperties(activity).getProperty("YCLOSE_2", "參考"), //參考
                                    getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                    getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                    getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                            };
                        }

                        columnCount = 3;
                        rowCount = 5;
                    } else {
                        // Old version outside old mode: the same two grids as the old-mode branch,
                        // six rows with NOFFSET for 04 and 03 and five rows otherwise.
                        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                            if (mItemData.marketType != null && (mItemData.marketType.equals("04") || mItemData.marketType.equals("03"))) {
                                infoValue = new String[][]{
                                        {"DEAL", "UPDN_PRICE", "RANGE"},
                                        {"YCLOSE", "STARTDAY", "VOLUME"},
                                        {"BUY", "SELL", "FLAP"},
                                        {"LOW", "HI", "ADV_PRICE"},
                                        {"INSIDE", "OUTSIDE", "OPEN"},
                                        {"NOFFSET", "NO", "NO"}
                                };

                                Names = new String[]{
                                        getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                                        getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                                        getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                                        getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                                        getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                        getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                        getMessageProperties(activity).getProperty("BUY", "買進"), // 買進
                                        getMessageProperties(activity).getProperty("SELL", "賣出"), // 賣出
                                        getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                                        getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                        getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                        getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                                        getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                                        getMessageProperties(activity).getProperty("OUTSIDE", "外盤"), // 外盤
                                        getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                                        getMessageProperties(activity).getProperty("HOLD_VOLUME", "未平"), // 未平
                                };

                                columnCount = 3;
                                rowCount = 6;
                            } else {
                                infoValue = new String[][]{
                                        {"DEAL", "UPDN_PRICE", "RANGE"},
                                        {"YCLOSE", "STARTDAY", "VOLUME"},
                                        {"BUY", "SELL", "FLAP"},
                                        {"LOW", "HI", "ADV_PRICE"},
                                        {"INSIDE", "OUTSIDE", "OPEN"}
                                };

                                Names = new String[]{
                                        getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                                        getMessageProperties(activity).getProperty("UPDN_PRICE", "漲跌"), // 漲跌
                                        getMessageProperties(activity).getProperty("RANGE", "幅度"), // 幅度
                                        getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                                        getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                        getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                        getMessageProperties(activity).getProperty("BUY", "買進"), // 買進
                                        getMessageProperties(activity).getProperty("SELL", "賣出"), // 賣出
                                        getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                                        getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                        getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                        getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                                        getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                                        getMessageProperties(activity).getProperty("OUTSIDE", "外盤"), // 外盤
                                        getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                                };

                                columnCount = 3;
                                rowCount = 5;
                            }
                        } else {
                            // Compact grid for 04 and 03: eleven fields, with NOFFSET at row 2,
                            // column 2 and the last two cells of row 3 empty.
                            if (mItemData.marketType != null && (mItemData.marketType.equals("04") || mItemData.marketType.equals("03"))) {
                                infoValue = new String[][]{
                                        {"OPEN", "LOW", "HI"},
                                        {"STARTDAY", "VOLUME", "YCLOSE"},
                                        {"ADV_PRICE", "FLAP", "NOFFSET"},
                                        {"INSIDE", "OUTSIDE", "NO"},
                                        {"NO", "NO", "NO"}

                                };

                                Names = new String[]{
                                        getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                                        getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                        getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                        getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                        getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                        getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                                        getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                                        getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                                        getMessageProperties(activity).getProperty("HOLD_VOLUME", "未平"), // 未平
                                        getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                                        getMessageProperties(activity).getProperty("OUTSIDE", "外盤") // 外盤
                                };
                            } else {
                                // Compact grid for other general items: the same shape, with DEAL
                                // where the 04/03 grid has NOFFSET.
                                infoValue = new String[][]{
                                        {"OPEN", "LOW", "HI"},
                                        {"STARTDAY", "VOLUME", "YCLOSE"},
                                        {"ADV_PRICE", "FLAP", "DEAL"},
                                        {"INSIDE", "OUTSIDE", "NO"},
                                        {"NO", "NO", "NO"}

                                };

                                Names = new String[]{
                                        getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                                        getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                                        getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                                        getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                                        getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                                        getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                                        getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                                        getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                                        getMessageProperties(activity).getProperty("DEAL", "成交"), // 成交
                                        getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                                        getMessageProperties(activity).getProperty("OUTSIDE", "外盤") // 外盤
                                };
                            }

                            columnCount = 3;
                            rowCount = 5;
                        }
                    }
                }

                // Each general grid reached through the odd-lot, old-mode or new-mode branches
                // ends with columnType "GENERAL", which initView and updateData handle in their
                // final else branch.
                columnType = "GENERAL";
            }
        }

        if (DEBUG) {
            Log.d(TAG, "columnType:" + columnType);
        }
    }

    /**
     * Grid selection for multiple-window mode, with shorter grids. The order differs from
     * getColumn: the POW00/OTC00 codes are checked before type ZZ, and "07" is checked against the
     * item's type rather than its market type. When the item or its market type is null, nothing
     * is assigned and the previous grid stays in place.
     */
    private void getColumnV3() {

        if ((mItemData != null) && (mItemData.marketType != null)) {

            // POW00
            if (mItemData.code.equals("POW00") || mItemData.code.equals("OTC00")) {
                infoValue = new String[][]{
                        {"OPEN", "HI", "LOW"},
                        {"STARTDAY", "VOLUME", "YCLOSE"},
                        {"FLAP", "NO", "NO"},
                        {"NO", "NO", "NO"},
                        {"NO", "NO", "NO"}
                };

                Names = new String[]{
                        getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                        getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                        getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                        getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                        getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                        getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                        getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                };

                columnCount = 3;
                rowCount = 5;
                columnType = "POW00OTC00";
            } else if ((mItemData.type != null) && (mItemData.type.equals("ZZ"))) {

                if (mItemData.marketType.equals("07") || mItemData.marketType.equals("08") || mItemData.marketType.equals("09")) {

                    infoValue = new String[][]{
                            {"OPEN", "HI", "LOW"},
                            {"STARTDAY", "VOLUME", "YCLOSE"},
                            {"FLAP", "NO", "NO"},
                            {"NO", "NO", "NO"},
                            {"NO", "NO", "NO"}
                    };

                    Names = new String[]{
                            getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                            getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                            getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                            getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                            getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                            getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                            getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅


                    };

                    columnCount = 3;
                    rowCount = 5;
                    columnType = "070809";
                } else {

                    // Other ZZ items show only three fields, all in row 0, and the remaining four
                    // rows are "NO" and hidden.
                    infoValue = new String[][]{
                            {"OPEN", "YCLOSE", "FLAP"},
                            {"NO", "NO", "NO"},
                            {"NO", "NO", "NO"},
                            {"NO", "NO", "NO"},
                            {"NO", "NO", "NO"}
                    };

                    Names = new String[]{
                            getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                            getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                            getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                    };

                    columnCount = 3;
                    rowCount = 5;
                    columnType = "OTHER";
                }
            } else if ((mItemData.type != null) && (mItemData.type.equals("07"))) {

                infoValue = new String[][]{
                        {"OPEN", "HI", "LOW"},
                        {"STARTDAY", "VOLUME", "YCLOSE"},
                        {"ADV_PRICE", "FLAP", "NO"},
                        {"INSIDE", "OUTSIDE", "NO"},
                        {"NO", "NO", "NO"}
                };

                // The literal "NO" at index 8 keeps the labels aligned: index 8 is row 2, column
                // 2, a "NO" cell, so INSIDE at index 9 lands on row 3, column 0 as 3 * 3 + 0.
                Names = new String[]{
                        getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                        getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                        getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                        getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                        getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                        getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                        getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                        getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                        "NO",
                        getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                        getMessageProperties(activity).getProperty("OUTSIDE", "外盤") // 外盤

                };

                columnCount = 3;
                rowCount = 5;
                columnType = "GENERAL";
            } else if (mItemData.marketType != null && (mItemData.marketType.equals("05"))) {

                // Market type 05 gets the three-field row used for other ZZ items, but with
                // columnType "070809".
                infoValue = new String[][]{
                        {"OPEN", "YCLOSE", "FLAP"},
                        {"NO", "NO", "NO"},
                        {"NO", "NO", "NO"},
                        {"NO", "NO", "NO"},
                        {"NO", "NO", "NO"}
                };

                Names = new String[]{
                        getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                        getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                        getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                };

                columnCount = 3;
                rowCount = 5;
                columnType = "070809";
            } else if (mItemData.marketType != null && (mItemData.marketType.equals("04") || mItemData.marketType.equals("03") || mItemData.marketType.equals("10"))) {

                infoValue = new String[][]{
                        {"OPEN", "HI", "LOW"},
                        {"STARTDAY", "VOLUME", "YCLOSE"},
                        {"ADV_PRICE", "FLAP", "NOFFSET"},
                        {"INSIDE", "OUTSIDE", "NO"},
                        {"NO", "NO", "NO"}
                };

                Names = new String[]{
                        getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                        getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                        getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                        getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                        getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                        getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                        getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                        getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                        getMessageProperties(activity).getProperty("HOLD_VOLUME", "未平"), // 未平
                        getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                        getMessageProperties(activity).getProperty("OUTSIDE", "外盤"), // 外盤

                };

                columnCount = 3;
                rowCount = 5;
                columnType = "GENERAL";
            } else {
                infoValue = new String[][]{
                        {"OPEN", "HI", "LOW"},
                        {"STARTDAY", "VOLUME", "YCLOSE"},
                        {"ADV_PRICE", "FLAP", "NO"},
                        {"INSIDE", "OUTSIDE", "NO"},
                        {"NO", "NO", "NO"}
                };

                Names = new String[]{
                        getMessageProperties(activity).getProperty("OPEN", "開盤"), // 開盤
                        getMessageProperties(activity).getProperty("HI", "最高"), // 最高
                        getMessageProperties(activity).getProperty("LOW", "最低"), // 最低
                        getMessageProperties(activity).getProperty("STARTDAY", "單量"), // 單量
                        getMessageProperties(activity).getProperty("VOLUME", "總量"), // 總量
                        getMessageProperties(activity).getProperty("YCLOSE", "昨收"), // 昨收
                        getMessageProperties(activity).getProperty("ADV_PRICE", "均價"), // 均價
                        getMessageProperties(activity).getProperty("FLAP", "振幅"), // 振幅
                        "NO",
                        getMessageProperties(activity).getProperty("INSIDE", "內盤"), // 內盤
                        getMessageProperties(activity).getProperty("OUTSIDE", "外盤"), // 外盤
                };

                columnCount = 3;
                rowCount = 5;
                columnType = "GENERAL";
            }

        }
    }

    /**
     * Rebuilds the grid for mItemData: clears the error text, resets the in/out bar row and, only
     * when the item carries no error, picks a grid by show mode. updateView then shows either the
     * error panel or the bound cells. With a null item nothing changes, and an item with an error
     * keeps the previous grid in the fields.
     */
    private void init() {
        if (DEBUG)
            Log.d(TAG, "init");

        errorMessage = null;

        if (mItemData != null) {

            showInOutBarRow = -1;

            if (mItemData.error == null) {

                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
                    getColumnV3();
                else
                    getColumn();
            }

            updateView();
        }
    }

    /**
     * Binds every cell of the current grid: row backgrounds, cell tag, label, highlight and value
     * binding, with the underline hidden. It needs columnType, infoValue and Names from a grid
     * selector, and each infoValue row must have at least as many entries as the row view has
     * children. The four branches differ mainly in how value views are filled.
     */
    private void initView() {
        if (DEBUG)
            Log.d(TAG, "initView");

        if (activity == null) {
            return;
        }

        // Row six is shown only for the six-row grids and hidden otherwise, so a switch from a
        // six-row item to a five-row one removes the old row.
        if (rowCount == 6) {
            row6.setVisibility(View.VISIBLE);
        } else {
            row6.setVisibility(View.GONE);
        }

        // Binding for the "070809" grids: limit and reference cells are highlighted, and the value
        // view is either given a formatted limit price or handed the key and the item.
        if (columnType.equals("070809")) {
            if (DEBUG)
                Log.d(TAG, "070809");

            for (int i = 0; i < rowCount; i++) {

                // mainLayout's children are used by position as rows, so row i of infoValue fills
                // the i-th child.
                LinearLayout quoteLayout = (LinearLayout) mainLayout.getChildAt(i);

                // Backgrounds: transparent in multiple-window mode, plain black in the old version
                // without the new detail, and otherwise alternating. Odd rows are black, row 0 and
                // row 4 get their own drawables and row 2 is deep gray; for instance row 3 is
                // black and row 2 gray.
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    quoteLayout.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
                        quoteLayout.setBackgroundColor(Color.BLACK);
                    } else {
                        if (i % 2 == 1) {
                            quoteLayout.setBackgroundColor(Color.BLACK);
                        } else {
                            if(i == 0){
                                quoteLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);
                            }else if(i==4){
                                quoteLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);
                            }else{
                                quoteLayout.setBackgroundColor(Utility.getResColor(activity, R.color.deep_gray));
                            }
                        }
                    }
                }

                // The inner loop runs over the row's child views, not columnCount, so the layout
                // decides how many cells each row has.
                int count = quoteLayout.getChildCount();

                for (int j = 0; j < count; j++) {

                    // Flat index of the row's first label, assuming three cells per row: row 2,
                    // column 1 reads Names[2 * 3 + 1], which is Names[7].
                    int textViewCount = 0;

                    if (i > 0)
                        textViewCount = i * 3;
                    else
                        textViewCount = 0;

                    PercentRelativeLayout percentRelativeLayout = (PercentRelativeLayout) quoteLayout.getChildAt(j);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) percentRelativeLayout
                            .getLayoutParams();

                    // The tag is the field key, and it is what updateData, setDefaultVal and
                    // enforceDismissUnderline later search for. Several "NO" cells share one tag,
                    // and findViewWithTag returns only the first view it finds with it.
                    percentRelativeLayout.setTag(infoValue[i][j]);

                    DratetoTextView dratetoTextView = (DratetoTextView) percentRelativeLayout
                            .getChildAt(0);
                    dratetoTextView.setTextColor(Color.WHITE);
                    dratetoTextView.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
                    dratetoTextView.setGravity(Gravity.RIGHT);

                    // Labels past the end of Names hide their cell. Otherwise the label is set and
                    // the cell shown, although a "NO" key below can still hide it.
                    if ((textViewCount + j) < Names.length) {
                        dratetoTextView.setText(Names[textViewCount + j]);

                        // Highlights are matched by label text, not by key: a label equal to the
                        // UP_PRICE text gets red with top, bottom and left margins, DOWN_PRICE
                        // gets green with the same margins, and YCLOSE_2 gets yellow with margins
                        // on all four sides.
                        if (Names[textViewCount + j].equals(getMessageProperties(activity).getProperty("UP_PRICE", "漲停"))) {
                            percentRelativeLayout.setBackgroundColor(colorRed);
                            params.bottomMargin = margin;
                            params.topMargin = margin;
                            params.leftMargin = margin;
                            percentRelativeLayout.setLayoutParams(params);
                        } else if (Names[textViewCount + j].equals(getMessageProperties(activity).getProperty("DOWN_PRICE", "跌停"))) {
                            percentRelativeLayout.setBackgroundColor(colorGreen);
                            params.bottomMargin = margin;
                            params.topMargin = margin;
                            params.leftMargin = margin;
                            percentRelativeLayout.setLayoutParams(params);
                        } else if (Names[textViewCount + j].equals(getMessageProperties(activity).getProperty("YCLOSE_2", "參考"))) {
                            percentRelativeLayout.setBackgroundColor(colorYellow);
                            params.setMargins(margin, margin, margin, margin);
                            percentRelativeLayout.setLayoutParams(params);
                        }
                        percentRelativeLayout.setVisibility(View.VISIBLE);
                    } else {
                        percentRelativeLayout.setVisibility(View.INVISIBLE);
                    }

                    DratetoTextView dratetoTextView2 = (DratetoTextView) percentRelativeLayout
                            .getChildAt(1);
                    dratetoTextView2.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
                    dratetoTextView2.setGravity(Gravity.RIGHT);
                    // The value view is cleared first, so a cell that gets neither text nor a
                    // binding below shows nothing.
                    dratetoTextView2.setText(null);

                    if (infoValue[i][j].equals("NO")) {
                        percentRelativeLayout.setVisibility(View.INVISIBLE);
                    } else if (infoValue[i][j].equals("UP_PRICE")) {

                        // Limit prices are shown only when MarketType.hasUpAndDownPrice allows it
                        // for the item, formatted for its market type; otherwise the cell shows
                        // "--".
                        if (MarketType.hasUpAndDownPrice(mItemData)) {
                            dratetoTextView2.setText(FinanceFormat.formatPrice(this.mItemData.marketType, this.mItemData.upPrice));
                        } else {
                            dratetoTextView2.setText("--");
                        }

                        dratetoTextView2.setTextColor(Color.WHITE);

                    } else if (infoValue[i][j].equals("DOWN_PRICE")) {

                        if (MarketType.hasUpAndDownPrice(mItemData)) {
                            dratetoTextView2.setText(FinanceFormat.formatPrice(this.mItemData.marketType, this.mItemData.downPrice));
                        } else {
                            dratetoTextView2.setText("--");
                        }

                        dratetoTextView2.setTextColor(Color.WHITE);
                    } else {
                        // Other keys pass the key and the item to the value view instead of text,
                        // and setPriceClickListener attaches an order listener for the price keys
                        // it recognises.
                        dratetoTextView2.setStkItemKey(infoValue[i][j]);
                        dratetoTextView2.setSTKItem(mItemData);
                        setPriceClickListener(dratetoTextView2, mItemData, infoValue[i][j]);
                    }

                    dratetoTextView.invalidate();
                    dratetoTextView2.invalidate();

                    // Child 2 is the underline strip: it gets an opaque ARGB color and starts
                    // hidden until flashLine shows it.
                    LinearLayout view2 = (LinearLayout) percentRelativeLayout.getChildAt(2);
                    view2.setBackgroundColor(0xFFFF23FF);
                    view2.setVisibility(View.INVISIBLE);
                }
            }
        } else if (columnType.equals("POW00OTC00")) {
            if (DEBUG)
                Log.d(TAG, "POW00OTC00");

            // Binding for the "POW00OTC00" grids. Several fields are computed here and written as
            // text, and the value view's key and item are cleared first so that a reused cell
            // keeps no binding from an earlier grid.
            for (int i = 0; i < rowCount; i++) {

                LinearLayout quoteLayout = (LinearLayout) mainLayout.getChildAt(i);

                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    quoteLayout.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
                        quoteLayout.setBackgroundColor(Color.BLACK);
                    } else {
                        if (i % 2 == 1) {
                            quoteLayout.setBackgroundColor(Color.BLACK);
                        } else {
                            if(i == 0){
                                quoteLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);
                            }else if(i==4){
                                quoteLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);
                            }else{
                                quoteLayout.setBackgroundColor(Utility.getResColor(activity, R.color.deep_gray));
                            }
                        }
                    }
                }
                int count = quoteLayout.getChildCount();

                for (int j = 0; j < count; j++) {

                    int textViewCount = 0;

                    if (i > 0)
                        textViewCount = i * 3;
                    else
                        textViewCount = 0;

                    PercentRelativeLayout percentRelativeLayout = (PercentRelativeLayout) quoteLayout.getChildAt(j);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) percentRelativeLayout
                            .getLayoutParams();

                    percentRelativeLayout.setTag(infoValue[i][j]);

                    DratetoTextView dratetoTextView = (DratetoTextView) percentRelativeLayout
                            .getChildAt(0);
                    dratetoTextView.setTextColor(Color.WHITE);
                    dratetoTextView.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
                    dratetoTextView.setGravity(Gravity.RIGHT);

                    // No highlight checks in this branch: the label is set or the cell hidden by
                    // the length of Names alone.
                    if ((textViewCount + j) < Names.length) {
                        dratetoTextView.setText(Names[textViewCount + j]);
                        percentRelativeLayout.setVisibility(View.VISIBLE);
                    } else {
                        percentRelativeLayout.setVisibility(View.INVISIBLE);
                    }

                    DratetoTextView dratetoTextView2 = (DratetoTextView) percentRelativeLayout
                            .getChildAt(1);
                    dratetoTextView2.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
                    dratetoTextView2.setGravity(Gravity.RIGHT);
                    dratetoTextView2.setText(null);
                    dratetoTextView2.setStkItemKey(null);
                    dratetoTextView2.setSTKItem(null);

                    // FORECAST is computed into the item by STKItemUtility.calForecastValue, then
                    // formatted as a volume for the item's market type and drawn in cyan.
                    if (infoValue[i][j].equals("FORECAST")) {
                        STKItemUtility.calForecastValue(activity, mItemData);
                        dratetoTextView2.setText(FinanceFormat.formatVolume(activity, this.mItemData.marketType, this.mItemData.forecast));
                        dratetoTextView2.setTextColor(Color.CYAN);
                    } else if (infoValue[i][j].equals("DEAL_ADV") && (mItemData.volume != null)) {
                        if (!mItemData.sell.equals("0") && !mItemData.sell.equals("0.0")) {
                            dratetoTextView2.setText(String.format("%1.2f",
                                    Float.parseFloat(mItemData.volume)
                                            / Float.parseFloat(mItemData.sell)));
                        } else {
                            dratetoTextView2.setText("--");
                        }
                        dratetoTextView2.setTextColor(Color.YELLOW);
                    } else if (infoValue[i][j].equals("BUY_ADV") && (mItemData.buyAdv != null)) {
                        STKItemUtility.calBuyAdvantageValue(mItemData);
                        dratetoTextView2.setText(String.format("%1.2f",
                                Float.parseFloat(mItemData.buyAdv)));
                        dratetoTextView2.setTextColor(Color.YELLOW);
                    } else if (infoValue[i][j].equals("SELL_ADV") && (mItemData.sellAdv != null)) {
                        STKItemUtility.calSellAdvantageValue(mItemData);
                        dratetoTextView2.setText(String.format("%1.2f",
                                Float.parseFloat(mItemData.sellAdv)));
                        dratetoTextView2.setTextColor(Color.YELLOW);
                    } else if (infoValue[i][j].equals("C_BUY") && (mItemData.cBuy != null)) {
                        dratetoTextView2.setText(FinanceFormat.formatVolume(activity, this.mItemData.marketType, this.mItemData.cBuy));
                        dratetoTextView2.setTextColor(Color.YELLOW);
                    } else if (infoValue[i][j].equals("C_SELL") && (mItemData.cSell != null)) {
                        dratetoTextView2.setText(FinanceFormat.formatVolume(activity, this.mItemData.marketType, this.mItemData.cSell));
                        dratetoTextView2.setTextColor(Color.YELLOW);
                    } else if (infoValue[i][j].equals("SELL") && (mItemData.sell != null)) {
                        dratetoTextView2.setText(FinanceFormat.formatVolume(activity, this.mItemData.marketType, this.mItemData.sell));
                        dratetoTextView2.setTextColor(Color.YELLOW);
                    } else if (infoValue[i][j].equals("NO")) {
                        percentRelativeLayout.setVisibility(View.INVISIBLE);
                    } else if (infoValue[i][j].equals("DEAL_VOLUME") && (mItemData.volume != null)) {
                        dratetoTextView2.setText(FinanceFormat.formatVolume(activity, this.mItemData.marketType, this.mItemData.volume));
                        dratetoTextView2.setTextColor(Color.YELLOW);
                    } else if (infoValue[i][j].equals("VOLUME") && CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
                        dratetoTextView2.setText(FinanceFormat.formatVolume(activity, this.mTmpItemData.marketType, this.mTmpItemData.buy));
                        dratetoTextView2.setTextColor(Color.WHITE);
                    } else {
                        dratetoTextView2.setStkItemKey(infoValue[i][j]);
                        dratetoTextView2.setSTKItem(mItemData);
                        setPriceClickListener(dratetoTextView2, mItemData, infoValue[i][j]);
                    }

                    dratetoTextView.invalidate();
                    dratetoTextView2.invalidate();

                    LinearLayout view2 = (LinearLayout) percentRelativeLayout.getChildAt(2);
                    view2.setBackgroundColor(0xFFFF23FF);
                    view2.setVisibility(View.INVISIBLE);
                }
            }
        } else if (columnType.equals("OTHER")) {

            if (DEBUG)
                Log.d(TAG, "OTHER");

            // Binding for the "OTHER" grids. The same cell walk is used, but without highlights,
            // so the layout params are not read.
            for (int i = 0; i < rowCount; i++) {

                LinearLayout quoteLayout = (LinearLayout) mainLayout.getChildAt(i);

                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    quoteLayout.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
                        quoteLayout.setBackgroundColor(Color.BLACK);
                    } else {
                        if (i % 2 == 1) {
                            quoteLayout.setBackgroundColor(Color.BLACK);
                        } else {
                            if(i == 0){
                                quoteLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);
                            }else if(i==4){
                                quoteLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);
                            }else{
                                quoteLayout.setBackgroundColor(Utility.getResColor(activity, R.color.deep_gray));
                            }
                        }
                    }
                }
                int count = quoteLayout.getChildCount();

                for (int j = 0; j < count; j++) {

                    int textViewCount = 0;

                    if (i > 0)
                        textViewCount = i * 3;
                    else
                        textViewCount = 0;

                    PercentRelativeLayout percentRelativeLayout = (PercentRelativeLayout) quoteLayout.getChildAt(j);
                    percentRelativeLayout.setTag(infoValue[i][j]);

                    DratetoTextView dratetoTextView = (DratetoTextView) percentRelativeLayout
                            .getChildAt(0);
                    dratetoTextView.setTextColor(Color.WHITE);
                    dratetoTextView.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
                    dratetoTextView.setGravity(Gravity.RIGHT);

                    if ((textViewCount + j) < Names.length) {
                        dratetoTextView.setText(Names[textViewCount + j]);
                        percentRelativeLayout.setVisibility(View.VISIBLE);
                    } else {
                        percentRelativeLayout.setVisibility(View.INVISIBLE);
                    }

                    DratetoTextView dratetoTextView2 = (DratetoTextView) percentRelativeLayout
                            .getChildAt(1);
                    dratetoTextView2.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
                    dratetoTextView2.setGravity(Gravity.RIGHT);
                    dratetoTextView2.setText(null);
                    dratetoTextView2.setStkItemKey(null);
                    dratetoTextView2.setSTKItem(null);

                    // ADV_PRICE is recomputed only when advDeal was already non-null; INSIDE is
                    // shown in green as it stands, while OUTSIDE is first recomputed by
                    // calOutsideVol and shown in red.
                    if (infoValue[i][j].equals("ADV_PRICE") && (mItemData.advDeal != null)) {
                        STKItemUtility.calAdveragePrice(mItemData);
                        dratetoTextView2.setText(mItemData.advDeal);
                        dratetoTextView2.setTextColor(Color.YELLOW);
                    } else if (infoValue[i][j].equals("INSIDE") && (mItemData.insideVolume != null)) {
                        dratetoTextView2.setText(mItemData.insideVolume);
                        dratetoTextView2.setTextColor(Color.GREEN);
                    } else if (infoValue[i][j].equals("OUTSIDE") && (mItemData.outsideVolume != null)) {
                        STKItemUtility.calOutsideVol(mItemData);
                        dratetoTextView2.setText(mItemData.outsideVolume);
                        dratetoTextView2.setTextColor(Color.RED);
                    } else if (infoValue[i][j].equals("FORECAST") && (mItemData.forecast != null)) {
                        STKItemUtility.calForecastValue(activity, mItemData);
                        dratetoTextView2.setText(FinanceFormat.formatVolume(activity, this.mItemData.marketType, this.mItemData.forecast));
                        dratetoTextView2.setTextColor(Color.CYAN);
                    } else if (infoValue[i][j].equals("DEAL_VOLUME") && (mItemData.volume != null)) {
                        dratetoTextView2.setText(FinanceFormat.formatVolume(activity, this.mItemData.marketType, this.mItemData.volume));

                        // In the old version without the new detail, a deal volume that formats as
                        // "--" is drawn white so it matches the placeholder; otherwise it is
                        // yellow.
                        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail && dratetoTextView2.getText().equals("--")) {
                            dratetoTextView2.setTextColor(Color.WHITE);
                        } else {
                            dratetoTextView2.setTextColor(Color.YELLOW);
                        }
                    } else if (infoValue[i][j].equals("VOLUME") && (mItemData.buy != null)) {
                        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
                            dratetoTextView2.setText(FinanceFormat.formatVolume(activity, this.mTmpItemData.marketType, this.mTmpItemData.buy));
                            dratetoTextView2.setTextColor(Color.WHITE);
                        } else {
                            dratetoTextView2.setStkItemKey(infoValue[i][j]);
                            dratetoTextView2.setSTKItem(mItemData);
                        }
                    } else if (infoValue[i][j].equals("STARTDAY")) {
                        dratetoTextView2.setStkItemKey(infoValue[i][j]);
                        dratetoTextView2.setSTKItem(mItemData);
                    } else if (infoValue[i][j].equals("NO")) {
                        percentRelativeLayout.setVisibility(View.INVISIBLE);
                    } else {
                        dratetoTextView2.setStkItemKey(infoValue[i][j]);
                        dratetoTextView2.setSTKItem(mItemData);
                        setPriceClickListener(dratetoTextView2, mItemData, infoValue[i][j]);
                    }

                    dratetoTextView.invalidate();
                    dratetoTextView2.invalidate();

                    LinearLayout view2 = (LinearLayout) percentRelativeLayout.getChildAt(2);
                    view2.setBackgroundColor(0xFFFF23FF);
                    view2.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (DEBUG)
                Log.d(TAG, "一般股票");

            // Binding for the "GENERAL" grids. Here the old-version test comes before the
            // multiple-window test, so the old version gets black rows even in multiple-window
            // mode, which the other branches make transparent.
            for (int i = 0; i < rowCount; i++) {

                LinearLayout quoteLayout = (LinearLayout) mainLayout.getChildAt(i);

                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
                    quoteLayout.setBackgroundColor(Color.BLACK);
                } else {
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        quoteLayout.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        if (i % 2 == 1) {
                            quoteLayout.setBackgroundColor(Color.BLACK);
                        } else {
                            if(i == 0){
                                quoteLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);
                            }else if(i==4){
                                quoteLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);
                            }else{
                                quoteLayout.setBackgroundColor(Utility.getResColor(activity, R.color.deep_gray));
                            }
                        }
                    }
                }

                int count = quoteLayout.getChildCount();

                for (int j = 0; j < count; j++) {

                    int textViewCount = 0;

                    if (i > 0)
                        textViewCount = i * 3;
                    else
                        textViewCount = 0;

                    PercentRelativeLayout percentRelativeLayout = (PercentRelativeLayout) quoteLayout.getChildAt(j);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) percentRelativeLayout
                            .getLayoutParams();

                    percentRelativeLayout.setTag(infoValue[i][j]);

                    DratetoTextView dratetoTextView = (DratetoTextView) percentRelativeLayout
                            .getChildAt(0);
                    dratetoTextView.setTextColor(Color.WHITE);
                    dratetoTextView.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
                    dratetoTextView.setGravity(Gravity.RIGHT);

                    if ((textViewCount + j) < Names.length) {
                        dratetoTextView.setText(Names[textViewCount + j]);

                        if (Names[textViewCount + j].equals(getMessageProperties(activity).getProperty("UP_PRICE", "漲停"))) {
                            percentRelativeLayout.setBackgroundColor(colorRed);
                            params.leftMargin = margin;
                            params.topMargin = margin;
                            params.bottomMargin = margin;
                            percentRelativeLayout.setLayoutParams(params);
                        } else if (Names[textViewCount + j].equals(getMessageProperties(activity).getProperty("DOWN_PRICE", "跌停"))) {
                            percentRelativeLayout.setBackgroundColor(colorGreen);
                            params.leftMargin = margin;
                            params.topMargin = margin;
                            params.bottomMargin = margin;
                            percentRelativeLayout.setLayoutParams(params);
                        } else if (Names[textViewCount + j].equals(getMessageProperties(activity).getProperty("YCLOSE_2", "參考"))) {
                            percentRelativeLayout.setBackgroundColor(colorYellow);
                            params.setMargins(margin, margin, margin, margin);
                            percentRelativeLayout.setLayoutParams(params);
                        }
                        percentRelativeLayout.setVisibility(View.VISIBLE);
                    } else {
                        percentRelativeLayout.setVisibility(View.INVISIBLE);
                    }

                    DratetoTextView dratetoTextView2 = (DratetoTextView) percentRelativeLayout
                            .getChildAt(1);
                    dratetoTextView2.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
                    dratetoTextView2.setGravity(Gravity.RIGHT);
                    dratetoTextView2.setText(null);
                    dratetoTextView2.setStkItemKey(null);
                    dratetoTextView2.setSTKItem(null);

                    // FORECAST is recomputed and written as text without a null check on the
                    // field, unlike the "OTHER" branch.
                    if (infoValue[i][j].equals("FORECAST")) {
                        STKItemUtility.calForecastValue(activity, this.mItemData);
                        dratetoTextView2.setText(FinanceFormat.formatVolume(activity, this.mItemData.marketType, this.mItemData.forecast));
                        dratetoTextView2.setTextColor(Color.CYAN);
                    } else if (infoValue[i][j].equals("STARTDAY")) {
                        dratetoTextView2.setStkItemKey(infoValue[i][j]);
                        dratetoTextView2.setSTKItem(mItemData);
                    } else if (infoValue[i][j].equals("NOFFSET")) {
                        // NOFFSET and RECKON are shown as the raw field text. RECKON sets no
                        // color, so its value view keeps whatever text color it already had.
                        dratetoTextView2.setText(mItemData.nOffset);
                        dratetoTextView2.setTextColor(Color.YELLOW);
                    } else if (infoValue[i][j].equals("RECKON")) {
                        dratetoTextView2.setText(mItemData.reckon);
                    } else if (infoValue[i][j].equals("CAPITAL")) {
                        // CAPITAL is formatted as a volume for the item's market type.
                        dratetoTextView2.setText(FinanceFormat.formatVolume(activity, this.mItemData.marketType, this.mItemData.capital));
                    } else if (infoValue[i][j].equals("NO")) {
                        percentRelativeLayout.setVisibility(View.INVISIBLE);
                    } else if (infoValue[i][j].equals("UP_PRICE")) {

                        if (MarketType.hasUpAndDownPrice(mItemData)) {
                            dratetoTextView2.setText(FinanceFormat.formatPrice(this.mItemData.marketType, this.mItemData.upPrice));
                        } else {
                            dratetoTextView2.setText("--");
                        }

                        dratetoTextView2.setTextColor(Color.WHITE);
                    } else if (infoValue[i][j].equals("DOWN_PRICE")) {

                        if (MarketType.hasUpAndDownPrice(mItemData))
                            dratetoTextView2.setText(FinanceFormat.formatPrice(this.mItemData.marketType, this.mItemData.downPrice));
                        else
                            dratetoTextView2.setText("--");

                        dratetoTextView2.setTextColor(Color.WHITE);
                    } else {
                        dratetoTextView2.setStkItemKey(infoValue[i][j]);
                        dratetoTextView2.setSTKItem(mItemData);

                        setPriceClickListener(dratetoTextView2, mItemData, infoValue[i][j]);
                    }

                    dratetoTextView.invalidate();
                    dratetoTextView2.invalidate();

                    LinearLayout view2 = (LinearLayout) percentRelativeLayout.getChildAt(2);
                    view2.setBackgroundColor(0xFFFF23FF);
                    view2.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Must run before any binding: initView and setDefaultVal size text from TEXT_SIZE, which is
     * only set here.
     */
    private void loadRes() {
        TEXT_SIZE = Utility.getResInteger(activity, R.integer.detail_quote_text_size);
    }

    /**
     * Sets needsNetworkListener before calling the base onCreateView, which is only needed here so
     * that the base reads it as true; the view that call returns is not used. onCreateView calls
     * this only outside composite mode.
     */
    private void openNetworkListener(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Puts "--" on the value (child 1) of the cell found by each key's tag and clears the cell's
     * background before the next item is shown. The lookup only finds what already carries the tag.
     */
    private void setDefaultVal() {

        if (DEBUG)
            Log.d(TAG, "setDefaultVal");

        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {

                // Cells whose key no longer matches any tag are skipped. The same tag search runs
                // again below for the value view and the cell.
                if (mainLayout.findViewWithTag(infoValue[i][j]) != null) {
                    DratetoTextView dratetoTextView = (DratetoTextView) ((ViewGroup) mainLayout.findViewWithTag(infoValue[i][j])).getChildAt(1);
                    dratetoTextView.setText("--");
                    dratetoTextView.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
                    dratetoTextView.setTextColor(Color.WHITE);

                    View view = mainLayout.findViewWithTag(infoValue[i][j]);
                    // A transparent background also removes the red, green and yellow highlights
                    // from the previous item's limit cells.
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Only DEAL, BUY, SELL, HI and LOW get an order listener. The flag passed on is 2 for BUY, 3
     * for SELL and 1 for the other three, and TradeImpl.order does the attaching.
     */
    private void setPriceClickListener(DratetoTextView tv, STKItem itemData, String stkItemKey) {
        if (stkItemKey.equals("DEAL") ||
                stkItemKey.equals("BUY") ||
                stkItemKey.equals("SELL") ||
                stkItemKey.equals("HI") ||
                stkItemKey.equals("LOW")) {

            int bsFlag = 1;

            if (stkItemKey.equals("BUY"))
                bsFlag = 2;
            else if (stkItemKey.equals("SELL"))
                bsFlag = 3;

            TradeImpl.order.setPriceClickListenerByDratetoTextView(tv, itemData, stkItemKey, bsFlag);
        }
    }

    /**
     * Fills the in/out ratio bar from the inside and outside volumes. Each is parsed as a
     * BigDecimal, and a null or non-numeric value counts as 0. The variable outside holds the
     * inside share: floor(inside / total, 2 decimals) * 100. A zero total makes the division
     * throw, so the share becomes 0. For inside 300 and outter 700 the total is 1000, which gives
     * 0.30, then 30.00, with inside_per at 70.00.
     */
    private void setViewInOutBar(View view) {

        BigDecimal inside;
        BigDecimal outside;
        BigDecimal outter;

        try {
            inside = new BigDecimal(mItemData.insideVolume);
        } catch (Exception ex) {
            inside = new BigDecimal("0");
        }

        try {
            outter = new BigDecimal(mItemData.outsideVolume);
        } catch (Exception ex) {
            outter = new BigDecimal("0");
        }

        BigDecimal all = inside.add(outter);

        try {
            outside = ((inside.divide(all, 2, RoundingMode.FLOOR)).multiply(new BigDecimal("100")));
        } catch (Exception ex) {
            outside = new BigDecimal("0");
        }

        // With the figures above, the primary progress is 30.00 * 100, which is 3000, and the
        // secondary progress is 10000 unless the primary is 0.
        BigDecimal inside_per = new BigDecimal("100").subtract(outside);

        ((ProgressBar) view.findViewById(R.id.best_five_frame_view_progress_bar_in_out))
                .setProgress(outside.multiply(new BigDecimal("100")).intValue());

        ((ProgressBar) view.findViewById(R.id.best_five_frame_view_progress_bar_in_out))
                .setSecondaryProgress((outside.multiply(new BigDecimal("100")).intValue()) == 0 ? 0 : 10000);

        // A null item stops here before the percentage labels, but after the bar itself has been
        // set from the parsed volumes.
        if (mItemData == null) {
            return;
        }

        String marketType = mItemData.marketType;
        String type = mItemData.type;

        if (marketType == null) {
            marketType = "";
        }

        // With nulls turned into empty strings, the test below shows percentages except when the
        // market type is 05, or is 01 or 02 with type "ZZ"; for instance marketType "01" with type
        // "ZZ" shows "--%" in both labels.
        if (type == null) {
            type = "";
        }

        // 內外比
        if ((!(marketType.equals("01") || marketType.equals("02"))
                || !type.equals("ZZ"))
                && !marketType.equals("05")) {

            ((TextView) view.findViewById(R.id.best_five_frame_view_text_in)).setText(
                    String.format("%s%%", this.mItemData.insideVolume != null && !this.mItemData.insideVolume.equals("") ? outside.intValue() + "" : "--"));

            ((TextView) view.findViewById(R.id.best_five_frame_view_text_out)).setText(
                    String.format("%s%%", this.mItemData.outsideVolume != null && !this.mItemData.outsideVolume.equals("") ? inside_per.intValue() + "" : "--"));

        } else {
            ((TextView) view.findViewById(R.id.best_five_frame_view_text_in)).setText(String.format("%s%%", "--"));
            ((TextView) view.findViewById(R.id.best_five_frame_view_text_out)).setText(String.format("%s%%", "--"));
        }

        // The caption is set only when the bar layout has that view and the properties are loaded,
        // with a 12-unit ratio-scaled pixel size.
        if (view.findViewById(R.id.best_five_frame_view_text_in_out) != null && getMessageProperties(activity) != null) {
            ((TextView) view.findViewById(R.id.best_five_frame_view_text_in_out)).setText(
                    getMessageProperties(activity).getProperty("BEST_FIVE_INOUT", ""));
            ((TextView) view.findViewById(R.id.best_five_frame_view_text_in_out)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    UICalculator.getRatioWidth(activity, 12));
        }
    }

    /**
     * Redraws only the cells whose value differs from the snapshot. It needs isUpdateReady and an
     * item without an error; a null item returns at once. The handler always passes mItemData, so
     * inside this method itemData and this.mItemData are the same object, and each branch follows
     * the binding style of the matching initView branch.
     */
    private void updateData(STKItem itemData) {

        if (itemData == null) {
            return;
        }

        if (DEBUG) {
            Log.d(TAG, "updateData");
        }

        if (isUpdateReady && itemData.error == null) {
            // In the "070809" grids a cell is examined only when the new value is non-null and a
            // snapshot exists. A changed value rebinds the value view and flashes the underline,
            // and an unchanged one is only redrawn.
            if (columnType.equals("070809")) {

                if (DEBUG)
                    Log.d(TAG, "070809");

                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        if (STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]) != null && mTmpItemData != null) {

                            // The cell is found by its key tag, as set by initView; when no view
                            // carries the tag, the cell is skipped.
                            PercentRelativeLayout percentRelativeLayout = (PercentRelativeLayout) mainLayout.findViewWithTag(infoValue[i][j]);

                            if (percentRelativeLayout != null) {
                                DratetoTextView dratetoTextView2 = (DratetoTextView) percentRelativeLayout
                                        .getChildAt(1);

                                if (infoValue[i][j].equals("NO")) {

                                    percentRelativeLayout.setVisibility(View.INVISIBLE);
                                } else if (!infoValue[i][j].equals("--") && (!STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]).equals(
                                        STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j])))) {

                                    // The value view gets the key and the new item again, so it
                                    // draws from the item that replaced the one bound in initView.
                                    dratetoTextView2.setStkItemKey(infoValue[i][j]);
                                    dratetoTextView2.setSTKItem(itemData);

                                    flashLine(percentRelativeLayout.getChildAt(2));
                                }

                                dratetoTextView2.invalidate();
                            }
                        }
                    }

                    // After each row, the in/out bar of that row is refreshed when it is the
                    // chosen row. Its view is found by the tag "InOutBar" plus the row number.
                    if (i == showInOutBarRow) {
                        // 內外比
                        View outInBar = mainLayout.findViewWithTag("InOutBar" + i);

                        if (outInBar != null) {
                            setViewInOutBar(outInBar);
                        }

                    }
                }
            } else if (columnType.equals("POW00OTC00")) {

                if (DEBUG)
                    Log.d(TAG, "POW00OTC00");

                // In the "POW00OTC00" grids each computed field is recomputed on both the new item
                // and the snapshot, so the comparison uses values produced the same way.
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        if (infoValue[i][j] != null && STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]) != null) {

                            PercentRelativeLayout percentRelativeLayout = (PercentRelativeLayout) mainLayout
                                    .findViewWithTag(infoValue[i][j]);
                            DratetoTextView dratetoTextView2 = (DratetoTextView) percentRelativeLayout
                                    .getChildAt(1);
                            // The old text is cleared before a branch sets new text or a binding.
                            dratetoTextView2.setText(null);

                            if (infoValue[i][j].equals("ADV_PRICE")) {

                                STKItemUtility.calAdveragePrice(itemData);
                                STKItemUtility.calAdveragePrice(mTmpItemData);

                                dratetoTextView2.setText(itemData.advDeal);
                                dratetoTextView2.setTextColor(Color.YELLOW);

                                if (!mTmpItemData.advDeal.equals(itemData.advDeal)) {
                                    flashLine(percentRelativeLayout.getChildAt(2));
                                }
                            } else if (infoValue[i][j].equals("FORECAST")) {

                                STKItemUtility.calForecastValue(activity, itemData);
                                STKItemUtility.calForecastValue(activity, mTmpItemData);

                                dratetoTextView2.setText(FinanceFormat.formatVolume(activity, itemData.marketType, itemData.forecast));
                                dratetoTextView2.setTextColor(Color.CYAN);

                                // FORECAST changes are judged on the formatted text, so a change
                                // that formats to the same string does not flash.
                                if (!FinanceFormat.formatVolume(activity, mTmpItemData.marketType, STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]))
                                        .equals(FinanceFormat.formatVolume(activity, itemData.marketType, STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j])))) {
                                    flashLine(percentRelativeLayout.getChildAt(2));
                                }
                            } else if (infoValue[i][j].equals("DEAL_VOLUME")) {
                                dratetoTextView2
                                        .setText(FinanceFormat.formatVolume(activity, itemData.marketType, itemData.volume));
                                dratetoTextView2.setTextColor(Color.YELLOW);

                                if (!FinanceFormat.formatVolume(activity, mTmpItemData.marketType, mTmpItemData.volume)
                                        .equals(FinanceFormat.formatVolume(activity, itemData.marketType, itemData.volume))) {
                                    flashLine(percentRelativeLayout.getChildAt(2));
                                }
                            } else if (infoValue[i][j].equals("VOLUME")) {

                                // In the old version the cell shows the snapshot's buy field, as
                                // initView does. In other modes it is bound by key. Both cases
                                // flash when buy differs between the snapshot and the new item.
                                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
                                    dratetoTextView2.setText(FinanceFormat.formatVolume(activity, mTmpItemData.marketType, mTmpItemData.buy));
                                    dratetoTextView2.setTextColor(Color.WHITE);
                                } else {
                                    dratetoTextView2.setStkItemKey(infoValue[i][j]);
                                    dratetoTextView2.setSTKItem(mItemData);
                                }

                                if (!FinanceFormat.formatVolume(activity, mTmpItemData.marketType, mTmpItemData.buy)
                                        .equals(FinanceFormat.formatVolume(activity, itemData.marketType, itemData.buy))) {
                                    flashLine(percentRelativeLayout.getChildAt(2));
                                }
                            } else if (infoValue[i][j].equals("DEAL_ADV")) {

                                // calDealAdvantageValue is expected to fill advDeal, which is then
                                // shown in yellow and compared with the snapshot's advDeal.
                                STKItemUtility.calDealAdvantageValue(itemData);
                                STKItemUtility.calDealAdvantageValue(mTmpItemData);

                                dratetoTextView2.setText(itemData.advDeal);
                                dratetoTextView2.setTextColor(Color.YELLOW);

                                if (!mTmpItemData.advDeal.equals(itemData.advDeal)) {
                                    flashLine(percentRelativeLayout.getChildAt(2));
                                }
                            } else if (infoValue[i][j].equals("BUY_ADV")) {
                                STKItemUtility.calBuyAdvantageValue(itemData);
                                STKItemUtility.calBuyAdvantageValue(mTmpItemData);
                                // When either item has no buy or sell advantage after the
                                // recomputation, the cell shows "--" in yellow and does not flash.
                                if (itemData.buyAdv != null && mTmpItemData.buyAdv != null) {
                                    dratetoTextView2.setText(itemData.buyAdv);
                                    dratetoTextView2.setTextColor(Color.YELLOW);

                                    if (!mTmpItemData.buyAdv.equals(itemData.buyAdv)) {
                                        flashLine(percentRelativeLayout.getChildAt(2));
                                    }
                                } else {
                                    dratetoTextView2.setText("--");
                                    dratetoTextView2.setTextColor(Color.YELLOW);
                                }
                            } else if (infoValue[i][j].equals("SELL_ADV")) {
                                STKItemUtility.calSellAdvantageValue(itemData);
                                STKItemUtility.calSellAdvantageValue(mTmpItemData);
                                if (itemData.sellAdv != null && mTmpItemData.sellAdv != null) {
                                    dratetoTextView2.setText(itemData.sellAdv);
                                    dratetoTextView2.setTextColor(Color.YELLOW);

                                    if (!mTmpItemData.sellAdv.equals(itemData.sellAdv)) {
                                        flashLine(percentRelativeLayout.getChildAt(2));
                                    }
                                } else {
                                    dratetoTextView2.setText("--");
                                    dratetoTextView2.setTextColor(Color.YELLOW);
                                }

                            }

                            else if (infoValue[i][j].equals("C_BUY")) {

                                // C_BUY, C_SELL and SELL read from this.mItemData, which is the
                                // same item as itemData on every handler call, and compare the raw
                                // fields with the snapshot's.
                                dratetoTextView2.setText(FinanceFormat.formatVolume(activity, this.mItemData.marketType, this.mItemData.cBuy));
                                dratetoTextView2.setTextColor(Color.YELLOW);

                                if (!mTmpItemData.cBuy.equals(itemData.cBuy)) {
                                    flashLine(percentRelativeLayout.getChildAt(2));
                                }
                            } else if (infoValue[i][j].equals("C_SELL")) {

                                dratetoTextView2.setText(FinanceFormat.formatVolume(activity, this.mItemData.marketType, this.mItemData.cSell));
                                dratetoTextView2.setTextColor(Color.YELLOW);

                                if (!mTmpItemData.cSell.equals(itemData.cSell)) {
                                    flashLine(percentRelativeLayout.getChildAt(2));
                                }
                            } else if (infoValue[i][j].equals("SELL")) {

                                dratetoTextView2.setText(FinanceFormat.formatVolume(activity, this.mItemData.marketType, this.mItemData.sell));
                                dratetoTextView2.setTextColor(Color.YELLOW);

                                if (!mTmpItemData.sell.equals(itemData.sell)) {
                                    flashLine(percentRelativeLayout.getChildAt(2));
                                }

                            } else if (infoValue[i][j].equals("NO")) {
                                // For "NO" only the value view is hidden here; initView has
                                // already hidden the whole cell.
                                dratetoTextView2.setVisibility(View.INVISIBLE);

                            } else if ((infoValue[i][j] != null) && (!infoValue[i][j].equals("--"))) {

                                // Other keys are bound by key to the new item and flash when the
                                // values read through getSTKItemColumn differ.
                                dratetoTextView2.setStkItemKey(infoValue[i][j]);
                                dratetoTextView2.setSTKItem(itemData);

                                if (!STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]).equals(
                                        STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]))) {
                                    flashLine(percentRelativeLayout.getChildAt(2));
                                }
                            }

                            dratetoTextView2.invalidate();
                        }
                    }
                }
            } else if (columnType.equals("OTHER")) {

                if (DEBUG)
                    Log.d(TAG, "OTHER");

                // The "OTHER" grids follow the same pattern: skip cells whose new value is null or
                // when there is no snapshot, write computed fields as text and flash on change.
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        if (STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]) != null && mTmpItemData != null) {

                            PercentRelativeLayout percentRelativeLayout = (PercentRelativeLayout) mainLayout
                                    .findViewWithTag(infoValue[i][j]);
                            DratetoTextView dratetoTextView2 = (DratetoTextView) percentRelativeLayout
                                    .getChildAt(1);
                            dratetoTextView2.setText(null);

                            if (infoValue[i][j].equals("ADV_PRICE")) {

                                STKItemUtility.calAdveragePrice(itemData);
                                STKItemUtility.calAdveragePrice(mTmpItemData);

                                dratetoTextView2.setText(itemData.advDeal);
                                dratetoTextView2.setTextColor(Color.YELLOW);

                                if (!STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]).equals(
                                        STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]))) {
                                    flashLine(percentRelativeLayout.getChildAt(2));
                                }
                            } else if (infoValue[i][j].equals("INSIDE")) {

                                // INSIDE compares the raw fields directly, while OUTSIDE is first
                                // recomputed on both items so the comparison uses calOutsideVol
                                // results.
                                dratetoTextView2.setText(itemData.insideVolume);
                                dratetoTextView2.setTextColor(Color.GREEN);

                                if (!mTmpItemData.insideVolume.equals(itemData.insideVolume)) {
                                    flashLine(percentRelativeLayout.getChildAt(2));
                                }
                            } else if (infoValue[i][j].equals("OUTSIDE")) {

                                STKItemUtility.calOutsideVol(itemData);
                                STKItemUtility.calOutsideVol(mTmpItemData);

                                dratetoTextView2.setText(itemData.outsideVolume);
                                dratetoTextView2.setTextColor(Color.RED);

                                if (!STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]).equals(
                                        STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]))) {
                                    flashLine(percentRelativeLayout.getChildAt(2));
                                }
                            } else if (infoValue[i][j].equals("DEAL_ADV")) {
                                // 成均:(總量/賣出量)
                                dratetoTextView2.setText(String.format("%1.2f", Float.parseFloat(itemData.volume) / Float.parseFloat(itemData.sell)));
                                // Shown in yellow. The flash test compares the two formatted
                                // quotients: for instance 1500/600 before and 1600/600 after give
                                // "2.50" against "2.67", so the cell flashes.
                                dratetoTextView2.setTextColor(Color.YELLOW);

                                if (!String.format("%1.2f",Float.parseFloat(mTmpItemData.volume) / Float.parseFloat(mTmpItemData.sell))
                                        .equals(String.format("%1.2f",Float.parseFloat(itemData.volume) / Float.parseFloat(itemData.sell)))) {

                                    flashLine(percentRelativeLayout.getChildAt(2));
                                }
                            } else if (infoValue[i][j].equals("STARTDAY")) {

                                dratetoTextView2.setStkItemKey(infoValue[i][j]);
                                dratetoTextView2.setSTKItem(itemData);

                                if (!STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]).equals(
                                        STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]))) {
                                    flashLine(percentRelativeLayout.getChildAt(2));
                                }
                            } else if (infoValue[i][j].equals("NO")) {
                                dratetoTextView2.setVisibility(View.INVISIBLE);
                            } else if (infoValue[i][j].equals("VOLUME")) {

                                // VOLUME is redrawn like in initView but never flashes in this
                                // grid.
                                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {

                                    dratetoTextView2.setText(FinanceFormat.formatVolume(activity, this.mTmpItemData.marketType, this.mTmpItemData.buy));
                                    dratetoTextView2.setTextColor(Color.WHITE);
                                } else {
                                    dratetoTextView2.setStkItemKey(infoValue[i][j]);
                                    dratetoTextView2.setSTKItem(mItemData);
                                }

                            } else {
                                // Exceptions from the comparison, such as a null value read from
                                // the snapshot, are printed and the cell keeps the binding set
                                // just before.
                                try {
                                    if (!infoValue[i][j].equals("--")) {
                                        dratetoTextView2.setStkItemKey(infoValue[i][j]);
                                        dratetoTextView2.setSTKItem(itemData);
                                        if (!STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]).equals(
                                                STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]))) {
                                            flashLine(percentRelativeLayout.getChildAt(2));
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            dratetoTextView2.invalidate();
                        }
                    }
                }
            } else {
                // 一般股票

                if (DEBUG)
                    Log.d(TAG, "一般股票");

                // In the "GENERAL" grids each cell is looked up first and skipped when the tag is
                // missing. The branch then depends on whether both the new and the snapshot value
                // are non-null.
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {

                        PercentRelativeLayout percentRelativeLayout = (PercentRelativeLayout) mainLayout
                                .findViewWithTag(infoValue[i][j]);

                        if (percentRelativeLayout != null) {
                            DratetoTextView dratetoTextView2 = (DratetoTextView) percentRelativeLayout
                                    .getChildAt(1);
                            dratetoTextView2.setText(null);

                            if ((STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]) != null) && (mTmpItemData != null)
                                    && (STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]) != null)) {

                                if (infoValue[i][j].equals("ADV_PRICE")) {
                                    if (DEBUG)
                                        Log.d(TAG, "StkItemKey.ADV_PRICE");

                                    STKItemUtility.calAdveragePrice(itemData);
                                    STKItemUtility.calAdveragePrice(mTmpItemData);

                                    dratetoTextView2.setText(itemData.advDeal);
                                    // A placeholder average of "--" is drawn white; any real value
                                    // is yellow.
                                    dratetoTextView2.setTextColor(itemData.advDeal.equals("--") ? Color.WHITE : Color.YELLOW);

                                    if (!STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]).equals(
                                            STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]))) {
                                        flashLine(percentRelativeLayout.getChildAt(2));
                                    }
                                } else if (infoValue[i][j].equals("NOFFSET")) {
                                    if (DEBUG)
                                        Log.d(TAG, "StkItemKey.NOFFSET");

                                    // 未平

                                    dratetoTextView2.setStkItemKey(infoValue[i][j]);
                                    // NOFFSET and RECKON are bound by key to the new item and
                                    // flash when the snapshot's value differs.
                                    dratetoTextView2.setSTKItem(itemData);

                                    if (!STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]).equals(
                                            STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]))) {
                                        flashLine(percentRelativeLayout.getChildAt(2));
                                    }
                                } else if (infoValue[i][j].equals("RECKON")) {
                                    if (DEBUG)
                                        Log.d(TAG, "StkItemKey.RECKON");

                                    dratetoTextView2.setStkItemKey(infoValue[i][j]);
                                    dratetoTextView2.setSTKItem(itemData);

                                    if (!STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]).equals(
                                            STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]))) {
                                        flashLine(percentRelativeLayout.getChildAt(2));
                                    }
                                } else if (infoValue[i][j].equals("CAPITAL")) {
                                    if (DEBUG)
                                        Log.d(TAG, "StkItemKey.CAPITAL");

                                    // 股本
                                    dratetoTextView2.setText(FinanceFormat.formatVolume(activity, itemData.marketType, itemData.capital));

                                    if (!STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]).equals(
                                            STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]))) {
                                        flashLine(percentRelativeLayout.getChildAt(2));
                                    }
                                } else if (infoValue[i][j].equals("INSIDE")) {
                                    if (DEBUG)
                                        Log.d(TAG, "StkItemKey.INSIDE");

                                    // Both modes show insideVolume the same way. The old version
                                    // compares the raw fields, and the other modes compare through
                                    // getSTKItemColumn.
                                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {

                                        dratetoTextView2.setText(itemData.insideVolume);
                                        dratetoTextView2.setTextColor(itemData.insideVolume == null ?
                                                Color.WHITE : Color.GREEN);

                                        if (!mTmpItemData.insideVolume.equals(itemData.insideVolume)) {
                                            flashLine(percentRelativeLayout.getChildAt(2));

                                        }
                                    } else {
                                        dratetoTextView2.setText(itemData.insideVolume);
                                        dratetoTextView2.setTextColor(itemData.insideVolume == null ?
                                                Color.WHITE : Color.GREEN);

                                        if (!STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]).equals(
                                                STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]))) {

                                            flashLine(percentRelativeLayout.getChildAt(2));

                                        }
                                    }
                                } else if (infoValue[i][j].equals("OUTSIDE")) {
                                    // 外盤

                                    if (DEBUG)
                                        Log.d(TAG, "StkItemKey.OUTSIDE");

                                    // outsideVolume is recomputed on both items before display. A
                                    // value of "0" is drawn white and anything else red.
                                    STKItemUtility.calOutsideVol(itemData);
                                    STKItemUtility.calOutsideVol(mTmpItemData);

                                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
                                        dratetoTextView2.setText(itemData.outsideVolume);
                                        dratetoTextView2.setTextColor(itemData.outsideVolume.equals("0") ? Color.WHITE
                                                : Color.RED);

                                        if (!mTmpItemData.outsideVolume.equals(itemData.outsideVolume)) {
                                            flashLine(percentRelativeLayout.getChildAt(2));
                                        }
                                    } else {
                                        dratetoTextView2.setText(itemData.outsideVolume);
                                        dratetoTextView2.setTextColor(itemData.outsideVolume.equals("0") ? Color.WHITE
                                                : Color.RED);

                                        if (!STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]).equals(
                                                STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]))) {
                                            flashLine(percentRelativeLayout.getChildAt(2));
                                        }
                                    }
                                } else if (infoValue[i][j].equals("STARTDAY")) {
                                    if (DEBUG)
                                        Log.d(TAG, "StkItemKey.STARTDAY");

                                    dratetoTextView2.setStkItemKey(infoValue[i][j]);
                                    dratetoTextView2.setSTKItem(itemData);

                                    if (!STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]).equals(
                                            STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]))) {
                                        flashLine(percentRelativeLayout.getChildAt(2));
                                    }
                                } else if (infoValue[i][j].equals("UP_PRICE")) {

                                    // Whether limits apply is checked on mItemData, but the prices
                                    // shown come from the snapshot.
                                    if (MarketType.hasUpAndDownPrice(mItemData)) {
                                        dratetoTextView2.setText(FinanceFormat.formatPrice(this.mTmpItemData.marketType, this.mTmpItemData.upPrice));
                                    } else {
                                        dratetoTextView2.setText("--");
                                    }

                                    dratetoTextView2.setTextColor(Color.WHITE);
                                } else if (infoValue[i][j].equals("DOWN_PRICE")) {

                                    if (MarketType.hasUpAndDownPrice(mItemData)) {
                                        dratetoTextView2.setText(FinanceFormat.formatPrice(this.mTmpItemData.marketType, this.mTmpItemData.downPrice));
                                    } else {
                                        dratetoTextView2.setText("--");
                                    }

                                    dratetoTextView2.setTextColor(Color.WHITE);
                                } else if (infoValue[i][j].equals("YCLOSE_2")) {

                                    // YCLOSE_2 is rebound to the new item without a flash check.
                                    dratetoTextView2.setStkItemKey(infoValue[i][j]);
                                    dratetoTextView2.setSTKItem(itemData);

                                } else {

                                    // Remaining keys get no new text or binding here; in the old
                                    // version without the new detail they may still flash when
                                    // their value changed.
                                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
                                        if (!infoValue[i][j].equals("--")) {
                                            if (!STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]).equals(
                                                    STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]))) {
                                                flashLine(percentRelativeLayout.getChildAt(2));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Reached when the new value, the snapshot value or the snapshot
                                // itself is missing. "NO" hides the value view, and other keys are
                                // rebound. A flash follows when the snapshot lacks the value but
                                // the new item has it, or when both exist and differ; for instance
                                // a snapshot value of null and a new value of "12" flash.
                                if (infoValue[i][j].equals("NO")) {
                                    dratetoTextView2.setVisibility(View.INVISIBLE);
                                } else if (!infoValue[i][j].equals("--")) {

                                    if (DEBUG)
                                        Log.d(TAG, "!infoValue[i][j].equals(--)");

                                    dratetoTextView2.setStkItemKey(infoValue[i][j]);
                                    dratetoTextView2.setSTKItem(itemData);

                                    if (STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]) == null) {
                                        if (STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]) != null) {

                                            flashLine(percentRelativeLayout.getChildAt(2));

                                        }
                                    } else if (!STKItemUtility.getSTKItemColumn(mTmpItemData, infoValue[i][j]).equals(
                                            STKItemUtility.getSTKItemColumn(itemData, infoValue[i][j]))) {
                                        flashLine(percentRelativeLayout.getChildAt(2));

                                    }
                                }
                            }

                            // The redraw of each cell is guarded separately, so a failure is
                            // printed and the loop moves on to the next cell.
                            try {
                                dratetoTextView2.invalidate();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    if (i == showInOutBarRow) {
                        // 內外比

                        View outInBar = mainLayout.findViewWithTag("InOutBar" + i);

                        if (outInBar != null) {
                            setViewInOutBar(outInBar);
                        }

                    }
                }
            }
        }
    }

    /**
     * Chooses between the error panel and the grid. An item with an error shows its error text
     * followed by the DETAIL_QUOTE_TEXT property and hides the grid. Otherwise the grid is shown,
     * and it is bound only when the item has a market type.
     */
    private void updateView() {
        if (mItemData == null) {
            return;
        }

        if (DEBUG) {
            Log.d(TAG, "updateView");
        }

        if (mItemData.error != null) {

            errorMessage = mItemData.error + getMessageProperties(activity).getProperty("DETAIL_QUOTE_TEXT");
            mainLayout.setVisibility(View.GONE);
            ((TextView) viewNotSupport.findViewWithTag("Text")).setText(errorMessage);
            viewNotSupport.setVisibility(View.VISIBLE);
            viewNotSupport.findViewWithTag("Text").setVisibility(View.VISIBLE);

            return;
        } else {
            mainLayout.setVisibility(View.VISIBLE);
            viewNotSupport.setVisibility(View.GONE);
        }

        if (mItemData.marketType != null) {
            initView();
        }
    }

    /**
     * Clears every queued message and callback of the handler so nothing meant for the previous
     * stock runs; the rebuild itself arrives later through the stock-change message.
     */
    @Override
    public void changeStock() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Status 0 compares the reported server name with the two names PublishTelegram gives for the
     * item's code. A match with the first one refreshes the grid when WINDOWS_STATUS is 2, and a
     * match with the second one registers the code with that server outside composite mode. Any
     * other status only dismisses the host's progress dialog.
     */
    @Override
    protected void handleNetworkStatus(NetworkStatus status) {
        if (status.status == 0) {
            PublishTelegram publish = PublishTelegram.getInstance();

            if (status.serverName.equals(publish.getServerName(mItemData.code, true))) {
                if (AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS) == 2)
                    handler.sendEmptyMessage(HANDLER_REFRESH_DATA);
            } else if (status.serverName.equals(publish.getServerName(mItemData.code, false))) {
                if (!isComposite)
                    publish.register(publish.getServerName(mItemData.code, false), mItemData.code);
            }
        } else {
            host.dismissProgressDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            getActionBar().hide();
        }

        // A composite fragment in multiple-window mode that is not in simple mode reports request
        // code 1 with RESULT_CANCELED to its parent fragment.
        if (isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            if (!arguments.getBoolean("Simple")) {
                getParentFragment().onActivityResult(
                        1, Activity.RESULT_CANCELED,
                        null);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // In the old layouts, landscape hides the grid and portrait shows it again and rebuilds it
        // through refreshData. Both steps are skipped before onCreateView has set mainLayout.
        if (isShowOldMode() || ((CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) && !isNewStockDetail)) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mainLayout != null)
                    mainLayout.setVisibility(View.GONE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mainLayout != null) {
                    mainLayout.setVisibility(View.VISIBLE);
                    refreshData();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without saved state the item comes from the arguments, or from the shared composite data
        // in composite mode. With saved state it comes from the saved "stkItem". In both cases the
        // snapshot starts as a copy of it, so the first update compares against the opening
        // values.
        if (savedInstanceState == null) {
            if (isComposite)
                mItemData = (STKItem) Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
            else
                mItemData = (STKItem) arguments.getParcelable("stkItem");
            mTmpItemData = new STKItem();
            STKItemUtility.updateItem(mTmpItemData, mItemData, true);
            isNewStockDetail = arguments.getBoolean("NewStockDetail");
            isOddLotView = arguments.getBoolean("IsOddLotView");
        } else {

            if (isComposite)
                mItemData = (STKItem) Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
            else
                mItemData = (STKItem) savedInstanceState.getParcelable("stkItem");

            mTmpItemData = new STKItem();
            STKItemUtility.updateItem(mTmpItemData, mItemData, true);
            isNewStockDetail = savedInstanceState.getBoolean("NewStockDetail");
            isOddLotView = savedInstanceState.getBoolean("IsOddLotView");
        }

        // The properties are loaded here, before onCreateView; getColumn and the handler read
        // every label and message through them.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        if (activity.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_DEFAULT) {
            margin = 2;
        } else {
            margin = 4;
        }

        loadRes();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        if (!isComposite)
            openNetworkListener(inflater, container, savedInstanceState);

        // Window-change events are registered for composite fragments that are not a composite
        // child, and for odd-lot views in composite mode. mWindowState is read first, so the row
        // visibility below uses the current window state.
        if (isComposite && (!isCompositeChild || isOddLotView)) {
            mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
        }

        layout_2 = inflater.inflate(R.layout.activity_empty, container, false);

        if (CommonUtility.isLayoutResponseDebug(activity)) {
            CommonUtility.showLayoutResponseTime(TAG, layout_2);
        }

        mainLayout = (LinearLayout) layout_2.findViewById(R.id.view_main);

        // Multiple-window mode gives a transparent root. The old version without the new detail
        // and the other modes set black backgrounds, and the other modes add the black shape
        // drawable to the grid.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            layout_2.setBackgroundColor(Color.TRANSPARENT);
        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
            layout_2.setBackgroundColor(Color.BLACK);
            mainLayout.setBackgroundColor(Color.BLACK);
            layout_2.setBackgroundResource(0);
            mainLayout.setBackgroundResource(0);
        } else {
            layout_2.setBackgroundColor(Color.BLACK);
            mainLayout.setBackgroundColor(Color.BLACK);
            mainLayout.setBackgroundResource(R.drawable.shape_black);
        }
        row1 = (LinearLayout) mainLayout.findViewById(R.id.row1);
        row2 = (LinearLayout) mainLayout.findViewById(R.id.row2);
        row3 = (LinearLayout) mainLayout.findViewById(R.id.row3);
        row4 = (LinearLayout) mainLayout.findViewById(R.id.row4);
        row5 = (LinearLayout) mainLayout.findViewById(R.id.row5);
        row6 = (LinearLayout) mainLayout.findViewById(R.id.row6);
        // Row six starts hidden; initView shows it again only for six-row grids.
        row6.setVisibility(View.GONE);

        // Odd-lot rows start out like the window-change handler sets them: two visible rows for
        // state 2, four otherwise.
        if (isOddLotView) {
            if (mWindowState == 2) {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.GONE);
                row4.setVisibility(View.GONE);
                row5.setVisibility(View.GONE);
                row6.setVisibility(View.GONE);
            } else {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
                row4.setVisibility(View.VISIBLE);
                row5.setVisibility(View.GONE);
                row6.setVisibility(View.GONE);
            }
        }

        // The error panel is found by tag, hidden at start, and its text scaled to 16 ratio-width
        // pixels.
        viewNotSupport = (RelativeLayout) layout_2.findViewWithTag("ViewNotSupport");
        viewNotSupport.setVisibility(View.GONE);

        ((TextView)viewNotSupport.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        // The first binding runs here, after the rows and the error panel exist, since initView
        // and updateView use both.
        init();

        // Only the simple view in multiple-window mode listens for double taps; the touch result
        // is whatever the gesture detector returns.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple")) {
            final GestureDetector detector = new GestureDetector(activity, new GestureWindow());

            layout_2.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        }
        return layout_2;
    }

    /**
     * onDown returns true so the detector's result for the down event is true and the view keeps
     * receiving the rest of the gesture. A double tap then reports request code 100 to the parent,
     * with the "Area" argument as result code.
     */
    private class GestureWindow extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * Removes the window-change observer for composite fragments that are not a composite child,
     * and drops queued messages so nothing runs against the destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (isComposite && !isCompositeChild) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
        }

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Composite fragments save only lastCode, since onCreate reloads their item from the shared
     * composite data; others save the item itself. The odd-lot flag is saved in both cases.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (isComposite)
            outState.putString("LastCode", lastCode);
        else
            outState.putParcelable("stkItem", mItemData);
        outState.putBoolean("IsOddLotView", isOddLotView);
    }

    @Override
    public void pushStock(STKItem oriStock, STKItem newStock) {
        // This sets the ready flag directly, so a push that arrives before the callback's first
        // full build still gets drawn. The message carries oriStock, the whole updated item, which
        // the handler takes as mItemData outside composite mode.
        isUpdateReady = true;
        // Posting the item to the handler moves the drawing onto the handler's thread, where the
        // snapshot ordering of the push case applies.
        handler.obtainMessage(HANDLER_PUSH_STOCK_DATA, oriStock).sendToTarget();
    }

    /**
     * Rebuilds the grid for the current item; the handler, onConfigurationChanged and outside
     * callers all reach init through here.
     */
    @Override
    public void refreshData() {
        init();
    }

    /**
     * Replaces the shown item without redrawing. When the code matches the snapshot's, the
     * snapshot is refreshed in place; otherwise a fresh snapshot is made from the new item. For
     * instance a switch to another code starts a new snapshot equal to that item, so its first
     * update compares against its own opening values.
     */
    @Override
    public void setSTKItem(STKItem stock) {

        if (mTmpItemData != null && mTmpItemData.code.equals(stock.code)) {
            STKItemUtility.updateItem(mTmpItemData, stock,
                    true);
        } else {
            mTmpItemData = new STKItem();
            STKItemUtility.updateItem(mTmpItemData, stock,
                    true);
        }

        mItemData = stock;
    }

    /**
     * Window changes are forwarded only in odd-lot view, with the before and after states from
     * oldData as arg1 and arg2, and mWindowState takes the after state at once. A stock push
     * snapshots the current item, takes the new one from AppInfo's composite data, allows updates
     * and sends a push message without obj, which is why the push handler ignores msg.obj in
     * composite mode.
     */
    @Override
    public void updateChange(EnumSet.ObserverType event, Bundle oldData, Bundle newData) {
        if (event == EnumSet.ObserverType.WINDOW_CHANGE) {
            if (isOddLotView) {
                Message message = new Message();
                message.what = HANDLER_WINDOW_CHANGE;
                message.arg1 = oldData.getInt("BEFORE_STATUS");
                mWindowState = message.arg2 = oldData.getInt("AFTER_STATUS");
                handler.sendMessage(message);
            }
        } else if (event == EnumSet.ObserverType.STOCK_PUSH) {
            STKItemUtility.updateItem(mTmpItemData, mItemData, true);
            mItemData = (STKItem) AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
            isUpdateReady = true;
            handler.sendEmptyMessage(HANDLER_PUSH_STOCK_DATA);
        }
    }
}
