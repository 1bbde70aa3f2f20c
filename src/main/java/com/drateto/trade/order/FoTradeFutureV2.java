/*
 * Drives a futures order screen that takes either a single contract month or a two-month spread,
 * fills it from quote-server replies and sends the order as a telegram. Picking a product
 * (sendStkRange) sends a range query whose reply builds the month and spread lists and selects an
 * entry through setDefaultItem; that leads to a full quote for the chosen code (getStkData), whose
 * reply in callback fills stockItem and posts handler messages that refresh the price, best-five
 * view and push subscription. messageHandler is the hub that moves network results onto the main
 * thread, keyed by message codes. Confirming runs doConfirm, then onOrderConfirm's checks and
 * dialogs, then SendOrder, which signs and sends; the order reply comes back through callback.
 * Fields such as spareNames, spareFlag0, restoring and quoteReady carry handed-in order data and
 * saved state across these asynchronous steps.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.RegularEx;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.FOTradeTypeSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as the ICallback for the order, file and full-quote telegrams it sends with this, so the
 * single callback method switches on the parsed function id; range queries in getStkRange use
 * their own anonymous callback instead.
 */
public class FoTradeFutureV2 extends FuturesOptionsBaseTrade implements ICallback {
    /**
     * Besides the meaning in the note, the flag picks the two-leg layout, lets the price field
     * accept a sign, makes getFuturesDiffIdCode join both legs with "/" and makes setDefaultItem
     * read from spreadItems instead of monthItems.
     */
    protected boolean isMult = false;  // 組合商品（兩個月份）
    /**
     * Product picker opened from the product field; its SearchItem feedback reselects a product by
     * code through sendStkRange(position, code), and isEtfItem reads its "ETF" id group.
     */
    protected ViewPagerPopWindow stockPopWindow;
    /**
     * Shared FOTradeTypeSetup instance; it decides which of the four otrade buttons show and
     * translates the checked one into the code and name put into TradeInfo and into the signed raw
     * data.
     */
    protected FOTradeTypeSetup otradeSetup;

    /**
     * Parallel arrays filled by initFutureItemData; a position in one names the same product in
     * the other, and selectedProductIndex indexes both.
     */
    protected String[] itemNames;
    protected String[] itemCodes;
    /**
     * Quote records from the latest range reply, kept only for market types other than "05" and
     * codes without a leading "*"; the list is cleared and refilled on each reply rather than
     * replaced.
     */
    protected ArrayList<STKItem> stkItems;
    /**
     * Single-month entries from the range reply, in reply order; code holds the contract code with
     * productCode removed and date its converted month text, so a list position doubles as
     * monthIndex for CheckPopuShow.
     */
    protected ArrayList<FutureListItem> monthItems;
    /**
     * Spread entries from codes containing "/", with productCode removed from each half; date and
     * date2 hold the two converted months, and setDefaultItem splits code back into the two leg
     * ids.
     */
    protected ArrayList<FutureListItem> spreadItems;

    /**
     * The two legs as chosen in the month dialog or by setDefaultItem; the second is read only in
     * spread mode. clearViewData may set the first to null, so handlers that build a code check it
     * before use.
     */
    protected SelectItem firstSelectItem;
    protected SelectItem secondSelectItem;

    protected RadioGroup otradeGroup;
    protected RadioGroup orcnGroup;
    protected Button setPriceButton;
    /**
     * Indexes into spareNames, the order row handed in through the "FODATA" argument, the
     * "futureData" activity result or onTickRow; a non-empty DATA_DATE2 marks a spread row.
     */
    public final static int DATA_OTRADE = 0;
    public final static int DATA_STOCKID = 1;
    public final static int DATA_DATE = 2;
    public final static int DATA_DATE2 = 3;
    public final static int DATA_BS = 6;
    public final static int DATA_BS2 = 7;
    public final static int DATA_VOL = 10;

    /**
     * Holds "B", "S" or "" as written by the side listeners; in spread mode the linked branches
     * store the side of the second leg, which setDefaultItem copies to the second leg and inverts
     * for the first.
     */
    protected String bsMode = "";
    /**
     * Saved order fields: captured in onSaveInstanceState, read back from the bundle in onCreate
     * and written to the form by restoreSavedOrder, which empties the price and volume afterwards.
     */
    protected String savedOrderPrice = "";
    protected String savedOrderVolume;
    protected int savedPriceType = 0;
    /**
     * True from a bundle restore in onCreate until the first range reply or timeout, or until
     * onStart finds its query could not be sent; while it is set onNetworkStatusChanged2 ignores
     * connection events.
     */
    protected boolean restoring = false;
    /**
     * Set when the quote server reports a connection; the next range reply then keeps the current
     * month instead of index 0, and message 3 takes the best-five refresh path once and clears it.
     */
    protected boolean quoteReady = false;

    /**
     * Set together by sendStkRange; productCode is the prefix stripped from reply codes and put
     * back in front of the leg ids by getFuturesDiffIdCode.
     */
    protected String productCode = "";
    protected String productName = "";
    protected int selectedProductIndex = 0;
    protected int selectedMonthIndex = 0;
    protected String savedMonthText;
    protected String savedMonthTag = "";
    protected String savedMonth2Text = "";
    protected String savedMonth2Tag = "";
    /**
     * Guard against running onOrderConfirm twice; it goes false on entry, and every early return,
     * dialog button and back-key handler puts it back to true.
     */
    protected boolean confirmReady = true;

    protected TextView monthInput;
    protected TextView monthInput2;
    protected TextView itemIdInput2;
    /**
     * Read from tpParameters.getFO(); the value 1 disables the spread mode button and makes the
     * price field accept a sign.
     */
    protected int foType = 0;

    /**
     * Lines of the two files fetched by getFile_FutData and getFile_Popular; each stays null until
     * its GETFILE reply arrives, and messages 4 and 5 only request a file while its array is still
     * null.
     */
    protected String[] transIdLines = null;
    protected String[] popularLines = null;

    protected int monthIndex = 0;
    protected int secondMonthIndex = 0;
    /**
     * Filled from the popular file, one "key=value" line each; the key is a product code or
     * "FITEM" as fallback, and the value is comma separated with a month threshold first and a
     * "Y"/other flag second, read by CheckPopuLimit and CheckPopuShow.
     */
    protected LinkedHashMap<String, String> popularLimits = new LinkedHashMap<String, String>();
    protected boolean loadingPopular = false;
    protected RadioGroup bsGroup;
    protected RadioGroup bsGroup2;
    RadioGroup modeGroup;
    /**
     * The Locked flags belong to the spread month dialog: a group is unlocked while its leg can
     * still be picked, and confirm waits until both are locked. The Linked flags are cleared
     * around a programmatic check of the other leg so its listener does not mirror the change
     * back.
     */
    protected boolean group1Locked = true;
    protected boolean group2Locked = true;
    protected boolean group1Linked = true;
    protected boolean group2Linked = true;
    /**
     * Filled in onCreateView in layout order; the first is the fallback choice when a handed-in
     * DATA_OTRADE tag matches no shown button.
     */
    protected RadioButton[] otradeButtons = new RadioButton[4];
    /**
     * Set by checkCurr when the quote carries a currency; it adds the currency name to the
     * confirmation text and the currency code to TradeInfo.
     */
    protected boolean hasCurrency = false;
    /**
     * Index in getOrcnIndex terms: 0 ROD, 1 IOC, 2 FOK; setOrcnByIndex turns it back into a
     * checked button.
     */
    protected int savedOrcnIndex;

    /**
     * Writes the limit-up text and moves the seek bar to its end; setPriceSeekbar installs this
     * only when called with progress 0.
     */
    private View.OnClickListener price_orderUPtoMax = new View.OnClickListener() {
        public void onClick(View v) {
            limitUp();
            priceSeekBar.setSeerBartoMAX();
        }
    };
    private View.OnClickListener price_orderDNtoLow = new View.OnClickListener() {
        public void onClick(View v) {
            limitDown();
            priceSeekBar.setSeerBartoMIN();
        }
    };
    /**
     * Steps the price one ladder step down: a market text is first replaced by the last deal, then
     * boundaryMode 2 makes masurePrice return the next lower ladder price, and the seek bar
     * follows the new text.
     */
    private View.OnClickListener price_orderDN = new View.OnClickListener() {
        public void onClick(View v) {
            if (priceInput.getText().toString().equals("")) {
                return;
            }

            if (priceInput.getText().toString().contains("市價") && stockItem != null) {
                priceInput.setText(stockItem.deal);
            }

            boundaryMode = 2;
            priceInput.setText(masurePrice(priceInput.getText().toString()));
            priceInput.setTextColor(Color.WHITE);
            SetupPrePrice();
        }
    };

