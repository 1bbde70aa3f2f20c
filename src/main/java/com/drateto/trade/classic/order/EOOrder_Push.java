/*
 * Fragment that builds, confirms and sends overseas futures and options orders beside live quotes;
 * it receives its own PublishTelegram replies and NetworkManager pushes. Startup chains requests:
 * onCreateView asks for the futures catalog, callback then asks for the options catalog and posts
 * message 0 for initial, whose mode spinner reloads a catalog that ends in getCommonView. Market,
 * item and month or strike choices end in a GETSTK reply that fills stk and EItem; message 10
 * shows it and subscribes to pushes that pushAlarm merges. Confirming runs checkInput,
 * checkTradeData and dialogs into SendOrder, guarded by isOrdering and isComfirm. StoreData
 * pre-fills one order.
 */
package com.drateto.trade.classic.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.EOITEMLIST;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.EO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FuturesNumberView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.utility.UICalculator;
import com.drateto.variable.utility.FinanceFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import com.drateto.network.NetworkManager;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.IFunction;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.securities.object.AccountUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import android.os.Build;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TradeHelper;
import android.text.Spannable;
import com.drateto.widget.utility.DialogUtility;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.utility.STKItemUtility;
import java.util.Locale;

/**
 * Serves as the ICallback for every PublishTelegram request it sends and as an IObserver that
 * NetworkManager feeds with pushes. Most screen work that starts in callback or pushAlarm is
 * posted to handler or wrapped in runOnUiThread rather than done in place.
 */
public class EOOrder_Push extends BaseFragment implements ICallback, IObserver {
    /**
     * Set true by clearOrderParameter. While it is true, SetAddMPRICE leaves ETPRICE empty for a
     * decimal limit order instead of refilling it from EItem.PRICE. GET_PUSH and the price-type
     * listener set it back to false.
     */
    private boolean isClearOrderParams = false;
    public static final int BOTH = 3;
    public static final int BSMODE = 4;
    public static final int CALLPUT = 7;
    /**
     * Bit values that match the flags callback ORs into can_order_mode: 1 enables futures and 2
     * enables options. BOTH is their union, 1 | 2 = 3.
     */
    public static final int CAN_OVERSEAS_FUTURES = 1;
    public static final int CAN_OVERSEAS_OPTIONS = 2;
    /**
     * Handler code that unregisters this fragment as a push observer. SendOrder, cleanView,
     * onKeyDown and a failed GETSTK reply all post it.
     */
    private static final int CLEAR_ORDER_PUSH = 17;
    public static final int DATE = 2;
    public static final int EMARKID = 0;
    /**
     * The private ints in this block act as handler message codes, and several share a value:
     * EMPTY_SID and NEW_FILE are both 1, and FILE_NOT_FOUND and GET_STOCK are both 2. The handler
     * also switches on 0, 2, 9, 10 and 12 written as literals, so a new code must not reuse a
     * number that is already handled.
     */
    private static final int EMPTY_SID = 1;
    private static final int EMPTY_TPWD = 5;
    private static final int ERR_CAPWD = 6;
    public static final int ESTOCKID = 1;
    private static final String FILE_EXT = ".txt";
    /**
     * Static, so it outlives a single fragment instance. It holds which catalog file was last
     * requested ("ELIST" or "OLIST", or "" after initial). callback uses it to pick the local file
     * name and the hasDownload flag, and eo_*_getfile use it to decide whether a download can be
     * skipped.
     */
    private static String FILE_NAME = "";
    /**
     * Non-empty only while an option strike file request is pending. A GETFILE reply is parsed as
     * strike data when this is set, and callback clears it afterwards so the next GETFILE reply is
     * treated as a catalog again.
     */
    private static String FILE_NAME_DETAIL = "";
    private static final int FILE_NOT_FOUND = 2;
    private static final String GETFILE_PATH = "PCOMS\\";
    private static final int GET_ITEMLIST = 12;
    private static final int GET_LOAN = 4;
    private static final int GET_PUSH = 3;
    private static final int GET_STOCK = 2;
    private static final int HANDLE_ORDER_PUSH = 16;
    public static final int IDCODE = 8;
    private static final int INITIAL = 0;
    private static final int ITEM_CLEAR = 11;
    private static final int NEW_FILE = 1;
    public static final int NONE = 0;
    private static final int NO_CHANGE = 0;
    /**
     * Static root of the inflated order screen, shared by every instance. Almost every
     * findViewById in this class searches it, so it must be inflated in onCreateView before any
     * handler message or listener runs.
     */
    private static View OrderEOView;
    public static final int PRICE = 5;
    private static final int PUSH = 7;
    private static final int PUSH2 = 8;
    private static final int QUERY_ITEM = 10;
    private static final int QUERY_ITEMLIST = 9;
    private static final int SET_ITEMLIST = 13;
    private static final int SHOW_HTML_DIALOG = 14;
    private static final int STOP_PROGRESS = 15;
    public static final int STRIKE = 6;
    /**
     * Static view of the futures month and side dialog. The positive button reads its radio
     * buttons after the dialog has been built.
     */
    private static View SetupDateView;
    public static final int VOL = 3;
    /**
     * Order parameters for the quoted contract. It is built by TransSTKDATA from a GETSTK reply or
     * taken from a W6702 reply. MPRICE is the fraction denominator, and JPOS is the price step,
     * already scaled to numerator units in fraction mode. clearOrderParameter sets it to null.
     */
    private EOItem EItem;
    /**
     * Tradable items of the chosen market. ITEMID, ITEMNAME and ITEMTYPE are parallel arrays, and
     * index i in each matches row i of the item spinner.
     */
    private EOITEMLIST EItemList;
    private Spinner EO_ITEMLIST;
    private Spinner EO_KIND;
    private Spinner EO_MARKET;
    private Spinner EO_PRICETYPE;
    private EditText ETPRICE, ETPRICE_M;
    private EditText ET_TOUCH_PRICE, ET_TOUCH_PRICE_M;
    /**
     * Catalog entries keyed by catalog id. callback rebuilds it after each catalog parse, and
     * getitemdata looks up the selected market in it.
     */
    private Hashtable<String, EOCatalogEntry> MarketData;
    /**
     * Mode labels read in initial from messageProperties, with string resources as defaults.
     * selected_order_mode is compared against them to choose between the futures and options
     * branches.
     */
    private String OVERSEAS_FUTURES;
    private String OVERSEAS_OPTIONS;
    private Spinner SP_DATE;
    private TPLibAdapter TPLib;
    private TextView TV_BS, TV_DATE;
    private TextView TV_O_BS, TV_O_CALLPUT, TV_O_DATE, TV_O_PRICE;
    private FuturesNumberView TV_PRICE_BUY, TV_PRICE_DEAL, TV_PRICE_SELL;
    private ACCInfo accInfo;
    private View checkView;
    private EO_Setup eo;
    private EOCatalogHelper eoHelp;
    /**
     * Month keys from the option strike file, kept in file order. The same keys index fo_o_price
     * and fo_o_price_code.
     */
    private String[] fo_o_list;
    private int funcID;
    private UserGroup group;
    /**
     * Cleared when a quote carries special tag I_E1 equal to "N". It decides whether the day-trade
     * box is shown, read into TradeInfo and listed on the confirm text.
     */
    private boolean isDayTradable;
    /**
     * Item spinner labels, one for each tradable item, taken from EItemList.ITEMLIST split on ';'.
     */
    private String[] item_list;
    /**
     * Contracts returned by GETRANGE. ParseRangeData fills month_list from them in the same order,
     * so a month spinner position also indexes this array.
     */
    private STKItem[] items;
    private String[] month_list;
    private Spinner orderSpinner;
    private String[] order_list;
    /**
     * Holds OVERSEAS_FUTURES or OVERSEAS_OPTIONS once the mode spinner fires, and stays null until
     * then. Many methods call equals on it, so they assume a mode has been chosen.
     */
    private String selected_order_mode;
    /**
     * Quote array from the last GETSTK reply, of which only element 0 is read. pushAlarm merges
     * updates into that element, and cleanView sets the array back to null.
     */
    private STKItem[] stk;
    private View strategyView;
    /**
     * The order waiting for confirmation. checkTradeData builds it, a password dialog adds the
     * password, and SendOrder sends it and then empties its volume.
     */
    private TradeInfo ti;
    private Toast toast;
    private TradeUtility tu;
    // Restored order values: [0] market id, [3] volume, [5] price
    private String[] StoreData = null;
    /**
     * True from the first accepted confirm tap until a reply, a cancel or a failed check, so
     * further taps only show a processing message.
     */
    private boolean isOrdering = false;
    /**
     * Set when the password or send step has been entered, so a second OK tap does not start it
     * again. clearflag, the cancel paths and callback reset it.
     */
    private boolean isComfirm = false;
    /**
     * Startup progress: 0 until the futures catalog reply arrives, 1 until the options catalog
     * reply arrives, and 2 afterwards, when catalog replies are parsed into MarketData.
     */
    private int INIT_STATE = INITIAL;
    /**
     * Bit set of enabled modes, built from the startup catalog replies. initial exits when it is
     * still 0 and builds the mode list from bits 1 and 2.
     */
    private int can_order_mode = NO_CHANGE;
    private ArrayList<String> tmp_order_list = new ArrayList<String>();
    /**
     * Default market names, which getCommonView replaces with catalog names. listenr_market reads
     * it by spinner position, in the same order as the catalog id list.
     */
    private String[] exchange_list = new String[]{"美國股市", "香港股市"};
    /**
     * Price-type labels in spinner order. SetPRICETYPE may replace them with the item's allowed
     * types, and checkInput, checkTradeData, SetAddMPRICE and the confirm text all read the entry
     * at the selected position.
     */
    private String[] pricetype_list = new String[]{"限價", "市價", "停損限價", "停損市價"};
    private String[] pricetype_list_source = new String[]{"限價", "市價", "停損限價", "停損市價"};
    private String[] pricetype_o_list_source = new String[]{"限價", "市價"};
    /**
     * Default kind labels. getCommonView replaces them in options mode with
     * TPParameters.getEOOTRADE_SHOW.
     */
    private String[] kind_list = {"\u81ea\u52d5", "\u65b0\u5009", "\u5e73\u5009"};
    /**
     * Per month key, the strike prices as BigDecimal with the file's decimal scale applied.
     * fo_o_price_code keeps the raw strike codes at the same indexes, which are used to build the
     * option code.
     */
    private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<>();
    private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<>();
    /**
     * Spinner positions queued by putData. The strategy dialog restores them: pick_M1 is used
     * right away, and pick_P1 is taken by listen_Spinner_M after it refills the strike spinner.
     */
    private Queue<Integer> pick_M1 = new LinkedList<>();
    private Queue<Integer> pick_P1 = new LinkedList<>();
    private int EO_MARKET_SELECTED = -1;
    /**
     * Last item row handled. When a later event reports a different row, the order form is reset.
     */
    private int EO_ITEMLIST_SELECTED = -1;
    /**
     * Chosen side: "B", "S" or "". It is copied into TradeInfo, and the confirm text and
     * background color follow it.
     */
    private String BS = "";
    private String ITEMID = "";
    private String EMARK = "";
    private String OPTYPE = "";
    /**
     * True when EItem.MPRICE marks a fraction-priced item. The price is then split into a whole
     * part (ETPRICE) and a numerator (ETPRICE_M) over MPRICE, and the same split applies to the
     * touch price.
     */
    private boolean MCHECK = false;
    private String exname = "";
    /**
     * Full contract code to quote next. GET_PUSH sends a GETSTK request only when it is non-empty.
     */
    private String SelectID = "";
    /**
     * Month and year suffix built from a stored date by Trans_StoreID. ParseRangeData uses it once
     * to choose SelectID and then clears it.
     */
    private String StoreID = "";
    // Set while the item list adapter is being replaced, so the next selection event is skipped
    private boolean isList = false;
    /**
     * Order-box settings. They are created in initial only when isOSS is set, so code paths reach
     * them behind an isOSS or null check.
     */
    private OrderBoxV2 oss = null;
    private boolean isOSS = false;
    private CertificateUtility caUtility = new CertificateUtility();
    /**
     * While true, pushAlarm drops every push. Message 10 clears it after subscribing, and
     * SendOrder, cleanView and a failed quote set it again.
     */
    boolean alarmSuspended = true;
    private EditText ET_TPWD = null;
    /**
     * Set at the end of getCommonView. From then on, switching the order mode clears the form
     * before the catalog reloads.
     */
    private boolean ClickOrderDone = false;

