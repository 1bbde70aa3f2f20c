package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.CustomStockUtilityV2;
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
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;
import java.util.ArrayList;

/**
 * Fragment that lists quotes for either a custom stock group or an international/overseas board.
 * It registers for push updates and routes each pushed item to its row by stock code. All the
 * callbacks and handlers are built in the constructor.
 */
public class FinanceListManagerV3 extends BaseFragment implements ICloudGroupAssistant
{
    private final String TAG = "FinanceListManagerV3";

    private final boolean DEBUG = false;

    private DratetoDialog alertDialog;

    private FinanceListExpanableListView expandableListView;

    private String gid;

    private Bundle smallNC_stkitem;

    private LinearLayout header;
    private boolean isRefreshing;

    private View layout_2;

    private ArrayList<STKItem> tempItemData;

    private String[] originalPositionList;

    private String[] mGidArray;

    private String[] mPositionList;

    private Bundle mCustomGroupName, mCustomItemData, mPosition;
    private Handler handler;
    private Handler handlerData;
    private Handler handlerSmallNcData;
    private Handler handlerQueryData;
    private Handler callBackCustomListHandler;
    private ExpandableListView.OnGroupClickListener mGroupClickListener;
    private ExpandableListView.OnChildClickListener mCustomGroupChildListener;
    private CustomAdapter dataAdapter;
    private ICallback queryTWV3, queryTW;
    private ArrayList<STKItem> originalItemData;

    private String[] mSmalNCList;

    private View title;

    private HorizontalScrollView scrollview;

    private IObserver callbackPush;
    private ArrayList<STKItem> mItemData;
    private int customIndex = 0;

    private String[][] matketStocks;

    private final int HANDLER_UPDATE_DATA = 0;
    private final int HANDLER_PROGRESS_OFF = 1;
    private final int HANDLER_PROGRESS_ON = 2;
    private final int HANDLER_UPDATE_SORT_DATA = 3;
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
    private final int HANDLER_DELETE_ITEM = 15;
    private final int HANDLER_SHOW_DELAY_HINT = 16;
    private final int HANDLER_TOP_RIGHT_ENABLE = 17;
    private final int HANDLER_TOAST_MESSAGE = 18;
    private final int HANDLER_NO_MATCH_DATA = 19;
    private final int HANDLER_CALL_BACK_TIMEOUT = 20;
    private final int HANDLER_SCROLL_TITLE_TO_POSITION = 21;
    private final int SCROLL_GROUP_TITLE_TEXT_SIZE = 14;
    private final int FADE_OUT_MILLISECONDS = 3000;
    private final int LEFT_MENU_SCROLL_TIME = 1500;
    private final int REFRESH_TIME = 3000;
    private final int QUERY_CUSTOM_STOCK_DELAY_TIME = 100;

    private final int TOTAL_ANIMATION_TIME = 1500;
    private int animationTime = 0;
    private boolean isUpdatePushData = false;
    private final int ANIMATION_RANGE_TIME = 250;

    private boolean isTouchName = false;
    private boolean enablePullDown = false;
    private int MAX_PULL_DOWN_DISTANCE = 0;
    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = 0;
    private final int UPDATE_SMALL_NC_TIME = 60 * 1000;

    private int scrollerMaxColumn = 0;
    private int scrollYPos = 0;
    private int scrollYTop = 0;
    private int scrollXPos = 0;
    private boolean isScrollTo = false;
    private String fullGstks = "";
    private boolean canClickTitle = false;
    private String[] mShowInternational;
    private String orignalInternationalList;

    private double limitUpdateRangeStart = 0;
    private double limitUpdateRangeEnd = 2;
    private boolean isItemClicked = true;
    private int titleTapCount = 0;
    private boolean isOrignal = true;
    private TextView[] groupCountTV = new TextView[5];
    private final int ADD_THIS_ITEM = 101;
    private final int DELETE_THIS_ITEM = 102;
    private boolean mIsChangeStockDetail = false;
    private boolean flashingNameColumn = true;

    private boolean canPush = false;

    private boolean needDegegister = true;

    private boolean canUpdateNC = true;

    private String marketType;

    private boolean onStockDescriptionTagSetting = true;

    private boolean mFgroup = false;
    private boolean mFisShowDrawer = false;
    private int whichRowSelected = -1;
    private int whichDrawerSelected = -1;

    private int tabIndex = 0;
    private boolean useCrossExchange = false;
    private boolean comeFromeInternational = false;