    /**
     * Only user drags write a price, so programmatic progress changes from SetPrice_to_Progress do
     * not loop back into the field; on release the thumb snaps to the price text that was written.
     */
    private SeekBar.OnSeekBarChangeListener price_seekbar_listen = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                priceSeekBar.SetProgress_to_Price(priceInput);
                SetupPrePrice();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            priceSeekBar.SetPrice_to_Progress(priceInput.getText().toString());
            SetupPrePrice();
        }
    };

    /**
     * Main-thread dispatcher for work started from network callbacks; each code runs one step, and
     * the viewDestroyed check drops messages that arrive after the view is gone.
     */
    @SuppressLint("HandlerLeak")
    protected Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (viewDestroyed) {
                return;
            }
            // Code 0 re-sends the range query, 1 fetches the full quote for the current leg code,
            // 2 redraws best five after a push.
            if (msg.what == 0) {
                getStkRange();
            } else if (msg.what == 1) {
                getStkData(getFuturesDiffIdCode());
            } else if (msg.what == 2) {
                setupBestFiveView();
            } else if (msg.what == 99) {
                // Code 99 carries the tick rows from updateTickRows so updateTickData runs on the
                // main thread.
                ArrayList<String[]> temp = (ArrayList<String[]>) msg.obj;
                updateTickData(temp);
            } else if (msg.what == 3) {
                // Code 3 follows a full-quote reply. After a quote-server connect it only redraws
                // best five, reapplying saved values while restoring; otherwise it applies any
                // handed-in order once, refreshes ticks and the default price, and enables the
                // mode selector that onCreateView disabled.
                if (quoteReady) {
                    setupBestFiveView();
                    if (restoring) {
                        restoreSavedOrder();
                        orderView.findViewById(R.id.SRG_MODE).setEnabled(true);
                    }
                    quoteReady = false;
                    restoring = false;
                } else {
                    if (spareFlag0) {
                        doData();
                    }
                    updateTickRows(stockItem.tick);
                    UpdateItemData();
                    ((RadioGroup) orderView.findViewById(R.id.SRG_MODE)).setEnabled(true);
                }

                // A quote reply can carry an error text, which is shown here; the same text keeps
                // onNetworkStatusChanged2 from subscribing to pushes.
                if (stockItem != null) {
                    if (!TextUtils.isEmpty(stockItem.error)) {
                        showAlert(stockItem.error);
                    }
                }

                stopProgressDialog();
            } else if (msg.what == 4) {
                // Codes 4 and 5 request the FUT or popular file at most once; loadingPopular is
                // set before sending because the GETFILE reply looks at it to decide which array
                // receives the content.
                if (transIdLines == null) {
                    loadingPopular = false;
                    getFile_FutData();
                }
            } else if (msg.what == 5) {
                if (popularLines == null) {
                    loadingPopular = true;
                    getFile_Popular();
                }
            } else if (msg.what == 6) {
                CheckPopuLimit();
            } else if (msg.what == 7) {
                // Code 7 runs after an order reply when clearDataAfterOrder allows it; one product
                // id keeps the product name, others clear it along with the form.
                if (!tpProdId.equals("TCB"))
                    itemIdInput2.setText("");
                clearViewData();
                clearflag();
            } else if (msg.what == 8) {
                // Code 8 subscribes to pushes only when every leg needed for the current mode is
                // chosen, since getFuturesDiffIdCode reads both legs in spread mode.
                if (firstSelectItem == null)
                    return;
                if (isMult)
                    if (secondSelectItem == null)
                        return;
                PushStock(getFuturesDiffIdCode());
            } else if (msg.what == 9) {
                // Code 9 comes from doConfirm once any session query is done; 10 clears best five
                // before a new quote; 11 calls the refresh hook; 12 reapplies a saved order; 13
                // calls showAlertFromInfo.
                onOrderConfirm();
            } else if (msg.what == 10) {
                cleanView();
            } else if (msg.what == 11) {
                onRefreshRequested();
            } else if (msg.what == 12) {
                restoreSavedOrder();
            } else if (msg.what == 13) {
                showAlertFromInfo();
            }
        }
    };

    /**
     * Opens the product picker anchored on the tapped product field.
     */
    protected View.OnClickListener monthPopupClick = new View.OnClickListener() {
        public void onClick(View v) {
            stockPopWindow.show(v);
        }
    };

    /**
     * Shared by both month fields; it needs a quote and a loaded month list, and copies the
     * current fields into the legs first so the dialog starts from what the form shows.
     */
    @SuppressLint("InflateParams")
    protected View.OnClickListener monthClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (stockItem == null) {
                showAlert("請選擇商品");
                return;
            }

            if (monthItems == null) {
                return;
            }

            if (!monthInput.getText().toString().equals("")) {
                setDataToSelectItem();
            }

            ListView listView = (ListView) LayoutInflater.from(activity).inflate(R.layout.fo_future_date_listview, null);
            CustomAdapter adapter = new CustomAdapter(activity, monthItems);
            listView.setAdapter(adapter);
            // Spread mode shows a list with buy and sell columns per leg, whose buttons write
            // firstSelectItem and secondSelectItem directly as they are tapped.
            if (isMult) {
                String title2 = productName;
                String tagFrist = getResources().getString(R.string.fo_itemlist_title_text1);
                String tagSecond = getResources().getString(R.string.fo_itemlist_title_text2);
                caDialog = DialogUtility.showThreeButtonViewDialog_ThreeTitle(activity,
                        tagFrist,
                        title2,
                        tagSecond,
                        listView,
                        "確認",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Confirm does nothing while either leg is still unlocked, that is
                                // until a button in each group was tapped; the dialog stays open
                                // because it is not dismissed on positive clicks.
                                if (isMult && (!group1Locked || !group2Locked)) {
                                    return;
                                }

                                // The legs were already filled by the button listeners, so this
                                // only redraws the fields and requests the quote for the combined
                                // code through message 1.
                                adapter.getSelectedItem1();
                                setSelectItemView();
                                messageHandler.sendEmptyMessage(1);
                                arg0.dismiss();
                            }
                        },
                        "重設",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                adapter.resetButtonGroup();
                            }
                        },
                        "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                boolean multMode = isMult;
                                caDialog.cancel();
                            }
                        }
                );
                // Keeps the dialog open after confirm so the early return above leaves it on
                // screen; a valid confirm dismisses it itself.
                caDialog.setDimissOnPositiveButtonClicked(false);
            } else {
                // Single mode lists only the month texts; a pick writes the first leg from the
                // same position in monthItems, so it relies on firstSelectItem having been created
                // by setDefaultItem.
                String[] fitem = new String[monthItems.size()];
                for (int i = 0; i < monthItems.size(); i++) {
                    fitem[i] = monthItems.get(i).date;
                }
                caDialog = DialogUtility.showMenuAlertDialog(activity, fitem, "請選擇", false,
                        new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                                    long arg3) {
                                firstSelectItem.date = monthItems.get(arg2).date;
                                firstSelectItem.idcode = monthItems.get(arg2).code;

                                selectedMonthIndex = arg2;
                                monthIndex = arg2;
                                setSelectItemView();
                                messageHandler.sendEmptyMessage(1);
                                caDialog.dismiss();
                            }
                        });
            }
            caDialog.show();
        }
    };

    /**
     * The menu depends on settings: NPRICEFLAG offers limit, market and range market; a
     * sessionFlag of "Y" from CheckPopuLimit offers limit only; otherwise limit and market. Every
     * list starts with limit and keeps allPriceTypes' order, so the chosen position is the
     * priceType value passed on.
     */
    protected View.OnClickListener priceTypeClick = new View.OnClickListener() {
        public void onClick(View v) {
            String[] priceTypes;
            if (tpParameters.isNPRICEFLAG()) {
                priceTypes = allPriceTypes;
            } else if (sessionFlag.equals("Y")) {
                priceTypes = limitOnlyPriceTypes;
            } else {
                priceTypes = limitAndMarketPriceTypes;
            }

            caDialog = DialogUtility.showMenuAlertDialog(activity, priceTypes, ACCInfo.getMessage("MSG_FUNC"), false,
                    new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                                long arg3) {
                            setOrderPriceType(arg2);
                            initialOrderCondition(arg2);
                            caDialog.dismiss();
                        }
                    });
            caDialog.show();
        }
    };

    /**
     * Switching mode is refused until a month list is loaded: the group is put back on the last
     * accepted button, which re-enters this listener with that id.
     */
    protected RadioGroup.OnCheckedChangeListener modeChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
                private int OriginalCheckedID = R.id.RB_SINGLE;

                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (monthItems == null) {
                        group.check(OriginalCheckedID);
                        return;
                    }

                    bsMode = "";
                    // Single prices are unsigned; the background follows the checked leg-one side
                    // because the spread layout may have left leg two's color.
                    if (checkedId == R.id.RB_SINGLE) {
                        isMult = false;
                        priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        OriginalCheckedID = R.id.RB_SINGLE;
                        if (orderView.findViewById(R.id.tmp_layout) != null) {
                            orderView.findViewById(R.id.tmp_layout).setVisibility(View.GONE);
                        }

                        if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked()) {
                            orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                        } else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked()) {
                            orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                        } else {
                            orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
                        }

                        onModeChanged();
                    } else if (checkedId == R.id.RB_MULT) {
                        isMult = true;
                        priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_FLAG_SIGNED
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        OriginalCheckedID = R.id.RB_MULT;
                        onModeChanged();
                    }
                    // Any mode change wipes the form and re-lays it out; if a product is already
                    // shown, the first entry of the list for the new mode is selected and quoted.
                    clearViewData();
                    initMultView();
                    if (!itemIdInput2.getText().toString().equals("")) {
                        setDefaultItem(0);
                    }
                }
            };

    /**
     * In spread mode the legs move together: checking a side on leg one checks the opposite side
     * on leg two, with group2Linked cleared around that check so bs2ChangeListener does not check
     * leg one again. The background and bsMode then follow leg two, e.g. buy on leg one gives sell
     * on leg two, the sell color and bsMode "S".
     */
    protected RadioGroup.OnCheckedChangeListener bsChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Both buttons are painted this grey first and the checked one is painted
                    // white again below.
                    int defaultColor = 0xFFA3AEB2;
                    ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setTextColor(defaultColor);
                    ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setTextColor(defaultColor);
                    if (checkedId == R.id.f_rb_buy) {
                        if (isMult && group1Linked) {
                            if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked()) {
                                ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setTextColor(Color.WHITE);
                                group2Linked = false;
                                ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);
                                ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setTextColor(Color.WHITE);
                                group2Linked = true;
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                                }
                            } else {
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                                }
                            }
                            bsMode = "S";
                        } else {
                            if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked()) {
                                ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setTextColor(Color.WHITE);
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                                }

                            } else {
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
                                }
                            }
                            bsMode = "B";
                        }
                    } else if (checkedId == R.id.f_rb_sell) {
                        if (isMult && group1Linked) {
                            if (((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked()) {
                                ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setTextColor(Color.WHITE);
                                group2Linked = false;
                                ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);
                                ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setTextColor(Color.WHITE);
                                group2Linked = true;
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                                }
                            } else {
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                                }
                            }
                            bsMode = "B";
                        } else {
                            if (((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked()) {
                                ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setTextColor(Color.WHITE);
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                                }
                            } else {
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
                                }
                            }
                            bsMode = "S";
                        }
                    } else if (checkedId == -1) {
                        ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(false);
                        ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(false);
                        // Reached through clearCheck, which reports -1; both buttons are unchecked
                        // and the neutral color used, with bsMode emptied.
                        orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
                        if (priceSeekBar != null) {
                            priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
                        }
                        bsMode = "";
                    }
                }
            };
    /**
     * Mirror of bsChangeListener for leg two: in spread mode it checks the opposite side on leg
     * one under a cleared group1Linked, and the background and bsMode follow leg two's own side;
     * outside the linked branch bsMode is left as it was.
     */
    protected RadioGroup.OnCheckedChangeListener bs2ChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int defaultColor = 0xFFA3AEB2;
                    ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setTextColor(defaultColor);
                    ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setTextColor(defaultColor);
                    if (checkedId == R.id.f_rb_buy2) {
                        if (isMult && group2Linked) {
                            if (((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).isChecked()) {
                                ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setTextColor(Color.WHITE);
                                group1Linked = false;
                                ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
                                ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setTextColor(Color.WHITE);
                                group1Linked = true;
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                                }
                            } else {
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                                }
                            }
                            bsMode = "B";
                        } else {
                            if (((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).isChecked()) {
                                ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setTextColor(Color.WHITE);
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                                }
                            } else {
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
                                }
                            }
                        }
                    } else if (checkedId == R.id.f_rb_sell2) {
                        if (isMult && group2Linked) {
                            if (((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).isChecked()) {
                                ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setTextColor(Color.WHITE);
                                group1Linked = false;
                                ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
                                ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setTextColor(Color.WHITE);
                                group1Linked = true;
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                                }
                            } else {
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                                }
                            }
                            bsMode = "S";
                        } else {
                            if (((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).isChecked()) {
                                ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setTextColor(Color.WHITE);
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                                }
                            } else {
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
                                if (priceSeekBar != null) {
                                    priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
                                }
                            }
                        }
                    } else if (checkedId == -1) {
                        ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(false);
                        ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(false);
                        orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
                        if (priceSeekBar != null) {
                            priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
                        }
                        bsMode = "";
                    }
                }
            };

    /**
     * 載入商品可下單商品名稱及代號.<br>
     */
    protected void initFutureItemData() {
        // Drops the leading entries of the configured names and codes: one normally, two when any
        // code contains "NN". For example codes "a,b,c" give itemCodes ["b","c"], and "a,NNb,c,d"
        // give ["c","d"]; names are cut the same way, so both properties must list the same number
        // of entries.
        String[] name2 = configProperties.getProperty("03_Name").split(",");
        String[] code2 = configProperties.getProperty("03_Code").split(",");
        boolean NN = false;
        for (String temp : code2) {
            if (temp.indexOf("NN") >= 0) {
                NN = true;
                break;
            }
        }
        if (NN) {
            itemNames = new String[name2.length - 2];
            itemCodes = new String[code2.length - 2];

            System.arraycopy(name2, 2, itemNames, 0, itemNames.length);
            System.arraycopy(code2, 2, itemCodes, 0, itemCodes.length);
        } else {
            itemNames = new String[name2.length - 1];
            itemCodes = new String[code2.length - 1];

            System.arraycopy(name2, 1, itemNames, 0, itemNames.length);
            System.arraycopy(code2, 1, itemCodes, 0, itemCodes.length);
        }
    }

    /**
     * Shows the second month row and the smaller title in spread mode and tells otradeSetup which
     * button set to use (1 for spread, 0 for single); the seek bar row is visible in both modes.
     */
    protected void initMultView() {
        LinearLayout layout = (LinearLayout) orderView.findViewById(R.id.layout_month2);
        TextView title = (TextView) orderView.findViewById(R.id.tv_title_month);
        LinearLayout layoutSeekBar = (LinearLayout) orderView.findViewById(R.id.layout_priceseekbar);
        if (isMult) {
            otradeSetup.setRadioGroupOtrade(1);
            layout.setVisibility(View.VISIBLE);
            title.setText(R.string.fo_title_text_month1);

            title.setTextSize(CommonUtility.px2dip(activity, activity.getResources().
                    getDimensionPixelSize(R.dimen.title_font_size_small)));
            title.invalidate();
            layoutSeekBar.setVisibility(View.VISIBLE);
        } else {
            otradeSetup.setRadioGroupOtrade(0);
            layout.setVisibility(View.GONE);
            title.setText(R.string.fo_title_text_month);
            title.setTextSize(CommonUtility.px2dip(activity, activity.getResources().
                    getDimensionPixelSize(R.dimen.title_font_size)));
            title.invalidate();
            layoutSeekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Limit prices (0 and any unknown value) show ROD and check it, then SetupORCN may replace it
     * with the configured default; market and range market hide ROD and force IOC.
     */
    protected void initialOrderCondition(int priceType) {
        switch (priceType) {
            case 0:
                orderView.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
                orcnGroup.check(R.id.f_rb_rod);
                SetupORCN();
                break;
            case 1:
                orderView.findViewById(R.id.f_rb_rod).setVisibility(View.GONE);
                orcnGroup.check(R.id.f_rb_ioc);
                break;
            case 2:
                orderView.findViewById(R.id.f_rb_rod).setVisibility(View.GONE);
                orcnGroup.check(R.id.f_rb_ioc);
                break;
            default:
                orderView.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
                orcnGroup.check(R.id.f_rb_rod);
                SetupORCN();
                break;
        }
    }

    /**
     * The after-hours selector starts hidden; changeProductInfoRunnable shows it once a product is
     * known to trade after hours.
     */
    @Override
    public void initView() {
        super.initView();
        showAfterHoursSelector(orderView, false);
    }

    /**
     * Binds the product field, which shows the product name and anchors the picker.
     */
    @Override
    protected void refreshStockView() {
        itemIdInput2 = (AutoResizeTextView) orderView.findViewById(R.id.ET_ITEMID_INPUT);
        itemIdInput2.setOnClickListener(monthPopupClick);
    }

    /**
     * Without a saved contract code the first product is queried; sendStkRange(0) still moves to a
     * handed-in product when spareNames carries one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (TextUtils.isEmpty(spareText4)) {
            sendStkRange(0);
        }
    }

    /**
     * Request code 100 returns a new order row; it is applied when the next quote is handled in
     * message 3 through doData.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (data != null) {
                spareNames = data.getStringArrayExtra("futureData");
                spareFlag0 = true;
            }
        }
    }

    /**
     * Builds the three price-type menus from message texts, loads strategy definitions from local
     * files, then takes order data either from the arguments or, when a bundle exists, from the
     * saved state instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        otradeSetup = FOTradeTypeSetup.getInstance();
        otradeSetup.initOtradeMenu(tpParameters);
        userInfo = loadAccountInfo(defaultVisible, 1);
        String LIMIT_PRICE = ACCInfo.getMessage("LIMIT_PRICE");
        String MARKET_PRICE = ACCInfo.getMessage("MARKET_PRICE");
        allPriceTypes = new String[]{
                LIMIT_PRICE,
                MARKET_PRICE,
                ACCInfo.getMessage("RANGE_MARKET")
        };
        limitOnlyPriceTypes = new String[]{
                LIMIT_PRICE
        };
        limitAndMarketPriceTypes = new String[]{
                LIMIT_PRICE,
                MARKET_PRICE
        };
        StrategyInfo.clear();
        byte[] data = IOUtility.loadFile(activity, "strategy.txt");
        if (data != null) {
            String[] strat_id = IOUtility.readString(data).split("\r\n");
            TPUtil.setupStrategy(strat_id, StrategyInfo.getInstance());
        }
        data = IOUtility.loadFile(activity, "strat_detail.txt");
        if (data != null) {
            String[] strat_detail_id = IOUtility.readString(data).split("\r\n");
            TPUtil.setupStrategyDetail(strat_detail_id, StrategyInfo.getInstance());
        }
        if (getArguments() != null) {
            spareNames = getArguments().getStringArray("FODATA");
            if (spareNames != null) {
                Logger.debug("===== DATA BEGIN =====");
                for (int i = 0; i < spareNames.length; i++) {
                    Logger.debug("[" + i + "]=" + spareNames[i]);
                    // A leading "*" on the stock id is dropped so it can be matched against
                    // itemCodes in sendStkRange.
                    if (i == DATA_STOCKID && spareNames[i].startsWith("*")) {
                        spareNames[i] = spareNames[i].substring(1);
                    }
                }
                Logger.debug("===== DATA END=====");
                spareFlag0 = true;
                spareFlag5 = getArguments().getBoolean("ACCOUNTS", false);
            }
        }

        // Pushes stay detached until a contract is quoted; message 8 attaches the observer again.
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }
        // After a restore the handed-in data is dropped (spareNames null, spareFlag0 false) so
        // saved values win. A missing "savedPriceType" key gives -1 for savedPriceType, which
        // setOrderPriceType treats as its default case, while priceType falls back to 0.
        if (savedInstanceState == null) {
            spareText4 = "";
        } else {
            spareText4 = savedInstanceState.getString("IDCODE", "");
            spareFlag5 = savedInstanceState.getBoolean("ACCOUNTS", false);
            savedPriceType = savedInstanceState.getInt("savedPriceType", -1);
            priceType = savedInstanceState.getInt("savedPriceType", 0);
            savedOrderPrice = savedInstanceState.getString("savedOrderPrice");
            selectedProductIndex = savedInstanceState.getInt("selectedProductIndex", 0);
            savedMonthText = savedInstanceState.getString("saveMonthText");
            selectedMonthIndex = savedInstanceState.getInt("selectMonthIndex", 0);
            bsMode = savedInstanceState.getString("currentBSMode", "");
            isMult = savedInstanceState.getBoolean("isMult", false);
            savedOrderVolume = savedInstanceState.getString("orderVolume", "");
            savedOrcnIndex = savedInstanceState.getInt("ORCN", 0);

            // These reads with defaults give empty strings rather than null when a key is missing,
            // and the month text read here replaces the earlier one.
            savedMonthText = savedInstanceState.getString("saveMonthText", "");
            savedMonthTag = savedInstanceState.getString("saveMonthTag", "");
            savedMonth2Text = savedInstanceState.getString("saveMonth2Text", "");
            savedMonth2Tag = savedInstanceState.getString("saveMonth2Tag", "");
            restoring = true;
            spareNames = null;
            spareFlag0 = false;
        }
        // The picker's search feedback reselects a product by its code.
        stockPopWindow = new ViewPagerPopWindow(activity, ViewPagerPopWindow.StockType.Future);
        stockPopWindow.setFeedbackInterface(new ViewPagerPopWindow.FeedbackInterface() {
            @Override
            public void SearchItem(String s) {
                sendStkRange(0, s);
            }
        });
    }

    /**
     * Outside trade mode 2 the base view is returned without any of the wiring below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (CommonInfo.tradeMode != 2) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        setTabPreference("期權");
        showStockOrderBtn();
        initView();
        setBest5View();
        setPriceSeekbar(1);

        // The mode selector starts disabled and is enabled when the first quote is handled in
        // message 3.
        modeGroup = (RadioGroup) orderView.findViewById(R.id.SRG_MODE);
        modeGroup.setEnabled(false);
        TextView tvTitle = (TextView) actionBarView.findViewById(R.id.tv_function_title);
        tvTitle.setText(ACCInfo.getMessage("FO_TRADE_FUTURE_TITLE"));
        foType = tpParameters.getFO();
        // With foType 1 spreads are not offered, yet the price field accepts a sign.
        if (foType == 1) {
            orderView.findViewById(R.id.RB_MULT).setEnabled(false);
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        monthInput = (TextView) orderView.findViewById(R.id.tv_month);
        monthInput.setOnClickListener(monthClick);
        monthInput2 = (TextView) orderView.findViewById(R.id.tv_month2);
        monthInput2.setOnClickListener(monthClick);
        bsGroup = (RadioGroup) orderView.findViewById(R.id.FO_SRG_BS);
        bsGroup.setOnCheckedChangeListener(bsChangeListener);
        bsGroup2 = (RadioGroup) orderView.findViewById(R.id.FO_SRG_BS2);
        bsGroup2.setOnCheckedChangeListener(bs2ChangeListener);
        otradeGroup = (RadioGroup) orderView.findViewById(R.id.SRG_OTRADE);
        otradeButtons[0] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade1);
        otradeButtons[1] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade2);
        otradeButtons[2] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade3);
        otradeButtons[3] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade4);
        otradeSetup.setOtradeRadioButton(otradeButtons);
        otradeSetup.setRadioGroupOtrade(0);
        orcnGroup = (RadioGroup) orderView.findViewById(R.id.SRG_ORCN);
        if (orderSetupEnabled) {
            SetupORCN();
        }
        setPriceButton = (Button) orderView.findViewById(R.id.btn_f_setprice);
        setPriceButton.setOnClickListener(priceTypeClick);
        priceInput = (EditText) orderView.findViewById(R.id.ET_Price);
        // stkItems only exists if a range reply arrived before this view was built, in which case
        // the first record's deal seeds the price.
        if (stkItems != null) {
            priceInput.setText(stkItems.get(0).deal);
            SetupPrePrice();
            priceInput.addTextChangedListener(priceWatcher);
        }
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        BaseTrade.ButtonListener bl = new BaseTrade.ButtonListener();
        ((ImageButton) orderView.findViewById(R.id.Price_In)).setOnTouchListener(bl);
        ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setOnTouchListener(bl);

        // Pressing Done or leaving the price field validates the typed price, only in limit mode;
        // returning false keeps the default IME action.
        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isCancelOrder()) {
                    return false;
                }

                if (TextUtils.isEmpty(priceInput.getText().toString())) {
                    return false;
                }

                checkPriceStyle();
                return false;
            }

        });
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isCancelOrder()) {
                    return;
                }

                if (TextUtils.isEmpty(priceInput.getText().toString())) {
                    return;
                }

                if (!hasFocus) {
                    checkPriceStyle();
                }
            }
        });

        // The account's default side is applied only when no order row was handed in, since doData
        // sets the sides from the row.
        if (!spareFlag0) {
            SetupDefBS(accInfo.getBSMODE());
        }

        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
        quantityInput.setText("1");
        if (orderSetupEnabled) {
            quantityInput.setText(orderBox.getFutureDefaultVol());
        }
        quantityInput.addTextChangedListener(emptyWatcher);

        ((ImageButton) orderView.findViewById(R.id.IV_VOL_ADD)).setOnTouchListener(bl);
        ((ImageButton) orderView.findViewById(R.id.IV_VOL_DEC)).setOnTouchListener(bl);
        SetupOSSData();
        showORCNINFO();
        initFutureItemData();
        // A handed-in row with a second month switches to spread mode before modeChangeListener is
        // attached, so the switch does not clear the form.
        if (spareFlag0) {
            if (!spareNames[DATA_DATE2].equals("")) {
                isMult = true;
                modeGroup.check(R.id.RB_MULT);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                initMultView();
            }
            // For a row from an account list, the otrade button whose tag equals DATA_OTRADE among
            // those otradeSetup shows is checked; with no match a toast is shown and the first
            // button checked.
            if (spareFlag5) {
                boolean checkOtrade = false;
                for (int i = 0; i < otradeButtons.length; i++) {
                    RadioButton radioButton = otradeButtons[i];
                    if (otradeSetup.isTrade2ButtonShow(i) &&
                            radioButton.getTag().equals(spareNames[DATA_OTRADE])) {
                        radioButton.setChecked(true);
                        checkOtrade = true;
                        break;
                    }
                }
                if (checkOtrade == false) {
                    ToastUtility.showMessage(getActivity(), "無法判斷選擇權下單倉別");
                    otradeButtons[0].setChecked(true);
                }
            }
        }

        modeGroup.setOnCheckedChangeListener(modeChangeListener);
        addKeyboardListener();
        return orderView;
    }

    /**
     * Loads another order row into the form: it clears the form, takes the row as handed-in data
     * and re-queries its product. sendStkRange clears spareFlag0 when the row's product is not in
     * itemCodes, which ends the method early. The mode check here goes through modeChangeListener,
     * and the otrade match uses the buttons currently shown.
     */
    @Override
    protected void onTickRow(String[] TICKS) {
        this.clearViewData();
        this.stockItem = null;
        this.spareNames = TICKS.clone();
        this.spareFlag0 = true;
        this.spareFlag5 = true;
        quantityInput.setText(TICKS[DATA_VOL]);
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }
        this.initFutureItemData();
        this.sendStkRange(0);
        if (!this.spareFlag0) {
            return;
        }
        if (!this.spareNames[DATA_DATE2].equals("")) {
            this.isMult = true;
            this.modeGroup.check(R.id.RB_MULT);
            this.priceInput.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_FLAG_SIGNED |
                    InputType.TYPE_NUMBER_FLAG_DECIMAL);
            initMultView();
        } else {
            this.isMult = false;
            this.modeGroup.check(R.id.RB_SINGLE);
            initMultView();
        }
        if (this.spareFlag5) {
            boolean checkOtrade = false;
            for (int i = 0, j = this.otradeButtons.length; i < j; i++) {
                RadioButton radioButton = this.otradeButtons[i];
                if (radioButton.isShown() &&
                        radioButton.getTag().equals(this.spareNames[DATA_OTRADE])) {
                    radioButton.setChecked(true);
                    checkOtrade = true;
                    break;
                }
            }
            if (!checkOtrade) {
                this.otradeButtons[0].setChecked(true);
            }
        }
    }

    /**
     * Removes the focus listener so a focus change during teardown does not validate the price.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        priceInput.setOnFocusChangeListener(null);
    }

    /**
     * Runs after doConfirm through message 9: it checks the account and certificate, validates the
     * form, builds tradeInfo, applies volume caps and then shows a warning, shows the confirmation
     * dialog or sends directly.
     */
    protected void onOrderConfirm() {
        if (!confirmReady) return;
        confirmReady = false;
        userInfo = getSelectedUser();
        if (userInfo.getSelectFCUserDetailInfo() == null) {
            showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            confirmReady = true;
            return;
        }

        // When the account needs a certificate and none is stored, the REDIRECT_CAAPPLY finance
        // item decides between the login flow's certificate check and a download dialog; the order
        // stops either way.
        if (userInfo.getSelectFCUserDetailInfo().isNeedCA()) {
            if (!CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), getSelectedUser().getID())) {
                String redirect_caapply = null;
                if (tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
                    redirect_caapply = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
                }
                if (redirect_caapply != null && redirect_caapply.equals("Y")) {
                    TPLoginInfo loginInfo = new TPLoginInfo();
                    loginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                    loginInfo.TimeMargin = CommonUtility.getMargin();
                    loginInfo.PhoneModel = PhoneInfo.model;
                    loginInfo.PhoneIMEI = PhoneInfo.imei;
                    new TPLoginCallback(tpLibAdapter.TLHelper, loginInfo, tpLibAdapter.fingerTouchHelper).checkCAStatus();
                } else {
                    showDownloadCADialog();
                }
                confirmReady = true;
                return;
            }
        }

        // Errors from checkOrderInput come as newline-separated message texts; any text stops the
        // order.
        StringBuffer errorMSG = checkOrderInput(orderView);
        if (errorMSG.length() > 0) {
            confirmReady = true;
            showAlert(errorMSG.toString());
            return;
        }
        tradeInfo = buildTradeInfo(orderView);
        // CERT64 and OU are attached now because the confirmation and sign steps read tradeInfo as
        // it stands.
        if (tpParameters.isCERT64()) {
            tradeInfo.setCERT64(AccountUtility.getCERT64(activity, userInfo));
        }
        tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), userInfo.getID()));
        if (tradeInfo.getBS().trim().equals("")) {
            confirmReady = true;
            showAlert("請選擇買賣別!!");
            return;
        } else {
            // Volume caps: for one product id the cap is 200 when STPRICE is set and 100
            // otherwise. Elsewhere only orders without STPRICE are capped, at FO_F_LIMIT, or
            // FO_F_LIMIT_OTHER when the stock id is in the comma list FO_F_LIMIT_OTHERID; e.g.
            // list "A,B", stock "B", other limit 50 and volume 60 shows the out-of-range message.
            if (accInfo.getTPProdID().equals("PLS")) {
                if (tradeInfo.getSTPRICE() != null && !tradeInfo.getSTPRICE().equals("")) {
                    if (Integer.parseInt(tradeInfo.getVol()) > 200) {
                        showAlert("選擇權委託數量不可大於200口");
                        confirmReady = true;
                        return;
                    }
                } else {
                    if (Integer.parseInt(tradeInfo.getVol()) > 100) {
                        showAlert("期貨委託數量不可大於100口");
                        confirmReady = true;
                        return;
                    }
                }
            } else {
                if (tradeInfo.getSTPRICE() == null || tradeInfo.getSTPRICE().equals("")) {
                    int iVol = Integer.parseInt(tradeInfo.getVol().trim());
                    int FO_F_LIMIT;
                    FO_F_LIMIT = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT"));
                    int FO_F_LIMIT_OTHER = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT_OTHER"));

                    if (CheckFOLimit(ACCInfo.getMessage("FO_F_LIMIT_OTHERID"), tradeInfo.getStockID()))
                        FO_F_LIMIT = FO_F_LIMIT_OTHER;
                    if (iVol > FO_F_LIMIT) {
                        confirmReady = true;
                        showAlert(accInfo.getMessage("FO_F_OUT_OF_RANGE_NEW", "\n", String.valueOf(FO_F_LIMIT)));
                        return;
                    }
                }
            }
        }

        // The confirmation view is built even when no dialog follows, because the direct paths
        // send tradeInfo as it stands.
        headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);
        headerView = fillConfirmView(headerView, tradeInfo);
        boolean isNogo = true;

        // With the popular check on and CheckPopuShow true, a warning appears first; its OK leads
        // to the confirmation dialog, so isNogo stays true and the direct path below is skipped.
        if (accInfo.isFO_POPULAR() && CheckPopuShow()) {
            new AlertDialog.Builder(activity)
                    .setTitle("下單警示")
                    .setMessage(createPopuString(tradeInfo))
                    .setPositiveButton(ACCInfo.getMessage("OK"), new AlertDialog.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ComfirmDialog(headerView);
                        }
                    })
                    .setNegativeButton(ACCInfo.getMessage("CANCEL"), new AlertDialog.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmReady = true;
                        }
                    }).show();
        } else {
            isNogo = false;
        }
        if (!isNogo) {
            // When settings hide the confirmation dialog the order is sent here directly, guarded
            // by confirming so a second tap does not send twice; a stored HideTradeDialog
            // preference makes the stored TWPD value take the place of the trade password prompt.
            if (orderSetupEnabled) {
                if (orderBox.getComfirmStatu() && orderBox.isOrderConfrimViewEnable()) {
                    ComfirmDialog(headerView);
                } else if (!confirming) {
                    confirmReady = true;
                    confirming = true;
                    if (orderBox != null && orderBox.isEnable(14)) {
                        checkOrderPasswordAndSend();
                    } else if (tpParameters.getTPWD() == 1) {
                        byte[] getcheckPreferenceBtyes = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID()));
                        if (getcheckPreferenceBtyes != null) {
                            byte[] getTichkerBytes = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                            String tichker_data = IOUtility.readString(getTichkerBytes);
                            tradeInfo.setTPpwd(tichker_data);
                            SendOrder();
                        } else {
                            TPPWD_Dialog();
                        }
                    } else if (tpParameters.getCAPWD() != 0) {
                        if (tradeUtility.isCheckCAPW() && !getSelectedUser().getCAPWD().equals("")) {
                            SendOrder();
                        } else {
                            CAPWD_Dialog();
                        }
                    } else {
                        SendOrder();
                    }
                }
            } else {
                ComfirmDialog(headerView);
            }
        }

        // priceValid is cleared elsewhere when an off-ladder price was accepted; the warning is
        // shown once and the flag reset.
        if (!priceValid) {
            showAlert(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
            priceValid = true;
        }
    }

    /**
     * Keeps the form in fields as well as in the bundle so restoreSavedOrder can use them; the
     * month tags are kept only when set, and the later "saveMonthText" put wins over the earlier
     * one.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedOrderPrice = priceInput.getText().toString();
        savedOrderVolume = quantityInput.getText().toString();
        savedOrcnIndex = getOrcnIndex();
        savedPriceType = priceType;
        if (monthInput != null) {
            savedMonthText = monthInput.getText().toString();
            if (monthInput.getTag() != null) {
                savedMonthTag = monthInput.getTag().toString();
            }
        }

        if (monthInput2 != null) {
            savedMonth2Text = monthInput2.getText().toString();
            if (monthInput2.getTag() != null) {
                savedMonth2Tag = monthInput2.getTag().toString();
            }
        }

        outState.putString("IDCODE", spareText4);
        outState.putInt("selectedProductIndex", selectedProductIndex);
        outState.putString("saveMonthText", monthInput.getText().toString());
        outState.putInt("selectMonthIndex", selectedMonthIndex);
        outState.putBoolean("ACCOUNTS", spareFlag5);
        outState.putString("savedOrderPrice", savedOrderPrice);
        outState.putInt("savedPriceType", priceType);

        outState.putString("currentBSMode", bsMode);
        outState.putString("orderVolume", savedOrderVolume);
        outState.putBoolean("isMult", isMult);
        outState.putInt("ORCN", savedOrcnIndex);
        outState.putString("saveMonthText", savedMonthText);
        outState.putString("saveMonthTag", savedMonthTag);
        outState.putString("saveMonth2Text", savedMonth2Text);
        outState.putString("saveMonth2Tag", savedMonth2Tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        // After a restore the product list is rebuilt and re-queried once. restoring is cleared
        // when the reply arrives so reconnects work normally.
        if (restoring) {
            // itemNames and itemCodes are rebuilt first because sendStkRange indexes them with the
            // restored position.
            this.initFutureItemData();
            if (TextUtils.isEmpty(spareText4)) {
                sendStkRange(0);
            } else {
                sendStkRange(selectedProductIndex);
            }
            // A query that could not be sent ends the restore, so a reconnect queries again.
            if (unsetValue < 0)
                restoring = false;
        }
    }

    /**
     * Merges a pushed update into the current quote; tick rows go through message 99 and the
     * best-five redraw through message 2 so both run on the main thread.
     */
    @Override
    public void pushStockData(STKItem msg_tick) {
        STKItemUtility.updateItem(stockItem, msg_tick);
        updateTickRows(stockItem.tick);
        messageHandler.sendEmptyMessage(2);
    }

    /**
     * 帶入下單資料時，依資料中的商品代號決定選擇的商品位置.<br>
     *
     * @param selectPosition
     */
    protected void sendStkRange(int selectPosition) {
        // For a handed-in row the position is replaced by the row's product: e.g. itemCodes
        // ["A","B"] and DATA_STOCKID "B" give position 1. When no code matches, the row is
        // discarded and an alert asks for a new product.
        if (spareFlag0) {
            boolean checkIDCode = false;
            for (int i = 0; i < itemNames.length; i++) {
                if (spareNames[DATA_STOCKID].equals(itemCodes[i])) {
                    selectPosition = i;
                    checkIDCode = true;
                    break;
                }
            }
            if (!checkIDCode) {
                spareFlag0 = false;
                spareNames = null;
                showAlert("下單資料異常，請重新選擇您要下單的商品資料!");
                return;
            }
        }
        sendStkRange(selectPosition, "");
    }

    /**
     * A non-empty code overrides the position when it matches itemCodes; otherwise the given
     * position is used, so it must lie within the arrays. The product field update is posted to
     * the UI thread while the range query is sent at once.
     */
    protected void sendStkRange(int selectPosition, String code) {
        if (!TextUtils.isEmpty(code)) {
            for (int i = 0; i < itemNames.length; i++) {
                if (code.equals(itemCodes[i])) {
                    selectPosition = i;
                    break;
                }
            }
        }
        selectedProductIndex = selectPosition;
        String selectedCode = itemCodes[selectPosition];
        String selectedName = itemNames[selectPosition];
        // afterHours decides whether getFuturesDiffIdCode prefixes "*" and whether the after-hours
        // selector is shown.
        afterHours = isFullMarketProduct(selectedCode, BestFive.MODE_FO_F);
        activity.runOnUiThread(new changeProductInfoRunnable(selectedName, selectedCode));
        productName = selectedName;
        productCode = selectedCode;
        getStkRange();
    }

    @Override
    public void setBest5View() {
        bestFiveView = (BestFiveOrderView) orderView.findViewById(R.id.BestFive);
        bestFiveView.setStageMode(3);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 20));
        bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
        bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
        bestFiveView.invalidate();
        // Tapping a best-five price fills it in limit mode only, skipping empty and "--" cells.
        // With the touch-side option (isEnable(2)), getTouchBS 2 picks the side of the tapped
        // column and 3 the opposite; for a "/" code in market "03" the side goes on the two legs
        // as a sell/buy pair.
        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
            @Override
            public void clickBuy(STKItem item, int tag, String price) {
                boolean enable = priceType == 0;
                if (enable && price != null && !price.equals("") && !price.equals("--")) {
                    if (CommonInfo.tradeMode != 4) {
                        setOrderPriceType(0);
                    }
                    // The cursor is moved to the end so the filled price can be edited at once.
                    priceInput.setText(price);
                    if (orderSetupEnabled && orderBox.isEnable(2)) {
                        if (orderBox.getTouchBS() == 2) {
                            if (stockItem.code.contains("/") && stockItem.marketType.equals("03")) {
                                bsGroup.check(R.id.f_rb_sell);
                                bsGroup2.check(R.id.f_rb_buy2);
                            } else {
                                bsGroup.check(R.id.f_rb_buy);
                            }
                            orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                        } else if (orderBox.getTouchBS() == 3) {
                            if (stockItem.code.contains("/") && stockItem.marketType.equals("03")) {
                                bsGroup.check(R.id.f_rb_buy);
                                bsGroup2.check(R.id.f_rb_sell2);
                            } else {
                                bsGroup.check(R.id.f_rb_sell);
                            }
                            orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                        }
                    }
                    priceInput.setSelection(priceInput.getText().length());
                }
            }

            @Override
            public void clickSell(STKItem item, int tag, String price) {
                boolean enable = priceType == 0;
                if (enable && price != null && !price.equals("") && !price.equals("--")) {
                    if (CommonInfo.tradeMode != 4) {
                        setOrderPriceType(0);
                    }
                    priceInput.setText(price);
                    if (orderSetupEnabled && orderBox.isEnable(2)) {
                        if (orderBox.getTouchBS() == 2) {
                            if (stockItem.code.contains("/") && stockItem.marketType.equals("03")) {
                                bsGroup.check(R.id.f_rb_buy);
                                bsGroup2.check(R.id.f_rb_sell2);
                            } else {
                                bsGroup.check(R.id.f_rb_sell);
                                bsGroup2.check(R.id.f_rb_buy2);
                            }
                            orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                        } else if (orderBox.getTouchBS() == 3) {
                            if (stockItem.code.contains("/") && stockItem.marketType.equals("03")) {
                                bsGroup.check(R.id.f_rb_sell);
                                bsGroup2.check(R.id.f_rb_buy2);
                            } else {
                                bsGroup.check(R.id.f_rb_buy);
                                bsGroup2.check(R.id.f_rb_sell2);
                            }
                            orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                        }
                    }
                    priceInput.setSelection(priceInput.getText().length());
                }
            }
        });
    }

    /**
     * Copies the visible fields back into the legs, including monthIndex and secondMonthIndex
     * found by matching the month text in monthItems, so CheckPopuShow sees the current choice.
     * Both month fields must carry a tag, which clearViewData and setDefaultItem set.
     */
    protected void setDataToSelectItem() {
        firstSelectItem.date = monthInput.getText().toString();
        firstSelectItem.idcode = monthInput.getTag().toString();
        for (int i = 0; i < monthItems.size(); i++) {
            if (monthItems.get(i).date.equals(firstSelectItem.date)) {
                firstSelectItem.index = i;
                monthIndex = i;
                break;
            }
        }

        if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked()) {
            firstSelectItem.bsstr = "B";
        } else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked()) {
            firstSelectItem.bsstr = "S";
        }

        if (!isMult) return;

        secondSelectItem.date = monthInput2.getText().toString();
        secondSelectItem.idcode = monthInput2.getTag().toString();

        for (int i = 0; i < monthItems.size(); i++) {
            if (monthItems.get(i).date.equals(secondSelectItem.date)) {
                secondSelectItem.index = i;
                secondMonthIndex = i;
                break;
            }
        }

        if (((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).isChecked()) {
            secondSelectItem.bsstr = "B";
        } else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).isChecked()) {
            secondSelectItem.bsstr = "S";
        }
    }

    /**
     * Selects an entry by position and shows it. Position -1 means a handed-in month was not
     * found: the row is dropped and an alert shown. Single mode reads monthItems; spread mode
     * splits a spreadItems code, e.g. "AB/CD" gives leg ids "AB" and "CD". The second leg takes
     * bsMode and the first its opposite unless a handed-in row supplies both sides.
     */
    protected void setDefaultItem(int index) {
        firstSelectItem = new SelectItem();
        if (isMult) {
            secondSelectItem = new SelectItem();
        }
        switch (index) {
            case -1:
                showAlert("商品帶下單資料查詢異常，請重新選擇您要下單的履約月份!");
                spareFlag0 = false;
                spareNames = null;
                return;
        }

        selectedMonthIndex = index;
        if (!isMult) {
            monthIndex = index;
            firstSelectItem.idcode = monthItems.get(index).code;
            monthInput.setTag(firstSelectItem.idcode);
            firstSelectItem.date = monthItems.get(index).date;
            firstSelectItem.bsstr = bsMode;
            if (spareFlag0) {
                firstSelectItem.bsstr = spareNames[DATA_BS];
            }
        } else if (spreadItems != null && spreadItems.size() != 0) {
            secondSelectItem = new SelectItem();
            String[] temp = spreadItems.get(index).code.split("/");
            firstSelectItem.idcode = temp[0];
            secondSelectItem.idcode = temp[1];

            monthInput.setTag(firstSelectItem.idcode);
            monthInput2.setTag(secondSelectItem.idcode);
            firstSelectItem.date = spreadItems.get(index).date;
            secondSelectItem.date = spreadItems.get(index).date2;

            Logger.debug("fo_f_list2.get(" + index + ").date: " + spreadItems.get(index).date + ", date2: " + (spreadItems.get(index).date2));
            firstSelectItem.index = 0;
            firstSelectItem.bsstr = "";
            secondSelectItem.index = 1;
            secondSelectItem.bsstr = bsMode;
            if (spareFlag0) {
                firstSelectItem.bsstr = spareNames[DATA_BS];
                secondSelectItem.bsstr = spareNames[DATA_BS2];
            } else if (secondSelectItem.bsstr != null && !secondSelectItem.bsstr.equals("")) {
                if (bsMode.equals("B")) {
                    firstSelectItem.bsstr = "S";
                } else {
                    firstSelectItem.bsstr = "B";
                }
            }
        }
        // Shows the choice and requests the quote for the combined code through message 1.
        setSelectItemView();
        messageHandler.sendEmptyMessage(1);
    }

    /**
     * 0 sets limit with a default price from the quote (last deal, or yesterday's close when there
     * is none, for spreads; tradeUtility's rule for single contracts); 1 writes the market text
     * and blocks typing; 2 writes the range-market text; any other value resets to an empty limit
     * price. The seek bar works only for limit prices.
     */
    protected void setOrderPriceType(int type) {
        switch (type) {
            case 0:
                priceType = 0;
                initialOrderCondition(0);
                StringBuffer defaultPrice = new StringBuffer("");
                if (stockItem != null) {
                    if (isMult) {
                        if (stockItem.deal != null && !stockItem.deal.equals("")) {
                            defaultPrice.append(stockItem.deal);
                        } else {
                            defaultPrice.append(stockItem.yClose);
                        }
                    } else {
                        defaultPrice.append(tradeUtility.SetupDefaulePrice(stockItem.deal,
                                stockItem.buy, stockItem.sell, stockItem.yClose, orderBox));
                    }
                }
                setPriceText(false, defaultPrice);
                setPriceButton.setText("限價");
                priceInput.setTextColor(Color.WHITE);
                break;
            case 2:
                priceType = 2;
                StringBuffer middle = new StringBuffer("範圍市價");
                setPriceText(true, middle);
                setPriceButton.setText(middle);
                break;
            case 1:
                priceType = 1;
                StringBuffer market = new StringBuffer("市價");
                setPriceText(true, market);
                setPriceButton.setText(market);
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.postInvalidate();
                break;
            default:
                priceType = 0;
                setPriceButton.setText("限價");
                priceInput.setText("", TextView.BufferType.EDITABLE);
                priceInput.setTextColor(Color.WHITE);
                priceInput.setEnabled(true);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                priceInput.postInvalidate();
                break;
        }
        if (priceType != 0) {
            priceSeekBar.setEnable(false);
        } else {
            priceSeekBar.setEnable(true);
        }
    }

    /**
     * Posted to the UI thread so range-reply callbacks can call it. Leg two is applied after leg
     * one, so in spread mode the background follows leg two's side.
     */
    protected void setSelectItemView() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (viewDestroyed) {
                    return;
                }
                setPriceButton.setText("限價");
                priceInput.setEnabled(true);
                priceSeekBar.setEnabled(true);
                monthInput.setText(firstSelectItem.date);
                monthInput.setTag(firstSelectItem.idcode);
                if (firstSelectItem.bsstr.equals("B")) {
                    ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
                    orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                    priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                } else if (firstSelectItem.bsstr.equals("S")) {
                    ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
                    orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                    priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                }

                if (isMult) {
                    monthInput2.setText(secondSelectItem.date);
                    monthInput2.setTag(secondSelectItem.idcode);
                    if (secondSelectItem.bsstr.equals("B")) {
                        ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);
                        orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                        priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                    } else if (secondSelectItem.bsstr.equals("S")) {
                        ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);
                        orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                        priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                    }
                }
            }
        });
    }

    /**
     * The info button shows the order condition explanation from resources.
     */
    protected void showORCNINFO() {
        ImageButton ibInfo = (ImageButton) orderView.findViewById(R.id.ib_info);
        ibInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String orcnMessage = activity.getResources().getString(R.string.orcn_message_context);
                showAlert(orcnMessage);
            }
        });
    }

    /**
     * The three shortcut buttons only appear when the account enables them, each opening an
     * account page through the activity.
     */
    protected void showStockOrderBtn() {
        if (accInfo.isSTOCK_FO_FUTURE_ORDER_BUTTONS()) {
            orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Fo_Account_entrust", "FOLIST");
                }
            });
            orderView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Fo_Account_deal", "FOLIST");
                }
            });
            orderView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Fo_Account_modify", "FOLIST");
                }
            });
        }
    }

    /**
     * Same test as isPriceInRange, plus an alert when the price is off the ladder.
     */
    protected boolean validatePriceRange(CharSequence s) {
        boolean isFOPriceRange = isPriceInRange(s.toString());

        if (!isFOPriceRange) {
            showAlert(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return isFOPriceRange;
    }

    /**
     * 取得選擇商品代號.<br>
     *
     * @return
     */
    protected String getFuturesDiffIdCode() {
        // Builds the quote code from productCode and the leg ids; e.g. product "P" and single leg
        // "AB" give "PAB". A spread appends "/" and the second id, repeating the product code when
        // either id has 3 characters: "AB"/"CD" gives "PAB/CD", "ABC"/"ABD" gives "PABC/PABD".
        // After-hours products get a leading "*".
        StringBuffer diffIdCode = new StringBuffer();
        diffIdCode.append(productCode);
        diffIdCode.append(firstSelectItem.idcode);
        if (isMult && secondSelectItem != null && !TextUtils.isEmpty(secondSelectItem.idcode)) {
            diffIdCode.append("/");
            if (firstSelectItem.idcode.length() == 3 || secondSelectItem.idcode.length() == 3) {
                diffIdCode.append(productCode);
                diffIdCode.append(secondSelectItem.idcode);
            } else {
                diffIdCode.append(secondSelectItem.idcode);
            }
        }
        if (afterHours) {
            diffIdCode.insert(0, "*");
        }
        return diffIdCode.toString();
    }

    protected UserInfo getSelectedUser() {
        return userGroup.getMapUserInfo();
    }

    protected String getFOTradeName() {
        return otradeSetup.getSelectedFOTradeName(otradeGroup);
    }

    /**
     * The layout differs by mode: single orders label the price by leg one's side, spreads show
     * both months and both sides joined; with a currency its name is appended to the price.
     */
    protected String buildConfirmText(TradeInfo tradeInfo) {
        StringBuilder sb = new StringBuilder();
        showAccountInfo(headerView);
        if (!isMult) {
            sb.append("商品：");
            sb.append(tradeInfo.getText_Stock());
            sb.append('\n');
            sb.append("月份：");
            sb.append(tradeInfo.getText_FDate1());
            sb.append('\n');
            sb.append("買賣：");
            sb.append(tradeInfo.getText_FBS1());
            sb.append('\n');
            sb.append("條件：");
            sb.append(tradeInfo.getText_FSELECT());
            sb.append('\n');
            sb.append("倉別：");
            sb.append(tradeInfo.getText_FKIND());
            sb.append('\n');
            sb.append("數量：");
            sb.append(tradeInfo.getVol());
            sb.append("　口");
            sb.append('\n');
            if (hasCurrency) {
                if (this.tradeInfo.getBS().trim().equals("B")) {
                    sb.append("買價：");
                    sb.append(tradeInfo.getText_Price());
                    sb.append("(").append(stockItem.currencyName).append(")");
                } else {
                    sb.append("賣價：");
                    sb.append(tradeInfo.getText_Price());
                    sb.append("(").append(stockItem.currencyName).append(")");
                }
            } else {
                if (this.tradeInfo.getBS().trim().equals("B")) {
                    sb.append("買價：");
                    sb.append(tradeInfo.getText_Price());
                    sb.append('\n');
                } else {
                    sb.append("賣價：");
                    sb.append(tradeInfo.getText_Price());
                    sb.append('\n');
                }
            }
        } else {
            sb.append("商品：");
            sb.append(tradeInfo.getText_Stock());
            sb.append('\n');
            sb.append("月份：");
            sb.append(tradeInfo.getText_FDate1());
            sb.append(" 及 ");
            sb.append(tradeInfo.getText_FDate2());
            sb.append('\n');
            sb.append("買賣：");
            sb.append(tradeInfo.getText_FBS1());
            sb.append(" / ");
            sb.append(tradeInfo.getText_FBS2());
            sb.append('\n');
            sb.append("條件：");
            sb.append(tradeInfo.getText_FSELECT());
            sb.append('\n');
            sb.append("倉別：");
            sb.append(tradeInfo.getText_FKIND());
            sb.append('\n');
            sb.append("數量：");
            sb.append(tradeInfo.getVol());
            sb.append("　口");
            sb.append('\n');
            if (hasCurrency) {
                sb.append("價格：");
                sb.append(tradeInfo.getText_Price());
                sb.append("(").append(stockItem.currencyName).append(")");
            } else {
                sb.append("價格：");
                sb.append(tradeInfo.getText_Price());
            }
        }
        return sb.toString();
    }

    /**
     * Side errors return at once because the rest of the check needs a side; later errors are
     * joined with newlines. Limit-up and limit-down texts are replaced by the quote limits before
     * checking. A limit price must match both the restricting pattern and a plain number, e.g.
     * "12.5" and "-3" can pass but "1e3" cannot.
     */
    protected StringBuffer checkOrderInput(View orderContent) {
        StringBuffer errorMessage = new StringBuffer();
        // 檢查買賣別選擇。
        if (!isMult) {
            if (!((RadioButton) orderContent.findViewById(R.id.f_rb_buy)).isChecked() &&
                    !((RadioButton) orderContent.findViewById(R.id.f_rb_sell)).isChecked()) {
                errorMessage.append(ACCInfo.getMessage("FO_BS_W"));
                return errorMessage;
            }
        } else {
            if (!((RadioButton) orderContent.findViewById(R.id.f_rb_buy)).isChecked() &&
                    !((RadioButton) orderContent.findViewById(R.id.f_rb_sell)).isChecked()) {
                errorMessage.append(ACCInfo.getMessage("FO_BS_W"));
                return errorMessage;
            }
            if (!((RadioButton) orderContent.findViewById(R.id.f_rb_buy2)).isChecked() &&
                    !((RadioButton) orderContent.findViewById(R.id.f_rb_sell2)).isChecked()) {
                errorMessage.append(ACCInfo.getMessage("FO_BS_W"));
                return errorMessage;
            }
        }

        if (productCode.equals("")) {
            if (errorMessage.length() > 0) {
                errorMessage.append("\n");
            }
            errorMessage.append(ACCInfo.getMessage("FUTURES_IDCODE_EMPTY"));
        }
        String strPrice;
        // 檢查價格輸入。
        if (priceInput.getText().toString().equals("漲停價")) {
            strPrice = stockItem.upPrice;
        } else if (priceInput.getText().toString().equals("跌停價")) {
            strPrice = stockItem.downPrice;
        } else {
            strPrice = priceInput.getText().toString();
        }
        if (strPrice.equals("")) {
            appendMessage(errorMessage, "FO_P_EMPTY");
        } else if (strPrice.equals("市價")) {
            if (isOrderSaftyOverRestriction(18)) {
                appendMessage(errorMessage, "ORDERSAFTY_FO_MARKET_PRICE_RESTRICT");
            }
        } else if (priceType == 0) {
            if (!strPrice.matches(RegularEx.FUTURES_OPTION_ORDER_PRICE_RESTRICT)) {
                appendMessage(errorMessage, "FO_P_FORMAT_ERROR");
            } else if (!strPrice.matches("^[-]?\\d+(\\.\\d+)?$")) {
                appendMessage(errorMessage, "FO_P_EMPTY");
            }
        }
        // 檢查數量輸入
        String szVol = ((TextView) orderContent.findViewById(R.id.ET_VOL)).getText().toString();
        // Volume must be a whole number of at least 1, then the order-safety cap may add a message
        // carrying the configured limit.
        if (szVol.equals("")) {
            appendMessage(errorMessage, "FO_Q_EMPTY");
        } else if (Integer.parseInt(szVol) < 1) {
            appendMessage(errorMessage, "FO_Q_IS_ZERO");
        } else {
            if (Integer.parseInt(szVol) > 0) {
                if (isOrderSaftyOverRestriction(17)) {
                    appendMessage(errorMessage, "ORDERSAFTY_UNIT_OVER_RESTRICT",
                            orderBox.getResultByType(17, "?"));
                }
            } else {
                appendMessage(errorMessage, "FO_Q_IS_ZERO");
            }
        }
        return errorMessage;
    }

    /**
     * The view is styled first because styleConfirmView removes the account block; then the text
     * and trade-time line are filled.
     */
    protected View fillConfirmView(View headerView, TradeInfo tradeInfo) {
        styleConfirmView(headerView, tradeInfo);
        String infoMsg = buildConfirmText(tradeInfo);
        updateTradeTimeView(headerView, tradeInfo);
        TextView TV_Data = (TextView) headerView.findViewById(R.id.TV_Data);
        TV_Data.setText(infoMsg);
        canShowAccountInfo(headerView, tradeInfo);
        return headerView;
    }

    /**
     * Four paths: a customization hook that handles everything; signing a template from RAWFO;
     * signing a RawDataObj built field by field; or, without signing, attaching unsigned raw data
     * from RAWFO. A failed signature clears confirming, which makes SendTPCommand abort with an
     * alert.
     */
    @Override
    public void RunSignData() {
        if (customizationRawDataAndSignCA()) {
            return;
        }
        boolean needCA = userInfo.getSelectFCUserDetailInfo().isNeedCA();
        boolean signflag = accInfo.isSIGNFLAG();
        if (signflag || needCA) {
            if (tpParameters.getRAWFO() != null) {
                String rawSource = buildRawData(1, tpParameters.getRAWFO());
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
                // With CAZERO set, a NUL character is appended to the signed source.
                String signSource = tpParameters.getCAZERO() != 0 ? rawSource + '\0' : rawSource;
                String signData = TradeHelper.setupRawDataFromString(tradeInfo, signSource);
                FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
                try {
                    tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(), signData,
                            tpParameters.getP7() == 1));
                } catch (Exception e) {
                    confirming = false;
                    showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                }
            } else {
                RawDataObj rawDataObj = new RawDataObj();
                rawDataObj.setAccount_type(userInfo.getSelectFCUserDetailInfo().getTYPE());
                rawDataObj.setAccount_BID(userInfo.getSelectFCUserDetailInfo().getBID());
                rawDataObj.setAccount_AC(userInfo.getSelectFCUserDetailInfo().getAC());
                rawDataObj.setAccount_ID(userInfo.getID());
                rawDataObj.setAccount_Combination(userInfo.getSelectFCUserDetailInfo().getFTemp());
                rawDataObj.setAccount_ip(userInfo.getIP());
                rawDataObj.setStock_action(1);
                // For one product id, orders without STPRICE use the id mapped by transfid when
                // the FUT file is loaded, and the mapped id replaces tradeInfo's stock id too.
                if (tpProdId.equals("CSC") && (tradeInfo.getSTPRICE() == null || tradeInfo.getSTPRICE().equals(""))) {
                    if (transIdLines != null) {
                        String transId = transfid(tradeInfo.getStockID());
                        tradeInfo.setStockID(transId);
                        rawDataObj.setFo_Item(transId);
                    } else {
                        rawDataObj.setFo_Item(tradeInfo.getStockID());
                    }
                } else {
                    rawDataObj.setFo_Item(tradeInfo.getStockID());
                }
                rawDataObj.setFO_AllCode(spareText4);
                rawDataObj.setOrderSort(false);
                rawDataObj.setFo_BS1(tradeInfo.getBS());
                rawDataObj.setFo_Date1(tradeInfo.getFODATE());
                rawDataObj.setFo_Price1(tradeInfo.getSTPRICE());
                rawDataObj.setFo_CP1(tradeInfo.getCAPU());
                rawDataObj.setFo_BS2(tradeInfo.getBS2());
                rawDataObj.setFo_Date2(tradeInfo.getFODATE2());
                rawDataObj.setFo_Price2(tradeInfo.getSTPRICE2());
                rawDataObj.setFo_CP2(tradeInfo.getCAPU2());
                rawDataObj.setFo_Orcn(tradeInfo.getORCN());
                rawDataObj.setFo_Vol(tradeInfo.getVol());
                rawDataObj.setFo_Price(tradeInfo.getORDERPRICE());
                rawDataObj.setFo_Kind(getFOTradeName());
                rawDataObj.setFo_TradeDate(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
                // Spreads are marked as strategy "2" in the raw data.
                if (isMult) {
                    rawDataObj.setFo_Strategy("2");
                }
                if (tpProdId.equals("TCS")) {
                    rawDataObj.setAccount_ENumber(userInfo.getSelectFCUserDetailInfo().getENumber());
                }
                if (tpProdId.equals("MLS")) {
                    if (isMult) {
                        rawDataObj.setfo_Double(true);
                    }
                    rawDataObj.setAccount_PW(userInfo.getPWD());
                }
                rawDataObj.setfMarket(tradeInfo.fMarket);
                RawDataExceptions.raw_data = rawDataObj;
                String[] rawData = RawDataExceptions.getRawData(getContext(), tpProdId, "4", CommonUtility.getMargin());
                Base64 base64 = new Base64();
                // One product id signs rawData[0] and sends rawData[1] base64-encoded, with MD5
                // turned off; the others let TradeHelper merge tradeInfo into rawData[0] before
                // signing it.
                if (tpProdId.equals("DCN")) {
                    tpParameters.setMD5(0);
                    tradeInfo.setCertID(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
                    tradeInfo.setCASN(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
                    tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
                    tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
                    tradeInfo.setRawData(base64.encode(IOUtility.readBytes(rawData[1])));
                    FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
                    try {
                        tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(), rawData[0],
                                tpParameters.getP7() == 1));
                    } catch (Exception e) {
                        confirming = false;
                        showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                    }
                } else {
                    tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
                    tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
                    tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
                    rawData[0] = TradeHelper.setupRawData(tradeInfo, rawData);
                    FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
                    try {
                        tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(), rawData[0],
                                tpParameters.getP7() == 1));
                    } catch (Exception e) {
                        confirming = false;
                        showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                    }
                }
            }
        } else if (tpParameters.getRAWFO() != null) {
            String rawSource = buildRawData(1, tpParameters.getRAWFO());
            tradeInfo.setRawData(TradeHelper.getRawData_SIGN(rawSource));
        }
    }

    /**
     * Signing runs before the password check, so a failed signature is reported by SendTPCommand;
     * an empty account password stops the order with a toast.
     */
    @Override
    public void SendOrder() {
        showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        RunSignData();
        if (userInfo.getPWD().equals("")) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
            clearflag();
            stopProgressDialog();
            return;
        }
        SendTPCommand();
    }

    /**
     * Aborts when signing failed (confirming false) or the volume is empty; since the volume is
     * cleared after each send, a second call with the same tradeInfo aborts too. The message names
     * the account when the confirmed account text does not contain the selected account. The reply
     * arrives in callback as W1011.
     */
    protected void SendTPCommand() {
        String SelectAC = userGroup.getLastMapAccount(1).getAC();
        boolean checkAC = tradeInfo.getText_Account().contains(SelectAC);
        if (!confirming || tradeInfo.getVol().equals("")) {
            if (!checkAC) {
                showAlert("下單程序失敗,下單帳號[" + SelectAC + "]");
            } else {
                showAlert("下單程序失敗,請確認您的憑證是否正常!!");
            }
            clearflag();
            stopProgressDialog();
            return;
        }
        String sendTelegram = TPTelegram.doFOTradeNew(userInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), "G:" + tpProdId);
        tradeInfo.setVol("");
        unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), sendTelegram, this);
    }

    /**
     * Empty hook called once from onCreateView.
     */
    protected void SetupOSSData() {
    }

    /**
     * Empty hook run by message 11.
     */
    @SuppressLint("InflateParams")
    protected void onRefreshRequested() {
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fo_order_future_v2, container, false);
    }

    @Override
    protected boolean canShowAccountInfo(View headerView, TradeInfo tradeInfo) {
        return false;
    }

    /**
     * One leg: idcode is the contract id without the product prefix, date the month text, bsstr
     * "B", "S" or "", index the row in the list it came from.
     */
    protected class SelectItem {
        public String idcode = "";
        public String date = "";
        public String bsstr = "";
        int index;
    }

    /**
     * One row of monthItems or spreadItems; date2 is set only for spreads.
     */
    protected class FutureListItem {
        public String code = "";
        public String date = "";
        public String deal = "";
        public String yclose = "";
        public String date2 = "";
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return BaseTrade.PageOrderType.Futures;
    }

    public SelectItem getFirstSelectItem() {
        return firstSelectItem;
    }

    public SelectItem getSecondSelectItem() {
        return secondSelectItem;
    }

    /**
     * Rows for the month picker: in spread mode each row has buy and sell buttons for both legs,
     * and the four lists hold each column's buttons by row so the state methods can enable or
     * disable a whole column.
     */
    protected class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private FutureListItem selectedItem1;
        private FutureListItem selectedItem2;
        private ArrayList<FutureListItem> fItem;
        private boolean enableAllButton = false;
        private ArrayList<Button> BTN_GROUP1_BUY = new ArrayList<Button>();
        private ArrayList<Button> BTN_GROUP1_SELL = new ArrayList<Button>();
        private ArrayList<Button> BTN_GROUP2_BUY = new ArrayList<Button>();
        private ArrayList<Button> BTN_GROUP2_SELL = new ArrayList<Button>();

        public CustomAdapter(Activity context, ArrayList<FutureListItem> items) {
            this.fItem = items;
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return fItem == null ? 0 : fItem.size();
        }

        public Object getItem(int position) {
            return fItem == null ? null : fItem.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are reused through the holder; a new row gets the two-leg layout when isMult, and
         * its buttons start disabled there until resetButtonGroup below enables them.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                if (isMult) {
                    convertView = mInflater.inflate(R.layout.fo_future_date_item2, parent, false);
                } else {
                    convertView = mInflater.inflate(R.layout.fo_future_date_item, parent, false);
                }
                holder = new ViewHolder();
                holder.ViewMonth = (TextView) convertView.findViewById(R.id.fo_item_date);
                holder.ViewDeal = (TextView) convertView.findViewById(R.id.fo_item_deal);
                holder.Btn_Buy = (Button) convertView.findViewById(R.id.f_item_rb_buy);

                holder.Btn_Sell = (Button) convertView.findViewById(R.id.f_item_rb_sell);
                holder.Btn_Buy.setTextColor(activity.getResources().getColor(R.color.Red_dark));
                holder.Btn_Sell.setTextColor(activity.getResources().getColor(R.color.Green_dark));

                if (isMult) {
                    holder.Btn_Buy2 = (Button) convertView.findViewById(R.id.f_item_rb_buy2);
                    holder.Btn_Sell2 = (Button) convertView.findViewById(R.id.f_item_rb_sell2);
                    holder.Btn_Buy.setEnabled(false);
                    holder.Btn_Sell.setEnabled(false);
                    holder.Btn_Buy2.setEnabled(false);
                    holder.Btn_Sell2.setEnabled(false);
                    if (enableAllButton) {
                        holder.Btn_Buy.setEnabled(true);
                        holder.Btn_Sell.setEnabled(true);
                        holder.Btn_Buy2.setEnabled(true);
                        holder.Btn_Sell2.setEnabled(true);
                        group1Locked = false;
                        group2Locked = false;
                    }
                }
                convertView.setTag(holder);
                // Each button's id is set to its row so click handlers recover the row with getId.
                // Buttons are registered only while a list is shorter than the item count, and
                // add(position, ...) needs rows bound in order from 0 the first time.
                if (BTN_GROUP1_BUY.size() < fItem.size()) {
                    holder.Btn_Buy.setId(position);
                    BTN_GROUP1_BUY.add(position, holder.Btn_Buy);
                }
                if (BTN_GROUP1_SELL.size() < fItem.size()) {
                    holder.Btn_Sell.setId(position);
                    BTN_GROUP1_SELL.add(position, holder.Btn_Sell);
                }
                if (isMult) {
                    if (BTN_GROUP2_BUY.size() < fItem.size()) {
                        holder.Btn_Buy2.setId(position);
                        BTN_GROUP2_BUY.add(position, holder.Btn_Buy2);
                    }
                    if (BTN_GROUP2_SELL.size() < fItem.size()) {
                        holder.Btn_Sell2.setId(position);
                        BTN_GROUP2_SELL.add(position, holder.Btn_Sell2);
                    }
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.ViewMonth.setText(fItem.get(position).date);
            holder.ViewDeal.setText(toDisplayValue(fItem.get(position).deal));

            // The deal is colored by its change from yesterday's close, e.g. deal "101" and close
            // "100" give "1", so red; a negative change is green and zero white.
            String nowPrice = fItem.get(position).deal;
            if (fItem.get(position).deal != null && !fItem.get(position).deal.equals("")) {
                String up_and_down = tradeUtility.Math_BigDecimal("-", nowPrice, fItem.get(position).yclose);
                if (Double.parseDouble(up_and_down) > 0) {
                    holder.ViewDeal.setTextColor(Color.RED);
                } else if (Double.parseDouble(up_and_down) < 0) {
                    holder.ViewDeal.setTextColor(Color.GREEN);
                } else {
                    holder.ViewDeal.setTextColor(Color.WHITE);
                }
            }

            // In single mode a tap clears every leg-one selection first, so only one row stays
            // selected; in spread mode setButtonState then locks the group if it is still open.
            holder.Btn_Buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    if (!isMult) {
                        clearAllButtonSelected();
                    }
                    view.setSelected(true);
                    ((Button) view).setTextColor(Color.WHITE);
                    if (firstSelectItem == null) {
                        firstSelectItem = new SelectItem();
                    }
                    selectedItem1 = fItem.get(id);
                    fillSelectItem(firstSelectItem, id, selectedItem1.code, selectedItem1.date, "B");
                    setButtonState(id, "B");
                }
            });

            holder.Btn_Sell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    if (!isMult) {
                        clearAllButtonSelected();
                    }
                    view.setSelected(true);
                    ((Button) view).setTextColor(Color.WHITE);
                    if (firstSelectItem == null) {
                        firstSelectItem = new SelectItem();
                    }
                    selectedItem1 = fItem.get(id);
                    fillSelectItem(firstSelectItem, id, selectedItem1.code, selectedItem1.date, "S");
                    setButtonState(id, "S");
                }
            });
            if (isMult) {
                // Leg-two taps fill secondSelectItem; setButtonState2 keeps the two legs on
                // opposite sides.
                holder.Btn_Buy2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int id = view.getId();
                        view.setSelected(true);
                        ((Button) view).setTextColor(Color.WHITE);
                        if (secondSelectItem == null) {
                            secondSelectItem = new SelectItem();
                        }
                        selectedItem2 = fItem.get(id);
                        fillSelectItem(secondSelectItem, view.getId(), selectedItem2.code, selectedItem2.date, "B");
                        setButtonState2(id, "B");
                    }
                });

                holder.Btn_Sell2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int id = view.getId();
                        view.setSelected(true);
                        ((Button) view).setTextColor(Color.WHITE);
                        if (secondSelectItem == null) {
                            secondSelectItem = new SelectItem();
                        }
                        selectedItem2 = fItem.get(id);
                        fillSelectItem(secondSelectItem, view.getId(), selectedItem2.code, selectedItem2.date, "S");
                        setButtonState2(id, "S");
                    }
                });
                // Each spread-mode bind ends by enabling every registered button and unlocking
                // both groups.
                resetButtonGroup();
            }
            return convertView;
        }

        /**
         * Resets leg-one buttons to their colors and forgets both selections; leg-two buttons are
         * left as they are.
         */
        private void clearAllButtonSelected() {
            for (int i = 0; i < BTN_GROUP1_BUY.size(); i++) {
                BTN_GROUP1_BUY.get(i).setSelected(false);
                BTN_GROUP1_BUY.get(i).setTextColor(activity.getResources().getColor(R.color.Red_dark));
            }
            for (int i = 0; i < BTN_GROUP1_SELL.size(); i++) {
                BTN_GROUP1_SELL.get(i).setSelected(false);
                BTN_GROUP1_SELL.get(i).setTextColor(activity.getResources().getColor(R.color.Green_dark));
            }
            selectedItem1 = null;
            selectedItem2 = null;
        }

        public FutureListItem getSelectedItem1() {
            return selectedItem1;
        }

        public FutureListItem getSelectedItem2() {
            return selectedItem2;
        }

        private void enableButtonGroup(ArrayList<Button> Buttons, boolean isBuy) {
            for (int i = 0; i < Buttons.size(); i++) {
                Buttons.get(i).setEnabled(true);
                Buttons.get(i).setSelected(false);
                if (isBuy) {
                    Buttons.get(i).setTextColor(activity.getResources().getColor(R.color.Red_dark));
                } else {
                    Buttons.get(i).setTextColor(activity.getResources().getColor(R.color.Green_dark));
                }
            }
        }

        private void disableButtonGroup(ArrayList<Button> Buttons) {
            for (int i = 0; i < Buttons.size(); i++) {
                Buttons.get(i).setSelected(false);
                Buttons.get(i).setEnabled(false);
            }
        }

        /**
         * Leaves only the button at index enabled and selected.
         */
        private void setSelectButtonEnable(ArrayList<Button> Buttons, int index) {
            for (int i = 0; i < Buttons.size(); i++) {
                if (index == i) {
                    Buttons.get(i).setEnabled(true);
                    Buttons.get(i).setSelected(true);
                } else {
                    Buttons.get(i).setSelected(false);
                    Buttons.get(i).setEnabled(false);
                }
            }
        }

        /**
         * Spread mode only, once per group: leg one is locked on the chosen button and, if leg two
         * is still open, leg two's same-side column is disabled along with its opposite column up
         * to this row. E.g. leg one buy at row 2 leaves leg two only sell at rows 3 and later, so
         * the legs end on opposite sides with leg one in the earlier row.
         */
        private void setButtonState(int index, String type) {
            if (!(isMult && !group1Locked)) {
                return;
            }
            group1Locked = true;
            if (type.equals("B")) {
                setSelectButtonEnable(BTN_GROUP1_BUY, index);
                disableButtonGroup(BTN_GROUP1_SELL);
                if (!group2Locked) {
                    disableButtonGroup(BTN_GROUP2_BUY);
                    for (int i = 0; i < BTN_GROUP2_SELL.size(); i++) {
                        if (i <= index) {
                            BTN_GROUP2_SELL.get(i).setSelected(false);
                            BTN_GROUP2_SELL.get(i).setEnabled(false);
                        }
                    }
                }
            }

            if (type.equals("S")) {
                setSelectButtonEnable(BTN_GROUP1_SELL, index);
                disableButtonGroup(BTN_GROUP1_BUY);
                if (!group2Locked) {
                    disableButtonGroup(BTN_GROUP2_SELL);
                    for (int i = 0; i < BTN_GROUP2_BUY.size(); i++) {
                        if (i <= index) {
                            BTN_GROUP2_BUY.get(i).setSelected(false);
                            BTN_GROUP2_BUY.get(i).setEnabled(false);
                        }
                    }
                }
            }
        }

        /**
         * Mirror for leg two, disabling leg one's rows from this row on; e.g. leg two buy at row 1
         * leaves leg one only sell at row 0.
         */
        private void setButtonState2(int index, String type) {
            if (!(isMult && !group2Locked)) {
                return;
            }
            group2Locked = true;
            if (type.equals("B")) {
                setSelectButtonEnable(BTN_GROUP2_BUY, index);
                disableButtonGroup(BTN_GROUP2_SELL);
                if (!group1Locked) {
                    disableButtonGroup(BTN_GROUP1_BUY);
                    for (int i = 0; i < BTN_GROUP1_SELL.size(); i++) {
                        if (i >= index) {
                            BTN_GROUP1_SELL.get(i).setSelected(false);
                            BTN_GROUP1_SELL.get(i).setEnabled(false);
                        }
                    }
                }
            }

            if (type.equals("S")) {
                setSelectButtonEnable(BTN_GROUP2_SELL, index);
                disableButtonGroup(BTN_GROUP2_BUY);
                if (!group1Locked) {
                    disableButtonGroup(BTN_GROUP1_SELL);
                    for (int i = 0; i < BTN_GROUP1_BUY.size(); i++) {
                        if (i >= index) {
                            BTN_GROUP1_BUY.get(i).setSelected(false);
                            BTN_GROUP1_BUY.get(i).setEnabled(false);
                        }
                    }
                }
            }
        }

        /**
         * Enables every column with its default color and clears selections, so both legs can be
         * chosen again.
         */
        public void resetButtonGroup() {
            enableButtonGroup(BTN_GROUP1_BUY, true);
            enableButtonGroup(BTN_GROUP1_SELL, false);
            enableButtonGroup(BTN_GROUP2_BUY, true);
            enableButtonGroup(BTN_GROUP2_SELL, false);
            group1Locked = false;
            group2Locked = false;
            selectedItem1 = null;
            selectedItem2 = null;
        }

        class ViewHolder {
            private TextView ViewMonth;
            private TextView ViewDeal;
            private Button Btn_Buy;
            private Button Btn_Buy2;
            private Button Btn_Sell;
            private Button Btn_Sell2;
        }
    }

    /**
     * Carries the chosen product to the UI thread; afterHours is read when it runs, after
     * sendStkRange set it.
     */
    private class changeProductInfoRunnable implements Runnable {
        private String productName;
        private String productCode;

        public changeProductInfoRunnable(String productName, String productCode) {
            this.productName = productName;
            this.productCode = productCode;
        }

        @Override
        public void run() {
            showAfterHoursSelector(orderView, afterHours);
            itemIdInput2.setText(productName);
            itemIdInput2.setTag(productCode);

            monthInput.setEnabled(true);
            monthInput2.setEnabled(true);
        }
    }

    @Override
    public int getAccountType() {
        return 1;
    }

    /**
     * Joins message texts with newlines.
     */
    protected StringBuffer appendMessage(StringBuffer msg, String strMessageKey) {
        if (msg.length() > 0) {
            msg.append("\n");
        }
        msg.append(ACCInfo.getMessage(strMessageKey));
        return msg;
    }

    /**
     * Steps volume up; empty or below 1 becomes "1", e.g. "0" gives "1" and "3" gives "4".
     */
    @Override
    public void buttonEventVolAdd() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int volume = Integer.parseInt(quantityInput.getText().toString());
                if (volume < 1) {
                    quantityInput.setText("1");
                } else {
                    quantityInput.setText(String.valueOf(volume + 1));
                }
            }
        }
    }

    /**
     * Steps volume down without going below 1, e.g. "1" stays "1" and "5" gives "4".
     */
    @Override
    public void buttonEventVolDec() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int volume = Integer.parseInt(quantityInput.getText().toString());
                if (volume <= 1) {
                    quantityInput.setText("1");
                } else {
                    quantityInput.setText(String.valueOf(volume - 1));
                }
            }
        }
    }

    /**
     * Also drops the push subscription.
     */
    @Override
    public void doBackFunction() {
        super.doBackFunction();
        PublishTelegram.getInstance().deregister("P");
    }

    /**
     * Runs first on confirm: tradeSessionInfo is cleared, and a limit price must be a plain number
     * and pass updatePriceValidFlag. For after-hours products, unless enableFOAfterTimeTrading is
     * set, the session is queried for leg one's id and its comma list stored. Every outcome,
     * including a timeout, continues with message 9.
     */
    @Override
    @SuppressLint("InflateParams")
    public void doConfirm() {
        tradeSessionInfo = null;
        if (priceType == 0) {
            if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                DialogUtility.showSimpleAlertDialog(activity, ACCInfo.getMessage("FO_P_EMPTY")).show();
                return;
            }
            // A limit price outside the ladder goes through updatePriceValidFlag, which may stop the
            // confirmation.
            if (!updatePriceValidFlag(isPriceInRange(priceInput.getText().toString()))) {
                return;
            }
        }
        if (stockItem != null) {
            if (!com.drateto.securities.object.Properties.getInstance().enableFOAfterTimeTrading && afterHours) {
                showProgressDialog("");
                queryTradeTime(stockItem, firstSelectItem.idcode, "03", new ICallback() {
                    @Override
                    public void callback(TelegramData data) {
                        stopProgressDialog();
                        if (data.isSuccess()) {
                            String sessionInfo = ParserTelegram.ParseFQSSpStkTxInfo(data.content);
                            if (!TextUtils.isEmpty(sessionInfo)) {
                                tradeSessionInfo = sessionInfo.split(",");
                            }
                        } else {
                            showAlert(data.message);
                        }
                        messageHandler.sendEmptyMessage(9);
                    }

                    @Override
                    public void callbackTimeout() {
                        stopProgressDialog();
                        showAlert("查詢商品盤別逾時");
                        messageHandler.sendEmptyMessage(9);
                    }
                });
            } else {
                messageHandler.sendEmptyMessage(9);
            }
        } else {
            showAlert("請選擇商品");
        }
    }

    /**
     * Sets the default price: last deal, then tradeUtility's rule or setDealPrice depending on
     * order settings; a one-shot five-price value wins and is then cleared. Currency, best five,
     * seek bar and its position follow.
     */
    protected void UpdateItemData() {
        if (stockItem != null) {
            priceInput.setText(stockItem.deal);

            if (orderSetupEnabled) {
                if (stockItem != null) {
                    if (isMult) {
                        if (stockItem.deal != null && !stockItem.deal.equals("")) {
                            priceInput.setText(stockItem.deal);
                        } else {
                            priceInput.setText(stockItem.yClose);
                        }
                    } else {
                        priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.deal,
                                stockItem.buy, stockItem.sell, stockItem.yClose, orderBox));
                    }
                } else {
                    priceInput.setText("");
                }
            } else {
                setDealPrice(priceInput, stockItem);
            }

            if (tpParameters.getFivePrice() != null && !tpParameters.getFivePrice().equals("")) {
                priceInput.setText(tpParameters.getFivePrice());
                tpParameters.setFivePrice("");
            }
            checkCurr();
            setupBestFiveView();
            setPriceSeekbar(1);
            SetupPrePrice();
            // The price watcher is removed and added again on every call. This method runs once
            // for each quote load.
            priceInput.removeTextChangedListener(priceWatcher);
            priceInput.addTextChangedListener(priceWatcher);
        }
    }

    /**
     * Only limit prices with a quote are checked; an empty field counts as valid.
     */
    protected boolean checkPriceStyle() {
        boolean checked = priceType == 0;
        if (!checked || stockItem == null) {
            return false;
        }
        if (TextUtils.isEmpty(priceInput.getText().toString())) {
            return true;
        }
        return priceValidateAndToastMessage(priceInput.getText().toString());
    }

    /**
     * productStatus is read as a bit field: bit 1024 set shows the currency. E.g. "1025" & 1024 =
     * 1024, so the currency shows when both code and name are non-empty; "3" gives 0 and hides the
     * label if it was visible.
     */
    protected void checkCurr() {
        TextView tvCurr = (TextView) orderView.findViewById(R.id.tv_curr);
        if (tvCurr == null || stockItem == null || TextUtils.isEmpty(stockItem.productStatus)) {
            return;
        }

        long status = Long.parseLong(stockItem.productStatus);
        long hasEnd = status & 1024L;
        if (hasEnd > 0L) {
            String svEND12CcyCode = stockItem.currencyCode;
            String svEND12CcyName = stockItem.currencyName;
            if (svEND12CcyCode == null || svEND12CcyName == null) {
                return;
            }
            if (svEND12CcyCode.equals("") || svEND12CcyName.equals("")) {
                return;
            }
            tvCurr.setVisibility(View.VISIBLE);
            tvCurr.setText("(" + svEND12CcyName + ")");
            tvCurr.setTag(svEND12CcyCode);
            hasCurrency = true;
        } else {
            if (tvCurr.getVisibility() == View.VISIBLE) {
                tvCurr.setVisibility(View.GONE);
                hasCurrency = false;
            }
        }
    }

    /**
     * Applies the configured order condition only when order settings are on.
     */
    protected void SetupORCN() {
        if (orderSetupEnabled) {
            setOrcnByIndex(orderBox.getFOORCN());
        }
    }

    /**
     * "1" checks buy, "2" sell; anything else clears the side with the listener detached so bsMode
     * keeps its value, and paints the neutral color directly.
     */
    private void SetupDefBS(String szBS) {
        RadioButton f_rb_buy = (RadioButton) orderView.findViewById(R.id.f_rb_buy);
        RadioButton f_rb_sell = (RadioButton) orderView.findViewById(R.id.f_rb_sell);
        switch (szBS) {
            case "1":
                f_rb_buy.setChecked(true);
                f_rb_sell.setChecked(false);
                orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                break;
            case "2":
                f_rb_buy.setChecked(false);
                f_rb_sell.setChecked(true);
                orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                break;
            default:
                bsGroup.setOnCheckedChangeListener(null);
                bsGroup.clearCheck();
                bsGroup.setOnCheckedChangeListener(bsChangeListener);
                orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
                priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
                break;
        }
    }

    /**
     * Applies a handed-in row once: spareFlag0 is cleared on entry and spareNames at the end, so a
     * later quote does not apply it again.
     */
    public void doData() {
        spareFlag0 = false;
        if (spareNames == null) return;
        if (!TextUtils.isEmpty(spareNames[DATA_VOL])) {
            quantityInput.setText(spareNames[DATA_VOL]);
        }

        if (!TextUtils.isEmpty(spareNames[DATA_BS])) {
            if (spareNames[DATA_BS].equals("B")) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
                orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
            } else if (spareNames[DATA_BS].equals("S")) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
                orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
            }
        } else if (spareNames[DATA_BS].equals("")) {
            // An empty leg-one side clears the group with the listener detached.
            bsGroup.setOnCheckedChangeListener(null);
            bsGroup.clearCheck();
            bsGroup.setOnCheckedChangeListener(bsChangeListener);
            orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
            priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
        }

        // A second side switches to spread mode; when neither side is given, leg two is cleared
        // too.
        if (!TextUtils.isEmpty(spareNames[DATA_BS2])) {
            isMult = true;
            ((RadioGroup) orderView.findViewById(R.id.SRG_MODE)).check(R.id.RB_MULT);
            if (spareNames[DATA_BS2].equals("B")) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);
                orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
            } else if (spareNames[DATA_BS2].equals("S")) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);
                orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
            }
        } else if (spareNames[DATA_BS].equals("") && spareNames[DATA_BS2].equals("")) {
            bsGroup2.setOnCheckedChangeListener(null);
            bsGroup2.clearCheck();
            bsGroup2.setOnCheckedChangeListener(bs2ChangeListener);
        }
        spareNames = null;
    }

    /**
     * The observer is added only once even if the same contract is registered again.
     */
    protected void PushStock(final String idcode) {
        PublishTelegram.getInstance().register("P", idcode);
        if (!NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().addObserver(telegramObserver);
        }
    }

    /**
     * 取得委託條件的索引 (ROD=0, IOC=1, FOK=2).<br>
     *
     * @return
     */
    protected int getOrcnIndex() {
        // No checked button counts as 0, the same as ROD.
        int ORCNNew = 0;
        if (orcnGroup.getCheckedRadioButtonId() != R.id.f_rb_rod) {
            if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_ioc) {
                ORCNNew = 1;
            } else if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_fok) {
                ORCNNew = 2;
            }
        }
        return ORCNNew;
    }

    protected void restoreSavedOrder() {
        quantityInput.setText(savedOrderVolume);
        setOrcnByIndex(savedOrcnIndex);
        // The price type is restored before the price. Setting it writes the default limit price
        // or market text, which the saved price then replaces.
        setOrderPriceType(savedPriceType);
        initialOrderCondition(savedPriceType);
        priceInput.setText(savedOrderPrice);
        if (priceSeekBar != null) {
            priceSeekBar.SetPrice_to_Progress(savedOrderPrice);
        }

        // Emptying the saved price stops later quote replies from posting message 12 again, since
        // callback checks this field.
        savedOrderPrice = "";
        savedOrderVolume = "";
    }

    /**
     * Values outside 0 to 2 leave the group unchanged.
     */
    protected void setOrcnByIndex(int index) {
        if (index == 0) {
            orcnGroup.check(R.id.f_rb_rod);
        } else if (index == 1) {
            orcnGroup.check(R.id.f_rb_ioc);
        } else if (index == 2) {
            orcnGroup.check(R.id.f_rb_fok);
        }
    }

    /**
     * Detaches pushes until message 8 subscribes the new code, clears best five through message
     * 10, and sends the full quote request whose reply arrives in callback as GETSTK. spareText4
     * keeps the code for saving and for finding the spread entry after a restore.
     */
    public void getStkData(final String product_month_code) {
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }
        messageHandler.sendEmptyMessage(10);
        PublishTelegram publish = PublishTelegram.getInstance();
        String server = publish.getServerName(product_month_code, true);
        String telegram = FunctionTelegram.getInstance().getSTKFull(product_month_code);
        unsetValue = publish.send(server, telegram, FoTradeFutureV2.this);
        spareText4 = product_month_code;
    }

    /**
     * Type 17 caps volume: a result of "0" means no cap, e.g. cap "10" and volume "12" give true.
     * Type 18 restricts market orders: it is true only when the configured value is "0" and the
     * price field holds the market text.
     */
    private boolean isOrderSaftyOverRestriction(int valueType) {
        if (!orderSetupEnabled || !orderBox.isOrderSaftyEnabled()) return false;

        if (valueType == 17) {
            if (!orderBox.isEnable(valueType)) return false;
            String volume = ((TextView) orderView.findViewById(R.id.ET_VOL)).getText().toString();
            if (volume.equals("")) return false;

            String restrictQty = orderBox.getResultByType(valueType, "0");
            if (!restrictQty.equals("0")) {
                return Integer.parseInt(volume) > Integer.parseInt(restrictQty);
            }
        } else if (valueType == 18) {
            if (!orderBox.isEnable(valueType)) return false;
            String restrictQty = orderBox.getResultByType(valueType);
            if (!restrictQty.equals("0")) return false;
            String price = ((TextView) orderView.findViewById(R.id.ET_Price)).getText().toString();
            return price.equals("市價");
        }
        return false;
    }

    protected void onModeChanged() {
    }

    /**
     * Market text puts the thumb in the middle; any other text moves it to that price.
     */
    @Override
    public void SetupPrePrice() {
        if (priceSeekBar == null) return;

        String price = priceInput.getText().toString();
        if (price.contains("市價")) {
            priceSeekBar.SetProgressCenter();
        } else {
            priceSeekBar.SetPrice_to_Progress(price);
        }
    }

    /**
     * Same join, but the message key takes infoMessage as an inserted value.
     */
    private StringBuffer appendMessage(StringBuffer msg, String strMessageKey, String infoMessage) {
        if (msg.length() > 0) {
            msg.append("\n");
        }
        msg.append(accInfo.getMessage(strMessageKey, infoMessage));
        return msg;
    }

    /**
     * Re-initializes the seek bar for the current quote and colors it by leg two in spread mode or
     * leg one otherwise. Once the futures tick table is loaded it receives the quote's limits,
     * yesterday's close and the product; progress 0 installs the limit jump buttons and other
     * values the step buttons.
     */
    private void setPriceSeekbar(int progress) {
        priceSeekBar = (PriceSeekBar) orderView.findViewById(R.id.SeekBar);

        priceSeekBar.init(progress);
        if (priceSeekBar != null) {
            priceSeekBar.SetProgressCenter();

            if (isMult) {
                if (bsGroup2 != null) {
                    if (bsGroup2.getCheckedRadioButtonId() == R.id.f_rb_buy2) {
                        priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                        orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                    } else if (bsGroup2.getCheckedRadioButtonId() == R.id.f_rb_sell2) {
                        priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                        orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                    }

                }
            } else {
                if (bsGroup != null) {
                    if (bsGroup.getCheckedRadioButtonId() == R.id.f_rb_buy) {
                        priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                        orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                    } else if (bsGroup.getCheckedRadioButtonId() == R.id.f_rb_sell) {
                        priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                        orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                    }
                }
            }
        }
        if (stockItem == null || priceSeekBar == null ||
                stockItem.marketType == null || stockItem.type == null)
            priceSeekBar.SetProgressCenter();
        else {
            if (!TickInfoUtil.getInstance().isEmpty(TickType.FUTURES)) {
                if (progress == 0) {
                    priceSeekBar.setOrderUPListener(price_orderUPtoMax);
                    priceSeekBar.setOrderDNListener(price_orderDNtoLow);
                } else {
                    this.priceSeekBar.setPriceOnTouchAddListener(new BaseTrade.PriceAddOnTouchListener());
                    priceSeekBar.setPriceOnTouchDecListener(new BaseTrade.PriceDecOnTouchListener());
                }
                priceSeekBar.setOrderSeekListener(price_seekbar_listen);
                boolean etf = isEtfItem();
                priceSeekBar.SetInfo(stockItem.marketType, stockItem.type,
                        stockItem.yClose, stockItem.upPrice,
                        stockItem.downPrice, productCode, etf);
            }
        }
    }

    /**
     * A code counts as ETF when it starts with an id of the picker's "ETF" group, e.g. id "AB" and
     * code "ABC1"; lookup errors are logged and give false.
     */
    protected boolean isEtfItem() {
        boolean isETFProduct = false;

        try {
            for (String temp : stockPopWindow.getIdsFromGroup("ETF")) {
                int length = temp.length();
                boolean sameStyle = stockItem.code.length() >= length;

                if (sameStyle && stockItem.code.substring(0, length).equals(temp)) {
                    isETFProduct = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isETFProduct;
    }

    /**
     * Writes the limit-down text rather than a number; checkOrderInput and buildTradeInfo replace
     * it with stockItem.downPrice. Focus moves to volume.
     */
    private void limitDown() {
        priceInput.setText("跌停價");
        quantityInput.requestFocus();
        quantityInput.setSelection(quantityInput.getText().length());
        priceInput.setTextColor(0xFF006600);
    }

    private void limitUp() {
        priceInput.setText("漲停價");
        quantityInput.requestFocus();
        quantityInput.setSelection(quantityInput.getText().length());
        priceInput.setTextColor(Color.RED);
    }

    /**
     * Resolves a price against the ladder: lower prices reversed, yesterday's close, upper prices,
     * e.g. lower ["99","98"], close "100", upper ["101","102"] give [98,99,100,101,102]. The
     * nearest entry to the input is found; boundaryMode 1 returns the next higher, 2 the next
     * lower and 0 the step size as text, and the mode is reset to 0. Limit and reference texts
     * become numbers first, except in mode 0 where they give "".
     */
    final String masurePrice(String price) {
        if (this.stockItem == null) {
            return price;
        }

        String outputPrice = "";
        if (price.equals("")) {
            return price;
        }
        if (price.contains("漲停") || price.contains("跌停") || price.contains("定價") || price.contains("平盤")) {
            if (boundaryMode == 0) {
                return "";
            }
            if (boundaryMode == 1 || boundaryMode == 2) {
                if (price.contains("漲停")) {
                    price = stockItem.upPrice;
                } else if (price.contains("跌停")) {
                    price = stockItem.downPrice;
                } else if (price.contains("定價") || price.contains("平盤")) {
                    price = stockItem.yClose;
                    if (stockItem.deal.equals("0") || stockItem.deal.equals("")) {
                        price = stockItem.yClose;
                    }
                }
            }
            priceInput.setTextColor(Color.WHITE);
            priceInput.setEnabled(true);
        }

        if (priceSeekBar.getLimitUpDown()) {//限制漲停價
            if (priceSeekBar.upperPrice == null || priceSeekBar.lowerPrice == null) {
                return price;
            } else {
                List<String> allPrice = new ArrayList<String>();
                List<Float> attchPrice2Float = new ArrayList<Float>();
                for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
                    allPrice.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
                }
                allPrice.add(stockItem.yClose);
                allPrice.addAll(priceSeekBar.upperPrice);
                for (String attch : allPrice) {
                    float value = Float.valueOf(attch);
                    attchPrice2Float.add(value);
                }
                float center = Float.valueOf(price);
                float current_distance = Math.abs(attchPrice2Float.get(0) - center);
                int nearPrice = 0;
                for (int i = 0; i < attchPrice2Float.size(); i++) {
                    float get_distance = Math.abs(attchPrice2Float.get(i) - center);
                    if (current_distance > get_distance) {
                        current_distance = get_distance;
                        nearPrice = i;
                    }
                }

                // E.g. for "100.4" the nearest index is 2; mode 0 gives "1.0" since both neighbors
                // are 1 away, and unequal steps give both as text. At either end of the ladder a
                // neighbor is missing and the result stays empty.
                if (boundaryMode == 0) {
                    try {
                        float add = attchPrice2Float.get(nearPrice + 1) - attchPrice2Float.get(nearPrice);
                        float dec = attchPrice2Float.get(nearPrice) - attchPrice2Float.get(nearPrice - 1);
                        if (add == dec) {
                            outputPrice = Float.toString(add);
                        } else {
                            outputPrice = "向上:" + Float.toString(add) + "向下" + Float.toString(dec);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else if (boundaryMode == 1) {
                    // Stepping past the ends of the ladder gives the limit prices.
                    try {
                        outputPrice = allPrice.get(nearPrice + 1);
                    } catch (IndexOutOfBoundsException e) {
                        outputPrice = stockItem.upPrice;
                    }
                } else if (boundaryMode == 2) {

                    try {
                        outputPrice = allPrice.get(nearPrice - 1);
                    } catch (IndexOutOfBoundsException e) {
                        outputPrice = stockItem.downPrice;
                    }
                }
                boundaryMode = 0;

                return outputPrice;
            }
        } else {
            if (priceSeekBar.upperPrice == null || priceSeekBar.lowerPrice == null) {
                return price;
            } else {
                List<String> allPrice = new ArrayList<String>();
                List<Float> attchPrice2Float = new ArrayList<Float>();
                for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
                    allPrice.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
                }
                allPrice.add(stockItem.yClose);
                allPrice.addAll(priceSeekBar.upperPrice);
                for (String attch : allPrice) {
                    float value = Float.valueOf(attch);
                    attchPrice2Float.add(value);
                }
                float center = Float.valueOf(price);
                float current_distance = Math.abs(attchPrice2Float.get(0) - center);
                int nearPrice = 0;
                for (int i = 0; i < attchPrice2Float.size(); i++) {
                    float get_distance = Math.abs(attchPrice2Float.get(i) - center);
                    if (current_distance > get_distance) {
                        current_distance = get_distance;
                        nearPrice = i;
                    }
                }
                // Without limits, stepping past the ladder uses one tick from the tick table, or
                // "0.01" when none is found.
                String one_tick;
                try {
                    one_tick = priceSeekBar.getTick(stockItem.marketType, priceSeekBar.getKey(),
                            stockItem.type, price, true).tick;
                } catch (NullPointerException e) {
                    one_tick = "0.01";
                }

                if (boundaryMode == 0) {
                    try {
                        float add = attchPrice2Float.get(nearPrice + 1) - attchPrice2Float.get(nearPrice);
                        float dec;
                        if (nearPrice == 0) {
                            dec = 0.01f;
                        } else {
                            dec = attchPrice2Float.get(nearPrice) - attchPrice2Float.get(nearPrice - 1);
                        }
                        if (add == dec) {
                            outputPrice = Float.toString(add);
                        } else {
                            outputPrice = "向上:" + Float.toString(add) + "向下" + Float.toString(dec);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        outputPrice = "" + one_tick;
                    }
                } else if (boundaryMode == 1) {
                    try {
                        // At the top entry the lookup past the end throws, so one tick is added
                        // instead; at the bottom one tick is subtracted while the price is above
                        // 0.01.
                        if (nearPrice < allPrice.size()) {
                            outputPrice = allPrice.get(nearPrice + 1);
                        } else {
                            outputPrice = price;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        outputPrice = MathUtility.add(price, one_tick);
                    }
                } else if (boundaryMode == 2) {

                    try {
                        outputPrice = allPrice.get(nearPrice - 1);
                    } catch (IndexOutOfBoundsException e) {
                        if (Float.valueOf(price) > 0.01) {
                            outputPrice = MathUtility.sub(price, one_tick);
                        } else {
                            outputPrice = price;
                        }
                    }

                }
                boundaryMode = 0;

                return outputPrice;
            }
        }
    }

    /**
     * Posts the rows as message 99 instead of drawing them, so pushes from any thread reach the
     * view on the main thread.
     */
    @Override
    protected void updateTickRows(ArrayList<String[]> list) {
        Message msg = new Message();
        msg.what = 99;
        msg.obj = list;
        messageHandler.sendMessage(msg);
    }

    /**
     * Asks the "S" server for up to 100 contracts of productCode with a fixed field list. Replies
     * whose package number differs from unsetValue, which every later send overwrites, are
     * dropped. The reply ends the restore, rebuilds monthItems, spreadItems and stkItems, picks an
     * entry and hands it to setDefaultItem.
     */
    protected void getStkRange() {
        String limitFirst = productCode;
        unsetValue = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTKRange(limitFirst, "01234abcgovBDIRSUZ", 0, 100), new ICallback() {
            @Override
            public void callbackTimeout() {
                restoring = false;
                stopProgressDialog();
                ToastUtility.showMessage(activity, "callbackTimeout !! ");
            }

            @Override
            public void callback(TelegramData data) {

                Logger.debug("************ getStkRange() Callback******************");
                if (FoTradeFutureV2.this.viewDestroyed) {
                    return;
                }

                if (data.packageNo != unsetValue) {
                    stopProgressDialog();
                    return;
                }
                boolean wasRestoring = restoring;
                restoring = false;
                if (data.isSuccess()) {

                    ArrayList<STKItem> items = new ArrayList<STKItem>();
                    items = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list;
                    stopProgressDialog();
                    monthItems = new ArrayList<FutureListItem>();
                    spreadItems = new ArrayList<FutureListItem>();
                    if (stkItems == null) {
                        stkItems = new ArrayList<STKItem>();
                    } else {
                        stkItems.clear();
                    }
                    int monthIndex = 0, spreadIndex = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (TextUtils.isEmpty(items.get(i).marketType) || !"05".equals(items.get(i).marketType)) {
                            if (!items.get(i).code.startsWith("*")) {
                                FutureListItem fitem = new FutureListItem();
                                fitem.deal = items.get(i).deal;
                                fitem.yclose = items.get(i).yClose;
                                if (items.get(i).code.indexOf("/") > 0) {
                                    String[] code = items.get(i).code.split("/");
                                    fitem.code = code[0].replaceFirst(productCode, "") + "/" + code[1].replaceFirst(productCode, "");
                                    String[] dealcodes = fitem.code.split("/");
                                    fitem.date = tradeUtility.TransCode2FutureDate(dealcodes[0]);
                                    fitem.date2 = tradeUtility.TransCode2FutureDate(dealcodes[1]);
                                    spreadItems.add(spreadIndex, fitem);
                                    spreadIndex++;
                                } else {
                                    fitem.code = items.get(i).code.replaceFirst(productCode, "");
                                    fitem.date = tradeUtility.TransCode2FutureDate(fitem.code);
                                    monthItems.add(monthIndex, fitem);
                                    monthIndex++;
                                }
                                stkItems.add(items.get(i));
                            }
                        }
                    }
                    int setupIndex;
                    if (!spareFlag0) {
                        setupIndex = 0;
                        // Without a handed-in row, index 0 is used unless a restore or reconnect
                        // is in progress: single mode keeps selectedMonthIndex, spread mode
                        // matches spareText4's months, e.g. "*PAB/PCD" with product "P" becomes
                        // "AB/CD" and its two converted months are looked up in spreadItems.
                        if (wasRestoring || quoteReady) {
                            if (!isMult) {
                                setupIndex = selectedMonthIndex;
                            } else {
                                String month = spareText4;
                                if (spareText4.startsWith("*")) {
                                    month = spareText4.substring(1);
                                }
                                if (month.contains("/")) {
                                    month = month.replace(productCode, "");
                                    String[] itemCode = month.split("/");
                                    String date = tradeUtility.TransCode2FutureDate(itemCode[0]);
                                    String date2 = tradeUtility.TransCode2FutureDate(itemCode[1]);
                                    for (int i = 0; i < spreadItems.size(); i++) {
                                        if (date.equals(spreadItems.get(i).date) && date2.equals(spreadItems.get(i).date2)) {
                                            setupIndex = i;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // With a handed-in row its month texts are matched against the list for
                        // its mode; matched fields are blanked so a later reply cannot match
                        // again, and no match leaves -1, which setDefaultItem reports.
                        setupIndex = -1;
                        if (!spareNames[DATA_DATE2].equals("")) {
                            for (int i = 0; i < spreadItems.size(); i++) {
                                if (spareNames[DATA_DATE].equals(spreadItems.get(i).date) && spareNames[DATA_DATE2].equals(spreadItems.get(i).date2)) {
                                    setupIndex = i;
                                    isMult = true;
                                    spareNames[DATA_DATE] = "";
                                    spareNames[DATA_DATE2] = "";
                                    break;
                                }
                            }
                        } else {
                            if (!spareNames[DATA_DATE].equals("")) {
                                for (int i = 0; i < monthItems.size(); i++) {
                                    if (spareNames[DATA_DATE].equals(monthItems.get(i).date)) {
                                        setupIndex = i;
                                        isMult = false;
                                        spareNames[DATA_DATE] = "";
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    setDefaultItem(setupIndex);
                } else {
                    stopProgressDialog();
                }
            }
        });

        // A negative package number means the send failed.
        if (unsetValue < 0)
            ToastUtility.showMessage(activity, "stockPackageNo : " + unsetValue);
    }

    /**
     * Re-queries the product once both the quote ("S") and push ("P") servers have connected; the
     * flags reset afterwards so the next pair of connects triggers again, and a disconnect of
     * either clears both. A push connect also resubscribes when the current quote has no error and
     * the quote server is up.
     */
    @Override
    protected void onNetworkStatusChanged2(NetworkStatus status) {
        if (restoring) {
            return;
        }
        if (status.status == 0) {
            if (status.serverName.equals("S")) {
                quoteReady = true;
                quoteServerReady = true;
            } else if (status.serverName.equals("P")) {
                pushServerReady = true;
                boolean sReady = NetworkManager.getInstance().isConnect("S");
                if (stockItem != null) {
                    if (TextUtils.isEmpty(stockItem.error) && sReady) {
                        messageHandler.sendEmptyMessage(8);
                    }
                }
            }
            if (quoteServerReady && pushServerReady) {
                if (TextUtils.isEmpty(spareText4)) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            sendStkRange(0);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            sendStkRange(selectedProductIndex);
                        }
                    });
                }

                quoteServerReady = false;
                pushServerReady = false;
            }
        } else if (status.status == 1) {
            if (status.serverName.equals("S") || status.serverName.equals("P")) {
                quoteServerReady = false;
                pushServerReady = false;
            }
        }
    }

    /**
     * Returns true for what it cannot judge (no quote, empty, not a plain number, limit texts) so
     * other checks report those. Otherwise the price must equal a ladder entry: with limits on the
     * test is numeric, so "100.0" matches "100"; without them it is by text, so it does not. No
     * seek bar or ladder counts as out of range.
     */
    protected boolean isPriceInRange(String price) {
        if (stockItem == null) {
            return true;
        }
        if (price.equals("") || !price.matches("^[-]?\\d+(\\.\\d+)?$") || price.contains("漲停") || price.contains("跌停")) {
            return true;
        }

        if (priceSeekBar != null) {
            if (priceSeekBar.getLimitUpDown()) {
                if (priceSeekBar.upperPrice == null || priceSeekBar.lowerPrice == null) {
                    return false;
                } else {
                    List<String> allPrice = new ArrayList<String>();
                    for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
                        allPrice.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
                    }
                    allPrice.add(stockItem.yClose);
                    allPrice.addAll(priceSeekBar.upperPrice);
                    for (int i = 0; i < allPrice.size(); i++) {
                        double num = Double.parseDouble(allPrice.get(i));
                        double pricenum = Double.parseDouble(price);
                        if (num == pricenum) {
                            return true;
                        }
                    }
                    return false;
                }
            } else {
                if (priceSeekBar.upperPrice == null || priceSeekBar.lowerPrice == null) {
                    return false;
                } else {
                    List<String> allPrice = new ArrayList<String>();
                    for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
                        allPrice.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
                    }
                    allPrice.add(stockItem.yClose);
                    allPrice.addAll(priceSeekBar.upperPrice);
                    for (int i = 0; i < allPrice.size(); i++) {
                        if (allPrice.get(i).equals(price)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Maps a stock id through the FUT file's "code=value" lines, e.g. line "A=B" turns "A" into
     * "B"; without a match the id is returned as is, and a null id shows an alert and returns
     * null. Needs transIdLines loaded.
     */
    protected String transfid(String Itemid) {
        if (Itemid == null) {
            showAlert(ACCInfo.getMessage("FO_NO_DATA"));
        } else {

            for (String transItemid : transIdLines) {
                String code = transItemid.substring(0, transItemid.indexOf("="));
                if (code.equals(Itemid)) {
                    String Itemid_end = transItemid.substring(transItemid.indexOf("=") + 1, transItemid.length());
                    return Itemid_end;
                }
            }
        }
        return Itemid;
    }

    /**
     * Exact match against a comma list, e.g. "A,B" contains "B" but not "AB".
     */
    protected boolean CheckFOLimit(String LimitItem, String tradeitem) {
        String[] FOlimitID = LimitItem.split(",");
        boolean isLimitItem = false;
        for (String check_limit : FOlimitID) {
            if (tradeitem.equals(check_limit)) {
                isLimitItem = true;
            }
        }
        return isLimitItem;
    }

    /**
     * The reply comes through callback as GETFILE; loadingPopular, set by message 4 before
     * sending, sends the content to transIdLines.
     */
    protected void getFile_FutData() {
        String telegram = FunctionTelegram.getInstance().getFile("FUT", "00000000000000", "", "");
        unsetValue = PublishTelegram.getInstance().send("S", telegram, this);
    }

    /**
     * Same request for the popular file; message 5 sets loadingPopular first so the reply fills
     * popularLimits.
     */
    protected void getFile_Popular() {
        String telegram = FunctionTelegram.getInstance().getFile("POPU_F", "00000000000000", "", "");
        unsetValue = PublishTelegram.getInstance().send("S", telegram, this);
    }

    /**
     * For spreads the product name uses the second leg's month.
     */
    protected String createPopuString(TradeInfo tradeInfo) {

        String product_name = tradeInfo.getText_Stock() + tradeInfo.getText_FDate1();
        String second0 = "";
        if (isMult) {
            second0 = tradeInfo.getText_Stock() + tradeInfo.getText_FDate2();
            product_name = second0;
        }

        String message = "親愛的客戶您好\n提醒您 " + product_name + " 為冷門商品，若下市價單可能因流動性不足，而增加交易風險。\n";
        message = message + "請問是否繼續完成本次下單?";
        return message;
    }

    /**
     * Looks up the product's entry, falling back to "FITEM". Single mode with a second field "Y"
     * sets sessionFlag "Y", which limits the price menu to limit orders, and forces a limit price;
     * other values set "N". Spreads always get a limit price and keep sessionFlag.
     */
    protected void CheckPopuLimit() {
        String[] limit = null;
        String value = popularLimits.get(productCode);
        if (value == null) {
            value = popularLimits.get("FITEM");
        }
        if (!isMult) {
            limit = value.split(",");
            if (limit[1].equals("Y")) {
                sessionFlag = "Y";
                setOrderPriceType(0);
                initialOrderCondition(0);
            } else {
                sessionFlag = "N";
            }
        } else {
            setOrderPriceType(0);
            initialOrderCondition(0);
        }
    }

    /**
     * The first field is a month threshold: the order warns once the chosen month's position
     * reaches it, e.g. "2,N" warns from monthIndex 2 on, and a threshold text of "9" always warns.
     * For one product family matched by code, each 3-character single-month code raises the
     * threshold by one. Spreads also warn when monthIndex + secondMonthIndex + 1 reaches it, e.g.
     * 0 + 1 + 1 = 2.
     */
    protected boolean CheckPopuShow() {
        String[] limit = null;
        String value = popularLimits.get(productCode);
        if (value == null) {
            value = popularLimits.get("FITEM");
        }
        limit = value.split(",");
        int limit_n = Integer.parseInt(limit[0]);
        if (stockItem != null) {
            if (stockItem.code.contains("MTX")) {
                for (int i = 0; i < monthItems.size(); i++) {
                    if (monthItems.get(i).code.length() == 3 && !monthItems.get(i).code.contains("/")) {
                        limit_n += 1;
                    }
                }
            }
        }
        if (monthIndex >= limit_n) {
            return true;
        } else {
            if (limit[0].equals("9")) {
                return true;
            }
        }
        if (isMult) {
            if ((monthIndex + secondMonthIndex + 1) >= limit_n) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog color follows leg two's side when there is one, else leg one's. OK rejects fast
     * repeat taps and runs only while no send is in progress; unlike onOrderConfirm's direct path
     * it always prompts for the CA password when one is configured.
     */
    protected void ComfirmDialog(View headerView) {
        String buySell = tradeInfo.getBS2().equals("") ? tradeInfo.getBS() : tradeInfo.getBS2();
        caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).setView(headerView)
                .setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmReady = true;
                        if (TradeUtility.getInstance().isFastDoubleClick()) {
                            clearflag();
                            return;
                        } else {
                            if (confirming) {
                                return;
                            }
                            confirming = true;
                            if (orderBox != null && orderBox.isEnable(14)) {
                                checkOrderPasswordAndSend();
                            } else if (tpParameters.getTPWD() == 1) {
                                byte[] getcheckPreferenceBtyes = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID()));
                                if (getcheckPreferenceBtyes != null) {
                                    byte[] getTichkerBytes = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                                    String tichker_data = IOUtility.readString(getTichkerBytes);
                                    tradeInfo.setTPpwd(tichker_data);
                                    SendOrder();
                                } else {
                                    TPPWD_Dialog();
                                }
                            } else if (tpParameters.getCAPWD() != 0) {
                                CAPWD_Dialog();
                            } else {
                                SendOrder();
                            }
                        }
                    }
                })
                .setNegativeButton(messageProperties.getProperty("CANCEL", ""), new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearflag();
                        confirmReady = true;
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            clearflag();
                            confirmReady = true;
                        }
                        return false;
                    }
                })
                .create(true, buySell.trim().equals("B"));
        caDialog.show();
    }

    /**
     * When STPRICE is empty and both sides are set, the color follows leg two: buy/sell shows the
     * sell background and sell/buy the buy background. The account block is removed from the view.
     */
    protected void styleConfirmView(View headerView, TradeInfo tradeInfo) {
        TradeUtility.getInstance();
        if (TextUtils.isEmpty(tradeInfo.getSTPRICE()) &&
                !TextUtils.isEmpty(tradeInfo.getBS()) &&
                !TextUtils.isEmpty(tradeInfo.getBS2())) {
            if (tradeInfo.getBS().trim().equals("B") && tradeInfo.getBS2().trim().equals("S")) {
                headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
            } else if (tradeInfo.getBS().trim().equals("S") && tradeInfo.getBS2().trim().equals("B")) {
                headerView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
            }
        } else {
            if (tradeInfo.getBS().trim().equals("B")) {
                headerView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
            } else if (this.tradeInfo.getBS().trim().equals("S")) {
                headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
            }
        }
        TextView dataTV = (TextView) headerView.findViewById(R.id.TV_Data);
        dataTV.setTextColor(Color.BLACK);
        LinearLayout accountLayout = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
        ViewGroup group = (ViewGroup) accountLayout.getParent();
        group.removeView(accountLayout);
    }

    /**
     * Reads the form into a new TradeInfo. Single mode sets side and month only when a side is
     * checked. Limit texts become quote limits, market texts become "M" and "N", and all-zero
     * prices such as "0.00" become "0". Volume is stored only when above zero, so SendTPCommand
     * sees it empty otherwise. The after-hours radio sets fMarket "1".
     */
    protected TradeInfo buildTradeInfo(View orderContent) {
        TradeInfo tradeInfo = new TradeInfo();
        if (!isMult) {
            if (((RadioButton) orderContent.findViewById(R.id.f_rb_buy)).isChecked() || ((RadioButton) orderContent.findViewById(R.id.f_rb_sell)).isChecked()) {
                String BS = "", KIND = "";
                if (((RadioButton) orderContent.findViewById(R.id.f_rb_buy)).isChecked()) {
                    BS = "B";
                    KIND = ((RadioButton) orderContent.findViewById(R.id.f_rb_buy)).getText().toString();
                } else if (((RadioButton) orderContent.findViewById(R.id.f_rb_sell)).isChecked()) {
                    BS = "S";
                    KIND = ((RadioButton) orderContent.findViewById(R.id.f_rb_sell)).getText().toString();
                }
                tradeInfo.setBS(BS);
                tradeInfo.setText_FBS1(KIND);
                tradeInfo.setFODATE(monthInput.getText().toString());
                tradeInfo.setText_FDate1(tradeInfo.getFODATE());
                tradeInfo.setStockID(productCode);
            }
            tradeInfo.setORCN(getOrcn());
        } else {
            String BS = "", KIND = "";
            String BS2 = "", KIND2 = "";
            if (((RadioButton) orderContent.findViewById(R.id.f_rb_buy)).isChecked()) {
                BS = "B";
                KIND = ((RadioButton) orderContent.findViewById(R.id.f_rb_buy)).getText().toString();
            } else if (((RadioButton) orderContent.findViewById(R.id.f_rb_sell)).isChecked()) {
                BS = "S";
                KIND = ((RadioButton) orderContent.findViewById(R.id.f_rb_sell)).getText().toString();
            }

            if (((RadioButton) orderContent.findViewById(R.id.f_rb_buy2)).isChecked()) {
                BS2 = "B";
                KIND2 = ((RadioButton) orderContent.findViewById(R.id.f_rb_buy2)).getText().toString();
            } else if (((RadioButton) orderContent.findViewById(R.id.f_rb_sell2)).isChecked()) {
                BS2 = "S";
                KIND2 = ((RadioButton) orderContent.findViewById(R.id.f_rb_sell2)).getText().toString();
            }

            tradeInfo.setBS(BS);
            tradeInfo.setText_FBS1(KIND);
            tradeInfo.setBS2(BS2);
            tradeInfo.setText_FBS2(KIND2);
            tradeInfo.setFODATE(monthInput.getText().toString());
            tradeInfo.setText_FDate1(tradeInfo.getFODATE());
            tradeInfo.setFODATE2(monthInput2.getText().toString());
            tradeInfo.setText_FDate2(tradeInfo.getFODATE2());

            tradeInfo.setStockID(productCode);
            tradeInfo.setORCN(getOrcn());
        }
        try {
            tradeInfo.setOTRADE(otradeSetup.getSelectedFOTradeCode(otradeGroup));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String price;
        if (priceInput.getText().toString().equals("漲停價")) {
            price = stockItem.upPrice;
        } else if (priceInput.getText().toString().equals("跌停價")) {
            price = stockItem.downPrice;
        } else {
            price = priceInput.getText().toString();
        }
        if (!price.equals("")) {
            switch (price) {
                case "市價":
                    tradeInfo.setORDERPRICE("M");
                    break;
                case "範圍市價":
                    tradeInfo.setORDERPRICE("N");
                    break;
                default:
                    try {
                        if (price.matches("^[0]+(\\.[0]+)?$")) {
                            price = "0";
                        }

                        tradeInfo.setORDERPRICE(price);
                        tradeInfo.setPrice(price);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
        String volume;
        volume = ((TextView) orderContent.findViewById(R.id.ET_VOL)).getText().toString();
        if (!volume.equals("")) {
            int iVolume = Integer.parseInt(volume);
            if (iVolume > 0) {
                volume = String.valueOf(iVolume);
                tradeInfo.setVol(volume);
            }
        }

        if (hasCurrency) {
            TextView tvCurr = (TextView) orderContent.findViewById(R.id.tv_curr);
            if (tvCurr != null) {
                if (tvCurr.getTag() != null) {
                    tradeInfo.curr = (String) tvCurr.getTag();
                }
            }
        }
        tradeInfo.setText_Account(accountTitleView.getText().toString());
        tradeInfo.setText_Stock(productName);
        tradeInfo.setText_FSELECT(getOrcnText());
        tradeInfo.setText_FKIND(getFOTradeName());
        tradeInfo.setText_Price(price);

        if (afterHours) {
            RadioGroup tradingTimeRadiogroup = (RadioGroup) orderContent.findViewById(
                    R.id.fo_trading_time_radiogroup);
            if (tradingTimeRadiogroup != null) {
                if (tradingTimeRadiogroup.getCheckedRadioButtonId() ==
                        R.id.fo_trading_time_afterhours) {
                    tradeInfo.fMarket = "1";
                }
            }
        }
        applyTradingTimeSelection(orderContent, tradeInfo);
        return tradeInfo;
    }

    /**
     * Codes for the order: ROD is "", FOK "1" and IOC "2", which differs from getOrcnIndex's
     * numbering.
     */
    protected String getOrcn() {
        String key = "";
        if (orcnGroup.getCheckedRadioButtonId() != R.id.f_rb_rod) {
            if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_fok) {
                key = "1";
            } else if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_ioc) {
                key = "2";
            }
        }
        return key;
    }

    protected String getOrcnText() {
        String key = "";
        if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_rod) {
            key = "ROD";
        } else if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_ioc) {
            key = "IOC";
        } else if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_fok) {
            key = "FOK";
        }
        return key;
    }

    /**
     * Clears best five and the tick area.
     */
    protected void cleanView() {
        resetBestFiveView();
        resetDefaultTick();
    }

    /**
     * Resets the form for a new product: pushes are detached, the price returns to an empty limit,
     * legs are dropped (one product id keeps an empty first leg), otrade, order condition and
     * default volume reset, and both side groups are cleared with their listeners detached, so
     * colors are set here directly.
     */
    protected void clearViewData() {
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }
        setOrderPriceType(0);
        initialOrderCondition(0);
        stockItem = null;
        if (tpProdId.equals("TCB")) {
            firstSelectItem = new SelectItem();
        } else {
            firstSelectItem = null;
        }
        monthInput.setText("");
        monthInput.setTag("");
        priceInput.setText("");
        if (isMult) {
            monthInput2.setText("");
            monthInput2.setTag("");
        }
        if (orderSetupEnabled) {
            SetupORCN();
            otradeGroup.check(R.id.f_rb_otrade1);
            quantityInput.setText(orderBox.getFutureDefaultVol());
        } else {
            otradeGroup.check(R.id.f_rb_otrade1);
            ((RadioButton) orderView.findViewById(R.id.f_rb_rod)).setChecked(true);
            quantityInput.setText("1");
        }
        bsGroup.setOnCheckedChangeListener(null);
        bsGroup.clearCheck();
        bsGroup.setOnCheckedChangeListener(bsChangeListener);
        int defaultColor = 0xFFA3AEB2;
        ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setTextColor(defaultColor);
        ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setTextColor(defaultColor);
        if (bsGroup2 != null) {
            bsGroup2.setOnCheckedChangeListener(null);
            bsGroup2.clearCheck();
            bsGroup2.setOnCheckedChangeListener(bs2ChangeListener);
            ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setTextColor(defaultColor);
            ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setTextColor(defaultColor);
        }
        orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));

        if (priceSeekBar != null) {
            priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
        }
        cleanView();
        resetTradingTime();
        refreshPriceButtons(true);
    }

    protected void fillSelectItem(SelectItem item, int index, String idcode, String date, String bsStr) {
        item.index = index;
        item.idcode = idcode;
        item.date = date;
        item.bsstr = bsStr;
    }

    /**
     * A timeout on an order or file request resets the flags and alerts.
     */
    @Override
    public void callbackTimeout() {
        clearflag();
        stopProgressDialog();
        showAlert("伺服器回應逾時,請重新確認您設定的期貨商品。");
    }

    /**
     * Only replies with both codes 0 are parsed; others show their message and are handled like a
     * finished order.
     */
    @Override
    public void callback(TelegramData data) {
        if (data.peterCode == 0 && data.gatewayCode == 0) {
            TPTelegramData infor = TPParse.parseTelegram(activity, data);
            switch (infor.funcID) {
                // W1011 is the order reply; the form is cleared through message 7 when
                // clearDataAfterOrder allows it, otherwise only the flags reset.
                case "W1011":
                    AccountsObject ms = (AccountsObject) infor.tp;
                    if (accInfo.isACTIVE_POP_MSG()) {
                        sendActiveMsg(ms);
                    } else if (ms != null && ms.getMSG() != null) {
                        showAlert(ms.getMSG());
                    } else {
                        showAlert(ACCInfo.getMessage("FO_DONE"));
                    }

                    if (clearDataAfterOrder()) {
                        messageHandler.sendEmptyMessage(7);
                    } else {
                        clearflag();
                    }
                    break;
                // GETFILE content goes to the popular table or the FUT lines depending on
                // loadingPopular.
                case "GETFILE":
                    Bundle result = ParserTelegram.parseFile(data.content);
                    if (result != null) {
                        String content = CommonUtility.readString(result.getByteArray("DATA"));
                        if (loadingPopular && accInfo.isFO_POPULAR()) {
                            popularLines = content.split("\r\n");
                            for (String line : popularLines) {
                                String[] data_group = line.split("=");
                                popularLimits.put(data_group[0], data_group[1]);
                            }
                        } else {
                            transIdLines = content.split("\r\n");
                        }
                    }
                    break;
                // GETSTK is the full quote. When its I_2 tag is "Y" and afterHours is not yet set,
                // the "*" code is requested instead and afterHours set, so the second reply takes
                // the normal path. That path posts message 3 now, subscribes pushes a second later
                // through 8, then asks for the FUT or popular file or applies popular limits.
                case "GETSTK":
                    stockItem = new STKItem();
                    stockItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list.get(0);
                    if (stockItem != null) {
                        boolean spareFlagReset = false;
                        String valueStr = getSTKItemSpecialTagValue(stockItem, "I_2");
                        if (!TextUtils.isEmpty(valueStr) && valueStr.equalsIgnoreCase("Y")) {
                            spareFlagReset = true;
                        }
                        if (afterHours || !spareFlagReset) {
                            stopProgressDialog();
                            messageHandler.sendEmptyMessage(3);
                            messageHandler.sendEmptyMessageDelayed(8, 1000);
                            if (otradeSetup.isFutureTransID && stockItem.marketType.equals("03")) {
                                messageHandler.sendEmptyMessage(4);
                            } else if (accInfo.isFO_POPULAR()) {
                                if (popularLines == null) {
                                    messageHandler.sendEmptyMessage(5);
                                } else {
                                    messageHandler.sendEmptyMessage(6);
                                }
                            }
                        } else {
                            getStkData("*" + stockItem.code);
                            afterHours = true;
                            updateFoeFile(0, productCode);
                        }
                    } else {
                        stopProgressDialog();
                    }
                    // A saved price means a restore is pending; message 12 writes it after the
                    // quote is shown.
                    if (!TextUtils.isEmpty(savedOrderPrice)) {
                        messageHandler.sendEmptyMessage(12);
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (data.message != null && data.message.length() > 0) {
                showAlert(data.message);
            }

            if (clearDataAfterOrder()) {
                messageHandler.sendEmptyMessage(7);
            } else {
                clearflag();
            }
        }
        stopProgressDialog();
    }
}
