package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.function.object.AppInfo;
import com.drateto.function.sound.SoundPlayV3;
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
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DiagramBigNC;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

public class FinanceListManagerBigQuoteV3 extends BaseFragment {

    // ACTIVITY
    private final String TAG = "FinanceListManagerBigQuoteV3";
    private final boolean DEBUG = false;
    private final int SELECTED_TITLE_COLOR = SkinUtility.getColor(SkinKey.A16);
    private LinearLayout header;
    private View layout_2;
    private View title;

    // COMPONENTS
    private DratetoDialog alertDialog;

    // VARIABLES
    private final int HANDLER_UPDATE_DATA = 0;
    private final int HANDLER_PROGRESS_OFF = 1;
    private final int HANDLER_PROGRESS_ON = 2;
    private final int HANDLER_UPDATE_SORT_DATA = 3;
    private final int HANDLER_UPDATE_ALERT_DATA = 4;
    private final int HANDLER_DELETE_ALERT_DATA = 5;
    private final int HANDLER_LISTVIEW_RESET = 6;
    private final int REFRESH = 7;
    private final int PULL_DOWN_NOT_ENOUGH_TO_REFRESH = 8;
    private final int SET_ADTAPTER = 10;
    private final int HANDLER_QUERY_CUSTOM_STOCK_DELAY = 11;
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
    private final int FADE_OUT_MILLISECONDS = 3 * 1000;
    private final int UPDATE_SMALL_NC_TIME = 60 * 1000;  //60秒
    private final int REFRESH_TIME = 3 * 1000;
    private final int QUERY_CUSTOM_STOCK_DELAY_TIME = 100;

    private boolean enablePullDown = false;
    private int MAX_PULL_DOWN_DISTANCE = 0;
    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = 0;
    private FinanceListExpanableListView expandableListView;
    private int scrollYPos = 0;
    private int scrollYTop = 0;
    private boolean isScrollTo = false;
    private HorizontalScrollView scrollview;
    private boolean isItemClicked = true;
    private int titleTapCount = 0;
    private boolean isOrignal = true;
    private String gid;
    private TextView[] groupCountTV = new TextView[5];
    private final int ADD_THIS_ITEM = 101;
    private final int DELETE_THIS_ITEM = 102;

    private boolean mIsChangeStockDetail = false;
    private boolean flashingNameColumn = true;
    private boolean canPush = false;
    private boolean canUpdateNC = true;
    private boolean onStockDescriptionTagSetting = true;//「延」訊息
    private boolean mFgroup = false;
    private int tabIndex = 0;
    private boolean useCrossExchange = false;  // 台股時是否查詢跨市場
    private boolean comeFromeInternational = false;  // 是否是國際股
    private boolean isGlobal = false;
    private boolean isAmerica = false;
    private int titleLenth = 0;
    private boolean isEditButtomCanClick = true;

