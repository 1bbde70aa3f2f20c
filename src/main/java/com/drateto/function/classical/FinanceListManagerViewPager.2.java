package com.drateto.function.classical;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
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
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;
import java.util.ArrayList;

/*
 * Pager of finance lists: queued UI updates, query results, realtime pushes
 * and custom stock group handling.
 */
public class FinanceListManagerViewPager extends BaseFragment implements ClassicalFinanceInterface, ITradeNotification {

    private final boolean DEBUG = false;
    protected Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Refills stockItems in place so adapters that already hold the list see the
                    // new contents.
                    if (stockItems != null) {
                        stockItems.clear();
                    } else {
                        stockItems = new ArrayList<STKItem>();
                    }
                    if (queryResultList != null) {
                        for (int i = 0; i < queryResultList.size(); i++) {
                            stockItems.add(queryResultList.get(i));
                        }
                    }
                    setExpanableListViewAdapter();
                    // Returns before isDataReady is set if the adapters were not built, so the
                    // top-right control stays disabled.
                    if (viewsAdapter == null) {
                        return false;
                    }
                    if (viewsAdapter.get(currentPage) != null) {
                        for (int i = 0, size = pageViews.size(); i < size; i++) {
                            viewsAdapter.get(i).setCustomAdapterItemData(stockItems);
                            viewsAdapter.get(i).notifyDataSetChanged();
                            ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setSelectionFromTop(firstVisibleGroup, firstVisibleChild);
                        }
                    }
                    isDataReady = true;
                    handleTopRightEnable();
                    break;
                }
                case 4:
                    for (int i = 0; i < pageViews.size(); i++) {
                        viewsAdapter.get(i).notifyDataSetChanged();
                    }
                    break;
                case 5: {
                    Bundle pushData = AppInfo.info.getBundle("PUSH_DATA");
                    if (pushData != null) {
                        // arg1 picks the list key in mPositionList and arg2 the message index
                        // inside it; the list with that entry removed is written back to AppInfo's
                        // bundle.
                        ArrayList<Bundle> messages = pushData.getParcelableArrayList(mPositionList[msg.arg1]);
                        if (messages != null) {
                            messages.remove(msg.arg2);
                            pushData.putSerializable(mPositionList[msg.arg1], messages);
                            AppInfo.info.putBundle("PUSH_DATA", pushData);
                            for (int i = 0; i < pageViews.size(); i++) {
                                viewsAdapter.get(i).notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 6:
                    for (int i = 0; i < pageViews.size(); i++) {
                        ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setSelection(0);
                        viewsAdapter.get(i).notifyDataSetChanged();
                    }
                    break;
                case 7: {
                    isRefreshing = false;
                    // Drops every queued message, including pending row redraws and delayed
                    // queries, when refresh ends.
                    mainHandler.removeCallbacksAndMessages(null);
                    headerLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                    params.height = 0;
                    params.bottomMargin = 0;
                    for (int i = 0, size = pageViews.size(); i < size; i++) {
                        ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setRefreshingStatus(false);
                    }
                    break;
                }
                case 8: {
                    headerLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                    params.height = 0;
                    params.bottomMargin = 0;
                    break;
                }
                case 9:
                    showHideErrorText();
                    break;
                case 12:
                    ((ViewDataHolder) msg.obj).financeText.postInvalidate();
                    break;
                case 13: {
                    Bundle pushData = AppInfo.info.getBundle("PUSH_DATA");
                    if (pushData != null) {
                        ArrayList<Bundle> messages = pushData.getParcelableArrayList(mPositionList[msg.arg1]);
                        if (messages != null) {
                            // SN and TYPE are read before the entry is removed, since arg2 points
                            // to a different entry afterwards.
                            String sn = messages.get(msg.arg2).getString("SN");
                            String type = messages.get(msg.arg2).getString("TYPE");
                            messages.remove(msg.arg2);
                            pushData.putSerializable(mPositionList[msg.arg1], messages);
                            AppInfo.info.putBundle("PUSH_DATA", pushData);
                            Bundle detail = new Bundle();
                            detail.putString("Act", type);
                            detail.putString("Sn", sn);
                            openFunction("PersonalMessageDetail", detail);
                        }
                    }
                    break;
                }
                case 14:
                    for (int i = 0, size = pageViews.size(); i < size; i++) {
                        ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setSelectionFromTop(firstVisibleGroup, firstVisibleChild);
                    }
                    break;
                case 15:
                    setDefaultData(2);
                    break;
                case 16:
                    mainFunction.switchDelayHint(isPullDownEnabled);
                    break;
                case 18:
                    mainFunction.dismissProgressDialog();
                    Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
                    break;
                case 19:
                    mainFunction.dismissProgressDialog();
                    DialogUtility.showOneButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                            getLanguageProperties(activity).getProperty("MSG_NOTIFICATION", ""),
                            getLanguageProperties(activity).getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            getLanguageProperties(activity).getProperty("CLOSE", "\u95dc\u9589"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false).show();
                    break;
                case 20:
                    mainFunction.dismissProgressDialog();
                    DialogUtility.showSimpleAlertDialog(activity,
                            getLanguageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
                    // After a timeout, queued work is dropped so no late update runs against the
                    // failed request.
                    mainHandler.removeCallbacksAndMessages(null);
                    break;
                case 21:
                    if (viewsAdapter.get(currentPage) != null) {
                        for (int i = 0, size = pageViews.size(); i < size; i++) {
                            viewsAdapter.get(i).setCustomAdapterItemData(stockItems);
                            viewsAdapter.get(i).notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    protected boolean isRefreshing;
    private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning true consumes the click, so groups never collapse or expand on tap.
            return true;
        }
    };
    private ExpandableListView.OnChildClickListener mCustomGroupChildListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Pushes are paused while the group changes; the query callback turns them back on
            // once the new codes are registered.
            canPush = false;
            gid = mGidArray[childPosition];
            // The chosen group id is saved per product and unique id, so the same group is used
            // next time.
            DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, gid);
            ((TextView) title.findViewById(R.id.actionbar_title)).setText(mCustomGroupName.getString(gid));
            mPositionList = CustomStockUtilityV3.getCustomList(activity).getStringArray(gid);
            // Both fields point at the same array; neither is copied.
            originalPositionList = mPositionList;
            isPullDownEnabled = false;
            for (int i = 0, size = pageViews.size(); i < size; i++) {
                ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setPullDownEnable(isPullDownEnabled);
            }
            queryCustomStock(true);
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            setTitleStatus(null);
            return true;
        }
    };
    DratetoDialog alertDialog;

    // msg.obj: [0] product name, [1] product code, [2] group number
    private Handler callBackCustomListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String[] data = (String[]) msg.obj;
            if (msg.what == ADD_THIS_ITEM) {
                CustomStockUtilityV3.updateAndSaveData(activity, msg.getData().getString("GSN"), data[1], null);
                CustomStockUtilityV2.SyncToDatabase(activity, CommonInfo.prodID, CommonInfo.uniqueID, data[1], gid);
                CustomStockUtilityV2.initData(activity);
                // data[2] is a 1-based group number; groupCountTV has 5 slots, so it must be 1 to
                // 5.
                groupCountTV[Integer.valueOf(data[2]).intValue() - 1].setText(String.valueOf(CustomStockUtilityV3.getCustomListSize(data[2])));
                Toast.makeText(activity, String.format(getLanguageProperties(activity).getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), data[0],
                        CustomStockUtilityV2.getCustomListName(activity, data[2])), Toast.LENGTH_SHORT).show();
                // At 30 items the group's badge changes to the full-state background.
                if (CustomStockUtilityV3.getCustomListSize(data[2]) == 30) {
                    ((FrameLayout) groupCountTV[Integer.valueOf(data[2]).intValue() - 1].getParent()).setBackgroundResource(R.drawable.phone_alarm_d);
                }
                if (CommonInfo.hasAppWidget) {
                    DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                    CustomStockUtilityV2.saveCustomerListStockName(activity, gid);
                }
            } else if (msg.what == DELETE_THIS_ITEM) {
                CustomStockUtilityV3.updateAndSaveData(activity, msg.getData().getString("GSN"), data[1], null);
                CustomStockUtilityV2.SyncToDatabase(activity, CommonInfo.prodID, CommonInfo.uniqueID, data[1], gid);
                CustomStockUtilityV2.initData(activity);
                if (CommonInfo.hasAppWidget) {
                    DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                    CustomStockUtilityV2.saveCustomerListStockName(activity, gid);
                }
                // In "my" custom list a delete clears the market flags and reloads the default
                // data through message 15.
                if (args.getBoolean("Custom", false) && myStocks == null) {
                    if (matketStocks != null) {
                        for (int i = 0; i < matketStocks.length; i++) {
                            matketStocks[i][2] = "NO";
                        }
                    }
                    mainHandler.sendEmptyMessage(15);
                }
            }
            mainFunction.dismissProgressDialog();
        }
    };
    private final int ADD_THIS_ITEM = 101;
    private final int DELETE_THIS_ITEM = 102;
    private final int SETDEFAULT = 0;
    private final int SETSWITCH = 1;
    private final int SETDELETE = 2;

    String gid;
    protected boolean errorTextHidden = false;
    protected boolean isPullDownEnabled = false;
    protected LinearLayout headerLayout;
    protected boolean hasReceivedData = false;
    private PublishTelegram.MarketName marketName;
    protected String[] columnKeys;
    protected boolean isDataReady = false;
    protected ArrayList<STKItem> stockItems;

	private class ViewDataHolder {
		FinanceTextView financeText;
		KBar kBar;
		DratetoTextView codeView;
		DratetoTextView changeNameView;
		TextView nameSubView1;
		TextView descriptionView;
		TextView extraView;
		ImageView productStateImage1;
		ImageView badgeIcon;
		InOutBar inOutBar;
		TextView backgroundText;
		LinearLayout beforeMatchLayout;
		TextView delayBubbleView;
		ImageView arrowIcon;
		TextView amountView;
    }

	protected ArrayList<STKItem> queryResultList;
    protected ArrayList<View> pageViews;
    protected ArrayList<STKItem> allItemList;
    private Bundle mCustomItemData;
    private Bundle mPosition;
    private ArrayList<CustomAdapter> viewsAdapter;
    //更新範圍時間ＭＳ
    private final int ANIMATION_RANGE_TIME = 250;
    private boolean isUpdatePushData = false;
    //計算更新範圍時間ＭＳ
    private int animationTime = 0;

    private SoundPlayV3 mSoundPlay;
    private final String TAG = "FinanceListManagerViewPager";
    private final int FADE_OUT_MILLISECONDS = 3000;
    private final int QUERY_CUSTOM_STOCK_DELAY_TIME = 100;
    String[] mGidArray;
    private String[] originalPositionList;
    String myStocks;
    private String[] mPositionList;
    private String[][] matketStocks;
    private View title;
    String shareName = "";
    Bundle mCustomGroupName;
    private final int TOTAL_ANIMATION_TIME = 1500;
    private int scrollerMaxColumn = 0;
    protected int firstVisibleGroup = 0;
    protected int firstVisibleChild = 0;
    private boolean isOrignal = true;
    private String fullGstks = "";
    private TextView[] groupCountTV = new TextView[5];
    private boolean mIsChangeStockDetail = false;
    private double limitUpdateRangeStart = 0;
    private double limitUpdateRangeEnd = 2;
    private boolean isItemClicked = true;
    private boolean flashingNameColumn = true;
    private boolean useCrossExchange = false;
    private boolean comeFromeInternational = false;

	protected int pendingCount = 0;

	boolean canPush = false;

    private boolean onStockDescriptionTagSetting = true;
    private int total = 0;
    private int count = 0;
    private int totalPage = 0;
    private int len = 0;
    private int startIndex = 0;
    private String registerMarket = "";

    protected int currentPage = 0;

    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData data) {
            mainFunction.dismissProgressDialog();
            if (data.gatewayCode == 0 && data.peterCode == 0) {
                STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
                total = result.total;
                count = result.count;
                // Pages are rounded up. For example, total 45 with len 20 gives 3 pages. len must
                // be non-zero, or the double division gives Infinity or NaN.
                totalPage = (int) Math.ceil((double) total / (double) len);

                if (count > 0) {
                    queryResultList = result.list;
                    final String[] productKeys = new String[queryResultList.size()];
                    // mPosition is rebuilt from this result so that code-to-row lookups in the
                    // push path match the new order.
                    mPosition.clear();

                    // The first result fixes originalPositionList; later results keep it unless it
                    // was never set. isOrignal is then cleared, so it is filled only once.
                    if (isOrignal || originalPositionList == null) {
                        originalPositionList = new String[queryResultList.size()];
                    }

					allItemList = new ArrayList<STKItem>();

					for (int i = 0; i < queryResultList.size(); i++) {

						allItemList.add(queryResultList.get(i));
                        // Pull-down is switched on at most once per query, on the first item that
                        // allows it; the delay hint is then refreshed on the main thread through
                        // message 16.
                        if (!isPullDownEnabled && CommonInfo.pullRefreshOn(queryResultList.get(i))) {
                            isPullDownEnabled = true;
                            for (int j = 0, size = pageViews.size(); j < size; j++) {
                                ((FinanceListExpanableListView) pageViews.get(j).findViewById(R.id.expanablelistview)).setPullDownEnable(isPullDownEnabled);
                            }
                            mainHandler.sendEmptyMessage(16);
                        }

                        productKeys[i] = queryResultList.get(i).code;

                        mPosition.putInt(queryResultList.get(i).code, i);
                        if (isOrignal) {
                            originalPositionList[i] = queryResultList.get(i).code;
                        }
                    }
                    isOrignal = false;

                    // The observer is added once even across requeries, so pushes are not
                    // delivered twice.
                    if (!NetworkManager.getInstance().hasObserver(marketObserver)) {
                        NetworkManager.getInstance().addObserver(marketObserver);
                    }

                    // Every code in the result is registered for push before canPush is set, so
                    // handlerData starts taking pushes only for the new list.
                    PublishTelegram.getInstance().register(PublishTelegram.getInstance().getServerNameFromMarketTypeV2(marketName, false), productKeys);
                    canPush = true;
                }

                // Sent even when count is 0, so the list is cleared and shown empty rather than
                // left with stale rows.
                mainHandler.sendEmptyMessage(0);
            } else {
                ToastUtility.showMessage(activity, data.message);
                mainFunction.dismissProgressDialog();
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, getLanguageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            mainFunction.dismissProgressDialog();
        }
    };

    private boolean isOverSea = false;
    private boolean isUSQuote = false;
    private boolean isCNQuote = false;
    private boolean isHKQuote = false;

    protected IObserver marketObserver = new IObserver() {
        @Override
        public void pushAlarm(String serverName, String market, byte[] data) {
            // Only the first item of a push is used; pushes for codes not in mPosition are
            // ignored.
            STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(data));
            STKItem dataStk = result.list.get(0);

            if (mPosition.containsKey(dataStk.code)) {// 確認推播的stk_cd有儲存再mPosition
                Message msgData = new Message();
                // The row index rides in msg.what, so handlerData reads it as the position and not
                // as a message type.
                msgData.what = mPosition.getInt(dataStk.code);// 取出stk_cd對應的pageview上item的位置
                msgData.obj = dataStk;
                handlerData.sendMessage(msgData);
            }
        }

        @Override
        public void pushMessage(String table, String message) {
            mainFunction.setPushMessage(activity, message);
            try {
                String[] mes = message.split(";");
                // The message is expected as fields split by ";", then "@@"; field 6 is the stock
                // code. Any malformed text ends in the catch below.
                String[] splitMessage = mes[1].split("@@");

                if (args.getBoolean("Custom", false)) {//判斷是否為自選股
                    if (myStocks == null) {//自選股且為我的自選股
                        if (mPosition != null) {

                            if (mPosition.containsKey(splitMessage[6])) {//檢查推播的STK_CD(splitMessage[6])是否在清單內
                                // Only a redraw (message 4) is asked for; the data for this list
                                // comes from local storage, not from the push.
                                mainHandler.sendEmptyMessage(4);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    protected int headerShowThreshold = 0;
    protected int maxPullDownDistance = 0;

    private Handler handlerQueryData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

			// The first result after a query rebuilds the adapters and restores the scroll
			// position once; later results only update rows.
			if (isQuerying) {
				isQuerying = false;

				setExpanableListViewAdapter();

				for (int i = 0, size = pageViews.size(); i < size; i++) {
					((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setSelectionFromTop(firstVisibleGroup, firstVisibleChild);
				}
            }

            STKItemArray result = (STKItemArray) msg.obj;
            for (STKItem item : result.list) {

				// getInt returns 0 for a code missing from mPosition, so an unknown code lands on
				// row 0.
				int position = mPosition.getInt(item.code);

				// Only the current page and the pages on each side are refreshed, the ones the
				// pager keeps built. The edge cases avoid index -1 and pageViews.size().
				if (currentPage == 0) {
					handleQueryData(position, item, currentPage);
					handleQueryData(position, item, currentPage + 1);
				} else if (currentPage == pageViews.size() - 1) {
					handleQueryData(position, item, currentPage - 1);
					handleQueryData(position, item, currentPage);
				} else {
					handleQueryData(position, item, currentPage - 1);
					handleQueryData(position, item, currentPage);
					handleQueryData(position, item, currentPage + 1);
                }
            }

			handleTopRightEnable();

			return true;
        }
    });
    private Handler handlerData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // canPush is cleared while a custom group is being switched and set again once the new
            // query has registered its codes, so pushes that match old positions are dropped.
            if (!canPush) {
                return true;
            }

            int pushIndex = msg.what;
            STKItem dataStk = (STKItem) msg.obj;
            //視財經LIST如果是自選股的話，那股票Table的內容就是本地的SQL內容不是PUSH的內容。
            if (args.getBoolean("Custom", false)) {
                if (myStocks == null) {
                    // A sound is queued only when the deal price changed, so a push that repeats
                    // the same deal stays silent.
                    if (CommonInfo.isSoundPlayOn &&
                            pushIndex < mPositionList.length &&
                            TTSManager.isExistItem(activity, gid, ((STKItem) mCustomItemData.getParcelable(mPositionList[pushIndex])).code) &&
                            !dataStk.deal.equals(((STKItem) mCustomItemData.getParcelable(mPositionList[pushIndex])).deal)) {
                        ((STKItem) mCustomItemData.getParcelable(mPositionList[pushIndex])).soundOn = true;
                        mSoundPlay.updateData(pushIndex, (STKItem) mCustomItemData.getParcelable(mPositionList[pushIndex]));
                    }
                }
            }

            try {
                FinanceListExpanableListView exListView = (FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview);
                // pushIndex is the group position taken from mPosition, so it maps to a flat row
                // that may be scrolled off screen or hidden behind expanded children.
                final int flatGroupPos = exListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(pushIndex));
                ViewDataHolder holder = null;

                // Only rows now attached to the list have a live ViewDataHolder; off-screen rows
                // just get the data update below, and holder stays null so no redraw is queued.
                if (flatGroupPos >= ((ExpandableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getFirstVisiblePosition() &&
                        flatGroupPos < ((ExpandableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getFirstVisiblePosition() +
                                ((ExpandableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getChildCount()) {

                    // getChildAt counts from the first visible row, so the flat index is made
                    // relative. For example, flat 12 with first visible 9 gives child 3.
                    final int position = flatGroupPos -
                            ((ExpandableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getFirstVisiblePosition();

                    final View view = ((ExpandableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getChildAt(position);

                    holder = (ViewDataHolder) view.getTag();
                    final STKItem oldItem;
                    if (args.getBoolean("Custom", false)) {
                        if (myStocks == null) {
                            oldItem = (STKItem) mCustomItemData.getParcelable(mPositionList[pushIndex]);
                        } else {
                            oldItem = stockItems.get(pushIndex);
                        }
                    } else {
                        oldItem = stockItems.get(pushIndex);
                    }

                    if (flashingNameColumn) {
                        Utility.doPushAnimation(activity, holder.backgroundText, R.anim.push_fade_in_out);
                    }

                    // Row views are recycled, so each sub-view carries the group index it last
                    // showed as its tag; a view whose tag is for another group is left untouched.
                    if (((Integer) holder.inOutBar.getTag()).intValue() == pushIndex) {
                        FinanceListUtility.setupInOutBar(activity, holder.inOutBar, oldItem);
                    }

					if (CommonInfo.isNewLaw) {
						if (((Integer) holder.kBar.getTag()).intValue() == pushIndex &&
								((Integer) holder.changeNameView.getTag()).intValue() == pushIndex &&
								((Integer) holder.nameSubView1.getTag()).intValue() == pushIndex &&
								((Integer) holder.nameSubView1.getTag()).intValue() == pushIndex &&
								((Integer) holder.productStateImage1.getTag()).intValue() == pushIndex &&
								((Integer) holder.badgeIcon.getTag()).intValue() == pushIndex) {

							FinanceListUtility.setProductState(activity, oldItem, holder.kBar, holder.beforeMatchLayout,
									holder.changeNameView, holder.nameSubView1, holder.nameSubView1, holder.badgeIcon);
                        }
                    } else {
                        if (((Integer) holder.kBar.getTag()).intValue() == pushIndex) {
                            FinanceListUtility.setupKBar_BeforeMatch(activity, oldItem, holder.kBar, holder.beforeMatchLayout);
                        }

                        if (((Integer) holder.changeNameView.getTag()).intValue() == pushIndex &&
                                ((Integer) holder.nameSubView1.getTag()).intValue() == pushIndex &&
                                ((Integer) holder.nameSubView1.getTag()).intValue() == pushIndex &&
                                ((Integer) holder.productStateImage1.getTag()).intValue() == pushIndex &&
                                ((Integer) holder.badgeIcon.getTag()).intValue() == pushIndex) {

                            FinanceListUtility.setProductStateIcon(activity, oldItem, holder.changeNameView,
                                    holder.nameSubView1, holder.nameSubView1, holder.productStateImage1, holder.badgeIcon, onStockDescriptionTagSetting);
                        }
                    }

                    // Runs before the column compare, so the up/down values worked out from the
                    // push take part in the change check.
                    STKItemUtility.calDnUp(dataStk);
                    // 標記有變動的欄位以播放更新動畫
                    for (int i = 0; i < columnKeys.length; i++) {
                        if (STKItemUtility.getSTKItemColumn(dataStk, columnKeys[i]) == null) {
                            continue;
                        }
                        // A column counts as changed only when the pushed value is non-null and
                        // differs from the stored one; null pushed columns mean "not sent" and
                        // never flash.
                        if (!STKItemUtility.getSTKItemColumn(dataStk, columnKeys[i]).equals(STKItemUtility.getSTKItemColumn(oldItem, columnKeys[i]))) {
                            isUpdatePushData = true;
                            // Skips the flash on BUY and SELL for items of type "ZZ", but
                            // isUpdatePushData is already set, so the row is still redrawn.
                            if (oldItem.type != null && oldItem.type.equals("ZZ")) {/* 零股交易資訊不反白閃爍 */
                                if (columnKeys[i].equals("BUY") || columnKeys[i].equals("SELL")) {
                                    continue;
                                }
                            }
                            holder.financeText.setAnimationPosition(dataStk.code, columnKeys[i]);
                        }
                    }
                }

                // The stored item is merged with the push after the compare above; reversing the
                // order would make every column look unchanged.
                if (args.getBoolean("Custom", false)) {
                    if (myStocks == null) {
                        STKItemUtility.updateItem((STKItem) mCustomItemData.getParcelable(mPositionList[pushIndex]), dataStk);
                    } else {
                        STKItemUtility.updateItem(stockItems.get(pushIndex), dataStk);
                    }
                } else {
                    STKItemUtility.updateItem(stockItems.get(pushIndex), dataStk);
                }
                if (holder != null) {
                    animationTime = 0;
                    // Queues one redraw every ANIMATION_RANGE_TIME ms until TOTAL_ANIMATION_TIME,
                    // so a changed row is redrawn at 0, 250, ..., 1250 ms: six messages of what
                    // 12, each carrying the same holder.
                    while (isUpdatePushData && animationTime < TOTAL_ANIMATION_TIME) {
                        if (args.getBoolean("Custom", false)) {
                            if (myStocks == null) {
                                holder.financeText.setStkItem((STKItem) mCustomItemData.getParcelable(mPositionList[pushIndex]));
                            } else {
                                holder.financeText.setStkItem(stockItems.get(pushIndex));
                            }
                        } else {
                            holder.financeText.setStkItem(stockItems.get(pushIndex));
                        }
						// 12: redraw the row on the main handler
						Message msgInvalidate = Message.obtain();
						msgInvalidate.what = 12;
						msgInvalidate.obj = holder;
						mainHandler.sendMessageDelayed(msgInvalidate, animationTime);
                        animationTime += ANIMATION_RANGE_TIME;
                    }
                    // Reset here so the next push starts with no pending animation; if it stayed
                    // true, a later push with no changed column would still queue redraws.
                    isUpdatePushData = false;
                }

            } catch (Exception e) {
            }

            return true;
        }
    });
    protected boolean isQuerying;
}
