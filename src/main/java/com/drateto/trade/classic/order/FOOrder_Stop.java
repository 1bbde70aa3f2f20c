/*
 * Collects, validates and submits conditional futures and options stop orders in one Android
 * fragment. The type spinner picks one of four order types; listenr_fokind reshapes the shared
 * order form, the product dialog queries contract months or option strikes, and checkOrder()
 * requests a quote whose reply fills stk and starts price pushes through NetworkManager.
 * SetupTouchPrice stores trigger prices in view hints, checkOrder(TradeInfo) turns the form into a
 * TradeInfo, and listenr_order signs it when the account needs a certificate, asks for
 * confirmation and sends it. Listeners, three Handlers and the network callbacks all share MODE,
 * stk and the ORDERCHECK and isComfirm flags.
 */
package com.drateto.trade.classic.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Implements ICallback for query and order replies (callback, callbackTimeout) and IObserver for
 * price pushes (pushAlarm). The fragment is added as an observer only after a quote arrives. It is
 * removed again through CLEAR_ORDER_PUSH, which is sent when an order goes out, on cancel, on
 * Back, on a quote error and from ClearData.
 */
public class FOOrder_Stop extends BaseFragment implements ICallback, IObserver {
    /**
     * Message codes for the handler field: CALLBACK after a quote arrives, and PUSH then PUSH2 for
     * the push highlight. HANDLE_ORDER_PUSH and CLEAR_ORDER_PUSH go to stk_handler instead, to
     * start or stop push delivery.
     */
    private static final int PUSH = 1;
    private static final int PUSH2 = 2;
    private static final int CALLBACK = 0;
    private static final int CLEAR_ORDER_PUSH = 7;
    private static final int HANDLE_ORDER_PUSH = 6;
    public static final int BS = 4;

    /**
     * Codes for stk_handler and data_handler. QUERY_DATE fills the month spinner from fo_f_list,
     * QUERY_ODATA fills it from fo_o_list, and ORDER_OK resets the form after an accepted order.
     */
    private static final int QUERY_DATE = 0;
    private static final int QUERY_ODATA = 1;
    private static final int ORDER_OK = 2;
    /**
     * Price kinds kept in PRICE, which also match the positions of the basic-price spinner: LIMIT
     * 0, MARKET 1, RANGE 2. RANGE shares the value 2 with ORDER_OK, but the two are used in
     * different places.
     */
    private static final int RANGE = 2;
    private static final int LIMIT = 0;
    private static final int MARKET = 1;
    /**
     * Side states for BSMODE. The numbers overlap with other groups: MODE_DEF equals MODE_F (0),
     * MODE_BUY equals MODE_M (1) and MODE_SELL equals MODE_O (2). A test such as MODE == MODE_BUY
     * therefore checks for the trailing-stop type, fo_type position 1.
     */
    private static final int MODE_DEF = 0;
    private static final int MODE_BUY = 1;
    private static final int MODE_SELL = 2;
    /**
     * Codes passed to getPrice and getPrice2: MODE_F selects limit, MODE_M market and MODE_O range
     * market. Used as order-type values, MODE_F is the futures stop and MODE_O the option stop.
     */
    private static final int MODE_M = 1;
    private static final int MODE_O = 2;
    private static final int MODE_F = 0;

    /**
     * Side states for the second leg of the either-or order. They are held in BSMODE2 and read by
     * Setup21PriceDiff and SetupTouchPrice to title the trigger labels.
     */
    private static final int MODE_DEF2 = 0;
    private static final int MODE_BUY2 = 1;
    private static final int MODE_SELL2 = 2;
    public static final int OTRADE = 0;
    public static final int STOCKID = 1;
    public static final int STPRICE = 3;
    public static final int CAPU = 5;
    public static final int DATE = 2;
    public static final int VOL = 6;

    /**
     * Product id from ACCInfo.getTPProdID(), set in onCreate. It is compared with fixed ids to
     * choose id-specific rules for raw data, dialog colours and volume limits.
     */
    private String PID;

    private TradeUtility tu;
    /**
     * FUT_DATA, ERROR_DATA and SHOW_HTML_DIALOG go to handler. MODE_2 (3) is the either-or order
     * type, the fourth entry of fo_type.
     */
    private static final int FUT_DATA = 3;
    private static final int ERROR_DATA = 4;
    private static final int SHOW_HTML_DIALOG = 5;
    private static final int MODE_2 = 3;
    private UserGroup group;
    private ACCInfo accInfo;
    private TPLibAdapter TPLib;
    private LayoutInflater localInflater;
    private Button FO_SETUPTOUCH;
    private TextView TV_TOUCHPOINT;
    private TextView TV_BASICPRICE;
    private EditText ET_TPRICE;
    private EditText ET_MPRICE;
    private EditText ET_BASICPRICE;
    private TextView TV_EXCHANGE;
    private ViewGroup exchange_parent;
    /**
     * Quote of the selected contract, of which only stk[0] is read. The GETSTK reply fills it,
     * pushAlarm merges pushes into it and ClearData sets it to null, so most readers check for
     * null first.
     */
    private STKItem[] stk;
    private TextView TV_ITEM;
    private TextView TV_DATE;
    private TextView TV_STPRICE;
    private TextView TV_CP;
    private TextView TV_BUY;
    private TextView TV_SELL;
    private TextView TV_DEAL;
    private Spinner FO_OTRADE;
    private Spinner FO_ACCOUNT;
    private Spinner FO_SETUPTYPE;
    private Spinner FO_SELECT;
    private RadioGroup RB_ORDER;
    private EditText FO_ED_PRICE;
    private EditText FO_ED_VOL;
    private TextView TV_TOUCH;
    private ScrollView SV_FO;
    /**
     * FOView is the outer page. FView is the inner order form, inflated once in onCreate, and
     * SubFOView always ends up pointing at it, so every switch of type re-populates the same view
     * tree.
     */
    private View FOView = null;
    private View SubFOView = null;
    private View FView = null;
    private Spinner SP_ITEM;
    private Spinner SP_DATE;
    private Spinner SP_STPRICE;
    private RadioGroup RB_BS;
    private RadioGroup RB_BS2;
    private RadioGroup RB_CP;
    /**
     * Set through setData. onCreate only checks it for null to decide whether to show the loading
     * dialog.
     */
    private String[] data;
    /**
     * Side of the first leg as chosen in RB_BS; it starts as buy.
     */
    private int BSMODE = MODE_BUY;
    private int BSMODE2 = MODE_BUY2;
    private Button FO_SETUP;
    private ImageView IV_DEC;
    private ImageView IV_IN;
    private String OPTYPE = "";
    /**
     * Contract code last requested by SENDPUSH; HANDLE_ORDER_PUSH subscribes to pushes for this
     * code.
     */
    private String idCode = "";
    /**
     * The single progress dialog. showProgressDialog closes any earlier one before it creates a
     * new one.
     */
    private ProgressDialog pd = null;
    private CertificateUtility caUtility = new CertificateUtility();

    /**
     * Order-type labels shown in FO_SETUPTYPE. The selected position becomes MODE: 0 is MODE_F, 1
     * MODE_BUY (trailing), 2 MODE_O (option) and 3 MODE_2 (either-or). The array is also the
     * fallback list in SetupOTRADE when TPP has no position names.
     */
    private String[] fo_type = {"期貨停損單", "移動停損單", "選擇權停損單", "二擇一停損單"};
    /**
     * Time-in-force choices. The full list is used for limit prices; the list without ROD is used
     * for market and range-market prices. checkOrder maps IOC to "2", FOK to "1" and ROD to an
     * empty code.
     */
    private String[] fo_rocn = {"ROD", "IOC", "FOK"};
    private String[] fo_rocn2 = {"IOC", "FOK"};
    /**
     * Labels for the price-kind dialog and the trailing basic-price spinner, built from ACCInfo
     * messages in onCreate. The _PLUS variants add the range-market entry, which is offered when
     * TPParameters.isNPRICEFLAG() is set.
     */
    private String[] fo_price_FO;
    private String[] fo_price_FO_PLUS;
    private String[] fo_price_M2;
    private String[] fo_price_M2_PLUS;
    private String[] fo_price_T;
    private String[] fo_price_T_PLUS;
    /**
     * Current order type, equal to the fo_type position. It starts at MODE_DEF (0), so
     * SetupItemList in onCreate takes its futures branch.
     */
    private int MODE = MODE_DEF;
    /**
     * Kind of price now in FO_ED_PRICE, set by getPrice. Quote handling copies prices into the
     * field only while it is LIMIT.
     */
    private int PRICE = LIMIT;
    /**
     * Month codes of the chosen futures product, taken from the RANGE reply with the product id
     * removed. Codes containing "/" are left out.
     */
    private ArrayList<String> fo_f_list;
    /**
     * Option month keys from the FILE reply, in file order. Each key also indexes fo_o_price and
     * fo_o_price_code.
     */
    private String[] fo_o_list;
    /**
     * Product names and ids per order type, indexed by MODE. Slots MODE_F, MODE_BUY and MODE_2
     * share one array pair, and MODE_O has its own.
     */
    private String[][] fo_list_name = new String[4][];
    private String[][] fo_list_id = new String[4][];
    /**
     * Per option month: strike values as BigDecimal for the strike spinner, and the raw strike
     * codes used to build the option code in checkOrder(). Each FILE reply adds entries, and
     * nothing here removes them.
     */
    private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();
    private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();
    /**
     * Maps the displayed month text (year/month, or year/monthWday for weekly codes) back to the
     * raw month code, which is appended to the product id when a quote is requested.
     */
    private LinkedHashMap<String, String> f_date1_code = new LinkedHashMap<String, String>();

    /**
     * Trigger inputs of the either-or dialog. Their values are copied into TV_TOUCH_1 and
     * TV_TOUCH_2 once they pass the checks against the reference price.
     */
    private EditText ET_2PRICE1;
    private EditText ET_2PRICE2;

    /**
     * Either-or trigger labels. They are bound only inside SetupTouchPrice, so checkOrder treats a
     * null TV_TOUCH_1 as a trigger that was never set.
     */
    private TextView TV_TOUCH_1;
    private TextView TV_TOUCH_2;

    private Spinner FO_SELECT2;
    private Spinner FO_OTRADE2;

    private EditText FO_ED_PRICE2;
    private EditText FO_ED_VOL2;
    private TextView TV_TOUCH_1_NAME;
    private TextView TV_TOUCH_2_NAME;
    private ImageView IV_DEC2;
    private ImageView IV_IN2;

    private TPParameters TPP;
    /**
     * Set to false by SENDPUSH when a quote is requested, and back to true when a reply is
     * handled.
     */
    private boolean cancelflag = true;
    private Dialog item_dg;
    /**
     * Guard against a second submission. listenr_order clears it while it validates or confirms an
     * order; the error paths shown and each button of the confirmation dialog set it back to true.
     */
    private boolean ORDERCHECK = true;
    /**
     * Set when the confirmation is accepted, so a repeated OK cannot send twice. It is reset by
     * Cancel, by Back, by a password failure and by the W1012 order reply.
     */
    private boolean isComfirm = false;
    /**
     * Key=value entries that transfid searches to translate a stock id when PID is CSC. transfid
     * is only called when this is non-null.
     */
    private String[] FODATA = null;

    /**
     * Holder for one month entry of the RANGE reply; callback fills one for each reply item.
     */
    private class FutureListItem {
        public String code = "";
        public String date = "";
        public String deal = "";
        public String yclose = "";
        public boolean isBuy = false;
        public boolean isSell = false;
    }

    /**
     * Runs when an order type is chosen, including the first selection after the adapter is set.
     * It detaches the form from SV_FO, re-binds the price, volume and button views, stores the new
     * MODE, shows that type's layout parts, rebuilds the spinners and re-attaches the form.
     */
    private AdapterView.OnItemSelectedListener listenr_fokind = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
            // The form is re-added at the end, so it has to be detached first; addView throws when
            // the child already has a parent.
            if (SubFOView.getParent() != null) {
                SV_FO.removeAllViewsInLayout();
            }
            FO_ED_PRICE = (EditText) SubFOView.findViewById(R.id.ET_FO_PRICE);
            // This test still sees the previous MODE, because MODE is assigned further down. The
            // price is cleared only when leaving a futures-stop or option-stop form.
            if (MODE == MODE_F || MODE == MODE_O) {
                FO_ED_PRICE.setText("");
            }

            FO_ED_VOL = (EditText) SubFOView.findViewById(R.id.ET_FO_VOL);
            FO_SETUP = (Button) SubFOView.findViewById(R.id.BTN_SETUP);
            FO_SETUPTOUCH = (Button) SubFOView.findViewById(R.id.BTN_SETUPTOUCH);
            FO_SETUPTOUCH.setOnClickListener(listenr_setuptouch);
            Button btn_Price = (Button) SubFOView.findViewById(R.id.But_GetPrice);
            btn_Price.setOnClickListener(btn_price);

            Button btn_Price2 = (Button) SubFOView.findViewById(R.id.But_GetPrice2);
            btn_Price2.setOnClickListener(btn_price2);

            RB_BS = (RadioGroup) SubFOView.findViewById(R.id.RadioGroupBS);
            RB_BS.setOnCheckedChangeListener(listen_RG_BS);

