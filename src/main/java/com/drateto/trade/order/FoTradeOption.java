/*
 * Runs an options order screen: the user picks an option product, then one leg or, in two-leg mode
 * (signedPriceMode), two legs of month, strike, call/put and side, sees live quotes and best-five
 * prices, and submits the order, signed when required. Network replies arrive in callback and
 * become stk_handler messages, so loading runs as a chain: option file, price range (GETOPTEX),
 * quote (GETSTK), then push subscription. Picks from PopOption arrive through handler and set
 * SelectIDCODE and SelectIDCODE2, which getIdCode turns into quote and push requests. Ordering
 * runs doConfirm, onOrderConfirm, the confirmation dialog, SendOrder, RunSignData and
 * SendTPCommand, with ORDERCHECK and confirming blocking re-entry.
 */
package com.drateto.trade.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.model.BaseOptionDataAdapter;
import com.drateto.securities.model.OptionDataAdapter;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TPTelegram;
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
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.FOTradeTypeSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.IBestQuote;
import com.drateto.trade.widget.PopMenuFive;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.finance.chart.widget.SegmentedRadioGroup;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Implements ICallback so that the telegrams sent with this as the callback (GETFILE, GETOPTEX,
 * GETSTK and the order reply W1011) come back to callback and callbackTimeout; getFile_Popular and
 * doConfirm pass their own anonymous callbacks instead.
 */
