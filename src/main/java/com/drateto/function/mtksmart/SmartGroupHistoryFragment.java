/*
 * Shows one page of a stock-picking strategy's history, either the stocks that matched or the ones
 * removed, and keeps their quotes updated. sendData posts a request to `handler`, which sends a
 * history telegram through writeStrategyMatch (strategy opened from another page) or
 * queryCodeTelegram (otherwise). Each reply rebuilds mData, mStatus, mPosition and mPositionList,
 * then queues messages that refresh the adapter, the counters, the list height and finally a quote
 * query. Quote replies and later pushes are routed by code through mPosition to a row index and
 * merged into mData by handleQueryData. View clicks change the page, the matched/removed mode or
 * the other-price column, reset the state they affect and send the request again.
 */
package com.drateto.function.mtksmart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RD2Parser;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.telegram.utility.RD2Telegram;
import com.drateto.telegram.utility.RDXTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.SmartSettingObj;
import com.drateto.variable.object.WSHistoryStrategyMatch;
import com.drateto.variable.object.WSStrategyCustom;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;
import com.drateto.widget.hlistview.StickyScrollView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

/**
 * The fields below are shared by the view click listeners, the network callbacks and three
 * Handlers, so a change to one of them usually affects several of these paths.
 */
public class SmartGroupHistoryFragment extends BaseFragment{
    /**
     * Holds 50, the same value the history requests pass as their last argument; those calls write
     * the literal, so a change here must be made there as well.
     */
    private static final int NUMS_PER_PAGE = 50;
    private static String TAG = SmartGroupHistoryFragment.class.getSimpleName();
    /**
     * Gates the Log.d calls in doCustomCallback; the push observer logs its list size without
     * checking this flag.
     */
    private static boolean DEBUG = false;

    private StickyScrollView stockScrollView;
    private PercentRelativeLayout bottomLayout;
    private ListView stockListView;
    private LinearLayout totalLayout;
    private LinearLayout deleteLayout;
    private LinearLayout howManystockLayout;
    private RelativeLayout otherPriceLayout;
    private ImageView haveOtherPriceImg;
    private View layout_2;
    private RelativeLayout topConditionLayout;
    private TextView txtProduct;
    private TextView txtNowPrice;
    private TextView txtOtherPrice;
    private TextView txtSelfChoose;
    private TextView countValue;
    private TextView nowPageTxt;
    private TextView txtTotal;
    private TextView txtUnit;
    private TextView deleteTxtTotal;
    private TextView deleteTxtUnit;
    private TextView deleteCountValue;
    private Button nextPageBtn ;
    private Button prePageBtn ;
    /**
     * The strategy being shown; its uniqueId is split on commas by queryCodeTelegram and
     * getStrategyCondition, but used whole as a key into SmartInfo.strategyTable by the
     * other-price code.
     */
    private SmartFace SFItem;
    private ContentAdapter adapter;
    /**
     * Rows of the current page in display order. Rows start with only a code and are then replaced
     * or merged by quote replies and pushes. The adapter keeps its own copy, so changes show only
     * after setData.
     */
    private ArrayList<STKItem> mData;
    private StringBuilder allCondition;
    /**
     * Filled by writeStrategyMatch from each match's addField; the adapter reads element 0 of the
     * entry at a row's position for the other-price column.
     */
    private ArrayList<float[]> fieldSb;
    private String registerMarket = "";
    private View focusline_id;
    private String[][] matketStocks;
    /**
     * Codes of the current page, reordered so status 'A' codes come first. It is null when a reply
     * had no list, which makes queryStockRDX dismiss the progress dialog instead of asking for
     * quotes.
     */
    private String[] mPositionList;
    /**
     * Keeps the parsed quote arrays so that push telegrams whose headCmd carries "_C" can be
     * parsed against them.
     */
    private RDXParser.PushStks mPushStks;
    /**
     * Set by the push observer before it posts a push message; handlerData drops messages while
     * this is false.
     */
    private boolean canPush = false;
    private boolean haveOtherPrice = false;
    /**
     * True when the other-price column is shown: the header shows otherPrice[0] and rows show
     * fieldSb values instead of range and the up/down icon.
     */
    private boolean isClick = false;
    private DratetoDialog dialog;

    /**
     * Zero-based page index; the label shows nowPage + 1 over totalPage, so nowPage 0 and
     * totalPage 3 read "1/3".
     */
    private int nowPage = 0;
    private int totalPage = 1;
    /**
     * Counters shown in the matched and removed tabs; a removeNumber of 0 disables the removed
     * tab.
     */
    private int matchCount = 0;
    private int removeNumber = 0;
    private int defaultBgColor = -15657962;
    private int titleTxtColor = -1184018;
    private int conditionCountColor = -18944;
    private int widthValue;
    private int heightValue;
    private int listItemHeight;
    /**
     * Requests send 4 - mDateIndex, so index 0 sends 4 and index 4 sends 0.
     */
    private int mDateIndex;
    /**
     * Message codes handled by `handler`; handlerQueryData and handlerData read msg.what on their
     * own, as 0 and as a row index.
     */
    private final int HANDLER_REFRESH_NEXT_LIST_DATA = 1;//下一頁更新
    private final int HANDLER_REFRESH_LAST_LIST_DATA = 2;//上一頁更新
    private final int HANDLER_QUERY_ALL_CODE = 3;//把所有股票的_code query回來
    private final int HANDLER_UPDATE_PAGE_AND_TIME = 4;//更新現在頁數&總符合數
    private final int HANDELR_SEND_DETAIL_DATA = 5;//查詢現在該頁所有股票的報價
    private final int HANDLER_UPDATE_ALL_VIEW = 6;//更新策略條件
    private final int HANDLER_ADAPTER_UPDATE = 7;//表格畫面更新
    private final int HANDLER_UPDATE_LISTVIEW_HEIGHT = 8;//更新動態表格高
    private final int HANDLER_UPDATE_DATA = 10;//更新表格資料
    private final int HANDLER_UPDATE_TOTAL_DELETE = 11;//更新淘汰與符合的顯示UI
    private String updateTime = "";
    private String updateDate = "";
    /**
     * Maps a stock code to its row index in mData. It is cleared before a page change and rebuilt
     * from each reply, and quotes and pushes use it to find their row; Bundle.getInt gives 0 for a
     * code that is absent.
     */
    private Bundle mPosition;
    /**
     * Maps a stock code to the status char from the replies; 'A' rows sort first and show
     * productStatusImage. Nothing here clears it, so entries from earlier pages and modes stay.
     */
    private Bundle mStatus;
    /**
     * Chooses writeStrategyMatch over queryCodeTelegram, the bullet format of the condition text,
     * and whether the other-price header can be switched on.
     */
    private boolean otherPageClickBool = false;
    private OnDateChangeListener mDateChangeListener;
    /**
     * Sent with each request; when true, the handler scrolls the stock view back to the top before
     * querying.
     */
    private boolean isChangeGroup;
    /**
     * True while the removed stocks are listed; deleteLayout sets it and totalLayout clears it.
     */
    private Boolean isDelete = false;
    public ArrayList<String> mDateList;

