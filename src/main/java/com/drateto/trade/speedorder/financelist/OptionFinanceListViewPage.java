/*
 * Lets the user pick an option contract from a search window and turns it into a custom-list
 * entry. A selection is stored in currentSearchItem, and its idCode is sent as a quote query with
 * this page as the callback. A successful reply is parsed into an STKItem, while a failed reply or
 * a timeout builds one from the stored selection instead. Either way the item is posted to the
 * handler, which copies the contract fields from currentSearchItem, flags products that
 * checkDelayTradingProduct reports, and passes the entry to onItemAdd.
 */
package com.drateto.trade.speedorder.financelist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.widget.search.OptionSearchWindow;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;

public class OptionFinanceListViewPage extends FinanceListViewPage implements ICallback {
    public OptionFinanceListViewPage(Context context, FinanceListHelper.GeneralFinanceListItem financeListItem, SpeedOrderMarket speedOrderMarket) {
        super(context, financeListItem, speedOrderMarket);
    }

    /**
     * Keeps only what follows the first four characters of the contract date: for "20200123" it
     * appends substring(4, 6) = "01", then the rest, "23". A non-empty input shorter than 6
     * characters makes substring throw StringIndexOutOfBoundsException.
     */
    private String getDisplayDate(String targetDateStr) {
        if (TextUtils.isEmpty(targetDateStr)) {
            return "";
        }

        StringBuilder sbOk = new StringBuilder();
        // 202002 => 02   20200123 => 0123
        sbOk.append(targetDateStr.substring(4, 6));

        if (targetDateStr.length() > 6) {
            sbOk.append(targetDateStr.substring(6));
        }

        return sbOk.toString();
    }

    private STKItem getOptionItem() {
        STKItem ret = new STKItem();
        ret.code = currentSearchItem.idCode;
        // Used when the quote query yields no item. The name joins the product name, display date,
        // a full-width space, strike price and call/put value, all read from currentSearchItem,
        // which must already be set.
        ret.name = currentSearchItem.productName + getDisplayDate(currentSearchItem.contractDate) + "　" + currentSearchItem.contractPrice + currentSearchItem.callPut.getValue();

        return ret;
    }

    private void queryStkItem(String idCode) {
        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(idCode, "012345"), this);
    }

    /**
     * Both callback paths post what 0 with an STKItem, so the list entry is built on the handler's
     * Looper thread, whatever thread runs the callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            STKItem temp = (STKItem) msg.obj;
            // 用temp的code, name建立列表項目
            FinanceListHelper.FinanceListItem optionItem = new  FinanceListHelper.FinanceListItem(temp.code, temp.name, 0);
            optionItem.foProductCode = currentSearchItem.productCode;
            optionItem.foProductName = currentSearchItem.productName;
            optionItem.contractPrice = currentSearchItem.contractPrice;
            optionItem.contractDate = currentSearchItem.contractDate;
            optionItem.callPut = currentSearchItem.callPut == OptionSearchWindow.CallPut.Call ? "C" : "P";

            // 用 foProductCode 判斷是否為全額交割商品
            optionItem.isFullTradeProduct = FinanceListHelper.checkDelayTradingProduct(OptionFinanceListViewPage.this.getContext(), currentSearchItem.productCode,  BestFive.MODE_FO_O);

            String displayName = temp.name;
            // The marker is appended only if it is not already there; otherwise optionItem.name
            // keeps temp.name from the constructor.
            if (optionItem.isFullTradeProduct && !displayName.endsWith("全")) {
                optionItem.name = displayName + "全";
            }

            // 用optionItem 交給 FinanceListViewPage..
            onItemAdd(temp, optionItem);
        }
    };



    /**
     * Written on each selection and read when the reply arrives, so a second selection made before
     * the first reply lands pairs that reply with the newer contract fields.
     */
    private OptionSearchWindow.OptionItem currentSearchItem;

    @Override
    protected void showSearch(OnFinanceListItemSearchListener listener) {
        OptionSearchWindow optionSearciptWindow = new OptionSearchWindow(getContext(), new OptionSearchWindow.OnOptionSearchResult() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onItemSelected(int type, OptionSearchWindow.OptionItem item) {
                currentSearchItem = item;
                String idCode = item.idCode;
                queryStkItem(idCode);
            }
        });

        optionSearciptWindow.show();
    }

    @Override
    public void callback(TelegramData telegramData) {
        if (telegramData.isSuccess()) {
            // Only the first parsed entry is used; an empty list would throw
            // IndexOutOfBoundsException here.
            final STKItem stkItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content)).list.get(0);

            handler.sendMessage(handler.obtainMessage(0, stkItem));
        } else {
            // 用 currentSearchItem 組 STKItem... xxxxx期 某某某[C][P]
            STKItem ret = getOptionItem();
            handler.sendMessage(handler.obtainMessage(0, ret));
        }
    }

    @Override
    public void callbackTimeout() {
        STKItem ret = getOptionItem();
        handler.sendMessage(handler.obtainMessage(0, ret));
    }

}
