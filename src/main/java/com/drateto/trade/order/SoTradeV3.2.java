package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.classic.Utility;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.utility.DialogUtility;
import java.util.Hashtable;

public class SoTradeV3 extends BaseTrade implements ICallback, IStockEditText {

    private StockEditText ET_ITEM_INPUT;
    private TextView TV_UNIT;
    private TextView TV_COMMENT;
    private Button BTN_GetPrice;

    // 確認訊息內容, 格式為 "訊息:確定鍵,功能碼;取消鍵,..."
    protected String[] confirmMessages;
    protected String confirmFuncCode;

    private Hashtable<String, String> TradeWarningTable;

    private boolean isAlert = false;
    private String[] PNUM = null;

    protected boolean isLimitUpClicked = false;
    private boolean isEmergingStock;
    protected boolean isBfsaOrder = false;

    private SO_Setup so;
    private String SEC_CODE = "";

	private boolean isClickedItemInput = false;
    private boolean isInput = false;

    protected PriceDetailView priceDetailView = null;

    private boolean isWaitingForTPQuery3007Callback = false;

    private void CheckDLG(AccountsObject obj) {
        if (confirmMessages == null) {
            return;
        }
        String[] title = confirmMessages[0].split(":");
        String msg = title[0];
        String[] sb = title[1].split(";");
        String[] b = sb[0].split(",");
        String b1 = b[0];
        confirmFuncCode = b[1];

        String[] c = sb[1].split(",");
        String c1 = c[0];
        String c2 = c[1];
        new AlertDialog.Builder(activity)
                .setTitle("確認訊息")
                .setMessage(msg)
                .setPositiveButton(b1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (obj.hasFuncCommand(confirmFuncCode)) {
                            showProgressDialog("委託單送出處理中...");
                            unsetValue = PublishTelegram.getInstance()
                                    .send("p", "TP_SERVER",
                                            accInfo.getTPProdID(),
                                            (String) obj.getLink_Func().get(confirmFuncCode), SoTradeV3.this);
                            NetworkManager.getInstance().removeObserver(
                                    telegramObserver);
                        }
                    }
                })
                .setNegativeButton(c1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearflag();// 沿用上一個動作為清除資料
                    }
                }).setCancelable(false).show();
    }

    /*檢查 是否為新上市櫃ETF*/
    private boolean CheckFirstETF() {
        if (so.isFirstETF()) {
            if (stockItem != null) {
                if (stockItem.upPrice.startsWith("9999") || stockItem.upPrice.startsWith("9995")) {
                    if (stockItem.downPrice.equals("0.01")) {
                        if (stockItem.marketType.equals("01") || stockItem.marketType.equals("02")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void CheckSecOption() {
        String secName = "";
        LinearLayout Layout_SEC = (LinearLayout) orderView.findViewById(R.id.Layout_SEC);
        if (accInfo.getSECOPTION()) {// 選單有此功能才需加入此欄位
            if (null != stockItem.emergingRecommendSecurities) {// 有撈券
                String[] SEC_NAME = getSeMmenu(1);
                String[] CODE_NAME = getSeMmenu(0);

                String orderSecCode = ACCInfo.getMessage("ORDER_EM_SEC");
                if ((orderSecCode.length() == 0)) {
                    secName = SEC_NAME[0];
                    SEC_CODE = CODE_NAME[0];
                } else {
                    for (int i = 0; i < SEC_NAME.length; ++i) {
                        if (orderSecCode.length() > 0 && SEC_NAME[i].contains(orderSecCode)) {
                            secName = SEC_NAME[i];
                            SEC_CODE = CODE_NAME[i];
                            break;
                        }
                    }
                }
            }

            if (null != Layout_SEC) {
                Layout_SEC.setVisibility(View.VISIBLE);// 錄券商的訊息
                TextView Tv_Sec = (TextView) orderView.findViewById(R.id.TV_Sec);
                if (null != Tv_Sec) {
                    Tv_Sec.setText(secName);
                }

                Button but_SEC = (Button) orderView.findViewById(R.id.But_SelectSEC);
                if (null != but_SEC) {
                    but_SEC.setOnClickListener(btn_selectsec);
                }
            }
        } else {
            if (null != Layout_SEC) {
                Layout_SEC.setVisibility(View.GONE);// 沒有選單的話不顯示
            }
        }
    }

    private void ClearViewData() {// 清除上一次交易的資料
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

        stockItem = null;
        spareNames = null;
        if (dayTradeImageView != null) {
            dayTradeImageView.setVisibility(View.GONE);
        }
        ET_ITEM_INPUT.setText("");
        stockNameView.setText("");
        TV_UNIT.setText("");
        TV_COMMENT.setText("");
        BTN_GetPrice.setEnabled(false);
        priceSeekBar.setEnable(true);
        orderView.findViewById(R.id.so_layout_firstsell).setVisibility(View.GONE);

        ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
                .check(R.id.RB_Normal);
        clearPrice();
        onAccountChanged();
        this.resetDefaultKind();
        if (orderSetupEnabled && orderBox.getSwitchStatu() && !spareFlag0) {
            this.resetDefaultBS();
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
                    .check(R.id.RB_Normal);
            ((RadioButton) orderView.findViewById(R.id.RB_PayLoan))
                    .setEnabled(true);
            ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(true);
        }
        resetDefaultVOL();
        setLoanInfoText(null);
        BTN_GetPrice.setText(getActivity().getString(R.string.title_getnowprice));

        orderView.findViewById(R.id.tv_curr).setVisibility(View.GONE);
        orderView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);
        bestFiveView.invalidate();
        priceDetailView.clearUpData();
        isLimitUpClicked = false;
        isInput = false;
        isClickedItemInput = true;
        isBfsaOrder = false;
        setSellDayTradeCheckVisible(false);
        onLoanDataChanged(false);
    }

    private void ComfirmDialog() {
        caDialog = (DratetoDialog) DialogUtility
                .showCustomAlertDialog(activity).setView(headerView)
                .setTitle("委託確認").setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface d, int which) {
                                ET_ITEM_INPUT
                                        .setOnFocusChangeListener(null);
                                if (TradeUtility.getInstance().isFastDoubleClick()) {
                                    clearflag();
                                    return;
                                }
                                if (confirming == false) {
                                    confirming = true;
                                    if (TPParameters.getInstance()
                                            .getTPWD() == 1) {
                                        String key = TPUtil
                                                .getSQLiteKey(
                                                        "HideTradeDialog",
                                                        userGroup
                                                                .getMapUserInfo()
                                                                .getID());
                                        if (DB_Utility.getPreference(activity, key) != null) {
                                            String pwdKey = TPUtil.getSQLiteKey(
                                                    "TWPD",
                                                    userGroup
                                                            .getMapUserInfo()
                                                            .getID());
                                            tradeInfo
                                                    .setTPpwd(IOUtility
                                                            .readString(DB_Utility
                                                                    .getPreference(
                                                                            activity,
                                                                            pwdKey)));
                                            SendOrder();
                                        } else {
                                            TPPWD_Dialog();
                                        }
                                    } else if (TPParameters.getInstance()
                                            .getCAPWD() != 0) {
                                        CAPWD_Dialog();
                                    } else {
                                        SendOrder();
                                    }
                                }
                            }
                        })
                .setNegativeButton(messageProperties.getProperty("CANCEL", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearflag();// 沿用上一個動作為清除資料
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下物理按鍵 對話框不見後按鈕要解鎖
                            clearflag();// 沿用上一個動作為清除資料
                        }
                        return false;
                    }
                }).create();

        caDialog.show();
    }

    private void JumpOrder(final String msg) {// 跳轉委託清單
        Logger.debug("DOTradeV2::JumpOrder(" + msg + ")");
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resetAfterOrder();
                            }
                        })
                .setNegativeButton("查詢委託",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AccountsDetail.LISTMODE = 0;
                                AccountsDetail.GOFUNCSTR = "@W3005";
                                AccountDetailHelper.create(functionHost).forward(100121, "@W3005");
                            }
                        }).show();
    }

    @SuppressLint("InflateParams")
    private void ORDER_PASSWORD_Dialog() {
        final View tppwdView = LayoutInflater.from(activity).inflate(
                R.layout.order_tppwd, null, false);
        tppwdView.findViewById(R.id.CB_TPWD).setVisibility(View.GONE);
        ((TextView) tppwdView.findViewById(R.id.TV_TPWD))
                .setText(ACCInfo.getMessage("TRANSACTION_PWD_TEXT"));
        ((EditText) tppwdView.findViewById(R.id.ET_TPWD))
                .setHint(ACCInfo.getMessage("TRANSACTION_PWD_EDIT"));

        // 顯示密碼的勾選框
        if (accInfo.isOrderPwShow) {
            CheckBox cb = new CheckBox(activity);
            cb.setTextColor(Color.WHITE);
            cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getDimensionPixelSize(activity, 16));
            cb.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final int cursor = ((EditText) tppwdView.findViewById(R.id.ET_TPWD)).getSelectionStart();
                    if (isChecked) {
                        ((EditText) tppwdView.findViewById(R.id.ET_TPWD)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        ((EditText) tppwdView.findViewById(R.id.ET_TPWD)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    ((EditText) tppwdView.findViewById(R.id.ET_TPWD)).setSelection(cursor);
                }
            });
            LinearLayout tmpLayout = new LinearLayout(activity);
            tmpLayout.addView(cb);
            ((LinearLayout) tppwdView.findViewById(R.id.order_tppwd)).addView(tmpLayout);
        }

        TextView explanationTV = new TextView(activity);
        explanationTV.setTextAppearance(activity,
                android.R.style.TextAppearance_Medium);
        explanationTV.setText(ACCInfo.getMessage("EXPLANATION_TRANSACTION_PWD"));
        explanationTV.setTextColor(Color.YELLOW);
        explanationTV.setGravity(Gravity.CENTER);
        ((LinearLayout) tppwdView.findViewById(R.id.order_tppwd)).addView(explanationTV);

        final String TWPDKEY = Utility.getSQLiteKey("TWPD", userInfo.getID());
        TextView title = new TextView(activity);
        title.setText(ACCInfo.getMessage("TRANSACTION_PWD_TITLE"));
        title.setTextAppearance(activity,android.R.style.TextAppearance_Large);
        title.setGravity(Gravity.CENTER);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(title);
        builder.setView(tppwdView);

        // 設定交易密碼完成按鈕文字、實作內容
        final AlertDialog.Builder tmpBuilder = builder
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                EditText editText = (EditText) tppwdView.findViewById(R.id.ET_TPWD);
                                CheckBox cb = (CheckBox) tppwdView.findViewById(R.id.CB_TPWD);

                                if (editText != null) {
                                    tradeInfo.setTPpwd(editText.getText().toString().trim());
                                }

                                if (TPParameters.getInstance().getTPWD() != 0 && editText != null) {
                                    if (cb != null && cb.isChecked()) {
                                        DB_Utility.setPreference(activity, TWPDKEY, editText.getText().toString().getBytes());
                                    } else {
                                        DB_Utility.deletePreference(activity, TWPDKEY);
                                    }
                                }

                                if (userInfo.getPWD().equals("")) {
                                    showToast(ACCInfo.getMessage("O_TPPWD_W"));
                                    ORDER_PASSWORD_Dialog();
                                } else {
                                    if (editText != null && !userInfo.getPWD().equals(editText.getText().toString().trim())) {
                                        showToast("交易密碼錯誤");
                                        ORDER_PASSWORD_Dialog();
                                    } else if (editText != null && userInfo.getPWD().equals(editText.getText().toString().trim())) {
                                        if (OrderBoxV2.isORDER_PASSWORD_STATUS_one && orderBox.getOrderPasswordStatus().equals("3")) {
                                            OrderBoxV2.isORDER_PASSWORD_STATUS_one = false;
                                        }
                                        SendOrder();
                                    }
                                }
                            }
                        });
        // 設定交易密碼取消按鈕文字、實作內容
        tmpBuilder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearflag();// 沿用上一個動作為清除資料
                    }
                });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下物理按鍵 對話框不見後按鈕要解鎖
                    clearflag();// 沿用上一個動作為清除資料
                }
                return false;
            }
        });
        builder.show();
    }

    private void PushStock(String itemCode) {
        PublishTelegram.getInstance().register("P", itemCode);
        if (!NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().addObserver(telegramObserver);
        }
    }

    private void QueryLoanTicket() {
        userInfo = userGroup.getMapUserInfo();

        if (userInfo == null || !userInfo.getSelectSCUserDetailInfo().isAvailableLoan()) {
            Toast.makeText(activity, "此帳號不可信用交易!",Toast.LENGTH_LONG).show();
            ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
        } else {
            TPQuery3007("2", "");
        }
    }

    private void SendTPCommand() {// 下單程式
        String CurrentPayTypeAC = userInfo.getSelectSCUserDetailInfo().getAC();

        if (tradeInfo.getText_Account().contains(CurrentPayTypeAC) && confirming
                && !tradeInfo.getVol().equals("")) {

            String s = TPTelegram.doTradeNew(userInfo, tradeInfo, CommonInfo.getSN(),
                    PhoneInfo.imei, CommonUtility.getMargin(), "G:"+tpProdId);

            tradeInfo.setVol("");
            unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER",
                    accInfo.getTPProdID(), s, this);
        } else {
            if (!tradeInfo.getText_Account().contains(CurrentPayTypeAC)) {
                showAlert("下單程式失敗,下單帳號[" + CurrentPayTypeAC + "]");
            } else {
                showAlert("下單程式失敗,請確認您的憑證是否正常!!");
            }

            clearflag();
            stopProgressDialog();
        }
    }

    private void SetP0_P9(TradeInfo tradeInfo) {
        if (PNUM == null) {
            return;
        }

        for (int i = 0; i < PNUM.length; ++i) {
            switch (i) {
                case 0:
                    tradeInfo.setP0(PNUM[i]);
                    break;
                case 1:
                    tradeInfo.setP1(PNUM[i]);
                    break;
                case 2:
                    tradeInfo.setP2(PNUM[i]);
                    break;
                case 3:
                    tradeInfo.setP3(PNUM[i]);
                    break;
                case 4:
                    tradeInfo.setP4(PNUM[i]);
                    break;
                case 5:
                    tradeInfo.setP5(PNUM[i]);
                    break;
                case 6:
                    tradeInfo.setP6(PNUM[i]);
                    break;
                case 7:
                    tradeInfo.setP7(PNUM[i]);
                    break;
                case 8:
                    tradeInfo.setP8(PNUM[i]);
                    break;
                case 9:
                    tradeInfo.setP9(PNUM[i]);
                    break;
            }
        }
    }

    private void SetupDefBS(String s) {
        RadioButton rbBuy = (RadioButton) orderView.findViewById(R.id.s_rb_buy);
        RadioButton rbSell = (RadioButton) orderView.findViewById(R.id.s_rb_sell);
        if (s.equals("1")) {
            rbBuy.setChecked(true);
            rbSell.setChecked(false);
            orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
            priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
        } else if (s.equals("2")) {
            rbBuy.setChecked(false);
            rbSell.setChecked(true);
            orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
            priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
        } else {
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(null);
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(rg_BS);
            orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
            priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
        }
    }

    private void SetupOSSData() {
        if (orderSetupEnabled) {
            resetDefaultVOL();
            if (stockItem != null && stockItem.marketType != null
                    && stockItem.marketType.equals("06")) {
                if (!isEmergingStock) {
                    ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
                }
            } else {
                resetDefaultKind();
            }
        } else {
            ((EditText) orderView.findViewById(R.id.ET_VOL)).setText("1");
        }
    }

    private void ShowEmergingStockView(boolean show) {
        LinearLayout layoutTrade = (LinearLayout) orderView.findViewById(R.id.so_layout_trade);
        RadioButton after = (RadioButton) orderView.findViewById(R.id.RB_After);
        RadioButton share = (RadioButton) orderView.findViewById(R.id.RB_Share);
        if (show) {
            layoutTrade.setVisibility(View.VISIBLE);
            after.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
        } else {
            layoutTrade.setVisibility(View.GONE);
            after.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
        }
    }

    private void ShowStockAlert() {
        if (isAlert) {
            isAlert = false;

            WebView alertWeb = new DratetoWebView(activity);
            String msg = stockItem.alarmProductExplain;
            alertWeb.loadDataWithBaseURL("about:blank", wrapHtml(ReadCSS(), msg), "text/html", "utf-8", null);

            new AlertDialog.Builder(activity)
                    .setTitle("個股狀態提示")
                    .setView(alertWeb)
                    .setPositiveButton("確定", null).show();
        }
    }

    private void ShowStockWarningMessage() {
        if (TradeWarningTable != null
                && (!TextUtils.isEmpty(TradeWarningTable.get("TITLE"))
                && !TextUtils.isEmpty(TradeWarningTable.get("MESSAGE")))) {
            DialogHelper.showAlertDialog(getActivity(),
                    TradeWarningTable.get("TITLE"),
                    Html.fromHtml(TradeWarningTable.get("MESSAGE")));
        }
    }

    private void TPQuery3007(String value1, String value2) {
        if (stockItem == null) {
            return;
        }

        if (isWaitingForTPQuery3007Callback) {
            return;
        }

        showProgressDialog("取得融資券資料中...");

        UserInfo obj = userGroup.getMapUserInfo();

        String s = TPTelegram.searchLoan(obj.getID(), obj.getPWD(),
                obj.getSelectSCUserDetailInfo().getBID(),
                obj.getSelectSCUserDetailInfo().getAC(),
                stockItem.code, obj.getKEY(), value1, value2, CommonInfo.getSN(),
                ACCInfo.getInstance().getPhoneIP(), PhoneInfo.imei, CommonUtility.getMargin(), tpProdId);
        unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER",
                accInfo.getTPProdID(), s, this);
        isWaitingForTPQuery3007Callback = true;
    }
}
