package com.drateto.trade.classic.order;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import java.util.LinkedHashMap;

public class FOOrder extends BaseFragment implements ICallback, IObserver, OrderBidAskAdapter.OnPriceClickListener {
    private  String[] fo_products_code;
    private  int MODE = 0;
    private  int PRICE = -1;
    private String POPULAR_LIMIT_FLAG = "N";
    private View SubFOView = null;
    private boolean cancelflag = true;
    private String[] FODATA = null;
    private String[] POPULAR_FDATA = null;
    private String[] POPULAR_ODATA = null;
    private LayoutInflater localInflater;
    private STKItem[] stk;
    private int selitem = 0;
    private int selitem2 = 0;
    private TextView TV_S_PRICE;
    private TextView TV_N_PRICE;
    private TextView TV_B_PRICE;
    private LinkedHashMap<String, String> POPU_MAP = new LinkedHashMap<>();
    private boolean isPOPU = false;
    private Spinner FO_PRODUCTS;
    private Spinner FO_KIND;
    private Spinner FO_ORDERKIND;
    private ACCInfo accInfo;
    private TextView TV_EXCHANGE;
    private ViewGroup exchange_parent;
    private OrderBoxV2 oss = null;
    private boolean isOSS = false;
    private EditText FO_ED_PRICE;
    private EditText ET_TPWD = null;