            // From here on MODE equals the fo_type position. SetupOMODE or SetupFMODE,
            // ShowBasicLayout and setupSpinner all branch on it, so it must be set before they
            // run.
            MODE = pos;
            if (MODE == MODE_O) {
                SetupOMODE();
            } else {
                SetupFMODE();
            }
            ShowBasicLayout();
            // SubFOView is already FView, so this keeps the same form that was configured above.
            SubFOView = FView;
            setupSpinner();
            SV_FO.addView(SubFOView);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener listenr_faccount = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * The futures and option setup buttons both open the same product dialog; SelectFOItem itself
     * branches on MODE.
     */
    private OnClickListener listenr_setupF = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            SelectFOItem();
        }
    };

    private OnClickListener listenr_setupO = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            SelectFOItem();
        }
    };

    /**
     * Both trigger buttons open SetupTouchPrice, which picks its dialog layout from MODE.
     */
    private OnClickListener listenr_setuptouch = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SetupTouchPrice();
        }
    };

    private OnClickListener listenr_setuptouch2 = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SetupTouchPrice();
        }
    };

    /**
     * Runs when a product is picked in the product dialog. It clears the best-five table and asks
     * the server for that product's data. Futures-based types request the contract list through
     * getSTKRange; the option type requests a file named with the product id plus OPT. callback's
     * RANGE and FILE branches handle the two replies.
     */
    private AdapterView.OnItemSelectedListener listenr_itemquery = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
            showProgressDialog("商品資料查詢中,請稍候!");
            settingUpData(true);
            // MODE_BUY here means the trailing-stop type, which uses futures contracts just like
            // MODE_F and MODE_2.
            if (MODE == MODE_F || MODE == MODE_BUY || MODE == MODE_2) {
                PublishTelegram.getInstance().send(
                        "S"
                        , FunctionTelegram.getInstance().getSTKRange(fo_list_id[MODE][pos], "0D", 0, 999)
                        , FOOrder_Stop.this);
            } else {
                String optCode = fo_list_id[MODE][pos] + "OPT";
                PublishTelegram.getInstance().send(
                        "S",
                        FunctionTelegram.getInstance().getFile(optCode, "00000000000000", "PCOMS\\OPTS", ""),
                        FOOrder_Stop.this);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * For option orders, choosing a month fills the strike spinner from fo_o_price. The month is
     * shown with a slash, so the slash is removed to get back the map key.
     */
    private AdapterView.OnItemSelectedListener listenr_odatequery = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
            if (MODE == MODE_O) {
                if (fo_o_price != null) {
                    String tmp = SP_DATE.getSelectedItem().toString().replace("/", "");
                    ArrayAdapter<Object> ad = setupAdapter_Object(fo_o_price.get(tmp));
                    SP_STPRICE.setAdapter(ad);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * When a time-in-force is picked and the price field is editable (limit), an empty price is
     * filled with the last deal. With no quote, or a deal of "0", the field is cleared instead.
     */
    private AdapterView.OnItemSelectedListener listenr_select = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
            if (FO_ED_PRICE.isEnabled()) {
                if (stk != null && stk[0].deal != null && !stk[0].deal.equals("0")) {
                    if (FO_ED_PRICE.getText().toString().equals("")) {
                        FO_ED_PRICE.setText(stk[0].deal);
                    }
                } else {
                    FO_ED_PRICE.setText("");
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Either-or forms only. RB_SAME sends both legs from one set of fields, so the titles lose
     * their leg numbers and dis21layout hides the second-leg rows. RB_DIFF numbers the titles,
     * shows the second-leg rows and resets the second leg's price, time-in-force and position
     * spinners.
     */
    private RadioGroup.OnCheckedChangeListener listen_RG_ORDER = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.RB_SAME) { // 同一筆
                ((TextView) SubFOView.findViewById(R.id.TV_BS1_TITLE)).setText("買賣：");
                ((TextView) SubFOView.findViewById(R.id.TV_PRICE_TITLE)).setText("價格：");
                ((TextView) SubFOView.findViewById(R.id.TV_ORCN)).setText("條件");
                ((TextView) SubFOView.findViewById(R.id.TV_OTRADE)).setText("倉別");
                ((TextView) SubFOView.findViewById(R.id.TV_VOL)).setText("口數：");
                dis21layout();
            } else if (checkedId == R.id.RB_DIFF) { // 非同一筆
                ((TextView) SubFOView.findViewById(R.id.TV_BS1_TITLE)).setText("買賣1");
                ((TextView) SubFOView.findViewById(R.id.TV_PRICE_TITLE)).setText("價格1");
                ((TextView) SubFOView.findViewById(R.id.TV_ORCN)).setText("條件1");
                ((TextView) SubFOView.findViewById(R.id.TV_OTRADE)).setText("倉別1");
                ((TextView) SubFOView.findViewById(R.id.TV_VOL)).setText("口數1");

                LinearLayout bs2_layout = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_BS2);
                if (bs2_layout != null) {
                    bs2_layout.setVisibility(View.VISIBLE);
                    RB_BS2 = (RadioGroup) SubFOView.findViewById(R.id.RadioGroupBS2);
                    RB_BS2.setOnCheckedChangeListener(listen_RG_BS2);
                }

                LinearLayout price2_layout = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_PRICE2);
                if (price2_layout != null) {
                    price2_layout.setVisibility(View.VISIBLE);
                    FO_ED_PRICE2 = (EditText) SubFOView.findViewById(R.id.ET_FO_PRICE2);
                    FO_ED_VOL2 = (EditText) SubFOView.findViewById(R.id.ET_FO_VOL2);
                    // Code 1 is MODE_M, so the second leg starts at market price with the IOC/FOK
                    // list.
                    getPrice2(1);
                }

                LinearLayout trade2_layout = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_TRADE2);
                if (trade2_layout != null) {
                    trade2_layout.setVisibility(View.VISIBLE);
                    setupSpinnerOrcn2(1);
                    SetupOTRADE2();
                }

                LinearLayout vol2_layout = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_VOL2);
                if (vol2_layout != null) {
                    vol2_layout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Keeps BSMODE and the form tint in step with the first-leg side: pink for buy, green for
     * sell. In either-or mode with one shared leg, the second side follows the first, and the
     * trigger labels are titled again.
     */
    private RadioGroup.OnCheckedChangeListener listen_RG_BS = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.RB_BUY) { // 買進
                BSMODE = MODE_BUY;
                SV_FO.setBackgroundColor(0xFFFEE2E3);
            } else if (checkedId == R.id.RB_SELL) {// 賣出
                BSMODE = MODE_SELL;
                SV_FO.setBackgroundColor(0xFFE3FFD2);
            } else {// 1,2 都不選
                BSMODE = MODE_DEF;
            }

            if (MODE == MODE_2) {
                if (checkedId == R.id.RB_SELL && RB_ORDER.getCheckedRadioButtonId() == R.id.RB_SAME) { //賣出 同一筆
                    BSMODE2 = MODE_SELL2;
                } else if (checkedId == R.id.RB_BUY && RB_ORDER.getCheckedRadioButtonId() == R.id.RB_SAME) { //買進 同一筆
                    BSMODE2 = MODE_BUY2;
                }
                Setup21PriceDiff();
            }
        }
    };

    /**
     * Second-leg side for either-or orders with separate legs; the trigger labels are titled again
     * after each change.
     */
    private RadioGroup.OnCheckedChangeListener listen_RG_BS2 = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (MODE == MODE_2) {
                if (checkedId == R.id.RB_BUY2) { // 買進
                    BSMODE2 = MODE_BUY2;
                } else if (checkedId == R.id.RB_SELL2) {// 賣出
                    BSMODE2 = MODE_SELL2;
                } else {// 1,2 都不選
                    BSMODE2 = MODE_DEF2;
                }

                Setup21PriceDiff();
            }
        }
    };

    /**
     * Offers the price kinds allowed for the current type. Trailing and either-or orders have no
     * limit choice, and a range-market choice is added when isNPRICEFLAG() is set. index maps a
     * dialog row to a getPrice code; for example, row 2 of the futures _PLUS list is MODE_O, which
     * selects range market.
     */
    private OnClickListener btn_price = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final String[] item;
            final int[] index;
            if (TPParameters.getInstance().isNPRICEFLAG()) {
                if (MODE == MODE_BUY || MODE == MODE_2) {
                    item = fo_price_M2_PLUS;
                    index = new int[]{MODE_M, MODE_O};
                } else {
                    item = fo_price_FO_PLUS;
                    index = new int[]{MODE_F, MODE_M, MODE_O};
                }
            } else {
                if (MODE == MODE_BUY || MODE == MODE_2) {
                    item = fo_price_M2;
                    index = new int[]{MODE_M};
                } else {
                    item = fo_price_FO;
                    index = new int[]{MODE_F, MODE_M};
                }
            }
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
            alt_bld.setTitle(accInfo.getMessage("MSG_FUNC")).setItems(item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getPrice(index[which]);
                }
            }).show();
        }
    };

    /**
     * Same choices as btn_price, but the pick is applied to the second-leg price through
     * getPrice2.
     */
    private OnClickListener btn_price2 = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final String[] item;
            final int[] index;
            if (TPParameters.getInstance().isNPRICEFLAG()) {
                if (MODE == MODE_BUY || MODE == MODE_2) {
                    item = fo_price_M2_PLUS;
                    index = new int[]{MODE_M, MODE_O};
                } else {
                    item = fo_price_FO_PLUS;
                    index = new int[]{MODE_F, MODE_M, MODE_O};
                }
            } else {
                if (MODE == MODE_BUY || MODE == MODE_2) {
                    item = fo_price_M2;
                    index = new int[]{MODE_M};
                } else {
                    item = fo_price_FO;
                    index = new int[]{MODE_F, MODE_M};
                }
            }

            AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
            alt_bld.setTitle(accInfo.getMessage("MSG_FUNC")).setItems(item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getPrice2(index[which]);
                }
            }).show();
        }
    };

    /**
     * Order button. It checks the certificate requirement, validates the form into a TradeInfo,
     * signs the order data when the account needs a certificate and applies volume limits. It then
     * shows the confirmation dialog, whose OK button sends the telegram.
     */
    private OnClickListener listenr_order = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final TradeInfo tradeInfo = new TradeInfo();
            final UserInfo userInfo = getSelectedUser();
            // When the account needs a certificate and checkAndRequestCA returns false, nothing
            // else runs and ORDERCHECK is left unchanged.
            if (userInfo.getSelectFCUserDetailInfo().isNeedCA()) {
                if (!tu.checkAndRequestCA(getActivity(), userInfo, TPLib)) {
                    return;
                }
            }

            // A click while an earlier order is still being checked or confirmed is ignored.
            if (!ORDERCHECK) {
                return;
            }
            ORDERCHECK = false;
            final StringBuffer sb = checkOrder(tradeInfo);
            // All validation messages are shown together and the form stays editable. An empty
            // buffer means tradeInfo is complete.
            if (sb.length() > 0) {
                ORDERCHECK = true;
                showSimpleAlertDialog(sb.toString());
            } else {
                if (userInfo.getSelectFCUserDetailInfo().isNeedCA()) {
                    // The signed data is built in one of two ways. When a RAWFO template exists,
                    // the order fields are laid into it through TPUtil.setupRAWDATA and
                    // getRAWFO_String. Otherwise a RawDataObj is filled and
                    // RawDataExceptions.getRawData builds the string array. Both paths then add
                    // the certificate serial, CN and OU to tradeInfo before signing.
                    if (TPParameters.getInstance().getRAWFO() != null) {
                        Hashtable<String, String> h_msg = TPParameters.getInstance().getRAWFO();
                        String rawData = null;
                        Hashtable<String, String> hashData = TPUtil.setupRAWDATA(activity, h_msg, tradeInfo, userInfo, PID, "MTK", CommonInfo.getSN(), Build.VERSION.RELEASE, PhoneInfo.imei, CommonInfo.margin);
                        try {
                            rawData = TPParameters.getInstance().getRAWFO_String(hashData);
                        } catch (Exception e) {
                            showSimpleAlertDialog(e.getMessage());
                            e.printStackTrace();
                            ORDERCHECK = true;
                            return;
                        }

                        new Base64();

                        // 讀憑證
                        tradeInfo.setCertID(caUtility.getCertSerial(activity, PID, getSelectedUser().getID()));

                        // CA CN
                        tradeInfo.setCACN(caUtility.getCN(activity, PID, getSelectedUser().getID()));
                        tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, PID, userInfo.getID()));
                        // When getCAZERO() is non-zero, a '\0' character is appended to the raw
                        // string before it is wrapped and signed. getP7() == 1 is passed on as the
                        // last signIn argument. A signing failure reports its message, re-enables
                        // ordering and stops before any dialog is shown.
                        String mRawData = TradeHelper.setupRawDataFromString(tradeInfo, (TPParameters.getInstance().getCAZERO() != 0) ? rawData + '\0' : rawData);
                        FS_DB_Utility.setOldGCCAbyID(activity, PID, getSelectedUser().getID());
                        try {
                            tradeInfo.setSignCA(caUtility.signIn(activity, PID, getSelectedUser().getID(), mRawData, TPParameters.getInstance().getP7() == 1));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ORDERCHECK = true;
                            showSimpleAlertDialog(e.getMessage());
                            return;
                        }
                    } else {
                        RawDataObj rawdataobj = new RawDataObj();
                        rawdataobj.setAccount_type(userInfo.getSelectFCUserDetailInfo().getTYPE());
                        rawdataobj.setAccount_BID(userInfo.getSelectFCUserDetailInfo().getBID());
                        rawdataobj.setAccount_AC(userInfo.getSelectFCUserDetailInfo().getAC());
                        rawdataobj.setAccount_ID(userInfo.getID());
                        rawdataobj.setAccount_Combination(userInfo.getSelectFCUserDetailInfo().getFTemp());
                        rawdataobj.setAccount_ip(userInfo.getIP());

                        rawdataobj.setStock_action(1);

                        // For PID CSC with no strike price (a futures order), the stock id is
                        // replaced by its FODATA translation in both tradeInfo and the raw data;
                        // when FODATA is null the item field is left unset. In the other cases the
                        // id is used as it is.
                        if (PID.equals("CSC")) {
                            if (tradeInfo.getSTPRICE() == null || tradeInfo.getSTPRICE().equals("")) {
                                if (FODATA != null) {
                                    String tmp = transfid(tradeInfo.getStockID());
                                    tradeInfo.setStockID(tmp);
                                    rawdataobj.setFo_Item(tmp);
                                }
                            } else {
                                rawdataobj.setFo_Item(tradeInfo.getStockID());
                            }
                        } else {
                            rawdataobj.setFo_Item(tradeInfo.getStockID());
                        }

                        rawdataobj.setFo_BS1(tradeInfo.getBS());
                        rawdataobj.setFo_Date1(tradeInfo.getFODATE());
                        rawdataobj.setFo_Price1(tradeInfo.getSTPRICE());
                        rawdataobj.setFo_CP1(tradeInfo.getCAPU());
                        rawdataobj.setFo_BS2(tradeInfo.getBS2());
                        rawdataobj.setFo_Date2(tradeInfo.getFODATE2());
                        rawdataobj.setFo_Price2(tradeInfo.getSTPRICE2());
                        rawdataobj.setFo_CP2(tradeInfo.getCAPU2());
                        rawdataobj.setFo_Orcn(tradeInfo.getORCN());
                        rawdataobj.setFo_Vol(tradeInfo.getVol());
                        rawdataobj.setFo_Price(tradeInfo.getORDERPRICE());
                        rawdataobj.setFo_Kind(FO_OTRADE.getSelectedItem().toString());
                        rawdataobj.setFo_TradeDate(TPUtil.getDate(CommonInfo.margin));

                        // The object is handed over through the static RawDataExceptions.raw_data
                        // field before getRawData is called with "4" and the margin version.
                        RawDataExceptions.raw_data = rawdataobj;
                        String[] rawData = RawDataExceptions.getRawData(getContext(), PID, "4", CommonInfo.margin);

                        new Base64();

                        // 讀憑證
                        tradeInfo.setCertID(caUtility.getCertSerial(activity, PID, getSelectedUser().getID()));

                        // CA CN
                        tradeInfo.setCACN(caUtility.getCN(activity, PID, getSelectedUser().getID()));
                        tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, PID, userInfo.getID()));
                        // Element 0 is replaced by the string wrapped from tradeInfo and the
                        // array, and that string is the one that gets signed.
                        rawData[0] = TradeHelper.setupRawData(tradeInfo, rawData);
                        try {
                            tradeInfo.setSignCA(caUtility.signIn(activity, PID, getSelectedUser().getID(), rawData[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ORDERCHECK = true;
                            showSimpleAlertDialog(e.getMessage());
                            return;
                        }
                    }
                }

                // The confirmation view uses the pad layout on screens of 6 inches or more, as
                // measured by isPad.
                final View checkview;
                if (isPad()) {
                    checkview = localInflater.inflate(R.layout.pad_accounts_check, null);
                } else {
                    checkview = localInflater.inflate(R.layout.accounts_check, null);
                }
                // For PID CAP the dialog is tinted by side: the buy tint for B and the sell tint
                // for S. For types other than either-or, with no strike price and both sides set,
                // the pair B then S gets the sell tint and S then B gets the buy tint.
                if (PID.equals("CAP")) {
                    if (MODE == MODE_2) {
                        if (tradeInfo.getBS().trim().equals("B")) {
                            checkview.setBackgroundColor(0xFFFEE2E3);
                        } else if (tradeInfo.getBS().trim().equals("S")) {
                            checkview.setBackgroundColor(0xFFE3FFD2);
                        }
                    } else {
                        if ((tradeInfo.getSTPRICE() != null && !tradeInfo.getSTPRICE().equals("")) || tradeInfo.getBS().trim().equals("") || tradeInfo.getBS2().trim().equals("")) {
                            if (tradeInfo.getBS().trim().equals("B")) {
                                checkview.setBackgroundColor(0xFFFEE2E3);
                            } else if (tradeInfo.getBS().trim().equals("S")) {
                                checkview.setBackgroundColor(0xFFE3FFD2);
                            }
                        } else {
                            if (tradeInfo.getBS().trim().equals("B") && tradeInfo.getBS2().trim().equals("S")) {
                                checkview.setBackgroundColor(0xFFE3FFD2);
                            } else if (tradeInfo.getBS().trim().equals("S") && tradeInfo.getBS2().trim().equals("B")) {
                                checkview.setBackgroundColor(0xFFFEE2E3);
                            }
                        }
                    }
                    ((TextView) checkview.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
                }
                ((TextView) checkview.findViewById(R.id.TV_Data)).setText(createInfoString(tradeInfo));

                // Key under which a remembered trade password is stored for this user.
                final String tpwdKey = TPUtil.getSQLiteKey("TWPD", userInfo.getID());
                // Password row. It is removed when neither a trade password (TPWD) nor a
                // certificate password (CAPWD) is needed. With TPWD == 1, the remember box is
                // removed when KPTPWD is 0, and the stored password is filled in when KPTPWD is 1.
                // With CAPWD == 1, the row is relabelled and filled from the password kept on the
                // user.
                if (TPParameters.getInstance().getTPWD() == 0 && TPParameters.getInstance().getCAPWD() == 0) {

                    LinearLayout layout_tpwd = (LinearLayout) checkview.findViewById(R.id.LinearLayout02);
                    ViewGroup vgparent = (ViewGroup) layout_tpwd.getParent();
                    vgparent.removeView(layout_tpwd);

                } else if (TPParameters.getInstance().getTPWD() == 1) {
                    if (TPParameters.getInstance().getKPTPWD() == 0) {
                        CheckBox CB_TPWD = (CheckBox) checkview.findViewById(R.id.CB_TPWD);
                        ViewGroup vg = (ViewGroup) CB_TPWD.getParent();
                        vg.removeView(CB_TPWD);
                    } else if (TPParameters.getInstance().getKPTPWD() == 1) {
                        byte[] pwd = DB_Utility.getPreference(activity, tpwdKey);
                        if (pwd != null) {
                            ((EditText) checkview.findViewById(R.id.ET_TPWD)).setText(IOUtility.readString(pwd));
                            ((CheckBox) checkview.findViewById(R.id.CB_TPWD)).setChecked(true);
                        }
                    }

                } else if (TPParameters.getInstance().getCAPWD() == 1) { // CA密碼
                    ((TextView) checkview.findViewById(R.id.TV_TPWD)).setText(accInfo.getMessage("CA_DIALOG_PW_TITLE"));
                    ((EditText) checkview.findViewById(R.id.ET_TPWD)).setHint(accInfo.getMessage("CA_MP"));
                    if (!userInfo.getCAPWD().equals("")) {
                        ((EditText) checkview.findViewById(R.id.ET_TPWD)).setText(userInfo.getCAPWD());
                        ((CheckBox) checkview.findViewById(R.id.CB_TPWD)).setChecked(true);
                    }
                }
                final EditText tpwdText = (EditText) checkview.findViewById(R.id.ET_TPWD);
                final CheckBox tpwdCheck = (CheckBox) checkview.findViewById(R.id.CB_TPWD);

                // Volume limits. For PLS, option orders (those with a strike price) allow at most
                // 200 lots and futures at most 100. Other ids read the limit from ACCInfo messages
                // and use the _OTHER limit when the product id is in the comma-separated _OTHERID
                // list. For example, with a limit of 10, an _OTHER limit of 50 and a listed id, 50
                // lots pass.
                if (PID.equals("PLS")) {//選卜權最多 200口
                    if (tradeInfo.getSTPRICE() != null && !tradeInfo.getSTPRICE().equals("")) {
                        int vol = Integer.parseInt(tradeInfo.getVol());
                        if (vol > 200) {
                            showSimpleAlertDialog("選擇權委託數量不可大於200口");
                            ORDERCHECK = true;
                            return;
                        }
                    } else {
                        int vol = Integer.parseInt(tradeInfo.getVol());
                        if (vol > 100) {
                            showSimpleAlertDialog("期貨委託數量不可大於100口");
                            ORDERCHECK = true;
                            return;
                        }
                    }
                } else {
                    int order_limit;
                    if (tradeInfo.getSTPRICE() != null && !tradeInfo.getSTPRICE().equals("")) {
                        order_limit = Integer.parseInt(tradeInfo.getVol().trim());
                        int normal_limit = Integer.parseInt(accInfo.getMessage("FO_O_LIMIT"));
                        int sp_limit = Integer.parseInt(accInfo.getMessage("FO_O_LIMIT_OTHER"));
                        String code = tradeInfo.getStockID();
                        boolean sp_item = CheckFOLimit(accInfo.getMessage("FO_O_LIMIT_OTHERID"), code);

                        normal_limit = sp_item ? sp_limit : normal_limit;
                        if (order_limit > normal_limit) {
                            ORDERCHECK = true;
                            String str_tmp = accInfo.getMessage("FO_O_OUT_OF_RANGE", "\n", String.valueOf(normal_limit));
                            showSimpleAlertDialog(str_tmp);
                            return;
                        }
                    } else {
                        order_limit = Integer.parseInt(tradeInfo.getVol().trim());
                        int normal_limit = Integer.parseInt(accInfo.getMessage("FO_F_LIMIT"));
                        int sp_limit = Integer.parseInt(accInfo.getMessage("FO_F_LIMIT_OTHER"));
                        String code = tradeInfo.getStockID();
                        boolean sp_item = CheckFOLimit(accInfo.getMessage("FO_F_LIMIT_OTHERID"), code);

                        normal_limit = sp_item ? sp_limit : normal_limit;
                        if (order_limit > normal_limit) {
                            ORDERCHECK = true;
                            String str_tmp = accInfo.getMessage("FO_F_OUT_OF_RANGE", "\n", String.valueOf(normal_limit));
                            showSimpleAlertDialog(str_tmp);
                            return;
                        }
                    }
                }

                // On pads the text size is scaled from 12 by UICalculator.getRatioWidth.
                if (isPad()) {
                    TextView textview = (TextView) checkview.findViewById(R.id.TV_Data);
                    Activity activity_ = activity;
                    textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity_, 12));
                }

                // OK in the confirmation dialog. It re-enables ordering and then, once per
                // confirmation, checks the password, saves or forgets it, and sends the stop
                // order.
                DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ORDERCHECK = true;
                        if (!isComfirm) {
                            isComfirm = true;
                            // A password is required unless both TPWD and CAPWD are 0. An empty
                            // field goes to the else branch at the bottom, which shows the
                            // trade-password toast and allows a retry.
                            if ((TPParameters.getInstance().getTPWD() == 0 && TPParameters.getInstance().getCAPWD() == 0)
                                    || (tpwdText.getText().length() > 0)) {

                                // Trade password: saved under tpwdKey when the remember box is
                                // ticked, deleted otherwise. Certificate password: it must equal
                                // DB_Utility.getPassword for the user, and it is kept on the user
                                // only when ticked. A mismatch shows the certificate-password
                                // toast and returns.
                                if (TPParameters.getInstance().getTPWD() != 0) { //交易密碼
                                    if (tpwdCheck != null && tpwdCheck.isChecked()) {
                                        DB_Utility.setPreference(activity, tpwdKey, tpwdText.getText().toString().getBytes());
                                    } else {
                                        DB_Utility.deletePreference(activity, tpwdKey);
                                    }
                                } else if (TPParameters.getInstance().getCAPWD() != 0) {// CA密碼
                                    if (tpwdText.getText().toString().equals(DB_Utility.getPassword(activity, PID, getSelectedUser().getID()))) {
                                        if (tpwdCheck != null && tpwdCheck.isChecked()) {
                                            getSelectedUser().setCAPWD(tpwdText.getText().toString());
                                        }
                                    } else {
                                        isComfirm = false;
                                        ORDERCHECK = true;
                                        UI_handler.sendEmptyMessage(1);
                                        return;
                                    }
                                }

                                if (tpwdText != null) {
                                    tradeInfo.setTPpwd(tpwdText.getText().toString().trim());
                                }

                                // Builds the telegram from the device serial, the IMEI and the
                                // margin version and sends it on the TP_SERVER channel. It then
                                // stops quote pushes and waits for the W1012 reply handled in
                                // callback. The volume is cleared after the telegram string is
                                // built, so the clearing affects only the TradeInfo object.
                                if (isComfirm) {
                                    String msn = CommonInfo.getSN();
                                    String cell_id = PhoneInfo.imei;
                                    long version = CommonInfo.margin;
                                    String tp = TPTelegram.doFOStopNew(getSelectedUser(), tradeInfo, msn, cell_id, version, PID);
                                    tradeInfo.setVol("");
                                    PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), tp, FOOrder_Stop.this);
                                    stk_handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
                                    showProgressDialog("委託單送出處理中...");
                                } else {
                                    showSimpleAlertDialog("下單流程未完整處理,請重新確認下單條件...");
                                }
                            } else {
                                isComfirm = false;
                                ORDERCHECK = true;
                                UI_handler.sendEmptyMessage(0);
                            }
                        }
                    }
                };

                // The dialog is not cancelable. Cancel and the Back key both reset ORDERCHECK and
                // isComfirm, so the order can be tried again.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("委託確認");
                builder.setView(checkview);
                builder.setCancelable(false);
                builder.setPositiveButton(accInfo.getMessage("OK"), listen);
                builder.setNegativeButton(accInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ORDERCHECK = true;
                        isComfirm = false;
                    }
                });

                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            ORDERCHECK = true;
                            isComfirm = false;
                        }
                        return false;
                    }
                });
                builder.show();
            }
        }
    };

    /**
     * Cancel button: stops quote pushes, clears the stored best-five price in TPParameters and
     * leaves the page.
     */
    private OnClickListener listenr_cancel = new OnClickListener() {
        @Override
        public void onClick(View v) {
            stk_handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
            /* 五檔初始化 */
            TPParameters.getInstance().setFivePrice("");
            activity.onBackPressed();
        }
    };

    /**
     * Tapping the buy, sell or deal label copies its price into the order price; a "--" label is
     * ignored. When the price kind is market or range, getPrice(MODE_F) first switches back to
     * limit, which clears the field, and only then is the value written.
     */
    private OnClickListener listenr_click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tmp = (TextView) v;
            if (!tmp.getText().equals("--")) {
                if (PRICE != LIMIT) {
                    getPrice(MODE_F);
                }
                FO_ED_PRICE.setText(tmp.getText());
            }
        }
    };

    /**
     * Lot stepper. Empty input becomes 1, and the count does not go below 1: "3" becomes "2", and
     * "1" or "0" gives "1".
     */
    private OnClickListener listen_decrease = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (FO_ED_VOL.getText() != null) {

                if (FO_ED_VOL.getText().toString().trim().equals("")) {
                    FO_ED_VOL.setText("1");
                } else {
                    int value = Integer.parseInt(FO_ED_VOL.getText().toString());
                    if (value <= 1) {
                        FO_ED_VOL.setText("1");
                    } else {
                        value--;
                        FO_ED_VOL.setText(String.valueOf(value));
                    }
                }
            }
        }
    };

    /**
     * Increments the lots. Empty input or a value below 1 becomes 1, so "0" gives "1" and "5"
     * gives "6".
     */
    private OnClickListener listen_increase = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (FO_ED_VOL.getText() != null) {
                if (FO_ED_VOL.getText().toString().trim().equals("")) {
                    FO_ED_VOL.setText("1");
                } else {
                    int value = Integer.parseInt(FO_ED_VOL.getText().toString());
                    if (value < 1) {
                        FO_ED_VOL.setText("1");
                    } else {
                        value++;
                        FO_ED_VOL.setText(String.valueOf(value));
                    }
                }
            }
        }
    };

    /**
     * Same stepper rules as listen_decrease, applied to the second-leg volume of either-or orders.
     */
    private OnClickListener listen_decrease2 = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (FO_ED_VOL2.getText() != null) {

                if (FO_ED_VOL2.getText().toString().trim().equals("")) {
                    FO_ED_VOL2.setText("1");
                } else {
                    int value = Integer.parseInt(FO_ED_VOL2.getText().toString());
                    if (value <= 1) {
                        FO_ED_VOL2.setText("1");
                    } else {
                        value--;
                        FO_ED_VOL2.setText(String.valueOf(value));
                    }
                }
            }
        }
    };

    /**
     * Same rules as listen_increase, applied to the second-leg volume.
     */
    private OnClickListener listen_increase2 = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (FO_ED_VOL2.getText() != null) {
                if (FO_ED_VOL2.getText().toString().trim().equals("")) {
                    FO_ED_VOL2.setText("1");
                } else {
                    int value = Integer.parseInt(FO_ED_VOL2.getText().toString());
                    if (value < 1) {
                        FO_ED_VOL2.setText("1");
                    } else {
                        value++;
                        FO_ED_VOL2.setText(String.valueOf(value));
                    }
                }
            }
        }
    };

    /**
     * QUERY_DATE shows the product-loading dialog and QUERY_ODATA closes any open progress dialog.
     */
    private Handler data_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUERY_DATE:
                    showProgressDialog("取得商品資料中...");
                    break;

                case QUERY_ODATA:
                    stopProgressDialog();
                    break;
            }
        }
    };

    /**
     * QUERY_DATE and QUERY_ODATA fill the month spinner and then break to the code after the
     * switch, which resizes the product dialog and closes the progress dialog. ORDER_OK,
     * HANDLE_ORDER_PUSH and CLEAR_ORDER_PUSH return early and skip that code.
     */
    private Handler stk_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case QUERY_DATE:
                    // Month codes without a slash become display text. When isFuture_Short is set,
                    // a three-character code is read as day, month code and year code and shown as
                    // year/monthWday; otherwise the first two characters give month and year. Each
                    // display text is mapped back to its code in f_date1_code.
                    ArrayList<String> tmp = new ArrayList<String>();
                    for (int i = 0; i < fo_f_list.size(); i++) {
                        if (fo_f_list.get(i).indexOf("/") == -1) {
                            if (accInfo.isFuture_Short() && fo_f_list.get(i).length() == 3) {//週選
                                String month = tu.getFutureMonth(fo_f_list.get(i).substring(1, 2));
                                String day = fo_f_list.get(i).substring(0, 1);
                                tmp.add(tu.getFutureYear(fo_f_list.get(i).substring(2, 3)) + "/" + month + "W" + day);
                            } else {
                                String month, year;
                                month = tu.getFutureMonth(fo_f_list.get(i).substring(0, 1));
                                year = tu.getFutureYear(fo_f_list.get(i).substring(1, 2));
                                tmp.add(year + "/" + month);
                            }
                            f_date1_code.put(tmp.get(tmp.size() - 1), fo_f_list.get(i));
                        }
                    }
                    ArrayAdapter<Object> ad_from = setupAdapter_Object(tmp.toArray());
                    SP_DATE.setAdapter(ad_from);
                    break;
                case QUERY_ODATA:
                    // Option month keys are shown with a slash after the fourth character; for
                    // example, key abcdef shows as abcd/ef. listenr_odatequery removes the slash
                    // again.
                    String[] fo_date_tmp = new String[fo_o_list.length];
                    for (int i = 0; i < fo_o_list.length; i++) {
                        fo_date_tmp[i] = fo_o_list[i].substring(0, 4) + "/" + fo_o_list[i].substring(4);
                    }

                    ArrayAdapter<Object> ad_date = setupAdapter_Object(fo_date_tmp);
                    SP_DATE.setAdapter(ad_date);
                    break;

                // After an accepted order the form is cleared. The price is also cleared for
                // futures and option stops, and the progress dialog is closed.
                case ORDER_OK:
                    ClearData();
                    if (MODE == MODE_F || MODE == MODE_O) {
                        FO_ED_PRICE.setText("");
                    }
                    stopProgressDialog();
                    return;

                // Sent one second after a quote arrives; it subscribes to pushes for idCode.
                case HANDLE_ORDER_PUSH:
                    if (!TextUtils.isEmpty(idCode)) {
                        PushStock(idCode);
                    }
                    return;

                // Stops push delivery by detaching this fragment from NetworkManager if it is
                // registered.
                case CLEAR_ORDER_PUSH:
                    if (NetworkManager.getInstance().hasObserver(FOOrder_Stop.this)) {
                        NetworkManager.getInstance().removeObserver(FOOrder_Stop.this);
                    }
                    return;
            }
            // Reached only after QUERY_DATE or QUERY_ODATA, when the product dialog item_dg
            // exists; its window is stretched to full width.
            Window window = item_dg.getWindow();
            window.getDecorView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.getDecorView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewGroup.LayoutParams lp = window.getDecorView().getLayoutParams();
            window.getWindowManager().updateViewLayout(window.getDecorView(), lp);

            // The progress dialog is closed after a pause on the handler's thread: one second for
            // futures-based types, two seconds for the option month list. For the option type
            // after QUERY_DATE it stays open.
            if (MODE != MODE_O) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                stopProgressDialog();
            } else {
                if (MODE == MODE_O && msg.what == QUERY_ODATA) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                    stopProgressDialog();
                }
            }
        }
    };

    /**
     * Password toasts: 0 when the password field is empty, 1 when the certificate password does
     * not match.
     */
    private Handler UI_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showToast(accInfo.getMessage("O_TPPWD_W"));
                    break;

                case 1:
                    showToast(accInfo.getMessage("O_CAPWD_W"));
                    break;
            }
        }
    };

    /**
     * Applies network results. CALLBACK shows a fresh quote, PUSH and PUSH2 show a pushed update
     * with a short highlight, FUT_DATA requests the FUT file, ERROR_DATA closes the progress
     * dialog, and SHOW_HTML_DIALOG shows an HTML order result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A zero price is shown as "--". The currency row appears only when bit 0x400 of
                // productStatus is set and both currency fields are present.
                case CALLBACK:
                    if (stk.length > 0) {
                        if (!stk[0].buy.equals("0")) {
                            TV_BUY.setText(stk[0].buy);
                        } else {
                            TV_BUY.setText("--");
                        }
                        TV_BUY.postInvalidate();

                        if (!stk[0].sell.equals("0")) {
                            TV_SELL.setText(stk[0].sell);
                        } else {
                            TV_SELL.setText("--");
                        }
                        TV_SELL.postInvalidate();

                        if (!stk[0].deal.equals("0")) {
                            TV_DEAL.setText(stk[0].deal);
                        } else {
                            TV_DEAL.setText("--");
                        }
                        TV_DEAL.postInvalidate();

                        if (((Long.parseLong(stk[0].productStatus)) & 0x400L) > 0 && stk[0].currencyCode != null && stk[0].currencyName != null) {
                            exchange_parent.setVisibility(View.VISIBLE);
                            TV_EXCHANGE.setText(stk[0].currencyName);
                        } else {
                            exchange_parent.setVisibility(View.GONE);
                            TV_EXCHANGE.setText("");
                        }
                        TV_EXCHANGE.postInvalidate();

                    }
                    // In limit mode the order price starts at the last deal. When the deal is "0",
                    // yClose is used instead, provided it is not empty; for example, deal "0" with
                    // yClose "100" fills in 100.
                    if (PRICE == LIMIT && !stk[0].deal.equals("0")) {
                        if (stk[0].deal != null && stk[0].deal.length() > 0) {
                            FO_ED_PRICE.setText(stk[0].deal);
                        } else {
                            FO_ED_PRICE.setText(stk[0].yClose);
                        }
                        FO_ED_PRICE.postInvalidate();
                    } else if (PRICE == LIMIT && stk[0].yClose.length() > 0) {
                        FO_ED_PRICE.setText(stk[0].yClose);
                    }
                    // The push subscription starts a second later through stk_handler. The
                    // best-five table is filled for every type except either-or, which hides it.
                    stk_handler.sendEmptyMessageDelayed(HANDLE_ORDER_PUSH, 1000);
                    stopProgressDialog();
                    cancelflag = true;

                    if (MODE != MODE_2) {
                        settingUpData(false);
                    }
                    break;

                // Shows the pushed prices again with a highlighted background; PUSH2 follows 1.5
                // seconds later.
                case PUSH:
                    if (stk != null) {
                        if (!stk[0].buy.equals("0")) {
                            TV_BUY.setText(stk[0].buy);
                        } else {
                            TV_BUY.setText("--");
                        }
                        TV_BUY.postInvalidate();

                        if (!stk[0].sell.equals("0")) {
                            TV_SELL.setText(stk[0].sell);
                        } else {
                            TV_SELL.setText("--");
                        }
                        TV_SELL.postInvalidate();

                        if (!stk[0].deal.equals("0")) {
                            TV_DEAL.setText(stk[0].deal);
                        } else {
                            TV_DEAL.setText("--");
                        }
                        TV_DEAL.postInvalidate();
                        TV_BUY.setBackgroundColor(0xFFCCCC99);
                        TV_BUY.postInvalidate();

                        TV_SELL.setBackgroundColor(0xFFCCCC99);
                        TV_SELL.postInvalidate();

                        TV_DEAL.setBackgroundColor(0xFFCCCC99);
                        TV_DEAL.postInvalidate();
                        sendEmptyMessageDelayed(PUSH2, 1500);
                    }
                    break;

                case PUSH2:
                    // 0xCCCC99 has a zero alpha byte, so the labels end with a fully transparent
                    // background. PUSH2 also refreshes the best-five table from stk.
                    TV_BUY.setBackgroundColor(0xCCCC99);
                    TV_BUY.postInvalidate();

                    TV_SELL.setBackgroundColor(0xCCCC99);
                    TV_SELL.postInvalidate();

                    TV_DEAL.setBackgroundColor(0xCCCC99);
                    TV_DEAL.postInvalidate();
                    stopProgressDialog();
                    settingUpData(false);
                    break;

                // Requests the FUT file over TP_SERVER only while FODATA is null.
                case FUT_DATA:
                    if (FODATA == null) {
                        FODATA = null;
                        String tp = TPTelegram.getfile("FUT");
                        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), tp, FOOrder_Stop.this);
                    }
                    break;

                case ERROR_DATA:
                    stopProgressDialog();
                    break;

                // The HTML arrives in msg.obj, taken from the W1012 order reply.
                case SHOW_HTML_DIALOG:
                    String html = (String) msg.obj;
                    AccountDetailHelper.showHtmlDialog((IFunction) activity, html);
                    break;
            }
        }
    };

    /**
     * Tapping a bid price in the best-five table, for futures and option stops only and not on
     * "--", switches to limit, selects buy and copies the price into the order field.
     */
    private OnClickListener price_orderB = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String price = ((TextView) v).getText().toString();
            if (MODE != MODE_BUY && MODE != MODE_2 && !price.equals("") && !price.equals("--")) {
                getPrice(MODE_F);
                FO_ED_PRICE.setEnabled(true);
                ((RadioButton) SubFOView.findViewById(R.id.RB_BUY)).setChecked(true);
                ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(price);
                SV_FO.setBackgroundColor(0xFFFEE2E3);
            }
        }
    };

    /**
     * Tapping an ask price does the same as price_orderB, but selects sell and the sell tint.
     */
    private OnClickListener price_orderS = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String price = ((TextView) v).getText().toString();
            if (MODE != MODE_BUY && MODE != MODE_2 && !price.equals("") && !price.equals("--")) {
                getPrice(MODE_F);
                FO_ED_PRICE.setEnabled(true);
                ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(price);
                ((RadioButton) SubFOView.findViewById(R.id.RB_SELL)).setChecked(true);
                SV_FO.setBackgroundColor(0xFFE3FFD2);
            }
        }
    };

    /**
     * Returns whether FO_ID exactly matches an entry of the comma-separated FONumber. For example,
     * "A,B" with "B" gives true, and with "AB" gives false.
     */
    private boolean CheckFOLimit(String FONumber, String FO_ID) {
        boolean ret = false;
        String[] FO_LIMIT = FONumber.split(",");
        for (int i = 0; i < FO_LIMIT.length; i++) {
            if (FO_ID.equals(FO_LIMIT[i])) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Resets the form after a change of type or an accepted order. It clears the trigger labels,
     * the volume fields, the strike and call/put labels for options, the product and month labels,
     * and the quote labels. It also stops pushes and drops stk, so later pushes and checkOrder see
     * no quote.
     */
    private void ClearData() {
        ClearTouchPrice();
        if (TV_EXCHANGE != null && exchange_parent != null) {
            exchange_parent.setVisibility(View.GONE);
        }

        if (MODE == MODE_DEF) {
            if (FO_ED_VOL != null) {
                FO_ED_VOL.setText("");
            }
        } else if (MODE == MODE_BUY) {
            if (FO_ED_VOL != null) {
                FO_ED_VOL.setText("");
            }
        } else if (MODE == MODE_O) {
            if (TV_STPRICE != null && TV_CP != null) {
                TV_STPRICE.setText("--");
                TV_CP.setText("--");
            }
            if (FO_ED_VOL != null) {
                FO_ED_VOL.setText("");
            }
        } else if (MODE == MODE_2) {
            if (FO_ED_VOL != null) {
                FO_ED_VOL.setText("");
            }
            if (FO_ED_VOL2 != null) {
                FO_ED_VOL2.setText("");
            }
        }
        TV_ITEM.setText("--");
        TV_DATE.setText("--");

        stk_handler.sendEmptyMessage(CLEAR_ORDER_PUSH);

        stk = null;

        TV_BUY.setText("--");
        TV_SELL.setText("--");
        TV_DEAL.setText("--");
    }

    /**
     * Resets the trigger labels of the current type to "--". Only the text changes; the hints that
     * checkOrder reads keep their last values.
     */
    private void ClearTouchPrice() {
        if (MODE == MODE_DEF) {
            if (TV_TOUCH != null) {
                TV_TOUCH.setText("--");
            }
        } else if (MODE == MODE_BUY) {
            if (TV_TOUCHPOINT != null) {
                TV_TOUCHPOINT.setText("--");
            }
            if (TV_BASICPRICE != null) {
                TV_BASICPRICE.setText("--");
            }
        } else if (MODE == MODE_O) {
            if (TV_TOUCH != null) {
                TV_TOUCH.setText("--");
            }
        } else if (MODE == MODE_2) {
            if (TV_TOUCH_1 != null && TV_TOUCH_2 != null) {
                TV_TOUCH_1.setText("--");
                TV_TOUCH_1_NAME.setText("--");
                TV_TOUCH_2.setText("--");
                TV_TOUCH_2_NAME.setText("--");
            }
        }
    }

    /**
     * Registers the code for push updates and adds this fragment as an observer if it is not one
     * yet, so pushAlarm starts receiving updates.
     */
    private void PushStock(String idCode) {
        PublishTelegram.getInstance().register("P", idCode);
        if (!NetworkManager.getInstance().hasObserver(this)) {
            NetworkManager.getInstance().addObserver(this);
        }
    }

    /**
     * Requests a full quote for the contract code and remembers the code for the later push
     * subscription. The reply is handled in callback, whose GETSTK branch fills stk.
     */
    private void SENDPUSH(String idCode) {
        cancelflag = false;
        this.idCode = idCode;
        PublishTelegram.getInstance().send(
                PublishTelegram.getInstance().getServerName(idCode, true)
                , FunctionTelegram.getInstance().getSTKFull(idCode)
                , this);
    }

    /**
     * Opens the product dialog: a futures layout for futures-based types, and an option layout
     * with a strike spinner and a call/put choice for the option type. Picking a product starts
     * the month query. OK then clears the best-five table and the trigger labels and calls
     * checkOrder() to request a quote. item_dg is kept so that stk_handler can resize it.
     */
    private void SelectFOItem() {
        showProgressDialog("商品資料查詢中,請稍候!");
        StringBuffer sb = new StringBuffer("商品選擇");
        View v;
        if (MODE == MODE_F || MODE == MODE_BUY || MODE == MODE_2) {
            v = localInflater.inflate(R.layout.order_fo_stop_fitem, null);
        } else { //選擇權
            v = localInflater.inflate(R.layout.order_fo_stop_oitem, null);
        }

        SP_ITEM = (Spinner) v.findViewById(R.id.Spinner_ITEM);
        // The name list for the current MODE comes from SetupItemList.
        ArrayAdapter<String> ad_from = setupAdapter(fo_list_name[MODE]);
        SP_ITEM.setAdapter(ad_from);
        SP_ITEM.setOnItemSelectedListener(listenr_itemquery);
        SP_DATE = (Spinner) v.findViewById(R.id.Spinner_DATE);
        if (MODE == MODE_O) {
            SP_DATE.setOnItemSelectedListener(listenr_odatequery);
            TV_STPRICE = ((TextView) SubFOView.findViewById(R.id.TV_STPRICE));
            TV_CP = ((TextView) SubFOView.findViewById(R.id.TV_CP));
            SP_STPRICE = (Spinner) v.findViewById(R.id.Spinner_STPRICE);
            RB_CP = (RadioGroup) v.findViewById(R.id.RadioGroupCP);
        }
        item_dg = new AlertDialog.Builder(activity)
                .setTitle(sb)
                .setView(v)
                .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settingUpData(true);
                        ClearTouchPrice();
                        checkOrder();
                    }
                })
                .setNegativeButton(accInfo.getMessage("CANCEL"), null)
                .show();
    }

    /**
     * Titles the two either-or trigger labels by side. A first-leg buy is titled stop-loss and a
     * sell take-profit; the second leg uses the opposite titles. With no side selected, the
     * neutral trigger title is used.
     */
    private void Setup21PriceDiff() {
        if (TV_TOUCH_1_NAME != null && TV_TOUCH_2_NAME != null) {
            if (BSMODE == MODE_BUY) {
                TV_TOUCH_1_NAME.setText("停損價");
            } else if (BSMODE == MODE_SELL) {
                TV_TOUCH_1_NAME.setText("停利價");
            } else if (BSMODE == MODE_DEF) {
                TV_TOUCH_1_NAME.setText("觸發價");
            }

            if (BSMODE2 == MODE_BUY2) {
                TV_TOUCH_2_NAME.setText("停利價");
            } else if (BSMODE2 == MODE_SELL2) {
                TV_TOUCH_2_NAME.setText("停損價");
            } else if (BSMODE2 == MODE_DEF2) {
                TV_TOUCH_2_NAME.setText("觸發價");
            }
        }
    }

    /**
     * Futures-based types hide the strike and call/put rows where the layout has them, and route
     * the setup button to listenr_setupF.
     */
    private void SetupFMODE() {
        LinearLayout stprice_ly = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_STPRICE);
        if (stprice_ly != null) {
            stprice_ly.setVisibility(View.GONE);
        }

        LinearLayout cp_ly = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_CP);
        if (cp_ly != null) {
            cp_ly.setVisibility(View.GONE);
        }

        FO_SETUP.setOnClickListener(listenr_setupF);
    }

    /**
     * Trailing and either-or types start at market price (code 1); the other types start at limit
     * (code 0).
     */
    private void SetupFOPrice() {
        if (MODE == MODE_BUY || MODE == MODE_2) {
            getPrice(1);
        } else {
            getPrice(0);
        }
    }

    /**
     * Futures lists come from the 03_Name and 03_Code properties with their first element dropped;
     * for example, "x,A,B" gives A and B. The trailing and either-or types share that array pair.
     * The option list comes from ACCInfo messages.
     */
    private void SetupItemList() {
        if (MODE == MODE_F || MODE == MODE_BUY || MODE == MODE_2) {
            String[] name_tmp = configProperties.getProperty("03_Name").split(",");
            String[] id_tmp = configProperties.getProperty("03_Code").split(",");

            fo_list_name[MODE_F] = new String[name_tmp.length - 1];
            fo_list_id[MODE_F] = new String[id_tmp.length - 1];

            System.arraycopy(name_tmp, 1, fo_list_name[MODE_F], 0, fo_list_name[MODE_F].length);
            System.arraycopy(id_tmp, 1, fo_list_id[MODE_F], 0, fo_list_id[MODE_F].length);

            fo_list_name[MODE_BUY] = fo_list_name[MODE_F];
            fo_list_id[MODE_BUY] = fo_list_id[MODE_F];

            fo_list_name[MODE_2] = fo_list_name[MODE_F];
            fo_list_id[MODE_2] = fo_list_id[MODE_F];
        }
        fo_list_name[MODE_O] = accInfo.getMessage("FO_STOP_LIST3").split(",");
        fo_list_id[MODE_O] = accInfo.getMessage("FO_STOP_LIST3_ID").split(",");
    }

    /**
     * Shows the strike and call/put rows. Unlike SetupFMODE, it expects both layouts to exist.
     */
    private void SetupOMODE() {
        LinearLayout stprice_ly = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_STPRICE);
        stprice_ly.setVisibility(View.VISIBLE);

        LinearLayout cp_ly = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_CP);
        cp_ly.setVisibility(View.VISIBLE);
        FO_SETUP.setOnClickListener(listenr_setupO);
    }

    /**
     * Fills the position spinner from TPP.getOTRADE_NAME for the type's slot, falling back to
     * fo_type when that returns null.
     */
    private void SetupOTRADE() {
        FO_OTRADE = (Spinner) SubFOView.findViewById(R.id.Spinner_OTRADE);

        // 二擇一與選擇權停損的倉別索引互換
        int index = MODE;

        // MODE_2 (3) reads slot 2 and MODE_O (2) reads slot 3. checkOrder uses the same mapping
        // with getOTRADE, so the shown names and the sent codes line up.
        if (MODE == MODE_2) {//二擇一
            index = 2;
        } else if (MODE == MODE_O) {//選擇權停損
            index = 3;
        }
        String[] type = TPP.getOTRADE_NAME(index);
        if (type == null) {
            type = fo_type;
        }

        ArrayAdapter<String> ad_type = setupAdapter(type);
        FO_OTRADE.setAdapter(ad_type);
    }

    /**
     * Second-leg position spinner. It uses the same slot mapping, but has no fo_type fallback.
     */
    private void SetupOTRADE2() {
        FO_OTRADE2 = (Spinner) SubFOView.findViewById(R.id.Spinner_OTRADE2);

        int index = MODE;

        if (MODE == MODE_2) {//二擇一
            index = 2;
        } else if (MODE == MODE_O) {//選擇權停損
            index = 3;
        }
        ArrayAdapter<String> ad_type = setupAdapter(TPP.getOTRADE_NAME(index));
        FO_OTRADE2.setAdapter(ad_type);
    }

    /**
     * Opens the trigger dialog for the current type. On OK the entered values are shown on the
     * form and also stored as view hints, which is where checkOrder(TradeInfo) reads them.
     */
    private void SetupTouchPrice() {
        StringBuffer sb = new StringBuffer("觸發條件設定");
        View v;
        if (MODE == MODE_BUY) { // 移動
            v = localInflater.inflate(R.layout.order_fo_stop_setupprice_m, null);
        } else if (MODE == MODE_2) {  //二擇一
            v = localInflater.inflate(R.layout.order_fo_stop_setupprice_2, null);
        } else {  //一般、選擇權
            v = localInflater.inflate(R.layout.order_fo_stop_setupprice, null);
        }

        // Futures and option stops take one trigger price. The trailing stop takes a move point
        // and a basic price. The either-or order takes an upper and a lower trigger.
        if (MODE == MODE_DEF || MODE == MODE_O) {
            ET_TPRICE = (EditText) v.findViewById(R.id.ET_TPRICE);
        } else if (MODE == MODE_BUY) {
            ET_MPRICE = (EditText) v.findViewById(R.id.ET_MPRICE);
            ET_BASICPRICE = (EditText) v.findViewById(R.id.ET_BPRICE);
            // The basic price is chosen from fo_price_T. Position LIMIT lets the user type a
            // price; MARKET fills in the fixed market label and locks the field. The RANGE case
            // applies only when the adapter has a third entry.
            Spinner SP_BasicPrice = (Spinner) v.findViewById(R.id.SP_BPrice);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, fo_price_T);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            SP_BasicPrice.setAdapter(adapter);
            SP_BasicPrice.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case LIMIT:
                            ET_BASICPRICE.setText("", TextView.BufferType.EDITABLE);
                            ET_BASICPRICE.setEnabled(true);
                            ET_BASICPRICE.setInputType(InputType.TYPE_CLASS_PHONE);
                            ET_BASICPRICE.postInvalidate();
                            break;

                        case MARKET:
                            StringBuffer M = new StringBuffer("市價");
                            ET_BASICPRICE.setText(M, TextView.BufferType.EDITABLE);
                            ET_BASICPRICE.getEditableText().setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, M.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ET_BASICPRICE.setEnabled(false);
                            ET_BASICPRICE.setInputType(InputType.TYPE_NULL);
                            ET_BASICPRICE.postInvalidate();
                            break;
                        case RANGE:
                            StringBuffer N = new StringBuffer("範圍市價");
                            ET_BASICPRICE.setText(N, TextView.BufferType.EDITABLE);
                            ET_BASICPRICE.getEditableText().setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, N.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ET_BASICPRICE.setEnabled(false);
                            ET_BASICPRICE.setInputType(InputType.TYPE_NULL);
                            ET_BASICPRICE.postInvalidate();
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } else if (MODE == MODE_2) {
            ET_2PRICE1 = (EditText) v.findViewById(R.id.ET_2PRICE1);
            ET_2PRICE2 = (EditText) v.findViewById(R.id.ET_2PRICE2);
            TextView TV_P1 = (TextView) v.findViewById(R.id.TV_2PRICE_TITLE1);
            TextView TV_P2 = (TextView) v.findViewById(R.id.TV_2PRICE_TITLE2);

            if (BSMODE == MODE_BUY) {
                TV_P1.setText("停損價1");
            } else if (BSMODE == MODE_SELL) {
                TV_P1.setText("停利價1");
            } else {
                TV_P1.setText("觸發價1");
            }

            if (BSMODE2 == MODE_BUY2) {
                TV_P2.setText("停利價2");
            } else if (BSMODE2 == MODE_SELL2) {
                TV_P2.setText("停損價2");
            } else {
                TV_P2.setText("觸發價2");
            }
            // The either-or labels are bound here. This is why checkOrder sees TV_TOUCH_1 as null
            // until this dialog has been opened once.
            TV_TOUCH_1 = (TextView) SubFOView.findViewById(R.id.TV_TOUCH_HIGH);
            TV_TOUCH_1_NAME = (TextView) SubFOView.findViewById(R.id.TV_TOUCH_HIGH_NAME);
            TV_TOUCH_2 = (TextView) SubFOView.findViewById(R.id.TV_TOUCH_LOW);
            TV_TOUCH_2_NAME = (TextView) SubFOView.findViewById(R.id.TV_TOUCH_LOW_NAME);
        }

        new AlertDialog.Builder(activity)
                .setTitle(sb)
                .setView(v)
                .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (MODE == MODE_DEF || MODE == MODE_O) {
                            TV_TOUCH = (TextView) SubFOView.findViewById(R.id.TV_TOUCH);
                            StringBuffer s = new StringBuffer("觸發價");
                            s.append(ET_TPRICE.getText().toString());
                            // An empty trigger shows the no-price message and leaves the label and
                            // its hint unchanged.
                            if (ET_TPRICE.getText().toString().length() == 0) {
                                showSimpleAlertDialog(accInfo.getMessage("FO_STOP_TP_NOPRICE"));
                            } else {
                                TV_TOUCH.setText(s);
                                TV_TOUCH.setHint(ET_TPRICE.getText().toString()); // 送出用
                            }
                        } else if (MODE == MODE_BUY) {
                            TV_TOUCHPOINT = (TextView) SubFOView.findViewById(R.id.TV_TOUCHPOINT);
                            TV_BASICPRICE = (TextView) SubFOView.findViewById(R.id.TV_TOUCHBASIC);
                            StringBuffer s = new StringBuffer("移動停損點");
                            s.append(ET_MPRICE.getText().toString());
                            StringBuffer b = new StringBuffer("觸價基準價");
                            // The basic-price hint is M for the market label, N for the
                            // range-market label, and otherwise the typed number. It is set even
                            // when the move point is empty; the move-point hint and both labels
                            // are set only when a move point is given.
                            if (ET_BASICPRICE.getText().toString().equals("市價")) {
                                TV_BASICPRICE.setHint("M");
                                b.append("市價");
                            } else if (ET_BASICPRICE.getText().toString().equals("範圍市價")) {
                                TV_BASICPRICE.setHint("N");
                                b.append("範圍市價");
                            } else {
                                b.append(ET_BASICPRICE.getText().toString());
                                TV_BASICPRICE.setHint(ET_BASICPRICE.getText().toString()); // 送出用
                            }

                            if (ET_MPRICE.getText().toString().length() == 0) {
                                showSimpleAlertDialog(accInfo.getMessage("FO_STOP_TP_NOPRICE"));
                            } else {
                                TV_TOUCHPOINT.setHint(ET_MPRICE.getText().toString()); // 送出用
                                TV_TOUCHPOINT.setText(s);
                                TV_BASICPRICE.setText(b);
                            }
                        } else if (MODE == MODE_2) {
                            // Either-or triggers need a quote. The reference is the last deal, or
                            // yClose when the deal is "0" or empty. Trigger 1 must be above the
                            // reference and trigger 2 below it; with a deal of 100, 105 and 95
                            // pass, while 100 for trigger 1 is rejected.
                            if (stk == null) {
                                showSimpleAlertDialog(accInfo.getMessage("FO_PRODUCTS_W"));
                                return;
                            }

                            Double deal;
                            if (stk[0].deal.equals("0") || stk[0].deal.equals("")) {
                                deal = Double.parseDouble(stk[0].yClose);
                            } else {
                                deal = Double.parseDouble(stk[0].deal);
                            }
                            if (ET_2PRICE1.getText().toString().length() == 0) {
                                showSimpleAlertDialog(accInfo.getMessage("FO_STOP_TP_NOPRICE"));
                                return;
                            }
                            if (Double.parseDouble(ET_2PRICE1.getText().toString()) <= deal) {
                                showSimpleAlertDialog(accInfo.getMessage("FO_STOP_TP1_ERROR"));
                                return;
                            }

                            if (ET_2PRICE2.getText().toString().length() == 0) {
                                showSimpleAlertDialog(accInfo.getMessage("FO_STOP_TP_NOPRICE"));
                                return;
                            }
                            if (Double.parseDouble(ET_2PRICE2.getText().toString()) >= deal) {
                                showSimpleAlertDialog(accInfo.getMessage("FO_STOP_TP2_ERROR"));
                                return;
                            }

                            TV_TOUCH_1.setText(ET_2PRICE1.getText().toString());
                            TV_TOUCH_1.setHint(ET_2PRICE1.getText().toString()); // 送出用

                            TV_TOUCH_2.setText(ET_2PRICE2.getText().toString());
                            TV_TOUCH_2.setHint(ET_2PRICE2.getText().toString()); // 送出用
                            Setup21PriceDiff();
                        }
                    }
                })
                .setNegativeButton(accInfo.getMessage("CANCEL"), null)
                .show();
    }

    /**
     * Shows the layout parts for MODE. Either-or orders get the second trigger block, the
     * same/separate choice and the second-leg stepper, and hide the best-five table. Other types
     * hide the second leg, show the first trigger block and the best-five table, then pick the
     * simple trigger row or the trailing one.
     */
    private void ShowBasicLayout() {
        if (MODE == MODE_2) {
            LinearLayout stop_t1_layout = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_STOP_T1);
            if (stop_t1_layout != null) {
                stop_t1_layout.setVisibility(View.GONE);
            }
            LinearLayout stop_t2_layout = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_STOP_T2);
            if (stop_t2_layout != null) {
                stop_t2_layout.setVisibility(View.VISIBLE);
            }
            LinearLayout order_layout = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_ORDER);
            if (order_layout != null) {
                order_layout.setVisibility(View.VISIBLE);
            }

            // RB_ORDER is bound before the radios are checked, because checking RB_BUY fires
            // listen_RG_BS, which reads RB_ORDER in this mode.
            RB_ORDER = (RadioGroup) SubFOView.findViewById(R.id.RadioGroupORDER);
            RB_ORDER.setOnCheckedChangeListener(listen_RG_ORDER);
            Button FO_SETUPTOUCH2 = (Button) SubFOView.findViewById(R.id.BTN_SETUPTOUCH2);
            FO_SETUPTOUCH2.setOnClickListener(listenr_setuptouch2);
            ((RadioButton) SubFOView.findViewById(R.id.RB_BUY)).setChecked(true);
            ((RadioButton) SubFOView.findViewById(R.id.RB_SAME)).setChecked(true);

            IV_DEC2 = (ImageView) SubFOView.findViewById(R.id.IV_DEC2);
            IV_IN2 = (ImageView) SubFOView.findViewById(R.id.IV_IN2);
            IV_DEC2.setOnClickListener(listen_decrease2);
            IV_IN2.setOnClickListener(listen_increase2);
            setBestFiveSataus(false);

        } else {
            dis21layout();
            LinearLayout order_layout = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_ORDER);
            if (order_layout != null) {
                order_layout.setVisibility(View.GONE);
            }

            LinearLayout stop_t1_layout = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_STOP_T1);
            if (stop_t1_layout != null) {
                stop_t1_layout.setVisibility(View.VISIBLE);
            }
            LinearLayout stop_t2_layout = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_STOP_T2);
            if (stop_t2_layout != null) {
                stop_t2_layout.setVisibility(View.GONE);
            }
            setBestFiveSataus(true);

            ((TextView) SubFOView.findViewById(R.id.TV_BS1_TITLE)).setText("買賣：");

            if (MODE == MODE_DEF || MODE == MODE_O) {
                LinearLayout touch = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_FULLTOUCH);
                if (touch != null) {
                    touch.setVisibility(View.GONE);
                }

                LinearLayout layout_default = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_TOUCH);
                if (layout_default != null) {
                    layout_default.setVisibility(View.VISIBLE);
                }

            } else if (MODE == MODE_BUY) {
                LinearLayout touch = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_FULLTOUCH);
                if (touch != null) {
                    touch.setVisibility(View.VISIBLE);
                }

                LinearLayout layout_default = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_TOUCH);
                if (layout_default != null) {
                    layout_default.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Copies the form into tradeInfo and returns the error text, which is empty when the order can
     * go. A missing product, month, trigger or side stops at the first message; price and volume
     * problems are collected with line breaks. Type codes set here: 0 futures stop, 1 trailing, 3
     * option, 2 either-or.
     */
    private StringBuffer checkOrder(TradeInfo tradeInfo) {
        StringBuffer sb = new StringBuffer();
        // A product counts as chosen once TV_ITEM no longer shows "--"; checkOrder() sets the
        // label and ClearData resets it.
        if (((TextView) SubFOView.findViewById(R.id.TV_ITEM)).getText().toString().equals("--")) {
            sb.append(accInfo.getMessage("FO_PRODUCTS_W"));
            return sb;
        }

        if (MODE == MODE_DEF) {
            if (((TextView) SubFOView.findViewById(R.id.TV_DATE)).getHint().toString().equals("--")) {
                sb.append(accInfo.getMessage("FO_PRODUCTS_W"));
                return sb;
            } else {
                tradeInfo.setFODATE(TV_DATE.getHint().toString().replace("/", ""));
                tradeInfo.setText_FDate1(TV_DATE.getText().toString());
            }

            if (stk != null) {
                // The quoted code is the product id with the month code appended by checkOrder().
                // Dropping three characters (weekly month text containing W) or two recovers the
                // product id.
                if (TV_DATE.getText().toString().contains("W")) {
                    tradeInfo.setStockID(stk[0].code.substring(0, stk[0].code.length() - 3));
                } else {
                    tradeInfo.setStockID(stk[0].code.substring(0, stk[0].code.length() - 2));
                }
            }

            if (((TextView) SubFOView.findViewById(R.id.TV_TOUCH)).getHint() == null) {
                sb.append(accInfo.getMessage("FO_STOP_W"));
                return sb;
            } else {
                String str = ((TextView) SubFOView.findViewById(R.id.TV_TOUCH)).getHint().toString();
                if (!str.equals("--")) {
                    tradeInfo.setTOUCH(str);
                }
            }
            tradeInfo.setType("0");
        } else if (MODE == MODE_BUY) {
            if (((TextView) SubFOView.findViewById(R.id.TV_DATE)).getHint() == null) {
                sb.append(accInfo.getMessage("FO_PRODUCTS_W"));
                return sb;
            } else {
                tradeInfo.setFODATE(TV_DATE.getHint().toString().replace("/", ""));
                tradeInfo.setText_FDate1(TV_DATE.getText().toString());
            }

            if (stk != null) {
                if (TV_DATE.getText().toString().contains("W")) {
                    tradeInfo.setStockID(stk[0].code.substring(0, stk[0].code.length() - 3));
                } else {
                    tradeInfo.setStockID(stk[0].code.substring(0, stk[0].code.length() - 2));
                }
            }

            if (((TextView) SubFOView.findViewById(R.id.TV_TOUCHPOINT)).getHint() == null) {
                sb.append(accInfo.getMessage("FO_STOP_W"));
                return sb;
            } else {
                String str = ((TextView) SubFOView.findViewById(R.id.TV_TOUCHPOINT)).getHint().toString();
                String touchbase = ((TextView) SubFOView.findViewById(R.id.TV_TOUCHBASIC)).getHint().toString();
                if (!str.equals("--")) {
                    tradeInfo.setMOVEPOINT(str);
                    tradeInfo.setTOUCHBASE(touchbase);
                }
            }
            tradeInfo.setType("1");


        } else if (MODE == MODE_O) {
            if (((TextView) SubFOView.findViewById(R.id.TV_DATE)).getHint() == null) {
                sb.append(accInfo.getMessage("FO_PRODUCTS_W"));
                return sb;
            } else {
                tradeInfo.setFODATE(TV_DATE.getHint().toString().replace("/", ""));
                tradeInfo.setText_FDate1(TV_DATE.getText().toString());
            }
            // Option orders take the strike and call/put from the labels filled in checkOrder().
            // The call/put code is the hint C or P, and the stock id is the selected option
            // product id.
            tradeInfo.setSTPRICE(TV_STPRICE.getText().toString());
            tradeInfo.setText_FPrice1(TV_STPRICE.getText().toString());
            tradeInfo.setCAPU(TV_CP.getHint().toString());
            tradeInfo.setText_FCP1(TV_CP.getText().toString());
            tradeInfo.setStockID(fo_list_id[MODE][SP_ITEM.getSelectedItemPosition()]);

            if (((TextView) SubFOView.findViewById(R.id.TV_TOUCH)).getHint() == null) {
                sb.append(accInfo.getMessage("FO_STOP_W"));
                return sb;
            } else {
                String str = ((TextView) SubFOView.findViewById(R.id.TV_TOUCH)).getHint().toString();
                if (!str.equals("--")) {
                    tradeInfo.setTOUCH(str);
                }
            }
            tradeInfo.setType("3");
        } else if (MODE == MODE_2) {
            if (stk != null) {
                if (TV_DATE.getText().toString().contains("W")) {
                    tradeInfo.setStockID(stk[0].code.substring(0, stk[0].code.length() - 3));
                } else {
                    tradeInfo.setStockID(stk[0].code.substring(0, stk[0].code.length() - 2));
                }
            }

            if (TV_TOUCH_1 == null) {
                sb.append(accInfo.getMessage("FO_STOP_W"));
                return sb;
            } else {
                if (TV_TOUCH_1.getHint() == null) {
                    sb.append(accInfo.getMessage("FO_STOP_W"));
                    return sb;
                } else {
                    String str = TV_TOUCH_1.getHint().toString();
                    if (!str.equals("--")) {
                        tradeInfo.setTOUCH_HIGH(str);
                    }
                }

                if (TV_TOUCH_2.getHint() == null) {
                    sb.append(accInfo.getMessage("FO_STOP_W"));
                    return sb;
                } else {
                    String str = TV_TOUCH_2.getHint().toString();
                    if (!str.equals("--")) {
                        tradeInfo.setTOUCH_LOW(str);
                    }
                }
            }
            tradeInfo.setFODATE(TV_DATE.getHint().toString().replace("/", ""));
            tradeInfo.setText_FDate1(TV_DATE.getText().toString());
            tradeInfo.setType("2");
        }

        if (((RadioButton) SubFOView.findViewById(R.id.RB_BUY)).isChecked()) {
            tradeInfo.setBS("B");
            tradeInfo.setText_FBS1("買");
        } else if (((RadioButton) SubFOView.findViewById(R.id.RB_SELL)).isChecked()) {
            tradeInfo.setBS("S");
            tradeInfo.setText_FBS1("賣");
        } else {
            sb.append(accInfo.getMessage("FO_BS_W"));
            return sb;
        }

        // Time-in-force code: ROD stays empty.
        tradeInfo.setORCN("");
        if (FO_SELECT.getSelectedItem().toString().equals("IOC")) {
            tradeInfo.setORCN("2");
        } else if (FO_SELECT.getSelectedItem().toString().equals("FOK")) {
            tradeInfo.setORCN("1");
        }

        int index = MODE;
        if (MODE == MODE_2) {
            index = 2;
        } else if (MODE == MODE_O) {
            index = 3;
        }
        // Position code from TPP.getOTRADE for the same slot used to fill FO_OTRADE, taken at the
        // spinner's position.
        tradeInfo.setOTRADE(TPP.getOTRADE(index)[FO_OTRADE.getSelectedItemPosition()]);

        //判斷當沖
        if (FO_OTRADE.getSelectedItem().toString().equals("當沖")) {
            tradeInfo.setDAYTRADE("Y");
        }

        // The order price is read from the field text. The market label maps to M and the
        // range-market label to N; any other text must parse as a float. For example, "105.5" is
        // kept as both the order price and the price.
        String pz = ((TextView) SubFOView.findViewById(R.id.ET_FO_PRICE)).getText().toString();
        if (!pz.equals("")) {
            if (pz.equals("市價")) {
                tradeInfo.setORDERPRICE("M");
            } else if (pz.equals("範圍市價")) {
                tradeInfo.setORDERPRICE("N");
            } else {
                try {
                    Float.parseFloat(pz);
                    tradeInfo.setORDERPRICE(pz);
                    tradeInfo.setPrice(pz);
                } catch (Exception e) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(accInfo.getMessage("FO_P_EMPTY"));
                }
            }
        } else {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(accInfo.getMessage("FO_P_EMPTY"));
        }

        // An order needs a loaded quote, because stk[0] is read here and in the confirmation text.
        if (stk == null) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(accInfo.getMessage("FO_PRODUCTS_W"));
            return sb;
        }
        // For products with bit 0x400 set and a currency code, that code is stored in
        // tradeInfo.curr.
        if (stk[0] != null && (Long.parseLong(stk[0].productStatus) & 0x400L) > 0 && stk[0].currencyCode != null) {
            tradeInfo.curr = stk[0].currencyCode;
        }

        // The volume must be a positive integer. "0" adds the zero-quantity message, and an empty
        // field adds the empty-quantity message.
        String vol = ((TextView) SubFOView.findViewById(R.id.ET_FO_VOL)).getText().toString(); // 數量
        if (!vol.equals("")) {
            if (Integer.parseInt(vol) > 0) {
                tradeInfo.setVol(vol);
            } else {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(accInfo.getMessage("FO_Q_IS_ZERO"));
            }
        } else {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(accInfo.getMessage("FO_Q_EMPTY"));
        }

        // *********************** setText
        tradeInfo.setText_Account(FO_ACCOUNT.getSelectedItem().toString());
        tradeInfo.setText_Stock(((TextView) SubFOView.findViewById(R.id.TV_ITEM)).getText().toString());
        tradeInfo.setText_FSELECT(FO_SELECT.getSelectedItem().toString());
        tradeInfo.setText_FKIND(FO_OTRADE.getSelectedItem().toString());

        //判斷當沖
        if (FO_OTRADE.getSelectedItemPosition() == 1) {
            // The day-trade flag is set again by position: position 1 gives "Y" and any other
            // gives "". This replaces the value set earlier from the label.
            tradeInfo.setDAYTRADE("Y");
        } else {
            tradeInfo.setDAYTRADE("");
        }

        tradeInfo.setText_Price(pz);

        // *********************** 下單方式
        if (MODE == MODE_2) {
            // With one shared leg, the either-or order copies every first-leg field into the
            // second leg. With separate legs, the second leg reads its own side, volume, price,
            // time-in-force and position.
            if (RB_ORDER.getCheckedRadioButtonId() == R.id.RB_SAME) { // 同一筆
                tradeInfo.setOTRADE_2(tradeInfo.getOTRADE());
                tradeInfo.setBS2(tradeInfo.getBS());
                tradeInfo.setVol2(tradeInfo.getVol());
                tradeInfo.setORDERPRICE2(tradeInfo.getORDERPRICE());
                tradeInfo.setORCN2(tradeInfo.getORCN());
                tradeInfo.setDAYTRADE2(tradeInfo.getDAYTRADE());

                tradeInfo.setText_FBS2(tradeInfo.getText_FBS1());
                tradeInfo.setText_FSELECT2(tradeInfo.getText_FSELECT());
                tradeInfo.setText_FKIND2(tradeInfo.getText_FKIND());
                tradeInfo.setText_Price2(tradeInfo.getText_Price());

            } else if (RB_ORDER.getCheckedRadioButtonId() == R.id.RB_DIFF) { // 非同一筆
                // Here the table is indexed by the same swapped index as the first leg, with leg 2's own spinner.
                tradeInfo.setOTRADE_2(TPP.getOTRADE(index)[FO_OTRADE2.getSelectedItemPosition()]);

                // A second leg with no side selected stops with the side message.
                if (((RadioButton) SubFOView.findViewById(R.id.RB_BUY2)).isChecked()) {
                    tradeInfo.setBS2("B");
                    tradeInfo.setText_FBS2("買");
                } else if (((RadioButton) SubFOView.findViewById(R.id.RB_SELL2)).isChecked()) {
                    tradeInfo.setBS2("S");
                    tradeInfo.setText_FBS2("賣");
                } else {
                    sb.append(accInfo.getMessage("FO_BS_W"));
                    return sb;
                }

                String vol2 = ((TextView) SubFOView.findViewById(R.id.ET_FO_VOL2)).getText().toString(); // 數量2
                if (!vol2.equals("")) {
                    if (Integer.parseInt(vol2) > 0) {
                        tradeInfo.setVol2(vol2);
                    } else {
                        if (sb.length() > 0) {
                            sb.append("\n");
                        }
                        sb.append(accInfo.getMessage("FO_Q_IS_ZERO"));
                    }
                } else {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(accInfo.getMessage("FO_Q_EMPTY"));
                }

                String pz2 = ((TextView) SubFOView.findViewById(R.id.ET_FO_PRICE2)).getText().toString();
                if (!pz2.equals("")) {
                    if (pz2.equals("市價")) {
                        tradeInfo.setORDERPRICE2("M");
                    } else if (pz2.equals("範圍市價")) {
                        tradeInfo.setORDERPRICE2("N");
                    } else {
                        try {
                            Float.parseFloat(pz2);
                            tradeInfo.setORDERPRICE2(pz2);
                        } catch (Exception e) {
                            if (sb.length() > 0) {
                                sb.append("\n");
                            }
                            sb.append(accInfo.getMessage("FO_P_EMPTY"));
                        }
                    }
                } else {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(accInfo.getMessage("FO_P_EMPTY"));
                }

                tradeInfo.setText_Price2(pz2);

                tradeInfo.setORCN2("");
                if (FO_SELECT2.getSelectedItem().toString().equals("IOC")) {
                    tradeInfo.setORCN2("2");
                } else if (FO_SELECT2.getSelectedItem().toString().equals("FOK")) {
                    tradeInfo.setORCN2("1");
                }

                tradeInfo.setText_FSELECT2(FO_SELECT2.getSelectedItem().toString());
                tradeInfo.setText_FKIND2(FO_OTRADE2.getSelectedItem().toString());
                //判斷當沖
                if (FO_OTRADE2.getSelectedItem().toString().equals("當沖")) {
                    tradeInfo.setDAYTRADE2("Y");
                }
            }
        }
        return sb;
    }

    /**
     * Builds the confirmation text for MODE from the display fields in tradeInfo. When stk[0] has
     * bit 0x400 set and a currency name, the name is added after the price. It reads stk[0], so it
     * relies on checkOrder having required a quote.
     */
    private String createInfoString(TradeInfo tradeInfo) {
        StringBuffer sb = new StringBuffer();
        String touchbase;
        if (MODE == MODE_DEF) {
            sb.append("帳號：" + tradeInfo.getText_Account() +
                    "\n商品：" + tradeInfo.getText_Stock() +
                    "\n月份：" + tradeInfo.getText_FDate1() +
                    "\n買賣：" + tradeInfo.getText_FBS1() +
                    "\n條件：" + tradeInfo.getText_FSELECT() +
                    "\n倉別：" + tradeInfo.getText_FKIND() +
                    "\n價格：" + tradeInfo.getText_Price()
            );
            if (stk[0] != null && (Long.parseLong(stk[0].productStatus) & 0x400L) > 0 && stk[0].currencyName != null) {
                sb.append("(" + stk[0].currencyName + ")");
            }
            sb.append("\n---------------------------------" +
                    "\n觸發價格：" + tradeInfo.getTOUCH() +
                    "\n---------------------------------" +
                    "\n數量：" + tradeInfo.getVol() + "　口"
            );
        } else if (MODE == MODE_BUY) {
            // The M and N basic-price codes are shown as their labels again.
            touchbase = tradeInfo.getTOUCHBASE();
            if (tradeInfo.getTOUCHBASE().equals("M")) {
                touchbase = "市價";
            } else if (tradeInfo.getTOUCHBASE().equals("N")) {
                touchbase = "範圍市價";
            }

            sb.append("帳號：" + tradeInfo.getText_Account() +
                    "\n商品：" + tradeInfo.getText_Stock() +
                    "\n買賣：" + tradeInfo.getText_FBS1() +
                    "\n月份：" + tradeInfo.getText_FDate1() +
                    "\n條件：" + tradeInfo.getText_FSELECT() +
                    "\n倉別：" + tradeInfo.getText_FKIND() +
                    "\n價格：" + tradeInfo.getText_Price()
            );
            if (stk[0] != null && (Long.parseLong(stk[0].productStatus) & 0x400L) > 0 && stk[0].currencyName != null) {
                sb.append("(" + stk[0].currencyName + ")");
            }

            sb.append("\n---------------------------------" +
                    "\n移動停損點：" + tradeInfo.getMOVEPOINT() +
                    "\n觸價基準價：" + touchbase +
                    "\n---------------------------------" +
                    "\n數量：" + tradeInfo.getVol() + "　口"
            );
        } else if (MODE == MODE_O) {
            sb.append("帳號：" + tradeInfo.getText_Account() +
                    "\n商品：" + tradeInfo.getText_Stock() +
                    "\n---------------------------------" +
                    "\n買賣：" + tradeInfo.getText_FBS1() +
                    "\n月份：" + tradeInfo.getText_FDate1() + "(履約價格:" + tradeInfo.getText_FPrice1() + ")" +
                    "\nC／P：" + tradeInfo.getText_FCP1() +
                    "\n---------------------------------" +
                    "\n條件：" + tradeInfo.getText_FSELECT() +
                    "\n倉別：" + tradeInfo.getText_FKIND() +
                    "\n價格：" + tradeInfo.getText_Price()
            );
            if (stk[0] != null && (Long.parseLong(stk[0].productStatus) & 0x400L) > 0 && stk[0].currencyName != null) {
                sb.append("(" + stk[0].currencyName + ")");
            }
            sb.append("\n---------------------------------" +
                    "\n觸發價格：" + tradeInfo.getTOUCH() +
                    "\n---------------------------------" +
                    "\n數量：" + tradeInfo.getVol() + "　口"
            );
        } else if (MODE == MODE_2) {
            sb.append("帳號：" + tradeInfo.getText_Account() +
                    "\n商品：" + tradeInfo.getText_Stock() +
                    "\n月份：" + tradeInfo.getText_FDate1() +
                    "\n---------------------------------" +
                    "\n買賣1：" + tradeInfo.getText_FBS1() + "  買賣2：" + tradeInfo.getText_FBS2() +
                    "\n條件1：" + tradeInfo.getText_FSELECT() + "  條件2：" + tradeInfo.getText_FSELECT2() +
                    "\n倉別1：" + tradeInfo.getText_FKIND() + "  倉別2：" + tradeInfo.getText_FKIND2() +
                    "\n價格1：" + tradeInfo.getText_Price() + "  價格2：" + tradeInfo.getText_Price2()
            );
            if (stk[0] != null && (Long.parseLong(stk[0].productStatus) & 0x400L) > 0 && stk[0].currencyName != null) {
                sb.append("(" + stk[0].currencyName + ")");
            }
            // The either-or trigger titles are taken from the form labels that Setup21PriceDiff
            // set.
            sb.append("\n---------------------------------" +
                    "\n" + TV_TOUCH_1_NAME.getText().toString() + "：" + tradeInfo.getTOUCH_HIGH() +
                    "\n" + TV_TOUCH_2_NAME.getText().toString() + "：" + tradeInfo.getTOUCH_LOW() +
                    "\n---------------------------------" +
                    "\n數量1：" + tradeInfo.getVol() + "　口"
                    + "  數量2：" + tradeInfo.getVol2() + "　口");
        }

        // Every type ends with a note: a buy trigger must be above the market price and a sell
        // trigger below it, otherwise the order goes out at once.
        sb.append("\n註：買進觸發價須高於市價，賣出觸發價須低於市價，否則立即送出。");
        return sb.toString();
    }

    /**
     * Single-leg view. It resets the titles to their unnumbered form and hides the second-leg
     * side, price, position and volume rows where they exist.
     */
    private void dis21layout() {
        ((TextView) SubFOView.findViewById(R.id.TV_PRICE_TITLE)).setText("價格：");
        ((TextView) SubFOView.findViewById(R.id.TV_ORCN)).setText("條件");
        ((TextView) SubFOView.findViewById(R.id.TV_OTRADE)).setText("倉別");
        ((TextView) SubFOView.findViewById(R.id.TV_VOL)).setText("口數：");

        LinearLayout bs2_layout = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_BS2);
        if (bs2_layout != null) {
            bs2_layout.setVisibility(View.GONE);
        }

        LinearLayout price2_layout = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_PRICE2);
        if (price2_layout != null) {
            price2_layout.setVisibility(View.GONE);
        }

        LinearLayout trade2_layout = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_TRADE2);
        if (trade2_layout != null) {
            trade2_layout.setVisibility(View.GONE);
        }

        LinearLayout ly_vol2_layout = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_VOL2);
        if (ly_vol2_layout != null) {
            ly_vol2_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the first-leg price field between three kinds. Limit is editable and uses the full
     * time-in-force list. Market and range market show a fixed magenta label, lock the field and
     * use IOC/FOK only. The parameter shadows the MODE field, so only PRICE and the field change
     * here.
     */
    private void getPrice(int MODE) {
        switch (MODE) {
            case MODE_F:
                PRICE = LIMIT;
                StringBuffer F = new StringBuffer("");
                FO_ED_PRICE.setText(F, TextView.BufferType.EDITABLE);
                FO_ED_PRICE.setEnabled(true);
                FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_PHONE);
                FO_ED_PRICE.postInvalidate();

                // FO_SELECT is looked up again on the same form, so its listener from setupSpinner
                // stays. Selection 0 is ROD for limit and IOC for the other kinds.
                setupSpinnerOrcn(0);
                FO_SELECT.setSelection(0);
                break;

            case MODE_M:
                PRICE = MARKET;
                StringBuffer M = new StringBuffer("市價");
                FO_ED_PRICE.setText(M, TextView.BufferType.EDITABLE);
                FO_ED_PRICE.getEditableText().setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, M.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                FO_ED_PRICE.setEnabled(false);
                FO_ED_PRICE.setInputType(InputType.TYPE_NULL);
                FO_ED_PRICE.postInvalidate();

                setupSpinnerOrcn(1);
                FO_SELECT.setSelection(0);
                break;

            case MODE_O:
                PRICE = RANGE;
                StringBuffer B = new StringBuffer("範圍市價");
                FO_ED_PRICE.setText(B, TextView.BufferType.EDITABLE);
                FO_ED_PRICE.getEditableText().setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, B.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                FO_ED_PRICE.setEnabled(false);
                FO_ED_PRICE.setInputType(InputType.TYPE_NULL);
                FO_ED_PRICE.postInvalidate();

                setupSpinnerOrcn(1);
                FO_SELECT.setSelection(0);
                break;

            default:
                PRICE = LIMIT;
                FO_ED_PRICE.setText("", TextView.BufferType.EDITABLE);
                FO_ED_PRICE.setEnabled(true);
                FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_PHONE);
                FO_ED_PRICE.postInvalidate();
                break;
        }
    }

    /**
     * Same switch for the second-leg price field and its FO_SELECT2 list. PRICE is not touched.
     */
    private void getPrice2(int MODE2) {
        switch (MODE2) {
            case MODE_F:
                StringBuffer F = new StringBuffer("");
                FO_ED_PRICE2.setText(F, TextView.BufferType.EDITABLE);
                FO_ED_PRICE2.setEnabled(true);
                FO_ED_PRICE2.setInputType(InputType.TYPE_CLASS_PHONE);
                FO_ED_PRICE2.postInvalidate();

                setupSpinnerOrcn2(0);
                FO_ED_PRICE2.setSelection(0);
                break;

            case MODE_M:
                StringBuffer M = new StringBuffer("市價");
                FO_ED_PRICE2.setText(M, TextView.BufferType.EDITABLE);
                FO_ED_PRICE2.getEditableText().setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, M.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                FO_ED_PRICE2.setEnabled(false);
                FO_ED_PRICE2.setInputType(InputType.TYPE_NULL);
                FO_ED_PRICE2.postInvalidate();

                setupSpinnerOrcn2(1);
                FO_SELECT2.setSelection(0);
                break;

            case MODE_O:
                StringBuffer B = new StringBuffer("範圍市價");
                FO_ED_PRICE2.setText(B, TextView.BufferType.EDITABLE);
                FO_ED_PRICE2.getEditableText().setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, B.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                FO_ED_PRICE2.setEnabled(false);
                FO_ED_PRICE2.setInputType(InputType.TYPE_NULL);
                FO_ED_PRICE2.postInvalidate();

                setupSpinnerOrcn2(1);
                FO_SELECT2.setSelection(0);
                break;

            default:
                FO_ED_PRICE2.setText("", TextView.BufferType.EDITABLE);
                FO_ED_PRICE2.setEnabled(true);
                FO_ED_PRICE2.setInputType(InputType.TYPE_CLASS_PHONE);
                FO_ED_PRICE2.postInvalidate();
                break;
        }
    }

    /**
     * Splits the selected account text on "-" and maps the user through UserGroup slot 1; for the
     * text X-Y this calls mapUser(1, "X", "Y").
     */
    private UserInfo getSelectedUser() {
        String tmpAcc = FO_ACCOUNT.getSelectedItem().toString();
        String[] acc = tmpAcc.split("-");
        group.mapUser(1, acc[0], acc[1]);
        return group.getMapUserInfo();
    }

    /**
     * Measures the screen diagonal in inches from pixels and dpi. For example, 1080 by 1920 pixels
     * at 420 dpi gives sqrt(2.57² + 4.57²), about 5.2 inches, which is below 6 and so counts as a
     * phone.
     */
    private boolean isPad() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸

        if (screenInches >= 6) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Re-creates the fragment's view by detaching and re-attaching it in one transaction.
     */
    private void refreshView() {
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    /**
     * Shows or hides the best-five title and table. Forms without them are left as they are.
     */
    private void setBestFiveSataus(boolean status) {
        TextView tv = (TextView) SubFOView.findViewById(R.id.TV_newfive_text);
        TableLayout tl = (TableLayout) SubFOView.findViewById(R.id.TL_newfive);
        if (tv == null || tl == null) return;

        if (true == status) {
            tv.setVisibility(View.VISIBLE);
            tl.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
            tl.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the best-five table and the ratio bar. With isClear set or no quote, all five rows
     * show "--"; otherwise bids go in columns 0 to 2 of each row and asks in columns 3 to 5.
     * Prices are coloured against yClose, the cell equal to the last deal gets a dark grey
     * background, and H or L marks the high or low. Each price cell gets a tap listener that fills
     * the order.
     */
    private void settingUpData(boolean isClear) {
        String[] bp5 = new String[5];
        String[] bv5 = new String[5];
        String[] ap5 = new String[5];
        String[] av5 = new String[5];
        String hi = null;
        String lo = null;
        if (!isClear && stk != null) {
            hi = stk[0].hi;
            lo = stk[0].low;
            bp5 = stk[0].buyPrice5;
            bv5 = stk[0].buyVolume5;
            ap5 = stk[0].sellPrice5;
            av5 = stk[0].sellVolume5;
        }
        for (int i = 0; i < 5; i++) {
            TextView TV_PZ_L = null;
            TextView TV_VOL = null;
            TextView TV_PZ = null;
            if (i == 0) {
                TV_PZ_L = (TextView) SubFOView.findViewById(R.id.TV_URow1_0);
                TV_VOL = (TextView) SubFOView.findViewById(R.id.TV_URow1_1);
                TV_PZ = (TextView) SubFOView.findViewById(R.id.TV_URow1_2);
            } else if (i == 1) {
                TV_PZ_L = (TextView) SubFOView.findViewById(R.id.TV_URow2_0);
                TV_VOL = (TextView) SubFOView.findViewById(R.id.TV_URow2_1);
                TV_PZ = (TextView) SubFOView.findViewById(R.id.TV_URow2_2);
            } else if (i == 2) {
                TV_PZ_L = (TextView) SubFOView.findViewById(R.id.TV_URow3_0);
                TV_VOL = (TextView) SubFOView.findViewById(R.id.TV_URow3_1);
                TV_PZ = (TextView) SubFOView.findViewById(R.id.TV_URow3_2);
            } else if (i == 3) {
                TV_PZ_L = (TextView) SubFOView.findViewById(R.id.TV_URow4_0);
                TV_VOL = (TextView) SubFOView.findViewById(R.id.TV_URow4_1);
                TV_PZ = (TextView) SubFOView.findViewById(R.id.TV_URow4_2);
            } else {
                TV_PZ_L = (TextView) SubFOView.findViewById(R.id.TV_URow5_0);
                TV_VOL = (TextView) SubFOView.findViewById(R.id.TV_URow5_1);
                TV_PZ = (TextView) SubFOView.findViewById(R.id.TV_URow5_2);
            }

            // An empty, null or "0" level is shown as "--". With no quote the arrays hold only
            // nulls, so every row takes this branch.
            if (bp5[i] == null || bp5[i].equals("") || bp5[i].equals("0")) {
                TV_PZ_L.setTextColor(Color.WHITE);
                TV_PZ_L.setText("");
                TV_VOL.setTextColor(Color.WHITE);
                TV_VOL.setText("--");
                TV_PZ.setTextColor(Color.WHITE);
                TV_PZ.setText("--");
                TV_PZ.setBackgroundColor(activity.getResources().getColor(android.R.color.background_dark));
            } else {
                TV_VOL.setText(bv5[i]);

                // Colour example: with yClose 100, a bid of 101 is red, 100 is yellow and 99 is
                // green.
                float vtemp = Float.parseFloat(bp5[i]) - Float.parseFloat(stk[0].yClose);
                if (vtemp > 0) {
                    TV_PZ.setTextColor(Color.RED);
                } else if (vtemp == 0) {
                    TV_PZ.setTextColor(Color.YELLOW);
                } else {
                    TV_PZ.setTextColor(Color.GREEN);
                }

                if (stk[0].deal.equals(bp5[i])) {
                    TV_PZ.setBackgroundColor(Color.DKGRAY);
                } else {
                    TV_PZ.setBackgroundColor(activity.getResources().getColor(android.R.color.background_dark));
                }

                if (bp5[i].equals(hi)) {
                    TV_PZ_L.setTextColor(Color.RED);
                    TV_PZ_L.setText("H");
                } else if (bp5[i].equals(lo)) {
                    TV_PZ_L.setTextColor(Color.GREEN);
                    TV_PZ_L.setText("L");
                } else {
                    TV_PZ_L.setTextColor(Color.WHITE);
                    TV_PZ_L.setText("");
                }
                TV_PZ.setText(bp5[i]);
            }
            TV_PZ.postInvalidate();
            TV_PZ_L.postInvalidate();
            TV_VOL.postInvalidate();
            TV_PZ.setOnClickListener(price_orderB);
        }

        for (int i = 0; i < 5; i++) {
            TextView TV_PZ_L = null;
            TextView TV_VOL = null;
            TextView TV_PZ = null;
            if (i == 0) {
                TV_PZ = (TextView) SubFOView.findViewById(R.id.TV_URow1_3);
                TV_VOL = (TextView) SubFOView.findViewById(R.id.TV_URow1_4);
                TV_PZ_L = (TextView) SubFOView.findViewById(R.id.TV_URow1_5);
            } else if (i == 1) {
                TV_PZ = (TextView) SubFOView.findViewById(R.id.TV_URow2_3);
                TV_VOL = (TextView) SubFOView.findViewById(R.id.TV_URow2_4);
                TV_PZ_L = (TextView) SubFOView.findViewById(R.id.TV_URow2_5);
            } else if (i == 2) {
                TV_PZ = (TextView) SubFOView.findViewById(R.id.TV_URow3_3);
                TV_VOL = (TextView) SubFOView.findViewById(R.id.TV_URow3_4);
                TV_PZ_L = (TextView) SubFOView.findViewById(R.id.TV_URow3_5);
            } else if (i == 3) {
                TV_PZ = (TextView) SubFOView.findViewById(R.id.TV_URow4_3);
                TV_VOL = (TextView) SubFOView.findViewById(R.id.TV_URow4_4);
                TV_PZ_L = (TextView) SubFOView.findViewById(R.id.TV_URow4_5);
            } else {
                TV_PZ = (TextView) SubFOView.findViewById(R.id.TV_URow5_3);
                TV_VOL = (TextView) SubFOView.findViewById(R.id.TV_URow5_4);
                TV_PZ_L = (TextView) SubFOView.findViewById(R.id.TV_URow5_5);
            }

            if (ap5[i] == null || ap5[i].equals("") || ap5[i].equals("0")) {
                TV_VOL.setTextColor(Color.WHITE);
                TV_VOL.setText("--");
                TV_PZ.setTextColor(Color.WHITE);
                TV_PZ.setText("--");
                TV_PZ_L.setTextColor(Color.WHITE);
                TV_PZ_L.setText("");
                TV_PZ.setBackgroundColor(activity.getResources().getColor(android.R.color.background_dark));
            } else {
                TV_VOL.setText(av5[i]);

                float vtemp = Float.parseFloat(ap5[i]) - Float.parseFloat(stk[0].yClose);
                if (vtemp > 0) {
                    TV_PZ.setTextColor(Color.RED);
                } else if (vtemp == 0) {
                    TV_PZ.setTextColor(Color.YELLOW);
                } else {
                    TV_PZ.setTextColor(Color.GREEN);
                }

                if (stk[0].deal.equals(ap5[i])) {
                    TV_PZ.setBackgroundColor(Color.DKGRAY);
                } else {
                    TV_PZ.setBackgroundColor(activity.getResources().getColor(android.R.color.background_dark));
                }

                if (ap5[i].equals(hi)) {
                    TV_PZ_L.setTextColor(Color.RED);
                    TV_PZ_L.setText("H");
                } else if (ap5[i].equals(lo)) {
                    TV_PZ_L.setTextColor(Color.GREEN);
                    TV_PZ_L.setText("L");
                } else {
                    TV_PZ_L.setTextColor(Color.WHITE);
                    TV_PZ_L.setText("");
                }
                TV_PZ.setText(ap5[i]);
            }
            TV_PZ.postInvalidate();
            TV_PZ_L.postInvalidate();
            TV_VOL.postInvalidate();
            TV_PZ.setOnClickListener(price_orderS);
        }

        TextView InRed_F = (TextView) SubFOView.findViewById(R.id.InRed_F);
        TextView InGreen_F = (TextView) SubFOView.findViewById(R.id.InGreen_F);
        String TAIFEX_RATIO;

        if (true == isClear) {
            InRed_F.setVisibility(View.GONE);
            InGreen_F.setVisibility(View.GONE);
        } else {
            // The bar splits the screen width by buyBestFive read as a percentage; a missing,
            // empty or "null" value counts as 0. At 1080 px and a value of 40, red gets 432 px and
            // green 648 px.
            TAIFEX_RATIO = stk != null ? stk[0].buyBestFive : "";
            TAIFEX_RATIO = ((TAIFEX_RATIO != null) && !(TAIFEX_RATIO.equals("null")) && !(TAIFEX_RATIO.equals(""))) ? TAIFEX_RATIO : "0";
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int SC_WIDTH = metrics.widthPixels; // 螢幕寬px

            int allWidth = SC_WIDTH;  //bar總長度
            int redWidth = (int) (SC_WIDTH * (Float.parseFloat(TAIFEX_RATIO) / 100)); // 紅色長度(data/100)
            int greenWidth = allWidth - redWidth;  //綠色長度

            BigDecimal num1 = new BigDecimal(redWidth);
            InRed_F.setVisibility(View.VISIBLE);
            InGreen_F.setVisibility(View.VISIBLE);
            InRed_F.setWidth(num1.intValue());
            InGreen_F.setWidth(greenWidth);
            InRed_F.postInvalidate();
            InGreen_F.postInvalidate();
        }
    }

    /**
     * Spinner adapter with pad or phone item layouts, chosen by isPad().
     */
    private ArrayAdapter<Object> setupAdapter_Object(Object[] data) {
        ArrayAdapter<Object> ad;
        if (isPad()) {
            ad = new ArrayAdapter<Object>(activity, R.layout.spinner_textview_pad, data);
            ad.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
        } else {
            ad = new ArrayAdapter<Object>(activity, R.layout.spinner_textview, data);
            ad.setDropDownViewResource(R.layout.spinner_drop_textview);
        }
        return ad;
    }

    /**
     * Wires the form for the current MODE in a fixed order: position spinner, time-in-force
     * spinner (IOC/FOK for trailing), its listener, the OK and cancel buttons, taps on the quote
     * labels, and the steppers. SetupFOPrice must follow setupSpinnerOrcn because getPrice uses
     * FO_SELECT, and ClearData runs last.
     */
    private void setupSpinner() {
        SetupOTRADE();
        if (MODE == MODE_BUY) {
            setupSpinnerOrcn(1);
        } else {
            setupSpinnerOrcn(0);
        }

        FO_SELECT.setOnItemSelectedListener(listenr_select);
        Button FO_OK = (Button) SubFOView.findViewById(R.id.BTN_F_OK);
        FO_OK.setOnClickListener(listenr_order);

        Button FO_CANCEL = (Button) SubFOView.findViewById(R.id.BTN_F_CANCEL);
        FO_CANCEL.setOnClickListener(listenr_cancel);
        TV_BUY.setOnClickListener(listenr_click);
        TV_SELL.setOnClickListener(listenr_click);
        TV_DEAL.setOnClickListener(listenr_click);
        IV_DEC = (ImageView) SubFOView.findViewById(R.id.IV_DEC);
        IV_IN = (ImageView) SubFOView.findViewById(R.id.IV_IN);

        IV_DEC.setOnClickListener(listen_decrease);
        IV_IN.setOnClickListener(listen_increase);
        SetupFOPrice();

        ClearData();
    }

    /**
     * priceflag 0 gives ROD, IOC and FOK; any other value gives IOC and FOK.
     */
    private void setupSpinnerOrcn(int priceflag) {
        FO_SELECT = (Spinner) SubFOView.findViewById(R.id.Spinner_ORCN);
        ArrayAdapter<String> ad = null;
        if (priceflag == 0) {
            ad = setupAdapter(fo_rocn);
        } else {
            ad = setupAdapter(fo_rocn2);
        }

        FO_SELECT.setAdapter(ad);
        FO_SELECT.invalidate();
    }

    private void setupSpinnerOrcn2(int priceflag) {
        FO_SELECT2 = (Spinner) SubFOView.findViewById(R.id.Spinner_ORCN2);
        ArrayAdapter<String> ad = null;
        if (priceflag == 0) {
            ad = setupAdapter(fo_rocn);
        } else {
            ad = setupAdapter(fo_rocn2);
        }
        FO_SELECT2.setAdapter(ad);
        FO_SELECT2.invalidate();
    }

    /**
     * Goes through runOnUiThread, so it can be called from network callbacks as well as from
     * listeners.
     */
    private void showSimpleAlertDialog(final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity, message).show();
            }
        });
    }

    private Toast toast;

    /**
     * Reuses one Toast, so quick repeats replace the text instead of stacking.
     */
    private void showToast(final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(message);
                }
                toast.show();
            }
        });
    }

    /**
     * Looks id up in FODATA entries of the form key=value and returns the value; for the entry
     * "A=B" and id "A" it returns "B". No match gives an empty string, and a null id also shows
     * the no-data message.
     */
    private String transfid(String id) {
        if (id != null) {
            for (int i = 0; i < FODATA.length; i++) {
                String FOID = FODATA[i].substring(0, FODATA[i].indexOf("="));
                if (FOID.equals(id)) {
                    String FOID_ = FODATA[i].substring(FODATA[i].indexOf("=") + 1, FODATA[i].length());
                    return FOID_;
                }
            }
        } else {
            showSimpleAlertDialog(accInfo.getMessage("FO_NO_DATA"));
        }
        return "";
    }

    // *************************************** 詢價
    @Override
    public void callback(TelegramData data) {
        // Handles every query and order reply. It parses the TP header and, when content is
        // present, the quote items, then branches on the funcID suffix. As a fallback, an
        // ERROR_DATA close of the progress dialog is always scheduled one second later.
        TPTelegramData tpData;
        STKItemArray stkArray = null;

        TPParse ParseTP = new TPParse();
        tpData = ParseTP.parseTelegram(activity, data);
        handler.sendEmptyMessageDelayed(ERROR_DATA, 1000);
        if (data.content != null) {
            byte[] realData = CommonUtility.copyByteArray(data.content);
            stkArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, realData);
        }

        // 天期清單與選擇權模式不在此關閉進度框
        if (!tpData.funcID.toUpperCase().endsWith("RANGE") && MODE != MODE_O) {
            stopProgressDialog();
        }

        // A non-zero gatewayCode or peterCode shows tpData.message and closes the progress dialog
        // after two seconds.
        if (tpData.gatewayCode == 0) {
            if (tpData.peterCode == 0) {
                // 期貨月份
                if (tpData.funcID.toUpperCase().endsWith("RANGE")) {
                    fo_f_list = new ArrayList<String>();
                    for (int i = 0; i < stkArray.list.size(); i++) {
                        FutureListItem d = new FutureListItem();
                        // The product id is removed with replaceAll, which treats it as a regular
                        // expression, and the month code is what remains.
                        d.code = (stkArray.list.get(i).code.replaceAll(fo_list_id[MODE][SP_ITEM.getSelectedItemPosition()], ""));
                        d.deal = (stkArray.list.get(i).deal);
                        d.yclose = (stkArray.list.get(i).yClose);
                        if (d.code.indexOf("/") == -1) {
                            d.date = tu.TransCode2FutureDate(d.code);
                            fo_f_list.add(d.code);
                        }
                    }
                    // The month spinner is filled on stk_handler, which also closes the progress
                    // dialog that this branch left open.
                    stk_handler.sendEmptyMessage(QUERY_DATE);
                } else {
                    if (tpData.funcID.toUpperCase(Locale.US).endsWith("FILE")) { // 文件
                        // The option file has one month per CRLF line:
                        // key=decimals,count,code1,...,codeN. Each code is kept as text for the
                        // option code and turned into a strike by inserting a decimal point that
                        // many places from the right. For example, M=1,2,125,130 gives codes 125
                        // and 130 and strikes 12.5 and 13.0.
                        String str = IOUtility.readString(tpData.data);
                        String[] str_tmp = str.split("\r\n");
                        fo_o_list = new String[str_tmp.length];
                        for (int i = 0; i < str_tmp.length; i++) {
                            String[] per = str_tmp[i].split("=");
                            fo_o_list[i] = per[0]; // 月份
                            String[] per_data = per[1].split(",");
                            int num = Integer.parseInt(per_data[1]);
                            BigDecimal[] num_arr = new BigDecimal[num];
                            String[] num_code = new String[Integer.parseInt(per_data[1])];

                            if (per_data[0].equals("0")) { // 0為小數點數目
                                for (int j = 0; j < num; j++) {
                                    num_code[j] = new String(per_data[j + 2]);
                                    num_arr[j] = new BigDecimal(per_data[j + 2]);
                                }
                            } else {
                                for (int j = 0; j < num; j++) {
                                    num_code[j] = new String(per_data[j + 2]);
                                    StringBuffer tmp = new StringBuffer(per_data[j + 2]);
                                    tmp.insert(tmp.length() - Integer.parseInt(per_data[0]), ".");
                                    num_arr[j] = new BigDecimal(tmp.toString());
                                }
                            }
                            fo_o_price.put(fo_o_list[i], num_arr);
                            fo_o_price_code.put(fo_o_list[i], num_code);
                        }
                        stk_handler.sendEmptyMessage(QUERY_ODATA);
                    } else if (tpData.funcID.toUpperCase(Locale.US).endsWith("GETSTK")) {//詢價
                        // A quote reply fills stk with every returned item and triggers CALLBACK.
                        // An item error is shown and pushes are stopped; an empty list shows the
                        // not-found message.
                        if (stkArray.list.size() > 0) {
                            if (stkArray.list.get(0).error == null) {
                                stk = new STKItem[stkArray.list.size()];
                                for (int i = 0; i < stkArray.list.size(); i++) {
                                    stk[i] = stkArray.list.get(i);
                                }
                                handler.sendEmptyMessage(CALLBACK);
                                cancelflag = true;
                            } else {
                                showSimpleAlertDialog(stkArray.list.get(0).error);
                                stk_handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
                            }
                        } else {
                            showSimpleAlertDialog("查無此商品!");
                        }
                    } else if (tpData.funcID.toUpperCase(Locale.US).endsWith("W1012")) {
                        AccountsObject accountParser = (AccountsObject) tpData.tp;
                        isComfirm = false;
                        if (accountParser.getMSG() != null) {
                            showSimpleAlertDialog(accountParser.getMSG());
                        } else if (!TextUtils.isEmpty(accountParser.getHTML())) {
                            // The message is obtained from stk_handler but sent through handler,
                            // which becomes its target and handles SHOW_HTML_DIALOG.
                            Message msg = stk_handler.obtainMessage();
                            msg.what = SHOW_HTML_DIALOG;
                            msg.obj = accountParser.getHTML();
                            handler.sendMessage(msg);
                            stk_handler.sendEmptyMessage(ORDER_OK);
                        } else {
                            showSimpleAlertDialog(accInfo.getMessage("FO_DONE"));
                            stk_handler.sendEmptyMessage(ORDER_OK);
                        }
                    }
                }
                cancelflag = true;
            } else {
                showSimpleAlertDialog(tpData.message);
                handler.sendEmptyMessageDelayed(ERROR_DATA, 2000);
            }
        } else {
            showSimpleAlertDialog(tpData.message);
            handler.sendEmptyMessageDelayed(ERROR_DATA, 2000);
        }
    }

    @Override
    public void callbackTimeout() {
        stopProgressDialog();
        showSimpleAlertDialog("伺服器回應逾時,請重新確認您設定的期權。");
    }

    /**
     * Sets up the singletons and the product id, builds the price-kind labels, inflates the page
     * and the order form (pad or phone layouts) and binds the labels that every type shares. A
     * themed inflater is used when CommonInfo.showMultiMode has more than one entry.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = UserGroup.getInstance();
        accInfo = ACCInfo.getInstance();
        TPP = TPParameters.getInstance();
        tu = TradeUtility.getInstance();
        activity = getActivity();
        PID = accInfo.getTPProdID();
        TPLib = TPLibAdapter.getInstance(activity);

        String m = accInfo.getMessage("LIMIT_PRICE");
        String n = accInfo.getMessage("MARKET_PRICE");
        String b = accInfo.getMessage("RANGE_MARKET");
        String user = accInfo.getMessage("USER_SETUP");
        // m is limit, n market, b range market and user the user-entered basic price. The order in
        // each array must match the index arrays in btn_price and the basic-price switch in
        // SetupTouchPrice.
        fo_price_FO_PLUS = new String[]{m, n, b};
        fo_price_FO = new String[]{m, n};
        fo_price_M2_PLUS = new String[]{n, b};
        fo_price_M2 = new String[]{n};
        fo_price_T_PLUS = new String[]{user, n, b};
        fo_price_T = new String[]{user, n};

        if (CommonInfo.showMultiMode.length > 1) {
            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.DratetoClassicTradeTheme);
            localInflater = LayoutInflater.from(activity).cloneInContext(ctw);
        } else {
            localInflater = LayoutInflater.from(activity);
        }

        if (isPad()) {
            FOView = localInflater.inflate(R.layout.pad_order_fo_stop, null);
        } else {
            FOView = localInflater.inflate(R.layout.order_fo_stop, null);
        }
        ((TextView) FOView.findViewById(R.id.order_Title)).setText("期　權　停　損　下　單");
        ((TextView) FOView.findViewById(R.id.order_Title)).setVisibility(View.VISIBLE);
        SV_FO = (ScrollView) FOView.findViewById(R.id.ScrollView_FO);

        if (isPad()) {
            FView = localInflater.inflate(R.layout.pad_order_o_cell_stop, null);
        } else {
            FView = localInflater.inflate(R.layout.order_o_cell_stop, null);
        }
        SubFOView = FView;

        TV_ITEM = (TextView) SubFOView.findViewById(R.id.TV_ITEM);
        TV_DATE = (TextView) SubFOView.findViewById(R.id.TV_DATE);
        TV_BUY = (TextView) SubFOView.findViewById(R.id.TV_BUY);
        TV_SELL = (TextView) SubFOView.findViewById(R.id.TV_SELL);
        TV_DEAL = (TextView) SubFOView.findViewById(R.id.TV_DEAL);
        TV_EXCHANGE = (TextView) SubFOView.findViewById(R.id.TV_EXCHANGE);
        // The currency row is the label's parent. It stays hidden until a quote with bit 0x400 set
        // shows it.
        exchange_parent = (ViewGroup) TV_EXCHANGE.getParent();
        exchange_parent.setVisibility(View.GONE);//匯率初始化
        SetupItemList();

        if (data != null) {
            showProgressDialog(accInfo.getMessage("DATA_LOAD"));
        }
    }

    /**
     * Without a futures account (slot 1), the page shows an error and pops itself. Otherwise it
     * fills the account spinner with the stored selection and sets up the type spinner, whose
     * first selection triggers listenr_fokind to build the form.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (group.getUserAccount(1) != null) { //檢查帳號是否存在
            getActionBarCompat().hide();
            ShowBottomMenu(false);
            FO_ACCOUNT = (Spinner) FOView.findViewById(R.id.Spinner_FAccount);
            ArrayAdapter<String> ad = setupAdapter(group.getUserAccount(activity, 1));
            FO_ACCOUNT.setAdapter(ad);
            FO_ACCOUNT.setSelection(group.getSelectedAccountIndex(activity, 1));
            FO_ACCOUNT.setOnItemSelectedListener(listenr_faccount);

            FO_SETUPTYPE = (Spinner) FOView.findViewById(R.id.Spinner_FOTYPE);
            ArrayAdapter<String> ad_from = setupAdapter(fo_type);
            FO_SETUPTYPE.setAdapter(ad_from);
            FO_SETUPTYPE.setOnItemSelectedListener(listenr_fokind);
        } else {
            showSimpleAlertDialog(accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
            getFragmentManager().popBackStack();
        }
        return FOView;
    }

    /**
     * Back stops pushes before leaving, like the cancel button, and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stk_handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
            activity.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void pushAlarm(String function, String server, byte[] data) {
        // Only the first pushed item is compared; when it matches, its fields are merged into
        // stk[0] and PUSH refreshes the labels.
        ArrayList<STKItem> list = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list;
        STKItem[] itemArray = list.toArray(new STKItem[list.size()]);
        // Pushes are applied only when the code matches the loaded quote. stk is read once and
        // skipped when null, since it can be cleared before the observer is removed.
        STKItem[] current = stk;
        if (current != null && itemArray[0].code.equals(current[0].code)) {
            STKItemUtility.updateItem(current[0], itemArray[0]);
            handler.sendEmptyMessage(PUSH);
        }
    }

    @Override
    public void pushMessage(String s, String s1) {
    }

    /**
     * Stores the caller's data as a String array; onCreate only checks whether it was set.
     */
    public void setData(Object data) {
        this.data = (String[]) data;
    }

    public void setOPType(String OPTYPE) {
        this.OPTYPE = OPTYPE;
    }

    /**
     * String spinner adapter with pad or phone item layouts, chosen by isPad().
     */
    protected ArrayAdapter<String> setupAdapter(String[] data) {
        ArrayAdapter<String> ad;
        if (isPad()) {
            ad = new ArrayAdapter<String>(activity, R.layout.spinner_textview_pad, data);
            ad.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
        } else {
            ad = new ArrayAdapter<String>(activity, R.layout.spinner_textview, data);
            ad.setDropDownViewResource(R.layout.spinner_drop_textview);
        }
        return ad;
    }

    /**
     * Closes any open dialog first, so pd always refers to the one on screen. The new dialog can
     * be cancelled with Back.
     */
    public void showProgressDialog(String message) {
        stopProgressDialog();
        pd = new ProgressDialog(activity);
        pd.setMessage(message);
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();
    }

    /**
     * Does nothing when no dialog is open, and clears pd after dismissing.
     */
    public void stopProgressDialog() {
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            pd = null;
        }
    }

    public boolean screenOrientationChanged(int ori) {
        return false;
    }

    public void setDialog_Showing(boolean showing) {
    }

    public void setFuncID(int funcID) {
    }

    private void checkOrder() {
        // If the spinners have not been filled yet, the product prompt is shown and nothing is
        // read.
        if (SP_ITEM.getSelectedItem() == null || SP_DATE.getSelectedItem() == null) {
            showSimpleAlertDialog(accInfo.getMessage("FO_PRODUCTS_W"));
            return;
        }

        // The product code comes from the current MODE's list at the spinner's position, and the
        // month code is looked up from the month text; the option branch does not use date_code.
        String code = fo_list_id[MODE][SP_ITEM.getSelectedItemPosition()];
        String name = SP_ITEM.getSelectedItem().toString();
        String date = SP_DATE.getSelectedItem().toString();
        String date_code = f_date1_code.get(date);

        TV_ITEM.setText(name);

        // The month text also serves as the hint that checkOrder(TradeInfo) reads, with slashes
        // removed, as the order date.
        TV_DATE.setText(date);
        TV_DATE.setHint(date);
        StringBuffer sb = new StringBuffer();
        //開始詢價期貨+移動 選擇權
        if (MODE == MODE_F || MODE == MODE_BUY || MODE == MODE_2) {
            // Futures-based quote code: the product id followed by the raw month code, so id X
            // with month code AB requests XAB.
            sb.append(code).append(date_code);
            SENDPUSH(sb.toString());
        } else if (MODE == MODE_O) {
            // Option quote code: ReplaceOption of the product id and month, then the raw strike
            // code, then getOptionDate of the last two month characters and the call flag, then
            // the fourth month character. The call/put choice is also stored in TV_CP, as label
            // text and as the hint C or P.
            String stk_price = SP_STPRICE.getSelectedItem().toString();
            TV_STPRICE.setText(stk_price);
            if (RB_CP.getCheckedRadioButtonId() == R.id.RB_CALL) {//call
                TV_CP.setText("買權");
                TV_CP.setHint("C");
            } else {//put
                TV_CP.setText("賣權");
                TV_CP.setHint("P");
            }
            date = date.replace("/", "");
            String[] code_tmp = fo_o_price_code.get(date);
            String stk_code = code_tmp[SP_STPRICE.getSelectedItemPosition()];
            String op = TV_CP.getHint().equals("C") ? "1" : "2";
            StringBuffer appSB = sb.append(tu.ReplaceOption(code, date)).append(stk_code)
                    .append(TradeUtility.getOptionDate(date.substring(4, 6), op.equals("1")))
                    .append(date.substring(3, 4));
            SENDPUSH(appSB.toString());
        }
    }
}