    // Tapping a quote copies its price into the order price fields, unless a market-price type is selected
    private View.OnClickListener listenr_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A quote showing "" or "--" has no price, since the handler writes "--" for a zero
            // price, so the tap is ignored.
            FuturesNumberView priceView = (FuturesNumberView) view;
            String priceText = priceView.getText().toString();
            if (!priceText.equals("") && !priceText.equals("--")
                    && !EO_PRICETYPE.getSelectedItem().toString().equals("\u5e02\u50f9")
                    && !EO_PRICETYPE.getSelectedItem().toString().equals("\u505c\u640d\u5e02\u50f9")) {
                ((EditText) OrderEOView.findViewById(R.id.ET_PRICE)).setText(priceView.getNumberString());
                ((EditText) OrderEOView.findViewById(R.id.ET_PRICE_M)).setText(priceView.getNumeratorString());
            }
        }
    };

    private AdapterView.OnItemSelectedListener listenr_market = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
            // Switching market points EMARK at the catalog id in the same position and loads that
            // market's items through getitemdata.
            if (EO_MARKET_SELECTED != -1) {
                int previousSelection = EO_MARKET_SELECTED;
            }
            EO_MARKET_SELECTED = position;
            String[] catalogIdList = EOCatalogHelper.getInstance().getCatalogIdList();
            if (catalogIdList != null) {
                // exchange_list and the catalog id list come from the same EOCatalogHelper and
                // share positions. The name is shown on the confirm dialog.
                exname = exchange_list[position];
                EMARK = catalogIdList[position];
                if (StoreData != null) {
                    if (!StoreData[0].equals("")) {
                        // Restore the stored market once, then clear it
                        EMARK = StoreData[0];
                        // Moves the spinner to the stored market. Blanking StoreData[0] below
                        // stops any selection event caused by this setSelection from restoring the
                        // stored market a second time.
                        for (int index = 0; index < catalogIdList.length; index++) {
                            if (catalogIdList[index].equals(StoreData[0])) {
                                EO_MARKET.setSelection(index);
                            }
                        }
                        StoreData[0] = "";
                        getitemdata(EMARK);
                    } else {
                        getitemdata(EMARK);
                    }
                } else {
                    getitemdata(EMARK);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    private AdapterView.OnItemSelectedListener listenr_itemlist = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
            // The flag is consumed here, so exactly one event is skipped.
            if (isList) {
                isList = false;
                return;
            }
            // The first event (previous value -1) and a repeat of the same row keep the form.
            // Moving to another row runs clearOrderParameter, which also drops stk, StoreData and
            // EItem.
            if (EO_ITEMLIST_SELECTED != -1 && EO_ITEMLIST_SELECTED != position) {
                clearOrderParameter();
            }
            EO_ITEMLIST_SELECTED = position;
            // An empty spinner means the market has no items, and the handler stops here with an
            // alert.
            if (EO_ITEMLIST.getCount() < 1) {
                showSimpleAlertDialog(ACCInfo.getMessage("EO_ITEM_NO"));
                return;
            }
            // count is the number of tradable entries that getitemdata found. With zero, confirm
            // is disabled until an item is chosen in a market that has some.
            if (EItemList.count < 1) {
                ((Button) OrderEOView.findViewById(R.id.But_Confirm)).setEnabled(false);
                showSimpleAlertDialog("\u6b64\u4ea4\u6613\u6240\u7121\u53ef\u4ea4\u6613\u5546\u54c1!\u4e0d\u53ef\u4e0b\u55ae!");
                return;
            }
            ((Button) OrderEOView.findViewById(R.id.But_Confirm)).setEnabled(true);
            // The price is cleared for the new item. With no stored order the month and side
            // labels go back to "--". A stored order of six or more slots puts its price, slot 5,
            // back.
            if (item_list != null) {
                ETPRICE.setText("");
                if (StoreData == null) {
                    if (TV_DATE != null) {
                        TV_DATE.setText("--");
                    }
                    if (TV_BS != null) {
                        TV_BS.setText("--");
                    }
                } else if (StoreData.length >= 6) {
                    ETPRICE.setText(StoreData[5]);
                }
            }
            // Requests the month list (futures GETRANGE) or the strike file (options) for this
            // row's item type. Each reply feeds the next choice dialog.
            if (selected_order_mode.equals(OVERSEAS_FUTURES)) {
                eo_futures_getrange(EItemList.ITEMTYPE[position]);
            } else if (selected_order_mode.equals(OVERSEAS_OPTIONS)) {
                eo_options_getrange(EItemList.ITEMTYPE[position]);
            }
            // Fill in the default or stored volume
            if (StoreData == null) {
                // Without stored data, the order-box default volume applies only when box option 5
                // and its switch are both on. With stored data, an empty slot 3 falls back to that
                // default when the switch is on; otherwise the stored volume is written once and
                // slot 3 is blanked.
                if (isOSS && oss.isEnable(5) && oss.getSwitchStatu()) {
                    ((EditText) OrderEOView.findViewById(R.id.ET_UNIT)).setText(oss.getEODefaultVol());
                }
            } else if (isOSS && oss.isEnable(5)) {
                if (oss.getSwitchStatu() && StoreData[3].equals("")) {
                    ((EditText) OrderEOView.findViewById(R.id.ET_UNIT)).setText(oss.getEODefaultVol());
                } else if (!StoreData[3].equals("")) {
                    ((EditText) OrderEOView.findViewById(R.id.ET_UNIT)).setText(StoreData[3]);
                    StoreData[3] = "";
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    private AdapterView.OnItemSelectedListener listenr_pricetype = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
            // Rebuilds the price and touch-price rows for the new type. The flag is reset
            // afterwards, so a freshly cleared form is left empty by this one rebuild only.
            SetAddMPRICE();
            isClearOrderParams = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    // Opens the dialog for choosing the contract month and buy/sell side
    private View.OnClickListener btn_setup_date = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Pauses the calling thread for 500 ms before building the dialog. An interrupt
                // just ends the pause early.
                Thread.sleep(500L);
            } catch (InterruptedException e) {}
            // month_list is filled only after a GETRANGE reply has been parsed, so before that the
            // button does nothing.
            if (month_list != null) {
                // checkPad selects the pad layout on screens whose diagonal is 6 inches or more.
                if (checkPad()) {
                    SetupDateView = LayoutInflater.from(activity).inflate(R.layout.pad_order_eo_setdate, null);
                } else {
                    SetupDateView = LayoutInflater.from(activity).inflate(R.layout.order_eo_setdate, null);
                }
                SP_DATE = (Spinner) SetupDateView.findViewById(R.id.Spinner_M1);
                ArrayAdapter adapter;
                if (checkPad()) {
                    adapter = new ArrayAdapter<>(activity, R.layout.spinner_textview_pad, month_list);
                    adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
                } else {
                    adapter = new ArrayAdapter<>(activity, R.layout.spinner_textview, month_list);
                    adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
                }
                SP_DATE.setAdapter(adapter);
                // Pre-selects the month already shown on the order screen. "--" means none has
                // been picked yet, so the spinner stays at its first entry.
                String currentDate = TV_DATE.getText().toString();
                if (!currentDate.equals("--")) {
                    for (int index = 0; index < month_list.length; index++) {
                        if (month_list[index].equals(currentDate)) {
                            SP_DATE.setSelection(index);
                            break;
                        }
                    }
                }
                // Pre-checks the radio button that matches the side label now shown on screen.
                if (TV_BS.getText().toString().equals("\u8cb7\u9032")) {
                    ((RadioButton) SetupDateView.findViewById(R.id.RB_B1)).setChecked(true);
                } else if (TV_BS.getText().toString().equals("\u8ce3\u51fa")) {
                    ((RadioButton) SetupDateView.findViewById(R.id.RB_S1)).setChecked(true);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle("\u689d\u4ef6\u8a2d\u5b9a:");
                builder.setView(SetupDateView);
                builder.setPositiveButton("\u78ba\u3000\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each outcome sets BS, the side label, and (for buy or sell) the
                        // background. When neither radio is checked the side becomes "" and "--".
                        if (((RadioButton) SetupDateView.findViewById(R.id.RB_B1)).isChecked()) {
                            TV_BS.setText("\u8cb7\u9032");
                            TV_BS.setTextColor(Color.RED);
                            BS = "B";
                            OrderEOView.setBackgroundColor(-72989);
                        } else if (((RadioButton) SetupDateView.findViewById(R.id.RB_S1)).isChecked()) {
                            TV_BS.setText("\u8ce3\u51fa");
                            TV_BS.setTextColor(Color.GREEN);
                            BS = "S";
                            OrderEOView.setBackgroundColor(-1835054);
                        } else {
                            TV_BS.setText("--");
                            BS = "";
                        }
                        // The month text and SelectID come from the same spinner position. This
                        // works because items and month_list are index-aligned by ParseRangeData.
                        TV_DATE.setText(month_list[SP_DATE.getSelectedItemPosition()]);
                        if (BS.equals("B")) {
                            TV_DATE.setTextColor(Color.RED);
                        } else if (BS.equals("S")) {
                            TV_DATE.setTextColor(Color.GREEN);
                        } else if (BS.equals("")) {
                            TV_DATE.setTextColor(Color.BLACK);
                        }
                        dialog.dismiss();
                        SelectID = items[SP_DATE.getSelectedItemPosition()].code;
                        // GET_PUSH then requests the quote for SelectID. Message 10 shows the
                        // reply and subscribes to pushes.
                        handler.sendEmptyMessage(GET_PUSH);
                    }
                });
                builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    };

    //商品選擇對話框
    private View.OnClickListener btn_o_setup_date = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Pauses the calling thread for half a second before the strike dialog opens.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            // fo_o_list stays null until the strike file reply has been parsed.
            if (fo_o_list == null || fo_o_list.length < 1) {
                showToast("商品資料尚未取回!! 請稍待後再次執行 ~");
            } else {
                if (checkPad()) {
                    strategyView = LayoutInflater.from(activity).inflate(R.layout.pad_order_o_strategy, null);
                } else {
                    strategyView = LayoutInflater.from(activity).inflate(R.layout.order_o_strategy, null);
                }

                ((LinearLayout) strategyView.findViewById(R.id.RG_BS2).getParent()).setVisibility(View.GONE);

                String[] tmp = new String[fo_o_list.length];

                // Keys have the form yyyymm and are shown as "yyyy/mm", that is, the first four
                // characters, a slash, then the rest.
                for (int i = 0; i < fo_o_list.length; i++) {
                    tmp[i] = fo_o_list[i].substring(0, 4) + "/" + fo_o_list[i].substring(4);
                }

                ArrayAdapter adapter = setupAdapter(tmp);

                ((Spinner) strategyView.findViewById(R.id.Spinner_M1)).setAdapter(adapter);

                // Defaults (buy, Call) are applied first and putData then overrides them from the
                // main screen, so swapping these two calls would lose the current choices.
                initSettingView();

                //動作監聽
                ((Spinner) strategyView.findViewById(R.id.Spinner_M1)).setOnItemSelectedListener(listen_Spinner_M);
                // putData queues the current strike position in pick_P1. The month selection it
                // causes is handled by listen_Spinner_M, which refills the strike spinner and
                // takes that queued position.
                putData();

                StringBuffer sb = new StringBuffer("商品選擇");
                Window d = new AlertDialog.Builder(activity).setTitle(sb).setView(strategyView)
                        .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // checkOrder copies the dialog choices onto the main screen and
                                // returns the option code. Only a non-empty code leads to a GETSTK
                                // request.
                                SelectID = checkOrder();
                                if (SelectID != null && !SelectID.equals("")) {
                                    function.showProgressDialog();
                                    PublishTelegram.getInstance().send("E",
                                            FunctionTelegram.getInstance().getEOSTK(SelectID), EOOrder_Push.this);
                                }
                            }
                        }).show().getWindow();
                // Widens the dialog window to the full screen width after show has created it.
                d.getDecorView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                d.getDecorView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                d.getWindowManager().updateViewLayout(d.getDecorView(), d.getDecorView()
                        .getLayoutParams());
            }
        }
    };

    //Spinner 監聽
    private AdapterView.OnItemSelectedListener listen_Spinner_M = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A month change rebuilds the strike spinner from fo_o_price, keyed by the month with
            // "/" removed. This happens only while the strike spinner is on screen.
            if (parent.getId() == R.id.Spinner_M1) {
                if (((Spinner) strategyView.findViewById(R.id.Spinner_P1)).isShown()) {
                    ArrayAdapter adapter = setupAdapter((Object[]) fo_o_price.get(((Spinner) strategyView.findViewById(R.id.Spinner_M1))
                            .getSelectedItem()
                            .toString()
                            .replace("/", "")));

                    ((Spinner) strategyView.findViewById(R.id.Spinner_P1)).setAdapter(adapter);
                    // The queued position is taken once, so later month changes start at the first
                    // strike.
                    if (!pick_P1.isEmpty()) {
                        ((Spinner) strategyView.findViewById(R.id.Spinner_P1))
                                .setSelection(pick_P1.poll());
                    }
                }
            } else if (parent.getId() == R.id.Spinner_M2) {
                // The second-leg spinners are filled the same way, without a queued position to
                // restore.
                if (((Spinner) strategyView.findViewById(R.id.Spinner_P2)).isShown()) {
                    ArrayAdapter adapter = setupAdapter((Object[]) fo_o_price.get(((Spinner) strategyView.findViewById(R.id.Spinner_M2))
                            .getSelectedItem()
                            .toString()
                            .replace("/", "")));

                    ((Spinner) strategyView.findViewById(R.id.Spinner_P2)).setAdapter(adapter);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    //確認下單動作
    private View.OnClickListener btn_comfirm = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // If the soft keyboard is open for this view, the keyboard is closed and nothing is
            // sent; the user has to tap again.
            if (inputManager.isActive(v)) {
                showSimpleAlertDialog("請再次執行動作!\n程式關閉虛擬鍵盤,避免系統錯誤");
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return;
            }
            // The tradability check applies only when stk holds exactly one non-null quote.
            boolean isOsf = (stk != null && stk.length == 1 && stk[0] != null);
            if (isOsf) {
                // The helper returns a flag and a message. A flag of "N" blocks the order, using
                // the message or a default text when the message is null or empty.
                String[] message = EO_Setup.getOsfTradeMessage(stk[0]);
                if (message != null && message[0].equals("N")) {
                    String msg = message[1];
                    if (msg == null || msg.equals("")) {
                        msg = ACCInfo.getMessage("ITEM_NOT_TRADABLE");
                    }
                    showSimpleAlertDialog(msg);
                    return;
                }
            }

            // isOrdering stays set from here until a reply, a cancel or a failed check, and every
            // early return below resets it.
            if (!isOrdering) {
                isOrdering = true;

                if (!checkInput()) {
                    isOrdering = false;
                    return;
                }

                ti = checkTradeData();
                if (ti == null) {
                    isOrdering = false;
                    return;
                }
                
                /*
                 * 確認條款/或直接送出交易鎖，不準重複送出
                 * */
                checkView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);
                // For one product id the confirm view is tinted by side, and its text is forced to
                // black.
                if (accInfo.getTPProdID().equals("CAP")) {
                    if (ti.getBS().trim().equals("B")) {
                        checkView.setBackgroundColor(Color.rgb(254, 226, 227));

                    } else if (ti.getBS().trim().equals("S")) {
                        checkView.setBackgroundColor(Color.rgb(227, 255, 210));
                    }
                    ((TextView) checkView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
                }

                // The confirm text lists account, exchange, item, month and side. Option orders
                // add strike, call or put, and kind.
                String content = "";
                content += "帳號：" + ti.getText_Account() + "\n";
                content += "交易所：" + exname + "\n";
                content += "商品：" + ti.getText_Stock() + "\n";
                content += "履約月：" + ti.getSDate() + "\n";
                content += "買賣：" + ti.getText_BS() + "\n";

                if (selected_order_mode.equals(OVERSEAS_OPTIONS)) {
                    content += "履約價：" + ti.getSTPRICE() + "\n";
                    content += "買賣權：" + ti.getText_FCP1() + "\n";
                    content += "倉別：" + ti.getText_FKIND() + "\n";
                }

                // The label comes from pricetype_list at the selected position, the same index
                // checkTradeData uses.
                content += "類別：" + pricetype_list[EO_PRICETYPE.getSelectedItemPosition()] + "\n";
                // The day-trade line appears only when message 10 left the day-trade box enabled
                // for this item.
                if (isDayTradable) {
                    if (((CheckBox) OrderEOView.findViewById(R.id.CB_RED)).isChecked()) {
                        content += "當沖：是\n";
                    } else {
                        content += "當沖：否\n";
                    }
                }
                // Fraction prices are shown as whole, numerator and denominator. For example,
                // whole 101, numerator 5 and MPRICE 32 print as "101 5/32".
                if (ti.getText_Price().equals("市價")) {
                    content += "價格：" + ti.getText_Price() + "\n";
                } else if (!MCHECK) {
                    content += "價格：" + ti.getText_Price() + "\n";
                } else {
                    content += "價格：" + ti.getText_Price() + " " + ti.getEORDERPRICE3() + "/" + ti.getEORDERPRICE2() + "\n";
                }

                // A touch price line is added only when a touch price was set. In fraction mode
                // the numerator and denominator follow it when a numerator is present.
                if (MCHECK) {
                    if (!ti.getETOUCH1().equals("") && !ti.getETOUCH3().equals("")) {
                        content += ACCInfo.getMessage("TOUCH_PRICE") + ti.getETOUCH1() + " " + ti.getETOUCH3() + "/" + ti.getETOUCH2() + "\n";
                    } else if (!ti.getETOUCH1().equals("")) {
                        content += ACCInfo.getMessage("TOUCH_PRICE") + ti.getETOUCH1() + "\n";
                    }
                } else {
                    if (!ti.getETOUCH1().equals("")) {
                        content += ACCInfo.getMessage("TOUCH_PRICE") + ti.getETOUCH1() + "\n";
                    }
                }

                content += "數量：" + ti.getText_Vol() + "口";

                ((TextView) checkView.findViewById(R.id.TV_Data)).setText(content);
                if (checkPad()) {
                    ((TextView) checkView.findViewById(R.id.TV_Data)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            (int) UICalculator.getRatioWidth(activity, 12));
                }

                // Removes this block from the confirm layout before the view is shown.
                LinearLayout layout = (LinearLayout) checkView.findViewById(R.id.LinearLayout02);
                ((ViewGroup) layout.getParent()).removeView(layout);

                // With the order box on, getComfirmStatu chooses between showing the confirm
                // dialog and going straight to the password decision. Without the order box the
                // confirm dialog is always shown.
                if (isOSS) {
                    if (oss.getComfirmStatu()) {
                        ComfirmDialog();
                    } else {
                        if (!isComfirm) {
                            isComfirm = true;
                            ACCInfo.getInstance();
                            // Order-box password status: "1" sends at once, "2" always asks for
                            // the order password, and "3" asks only while
                            // OrderBoxV2.isORDER_PASSWORD_STATUS_one is set. ORDER_PASSWORD_Dialog
                            // clears that flag after a correct entry.
                            if (oss != null && oss.isEnable(14)) {
                                if (oss.getOrderPasswordStatus().equals("1")) {
                                    SendOrder();
                                } else if (oss.getOrderPasswordStatus().equals("2")) {
                                    ORDER_PASSWORD_Dialog();
                                } else if (oss.getOrderPasswordStatus().equals("3")) {
                                    if (OrderBoxV2.isORDER_PASSWORD_STATUS_one) {
                                        ORDER_PASSWORD_Dialog();
                                    } else {
                                        SendOrder();
                                    }
                                }
                            } else {
                                // When trade passwords are on and the account uses them, a stored
                                // HideTradeDialog preference means the saved password under the
                                // "TWPD" key is reused and the order is sent without a prompt.
                                if (TPParameters.getInstance().getTPWD() == 1
                                        && accInfo.isEOUseTPWD()) {
                                    String sqliteKey = TPUtil.getSQLiteKey("HideTradeDialog",
                                            group.getMapUserInfo().getID());
                                    if (DB_Utility.getPreference(activity, sqliteKey) != null) {
                                        byte[] bs = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", getSelectedUser().getID()));
                                        ti.setTPpwd(IOUtility.readString(bs));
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
                    }
                } else {
                    ComfirmDialog();
                }
            } else {
                showSimpleAlertDialog(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
            }
        }
    };
    
    //監聽數量減號
    private View.OnClickListener listen_decrease = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText ET_UNIT = ((EditText) OrderEOView.findViewById(R.id.ET_UNIT));

            // Empty input becomes 1, and values of 1 or less are held at 1. For example, "3"
            // becomes "2" and "0" becomes "1".
            if (ET_UNIT.getText() != null) {
                if (ET_UNIT.getText().toString().trim().equals("")) {
                    ET_UNIT.setText("1");
                } else {
                    int num = Integer.parseInt(ET_UNIT.getText().toString());
                    if (num <= 1) {
                        ET_UNIT.setText("1");
                    } else {
                        ET_UNIT.setText(String.valueOf(num - 1));
                    }
                }
            }
        }
    };

    //監聽價格 - 號
    private View.OnClickListener listen_decrease_price = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fraction mode steps the numerator down by the tick. A numerator of 0 instead starts
            // from MPRICE and takes one off the whole part, so 101 with numerator 0 becomes 100
            // with a numerator worked out from MPRICE and JPOS.
            if (MCHECK) {
                if (ETPRICE.getText() != null) {
                    if (ETPRICE.getText().toString().trim().equals("")) {
                        ETPRICE.setText("1");
                    } else {

                        if (!ETPRICE.getText().toString().equals("市價")) {
                            if (ETPRICE_M.getText().toString().equals("")) {
                                ETPRICE_M.setText("0");
                            }

                            // 取得移動點數
                            String mPrice = ETPRICE_M.getText().toString();
                            BigDecimal mBigDecimal = new BigDecimal(mPrice);
                            String result = "";
                            // Without an EItem tick, result stays "" and the numerator field is
                            // cleared below.
                            if (mBigDecimal.doubleValue() >= 0 && EItem != null && EItem.JPOS != null) {
                                if (Double.parseDouble(mPrice) == 0) {
                                    result = tu.sub_greaterThanO(EItem.MPRICE, EItem.JPOS);
                                } else {
                                    result = tu.sub_greaterThanO(mPrice, EItem.JPOS);
                                }

                                // 取得配對價格
                                if (mBigDecimal.doubleValue() == 0) {
                                    String price = ETPRICE.getText().toString().trim();
                                    int start = price.indexOf(".");
                                    if (start > -1) {
                                        price = price.substring(0, price.indexOf("."));
                                        ETPRICE.setText(price);
                                    }
                                    int num = Integer.parseInt(ETPRICE.getText().toString().trim()) - 1;
                                    ETPRICE.setText(String.valueOf(num));
                                }
                            }

                            // A numerator with only zero decimals loses them, so "31.00" becomes
                            // "31".
                            if (result.matches("^\\d+\\.[0]+$")) {
                                int start2 = result.indexOf(".");
                                result = result.substring(0, start2);
                            }
                            ETPRICE_M.setText(result);
                        }

                    }
                }
            } else {
                // Decimal mode subtracts the tick from the whole price. Without an EItem the text
                // is left as it was.
                if (ETPRICE.getText() != null) {
                    if (ETPRICE.getText().toString().trim().equals("")) {
                        ETPRICE.setText("1");
                    } else {
                        if (!ETPRICE.getText().toString().trim().equals("市價")) {

                            String price = ETPRICE.getText().toString();

                            String jpos = price;
                            if (EItem != null) {
                                jpos = tu.sub_greaterThanO(price, EItem.JPOS);
                            }

                            // 取去零結果
                            if (jpos != null && jpos.contains(".") && jpos.endsWith("0")) {
                                jpos = tu.removeTailZero(jpos);
                            }

                            ETPRICE.setText(jpos);
                        }
                    }
                }
            }
        }
    };

    //點擊自動增加(買進/賣出)數量
    private View.OnClickListener listen_increase = new View.OnClickListener() {

        public void onClick(View v) {

            EditText ETUnit = (EditText) OrderEOView.findViewById(R.id.ET_UNIT);
            // 檢查EditText欄位內容
            if (ETUnit.getText() != null) {
                // Empty input becomes 1, and anything below 1 is reset to 1 instead of being
                // increased. For example, "-2" becomes "1" and "4" becomes "5".
                if (ETUnit.getText().toString().trim().equals("")) {
                    ETUnit.setText("1");
                } else {
                    String strNUM = ETUnit.getText().toString();
                    int NUM = Integer.parseInt(strNUM);
                    if (NUM < 1) {
                        ETUnit.setText("1");
                    } else {
                        NUM = NUM + 1;
                        ETUnit.setText(String.valueOf(NUM));
                    }
                }


            }

        }

    };

    //點擊自動遞減(觸發)價格
    private View.OnClickListener listen_decrease_touchprice = new View.OnClickListener() {

        public void onClick(View v) {

            if (MCHECK == true) {
                if (ET_TOUCH_PRICE.getText() != null) {
                    String OrderPrice2 = "";
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        // The numerator and tick are compared as FinanceFormat.converLong values.
                        // The number of decimals used when formatting follows the tick: below 10
                        // uses 4 places, below 100 uses 3, and otherwise 2.
                        if (ET_TOUCH_PRICE_M.getText().toString().equals(""))
                            ET_TOUCH_PRICE_M.setText("0");
                        long preOrderPrice = FinanceFormat.converLong(ET_TOUCH_PRICE_M.getText().toString());
                        int decimal = 2;
                        if (preOrderPrice >= 0) {
                            if (EItem.JPOS != null) {
                                long orderPrice = FinanceFormat.converLong(EItem.JPOS);
                                if (orderPrice < 10)
                                    decimal = 4;
                                else if (orderPrice < 100)
                                    decimal = 3;

                                // 小數部分為0時以MPRICE為基準遞減
                                long newPrice = ((preOrderPrice == 0) ? FinanceFormat.converLong(EItem.MPRICE) : preOrderPrice) - orderPrice;

                                // At a numerator of 0 the step starts from MPRICE and the whole
                                // part, cut at its decimal point, drops by 1, mirroring the
                                // order-price stepper.
                                if (preOrderPrice == 0) {
                                    String strNUM = ET_TOUCH_PRICE.getText().toString().trim();
                                    if (strNUM.indexOf(".") > -1)
                                        ET_TOUCH_PRICE.setText(strNUM.substring(0, strNUM.indexOf(".")));

                                    int i = Integer.parseInt(ET_TOUCH_PRICE.getText().toString().trim());
                                    i = i - 1;
                                    OrderPrice2 = FinanceFormat.converString(newPrice);
                                    ET_TOUCH_PRICE.setText(String.valueOf(i));
                                } else {
                                    OrderPrice2 = FinanceFormat.converString(newPrice);
                                }
                            } else {
                                OrderPrice2 = String.valueOf(preOrderPrice - 1);
                            }
                        }
                        // The result is formatted to the chosen number of decimals, and a fraction
                        // of only zeros is then removed.
                        OrderPrice2 = tu.formatStringFloat(decimal, OrderPrice2);
                        if (OrderPrice2.matches("^\\d+\\.[0]+$"))
                            OrderPrice2 = OrderPrice2.substring(0, OrderPrice2.indexOf("."));
                        ET_TOUCH_PRICE_M.setText(OrderPrice2);
                    }
                }
            } else {
                // Decimal mode subtracts JPOS from the touch price with BigDecimal math and trims
                // trailing zeros.
                if (ET_TOUCH_PRICE.getText() != null) {

                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        String OrderPrice2 = ET_TOUCH_PRICE.getText().toString();
                        if (EItem != null) {
                            OrderPrice2 = tu.Math_BigDecimal("-", OrderPrice2, EItem.JPOS);
                        }

                        if (OrderPrice2 != null) {
                            if (OrderPrice2.contains(".")) {
                                if (OrderPrice2.endsWith("0"))
                                    OrderPrice2 = tu.removeTailZero(OrderPrice2);

                            }
                        }
                        ET_TOUCH_PRICE.setText(OrderPrice2);
                    }
                }
            }

        }

    };


    //點擊自動遞增(觸發)價格
    private View.OnClickListener listen_increase_touchprice = new View.OnClickListener() {

        public void onClick(View v) {

            if (MCHECK == true) {
                if (ET_TOUCH_PRICE.getText() != null) {
                    String OrderPrice2 = "";
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        if (ET_TOUCH_PRICE_M.getText().toString().equals(""))
                            ET_TOUCH_PRICE_M.setText("0");
                        long preOrderPrice = FinanceFormat.converLong(ET_TOUCH_PRICE_M.getText().toString());
                        int decimal = 2;
                        if (preOrderPrice >= 0) {
                            if (EItem.JPOS != null) {
                                long orderPrice = FinanceFormat.converLong(EItem.JPOS);
                                if (orderPrice < 10)
                                    decimal = 4;
                                else if (orderPrice < 100)
                                    decimal = 3;

                                // Adding the tick and landing exactly on MPRICE wraps around. For
                                // example, with denominator 32 and tick 1, numerator 31 becomes 0
                                // and the whole part goes from 101 to 102. Only an exact match
                                // wraps.
                                preOrderPrice = preOrderPrice + orderPrice;

                                if (preOrderPrice == FinanceFormat.converLong(EItem.MPRICE)) {
                                    String strNUM = ET_TOUCH_PRICE.getText().toString().trim();
                                    if (strNUM.indexOf(".") > -1)
                                        ET_TOUCH_PRICE.setText(strNUM.substring(0, strNUM.indexOf(".")));

                                    int i = Integer.parseInt(ET_TOUCH_PRICE.getText().toString().trim());
                                    i = i + 1;
                                    ET_TOUCH_PRICE.setText(String.valueOf(i));
                                    OrderPrice2 = "0";
                                } else {
                                    OrderPrice2 = FinanceFormat.converString(preOrderPrice);
                                }
                            } else {
                                // Without a tick the converted numerator simply rises by 1.
                                OrderPrice2 = String.valueOf(preOrderPrice + 1);
                            }
                        }
                        OrderPrice2 = tu.formatStringFloat(decimal, OrderPrice2);
                        if (OrderPrice2.matches("^\\d+\\.[0]+$"))
                            OrderPrice2 = OrderPrice2.substring(0, OrderPrice2.indexOf("."));
                        ET_TOUCH_PRICE_M.setText(OrderPrice2);
                    }
                }
            } else {
                // Decimal mode adds JPOS to the touch price and trims trailing zeros.
                if (ET_TOUCH_PRICE.getText() != null) {
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        String OrderPrice2 = ET_TOUCH_PRICE.getText().toString();
                        if (EItem != null) {
                            OrderPrice2 = tu.Math_BigDecimal("+", OrderPrice2, EItem.JPOS);
                        }

                        if (OrderPrice2 != null) {
                            if (OrderPrice2.contains(".")) {
                                if (OrderPrice2.endsWith("0"))
                                    OrderPrice2 = tu.removeTailZero(OrderPrice2);

                            }
                        }

                        ET_TOUCH_PRICE.setText(OrderPrice2);
                    }
                }
            }


        }

    };

    //點擊自動遞增(買進/賣出)價格
    private View.OnClickListener listen_increase_price = new View.OnClickListener() {

        public void onClick(View v) {

            if (MCHECK == true) {
                if (ETPRICE.getText() != null) {
                    String OrderPrice2 = "";
                    if (ETPRICE.getText().toString().trim().equals("")) {
                        ETPRICE.setText("1");
                    } else {
                        if (!ETPRICE.getText().toString().equals("市價")) {
                            if (ETPRICE_M.getText().toString().equals(""))
                                ETPRICE_M.setText("0");
                            OrderPrice2 = ETPRICE_M.getText().toString();

                            // Fraction mode adds the tick to the numerator. When the sum equals
                            // MPRICE the numerator resets to "0" and the whole part goes up by 1,
                            // the same wrap as the touch stepper.
                            if (new BigDecimal(OrderPrice2).floatValue() >= 0) {
                                if (EItem != null && EItem.JPOS != null) {
                                    OrderPrice2 = tu.Math_BigDecimal("+", OrderPrice2, EItem.JPOS);

                                    if (FinanceFormat.converLong(OrderPrice2) == FinanceFormat.converLong(EItem.MPRICE)) {
                                        String strNUM = ETPRICE.getText().toString().trim();
                                        if (strNUM.indexOf(".") > -1)
                                            ETPRICE.setText(strNUM.substring(0, strNUM.indexOf(".")));

                                        int i = Integer.parseInt(ETPRICE.getText().toString().trim()) + 1;
                                        ETPRICE.setText(String.valueOf(i));
                                        OrderPrice2 = "0";
                                    }
                                } else {
                                    // With no tick available the numerator field is cleared.
                                    OrderPrice2 = "";
                                }

                            }
                            // A numerator with only zero decimals, such as "5.0", is cut to "5".
                            if (OrderPrice2.matches("^\\d+\\.[0]+$"))
                                OrderPrice2 = OrderPrice2.substring(0, OrderPrice2.indexOf("."));
                            ETPRICE_M.setText(OrderPrice2);
                        }
                    }
                }
            } else {
                if (ETPRICE.getText() != null) {

                    if (ETPRICE.getText().toString().trim().equals("")) {
                        ETPRICE.setText("1");
                    } else {
                        // Decimal mode adds the tick to the price text unless the field holds
                        // "市價". Without an EItem the value is unchanged.
                        if (!ETPRICE.getText().toString().equals("市價")) {
                            String OrderPrice2 = ETPRICE.getText().toString();
                            if (EItem != null) {
                                OrderPrice2 = tu.Math_BigDecimal("+", OrderPrice2, EItem.JPOS);
                            }

                            if (OrderPrice2 != null) {
                                if (OrderPrice2.contains(".")) {
                                    if (OrderPrice2.endsWith("0"))
                                        OrderPrice2 = tu.removeTailZero(OrderPrice2);

                                }
                            }

                            ETPRICE.setText(OrderPrice2);
                        }
                    }
                }
            }

        }

    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by callback once both startup catalog replies are in, when INIT_STATE
                // moves to 2.
                case 0:
                    initial();
                    break;
                case GET_PUSH:
                    // Clearing isClearOrderParams here lets the following message 10 refill the
                    // price field from the new quote.
                    if (!SelectID.equals("")) {
                        isClearOrderParams = false;
                        // 獲取期貨報價資訊
                        function.showProgressDialog();
                        // This only sends when a product has been chosen; with an empty SelectID
                        // no quote is requested. The progress dialog is closed later by
                        // STOP_PROGRESS.
                        PublishTelegram.getInstance().send("E", FunctionTelegram.getInstance().getEOSTK(SelectID), EOOrder_Push.this);
                    }
                    break;
                case EMPTY_SID:
                    showToast(ACCInfo.getMessage("O_STKID_W"));
                    break;
                // Posted by callback after a TP-level failure. It resets the price to an empty
                // editable field and the volume to "1", and rebinds the steppers and buttons. This
                // Cancel only goes back, while the one set in getCommonView also clears the form.
                case 2:
                    EditText ET_PRICE = (EditText) OrderEOView.findViewById(R.id.ET_PRICE);
                    ET_PRICE.setText("");
                    ET_PRICE.setEnabled(true);
                    ET_PRICE.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    EditText ET_UNIT = (EditText) OrderEOView.findViewById(R.id.ET_UNIT);
                    ET_UNIT.setText("1");
                    ImageView IV_DEC = (ImageView) OrderEOView.findViewById(R.id.IV_DEC);
                    IV_DEC.setOnClickListener(listen_decrease);
                    ImageView IV_IN = (ImageView) OrderEOView.findViewById(R.id.IV_IN);
                    IV_IN.setOnClickListener(listen_increase);
                    Button But_Confirm = (Button) OrderEOView.findViewById(R.id.But_Confirm);
                    But_Confirm.setOnClickListener(btn_comfirm);
                    Button But_Cancel = (Button) OrderEOView.findViewById(R.id.But_Cancel);
                    But_Cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.onBackPressed();
                        }
                    });
                    break;

                case EMPTY_TPWD:
                    showToast(ACCInfo.getMessage("O_TPPWD_W"));
                    break;
                case ERR_CAPWD:
                    showToast(ACCInfo.getMessage("O_CAPWD_W"));
                    break;
                case STOP_PROGRESS:
                    function.dismissProgressDialog();
                    break;
                case PUSH:
                    // Sent by pushAlarm after a push has been merged into stk[0]. A zero buy, sell
                    // or deal shows "--" and keeps the previous text color.
                    if(stk!=null) {
                        if (!stk[0].buy.equals("0")) {
                            TV_PRICE_BUY.setText(FinanceFormat.formatOSFPrice(activity, stk[0].buy, stk[0].cBuy));
                            SetPriceColor(TV_PRICE_BUY, 0);
                        } else {
                            TV_PRICE_BUY.setText("--");
                        }
                        TV_PRICE_BUY.postInvalidate();
                        if (!stk[0].sell.equals("0")) {
                            TV_PRICE_SELL.setText(FinanceFormat.formatOSFPrice(activity, stk[0].sell, stk[0].cBuy));
                            SetPriceColor(TV_PRICE_SELL, 1);
                        } else {
                            TV_PRICE_SELL.setText("--");
                        }
                        TV_PRICE_SELL.postInvalidate();
                        if (!stk[0].deal.equals("0")) {
                            TV_PRICE_DEAL.setText(FinanceFormat.formatOSFPrice(activity, stk[0].deal, stk[0].cBuy));
                            SetPriceColor(TV_PRICE_DEAL, 2);
                        } else {
                            TV_PRICE_DEAL.setText("--");
                        }
                        TV_PRICE_DEAL.postInvalidate();

                        // This opaque background (alpha 0xFF) flashes the three quote fields after
                        // a push update. PUSH2 clears it after 1500 ms.
                        TV_PRICE_BUY.setBackgroundColor(0xFFCCCC99);
                        TV_PRICE_BUY.postInvalidate();
                        TV_PRICE_SELL.setBackgroundColor(0xFFCCCC99);
                        TV_PRICE_SELL.postInvalidate();
                        TV_PRICE_DEAL.setBackgroundColor(0xFFCCCC99);
                        TV_PRICE_DEAL.postInvalidate();

                        // PUSH2 takes down the flash and also closes the progress dialog
                        // through STOP_PROGRESS.
                        this.sendEmptyMessageDelayed(PUSH2, 1500);
                    }
                    break;
                case PUSH2:
                    // 0xCCCC99 has a zero alpha byte, so this sets a fully transparent background.
                    // That undoes the 0xFFCCCC99 flash set by PUSH.
                    TV_PRICE_BUY.setBackgroundColor(0xCCCC99);
                    TV_PRICE_BUY.postInvalidate();
                    TV_PRICE_SELL.setBackgroundColor(0xCCCC99);
                    TV_PRICE_SELL.postInvalidate();
                    TV_PRICE_DEAL.setBackgroundColor(0xCCCC99);
                    TV_PRICE_DEAL.postInvalidate();
                    // Repaints the ten-level book from the merged stk[0] once the flash is
                    // removed.
                    setupBestTenData(false);
                    this.sendEmptyMessage(STOP_PROGRESS);
                    break;
                case 9://期貨商品項目選單
                    if(EItemList!=null) {
                    // getitemdata joins the labels with ';', so row i of the spinner matches index
                    // i of the EItemList arrays.
                    item_list = EItemList.ITEMLIST.split(";");
                    EO_ITEMLIST = (Spinner) OrderEOView.findViewById(R.id.Spinner_ItemList);
                    ArrayAdapter adapterItemlist = setupAdapter(item_list);
                    EO_ITEMLIST.setAdapter(adapterItemlist);
                    // Pre-selects the row for ITEMID through GetItemSelect, which falls back to
                    // row 0.
                    int index=0;
                    if(ITEMID!=null&&!ITEMID.equals("")){
                        index=GetItemSelect(ITEMID);
                    }

                    EO_ITEMLIST.setSelection(index);
                    // With no month list yet, the range or strike request is sent here directly,
                    // because the item listener is attached only afterwards.
                    if (month_list == null) {
                        if (selected_order_mode.equals(OVERSEAS_FUTURES)) {
                            eo_futures_getrange(EItemList.ITEMTYPE[index]);
                        } else if (selected_order_mode.equals(OVERSEAS_OPTIONS)) {
                            eo_options_getrange(EItemList.ITEMTYPE[index]);
                        }
                    }
                        // The item listener is attached in a runnable posted to the spinner, so it
                        // is in place only after this message has finished.
                        EO_ITEMLIST.post(new Runnable() {
                            @Override
                            public void run() {
                                EO_ITEMLIST.setOnItemSelectedListener(listenr_itemlist);
                            }
                        });
                    }
                    // STOP_PROGRESS is sent even when EItemList is null, so the progress dialog
                    // always closes.
                    this.sendEmptyMessage(STOP_PROGRESS);
                    break;
                case 10:
                    //用來填入抓到的即時資料
                    SetPRICETYPE();
                    // SetPRICETYPE rebuilds pricetype_list and its spinner first, because
                    // SetAddMPRICE reads that list at the selected position.
                    SetAddMPRICE();
                    if(stk!=null&&stk.length>0) {
                        if (!stk[0].buy.equals("0")) {
                            TV_PRICE_BUY.setText(FinanceFormat.formatOSFPrice(activity, stk[0].buy, stk[0].cBuy));
                            SetPriceColor(TV_PRICE_BUY, 0);
                        } else {
                            TV_PRICE_BUY.setText("--");
                        }
                        TV_PRICE_BUY.postInvalidate();
                        if (!stk[0].sell.equals("0")) {
                            TV_PRICE_SELL.setText(FinanceFormat.formatOSFPrice(activity, stk[0].sell, stk[0].cBuy));
                            SetPriceColor(TV_PRICE_SELL, 1);
                        } else {
                            TV_PRICE_SELL.setText("--");
                        }
                        TV_PRICE_SELL.postInvalidate();
                        if (!stk[0].deal.equals("0")) {
                            TV_PRICE_DEAL.setText(FinanceFormat.formatOSFPrice(activity, stk[0].deal, stk[0].cBuy));
                            SetPriceColor(TV_PRICE_DEAL, 2);
                        } else {
                            TV_PRICE_DEAL.setText("--");
                        }
                        TV_PRICE_DEAL.postInvalidate();
                        ((CheckBox) OrderEOView.findViewById(R.id.CB_RED)).setVisibility(View.VISIBLE);
                        ((TextView) OrderEOView.findViewById(R.id.CB_RED_TEXT)).setVisibility(View.VISIBLE);
                        // The day-trade box is shown by default and hidden when the quote's
                        // special tag I_E1 is "N".
                        isDayTradable = true;
                        if (stk != null) {
                            STKItem d = stk[0];
                            if (d != null && d.specialTag.containsKey("I_E1")
                                    && d.specialTag.containsKey("I_E1")
                                    && ((String) d.specialTag.get("I_E1")).equals("N")) {
                                ((CheckBox) OrderEOView.findViewById(R.id.CB_RED)).setVisibility(View.INVISIBLE);
                                ((TextView) OrderEOView.findViewById(R.id.CB_RED_TEXT)).setVisibility(View.INVISIBLE);
                                isDayTradable = false;
                            }
                        }
                    }
                    // stk[0] is read here without the length check used above, so an empty stk
                    // array would throw. HANDLE_ORDER_PUSH subscribes to pushes for this code,
                    // and alarmSuspended is cleared at that point.
                    if(stk!=null&&stk[0].code!=null) {
                        Message msgSend = new Message();
                        msgSend.what = HANDLE_ORDER_PUSH;
                        msgSend.obj = stk[0].code;
                        handler.sendMessage(msgSend);
                        alarmSuspended = false;
                    }

                    setupBestTenData(false);
                    this.sendEmptyMessage(STOP_PROGRESS);
                    break;
                // Posted after an order reply or a failure. A price field holding "市價" keeps that
                // text, and everything else, including the fraction and touch fields, is cleared
                // before clearOrderParameter runs.
                case ITEM_CLEAR:
                    if (ETPRICE != null && !ETPRICE.getText().toString().equals("市價")) {
                        ETPRICE.setText("");
                    }
                    ((EditText) OrderEOView.findViewById(R.id.ET_PRICE_M)).setText("");
                    ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE)).setText("");
                    ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE_M)).setText("");
                    OrderEOView.setBackgroundColor(0xFFFFFFFF);
                    clearOrderParameter();
                    this.sendEmptyMessage(STOP_PROGRESS);
                    break;
                // Posted once a catalog has been parsed into MarketData, or directly when an
                // already downloaded catalog can be reused.
                case 12:
                    getCommonView();
                    this.sendEmptyMessage(STOP_PROGRESS);
                    break;
                // The HTML body comes from an order reply, and the progress dialog is closed after
                // showing it.
                case SHOW_HTML_DIALOG:
                    String msgConfirmstr = (String) msg.obj;
                    AccountDetailHelper.showHtmlDialog((IFunction) activity, msgConfirmstr);
                    this.sendEmptyMessage(STOP_PROGRESS);
                    break;
                case HANDLE_ORDER_PUSH:
                    // The quote code comes from message 10. Empty codes are ignored.
                    String code = (String) msg.obj;
                    if(!TextUtils.isEmpty(code)){
                        PushStock(code);
                    }

                    break;
                case CLEAR_ORDER_PUSH:
                    // Unregistering is guarded by hasObserver, so sending CLEAR_ORDER_PUSH more
                    // than once is harmless.
                    if(NetworkManager.getInstance().hasObserver(EOOrder_Push.this)){
                        NetworkManager.getInstance().removeObserver(EOOrder_Push.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener price_orderB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FuturesNumberView tv = (FuturesNumberView) v;
            String txt = tv.getText().toString();
            // Empty rows show "--" and are skipped, and market price types ignore taps.
            if (txt.equals("") || txt.equals("--"))
                return;
            String p_type = EO_PRICETYPE.getSelectedItem().toString();
            if (p_type.equals("市價") || p_type.equals("停損市價"))
                return;
            // When order-box option 2 is enabled and getTouchBS is not 1, tapping a buy-side price
            // also sets the side: mode 2 picks buy, and mode 3 picks the opposite side, sell.
            if(isOSS
                    &&oss.isEnable(2)&&oss.getTouchBS()!=1){
                if(oss.getTouchBS()==2){
                    BS="B";
                    if(selected_order_mode.equals(OVERSEAS_FUTURES)){
                        TV_BS.setText("買進");
                        TV_BS.setTextColor(Color.RED);
                        TV_DATE.setTextColor(Color.RED);
                    }else
                    if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
                        TV_O_BS.setText("買進");
                        TV_O_BS.setTextColor(Color.RED);
                        TV_O_DATE.setTextColor(Color.RED);
                    }
                    OrderEOView.setBackgroundColor(0xFFFEE2E3);
                }else
                if(oss.getTouchBS()==3){
                    BS="S";
                    if(selected_order_mode.equals(OVERSEAS_FUTURES)){
                        TV_BS.setText("賣出");
                        TV_BS.setTextColor(Color.GREEN);
                        TV_DATE.setTextColor(Color.GREEN);
                    }else
                    if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
                        TV_O_BS.setText("賣出");
                        TV_O_BS.setTextColor(Color.GREEN);
                        TV_O_DATE.setTextColor(Color.GREEN);
                    }
                    OrderEOView.setBackgroundColor(0xFFE3FFD2);
                }
            }
            ((EditText) OrderEOView.findViewById(R.id.ET_PRICE)).setText(tv.getNumberString());
            ((EditText) OrderEOView.findViewById(R.id.ET_PRICE_M)).setText(tv.getNumeratorString());

        }
    };

    private View.OnClickListener price_orderS = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FuturesNumberView tv = (FuturesNumberView) v;
            String txt = tv.getText().toString();
            if (txt.equals("") || txt.equals("--"))
                return;
            String p_type = EO_PRICETYPE.getSelectedItem().toString();
            if (p_type.equals("市價") || p_type.equals("停損市價"))
                return;
            // Mirror of price_orderB for the sell column: mode 2 picks sell and mode 3 picks buy.
            if(isOSS
                    &&oss.isEnable(2)&&oss.getTouchBS()!=1){
                if(oss.getTouchBS()==2){
                    BS="S";
                    if(selected_order_mode.equals(OVERSEAS_FUTURES)){
                        TV_BS.setText("賣出");
                        TV_BS.setTextColor(Color.GREEN);
                        TV_DATE.setTextColor(Color.GREEN);
                    }else
                    if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
                        TV_O_BS.setText("賣出");
                        TV_O_BS.setTextColor(Color.GREEN);
                        TV_O_DATE.setTextColor(Color.GREEN);
                    }
                    OrderEOView.setBackgroundColor(0xFFE3FFD2);
                }else
                if(oss.getTouchBS()==3){
                    BS="B";
                    if(selected_order_mode.equals(OVERSEAS_FUTURES)){
                        TV_BS.setText("買進");
                        TV_BS.setTextColor(Color.RED);
                        TV_DATE.setTextColor(Color.RED);
                    }else
                    if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
                        TV_O_BS.setText("買進");
                        TV_O_BS.setTextColor(Color.RED);
                        TV_O_DATE.setTextColor(Color.RED);
                    }
                    OrderEOView.setBackgroundColor(0xFFFEE2E3);
                }
            }
            ((EditText) OrderEOView.findViewById(R.id.ET_PRICE)).setText(tv.getNumberString());
            ((EditText) OrderEOView.findViewById(R.id.ET_PRICE_M)).setText(tv.getNumeratorString());
        }
    };

	private void CheckPRICEM(String sBuySell, String sPrice) {
		// Rejects a numerator larger than the denominator, for example 40 with MPRICE 32, and
		// resets the matching field to "0". sBuySell "1" checks the order-price numerator and "2"
		// the touch-price numerator. A value equal to MPRICE passes.
		if (EItem != null) {
			if ((EItem.MPRICE != null) && !EItem.MPRICE.equals("")) {
				if (!TextUtils.isEmpty(sPrice) && Double.parseDouble(sPrice) > Double.parseDouble(EItem.MPRICE)) {
					showSimpleAlertDialog("分數商品價格必須小於" + EItem.MPRICE);

					if (sBuySell.equals("1")) {
						if (ETPRICE_M != null)
							ETPRICE_M.setText("0");
					} else if (sBuySell.equals("2")) {
						if (ET_TOUCH_PRICE_M != null)
							ET_TOUCH_PRICE_M.setText("0");
					}
				}
			}
		}
	}
	
	/** 判斷要叫出 交易密碼 / 憑證密碼 / 逕行下單 **/
	private void ComfirmDialog() {
		
		// The dialog cannot be cancelled by touching outside it. OK goes on to a password dialog
		// or SendOrder, while Cancel and the back key reset isOrdering and isComfirm.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("委託確認");
		builder.setView(checkView);
		builder.setCancelable(false);
		builder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// isComfirm makes a second OK tap do nothing once the password or send
						// step has begun.
						if(isComfirm == false) {
							isComfirm = true;
							
							ACCInfo.getInstance();
							if (oss != null && oss.isEnable(14)) {
								if (oss.getOrderPasswordStatus().equals("1")) {
									SendOrder();
								} else if (oss.getOrderPasswordStatus().equals("2")) {
									ORDER_PASSWORD_Dialog();
								} else if (oss.getOrderPasswordStatus().equals("3")) {
									if (OrderBoxV2.isORDER_PASSWORD_STATUS_one) {
										ORDER_PASSWORD_Dialog();
									} else {
										SendOrder();
									}
								}
							} else {
								if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isEOUseTPWD()) {
									String Key = TPUtil.getSQLiteKey("HideTradeDialog", group.getMapUserInfo().getID());
									// A null preference means the trade password was not
									// remembered, so the prompt is shown instead of reusing the
									// stored one.
									byte temp[] = DB_Utility.getPreference(activity, Key);
									if (temp == null) // 沒有記住交易密碼
										TPPWD_Dialog();
									else {
										temp = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", getSelectedUser().getID()));
										ti.setTPpwd(IOUtility.readString(temp));
										SendOrder();
									}
								} else {
									if (TPParameters.getInstance().getCAPWD() != 0)
										CAPWD_Dialog();
									else
										SendOrder();
								}
							}
						}
					}
				});
		builder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isOrdering = false;
						isComfirm = false;
					}
				});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					isOrdering = false;
					isComfirm = false;
				}
				return false;
			}
		});
		builder.show();
	}

	private int GetItemSelect(String StockID) {
		
		// Returns the row of StockID in EItemList.ITEMID; the last match wins, and the result is 0
		// when there is none.
		int Item = 0;
		String ITEMNAME = "";

		for (int i = 0; i < EItemList.ITEMID.length; i++) {
			if (EItemList.ITEMID[i].equals(StockID)) {
				ITEMNAME = EItemList.ITEMNAME[i];
			}
		}

		// 以完整代碼找不到時，去掉尾碼再比對
		if (ITEMNAME.equals("")) {
			// Codes containing "FF.IF" lose their last 5 characters, and other codes longer than 6
			// lose their last 6, after which the lookup runs again. For example, a 9-character
			// code keeps its first 3.
			if (StockID.contains("FF.IF")) {
				StockID = StockID.substring(0, StockID.length() - 5);
			} else {
				if (StockID.length() > 6) {
					StockID = StockID.substring(0, StockID.length() - 6);
				}
			}
			for (int i = 0; i < EItemList.ITEMID.length; i++) {
				if (EItemList.ITEMID[i].equals(StockID)) {
					ITEMNAME = EItemList.ITEMNAME[i];
				}
			}
		}

		for (int i = 0; i < EItemList.ITEMID.length; i++) {
			if (EItemList.ITEMID[i].equals(StockID)) {
				Item = i;
			}
		}

		return Item;
	}

	private void ORDER_PASSWORD_Dialog(){
		// Asks for the order password and checks it against the selected user's login password. A
		// wrong or empty entry shows a toast and reopens the dialog, and a match sends the order.
		final View dialogView = LayoutInflater.from(activity).inflate(R.layout.order_tppwd, null);
		CheckBox cbTpwd = (CheckBox) dialogView.findViewById(R.id.CB_TPWD);
		// The remember box is hidden for this dialog.
		cbTpwd.setVisibility(View.GONE);
		((TextView)dialogView.findViewById(R.id.TV_TPWD)).setText(ACCInfo.getMessage("TRANSACTION_PWD_TEXT"));
		((EditText)dialogView.findViewById(R.id.ET_TPWD)).setHint(ACCInfo.getMessage("TRANSACTION_PWD_EDIT"));
		/*是否顯示密碼*/
		if (accInfo.isOrderPwShow)
		{
			// The checkbox switches the field between visible and hidden password input and puts
			// the cursor back where it was.
			CheckBox Checkbox_show = new CheckBox(activity);
			Checkbox_show.setTextColor(Color.WHITE);
			Checkbox_show.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			Checkbox_show.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
			Checkbox_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					//取得當前游標位置
					int keyPos = ((EditText)dialogView.findViewById(R.id.ET_TPWD)).getSelectionStart();
					//設定鍵盤type
					if (isChecked) {
						((EditText)dialogView.findViewById(R.id.ET_TPWD)).setInputType(InputType.TYPE_CLASS_TEXT |
				                   InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						((EditText)dialogView.findViewById(R.id.ET_TPWD)).setInputType(InputType.TYPE_CLASS_TEXT |
				                   InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
				
					((EditText)dialogView.findViewById(R.id.ET_TPWD)).setSelection(keyPos);
				}
			});
			
			LinearLayout checkboxLL = new LinearLayout(activity);
			checkboxLL.addView(Checkbox_show);
			((LinearLayout)dialogView.findViewById(R.id.order_tppwd)).addView(checkboxLL);
		}
		
		TextView buyPassWordTv = new TextView(activity);
		buyPassWordTv.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		buyPassWordTv.setText(ACCInfo.getMessage("EXPLANATION_TRANSACTION_PWD"));
		buyPassWordTv.setTextColor(Color.YELLOW);
		buyPassWordTv.setGravity(Gravity.CENTER);
		((LinearLayout)dialogView.findViewById(R.id.order_tppwd)).addView(buyPassWordTv);
		// Preference key under which a remembered password is stored for the selected user.
		final String PreferenceKey = TPUtil.getSQLiteKey("TWPD", getSelectedUser().getID());
		

		TextView toptitle = new TextView(activity);
		toptitle.setText(ACCInfo.getMessage("TRANSACTION_PWD_TITLE"));
		toptitle.setTextAppearance(activity, android.R.style.TextAppearance_Large);
		toptitle.setGravity(Gravity.CENTER);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCustomTitle(toptitle);
		builder.setView(dialogView);
		
		builder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText TPWD = (EditText) dialogView.findViewById(R.id.ET_TPWD);
						CheckBox CBmp = (CheckBox) dialogView.findViewById(R.id.CB_TPWD);
						
						if (TPWD != null)
							ti.setTPpwd(TPWD.getText().toString().trim());
						// With trade passwords on, the entered text is saved when the remember box
						// is checked and the stored copy is deleted otherwise.
						if (TPParameters.getInstance().getTPWD() != 0) {
							if (CBmp != null && CBmp.isChecked() == true)
							{
								DB_Utility.setPreference(activity,PreferenceKey,TPWD.getText().toString().getBytes());
							} else {
								DB_Utility.deletePreference(activity,PreferenceKey);
							}
						}

						ACCInfo accInfo = ACCInfo.getInstance();
						UserInfo user = getSelectedUser();
						// An empty stored login password or a mismatch reopens this dialog. Cancel
						// and back reset the order flags through clearflag.
						if (user.getPWD().equals("")) {
							showToast(accInfo.getMessage("O_TPPWD_W"));
							ORDER_PASSWORD_Dialog();
						} else if(!user.getPWD().equals(TPWD.getText().toString().trim())){
							showToast("交易密碼錯誤");
							ORDER_PASSWORD_Dialog();
						} else if (user.getPWD().equals(TPWD.getText().toString().trim())) {
							// With password status "3", a correct entry clears the one-time flag,
							// so later orders in status "3" skip this prompt.
							if (true == OrderBoxV2.isORDER_PASSWORD_STATUS_one
									&& oss.getOrderPasswordStatus().equals("3")) {
								OrderBoxV2.isORDER_PASSWORD_STATUS_one = false;
							}
							SendOrder();
						}
					}
				});
		builder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						clearflag();
					}
				});
		
		builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK){
					clearflag();
				}
				return false;
			}
		});
		builder.show();
	}
	
	private void CAPWD_Dialog() {
		// Asks for the certificate password and sends only when it matches the one stored for this
		// product and user.
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.order_tppwd, null);
		UserInfo user = getSelectedUser();

		// With long-touch display on, the standard field is hidden and the eye layout from
		// createLayoutShowPW takes its place. ET_TPWD points at whichever field is visible.
		if(accInfo.isLongTouchShowPw) {
			View showPw = createLayoutShowPW();
			ET_TPWD = (EditText)showPw.findViewById(R.id.et_show_mp);
			ET_TPWD.setMinEms(6);

			dialogView.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			((LinearLayout)dialogView.findViewById(R.id.layout_et_tpwd_eye)).addView(showPw);
			((LinearLayout)dialogView.findViewById(R.id.layout_et_tpwd_eye)).setVisibility(View.VISIBLE);
		} 
		else {
			ET_TPWD = (EditText) dialogView.findViewById(R.id.ET_TPWD);
		}

		// For one product id, input is limited to 10 characters.
		if(accInfo.getTPProdID().equals("ESUN"))
			ET_TPWD.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

		// With CAPWD 1, a remembered certificate password is filled in and the remember box is
		// checked.
		if (TPParameters.getInstance().getCAPWD() == 1) {
			((TextView) dialogView.findViewById(R.id.TV_TPWD)).setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
			ET_TPWD.setHint(ACCInfo.getMessage("CA_MP"));
			if (!user.getCAPWD().equals("")) {
				ET_TPWD.setText(user.getCAPWD());
				((CheckBox) dialogView.findViewById(R.id.CB_TPWD)).setChecked(true);
			}
		}

		final CheckBox CBmp = (CheckBox) dialogView.findViewById(R.id.CB_TPWD);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("輸入憑證密碼");
		builder.setView(dialogView);
		builder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// An empty entry resets the order flags and sends nothing.
						if (TPParameters.getInstance().getCAPWD() != 0 && ET_TPWD.getText().length() <= 0) {
							clearflag();
							showToast(accInfo.getMessage("O_TPPWD_W"));
							return;
						}

						// The entry must equal DB_Utility.getPassword for this product and user. A
						// mismatch shows a toast and resets the flags.
						if (!ET_TPWD.getText().toString().equals(DB_Utility.getPassword(activity, accInfo.getTPProdID(), getSelectedUser().getID()))) {
							showToast(accInfo.getMessage("O_CAPWD_W"));
							clearflag();
							return;
						}
						// When the box is checked the certificate password is kept on the user
						// object for the next prompt.
						if (CBmp != null && CBmp.isChecked() == true) {
							getSelectedUser().setCAPWD(ET_TPWD.getText().toString());
						}

						SendOrder();
					}
				});
		builder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						clearflag();
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					clearflag();
				}
				return false;
			}
		});
		builder.show();
	}

	private void ParseRangeData() {
		// Builds month_list from items, one label per contract in the same order. While StoreID is
		// set it also picks SelectID for the stored month and posts GET_PUSH once.
		if (items != null) {
			boolean getInfo = false;
			month_list = new String[items.length];
			for (int i = 0; i < items.length; i++) {
				month_list[i] = TransDate(items[i].code);

				if (!StoreID.equals("")) {
					if (!getInfo) { // 尚未取得進入點的商品資料
						// Items without an I_1 tag and without an error are treated as the main
						// series. The first one found sets SelectID from ITEMID plus StoreID.
						if ((String) items[i].specialTag.get("I_1") == null
								|| ((String) items[i].specialTag.get("I_1")).trim().equals("")) {
							if (items[i].error == null
									|| items[i].error.trim().equals("")) {
								// 沒有ERROR訊息的才判斷為主要的
								if (ITEMID.contains("FF.IF")) {
									String item = ITEMID.substring(0, ITEMID.length() - 5);
									SelectID = item + StoreID;
								} else if (!ITEMID.contains(".")) {
									SelectID = ITEMID + StoreID;
								} else {
									SelectID = ITEMID;
								}

								getInfo = true;
							}
						} else {
							// A tagged item counts when its I_1 equals ITEMID and its code
							// contains StoreID. Its code minus the last 6 characters, plus
							// StoreID, becomes SelectID.
							if (ITEMID.equals((String) items[i].specialTag.get("I_1")) && items[i].code.contains(StoreID)) {
								SelectID = items[i].code.substring(0, items[i].code.length() - 6) + StoreID;
								getInfo = true;
							}
						}
					}
				}
			}

			// StoreID is cleared before the quote request, so the stored month is applied only
			// once.
			if (!StoreID.equals("")) {
				StoreID = "";
				handler.sendEmptyMessage(GET_PUSH);
			}
		}
	}

	private void ParseEODATA(String value) {
		// Parses text after '=' of the form "a,b;c,d" into market ids [a, c] and display names [b,
		// d]. Each ';' entry needs a comma.
		value = value.substring(value.indexOf("=")+1).trim();
		String[] splitComma = value.split(";");
		String[] emark = new String[splitComma.length];
		String[] emark_show = new String[splitComma.length];

		for (int i = 0; i < splitComma.length; i++) {
			String[] splitSemicolo = splitComma[i].split(",");

			emark[i] = splitSemicolo[0];
			emark_show[i] = splitSemicolo[1];
		}

		TPParameters.getInstance().setEMARK(emark);
		TPParameters.getInstance().setEMARK_SHOW(emark_show);
	}
	
	private void PushStock(String msg) {
		// Registers the quote code on channel "e" and adds this fragment as an observer only if it
		// is not already one, so repeated calls do not stack observers.
		PublishTelegram.getInstance().register("e", msg);
		
		if (!NetworkManager.getInstance().hasObserver(this)) {
			NetworkManager.getInstance().addObserver(this);
		}
	}

	private void SendOrder() {
		UserInfo user = getSelectedUser();
		// A missing login password stops the send and resets the order flags.
		if (user.getPWD().equals("")) {
			showToast(accInfo.getMessage("O_USERPWD_W"));
			clearflag();
			return;
		}
		
		// The order is sent only when isComfirm is set and a volume is present. Emptying the
		// volume afterwards makes a repeated call for the same ti only show the progress dialog.
		if (isComfirm && !ti.getVol().equals("")) {
			// Pushes are ignored from the send until the next quote arrives.
			alarmSuspended = true;
			
			String telegram = TPTelegram.doEOTradeNew(user, ti, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(),
					"G:" + accInfo.getTPProdID());

			PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), telegram, this);

			ti.setVol("");
			handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
			function.showProgressDialog();
			// The form is cleared after sending, unless order-box option 4 is enabled with its
			// clear switch off.
			if(isOSS && oss.isEnable(4)) {
				if(oss.getClearStatu())
					clearOrderParameter();
			}
			else 
				clearOrderParameter();
		}
		else {
			function.showProgressDialog();
		}
	}

	private void SetAddMPRICE(){
		// Sets up the price and touch-price rows for the selected price type. Fraction items use
		// whole and numerator fields over MPRICE, and decimal items use a single field.
		String PriceType = "";

		if(pricetype_list!=null){
			int position = EO_PRICETYPE.getSelectedItemPosition();
			PriceType = pricetype_list[position];
		}

		if(EItem != null){
			// isShowFractionNumber on MPRICE decides fraction mode, and MCHECK records the result
			// for the steppers, checks and confirm text.
			if(CommonUtility.isShowFractionNumber(EItem.MPRICE)){	//分數
				MCHECK = true;

				// Numerator of EItem.PRICE over MPRICE, taken from getMPRICE.
				String compared = getMPRICE(EItem.PRICE, EItem.MPRICE);

				// Fraction limit: the whole part of PRICE (cut at the decimal point) goes to
				// ETPRICE, the numerator row is shown with MPRICE as its label, and the touch rows
				// are hidden.
				if(PriceType.equals("限價")){
					ETPRICE.setEnabled(true);
					if(EItem.PRICE.indexOf(".")>-1){
						ETPRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
					}else{
						ETPRICE.setText(EItem.PRICE);
					}

					((LinearLayout)ETPRICE_M.getParent()).setVisibility(ViewGroup.VISIBLE);
					((TextView)OrderEOView.findViewById(R.id.TV_M1)).setText(EItem.MPRICE);
					ETPRICE_M.setText(compared);

					((LinearLayout)ET_TOUCH_PRICE.getParent()).setVisibility(ViewGroup.GONE);
					((LinearLayout)ET_TOUCH_PRICE_M.getParent()).setVisibility(ViewGroup.GONE);
				}else if(PriceType.equals("市價")){
					// Market types show "市價" in a disabled price field and hide the numerator row.
					ETPRICE.setText("市價");
					ETPRICE.setEnabled(false);
					((LinearLayout)ETPRICE_M.getParent()).setVisibility(ViewGroup.GONE);

					((LinearLayout)ET_TOUCH_PRICE.getParent()).setVisibility(ViewGroup.GONE);
					((LinearLayout)ET_TOUCH_PRICE_M.getParent()).setVisibility(ViewGroup.GONE);
				}else if(PriceType.equals("停損限價")){
					ETPRICE.setEnabled(true);
					if(EItem.PRICE.indexOf(".")>-1){
						ETPRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
					}else{
						ETPRICE.setText(EItem.PRICE);
					}
					((LinearLayout)ETPRICE_M.getParent()).setVisibility(ViewGroup.VISIBLE);
					ETPRICE_M.setText(compared);

					((LinearLayout)ET_TOUCH_PRICE.getParent()).setVisibility(ViewGroup.VISIBLE);
					if(EItem.PRICE.indexOf(".")>-1){
						ET_TOUCH_PRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
					}else{
						ET_TOUCH_PRICE.setText(EItem.PRICE);
					}
					((LinearLayout)ET_TOUCH_PRICE_M.getParent()).setVisibility(ViewGroup.VISIBLE);
					// Stop-limit in fraction mode starts the touch price at the whole part of
					// PRICE with numerator "0".
					ET_TOUCH_PRICE_M.setText("0");

					((TextView)OrderEOView.findViewById(R.id.TV_M2)).setText(EItem.MPRICE);

				}else if(PriceType.equals("停損市價")){
					ETPRICE.setText("市價");
					ETPRICE.setEnabled(false);
					((LinearLayout)ETPRICE_M.getParent()).setVisibility(ViewGroup.GONE);

					((LinearLayout)ET_TOUCH_PRICE.getParent()).setVisibility(ViewGroup.VISIBLE);
					if(EItem.PRICE.indexOf(".")>-1){
						ET_TOUCH_PRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
					}else{
						ET_TOUCH_PRICE.setText(EItem.PRICE);
					}
					((LinearLayout)ET_TOUCH_PRICE_M.getParent()).setVisibility(ViewGroup.VISIBLE);
					// Stop-market takes the touch numerator from a FuturesNumberView that formats
					// PRICE over MPRICE, instead of from getMPRICE.
					FuturesNumberView numberView = new FuturesNumberView(this.activity.getBaseContext());
					numberView.setText(FinanceFormat.formatOSFPrice(this.activity, EItem.PRICE, EItem.MPRICE));
					ET_TOUCH_PRICE_M.setText(numberView.getNumeratorString());

					((TextView)OrderEOView.findViewById(R.id.TV_M2)).setText(EItem.MPRICE);
				}
			}else{
				MCHECK = false;
				if(PriceType.equals("限價") || PriceType.equals("市價")){
					if(PriceType.equals("限價")){
						ETPRICE.setEnabled(true);
						// Only the decimal limit case checks isClearOrderParams, so a cleared form
						// is not refilled here.
						if(!isClearOrderParams){
							ETPRICE.setText(EItem.PRICE);
						}
					}else{
						ETPRICE.setEnabled(false);
						ETPRICE.setText("市價");
					}
					((LinearLayout)ET_TOUCH_PRICE.getParent()).setVisibility(ViewGroup.GONE);
					((LinearLayout)ET_TOUCH_PRICE_M.getParent()).setVisibility(ViewGroup.GONE);

					((LinearLayout)ETPRICE_M.getParent()).setVisibility(ViewGroup.GONE);
				}else if(PriceType.equals("停損市價") || PriceType.equals("停損限價")) {
					if(PriceType.equals("停損限價")){
						ETPRICE.setEnabled(true);
						ETPRICE.setText(EItem.PRICE);
					}else{
						ETPRICE.setEnabled(false);
						ETPRICE.setText("市價");
					}
					((LinearLayout)ET_TOUCH_PRICE.getParent()).setVisibility(ViewGroup.VISIBLE);
					ET_TOUCH_PRICE.setText(EItem.PRICE);
					((LinearLayout)ET_TOUCH_PRICE_M.getParent()).setVisibility(ViewGroup.GONE);
					((LinearLayout)ETPRICE_M.getParent()).setVisibility(ViewGroup.GONE);
				}
			}
		}else{
			((LinearLayout)ETPRICE_M.getParent()).setVisibility(ViewGroup.GONE);
			((LinearLayout)ET_TOUCH_PRICE.getParent()).setVisibility(ViewGroup.GONE);
			((LinearLayout)ET_TOUCH_PRICE_M.getParent()).setVisibility(ViewGroup.GONE);
		}
	}

	private void SetPRICETYPE(){
		// Item order types come as codes: LMT, MKT, STL and STP map to the four label strings, and
		// unknown codes stay as they are. For example, "LMT,MKT" gives the two labels for limit
		// and market.
		if(EItem != null && EItem.OTYPE != null){	//查出來的商品類別
			String[] otype = EItem.OTYPE.split(",");
			for(int i=0;i<otype.length;i++){
				if(otype[i].equals("LMT")){
					otype[i]="限價";
				}else if(otype[i].equals("MKT")){
					otype[i]="市價";
				}else if(otype[i].equals("STL")){
					otype[i]="停損限價";
				}else if(otype[i].equals("STP")){
					otype[i]="停損市價";
				}
			}
			pricetype_list = otype;
		}else{
			// Without item order types, the default list for the current mode is used.
			if(selected_order_mode.equals(OVERSEAS_FUTURES)){
				pricetype_list = pricetype_list_source;
			}else if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
				pricetype_list = pricetype_o_list_source;
			}
		}


		// A new adapter is set on the mode's spinner and the listener is rebound, so the choice
		// follows the new list.
		if(selected_order_mode.equals(OVERSEAS_FUTURES)){
			EO_PRICETYPE = (Spinner)OrderEOView.findViewById(R.id.Spinner_PriceType);
			ArrayAdapter<String> AG_Adapter = setupAdapter(pricetype_list);
			EO_PRICETYPE.setAdapter(AG_Adapter);
			EO_PRICETYPE.setOnItemSelectedListener(listenr_pricetype);
		}else if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
			EO_PRICETYPE = (Spinner)OrderEOView.findViewById(R.id.Spinner_O_PriceType);
			ArrayAdapter<String> AG_Adapter = setupAdapter(pricetype_list);
			EO_PRICETYPE.setAdapter(AG_Adapter);
			EO_PRICETYPE.setOnItemSelectedListener(listenr_pricetype);
		}

		// The spinner is enabled only when the item lists its own order types. onCreateView
		// disables the futures price-type spinner at start.
		if(EItem!=null && EItem.OTYPE != null){
			EO_PRICETYPE.setEnabled(true);
		}
	}

	private void SetPriceColor(FuturesNumberView view, int id){	//0.買進1.賣出2.現價
		// Colors buy (0), sell (1) or deal (2) against yClose: higher is red, lower gets the green
		// rgb, and equal or unparsable values get the other rgb color.
		if(stk==null)return;
		try{
			float yClose = Float.parseFloat(stk[0].yClose);
			float current = 0;
			if(id == 0){
				current = Float.parseFloat(stk[0].buy);
			}else if(id == 1) {
				current = Float.parseFloat(stk[0].sell);
			}else if(id == 2) {
				current = Float.parseFloat(stk[0].deal);
			}

			if(yClose < current) {
				view.setTextColor(Color.RED);
			}else if(yClose > current) {
				view.setTextColor(Color.rgb(0x00, 0x64, 0x00));
			}else {
				view.setTextColor(Color.rgb(0xDA, 0xA5, 0x20));
			}
		}catch(Exception ex) {
			view.setTextColor(Color.rgb(0xDA, 0xA5, 0x20));
		}
	}


	//交易密碼
	private void  TPPWD_Dialog(){
		// Asks for the trade password and sends without checking it here. With TPWD 1, KPTPWD 0
		// removes the remember box and KPTPWD 1 pre-fills a saved password.
		LayoutInflater factor = LayoutInflater.from(activity);
		final View dialogView = factor.inflate(R.layout.order_tppwd, null);
		final String tpwdKey = TPUtil.getSQLiteKey("TWPD", getSelectedUser().getID());
		if(TPParameters.getInstance().getTPWD() == 1){
			if(TPParameters.getInstance().getKPTPWD() == 0){
				CheckBox CB_TPWD = (CheckBox) dialogView.findViewById(R.id.CB_TPWD);
				ViewGroup parent = (ViewGroup) CB_TPWD.getParent();
				parent.removeView(CB_TPWD);
			}else if(TPParameters.getInstance().getKPTPWD() == 1){
				byte[] oldpwd = DB_Utility.getPreference(activity, tpwdKey);
				if (oldpwd != null){
					((EditText) dialogView.findViewById(R.id.ET_TPWD)).setText(IOUtility.readString(oldpwd));
					((CheckBox) dialogView.findViewById(R.id.CB_TPWD)).setChecked(true);
				}
			}
		}

		AlertDialog.Builder ez_Dialog = new AlertDialog.Builder(activity)
				.setTitle("輸入交易密碼");
		ez_Dialog.setView(dialogView);
		ez_Dialog.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
		{   // order
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				EditText tppwd_et = (EditText)dialogView.findViewById(R.id.ET_TPWD);
				CheckBox CB_TPWD = (CheckBox) dialogView.findViewById(R.id.CB_TPWD);
				if (tppwd_et != null){
					ti.setTPpwd(tppwd_et.getText().toString().trim());
				}

				// With trade passwords on, the password is stored when the box is checked and
				// deleted otherwise. Cancel and back reset the flags.
				if(TPParameters.getInstance().getTPWD() != 0){
					if(CB_TPWD != null && CB_TPWD.isChecked()){
						DB_Utility.setPreference(activity, tpwdKey, tppwd_et.getText().toString().getBytes());
					}else{
						DB_Utility.deletePreference(activity, tpwdKey);
					}
				}
				SendOrder();
			}
		});
		ez_Dialog.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
		{   // cancel
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				clearflag();
			}
		});

		ez_Dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					clearflag();
				}
				return false;
			}
		});
		ez_Dialog.show();

	}

	private String TransDate(String P){
		// Reads the two characters before the dot as the year code and the character before those
		// as the month letter. The result is the year followed by getFutureDate of the letter. A
		// "FF" year code uses the current system year. The dot must be at index 3 or later.
		String mm = P.substring(P.indexOf(".")-2,P.indexOf("."));
		String month = tu.getFutureDate(P.substring(P.indexOf(".")-3,P.indexOf(".")-2));
		String year = "";
		if(mm.contains("FF"))
			year = String.valueOf(PhoneUtility.getSystemDate("yyyy"));
		else
			year = tu.getEOYear(mm);

		String EODate = year+month;
		return EODate;
	}

	private void TransSTKDATA(STKItem stk){
		// Builds EItem from a quote. ITEMID comes from tag I_1, or from SelectID minus its last 6
		// characters when the tag is missing.
		EItem = new EOItem();
		ITEMID = (String) stk.specialTag.get("I_1");
		if (ITEMID == null){
			if (SelectID != null && SelectID.length() > 6){
				ITEMID = SelectID.substring(0,SelectID.length() - 6);
			}
		}
		// With the order box on, the default price comes from AccountUtility using deal, buy, sell
		// and yClose. Otherwise the deal price is used.
		if(isOSS){
			if(this.stk[0] != null)
				EItem.PRICE = AccountUtility.SetupDefaulePrice(this.stk[0].deal, this.stk[0].buy,
						this.stk[0].sell, this.stk[0].yClose, oss);
			else
				EItem.PRICE = "";
		}else{
			EItem.PRICE = stk.deal;
		}

		// A stored price in slot 5 replaces the default only without the order box. StoreData is
		// then set to null in either case.
		if(StoreData != null && StoreData.length > 5 && (StoreData[5] != null && !StoreData[5].equals(""))){
			if(!isOSS){
				EItem.PRICE = StoreData[5];
			}
			StoreData = null;
		}
		// cSell is the tick and cBuy the denominator. In fraction mode the tick is turned into
		// numerator units: cSell 0.03125 times MPRICE 32 gives 1, and a whole result such as
		// "1.00" is cut to "1".
		EItem.JPOS = stk.cSell;
		EItem.MPRICE = stk.cBuy;
		if(CommonUtility.isShowFractionNumber(EItem.MPRICE)){	//分數
			EItem.JPOS = MathUtility.mul(stk.cSell, EItem.MPRICE);
			if(EItem.JPOS.matches("^\\d+\\.[0]+$")){	//為整數
				EItem.JPOS = EItem.JPOS.substring(0, EItem.JPOS.indexOf("."));
			}
		}
		// Allowed order types, the day-trade flag and the trade type come from the special tags
		// I_E0, I_E1 and I_0.
		EItem.OTYPE = (String) stk.specialTag.get("I_E0");
		EItem.DAYTRADE = (String) stk.specialTag.get("I_E1");
		EItem.TTYPE = (String) stk.specialTag.get("I_0");
	}

	private void Trans_StoreID(String P){
		// For P in yyyymm form, StoreID becomes revFutureDate(mm), then the last two digits of the
		// year, then ".IF". P needs at least 6 characters.
		StringBuffer strBuffer = new StringBuffer();
		int month = Integer.parseInt(P.substring(4, 6));
		String futureID = tu.revFutureDate(month);

		strBuffer.append(futureID);
		strBuffer.append(P.substring(2, 4));
		strBuffer.append(".IF");
		StoreID = strBuffer.toString();
	}

	private boolean checkInput() {
		String FTS_PRICE = ((EditText) OrderEOView.findViewById(R.id.ET_PRICE)).getText().toString().trim();
		String FTS_PRICE_M = ((EditText) OrderEOView.findViewById(R.id.ET_PRICE_M)).getText().toString().trim();

		// "0" is rejected as a price only in decimal mode. In fraction mode a whole part of "0"
		// passes unless the numerator is also "0".
		if (FTS_PRICE.equals("") || (FTS_PRICE.equals("0") && !MCHECK)){
			showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
			return false;
		}

		if(MCHECK){
			if(FTS_PRICE.equals("") || FTS_PRICE_M.equals("")){
				showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			}
			if(FTS_PRICE.equals("0") && FTS_PRICE_M.equals("0")){
				showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			}
		}

		String BuySell = "";
		if(selected_order_mode.equals(OVERSEAS_FUTURES)){
			BuySell = ((TextView)OrderEOView.findViewById(R.id.TV_BS)).getText().toString().trim();
		}else if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
			BuySell = ((TextView)OrderEOView.findViewById(R.id.TV_O_BS)).getText().toString().trim();
		}
		// The side label must be set on the visible panel, futures or options.
		if(BuySell.equals("") || BuySell.equals("--")){
			showSimpleAlertDialog("請選擇買賣別!!");
			return false;
		}

		String PriceType = pricetype_list[EO_PRICETYPE.getSelectedItemPosition()];
		// Stop types also need a non-zero touch price.
		if(PriceType.equals("停損限價") || PriceType.equals("停損市價")){
			String FTS_TPRICE = ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE)).getText().toString().trim();
			if (FTS_TPRICE.equals("") || FTS_TPRICE.equals("0")){
				showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			}
		}

		String FTS_UNIT = ((EditText) OrderEOView.findViewById(R.id.ET_UNIT)).getText().toString().trim();
		String orderLimit = ACCInfo.getMessage("EO_ORDER_LIMIT");
		// Volume must be non-zero and no more than the number in the EO_ORDER_LIMIT message.
		if(FTS_UNIT.equals("") || FTS_UNIT.equals("0")){
			showSimpleAlertDialog(ACCInfo.getMessage("O_Q_EMPTY"));
			return false;
		} else if (Integer.parseInt(FTS_UNIT) > Integer.parseInt(orderLimit)) {
			// "[0]" is a regex character class, so replaceFirst puts the limit in place of the
			// first '0' character in the message.
			showSimpleAlertDialog(ACCInfo.getMessage("EO_ORDER_OUT_OF_RANGE").replaceFirst("[0]", String.valueOf(orderLimit)));
			return false;
		}

		String FTS_DATE = "";
		if(selected_order_mode.equals(OVERSEAS_FUTURES)){
			FTS_DATE = ((TextView)OrderEOView.findViewById(R.id.TV_DATE)).getText().toString().trim();
		}else if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
			FTS_DATE = ((TextView)OrderEOView.findViewById(R.id.TV_O_DATE)).getText().toString().trim();
		}
		if(FTS_DATE.equals("") || FTS_DATE.equals("--")){
			showSimpleAlertDialog(ACCInfo.getMessage("GO_DATESET_ERROR"));
			return false;
		}

		boolean result = true;
		// getSelectedUser also remaps the group's current user to the selected account.
		UserInfo user = getSelectedUser();

		//CA驗證
		if(user.getSelectECUserDetailInfo().isNeedCA()){
			//若returnValue = true，則CA驗證完成，可繼續完成剛才對話框動作
			result = TradeUtility.checkAndRequestCA(getActivity(), user, TPLib);
		}

		//MLS
		if (result) {
			// For one product id, stop orders must keep their prices in order against the last
			// deal (yClose when deal is empty or "0"). A buy touch must not be below it, and a
			// stop-limit buy price must be above the touch. Sells mirror this. For example, a buy
			// touch of 99 against a deal of 100 is rejected.
			if (accInfo.getTPProdID().toUpperCase().equals("MLS")){
				if(PriceType.equals("停損限價") || PriceType.equals("停損市價")){
					if(BuySell.equals("B")){
						// getTPRICE and getPRICE add numerator over denominator in fraction mode,
						// so these comparisons use decimal values.
						double touchPrice = Double.parseDouble(getTPRICE());
						double parameter;

						String deal = stk[0].deal;
						if (stk[0].deal == null || stk[0].deal.equals("") || stk[0].deal.equals("0")){
							deal = stk[0].yClose;
						}

						parameter = Double.parseDouble(deal);

						if(touchPrice < parameter){
							showSimpleAlertDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG1"));
							return false;
						}

						if(PriceType.equals("停損限價")){
							double orderPrice = Double.parseDouble(getPRICE());
							parameter = Double.parseDouble(getTPRICE());

							if(orderPrice <= parameter){
								showSimpleAlertDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG2"));
								return false;
							}
						}
					}else if(BuySell.equals("S")){
						double touchPrice = Double.parseDouble(getTPRICE());
						double parameter;

						String deal = stk[0].deal;
						if (stk[0].deal == null || stk[0].deal.equals("") || stk[0].deal.equals("0")){
							deal = stk[0].yClose;
						}

						parameter = Double.parseDouble(deal);

						if(touchPrice > parameter){
							showSimpleAlertDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG3"));
							return false;
						}

						if(PriceType.equals("停損限價")){
							double orderPrice = Double.parseDouble(getPRICE());
							parameter = Double.parseDouble(getTPRICE());

							if(orderPrice >= parameter){
								showSimpleAlertDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG4"));
								return false;
							}
						}
					}
				}
			}
		}

		return result;
	}

    private String checkOrder() {
        // Copies the dialog choices onto the option labels, keeping B/S and C/P in the label
        // hints, and returns the option code. It returns null when the dialog view is missing.
        if (strategyView != null) {
            StringBuffer sb = new StringBuffer();
            boolean isB = ((RadioButton) strategyView.findViewById(R.id.RB_B1))
                    .isChecked();
            if (isB) {
                BS = "B";

                TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_BS);
                tv.setText("買", TextView.BufferType.EDITABLE);
                tv.setHint("B");

                tv.getEditableText().setSpan(new ForegroundColorSpan(Color.RED),
                        0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                OrderEOView.setBackgroundColor(Color.rgb(254, 226, 227));
            } else {
                boolean isS = ((RadioButton) strategyView
                        .findViewById(R.id.RB_S1)).isChecked();
                if (isS) {
                    BS = "S";

                    TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_BS);
                    tv.setText("賣", TextView.BufferType.EDITABLE);
                    tv.setHint("S");

                    tv.getEditableText().setSpan(
                            new ForegroundColorSpan(Color.rgb(0, 170, 0)), 0, 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // For one product id, the sell background uses a different color.
                    if (accInfo.getTPProdID().equals("PLS"))
                        OrderEOView.setBackgroundColor(Color.rgb(106, 210, 255));
                    else
                        OrderEOView.setBackgroundColor(Color
                                .rgb(227, 255, 210));
                } else {
                    BS = "";
                    OrderEOView.setBackgroundColor(Color.rgb(242, 241, 215));
                }
            }

            boolean isCall = ((RadioButton) strategyView
                    .findViewById(R.id.RB_C1)).isChecked();
            boolean isPut = ((RadioButton) strategyView
                    .findViewById(R.id.RB_P1)).isChecked();
            if (isCall) {
                TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_CALLPUT);
                tv.setText("Call", TextView.BufferType.EDITABLE);
                tv.setHint("C");

                tv.getEditableText().setSpan(new ForegroundColorSpan(Color.RED),
                        0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (isPut) {
                TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_CALLPUT);
                tv.setText("Put", TextView.BufferType.EDITABLE);
                tv.setHint("P");

                tv.getEditableText().setSpan(
                        new ForegroundColorSpan(Color.rgb(0, 170, 0)), 0, 3,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            Spinner s = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
            int selection = s.getSelectedItemPosition();

            if (accInfo.isFO_POPULAR() && fo_o_list != null) {
                for (int i = 0; i < fo_o_list.length; i++) {
                    if (fo_o_list[i].contains("W"))
                        ;
                }
            }

            String month = s.getSelectedItem().toString();
            String monthDatesetHint = null;

            if (month != null) {
                ((TextView) OrderEOView.findViewById(R.id.TV_O_DATE)).setText(month);
                // The month label keeps "yyyy/mm" as text and "yyyymm" as hint, and the hint is
                // the key into the strike tables.
                monthDatesetHint = month.replace("/", "");
                ((TextView) OrderEOView.findViewById(R.id.TV_O_DATE)).setHint(monthDatesetHint);
            }

            selection = ((Spinner) strategyView.findViewById(R.id.Spinner_P1))
                    .getSelectedItemPosition();
            // A position of -1 means the strike spinner is empty, and the strike label is left as
            // it was.
            if (selection != -1) {
                ((TextView) OrderEOView.findViewById(R.id.TV_O_PRICE))
                        .setText(fo_o_price.get(monthDatesetHint)[selection]
                                .toString());
                ((TextView) OrderEOView.findViewById(R.id.TV_O_PRICE))
                        .setHint(fo_o_price_code.get(monthDatesetHint)[selection]);
            }

            // The code is ReplaceOption of item type and month key, then the strike code, then
            // getOptionDate of the month digits (key characters 4 to 5) and call flag, then key
            // character 3, then ".IO".
            String item = EItemList.ITEMTYPE[EO_ITEMLIST
                    .getSelectedItemPosition()];
            sb.append(
                    tu.ReplaceOption(item,
                            monthDatesetHint))
                    .append(fo_o_price_code.get(monthDatesetHint)[selection])
                    .append(TradeUtility.getOptionDate(
                            monthDatesetHint.substring(4, 6), isCall))
                    .append(monthDatesetHint.substring(3, 4)).append(".IO");

            return sb.toString();
        } else
            return null;
    }

    private boolean checkPad() {
        // Diagonal in inches is sqrt((width/xdpi)^2 + (height/ydpi)^2). For example, 1080x1920 at
        // 400 dpi gives sqrt(2.7^2 + 4.8^2), about 5.5, so the screen is treated as a phone.
        Display screenDisplay = ((WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        screenDisplay.getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        if (screenInches >= 6.0) {
            return true;
        } else {
            return false;
        }
    }

    private TradeInfo checkTradeData() {
        // Copies the screen into a new TradeInfo and signs it when the account needs a
        // certificate. It returns null when building or signing the signed data fails, after
        // showing the error.
        TradeInfo tradeinfo = new TradeInfo();

        tradeinfo.setText_Account(((Spinner) OrderEOView
                .findViewById(R.id.Spinner_Account)).getSelectedItem()
                .toString());

        // Collect trade parameter
        // Items and date, bs
        tradeinfo.setMARK(EMARK);
        tradeinfo.setStockID(ITEMID);

        // The item name is taken from item_list at the selected row, the same index used for
        // EItemList.
        int index = EO_ITEMLIST.getSelectedItemPosition();
        if (item_list != null)
            tradeinfo.setText_Stock(item_list[index]);

        if (selected_order_mode.equals(OVERSEAS_FUTURES)) {

            tradeinfo.setSDate(TV_DATE.getText().toString());
            // DAYTRADE is set to "Y" or "" only for day-tradable items, and is left unset
            // otherwise.
            if (isDayTradable) {
                // 當沖
                CheckBox RedDay = (CheckBox) OrderEOView
                        .findViewById(R.id.CB_RED);
                if (RedDay.isChecked())
                    tradeinfo.setDAYTRADE("Y");
                else
                    tradeinfo.setDAYTRADE("");
            }

            tradeinfo.setText_BS(TV_BS.getText().toString());
            tradeinfo.setBS(BS);

        } else if (selected_order_mode.equals(OVERSEAS_OPTIONS)) {
            String month = TV_O_DATE.getText().toString();
            tradeinfo.setSDate(month.replace("/", ""));
            tradeinfo.setText_BS(TV_O_BS.getText().toString());
            tradeinfo.setBS(BS);

            // The kind label is mapped through TPParameters.getEOOTRADE. Any failure falls back to
            // the spinner position as a string.
            try {
                tradeinfo.setEOTRADE(TPParameters.getInstance()
                        .getEOOTRADE().get(EO_KIND.getSelectedItem().toString()));
            } catch (Exception e) {
                tradeinfo.setEOTRADE(String.valueOf(EO_KIND
                        .getSelectedItemPosition()));
                e.printStackTrace();
            }

            tradeinfo.setText_FKIND(EO_KIND.getSelectedItem().toString());
            tradeinfo.setSTPRICE(TV_O_PRICE.getText().toString());
            // Call or put goes out as the label's hint, "C" or "P", which checkOrder or
            // getCommonView set.
            tradeinfo.setCAPU(TV_O_CALLPUT.getHint().toString());
            tradeinfo.setText_FCP1(TV_O_CALLPUT.getText().toString());

        }

        int priceIndex = EO_PRICETYPE.getSelectedItemPosition();
        String priceType = pricetype_list[priceIndex];

        // Order and touch fields by type: limit sends the whole part in EORDERPRICE1 and the
        // numerator in 3, market sends "M", and stop types add ETOUCH1 and 3. Fields 2 always hold
        // MPRICE. For example, 101 5/32 gives 1="101", 2="32", 3="5".
        String priceUnit = "";
        String orderPrice1 = "";
        String orderPrice2 = EItem.MPRICE;
        String orderPrice3 = "";
        String touchPrice1 = "";
        String touchPrice2 = EItem.MPRICE;
        String touchPrice3 = "";
        if (priceType.equals("限價")) {
            priceUnit = ETPRICE.getText().toString().trim();
            orderPrice1 = ETPRICE.getText().toString().trim();

            if (MCHECK) {
                orderPrice3 = ETPRICE_M.getText().toString().trim();
            }
        } else if (priceType.equals("市價")) {
            priceUnit = "市價";
            orderPrice1 = "M";
        } else if (priceType.equals("停損限價")) {
            // 停損限價
            priceUnit = ETPRICE.getText().toString().trim();
            orderPrice1 = ETPRICE.getText().toString().trim();

            if (MCHECK) {
                orderPrice3 = ETPRICE_M.getText().toString().trim();
                touchPrice1 = ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE))
                        .getText().toString().trim();
                touchPrice3 = ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE_M))
                        .getText().toString().trim();
            } else {
                touchPrice1 = ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE))
                        .getText().toString().trim();
            }
        } else if (priceType.equals("停損市價")) {
            // 停損市價
            priceUnit = "市價";
            orderPrice1 = "M";
            touchPrice1 = ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE))
                    .getText().toString().trim();
            if (MCHECK) {
                touchPrice3 = ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE_M))
                        .getText().toString().trim();
            }
        }

        tradeinfo.setText_Price(priceUnit);
        tradeinfo.setEORDERPRICE1(orderPrice1);
        tradeinfo.setEORDERPRICE2(orderPrice2);
        tradeinfo.setEORDERPRICE3(orderPrice3);
        tradeinfo.setETOUCH1(touchPrice1);
        tradeinfo.setETOUCH2(touchPrice2);
        tradeinfo.setETOUCH3(touchPrice3);

        // Quantity
        tradeinfo.setText_Vol(((EditText) OrderEOView.findViewById(R.id.ET_UNIT))
                .getText().toString().trim());
        tradeinfo.setVol(((EditText) OrderEOView.findViewById(R.id.ET_UNIT))
                .getText().toString().trim());

        // collect user info
        UserInfo u = getSelectedUser();
        String RawData = "";
        // Signing happens only for accounts that need a certificate. A TPParameters RAWEO template
        // selects the template path, and otherwise a RawDataObj is filled field by field.
        if (u.getSelectECUserDetailInfo().isNeedCA()) {

            if (TPParameters.getInstance().getRAWEO() != null) {
                Hashtable<String, String> keyValue = TPParameters.getInstance()
                        .getRAWEO();

                keyValue = TPUtil.setupRAWDATA(activity, keyValue, tradeinfo,
                        u, accInfo.getTPProdID(), accInfo.getTPUniqueID(),
                        CommonInfo.getSN(), Build.VERSION.RELEASE, PhoneInfo.imei,
                        CommonInfo.margin);

                // If the template cannot be turned into text, the error is shown and the order
                // is stopped.
                try {
                    RawData = TPParameters.getInstance().getRAWEO_String(
                            keyValue);
                } catch (Exception e) {
                    showSimpleAlertDialog(e.getMessage());
                    e.printStackTrace();
                    return null;
                }

                tradeinfo.setCertID(CertificateUtility.getCertSerial(activity,
                        accInfo.getTPProdID(), u.getID()));
                tradeinfo.setCACN(CertificateUtility.getCN(activity,
                        accInfo.getTPProdID(), u.getID()));
                tradeinfo.setOU(FS_DB_Utility.getFSOU(activity,
                        accInfo.getTPProdID(), group.getMapUserInfo().getID()));
                RawData = TradeHelper.setupRawDataFromString(tradeinfo,
                        RawData);

                FS_DB_Utility.setOldGCCAbyID(activity, accInfo.getTPProdID(),
                        getSelectedUser().getID());
                try {
                    tradeinfo.setSignCA(CertificateUtility.signIn(activity,
                            accInfo.getTPProdID(), getSelectedUser().getID(),
                            RawData, TPParameters.getInstance().getP7() == 1));
                } catch (Exception e) {
                    showSimpleAlertDialog(e.getMessage());
                    e.printStackTrace();
                    return null;
                }

            } else {
                RawDataObj RawTotal = new RawDataObj();

                RawTotal.setAccount_type(u.getSelectECUserDetailInfo()
                        .getTYPE());
                RawTotal.setAccount_BID(u.getSelectECUserDetailInfo().getBID());
                RawTotal.setAccount_AC(u.getSelectECUserDetailInfo().getAC());
                RawTotal.setAccount_ID(u.getID());

                RawTotal.setAccount_ip(u.getIP());
                RawTotal.setFo_Item(tradeinfo.getStockID());
                RawTotal.setFo_Date1(tradeinfo.getSDate());
                RawTotal.setFo_Vol(tradeinfo.getVol());
                RawTotal.setFo_BS1(tradeinfo.getBS());
                RawTotal.setTrade_date(tu.getDate(CommonInfo.margin));

                // For one product id, the raw data also carries price type, day trade, password
                // and all six price fields.
                if (accInfo.getTPProdID().toUpperCase().equals("MLS")) {
                    RawTotal.setFo_PriceType(pricetype_list[priceIndex]);
                    RawTotal.setDAYTRADE(tradeinfo.getDAYTRADE());
                    RawTotal.setAccount_PW(u.getPWD());

                    RawTotal.setPRICE(tradeinfo.getEORDERPRICE1());
                    RawTotal.setPRICE_M(tradeinfo.getEORDERPRICE2());
                    RawTotal.setPRICE_S(tradeinfo.getEORDERPRICE3());
                    RawTotal.setTOUCH_PRICE(tradeinfo.getETOUCH1());
                    RawTotal.setTOUCH_PRICE_M(tradeinfo.getETOUCH2());
                    RawTotal.setTOUCH_PRICE_S(tradeinfo.getETOUCH3());
                }

                // The raw object is handed to getRawData through this static field, so it must be
                // set right before that call.
                RawDataExceptions.raw_data = RawTotal;

                String[] Raw = RawDataExceptions.getRawData(getContext(),
                        accInfo.getTPProdID(), "11", CommonInfo.margin);

                new Base64();

                tradeinfo.setCertID(CertificateUtility.getCertSerial(activity,
                        accInfo.getTPProdID(), u.getID()));
                tradeinfo.setCACN(CertificateUtility.getCN(activity,
                        accInfo.getTPProdID(), u.getID()));
                tradeinfo.setOU(FS_DB_Utility.getFSOU(activity,
                        accInfo.getTPProdID(), group.getMapUserInfo().getID()));
                // The prepared raw text replaces Raw[0], and that text is what gets signed.
                Raw[0] = TradeHelper.setupRawData(tradeinfo, Raw);
                try {
                    tradeinfo.setSignCA(CertificateUtility.signIn(activity,
                            accInfo.getTPProdID(), getSelectedUser().getID(),
                            Raw[0], TPParameters.getInstance().getP7() == 1));
                } catch (Exception e) {
                    showSimpleAlertDialog(e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return tradeinfo;
    }

    // clean ui
    private void cleanView(int futures) {
        // Unsubscribes from pushes and suspends them, resets the quote labels and option labels to
        // "--", drops stk and StoreData, and redraws the book empty.
        if (stk != null) {
            handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
            alarmSuspended = true;
        }

        // clean up
        if (TV_PRICE_BUY != null) {
            TV_PRICE_BUY.setText("--");
            TV_PRICE_BUY.setTextColor(Color.BLACK);
        }
        if (TV_PRICE_SELL != null) {
            TV_PRICE_SELL.setText("--");
            TV_PRICE_SELL.setTextColor(Color.BLACK);
        }
        if (TV_PRICE_DEAL != null) {
            TV_PRICE_DEAL.setText("--");
            TV_PRICE_DEAL.setTextColor(Color.BLACK);
        }
        // option
        if (TV_O_BS != null)
            TV_O_BS.setText("--");
        if (TV_O_DATE != null)
            TV_O_DATE.setText("--");
        if (TV_O_PRICE != null)
            TV_O_PRICE.setText("--");
        if (TV_O_CALLPUT != null)
            TV_O_CALLPUT.setText("--");
        // set data to null;
        stk = null;
        StoreData = null;
        setupBestTenData(false);
    }

    // clean ui
    private void clearOrderParameter() {

        // Resets the whole form, including quote, side, month, price fields, price type, kind,
        // volume "1" and day trade, then drops EItem.
        cleanView(0);
        isClearOrderParams = true;

        if (TV_BS != null)
            TV_BS.setText("");
        if (TV_DATE != null)
            TV_DATE.setText("");

        if (ETPRICE != null)
            ETPRICE.setText("");
        if (ETPRICE_M != null)
            ETPRICE_M.setText("");
        if (ET_TOUCH_PRICE != null)
            ET_TOUCH_PRICE.setText("");
        if (ET_TOUCH_PRICE_M != null)
            ET_TOUCH_PRICE_M.setText("");

        ((Spinner) OrderEOView.findViewById(R.id.Spinner_PriceType))
                .setSelection(0);
        ((Spinner) OrderEOView.findViewById(R.id.Spinner_Kind)).setSelection(0);
        ((EditText) OrderEOView.findViewById(R.id.ET_UNIT)).setText("1");
        ((CheckBox) OrderEOView.findViewById(R.id.CB_RED)).setChecked(false);

        EItem = null;
    }

    // 將各flag歸零
    private void clearflag() {
        // Every cancel or back path of the password dialogs calls this, so the next confirm tap is
        // accepted.
        isOrdering = false;
        isComfirm = false;
    }

    // fuctures
    private void eo_futures_getfile() {
        // The download is skipped, and message 12 posted, only when ELIST is already the loaded
        // file, it was downloaded in this process, and startup has passed state 0. Otherwise the
        // stored version is sent so the server can answer with new data or a status.
        boolean needToDownload = true;

        if (FILE_NAME.equals("ELIST")
                && EOCatalogHelper.hasDownloadEList) {
            needToDownload = false;
        }

        if (!needToDownload && (INIT_STATE != 0)) {
            handler.sendEmptyMessage(12);
        } else {
            function.showProgressDialog();
            FILE_NAME = "ELIST";
            String subPath = "PCOMS\\" + accInfo.getTPProdID();
            String version = eoHelp.getFileVersion(FILE_NAME);
            String url = FunctionTelegram.getInstance().getFile(FILE_NAME,
                    version, subPath, ".txt");
            PublishTelegram pb = PublishTelegram.getInstance();
            pb.send("E", url, this);
        }
    }

    private void eo_futures_getrange(String ITEMID) {
        // Requests the contract range for the item with arguments 0 and 100. The GETRANGE reply
        // fills items and month_list.
        String url = FunctionTelegram.getInstance().getSTKRange(ITEMID, 0, 100);
        PublishTelegram pb = PublishTelegram.getInstance();
        pb.send("E", url, this);
    }

    // option
    private void eo_options_getfile() {
        // Same as eo_futures_getfile for OLIST, except that during startup state 1 it always
        // downloads.
        boolean needToDownload = true;

        if (FILE_NAME.equals("OLIST")
                && EOCatalogHelper.hasDownloadOList) {
            needToDownload = false;
        }

        if (!needToDownload && (INIT_STATE != 1)) {
            handler.sendEmptyMessage(12);
        } else {
            function.showProgressDialog();
            FILE_NAME = "OLIST";
            String subPath = "PCOMS\\" + accInfo.getTPProdID();
            String version = eoHelp.getFileVersion(FILE_NAME);
            String url = FunctionTelegram.getInstance().getFile(FILE_NAME,
                    version, subPath, ".txt");
            PublishTelegram pb = PublishTelegram.getInstance();
            pb.send("E", url, this);
        }
    }

    private void eo_options_getrange(String ITEMID) {
        // FILE_NAME_DETAIL marks the next GETFILE reply as a strike table for this item type.
        function.showProgressDialog();
        FILE_NAME_DETAIL = ITEMID;

        String subPath = "PCOMS\\" + accInfo.getTPProdID();
        String version = "00000000000000";
        String url = FunctionTelegram.getInstance().getFile(FILE_NAME_DETAIL,
                version, subPath, ".txt");
        PublishTelegram pb = PublishTelegram.getInstance();
        pb.send("E", url, this);
    }

    private void getCommonView() {
        // Binds account, market, price type and mode controls, then applies StoreData. Setting the
        // market adapter fires listenr_market, which loads the first market's items.
        ArrayAdapter<String> adapter = setupAdapter(group.getUserAccountName(activity, 3));
        Spinner spinner = (Spinner) OrderEOView.findViewById(R.id.Spinner_Account);
        spinner.setAdapter(adapter);
        spinner.setSelection(group.getSelectedAccountIndex(activity, 3));
        EOCatalogHelper eoch = EOCatalogHelper.getInstance();
        exchange_list = eoch.getCatalogNameList(); //商品交易所(市場)
        // Without catalog names the form is cleared and the screen closes.
        if (exchange_list != null) {
            eoch.getCatalogIdList();
        }
        else {
            clearOrderParameter();
            activity.onBackPressed();
        }
        EO_MARKET = (Spinner) OrderEOView.findViewById(R.id.Spinner_Exchange);
        adapter = setupAdapter(exchange_list);
        EO_MARKET.setAdapter(adapter);
        EO_MARKET.setOnItemSelectedListener(listenr_market);

        Button button_item = (Button) OrderEOView.findViewById(R.id.BTN_QUERYPRICE);
        button_item.setVisibility(View.GONE);


        // Futures mode binds the price-type spinner to the default list, the month and side
        // labels, the quote row and the month button.
        if (selected_order_mode.equals(OVERSEAS_FUTURES)) {
            EO_PRICETYPE = (Spinner) OrderEOView.findViewById(R.id.Spinner_PriceType);
            pricetype_list = pricetype_list_source;
            adapter = setupAdapter(pricetype_list);
            EO_PRICETYPE.setAdapter(adapter);
            EO_PRICETYPE.setOnItemSelectedListener(listenr_pricetype);
            TV_BS = (TextView) OrderEOView.findViewById(R.id.TV_BS); //B OR S
            TV_DATE = (TextView) OrderEOView.findViewById(R.id.TV_DATE); //SETUP DATE , 年份_yyyymm
            LinearLayout mLinearLayout = (LinearLayout) OrderEOView.findViewById(R.id.layout_show_eo_price);
            mLinearLayout.setVisibility(View.VISIBLE);
            Button button = (Button) OrderEOView.findViewById(R.id.BTN_SETUP);
            button.setOnClickListener(btn_setup_date);
        }
        else if (selected_order_mode.equals(OVERSEAS_OPTIONS)) {
            //境外選擇權=>下單種類
            kind_list = TPParameters.getInstance().getEOOTRADE_SHOW();
            EO_KIND = (Spinner) OrderEOView.findViewById(R.id.Spinner_Kind);
            adapter = setupAdapter(kind_list);
            EO_KIND.setAdapter(adapter);
            SetPRICETYPE();
            TV_O_BS = (TextView) OrderEOView.findViewById(R.id.TV_O_BS); //B OR S
            TV_O_DATE = (TextView) OrderEOView.findViewById(R.id.TV_O_DATE); //SETUP DATE , 年份_yyyymm
            TV_O_PRICE = (TextView) OrderEOView.findViewById(R.id.TV_O_PRICE);
            TV_O_CALLPUT = (TextView) OrderEOView.findViewById(R.id.TV_O_CALLPUT);
            Button button = (Button) OrderEOView.findViewById(R.id.BTN_O_SETUP);
            button.setOnClickListener(btn_o_setup_date);
        }

        ET_TOUCH_PRICE=(EditText) OrderEOView.findViewById(R.id.ET_TPRICE);
        ET_TOUCH_PRICE_M=(EditText) OrderEOView.findViewById(R.id.ET_TPRICE_M);
        ET_TOUCH_PRICE_M.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Identifier of the action. This will be either the identifier you supplied,
                // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    String P = ET_TOUCH_PRICE_M.getText().toString();
                    CheckPRICEM("2", P);
                } else if (event != null&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String P = ET_TOUCH_PRICE_M.getText().toString();
                    CheckPRICEM("2", P);
                }
                hiddenKeyboard(v);
                return false;
            }
        });//觸價
        ImageView ET_TOUCH_PRICE_MDe=(ImageView) OrderEOView.findViewById(R.id.IV_TPRICE_DEC);
        ET_TOUCH_PRICE_MDe.setOnClickListener(listen_decrease_touchprice);
        ImageView ET_TOUCH_PRICE_inv=(ImageView) OrderEOView.findViewById(R.id.IV_TPRICE_IN);
        ET_TOUCH_PRICE_inv.setOnClickListener(listen_increase_touchprice);

        ETPRICE=(EditText) OrderEOView.findViewById(R.id.ET_PRICE);
        ETPRICE_M=(EditText) OrderEOView.findViewById(R.id.ET_PRICE_M);
        ETPRICE_M.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Identifier of the action. This will be either the identifier you supplied,
                // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                if (actionId == EditorInfo.IME_ACTION_DONE|| actionId == EditorInfo.IME_ACTION_NEXT) {
                    String P = ETPRICE_M.getText().toString();
                    CheckPRICEM("1", P);
                } else if (event != null&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String P = ETPRICE_M.getText().toString();
                    CheckPRICEM("1", P);
                }
                hiddenKeyboard(v);
                return false;
            }
        });//委買委賣
        ImageView ETPRICE_MDe=(ImageView) OrderEOView.findViewById(R.id.IV_PRICE_DEC);
        ETPRICE_MDe.setOnClickListener(listen_decrease_price);
        ImageView ETPRICE_inv=(ImageView) OrderEOView.findViewById(R.id.IV_PRICE_IN);
        ETPRICE_inv.setOnClickListener(listen_increase_price);


        EditText ET_UNIT = (EditText) OrderEOView.findViewById(R.id.ET_UNIT);
        ET_UNIT.setText("1");//Default
        // The order-box default volume replaces the "1" default.
        if (isOSS) {
            ET_UNIT = (EditText) OrderEOView.findViewById(R.id.ET_UNIT);
            ET_UNIT.setText(oss.getEODefaultVol());
        }

        ImageView iv = (ImageView) OrderEOView.findViewById(R.id.IV_DEC);
        iv.setOnClickListener(listen_decrease);

        iv = (ImageView) OrderEOView.findViewById(R.id.IV_IN);
        iv.setOnClickListener(listen_increase);

        Button button = (Button) OrderEOView.findViewById(R.id.But_Confirm);
        button.setOnClickListener(btn_comfirm);

        button = (Button) OrderEOView.findViewById(R.id.But_Cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOrderParameter();
                activity.onBackPressed();
            }
        });

        // Stored order layouts: up to 6 slots for futures ([1] item, [2] month, [3] volume, [4]
        // side, [5] price) and 9 slots for options ([2] "yyyy/mm", [6] strike code, [7] call or
        // put, [8] full code).
        if (StoreData != null) {
            if (StoreData.length <= 6) {
                if ((StoreData[2] != null && !StoreData[2].equals(""))) {
                    // A 3-character month is a month letter plus two year characters, turned into
                    // yyyymm. A 6-character month is already yyyymm. Both set StoreID for
                    // ParseRangeData and take ITEMID from slot 1.
                    if (!StoreData[2].equals("") && StoreData[2].length() == 3) {
                        String yyyymm = tu.getEOYear(StoreData[2].substring(1, 3)) + tu.getFutureDate(StoreData[2].substring(0, 1));
                        TV_DATE.setText(yyyymm);
                        StoreData[2] = "";
                        Trans_StoreID(yyyymm);
                        ITEMID = StoreData[1];

                    } else if (StoreData[2].length() == 6) {
                        Trans_StoreID(StoreData[2]);
                        TV_DATE.setText(StoreData[2]);
                        ITEMID = StoreData[1];
                        StoreData[1] = "";
                        StoreData[2] = "";

                    } else {
                        TV_DATE.setText(StoreData[2]);
                        StoreData[2] = "";
                    }
                } else if (StoreData[1].contains(".")) {
                    // Without a stored month, a dotted item code gives the month through
                    // TransDate.
                    TV_DATE.setText(TransDate(StoreData[1]));
                }

                if (!StoreData[3].equals("")) {
                    EditText ET = (EditText) OrderEOView.findViewById(R.id.ET_UNIT);
                    ET.setText(StoreData[3]); //UNIT
                }
                // Applies and then blanks the stored side.
                setDefaultBSMode();
                if (StoreData.length > 5) {
                    if (!StoreData[5].equals("")) {
                    }
                }
            }
            else if (StoreData.length == 9) {
                ITEMID = StoreData[1];//ITEMIDCODE
                if (StoreData[2] != null) {//YYYY/MM
                    TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_DATE);
                    tv.setText(StoreData[2]);
                    StoreData[2] = StoreData[2].replace("/", "");
                    tv.setHint(StoreData[2]);
                }
                if (StoreData[6] != null) {
                    TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_PRICE);
                    // The strike label shows the code as a BigDecimal, while the hint keeps the
                    // raw code for putData.
                    tv.setText((new BigDecimal(StoreData[6])).toString());
                    tv.setHint(StoreData[6]);
                }
                if (StoreData[4] != null && StoreData[4].equals("B")) {//BS
                    BS = "B";
                    TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_BS);
                    tv.setText("買", TextView.BufferType.EDITABLE);
                    tv.setHint("B");
                    tv.getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    View vieww0=OrderEOView;
                    vieww0.setBackgroundColor(0xFFFEE2E3);
                } else if (StoreData[4] != null && StoreData[4].equals("S")) {//BS
                    BS = "S";
                    TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_BS);
                    tv.setText("賣", TextView.BufferType.EDITABLE);
                    tv.setHint("S");
                    tv.getEditableText().setSpan(new ForegroundColorSpan(0xFF00AA00), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    View vieww0=OrderEOView;
                    if(accInfo.getTPProdID().equals("PLS")){
                        vieww0.setBackgroundColor(0xFF6AD2FF);
                    }else {
                        vieww0.setBackgroundColor(0xFFE3FFD2);
                    }

                } else {
                    BS = "";
                    View vieww0=OrderEOView;
                    vieww0.setBackgroundColor(Color.WHITE);
                }
                // "B" or "C" means Call, and "S" or "P" means Put.
                if (StoreData[7] != null && (StoreData[7].equals("B") || StoreData[7].equals("C"))) {//PUT CALL
                    TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_CALLPUT);
                    tv.setText("Call", TextView.BufferType.EDITABLE);
                    tv.setHint("C");
                    tv.getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (StoreData[7] != null && (StoreData[7].equals("S") || StoreData[7].equals("P"))) {//PUT CALL
                    TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_CALLPUT);
                    tv.setText("Put", TextView.BufferType.EDITABLE);
                    tv.setHint("P");
                    tv.getEditableText().setSpan(new ForegroundColorSpan(0xFF00AA00), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                ETPRICE.setText(StoreData[5]); //PRICE
                if (!StoreData[3].equals("")) {
                    EditText ET = (EditText) OrderEOView.findViewById(R.id.ET_UNIT);
                    ET.setText(StoreData[3]); //UNIT
                }
            }
        }
        OrderEOView.requestLayout();
        OrderEOView.invalidate();
        // From now on, changing order mode clears the form.
        ClickOrderDone = true;
    }

    private String getMPRICE(String CurrentPrice, String incerasePrice ) {
        String result = "";
        try {
            // Numerator of CurrentPrice over incerasePrice. If the helper throws, the whole part
            // goes into ET_PRICE and the numerator is (converLong(price) - converLong(whole))
            // times converLong(denominator) divided by 10000, cut to an integer.
            result = TradeUtility.getNumerator(CurrentPrice , incerasePrice);
        }
        catch (Exception e) {
            e.printStackTrace();
            CurrentPrice = String.valueOf(CurrentPrice);
            String[] p = CurrentPrice.split("[.]");
            TextView tv = (TextView) OrderEOView.findViewById(R.id.ET_PRICE);
            tv.setText(p[0]);
            result = FinanceFormat.converString((FinanceFormat.converLong(CurrentPrice) - FinanceFormat.converLong(p[0])) * FinanceFormat.converLong(incerasePrice) / 10000);
            if (result.contains(".")) {
                result = tu.formatStringFloat(0, result).substring(0, result.indexOf("."));
            }
            else {
                result = tu.formatStringFloat(0, result);
            }

            if (result.matches("^\\d+\\.[0]+$"))
                result = result.substring(0, result.indexOf("."));
        }
        return result;
    }
    private String getPRICE() {//整數+分子
        String TXTPRICE = ((EditText) OrderEOView.findViewById(R.id.ET_PRICE)).getText().toString().trim();
        if (MCHECK) {
            String mpricen = EItem.MPRICE;
            String mprice = ((EditText) OrderEOView.findViewById(R.id.ET_PRICE_M)).getText().toString().trim();
            // Whole part plus numerator over denominator as a decimal. For example, "101" with
            // 5/32 gives 101.15625.
            TXTPRICE = tu.Math_BigDecimal("+", TXTPRICE, String.valueOf(Double.parseDouble(mprice) / Double.parseDouble(mpricen)));
        }
        return TXTPRICE;
    }
    private UserInfo getSelectedUser() {
        // Splits the selected account string on '-' and maps the group to that user, which later
        // calls to group.getMapUserInfo read.
        int selAcc = ((Spinner) OrderEOView.findViewById(R.id.Spinner_Account)).getSelectedItemPosition();
        String[] AccData = group.getUserAccount(activity, 3)[selAcc].toString().split("-");
        group.mapUser(3, AccData[0], AccData[1]);
        return group.getMapUserInfo();
    }
    private String getTPRICE() {
        String TP = ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE)).getText().toString().trim();
        // Same as getPRICE for the touch price fields.
        if (MCHECK) {
            String mpricen = EItem.MPRICE;
            String mprice = ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE_M)).getText().toString().trim();
            TP = tu.Math_BigDecimal("+", TP, String.valueOf(Double.parseDouble(mprice) / Double.parseDouble(mpricen)));
        }
        return TP;
    }
    /**
     * handle message from EO's item list
     * <p/>取得各市商品
     */
    private void getitemdata(String ID) {
        function.showProgressDialog();
        // The first pass counts tradable entries to size the arrays through init, and the second
        // pass fills them. Labels are "name[id]", or names only when EITEM_IDCODE_HIDE is "Y",
        // joined with ';'.
        EOCatalogEntry entry = MarketData.get(ID);
        if (entry != null) {
            EItemList = new EOITEMLIST();
            String ITEM = "";
            int total_tadeable = 0;//總可交易商品數(CODE)
            EOCatalogEntry.EntryItem data[] = entry.getCatalogEntryList();
            for (int j = 0; j < data.length; j++) {//總商品數(CODE)
                if (data[j].tradable) {//可交易的商品
                    total_tadeable += 1;//總可交易商品數(CODE)
                }
            }

            EItemList.count = total_tadeable;//總可交易商品數(CODE)
            EItemList.init();//初始化
            int j2 = 0;
            for (int j = 0; j < data.length; j++) {//總商品數(CODE)
                if (data[j].tradable) {//可交易商品
                    EItemList.ITEMID[j2] = data[j].idCode;
                    EItemList.ITEMNAME[j2] = data[j].cName;
                    EItemList.ITEMTYPE[j2] = data[j].marketType;
                    EItemList.ITEMDATE[j2] = ""; //暫給空字串
                    j2++;
                    String iditem=CommonUtility.getConfigProperties(activity).getProperty("EITEM_IDCODE_HIDE","N");
                    if(iditem!=null&&iditem.equals("Y")){
                        if(ITEM.length()==0){
                            ITEM=data[j].cName;
                        }else
                            ITEM=ITEM+";"+data[j].cName;
                    }else{
                        if(ITEM.length()==0){
                            ITEM=data[j].cName+"["+data[j].idCode+"]";
                        }else{
                            ITEM=ITEM+";"+data[j].cName+"["+data[j].idCode+"]";
                        }
                    }
                }
            }
            EItemList.ITEMLIST = ITEM;
            handler.sendEmptyMessage(9);
        } else if (entry == null && EItemList == null) {
            showSimpleAlertDialog(ACCInfo.getMessage("EO_ITEM_NO"));
            activity.onBackPressed();
        }
    }
    private boolean hasValue(String[] param, int index) {
        // False for a null array, an index beyond its length, blank text or all-zero text such as
        // "0", "000" or "0.00". "0.5" counts as a value.
        if (param == null)
            return false;
        if (param.length > index) {
            String value = param[index];
            if (value == null || value.trim().equals("") || value.matches("^[0]+(\\.[0]+)?$")) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }
    private void hiddenKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    private void initSettingView() {
        // Defaults the strategy dialog to buy and Call and enables both spinners.
        if (strategyView != null) {
            ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setTextColor(Color.RED);

            ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setTextColor(Color.argb(255,0,200,0));

            ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setTextColor(Color.RED);

            ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setTextColor(Color.argb(255,0,200,0));

            ((Spinner) strategyView.findViewById(R.id.Spinner_M1)).setEnabled(true);
            ((Spinner) strategyView.findViewById(R.id.Spinner_P1)).setEnabled(true);
        }
    }
	
	private void initial() {
		// Resets FILE_NAME so the first mode selection downloads the catalog again. With no type-3
		// accounts or no enabled mode, the screen closes.
		FILE_NAME = "";
		OVERSEAS_FUTURES = messageProperties.getProperty("OVERSEAS_FUTURES", activity.getResources().getString(R.string.eo_overseas_future));
		OVERSEAS_OPTIONS = messageProperties.getProperty("OVERSEAS_OPTIONS", activity.getResources().getString(R.string.eo_overseas_option));
		
		if (group.getUserAccount(3) == null || can_order_mode == 0) {
			showSimpleAlertDialog(ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
			activity.onBackPressed();
		} else {
			// For example, can_order_mode 3 lists futures then options, and 2 lists options only.
			if ((can_order_mode & 1) == 1) {
				tmp_order_list.add(OVERSEAS_FUTURES);
			}
			if ((can_order_mode & 2) == 2) {
				tmp_order_list.add(OVERSEAS_OPTIONS);
			}
			if (tmp_order_list.size() > 0) {
				order_list = new String[tmp_order_list.size()];
				order_list = tmp_order_list.toArray(order_list);
				ArrayAdapter<String> orderListAdapter = setupAdapter(order_list);
				orderSpinner = (Spinner) OrderEOView.findViewById(R.id.Spinner_Order);
				orderSpinner.setAdapter(orderListAdapter);
				// A 6-slot stored order selects row 0 (futures) when futures are enabled. A 9-slot
				// order selects row 1 when both modes exist and row 0 with futures only.
				if (StoreData != null) {
					if (StoreData.length == 6 && (can_order_mode == 1 ||
							can_order_mode == 3)) {
						orderSpinner.setSelection(0);
					} else if (StoreData.length == 9 && can_order_mode == 1) {
						orderSpinner.setSelection(0);
					} else if (StoreData.length == 9 && can_order_mode == 3) {
						orderSpinner.setSelection(1);
					}
				}
				orderSpinner.setOnItemSelectedListener(
					new Spinner.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Each mode shows its panel, clears the form once setup is done, and
							// reloads that mode's catalog.
							if (parent.getAdapter().getItem(position).equals(OVERSEAS_FUTURES)) {
								selected_order_mode = OVERSEAS_FUTURES;
								((LinearLayout)OrderEOView.findViewById(R.id.ll_overseas_futures)).setVisibility(View.VISIBLE);
								((LinearLayout)OrderEOView.findViewById(R.id.ll_overseas_options)).setVisibility(View.GONE);
								if (ClickOrderDone) {
									clearOrderParameter();
								}
								
								eo_futures_getfile();
								
							} else if (parent.getAdapter().getItem(position).equals(OVERSEAS_OPTIONS)) {
								selected_order_mode = OVERSEAS_OPTIONS;
								((LinearLayout)OrderEOView.findViewById(R.id.ll_overseas_futures)).setVisibility(View.GONE);
								((LinearLayout)OrderEOView.findViewById(R.id.ll_overseas_options)).setVisibility(View.VISIBLE);
								if (ClickOrderDone) {
									clearOrderParameter();
								}
								
								eo_options_getfile();
								
							}
						}
						
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							parent.setSelection(0);
						}
					}
				);
				((TextView)OrderEOView.findViewById(R.id.TV_TPRICE)).setText(ACCInfo.getMessage("TOUCH_PRICE"));
				OrderEOView.setBackgroundColor(Color.WHITE);
				
				// The order box is used only when the account flag is on and
				// FORCE_DISABLE_ORDERBOX is not "Y".
				if (accInfo.getORDER_SETUP_FLAG() && !configProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
					isOSS = true;
					oss = new OrderBoxV2(activity, accInfo.getTPProdID());
				}
				
				String name = ACCInfo.getMessage("OVERSEAS_FUTURES_NAME");
				// The title spaces out the message's first four characters. A shorter message
				// throws and falls back to a fixed title chosen by product id.
				try {
					name = name.substring(0, 1) + "　" +
							name.substring(1, 2) + "　" +
							name.substring(2, 3) + "　" +
							name.substring(3, 4) + "　下　單";
					((TextView)OrderEOView.findViewById(R.id.order_Title)).setText(name);
				} catch (Exception e) {
					if (accInfo.getTPProdID().equals("SNP"))
						((TextView) (OrderEOView.findViewById(R.id.order_Title))).setText("國　外　期　權　下　單");
					else
						((TextView) (OrderEOView.findViewById(R.id.order_Title))).setText("海　外　期　權　下　單");
				}
				((TextView)OrderEOView.findViewById(R.id.order_Title)).setVisibility(View.VISIBLE);
				
				TV_PRICE_BUY = (FuturesNumberView) OrderEOView.findViewById(R.id.TV_PriceBuy);
				TV_PRICE_SELL = (FuturesNumberView) OrderEOView.findViewById(R.id.TV_PriceSell);
				TV_PRICE_DEAL = (FuturesNumberView) OrderEOView.findViewById(R.id.TV_PriceDeal);
				// Tapping a quote copies its price into the order fields.
				TV_PRICE_BUY.setOnClickListener(listenr_click);
				TV_PRICE_SELL.setOnClickListener(listenr_click);
				TV_PRICE_DEAL.setOnClickListener(listenr_click);
				
			} else {
				showSimpleAlertDialog(ACCInfo.getMessage("ORDER_UNAVAILBLE"));
				activity.onBackPressed();
				return;
			}
		}
	}

	private void putData() {
		// Reads the main-screen option labels back into the strategy dialog: side and call or put
		// from hints, the month by matching the M1 adapter text, and the strike by matching its
		// code in fo_o_price_code.
		if (strategyView == null)
			return;
		
		StringBuffer sb = new StringBuffer();
		StringBuffer sb1 = new StringBuffer();
		//BS
		CharSequence bs_tag = ((TextView) OrderEOView.findViewById(R.id.TV_O_BS)).getHint();
		if (bs_tag != null && bs_tag.toString().equals("B"))
			((RadioButton) strategyView.findViewById(R.id.RB_B1)).setChecked(true);
		else if (bs_tag != null && bs_tag.toString().equals("S"))
			((RadioButton) strategyView.findViewById(R.id.RB_S1)).setChecked(true);
		//P/C
		CharSequence cp_tag = ((TextView) OrderEOView.findViewById(R.id.TV_O_CALLPUT)).getHint();
		if (cp_tag != null && cp_tag.toString().equals("C"))
			((RadioButton) strategyView.findViewById(R.id.RB_C1)).setChecked(true);
		else if (cp_tag != null && cp_tag.toString().equals("P"))
			((RadioButton) strategyView.findViewById(R.id.RB_P1)).setChecked(true);
		
		CharSequence date = ((TextView) OrderEOView.findViewById(R.id.TV_O_DATE)).getText();
		if (date != null) {
			sb.append(date.toString());
			
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) ((Spinner) strategyView.findViewById(R.id.Spinner_M1)).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).equals(sb.toString().trim())) {
					pick_M1.offer(i);
					break;
				}
			}
			if (!pick_M1.isEmpty()) {
				((Spinner) strategyView.findViewById(R.id.Spinner_M1)).setSelection(pick_M1.poll());
			}
		}
		
		CharSequence price_tag = ((TextView)OrderEOView.findViewById(R.id.TV_O_PRICE)).getHint();
		if (price_tag != null) {
			sb1.append(price_tag.toString());
			// "--" means no month is set, so no strike is queued. A month with no strike table
			// returns early.
			if (!sb.toString().equals("--")) {
				String M = sb.toString().replace("/", "");
				String[] P = fo_o_price_code.get(M);
				if (P == null)
					return;
				for (int i = 0; i < P.length; i++) {
					if (P[i].equals(sb1.toString().trim())) {
						pick_P1.offer(i);
						break;
					}
				}
			}
		}
		
	}
	
	private void refreshView() {
		// Detaching and re-attaching the fragment makes it rebuild its view.
		getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
	}
	
	private void setDefaultBSMode() {
		// Applies stored side slot 4 once, then blanks it. Other non-empty values give "--". It
		// expects StoreData and the futures labels to be set.
		if (StoreData[4] != null && !StoreData[4].equals("")) {
			if (StoreData[4].equals("B")) {
				BS = "B";
				TV_BS.setText("買進");
				TV_BS.setTextColor(Color.RED);
				TV_DATE.setTextColor(Color.RED);
				OrderEOView.setBackgroundColor(0xFFFEE2E3);
			} else if (StoreData[4].equals("S")) {
				BS = "S";
				TV_BS.setText("賣出");
				TV_BS.setTextColor(Color.GREEN);
				TV_DATE.setTextColor(Color.GREEN);
				OrderEOView.setBackgroundColor(0xFFE3FFD2);
			} else {
				BS = "";
				TV_BS.setText("--");
				TV_BS.setTextColor(Color.BLACK);
				TV_DATE.setTextColor(Color.BLACK);
				OrderEOView.setBackgroundColor(Color.WHITE);
			}
			StoreData[4] = "";
		}
	}
	
	private void set_month_list(String month) {
		// Splits a ';'-joined month string into month_list.
		month_list = month.split(";");
	}
	
	private ArrayAdapter<String> setupAdapter(String[] ary) {
		ArrayAdapter<String> adapter = null;
		if (checkPad()) {
			adapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview_pad, ary);
			adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
		} else {
			adapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, ary);
			adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
		}
		return adapter;
	}

	private void setupBestTenData(boolean isClearData) {
		// Draws ten buy rows (mark, volume, price) and ten sell rows (price, volume, mark). A row
		// without a value per hasValue shows "--", so arrays shorter than ten leave the extra rows
		// blank.
		String[] buyPrice = new String[10], buyVolume = new String[10],
				sellPrice = new String[10], sellVolume = new String[10];
		String H = null, L = null, C = null;
		if (!isClearData && stk != null) {
			H = stk[0].hi;
			L = stk[0].low;
			C = stk[0].cBuy;
			buyPrice = stk[0].buyPrice5;
			buyVolume = stk[0].buyVolume5;
			sellPrice = stk[0].sellPrice5;
			sellVolume = stk[0].sellVolume5;
		}
		for (int i = 0; i < 10; i++) {
			TextView TV_H = null, TV_V = null;
			FuturesNumberView TV_P = null;
			if (i == (0)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow1_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow1_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow1_2));
			} else if (i == (1)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow2_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow2_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow2_2));
			} else if (i == (2)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow3_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow3_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow3_2));
			} else if (i == (3)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow4_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow4_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow4_2));
			} else if (i == (4)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow5_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow5_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow5_2));
			} else if (i == (5)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow6_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow6_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow6_2));
			} else if (i == (6)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow7_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow7_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow7_2));
			} else if (i == (7)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow8_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow8_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow8_2));
			} else if (i == (8)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow9_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow9_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow9_2));
			} else if (i == (9)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow10_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow10_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow10_2));
			}

			if (isClearData || !hasValue(buyPrice, i)) {
				TV_H.setTextColor(Color.WHITE);
				TV_H.setText("");
				TV_V.setTextColor(Color.WHITE);
				TV_V.setText("--");
				TV_P.setTextColor(Color.WHITE);
				TV_P.setText("--");
				TV_P.setBackgroundColor(Color.BLACK);
				if (isClearData) {
					TV_P.setOnClickListener(null);
				} else {
					TV_P.setOnClickListener(price_orderB);
				}
				continue;
			}

			TV_V.setText(buyVolume[i]);

			try {
				// Price color against yClose: above is red, equal is yellow, below is green, and
				// unparsable is yellow.
				float buyRef = Float.parseFloat(buyPrice[i]) - Float.parseFloat(stk[0].yClose);
				if (buyRef > 0F) {
					TV_P.setTextColor(Color.RED);
				} else if (buyRef == 0F) {
					TV_P.setTextColor(Color.YELLOW);
				} else {
					TV_P.setTextColor(Color.GREEN);
				}
			} catch (Exception e) {
				TV_P.setTextColor(Color.YELLOW);
			}

			// The row equal to the last deal gets a dark gray background, and rows matching hi or
			// low get an "H" or "L" mark.
			if (stk[0].deal.equals(buyPrice[i])) {
				TV_P.setBackgroundColor(Color.DKGRAY);
			} else {
				TV_P.setBackgroundColor(Color.BLACK);
			}

			if (buyPrice[i].equals(H)) {
				TV_H.setTextColor(Color.RED);
				TV_H.setText("H");
			} else if (buyPrice[i].equals(L)) {
				TV_H.setTextColor(Color.GREEN);
				TV_H.setText("L");
			} else {
				TV_H.setTextColor(Color.WHITE);
				TV_H.setText("");
			}
			TV_P.setText(FinanceFormat.formatOSFPrice(activity, buyPrice[i], C));

			// Clearing removes tap handling, and otherwise a tap copies the price through
			// price_orderB.
			if (isClearData) {
				TV_P.setOnClickListener(null);
			} else {
				TV_P.setOnClickListener(price_orderB);
			}
		}

		for (int i = 0; i < 10; i++) {
			TextView TV_H = null, TV_V = null;
			FuturesNumberView TV_P = null;
			if (i == (0)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow1_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow1_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow1_5));
			} else if (i == (1)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow2_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow2_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow2_5));
			} else if (i == (2)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow3_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow3_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow3_5));
			} else if (i == (3)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow4_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow4_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow4_5));
			} else if (i == (4)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow5_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow5_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow5_5));
			} else if (i == (5)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow6_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow6_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow6_5));
			} else if (i == (6)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow7_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow7_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow7_5));
			} else if (i == (7)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow8_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow8_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow8_5));
			} else if (i == (8)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow9_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow9_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow9_5));
			} else if (i == (9)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow10_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow10_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow10_5));
			}

			if (isClearData || !hasValue(sellPrice, i)) {
				TV_V.setTextColor(Color.WHITE);
				TV_V.setText("--");
				TV_P.setTextColor(Color.WHITE);
				TV_P.setText("--");
				TV_H.setTextColor(Color.WHITE);
				TV_H.setText("");
				TV_P.setBackgroundColor(Color.BLACK);
				if (isClearData) {
					TV_P.setOnClickListener(null);
				} else {
					TV_P.setOnClickListener(price_orderS);
				}
				continue;
			}

			TV_V.setText(sellVolume[i]);

			try {
				float sellRef = Float.parseFloat(sellPrice[i]) - Float.parseFloat(stk[0].yClose);
				if (sellRef > 0F) {
					TV_P.setTextColor(Color.RED);
				} else if (sellRef == 0F) {
					TV_P.setTextColor(Color.YELLOW);
				} else {
					TV_P.setTextColor(Color.GREEN);
				}
			} catch (Exception e) {
				TV_P.setTextColor(Color.YELLOW);
			}

			if (stk[0].deal.equals(sellPrice[i])) {
				TV_P.setBackgroundColor(Color.DKGRAY);
			} else {
				TV_P.setBackgroundColor(Color.BLACK);
			}

			if (sellPrice[i].equals(H)) {
				TV_H.setTextColor(Color.RED);
				TV_H.setText("H");
			} else if (sellPrice[i].equals(L)) {
				TV_H.setTextColor(Color.GREEN);
				TV_H.setText("L");
			} else {
				TV_H.setTextColor(Color.WHITE);
				TV_H.setText("");
			}
			TV_P.setText(FinanceFormat.formatOSFPrice(activity, sellPrice[i], C));

			if (isClearData) {
				TV_P.setOnClickListener(null);
			} else {
				TV_P.setOnClickListener(price_orderS);
			}
		}
	}
	
	private void showSimpleAlertDialog(final String message) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity, message).show();
            }
        });
    }

    public void setData(Object obj) {
        // Expects a String[] of 6 or 9 slots. Other object types fail the cast.
        StoreData = (String[]) obj;
    }

    public void setFuncID(int funcID) {
        this.funcID = funcID;
    }

    public void setOPType(String type) {
        OPTYPE = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If arguments exist, their EODATA array replaces anything passed to setData, even when
        // that array is null.
        super.onCreate(savedInstanceState);
        group = UserGroup.getInstance();
        accInfo = ACCInfo.getInstance();
        TPLib = TPLibAdapter.getInstance(activity);//TP連線
        eoHelp = EOCatalogHelper.getInstance();//期貨商品基本資料
        eo = EO_Setup.getInstance();
        eo.initStrategyData();

        tu = TradeUtility.getInstance();//下單工具
        isDayTradable = true;
        EO_MARKET_SELECTED = -1;
        EO_ITEMLIST_SELECTED = -1;
        // Removes any observer registration left from an earlier instance.
        if (NetworkManager.getInstance().hasObserver(this)) {
            NetworkManager.getInstance().removeObserver(this);
        }
        if (getArguments() != null) {
            StoreData = getArguments().getStringArray("EODATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With more than one display mode, the inflater is wrapped in the classic trade theme.
        if (CommonInfo.showMultiMode.length > 1) {
            inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),
                    R.style.DratetoClassicTradeTheme));
        }
        if (checkPad()){
            OrderEOView = inflater.inflate(R.layout.pad_order_eo2, container, false);
        }else{
            OrderEOView = inflater.inflate(R.layout.order_eo2, container, false);
        }

        getActionBarCompat().hide();
        ShowBottomMenu(false);

        // Price type stays disabled until an item reports its allowed order types.
        OrderEOView.findViewById(R.id.Spinner_PriceType).setEnabled(false);

        // Starts the startup request chain that ends in initial.
        eo_futures_getfile();//先初始化所以期貨合約資訊
        return OrderEOView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // CLEAR_ORDER_PUSH is posted before going back, the same step taken when a quote query
        // fails.
        handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
        activity.onBackPressed();
        // Returning true marks the back key as handled here.
        return true;
    }

    private void showToast(String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A single Toast is reused, so a new message replaces the one still on screen.
                if (toast == null) {
                    toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(msg);
                }
                toast.show();
            }
        });
    }

    @Override
    protected void onNetworkChanged(NetworkStatus status) {
        // Status 0 posts GET_PUSH. Other network statuses are ignored here.
        if (status.status == 0) {
            handler.sendEmptyMessage(GET_PUSH);
        }
    }

    @Override
    public void callback(TelegramData sender) {
        // Every reply closes the progress dialog first, and individual paths may open it again.
        function.dismissProgressDialog();
        TPParse tpTool = new TPParse();
        TPTelegramData data = tpTool.parseTelegram(activity, sender);
        // gatewayCode 0 with peterCode 0 is a success. A non-zero peterCode is a server-side
        // failure, and a non-zero gatewayCode clears the form and closes the screen.
        if (data.gatewayCode == 0) {// stk 或 tp success
            if (data.peterCode == 0) {// tp success
                if (data.funcID.toUpperCase(Locale.US).startsWith("GETFILE")) {// 下載期貨清單
                    // A set FILE_NAME_DETAIL marks a strike table. Otherwise the reply is a
                    // catalog.
                    if (FILE_NAME.equals("ELIST") || FILE_NAME.equals("OLIST") || !FILE_NAME_DETAIL.equals("")) {// 商品設定檔
                        if (FILE_NAME_DETAIL.equals("")) {
                            // 解析檔案
                            Bundle file_info = ParserTelegram.parseFile(sender.content);
                            // During startup a catalog reply only records whether its mode is
                            // enabled (STATUS not 2) and requests the next file.
                            if (INIT_STATE == 0) {// 期貨商品 download
                                INIT_STATE = 1;
                                // 開啟期貨下單
                                if (file_info.getByte("STATUS") != 2)
                                    can_order_mode = can_order_mode | 1;
                                eo_options_getfile();
                            } else if (INIT_STATE == 1) {// 選擇權商品 download
                                INIT_STATE = 2;
                                // 開啟選擇權下單
                                if (file_info.getByte("STATUS") != 2)
                                    can_order_mode = can_order_mode | 2;
                                handler.sendEmptyMessage(0);
                            } else {// 建立 hashtable 並解析儲存下來的檔案
                                String TXT = "";
                                if (FILE_NAME.equals("ELIST")) {
                                    TXT = "ELIST.txt";
                                } else if (FILE_NAME.equals("PLIST")) {
                                    TXT = "PLIST.txt";
                                } else if (FILE_NAME.equals("OLIST")) {
                                    TXT = "OLIST.txt";
                                }

                                EOCatalogHelper target = EOCatalogHelper.getInstance();
                                byte[] fileData = null;
                                boolean hasReadFromLocal = false;
                                // STATUS 1 uses the downloaded data, falling back to the local
                                // file when none came. STATUS 0 or 2 reads the local file. A read
                                // error also falls back to the local file.
                                try {
                                    if (file_info.getByte("STATUS") != 2 &&
                                            file_info.getByte("STATUS") != 0) {
                                        if (file_info.getByte("STATUS") == 1) {
                                            fileData = data.data;
                                            if (fileData == null) {
                                                hasReadFromLocal = true;
                                                fileData = IOUtility.loadFile(activity, TXT);
                                            }
                                        }
                                    } else {
                                        hasReadFromLocal = true;
                                        fileData = IOUtility.loadFile(activity, TXT);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (!hasReadFromLocal) {
                                        fileData = IOUtility.loadFile(activity, TXT);
                                    }
                                }


                                try {
                                    if (fileData == null) {
                                        fileData = IOUtility.loadFile(activity, TXT);
                                        if(fileData == null){
                                            showToast(ACCInfo.getMessage("NO_MATCH_PRODUCT"));
                                            return;
                                        }

                                    }
                                    target.parseResponse(IOUtility.readString(fileData),
                                            FILE_NAME);
                                    // The file is saved and its version recorded only when fresh
                                    // downloaded data was used.
                                    if (file_info.getByte("STATUS") == 1 && !hasReadFromLocal) {
                                        IOUtility.saveFile(activity, TXT, fileData);
                                        target.setFileVersion(FILE_NAME,
                                                IOUtility.readString(data.version));
                                    }
                                    // These static flags let eo_*_getfile skip later downloads in
                                    // the same process.
                                    if (FILE_NAME.equals("ELIST")) {
                                        EOCatalogHelper.hasDownloadEList = true;
                                    } else if (FILE_NAME.equals("PLIST")) {
                                        EOCatalogHelper.hasDownloadPList = true;
                                    } else if (FILE_NAME.equals("OLIST")) {
                                        EOCatalogHelper.hasDownloadOList = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showToast(ACCInfo.getMessage("NO_MATCH_PRODUCT"));
                                } finally {
                                    function.dismissProgressDialog();
                                }

                                // Rebuilds MarketData from the parsed catalog, then posts message
                                // 12 for getCommonView.
                                MarketData = new Hashtable<String, EOCatalogEntry>();

                                String[] list = target.getCatalogIdList();
                                if (list != null) {
                                    for (int i = 0; i < list.length; i++) {
                                        EOCatalogEntry mCatalogEntry = target
                                                .getCatalogEntryByIndex(i);
                                        MarketData.put(list[i], mCatalogEntry);
                                    }
                                }


                                handler.sendEmptyMessage(12);
                            }
                        } else {//解析期權報價小數設定
                            // Each line is "key=scale,count,code1,...". Scale "0" keeps codes as
                            // they are, and otherwise a point is inserted scale places from the
                            // right. For example, "12345" with scale 2 becomes 123.45.
                            String[] temp = IOUtility.readString(data.data).split("\r\n");
                            fo_o_list = new String[temp.length];
                            for (int i = 0; i < temp.length; i++) {
                                String[] temp2 = temp[i].split("=");
                                fo_o_list[i] = temp2[0];
                                temp2 = temp2[1].split(",");
                                BigDecimal[] tempData = new BigDecimal[Integer
                                        .parseInt(temp2[1])];
                                String[] tempData2 = new String[Integer.parseInt(temp2[1])];
                                if (temp2[0].equals("0")) {
                                    for (int j = 0; j < tempData.length; j++) {
                                        tempData2[j] = new String(temp2[j + 2]);
                                        tempData[j] = new BigDecimal(temp2[j + 2]);
                                    }
                                } else {
                                    for (int j = 0; j < tempData.length; j++) {
                                        tempData2[j] = new String(temp2[j + 2]);
                                        StringBuffer sb = new StringBuffer(temp2[j + 2]);
                                        sb.insert(sb.length()
                                                - Integer.parseInt(temp2[0]), ".");
                                        tempData[j] = new BigDecimal(sb.toString());
                                    }
                                }
                                fo_o_price.put(fo_o_list[i], tempData);
                                fo_o_price_code.put(fo_o_list[i], tempData2);
                            }
                            // A 9-slot stored order is quoted right away: from slot 8 when set,
                            // otherwise from a code built the same way as checkOrder.
                            if (StoreData != null && StoreData.length == 9) {
                                function.showProgressDialog();
                                String channel = null;
                                if (StoreData[8] != null
                                        && !StoreData[8].equals("")) {
                                    channel = FunctionTelegram.getInstance().getEOSTK(
                                            StoreData[8]);
                                } else {
                                    String TempFileName = FILE_NAME_DETAIL;
                                    String STKCode = StoreData[2]
                                            .replace("/", "");
                                    TempFileName = tu.ReplaceOption(TempFileName, STKCode);
                                    StringBuilder filename = new StringBuilder();
                                    filename.append(TempFileName).append(StoreData[6]).append(
                                            TradeUtility.getOptionDate(STKCode.substring(4, 6),
                                                    StoreData[7].equals("C") || StoreData[7].equals("B"))).append(
                                            STKCode.substring(3, 4)).append(".IO");
                                    channel = FunctionTelegram.getInstance().getEOSTK(
                                                filename.toString());
                                }
                                PublishTelegram.getInstance().send("E", channel, this);
                            }
                            // Clearing it makes the next GETFILE reply parse as a catalog.
                            FILE_NAME_DETAIL = "";
                        }
                    }
                } else if (data.funcID.toUpperCase(Locale.US).startsWith("GETRANGE")) {
                    STKItemArray stkArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(sender.content));
                    if (stkArray != null) {
                        ArrayList<STKItem> stk = stkArray.list;
                        this.items = new STKItem[stk.size()];
                        this.items = stk.toArray(this.items);
                        ParseRangeData();
                    }
                } else if (data.funcID.toUpperCase(Locale.US).endsWith("GETSTK")) {
                    STKItemArray stkArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(sender.content));
                    if (stkArray != null && stkArray.list.size() > 0) {
                        // An error on the first item shows the message, unsubscribes and suspends
                        // pushes. An empty reply closes the screen.
                        if (stkArray.list.get(0).error == null) {
                            ArrayList<STKItem> stk = stkArray.list;
                            this.stk = new STKItem[stk.size()];
                            this.stk = stk.toArray(this.stk);
                            //名稱交易單位參考價@
                            TransSTKDATA(this.stk[0]);
                            handler.sendEmptyMessage(10);
                        } else {// 沒有資料的時候會顯示訊息
                            showSimpleAlertDialog(stkArray.list.get(0).error);
                            handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
                            alarmSuspended = true;
                        }
                    } else {
                        showSimpleAlertDialog("查無此商品!");
                        activity.onBackPressed();
                    }
                } else if (data.parse_funcID.equals("W6701")) {
                    EItemList = data.eoitemlist;
                    handler.sendEmptyMessage(9);
                } else if (data.parse_funcID.equals("W6702")) {
                    EItem = new EOItem();
                    EItem = data.eoitem;
                    handler.sendEmptyMessage(10);
                } else {
                    // Any other reply is an order result. The order flags are reset, and a
                    // message, an HTML page or a done text is shown.
                    AccountsObject obj = (AccountsObject) data.tp;
                    isOrdering = false;
                    isComfirm = false;
                    if (obj.getMSG() != null) {
                        showSimpleAlertDialog(obj.getMSG());
                    } else {
                        if (!TextUtils.isEmpty(obj.getHTML())) {

                            handler.sendMessage(handler.obtainMessage(
                                    SHOW_HTML_DIALOG, obj.getHTML()));
                            handler.sendEmptyMessage(ITEM_CLEAR);
                        } else {
                            showSimpleAlertDialog(ACCInfo
                                    .getMessage("O_DONE"));
                        }
                    }
                    // When the order box is in use with option 4 enabled, ITEM_CLEAR is sent only
                    // if its clear status is set. In every other case it is always sent.
                    if(isOSS && oss.isEnable(4)){
                        if(oss.getClearStatu()){
                            handler.sendEmptyMessage(ITEM_CLEAR);
                        }
                    }else{
                        handler.sendEmptyMessage(ITEM_CLEAR);
                    }
                }
            } else {
                // A TP-level failure shows the server message and resets the order flags. It also
                // posts message 2 and ITEM_CLEAR in that order.
                showSimpleAlertDialog(data.message);
                handler.sendEmptyMessage(2);
                handler.sendEmptyMessage(ITEM_CLEAR);
                isOrdering = false;
                isComfirm = false;
            }
        } else {
            handler.sendEmptyMessage(ITEM_CLEAR);
            showSimpleAlertDialog(data.message);
            activity.onBackPressed();
        }
    }


    @Override
    public void callbackTimeout() {
        // Closes the progress dialog and shows a toast. The order flags are not changed here.
        function.dismissProgressDialog();
        showToast("callbackTimeout !! ");
    }

    public View createLayoutShowPW() {
        // The password is visible while the eye image is held and hidden on release, and the
        // cursor is put back each time. Returning true consumes the touch.
        View v = View.inflate(activity, R.layout.et_show_mp_eye, null);
        ImageView imv = (ImageView) v.findViewById(R.id.imv_show_mp);
        final EditText et_show = (EditText) v.findViewById(R.id.et_show_mp);
        imv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int CursorPos = et_show.getSelectionStart();//取得ET遊標位置
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//  點下 / 按住
                    et_show.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {//放開
                    et_show.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }

                et_show.setSelection(CursorPos);//設定ET遊標位置
                return true;
            }
        });
        return v;
    }

    private ArrayAdapter<Object> setupAdapter(Object[] array) {
        // Object overload used for the BigDecimal strike arrays in the strategy dialog.
        ArrayAdapter<Object> adapter;
        if (checkPad()) {
            adapter = new ArrayAdapter<Object>(activity, R.layout.spinner_textview_pad, array);
            adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
        } else {
            adapter = new ArrayAdapter<Object>(activity, R.layout.spinner_textview, array);
            adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
        }
        return adapter;
    }

    @Override
    public void pushMessage(String ip, String filename) {

    }

    @Override
    public void pushAlarm(String ip, String filename, byte[] b) {
        // Drops pushes while suspended. Otherwise the push is parsed and merged into stk[0] only
        // when the codes match, and PUSH then repaints the quote.
        if (alarmSuspended)
            return;
        ArrayList<STKItem> list = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, b).list;
        STKItem[] item = list.toArray(new STKItem[list.size()]);
        if (item == null)
            return;
        if (stk[0].code.equals(item[0].code)) {
            STKItemUtility.updateItem(stk[0], item[0]);
            handler.sendEmptyMessage(PUSH);
        }
    }
}
