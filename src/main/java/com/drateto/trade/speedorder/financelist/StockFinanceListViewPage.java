/*
 * Adds stocks to the custom list after checking that their market and type allow speed ordering.
 * The search page is opened through the context, which must implement IFunction, and each picked
 * item is screened on its marketType and Type. If both fields are present and accepted, a full STK
 * query is sent, and callback re-checks the parsed reply before posting what 1 to add it. If
 * either field is missing, the item is added at once through the listener. Rejections, error text
 * and timeouts all post what 0, which shows an alert.
 */
package com.drateto.trade.speedorder.financelist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;

public class StockFinanceListViewPage extends FinanceListViewPage implements ICallback {

    public StockFinanceListViewPage(Context context, FinanceListHelper.GeneralFinanceListItem financeListItem, SpeedOrderMarket speedOrderMarket) {
        super(context, financeListItem, speedOrderMarket);
    }

    /**
     * Kept from the latest showSearch call because the asynchronous reply in callback and the
     * handler's what 1 branch need it after onStkItem has returned.
     */
    OnFinanceListItemSearchListener searchListener = null;

    /**
     * 搜尋結果缺少市場別或類別資料時設定，此時直接加入自定列表，不再發送GETSTK查詢
     */
    boolean needFullQuery = false;
    /**
     * what 0 carries a String for an alert dialog and what 1 an STKItem to add; routing both
     * through the handler keeps dialogs and list changes on its Looper thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String message = (String) msg.obj;
                DialogUtility.showSimpleAlertDialog(StockFinanceListViewPage.this.getContext(), message).show();
            } else if (msg.what == 1) {
                STKItem stkItem = (STKItem) msg.obj;
                FinanceListHelper.FinanceListItem stockItem = new FinanceListHelper.FinanceListItem(stkItem.code, stkItem.name, 0);
                searchListener.onItemAdd(stkItem, stockItem);
            }
        }
    };

    /**
     * Accepts market "01" or "02", rejects type "ZZ" in any market, and rejects type "0G" only in
     * market "01": ("02", "0G") passes, while ("01", "0G") fails. A null marketType or type throws
     * NullPointerException.
     */
    public static boolean isSupportStock(STKItem item, String marketType, String type) {
        boolean isSupportedMarket = marketType.equals("01") || marketType.equals("02");
        boolean isExcludedType = marketType.equals("01") && type.equals("0G");
        boolean isUnsupportedType = type.equals("ZZ");
        return isSupportedMarket && !isExcludedType && !isUnsupportedType;
    }

    @Override
    protected void showSearch(OnFinanceListItemSearchListener listener) {
        searchListener = listener;
        ((IFunction) getContext()).openSearchPage(new CommonSearchInterface() {
            @Override
            public boolean onStkItem(STKItem stkItem, SpPdasn2sid2Detail spPdasn2sid2Detail, int group) {
                // 判斷是否可以加入自定列表
                boolean canAdd = true;
                // Reset for each result, since the field outlives a single search.
                needFullQuery = false;

                // 市場別不支援閃電下單
                if (!TextUtils.isEmpty(spPdasn2sid2Detail.marketType)) {
                    // Only "01" and "02" get past this check; an empty marketType skips it and
                    // forces the direct add path.
                    if (spPdasn2sid2Detail.marketType.equals("06") || (!spPdasn2sid2Detail.marketType.equals("01") && !spPdasn2sid2Detail.marketType.equals("02"))) {
                        canAdd = false;
                    }
                } else {
                    needFullQuery = true;
                }

                if (canAdd && !TextUtils.isEmpty(spPdasn2sid2Detail.marketType) && !TextUtils.isEmpty(spPdasn2sid2Detail.Type)) {
                    canAdd = isSupportStock(stkItem, spPdasn2sid2Detail.marketType, spPdasn2sid2Detail.Type);
                } else {
                    // Also reached when canAdd is already false, but the !canAdd branch below is
                    // tested first, so the rejection still wins. Example: marketType "02" with an
                    // empty Type keeps canAdd true and sets needFullQuery, and the item is added
                    // with no query.
                    needFullQuery = true;
                }

                if (!canAdd) {
                    String message = "此商品不提供閃電下單";
                    handler.sendMessage(handler.obtainMessage(0, message));
                    return false;
                } else if (!needFullQuery) {
                    // This page is the callback; the item is added only later, when callback finds
                    // the reply acceptable.
                    PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTKFull(stkItem.code), StockFinanceListViewPage.this);
                    return true;
                } else {
                    if (listener != null) {
                        FinanceListHelper.FinanceListItem stockItem = new FinanceListHelper.FinanceListItem(stkItem.code, stkItem.name, 0);
                        listener.onItemAdd(stkItem, stockItem);
                    }
                }

                return true;
            }

            @Override
            public void onStkItem(STKItem stkItem, int i) {

            }
        }, "", 6);
    }

    @Override
    public void callback(TelegramData telegramData) {
        if (telegramData.isSuccess()) {
            TPTelegramData tpContent = TPParse.parseTelegram(getContext(), telegramData);
            String funcName = tpContent.funcID;
            boolean isSuccess = tpContent.isSuccess();

            // Two success checks apply: the transport result, and the parsed reply's own status
            // with function ID GETSTK, compared ignoring case. Any other reply, including a failed
            // one, shows nothing.
            if (isSuccess && funcName.equalsIgnoreCase("GETSTK")) {
                STKItem temp = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content)).list.get(0);

                // 判斷是否可加入自定列表
                if (!TextUtils.isEmpty(temp.error)) {
                    String message = temp.error;
                    handler.sendMessage(handler.obtainMessage(0, message));
                } else if (isSupportStock(temp, temp.marketType, temp.type)) {
                    // The handler calls searchListener without a null check of its own, so the
                    // post is skipped when no listener was stored.
                    if (searchListener != null) {
                        handler.sendMessage(handler.obtainMessage(1, temp));
                    }
                } else {
                    String message = "此商品不提供閃電下單";
                    handler.sendMessage(handler.obtainMessage(0, message));
                }
            }
        }
    }

    @Override
    public void callbackTimeout() {
        String message = "查詢商品資料逾時，無法判斷商品是否可加入自定列表清單。";
        handler.sendMessage(handler.obtainMessage(0, message));
    }
}
