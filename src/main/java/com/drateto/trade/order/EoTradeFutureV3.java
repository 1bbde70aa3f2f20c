package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.EOITEMLIST;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.EO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.FractionItem;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.FuturesNumberView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Implements ICallback so that every PublishTelegram.send(..., this) made here reports back
 * through callback, or through callbackTimeout when no reply arrives.
 */
public class EoTradeFutureV3 extends BaseTrade implements ICallback {
    /**
     * Indices into spareNames, the prefill array. onTickRow builds a five-entry array with no
     * price slot, so DATA_PRICE is read only after a length check, while the other slots are read
     * directly.
     */
    public static final int DATA_EMARKID = 0;
    public static final int DATA_ESTOCKID = 1;
    public static final int DATA_DATE = 2;
    public static final int DATA_VOL = 3;
    public static final int DATA_BS = 4;
    public static final int DATA_PRICE = 5;
    /**
     * Bit flags for MODE. The GETFILE branch of callback ORs in MODE_OVERSEAS_FUTURES when the
     * file status is not 2, and initEOView continues only when MODE is non-zero.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_OVERSEAS_FUTURES = 1 << 0;
    /**
     * Used by eo_futures_getfile to build the file request: the escaped backslash gives a single
     * "\" after the path prefix, and the product ID follows it.
     */
    private static final String FILE_EXT = ".txt";
    private static final String GETFILE_PATH = "PCOMS\\";
    /**
     * Message codes. The first two go to init_handler and the rest to stk_handler; the numbers
     * overlap across the two handlers, so each code must be sent to the handler whose switch lists
     * it.
     */
    private static final int HANDLE_INIT_OVERSEAS_FUTURE_DATA = 0;
    private static final int HANDLE_INIT_VIEW = 1;
    private static final int HANDLE_PARSE_ITEMLIST = 2;
    private static final int HANDLE_GET_RANGE = 3;
    private static final int HANDLE_GET_STK = 4;
    private static final int HANDLE_UPDATE_ITEM_DATA = 5;
    private static final int HANDLE_ORDER_PUSH = 6;
    private static final int HANDLE_GET_PUSH = 7;
    private static final int HANDLE_CLEAR_DATA = 8;

