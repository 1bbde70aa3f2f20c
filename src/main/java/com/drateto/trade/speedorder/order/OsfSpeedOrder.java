/*
 * Runs the speed-order screen for overseas futures on top of SpeedOrderFragment. It tracks the
 * selected contract's exchange, product entry and expiry date, and uses them to build order
 * parameters and confirmation text. The exchange catalogue is loaded in onCreate through
 * loadEList, either by downloading the ELIST file or by selecting the stored one, and initMarket
 * keeps its entries for lookups in applyCurrentItem and findProductItem. Three hot keys send
 * account queries through PublishTelegram; replies come back to callback, which posts function IDs
 * E3083, E3087 and E3084 to handler as action codes 1, 2 and 3, and handler shows the matching
 * tooltip. The inherited active flag lets only one query run at a time.
 */
package com.drateto.trade.speedorder.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.TPJsonMyDataTelegram;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.speedorder.E3083;
import com.drateto.securities.tpparser.speedorder.E3084;
import com.drateto.securities.tpparser.speedorder.E3087;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.SpeedOrderFragment;
import com.drateto.trade.speedorder.WTMSGTimer;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.SpeedOrderInfoView;
import com.drateto.trade.speedorder.order.executor.OSFOrderExecutor;
import com.drateto.trade.speedorder.order.executor.OrderHandlerParams;
import com.drateto.trade.speedorder.widget.OsfConditionView;
import com.drateto.trade.speedorder.widget.SpeedOrderBottomInfoView;
import com.drateto.trade.speedorder.widget.search.OsfSearchWindow;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

/**
 * The selection fields below (date, productCode, currentProductItem, currentOsfItem, exchange code
 * and name) are set by applyCurrentItem and openSearchPanel and read by createOrderParams and
 * buildConfirmMessage.
 */
public class OsfSpeedOrder extends SpeedOrderFragment {
    /** 最近一次帳務查詢送出時取得的登記序號 */
    private int accountRegisterNumber;