    private boolean isGlobal = false;
    private boolean isAmerica = false;

    private int titleLenth = 0;

    private boolean isEditButtomCanClick = true;

    private int total = 0;
    private int count = 0;
    private int totalPage = 0;
    private int len = 0;
    private int startIndex = 0;

    private boolean hasChart = false;
    String[] hotSubCodes = null;
    String[] hotSubNames = null;

    private String registerMarket = "";
    private boolean isOverSea = false;

    private boolean isUSQuote = false;
    private boolean isCNQuote = false;
    private boolean isHKQuote = false;
    private int totalScrollViewLength = 0;

    private int scrollToPosition = 0;

    private String internationalGroupCode = null;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Only creates callbacks, listeners and handlers here. Nothing is queried or registered until
     * one of them is invoked.
     */
    public FinanceListManagerV3()
    {

        queryTWV3 = new ICallback()
        {

            @Override
            public void callback(TelegramData telegramData)
            {
                dialogHelper.dismissProgressDialog();
                String gatewayCode = ParserTelegram.parseResult(telegramData.json);
                if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0)
                {
                    if (gatewayCode.equals("000"))
                    {
                        ParserTelegram.parseStkHot(telegramData.json);
                    }
                }
            }

            @Override
            public void callbackTimeout()
            {
                ToastUtility.showMessage(activity,
                        properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                dialogHelper.dismissProgressDialog();
            }
        };

        queryTW = new ICallback()
        {

            @Override
            public void callback(TelegramData data)
            {
                dialogHelper.dismissProgressDialog();
                if (data.gatewayCode == 0 && data.peterCode == 0)
                {
                    if (!isGlobal && !comeFromeInternational && !isAmerica)
                    {
                        STKItemArray stkItemArray = ParserTelegram.parseSTK(
                                ParserTelegram.ParserType.QUERY,
                                CommonUtility.copyByteArray(data.content));
                        if (stkItemArray == null)
                        {
                            return;
                        }
                        total = stkItemArray.total;
                        count = stkItemArray.count;
                        // Page count is rounded up. For example, total 45 with len 20 gives 3
                        // pages.
                        totalPage = (int) Math.ceil((double) total / len);

                        tempItemData = stkItemArray.list;
                        if (tempItemData.size() > 0)
                        {
                            String[] code = new String[tempItemData.size()];
                            mPosition.clear();

                            // Allocated only when still null, and filled only while isOrignal is
                            // true. The first successful response therefore fixes the original
                            // order; later responses reuse the array without overwriting it.
                            if (originalPositionList == null)
                            {
                                originalPositionList = new String[tempItemData.size()];
                            }
                            originalItemData = new ArrayList<STKItem>();

                            for (int index = 0; index < tempItemData.size(); index++)
                            {
                                originalItemData.add(tempItemData.get(index));
                                // Pull-down refresh is switched on at most once per query. The
                                // enablePullDown check stops the delay hint from being posted once
                                // per matching item.
                                if (!enablePullDown
                                        && CommonInfo.pullRefreshOn(tempItemData.get(index)))
                                {
                                    enablePullDown = true;
                                    expandableListView.setPullDownEnable(enablePullDown);
                                    handler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
                                }
                                code[index] = tempItemData.get(index).code;
                                // mPosition maps stock code to row index. Push and alert routing
                                // look up rows through this map, so it is cleared and rebuilt with
                                // every response.
                                mPosition.putInt(tempItemData.get(index).code, index);
                                if (isOrignal)
                                {
                                    originalPositionList[index] = tempItemData.get(index).code;
                                }
                            }
                            // Cleared after the first pass, so originalPositionList keeps the
                            // first order even if the list is re-sorted or re-queried.
                            isOrignal = false;
                            // Guarded so the same observer is not added twice. A duplicate would
                            // deliver every push twice.
                            if (!NetworkManager.getInstance().hasObserver(callbackPush))
                            {
                                NetworkManager.getInstance().addObserver(callbackPush);
                            }

                            PublishTelegram publishTelegram = PublishTelegram.getInstance();
                            String serverName = publishTelegram.getServerNameFromMarketType(
                                    marketType, false);
                            publishTelegram.register(serverName, code);
                            // remember every market that has been registered
                            if (registerMarket.indexOf(marketType) == -1)
                            {
                                registerMarket += marketType + ",";
                            }
                            // Push rows are applied only after a registration has succeeded.
                            canPush = true;
                        }

                        // The list is copied into the adapter on the handler, not directly in this
                        // callback.
                        handler.sendEmptyMessage(HANDLER_UPDATE_DATA);

                    } else
                    {
                        STKItemArray queryRes = ParserTelegram.parseSTK(
                                ParserTelegram.ParserType.QUERY,
                                CommonUtility.copyByteArray(data.content));
                        ArrayList<STKItem> originalData = queryRes.list;
                        if (tempItemData == null)
                        {
                            tempItemData = new ArrayList<STKItem>();
                        } else
                        {
                            tempItemData.clear();
                        }
                        if (originalData.size() > 0)
                        {
                            // The result follows the order of mShowInternational, not the server
                            // order. Names with no match are dropped, and a name listed twice is
                            // added twice.
                            if (mShowInternational != null)
                            {
                                for (int i = 0; i < mShowInternational.length; i++)
                                {
                                    for (int j = 0; j < originalData.size(); j++)
                                    {
                                        if ((originalData.get(j).name).equals(mShowInternational[i]))
                                        {
                                            tempItemData.add(originalData.get(j));
                                        }
                                    }
                                }
                            } else
                            {
                                // Without a show list, the parsed list is used as-is, with no
                                // copy.
                                tempItemData = originalData;
                            }

                            String[] code = new String[tempItemData.size()];
                            mPosition.clear();

                            // Recreated on every international response, unlike the domestic
                            // branch which allocates only once.
                            originalPositionList = new String[tempItemData.size()];
                            Boolean saveInitialCode = false;
                            StringBuilder orignalInternationalRecord = null;

                            // The initial board list is recorded only the first time, while
                            // orignalInternationalList is still null.
                            if (orignalInternationalList == null)
                            {
                                saveInitialCode = true;
                                orignalInternationalRecord = new StringBuilder();
                            }

                            for (int index = 0; index < tempItemData.size(); index++)
                            {
                                if (!enablePullDown
                                        && CommonInfo.pullRefreshOn(tempItemData.get(index)))
                                {
                                    enablePullDown = true;
                                    expandableListView.setPullDownEnable(enablePullDown);
                                    handler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
                                }

                                // 紀錄原始國際板塊資訊
                                if (saveInitialCode)
                                {
                                    // Builds a comma-joined name list with no trailing comma. For
                                    // example, three items give "A,B,C".
                                    if (index == tempItemData.size() - 1)
                                    {
                                        orignalInternationalRecord.append(tempItemData.get(index).name);
                                    } else
                                    {
                                        orignalInternationalRecord.append(tempItemData.get(index).name);
                                        orignalInternationalRecord.append(",");
                                    }
                                }

                                code[index] = tempItemData.get(index).code;
                                mPosition.putInt(tempItemData.get(index).code, index);
                                if (isOrignal)
                                {
                                    originalPositionList[index] = tempItemData.get(index).code;
                                }
                            }

                            // 紀錄原始國際板塊
                            if (saveInitialCode)
                            {
                                // Each mode writes its own key set, with the suffix none, "0501"
                                // or "0504". The original, customer and show lists all start out
                                // equal to the recorded list.
                                if (isGlobal)
                                {
                                    DBUtility.saveData(activity,
                                            "ORIGNALINTERNATIONLIST",
                                            orignalInternationalRecord.toString());
                                    DBUtility.saveData(activity,
                                            "CUSTOMERINTERNATIONLIST",
                                            orignalInternationalRecord.toString());
                                    // reset the showList
                                    DBUtility.saveData(activity,
                                            "SHOWINTERNATIONLIST",
                                            orignalInternationalRecord.toString());
                                    orignalInternationalList = orignalInternationalRecord
                                            .toString();
                                } else if (comeFromeInternational)
                                {
                                    DBUtility.saveData(activity,
                                            "ORIGNALINTERNATIONLIST0501",
                                            orignalInternationalRecord.toString());
                                    DBUtility.saveData(activity,
                                            "CUSTOMERINTERNATIONLIST0501",
                                            orignalInternationalRecord.toString());
                                    // reset the showList
                                    DBUtility.saveData(activity,
                                            "SHOWINTERNATIONLIST0501",
                                            orignalInternationalRecord.toString());
                                    orignalInternationalList = orignalInternationalRecord
                                            .toString();
                                }
                                else if (isAmerica) {
                                    DBUtility.saveData(activity,
                                            "ORIGNALINTERNATIONLIST0504",
                                            orignalInternationalRecord.toString());
                                    DBUtility.saveData(activity,
                                            "CUSTOMERINTERNATIONLIST0504",
                                            orignalInternationalRecord.toString());
                                    // reset the showList
                                    DBUtility.saveData(activity,
                                            "SHOWINTERNATIONLIST0504",
                                            orignalInternationalRecord.toString());
                                    orignalInternationalList = orignalInternationalRecord
                                            .toString();
                                }
                            }

                            isOrignal = false;

                            if (!NetworkManager.getInstance().hasObserver(callbackPush))
                            {
                                NetworkManager.getInstance().addObserver(callbackPush);
                            }
                            PublishTelegram publishTelegram = PublishTelegram.getInstance();
                            // International quotes are always registered on server "P" and
                            // recorded under market "01", whatever the value of marketType.
                            publishTelegram.register("P", code);
                            // remember every market that has been registered
                            if (registerMarket.indexOf("01") == -1)
                            {
                                registerMarket += "01,";
                            }
                            canPush = true;
                        }

                        handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
                    }
                    // Posted only after a successful response in either branch. Failure paths just
                    // toast and close the progress dialog.
                    handler.sendEmptyMessage(HANDLER_TOP_RIGHT_ENABLE);
                } else
                {
                    ToastUtility.showMessage(activity, data.message);
                    dialogHelper.dismissProgressDialog();
                }
            }

            @Override
            public void callbackTimeout()
            {
                ToastUtility.showMessage(activity,
                        properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                dialogHelper.dismissProgressDialog();
            }
        };

        callbackPush = new IObserver()
        {

            @Override
            public void pushAlarm(String serverName, String errorMsg, byte[] content)
            {
                STKItemArray push_stkItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH,
                        CommonUtility.copyByteArray(content));
                // Only the first item of a push packet is applied.
                STKItem stkItem = push_stkItem.list.get(0);

                // Pushes for codes not in the current list are ignored.
                if (mPosition.containsKey(stkItem.code))
                {
                    Message message = new Message();
                    // The row index travels in msg.what, so the receiving handler needs no lookup.
                    message.what = mPosition.getInt(stkItem.code);
                    message.obj = stkItem;
                    handlerData.sendMessage(message);
                }
            }

            @Override
            public void pushMessage(String serverType, String content)
            {
                dialogHelper.setPushMessage(activity, content);
                try
                {
                    // Payload fields are separated by ";" and then "@@", and field 6 is compared
                    // as a stock code. A malformed payload throws and is only logged, so it
                    // changes nothing.
                    String messageString = content.split(";")[1];
                    String[] attribute = messageString.split("@@");
                    if (preferences.getBoolean("Custom", false)
                            && mPosition != null
                            && mPosition.containsKey(attribute[6]))
                    {
                        handler.sendEmptyMessage(HANDLER_UPDATE_ALERT_DATA);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        };

        handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case HANDLER_ANIMATION:
                        final ViewDataHolder vdh = (ViewDataHolder) msg.obj;
                        vdh.financeText.invalidate();
                        break;

                    case HANDLER_PROGRESS_OFF:
                        dialogHelper.dismissProgressDialog();
                        break;

                    case HANDLER_UPDATE_DATA:

                        // mItemData is a separate list refilled from tempItemData, so clearing
                        // tempItemData later does not empty the adapter's data.
                        if (mItemData != null)
                        {
                            mItemData.clear();
                        }

                        if (tempItemData != null)
                        {
                            for (int i = 0; i < tempItemData.size(); i++)
                            {
                                mItemData.add(tempItemData.get(i));
                            }
                        }

                        if (dataAdapter != null)
                        {
                            dataAdapter.setCustomAdapterItemData(mItemData);
                            dataAdapter.notifyDataSetChanged();
                        }
                        canClickTitle = true;
                        break;

                    case HANDLER_UPDATE_SORT_DATA:
                        dataAdapter.notifyDataSetChanged();
                        canClickTitle = true;
                        break;
                    case HANDLER_UPDATE_ALERT_DATA:
                        dataAdapter.notifyDataSetChanged();
                        break;
                    case HANDLER_DELETE_ALERT_DATA:
                        Bundle bundle = AppInfo.info.getBundle("PUSH_DATA");
                        ArrayList<Bundle> messageArray;
                        if (bundle != null)
                        {
                            messageArray = bundle.getParcelableArrayList(mPositionList[msg.arg1]);

                            if (messageArray != null)
                            {
                                messageArray.remove(msg.arg2);
                                bundle.putSerializable(mPositionList[msg.arg1], messageArray);
                                AppInfo.info.putBundle("PUSH_DATA", bundle);
                                dataAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case HANDLER_LISTVIEW_RESET:
                        expandableListView.setSelection(0);
                        expandableListView.setSelectionFromTop(0, 0);
                        dataAdapter.notifyDataSetChanged();
                        break;
                    case REFRESH:
                        isRefreshing = false;
                        // Removes every pending message on this handler, including delayed ones,
                        // before the refresh header is collapsed.
                        handler.removeCallbacksAndMessages(null);
                        header.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header
                                .getLayoutParams();
                        // The header is hidden by zeroing both its height and its margin, not only
                        // by its visibility.
                        layoutParams.height = 0;
                        layoutParams.bottomMargin = 0;
                        expandableListView.setRefreshingStatus(isRefreshing);
                        break;
                    case PULL_DOWN_NOT_ENOUGH_TO_REFRESH:
                        header.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header
                                .getLayoutParams();
                        params.height = 0;
                        params.bottomMargin = 0;
                        break;
                    case SHOW_HIDE_ERROR_TEXT:
                        showHideErrorText();
                        break;
                    case SET_ADTAPTER:
                        // A new adapter is created each time, and every group is expanded. Groups
                        // are never collapsed because the group click listener consumes clicks.
                        dataAdapter = new CustomAdapter();
                        expandableListView.setAdapter(dataAdapter);
                        if (null != expandableListView && null != dataAdapter)
                        {
                            for (int j = 0; j < dataAdapter.getGroupCount(); j++)
                            {
                                expandableListView.expandGroup(j);
                            }
                        }
                        break;
                    case HANDLER_QUERY_CUSTOM_STOCK_DELAY:
                        queryCustomStock(true);
                        break;
                    case HANDLER_CLICK_ALERT_DATA:
                        Bundle buddle = AppInfo.info.getBundle("PUSH_DATA");
                        ArrayList<Bundle> messageArras;
                        if (buddle != null)
                        {
                            messageArras = buddle.getParcelableArrayList(mPositionList[msg.arg1]);
                            if (messageArras != null)
                            {
                                String messageSN = messageArras.get(msg.arg2).getString("SN");
                                String messageType = messageArras.get(msg.arg2)
                                        .getString("TYPE");
                                // The alert is read before it is removed. msg.arg1 selects the
                                // stock in mPositionList, and msg.arg2 selects the message within
                                // that stock.
                                messageArras.remove(msg.arg2);
                                buddle.putSerializable(mPositionList[msg.arg1], messageArras);
                                AppInfo.info.putBundle("PUSH_DATA", buddle);
                                Bundle b = new Bundle();
                                b.putString("Act", messageType);
                                b.putString("Sn", messageSN);
                                openPage("PersonalMessageDetail", b);
                            }
                        }
                        break;
                    case RECOVERY_Y_POSITION:
                        expandableListView.setSelectionFromTop(scrollYPos, scrollYTop);
                        break;
                    case HANDLER_DELETE_ITEM:
                        setDefaultData();
                        queryCustomStock(false);
                        dataAdapter.notifyDataSetChanged();
                        break;
                    case HANDLER_SHOW_DELAY_HINT:
                        dialogHelper.switchDelayHint(enablePullDown);
                        break;
                    case HANDLER_TOP_RIGHT_ENABLE:
                        setEnableActionBarButton();
                        // Paging controls appear only when the server total exceeds the page
                        // length.
                        if( total > len )
                        {
                            showUpDnPageLayout();
                            switchTopRightButtonStatus();
                        }else{
                            hideUpDnPageLayout();
                        }
                        // Each new result set is shown from the top.
                        scrollYPos = 0;
                        scrollYTop = 0;
                        handler.sendEmptyMessage(RECOVERY_Y_POSITION);
                        break;
                    case HANDLER_TOAST_MESSAGE:
                        dialogHelper.dismissProgressDialog();
                        Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
                        break;
                    case HANDLER_NO_MATCH_DATA:
                        dialogHelper.dismissProgressDialog();
                        DialogUtility.showOneButtonAlertDialog(activity,
                                android.R.drawable.ic_dialog_alert,
                                properties.getProperty("MSG_NOTIFICATION", ""),
                                properties.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                                properties.getProperty("CLOSE", "關閉"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                },
                                false).show();
                        break;
                    case HANDLER_CALL_BACK_TIMEOUT:
                        dialogHelper.dismissProgressDialog();
                        DialogUtility.showSimpleAlertDialog(activity,
                                properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
                                null).show();
                        handler.removeCallbacksAndMessages(null);
                        break;
                    case HANDLER_SCROLL_TITLE_TO_POSITION:
                        if (titleLenth != 0) {
                            // Scrolls to one tab before the target so that a tab before it stays
                            // visible; position 0 stays at 0. For example, a length of 1000 with
                            // titleLenth 10 and position 3 gives scrollTo(200).
                            int value = ( scrollToPosition == 0 )? scrollToPosition : (scrollToPosition -1);
                            scrollview.scrollTo(value * (totalScrollViewLength / titleLenth), 0);
                        }
                        // Only this case reports the message as handled.
                        return true;
                }
                return false;
            }
        });

        handlerSmallNcData = new Handler(new Handler.Callback()
        {

            @Override
            public boolean handleMessage(Message msg)
            {
                // Every branch reschedules itself every 60 seconds. A skipped round only waits for
                // the next tick, and canUpdateNC stays false until something else sets it back to
                // true.
                if (canUpdateNC == false)
                {
                    handlerSmallNcData.sendEmptyMessageDelayed(0, UPDATE_SMALL_NC_TIME);
                    return true;
                } else if (hasChart == false)
                {
                    handlerSmallNcData.sendEmptyMessageDelayed(0, UPDATE_SMALL_NC_TIME);
                    return true;
                } else if (smallNC_stkitem == null || smallNC_stkitem.size() == 0)
                {
                    handlerSmallNcData.sendEmptyMessageDelayed(0, UPDATE_SMALL_NC_TIME);
                    return true;
                } else
                {
                    canUpdateNC = false;
                    // Sized by the whole bundle, so slots beyond count stay null when fewer codes
                    // match the current list.
                    mSmalNCList = new String[smallNC_stkitem.size()];
                    int count = 0;
                    if (preferences.getBoolean("Custom", false))
                    {
                        for (int i = 0; i < mPositionList.length; i++)
                        {
                            STKItem mINC = mCustomItemData.getParcelable(mPositionList[i]);

                            if (smallNC_stkitem.getBoolean(mINC.code))
                            {
                                mSmalNCList[count++] = mINC.code;
                            }
                        }
                    } else
                    {
                        for (int index = 0; index < mItemData.size(); index++)
                        {
                            STKItem mINC = mItemData.get(index);

                            if (smallNC_stkitem.getBoolean(mINC.code))
                            {
                                mSmalNCList[count++] = mINC.code;
                            }
                        }
                    }

                    if (mSmalNCList != null)
                    {
                        querySmallNC(mSmalNCList, false);
                    }
                    handlerSmallNcData.sendEmptyMessageDelayed(0, UPDATE_SMALL_NC_TIME);
                    return true;
                }
            }

        });

        handlerQueryData = new Handler(new Handler.Callback()
        {

            @Override
            public boolean handleMessage(Message msg)
            {
                // msg.Obj是stkItem,msg.what是他所在的position, 也就是需要更新的資料
                int childPosition = msg.what;

                // msg.what is a child index, but it is converted as a group position to get the
                // flat position used for the visibility test.
                int groupPosition = expandableListView
                        .getFlatListPosition(ExpandableListView
                                .getPackedPositionForGroup(childPosition));
                try
                {
                    STKItem queryResult = (STKItem) msg.obj;
                    if (CommonInfo.isSoundSettingChanged)
                    {
                        if (TTSManager.isExistItem(activity, gid, queryResult.code))
                        {
                            queryResult.soundOn = true;
                        }
                    }
                    STKItem mfstkitem = mCustomItemData.getParcelable(mPositionList[childPosition]);

                    STKItemUtility.updateItem(mfstkitem, queryResult);

                    // only rows that are currently visible are redrawn
                    if (groupPosition >= expandableListView.getFirstVisiblePosition()
                            && groupPosition < expandableListView.getFirstVisiblePosition()
                            + expandableListView.getChildCount())
                    {
                        int logic = groupPosition - expandableListView.getFirstVisiblePosition();
                        ViewDataHolder dataHolder = (ViewDataHolder) expandableListView
                                .getChildAt(logic).getTag();

                        STKItem stkItem = mCustomItemData.getParcelable(mPositionList[childPosition]);

                        // Each view is updated only if its tag still holds this position, so a
                        // recycled row is not painted with another stock's data.
                        if ((Integer) dataHolder.nameText.getTag() == childPosition)
                        {
                            if (stkItem.productStatus != null) {
                                dataHolder.nameText.setText(Utility.getDescriptionText(stkItem, properties));
                                dataHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX
                                        ,UICalculator.getRatioWidth(activity ,getResources().getInteger(R.integer.list_two_line_font_size)));
                                dataHolder.nameText.invalidate();
                            }
                        }

                        if ((Integer) dataHolder.volumeText.getTag() == childPosition
                                && (Integer) dataHolder.amountText.getTag() == childPosition
                                && (Integer) dataHolder.extraTextView.getTag() == childPosition)
                        {
                            dataHolder.volumeText.setSTKItem(stkItem);
                            dataHolder.volumeText.invalidate();
                        }

                        if ((Integer) dataHolder.inOutBar.getTag() == childPosition)
                        {
                            FinanceListUtility.setupInOutBar(activity, dataHolder.inOutBar, stkItem);
                        }

                        if (CommonInfo.isNewLaw)
                        {
                            if ((Integer) dataHolder.kBar.getTag() == childPosition) {
                                FinanceListUtility.setProductState(activity, stkItem,
                                        dataHolder.kBar, dataHolder.beforeMatch , dataHolder.volumeText, dataHolder.amountText,
                                        dataHolder.amountText, dataHolder.alertImage);
                            }
                        } else
                        {
                            if ((Integer) dataHolder.kBar.getTag() == childPosition)
                            {
                                FinanceListUtility.setupKBar_BeforeMatch(activity, stkItem,
                                        dataHolder.kBar, dataHolder.beforeMatch);
                            }
                            FinanceListUtility.setProductStateIcon(activity, stkItem,
                                    dataHolder.volumeText, dataHolder.amountText, dataHolder.amountText,
                                    dataHolder.arrowDownImage, dataHolder.alertImage,
                                    onStockDescriptionTagSetting);
                        }

                        if ((Integer) dataHolder.financeText.getTag() == childPosition)
                        {
                            dataHolder.financeText.setStkItem(mCustomItemData
                                    .getParcelable(mPositionList[childPosition]));
                            dataHolder.financeText.invalidate();
                        }

                        if ((Integer) dataHolder.delayBubble.getTag() == childPosition)
                        {
                            if (CommonInfo.pullRefreshOn(stkItem)
                                    && preferences.getBoolean("Custom", false))
                            {
                                if (stkItem.isDelayTagShown == false
                                        && dataHolder.delayBubble.getAnimation() == null)
                                {
                                    FinanceListUtility.doHKUSDelayAnimation(stkItem, dataHolder.delayBubble,
                                            properties.getProperty("DELAY_TEXT", "延遲15分"),
                                            FADE_OUT_MILLISECONDS);

                                }

                            } else
                            {
                                dataHolder.delayBubble.setVisibility(View.GONE);
                            }
                        }

                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // Runs even when the row was off screen or an exception was caught, so the list
                // refreshes on every message.
                dataAdapter.notifyDataSetChanged();
                return true;
            }

        });

        mGroupClickListener = new ExpandableListView.OnGroupClickListener()
        {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int position, long id)
            {
                // Consuming the click keeps the groups from collapsing.
                return true;// true: do not collapse
            }

        };

        mCustomGroupChildListener = new ExpandableListView.OnChildClickListener()
        {

            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                    int childPosition, long id)
            {
                // Push updates are suspended while the group switch rebuilds the list.
                canPush = false;
                gid = mGidArray[childPosition];
                // The chosen group is saved per product and unique ID, so each account keeps its
                // own last group.
                DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_"
                        + CommonInfo.uniqueID, gid);
                ((TextView) title.findViewById(R.id.text)).setText(mCustomGroupName.getString(gid));
                mPositionList = CustomStockUtilityV3.getCustomList(activity).getStringArray(gid);
                // Both arrays refer to the same array after this assignment.
                originalPositionList = mPositionList;
                enablePullDown = false;
                expandableListView.setPullDownEnable(enablePullDown);
                setDefaultData();
                queryCustomStock(true);
                if (alertDialog.isShowing())
                {
                    alertDialog.dismiss();
                }
                setTitleStatus(null);
                return true;
            }
        };

