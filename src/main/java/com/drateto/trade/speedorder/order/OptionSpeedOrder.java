/*
 * Drives the options page of the speed-order screen. It turns bundle arguments, finance-list picks
 * or search-window picks into the selected option (product code, month, strike, call/put) and into
 * the FOTransData that orders are built from. Three hot keys send account queries (F3083, F3087,
 * F3184) wrapped as WTMSG telegrams. The shared callback parses each reply and posts it to the
 * handler by function ID; the handler clears the active flag and shows a tooltip or an alert.
 * onOrder checks side and volume before calling confirmAndStartOrder, and buildConfirmMessage and
 * createOrderParams read the same shared foTransData, mFOOrderKind and mFOOrderCondition.
 */
package com.drateto.trade.speedorder.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.FOTransData;
import com.drateto.securities.object.TPJsonMyDataTelegram;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.speedorder.F3083;
import com.drateto.securities.tpparser.speedorder.F3087;
import com.drateto.securities.tpparser.speedorder.F3184;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.speedorder.SpeedOrderFragment;
import com.drateto.trade.speedorder.WTMSGTimer;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.helper.StockStateViewHelper;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.SpeedOrderInfoView;
import com.drateto.trade.speedorder.order.executor.FOOrderExecutor;
import com.drateto.trade.speedorder.order.executor.OrderHandlerParams;
import com.drateto.trade.speedorder.widget.FuturesConditionView;
import com.drateto.trade.speedorder.widget.SpeedOrderBottomInfoView;
import com.drateto.trade.speedorder.widget.search.OptionSearchWindow;
import com.drateto.trade.speedorder.widget.tooltip.Tooltip;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class OptionSpeedOrder extends SpeedOrderFragment {
    /**
     * Holds the side letter of the selected option; bundle arguments and finance-list picks store
     * it as given, and the search window stores "C" or "P". buildQueryInfo copies it into the
     * order report query.
     */
    String callPut;            //CALL/PUT
    String contractDate;       //契約月份
    String contractPrice;    //合約價格
    /**
     * Comma-separated entries from the SPEEDORDER_FO_COMMAND property, split in onCreate; the
     * tooltip "more" links pass this array with index 0, 1 or 2 to forwardAccountDetail.
     */
    protected String[] foCommands;
    /**
     * Returned by getTradeTypeCode, so it becomes the market type of hot-key queries and the
     * stockId of order report queries.
     */
    private String productCode;  // 商品代號
    /**
     * Last selected option; supplies the date, strike and call/put of hot-key queries and
     * preselects the search window. Before any selection it is null, and the queries then send
     * empty strings.
     */
    private OptionSearchWindow.OptionItem previousOptionItem;

    boolean dismissTooltip;
    /**
     * Built from the loaded STKItem in onPriceListLoaded; onOrder sets its bsMode and
     * createOrderParams sets its fMarket before attaching it to the order parameters.
     */
    protected FOTransData foTransData;
    com.drateto.securities.object.Message message;
    FuturesConditionView conditionView3;
    private FOOrderExecutor.Condition mFOOrderCondition;
    private FOOrderExecutor.OrderKind mFOOrderKind;

    /**
     * Receives parsed query replies from the callback. Posting through it runs the tooltip and
     * alert code on the handler's looper thread. what 1, 2 and 3 match the three function IDs, and
     * 23 carries an error string.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clears the busy flag on every message, before the lifecycle check, so the hot keys
            // work again even when the fragment has been detached.
            active = false;
            if (!isAdded() || destroyed)
                return;

            switch (msg.what) {
                case 1:
                    //shwoing order information
                    WTmsgParserItem wtmsgpi = (WTmsgParserItem) msg.obj;
                    showFunction1Tooltip(wtmsgpi);
                    break;

                case 2:
                    //shwoing order information
                    wtmsgpi = (WTmsgParserItem) msg.obj;
                    showFunction2Tooltip(wtmsgpi);
                    break;
                case 3:
                    //shwoing order information
                    wtmsgpi = (WTmsgParserItem) msg.obj;
                    showFunction3Tooltip(wtmsgpi);
                    break;
                case 23:
                    String str = (String) msg.obj;
                    DialogUtility.showSimpleAlertDialog(activity, str).show();
                    break;
            }
        }
    };

    /**
     * Uses the ROD/IOC/FOK choice from the condition spinner unless the price is a flag price; for
     * example, a price whose priceValue is "M" gives IOC even when ROD is selected.
     */
    private FOOrderExecutor.Condition getOrderCondition(Price price) {
        FOOrderExecutor.Condition condition = mFOOrderCondition;
        if (isFlagPrice(price)) {    //若是flag價格則強制IOC
            condition = FOOrderExecutor.Condition.IOC;
        }

        return condition;
    }

    private boolean isFlagPrice(Price price) {
        // A null price is never a flag price, so order paths with no price keep the selected
        // condition.
        return price != null && (price.priceValue.equals("M") || price.priceValue.equals("N"));
    }

    /**
     * Builds the transformed contract data for an order. The exchange code list comes from the
     * config property "03_Code" when the market type is "03", and from "04_Code" for any other
     * market type. The year is parsed from the first four characters of the server date-time
     * string.
     */
    private FOTransData setFOTransData(STKItem stkItem) {
        FOTransData foTransData = null;
        String[] exchangeCodes;
        int year;        //目前日期(西元年份)
        String code;

        String option = stkItem.marketType;

        //期貨
        if (option.equals("03")) {
            exchangeCodes = CommonUtility.getConfigProperties(activity).getProperty("03_Code").split(",");
            //選擇權
        } else {
            exchangeCodes = CommonUtility.getConfigProperties(activity).getProperty("04_Code").split(",");
        }

        String dateTime = NetworkManager.getInstance().getServerDateTime();
        year = Integer.parseInt(dateTime.substring(0, 4));

        //if there is a '*' at the beginning of code, we need to remove it
        if (stkItem.code.startsWith("*")) {
            code = stkItem.code.substring(1);
        }else{
            code = stkItem.code;
        }
        foTransData = new FOTransData(code,  stkItem.marketType, exchangeCodes, CommonUtility.getMargin(), year);
        foTransData.setFutureDV(stkItem.futureDV);
        // transformat must run after setFutureDV so that the transformation sees the future value
        // as well as the constructor arguments.
        foTransData.transformat();
        return foTransData;
    }

    @Override
    protected void initialOrderPage() {
        Map<String, String> tmp = TPParameters.getInstance().getO1OTRADE();

        String[] tmpO1SHOW = TPParameters.getInstance().getO1OTRADE_SHOW();
        String firstKey = tmpO1SHOW[0];
        String firstValue = tmp.get(firstKey);
        mFOOrderKind = new FOOrderExecutor.OrderKind(firstKey, firstValue, 0);
        mFOOrderCondition = FOOrderExecutor.Condition.ROD;
    }

    @Override
    protected void bindHotKey1(View v) {
        TextView tv = (TextView) v;
        tv.setText(message.getMessageWithDefaultString("SPEEDORDER_OPTION_HOTKEY1_TITLE", "未平倉查詢"));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                STKItem item = getSTKItem();
                if (item != null) {
                    // The active flag allows only one account query at a time; it stays set until
                    // the handler gets a message or the callback times out.
                    if (active) {
                        ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                    } else {
                        active = true;

                        UserDetailInfo accountDetail = unhiddenAccountList.get(selectedAccountIndex);
                        long timeMargin = NetworkManager.getInstance().getDataTimeMargin();
                        String marketType = getTradeTypeCode();

                        TradeInfo trade = new TradeInfo();
                        trade.setFODATE(previousOptionItem == null ? "" : previousOptionItem.contractDate);
                        trade.setSTPRICE(previousOptionItem == null ? "" : (previousOptionItem.contractPrice));
                        trade.setCAPU(previousOptionItem == null ? "" : previousOptionItem.callPut.getValue());

                        // Builds the F3083 request body, then wraps it with the user ID, branch
                        // and account into a WTMSG telegram, which is sent to TP_SERVER under the
                        // product ID from accInfo.
                        String RealTimeTrade = TPJsonMyDataTelegram.F3083(accountDetail.getBID(), accountDetail.getAC(), timeMargin, marketType, userInfo, trade);
                        String WTMSG = TPTelegram.getWTMSG(userInfo.getID(), accountDetail.getBID(), accountDetail.getAC(), "Y", RealTimeTrade);
                        accountTypeCache = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), WTMSG, getCallback());
                    }
                } else {
                    //空代號警告
                    handler.sendMessage(handler.obtainMessage(23, message.getMessage("SPEEDORDER_EMPTY_CODE")));
                }
            }
        });
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_speedorder_unclose_position), null, null, null);
    }

    @Override
    protected void bindHotKey2(View v) {
        TextView tv = (TextView) v;
        tv.setText(message.getMessageWithDefaultString("SPEEDORDER_OPTION_HOTKEY2_TITLE", "權益數"));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (active) {
                    // 加入提示
                    ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                } else {
                    active = true;
                    final STKItem item = getSTKItem();
                    // Unlike the other hot keys, a missing item is not reported here; it simply
                    // sends the query with flag "0".
                    if (item != null && tradeTimeEnabled) {
                        queryTradeTime(item, productCode, "04", new ICallback() {
                            @Override
                            public void callback(TelegramData telegramData) {
                                if (destroyed) return;
                                // The flag becomes "1" only when the session reply parses, the
                                // trade flag is set and the second field equals "P"; any other
                                // outcome, including a failed reply, sends "0".
                                String flag = "0";
                                if (telegramData.isSuccess()) {
                                    String strResult = ParserTelegram.ParseFQSSpStkTxInfo(telegramData.content);
                                    if (!TextUtils.isEmpty(strResult)) {
                                        fqsSpStkTxFields = strResult.split(",");
                                        if (isTradeFlagSet()) {
                                            // For example, a parsed result whose second field is
                                            // "P" gives fields[1] = "P" and flag "1".
                                            if (fqsSpStkTxFields[1].equals("P"))
                                                flag = "1";
                                            sendEquityQuery(flag);
                                            return;
                                        }
                                    }
                                }
                                sendEquityQuery(flag);
                            }

                            @Override
                            public void callbackTimeout() {
                                // A session lookup timeout still sends the query, using flag "0",
                                // and the toast tells the user that the general order type is used
                                // by default.
                                ToastUtility.showMessage(activity, "無法查詢商品盤別，預設使用一般單!");
                                sendEquityQuery("0");
                            }
                        });
                    } else {
                        sendEquityQuery("0");
                    }
                }
            }
        });
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_speedorder_equity_numbers), null, null, null);
    }

    @Override
    protected void bindHotKey3(View v) {
        TextView tv = (TextView) v;
        tv.setText(message.getMessageWithDefaultString("SPEEDORDER_OPTION_HOTKEY3_TITLE", "沖銷查詢"));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                STKItem item = getSTKItem();
                if (item != null) {
                    if (active) {
                        ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                    } else {
                        active = true;

                        UserDetailInfo accountDetail = unhiddenAccountList.get(selectedAccountIndex);
                        long timeMargin = NetworkManager.getInstance().getDataTimeMargin();
                        String marketType = getTradeTypeCode();

                        TradeInfo trade = new TradeInfo();
                        trade.setFODATE(previousOptionItem == null ? "" : previousOptionItem.contractDate);
                        trade.setSTPRICE(previousOptionItem == null ? "" : (previousOptionItem.contractPrice));
                        trade.setCAPU(previousOptionItem == null ? "" : previousOptionItem.callPut.getValue());

                        String RealTimeTrade = TPJsonMyDataTelegram.F3184(accountDetail.getBID(), accountDetail.getAC(), timeMargin, marketType, userInfo, trade);
                        String WTMSG = TPTelegram.getWTMSG(userInfo.getID(), accountDetail.getBID(), accountDetail.getAC(), "Y", RealTimeTrade);
                        accountTypeCache = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), WTMSG, getCallback());
                    }
                } else {
                    //空代號警告
                    handler.sendMessage(handler.obtainMessage(23, message.getMessage("SPEEDORDER_EMPTY_CODE")));
                }
            }
        });
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_speedorder_offset), null, null, null);
    }

    @Override
    protected String[] parseArguments(Bundle args) {
        bundleStockCodes = null;
        bundleStockCodes = args.getStringArray("FODATA");
        if (bundleStockCodes != null) {
            productCode = bundleStockCodes[0];    //商品代號
            String strikePrice = bundleStockCodes[2];    //交易價格
            String month = bundleStockCodes[1];    //交易月份
            String type = bundleStockCodes[3];    //call,put
            currentCode = TradeHelper.getFullOptionIdCode(productCode, strikePrice, month, type);
            // 選擇權要補上*
            tradeTimeEnabled = isFoProduct(productCode, BestFive.MODE_FO_O);
            // Trade-time products get a leading "*" unless the ID already has one, which keeps the
            // prefix from being doubled. Other products keep the plain ID.
            if (tradeTimeEnabled && !currentCode.startsWith("*")) {
                currentCode = "*" + currentCode;
            }
            previousOptionItem = new OptionSearchWindow.OptionItem();
            previousOptionItem.productCode = productCode;    //商品代號
            previousOptionItem.contractPrice = strikePrice;    //交易價格
            previousOptionItem.contractDate = month;    //交易月份
            // Only "C", in either case, maps to Call; every other type value, including an empty
            // one, maps to Put.
            previousOptionItem.callPut = type.equalsIgnoreCase("C") ? OptionSearchWindow.CallPut.Call : OptionSearchWindow.CallPut.Put;    //call,put
            previousOptionItem.idCode = currentCode;

            callPut = type;            //CALL/PUT
            contractDate = month;       //契約月份
            contractPrice = strikePrice;    //合約價格
        }
        return bundleStockCodes;
    }

    @Override
    protected void onPriceListLoaded(STKItem stkItem, List<Price> priceList) {
        foTransData = setFOTransData(stkItem);
        tradeTimeEnabled = isFoProduct(foTransData.productCode, BestFive.MODE_FO_O);
        if (attached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    conditionView3.changeTradeType(0);
                    conditionView3.changeOrderType(0);
                }
            });
        }
    }

    @Override
    protected void loadProduct(String productCode) {
        // The reply goes to this fragment, which is passed as the telegram callback.
        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTKFull(productCode), this);
    }

    @Override
    protected void onProductLoaded(STKItem item) {
        // Records the product code in SpeedOrderHelper's static tick market type; an empty code
        // leaves the previous value in place.
        if (!TextUtils.isEmpty(productCode)) {
            SpeedOrderHelper.tickFuturesOptionMarketType = productCode;
        }
    }

    /**
     * Subclasses can override this to route hot-key and equity replies to a different callback.
     */
    protected ICallback getCallback() {
        return callback;
    }

    /**
     * Order types 1 and 2 are buy and every other type is sell. For example, 2 with isDelete set
     * gives "刪單(買)" and 3 without it gives "賣".
     */
    protected String getBuySellLabel(int orderType, boolean isDelete) {
        String prefix;
        if (orderType == 1 || orderType == 2) {
            prefix = "買";
        } else {
            prefix = "賣";
        }
        return isDelete ? "刪單(" + prefix + ")" : prefix;
    }

    /**
     * Builds the F3087 body with the given market flag for the selected account and sends it as a
     * WTMSG telegram. The reply reaches the handler as what 2. It does not touch the active flag;
     * the callers set it.
     */
    protected void sendEquityQuery(String flag) {
        UserDetailInfo accountDetail = unhiddenAccountList.get(selectedAccountIndex);
        long timeMargin = NetworkManager.getInstance().getDataTimeMargin();
        String equityTelegramBody = TPJsonMyDataTelegram.F3087(accountDetail.getBID(), accountDetail.getAC(), timeMargin, flag, userInfo);
        String equityQuery = TPTelegram.getWTMSG(userInfo.getID(), accountDetail.getBID(), accountDetail.getAC(), "Y", equityTelegramBody);
        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), equityQuery, getCallback());
    }

    /**
     * Shows the two F3083 rows in a popup anchored to the first hot key. The popup is the real
     * screen width minus 50 pixels wide and as tall as its content.
     */
    protected void showFunction1Tooltip(WTmsgParserItem wtmsgpi) {
        if (!isAdded() || destroyed)
            return;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(metrics);
        int width = metrics.widthPixels;

        //F3083(Button01)
        if (tooltip != null && dismissTooltip)
            tooltip.dismiss();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.speedorder_accounts_fo_function1, null);
        view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardAccountDetail(foCommands, 0);
            }
        });

        View rootView1 = rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section);
        TextView hotkey_btn = (TextView) rootView1.findViewById(R.id.speedorder_top_hotkey1);

        TextView r1c2 = view.findViewById(R.id.tetxview_r1c2);
        TextView r1c3 = view.findViewById(R.id.tetxview_r1c3);
        TextView r1c4 = view.findViewById(R.id.tetxview_r1c4);
        TextView r1c5 = view.findViewById(R.id.tetxview_r1c5);

        TextView r2c2 = view.findViewById(R.id.tetxview_r2c2);
        TextView r2c3 = view.findViewById(R.id.tetxview_r2c3);
        TextView r2c4 = view.findViewById(R.id.tetxview_r2c4);
        TextView r2c5 = view.findViewById(R.id.tetxview_r2c5);

        r1c5.setTextColor(activity.getResources().getColor(R.color.white));
        r2c5.setTextColor(activity.getResources().getColor(R.color.white));

        // Despite its name, this counter is the row index: row 0 fills the first line and row 1
        // fills the second.
        int columns = 0;
        // With no rows the popup still opens, showing the layout's default cell text.
        if (wtmsgpi.getCount() > 0) {
            F3083.F3083Item f3083Item0Cat = (F3083.F3083Item) wtmsgpi.getRowItem(columns++);
            r1c2.setText(speedOrderHelper.formatNumber(f3083Item0Cat.D31));
            r1c3.setText(speedOrderHelper.formatNumber(f3083Item0Cat.DAT));
            r1c4.setText(speedOrderHelper.formatNumber(f3083Item0Cat.D35));
            r1c5.setText(speedOrderHelper.formatNumber(f3083Item0Cat.D42));
            // Colors the last cell by the sign or value of the raw field rather than by the
            // formatted text.
            speedOrderHelper.setTextColor(r1c5, f3083Item0Cat.D42);

            f3083Item0Cat = (F3083.F3083Item) wtmsgpi.getRowItem(columns);
            r2c2.setText(speedOrderHelper.formatNumber(f3083Item0Cat.D31));
            r2c3.setText(speedOrderHelper.formatNumber(f3083Item0Cat.DAT));
            r2c4.setText(speedOrderHelper.formatNumber(f3083Item0Cat.D35));
            r2c5.setText(speedOrderHelper.formatNumber(f3083Item0Cat.D42));
            speedOrderHelper.setTextColor(r2c5, f3083Item0Cat.D42);
        }

        tooltip = showPopupTooltip(view, hotkey_btn, width - 50, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /*
    查詢權益數
     */
    protected void showFunction2Tooltip(WTmsgParserItem wtmsgpi) {
        if (!isAdded() || destroyed)
            return;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(metrics);
        int width = metrics.widthPixels;

        if (tooltip != null && dismissTooltip)
            tooltip.dismiss();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.speedorder_accounts_fo_function2, null);
        view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardAccountDetail(foCommands, 1);
            }
        });
        View rootView1 = rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section);
        TextView hotkey_btn = (TextView) rootView1.findViewById(R.id.speedorder_top_hotkey2);

        if (wtmsgpi.getCount() > 0) {
            TextView r1c1_1 = view.findViewById(R.id.tetxview_r1c1_1);
            TextView r1c1_2 = view.findViewById(R.id.tetxview_r1c1_2);
            TextView r1c2 = view.findViewById(R.id.tetxview_r1c2);
            TextView r1c3 = view.findViewById(R.id.tetxview_r1c3);
            TextView r1c4 = view.findViewById(R.id.tetxview_r1c4);
            TextView r1c5 = view.findViewById(R.id.tetxview_r1c5);
            F3087.F3087Item item = (F3087.F3087Item) wtmsgpi.getRowItem(0);
            r1c1_1.setText(speedOrderHelper.formatString(item.D20));
            r1c1_2.setText(speedOrderHelper.formatString(item.getCurrencyName()));
            r1c2.setText(speedOrderHelper.formatNumber(item.D82));
            r1c3.setText(speedOrderHelper.formatNumber(item.DAU));
            r1c4.setText(speedOrderHelper.formatNumber(item.D84));
            r1c5.setText(speedOrderHelper.formatNumber(item.D77));
        }

        tooltip = showPopupTooltip(view, hotkey_btn, width - 50, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public OptionSearchWindow.OptionItem getOptionItem() {
        return previousOptionItem;
    }

    @Override
    public SpeedOrderMarket getPageMarketType() {
        return SpeedOrderMarket.TW_OPTIONS;
    }

    /*
    查詢沖銷資訊
     */
    protected void showFunction3Tooltip(WTmsgParserItem wtmsgpi) {
        if (!isAdded() || destroyed)
            return;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(metrics);
        int width = metrics.widthPixels;

        if (tooltip != null && dismissTooltip)
            tooltip.dismiss();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.speedorder_accounts_fo_function3, null);
        view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardAccountDetail(foCommands, 2);
            }
        });
        View rootView1 = rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section);
        TextView hotkey_btn = rootView1.findViewById(R.id.speedorder_top_hotkey3);

        TextView r1c1 = view.findViewById(R.id.tetxview_r1c1);
        TextView r1c2 = view.findViewById(R.id.tetxview_r1c2);
        TextView r1c3 = view.findViewById(R.id.tetxview_r1c3);

        int totalCount = wtmsgpi.getCount();
        if (totalCount > 0) {
            /*
            加總各筆資料
            口數合計 = ∑D32
            未沖銷損益 = ∑D45
            未實現損益 = ∑DAV
             */
            BigDecimal d32_total = new BigDecimal("0");
            BigDecimal d45_total = new BigDecimal("0");
            BigDecimal dav_total = new BigDecimal("0");
            for(int i =0 ;i < totalCount ; i++){
                F3184.F3184Item item = (F3184.F3184Item)wtmsgpi.getRowItem(i);
                // Empty fields count as zero so that BigDecimal does not throw on an empty string.
                // A non-numeric value still throws NumberFormatException.
                String d32 = (TextUtils.isEmpty(item.D32)) ? "0" : item.D32;
                String d45 = (TextUtils.isEmpty(item.D45)) ? "0" : item.D45;
                String dav = (TextUtils.isEmpty(item.DAV)) ? "0" : item.DAV;
                // BigDecimal keeps the sums exact; for example, rows with D45 values "100" and
                // "-30.5" total "69.5" with no rounding error.
                d32_total = d32_total.add(new BigDecimal(d32));
                d45_total = d45_total.add(new BigDecimal(d45));
                dav_total = dav_total.add(new BigDecimal(dav));
            }

            // toPlainString avoids exponent notation. The count total is shown raw, while the two
            // profit totals are formatted and colored by sign.
            r1c1.setText(d32_total.toPlainString());
            r1c2.setText(speedOrderHelper.formatNumber(d45_total.toPlainString()));    //未沖銷損益
            speedOrderHelper.setTextColor(r1c2, d45_total.toPlainString());
            r1c3.setText(speedOrderHelper.formatNumber(dav_total.toPlainString()));    //未實現損益
            speedOrderHelper.setTextColor(r1c3, dav_total.toPlainString());
        }

        tooltip = showPopupTooltip(view, hotkey_btn, width - 50, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    protected Tooltip showPopupTooltip(View view, View tag, int width, int height) {
        // Wrapper that lets subclasses change how the popup is created; the result is stored as
        // the current tooltip.
        return showTooltip(activity, view, tag, width, height);
    }

    @Override
    protected void refreshStockView(STKItem item) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StockStateViewHelper.updateStockFlagState(rootView.findViewById(R.id.stock_state_layout), item);
                rootView.findViewById(R.id.speedorder_function).invalidate();
                rootView.findViewById(R.id.speedorder_function).requestLayout();
            }
        });

    }

    @Override
    protected View createConditionView() {
        conditionView3 = new FuturesConditionView(getContext(), speedOrderHelper);
        conditionView3.setOnTradeTypeSelectListener(new FuturesConditionView.OnTradeTypeSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id, FOOrderExecutor.OrderKind kind) {
                mFOOrderKind = kind;
            }
        });
        conditionView3.setOnOrderTypeSelectListener(new FuturesConditionView.OnOrderTypeSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions 0, 1 and 2 map to ROD, IOC and FOK; any other position leaves
                // the current condition unchanged.
                switch (position) {
                    case 0:
                        mFOOrderCondition = FOOrderExecutor.Condition.ROD;
                        break;
                    case 1:
                        mFOOrderCondition = FOOrderExecutor.Condition.IOC;
                        break;
                    case 2:
                        mFOOrderCondition = FOOrderExecutor.Condition.FOK;
                        break;
                }
            }
        });
        return conditionView3;
    }

    @Override
    protected WTMSGTimer.ODReportQueryInfo buildQueryInfo(STKItem item) {
        WTMSGTimer.ODReportQueryInfo queryInfo = new WTMSGTimer.ODReportQueryInfo();
        queryInfo.stockId = getTradeTypeCode();
        queryInfo.date = contractDate;
        queryInfo.capu = callPut;
        queryInfo.stPrice = contractPrice;
        queryInfo.fMarket = "0";
        return queryInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing property splits the empty default into one empty entry, not into an empty
        // array.
        foCommands = configProperties.getProperty("SPEEDORDER_FO_COMMAND", "").split(",");
        message = com.drateto.securities.object.Message.getInstance();
        // Runs after message is assigned, and sets the default order kind and condition before any
        // order can read them.
        initialOrderPage();
    }

    @Override
    public void onFinanceListItemSelected(STKItem item, FinanceListHelper.FinanceListItem financeItem) {
        productCode = SpeedOrderHelper.tickFuturesOptionMarketType = financeItem.foProductCode;
        contractDate = financeItem.contractDate;
        contractPrice = financeItem.contractPrice;
        callPut = financeItem.callPut;
        previousOptionItem = OptionSearchWindow.OptionItem.transfer(financeItem);
        super.onFinanceListItemSelected(item, financeItem);
    }

    @Override
    public boolean onOrder(STKItem item, Price price, int orderType) {
        // Any exception, such as a non-numeric order count from parseInt or a foTransData that is
        // still null, is printed and turned into a false return.
        try{
            if(item == null){
                DialogHelper.showAlertDialog(getActivity(), "請選擇商品");
                return false;
            }

            if (this.viewReady) {
                return false;
            }

            if (!checkCertificate()) {
                return false;
            }

            boolean isDelete = ((orderType == 4) || (orderType == 2));
            // The volume limit is read from the options market setting; 0 means no limit.
            int maxOrderCount = getMaxOrderVolume(SpeedOrderMarket.TW_OPTIONS);
            int orderVolume = Integer.parseInt(getOrderCounts());
            boolean isBuy = ((orderType == 1) || (orderType == 2));
            foTransData.bsMode = isBuy ? "B" : "S";

            if (!isDelete) {    // 下單
                // For example, with a limit of 10 an order for 12 lots shows the over-limit alert
                // and returns false.
                if (maxOrderCount != 0 && orderVolume > maxOrderCount) {
                    String errorMessage = ACCInfo.getInstance().getMessage("SPEEDORDER_ERROR_OVER_MAX_TOTAL_COUNTS", String.valueOf(maxOrderCount));
                    DialogHelper.showAlertDialog(getActivity(), errorMessage);
                    return false;
                }
            } else {    // 刪單
                // A delete replaces the typed volume: with a price it uses the amount still
                // cancelable at that price for the side; without a price it uses the side's total
                // volume from the order report.
                if(price != null){
                    orderVolume = price.getCancelableAmount(foTransData.bsMode);
                }
                else {
                    orderVolume = speedOrderHelper.getOrderReportData().getOrderVolume(foTransData.bsMode);
                }
            }

            confirmAndStartOrder(item, price, orderType, orderVolume, isDelete);
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void openSearchPanel(final String lastCharacters) {
        OptionSearchWindow w = new OptionSearchWindow(this.getContext(), new OptionSearchWindow.OnOptionSearchResult() {
            @Override
            public void onItemSelected(int which, OptionSearchWindow.OptionItem item) {
                STKItem currentItem = getSTKItem();
                tradeTimeEnabled = isFoProduct(item.productCode, BestFive.MODE_FO_O);
                // The "*" is added before comparing with the current code, so a trade-time product
                // compares in the same form that parseArguments produced.
                if(tradeTimeEnabled){
                    item.idCode = "*" + item.idCode;
                }
                if (currentItem != null) {
                    // Picking the option already shown cancels the search. Picking a different one
                    // first deregisters order pushes for the old code.
                    if (currentItem.code.equals(item.idCode)) {
                        onSearchCancel();
                        return;
                    } else  {
                        deRegisterPushOrder();
                    }
                }

                previousOptionItem = item;
                productCode = item.productCode;
                contractDate = item.contractDate;
                contractPrice = item.contractPrice;
                callPut = item.callPut == OptionSearchWindow.CallPut.Call ? "C" : "P";
                speedOrderHelper.tickFuturesOptionMarketType = item.productCode;
                // Fields are assigned before loadProduct so that the reply is handled with the new
                // option state.
                loadProduct(item.idCode);
            }

            @Override
            public void onCancel() {

            }
        });
        w.show();
        // The default item is set after show, and only when an option has been selected before.
        if (previousOptionItem != null) {
            w.setDefaultOptionItem(previousOptionItem);
        }
    }

    @Override
    public void pushStockData(STKItem item) {
        // Push updates redraw the stock flag state on the UI thread.
        activity.runOnUiThread(new UpdateStockFlagStateRunnable(item, rootView));
    }

    @Override
    protected SpeedOrderInfoView createOrderInfoView() {
        return new SpeedOrderBottomInfoView(getContext());
    }

    @Override
    protected OrderHandlerParams createOrderParams(UserInfo userInfo, STKItem item, Price price, int index, int orderType, boolean isDelete) {
        OrderHandlerParams params;
        SpeedOrderMarket market = SpeedOrderMarket.findType(item.marketType);
        params = new OrderHandlerParams(userInfo, getCurrentAccountDetail(), item, price, market);
        params.transData = foTransData;
        params.bsMode = (orderType == 1 || orderType == 2) ? "B" : "S";
        // fMarket is "1" only for trade-time products whose session fields are set with "P" as the
        // second field; otherwise it is "0". It is written to the shared foTransData as well as
        // passed through params.
        if(tradeTimeEnabled && isTradeFlagSet()) {
            String flag = "0";
            if(fqsSpStkTxFields[1].equals("P"))
                flag = "1";
            foTransData.fMarket = flag;
        }else {
            foTransData.fMarket = "0";
        }

        if (isDelete) {        //delete

            //decide which delete contract number will be deleted.
            String netnosSet = speedOrderHelper.getAllDelContracts(params.bsMode, price);
            // Both lists are comma-separated and indexed by position; for example, with netnos
            // "A1,A2" and index 1 the order deletes "A2". An index past the end throws
            // ArrayIndexOutOfBoundsException.
            String[] netnos = netnosSet.split(",");
            params.netnos = netnos[index];

            // Without a price the delete parameters come from all of the side's orders; with a
            // price they come from that price level.
            if (price == null) {
                String deleteParamsSet = speedOrderHelper.getAllDeleteParams(params.bsMode);
                String[] deleteParams = deleteParamsSet.split(",");
                params.deleteParam = deleteParams[index];
            } else {
                String deleteParamsSet = price.getDeleteParams(params.bsMode);
                String[] deleteParams = deleteParamsSet.split(",");
                params.deleteParam = deleteParams[index];
            }
        }

        params.foOrderCondition = this.getOrderCondition(price);
        params.foOrderKind = this.mFOOrderKind;
        return params;
    }

    public void showErrorMessage(String errStr) {
        // Routed through the handler so the alert is shown there, and so the busy flag is cleared
        // by the same message.
        handler.sendMessage(handler.obtainMessage(23, errStr));
    }

    @Override
    protected String getScreenLockKey() { return currentCode; }

    @Override
    protected String buildConfirmMessage(STKItem item, Price price, int orderType, int amount, boolean isDelete) {
        StringBuffer sb = new StringBuffer();
        if (price != null && !isDelete) {
            sb.append("確認下列下單資料：");
            sb.append("\r\n");
            sb.append("帳號：");
            sb.append(getAccountShowName());
            sb.append("\r\n");
            sb.append("商品：");
            sb.append(item.name);
            sb.append("\r\n");
            sb.append("月份：");
            sb.append(foTransData.contractDate);
            sb.append("\r\n");
            sb.append("買賣：");
            sb.append(getBuySellLabel(orderType, isDelete));
            sb.append("\r\n");
            sb.append("條件：");
            // Uses the effective condition, so a flag price shows IOC even when another condition
            // is selected.
            sb.append(getOrderCondition(price).name());
            sb.append("\r\n");
            sb.append("倉別：");
            sb.append(mFOOrderKind.name);
            sb.append("\r\n");
            sb.append("價格：");
            sb.append(price.display);
            sb.append("\r\n");
            sb.append("數量：");
            sb.append(amount);
            sb.append("口");
            sb.append("\r\n");
        } else {    // 全部刪單
            // Only order type 2 counts as a buy here; every other type shows sell with side "S".
            String verb = orderType == 2 ? "買進" : "賣出";
            String bs = orderType == 2 ? "B" : "S";
            sb.append(item.name);
            sb.append("　");
            sb.append(verb);
            sb.append("　");
            int size = 0;
            if (price != null) {
                sb.append(price.priceValue);
                sb.append("\n");
                // The count of orders is taken from the price level's delete contracts, or from
                // the number of comma-separated entries in all of the side's delete parameters.
                size = price.getDeleteContractCounts(bs);
            } else {
                String deleteParams = speedOrderHelper.getAllDeleteParams(bs);
                size = deleteParams.split(",").length;
            }
            sb.append("有效筆數");
            sb.append(size);
            sb.append("　");
            sb.append("可刪口數");
            sb.append(amount);
        }
        return sb.toString();
    }

    @Override
    protected String getTradeTypeCode() {
        return productCode;
    }

    @Override
    protected boolean acceptsActiveMessage(ActiveMessage message) {
        // 帶有第二代碼的推播不處理
        if(!TextUtils.isEmpty(message.detail.idCode2)){
            return false;
        }
        return true;
    }

    @Override
    public int getAccountType() {
        return 1;
    }

    /**
     * Hook checked before parsing: an override returning true drops the reply, and the busy flag
     * is then not cleared by any message.
     */
    protected boolean isCallbackIgnored(TelegramData telegramData) {
        return false;
    }

    private ICallback callback = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            // Parses successful replies and sends each known function ID to the handler. A failed
            // parse shows "(retCode)errMsg", and a failed telegram shows
            // "(peterCode,gatewayCode)message".
            if (destroyed) return;
            if(isCallbackIgnored(telegramData))
                return;
            if (telegramData.isSuccess()) {
                TPTelegramData tpTelegramData = TPParse.parseTelegram(activity, telegramData);
                String funcID = tpTelegramData.funcID;
                WTmsgParserItem wtmsgpi = tpTelegramData.wTmsgParserItem;

                if (!wtmsgpi.isSuccess()) {
                    String str;
                    str = "(" + wtmsgpi.retCode + ")" + wtmsgpi.errMsg;
                    showErrorMessage(str);
                    return;
                }
                // Only F3083, F3087 and F3184 are posted; a successful reply with any other
                // function ID posts nothing.
                if (funcID.equals("F3083"))
                    handler.sendMessage(handler.obtainMessage(1, wtmsgpi));
                else if (funcID.equals("F3087") )
                    handler.sendMessage(handler.obtainMessage(2, wtmsgpi));
                else if (funcID.equals("F3184"))
                    handler.sendMessage(handler.obtainMessage(3, wtmsgpi));
            } else {
                showErrorMessage("(" + telegramData.peterCode + "," + telegramData.gatewayCode + ")" + telegramData.message);

            }
        }

        @Override
        public void callbackTimeout() {
            // A timeout shows a toast and clears the busy flag; it posts nothing to the handler.
            active = false;
            ToastUtility.showMessage(activity, "查詢帳務功能逾時");
        }
    };
}