    private int total = 0;
    private int count = 0;
    private int totalPage = 0;
    private int len = 0;
    private int startIndex = 0;
    private boolean hasChart = true;
    String hotCodes[] = null;
    String hotNames[] = null;
    private boolean canUseTimer = false;
    private boolean isQuery = false;
    private boolean hasPush = false;
    private boolean isInBackground = false;
    private int NCEXPackageNo = -999;
    private String registerMarket = "";
    private boolean isOverSea = false;
    private boolean isUSQuote = false;
    private int totalScrollViewLength = 0;
    private int scrollToPosition = 0;
    private String internationalGroupCode = null;
    private int customIndex = 0;
    private ICallback queryTWV3 = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            dialogHelper.dismissProgressDialog();
            String result;
            result = ParserTelegram.parseResult(telegramData.json);
            // Hot-list data is only parsed when the gateway code, the server code and the result
            // "000" all report success.
            if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0) && result.equals("000")) {
                ParserTelegram.parseStkHot(telegramData.json);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            dialogHelper.dismissProgressDialog();
        }
    };
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            dialogHelper.dismissProgressDialog();
            if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0)) {
                if (isGlobal || comeFromeInternational || isAmerica) {
                    //國際
                    STKItemArray itemsArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content));

                    ArrayList<STKItem> temp = itemsArray.list;
                    if (tempItemData == null) {
                        tempItemData = new ArrayList<>();
                    } else {
                        tempItemData.clear();
                    }
                    // An empty result leaves canPush and the push registration untouched, but the
                    // adapter is still refreshed with the empty list.
                    if (temp.size() > 0) {
                        // When a list of shown names exists, items are collected in its order, so
                        // the screen follows the saved order rather than the server's; a name with
                        // no match is skipped.
                        if (mShowInternational != null) {
                            for (int i = 0; i < mShowInternational.length; i++) {
                                for (int j = 0; j < temp.size(); j++) {
                                    if (temp.get(j).name.equals(mShowInternational[i])) {
                                        tempItemData.add(temp.get(j));
                                    }
                                }
                            }
                        } else {
                            // Without a shown-name list the parsed list is used as it is; a list
                            // made just above is dropped.
                            tempItemData = temp;
                        }
                        String[] newkeys = new String[tempItemData.size()];
                        mPosition.clear();
                        originalPositionList = new String[tempItemData.size()];
                        Boolean isNeedSetOpenInterntionalList = false;
                        // The default international list is written only the first time, while no
                        // original list is known yet.
                        if (orignalInternationalList == null) {
                            isNeedSetOpenInterntionalList = true;
                        }
                        StringBuilder internationalListStr = new StringBuilder();
                        for (int i = 0; i < tempItemData.size(); i++) {
                            if (enablePullDown == false && CommonInfo.pullRefreshOn(tempItemData.get(i))) {
                                enablePullDown = true;
                                expandableListView.setPullDownEnable(enablePullDown);
                                handler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
                            }

                            if (isNeedSetOpenInterntionalList) {
                                // Names are joined with "," and no trailing comma, e.g. "A,B,C".
                                if (i == tempItemData.size() - 1) {
                                    internationalListStr.append(tempItemData.get(i).name);
                                } else {
                                    internationalListStr.append(tempItemData.get(i).name).append(",");
                                }
                            }

                            newkeys[i] = tempItemData.get(i).code;
                            // mPosition maps each code to its row index, which the push observer
                            // uses to find the row to update.
                            mPosition.putInt(tempItemData.get(i).code, i);
                            // Only the first load after the fragment starts records the original
                            // order; isOrignal is cleared below.
                            if (isOrignal) {
                                originalPositionList[i] = tempItemData.get(i).code;
                            }
                            // One empty NCData is added per item so that handlerSmallNcData can
                            // set by position; entries from earlier queries stay in front unless
                            // the list was cleared elsewhere.
                            ncDatas.add(new NCData());
                        }
                        for (int i = 0; i < tempItemData.size(); i++) {

                            querySmallNC(tempItemData.get(i));

                        }

                        if (isNeedSetOpenInterntionalList) {
                            // Each market keeps its own three keys: the default list, the user
                            // list and the shown list all start as the same string.
                            if (isGlobal) {
                                DBUtility.saveData(activity, "ORIGNALINTERNATIONLIST", internationalListStr.toString());

                                DBUtility.saveData(activity, "CUSTOMERINTERNATIONLIST", internationalListStr.toString());

                                DBUtility.saveData(activity, "SHOWINTERNATIONLIST", internationalListStr.toString());
                                orignalInternationalList = internationalListStr.toString();
                            } else if (comeFromeInternational) {
                                DBUtility.saveData(activity, "ORIGNALINTERNATIONLIST0501", internationalListStr.toString());

                                DBUtility.saveData(activity, "CUSTOMERINTERNATIONLIST0501", internationalListStr.toString());

                                DBUtility.saveData(activity, "SHOWINTERNATIONLIST0501", internationalListStr.toString());

                                orignalInternationalList = internationalListStr.toString();
                            } else if (isAmerica) {
                                DBUtility.saveData(activity, "ORIGNALINTERNATIONLIST0504", internationalListStr.toString());

                                DBUtility.saveData(activity, "CUSTOMERINTERNATIONLIST0504", internationalListStr.toString());

                                DBUtility.saveData(activity, "SHOWINTERNATIONLIST0504", internationalListStr.toString());

                                orignalInternationalList = internationalListStr.toString();
                            }
                        }
                        isOrignal = false;
                        // The push observer is added once, however often the query runs.
                        if (!NetworkManager.getInstance().hasObserver(callbackPush)) {
                            NetworkManager.getInstance().addObserver(callbackPush);
                        }
                        PublishTelegram.getInstance().register("P", newkeys);
                        // Each market is added to registerMarket only once, as a comma-ended list
                        // such as "01,".
                        if (registerMarket.indexOf("01") == -1)
                            registerMarket += "01,";
                        canPush = true;
                    }
                    handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
                } else {
                    //台股
                    STKItemArray itemsArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content));
                    total = itemsArray.total;
                    count = itemsArray.count;
                    // Page count is rounded up from the total and the page size, e.g. total 45
                    // with len 20 gives 3 pages; len of 0 makes the division infinite before the
                    // int cast.
                    totalPage = (int) Math.ceil((double) total / (double) len);
                    tempItemData = itemsArray.list;

                    if (tempItemData.size() > 0) {
                        String[] newkeys = new String[tempItemData.size()];
                        mPosition.clear();
                        // The original order array is sized only on the first load; a later,
                        // longer page would overflow it while isOrignal is still true.
                        if (originalPositionList == null)
                            originalPositionList = new String[tempItemData.size()];

                        // A fresh copy of the page is kept as the original order before any sort.
                        originalItemData = new ArrayList<STKItem>();
                        for (int i = 0; i < tempItemData.size(); i++) {
                            originalItemData.add(tempItemData.get(i));
                            if (enablePullDown == false && CommonInfo.pullRefreshOn(tempItemData.get(i))) {//紀錄需不需要顯示延遲訊息
                                enablePullDown = true;
                                expandableListView.setPullDownEnable(enablePullDown);
                                handler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
                            }
                            newkeys[i] = tempItemData.get(i).code;

                            mPosition.putInt(tempItemData.get(i).code, i);
                            if (isOrignal)
                                originalPositionList[i] = tempItemData.get(i).code;
                            ncDatas.add(new NCData());
                        }
                        for (int i = 0; i < tempItemData.size(); i++) {

                            querySmallNC(tempItemData.get(i));

                        }
                        isOrignal = false;
                        if (!NetworkManager.getInstance().hasObserver(callbackPush)) {
                            NetworkManager.getInstance().addObserver(callbackPush);
                        }
                        // The push server name comes from the market type, so the keys are
                        // registered on that market's server.
                        String serName = PublishTelegram.getInstance().getServerNameFromMarketType(marketType, false);
                        PublishTelegram.getInstance().register(serName, newkeys);  //註冊推播
                        if (registerMarket.indexOf(marketType) == -1)
                            registerMarket += marketType + ",";
                        canPush = true;
                    }
                    handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
                }
                handler.sendEmptyMessage(HANDLER_TOP_RIGHT_ENABLE);
            } else {
                ToastUtility.showMessage(activity, telegramData.message);
                dialogHelper.dismissProgressDialog();
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            dialogHelper.dismissProgressDialog();
        }
    };
    private IObserver callbackPush = new IObserver() {
        @Override
        public void pushAlarm(String s, String serial, byte[] data) {
            // Only the first item of a push is read; a push that parses to an empty list throws
            // here, since nothing catches it in this method.
            STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(data)).list.get(0);
            // Pushes for codes not in the current position map are dropped, so only rows of the
            // list now shown are updated.
            if (mPosition.containsKey(item.code)) {
                Message message = new Message();
                // The message code carries the row position taken from mPosition, so handlerData
                // treats msg.what as a group index, not as a message type.
                message.what = mPosition.getInt(item.code);
                message.obj = item;
                handlerData.sendMessage(message);
            }
        }

        @Override
        public void pushMessage(String s, String content) {
            dialogHelper.setPushMessage(activity, content);
            try {
                // The content is split on ";" and the second part on "@@", and the seventh field
                // is taken as the stock code; fewer fields throw and are swallowed by the catch
                // below.
                String[] htStr = content.split(";");

                String newItemStr = htStr[1];

                String[] nameStr = newItemStr.split("@@");
                // Alert pushes only refresh the list in custom-list mode, and only when the code
                // is in the list now shown.
                if (preferences.getBoolean("Custom", false)) {
                    if (mPosition != null && mPosition.containsKey(nameStr[6])) {
                        handler.sendEmptyMessage(HANDLER_UPDATE_ALERT_DATA);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_DATA:
                    // mItemData is cleared and refilled in place so the adapter keeps the same
                    // list object.
                    if (mItemData != null)
                        mItemData.clear();
                    if (tempItemData != null) {
                        for (int j = 0; j < tempItemData.size(); j++) {
                            mItemData.add(tempItemData.get(j));
                        }
                    }
                    if (dataAdapter != null) {
                        dataAdapter.setCustomAdapterItemData(mItemData);
                        dataAdapter.notifyDataSetChanged();
                    }
                    break;
                case HANDLER_QUERY_CUSTOM_STOCK_DELAY: {
                    queryCustomStock(true);
                }
                break;
                case HANDLER_PROGRESS_OFF:
                    dialogHelper.dismissProgressDialog();
                    break;
                case HANDLER_UPDATE_SORT_DATA:
                    dataAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_DELETE_ALERT_DATA:

                    Bundle push_data = AppInfo.info.getBundle("PUSH_DATA");

                    if (push_data != null) {
                        ArrayList<Bundle> al = push_data.getParcelableArrayList(mPositionList[msg.arg1]);
                        if (al != null) {
                            al.remove(msg.arg2);
                            push_data.putSerializable(mPositionList[msg.arg1], al);
                            AppInfo.info.putBundle("PUSH_DATA", push_data);
                            dataAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case HANDLER_UPDATE_ALERT_DATA:
                    dataAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_CLICK_ALERT_DATA: {

                    Bundle push_data_b = AppInfo.info.getBundle("PUSH_DATA");

                    if (push_data_b != null) {
                        ArrayList<Bundle> al = push_data_b.getParcelableArrayList(mPositionList[msg.arg1]);
                        if (al != null) {
                            String sn = al.get(msg.arg2).getString("SN");
                            String act = al.get(msg.arg2).getString("TYPE");
                            al.remove(msg.arg2);
                            push_data_b.putSerializable(mPositionList[msg.arg1], al);
                            AppInfo.info.putBundle("PUSH_DATA", push_data_b);

                            Bundle bundle = new Bundle();
                            bundle.putString("Act", act);
                            bundle.putString("Sn", sn);
                            openPage("PersonalMessageDetail", bundle);
                        }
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
                    // All pending messages on this handler are dropped when a refresh ends,
                    // including queued updates and delayed queries.
                    handler.removeCallbacksAndMessages(null);
                    header.setVisibility(View.GONE);
                    // The header is collapsed by setting its height and bottom margin to 0.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();
                    lp.height = 0;
                    lp.bottomMargin = 0;

                    expandableListView.setRefreshingStatus(false);

                    break;
                case PULL_DOWN_NOT_ENOUGH_TO_REFRESH:
                    header.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) header.getLayoutParams();
                    layoutparams.height = 0;
                    layoutparams.bottomMargin = 0;
                    break;
                case SET_ADTAPTER: {
                    dataAdapter = new CustomAdapter();

                    expandableListView.setAdapter(dataAdapter);
                    if (expandableListView != null && dataAdapter != null) {
                        for (int i = 0; i < dataAdapter.getGroupCount(); i++) {
                            expandableListView.expandGroup(i);
                        }
                    }
                }
                break;
                case HANDLER_DELETE_ITEM: {
                    setDefaultData();
                    queryCustomStock(false);
                    dataAdapter.notifyDataSetChanged();
                }
                break;
                case HANDLER_SHOW_DELAY_HINT: {
                    dialogHelper.switchDelayHint(enablePullDown);
                }
                break;
                case HANDLER_TOP_RIGHT_ENABLE: {
                    setEnableActionBarButton();
                    // Page buttons are shown only when the total is larger than one page.
                    if (total > len) {
                        showUpDnPageLayout();
                        switchTopRightButtonStatus();
                    } else {
                        hideUpDnPageLayout();
                    }
                    scrollYPos = 0;
                    scrollYTop = 0;

                    // Sent as its own message so the list scrolls back after the page buttons have
                    // changed the layout.
                    handler.sendEmptyMessage(RECOVERY_Y_POSITION);
                }
                break;
                case RECOVERY_Y_POSITION: {
                    expandableListView.setSelectionFromTop(scrollYPos, scrollYTop);
                }
                break;
                case HANDLER_TOAST_MESSAGE: {
                    dialogHelper.dismissProgressDialog();
                    String str = "";
                    if (msg.obj != null) {
                        str = msg.obj.toString();
                    }
                    Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                }
                break;
                case HANDLER_NO_MATCH_DATA: {
                    dialogHelper.dismissProgressDialog();
                    DialogUtility.showOneButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                            properties.getProperty("MSG_NOTIFICATION", ""),
                            properties.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            properties.getProperty("CLOSE", "關閉"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false).show();
                }
                break;
                case HANDLER_CALL_BACK_TIMEOUT: {
                    dialogHelper.dismissProgressDialog();
                    DialogUtility.showSimpleAlertDialog(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
                    // After a timeout all queued messages on this handler are dropped so that no
                    // late update follows the alert.
                    handler.removeCallbacksAndMessages(null);
                }
                break;
                case HANDLER_SCROLL_TITLE_TO_POSITION: {

                    if (titleLenth != 0) {
                        // Each title is taken to be the same width, e.g. 600 pixels over 6 titles
                        // is 100 a title; for any position but 0 the scroll stops one title early
                        // so the previous title stays in view.
                        scrollview.scrollTo((scrollToPosition == 0 ? scrollToPosition : scrollToPosition - 1) * (totalScrollViewLength / titleLenth), 0);
                    }
                }
                // Only this case reports the message as handled; the others return false.
                return true;
            }
            return false;
        }
    });

    private boolean isRefreshing;

    private Handler handlerData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // While canPush is false, pushes are consumed and dropped, e.g. after a group switch
            // until the new query has registered its keys.
            if (canPush == false) {
                return true;
            }
            if (smallNC_stkitem == null) {
                smallNC_stkitem = new Bundle();
            }

            int position = msg.what;

            STKItem newItem = (STKItem) msg.obj;
            smallNC_stkitem.putBoolean(newItem.code, true);

            boolean hasNewUpdate = false;
            if (preferences.getBoolean("Custom", false)) {
                // Sound is only marked for a custom-list item that has a TTS entry in this group
                // and whose deal price changed.
                if (CommonInfo.isSoundPlayOn && TTSManager.isExistItem(activity, gid, mCustomItemData.<STKItem>getParcelable(mPositionList[position]).code)) {
                    if (!newItem.deal.equals(mCustomItemData.<STKItem>getParcelable(mPositionList[position]).deal)) {
                        mCustomItemData.<STKItem>getParcelable(mPositionList[position]).soundOn = true;
                        hasNewUpdate = true;
                    }
                }
                if (hasNewUpdate) {
                    mSoundPlay.updateData(position, mCustomItemData.<STKItem>getParcelable(mPositionList[position]));
                }
            }

            // The group index is mapped to its flat list position so that only a row now on screen
            // is repainted; off-screen rows only get their data updated.
            long packedPosition = ExpandableListView.getPackedPositionForGroup(position);
            int flatPosition = expandableListView.getFlatListPosition(packedPosition);

            View view = null;
            ViewDataHolder holder = null;
            try {
                // The range check keeps getChildAt inside the visible children;
                // getFirstVisiblePosition plus getChildCount is one past the last visible row.
                if (flatPosition >= expandableListView.getFirstVisiblePosition() && flatPosition < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
                    int id = flatPosition - expandableListView.getFirstVisiblePosition();
                    view = expandableListView.getChildAt(id);
                    holder = (ViewDataHolder) view.getTag();
                    STKItem oldItem = null;
                    if (preferences.getBoolean("Custom", false)) {

                        oldItem = mCustomItemData.getParcelable(mPositionList[position]);
                    } else {

                        oldItem = mItemData.get(position);
                    }

                    // 名稱欄位閃爍
                    if (flashingNameColumn == true) {
                        // A row flashes only when the deal, change or range differ between the
                        // pushed item and the stored one, so it must run before updateItem below
                        // writes the new values in.
                        if (newItem != null && oldItem != null) {
                            if (!newItem.deal.equals(oldItem.deal) || !newItem.upDnPrice.equals(oldItem.upDnPrice) || !newItem.range.equals(oldItem.range)) {
                                Utility.doPushAnimation(activity, holder.bgText, R.anim.push_fade_in_out);
                            }
                        }
                    }

                    // 成交價欄位閃爍
                    if (flashingNameColumn == false) {
                        if (newItem != null && oldItem != null) {
                            if (!newItem.deal.equals(oldItem.deal) || !newItem.upDnPrice.equals(oldItem.upDnPrice) || !newItem.range.equals(oldItem.range)) {
                                Utility.doPushAnimation(activity, holder.amountText, R.anim.push_fade_in_out);
                            }
                        }
                    }

                    /** 分時資訊設定 */
                    if ((Integer) holder.inOutBar.getTag() == position) {
                        FinanceListUtility.setupInOutBar(activity, holder.inOutBar, oldItem);
                    }
                    if (CommonInfo.isNewLaw) {
                        if (((Integer) holder.kBar.getTag() == position) && ((Integer) holder.nameText.getTag() == position) && ((Integer) holder.changeText.getTag() == position) && ((Integer) holder.changeText.getTag() == position) && ((Integer) holder.arrowIcon.getTag() == position) && ((Integer) holder.badgeIconView.getTag() == position)) {
                            FinanceListUtility.setProductState(activity, oldItem, holder.kBar, holder.beforeMatchLayout, holder.nameText, holder.changeText, holder.changeText, holder.badgeIconView);
                        }
                    } else {
                        // K棒設定
                        if ((Integer) holder.kBar.getTag() == position) {
                            FinanceListUtility.setupKBar_BeforeMatch(activity, oldItem, holder.kBar, holder.beforeMatchLayout);
                        }
                        if (((Integer) holder.nameText.getTag() == position) && ((Integer) holder.changeText.getTag() == position) && ((Integer) holder.changeText.getTag() == position) && ((Integer) holder.arrowIcon.getTag() == position) && ((Integer) holder.badgeIconView.getTag() == position)) {
                            FinanceListUtility.setProductStateIcon(activity, oldItem, holder.nameText, holder.changeText, holder.changeText, holder.arrowIcon, holder.badgeIconView, onStockDescriptionTagSetting);
                        }
                    }


                }
                // The stored item is updated whether or not the row is visible, so a row scrolled
                // into view later shows current data.
                if (preferences.getBoolean("Custom", false)) {
                    STKItemUtility.updateItem(mCustomItemData.<STKItem>getParcelable(mPositionList[position]), newItem);
                } else
                    STKItemUtility.updateItem(mItemData.get(position), newItem);
                if (holder != null) {
                    holder.dealPriceText.setSTKItem(preferences.getBoolean("Custom", false) ? mCustomItemData.<STKItem>getParcelable(mPositionList[position]) : mItemData.get(position));
                    holder.dealPriceText.postInvalidate();
                    holder.highText.setSTKItem(preferences.getBoolean("Custom", false) ? mCustomItemData.<STKItem>getParcelable(mPositionList[position]) : mItemData.get(position));
                    holder.highText.postInvalidate();
                    holder.lowText.setSTKItem(preferences.getBoolean("Custom", false) ? mCustomItemData.<STKItem>getParcelable(mPositionList[position]) : mItemData.get(position));
                    holder.lowText.postInvalidate();
                }
            } catch (Exception e) {
            }

            return true;
        }
    });

    private Handler handlerSmallNcData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int position = msg.what;

            NCData newItem = (NCData) msg.obj;

            // ncDatas must already hold an entry at this position; the query callbacks add one
            // NCData per item before querySmallNC is called.
            ncDatas.set(position, newItem);

            dataAdapter.setNCDatas(ncDatas);

            long packedPosition = ExpandableListView.getPackedPositionForGroup(position);
            int flatPosition = expandableListView.getFlatListPosition(packedPosition);

            View view = null;
            ViewDataHolder holder = null;
            try {
                if (flatPosition >= expandableListView.getFirstVisiblePosition() && flatPosition < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
                    int id = flatPosition - expandableListView.getFirstVisiblePosition();
                    view = expandableListView.getChildAt(id);
                    holder = (ViewDataHolder) view.getTag();

                    if ((Integer) holder.diagram.getTag() == position) {
                        holder.diagram.setVolumeUnit(FinanceFormat.formatVolumeUnit(((STKItem) dataAdapter.getGroup(position)).marketType,
                                newItem.maxVolumeText));
                        holder.diagram.setVolumeUnitText(FinanceFormat
                                .formatVolumeUnitText(activity, ((STKItem) dataAdapter.getGroup(position)).marketType,
                                        newItem.maxVolumeText));
                        holder.diagram.setNCData(newItem);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    });

    private Handler handlerQueryData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int position = msg.what;

            long packedPosition = ExpandableListView.getPackedPositionForGroup(position);
            int flatPosition = expandableListView.getFlatListPosition(packedPosition);

            try {
                STKItem newItem = (STKItem) msg.obj;
                // The chart data is requested again for each item that arrives, before the item is
                // merged into the stored custom-list entry.
                querySmallNC(newItem);
                if (CommonInfo.isSoundSettingChanged) {
                    if (TTSManager.isExistItem(activity, gid, newItem.code)) {
                        newItem.soundOn = true;
                    }
                }
                STKItemUtility.updateItem(mCustomItemData.<STKItem>getParcelable(mPositionList[position]), newItem);

                if (flatPosition >= expandableListView.getFirstVisiblePosition() && flatPosition < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
                    int id = flatPosition - expandableListView.getFirstVisiblePosition();
                    View view = expandableListView.getChildAt(id);
                    ViewDataHolder holder = (ViewDataHolder) view.getTag();
                    STKItem item = mCustomItemData.getParcelable(mPositionList[position]);

                    // The name is redrawn only if the name and both change texts are still bound
                    // to this position.
                    if ((Integer) holder.nameText.getTag() == position && ((Integer) holder.changeText.getTag() == position) && ((Integer) holder.changeText2.getTag() == position)) {
                        holder.nameText.setSTKItem(item);
                        holder.nameText.invalidate();
                    }

                    // 資金設定
                    if ((Integer) holder.inOutBar.getTag() == position) {
                        FinanceListUtility.setupInOutBar(activity, holder.inOutBar, item);
                    }

                    /** 盤前成交設定 */
                    if (CommonInfo.isNewLaw) {
                        if ((Integer) holder.kBar.getTag() == position) {
                            FinanceListUtility.setProductState(activity, item, holder.kBar, holder.beforeMatchLayout, holder.nameText, holder.changeText, holder.changeText, holder.badgeIconView);
                        }
                    } else {
                        if ((Integer) holder.kBar.getTag() == position) {
                            FinanceListUtility.setupKBar_BeforeMatch(activity, item, holder.kBar, holder.beforeMatchLayout);
                        }
                        FinanceListUtility.setProductStateIcon(activity, item, holder.nameText, holder.changeText, holder.changeText, holder.arrowIcon, holder.badgeIconView, onStockDescriptionTagSetting);
                    }

                    // NC圖資料設定
                    if ((Integer) holder.diagram.getTag() == position) {
                        holder.diagram.setItem(item);
                        holder.diagram.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
                    }

                    /** 延遲 */
                    if ((Integer) holder.delayBubbleText.getTag() == position) {
                        if (CommonInfo.pullRefreshOn(item) && preferences.getBoolean("Custom", false)) {
                            // The delay bubble starts only once per item and not while an earlier
                            // fade is still running.
                            if (!item.isDelayTagShown && holder.delayBubbleText.getAnimation() == null) {
                                FinanceListUtility.doHKUSDelayAnimation(item, holder.delayBubbleText, properties.getProperty("DELAY_TEXT", "延遲"), FADE_OUT_MILLISECONDS);
                            }
                        } else {
                            holder.delayBubbleText.setVisibility(View.GONE);
                        }

                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter is notified even when the row was off screen or an exception was caught,
            // so the list stays in step with the stored data.
            dataAdapter.notifyDataSetChanged();

            return true;
        }
    });

    private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning true consumes the click, so groups cannot be collapsed; SET_ADTAPTER
            // expands every group once.
            return true;
        }
    };
    private ExpandableListView.OnChildClickListener mCustomGroupChildListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Pushes are stopped before the group switch so that late pushes are not applied by
            // position to the new group's rows.
            canPush = false;
            gid = mGidArray[childPosition];
            // The chosen group is stored under a key built from the product and unique ids, so
            // each product and user keeps its own last group.
            DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, gid);
            ((TextView) title.findViewById(R.id.text)).setText(mCustomGroupName.getString(gid));
            mPositionList = CustomStockUtilityV3.getCustomList(activity).getStringArray(gid);
            // The original order is the same array as the new position list, not a copy.
            originalPositionList = mPositionList;
            enablePullDown = false;
            expandableListView.setPullDownEnable(enablePullDown);
            setDefaultData();
            queryCustomStock(true);
            if (alertDialog.isShowing())
                alertDialog.dismiss();
            return true;
        }
    };

    private Handler callBackCustomListHandler = new Handler() {

        private void reloadScreen() {
            if (preferences.getBoolean("Custom", false)) {
                if (matketStocks != null) {
                    for (int i = 0; i < matketStocks.length; i++) {
                        // The third column of every market row is reset to "NO" before the list is
                        // queried again.
                        matketStocks[i][2] = "NO";
                    }
                }
                handler.sendEmptyMessage(HANDLER_DELETE_ITEM);
                if (preferences.getBoolean("Custom", false)) {

                    // The group title count is only refreshed when the shown group is the one at
                    // customIndex, e.g. "Name(12/30)" for 12 items against
                    // AppInfo.customerListCount.
                    if (gid.equals(mGidArray[customIndex])) {
                        ArrayList<String> al = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
                        ((TextView) layout_2.findViewWithTag("Custom" + customIndex)).setText(mCustomGroupName.getString(mGidArray[customIndex]) + "(" + String.valueOf(CustomStockUtilityV3.getCustomListSize(al.get(customIndex))) + "/" + AppInfo.customerListCount + ")");
                    }
                }
            }
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            String string[] = (String[]) message.obj;
            switch (message.what) {
                case ADD_THIS_ITEM:
                    CustomStockUtilityV3.updateAndSaveData(activity, message.getData().getString("GSN"), string[1], null);
                    Utility.updateToPhoneDatabase(activity, message.getData().getString("GSN"), string[1]);
                    // string[2] holds a group number starting at 1, so group "1" maps to
                    // groupCountTV[0]; the array holds five entries.
                    groupCountTV[Integer.valueOf(string[2]) - 1].setText(String.valueOf(CustomStockUtilityV3.getCustomListSize(string[2])));
                    Toast.makeText(activity, String.format(properties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), string[0], CustomStockUtilityV2.getCustomListName(activity, string[2])), Toast.LENGTH_SHORT).show();
                    // When a group reaches 30 items its count badge gets another background.
                    if (CustomStockUtilityV3.getCustomListSize(string[2]) == 30) {
                        FrameLayout F = (FrameLayout) groupCountTV[Integer.valueOf(string[2]) - 1].getParent();
                        F.setBackgroundResource(R.drawable.phone_alarm_d);
                    }
                    if (true == CommonInfo.hasAppWidget) {
                        DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                        CustomStockUtilityV2.saveCustomerListStockName(activity, gid);
                    }
                    // 雲端同步
                    if (activity instanceof ITradeCloud) {
                        ((ITradeCloud) activity).doExtraAction(gid, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                            @Override
                            public void onSyncComplete(ActionType action, boolean syncSuccess) {
                            }
                        });
                    }
                    if (activity instanceof ITradeCloud) {
                        ((ITradeCloud) activity).doExtraAction(gid, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                            @Override
                            public void onSyncComplete(ActionType action, boolean syncSuccess) {
                            }
                        });
                    }
                    break;
                case DELETE_THIS_ITEM:
                    CustomStockUtilityV3.updateAndSaveData(activity, message.getData().getString("GSN"), string[1], null);
                    Utility.updateToPhoneDatabase(activity, message.getData().getString("GSN"), string[1]);
                    if (true == CommonInfo.hasAppWidget) {
                        DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                        CustomStockUtilityV2.saveCustomerListStockName(activity, gid);
                    }
                    // The group id is copied before the cloud sync call, so the sync callback uses
                    // the group that was current when the item was deleted.
                    final String delGid = gid;
                    if (activity instanceof ITradeCloud) {
                        ((ITradeCloud) activity).doExtraAction(delGid, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                            @Override
                            public void onSyncComplete(ActionType action, boolean syncSuccess) {
                                // re-query
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reloadScreen();
                                    }
                                });

                            }
                        });
                    }
                    // The screen reloads at once and again when the cloud sync completes; the
                    // second reload is posted to the UI thread because the sync callback may run
                    // off it.
                    reloadScreen();
                    break;
            }

        }
    };

    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            STKItem item = (STKItem) msg.obj;
            querySmallNC(item);
            return true;
        }
    });

    private Bundle mCustomItemData;
    private ArrayList<STKItem> mItemData;

    private String marketType;

    private String[] originalPositionList;
    private String orignalInternationalList;

    private SoundPlayV3 mSoundPlay;


    private Bundle smallNC_stkitem;

    private CustomAdapter dataAdapter;

    private ArrayList<NCData> ncDatas;
    private String[][] matketStocks;

    private ArrayList<STKItem> tempItemData;
    private ArrayList<STKItem> originalItemData;
    private Bundle mPosition;
    private String[] mPositionList;
    private String fullGstks = "";
    private String[] mGidArray;
    private Bundle mCustomGroupName;
    private String mShowInternational[];

    // Views of one row of the list, kept as the row's tag
    private class ViewDataHolder {
        LinearLayout beforeMatchLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView bgText;
        DratetoTextView nameText;
        TextView changeText;
        TextView changeText2;
        ImageView statusIcon;
        ImageView arrowIcon;
        ImageView badgeIconView;
        DratetoTextView dealPriceText;
        TextView amountText;
        DratetoTextView highText;
        DratetoTextView lowText;
        DiagramBigNC diagram;
        RelativeLayout bottomLayout;
        TextView delayBubbleText;
        TextView subText;
    }

}