    /**
     * Layout styles. onCreate picks STYLE_EOTRADE when tpParameters supplies a position-type list
     * (BTN_OTRADE is shown) and STYLE_DEFAULT otherwise (a day-trade checkbox is used instead).
     */
    private static final int STYLE_DEFAULT = 0;
    private static final int STYLE_EOTRADE = 1;
    /**
     * Static, so every instance shares it; each onCreate assigns it again before onCreateView and
     * buildTradeInfo read it.
     */
    private static int STYLE;
    /**
     * Static name of the catalog file last requested. eo_futures_getfile skips the download when
     * it is "ELIST" and EOCatalogHelper reports that ELIST is already downloaded, and initEOView
     * resets it to "" before asking again.
     */
    private static String FILE_NAME = "";
    /**
     * parseFileData processes a file reply only while this tag is empty.
     */
    static String pendingFileTag = "";
    /**
     * Catalog progress: 0 before the GETFILE reply, 1 once that reply is handled, 2 after
     * initEOView moves on. Only state 0 sends the file request and accepts a GETFILE reply.
     */
    private int INIT_STATE = 0;
    /**
     * Holds the MODE_ flags. It starts at 0, so initEOView shows the no-account alert until a
     * GETFILE reply with a status other than 2 sets the overseas-futures bit.
     */
    private int MODE = 0;
    /**
     * When true, SetAddMPRICE leaves the limit-price field as it is. HANDLE_GET_STK sets it back
     * to false before every quote request.
     */
    private boolean isClearOrderParams = false;
    /**
     * Display names of the exchanges (US and Hong Kong stock markets by default), replaced by the
     * catalog names. The index must match getCatalogIdList, because the market dialog uses one
     * position for both arrays.
     */
    private String[] emarket_list = {"美國股市", "香港股市"};
    /**
     * Price-type labels: limit, market, stop-limit, stop-market. SetPRICETYPE narrows this list to
     * the types the current item allows, and pricetype_list_source restores the full set when the
     * item lists none.
     */
    private String[] pricetype_list = {"限價", "市價", "停損限價", "停損市價"};
    private String[] pricetype_list_source = {"限價", "市價", "停損限價", "停損市價"};
    /**
     * Position-type labels: auto, open new, close. onCreateView and appendEoTradeList replace the
     * list with the configured labels, plus a day-trade label when the item allows day trading.
     */
    private String[] eotrade_list = {"自動", "新倉", "平倉"};
    /**
     * Menu labels split from EItemList.ITEMLIST. They are built in the same loop as the EItemList
     * arrays, so position i in this list matches ITEMID[i] and ITEMTYPE[i].
     */
    private String[] item_list;
    private String[] month_list;
    /**
     * checkInput fills BS with "B" or "S" and BSText with the Chinese label; buildTradeInfo then
     * copies both into the order.
     */
    private String BS = "";
    private String BSText = "";
    /**
     * True when the item's MPRICE shows a fraction. A price is then the integer field plus a
     * numerator field over MPRICE, for example 101 and 8 over 32. SetPriceView and SetAddMPRICE
     * set this field.
     */
    private boolean isFraction = false;
    /**
     * Maps each exchange catalog ID to its catalog entry. parseFileData rebuilds it after an ELIST
     * load, and getItemData reads from it.
     */
    private Hashtable<String, EOCatalogEntry> MarketData_F;
    /**
     * Item code, with or without the month suffix; GetItemSelect and ParseRangeData strip or
     * rebuild that suffix. buildTradeInfo sends it as the stock ID.
     */
    private String ITEM_ID = "";
    private String exName = "";
    /**
     * Catalog ID of the chosen exchange, sent as the order's MARK.
     */
    private String EO_MARK = "";
    /**
     * Full contract code whose quote is requested and shown. ParseRangeData, the month dialog and
     * a restored IDCODE set it; HANDLE_GET_STK does nothing while it is empty.
     */
    private String SelectID = "";
    /**
     * Month suffix built by Trans_StoreID from a prefilled date. ParseRangeData appends it to
     * ITEM_ID to find the prefilled contract, then clears it.
     */
    private String StoreID = "";
    private EOCatalogHelper eoHelp;
    EO_Setup eoSetup;
    /**
     * Tradable items of the current exchange, stored in parallel arrays (ITEMID, ITEMNAME,
     * ITEMTYPE, ITEMDATE) of length count.
     */
    private EOITEMLIST EItemList;
    /**
     * Order parameters taken from the current quote by TransSTKDATA. PRICE is the default price,
     * MPRICE the fraction denominator, JPOS the tick step in numerator units, OTYPE the allowed
     * price types and DAYTRADE the day-trade flag. clearViewData sets it to null.
     */
    private EOItem EItem;
    private TextView TV_MARKET;
    private TextView TV_ITEM;
    private TextView TV_MONTH;
    private Button BTN_PRICE_TYPE;
    private Button BTN_OTRADE;
    private RadioGroup RG_BS;
    /**
     * Contracts of the current item as returned by GETRANGE, one per month. doConfirm checks
     * tradability only when it holds exactly one entry.
     */
    private ArrayList<STKItem> stk;
    /**
     * One row per entry of stk, in the same order, with the month text from TransDate; the month
     * dialog lists its dates.
     */
    private ArrayList<FutureListItem> fo_f_list;
    private EditText ET_PRICE_MEMBER;
    private EditText ET_TOUCH_PRICE;
    private EditText ET_TOUCH_PRICE_MEMBER;
    /**
     * selectMarket and selectItem are positions in the exchange and item menus. They are saved in
     * onSaveInstanceState and read back in onCreate.
     */
    private int selectMarket = 0;
    private int selectItem = 0;
    /**
     * Month text restored from saved state. onNetworkStatusChanged2 writes it back into TV_MONTH
     * after it restarts the catalog flow.
     */
    private String saveMonth = "";
    /**
     * Set by UpdateItemData from the quote's I_E1 tag ("N" means no day trade). When false, the
     * default style leaves the DAYTRADE field of the order untouched.
     */
    private boolean isDayTradeAble;
    /**
     * Month, contract code and side picked by the user. The month dialog refreshes it first, so
     * the chosen side survives when the month changes.
     */
    private SelectItem mSelectItem;
    protected PriceDetailView priceDetailView = null;
    /**
     * Price-up tap: an empty field does nothing, and a market-price text is first replaced by the
     * deal price so there is a number to step from. boundaryMode 1 makes masurePrice step up one
     * tick.
     */
    private View.OnClickListener price_orderUP = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String price = priceInput.getText().toString();
            if (price.equals("")) {
                return;
            }
            if (price.contains("市價")) {
                if (stockItem != null) {
                    setDealPrice(priceInput, stockItem);
                }
            }
            boundaryMode = 1;
            setMasurePrice();
            SetupPrePrice();
        }
    };
    /**
     * Mirror of price_orderUP; boundaryMode 2 makes masurePrice step down one tick.
     */
    private View.OnClickListener price_orderDN = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String price = priceInput.getText().toString();
            if (price.equals("")) {
                return;
            }
            if (price.contains("市價")) {
                if (stockItem != null) {
                    setDealPrice(priceInput, stockItem);
                }
            }
            boundaryMode = 2;
            setMasurePrice();
            SetupPrePrice();
        }
    };
    /**
     * Handles the two setup steps on the Looper of the thread that creates the fragment, so
     * replies from callback can post here and reach the views on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler init_handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLE_INIT_OVERSEAS_FUTURE_DATA:
                    // Either requests the catalog file or reuses the one already loaded (see
                    // eo_futures_getfile).
                    eo_futures_getfile();
                    break;
                case HANDLE_INIT_VIEW:
                    initEOView();
                    break;
            }
        }
    };
    /**
     * Runs the item, range, quote and push steps. Callers on other threads post here instead of
     * touching views themselves.
     */
    @SuppressLint("HandlerLeak")
    private Handler stk_handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_PARSE_ITEMLIST:
                    parseEOItemList();
                    break;

                case HANDLE_GET_RANGE:
                    // msg.obj carries the market type of the selected item; parseEOItemList sets
                    // it to EItemList.ITEMTYPE at the chosen index.
                    String type = msg.obj.toString();
                    eo_futures_getrange(type);
                    break;

                // A new quote request for the chosen contract also lets SetAddMPRICE fill the
                // price field again.
                case HANDLE_GET_STK:
                    if (!SelectID.equals("")) {
                        isClearOrderParams = false;
                        getStockData(SelectID);
                    }
                    break;

                // Posted after TransSTKDATA has built EItem from a GETSTK reply; it rebuilds the
                // price fields and then redraws the detail view with the tick sizes recalculated.
                case HANDLE_UPDATE_ITEM_DATA:
                    UpdateItemData();
                    CalculateTickRate();
                    priceDetailView.settingUpData(stockItem, null);
                    break;
                // Posted one second after the quote is handled and again in onResume, so push
                // updates are registered for the contract that is now shown.
                case HANDLE_ORDER_PUSH:
                    if (stockItem != null)
                        PushStock(stockItem.code);
                    break;
                // pushStockData has already merged the pushed fields into stockItem; this redraws
                // the best-five and detail views from it.
                case HANDLE_GET_PUSH:
                    runPushData();
                    CalculateTickRate();
                    priceDetailView.settingUpData(stockItem, null);
                    break;

                // Posted after an order reply when clearDataAfterOrder() is true. The form is
                // cleared only when the order box asks for it, but the flags are reset in both
                // cases.
                case HANDLE_CLEAR_DATA:
                    if (orderBox.getClearStatu()) {
                        clearViewData(true);
                    }
                    clearflag();
                    break;
            }
        }

    };
    /**
     * Exchange picker. The tapped position indexes both emarket_list and the catalog ID list, so
     * those two must stay in the same order.
     */
    private View.OnClickListener btn_market_select = new View.OnClickListener() {
        public void onClick(View v) {
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectMarket = position;

                    String[] list = eoHelp.getCatalogIdList();
                    if (list != null) {
                        exName = emarket_list[position];
                        EO_MARK = list[position];
                        TV_MARKET.setText(exName);
                        // Loads the items of the new exchange; getItemData then posts
                        // HANDLE_PARSE_ITEMLIST, which also requests the month range.
                        getItemData(EO_MARK);
                    }
                    if (TV_MONTH != null)
                        TV_MONTH.setText("");
                    // Passing false keeps the chosen buy/sell side while the quote, month and
                    // price are cleared for the new exchange.
                    clearViewData(false);
                    caDialog.dismiss();
                }
            };

            caDialog = DialogUtility.showMenuAlertDialog(activity, emarket_list, "選擇交易所", true, itemClickListener);
            caDialog.show();
        }
    };
    /**
     * Item picker: it finds the months of the chosen item, requests its range and resets the price
     * area.
     */
    private View.OnClickListener btn_item_select = new View.OnClickListener() {

        public void onClick(View v) {

            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectItem = position;
                    // An exchange with no tradable items disables the confirm button; the next
                    // pick of an item re-enables it.
                    if (EItemList.count < 1) {
                        orderView.findViewById(R.id.But_Confirm).setEnabled(false);
                        showProgressDialog("此交易所無可交易商品!不可下單!");
                        return;
                    } else {
                        orderView.findViewById(R.id.But_Confirm).setEnabled(true);
                    }
                    if (item_list != null) {
                        priceInput.setText("");
                        if (spareNames == null) {
                            if (TV_MONTH != null)
                                TV_MONTH.setText("");
                        } else if (spareNames.length >= 6) {
                            // A prefill array with at least six entries carries a price, which
                            // becomes the starting limit price.
                            priceInput.setText(spareNames[DATA_PRICE]);
                        }
                        String item_name = item_list[position];
                        // Labels may look like "Name[ID]" (see getItemData), so the text before
                        // "[" is the bare name; for "ABC[X1]" now_type becomes "ABC".
                        String now_type = "";
                        if (item_name.contains("[")) {
                            now_type = item_name.substring(0, item_name.indexOf("["));
                        } else {
                            now_type = item_name;
                        }

                        // Joins the ITEMDATE of every entry with the same name using ";" and keeps
                        // the ITEMID of the last match as ITEM_ID.
                        String temp = "";
                        for (int i = 0; i < EItemList.count; i++) {
                            if (EItemList.ITEMNAME[i].trim().equals(now_type.trim())) {
                                if (!temp.equals("")) {
                                    temp = temp + ";" + EItemList.ITEMDATE[i];
                                } else {
                                    temp = EItemList.ITEMDATE[i];
                                }
                                ITEM_ID = EItemList.ITEMID[i];
                            }
                        }

                        set_month_list(temp);
                        TV_ITEM.setText(item_name);
                    }
                    // Requests the contract months of the chosen item; the GETRANGE reply then
                    // goes on to ParseRangeData.
                    eo_futures_getrange(EItemList.ITEMTYPE[position]);
                    // Applies the default volume only when order setup is on and the order box has
                    // option 5 enabled with its switch on.
                    if (orderSetupEnabled) {
                        if (orderBox.isEnable(5) && orderBox.getSwitchStatu()) {
                            setDefaultVol();
                        }
                    }
                    // Clears the price fields and drops stockItem, so pushes for the previous
                    // contract are ignored from here on.
                    switchItemView();

                    // An empty STKItem blanks the best-price ladder until the new quote arrives.
                    if (bestFiveView != null) {
                        bestFiveView.setItemData(new STKItem());
                    }
                    bestFiveView.invalidate();

                    caDialog.dismiss();
                }
            };

            caDialog = DialogUtility.showMenuAlertDialog(activity, item_list, "選擇商品", true, itemClickListener);
            caDialog.show();
        }
    };

    @SuppressLint("InflateParams")
    private View.OnClickListener btn_select_month = new View.OnClickListener() {
        public void onClick(View v) {
            if (fo_f_list == null) {
                return;
            }

            // Saves the current month, contract tag and side into mSelectItem before the dialog
            // opens, unless no month is shown.
            if (!(TV_MONTH.getText().toString().equals("")) && !(TV_MONTH.getText().toString().equals("--")))
                setDataToSelectItem();
            String[] str = new String[fo_f_list.size()];
            for (int i = 0; i < fo_f_list.size(); i++) {
                str[i] = fo_f_list.get(i).date;
            }

            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mSelectItem == null) {
                        mSelectItem = new SelectItem();
                    }
                    // setSelectItemView posts to the UI thread, but this click already runs there,
                    // so runOnUiThread runs it at once and the tag read on the next lines is
                    // already the new contract code.
                    mSelectItem.date = fo_f_list.get(position).date;
                    mSelectItem.idcode = fo_f_list.get(position).code;
                    setSelectItemView();

                    SelectID = TV_MONTH.getTag().toString();
                    // A new month resets the price type and position type to their first entries;
                    // SetPriceView then rebuilds the price rows for that type.
                    BTN_PRICE_TYPE.setText(pricetype_list[0]);
                    SetPriceView();
                    BTN_OTRADE.setText(eotrade_list[0]);
                    // When no side was remembered, the account's default buy/sell mode is applied.
                    if (TextUtils.isEmpty(mSelectItem.bsStr)) {
                        SetupDefBS(accInfo.getBSMODE());
                    }

                    // Requests the quote for the chosen contract code in SelectID.
                    stk_handler.sendEmptyMessage(HANDLE_GET_STK);
                    caDialog.dismiss();

                }
            };
            caDialog = DialogUtility.showMenuAlertDialog(activity, str, "請選擇", false, listener);
            caDialog.show();
        }
    };
    /**
     * Keeps the radio colors and the background in step with the side: the checked button turns
     * white, and -1 (cleared) restores the neutral background.
     */
    private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            ((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).setTextColor(0xFFA3AEB2);
            ((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).setTextColor(0xFFA3AEB2);

            if (checkedId == R.id.eo_rb_buy) {
                ((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).setChecked(true);
                ((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).setTextColor(Color.WHITE);
                orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
            } else if (checkedId == R.id.eo_rb_sell) {
                ((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).setChecked(true);
                ((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).setTextColor(Color.WHITE);
                orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
            } else if (checkedId == -1) {
                ((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).setChecked(false);
                orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
            }
        }
    };

    /**
     * Resets the order flags and closes the progress dialog, so a request that got no reply does
     * not leave the screen locked.
     */
    @Override
    public void callbackTimeout() {
        clearflag();
        stopProgressDialog();
        ToastUtility.showMessage(this.activity, "callbackTimeout !! ");
    }

    /**
     * Either asks the server for the ELIST catalog file or, when that is not needed, selects ELIST
     * in the helper and fills the exchange view straight away.
     */
    private void eo_futures_getfile() {
        boolean isValid = true;

        // Skips the download when this static name still says ELIST and the helper reports ELIST
        // as downloaded.
        if (FILE_NAME.equals("ELIST") && EOCatalogHelper.hasDownloadEList) {
            isValid = false;
        }


        // The request is sent only in INIT_STATE 0. After initEOView has moved the state to 2,
        // this method falls through to initMarket.
        if (isValid && INIT_STATE == 0) {
            FILE_NAME = "ELIST";

            // The request carries the file name, the cached version from the helper, the path
            // prefix plus product ID, and ".txt". parseFileData then uses the status in the reply
            // to choose between the server copy and the local one.
            String file_ext = GETFILE_PATH + accInfo.getTPProdID();
            String ver = eoHelp.getFileVersion(FILE_NAME);
            String str = FunctionTelegram.getInstance().getFile(FILE_NAME, ver, file_ext, FILE_EXT);
            unsetValue = PublishTelegram.getInstance().send("E", str, this);
        } else {
            // Reuses the catalog already parsed by EOCatalogHelper.
            eoHelp.setCurrentEOFile("ELIST");
            initMarket();
        }

    }

    /**
     * Requests the contract list for one market type with the arguments 0 and 100; the reply is
     * handled in the GETRANGE branch of callback.
     */
    private void eo_futures_getrange(String marketType) {
        String str = FunctionTelegram.getInstance().getSTKRange(marketType, 0, 100);
        unsetValue = PublishTelegram.getInstance().send("E", str, this);
    }

    /**
     * Second setup step, posted by callback after the GETFILE reply. It needs an account of type 3
     * and the overseas-futures MODE flag, and shows the no-account alert otherwise.
     */
    private void initEOView() {
        // Clears the static file name so that the eo_futures_getfile call below is not
        // short-circuited by an earlier ELIST download.
        FILE_NAME = "";
        if (userGroup.getUserAccount(3) != null && MODE != 0) {
            // The order box is turned on only when the account's order-setup flag is set, the
            // product ID is not the one excluded here, and the FORCE_DISABLE_ORDERBOX property is
            // not "Y".
            if (accInfo.getORDER_SETUP_FLAG() && !tpProdId.equals("SUN") && !configProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
                orderSetupEnabled = true;
            }
            emarket_list = eoHelp.getCatalogNameList();

            // For example, after the first GETFILE reply INIT_STATE is 1, it becomes 2 here, and
            // eo_futures_getfile then takes its else branch and runs initMarket instead of sending
            // a second request.
            if (INIT_STATE == 1) {
                INIT_STATE = 2;
                eo_futures_getfile();
            }
        } else {
            DialogUtility.showSimpleAlertDialog(this.activity, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")).show();
        }
    }

    /**
     * Puts the price area back to a plain limit order with empty fields. Because it calls
     * clearPushView, the contract must be chosen again before pushes are shown.
     */
    private void switchItemView() {
        priceInput.setText("");
        priceInput.setTextColor(Color.WHITE);
        ET_PRICE_MEMBER.setText("");
        ET_TOUCH_PRICE.setText("");
        ET_TOUCH_PRICE_MEMBER.setText("");
        BTN_PRICE_TYPE.setText("限價");
        enablePriceItem(true);
        orderView.findViewById(R.id.eo_layout_touch_price).setVisibility(View.GONE);
        orderView.findViewById(R.id.eo_layout_price_member).setVisibility(View.GONE);
        orderView.findViewById(R.id.eo_layout_price_space).setVisibility(View.VISIBLE);
        clearPushView();
    }

    /**
     * Enables or disables the order-price step buttons. Market-price types disable them because
     * there is no number to step.
     */
    private void enablePriceItem(boolean enable) {
        if (enable) {
            orderView.findViewById(R.id.eo_btn_price_add).setEnabled(true);
            orderView.findViewById(R.id.eo_btn_price_dec).setEnabled(true);
        } else {
            orderView.findViewById(R.id.eo_btn_price_add).setEnabled(false);
            orderView.findViewById(R.id.eo_btn_price_dec).setEnabled(false);
        }
    }

    /**
     * Splits a ";"-joined month string such as "a;b" into {"a", "b"}. An empty string gives one
     * empty entry.
     */
    private void set_month_list(String data) {
        month_list = data.split(";");
    }

    /**
     * Chooses the exchange: if the prefill names an exchange ID in the catalog list, that index is
     * used and the prefill slot is blanked. With no prefill the index is 0, and with an unmatched
     * prefill the current selectMarket (for example one restored from saved state) is kept.
     */
    private void initMarket() {
        emarket_list = eoHelp.getCatalogNameList();
        String[] list = eoHelp.getCatalogIdList();

        if (spareNames != null) {
            if (spareNames[DATA_EMARKID] != null && !spareNames[DATA_EMARKID].equals("")) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].equals(spareNames[DATA_EMARKID])) {
                        selectMarket = i;
                        spareNames[DATA_EMARKID] = "";
                        break;
                    }
                }
            }
        } else {
            selectMarket = 0;
        }

        TV_MARKET.setText(emarket_list[selectMarket]);
        if (list != null) {
            exName = emarket_list[selectMarket];
            EO_MARK = list[selectMarket];
        }
        // Builds the item list of the chosen exchange, which goes on to request its months.
        getItemData(EO_MARK);
    }

    /**
     * Builds EItemList in two passes over the catalog entries: the first counts tradable entries
     * so EItemList.init() can size the arrays, and the second fills them and the ";"-joined
     * labels. With two tradable entries A (id a1) and B (id b1), ITEMLIST becomes "A[a1];B[b1]",
     * or "A;B" when EITEM_IDCODE_HIDE is "Y".
     */
    private void getItemData(String idCatalog) {
        EOCatalogEntry rs = MarketData_F.get(idCatalog);
        if (rs != null) {
            EItemList = new EOITEMLIST();

            EOCatalogEntry.EntryItem[] data = rs.getCatalogEntryList();
            int count = 0;
            for (EOCatalogEntry.EntryItem aData : data) {
                if (aData.tradable)
                    count++;
            }

            EItemList.count = count;
            EItemList.init();
            int j = 0;
            String item_list = "";

            for (EOCatalogEntry.EntryItem aData : data) {
                if (aData.tradable) {
                    EItemList.ITEMID[j] = aData.idCode;
                    EItemList.ITEMNAME[j] = aData.cName;
                    EItemList.ITEMTYPE[j] = aData.marketType;
                    // ITEMDATE is left empty here; the item picker joins these values into the
                    // month list.
                    EItemList.ITEMDATE[j] = "";
                    j++;
                    if (configProperties.getProperty("EITEM_IDCODE_HIDE", "N").equals("Y")) {
                        if (item_list.length() == 0) {
                            item_list = aData.cName;
                        } else {
                            item_list = item_list + ";" + aData.cName;
                        }
                    } else {
                        if (item_list.length() == 0) {
                            item_list = aData.cName + "[" + aData.idCode + "]";
                        } else {
                            item_list = item_list + ";" + aData.cName + "[" + aData.idCode + "]";
                        }
                    }
                }
            }
            EItemList.ITEMLIST = item_list;
            // Parsing is posted to stk_handler rather than done inline, so it runs after the
            // current message and on the handler's thread.
            stk_handler.sendEmptyMessage(HANDLE_PARSE_ITEMLIST);
        } else {
            // An exchange with no catalog entry raises the alert only when no item list exists
            // yet; otherwise the earlier list stays in place.
            if (EItemList == null) {
                showAlert(ACCInfo.getMessage("EO_ITEM_NO"));
            }
        }
    }

    /**
     * Applies a prefill array to the form. An array longer than six entries is ignored. The date
     * slot may be empty (the month is then read from the item code), three characters (month code
     * plus two-digit year) or six characters (yyyyMM); any other value is shown as it is.
     */
    private void initData() {
        if (spareNames != null) {

            for (String spare : spareNames) {
                Logger.debug("=====>[" + spare + "]");
            }

            if (spareNames.length > 6) {
                return;
            }
            // With no date, an item code that contains "." carries the month, and TransDate reads
            // it from the characters before the dot.
            if (spareNames[DATA_DATE] == null || spareNames[DATA_DATE].equals(""))
                if (spareNames[DATA_ESTOCKID].contains(".")) {
                    TV_MONTH.setText(TransDate(spareNames[DATA_ESTOCKID]));
                }

            if (spareNames[DATA_DATE] != null && !spareNames[DATA_DATE].equals("")) {
                // Three-character form: character 0 goes to getFutureDate for the month and
                // characters 1 to 2 go to getEOYear for the year; the two are joined and passed to
                // Trans_StoreID.
                if (!spareNames[DATA_DATE].equals("") && spareNames[DATA_DATE].length() == 3) {
                    String year = tradeUtility.getEOYear(spareNames[DATA_DATE].substring(1, 3));
                    String month = tradeUtility.getFutureDate(spareNames[DATA_DATE].substring(0, 1));
                    String date = year + month;
                    TV_MONTH.setText(date);
                    spareNames[DATA_DATE] = "";
                    Trans_StoreID(date);
                    ITEM_ID = spareNames[DATA_ESTOCKID];
                } else if (spareNames[DATA_DATE].length() == 6) {
                    // Six-character form is treated as yyyyMM. For "202503", Trans_StoreID uses
                    // "03" as the month and "25" as the year.
                    Trans_StoreID(spareNames[DATA_DATE]);
                    TV_MONTH.setText(spareNames[DATA_DATE]);
                    ITEM_ID = spareNames[DATA_ESTOCKID];
                    spareNames[DATA_ESTOCKID] = "";
                    spareNames[DATA_DATE] = "";
                } else {
                    TV_MONTH.setText(spareNames[DATA_DATE]);
                    spareNames[DATA_DATE] = "";
                }

                // The side is applied only together with a date. "B" or "S" checks the matching
                // radio button, and an empty side clears both.
                if (!spareNames[DATA_BS].equals("")) {
                    if (spareNames[DATA_BS].equals("B")) {
                        RG_BS.check(R.id.eo_rb_buy);
                    } else if (spareNames[DATA_BS].equals("S")) {
                        RG_BS.check(R.id.eo_rb_sell);
                    }
                } else {
                    SetupDefBS("0");
                }
            }

            // The volume slot is read without a null check, so a prefill array must hold a string
            // there, even an empty one.
            if (!spareNames[DATA_VOL].equals("")) {
                quantityInput.setText(spareNames[DATA_VOL]);
            }

            // Sets BS and the background from the side slot, then blanks that slot.
            setDefaultBSMode();
        }
    }

    /**
     * Chooses the item after EItemList is built: a prefilled item ID is matched first and blanked,
     * then initData applies the rest of the prefill. A non-empty ITEM_ID is finally looked up
     * again through GetItemSelect, which may strip a month suffix.
     */
    private void parseEOItemList() {
        if (EItemList != null && EItemList.count > 0) {
            item_list = EItemList.ITEMLIST.split(";");
            if (spareNames != null && !spareNames[DATA_ESTOCKID].equals("")) {
                for (int i = 0; i < EItemList.ITEMID.length; i++) {
                    if (EItemList.ITEMID[i].equals(spareNames[DATA_ESTOCKID])) {
                        selectItem = i;
                        spareNames[DATA_ESTOCKID] = "";
                        break;
                    }
                }
                initData();
            }
            int itemIndex = selectItem;
            if (ITEM_ID != null && !ITEM_ID.equals("")) {
                itemIndex = GetItemSelect(ITEM_ID);
            }
            TV_ITEM.setText(item_list[itemIndex]);
            // From here SelectID and ITEM_ID hold the list's own item ID. ParseRangeData adds the
            // month suffix later when StoreID is set.
            SelectID = ITEM_ID = EItemList.ITEMID[itemIndex];
            Message msg = new Message();
            msg.what = HANDLE_GET_RANGE;
            msg.obj = EItemList.ITEMTYPE[itemIndex];
            // Requests the months of the chosen item through HANDLE_GET_RANGE.
            stk_handler.sendMessage(msg);
        } else {
            // Reached when the exchange has no tradable items: the alert says no orders can be
            // placed, and the item text is cleared.
            showAlert("此交易所無可交易商品!不可下單!");
            TV_ITEM.setText("");
        }

    }

    /**
     * Finds the list index of an item code. If the code is not in the list, a month suffix is
     * stripped: five characters when it contains "FF.IF", otherwise six when the code is longer
     * than six. For "XYZ123.IF" that gives "XYZ", and for "XYZFF.IF" also "XYZ". The second pass
     * returns the last exact match, or 0 when nothing matches.
     */
    private int GetItemSelect(String id) {
        String item = "";
        for (int i = 0; i < EItemList.ITEMID.length; i++) {
            if (EItemList.ITEMID[i].equals(id)) {
                item = EItemList.ITEMNAME[i];
            }
        }

        if (item.equals("")) {
            if (id.contains("FF.IF")) {
                id = id.substring(0, id.length() - 5);
            } else {
                if (id.length() > 6)
                    id = id.substring(0, id.length() - 6);
            }
        }

        int j = 0;
        for (int i = 0; i < EItemList.ITEMID.length; i++) {
            if (EItemList.ITEMID[i].equals(id)) {
                j = i;
            }
        }

        return j;
    }

    /**
     * Builds the month suffix from a yyyyMM date. For "202503", revFutureDate(3) is followed by
     * "25" and ".IF". Characters 4 to 5 must be digits and the string must have at least six
     * characters, or parseInt or substring throws.
     */
    private void Trans_StoreID(String date) {
        String tmp = date.substring(4, 6);
        StoreID = tradeUtility.revFutureDate(Integer.parseInt(tmp)) + date.substring(2, 4) + ".IF";

    }

    /**
     * Turns a contract code into a month label by reading around the first ".": the two characters
     * before it give the year code and the third character before it gives the month code. A year
     * code containing "FF" uses the current system year instead. The dot must be at index 3 or
     * later.
     */
    private String TransDate(String id) {
        int pos = id.indexOf(".");
        String year_check = id.substring(pos - 2, pos);
        String month = tradeUtility.getFutureDate(id.substring(pos - 3, pos - 2));
        String year = "";
        if (year_check.contains("FF")) {
            year = String.valueOf(PhoneUtility.getSystemDate("yyyy"));
        } else {
            year = tradeUtility.getEOYear(year_check);
        }


        return year + month;
    }

    private void getStockData(String id) {
        showProgressDialog("商品價格資料查詢中...");
        Log.d("XXXXXXXXX", "getStockData  SelectID " + SelectID);
        // The reply comes back in the GETSTK branch of callback, which builds EItem.
        String str = FunctionTelegram.getInstance().getEOSTK(id);
        unsetValue = PublishTelegram.getInstance().send("E", str, this);
    }

    /**
     * Copies order parameters from a quote into a new EItem and registers the item's tick size. It
     * is called with stockItem itself from callback, so item and stockItem are the same object
     * there.
     */
    private void TransSTKDATA(STKItem item) {
        EItem = new EOItem();

        // The base item code comes from the quote's I_1 tag. Without it, the last six characters
        // (the month suffix) are cut from SelectID when it is long enough.
        ITEM_ID = (String) item.specialTag.get("I_1");
        if (ITEM_ID == null) {
            if (SelectID != null && SelectID.length() > 6) {
                ITEM_ID = SelectID.substring(0, SelectID.length() - 6);
            }
        }

        // With order setup on, the default price follows the order-box rules applied to deal, bid,
        // ask and previous close; otherwise the last deal price is used.
        if (orderSetupEnabled) {
            if (stockItem != null) {
                EItem.PRICE = tradeUtility.SetupDefaulePrice(item.deal, item.buy, item.sell, item.yClose, orderBox);
            } else {
                EItem.PRICE = "";
            }
        } else {
            EItem.PRICE = item.deal;
        }

        // A prefilled price wins over both defaults, and the whole prefill array is then dropped.
        if (spareNames != null && spareNames.length > DATA_PRICE && spareNames[DATA_PRICE] != null && !spareNames[DATA_PRICE].equals("")) {
            EItem.PRICE = spareNames[DATA_PRICE];
            spareNames = null;
        }

        // The quote's cSell is the tick step and cBuy the fraction denominator.
        EItem.JPOS = item.cSell;
        EItem.MPRICE = item.cBuy;
        // A local flag only; the isFraction field keeps its value until SetPriceView or
        // SetAddMPRICE sets it.
        boolean isFraction = CommonUtility.isShowFractionNumber(EItem.MPRICE);
        // For fractional items the tick is rescaled into numerator units. With cSell "0.25" and
        // MPRICE "32", JPOS is 0.25 × 32 = "8.00", and the regex cut turns it into "8".
        if (isFraction) {
            EItem.JPOS = MathUtility.mul(item.cSell, EItem.MPRICE);
            if (EItem.JPOS.matches("^\\d+\\.[0]+$")) {
                EItem.JPOS = EItem.JPOS.substring(0, EItem.JPOS.indexOf("."));
            }
        }
        // Round-trips through float so that forms such as "8.0" become "8" after the same cut.
        if (!TextUtils.isEmpty(EItem.JPOS)) {
            float temp = Float.valueOf(EItem.JPOS);
            EItem.JPOS = String.valueOf(temp);
            if (EItem.JPOS.matches("^\\d+\\.[0]+$")) {
                EItem.JPOS = EItem.JPOS.substring(0, EItem.JPOS.indexOf("."));
            }
        }

        EItem.OTYPE = (String) item.specialTag.get("I_E0");
        EItem.DAYTRADE = (String) item.specialTag.get("I_E1");
        EItem.TTYPE = (String) item.specialTag.get("I_0");

        // Replaces the tick table of this market type with one band, from 0 to 99999, whose step
        // is JPOS/MPRICE; for JPOS 8 and MPRICE 32 the step is 0.25. The price step buttons read
        // this table.
        TickInfoUtil.getInstance().removeTickInfo(stockItem.marketType, TickType.asTickType(stockItem.marketType));
        String str = "0," + 99999 + "," + MathUtility.div(EItem.JPOS, EItem.MPRICE);
        TickInfoUtil.getInstance().addTickInfo(stockItem.marketType, str, TickType.asTickType(stockItem.marketType));

        // The position-type list is rebuilt on the UI thread because callback may run on another
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appendEoTradeList(EItem.DAYTRADE);
            }
        });
    }

    /**
     * Refreshes the form from the current quote: allowed price types, price rows, best-price
     * ladder, tick sizes and the day-trade checkbox.
     */
    private void UpdateItemData() {
        if (stockItem != null) {
            SetPRICETYPE();
            SetAddMPRICE();
            runPushData();
            CalculateTickRate();
            priceDetailView.settingUpData(stockItem, null);
            // Day trade is allowed unless the quote's I_E1 tag is "N"; in that case the checkbox
            // is hidden and buildTradeInfo ignores it.
            isDayTradeAble = true;
            if (stockItem.specialTag.containsKey("I_E1")) {
                String dayTrade = (String) stockItem.specialTag.get("I_E1");
                if (dayTrade != null && dayTrade.equals("N")) {
                    if (orderView.findViewById(R.id.cb_daytrade) != null) {
                        orderView.findViewById(R.id.cb_daytrade).setVisibility(View.INVISIBLE);
                    }
                    isDayTradeAble = false;
                }
            }
        }
    }

    /**
     * Called with a tick row from outside, or with null to rebuild the form from its own fields.
     * Either way the result becomes spareNames, and the catalog flow runs again to apply it.
     */
    @Override
    protected void onTickRow(String[] values) {
        if (values != null) {
            onAfterSend();

            // Dropping stockItem makes pushStockData ignore pushes until the new quote arrives.
            stockItem = null;
            spareNames = values.clone();
        } else {
            // Snapshot of the current form: market, item, month and volume text plus a side slot.
            // It has five entries and no price.
            String[] spareNameTemp = {TV_MARKET.getText().toString(), TV_ITEM.getText().toString(), TV_MONTH.getText().toString(), quantityInput.getText().toString(), ""};
            if (((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).isChecked()) {
                spareNameTemp[DATA_BS] = "B";
            } else if (((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).isChecked()) {
                spareNameTemp[DATA_BS] = "S";
            } else {
                spareNameTemp[DATA_BS] = "";
            }

            onAfterSend();
            spareNames = spareNameTemp.clone();
        }
        // Marks the prefill as active, so ParseRangeData does not pick the first month over it.
        spareFlag0 = true;

        // Push updates stop until PushStock registers them again for the new contract.
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

        TV_MONTH.setText(spareNames[DATA_DATE]);

        // SetupDefBS codes: "1" means buy, "2" means sell, and any other value clears the side.
        if (spareNames[DATA_BS].equals("B")) {
            ((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).setChecked(true);
            SetupDefBS("1");
        } else if (spareNames[DATA_BS].equals("S")) {
            ((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).setChecked(true);
            SetupDefBS("2");
        } else {
            SetupDefBS("0");
        }
        searchStockEvent();
        // Restarts the catalog and item flow so that the new spareNames select the exchange, item
        // and month.
        init_handler.sendEmptyMessage(HANDLE_INIT_OVERSEAS_FUTURE_DATA);
    }

    /**
     * Asks the base class to look up the item whose text is shown, unless that text is empty or
     * already equals SelectID.
     */
    private void searchStockEvent() {
        String stockID = TV_ITEM.getText().toString();
        if (!TextUtils.isEmpty(stockID) && stockID.length() >= 1 && !TextUtils.equals(stockID, SelectID)) {
            CheckStockData(TV_ITEM.getText().toString());
        }
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        View orderView = inflater.inflate(R.layout.eo_order_future_v3, container, false);
        return orderView;
    }

    /**
     * Applies a side code: "1" buy, "2" sell, anything else clears the side and sets the neutral
     * background.
     */
    private void SetupDefBS(String BS) {
        RadioButton rbBuy = (RadioButton) orderView.findViewById(R.id.eo_rb_buy);
        RadioButton rbSell = (RadioButton) orderView.findViewById(R.id.eo_rb_sell);
        switch (BS) {
            case "1":
                rbBuy.setChecked(true);
                rbSell.setChecked(false);
                orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
                break;
            case "2":
                rbBuy.setChecked(false);
                rbSell.setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
                break;
            default:
                // The listener is removed around clearCheck so that rg_BS does not run for the -1
                // change; it is attached again right after.
                RG_BS.setOnCheckedChangeListener(null);
                RG_BS.clearCheck();
                RG_BS.setOnCheckedChangeListener(rg_BS);
                orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
                break;
        }
    }

    @Override
    protected void initPriceView() {
        priceDetailView = (PriceDetailView) orderView.findViewById(R.id.PriceView);
        priceDetailView.clearUpData();
    }

    /**
     * Sets up the best-price ladder. A tap on a bid or ask level copies that price into the price
     * fields, but only for limit or stop-limit orders with a quote loaded and a real price (not
     * empty and not "--").
     */
    @Override
    public void setBest5View() {
        bestFiveView = (BestFiveOrderView) orderView.findViewById(R.id.BestTen);
        bestFiveView.setStageMode(3);
        bestFiveView.setShowTenPrice(true);
        bestFiveView.setVirtual(false);
        bestFiveView.setVisibility(View.VISIBLE);
        int size = (int) UICalculator.getRatioWidth(activity, 16);
        bestFiveView.setTextSize(size);
        bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 16));
        int topHeight = (int) UICalculator.getRatioWidth(activity, 20);
        bestFiveView.setTopHeight(topHeight);
        bestFiveView.invalidate();
        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
            @Override
            public void clickBuy(STKItem stkItem, int bsIndex, String price) {
                if (stockItem != null && (BTN_PRICE_TYPE.getText().equals("限價") || BTN_PRICE_TYPE.getText().equals("停損限價"))
                        && !TextUtils.isEmpty(price) && !price.equals("--")) {
                    enablePriceItem(true);
                    // getPrice splits the tapped price into integer and numerator when the item is
                    // fractional. An empty integer part keeps the old field, and an empty
                    // numerator is shown as "0".
                    FractionItem fItem = getPrice(stockItem, price);
                    if (!fItem.left.equals(""))
                        priceInput.setText(fItem.left);
                    if (!fItem.up.equals(""))
                        ET_PRICE_MEMBER.setText(fItem.up);
                    else
                        ET_PRICE_MEMBER.setText("0");
                }
            }

            @Override
            public void clickSell(STKItem stkItem, int bsIndex, String price) {
                if (stockItem != null && (BTN_PRICE_TYPE.getText().equals("限價") || BTN_PRICE_TYPE.getText().equals("停損限價"))
                        && !TextUtils.isEmpty(price) && !price.equals("--")) {
                    FractionItem fItem = getPrice(stockItem, price);
                    enablePriceItem(true);
                    if (!fItem.left.equals(""))
                        priceInput.setText(fItem.left);
                    if (!fItem.up.equals(""))
                        ET_PRICE_MEMBER.setText(fItem.up);
                    else
                        ET_PRICE_MEMBER.setText("0");
                }
            }
        });
    }

    /**
     * Splits a decimal price into integer and numerator over cBuy. For "101.25" with cBuy "32":
     * the scale is 2, left is "101", "25" × 32 = 800, and 800 / 100 = 8.00, so up is "8". A
     * whole-number price goes to left as it is. An integer part of 0 leaves left empty, and a
     * parse error returns an empty item.
     */
    private FractionItem getPrice(STKItem stkItem, String sellPrice) {
        FractionItem fItem = new FractionItem();
        if (sellPrice.equals("")) return fItem;
        // For non-fractional items the price is used as it is.
        if (!CommonUtility.isShowFractionNumber(EItem.MPRICE)) {
            fItem.left = sellPrice;
        } else {
            BigDecimal priceBigDecimal;
            BigDecimal tempPriceBigDecimal;
            try {
                priceBigDecimal = new BigDecimal(sellPrice);
                String priceStr = priceBigDecimal.toPlainString();
                int scale = priceBigDecimal.scale();
                if (scale > 0) {
                    String left = "";
                    if (priceBigDecimal.intValue() != 0) {
                        // Math.abs drops the sign of the integer part.
                        left = String.valueOf(Math.abs(priceBigDecimal.intValue()));
                    }
                    String decimalPart = priceStr.substring(priceStr.length() - priceBigDecimal.scale(), priceStr.length());
                    BigDecimal bigDecimal1 = new BigDecimal(decimalPart);
                    BigDecimal bigDecimal2 = new BigDecimal(stkItem.cBuy);
                    tempPriceBigDecimal = bigDecimal1.multiply(bigDecimal2);
                    // Dividing by 10^scale turns the digits after the point back into a fraction
                    // of the denominator, kept to two decimals and rounded down.
                    tempPriceBigDecimal = tempPriceBigDecimal.divide(new BigDecimal(10).pow(scale), 2, BigDecimal.ROUND_DOWN);
                    String up = tempPriceBigDecimal.stripTrailingZeros().toPlainString();
                    fItem.left = left;
                    fItem.up = up;
                } else {
                    fItem.left = priceStr;
                }


            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return fItem;
    }

    /**
     * Copies the form into a TradeInfo. It expects checkInput to have passed and EItem to be set,
     * because it reads MPRICE and parses the volume.
     */
    protected TradeInfo buildTradeInfo(View v) {
        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.setText_Account(accountTitleView.getText().toString());
        tradeInfo.setMARK(EO_MARK); // 交易所
        tradeInfo.setStockID(ITEM_ID);
        tradeInfo.setText_Stock(TV_ITEM.getText().toString());
        tradeInfo.setSDate(TV_MONTH.getText().toString());

        // Position-type style: choosing the day-trade label ("當沖") sets DAYTRADE to "Y". EOTRADE
        // is then empty when the item's DAYTRADE tag has a value, and the code for "自動" (auto)
        // otherwise. Any other label is mapped through tpParameters.
        if (STYLE == STYLE_EOTRADE) {
            String otype = BTN_OTRADE.getText().toString();
            if (otype.equals("當沖")) {
                tradeInfo.setDAYTRADE("Y");
                if (EItem != null) {
                    if (EItem.DAYTRADE != null && !EItem.DAYTRADE.equals("")) {
                        tradeInfo.setEOTRADE("");
                    } else {
                        tradeInfo.setEOTRADE(tpParameters.getEOTRADE().get("自動"));
                    }
                } else {
                    tradeInfo.setEOTRADE(tpParameters.getEOTRADE().get("自動"));
                }
            } else {
                tradeInfo.setDAYTRADE("");
                tradeInfo.setEOTRADE(tpParameters.getEOTRADE().get(otype));
            }
        } else if (isDayTradeAble) {
            if (((CheckBox) orderView.findViewById(R.id.cb_daytrade)).isChecked()) {
                tradeInfo.setDAYTRADE("Y");
            } else {
                tradeInfo.setDAYTRADE("");
            }
        }


        tradeInfo.setText_BS(BSText);
        tradeInfo.setBS(BS); // B or S

        // Price fields per type: EORDERPRICE1/2/3 are the order price's integer part, denominator
        // and numerator, and ETOUCH1/2/3 the same for the trigger price. Both denominators start
        // as MPRICE.
        String EPRICE = "";
        String EORDERPRICE1 = "";
        String EORDERPRICE2 = EItem.MPRICE;
        String EORDERPRICE3 = "";
        String ETOUCH1 = "";
        String ETOUCH2 = EItem.MPRICE;
        String ETOUCH3 = "";

        String FTYPE = BTN_PRICE_TYPE.getText().toString();

        // Limit: the typed price, plus the numerator when the item is fractional.
        if (FTYPE.equals("限價")) {
            EPRICE = priceInput.getText().toString().trim();
            EORDERPRICE1 = priceInput.getText().toString().trim();

            if (isFraction) {
                EORDERPRICE3 = ET_PRICE_MEMBER.getText().toString().trim();
            }
        } else if (FTYPE.equals("市價")) {
            // Market orders send "M" as the price and "市價" (market) as the display text.
            EORDERPRICE1 = "M";
            EPRICE = "市價";
        } else if (FTYPE.equals("停損市價")) {
            // Stop-market: only the trigger is typed in; the order price is market.
            if (isFraction) {
                ETOUCH1 = ET_TOUCH_PRICE.getText().toString().trim();
                ETOUCH2 = EItem.MPRICE;
                ETOUCH3 = ET_TOUCH_PRICE_MEMBER.getText().toString().trim();
            } else {
                ETOUCH1 = ET_TOUCH_PRICE.getText().toString().trim();
            }

            EORDERPRICE1 = "M";
            EPRICE = "市價";
        } else if (FTYPE.equals("停損限價")) {
            EPRICE = priceInput.getText().toString().trim();
            EORDERPRICE1 = priceInput.getText().toString().trim();
            if (isFraction) {
                EORDERPRICE2 = EItem.MPRICE;
                EORDERPRICE3 = ET_PRICE_MEMBER.getText().toString().trim();
                ETOUCH1 = ET_TOUCH_PRICE.getText().toString().trim();
                ETOUCH3 = ET_TOUCH_PRICE_MEMBER.getText().toString().trim();
            } else {
                EORDERPRICE2 = EItem.MPRICE;
                ETOUCH1 = ET_TOUCH_PRICE.getText().toString().trim();
            }
        }

        // The stop-limit branch sets both the order price and the trigger, each with a numerator
        // when the item is fractional.
        tradeInfo.setText_Price(EPRICE);
        tradeInfo.setEORDERPRICE1(EORDERPRICE1);
        tradeInfo.setEORDERPRICE2(EORDERPRICE2);
        tradeInfo.setEORDERPRICE3(EORDERPRICE3);
        tradeInfo.setETOUCH1(ETOUCH1);
        tradeInfo.setETOUCH2(ETOUCH2);
        tradeInfo.setETOUCH3(ETOUCH3);

        // Parsing and printing normalizes the volume, so "007" becomes "7".
        tradeInfo.setText_Vol(String.valueOf(Integer.parseInt(quantityInput.getText().toString().trim())));
        tradeInfo.setVol(String.valueOf(Integer.parseInt(quantityInput.getText().toString().trim())));
        return tradeInfo;
    }

    /**
     * Signs the order before checking the password, so the signature is ready for SendTPCommand.
     * An empty password stops here, with flags and progress reset.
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
            return;
        } else {
            SendTPCommand();
        }
    }

    /**
     * Sends the order only when the selected account appears in the order's account text,
     * confirmation is active and the volume is not empty; otherwise it reports which check failed.
     */
    private void SendTPCommand() {
        String ac = userInfo.getSelectECUserDetailInfo().getAC();
        boolean isSameAccount = tradeInfo.getText_Account().contains(ac);
        if (isSameAccount && confirming && !tradeInfo.getVol().equals("")) {
            String telegram = TPTelegram.doEOTradeNew(userInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), "G:" + tpProdId);
            // Clearing the volume after building the telegram means a second call with the same
            // TradeInfo fails the check above, so one confirmation sends at most one order.
            tradeInfo.setVol("");
            // Published as a "p" message for TP_SERVER under the product ID; the W1701 branch of
            // callback handles the reply.
            unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), telegram, this);
        } else {
            if (!isSameAccount) {
                showAlert("下單程序失敗,下單帳號[" + ac + "]");
            } else {
                showAlert("下單程序失敗,請確認您的憑證是否正常!!");
            }
            clearflag();
            stopProgressDialog();
        }
    }

    /**
     * Entry point of the confirm button: it checks tradability, validates, builds the order and
     * its summary, and then goes either to the confirmation dialog or straight to the password
     * steps.
     */
    @Override
    @SuppressLint("InflateParams")
    public void doConfirm() {
        boolean isTradable = true;
        // The tradability check runs only when the range holds exactly one contract. An "N" answer
        // shows its message, or a default one, and stops the order.
        if (stk != null && stk.size() == 1 && stk.get(0) != null) {
            String[] answer = EO_Setup.getOsfTradeMessage(stk.get(0));
            if (answer != null && answer[0].equals("N")) {
                isTradable = false;
                String showMsg = answer[1];
                if (showMsg == null || showMsg.equals("")) {
                    showMsg = ACCInfo.getMessage("ITEM_NOT_TRADABLE");
                }
                showAlert(showMsg);
            }
        }
        if (!isTradable) return;
        // sending blocks a second confirm while an order is in progress; a failed checkInput
        // resets it.
        if (!sending) {
            sending = true;
            if (checkInput()) {
                tradeInfo = buildTradeInfo(orderView);
                // Summary header, tinted by side: pink for buy, the sell color for sell.
                headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);
                if (tradeInfo.getBS().trim().equals("B")) {
                    headerView.setBackgroundColor(0xFFFEE2E3);
                } else if (tradeInfo.getBS().trim().equals("S")) {
                    headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
                }
                ((TextView) headerView.findViewById(R.id.TV_Data)).setTextColor(0xff000000);
                showAccountInfo(headerView);
                String s = "交易所：" + exName + "\n";
                s += "商品：" + tradeInfo.getText_Stock() + "\n";
                s += "履約月：" + tradeInfo.getSDate() + "\n";
                s += "買賣：" + tradeInfo.getText_BS() + "\n";
                s += "類別：" + BTN_PRICE_TYPE.getText().toString() + "\n";
                // The default style shows day trade yes or no only when the checkbox exists and
                // day trade is allowed; the position-type style shows the chosen position type.
                if (STYLE == STYLE_DEFAULT) {
                    if (isDayTradeAble && orderView.findViewById(R.id.cb_daytrade) != null) {
                        if (((CheckBox) orderView.findViewById(R.id.cb_daytrade)).isChecked()) {
                            s += "當沖：是\n";
                        } else {
                            s += "當沖：否\n";
                        }
                    }
                } else if (STYLE == STYLE_EOTRADE) {
                    String otrade_string = BTN_OTRADE.getText().toString();
                    s += "倉別：" + otrade_string + "\n";
                }
                if (tradeInfo.getText_Price().equals("市價")) {
                    s += "價格：" + tradeInfo.getText_Price() + "\n";
                } else {
                    if (!isFraction) {
                        s += "價格：" + tradeInfo.getText_Price() + "\n";
                    } else {
                        // Fractional prices are shown as integer, numerator "/" denominator, for
                        // example "101 8/32".
                        s += "價格：" + tradeInfo.getText_Price() + " " + tradeInfo.getEORDERPRICE3() + "/" + tradeInfo.getEORDERPRICE2() + "\n";
                    }
                }
                // The trigger line shows a fraction only when both the integer and numerator parts
                // are set; otherwise it shows just the integer part.
                if (isFraction) {
                    if (!tradeInfo.getETOUCH1().equals("") && !tradeInfo.getETOUCH3().equals("")) {
                        s += ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + " " + tradeInfo.getETOUCH3() + "/" + tradeInfo.getETOUCH2() + "\n";
                    } else if (!tradeInfo.getETOUCH1().equals("")) {
                        s += ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + "\n";
                    }
                } else {
                    if (!tradeInfo.getETOUCH1().equals("")) {
                        s += ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + "\n";
                    }
                }
                s += "數量：" + tradeInfo.getText_Vol() + "口";
                ((TextView) headerView.findViewById(R.id.TV_Data)).setText(s);
                // 刪除多餘的Layout
                LinearLayout box = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
                ((ViewGroup) box.getParent()).removeView(box);

                // With order setup on and its confirm option off, the dialog is skipped and the
                // password steps start directly.
                if (orderSetupEnabled) {
                    if (orderBox.getComfirmStatu()) {
                        ComfirmDialog();
                    } else {
                        if (!confirming) {
                            confirming = true;
                            // When a trading password is required and the user has chosen to hide
                            // the trade dialog, the stored password is read from preferences and
                            // the order goes out; otherwise the password dialog is shown.
                            if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isEOUseTPWD()) {
                                // Check is Hide Trade dialog.
                                String sqKey = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                                byte[] hideDialog = DB_Utility.getPreference(activity, sqKey);
                                if (hideDialog != null) {
                                    byte[] cardTWPDdata = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                                    tradeInfo.setTPpwd(IOUtility.readString(cardTWPDdata));
                                    SendOrder();
                                } else {
                                    TPPWD_Dialog();
                                }
                            } else {
                                // Without a trading password, a non-zero CAPWD setting asks for
                                // the certificate password first.
                                if (TPParameters.getInstance().getCAPWD() != 0) {
                                    CAPWD_Dialog();
                                } else {
                                    SendOrder();
                                }
                            }
                        }
                    }
                } else {
                    ComfirmDialog();
                }
            } else {
                sending = false;
            }
        } else {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
        }
    }

    /**
     * With stockItem null, pushStockData ignores pushes and UpdateItemData does nothing.
     */
    private void clearPushView() {
        this.stockItem = null;
    }

    /**
     * Clears the quote, range, EItem and price area and stops pushes. clearBS also resets the
     * buy/sell side, which the exchange picker keeps by passing false.
     */
    private void clearViewData(boolean clearBS) {
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

        stk = null;
        EItem = null;
        priceInput.setText("");
        priceInput.setTextColor(Color.WHITE);
        TV_MONTH.setText("");
        BTN_PRICE_TYPE.setText("限價");

        if (orderView.findViewById(R.id.cb_daytrade) != null) {
            ((CheckBox) orderView.findViewById(R.id.cb_daytrade)).setChecked(false);
        }

        // Prefilled volume comes first, then the order-box default, as setDefaultVol decides.
        setDefaultVol();
        switchItemView();
        if (clearBS) {
            SetupDefBS("");
        }
        enablePriceItem(true);
        priceDetailView.clearUpData();
        bestFiveView.setItemData(new STKItem());
        bestFiveView.invalidate();
    }

    /**
     * After a restore (spareFlag1), the catalog flow is restarted once, when the server for
     * spareText4 reports status 0, and the saved month text is written back.
     */
    @Override
    protected void onNetworkStatusChanged2(NetworkStatus status) {

        PublishTelegram pt = PublishTelegram.getInstance();
        if (status.status == 0 && status.serverName.equals(pt.getServerName(spareText4, true))) {
            if (spareFlag1) {
                spareFlag1 = false;
                init_handler.sendEmptyMessage(HANDLE_INIT_OVERSEAS_FUTURE_DATA);
                if (!saveMonth.equals("")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TV_MONTH.setText(saveMonth);
                        }
                    });
                }
            }
        }
    }

    /**
     * Account type 3 matches loadAccountInfo(..., 3) in onCreate and getUserAccount(3) in
     * initEOView.
     */
    @Override
    public int getAccountType() {
        return 3;
    }

    @Override
    public PageOrderType getPageOrderType() {
        return PageOrderType.OverSeasFutures;
    }

    @Override
    public void doBackFunction() {
        super.doBackFunction();
        // Drops the "e" push registration made by PushStock when leaving the screen.
        PublishTelegram.getInstance().deregister("e");
    }

    /**
     * Steps the trigger price up one tick. An empty integer field becomes "1". For fractional
     * items the numerator is stepped by JPOS and carries into the integer field; otherwise JPOS is
     * added as a decimal.
     */
    @Override
    public void buttonEventPriceAdd2() {
        String p = "";
        if (isFraction) {
            if (ET_TOUCH_PRICE.getText() != null) {
                if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                    ET_TOUCH_PRICE.setText("1");
                } else {
                    // An empty numerator counts as 0.
                    if (ET_TOUCH_PRICE_MEMBER.getText().toString().equals("")) {
                        ET_TOUCH_PRICE_MEMBER.setText("0");
                    }
                    long _MPRICE = FinanceFormat.converLong(ET_TOUCH_PRICE_MEMBER.getText().toString());
                    // Decimal places passed to formatStringFloat grow as the tick gets smaller: 4
                    // when JPOS is below 10, 3 below 100, else 2. Any all-zero fraction is cut
                    // afterwards.
                    int dotLen = 2;
                    if (_MPRICE >= 0) {
                        if (EItem.JPOS != null) {
                            //顯示小數位數
                            long JPOS = FinanceFormat.converLong(EItem.JPOS);
                            if (JPOS < 10) {
                                dotLen = 4;
                            } else if (JPOS < 100) {
                                dotLen = 3;
                            }

                            // Adds one tick (JPOS) to the numerator. When the sum reaches the
                            // denominator MPRICE or passes it, it carries into the integer field and
                            // the numerator keeps the remainder. With MPRICE 32, JPOS 1 and numerator 31:
                            // 32 == 32, so the integer goes up by 1 and the numerator becomes 0.
                            _MPRICE += JPOS;
                            String next = "0";
                            if (_MPRICE >= FinanceFormat.converLong(EItem.MPRICE)) {
                                // 分子進位到整數
                                next = FinanceFormat.converString(_MPRICE - FinanceFormat.converLong(EItem.MPRICE));
                                String price = ET_TOUCH_PRICE.getText().toString().trim();
                                if (price.contains(".")) {
                                    ET_TOUCH_PRICE.setText(price.substring(0, price.indexOf(".")));
                                }

                                int temp = Integer.parseInt(ET_TOUCH_PRICE.getText().toString().trim());
                                temp += 1;
                                ET_TOUCH_PRICE.setText(String.valueOf(temp));
                            } else {
                                next = FinanceFormat.converString(_MPRICE);
                            }
                            p = next;
                        } else {
                            // With no tick step known, the numerator goes up by one.
                            p = String.valueOf(_MPRICE + 1);
                        }
                    }
                    p = tradeUtility.formatStringFloat(dotLen, p);
                    if (p.matches("^\\d+\\.[0]+$")) {
                        p = p.substring(0, p.indexOf("."));
                    }
                    ET_TOUCH_PRICE_MEMBER.setText(p);
                }
            }
        } else {
            if (ET_TOUCH_PRICE.getText() != null) {
                if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                    ET_TOUCH_PRICE.setText("1");
                } else {
                    String price = ET_TOUCH_PRICE.getText().toString();
                    if (EItem != null) {
                        // Non-fractional step: JPOS is added with BigDecimal, so "1.1" plus "0.1"
                        // gives "1.2" without float rounding, and trailing zeros are removed.
                        price = tradeUtility.Math_BigDecimal("+", price, EItem.JPOS);
                    }

                    price = TPUtil.removeTailZero(price);
                    ET_TOUCH_PRICE.setText(price);
                }
            }
        }
    }

    /**
     * Steps the trigger price down one tick, mirroring buttonEventPriceAdd2.
     */
    @Override
    public void buttonEventPriceDec2() {
        String p = "";
        if (isFraction) {
            if (ET_TOUCH_PRICE.getText() != null) {
                if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                    ET_TOUCH_PRICE.setText("1");
                } else {
                    if (ET_TOUCH_PRICE_MEMBER.getText().toString().equals("")) {
                        ET_TOUCH_PRICE_MEMBER.setText("0");
                    }
                    long _MPRICE = FinanceFormat.converLong(ET_TOUCH_PRICE_MEMBER.getText().toString());
                    int dotLen = 2;
                    if (_MPRICE >= 0) {
                        if (EItem.JPOS != null) {
                            //顯示小數位數
                            long JPOS = FinanceFormat.converLong(EItem.JPOS);
                            if (JPOS < 10) {
                                dotLen = 4;
                            } else if (JPOS < 100) {
                                dotLen = 3;
                            }
                            // A numerator of 0 borrows a whole denominator: with MPRICE 32 and
                            // JPOS 8, a numerator of 0 becomes 32 − 8 = 24 and the integer part
                            // drops by one. A numerator of 8 becomes 0.
                            long next = (_MPRICE == 0 ? FinanceFormat.converLong(EItem.MPRICE) : _MPRICE) - JPOS;

                            if (_MPRICE == 0) {
                                // 分子為0時向整數借位
                                String price = ET_TOUCH_PRICE.getText().toString().trim();
                                if (price.contains(".")) {
                                    ET_TOUCH_PRICE.setText(price.substring(0, price.indexOf(".")));
                                }

                                int temp = Integer.parseInt(ET_TOUCH_PRICE.getText().toString().trim());
                                temp -= 1;
                                p = FinanceFormat.converString(next);
                                ET_TOUCH_PRICE.setText(String.valueOf(temp));
                            } else {
                                p = FinanceFormat.converString(next);
                            }
                        } else {
                            // With no tick step known, the numerator goes down by one.
                            p = String.valueOf(_MPRICE - 1);
                        }
                    }
                    p = tradeUtility.formatStringFloat(dotLen, p);
                    if (p.matches("^\\d+\\.[0]+$")) {
                        p = p.substring(0, p.indexOf("."));
                    }
                    ET_TOUCH_PRICE_MEMBER.setText(p);
                }
            }
        } else {
            if (ET_TOUCH_PRICE.getText() != null) {
                if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                    ET_TOUCH_PRICE.setText("1");
                } else {
                    String price = ET_TOUCH_PRICE.getText().toString();
                    if (EItem != null) {
                        // Non-fractional step: JPOS is subtracted with BigDecimal and trailing
                        // zeros are removed.
                        price = tradeUtility.Math_BigDecimal("-", price, EItem.JPOS);
                    }

                    price = TPUtil.removeTailZero(price);
                    ET_TOUCH_PRICE.setText(price);
                }
            }
        }
    }

    /**
     * Raises the volume by one. An empty field, or a value below 1, becomes "1".
     */
    @Override
    public void buttonEventVolAdd() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int vol = Integer.parseInt(quantityInput.getText().toString());
                if (vol < 1) {
                    quantityInput.setText("1");
                } else {
                    vol += 1;
                    quantityInput.setText(String.valueOf(vol));
                }
            }
        }
    }

    /**
     * Lowers the volume by one, never going below 1.
     */
    @Override
    public void buttonEventVolDec() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int vol = Integer.parseInt(quantityInput.getText().toString());
                if (vol <= 1) {
                    quantityInput.setText("1");
                } else {
                    vol -= 1;
                    quantityInput.setText(String.valueOf(vol));
                }
            }
        }
    }

    /**
     * Steps the order price up one tick. A market price is left alone, and text that is not a
     * signed decimal is cleared with a toast.
     */
    @Override
    public void buttonEventPriceAdd() {

        if (priceInput != null && priceInput.getText() != null) {
            if (priceInput.getText().toString().equals("市價")) {
                return;
            }
            String p = priceInput.getText().toString();
            if (!p.matches("^[-]?\\d+(\\.\\d+)?$")) {
                //寫入錯誤
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                priceInput.setText("");
            } else {
                // boundaryMode tells masurePrice which way to step.
                boundaryMode = 1;
                setMasurePrice();
                SetupPrePrice();
            }
        }
    }

    /**
     * Steps the order price down one tick, with the same checks as buttonEventPriceAdd.
     */
    @Override
    public void buttonEventPriceDec() {
        if (priceInput != null && priceInput.getText() != null) {
            if (priceInput.getText().toString().equals("市價")) {
                return;
            }
            String p = priceInput.getText().toString();
            if (!p.matches("^[-]?\\d+(\\.\\d+)?$")) {
                //寫入錯誤
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                priceInput.setText("");
            } else {
                boundaryMode = 2;
                setMasurePrice();
                SetupPrePrice();
            }
        }
    }

    /**
     * Applies one tick step to the order price. For fractional items the integer and numerator
     * fields are joined into one decimal, stepped, then split again: the integer part goes to
     * priceInput, and the fractional part times MPRICE goes to the numerator field.
     */
    private void setMasurePrice() {
        if (isFraction) {

            String inputPrice = masurePrice(getPriceValue());
            String intPrice = MathUtility.formatIntValue(inputPrice);
            priceInput.setText(intPrice);
            priceInput.setTextColor(Color.WHITE);

            String temp = MathUtility.mulCompare(MathUtility.subDot(inputPrice, inputPrice), EItem.MPRICE);

            ET_PRICE_MEMBER.setText(temp);
            ET_PRICE_MEMBER.setTextColor(Color.WHITE);
        } else {
            // For whole-number items the price text is stepped as it is.
            String inputPrice = masurePrice(priceInput.getText().toString());
            priceInput.setText(inputPrice);
            priceInput.setTextColor(Color.WHITE);
        }
    }

    /**
     * Returns the next tick price up or down from the tick table registered in TransSTKDATA.
     * Without a quote, or with empty text, the price is returned unchanged.
     */
    private String masurePrice(String price) {
        if (!TextUtils.isEmpty(price) && stockItem != null) {
            TradeUtility.getInstance();
            price = TradeUtility.getNextTickPrice(price, stockItem, boundaryMode == 1 ? TradeUtility.PriceChangeType.increase : TradeUtility.PriceChangeType.decrease);
        }
        return price;
    }

    /**
     * Joins the two price fields into one decimal: "101" plus "8"/"32" gives 101.25.
     */
    private String getPriceValue() {
        String price = priceInput.getText().toString();
        if (isFraction) {
            return MathUtility.add(priceInput.getText().toString(), MathUtility.div(ET_PRICE_MEMBER.getText().toString(), EItem.MPRICE));
        }
        return price;
    }

    @Override
    public void SetupPrePrice() {
        priceInput.getText().toString();
    }

    /**
     * Numerator for a decimal price, used by SetPriceView. If TradeUtility.getNumerator throws,
     * the fallback also overwrites priceInput with the integer part, works the numerator out with
     * FinanceFormat helpers, and cuts any fraction.
     */
    private String getMPRICE(String price, String mprice) {
        String numerator;
        try {
            numerator = TradeUtility.getNumerator(price, mprice);
        } catch (Exception e) {
            e.printStackTrace();
            String priceText = String.valueOf(price);
            String[] parts = priceText.split("[.]");
            priceInput.setText(parts[0]);
            String member = FinanceFormat.converString((FinanceFormat.converLong(priceText) - FinanceFormat.converLong(parts[0]))
                    * FinanceFormat.converLong(mprice) / 10000L);
            if (member.contains(".")) {
                numerator = tradeUtility.formatStringFloat(0, member).substring(0, member.indexOf("."));
            } else {
                numerator = tradeUtility.formatStringFloat(0, member);
            }
            if (numerator.matches("^\\d+\\.[0]+$")) {
                numerator = numerator.substring(0, numerator.indexOf("."));
            }
        }
        return numerator;
    }

    /**
     * Reads one part of a fractional price from the quote: 0 the integer, 1 the numerator, 2 the
     * denominator. An empty part becomes "0" so the fields never stay blank.
     */
    private String getDratetoTextViewValue(int index, STKItem stkItem, String key) {
        FractionItem fItem = STKItemUtility.getFractionInfo(key, stkItem);
        String value = "";
        if (index == 0) {
            value = fItem.left;
        } else if (index == 1) {
            value = fItem.up;
        } else if (index == 2) {
            value = fItem.down;
        }

        if (value.equals("")) {
            value = "0";
        }
        return value;
    }

    /**
     * Turns the item's comma-separated OTYPE codes into labels: LMT is limit, MKT market, STL
     * stop-limit and STP stop-market. For "LMT,MKT" the list becomes {limit, market}. Unknown
     * codes stay as they are, and with no OTYPE the full default list comes back.
     */
    private void SetPRICETYPE() {
        if (EItem != null) {
            String TYPE = EItem.OTYPE;
            if (TYPE != null) {
                String[] types = TYPE.split(",");

                for (int i = 0; i < types.length; i++) {
                    switch (types[i]) {
                        case "LMT":
                            types[i] = "限價";
                            break;
                        case "MKT":
                            types[i] = "市價";
                            break;
                        case "STL":
                            types[i] = "停損限價";
                            break;
                        case "STP":
                            types[i] = "停損市價";
                            break;
                    }
                }

                pricetype_list = types;
                return;
            }
        }
        pricetype_list = pricetype_list_source;
    }

    /**
     * Trigger price as one decimal: integer plus numerator/MPRICE. For 101 and 8 over 32 that is
     * 101.25. Used only by the stop-price checks in checkInput.
     */
    private String getTPRICE() {
        String EPRICE;
        if (isFraction) {
            EPRICE = ET_TOUCH_PRICE.getText().toString().trim();

            String MPRICE = EItem.MPRICE;
            String EORDERPRICE = ET_TOUCH_PRICE_MEMBER.getText().toString().trim();
            // Parsing fails if either field is empty, so callers reach here only with a numerator
            // present.
            double temp = Double.parseDouble(EORDERPRICE) / Double.parseDouble(MPRICE);
            EPRICE = tradeUtility.Math_BigDecimal("+", EPRICE, String.valueOf(temp));
        } else {
            EPRICE = ET_TOUCH_PRICE.getText().toString().trim();
        }
        return EPRICE;
    }

    /**
     * Order price as one decimal, worked out the same way as getTPRICE but from the order fields.
     */
    private String getPRICE() {
        String EPRICE;

        if (isFraction) {
            EPRICE = priceInput.getText().toString().trim();
            String MPRICE = EItem.MPRICE;
            String EORDERPRICE = ET_PRICE_MEMBER.getText().toString().trim();
            double temp = Double.parseDouble(EORDERPRICE) / Double.parseDouble(MPRICE);
            EPRICE = tradeUtility.Math_BigDecimal("+", EPRICE, String.valueOf(temp));
        } else {
            EPRICE = priceInput.getText().toString().trim();
        }

        return EPRICE;
    }

    /**
     * Validates the form in order and shows the first error: price, numerator, price format, side,
     * trigger price for stop types, volume range, month, certificate, then product-specific stop
     * rules. It returns false on the first failure.
     */
    private boolean checkInput() {
        String price = priceInput.getText().toString().trim();
        String priceMember = ET_PRICE_MEMBER.getText().toString().trim();

        // An empty price fails. An all-zero price such as "0" or "0.00" fails too, unless the item
        // is fractional, where the numerator may carry the value.
        if (price.equals("") || (price.matches("^[0]+(\\.[0]+)?$") && !isFraction)) {
            showAlert(ACCInfo.getMessage("O_P_EMPTY"));
            return false;
        }

        if (isFraction) {
            if (price.equals("") || priceMember.equals("")) {
                showAlert(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
            // A fractional price fails only when both the integer and the numerator are zero.
            if (price.matches("^[0]+(\\.[0]+)?$") && priceMember.matches("^[0]+(\\.[0]+)?$")) {
                showAlert(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
        }
        // Accepts a signed decimal or the market label "市價".
        if (!price.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$") && !price.equals("市價")) {
            showAlert(ACCInfo.getMessage("FO_P_EMPTY"));
            return false;
        }
        // BS and BSText are set here from the radio group and then copied into the order by
        // buildTradeInfo.
        BS = "";
        if (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_buy) {
            BS = "B";
            BSText = "買進";
        } else if (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_sell) {
            BS = "S";
            BSText = "賣出";
        }

        if (BS.equals("") || BS.equals("--")) {
            showAlert("請選擇買賣別!!");
            return false;
        }

        // Stop types need a trigger price other than empty or "0".
        String PTYPE1 = BTN_PRICE_TYPE.getText().toString();
        if (PTYPE1.equals("停損限價") || PTYPE1.equals("停損市價")) {
            String touchPrice = ET_TOUCH_PRICE.getText().toString().trim();
            if (touchPrice.equals("") || touchPrice.equals("0")) {
                showAlert(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
        }

        // The upper volume limit comes from the EO_ORDER_LIMIT message text, which must parse as
        // an integer.
        String QUANTITY = quantityInput.getText().toString().trim();
        String EO_LIMIT = ACCInfo.getMessage("EO_ORDER_LIMIT");

        if (QUANTITY.equals("") || Integer.parseInt(QUANTITY) < 1) {
            showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
            return false;
        } else if (Integer.parseInt(QUANTITY) > Integer.parseInt(EO_LIMIT)) {
            String msg = ACCInfo.getMessage("EO_ORDER_OUT_OF_RANGE");
            // replaceFirst("[0]", ...) replaces the first '0' character of the message with the
            // limit; with a limit of 50, "max 0" becomes "max 50".
            msg = msg.replaceFirst("[0]", String.valueOf(EO_LIMIT));
            showAlert(msg);
            return false;
        }
        String SDATE = TV_MONTH.getText().toString().trim();

        if (SDATE.equals("") || SDATE.equals("--")) {
            showAlert(ACCInfo.getMessage("GO_DATESET_ERROR"));
            return false;
        }

        // When the account needs a certificate and none is stored, the REDIRECT_CAAPPLY setting
        // "Y" starts the certificate status check through TPLoginCallback; otherwise the download
        // dialog is shown. Either way validation fails.
        boolean hasCert = true;
        if (userInfo.getSelectECUserDetailInfo().isNeedCA()) {
            hasCert = CertificateUtility.checkCertSerialExit(activity, tpProdId, userInfo.getID());
            if (!hasCert) {
                String value = null;

                if (tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
                    String[] strValues = (String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY");
                    value = strValues[0];
                }
                if (value != null && value.equals("Y")) {
                    TPLoginInfo loginInfo = new TPLoginInfo();
                    loginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                    loginInfo.TimeMargin = CommonUtility.getMargin();
                    loginInfo.PhoneModel = PhoneInfo.model;

                    loginInfo.PhoneIMEI = PhoneInfo.imei;

                    new TPLoginCallback(tpLibAdapter.TLHelper, loginInfo, tpLibAdapter.fingerTouchHelper).checkCAStatus();
                } else {
                    showDownloadCADialog();
                }
            }
        }
        // Extra stop-order rules for the product ID this branch tests. The reference price is the
        // selected contract's last deal, or its previous close when the deal is empty or "0".
        if (accInfo.getTPProdID().toUpperCase().equals("MLS")) {

            if (PTYPE1.equals("停損限價") || PTYPE1.equals("停損市價")) {
                // Buy stop: the trigger must be at or above the reference price, and a stop-limit
                // price must be strictly above the trigger.
                if (BS.equals("B")) {
                    String T_PRICE = getTPRICE();
                    String D_1 = getSelectedRangeItem().deal;
                    String S_1 = getSelectedRangeItem().yClose;
                    String DEAL;
                    if (D_1 != null && !D_1.equals("") && !D_1.equals("0")) {
                        DEAL = D_1;
                    } else {
                        DEAL = S_1;
                    }

                    if (!(Double.parseDouble(T_PRICE) >= Double.parseDouble(DEAL))) {
                        showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG1"));
                        return false;
                    }
                    if (PTYPE1.equals("停損限價")) {
                        String PRICE = getPRICE();
                        if (Double.parseDouble(PRICE) <= Double.parseDouble(getTPRICE())) {
                            showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG2"));
                            return false;
                        }
                    }

                } else if (BS.equals("S")) {
                    // Sell stop: the trigger must be at or below the reference price, and a
                    // stop-limit price must be strictly below the trigger.
                    String T_PRICE = getTPRICE();
                    String D_1 = getSelectedRangeItem().deal;
                    String S_1 = getSelectedRangeItem().yClose;
                    String DEAL;
                    if (D_1 != null && !D_1.equals("") && !D_1.equals("0")) {
                        DEAL = D_1;
                    } else {
                        DEAL = S_1;
                    }

                    if (!(Double.parseDouble(T_PRICE) <= Double.parseDouble(DEAL))) {
                        showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG3"));
                        return false;
                    }
                    if (PTYPE1.equals("停損限價")) {
                        String PRICE = getPRICE();
                        if (Double.parseDouble(PRICE) >= Double.parseDouble(getTPRICE())) {
                            showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG4"));
                            return false;
                        }
                    }
                }
            }
        }

        return hasCert;
    }

    /**
     * Finds the range entry whose code equals SelectID and falls back to the first entry; stk must
     * hold at least one entry.
     */
    private STKItem getSelectedRangeItem() {
        for (STKItem item : stk) {
            if (item.code.equals(SelectID)) {
                return item;
            }
        }
        return stk.get(0);
    }

    /**
     * Sets BS and the background from the prefill's side slot, then blanks the slot. The radio
     * buttons are not changed here.
     */
    private void setDefaultBSMode() {
        if (spareNames[DATA_BS] != null && !spareNames[DATA_BS].equals("")) {
            switch (spareNames[DATA_BS]) {
                case "B":
                    BS = "B";
                    orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
                    break;
                case "S":
                    BS = "S";
                    orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
                    break;
                default:
                    BS = "";
                    orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
                    break;
            }

            spareNames[DATA_BS] = "";
        }
    }

    /**
     * Volume source in priority order: the prefill slot; then, with order setup on, the order
     * box's EO default when option 13 is enabled and it parses as an integer; otherwise "1". With
     * order setup off and no prefill, the field is left as it is.
     */
    private void setDefaultVol() {
        if (spareNames != null && !TextUtils.isEmpty(spareNames[DATA_VOL])) {
            quantityInput.setText(spareNames[DATA_VOL]);
        } else if (this.orderSetupEnabled && orderBox != null) {
            String volStr = "1";
            if (orderBox.isEnableOrderBox() && orderBox.isEnable(13)) {
                String eoDefaultVol = orderBox.getEODefaultVol();
                try {
                    Integer.parseInt(eoDefaultVol);
                    volStr = eoDefaultVol;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                quantityInput.setText(String.valueOf(volStr));
            } else {
                quantityInput.setText("1");
            }
        }
    }


    /**
     * Handles a push on the network thread: fields for the shown contract are merged into
     * stockItem, and the redraw is posted to stk_handler; pushes for other codes are dropped.
     */
    @Override
    public void pushStockData(final STKItem item) {
        if (stockItem != null && stockItem.code.equals(item.code)) {
            STKItemUtility.updateItem(this.stockItem, item);
            stk_handler.sendEmptyMessage(HANDLE_GET_PUSH);
        }
    }

    /**
     * Redraws the best-price ladder when both a quote and the view exist.
     */
    private void runPushData() {
        if (stockItem != null) {
            if (bestFiveView != null) {
                setupBestFiveView();
            }
        }
    }

    /**
     * Confirmation dialog. OK runs the same password and send steps as doConfirm's direct path;
     * Cancel and Back reset the flags so another order can be started.
     */
    private void ComfirmDialog() {
        caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).setView(headerView).setTitle(
                "委託確認").setCancelable(false).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                TradeUtility.getInstance();
                // A second tap in quick succession resets the flags instead of sending.
                if (TradeUtility.isFastDoubleClick()) {
                    clearflag();
                } else {
                    // confirming lets only one OK tap start the send.
                    if (!confirming) {
                        confirming = true;

                        if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isEOUseTPWD()) {
                            // Check is Hide Trade dialog.
                            String sqKey = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                            byte[] hideDialog = DB_Utility.getPreference(activity, sqKey);
                            if (hideDialog != null) {
                                byte[] cardTWPDdata = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                                tradeInfo.setTPpwd(IOUtility.readString(cardTWPDdata));
                                SendOrder();
                            } else {
                                TPPWD_Dialog();
                            }
                        } else {
                            if (TPParameters.getInstance().getCAPWD() != 0) {
                                CAPWD_Dialog();
                            } else {
                                SendOrder();
                            }
                        }
                    }
                }
            }
        }).setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clearflag();

            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearflag();
                }
                return false;
            }
        }).create();
        caDialog.show();

    }

    /**
     * Routes every server reply. Both peterCode and gatewayCode must be 0, or the message is shown
     * and the flags are reset. The progress dialog is closed after every reply.
     */
    @Override
    public void callback(TelegramData td) {
        if (td.peterCode == 0 && td.gatewayCode == 0) {
            TPTelegramData tp = TPParse.parseTelegram(activity, td);

            // A catalog reply counts only in INIT_STATE 0. Status 2 leaves MODE and the catalog as
            // they are, but HANDLE_INIT_VIEW is posted in every case.
            if (tp.funcID.equals("GETFILE") && INIT_STATE == 0) {
                Bundle resultBundle = ParserTelegram.parseFile(td.content);
                if (resultBundle != null) {
                    INIT_STATE = 1;
                    if (resultBundle.getByte("STATUS") != 2) {
                        MODE |= MODE_OVERSEAS_FUTURES;
                        parseFileData(td);
                    }
                    init_handler.sendEmptyMessage(HANDLE_INIT_VIEW);
                }
            } else if (tp.funcID.equals("GETRANGE")) {
                // The range is parsed from a copy of the bytes on this thread, while stk is
                // assigned and ParseRangeData runs on the UI thread.
                final ArrayList<STKItem> rangeList = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stk = rangeList;
                        ParseRangeData();
                    }
                });
            } else if (tp.funcID.equals("GETSTK")) {
                // Only the first parsed item is used as the quote. An error text on it is shown
                // instead of building EItem.
                stockItem = new STKItem();
                ArrayList<STKItem> _STK = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list;
                stockItem = _STK.get(0);
                if (stockItem != null && stockItem.error != null && !stockItem.error.equals("")) {
                    showAlert(stockItem.error);
                } else if (stockItem != null) {

                    TransSTKDATA(stockItem);
                    stk_handler.sendEmptyMessage(HANDLE_UPDATE_ITEM_DATA);
                    // Push registration follows one second after the quote is applied.
                    stk_handler.sendEmptyMessageDelayed(HANDLE_ORDER_PUSH, 1000);
                } else {
                    showProgressDialog(activity.getResources().getString(R.string.no_find_product));
                }
                // The prefill is used up once a quote reply has been handled.
                clearForwardData();
            } else if (tp.funcID.equals("W1701")) {
                // Order reply: it shows the server message (or the default "done" text), or the
                // active pop-up when the account enables it, and then either clears the form or
                // just resets the flags.
                AccountsObject accountsObject = (AccountsObject) tp.tp;

                if (accInfo.isACTIVE_POP_MSG()) {
                    sendActiveMsg(accountsObject);
                } else {
                    if (accountsObject.getMSG() != null) {
                        showAlert(accountsObject.getMSG());
                    } else {
                        showAlert(ACCInfo.getMessage("O_DONE"));
                    }
                }


                if (clearDataAfterOrder()) {
                    stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
                } else {
                    clearflag();
                }
            }
        } else {
            if (td.message != null && td.message.length() > 0) {
                showAlert(td.message);
            }
            clearflag();
        }
        stopProgressDialog();
    }

    /**
     * Loads the catalog file for the reply's status, parses it into EOCatalogHelper, caches new
     * server data, and rebuilds MarketData_F. It runs only for ELIST or OLIST while pendingFileTag
     * is empty.
     */
    private void parseFileData(TelegramData td) {
        Bundle resultBundle = ParserTelegram.parseFile(td.content);
        if ((FILE_NAME.equals("ELIST") || FILE_NAME.equals("OLIST")) && pendingFileTag.equals("")) {
            EOCatalogHelper eoHelper = eoHelp;
            String fileName = FILE_NAME + ".txt";
            boolean fromLocal = false;
            byte[] fileData = null;
            try {
                // Status 0 or 2 prefers the local file, and saves the server data as the local
                // file when none exists yet. Status 1 takes the server data and falls back to the
                // local file when the reply has none.
                if (resultBundle.getByte("STATUS") == 0 || resultBundle.getByte("STATUS") == 2) {
                    fromLocal = true;
                    fileData = CommonUtility.loadFile(activity, fileName);
                    if (fileData == null) {
                        fileData = resultBundle.getByteArray("DATA");
                        CommonUtility.saveFile(activity, fileName, fileData);
                    }
                } else if (resultBundle.getByte("STATUS") == 1) {
                    fileData = resultBundle.getByteArray("DATA");
                    if (resultBundle.getByteArray("DATA") == null) {
                        fromLocal = true;
                        fileData = CommonUtility.loadFile(activity, fileName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // After an exception, the local file is tried unless it was already the source.
                if (!fromLocal) {
                    fileData = CommonUtility.loadFile(activity, fileName);
                }
            }
            try {
                // Last fallback: with neither server nor local data, a toast is shown and nothing
                // is parsed.
                if (fileData == null) {
                    fileData = CommonUtility.loadFile(activity, fileName);
                    if (fileData == null) {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));
                        return;
                    }
                }
                eoHelper.parseResponse(CommonUtility.readString(fileData), FILE_NAME);
                // Only fresh server data (status 1, not loaded locally) is saved and has its
                // version recorded, and that version is sent with the next request.
                if (resultBundle.getByte("STATUS") == 1 && !fromLocal) {
                    CommonUtility.saveFile(activity, fileName, fileData);
                    String version = CommonUtility.readString(resultBundle.getByteArray("VERSION"));
                    eoHelper.setFileVersion(FILE_NAME, version);
                }

                // Marks the file as downloaded, so a later eo_futures_getfile call for ELIST skips
                // the request.
                switch (FILE_NAME) {
                    case "OLIST":
                        EOCatalogHelper.hasDownloadOList = true;
                        break;
                    case "ELIST":
                        EOCatalogHelper.hasDownloadEList = true;
                        break;
                    case "PLIST":
                        EOCatalogHelper.hasDownloadPList = true;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));
            }

            // MarketData_F pairs each catalog ID with the entry at the same index, so getItemData
            // can look entries up by the ID the exchange picker returns.
            if (FILE_NAME.equals("ELIST") || FILE_NAME.equals("PLIST")) {
                MarketData_F = new Hashtable<>();
                String[] cList = eoHelper.getCatalogIdList();
                if (cList != null) {
                    for (int i = 0; i < cList.length; i++) {
                        EOCatalogEntry data = eoHelper.getCatalogEntryByIndex(i);
                        MarketData_F.put(cList[i], data);
                    }
                }
            }
            EOCatalogHelper.getInstance().setCurrentEOFile(FILE_NAME);
        }
    }

    /**
     * Drops the prefill and its flag, so later range replies pick the first month again.
     */
    private void clearForwardData() {
        spareNames = null;
        spareFlag0 = false;
    }

    /**
     * Rebuilds the position-type list. With "Y" the configured labels are followed by the
     * day-trade label, so {A, B, C} becomes {A, B, C, 当沖}; otherwise only the configured labels
     * are used, when there are any.
     */
    private void appendEoTradeList(String DAYTRADE) {

        if (DAYTRADE.equals("Y")) {
            ArrayList<String> ot = new ArrayList<>();
            int length = 0;
            if (tpParameters.getEOTRADE_SHOW() != null) {
                length = tpParameters.getEOTRADE_SHOW().length;
                ot.addAll(Arrays.asList(tpParameters.getEOTRADE_SHOW()).subList(0, length));
            }
            ot.add("當沖");
            eotrade_list = new String[length + 1];
            ot.toArray(eotrade_list);
        } else {
            if (tpParameters.getEOTRADE_SHOW() != null) {
                eotrade_list = new String[tpParameters.getEOTRADE_SHOW().length];
                eotrade_list = tpParameters.getEOTRADE_SHOW();
            }
        }
    }


    /**
     * Signs the order for accounts that need a certificate. With a RAWEO template the raw text is
     * built from it; otherwise the raw data is put together field by field. A signing error resets
     * confirming.
     */
    @Override
    public void RunSignData() {
        if (userInfo.getSelectECUserDetailInfo().isNeedCA()) {
            Hashtable<String, String> table = TPParameters.getInstance().getRAWEO();
            if (table != null) {
                String rawText = buildRawData(3, TPParameters.getInstance().getRAWEO());
                new Base64();
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID()));
                // Fills the template from the order fields before signing, and the certificate
                // serial, CN and OU set just above go into the TradeInfo as well.
                String signData = TradeHelper.setupRawDataFromString(tradeInfo, rawText);
                FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
                try {
                    tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), signData, TPParameters.getInstance().getP7() == 1));
                } catch (Exception e) {
                    confirming = false;
                }
            } else {
                // Without a template, the account, item, month, volume, side and a yyyyMMddHHmmss
                // timestamp are gathered into RawDataObj.
                RawDataObj rawdata = new RawDataObj();
                rawdata.setAccount_type(userInfo.getSelectECUserDetailInfo().getTYPE());
                rawdata.setAccount_BID(userInfo.getSelectECUserDetailInfo().getBID());
                rawdata.setAccount_AC(userInfo.getSelectECUserDetailInfo().getAC());
                rawdata.setAccount_ID(userInfo.getID());
                rawdata.setAccount_ip(userInfo.getIP());
                rawdata.setFo_Item(tradeInfo.getStockID());
                rawdata.setFo_Date1(tradeInfo.getSDate());
                rawdata.setFo_Vol(tradeInfo.getVol());
                rawdata.setFo_BS1(tradeInfo.getBS());

                rawdata.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));

                // The tested product ID also signs the price type, day-trade flag, password and
                // all six price and trigger parts.
                if (accInfo.getTPProdID().toUpperCase().equals("MLS")) {
                    String pType = BTN_PRICE_TYPE.getText().toString();
                    rawdata.setFo_PriceType(pType);
                    rawdata.setDAYTRADE(tradeInfo.getDAYTRADE());
                    rawdata.setAccount_PW(userInfo.getPWD());
                    rawdata.setPRICE(tradeInfo.getEORDERPRICE1());
                    rawdata.setPRICE_M(tradeInfo.getEORDERPRICE2());
                    rawdata.setPRICE_S(tradeInfo.getEORDERPRICE3());
                    rawdata.setTOUCH_PRICE(tradeInfo.getETOUCH1());
                    rawdata.setTOUCH_PRICE_M(tradeInfo.getETOUCH2());
                    rawdata.setTOUCH_PRICE_S(tradeInfo.getETOUCH3());
                }

                // RawDataExceptions reads raw_data through this static field, so it must be set
                // before getRawData is called.
                RawDataExceptions.raw_data = rawdata;
                String[] rawdatas = RawDataExceptions.getRawData(getContext(), tpProdId, "11", CommonUtility.getMargin());
                new Base64();
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID()));

                rawdatas[0] = TradeHelper.setupRawData(tradeInfo, rawdatas);
                try {
                    tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), rawdatas[0], tpParameters.getP7() == 1));
                } catch (Exception e) {
                    confirming = false;
                }
            }
        }
    }

    /**
     * Scales the quote's tick table by the I_E3 multiplier. A row is rescaled only when the
     * quote's high is above multiplier × the row's column 1. With multiplier "10", column 1 "5"
     * and high "100", 50 < 100, so columns 1 to 3 are multiplied by 10.
     */
    private void CalculateTickRate() {
        if (stockItem != null && stockItem.tick != null && stockItem.tick.size() != 0) {
            String mulValue = stockItem.specialTag.getString("I_E3");
            // A shallow copy of the list, so the rows are the same arrays. Column 1 is overwritten
            // first, and columns 2 and 3 are read before they are written.
            ArrayList<String[]> oldTick_data = (ArrayList<String[]>) stockItem.tick.clone();
            for (int i = 0; i < stockItem.tick.size(); i++) {
                String temp = MathUtility.mul(mulValue, oldTick_data.get(i)[1]);
                if (Double.parseDouble(stockItem.hi) > Double.parseDouble(temp)) {
                    stockItem.tick.get(i)[1] = MathUtility.mulPlain(mulValue, oldTick_data.get(i)[1]);
                    stockItem.tick.get(i)[2] = MathUtility.mulPlain(mulValue, oldTick_data.get(i)[2]);
                    stockItem.tick.get(i)[3] = MathUtility.mulPlain(mulValue, oldTick_data.get(i)[3]);
                }
            }
        }
    }

    /**
     * Records a pick from a month row: index, contract code, date and side.
     */
    private void setSelectItemData(SelectItem mSelectItem, int index, String idCode, String date, String bs) {
        mSelectItem.index = index;
        mSelectItem.idcode = idCode;
        mSelectItem.date = date;
        mSelectItem.bsStr = bs;
    }

    /**
     * Copies the shown month, its contract tag and the checked side into mSelectItem. The index is
     * the last fo_f_list row with that date, and the side stays unchanged when neither radio is
     * checked.
     */
    private void setDataToSelectItem() {
        if (mSelectItem == null) {
            mSelectItem = new SelectItem();
        }
        mSelectItem.date = TV_MONTH.getText().toString();
        if (TV_MONTH.getTag() != null) {
            mSelectItem.idcode = TV_MONTH.getTag().toString();
        }
        for (int i = 0; i < fo_f_list.size(); i++) {
            if (fo_f_list.get(i).date.equals(mSelectItem.date)) {
                mSelectItem.index = i;
            }
        }
        if (((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).isChecked()) {
            mSelectItem.bsStr = "B";
        } else if (((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).isChecked()) {
            mSelectItem.bsStr = "S";
        }
    }

    /**
     * Shows the remembered month and contract tag, and checks the remembered side with its
     * background; an empty side leaves the radios alone.
     */
    private void setSelectItemView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TV_MONTH.setText(mSelectItem.date);
                TV_MONTH.setTag(mSelectItem.idcode);

                if (mSelectItem.bsStr.equals("B")) {
                    ((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).setChecked(true);
                    orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
                } else if (mSelectItem.bsStr.equals("S")) {
                    ((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).setChecked(true);
                    orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
                }
            }
        });

    }

    /**
     * Turns a range reply into month rows and picks the contract to quote. The prefilled contract
     * (via StoreID) is matched first, then the first month unless a prefill is active, then a
     * restored IDCODE overrides both, and the quote request follows.
     */
    private void ParseRangeData() {
        if (stk != null) {
            fo_f_list = new ArrayList<>();
            month_list = new String[stk.size()];
            boolean isIdSet = false;
            for (int i = 0; i < stk.size(); i++) {
                // Each contract code becomes a month label through TransDate, so every code in the
                // range must have a "." at index 3 or later.
                String tmp = TransDate(stk.get(i).code);
                month_list[i] = tmp;
                FutureListItem fi = new FutureListItem();
                fi.code = stk.get(i).code;
                fi.deal = stk.get(i).deal;
                fi.yclose = stk.get(i).yClose;
                fi.cBuy = stk.get(i).cBuy;
                fi.specTag = stk.get(i).specialTag;
                fi.marketType = stk.get(i).marketType;
                fi.date = tmp;
                fo_f_list.add(i, fi);

                // Only the first contract that matches a pending StoreID sets SelectID.
                if (!StoreID.equals("") && !isIdSet) {
                    String item = (String) stk.get(i).specialTag.get("I_1");
                    if (item == null || item.trim().equals("")) {
                        if (stk.get(i).error == null || stk.get(i).error.trim().equals("")) {
                            // With no I_1 tag, SelectID is put together from ITEM_ID: a code
                            // ending in "FF.IF" loses those five characters before StoreID is
                            // appended, a code without "." gets StoreID appended, and any other
                            // code is used as it is.
                            if (ITEM_ID.contains("FF.IF")) {
                                int pos = ITEM_ID.length() - 5;
                                SelectID = ITEM_ID.substring(0, pos) + StoreID;
                            } else {
                                if (!ITEM_ID.contains(".")) {
                                    SelectID = ITEM_ID + StoreID;
                                } else {
                                    SelectID = ITEM_ID;
                                }
                            }
                            isIdSet = true;
                        }
                    } else if (ITEM_ID.equals(item)) {
                        // With an I_1 tag equal to ITEM_ID and a code containing StoreID, the
                        // code's last six characters are replaced by StoreID.
                        if (stk.get(i).code.contains(StoreID)) {
                            SelectID = stk.get(i).code.substring(0, stk.get(i).code.length() - 6) + StoreID;
                            isIdSet = true;
                        }
                    }
                }
            }
            // Without an active prefill, the first month is selected; this runs on the UI thread
            // already, so the runnable runs at once.
            if (fo_f_list.size() > 0 && !spareFlag0) {
                SelectID = fo_f_list.get(0).code;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TV_MONTH.setText(fo_f_list.get(0).date);
                        TV_MONTH.setTag(fo_f_list.get(0).code);
                    }
                });

            }
            // A restored IDCODE takes precedence and is used once. Each branch here requests the
            // quote for SelectID.
            if (!TextUtils.isEmpty(spareText4)) {
                SelectID = spareText4;
                spareText4 = "";
                stk_handler.sendEmptyMessage(HANDLE_GET_STK);
            } else if (!TextUtils.isEmpty(StoreID)) {
                StoreID = "";
                stk_handler.sendEmptyMessage(HANDLE_GET_STK);
            } else if (!TextUtils.isEmpty(SelectID)) {
                stk_handler.sendEmptyMessage(HANDLE_GET_STK);
            }
        }
    }

    /**
     * One month row of the range, keeping the quote fields the month list adapter needs to show
     * the deal price.
     */
    private class FutureListItem {
        public String code = "";
        public String date = "";
        public String deal = "";
        public String yclose = "";
        public String cBuy = "";
        public Bundle specTag;
        public String marketType = "";
    }

    // 記錄選擇商品
    private class SelectItem {
        /**
         * bsStr is "B", "S" or empty; an empty value means no side was remembered.
         */
        private String idcode = "";
        private String date = "";
        private String bsStr = "";
        int index;
    }

    /**
     * Registers "e" pushes for the code, and adds the observer only if it is missing so updates
     * are not delivered twice.
     */
    private void PushStock(String code) {
        PublishTelegram.getInstance().register("e", code);
        if (!NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().addObserver(telegramObserver);
        }
    }

    /**
     * Reads the prefill from the EODATA argument and any saved state before the view exists. A
     * restore sets spareFlag1, so onCreateView does not start the catalog flow and
     * onNetworkStatusChanged2 starts it instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eoSetup = EO_Setup.getInstance();
        eoSetup.initStrategyData();
        eoHelp = EOCatalogHelper.getInstance();
        userInfo = loadAccountInfo(defaultVisible, 3);

        // STYLE is chosen from the configured position types before onCreateView decides which
        // layout row to show.
        if (tpParameters.getEOTRADE_SHOW() != null) {
            STYLE = STYLE_EOTRADE;
        } else {
            STYLE = STYLE_DEFAULT;
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            spareNames = bundle.getStringArray("EODATA");
            if (spareNames != null) {
                spareFlag0 = true;
            }
        }

        // Removes any push observer left from earlier, so pushes start only after PushStock.
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

        // A fresh start has no restored contract; a restore reads back the keys written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            spareFlag1 = false;
            spareText4 = "";
        } else {
            spareText4 = savedInstanceState.getString("IDCODE");
            selectMarket = savedInstanceState.getInt("MARKET");
            selectItem = savedInstanceState.getInt("ITEM");
            saveMonth = savedInstanceState.getString("MONTH");
            spareFlag1 = true;
        }
    }

    /**
     * Wires the order form and its listeners, applies the default side and volume, and on a fresh
     * start posts the first catalog step.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initView();
        initPriceView();
        setBest5View();
        TextView tv = (TextView) actionBarView.findViewById(R.id.tv_function_title);
        tv.setText(ACCInfo.getMessage("EO_TRADE_FUTURE_TITLE"));
        TV_MARKET = (TextView) orderView.findViewById(R.id.tv_market);
        TV_MARKET.setOnClickListener(btn_market_select);
        TV_ITEM = (TextView) orderView.findViewById(R.id.tv_item);
        TV_ITEM.setOnClickListener(btn_item_select);
        TV_MONTH = (TextView) orderView.findViewById(R.id.tv_month);
        TV_MONTH.setOnClickListener(btn_select_month);
        RG_BS = (RadioGroup) orderView.findViewById(R.id.eo_rg_bs);
        RG_BS.setOnCheckedChangeListener(rg_BS);
        // The position-type style shows the row with BTN_OTRADE, set to the first configured
        // label; the default style uses the other row and its own price-type button.
        if (STYLE == STYLE_EOTRADE) {
            orderView.findViewById(R.id.eo_layout_type2).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.eo_layout_type).setVisibility(View.GONE);
            eotrade_list = tpParameters.getEOTRADE_SHOW();
            BTN_OTRADE = (Button) orderView.findViewById(R.id.btn_otrade);
            BTN_OTRADE.setOnClickListener(onClickListenerOtrade);
            BTN_OTRADE.setText(eotrade_list[0]);
            BTN_PRICE_TYPE = (Button) orderView.findViewById(R.id.btn_price_type);
            BTN_PRICE_TYPE.setOnClickListener(onClickListenerPriceType);
        } else {
            orderView.findViewById(R.id.eo_layout_type).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.eo_layout_type2).setVisibility(View.GONE);
            BTN_PRICE_TYPE = (Button) orderView.findViewById(R.id.btn_price_type0);
            BTN_PRICE_TYPE.setOnClickListener(onClickListenerPriceType);
        }
        priceInput = (EditText) orderView.findViewById(R.id.eo_et_price); //下單價格
        priceInput.addTextChangedListener(priceWatcher);
        ET_PRICE_MEMBER = (EditText) orderView.findViewById(R.id.eo_et_price_member);
        ET_TOUCH_PRICE = (EditText) orderView.findViewById(R.id.eo_et_touch_price);

        ET_TOUCH_PRICE_MEMBER = (EditText) orderView.findViewById(R.id.eo_et_touch_price_member);
        // Tapping the price field clears it.
        priceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceInput.setText("");
            }
        });
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ButtonListener buttonListener = new ButtonListener();
        ((ImageButton) orderView.findViewById(R.id.eo_btn_price_add)).setOnTouchListener(buttonListener); //按鍵加
        ((ImageButton) orderView.findViewById(R.id.eo_btn_price_dec)).setOnTouchListener(buttonListener); //按鍵減

        ((ImageButton) orderView.findViewById(R.id.eo_btn_touch_price_add)).setOnTouchListener(buttonListener); //按鍵加
        ((ImageButton) orderView.findViewById(R.id.eo_btn_touch_price_dec)).setOnTouchListener(buttonListener); //按鍵減

        quantityInput = (EditText) orderView.findViewById(R.id.eo_et_vol);
        quantityInput.setText("1");
        quantityInput.addTextChangedListener(emptyWatcher);   //數量
        ((ImageButton) orderView.findViewById(R.id.eo_btn_vol_add)).setOnTouchListener(buttonListener); //按鍵加
        ((ImageButton) orderView.findViewById(R.id.eo_btn_vol_dec)).setOnTouchListener(buttonListener); //按鍵減
        // Default side: with order setup on and no prefill, the order box's default is used when
        // option 0 is enabled; getDefaultBS() − 1 turns a value of 2 into "1", which SetupDefBS
        // treats as buy. Otherwise the account's BS mode applies.
        if (orderSetupEnabled) {
            if (spareNames == null) {
                if (orderBox.isEnable(0)) {
                    String bsMode = String.valueOf(orderBox.getDefaultBS() - 1);
                    SetupDefBS(bsMode);
                } else {
                    SetupDefBS(accInfo.getBSMODE());
                }
            } else {
                // With a prefill, the account default is applied only while no range has arrived
                // yet.
                if (stk == null) {
                    SetupDefBS(accInfo.getBSMODE());
                }
            }
        } else {
            SetupDefBS(accInfo.getBSMODE());
        }

        setDefaultVol();

        // On a fresh start the catalog step starts here; after a restore it waits for
        // onNetworkStatusChanged2.
        if (!spareFlag1) {
            init_handler.sendEmptyMessage(HANDLE_INIT_OVERSEAS_FUTURE_DATA);
        }

        return orderView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers pushes on return when a contract was already chosen.
        if (!TextUtils.isEmpty(SelectID)) {
            stk_handler.sendEmptyMessage(HANDLE_ORDER_PUSH);
        }
    }

    /**
     * Saves the contract code, menu positions and month text under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (SelectID != null) {
            outState.putString("IDCODE", SelectID);
        }
        outState.putInt("MARKET", selectMarket);
        outState.putInt("ITEM", selectItem);
        outState.putString("MONTH", TV_MONTH.getText().toString());
    }


    /**
     * Picker for the position type; the chosen label is mapped to a code later, in buildTradeInfo.
     */
    private View.OnClickListener onClickListenerOtrade = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BTN_OTRADE.setText(eotrade_list[position]);
                    caDialog.dismiss();
                }
            };

            caDialog = DialogUtility.showMenuAlertDialog(activity, eotrade_list, "選擇倉別", true, itemClickListener);
            caDialog.show();
        }
    };
    /**
     * Picker for the price type, showing only the types the current item allows; the price rows
     * are rebuilt after the choice.
     */
    private View.OnClickListener onClickListenerPriceType = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BTN_PRICE_TYPE.setText(pricetype_list[position]);
                    SetPriceView();
                    caDialog.dismiss();
                }
            };

            caDialog = DialogUtility.showMenuAlertDialog(activity, pricetype_list, "選擇類別", true, itemClickListener);
            caDialog.show();
        }
    };

    /**
     * Rebuilds the price and trigger rows for the chosen type from EItem. MPRICE "1" means whole
     * numbers; any other MPRICE splits EItem.PRICE into integer and numerator through getMPRICE.
     * Without EItem only the plain price row stays.
     */
    private void SetPriceView() {
        String type = "";
        if (pricetype_list != null) {
            type = BTN_PRICE_TYPE.getText().toString();
        }

        LinearLayout mPrice = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_member);
        LinearLayout space = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_space);

        LinearLayout touch_price = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price);
        LinearLayout touch_price_member2 = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price_member);
        LinearLayout spacetouch = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price_space);

        if (EItem != null) {
            // Whole-number items: limit and stop-limit fill in EItem.PRICE; market types show "市價"
            // and disable the step buttons; stop types also show the trigger row without its
            // numerator.
            if (EItem.MPRICE.equals("1")) {
                isFraction = false;
                if (type.equals("限價") || type.equals("市價")) {
                    if (type.equals("限價")) {
                        StringBuffer temp = new StringBuffer("");
                        if (EItem != null) {
                            temp.append(EItem.PRICE);
                        }
                        setPriceText(false, temp);
                        enablePriceItem(true);
                    } else {
                        setPriceText(true, new StringBuffer("市價"));
                        enablePriceItem(false);
                    }
                    touch_price.setVisibility(View.GONE);
                    mPrice.setVisibility(View.GONE);
                    space.setVisibility(View.VISIBLE);

                } else if (type.equals("停損市價") || type.equals("停損限價")) {
                    if (type.equals("停損限價")) {
                        StringBuffer temp = new StringBuffer("");
                        if (EItem != null) {
                            temp.append(EItem.PRICE);
                            ET_TOUCH_PRICE.setText(EItem.PRICE);
                        }
                        setPriceText(false, temp);
                        enablePriceItem(true);
                    } else {
                        setPriceText(true, new StringBuffer("市價"));
                        if (EItem != null) {
                            ET_TOUCH_PRICE.setText(EItem.PRICE);
                        }
                        enablePriceItem(false);
                    }
                    touch_price.setVisibility(View.VISIBLE);
                    touch_price_member2.setVisibility(View.GONE);
                    ET_TOUCH_PRICE_MEMBER.setVisibility(View.GONE);
                    spacetouch.setVisibility(View.VISIBLE);
                }

            } else {
                // Fractional items: the integer part is the text before "." in EItem.PRICE, and
                // the numerator field takes price_member.
                isFraction = true;
                String price_member = getMPRICE(EItem.PRICE, EItem.MPRICE);
                switch (type) {
                    case "限價":
                        StringBuffer temp = new StringBuffer("");
                        if (EItem.PRICE.contains(".")) {
                            temp.append(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
                        } else {
                            temp.append(EItem.PRICE);
                        }
                        setPriceText(false, temp);
                        enablePriceItem(true);

                        space.setVisibility(View.GONE);
                        mPrice.setVisibility(View.VISIBLE);
                        ((TextView) orderView.findViewById(R.id.eo_tv_price_member)).setText(EItem.MPRICE);
                        ET_PRICE_MEMBER.setText(price_member);
                        touch_price.setVisibility(View.GONE);
                        break;
                    case "市價":
                        setPriceText(true, new StringBuffer("市價"));
                        enablePriceItem(false);

                        mPrice.setVisibility(View.GONE);
                        touch_price.setVisibility(View.GONE);
                        space.setVisibility(View.VISIBLE);
                        break;
                    // Stop-market: the order price is market, the trigger starts at the integer
                    // part of the default price with numerator "0", and the denominator label
                    // shows MPRICE.
                    case "停損市價":
                        setPriceText(true, new StringBuffer("市價"));
                        enablePriceItem(false);

                        space.setVisibility(View.VISIBLE);
                        mPrice.setVisibility(View.GONE);

                        touch_price.setVisibility(View.VISIBLE);
                        if (EItem.PRICE.contains(".")) {
                            ET_TOUCH_PRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
                        } else {
                            ET_TOUCH_PRICE.setText(EItem.PRICE);
                        }
                        touch_price_member2.setVisibility(View.VISIBLE);
                        ET_TOUCH_PRICE_MEMBER.setVisibility(View.VISIBLE);
                        spacetouch.setVisibility(View.GONE);
                        ET_TOUCH_PRICE_MEMBER.setText("0");

                        ((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member)).setText(EItem.MPRICE);
                        break;
                    // Stop-limit: the order price shows the integer and numerator, and the trigger
                    // starts at the integer part with numerator "0".
                    case "停損限價":
                        StringBuffer temp2 = new StringBuffer("");
                        if (EItem.PRICE.contains(".")) {
                            temp2.append(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
                        } else {
                            temp2.append(EItem.PRICE);
                        }
                        setPriceText(false, temp2);
                        enablePriceItem(true);

                        space.setVisibility(View.GONE);
                        mPrice.setVisibility(View.VISIBLE);
                        ET_PRICE_MEMBER.setText(price_member);
                        touch_price.setVisibility(View.VISIBLE);

                        if (EItem.PRICE.contains(".")) {
                            ET_TOUCH_PRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
                        } else {
                            ET_TOUCH_PRICE.setText(EItem.PRICE);
                        }
                        touch_price_member2.setVisibility(View.VISIBLE);
                        ET_TOUCH_PRICE_MEMBER.setVisibility(View.VISIBLE);
                        spacetouch.setVisibility(View.GONE);

                        ET_TOUCH_PRICE_MEMBER.setText("0");
                        ((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member)).setText(EItem.MPRICE);
                        break;
                }
            }
        } else {
            touch_price.setVisibility(View.GONE);
            mPrice.setVisibility(View.GONE);
            space.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the price rows after a new quote. Unlike SetPriceView, it tests the fraction with
     * CommonUtility.isShowFractionNumber and reads the fractional parts from the quote's DEAL
     * field.
     */
    private void SetAddMPRICE() {
        String type = "";
        if (pricetype_list != null) {
            type = BTN_PRICE_TYPE.getText().toString();
        }

        LinearLayout mPrice = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_member);
        LinearLayout touch_price = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price);
        LinearLayout space = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_space);

        if (EItem != null) {
            if (!CommonUtility.isShowFractionNumber(EItem.MPRICE)) {
                isFraction = false;
                if (type.equals("限價") || type.equals("市價")) {
                    if (type.equals("限價")) {
                        priceInput.setEnabled(true);
                        // The limit field is refilled with EItem.PRICE unless isClearOrderParams
                        // is set.
                        if (!isClearOrderParams) {
                            priceInput.setText(EItem.PRICE);
                        }
                    } else {
                        priceInput.setEnabled(false);
                        priceInput.setText("市價");
                    }
                    touch_price.setVisibility(View.GONE);
                    mPrice.setVisibility(View.GONE);
                    ET_PRICE_MEMBER.setVisibility(View.GONE);
                } else if (type.equals("停損市價") || type.equals("停損限價")) {
                    if (type.equals("停損限價")) {
                        priceInput.setEnabled(true);
                        priceInput.setText(EItem.PRICE);
                    } else {
                        priceInput.setEnabled(false);
                        priceInput.setText("市價");
                    }
                    touch_price.setVisibility(View.VISIBLE);
                    ET_TOUCH_PRICE.setText(EItem.PRICE);
                    ((LinearLayout) ET_TOUCH_PRICE_MEMBER.getParent()).setVisibility(View.INVISIBLE);

                    mPrice.setVisibility(View.GONE);
                    ET_PRICE_MEMBER.setVisibility(View.GONE);
                    space.setVisibility(View.VISIBLE);
                }

            } else {
                isFraction = true;

                // The deal price's numerator, read once and used by the limit and stop-limit
                // branches.
                String price_member = getDratetoTextViewValue(1, stockItem, "DEAL");

                switch (type) {
                    case "限價":
                        priceInput.setEnabled(true);

                        String price_left = getDratetoTextViewValue(0, stockItem, "DEAL");
                        priceInput.setText(price_left);

                        mPrice.setVisibility(View.VISIBLE);
                        ET_PRICE_MEMBER.setVisibility(View.VISIBLE);
                        space.setVisibility(View.GONE);
                        ((TextView) orderView.findViewById(R.id.eo_tv_price_member)).setText(EItem.MPRICE);
                        ET_PRICE_MEMBER.setText(price_member);
                        touch_price.setVisibility(View.GONE);

                        break;
                    case "市價":
                        priceInput.setText("市價");
                        priceInput.setEnabled(false);
                        mPrice.setVisibility(View.GONE);
                        ET_PRICE_MEMBER.setVisibility(View.GONE);
                        space.setVisibility(View.VISIBLE);
                        touch_price.setVisibility(View.GONE);

                        break;
                    case "停損市價":
                        priceInput.setText("市價");
                        priceInput.setEnabled(false);
                        mPrice.setVisibility(View.GONE);
                        ET_PRICE_MEMBER.setVisibility(View.GONE);
                        touch_price.setVisibility(View.VISIBLE);
                        String newPrice = getDratetoTextViewValue(0, stockItem, "DEAL");
                        ET_TOUCH_PRICE.setText(newPrice);
                        // Uses a FuturesNumberView to format EItem.PRICE over MPRICE and take its
                        // numerator string for the trigger.
                        FuturesNumberView newMember = new FuturesNumberView(activity.getBaseContext());
                        newMember.setText(FinanceFormat.formatOSFPrice(activity, EItem.PRICE, EItem.MPRICE));
                        ET_TOUCH_PRICE_MEMBER.setText(newMember.getNumeratorString());
                        ((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member)).setText(EItem.MPRICE);
                        break;
                    case "停損限價":
                        priceInput.setEnabled(true);

                        String newPriceLeft = getDratetoTextViewValue(0, stockItem, "DEAL");
                        priceInput.setText(newPriceLeft);

                        mPrice.setVisibility(View.VISIBLE);
                        ET_PRICE_MEMBER.setText(price_member);
                        space.setVisibility(View.GONE);

                        touch_price.setVisibility(View.VISIBLE);
                        // The stop-limit trigger starts at the deal price's integer part with
                        // numerator "0".
                        String touch = getDratetoTextViewValue(0, stockItem, "DEAL");
                        ET_TOUCH_PRICE.setText(touch);
                        ET_TOUCH_PRICE_MEMBER.setText("0");
                        ((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member)).setText(EItem.MPRICE);
                        break;
                }
            }
        } else {
            ((LinearLayout) ET_PRICE_MEMBER.getParent()).setVisibility(View.GONE);
            ((LinearLayout) ET_TOUCH_PRICE.getParent()).setVisibility(View.GONE);
            ((LinearLayout) ET_TOUCH_PRICE_MEMBER.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * List adapter for month rows, each with a deal price and buy/sell buttons. At most one button
     * across both columns is selected, and a tap records the row, code, date and side in
     * mSelectItem.
     */
    class CustomAdapter extends BaseAdapter {
        /**
         * -1 marks that no row is selected in that column.
         */
        private final int NO_SELECTED_ITEM = -1;
        private int SaveBTNBUYPosition = NO_SELECTED_ITEM;
        private int SaveBTNSELLPosition = NO_SELECTED_ITEM;
        /**
         * Buttons kept in row order, so clearAllButtonSelected can reset every one of them.
         */
        private ArrayList<Button> BTN_GROUP1_BUY = new ArrayList<>();
        private ArrayList<Button> BTN_GROUP1_SELL = new ArrayList<>();
        private LayoutInflater mInflater;
        private ArrayList<FutureListItem> fItem;

        public CustomAdapter(Activity a, ArrayList<FutureListItem> item) {
            fItem = item;
            mInflater = LayoutInflater.from(a);
        }

        class ViewHolder {
            private TextView ViewMonth;
            private DratetoTextView ViewDeal;
            private Button Btn_Buy;
            private Button Btn_Sell;
        }

        //清除按鈕選取狀態
        private void clearAllButtonSelected() {
            // Unselects every button and restores the red (buy) and green (sell) text colors.
            for (int i = 0; i < BTN_GROUP1_BUY.size(); i++) {
                BTN_GROUP1_BUY.get(i).setSelected(false);
                BTN_GROUP1_BUY.get(i).setTextColor(getResources().getColor(R.color.Red_dark));
            }
            for (int i = 0; i < BTN_GROUP1_SELL.size(); i++) {
                BTN_GROUP1_SELL.get(i).setSelected(false);
                BTN_GROUP1_SELL.get(i).setTextColor(getResources().getColor(R.color.Green_dark));
            }
        }

        @Override
        public int getCount() {
            if (fItem == null)
                return 0;
            return fItem.size();
        }

        /**
         * Returns the position itself, not the row object.
         */
        @Override
        public Object getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // New row views get their buttons' IDs set to the position and stored at that index
            // while the lists are no longer than the data; recycled rows reuse their ViewHolder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.eo_date_item, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.ViewMonth = (TextView) convertView.findViewById(R.id.fo_item_date);
                viewHolder.ViewDeal = (DratetoTextView) convertView.findViewById(R.id.fo_item_deal);
                viewHolder.Btn_Buy = (Button) convertView.findViewById(R.id.f_item_rb_buy);
                viewHolder.Btn_Sell = (Button) convertView.findViewById(R.id.f_item_rb_sell);

                convertView.setTag(viewHolder);

                if (BTN_GROUP1_BUY.size() <= fItem.size()) {
                    viewHolder.Btn_Buy.setId(position);
                    BTN_GROUP1_BUY.add(position, viewHolder.Btn_Buy);
                }

                if (BTN_GROUP1_SELL.size() <= fItem.size()) {
                    viewHolder.Btn_Sell.setId(position);
                    BTN_GROUP1_SELL.add(position, viewHolder.Btn_Sell);
                }
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The selected state is set from the saved positions on every bind, so recycled views
            // do not keep a stale highlight.
            if (position == SaveBTNBUYPosition) {
                viewHolder.Btn_Buy.setSelected(true);
            } else {
                viewHolder.Btn_Buy.setSelected(false);
            }

            if (position == SaveBTNSELLPosition) {
                viewHolder.Btn_Sell.setSelected(true);
            } else {
                viewHolder.Btn_Sell.setSelected(false);
            }

            viewHolder.ViewMonth.setText(fItem.get(position).date);

            String deal = fItem.get(position).deal;
            String cBuy = fItem.get(position).cBuy;
            // A small STKItem is built from the row so DratetoTextView can draw its DEAL value,
            // using the row's denominator and special tags.
            STKItem item = new STKItem();
            item.deal = deal;
            item.cBuy = cBuy;
            item.yClose = fItem.get(position).yclose;
            item.specialTag = fItem.get(position).specTag;
            item.marketType = fItem.get(position).marketType;

            viewHolder.ViewDeal.setSTKItem(item);
            viewHolder.ViewDeal.setStkItemKey("DEAL");

            viewHolder.ViewDeal.setTextSize(UICalculator.getRatioWidth(activity, 16));
            viewHolder.ViewDeal.setGravity(Gravity.CENTER);
            viewHolder.ViewDeal.postInvalidate();


            viewHolder.Btn_Buy.setOnClickListener(new View.OnClickListener() //傳遞選取商品索引
            {
                public void onClick(View v) {
                    // A buy tap clears the whole list, highlights this button, clears any sell
                    // selection and records side "B".
                    clearAllButtonSelected();
                    v.setSelected(true);
                    ((Button) v).setTextColor(0xFFFFFFFF);
                    SaveBTNBUYPosition = position;
                    SaveBTNSELLPosition = NO_SELECTED_ITEM;
                    if (mSelectItem == null) {
                        mSelectItem = new SelectItem();
                    }
                    setSelectItemData(mSelectItem, position, fItem.get(position).code, fItem.get(position).date, "B");
                }
            });
            // A sell tap mirrors the buy tap and records side "S".
            viewHolder.Btn_Sell.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clearAllButtonSelected();
                    v.setSelected(true);
                    ((Button) v).setTextColor(0xFFFFFFFF);
                    SaveBTNSELLPosition = position;
                    SaveBTNBUYPosition = NO_SELECTED_ITEM;
                    if (mSelectItem == null) {
                        mSelectItem = new SelectItem();
                    }
                    setSelectItemData(mSelectItem, position, fItem.get(position).code, fItem.get(position).date, "S");
                }
            });
            return convertView;
        }
    }

}
