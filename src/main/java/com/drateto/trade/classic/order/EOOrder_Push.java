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

public class EOOrder_Push extends BaseFragment implements ICallback, IObserver {
    private boolean isClearOrderParams = false;
    public static final int BOTH = 3;
    public static final int BSMODE = 4;
    public static final int CALLPUT = 7;
    public static final int CAN_OVERSEAS_FUTURES = 1;
    public static final int CAN_OVERSEAS_OPTIONS = 2;
    private static final int CLEAR_ORDER_PUSH = 17;
    public static final int DATE = 2;
    public static final int EMARKID = 0;
    private static final int EMPTY_SID = 1;
    private static final int EMPTY_TPWD = 5;
    private static final int ERR_CAPWD = 6;
    public static final int ESTOCKID = 1;
    private static final String FILE_EXT = ".txt";
    private static String FILE_NAME = "";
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
    private static View SetupDateView;
    public static final int VOL = 3;
    private EOItem EItem;
    private EOITEMLIST EItemList;
    private Spinner EO_ITEMLIST;
    private Spinner EO_KIND;
    private Spinner EO_MARKET;
    private Spinner EO_PRICETYPE;
    private EditText ETPRICE, ETPRICE_M;
    private EditText ET_TOUCH_PRICE, ET_TOUCH_PRICE_M;
    private Hashtable<String, EOCatalogEntry> MarketData;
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
    private String[] fo_o_list;
    private int funcID;
    private UserGroup group;
    private boolean isDayTradable;
    private String[] item_list;
    private STKItem[] items;
    private String[] month_list;
    private Spinner orderSpinner;
    private String[] order_list;
    private String selected_order_mode;
    private STKItem[] stk;
    private View strategyView;
    private TradeInfo ti;
    private Toast toast;
    private TradeUtility tu;
    // Restored order values: [0] market id, [3] volume, [5] price
    private String[] StoreData = null;
    private boolean isOrdering = false;
    private boolean isComfirm = false;
    private int INIT_STATE = INITIAL;
    private int can_order_mode = NO_CHANGE;
    private ArrayList<String> tmp_order_list = new ArrayList<String>();
    private String[] exchange_list = new String[]{"美國股市", "香港股市"};
    private String[] pricetype_list = new String[]{"限價", "市價", "停損限價", "停損市價"};
    private String[] pricetype_list_source = new String[]{"限價", "市價", "停損限價", "停損市價"};
    private String[] pricetype_o_list_source = new String[]{"限價", "市價"};
    private String[] kind_list = {"\u81ea\u52d5", "\u65b0\u5009", "\u5e73\u5009"};
    private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<>();
    private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<>();
    private Queue<Integer> pick_M1 = new LinkedList<>();
    private Queue<Integer> pick_P1 = new LinkedList<>();
    private int EO_MARKET_SELECTED = -1;
    private int EO_ITEMLIST_SELECTED = -1;
    private String BS = "";
    private String ITEMID = "";
    private String EMARK = "";
    private String OPTYPE = "";
    private boolean MCHECK = false;
    private String exname = "";
    private String SelectID = "";
    private String StoreID = "";
    // Set while the item list adapter is being replaced, so the next selection event is skipped
    private boolean isList = false;
    private OrderBoxV2 oss = null;
    private boolean isOSS = false;
    private CertificateUtility caUtility = new CertificateUtility();
    boolean alarmSuspended = true;
    private EditText ET_TPWD = null;
    private boolean ClickOrderDone = false;

