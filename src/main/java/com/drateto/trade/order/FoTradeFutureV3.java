/*
 * Drives the futures order-entry screen. It loads the product list from configuration, queries the
 * contract months of the chosen product, and lets the user pick one month (single entry) or two
 * legs (spread entry). It then fetches a full quote, subscribes to price pushes, and finally
 * validates, signs and sends the order telegram. Network replies arrive on callbacks and only post
 * message codes to stk_handler, which runs each step on the UI thread: sendStkRange,
 * HANDLE_GET_RANGE, getStkRange, setDefaultItem, HANDLE_GET_STK, getStkData, the GETSTK reply,
 * then HANDLE_UPDATE_ITEM_DATA and a delayed HANDLE_ORDER_PUSH. Submission runs doConfirm,
 * SHOW_CONFIRM_ORDER, onOrderConfirm, ComfirmDialog, SendOrder, RunSignData and SendTPCommand,
 * ending in the W1011 reply. Shared state across these steps includes stockItem, the leg
 * selections mSelectItem and mSelectItem2, signedPriceMode, and the preset order array spareNames
 * that spareFlag0 marks as pending.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.FOTradeTypeSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FoTradeFutureV3 extends FuturesOptionsBaseTrade implements ICallback {

    /**
     * Message codes for stk_handler; each one names a step that must run on the handler's thread.
     * The values only need to be distinct, which is why HANDLE_ORDER_PUSH, SHOW_CONFIRM_ORDER and
     * CLEAN_VIEW are not declared in numeric order.
     */
    private static final int HANDLE_GET_RANGE = 0;

    /**
     * Requests the full quote for the code that getFuturesDiffIdCode builds from the current leg
     * selections, so mSelectItem must be set before this code is sent.
     */
    private static final int HANDLE_GET_STK = 1;

    /**
     * Sent by pushStockData after a push has been merged into stockItem; it only redraws the
     * best-five and price detail views and leaves the price field alone.
     */
    private static final int HANDLE_GET_PUSH = 2;

    /**
     * Sent after a GETSTK reply. It either restores the saved order condition after a reconnect or
     * applies the preset and the default price.
     */
    private static final int HANDLE_UPDATE_ITEM_DATA = 3;

    /**
     * Fetches the FUT file once; the GETFILE reply fills FODATA, which transfid reads when raw
     * data is built for signing.
     */
    private static final int HANDLE_FUT_DATA = 4;

    /**
     * Fetches the POPU_F list once; while POPULAR_FDATA is still null this code is sent instead of
     * HANDLE_POPULAR_LIMIT.
     */
    private static final int HANDLE_POPULAR_LIST_F = 5;

    /**
     * Applies the per-product popular limit from POPU_MAP through CheckPopuLimit; it needs
     * POPU_MAP to be filled already.
     */
    private static final int HANDLE_POPULAR_LIMIT = 6;

    /**
     * Sent after an order reply when clearDataAfterOrder() is true, to blank the form for the next
     * order.
     */
    private static final int HANDLE_CLEAR_DATA = 7;

    private static final int CLEAN_VIEW = 10;

    /**
     * Sent one second after a quote arrives, to subscribe pushes for the selected contract. It
     * does nothing while a needed leg is still missing.
     */
    private static final int HANDLE_ORDER_PUSH = 8;

    /**
     * Lets the trading-session query callback in doConfirm hand control back to onOrderConfirm on
     * the handler thread.
     */
    private static final int SHOW_CONFIRM_ORDER = 9;

    /**
     * Shows the current price type. Several methods compare its text with 限價 to decide whether the
     * price field holds a number that may be stepped or replaced by a tapped price.
     */
    private Button BTN_PRICE;

    /**
     * Buy/sell choice of the first leg, or of the only leg in single mode; its listener is rg_BS.
     */
    private RadioGroup RG_BS;

    /**
     * Order condition group; getOrcn maps ROD to an empty code, FOK to 1 and IOC to 2.
     */
    private RadioGroup RG_ORCN;

    /**
     * Position-type group; fo reads the selected code and display name from it when an order is
     * built.
     */
    private RadioGroup RG_OTRADE;

    /**
     * Shows the product name; its tag holds the product code that getStkRange queries.
     */
    private TextView TV_ITEMID;

    /**
     * Shows the first leg's month; its tag holds the month code that setDataToSelectItem reads
     * back.
     */
    private TextView TV_MONTH;

    /**
     * Lines of the FUT file in code=value form. It is null until the GETFILE reply arrives, and
     * transfid searches it.
     */
    private String[] FODATA = null;

    /**
     * Gate for setDefaultItem. It starts true and both branches of rg_MODE set it to true again.
     */
    private boolean isFODEF = true;

    /**
     * First-leg choice: row index, month code, display month and side. clearViewData sets it to
     * null, or to an empty instance when tpProdId is TCB, so readers such as HANDLE_ORDER_PUSH
     * check it before use.
     */
    private SelectItem mSelectItem;

    /**
     * Raw quote items of the last month query, without the entries whose code starts with *.
     */
    private ArrayList<STKItem> stk;

    /**
     * Single contract months of the current product. It stays null until the first month query
     * answers, and rg_MODE and btn_select_month treat null as "no product loaded yet".
     */
    private ArrayList<FutureListItem> fo_f_list;

    /**
     * Product names and product codes from configuration, parallel by index so that fo_products[i]
     * is the name of fo_products_code[i].
     */
    private String[] fo_products;

    private String[] fo_products_code;

    /**
     * Buy/sell choice of the second leg, used only in spread mode; its listener is rg_BS2.
     */
    private RadioGroup RG_BS2;

    private TextView TV_MONTH2;

    /**
     * Second-leg choice. setDefaultItem or the spread picker create it only when signedPriceMode
     * is on.
     */
    private SelectItem mSelectItem2;

    /**
     * Spread pairs from the month query, each with a code of the form X/Y and two display months.
     */
    private ArrayList<FutureListItem> fo_f_list2;

    /**
     * Switches between single entry (RB_SINGLE) and spread entry (RB_MULT). It stays disabled
     * until the first quote has been handled.
     */
    RadioGroup modeGroup;

    /**
     * Shared position-type setup; it owns the four position buttons and decides which are shown
     * for single or spread entry.
     */
    private FOTradeTypeSetup fo;

    /**
     * Price-type menus built in onCreate. The position picked in a menu goes straight to
     * setOrderPriceType, so each array must list limit, market and range market in the order of
     * PRICE_LIMIT, PRICE_MARKET and PRICE_RANGE.
     */
    private String[] fo_price;

    /**
     * Limit, market and range market, offered when tpParameters.isNPRICEFLAG() is true.
     */
    private String[] fo_price_PLUS;

    /**
     * Limit only, offered when the popular flag has restricted the product to limit orders.
     */
    private String[] fo_price_COLD;

    /**
     * Keeps the first leg's radio buttons and the page colour in step with the chosen side. In
     * spread mode the legs must be opposite: choosing buy on leg 1 while leg 2 is buy flips leg 2
     * to sell, and the page takes the colour of leg 2's side. checkflag2 is cleared around that
     * flip, so rg_BS2, which fires inside those setChecked calls, does not flip leg 1 back in
     * turn.
     */
    private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setTextColor(0xffa3aeb2);
            ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setTextColor(0xffa3aeb2);

            // Both labels were reset to grey just above, so only the side checked here ends up
            // white.
            if (checkedId == R.id.f_rb_buy) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setTextColor(0xffffffff);

                // checkflag is false while rg_BS2 is flipping this leg. In that case the
                // single-mode colour below is painted, and rg_BS2 overwrites it with its own
                // colour right after.
                if (signedPriceMode && checkflag) {
                    if (((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).isChecked()) {
                        checkflag2 = false;
                        ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);
                        ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(false);
                        checkflag2 = true;

                        int color = BaseTrade.backgroundSellColor;
                        orderView.setBackgroundColor(getResources().getColor(color));
                        priceSeekBar.setBackGroundDrawable(2, color);
                    } else {
                        int color = BaseTrade.backgroundSellColor;
                        orderView.setBackgroundColor(getResources().getColor(color));
                        priceSeekBar.setBackGroundDrawable(2, color);
                    }

                } else {
                    int color = BaseTrade.backgroundBuyColor;
                    orderView.setBackgroundColor(getResources().getColor(color));
                    priceSeekBar.setBackGroundDrawable(1, color);
                }

            } else if (checkedId == R.id.f_rb_sell) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setTextColor(0xffffffff);

                // Mirror of the buy case: selling leg 1 while leg 2 also sells flips leg 2 to buy,
                // and the page shows buy colour for leg 2.
                if (signedPriceMode && checkflag) {
                    if (((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).isChecked()) {
                        checkflag2 = false;
                        ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(false);
                        ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);
                        checkflag2 = true;

                        int color = BaseTrade.backgroundBuyColor;
                        orderView.setBackgroundColor(getResources().getColor(color));
                        priceSeekBar.setBackGroundDrawable(1, color);
                    } else {
                        int color = BaseTrade.backgroundBuyColor;
                        orderView.setBackgroundColor(getResources().getColor(color));
                        priceSeekBar.setBackGroundDrawable(1, color);
                    }

                } else {
                    int color = BaseTrade.backgroundSellColor;
                    orderView.setBackgroundColor(getResources().getColor(color));
                    priceSeekBar.setBackGroundDrawable(2, color);
                }
            } else if (checkedId == -1) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(false);
                int color = BaseTrade.backgroundNoneColor;
                orderView.setBackgroundColor(getResources().getColor(color));
                priceSeekBar.setBackGroundDrawable(0, color);
            }
        }
    };

    /**
     * Second-leg counterpart of rg_BS. Outside spread mode, or while rg_BS is flipping this leg
     * (checkflag2 false), only the label colours change. When leg 2 takes the same side as leg 1,
     * leg 1 is flipped with checkflag cleared, so rg_BS paints its single-mode colour without
     * flipping leg 2 again. The colour of leg 2's side, painted here afterwards, is what remains
     * on screen.
     */
    private RadioGroup.OnCheckedChangeListener rg_BS2 = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setTextColor(0xffa3aeb2);
            ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setTextColor(0xffa3aeb2);

            if (checkedId == R.id.f_rb_buy2) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setTextColor(0xffffffff);

                if (signedPriceMode && checkflag2) {
                    if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked()) {
                        checkflag = false;
                        ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
                        checkflag = true;

                        int color = BaseTrade.backgroundBuyColor;
                        orderView.setBackgroundColor(getResources().getColor(color));
                        priceSeekBar.setBackGroundDrawable(1, color);
                    } else {
                        int color = BaseTrade.backgroundBuyColor;
                        orderView.setBackgroundColor(getResources().getColor(color));
                        priceSeekBar.setBackGroundDrawable(1, color);
                    }
                }
            } else if (checkedId == R.id.f_rb_sell2) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setTextColor(0xffffffff);

                if (signedPriceMode && checkflag2) {
                    if (((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked()) {
                        checkflag = false;
                        ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(false);
                        ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
                        checkflag = true;

                        int color = BaseTrade.backgroundSellColor;
                        orderView.setBackgroundColor(getResources().getColor(color));
                        priceSeekBar.setBackGroundDrawable(2, color);
                    } else {
                        int color = BaseTrade.backgroundSellColor;
                        orderView.setBackgroundColor(getResources().getColor(color));
                        priceSeekBar.setBackGroundDrawable(2, color);
                    }
                }
            } else if (checkedId == -1) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(false);

                int color = BaseTrade.backgroundNoneColor;
                orderView.setBackgroundColor(getResources().getColor(color));
                priceSeekBar.setBackGroundDrawable(0, color);
            }
        }
    };

    /**
     * Switches between single and spread entry. Without a loaded month list, the change is undone
     * by checking the last accepted button again. That check re-enters this listener, which checks
     * the same button once more; the group ignores a check of the button already checked, so the
     * loop ends.
     */
    private RadioGroup.OnCheckedChangeListener rg_MODE = new RadioGroup.OnCheckedChangeListener() {

        // Last mode that was accepted, used to revert a change made before any month list exists.
        private int OriginalCheckedID = R.id.RB_SINGLE;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (fo_f_list == null) {
                group.check(OriginalCheckedID);
                return;
            }

            if (checkedId == R.id.RB_SINGLE) {
                isFODEF = true;
                signedPriceMode = false;
                // Single prices are positive decimals; spread prices are differences between two
                // legs and may be negative, hence the signed flag in the other branch.
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                OriginalCheckedID = R.id.RB_SINGLE;
                onModeChanged();
            } else if (checkedId == R.id.RB_MULT) {
                isFODEF = true;
                signedPriceMode = true;
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                OriginalCheckedID = R.id.RB_MULT;
                onModeChanged();
            }

            // The form is rebuilt for the new mode. When a product is already shown, row 0 of the
            // month list for that mode is selected and quoted again.
            clearViewData();
            initMultView();

            if (!TV_ITEMID.getText().toString().equals("")) {
                setDefaultItem(0);
            }
        }

    };

    /**
     * Moves a price one step along the seek bar's price ladder, or describes the step size.
     * boundaryMode selects the action: 1 steps up, 2 steps down and 0 returns the gap text. The
     * ladder branches reset it to 0, so callers set it before each call. The text must be a number
     * or one of the labels handled first; any other text would make Float.valueOf throw.
     */
    private String masurePrice(String strprice) {
        String str = "";
        // 沒股票資料不進行設定
        if (stockItem == null)
            return strprice;

        if (strprice.equals(""))
            return strprice;

        // Labels are turned into prices first: text containing 漲停 becomes upPrice, 跌停 becomes
        // downPrice, and 定價 or 平盤 becomes yClose. With boundaryMode 0 a label yields an empty
        // string instead of a gap.
        if (strprice.contains("漲停") || strprice.contains("跌停") || strprice.contains("定價") || strprice.contains("平盤")) {
            if (boundaryMode == 0) {
                return "";
            } else if (boundaryMode == 1 || boundaryMode == 2) {
                if (strprice.contains("漲停")) {
                    strprice = stockItem.upPrice;
                } else if (strprice.contains("跌停")) {
                    strprice = stockItem.downPrice;
                } else if (strprice.contains("定價") || strprice.contains("平盤")) {
                    strprice = stockItem.yClose;
                    if (stockItem.deal.equals("0") || stockItem.deal.equals("")) {
                        strprice = stockItem.yClose;
                    }
                }
            }
            priceInput.setTextColor(Color.WHITE);
            priceInput.setEnabled(true);
        }

        // Ladder = lowerPrice in reverse order, then yClose, then upperPrice. Stepping up takes
        // the next index and stepping down the previous one.
        if (priceSeekBar.getLimitUpDown() && priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
            List<String> spray = new ArrayList<String>();
            List<Float> spray_f = new ArrayList<Float>(); // 用於尋找最接近點位
            for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
                spray.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
            }
            spray.add(stockItem.yClose);
            spray.addAll(priceSeekBar.upperPrice);

            for (String s : spray) {
                spray_f.add(Float.valueOf(s));
            }
            float strfloatPrice = Float.valueOf(strprice); // INPUT的值
            float unEqual = 0.0f;
            // The nearest ladder entry is found by absolute difference, and on ties the earlier
            // index is kept because the test is strict. For a ladder 99, 99.5, 100, 100.5, 101 and
            // input 100.3, index 3 (100.5, off by 0.2) beats 100 (off by 0.3). Stepping up then
            // gives 101 and stepping down gives 100.
            float minUnEqual = Math.abs(spray_f.get(0) - strfloatPrice);
            int maxIndex = 0;
            for (int j = 0; j < spray_f.size(); j++) {
                unEqual = Math.abs(spray_f.get(j) - strfloatPrice);
                if (minUnEqual > unEqual) {
                    maxIndex = j;
                    minUnEqual = Math.abs(spray_f.get(j) - strfloatPrice);
                }
            }

            // Gap mode returns one number when both neighbours are equally far, otherwise both
            // gaps labelled up and down. At either end of the ladder a neighbour is missing, the
            // exception is only printed, and an empty string is returned.
            if (boundaryMode == 0) {
                try {
                	float nextToTopGap =  Float.valueOf(spray_f.get(maxIndex + 1)) - Float.valueOf(spray_f.get(maxIndex));
                	float nextToBottomGap = Float.valueOf(spray_f.get(maxIndex)) - Float.valueOf(spray_f.get(maxIndex - 1));
                	
                	if(nextToTopGap == nextToBottomGap)
                		str = Float.toString(nextToTopGap);
                	else
                		str = "向上:" + Float.toString(nextToTopGap)+ "向下" + Float.toString(nextToBottomGap);
                } catch (IndexOutOfBoundsException e) {
                	e.printStackTrace();
                }
                
            } else if (boundaryMode == 1) {
                try {
                    str = spray.get(maxIndex + 1);
                } catch (IndexOutOfBoundsException e) {
                    str = stockItem.upPrice;
                }
            } else if (boundaryMode == 2) {
                try {
                    str = (spray.get(maxIndex - 1));
                } catch (IndexOutOfBoundsException e) {
                    str = stockItem.downPrice;
                }
            }
            boundaryMode = 0;
        } else if (!priceSeekBar.getLimitUpDown() && priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
            List<String> spray = new ArrayList<String>();
            List<Float> spray_f = new ArrayList<Float>(); // 用於尋找最接近點位

            for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
                spray.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
            }

            spray.add(stockItem.yClose);
            spray.addAll(priceSeekBar.upperPrice);

            for (String s : spray) {
                spray_f.add(Float.valueOf(s));
            }

            float strfloatPrice = Float.valueOf(strprice); // INPUT的值
            float unEqual = 0.0f;
            float minUnEqual = Math.abs(spray_f.get(0) - strfloatPrice);
            int maxIndex = 0;
            for (int j = 0; j < spray_f.size(); j++) {
                unEqual = Math.abs(spray_f.get(j) - strfloatPrice);
                if (minUnEqual > unEqual) {
                    maxIndex = j;
                    minUnEqual = Math.abs(spray_f.get(j) - strfloatPrice);
                }
            }
            String outputtick = null;
            // Tick size for the current price. 0.01 is used when the lookup throws
            // NullPointerException because no tick data exists.
            try {
                // 計算tick
                outputtick = priceSeekBar.getTick(stockItem.marketType, priceSeekBar.getKey(), stockItem.type, strprice, true).tick;
            } catch (NullPointerException e) {
                outputtick = "0.01";
            }

            if (boundaryMode == 0) {
                try {
                    float nextToTopGap =  Float.valueOf(spray_f.get(maxIndex + 1)) - Float.valueOf(spray_f.get(maxIndex));
                	// 下檔可能沒有多一檔，因此多判斷
                	float nextToBottomGap = 0.01f;
                	if(maxIndex !=0){
                    	nextToBottomGap = Float.valueOf(spray_f.get(maxIndex)) - Float.valueOf(spray_f.get(maxIndex - 1));
                	}
                	
                	if(nextToTopGap == nextToBottomGap)
                		str = Float.toString(nextToTopGap);
                	else
                		str = "向上:" + Float.toString(nextToTopGap)+ "向下" + Float.toString(nextToBottomGap);
                	
                } catch (IndexOutOfBoundsException e) {
                    // Only the upper neighbour can be missing here, since the lower gap is
                    // guarded, so the tick size is returned as the gap.
                    str = outputtick + "";
                }
            } else if (boundaryMode == 1) {
                try {
                	if (maxIndex < spray.size())
                        str = spray.get(maxIndex + 1);
                    else
                        str = strprice;
                } catch (IndexOutOfBoundsException e) {
                	// Beyond the top of the ladder the price grows by one tick through
                	// MathUtility.add, which works on the text values.
                	str = MathUtility.add(strprice, outputtick);
                }
            } else if (boundaryMode == 2) {
                try {
                    int tmp = maxIndex - 1;
                    str = spray.get(tmp);
                } catch (IndexOutOfBoundsException e) {
                    // Below the bottom of the ladder the price drops by one tick, but a price of
                    // 0.01 or less is returned unchanged.
                    if (Float.valueOf(strprice) > 0.01) {
                        str = MathUtility.sub(strprice, outputtick);
                    } else {
                        str = strprice;
                    }
                }
            }
            boundaryMode = 0;
        } else {
            str = strprice;
        }

        return str;
    }

    /**
     * Y when CheckPopuLimit found the product restricted to limit orders; btn_price then offers
     * fo_price_COLD.
     */
    private String POPULAR_LIMIT_FLAG = "N";

    /**
     * Lines of the POPU_F file. It stays null until its GETFILE reply arrives and also marks
     * whether the file was already fetched.
     */
    private String[] POPULAR_FDATA = null;

    /**
     * Set before requesting POPU_F, so the GETFILE reply is stored as popular data instead of
     * FODATA.
     */
    private boolean isPOPU = false;

    /**
     * Name and code of the product shown. The code is stripped from every month code and is the
     * key into POPU_MAP.
     */
    private String tmpSelectNAME = "";

    private String tmpSelectID = "";

    /**
     * Row indexes of the chosen months in fo_f_list, filled by setDataToSelectItem and read by
     * CheckPopuShow.
     */
    private int selitem = 0;

    private int selitem2 = 0;

    /**
     * Popular settings by product code. Each value is a comma list whose first field is a month
     * count and second a Y/N limit-only flag, and the key FITEM holds the fallback.
     */
    private LinkedHashMap<String, String> POPU_MAP = new LinkedHashMap<String, String>();

    /**
     * Spread picker locks: true means that leg's row has been chosen and the buttons narrowed.
     * resetButtonGroup clears both, and the picker's confirm button is ignored until both are true
     * again.
     */
    private boolean isLocked = true;

    private boolean isLocked2 = true;

    /**
     * False only while one radio listener flips the other leg, so the other listener does not flip
     * back.
     */
    private boolean checkflag = true;

    private boolean checkflag2 = true;

    /**
     * The four position buttons in layout order; the first is the fallback when a preset position
     * cannot be matched.
     */
    private RadioButton[] rb_otradelist = new RadioButton[4];

    /**
     * FO setting from tpParameters; value 1 disables spread entry in onCreateView.
     */
    int foMode = 0;

    /**
     * Guards onOrderConfirm against a second entry while a confirmation is pending; every exit
     * path sets it back to true.
     */
    private boolean ORDERCHECK = true;

    /**
     * True when checkCurr showed a currency label; the confirm text then adds the currency name
     * after the price.
     */
    private boolean isShowCurr = false;

    /**
     * Copies pending preset order data from spareNames onto the form once: quantity, the first
     * leg's side and, for spreads, the second leg with spread mode switched on. spareFlag0 is
     * cleared at the start and spareNames at the end, so a later quote does not apply the preset
     * again.
     */
    public void doData() {
        spareFlag0 = false;
        if (spareNames == null)
            return;
        if (!TextUtils.isEmpty(spareNames[DATA_VOL]))
            quantityInput.setText(spareNames[DATA_VOL]);
        if (!TextUtils.isEmpty(spareNames[DATA_BS])) {
            if (spareNames[DATA_BS].equals("B")) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);

                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
            } else if (spareNames[DATA_BS].equals("S")) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);

                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
            }
        } else {
            if (spareNames[DATA_BS].equals("")) {
                // The listener is detached while clearing, so rg_BS does not react to the -1
                // check; the neutral colour is painted here instead.
                RG_BS.setOnCheckedChangeListener(null);
                RG_BS.clearCheck();
                RG_BS.setOnCheckedChangeListener(rg_BS);

                int color = BaseTrade.backgroundNoneColor;
                orderView.setBackgroundColor(getResources().getColor(color));
                priceSeekBar.setBackGroundDrawable(0, color);
            }
        }

        // 複式
        if (!TextUtils.isEmpty(spareNames[DATA_BS2])) {
            // A second-leg side in the preset means a spread order.
            signedPriceMode = true;
            ((RadioGroup) orderView.findViewById(R.id.SRG_MODE)).check(R.id.RB_MULT);

            if (spareNames[DATA_BS2].equals("B")) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));

            } else if (spareNames[DATA_BS2].equals("S")) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));

            }

        } else {
            // With no side for either leg, the second group is cleared the same way, listener
            // detached, so no colour change is triggered.
            if (spareNames[DATA_BS].equals("") && spareNames[DATA_BS2].equals("")) {

                RG_BS2.setOnCheckedChangeListener(null);
                RG_BS2.clearCheck();
                RG_BS2.setOnCheckedChangeListener(rg_BS2);
            }
        }
        spareNames = null;
    }

    /**
     * Leaving the page also drops the push registration that PushStock made on server P.
     */
    @Override
    public void doBackFunction() {
        super.doBackFunction();

        PublishTelegram.getInstance().deregister("P");
    }

    /**
     * When a preset is pending, the product index i is replaced by the position of spareNames[DATA_STOCKID]
     * in the product codes. An unknown code drops the preset and alerts the user instead of
     * querying.
     */
    private void sendStkRange(int i) {
        if (spareFlag0) {
            boolean found = false;
            for (int j = 0; j < fo_products.length; j++) {
                if (spareNames[DATA_STOCKID].equals(fo_products_code[j])) {
                    i = j;
                    found = true;
                    break;
                }
            }

            if (!found) {
                spareFlag0 = false;
                spareNames = null;
                showAlert("下單資料異常，請重新選擇您要下單的商品資料!");
                return;
            }
        }

        // An empty stock ID makes the two-argument overload use the index as it is.
        sendStkRange(i, "");
    }

    /**
     * Reports account type 1, the same value onCreate passes to loadAccountInfo.
     */
    @Override
    public int getAccountType() {
        return 1;
    }

    /**
     * Decides whether the popular warning must be shown before confirming. The first field of the
     * product's POPU_MAP value, or of FITEM, is a month count; for an MTX product it grows by the
     * number of single months with three-character codes. The warning is due when selitem is at or
     * beyond that count, when the field is 9, or in spread mode when selitem + selitem2 + 1
     * reaches it. With value 2,N: single row 1 passes, row 2 warns, spread rows 0 and 1 warn.
     */
    private boolean CheckPopuShow() // 如果查看商品中月份的位置 大於popu中的數目則彈出訊息
    {
        int popu_count = 0;
        String popen_str = POPU_MAP.get(tmpSelectID);
        if (popen_str == null) {
            popen_str = POPU_MAP.get("FITEM");
        }
        popen_str = popen_str.split(",")[0];
        popu_count = Integer.parseInt(popen_str);

        if (stockItem != null) {
            if (stockItem.code.contains("MTX")) {
                for (int i = 0; i < fo_f_list.size(); i++) {
                    if (fo_f_list.get(i).code.length() == 3 && !fo_f_list.get(i).code.contains("/")) {
                        popu_count++;
                    }
                }

            }
        }


        if (selitem >= popu_count) {
            return true;
        }

        if (popen_str.equals("9")) {
            return true;
        }

        if (!signedPriceMode) {
            return false;
        }

        if (selitem + selitem2 + 1 >= popu_count) {
            return true;
        }

        return false;
    }

    /**
     * True when tmpCODE equals one entry of the comma list strIDCODE. Whole entries are compared,
     * not substrings: list A,BB with code BB is true, with code B false.
     */
    private boolean CheckFOLimit(String strIDCODE, String tmpCODE) // 尋找strIDCODE是否含有 tmpCODE
    {
        boolean show = false;
        String tmpstrs[] = strIDCODE.split(",");
        for (String str : tmpstrs) {
            if (tmpCODE.equals(str)) {
                show = true;
            }
        }
        return show;
    }

    /**
     * Registers the contract code with push server P and adds telegramObserver only when it is not
     * already observing, so repeated calls never deliver a push twice.
     */
    private void PushStock(String idcode) {
        PublishTelegram.getInstance().register("P", idcode);

        if (!NetworkManager.getInstance().hasObserver(telegramObserver))
            NetworkManager.getInstance().addObserver(telegramObserver);
    }

    /**
     * Binds the product name view and opens the product picker popup when it is tapped.
     */
    @Override
    protected void refreshStockView() {
        TV_ITEMID = (AutoResizeTextView) orderView.findViewById(R.id.ET_ITEMID_INPUT);
        TV_ITEMID.setOnClickListener(btn_select_item);
    }

    /**
     * Asks the host to open the futures product search under request code 100. onActivityResult
     * reads the chosen order data from the futureData extra under that same code. Any pending
     * preset is dropped first.
     */
    private void searchItem() {
        spareNames = null;
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "FutureFrame");
        bundle.putBoolean("isOrderPageV2", true);
        Bundle bundleConfig = new Bundle();
        bundleConfig.putBoolean("IsTrade", true);
        if (getArguments() != null)
            bundleConfig.putString("TargetEventTypeName", getArguments().getString("EventTypeName"));
        bundle.putBundle("Config", bundleConfig);

        this.functionHost.doFunctionEvent(bundle, 100, this);
    }

    /**
     * Product picker popup; its callback reloads the months of the chosen code through
     * sendStkRange(0, idcode).
     */
    private ViewPagerPopWindow viewPagerPopWindow;

    /**
     * Loads product names and codes from the 03_Name and 03_Code configuration lists, dropping the
     * first element of each: a list A,B,C yields B,C. Both lists must hold the same number of
     * entries, and at least two, because sendStkRange reads index 0 of the result.
     */
    private void initFutureItemData() {
        String[] productName = configProperties.getProperty("03_Name").split(",");
        String[] productID = configProperties.getProperty("03_Code").split(",");

        // 商品名稱與代碼略過第一筆
        String[] temp_name = new String[productName.length - 1];
        String[] temp_code = new String[productID.length - 1];

        this.fo_products = temp_name;
        this.fo_products_code = temp_code;
        
        System.arraycopy(productName, 1,  this.fo_products, 0,  this.fo_products.length);
        System.arraycopy(productID, 1, this.fo_products_code, 0, this.fo_products_code.length);
    }

    /**
     * Requests the FUT file; callback handles the reply under GETFILE. unsetValue keeps the
     * package number of the last request sent.
     */
    private void getFile_FutData()// 取得期貨附商品定義檔案
    {
        String message = FunctionTelegram.getInstance().getFile("FUT", "00000000000000", "", "");
        this.unsetValue = PublishTelegram.getInstance().send("S", message, this);
    }

    private void getFile_Popular() // 取得冷門商品檔案
    {
        String message = FunctionTelegram.getInstance().getFile("POPU_F", "00000000000000", "", "");
        this.unsetValue = PublishTelegram.getInstance().send("S", message, this);
    }

    /**
     * Queries the contract list of the product in TV_ITEMID's tag and turns it into the month
     * lists. A reply is used only if its package number equals unsetValue, so answers to an older
     * request are ignored. Codes starting with * are skipped, and every match of the product code
     * (as a regular expression) is removed from the rest. For product code P, PX goes to fo_f_list
     * as X and PX/PY goes to fo_f_list2 as X/Y.
     */
    private void getStkRange()
    {
    	final String productID = TV_ITEMID.getTag().toString();


        String message = FunctionTelegram.getInstance().getSTKRange(productID, 0, 100);

        this.unsetValue = PublishTelegram.getInstance().send("S", message, new ICallback() {

            @Override
            public void callback(TelegramData data) {
                if (data.packageNo != unsetValue) {
                    stopProgressDialog();
                    return;
                }

                if (data.isSuccess()) {
                    ArrayList<STKItem> list = new ArrayList<STKItem>();

                    list = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list;

                    stopProgressDialog();

                    fo_f_list = new ArrayList<FutureListItem>();
                    fo_f_list2 = new ArrayList<FutureListItem>();

                    if (stk == null)
                        stk = new ArrayList<STKItem>();
                    else
                        stk.clear();

                    int index1 = 0;
                    int index2 = 0;
                    int def_idx = 0;

                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).code.startsWith("*")) {
                            continue;
                        }
                        FutureListItem stk_info = new FutureListItem();
                        stk_info.code = list.get(i).code.replaceAll(tmpSelectID, "");
                        stk_info.deal = list.get(i).deal;
                        stk_info.yclose = list.get(i).yClose;

                        // A slash after the first character marks a spread pair; each half is
                        // converted to a display month separately.
                        if (stk_info.code.indexOf("/") > 0) {
                            // 两个月月份

                            String datestr[] = stk_info.code.split("/");

                            stk_info.date = tradeUtility.TransCode2FutureDate(datestr[0]);
                            stk_info.date2 = tradeUtility.TransCode2FutureDate(datestr[1]);
                            fo_f_list2.add(index2, stk_info);
                            index2++;
                        } else {

                            stk_info.date = tradeUtility.TransCode2FutureDate(stk_info.code);

                            fo_f_list.add(index1, stk_info);
                            index1++;
                        }

						stk.add(list.get(i));
                    }

                    // 單式預設第一個
                    if (spareFlag0) {
                        def_idx = -1;
                        if (!spareNames[DATA_DATE2].equals("")) {
                            for (int i = 0; i < fo_f_list2.size(); i++) {
                                if (spareNames[DATA_DATE].equals(fo_f_list2.get(i).date)
                                        && (spareNames[DATA_DATE2].equals(fo_f_list2.get(i).date2))) {
                                    signedPriceMode = true;
                                    def_idx = i;
                                    spareNames[DATA_DATE] = "";
                                    spareNames[DATA_DATE2] = "";
                                    break;
                                }
                            }
                        } else if (!spareNames[DATA_DATE].equals("")) {
                            for (int i = 0; i < fo_f_list.size(); i++) {
                                if (spareNames[DATA_DATE].equals(fo_f_list.get(i).date)) {
                                    signedPriceMode = false;
                                    def_idx = i;
                                    spareNames[DATA_DATE] = "";
                                    break;
                                }
                            }
                        }
                    } else {
                        // 還原儲存的月份
                        if (isOrderCondictionSaved && !TextUtils.isEmpty(saveMonthText)) {
                            // saveMonthText is cleared after its first match, so the saved month
                            // is restored only once; no match keeps row 0.
                            for (int i = 0; i < fo_f_list.size(); i++) {
                                if (saveMonthText.equals(fo_f_list.get(i).date)) {
                                    signedPriceMode = false;
                                    def_idx = i;
                                    saveMonthText = "";
                                    break;
                                }
                            }
                        }
                    }

                    setDefaultItem(def_idx);

                }
                else {
                    stopProgressDialog();
                }
            }

            @Override
            public void callbackTimeout() {
                stopProgressDialog();
                ToastUtility.showMessage(activity, "callbackTimeout !! ");
            }

        });

        // A negative return means the request was not queued; the number is shown as a toast.
        if (this.unsetValue < 0) {
            ToastUtility.showMessage(this.activity, "stockPackageNo : " + this.unsetValue);
        }
    }

    /**
     * Opens the month picker. In single mode it is a plain list of months whose choice sets the
     * first leg's month and code while keeping its side. In spread mode every month row shows
     * buy/sell buttons for both legs; the row buttons write mSelectItem and mSelectItem2 directly,
     * and the confirm button applies them only when both legs are locked.
     */
    @SuppressLint("InflateParams")
    private View.OnClickListener btn_select_month = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (stockItem == null) {
                showAlert("請選擇商品");
                return;
            }

            if (fo_f_list == null)
                return;

            // When a month is already shown, the selection objects are refreshed from the views
            // first so the picker starts from what is on screen.
            if (!TV_MONTH.getText().toString().equals(""))
                setDataToSelectItem();

            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            ListView listView = (ListView) layoutInflater.inflate(R.layout.fo_future_date_listview, null);

            final CustomAdapter adapter = new CustomAdapter(activity, fo_f_list);
            listView.setAdapter(adapter);

            if (signedPriceMode) {
                String title = tmpSelectNAME;
                String title1 = getResources().getString(R.string.fo_itemlist_title_text1);
                String title2 = getResources().getString(R.string.fo_itemlist_title_text2);
                caDialog = DialogUtility.showThreeButtonViewDialog_ThreeTitle(activity, title1, title, title2, listView, "確認",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Until both legs have a row, confirm returns early and the dialog
                                // stays open, because it is not dismissed on positive clicks, as
                                // set below.
                                if (signedPriceMode && (!(isLocked && isLocked2)))
                                    return;

                                adapter.getSelectedItem1();
                                setSelectItemView();
                                stk_handler.sendEmptyMessage(HANDLE_GET_STK);
                                dialog.dismiss();

                            }
                        }, "重設", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                adapter.resetButtonGroup();
                            }
                        }, "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                caDialog.cancel();
                            }
                        });

                // Keeps the dialog open after confirm, so the handler above can refuse an
                // incomplete pair.
                caDialog.setDimissOnPositiveButtonClicked(false);

            } else {

                String[] arr = new String[fo_f_list.size()];
                for (int i = 0; i < fo_f_list.size(); i++) {
                    arr[i] = fo_f_list.get(i).date;
                }

                caDialog = DialogUtility.showMenuAlertDialog(activity, arr, "請選擇", false, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mSelectItem.date = fo_f_list.get(position).date;
                        mSelectItem.idcode = fo_f_list.get(position).code;
                        setSelectItemView();
                        stk_handler.sendEmptyMessage(HANDLE_GET_STK);
                        caDialog.dismiss();
                    }
                });

            }
            caDialog.show();
        }
    };

    /**
     * Price types, equal to the menu positions in the fo_price arrays. PRICE_DEFAULT resets the
     * form to an empty limit price.
     */
    private static final int PRICE_LIMIT = 0;

    private static final int PRICE_MARKET = 1;

    private static final int PRICE_RANGE = 2;

    private static final int PRICE_DEFAULT = -1;

    /**
     * Steps the price one ladder entry up. A market-price text is first replaced with the last
     * deal so there is a number to step from; an empty field is left alone.
     */
    private View.OnClickListener price_orderUP = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (priceInput.getText().toString().equals(""))
                return;
            // 價格欄為市價時先帶入成交價再計算
            if (priceInput.getText().toString().contains("市價") && stockItem != null) {
                priceInput.setText(stockItem.deal);
            }

            boundaryMode = 1;
            priceInput.setText(masurePrice(priceInput.getText().toString()));
            priceInput.setTextColor(Color.WHITE);
            SetupPrePrice();
        }
    };

    /**
     * Fills the limit-up label and moves the seek bar to its maximum; setPriceSeekbar registers
     * this only in mode 0.
     */
    private View.OnClickListener price_orderUPtoMax = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            limitUp();
            priceSeekBar.setSeerBartoMAX();
        }
    };

    /**
     * Fills the limit-down label and moves the seek bar to its minimum; registered only in mode 0.
     */
    private View.OnClickListener price_orderDNtoLow = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            limitDown();
            priceSeekBar.setSeerBartoMIN();
        }
    };

    private View.OnClickListener price_orderDN = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (priceInput.getText().toString().equals(""))
                return;
            // 價格欄為市價時先帶入成交價再計算
            if (priceInput.getText().toString().contains("市價") && stockItem != null) {
                priceInput.setText(stockItem.deal);
            }

            boundaryMode = 2;
            priceInput.setText(masurePrice(priceInput.getText().toString()));

            priceInput.setTextColor(Color.WHITE);
            SetupPrePrice();

        }
    };

    /**
     * Keeps the price field and the seek bar in step: dragging writes the price for the new
     * position, and releasing snaps the bar back to the position of the price text.
     */
    private SeekBar.OnSeekBarChangeListener price_seekbar_listen = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                priceSeekBar.SetProgress_to_Price(priceInput);
                SetupPrePrice();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            priceSeekBar.SetPrice_to_Progress(priceInput.getText().toString());
            SetupPrePrice();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Runs each step of the quote and order flow on the UI thread; network callbacks only post
     * message codes here.
     */
    @SuppressLint("HandlerLeak")
    private Handler stk_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_GET_RANGE:
                    getStkRange();
                    break;
                case HANDLE_GET_STK:
                    getStkData(getFuturesDiffIdCode());
                    break;
                case HANDLE_GET_PUSH:
                    setupBestFiveView();
                    priceDetailView.settingUpData(stockItem, null);
                    break;

                // After a reconnect (isNetworkConnectionBackEvent) the saved price and price type
                // are put back instead of the default price, and both flags are cleared so this
                // happens once. Otherwise a pending preset is applied before the default price,
                // and the mode group, disabled in onCreateView, is enabled.
                case HANDLE_UPDATE_ITEM_DATA:
                    if (isNetworkConnectionBackEvent) {
                        setupBestFiveView();
                        if (isOrderCondictionSaved) {
                            priceInput.setText(savedOrderPrice);
                            initialOrderCondition(savedPriceType);
                            if (priceSeekBar != null) {
                                priceSeekBar.SetPrice_to_Progress(savedOrderPrice);
                            }
                        }
                        isNetworkConnectionBackEvent = false;
                        isOrderCondictionSaved = false;
                    } else {
                        if (spareFlag0)
                            doData();
                        UpdateItemData();
                        ((RadioGroup) orderView.findViewById(R.id.SRG_MODE)).setEnabled(true);
                    }
                    // A quote may carry an error text, which is shown after the form has been
                    // updated.
                    if (stockItem != null) {
                        if (!TextUtils.isEmpty(stockItem.error))
                            showAlert(stockItem.error);
                    }
                    priceDetailView.settingUpData(stockItem, null);
                    stopProgressDialog();
                    break;

                case HANDLE_FUT_DATA:
                    if (FODATA == null)
                        getFile_FutData();
                    break;

                case HANDLE_POPULAR_LIMIT:
                    CheckPopuLimit();
                    break;
                case HANDLE_POPULAR_LIST_F:
                    if (POPULAR_FDATA == null) {
                        isPOPU = true;
                        getFile_Popular();
                    }
                    break;
                // For TCB the product name stays on screen; the rest of the form is cleared.
                case HANDLE_CLEAR_DATA:
                    if (!tpProdId.equals("TCB"))
                        TV_ITEMID.setText("");
                    clearViewData();
                    clearflag();
                    break;
                // Push subscription needs the first leg, and in spread mode the second leg, to
                // build the contract code.
                case HANDLE_ORDER_PUSH:
                    if (mSelectItem == null)
                        return;
                    if (signedPriceMode && mSelectItem2 == null)
                        return;
                    PushStock(getFuturesDiffIdCode());
                    priceDetailView.settingUpData(stockItem, null);
                    break;
                case SHOW_CONFIRM_ORDER:
                    FoTradeFutureV3.this.onOrderConfirm();
                    break;
                case CLEAN_VIEW:
                    cleanView();
                    break;

            }
        }
    };

    /**
     * Handles replies for requests sent with this object as callback. A non-zero peterCode or
     * gatewayCode is an error: its message is shown and the order flags are reset. Successful
     * replies are parsed and dispatched by function ID: GETSTK for quotes, GETFILE for the FUT and
     * POPU_F files, and W1011 for order results. The progress dialog is closed after every reply.
     */
    @Override
    public void callback(TelegramData telegramData) {
    	TPTelegramData tpData=null;
        if (telegramData.peterCode == 0 && telegramData.gatewayCode == 0) {
            tpData = TPParse.parseTelegram(activity, telegramData);
        }else {
            String tmp = telegramData.message;
            if (tmp != null && tmp.length() > 0) {
                showAlert(telegramData.message);
            }
            clearflag();
            stopProgressDialog();
            return;
        }

        switch (tpData.funcID) {
            case "GETSTK":
                stockItem = new STKItem();

                // Only the first item of the parsed reply is used.
                stockItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content)).list.get(0);
                if (stockItem != null) {
                    // When the I_2 tag is Y (bIsFullMarket), the quote is fetched once more under
                    // the code prefixed with *, and spareFlag4 stops a third round. Only the
                    // second reply goes on to update the form.
                    String strI2_Value = getSTKItemSpecialTagValue(stockItem, "I_2");
                    boolean bIsFullMarket = (!TextUtils.isEmpty(strI2_Value) && strI2_Value.equalsIgnoreCase("Y")) ? true : false;

                    if (!spareFlag4 && bIsFullMarket) {
                        getStkData("*" + stockItem.code);
                        spareFlag4 = true;
                        updateFoeFile(0, tmpSelectID);
                    } else {
                        stopProgressDialog();
                        stk_handler.sendEmptyMessage(HANDLE_UPDATE_ITEM_DATA);
                        // Push subscription waits one second, after the form update queued just
                        // before it.
                        stk_handler.sendEmptyMessageDelayed(HANDLE_ORDER_PUSH, 1000);

                        // A product with market type 03 loads the FUT file when fo.isFutureTransID
                        // is set. Otherwise, with popular checks enabled, POPU_F is fetched on
                        // first use and the limit applied on later quotes.
                        if (fo.isFutureTransID && stockItem.marketType.equals("03")) {
                            stk_handler.sendEmptyMessage(HANDLE_FUT_DATA);
                        } else {
                            if (accInfo.isFO_POPULAR()) {
                                if (POPULAR_FDATA == null) {
                                    stk_handler.sendEmptyMessage(HANDLE_POPULAR_LIST_F);
                                } else {
                                    stk_handler.sendEmptyMessage(HANDLE_POPULAR_LIMIT);
                                }
                            }
                        }
                    }

                } else {
                    stopProgressDialog();
                }
                break;
            case "GETFILE":
                Bundle pushBundle = ParserTelegram.parseFile(telegramData.content);

                if (pushBundle != null) {
                    // The file body is split into CRLF lines. Each popular line must have the form
                    // code=value; for example A=2,N is stored in POPU_MAP under A with value 2,N.
                    String cb = CommonUtility.readString(pushBundle.getByteArray("DATA"));

                    if (isPOPU && accInfo.isFO_POPULAR()) {
                        POPULAR_FDATA = cb.split("\r\n");
                        String[] splitData;
                        for (int i = 0; i < POPULAR_FDATA.length; i++) {
                            splitData = POPULAR_FDATA[i].split("=");
                            String idcode = splitData[0];
                            String value = splitData[1];
                            POPU_MAP.put(idcode, value);
                        }
                    } else {
                        FODATA = cb.split("\r\n");
                    }
                }
                break;

            // Order result: the server message, or a default text, is shown; then the form is
            // either cleared or only the order flags reset.
            case "W1011":
                AccountsObject obj = (AccountsObject) tpData.tp;
                if (accInfo.isACTIVE_POP_MSG()) {
                    sendActiveMsg(obj);
                } else if (obj != null && obj.getMSG() != null)
                    showAlert(obj.getMSG());
                else
                    showAlert(ACCInfo.getMessage("FO_DONE"));
                if (clearDataAfterOrder()) {
                    stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
                } else {
                    clearflag();
                }
                break;
            default:
                break;
        }
        stopProgressDialog();
    }

    /**
     * Any request answered too late clears the order flags and closes the progress dialog.
     */
    @Override
    public void callbackTimeout() {
        clearflag();
        stopProgressDialog();
        showAlert("伺服器回應逾時,請重新確認您設定的期貨商品。");
    }

    /**
     * Applies the popular limit flag, the second field of the product's POPU_MAP value or of
     * FITEM. In single mode Y, as in 3,Y, locks the price type to limit with ROD and sets
     * POPULAR_LIMIT_FLAG; N only clears the flag. Spread orders are always switched to limit.
     */
    private void CheckPopuLimit() {
        String popenStr = POPU_MAP.get(tmpSelectID);
        if (popenStr == null) {
            popenStr = POPU_MAP.get("FITEM");
        }

        if (!signedPriceMode) {
            if (popenStr.split(",")[1].equals("Y")) {
                POPULAR_LIMIT_FLAG = "Y";
                setOrderPriceType(PRICE_LIMIT);
                initialOrderCondition(PRICE_LIMIT);
            } else {
                POPULAR_LIMIT_FLAG = "N";
            }
        } else {
            setOrderPriceType(PRICE_LIMIT);
            initialOrderCondition(PRICE_LIMIT);
        }
    }

    /**
     * One row of the month lists: code is the month code with the product code removed (X/Y for a
     * spread pair), date and date2 are the display months of each leg, and deal and yclose colour
     * the row.
     */
    protected class FutureListItem {

        public String code = "";

        public String date = "";

        public String date2 = "";

        public String deal = "";

        public String yclose = "";
    }

    /**
     * A chosen leg: row index, month code, display month and side B, S or empty.
     */
    protected class SelectItem {

        int index;
        public String idcode = "";

        public String date = "";

        public String bsstr = "";

    }

    public SelectItem getFirstSelectItem() {
        return mSelectItem;
    }

    public SelectItem getSecondSelectItem() {
        return mSelectItem2;
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return BaseTrade.PageOrderType.Futures;
    }

    /**
     * Fills the month picker rows and enforces the spread pairing rules. Each row's buttons are
     * kept in four lists by row, and each button's id is set to its row so a click handler
     * recovers the row with getId. In spread mode, choosing one leg's side narrows the other leg's
     * buttons to the opposite side and a range of rows; resetButtonGroup undoes all narrowing.
     */
    class CustomAdapter extends BaseAdapter {

        private ArrayList<FutureListItem> fItem;

        private LayoutInflater mInflater;

        private FutureListItem selectedItem1;

        private FutureListItem selectedItem2;

        private boolean enableAllButton = false;

        private ArrayList<Button> BTN_GROUP1_BUY = new ArrayList<Button>(); // 第一個group的所有Buy按鈕

        private ArrayList<Button> BTN_GROUP1_SELL = new ArrayList<Button>();// 第一個group的所有Sell按鈕

        private ArrayList<Button> BTN_GROUP2_BUY = new ArrayList<Button>();// 第二個group的所有Buy按鈕

        private ArrayList<Button> BTN_GROUP2_SELL = new ArrayList<Button>(); // 第二個group的所有Sell按鈕

        public CustomAdapter(Activity activity, ArrayList<FutureListItem> mItem) {
            this.fItem = mItem;
            mInflater = LayoutInflater.from(activity);
        }

        class ViewHolder {

            private TextView ViewMonth;

            private TextView ViewDeal;

            private Button Btn_Buy;

            private Button Btn_Sell;

            private Button Btn_Buy2;

            private Button Btn_Sell2;
        }

        @Override
        public int getCount() {
            if (fItem == null)
                return 0;
            return fItem.size();
        }

        @Override
        public Object getItem(int position) {

            if (fItem == null)
                return null;

            return fItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public FutureListItem getSelectedItem1() {
            return this.selectedItem1;
        }

        public FutureListItem getSelectedItem2() {
            return this.selectedItem2;
        }

        /**
         * Inflates the single or spread row layout, reusing a recycled view's holder when given
         * one. Spread rows start with every button disabled unless enableAllButton is set. Each
         * spread bind ends with resetButtonGroup, which enables every registered button and clears
         * both locks and selections.
         */
        @Override
        public View getView(int pos, View view, ViewGroup parent) {

            ViewHolder holder = null;

            if (view == null) {
                if (signedPriceMode) {
                    view = mInflater.inflate(R.layout.fo_future_date_item2, parent, false);
                } else {
                    view = mInflater.inflate(R.layout.fo_future_date_item, parent, false);
                }

                holder = new ViewHolder();

                holder.ViewMonth = (TextView) view.findViewById(R.id.fo_item_date);
                holder.ViewDeal = (TextView) view.findViewById(R.id.fo_item_deal);

                holder.Btn_Buy = (Button) view.findViewById(R.id.f_item_rb_buy);
                holder.Btn_Sell = (Button) view.findViewById(R.id.f_item_rb_sell);

                holder.Btn_Buy.setTextColor(getResources().getColor(R.color.Red_dark));
                holder.Btn_Sell.setTextColor(getResources().getColor(R.color.Green_dark));

                if (signedPriceMode) {
                    holder.Btn_Buy2 = (Button) view.findViewById(R.id.f_item_rb_buy2);
                    holder.Btn_Sell2 = (Button) view.findViewById(R.id.f_item_rb_sell2);

                    holder.Btn_Buy.setEnabled(false);
                    holder.Btn_Sell.setEnabled(false);
                    holder.Btn_Buy2.setEnabled(false);
                    holder.Btn_Sell2.setEnabled(false);

                    if (enableAllButton) {
                        holder.Btn_Buy.setEnabled(true);
                        holder.Btn_Sell.setEnabled(true);
                        holder.Btn_Buy2.setEnabled(true);
                        holder.Btn_Sell2.setEnabled(true);

                        isLocked = isLocked2 = false;
                    }

                }
                view.setTag(holder);

                if (BTN_GROUP1_BUY.size() <= fItem.size()) {
                    holder.Btn_Buy.setId(pos);
                    BTN_GROUP1_BUY.add(pos, holder.Btn_Buy);
                }

                if (BTN_GROUP1_SELL.size() <= fItem.size()) {
                    holder.Btn_Sell.setId(pos);
                    BTN_GROUP1_SELL.add(pos, holder.Btn_Sell);
                }

                if (signedPriceMode) {
                    if (BTN_GROUP2_BUY.size() <= fItem.size()) {
                        holder.Btn_Buy2.setId(pos);
                        BTN_GROUP2_BUY.add(pos, holder.Btn_Buy2);
                    }

                    if (BTN_GROUP2_SELL.size() <= fItem.size()) {
                        holder.Btn_Sell2.setId(pos);
                        BTN_GROUP2_SELL.add(pos, holder.Btn_Sell2);
                    }
                }
            } else {
                holder = (ViewHolder) view.getTag();
                // A recycled row may now show another position, so the button ids are set again
                // for the click handlers.
                holder.Btn_Buy.setId(pos);
                holder.Btn_Sell.setId(pos);
                if (signedPriceMode) {
                    holder.Btn_Buy2.setId(pos);
                    holder.Btn_Sell2.setId(pos);
                }
            }
            holder.ViewMonth.setText(fItem.get(pos).date);
            holder.ViewDeal.setText(toDisplayValue(fItem.get(pos).deal));

            // The deal is coloured by its change from yesterday's close: for deal 101 and close
            // 100 the difference 1 is positive and the text is red; negative is green, zero white.
            if (fItem.get(pos).deal != null && !fItem.get(pos).deal.equals("")) {

                String ss = tradeUtility.Math_BigDecimal("-", fItem.get(pos).deal, fItem.get(pos).yclose);

                if (Double.parseDouble(ss) > 0)
                    holder.ViewDeal.setTextColor(Color.RED);
                else if (Double.parseDouble(ss) < 0)
                    holder.ViewDeal.setTextColor(Color.GREEN);
                else
                    holder.ViewDeal.setTextColor(Color.WHITE);
            }

            holder.Btn_Buy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    final int selectIndex = v.getId();

                    // In single mode only one side on one row may be selected, so all first-leg
                    // selections are cleared before marking this one.
                    if (!signedPriceMode) {
                        clearAllButtonSelected();
                    }
                    v.setSelected(true);

                    ((Button) v).setTextColor(Color.WHITE);

                    if (mSelectItem == null)
                        mSelectItem = new SelectItem();
                    selectedItem1 = fItem.get(selectIndex);
                    // The click writes straight into the page's first-leg selection, then narrows
                    // the buttons for the spread rules.
                    setSelectItemData(mSelectItem, selectIndex, selectedItem1.code, selectedItem1.date, "B");
                    setButtonState(selectIndex, "B");
                }
            });

            holder.Btn_Sell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    final int selectIndex = v.getId();

                    if (!signedPriceMode) {
                        clearAllButtonSelected();
                    }
                    v.setSelected(true);
                    ((Button) v).setTextColor(Color.WHITE);

                    if (mSelectItem == null)
                        mSelectItem = new SelectItem();
                    selectedItem1 = fItem.get(selectIndex);
                    setSelectItemData(mSelectItem, selectIndex, selectedItem1.code, selectedItem1.date, "S");
                    setButtonState(selectIndex, "S");
                }
            });

            if (signedPriceMode) {
                holder.Btn_Buy2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final int selectIndex = v.getId();
                        v.setSelected(true);
                        ((Button) v).setTextColor(Color.WHITE);

                        if (mSelectItem2 == null)
                            mSelectItem2 = new SelectItem();
                        // Second-leg clicks do not clear earlier choices; setButtonState2 narrows
                        // the first leg's buttons instead.
                        selectedItem2 = fItem.get(selectIndex);

                        setSelectItemData(mSelectItem2, v.getId(), selectedItem2.code, selectedItem2.date, "B");
                        setButtonState2(selectIndex, "B");
                    }
                });

                holder.Btn_Sell2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final int selectIndex = v.getId();
                        v.setSelected(true);
                        ((Button) v).setTextColor(Color.WHITE);

                        if (mSelectItem2 == null)
                            mSelectItem2 = new SelectItem();
                        selectedItem2 = fItem.get(selectIndex);

                        setSelectItemData(mSelectItem2, v.getId(), selectedItem2.code, selectedItem2.date, "S");
                        setButtonState2(selectIndex, "S");
                    }
                });

                resetButtonGroup();

            }
            return view;
        }

        private void clearAllButtonSelected() {
            for (int i = 0; i < BTN_GROUP1_BUY.size(); i++) {
                BTN_GROUP1_BUY.get(i).setSelected(false);
                BTN_GROUP1_BUY.get(i).setTextColor(getResources().getColor(R.color.Red_dark));
            }
            for (int i = 0; i < BTN_GROUP1_SELL.size(); i++) {
                BTN_GROUP1_SELL.get(i).setSelected(false);
                BTN_GROUP1_SELL.get(i).setTextColor(getResources().getColor(R.color.Green_dark));
            }

            this.selectedItem1 = null;
            this.selectedItem2 = null;
        }

        /**
         * After the first leg's side is picked in spread mode, locks leg 1 and narrows the
         * buttons; further first-leg clicks do nothing until resetButtonGroup unlocks. If leg 2 is
         * still open, its same-side buttons are disabled, and so are its opposite-side buttons on
         * rows 0 to selectIndex + 1. Example: leg-1 buy on row 0 leaves leg-2 sell enabled only on
         * rows 2 and later.
         */
        private void setButtonState(int selectIndex, String actionType) {
            if (!signedPriceMode || isLocked)
                return;

            isLocked = true;

            if (actionType.equals("B")) {
                setSelectButtonEnable(BTN_GROUP1_BUY, selectIndex + 1);
                disableButtonGroup(BTN_GROUP1_SELL);

                if (!isLocked2) {
                    disableButtonGroup(BTN_GROUP2_BUY);
                    for (int i = 0; i < BTN_GROUP2_SELL.size(); i++) {
                        if (i <= selectIndex + 1) {
                            BTN_GROUP2_SELL.get(i).setSelected(false);
                            BTN_GROUP2_SELL.get(i).setEnabled(false);
                        }
                    }
                }
            }

            if (actionType.equals("S")) {
                setSelectButtonEnable(BTN_GROUP1_SELL, selectIndex + 1);
                disableButtonGroup(BTN_GROUP1_BUY);

                if (!isLocked2) {
                    disableButtonGroup(BTN_GROUP2_SELL);
                    for (int i = 0; i < BTN_GROUP2_BUY.size(); i++) {
                        if (i <= selectIndex + 1) {
                            BTN_GROUP2_BUY.get(i).setSelected(false);
                            BTN_GROUP2_BUY.get(i).setEnabled(false);

                        }
                    }
                }
            }

        }

        /**
         * Counterpart for a second leg picked first. If leg 1 is still open, its same-side buttons
         * are disabled, and its opposite-side buttons after selectIndex are disabled, so leg 1 can
         * only use rows 0 to selectIndex. Example: leg-2 buy on row 2 leaves leg-1 sell on rows 0,
         * 1 and 2.
         */
        private void setButtonState2(int selectIndex, String actionType) {

            if (!signedPriceMode || isLocked2)
                return;

            isLocked2 = true;

            if (actionType.equals("B")) {
                setSelectButtonEnable(BTN_GROUP2_BUY, selectIndex + 1);
                disableButtonGroup(BTN_GROUP2_SELL);

                if (!isLocked) {
                    disableButtonGroup(BTN_GROUP1_BUY);
                    for (int i = 0; i < BTN_GROUP1_SELL.size(); i++) {
                        if (i > selectIndex) {
                            BTN_GROUP1_SELL.get(i).setSelected(false);
                            BTN_GROUP1_SELL.get(i).setEnabled(false);
                        }
                    }
                }

            }

            if (actionType.equals("S")) {
                setSelectButtonEnable(BTN_GROUP2_SELL, selectIndex + 1);
                disableButtonGroup(BTN_GROUP2_BUY);

                if (!isLocked) {
                    disableButtonGroup(BTN_GROUP1_SELL);
                    for (int i = 0; i < BTN_GROUP1_BUY.size(); i++) {
                        if (i > selectIndex) {
                            BTN_GROUP1_BUY.get(i).setSelected(false);
                            BTN_GROUP1_BUY.get(i).setEnabled(false);
                        }
                    }
                }
            }
        }

        private void disableButtonGroup(ArrayList<Button> buttonlist) {
            for (int i = 0; i < buttonlist.size(); i++) {
                buttonlist.get(i).setSelected(false);
                buttonlist.get(i).setEnabled(false);
            }
        }

        /**
         * Leaves exactly one button of the list enabled and selected, the one at selectIndex; an
         * index outside the list disables them all.
         */
        private void setSelectButtonEnable(ArrayList<Button> buttonlist, int selectIndex) {
            for (int i = 0; i < buttonlist.size(); i++) {
                if (selectIndex == i) {
                    buttonlist.get(i).setEnabled(true);
                    buttonlist.get(i).setSelected(true);
                } else {
                    buttonlist.get(i).setSelected(false);
                    buttonlist.get(i).setEnabled(false);
                }
            }
        }

        /**
         * Enables and deselects every button, colouring buy buttons dark red (true) and sell
         * buttons dark green (false).
         */
        private void enableButtonGroup(ArrayList<Button> buttonlist, boolean color) {
            for (int i = 0; i < buttonlist.size(); i++) {
                buttonlist.get(i).setEnabled(true);
                buttonlist.get(i).setSelected(false);

                if (color)
                    buttonlist.get(i).setTextColor(getResources().getColor(R.color.Red_dark));
                else
                    buttonlist.get(i).setTextColor(getResources().getColor(R.color.Green_dark));
            }
        }

        /**
         * Also bound to the picker's reset button; it unlocks both legs and forgets the chosen
         * rows.
         */
        public void resetButtonGroup() {
            enableButtonGroup(BTN_GROUP1_BUY, true);
            enableButtonGroup(BTN_GROUP1_SELL, false);
            enableButtonGroup(BTN_GROUP2_BUY, true);
            enableButtonGroup(BTN_GROUP2_SELL, false);

            isLocked = isLocked2 = false;

            this.selectedItem1 = null;
            this.selectedItem2 = null;
        }
    }

    /**
     * Positions in the preset order array spareNames, which comes from the FODATA argument, the
     * futureData result or a tick row.
     */
    public static final int DATA_OTRADE = 0;

    public static final int DATA_STOCKID = 1;

    public static final int DATA_DATE = 2;

    public static final int DATA_DATE2 = 3;

    public static final int DATA_BS = 6;

    public static final int DATA_BS2 = 7;

    public static final int DATA_VOL = 10;

    /**
     * Month text saved with the instance state; getStkRange selects it once on the next month
     * query.
     */
    private String saveMonthText;

    /**
     * Resets the form for a new product or mode: stops pushes, resets price type and condition,
     * and forgets the quote and first-leg selection. Position, condition and quantity go back to
     * defaults: the user's order setup when enabled, otherwise the first position, ROD and
     * quantity 1.
     */
    private void clearViewData() {
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }
        setOrderPriceType(PRICE_DEFAULT);
        initialOrderCondition(PRICE_DEFAULT);
        stockItem = null;
        if (this.tpProdId.equals("TCB")) {
            mSelectItem = new SelectItem();
        } else {
            mSelectItem = null;
        }

        TV_MONTH.setText("");
        priceInput.setText("");

        if (signedPriceMode) {
            TV_MONTH2.setText("");
        }

        if (orderSetupEnabled) {
            SetupORCN();
            RG_OTRADE.check(R.id.f_rb_otrade1);
            quantityInput.setText(orderBox.getFutureDefaultVol());
        } else {
            RG_OTRADE.check(R.id.f_rb_otrade1);
            ((RadioButton) orderView.findViewById(R.id.f_rb_rod)).setChecked(true);
            quantityInput.setText("1");
        }

        cleanView();
        priceDetailView.clearUpData();
        bestFiveView.setItemData(new STKItem());
        bestFiveView.invalidate();
        resetTradingTime();
    }

    /**
     * Presets the first leg: 1 is buy, 2 is sell, anything else clears the side. Clearing happens
     * with the listener detached so rg_BS does not react to the -1 check.
     */
    private void SetupDefBS(String op) {

        final RadioButton f_rb_buy = (RadioButton) orderView.findViewById(R.id.f_rb_buy);
        final RadioButton f_rb_sell = (RadioButton) orderView.findViewById(R.id.f_rb_sell);

        int color = BaseTrade.backgroundNoneColor;
        switch (op) {
            case "1":// 買
                f_rb_buy.setChecked(true);
                f_rb_sell.setChecked(false);

                color = BaseTrade.backgroundBuyColor;
                orderView.setBackgroundColor(getResources().getColor(color));
                priceSeekBar.setBackGroundDrawable(1, color);
                break;
            case "2":// 賣
                f_rb_buy.setChecked(false);
                f_rb_sell.setChecked(true);

                color = BaseTrade.backgroundSellColor;
                orderView.setBackgroundColor(getResources().getColor(color));
                priceSeekBar.setBackGroundDrawable(2, color);
                break;
            default:// 無預設
                RG_BS.setOnCheckedChangeListener(null);
                RG_BS.clearCheck();
                RG_BS.setOnCheckedChangeListener(rg_BS);

                color = BaseTrade.backgroundNoneColor;
                orderView.setBackgroundColor(getResources().getColor(color));
                priceSeekBar.setBackGroundDrawable(0, color);
                break;
        }

    }

    /**
     * Builds the page and applies defaults. The mode group is disabled here and enabled only when
     * the first quote has been handled. Its listener is attached last, so the mode checks made
     * while applying a preset do not run rg_MODE's clear and reload.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        initView();
        setBest5View();

        initPriceView();
        setPriceSeekbar(1);

        modeGroup = (RadioGroup) orderView.findViewById(R.id.SRG_MODE);
        modeGroup.setEnabled(false);


        final TextView tvTitle = (TextView) actionBarView.findViewById(R.id.tv_function_title);
        String title = ACCInfo.getMessage("FO_TRADE_FUTURE_TITLE");
        tvTitle.setText(title);

        // FO setting 1 disables spread entry but still allows signed prices.
        foMode = tpParameters.getFO();
        if (foMode == 1) {
            orderView.findViewById(R.id.RB_MULT).setEnabled(false);

            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        TV_MONTH = (TextView) orderView.findViewById(R.id.tv_month);
        TV_MONTH.setOnClickListener(btn_select_month);

        TV_MONTH2 = (TextView) orderView.findViewById(R.id.tv_month2);
        TV_MONTH2.setOnClickListener(btn_select_month);

        RG_BS = (RadioGroup) orderView.findViewById(R.id.FO_SRG_BS);
        RG_BS.setOnCheckedChangeListener(rg_BS);

        RG_BS2 = (RadioGroup) orderView.findViewById(R.id.FO_SRG_BS2);
        RG_BS2.setOnCheckedChangeListener(rg_BS2);

        RG_OTRADE = (RadioGroup) orderView.findViewById(R.id.SRG_OTRADE);

        rb_otradelist[0] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade1);
        rb_otradelist[1] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade2);
        rb_otradelist[2] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade3);
        rb_otradelist[3] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade4);

        fo.setOtradeRadioButton(rb_otradelist);

        fo.setRadioGroupOtrade(0);

        RG_ORCN = (RadioGroup) orderView.findViewById(R.id.SRG_ORCN);

        if (orderSetupEnabled) {
            SetupORCN();
        }

        BTN_PRICE = (Button) orderView.findViewById(R.id.btn_f_setprice);
        BTN_PRICE.setOnClickListener(btn_price);

        priceInput = (EditText) orderView.findViewById(R.id.ET_Price);

        if (stk != null) {
            priceInput.setText(stk.get(0).deal);
            SetupPrePrice();
            priceInput.addTextChangedListener(priceWatcher);
        }

        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        final ButtonListener listener = new ButtonListener();
        ((ImageButton) orderView.findViewById(R.id.Price_In)).setOnTouchListener(listener);
        ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setOnTouchListener(listener);

        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                if (isCancelOrder())
                    return false;

                // A typed price is checked against the ladder when the editor action runs, unless
                // the order is being cancelled.
                validatePriceRange(priceInput.getText());
                return false;
            }
        });

        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isCancelOrder())
                    return;

                if (!hasFocus) {
                    validatePriceRange(priceInput.getText());
                }
            }
        });

        // Without a preset, the default side comes from the order setup (2 buy, 3 sell) when
        // enabled, else from the account's BS mode (1 buy, 2 sell); otherwise no side is chosen.
        if (!spareFlag0) {
            SetupDefBS("0");
            if (orderBox.isEnable(0)) {
                if (orderBox.getDefaultBS() == 2) {
                    RG_BS.check(R.id.f_rb_buy);
                } else if (orderBox.getDefaultBS() == 3) {
                    RG_BS.check(R.id.f_rb_sell);
                }
            } else {
                if (!TextUtils.isEmpty(accInfo.getBSMODE())
                        && TextUtils.equals(accInfo.getBSMODE(), "1")) {
                    RG_BS.check(R.id.f_rb_buy);
                } else if (!TextUtils.isEmpty(accInfo.getBSMODE())
                        && TextUtils.equals(accInfo.getBSMODE(), "2")) {
                    RG_BS.check(R.id.f_rb_sell);
                }
            }
        } else if (spareNames == null || spareNames.length == 0) {
            SetupDefBS("0");
        }

        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
        quantityInput.setText("" + "1");

        if (orderSetupEnabled)
            quantityInput.setText(orderBox.getFutureDefaultVol());

        quantityInput.addTextChangedListener(emptyWatcher);

        ((ImageButton) orderView.findViewById(R.id.IV_VOL_ADD)).setOnTouchListener(listener);
        ((ImageButton) orderView.findViewById(R.id.IV_VOL_DEC)).setOnTouchListener(listener);

        SetupOSSData();
        showORCNINFO();

        initFutureItemData();
        // A preset with a second date starts in spread mode.
        if (spareFlag0) {
            if (!spareNames[DATA_DATE2].equals("")) {
                signedPriceMode = true;
                modeGroup.check(R.id.RB_MULT);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                initMultView();
            }
            // With ACCOUNTS set, the preset position code is matched against the tags of the
            // buttons that fo shows; no match falls back to the first button with a toast.
            if (spareFlag5) {
                boolean selectedOtrade = false;
                for (int i = 0; i < rb_otradelist.length; i++) {
                    RadioButton rb = rb_otradelist[i];
                    if (fo.isTrade2ButtonShow(i) && rb.getTag().equals(spareNames[DATA_OTRADE])) {
                        rb.setChecked(true);
                        selectedOtrade = true;
                        break;
                    }
                }
                if (!selectedOtrade) {
                    ToastUtility.showMessage(getActivity(), "無法判斷選擇權下單倉別");
                    rb_otradelist[0].setChecked(true);
                }
            }
        }
        modeGroup.setOnCheckedChangeListener(rg_MODE);

        addKeyboardListener();

        return orderView;
    }
    
    /**
     * Builds the contract code to quote: product code plus the first leg's month code, and in
     * spread mode a slash and the second leg. The product code is repeated before the second leg
     * when either month code has three characters. With product P, legs AB1 and CD2 give
     * PAB1/PCD2, legs AB12 and CD34 give PAB12/CD34, and spareFlag4 adds a leading *, as in *PAB1.
     */
    private String getFuturesDiffIdCode() {
        StringBuffer sb = new StringBuffer();
        sb.append(tmpSelectID);
        sb.append(mSelectItem.idcode);
        if (signedPriceMode && mSelectItem2 != null && !TextUtils.isEmpty(mSelectItem2.idcode)) {
            sb.append("/");
            
            if (mSelectItem.idcode.length() != 3 && mSelectItem2.idcode.length() != 3)  {
                sb.append(mSelectItem2.idcode);
            } else {
                sb.append(tmpSelectID);
                sb.append(mSelectItem2.idcode);
            }
        }
        if (spareFlag4)
            sb.insert(0, "*");
        return sb.toString();
    }

    /**
     * Shows the price-type menu chosen by account settings and the popular flag. The picked
     * position sets both the price type and the order condition.
     */
    private View.OnClickListener btn_price = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String[] arr = tpParameters.isNPRICEFLAG() ? fo_price_PLUS : POPULAR_LIMIT_FLAG.equals("Y") ? fo_price_COLD : fo_price;

            caDialog = DialogUtility.showMenuAlertDialog(activity, arr, ACCInfo.getMessage("MSG_FUNC"), false,
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setOrderPriceType(position);
                            initialOrderCondition(position);
                            caDialog.dismiss();
                        }
                    });

            caDialog.show();
        }
    };

    /**
     * Applies a price type. Limit fills a starting price from the quote: in spread mode the last
     * deal or, without one, yesterday's close; in single mode the value tradeUtility picks from
     * the deal, buy, sell and close fields. Market and range market write their label into the
     * price field and disable the step buttons. Only limit (priceType2 0) keeps the seek bar
     * enabled.
     */
    private void setOrderPriceType(int selectedPosition) {
        StringBuffer price = null;
        switch (selectedPosition) {
            case PRICE_LIMIT:
                priceType2 = 0;
                price = new StringBuffer("");
                if (stockItem != null) {
                    if (signedPriceMode) {
                        if (stockItem.deal != null && !stockItem.deal.equals("")) {
                            price.append(stockItem.deal);
                        } else {
                            price.append(stockItem.yClose);
                        }

                    } else {
                        price.append(tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose,
                                orderBox));
                    }
                }
                setPriceText(false, price);
                BTN_PRICE.setText("限價");

                priceInput.setTextColor(Color.WHITE);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                break;
            case PRICE_MARKET:
                priceType2 = 1;
                price = new StringBuffer("市價");
                setPriceText(true, price);
                BTN_PRICE.setText(price);
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.postInvalidate();
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);
                break;
            case PRICE_RANGE:
                priceType2 = 2;
                price = new StringBuffer("範圍市價");
                setPriceText(true, price);
                BTN_PRICE.setText(price);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);

                break;
            default:
                priceType2 = 0;
                BTN_PRICE.setText("限價");
                priceInput.setText("", TextView.BufferType.EDITABLE);
                priceInput.setTextColor(Color.WHITE);
                priceInput.setEnabled(true);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                priceInput.postInvalidate();
                break;
        }

        if (priceType2 != 0)
            priceSeekBar.setEnable(false);
        else
            priceSeekBar.setEnable(true);
    }

    // 市價類委託不可選 ROD
    private void initialOrderCondition(int priceType) {
        switch (priceType) {
            case PRICE_LIMIT:
                orderView.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
                RG_ORCN.check(R.id.f_rb_rod);
                break;
            case PRICE_MARKET:
            case PRICE_RANGE:
                orderView.findViewById(R.id.f_rb_rod).setVisibility(View.GONE);
                RG_ORCN.check(R.id.f_rb_ioc);
                break;
            // The default case also lets the user's order setup, when enabled, replace ROD.
            default:
                orderView.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
                RG_ORCN.check(R.id.f_rb_rod);
                SetupORCN();
                break;
        }
    }

    @Override
    protected void initPriceView() {

        priceDetailView = (PriceDetailView) orderView.findViewById(R.id.PriceView);
        priceDetailView.clearUpData();
    }

    private void setSelectItemData(SelectItem mSelectItem, int position, String idcode, String date, String bs) {
        mSelectItem.index = position;
        mSelectItem.idcode = idcode;
        mSelectItem.date = date;
        mSelectItem.bsstr = bs;
    }

    /**
     * Reads the shown months, their codes from the view tags and the checked sides back into the
     * selection objects, and records the rows in selitem and selitem2 for CheckPopuShow. Both leg
     * lookups search fo_f_list, and an index stays as it was when no month matches. In spread mode
     * mSelectItem2 must already exist.
     */
    private void setDataToSelectItem() {
        mSelectItem.date = TV_MONTH.getText().toString();
        mSelectItem.idcode = TV_MONTH.getTag().toString();
        for (int i = 0; i < fo_f_list.size(); i++) {
            if (fo_f_list.get(i).date.equals(mSelectItem.date)) {
                mSelectItem.index = i;
                selitem = i;
                break;
            }
        }

        if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked()) {
            mSelectItem.bsstr = "B";
        } else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked()) {
            mSelectItem.bsstr = "S";
        }

        if (signedPriceMode) {
            mSelectItem2.date = TV_MONTH2.getText().toString();
            mSelectItem2.idcode = TV_MONTH2.getTag().toString();
            for (int i = 0; i < fo_f_list.size(); i++) {
                if (fo_f_list.get(i).date.equals(mSelectItem2.date)) {
                    mSelectItem2.index = i;
                    selitem2 = i;
                    break;
                }
            }

            if (((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).isChecked()) {
                mSelectItem2.bsstr = "B";
            } else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).isChecked()) {
                mSelectItem2.bsstr = "S";
            }
        }
    }

    /**
     * Shows the selections on the UI thread. Checking a side here fires rg_BS and rg_BS2; the
     * second leg is applied last, so in spread mode its side sets the final colour.
     */
    private void setSelectItemView() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                BTN_PRICE.setText("限價");
                priceInput.setEnabled(true);
                priceSeekBar.setEnabled(true);
                TV_MONTH.setText(mSelectItem.date);
                TV_MONTH.setTag(mSelectItem.idcode);

                if (mSelectItem.bsstr.equals("B")) {
                    ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
                    orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
                    priceSeekBar.setBackGroundDrawable(1, BaseTrade.backgroundBuyColor);
                } else if (mSelectItem.bsstr.equals("S")) {
                    ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
                    orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
                    priceSeekBar.setBackGroundDrawable(2, BaseTrade.backgroundSellColor);

                }

                if (signedPriceMode) {
                    TV_MONTH2.setText(mSelectItem2.date);
                    TV_MONTH2.setTag(mSelectItem2.idcode);

                    if (mSelectItem2.bsstr.equals("B")) {
                        ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);
                        orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
                        priceSeekBar.setBackGroundDrawable(1, BaseTrade.backgroundBuyColor);
                    } else if (mSelectItem2.bsstr.equals("S")) {
                        ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);
                        orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
                        priceSeekBar.setBackGroundDrawable(2, BaseTrade.backgroundSellColor);

                    }
                }

            }
        });
    }

    /**
     * Hook called by rg_MODE after a mode switch; empty here.
     */
    protected void onModeChanged() {
    }

    private void showORCNINFO() {
        ImageButton ib = (ImageButton) orderView.findViewById(R.id.ib_info);
        ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String messeage = activity.getResources().getString(R.string.orcn_message_context);
                showAlert(messeage);
            }
        });
    }

    /**
     * Selects row idx of the month list for the current mode and requests its quote. -1 means a
     * preset month was not found: the preset is dropped with an alert. A spread row's X/Y code is
     * split into the two legs, which default to sell on leg 1 and buy on leg 2 unless the preset
     * gives the sides.
     */
    private void setDefaultItem(int idx) {
        mSelectItem = new SelectItem();
        if (signedPriceMode)
            mSelectItem2 = new SelectItem();

        if (idx == -1) {
            showAlert("商品帶下單資料查詢異常，請重新選擇您要下單的履約月份!");
            spareFlag0 = false;
            spareNames = null;
            return;
        }

        if (isFODEF) {
            if (!signedPriceMode) {
                mSelectItem.idcode = fo_f_list.get(idx).code;
                TV_MONTH.setTag(mSelectItem.idcode);
                mSelectItem.date = fo_f_list.get(idx).date;
                mSelectItem.bsstr = "";
                if (spareFlag0) {
                    mSelectItem.bsstr = spareNames[DATA_BS];
                }
            } else {
                mSelectItem2 = new SelectItem();
                String codestr[] = fo_f_list2.get(idx).code.split("/");
                mSelectItem.idcode = codestr[0];
                mSelectItem2.idcode = codestr[1];

                TV_MONTH.setTag(mSelectItem.idcode);
                TV_MONTH2.setTag(mSelectItem2.idcode);

                mSelectItem.date = fo_f_list2.get(idx).date;
                mSelectItem2.date = fo_f_list2.get(idx).date2;
                Logger.debug("fo_f_list2.get(" + idx + ").date: " + fo_f_list2.get(idx).date + ", date2: "
                        + fo_f_list2.get(idx).date2);

                mSelectItem.index = 0;
                mSelectItem.bsstr = "S";
                mSelectItem2.index = 1;
                mSelectItem2.bsstr = "B";

                if (spareFlag0) {
                    mSelectItem.bsstr = spareNames[DATA_BS];
                    mSelectItem2.bsstr = spareNames[DATA_BS2];
                }
            }

            setSelectItemView();
            stk_handler.sendEmptyMessage(HANDLE_GET_STK);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        priceInput.setOnFocusChangeListener(null);
    }

    /**
     * Saves the quoted code, product index, shown month, price and price type, so
     * onActivityCreated and the next quote can restore them.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("IDCODE", spareText4);
        savedInstanceState.putInt("selectedProductIndex", saveRangeIndex);
        savedInstanceState.putString("saveMonthText", TV_MONTH.getText().toString());
        savedInstanceState.putBoolean("ACCOUNTS", spareFlag5);

        // 儲存訂單條件
        savedInstanceState.putString("savedOrderPrice", priceInput.getText().toString());
        savedInstanceState.putInt("savedPriceType", priceType2);
    }

    // 儲存訂單條件
    private String savedOrderPrice = "";

    /**
     * Price type saved before recreation; PRICE_DEFAULT when nothing was saved.
     */
    private int savedPriceType = PRICE_DEFAULT;

    /**
     * Set when the page was recreated from saved state; cleared by HANDLE_UPDATE_ITEM_DATA after a
     * reconnect restore.
     */
    private boolean isOrderCondictionSaved = false;

    /**
     * Set when both servers reconnected and the saved code was requested again.
     */
    private boolean isNetworkConnectionBackEvent = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state wins over a preset, so the preset is dropped here. With no saved code, the
        // first product's months are loaded.
        if (savedInstanceState != null) {
            spareText4 = savedInstanceState.getString("IDCODE", "");
            spareFlag5 = savedInstanceState.getBoolean("ACCOUNTS", false);
            savedPriceType = savedInstanceState.getInt("savedPriceType", PRICE_DEFAULT);
            savedOrderPrice = savedInstanceState.getString("savedOrderPrice");
            saveRangeIndex = savedInstanceState.getInt("selectedProductIndex", 0);
            saveMonthText = savedInstanceState.getString("saveMonthText");
            isOrderCondictionSaved = true;
            spareNames = null;
            spareFlag0 = false;

        }

        if (TextUtils.isEmpty(spareText4)) {
            sendStkRange(0);
        }
    }

    /**
     * Index of the product last passed to sendStkRange, reused to reload it after a reconnect.
     */
    private int saveRangeIndex = 0;

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Request code 100 is the product search opened by searchItem; its result becomes a
        // pending preset.
        if (reqCode == 100) {
            if (data == null)
                return;

            this.spareNames = data.getStringArrayExtra("futureData");
            spareFlag0 = true;
        }
    }

    /**
     * Merges a push into the current quote and redraws on the handler thread.
     */
    @Override
    public void pushStockData(STKItem stockItem) {
        STKItemUtility.updateItem(this.stockItem, stockItem);
        stk_handler.sendEmptyMessage(HANDLE_GET_PUSH);
    }

    protected PriceDetailView priceDetailView = null;

    /**
     * Prepares the shared setup, account info and the three price menus, loads the strategy files,
     * reads a preset from the FODATA argument and creates the product picker. Element 1 of the
     * preset, the product code, loses a leading * so it matches the configured codes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fo = FOTradeTypeSetup.getInstance();

        fo.initOtradeMenu(tpParameters);

        userInfo = loadAccountInfo(defaultVisible, 1);

        String limit = ACCInfo.getMessage("LIMIT_PRICE");
        String mark = ACCInfo.getMessage("MARKET_PRICE");
        String range = ACCInfo.getMessage("RANGE_MARKET");

        fo_price_PLUS = new String[] { limit, mark, range };
        fo_price_COLD = new String[] { limit };
        fo_price = new String[] { limit, mark };

        StrategyInfo.clear();
        byte[] dataStrategy = IOUtility.loadFile(activity, "strategy.txt");
        if (dataStrategy != null) {
            String data = IOUtility.readString(dataStrategy);
            String[] items = data.split("\r\n");
            TPUtil.setupStrategy(items, StrategyInfo.getInstance());
        }

        byte[] dataStrategyDetail = IOUtility.loadFile(activity, "strat_detail.txt");
        if (dataStrategyDetail != null) {
            String data = IOUtility.readString(dataStrategyDetail);
            String[] items = data.split("\r\n");
            TPUtil.setupStrategyDetail(items, StrategyInfo.getInstance());
        }

        if (getArguments() != null) {
            spareNames = getArguments().getStringArray("FODATA");

            if (spareNames != null) {
                Logger.debug("===== DATA BEGIN =====");
                for (int i = 0; i < spareNames.length; i++) {
                    Logger.debug("[" + i + "]" + "=" + spareNames[i]);
                    if (i == 1) {
                        if (spareNames[i].startsWith("*")) {
                            spareNames[i] = spareNames[i].substring(1);
                        }
                    }
                }
                Logger.debug("===== DATA END=====");
                spareFlag0 = true;
                spareFlag5 = getArguments().getBoolean("ACCOUNTS", false);
            }
        }
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }
        if (savedInstanceState == null) {
            spareText4 = "";
        } else {
            spareText4 = savedInstanceState.getString("IDCODE");
        }
        viewPagerPopWindow = new ViewPagerPopWindow(activity, ViewPagerPopWindow.StockType.Future);
        viewPagerPopWindow.setFeedbackInterface(new ViewPagerPopWindow.FeedbackInterface() {
            @Override
            public void SearchItem(String idcode) {
                sendStkRange(0, idcode);
            }
        });
    }


    private View.OnClickListener btn_select_item = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewPagerPopWindow.show(v);
        }
    };

    int priceType2 = -1;
    
    @Override
    public void initView() {
        super.initView();
        
        showAfterHoursSelector(orderView, false);
    }

    @Override
    public void setBest5View() {
        bestFiveView = (BestFiveOrderView) orderView.findViewById(R.id.BestFive);
        if (stockItem == null)
            bestFiveView.setItemData(new STKItem());
        else
            bestFiveView.setItemData(stockItem);

        bestFiveView.setStageMode(3);
        bestFiveView.setIsOrderPage(true);

        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 16));
        bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 16));
        bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
        bestFiveView.invalidate();

        // Tapping a best-five price copies it into the price field only for limit orders, and only
        // when it is a real price, not empty or --.
        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
            @Override
            public void clickBuy(STKItem itemData, int pidx, String price) {
                if (BTN_PRICE.getText().equals("限價") && price != null && !price.equals("") && !price.equals("--")) {
                    priceInput.setText(price);
                }
            }

            @Override
            public void clickSell(STKItem itemData, int pidx, String price) {
                if (BTN_PRICE.getText().equals("限價") && price != null && !price.equals("") && !price.equals("--")) {
                    priceInput.setText(price);
                }
            }
        });
    }

    /**
     * Fills the confirm dialog body: background by side, order text, session choice and account
     * info, in that order.
     */
    protected View fillConfirmView(View headerView, TradeInfo tradeInfo) {
        styleConfirmView(headerView, tradeInfo);
        String stockInfo = buildConfirmText(tradeInfo);
        updateTradeTimeView(headerView, tradeInfo);
        final TextView tv = (TextView) headerView.findViewById(R.id.TV_Data);
        tv.setText(stockInfo);
        // 顯示帳號資訊
        canShowAccountInfo(headerView, tradeInfo);
        return headerView;
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fo_order_future_v3, container, false);
    }

    /**
     * Adds a looked-up message to the list, separated by a newline from earlier ones.
     */
    private StringBuffer appendMessage(StringBuffer resultMsg, String messageKey) {
        if (resultMsg.length() > 0)
            resultMsg.append("\n");
        resultMsg.append(ACCInfo.getMessage(messageKey));
        return resultMsg;
    }

    /**
     * Builds the confirm text line by line from tradeInfo. A spread shows both months joined by 及
     * and both sides joined by a slash. The currency name follows the price when isShowCurr is
     * set.
     */
    protected String buildConfirmText(TradeInfo tradeInfo) {
        StringBuilder sb = new StringBuilder();

        showAccountInfo(headerView);
        
        if (!signedPriceMode) {
            sb.append("商品：").append(tradeInfo.getText_Stock()).append('\n');
            sb.append("月份：").append(tradeInfo.getText_FDate1()).append('\n');
            sb.append("買賣：").append(tradeInfo.getText_FBS1()).append('\n');
            sb.append("條件：").append(tradeInfo.getText_FSELECT()).append('\n');
            sb.append("倉別：").append(tradeInfo.getText_FKIND()).append('\n');
            if (isShowCurr) {
                sb.append("價格：").append(tradeInfo.getText_Price()).append("(").append(stockItem.currencyName).append(")")
                        .append('\n');
            } else {
                sb.append("價格：").append(tradeInfo.getText_Price()).append('\n');
            }
            sb.append("數量：").append(tradeInfo.getVol()).append("　口");
        } else {
            // 複式單
            sb.append("商品：").append(tradeInfo.getText_Stock()).append('\n');
            sb.append("月份：").append(tradeInfo.getText_FDate1()).append(" 及 ").append(tradeInfo.getText_FDate2()).append('\n');
            sb.append("買賣：").append(tradeInfo.getText_FBS1()).append(" / ").append(tradeInfo.getText_FBS2()).append('\n');
            sb.append("條件：").append(tradeInfo.getText_FSELECT()).append('\n');
            sb.append("倉別：").append(tradeInfo.getText_FKIND()).append('\n');
            if (isShowCurr) {
                sb.append("價格：").append(tradeInfo.getText_Price()).append("(").append(stockItem.currencyName).append(")")
                        .append('\n');
            } else {
                sb.append("價格：").append(tradeInfo.getText_Price()).append('\n');
            }
            sb.append("數量：").append(tradeInfo.getVol()).append("　口");
        }

        return sb.toString();
    }

    /**
     * Collects input errors as newline-separated messages; an empty result means the form may be
     * sent. A single order without a side returns that one message at once. A price made only of
     * zeros, such as 0 or 00.00, is refused only in single mode, since a spread price may be zero.
     */
    protected StringBuffer validateOrderInput(View orderView) {
        StringBuffer resultMsg2 = new StringBuffer();

        if (!signedPriceMode) {// 單式單須選擇買賣別
            if (!((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked()
                    && !((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked()) {
                return resultMsg2.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
            }
        }

        if (tmpSelectID.equals("")) {
            if (resultMsg2.length() > 0)
                resultMsg2.append("\n");
            resultMsg2.append(ACCInfo.getMessage("FUTURES_IDCODE_EMPTY"));
        }

        String strprice = "";
        // Limit labels are checked as the prices they stand for.
        if (priceInput.getText().toString().equals("漲停價"))
            strprice = stockItem.upPrice;
        else if (priceInput.getText().toString().equals("跌停價"))
            strprice = stockItem.downPrice;
        else
            strprice = priceInput.getText().toString();

        if (strprice.equals("")) {
            resultMsg2 = appendMessage(resultMsg2, "FO_P_EMPTY");
        } else if (strprice.matches("^[0]+(\\.[0]+)?$")) {
            if (!signedPriceMode) {
                resultMsg2 = appendMessage(resultMsg2, "FO_P_IS_ZERO");
            }
        }

        String quantityString = ((TextView) orderView.findViewById(R.id.ET_VOL)).getText().toString();
        if (quantityString.equals("")) {
            resultMsg2 = appendMessage(resultMsg2, "FO_Q_EMPTY");
        } else if (Integer.parseInt(quantityString) < 1) {
            resultMsg2 = appendMessage(resultMsg2, "FO_Q_IS_ZERO");
        }

        return resultMsg2;
    }

    /**
     * Copies the form into a new TradeInfo. In single mode side, month and product are set only
     * when a side is checked, so onOrderConfirm can detect a missing side. Price labels map to
     * codes: 市價 to M, 範圍市價 to N, limit labels to the quote's limit prices, and an all-zero number
     * to 0. A quantity such as 007 is stored as 7; zero or less leaves it unset.
     */
    protected TradeInfo buildTradeInfo(View orderView) {

        TradeInfo tradeInfo = new TradeInfo();

        String tmp_str = "";

        if (!signedPriceMode) {

            if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked()
                    || ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked()) {
                if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked()) {
                    tmp_str = "B";
                    tradeInfo.setText_FBS1(((RadioButton) orderView.findViewById(R.id.f_rb_buy)).getText().toString());

                } else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked()) {
                    tmp_str = "S";
                    tradeInfo.setText_FBS1(((RadioButton) orderView.findViewById(R.id.f_rb_sell)).getText().toString());
                }
                tradeInfo.setBS(tmp_str);
                tradeInfo.setFODATE(TV_MONTH.getText().toString());
                tradeInfo.setText_FDate1(tradeInfo.getFODATE());
                tradeInfo.setStockID(tmpSelectID);
            }
            String orcn = getOrcn();
            tradeInfo.setORCN(orcn);

        } else {

            // 複式單
            String bsText = "";
            if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked()) {
                tmp_str = "B";
                bsText = ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).getText().toString();
            } else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked()) {
                tmp_str = "S";
                bsText = ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).getText().toString();
            }
            tradeInfo.setBS(tmp_str);
            tradeInfo.setText_FBS1(bsText);

            tmp_str = "";
            bsText = "";
            if (((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).isChecked()) {
                tmp_str = "B";
                bsText = ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).getText().toString();
            } else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).isChecked()) {
                tmp_str = "S";
                bsText = ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).getText().toString();
            }

            tradeInfo.setBS2(tmp_str);
            tradeInfo.setText_FBS2(bsText);
            tradeInfo.setFODATE(TV_MONTH.getText().toString());
            tradeInfo.setText_FDate1(tradeInfo.getFODATE());
            tradeInfo.setFODATE2(TV_MONTH2.getText().toString());
            tradeInfo.setText_FDate2(tradeInfo.getFODATE2());
            tradeInfo.setStockID(tmpSelectID);
            String orcn = getOrcn();
            tradeInfo.setORCN(orcn);
        }

        try {
            tradeInfo.setOTRADE(fo.getSelectedFOTradeCode(RG_OTRADE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String price = "";
        if (priceInput.getText().toString().equals("漲停價"))
            price = stockItem.upPrice;
        else if (priceInput.getText().toString().equals("跌停價"))
            price = stockItem.downPrice;
        else
            price = priceInput.getText().toString();

        if (!price.equals("")) {
            switch (price) {
                case "市價":
                    tradeInfo.setORDERPRICE("M");
                    break;
                case "範圍市價":
                    tradeInfo.setORDERPRICE("N");
                    break;
                default:
                    try {
                        if (price.matches("^[0]+(\\.[0]+)?$")) {
                            price = "0";
                        }
                        tradeInfo.setORDERPRICE(price);
                        tradeInfo.setPrice(price);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

        String vol = ((TextView) orderView.findViewById(R.id.ET_VOL)).getText().toString();
        if (!vol.equals("")) {
            if (Integer.parseInt(vol) > 0)
                tradeInfo.setVol(String.valueOf(Integer.parseInt(vol)));
        }

        if (isShowCurr) {
            TextView tv_curr = (TextView) orderView.findViewById(R.id.tv_curr);
            if (tv_curr != null && tv_curr.getTag() != null)
                tradeInfo.curr = (String) tv_curr.getTag();
        }

        tradeInfo.setText_Account(accountTitleView.getText().toString());
        tradeInfo.setText_Stock(tmpSelectNAME);
        tradeInfo.setText_FSELECT(getOrcnText());
        tradeInfo.setText_FKIND(getFOTradeName());
        tradeInfo.setText_Price(price);
        applyTradingTimeSelection(orderView, tradeInfo);

        return tradeInfo;
    }

    private String getFOTradeName() {
        return fo.getSelectedFOTradeName(RG_OTRADE);
    }

    private UserInfo getSelectedUser() {
        return userGroup.getMapUserInfo();
    }

    /**
     * Sends the order only when the account text in the confirmation contains the selected
     * account, confirming is set and a quantity remains. The quantity is blanked right after the
     * command is built, so a second send of the same TradeInfo takes the failure path instead of
     * ordering twice.
     */
    private void SendTPCommand() {

        String acc = userInfo.getSelectFCUserDetailInfo().getAC();
        boolean check = tradeInfo.getText_Account().contains(acc);

        if (check && confirming && !tradeInfo.getVol().equals("")) {
            String SN = CommonInfo.getSN();
            String imeistr = PhoneInfo.imei;
            long Mrgin = CommonUtility.getMargin();

            String cmd = TPTelegram.doFOTradeNew(userInfo, tradeInfo, SN, imeistr, Mrgin, "G:" + tpProdId);
            tradeInfo.setVol("");
            unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), cmd, this);
        } else {
            if (!check)
                showAlert("下單程序失敗,下單帳號[" + acc + "]");
            else
                showAlert("下單程序失敗,請確認您的憑證是否正常!!");
            clearflag();
            stopProgressDialog();
        }
    }

    /**
     * Shows progress and disables the confirm button, signs the order data, then sends it unless
     * the account has no password.
     */
    @Override
    public void SendOrder() {
        showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        RunSignData();

        if (userInfo.getPWD().equals("")) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
            clearflag();
            stopProgressDialog();
        } else {
            SendTPCommand();
        }
    }

    /**
     * Moves the seek bar to the price text; a market label centres it.
     */
    @Override
    public void SetupPrePrice() {
        String price = priceInput.getText().toString();
        if (price.contains("市價")) {
            priceSeekBar.SetProgressCenter();
        } else {
            priceSeekBar.SetPrice_to_Progress(price);
        }
    }

    /**
     * Entry point of the confirm button. A limit price must be a plain number, optionally
     * negative: -1.5 passes, 1. does not. When spareFlag4 is set and enableFOAfterTimeTrading is
     * off, the trading session is queried first and its values kept in spareValues; the
     * confirmation continues whatever the query returns.
     */
    @Override
    @SuppressLint("InflateParams")
    public void doConfirm() {
    	spareValues = null;
        if (priceType2 == PRICE_LIMIT) {
            String price = priceInput.getText().toString();
            if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
                DialogUtility.showSimpleAlertDialog(activity, ACCInfo.getMessage("FO_P_EMPTY")).show();
                return;
            }
        }
        if (stockItem != null) {
            if (!com.drateto.securities.object.Properties.getInstance().enableFOAfterTimeTrading && spareFlag4) {
                showProgressDialog("");
                queryTradeTime(stockItem, mSelectItem.idcode, "03", new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        stopProgressDialog();
                        if (telegramData.isSuccess()) {
                            String values = ParserTelegram.ParseFQSSpStkTxInfo(telegramData.content);
                            if (!TextUtils.isEmpty(values)) {
                                spareValues = values.split(",");
                            }
                        } else {
                            showToast(telegramData.message);
                        }
                        stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
                    }

                    @Override
                    public void callbackTimeout() {
                        stopProgressDialog();
                        showToast("查詢商品盤別逾時");
                        stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
                    }
                });

            } else {
                stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
            }
        } else if (stockItem == null) {
            showAlert("請選擇商品");
        }       
    }

    protected void onOrderConfirm() {// 判斷是否確定下單，避免重複等待下單確認
        if (!ORDERCHECK)
            return;

        // Certificate, input and quantity limits are checked next, then the popular warning or the
        // confirm dialog is shown, or the order is sent directly when order setup skips
        // confirmation. Every early return sets ORDERCHECK back to true.
        ORDERCHECK = false;
        userInfo = getSelectedUser();
        if (userInfo.getSelectFCUserDetailInfo() == null) {
            showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            ORDERCHECK = true;
            return;
        }

        boolean isNeedCA = userInfo.getSelectFCUserDetailInfo().isNeedCA();

        // A missing certificate either starts the certificate status check (REDIRECT_CAAPPLY = Y)
        // or offers the download dialog, and the order stops.
        if (isNeedCA && !CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), getSelectedUser().getID())) {
            String value = null;

            if (tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
                value = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
            }
            if (value != null && value.equals("Y")) {
                TPLoginInfo info = new TPLoginInfo();
                info.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                info.TimeMargin = CommonUtility.getMargin();
                info.PhoneModel = PhoneInfo.model;
                info.PhoneIMEI = PhoneInfo.imei;
                TPLoginCallback callback = new TPLoginCallback(tpLibAdapter.TLHelper, info, tpLibAdapter.fingerTouchHelper);
                callback.checkCAStatus();
            } else {
                showDownloadCADialog();
            }

            ORDERCHECK = true;
            return;

        }

        StringBuffer resultMsg2 = validateOrderInput(orderView);
        if (resultMsg2.length() > 0) {
            ORDERCHECK = true;
            showAlert(resultMsg2.toString());
            return;
        }

        tradeInfo = buildTradeInfo(orderView);
        if (tpParameters.isCERT64()) {
            tradeInfo.setCERT64(TradeUtility.getCERT64(activity, userInfo));
        }

        tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), userInfo.getID()));

        if (tradeInfo.getBS().trim().equals("")) {
            ORDERCHECK = true;
            showAlert("請選擇買賣別!!");
            return;
        }

        // Quantity limits: for PLS, orders with a strike price may have up to 200 lots and others
        // up to 100. Otherwise only orders without a strike price are checked, against FO_F_LIMIT,
        // or FO_F_LIMIT_OTHER for products listed in FO_F_LIMIT_OTHERID.
        if (accInfo.getTPProdID().equals("PLS")) {
            if (tradeInfo.getSTPRICE() != null && !tradeInfo.getSTPRICE().equals("")) {
                if (Integer.parseInt(tradeInfo.getVol()) > 200) {
                    showAlert("選擇權委託數量不可大於200口");
                    ORDERCHECK = true;
                    return;
                }
            } else {
                if (Integer.parseInt(tradeInfo.getVol()) > 100) {
                    showAlert("期貨委託數量不可大於100口");
                    ORDERCHECK = true;
                    return;
                }
            }
        } else {
            if (tradeInfo.getSTPRICE() == null || tradeInfo.getSTPRICE().equals("")) {
                int vol = Integer.parseInt(tradeInfo.getVol().trim());
                int volLimit = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT"));
                int volLimit2 = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT_OTHER"));

                volLimit = CheckFOLimit(ACCInfo.getMessage("FO_F_LIMIT_OTHERID"), tradeInfo.getStockID()) ? volLimit2 : volLimit;
                if (vol > volLimit) {
                    ORDERCHECK = true;
                    showAlert(accInfo.getMessage("FO_F_OUT_OF_RANGE_NEW", "\n", String.valueOf(volLimit)));
                    return;
                }
            }
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View text = inflater.inflate(R.layout.accounts_check, null);
        headerView = text;
        fillConfirmView(text, tradeInfo);
        headerView = text;
        boolean flag = true;
        // The popular warning replaces the direct path; its OK button leads to the confirm dialog
        // and its cancel paths release ORDERCHECK.
        if (accInfo.isFO_POPULAR() && CheckPopuShow()) {
            flag = false;
            new AlertDialog.Builder(activity).setTitle("下單警示").setMessage(createPopuString(tradeInfo))
                    .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ComfirmDialog(headerView);
                        }
                    }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ORDERCHECK = true;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ORDERCHECK = true;
                        }
                    }).show();
        }

        if (flag) {
            // With order setup enabled and confirmation turned off, the order is sent without a
            // dialog, after asking for the trading or certificate password when the settings
            // require it.
            if (orderSetupEnabled) {
                if (orderBox.getComfirmStatu()) {
                    ComfirmDialog(headerView);
                } else {
                    if (!confirming) {
                        ORDERCHECK = true;
                        confirming = true;
                        String pw = null;
                        if (tpParameters.getTPWD() == 1) {
                            final String SQLite_key = TPUtil.getSQLiteKey("HideTradeDialog", getSelectedUser().getID());

                            if (DB_Utility.getPreference(activity, SQLite_key) == null) {
                                TPPWD_Dialog();
                            } else {
                                final String SQLite_key2 = TPUtil.getSQLiteKey("TWPD", getSelectedUser().getID());
                                byte[] TWPD_byteAry = DB_Utility.getPreference(activity, SQLite_key2);
                                pw = IOUtility.readString(TWPD_byteAry);
                                tradeInfo.setTPpwd(pw);
                                SendOrder();
                            }
                        } else if (tpParameters.getCAPWD() != 0) {
                            if (tradeUtility.isCheckCAPW() && !getSelectedUser().getCAPWD().equals("")) {
                                SendOrder();
                            } else {
                                CAPWD_Dialog();
                            }
                        } else {
                            SendOrder();
                        }
                    }
                }
            } else {
                ComfirmDialog(headerView);
            }
        }
    }

    /**
     * Final confirm dialog. OK releases ORDERCHECK, ignores a fast second tap, and sends once per
     * confirming cycle after any password step; cancel and the back key reset the order flags.
     */
    private void ComfirmDialog(View v) {
        caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).setView(v).setTitle("委託確認").setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ORDERCHECK = true;

                        if (TradeUtility.getInstance().isFastDoubleClick()) {
                            clearflag();
                        } else {
                            if (!confirming) {
                                confirming = true;
                                String pw = null;
                                if (tpParameters.getTPWD() == 1) {
                                    final String SQLite_key = TPUtil.getSQLiteKey("HideTradeDialog",
                                            getSelectedUser().getID());

                                    if (DB_Utility.getPreference(activity, SQLite_key) == null) {
                                        TPPWD_Dialog();
                                    } else {
                                        final String SQLite_key2 = TPUtil.getSQLiteKey("TWPD",
                                                getSelectedUser().getID());
                                        byte[] TWPD_byteAry = DB_Utility.getPreference(activity, SQLite_key2);
                                        pw = IOUtility.readString(TWPD_byteAry);
                                        tradeInfo.setTPpwd(pw);
                                        SendOrder();
                                    }
                                } else if (tpParameters.getCAPWD() != 0) {
                                    CAPWD_Dialog();
                                } else {
                                    SendOrder();
                                }
                            }
                        }
                    }
                }).setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        clearflag();
                        ORDERCHECK = true;
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            clearflag();
                            ORDERCHECK = true;
                        }
                        return false;
                    }
                }).create();
        caDialog.show();
    }

    /**
     * Reconnect handling: when server S returns, the product's months are reloaded. When both S
     * and P have returned and a code had been quoted, that quote is requested again with
     * isNetworkConnectionBackEvent set, so HANDLE_UPDATE_ITEM_DATA restores the saved order
     * instead of defaults. Both flags are cleared for the next reconnect.
     */
    @Override
    protected void onNetworkStatusChanged2(NetworkStatus status) {

        if (status.status == 0) {
            if (status.serverName.equals("S")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(spareText4)) {
                            sendStkRange(0);
                        } else {
                            sendStkRange(saveRangeIndex);
                        }
                    }
                });
                spareFlag3 = true;
            } else if (status.serverName.equals("P")) {
                spareFlag2 = true;
            }
            if (spareFlag3 && spareFlag2) {
                if (!TextUtils.isEmpty(spareText4)) {
                    getStkData(spareText4);
                    isNetworkConnectionBackEvent = true;
                }
                spareFlag3 = false;
                spareFlag2 = false;
            }
        }
    }

    /**
     * Allows stepping only for limit prices that hold a number or a limit label; any other text is
     * cleared with a toast.
     */
    private boolean checkPriceStyle() {
        if (!BTN_PRICE.getText().equals("限價"))
            return false;

        String price = priceInput.getText().toString();
        if (price.matches("^[-]?\\d+(\\.\\d+)?$") || priceInput.getText().toString().contains("漲停")
                || priceInput.getText().toString().contains("跌停")) {
            return true;
        } else {
            Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
            priceInput.setText("");
            return false;
        }
    }

    @Override
    public void buttonEventPriceAdd() {
        if (!checkPriceStyle())
            return;

        boundaryMode = 1;
        priceInput.setText(masurePrice(priceInput.getText().toString()));
        priceInput.setTextColor(Color.WHITE);
        SetupPrePrice();
    }

    @Override
    public void buttonEventPriceDec() {
        if (!checkPriceStyle())
            return;

        boundaryMode = 2;
        priceInput.setText(masurePrice(priceInput.getText().toString()));
        priceInput.setTextColor(Color.WHITE);
        SetupPrePrice();
    }

    /**
     * Adds one lot: empty or below 1 becomes 1, 5 becomes 6.
     */
    @Override
    public void buttonEventVolAdd() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals(""))
                quantityInput.setText("1");
            else {
                int value = Integer.parseInt(quantityInput.getText().toString());

                if (value < 1)
                    quantityInput.setText("1");
                else {
                    quantityInput.setText(String.valueOf(++value));
                }
            }
        }
    }

    /**
     * Removes one lot but never goes below 1: 3 becomes 2, 1 stays 1.
     */
    @Override
    public void buttonEventVolDec() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals(""))
                quantityInput.setText("1");
            else {
                int value = Integer.parseInt(quantityInput.getText().toString());

                if (value <= 1)
                    quantityInput.setText("1");
                else {
                    quantityInput.setText(String.valueOf(--value));
                }
            }

        }
    }

    /**
     * Prepares signed data for the order, and customizationRawDataAndSignCA can take over
     * completely. Signing is needed when the account flag or the user's certificate requires it: a
     * RAWFO template, when set, is filled from tradeInfo and signed; otherwise a RawDataObj is
     * filled from the user and order and turned into raw data by tpProdId. Without signing, a
     * RAWFO template still yields unsigned raw data. A signing failure clears confirming and
     * alerts.
     */
    @Override
    public void RunSignData() {
        if(customizationRawDataAndSignCA()) {
            return;
        }
        boolean isNeedCA = userInfo.getSelectFCUserDetailInfo().isNeedCA();
        boolean signFlag = accInfo.isSIGNFLAG();
        if (signFlag || isNeedCA) {

            if (tpParameters.getRAWFO() != null) {
                String data = buildRawData(1, tpParameters.getRAWFO());
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));

                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));

                // A CAZERO value other than 0 appends a NUL character to the data before signing.
                data = tpParameters.getCAZERO() == 0 ? data : data + '\0';
                data = TradeHelper.setupRawDataFromString(tradeInfo, data);
                FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
                try {
                    tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(), data,
                            tpParameters.getP7() == 1 ? true : false));
                } catch (Exception e) {
                    confirming = false;
                    showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                }
            } else {
                RawDataObj objrawdata = new RawDataObj();
                objrawdata.setAccount_type(userInfo.getSelectFCUserDetailInfo().getTYPE());
                objrawdata.setAccount_BID(userInfo.getSelectFCUserDetailInfo().getBID());
                objrawdata.setAccount_AC(userInfo.getSelectFCUserDetailInfo().getAC());
                objrawdata.setAccount_ID(userInfo.getID());
                objrawdata.setAccount_Combination(userInfo.getSelectFCUserDetailInfo().getFTemp());
                objrawdata.setAccount_ip(userInfo.getIP());
                objrawdata.setStock_action(1);
                // For CSC orders without a strike price, once the FUT file is loaded, the product
                // code is replaced through transfid in both tradeInfo and the raw data.
                if (tpProdId.equals("CSC") && (tradeInfo.getSTPRICE() == null || tradeInfo.getSTPRICE().equals(""))) {
                    if (FODATA != null) {
                        String newId = transfid(tradeInfo.getStockID());
                        tradeInfo.setStockID(newId);
                        objrawdata.setFo_Item(newId);
                    } else
                        objrawdata.setFo_Item(tradeInfo.getStockID());
                } else {
                    objrawdata.setFo_Item(tradeInfo.getStockID());
                }
                objrawdata.setFo_BS1(tradeInfo.getBS());
                objrawdata.setFo_Date1(tradeInfo.getFODATE());
                objrawdata.setFo_Price1(tradeInfo.getSTPRICE());
                objrawdata.setFo_CP1(tradeInfo.getCAPU());
                objrawdata.setFo_BS2(tradeInfo.getBS2());
                objrawdata.setFo_Date2(tradeInfo.getFODATE2());
                objrawdata.setFo_Price2(tradeInfo.getSTPRICE2());
                objrawdata.setFo_CP2(tradeInfo.getCAPU2());
                objrawdata.setFo_Orcn(tradeInfo.getORCN());
                objrawdata.setFo_Vol(tradeInfo.getVol());
                objrawdata.setFo_Price(tradeInfo.getORDERPRICE());
                objrawdata.setFo_Kind(getFOTradeName());
                objrawdata.setFo_TradeDate(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
                // Strategy 2 marks a spread in the raw data.
                if (signedPriceMode)
                    objrawdata.setFo_Strategy("2");

                if (tpProdId.equals("TCS")) {
                    objrawdata.setAccount_ENumber(userInfo.getSelectFCUserDetailInfo().getENumber());
                }

                if (tpProdId.equals("MLS")) {
                    if (signedPriceMode)
                        objrawdata.setfo_Double(true);

                    objrawdata.setAccount_PW(userInfo.getPWD());
                }

                RawDataExceptions.raw_data = objrawdata;
                String[] signdata = RawDataExceptions.getRawData(getContext(), tpProdId, "4", CommonUtility.getMargin());
                Base64 base = new Base64();
                // DCN uses the certificate name as cert ID, sends the raw data base64 encoded and
                // turns MD5 off.
                if (tpProdId.equals("DCN")) {
                    tpParameters.setMD5(0);
                    tradeInfo.setCertID(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
                    tradeInfo.setCASN(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
                    tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
                    tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));

                    tradeInfo.setRawData(base.encode(IOUtility.readBytes(signdata[1])));
                    FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
                    try {
                        tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(), signdata[0],
                                tpParameters.getP7() == 1 ? true : false));
                    } catch (Exception e) {
                        confirming = false;
                        showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                    }
                } else {
                    tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
                    tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
                    tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
                    signdata[0] = TradeHelper.setupRawData(tradeInfo, signdata);
                    FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
                    try {
                        tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(), signdata[0],
                                tpParameters.getP7() == 1 ? true : false));
                    } catch (Exception e) {
                        confirming = false;
                        showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                    }
                }
            }
        } else {
            if (tpParameters.getRAWFO() != null) {
                String temp = buildRawData(1, tpParameters.getRAWFO());
                tradeInfo.setRawData(TradeHelper.getRawData_SIGN(temp));
            }
        }
    }

    /**
     * Starts a new order from a tick row: the row becomes the preset, the form is cleared and the
     * product's months are reloaded. The mode is set with rg_MODE detached so it does not clear
     * the form again, and an unmatched position falls back to the first button without a toast.
     */
    @Override
    protected void onTickRow(String[] info) {
        this.clearViewData();
        stockItem = null;
        this.spareNames = info.clone();
        spareFlag0 = true;
        spareFlag5 = true;

        this.quantityInput.setText(spareNames[DATA_VOL]);

        if (NetworkManager.getInstance().hasObserver(telegramObserver))
            NetworkManager.getInstance().removeObserver(telegramObserver);

        initFutureItemData();
        this.sendStkRange(0);
        this.modeGroup.setOnCheckedChangeListener(null);
        if (spareFlag0) {
            if (!spareNames[DATA_DATE2].equals("")) {
                this.signedPriceMode = true;
                this.modeGroup.check(R.id.RB_MULT);
                this.priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                this.initMultView();
            } else {
                this.signedPriceMode = false;
                this.modeGroup.check(R.id.RB_SINGLE);
                this.initMultView();
            }
            if (this.spareFlag5) {
                boolean selectedOtrade = false;
                for (RadioButton radioButton : rb_otradelist) {
                    if (radioButton.isShown() && radioButton.getTag().equals(spareNames[DATA_OTRADE])) {
                        radioButton.setChecked(true);
                        selectedOtrade = true;
                        break;
                    }
                }
                if (!selectedOtrade)
                    this.rb_otradelist[0].setChecked(true);
            }
        }
        this.modeGroup.setOnCheckedChangeListener(rg_MODE);
    }

    /**
     * Colours the confirm header: a spread without strike price whose sides are B/S is shown in
     * sell colour and S/B in buy colour; otherwise the first leg's side decides. LinearLayout02 is
     * then removed from the header.
     */
    protected void styleConfirmView(View headerView, TradeInfo tradeInfo) {

        if (TextUtils.isEmpty(tradeInfo.getSTPRICE()) && !TextUtils.isEmpty(tradeInfo.getBS())
                && !TextUtils.isEmpty(tradeInfo.getBS2())) {
            if (tradeInfo.getBS().trim().equals("B") && tradeInfo.getBS2().trim().equals("S")) {
                headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
            } else if (tradeInfo.getBS().trim().equals("S") && tradeInfo.getBS2().trim().equals("B")) {
                headerView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
            }
        } else {
            if (tradeInfo.getBS().trim().equals("B"))
                headerView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
            else if (this.tradeInfo.getBS().trim().equals("S"))
                headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
        }

        ((TextView) headerView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);

        LinearLayout linearLayout02 = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
        ViewGroup vg = (ViewGroup) linearLayout02.getParent();
        vg.removeView(linearLayout02);

    }

    /**
     * Requests a full quote for id from the server that serves it. Pushes stop until
     * HANDLE_ORDER_PUSH subscribes again, and the id is kept in spareText4 for reconnects and
     * saved state.
     */
    public void getStkData(String id) {

        if (NetworkManager.getInstance().hasObserver(telegramObserver))
            NetworkManager.getInstance().removeObserver(telegramObserver);

        stk_handler.sendEmptyMessage(CLEAN_VIEW);
        String cmd = "";
        PublishTelegram sys = PublishTelegram.getInstance();
        String serverName = sys.getServerName(id, true);
        cmd = FunctionTelegram.getInstance().getSTKFull(id);
        this.unsetValue = sys.send(serverName, cmd, this);
        spareText4 = id;
    }

    private void cleanView() {
        if ( bestFiveView != null) {
            bestFiveView.setItemData(new STKItem());
            bestFiveView.invalidate();
        }
        if ( priceDetailView != null) {
            priceDetailView.clearUpData();
        }
    }

    /**
     * Applies the user's default condition: 0 ROD, 1 IOC, 2 FOK; other values keep the current
     * choice.
     */
    private void SetupORCN() {
        if (orderSetupEnabled) {
            int condition = orderBox.getFOORCN();
            if (condition == 0) {
                RG_ORCN.check(R.id.f_rb_rod);
            } else if (condition == 1) {
                RG_ORCN.check(R.id.f_rb_ioc);
            } else if (condition == 2) {
                RG_ORCN.check(R.id.f_rb_fok);
            }
        }
    }

    private void SetupOSSData() {
    }

    @Override
    protected boolean canShowAccountInfo(View view, TradeInfo tradeInfo) {
        return false;
    }

    /**
     * Fills the form from a new quote: a default price, a one-shot five-price value from
     * tpParameters that is cleared after use, the currency label, the best-five view and the seek
     * bar. A non-limit price type keeps its label in the price field. The price watcher is removed
     * before being added, so only one copy is attached.
     */
    private void UpdateItemData() {
        if (stockItem != null) {
            priceInput.setText(stockItem.deal);
            if (orderSetupEnabled) {
                if (stockItem != null) {
                    if (signedPriceMode) {
                        if (stockItem.deal != null && !stockItem.deal.equals("")) {
                            priceInput.setText(stockItem.deal);
                        } else {
                            priceInput.setText(stockItem.yClose);
                        }
                    } else {
                        priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell,
                                stockItem.yClose, orderBox));
                    }
                } else {
                    priceInput.setText("");
                }
            } else {
                setDealPrice(priceInput, stockItem);
            }

            if (tpParameters.getFivePrice() != null && !tpParameters.getFivePrice().equals("")) {
                priceInput.setText(tpParameters.getFivePrice());
                tpParameters.setFivePrice("");
            }

            checkCurr();
            setupBestFiveView();
            setPriceSeekbar(1);
            SetupPrePrice();

            // 非限價時價格欄顯示價格別文字
            if (!TextUtils.equals(BTN_PRICE.getText().toString(), "限價")
                    && !TextUtils.equals(BTN_PRICE.getText().toString(), "範圍限價")) {
                priceInput.setText(BTN_PRICE.getText().toString());
            }
            priceInput.removeTextChangedListener(priceWatcher);
            priceInput.addTextChangedListener(priceWatcher);
        }
    }

    // 商品以外幣計價時顯示幣別
    private void checkCurr() {
        // Bit 0x400 of productStatus marks a foreign-currency product: 1024 shows the currency
        // label, 1 hides it. The label's tag keeps the currency code that buildTradeInfo copies
        // into the order.
        TextView tv_curr = (TextView) orderView.findViewById(R.id.tv_curr);
        if (tv_curr != null) {
            if (stockItem != null && !TextUtils.isEmpty(stockItem.productStatus)) {
                if ((Long.parseLong(stockItem.productStatus) & 0x400L) > 0L) {
                    String currencyCode = stockItem.currencyCode;
                    String currencyName = stockItem.currencyName;
                    if (currencyCode == null || currencyName == null)
                        return;

                    if (!currencyCode.equals("") && !currencyName.equals("")) {
                        tv_curr.setVisibility(View.VISIBLE);
                        tv_curr.setText("(" + currencyName + ")");
                        tv_curr.setTag(currencyCode);
                        isShowCurr = true;
                    }
                } else if (tv_curr.getVisibility() == View.VISIBLE) {
                    tv_curr.setVisibility(View.GONE);
                    isShowCurr = false;
                }
            }
        }
    }

    /**
     * Limit labels stand for prices; validateOrderInput and buildTradeInfo replace them with
     * downPrice or upPrice.
     */
    private void limitDown() {
        priceInput.setText("跌停價");
        quantityInput.requestFocus();
        priceInput.setTextColor(0xff006600);
    }

    private void limitUp() {
        priceInput.setText("漲停價");
        quantityInput.requestFocus();
        priceInput.setTextColor(Color.RED);
    }

    /**
     * Re-initialises the seek bar in the given mode and paints it for the current side, the second
     * leg in spread mode. Once futures tick data exists and the quote has market type and type, it
     * attaches listeners and feeds the bar the quote's limits. Mode 0 uses jump-to-limit buttons;
     * other modes use step buttons.
     */
    private void setPriceSeekbar(int mode) {
        priceSeekBar = (PriceSeekBar) orderView.findViewById(R.id.SeekBar);
        priceSeekBar.init(mode);
        boolean isEtf = true;
        if (priceSeekBar != null) {
            priceSeekBar.SetProgressCenter();
            if (signedPriceMode) {
                if (RG_BS2 != null) {
                    if (RG_BS2.getCheckedRadioButtonId() == R.id.f_rb_buy2) {
                        priceSeekBar.setBackGroundDrawable(1, BaseTrade.backgroundBuyColor);
                        orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
                    } else if (RG_BS2.getCheckedRadioButtonId() == R.id.f_rb_sell2) {
                        priceSeekBar.setBackGroundDrawable(2, BaseTrade.backgroundSellColor);
                        orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
                    }
                }
            } else {
                if (RG_BS != null) {
                    if (RG_BS.getCheckedRadioButtonId() == R.id.f_rb_buy) {
                        priceSeekBar.setBackGroundDrawable(1, BaseTrade.backgroundBuyColor);
                        orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
                    } else if (RG_BS.getCheckedRadioButtonId() == R.id.f_rb_sell) {
                        priceSeekBar.setBackGroundDrawable(2, BaseTrade.backgroundSellColor);
                        orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
                    }
                }
            }
        }

        if (stockItem != null && priceSeekBar != null && stockItem.marketType != null && stockItem.type != null) {
            if (!TickInfoUtil.getInstance().isEmpty(TickType.FUTURES)) {
                if (mode == 0) {
                    priceSeekBar.setOrderUPListener(price_orderUPtoMax);
                    priceSeekBar.setOrderDNListener(price_orderDNtoLow);
                } else {
                    priceSeekBar.setPriceOnTouchAddListener(new PriceAddOnTouchListener());
                    priceSeekBar.setPriceOnTouchDecListener(new PriceDecOnTouchListener());
                }
                priceSeekBar.setOrderSeekListener(price_seekbar_listen);

                // 商品代碼開頭屬於ETF群組時視為ETF
                try {
                    // A product counts as ETF when its code starts with any prefix of the picker's
                    // ETF group, so prefix AB matches code ABC1; any failure counts as not ETF.
                    isEtf = false;
                    for (String prefix : viewPagerPopWindow.getIdsFromGroup("ETF")) {
                        int length = prefix.length();
                        if (stockItem.code.length() >= length && stockItem.code.substring(0, length).equals(prefix)) {
                            isEtf = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isEtf = false;
                }
                priceSeekBar.SetInfo(stockItem.marketType, stockItem.type, stockItem.yClose, stockItem.upPrice,
                        stockItem.downPrice, tmpSelectID, isEtf);
            }
        } else {
            priceSeekBar.SetProgressCenter();
        }
    }

    /**
     * Shows or hides the second month row and switches the position group between the spread (1)
     * and single (0) sets.
     */
    private void initMultView() {
        LinearLayout layout_month2 = (LinearLayout) orderView.findViewById(R.id.layout_month2);
        TextView tv_month = (TextView) orderView.findViewById(R.id.tv_title_month);
        LinearLayout layout_priceseekbar = (LinearLayout) orderView.findViewById(R.id.layout_priceseekbar);
        if (signedPriceMode) {
            fo.setRadioGroupOtrade(1);
            layout_month2.setVisibility(View.VISIBLE);
            tv_month.setText(R.string.fo_title_text_month1);
            tv_month.setTextSize(CommonUtility.px2dip(activity, activity.getResources()
                    .getDimensionPixelSize(R.dimen.title_font_size_small)));
            tv_month.invalidate();
            layout_priceseekbar.setVisibility(View.VISIBLE);
        } else {
            fo.setRadioGroupOtrade(0);
            layout_month2.setVisibility(View.GONE);
            tv_month.setText(R.string.fo_title_text_month);
            tv_month.setTextSize(CommonUtility.px2dip(activity, activity.getResources().getDimensionPixelSize(R.dimen.title_font_size)));
            tv_month.invalidate();
            layout_priceseekbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads a product's months: a stock ID found among the codes replaces idx, an unknown one
     * keeps it. The product becomes current, isFullMarketProduct decides spareFlag4 and the
     * after-hours selector, and the month query runs through HANDLE_GET_RANGE.
     */
    private void sendStkRange(int idx, String stockID) {
    	int specificIndex = idx;
    	if(!TextUtils.isEmpty(stockID)) {
    		for(int i=0; i< this.fo_products.length; i++) {
    			if(stockID.equals(this.fo_products_code[i])) {
    				specificIndex = i;
    				break;
    			}
    		}
    	}
    	
        saveRangeIndex = specificIndex;
        String setID = this.fo_products_code[specificIndex];
        String setName = this.fo_products[specificIndex];
        spareFlag4 = isFullMarketProduct(setID, BestFive.MODE_FO_F);
        showAfterHoursSelector(orderView, spareFlag4);
        TV_ITEMID.setText(setName);
        TV_ITEMID.setTag(setID);
        TV_MONTH.setEnabled(true);
        TV_MONTH2.setEnabled(true);
        tmpSelectNAME = setName;
        tmpSelectID = setID;

        stk_handler.sendEmptyMessage(HANDLE_GET_RANGE);
    }
    
    /**
     * Maps a product code through FODATA lines of the form code=value: with line A=B, code A
     * becomes B. The first match wins; no match returns the code unchanged, and null alerts and
     * returns null.
     */
    private String transfid(String str) {
        String s = null;
        if ((str) != null) {
            for (String arb : FODATA) {
                int eq = arb.indexOf("=");
                String s1 = arb.substring(0, eq);
                if (s1.equals((str))) {
                    s = arb.substring(eq + 1, arb.length());
                    return s;
                }
            }
        } else {
            showAlert(ACCInfo.getMessage("FO_NO_DATA"));
        }
        return str;
    }

    /**
     * Alerts when a typed price is not on the ladder; called when the price field loses focus or
     * its editor action runs.
     */
    private boolean validatePriceRange(CharSequence value) {
        boolean isPriceInRanage = checkMasurePrice(value.toString());
        if (!isPriceInRanage) {
            showAlert(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return isPriceInRanage;
    }

    /**
     * Only plain numbers are checked; no quote, empty text, other text and limit labels all pass.
     * With the limit-range ladder prices are compared as numbers, so 100.50 matches 100.5;
     * otherwise the text must match exactly, so 100.50 does not. With no ladders any number fails.
     */
    private boolean checkMasurePrice(String value) {
        boolean isIncluded = false;

        if (stockItem == null) {
            return true;
        }

        // 只檢查數字格式的價格
        if (value.equals("") || !value.matches("^[-]?\\d+(\\.\\d+)?$") || value.contains("漲停") || value.contains("跌停")) {
            return true;
        }

        if (priceSeekBar.getLimitUpDown() && priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
            List<String> spray = new ArrayList<String>();
            for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
                spray.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
            }
            spray.add(stockItem.yClose);
            spray.addAll(priceSeekBar.upperPrice);
            for (int i = 0; i < spray.size(); i++) {
                if (Double.parseDouble(spray.get(i)) == Double.parseDouble(value)) {
                    isIncluded = true;
                    return isIncluded;
                }
            }

        } else if (priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
            List<String> spray = new ArrayList<String>();
            for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
                spray.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
            }
            spray.add(stockItem.yClose);
            spray.addAll(priceSeekBar.upperPrice);
            for (int i = 0; i < spray.size(); i++) {
                if (spray.get(i).equals(value)) {
                    isIncluded = true;
                    return isIncluded;
                }
            }
        }

        return isIncluded;
    }

    /**
     * Condition code sent with the order: ROD or nothing checked gives empty, FOK gives 1, IOC
     * gives 2.
     */
    private String getOrcn() {
    	String result = "";
        if (RG_ORCN.getCheckedRadioButtonId() != R.id.f_rb_rod) {
            if (RG_ORCN.getCheckedRadioButtonId() == R.id.f_rb_fok)
                result = "1";
            else if (RG_ORCN.getCheckedRadioButtonId() == R.id.f_rb_ioc)
                result = "2";
        }
        return result;
    }

    /**
     * Condition name for the confirm text; empty when nothing is checked.
     */
    private String getOrcnText() {
    	String name = "";
        if (RG_ORCN.getCheckedRadioButtonId() == R.id.f_rb_rod)
            name = "ROD";
        else if (RG_ORCN.getCheckedRadioButtonId() == R.id.f_rb_ioc)
            name = "IOC";
        else if (RG_ORCN.getCheckedRadioButtonId() == R.id.f_rb_fok)
            name = "FOK";
        return name;
    }

    /**
     * Builds the popular warning text; in spread mode the product is named with the second leg's
     * month.
     */
    private String createPopuString(TradeInfo tradeInfo) {
        String stockstr = tradeInfo.getText_Stock() + tradeInfo.getText_FDate1();
        stockstr = signedPriceMode ? tradeInfo.getText_Stock() + tradeInfo.getText_FDate2() : stockstr;
        String title = "親愛的客戶您好\n提醒您 " + stockstr;
        String tmpstr = " 為冷門商品，若下市價單可能因流動性不足，而增加交易風險。\n";
        title += tmpstr;
        title += "請問是否繼續完成本次下單?";
        return title;
    }
}
