package com.drateto.trade.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;
import java.util.ArrayList;

/**
 * Odd-lot order screen. Confirms, signs and sends an order to the TP server, and refills the form
 * from a tapped tick row or from its own inputs.
 */
public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText, CustomGetPriceSpinner.OnSpinnerEventsListener {

    protected SharePreferenceManager preferenceManager;
    protected SO_Setup setup;
    protected StockEditText stockCodeInput;
    protected String[] extraItems = null;
    protected boolean firstSellChecked = false;
    public boolean isSY = false;

    protected boolean dayTradeChecked = false;

    /**
     * Builds the confirm dialog. The order password, CA password or no-password path is chosen
     * only once the user confirms.
     */
    protected void ComfirmDialog() {
        caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity)
                .setView(headerView)
                .setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Focus-change handling on the code field is switched off before sending,
                        // so a late focus event does not run during the send.
                        stockCodeInput.setOnFocusChangeListener(null);
                        TradeUtility tu = TradeUtility.getInstance();
                        // A fast second tap resets the flags and returns. This keeps the click
                        // from sending a second order.
                        if (tu.isFastDoubleClick()) {
                            clearflag();
                            return;
                        }

                        // The confirming flag stops re-entry. It is cleared by clearflag() or by a
                        // failed signing.
                        if (confirming == false) {
                            confirming = true;
                            // Flag 14 on the order box sends the order through submitOrder(), so
                            // none of the password dialogs below are shown.
                            if (orderBox != null && orderBox.isEnable(14)) {
                                submitOrder();
                            } else {
                                if (TPParameters.getInstance().getTPWD() == 1) {
                                    // The stored per-user "HideTradeDialog" entry decides this
                                    // branch. When it exists, the saved order password is reused
                                    // and no prompt is shown.
                                    String memberEvery = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                                    byte[] show = DB_Utility.getPreference(activity, memberEvery);
                                    if (show != null) {
                                        byte[] encryptPinBytes = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                                        tradeInfo.setTPpwd(IOUtility.readString(encryptPinBytes));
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
                }).setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearflag();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            clearflag();
                        }
                        return false;
                    }
                })
                .create(true, tradeInfo.getBS().trim().equals("B"));
        caDialog.show();
    }

    /**
     * Shows the after-hours notice when isAfterOpen is true and hides both the divider and the
     * notice otherwise. The view must contain line2 and after_order_time.
     */
    protected void showAfterOrderAlert(View view, boolean isAfterOpen) {
        if (isAfterOpen) {
            view.findViewById(R.id.line2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.after_order_time).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.after_order_time)).setText(ACCInfo.getMessage("AFTER_ORDER_ALERT"));
        } else {
            view.findViewById(R.id.line2).setVisibility(View.GONE);
            view.findViewById(R.id.after_order_time).setVisibility(View.GONE);
        }
    }

    protected void showFirstSellAlert() {
        // The alert shows only when the account allows selling first and the user ticked that
        // option.
        if (accInfo.getFirstSellFlag() && firstSellChecked == true) {
            TextView tv = (TextView) headerView.findViewById(R.id.TV_Data3);
            if (tv != null && accInfo.getFirstSellAlertFlag()) {
                tv.setVisibility(View.VISIBLE);

                StringBuilder txt = new StringBuilder();
                // In the non-day-trade style, a 20-dash separator line and a newline come before
                // the text. The span offsets below depend on it.
                if (setup.isDayTradeStyle() == false) {
                    txt.append("--------------------").append('\n');
                }
                // The message is stored with a literal backslash-n, which is turned into real line
                // breaks here.
                txt.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));
                SpannableStringBuilder ssb = new SpannableStringBuilder(txt.toString());

                if (setup.isDayTradeStyle()) {
                    ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    // The first 20 characters are the separator line
                    ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.RED), 20, txt.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                tv.setText(ssb);
            }
        }
    }

    protected void showInfoDialog(String title, String messageText, String okBtnString) {
        // A title equal to the cost-explanation message is sent to the cost dialog, which also
        // records that the user has read it.
        if (title.equals(ACCInfo.getMessage("COST_EXPLANATION_TITLE"))) {
            showCostExplanationDialog(title, messageText, okBtnString, true);
        } else {
            DratetoDialog.Builder builder = new DratetoDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage((messageText == null) ? "" : messageText);
            builder.setPositiveButton(okBtnString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            DratetoDialog dialogBuilder = (DratetoDialog) builder.create();
            dialogBuilder.setCanceledOnTouchOutside(false);
            dialogBuilder.show();
        }
    }

    protected void showCostExplanationDialog(final String title, String messageText, String okBtnString, boolean cancelable) {
        DratetoDialog.Builder builder = new DratetoDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage((messageText == null) ? "" : messageText);
        builder.setPositiveButton(okBtnString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sets KNOW_AFTER once, on the first acknowledgement. Later taps leave it as it
                // is.
                if (!preferenceManager.getBoolean("KNOW_AFTER", false)) {
                    preferenceManager.putBoolean("KNOW_AFTER", true);
                }
                // The W9000 log is sent only for the cost-explanation title and only when the
                // account asks for that log.
                if (title.equals(ACCInfo.getMessage("COST_EXPLANATION_TITLE")) && accInfo.SendCostExplanationLog()) {
                    sendW9000();
                }
                dialog.dismiss();
            }
        });

        DratetoDialog dialogBuilder = (DratetoDialog) builder.create();
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.show();

    }

    @Override
    protected void initConfirmButtons() {
        super.initConfirmButtons();
        confirmButton.setText(ACCInfo.getMessage("ODDLOT_TRADE"));

    }

    /**
     * 顯示錯誤訊息並且詢問是否跳轉至查詢委託
     */
    protected void JumpOrder(String message) {
        Logger.debug("DOTradeV2::JumpOrder(" + message + ")");

        // OK clears the order. "查詢委託" opens the order query page, W3005, in list mode 0.
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOrderCleared();
            }

        }).setNegativeButton("查詢委託", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The static fields are set before forward(), so they are in place when the query
                // page opens.
                AccountsDetail.LISTMODE = 0;
                AccountsDetail.GOFUNCSTR = "@W3005";
                AccountDetailHelper.create(functionHost).forward(100121, "@W3005");

            }

        }).show();

    }

    protected void PushStock(String code) {
        PublishTelegram.getInstance().register("P", code);
        // The observer is added only once. Adding it again would deliver each push more than once.
        if (NetworkManager.getInstance().hasObserver(telegramObserver) == false) {
            NetworkManager.getInstance().addObserver(telegramObserver);
        }
    }

    @Override
    protected void initPriceView() {
        priceView = (RecyclerView) orderView.findViewById(R.id.PriceView);
        // Vertical scrolling is off, so the price list shows a fixed number of rows, tickRowLimit,
        // inside the parent layout.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        priceView.setLayoutManager(linearLayoutManager);

        priceDetailAdapter = new PriceDetailViewAdapter(activity, tickData);
        priceDetailAdapter.setTickRowLimit(tickRowLimit);
        priceDetailAdapter.isOddLot(true);
        // With no stock loaded yet, the adapter shows its default, empty tick layout.
        if (stockItem != null) {
            priceDetailAdapter.setStkitem(stockItem);
            updateTickRows(stockItem.tick);
        } else {
            priceDetailAdapter.setDefaultTick();
        }
        priceView.setAdapter(priceDetailAdapter);
    }

    protected void Query3007(String code) {
        // Query 3007 is sent only when odd-lot trading is not open for the account.
        if (accInfo.isOpenOddLotTrading() == false) {
            TPQuery3007(code, "");
        }
    }

    @Override
    protected void updateTickRows(ArrayList<String[]> tick) {
        // The tick list is handed to the handler as message 99, so the rows are refreshed on the
        // handler's thread.
        Message msg = new Message();
        msg.what = 99;
        msg.obj = tick;
        messageHandler.sendMessage(msg);
    }


    @Override
    public void RunSignData() {
        // When the customised hook reports it has signed, the default signing below is skipped.
        if (customizationRawDataAndSignCA()) {
            return;
        }

        String rawData[] = null;

        boolean needCA = userInfo.getSelectSCUserDetailInfo().isNeedCA();
        boolean signFlag = accInfo.isSIGNFLAG();
        // Signing happens when the account needs a CA or the sign flag is set. Otherwise only the
        // plain raw data is attached.
        if (needCA || signFlag) {
            // When a RAWSO template is present, the raw data is built from it. Otherwise a
            // RawDataObj is filled field by field.
            if (TPParameters.getInstance().getRAWSO() != null) {

                rawData = new String[]{buildRawData(0, TPParameters.getInstance().getRAWSO())};
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
                if (tpProdId.equals("DCN")) {
                    TPParameters.getInstance().setMD5(0);
                    tradeInfo.setCASN(CertificateUtility.getCertSerial(activity, tpProdId, accInfo.getTPUniqueID()));
                }
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
                // When CAZERO is non-zero, a NUL character is appended to the text before it is
                // signed.
                if (TPParameters.getInstance().getCAZERO() != 0) {
                    rawData[0] += '\0';
                }

                String raw = TradeHelper.setupRawDataFromString(tradeInfo, rawData[0]);
                FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
                try {
                    tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), raw, (tpParameters.getP7() == 1) ? true : false));

                } catch (Exception e) {
                    confirming = false;
                }

            } else {
                RawDataObj rdo = new RawDataObj();
                rdo.setAccount_type(userInfo.getSelectSCUserDetailInfo().getTYPE());
                rdo.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
                rdo.setAccount_PW(userInfo.getPWD());
                rdo.setORDER_SIGN(userInfo.getSelectSCUserDetailInfo().isNeedCA());
                rdo.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());

                rdo.setAccount_ID(userInfo.getID());
                rdo.setMarket(tradeInfo.getMT());

                rdo.setStock_action(1);
                rdo.setStock_id(tradeInfo.getStockID());
                // Buy is encoded as 'A' and every other side as 'B'.
                rdo.setStock_bs(tradeInfo.getBS().equals("B") == true ? 'A' : 'B');

                // Trade-type code, in priority order: SFBA "Y" gives '$', SSR "Y" gives '%', type
                // C gives '!', type D gives '"', and anything else gives '#'.
                int sftype = tradeInfo.getSFBA().equals("Y") ? '$' : tradeInfo.getSSR().equals("Y") ? '%' : tradeInfo.getType().equals("C") ? '!' : tradeInfo.getType().equals("D") ? '\"' : '#';
                rdo.setStock_tradetype(sftype);

                // Market "1" is marked as a share-lot order. Any other value is marked as intraday
                // odd-lot.
                rdo.setStock_market(tradeInfo.getMarket().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_INTRADAY");
                rdo.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddhhmmss"));
                rdo.setAccount_ip(userInfo.getIP());

                // Parsing and re-formatting removes leading zeros, so "0001" becomes "1". A
                // non-numeric unit throws NumberFormatException.
                rdo.setstock_unit(String.valueOf(Integer.parseInt(stockItem.unit)));

                // The price field's tag holds the price type. M1 means a typed limit price. #1, #5
                // and #9 map to codes 3, 2 and 1, and M maps to 7. A non-typed price is sent as
                // "0".
                String pt = orderView.findViewById(R.id.ET_Price).getTag().toString();
                if (pt.equals("M1")) {
                    rdo.setStock_pricetype('4');
                    rdo.setStock_pricce(((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString().trim());
                } else {
                    if (pt.equals("#1"))
                        rdo.setStock_pricetype('3');
                    if (pt.equals("#5"))
                        rdo.setStock_pricetype('2');
                    if (pt.equals("#9"))
                        rdo.setStock_pricetype('1');
                    if (pt.equals("M"))
                        rdo.setStock_pricetype('7');

                    rdo.setStock_pricce("0");
                }

                // The volume must be numeric text. An empty volume throws here.
                rdo.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
                if (tpProdId.equals("MLS")) {
                    rdo.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
                    // A 9-field spare array comes from an external link, so MLS orders are marked
                    // with channel "k".
                    if (spareNames != null && spareNames.length == 9) {
                        com.drateto.securities.object.Properties.getInstance().OutLinkOrderChannel = "k";
                    }
                }

                rdo.setAccount_ENumber(userInfo.getSelectSCUserDetailInfo().getENumber());
                rdo.setSo_Orcn("");
                // The raw data object is passed through a static field. getRawData reads it from
                // there on the next line.
                RawDataExceptions.raw_data = rdo;
                rawData = RawDataExceptions.getRawData(getContext(), tpProdId, "1", CommonUtility.getMargin());
                Base64 b64 = new Base64();
                // DCN signs rawData[0] using the unique-ID certificate and also sends rawData[1]
                // Base64-encoded. Other products sign the combined result of setupRawData.
                if (tpProdId.equals("DCN")) {
                    TPParameters.getInstance().setMD5(0);
                    tradeInfo.setCertID(CertificateUtility.getCN(activity, tpProdId, accInfo.getTPUniqueID()));
                    tradeInfo.setCASN(CertificateUtility.getCertSerial(activity, tpProdId, accInfo.getTPUniqueID()));

                    tradeInfo.setRawData(b64.encode(IOUtility.readBytes(rawData[1])));

                    FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
                    try {
                        tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), rawData[0]));
                    } catch (Exception e) {
                        confirming = false;
                    }

                } else {
                    tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
                    tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
                    tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
                    rawData[0] = TradeHelper.setupRawData(tradeInfo, rawData);

                    FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
                    try {
                        tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), rawData[0], (tpParameters.getP7() == 1) ? true : false));
                    } catch (Exception e) {
                        confirming = false;
                    }

                }
            }
        } else {
            if (TPParameters.getInstance().getRAWSO() != null) {
                rawData = new String[]{buildRawData(0, TPParameters.getInstance().getRAWSO())};
                tradeInfo.setRawData(TradeHelper.getRawData_SIGN(rawData[0]));
            }
        }

    }

    @Override
    protected void onTickRow(String[] data) {
        // A non-null row fills the form from the tapped tick. Null rebuilds the spare fields from
        // the current inputs and starts a new search.
        if (data != null) {
            onAfterSend();
            stockItem = null;
            spareNames = data.clone();
            if (spareNames != null && !TextUtils.isEmpty(spareNames[0]))
                CheckStockData(spareNames[0].replaceAll(".OD" , ""));

            // The row is expected to hold at least 5 fields. Index 1 is the quantity and index 4
            // is the side.
            quantityInput.setText(spareNames[1]);

            if (spareNames[4].equals("B")) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                SetupDefBS("1");
            } else if (spareNames[4].equals("S")) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                SetupDefBS("2");
            } else {
                SetupDefBS("0");
            }

        } else {

            // Field layout: 0 is the code, 1 and 2 are the quantity, 3 is the fixed "G", 4 is the
            // side (B, S or empty) and 5 is the price.
            String[] names = new String[6];
            names[0] = stockCodeInput.getText().toString();
            names[2] = quantityInput.getText().toString();
            names[1] = quantityInput.getText().toString();
            names[5] = priceInput.getText().toString();
            if (((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked())
                names[4] = "B";
            else if (((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked())
                names[4] = "S";
            else
                names[4] = "";
            names[3] = "G";
            onAfterSend();
            spareNames = names;
            spareFlag0 = true;

            // The push observer is removed before the new search, so quotes for the old stock do
            // not reach the refilled form.
            if (NetworkManager.getInstance().hasObserver(telegramObserver) == true)
                NetworkManager.getInstance().removeObserver(telegramObserver);


            stockCodeInput.setText(spareNames[0]);
            if (spareNames[4].equals("B")) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                SetupDefBS("1");
            } else if (spareNames[4].equals("S")) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                SetupDefBS("2");
            } else {
                SetupDefBS("0");
            }
            searchStockEvent();
        }
    }

    @Override
    public void SendOrder() {
        showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        // In SY mode the order is marked with OPTYPE "Y" before signing, so the signed data
        // includes that mark.
        if (isSY) tradeInfo.setOPTYPE("Y");
        RunSignData();

        // When the user has no session key, the key of the group's first user is used.
        if (TextUtils.isEmpty(userInfo.getKEY())) {
            userInfo.setKEY(userGroup.getUser(0).getKEY());
        }
        // An empty password stops the send and resets the flags and the progress dialog.
        if (userInfo.getPWD().equals("")) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
            clearflag();
            stopProgressDialog();
        } else {
            SendTPCommand();
        }
    }

    protected void SendTPCommand() {
        String account = userGroup.getLastMapAccount(0).getAC();
        boolean acnodcheck = tradeInfo.getText_Account().contains(account);
        // The order is sent only while confirming is still true and a volume is set. A failed
        // signing clears confirming, so it lands in the error branch.
        if (confirming && !tradeInfo.getVol().equals("")) {
            String mBloclID = CommonInfo.getSN();
            String cTel = TPTelegram.doTradeNew(userInfo, tradeInfo, mBloclID, PhoneInfo.imei, CommonUtility.getMargin(), "G:" + tpProdId);
            // The volume is cleared right after the telegram is built, so sending again with the
            // same tradeInfo takes the failure branch.
            tradeInfo.setVol("");
            sendId = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), cTel, this);
        } else {

            // When the order text lacks the last mapped account, the error names that account.
            // Otherwise it points to the certificate.
            if (!acnodcheck)
                showAlert("下單程序失敗,下單帳號[" + account + "]");
            else
                showAlert("下單程序失敗,請確認您的憑證是否正常!!");
            clearflag();
            stopProgressDialog();
        }
    }

    /**
     * Copies extraItems in order into P0 to P9. It does nothing when extraItems is null, and
     * entries past index 9 are ignored.
     */
    protected void SetP0_P9(TradeInfo obj) {
        if (extraItems == null) {
            return;
        }
        for (int i = 0; i < extraItems.length; i++) {
            switch (i) {
                case 0:
                    obj.setP0(extraItems[i]);
                    break;
                case 1:
                    obj.setP1(extraItems[i]);
                    break;
                case 2:
                    obj.setP2(extraItems[i]);
                    break;
                case 3:
                    obj.setP3(extraItems[i]);
                    break;
                case 4:
                    obj.setP4(extraItems[i]);
                    break;
                case 5:
                    obj.setP5(extraItems[i]);
                    break;
                case 6:
                    obj.setP6(extraItems[i]);
                    break;
                case 7:
                    obj.setP7(extraItems[i]);
                    break;
                case 8:
                    obj.setP8(extraItems[i]);
                    break;
                case 9:
                    obj.setP9(extraItems[i]);
                    break;
            }
        }
    }

}
