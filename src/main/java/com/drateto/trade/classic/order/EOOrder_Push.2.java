package com.drateto.trade.classic.order;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.setup.EO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;

public class EOOrder_Push extends BaseFragment implements ICallback, IObserver {
    private UserGroup group;
    private ACCInfo accInfo;
    private TradeUtility tu;
    private TradeInfo ti;
    private EO_Setup eo;

    private String selected_order_mode;
    private String OVERSEAS_OPTIONS;

    private static View OrderEOView;
    private View strategyView;
    private View checkView;

    private Spinner EO_PRICETYPE;

    private EditText ETPRICE, ETPRICE_M;

    private EOItem EItem;

    //價格類別
    private String[] pricetype_list = {"限價", "市價", "停損限價", "停損市價"};
    
    private String[] fo_o_list;
    private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();
    private Queue<Integer> pick_P1 = new LinkedList<Integer>();
    private boolean MCHECK = false;

    private STKItem[] stk;
    private String exname = "";
    private String SelectID = "";
    private boolean isDayTradable;
    private OrderBoxV2 oss = null;
    private boolean isOSS = false;

    //確認柵欄，防止按太快一次送出兩次下單委託
    private boolean isOrdering = false;
    private boolean isComfirm = false;

    private boolean isClearOrderParams = false;

    //商品選擇對話框
    private View.OnClickListener btn_o_setup_date = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            // The product dialog opens only after the month list has arrived. Until then the user
            // is told to try again.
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

                for (int i = 0; i < fo_o_list.length; i++) {
                    // Each month code is split after its fourth character for display, so "123456"
                    // shows as "1234/56". This needs every entry in fo_o_list to be at least four
                    // characters long. The spinner listener removes the "/" again to get back the
                    // key used in fo_o_price.
                    tmp[i] = fo_o_list[i].substring(0, 4) + "/" + fo_o_list[i].substring(4);
                }

                ArrayAdapter adapter = setupAdapter(tmp);

                ((Spinner) strategyView.findViewById(R.id.Spinner_M1)).setAdapter(adapter);

                initSettingView();

                //動作監聽
                ((Spinner) strategyView.findViewById(R.id.Spinner_M1)).setOnItemSelectedListener(listen_Spinner_M);
                putData();

