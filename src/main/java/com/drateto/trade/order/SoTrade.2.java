package com.drateto.trade.order;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.classic.Utility;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

public class SoTrade extends BaseTrade implements ICallback {
    private Button BTN_GetPrice;

    private String[] DLG;

    private String[] PNUM = null;

    private boolean isEmergingStock;

    private String NMSG, YMSG, SEC_CODE;

    private SO_Setup so;

    private TextView TV_COMMENT, TV_UNIT;

    private View.OnClickListener btn_selectsec;

    private RadioGroup.OnCheckedChangeListener rg_BS;

    /**
     * Returns true only for a day-trade flag of "2" or "3". It also refreshes userInfo from
     * userGroup as a side effect, which callers may rely on.
     */
    private boolean ACCCanFistSell() {
        this.userInfo = this.userGroup.getMapUserInfo();
        if (this.userInfo.getSelectSCUserDetailInfo().getSTKDayTradeFlag().equals("2") || this.userInfo.getSelectSCUserDetailInfo().getSTKDayTradeFlag().equals("3"))
            return true;
        return false;
    }

    private void CheckDLG(final AccountsObject acc) {
        if (this.DLG == null)
            return;

        // DLG[0] must have the form "title:yesLabel,yesCmd;noLabel,noCmd"; a missing ':' , ';' or
        // ',' throws ArrayIndexOutOfBoundsException here or below. Only the first entry of DLG is
        // used.
        final String[] DLGDETAIL = this.DLG[0].split(":");
        final String TMSG = DLGDETAIL[0];
        final String[] subMsgs = DLGDETAIL[1].split(";");

        final String[] subDetail = subMsgs[0].split(",");
        final String YESButton = subDetail[0];
        // The command keys are kept in fields so the positive-button listener reads them when it
        // is clicked, not when the dialog is built.
        this.YMSG = subDetail[1];

        final String[] subNdetail = subMsgs[1].split(",");
        final String NOButton = subNdetail[0];
        this.NMSG = subNdetail[1];

        new AlertDialog.Builder(this.activity)
                .setTitle("確認訊息")
                .setMessage(TMSG)
                .setPositiveButton(YESButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The telegram is sent only when the account maps YMSG to a
                                // function command; otherwise pressing the yes button just closes
                                // the dialog.
                                if (acc.hasFuncCommand(SoTrade.this.YMSG)) {
                                    SoTrade.this.showProgressDialog("委託單送出處理中...");
                                    SoTrade.this.unsetValue = PublishTelegram
                                            .getInstance()
                                            .send("p",
                                                    "TP_SERVER",
                                                    SoTrade.this.accInfo
                                                            .getTPProdID(),
                                                    (String) acc.getLink_Func().get(
                                                            SoTrade.this.YMSG),
                                                    SoTrade.this);

                                    // The quote observer is detached after the order telegram goes
                                    // out, so price pushes stop updating the form while the order
                                    // is in flight.
                                    NetworkManager.getInstance().removeObserver(SoTrade.this.telegramObserver);
                                }
                            }
                        })
                .setNegativeButton(NOButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    /**
     * True only when first-ETF handling is on and the quote carries the pattern tested below: an
     * up price starting with "9999" or "9995", a down price of exactly "0.01", and market type
     * "01" or "02". A null stockItem gives false.
     */
    private boolean CheckFirstETF() {
        if (this.so.isFirstETF())
            if ((this.stockItem != null)
                    && ((this.stockItem.upPrice.startsWith("9999")) || (this.stockItem.upPrice.startsWith("9995")))
                    && (this.stockItem.downPrice.equals("0.01")) && ((this.stockItem.marketType.equals("01"))
                    || (this.stockItem.marketType.equals("02"))))
                return true;
        return false;
    }

    /**
     * Shows the securities-firm selector row only when the account enables it. With a keyword set,
     * SEC_CODE stays unchanged if no menu entry contains it, and the label is left empty.
     */
    private void CheckSecOption() {
        LinearLayout layout = (LinearLayout) this.orderView.findViewById(R.id.Layout_SEC);
        if (this.accInfo.getSECOPTION()) {
            String showStr = "";
            if (this.stockItem.emergingRecommendSecurities != null) {
                String[] menus = getSeMmenu(1);
                String[] codes = getSeMmenu(0);

                String keyWord = ACCInfo.getMessage("ORDER_EM_SEC");
                // An empty keyword falls back to the first menu entry, so getSeMmenu must return
                // at least one item here.
                if (keyWord.length() == 0) {
                    showStr = menus[0];
                    this.SEC_CODE = codes[0];
                } else {
                    for (int i = 0; i < menus.length; i++) {
                        if (keyWord.length() > 0)
                            if (menus[i].contains(keyWord)) {
                                showStr = menus[i];
                                this.SEC_CODE = codes[i];
                                break;
                            }
                    }
                }
            }
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);

                TextView tv = (TextView) this.orderView.findViewById(R.id.TV_Sec);
                if (tv != null) {
                    tv.setText(showStr);
                }
                Button btn = (Button) this.orderView
                        .findViewById(R.id.But_SelectSEC);
                if (btn != null) {
                    btn.setOnClickListener(this.btn_selectsec);
                }
            }
        } else if (layout != null)
            layout.setVisibility(View.GONE);
    }

    private boolean CheckSwitch() {
        return ((this.orderSetupEnabled) && (!this.statusInfo.getSwitchStatu()));
    }

    /**
     * The quote observer is removed before stockItem is nulled, so a late push cannot arrive for a
     * stock that has been cleared.
     */
    private void ClearViewData() {
        if (NetworkManager.getInstance().hasObserver(this.telegramObserver)) {
            NetworkManager.getInstance().removeObserver(this.telegramObserver);
        }
        this.stockItem = null;
        if (this.dayTradeImageView != null) this.dayTradeImageView.setVisibility(View.GONE);
        this.itemIdInput.setText("");
        this.stockNameView.setText("");
        this.TV_UNIT.setText("");
        this.TV_COMMENT.setText("");
        this.BTN_GetPrice.setEnabled(false);
        this.priceSeekBar.setEnable(true);
        ((RadioGroup) this.orderView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);
        if (this.bestQuote != null) {
            this.bestQuote.clearUpData();
        }
        clearPrice();
        // The account, kind, buy/sell and volume defaults are reapplied after the fields are
        // cleared, so the form returns to the account's initial state.
        onAccountChanged();
        resetDefaultKind();
        resetDefaultBS();
        resetDefaultVOL();
        setLoanInfoText(null);
        this.BTN_GetPrice.setText("現價");
        this.orderView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);
    }

    /**
     * The confirm dialog cannot be cancelled by an outside tap. Every exit (cancel, back key, a
     * fast double click) calls clearflag so the form can submit again.
     */
    private void ComfirmDialog() {
        this.caDialog = (DratetoDialog) DialogUtility
                .showCustomAlertDialog(this.activity)
                .setView(this.headerView)
                .setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                TradeUtility.getInstance();
                                // A rapid second tap is dropped and the flags are reset before the
                                // confirming guard is checked, so a double tap never sends two
                                // orders.
                                if (TradeUtility.isFastDoubleClick()) {
                                    SoTrade.this.clearflag();
                                    return;
                                }
                                // confirming stays true until clearflag runs, so the send path
                                // runs at most once per confirmation.
                                if (SoTrade.this.confirming) {
                                    return;
                                }
                                SoTrade.this.confirming = true;

                                // Trade-password mode goes first. When the hide-dialog preference
                                // exists for this user, the stored password is loaded and the
                                // order is sent without a prompt.
                                if (TPParameters.getInstance().getTPWD() == 1) // 交易密碼
                                {
                                    String tpwdKey = TPUtil.getSQLiteKey(
                                            "HideTradeDialog",
                                            SoTrade.this.userGroup.getMapUserInfo()
                                                    .getID());
                                    if (DB_Utility.getPreference(
                                            SoTrade.this.activity,
                                            tpwdKey) != null) {
                                        byte[] tradePwdBytes = DB_Utility
                                                .getPreference(
                                                        SoTrade.this.activity,
                                                        TPUtil.getSQLiteKey(
                                                                "TWPD",
                                                                SoTrade.this.userGroup
                                                                        .getMapUserInfo()
                                                                        .getID()));
                                        SoTrade.this.tradeInfo
                                                .setTPpwd(IOUtility
                                                        .readString(tradePwdBytes));
                                        SoTrade.this.SendOrder();
                                    } else {
                                        SoTrade.this.TPPWD_Dialog();
                                    }
                                } else if (TPParameters.getInstance()
                                        .getCAPWD() != 0)// 憑證
                                {
                                    SoTrade.this.CAPWD_Dialog();
                                } else {
                                    SoTrade.this.SendOrder();
                                }
                            }
                        })
                .setNegativeButton(
                        this.messageProperties.getProperty(
                                "CANCEL", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                SoTrade.this.clearflag();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent arg2) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK: {
                                SoTrade.this.clearflag();
                                break;
                            }
                        }
                        // Returning false lets the back key still close the dialog after the flags
                        // are cleared.
                        return false;
                    }
                }).create();
        this.caDialog.show();
    }

    private void JumpOrder(String msg) {
        new AlertDialog.Builder(this.activity).setMessage(msg)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        SoTrade.this.finishOrder();
                    }
                }).setNegativeButton("查詢委託", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // These statics are set before forwarding so the account detail screen opens the
                // order query list.
                AccountsDetail.LISTMODE = 0;
                AccountsDetail.GOFUNCSTR = "@W3005";
                AccountDetailHelper.create(SoTrade.this.functionHost).forward(100121, "@W3005");
            }
        })
                .show();
    }

    /**
     * Prompts for the order password and compares it with the user's stored password. A wrong or
     * unset password shows a toast and reopens this same dialog. Only a match sends the order.
     */
    private void ORDER_PASSWORD_Dialog() {

        final View dialogView = LayoutInflater.from(this.activity).inflate(
                R.layout.order_tppwd, null);
        final CheckBox m_CHB_TPWD = (CheckBox) dialogView
                .findViewById(R.id.CB_TPWD);
        m_CHB_TPWD.setVisibility(View.GONE);

        final TextView tw = (TextView) dialogView.findViewById(R.id.TV_TPWD);
        tw.setText(ACCInfo.getMessage("TRANSACTION_PWD_TEXT"));

        final EditText ET_TPWD = (EditText) dialogView.findViewById(R.id.ET_TPWD);
        ET_TPWD.setHint(ACCInfo.getMessage("TRANSACTION_PWD_EDIT"));

        if (this.accInfo.isOrderPwShow) {
            final CheckBox mCBTPWDShow = new CheckBox(this.activity);
            mCBTPWDShow.setTextColor(Color.WHITE);
            mCBTPWDShow.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getDimensionPixelSize(this.activity, 16));
            mCBTPWDShow.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
            mCBTPWDShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    int idx = ((EditText) dialogView.findViewById(R.id.ET_TPWD))
                            .getSelectionStart();
                    // 145 and 129 are the InputType values for visible text and for password text.
                    // The cursor position is saved first and restored afterwards, because changing
                    // the input type moves the caret.
                    if (isChecked) {
                        ((EditText) dialogView.findViewById(R.id.ET_TPWD)).setInputType(145);
                    } else {
                        ((EditText) dialogView.findViewById(R.id.ET_TPWD)).setInputType(129);
                    }
                    ((EditText) dialogView.findViewById(R.id.ET_TPWD)).setSelection(idx);

                }
            });

            final LinearLayout li = new LinearLayout(this.activity);
            li.addView(mCBTPWDShow);
            ((LinearLayout) dialogView.findViewById(R.id.order_tppwd)).addView(li);
        }

        final TextView twe = new TextView(this.activity);
        twe.setTextAppearance(this.activity,
                android.R.style.TextAppearance_Medium);
        twe.setText(ACCInfo.getMessage("EXPLANATION_TRANSACTION_PWD"));
        twe.setTextColor(Color.YELLOW);
        twe.setGravity(Gravity.CENTER);
        ((LinearLayout) dialogView.findViewById(R.id.order_tppwd)).addView(twe);

        final String tpwdKey = Utility.getSQLiteKey(
                "TWPD", this.userInfo.getID());

        final TextView titleView = new TextView(this.activity);
        titleView.setText(ACCInfo.getMessage("TRANSACTION_PWD_TITLE"));
        titleView.setTextAppearance(this.activity,
                android.R.style.TextAppearance_Large);
        titleView.setGravity(Gravity.CENTER);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setCustomTitle(titleView);
        builder.setView(dialogView);

        builder.setPositiveButton(ACCInfo.getMessage("OK"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        EditText edit_password = (EditText) dialogView
                                .findViewById(R.id.ET_TPWD);
                        CheckBox CB_TPWD = (CheckBox) dialogView
                                .findViewById(R.id.CB_TPWD);

                        if (edit_password != null) {
                            SoTrade.this.tradeInfo.setTPpwd(edit_password.getText().toString().trim());
                        }
                        // The entered password is saved under the TWPD key only when the checkbox
                        // is ticked; otherwise any saved value is deleted. That checkbox is hidden
                        // above, but its state is still read here.
                        if (TPParameters.getInstance().getTPWD() != 0)//檢查是否有設定交易密碼ID取代密碼
                        {
                            if (CB_TPWD != null && CB_TPWD.isChecked()) {
                                DB_Utility.setPreference(
                                        SoTrade.this.activity,
                                        tpwdKey, edit_password
                                                .getText().toString()
                                                .getBytes());
                            } else {
                                DB_Utility.deletePreference(
                                        SoTrade.this.activity,
                                        tpwdKey);
                            }
                        }

                        ACCInfo.getInstance();
                        if (SoTrade.this.userInfo.getPWD().equals("")) {

                            SoTrade.this.showToast(ACCInfo.getMessage("O_TPPWD_W"));
                            SoTrade.this.ORDER_PASSWORD_Dialog();
                        } else if (!SoTrade.this.userInfo.getPWD().equals(
                                edit_password.getText().toString()
                                        .trim())) {
                            SoTrade.this.showToast("\u4ea4\u6613\u5bc6\u78bc\u932f\u8aa4");
                            SoTrade.this.ORDER_PASSWORD_Dialog();
                        } else if (SoTrade.this.userInfo.getPWD().equals(
                                edit_password.getText().toString()
                                        .trim())) {
                            // The one-time password-status flag is cleared only when the server
                            // status is "3", so other statuses keep prompting.
                            if (true == OrderBoxV2.isORDER_PASSWORD_STATUS_one) {
                                if (SoTrade.this.statusInfo.getOrderPasswordStatus().equals("3")) {
                                    OrderBoxV2.isORDER_PASSWORD_STATUS_one = false;
                                }
                            }
                            SoTrade.this.SendOrder();
                        }
                    }
                });

        builder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        SoTrade.this.clearflag();
                    }
                });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent arg2) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        SoTrade.this.clearflag();
                        break;
                }
                return false;
            }
        });
        builder.show();
    }

    /**
     * Subscribes to price pushes for the stock. The observer is added only when absent, which
     * avoids duplicate callbacks.
     */
    private void PushStock(String stockID) {
        PublishTelegram.getInstance().register("P", stockID);

        if (!NetworkManager.getInstance().hasObserver(this.telegramObserver))
            NetworkManager.getInstance().addObserver(this.telegramObserver);
    }

    private void Query3007(String stockID) {
        TPQuery3007(stockID, "");
    }

    /**
     * A null user or an account without loan access makes the kind fall back to pay-all and
     * returns without sending the query.
     */
    private void QueryLoanTicket() {
        this.userInfo = this.userGroup.getMapUserInfo();
        if ((this.userInfo == null)
                || (!this.userInfo.getSelectSCUserDetailInfo()
                .isAvailableLoan())) {
            Toast.makeText(this.activity, "此帳號不可信用交易!",
                    android.widget.Toast.LENGTH_LONG).show();
            ((RadioButton) this.orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            return;
        }
        TPQuery3007("2", "");
    }

    /**
     * The limit arrow buttons are left unchanged when the price field shows the fixed-price label.
     */
    private void SeekBarFlagSetting() {
        if (!this.priceInput.getText().toString()
                .equals("定價")) {
            String[] limitFlags = getLimitFlag();
            boolean upLimit = false;
            boolean downLimit = false;
            // An entry containing both limit markers sets only the up flag, because the else-if
            // never checks the second marker.
            for (int i = 0; i < limitFlags.length; i++) {
                if (limitFlags[i].contains("漲停")) {
                    upLimit = true;
                } else if (limitFlags[i].contains("跌停")) {
                    downLimit = true;
                }
            }
            if (this.priceSeekBar != null) {
                this.priceSeekBar.setUpDnBtnEnable(upLimit, downLimit);
            }
        }
    }

    /**
     * The order is sent only when the account text contains the selected AC, a confirmation is in
     * progress, and a volume is set. Clearing vol right after building the telegram makes a
     * repeated call fall into the failure branch instead of resending.
     */
    private void SendTPCommand() {
        String AC = this.userInfo.getSelectSCUserDetailInfo().getAC();
        boolean R1 = this.tradeInfo.getText_Account().contains(AC);

        if ((R1) && (this.confirming)
                && (!this.tradeInfo.getVol().equals(""))) {
            String tpCMD = TPTelegram.doTradeNew(
                    this.userInfo, this.tradeInfo, CommonInfo.getSN(),
                    PhoneInfo.imei, CommonUtility
                            .getMargin(), "G:" + this.tpProdId);
            this.tradeInfo.setVol("");
            this.unsetValue = PublishTelegram
                    .getInstance().send("p", "TP_SERVER", this.accInfo.getTPProdID(), tpCMD, this);
        } else {
            if (!R1)
                showAlert("下單程序失敗,下單帳號[" + AC + "]");
            else
                showAlert("下單程序失敗,請確認您的憑證是否正常!!");
            clearflag();
            stopProgressDialog();
        }
    }

    /**
     * Copies PNUM into the P0 to P9 fields in order. Entries past index 9 are ignored, and a
     * shorter array leaves the remaining fields untouched.
     */
    private void SetP0_P9(TradeInfo T) {
        if (this.PNUM == null)
            return;

        for (int i = 0; i < this.PNUM.length; i++) {
            switch (i) {
                case 0:
                    T.setP0(this.PNUM[i]);
                    break;
                case 1:
                    T.setP1(this.PNUM[i]);
                    break;
                case 2:
                    T.setP2(this.PNUM[i]);
                    break;
                case 3:
                    T.setP3(this.PNUM[i]);
                    break;
                case 4:
                    T.setP4(this.PNUM[i]);
                    break;
                case 5:
                    T.setP5(this.PNUM[i]);
                    break;
                case 6:
                    T.setP6(this.PNUM[i]);
                    break;
                case 7:
                    T.setP7(this.PNUM[i]);
                    break;
                case 8:
                    T.setP8(this.PNUM[i]);
                    break;
                case 9:
                    T.setP9(this.PNUM[i]);
                    break;
            }
        }
    }

    /**
     * "1" selects buy and "2" selects sell; any other value clears both and uses the neutral
     * colours.
     */
    private void SetupDefBS(String defBS) {
        RadioButton RB_BUY = (RadioButton) this.orderView.findViewById(R.id.s_rb_buy);
        RadioButton RB_SELL = (RadioButton) this.orderView
                .findViewById(R.id.s_rb_sell);

        if (defBS.equals("1")) {
            RB_BUY.setChecked(true);
            RB_SELL.setChecked(false);

            this.orderView.setBackgroundColor(getResources()
                    .getColor(backgroundBuyColor));
            this.priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
        } else if (defBS.equals("2")) {
            RB_BUY.setChecked(false);
            RB_SELL.setChecked(true);

            this.orderView.setBackgroundColor(getResources()
                    .getColor(backgroundSellColor));
            this.priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
        } else {

            ((RadioGroup) this.orderView
                    .findViewById(R.id.SO_SRG_BS))
                    .setOnCheckedChangeListener(null);
            ((RadioGroup) this.orderView
                    .findViewById(R.id.SO_SRG_BS))
                    .clearCheck();
            ((RadioGroup) this.orderView
                    .findViewById(R.id.SO_SRG_BS))
                    .setOnCheckedChangeListener(this.rg_BS);

            this.orderView.setBackgroundColor(getResources()
                    .getColor(backgroundNoneColor));
            this.priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
        }
    }

    /**
     * With order setup on, market type "06" forces pay-all unless the stock is emerging, and other
     * markets reset the kind. With setup off, the volume is simply set to 1.
     */
    private void SetupOSSData() {
        if (this.orderSetupEnabled) {
            resetDefaultVOL();
            if ((this.stockItem != null)
                    && (this.stockItem.marketType.equals("06"))) {
                if (!this.isEmergingStock)
                    ((RadioButton) this.orderView
                            .findViewById(R.id.RB_PayAll)).setChecked(true);
            } else {
                resetDefaultKind();
            }
        } else {
            ((EditText) this.orderView.findViewById(R.id.ET_VOL)).setText("1");
        }
    }

    private void ShowEmergingStockView(boolean showEmergingStockView) {
        LinearLayout so_layout_trade = (LinearLayout) this.orderView.findViewById(R.id.so_layout_trade);
        RadioButton RB_After = (RadioButton) this.orderView.findViewById(R.id.RB_After);
        if (showEmergingStockView) {
            so_layout_trade.setVisibility(View.VISIBLE);
            RB_After.setVisibility(View.VISIBLE);
        } else {
            so_layout_trade.setVisibility(View.GONE);
            RB_After.setVisibility(View.GONE);
        }
    }

}