    private String[] fo_f_list; // 期貨報價商品
    private Handler UI_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    showToast(ACCInfo.getMessage("O_TPPWD_W"));
                    break;
                case 1:
                    showToast(ACCInfo.getMessage("O_CAPWD_W"));
                    break;
            }
        }
    };
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    if(stk.length>0) {
                        if(!stk[0].buy.equals("0"))
                            TV_B_PRICE.setText(stk[0].buy);
                        else
                            TV_B_PRICE.setText("--");
                        TV_B_PRICE.postInvalidate();
                        if(!stk[0].sell.equals("0"))
                            TV_S_PRICE.setText(stk[0].sell);
                        else
                            TV_S_PRICE.setText("--");
                        TV_S_PRICE.postInvalidate();
                        if(!stk[0].deal.equals("0"))
                            TV_N_PRICE.setText(stk[0].deal);
                        else
                            TV_N_PRICE.setText("--");
                        TV_N_PRICE.postInvalidate();
                        {
                            //productStatus 有帶交易所才顯示
                            if(((Long.valueOf(stk[0].productStatus) & (0x400)) > 0)
                                    && stk[0].currencyCode != null && stk[0].currencyName != null){
                                exchange_parent.setVisibility(View.VISIBLE);
                                TV_EXCHANGE.setText(stk[0].currencyName + "(" + stk[0].currencyCode + ")");//顯示交易所
                            } else {
                                exchange_parent.setVisibility(View.GONE);
                                TV_EXCHANGE.setText("");
                            }
                            TV_EXCHANGE.postInvalidate();
                        }
                    }
                    // PRICE 0 means the price field is filled from the quote. A quote with no deal
                    // ("0") falls to the yClose branch below, so the field is not filled with a
                    // zero price.
                    if(PRICE==0) {
                        if(!stk[0].deal.equals("0")) {
                            // With more than one item loaded, no single quote decides the price,
                            // so the field is left empty.
                            if(stk.length>1) {
                                FO_ED_PRICE.setText("");
                            } else {
                                // A five-level price picked earlier takes precedence over the
                                // quote. It is cleared after use so it fills the field only once.
                                if (TPParameters.getInstance().getFivePrice().length() > 0) {
                                    FO_ED_PRICE.setText(TPParameters.getInstance().getFivePrice());
                                    TPParameters.getInstance().setFivePrice("");
                                } else {
                                    if (isOSS) { //海外期貨依下單盒設定帶預設價
                                        if (stk[0] != null) {
                                            String buyPrice = stk[0].deal;
                                            String buyOnePrice = stk[0].buy;
                                            String sellOnePrice = stk[0].sell;
                                            String limitUpPrice = stk[0].yClose;
                                            // The default price comes from the order box setting,
                                            // chosen among deal, best bid, best ask and yClose.
                                            String price = AccountUtility.SetupDefaulePrice(buyPrice, buyOnePrice, sellOnePrice, limitUpPrice, oss);
                                            FO_ED_PRICE.setText(price);
                                        } else{
                                            FO_ED_PRICE.setText("");
                                        }
                                    } else {
                                        if(stk[0].deal!=null && stk[0].deal.length()>0)
                                            FO_ED_PRICE.setText(stk[0].deal);
                                        else {
                                            FO_ED_PRICE.setText(stk[0].yClose);
                                        }
                                    }
                                }
                            }
                            FO_ED_PRICE.postInvalidate();
                        }else if(PRICE==0 && stk[0].yClose.length()>0){
                            if(TPParameters.getInstance().getFivePrice().length()>0){
                                FO_ED_PRICE.setText(TPParameters.getInstance().getFivePrice());
                                TPParameters.getInstance().setFivePrice("");
                            } else {
                                if (isOSS) { //海外期貨依下單盒設定帶預設價
                                    if (stk[0] != null) {
                                        String buyPrice = stk[0].deal;
                                        String buyOnePrice = stk[0].buy;
                                        String sellOnePrice = stk[0].sell;
                                        String limitUpPrice = stk[0].yClose;
                                        String price = AccountUtility.SetupDefaulePrice(buyPrice, buyOnePrice, sellOnePrice, limitUpPrice, oss);
                                        FO_ED_PRICE.setText(price);
                                    } else {
                                        FO_ED_PRICE.setText("");
                                    }
                                } else {
                                    if(stk.length>1) {
                                        FO_ED_PRICE.setText("");
                                    } else {
                                        FO_ED_PRICE.setText(stk[0].yClose);
                                    }
                                }
                            }
                        }
                    }
                    // Subscription to pushed quotes goes through message 12, which skips empty
                    // codes.
                    if(stk[0].code != null){//訂閱推播
                        Message msg_t3 = new Message();
                        msg_t3.what = 12;
                        msg_t3.obj = stk[0].code;
                        handler.sendMessage(msg_t3);
                    }

                    // The progress dialog is closed 1.5 s later by message 10 rather than at once.
                    handler.sendEmptyMessageDelayed(10,1500);//1.5s後關閉progress dialog
                    cancelflag = true;
                    settingUpData(false);
                    //買賣權
                    if (stk.length > 0) {
                        // Only the CSC product with a futures quote (market type "03") asks for
                        // the futures list; other products go through the popular-investor checks
                        // below instead.
                        if(accInfo.getTPProdID().equals("CSC") && stk[0].marketType.equals("03")){
                            handler.sendEmptyMessage(3);
                        } else {
                            if (accInfo.isFO_POPULAR()) {//大眾投資人
                                // The popular-investor limit tables are requested only once per
                                // kind. When the table for this market is already loaded, message
                                // 8 checks the limit straight away.
                                if (stk[0].marketType.equals("03") && POPULAR_FDATA == null)//期貨
                                    this.sendEmptyMessage(6);
                                else if (stk[0].marketType.equals("04") && POPULAR_ODATA == null)//選擇權
                                    this.sendEmptyMessage(7);
                                else
                                    this.sendEmptyMessage(8);
                            }
                        }
                    }
                    break;
                case 1:
                    // Pushed updates can arrive before any quote is loaded, so this returns
                    // without touching the views.
                    if(stk==null)
                        break;
                    if(!stk[0].buy.equals("0"))
                        TV_B_PRICE.setText(stk[0].buy);
                    else
                        TV_B_PRICE.setText("--");
                    TV_B_PRICE.postInvalidate();
                    if(!stk[0].sell.equals("0"))
                        TV_S_PRICE.setText(stk[0].sell);
                    else
                        TV_S_PRICE.setText("--");
                    TV_S_PRICE.postInvalidate();
                    if(!stk[0].deal.equals("0"))
                        TV_N_PRICE.setText(stk[0].deal);
                    else
                        TV_N_PRICE.setText("--");
                    TV_N_PRICE.postInvalidate();
                    // The prices flash with a solid background. Message 2, sent 1.5 s later, sets
                    // the same colour with zero alpha to clear it.
                    TV_B_PRICE.setBackgroundColor(0xffcccc99);
                    TV_B_PRICE.postInvalidate();
                    TV_S_PRICE.setBackgroundColor(0xffcccc99);
                    TV_S_PRICE.postInvalidate();
                    TV_N_PRICE.setBackgroundColor(0xffcccc99);
                    TV_N_PRICE.postInvalidate();
                    handler.sendEmptyMessageDelayed(2,1500);
                    break;
                case 4:
                    setdef();
                    break;
                case 5:
                    handler.sendEmptyMessageDelayed(10,1500);
                    NoItem_Alert();
                    break;
                case 2:
                    TV_B_PRICE.setBackgroundColor(0x00cccc99);
                    TV_B_PRICE.postInvalidate();
                    TV_S_PRICE.setBackgroundColor(0x00cccc99);
                    TV_S_PRICE.postInvalidate();
                    TV_N_PRICE.setBackgroundColor(0x00cccc99);
                    TV_N_PRICE.postInvalidate();
                    handler.sendEmptyMessageDelayed(10,1500);
                    settingUpData(false);
                    break;
                case 3:
                    // The futures list is requested only while FODATA is still null, so repeated
                    // messages do not send it twice.
                    if(FODATA==null)
                    {
                        FODATA=null;
                        String template = TPTelegram.getfile("FUT");
                        PublishTelegram.getInstance().send("S",template,FOOrder.this);
                    }
                    break;
                case 6://popular 期貨
                    if (POPULAR_FDATA == null) {
                        isPOPU = true;
                        // While isPOPU is set, the reply to this request is the popular-investor
                        // limit table, not a quote.
                        String template = FunctionTelegram.getInstance().getFile("POPU_F","00000000000000","","");
                        PublishTelegram.getInstance().send("S", template, FOOrder.this);
                    }
                    break;
                case 7://popular 選擇權
                    if (POPULAR_ODATA == null) {
                        isPOPU = true;
                        String template = FunctionTelegram.getInstance().getFile("POPU_O","00000000000000","","");
                        PublishTelegram.getInstance().send("S", template, FOOrder.this);
                    }
                    break;
                case 8:
                    CheckPopuLimit();
                    break;
                case 9:
                    // Input fields are cleared only for overseas orders whose order box asks for
                    // it. clearflag runs either way.
                    if(isOSS && oss.getClearStatu())
                        ClearViewData();
                    clearflag();
                    break;
                case 10:
                    stopProgressDialog();
                    break;
                case 11:
                    String url = (String)msg.obj;
                    AccountDetailHelper.showHtmlDialog((IFunction) activity, url);
                    break;
                case 12:
                    String code = (String) msg.obj;
                    if(!TextUtils.isEmpty(code)){
                        PushStock(code);
                    }
                    break;
                case 13:
                    // The fragment stops observing the network, but only if it is still
                    // registered.
                    if (NetworkManager.getInstance().hasObserver(FOOrder.this)) {
                        NetworkManager.getInstance().removeObserver(FOOrder.this);
                    }
                    break;
            }
        }
    };

    /**
     * Returns true when the selected quantity level reaches the popular-investor limit for the
     * current order mode. POPU_MAP values are "level,flag". Level "9" always counts as reached. A
     * product with no entry of its own uses FITEM for futures modes or OITEM for modes 2 and 3.
     * The code assumes one of these entries exists and that the value holds both parts.
     */
    private boolean CheckPopuShow() {
        String popu_level = POPU_MAP.get(fo_products_code[FO_PRODUCTS.getSelectedItemPosition()]);
        if (popu_level == null) {
            // 無個別商品設定時，依單別取期貨或選擇權的預設值
            popu_level = POPU_MAP.get(MODE != 2 && MODE != 3 ? "FITEM" : "OITEM");
        }
        String[] sp = popu_level.split(",");
        String lv = sp[0];
        String is_need = sp[1];
        if (MODE == 2) {//複式單
            String bs_popu_product = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getHint().toString();
            // For mode 2 the limit applies only when the first leg's buy/sell hint matches the
            // flag, or when the flag is "N".
            if (bs_popu_product.equals(is_need) || is_need.equals("N")) {
                if (selitem >= Integer.parseInt(lv))
                    return true;
                else if (lv.equals("9"))
                    return true;
            }
        } else if (MODE == 3) {
            //價差單
            if (selitem >= Integer.parseInt(lv) || selitem2 >= Integer.parseInt(lv) || lv.equals("9"))
                return true;
        } else if (MODE == 0 || MODE == 1) {
            /*
             * (0)一般單/平盤
             * (1)當沖單
             */
            int userLevelLimit = Integer.parseInt(lv);
            // For MTX, each listed quote item whose name is exactly three characters with no "/"
            // raises the limit by one. For example, a level of 2 with two such items gives a limit
            // of 4.
            if (stk != null && stk[0].code.contains("MTX")) {
                for (int i = 0; i < fo_f_list.length; i ++) {
                    // 每個名稱只有3碼且不含"/"的商品，等級上限加1
                    if (fo_f_list[i].length() == 3 && fo_f_list[i].indexOf("/") == -1)
                        userLevelLimit++;
                }
            }
            if (selitem >= userLevelLimit)
                return true;
            else if (lv.equals("9"))
                return true;
            //當沖單會判斷2間商品的數量
            if (MODE == 1) {
                // Day trading counts both items together. The +1 adds one level to the sum, so
                // selitem 1 and selitem2 1 against a limit of 3 returns true.
                if (selitem + selitem2 + 1 >= userLevelLimit)
                    return true;
            }
        }
        return false;
    }

    /**
     * Decides whether the popular-investor limit applies and, where it does, asks for the price.
     * Unlike CheckPopuShow, this falls back to FITEM whatever the mode.
     */
    private void CheckPopuLimit() {
        String popu_level = POPU_MAP.get(fo_products_code[FO_PRODUCTS.getSelectedItemPosition()]);
        if (popu_level == null) {
            popu_level = POPU_MAP.get("FITEM");
        }

        if (MODE == 0) {
            /*
            * (0)一般單/平盤
            * (1)當沖單
        */
            if (popu_level.split(",")[1].equals("Y")) {
                POPULAR_LIMIT_FLAG = "Y";
                getPrice(0);
            } else {
                POPULAR_LIMIT_FLAG = "N";
            }
        } else if (MODE == 3 || MODE == 1) {
            getPrice(0);
        }
    }

    /**
     * Returns true when Product is exactly one of the comma-separated entries in HasAuth. Matching
     * is case-sensitive and an empty list matches only an empty product.
     */
    private boolean CheckFOLimit(String HasAuth, String Product) {
        boolean rtn = false;
        String[] Auths = HasAuth.split(",");
        for (int i = 0; i < Auths.length; i++) {
            if (Product.equals(Auths[i]))
                rtn = true;
        }
        return rtn;
    }

    private View.OnClickListener price_orderB = new View.OnClickListener() {
        public void onClick(View v) {
            doOrderBid(v);
        }
    };

    private View.OnClickListener price_orderS = new View.OnClickListener() {
        public void onClick(View v) {
            doOrderAsk(v);
        }
    };

    private void CAPWD_Dialog() {
        View v = localInflater.inflate(R.layout.order_tppwd, null);
        final UserInfo userInfo = getSelectedUser();

        // With long-touch display enabled, the plain password field is hidden and a field with a
        // show-password control is added in its place. ET_TPWD then points at that new field.
        if (accInfo.isLongTouchShowPw) {
            View view = createLayoutShowPW();
            ET_TPWD = (EditText) view.findViewById(R.id.et_show_mp);
            ET_TPWD.setMinEms(6);
            v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            ((LinearLayout) v.findViewById(R.id.layout_et_tpwd_eye)).addView(view);
            ((LinearLayout) v.findViewById(R.id.layout_et_tpwd_eye)).setVisibility(View.VISIBLE);
        } else {
            ET_TPWD = (EditText) v.findViewById(R.id.ET_TPWD);
        }
        if (accInfo.getTPProdID().equals("ESUN")) {
            ET_TPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        // In certificate-password mode a password that was saved earlier is filled in and the
        // remember box is ticked.
        if (TPParameters.getInstance().getCAPWD() == 1) {
            TextView CA_TV_TPWD = (TextView) v.findViewById(R.id.TV_TPWD);
            CA_TV_TPWD.setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
            ET_TPWD.setHint(ACCInfo.getMessage("CA_MP"));
            if (!(userInfo.getCAPWD()).equals("")) {
                ET_TPWD.setText(userInfo.getCAPWD());
                ((CheckBox) v.findViewById(R.id.CB_TPWD)).setChecked(true);
            }
        }
        final CheckBox cbTpwd = (CheckBox) v.findViewById(R.id.CB_TPWD);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("輸入憑證密碼");
        builder.setView(v);
        builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // When a certificate password is required, an empty entry is refused. A non-empty
                // entry must match the password stored for this product and user, otherwise the
                // order is not sent.
                if (TPParameters.getInstance().getCAPWD() == 0
                        || ET_TPWD.getText().length() > 0) {
                    if(
                            ! ET_TPWD.getText().toString().equals(DB_Utility.getPassword(activity, accInfo.getTPProdID(), getSelectedUser().getID()))){
                        showToast(ACCInfo.getMessage("O_CAPWD_W"));
                        clearflag();
                        return;
                    }
                    // The password is kept on the user only when the remember box is ticked.
                    if (cbTpwd != null && cbTpwd.isChecked()) {
                        getSelectedUser().setCAPWD(ET_TPWD.getText().toString());
                    }
                    SendOrder();
                } else {
                    clearflag();
                    showToast(ACCInfo.getMessage("O_TPPWD_W"));
                }
            }
        });
        builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                clearflag();
            }
        });
        // Back also resets the order flags. Returning false lets the dialog still handle the key
        // and close.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearflag();
                }
                return false;
            }
        });
        builder.show();
    }

    /**
     * Selects the product whose code matches, ignoring case, and returns true. When no code
     * matches, it shows the unavailable-product alert and returns false. Temp equals the array
     * length only when every entry failed to match.
     */
    private boolean CheckProductSet(String code) {
        boolean rtn = false;
        int Temp = 0;
        for (int i = 0; i < fo_products_code.length; i++) {
            if (code.equalsIgnoreCase(fo_products_code[i])) {
                FO_PRODUCTS.setSelection(i);
                break;
            } else
                Temp++;
        }
        if (fo_products_code.length == Temp) {
            showSimpleAlertDialog(ACCInfo.getMessage("FO_STOCK_UNAVAILBLE"));
        } else
            rtn = true;
        return rtn;
    }

    /**
     * Puts the two legs in the order each strategy expects by swapping them through SwitchOption.
     * Each array holds buy/sell, month, strike and call/put. Price spread: calls need the lower
     * strike first, puts the higher one.
     */
    private void CheckStrategySetup(String strategy, TradeInfo tradeInfo) {
        String[] aryOne = new String[4];
        String[] aryTwo = new String[4];
        aryOne[0] = tradeInfo.getBS();
        aryTwo[0] = tradeInfo.getBS2();
        aryOne[1] = tradeInfo.getFODATE();
        aryTwo[1] = tradeInfo.getFODATE2();
        aryOne[2] = tradeInfo.getSTPRICE();
        aryTwo[2] = tradeInfo.getSTPRICE2();
        aryOne[3] = tradeInfo.getCAPU();
        aryTwo[3] = tradeInfo.getCAPU2();
        if (strategy.equals("價格價差")) {
            if (Double.parseDouble(aryOne[2]) < Double.parseDouble(aryTwo[2]) && aryOne[3].equals("C")) {
                SwitchOption(aryOne, aryTwo, tradeInfo);
            } else if (Double.parseDouble(aryOne[2]) > Double.parseDouble(aryTwo[2]) && aryOne[3].equals("P")) {
                SwitchOption(aryOne, aryTwo, tradeInfo);
            }
        } else if (strategy.equals("跨月價差")) {
            String temp = aryOne[1];
            // Months become comparable 8-digit numbers. A 6-digit month gets "03" appended, and a
            // weekly code has W replaced by 0. For example, 202406 becomes 20240603, which is
            // compared with 2024W201 read as 20240201, so the earlier month goes first.
            if (temp.length() == 6) {
                temp += "03";
            } else if (temp.length() == 8) {
                temp = temp.replace("W", "0");
            }
            String temp2 = aryTwo[1];
            if (temp2.length() == 6) {
                temp2 += "03";
            } else if (temp2.length() == 8) {
                temp2 = temp2.replace("W", "0");
            }
            if (Double.parseDouble(temp) > Double.parseDouble(temp2)) {
                SwitchOption(aryOne, aryTwo, tradeInfo);
            }
        } else if (strategy.equals("跨式組合")) {
            // The combination strategies put the call leg first.
            if (aryOne[3].equals("P") && aryTwo[3].equals("C")) {
                SwitchOption(aryOne, aryTwo, tradeInfo);
            }
        } else if (strategy.equals("勒式組合")) {
            if (aryOne[3].equals("P") && aryTwo[3].equals("C")) {
                SwitchOption(aryOne, aryTwo, tradeInfo);
            }
        } else if (strategy.equals("轉換/逆轉組合")) {
            if (aryOne[3].equals("P") && aryTwo[3].equals("C")) {
                SwitchOption(aryOne, aryTwo, tradeInfo);
            }
        }
    }

    private void ClearViewData() {
        if(FO_ORDERKIND != null)
            cleanView(FO_ORDERKIND.getSelectedItemPosition());

        // For overseas orders the order condition is reset and the kind goes back to the first
        // entry.
        if(isOSS) {
            SetupORCN();
            FO_KIND.setSelection(0);
        }

        if (TV_EXCHANGE != null && exchange_parent != null) {
            exchange_parent.setVisibility(View.GONE);
        }

        settingUpData(true);
    }
}