                StringBuffer sb = new StringBuffer("商品選擇");
                Window d = new AlertDialog.Builder(activity).setTitle(sb).setView(strategyView)
                        .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The quote request is sent only when checkOrder returns a
                                // non-empty ID. The reply comes back to this fragment through its
                                // callback.
                                SelectID = checkOrder();
                                if (SelectID != null && !SelectID.equals("")) {
                                    function.showProgressDialog();
                                    PublishTelegram.getInstance().send("E",
                                            FunctionTelegram.getInstance().getEOSTK(SelectID), EOOrder_Push.this);
                                }
                            }
                        }).show().getWindow();
                // The dialog is widened to the full screen width after show(), because the
                // window's layout parameters can only be changed once it exists.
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
            if (parent.getId() == R.id.Spinner_M1) {
                if (((Spinner) strategyView.findViewById(R.id.Spinner_P1)).isShown()) {
                    // The key is the displayed month with "/" removed, so it must match the
                    // fo_o_price key exactly. The strike list is rebuilt only while Spinner_P1 is
                    // visible.
                    ArrayAdapter adapter = setupAdapter((Object[]) fo_o_price.get(((Spinner) strategyView.findViewById(R.id.Spinner_M1))
                            .getSelectedItem()
                            .toString()
                            .replace("/", "")));

                    ((Spinner) strategyView.findViewById(R.id.Spinner_P1)).setAdapter(adapter);
                    // pick_P1 holds strike positions waiting to be applied. Each month change uses
                    // at most one of them, so a queued position is applied once and then dropped.
                    if (!pick_P1.isEmpty()) {
                        ((Spinner) strategyView.findViewById(R.id.Spinner_P1))
                                .setSelection(pick_P1.poll());
                    }
                }
            } else if (parent.getId() == R.id.Spinner_M2) {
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
            // If the soft keyboard is still open, the order is not checked. The keyboard is hidden
            // and the user must tap again, so a half-committed edit is never read.
            if (inputManager.isActive(v)) {
                showSimpleAlertDialog("請再次執行動作!\n程式關閉虛擬鍵盤,避免系統錯誤");
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return;
            }
            // The tradability check runs only when exactly one non-null item is loaded.
            boolean isOsf = (stk != null && stk.length == 1 && stk[0] != null);
            if (isOsf) {
                String[] message = EO_Setup.getOsfTradeMessage(stk[0]);
                // Only an explicit "N" in the first slot blocks trading. A null array lets the
                // order go through. When the reason text is empty, the generic not-tradable
                // message is used instead.
                if (message != null && message[0].equals("N")) {
                    String msg = message[1];
                    if (msg == null || msg.equals("")) {
                        msg = ACCInfo.getMessage("ITEM_NOT_TRADABLE");
                    }
                    showSimpleAlertDialog(msg);
                    return;
                }
            }

            // isOrdering blocks a second submit while one is in progress. In this handler it is
            // cleared only when checkInput fails, so every later path that ends the order has to
            // clear it.
            if (!isOrdering) {
                isOrdering = true;

                if (!checkInput()) {
                    isOrdering = false;
                    return;
                }

                // From here on the summary text and the routing below read only from this
                // TradeInfo snapshot.
                ti = checkTradeData();
                
                /*
                 * 確認條款/或直接送出交易鎖，不準重複送出
                 * */
                checkView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);
                // Only for the CAP product is the summary tinted: pink for buy ("B") and light
                // green for sell ("S"). The text is forced to black so it stays readable on either
                // colour. Any other side value keeps the default background.
                if (accInfo.getTPProdID().equals("CAP")) {
                    if (ti.getBS().trim().equals("B")) {
                        checkView.setBackgroundColor(Color.rgb(254, 226, 227));

                    } else if (ti.getBS().trim().equals("S")) {
                        checkView.setBackgroundColor(Color.rgb(227, 255, 210));
                    }
                    ((TextView) checkView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
                }

                String content = "";
                content += "帳號：" + ti.getText_Account() + "\n";
                content += "交易所：" + exname + "\n";
                content += "商品：" + ti.getText_Stock() + "\n";
                content += "履約月：" + ti.getSDate() + "\n";
                content += "買賣：" + ti.getText_BS() + "\n";

                // Strike, call/put and position kind are listed only in overseas options mode.
                if (selected_order_mode.equals(OVERSEAS_OPTIONS)) {
                    content += "履約價：" + ti.getSTPRICE() + "\n";
                    content += "買賣權：" + ti.getText_FCP1() + "\n";
                    content += "倉別：" + ti.getText_FKIND() + "\n";
                }

                // The spinner position is used directly as an index into pricetype_list. The
                // spinner's entries must therefore stay in the same four-item order.
                content += "類別：" + pricetype_list[EO_PRICETYPE.getSelectedItemPosition()] + "\n";
                // The day-trade line appears only when day trading is allowed for the item, and
                // then it always shows yes or no.
                if (isDayTradable) {
                    if (((CheckBox) OrderEOView.findViewById(R.id.CB_RED)).isChecked()) {
                        content += "當沖：是\n";
                    } else {
                        content += "當沖：否\n";
                    }
                }
                // A market price, or a price entered without MCHECK, is shown as it is. With
                // MCHECK on, the price is followed by its two extra price parts, written as
                // third/second.
                if (ti.getText_Price().equals("市價")) {
                    content += "價格：" + ti.getText_Price() + "\n";
                } else if (!MCHECK) {
                    content += "價格：" + ti.getText_Price() + "\n";
                } else {
                    content += "價格：" + ti.getText_Price() + " " + ti.getEORDERPRICE3() + "/" + ti.getEORDERPRICE2() + "\n";
                }

                if (MCHECK) {
                    // A touch price with both extra parts is shown as "1 3/2". If only the first
                    // part is set, it is shown alone. An empty first part leaves out the touch
                    // line entirely.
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

                // The LinearLayout02 block is taken out of the confirmation layout before the
                // dialog is built.
                LinearLayout layout = (LinearLayout) checkView.findViewById(R.id.LinearLayout02);
                ((ViewGroup) layout.getParent()).removeView(layout);

                // Without an order box, confirmation always goes through ComfirmDialog. With one,
                // the box's confirm status decides whether to ask first or to go straight to
                // password handling.
                if (isOSS) {
                    if (oss.getComfirmStatu()) {
                        ComfirmDialog();
                    } else {
                        // isComfirm makes sure the password or send branch starts only once per
                        // confirmation.
                        if (!isComfirm) {
                            isComfirm = true;
                            ACCInfo.getInstance();
                            if (oss != null && oss.isEnable(14)) {
                                // Password status "1" sends with no prompt and "2" always prompts.
                                // "3" prompts only while the shared one-time flag is set. Any
                                // other value does nothing.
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
                                // Trade-password mode needs both the global TPWD setting equal to
                                // 1 and the account allowing it for this order type.
                                if (TPParameters.getInstance().getTPWD() == 1
                                        && accInfo.isEOUseTPWD()) {
                                    String sqliteKey = TPUtil.getSQLiteKey("HideTradeDialog",
                                            group.getMapUserInfo().getID());
                                    // If a stored preference exists under the HideTradeDialog key,
                                    // the saved trade password is loaded and the order is sent
                                    // without asking. Otherwise the password dialog is shown.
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

            if (ET_UNIT.getText() != null) {
                if (ET_UNIT.getText().toString().trim().equals("")) {
                    // An empty quantity is reset to 1.
                    ET_UNIT.setText("1");
                } else {
                    // The text must be a plain integer, or parseInt throws.
                    int num = Integer.parseInt(ET_UNIT.getText().toString());
                    // The quantity never goes below 1. For example, 1 stays 1 and 5 becomes 4.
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
            // With MCHECK on, minus acts on the extra price field ETPRICE_M, stepping it down by
            // the tick JPOS through sub_greaterThanO. With MCHECK off, it steps the main price.
            if (MCHECK) {
                if (ETPRICE.getText() != null) {
                    if (ETPRICE.getText().toString().trim().equals("")) {
                        ETPRICE.setText("1");
                    } else {

                        if (!ETPRICE.getText().toString().equals("市價")) {
                            // An empty extra part counts as 0, so BigDecimal below always gets a
                            // number.
                            if (ETPRICE_M.getText().toString().equals("")) {
                                ETPRICE_M.setText("0");
                            }

                            // 取得移動點數
                            String mPrice = ETPRICE_M.getText().toString();
                            BigDecimal mBigDecimal = new BigDecimal(mPrice);
                            String result = "";
                            if (mBigDecimal.doubleValue() >= 0 && EItem != null && EItem.JPOS != null) {
                                // When the extra part is 0, it wraps around to MPRICE minus one
                                // tick. At the same time the integer part of the main price is cut
                                // to a whole number and lowered by 1, so "12.5" with part 0
                                // becomes "11".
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

                            // A whole-number result written with zero decimals loses them, so
                            // "5.00" becomes "5". A value such as "5.50" is left as it is.
                            if (result.matches("^\\d+\\.[0]+$")) {
                                int start2 = result.indexOf(".");
                                result = result.substring(0, start2);
                            }
                            // If the step above did not run, result is still "" and the extra
                            // field is cleared.
                            ETPRICE_M.setText(result);
                        }

                    }
                }
            } else {
                if (ETPRICE.getText() != null) {
                    if (ETPRICE.getText().toString().trim().equals("")) {
                        ETPRICE.setText("1");
                    } else {
                        if (!ETPRICE.getText().toString().trim().equals("市價")) {

                            String price = ETPRICE.getText().toString();

                            // With no item loaded there is no tick, and the price is written back
                            // unchanged.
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

}