    // Tapping a quote copies its price into the order price fields, unless a market-price type is selected
    private View.OnClickListener listenr_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FuturesNumberView priceView = (FuturesNumberView) view;
            String priceText = priceView.getText().toString();
            // Empty or placeholder quotes are not copied, and neither is any quote while one of
            // the excluded price types is selected. With those types the price fields are left
            // untouched.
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
            if (EO_MARKET_SELECTED != -1) {
                int previousSelection = EO_MARKET_SELECTED;
            }
            EO_MARKET_SELECTED = position;
            String[] catalogIdList = EOCatalogHelper.getInstance().getCatalogIdList();
            if (catalogIdList != null) {
                // position indexes both exchange_list and the catalog id list, so the spinner,
                // exchange_list and catalog ids must share one order. A catalog longer than
                // exchange_list would overflow here.
                exname = exchange_list[position];
                EMARK = catalogIdList[position];
                if (StoreData != null) {
                    // An empty StoreData[0] means the stored market was already applied. This
                    // keeps setSelection from bringing the user back to the stored market on every
                    // later change.
                    if (!StoreData[0].equals("")) {
                        // Restore the stored market once, then clear it
                        EMARK = StoreData[0];
                        for (int index = 0; index < catalogIdList.length; index++) {
                            if (catalogIdList[index].equals(StoreData[0])) {
                                // setSelection can fire this listener again. By then StoreData[0]
                                // has been cleared, so that call takes the plain path and loads
                                // the chosen market's items.
                                EO_MARKET.setSelection(index);
                            }
                        }
                        StoreData[0] = "";
                        // Items are loaded for the stored market id rather than the id at the
                        // current position. This avoids requesting the wrong market before the
                        // setSelection event arrives.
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
            // Swallow exactly one selection event after the item list adapter is swapped. Without
            // this, the replacement would look like a user pick and clear the order parameters.
            if (isList) {
                isList = false;
                return;
            }
            // Order parameters are cleared only when the user moves from one real selection to
            // another. The first selection (-1) and reselecting the same row keep what was entered
            // or restored.
            if (EO_ITEMLIST_SELECTED != -1 && EO_ITEMLIST_SELECTED != position) {
                clearOrderParameter();
            }
            EO_ITEMLIST_SELECTED = position;
            if (EO_ITEMLIST.getCount() < 1) {
                showSimpleAlertDialog(ACCInfo.getMessage("EO_ITEM_NO"));
                return;
            }
            // The spinner can still hold rows while the list reports no tradable items. Confirm is
            // disabled so no order can be sent for this exchange.
            if (EItemList.count < 1) {
                ((Button) OrderEOView.findViewById(R.id.But_Confirm)).setEnabled(false);
                showSimpleAlertDialog("\u6b64\u4ea4\u6613\u6240\u7121\u53ef\u4ea4\u6613\u5546\u54c1!\u4e0d\u53ef\u4e0b\u55ae!");
                return;
            }
            ((Button) OrderEOView.findViewById(R.id.But_Confirm)).setEnabled(true);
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
            // The range lookup uses the same position as the spinner, so EItemList.ITEMTYPE must
            // line up with the spinner rows.
            if (selected_order_mode.equals(OVERSEAS_FUTURES)) {
                eo_futures_getrange(EItemList.ITEMTYPE[position]);
            } else if (selected_order_mode.equals(OVERSEAS_OPTIONS)) {
                eo_options_getrange(EItemList.ITEMTYPE[position]);
            }
            // Fill in the default or stored volume
            if (StoreData == null) {
                if (isOSS && oss.isEnable(5) && oss.getSwitchStatu()) {
                    ((EditText) OrderEOView.findViewById(R.id.ET_UNIT)).setText(oss.getEODefaultVol());
                }
            } else if (isOSS && oss.isEnable(5)) {
                // With restored data and the switch on, the default volume is used only when no
                // volume was stored.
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
            // Recompute the extra price fields for the new price type before resetting the clear
            // flag.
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
                Thread.sleep(500L);
            } catch (InterruptedException e) {}
            if (month_list != null) {
                if (checkPad()) {
                    SetupDateView = LayoutInflater.from(activity).inflate(R.layout.pad_order_eo_setdate, null);
                } else {
                    SetupDateView = LayoutInflater.from(activity).inflate(R.layout.order_eo_setdate, null);
                }
                SP_DATE = (Spinner) SetupDateView.findViewById(R.id.Spinner_M1);
                ArrayAdapter adapter;
                // Pad layouts need their own spinner row resources to match the inflated pad
                // dialog.
                if (checkPad()) {
                    adapter = new ArrayAdapter<>(activity, R.layout.spinner_textview_pad, month_list);
                    adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
                } else {
                    adapter = new ArrayAdapter<>(activity, R.layout.spinner_textview, month_list);
                    adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
                }
                SP_DATE.setAdapter(adapter);
                // The current month is preselected only when one has been set. The placeholder
                // leaves the spinner on its first entry.
                String currentDate = TV_DATE.getText().toString();
                // If the shown month is not in month_list, the spinner stays on its first entry.
                if (!currentDate.equals("--")) {
                    for (int index = 0; index < month_list.length; index++) {
                        if (month_list[index].equals(currentDate)) {
                            SP_DATE.setSelection(index);
                            break;
                        }
                    }
                }
                // The radio buttons are preset from the side currently shown, so reopening the
                // dialog keeps the earlier choice.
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
                        if (((RadioButton) SetupDateView.findViewById(R.id.RB_B1)).isChecked()) {
                            TV_BS.setText("\u8cb7\u9032");
                            TV_BS.setTextColor(-65536);
                            BS = "B";
                            OrderEOView.setBackgroundColor(-72989);
                        } else if (((RadioButton) SetupDateView.findViewById(R.id.RB_S1)).isChecked()) {
                            TV_BS.setText("\u8ce3\u51fa");
                            TV_BS.setTextColor(-16711936);
                            BS = "S";
                            OrderEOView.setBackgroundColor(-1835054);
                        } else {
                            TV_BS.setText("--");
                            BS = "";
                        }
                        // The month is taken even when no side is chosen. The text colour then
                        // follows BS, so it always matches the side that was just set.
                        TV_DATE.setText(month_list[SP_DATE.getSelectedItemPosition()]);
                        if (BS.equals("B")) {
                            TV_DATE.setTextColor(-65536);
                        } else if (BS.equals("S")) {
                            TV_DATE.setTextColor(-16711936);
                        } else if (BS.equals("")) {
                            TV_DATE.setTextColor(-16777216);
                        }
                        dialog.dismiss();
                        // The month spinner position is reused as an index into items, so items
                        // must be built in the same order and length as month_list. Otherwise the
                        // wrong contract code is sent, or the index runs past the end.
                        SelectID = items[SP_DATE.getSelectedItemPosition()].code;
                        // The push request is posted to the handler instead of run here, so the
                        // dialog is dismissed first and the request runs on the handler's thread.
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
}