    /**
     * Central UI dispatcher. Clicks and network callbacks post to it rather than touching views
     * themselves, so view work runs on the thread whose looper this Handler was bound to when the
     * fragment was built.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case HANDLER_REFRESH_NEXT_LIST_DATA:
                    // Moves forward only inside the range: with totalPage 3, nowPage 1 becomes 2,
                    // while at nowPage 2 the message does nothing.
                    if(nowPage + 1 < totalPage) {
                        nowPage += 1;
                        // Clearing the map first means pushes for codes of the old page fail the
                        // containsKey test in the observer until the new reply rebuilds it.
                        mPosition.clear();
                        if(focusline_id != null) {
                            focusline_id.setFocusable(true);
                            focusline_id.setFocusableInTouchMode(true);
                            focusline_id.requestFocus();
                        }
                        sendData(isDelete);
                    }
                    break;

                case HANDLER_REFRESH_LAST_LIST_DATA:
                    // The test is nowPage > 0, so page 0 ignores the previous-page message.
                    if(nowPage + 1 > 1) {
                        nowPage -= 1;
                        mPosition.clear();
                        if(focusline_id != null) {
                            focusline_id.setFocusable(true);
                            focusline_id.setFocusableInTouchMode(true);
                            focusline_id.requestFocus();
                        }
                        sendData(isDelete);
                    }
                    break;

                case HANDLER_QUERY_ALL_CODE:

                    // Flags packed by sendData at the time of the request, not the current field
                    // values.
                    Bundle bundle = msg.getData();
                    boolean bool = bundle.getBoolean("isChangeGroup", false);
                    boolean isD = bundle.getBoolean("isD", false);

                    if(bool){
                        stockScrollView.setScrollY(0);
                    }
                    // A strategy entered from another page is read by a single id through
                    // writeStrategyMatch; otherwise every comma-separated id goes through
                    // queryCodeTelegram.
                    if (otherPageClickBool) {
                            writeStrategyMatch(isD);
                    } else {
                            queryCodeTelegram(isD);
                    }
                break;

                case HANDLER_UPDATE_PAGE_AND_TIME:
                    // Converts the zero-based index for display, matching the label set in
                    // onCreateView.
                    int pageNumber = nowPage+1;
                    UICalculator.setAutoText(countValue,Integer.toString(matchCount), widthValue / 7, (int) UICalculator.getRatioWidth(activity, 14), conditionCountColor);
                    UICalculator.setAutoText(nowPageTxt,pageNumber+"/"+totalPage, widthValue / 5, UICalculator.getRatioWidth(activity, 12));
                    UICalculator.setAutoText(deleteCountValue,Integer.toString(removeNumber), widthValue / 7, (int) UICalculator.getRatioWidth(activity, 14), conditionCountColor);
                    // With nothing removed, the removed tab cannot be clicked.
                    if(removeNumber == 0){
                        deleteLayout.setEnabled(false);
                    } else {
                        deleteLayout.setEnabled(true);
                    }
                    switchSmartButtonStatus();
                    break;

                // Queued after the data messages of doCustomCallback and writeStrategyMatch, so
                // mPositionList already holds the latest page when the quote query is built.
                case HANDELR_SEND_DETAIL_DATA:
                    queryStockRDX();
                    break;

                // Rebuilds allCondition from the strategy table when a strategy is set.
                case HANDLER_UPDATE_ALL_VIEW:
                    if(SFItem != null){
                        getStrategyCondition();
                        if(allCondition != null){
                            if(allCondition.toString().endsWith("、"))
                                allCondition.toString().substring(0,allCondition.toString().length()-1);
                            else
                                allCondition.toString();
                        }
                    }
                    break;

                case HANDLER_ADAPTER_UPDATE:
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                    break;

                case HANDLER_UPDATE_LISTVIEW_HEIGHT:
                    // Sizes the list to fit every row inside the scroll view: for 3 rows the
                    // height is 3 row heights plus 2 one-unit gaps, and 0 rows give height 0.
                    if(mData != null){
                        LinearLayout.LayoutParams stockListViewParams = ((LinearLayout.LayoutParams)stockListView.getLayoutParams());
                        if(mData.size() > 0)
                            stockListViewParams.height = listItemHeight * mData.size()+ (int)UICalculator.getRatioWidth(activity,1)*(mData.size()-1);
                        else
                            stockListViewParams.height = listItemHeight * mData.size();
                        stockListView.setLayoutParams(stockListViewParams);
                    }
                    break;
                    
                case HANDLER_UPDATE_DATA:
                    // Hands the adapter a fresh copy of mData; the adapter's own list stays
                    // unchanged until this runs.
                    if(adapter != null){
                        adapter.setData(mData);
                    }
                    break;

                case HANDLER_UPDATE_TOTAL_DELETE:
                    // msg.obj is the isDelete value at the time of the click; true highlights the
                    // removed tab and false the matched tab by swapping the drawable and the plain
                    // color between the two.
                    boolean isChange = (boolean)msg.obj;
                    if(isChange){
                        totalLayout.setBackgroundResource(R.drawable.shape_smart_level2);
                        deleteLayout.setBackgroundColor(-13880779);
                    } else {
                        totalLayout.setBackgroundColor(-13880779);
                        deleteLayout.setBackgroundResource(R.drawable.shape_smart_level2);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }

    });

    /**
     * Applies only to a strategy entered from another page: a non-empty otherPrice[0] in its table
     * entry allows the header to switch to the other-price column and shows the marker image; an
     * empty one hides both.
     */
    private void checkToShowOtherPrice(){
        if (otherPageClickBool) {
            if (SmartInfo.strategyTable != null && SmartInfo.strategyTable != null) {
                SmartSettingObj settObj = SmartInfo.strategyTable.get(SFItem.uniqueId);
                if (settObj != null) {
                    if(!settObj.otherPrice[0].equals("")){
                        haveOtherPrice = true;
                        txtOtherPrice.setBackgroundColor(-15064795);
                        haveOtherPriceImg.setVisibility(View.VISIBLE);
                    }else{
                        haveOtherPrice = false;
                        txtOtherPrice.setBackgroundColor(Color.BLACK);
                        haveOtherPriceImg.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Joins the conditions of every id in SFItem.uniqueId. From another page each Condition
     * becomes a bullet, with "a&&b" turning into "● a", a newline and "●b"; otherwise child names
     * are joined as "n1、n2、". Ids without a table entry are skipped.
     */
    private void getStrategyCondition(){
        if(SFItem != null && SmartInfo.strategyTable != null) {
            String [] uniqueIds = SFItem.uniqueId.split(",");
            allCondition = new StringBuilder();
            for(int i = 0; i < uniqueIds.length; i++){
                SmartSettingObj obj = SmartInfo.strategyTable.get(uniqueIds[i]);
                if (obj != null) {
                    if (otherPageClickBool) {
                        allCondition.append("● ").append(obj.Condition.replaceAll("&&", "\n●"));
                    } else {
                        allCondition.append(obj.childName).append("、");
                    }
                }
            }
        }
    }


    //取得報價
    private void queryStockRDX() {
        // Builds one quote request for the whole current page; the reply goes to callbackQueryRDX.
        if (mPositionList != null) {
            //填入實際的所要的code
            matketStocks = RDXTelegram.getMarketStocks(mPositionList);
            // Joins the second column of the first five rows that RDXTelegram.getMarketStocks
            // returns for the page's codes.
            String codes = matketStocks[0][1] + matketStocks[1][1] + matketStocks[2][1] + matketStocks[3][1] + matketStocks[4][1];
            PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(codes), callbackQueryRDX);
        } else {
            host.dismissProgressDialog();
        }
    }

        //查詢歷史選股結果
    private void queryCodeTelegram(Boolean isDelete){
            if(SFItem != null && !SFItem.uniqueId.equals("")){
                String [] array = SFItem.uniqueId.split(",");
                int[] matchids = new int[array.length];
                for(int i = 0; i < array.length;i++){
                    // Each comma-separated part must be an integer; a non-numeric part makes
                    // parseInt throw before anything is sent.
                    matchids[i] = Integer.parseInt(array[i]);
                }
                // Captures the page at send time so the reply is handled for the page it asked
                // for, even if nowPage changes before it arrives.
                int page = nowPage;
                if(isDelete) {
                    // Removed stocks for the chosen date, the id list and the page.
                    PublishTelegram.getInstance().publishSmartTelegram(RD2Telegram.getHistoryCustomizeMatchRemoved(4-mDateIndex,matchids, page, 50), new ICallback() {  //淘汰的
                        @Override
                        public void callback(final TelegramData td) {
                            WSStrategyCustom WSSC = RD2Parser.parseHistoryCustomizeMatchRemoved(td.content);
                            doCustomCallback(WSSC,page,isDelete);
                        }
                        @Override
                        public void callbackTimeout() {

                        }
                    });
                } else {
                    // Matched stocks; the reply also carries the list of dates that can be chosen.
                    PublishTelegram.getInstance().publishSmartTelegram(RD2Telegram.getHistoryNewSelectedCustomizeMatch(4-mDateIndex,matchids, page, 50), new ICallback() {  //符合的
                        @Override
                        public void callback(final TelegramData td) {
                            WSStrategyCustom WSSC = RD2Parser.parseHistoryNewSelectedCustomizeMatch(td.content);
                            if(WSSC != null){
                                if(WSSC.dateList != null && mDateChangeListener != null){
                                    ArrayList<String> dateList = new ArrayList<>();
                                    // Walks the dates from last to first, so the listener receives
                                    // them in reverse order; each string of 8 or more chars is cut
                                    // to "MM/dd" style, "12345678" becoming "56/78", and shorter
                                    // strings pass unchanged.
                                    for(int i = WSSC.dateList.size() -1 ; i >= 0 ; i--){
                                        String date = WSSC.dateList.get(i).length() >= 8 ?
                                            WSSC.dateList.get(i).substring(4, 6) + "/" + WSSC.dateList.get(i).substring(6, 8) :
                                            WSSC.dateList.get(i);
                                        dateList.add(date);
                                    }
                                    mDateChangeListener.onRefresh(dateList);
                                }
                            }
                            doCustomCallback(WSSC,page,isDelete);
                        }
                        @Override
                        public void callbackTimeout() {
                            //查詢code超時
                        }
                    });
                }
            }

    }

    /**
     * Called from onDestroyView to stop the "P" registration with the publisher.
     */
    private void deregisterMarketProduct() {
            PublishTelegram.getInstance().deregister("P");
    }

    //更新一堆資訊
    private void doCustomCallback(WSStrategyCustom wsStrategyCustom, int page,Boolean isDelete){
        // A reply the parser could not decode (null) leaves the page as it is.
        if (wsStrategyCustom == null) return;
        StringBuilder stockId  = new StringBuilder();

        if(!isDelete && wsStrategyCustom.matchList != null) {
                // totalPage, updateTime, updateDate and both counters come from the matched reply.
                totalPage = wsStrategyCustom.maxPages;
                if (wsStrategyCustom.updateDate != null) {
                    updateTime = wsStrategyCustom.updateTime;
                    // Keeps "MM/dd" from an 8-char date: "12345678" gives "56/78".
                    updateDate = wsStrategyCustom.updateDate.length() >= 8 ?
                            wsStrategyCustom.updateDate.substring(4, 6) + "/" + wsStrategyCustom.updateDate.substring(6, 8) :
                            wsStrategyCustom.updateDate;
                }
                matchCount = wsStrategyCustom.totalNums;
                removeNumber = wsStrategyCustom.removeNums;
                for (WSStrategyCustom.StrategyCustomMatch match : wsStrategyCustom.matchList) {
                    stockId.append(match.stockId).append(",");
                    // Statuses are stored before sorting because both ordering loops below read
                    // them back from mStatus.
                    if (mStatus != null) {  //暫存股票的狀態
                        mStatus.putChar(match.stockId, match.status);
                    }
                }

                if (DEBUG) Log.d(TAG, " stockId " + stockId.toString());
                if (DEBUG)
                    Log.d(TAG, " matchCount = " + matchCount + " page = " + page + "  totalPage = " + totalPage);

                //組合成Arrays
                if (!stockId.toString().isEmpty()) {
                    // Drops the trailing comma before splitting: "X,Y," becomes ["X", "Y"].
                    if (stockId.toString().endsWith(",")) {
                        mPositionList = stockId.toString().substring(0, stockId.toString().length() - 1).split(",");
                    } else {
                        mPositionList = stockId.toString().split(",");
                    }
                    //狀態為A的商品排在前面
                    if (mData != null) {
                        mData.clear();
                    } else {
                        mData = new ArrayList<STKItem>();
                    }
                    if (mPositionList != null) {
                        StringBuffer stockIdOnd = new StringBuffer();
                        // Two passes keep server order within each group: codes X, Y, Z with only
                        // Y marked 'A' give rows Y, X, Z.
                        for (int i = 0; i < mPositionList.length; i++) {
                            if (mStatus != null) {
                                if (mStatus.getChar(mPositionList[i]) == 'A') {
                                    STKItem item = new STKItem();
                                    item.code = mPositionList[i];
                                    if (mData != null) {
                                        mData.add(item);
                                    } else {
                                        mData = new ArrayList<STKItem>();
                                    }
                                    stockIdOnd.append(mPositionList[i]).append(",");
                                }
                            }
                        }
                        for (int i = 0; i < mPositionList.length; i++) {
                            if (mStatus != null) {
                                // A code with no stored status reads as char 0 from the Bundle, so
                                // it lands in this second group.
                                if (mStatus.getChar(mPositionList[i]) != 'A') {
                                    STKItem item = new STKItem();
                                    item.code = mPositionList[i];
                                    if (mData != null) {
                                        mData.add(item);
                                    } else {
                                        mData = new ArrayList<STKItem>();
                                    }
                                    stockIdOnd.append(mPositionList[i]).append(",");
                                }
                            }
                        }
                        // Row indexes are recorded after sorting, so each code maps to the row it
                        // will actually occupy.
                        for (int i = 0; i < mData.size(); i++) {
                            if (mPosition != null) {
                                mPosition.putInt(mData.get(i).code, i);
                            }
                        }
                        // Rebuilds the code list in display order so the quote request follows the
                        // rows; split drops the trailing empty part.
                        mPositionList = stockIdOnd.toString().split(",");
                    }
                }

            } else if((isDelete) && wsStrategyCustom.stockIdList != null){
                totalPage = wsStrategyCustom.maxPages;
                if(wsStrategyCustom.updateDate != null ){
                    updateTime = wsStrategyCustom.updateTime;
                    updateDate = wsStrategyCustom.updateDate.length() >= 8 ?
                                 wsStrategyCustom.updateDate.substring(4, 6) + "/" + wsStrategyCustom.updateDate.substring(6, 8) :
                                 wsStrategyCustom.updateDate;
                }
                for (String code: wsStrategyCustom.stockIdList) {
                    stockId.append(code).append(",");
                }

                if (DEBUG) Log.d(TAG, " stockId " + stockId.toString());
                if (DEBUG)
                    Log.d(TAG, " matchCount = " + matchCount + " page = " + page + "  totalPage = " + totalPage);

                //組合成Arrays
                if (!stockId.toString().isEmpty()) {
                    if (stockId.toString().endsWith(",")) {
                        mPositionList = stockId.toString().substring(0, stockId.toString().length() - 1).split(",");
                    } else {
                        mPositionList = stockId.toString().split(",");
                    }
                    //狀態為A的商品排在前面
                    if (mData != null) {
                        mData.clear();
                    } else {
                        mData = new ArrayList<STKItem>();
                    }
                    if (mPositionList != null) {
                        StringBuffer stockIdOnd = new StringBuffer();
                        for (int i = 0; i < mPositionList.length; i++) {
                            if (mStatus != null) {
                                if (mStatus.getChar(mPositionList[i]) == 'A') {
                                    STKItem item = new STKItem();
                                    item.code = mPositionList[i];
                                    if (mData != null) {
                                        mData.add(item);
                                    } else {
                                        mData = new ArrayList<STKItem>();
                                    }
                                    stockIdOnd.append(mPositionList[i]).append(",");
                                }
                            }
                        }
                        for (int i = 0; i < mPositionList.length; i++) {
                            if (mStatus != null) {
                                if (mStatus.getChar(mPositionList[i]) != 'A') {
                                    STKItem item = new STKItem();
                                    item.code = mPositionList[i];
                                    if (mData != null) {
                                        mData.add(item);
                                    } else {
                                        mData = new ArrayList<STKItem>();
                                    }
                                    stockIdOnd.append(mPositionList[i]).append(",");
                                }
                            }
                        }
                        for (int i = 0; i < mData.size(); i++) {
                            if (mPosition != null) {
                                mPosition.putInt(mData.get(i).code, i);
                            }
                        }
                        mPositionList = stockIdOnd.toString().split(",");
                    }
                }
            } else {
                // No list in the reply: the view returns to page 0 with no rows, and a null
                // mPositionList makes the later quote step only dismiss the progress dialog.
                nowPage = 0;
                totalPage = wsStrategyCustom.maxPages;
                updateTime = wsStrategyCustom.updateTime;
                // The history replies carry no update date, so updateDate is kept when none came.
                if (wsStrategyCustom.updateDate != null)
                    updateDate = wsStrategyCustom.updateDate.length() >= 8 ? wsStrategyCustom.updateDate.substring(4, 6) + "/" + wsStrategyCustom.updateDate.substring(6, 8) : wsStrategyCustom.updateDate;
                removeNumber = wsStrategyCustom.removeNums;
                matchCount  = wsStrategyCustom.totalNums;
                if(mData != null){
                    mData.clear();
                }else{
                    mData = new ArrayList<STKItem>();
                }
                mPositionList = null;
            }

            // The messages run in this order: adapter data, counters and paging buttons, list
            // height, then the quote query for the new rows.
            handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
            handler.sendEmptyMessage(HANDLER_UPDATE_PAGE_AND_TIME);
            handler.sendEmptyMessage(HANDLER_UPDATE_LISTVIEW_HEIGHT);
            handler.sendEmptyMessage(HANDELR_SEND_DETAIL_DATA);
    }

    /**
     * Handles the quote reply for the page. An empty parse (count 0) does nothing; otherwise rows
     * are updated through handlerQueryData, the quotes are kept for push parsing, the push
     * observer is added once, and a push subscription is sent for the market echoed back in
     * td.bringBack.
     */
    private ICallback callbackQueryRDX = new ICallback() {
        @Override
        public void callback(TelegramData td) {

            STKItemArray stks = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content));
            if (stks.count > 0) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = stks;
                handlerQueryData.sendMessage(msg);
                if (mPushStks == null) {
                    mPushStks = new RDXParser.PushStks();
                }
                mPushStks.putSTKItemArray(stks);
                if (!NetworkManager.getInstance().hasObserver(callbackPushRDX)) {
                    NetworkManager.getInstance().addObserver(callbackPushRDX);
                }
                String market = td.bringBack;
                PublishTelegram.getInstance().send(RDXTelegram.Push(market, null), null, null);
            }
        }

        @Override
        public void callbackTimeout() {
        }
    };

    /**
     * Applies a quote reply: each item goes to the row mPosition gives for its code, then the
     * adapter gets a fresh copy and redraws.
     */
    private Handler handlerQueryData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //算DN與UP
            STKItemArray stks = (STKItemArray) msg.obj;
            if (stks != null) {
                for (STKItem stkItem : stks.list) {
                    int position = mPosition.getInt(stkItem.code);
                    handleQueryData(position, stkItem, false);
                }
            }
            if (adapter != null) {
                adapter.setData(mData);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    /**
     * Receives the selectable dates after each matched reply, already reversed and shortened.
     */
    public interface OnDateChangeListener{      //日期改變時的監聽器
        void onRefresh(ArrayList<String> dateList);
    }

    public void addOnDateChangeListener(OnDateChangeListener listener){
        mDateChangeListener = listener;
    }

    /**
     * Writes one quote into mData at `position` and, when that row is on screen, into its views. A
     * push (isPush true) merges into the existing row so fields it lacks are kept; a query reply
     * replaces the row object.
     */
    private void handleQueryData(int position, STKItem stkItem, boolean isPush) {
        try {
            // Checks that the row is on screen: with first visible position 10 and 5 child views,
            // positions 10 to 14 qualify and the child index is position - 10.
            if (position >= stockListView.getFirstVisiblePosition() && position < stockListView.getFirstVisiblePosition() + stockListView.getChildCount()) {
                int index = position - stockListView.getFirstVisiblePosition();
                ViewHolder holder = (ViewHolder) stockListView.getChildAt(index).getTag();
                STKItem trackingStkItem = mData.get(position);
                STKItemUtility.calDnUp(stkItem);

                if (isPush) {
                    //所有推送資料都要照更新，保存Cache(mData)也要更新
                    STKItemUtility.updateItem(trackingStkItem, stkItem);
                    mData.set(position, trackingStkItem);
                } else {
                    mData.set(position, stkItem);
                }
                // Recycled rows carry the position they were last bound to in their tags; a view
                // is updated only when its tag still equals this position.
                if ( ((Integer) holder.name.getTag()).intValue() ==  position && ((Integer)holder.nameSub1.getTag()).intValue() ==  position && ((Integer)holder.nameSub2.getTag()).intValue() ==  position) {
                    holder.name.setSTKItem(trackingStkItem);
                    holder.name.invalidate();
                }
                if(((Integer) holder.nowPriceText.getTag()).intValue() == position) {
                    holder.nowPriceText.setSTKItem(trackingStkItem);
                    holder.nowPriceText.invalidate();
                }
                if(((Integer) holder.rangeText.getTag()).intValue() == position) {
                    holder.rangeText.setSTKItem(trackingStkItem);
                    holder.rangeText.invalidate();
                }
            } else {
                STKItem trackingStkItem = mData.get(position);
                STKItemUtility.calDnUp(stkItem);
                if (isPush) {
                    //所有推送資料都要照更新，保存Cache(mData)也要更新
                    STKItemUtility.updateItem(trackingStkItem, stkItem);
                    mData.set(position, trackingStkItem);
                } else {
                    mData.set(position, stkItem);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives pushed quotes from NetworkManager after callbackQueryRDX registers it, and forwards
     * them to handlerData; it is removed in onDestroyView.
     */
    private IObserver callbackPushRDX = new IObserver() {
        @Override
        public void pushAlarm(String headCmd, String type, byte[] pushData) {
            STKItemArray stks = null;
            if (mPushStks == null) {
                mPushStks = new RDXParser.PushStks();
            }
            // "_C" must appear after the start; with headCmd "ab_Cxyz" the part after it, "xyz",
            // goes to mPushStks.parseSTK.
            if (headCmd.indexOf("_C") > 0) {
                headCmd = headCmd.substring(headCmd.indexOf("_C") + 2);
                stks = mPushStks.parseSTK(headCmd, type, CommonUtility.copyByteArray(pushData));

            } else {
                // Other pushes are parsed as a query reply and dropped when their first code is
                // not on the current page.
                stks = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(pushData));
                STKItem item = stks.list.get(0);
                if(!mPosition.containsKey(item.code)){
                    stks=null;
                }
            }
            if (stks != null) {
                Log.d(TAG,"stks.list.size() " + stks.list.size());
                canPush = true;
                Message msg = new Message();
                // Carries the row of the first item so a single-item push needs no further lookup.
                msg.what = mPosition.getInt(stks.list.get(0).code);
                msg.obj = stks;
                handlerData.sendMessage(msg);
            }
        }

        @Override
        public void pushMessage(String s, String s1) {
            // Text messages are passed to the host for display.
            host.setPushMessage(activity, s1);
        }
    };

    /**
     * Applies pushed quotes to rows and redraws; a single item uses the index in msg.what, and
     * several items look up each code in mPosition.
     */
    private Handler handlerData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if( !canPush)
                return true;
            int index = msg.what;
            STKItemArray stks = (STKItemArray) msg.obj;
            if (stks.list.size() == 1) {
                STKItem stkItem = stks.list.get(0);
                handleQueryData(index, stkItem, true);
            } else {
                for (STKItem stkItem : stks.list) {
                    int position = mPosition.getInt(stkItem.code);
                    handleQueryData(position, stkItem, true);
                }
            }
            if (adapter != null) {
                adapter.setData(mData);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    /**
     * Posts rather than querying directly, so every request starts from `handler` with
     * isChangeGroup and the given mode frozen in the message.
     */
    private void sendData(Boolean isDelete) {
        Message msg = new Message();
        msg.what=HANDLER_QUERY_ALL_CODE;
        Bundle data = new Bundle();
        data.putBoolean("isChangeGroup",isChangeGroup);
        data.putBoolean("isD",isDelete);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 brings a possibly different strategy back; the header label is reset and
        // the current page and mode are requested again.
        switch (requestCode) {
            case 10:
                Bundle bundle = data.getExtras();
                SFItem = (SmartFace) bundle.getParcelable("SmartItem");
                // Only overwritten when the extra is present, so a result without it keeps the
                // current entry mode.
                if(bundle.containsKey("SMART_OTHER_PAGE_ENTER"))
                    otherPageClickBool = bundle.getBoolean("SMART_OTHER_PAGE_ENTER", false);
                isChangeGroup = bundle.getBoolean("isOnChangeGroup",false);
                if (SFItem != null && SmartInfo.strategyTable != null) {
                    SmartSettingObj settObj = SmartInfo.strategyTable.get(SFItem.uniqueId);
                    if (settObj != null) {
                        if(isClick)
                            UICalculator.setAutoText(txtOtherPrice,settObj.otherPrice[0], widthValue/4, UICalculator.getRatioWidth(activity, 12));
                        else
                            UICalculator.setAutoText(txtOtherPrice,messageProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), widthValue/4, UICalculator.getRatioWidth(activity, 12));
                    } else {
                        UICalculator.setAutoText(txtOtherPrice,messageProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), widthValue/4, UICalculator.getRatioWidth(activity, 12));
                    }
                } else {
                    UICalculator.setAutoText(txtOtherPrice,messageProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), widthValue/4, UICalculator.getRatioWidth(activity, 12));
                }
                sendData(isDelete);
                break;
        }
    }

    /**
     * Restores the state saved by onSaveInstanceState or reads the opening arguments, then
     * measures the screen for later sizing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        // The restore keys must match those written in onSaveInstanceState, which differ from the
        // argument keys below.
        if (savedInstanceState != null) {
            SFItem = savedInstanceState.getParcelable("SaveItem");
            mPosition = savedInstanceState.getBundle("Position");
            mStatus = savedInstanceState.getBundle("SmartStatus");
            allCondition = new StringBuilder();
            allCondition.append(savedInstanceState.getString("allCondition"));
            otherPageClickBool = savedInstanceState.getBoolean("otherPageClickBool", false);
            isChangeGroup = savedInstanceState.getBoolean("isOnChangeGroup", false);
            mDateIndex = savedInstanceState.getInt("dateIndex",0);
        } else {
            // If reading the arguments throws, the exception is printed and the fields not yet
            // set, including the two Bundles, keep their defaults.
            try {
                mDateIndex = getArguments().getInt("dateIndex", 0);
                // 群組頁開啟時帶來的策略與進入方式 (與 onActivityResult 同名)
                SFItem = getArguments().getParcelable("SmartItem");
                otherPageClickBool = getArguments().getBoolean("SMART_OTHER_PAGE_ENTER", false);
                isChangeGroup = getArguments().getBoolean("isOnChangeGroup", false);
                mPosition = new Bundle();
                mStatus = new Bundle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        widthValue = (int) UICalculator.getWidth(activity);
        heightValue = (int) UICalculator.getHeight(activity);
        // Row height, also used to size the list and the row icons.
        listItemHeight = (int) UICalculator.getRatioWidth(activity, 40);

    }

    /**
     * Builds the header, counters, column titles, paging controls and list, wires their clicks,
     * then highlights the active tab and sends the first request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout_2 = LayoutInflater.from(activity).inflate(R.layout.main_smart_group_history_layout, container, false);

        topConditionLayout = (RelativeLayout) layout_2.findViewById(R.id.top_conditition_layout);
        if(topConditionLayout != null){
            topConditionLayout.setFocusable(true);
            topConditionLayout.setFocusableInTouchMode(true);
            topConditionLayout.requestFocus();
        }

        // Builds the condition text from the state read in onCreate before the views are filled.
        getStrategyCondition();

        totalLayout = (LinearLayout)layout_2.findViewById(R.id.total_layout);
        deleteLayout = (LinearLayout)layout_2.findViewById(R.id.delete_layout);
        howManystockLayout = (LinearLayout) layout_2.findViewById(R.id.calculute_howmany_stock_layout);
        howManystockLayout.setBackgroundColor(defaultBgColor);
        txtTotal = (TextView)layout_2.findViewById(R.id.txt_total);
        UICalculator.setAutoText(txtTotal,"共",widthValue / 7, (int) UICalculator.getRatioWidth(activity, 14), titleTxtColor);
        countValue = (TextView) layout_2.findViewById(R.id.count_of_stocks);
        UICalculator.setAutoText(countValue, Integer.toString(matchCount), widthValue / 7, (int) UICalculator.getRatioWidth(activity, 14), conditionCountColor);
        txtUnit = (TextView)layout_2.findViewById(R.id.txt_stocks);
        UICalculator.setAutoText(txtUnit ,"檔", widthValue / 7, (int) UICalculator.getRatioWidth(activity, 14), titleTxtColor);
        deleteTxtTotal = (TextView)layout_2.findViewById(R.id.delete_total);
        UICalculator.setAutoText(deleteTxtTotal,"汰除",widthValue / 7, (int) UICalculator.getRatioWidth(activity, 14), titleTxtColor);
        deleteCountValue = (TextView) layout_2.findViewById(R.id.count_of_delete_stocks);
        UICalculator.setAutoText(deleteCountValue, Integer.toString(removeNumber), widthValue / 7, (int) UICalculator.getRatioWidth(activity, 14), conditionCountColor);
        deleteTxtUnit = (TextView)layout_2.findViewById(R.id.txt_delete);
        UICalculator.setAutoText(deleteTxtUnit ,"檔", widthValue / 7, (int) UICalculator.getRatioWidth(activity, 14), titleTxtColor);

        focusline_id = layout_2.findViewById(R.id.focusline_id);
        FinanceRowLayout titleLayout =(FinanceRowLayout)layout_2.findViewById(R.id.stick_bar_layout);
        titleLayout.setIsTitle(true);

        txtProduct =(TextView) layout_2.findViewById(R.id.title_column_name);
        txtProduct.setBackgroundColor(Color.BLACK);
        txtProduct.setPadding(listItemHeight*3/10,0,0,0);
        UICalculator.setAutoText(txtProduct,messageProperties.getProperty("SMART_CONTENT_TITLE_PRODUCT", "商品"), widthValue*3/10, UICalculator.getRatioWidth(activity, 12));

        txtNowPrice =(TextView) layout_2.findViewById(R.id.title_column_nowprice);
        txtNowPrice.setBackgroundColor(Color.BLACK);
        UICalculator.setAutoText(txtNowPrice,messageProperties.getProperty("SMART_CONTENT_TITLE_NOWPRICE", "現價"), widthValue/4, UICalculator.getRatioWidth(activity, 12));

        txtOtherPrice =(TextView) layout_2.findViewById(R.id.title_column_other_price);
        txtOtherPrice.setBackgroundColor(Color.BLACK);
        // Label depends on isClick: otherPrice[0] when the other-price column is on, otherwise the
        // localized "幅度" title.
        if (SFItem != null && SmartInfo.strategyTable != null) {
            SmartSettingObj settObj = SmartInfo.strategyTable.get(SFItem.uniqueId);
            if (settObj != null) {
                if(isClick)
                    UICalculator.setAutoText(txtOtherPrice,settObj.otherPrice[0], widthValue/4, UICalculator.getRatioWidth(activity, 12));
                else
                    UICalculator.setAutoText(txtOtherPrice,messageProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), widthValue/4, UICalculator.getRatioWidth(activity, 12));
            } else {
                UICalculator.setAutoText(txtOtherPrice,messageProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), widthValue/4, UICalculator.getRatioWidth(activity, 12));
            }
        } else {
            UICalculator.setAutoText(txtOtherPrice,messageProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), widthValue/4, UICalculator.getRatioWidth(activity, 12));
        }

        otherPriceLayout = (RelativeLayout) layout_2.findViewById(R.id.other_price_layout);
        haveOtherPriceImg = (ImageView) layout_2.findViewById(R.id.have_other_price_btn);
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) haveOtherPriceImg.getLayoutParams();
        imageLayoutParams.height = (int) UICalculator.getRatioWidth(activity, 8);
        imageLayoutParams.width = (int) UICalculator.getRatioWidth(activity, 8);
        haveOtherPriceImg.setLayoutParams(imageLayoutParams);

        // Must run after txtOtherPrice and haveOtherPriceImg are bound, since it changes both.
        checkToShowOtherPrice();

        // Toggles between the range column and the other-price column; allowed only when
        // checkToShowOtherPrice found a value, and the rows are redrawn to swap columns.
        otherPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (haveOtherPrice && SmartInfo.strategyTable != null) {
                    String itemUniqueId = SFItem.uniqueId;
                    SmartSettingObj settObj = SmartInfo.strategyTable.get(itemUniqueId);
                    if(settObj != null ){
                        isClick = !isClick;
                        if(isClick)
                            UICalculator.setAutoText(txtOtherPrice,settObj.otherPrice[0], widthValue/4, UICalculator.getRatioWidth(activity, 12));
                        else
                            UICalculator.setAutoText(txtOtherPrice,messageProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), widthValue/4, UICalculator.getRatioWidth(activity, 12));
                        handler.sendEmptyMessage(HANDLER_ADAPTER_UPDATE);
                    }
                }
            }
        });

        txtSelfChoose =(TextView) layout_2.findViewById(R.id.title_column_selfchoose);
        txtSelfChoose.setBackgroundColor(Color.BLACK);
        UICalculator.setAutoText(txtSelfChoose,messageProperties.getProperty("SMART_CONTENT_TITLE_SELFCHOOSE", "自選"), widthValue/5, UICalculator.getRatioWidth(activity, 12));

        bottomLayout =(PercentRelativeLayout) layout_2.findViewById(R.id.smart_content_bottom_layout);
        bottomLayout.setBackgroundColor(defaultBgColor);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // Bottom bar is 8% of the screen height: a height of 1920 gives 153.
        layoutParams.height = heightValue * 8 / 100;

        // Stays disabled until a reply reports a removed count above 0.
        deleteLayout.setEnabled(false);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to removed mode from page 0; clicking while already there does nothing.
                if(!isDelete) {
                    isDelete = true;
                    nowPage = 0;
                    sendData(isDelete);
                    Message msg = new Message();
                    msg.what = HANDLER_UPDATE_TOTAL_DELETE;
                    msg.obj = isDelete;
                    handler.sendMessage(msg);
                }
            }
        });

        totalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to matched mode from page 0; ignored when already in matched mode.
                if(isDelete) {
                    isDelete = false;
                    nowPage = 0;
                    sendData(isDelete);
                    Message msg = new Message();
                    msg.what = HANDLER_UPDATE_TOTAL_DELETE;
                    msg.obj = isDelete;
                    handler.sendMessage(msg);
                }
            }
        });

        nextPageBtn  = (Button) layout_2.findViewById(R.id.next_content_page);
        nextPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(HANDLER_REFRESH_NEXT_LIST_DATA);
            }
        });

        prePageBtn  = (Button) layout_2.findViewById(R.id.pre_content_page);
        prePageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(HANDLER_REFRESH_LAST_LIST_DATA);
            }
        });

        nowPageTxt = (TextView) layout_2.findViewById(R.id.now_page_count_txt);
        nowPageTxt.setBackgroundColor(Color.BLACK);
        UICalculator.setAutoText(nowPageTxt,(nowPage+1)+"/"+totalPage, widthValue / 5, UICalculator.getRatioWidth(activity, 12));
        // Opens a page picker listing "1" to totalPage; picking item i sets nowPage to i directly,
        // since both are zero-based, and re-requests that page.
        nowPageTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pageSize = totalPage;
                String[] pageData = new String[pageSize];
                for (int i = 0; i < pageSize; i++) {
                    pageData[i] = String.valueOf(i + 1);
                }
                Bundle config = new Bundle();
                config.putString("title", messageProperties.getProperty("PAGE_DOALOG_TITLE", ""));
                config.putString("back", messageProperties.getProperty("CLOSE", ""));
                config.putStringArray("menu", pageData);
                dialog = DialogUtility.showPageAlertDialog(activity, config, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        dialog.dismiss();
                        nowPage = i;
                        mPosition.clear();
                        if(focusline_id != null) {
                            focusline_id.setFocusable(true);
                            focusline_id.setFocusableInTouchMode(true);
                            focusline_id.requestFocus();
                        }
                        sendData(isDelete);
                    }
                }, nowPage);
                dialog.show();
            }
        });

        stockScrollView = (StickyScrollView)layout_2.findViewById(R.id.smart_content_scrollview);
        stockListView = (ListView) layout_2.findViewById(R.id.smart_detail_listview);
        adapter = new ContentAdapter();
        stockListView.setAdapter(adapter);
        // Opens stock detail with every row of the page and the tapped index, so the detail view
        // can move between rows.
        stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Bundle functionData = new Bundle();
                functionData.putString("FunctionType", "EventManager");
                functionData.putString("FunctionEvent", "StockDetail");
                Bundle config = new Bundle();
                config.putParcelableArrayList("ItemSet", mData);
                config.putInt("ItemPosition", position);
                functionData.putBundle("Config", config);
                host.doFunctionEvent(functionData);
            }
        });

        // Sets the tab highlight for the current mode before the first request is queued.
        Message msg = new Message();
        msg.what = HANDLER_UPDATE_TOTAL_DELETE;
        msg.obj = isDelete;
        handler.sendMessage(msg);

        sendData(isDelete);
        return layout_2;
    }

    /**
     * Enables the page arrows by position: one page disables both, page 0 enables only next, the
     * last page enables only previous, and any middle page enables both. With totalPage 0 the next
     * arrow is enabled, but the next-page message still does nothing.
     */
    private void switchSmartButtonStatus(){

        if(nextPageBtn != null && prePageBtn != null){
            if(nowPage == 0 && totalPage == 1){
                prePageBtn.setBackgroundResource(R.drawable.b_stab_btn_up_mid_d);
                prePageBtn.setEnabled(false);
                nextPageBtn.setBackgroundResource(R.drawable.b_stab_btn_down_mid_d);
                nextPageBtn.setEnabled(false);
            }else if(nowPage == 0){
                prePageBtn.setBackgroundResource(R.drawable.b_stab_btn_up_mid_d);
                prePageBtn.setEnabled(false);
                nextPageBtn.setEnabled(true);
                nextPageBtn.setBackgroundResource(R.drawable.smart_next_page_selector);
            }else if(nowPage == totalPage -1 ){
                prePageBtn.setBackgroundResource(R.drawable.smart_pre_page_selector);
                prePageBtn.setEnabled(true);
                nextPageBtn.setEnabled(false);
                nextPageBtn.setBackgroundResource(R.drawable.b_stab_btn_down_mid_d);
            }else{
                prePageBtn.setEnabled(true);
                prePageBtn.setBackgroundResource(R.drawable.smart_pre_page_selector);
                nextPageBtn.setEnabled(true);
                nextPageBtn.setBackgroundResource(R.drawable.smart_next_page_selector);
            }
        }
    }

    /**
     * Stops pushes: the observer added by callbackQueryRDX is removed and the market registration
     * is dropped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (NetworkManager.getInstance().hasObserver(callbackPushRDX)) {
            NetworkManager.getInstance().removeObserver(callbackPushRDX);
        }
        deregisterMarketProduct();
    }

    /**
     * Writes the keys that onCreate reads back on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("SaveItem", SFItem);
        outState.putBundle("Position", mPosition);
        outState.putBundle("SmartStatus",mStatus);
        if(allCondition != null)
            outState.putString("allCondition", allCondition.toString());
        outState.putBoolean("otherPageClickBool", otherPageClickBool);
        outState.putBoolean("isOnChangeGroup", isChangeGroup);
        outState.putInt("dateIndex",mDateIndex);
    }

    /**
     * Parses both strings and compares them; null input or a value that fails to parse counts as
     * 0, so "10.5" and "11" give 1 while an unparsable deal gives 0.
     */
    public int getFinanceColor(String yClose, String deal) {
        double yCloseD = 0;
        double dealD = 0;
        if (yClose != null && deal != null) {
            try {
                yCloseD = Double.parseDouble(yClose);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                dealD = Double.parseDouble(deal);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return getFinanceColor(yCloseD, dealD);
        }
        return getFinanceColor(yCloseD, dealD);
    }

    /**
     * Returns 1 when deal is above yClose, -1 when below, and 0 when equal or when deal is 0.0.
     */
    public int getFinanceColor(double yClose, double deal) {
        if (deal == 0.0) {
            return 0;
        }
        if (yClose > deal) {
            return -1;
        }
        if (yClose < deal) {
            return 1;
        }
        return 0;
    }

    /**
     * Views of one row, kept in the row's tag so recycled rows skip the findViewById calls.
     */
    private class ViewHolder {
        DratetoTextView name;
        TextView nameSub1;
        TextView nameSub2;
        DratetoTextView nowPriceText;
        DratetoTextView rangeText;
        TextView otherPriceText;
        ImageView selfChooseImage;
        ImageView productStatusImage;
        UpDownImage upDownImage;
        View dealLight;
        View updnLight;
    }

    /**
     * Draws the rows from its own copy of mData and tags each view with its position for
     * handleQueryData.
     */
    private class ContentAdapter extends BaseAdapter {

        ArrayList<STKItem> data;
        float textSize = UICalculator.getRatioWidth(activity, 16);
        int iconSize = (int) UICalculator.getRatioWidth(activity, 25);
        int otherPriceTextSize = (int) UICalculator.getRatioWidth(activity, 16);

        public ContentAdapter() {
            super();
        }

        /**
         * Copies the list so that clearing or refilling mData does not change what the ListView is
         * drawing until the next setData.
         */
        public void setData(ArrayList<STKItem> data) {
            this.data = new ArrayList<STKItem>(data);
        }

        public int getCount() {
            return data != null ? data.size() : 0;
        }

        public Object getItem(int position) {
            return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("RtlHardcoded")
        public View getView(final int position,View convertView, final ViewGroup parent) {
            ViewHolder holder = null;
            final View view;
            boolean updnPush =false , dealPush = false;
            // A new row gets its holder and its fixed sizes once; recycled rows reuse both.
            if (convertView == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.smart_content_adapter_layout, parent, false);
                view.setContentDescription("smartposition" + position);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, listItemHeight));

                holder.name = (DratetoTextView) view.findViewById(R.id.text_name);
                holder.name.setStkItemKey("NAME","Portfolio");
                holder.name.setGravity(Gravity.LEFT);
                holder.name.setTextSize(textSize);
                ViewGroup.MarginLayoutParams nameParams = (ViewGroup.MarginLayoutParams) holder.name.getLayoutParams();
                nameParams.leftMargin = listItemHeight/4;
                holder.name.setLayoutParams(nameParams);

                holder.nameSub1 = (TextView) view.findViewById(R.id.text_name_sub_1);
                holder.nameSub2 = (TextView) view.findViewById(R.id.text_name_sub_2);
                //現在價格
                holder.nowPriceText = (DratetoTextView) view.findViewById(R.id.adapter_nowprice_textview);
                holder.nowPriceText.setGravity(Gravity.RIGHT);
                holder.nowPriceText.setTextSize(textSize);

                holder.upDownImage = (UpDownImage) view.findViewById(R.id.smart_range_status_icon);

                //漲幅
                holder.rangeText = (DratetoTextView) view.findViewById(R.id.adapter_range_textview);
                holder.rangeText.setGravity(Gravity.RIGHT);
                holder.rangeText.setTextSize(textSize);

                //其他或空
                holder.otherPriceText = (TextView) view.findViewById(R.id.adapter_otherprice_textview);
                holder.otherPriceText.setGravity(Gravity.CENTER);

                //自選
                holder.selfChooseImage = (ImageView) view.findViewById(R.id.adapter_selfchoose_textview);
                RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) holder.selfChooseImage.getLayoutParams();
                imageLayoutParams.height = iconSize;
                imageLayoutParams.width = iconSize;
                holder.selfChooseImage.setLayoutParams(imageLayoutParams);

                //商品狀態
                holder.productStatusImage = (ImageView) view.findViewById(R.id.product_status_img);
                RelativeLayout.LayoutParams productStatusImgParams = (RelativeLayout.LayoutParams) holder.productStatusImage.getLayoutParams();
                productStatusImgParams.height = listItemHeight / 2;
                productStatusImgParams.width = listItemHeight / 2;
                holder.productStatusImage.setLayoutParams(productStatusImgParams);

                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.upDownImage.getLayoutParams();
                imageParams.height = listItemHeight * 5 / 12;
                imageParams.width = listItemHeight * 5 / 12;
                holder.upDownImage.setLayoutParams(imageParams);

                holder.dealLight = view.findViewById(R.id.light_deal);
                holder.updnLight = view.findViewById(R.id.light_updn);

                view.setTag(holder);

            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final STKItem currentItem = (STKItem) getItem(position);
            // A position outside the data returns the view as it is, without binding.
            if(currentItem == null){
                return view;
            }

            // Alternating row colors by even and odd position.
            if (position % 2 == 0)
                view.setBackgroundColor(defaultBgColor);
            else
                view.setBackgroundColor(-15262946);

            // Shows either the range column with its icon or the other-price column, following the
            // header toggle.
            if (isClick) {
                holder.rangeText.setVisibility(View.GONE);
                holder.upDownImage.setVisibility(View.GONE);
                holder.otherPriceText.setVisibility(View.VISIBLE);
            } else {
                holder.rangeText.setVisibility(View.VISIBLE);
                holder.upDownImage.setVisibility(View.VISIBLE);
                holder.otherPriceText.setVisibility(View.GONE);
            }

            if(data != null && position < data.size()) {
                // Codes containing ".US" show their code rather than their name.
                if(currentItem != null && currentItem.code != null && currentItem.code.contains(".US")){
                    holder.name.setStkItemKey("CODE");
                }else {
                    holder.name.setStkItemKey("NAME","Portfolio");
                }
                holder.name.setSTKItem(currentItem); //商品Name
                holder.name.invalidate();

                holder.nowPriceText.setStkItemKey("DEAL"); //商品現價
                holder.nowPriceText.setSTKItem(currentItem);
                holder.nowPriceText.invalidate();

                holder.rangeText.setStkItemKey("RANGE"); //商品漲幅
                holder.rangeText.setSTKItem(currentItem);
                holder.rangeText.invalidate();

                // With no deal the icon is hidden; it is GONE when the other-price column is on,
                // and otherwise INVISIBLE so the row keeps its layout.
                if (currentItem.deal == null) {
                    if(isClick)
                        holder.upDownImage.setVisibility(View.GONE);
                    else
                        holder.upDownImage.setVisibility(View.INVISIBLE);
                }
                else {

                    if(isClick)
                        holder.upDownImage.setVisibility(View.GONE);
                    else
                        holder.upDownImage.setVisibility(View.VISIBLE);

                    // Direction from getFinanceColor: a deal above yClose shows UP, below shows
                    // DOWN.
                    if (getFinanceColor(currentItem.yClose, currentItem.deal) == 1) {
                        holder.upDownImage.setUpDownType(UpDownImage.UpDownType.UP);
                    } else if (getFinanceColor(currentItem.yClose, currentItem.deal) == -1) {
                        holder.upDownImage.setUpDownType(UpDownImage.UpDownType.DOWN);
                    } else {
                        // An equal result with a deal of "--", "0" or "-" hides the icon, while
                        // any other equal deal shows BALANCE.
                        if (currentItem.deal.equals("--") || currentItem.deal.equals("0") || currentItem.deal.equals("-")) {
                            if (!isClick)
                                holder.upDownImage.setVisibility(View.INVISIBLE);
                        } else {
                            holder.upDownImage.setUpDownType(UpDownImage.UpDownType.BALANCE);
                        }
                    }
                    holder.upDownImage.invalidate();
                }

                // Picks the value for this row by position from fieldSb.
                if(fieldSb != null && fieldSb.size() > 0){
                    if(fieldSb.get(position) != null){
                        UICalculator.setAutoText(holder.otherPriceText,String.valueOf(fieldSb.get(position)[0]), widthValue/5, otherPriceTextSize, Color.WHITE);
                    }
                }
                // Status 'A' rows show the status image.
                if (mStatus != null) {
                    if (data != null && data.size() > 0) {
                        if (mStatus.getChar(currentItem.code) == 'A')
                            holder.productStatusImage.setVisibility(View.VISIBLE);
                        else
                            holder.productStatusImage.setVisibility(View.INVISIBLE);
                    } else {
                        holder.productStatusImage.setVisibility(View.INVISIBLE);
                    }
                }
            }

            holder.selfChooseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds this row's stock to a watch list through the shared popup, checking the
                    // position is still inside the data when clicked.
                    if(data != null && position < data.size()){
                        if(data.get(position) != null){
                            DratetoPopwindow.getSmartCommonAddCustom(activity, host,arguments,data.get(position), true);
                        }
                    }
                }
            });

            holder.dealLight.setVisibility(View.INVISIBLE);
            holder.updnLight.setVisibility(View.INVISIBLE);

            // The push flags are removed once read, so later rebinds of the same row do not flash
            // it again.
            if(data.get(position).pushFlag != null){
                if(data.get(position).pushFlag.containsKey("DEAL")){
                    dealPush = true;
                    updnPush = true;
                    data.get(position).pushFlag.remove("DEAL");
                    data.get(position).pushFlag.remove("RANGE");
                }

            }

            // Flashes the deal and range highlights on a row that a push just updated.
            if(dealPush){
                Utility.doPushAnimation(getContext(),holder.dealLight, R.anim.push_fade_in_out);
            }
            if(updnPush){
                Utility.doPushAnimation(getContext(),holder.updnLight, R.anim.push_fade_in_out);

            }

            // These tags are what handleQueryData compares with the row position before updating a
            // view.
            holder.name.setTag(Integer.valueOf(position));
            holder.nameSub1.setTag(Integer.valueOf(position));
            holder.nameSub2.setTag(Integer.valueOf(position));
            holder.nowPriceText.setTag(Integer.valueOf(position));
            holder.rangeText.setTag(Integer.valueOf(position));
            holder.otherPriceText.setTag(Integer.valueOf(position));
            holder.dealLight.setTag(Integer.valueOf(position));
            holder.updnLight.setTag(Integer.valueOf(position));

            return view;
        }

    }

    /**
     * Requests one page of history for a strategy entered from another page. The reply also
     * refreshes the dates, collects the extra field values into fieldSb, and rebuilds the page the
     * same way doCustomCallback does.
     */
    private void writeStrategyMatch(Boolean isDelete){
        if(SFItem != null){
        String id = SFItem.uniqueId;
        // Only a single id is expected: a trailing comma is dropped, so "12," parses as 12, while
        // "1,2" would make parseInt throw.
        String s = id.endsWith(",")?SFItem.uniqueId.substring(0,id.length()-1):id;
        int uniqueId = Integer.parseInt(s);
        int page = nowPage;
        // 'D' asks for the removed list and a space for the matched list.
        char best = isDelete ? 'D' : ' ';
        PublishTelegram.getInstance().publishSmartTelegram(RD2Telegram.getHistoryStrategyMatch( 4-mDateIndex, uniqueId,  best,  page, 50), new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                WSHistoryStrategyMatch worksheet = RD2Parser.parseHistoryStrategyMatch(telegramData.content);
                // A reply the parser could not decode (null) leaves the page as it is.
                if (worksheet == null) return;
                StringBuffer stockId = new StringBuffer();
                // Reset on each reply, so the column values always come from the current page.
                fieldSb = new ArrayList<float[]>();
                if(worksheet != null){
                    if(worksheet.dateList != null && mDateChangeListener != null){
                        ArrayList<String> dateList = new ArrayList<>();
                        for(int i = worksheet.dateList.size() -1 ; i >= 0 ; i--){
                            String date = worksheet.dateList.get(i).length() >= 8 ? worksheet.dateList.get(i).substring(4, 6) + "/" + worksheet.dateList.get(i).substring(6, 8) : worksheet.dateList.get(i);
                            dateList.add(date);
                        }
                        mDateChangeListener.onRefresh(dateList);
                    }
                }

                if(worksheet.matchList != null){

                    totalPage = worksheet.maxPages;
                    // In removed mode the matched counter keeps its earlier value; the removed
                    // counter is taken from every reply.
                    if(best != 'D')
                        matchCount = worksheet.totalNums;
                    removeNumber = worksheet.removeNums;
                    for (WSHistoryStrategyMatch.StrategyMatch match : worksheet.matchList) {
                        stockId.append(match.stockId).append(",");
                        if(mStatus != null){  //暫存股票的狀態
                            mStatus.putChar(match.stockId,match.status);
                        }
                        // Adds the match's addField array to fieldSb once for each element it
                        // holds.
                        for(int i = 0; match.addField != null && i < match.addField.length ; i++){
                            fieldSb.add(match.addField);
                        }
                    }

                    //組合成Arrays
                    if (stockId.toString().endsWith(","))
                        mPositionList = stockId.toString().substring(0, stockId.toString().length() - 1).split(",");
                    else
                        mPositionList = stockId.toString().split(",");
                    //狀態為A的商品排在前面
                    if(mData != null){
                        mData.clear();
                    } else {
                        mData = new ArrayList<STKItem>();
                    }

                    if(mPositionList != null){
                        StringBuffer stockIdOnd = new StringBuffer();
                        for(int i = 0;i < mPositionList.length; i++){
                            if(mStatus != null){
                                if(mStatus.getChar(mPositionList[i])== 'A'){
                                    STKItem item = new STKItem();
                                    item.code = mPositionList[i];
                                    if(mData != null){
                                        mData.add(item);
                                    }else{
                                        mData = new ArrayList<STKItem>();
                                    }
                                    stockIdOnd.append(mPositionList[i]).append(",");
                                }
                            }
                        }

                        for(int i = 0;i < mPositionList.length; i++){
                            if(mStatus != null){
                                if(mStatus.getChar(mPositionList[i]) != 'A'){
                                    STKItem item = new STKItem();
                                    item.code = mPositionList[i];
                                    if(mData != null){
                                        mData.add(item);
                                    }else{
                                        mData = new ArrayList<STKItem>();
                                    }
                                    stockIdOnd.append(mPositionList[i]).append(",");
                                }
                            }
                        }
                        for(int j = 0;j < mData.size();j++){
                            if(mPosition != null)
                                mPosition.putInt(mData.get(j).code,j);
                        }
                        mPositionList = stockIdOnd.toString().split(",");
                    }
                } else {
                    // No list in the reply: the view returns to page 0 with no rows, and the later
                    // quote step only dismisses the progress dialog.
                    nowPage = 0;
                    totalPage = worksheet.maxPages;
                    removeNumber = worksheet.removeNums;
                    if(best != 'D')
                        matchCount = worksheet.totalNums;
                    if(mData != null){
                        mData.clear();
                    }else{
                        mData = new ArrayList<STKItem>();
                    }
                    mPositionList = null;
                }
                // Same message sequence as doCustomCallback: adapter data, counters and buttons,
                // list height, then quotes.
                handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
                handler.sendEmptyMessage(HANDLER_UPDATE_PAGE_AND_TIME);
                handler.sendEmptyMessage(HANDLER_UPDATE_LISTVIEW_HEIGHT);
                handler.sendEmptyMessage(HANDELR_SEND_DETAIL_DATA);
            }

            @Override
            public void callbackTimeout() {

            }
        });
        }

    }

}
