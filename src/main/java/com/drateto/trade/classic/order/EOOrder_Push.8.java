package com.drateto.trade.classic.order;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.EOITEMLIST;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;

import java.math.BigDecimal;
import java.util.Hashtable;

/** Overseas futures / options order */
public class EOOrder_Push extends BaseFragment implements ICallback, IObserver {
    private String selected_order_mode; //App Select Mode

    private static View OrderEOView;
    private EditText ETPRICE,ETPRICE_M;
    private EditText ET_TOUCH_PRICE, ET_TOUCH_PRICE_M;
    private TextView TV_BS, TV_DATE;//境外期貨 B/S, YYYYMM
    private TextView TV_O_BS, TV_O_DATE, TV_O_PRICE, TV_O_CALLPUT;//境外選擇權 B/S, YYYYMM, Price, P/C
    private UserGroup group;

    private TradeUtility tu;
    private View strategyView;

    private String[] StoreData = null;

    private String[] exchange_list = {"美國股市", "香港股市"};
    private Hashtable<String , EOCatalogEntry> MarketData;
    private String[] pricetype_list = {"限價", "市價", "停損限價", "停損市價"};
    private String[] pricetype_list_source = {"限價", "市價", "停損限價", "停損市價"};
    private String[] kind_list = {"自動", "新倉", "平倉"};
    private Spinner EO_MARKET, EO_PRICETYPE, EO_KIND;
    private String BS = ""; //B : BUY S: SELL
    private String ITEMID = ""; //商品代碼
    private boolean MCHECK = false;

    private EOItem EItem;
    private EOITEMLIST EItemList;
    private String OVERSEAS_FUTURES, OVERSEAS_OPTIONS;
    private ACCInfo accInfo;
    private OrderBoxV2 oss = null;
    private boolean isOSS = false;
    private boolean ClickOrderDone = false;

    private void getCommonView() {
        ArrayAdapter<String> adapter = setupAdapter(group.getUserAccountName(activity, 3));
        Spinner spinner = (Spinner) OrderEOView.findViewById(R.id.Spinner_Account);
        spinner.setAdapter(adapter);
        spinner.setSelection(group.getSelectedAccountIndex(activity, 3));
        EOCatalogHelper eoch = EOCatalogHelper.getInstance();
        exchange_list = eoch.getCatalogNameList(); //商品交易所(市場)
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
                // Returning false lets the default editor action still run after the check and
                // keyboard hide.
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

        // StoreData is read by position. Up to six entries is a futures carry-over: [1] item id,
        // [2] month code, [3] unit count. Exactly nine entries is an options carry-over: [1] item
        // id, [2] YYYY/MM, [3] unit, [4] B/S, [5] price, [6] strike, [7] call/put. Other lengths
        // leave the form at its defaults.
        if (StoreData != null) {
            if (StoreData.length <= 6) {
                if ((StoreData[2] != null && !StoreData[2].equals(""))) {
                    // A three-character month field is split as one leading month letter plus a
                    // two-digit year. tu.getEOYear expands the two digits and tu.getFutureDate
                    // maps the letter, giving a six-digit yyyymm for TV_DATE.
                    if (!StoreData[2].equals("") && StoreData[2].length() == 3) {
                        String yyyymm = tu.getEOYear(StoreData[2].substring(1, 3)) + tu.getFutureDate(StoreData[2].substring(0, 1));
                        TV_DATE.setText(yyyymm);
                        // The field is cleared after use, so a second pass over the same StoreData
                        // keeps the date already shown.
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
                    // With no date field, an item id containing "." still carries a contract
                    // month, and TransDate converts it for display.
                    TV_DATE.setText(TransDate(StoreData[1]));
                }

                // StoreData[3] must be non-null here, or equals throws; an empty string keeps the
                // unit set above.
                if (!StoreData[3].equals("")) {
                    EditText ET = (EditText) OrderEOView.findViewById(R.id.ET_UNIT);
                    ET.setText(StoreData[3]); //UNIT
                }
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
                    // The visible text keeps the slash while the hint holds the plain yyyymm. That
                    // hint is a second, machine-readable copy of the value.
                    StoreData[2] = StoreData[2].replace("/", "");
                    tv.setHint(StoreData[2]);
                }
                if (StoreData[6] != null) {
                    TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_PRICE);
                    // BigDecimal normalises the strike for display while the hint keeps the raw
                    // string. A non-numeric StoreData[6] throws NumberFormatException.
                    tv.setText((new BigDecimal(StoreData[6])).toString());
                    tv.setHint(StoreData[6]);
                }
                if (StoreData[4] != null && StoreData[4].equals("B")) {//BS
                    BS = "B";
                    TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_BS);
                    tv.setText("買", TextView.BufferType.EDITABLE);
                    tv.setHint("B");
                    // Only the first character, the single CJK buy/sell mark, is coloured: red for
                    // buy, green for sell.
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
                    // For sell, the page background depends on accInfo.getTPProdID(), so accInfo
                    // must already be set.
                    if(accInfo.getTPProdID().equals("PLS")){
                        vieww0.setBackgroundColor(0xFF6AD2FF);
                    }else {
                        vieww0.setBackgroundColor(0xFFE3FFD2);
                    }

                } else {
                    BS = "";
                    View vieww0=OrderEOView;
                    // -1 is 0xFFFFFFFF, opaque white, used when no side is given.
                    vieww0.setBackgroundColor(-1);
                }
                // Call/put accepts either B/S or C/P coding, so both B and C map to Call and both
                // S and P map to Put. The span lengths 4 and 3 match "Call" and "Put".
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
        // ClickOrderDone is raised only after the whole form has been built and filled.
        ClickOrderDone = true;
    }

