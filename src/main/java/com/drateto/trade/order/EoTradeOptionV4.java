/*
 * Runs an order screen for option contracts: it loads a catalog, builds market and item lists,
 * fetches a per-item detail file of expiry keys and strike prices, lets the user pick expiry,
 * strike and call/put in a PopOption popup, then queries and push-updates the composed contract's
 * quote. Every reply reaches callback, which routes on funcID, and three Handlers post the
 * follow-up steps. INIT_STATE and FILE_NAME_DETAIL decide how a GETFILE reply is read, so the
 * catalog loads before any detail file. An order runs doConfirm, checkInput, buildTradeInfo, a
 * confirm or password step, SendOrder, RunSignData and SendTPCommand, guarded by the sending and
 * confirming flags.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.drateto.trade.widget.PopOption;
import com.drateto.finance.chart.widget.SegmentedRadioGroup;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class EoTradeOptionV4 extends EoTradeOptionV2 implements ICallback {
    /**
     * Catalog id to catalog entry map, filled only when an OLIST catalog is parsed; getItemData
     * reads it by EO_MARK, and callback checks it for null to decide whether a STATUS 2 catalog
     * reply still needs parsing.
     */
    private Hashtable<String, EOCatalogEntry> MarketData_O;

    private TextView TV_MARKET, TV_ITEM, TV_DATE, TV_STPRICE, TV_CP;
    private EditText ET_TOUCH_PRICE;

    /**
     * Market names shown in the market menu; initMarket and initEOView replace these defaults with
     * the catalog names, whose positions must line up with eoHelp.getCatalogIdList().
     */
    private String[] emarket_list = {"美國股市", "香港股市"};
    /**
     * Price types offered by the BTN_PRICE menu; SetPRICETYPE rebuilds it from the current quote's
     * OTYPE codes or falls back to pricetype_o_list_source.
     */
    private String[] pricetype_list = {"限價", "市價"}; // 預設
    private String[] pricetype_o_list_source = {"限價", "市價"};
    /**
     * Position types (auto, open, close); initOptionView replaces it with
     * tpParameters.getEOOTRADE_SHOW(), and a null value hides the position row and makes
     * buildTradeInfo send an empty EOTRADE.
     */
    private String[] otrade_list = {"自動", "新倉", "平倉"};
    /**
     * Menu entries of the form name[id], split from EItemList.ITEMLIST in the same order as
     * EItemList's arrays, so a menu position doubles as an EItemList index.
     */
    private String[] item_list;
    /**
     * Expiry keys from the current item's detail file; btn_select_date does nothing until it is
     * set, and it is handed to PopOption as the list to choose from.
     */
    private String[] fo_o_list;
    /**
     * Per expiry key, the strike prices with their decimals applied; fo_o_price_code below keeps
     * the same strikes as raw text. Both are passed to PopOption through StrategyData.
     */
    private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<>();
    private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<>();
    private RadioButton rb_otrade_list[] = new RadioButton[3];

    /**
     * Order-side view of the loaded quote built by TransSTKDATA: default price, price step JPOS,
     * MPRICE, allowed order types and trade flags; null again after clearViewData.
     */
    EOItem eoItem2;

    private SegmentedRadioGroup RG_OTRADE;
    private SegmentedRadioGroup RG_BS;
    /**
     * Holds "B" or "S" from RG_BS, set by checkInput or initData; bsText2 holds the matching text
     * for the confirmation summary.
     */
    private String BS = "";
    String bsText2 = "";
    /**
     * Item id sent as the order's stock id; filled from the item menu, the quote's I_1 tag,
     * SelectID or the prefill array.
     */
    private String ITEM_ID = "";
    private Button BTN_PRICE;

    private EOITEMLIST EItemList;
    private ArrayList<STKItem> stk;
    private EOCatalogHelper eoHelp;
    private EO_Setup eo;
    private OptionData optionData;

    /**
     * Catalog id of the chosen market, used as the key into MarketData_O and sent as the order
     * mark; exName is the matching display name.
     */
    private String EO_MARK = "";
    private String exName = "";
    /**
     * Name of the last requested detail file (the item's ITEMTYPE), reused as the code for
     * getOptEX, as StrategyData.fo_products_code and as the prefix of OptionSelectIdCode.
     */
    private String tmpSelectID = "";
    String optionName = "";

    /**
     * Id of the chosen item; once non-empty, onResume resubscribes push data and HANDLE_GET_STK
     * can query it. Saved under IDCODE.
     */
    private String SelectID = "";
    /**
     * Catalog load stage: set to 1 when onCreateView starts a fresh load, and to 2 once a catalog
     * reply is handled or the download is skipped; callback and eo_options_getfile branch on it.
     */
    private int INIT_STATE = 0;
    /**
     * Indexes into spareNames, the EODATA prefill array: market id, item id, date, volume, side,
     * price, strike, call/put, contract code and position type. initData reads only arrays of at
     * least nine entries, and UpdateItemData reads EOTRADE only from arrays of more than nine.
     */
    private static final int DATA_EMARK_ID = 0, DATA_ESTOCKID = 1, DATA_DATE = 2, DATA_VOL = 3, DATA_BS = 4, DATA_PRICE = 5, DATA_STPRICE = 6, DATA_CALLPUT = 7, DATA_IDCODE = 8, EOTRADE = 9;
    /**
     * Full contract code of the chosen option, composed by data_handler or taken from prefill or
     * saved state; HANDLE_GET_STK_OPTION queries its quote when it is non-empty.
     */
    private String OptionSelectIdCode = "";
    private int selectMarket = 0;
    private int selectItem = 0;

    /**
     * Values restored in onCreate from saved state; initOptionView writes them back into the
     * option fields, and saveOptionID is consumed when the next GETOPTEX reply arrives.
     */
    private String saveDate = "";
    private String saveStprice = "";
    private String saveCP = "";
    private String saveBS = "";
    private String saveOptionID = "";


    /**
     * Message codes for the Handlers: the first two go to init_handler, the rest to stk_handler,
     * which also takes the literal 99 posted by updateTickRows.
     */
    private static final int HANDLE_INIT_OVERSEAS_OPTION_DATA = 0;
    private static final int HANDLE_INIT_VIEW = 1;
    private static final int HANDLE_PARSE_ITEM_LIST = 2;
    private static final int HANDLE_GET_RANGE = 3;
    private static final int HANDLE_GET_STK = 4;
    private static final int HANDLE_UPDATE_ITEM_DATA = 5;
    private static final int HANDLE_ORDER_PUSH = 6;
    private static final int HANDLE_GET_PUSH = 7;
    private static final int HANDLE_CLEAR_DATA = 8;
    private static final int HANDLE_GET_STK_OPTION = 9;

    /**
     * Modes for setPriceView; PRICE_RANGE also serves as an index into pricetype_list.
     */
    private static final int PRICE_LIMIT = 0;
    private static final int PRICE_MARKET = 1;
    private static final int PRICE_RANGE = 2;
    private static final int PRICE_DEFAULT = -1;

    /**
     * Static, so they outlive this fragment: FILE_NAME names the catalog being loaded and
     * FILE_NAME_DETAIL the detail file awaited, and parseFileData routes a reply by which of them
     * is set.
     */
    private static String FILE_NAME = "";
    private static String FILE_NAME_DETAIL = "";
    private static final String FILE_EXT = ".txt";

    /**
     * Runs the two start-up steps on the thread that created it: requesting the catalog file and,
     * after its reply, building the view.
     */
    @SuppressLint("HandlerLeak")
    private Handler init_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_INIT_OVERSEAS_OPTION_DATA:
                    eo_options_getfile();
                    break;
                case HANDLE_INIT_VIEW:
                    initEOView();
                    break;
            }
        }
    };

    /**
     * Receives the choice made in the PopOption opened by btn_select_date, shows it, composes the
     * contract code and requests that contract's quote.
     */
    @SuppressLint("HandlerLeak")
    private Handler data_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a StrategyResult; StrDate1 must hold at least six characters for the
            // substrings below.
            StrategyResult result = (StrategyResult) msg.obj;
            setOptionDateView(result);
            String code = tmpSelectID;
            // For an expiry key containing W, every O in tmpSelectID is replaced by the key's last
            // character, e.g. key "202406W2" turns each O of the prefix into 2.
            if (result.StrDate1.contains("W")) {
                code = tmpSelectID.replace("O", result.StrDate1.substring(result.StrDate1.length() - 1, result.StrDate1.length()));
            }
            // Code = prefix + raw strike code + TradeUtility.getOptionDate(month, call/put) +
            // getOptionYear(year), then ".IO" is appended; the year is characters 0–4 and the
            // month 4–6, e.g. "202406" gives year "2024" and month "06".
            OptionSelectIdCode = code + result.StrPrice1Code + TradeUtility.getOptionDate(result.StrDate1.substring(4, 6), result.CP1) + tradeUtility.getOptionYear(result.StrDate1.substring(0, 4));
            OptionSelectIdCode = code + result.StrPrice1Code + TradeUtility.getOptionDate(result.StrDate1.substring(4, 6), result.CP1) + tradeUtility.getOptionYear(result.StrDate1.substring(0, 4));
            OptionSelectIdCode += ".IO";
            stk_handler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
            // Emptying the price lets UpdateItemData put the new quote's price in when the GETSTK
            // reply arrives.
            priceInput.setText("");
        }
    };

    /**
     * Runs the data, quote and push steps posted from callback, the menus and push updates,
     * keeping view changes on the thread that created it.
     */
    @SuppressLint("HandlerLeak")
    private Handler stk_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_PARSE_ITEM_LIST:
                    parseEOItemList();
                    break;
                case HANDLE_GET_RANGE:
                    String re_name = msg.obj.toString();
                    eo_options_getrange(re_name);
                    break;
                case HANDLE_GET_STK:
                    // Skips the query until an item has been chosen; OptionSelectIdCode gets the
                    // same guard below.
                    if (!SelectID.equals("")) {
                        getStockData(SelectID);
                    }
                    break;
                case HANDLE_GET_STK_OPTION:
                    if (!OptionSelectIdCode.equals("")) {
                        getStockData(OptionSelectIdCode);
                    }
                    break;
                // stockItem was set by the GETSTK reply that posted this message.
                case HANDLE_UPDATE_ITEM_DATA:
                    updateTickRows(stockItem.tick);
                    UpdateItemData();
                    break;
                // Posted one second after a quote arrives and from onResume; does nothing while no
                // quote is loaded.
                case HANDLE_ORDER_PUSH:
                    if (stockItem != null) {
                        PushStock(stockItem.code);
                    }
                    break;
                case HANDLE_GET_PUSH:
                    runPushData();
                    break;
                // After an order reply: clears the form only when the order box asks for it, and
                // resets the sending flags in every case.
                case HANDLE_CLEAR_DATA:
                    if (orderBox.getClearStatu())
                        clearViewData(true);
                    clearflag();
                    break;
                // Posted by updateTickRows with the tick rows as msg.obj.
                case 99:
                    updateTickData((ArrayList<String[]>) msg.obj);
                    break;
            }
        }
    };

    @Override
    public int getAccountType() {
        return 1;
    }

    /**
     * Reads the EODATA prefill array and, on a restore, the chosen market, item, option fields and
     * side; spareFlag1 marks a restore, which defers loading until onNetworkStatusChanged2.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eo = EO_Setup.getInstance();
        eo.initStrategyData();

        eoHelp = EOCatalogHelper.getInstance();
        userInfo = loadAccountInfo(defaultVisible, 3);

        // spareFlag0 records that a prefill array was passed, which the GETOPTEX reply checks
        // before querying its contract code.
        if (getArguments() != null) {
            spareNames = getArguments().getStringArray("EODATA");

            if (spareNames != null) {
                spareFlag0 = true;
            }
        }


        // Drops a push observer left registered; PushStock adds it back once a quote is loaded.
        if (NetworkManager.getInstance().hasObserver(telegramObserver))
            NetworkManager.getInstance().removeObserver(telegramObserver);

        // The restored IDCODE goes to spareText4, which onNetworkStatusChanged2 uses to pick the
        // server whose connection starts loading.
        if (savedInstanceState == null) {
            spareFlag1 = false;
            this.spareText4 = "";
        } else {
            this.spareText4 = savedInstanceState.getString("IDCODE");
            selectMarket = savedInstanceState.getInt("MARKET");
            selectItem = savedInstanceState.getInt("ITEM");
            saveDate = savedInstanceState.getString("DATE");
            saveStprice = savedInstanceState.getString("STPRICE");
            saveCP = savedInstanceState.getString("CP");
            saveBS = savedInstanceState.getString("BS");
            saveOptionID = savedInstanceState.getString("OPTIONID");
            spareFlag1 = true;
        }
    }

    /**
     * Returns the item_list position whose bracketed id equals str, or 0 when none matches; the
     * last match wins. When str has no item name, 5 trailing characters are cut if it contains
     * FF.IF, else 6 if it is longer than 6, e.g. "ABC123456" becomes "ABC".
     */
    private int GetItemSelect(String str) {
        int OSelect = 0;

        String item = "";


        for (int i = 0; i < EItemList.ITEMID.length; i++) {
            if (EItemList.ITEMID[i].equals(str)) {
                item = EItemList.ITEMNAME[i];
            }
        }

        if (item.equals("")) {
            if (str.contains("FF.IF"))
                str = str.substring(0, str.length() - 5);
            else if (str.length() > 6)
                str = str.substring(0, str.length() - 6);
        }

        if (item_list.length > 0) {
            for (int i = 0; i < item_list.length; i++) {
                // Entries must contain [ and ]; every entry built by getItemData does.
                String itemName = item_list[i].substring(item_list[i].indexOf("[") + 1, item_list[i].indexOf("]"));
                if (itemName.equals(str))
                    OSelect = i;
            }
        }

        return OSelect;
    }

    /**
     * Subscribes the code on push channel "e" and adds the telegram observer only when absent, so
     * repeated calls do not add it twice; doBackFunction deregisters the channel.
     */
    private void PushStock(String code) {
        PublishTelegram.getInstance().register("e", code);
        if (!NetworkManager.getInstance().hasObserver(telegramObserver))
            NetworkManager.getInstance().addObserver(telegramObserver);
    }

    // Maps the order type codes of the current item to their display names
    private void SetPRICETYPE() {
        if (eoItem2 != null && eoItem2.OTYPE != null) {
            String[] types = eoItem2.OTYPE.split(",");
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
                    // Codes outside the four known ones stay as they are and appear in the menu
                    // verbatim, e.g. "LMT,XYZ" gives 限價 and XYZ.
                    default:
                        break;
                }
            }
            pricetype_list = types;
            return;
        }
        // Without a quote or without OTYPE only limit and market are offered.
        pricetype_list = pricetype_o_list_source;
    }

    /**
     * Builds eoItem2 from a freshly parsed quote and re-registers the tick table for its market
     * type. Needs stockItem set, as callback does just before calling it.
     */
    private void TransSTKDATA(STKItem item) {
        eoItem2 = new EOItem();
        ITEM_ID = (String) item.specialTag.get("I_1");

        // Without an I_1 tag the id is derived from SelectID by cutting its last six characters; a
        // SelectID of six or fewer characters leaves ITEM_ID null.
        if (ITEM_ID == null) {
            if (SelectID != null && SelectID.length() > 6) {
                ITEM_ID = SelectID.substring(0, SelectID.length() - 6);
            }
        }

        // With the order box enabled the default price comes from TradeUtility.SetupDefaulePrice
        // over deal, buy, sell and yClose; otherwise the last deal is used.
        if (orderSetupEnabled) {
            if (stockItem != null)
                eoItem2.PRICE = tradeUtility.SetupDefaulePrice(item.deal, item.buy, item.sell, item.yClose, orderBox);
            else
                eoItem2.PRICE = "";
        } else {
            eoItem2.PRICE = item.deal;
        }
        // A prefilled price wins once; spareNames is then set to null, so later steps such as
        // UpdateItemData no longer see any prefill.
        if (spareNames != null && spareNames.length > 5 && spareNames[DATA_PRICE] != null && !spareNames[DATA_PRICE].equals("")) {
            eoItem2.PRICE = spareNames[DATA_PRICE];
            spareNames = null;
        }

        // JPOS starts as cSell and MPRICE as cBuy; when MPRICE shows as a fraction, JPOS becomes
        // cSell × MPRICE with an all-zero fraction cut, e.g. "2.000" becomes "2".
        eoItem2.JPOS = item.cSell;
        eoItem2.MPRICE = item.cBuy;
        if (CommonUtility.isShowFractionNumber(eoItem2.MPRICE)) {
            eoItem2.JPOS = MathUtility.mul(item.cSell, eoItem2.MPRICE);

            if (eoItem2.JPOS.matches("^\\d+\\.[0]+$"))
            	eoItem2.JPOS = eoItem2.JPOS.substring(0, eoItem2.JPOS.indexOf("."));
        }

        // 正規化數值格式, 小數部份全為 0 時移除小數點
        if(!TextUtils.isEmpty(eoItem2.JPOS)) {
            // Round-trips through float, e.g. "0.50" becomes "0.5" and "5" becomes "5.0" and then
            // "5"; a non-numeric JPOS throws NumberFormatException here.
            float jpos = Float.valueOf(eoItem2.JPOS);

            eoItem2.JPOS = String.valueOf(jpos);
            if (eoItem2.JPOS.matches("^\\d+\\.[0]+$"))
                eoItem2.JPOS = eoItem2.JPOS.substring(0, eoItem2.JPOS.indexOf("."));
        }
        eoItem2.OTYPE = (String) item.specialTag.get("I_E0");
        eoItem2.DAYTRADE = (String) item.specialTag.get("I_E1");
        eoItem2.TTYPE = (String) item.specialTag.get("I_0");

        // 以商品的最小下單單位更新 tick 資訊
        TickInfoUtil.getInstance().removeTickInfo(stockItem.marketType, TickType.asTickType(stockItem.marketType));
        // Tick rule string "0,99999,step" where step is JPOS ÷ MPRICE; the previous entry for the
        // market type is removed first so the item's step replaces it.
        String tickInfo = "0" + "," + "99999" + "," + MathUtility.div(eoItem2.JPOS, eoItem2.MPRICE);

        TickInfoUtil.getInstance().addTickInfo(stockItem.marketType, tickInfo, TickType.asTickType(stockItem.marketType));
    }

    /**
     * Validates the form in a fixed order and alerts only the first failure: price, side, touch
     * price for stop types, volume and its limit, expiry, then certificate and the MLS stop rules.
     * Returns whether a certificate exists, or true when the account needs none.
     */
    private boolean checkInput() {
        boolean isCertificateExist = false;
        String price = priceInput.getText().toString().trim();
        if (price.equals("") || price.equals("0")) {// 錯誤
            showAlert(ACCInfo.getMessage("O_P_EMPTY"));

            return false;
        }

        // BS is recomputed from the radio group on every check, so the order uses the side shown
        // at confirm time.
        BS = "";
        if (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_buy) { // 買
            BS = "B";
            bsText2 = "買進";
        } else if (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_sell) { // 賣
            BS = "S";
            bsText2 = "賣出";
        }

        if (BS.equals("") || BS.equals("--")) {
            showAlert("請選擇買賣別!!");
            return false;
        }

        String typeMode = BTN_PRICE.getText().toString();
        if (typeMode.equals("停損限價") || typeMode.equals("停損市價")) {
            String TouchPrice = ET_TOUCH_PRICE.getText().toString().trim();
            if (TouchPrice.equals("") || TouchPrice.equals("0")) {// 錯誤
                showAlert(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
        }

        // Volume must be a whole number, since Integer.parseInt throws on text such as "1.5"; the
        // EO_ORDER_LIMIT message must parse as a number too.
        String vol = quantityInput.getText().toString().trim();
        String volLimit = ACCInfo.getMessage("EO_ORDER_LIMIT");
        if (vol.equals("") || vol.equals("0")) { // 錯誤
            showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
            return false;
        }

        if (Integer.parseInt(vol) > Integer.parseInt(volLimit)) {
            showAlert(ACCInfo.getMessage("EO_ORDER_OUT_OF_RANGE").replaceFirst("[0]", String.valueOf(volLimit)));
            return false;
        }

        String date = TV_DATE.getText().toString().trim();
        if (date.equals("") || date.equals("--")) {
            showAlert(ACCInfo.getMessage("GO_DATESET_ERROR"));

            return false;
        }

        // When a certificate is needed but missing, the user is sent either to the TPLoginCallback
        // CA check (first REDIRECT_CAAPPLY value "Y") or to the download dialog; either way the
        // method returns false.
        if (userInfo.getSelectECUserDetailInfo().isNeedCA()) {
            isCertificateExist = CertificateUtility.checkCertSerialExit(activity, tpProdId, userInfo
                    .getID());

            if (!isCertificateExist) {
                String redirect = null;
                if (tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
                    redirect = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
                }

                if (redirect != null && redirect.equals("Y")) {
                    TPLoginInfo tpLoginInfo = new TPLoginInfo();
                    tpLoginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                    tpLoginInfo.TimeMargin = CommonUtility.getMargin();
                    tpLoginInfo.PhoneModel = PhoneInfo.model;
                    tpLoginInfo.PhoneIMEI = PhoneInfo.imei;

                    TPLoginCallback tpLoginCallback = new TPLoginCallback(tpLibAdapter.TLHelper,
                            tpLoginInfo, tpLibAdapter.fingerTouchHelper);

                    tpLoginCallback.checkCAStatus();
                } else {
                    showDownloadCADialog();
                }
            }
        } else {
            isCertificateExist = true;
        }

        // Only for product id MLS, in any letter case, are stop types checked against a reference
        // price: the last deal or, when deal is null, empty or "0", yClose.
        boolean useMsgDataType = false;
        if (accInfo.getTPProdID().toUpperCase().equals("MLS")) {
            useMsgDataType = true;
        }

        if (useMsgDataType && (typeMode.equals("停損限價") || typeMode.equals("停損市價"))) {
            // Buy stop: the touch price must be at or above the reference, and a buy stop-limit
            // also needs its limit price strictly above the touch price. E.g. reference 10 and
            // touch 9 fails MSG1; touch 11 with limit 11 fails MSG2.
            if (BS.equals("B")) {
                String TP = getTPRICE();
                String Deal = stk.get(0).deal;
                String day = stk.get(0).yClose;
                if (stk.get(0).deal == null || stk.get(0).deal.equals("") || stk.get(0).deal.equals("0")) {
                    Deal = day;
                }
                if ((Double.parseDouble(TP) >= Double.parseDouble(Deal)) == false) {
                        showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG1"));
                    return false;
                }
                //觸價 > 委托價
                if (typeMode.equals("停損限價") && (Double.parseDouble(getPRICE()) <= Double.parseDouble(getTPRICE()))) {
                    showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG2"));
                    return false;
                }
            } else if (BS.equals("S")) {
                // Sell stop mirrors it: the touch price must be at or below the reference, and a
                // sell stop-limit needs its limit price strictly below the touch price.
                String TP = getTPRICE();
                String Deal = stk.get(0).deal;
                String day = stk.get(0).yClose;
                if (stk.get(0).deal == null || stk.get(0).deal.equals("") || stk.get(0).deal.equals("0")) {
                    Deal = day;
                }
                if ((Double.parseDouble(TP) <= Double.parseDouble(Deal)) == false) {
                        showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG3"));
                    return false;
                }
                //触价 < 委托价
                if (typeMode.equals("停損限價") && (Double.parseDouble(getPRICE()) >= Double.parseDouble(getTPRICE()))) {
                    showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG4"));
                    return false;
                }
            }
        }

        return isCertificateExist;
    }

    /**
     * Linear scan for the first key whose value equals value, or "" when none does; map values
     * must not be null.
     */
    private String findMapKeyByValue(Map<String, String> map, String value) {
        String key = "";
        for (Map.Entry<String, String> entry : map.entrySet()) {
            key = entry.getKey();
            if (entry.getValue().equals(value))
                return key;
        }
        return "";
    }

    /**
     * Inflates the order view through the base class, wires every control and sets the default
     * side; a fresh screen also starts the catalog download, while a restored one waits for
     * onNetworkStatusChanged2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        initView();
        initPriceView();
        setBest5View();

        TextView tvFunctionTitle = (TextView) actionBarView.findViewById(R.id.tv_function_title);
        tvFunctionTitle.setText(ACCInfo.getMessage("EO_TRADE_OPTION_TITLE"));

        ((TextView) orderView.findViewById(R.id.tv_market)).setOnClickListener(btn_market_select);
        TV_ITEM = (TextView) orderView.findViewById(R.id.tv_item);
        TV_ITEM.setOnClickListener(btn_item_select);

        RG_BS = (SegmentedRadioGroup) orderView.findViewById(R.id.eo_rg_bs);
        RG_BS.setOnCheckedChangeListener(rg_BS);

        BTN_PRICE = (Button) orderView.findViewById(R.id.btn_price);
        // Shows pricetype_list as a menu; the chosen entry drives setPriceView and the button
        // label, which checkInput and buildTradeInfo later read as the price type.
        BTN_PRICE.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] priceitem = pricetype_list;
                String Message = ACCInfo.getMessage("MSG_FUNC");
                caDialog = DialogUtility.showMenuAlertDialog(activity, priceitem, Message, false, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BTN_PRICE.setText(pricetype_list[position]);
                        String type = pricetype_list[position];
                        // setPriceView writes 限價 or 市價 onto the button, so the stop label is
                        // written back afterwards.
                        if (type.equals("停損限價") || type.equals("停損市價")) {
                            setPriceView(type.equals("停損限價") ? PRICE_LIMIT : PRICE_MARKET);
                            BTN_PRICE.setText(type);
                        } else {
                            // Other entries are passed by position: 0 or 1 select PRICE_LIMIT or
                            // PRICE_MARKET, 2 selects PRICE_RANGE and shows pricetype_list[2],
                            // higher positions get the default limit layout.
                            setPriceView(type.equals("市價") ? PRICE_MARKET : type.equals("限價") ? PRICE_LIMIT : position);
                        }
                        caDialog.dismiss();
                    }
                });
                caDialog.show();
            }
        });

        priceInput = (EditText) orderView.findViewById(R.id.eo_et_price);
        priceInput.addTextChangedListener(priceWatcher);
        ET_TOUCH_PRICE = (EditText) orderView.findViewById(R.id.eo_et_touch_price);

        // Tapping the price field empties it so a new price can be typed.
        priceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceInput.setText("");
            }
        });
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // 加減號
        BaseTrade.ButtonListener buttonListener = new BaseTrade.ButtonListener();
        ((ImageButton) orderView.findViewById(R.id.eo_btn_price_add)).setOnTouchListener(buttonListener);
        ((ImageButton) orderView.findViewById(R.id.eo_btn_price_dec)).setOnTouchListener(buttonListener);

        orderView.findViewById(R.id.eo_btn_touch_price_dec).setOnClickListener(listen_decrease_touchprice);
        orderView.findViewById(R.id.eo_btn_touch_price_add).setOnClickListener(listen_increase_touchprice);

        // button事件
        orderView.findViewById(R.id.eo_option_tr_item1).setOnClickListener(btn_select_date);

        quantityInput = (EditText) orderView.findViewById(R.id.eo_et_vol);
        quantityInput.setText("1");
        quantityInput.addTextChangedListener(emptyWatcher);
        ((ImageButton) orderView.findViewById(R.id.eo_btn_vol_add)).setOnTouchListener(buttonListener);
        ((ImageButton) orderView.findViewById(R.id.eo_btn_vol_dec)).setOnTouchListener(buttonListener);

        TV_DATE = (TextView) orderView.findViewById(R.id.tv_date);
        TV_STPRICE = (TextView) orderView.findViewById(R.id.tv_stprice);
        TV_CP = (TextView) orderView.findViewById(R.id.tv_cp);

        // Default side from the order box as getDefaultBS() − 1, so 2 gives "1" (buy), 3 gives "2"
        // (sell) and other values clear it; otherwise from accInfo.getBSMODE(). With the box
        // enabled and prefill present, it is set only while no quote is loaded.
        if (orderSetupEnabled) {
            if (spareNames == null) {
                if (orderBox.isEnable(0)) {
                    SetupDefBS(String.valueOf(orderBox.getDefaultBS() - 1));
                } else {
                    SetupDefBS(accInfo.getBSMODE());
                }
            } else if (stk == null) {
                SetupDefBS(accInfo.getBSMODE());
            }
        } else {
            SetupDefBS(accInfo.getBSMODE());
        }

        // A restored screen skips this; onNetworkStatusChanged2 posts the same message once the
        // server connects.
        if (!spareFlag1) {
            INIT_STATE = 1;
            init_handler.sendEmptyMessage(HANDLE_INIT_OVERSEAS_OPTION_DATA);
        }

        return orderView;
    }

    /**
     * Resubscribes push updates for the chosen item; the message is ignored while no quote is
     * loaded.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!TextUtils.isEmpty(SelectID))
            stk_handler.sendEmptyMessage(HANDLE_ORDER_PUSH);
    }

    /**
     * Saves what onCreate reads back: side as "B", "S" or "", and the composed contract code under
     * OPTIONID, which the next GETOPTEX reply queries again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(SelectID != null)
            outState.putString("IDCODE", SelectID);
        outState.putInt("MARKET", selectMarket);
        outState.putInt("ITEM", selectItem);
        outState.putString("DATE", TV_DATE.getText().toString());
        outState.putString("STPRICE", TV_STPRICE.getText().toString());
        outState.putString("CP", TV_CP.getText().toString());
        outState.putString("BS",
                RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_buy ? "B" :
                        RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_sell ? "S" : "");
        outState.putString("OPTIONID", OptionSelectIdCode);

    }

    /**
     * Leaves push channel "e" when going back.
     */
    @Override
    public void doBackFunction() {
        super.doBackFunction();
        PublishTelegram.getInstance().deregister("e");
    }

    //==================button op ======================//

    @SuppressLint("InflateParams")
    @Override
    public void doConfirm() {
        // 檢查商品是否可交易
        boolean itemIsTradable = (stk == null || stk.size() != 1 || stk.get(0) == null) ? true : false;

        // The tradability lookup runs only when stk holds exactly one non-null quote; without a
        // quote it is skipped. An "N" verdict shows its message, or ITEM_NOT_TRADABLE when that is
        // empty.
        if (!itemIsTradable) {
            String[] tradeMessage = EO_Setup.getOsfTradeMessage(stk.get(0));
            if (tradeMessage != null && tradeMessage[0].equals("N")) {
                String tmpMessage = tradeMessage[1];

                if (tmpMessage == null || tmpMessage.equals(""))
                    tmpMessage = ACCInfo.getMessage("ITEM_NOT_TRADABLE");
                showAlert(tmpMessage);

                return;
            }
        }
        // sending stays true until clearflag or a failed check resets it, so a second tap while an
        // order is in flight only shows a toast.
        if (!sending) {
            sending = true;
        } else {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
            return;
        }

        if (!checkInput()) {
            sending = false;
            return;
        }

        // tradeInfo is then shared by the dialogs, the password steps, signing and SendTPCommand.
        tradeInfo = buildTradeInfo(orderView);

        // Confirmation header: its background follows the side, and the LinearLayout02 body is
        // removed below so only the summary text shows.
        headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);

        if (tradeInfo.getBS().trim().equals("B"))
            headerView.setBackgroundColor(0xFFFEE2E3);
        else if (tradeInfo.getBS().trim().equals("S"))
            headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());

        ((TextView) headerView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
        showAccountInfo(headerView);

        String msg = "";
        msg += "交易所：" + exName + "\n";
        msg += "商品：" + tradeInfo.getText_Stock() + "\n";
        msg += "履約月：" + tradeInfo.getSDate() + "\n";
        msg += "買賣：" + tradeInfo.getText_BS() + "\n";

        // The position type line appears only when a position type list exists.
        if (otrade_list != null) {
            msg += "履約價：" + tradeInfo.getSTPRICE() + "\n";
            msg += "買賣權：" + tradeInfo.getText_FCP1() + "\n";
            msg += "倉別：" + tradeInfo.getText_FKIND() + "\n";
        } else {
            msg += "履約價：" + tradeInfo.getSTPRICE() + "\n";
            msg += "買賣權：" + tradeInfo.getText_FCP1() + "\n";
        }
        msg += "類別：" + BTN_PRICE.getText().toString() + "\n";

        if (tradeInfo.getText_Price().equals("市價"))
            msg += "價格：" + tradeInfo.getText_Price() + "\n";
        else
            msg += "價格：" + tradeInfo.getText_Price() + "\n";

        // Touch price line only for stop types, whose ETOUCH1 is non-empty.
        if (!tradeInfo.getETOUCH1().equals("")) {
            msg += ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + "\n";
        }

        msg += "數量：" + tradeInfo.getText_Vol() + "口";

        TextView tv = (TextView) headerView.findViewById(R.id.TV_Data);
        tv.setText(msg);

        LinearLayout body = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
        ((ViewGroup) (body.getParent())).removeView(body);

        // With the order box enabled and its confirm switch off, the dialog is skipped and the
        // password route runs at once, with confirming keeping it from running twice; without the
        // order box the dialog always shows.
        if (orderSetupEnabled) {
            if (orderBox.getComfirmStatu()) {
                ComfirmDialog();
            } else {

                if (!confirming) {
                    confirming = true;

                    // Password route, the same as in ComfirmDialog: order-box password check
                    // first; else, when the TP password applies, a stored password is used if the
                    // hide-dialog preference exists, otherwise TPPWD_Dialog asks; else
                    // CAPWD_Dialog when CAPWD is non-zero, or a direct send.
                    if (orderBox != null && orderBox.isEnable(14)) {
                        checkOrderPasswordAndSend();
                    } else if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isEOUseTPWD()) {
                        String dialogHidePreferenceKey = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                        if (DB_Utility.getPreference(activity, dialogHidePreferenceKey) != null) {

                            // Stored password bytes are read under the TWPD key of the current
                            // user.
                            byte[] b = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                            tradeInfo.setTPpwd(IOUtility.readString(b));
                            SendOrder();

                        } else {
                            TPPWD_Dialog();
                        }
                    } else {
                        if(TPParameters.getInstance().getCAPWD() != 0)
                            CAPWD_Dialog();
                        else
                            SendOrder();
                    }
                }
            }
        } else {
            ComfirmDialog();
        }
    }

    /**
     * Shows the built header in a non-cancelable confirmation; OK runs the password route, while
     * Cancel and the back key reset the flags so doConfirm can run again.
     */
    private void ComfirmDialog() {
        caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).setView(headerView).setTitle("委託確認").setCancelable(false).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                TradeUtility.getInstance();
                // A double tap ends the attempt: flags are reset and nothing is sent.
                if (TradeUtility.isFastDoubleClick()) {
                    clearflag();
                    return;
                }

                if (!confirming) {
                    confirming = true;

                    if (orderBox != null && orderBox.isEnable(14)) {
                        checkOrderPasswordAndSend();
                    } else if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isEOUseTPWD()) {
                        String dialogHidePreferenceKey = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                        if (DB_Utility.getPreference(activity, dialogHidePreferenceKey) != null) {

                            byte[] b = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                            tradeInfo.setTPpwd(IOUtility.readString(b));
                            SendOrder();

                        } else {
                            TPPWD_Dialog();
                        }
                    } else {
                        if(TPParameters.getInstance().getCAPWD() != 0)
                            CAPWD_Dialog();
                        else
                            SendOrder();
                    }
                }
            }

        }).setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearflag();
            }

        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns false so the key still reaches the dialog's own handling after the flags
                // are reset.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearflag();
                }
                return false;
            }

        }).create();

        caDialog.show();
    }

    /**
     * Builds the order telegram from tradeInfo and sends it to TP_SERVER with this as the
     * callback; callback handles the reply under funcID W1701.
     */
    private void SendTPCommand() {
        String tp = "";
        String ac = userInfo.getSelectECUserDetailInfo().getAC();

        boolean checkAC = tradeInfo.getText_Account().contains(ac);

        // Aborts unless the shown account text contains the selected AC, signing left confirming
        // true and a volume is present; the account case names the AC, the others ask to check the
        // certificate.
        if (checkAC == false || confirming == false || tradeInfo.getVol().equals("")) {
            if (checkAC == false) {

                String msg = "下單程序失敗";
                msg += ",下單帳號[" + ac + "]";
                showAlert(msg);
            } else {
                showAlert("下單程序失敗,請確認您的憑證是否正常!!");
            }
            clearflag();
            stopProgressDialog();
            return;
        }

        long margin = CommonUtility.getMargin();
        String SN = "G:" + tpProdId;

        tp = TPTelegram.doEOTradeNew(userInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, margin, SN);
        //clear
        tradeInfo.setVol("");

        // The volume was emptied right after building the telegram, so sending the same tradeInfo
        // again fails the volume check.
        unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), tp, this);
    }

    /**
     * Signs the order when the account needs a certificate: a customization hook may take over;
     * otherwise a configured RAWEO format lays out the raw data, else RawDataExceptions builds it
     * from a RawDataObj. A signing exception clears confirming, which SendTPCommand then rejects.
     */
    @Override
    public void RunSignData() {
        if (customizationRawDataAndSignCA()) {
            return;
        }
        if (userInfo.getSelectECUserDetailInfo().isNeedCA()) {
            Hashtable<String, String> rawEO = TPParameters.getInstance().getRAWEO();
            if (rawEO != null) {
                // Certificate serial, CN and OU are set on tradeInfo before TradeHelper lays out
                // the raw data from it.
                String rawDataFormat = buildRawData(3, TPParameters.getInstance().getRAWEO());
                new Base64();
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID()));
                String rawData = TradeHelper.setupRawDataFromString(tradeInfo, rawDataFormat);
                FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
                try {
                    tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), rawData,
                            TPParameters.getInstance().getP7() == 1));
                } catch (Exception e) {
                    confirming = false;
                }
            } else {
                // Account, item, expiry, volume, side and a yyyyMMddHHmmss timestamp go into the
                // object; MLS also adds price type, day trade flag, password and three price and
                // touch levels.
                RawDataObj rawDataObj = new RawDataObj();
                rawDataObj.setAccount_type(userInfo.getSelectECUserDetailInfo().getTYPE());
                rawDataObj.setAccount_BID(userInfo.getSelectECUserDetailInfo().getBID());
                rawDataObj.setAccount_AC(userInfo.getSelectECUserDetailInfo().getAC());
                rawDataObj.setAccount_ID(userInfo.getID());
                rawDataObj.setAccount_ip(userInfo.getIP());
                rawDataObj.setFo_Item(tradeInfo.getStockID());
                rawDataObj.setFo_Date1(tradeInfo.getSDate());
                rawDataObj.setFo_Vol(tradeInfo.getVol());
                rawDataObj.setFo_BS1(tradeInfo.getBS());
                rawDataObj.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
                if (accInfo.getTPProdID().toUpperCase().equals("MLS")) {
                    rawDataObj.setFo_PriceType(BTN_PRICE.getText().toString());
                    rawDataObj.setDAYTRADE(tradeInfo.getDAYTRADE());
                    rawDataObj.setAccount_PW(userInfo.getPWD());
                    rawDataObj.setPRICE(tradeInfo.getEORDERPRICE1());
                    rawDataObj.setPRICE_M(tradeInfo.getEORDERPRICE2());
                    rawDataObj.setPRICE_S(tradeInfo.getEORDERPRICE3());
                    rawDataObj.setTOUCH_PRICE(tradeInfo.getETOUCH1());
                    rawDataObj.setTOUCH_PRICE_M(tradeInfo.getETOUCH2());
                    rawDataObj.setTOUCH_PRICE_S(tradeInfo.getETOUCH3());
                }
                // Set just before getRawData; the first element of its result is replaced by
                // TradeHelper's layout and signed.
                RawDataExceptions.raw_data = rawDataObj;
                String[] rawData = RawDataExceptions.getRawData(getContext(), tpProdId, "11", CommonUtility.getMargin());
                new Base64();
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID()));
                rawData[0] = TradeHelper.setupRawData(tradeInfo, rawData);
                try {
                    tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), rawData[0],
                            tpParameters.getP7() == 1));
                } catch (Exception e) {
                    e.printStackTrace();
                    confirming = false;
                }
            }
        }
    }

    /**
     * Disables the confirm button and signs first, then sends only if the user has a password; an
     * empty password shows a toast and resets the flags.
     */
    @Override
    public void SendOrder() {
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
     * Copies the form into a new TradeInfo: account text, mark, item, expiry, side, position type,
     * strike, call/put tag and the price fields chosen by the price type label.
     */
    @Override
    protected TradeInfo buildTradeInfo(View view) {
        TradeInfo info = new TradeInfo();
        info.setText_Account(accountTitleView.getText().toString());
        info.setMARK(EO_MARK);
        info.setStockID(ITEM_ID);
        info.setText_Stock(TV_ITEM.getText().toString());
        info.setSDate(TV_DATE.getText().toString());
        info.setText_BS(bsText2);
        info.setBS(BS);
        // The checked position label is looked up in tpParameters.getEOOTRADE(); if that throws,
        // the label text itself is sent.
        if (otrade_list != null) {
            int position = RG_OTRADE.getSelectedItemPosition();
            String otrade = ((RadioButton) RG_OTRADE.getChildAt(position)).getText().toString();
            try {
                info.setEOTRADE(tpParameters.getEOOTRADE().get(otrade));
            } catch (Exception e) {
                info.setEOTRADE(otrade);
                e.printStackTrace();
            }
            info.setText_FKIND(otrade);
        } else {
            info.setEOTRADE("");
            info.setText_FKIND("");
        }
        info.setSTPRICE(TV_STPRICE.getText().toString());
        // TV_CP must carry its C or P tag, set by the option picker, prefill or restore, before an
        // order is built.
        info.setCAPU(TV_CP.getTag().toString());
        info.setText_FCP1(TV_CP.getText().toString());

        String priceType = BTN_PRICE.getText().toString();
        String textPrice = "市價";
        String orderPrice = "M";
        String touchPrice;
        // Price per type: 限價 takes the input and falls through to an empty touch price; 市價 sends M
        // with text 市價; 停損市價 keeps M and adds the touch price; 停損限價 sends both; any other label
        // sends all three empty.
        switch (priceType) {
            case "限價":
                textPrice = priceInput.getText().toString().trim();
                orderPrice = priceInput.getText().toString().trim();
                // fall through
            case "市價":
                touchPrice = "";
                break;
            case "停損市價":
                touchPrice = ET_TOUCH_PRICE.getText().toString().trim();
                break;
            case "停損限價":
                textPrice = priceInput.getText().toString().trim();
                orderPrice = priceInput.getText().toString().trim();
                touchPrice = ET_TOUCH_PRICE.getText().toString().trim();
                break;
            default:
                orderPrice = "";
                touchPrice = "";
                textPrice = "";
                break;
        }
        info.setText_Price(textPrice);
        info.setEORDERPRICE1(orderPrice);
        info.setEORDERPRICE2("");
        info.setEORDERPRICE3("");
        info.setETOUCH1(touchPrice);
        info.setETOUCH2("");
        info.setETOUCH3("");
        info.setText_Vol(quantityInput.getText().toString().trim());
        info.setVol(quantityInput.getText().toString().trim());
        return info;
    }

    /**
     * Routes every reply to this screen's requests by funcID; peterCode and gatewayCode must both
     * be 0, else the message is alerted and the flags reset. The progress dialog is closed in
     * every case.
     */
    @Override
    public void callback(TelegramData result) {

        if (result.peterCode == 0 && result.gatewayCode == 0) {

            // parse tp
            TPTelegramData ftd = TPParse.parseTelegram(activity, result);

            // First catalog reply: a parsable reply moves INIT_STATE to 2 and builds the view even
            // when a STATUS 2 reply is skipped because a catalog is already loaded.
            if (ftd.funcID.equals("GETFILE") && INIT_STATE == 1) {
                Bundle bundle = ParserTelegram.parseFile(result.content);
                if (bundle != null) {
                    INIT_STATE = 2;

                    // STATUS 2 replies are skipped unless the catalog is not loaded yet; the view
                    // is still initialised.
                    if (bundle.getByte("STATUS") != 2 || MarketData_O == null) {
                        parseFileData(result);
                    }
                    init_handler.sendEmptyMessage(HANDLE_INIT_VIEW);
                }
            } else if (ftd.funcID.equals("GETFILE") && INIT_STATE == 2) {
                // Later GETFILE replies, such as the detail files from eo_options_getrange; a
                // STATUS 2 reply is not parsed, so the expiry list is not refreshed and option
                // data is not requested.
                Bundle bundle = ParserTelegram.parseFile(result.content);
                if (bundle != null) {
                    INIT_STATE = 2;

                    if (bundle.getByte("STATUS") != 2) {
                        parseFileData(result);
                    }
                }
            } else if (ftd.funcID.equals("GETSTK")) {
                // Quote reply: an error text is alerted; a quote becomes the single entry of stk,
                // is converted by TransSTKDATA, shown, and subscribed for push a second later.
                stockItem = new STKItem();
                stockItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(result.content)).list.get(0);
                if (stockItem != null && stockItem.error != null && !stockItem.error.equals("")) {
                    showAlert(stockItem.error);
                } else {
                    if(stockItem != null){
                        stk = new ArrayList<>();
                        stk.add(stockItem);
                        TransSTKDATA(stockItem);

                        stk_handler.sendEmptyMessage(HANDLE_UPDATE_ITEM_DATA);
                        stk_handler.sendEmptyMessageDelayed(HANDLE_ORDER_PUSH, 1000);
                    } else {
                        String tmpString = activity.getResources().getString(R.string.no_find_product);
                        showProgressDialog(tmpString);
                    }
                }
            } else if (ftd.funcID.equals("GETOPTEX")) {
                // Option data reply: once stored, a prefilled or restored contract code is
                // queried; the restored one is consumed so later replies do not query it again.
                optionData = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(result.content));
                if (optionData != null) {
                    if (spareFlag0 && spareNames != null) {
                        if (spareNames[DATA_IDCODE] != null && !spareNames[DATA_IDCODE].equals("")) {
                            OptionSelectIdCode = spareNames[DATA_IDCODE];
                            stk_handler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
                        }

                    }
                    if (!saveOptionID.equals("")) {
                        OptionSelectIdCode = saveOptionID;
                        saveOptionID = "";
                        stk_handler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
                    }

                } else {
                    ToastUtility.showMessage(activity, result.message);
                }
            } else if (ftd.funcID.equals("W1701")) {

                // Order reply: the account message or O_DONE is shown, unless ACTIVE_POP_MSG hands
                // it to sendActiveMsg; then the form is cleared or only the flags reset, as
                // clearDataAfterOrder decides.
                AccountsObject account = (AccountsObject) ftd.tp;

                if (accInfo.isACTIVE_POP_MSG()) {
                    sendActiveMsg(account);
                } else {
                    String msg;
                    if (account.getMSG() != null) {
                        msg = account.getMSG();
                        showAlert(msg);
                    } else {
                        msg = ACCInfo.getMessage("O_DONE");
                        showAlert(msg);
                    }
                }

                if (clearDataAfterOrder())
                    stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
                else
                    clearflag();


            }

        } else {
            if (result.message != null && result.message.length() > 0) {
                showAlert(result.message);
            }
            clearflag();
        }

        stopProgressDialog();
    }

    @Override
    public void callbackTimeout() {
        clearflag();
        stopProgressDialog();
        ToastUtility.showMessage(activity, "callbackTimeout !! ");
    }

    /**
     * Market menu: the picked position indexes both emarket_list and the catalog id list, the item
     * list is rebuilt and the form is cleared.
     */
    private View.OnClickListener btn_market_select = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            caDialog = DialogUtility.showMenuAlertDialog(activity, emarket_list, "選擇交易所", true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectMarket = position;
                    String[] eoid = eoHelp.getCatalogIdList();
                    if (eoid != null) {
                        exName = emarket_list[position];
                        EO_MARK = eoid[position];
                        TV_MARKET.setText(exName);
                        getItemData(EO_MARK);
                    }
                    // clearViewData(false) leaves out the SetupDefBS reset, yet it still clears
                    // the side radio group.
                    clearViewData(false);
                    caDialog.dismiss();

                }
            });
            caDialog.show();
        }
    };

    /**
     * Item menu: picks an item, collects its expiry dates, requests its detail file and drops the
     * old quote so the next one comes from the new item.
     */
    private View.OnClickListener btn_item_select = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            caDialog = DialogUtility.showMenuAlertDialog(activity, item_list, "選擇商品", true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectItem = position;
                    // An empty item list disables the confirm button and shows the message in the
                    // progress dialog.
                    if (EItemList.count < 1) {
                        orderView.findViewById(R.id.But_Confirm).setEnabled(false);
                        showProgressDialog("此交易所無可交易商品!不可下單!");
                        return;

                    } else {
                        orderView.findViewById(R.id.But_Confirm).setEnabled(true);
                    }

                    if (item_list != null) {
                        priceInput.setText("");
                        // A prefill array of six or more entries puts its price back in.
                        if (spareNames != null && spareNames.length >= 6) {
                            priceInput.setText(spareNames[DATA_PRICE]);
                        }
                        // 名稱中含有[]時, 去除[]後的字串
                        String itemName = item_list[position];
                        if (itemName.contains("["))
                            itemName = itemName.substring(0, itemName.indexOf("["));
                        // Dates of every EItemList entry whose name matches are joined with ";",
                        // and ITEM_ID takes the id of the last match.
                        String itemDate = "";
                        for (int i = 0; i < EItemList.count; i++) {
                            if (EItemList.ITEMNAME[i].trim().equals(itemName.trim())) {
                                if (!itemDate.equals(""))
                                    itemDate += (";" + EItemList.ITEMDATE[i]);
                                else
                                    itemDate = EItemList.ITEMDATE[i];
                                ITEM_ID = EItemList.ITEMID[i];
                            }
                        }

                        set_month_list(itemDate);
                        TV_ITEM.setText(item_list[position]);

                    }

                    {
                        // The item_list position is used as the EItemList index, which holds
                        // because both are built in the same order.
                        eo_options_getrange(EItemList.ITEMTYPE[position]);
                    }
                    // Without prefill, the order box's default volume applies when option 5 and
                    // its switch are on.
                    if (spareNames == null && orderSetupEnabled && orderBox.isEnable(5) && orderBox.getSwitchStatu()) {
                        quantityInput.setText(orderBox.getEODefaultVol());
                    }

                    switchItemView();
                    caDialog.dismiss();

                }
            });
            caDialog.show();
        }
    };

    /**
     * Highlights the checked side in white and tints the form; -1 (cleared) unchecks both and uses
     * the neutral background.
     */
    private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            ((RadioButton) (orderView.findViewById(R.id.eo_rb_sell))).setTextColor(0xFFA3AEB2);
            ((RadioButton) (orderView.findViewById(R.id.eo_rb_buy))).setTextColor(0xFFA3AEB2);

            if (checkedId == R.id.eo_rb_buy) {  // 買
                ((RadioButton) (orderView.findViewById(R.id.eo_rb_buy))).setChecked(true);
                ((RadioButton) (orderView.findViewById(R.id.eo_rb_buy))).setTextColor(Color.WHITE);
                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
            } else if (checkedId == R.id.eo_rb_sell) {
                ((RadioButton) (orderView.findViewById(R.id.eo_rb_sell))).setChecked(true);
                ((RadioButton) (orderView.findViewById(R.id.eo_rb_sell))).setTextColor(Color.WHITE);
                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
            } else if (checkedId == -1) {
                ((RadioButton) (orderView.findViewById(R.id.eo_rb_buy))).setChecked(false);
                ((RadioButton) (orderView.findViewById(R.id.eo_rb_sell))).setChecked(false);
                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNoneColor));
            }
        }
    };

    /**
     * Accepts only an optional minus sign, digits and an optional fraction, e.g. "12" or "-3.5";
     * "", "1." or 市價 show a toast and empty the field. Valid values step one tick up through
     * setMasurePrice.
     */
    @Override
    public void buttonEventPriceAdd() {
        if (priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$") == false) {
            Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();

            priceInput.setText("");
            return;
        } else {
            if (priceInput.getText() != null && !priceInput.getText().toString().equals("市價")) {
                if (priceInput.getText().toString().trim().equals(""))
                    priceInput.setText("1");
                else {
                    // boundaryMode tells masurePrice the direction: 1 up, any other value down.
                    boundaryMode = 1;
                    setMasurePrice();
                }
            }
        }
    }

    @Override
    public void buttonEventPriceDec() {
        if (priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$") == false) {
            Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
            priceInput.setText("");
            return;
        } else {
            if (priceInput.getText() != null) {
                if (priceInput.getText().toString().trim().equals(""))
                    priceInput.setText("1");
                else {
                    if (!priceInput.getText().toString().trim().equals("市價")) {
                        boundaryMode = 2;
                        setMasurePrice();
                    }
                }
            }
        }
    }

    /**
     * Steps the volume up by one; below 1 it becomes 1. Non-integer text makes Integer.parseInt
     * throw.
     */
    @Override
    public void buttonEventVolAdd() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals(""))
                quantityInput.setText("1");
            else {
                int vol = Integer.parseInt(quantityInput.getText().toString());
                if (vol < 1) {
                    quantityInput.setText("1");
                } else {
                    vol++;
                    quantityInput.setText(String.valueOf(vol));
                }
            }
        }

    }

    /**
     * Steps the volume down but never below 1: "3" becomes "2", "1" or "0" become "1".
     */
    @Override
    public void buttonEventVolDec() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals(""))
                quantityInput.setText("1");
            else {
                int vol = Integer.parseInt(quantityInput.getText().toString());
                if (vol <= 1) {
                    quantityInput.setText("1");
                } else {
                    vol--;
                    quantityInput.setText(String.valueOf(vol));
                }
            }
        }
    }

    /**
     * Replaces the price with the next tick in the boundaryMode direction and resets its colour to
     * white.
     */
    private void setMasurePrice() {
        String price = priceInput.getText().toString();
        price = masurePrice(price);
        priceInput.setText(price);
        priceInput.setTextColor(Color.WHITE);
    }

    /**
     * Returns the input unchanged when no quote is loaded or it is empty; otherwise
     * TradeUtility.getNextTickPrice steps it by the quote's tick rules.
     */
    private String masurePrice(String priceStr) {
        if(stockItem == null){
            return priceStr;
        }

        if (priceStr.equals("")) {
            return priceStr;
        }

        String theNextPrice = "";
        theNextPrice = TradeUtility.getNextTickPrice(priceStr, stockItem, boundaryMode == 1 ? TradeUtility.PriceChangeType.increase : TradeUtility.PriceChangeType.decrease);

        return theNextPrice;
    }

    /**
     * Hands the tick rows to stk_handler under what 99 so updateTickData runs on the handler's
     * thread.
     */
    @Override
    protected void updateTickRows(ArrayList<String[]> ticks) {
        Message msg = new Message();
        // What 99 fills the tick rows of the price view (updateTickData) on stk_handler.
        msg.what = 99;
        msg.obj = ticks;
        stk_handler.sendMessage(msg);
    }

    /**
     * Push updates for other codes are ignored; a matching one is merged into stockItem, then tick
     * rows and the best five view are refreshed through stk_handler.
     */
    @Override
    public void pushStockData(STKItem item) {
        if (stockItem != null && stockItem.code.equals(item.code)) {
            STKItemUtility.updateItem(stockItem, item);
            updateTickRows(stockItem.tick);

            stk_handler.sendEmptyMessage(HANDLE_GET_PUSH);
        }
    }

    /**
     * Sets the price field and label for a mode, enabling the price +/− buttons only for the limit
     * and default modes.
     */
    private void setPriceView(int s_list) {
        switch (s_list) {
            case PRICE_LIMIT:
                StringBuffer limitPriceStr = new StringBuffer("");

                // Limit mode starts from the quote's default price, or empty before a quote loads.
                if (eoItem2 != null) {
                    limitPriceStr.append(eoItem2.PRICE);
                }

                setPriceText(false, limitPriceStr);
                BTN_PRICE.setText("限價");
                enablePriceItem(true);
                break;
            case PRICE_MARKET:
                StringBuffer marketPriceStr = new StringBuffer("市價");

                setPriceText(true, marketPriceStr);
                enablePriceItem(false);

                BTN_PRICE.setText(marketPriceStr);
                break;


            // Range mode shows pricetype_list[2] in both the field and the label, with the buttons
            // disabled.
            case PRICE_RANGE:
                StringBuffer rangePriceStr = new StringBuffer(pricetype_list[s_list]);

                setPriceText(false, rangePriceStr);
                enablePriceItem(false);

                BTN_PRICE.setText(rangePriceStr);
                break;
            // Any other mode empties the field and falls back to the limit label.
            default:
                setPriceText(false, new StringBuffer(""));
                BTN_PRICE.setText("限價");
                enablePriceItem(true);
                break;
        }
    }

    private void enablePriceItem(boolean state) {
        if (state) {
            orderView.findViewById(R.id.eo_btn_price_add).setEnabled(true);
            orderView.findViewById(R.id.eo_btn_price_dec).setEnabled(true);
        } else {
            orderView.findViewById(R.id.eo_btn_price_add).setEnabled(false);
            orderView.findViewById(R.id.eo_btn_price_dec).setEnabled(false);
        }
    }

    /**
     * With INIT_STATE 1, requests the OLIST catalog with its locally stored version, unless
     * FILE_NAME already is OLIST and it was downloaded, in which case it jumps to building the
     * view. In any other state it selects OLIST and runs initMarket without a request.
     */
    private void eo_options_getfile() {
        boolean notUpdateEOList = FILE_NAME.equals("OLIST") && EOCatalogHelper.hasDownloadOList ? true : false;

        if (!notUpdateEOList && INIT_STATE == 1) {
            FILE_NAME = "OLIST";

            String customerID = accInfo.getTPProdID();
            String path = "PCOMS\\" + customerID;

            FunctionTelegram funcTel = FunctionTelegram.getInstance();

            String tmpFileName = FILE_NAME;
            String fileFormat = eoHelp.getFileVersion(tmpFileName);

            String content = funcTel.getFile(tmpFileName, fileFormat, path, FILE_EXT);

            unsetValue = PublishTelegram.getInstance().send("E", content, this);
        } else {
            if (INIT_STATE == 1) {
                eoHelp.setCurrentEOFile(FILE_NAME);
                INIT_STATE = 2;
                init_handler.sendEmptyMessage(HANDLE_INIT_VIEW);
            } else {
                eoHelp.setCurrentEOFile("OLIST");
                initMarket();
            }
        }
    }

    /**
     * Requests the detail file named after the item's market type; FILE_NAME_DETAIL makes
     * parseFileData treat the reply as a detail file, and tmpSelectID keeps the name for getOptEX
     * and the contract code.
     */
    private void eo_options_getrange(String name) {
        showProgressDialog("取得商品資料中...");
        {
            FILE_NAME_DETAIL = name;

            String path = "PCOMS\\" + tpProdId;
            tmpSelectID = FILE_NAME_DETAIL;
            String content = FunctionTelegram.getInstance().getFile(FILE_NAME_DETAIL, "00000000000000", path, FILE_EXT);

            unsetValue = PublishTelegram.getInstance().send("E", content, this);
        }

    }

    /**
     * Builds EItemList from the market's tradable entries in two passes, counting first so the
     * arrays can be sized, then filling id, name, type and an empty date and joining name[id] with
     * ";", e.g. "A[X];B[Y]". An unknown mark alerts only when no list exists yet.
     */
    private void getItemData(String marketMark) {
        EOCatalogEntry entry = MarketData_O.get(marketMark);
        if (entry != null) {
            EItemList = new EOITEMLIST();

            EOCatalogEntry.EntryItem[] items = entry.getCatalogEntryList();

            int count = 0;
            for (EOCatalogEntry.EntryItem item : items) {
                if (item.tradable) {
                    count++;
                }
            }

            EItemList.count = count;
            EItemList.init();

            int index = 0;
            String itemStr = "";
            for (EOCatalogEntry.EntryItem item : items) {
                if (item.tradable) {
                    EItemList.ITEMID[index] = item.idCode;
                    EItemList.ITEMNAME[index] = item.cName;
                    EItemList.ITEMTYPE[index] = item.marketType;
                    EItemList.ITEMDATE[index] = "";
                    index++;

                    if (itemStr.length() == 0) {
                        itemStr = item.cName + "[" + item.idCode + "]";
                    } else {
                        itemStr += ";" + item.cName + "[" + item.idCode + "]";
                    }
                }
            }

            EItemList.ITEMLIST = itemStr;
            stk_handler.sendEmptyMessage(HANDLE_PARSE_ITEM_LIST);
        } else {
            if (EItemList == null) {
                showAlert(ACCInfo.getMessage("EO_ITEM_NO"));
            }
        }
    }

    /**
     * Requests option data for the code in tmpSelectID; the GETOPTEX reply fills optionData.
     */
    private void getOptEX() {
        String code = "";
        code = tmpSelectID;

        String content1 = FunctionTelegram.getInstance().getOptEX(code, 0, 100, "");
        unsetValue = PublishTelegram.getInstance().send("E", content1, this);
    }

    /**
     * Shows progress and requests the quote of the given code; the GETSTK reply closes the dialog
     * and loads the quote.
     */
    private void getStockData(String SelectIDCode) {

        showProgressDialog("商品價格資料查詢中...");

        String content1 = FunctionTelegram.getInstance().getEOSTK(SelectIDCode);
        unsetValue = PublishTelegram.getInstance().send("E", content1, this);
    }

    /**
     * Shows the catalog market names and picks the prefilled market id, clearing it once matched;
     * without prefill the first market is chosen, and with prefill but no match selectMarket keeps
     * its value.
     */
    private void initMarket() {
        emarket_list = eoHelp.getCatalogNameList();
        String[] eoid = eoHelp.getCatalogIdList();

        if (spareNames != null) {
            if (spareNames[DATA_EMARK_ID] != null && !spareNames[DATA_EMARK_ID].equals(""))
                for (int i = 0; i < eoid.length; i++) {
                    if (eoid[i].equals(spareNames[DATA_EMARK_ID])) {
                        selectMarket = i;
                        spareNames[DATA_EMARK_ID] = "";
                        break;
                    }
                }
        } else {
            selectMarket = 0;
        }

        TV_MARKET = (TextView) orderView.findViewById(R.id.tv_market);
        TV_MARKET.setText(emarket_list[selectMarket]);

        // EO_MARK and exName follow the selection only when catalog ids exist.
        if (eoid != null) {
            exName = emarket_list[selectMarket];
            EO_MARK = eoid[selectMarket];
        }

        getItemData(EO_MARK);
    }

    /**
     * Copies a prefill array of nine or more entries into the form: item id, date, strike, side,
     * call/put, price and volume.
     */
    private void initData() {
        if (spareNames != null) {
            for (int i = 0; i < spareNames.length; i++) {
                Logger.debug("=====>[" + spareNames[i] + "]");
            }

            // Prefill needs at least nine fields, indexed by the DATA_* constants.
            if (spareNames.length >= 9) {
                ITEM_ID = spareNames[DATA_ESTOCKID];
                if (spareNames[DATA_DATE] != null) {
                    TV_DATE.setText(spareNames[DATA_DATE]);
                    // The date keeps its slashes on screen while the tag gets them removed, e.g.
                    // "2024/06" is tagged "202406".
                    spareNames[DATA_DATE] = spareNames[DATA_DATE].replace("/", "");
                    // 另存不含 / 的日期, 供下單取用
                    TV_DATE.setTag(spareNames[DATA_DATE]);
                }
                if (spareNames[DATA_STPRICE] != null) {
                    // BigDecimal normalizes the strike, e.g. "00150" becomes "150" while "1.50"
                    // stays "1.50"; non-numeric text throws.
                    String sprice = new BigDecimal(spareNames[DATA_STPRICE]).toString();
                    TV_STPRICE.setText(sprice);
                }

                if (spareNames[DATA_BS] != null && spareNames[DATA_BS].equals("B")) {
                    BS = "B";
                    RG_BS.setSelection(0);
                    orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
                } else if (spareNames[DATA_BS] != null && spareNames[DATA_BS].equals("S")) {
                    BS = "S";
                    RG_BS.setSelection(1);
                    orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
                } else {
                    BS = "";
                    orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNoneColor));
                }
                // B or C mean call (red, tag C); S or P mean put (green, tag P); other values
                // leave TV_CP as it is.
                if (spareNames[DATA_CALLPUT] != null && (spareNames[DATA_CALLPUT].equals("B") || spareNames[DATA_CALLPUT].equals("C"))) {
                    TV_CP.setText(getString(R.string.eo_call), TextView.BufferType.EDITABLE);
                    TV_CP.setTag("C");
                    TV_CP.getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, getString(R.string.eo_call).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (spareNames[DATA_CALLPUT] != null && (spareNames[DATA_CALLPUT].equals("S") || spareNames[DATA_CALLPUT].equals("P"))) {
                    TV_CP.setText(getString(R.string.eo_put), TextView.BufferType.EDITABLE);
                    TV_CP.setTag("P");
                    TV_CP.getEditableText().setSpan(new ForegroundColorSpan(0xFF00AA00), 0, getString(R.string.eo_put).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                priceInput.setText(spareNames[DATA_PRICE]);

                if (!spareNames[DATA_VOL].equals("")) //沒下到不顯示
                    quantityInput.setText(spareNames[DATA_VOL]);

            }
        }

    }

    /**
     * Needs an account from userGroup.getUserAccount(3); without one an alert shows and nothing
     * loads.
     */
    private void initEOView() {
        FILE_NAME = "";
        if (userGroup.getUserAccount(3) != null) {
            orderView.findViewById(R.id.eo_layout_group_overseas_option).setVisibility(View.VISIBLE);

            // INIT_STATE is already 2 here and FILE_NAME is empty, so eo_options_getfile takes its
            // initMarket branch instead of downloading again.
            eo_options_getfile();

            initOptionView();
        } else {
            DialogUtility.showSimpleAlertDialog(activity, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")).show();
            return;
        }

        // clearViewData resets the option fields to "--", so the restored values are written back
        // afterwards; runOnUiThread runs at once when already on the UI thread, which keeps this
        // order.
        clearViewData(true);
        if (!TextUtils.isEmpty(saveDate) && !saveDate.equals("--"))
            initOptionView();

        // The order box is enabled by the account flag unless the product is SUN or
        // FORCE_DISABLE_ORDERBOX is Y.
        if (accInfo.getORDER_SETUP_FLAG() && !tpProdId.equals("SUN") && !configProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
            orderSetupEnabled = true;
        }

        emarket_list = eoHelp.getCatalogNameList();

    }

    /**
     * Writes the saved date, strike, call/put and side back into the form and rebuilds the
     * position buttons, on the UI thread.
     */
    private void initOptionView() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                otrade_list = tpParameters.getEOOTRADE_SHOW();
                setOtradeRadioButton();
                TV_DATE.setText(saveDate);
                TV_STPRICE.setText(saveStprice);

                TV_CP.setText(saveCP);
                TV_CP.setTextColor(0xFF000000);
                // Only the texts CALL and PUT set the tag and colour.
                if (saveCP.equals("CALL")) {
                    TV_CP.setTag("C");
                    TV_CP.setTextColor(Color.RED);
                } else if (saveCP.equals("PUT")) {
                    TV_CP.setTag("P");
                    TV_CP.setTextColor(Color.GREEN);
                }
                // A side equal to the option_text_buy string selects buy; anything else, empty
                // included, selects sell.
                if (saveBS.equals(activity.getResources().getString(R.string.option_text_buy))) {
                    RG_BS.setSelection(0);
                    orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
                } else {
                    RG_BS.setSelection(1);
                    orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
                }


            }
        });
    }

    /**
     * Turns EItemList into the item menu, applies prefill, chooses the item and requests its
     * detail file through stk_handler.
     */
    private void parseEOItemList() {
        if (EItemList != null && EItemList.count > 0) {
            item_list = EItemList.ITEMLIST.split(";");

            // A prefilled item id picks its index once and triggers initData; the id is cleared
            // after the match.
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

            // A known ITEM_ID overrides selectItem through GetItemSelect, e.g. after a restore or
            // from a quote's I_1 tag.
            int itemIndex = selectItem;
            if (ITEM_ID != null && !ITEM_ID.equals("")) {
                itemIndex = GetItemSelect(ITEM_ID);
            }

            TV_ITEM.setText(item_list[itemIndex]);
            SelectID = ITEM_ID = EItemList.ITEMID[itemIndex];

            // Posts HANDLE_GET_RANGE with the item's market type, which names the detail file.
            Message msg = new Message();
            msg.what = HANDLE_GET_RANGE;
            msg.obj = EItemList.ITEMTYPE[itemIndex];
            stk_handler.sendMessage(msg);
        } else {
            showAlert("此交易所無可交易商品!不可下單!");
            TV_ITEM.setText("");
        }
    }

    /**
     * Null resets the option fields to "--"; otherwise date, strike, call/put (tag C red, P green)
     * and side come from the result.
     */
    private void setOptionDateView(StrategyResult result) {
        if (result == null) {
            TV_DATE.setText("--");
            TV_STPRICE.setText("--");
            TV_CP.setText("--");
            TV_CP.setTextColor(0xFF000000);

        } else {
            TV_DATE.setText(result.StrDate1);
            TV_STPRICE.setText(result.StrPrice1);

            if (result.CP1) {
                TV_CP.setText(getString(R.string.eo_call));
                TV_CP.setTag("C");
                TV_CP.setTextColor(Color.RED);
            } else {
                TV_CP.setText(getString(R.string.eo_put));
                TV_CP.setTag("P");
                TV_CP.setTextColor(Color.GREEN);
            }

            if (result.BS1) {
                RG_BS.setSelection(0);
                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
            } else {
                RG_BS.setSelection(1);
                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
            }
            orderView.invalidate();
        }
    }

    /**
     * Binds the three position buttons, sizes each to a fifth of the screen width, labels them
     * from otrade_list and hides the extras; a null list hides the whole row.
     */
    private void setOtradeRadioButton() {
        RG_OTRADE = (SegmentedRadioGroup) orderView.findViewById(R.id.eo_rg_otrade);
        rb_otrade_list[0] = (RadioButton) orderView.findViewById(R.id.eo_rb_otrade1);
        rb_otrade_list[1] = (RadioButton) orderView.findViewById(R.id.eo_rb_otrade2);
        rb_otrade_list[2] = (RadioButton) orderView.findViewById(R.id.eo_rb_otrade3);

        rb_otrade_list[0].getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) / 5f);
        rb_otrade_list[1].getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) / 5f);
        rb_otrade_list[2].getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) / 5f);

        if (otrade_list != null) {
            for (int i = 0; i < rb_otrade_list.length; i++) {
                if (i < otrade_list.length) {
                    ((RadioButton) RG_OTRADE.getChildAt(i)).setText(otrade_list[i]);
                } else {
                    RG_OTRADE.getChildAt(i).setVisibility(View.GONE);
                }
            }
        } else {
            ((LinearLayout) orderView.findViewById(R.id.eo_layout_otrade2)).setVisibility(View.GONE);
        }
    }

    /**
     * Reads a GETFILE reply. Catalog replies (FILE_NAME ELIST or OLIST with no detail pending) go
     * into eoHelp and, for OLIST, MarketData_O; detail replies fill the expiry and strike maps and
     * request option data.
     */
    private void parseFileData(TelegramData result) {
        Bundle bundle = ParserTelegram.parseFile(result.content);
        String fileName;
        if ((FILE_NAME.equals("ELIST") || FILE_NAME.equals("OLIST")) && FILE_NAME_DETAIL.equals("")) {
            fileName = FILE_NAME + FILE_EXT;

            byte[] value = null;

            // true 時代表資料取自本機檔案, 不需再存檔與更新版號
            boolean isLocalFile = false;
                try {
                    // STATUS 1 takes the received DATA, or the local file when DATA is missing;
                    // STATUS 0 or 2 prefer the local file and store the received DATA only when
                    // none exists; other statuses leave value null.
                    if (bundle.getByte("STATUS") != 0 && bundle.getByte("STATUS") != 2) {
                        if (bundle.getByte("STATUS") == 1) {
                            value = bundle.getByteArray("DATA");

                            if (bundle.getByteArray("DATA") == null) {
                                isLocalFile = true;
                                value = CommonUtility.loadFile(activity, fileName);
                            }
                        }
                    } else {
                        isLocalFile = true;
                        value = CommonUtility.loadFile(activity, fileName);

                        if (value == null) {
                            value = bundle.getByteArray("DATA");
                            CommonUtility.saveFile(activity, fileName, value);
                        }
                    }
                } catch (Exception e) {
                    // On a failure the local file is tried unless it was already the source.
                    e.printStackTrace();
                    if (!isLocalFile) {
                        value = CommonUtility.loadFile(activity, fileName);
                    }
                }

                try {
                    // With no data anywhere a toast shows and the method returns before
                    // MarketData_O or the current file is touched.
                    if (value == null) {
                        value = CommonUtility.loadFile(activity, fileName);
                        if (value == null) {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));
                            return;
                        }
                    }

                    String data = CommonUtility.readString(value);

                    eoHelp.parseResponse(data, FILE_NAME);

                    // Only fresh STATUS 1 data is saved together with its version, which
                    // eo_options_getfile sends on the next request.
                    if (bundle.getByte("STATUS") == 1 && !isLocalFile) {
                        CommonUtility.saveFile(activity, fileName, value);
                        eoHelp.setFileVersion(FILE_NAME, CommonUtility.readString(bundle.getByteArray("VERSION")));
                    }

                    // Marks the catalog as downloaded, which lets eo_options_getfile skip OLIST
                    // while FILE_NAME still names it.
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

            // Rebuilds MarketData_O from the parsed catalog, keyed by each catalog id with the
            // entry at the same index.
            if (FILE_NAME.equals("OLIST")) {
                MarketData_O = new Hashtable<>();

                String[] eoid_o = eoHelp.getCatalogIdList();

                if (eoid_o != null) {
                    for (int i = 0; i < eoid_o.length; i++) {
                        EOCatalogEntry tmp_o = eoHelp.getCatalogEntryByIndex(i);
                        MarketData_O.put(eoid_o[i], tmp_o);
                    }
                }
            }
            EOCatalogHelper.getInstance().setCurrentEOFile(FILE_NAME);

        } else if (!FILE_NAME_DETAIL.equals("")) {
            // Detail lines are name=decimals,count,code1,code2,… split on CRLF; e.g.
            // "202406=2,3,100,150,200" maps 202406 to 1.00, 1.50 and 2.00 with raw codes 100, 150
            // and 200.
            String data = CommonUtility.readString(bundle.getByteArray("DATA"));
            String[] ary = data.split("\r\n");
            fo_o_list = new String[ary.length];
            for (int i = 0; i < ary.length; i++) {
                String[] tmp = ary[i].split("=");
                fo_o_list[i] = tmp[0];
                String[] price = tmp[1].split(","); //Get price
                BigDecimal[] allprice = new BigDecimal[Integer.parseInt(price[1])];
                String[] allprice_code = new String[Integer.parseInt(price[1])];
                // With 0 decimals the codes are parsed as they are.
                if (price[0].equals("0")) {
                    for (int j = 0; j < allprice.length; j++) {
                        allprice_code[j] = price[j + 2];
                        allprice[j] = new BigDecimal(price[j + 2]);
                    }
                } else {
                    // Otherwise a point is inserted that many digits from the right; a code
                    // shorter than the decimal count makes insert throw.
                    for (int j = 0; j < allprice.length; j++) {
                        allprice_code[j] = price[j + 2];
                        // price[0] 為小數位數, 在對應位置插入小數點
                        StringBuilder strPrice = new StringBuilder(price[j + 2]);
                        strPrice.insert(strPrice.length() - Integer.parseInt(price[0]), ".");
                        allprice[j] = new BigDecimal(strPrice.toString());
                    }
                }

                fo_o_price.put(fo_o_list[i], allprice);
                fo_o_price_code.put(fo_o_list[i], allprice_code);
            }

            // Requests option data, then clears FILE_NAME_DETAIL so later replies are not taken as
            // detail files.
            getOptEX();
            FILE_NAME_DETAIL = "";
        }
    }

    private String getPRICE() {
        return priceInput.getText().toString().trim();
    }

    private String getTPRICE() {
        return ET_TOUCH_PRICE.getText().toString().trim();
    }

    // Refreshes the price type list, the best five view, the default price and the position type
    private void UpdateItemData() {
        // Runs before the null check, so the price type menu follows the quote's OTYPE or falls
        // back to limit and market.
        SetPRICETYPE();

        if(stockItem == null)
            return;

        runPushData();

        // Only an empty price field is filled with the quote's price; a typed price is kept.
        if (TextUtils.equals("", priceInput.getText().toString()) == true)
            setDealPrice(priceInput,  stockItem);


        if (stockItem != null) {
            String[] autoChange = spareNames;
            // A tenth prefill entry holds a position code: its label is found through getEOOTRADE,
            // its place in the shown list is selected and the entry consumed. Selecting 平倉 (close)
            // empties the price.
            if (autoChange != null && autoChange.length > 9 && !TextUtils.isEmpty(autoChange[9])) {
                if (isEO_KindAvailable()) {
                    LinkedHashMap<String, String> eotrdTrd = tpParameters.getEOOTRADE();
                    String[] showTrd = tpParameters.getEOOTRADE_SHOW();
                    int index = setupAdapter(showTrd).getPosition(findMapKeyByValue(eotrdTrd, spareNames[EOTRADE]));
                    setOtradeRadioButton();
                    RG_OTRADE.setSelection(index);
                    spareNames[EOTRADE] = "";

                    if (showTrd[index].equals("平倉"))
                        priceInput.setText("");
                }
            }
        }
    }

    private boolean isEO_KindAvailable() {
        return (RG_OTRADE != null);
    }

    /**
     * Redraws the best five view from stockItem when both exist.
     */
    private void runPushData() {
        // apply push data
        if (stockItem != null) {
            if(bestFiveView != null)
                setupBestFiveView();
        }

    }

    /**
     * Empty price: no action. A 市價 price is first replaced by the quote's deal price when a quote
     * is loaded; the price is then stepped one tick up and passed to SetupPrePrice.
     */
    private View.OnClickListener price_orderUP = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String priceStr = priceInput.getText().toString();
            if (priceStr.equals("")) {
                return;
            } else if (priceStr.contains("市價")) {
                if(stockItem != null)
                    setDealPrice(priceInput, stockItem);
            }

            boundaryMode = 1;

            setMasurePrice();
            SetupPrePrice();
        }
    };

    /**
     * Same as price_orderUP, stepping one tick down.
     */
    private View.OnClickListener price_orderDN = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String priceStr = priceInput.getText().toString();
            if (priceStr.equals("")) {
                return;
            } else if (priceStr.contains("市價")) {
                if(stockItem != null)
                    setDealPrice(priceInput, stockItem);
            }

            boundaryMode = 2;
            setMasurePrice();
            SetupPrePrice();
        }
    };

    /**
     * Fills the shared StrategyData that PopOption opens with, from the detail file, option data
     * and the form; needs both fo_o_list and optionData.
     */
    private void setStrData() {
        if (fo_o_list != null && optionData != null) {
            StrategyData strData = eo.getStrategyData();

            strData.fo_o_list = fo_o_list;
            strData.fo_o_price = fo_o_price;
            strData.fo_o_price_code = fo_o_price_code;
            strData.fo_products_code = tmpSelectID;
            strData.fo_name = optionName;
            strData.fo_kind = PopOption.StyleType.Single;

            // Target price is the underlying's deal, or yClose when deal is null or empty.
            String base = optionData.getTarget().yClose;

            if (optionData.getTarget().deal != null && !optionData.getTarget().deal.equals(""))
                base = optionData.getTarget().deal;

            strData.TargetPrice = base;
            String date1 = TV_DATE.getText().toString();
            // With no expiry chosen the option fields are not copied and setStrategyData is not
            // called.
            if (date1.equals("") || date1.equals("--"))
                return;
            strData.StrDate1 = date1;
            strData.StrPrice1 = TV_STPRICE.getText().toString();
            // Call is recognised only when the shown text is exactly CALL.
            strData.CP1 = TV_CP.getText().toString().equals("CALL");
            if (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_buy)
                strData.BS1 = true;
            else if (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_sell)
                strData.BS1 = false;
            eo.setStrategyData(strData);

        }
    }

    private void set_month_list(String monthList) {
        monthList.split(";");
    }

    /**
     * Opens PopOption under the date row once a detail file is loaded; the choice comes back on
     * data_handler.
     */
    private View.OnClickListener btn_select_date = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fo_o_list == null) {
                return;
            }

            setStrData();
            new PopOption(activity, fo_o_list,eo.getStrategyData(), data_handler, false, false).showAsDropDown(v);
        }
    };

    /**
     * Steps the touch price down by JPOS, or fills 1 when empty; without eoItem2 the value only
     * passes through TPUtil.removeTailZero.
     */
    private View.OnClickListener listen_decrease_touchprice = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ET_TOUCH_PRICE.getText() != null) {
                if (ET_TOUCH_PRICE.getText().toString().trim().equals(""))
                    ET_TOUCH_PRICE.setText("1");
                else {
                    String value = ET_TOUCH_PRICE.getText().toString();
                    if (eoItem2 != null)
                        value = tradeUtility.Math_BigDecimal("-", value, eoItem2.JPOS);
                    value = TPUtil.removeTailZero(value);
                    ET_TOUCH_PRICE.setText(value);
                }
            }
        }
    };

    /**
     * Same as the decrease listener, adding JPOS.
     */
    private View.OnClickListener listen_increase_touchprice = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ET_TOUCH_PRICE.getText() != null) {
                if (ET_TOUCH_PRICE.getText().toString().trim().equals(""))
                    ET_TOUCH_PRICE.setText("1");
                else {
                    String value = ET_TOUCH_PRICE.getText().toString();
                    if (eoItem2 != null)
                        value = tradeUtility.Math_BigDecimal("+", value, eoItem2.JPOS);
                    value = TPUtil.removeTailZero(value);
                    ET_TOUCH_PRICE.setText(value);
                }
            }
        }
    };

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.eo_order_option_v4, container, false);
    }

    /**
     * Clears price and touch inputs and drops stockItem, so tick steps, push merges and best five
     * taps stop using the previous item.
     */
    private void switchItemView() {
        priceInput.setText("");
        priceInput.setTextColor(Color.WHITE);
        ET_TOUCH_PRICE.setText("");

        stockItem = null;
    }

    /**
     * "1" checks buy and "2" sell with their backgrounds; any other value clears both with rg_BS
     * detached, so its -1 branch does not run, and sets the neutral background.
     */
    private void SetupDefBS(String bsMode) {
        RadioButton bs1 = (RadioButton) orderView.findViewById(R.id.eo_rb_buy); // 買
        RadioButton bs2 = (RadioButton) orderView.findViewById(R.id.eo_rb_sell); // 賣

        switch (bsMode) {
            case "1":
                bs1.setChecked(true);
                bs2.setChecked(false);
                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
                break;
            case "2":
                bs1.setChecked(false);
                bs2.setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
                break;
            default:
                RG_BS.setOnCheckedChangeListener(null);
                RG_BS.clearCheck();
                RG_BS.setOnCheckedChangeListener(rg_BS);

                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNoneColor));
                break;
        }
    }

    /**
     * Resets the form for a new market or item or after an order: push observer removed, quote
     * dropped, price type back to default, volume 1, option fields "--", side cleared, first
     * position selected, tick table and best five reset. clearBS only adds SetupDefBS's neutral
     * background.
     */
    private void clearViewData(boolean clearBS) {
        if (NetworkManager.getInstance().hasObserver(telegramObserver))
            NetworkManager.getInstance().removeObserver(telegramObserver);

        stk = null;
        eoItem2 = null;
        priceInput.setText("");
        priceInput.setTextColor(Color.WHITE);
        BTN_PRICE.setText(R.string.eo_text_price_default);
        quantityInput.setText("1");
        switchItemView();

        if (clearBS) {
            SetupDefBS("");
        }
        TV_DATE.setText("--");
        TV_STPRICE.setText("--");
        TV_CP.setText("--");

        // rg_BS is detached while clearing so its -1 branch does not change the background.
        RG_BS.setOnCheckedChangeListener(null);
        RG_BS.clearCheck();
        RG_BS.setOnCheckedChangeListener(rg_BS);

        if (RG_OTRADE != null)
            RG_OTRADE.setSelection(0);

        resetDefaultTick();
        resetBestFiveView();
    }

    /**
     * On a restored screen, loading starts once the server for the saved IDCODE reports status 0;
     * clearing spareFlag1 makes this happen only once.
     */
    @Override
    protected void onNetworkStatusChanged2(NetworkStatus networkStatus) {
        PublishTelegram pt = PublishTelegram.getInstance();
        if (networkStatus.status == 0 && networkStatus.serverName.equals(pt.getServerName(spareText4, true))) {
            if (spareFlag1) {
                spareFlag1 = false;

                init_handler.sendEmptyMessage(HANDLE_INIT_OVERSEAS_OPTION_DATA);
            }
        }
    }

    /**
     * Configures the best five view for the order page; tapping a price fills the price field only
     * when a quote is loaded, the price is neither empty nor "--", and the price type label is 限價.
     */
    @Override
    public void setBest5View() {
        BestFiveOrderView bfv = (BestFiveOrderView)orderView.findViewById(R.id.BestTen);

        bestFiveView = bfv;
        bfv.setIsOrderPage(true);
        bfv.setStageMode(2);
        bfv.setVirtual(false);
        bfv.setVisibility(View.VISIBLE);
        bfv.setTextSize(UICalculator.getRatioWidth(activity, 20));
        bfv.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
        bfv.setTopHeight(UICalculator.getRatioWidth(activity, 20));
        bfv.invalidate();
        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick(){
            @Override
            public void clickBuy(STKItem item, int position, String strPrice) {
                if((stockItem == null || TextUtils.isEmpty(strPrice) || strPrice.equals("--")))
                    return;

                if(!BTN_PRICE.getText().equals("限價"))
                    return;
                priceInput.setText(strPrice);
            }

            @Override
            public void clickSell(STKItem item, int position, String strPrice) {
                if((stockItem == null || TextUtils.isEmpty(strPrice) || strPrice.equals("--")))
                    return;

                if(!BTN_PRICE.getText().equals("限價"))
                    return;
                priceInput.setText(strPrice);
            }
        });
    }
}
