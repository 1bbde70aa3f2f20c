package com.drateto.function.classical;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.FinanceListExpanableListView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FinanceListManagerViewPager extends BaseFragment implements
        ClassicalFinanceInterface, ITradeNotification {

    protected ArrayList<View> pageViews;

    protected String[] columnKeys;

    // column title tag
    protected String titleTag;

    protected boolean isQuerying;

    String gid;

    String myStocks;

    private Bundle mPosition, mPositionTW;

    private String[] mPositionList;

    // 原始商品清單
    private String[] originalPositionList;

    private ArrayList<STKItem> mSortData;

    protected int currentPage;

    protected IObserver marketObserver;

    private SoundPlayV3 mSoundPlay;

    private ArrayList<STKItem> mSoundData;

    String[] mGidArray;

    protected int iconSize;

    private String[][] matketStocks;

    private Bundle mCustomItemData;

    private String marketType;

    protected int pendingCount;

    protected boolean isPullDownEnabled, errorTextHidden;

    protected boolean hasReceivedData;

    boolean canPush;

    private Handler handlerQueryData;

    /* Save current position and y. */
    protected int firstVisibleGroup;
    protected int firstVisibleChild;

    protected ArrayList<STKItem> stockItems;

    protected ArrayList<STKItem> allItemList;

    private int total = 0, count = 0, totalPage = 0, len = 0, startIndex = 0;

    private boolean isHKQuote, isCNQuote, isUSQuote, isOverSea;

    private String registerMarket;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArray("ColumnName", columnKeys);
        outState.putBundle("PositionTW", mPositionTW);

        outState.putBundle("mCustomItemData", mCustomItemData);
        outState.putBundle("Position", mPosition);

        // mSoundData must stay an ArrayList because putSerializable needs a Serializable value.
        outState.putSerializable("SoundData", mSoundData);

        outState.putInt("scrollYPos", firstVisibleGroup);
        outState.putInt("scrollYTop", firstVisibleChild);

        outState.putBoolean("isTouchName", errorTextHidden);
        outState.putBoolean("enablePullDown", isPullDownEnabled);

        // The sort tap state and the sorted column are saved together so the arrow and order can
        // be restored consistently.
        outState.putInt("titleTapCount", pendingCount);
        outState.putString("titleTag", titleTag);
        outState.putInt("total", total);
        outState.putInt("count", count);
        outState.putInt("len", len);
        outState.putInt("startIndex", startIndex);
        outState.putInt("totalPage", totalPage);

        outState.putBoolean("isUSQuote", isUSQuote);
        outState.putBoolean("isCNQuote", isCNQuote);
        outState.putBoolean("isHKQuote", isHKQuote);
        outState.putBoolean("isOverSea", isOverSea);

        outState.putString("MyStocks", myStocks);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Save the list scroll position: the first visible group index and the pixel offset of its
        // top row, so the view can return to the same place later.
        if (pageViews.get(currentPage).findViewById(R.id.expanablelistview) != null) {
            firstVisibleGroup =
                    ((FinanceListExpanableListView)
                            pageViews.get(currentPage).findViewById(
                                    R.id.expanablelistview)).getFirstVisiblePosition();
            View v =
                    ((FinanceListExpanableListView)
                            pageViews.get(currentPage).findViewById(R.id.expanablelistview))
                            .getChildAt(0);
            // An empty list has no child at index 0, so the offset falls back to 0.
            firstVisibleChild = (v == null) ? 0 : v.getTop();
        }
    }

    protected void queryCustomStock(boolean isFromSubscribe) {
        if (mPositionList != null) {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            matketStocks = publishTelegram.getMarketStocks2(mPositionList, true);

            isQuerying = true;

            int ret = 0;
            // matketStocks rows are [market type, comma-joined codes, sound-loaded flag]; markets
            // with no codes are skipped.
            for (int i = 0; i < matketStocks.length; i++) {
                if (matketStocks[i][1].length() > 0) {
                    // A final copy of the loop index is needed for the anonymous callback to
                    // capture.
                    final int marketIndex;
                    marketIndex = i;
                    ret =
                            publishTelegram.send(
                                    publishTelegram.getServerNameFromMarketType(
                                            matketStocks[marketIndex][0], true),
                                    FunctionTelegram.getInstance().getSTK(
                                            matketStocks[marketIndex][1], null),
                                    new ICallback() {

                                        @Override
                                        public void callback(TelegramData td) {
                                            progressController.dismissProgressDialog();
                                            if (td.gatewayCode == 0
                                                    && td.peterCode == 0) {
                                                STKItemArray stkItemArray =
                                                        ParserTelegram
                                                                .parseSTK(
                                                                        ParserTelegram.ParserType.QUERY,
                                                                        CommonUtility
                                                                                .copyByteArray(td.content));
                                                if (stkItemArray.count > 0) {
                                                    // Sound data loads only once per market: the flag
                                                    // flips to "YES" after the first successful reply in
                                                    // custom mode.
                                                    if (true == matketStocks[marketIndex][2]
                                                            .equalsIgnoreCase("NO")
                                                            && prefs.getBoolean("Custom", false)) {
                                                        mSoundData.clear();
                                                        mSoundData.addAll(stkItemArray.list);
                                                        mSoundPlay.setData(mSoundData);
                                                        matketStocks[marketIndex][2] = "YES";
                                                    }
                                                    // Parsed items go to handlerQueryData so list
                                                    // updates run on the handler's thread, not inside
                                                    // the network callback.
                                                    Message msg = new Message();
                                                    msg.what = 0;
                                                    msg.obj = stkItemArray;
                                                    handlerQueryData.sendMessage(msg);
                                                    try {
                                                        CustomStockUtilityV2
                                                                .saveCustomerListStockInfo(
                                                                        activity,
                                                                        gid, mGidArray,
                                                                        stkItemArray.list);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    hasReceivedData = true;
                                                    // Add the push observer only once, even when several
                                                    // markets reply.
                                                    if (!NetworkManager
                                                            .getInstance()
                                                            .hasObserver(marketObserver)) {
                                                        NetworkManager
                                                                .getInstance()
                                                                .addObserver(
                                                                        marketObserver);
                                                    }

                                                    // Register for push updates only after a successful
                                                    // query, using the push server name (false) rather
                                                    // than the query server name (true).
                                                    PublishTelegram
                                                            .getInstance()
                                                            .register(
                                                                    PublishTelegram
                                                                            .getInstance()
                                                                            .getServerNameFromMarketType(
                                                                                    matketStocks[marketIndex][0],
                                                                                    false),
                                                                    matketStocks[marketIndex][1]);


                                                    // registerMarket collects each market type once,
                                                    // comma-terminated, for example "01,02,".
                                                    if (registerMarket.indexOf(matketStocks[marketIndex][0]) == -1) {
                                                        registerMarket = registerMarket + matketStocks[marketIndex][0] + ",";
                                                    }

                                                    canPush = true;
                                                }
                                            }
                                        }

                                        @Override
                                        public void callbackTimeout() {
                                            ToastUtility
                                                    .showMessage(
                                                            activity,
                                                            getLanguageProperties(activity)
                                                                    .getProperty(
                                                                            "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                            progressController.dismissProgressDialog();
                                        }
                                    });
                }
            }

            // Only the result of the last send is checked; an earlier failure is overwritten by a
            // later success.
            if (ret < 0)
                ToastUtility.showMessage(activity, getErrorMessage(ret));

            if (ret < 0) {
                progressController.dismissProgressDialog();
            }
        } else {
            progressController.dismissProgressDialog();
        }
    }

    @Override
    public void refreshData() {
        // Detaching and reattaching the fragment rebuilds its view; allowing state loss lets this
        // run after onSaveInstanceState.
        getFragmentManager().beginTransaction().detach(fragment)
                .attach(fragment).commitAllowingStateLoss();
    }


    protected void setTitleStatus(String title) {
        // CLEAR TITLE NAME UI
        for (int j = 0; j < pageViews.size(); j++) {
            // Each page shows three title columns, so page j owns columnKeys[j*3] to
            // columnKeys[j*3+2]; columnKeys must hold at least pageViews.size()*3 entries.
            for (int i = (j * 3); i < (j * 3) + 3; i++) {
                if (pageViews != null) {
                    if (pageViews.get(j).findViewById(R.id.title_column_data) != null) {
                        if (pageViews
                                .get(j)
                                .findViewById(R.id.title_column_data)
                                .findViewWithTag(columnKeys[i]) != null)
                            ((TextView) pageViews.get(j).findViewById(R.id.title_column_data).findViewWithTag(columnKeys[i]))
                                    .setCompoundDrawables(null, null, null, null);
                    }
                }
            }
        }
        // CLEAR TITLE NAME UI

        if (title == null) {
            // A null title resets the sort state after all arrows have been cleared, so the next
            // tap on any title starts at descending.
            pendingCount = 0;
            titleTag = null;
            return;
        }

        // Tapping the same title again cycles the sort state; tapping a different title always
        // starts over at descending with pendingCount set to 1.
        if (titleTag != null && titleTag.equals(title)) {

            // pendingCount is the tap state of the currently sorted title: 0 restores the original
            // order, 1 sorts descending with a down arrow, anything else sorts ascending with an
            // up arrow. The tap counting itself happens in the caller.
            if (pendingCount == 0) {
                ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data)
                        .findViewWithTag(title)).setCompoundDrawables(null, null, null, null);
                // Restoring the original order copies allItemList back into stockItems; when
                // allItemList is null the current order is kept.
                if (allItemList != null) {
                    stockItems.clear();
                    for (int i = 0; i < allItemList.size(); i++) {
                        stockItems.add(allItemList.get(i));
                    }
                }
            } else if (pendingCount == 1) {
                Drawable image = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                image.setBounds(0, 0, iconSize, iconSize);
                ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(title)).setCompoundDrawables(null, null, image, null);

                sortData(title, false);
            } else {
                Drawable image = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
                image.setBounds(0, 0, iconSize, iconSize);
                ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(title)).setCompoundDrawables(null, null, image, null);

                sortData(title, true);
            }
        } else {
            sortData(title, false);
            pendingCount = 1;

            Drawable image = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
            image.setBounds(0, 0, iconSize, iconSize);
            ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(title)).setCompoundDrawables(null, null, image, null);
        }
        // Remember the tapped title so the next call can tell a repeat tap from a new column.
        titleTag = title;
    }

    // 依照欄位進行排序
    public void sortData(final String columnKey, final boolean ascending) {

        if (mSortData == null) {
            mSortData = new ArrayList<>();
        } else {
            mSortData.clear();
        }

        // In custom mode without myStocks the sort input comes from mCustomItemData, keyed by
        // mPositionList, and stockItems is left untouched; mPositionList must have at least
        // mCustomItemData.size() entries.
        if (prefs.getBoolean("Custom", false) && myStocks == null) {
            for (int j = 0; j < mCustomItemData.size(); j++) {
                mSortData.add((STKItem) mCustomItemData.getParcelable(mPositionList[j]));
            }
        } else {
            for (int i = 0; i < stockItems.size(); i++) {
                mSortData.add(stockItems.get(i));
            }
        }

        // The comparator branches on columnKey for each pair; an unrecognized key makes every
        // comparison return the same negative value, so the resulting order is not meaningful.
        Collections.sort(mSortData, new Comparator<STKItem>() {

            @Override
            public int compare(STKItem lhs, STKItem rhs) {

                if (columnKey.equals("DEAL")) {
                    //最近成交價
                    try {
                        return compareDouble(lhs.deal, rhs.deal, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The fallback depends on which item is null: two non-null items compare
                        // as equal, otherwise the same call is retried.
                        if (lhs != null && rhs != null) {
                            return compareDouble("0", "0", ascending, 0);
                        } else {
                            return compareDouble(lhs.deal, rhs.deal, ascending, 0);
                        }
                    }
                } else if (columnKey.equals("UPDN_PRICE")) {
                    //漲跌
                    String leftStr = "--";
                    try {
                        if (lhs.upDnPrice != null && !lhs.upDnPrice.equals("--")) {
                            if (lhs.upDnFlag.equals("*") || lhs.upDnFlag.equals("+")) {
                                leftStr = lhs.upDnPrice;
                            } else if (lhs.upDnFlag.equals("/") || lhs.upDnFlag.equals("-")) {
                                leftStr = "-" + lhs.upDnPrice;
                            }
                        } else if (lhs.upDnPrice != null) {
                            leftStr = lhs.upDnPrice;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String rightStr = "--";
                    try {
                        if (rhs.upDnPrice != null && !rhs.upDnPrice.equals("--")) {
                            if (rhs.upDnFlag.equals("*") || rhs.upDnFlag.equals("+")) {
                                rightStr = rhs.upDnPrice;
                            } else if (rhs.upDnFlag.equals("/") || rhs.upDnFlag.equals("-")) {
                                rightStr = "-" + rhs.upDnPrice;
                            }
                        } else if (rhs.upDnPrice != null) {
                            rightStr = rhs.upDnPrice;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                    return compareDouble(leftStr, rightStr, ascending, 0);
                } else if (columnKey.equals("RANGE")) {

                    String leftStr = "--";
                    try {
                        // Strip the trailing percent sign before numeric comparison, so "2.35%"
                        // compares as "2.35".
                        if (lhs.range.indexOf("%") > -1) {
                            leftStr = lhs.range.substring(0, lhs.range.indexOf("%"));
                        } else leftStr = lhs.range;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (leftStr != null && !leftStr.equals("--")) {
                            // Range is signed the same way as price change, so a falling item with
                            // "1.2%" compares as "-1.2".
                            if (lhs.upDnFlag.equals("*") || lhs.upDnFlag.equals("+")) {
                            } else if (lhs.upDnFlag.equals("/") || lhs.upDnFlag.equals("-")) {
                                leftStr = "-" + leftStr;
                            }
                        } else {
                            if (leftStr == null) {
                                leftStr = "--";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        leftStr = "--";
                    }

                    String rightStr = "--";
                    try {
                        if (rhs.range.indexOf("%") > -1) {
                            rightStr = rhs.range.substring(0, rhs.range.indexOf("%"));
                        } else rightStr = rhs.range;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (rightStr != null && !rightStr.equals("--")) {
                            if (rhs.upDnFlag.equals("*") || rhs.upDnFlag.equals("+")) {
                                rightStr = rightStr;
                            } else if (rhs.upDnFlag.equals("/") || rhs.upDnFlag.equals("-")) {
                                rightStr = "-" + rightStr;
                            }
                        } else {
                            if (rightStr == null) {
                                rightStr = "--";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        rightStr = "--";
                    }

                    return compareDouble(leftStr, rightStr, ascending, 0);
                } else if (columnKey.equals("BUY")) {
                    //買進價格

                    try {
                        return compareDouble(lhs.buy, rhs.buy, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareDouble("0", "0", ascending, 0);
                    }
                } else if (columnKey.equals("SELL")) {
                    //賣出價格
                    try {
                        return compareDouble(lhs.sell, rhs.sell, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareDouble("0", "0", ascending, 0);
                    }
                } else if (columnKey.equals("STARTDAY")) {
                    // status tells compareDouble which side has marketType "06": 1 left only, 2
                    // right only, 3 both. In this branch a left-only "06" never sets 1, because
                    // that call's result is discarded.
                    int status = 1;
                    try {
                        lhs.marketType.equals("06");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (rhs.marketType.equals("06")) status = 2;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (lhs.marketType.equals("06") && rhs.marketType.equals("06")) {
                            status = 3;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return compareDouble(lhs.startDay, rhs.startDay, ascending, status);
                } else if (columnKey.equals("VOLUME")) {

                    String leftVolume = "--";
                    try {
                        // Items of type "ZZ" sort by their buy field in place of volume.
                        if (lhs.type != null && lhs.type.equals("ZZ")) {
                            leftVolume = lhs.buy;
                        } else {
                            leftVolume = lhs.volume;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String rightVolume = "--";
                    try {
                        if (rhs.type != null && rhs.type.equals("ZZ")) {
                            rightVolume = rhs.buy;
                        } else {
                            rightVolume = rhs.volume;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Same status encoding as STARTDAY; a null marketType leaves whatever status
                    // was already set.
                    int status = 0;
                    try {
                        status = lhs.marketType.equals("06") ? 1 : status;
                        status = rhs.marketType.equals("06") ? 2 : status;
                        status = (lhs.marketType.equals("06") && rhs.marketType.equals("06")) ? 3 : status;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return compareDouble(leftVolume, rightVolume, ascending, status); //成交量
                } else if (columnKey.equals("CB_VOLUME")) {

                    int status = 0;
                    try {
                        status = lhs.marketType.equals("06") ? 1 : status;
                        status = rhs.marketType.equals("06") ? 2 : status;
                        status = (lhs.marketType.equals("06") && rhs.marketType.equals("06")) ? 3 : status;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return compareDouble(lhs.cBVolume, rhs.cBVolume, ascending, status);
                } else if (columnKey.equals("CS_VOLUME")) {

                    int status = 0;
                    try {
                        status = lhs.marketType.equals("06") ? 1 : status;
                        status = rhs.marketType.equals("06") ? 2 : status;
                        status = (lhs.marketType.equals("06") && rhs.marketType.equals("06")) ? 3 : status;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return compareDouble(lhs.cSVolume, rhs.cSVolume, ascending, status);
                } else if (columnKey.equals("HI")) {
                    //最高
                    try {
                        return compareDouble(lhs.hi, rhs.hi, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareDouble("0", "0", ascending, 0);
                    }
                } else if (columnKey.equals("LOW")) {
                    //最低
                    try {
                        return compareDouble(lhs.low, rhs.low, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareDouble("0", "0", ascending, 0);
                    }
                } else if (columnKey.equals("OPEN")) {
                    //開盤
                    try {
                        return compareDouble(lhs.open, rhs.open, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareDouble("0", "0", ascending, 0);
                    }
                } else if (columnKey.equals("FLAP")) {
                    //振幅
                    String leftFlap = "--";
                    try {
                        if (lhs.flap.indexOf("%") > -1) {
                            leftFlap = lhs.flap.substring(0, lhs.flap.indexOf("%"));
                        } else leftFlap = lhs.flap;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String rightFlap = "--";
                    try {
                        if (rhs.flap.indexOf("%") > -1) {
                            rightFlap = rhs.flap.substring(0, rhs.flap.indexOf("%"));
                        } else rightFlap = rhs.flap;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return compareDouble(leftFlap, rightFlap, ascending, 0);
                } else if (columnKey.equals("YCLOSE")) {
                    //昨收
                    try {
                        return compareDouble(lhs.yClose, rhs.yClose, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareDouble("0", "0", ascending, 0);
                    }
                } else if (columnKey.equals("DATE")) {
                    // 日期
                    if (ascending) {
                        try {
                            return lhs.date.compareTo(rhs.date);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 0;
                        }
                    } else {
                        try {
                            return rhs.date.compareTo(lhs.date);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 0;
                        }
                    }
                } else {
                    // Unknown column keys fall through here.
                    return -79979;
                }
            }

        });

        // Only the non-custom path writes the sorted order back into stockItems; the custom path
        // leaves its result in mSortData for updatePositionList.
        if (!prefs.getBoolean("Custom", false) || myStocks != null) {
            stockItems.clear();
            for (int i = 0; i < mSortData.size(); i++) {
                stockItems.add(mSortData.get(i));
            }
        }
    }

    protected void updatePositionList() {
        if (mPosition != null) {
            // mPosition is cleared but never created here, so it must be non-null before the loops
            // below run.
            mPosition.clear();
        }

        if (prefs.getBoolean("Custom", false) && myStocks == null) {
            if (mPositionList == null || mPositionList.length == 0) {
                // The array is allocated only when missing or empty. An existing shorter array is
                // reused as is, so it must already fit the item count.
                mPositionList = new String[mCustomItemData.size()];
            }
        } else {
            if (mPositionList == null || mPositionList.length == 0) {
                mPositionList = new String[mSortData.size()];
            }
        }

        // With no active sort (state 0) positions come from originalPositionList, which must be at
        // least as long as the item count. Otherwise they follow the sorted codes in mSortData.
        if (pendingCount == 0) {
            for (int i = 0; i < (prefs.getBoolean("Custom", false) && myStocks == null ? mCustomItemData.size()
                    : stockItems.size()); i++) {
                mPosition.putInt(originalPositionList[i], i);
                mPositionList[i] = originalPositionList[i];
            }
        } else {
            for (int i = 0; i < mSortData.size(); i++) {
                mPosition.putInt(mSortData.get(i).code, i);
                mPositionList[i] = mSortData.get(i).code;
            }
        }
    }

    @Override
    public boolean isNeedChangeAddStockPage() {
        // Always true for this list.
        return true;
    }
}
