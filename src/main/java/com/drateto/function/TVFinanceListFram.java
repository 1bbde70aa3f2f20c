/*
 * Shows a paged, remote-navigable list of quotes for one market type, filled by a range query and
 * kept live by push updates. onActivityCreated sends the query; queryTW parses the reply and posts
 * HANDLER_HANDLE_DATA, HANDLER_UPDATE_DATA and HANDLER_REGISTER_PUSH in that order, so the handler
 * filters the items into itemData, builds productRow and contentValues, and then subscribes to
 * pushes for the kept codes. Each push runs through callbackPush, which merges it into itemData
 * and posts HANDLER_UPDATE_DATA with the row index. QuotesExchangeAdapter shows ten rows per page,
 * offset by (nowPage - 1) * 10, and the page buttons move nowPage and post HANDLER_REFRESH_DATA.
 * onDestroyView undoes the subscription and drops any queued messages.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.TVFocusInterface;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.object.CrossExchangeProductRow;

import java.util.ArrayList;

public class TVFinanceListFram extends BaseFragment {
    private final String TAG= TVFinanceListFram.class.getSimpleName();
    private final boolean DEBUG = false;

    /**
     * Set in onCreateView from the screen size: the name column is a quarter of the width and each
     * number column 16% of it. For example, a width of 1920 gives 480 and 307.
     */
    private int mColumnNameWidth;
    private int mColumnEachWidth;
    /**
     * A row is a thirteenth of the screen height, and the page-count labels are 6% of it. For
     * example, a height of 1080 gives 83 and 64.
     */
    private int mColumnHeight;
    private int mColumeCountWidth;

    /**
     * Page size for the adapter; the product index of an on-screen row is its position plus
     * (nowPage - 1) times this value.
     */
    private final int ONE_PAGE_ITEM_MAX_NUM = 10;

    /**
     * Codes in the order of the first reply that had items. The array is allocated once, the first
     * time it is null, with that reply's size.
     */
    private String[] originalPositionList;
    /**
     * tempItemData holds the raw parsed reply and is handed to the handler; itemData is the
     * filtered list that every row index in this class refers to.
     */
    private ArrayList<STKItem> originalItemData;
    private ArrayList<STKItem> tempItemData;
    private ArrayList<STKItem> itemData;

    /**
     * From configArgs; when true, the "POW00" code is kept during filtering, otherwise it is
     * dropped.
     */
    private boolean isFromStockOffer = false;

    private LinearLayout changePageLayout;
    private ListView contentList;
    private LinearLayout titleLayout;
    private TextView pageUpBtn;
    private TextView pageDownBtn;
    private TextView pageCount;
    private TextView totalCount;
    private TextView productName;
    private TextView productDeal;
    private TextView productUpDn;
    private TextView productRange;
    private TextView productSimple;

    private QuotesExchangeAdapter exchangeAdapter;
    /**
     * The [row][3] strings last shown for deal, up/down price and range. dataStringhandle compares
     * new values against these to decide whether a cell changed.
     */
    private String[][] contentValues;

    /**
     * Query page size, read from the "ListCount" config entry; it is both the range length
     * requested and the divisor for totalPage.
     */
    private int len;

    /**
     * Comma-separated market types that have been queried; a type is appended only if indexOf does
     * not already find it.
     */
    private String registerMarket="";


    /**
     * True until the first reply with items has filled originalPositionList; onDestroyView sets it
     * back to true.
     */
    private boolean isOrignal =true;

    /**
     * The default is replaced by configArgs "FinanceMarketType" in onCreate. The value picks the
     * server and range used in sendTelegram and deregisterMarketProduct.
     */
    private String marketType = "0502";

    /**
     * Code to index in itemData. callbackPush uses it to find the row to refresh and to ignore
     * codes that are not listed.
     */
    private Bundle mPosition;
    /**
     * Code to name; a push only counts if its code is here, and the stored name overwrites the
     * pushed item's name.
     */
    private Bundle mName;
    /**
     * Code to index in itemData, filled in HANDLER_HANDLE_DATA; together with the other two
     * Bundles it is saved and restored across state changes.
     */
    private Bundle mItemPositionTable;

    /**
     * One display row per itemData entry at the same index, rebuilt whole by createProductRow and
     * patched by updateProductRow.
     */
    private CrossExchangeProductRow[] productRow;

    private ArrayList<STKItem> mItemData;
    /**
     * Length in milliseconds of the underline flash that dataStringhandle starts on a changed
     * visible row.
     */
    private final int UNDER_LINE_ANIMATION_TIME = 1500;
    private final int SELECTED_BACKGROUND_COLOR = 0xFF002D37;
    /**
     * Set only when the current dataStringhandle call found a changed value with flashing allowed,
     * and cleared at the start of every call.
     */
    private boolean flashName = false;
    /**
     * total and count come from the reply, but HANDLER_HANDLE_DATA overwrites count with the
     * filtered size. totalPage is the server-side page count, and nowPage is 1-based.
     */
    private int total=0;
    private int count=0;
    private int totalPage=0;
    private int nowPage=1;
    /**
     * Measured size of the page-button column, taken once in the global-layout callback and used
     * by HANDLER_RESET_LAYOUT.
     */
    private int rightWidth;
    private int rightHeight;
    /**
     * Display pages over itemData; this holds 1 until the first reply replaces it.
     */
    private int allPageCount =1;
    /**
     * Query start, multiplied by len in sendTelegram; it is set to 0 in onCreate, so the first len
     * items are requested.
     */
    private int startIndex;
    /**
     * Rows on the last page. HANDLER_HANDLE_DATA sets it to 10 instead of 0 when the count divides
     * evenly.
     */
    private int divideCount =0;
    private View layout_2;

    /**
     * Message codes for the handler; UPDATE_DATA reads its row index from arg1.
     */
    private final int HANDLER_HANDLE_DATA=0;
    private final int HANDLER_UPDATE_DATA=1;
    private final int HANDLER_REGISTER_PUSH=2;
    private final int HANDLER_REFRESH_DATA = 3;
    private final int HANDLER_LISTVIEW_FOCUS = 4;
    private final int HANDLER_RESET_LAYOUT = 5;



    /**
     * Response to the range query sent by sendTelegram. The progress dialog is dismissed first,
     * whatever the outcome.
     */
    private ICallback queryTW = new ICallback() {

        @Override
        public void callback(TelegramData td) {
            ownerFunction.dismissProgressDialog();
            // Both codes must be 0 for success; otherwise only the server's message is shown and
            // nothing is posted to the handler.
            if (td.gatewayCode == 0 && td.peterCode == 0) {
                STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content));
                total =result.total;
                count=result.count;
                // For example, total 25 with len 10 gives ceil(2.5) = 3.
                totalPage = (int) Math.ceil((double)total / (double)len);

                if(count>0){
                    tempItemData =result.list;
                    String[] stkNos = new String[tempItemData.size()];
                    //記住現在選取的位置
                    mPosition.clear();
                    //沒有紀錄過沒有選取
                    if(originalPositionList==null){
                        originalPositionList = new String[tempItemData.size()];
                    }

                    // A fresh copy of the reply list, rebuilt on every successful reply.
                    originalItemData = new ArrayList<>();
                    for(int i = 0; i<tempItemData.size(); i++){
                        originalItemData.add(tempItemData.get(i));
                        stkNos[i]=tempItemData.get(i).code;
                        mPosition.putInt(tempItemData.get(i).code,i);

                        // Only the first reply after creation or onDestroyView records the
                        // original order, because isOrignal is cleared right after the loop.
                        if (isOrignal) {
                            originalPositionList[i] = tempItemData.get(i).code;
                        }
                    }
                    isOrignal = false;

                    if(registerMarket.indexOf(marketType)==-1)
                        registerMarket += marketType+",";
                }
               // These run in posting order on one looper, so itemData and productRow exist before
               // the row refresh and before the push subscription. When count is 0, tempItemData
               // keeps its earlier value, so HANDLE_DATA rebuilds from the previous list, or stops
               // early if there never was one.
               handler.sendEmptyMessage(HANDLER_HANDLE_DATA);
               // An empty message carries arg1 = 0, so this refreshes row 0 and then redraws the
               // list.
               handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
               handler.sendEmptyMessage(HANDLER_REGISTER_PUSH);
            } else {
                String errorMsg = td.message;
                ToastUtility.showMessage(ownerActivity,errorMsg);
                ownerFunction.dismissProgressDialog();
            }
        }

        @Override
        public void callbackTimeout() {
            // The timeout text comes from messageProps under "WITH_SERVER_EXCHANGE_DATA_TIMEOUT".
            ToastUtility.showMessage(ownerActivity,messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            ownerFunction.dismissProgressDialog();
        }
    };

    private IObserver callbackPush = new IObserver() {

        @Override
        public void pushMessage(String serverName, String message) {}

        @Override
        public void pushAlarm(String serverName, String flag, byte[] content) {
            // A push is parsed like a query reply, but only its first item is used.
            ArrayList<STKItem> itemList = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(content)).list;
            STKItem pushSTK = itemList.get(0);
            // 如果不在查詢顯示的報價清單中，則不需更新這筆報價資料
            if(mPosition.containsKey(pushSTK.code) && mName.containsKey(pushSTK.code)) {
                // mPosition and mItemPositionTable both index itemData, so the merged item is
                // written back at the same row that the UPDATE_DATA message names.
                int nowPosition = mPosition.getInt(pushSTK.code);
                pushSTK.name = mName.getString(pushSTK.code);
                STKItem tempSTK = itemData.get(mItemPositionTable.getInt(pushSTK.code));
                // The push fields are merged into the existing item rather than replacing it, so
                // fields the push lacks keep their queried values.
                STKItemUtility.updateItem(tempSTK, pushSTK);
                itemData.set(nowPosition, tempSTK);
                // Message.obtain takes a message from the platform pool; arg1 carries the itemData
                // row for updateProductRow.
                Message message=Message.obtain();
                message.arg1=nowPosition;
                message.what=HANDLER_UPDATE_DATA;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Handler(Callback) uses the looper of the thread that constructs the fragment, so every case
     * below runs on that thread in the order the messages were posted.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what) {
                //處理
                case HANDLER_HANDLE_DATA:
                    // With a null list the handler stops before the row building below, leaving
                    // itemData empty.
                    mItemData = tempItemData;
                    itemData = new ArrayList<>();
                    if(mItemData==null)return true;
                    for(int i = 0; i<mItemData.size(); i++){
                        // Items with a non-null error are dropped in both branches; the branches
                        // differ only in whether "POW00" is kept.
                        if(isFromStockOffer){
                            if(mItemData.get(i).error==null){
                                itemData.add(mItemData.get(i));
                                mName.putString(mItemData.get(i).code, mItemData.get(i).name);
                            }
                        } else {
                            if (!mItemData.get(i).code.equals("POW00") && mItemData.get(i).error==null) {
                                itemData.add(mItemData.get(i));
                                mName.putString(mItemData.get(i).code, mItemData.get(i).name);
                            }
                        }
                    }

                    // Maps each kept code to its index in the filtered list, which can differ from
                    // its index in the reply once items are dropped.
                    for(int i = 0; i<itemData.size(); i++){
                        mItemPositionTable.putInt(itemData.get(i).code, i);
                    }
                    // From here on count is the filtered size, not the server's count.
                    count=itemData.size();

                    // For example, 23 items give 2 full pages plus a remainder of 3, so
                    // allPageCount is 3 and divideCount 3. With 20 items, allPageCount is 2 and
                    // divideCount becomes 10. With no items, allPageCount is 0 and divideCount 10.
                    allPageCount = count / ONE_PAGE_ITEM_MAX_NUM;
                    divideCount = count % ONE_PAGE_ITEM_MAX_NUM;

                    if(divideCount!=0)
                    {
                        allPageCount+=1;
                    }else if(divideCount==0) {
                        //讓進出時到最後一頁能有正確顯示KBar
                        divideCount = ONE_PAGE_ITEM_MAX_NUM;
                    }
                    UICalculator.setAutoText(pageCount,nowPage+"", mColumeCountWidth, UICalculator.getRatioWidth(ownerActivity, 10));
                    UICalculator.setAutoText(totalCount,allPageCount+"", mColumeCountWidth, UICalculator.getRatioWidth(ownerActivity, 10));

                    // createProductRow allocates a new contentValues, so every cell starts null
                    // and the first fill does not flash.
                    createProductRow();
                    break;
                case HANDLER_UPDATE_DATA:
                    // arg1 is an itemData index: from callbackPush it is the pushed row, and from
                    // the empty message in queryTW it is 0.
                    if (exchangeAdapter != null) {
                        updateProductRow(message.arg1);
                        exchangeAdapter.notifyDataSetChanged();
                    }
                    break;
                case HANDLER_REGISTER_PUSH:
                    addPushObserver();
                    // AppInfo.TVCenterItemClick is set true by a list item click and false by the
                    // page buttons, so the list takes focus back only after an item was picked.
                    if(AppInfo.TVCenterItemClick) {
                        contentList.setFocusable(true);
                        contentList.requestFocus();
                    } else {
                        contentList.setFocusable(false);
                    }
                    break;
                // Redraws after a page change. On the first page focus moves to the down button
                // and on the last page to the up button, the ones that are still enabled.
                // runOnUiThread runs a runnable at once when called on the UI thread, so the
                // nested calls do not add a delay there.
                case HANDLER_REFRESH_DATA:
                    ownerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exchangeAdapter.notifyDataSetChanged();
                            if (nowPage == 1) {
                                ownerActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pageDownBtn.setFocusable(true);
                                        pageDownBtn.requestFocus();
                                    }
                                });
                            } else if (nowPage == allPageCount) {
                                ownerActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pageUpBtn.setFocusable(true);
                                        pageUpBtn.requestFocus();
                                    }
                                });
                            }
                        }
                    });


                    break;

                // Gives the list keyboard focus; nothing else changes.
                case HANDLER_LISTVIEW_FOCUS:
                    contentList.setFocusable(true);
                    contentList.requestFocus();
                    break;

                case HANDLER_RESET_LAYOUT:
                    // Sized from the measured column width. For example, rightWidth 90 gives a
                    // button 60 wide and 180 high with text 45 px.
                    ViewGroup.LayoutParams pageUpParam = pageUpBtn.getLayoutParams();
                    pageUpParam.width = rightWidth*2/3;
                    pageUpParam.height = rightWidth*2;
                    pageUpBtn.setLayoutParams(pageUpParam);

                    // Each character sits on its own line so the label reads vertically in the
                    // narrow button.
                    pageUpBtn.setText("上\n一\n頁");
                    // A text size of half the width leaves one character per line, so the text stacks
                    // vertically.
                    pageUpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightWidth/2); // 製造出/n分行的感覺

                    ViewGroup.LayoutParams pageDownParam = pageDownBtn.getLayoutParams();
                    pageDownParam.width = rightWidth*2/3;
                    pageDownParam.height = rightWidth*2;
                    pageDownBtn.setLayoutParams(pageDownParam);

                    pageDownBtn.setText("下\n一\n頁");
                    pageDownBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightWidth/2);

                    break;
                default:return false;
            }
            return true;
        }
    });

    /**
     * Rebuilds mPosition and mName from itemData before registering, so the indices pushes resolve
     * to match the current rows. A null list returns before the dialog is shown; an empty list
     * only shows and dismisses it.
     */
    private void addPushObserver(){
        if(itemData==null)return;
        ownerFunction.showProgressDialog();
        if(itemData.size()>0){
            NetworkManager.getInstance().addObserver(callbackPush);
            // Every kept code is registered in one call of type "P", with the push product taken
            // from AppInfo.pushProduct.
            String[] stkNos = new String[itemData.size()];

            mPosition.clear();
            mName.clear();
            for(int i = 0; i< itemData.size(); i++){
                stkNos[i] = itemData.get(i).code;
                mPosition.putInt(itemData.get(i).code, i);
                mName.putString(itemData.get(i).code, itemData.get(i).name);
            }
            String pushType = AppInfo.pushProduct;
            PublishTelegram.getInstance().register("P", stkNos, false,pushType);
        }

        ownerFunction.dismissProgressDialog();
    }

    /**
     * Copies deal, name, price change, range and up/down flag from itemData into one row each, and
     * gives every row the same colours, so productRow[i] always matches itemData[i].
     */
    private void createProductRow() {
        productRow = new CrossExchangeProductRow[itemData.size()];
        for (int i = 0; i < itemData.size(); ++i) {
            productRow[i] = new CrossExchangeProductRow();
            productRow[i].idCode = itemData.get(i).code;
            productRow[i].Buy = itemData.get(i).deal;
            productRow[i].name = itemData.get(i).name;
            productRow[i].upDnPrice = itemData.get(i).upDnPrice;
            productRow[i].range = itemData.get(i).range;
            productRow[i].rangeColor = 0xFFFFFFFF;
            productRow[i].upDnFlag = itemData.get(i).upDnFlag;
            productRow[i].RowSelectedBGColor = SELECTED_BACKGROUND_COLOR;
            productRow[i].ColSelectedBGColor = SELECTED_BACKGROUND_COLOR;
            productRow[i].BGColor = SELECTED_BACKGROUND_COLOR;
        }

        //Initial the contentValues array
        contentValues = new String[itemData.size()][3];
        // Fills each row's three cached strings. Because the new contentValues cells are null,
        // each call only stores the value and marks no change.
        for (int i = 0; i < itemData.size(); ++i)
        {
            for (int j = 0; j < 3; ++j)
            {
                dataStringhandle(productRow, i, j);
            }
        }
    }

    /**
     * Used where a change should flash.
     */
    private void dataStringhandle(CrossExchangeProductRow[] locProductValue, int row, int col) {
        dataStringhandle(locProductValue, row, col, true);
    }

    /**
     * Returns nothing; it updates contentValues[row][col] in place. For columns 0 to 2 it compares
     * the cached text with the row's current field, records a change only when wantFlash is true,
     * and replaces the cache. A null cache is the first fill and is just stored. isUpdate and
     * flashName describe only this column, so the visibility check below runs once per column.
     */
    private void dataStringhandle(CrossExchangeProductRow[] locProductValue, int row, int col, boolean wantFlash) {
        //reset to the initial mode
        locProductValue[row].isUpdate = false;
        flashName = false;

        //check the column for update the displaying data
        switch (col) {
            //deal
            case 0:
                    //check the value with previous showing value
                    if (contentValues[row][col] != null && !contentValues[row][col].equals(locProductValue[row].Buy)) {
                        // Without wantFlash the new value is still cached but the row is not
                        // marked, so nothing animates.
                        if (wantFlash) {
                            locProductValue[row].isUpdate = true;
                            flashName = true;
                        }
                        //change the content value
                        contentValues[row][col] = locProductValue[row].Buy;
                    } else {
                        if (contentValues[row][col] == null) {
                            //if the showing value is empty, assign it
                            contentValues[row][col] = locProductValue[row].Buy;
                        }
                    }
                    if (contentValues[row][col].equals("0")) //有些商品可能會推0上來
                        contentValues[row][col] = "0.00"; //將0補成0.00
                    break;
            //upDnPrice
            case 1:
                    // Same rule as the deal column, applied to upDnPrice.
                    if(contentValues[row][col]!= null
                            && !contentValues[row][col].equals(locProductValue[row].upDnPrice)) {
                        if (wantFlash) {
                            locProductValue[row].isUpdate = true;
                            flashName = true;
                        }
                        //change the content value
                        contentValues[row][col] = locProductValue[row].upDnPrice;
                    }else{
                        if(contentValues[row][col] == null){
                            contentValues[row][col] = locProductValue[row].upDnPrice;
                        }
                    }
                if (contentValues[row][col].equals("0")) //有些商品可能會推0上來
                    contentValues[row][col] = "0.00"; //將0補成0.00
                    break;
            //range
            case 2:
                // Same rule applied to range; a bare "0" becomes "0.00%" instead of "0.00".
                if (contentValues[row][col] != null
                        && !contentValues[row][col].equals(locProductValue[row].range)) {
                    if (wantFlash) {
                        locProductValue[row].isUpdate = true;
                        flashName = true;
                    }
                    //change the content value
                    contentValues[row][col] = locProductValue[row].range;
                } else {
                    if (contentValues[row][col] == null) {
                        contentValues[row][col] = locProductValue[row].range;
                    }
                }
                if (contentValues[row][col].equals("0")) //有些商品可能會推0上來
                    contentValues[row][col] = "0.00%"; //將0補成0.00%
                    break;
            //Default
            default:
                // Only columns 0 to 2 are passed by the callers in this class, so this placeholder
                // is never reached from here.
                contentValues[row][col] = "--";
                break;
        }

        // Only animate rows currently visible on the displayed page
        if (row >= contentList.getFirstVisiblePosition() + (nowPage - 1) * ONE_PAGE_ITEM_MAX_NUM &&
                row < contentList.getFirstVisiblePosition() + (nowPage - 1) * ONE_PAGE_ITEM_MAX_NUM + contentList.getChildCount()) {
            // accessId is the child index within the ListView. For example, on page 2 with the
            // first visible position 0 and 10 children, rows 10 to 19 qualify and row 13 maps to
            // child 3.
            int accessId = row - (contentList.getFirstVisiblePosition() + (nowPage - 1) * ONE_PAGE_ITEM_MAX_NUM);
            // The holder was attached as the tag of every row view in getView.
            CoinViewHolder visibleLastViewHolder = (CoinViewHolder) contentList.getChildAt(accessId).getTag();
            if (wantFlash) {
                //update the blink
                if (productRow[row].isUpdate  || System.currentTimeMillis() - productRow[row].lastPushTime < UNDER_LINE_ANIMATION_TIME) {
                    View nameLightView = visibleLastViewHolder.nameLightView;
                    if (nameLightView != null && flashName) {
                        FinanceListUtility.doUnderLineAnimation(productRow[row],nameLightView, UNDER_LINE_ANIMATION_TIME);
                    }
                }
            }
        }
    }

    /**
     * Requests len items starting at startIndex * len from the server that PublishTelegram picks
     * for marketType; for example, startIndex 0 and len 30 ask for items 0 to 29. The reply
     * arrives in queryTW.
     */
    private void sendTelegram(){
        PublishTelegram pt = PublishTelegram.getInstance();
        String serverIP = pt.getServerNameFromMarketType(marketType, true);
        FunctionTelegram ft = FunctionTelegram.getInstance();
        String tempString = ft.getSTKRange(marketType, startIndex*len, len);
        int serialNo = pt.send(serverIP, tempString, queryTW);
        // A negative serial number means the send failed, so no reply will come; the error text
        // from getErrorMessage is shown and the dialog is closed here.
        if (serialNo < 0) {
            String errorMsg = getErrorMessage(serialNo);
            ToastUtility.showMessage(ownerActivity,errorMsg);
            ownerFunction.dismissProgressDialog();
        }
    }


    /**
     * Shows one page of rows by offsetting every position by (nowPage - 1) * 10 into productRow,
     * contentValues and itemData.
     */
    public class QuotesExchangeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, 23 items on page 3 of 3 show divideCount = 3 rows, and every other page
            // shows 10.
            if(nowPage!= allPageCount)
                return ONE_PAGE_ITEM_MAX_NUM;
            else
                return divideCount;
        }

        @Override
        public Object getItem(int position) {
            // Same page offset as getView; with no rows built yet it returns an empty array of
            // size count instead of a row.
            int productPosition = position + (nowPage -1)*ONE_PAGE_ITEM_MAX_NUM;
            return productRow == null ? new CrossExchangeProductRow[count] : productRow[productPosition];
        }

        @Override
        public long getItemId(int position) {
            // The id is the position on the current page, not the product index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CoinViewHolder viewHolder;
            View v;
            int productPosition = position + (nowPage -1)*ONE_PAGE_ITEM_MAX_NUM;

            // A row view is inflated only when none is recycled; its holder is stored as the view
            // tag, so recycled views skip the findViewById calls.
            if (convertView == null) {
                viewHolder = new CoinViewHolder();

                v = ownerActivity.getLayoutInflater().inflate(R.layout.tv_quotes_exchangerate_layout, parent, false);
                v.setBackgroundResource(android.R.drawable.list_selector_background);
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mColumnHeight));

                viewHolder.productName = (TextView) v.findViewById(R.id.product_name);
                viewHolder.dealNumber = (TextView) v.findViewById(R.id.coindeal_number);
                viewHolder.upDnNumber = (TextView) v.findViewById(R.id.coinupdn_number);
                viewHolder.rangeNumber = (TextView) v.findViewById(R.id.coinrange_number);
                viewHolder.simpleNumber = (DratetoTextView) v.findViewById(R.id.coinsimple_number);
                viewHolder.kBar = (KBar) v.findViewById(R.id.tv_inter_view_kbar);
                viewHolder.nameLightView = v.findViewById(R.id.namelight_range);
                v.setTag(viewHolder);
            } else {
                v = convertView;
                viewHolder = (CoinViewHolder) v.getTag();
            }

            // Before the first data arrives the inflated row is returned blank, with only the
            // light-view tag set.
            if (productRow == null || contentValues == null || productRow.length == 0) {
                viewHolder.nameLightView.setTag(position);
                return v;
            }

            // The name comes from productRow, but the three numbers come from the contentValues
            // cache, which dataStringhandle keeps normalised.
            UICalculator.setAutoText(viewHolder.productName, productRow[productPosition].name, mColumnNameWidth, UICalculator.getRatioWidth(ownerActivity, 12), Color.WHITE);
            UICalculator.setAutoText(viewHolder.dealNumber, contentValues[productPosition][0], mColumnEachWidth, UICalculator.getRatioWidth(ownerActivity, 10));
            UICalculator.setAutoText(viewHolder.upDnNumber, contentValues[productPosition][1], mColumnEachWidth, UICalculator.getRatioWidth(ownerActivity, 10));
            UICalculator.setAutoText(viewHolder.rangeNumber, contentValues[productPosition][2], mColumnEachWidth, UICalculator.getRatioWidth(ownerActivity, 10));

            // "+" or "*" paints the three numbers red, "-" or "/" green, and "=" or any other flag
            // yellow.
            if (productRow[productPosition].upDnFlag.equals("+") || productRow[productPosition].upDnFlag.equals("*")) {
                viewHolder.rangeNumber.setTextColor(Color.RED);
                viewHolder.dealNumber.setTextColor(Color.RED);
                viewHolder.upDnNumber.setTextColor(Color.RED);
            } else if (productRow[productPosition].upDnFlag.equals("-") || productRow[productPosition].upDnFlag.equals("/")) {
                viewHolder.rangeNumber.setTextColor(Color.GREEN);
                viewHolder.dealNumber.setTextColor(Color.GREEN);
                viewHolder.upDnNumber.setTextColor(Color.GREEN);
            } else if (productRow[productPosition].upDnFlag.equals("=")) {
                viewHolder.rangeNumber.setTextColor(Color.YELLOW);
                viewHolder.dealNumber.setTextColor(Color.YELLOW);
                viewHolder.upDnNumber.setTextColor(Color.YELLOW);
            } else {
                viewHolder.rangeNumber.setTextColor(Color.YELLOW);
                viewHolder.dealNumber.setTextColor(Color.YELLOW);
                viewHolder.upDnNumber.setTextColor(Color.YELLOW);
            }

            //交易量
            viewHolder.simpleNumber.setStkItemKey("STARTDAY");
            // The text view gets the whole item plus the "STARTDAY" key and is invalidated so it
            // redraws with the new item.
            viewHolder.simpleNumber.setSTKItem(itemData.get(productPosition));
            viewHolder.simpleNumber.setTextSize(UICalculator.getRatioWidth(ownerActivity, 10));
            viewHolder.simpleNumber.invalidate();

            viewHolder.kBar.setVisibility(View.VISIBLE);
            if(itemData.get(productPosition)!=null) {
                // Limit prices go to the bar only when MarketType says the item has them;
                // otherwise "0" is passed for both.
                if (MarketType.hasUpAndDownPrice(itemData.get(productPosition))) {
                    viewHolder.kBar.setData(itemData.get(productPosition).open, itemData.get(productPosition).deal,
                            itemData.get(productPosition).hi, itemData.get(productPosition).low,
                            itemData.get(productPosition).yClose, itemData.get(productPosition).upPrice, itemData.get(productPosition).downPrice);
                } else {
                    viewHolder.kBar.setData(itemData.get(productPosition).open, itemData.get(productPosition).deal,
                            itemData.get(productPosition).hi, itemData.get(productPosition).low,
                            itemData.get(productPosition).yClose, "0", "0");

                }
            }

            // The light view is tagged with the position on the page, not the product index.
            viewHolder.nameLightView.setTag(position);

            return v;
        }
    }

    /**
     * Caches the child views of one inflated row so getView and dataStringhandle can reach them
     * through the row's tag.
     */
    private class CoinViewHolder {
        TextView productName;
        TextView dealNumber;
        TextView upDnNumber;
        TextView rangeNumber;
        DratetoTextView simpleNumber;
        View nameLightView;
        KBar kBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);

        if(savedInstanceState==null){
            itemData=new ArrayList<>();
            mPosition = new Bundle();
            mName = new Bundle();
            mItemPositionTable = new Bundle();
            count = itemData.size();

        }else{
            itemData = savedInstanceState.getParcelableArrayList("ItemSet");
            mPosition = savedInstanceState.getBundle("Position");
            mName = savedInstanceState.getBundle("mName");
            mItemPositionTable=savedInstanceState.getBundle("mItemPositionTable");
            count = savedInstanceState.getInt("count");
        }

        // Each configArgs entry is applied only if present, so the field defaults hold otherwise.
        if(configArgs.containsKey("FinanceNowPage"))
            nowPage = configArgs.getInt("FinanceNowPage",1);
        if(configArgs.containsKey("FinanceMarketType"))
            marketType = configArgs.getString("FinanceMarketType","0502");
        if(configArgs.containsKey("isFromStockOffer"))
            isFromStockOffer=configArgs.getBoolean("isFromStockOffer");
        // Integer.parseInt throws NumberFormatException if "ListCount" is missing or not numeric.
        len = Integer.parseInt(configProps.getProperty("ListCount"));
        startIndex = 0;

        exchangeAdapter = new QuotesExchangeAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Sizes are computed before any view is inflated because the header, rows and page labels
        // all read them.
        mColumnNameWidth = (int) (UICalculator.getWidth(ownerActivity) / 4F);
        mColumnEachWidth= (int) (UICalculator.getWidth(ownerActivity)*16F/100);
        mColumnHeight = (int)(UICalculator.getHeight(ownerActivity)/13F);//動態調整欄位高度
        mColumeCountWidth=(int) (UICalculator.getHeight(ownerActivity)*6F/100);

        getActionBar().hide();
        layout_2 = inflater.inflate(R.layout.tvfinancelist_mainlayout,container,false);
        layout_2.setBackgroundColor(Color.BLACK);
        titleLayout=(LinearLayout) layout_2.findViewById(R.id.content_title_bar_layout);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mColumnHeight));

        changePageLayout = (LinearLayout) layout_2.findViewById(R.id.change_page_layout);
        productName = (TextView) layout_2.findViewById(R.id.product_name);
        productDeal = (TextView) layout_2.findViewById(R.id.product_deal);
        productUpDn = (TextView) layout_2.findViewById(R.id.product_updown);
        productRange = (TextView) layout_2.findViewById(R.id.product_range);
        productSimple = (TextView) layout_2.findViewById(R.id.product_sinmple);

        pageUpBtn = (TextView)layout_2.findViewById(R.id.page_up_btn);
        pageDownBtn = (TextView)layout_2.findViewById(R.id.page_down_btn);
        pageCount=(TextView) layout_2.findViewById(R.id.page_countA_txt);
        totalCount=(TextView)layout_2.findViewById(R.id.page_countC_txt);

        // Both page buttons clear TVCenterItemClick and set TVPageUpDwon. They change nowPage only
        // within 1..allPageCount, then update the button states and post HANDLER_REFRESH_DATA to
        // redraw the page.
        pageUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo.TVCenterItemClick = false;
                AppInfo.TVPageUpDwon = true;
                if(nowPage>1){
                    nowPage --;
                    ownerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageCount.setText(nowPage+"");
                        }
                    });

                    updatePageButtons();
                    handler.sendEmptyMessage(HANDLER_REFRESH_DATA);
                }
            }
        });
        pageDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo.TVCenterItemClick = false;
                AppInfo.TVPageUpDwon = true;
                if(nowPage<allPageCount) {
                    nowPage++;
                    ownerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageCount.setText(nowPage+"");
                        }
                    });

                    updatePageButtons();
                    handler.sendEmptyMessage(HANDLER_REFRESH_DATA);
                }
            }
        });

        // Uses allPageCount as it stands now, which is 1 until the first reply arrives, so on page
        // 1 only the up button is disabled.
        if (nowPage == 1) {
            pageUpBtn.setEnabled(false);
        } else if (nowPage == allPageCount) {
            pageDownBtn.setEnabled(false);
        }

        // Header labels come from messageProps, with the built-in text used when a key is absent.
        UICalculator.setAutoText(productName,messageProps.getProperty("NAME","商品"),mColumnNameWidth, UICalculator.getRatioWidth(ownerActivity,12),Color.WHITE);
        UICalculator.setAutoText(productDeal,messageProps.getProperty("DEAL","成交"),mColumnEachWidth,UICalculator.getRatioWidth(ownerActivity,12),Color.WHITE);
        UICalculator.setAutoText(productUpDn,messageProps.getProperty("UPDN_PRICE","漲跌"),mColumnEachWidth,UICalculator.getRatioWidth(ownerActivity,12),Color.WHITE);
        UICalculator.setAutoText(productRange,messageProps.getProperty("RANGE","幅度"),mColumnEachWidth,UICalculator.getRatioWidth(ownerActivity,12),Color.WHITE);
        UICalculator.setAutoText(productSimple,messageProps.getProperty("STARTDAY","單量"),mColumnEachWidth,UICalculator.getRatioWidth(ownerActivity,12),Color.WHITE);
        contentList = (ListView) layout_2.findViewById(R.id.tv_finance_listview);
        contentList.setAdapter(exchangeAdapter);

        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo.TVCenterItemClick = true;
                AppInfo.TVPageUpDwon = false;

                // Converts the on-page position to the itemData index; for example, position 4 on
                // page 2 gives 14.
                int realPosition=position+(nowPage-1)*ONE_PAGE_ITEM_MAX_NUM;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("EventType","LeftChild");
                bundle.putInt("ChildPage", 6);
                bundle.putBoolean("isFromFinanceList",true);

                //傳送(左右兩邊)被點選的股票商品清單的相關資訊
                bundle.putParcelableArrayList("ItemSet",itemData);
                bundle.putInt("ItemPosition",realPosition);
                intent.putExtra("EventChange", bundle);
                if(getParentFragment() != null) {
                    getParentFragment().onActivityResult(0, 0, intent);
                }

                // A second event tells the parent fragment to show the detail chart; it goes
                // through onActivityResult with result code 2, while the first uses 0.
                Intent intentSetChartPeriod=new Intent();
                Bundle bundle_SetPeriod=new Bundle();
                bundle_SetPeriod.putString("EventType","TVStockDetail");

                //傳送KLine
                bundle_SetPeriod.putParcelableArrayList("ItemSet",itemData);
                bundle_SetPeriod.putInt("ItemPosition",realPosition);
                intentSetChartPeriod.putExtra("EventChange",bundle_SetPeriod);

                if(getParentFragment() != null) {
                    getParentFragment().onActivityResult(0, 2, intentSetChartPeriod);
                }
            }
        });

        // Runs once: the listener removes itself on its first call, using the older method name
        // below JELLY_BEAN. It then posts the measured size to HANDLER_RESET_LAYOUT.
        changePageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    changePageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    changePageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                rightWidth = changePageLayout.getWidth();
                rightHeight = changePageLayout.getHeight();

                handler.sendEmptyMessage(HANDLER_RESET_LAYOUT);
            }
        });

        return layout_2;
    }

    /**
     * The page-1 check comes first, so with a single page the down button stays enabled; its click
     * handler's nowPage < allPageCount check then leaves the page unchanged.
     */
    protected void updatePageButtons(){
        if (nowPage == 1) {
            pageUpBtn.setEnabled(false);
            pageDownBtn.setEnabled(true);
        } else if (nowPage == allPageCount) {
            pageUpBtn.setEnabled(true);
            pageDownBtn.setEnabled(false);
        } else {
            pageUpBtn.setEnabled(true);
            pageDownBtn.setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().hide();

        // In zone 1, left, right and gaining focus all hand focus to the list, and losing focus
        // makes it unfocusable.
        STVFrameMenu.setOnKeyListener(1, new TVFocusInterface() {
            @Override
            public void onKeyRight() {
                ownerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentList.setFocusable(true);
                        contentList.requestFocus();
                    }
                });
            }

            @Override
            public void onKeyLeft() {
                ownerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentList.setFocusable(true);
                        contentList.requestFocus();
                    }
                });
            }

            @Override
            public void onKeyDown() {

            }

            @Override
            public void onKeyUp() {

            }

            @Override
            public void onBackKey() {

            }
            @Override
            public void onFocus() {
                ownerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentList.setFocusable(true);
                        contentList.requestFocus();
                    }
                });
            }

            @Override
            public void onCancelFocus() {
                contentList.setFocusable(false);
            }
        });

        // In zone 2, right and gaining focus pick the down button on page 1 and the up button
        // otherwise. Down and up move to a button only when not already on the last or first page,
        // and losing focus makes both buttons unfocusable.
        STVFrameMenu.setOnKeyListener(2,new TVFocusInterface() {
            @Override
            public void onKeyRight() {
                if(nowPage==1) {
                    ownerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageDownBtn.setFocusable(true);
                            pageDownBtn.requestFocus();
                        }
                    });
                }
                else{
                    ownerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageUpBtn.setFocusable(true);
                            pageUpBtn.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onKeyLeft() {

            }

            @Override
            public void onKeyDown() {
                if(nowPage!=allPageCount){
                    ownerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageDownBtn.setFocusable(true);
                            pageDownBtn.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onKeyUp() {
                if(nowPage!=1){
                    ownerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageUpBtn.setFocusable(true);
                            pageUpBtn.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onBackKey() {

            }
            @Override
            public void onFocus() {
                if(nowPage==1){
                    ownerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageDownBtn.setFocusable(true);
                            pageDownBtn.requestFocus();
                        }
                    });
                } else {
                    ownerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageUpBtn.setFocusable(true);
                            pageUpBtn.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onCancelFocus() {
                pageUpBtn.setFocusable(false);
                pageDownBtn.setFocusable(false);
            }
        });
        sendTelegram();
    }
    @Override
    public void onDestroyView() {
        // The product subscription and the push observer are removed and queued handler messages
        // are dropped, so no pending update touches the views after they are destroyed. isOrignal
        // is reset so the next reply records the original order again.
        super.onDestroyView();
        deregisterMarketProduct();
        NetworkManager.getInstance().removeObserver(callbackPush);
        handler.removeCallbacksAndMessages(null);
        isOrignal=true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("ItemSet",itemData);
        outState.putBundle("Position",mPosition);
        outState.putBundle("mName",mName);
        outState.putBundle("mItemPositionTable",mItemPositionTable);
        outState.putInt("count",count);
    }

    /**
     * 退訂Finance報價商品
     */
    private void deregisterMarketProduct() {
        // Builds a comma-terminated list of AppInfo.centerPushProduct entries other than
        // AppInfo.pushProduct; for example, ["A", "B"] with pushProduct "B" gives "A,". When the
        // array is null, an empty string is still sent to the market's server.
        StringBuilder sb = new StringBuilder();
        if(AppInfo.centerPushProduct!=null) {
            for (int i = 0; i < AppInfo.centerPushProduct.length; i++) {
                if (!AppInfo.centerPushProduct[i].equals(AppInfo.pushProduct)) {
                    sb.append(AppInfo.centerPushProduct[i]).append(",");
                }
            }
        }
        PublishTelegram pt = PublishTelegram.getInstance();
        pt.deregister(pt.getServerNameFromMarketType(marketType, false), sb.toString());
    }

    /**
     * Copies the pushed item's fields into its row and stamps lastPushTime, then reruns
     * dataStringhandle for all three columns so changed cells are cached and, if visible, flash.
     * Nothing happens before the rows exist.
     */
    private void updateProductRow(int position) {
        if (productRow == null || contentValues == null || productRow.length == 0)
            return;

        productRow[position].idCode = itemData.get(position).code;
        productRow[position].Buy = itemData.get(position).deal;
        productRow[position].name = itemData.get(position).name;
        productRow[position].upDnPrice = itemData.get(position).upDnPrice;
        productRow[position].range = itemData.get(position).range;
        productRow[position].upDnFlag = itemData.get(position).upDnFlag;
        productRow[position].rangeColor = 0xFFFFFFFF;
        productRow[position].lastPushTime = System.currentTimeMillis();

        for (int j = 0; j < 3; ++j)
        {
            dataStringhandle(productRow, position, j);
        }
    }
}