    private String getMPRICE(String CurrentPrice, String incerasePrice ) {
        String result = "";
        try {
            // The normal path is TradeUtility.getNumerator. The catch block below is a fallback
            // that computes the fraction part by hand.
            result = TradeUtility.getNumerator(CurrentPrice , incerasePrice);
        }
        catch (Exception e) {
            e.printStackTrace();
            CurrentPrice = String.valueOf(CurrentPrice);
            // The whole-number part goes into ET_PRICE. The remainder, scaled by incerasePrice and
            // divided by 10000, becomes the numerator string. Any decimals are cut off, and an
            // all-zero fraction such as "3.00" is reduced to "3".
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
        // When MCHECK is set, a price is entered as whole number plus numerator over EItem.MPRICE.
        // For example, whole 100, numerator 8 and denominator 32 give 100 + 0.25 = 100.25. Empty
        // or non-numeric fields throw NumberFormatException.
        if (MCHECK) {
            String mpricen = EItem.MPRICE;
            String mprice = ((EditText) OrderEOView.findViewById(R.id.ET_PRICE_M)).getText().toString().trim();
            TXTPRICE = tu.Math_BigDecimal("+", TXTPRICE, String.valueOf(Double.parseDouble(mprice) / Double.parseDouble(mpricen)));
        }
        return TXTPRICE;
    }
    private UserInfo getSelectedUser() {
        int selAcc = ((Spinner) OrderEOView.findViewById(R.id.Spinner_Account)).getSelectedItemPosition();
        // Account entries are read as "A-B". The text before and after the first dash selects the
        // user for group 3.
        String[] AccData = group.getUserAccount(activity, 3)[selAcc].toString().split("-");
        group.mapUser(3, AccData[0], AccData[1]);
        return group.getMapUserInfo();
    }
    private String getTPRICE() {
        String TP = ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE)).getText().toString().trim();
        // The trigger price uses the same whole + numerator / MPRICE rule as getPRICE.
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
        // The progress dialog is opened first. The list is then posted to the handler as message
        // 9, which builds on the filled EItemList.
        function.showProgressDialog();
        EOCatalogEntry entry = MarketData.get(ID);
        if (entry != null) {
            EItemList = new EOITEMLIST();
            String ITEM = "";
            int total_tadeable = 0;//總可交易商品數(CODE)
            EOCatalogEntry.EntryItem data[] = entry.getCatalogEntryList();
            // The first pass only counts tradable entries, so EItemList arrays can be sized by
            // init() before the second pass fills them. The two passes must use the same tradable
            // test, or j2 runs past the arrays.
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
                    // With EITEM_IDCODE_HIDE set to "Y", the ";"-joined list shows names only.
                    // Otherwise each name is followed by [idCode].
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
        if (param == null)
            return false;
        if (param.length > index) {
            String value = param[index];
            // Null, blank and all-zero values such as "0" or "00.000" count as having no value. An
            // index past the array end also returns false.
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

}
