package com.drateto.trade.classic.order;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOITEMLIST;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.FuturesNumberView;

/**
 * Order screen for overseas futures and options with live quote push. The Handler below applies
 * every UI change, keyed by message code, so network callbacks can post to it rather than touch
 * views directly.
 */
public class EOOrder_Push extends BaseFragment implements ICallback,IObserver {
    private String[] item_list;
    private EOITEMLIST EItemList;
    private boolean isDayTradable;
    private STKItem[] stk;
    private ACCInfo accInfo;
    private FuturesNumberView TV_PRICE_SELL, TV_PRICE_BUY, TV_PRICE_DEAL;
    private TextView TV_DATE,TV_O_DATE,TV_BS,TV_O_BS;
    private String BS = "";

    private String OVERSEAS_FUTURES;
    private String OVERSEAS_OPTIONS;
    private String[] month_list;

    private String ITEMID = "";
    private String SelectID="";
    private String selected_order_mode;
    private static View OrderEOView;
    private Spinner EO_ITEMLIST;
    private Spinner EO_PRICETYPE;
    private OrderBoxV2 oss = null;
    private boolean isOSS = false;


    boolean alarmSuspended = true;
    private EditText ETPRICE;

    private boolean isClearOrderParams = false;
    /**
     * The Handler is built with no Looper, so it binds to the thread that creates this fragment.
     * That thread must be the UI thread, because every case touches views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initial();
                    break;
                case 3:
                    if (!SelectID.equals("")) {
                        isClearOrderParams = false;
                        // 獲取期貨報價資訊
                        function.showProgressDialog();
                        // This only sends when a product has been chosen; with an empty SelectID
                        // no quote is requested. The progress dialog is closed later by message
                        // 15.
                        PublishTelegram.getInstance().send("E", FunctionTelegram.getInstance().getEOSTK(SelectID), EOOrder_Push.this);
                    }
                    break;
                case 1:
                    showToast(ACCInfo.getMessage("O_STKID_W"));
                    break;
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

                case 5:
                    showToast(ACCInfo.getMessage("O_TPPWD_W"));
                    break;
                case 6:
                    showToast(ACCInfo.getMessage("O_CAPWD_W"));
                    break;
                case 15:
                    function.dismissProgressDialog();
                    break;
                case 7:
                    if(stk!=null) {
                        // A price string of exactly "0" counts as having no quote and shows "--".
                        // Any other value is formatted with cBuy.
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
                        // a push update. Message 8 clears it after 1500 ms.
                        TV_PRICE_BUY.setBackgroundColor(0xFFCCCC99);
                        TV_PRICE_BUY.postInvalidate();
                        TV_PRICE_SELL.setBackgroundColor(0xFFCCCC99);
                        TV_PRICE_SELL.postInvalidate();
                        TV_PRICE_DEAL.setBackgroundColor(0xFFCCCC99);
                        TV_PRICE_DEAL.postInvalidate();

                        // Message 8 takes down the flash and also closes the progress dialog
                        // through message 15.
                        this.sendEmptyMessageDelayed(8, 1500);
                    }
                    break;
                case 8:
                    // 0xCCCC99 has a zero alpha byte, so this sets a fully transparent background.
                    // That undoes the 0xFFCCCC99 flash set by message 7.
                    TV_PRICE_BUY.setBackgroundColor(0xCCCC99);
                    TV_PRICE_BUY.postInvalidate();
                    TV_PRICE_SELL.setBackgroundColor(0xCCCC99);
                    TV_PRICE_SELL.postInvalidate();
                    TV_PRICE_DEAL.setBackgroundColor(0xCCCC99);
                    TV_PRICE_DEAL.postInvalidate();
                    setupBestTenData(false);
                    this.sendEmptyMessage(15);
                    break;
                case 9://期貨商品項目選單
                    if(EItemList!=null) {
                    // ITEMLIST is a ';'-separated list. The spinner index chosen here is also used
                    // to index ITEMTYPE, so both must have the same order and length.
                    item_list = EItemList.ITEMLIST.split(";");
                    EO_ITEMLIST = (Spinner) OrderEOView.findViewById(R.id.Spinner_ItemList);
                    ArrayAdapter adapterItemlist = setupAdapter(item_list);
                    EO_ITEMLIST.setAdapter(adapterItemlist);
                    int index=0;
                    if(ITEMID!=null&&!ITEMID.equals("")){
                        index=GetItemSelect(ITEMID);
                    }

                    EO_ITEMLIST.setSelection(index);
                    // The contract month range is fetched only once. After month_list is set,
                    // rebuilding the item spinner does not fetch it again.
                    if (month_list == null) {
                        if (selected_order_mode.equals(OVERSEAS_FUTURES)) {
                            eo_futures_getrange(EItemList.ITEMTYPE[index]);
                        } else if (selected_order_mode.equals(OVERSEAS_OPTIONS)) {
                            eo_options_getrange(EItemList.ITEMTYPE[index]);
                        }
                    }
                        // The listener is attached after the layout pass. That way the
                        // setSelection above does not fire it as if the user had picked an item.
                        EO_ITEMLIST.post(new Runnable() {
                            @Override
                            public void run() {
                                EO_ITEMLIST.setOnItemSelectedListener(listenr_itemlist);
                            }
                        });
                    }
                    // Message 15 is sent even when EItemList is null, so the progress dialog
                    // always closes.
                    this.sendEmptyMessage(15);
                    break;
                case 10:
                    //用來填入抓到的即時資料
                    SetPRICETYPE();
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
                        // Day trading is allowed by default. It is turned off only when the
                        // quote's I_E1 tag is exactly "N", and then the day-trade checkbox is
                        // hidden.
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
                    // array would throw. Message 16 subscribes to pushes for this code, and
                    // alarmSuspended is cleared at that point.
                    if(stk!=null&&stk[0].code!=null) {
                        Message msgSend = new Message();
                        msgSend.what = 16;
                        msgSend.obj = stk[0].code;
                        handler.sendMessage(msgSend);
                        alarmSuspended = false;
                    }

                    setupBestTenData(false);
                    this.sendEmptyMessage(15);
                    break;
                case 11:
                    // When the price field shows the market-order text "市價", it is left as is so
                    // the market-price mode survives the reset.
                    if (ETPRICE != null && !ETPRICE.getText().toString().equals("市價")) {
                        ETPRICE.setText("");
                    }
                    ((EditText) OrderEOView.findViewById(R.id.ET_PRICE_M)).setText("");
                    ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE)).setText("");
                    ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE_M)).setText("");
                    // The background goes back to plain white, dropping the buy or sell tint set
                    // by the price click handlers.
                    OrderEOView.setBackgroundColor(0xFFFFFFFF);
                    clearOrderParameter();
                    this.sendEmptyMessage(15);
                    break;
                case 12:
                    getCommonView();
                    this.sendEmptyMessage(15);
                    break;
                case 14:
                    String msgConfirmstr = (String) msg.obj;
                    AccountDetailHelper.showHtmlDialog((IFunction) activity, msgConfirmstr);
                    this.sendEmptyMessage(15);
                    break;
                case 16:
                    String code = (String) msg.obj;
                    // An empty or null code skips the push subscription.
                    if(!TextUtils.isEmpty(code)){
                        PushStock(code);
                    }

                    break;
                case 17:
                    // Unregistering is guarded by hasObserver, so sending message 17 more than
                    // once is harmless.
                    if(NetworkManager.getInstance().hasObserver(EOOrder_Push.this)){
                        NetworkManager.getInstance().removeObserver(EOOrder_Push.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tapping the bid quote copies its price into the order fields. Empty or "--" quotes are
     * ignored, as are market and stop-market price types, which take no price.
     */
    private View.OnClickListener price_orderB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FuturesNumberView tv = (FuturesNumberView) v;
            String txt = tv.getText().toString();
            if (txt.equals("") || txt.equals("--"))
                return;
            String p_type = EO_PRICETYPE.getSelectedItem().toString();
            if (p_type.equals("市價") || p_type.equals("停損市價"))
                return;
            // With OrderBoxV2 on, feature 2 enabled and touch mode not 1, tapping a quote also
            // sets the side. In mode 2 the tapped bid means buy, and in mode 3 it means sell. Red
            // text with a pink tint marks buy; green text with a light green tint marks sell.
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

    /**
     * This mirrors price_orderB for the ask quote. The side is reversed: mode 2 means sell and
     * mode 3 means buy.
     */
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
            // isOSS is assumed to be true only when oss is non-null. Otherwise this check would
            // throw on oss.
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
}
