/*
 * Builds a futures and options conditional-order screen covering stop, trailing-stop, option stop
 * and two-legged either-or orders, chosen by stopMode. onCreate loads the menus and the first
 * mode, and onCreateView wires the widgets through bindViews. sendStkRange then picks a product
 * and posts a what code to uiHandler, which sends a telegram request. callback parses each reply
 * by funcID, fills futureList, the option maps or stockItem, and posts the next step, ending with
 * a quote push subscription on fullCode. Placing an order runs doConfirm, onOrderConfirm
 * (checkOrderInput, buildTradeInfo, limits, confirm dialog), then SendOrder, RunSignData and
 * SendTPCommand, while orderPending and confirming block re-entry until clearflag restores them.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.model.BaseOptionDataAdapter;
import com.drateto.securities.model.OptionDataAdapter;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.FOTradeTypeSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FoTradeStopV2 extends FuturesOptionsBaseTrade implements
        ICallback, FoTradeStopMonthAdapter.OnBSModeSelectedListener {
    /**
     * stopMode values. typeMenuCodes, read from a resource array in onCreate, supplies them.
     * switchLayout, sendStkRange, checkOrderInput and buildTradeInfo branch on MODE_FUTURE,
     * MODE_MOVE, MODE_OPTION and MODE_TWO. MODE_TWO_OPTION and MODE_MOVE_OPTION are only mapped in
     * getOtradeGroupIndex and checked in clearViewData.
     */
    public final static int MODE_FUTURE = 0;             //停損單
    public final static int MODE_MOVE = 1;               //移動停損單
    public final static int MODE_OPTION = 2;             //選擇權停損單
    public final static int MODE_TWO = 3;                //二擇一單
    public final static int MODE_TOUCH_FUTURES = 4;      //觸價-期貨單
    public final static int MODE_TOUCH_OPTION = 5;       //觸價-選擇權單
    public final static int MODE_TWO_OPTION = 6;
    public final static int MODE_MOVE_OPTION = 7;
    /**
     * priceMode values written by setPrice and returned by getSelectPrice. The best-five tap
     * handlers in setBest5View compare priceMode with 0, which is LIMIT, so renumbering these
     * changes that check.
     */
    public final static int LIMIT = 0;
    public final static int MARKET = 1;
    public final static int RANGE = 2;

    /**
     * Order type codes that buildTradeInfo passes to TradeInfo.setType: FUTURE_STOP for
     * MODE_FUTURE, FUTURE_MOVE for MODE_MOVE, OPTION_STOP for MODE_OPTION and FUTURE_CHOOSE for
     * MODE_TWO. isFutureMode compares spareNames[0] with the same strings to decide whether a
     * passed-in order names a future or an option.
     */
    private final String FUTURE_STOP = "0";			//停損單
    private final String FUTURE_MOVE = "1";			//移動停損單
    private final String FUTURE_CHOOSE = "2";
    private final String OPTION_STOP = "3";
    private final String TOUCH_VOL = "4";
    private final String SHARE_TIMECOMPONENT = "5";
    private final String FUTURE_TOUCH = "6";		//觸價-期貨單
    private final String OPTION_TOUCH = "7";		//觸價-選擇權單

    /**
     * what codes for uiHandler. Network callbacks and listeners post these instead of calling the
     * request methods directly, so each step of the load chain (range, file, option chain, quote,
     * push) runs from the handler's looper.
     */
    public final static int HANDLE_GET_RANGE_FUTURE = 0;
    public final static int HANDLE_GET_STK = 1;
    public final static int HANDLE_GET_PUSH = 2;
    public final static int HANDLE_UPDATE_ITEM_DATA = 3;
    public final static int HANDLE_GET_RANGE_OPTION = 4;
    public final static int HANDLE_GET_FILE = 5;
    public final static int HANDLE_GET_STK_OPTION = 6;
    public final static int HANDLE_ORDER_PUSH = 7;
    public final static int HANDLE_CLEAR_DATA = 9;
    public final static int SHOW_CONFIRM_ORDER = 10;
    public final static int HANDLE_RESET_PRICED_MODE = 11;

    /**
     * Price choice menus built in onCreate from localized messages; getPriceMenu exposes them by
     * index 0 to 3. btn_price uses priceMenu, the two-leg price buttons use stopPriceMenu, and the
     * trailing-stop base button uses basePriceMenu.
     */
    protected String[] priceMenu, marketMenu, basePriceMenu, fullPriceMenu, stopPriceMenu;
    /**
     * tickChangeMode is 1 for a tick up and 2 for a tick down. PriceSeekBarTickBtnClick sets it,
     * and masurePrice resets it to 0 after one use.
     */
    protected int tickChangeMode = 0, stopMode = MODE_FUTURE;
    /**
     * priceMode stays -1 until initialDefaultPriceMode runs at the end of onCreate; after that,
     * setPrice keeps it in step with what priceInput shows.
     */
    protected int priceMode = -1;                    //選擇價格模式

    /**
     * Parallel arrays: futureNames[i] labels futureCodes[i] and optionNames[i] labels
     * optionCodes[i]. A menu position from showProductMenu or from the spareNames lookup in
     * bindViews indexes both arrays of a pair in sendStkRange.
     */
    protected String[] futureNames, futureCodes, optionNames, optionCodes;
    /**
     * Expiry list from the GETFILE reply. It stays null until that reply arrives, and
     * optionItemClickListener and setStrData do nothing while it is null.
     */
    protected String[] optionDates;
    /**
     * Filled from each GETRANGE reply: futureList holds single contracts and spreadList holds
     * codes containing '/'. futureList feeds the month dialog, setDefaultItem and
     * setReductionOrderItem.
     */
    protected ArrayList<FoTradeStopMonthAdapter.FutureListItem> futureList, spreadList;

    /**
     * Strike price tables, replaced as a whole by the GETFILE reply and handed to the strategy
     * data by setStrData for the option picker.
     */
    protected LinkedHashMap<String, BigDecimal[]> optionPriceMap = new LinkedHashMap<String, BigDecimal[]>();
    protected LinkedHashMap<String, String[]> optionPriceCodeMap = new LinkedHashMap<String, String[]>();
    protected OptionData optionData;
    protected PopOption popOption;
    /**
     * Raw item list of the last GETRANGE reply. Besides feeding futureList, a non-null value lets
     * masurePrice step prices and makes bindViews prefill priceInput from its first item.
     */
    protected ArrayList<STKItem> rangeItems;
    protected TextView optionDateText, strikePriceText, optionBsText, callPutText;
    /**
     * Product code of the quote requested last. data_handler and bindViews build option codes into
     * it, getStk overwrites it with whatever code it queries (including a leading '*'), and
     * HANDLE_ORDER_PUSH subscribes to it.
     */
    protected String fullCode = "";    //整串條碼
    /**
     * True means a new confirmation may start. onOrderConfirm clears it on entry; every validation
     * failure there, clearflag and the confirm dialog's OK button set it back to true.
     */
    protected boolean orderPending = true;
    /**
     * setDefaultItem does nothing while this is false, so GETRANGE replies then leave selectItem
     * as it is.
     */
    protected boolean useDefaultItem = true;
    /**
     * bs1ChangeListener toggles this on every rg_bs1 check change. isModeTwoStopOrderSuccess uses
     * it only to choose which warning texts to show.
     */
    protected boolean isBuyMode = true;

    /**
     * Shared FOTradeTypeSetup instance, set in onCreate. It owns the position-type radio buttons
     * of both legs, maps their selection to trade codes and names, and holds the strategy data the
     * option picker reads.
     */
    protected FOTradeTypeSetup tradeTypeSetup;
    protected RelativeLayout typeLayout;
    /**
     * Parallel arrays from R.array.fo_stop_menu_text and fo_stop_menu_code: typeMenuTexts[i] is
     * the label for stopMode typeMenuCodes[i]. selectTypeIndex records the chosen position.
     */
    protected String[] typeMenuTexts = null;
    protected int[] typeMenuCodes = null;


    protected TextView productText, buyPriceText, sellPriceText, dealPriceText, monthText, month2Text;
    protected ImageView selectButton;

    protected RadioGroup otradeGroup;
    protected RadioGroup otradeGroup2;
    protected RadioGroup orcnGroup;
    protected RadioGroup orderTypeGroup;

    protected Button priceButton, price1Button, price2Button, movePriceButton;
    protected EditText stopPriceInput, movePointInput, moveBaseInput, twoPriceInput1, twoPriceInput2, quantityInput2;
    protected ImageButton priceAddButton, priceDecButton, moveBaseAddButton, moveBaseDecButton,
            twoPrice1AddButton, twoPrice1DecButton, twoPrice2AddButton, twoPrice2DecButton,
            quantity2AddButton, quantity2DecButton;
    protected String productCode = "";
    protected String productName = "";

    /**
     * The four radio buttons of each position-type group. They are handed to tradeTypeSetup, which
     * configures them by the group index from getOtradeGroupIndex for leg 1, or by 6 for leg 2.
     */
    protected RadioButton[] otradeButtons = new RadioButton[4];
    protected RadioButton[] otradeButtons2 = new RadioButton[4];
    /**
     * Mode read from saved instance state in onCreate. onNetworkStatusChanged2 copies it into
     * stopMode once the data server reconnects.
     */
    protected int savedMode = 0;
    /**
     * Limits the account's disable-conditional-order message to one showing. It is saved and
     * restored with instance state, so recreating the page does not show the message again.
     */
    protected boolean hasShowDisableOrderMsg = false;

    /**
     * Opens the product list for the current mode when the product selector is tapped.
     */
    class OnContractItemSelectListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            showProductMenu();
        }
    }

    /**
     * Lists option product names in MODE_OPTION and future names otherwise. sendStkRange switches
     * on stopMode the same way, so the tapped position indexes the matching code array. MODE_TWO
     * uses the future lists in both places.
     */
    protected void showProductMenu() {
        String[] items;
        if (stopMode == MODE_OPTION) {
            items = optionNames;
        } else
            items = futureNames;

        caDialog = DialogUtility.showMenuAlertDialog(activity, items, ACCInfo.getMessage("FO_PRODUCTS_W"), false, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clearing first removes the old push observer and quote fields, so the previous
                // product's data cannot show while the new range or file request runs.
                clearViewData();
                sendStkRange(position);
                caDialog.cancel();
            }
        });
        caDialog.show();
    }

    /**
     * Message and config properties are loaded here because bindViews, run later from
     * onCreateView, reads the product lists from configProperties through initFutureItemData and
     * initOptionItemData.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    /**
     * Receives the option leg picked in PopOption as a StrategyResult in msg.what 1. It shows the
     * leg with setOptionDateView, builds the option's full code and posts HANDLE_GET_STK_OPTION to
     * query its quote.
     */
    @SuppressLint("HandlerLeak")
    private Handler data_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                StrategyResult gameEvent = (StrategyResult) msg.obj;
                setOptionDateView(gameEvent);

                // StrDate1 carries the year in characters 0-3 and the month in 4-5. For an
                // 8-character value with a W after index 0, the character at index 7 replaces
                // every 'O' in the product code. For example, product "ABO" with trailing
                // character "2" becomes "AB2".
                String tmpProID = productCode;
                if (gameEvent.StrDate1.indexOf("W") > 0 && gameEvent.StrDate1.length() == 8)
                    tmpProID = productCode.replace("O", gameEvent.StrDate1.substring(7, 8));

                // fullCode is the product id, then the strike code, then the month code
                // (getOptionDate also takes the call/put flag), then the year code. bindViews
                // builds the same layout for an order passed in spareNames.
                fullCode = tmpProID + gameEvent.StrPrice1Code +
                        TradeUtility.getOptionDate(gameEvent.StrDate1.substring(4, 6), gameEvent.CP1) +
                        tradeUtility.getOptionYear(gameEvent.StrDate1.substring(0, 4));
                uiHandler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
            }

        }
    };

    /**
     * Position in the type menu, saved as "selectTypeIndex" so that onNetworkStatusChanged2 can
     * restore the type label.
     */
    private int selectTypeIndex = 0;

    /**
     * Main-thread dispatcher for the what codes above. Each request case opens a progress dialog
     * that callback, callbackTimeout or a later stopProgressDialog closes. The range and file
     * cases lead to callback, which posts the next code, so a full load runs as a chain of
     * messages through this handler.
     */
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_GET_RANGE_FUTURE:
                    showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
                    getStkRange();

                    break;
                case HANDLE_GET_STK:
                    showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
                    // The contract code is productCode plus the month code kept in selectItem; for
                    // example "AB" + "F4" gives "ABF4", or "*ABF4" after hours. selectItem must be
                    // set first, which setDefaultItem, setReductionOrderItem and onSelected do
                    // before posting this code.
                    String futureCode = productCode + selectItem.idcode;
                    if (afterHours)
                        futureCode = "*" + futureCode;
                    getStk(futureCode);
                    break;
                case HANDLE_GET_PUSH:

                    onHandlerGetPush();

                    break;

                case HANDLE_UPDATE_ITEM_DATA:
                    UpdateItemData();
                    break;
                case HANDLE_GET_RANGE_OPTION:

                    showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));

                    getStkRangeOption();

                    break;
                case HANDLE_GET_FILE:
                    showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
                    getFile();

                    break;
                case HANDLE_GET_STK_OPTION:
                    showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
                    // fullCode was set by data_handler or bindViews for the chosen option leg; the
                    // '*' prefix selects the after-hours quote.
                    String optionCode = fullCode;
                    if (afterHours)
                        optionCode = "*" + optionCode;
                    getStk(optionCode);
                    break;
                case HANDLE_ORDER_PUSH:
                    // Subscribes to fullCode, which getStk has just set to the code it queried, so
                    // the push matches the displayed quote.
                    registerStockPush(fullCode);
                    break;

                // Posted after a successful order reply when clearDataAfterOrder is true. It
                // resets the order flags and wipes the product and the inputs.
                case HANDLE_CLEAR_DATA:
                    clearflag();
                    productText.setText("");
                    clearViewData();
                    break;
                case SHOW_CONFIRM_ORDER:
                    onOrderConfirm();
                    break;
                case HANDLE_RESET_PRICED_MODE:
                    resetPriceMode();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the current month selection. It is null after clearViewData until the next GETRANGE
     * reply or month choice sets it again.
     */
    public SelectItem getFirstSelectItem() {
        return selectItem;
    }

    /**
     * Copies a tapped deal, bid or ask figure into the price field. Empty text and the "--"
     * placeholder are ignored, so a missing quote does not overwrite the price.
     */
    protected OnClickListener priceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String price = ((TextView) v).getText().toString();
            if (!price.equals("") && !price.equals("--")) {
                ((EditText) orderView.findViewById(R.id.ET_Price)).setText(price);
            }
        }
    };

    /**
     * Type menu. Choosing a new mode sets stopMode before clearViewData, switchLayout and
     * resetPriceMode, because all three branch on it, and then loads the new mode's first product
     * with sendStkRange(0). Choosing the current mode only closes the dialog.
     */
    protected OnClickListener typeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            caDialog = DialogUtility.showMenuAlertDialog(activity, typeMenuTexts, null, false, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    if (stopMode != typeMenuCodes[position]) {
                        stopMode = typeMenuCodes[position];
                        selectTypeIndex = position;
                        ((TextView) orderView.findViewById(R.id.fo_tv_type)).setText(typeMenuTexts[position]);
                        clearViewData();
                        switchLayout();
                        resetPriceMode();
                        sendStkRange(0);
                    }

                    caDialog.cancel();

                }
            });
            caDialog.show();
        }
    };

    /**
     * Opens the option leg picker. It needs both the expiry list from GETFILE and the option chain
     * from GETOPTEX. setStrData first copies the current selection so PopOption can start from it,
     * and the pick comes back through data_handler.
     */
    protected OnClickListener optionItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (optionDates == null || optionData == null) {
                return;
            }
            setStrData();
            popOption = new PopOption(activity, optionDates, tradeTypeSetup.getStrategyData(), data_handler, false, false);
            popOption.showAsDropDown(v);

        }
    };

    /**
     * Fills the shared strategy data with the option lists, product and target price. When no
     * expiry is shown yet (empty or "--"), it returns before copying the leg fields and before
     * setStrategyData, so the picker gets no preselected leg.
     */
    private void setStrData() {
        if (optionDates == null) {
            return;
        }
        StrategyData sd = tradeTypeSetup.getStrategyData();
        sd.fo_o_list = optionDates;
        sd.fo_o_price = optionPriceMap;
        sd.fo_o_price_code = optionPriceCodeMap;
        sd.fo_products_code = productCode;
        sd.fo_name = productName;
        sd.fo_kind = PopOption.StyleType.Single;

        String yClose = optionData.getTarget().yClose;
        // Target price falls back from the last deal to the previous close when no deal has
        // printed; for example deal "" and yClose "101" give "101".
        sd.TargetPrice = !TextUtils.isEmpty(optionData.getTarget().deal)
                ? optionData.getTarget().deal : yClose;

        optionDateText = (TextView) orderView.findViewById(R.id.tv_date);

        String option_date = optionDateText.getText().toString();

        if (option_date.equals("") || option_date.equals("--")) {
            return;
        }

        // Leg fields are read back from the labels that setOptionDateView wrote. CP1 is true only
        // for the text "CALL", and BS1 only for the buy label "買進".
        sd.StrDate1 = option_date;
        sd.StrPrice1 = ((TextView) orderView.findViewById(R.id.tv_stprice)).getText().toString();
        sd.CP1 = ((TextView) orderView.findViewById(R.id.tv_cp)).getText().toString()
                .equals("CALL");
        sd.BS1 = ((TextView) orderView.findViewById(R.id.tv_bs)).getText().toString()
                .equals("買進");
        tradeTypeSetup.setStrategyData(sd);

    }

    /**
     * Supplies the order layout. onCreateView calls super first and then bindViews(orderView),
     * which looks up every widget in this layout.
     */
    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup mainContainer) {
        return inflater.inflate(R.layout.fo_order_stop_v2, mainContainer, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return bindViews(orderView);
    }

    /**
     * The after-hours selector starts hidden; sendStkRange shows it once the chosen product trades
     * after hours.
     */
    @Override
    public void initView() {
        super.initView();
        showAfterHoursSelector(orderView, false);
    }

    /**
     * Wires all widgets and starts the first load. setBest5View and setPriceSeekbar run first
     * because setupDefBS and the listeners use priceSeekBar. The item arrays are filled before the
     * spareNames lookup and sendStkRange index them.
     */
    protected View bindViews(View view) {
        initView();
        setBest5View();
        setPriceSeekbar();

        typeLayout = (RelativeLayout) view.findViewById(R.id.fo_layout_type);
        typeLayout.setOnClickListener(typeClickListener);
        ((TextView) view.findViewById(R.id.fo_tv_type)).setText(typeMenuTexts[0]);

        ((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText(ACCInfo.getMessage("FO_TRADE_STOP_TITLE"));

        productText = (TextView) view.findViewById(R.id.tv_item);

        buyPriceText = (TextView) view.findViewById(R.id.TV_PriceBuy);
        sellPriceText = (TextView) view.findViewById(R.id.TV_PriceSell);
        dealPriceText = (TextView) view.findViewById(R.id.TV_PriceDeal);
        selectButton = (ImageView) view.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(contractSelectListener);
        monthText = (TextView) view.findViewById(R.id.tv_month);
        monthText.setOnClickListener(monthClickListener);
        month2Text = (TextView) view.findViewById(R.id.tv_month2);
        month2Text.setOnClickListener(monthClickListener);
        RadioGroup rg1 = (RadioGroup) view.findViewById(R.id.rg_bs);

        // The check listeners are attached before setupDefBS runs, so its setChecked calls fire
        // bsChangeListener; setSelectedItemBSMode copes with selectItem still being null.
        rg1.setOnCheckedChangeListener(bsChangeListener);
        rg1 = (RadioGroup) view.findViewById(R.id.rg_bs1);

        rg1.setOnCheckedChangeListener(bs1ChangeListener);
        rg1 = (RadioGroup) view.findViewById(R.id.rg_bs2);

        rg1.setOnCheckedChangeListener(bs2ChangeListener);

        dealPriceText = (TextView) view.findViewById(R.id.TV_PriceDeal);
        buyPriceText = (TextView) view.findViewById(R.id.TV_PriceBuy);
        sellPriceText = (TextView) view.findViewById(R.id.TV_PriceSell);

        optionDateText = (TextView) view.findViewById(R.id.tv_date);
        strikePriceText = (TextView) view.findViewById(R.id.tv_stprice);
        callPutText = (TextView) view.findViewById(R.id.tv_cp);
        optionBsText = (TextView) view.findViewById(R.id.tv_bs);
        orcnGroup = (RadioGroup) view.findViewById(R.id.rg_orcn);

        otradeGroup = (RadioGroup) view.findViewById(R.id.rg_otrade);
        otradeButtons[0] = (RadioButton) view.findViewById(R.id.f_rb_otrade1);
        otradeButtons[1] = (RadioButton) view.findViewById(R.id.f_rb_otrade2);
        otradeButtons[2] = (RadioButton) view.findViewById(R.id.f_rb_otrade3);
        otradeButtons[3] = (RadioButton) view.findViewById(R.id.f_rb_otrade4);
        // The buttons must be handed over before setRadioGroupOtrade configures them for the
        // current mode. Leg 2 always uses group 6, the index that MODE_TWO maps to.
        tradeTypeSetup.setOtradeRadioButton(otradeButtons);
        tradeTypeSetup.setRadioGroupOtrade(getOtradeGroupIndex());

        otradeGroup2 = (RadioGroup) view.findViewById(R.id.rg_otrade2);
        otradeButtons2[0] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_1);
        otradeButtons2[1] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_2);
        otradeButtons2[2] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_3);
        otradeButtons2[3] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_4);
        tradeTypeSetup.setOtradeRadioButton2(otradeButtons2);
        tradeTypeSetup.setRadioGroupOtrade2(6);
        priceButton = (Button) view.findViewById(R.id.btn_price);
        priceButton.setOnClickListener(btn_price);
        price1Button = (Button) view.findViewById(R.id.btn_price1);
        price1Button.setOnClickListener(price1MenuListener);
        price2Button = (Button) view.findViewById(R.id.btn_price2);
        price2Button.setOnClickListener(price2MenuListener);

        stopPriceInput = (EditText) view.findViewById(R.id.ET_PRICE_FUTURE);
        stopPriceInput.setText("");

        movePointInput = (EditText) view.findViewById(R.id.ET_PRICE_MOVE);
        moveBaseInput = (EditText) view.findViewById(R.id.ET_PRICE_MOVE_BASE);
        // Tag "M1" marks a typed base price. buildTradeInfo sends the field's text when the tag is
        // "M1" and sends the tag itself (for example "M" for market) otherwise.
        moveBaseInput.setTag("M1");

        twoPriceInput1 = (EditText) view.findViewById(R.id.ET_PRICE_TWO_1);
        twoPriceInput2 = (EditText) view.findViewById(R.id.ET_PRICE_TWO_2);
        priceInput = (EditText) view.findViewById(R.id.ET_Price);
        // Only when a range list is already loaded does the price start at its first item's deal,
        // with priceWatcher attached.
        if (rangeItems != null) {
            priceInput.setText(rangeItems.get(0).deal);

            SetupPrePrice();

            priceInput.addTextChangedListener(priceWatcher);
        }
        // Tapping the price field empties it for fresh entry.
        priceInput.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                priceInput.setText("");
            }
        });
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        priceDecButton = (ImageButton) view.findViewById(R.id.Price_Dec);
        priceDecButton.setOnClickListener(priceDecListener);
        priceAddButton = (ImageButton) view.findViewById(R.id.Price_In);
        priceAddButton.setOnClickListener(priceAddListener);

        view.findViewById(R.id.iv_fo_stop_add).setOnClickListener(stopPriceAddListener);

        view.findViewById(R.id.iv_fo_stop_dec).setOnClickListener(stopPriceDecListener);

        view.findViewById(R.id.iv_fo_stop_move_add).setOnClickListener(movePointAddListener);

        view.findViewById(R.id.iv_fo_stop_move_dec).setOnClickListener(movePointDecListener);

        movePriceButton = (Button) view.findViewById(R.id.btn_f_move_price);
        movePriceButton.setOnClickListener(moveBaseMenuListener);

        moveBaseAddButton = (ImageButton) view.findViewById(R.id.iv_base_fo_stop_move_add);
        moveBaseAddButton.setOnClickListener(moveBaseAddListener);

        moveBaseDecButton = (ImageButton) view.findViewById(R.id.iv_base_fo_stop_move_dec);
        moveBaseDecButton.setOnClickListener(moveBaseDecListener);

        orderTypeGroup = (RadioGroup) view.findViewById(R.id.rg_order_type);
        orderTypeGroup.setOnCheckedChangeListener(orderTypeChangeListener);

        twoPrice1AddButton = (ImageButton) view.findViewById(R.id.iv_fo_stop_two_add1);
        twoPrice1AddButton.setOnClickListener(twoPrice1AddListener);

        twoPrice1DecButton = (ImageButton) view.findViewById(R.id.iv_fo_stop_two_dec1);
        twoPrice1DecButton.setOnClickListener(twoPrice1DecListener);

        twoPrice2AddButton = (ImageButton) view.findViewById(R.id.iv_fo_stop_two_add2);
        twoPrice2AddButton.setOnClickListener(twoPrice2AddListener);

        twoPrice2DecButton = (ImageButton) view.findViewById(R.id.iv_fo_stop_two_dec2);
        twoPrice2DecButton.setOnClickListener(twoPrice2DecListener);
        // Applies the account's default side after priceSeekBar exists, since setupDefBS also
        // recolors the seek bar.
        setupDefBS(accInfo.getBSMODE());
        quantityInput = (EditText) view.findViewById(R.id.ET_VOL);

        quantityInput2 = (EditText) view.findViewById(R.id.ET_VOL2);

        view.findViewById(R.id.IV_VOL_DEC).setOnClickListener(volDecListener);
        view.findViewById(R.id.IV_VOL_ADD).setOnClickListener(volAddListener);

        quantity2DecButton = (ImageButton) view.findViewById(R.id.IV_VOL_DEC2);
        quantity2DecButton.setOnClickListener(vol2DecListener);

        quantity2AddButton = (ImageButton) view.findViewById(R.id.IV_VOL_ADD2);
        quantity2AddButton.setOnClickListener(vol2AddListener);

        showORCNINFO();
        TextView order_amuount_vale = (TextView) view.findViewById(R.id.order_amuount_vale);

        // The product arrays must exist before the spareNames lookup below and before sendStkRange
        // indexes them.
        initFutureItemData();
        initOptionItemData();

        // spareNames describes an order handed in for re-entry: index 0 is the type code, 2 the
        // product code, 3 the expiry (year in characters 0-3, month in 4-5), 5 the strike, 7 the
        // side and 9 "C" for a call. Without it, and when no state is being restored, the first
        // product is loaded.
        if (spareNames != null) {
            String code = spareNames[2];

            // A matching future code starts the range load. GETRANGE then calls
            // setReductionOrderItem, because spareNames is still set.
            if (isFutureMode(spareNames[0])) {
                for (int i = 0; i < futureCodes.length; i++) {
                    if (futureCodes[i].equals(code)) {
                        sendStkRange(i);
                    }
                }
            } else {
                for (int i = 0; i < optionCodes.length; i++) {
                    if (optionCodes[i].equals(code)) {
                        sendStkRange(i);
                        code = spareNames[2];
                        // The strike is left-padded with zeros to five characters, so "950"
                        // becomes "00950", matching the code layout that data_handler builds.
                        StringBuilder priceString = new StringBuilder(spareNames[5]);

                        while (priceString.length() < 5)
                            priceString.insert(0, "0");

                        // Option full code: product code, padded strike, month/call-put code, then
                        // year code. The quote request is posted once the code is built.
                        fullCode = code + priceString.toString() +
                                TradeUtility.getOptionDate(spareNames[3].substring(4, 6), spareNames[9].equals("C")) +
                                tradeUtility.getOptionYear(spareNames[3].substring(0, 4));

                        uiHandler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
                    }
                }
            }
        } else if (!spareFlag1) {
            sendStkRange(0);
        }

        return view;
    }

    protected OnClickListener contractSelectListener = new OnContractItemSelectListener();

    @SuppressLint("InflateParams")
    protected OnClickListener monthClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (futureList == null || futureList.size() == 0) {
                return;
            }

            ListView listView = (ListView) LayoutInflater.from(activity).inflate(R.layout.fo_future_date_listview, null);

            FoTradeStopMonthAdapter fa = new FoTradeStopMonthAdapter(activity, futureList, orderView, stopMode, FoTradeStopV2.this);

            listView.setAdapter(fa);

            String caTitle = productName;


            caDialog = DialogUtility.showTwoButtonViewDialog(activity, caTitle, getResources().getString(R.string.fo_itemlist_title_text), listView, "確認",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (stopMode == MODE_TWO)
                                return;

                            // fid 0 writes monthText and rg_bs, the widgets of the single-leg
                            // future modes.
                            setSelectItemView(0);
                            uiHandler.sendEmptyMessage(HANDLE_GET_STK);

                        }
                    }, "取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            caDialog.cancel();
                        }
                    });

            caDialog.show();

        }
    };

    /**
     * Main side selector. It recolors the screen and the seek bar (drawable index 1 for buy, 2 for
     * sell, 0 for none) and records the side on the current month. checkedId -1 comes from
     * clearing the group.
     */
    protected OnCheckedChangeListener bsChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (checkedId == R.id.f_rb_buy) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
                priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                setSelectedItemBSMode("B");

            } else if (checkedId == R.id.f_rb_sell) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
                priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                setSelectedItemBSMode("S");


            } else if (checkedId == -1) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(false);
                orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
                priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
                setSelectedItemBSMode("");
            }

        }
    };

    /**
     * First-leg side of the two-legged order. Besides recoloring, it refreshes the trigger
     * captions, which depend on the sides of both legs.
     */
    protected OnCheckedChangeListener bs1ChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            isBuyMode = !isBuyMode;

            if (checkedId == R.id.f_rb_buy1) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy1)).setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));

            } else if (checkedId == R.id.f_rb_sell1) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell1)).setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));

            } else if (checkedId == -1) {

                ((RadioButton) orderView.findViewById(R.id.f_rb_buy1)).setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell1)).setChecked(false);
                orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));

            }
            setupAlternativeTriggerConditionView();
        }
    };

    /**
     * Second-leg side; it only checks the button and refreshes the trigger captions.
     */
    protected OnCheckedChangeListener bs2ChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (checkedId == R.id.f_rb_buy2) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);

            } else if (checkedId == R.id.f_rb_sell2) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);

            } else if (checkedId == -1) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(false);

            }

            setupAlternativeTriggerConditionView();
        }
    };

    /**
     * rb_same hides every leg-2 row, and buildTradeInfo then copies leg 1 into leg 2; rb_diff
     * shows the rows. With enableFOTradeStopMoveRange set, the leg-2 quantity mirrors leg 1 and is
     * locked, stepper buttons included.
     */
    protected OnCheckedChangeListener orderTypeChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            LinearLayout layout_bs2 = (LinearLayout) orderView.findViewById(R.id.layout_bs2);
            LinearLayout layout_otrade2 = (LinearLayout) orderView.findViewById(R.id.layout_otrade2);
            LinearLayout layout_orcn2 = (LinearLayout) orderView.findViewById(R.id.layout_orcn2);
            LinearLayout layout_vol2 = (LinearLayout) orderView.findViewById(R.id.layout_vol2);
            LinearLayout layout_price2 = (LinearLayout) orderView.findViewById(R.id.layout_price2);
            if (checkedId == R.id.rb_same) {
                layout_bs2.setVisibility(View.GONE);
                layout_otrade2.setVisibility(View.GONE);
                layout_orcn2.setVisibility(View.GONE);
                layout_vol2.setVisibility(View.GONE);
                layout_price2.setVisibility(View.GONE);
            } else if (checkedId == R.id.rb_diff) {
                layout_bs2.setVisibility(View.VISIBLE);
                layout_otrade2.setVisibility(View.VISIBLE);
                layout_orcn2.setVisibility(View.VISIBLE);
                layout_vol2.setVisibility(View.VISIBLE);
                layout_price2.setVisibility(View.VISIBLE);
                if (com.drateto.securities.object.Properties.getInstance().enableFOTradeStopMoveRange) {
                    quantityInput2.setText(quantityInput.getText());
                    quantityInput2.setEnabled(false);
                    quantityInput2.setInputType(InputType.TYPE_NULL);
                    quantityInput2.postInvalidate();
                    quantity2DecButton.setEnabled(false);
                    quantity2AddButton.setEnabled(false);
                    quantity2DecButton.setBackgroundResource(R.drawable.appwidget_button_normal_disable);
                    quantity2AddButton.setBackgroundResource(R.drawable.appwidget_button_normal_disable);
                }
            }
            setupAlternativeTriggerConditionView();
        }
    };

    /**
     * Quantity step up. Empty text becomes "1", a value below 1 becomes "1", and anything else
     * goes up by one; for example "3" gives "4" and "0" gives "1".
     */
    protected OnClickListener volAddListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (quantityInput.getText() != null) {
                if (quantityInput.getText().toString().trim().equals("")) {
                    quantityInput.setText("1");
                } else {
                    int quantity = Integer.parseInt(quantityInput.getText().toString());
                    if (quantity < 1) {
                        quantityInput.setText("1");
                    } else {
                        quantityInput.setText(String.valueOf(quantity + 1));
                    }
                }
                // With enableFOTradeStopMoveRange set, each change is mirrored into the locked
                // leg-2 quantity so both legs trade the same size.
                if (com.drateto.securities.object.Properties.getInstance().enableFOTradeStopMoveRange) {
                    quantityInput2.setText(quantityInput.getText());
                    quantityInput2.setEnabled(false);
                    quantityInput2.setInputType(InputType.TYPE_NULL);
                    quantityInput2.postInvalidate();
                }
            }
        }

    };

    /**
     * Quantity step down with a floor of 1: "5" gives "4", "1" and "0" give "1", and empty text
     * becomes "1".
     */
    protected OnClickListener volDecListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (quantityInput.getText() != null) {
                if (quantityInput.getText().toString().trim().equals("")) {
                    quantityInput.setText("1");
                } else {
                    int quantity = Integer.parseInt(quantityInput.getText().toString());
                    if (quantity <= 1) {
                        quantityInput.setText("1");
                    } else {
                        quantityInput.setText(String.valueOf(quantity - 1));
                    }
                }
                if (com.drateto.securities.object.Properties.getInstance().enableFOTradeStopMoveRange) {
                    quantityInput2.setText(quantityInput.getText());
                    quantityInput2.setEnabled(false);
                    quantityInput2.setInputType(InputType.TYPE_NULL);
                    quantityInput2.postInvalidate();
                }
            }
        }

    };

    /**
     * The leg-2 quantity steppers follow the same rules as leg 1 but mirror nothing.
     */
    protected OnClickListener vol2AddListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (quantityInput2.getText() != null) {
                if (quantityInput2.getText().toString().trim().equals("")) {
                    quantityInput2.setText("1");
                } else {
                    int quantity = Integer.parseInt(quantityInput2.getText().toString());
                    if (quantity < 1) {
                        quantityInput2.setText("1");
                    } else {
                        quantityInput2.setText(String.valueOf(quantity + 1));
                    }
                }
            }
        }
    };

    protected OnClickListener vol2DecListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (quantityInput2.getText() != null) {
                if (quantityInput2.getText().toString().trim().equals("")) {
                    quantityInput2.setText("1");
                } else {
                    int quantity = Integer.parseInt(quantityInput2.getText().toString());
                    if (quantity <= 1) {
                        quantityInput2.setText("1");
                    } else {
                        quantityInput2.setText(String.valueOf(quantity - 1));
                    }
                }
            }
        }
    };

    /**
     * Order price type menu. The picked text is compared with the localized labels to choose
     * MARKET, RANGE or LIMIT for setPrice; a text that matches none changes nothing.
     */
    private OnClickListener btn_price = new OnClickListener() {
        @Override
        public void onClick(View v) {

            caDialog = DialogUtility.showMenuAlertDialog(activity, priceMenu, null, false, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    String dev_name = priceMenu[position];

                    if (dev_name.equals(ACCInfo.getMessage("MARKET_PRICE"))) {
                        setPrice(MARKET);
                    } else if (dev_name.equals(ACCInfo.getMessage("RANGE_MARKET"))) {
                        setPrice(RANGE);
                    } else if (dev_name.equals(ACCInfo.getMessage("LIMIT_PRICE"))) {
                        setPrice(LIMIT);
                    }

                    caDialog.dismiss();
                }
            });
            caDialog.show();
        }
    };

    /**
     * Leg-1 price menu of the two-legged order. setPrice2 writes the text and a tag (2 for range
     * market, 1 otherwise); buildTradeInfo later reads only the button text.
     */
    protected OnClickListener price1MenuListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final String[] items = stopPriceMenu;
            caDialog = DialogUtility.showMenuAlertDialog(activity, items, null, false, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    String dev_name = items[position];
                    setPrice2((Button) orderView.findViewById(R.id.btn_price1), dev_name);

                    caDialog.dismiss();
                }
            });
            caDialog.show();
        }
    };

    /**
     * Leg-2 counterpart of price1MenuListener; it writes btn_price2.
     */
    protected OnClickListener price2MenuListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final String[] items = stopPriceMenu;
            caDialog = DialogUtility.showMenuAlertDialog(activity, items, null, false, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    String dev_name = items[position];
                    setPrice2((Button) orderView.findViewById(R.id.btn_price2), dev_name);

                    caDialog.dismiss();
                }
            });
            caDialog.show();
        }
    };

    /**
     * Trailing-stop base price. Picking the current choice only closes the menu. Market shows "市價"
     * in magenta, locks the field and its steppers, and tags it "M". User setup unlocks the field,
     * prefills the last deal when a quote is loaded, and tags it "M1". buildTradeInfo sends the
     * tag or the text according to that tag.
     */
    protected OnClickListener moveBaseMenuListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            caDialog = DialogUtility.showMenuAlertDialog(activity, basePriceMenu, ACCInfo.getMessage("MSG_FUNC"), false, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    String type = basePriceMenu[position];
                    if (type.equals(movePriceButton.getText())) {
                        caDialog.dismiss();
                        return;
                    }

                    movePriceButton.setText(type);

                    if (type.equals(ACCInfo.getMessage("MARKET_PRICE"))) {
                        moveBaseInput.setText(ACCInfo.getMessage("MARKET_PRICE"));
                        StringBuffer n = new StringBuffer("市價");
                        moveBaseInput.setText(n, EditText.BufferType.EDITABLE);

                        moveBaseInput.getEditableText().setSpan(new ForegroundColorSpan(Color.MAGENTA), 0, n.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        moveBaseInput.setEnabled(false);
                        moveBaseInput.setTag("M");
                        moveBaseAddButton.setEnabled(false);
                        moveBaseDecButton.setEnabled(false);
                        moveBaseInput.setInputType(InputType.TYPE_NULL);
                        moveBaseInput.postInvalidate();

                    } else if (type.equals(ACCInfo.getMessage("USER_SETUP"))) {
                        moveBaseInput.setText("", TextView.BufferType.EDITABLE);
                        moveBaseInput.setEnabled(true);

                        if (stockItem != null)
                            moveBaseInput.setText(stockItem.deal);

                        moveBaseInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                                | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        moveBaseInput.postInvalidate();

                        moveBaseAddButton.setEnabled(true);
                        moveBaseDecButton.setEnabled(true);
                        moveBaseInput.setTag("M1");

                    }

                    caDialog.dismiss();
                }
            });
            caDialog.show();

        }

    };

    /**
     * Price tick up. It needs a loaded quote and text matching an optional minus, digits and an
     * optional decimal part: "-12.5" passes, while "12." and "市價" fail and are cleared.
     * validatePriceRange must accept the current value before TradeUtility steps it one tick, and
     * the seek bar then moves to the new price.
     */
    protected OnClickListener priceAddListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (stockItem == null) {
                Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                priceInput.setText("");
                return;
            }
            if (priceInput == null || priceInput.getText().toString().equals(""))
                return;

            if (!validatePriceRange(priceInput.getText()))
                return;

            stepPrice(priceInput, TradeUtility.PriceChangeType.increase);

            SetupPrePrice();
        }
    };

    /**
     * Price tick down, with the same checks as priceAddListener; the seek bar follows the new
     * price.
     */
    protected OnClickListener priceDecListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (stockItem == null) {
                Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                priceInput.setText("");
                return;
            }
            if (priceInput == null || priceInput.getText().toString().equals(""))
                return;

            if (!validatePriceRange(priceInput.getText()))
                return;

            stepPrice(priceInput, TradeUtility.PriceChangeType.decrease);

            SetupPrePrice();
        }
    };

    /**
     * Stop trigger price tick up. The checks match the order price steppers, but the seek bar is
     * not updated because it tracks only priceInput.
     */
    protected OnClickListener stopPriceAddListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (stockItem == null) {
                Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!stopPriceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                stopPriceInput.setText("");
                return;
            }
            if (stopPriceInput == null || stopPriceInput.getText().toString().equals(""))
                return;

            if (!validatePriceRange(stopPriceInput.getText()))
                return;

            stepPrice(stopPriceInput, TradeUtility.PriceChangeType.increase);

        }
    };

    /**
     * Stop trigger price tick down, with the same checks and no seek bar update.
     */
    protected OnClickListener stopPriceDecListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (stockItem == null) {
                Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!stopPriceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                stopPriceInput.setText("");
                return;
            }
            if (stopPriceInput == null || stopPriceInput.getText().toString().equals(""))
                return;

            if (!validatePriceRange(stopPriceInput.getText()))
                return;

            stepPrice(stopPriceInput, TradeUtility.PriceChangeType.decrease);

        }
    };

    /**
     * Trailing-stop point tick up. The point is stepped with the quote's tick rules like a price,
     * so validatePriceRange applies to it too.
     */
    protected OnClickListener movePointAddListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (stockItem == null) {
                Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!movePointInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                movePointInput.setText("");
                return;
            }
            if (movePointInput == null || movePointInput.getText().toString().equals(""))
                return;

            if (!validatePriceRange(movePointInput.getText()))
                return;

            stepPrice(movePointInput, TradeUtility.PriceChangeType.increase);

        }
    };

    /**
     * Trailing-stop point tick down, with the same checks.
     */
    protected OnClickListener movePointDecListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (stockItem == null) {
                Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!movePointInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                movePointInput.setText("");
                return;
            }
            if (movePointInput == null || movePointInput.getText().toString().equals(""))
                return;

            if (!validatePriceRange(movePointInput.getText()))
                return;

            stepPrice(movePointInput, TradeUtility.PriceChangeType.decrease);

        }
    };

    /**
     * Base price tick up. These steppers are disabled while the base is market, whose text would
     * fail the number pattern.
     */
    protected OnClickListener moveBaseAddListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (stockItem == null) {
                Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!moveBaseInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                moveBaseInput.setText("");
                return;
            }
            if (moveBaseInput == null || moveBaseInput.getText().toString().equals(""))
                return;

            if (!validatePriceRange(moveBaseInput.getText()))
                return;

            stepPrice(moveBaseInput, TradeUtility.PriceChangeType.increase);

        }
    };

    /**
     * Base price tick down, with the same checks.
     */
    protected OnClickListener moveBaseDecListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (stockItem == null) {
                Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!moveBaseInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                moveBaseInput.setText("");
                return;
            }
            if (moveBaseInput == null || moveBaseInput.getText().toString().equals(""))
                return;

            if (!validatePriceRange(moveBaseInput.getText()))
                return;

            stepPrice(moveBaseInput, TradeUtility.PriceChangeType.decrease);

        }
    };

    /**
     * Two-legged order: first trigger price tick up.
     */
    protected OnClickListener twoPrice1AddListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (stockItem == null) {
                Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!twoPriceInput1.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                twoPriceInput1.setText("");
                return;
            }
            if (twoPriceInput1 == null || twoPriceInput1.getText().toString().equals(""))
                return;

            if (!validatePriceRange(twoPriceInput1.getText()))
                return;

            stepPrice(twoPriceInput1, TradeUtility.PriceChangeType.increase);
        }
    };

    /**
     * First trigger price tick down.
     */
    protected OnClickListener twoPrice1DecListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (stockItem == null) {
                Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!twoPriceInput1.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                twoPriceInput1.setText("");
                return;
            }
            if (twoPriceInput1 == null || twoPriceInput1.getText().toString().equals(""))
                return;

            if (!validatePriceRange(twoPriceInput1.getText()))
                return;

            stepPrice(twoPriceInput1, TradeUtility.PriceChangeType.decrease);
        }
    };

    /**
     * Second trigger price tick up.
     */
    protected OnClickListener twoPrice2AddListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (stockItem == null) {
                Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!twoPriceInput2.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                twoPriceInput2.setText("");
                return;
            }
            if (twoPriceInput2 == null || twoPriceInput2.getText().toString().equals(""))
                return;

            if (!validatePriceRange(twoPriceInput2.getText()))
                return;

            stepPrice(twoPriceInput2, TradeUtility.PriceChangeType.increase);

        }
    };

    /**
     * Second trigger price tick down.
     */
    protected OnClickListener twoPrice2DecListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (stockItem == null) {
                Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!twoPriceInput2.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                twoPriceInput2.setText("");
                return;
            }
            if (twoPriceInput2 == null || twoPriceInput2.getText().toString().equals(""))
                return;

            if (!validatePriceRange(twoPriceInput2.getText()))
                return;

            stepPrice(twoPriceInput2, TradeUtility.PriceChangeType.decrease);
        }
    };

    /**
     * Copies a tapped quote into ET_Price and tags it "M1" as a typed limit price; empty and "--"
     * values are skipped.
     */
    private OnClickListener price_orderB = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String price = ((TextView) v).getText().toString();
            if (!price.equals("") && !price.equals("--")) {
                ((EditText) orderView.findViewById(R.id.ET_Price)).setText(price);
                orderView.findViewById(R.id.ET_Price).setTag("M1");
            }
        }
    };

    private OnClickListener price_orderS = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String price = ((TextView) v).getText().toString();
            if (!price.equals("") && !price.equals("--")) {
                ((EditText) orderView.findViewById(R.id.ET_Price)).setText(price);
                orderView.findViewById(R.id.ET_Price).setTag("M1");
            }
        }
    };

    /**
     * Maps stopMode to the group index tradeTypeSetup uses to configure the position-type buttons;
     * for example MODE_OPTION gives 7. MODE_FUTURE and any mode not listed give 4.
     */
    protected int getOtradeGroupIndex() {
        switch (stopMode) {
            case MODE_MOVE:
                return 5;
            case MODE_OPTION:
                return 7;
            case MODE_TWO:
                return 6;
            case MODE_TWO_OPTION:
                return 9;
            case MODE_MOVE_OPTION:
                return 8;
            default:
                return 4;
        }
    }

    /**
     * Reads the comma lists "03_Name" and "03_Code" and drops leading entries: one, or two when
     * any code contains "NN". For example codes "X,NNA,B,C" give offset 2 and futureCodes
     * ["B","C"]. The names lose the same number of entries, so index i still pairs a name with its
     * code.
     */
    protected void initFutureItemData() {
        String[] arFuture_Name = configProperties.getProperty("03_Name").split(",");
        String[] arFuture_Code = configProperties.getProperty("03_Code").split(",");
        int offset = 1;
        for (String arFuture_Code1 : arFuture_Code) {
            if (arFuture_Code1.indexOf("NN") >= 0) {
                offset = 2;
                break;
            }
        }
        this.futureNames = new String[arFuture_Name.length - offset];
        this.futureCodes = new String[arFuture_Code.length - offset];

        System.arraycopy(arFuture_Name, offset, this.futureNames, 0, this.futureNames.length);
        System.arraycopy(arFuture_Code, offset, this.futureCodes, 0, this.futureCodes.length);
    }

    /**
     * The option lists "04_Name" and "04_Code" are used whole, without the offset applied to
     * futures.
     */
    protected void initOptionItemData() {
        this.optionNames = configProperties.getProperty("04_Name").split(",");
        this.optionCodes = configProperties.getProperty("04_Code").split(",");
    }

    /**
     * Current month selection: index into futureList, idcode appended to productCode for the quote
     * request, date shown in the month label, and bsstr "B", "S" or "".
     */
    public class SelectItem {
        public int index = 0;
        public String idcode = "";
        public String date = "";
        public String bsstr = "";
    }

    protected SelectItem selectItem;

    /**
     * Tells the base class that this page places futures and options orders.
     */
    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return BaseTrade.PageOrderType.FuturesOptions;
    }

    /**
     * Requests the option file for productCode + "OPT" from server "S". The reply arrives in
     * callback as GETFILE, which then posts HANDLE_GET_RANGE_OPTION.
     */
    private void getFile() {

        String tmpTag = TPUtil.getOptFileFolderName();
        String tele = FunctionTelegram.getInstance().getFile(productCode + "OPT", "00000000000000", tmpTag, "");
        unsetValue = PublishTelegram.getInstance().send("S", tele, this);

    }

    /**
     * Requests the option chain for the product code in productText's tag, with bounds 0 and 100,
     * from the server getServerName picks. The reply is GETOPTEX.
     */
    private void getStkRangeOption() {
        String strCode = productText.getTag().toString();
        int begin = 0;
        int end = 100;
        String tmpContent = "";
        String tele = FunctionTelegram.getInstance().getOptEX(strCode, begin, end, tmpContent);
        String severType = PublishTelegram.getInstance().getServerName(strCode, true);
        unsetValue = PublishTelegram.getInstance().send(severType, tele, this);

    }

    //查詢期貨商品代碼新商品
    private void getStkRange() {

        // Requests the future contract range for the product code in productText's tag from server
        // "S", with bounds 0 and 100. The reply is GETRANGE, which builds futureList and picks a
        // month.
        String strCode = productText.getTag().toString();
        String fileCode = "01234ovBDIRSUZ";

        String tele = FunctionTelegram.getInstance().getSTKRange(strCode, fileCode, 0, 100);
        unsetValue = PublishTelegram.getInstance().send("S", tele, this);
    }

    private void getStk(String code) {

        // Records the queried code in fullCode, leading '*' included, so that HANDLE_ORDER_PUSH
        // later subscribes to exactly this code. The reply is GETSTK.
        String strCode = code;
        fullCode = strCode;
        String severType = PublishTelegram.getInstance().getServerName(strCode, true);
        String tele = FunctionTelegram.getInstance().getSTKFull(strCode);
        unsetValue = PublishTelegram.getInstance().send(severType, tele, this);
    }

    /**
     * Selects the product at index in the current mode's arrays and starts its load: MODE_FUTURE,
     * MODE_MOVE and MODE_TWO go range then quote, and options go file then option chain. Other
     * modes leave the product unchanged. afterHours is then recomputed for the product, which
     * decides the '*' prefix on later quote requests.
     */
    protected void sendStkRange(int index) {
        switch (stopMode) {
            case (MODE_FUTURE):
            case (MODE_MOVE):
                productText.setText(futureNames[index]);
                productText.setTag(futureCodes[index]);
                productName = futureNames[index];
                productCode = futureCodes[index];
                uiHandler.sendEmptyMessage(HANDLE_GET_RANGE_FUTURE);
                break;
            case (MODE_OPTION):
                productText.setText(optionNames[index]);
                productText.setTag(optionCodes[index]);
                productName = optionNames[index];
                productCode = optionCodes[index];
                uiHandler.sendEmptyMessage(HANDLE_GET_FILE);
                break;
            case (MODE_TWO):
                productText.setText(futureNames[index]);
                productText.setTag(futureCodes[index]);
                productName = futureNames[index];
                productCode = futureCodes[index];
                uiHandler.sendEmptyMessage(HANDLE_GET_RANGE_FUTURE);
                break;

        }

        afterHours = isFullMarketProduct(productCode,
                (stopMode == MODE_OPTION) ? BestFive.MODE_FO_O : BestFive.MODE_FO_F);
        showAfterHoursSelector(orderView, afterHours);
    }

    protected void registerStockPush(String strCode) {


        // The after-hours '*' is added only when missing, so a code that getStk already prefixed
        // is not doubled.
        if (afterHours && !strCode.startsWith("*")) {
            strCode = "*" + strCode;
        }
        PublishTelegram.getInstance().register("P", strCode);

        // The observer is added once; clearViewData removes it when the product or mode changes.
        if (!NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().addObserver(telegramObserver);
        }
    }

    /**
     * Merges the pushed fields into stockItem and redraws the best-five view through uiHandler.
     */
    @Override
    public void pushStockData(STKItem item) {
        STKItemUtility.updateItem(stockItem, item);
        uiHandler.sendEmptyMessage(HANDLE_GET_PUSH);
    }

    @Override
    public void onStart() {
        super.onStart();
        showDisableOrderMsg();
    }

    /**
     * The disable message is offered again only when the account actually changed;
     * showDisableOrderMsg still skips it once hasShowDisableOrderMsg is set.
     */
    @Override
    protected void selectAccount(int selected) {
        UserInfo lastAccount = userInfo;
        super.selectAccount(selected);

        if (!userInfo.isEqualTo(lastAccount))
            showDisableOrderMsg();
    }

    /**
     * Shows the account's disableConditionOrderMsg in a dialog when it is non-empty and has not
     * been shown before.
     */
    private void showDisableOrderMsg() {
        if (!TextUtils.isEmpty(userInfo.disableConditionOrderMsg)
                && !hasShowDisableOrderMsg) {
            DialogUtility.showSimpleAlertDialog(activity, userInfo.disableConditionOrderMsg).show();
            hasShowDisableOrderMsg = true;
        }
    }

    /**
     * Refreshes the deal, bid, ask and volume labels and the best-five popup for the current mode.
     * Any exception, such as one from a null stockItem, is printed and stops the refresh.
     */
    public void getPrice() {
        try {
            dealPriceText.setText(stockItem.deal);
            dealPriceText.setOnClickListener(priceClickListener);
            buyPriceText.setText(stockItem.buy);
            buyPriceText.setOnClickListener(priceClickListener);
            sellPriceText.setText(stockItem.sell);
            sellPriceText.setOnClickListener(priceClickListener);

            TextView tv_buy_vol = (TextView) orderView.findViewById(R.id.tv_buy_vol);
            TextView tv_sell_vol = (TextView) orderView.findViewById(R.id.tv_sell_vol);

            tv_buy_vol.setText(stockItem.cBVolume);
            tv_sell_vol.setText(stockItem.cSVolume);
            if (bestQuote != null) {
                if (stopMode == MODE_OPTION) {
                    bestFivePopMenu.settingUpData(stockItem, BestFive.MODE_FO_O);
                } else {
                    bestFivePopMenu.settingUpData(stockItem, BestFive.MODE_FO_F);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Root code of the contract for the order. It drops the after-hours '*' and the month suffix,
     * which is 3 characters when the month label contains "W" and 2 otherwise; for example "*ABF4"
     * with a plain month gives "AB". MODE_TWO reads month2Text because only that label is shown
     * there.
     */
    protected String getStockCode() {
        String code = "";
        if (stockItem != null) {
            code = stockItem.code;
            if (code.startsWith("*")) {
                code = code.substring(1);
            }
            TextView tv_month = stopMode == MODE_TWO ? month2Text : monthText;
            String spec = tv_month.getText().toString();

            if (spec.contains("W")) {
                code = code.substring(0, code.length() - 3);

            } else {

                code = code.substring(0, code.length() - 2);
            }

        }

        return code;
    }

    /**
     * Single reply handler for this page's requests. A non-zero peterCode or gatewayCode shows the
     * message, clears the order flags and closes the progress dialog. Otherwise the reply is
     * parsed and dispatched by funcID.
     */
    @Override
    public void callback(TelegramData td) {

        String protocol;

        if (td.peterCode != 0 || td.gatewayCode != 0) {
            String msg = td.message;
            if (msg != null && msg.length() > 0) {
                showAlert(td.message);
            }
            clearflag();
            stopProgressDialog();
            return;
        }


        TPTelegramData data = TPParse.parseTelegram(activity, td);

        protocol = data.funcID;

        switch (protocol) {

            // Range reply. Codes starting with '*' are skipped, and productCode is removed from
            // each code (product "AB", code "ABF4" gives "F4"). Codes with '/' become spreads with
            // two dates; the rest become futureList entries in reply order. Then a month is
            // chosen: the first one by default, or the passed-in one when spareNames is set.
            case "GETRANGE":
                rangeItems = new ArrayList<>();
                rangeItems = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list;

                futureList = new ArrayList<>();
                spreadList = new ArrayList<>();
                int index = 0;
                int index2 = 0;

                for (int i = 0; i < rangeItems.size(); i++) {
                    String oldstr = rangeItems.get(i).code;

                    if (oldstr.startsWith("*")) {
                        continue;
                    }

                    FoTradeStopMonthAdapter.FutureListItem item = new FoTradeStopMonthAdapter.FutureListItem();

                    item.code = oldstr.replaceAll(productCode, "");
                    item.deal = rangeItems.get(i).deal;
                    item.yclose = rangeItems.get(i).yClose;
                    if (item.code.indexOf("/") > 0) {
                        String[] arrstr = item.code.split("/");
                        item.date = tradeUtility.TransCode2FutureDate(arrstr[0]);
                        item.date2 = tradeUtility.TransCode2FutureDate(arrstr[1]);
                        spreadList.add(index2, item);
                        index2++;
                    } else {
                        item.date = tradeUtility.TransCode2FutureDate(item.code);
                        futureList.add(index, item);
                        index++;
                    }

                }

                if (spareNames == null) {
                    setDefaultItem();
                } else {
                    setReductionOrderItem();
                }

                break;
            // Option file reply: the adapter supplies the expiries and strike tables. A null
            // bundle keeps the previous lists, but the option chain is requested either way.
            case "GETFILE":
                Bundle bundle = ParserTelegram.parseFile(td.content);
                if (bundle != null) {
                    OptionDataAdapter op = TPUtil.createOptionDataAdapter(activity, CommonUtility.readString(bundle.getByteArray("DATA")));

                    optionDates = ((BaseOptionDataAdapter) op).getOptionDateArray();
                    optionPriceMap = (LinkedHashMap<String, BigDecimal[]>) op.getOptionPriceMap();
                    optionPriceCodeMap = (LinkedHashMap<String, String[]>) op.getOptionPriceCodeMap();
                }
                uiHandler.sendEmptyMessage(HANDLE_GET_RANGE_OPTION);
                break;

            // Quote reply: the first parsed item becomes stockItem. After UpdateItemData fills the
            // screen, the push subscription is delayed by 1000 ms. spareNames is cleared, so later
            // range replies use the default month.
            case "GETSTK":
                stockItem = new STKItem();

                stockItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list.get(0);
                stopProgressDialog();
                if (stockItem != null) {

                    String quantityType = getSTKItemSpecialTagValue(stockItem, "I_2");
                    boolean quantityN = !TextUtils.isEmpty(quantityType)
                            && quantityType.equalsIgnoreCase("Y");

                    // If the day-session item is flagged I_2 = Y, the "*" after-hours code is
                    // queried again and afterHours is set. The second GETSTK reply then takes
                    // the else branch, because afterHours is now true.
                    if (!afterHours && quantityN) {
                        String code = "*" + stockItem.code;
                        getStk(code);
                        afterHours = true;
                        updateFoeFile(0, productCode);
                    } else {
                        stopProgressDialog();
                        uiHandler.sendEmptyMessage(HANDLE_UPDATE_ITEM_DATA);
                        uiHandler.sendEmptyMessageDelayed(HANDLE_ORDER_PUSH, 1000);
                    }
                } else {
                    stopProgressDialog();
                }
                spareNames = null;
                break;

            // Order reply. With pop messages enabled and code "0", sendActiveMsg handles the
            // success; otherwise the server message, or a generic done text, is shown. Then either
            // the whole form is cleared or only the flags are reset, so another order can be
            // placed.
            case "W1012":
                AccountsObject tp = (AccountsObject) data.tp;
                if (accInfo.isACTIVE_POP_MSG() && tp != null && "0".equals(tp.getCODE())) { //成功
                    sendActiveMsg(tp);
                } else if (tp != null && tp.getMSG() != null) {
                    showAlert(tp.getMSG());
                } else {
                    showAlert(ACCInfo.getMessage("FO_DONE"));
                }
                if (clearDataAfterOrder())
                    uiHandler.sendEmptyMessage(HANDLE_CLEAR_DATA);
                else
                    clearflag();

                break;

            // Option chain reply. A null result shows the telegram message, and after hours
            // removeOptionMonths trims the chain. resetPriceMode runs in both cases.
            case "GETOPTEX":
                optionData = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(td.content));
                if (optionData == null) {
                    ToastUtility.showMessage(activity, td.message);
                } else if (afterHours) {
                    removeOptionMonths(optionData);
                }
                uiHandler.sendEmptyMessage(HANDLE_RESET_PRICED_MODE);
                break;

            default:
                break;
        }
        // Closes the progress dialog for every handled funcID. A step that posted a follow-up
        // request reopens the dialog from uiHandler.
        stopProgressDialog();
    }

    /**
     * On timeout the progress dialog closes and the order flags reset, so the user can retry.
     */
    @Override
    public void callbackTimeout() {
        stopProgressDialog();
        clearflag();
        ToastUtility.showMessage(activity, "callbackTimeout !! ");

    }

    /**
     * Index 0 gives priceMenu, 1 marketMenu, 2 fullPriceMenu, 3 stopPriceMenu, and anything else
     * null.
     */
    public String[] getPriceMenu(int index) {
        return (index == 0) ? priceMenu : (index == 1) ? marketMenu : (index == 2) ? fullPriceMenu : (index == 3) ? stopPriceMenu : null;
    }

    /**
     * Initialises and centers the seek bar. The tick and drag listeners and the price limits from
     * the quote are attached only once stockItem is loaded; before that the bar is disabled.
     * UpdateItemData calls this again after each quote.
     */
    protected void setPriceSeekbar() {
        priceSeekBar = (PriceSeekBar) orderView.findViewById(R.id.SeekBar);
        priceSeekBar.init(1);

        if (priceSeekBar != null) {
            priceSeekBar.SetProgressCenter();
        }

        if (stockItem != null && priceSeekBar != null) {
            priceSeekBar.setOrderADDListener(seekBarTickUp);
            priceSeekBar.setOrderDECListener(seekBarTickDown);
            priceSeekBar.setOrderSeekListener(price_seekbar_listen);
            priceSeekBar.SetInfo(stockItem.marketType, stockItem.type, stockItem.yClose,
                    stockItem.upPrice, stockItem.downPrice, productCode);

        } else if (stockItem == null) {
            disablePriceSeekBar();
        }

    }

    /**
     * Shared tick handlers for the seek bar's plus and minus buttons.
     */
    private PriceSeekBarTickBtnClick seekBarTickUp = new PriceSeekBarTickBtnClick(
            TradeUtility.PriceChangeType.increase);
    private PriceSeekBarTickBtnClick seekBarTickDown = new PriceSeekBarTickBtnClick(
            TradeUtility.PriceChangeType.decrease);

    private class PriceSeekBarTickBtnClick implements View.OnClickListener {
        /**
         * Determine if increase or decrease price tick.
         */
        TradeUtility.PriceChangeType changeType;

        public PriceSeekBarTickBtnClick(
                TradeUtility.PriceChangeType changeType) {
            this.changeType = changeType;
        }

        @Override
        public void onClick(View v) {
            if (stockItem == null) {
                return;
            }
            // tickChangeMode tells masurePrice which direction to step, and masurePrice consumes
            // it, so each tap moves one tick.
            tickChangeMode = (changeType == TradeUtility.PriceChangeType.increase) ? 1 : 2;
            priceInput.setText(masurePrice(priceInput.getText().toString()));
            priceInput.setTextColor(Color.WHITE);
            SetupPrePrice();
        }
    }

    /**
     * Keeps the seek bar in step with the price. Releasing the thumb snaps it back to the typed
     * price, and a user drag writes the price for the thumb position into ET_Price. Progress
     * changes made in code are ignored so they do not overwrite the field.
     */
    private SeekBar.OnSeekBarChangeListener price_seekbar_listen = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            priceSeekBar.SetPrice_to_Progress(priceInput.getText().toString());
            SetupPrePrice();

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                priceSeekBar.SetProgress_to_Price((EditText) orderView
                        .findViewById(R.id.ET_Price));
                SetupPrePrice();
            }
        }
    };

    /**
     * Moves the thumb to the typed price, or centers it while the field shows the market text.
     */
    private void setupPriSeekBarPosition(EditText price_txt) {
        String price = price_txt.getText().toString();

        if (price.contains("市價"))
            priceSeekBar.SetProgressCenter();
        else
            priceSeekBar.SetPrice_to_Progress(price);
    }

    /**
     * Steps the price one tick in the stored direction with getSteppedPrice and then resets
     * tickChangeMode. The input comes back unchanged while no range is loaded or when the field is
     * empty.
     */
    private String masurePrice(String price) {
        if (rangeItems == null)
            return price;

        if (price.equals(""))
            return price;

        String getPrice = getSteppedPrice(stockItem, productCode, price, tickChangeMode);
        tickChangeMode = 0;
        return getPrice;
    }

    /**
     * Trailing stops start with market pricing; every other mode starts at limit.
     */
    private void initialDefaultPriceMode() {
        if (stopMode == MODE_MOVE)
            priceMode = MARKET;
        else
            priceMode = LIMIT;
    }

    /**
     * Applies each mode's default price type after a mode change or an option chain load: market
     * for MODE_MOVE, limit for MODE_FUTURE and MODE_OPTION, with the seek bar disabled for
     * options. MODE_TWO keeps its current setting.
     */
    private void resetPriceMode() {
        if (stopMode == MODE_MOVE) {
            setPrice(MARKET);

        } else if (stopMode == MODE_FUTURE || stopMode == MODE_OPTION) {
            setPrice(LIMIT);
            if (stopMode == MODE_OPTION)
                disablePriceSeekBar();

        }
    }

    protected void disablePriceSeekBar() {
        priceSeekBar.SetProgressCenter();
        priceSeekBar.setEnable(false);
    }

    /**
     * Replaces the field's text with the next tick price, computed from the quote's tick rules.
     */
    protected void stepPrice(EditText price, TradeUtility.PriceChangeType changeType) {
        String newPrice;
        newPrice = TradeUtility.getNextTickPrice(price.getText().toString(), stockItem, changeType);
        price.setText(newPrice);
    }

    /**
     * Fills the screen from a fresh quote. MODE_MOVE and MODE_TWO switch to market; other modes
     * switch to limit prefilled with the deal. setPriceSeekbar then re-initialises and centers the
     * bar, so SetupPrePrice runs last to put the thumb back on the price.
     */
    protected void UpdateItemData() {
        if (stockItem != null) {
            if (stopMode == MODE_MOVE || stopMode == MODE_TWO) {
                setPrice(MARKET);
            } else {
                setPrice(LIMIT);
            }
            dealPriceText.setText(stockItem.deal);
            dealPriceText.setOnClickListener(priceClickListener);
            buyPriceText.setText(stockItem.buy);
            buyPriceText.setOnClickListener(priceClickListener);
            sellPriceText.setText(stockItem.sell);
            sellPriceText.setOnClickListener(priceClickListener);

            TextView tv_buy_vol = (TextView) orderView.findViewById(R.id.tv_buy_vol);
            TextView tv_sell_vol = (TextView) orderView.findViewById(R.id.tv_sell_vol);
            tv_buy_vol.setText(stockItem.cBVolume);
            tv_sell_vol.setText(stockItem.cSVolume);

            setupBestFiveView();
            setPriceSeekbar();
            SetupPrePrice();

        }
    }

    /**
     * Push updates only redraw the best-five view; the price labels keep the values UpdateItemData
     * set.
     */
    protected void onHandlerGetPush() {
        setupBestFiveView();
    }

    /**
     * Shows the picked option leg, or "--" placeholders for null. The tags "C"/"P" and "B"/"S" set
     * here are what buildTradeInfo sends, and the side also recolors the screen and the seek bar.
     */
    protected void setOptionDateView(StrategyResult gameEvent) {

        if (gameEvent == null) {
            optionDateText.setText("--");
            strikePriceText.setText("--");
            callPutText.setText("--");
            callPutText.setTextColor(Color.BLACK);
            optionBsText.setText("--");
            optionBsText.setTextColor(Color.BLACK);
        } else {
            optionDateText.setText(gameEvent.StrDate1);
            strikePriceText.setText(gameEvent.StrPrice1);

            if (gameEvent.CP1) {
                callPutText.setText(getString(R.string.option_text_call));
                callPutText.setTextColor(Color.RED);
                callPutText.setTag("C");
            } else {
                callPutText.setText(getString(R.string.option_text_put));
                callPutText.setTextColor(Color.GREEN);
                callPutText.setTag("P");
            }

            if (gameEvent.BS1) {
                optionBsText.setText(activity.getResources().getString(
                        R.string.option_text_buy));
                optionBsText.setTextColor(Color.RED);
                optionBsText.setTag("B");
                orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
                priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);

            } else {
                optionBsText.setText(activity.getResources().getString(
                        R.string.option_text_sell));
                optionBsText.setTextColor(Color.GREEN);
                optionBsText.setTag("S");
                orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
                priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);

            }
            orderView.invalidate();
        }
    }

    /**
     * Maps a menu text to a price type; the localized market label gives MARKET, and any other
     * text, a number included, gives LIMIT.
     */
    final int getSelectPrice(String txtString) {
        return txtString.equals(ACCInfo.getMessage("MARKET_PRICE")) ? MARKET
                : txtString.equals(ACCInfo.getMessage("RANGE_MARKET")) ? RANGE
                : LIMIT;
    }

    /**
     * Tag 2 marks range market; 1 marks any other choice.
     */
    private void setPrice2(Button btn_device, String name) {
        btn_device.setText(name);
        btn_device.setTag(1);

        if (name.equals(ACCInfo.getMessage("RANGE_MARKET")))
            btn_device.setTag(2);
    }

    /**
     * Switches the order price field between modes. LIMIT makes it editable, prefills the last
     * deal and checks ROD. MARKET and RANGE write "市價" or "範圍市價", lock the field and its steppers,
     * tag it "M" or "N", hide ROD and check IOC. buildTradeInfo recognises these exact texts, so
     * both places must match.
     */
    protected void setPrice(int type) {

        switch (type) {
            case LIMIT:
                priceMode = LIMIT;
                StringBuffer limit_text = new StringBuffer("");
                if (stockItem != null && !TextUtils.isEmpty(stockItem.deal)) {
                    limit_text.append(stockItem.deal);
                }

                priceInput.setText(limit_text, TextView.BufferType.EDITABLE);
                priceInput.setEnabled(true);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                priceInput.postInvalidate();
                priceInput.setTag("M1");
                priceAddButton.setEnabled(true);
                priceDecButton.setEnabled(true);
                orderView.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
                orcnGroup.check(R.id.f_rb_rod);
                setupPriSeekBarPosition(priceInput);
                break;
            case MARKET:
                priceMode = MARKET;
                StringBuffer market_text = new StringBuffer("市價");

                priceInput.setText(market_text, TextView.BufferType.EDITABLE);
                priceInput.getEditableText().setSpan(
                        new ForegroundColorSpan(Color.MAGENTA), 0,
                        market_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceInput.setEnabled(false);
                priceAddButton.setEnabled(false);
                priceDecButton.setEnabled(false);
                priceInput.setTag("M");
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.postInvalidate();

                orderView.findViewById(R.id.f_rb_rod).setVisibility(View.GONE);
                orcnGroup.check(R.id.f_rb_ioc);
                priceSeekBar.SetProgressCenter();
                break;
            case RANGE:
                priceMode = RANGE;
                StringBuffer n = new StringBuffer("範圍市價");

                priceInput.setText(n, TextView.BufferType.EDITABLE);
                priceInput.getEditableText().setSpan(
                        new ForegroundColorSpan(Color.MAGENTA), 0,
                        n.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceInput.setEnabled(false);
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.postInvalidate();
                priceAddButton.setEnabled(false);
                priceDecButton.setEnabled(false);
                priceInput.setTag("N");
                orderView.findViewById(R.id.f_rb_rod).setVisibility(View.GONE);
                orcnGroup.check(R.id.f_rb_ioc);
                priceSeekBar.SetProgressCenter();
                break;
            // Unknown types fall back to an empty limit price and apply the account's default
            // time-in-force through SetupORCN.
            default:
                priceMode = LIMIT;
                priceInput.setText("", TextView.BufferType.EDITABLE);
                priceInput.setEnabled(true);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                priceInput.postInvalidate();
                orderView.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
                orcnGroup.check(R.id.f_rb_rod);
                SetupORCN();
                break;
        }
        // Only a limit price can be set with the seek bar.
        if (priceMode != LIMIT) {
            disablePriceSeekBar();
        } else {
            priceSeekBar.setEnable(true);
        }
    }

    /**
     * Keeps the seek bar thumb in step with priceInput; it is called after each price change made
     * in code.
     */
    @Override
    public void SetupPrePrice() {
        setupPriSeekBarPosition(priceInput);
    }

    private void setSelectItemData(int index, String code, String date, String bs) {
        selectItem.index = index;
        selectItem.idcode = code;
        selectItem.date = date;
        selectItem.bsstr = bs;
    }

    /**
     * Also stores the side on the futureList entry at selectItem.index, except for options, so the
     * month adapter shows it. Nothing happens while selectItem is null.
     */
    protected void setSelectedItemBSMode(String selectedBSMode) {
        if (selectItem != null) {
            selectItem.bsstr = selectedBSMode;

            if (stopMode != MODE_OPTION)
                futureList.get(selectItem.index).selectedBsMode = selectedBSMode;
        }
    }

    /**
     * Applies selectItem on the UI thread. fid 0 writes monthText and rg_bs, fid 1 writes
     * month2Text and rg_bs1, and "B" or "S" checks the matching button and sets a fixed background
     * color. An empty side leaves the buttons unchanged.
     */
    private void setSelectItemView(final int fid) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (fid == 0) {
                    monthText.setText(selectItem.date);
                } else if (fid == 1) {
                    month2Text.setText(selectItem.date);
                }

                if (selectItem.bsstr.equals("B")) {
                    if (fid == 0)
                        ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
                    else
                        ((RadioButton) orderView.findViewById(R.id.f_rb_buy1)).setChecked(true);


                    orderView.setBackgroundColor(-6029312);
                } else if (selectItem.bsstr.equals("S")) {
                    if (fid == 0)
                        ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
                    else
                        ((RadioButton) orderView.findViewById(R.id.f_rb_sell1)).setChecked(true);

                    orderView.setBackgroundColor(-16155611);
                }
            }
        });

    }

    /**
     * Picks the first futureList entry with side "B" and requests its quote, so the range reply
     * must have produced at least one entry. MODE_TWO shows the pick in month2Text; other modes
     * use monthText and also record the side on that entry.
     */
    private void setDefaultItem() {

        if (useDefaultItem) {
            selectItem = new SelectItem();

            selectItem.idcode = futureList.get(0).code;
            selectItem.date = futureList.get(0).date;

            selectItem.bsstr = "B";

            if (stopMode == MODE_TWO) {
                month2Text.setTag(selectItem.idcode);
                setSelectItemView(1);
            } else {
                monthText.setTag(selectItem.idcode);
                setSelectItemView(0);
                futureList.get(0).selectedBsMode = selectItem.bsstr;
            }

            uiHandler.sendEmptyMessage(HANDLE_GET_STK);
        }
    }

    // Restores the month and buy/sell side of the order passed in spareNames
    private void setReductionOrderItem() {
        // When several entries share the passed-in date, the last one wins. With no match, idcode
        // and date stay empty, and the quote request carries only productCode.
        selectItem = new SelectItem();

        for (int i = 0; i < futureList.size(); i++) {
            if (futureList.get(i).date.equals(spareNames[3])) {
                selectItem.idcode = futureList.get(i).code;
                selectItem.date = futureList.get(i).date;
                // Also stores the side on the matched entry so the month adapter shows it.
                selectItem.bsstr = futureList.get(i).selectedBsMode = spareNames[7];
            }
        }

        if (stopMode == MODE_TWO) {
            month2Text.setTag(selectItem.idcode);
            setSelectItemView(1);
        } else {
            monthText.setTag(selectItem.idcode);
            setSelectItemView(0);
        }

        uiHandler.sendEmptyMessage(HANDLE_GET_STK);
    }

    @Override
    public void setBest5View() {
        // Outside MODE_TWO the best-five view is shown with sizes scaled to the screen width.
        // Tapping a level copies its price into priceInput only in MODE_FUTURE or MODE_OPTION
        // while priceMode is limit. MODE_TWO hides bestQuote instead.
        bestFiveView = (BestFiveOrderView) orderView.findViewById(R.id.BestFive);
        if (stopMode != MODE_TWO) {
            bestFiveView.setStageMode(3);
            bestFiveView.setVisibility(View.VISIBLE);
            bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 20));
            bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 16));
            bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
            bestFiveView.invalidate();
            bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
                @Override
                public void clickBuy(STKItem stockItem, int number, String priceString) {
                    if (stopMode == FoTradeStopV2.MODE_FUTURE || stopMode == FoTradeStopV2.MODE_OPTION) {
                        if (priceMode == 0) {
                            if (!TextUtils.isEmpty(priceString) && !priceString.equals("--")) {
                                priceInput.setText(priceString);
                            }

                        }
                    }
                }

                @Override
                public void clickSell(STKItem stockItem, int number, String priceString) {
                    if (stopMode == FoTradeStopV2.MODE_FUTURE || stopMode == FoTradeStopV2.MODE_OPTION) {
                        if (priceMode == 0) {
                            if (!TextUtils.isEmpty(priceString) && !priceString.equals("--")) {
                                priceInput.setText(priceString);
                            }

                        }
                    }
                }
            });
        } else {
            ((View) bestQuote).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the rows each mode needs. For every mode, the leg-2 rows are hidden and the
     * position-type group is reconfigured first, and the seek bar row follows isShowPriceSeekBar.
     * MODE_MOVE and MODE_TWO hide ROD and check IOC, MODE_OPTION hooks up the leg picker row, and
     * MODE_TWO resets to rb_same and refreshes the trigger captions.
     */
    protected void switchLayout() {
        LinearLayout layout_price_op = (LinearLayout) orderView.findViewById(R.id.layout_touch_price_fo);
        LinearLayout layout_price_move = (LinearLayout) orderView.findViewById(R.id.layout_touch_price_move);
        LinearLayout layout_st_price = (LinearLayout) orderView.findViewById(R.id.layout_stprice);
        LinearLayout layout_month = (LinearLayout) orderView.findViewById(R.id.layout_month);
        LinearLayout layout_ps = (LinearLayout) orderView.findViewById(R.id.layout_priceseekbar);
        if (priceSeekBar.isShowPriceSeekBar()) {
            layout_ps.setVisibility(View.VISIBLE);
        } else {
            layout_ps.setVisibility(View.GONE);
        }
        RadioButton rb = (RadioButton) orderView.findViewById(R.id.f_rb_rod);
        priceSeekBar.setEnable(true);
        LinearLayout layout_nowpriceinside = (LinearLayout) orderView.findViewById(R.id.layout_nowpriceinside);
        LinearLayout layout_order_type = (LinearLayout) orderView.findViewById(R.id.layout_ordertype);
        LinearLayout layout_month2 = (LinearLayout) orderView.findViewById(R.id.layout_month2);
        LinearLayout layout_bs1 = (LinearLayout) orderView.findViewById(R.id.layout_bs1);
        LinearLayout layout_touch_price_two = (LinearLayout) orderView.findViewById(R.id.layout_touch_price_two);
        LinearLayout layout_price = (LinearLayout) orderView.findViewById(R.id.layout_price);
        LinearLayout layout_price1 = (LinearLayout) orderView.findViewById(R.id.layout_price1);

        orderView.findViewById(R.id.layout_bs2).setVisibility(View.GONE);
        orderView.findViewById(R.id.layout_otrade2).setVisibility(View.GONE);
        orderView.findViewById(R.id.layout_orcn2).setVisibility(View.GONE);
        orderView.findViewById(R.id.layout_vol2).setVisibility(View.GONE);
        orderView.findViewById(R.id.layout_price2).setVisibility(View.GONE);
        tradeTypeSetup.setRadioGroupOtrade(getOtradeGroupIndex());
        if (stopMode == MODE_FUTURE) {
            layout_price_op.setVisibility(View.VISIBLE);
            layout_price_move.setVisibility(View.GONE);
            layout_st_price.setVisibility(View.GONE);
            layout_month.setVisibility(View.VISIBLE);
            layout_month2.setVisibility(View.GONE);

            layout_nowpriceinside.setVisibility(View.VISIBLE);
            layout_order_type.setVisibility(View.GONE);
            layout_bs1.setVisibility(View.GONE);
            layout_price.setVisibility(View.VISIBLE);
            layout_price1.setVisibility(View.GONE);
            layout_touch_price_two.setVisibility(View.GONE);
            rb.setVisibility(View.VISIBLE);
            rb.setChecked(true);
            setTitleText(false);

        } else if (stopMode == MODE_MOVE) {
            layout_price_op.setVisibility(View.GONE);
            layout_price_move.setVisibility(View.VISIBLE);
            layout_st_price.setVisibility(View.GONE);
            layout_month.setVisibility(View.VISIBLE);
            layout_month2.setVisibility(View.GONE);

            layout_nowpriceinside.setVisibility(View.VISIBLE);
            layout_order_type.setVisibility(View.GONE);
            layout_bs1.setVisibility(View.GONE);
            layout_price.setVisibility(View.VISIBLE);
            layout_price1.setVisibility(View.GONE);
            layout_touch_price_two.setVisibility(View.GONE);
            rb.setVisibility(View.GONE);
            ((RadioButton) orderView.findViewById(R.id.f_rb_ioc)).setChecked(true);
            setTitleText(false);
            disablePriceSeekBar();

        } else if (stopMode == MODE_OPTION) {
            layout_price_op.setVisibility(View.VISIBLE);
            layout_price_move.setVisibility(View.GONE);
            layout_st_price.setVisibility(View.VISIBLE);
            layout_month.setVisibility(View.GONE);
            layout_month2.setVisibility(View.GONE);

            layout_nowpriceinside.setVisibility(View.VISIBLE);
            layout_order_type.setVisibility(View.GONE);
            layout_bs1.setVisibility(View.GONE);
            layout_price.setVisibility(View.VISIBLE);
            layout_price1.setVisibility(View.GONE);
            layout_touch_price_two.setVisibility(View.GONE);
            TableRow tr_item = (TableRow) orderView.findViewById(R.id.option_tr_item1);
            tr_item.setOnClickListener(optionItemClickListener);
            rb.setVisibility(View.VISIBLE);
            rb.setChecked(true);
            setTitleText(false);
            disablePriceSeekBar();

        } else if (stopMode == MODE_TWO) {

            layout_price_op.setVisibility(View.GONE);
            layout_price_move.setVisibility(View.GONE);
            layout_st_price.setVisibility(View.GONE);
            layout_month.setVisibility(View.GONE);
            layout_month2.setVisibility(View.VISIBLE);
            if (priceSeekBar.isShowPriceSeekBar())
                layout_ps.setVisibility(View.GONE);

            layout_nowpriceinside.setVisibility(View.GONE);
            layout_order_type.setVisibility(View.VISIBLE);
            layout_bs1.setVisibility(View.VISIBLE);
            layout_price.setVisibility(View.GONE);
            layout_price1.setVisibility(View.VISIBLE);
            layout_touch_price_two.setVisibility(View.VISIBLE);
            rb.setVisibility(View.GONE);

            ((RadioButton) orderView.findViewById(R.id.f_rb_ioc)).setChecked(true);
            setTitleText(true);
            ((RadioGroup) orderView.findViewById(R.id.rg_order_type)).check(R.id.rb_same);
            setupAlternativeTriggerConditionView();
        }
    }

    /**
     * In MODE_TWO, labels the two trigger fields by side. A buying leg 1 reads "停損價1" and a
     * selling one "停利價1"; a buying leg 2 reads "停利價2" and a selling one "停損價2". With rb_same, leg
     * 2 takes leg 1's side, so buy gives "停損價1" and "停利價2". buildConfirmMessage reuses these
     * captions.
     */
    private void setupAlternativeTriggerConditionView() {
        if (stopMode == MODE_TWO) {
            RadioGroup rg_order_type = (RadioGroup) orderView.findViewById(R.id.rg_order_type);
            RadioGroup rg_bs1 = (RadioGroup) orderView.findViewById(R.id.rg_bs1);
            RadioGroup rg_bs2 = (RadioGroup) orderView.findViewById(R.id.rg_bs2);
            TextView fo_order_stop_textview_stoploss = (TextView) orderView.findViewById(R.id.fo_order_stop_textview_stoploss);
            TextView fo_order_stop_textview_takeprofit = (TextView) orderView.findViewById(R.id.fo_order_stop_textview_takeprofit);
            String mainBS = rg_bs1.getCheckedRadioButtonId() == R.id.f_rb_buy1 ? "B" : "S";
            String alternativeBS = mainBS;
            if (rg_order_type.getCheckedRadioButtonId() == R.id.rb_diff) {
                alternativeBS = rg_bs2.getCheckedRadioButtonId() == R.id.f_rb_buy2 ? "B" : "S";
            }
            if (mainBS.equals("B")) {
                fo_order_stop_textview_stoploss.setText("停損價1");
            } else {
                fo_order_stop_textview_stoploss.setText("停利價1");
            }
            if (alternativeBS.equals("B")) {
                fo_order_stop_textview_takeprofit.setText("停利價2");
            } else {
                fo_order_stop_textview_takeprofit.setText("停損價2");
            }
        }
    }

    /**
     * MODE_TWO uses the leg-1 title strings at text size 16; the other modes use the plain titles
     * at size 20.
     */
    protected void setTitleText(boolean changeFontSize) {
        TextView fo_stop_title_bs = (TextView) orderView.findViewById(R.id.tv_title_bs1);
        TextView fo_stop_title_otrade = (TextView) orderView.findViewById(R.id.tv_title_otrade1);
        TextView fo_stop_title_orcn = (TextView) orderView.findViewById(R.id.tv_title_condition1);
        TextView fo_stop_title_vol = (TextView) orderView.findViewById(R.id.tv_title_vol1);
        TextView fo_stop_title_price = (TextView) orderView.findViewById(R.id.tv_title_price1);
        if (changeFontSize) {
            fo_stop_title_bs.setText(activity.getResources().getString(R.string.fo_stop_title_bs1));
            fo_stop_title_otrade.setText(activity.getResources().getString(R.string.fo_stop_title_otrade1));
            fo_stop_title_orcn.setText(activity.getResources().getString(R.string.fo_stop_title_orcn1));
            fo_stop_title_vol.setText(activity.getResources().getString(R.string.fo_stop_title_vol1));
            fo_stop_title_price.setText(activity.getResources().getString(R.string.fo_stop_title_price1));
            fo_stop_title_bs.setTextSize(16);
            fo_stop_title_otrade.setTextSize(16);
            fo_stop_title_orcn.setTextSize(16);
            fo_stop_title_vol.setTextSize(16);
            fo_stop_title_price.setTextSize(16);
        } else {
            fo_stop_title_bs.setText(activity.getResources().getString(R.string.fo_stop_title_bs));
            fo_stop_title_otrade.setText(activity.getResources().getString(R.string.fo_stop_title_otrade));
            fo_stop_title_orcn.setText(activity.getResources().getString(R.string.fo_stop_title_orcn));
            fo_stop_title_vol.setText(activity.getResources().getString(R.string.fo_stop_title_vol));
            fo_stop_title_price.setText(activity.getResources().getString(R.string.fo_stop_title_price));
            fo_stop_title_bs.setTextSize(20);
            fo_stop_title_otrade.setTextSize(20);
            fo_stop_title_orcn.setTextSize(20);
            fo_stop_title_vol.setTextSize(20);
            fo_stop_title_price.setTextSize(20);
        }
    }

    /**
     * True when code equals one entry of the comma list exactly. For example "A,B" with "B" is
     * true, but "A, B" with "B" is false because of the space.
     */
    protected boolean CheckFOLimit(String list, String code) {
        String[] tmpList = list.split(",");
        boolean flag = false;
        for (String s : tmpList) {
            if (code.equals(s))
                flag = true;
        }
        return flag;
    }

    /**
     * Confirmation dialog. OK re-arms orderPending and drops a fast double tap. If no confirmation
     * is running, it sets confirming and routes the order. With TPWD 1 and a stored
     * HideTradeDialog preference, the stored trade password is used directly; without the
     * preference, the password dialog opens. With CAPWD set, the certificate password dialog
     * opens; otherwise SendOrder runs at once. Cancel and Back only reset the flags.
     */
    private void ComfirmDialog(final View v) {
        caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).
                setView(v).
                setTitle("委託確認").
                setCancelable(false).
                setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                orderPending = true;
                                TradeUtility.getInstance();
                                if (TradeUtility.isFastDoubleClick()) {
                                    clearflag();
                                    return;
                                }

                                if (!confirming) {
                                    confirming = true;

                                    if (tpParameters.getTPWD() == 1) {

                                        String key = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                                        byte[] dm_profile = DB_Utility.getPreference(activity,
                                                key);

                                        if (dm_profile != null) {
                                            byte[] twpd_profile = DB_Utility
                                                    .getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                                            tradeInfo
                                                    .setTPpwd(IOUtility
                                                            .readString(twpd_profile));
                                            SendOrder();

                                        } else {

                                            TPPWD_Dialog();
                                        }
                                    } else if (tpParameters.getCAPWD() != 0) {
                                        CAPWD_Dialog();
                                    } else {
                                        SendOrder();
                                    }
                                }
                            }

                        }).
                setNegativeButton(messageProperties.getProperty("CANCEL", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearflag();

                            }
                        }
                ).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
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
     * Both info buttons show the same time-in-force explanation.
     */
    private void showORCNINFO() {
        ImageButton ib_info1 = (ImageButton) orderView.findViewById(R.id.ib_info);
        ib_info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String orcn_info_str = activity.getResources().getString(R.string.orcn_message_context);
                showAlert(orcn_info_str);
            }
        });
        ImageButton ib_info2 = (ImageButton) orderView.findViewById(R.id.ib_info2);
        ib_info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String orcn_info_str = activity.getResources().getString(R.string.orcn_message_context);
                showAlert(orcn_info_str);
            }
        });
    }

    /**
     * True for type codes "0", "1", "2" and "6"; "3" and any other value give false.
     */
    protected boolean isFutureMode(String s) {
        if (s.equals(FUTURE_STOP) || s.equals(FUTURE_MOVE) || s.equals(FUTURE_CHOOSE) || s.equals(FUTURE_TOUCH))
            return true;

        if (s.equals(OPTION_STOP))
            return false;

        if (spareNames[0].equals(OPTION_TOUCH)) {

        }

        return false;
    }

    /**
     * Returns an empty buffer when the form is complete. Checks on the product, the mode's trigger
     * fields and the main side stop at the first problem. The price and quantity messages
     * accumulate, separated by newlines. MODE_TWO then also requires the leg sides and, with
     * rb_diff, a positive leg-2 quantity.
     */
    protected StringBuffer checkOrderInput(View orderView) {
        StringBuffer errorMessage = new StringBuffer();
        if (productText.getText().toString().equals("")) {
            errorMessage.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
            return errorMessage;
        }

        if (stopMode == MODE_FUTURE) {

            if (monthText.getText().toString().equals("")) {
                errorMessage.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
                return errorMessage;
            }

            if (stopPriceInput == null || stopPriceInput.getText().toString().equals("")) {
                errorMessage.append(ACCInfo.getMessage("FO_STOP_W"));
                return errorMessage;
            }

        } else if (stopMode == MODE_MOVE) {
            if (monthText.getText().toString().equals("")) {
                errorMessage.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
                return errorMessage;
            }

            if (movePointInput == null || movePointInput.getText().toString().equals("")) {
                errorMessage.append(ACCInfo.getMessage("FO_STOP_W"));
                return errorMessage;
            }

        } else if (stopMode == MODE_OPTION) {

            if (optionDateText == null || optionDateText.getText().toString().equals("--")) {
                errorMessage.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
                return errorMessage;
            }

            if (stopPriceInput == null || stopPriceInput.getText().toString().equals("")) {
                errorMessage.append(ACCInfo.getMessage("FO_STOP_W"));
                return errorMessage;
            }
        } else if (stopMode == MODE_TWO) {
            if (twoPriceInput1 == null || twoPriceInput2 == null) {
                errorMessage.append(ACCInfo.getMessage("FO_STOP_W"));
                return errorMessage;
            }

            if (twoPriceInput1.getText().toString().equals("")) {
                errorMessage.append(ACCInfo.getMessage("FO_STOP_W"));
                return errorMessage;
            }

            if (twoPriceInput2.getText().toString().equals("")) {
                errorMessage.append(ACCInfo.getMessage("FO_STOP_W"));
                return errorMessage;
            }
        }

        // Option orders take their side from the picked leg, so only the other modes need rg_bs.
        if (stopMode != MODE_OPTION) {
            if (!((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked()
                    && !((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked()) {
                errorMessage.append(ACCInfo.getMessage("FO_BS_W"));
                return errorMessage;
            }
        }

        if (priceInput.getText().toString().equals(""))
            errorMessage.append(ACCInfo.getMessage("FO_P_EMPTY"));

        // Quantity "0" adds FO_Q_IS_ZERO, and an empty field adds FO_Q_EMPTY.
        String orderQuantity = ((TextView) orderView.findViewById(R.id.ET_VOL)).getText().toString();
        if (orderQuantity.equals("")) {
            if (errorMessage.length() > 0)
                errorMessage.append("\n");

            errorMessage.append(ACCInfo.getMessage("FO_Q_EMPTY"));
        } else if (Integer.parseInt(orderQuantity) <= 0) {
            if (errorMessage.length() > 0)
                errorMessage.append("\n");

            errorMessage.append(ACCInfo.getMessage("FO_Q_IS_ZERO"));
        }
        if (stopMode == MODE_TWO) {
            if (!((RadioButton) orderView.findViewById(R.id.f_rb_buy1)).isChecked()
                    && !((RadioButton) orderView.findViewById(R.id.f_rb_sell1)).isChecked()) {
                errorMessage.append(ACCInfo.getMessage("FO_BS_W"));
                return errorMessage;
            }
            if (orderTypeGroup.getCheckedRadioButtonId() == R.id.rb_diff) {
                if (!((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).isChecked()
                        && !((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).isChecked()) {
                    errorMessage.append(ACCInfo.getMessage("FO_BS_W"));
                    return errorMessage;
                }
                String vol2 = quantityInput2.getText().toString();
                if (!vol2.equals("")) {
                    if (Integer.parseInt(vol2) <= 0) {
                        if (errorMessage.length() > 0)
                            errorMessage.append("\n");
                        errorMessage.append(ACCInfo.getMessage("FO_Q_IS_ZERO"));
                    }
                } else {
                    if (errorMessage.length() > 0)
                        errorMessage.append("\n");
                    errorMessage.append(ACCInfo.getMessage("FO_Q_EMPTY"));
                }
            }
        }
        return errorMessage;
    }

    /**
     * Builds the confirmation text for the current mode; the trigger-price note is appended to
     * every variant.
     */
    protected String buildConfirmMessage(TradeInfo orderInfo) {
        showAccountInfo(headerView);
        String message = "";
        if (stopMode == MODE_FUTURE) {

            message = "商品：" + orderInfo.getText_Stock() + "\n"
                    + "月份：" + orderInfo.getText_FDate1() + "\n"
                    + "買賣：" + orderInfo.getText_FBS1() + "\n"
                    + "條件：" + orderInfo.getText_FSELECT() + "\n"
                    + "倉別：" + orderInfo.getText_FKIND() + "\n"
                    + "價格：" + orderInfo.getText_Price() + "\n"
                    + "---------------------------------\n"
                    + "觸發價格：" + orderInfo.getTOUCH() + "\n"
                    + "---------------------------------\n"
                    + "數量：" + orderInfo.getVol() + "　口";
        } else if (stopMode == MODE_MOVE) {
            // Base price tags "M" and "N" are shown as their market texts; a typed base is shown
            // as entered.
            String price = orderInfo.getTOUCHBASE();
            if (orderInfo.getTOUCHBASE().equals("M")) {
                price = "市價";
            } else if (orderInfo.getTOUCHBASE().equals("N")) {
                price = "範圍市價";
            }
            message = "商品：" + orderInfo.getText_Stock() + "\n"
                    + "買賣：" + orderInfo.getText_FBS1() + "\n"
                    + "月份：" + orderInfo.getText_FDate1() + "\n"
                    + "條件：" + orderInfo.getText_FSELECT() + "\n"
                    + "倉別：" + orderInfo.getText_FKIND() + "\n"
                    + "價格：" + orderInfo.getText_Price() + "\n"
                    + "---------------------------------\n"
                    + "移動停損點：" + orderInfo.getMOVEPOINT() + "\n"
                    + "觸價基準價：" + price + "\n"
                    + "---------------------------------\n"
                    + "數量：" + orderInfo.getVol() + "　口";

        } else if (stopMode == MODE_OPTION) {

            message = "商品：" + orderInfo.getText_Stock() + "\n"
                    + "---------------------------------\n"
                    + "買賣：" + orderInfo.getText_FBS1() + "\n"
                    + "月份：" + orderInfo.getText_FDate1()
                    + "(履約價格:" + orderInfo.getText_FPrice1() + ")\n"
                    + "C／P：" + orderInfo.getText_FCP1() + "\n"
                    + "條件：" + orderInfo.getText_FSELECT() + "\n"
                    + "倉別：" + orderInfo.getText_FKIND() + "\n"
                    + "價格：" + orderInfo.getText_Price() + "\n"
                    + "---------------------------------\n"
                    + "觸發價格：" + orderInfo.getTOUCH() + "\n"
                    + "---------------------------------\n"
                    + "數量：" + orderInfo.getVol() + "　口";
        } else if (stopMode == MODE_TWO) {

            // The trigger labels come from the captions that setupAlternativeTriggerConditionView
            // set on screen, so they match what the user saw.
            TextView tv_fo_stop1 = (TextView) orderView.findViewById(R.id.fo_order_stop_textview_stoploss);
            TextView tv_fo_stop2 = (TextView) orderView.findViewById(R.id.fo_order_stop_textview_takeprofit);
            String bs_string1 = tv_fo_stop1.getText().toString();
            String bs_string2 = tv_fo_stop2.getText().toString();
            message = "商品：" + orderInfo.getText_Stock() + "\n"
                    + "月份：" + orderInfo.getText_FDate1() + "\n"
                    + "---------------------------------\n"
                    + "買賣1：" + getFormatString(orderInfo.getText_FBS1())
                    + "買賣2：" + getFormatString(orderInfo.getText_FBS2()) + "\n"
                    + "條件1：" + getFormatString(orderInfo.getText_FSELECT())
                    + "條件2：" + getFormatString(orderInfo.getText_FSELECT2()) + "\n"
                    + "倉別1：" + getFormatString(orderInfo.getText_FKIND())
                    + "倉別2：" + getFormatString(orderInfo.getText_FKIND2()) + "\n"
                    + "價格1：" + getFormatString(orderInfo.getText_Price())
                    + "價格2：" + getFormatString(orderInfo.getText_Price2()) + "\n"
                    + "---------------------------------\n"
                    + bs_string1 + "：" + orderInfo.getTOUCH_HIGH() + "\n"
                    + bs_string2 + "：" + orderInfo.getTOUCH_LOW() + "\n"
                    + "---------------------------------\n"
                    + "數量1：" + orderInfo.getVol() + "　口"
                    + "  數量2：" + orderInfo.getVol2() + "　口";
        }
        message = message + "\n" + "註：買進觸發價須高於市價，賣出觸發價須低於市價，否則立即送出。";
        return message;
    }

    /**
     * Pads or cuts to 6 characters so the two leg columns line up; for example "IOC" gives "IOC
     * " and "ABCDEFGH" gives "ABCDEF".
     */
    private String getFormatString(String s) {
        int num = 6;
        String n = s + "      ";
        n = n.substring(0, num);
        return n;
    }

    /**
     * Accepts the two triggers only when TOUCH_HIGH is above the last deal and TOUCH_LOW is below
     * it, for example deal 100, high 105, low 95. If both are on the wrong side, both messages
     * show; if one is, only its message shows. isBuyMode picks the message keys. In buy mode, high
     * 100 with low 95 and deal 100 shows no message and still returns false.
     */
    private boolean isModeTwoStopOrderSuccess(TradeInfo orderInfo) {
        float market_price = Float.parseFloat(stockItem.deal);
        float input_up_dec_one_price = Float.parseFloat(orderInfo
                .getTOUCH_HIGH());
        float input_down_add_price = Float.parseFloat(orderInfo
                .getTOUCH_LOW());
        if (isBuyMode) {

            if (input_up_dec_one_price > market_price && input_down_add_price < market_price) {
                return true;
            } else if (input_up_dec_one_price < market_price && input_down_add_price > market_price) {
                showAlert(ACCInfo.getMessage("FO_STOP_PRICE_DEC_TWO1") + "\n"
                        + ACCInfo.getMessage("FO_STOP_PRICE_ADD_TWO2"));
                return false;
            } else {
                if (input_up_dec_one_price < market_price) {
                    showAlert(ACCInfo.getMessage("FO_STOP_PRICE_DEC_TWO1"));
                } else if (input_down_add_price > market_price) {

                    showAlert(ACCInfo.getMessage("FO_STOP_PRICE_ADD_TWO2"));
                }
            }

        } else {
            if (input_up_dec_one_price > market_price && input_down_add_price < market_price) {
                return true;
            } else if (input_up_dec_one_price < market_price && input_down_add_price > market_price) {
                showAlert(ACCInfo.getMessage("FO_STOP_PRICE_ADD_TWO1") + "\n"
                        + ACCInfo.getMessage("FO_STOP_PRICE_DEC_TWO2"));
                return false;
            } else {
                if (input_up_dec_one_price > market_price) {
                    showAlert(ACCInfo.getMessage("FO_STOP_PRICE_DEC_TWO2"));
                } else if (input_down_add_price < market_price) {

                    showAlert(ACCInfo.getMessage("FO_STOP_PRICE_ADD_TWO1"));
                }
            }

        }
        return false;
    }

    /**
     * Alerts with ORDER_MASURE_PRICE_ALERT_MSG when the price is not on a tick.
     */
    protected boolean validatePriceRange(CharSequence price) {

        boolean valid = checkMasurePrice(price.toString());

        if (!valid) {
            showAlert(accInfo.getMessage(
                    "ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }

        return valid;
    }

    /**
     * Only a numeric price with a loaded quote is checked against the product's tick. No quote,
     * empty or non-numeric text, and the limit-up or limit-down texts all pass.
     */
    protected boolean checkMasurePrice(String inputPrice) {
        if (stockItem == null)
            return true;

        if (inputPrice.equals("")
                || !inputPrice.matches("^[-]?\\d+(\\.\\d+)?$")
                || inputPrice.contains("漲停")
                || inputPrice.contains("跌停"))
            return true;

        return isPriceMatchTick(inputPrice, productCode,
                stockItem.marketType);

    }

    /**
     * Resets the form for a new product or mode. The push observer is removed first, so a late
     * push cannot refill the cleared fields. Radio groups return to their defaults only when
     * shown, and MODE_TWO resets leg 2 before switching back to rb_same.
     */
    protected void clearViewData() {

        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }
        productText.setText("");

        stockItem = null;
        priceInput.setText("");
        quantityInput.setText("1");
        monthText.setText("");
        selectItem = null;

        dealPriceText.setText("");
        buyPriceText.setText("");
        sellPriceText.setText("");
        TextView tv_buy_vol = (TextView) orderView.findViewById(R.id.tv_buy_vol);
        TextView tv_sell_vol = (TextView) orderView.findViewById(R.id.tv_sell_vol);
        tv_buy_vol.setText("");
        tv_sell_vol.setText("");

        if (stopMode == FoTradeStopV2.MODE_OPTION || stopMode == FoTradeStopV2.MODE_TWO_OPTION || stopMode == FoTradeStopV2.MODE_MOVE_OPTION) {

            if (optionDateText != null) {
                optionDateText.setText("--");
            }

            strikePriceText.setText("--");
            optionBsText.setText("--");
            optionBsText.setTextColor(Color.BLACK);
            callPutText.setText("--");
            callPutText.setTextColor(Color.BLACK);
        }

        resetBestFiveView();

        movePointInput.setText("");
        moveBaseInput.setText("");
        stopPriceInput.setText("");
        twoPriceInput1.setText("");
        twoPriceInput2.setText("");

        resetTradingTime();

        if (otradeGroup != null && otradeGroup.isShown())
            otradeGroup.check(R.id.f_rb_otrade1);

        if (orcnGroup != null && orcnGroup.isShown())
            orcnGroup.check(R.id.f_rb_rod);

        RadioGroup rg = (RadioGroup) orderView.findViewById(R.id.rg_bs);
        if (rg != null && rg.isShown())
            rg.check(R.id.f_rb_buy);

        if (stopMode == MODE_TWO) {
            rg = (RadioGroup) orderView.findViewById(R.id.rg_bs1);

            if (rg != null && rg.isShown())
                rg.check(R.id.f_rb_buy1);

            if (orderTypeGroup != null && orderTypeGroup.isShown()) {
                if (orderTypeGroup.getCheckedRadioButtonId() == R.id.rb_diff) {
                    rg = (RadioGroup) orderView.findViewById(R.id.rg_bs2);
                    if (rg != null && rg.isShown())
                        rg.check(R.id.f_rb_buy2);

                    rg = (RadioGroup) orderView.findViewById(R.id.rg_otrade2);
                    if (rg != null && rg.isShown())
                        rg.check(R.id.f_rb_otrade2_1);

                    rg = (RadioGroup) orderView.findViewById(R.id.rg_orcn2);
                    if (rg != null && rg.isShown())
                        rg.check(R.id.f_rb_ioc2);
                }
                orderTypeGroup.check(R.id.rb_same);
            }

        }

        disablePriceSeekBar();
    }

    /**
     * Also re-arms orderPending, so onOrderConfirm accepts the next attempt.
     */
    @Override
    protected void clearflag() {
        super.clearflag();
        orderPending = true;
    }

    /**
     * With order setup enabled, FOORCN 0, 1 and 2 select ROD, IOC and FOK; other values leave the
     * group unchanged.
     */
    private void SetupORCN() {
        if (orderSetupEnabled) {
            if (orderBox.getFOORCN() == 0) {
                orcnGroup.check(R.id.f_rb_rod);
            } else if (orderBox.getFOORCN() == 1) {
                orcnGroup.check(R.id.f_rb_ioc);
            } else if (orderBox.getFOORCN() == 2) {
                orcnGroup.check(R.id.f_rb_fok);
            }
        }
    }

    /**
     * Colors the confirm view by side, with a buying leg 1 and selling leg 2 overriding to another
     * color, and removes LinearLayout02 from the view.
     */
    protected void applyConfirmBackground(View confirmView, TradeInfo info) {
        TradeUtility tradeUtility = TradeUtility.getInstance();

        if (info.getBS().trim().equals("B"))
            confirmView.setBackgroundColor(tradeUtility.getConfirmBuyBackground());
        else if (info.getBS().trim().equals("S"))
            confirmView.setBackgroundColor(tradeUtility.getConfirmSellBackground());

        if (info.getBS().trim().equals("B") && info.getBS2().trim().equals("S")) {
            confirmView.setBackgroundColor(getResources().getColor(R.color.warrant_tablecolum_background_dark));
        }

        ((TextView) confirmView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
        LinearLayout layout = (LinearLayout) confirmView.findViewById(R.id.LinearLayout02);
        ((ViewGroup) layout.getParent()).removeView(layout);
    }

    /**
     * The message goes into headerView, which onOrderConfirm passes in as confirmView, so both
     * names refer to the same view there.
     */
    protected View fillConfirmView(View confirmView, TradeInfo orderInfo) {
        applyConfirmBackground(confirmView, orderInfo);
        String message = buildConfirmMessage(orderInfo);
        updateTradeTimeView(confirmView, orderInfo);
        ((TextView) headerView.findViewById(R.id.TV_Data)).setText(message);
        canShowAccountInfo(confirmView, orderInfo);
        return confirmView;
    }

    /**
     * Turns the form into a TradeInfo. Mode fields come first. Then come the side, the
     * time-in-force code ("" for ROD, "2" IOC, "1" FOK), the position type, the price ("市價" to
     * "M", "範圍市價" to "N", otherwise the number) and the quantity, which is set only when positive.
     * MODE_TWO overrides side and month from its own widgets and fills leg 2.
     */
    protected TradeInfo buildTradeInfo(View orderView) {
        TradeInfo orderInfo = new TradeInfo();
        if (stopMode == MODE_FUTURE) {

            if (!monthText.getText().toString().equals("")) {
                orderInfo.setFODATE(monthText.getText().toString());
                orderInfo.setText_FDate1(monthText.getText().toString());
                orderInfo.setStockID(getStockCode());
            }

            if (stopPriceInput != null && !stopPriceInput.getText().toString().equals("")) {
                String price_tmp = stopPriceInput.getText().toString();
                if (!price_tmp.equals("--"))
                    orderInfo.setTOUCH(price_tmp);

                orderInfo.setType(FUTURE_STOP);
            }

        } else if (stopMode == MODE_MOVE) {

            if (!monthText.getText().toString().equals("")) {
                orderInfo.setFODATE(monthText.getText().toString());
                orderInfo.setText_FDate1(monthText.getText().toString());
                orderInfo.setStockID(getStockCode());
            }
            if (movePointInput != null && !movePointInput.getText().toString().equals("")) {
                String price_tmp = movePointInput.getText().toString();
                String base_price = moveBaseInput.getTag().toString();
                // The base price sent is the tag ("M") unless the tag is "M1", in which case the
                // typed text is sent.
                if (moveBaseInput.getTag().toString().equals("M1"))
                    base_price = moveBaseInput.getText().toString();
                if (!price_tmp.equals("--")) {
                    orderInfo.setMOVEPOINT(price_tmp);
                    orderInfo.setTOUCHBASE(base_price);
                }
            }

            orderInfo.setType(FUTURE_MOVE);
        } else if (stopMode == MODE_OPTION) {
            if (optionDateText != null && !optionDateText.getText().toString().equals("--")) {
                orderInfo.setFODATE(optionDateText.getText().toString());
                orderInfo.setText_FDate1(optionDateText.getText().toString());
                orderInfo.setSTPRICE(strikePriceText.getText().toString());
                orderInfo.setText_FPrice1(strikePriceText.getText().toString());
                orderInfo.setCAPU(callPutText.getTag().toString());
                orderInfo.setText_FCP1(callPutText.getText().toString());
            }

            orderInfo.setStockID(productText.getTag().toString());

            if (stopPriceInput != null && !stopPriceInput.getText().toString().equals("")) {
                String price_tmp = stopPriceInput.getText().toString();
                if (!price_tmp.equals("--"))
                    orderInfo.setTOUCH(price_tmp);
            }

            orderInfo.setType(OPTION_STOP);
        } else if (stopMode == MODE_TWO) {
            orderInfo.setStockID(getStockCode());
            if (!twoPriceInput1.getText().toString().equals("")) {
                String highPrice = twoPriceInput1.getText().toString();
                if (!highPrice.equals("--"))
                    orderInfo.setTOUCH_HIGH(highPrice);
            }
            if (!twoPriceInput2.getText().toString().equals("")) {
                String lowPrice = twoPriceInput2.getText().toString();
                if (!lowPrice.equals("--"))
                    orderInfo.setTOUCH_LOW(lowPrice);
            }

            orderInfo.setFODATE(monthText.getText().toString());
            orderInfo.setText_FDate1(monthText.getText().toString());
            orderInfo.setType(FUTURE_CHOOSE);
        }
        // Option side comes from the tag setOptionDateView set. Without a picked leg it is empty,
        // which onOrderConfirm rejects.
        if (stopMode == MODE_OPTION) {
            String buyOrSell = (String) optionBsText.getTag();
            if (!TextUtils.isEmpty(buyOrSell) && !buyOrSell.equals("--")) {
                orderInfo.setBS(buyOrSell);
                String buysellText = orderInfo.getBS().equals("B") ? "買" : "賣";
                orderInfo.setText_FBS1(buysellText);
            } else {
                orderInfo.setBS("");
                orderInfo.setText_FBS1("");
            }
        } else {
            if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked()) {
                orderInfo.setBS("B");
                orderInfo.setText_FBS1("買");
            } else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked()) {
                orderInfo.setBS("S");
                orderInfo.setText_FBS1("賣");
            }
        }
        orderInfo.setORCN("");
        String kind = "ROD";
        if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_ioc) {
            kind = "IOC";
            orderInfo.setORCN("2");
        } else if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_fok) {
            kind = "FOK";
            orderInfo.setORCN("1");
        }
        String kind2 = getKind();
        orderInfo.setOTRADE(tradeTypeSetup.getSelectedFOTradeCode(otradeGroup));
        if (kind2.equals("當沖")) {
            orderInfo.setDAYTRADE("Y");
        }
        String price = priceInput.getText().toString();
        if (!price.equals("")) {

            switch (price) {
                case "市價":
                    orderInfo.setORDERPRICE("M");
                    break;
                case "範圍市價":
                    orderInfo.setORDERPRICE("N");
                    break;
                default:
                    orderInfo.setORDERPRICE(price);
                    orderInfo.setPrice(price);
                    break;
            }
        }
        String vol = ((TextView) orderView.findViewById(R.id.ET_VOL)).getText().toString();
        // Vol stays unset for empty or non-positive text; checkOrderInput has already rejected
        // those.
        if (!vol.equals("") && Integer.parseInt(vol) > 0) {
            orderInfo.setVol(vol);
        }
        orderInfo.setText_Account(accountTitleView.getText().toString());
        orderInfo.setText_Stock(productText.getText().toString());

        orderInfo.setText_FSELECT(kind);
        orderInfo.setText_FKIND(kind2);
        if (kind2.equals("當沖"))
            orderInfo.setDAYTRADE("Y");
        else
            orderInfo.setDAYTRADE("");
        orderInfo.setText_Price(price);
        if (stopMode == MODE_TWO) {
            if (((RadioButton) orderView.findViewById(R.id.f_rb_buy1)).isChecked()) {
                orderInfo.setBS("B");
                orderInfo.setText_FBS1("買");
            } else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell1)).isChecked()) {
                orderInfo.setBS("S");
                orderInfo.setText_FBS1("賣");
            }

            orderInfo.setFODATE(month2Text.getText().toString());
            orderInfo.setText_FDate1(month2Text.getText().toString());

            Button btnPrice1 = (Button) orderView.findViewById(R.id.btn_price1);
            Button btnPrice2 = (Button) orderView.findViewById(R.id.btn_price2);
            // rb_same copies every leg-1 order field into leg 2. The price type comes from
            // btn_price1 rather than priceInput, which MODE_TWO hides.
            if (orderTypeGroup.getCheckedRadioButtonId() == R.id.rb_same) {
                if (btnPrice1.getText().toString().equals("市價"))
                    orderInfo.setORDERPRICE("M");
                else if (btnPrice1.getText().toString().equals("範圍市價"))
                    orderInfo.setORDERPRICE("N");

                orderInfo.setText_Price(btnPrice1.getText().toString());
                orderInfo.setOTRADE_2(orderInfo.getOTRADE());
                orderInfo.setBS2(orderInfo.getBS());
                orderInfo.setVol2(orderInfo.getVol());
                orderInfo.setORDERPRICE2(orderInfo.getORDERPRICE());
                orderInfo.setORCN2(orderInfo.getORCN());
                orderInfo.setDAYTRADE2(orderInfo.getDAYTRADE());
                orderInfo.setText_FBS2(orderInfo.getText_FBS1());
                orderInfo.setText_FSELECT2(orderInfo.getText_FSELECT());
                orderInfo.setText_FKIND2(orderInfo.getText_FKIND());
                orderInfo.setText_Price2(orderInfo.getText_Price());
            } else if (orderTypeGroup.getCheckedRadioButtonId() == R.id.rb_diff) {
                String kind3 = getKind2();
                orderInfo.setOTRADE_2(tradeTypeSetup.getSelectedFOTradeCode(otradeGroup2));

                if (((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).isChecked()) {
                    orderInfo.setBS2("B");
                    orderInfo.setText_FBS2("買");
                } else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).isChecked()) {
                    orderInfo.setBS2("S");
                    orderInfo.setText_FBS2("賣");
                }

                vol = quantityInput2.getText().toString();
                if (!vol.equals("") && Integer.parseInt(vol) > 0) {
                    orderInfo.setVol2(vol);
                }

                String sPrice = btnPrice1.getText().toString();
                if (!sPrice.equals("")) {
                    if (sPrice.equals("市價")) {
                        orderInfo.setORDERPRICE("M");
                    } else if (sPrice.equals("範圍市價")) {
                        orderInfo.setORDERPRICE("N");
                    }
                }
                orderInfo.setText_Price(sPrice);
                sPrice = btnPrice2.getText().toString();
                if (!sPrice.equals("")) {
                    if (sPrice.equals("市價")) {
                        orderInfo.setORDERPRICE2("M");
                    } else if (sPrice.equals("範圍市價")) {
                        orderInfo.setORDERPRICE2("N");
                    }
                }
                orderInfo.setText_Price2(sPrice);

                RadioGroup rg_orcn2 = (RadioGroup) orderView.findViewById(R.id.rg_orcn2);
                String kind4 = "ROD";
                orderInfo.setORCN2("");

                if (rg_orcn2.getCheckedRadioButtonId() == R.id.f_rb_ioc2) {
                    kind4 = "IOC";
                    orderInfo.setORCN2("2");
                } else if (rg_orcn2.getCheckedRadioButtonId() == R.id.f_rb_fok2) {
                    kind4 = "FOK";
                    orderInfo.setORCN2("1");
                }

                orderInfo.setText_FSELECT2(kind4);
                orderInfo.setText_FKIND2(kind3);
                if (kind3.equals("當沖")) {
                    orderInfo.setDAYTRADE2("Y");
                }
            }
        }

        applyTradingTimeSelection(orderView, orderInfo);
        // Market price at order time; doConfirm returns early when stockItem is null, so stockItem
        // is loaded here.
        orderInfo.MPRICE = (stockItem.deal != null) ? stockItem.deal
                : "";
        return orderInfo;

    }

    /**
     * Position type name of leg 1; the name "當沖" marks a day trade in buildTradeInfo.
     */
    protected String getKind() {
        return tradeTypeSetup.getSelectedFOTradeName(otradeGroup);
    }

    protected String getKind2() {
        return tradeTypeSetup.getSelectedFOTradeName(otradeGroup2);
    }

    private UserInfo getSelectedUser() {
        return userGroup.getMapUserInfo();
    }

    /**
     * Prepares the order signature, and a customization hook may handle it completely. When
     * signing is required globally or by the account and a RAWFO template exists, it builds raw
     * data and attaches certificate id, CN and OU. It appends a NUL character when CAZERO is set,
     * then signs. A signing error resets confirming and alerts. Otherwise the raw data is stored
     * unsigned.
     */
    @Override
    public void RunSignData() {
        if (customizationRawDataAndSignCA()) return;

        boolean is_need_ca = userInfo.getSelectFCUserDetailInfo().isNeedCA();
        if (accInfo.isSIGNFLAG() || is_need_ca) {
            if (tpParameters.getRAWFO() != null) {
                String orderString = buildRawData(1, tpParameters.getRAWFO());
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity,
                        tpProdId, getSelectedUser().getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity,
                        tpProdId, getSelectedUser().getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity,
                        tpProdId, userInfo.getID()));
                if (tpParameters.getCAZERO() != 0) {
                    orderString += '\0';
                }
                String sign_money_str = TradeHelper.setupRawDataFromString(tradeInfo, orderString);
                FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());

                try {
                    tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId,
                            getSelectedUser().getID(), sign_money_str, tpParameters.getP7() == 1));
                } catch (Exception e) {
                    e.printStackTrace();
                    confirming = false;
                    showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                }
            }
        } else {
            if (tpParameters.getRAWFO() != null) {
                String orderString = buildRawData(1, tpParameters.getRAWFO());
                tradeInfo.setRawData(TradeHelper.getRawData_SIGN(orderString));
            }
        }
    }

    @Override
    public void doCancel() {
        super.doCancel();
    }

    /**
     * Nothing happens without a loaded quote. After hours, unless enableFOAfterTimeTrading is set,
     * the contract's trade session is queried first and its result fills tradeSessionInfo.
     * Success, failure and timeout all post SHOW_CONFIRM_ORDER, so confirmation goes on with
     * tradeSessionInfo possibly null.
     */
    @SuppressLint("InflateParams")
    @Override
    public void doConfirm() {
        if (stockItem == null) return;
        super.doConfirm();
        // Reset on each attempt, so a previous attempt's session info cannot carry over.
        tradeSessionInfo = null;
        if (afterHours) {
            if (com.drateto.securities.object.Properties.getInstance().enableFOAfterTimeTrading) {
                uiHandler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
            } else {
                showProgressDialog("");
                queryTradeTime(stockItem, stockItem.code, "04", new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        stopProgressDialog();
                        if (telegramData.isSuccess()) {
                            String spStkTxInfo = ParserTelegram.ParseFQSSpStkTxInfo(telegramData.content);
                            if (!TextUtils.isEmpty(spStkTxInfo)) {
                                tradeSessionInfo = spStkTxInfo.split(",");
                            }
                        } else {
                            showToast(telegramData.message);
                        }
                        uiHandler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
                    }

                    @Override
                    public void callbackTimeout() {
                        stopProgressDialog();
                        showToast("查詢商品盤別逾時");
                        uiHandler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
                    }
                });
            }
        } else {
            uiHandler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
        }
    }

    /**
     * Runs the order checks in order. A pending confirmation blocks re-entry; then come account
     * details, certificate presence, form input, side and quantity limit, and each failure re-arms
     * orderPending. The confirm view is then built. When order setup is enabled but firstLoad is
     * false, the dialog is skipped and the password or send step runs directly.
     */
    protected void onOrderConfirm() {
        if (!orderPending)
            return;

        orderPending = false;
        userInfo = getSelectedUser();

        if (userInfo.getSelectFCUserDetailInfo() == null) {
            showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            orderPending = true;
            return;
        }

        boolean is_need_ca = userInfo.getSelectFCUserDetailInfo().isNeedCA();

        // An account that needs a certificate but has none goes either to the certificate status
        // check (REDIRECT_CAAPPLY "Y") or to the download dialog.
        if (is_need_ca) {

            if (!CertificateUtility.checkCertSerialExit(activity,
                    accInfo.getTPProdID(), getSelectedUser().getID())) {
                String redirectCaApply = null;

                if (tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY"))
                    redirectCaApply = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];

                if (redirectCaApply != null && redirectCaApply.equals("Y")) {
                    TPLoginInfo loginInfo = new TPLoginInfo();
                    loginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                    loginInfo.TimeMargin = CommonUtility.getMargin();
                    loginInfo.PhoneModel = PhoneInfo.model;
                    loginInfo.PhoneIMEI = PhoneInfo.imei;

                    TPLoginCallback loginCallback = new TPLoginCallback(
                            tpLibAdapter.TLHelper, loginInfo, tpLibAdapter.fingerTouchHelper);
                    loginCallback.checkCAStatus();
                } else
                    showDownloadCADialog();

                orderPending = true;
                return;
            }
        }
        // checkOrderInput collects several input messages into one alert where its rules allow.
        StringBuffer checkMessage = checkOrderInput(orderView);

        if (checkMessage.length() > 0) {
            orderPending = true;
            showAlert(checkMessage.toString());
            return;
        }

        tradeInfo = buildTradeInfo(orderView);

        if (tpParameters.isCERT64())
            tradeInfo.setCERT64(AccountUtility.getCERT64(activity, userInfo));

        tradeInfo.setOU(FS_DB_Utility.getFSOU(activity,
                accInfo.getTPProdID(), userInfo.getID()));

        // Catches option orders without a picked leg and any mode where no side is checked.
        if (tradeInfo.getBS().trim().equals("")) {
            orderPending = true;
            showAlert("請選擇買賣別!!");
            return;
        }

        // A strike price marks an option order and selects the option quantity limit; otherwise
        // the futures limit applies.
        if (tradeInfo.getSTPRICE() != null && !tradeInfo.getSTPRICE().equals("")) {

            // getVol() is set only when the volume is a positive integer, which checkOrderInput
            // has already required.
            int stock_q = Integer.parseInt(tradeInfo.getVol().trim());
            // Limits come from the message table, and a stock id in the OTHERID list uses the
            // other limit. For example, quantity 12 against limit 10 stops the order with
            // FO_O_OUT_OF_RANGE.
            int limit = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT"));
            int limit_o = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT_OTHER"));

            if (CheckFOLimit(ACCInfo.getMessage("FO_O_LIMIT_OTHERID"), tradeInfo.getStockID()))
                limit = limit_o;

            if ((stock_q > limit)) {
                orderPending = true;
                showAlert(accInfo.getMessage(
                        "FO_O_OUT_OF_RANGE", "\n", String.valueOf(limit)));
                return;
            }

        } else {
            int stock_f_q = Integer.parseInt(tradeInfo.getVol().trim());
            int limit_f = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT"));
            int limit_f_o = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT_OTHER"));

            if (CheckFOLimit(ACCInfo.getMessage("FO_F_LIMIT_OTHERID"),
                    tradeInfo.getStockID()))
                limit_f = limit_f_o;

            if (stock_f_q > limit_f) {
                orderPending = true;
                showAlert(accInfo.getMessage(
                        "FO_F_OUT_OF_RANGE", "\n", String.valueOf(limit_f)));
                return;
            }

        }

        LayoutInflater inflater = LayoutInflater.from(activity);

        // A fresh confirm view is inflated for each attempt and kept in headerView, which
        // buildConfirmMessage passes to showAccountInfo.
        headerView = inflater.inflate(R.layout.accounts_check, null);

        fillConfirmView(headerView, tradeInfo);

        // With order setup enabled and firstLoad true, prices are tick-checked before the dialog
        // opens; MODE_TWO checks both triggers and which side of the market each is on.
        if (orderSetupEnabled) {
            if (firstLoad) {
                if (stopMode == MODE_TWO) {
                    boolean validPrice1 = validatePriceRange(twoPriceInput1.getText());
                    boolean validPrice2 = validatePriceRange(twoPriceInput2.getText());

                    if (!(validPrice1 && validPrice2)) {
                        orderPending = true;
                        return;
                    }

                    if (isModeTwoStopOrderSuccess(tradeInfo))
                        ComfirmDialog(headerView);
                    else
                        orderPending = true;

                } else {

                    if (!validatePriceRange(priceInput.getText())) {
                        orderPending = true;
                        return;
                    }

                    ComfirmDialog(headerView);
                }
            } else {
                // Same password and send routing as the dialog's OK button, without showing the
                // dialog.
                if (!confirming) {
                    confirming = true;

                    if (TPParameters.getInstance().getTPWD() == 1) {

                        String key = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                        byte[] dm_profile = DB_Utility.getPreference(activity,
                                key);

                        if (dm_profile != null) {
                            byte[] twpd_profile = DB_Utility
                                    .getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                            tradeInfo
                                    .setTPpwd(IOUtility
                                            .readString(twpd_profile));
                            SendOrder();

                        } else {

                            TPPWD_Dialog();
                        }
                    } else if (TPParameters.getInstance().getCAPWD() != 0) {
                        CAPWD_Dialog();
                    } else {
                        SendOrder();
                    }

                }
            }
        } else {
            ComfirmDialog(headerView);
        }

    }

    /**
     * Disables the confirm button, then signs. It stops with an alert when a required signature is
     * missing or the password is empty; both stops reset the flags and close the progress dialog.
     */
    @Override
    public void SendOrder() {
        confirmButton.setEnabled(false);
        showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        RunSignData();

        if (getSelectedUser().getSelectFCUserDetailInfo().isNeedCA() && accInfo.isSIGNSPACE() && (tradeInfo.getSignCA() == null || tradeInfo.getSignCA().equals(""))) {
            showAlert(ACCInfo.getMessage("SNP_CASIGN_MSG"));
            clearflag();
            stopProgressDialog();
            return;
        }

        if (userInfo.getPWD().equals("")) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
            clearflag();
            stopProgressDialog();
            return;
        }
        SendTPCommand();
    }

    /**
     * Sends only when the displayed account text contains the selected account, a confirmation is
     * running and a quantity is set. Vol is cleared right after the telegram is built, so a second
     * call with the same TradeInfo fails this check instead of sending twice.
     */
    protected void SendTPCommand() {
        String account = userInfo.getSelectFCUserDetailInfo().getAC();
        if (tradeInfo.getText_Account().contains(account) && confirming && !tradeInfo.getVol().equals("")) {
            String tmpstr = TPTelegram.doFOStopNew(userInfo,
                    tradeInfo, CommonInfo.getSN(), PhoneInfo.imei,
                    CommonUtility.getMargin(), "G:" + tpProdId);
            tradeInfo.setVol("");

            unsetValue = PublishTelegram.getInstance().send("p",
                    "TP_SERVER", accInfo.getTPProdID(), tmpstr, this);

        } else {
            if (!tradeInfo.getText_Account().contains(account))
                showAlert("下單程序失敗,下單帳號[" + account + "]");
            else
                showAlert("下單程序失敗,請確認您的憑證是否正常!!");

            clearflag();
            stopProgressDialog();
        }

    }

    /**
     * Account type 1, the same value onCreate passes to loadAccountInfo.
     */
    @Override
    public int getAccountType() {
        return 1;
    }

    /**
     * Default side from the account: "1" for buy, "2" for sell, anything else for neither, each
     * with its matching colors.
     */
    private void setupDefBS(String pdefBS) {
        RadioButton buyRadioButton = (RadioButton) orderView
                .findViewById(R.id.f_rb_buy);
        RadioButton sellRadioButton = (RadioButton) orderView
                .findViewById(R.id.f_rb_sell);

        if (pdefBS.equals("1")) {
            buyRadioButton.setChecked(true);
            sellRadioButton.setChecked(false);
            orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
            priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
        } else if (pdefBS.equals("2")) {
            buyRadioButton.setChecked(false);
            sellRadioButton.setChecked(true);
            orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
            priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
        } else {
            buyRadioButton.setChecked(false);
            sellRadioButton.setChecked(false);
            orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
            priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
        }
    }

    /**
     * After saved state was restored, the first successful status for server "S" reapplies the
     * saved mode and type label, clears the form, rebuilds the layout and loads the first product.
     * spareFlag1 is cleared so this runs once.
     */
    @Override
    protected void onNetworkStatusChanged2(NetworkStatus status) {
        if (status.status == 0 && status.serverName.equals("S") && spareFlag1) {
            spareFlag1 = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopMode = savedMode;
                    ((TextView) orderView.findViewById(R.id.fo_tv_type)).setText(typeMenuTexts[selectTypeIndex]);
                    clearViewData();
                    switchLayout();
                    sendStkRange(0);
                }
            });
        }
    }

    /**
     * Sets up the position types and strategy data, loads strategy.txt split on CRLF, loads the
     * account, builds the type and price menus, and sets stopMode to the first type code. With
     * saved state, the first load is deferred to onNetworkStatusChanged2 and any passed-in order
     * is dropped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tradeTypeSetup = FOTradeTypeSetup.getInstance();
        tradeTypeSetup.initOtradeMenu(tpParameters);
        tradeTypeSetup.initStrategyData();

        StrategyInfo.clear();
        byte[] strategyFile = IOUtility.loadFile(activity, "strategy.txt");
        if (strategyFile != null) {
            TPUtil.setupStrategy(IOUtility.readString(strategyFile).split("\r\n"), StrategyInfo.getInstance());
        }

        userInfo = loadAccountInfo(defaultVisible, 1);

        Resources resource = activity.getResources();
        typeMenuTexts = resource.getStringArray(R.array.fo_stop_menu_text);

        typeMenuCodes = resource.getIntArray(R.array.fo_stop_menu_code);
        stopMode = typeMenuCodes[0];

        String limitPrice = ACCInfo.getMessage("LIMIT_PRICE");
        String marketPrice = ACCInfo.getMessage("MARKET_PRICE");
        String rangeMarket = ACCInfo.getMessage("RANGE_MARKET");
        String userSetup = ACCInfo.getMessage("USER_SETUP");
        priceMenu = new String[]{limitPrice, marketPrice, rangeMarket};
        marketMenu = new String[]{marketPrice, rangeMarket};
        basePriceMenu = new String[]{userSetup, marketPrice};
        fullPriceMenu = new String[]{limitPrice, marketPrice, rangeMarket};
        stopPriceMenu = new String[]{marketPrice, rangeMarket};

        if (savedInstanceState == null) {
            spareFlag1 = false;
        } else {
            selectTypeIndex = savedInstanceState.getInt("selectTypeIndex");
            savedMode = savedInstanceState.getInt("MODE");
            spareFlag1 = true;
            hasShowDisableOrderMsg = savedInstanceState.getBoolean("hasShowDisableOrderMsg", false);
            spareNames = null;
        }

        initialDefaultPriceMode();
    }

    /**
     * Saves the type position, mode, price mode and message flag; onCreate reads back
     * selectTypeIndex, MODE and hasShowDisableOrderMsg.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("selectTypeIndex", selectTypeIndex);
        outState.putInt("MODE", stopMode);
        outState.putInt("PRICE", priceMode);
        outState.putBoolean("hasShowDisableOrderMsg", hasShowDisableOrderMsg);
    }


    /**
     * Month adapter callback that stores the pick. In MODE_TWO it shows the pick in month2Text,
     * loads its quote and closes the dialog at once; the other modes wait for the dialog's OK.
     */
    @Override
    public void onSelected(int position, FoTradeStopMonthAdapter.FutureListItem item, String bsMode) {
        setSelectItemData(position, item.code, item.date, bsMode);
        if (stopMode == MODE_TWO) {
            setSelectItemView(1);
            uiHandler.sendEmptyMessage(HANDLE_GET_STK);
            caDialog.dismiss();
        }
    }
}
