package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.function.object.AppInfo;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

/**
 * List fragment that shows quotes in an expandable list, keeps them current from push telegrams,
 * and in custom mode reads rows through mPositionList into mCustomItemData instead of mItemData.
 */
public class FinanceListManagerSimpleV3 extends BaseFragment{
    private final String TAG = "FinanceListManagerSimpleV3";
    private final boolean DEBUG = false;
    private final int HANDLER_UPDATE_DATA = 0;
    private final int HANDLER_PROGRESS_OFF = 1;
    private final int HANDLER_UPDATE_COLUMNTHREE = 3;
    private final int HANDLER_UPDATE_ALERT_DATA = 4;
    private final int HANDLER_DELETE_ALERT_DATA = 5;
    private final int HANDLER_LISTVIEW_RESET = 6;
    private final int REFRESH = 7;
    private final int PULL_DOWN_NOT_ENOUGH_TO_REFRESH = 8;
    private final int SHOW_HIDE_ERROR_TEXT = 9;
    private final int SET_ADTAPTER = 10;
    private final int HANDLER_QUERY_CUSTOM_STOCK_DELAY = 11;
    private final int HANDLER_ANIMATION = 12;
    private final int HANDLER_CLICK_ALERT_DATA = 13;
    private final int RECOVERY_Y_POSITION = 14;
    private final int HANDLER_SHOW_DELAY_HINT = 16;
    private final int HANDLER_TOP_RIGHT_ENABLE = 17;
    private final int HANDLER_TOAST_MESSAGE = 18;
    private final int HANDLER_NO_MATCH_DATA = 19;
    private final int HANDLER_UPDATE_SORT_DATA = 21;
    private final int HANDLER_SCROLL_TITLE_TO_POSITION = 22;
    private final int REFRESH_TIME = 3000;
    private final int QUERY_CUSTOM_STOCK_DELAY_TIME = 100;
    private final int TOTAL_ANIMATION_TIME = 1500;
    private DratetoDialog alertDialog;
    private String[] mColumnName;
    private int scrollerMaxColumn = 0;
    private boolean isOrignal = true;
    Bundle mCustomGroupName;
    private FinanceDataLayout titleRight;
    /**
     * Hot-stock query callback. The body is parsed only when gateway code, peter code and parsed
     * result ("000") all report success; the progress dialog is dismissed in every case.
     */
    private ICallback queryTWV3 = new ICallback() {
        @Override
        public void callback(final TelegramData td) {
            functionCallback.dismissProgressDialog();
            String result = ParserTelegram.parseResult(td.json);
            if (td.gatewayCode == 0 && td.peterCode == 0 && result.equals("000")) {
                ParserTelegram.parseStkHot(td.json);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionCallback.dismissProgressDialog();
        }

    };

    /**
     * Quote query callback. Fills tempItemData, rebuilds the code-to-row map, registers the codes
     * for push and then posts HANDLER_UPDATE_DATA so the list is rebuilt on the handler thread.
     */
    private ICallback queryTW = new ICallback() {

        @Override
        public void callback(final TelegramData td) {
            functionCallback.dismissProgressDialog();
            if (td.gatewayCode == 0 && td.peterCode == 0) {
                // Global, international and America lists use the fixed "P" push server and no
                // paging; every other market uses marketType and paging.
                if (isGlobal || comeFromeInternational || isAmerica) {
                    ArrayList<STKItem> list = (ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content))).list;
                    // The list is reused and cleared rather than replaced, so any other holder of
                    // the same reference sees it empty until it is refilled below.
                    if (tempItemData == null) {
                        tempItemData = new ArrayList<>();
                    } else {
                        tempItemData.clear();
                    }
                    if (list.size() > 0) {
                        // Rows follow the order of mShowInternational, not the server order. An
                        // item whose name is in neither is dropped, and a name that matches twice
                        // is added twice.
                        if (mShowInternational != null) {
                            for (int i = 0; i < mShowInternational.length; i++) {
                                for (int j = 0; j < list.size(); j++) {
                                    if (list.get(j).name.equals(mShowInternational[i])) {
                                        tempItemData.add(list.get(j));
                                    }
                                }
                            }
                        } else {
                            // With no display filter, the parsed list is used directly and keeps
                            // the server order.
                            tempItemData = list;
                        }
                        String[] keyArray = new String[tempItemData.size()];
                        // mPosition maps a stock code to its row index, and push updates are
                        // routed by this index. It must be rebuilt on every query, or pushes would
                        // land on stale rows.
                        mPosition.clear();
                        originalPositionList = new String[tempItemData.size()];
                        Boolean needSaveInternationalList = false;
                        // The list names are saved only the first time, while
                        // orignalInternationalList is still null. They become the default
                        // original, custom and shown lists.
                        if (orignalInternationalList == null)
                            needSaveInternationalList = true;
                        StringBuilder internationalName = new StringBuilder();
                        for (int i = 0; i < tempItemData.size(); i++) {
                            // Pull-down refresh is enabled once, by the first item that qualifies.
                            // After that the check is skipped until something resets
                            // enablePullDown.
                            if (!enablePullDown) {
                                if (CommonInfo.pullRefreshOn(tempItemData.get(i))) {
                                    enablePullDown = true;
                                    expandableListView.setPullDownEnable(enablePullDown);
                                    handler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
                                }
                            }

                            if (needSaveInternationalList) {
                                // Names are joined with commas and no trailing comma, e.g. A, B, C
                                // gives "A,B,C".
                                if (i == tempItemData.size() - 1)
                                    internationalName.append(tempItemData.get(i).name);
                                else {
                                    internationalName.append(tempItemData.get(i).name);
                                    internationalName.append(",");
                                }
                            }
                            keyArray[i] = tempItemData.get(i).code;
                            mPosition.putInt(tempItemData.get(i).code, i);
                            if (isOrignal) {
                                originalPositionList[i] = tempItemData.get(i).code;
                            }
                            // One NCData placeholder is appended per row. handlerSmallNcData later
                            // calls set(position, ...) on it, so ncDatas must hold at least as
                            // many entries as there are rows.
                            ncDatas.add(new NCData());
                        }
                        // The small-chart queries start only after every row has a placeholder, so
                        // no reply can arrive for a slot that does not exist yet.
                        for (int i = 0; i < tempItemData.size(); i++) {
                            querySmallNC(tempItemData.get(i));
                        }
                        // Each list type saves to its own key set: global uses the base keys,
                        // international the 0501 suffix, America the 0504 suffix.
                        if (needSaveInternationalList) {
                            if (isGlobal) {
                                DBUtility.saveData(activity, "ORIGNALINTERNATIONLIST", internationalName.toString());
                                DBUtility.saveData(activity, "CUSTOMERINTERNATIONLIST", internationalName.toString());
                                DBUtility.saveData(activity, "SHOWINTERNATIONLIST", internationalName.toString());
                                orignalInternationalList = internationalName.toString();
                            } else if (comeFromeInternational) {
                                DBUtility.saveData(activity, "ORIGNALINTERNATIONLIST0501", internationalName.toString());
                                DBUtility.saveData(activity, "CUSTOMERINTERNATIONLIST0501", internationalName.toString());
                                DBUtility.saveData(activity, "SHOWINTERNATIONLIST0501", internationalName.toString());
                                orignalInternationalList = internationalName.toString();
                            } else if (isAmerica) {
                                DBUtility.saveData(activity, "ORIGNALINTERNATIONLIST0504", internationalName.toString());
                                DBUtility.saveData(activity, "CUSTOMERINTERNATIONLIST0504", internationalName.toString());
                                DBUtility.saveData(activity, "SHOWINTERNATIONLIST0504", internationalName.toString());
                                orignalInternationalList = internationalName.toString();
                            }
                        }
                        // Only the first successful query records originalPositionList; later
                        // queries keep that first order.
                        isOrignal = false;
                        // Guards against adding callbackPush twice, which would deliver each push
                        // twice.
                        if (!NetworkManager.getInstance().hasObserver(callbackPush)) {
                            NetworkManager.getInstance().addObserver(callbackPush);
                        }

                        //註冊
                        PublishTelegram.getInstance().register("P", keyArray);
                        //確認該商品是否註冊
                        if (registerMarket.indexOf("01") == -1) {
                            // registerMarket is a comma-separated list of registered market types,
                            // e.g. "01,".
                            registerMarket += "01,";
                        }

                        // canPush gates handlerData. Pushes that arrive before the first rows
                        // exist are dropped.
                        canPush = true;
                    }
                    // Sent even when the list is empty, so an empty result still clears the shown
                    // rows.
                    handler.sendEmptyMessage(HANDLER_UPDATE_DATA);

                } else {
                    STKItemArray stkItemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content));
                    total = stkItemArray.total;
                    count = stkItemArray.count;
                    // Pages round up, e.g. total 45 with len 20 gives 3 pages. This assumes len is
                    // non-zero.
                    totalPage = (int) Math.ceil((double) total / (double) len);

                    tempItemData = stkItemArray.list;

                    if (tempItemData.size() > 0) {
                        String[] keyArray = new String[tempItemData.size()];
                        mPosition.clear();
                        // The array is allocated only once. A later page with more rows than the
                        // first would overflow it while isOrignal is true.
                        if (originalPositionList == null) {
                            originalPositionList = new String[tempItemData.size()];
                        }
                        // A fresh copy of the current page is kept as the unsorted baseline.
                        originalItemData = new ArrayList<>();

                        for (int i = 0; i < tempItemData.size(); i++) {
                            originalItemData.add(tempItemData.get(i));
                            if (!enablePullDown) {
                                if (CommonInfo.pullRefreshOn(tempItemData.get(i))) {
                                    enablePullDown = true;
                                    expandableListView.setPullDownEnable(enablePullDown);
                                    handler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
                                }
                            }
                            keyArray[i] = tempItemData.get(i).code;
                            mPosition.putInt(tempItemData.get(i).code, i);
                            if (isOrignal) {
                                originalPositionList[i] = tempItemData.get(i).code;
                            }
                            ncDatas.add(new NCData());
                        }
                        for (int i = 0; i < tempItemData.size(); i++) {
                            querySmallNC(tempItemData.get(i));
                        }
                        isOrignal = false;
                        if (!NetworkManager.getInstance().hasObserver(callbackPush)) {
                            NetworkManager.getInstance().addObserver(callbackPush);
                        }

                        //註冊
                        PublishTelegram.getInstance().register(
                                PublishTelegram.getInstance().getServerNameFromMarketType(marketType, false),
                                keyArray);

                        //確認該商品是否註冊
                        if (registerMarket.indexOf(marketType) == -1) {
                            // This uses indexOf, so a marketType that is a substring of one
                            // already registered counts as registered.
                            registerMarket += marketType + ",";
                        }

                        canPush = true;
                    }

                    handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
                }
                // Sent only on success. It enables the toolbar, chooses whether the page buttons
                // show and scrolls the list back to the top.
                handler.sendEmptyMessage(HANDLER_TOP_RIGHT_ENABLE);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionCallback.dismissProgressDialog();
        }
    };

    /**
     * Push observer. Quote pushes are routed by code to handlerData with the row index in
     * msg.what; alert messages trigger a refresh in custom mode.
     */
    private IObserver callbackPush = new IObserver() {
        @Override
        public void pushAlarm(String action, final String key, final byte[] td) {
            // 表格 update
            STKItem stkitem = (ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(td))).list.get(0);
            // Pushes for codes not shown in the current list are ignored.
            if (mPosition.containsKey(stkitem.code)) {
                Message msg = new Message();
                // msg.what carries the row index, not a command. handlerData therefore has no
                // command switch.
                msg.what = mPosition.getInt(stkitem.code);
                msg.obj = stkitem;
                handlerData.sendMessage(msg);
            }
        }

        @Override
        public void pushMessage(final String action, final String text) {
            // The text is forwarded to the host first, so the host still gets it if the parsing
            // below throws.
            functionCallback.setPushMessage(activity, text);
            try {
                // Expects at least two ";" fields, and the second must split by "@@" into at least
                // 7 parts; index 6 is the stock code. Malformed text is caught and only logged.
                String[] stockData = text.split(";");

                String stockMessage[] = stockData[1].split("@@");

                // 首先要是在客制化的狀況下
                if (dataBundle.getBoolean("Custom", false)) {

                    if (mPosition != null) {
                        if (mPosition.containsKey(stockMessage[6]))
                            handler.sendEmptyMessage(HANDLER_UPDATE_ALERT_DATA);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private int mColumnWidth;
    private int mIColumnNum = 3;

    private View title;

    private String[] mPositionList;
    private String[] originalPositionList;
    private String orignalInternationalList;
    String[] mGidArray;
    private Bundle mCustomItemData;
    private Bundle mPosition;
    String gid;
    TextView[] groupCountTV = new TextView[5];
    private SoundPlayV3 mSoundPlay;

    private LinearLayout header;
    private boolean isUpdatePushData = false;
    private boolean isTouchName = false;

    private CustomAdapter dataAdapter;
    private String marketType;
    private ArrayList<STKItem> mItemData;
    private FinanceListExpanableListView expandableListView;
    private String[] mShowInternational;

    private boolean isEditButtomCanClick = true;
    private Boolean isColumnSortEdit = false;
    private boolean mIsChangeStockDetail = false;

    private boolean canPush = false;
    private boolean canUpdateNC = true;
    private boolean onStockDescriptionTagSetting = true;

    private boolean mIsStockDetailclick = true;
    private boolean isInBackground = false;

    private boolean isQuery = false;
    String[] hotSubCodes = null;
    String[] hotSubNames = null;

    private ArrayList<STKItem> originalItemData;
    private ArrayList<STKItem> tempItemData;

    private boolean mFgroup = false;
    private boolean mFisShowDrawer = false;
    private boolean enablePullDown = false;//PullDown Update 功能是否開啟
    private boolean flashingNameColumn = true;
    private boolean isGlobal = false;
    private boolean isAmerica = false;
    private boolean isOverSea = false;
    private boolean isUSQuote = false;
    private String internationalGroupCode = null;
    private int NCEXPackageNo = -999;
    private int tabIndex = 0;

    /**
     * Group clicks are consumed so groups cannot collapse. Choosing a custom group saves its id,
     * resets pull-down and requeries that group's stocks.
     */
    public FinanceListManagerSimpleV3() {
        mGroupClickListener = new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        };
        mCustomGroupChildListener = new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Pushes are blocked until the new group's query succeeds, so old row indexes do
                // not touch the new list.
                canPush = false;
                gid = mGidArray[childPosition];
                // The chosen group id is stored per product and unique id, so it can be restored
                // later.
                DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, gid);
                ((TextView) title.findViewById(R.id.text)).setText(mCustomGroupName.getString(gid));
                mPositionList = CustomStockUtilityV3.getCustomList(activity).getStringArray(gid);
                // The same array is shared, not copied, so any change to one is seen through the
                // other.
                originalPositionList = mPositionList;
                enablePullDown = false;
                expandableListView.setPullDownEnable(enablePullDown);
                setDefaultData();
                queryCustomStock(true);
                // Assumes alertDialog was created before a child can be clicked; it is dismissed
                // only if it is still showing.
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                setTitleStatus(null, false);
                return true;
            }
        };
        callBackCustomListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    private Bundle smallNC_stkitem;
    private int MAX_PULL_DOWN_DISTANCE = 0;                                     // PullDown 顯示更新內容的距離
    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = 0;               // PullDown 顯示放開重新整理資料的距離
    private final int UPDATE_SMALL_NC_TIME = 60000;
    private int scrollYPos = 0;
    private int scrollYTop = 0;
    private int scrollXPos = 0;
    private boolean isScrollTo = false;
    private double limitUpdateRangeStart = 0.0;
    private double limitUpdateRangeEnd = 2.0;

    /**
     * Runs a delayed small-chart refresh for the STKItem carried in msg.obj.
     */
    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            STKItem exe_stkitem = (STKItem) msg.obj;
            querySmallNC(exe_stkitem);
            return true;
        }
    });

    private int animationTime = 0;

    private final int ANIMATION_RANGE_TIME = 250;

    /**
     * Applies one pushed quote to row msg.what: plays the sound alert, refreshes the visible row,
     * merges the data and schedules the column flashes.
     */
    private Handler handlerData = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (!canPush) {
                return true;
            }
            if (smallNC_stkitem == null) {
                smallNC_stkitem = new Bundle();
            }

            boolean bCustom = dataBundle.getBoolean("Custom", false);
            boolean soundOn = false;
            int position = msg.what;
            STKItem soureItem = (STKItem) msg.obj;
            // Marks the code as updated by push in smallNC_stkitem.
            smallNC_stkitem.putBoolean(soureItem.code, true);

            // 發聲
            if (bCustom) {
                // Sound plays only when it is on, the stock is in this group's TTS list, and the
                // deal price actually changed.
                if (CommonInfo.isSoundPlayOn && TTSManager.isExistItem(activity, gid, ((STKItem) mCustomItemData.getParcelable(mPositionList[position])).code) && !soureItem.deal.equals(((STKItem) mCustomItemData.getParcelable(mPositionList[position])).deal)) {
                    ((STKItem) mCustomItemData.getParcelable(mPositionList[position])).soundOn = true;
                    soundOn = true;
                }
                if (soundOn) {
                    mSoundPlay.updateData(position, (STKItem) mCustomItemData.getParcelable(mPositionList[position]));
                }
            }
            // 改變 畫面上的內容
            try {
                ViewDataHolder holder = null;
                STKItem stkItem = null;

                long packedPosition = ExpandableListView.getPackedPositionForGroup(position);
                int flatPosition = expandableListView.getFlatListPosition(packedPosition);
                // Only visible rows have a view to update. The index is relative to the first
                // visible child, e.g. flat 12 with first visible 10 gives child 2.
                if (flatPosition >= expandableListView.getFirstVisiblePosition() && flatPosition < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
                    int increasePosition = flatPosition - expandableListView.getFirstVisiblePosition();
                    holder = (ViewDataHolder) expandableListView.getChildAt(increasePosition).getTag();
                    if (bCustom) {
                        stkItem = (STKItem) mCustomItemData.getParcelable(mPositionList[position]);
                    } else {
                        stkItem = (STKItem) mItemData.get(position);
                    }
                    if (flashingNameColumn) {
                        Utility.doPushAnimation(activity, holder.changeText, R.anim.push_fade_in_out);
                    }

                    // Recycled views carry their row index as a tag. Each widget is redrawn only
                    // if it still belongs to this row.
                    if (((Integer) holder.inOutBar.getTag()).intValue() == position) {
                        FinanceListUtility.setupInOutBar(activity, holder.inOutBar, stkItem);
                    }

                    if (CommonInfo.isNewLaw) {
                        if (((Integer) holder.kBar.getTag()).intValue() == position && ((Integer) holder.changeText2.getTag()).intValue() == position
                                && ((Integer) holder.amountText.getTag()).intValue() == position && ((Integer) holder.amountText.getTag()).intValue() == position
                                && ((Integer) holder.downImage.getTag()).intValue() == position && ((Integer) holder.flatImage.getTag()).intValue() == position) {

                            FinanceListUtility.setProductState(activity, stkItem, holder.kBar, holder.beforeMatchLayout, holder.changeText2,
                                    holder.amountText, holder.amountText, holder.flatImage);
                        }
                    } else {
                        if (((Integer) holder.kBar.getTag()).intValue() == position) {
                            FinanceListUtility.setupKBar_BeforeMatch(activity, stkItem, holder.kBar, holder.beforeMatchLayout);
                        }

                        if (((Integer) holder.changeText2.getTag()).intValue() == position && ((Integer) holder.amountText.getTag()).intValue() == position
                                && ((Integer) holder.amountText.getTag()).intValue() == position && ((Integer) holder.downImage.getTag()).intValue() == position
                                && ((Integer) holder.flatImage.getTag()).intValue() == position) {
                            FinanceListUtility.setProductStateIcon(activity, stkItem, holder.changeText2, holder.amountText, holder.amountText,
                                    holder.downImage, holder.flatImage, onStockDescriptionTagSetting);
                        }
                    }

                    // Must run before updateItem below: it compares the old stored values with the
                    // pushed ones to choose which columns flash.
                    calPushAnimationRange(holder, soureItem, stkItem);
                }

                // The stored item is merged after the comparison, so the next push is compared
                // against this one.
                if (dataBundle.getBoolean("Custom", false)) {
                    STKItemUtility.updateItem((STKItem) mCustomItemData.getParcelable(mPositionList[position]), soureItem);
                } else {
                    STKItemUtility.updateItem(mItemData.get(position), soureItem);
                }

                if (holder != null) {
                    animationTime = 0;
                    // One animation pass queues invalidations every 250 ms up to 1500 ms: delays
                    // 0, 250, ..., 1250, six frames in all. It runs only if some column changed.
                    while (isUpdatePushData && animationTime < TOTAL_ANIMATION_TIME) {
                        if (dataBundle.getBoolean("Custom", false)) {
                            holder.financeText.setStkItem((STKItem) mCustomItemData.getParcelable(mPositionList[position]));
                        } else {
                            holder.financeText.setStkItem(mItemData.get(position));
                        }

                        Message msg2 = Message.obtain();
                        msg2.what = HANDLER_ANIMATION;
                        msg2.obj = holder;
                        handler.sendMessageDelayed(msg2, animationTime);

                        animationTime += ANIMATION_RANGE_TIME;
                    }
                    isUpdatePushData = false;
                }
            } catch (Exception e) {
            }
            functionCallback.dismissProgressDialog();
            return true;
        }

        /***
         *  依目前水平捲動的位置設定顏色漸變的欄位範圍，並標記推播後數值有變動的欄位
         */
        private void calPushAnimationRange(ViewDataHolder holder, STKItem pre_smallNC, STKItem smallNC) {
            // Integer division happens before the cast to float, so f_currentPosition is always a
            // whole number. evenNumber is therefore always false and the range is always start to
            // start + 2. mColumnWidth must be non-zero.
            float f_currentPosition = scrollXPos / mColumnWidth;
            int i_currentPosition = (int) f_currentPosition;
            boolean evenNumber = !(((float) i_currentPosition) == f_currentPosition);    // 判斷 scrollXPos / mColumnWidth 是否有小數

            if (!evenNumber) {
                // 整數
                limitUpdateRangeStart = scrollXPos / mColumnWidth;
                limitUpdateRangeEnd = limitUpdateRangeStart + 2;
            } else {
                if (0 < f_currentPosition && f_currentPosition < 1) {
                    limitUpdateRangeStart = scrollXPos / mColumnWidth;
                    limitUpdateRangeEnd = limitUpdateRangeStart + 3;
                } else if (f_currentPosition == 1) {
                    limitUpdateRangeStart = scrollXPos / mColumnWidth;
                    limitUpdateRangeEnd = limitUpdateRangeStart + 3;
                } else {
                    limitUpdateRangeStart = scrollXPos / mColumnWidth;
                    limitUpdateRangeEnd = limitUpdateRangeStart + 3;
                }
            }
            // Only the first mIColumnNum column names are compared; mColumnName must have at least
            // that many entries.
            int iPreSmallNCSize = mIColumnNum;   //目前呈現的欄位數
            for (int i = 0; i < iPreSmallNCSize; i++) {
                //跟上次資料不同，表示需要閃爍
                if (STKItemUtility.getSTKItemColumn(pre_smallNC, mColumnName[i]) != null) {
                    if (!STKItemUtility.getSTKItemColumn(pre_smallNC, mColumnName[i]).equals(STKItemUtility.getSTKItemColumn(smallNC, mColumnName[i]))) {
                        isUpdatePushData = true;
                        // A changed column still sets isUpdatePushData but flashes only if it lies
                        // inside the visible column range, e.g. scroll 2 columns gives 2..4.
                        if (i < limitUpdateRangeStart || i > limitUpdateRangeEnd) {
                            continue;
                        }

                        holder.financeText.setAnimationPosition(pre_smallNC.code, mColumnName[i]);
                    }
                }
            }
        }

    });
    private boolean hasChart = false;
    /**
     * Stores a finished small chart in ncDatas at index msg.what and redraws that row if it is
     * visible and its views still belong to it.
     */
    private Handler handlerSmallNcData = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            int position = msg.what;
            NCData ncData = (NCData) msg.obj;
            ncDatas.set(position, ncData);

            dataAdapter.setNCDatas(ncDatas);
            long packedPosition = ExpandableListView.getPackedPositionForGroup(position);
            int flatPosition = expandableListView.getFlatListPosition(packedPosition);
            try {
                if (flatPosition >= expandableListView.getFirstVisiblePosition() && flatPosition < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
                    int increasePosition = flatPosition - expandableListView.getFirstVisiblePosition();
                    ViewDataHolder holder = (ViewDataHolder) expandableListView.getChildAt(increasePosition).getTag();
                    if (((Integer) holder.financeText.getTag()).intValue() == position) {
                        holder.financeText.setNCDatas(ncData);
                    }

                    if (((Integer) holder.diagramView.getTag()).intValue() == position) {
                        holder.diagramView.setVolumeUnit(FinanceFormat.formatVolumeUnit(((STKItem) dataAdapter.getGroup(position)).marketType, ncData.maxVolumeText));
                        holder.diagramView.setVolumeUnitText(FinanceFormat.formatVolumeUnitText(activity, ((STKItem) dataAdapter.getGroup(position)).marketType, ncData.maxVolumeText));
                        holder.diagramView.setNCData(ncData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });
    private String fullGstks = "";

    private ArrayList<NCData> ncDatas;

    /**
     * Custom-list query result for row msg.what. It merges the item into mCustomItemData,
     * refreshes the visible row and reschedules the small chart.
     */
    private Handler handlerQueryData = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            int position = msg.what;
            long packedPosition = ExpandableListView.getPackedPositionForGroup(position);
            int flatPosition = expandableListView.getFlatListPosition(packedPosition);

            try {
                STKItem smallNC = (STKItem) msg.obj;
                querySmallNC(smallNC);

                //確認忽略或加入警示音
                if (CommonInfo.isSoundSettingChanged) {
                    String code = smallNC.code;

                    if (TTSManager.isExistItem(activity, gid, code)) {
                        smallNC.soundOn = true;
                    }
                }

                STKItemUtility.updateItem((STKItem) mCustomItemData.getParcelable(mPositionList[position]), smallNC);

                if (flatPosition >= expandableListView.getFirstVisiblePosition() && flatPosition < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
                    int increasePosition = flatPosition - expandableListView.getFirstVisiblePosition();
                    ViewDataHolder holder = (ViewDataHolder) expandableListView.getChildAt(increasePosition).getTag();
                    STKItem stkItem = (STKItem) mCustomItemData.getParcelable(mPositionList[position]);

                    if (((Integer) holder.codeText.getTag()).intValue() == position && stkItem.productStatus != null) {
                        holder.codeText.setText(Utility.getDescriptionText(stkItem, messageProperties));
                        holder.codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_two_line_font_size)));
                        holder.codeText.invalidate();
                    }
                    if (((Integer) holder.changeText2.getTag()).intValue() == position && ((Integer) holder.amountText.getTag()).intValue() == position &&
                            ((Integer) holder.ratioText.getTag()).intValue() == position) {
                        holder.changeText2.setSTKItem(stkItem);
                        holder.changeText2.invalidate();

                        holder.amountText.setSTKItem(stkItem);
                        holder.amountText.invalidate();
                    }

                    if (((Integer) holder.inOutBar.getTag()).intValue() == position) {
                        FinanceListUtility.setupInOutBar(activity, holder.inOutBar, stkItem);
                    }
                    if (CommonInfo.isNewLaw) {
                        if (((Integer) holder.kBar.getTag()).intValue() == position) {
                            // 包含動態鎖跟k bar
                            FinanceListUtility.setProductState(activity, stkItem, holder.kBar, holder.beforeMatchLayout,
                                    holder.changeText2, holder.amountText, holder.amountText, holder.flatImage);
                        }
                    } else {
                        //k bar, 動態與靜態鎖設定
                        if (((Integer) holder.kBar.getTag()).intValue() == position) {
                            FinanceListUtility.setupKBar_BeforeMatch(activity, stkItem, holder.kBar, holder.beforeMatchLayout);

                        }
                        FinanceListUtility.setProductStateIcon(activity, stkItem, holder.changeText2, holder.amountText, holder.amountText,
                                holder.downImage, holder.flatImage, onStockDescriptionTagSetting);
                    }

                    if (((Integer) holder.diagramView.getTag()).intValue() == position) {
                        holder.diagramView.setItem(stkItem);
                        holder.diagramView.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
                    }

                    if (((Integer) holder.financeText.getTag()).intValue() == position) {
                        holder.financeText.setStkItem((STKItem) mCustomItemData.getParcelable(mPositionList[position]));
                        holder.financeText.invalidate();
                    }

                    if (((Integer) holder.delayBubble.getTag()).intValue() == position) {
                        // The delay bubble animates only once per item, and only when no animation
                        // is already running on it.
                        if (CommonInfo.pullRefreshOn(stkItem) && dataBundle.getBoolean("Custom", false)) {
                            if (!stkItem.isDelayTagShown) {
                                if (holder.delayBubble.getAnimation() == null) {
                                    FinanceListUtility.doHKUSDelayAnimation(stkItem, holder.delayBubble, messageProperties.getProperty("DELAY_TEXT", "延遲"), 3000);
                                }
                            }
                        } else {
                            holder.delayBubble.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The whole adapter is notified even when the row was updated in place, so rows that
            // are off screen also pick up the change.
            dataAdapter.notifyDataSetChanged();

            // The tips anchor is taken once, from the third visible child, if that child exists.
            if (tipsViewList == null) {
                tipsViewList = new ArrayList<>();
                if (expandableListView.getChildAt(2) != null)
                    tipsViewList.add(0, (View) expandableListView.getChildAt(2).findViewById(R.id.right_data_textview));
            }
            checkTips("FinanceListManagerSimpleV3");
            return true;
        }
    });

    private final int SCROLL_GROUP_TITLE_TEXT_SIZE = 14;
    private int mColumnThreeIndex = 2;
    private final int FADE_OUT_MILLISECONDS = 3000;
    private int whichRowSelected = -1;
    private int whichDrawerSelected = -1;

    private boolean useCrossExchange = false;
    private boolean comeFromeInternational = false;

    private final int LEFT_MENU_SCROLL_TIME = 1500;
    private HorizontalScrollView scrollview;

    private int titleLenth = 0;

    private int totalScrollViewLength = 0;
    private int scrollToPosition = 0;

    int customIndex = 0;

    private final int HANDLER_DELETE_ITEM = 15;
    /**
     * Main UI handler. Returns true only for HANDLER_SCROLL_TITLE_TO_POSITION; all other cases
     * fall through to return false.
     */
    Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Bundle bundle;
            ArrayList<Bundle> list;
            switch (msg.what) {
                case HANDLER_UPDATE_DATA: // 更新 List 內容
                    // If mItemData is null, the copy loop below throws. Non-custom mode assumes it
                    // was created earlier.
                    if (mItemData != null) {
                        mItemData.clear();
                    }

                    if (tempItemData != null) {
                        for (int index = 0; index < tempItemData.size(); index++) {
                            mItemData.add(tempItemData.get(index));

                        }
                    }

                    if (dataAdapter != null) {

                        dataAdapter.setCustomAdapterItemData(mItemData);
                        dataAdapter.notifyDataSetChanged();
                    }

                    canClickTitle = true;
                    // New data always scrolls the list back to the top.
                    expandableListView.setSelectionFromTop(0, 0);
                    break;
                case HANDLER_UPDATE_ALERT_DATA:
                    dataAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_DELETE_ALERT_DATA:
                    bundle = AppInfo.info.getBundle("PUSH_DATA");
                    if (bundle != null) {
                        // PUSH_DATA holds alert bundles keyed by stock code. arg1 is the row and
                        // arg2 is the alert index within that code's list.
                        list = bundle.getParcelableArrayList(mPositionList[msg.arg1]);
                        if (list != null) {
                            list.remove(msg.arg2);
                            //再放回去
                            bundle.putSerializable(mPositionList[msg.arg1], list);
                            AppInfo.info.putBundle("PUSH_DATA", bundle);
                            dataAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case HANDLER_LISTVIEW_RESET:
                    expandableListView.setSelection(0);
                    expandableListView.setSelectionFromTop(0, 0);
                    dataAdapter.notifyDataSetChanged(); // 通知資料更新
                    break;
                case RECOVERY_Y_POSITION:
                    expandableListView.setSelectionFromTop(scrollYPos, scrollYTop);
                    break;
                case HANDLER_UPDATE_COLUMNTHREE:
                    // 更新第三欄位的標題
                    TextView threeText = ((TextView) titleRight.findViewWithTag(mColumnName[2]));
                    // The tag lookup uses mColumnName[2], but the text comes from
                    // mColumnThreeIndex.
                    threeText.setText(messageProperties.getProperty(mColumnName[mColumnThreeIndex], ""));
                    break;
                case REFRESH:
                    isRefreshing = false;
                    // This drops every pending message on this handler, including queued animation
                    // frames and delayed queries.
                    handler.removeCallbacksAndMessages(null); // 清除緩衝區內所有訊息
                    header.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();
                    lp.height = 0;
                    lp.bottomMargin = 0;
                    expandableListView.setRefreshingStatus(false);
                    break;
                case PULL_DOWN_NOT_ENOUGH_TO_REFRESH:
                    header.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) header.getLayoutParams();
                    lp2.height = 0;
                    lp2.bottomMargin = 0;
                    break;
                case SET_ADTAPTER:
                    // A new adapter collapses the groups, so every group is expanded again to keep
                    // all rows open.
                    dataAdapter = new CustomAdapter();
                    expandableListView.setAdapter(dataAdapter);
                    if (expandableListView != null && dataAdapter != null) {
                        for (int i = 0; i < dataAdapter.getGroupCount(); i++)
                            expandableListView.expandGroup(i);
                    }
                    break;
                case SHOW_HIDE_ERROR_TEXT:
                    // 顯示錯誤文字訊息
                    showHideErrorText();
                    break;
                case HANDLER_QUERY_CUSTOM_STOCK_DELAY:
                    queryCustomStock(true);
                    break;
                case HANDLER_ANIMATION:
                    ViewDataHolder viewDataHolder = (ViewDataHolder) msg.obj;
                    viewDataHolder.financeText.invalidate();
                    break;
                case HANDLER_CLICK_ALERT_DATA:
                    bundle = AppInfo.info.getBundle("PUSH_DATA");
                    if (bundle != null) {
                        list = bundle.getParcelableArrayList(mPositionList[msg.arg1]);
                        if (list != null) {
                            String actCode = list.get(msg.arg2).getString("SN");
                            String actPW = list.get(msg.arg2).getString("TYPE");
                            list.remove(msg.arg2);
                            //再放回去
                            bundle.putSerializable(mPositionList[msg.arg1], list);
                            AppInfo.info.putBundle("PUSH_DATA", bundle);
                            Bundle bun = new Bundle();
                            bun.putString("Act", actPW);
                            bun.putString("Sn", actCode);
                            openFunction("PersonalMessageDetail", bun);
                        }
                    }
                    break;
                case HANDLER_DELETE_ITEM:
                    setDefaultData();
                    queryCustomStock(false);
                    dataAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_SHOW_DELAY_HINT:
                    functionCallback.switchDelayHint(enablePullDown);
                    break;
                case HANDLER_TOP_RIGHT_ENABLE:
                    setEnableActionBarButton();

                    // Paging controls show only when there are more items than fit on one page.
                    if (total <= len) {
                        hideUpDnPageLayout();
                    } else {
                        showUpDnPageLayout();
                        switchTopRightButtonStatus();
                    }
                    scrollYPos = 0;
                    scrollYTop = 0;
                    handler.sendEmptyMessage(RECOVERY_Y_POSITION);
                    break;
                case HANDLER_TOAST_MESSAGE:
                    functionCallback.dismissProgressDialog();
                    Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_NO_MATCH_DATA:
                    functionCallback.dismissProgressDialog();
                    DialogUtility.showOneButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                            messageProperties.getProperty("MSG_NOTIFICATION", ""),
                            messageProperties.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            messageProperties.getProperty("CLOSE", ""), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false).show();
                    break;
                case HANDLER_UPDATE_SORT_DATA:
                    dataAdapter.notifyDataSetChanged();
                    canClickTitle = true;
                    break;
                case HANDLER_SCROLL_TITLE_TO_POSITION:
                    if (titleLenth != 0) {
                        // Scrolls to the column before the target, so it stays in view; titleLenth
                        // is checked above to avoid dividing by zero. For example, length 1000, 10
                        // titles and position 3 gives 2 * 100 = 200 px.
                        scrollview.scrollTo((scrollToPosition == 0 ? scrollToPosition : scrollToPosition - 1) * (totalScrollViewLength / titleLenth), 0);
                    }
                    return true;
            }
            return false;
        }

    });

    private boolean canClickTitle = false;
    private boolean isItemClicked = true;
    private int titleTapCount = 0;
    private final int ADD_THIS_ITEM = 101;
    private final int DELETE_THIS_ITEM = 102;
    private int total = 0;
    private int count = 0;
    private int totalPage = 0;
    private int len = 0;
    private int startIndex = 0;

    private String registerMarket = "";

    private boolean hasPush = false;

    private boolean canUseTimer = false;

    private boolean isRefreshing = false;

}