    /**
     * Kept so createOrderParams can read the day-trade switch of the view built in
     * createConditionView.
     */
    OsfConditionView conditionView4;
    /**
     * Localised text source for the hot-key titles, fetched in onCreate before any hot key is
     * bound.
     */
    com.drateto.securities.object.Message message;
    /**
     * Comma-split entries of the SPEEDORDER_OSF_COMMAND config value, passed with a tooltip index
     * to forwardAccountDetail.
     */
    protected String[] commands;
    EOCatalogHelper catalogHelper;
    /**
     * Exchange entries of the ELIST catalogue; null until initMarket runs, which can happen only
     * after the download callback arrives.
     */
    protected ArrayList<EOCatalogEntry> catalogEntries;
    /**
     * Expiry date string of the current contract, from TradeUtility.getOsfDateString or from the
     * search window; used in query info and in the confirmation text.
     */
    private String date;
    private OsfSearchWindow.TradeMarketInfo tradeMarketInfo;
    private String productCode;
    /**
     * Product entry matched by idCode; set by findProductItem or by the search window, and read
     * for order params and for cName in the confirmation.
     */
    private EOCatalogEntry.EntryItem currentProductItem;
    private OsfSearchWindow.FutureListItem currentOsfItem;
    private String productName;
    private String tradeMarketCode;
    private String tradeMarketName;
    /**
     * Label of the chosen price type; it stays null until the user picks one in the condition
     * view.
     */
    private String selectedPriceTypeName;

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the fragment, so
     * the callback's results touch views here. Every message clears active, including the error
     * and toast messages, which is how a failed query releases the hot keys.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            active = false;
            int action = msg.what;
            WTmsgParserItem parserItem = null;
            Object obj = msg.obj;
            // Only query results carry a WTmsgParserItem; for codes 8 and 23 obj is a String and
            // parserItem stays null.
            if (obj != null && obj instanceof WTmsgParserItem) {
                parserItem = (WTmsgParserItem) obj;
            }
            //指令處理
            switch (action) {
                case 1:
                    // E3083 未平倉查詢
                    showUnclosePositionTooltip(parserItem);
                    break;
                case 2:
                    // E3087 權益數查詢
                    showEquityTooltip(parserItem);
                    break;
                case 3:
                    // E3084 沖銷查詢
                    showOffsetTooltip(parserItem);
                    break;
                case 23:
                    // 顯示錯誤訊息, 接著也以 Toast 顯示
                    String err = (String) msg.obj;
                    DialogUtility.showSimpleAlertDialog(activity, err).show();
                // Reached directly and also by fall-through from case 23, which has no break.
                case 8:
                    // 顯示提示訊息
                    String msgString = (String) msg.obj;
                    ToastUtility.showNormalToast(activity, msgString).show();
                    break;
            }
        }
    };

    /**
     * Receives the hot-key query responses; getCallback hands this instance to all three send
     * calls.
     */
    private ICallback callback = new ICallback() {

        @Override
        public void callback(TelegramData telegramData) {
            // Drops responses that arrive after the fragment is destroyed, so no UI work is
            // posted.
            if (destroyed) {
                return;
            }

            // Filter hook called before parsing; with the default implementation nothing is
            // dropped.
            if (isTelegramFiltered(telegramData)) {
                return;
            }

            boolean success = telegramData.isSuccess();
            if (success) {
                TPTelegramData tpData = TPParse.parseTelegram(activity, telegramData);
                String tpFuncId = tpData.funcID;

                // Stays 0 for any other function ID, and handleMessage ignores 0 apart from
                // clearing active.
                int action = 0;

                WTmsgParserItem parserItem = tpData.wTmsgParserItem;

                if (tpFuncId.equals("E3083")) {
                    action = 1;
                } else if (tpFuncId.equals("E3087")) {
                    action = 2;
                } else if (tpFuncId.equalsIgnoreCase("E3084")) {
                    action = 3;
                }

                // A delivered telegram can still carry a server-side failure, shown as
                // "(retCode)errMsg"; for example retCode 12 with errMsg X gives "(12)X".
                if (parserItem.isSuccess()) {
                    handler.sendMessage(handler.obtainMessage(action, parserItem));

                } else {
                    String err = "(" + parserItem.retCode + ")" + parserItem.errMsg;
                    showErrorMessage(err);
                }
            } else {
                // Transport-level failure, formatted as "(peterCode,gatewayCode)message".
                String err = "(" + telegramData.peterCode + "," + telegramData.gatewayCode + ")" + telegramData.message;
                showErrorMessage(err);
            }
        }

        @Override
        public void callbackTimeout() {
            // A timeout does not pass through handler, so active is cleared here directly.
            active = false;
            ToastUtility.showMessage(activity,"查詢帳務功能逾時");
        }
    };

    /**
     * Passes code 21 to the inherited sendHandlerMessage rather than to the local handler, whose
     * switch has no case for 20 or 21; showProgress does the same with code 20.
     */
    private void dismissProgress() {
        Message msg = new Message();
        msg.what = 21;//dismiss progress
        sendHandlerMessage(msg);
    }

    /**
     * Finds the catalogue entry whose code equals the item's I_E2 tag, then the EntryItem in it
     * whose idCode equals I_1, and stores a hit in currentProductItem as well as returning it. A
     * miss returns null and leaves currentProductItem unchanged. It needs catalogEntries loaded by
     * initMarket, because iterating a null list throws.
     */
    private EOCatalogEntry.EntryItem findProductItem(STKItem stkItem) {
        if (stkItem == null)
            return null;
        String tradeCode = stkItem.specialTag.getString("I_E2");
        String productId = stkItem.specialTag.getString("I_1");
        for (EOCatalogEntry entry : catalogEntries) {
            if (entry.code.equals(tradeCode)) {
                for (Map.Entry<String, EOCatalogEntry.EntryItem> item : entry.mCatalogEntryMap.entrySet()) {
                    String code = item.getKey();
                    EOCatalogEntry.EntryItem entryItem = item.getValue();
                    if (entryItem.idCode.equals(productId)) {
                         currentProductItem = entryItem;
                        return entryItem;
                    }
                }
            }
        }
        return null;
    }

    // 初期化市場清單
    private void initMarket() {
        // Reads the entries of the catalogue named ELIST, the same name loadEList downloads or
        // selects.
        catalogEntries = catalogHelper.getEOCatalogEntryList("ELIST");
    }

    /**
     * Resolves the exchange code and description for the item's I_E2 tag and rebuilds
     * tradeMarketInfo. When no catalogue entry matches, the previous exchange values remain.
     */
    private void setupExchangeInfo(STKItem stkItem) {
        String tradeCode = stkItem.specialTag.getString("I_E2");

        // XXX 如果和前一個交易所代碼一樣, 就不需要再往下處理
        if (TextUtils.isEmpty(tradeMarketCode) || !tradeMarketCode.equals(tradeCode)) {
            for (EOCatalogEntry entry : catalogEntries) {
                if (entry.code.equals(tradeCode)) {
                    tradeMarketCode = entry.code;
                    tradeMarketName = entry.description;
                    tradeMarketInfo = new OsfSearchWindow.TradeMarketInfo(tradeMarketName, tradeMarketCode);
                    break;
                }
            }
        }
    }

    /**
     * Registers a tick rule for the item's market type as the string "0,99999,<tick>", where the
     * tick is the normalised sell value divided by cBuy.
     */
    private void setupTickInfo(STKItem item) {
        String sell = item.cSell;
        // For fractional display, sell is first multiplied by cBuy, and a whole result such as
        // "8.000" is cut to "8".
        if (CommonUtility.isShowFractionNumber(item.cBuy)) {
            sell = MathUtility.mul(item.cSell, item.cBuy);
            if (sell.matches("^\\d+\\.[0]+$")) {
                sell = sell.substring(0, sell.indexOf("."));
            }
        }

        if(!TextUtils.isEmpty(sell)) {
            // The round trip through float normalises the text: "0.250" becomes "0.25", and "25"
            // becomes "25.0", which the regex then trims back to "25". An empty sell is left
            // empty.
            float f = Float.valueOf(sell);
            sell = String.valueOf(f);
            if (sell.matches("^\\d+\\.[0]+$")) {
                sell = sell.substring(0, sell.indexOf("."));
            }
        }

        // Any tick info held for this market type is cleared before the new rule is added.
        TickInfoUtil.getInstance().removeTickInfo(item.marketType, TickType.asTickType(item.marketType));

        String comParse = "0,99999," + MathUtility.div(sell, item.cBuy);

        TickInfoUtil.getInstance().addTickInfo(item.marketType, comParse, TickType.asTickType(item.marketType));
    }

    private void showProgress() {
        Message msg = new Message();
        msg.what = 20;//show progress
        sendHandlerMessage(msg);
    }

    /**
     * Open-position query button. It needs a loaded stock item and refuses while another query is
     * active, then sends E3083 for the selected account with the item's I_1 tag and the current
     * contract date.
     */
    @Override
    protected void bindHotKey1(View btn) {
        final TextView tetxView = (TextView) btn;
        tetxView.setText(message.getMessageWithDefaultString("SPEEDORDER_OSF_HOTKEY1_TITLE", "未平倉查詢"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSTKItem() != null) {

                    if (active) {
                        ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                        return;
                    }

                    // Set before sending; it is cleared by handler or by callbackTimeout.
                    active = true;

                    // selectedAccountIndex has to be a valid index into unhiddenAccountList.
                    UserDetailInfo accountDetail = unhiddenAccountList.get(selectedAccountIndex);
                    long timemargin = NetworkManager.getInstance().getDataTimeMargin();
                    String payload = TPJsonMyDataTelegram.E3083(
                        accountDetail.getBID(), accountDetail.getAC(), timemargin, getSTKItem().specialTag.getString("I_1"), currentOsfItem.date, userInfo);

                    // Wraps the E3083 JSON in a WTMSG envelope carrying the user ID, branch and
                    // account.
                    payload = TPTelegram.getWTMSG(userInfo.getID(), accountDetail.getBID(), accountDetail.getAC(), "Y", payload);
                    String type = "p";
                    // Sent as type p to TP_SERVER; the returned number is kept in
                    // accountRegisterNumber, and the reply goes to callback.
                    accountRegisterNumber = PublishTelegram.getInstance().send(type, "TP_SERVER", accInfo.getTPProdID(), payload,
                        getCallback());
                } else {
                    // With no item loaded, code 8 shows SPEEDORDER_EMPTY_CODE as a toast and
                    // active is left as it was.
                    handler.sendMessage(handler.obtainMessage(8, com.drateto.securities.object.Message
                        .getInstance().getMessage(
                            "SPEEDORDER_EMPTY_CODE")));
                }
            }
        });

        tetxView.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources()
                .getDrawable(R.drawable.ic_speedorder_unclose_position), null, null, null);
    }

    /**
     * Equity query button. Unlike the other two keys it needs no stock item, only the selected
     * account.
     */
    @Override
    protected void bindHotKey2(View btn) {
        final TextView tetxView = (TextView) btn;
        tetxView.setText(message.getMessageWithDefaultString("SPEEDORDER_OSF_HOTKEY2_TITLE", "權益數"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (active) {
                    ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                    return;
                }

                active = true;
                UserDetailInfo accountDetail = unhiddenAccountList.get(selectedAccountIndex);
                long timemargin = NetworkManager.getInstance().getDataTimeMargin();
                String payload = TPJsonMyDataTelegram.E3087(
                    accountDetail.getBID(), accountDetail.getAC(), timemargin, userInfo);

                payload = TPTelegram.getWTMSG(userInfo.getID(), accountDetail.getBID(), accountDetail.getAC(), "Y", payload);
                String type = "p";
                accountRegisterNumber = PublishTelegram.getInstance().send(type, "TP_SERVER", accInfo.getTPProdID(), payload,
                    getCallback());
            }
        });

        tetxView.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources()
                .getDrawable(R.drawable.ic_speedorder_equity_numbers), null, null, null);
    }

    /**
     * Offset query button. It checks for a loaded item before checking active, then sends E3084
     * with the same arguments as the open-position query.
     */
    @Override
    protected void bindHotKey3(View btn) {
        final TextView tetxView = (TextView) btn;
        tetxView.setText(message.getMessageWithDefaultString("SPEEDORDER_OSF_HOTKEY3_TITLE", "沖銷查詢"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getSTKItem() == null) {
                    handler.sendMessage(handler.obtainMessage(8, com.drateto.securities.object.Message.getInstance().getMessage(
                            "SPEEDORDER_EMPTY_CODE")));
                    return;
                }

                if (active) {
                    ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                    return;
                }

                active = true;

                UserDetailInfo accountDetail = unhiddenAccountList.get(selectedAccountIndex);
                long timemargin = NetworkManager.getInstance().getDataTimeMargin();
                String payload = TPJsonMyDataTelegram.E3084(
                    accountDetail.getBID(), accountDetail.getAC(), timemargin, getSTKItem().specialTag.getString("I_1"), currentOsfItem.date, userInfo);

                payload = TPTelegram.getWTMSG(userInfo.getID(), accountDetail.getBID(), accountDetail.getAC(), "Y", payload);
                String type = "p";
                accountRegisterNumber = PublishTelegram.getInstance().send(type, "TP_SERVER", accInfo.getTPProdID(), payload,
                    getCallback());
            }
        });

        tetxView.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources()
                .getDrawable(R.drawable.ic_speedorder_equity_numbers), null, null, null);
    }

    /**
     * Reads the EODATA string array, and its ninth element (index 8) becomes currentCode, so the
     * array needs at least nine entries. A missing array returns null and leaves currentCode
     * alone.
     */
    @Override
    protected String[] parseArguments(Bundle extra) {
        bundleStockCodes = null;
        bundleStockCodes = extra.getStringArray("EODATA");
        if (bundleStockCodes != null) {
            currentCode = bundleStockCodes[8];
        }
        return bundleStockCodes;
    }

    @Override
    protected void loadProduct(String code) {
        // Requests full quote data for the code, with the fragment itself as the callback.
        PublishTelegram.getInstance().send("E", FunctionTelegram.getInstance().getSTKFull(code), this);
    }

    /**
     * After the base update, selection state is rebuilt only when the item's code differs from
     * currentOsfItem's code. Repeated pushes for the same contract therefore keep the date,
     * product and exchange unchanged.
     */
    @Override
    protected void applyCurrentItem(STKItem item) {
        super.applyCurrentItem(item);

        if (currentOsfItem != null && currentOsfItem.code.equals(item.code)) {
            return;
        }

        currentOsfItem = new OsfSearchWindow.FutureListItem();
        // 取得代碼中的年份月份
        String targetDate = TradeUtility.getOsfDateString(item.code);
        date = targetDate;

        // 取得商品大類代碼
        String productCode = item.specialTag.getString("I_E2");
        this.productCode = productCode;

        // 更新當前 OsfItem
        OsfSearchWindow.FutureListItem osfItem = new OsfSearchWindow.FutureListItem();
        currentOsfItem = osfItem;
        osfItem.code = item.code;
        osfItem.deal = item.deal;
        osfItem.yclose = item.yClose;
        osfItem.cBuy = item.cBuy;
        osfItem.specTag = item.specialTag;
        osfItem.marketType = item.marketType;
        osfItem.date = targetDate;
        osfItem.specTag = item.specialTag;

        // 比對對應的 MarketItem
        if (currentProductItem == null || !currentProductItem.code.equals(item.specialTag.getString("I_E2")) ||
            !item.specialTag.get("I_1").equals(currentProductItem.idCode)) {
            findProductItem(item);
        }

        setupExchangeInfo(item);
    }

    @Override
    protected void onProductLoaded(STKItem item) {
        setupTickInfo(item);
    }

    /**
     * Inflates a tooltip layout and wires its "more" view to forwardAccountDetail with commands
     * and the given index; the three tooltips pass 0, 1 and 2.
     */
    protected View inflateFunctionView(int layoutId, final int index) {
        View rootView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        View nextView = rootView.findViewById(R.id.more);
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardAccountDetail(commands, index);
            }
        });

        return rootView;
    }

    /**
     * Full physical screen width, including system bars, minus 50 px; for example 1080 px gives
     * 1030.
     */
    protected int getDisplayWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels - 50;
        return screenWidth;
    }

    /**
     * Shows progress, then either downloads the ELIST file or, when it is already downloaded,
     * selects the stored file. In both cases the entries are read through initMarket.
     */
    protected void loadEList() {

        // A static flag on EOCatalogHelper decides between downloading and using the stored file.
        boolean needDownload = !EOCatalogHelper.hasDownloadEList;

        showProgress();

        if (needDownload) {
            // The payload names the ELIST file, its locally known version, a PCOMS path built from
            // the product ID, and the .txt extension.
            String savePath = "PCOMS\\" + ACCInfo.getInstance().getTPProdID();
            String version = catalogHelper.getFileVersion("ELIST");
            String payload = FunctionTelegram.getInstance().getFile("ELIST", version, savePath, ".txt");
            PublishTelegram.getInstance().send("E", payload, new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    boolean success = telegramData.isSuccess();
                    if (success) {
                        TPTelegramData data = TPParse.parseTelegram(activity, telegramData);
                        String funtionID = data.funcID;
                        // Only GETFILE replies are parsed; any other ID goes straight to
                        // dismissProgress without touching the catalogue.
                        if (funtionID.equals("GETFILE")) {
                            Bundle bundle = ParserTelegram.parseFile(telegramData.content);
                            if (bundle != null) {
                                byte status = bundle.getByte("STATUS");
                                // Per the error text, status 2 means the file does not exist; any
                                // other status is parsed and the entries are reloaded.
                                if (status != 2) {
                                    catalogHelper.parseResponseFromBundle(activity, bundle, "ELIST");
                                    initMarket();
                                } else {
                                    handler.sendMessage(handler.obtainMessage(23, "海期交易所清單檔案不存在，STATUS = 2"));
                                }
                            } else {
                                handler.sendMessage(handler.obtainMessage(23, "海期交易所清單檔案電文解析失敗"));
                            }
                        }
                    } else {
                        String msg = "海期交易所清單下載失敗，錯誤訊息：" + telegramData.message;
                        handler.sendMessage(handler.obtainMessage(23, msg));
                    }

                    // Progress is dismissed on every reply path, success or failure.
                    dismissProgress();
                }

                @Override
                public void callbackTimeout() {
                    handler.sendMessage(handler.obtainMessage(23, "下載海期交易所清單檔案逾時"));
                    dismissProgress();
                }
            });
        } else {

            dismissProgress();

            // The file is already downloaded, so the stored ELIST file is selected before its
            // entries are read.
            catalogHelper.setCurrentEOFile("ELIST");
            initMarket();
        }
    }

    protected ICallback getCallback() {
        return callback;
    }

    /**
     * Codes 1 and 2 read as buy and any other value as sell; isKTS does not affect the label.
     */
    protected String getBuySellLabel(int orderMode, boolean isKTS) {
        String mode = orderMode == 1 || orderMode == 2 ? "買進" : "賣出";
        return "買賣：" + mode;
    }

    @Override
    public SpeedOrderMarket getPageMarketType() {
        return SpeedOrderMarket.OVERSEAS_FUTURES;
    }

    /**
     * Fills up to two rows of the open-position layout from the first two E3083 rows and anchors
     * the tooltip under hot key 1. With zero rows the empty layout is still shown.
     */
    protected void showUnclosePositionTooltip(WTmsgParserItem parserItem) {
        // Results can arrive after the fragment is detached or destroyed, and nothing is inflated
        // then.
        if (!isAdded() || destroyed) {
            return;
        }

        int displayWidth = getDisplayWidth();

        View view = inflateFunctionView(R.layout.speedorder_accounts_osf_function1, 0);
        View parent = rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section);
        TextView hotkeyBtn = (TextView) parent.findViewById(R.id.speedorder_top_hotkey1);
        TextView r1c2TexView = (TextView) view.findViewById(R.id.tetxview_r1c2);
        TextView r1c3TexView = (TextView) view.findViewById(R.id.tetxview_r1c3);
        TextView r1c4TexView = (TextView) view.findViewById(R.id.tetxview_r1c4);
        TextView r2c2TexView = (TextView) view.findViewById(R.id.tetxview_r2c2);
        TextView r2c3TexView = (TextView) view.findViewById(R.id.tetxview_r2c3);
        TextView r2c4TexView = (TextView) view.findViewById(R.id.tetxview_r2c4);
        // White by default, so a zero or blank value keeps a neutral colour.
        r1c4TexView.setTextColor(activity.getResources().getColor(R.color.white));
        r2c4TexView.setTextColor(activity.getResources().getColor(R.color.white));
        if (parserItem.getCount() > 0) {
            // E3083Item 未平倉查詢
            E3083.E3083Item e3083Item = (E3083.E3083Item) parserItem.getRowItem(0);
            r1c2TexView.setText(speedOrderHelper.formatNumber(e3083Item.D31));
            r1c3TexView.setText(speedOrderHelper.formatNumber(e3083Item.D35));

            r1c4TexView.setText(speedOrderHelper.formatNumber(e3083Item.D42));

            // A blank D42 counts as 0. A positive value turns red and a negative one green, so
            // "-120.5" gives green. A non-numeric value makes BigDecimal throw.
            BigDecimal floatValue = new BigDecimal(TextUtils.isEmpty(e3083Item.D42) ? "0" : e3083Item.D42);
            if (floatValue.floatValue() > 0) {
                r1c4TexView.setTextColor(activity.getResources().getColor(R.color.red));
            } else if (floatValue.floatValue() < 0) {
                r1c4TexView.setTextColor(activity.getResources().getColor(R.color.green));
            }
            r1c4TexView.setText(speedOrderHelper.formatNumber(e3083Item.D42));

            if (parserItem.getCount() > 1) {
                e3083Item = (E3083.E3083Item) parserItem.getRowItem(1);
                r2c2TexView.setText(speedOrderHelper.formatNumber(e3083Item.D31));
                r2c3TexView.setText(speedOrderHelper.formatNumber(e3083Item.D35));

                r2c4TexView.setText(speedOrderHelper.formatNumber(e3083Item.D42));

                floatValue = new BigDecimal(TextUtils.isEmpty(e3083Item.D42) ? "0" : e3083Item.D42);
                if (floatValue.floatValue() > 0) {
                    r2c4TexView.setTextColor(activity.getResources().getColor(R.color.red));
                } else if (floatValue.floatValue() < 0) {
                    r2c4TexView.setTextColor(activity.getResources().getColor(R.color.green));
                }

                r2c4TexView.setText(speedOrderHelper.formatNumber(e3083Item.D42));
            }
        }

        // Stored in the inherited tooltip field, with the tooltip as wide as the computed display
        // width and wrapped in height.
        tooltip = showTooltip(activity, view, hotkeyBtn, displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Adds one table row per E3087 entry, each followed by a divider, and anchors the tooltip
     * under hot key 2.
     */
    protected void showEquityTooltip(WTmsgParserItem parserItem) {
        if (!isAdded() || destroyed) {
            return;
        }

        int displayWidth = getDisplayWidth();

        View view = inflateFunctionView(R.layout.speedorder_accounts_osf_function2, 1);
        View parent = rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section);
        TextView viewHotKey2 = (TextView) parent.findViewById(R.id.speedorder_top_hotkey2);

        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.tablelayout01);

        // tab layout title
        TableRow titleTableRow = (TableRow) tableLayout.findViewById(R.id.empty_row_item);
        View tableRowDivider = tableLayout.findViewById(R.id.empty_row_item_divider);

        // init
        int entryCount = parserItem.getCount();
        // Integer fifth of the tooltip width, given to each of the six text views in a row; for
        // example 1030 / 5 = 206 px.
        int childWidth = (displayWidth / 5);

        if (entryCount > 0) {

            // The placeholder row and its divider are hidden once there is data and stay visible
            // when there are zero entries.
            titleTableRow.setVisibility(View.GONE);
            tableRowDivider.setVisibility(View.GONE);

            // 交易清單
            for (int i = 0; i < parserItem.getCount(); i++) {
                View child = activity.getLayoutInflater().inflate(R.layout.speedorder_accounts_dummy_page2_subitem_view, null);

                TextView r1c1ItemOneekTextView = (TextView) child.findViewById(R.id.tetxview_r1c1_1);
                TextView r1c1ItemTowTextView = (TextView) child.findViewById(R.id.tetxview_r1c1_2);
                TextView r1c2TextView = (TextView) child.findViewById(R.id.tetxview_r1c2);
                TextView r1c3TextView = (TextView) child.findViewById(R.id.tetxview_r1c3);
                TextView r1c4TextView = (TextView) child.findViewById(R.id.tetxview_r1c4);
                TextView r1c5TextView = (TextView) child.findViewById(R.id.tetxview_r1c5);

                // 預設字體顏色
                r1c4TextView.setTextColor(Color.WHITE);

                // E3087Item 權益數
                E3087.E3087Item tableItem = (E3087.E3087Item) parserItem.getRowItem(i);

                r1c1ItemOneekTextView.setText(speedOrderHelper.formatString(tableItem.D20));
                r1c1ItemTowTextView.setText(speedOrderHelper.formatString(tableItem.getCurrencyName()));
                r1c2TextView.setText(speedOrderHelper.formatNumber(tableItem.D82));
                r1c3TextView.setText(speedOrderHelper.formatNumber(tableItem.DAU));

                r1c4TextView.setText(speedOrderHelper.formatNumber(tableItem.D84));

                r1c5TextView.setText(speedOrderHelper.formatNumber(tableItem.D77));

                // set width
                r1c1ItemOneekTextView.getLayoutParams().width = childWidth;
                r1c1ItemTowTextView.getLayoutParams().width = childWidth;
                r1c2TextView.getLayoutParams().width = childWidth;
                r1c3TextView.getLayoutParams().width = childWidth;
                r1c4TextView.getLayoutParams().width = childWidth;
                r1c5TextView.getLayoutParams().width = childWidth;

                // divider
                TextView rowDivider = new TextView(activity);
                // Each divider is a 2 dp tall TextView with 10 dp of margin above and below.
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) UICalculator.convertDpToPixel(2.0F, activity));

                dividerParams.topMargin = (int) UICalculator.convertDpToPixel(10.0F, activity);
                dividerParams.bottomMargin = (int) UICalculator.convertDpToPixel(10.0F, activity);
                rowDivider.setBackground(new ColorDrawable(Color.parseColor("#ff586062")));

                // add widget
                tableLayout.addView(child);
                tableLayout.addView(rowDivider, dividerParams);
            }
        }

        tooltip = showTooltip(activity, view, viewHotKey2, displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows only the first E3084 row: D32 as text, and D45 coloured by sign like the open-position
     * values, under hot key 3.
     */
    protected void showOffsetTooltip(WTmsgParserItem parserItem) {
        if (!isAdded() || destroyed) {
            return;
        }

        int displayWidth = getDisplayWidth();

        View view = inflateFunctionView(R.layout.speedorder_accounts_osf_function3, 2);
        View parent = rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section);
        TextView viewHotKey3 = (TextView) parent.findViewById(R.id.speedorder_top_hotkey3);

        if (parserItem.getCount() > 0) {
            // 交易清單
            TextView r1c1TextView = (TextView) view.findViewById(R.id.tetxview_r1c1);
            TextView r1c2TextView = (TextView) view.findViewById(R.id.tetxview_r1c2);
            r1c2TextView.setTextColor(Color.WHITE);
            // E3084Item 沖銷查詢
            E3084.E3084Item item = (E3084.E3084Item) parserItem.getRowItem(0);
            r1c1TextView.setText(speedOrderHelper.formatString(item.D32));
            r1c2TextView.setText(speedOrderHelper.formatNumber(item.D45));

            BigDecimal floatValue = new BigDecimal(TextUtils.isEmpty(item.D45) ? "0" : item.D45);
            if (floatValue.floatValue() > 0) {
                r1c2TextView.setTextColor(activity.getResources().getColor(R.color.red));
            } else if (floatValue.floatValue() < 0) {
                r1c2TextView.setTextColor(activity.getResources().getColor(R.color.green));
            }
        }

        tooltip = showTooltip(activity, view, viewHotKey3, displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected View createConditionView() {
        // Kept in conditionView4 so createOrderParams can read its day-trade switch later.
        conditionView4 = new OsfConditionView(getContext(), speedOrderHelper);
        conditionView4.setOrderPriceTypeSelectListener(new OsfConditionView.OnOrderPriceTypeSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the adapter's label for the chosen position; createOrderParams and
                // buildConfirmMessage read it.
                selectedPriceTypeName = (String) parent.getAdapter().getItem(position);
            }
        });
        return conditionView4;
    }

    /**
     * Cuts the last six characters off the code to get stockId, so a 10-character code keeps its
     * first 4. Codes shorter than six characters make substring throw. The other fields are fixed,
     * with fMarket set to "0".
     */
    @Override
    protected WTMSGTimer.ODReportQueryInfo buildQueryInfo(STKItem stkItem) {
        WTMSGTimer.ODReportQueryInfo queryInfo = new WTMSGTimer.ODReportQueryInfo();
        String code = stkItem.code;
        code = code.substring(0, code.length() - 6);
        queryInfo.stockId = code;
        queryInfo.date = date;
        queryInfo.capu = "";
        queryInfo.stPrice = "";
        queryInfo.fMarket = "0";
        return queryInfo;
    }

    /**
     * message and commands are set before loadEList starts. Because the catalogue may still be
     * downloading, catalogEntries can stay null for a while after creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = com.drateto.securities.object.Message.getInstance();
        commands = configProperties.getProperty("SPEEDORDER_OSF_COMMAND", "").split(",");
        catalogHelper = EOCatalogHelper.getInstance();
        loadEList();
    }

    /**
     * Validates an order or cancel request and opens the confirmation through
     * confirmAndStartOrder. It returns true only when that call is reached.
     */
    @Override
    public boolean onOrder(STKItem stkItem, Price checkedPrice, int buySell) {
        try {
            if (stkItem == null) {
                DialogHelper.showAlertDialog(getActivity(), "請選擇商品");
                return false;
            } else if (viewReady) {
                return false;
            }

            // buySell 2 and 4 take the KTS path, which counts the cancellable amount. Values 1 and
            // 2 give orderMode 1 (buy) and any other value gives 0.
            boolean isKTS = buySell == 4 || buySell == 2;

            int maxOrderVolume = getMaxOrderVolume(getPageMarketType());
            // The UI count is parsed as an int; non-numeric text throws and ends up in the catch
            // below.
            int totalCounts = Integer.parseInt(getOrderCounts());

            int orderMode = buySell == 1 || buySell == 2 ? 1 : 0;
            boolean doOrder = true;
            if (!isKTS) {
                // A limit of 0 means no check. For example, a limit of 10 with 12 lots shows the
                // over-limit alert and returns false.
                if (maxOrderVolume != 0 && totalCounts > maxOrderVolume) {
                    String msg = ACCInfo.getInstance().getMessage("SPEEDORDER_ERROR_OVER_MAX_TOTAL_COUNTS",
                        String.valueOf(maxOrderVolume));

                    DialogHelper.showAlertDialog(getActivity(), msg);

                    doOrder = false;
                }
            } else {
                if (checkedPrice != null) {
                    String data = "B";
                    // XXX 下單時要使用UI上的委託筆數, 刪除時要使用委託書的有效筆數
                    if (orderMode == 0) {
                        data = "S";
                    }

                    // Replaces the UI count with the cancellable amount on side B or S at that
                    // price; with a null price the UI count stays.
                    totalCounts = checkedPrice.getCancelableAmount(data);
                }
            }

            if (doOrder) {
                confirmAndStartOrder(stkItem, checkedPrice, buySell, totalCounts, isKTS);

                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception: resets the delete and confirm-dialog flags before
        // showing the failure toast.
        setDeleteProcessing(false);
        confirmDialogShowing = false;

        ToastUtility.showMessage(activity,"顯示確認視窗功能異常，無法執行下單功能。");

        return false;
    }

    /**
     * Opens OsfSearchWindow over the catalogue. A selection replaces every selection field at once
     * and then reloads the chosen contract.
     */
    @Override
    public void openSearchPanel(String keyword) {
        final OsfSearchWindow searchWindow = new OsfSearchWindow(getContext(), catalogHelper,
            new OsfSearchWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(OsfSearchWindow.TradeMarketInfo selectedTradeMarketInfo,
                                           EOCatalogEntry.EntryItem selectedProductItem, OsfSearchWindow.FutureListItem selectedOsfItem, STKItem stkItem) {
                    // update data
                    currentCode = stkItem.code;

                    date = selectedOsfItem.date;

                    tradeMarketInfo = selectedTradeMarketInfo;
                    currentProductItem = selectedProductItem;
                    currentOsfItem = selectedOsfItem;
                    tradeMarketCode = selectedTradeMarketInfo.code;
                    tradeMarketName = selectedTradeMarketInfo.name;
                    productCode = selectedProductItem.code;

                    loadProduct(currentCode);
                }

                @Override
                public void onCancel() {

                }
            });

        searchWindow.setOnSearchWindowInitialListener(new OsfSearchWindow.OnSearchWindowInitialListener() {
            @Override
            public void onInitialComplete(boolean hasTradeMarket) {
                // The current item is preselected only when the window found exchanges.
                if (hasTradeMarket) {
                    searchWindow.setDefaultItem(getSTKItem(), currentOsfItem);
                }
            }
        });

        searchWindow.show();
    }

    @Override
    public void pushStockData(STKItem stkItem) {
        // Posts the flag-state update to the UI thread with the fragment's root view.
        activity.runOnUiThread(new UpdateStockFlagStateRunnable(stkItem, rootView));
    }

    @Override
    protected SpeedOrderInfoView createOrderInfoView() {
        return new SpeedOrderBottomInfoView(getContext());
    }

    /**
     * Combines the account, item, price and OSF selection fields into OrderHandlerParams. It adds
     * an OSFOrderExecutor.OrderParams holding the day-trade flag, price type, price and volume.
     */
    @Override
    protected OrderHandlerParams createOrderParams(UserInfo userInfo, STKItem stkItem, Price checkedPrice, int checked, int buySell, boolean isCancelMode) {
        SpeedOrderMarket market = SpeedOrderMarket.findType(stkItem.marketType);

        OrderHandlerParams orderHandlerParams = new OrderHandlerParams(userInfo, getCurrentAccountDetail(), stkItem, checkedPrice, market);
        orderHandlerParams.osfTradeMarket = tradeMarketInfo;
        orderHandlerParams.osfMarketSubItem = currentProductItem;
        orderHandlerParams.osfItemInfo = currentOsfItem;

        // Codes 1 and 2 go out as side B, and any other code as S.
        String bsMode =buySell == 1 || buySell == 2 ? "B" : "S";

        orderHandlerParams.bsMode = bsMode;
        if (isCancelMode) {
            // In cancel mode, checked indexes the comma lists, so contracts "N1,N2,N3" with
            // checked 1 give "N2". An index past the end throws.
            String netno = speedOrderHelper.getAllDelContracts(bsMode, checkedPrice).split(",")[checked];
            orderHandlerParams.netnos = netno;

            // XXX 刪單需要使用不同的參數
            if (checkedPrice == null) {
                // Without a price, the delete parameters come from all orders on that side; with a
                // price, from that price level.
                orderHandlerParams.deleteParam = speedOrderHelper.getAllDeleteParams(orderHandlerParams.bsMode).split(",")[checked];
            } else {
                orderHandlerParams.deleteParam = checkedPrice.getDeleteParams(orderHandlerParams.bsMode).split(",")[checked];
            }
        }

        OSFOrderExecutor.OrderParams condition = new OSFOrderExecutor.OrderParams();
        condition.dayTrade = conditionView4.isDayTrade() ? "Y": "N";
        condition.priceType = selectedPriceTypeName;
        condition.price = checkedPrice;
        // checked is also written as the order volume.
        condition.orderVolume = String.valueOf(checked);
        condition.tradeCode = "";

        orderHandlerParams.osfOrderParams = condition;

        return orderHandlerParams;
    }

    /**
     * Routes the text through code 23, so it appears as both a dialog and a toast, and handler
     * clears active.
     */
    public void showErrorMessage(String errorMessage) {
        handler.sendMessage(handler.obtainMessage(23, errorMessage));
    }

    @Override
    protected String getScreenLockKey() {
        // The current contract code serves as the screen lock key.
        return currentCode;
    }

    /**
     * Gives a full order summary when a price is present and the action is not KTS; otherwise a
     * short summary of the cancellable lots.
     */
    @Override
    protected String buildConfirmMessage(STKItem stkItem, Price orderDefaultPrice, int buySell, int counts, boolean isKTS) {
        StringBuffer sb = new StringBuffer();

        // The full form reads currentProductItem.cName, so a product must already be resolved.
        if (orderDefaultPrice != null && !isKTS) {
            sb.append("確認下列下單資料：");
            sb.append("\r\n");
            sb.append("帳　號：");
            sb.append(getAccountShowName());
            sb.append("\r\n");
            sb.append("交易所：");
            sb.append(tradeMarketName);
            sb.append("\r\n");
            sb.append("商　品：");
            sb.append(currentProductItem.cName);
            sb.append("\r\n");
            sb.append("履約月：");
            sb.append(date);
            sb.append("\r\n");
            sb.append(getBuySellLabel(buySell, isKTS));
            sb.append("\r\n");
            sb.append("類別：");
            sb.append(selectedPriceTypeName);
            sb.append("\r\n");
            sb.append("價格：");
            sb.append(orderDefaultPrice.display);
            sb.append("\r\n");
            sb.append("數量：");
            sb.append(counts);
            sb.append("口");
            sb.append("\r\n");
        } else {

            // In the short form only buySell 2 counts as buy, so 4 gives 賣出 and side S.
            String label = buySell == 2 ? "買進" : "賣出";
            String b_s = buySell == 2 ? "B" : "S";
            sb.append(stkItem.name);
            sb.append("　");
            sb.append(label);
            sb.append("　");
            int totalOrderVolume = speedOrderHelper.getOrderReportData().getOrderVolume(b_s);
            int totalDealVolume = speedOrderHelper.getOrderReportData().getDealVolume(b_s);
            // Cancellable lots are ordered minus dealt on that side; 5 ordered and 2 dealt give 3.
            int cancelAmountVolume = (totalOrderVolume - totalDealVolume);

            if (orderDefaultPrice == null) {
                sb.append("可刪口數");
                sb.append("　");
                sb.append(cancelAmountVolume);
            } else {
                sb.append(orderDefaultPrice.priceValue);
                sb.append("　");
                sb.append("\n");
                sb.append("有效筆數");
                sb.append(totalOrderVolume);
                sb.append("　");
                sb.append("可刪口數");
                sb.append(cancelAmountVolume);
            }

        }

        return sb.toString();
    }

    /**
     * Applies the same six-character trim as buildQueryInfo to currentCode, with the same minimum
     * length.
     */
    @Override
    protected String getTradeTypeCode() {
        String code = currentCode;
        code = code.substring(0, code.length() - 6);
        return code;
    }

    @Override
    protected void initialOrderPage() {

    }

    @Override
    public int getAccountType() {
        return 3;
    }

    @Override
    protected void refreshStockView(STKItem stkItem) {

    }

    /**
     * Every active message is accepted.
     */
    @Override
    protected boolean acceptsActiveMessage(ActiveMessage message) {
        return true;
    }

    /**
     * Default filter that keeps every response; subclasses can override it to drop telegrams
     * before they are parsed.
     */
    protected boolean isTelegramFiltered(TelegramData telegramData) {
        return false;
    }
}