public class FoTradeOption extends FuturesOptionsBaseTrade implements
        ICallback {
    private static final String TAG = "fo_trade_Option";

    /**
     * Indexes into the FODATA array taken from the arguments into spareNames. A non-empty
     * DATA_DATE2 opens the screen in two-leg mode, DATA_STOCKID loses a leading asterisk in
     * onCreate, and doDataID and doData read the other fields.
     */
    public static final int DATA_OTRADE = 0, DATA_STOCKID = 1, DATA_DATE = 2, DATA_DATE2 = 3, DATA_STPRICE = 4,
            DATA_STPRICE2 = 5, DATA_BS = 6, DATA_BS2 = 7, DATA_CAPU = 8, DATA_CAPU2 = 9, DATA_VOL = 10, DATA_STRATEGY = 11;
    /**
     * Leg 1 and leg 2 labels. Their text and tags carry order data, not just display: TV_BS text
     * is compared with 買進 and 賣出, and the TV_CP tags hold C or P for buildTradeInfo.
     */
    private TextView TV_BS, TV_MONTH, TV_STPRICE, TV_CP, TV_BS2, TV_MONTH2,
            TV_STPRICE2, TV_CP2;
    private Button BTN_PRICE;
    private ImageView BTN_SELECT;
    private TextView TV_DEAL_SHOW, TV_BUY_SHOW, TV_SELL_SHOW;
    private PopOption popoption;
    /**
     * Quote code from a passed STKItem, stripped of its asterisk; when set, doDataID uses it
     * instead of building a code from the FODATA fields.
     */
    private String targetIdCode;

    /**
     * Shared setup singleton holding the strategy data and the position-type buttons.
     */
    private FOTradeTypeSetup fo;
    /**
     * Items from the last quote reply: index 0 is leg 1 and index 1, when present, leg 2.
     */
    private ArrayList<STKItem> stk;

    /**
     * Last GETOPTEX reply; setStrData takes the target price from it.
     */
    private OptionData optionData;
    private RadioGroup RG_ORCN, RG_OTRADE;

    // 價格
    private static final int PRICE_LIMIT = 0;
    /**
     * Price type indexes, matching positions in getAvailablePriceTypes; PRICE holds the current
     * one.
     */
    private static final int PRICE_MARKET = 1;
    private static final int PRICE_RANGE = 2;
    /**
     * Message codes handled by stk_handler.
     */
    private static final int HANDLE_GET_RANGE = 0;
    private static final int HANDLE_GET_STK = 1;
    private static final int HANDLE_GET_PUSH = 2;
    private static final int HANDLE_UPDATE_ITEM_DATA = 3;
    private static final int HANDLE_GET_FILE = 4;
    private static final int HANDLE_POPULAR_LIST_F = 5;
    private static final int HANDLE_POPULAR_LIST_O = 6;
    private static final int HANDLE_POPULAR_LIMIT = 7;
    private static final int HANDLE_ORDER_PUSH = 8;
    private static final int HANDLE_CLEAR_DATA = 9;
    private static final int SHOW_CONFIRM_ORDER = 10;
    /**
     * Direction passed through masurePrice to adjustPriceToTick: 1 steps up, 2 steps down; it is
     * set just before each step.
     */
    private int priceScaleType = 0;

    /**
     * Current price type index; buildCheckMessage and the best-five listeners accept a typed or
     * tapped price only when it is PRICE_LIMIT.
     */
    private int PRICE;

    /**
     * Option chain data parsed from the option file by parseOptionFileData and handed to the
     * picker by setStrData.
     */
    private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();
    private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();
    /**
     * Best-five view of leg 2; leg 1 uses the inherited bestQuote.
     */
    protected IBestQuote secondBestQuote = null;
    /**
     * FO setting from tpParameters; a value of 1 disables the two-leg radio button.
     */
    private int FOflag = 0;
    /**
     * Parallel product name and code arrays read from config, plus the option date list from the
     * option file.
     */
    private String[] fo_products;
    private String[] fo_products_code;
    private String[] fo_o_list;

    /**
     * Re-entry guard for onOrderConfirm: false while a confirmation is being prepared or shown,
     * true again after any failure, cancel or direct send.
     */
    private boolean ORDERCHECK = true;
    /**
     * FODATA is the key=value table that transfid maps through; POPULAR_ODATA holds the POPU_O
     * lines and stays null until that file has loaded.
     */
    private String[] FODATA = null, POPULAR_FDATA = null, POPULAR_ODATA = null;

    /**
     * Popular-product settings by item code, with FITEM as the default entry; each value is a
     * comma list whose second field is Y or N.
     */
    private LinkedHashMap<String, String> POPU_MAP = new LinkedHashMap<String, String>();

    protected String optExParam = "";
    /**
     * tmpSelectID and tmpSelectNAME are the chosen product; SelectIDCODE and SelectIDCODE2 are the
     * quote codes of the two legs.
     */
    private String tmpSelectID = "", tmpSelectNAME = "", SelectIDCODE = "",
            SelectIDCODE2 = "";
    /**
     * Strategy from the last two-leg pick, sent with the order as PLOY.
     */
    private String ploy = "";

    /**
     * Position-type buttons; doData matches their tags against DATA_OTRADE.
     */
    private RadioButton[] rb_otradelist = new RadioButton[3];

    /**
     * True when stockid equals one of the comma-separated entries of Funlist exactly: A,BC
     * contains BC but not B. An empty list splits into one empty entry, so it matches only an
     * empty ID.
     */
    private boolean CheckFOLimit(String Funlist, String stockid) {
        boolean print = false;
        String[] data = Funlist.split(",");
        for (int i = 0; i < data.length; i++) {
            if (stockid.equals(data[i])) {
                print = true;
            }
        }
        return print;
    }

    /**
     * Applies the popular-product setting of the chosen product, or of FITEM when the product has
     * none; one of the two must exist and hold at least two comma fields. In single mode Y sets
     * sessionFlag to Y and resets price type and condition to limit, while anything else sets N.
     * In two-leg mode only the reset to limit happens.
     */
    private void CheckPopuLimit() {
        String limitString = POPU_MAP.get(tmpSelectID);
        if (limitString == null) {
            limitString = POPU_MAP.get("FITEM");
        }
        if (!signedPriceMode) {
            if (limitString.split(",")[1].equals("Y")) {
                sessionFlag = "Y";
                onPriceTypeSelected(0);
                initialOrderCondition(0);
            } else {
                sessionFlag = "N";
            }
        } else if (signedPriceMode) {
            onPriceTypeSelected(0);
            initialOrderCondition(0);
        }

    }

    private boolean CheckPopuShow() {
        String limitString = POPU_MAP.get(tmpSelectID);
        if (limitString == null) {
            limitString = POPU_MAP.get("FITEM");
        }
        return false;
    }

    /**
     * Warning text for a thinly traded product, naming the product with leg 1's date, or leg 2's
     * date in two-leg mode.
     */
    private String createPopuString(TradeInfo tradeInfo) {
        StringBuffer message = new StringBuffer();
        String sum = tradeInfo.getText_Stock() + tradeInfo.getText_FDate1();
        if (signedPriceMode) {
            sum = tradeInfo.getText_Stock() + tradeInfo.getText_FDate2();
        }
        message.append("親愛的客戶您好\n");
        message.append("提醒您 " + sum + " 為冷門商品，若下市價單可能因流動性不足，而增加交易風險。\n");
        message.append("請問是否繼續完成本次下單?");
        return message.toString();
    }

    /**
     * Dispatches replies by function ID after TPParse has decoded them. Every reply path stops the
     * progress dialog; a failed reply alerts and resets flags whatever the request was.
     */
    @Override
    public void callback(TelegramData telegramData) {
        if (telegramData.isSuccess()) {
            // 解析資料
            TPParse tp = new TPParse();
            TPTelegramData tpTelegramData = tp.parseTelegram(activity,
                    telegramData);
            // The option file feeds the month and strike picker; the range query is queued whether
            // or not a file came back, so a missing file still leads to a GETOPTEX request.
            if (tpTelegramData.funcID.equals("GETFILE")) {
                Bundle bundle = ParserTelegram.parseFile(telegramData.content);
                if (bundle != null) {
                    // 抓到檔案且檔案存在
                    String data = CommonUtility.readString(bundle.getByteArray("DATA"));

                    parseOptionFileData(data);
                }
                stk_handler.sendEmptyMessage(HANDLE_GET_RANGE);
            } else if (tpTelegramData.funcID.equals("GETOPTEX")) {
                // The range reply is kept for setStrData's target price. With spareFlag4 set some
                // months are removed first; with a pending prefill (spareFlag0), doDataID builds
                // the quote codes from it and requests the quote.
                optionData = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(telegramData.content));
                if (optionData != null) {
                    if (spareFlag4) {
                        removeOptionMonths(optionData);
                    }

                    if (spareFlag0) {
                        doDataID();
                    }
                } else {
                    ToastUtility.showMessage(activity, telegramData.message);
                }
            } else if (tpTelegramData.funcID.equals("GETSTK")) {
                // Index 0 of the reply is leg 1 and index 1, when present, leg 2, in the comma
                // order getIdCode put into the request.
                stk = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
                        CommonUtility.copyByteArray(telegramData.content)).list;
                stockItem = stk.get(0);
                if (stk.size() > 1) {
                    secondStockItem = stk.get(1);
                }

                if (stockItem.error != null && !stockItem.error.equals("")) {
                    showAlert(stockItem.error);

                } else if (secondStockItem != null && secondStockItem.error != null && !secondStockItem.error.equals("")) {
                    showAlert(secondStockItem.error);
                } else if (stk != null) {
                    // When the first item's I_2 tag is Y in any case and spareFlag4 is not yet
                    // set, the quote is requested again with a leading asterisk, spareFlag4 is set
                    // so later code lists carry asterisks, and updateFoeFile is called with the
                    // product code; the form is updated only when that second reply arrives.
                    String isAfterHoursStr = getSTKItemSpecialTagValue(stockItem, "I_2");
                    boolean isAfterHours = !TextUtils.isEmpty(isAfterHoursStr) && isAfterHoursStr.equalsIgnoreCase("Y");

                    if (!spareFlag4 && isAfterHours) {
                        getStkData("*" + stockItem.code);
                        spareFlag4 = true;
                        updateFoeFile(0, tmpSelectID);
                    } else {
                        // Refreshes the form now and subscribes to pushes one second later through
                        // HANDLE_ORDER_PUSH. With the popular-product check on, the POPU_O list is
                        // fetched the first time, and later replies apply the session limit from
                        // it.
                        stk_handler.sendEmptyMessage(HANDLE_UPDATE_ITEM_DATA);
                        stk_handler.sendEmptyMessageDelayed(HANDLE_ORDER_PUSH, 1000);

                        if (accInfo.isFO_POPULAR()) {
                            if (POPULAR_ODATA == null) {
                                stk_handler.sendEmptyMessage(HANDLE_POPULAR_LIST_O);
                            } else {
                                stk_handler.sendEmptyMessage(HANDLE_POPULAR_LIMIT);
                            }
                        }
                    }
                }
            } else if (tpTelegramData.funcID.equals("W1011")) {
                AccountsObject data = (AccountsObject) tpTelegramData.tp;
                // The order reply is shown either through sendActiveMsg or as an alert, with the
                // FO_DONE text when the reply carries no message.
                if (accInfo.isACTIVE_POP_MSG()) {
                    sendActiveMsg(data);
                } else {
                    if (data != null && data.getMSG() != null) {
                        showAlert(data.getMSG());
                    } else {
                        showAlert(ACCInfo.getMessage("FO_DONE"));
                    }
                }
                // After an order reply, the form is either cleared completely
                // (HANDLE_CLEAR_DATA) or only the sending flags are reset.
                if (clearDataAfterOrder()) {
                    stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
                } else {

                    clearflag();
                }
            }
            // 停止ProgressDialog
            stopProgressDialog();
        } else {
            //顯示錯誤訊息
            if ((telegramData.message != null) && (telegramData.message.length() > 0)) {
                // A failed reply alerts only when it carries a message, then resets the whole form
                // or just the sending flags by the same clearDataAfterOrder rule used after an
                // order reply.
                showAlert(telegramData.message);
            }
            // 停止progressdialog
            stopProgressDialog();
            if (clearDataAfterOrder()) {
                stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
            } else {

                clearflag();
            }
        }

    }

    /**
     * A timeout stops the progress dialog, alerts and resets the sending flags; labels and quotes
     * already shown are kept.
     */
    @Override
    public void callbackTimeout() {
        stopProgressDialog();
        showAlert("伺服器回應逾時,請重新確認您設定的選擇權商品。");
        clearflag();
    }

    @Override
    public int getAccountType() {
        return 1;
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return BaseTrade.PageOrderType.Options;
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fo_order_option, container, false);
    }

    /**
     * Builds the option chain from the file text and replaces fo_o_list, fo_o_price and
     * fo_o_price_code together, so the picker always gets dates and price maps from the same file.
     */
    private void parseOptionFileData(String data) {
        final OptionDataAdapter optionDataAdapter = TPUtil.createOptionDataAdapter(activity, data);
        fo_o_list = ((BaseOptionDataAdapter) optionDataAdapter).getOptionDateArray();
        fo_o_price = (LinkedHashMap<String, BigDecimal[]>) optionDataAdapter.getOptionPriceMap();
        fo_o_price_code = (LinkedHashMap<String, String[]>) optionDataAdapter.getOptionPriceCodeMap();
    }

    /**
     * The current user is read from userGroup on each call; onOrderConfirm copies it into
     * userInfo, which SendOrder, RunSignData and SendTPCommand then use.
     */
    private UserInfo getSelectedUser() {
        return userGroup.getMapUserInfo();
    }

    /**
     * Shows the non-cancelable order confirmation built from view. OK follows the same password
     * routing as the direct-send path of onOrderConfirm: a stored trading password when
     * HideTradeDialog is set, else the trading password dialog; the certificate password dialog
     * when CAPWD is non-zero; otherwise SendOrder at once. Cancel and the back key both reset the
     * sending flags and ORDERCHECK.
     */
    private void ComfirmDialog(View view) {
        (caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).setView(view).setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closing, so onOrderConfirm may run again; a second send is
                        // blocked instead by the fast double-click check and the confirming flag.
                        ORDERCHECK = true;
                        TradeUtility.getInstance();
                        if (TradeUtility.isFastDoubleClick()) {
                            clearflag();
                            return;
                        }
                        // 避免confrim两次
                        if (!confirming) {
                            confirming = true;
                            if (tpParameters.getTPWD() == 1) {
                                String hideTradeDialogKey = TPUtil.getSQLiteKey("HideTradeDialog",
                                        userGroup.getMapUserInfo().getID());
                                // Only the presence of the HideTradeDialog preference for this
                                // user is tested, not its value; when present, the trading
                                // password comes from the stored TWPD preference instead of a
                                // prompt.
                                if (DB_Utility.getPreference(activity, hideTradeDialogKey) != null) {
                                    byte[] pwd = DB_Utility.getPreference(activity,
                                            TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                                    tradeInfo.setTPpwd(IOUtility.readString(pwd));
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
                }).setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearflag();
                        ORDERCHECK = true;
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            clearflag();
                            ORDERCHECK = true;
                        }
                        return false;
                    }
                }).create()).show();
    }

    /**
     * Validates and prepares an order, then shows it for confirmation or sends it. Checks run in a
     * fixed order: account details, certificate presence, form fields through buildCheckMessage,
     * side, then per-product volume limits. Each failing check alerts, sets ORDERCHECK back to
     * true and returns, so the button responds again.
     */
    protected void onOrderConfirm() {
        if (!ORDERCHECK) {// 判斷按下後確認按鈕沒有反應
            return;
        } else {
            // ORDERCHECK stays false from here until a failure path, a dialog button or the
            // direct-send path sets it back, so repeated taps while a confirmation is pending do
            // nothing.
            ORDERCHECK = false;
        }
        userInfo = getSelectedUser();

        // Without futures account details for the selected user no order can be built.
        if (userInfo.getSelectFCUserDetailInfo() == null) {
            showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            ORDERCHECK = true;
            return;
        }

        // An account that needs a certificate but has no stored serial for this product and user
        // cannot order. The user is sent to the certificate status flow when the REDIRECT_CAAPPLY
        // finance item starts with Y, otherwise offered a download, and the order stops in both
        // cases.
        if (userInfo.getSelectFCUserDetailInfo().isNeedCA() && !CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), getSelectedUser().getID())) {
            boolean isTpParaRedirectCA = false;
            if (tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
                String data[] = (String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY");
                if (data[0] != null && data[0].equals("Y")) {
                    isTpParaRedirectCA = true;
                }
            }

            if (isTpParaRedirectCA) {

                // Login info for the certificate status check: the SN is G: plus the TP product ID
                // plus the simple SN, together with time margin, phone model and IMEI.
                TPLoginInfo mLoginInfo = new TPLoginInfo();
                mLoginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                mLoginInfo.TimeMargin = CommonUtility.getMargin();
                mLoginInfo.PhoneModel = PhoneInfo.model;
                mLoginInfo.PhoneIMEI = PhoneInfo.imei;

                TPLoginCallback cb = new TPLoginCallback(
                        tpLibAdapter.TLHelper,
                        mLoginInfo,
                        tpLibAdapter.fingerTouchHelper);

                cb.checkCAStatus();
            } else {
                showDownloadCADialog();
            }
            ORDERCHECK = true;
            return;
        }

        // An empty buffer means every field check passed; otherwise it holds one or more
        // newline-separated messages.
        StringBuffer orderCheckach = buildCheckMessage(orderView);
        // 判斷下單是否有資料未填寫或填寫錯誤
        if (orderCheckach.length() > 0) {

            ORDERCHECK = true;
            showAlert(orderCheckach.toString());// 顯示錯誤訊息
            return;// 判斷完後結束
        }
        // 將帳戶下單資料準備完後的TradeInfo帳號資訊(如帳號、密碼、下單資料)
        tradeInfo = buildTradeInfo(orderView);
        // tradeInfo is rebuilt on each confirmation; the certificate blob is added only when
        // CERT64 is on, and the OU is read for this product and user.
        if (tpParameters.isCERT64()) {
            tradeInfo.setCERT64(AccountUtility.getCERT64(activity, userInfo));
        }
        tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(),
                userInfo.getID()));

        if (tradeInfo.getBS().trim()
                .equals("")) {
            ORDERCHECK = true;
            showAlert("請選擇買賣別!!");
            return;
        }
        // The PLS product has fixed limits: 100 lots when no strike is set and 200 otherwise. Here
        // TV_STPRICE shows a strike or --, so the 200 limit normally applies; a volume of 150 with
        // strike 9500 passes. buildCheckMessage has already rejected an empty or zero volume, so
        // getVol is set at this point.
        if (accInfo.getTPProdID().equals("PLS")) {
            if (tradeInfo.getSTPRICE() == null
                    || tradeInfo.getSTPRICE().equals("")) {
                if (Integer.parseInt(tradeInfo.getVol()) > 100) {
                    showAlert("期貨委託數量不可大於100口");

                    ORDERCHECK = true;
                    return;
                }
            } else {
                if (Integer.parseInt(tradeInfo.getVol()) > 200) {
                    showAlert("選擇權委託數量不可大於200口");

                    ORDERCHECK = true;
                    return;
                }
            }

        } else {
            // Other products read their limits from message properties. Example: FO_O_LIMIT 100,
            // FO_O_LIMIT_OTHER 50 and the selected ID listed in FO_O_LIMIT_OTHERID give a limit of
            // 50, so a volume of 60 is refused and FO_O_OUT_OF_RANGE shows 50. A non-numeric
            // property makes parseInt throw.
            if (tradeInfo.getSTPRICE() == null
                    || tradeInfo.getSTPRICE().equals("")) {
                int nowvol = Integer.parseInt(tradeInfo.getVol().trim());
                int Limit = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT"));
                int OtherLimit = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT_OTHER"));
                if (CheckFOLimit(
                        ACCInfo.getMessage("FO_F_LIMIT_OTHERID"),
                        tradeInfo.getStockID())) {
                    Limit = OtherLimit;
                }
                if (nowvol > Limit) {
                    ORDERCHECK = true;
                    showAlert(accInfo.getMessage("FO_F_OUT_OF_RANGE", "\n",
                            String.valueOf(Limit)));
                    return;
                }
            } else {
                int nowvol = Integer.parseInt(tradeInfo.getVol().trim());
                int Limit = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT"));
                int OtherLimit = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT_OTHER"));
                if (CheckFOLimit(
                        ACCInfo.getMessage("FO_O_LIMIT_OTHERID"),
                        tradeInfo.getStockID())) {
                    Limit = OtherLimit;
                }
                if (nowvol > Limit) {
                    ORDERCHECK = true;
                    showAlert(accInfo.getMessage("FO_O_OUT_OF_RANGE", "\n",
                            String.valueOf(Limit)));
                    return;
                }
            }
        }

        // A fresh confirmation view is inflated each time because applyConfirmStyle removes its
        // LinearLayout02 child; a reused view would no longer have that child and its lookup would
        // return null.
        headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);

        boolean isShowPopuWindow = false;
        showConfirmView(headerView, tradeInfo);
        // With the popular-product check on, a warning from createPopuString may come before the
        // confirmation; OK goes on to the confirmation dialog and Cancel only re-enables the
        // button.
        if (accInfo.isFO_POPULAR()) {
            if (CheckPopuShow()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle("下單警示").setMessage(createPopuString(tradeInfo))
                        .setPositiveButton(ACCInfo.getMessage("OK"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ComfirmDialog(headerView);
                                    }
                                })
                        .setNegativeButton(ACCInfo.getMessage("CANCEL"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ORDERCHECK = true;
                                    }
                                })
                        .show();
                isShowPopuWindow = true;
            }
        }

        // When order setup is on and its confirm option is off, the dialog is skipped and the
        // order goes straight into the same password routing. ORDERCHECK is released at once
        // because no dialog holds it; the confirming flag still guards the send.
        if (!isShowPopuWindow) {
            if (!orderSetupEnabled) {
                ComfirmDialog(headerView);
            } else {
                if (orderBox.getComfirmStatu()) {
                    ComfirmDialog(headerView);
                } else {
                    ORDERCHECK = true;
                    // 避免confrim两次
                    if (!confirming) {
                        confirming = true;
                        if (tpParameters.getTPWD() == 1) {
                            // 是否要詢問約定購用密碼
                            String hideTradeDialogKey = TPUtil.getSQLiteKey("HideTradeDialog",
                                    userGroup.getMapUserInfo().getID());
                            byte[] askTadeTPPWKey = DB_Utility.getPreference(activity, hideTradeDialogKey);

                            // 如果不詢問約定用密碼,就從檔案中取得密碼
                            if (askTadeTPPWKey != null) {
                                String TradeTPPW = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
                                byte[] pwd = DB_Utility.getPreference(activity, TradeTPPW);
                                tradeInfo.setTPpwd(IOUtility.readString(pwd));
                                SendOrder();
                            } else {
                                // 詢問約定用密碼
                                TPPWD_Dialog();
                                ORDERCHECK = true;
                            }
                        } else if (tpParameters.getCAPWD() != 0) {
                            // Unlike the dialog path, a certificate password the user already
                            // holds is reused when isCheckCAPW allows it, so no prompt appears.
                            if (tradeUtility.isCheckCAPW() && !getSelectedUser().getCAPWD().equals("")) {
                                // 發送訊息
                                SendOrder();
                            } else {
                                // 詢問憑證用密碼
                                CAPWD_Dialog();
                                ORDERCHECK = true;
                            }
                        } else {
                            // 發送訊息
                            SendOrder();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Properties are loaded in onAttach because Android calls it before onCreate and
        // onCreateView, which read configProperties in initOptionItemData and messageProperties
        // for button texts.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared FOTradeTypeSetup is prepared for this screen: strategy data is initialised
        // and the position-type menu is built from tpParameters before any view binds to it.
        fo = FOTradeTypeSetup.getInstance();
        fo.initStrategyData();
        fo.initOtradeMenu(tpParameters);

        userInfo = loadAccountInfo(defaultVisible, 1);
        StrategyInfo.clear();
        // Strategy definitions come from two local files split on CRLF into the StrategyInfo
        // singleton, which is cleared first so reopening the screen does not stack entries; a
        // missing file is skipped.
        byte[] tmp = IOUtility.loadFile(activity, "strategy.txt");
        if (tmp != null) {
            TPUtil.setupStrategy(IOUtility.readString(tmp).split("\r\n"),
                    StrategyInfo.getInstance());
        }
        tmp = IOUtility.loadFile(activity, "strat_detail.txt");
        if (tmp != null) {
            TPUtil.setupStrategyDetail(
                    IOUtility.readString(tmp).split("\r\n"),
                    StrategyInfo.getInstance());
        }

        if (this.getArguments() != null) {

            // FODATA prefills an order from another screen, indexed by the DATA_ constants. A
            // leading asterisk is stripped only from the stock ID. spareFlag0 marks the prefill as
            // pending until doData consumes it, and the ACCOUNTS flag is kept in spareFlag5.
            spareNames = getArguments().getStringArray("FODATA");
            if (spareNames != null) {
                Logger.debug("===== DATA BEGIN =====");
                for (int i = 0; i < spareNames.length; i++) {
                    Logger.debug("[" + i + "]=" + spareNames[i]);
                    if (i == DATA_STOCKID && spareNames[i].startsWith("*")) {
                        spareNames[i] = spareNames[i].substring(1);
                    }
                }
                Logger.debug("===== DATA END=====");
                spareFlag0 = true;
                spareFlag5 = getArguments().getBoolean("ACCOUNTS", false);
            }

            // A passed STKItem supplies the exact quote code without its asterisk; doDataID uses
            // it in place of a code built from the FODATA fields.
            STKItem item = (STKItem) this.getArguments().getParcelable("STKITEM");
            if (item != null) {
                targetIdCode = item.code;

                if (targetIdCode.startsWith("*")) {
                    targetIdCode = targetIdCode.substring(1);
                }

                Logger.debug("targetIdCode = " + targetIdCode);
            }

        }

        // Any push observer left from an earlier quote is removed so no pushes reach this screen
        // before its own quote arrives.
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

        // On a fresh start the remembered quote code is cleared. When restored, IDCODE from the
        // saved state becomes spareText4 and spareFlag1 keeps onCreateView from reloading the
        // first product's option file.
        if (savedInstanceState == null) {
            spareFlag1 = false;
            spareText4 = "";
        } else {
            spareText4 = savedInstanceState.getString("IDCODE");
            spareFlag1 = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // initView runs first so priceTypeList and PRICE are set. setBest5View must come before
        // the mode check further down, because rg_MODE sets listeners on bestQuote.
        initView();

        this.setBest5View();
        setPriceSeekbar();

        RG_OTRADE = (RadioGroup) orderView.findViewById(R.id.o_rg_otrade);
        rb_otradelist[0] = (RadioButton) orderView.findViewById(R.id.o_rb_otrade1);
        rb_otradelist[1] = (RadioButton) orderView.findViewById(R.id.o_rb_otrade2);
        rb_otradelist[2] = (RadioButton) orderView.findViewById(R.id.o_rb_otrade3);

        // Hands the three position-type buttons to the shared setup; mode 2 is the single-leg
        // layout, and rg_MODE switches to 3 for two legs.
        fo.setOtradeRadioButton(rb_otradelist);
        fo.setRadioGroupOtrade(2);

        //title
        TextView tv_title = (TextView) actionBarView.findViewById(R.id.tv_function_title);
        tv_title.setText(ACCInfo.getMessage("FO_TRADE_OPTION_TITLE"));

        RadioGroup rg_mode_group = (RadioGroup) orderView.findViewById(R.id.o_rg_mode);
        rg_mode_group.setOnCheckedChangeListener(rg_MODE);

        BTN_SELECT = (ImageView) orderView.findViewById(R.id.btn_select);
        BTN_SELECT.setOnClickListener(btn_select_item);

        TableRow tr = (TableRow) orderView.findViewById(R.id.option_tr_item1);
        tr.setOnClickListener(btn_select_month);
        tr = (TableRow) orderView.findViewById(R.id.option_tr_item2);
        tr.setOnClickListener(btn_select_month);

        TV_MONTH = (TextView) orderView.findViewById(R.id.tv_date);
        TV_MONTH2 = (TextView) orderView.findViewById(R.id.tv_date2);
        TV_STPRICE = (TextView) orderView.findViewById(R.id.tv_stprice);
        TV_STPRICE2 = (TextView) orderView.findViewById(R.id.tv_stprice2);
        TV_CP = (TextView) orderView.findViewById(R.id.tv_cp);
        TV_CP2 = (TextView) orderView.findViewById(R.id.tv_cp2);
        TV_BS = (TextView) orderView.findViewById(R.id.tv_bs);
        TV_BS2 = (TextView) orderView.findViewById(R.id.tv_bs2);

        TV_DEAL_SHOW = (TextView) orderView.findViewById(R.id.TV_PriceDeal);
        TV_BUY_SHOW = (TextView) orderView.findViewById(R.id.TV_PriceBuy);
        TV_SELL_SHOW = (TextView) orderView.findViewById(R.id.TV_PriceSell);

        // Prefilled data with a second date opens in two-leg mode. check fires rg_MODE, which
        // skips clearViewData while spareFlag0 is set, so the prefill survives the switch.
        if (spareFlag0 && !spareNames[DATA_DATE2].equals("")) {
            signedPriceMode = true;
            rg_mode_group.check(R.id.o_rb_mult);
        }

        // When tpParameters reports FO as 1, two-leg mode cannot be chosen.
        FOflag = tpParameters.getFO();
        if (FOflag == 1) {
            RadioButton tmp = (RadioButton) orderView.findViewById(R.id.o_rb_mult);
            tmp.setEnabled(false);
        }

        RG_ORCN = (RadioGroup) orderView.findViewById(R.id.o_rg_orcn);
        SetupORCN();

        priceInput = (EditText) orderView.findViewById(R.id.ET_Price);
        // stk is non-null only if quotes were loaded earlier; otherwise the price watcher is
        // attached later by UpdateItemData.
        if (stk != null) {
            priceInput.setText(stk.get(0).deal);
            SetupPrePrice();
            priceInput.addTextChangedListener(priceWatcher);
        }

        // Tapping the price field empties it, so a new price can be typed without deleting the old
        // one first.
        priceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceInput.setText("");
            }
        });

        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);


        // The step buttons work only while the price type button reads 限價 (limit). The text must
        // be a signed decimal: 12.5 and -3 pass, while 12. and 1e3 fail and clear the field. Type
        // 2 makes masurePrice step the price down.
        ImageButton imbt_PriceInput = (ImageButton) orderView.findViewById(R.id.Price_Dec);

        imbt_PriceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BTN_PRICE.getText().toString().equals("限價")) {
                    return;
                }
                if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                    Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                    priceInput.setText("");
                } else {
                    priceScaleType = 2;
                    priceInput.setText(masurePrice(priceInput.getText().toString()));
                    priceInput.setTextColor(Color.WHITE);
                    SetupPrePrice();
                }
            }
        });

        // Same checks as the step-down button; type 1 makes masurePrice step the price up.
        ImageButton imbt_PriceInput2 = (ImageButton) orderView.findViewById(R.id.Price_In);

        imbt_PriceInput2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BTN_PRICE.getText().toString().equals("限價")) {
                    return;
                }
                if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                    Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                    priceInput.setText("");
                } else {
                    priceScaleType = 1;
                    priceInput.setText(masurePrice(priceInput.getText().toString()));
                    priceInput.setTextColor(Color.WHITE);
                    SetupPrePrice();
                }
            }
        });

        // The volume starts at 1 unless order setup supplies a default volume for options.
        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
        String showVol = "1";

        if (orderSetupEnabled) {
            showVol = orderBox.getOptionDefaultVol();
        }
        quantityInput.setText(showVol);

        BTN_PRICE = (Button) orderView
                .findViewById(R.id.btn_o_setprice);
        BTN_PRICE.setOnClickListener(btn_price);

        ImageButton ib_vol_dec = (ImageButton) orderView
                .findViewById(R.id.IV_VOL_DEC);
        ib_vol_dec.setOnClickListener(btn_vol_dec);
        ImageButton ib_vol_add = (ImageButton) orderView
                .findViewById(R.id.IV_VOL_ADD);
        ib_vol_add.setOnClickListener(btn_vol_add);

        // Loads the product lists, then, unless the view is being restored, selects the first
        // product or the prefilled one and starts the loading chain.
        SetupOSSData();
        showORCNINFO();
        initOptionItemData();
        addKeyboardListener();
        if (!spareFlag1) {
            getOptionFile(0);
        }
        return orderView;
    }

    /**
     * The 04_Name and 04_Code config values are split on commas into parallel arrays; the same
     * index must name and code the same product in both, since getOptionFile and the product menu
     * read them together.
     */
    private void initOptionItemData() {
        fo_products = configProperties.getProperty("04_Name").split(",");
        fo_products_code = configProperties.getProperty("04_Code").split(",");
    }

    /**
     * Receives picks from PopOption as message 1 carrying a StrategyResult, and turns them into
     * leg labels and quote codes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    StrategyResult result = (StrategyResult) msg.obj;
                    setOptionDateView(result);
                    String w = "";
                    w += tmpSelectID;
                    // A date of eight characters with W after its first character changes the
                    // product part: every O in the product code is replaced by the date's last
                    // character. Example: product XXO and date 202405W2 give XX2, followed by the
                    // strike code, the month code from getOptionDate with 05 and CP1, and the year
                    // code from getOptionYear with 2024.
                    if (result.StrDate1.indexOf("W") > 0 && result.StrDate1.length() == 8) {
                        w = tmpSelectID.replace("O", result.StrDate1.substring(7, 8));
                    }

                    SelectIDCODE = w + result.StrPrice1Code + tradeUtility.getOptionDate(result.StrDate1.substring(4, 6), result.CP1) + tradeUtility.getOptionYear(result.StrDate1.substring(0, 4));

                    // The quote request is only queued; both handlers use the looper of the thread
                    // that created the fragment, so the request runs after this message returns
                    // and SelectIDCODE2 is already set when HANDLE_GET_STK joins the codes.
                    stk_handler.sendEmptyMessage(HANDLE_GET_STK);
                    // ploy and the second code are taken only in two-leg mode; in single mode
                    // SelectIDCODE2 keeps its earlier value but getIdCode ignores it.
                    if (signedPriceMode) {
                        ploy = result.ploy;
                        w = "";
                        w += tmpSelectID;

                        if (result.StrDate2.indexOf("W") > 0 && result.StrDate2.length() == 8) {
                            w = tmpSelectID.replace("O", result.StrDate2.substring(7, 8));
                        }
                        SelectIDCODE2 = w + result.StrPrice2Code + tradeUtility.getOptionDate(result.StrDate2.substring(4, 6), result.CP2) + tradeUtility.getOptionYear(result.StrDate2.substring(0, 4));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs the steps of the loading chain and the order flow as messages on the fragment's looper,
     * so work started from telegram callbacks and pushes reaches the views through this queue.
     */
    private Handler stk_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_GET_RANGE:
                    showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
                    getStkRange();
                    break;
                case HANDLE_GET_STK:
                    // A pending prefill fills the labels first; doData also clears spareFlag0 and
                    // spareNames, so it runs once per prefill.
                    if (spareFlag0) {
                        // from other function
                        doData();
                    }
                    // getIdCode joins the leg codes and adds asterisks when spareFlag4 is set.
                    String idcode = getIdCode();
                    getStkData(idcode);
                    break;

                case HANDLE_GET_PUSH:
                    getPrice();
                    break;
                case HANDLE_UPDATE_ITEM_DATA:
                    UpdateItemData();

                    break;
                case HANDLE_GET_FILE:
                    showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
                    getFile();
                    break;

                case HANDLE_POPULAR_LIST_F:

                    break;
                // The popular-product list is fetched only while it has not been loaded.
                case HANDLE_POPULAR_LIST_O:
                    if (POPULAR_ODATA == null) {
                        getFile_Popular();
                    }
                    break;
                case HANDLE_POPULAR_LIMIT:
                    CheckPopuLimit();

                    break;
                // Subscribes to pushes for the same codes that the last quote request used.
                case HANDLE_ORDER_PUSH:
                    String idCode = getIdCode();
                    PushStock(idCode);
                    break;
                // Resets the whole form after an order when clearDataAfterOrder asks for it, then
                // the sending flags.
                case HANDLE_CLEAR_DATA:
                    clearViewData();
                    clearflag();
                    break;
                // Posted by doConfirm so the order checks run after any trade-time query has
                // finished.
                case SHOW_CONFIRM_ORDER:
                    onOrderConfirm();
                    break;
            }
        }
    };

    @Override
    public void doCancel() {
        super.doCancel();

    }

    @Override
    public void doBackFunction() {
        super.doBackFunction();

        // Stops push updates from server P when leaving the screen.
        PublishTelegram.getInstance().deregister("P");
    }

    /**
     * Keeps the seek bar in step with the price text: any text containing 市價 (market) centres it,
     * a number moves it, and an empty field leaves it where it is.
     */
    @Override
    public void SetupPrePrice() {
        String pricetxt = priceInput.getText().toString();
        if (pricetxt.contains("市價")) {
            priceSeekBar.SetProgressCenter();
        } else {
            if (!pricetxt.equals("")) {
                priceSeekBar.SetPrice_to_Progress(pricetxt);
            }
        }

        if (quantityInput == null)
            return;

        quantityInput.getText().toString();
    }

    /**
     * Prepares the signature or raw data the order telegram carries. A customised hook may do all
     * of it; otherwise signing happens when SIGNFLAG is on or the account needs a certificate,
     * using the RAWFO template if configured or a RawDataObj otherwise. Without signing, a RAWFO
     * template still yields unsigned raw data. A signing failure clears confirming and alerts,
     * leaving SignCA unset for SendOrder to catch.
     */
    @Override
    public void RunSignData() {
        if (customizationRawDataAndSignCA()) {
            return;
        }
        boolean needCA = userInfo.getSelectFCUserDetailInfo().isNeedCA();
        boolean signFlag = accInfo.isSIGNFLAG();
        if (signFlag || needCA) {
            if (tpParameters.getRAWFO() != null) {
                String rawText = buildRawData(1, tpParameters.getRAWFO());
                new Base64();
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
                // With CAZERO non-zero a NUL character is appended before signing, so the text ABC
                // is signed as four characters: ABC plus NUL.
                String signSource = tpParameters.getCAZERO() != 0 ? rawText + '\0' : rawText;
                String signText = TradeHelper.setupRawDataFromString(tradeInfo, signSource);
                FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
                try {
                    tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(),
                            signText, tpParameters.getP7() == 1));
                } catch (Exception e) {
                    confirming = false;
                    showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                }
            } else {
                // Without a RAWFO template the order fields are collected into a RawDataObj that
                // RawDataExceptions formats per product.
                RawDataObj rawDataObj = new RawDataObj();
                rawDataObj.setAccount_type(userInfo.getSelectFCUserDetailInfo().getTYPE());
                rawDataObj.setAccount_BID(userInfo.getSelectFCUserDetailInfo().getBID());
                rawDataObj.setAccount_AC(userInfo.getSelectFCUserDetailInfo().getAC());
                rawDataObj.setAccount_ID(userInfo.getID());
                rawDataObj.setAccount_Combination(userInfo.getSelectFCUserDetailInfo().getFTemp());
                rawDataObj.setAccount_ip(userInfo.getIP());
                rawDataObj.setStock_action(1);
                // For CSC orders without a strike and with an FODATA table, transfid maps the
                // stock ID, and the mapped ID is written back into tradeInfo as well as into the
                // raw data.
                if (tpProdId.equals("CSC")
                        && (tradeInfo.getSTPRICE() == null || tradeInfo.getSTPRICE().equals(""))) {
                    if (FODATA != null) {
                        String id = transfid(tradeInfo.getStockID());
                        tradeInfo.setStockID(id);
                        rawDataObj.setFo_Item(id);
                    } else {
                        rawDataObj.setFo_Item(tradeInfo.getStockID());
                    }
                } else {
                    rawDataObj.setFo_Item(tradeInfo.getStockID());
                }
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
                // Strategy 2 is set only for two-leg orders.
                if (signedPriceMode) {
                    rawDataObj.setFo_Strategy("2");
                }
                if (tpProdId.equals("TCS")) {
                    rawDataObj.setAccount_ENumber(userInfo.getSelectFCUserDetailInfo().getENumber());
                }
                if (tpProdId.equals("MLS")) {
                    if (signedPriceMode) {
                        rawDataObj.setfo_Double(true);
                    }
                    rawDataObj.setAccount_PW(userInfo.getPWD());
                }
                // The object is handed over through the static raw_data field rather than as an
                // argument, so it is assigned right before getRawData is called.
                RawDataExceptions.raw_data = rawDataObj;
                String[] rawData = RawDataExceptions.getRawData(getContext(), tpProdId, "4", CommonUtility.getMargin());
                Base64 base64 = new Base64();
                // DCN differs from the other products: MD5 is switched off, CertID gets the
                // certificate CN while CASN gets the serial, rawData[1] is attached
                // Base64-encoded, and rawData[0] is signed as it is instead of going through
                // setupRawData.
                if (tpProdId.equals("DCN")) {
                    tpParameters.setMD5(0);
                    tradeInfo.setCertID(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
                    tradeInfo.setCASN(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
                    tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
                    tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
                    tradeInfo.setRawData(base64.encode(IOUtility.readBytes(rawData[1])));
                    FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
                    try {
                        tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(),
                                rawData[0], tpParameters.getP7() == 1));
                    } catch (Exception e) {
                        confirming = false;
                        showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                    }
                } else {
                    // Other products fill rawData[0] from tradeInfo with setupRawData before
                    // signing it, and the serial goes into CertID.
                    tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
                    tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
                    tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
                    rawData[0] = TradeHelper.setupRawData(tradeInfo, rawData);
                    FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
                    try {
                        tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(),
                                rawData[0], tpParameters.getP7() == 1));
                    } catch (Exception e) {
                        confirming = false;
                        showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
                    }
                }
            }
        } else if (tpParameters.getRAWFO() != null) {
            // No signing needed: with a RAWFO template the raw data is still attached, built by
            // getRawData_SIGN.
            String rawText = buildRawData(1, tpParameters.getRAWFO());
            tradeInfo.setRawData(TradeHelper.getRawData_SIGN(rawText));
        }
    }

    /**
     * Sends the prepared tradeInfo: shows progress, disables the confirm button, signs, checks the
     * result, then hands over to SendTPCommand. Each early exit resets the flags and stops the
     * progress dialog.
     */
    @Override
    public void SendOrder() {
        showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        RunSignData();
        // Certificate orders with SIGNSPACE require the signature that RunSignData made.
        if (getSelectedUser().getSelectFCUserDetailInfo().isNeedCA() && accInfo.isSIGNSPACE() && (tradeInfo.getSignCA() == null || tradeInfo.getSignCA().equals(""))) {
            showAlert(ACCInfo.getMessage("SNP_CASIGN_MSG"));
            clearflag();
            stopProgressDialog();
            return;
        }
        // An empty login password stops the order with a toast rather than an alert.
        if (userInfo.getPWD().equals("")) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
            clearflag();
            stopProgressDialog();
            return;
        }
        SendTPCommand();
    }

    /**
     * Copies the prefilled FODATA fields into the leg labels. Empty fields keep the current
     * labels; C means call and any other value put, B buy and S sell. In two-leg mode leg 2's side
     * sets the background last and so decides it.
     */
    public void doData() {
        // Cleared first so a later HANDLE_GET_STK does not apply the prefill again.
        spareFlag0 = false;
        TV_MONTH.setText(spareNames[DATA_DATE]);
        TV_STPRICE.setText(spareNames[DATA_STPRICE]);
        if (!spareNames[DATA_CAPU].equals("")) {
            if (spareNames[DATA_CAPU].equals("C")) {// call
                TV_CP.setText("CALL");
                TV_CP.setTag("C");
                TV_CP.setTextColor(Color.RED);
            } else {
                TV_CP.setText("PUT");
                TV_CP.setTag("P");
                TV_CP.setTextColor(Color.GREEN);
            }
        }
        if (!spareNames[DATA_BS].equals("")) {
            if (spareNames[DATA_BS].equals("B")) {
                TV_BS.setText(activity.getResources().getString(
                        R.string.option_text_buy));
                TV_BS.setTextColor(Color.RED);
                orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
            } else if (spareNames[DATA_BS].equals("S")) {
                TV_BS.setText(activity.getResources().getString(
                        R.string.option_text_sell));
                TV_BS.setTextColor(Color.GREEN);
                orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
            }
        }
        if (!spareNames[DATA_VOL].equals("")) {
            quantityInput.setText(spareNames[DATA_VOL]);
        }
        if (signedPriceMode) {
            TV_MONTH2.setText(spareNames[DATA_DATE2]);
            TV_STPRICE2.setText(spareNames[DATA_STPRICE2]);
            if (!spareNames[DATA_CAPU2].equals("")) {
                if (spareNames[DATA_CAPU2].equals("C")) {// call
                    TV_CP2.setText("CALL");
                    TV_CP2.setTag("C");
                    TV_CP2.setTextColor(Color.RED);
                } else {
                    TV_CP2.setText("PUT");
                    TV_CP2.setTag("P");
                    TV_CP2.setTextColor(Color.GREEN);
                }
            }
            if (!spareNames[DATA_BS2].equals("")) {
                if (spareNames[DATA_BS2].equals("B")) {
                    TV_BS2.setText(activity.getResources().getString(
                            R.string.option_text_buy));
                    TV_BS2.setTextColor(Color.RED);
                    orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
                } else if (spareNames[DATA_BS2].equals("S")) {
                    TV_BS2.setText(activity.getResources().getString(
                            R.string.option_text_sell));
                    TV_BS2.setTextColor(Color.GREEN);
                    orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
                }
            }

        }

        // The position type is matched against the tags of the visible position buttons, and the
        // text null counts as absent. With no match the first button is checked and a toast tells
        // the user.
        if (!TextUtils.isEmpty(spareNames[DATA_OTRADE])
                && !spareNames[DATA_OTRADE].equals("null")) {
            String targetName = spareNames[DATA_OTRADE];
            int length = rb_otradelist.length;
            boolean tag = false;
            for (int i = 0; i < length; i++) {
                RadioButton rb_tmp = rb_otradelist[i];
                if (rb_tmp != null && fo.isTradeButtonShow(i)
                        && rb_tmp.getTag().equals(targetName)) {
                    rb_tmp.setChecked(true);
                    tag = true;
                }
            }
            if (!tag) {
                ToastUtility.showMessage(getActivity(),
                        "無法判斷選擇權下單倉別");
                rb_otradelist[0].setChecked(true);

            }
        }

        // spareNames is released here; doDataID has already read it, since it runs before
        // HANDLE_GET_STK calls this method.
        spareNames = null;
    }

    /**
     * Sets the quote codes for a prefilled order and requests the quote. A passed STKItem code
     * wins; otherwise each leg with a strike gets a code built from its fields, and a leg with an
     * empty strike keeps its previous code.
     */
    private void doDataID() {
        if (!TextUtils.isEmpty(targetIdCode)) {
            SelectIDCODE = targetIdCode;
        } else {
            if (!spareNames[DATA_STPRICE].equals("")) {
                StringBuffer idCode = new StringBuffer();
                idCode.append(tradeUtility.ReplaceOption(spareNames[DATA_STOCKID], spareNames[DATA_DATE]));
                // 履約價去除小數點並補滿五位
                StringBuffer strikePrice = new StringBuffer(spareNames[DATA_STPRICE]);
                // The strike loses its first decimal point and is left-padded with zeros to five
                // characters: 9500 becomes 09500 and 123.5 becomes 01235; longer strikes are kept
                // as they are.
                if (strikePrice.indexOf(".") != -1) {
                    int dot = strikePrice.indexOf(".");
                    strikePrice.delete(dot, dot + 1);
                }
                while (strikePrice.length() < 5) {
                    strikePrice.insert(0, "0");
                }
                idCode.append(strikePrice.toString());
                // Then come the month code from the date's fifth and sixth characters with the
                // call flag, and the date's fourth character; for 202406 these are 06 and 4. The
                // date must have at least six characters.
                idCode.append(TradeUtility.getOptionDate(spareNames[DATA_DATE].substring(4, 6),
                        spareNames[DATA_CAPU].equals("C")));
                idCode.append(spareNames[DATA_DATE].substring(3, 4));
                if (idCode.length() > 0) {
                    SelectIDCODE = idCode.toString();
                }
            }
            // Leg 2 follows the same rules using the DATA_ fields ending in 2.
            if (!spareNames[DATA_STPRICE2].equals("")) {
                StringBuffer idCode = new StringBuffer();
                idCode.append(tradeUtility.ReplaceOption(spareNames[DATA_STOCKID], spareNames[DATA_DATE2]));
                StringBuffer strikePrice = new StringBuffer(spareNames[DATA_STPRICE2]);
                if (strikePrice.indexOf(".") != -1) {
                    int dot = strikePrice.indexOf(".");
                    strikePrice.delete(dot, dot + 1);
                }
                while (strikePrice.length() < 5) {
                    strikePrice.insert(0, "0");
                }
                idCode.append(strikePrice.toString());
                idCode.append(TradeUtility.getOptionDate(spareNames[DATA_DATE2].substring(4, 6),
                        spareNames[DATA_CAPU2].equals("C")));
                idCode.append(spareNames[DATA_DATE2].substring(3, 4));
                if (idCode.length() > 0) {
                    SelectIDCODE2 = idCode.toString();
                }
            }
        }
        // The quote is requested even when no code was built, using whatever SelectIDCODE holds.
        stk_handler.sendEmptyMessage(HANDLE_GET_STK);
    }

    /**
     * Joins the leg codes for a quote or push request. Examples: single leg A gives A, two legs A
     * and B give A,B; with spareFlag4 set they become *A and *A,*B, each code carrying its own
     * asterisk.
     */
    private String getIdCode() {
        String idCode = SelectIDCODE;
        if (signedPriceMode) {
            String secondCode = spareFlag4 ? "*" + SelectIDCODE2 : SelectIDCODE2;
            idCode = SelectIDCODE + "," + secondCode;
        }
        return spareFlag4 ? "*" + idCode : idCode;
    }

    /**
     * Requests the full quote for idcode from the server getServerName picks, and remembers idcode
     * in spareText4 for onNetworkStatusChanged2 to reuse after a reconnect. The push observer is
     * removed first, so pushes for the previous codes stop until HANDLE_ORDER_PUSH subscribes
     * again.
     */
    public void getStkData(String idcode) {
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

        PublishTelegram pt = PublishTelegram.getInstance();
        unsetValue = pt.send(pt.getServerName(idcode, true),
                FunctionTelegram.getInstance().getSTKFull(idcode), this);

        this.spareText4 = idcode;
    }

    /**
     * Selects the product at position and starts loading its option file. With a pending prefill,
     * position is replaced by the index of the prefilled stock ID, and an unknown ID drops the
     * prefill and alerts. itemIdInput's tag is the product code that getStkRange later sends.
     */
    private void getOptionFile(int position) {
        if (spareFlag0) {
            boolean tag = false;
            for (int i = 0; i < fo_products.length; i++) {
                if (spareNames[DATA_STOCKID].equals(fo_products_code[i])) {
                    tag = true;
                    position = i;
                    break;
                }
            }

            if (!tag) {
                spareFlag0 = false;
                spareNames = null;
                showAlert("下單資料異常，請重新選擇您要下單的商品資料!");
                return;
            }

        }

        String tmpsel_id = fo_products_code[position];
        String tmpsel_name = fo_products[position];

        itemIdInput.setText(tmpsel_name);
        itemIdInput.setTag(tmpsel_id);

        // spareFlag4 is decided per product by isFullMarketProduct and shows or hides the
        // trading-time selector.
        spareFlag4 = isFullMarketProduct(tmpsel_id, BestFive.MODE_FO_O);
        showAfterHoursSelector(orderView, spareFlag4);

        tmpSelectNAME = tmpsel_name;
        tmpSelectID = tmpsel_id;

        stk_handler.sendEmptyMessage(HANDLE_GET_FILE);
    }

    /**
     * Requests the product's option file, named by its code plus OPT, from the option file folder
     * on server S; the reply reaches callback as GETFILE.
     */
    private void getFile() {

        String optFileFolder = TPUtil.getOptFileFolderName();
        String msg = FunctionTelegram.getInstance().getFile(
                tmpSelectID + "OPT", "00000000000000",
                optFileFolder, "");
        unsetValue = PublishTelegram.getInstance().send("S", msg, this);
    }

    /**
     * Loads the POPU_O list with its own callback; success is judged only by whether parseFile
     * finds a file. Each CRLF line must be item=value, since the value is read from index 1, and
     * is stored in POPU_MAP for CheckPopuLimit.
     */
    private void getFile_Popular() {
        String msg = FunctionTelegram.getInstance().getFile(
                "POPU_O", "00000000000000",
                "", "");
        int packageNo = PublishTelegram.getInstance().send("S", msg,
                new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        Bundle bundle = ParserTelegram.parseFile(telegramData.content);
                        if (bundle != null) {
                            // 抓到檔案且檔案存在
                            String data = CommonUtility.readString(bundle.getByteArray("DATA"));
                            POPULAR_ODATA = data.split("\r\n");
                            String[] tmp;
                            String item, code;
                            for (int i = 0; i < POPULAR_ODATA.length; i++) {
                                tmp = POPULAR_ODATA[i].split("=");
                                item = tmp[0];
                                code = tmp[1];
                                POPU_MAP.put(item, code);
                            }

                        }
                        stopProgressDialog();
                    }

                    @Override
                    public void callbackTimeout() {

                        stopProgressDialog();
                    }
                });

        // A negative package number returned by send is shown in a toast.
        if (packageNo < 0) {
            ToastUtility.showMessage(activity,
                    "stockPackageNo : " + packageNo);
        }
    }

    /**
     * Asks server S for the option range of the product in itemIdInput's tag, set by
     * getOptionFile, passing 0, 100 and optExParam as the other arguments; the reply arrives as
     * GETOPTEX.
     */
    private void getStkRange() {
        String fitem = itemIdInput.getTag().toString();
        String msg = FunctionTelegram.getInstance().getOptEX(fitem, 0, 100,
                optExParam);
        unsetValue = PublishTelegram.getInstance().send("S", msg, this);
    }

    /**
     * Fills the quote labels from the current items. In single-leg mode the deal, bid and ask
     * labels become tappable through price_touch; the best-five menus are refreshed for leg 1 and,
     * in two-leg mode, leg 2. Any exception, such as one from a null stockItem before the first
     * quote, is caught and the labels keep their last values.
     */
    private void getPrice() {
        try {
            // 報價的資料填入的地方
            if (!signedPriceMode) {
                TV_DEAL_SHOW.setText(toDisplayValue(stockItem.deal));
                TV_DEAL_SHOW.setOnClickListener(price_touch);
                {
                    String type = getBuyPrice(stockItem);
                    TV_BUY_SHOW.setText(toDisplayValue(type));
                    TV_BUY_SHOW.setOnClickListener(price_touch);

                    type = getSellPrice(stockItem);
                    TV_SELL_SHOW.setText(toDisplayValue(type));
                    TV_SELL_SHOW.setOnClickListener(price_touch);
                    ((TextView) orderView.findViewById(R.id.tv_buy_vol))
                            .setText(toDisplayValue(stockItem.cBVolume));
                    ((TextView) orderView.findViewById(R.id.tv_sell_vol))
                            .setText(toDisplayValue(stockItem.cSVolume));
                }
            }

            if (bestQuote != null) {
                bestQuote.clearUpData();
                bestFivePopMenu.settingUpData(stockItem, BestFive.MODE_FO_O);
            }
            if (signedPriceMode) {
                if (secondBestQuote != null) {
                    secondBestQuote.clearUpData();
                    secondBestFivePopMenu.settingUpData(secondStockItem, BestFive.MODE_FO_O);
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Blanks the leg labels, prices and best-five data. Leg 2 shows -- in two-leg mode and stays
     * empty in single mode; both C/P tags become empty.
     */
    private void cleanView() {
        if (bestQuote != null) {
            bestQuote.clearUpData();
        }

        if (secondBestQuote != null) {
            secondBestQuote.clearUpData();
        }
        TV_BS.setText("--");
        TV_BS.setTextColor(Color.BLACK);
        TV_MONTH.setText("--");
        TV_MONTH.setTextColor(Color.BLACK);
        TV_STPRICE.setText("--");
        TV_STPRICE.setTextColor(Color.BLACK);
        TV_CP.setText("--");
        TV_CP.setTextColor(Color.BLACK);
        TV_CP.setTag("");
        priceInput.setText("");

        if (signedPriceMode) {
            TV_BS2.setText("--");
            TV_BS2.setTextColor(Color.BLACK);
            TV_MONTH2.setText("--");
            TV_STPRICE2.setText("--");
            TV_STPRICE2.setTextColor(Color.BLACK);
            TV_CP2.setText("--");
            TV_CP2.setTextColor(Color.BLACK);
            TV_CP2.setTag("");
        } else {
            TV_BS2.setText("");
            TV_BS2.setTextColor(Color.BLACK);
            TV_MONTH2.setText("");
            TV_STPRICE2.setText("");
            TV_STPRICE2.setTextColor(Color.BLACK);
            TV_CP2.setText("");
            TV_CP2.setTextColor(Color.BLACK);
            TV_CP2.setTag("");
        }

        TV_DEAL_SHOW.setText("--");
        TV_BUY_SHOW.setText("--");
        TV_SELL_SHOW.setText("--");

        ((TextView) orderView.findViewById(R.id.tv_buy_vol)).setText("--");
        ((TextView) orderView.findViewById(R.id.tv_sell_vol)).setText("--");

    }

    /**
     * Loads a fresh quote into the form. The price field is written several times and the last
     * write wins: deal, then the order-setup default or deal, then the combined spread price in
     * two-leg mode, then any one-shot price handed over in tpParameters.
     */
    private void UpdateItemData() {
        if (stockItem != null) {
            priceInput.setText(stockItem.deal);

            if (orderSetupEnabled) {
                if (stk != null) {
                    ((EditText) orderView.findViewById(R.id.ET_Price))
                            .setText(tradeUtility.SetupDefaulePrice(
                                    stockItem.deal,
                                    stockItem.buy,
                                    stockItem.sell,
                                    stockItem.yClose,
                                    orderBox));
                } else {
                    ((EditText) orderView.findViewById(R.id.ET_Price))
                            .setText("");
                }
            } else {
                ((EditText) orderView.findViewById(R.id.ET_Price))
                        .setText(stockItem.deal);
            }

            if (signedPriceMode) {
                priceInput.setText(getMultDealPrice());

                // Two-leg orders are forced to IOC.
                RG_ORCN.check(R.id.o_rb_ioc);
            }

            String fivePrice = tpParameters.getFivePrice();
            if (fivePrice != null && !fivePrice.equals("")) {
                priceInput.setText(fivePrice);
                // 若不重置handler送來的fivePrice會一直在EditText中
                tpParameters.setFivePrice("");
            }

            // The seek bar is rebuilt after the quote so its bounds come from this item, then
            // synced to the price text.
            checkCurr();
            getPrice();
            setPriceSeekbar();
            SetupPrePrice();

            setOptionCallPut(stockItem);
            // Removing before adding keeps the price watcher from being registered twice, even
            // though this runs on every quote.
            priceInput.removeTextChangedListener(priceWatcher);
            priceInput.addTextChangedListener(priceWatcher);
        }
    }

    /**
     * Sets the leg 1 call/put label from the quote code: after dropping an asterisk, the ninth
     * character goes with the code to revOptionDate, whose first element B means call and S put.
     * Codes shorter than nine characters would make substring throw.
     */
    private void setOptionCallPut(STKItem item) {
        if (item != null) {
            String code = item.code;
            if (code.startsWith("*")) {
                code = code.substring(1);
            }
            String monthCode = code.substring(8, 9);
            String[] optionDate = tradeUtility.revOptionDate(monthCode, code);
            if (optionDate != null) {
                if (optionDate[0].equals("B")) {
                    TV_CP.setText("CALL");
                    TV_CP.setTag("C");
                    TV_CP.setTextColor(Color.RED);
                } else if (optionDate[0].equals("S")) {
                    TV_CP.setText("PUT");
                    TV_CP.setTag("P");
                    TV_CP.setTextColor(Color.GREEN);
                }
            }
        }
    }

    /**
     * Chooses the time-in-force radio: order setup value 1 gives IOC and 2 FOK, while 0 or no
     * order setup gives IOC for two legs and ROD for one; other values leave the current choice.
     */
    private void SetupORCN() {
        if (orderSetupEnabled) {
            int num = orderBox.getFOORCN();
            if (num == 0) {
                if (signedPriceMode) {
                    RG_ORCN.check(R.id.o_rb_ioc);
                } else {
                    RG_ORCN.check(R.id.o_rb_rod);
                }
            } else if (num == 1) {
                RG_ORCN.check(R.id.o_rb_ioc);
            } else if (num == 2) {
                RG_ORCN.check(R.id.o_rb_fok);
            }
        } else {
            if (signedPriceMode) {
                RG_ORCN.check(R.id.o_rb_ioc);
            } else {
                RG_ORCN.check(R.id.o_rb_rod);
            }
        }

    }

    /**
     * Starts an order. Without a quote it only alerts. If the enableFOAfterTimeTrading property is
     * off and spareFlag4 is set, trade-time info is fetched first into spareValues; the order
     * checks run after the reply, an error or a timeout alike.
     */
    @Override
    public void doConfirm() {
        if (stockItem == null) {
            DialogUtility.showSimpleAlertDialog(
                    activity,
                    ACCInfo.getMessage("OPTIONS_IDCODE_EMPTY")).show();
            return;
        }
        // Cleared so trade-time info from an earlier order is never reused.
        spareValues = null;
        if (!com.drateto.securities.object.Properties.getInstance().enableFOAfterTimeTrading && spareFlag4) {
            showProgressDialog("");
            // The query callback posts SHOW_CONFIRM_ORDER in every case, so a failed or slow query
            // delays the order but does not block it.
            queryTradeTime(stockItem, stockItem.code, "04", new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    stopProgressDialog();
                    if (telegramData.isSuccess()) {
                        final String spStkTxTimeInfo = ParserTelegram.ParseFQSSpStkTxInfo(telegramData.content);
                        if (!TextUtils.isEmpty(spStkTxTimeInfo)) {
                            spareValues = spStkTxTimeInfo.split(",");
                        }
                    } else {
                        showToast(telegramData.message);
                    }

                    stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
                }

                @Override
                public void callbackTimeout() {
                    stopProgressDialog();
                    showToast("查詢商品盤別逾時");
                    stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
                }
            });
        } else {
            stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
        }
    }

    /**
     * Builds the two-leg price from the side each leg trades against: a buy leg takes its ask and
     * a sell leg its bid, falling back to deal and then yClose. Same sides add; different sides
     * give leg 2 minus leg 1. Example: leg 1 buys at ask 50 and leg 2 sells at bid 30, so 30 - 50
     * = -20; if both buy at asks 50 and 30 the result is 80. secondStockItem must be set.
     */
    private String getMultDealPrice() {
        String resultStr = "";

        // The deal, falling back to yClose, stands in for a leg whose bid or ask is missing.
        String deal1 = pickPrice(stockItem.deal, stockItem.yClose);
        String deal2 = pickPrice(secondStockItem.deal, secondStockItem.yClose);
        boolean Rich_bs1 = (TV_BS.getText().toString()).equals("買進");
        boolean Rich_bs2 = (TV_BS2.getText().toString()).equals("買進");
        String otPrice1 = pickPrice(Rich_bs1 ? stockItem.sell
                : stockItem.buy, deal1); // 以對方帶值為準
        String otPrice2 = pickPrice(Rich_bs2 ? secondStockItem.sell
                : secondStockItem.buy, deal2);

        // 判斷為 + 或 - 報價
        if (TV_BS.getText().toString()
                .equals(TV_BS2.getText().toString())) { // +
            resultStr = MathUtility.add(otPrice2, otPrice1);
        } else { // -
            BigDecimal b1 = new BigDecimal(otPrice1);
            BigDecimal b2 = new BigDecimal(otPrice2);
            resultStr = b2.subtract(b1).toPlainString();
        }

        return resultStr;
    }

    /**
     * Null, empty or exactly 0 counts as missing and yields the fallback; 0.0 or 0.00 is kept as
     * given.
     */
    protected String pickPrice(String targetPrice, String yClose) {
        if (targetPrice == null || targetPrice.length() == 0
                || targetPrice.equals("0")) {
            targetPrice = yClose;
        }
        return targetPrice;
    }

    private void SetupOSSData() {

    }

    private class FutureListItem {

        public String code = "";
        public String date = "";
        public String bs = "";
        public String deal = "";
        public String yclose = "";
    }

    /**
     * Switches between single and two-leg layouts. Single mode shows the now-price row, allows ROD
     * and unsigned prices, and lets best-five taps fill the price; two-leg mode shows the second
     * best-five icon, hides ROD, forces IOC and allows a minus sign because a spread price can be
     * negative. Both drop quotes and strategy data and clear the form unless a prefill is pending.
     */
    private RadioGroup.OnCheckedChangeListener rg_MODE = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            LinearLayout layout_nowprice = (LinearLayout) orderView
                    .findViewById(R.id.layout_nowprice);
            ImageView btn_best5_2 = (ImageView) orderView
                    .findViewById(R.id.btn_best5_2);
            RadioGroup rg_otrade = (SegmentedRadioGroup) orderView
                    .findViewById(R.id.o_rg_otrade);
            RadioGroup rg_orcn = (SegmentedRadioGroup) orderView
                    .findViewById(R.id.o_rg_orcn);

            RadioButton rb_otrade1 = (RadioButton) orderView
                    .findViewById(R.id.o_rb_otrade1);

            RadioButton rb_orcn = (RadioButton) orderView
                    .findViewById(R.id.o_rb_rod);

            // Strategy tabs are reset before either layout is applied.
            fo.clearTab();

            if (checkedId == R.id.o_rb_single) {
                fo.setRadioGroupOtrade(2);

                layout_nowprice.setVisibility(View.VISIBLE);
                orderBoxIcon.setVisibility(View.GONE);
                rb_orcn.setVisibility(View.VISIBLE);

                rb_otrade1.setEnabled(true);
                rb_orcn.setEnabled(true);

                rg_otrade.check(R.id.o_rb_otrade1);
                rg_orcn.check(R.id.o_rb_rod);
                signedPriceMode = false;
                if (priceInput != null) {
                    priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }

                bestQuote.setOrderBuyListener(price_orderB);
                bestQuote.setOrderSellListener(price_orderS);
            } else if (checkedId == R.id.o_rb_mult) {
                fo.setRadioGroupOtrade(3);

                layout_nowprice.setVisibility(View.GONE);
                orderBoxIcon.setVisibility(View.VISIBLE);
                rg_otrade.check(R.id.o_rb_otrade1);
                rb_orcn.setVisibility(View.GONE);
                rg_orcn.check(R.id.o_rb_ioc);
                signedPriceMode = true;
                if (priceInput != null) {

                    priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_FLAG_SIGNED
                            | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }

                // Best-five taps fill the price only in single mode.
                bestQuote.setOrderBuyListener(null);
                bestQuote.setOrderSellListener(null);

            }

            fo.initStrategyData();
            if (stk != null) {
                stk.clear();
            }

            if (stockItem != null) {
                stockItem = null;
            }

            if (secondStockItem != null) {
                secondStockItem = null;
            }

            // A pending prefill keeps its labels; otherwise the form is cleared.
            if (!spareFlag0) {
                clearViewData();
            }

        }
    };

    /**
     * Resets the form to its empty state: stops pushes, drops quotes, restores price type,
     * condition, volume and position type, centres the seek bar, and blanks the labels and trading
     * time.
     */
    private void clearViewData() {
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }
        if (stk != null) {
            stk.clear();
        }

        priceInput.setText("");
        quantityInput.setText("1");
        // Price type and condition go back to the index getPriceTypeIndex gives, not necessarily
        // limit.
        onPriceTypeSelected(getPriceTypeIndex());
        initialOrderCondition(getPriceTypeIndex());
        if (orderSetupEnabled) {
            SetupORCN();
            if (orderSetupEnabled) {
                quantityInput.setText(orderBox.getOptionDefaultVol());
            }
        }
        RG_OTRADE.check(R.id.o_rb_otrade1);
        if (priceSeekBar != null) {
            priceSeekBar.SetProgressCenter();
        }
        cleanView();
        fo.clearTab();
        resetTradingTime();
    }

    private void showORCNINFO() {
        ImageButton ib_info = (ImageButton) orderView
                .findViewById(R.id.ib_info);
        ib_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = activity.getResources().getString(
                        R.string.orcn_message_context);
                showAlert(message);
            }
        });
    }

    /**
     * Maps an ID through the FODATA table of key=value entries: the first entry whose key equals
     * id returns its value, so A=B maps A to B; no match returns id unchanged, and a null id
     * alerts and returns null. Each entry needs an equals sign or substring throws.
     */
    private String transfid(String id) {
        if (id != null) {
            for (int i = 0; i < FODATA.length; i++) {
                if (FODATA[i].substring(0, FODATA[i].indexOf("=")).equals(id)) {
                    id = FODATA[i].substring(FODATA[i].indexOf("=") + 1,
                            FODATA[i].length());
                    return id;
                }
            }
        } else {
            showAlert(ACCInfo.getMessage("FO_NO_DATA"));
            return id;
        }
        return id;
    }

    private StringBuffer appendCheckMsg(StringBuffer checkMsg, String msgKey) {
        return appendCheckMsg(checkMsg, msgKey, null);
    }

    /**
     * Appends the message for msgKey, formatted with extraMsg, separated by a newline only when
     * the buffer already has text: empty plus X gives X, X plus Y gives X, newline, Y.
     */
    private StringBuffer appendCheckMsg(StringBuffer checkMsg, String msgKey,
                                        String extraMsg) {
        if (checkMsg.length() > 0) {
            checkMsg.append("\n");
        }
        checkMsg.append(accInfo.getMessage(msgKey, extraMsg));
        return checkMsg;
    }

    /**
     * Returns every problem with the form as one message, empty when there is none. A missing side
     * or call/put tag returns at once with that single message; later checks accumulate, except
     * that an invalid limit price returns as soon as it is found. The TV_CP tags are checked for
     * null here because buildTradeInfo calls toString on them.
     */
    protected StringBuffer buildCheckMessage(View view) {
        StringBuffer checkMsg = new StringBuffer();
        if (!TV_BS.getText().toString().equals("買進")
                && !TV_BS.getText().toString().equals("賣出")) {
            return checkMsg.append(ACCInfo.getMessage("FO_BS_W"));
        }

        if (TV_CP.getTag() == null) {
            return checkMsg.append(ACCInfo.getMessage("FO_O_CP_EMPTY"));
        }

        if (signedPriceMode) {
            if (TV_CP2.getTag() == null) {
                return checkMsg.append(ACCInfo.getMessage("FO_O_CP_EMPTY"));
            }
        }

        if (tmpSelectID.equals("")) {
            if (checkMsg.length() > 0) {
                checkMsg.append("\n");
            }
            checkMsg.append(ACCInfo.getMessage("OPTIONS_IDCODE_EMPTY"));
        }

        String price = ((TextView) view.findViewById(R.id.ET_Price)).getText()
                .toString();

        if (!price.equals("")) {
            if (price.equals("市價")) {
                if (isOrderSaftyOverRestriction(18)) {
                    appendCheckMsg(checkMsg, "ORDERSAFTY_FO_MARKET_PRICE_RESTRICT");
                }
            }

            // In limit mode the price must be a decimal number; two-leg mode also allows a leading
            // minus, so -5 fails in single mode and passes in two-leg mode.
            if (PRICE == PRICE_LIMIT) {
                if (signedPriceMode) {
                    if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
                        appendCheckMsg(checkMsg, "FO_P_EMPTY");
                    }
                } else {
                    if (!price.matches("^\\d+(\\.\\d+)?$")) {
                        appendCheckMsg(checkMsg, "FO_P_EMPTY");
                    }
                }

                if (!TextUtils.isEmpty(checkMsg)) {
                    return checkMsg;
                }
            }
        } else {
            if (checkMsg.length() > 0) {
                checkMsg.append("\n");
            }
            checkMsg.append(ACCInfo.getMessage("FO_P_EMPTY"));
        }

        String vol = ((TextView) view.findViewById(R.id.ET_VOL)).getText()
                .toString();
        // A positive volume is checked against the order-safety lot limit; zero or below gives
        // FO_Q_IS_ZERO and an empty field gives FO_Q_EMPTY.
        if (!vol.equals("")) {
            int volume = Integer.parseInt(vol);
            if (volume > 0) {
                if (isOrderSaftyOverRestriction(17)) {
                    appendCheckMsg(checkMsg, "ORDERSAFTY_UNIT_OVER_RESTRICT",
                            orderBox.getResultByType(17, "?"));
                }
            } else {
                if (checkMsg.length() > 0) {
                    checkMsg.append("\n");
                }
                checkMsg.append(ACCInfo.getMessage("FO_Q_IS_ZERO"));
            }
        } else {
            if (checkMsg.length() > 0) {
                checkMsg.append("\n");
            }
            checkMsg.append(ACCInfo.getMessage("FO_Q_EMPTY"));
        }
        return checkMsg;
    }

    /**
     * Sets the price types and PRICE before the views that depend on them, and hides the
     * trading-time selector until a product is chosen.
     */
    @Override
    public void initView() {
        super.initView();

        priceTypeList = getAvailablePriceTypes();
        PRICE = getPriceTypeIndex();
        showAfterHoursSelector(orderView, false);

    }

    /**
     * Builds the TradeInfo from the form. Side text other than 買進 or 賣出 becomes code B with an
     * empty label. The position code comes from the O1 or O2 map keyed by position name, and stays
     * unset if that lookup throws.
     */
    protected TradeInfo buildTradeInfo(View orderView) {
        TradeInfo tradeInfo = new TradeInfo();
        if (!signedPriceMode) {
            String bs = "S";
            String text_bs = "賣出";
            if (TV_BS.getText().toString().equals("買進")) {
                bs = "B";
                text_bs = "買進";
            } else if (!TV_BS.getText().toString().equals("賣出")) {
                bs = "B";
                text_bs = "";
            }

            tradeInfo.setBS(bs);
            tradeInfo.setText_FBS1(text_bs);
            tradeInfo.setFODATE(TV_MONTH.getText().toString());
            tradeInfo.setSTPRICE(TV_STPRICE.getText().toString());
            tradeInfo.setText_FPrice1(TV_STPRICE.getText().toString());
            tradeInfo.setCAPU(TV_CP.getTag().toString());// Call/Put
            tradeInfo.setText_FCP1(TV_CP.getText().toString());
            tradeInfo.setText_FDate1(tradeInfo.getFODATE());
            tradeInfo.setStockID(tmpSelectID);
            tradeInfo.setORCN(getOrcn());
        } else if (signedPriceMode) {
            String bs1 = "B";
            String bs2 = "S";
            String text_bs1 = "買進";
            String text_bs2 = "賣出";

            if (TV_BS.getText().toString().equals("買進")) {
                bs1 = "B";
                text_bs1 = "買進";
            } else if (TV_BS.getText().toString().equals("賣出")) {
                bs1 = "S";
                text_bs1 = "賣出";
            } else {
                bs1 = "B";
                text_bs1 = "";
            }

            if (TV_BS2.getText().toString().equals("買進")) {
                bs2 = "B";
                text_bs2 = "買進";
            } else if (TV_BS2.getText().toString().equals("賣出")) {
                bs2 = "S";
                text_bs2 = "賣出";
            } else {
                bs2 = "B";
                text_bs2 = "";
            }

            tradeInfo.setBS(bs1);
            tradeInfo.setText_FBS1(text_bs1);
            tradeInfo.setBS2(bs2);
            tradeInfo.setText_FBS2(text_bs2);
            tradeInfo.setPLOY(ploy);

            tradeInfo.setFODATE(TV_MONTH.getText().toString());
            tradeInfo.setText_FDate1(tradeInfo.getFODATE());
            tradeInfo.setFODATE2(TV_MONTH2.getText().toString());
            tradeInfo.setText_FDate2(tradeInfo.getFODATE2());
            tradeInfo.setSTPRICE(TV_STPRICE.getText().toString());
            tradeInfo.setText_FPrice1(TV_STPRICE.getText().toString());
            tradeInfo.setCAPU(TV_CP.getTag().toString());// Call/Put
            tradeInfo.setText_FCP1(TV_CP.getText().toString());
            tradeInfo.setSTPRICE2(TV_STPRICE2.getText().toString());
            tradeInfo.setText_FPrice2(TV_STPRICE2.getText().toString());
            tradeInfo.setCAPU2(TV_CP2.getTag().toString());// Call/Put
            tradeInfo.setText_FCP2(TV_CP2.getText().toString());
            tradeInfo.setStockID(tmpSelectID);
            tradeInfo.setORCN(getOrcn());
        }

        try {
            if (signedPriceMode) {
                tradeInfo.setOTRADE(tpParameters.getO2OTRADE().get(
                        getFOTradeName()));
            } else {
                tradeInfo.setOTRADE(tpParameters.getO1OTRADE().get(
                        getFOTradeName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String price = ((TextView) orderView.findViewById(R.id.ET_Price))
                .getText().toString();

        // Market text becomes M, range-market text N, and anything else is sent as the number
        // typed; parseFloat throws on non-numeric text, so a limit price must already have passed
        // buildCheckMessage.
        if (!price.equals("")) {
            if (price.equals("市價")) {
                tradeInfo.setORDERPRICE("M");// 市價
            } else if (price.equals("範圍市價")) {
                tradeInfo.setORDERPRICE("N");
            } else {
                Float.parseFloat(price);
                tradeInfo.setORDERPRICE(price);
                tradeInfo.setPrice(price);// 選擇權委託價格
            }
        }

        String vol = ((TextView) orderView.findViewById(R.id.ET_VOL)).getText()
                .toString();
        // Volume is set only when positive; otherwise getVol stays unset.
        if (!vol.equals("")) {
            int volume = Integer.parseInt(vol);

            if (volume > 0) {
                tradeInfo.setVol(vol);
            }
        }

        // The currency code that checkCurr stored in tv_curr's tag is attached when a currency is
        // shown.
        if (isShowCurr) {
            TextView c_tmp = (TextView) orderView.findViewById(R.id.tv_curr);
            if (c_tmp != null && c_tmp.getTag() != null) {
                tradeInfo.curr = (String) c_tmp.getTag();
            }
        }
        // 登入者
        tradeInfo.setText_Account(accountTitleView.getText().toString());
        tradeInfo.setText_Stock(tmpSelectNAME);
        tradeInfo.setText_FSELECT(getOrcnText());
        // 在此再次設定成分類名稱
        tradeInfo.setText_FKIND(getFOTradeName());

        // 下單所填價格文字
        tradeInfo.setText_Price(price);

        // Trading-time choices are applied last, after all order fields are set.
        applyTradingTimeSelection(orderView, tradeInfo);
        return tradeInfo;
    }

    private String getFOTradeName() {
        return fo.getSelectedFOTradeName(RG_OTRADE);
    }

    /**
     * Display name of the chosen condition, empty when none is checked.
     */
    private String getOrcnText() {
        String orcn = "";
        if (RG_ORCN.getCheckedRadioButtonId() == R.id.o_rb_rod) {
            orcn = "ROD";
        } else if (RG_ORCN.getCheckedRadioButtonId() == R.id.o_rb_ioc) {
            orcn = "IOC";
        } else if (RG_ORCN.getCheckedRadioButtonId() == R.id.o_rb_fok) {
            orcn = "FOK";
        }

        return orcn;
    }

    /**
     * Telegram code for the condition: ROD and no choice both give an empty string, IOC gives 2
     * and FOK gives 1.
     */
    private String getOrcn() {
        String orcn = "";
        if (RG_ORCN.getCheckedRadioButtonId() != R.id.o_rb_rod) {
            if (RG_ORCN.getCheckedRadioButtonId() == R.id.o_rb_ioc) {
                orcn = "2";
            } else if (RG_ORCN.getCheckedRadioButtonId() == R.id.o_rb_fok) {
                orcn = "1";
            }
        }

        return orcn;
    }

    /**
     * Builds the confirmation text from the display fields of tradeInfo, one leg block or two,
     * adding the currency line when a currency is shown. It also fills the account section of
     * headerView.
     */
    protected String buildConfirmText(TradeInfo tradeInfo) {
        StringBuffer buff = new StringBuffer();
        showAccountInfo(headerView);
        if (!signedPriceMode) {
            buff.append("商品："
                    + tradeInfo.getText_Stock()
                    + "\n---------------------------------\n"
                    + "買賣："
                    + tradeInfo.getText_FBS1()
                    + "\n"
                    + "月份："
                    + tradeInfo.getText_FDate1()
                    + "(履約價格:"
                    + tradeInfo.getText_FPrice1()
                    + ")\n"
                    + "C／P："
                    + tradeInfo.getText_FCP1()
                    + "\n---------------------------------\n"
                    + "條件："
                    + tradeInfo.getText_FSELECT()
                    + "\n"
                    + "倉別："
                    + tradeInfo.getText_FKIND() + "\n" + "價格：" + tradeInfo.getText_Price() + "\n");
            if (isShowCurr) {
                buff.append("(" + stockItem.currencyName + ")\n");
            }
            buff.append("數量：" + tradeInfo.getVol() + "　口");
        } else {
            buff.append("商品："
                    + tradeInfo.getText_Stock()
                    + "\n---------------------------------\n"
                    + "買賣1："
                    + tradeInfo.getText_FBS1()
                    + "\n"
                    + "月份1："
                    + tradeInfo.getText_FDate1()
                    + " (履約價格:"
                    + tradeInfo.getText_FPrice1()
                    + ")\n"
                    + "C／P1："
                    + tradeInfo.getText_FCP1()
                    + "\n"
                    + "買賣2："
                    + tradeInfo.getText_FBS2()
                    + "\n"
                    + "月份2："
                    + tradeInfo.getText_FDate2()
                    + " (履約價格:"
                    + tradeInfo.getText_FPrice2()
                    + ")\n"
                    + "C／P2："
                    + tradeInfo.getText_FCP2()
                    + "\n---------------------------------\n"
                    + "條件："
                    + tradeInfo.getText_FSELECT()
                    + "   倉別："
                    + tradeInfo.getText_FKIND()
                    + "\n" +
                    "價格：" + tradeInfo.getText_Price() + "\n");
            if (isShowCurr) {
                buff.append("(" + stockItem.currencyName + ")\n");
            }
            buff.append("數量：" + tradeInfo.getVol() + "　口");
        }
        return buff.toString();
    }

    /**
     * Colours the confirmation and removes its LinearLayout02 section. Two-leg buy/sell gets the
     * sell background and sell/buy the buy background, while legs on the same side keep the
     * default; a single leg follows its side.
     */
    protected void applyConfirmStyle(View confirmView, TradeInfo tradeInfo) {
        TradeUtility tradeUtility = TradeUtility.getInstance();
        if (signedPriceMode) {
            if (tradeInfo.getBS().trim().equals("B") && tradeInfo.getBS2().trim().equals("S")) {
                confirmView.setBackgroundColor(tradeUtility.getConfirmSellBackground());
            } else if (this.tradeInfo.getBS().trim().equals("S") && tradeInfo.getBS2().trim().equals("B")) {
                confirmView.setBackgroundColor(tradeUtility.getConfirmBuyBackground());
            }
        } else {
            if (tradeInfo.getBS().trim().equals("B")) {
                confirmView.setBackgroundColor(tradeUtility.getConfirmBuyBackground());
            } else if (tradeInfo.getBS().trim().equals("S")) {
                confirmView.setBackgroundColor(tradeUtility.getConfirmSellBackground());
            }
        }
        TextView confirmMessage = (TextView) confirmView.findViewById(R.id.TV_Data);
        confirmMessage.setTextColor(Color.BLACK);
        LinearLayout extraView = (LinearLayout) confirmView.findViewById(R.id.LinearLayout02);
        ViewGroup parent = (ViewGroup) extraView.getParent();
        parent.removeView(extraView);
    }

    /**
     * Styles, fills and returns the confirmation view; the text goes into headerView, which
     * onOrderConfirm passes in as confirmView.
     */
    protected View showConfirmView(View confirmView, TradeInfo tradeInfo) {
        applyConfirmStyle(confirmView, tradeInfo);
        String confirmMsg = buildConfirmText(tradeInfo);
        updateTradeTimeView(confirmView, tradeInfo);

        TextView confirmMessage = (TextView) headerView
                .findViewById(R.id.TV_Data);
        confirmMessage.setText(confirmMsg);
        canShowAccountInfo(confirmView, tradeInfo);
        return confirmView;
    }

    /**
     * Applies a price type by index. Limit prefills the first quote's deal and allows signed
     * decimals; market and range market show fixed magenta text and lock the field; any other
     * index falls back to limit with an empty field. The seek bar is enabled only for limit, so
     * priceSeekBar must already exist.
     */
    @Override
    protected void onPriceTypeSelected(int position) {
        PRICE = position;
        switch (PRICE) {
            case PRICE_LIMIT: {
                StringBuffer price = new StringBuffer("");
                // With no quote loaded the field stays empty.
                if (stk != null && stk.size() > 0) {
                    price.append(stk.get(0).deal);
                }
                priceInput.setText(price, TextView.BufferType.EDITABLE);
                priceInput.setEnabled(true);
                priceInput
                        .setInputType(InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_FLAG_SIGNED
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                priceInput.postInvalidate();
            }
            break;

            case PRICE_MARKET: {// 市價
                StringBuffer account = new StringBuffer("市價");
                priceInput.setText(account, TextView.BufferType.EDITABLE);
                priceInput.getEditableText().setSpan(
                        new ForegroundColorSpan(Color.MAGENTA), 0,
                        account.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 更改顯示文字色
                priceInput.setEnabled(false);
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.postInvalidate();
            }
            break;

            case PRICE_RANGE: {// 範圍市價
                StringBuffer account = new StringBuffer("範圍市價");
                priceInput.setText(account, TextView.BufferType.EDITABLE);
                priceInput.getEditableText().setSpan(
                        new ForegroundColorSpan(Color.MAGENTA), 0,
                        account.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 更改顯示文字色
                priceInput.setEnabled(false);
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.postInvalidate();
            }
            break;
            default:
                PRICE = 0;
                priceInput.setText("", TextView.BufferType.EDITABLE);
                priceInput.setEnabled(true);
                priceInput
                        .setInputType(InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_FLAG_SIGNED
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                priceInput.postInvalidate();
                break;
        }

        // The button text is taken from the price type list at the final index, which is 0 after
        // the fallback.
        BTN_PRICE.setText(getAvailablePriceTypes()[PRICE]);
        if (PRICE != PRICE_LIMIT) {
            priceSeekBar.setEnable(false);
        } else {
            priceSeekBar.setEnable(true);
        }
    }

    /**
     * Product menu: the position indexes both fo_products and fo_products_code, and the form is
     * cleared before the new product starts loading.
     */
    private View.OnClickListener btn_select_item = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            caDialog = DialogUtility.showMenuAlertDialog(
                    activity,
                    fo_products,
                    ACCInfo.getMessage("FO_PRODUCTS_W"),
                    false, new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            clearViewData();
                            getOptionFile(position);
                            caDialog.cancel();
                        }
                    });
            caDialog.show();

        }
    };

    /**
     * Price type menu: applies the type and its matching condition, then sets the button text
     * again from the list.
     */
    private View.OnClickListener btn_price = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            caDialog = DialogUtility.showMenuAlertDialog(
                    activity,
                    getAvailablePriceTypes(),
                    ACCInfo.getMessage("MSG_FUNC"),
                    false, new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            String[] priceTypes = getAvailablePriceTypes();
                            onPriceTypeSelected(position);
                            initialOrderCondition(position);
                            caDialog.dismiss();
                            BTN_PRICE.setText(priceTypes[position]);
                        }
                    });
            caDialog.show();
        }
    };

    /**
     * Opens the month and strike picker only after an option file has been parsed; the picker
     * answers through handler.
     */
    private View.OnClickListener btn_select_month = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (fo_o_list != null) {
                setStrData();
                popoption = new PopOption(activity, fo_o_list, fo.getStrategyData(),
                        handler, false, signedPriceMode);
                popoption.showAsDropDown(arg0);
            }
        }
    };

    /**
     * Puts the option chain, product and target price into the shared strategy data for the
     * picker. The target price is the underlying deal, or yClose when there is no deal. The
     * current legs are copied in and saved with setStrategyData only when side and month are set,
     * and in two-leg mode only when month 2 is set too.
     */
    private void setStrData() {
        if (fo_o_list == null || optionData == null) {
            return;
        }

        StrategyData tmp = fo.getStrategyData();
        tmp.fo_o_list = fo_o_list;
        tmp.fo_o_price = fo_o_price;
        tmp.fo_o_price_code = fo_o_price_code;
        tmp.fo_products_code = tmpSelectID;
        tmp.fo_name = tmpSelectNAME;
        if (signedPriceMode) {
            tmp.fo_kind = PopOption.StyleType.Multi;
        } else {
            tmp.fo_kind = PopOption.StyleType.Single;
        }
        String targetPrice = optionData.getTarget().yClose;
        if (optionData.getTarget().deal != null
                && !optionData.getTarget().deal.equals("")) {
            targetPrice = optionData.getTarget().deal;
        }
        tmp.TargetPrice = targetPrice;
        if (((TV_BS.getText().toString()).equals("--") || (TV_BS.getText()
                .toString()).equals(""))) {
            return;
        }
        String StrDate = TV_MONTH.getText().toString();
        if (StrDate.equals("") || StrDate.equals("--")) {
            return;
        }
        tmp.StrDate1 = StrDate;
        tmp.StrPrice1 = TV_STPRICE.getText().toString();
        tmp.CP1 = ((TV_CP.getText().toString()).equals("CALL")) ? true : false;
        tmp.BS1 = ((TV_BS.getText().toString()).equals("買進")) ? true : false;

        if (signedPriceMode) {
            StrDate = TV_MONTH2.getText().toString();
            if (StrDate.equals("") || StrDate.toString().equals("--")) {
                return;
            }
            tmp.StrDate2 = StrDate;
            tmp.StrPrice2 = TV_STPRICE2.getText().toString();
            tmp.CP2 = ((TV_CP2.getText().toString()).equals("CALL")) ? true
                    : false;
            tmp.BS2 = ((TV_BS2.getText().toString()).equals("買進")) ? true
                    : false;
        }
        fo.setStrategyData(tmp);
    }

    // 價格監聽
    private SeekBar.OnSeekBarChangeListener price_seekbar_listen = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only drags by the user write the price, so programmatic progress changes do not feed
            // back into the text.
            if (fromUser) {
                priceSeekBar
                        .SetProgress_to_Price((EditText) orderView
                                .findViewById(R.id.ET_Price));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the seek bar snaps to the exact price written in the field.
            priceSeekBar.SetPrice_to_Progress(priceInput.getText().toString());
            SetupPrePrice();
        }

    };

    /**
     * Seek bar plus button: an empty field is ignored, market text is first replaced by the deal
     * so there is a number to step, then masurePrice moves the price up.
     */
    private View.OnClickListener price_orderUP = new View.OnClickListener() {
        public void onClick(View v) {
            if (priceInput.getText().toString().equals("")) {
                return;
            }
            if (priceInput.getText().toString().contains("市價")
                    && stockItem != null) {
                priceInput.setText(stockItem.deal);
            }
            priceScaleType = 1;
            priceInput.setText(masurePrice(priceInput.getText().toString()));
            priceInput.setTextColor(Color.WHITE);
            SetupPrePrice();
        }
    };

    /**
     * Seek bar minus button: same as the plus button, stepping down.
     */
    private View.OnClickListener price_orderDN = new View.OnClickListener() {
        public void onClick(View v) {
            if (priceInput.getText().toString().equals("")) {
                return;
            }
            if (priceInput.getText().toString().contains("市價")
                    && stockItem != null) {
                priceInput.setText(stockItem.deal);
            }
            priceScaleType = 2;
            priceInput.setText(masurePrice(priceInput.getText().toString()));
            priceInput.setTextColor(Color.WHITE);
            SetupPrePrice();
        }
    };

    // Vol變化
    private View.OnClickListener btn_vol_dec = new View.OnClickListener() {
        // Volume minus: empty, 1 or less becomes 1, so 3 gives 2 and 0 gives 1.
        public void onClick(View arg0) {
            if (quantityInput.getText() != null) {
                if (quantityInput.getText().toString().trim().equals("")) {
                    quantityInput.setText("1");
                } else {
                    int nowVol = Integer.parseInt(quantityInput.getText()
                            .toString());
                    if (nowVol <= 1) {
                        quantityInput.setText("1");
                    } else {
                        quantityInput.setText(String.valueOf(nowVol - 1));
                    }
                }
            }
        }
    };

    private View.OnClickListener btn_vol_add = new View.OnClickListener() {
        // Volume plus: empty or below 1 becomes 1, otherwise one is added, so 5 gives 6; upper
        // limits are checked only in onOrderConfirm.
        public void onClick(View arg0) {
            if (quantityInput.getText() != null) {
                if (quantityInput.getText().toString().trim().equals("")) {
                    quantityInput.setText("1");
                } else {
                    int nowVol = Integer.parseInt(quantityInput.getText()
                            .toString());
                    if (nowVol < 1) {
                        quantityInput.setText("1");
                    } else {
                        quantityInput.setText(String.valueOf(nowVol + 1));
                    }
                }
            }
        }
    };

    /**
     * Tapping the deal, bid or ask label copies its price into the price field when the field is
     * editable, skipping the -- placeholder, and tags the field M1.
     */
    private View.OnClickListener price_touch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tmp = ((TextView) v).getText().toString();
            if (!tmp.equals("") && !tmp.equals("--") && priceInput.isEnabled()) {
                priceInput.setText(tmp);
                priceInput.setTag("M1");
            }
        }
    };

    /**
     * Best-five tap on the buy side for leg 1, used only in limit mode. onPriceTypeSelected(0)
     * runs before the text is set because it overwrites the field with the deal. With order
     * setup's touch option enabled, touch mode 2 makes the tap set the side to buy and mode 3 to
     * sell; mode 1 leaves the side alone.
     */
    private View.OnClickListener price_orderB = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String tmp = ((TextView) v).getText().toString();

            if (tmp.equals("") || tmp.equals("--") || PRICE != 0) {
                return;
            } else {
                onPriceTypeSelected(0);
                priceInput.setText(tmp);
                priceInput.setTag("M1");

            }

            if (orderSetupEnabled) {
                boolean[] enable_result = orderBox.getEnable_result();
                if (!enable_result[2] || orderBox.getTouchBS() == 1) {
                    return;
                }
                if (orderBox.getTouchBS() == 2) {
                    TV_BS.setText(activity.getResources().getString(
                            R.string.option_text_buy));
                    TV_BS.setTextColor(getResources().getColor(backgroundBuyColor));
                    orderView.setBackgroundColor(getResources()
                            .getColor(backgroundBuyColor));
                } else if (orderBox.getTouchBS() == 3) {
                    TV_BS.setText(activity.getResources().getString(
                            R.string.option_text_sell));
                    TV_BS.setTextColor(getResources().getColor(backgroundSellColor));
                    orderView.setBackgroundColor(getResources()
                            .getColor(backgroundSellColor));
                }
            }
        }
    };

    /**
     * Sell-side counterpart of price_orderB: touch mode 2 sets sell and mode 3 buy.
     */
    private View.OnClickListener price_orderS = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String tmp = ((TextView) v).getText().toString();
            if (tmp.equals("") || tmp.equals("--") || PRICE != 0) {
                return;
            } else {
                onPriceTypeSelected(0);
                priceInput.setText(tmp);
                priceInput.setTag("M1");

            }

            if (orderSetupEnabled) {
                boolean[] enable_result = orderBox.getEnable_result();
                if (!enable_result[2] || orderBox.getTouchBS() == 1) {
                    return;
                }
                if (orderBox.getTouchBS() == 2) {
                    TV_BS.setText(activity.getResources().getString(
                            R.string.option_text_sell));
                    TV_BS.setTextColor(getResources().getColor(backgroundSellColor));
                    orderView.setBackgroundColor(getResources()
                            .getColor(backgroundSellColor));
                } else if (orderBox.getTouchBS() == 3) {
                    TV_BS.setText(activity.getResources().getString(
                            R.string.option_text_buy));
                    TV_BS.setTextColor(getResources().getColor(backgroundBuyColor));
                    orderView.setBackgroundColor(getResources()
                            .getColor(backgroundBuyColor));
                }
            }
        }
    };

    private View.OnClickListener price_orderB2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String tmp = ((TextView) v).getText().toString();
            if (tmp.equals("") || tmp.equals("--") || PRICE != 0) {
                return;
            } else {
                onPriceTypeSelected(0);
                priceInput.setText(tmp);
                priceInput.setTag("M1");

            }

            if (orderSetupEnabled) {
                boolean[] enable_result = orderBox.getEnable_result();
                if (!enable_result[2] || orderBox.getTouchBS() == 1) {
                    return;
                }
                if (orderBox.getTouchBS() == 2) {
                    TV_BS2.setText(activity.getResources().getString(
                            R.string.option_text_buy));
                    TV_BS2.setTextColor(getResources().getColor(backgroundBuyColor));
                    orderView.setBackgroundColor(getResources()
                            .getColor(backgroundBuyColor));
                } else if (orderBox.getTouchBS() == 3) {
                    TV_BS2.setText(activity.getResources().getString(
                            R.string.option_text_sell));
                    TV_BS2.setTextColor(getResources().getColor(backgroundSellColor));
                    orderView.setBackgroundColor(getResources()
                            .getColor(backgroundSellColor));
                }
            }
        }
    };

    private View.OnClickListener price_orderS2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String tmp = ((TextView) v).getText().toString();
            if (tmp.equals("") || tmp.equals("--") || PRICE != 0) {
                return;
            } else {
                onPriceTypeSelected(0);
                priceInput.setText(tmp);
                priceInput.setTag("M1");

            }

            if (orderSetupEnabled) {
                boolean[] enable_result = orderBox.getEnable_result();
                if (!enable_result[2] || orderBox.getTouchBS() == 1) {
                    return;
                }
                if (orderBox.getTouchBS() == 2) {
                    TV_BS2.setText(activity.getResources().getString(
                            R.string.option_text_sell));
                    TV_BS2.setTextColor(getResources().getColor(backgroundSellColor));
                    orderView.setBackgroundColor(getResources()
                            .getColor(backgroundSellColor));
                } else if (orderBox.getTouchBS() == 3) {
                    TV_BS2.setText(activity.getResources().getString(
                            R.string.option_text_buy));
                    TV_BS2.setTextColor(getResources().getColor(backgroundBuyColor));
                    orderView.setBackgroundColor(getResources()
                            .getColor(backgroundBuyColor));
                }
            }
        }
    };

    /**
     * Shows the currency row when bit 0x400 of productStatus is set and both currency code and
     * name are present: 1024 has the bit, 1023 does not. A clear bit hides a visible row; an empty
     * status or missing currency leaves the row as it is.
     */
    private void checkCurr() {
        LinearLayout curr_L = (LinearLayout) orderView.findViewById(R.id.layout_curr);

        if (curr_L != null && stockItem != null) {
            if (!TextUtils.isEmpty(stockItem.productStatus)) {

                if ((Long.parseLong(stockItem.productStatus) & 0x400L) > 0) {
                    String curr_code = stockItem.currencyCode;
                    String curr_name = stockItem.currencyName;

                    if (curr_code == null || curr_name == null) {
                        return;
                    } else if (curr_code.equals("") || curr_name.equals("")) {
                        return;
                    } else {
                        LinearLayout layout_curr = (LinearLayout) orderView
                                .findViewById(R.id.layout_curr);
                        layout_curr.setVisibility(View.VISIBLE);

                        TextView tv_curr = (TextView) orderView.findViewById(R.id.tv_curr);
                        tv_curr.setText(curr_name + "(" + curr_code + ")");
                        tv_curr.setTag(curr_code);
                        isShowCurr = true;
                    }
                } else {
                    if (curr_L.getVisibility() == View.VISIBLE) {
                        curr_L.setVisibility(View.GONE);
                        isShowCurr = false;
                    }
                }
            }
        }

    }

    /**
     * Read by buildTradeInfo and buildConfirmText to include the currency.
     */
    private boolean isShowCurr = false;

    private void JumpOrder() {
    }

    /**
     * Registers the codes for pushes on the server getServerName picks, and adds the observer only
     * when it is not already present.
     */
    private void PushStock(String idcode) {
        PublishTelegram pt = PublishTelegram.getInstance();
        pt.register(pt.getServerName(idcode, false), idcode);
        if (!NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().addObserver(telegramObserver);
        }
    }

    /**
     * Builds and sends the order telegram. It proceeds only when the account title shown contains
     * the selected account's AC, confirming is set and a volume is present. The volume is cleared
     * right after the message is built, so a second call with the same tradeInfo fails that check
     * instead of sending twice.
     */
    private void SendTPCommand() {
        String msg = "";
        boolean needCA = false;
        String AC = userInfo.getSelectFCUserDetailInfo().getAC();
        if (tradeInfo.getText_Account().contains(AC)) {
            needCA = true;
        }

        if (needCA && confirming && !tradeInfo.getVol().equals("")) {
            String sn = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
            msg = TPTelegram.doFOTradeNew(
                    userInfo,
                    tradeInfo, sn, PhoneInfo.imei, CommonUtility.getMargin(),
                    "G:" + tpProdId);
            tradeInfo.setVol("");
            unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER",
                    accInfo.getTPProdID(),
                    msg, this);
        } else {
            // The alert names the account when the title does not contain it, and points to the
            // certificate otherwise.
            if (!needCA) {
                showAlert("下單程序失敗,下單帳號[" + AC + "]");
            } else {
                showAlert("下單程序失敗,請確認您的憑證是否正常!!");
            }
            clearflag();
            stopProgressDialog();

        }
    }

    /**
     * Merges a pushed item into the leg whose code matches, then queues a label refresh. stockItem
     * must be set, and secondStockItem too in two-leg mode; pushes are subscribed only after a
     * quote has loaded.
     */
    @Override
    public void pushStockData(STKItem item) {
        if (stockItem.code.equals(item.code)) {
            STKItemUtility.updateItem(stockItem, item);
        }
        if (signedPriceMode) {
            if (secondStockItem.code.equals(item.code)) {

                STKItemUtility.updateItem(secondStockItem, item);
            }
        }

        stk_handler.sendEmptyMessage(HANDLE_GET_PUSH);

    }

    /**
     * Creates one best-five menu per leg; only leg 1's rows fill the price and side, and each icon
     * opens its own menu.
     */
    @Override
    public void setBest5View() {
        bestFiveIcon = (ImageView) orderView.findViewById(R.id.btn_best5_1);
        bestFiveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bestFivePopMenu.showAsDropDown(v);
            }
        });
        orderBoxIcon = (ImageView) orderView.findViewById(R.id.btn_best5_2);
        orderBoxIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondBestFivePopMenu.showAsDropDown(v);
            }
        });
        bestFivePopMenu = new PopMenuFive(activity);
        IBestQuote bestQuoteView = bestFivePopMenu.bestQuoteView;
        bestQuote = bestQuoteView;
        if (bestQuoteView != null) {
            bestQuoteView.setOrderBuyListener(price_orderB);
            bestQuote.setOrderSellListener(price_orderS);
        }
        secondBestFivePopMenu = new PopMenuFive(activity);
        secondBestQuote = secondBestFivePopMenu.bestQuoteView;
    }

    /**
     * Handles reconnects. When quote server S comes up with no remembered code, the product at
     * index 0, or the pending prefill, is loaded on the UI thread. Once both S and push server P
     * have reported up, the remembered code is queried again and both flags reset, so each pair of
     * reconnects triggers one query.
     */
    @Override
    protected void onNetworkStatusChanged2(NetworkStatus status) {
        PublishTelegram.getInstance();
        if (status.status == 0) {
            if (status.serverName.equals("S")) {
                if (TextUtils.isEmpty(spareText4)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (priceInput != null) {
                                priceInput.setText("");
                            }
                            getOptionFile(0);
                        }
                    });
                }
                quoteServerReady = true;
            } else if (status.serverName.equals("P")) {
                pushServerReady = true;
            }
            // 兩個伺服器都連上後重新取得商品資料
            if (quoteServerReady && pushServerReady) {
                if (!TextUtils.isEmpty(spareText4)) {
                    getStkData(spareText4);
                }
                quoteServerReady = false;
                pushServerReady = false;
            }
        }
    }

    /**
     * Shows a picker result in the leg labels, or -- in each label when result is null. A result
     * also resets the price type to limit with its matching condition, and colours the view and
     * seek bar by side.
     */
    private void setOptionDateView(StrategyResult result) {
        if (result == null) {
            TV_MONTH.setText("--");
            TV_STPRICE.setText("--");
            TV_CP.setText("--");
            TV_CP.setTextColor(Color.BLACK);
            TV_BS.setText("--");
            TV_BS.setTextColor(Color.BLACK);
            if (signedPriceMode) {
                TV_MONTH2.setText("--");
                TV_STPRICE2.setText("--");
                TV_CP2.setText("--");
                TV_CP2.setTextColor(Color.BLACK);
                TV_BS2.setText("--");
                TV_BS2.setTextColor(Color.BLACK);
            }

        } else {
            // 將價格類別重設為限價
            BTN_PRICE.setText("限價");
            onPriceTypeSelected(0);
            initialOrderCondition(0);
            TV_MONTH.setText(result.StrDate1);
            TV_STPRICE.setText(result.StrPrice1);

            if (result.CP1) {
                TV_CP.setText("CALL");
                TV_CP.setTag("C");
                TV_CP.setTextColor(Color.RED);
            } else {
                TV_CP.setText("PUT");
                TV_CP.setTag("P");
                TV_CP.setTextColor(Color.GREEN);
            }

            if (result.BS1) {
                TV_BS.setText(activity.getResources().getString(
                        R.string.option_text_buy));
                TV_BS.setTextColor(Color.RED);
                // Leg 1 uses fixed ARGB colours here. Leg 2 below uses the backgroundBuyColor/backgroundSellColor
                // resources and overrides them.
                orderView.setBackgroundColor(0xFFA40000);
                priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
            } else {
                TV_BS.setText(activity.getResources().getString(
                        R.string.option_text_sell));
                TV_BS.setTextColor(Color.GREEN);
                orderView.setBackgroundColor(0xFF097C25);
                priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
            }
            if (signedPriceMode) {
                TV_MONTH2.setText(result.StrDate2);
                TV_STPRICE2.setText(result.StrPrice2);
                if (result.CP2) {
                    TV_CP2.setText("CALL");
                    TV_CP2.setTextColor(Color.RED);
                    TV_CP2.setTag("C");
                } else {
                    TV_CP2.setText("PUT");
                    TV_CP2.setTag("P");
                    TV_CP2.setTextColor(Color.GREEN);
                }

                if (result.BS2) {
                    TV_BS2.setText(activity.getResources().getString(
                            R.string.option_text_buy));
                    TV_BS2.setTextColor(Color.RED);
                    orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
                    priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                } else {
                    TV_BS2.setText(activity.getResources().getString(
                            R.string.option_text_sell));
                    TV_BS2.setTextColor(Color.GREEN);
                    orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
                    priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                }
            }
            orderView.invalidate();
        }
    }

    /**
     * Binds the seek bar; the step and drag listeners and the bounds (market type, yClose, up and
     * down limits, product) are set only once a quote exists, otherwise it gets the neutral
     * background.
     */
    private void setPriceSeekbar() {
        priceSeekBar = (PriceSeekBar) orderView
                .findViewById(R.id.SeekBar);
        if (priceSeekBar != null) {
            priceSeekBar.init(1);
            priceSeekBar.SetProgressCenter();

            if (stockItem != null) {

                priceSeekBar.setOrderADDListener(price_orderUP);
                priceSeekBar.setOrderDECListener(price_orderDN);
                priceSeekBar.setOrderSeekListener(price_seekbar_listen);

                priceSeekBar.SetInfo(stockItem.marketType,
                        stockItem.marketType, stockItem.yClose,
                        stockItem.upPrice,
                        stockItem.downPrice,
                        tmpSelectID);

            } else {
                priceSeekBar.setBackGroundDrawable(0,
                        backgroundNoneColor);
            }
        }
    }

    /**
     * Two-leg orders hide ROD and use IOC. A single leg at limit shows ROD and checks it, then
     * lets SetupORCN apply any order-setup choice; other price types hide ROD and use IOC.
     */
    private void initialOrderCondition(int position) {
        if (signedPriceMode) {
            orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
            RG_ORCN.check(R.id.o_rb_ioc);
        } else {
            if (position == PRICE_LIMIT) {
                orderView.findViewById(R.id.o_rb_rod).setVisibility(
                        View.VISIBLE);
                RG_ORCN.check(R.id.o_rb_rod);
                SetupORCN();
            } else {
                orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
                RG_ORCN.check(R.id.o_rb_ioc);
            }

        }
    }

    /**
     * Returns true when an enabled order-safety rule is broken. Rule 17 caps the volume, where a
     * limit of 0 means no cap: a limit of 10 rejects 12. Rule 18 with value 0 forbids market
     * orders, so it is broken when the price reads 市價. Unknown codes and disabled safety return
     * false.
     */
    private boolean isOrderSaftyOverRestriction(int orderSafeCode) {
        boolean overRestriction = false;

        if (orderSetupEnabled && orderBox.isOrderSaftyEnabled()) {
            switch (orderSafeCode) {
                // 委託數量上限
                case 17:
                    if (orderBox.isEnable(17)) {
                        String volume = ((TextView) orderView
                                .findViewById(R.id.ET_VOL)).getText()
                                .toString();
                        if (!volume.equals("")) {
                            String limitVolume = orderBox.getResultByType(
                                    17, "0");
                            if (!limitVolume.equals("0")) {
                                if (Integer.parseInt(volume) > Integer
                                        .parseInt(limitVolume)) {
                                    overRestriction = true;
                                }
                            }
                        }
                    }
                    break;
                // 市價委託限制
                case 18:
                    if (orderBox.isEnable(18)) {
                        String limitPrice = orderBox
                                .getResultByType(18);
                        if (limitPrice.equals("0")) {
                            String price = ((TextView) orderView
                                    .findViewById(R.id.ET_Price)).getText()
                                    .toString();
                            overRestriction = price.equals("市價");
                        }
                    }
                    break;
            }
        }
        return overRestriction;
    }

    /**
     * Moves price through adjustPriceToTick with the product, the direction in priceScaleType and
     * the two-leg flag; with no quote list or empty text the price comes back unchanged.
     */
    private String masurePrice(String price) {
        if (stk == null) {
            return price;
        }

        if (price.equals("")) {
            return price;
        }

        return adjustPriceToTick(tmpSelectID, price,
                priceScaleType, signedPriceMode);
    }
}