        callBackCustomListHandler = new Handler()
        {
            private void reloadScreen()
            {
                if (preferences.getBoolean("Custom", false) == true)
                {
                    if (matketStocks != null)
                    {
                        for (int j = 0; j < matketStocks.length; j++)
                        {
                            // Column 2 of each market stock row is reset to "NO" after a removal.
                            matketStocks[j][2] = "NO";
                        }
                    }
                    handler.sendEmptyMessage(HANDLER_DELETE_ITEM);

                    if (preferences.getBoolean("Custom", false) == true)
                    {
                        if (gid.equals(mGidArray[customIndex]))
                        {
                            int iMax = CustomStockUtilityV2.getGroupMaxCounts(gid);
                            ArrayList<String> gidList = CustomStockUtilityV2.getGidArray(activity,
                                    EnumSet.CustomListType.ALL);
                            ((TextView) layout_2.findViewWithTag("Custom"
                                    + customIndex))
                                    .setText(mCustomGroupName.getString(mGidArray[customIndex])
                                            + "("
                                            + CustomStockUtilityV3.getCustomListSize(gidList
                                                .get(customIndex)) + "/" + iMax
                                            + ")");
                        }
                    }

                }
            }

            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                String[] data = (String[]) msg.obj;
                switch (msg.what)
                {

                    case ADD_THIS_ITEM:
                        CustomStockUtilityV3.updateAndSaveData(activity, msg.getData().getString(
                                "GSN"), data[1], null);
                        CustomStockUtilityV2.SyncToDatabase(activity, CommonInfo.prodID,
                                CommonInfo.uniqueID, data[1], data[2]);
                        CustomStockUtilityV2.initData(activity);
                        // data[2] is a 1-based group number that indexes the five count views, so
                        // it must be between 1 and 5.
                        groupCountTV[Integer.valueOf(data[2]) - 1].setText(String
                                .valueOf(CustomStockUtilityV3.getCustomListSize(data[2])));
                        Toast.makeText(
                                activity,
                                String.format(properties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"),
                                        data[0], CustomStockUtilityV2.getCustomListName(activity,
                                                data[2])), Toast.LENGTH_SHORT).show();
                        // When a group reaches exactly 30 items, its count background changes.
                        if (CustomStockUtilityV3.getCustomListSize(data[2]) == 30)
                        {
                            FrameLayout support = ((FrameLayout) groupCountTV[Integer.valueOf(data[2]) - 1]
                                    .getParent());
                            support.setBackgroundResource(R.drawable.phone_alarm_d);
                        }
                        if (true == CommonInfo.hasAppWidget) {
                            // The widget's cached name list is dropped and rebuilt from the
                            // current group.
                            DBUtility.deleteData(activity,
                                    "LIST_STK_NAME_" + CommonInfo.prodID + "_"
                                    + CommonInfo.uniqueID);
                            CustomStockUtilityV2.saveCustomerListStockName(activity, gid);
                        }
                        if (activity instanceof ITradeCloud) {
                            ITradeCloud tradecloudActivity = (ITradeCloud) activity;
                            tradecloudActivity.doExtraAction(gid, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                                        @Override
                                        public void onSyncComplete(ICloudSyncListener.ActionType type, boolean isSuccess) {
                                        }
                                    });
                        }
                        break;

                    case DELETE_THIS_ITEM:
                        CustomStockUtilityV3.updateAndSaveData(activity, msg.getData().getString(
                                "GSN"), data[1], null);
                        Utility.updateToPhoneDatabase(activity, msg.getData().getString("GSN"), data[1]);
                        if (true == CommonInfo.hasAppWidget) {
                            DBUtility.deleteData(activity,
                                    "LIST_STK_NAME_" + CommonInfo.prodID + "_"
                                    + CommonInfo.uniqueID);
                            CustomStockUtilityV2.saveCustomerListStockName(activity, gid);
                        }
                        if (activity instanceof ITradeCloud) {
                            ITradeCloud tradecloudActivity = (ITradeCloud) activity;
                            tradecloudActivity.doExtraAction(gid, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                                        @Override
                                        public void onSyncComplete(ICloudSyncListener.ActionType type, boolean isSuccess) {
                                            // The sync result may arrive off the UI thread, so the
                                            // reload is posted to it.
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    reloadScreen();
                                                }
                                            });
                                        }
                                    });
                        }
                        // Reloads immediately as well, without waiting for the cloud sync.
                        reloadScreen();

                        break;
                }
            }

        };

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                SharePreferenceManager preferenceManager = new SharePreferenceManager(activity);
                preferenceManager.loadPreference();
                // Restores the saved horizontal offset of the group titles after each layout pass.
                scrollview.scrollTo(preferenceManager.getInt(SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X, 0), 0);
            }

        };

    }

}
