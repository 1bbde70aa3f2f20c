/*
 * Shows stock quotes as large rows, each with name, deal price, change, range and a small intraday
 * chart, in a mode chosen by config flags: a user custom group, a hot sub-list, an international
 * tab, or a paged market list. onCreateView builds the group strip, the action bar and the
 * expandable list, and onResume calls sendTelegram. Replies to sendTelegram fill the row data:
 * queryTW handles market pages and the per-market callbacks in queryCustomStock handle custom
 * groups. Those replies register push subscriptions and start querySmallNC for every row. Pushes
 * and per-row replies are posted to Handlers that change the shared row state and redraw only the
 * visible row whose view tags still hold that row index. Rows are found by index through
 * mPosition, which maps a code to its row. setDefaultData, onDestroyView and the back key
 * unregister pushes and clear pending handler messages before the row set changes or the view goes
 * away.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoDialog;
import java.util.ArrayList;
import android.content.DialogInterface;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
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
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.video.VideoUtility;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.utility.UICalculator;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.content.Intent;
import android.widget.AbsListView;
import androidx.annotation.Nullable;
import com.drateto.function.util.AddCustomDialogUtility;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.trade.TradeImpl;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.BaseExpandableListAdapter;
import com.drateto.function.object.CommonAddCustomInterface;
import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.view.BaseCommonAddCustomView;

public class FinanceListManagerBigQuoteV3 extends BaseFragment {

    // ACTIVITY
    private final String TAG = "FinanceListManagerBigQuoteV3";
    private final boolean DEBUG = false;
	/**
	 * Small-chart data for each row, indexed like the rows. Each rebuild of the row set clears it
	 * and appends one empty NCData per row, and handlerSmallNcData replaces entries by row index,
	 * so its size must match the row count before any chart reply arrives. It is saved and
	 * restored with the instance state.
	 */
	private ArrayList<NCData> ncDatas;
	/**
	 * Earlier chart result used to continue a query. When it is non-null and its idx list is not
	 * empty, querySmallNC sends its joined range entries, start date, range count and last idx
	 * instead of empty strings. A chart reply whose item code differs from the requested stock
	 * sets it back to null, so later queries start fresh.
	 */
	private NCData ncData;

	/**
	 * Page-down and page-up buttons of the paged market list. showUpDnPageLayout looks them up in
	 * the action bar by tag and wires them, and switchTopRightButtonStatus enables them according
	 * to the current page.
	 */
	private DratetoButton rightDnBtn;
	private DratetoButton rightUpBtn;
	/**
	 * for自訂的標題用
	 */
	private LinearLayout scrollViewLinearlayout;
	/**
	 * Root view inflated in onCreateView. The pull header, the group strip and the expandable list
	 * are all found inside it, so every init method that uses it must run after the inflate.
	 */
	private View layout_2;
	private TextView mTitleName;
	/**
	 * Pull-to-refresh header. onPulling grows its layout height and bottom margin, clamped between
	 * zero and MAX_PULL_DOWN_DISTANCE. The REFRESH and PULL_DOWN_NOT_ENOUGH_TO_REFRESH messages
	 * set both back to zero.
	 */
	private LinearLayout header;
	/*
	 * for listview顯示用
	 */
	private AdapterTitle adapterTitle;
	/**
	 * Quote row adapter. It is only created when the SET_ADTAPTER message runs, so handler
	 * messages that redraw through it must be handled after that one.
	 */
	private CustomAdapter dataAdapter;
	/**
	 * Main quote list. Each stock is a group row, and in custom mode the pushed alert messages for
	 * that stock are its child rows. Once alerts exist, group index and flat list position differ,
	 * which is why the update handlers convert between them.
	 */
	private FinanceListExpanableListView expandableListView;
	/** 列表資料群組 */
	private ArrayList<STKItem> mItemData;
	/** 暫存用的 */
	private ArrayList<STKItem> tempItemData;
	/** 初始資料 */
	private ArrayList<STKItem> originalItemData;
	/**
	 * Maps a stock code to its row index. Push and query replies find their row here, so a code
	 * that is missing from it is ignored. It is rebuilt by setDefaultData and by each market-list
	 * reply, and saved with the instance state.
	 */
	private Bundle mPosition;
	/**
	 * Kept only through saving and restoring the instance state.
	 */
	private Bundle mPositionTW;
	/**
	 * Maps a custom group id to its display name, read for the action-bar title, the group strip
	 * and the group picker.
	 */
	private Bundle mCustomGroupName;// 台股個股的
	/**
	 * Custom mode rows keyed by stock code. The adapter reads them in mPositionList order, and the
	 * group count is the number of entries in it.
	 */
	private Bundle mCustomItemData;// 自定群組基本資料
	/**
	 * Codes that have received a quote push since the last clear. It is cleared on pause, on title
	 * change and on destroy, and an entry is removed when its stock is deleted from the group.
	 */
	private Bundle smallNC_stkitem;
	/**
	 * Items handed to the sound player. They are gathered from the first reply of each market
	 * batch in custom mode.
	 */
	private ArrayList<STKItem> mSoundData;// 聲音用

	/**
	 * Text colour of unselected titles, read from the skin in onCreate. onTitleClick puts it back
	 * on tabs that lose selection.
	 */
	private int COLUMN_TITLE_TEXT_COLOR;
    /**
     * Skin colour for the selected tab text and for its underline.
     */
    private final int SELECTED_TITLE_COLOR = SkinUtility.getColor(SkinKey.A16);

	/**
	 * International tab market codes, split from INTERNATIONAL_Code and indexed in parallel with
	 * menuNames, so both lists must have the same length. tabIndex picks the entry.
	 */
	private String[] functionIDs;	// 新增時回來重新查詢
	/**
	 * Set by onRefreshing and cleared by REFRESH. While it is true, onPulling ignores drags and
	 * chart replies close the progress dialog through the handler.
	 */
	private boolean isRefreshing;

    // VARIABLES
    private final int HANDLER_UPDATE_DATA = 0;
    /**
     * Posted by chart replies during a pull refresh, so the progress dialog is closed on the
     * handler's thread.
     */
    private final int HANDLER_PROGRESS_OFF = 1;
    private final int HANDLER_PROGRESS_ON = 2;
    private final int HANDLER_UPDATE_SORT_DATA = 3;
    private final int HANDLER_UPDATE_ALERT_DATA = 4;
    private final int HANDLER_DELETE_ALERT_DATA = 5;
    private final int HANDLER_LISTVIEW_RESET = 6;
    /**
     * Posted 3000 ms after onRefreshing to end the refresh.
     */
    private final int REFRESH = 7;
    private final int PULL_DOWN_NOT_ENOUGH_TO_REFRESH = 8;
    private final int SET_ADTAPTER = 10;
    /**
     * Posted by sendTelegram in custom mode so queryCustomStock(true) runs 100 ms later.
     */
    private final int HANDLER_QUERY_CUSTOM_STOCK_DELAY = 11;
    private final int HANDLER_CLICK_ALERT_DATA = 13;
    /**
     * Scrolls back to scrollYPos with top offset scrollYTop.
     */
    private final int RECOVERY_Y_POSITION = 14;
    private final int HANDLER_DELETE_ITEM = 15;
    private final int HANDLER_SHOW_DELAY_HINT = 16;
    /**
     * Posted after each successful data reply, to enable buttons and paging.
     */
    private final int HANDLER_TOP_RIGHT_ENABLE = 17;
    private final int HANDLER_TOAST_MESSAGE = 18;
    private final int HANDLER_NO_MATCH_DATA = 19;
    private final int HANDLER_CALL_BACK_TIMEOUT = 20;
    private final int HANDLER_SCROLL_TITLE_TO_POSITION = 21;
    private final int SCROLL_GROUP_TITLE_TEXT_SIZE = 14;
    /**
     * Duration given to the delay-bubble animation in handlerQueryData.
     */
    private final int FADE_OUT_MILLISECONDS = 3 * 1000;
    /**
     * Sixty seconds, the same interval that querySmallNC writes as a literal for a successful
     * chart refresh.
     */
    private final int UPDATE_SMALL_NC_TIME = 60 * 1000;  //60秒
    /**
     * Three seconds, matching the delay onRefreshing uses before REFRESH.
     */
    private final int REFRESH_TIME = 3 * 1000;
    /**
     * One hundred milliseconds, matching the delay sendTelegram uses for the custom query.
     */
    private final int QUERY_CUSTOM_STOCK_DELAY_TIME = 100;

    /**
     * Becomes true once any loaded item has pull refresh on, and stays true for the rest of the
     * row set. It drives the list's pull-down and the delay hint. A group switch sets it back to
     * false.
     */
    private boolean enablePullDown = false;
    private int MAX_PULL_DOWN_DISTANCE = 0;
    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = 0;
    /**
     * First visible flat position and the pixel offset of the top child. onScrollStateChanged
     * updates them, and RECOVERY_Y_POSITION scrolls back to them.
     */
    private int scrollYPos = 0;
    private int scrollYTop = 0;
    private boolean isScrollTo = false;
    /**
     * Guards against opening stock detail twice. itemClick clears it. onDestroyView and the error
     * case set it back to true, and the action-bar buttons clear it before they open other
     * screens.
     */
    private boolean isItemClicked = true;
    /**
     * Written to the saved state.
     */
    private int titleTapCount = 0;
    /**
     * When true, the next market-list reply records originalPositionList. The reply sets it false.
     * Paging and onDestroyView set it true again.
     */
    private boolean isOrignal = true;
    /**
     * UI message dispatcher shared by the whole fragment. Network callbacks and click listeners
     * post codes here, so list and view changes run on the handler's thread. Cases that change
     * rows end with notifyDataSetChanged so the list redraws from the current data.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_DATA:
                    // Copies the latest reply into mItemData instead of replacing the list object,
                    // because the adapter is given this same object; the adapter is then set to it
                    // again and redrawn.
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
                    // Custom group query. The true flag schedules a reset of the list to its top
                    // 500 ms after the requests are sent.
                    queryCustomStock(true);
                }
                break;
                case HANDLER_PROGRESS_OFF:
                    host.dismissProgressDialog();
                    break;
                case HANDLER_UPDATE_SORT_DATA:
                    dataAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_DELETE_ALERT_DATA:

                    // Alerts live in a shared PUSH_DATA bundle that holds a list of alert bundles
                    // for each stock code. arg1 is the group row and arg2 the child index, both
                    // set by the alert row's click. The shortened list is written back, so
                    // getChildrenCount then returns one fewer.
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

                    // Same lookup as the delete case, but the alert's SN and TYPE are read before
                    // it is removed. They are then passed as Sn and Act to the
                    // PersonalMessageDetail function. Reading them after al.remove would take the
                    // values of the next alert.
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
                            openFunction("PersonalMessageDetail", bundle);
                        }
                    }
                }
                break;
                case HANDLER_LISTVIEW_RESET:
                    // Used after a group switch, so the new group is shown from its first row.
                    expandableListView.setSelection(0);
                    expandableListView.setSelectionFromTop(0, 0);
                    dataAdapter.notifyDataSetChanged();
                    break;
                case REFRESH:
                    // Ends a pull refresh. The flag is cleared first so onPulling reacts again.
                    // removeCallbacksAndMessages(null) then drops every pending message on this
                    // handler, including a delayed list reset, before the header is collapsed to
                    // zero height.
                    isRefreshing = false;
                    handler.removeCallbacksAndMessages(null);
                    header.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();
                    lp.height = 0;
                    lp.bottomMargin = 0;

                    expandableListView.setRefreshingStatus(false);

                    break;
                case PULL_DOWN_NOT_ENOUGH_TO_REFRESH:
                    // The pull was released short of the refresh point. The header collapses and
                    // the refreshing state is left as it is.
                    header.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) header.getLayoutParams();
                    layoutparams.height = 0;
                    layoutparams.bottomMargin = 0;
                    break;
                case SET_ADTAPTER: {
                    // A new adapter is built each time this runs. Every group is expanded at once
                    // so alert child rows show under their stock without a tap.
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
                    // Rebuilds the custom rows from storage after an item is deleted.
                    // setDefaultData also unregisters pushes and clears all handlers, so the query
                    // that follows registers only the codes that remain.
                    setDefaultData();
                    queryCustomStock(false);
                    dataAdapter.notifyDataSetChanged();
                }
                break;
                case HANDLER_SHOW_DELAY_HINT: {
                    // Shows or hides the delay hint to match whether any row needs pull refresh.
                    host.switchDelayHint(enablePullDown);
                }
                break;
                case HANDLER_TOP_RIGHT_ENABLE: {
                    // Runs after each successful reply. It enables the action-bar buttons that
                    // start disabled, shows paging only when there is more than one page of data,
                    // and scrolls to the top. For example, total 45 with len 20 shows paging,
                    // while total 20 with len 20 hides it.
                    setEnableActionBarButton();
                    if (total > len) {
                        showUpDnPageLayout();
                        switchTopRightButtonStatus();
                    } else {
                        hideUpDnPageLayout();
                    }
                    scrollYPos = 0;
                    scrollYTop = 0;

                    handler.sendEmptyMessage(RECOVERY_Y_POSITION);
                }
                break;
                case RECOVERY_Y_POSITION: {
                    // Restores both values that onScrollStateChanged keeps up to date.
                    expandableListView.setSelectionFromTop(scrollYPos, scrollYTop);
                }
                break;
                case HANDLER_TOAST_MESSAGE: {
                    // obj carries the message text; a null obj shows an empty toast.
                    host.dismissProgressDialog();
                    String str = "";
                    if (msg.obj != null) {
                        str = msg.obj.toString();
                    }
                    Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                }
                break;
                case HANDLER_NO_MATCH_DATA: {
                    // Reports that an add-to-list request matched nothing, closing the progress
                    // dialog first.
                    host.dismissProgressDialog();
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
                    // After a timeout all pending UI messages are dropped, so no late update runs
                    // behind the alert.
                    host.dismissProgressDialog();
                    DialogUtility.showSimpleAlertDialog(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
                    handler.removeCallbacksAndMessages(null);
                }
                break;
                case HANDLER_SCROLL_TITLE_TO_POSITION: {

                    // Scrolls the custom group strip so the selected title sits near the left
                    // edge. Each title is taken to be totalScrollViewLength / titleLenth wide, and
                    // the strip stops one title short of the selection. Example: five titles
                    // totalling 700 px give 140 px each, so selection 3 scrolls to 2 × 140 = 280
                    // px and selection 0 stays at 0. The titleLenth check avoids dividing by zero
                    // when the strip has no titles.
                    if (titleLenth != 0) {
                        scrollview.scrollTo((scrollToPosition == 0 ? scrollToPosition : scrollToPosition - 1) * (totalScrollViewLength / titleLenth), 0);
                    }
                }
                return true;
            }
            return false;
        }
    });

    /**
     * Applies one pushed quote to its row. msg.what is the row index taken from mPosition and obj
     * is the parsed STKItem. Old and new values are compared first to decide whether to flash, and
     * only then is the stored item updated, so moving the merge earlier would stop every flash.
     * Only a row currently on screen is redrawn; rows off screen get the new data when they are
     * next bound.
     */
    private Handler handlerData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // canPush is false while a group or page switch is under way, so pushes meant for the
            // old row set, whose indices no longer match, are dropped.
            if (canPush == false) {
                return true;
            }
            if (smallNC_stkitem == null) {
                smallNC_stkitem = new Bundle();
            }

            int position = msg.what;

            STKItem newItem = (STKItem) msg.obj;
            // Records that this code has had a push.
            smallNC_stkitem.putBoolean(newItem.code, true);

            boolean hasNewUpdate = false;
            // In custom mode with sound on, a changed deal price for an item in the speech list
            // marks it soundOn and hands it to the sound player at its row index.
            if (arguments.getBoolean("Custom", false)) {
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

            // Alert child rows sit between group rows, so the group index is turned into a flat
            // list position before it is compared with the visible range.
            long packedPosition = ExpandableListView.getPackedPositionForGroup(position);
            int flatPosition = expandableListView.getFlatListPosition(packedPosition);

            View view = null;
            ViewDataHolder holder = null;
            // Any exception inside this block ends the update quietly. Because the merge is inside
            // the block, the stored item then keeps its old values until the next push.
            try {
                // Visible-range test. Example: with first visible position 4 and 6 child views,
                // flat positions 4 to 9 are on screen, and flat position 7 is child view 3.
                if (flatPosition >= expandableListView.getFirstVisiblePosition() && flatPosition < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
                    int id = flatPosition - expandableListView.getFirstVisiblePosition();
                    view = expandableListView.getChildAt(id);
                    holder = (ViewDataHolder) view.getTag();
                    STKItem oldItem = null;
                    if (arguments.getBoolean("Custom", false)) {

                        oldItem = mCustomItemData.getParcelable(mPositionList[position]);
                    } else {

                        oldItem = mItemData.get(position);
                    }

                    // 名稱欄位閃爍
                    if (flashingNameColumn == true) {
                        // Flashes the name background when deal price, change or range differs.
                        // The FlashingItemNameSetting choice read in onCreateView picks either
                        // this flash or the price-line flash below.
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
                    // Each part is redrawn only when the view tags still equal this row index.
                    // Recycled row views carry the index they were last bound to, so a mismatch
                    // means the view now shows another stock.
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
                // The stored item is updated in place in both modes. The price views below are
                // then given that stored object, not the pushed one, so they show the merged
                // fields.
                if (arguments.getBoolean("Custom", false)) {
                    STKItemUtility.updateItem(mCustomItemData.<STKItem>getParcelable(mPositionList[position]), newItem);
                } else
                    STKItemUtility.updateItem(mItemData.get(position), newItem);
                if (holder != null) {
                    holder.dealPriceText.setSTKItem(arguments.getBoolean("Custom", false) ? mCustomItemData.<STKItem>getParcelable(mPositionList[position]) : mItemData.get(position));
                    holder.dealPriceText.postInvalidate();
                    holder.highText.setSTKItem(arguments.getBoolean("Custom", false) ? mCustomItemData.<STKItem>getParcelable(mPositionList[position]) : mItemData.get(position));
                    holder.highText.postInvalidate();
                    holder.lowText.setSTKItem(arguments.getBoolean("Custom", false) ? mCustomItemData.<STKItem>getParcelable(mPositionList[position]) : mItemData.get(position));
                    holder.lowText.postInvalidate();
                }
            } catch (Exception e) {
            }

            return true;
        }
    });

    /**
     * Stores one chart reply. The row's NCData is replaced and the list is handed to the adapter,
     * so later binds draw it. If the row is on screen and its chart tag still matches, the volume
     * unit and unit text are set from the row item's market type and the reply's maxVolumeText
     * before the data is drawn.
     */
    private Handler handlerSmallNcData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int position = msg.what;

            NCData newItem = (NCData) msg.obj;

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

    /**
     * Applies a full quote reply for one custom-group row. It starts that row's chart query,
     * carries over the sound flag when sound settings changed, merges the reply into
     * mCustomItemData, redraws the visible row parts whose tags match, and then redraws the whole
     * list. It reads mCustomItemData through mPositionList, so it serves custom mode.
     */
    private Handler handlerQueryData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int position = msg.what;

            long packedPosition = ExpandableListView.getPackedPositionForGroup(position);
            int flatPosition = expandableListView.getFlatListPosition(packedPosition);

            try {
                STKItem newItem = (STKItem) msg.obj;
                // Each quote reply starts its own chart request, which then renews itself through
                // timeHandler.
                querySmallNC(newItem);
                if (CommonInfo.isSoundSettingChanged) {
                    // After the sound settings change, items in the speech list get soundOn set on
                    // the reply item before it is merged into the stored one.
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
                        // The delay bubble animates once per item. It runs only when pull refresh
                        // applies, in custom mode, when the item has not shown it yet and no
                        // animation is running on it; otherwise the bubble is hidden.
                        if (CommonInfo.pullRefreshOn(item) && arguments.getBoolean("Custom", false)) {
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
            // The whole list is redrawn as well, so rows off screen pick up the merged item when
            // they are bound.
            dataAdapter.notifyDataSetChanged();

            return true;
        }
    });

    /**
     * Handles the result of adding or deleting a stock in a custom group. obj is a String array
     * holding the item name, the new group stock string and the group id, and the data bundle
     * carries GSN. Both cases save the new list locally and to the phone database, refresh the
     * widget names when a widget exists, and ask the activity for cloud sync when it supports
     * ITradeCloud.
     */
    private Handler callBackCustomListHandler = new Handler() {

        // Reloads the current group after a change. Setting every market batch flag to NO makes
        // the next query gather sound data again. HANDLER_DELETE_ITEM rebuilds and requeries the
        // rows, and the strip title of the current group is refreshed as name(size/limit).
        private void reloadScreen() {
            if (arguments.getBoolean("Custom", false)) {
                if (matketStocks != null) {
                    for (int i = 0; i < matketStocks.length; i++) {
                        matketStocks[i][2] = "NO";
                    }
                }
                handler.sendEmptyMessage(HANDLER_DELETE_ITEM);
                if (arguments.getBoolean("Custom", false)) {

                    // customIndex is gid minus one, so the title is updated only when that slot
                    // still holds the current gid. The tag Custom plus the index was set in
                    // initScrollTitle.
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
                    // string[2] is the group id, used one-based: group 3 updates groupCountTV[2].
                    // The count is read again after the save, so it includes the added item.
                    groupCountTV[Integer.valueOf(string[2]) - 1].setText(String.valueOf(CustomStockUtilityV3.getCustomListSize(string[2])));
                    Toast.makeText(activity, String.format(properties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), string[0], CustomStockUtilityV2.getCustomListName(activity, string[2])), Toast.LENGTH_SHORT).show();
                    // At exactly 30 items the count's parent frame gets the alarm background.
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
                    // Same save steps as the add case, using the stock string that no longer
                    // contains the deleted code.
                    CustomStockUtilityV3.updateAndSaveData(activity, message.getData().getString("GSN"), string[1], null);
                    Utility.updateToPhoneDatabase(activity, message.getData().getString("GSN"), string[1]);
                    if (true == CommonInfo.hasAppWidget) {
                        DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                        CustomStockUtilityV2.saveCustomerListStockName(activity, gid);
                    }
                    // gid is copied so the sync request names the group that was edited, even if
                    // the user switches group before the sync ends.
                    final String delGid = gid;
                    // When sync ends, its listener reloads the screen again on the UI thread. The
                    // reload right after this block shows the local change at once.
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
                    reloadScreen();
                    break;
            }

        }
    };
	private  String[] eachGroupName;
	/**
	 * Current custom group id. setDefaultData loads it from the GID_ key built from prodID and
	 * uniqueID, and picking a group saves it back there. It must parse as an integer because
	 * customIndex is derived from it.
	 */
	private String gid;
	/**
	 * All custom group ids in strip order. Title index i and picker child i both select
	 * mGidArray[i].
	 */
	private String[] mGidArray;// 用來存自訂group ID
	/**
	 * Half the screen width. The name column, the chart column, the alert widths and the pull
	 * header size are all derived from it.
	 */
	private int mColumnWidth;
	private SoundPlayV3 mSoundPlay;

	/** 盤中的 for PCS要傳功能單ID **/
	private String[] mPositionList;
	/**
	 * Snapshot of the row codes, taken by the first reply after isOrignal is set. Paging sets it
	 * to null so the next page takes a fresh snapshot; in custom mode it follows mPositionList.
	 */
	private String[] originalPositionList;
	private String[] mSmalNCList;
	/**
	 * Group picker dialog wrapping listviewCustomGroup. It is made once in custom mode and
	 * dismissed after a group is chosen.
	 */
	private DratetoDialog alertDialog;
	private  String marketType;
    /**
     * Number of titles in the group strip; zero when the strip is hidden.
     */
    private int titleLenth = 0;
    /**
     * Blocks a second open of the edit screen until onDestroyView sets it back to true.
     */
    private boolean isEditButtomCanClick = true;

    /**
     * Paging state from the market-list reply: total items, items returned, page count, page size
     * len from the ListCount setting, and the current page startIndex.
     */
    private int total = 0;
    private int count = 0;
    private int totalPage = 0;
    private int len = 0;
    private int startIndex = 0;// 依據手機解析度需要查詢的起始index，列表若是向下拉，且有標題，這邊就會變成1 ;無標題或向上拉這邊就是0
	private View title;
	/**
	 * Field-selection string for quote requests. queryCustomStock and sendTelegram pass the same
	 * literal inline. QUERY_CHART_ONLY is a shorter selection of the same kind.
	 */
	public static final String QUERY_CHART = "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN";
	public static final String QUERY_CHART_ONLY ="01234N";

	 /**
	  * Comma-separated names of the international items chosen for display, loaded from the mode's
	  * SHOWINTERNATIONLIST key and split into mShowInternational.
	  */
	 private String showInternationalList;
    private boolean canUseTimer = false;
    private boolean isQuery = false;
    private boolean hasPush = false;
    private boolean isInBackground = false;
	/**
	 * It stays null until it is loaded or first written, and a null value makes queryTW write the
	 * three stored lists from the first reply.
	 */
	private String orignalInternationalList; // 用來存國際
	private String[] mOriginalInternational;
	private String[] mShowInternational;
	private String[] menuNames;  // 是否是國際股
    private boolean isGlobal = false;
    private boolean isUSQuote = false;
    /**
     * Comma-terminated list of market types that have an active push registration, for example
     * "X,Y,". A type is appended only when indexOf does not find it, and deregisterMarketProduct
     * walks the list to unregister each type.
     */
    private String registerMarket = "";
	/**
	 * One row per market in the custom group, built by getMarketStocks. Index 0 is the market type
	 * and index 1 the codes to query. Index 2 is "NO" until that batch's first reply has fed the
	 * sound player, then "YES".
	 */
	private String[][] matketStocks;
    /**
     * Reply handler for market-list and international queries; zero gateway and peter codes mean
     * success. The international branch filters and orders items by the shown name list and may
     * save the name lists, while the other branch keeps the paging counts. Both rebuild mPosition
     * and ncDatas, start a chart query for each item, register pushes for the codes, and post
     * HANDLER_UPDATE_DATA and then HANDLER_TOP_RIGHT_ENABLE. A failure code shows the server
     * message.
     */
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            host.dismissProgressDialog();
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
                    if (temp.size() > 0) {
                        // Output follows the order of mShowInternational, not the order of the
                        // reply. For each shown name, every reply item with that name is added,
                        // and names missing from the reply are skipped. Without a shown list all
                        // items are kept.
                        if (mShowInternational != null) {
                            for (int i = 0; i < mShowInternational.length; i++) {
                                for (int j = 0; j < temp.size(); j++) {
                                    if (temp.get(j).name.equals(mShowInternational[i])) {
                                        tempItemData.add(temp.get(j));
                                    }
                                }
                            }
                        } else {
                            tempItemData = temp;
                        }
                        String[] newkeys = new String[tempItemData.size()];
                        mPosition.clear();
                        ncDatas.clear();
                        originalPositionList = new String[tempItemData.size()];
                        Boolean isNeedSetOpenInterntionalList = false;
                        // No stored name list exists yet, so this reply's names become the
                        // original, customer and shown lists for the mode.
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

                            // Builds a comma list with no trailing comma: names A, B and C give
                            // "A,B,C".
                            if (isNeedSetOpenInterntionalList) {
                                if (i == tempItemData.size() - 1) {
                                    internationalListStr.append(tempItemData.get(i).name);
                                } else {
                                    internationalListStr.append(tempItemData.get(i).name).append(",");
                                }
                            }

                            newkeys[i] = tempItemData.get(i).code;
                            mPosition.putInt(tempItemData.get(i).code, i);
                            if (isOrignal) {
                                originalPositionList[i] = tempItemData.get(i).code;
                            }
                            // One empty NCData is added per item so that handlerSmallNcData can
                            // set by position; the list is cleared before this loop.
                            ncDatas.add(new NCData());
                        }
                        for (int i = 0; i < tempItemData.size(); i++) {

                            querySmallNC(tempItemData.get(i));

                        }

                        // Each international mode keeps its own three keys, so saving the lists
                        // for one tab does not change another.
                        if (isNeedSetOpenInterntionalList) {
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
                        // Later replies no longer overwrite originalPositionList until paging sets
                        // isOrignal again.
                        isOrignal = false;
                        // The observer is added only once, while code registration is repeated for
                        // each reply.
                        if (!NetworkManager.getInstance().hasObserver(callbackPush)) {
                            NetworkManager.getInstance().addObserver(callbackPush);
                        }
                        PublishTelegram.getInstance().register("P", newkeys);
                        if (registerMarket.indexOf("01") == -1)
                            registerMarket += "01,";
                        // Pushes are accepted from here on; handlerData drops them while canPush
                        // is false.
                        canPush = true;
                    }
                    handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
                } else {
                    //台股
                    STKItemArray itemsArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content));
                    // Example: total 45 with len 20 gives totalPage = ceil(2.25) = 3, so pages 0
                    // to 2.
                    total = itemsArray.total;
                    count = itemsArray.count;
                    totalPage = (int) Math.ceil((double) total / (double) len);
                    tempItemData = itemsArray.list;

                    if (tempItemData.size() > 0) {
                        String[] newkeys = new String[tempItemData.size()];
                        mPosition.clear();
                        ncDatas.clear();
                        // The array from an earlier reply is kept unless paging cleared it, so it
                        // is sized by the first reply.
                        if (originalPositionList == null)
                            originalPositionList = new String[tempItemData.size()];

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
                        // The server name comes from the market type, so pushes are subscribed on
                        // the server the query went to.
                        String serName = PublishTelegram.getInstance().getServerNameFromMarketType(marketType, false);
                        PublishTelegram.getInstance().register(serName, newkeys);  //註冊推播
                        if (registerMarket.indexOf(marketType) == -1)
                            registerMarket += marketType + ",";
                        canPush = true;
                    }
                    handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
                }
                // Posted for every successful reply, even an empty one, so the action-bar buttons
                // are enabled once data has returned.
                handler.sendEmptyMessage(HANDLER_TOP_RIGHT_ENABLE);
            } else {
                ToastUtility.showMessage(activity, telegramData.message);
                host.dismissProgressDialog();
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();
        }
    };
    /**
     * Reply handler for a JSON request. When parseResult yields "000" and the gateway and peter
     * codes are zero, the JSON is handed to parseStkHot; a timeout shows the timeout message.
     */
    private ICallback queryTWV3 = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            host.dismissProgressDialog();
            String result;
            result = ParserTelegram.parseResult(telegramData.json);
            if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0) && result.equals("000")) {
                ParserTelegram.parseStkHot(telegramData.json);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();
        }
    };
    /**
     * Full group stock string built by the long-press delete before it is sent.
     */
    private String fullGstks = "";
    /**
     * Message codes for callBackCustomListHandler, separate from the codes used by handler.
     */
    private final int ADD_THIS_ITEM = 101;
    private final int DELETE_THIS_ITEM = 102;
	/**
	 * List shown inside the group picker dialog; its adapter is AdapterTitle.
	 */
	private ExpandableListView listviewCustomGroup;

    private boolean mIsChangeStockDetail = false;

	/**
	 * Horizontal strip of group titles. Its X offset is saved under FINANCE_LIST_V3_GROUP_TITLE_X
	 * and restored on the first layout.
	 */
	private HorizontalScrollView scrollview;
    /**
     * Push observer added to NetworkManager after the first successful reply. Quote pushes for
     * tracked codes are forwarded to handlerData by row index. Message pushes go to the host, and
     * in custom mode they trigger a redraw when they name a tracked code.
     */
    private IObserver callbackPush = new IObserver() {
        @Override
        public void pushAlarm(String s, String serial, byte[] data) {
            // Only the first parsed item of a quote push is used.
            STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(data)).list.get(0);
            if (mPosition.containsKey(item.code)) {
                Message message = new Message();
                message.what = mPosition.getInt(item.code);
                message.obj = item;
                handlerData.sendMessage(message);
            }
        }

        @Override
        public void pushMessage(String s, String content) {
            host.setPushMessage(activity, content);
            try {
                // The content is split on ';' and its second part on '@@', and field 6 of that
                // part is taken as the stock code. Example: "h;a@@b@@c@@d@@e@@f@@1234" yields
                // 1234. Content that is too short throws, and the catch leaves the list unchanged.
                String[] htStr = content.split(";");

                String newItemStr = htStr[1];

                String[] nameStr = newItemStr.split("@@");
                if (arguments.getBoolean("Custom", false)) {
                    if (mPosition != null && mPosition.containsKey(nameStr[6])) {
                        handler.sendEmptyMessage(HANDLER_UPDATE_ALERT_DATA);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Whether the name-state icons are shown, loaded from StockDescriptionTagSetting in onCreate.
     */
    private boolean onStockDescriptionTagSetting = true;
	private String tabID;
    private int tabIndex = 0;
    /**
     * Hot sub-list codes and names, read from HOT_SUB_Code and HOT_SUB_Name and matched by index.
     */
    String hotNames[] = null;
    String hotCodes[] = null;
    /**
     * True flashes the name background on a change, false flashes the price line. It is set from
     * FlashingItemNameSetting in onCreateView.
     */
    private boolean flashingNameColumn = true;
    private boolean hasChart = true;
    /**
     * Return value of the last chart send. Negative values are error codes, which are shown
     * through getErrorMessage.
     */
    private int NCEXPackageNo = -999;
    /**
     * Count labels indexed by group number minus one. ADD_THIS_ITEM writes the new size into them.
     */
    private TextView[] groupCountTV = new TextView[5];//「延」訊息
    /**
     * Whether the group strip is open; the title click flips it.
     */
    private boolean mFgroup = false;
    /**
     * Zero-based slot of gid in the group strip, equal to gid minus one.
     */
    private int customIndex = 0;

	private RelativeLayout relativeLayout2;
    private boolean canUpdateNC = true;
    private boolean canPush = false;
    private boolean useCrossExchange = false;  // 台股時是否查詢跨市場
    private boolean comeFromeInternational = false;
    private boolean isOverSea = false;
    private boolean isAmerica = false;
    /**
     * Sum of the estimated title widths in custom mode: text length times the 14-unit width.
     */
    private int totalScrollViewLength = 0;
    /**
     * Index of the selected custom title, set while the strip is built.
     */
    private int scrollToPosition = 0;
    /**
     * Group code passed to the edit and cross-exchange screens. It is set only for the three
     * international tab codes tested in onCreateView.
     */
    private String internationalGroupCode = null;

    /**
     * Consumes clicks on the picker's single header, so its children cannot be collapsed.
     */
    private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };
    /**
     * Picking a group in the dialog pauses pushes, saves the gid and shows it as the title, and
     * resets pull refresh. It then rebuilds and queries the rows with a delayed reset to the top.
     */
    private ExpandableListView.OnChildClickListener mCustomGroupChildListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            canPush = false;
            gid = mGidArray[childPosition];
            DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, gid);
            ((TextView) title.findViewById(R.id.text)).setText(mCustomGroupName.getString(gid));
            mPositionList = CustomStockUtilityV3.getCustomList(activity).getStringArray(gid);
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

    /**
     * Chart refresh timer. querySmallNC posts the stock here under its row index, 60 s after a
     * success or 5 s after a failure, and this handler sends the query again.
     */
    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            STKItem item = (STKItem) msg.obj;
            querySmallNC(item);
            return true;
        }
    });

    // Views of one row of the list, kept as the row's tag
    private class ViewDataHolder {
        /**
         * The fields bgText to delayBubbleText that getGroupView fills are aliases of views also
         * held by the fields from textBg on. The push handlers draw through these role names.
         */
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

        ImageView actionIcon;
        TextView auxText;
        TextView textBg;
        DratetoTextView textName;
        TextView textNameSub1;
        TextView textNameSub2;
        ImageView imageHorn;
        ImageView imageProductStates1;
        ImageView imageProductStates2;
        DratetoTextView dealPrice;
        TextView dealPriceLine;
        DratetoTextView upDownValue;
        DratetoTextView range;
        DiagramBigNC diagramBigNC;
        RelativeLayout diagramLayout;
        TextView textDelayBubble;
        TextView textError;
    }

    /**
     * Stops pushes for every registered market. canPush goes false first, so pushes already in
     * flight are dropped. Example: "X,Y," splits into X and Y, and the length check skips the
     * single empty string that an empty list splits into. registerMarket itself is not cleared.
     */
    private void deregisterMarketProduct() {
        canPush = false;
        if (registerMarket != null) {
            String marketTypes[] = registerMarket.split(",");
            for (int i = 0; i < marketTypes.length; i++) {
                if (marketTypes[i].length() > 0) {
                    PublishTelegram publish = PublishTelegram.getInstance();
                    publish.deregister(publish.getServerNameFromMarketType(marketTypes[i], false));
                }
            }
        }
    }

    /**
     * Joins mPositionList with commas and no trailing comma: A, B and C give "A,B,C".
     */
    private String getStr() {
        String str = "";
        for (int i = 0; i < mPositionList.length; i++) {
            str += mPositionList[i];
            if (i != mPositionList.length - 1) {
                str += ",";
            }
        }
        return str;
    }

    /**
     * With an empty back stack it opens the Menu function with Back false instead of popping.
     */
    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle b = new Bundle();
            b.putBoolean("Back", false);
            openFunction("Menu", b);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    private void hideUpDnPageLayout() {
        title.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
    }

    /**
     * Sets the left action-bar button. In custom and international modes it is a menu button that
     * opens the side menu; otherwise it is a back button that closes any video, stops pushes and
     * goes back. It must run after setActionBar, which inflates title.
     */
    private void initActionBar() {
        Button backBtn = (Button) title.findViewById(R.id.left);
        if (fragmentArgs.getBoolean("Custom", false) || fragmentArgs.getBoolean("Internation", false)) {
            backBtn.setBackgroundResource(R.drawable.btn_menu);
            backBtn.setText("選單");
            backBtn.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
            ((ViewGroup.MarginLayoutParams) backBtn.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
            ((ViewGroup.MarginLayoutParams) backBtn.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
            ((ViewGroup.MarginLayoutParams) backBtn.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);

            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activityCallback.switchLeftMenu();
                }
            });
        } else {
            backBtn.setBackgroundResource(R.drawable.btn_back_2);
            backBtn.setText("返回");
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (CommonInfo.VideoShow) {
                        VideoUtility.getInstance().RemoveVideoView();
                        VideoUtility.getInstance().VideoClose();
                    }
                    deregisterMarketProduct();
                    goBack();
                }
            });
        }
    }

    /**
     * Sizes the pull header: its height is an eighth of the screen height, its width two columns,
     * and the progress bar is half a column square. Example: a 1080×1920 screen gives a header 240
     * px tall and 1080 px wide, and a 270 px bar.
     */
    private void initPullRefreshLlayout() {
        header = (LinearLayout) layout_2.findViewById(R.id.finance_list_manager_header);
        ViewGroup.LayoutParams layoutparams = header.getLayoutParams();
        layoutparams.height = (int) (UICalculator.getHeight(activity) / 8.0f);
        layoutparams.width = (mColumnWidth * 2);
        ProgressBar progressBar = (ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar);
        ViewGroup.LayoutParams barParams = progressBar.getLayoutParams();
        barParams.width = (mColumnWidth / 2);
        barParams.height = (mColumnWidth / 2);
        progressBar.setLayoutParams(barParams);
        TextView refreshTextView = (TextView) header.findViewById(R.id.finance_list_maamger_header_text);
        UICalculator.setAutoText(refreshTextView, messageProperties.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"), mColumnWidth * 2, UICalculator.getRatioWidth(activity, 14));
    }

    /**
     * Builds the group strip for the mode: custom groups, international tabs, hot sub-lists, or
     * nothing. Each title view gets id i so a click calls onTitleClick(i), and its tag lets later
     * code find it.
     */
    private void initScrollTitle() {
        titleLenth = 0;
        totalScrollViewLength = 0;
        TextView tv;
        ArrayList<String> customerGidArray = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
        scrollview = (HorizontalScrollView) layout_2.findViewById(R.id.finance_list_manager_header_group);
        // The scroll position is restored on the first global layout only, from the saved X
        // offset, defaulting to 0.
        scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                SharePreferenceManager preferenceManager = new SharePreferenceManager(activity);
                preferenceManager.loadPreference();
                int x = preferenceManager.getInt(SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X, 0);
                scrollview.scrollTo(x, 0);
            }
        });
        // Custom mode needs mGidArray and gid set before this runs. Hot mode reads its code and
        // name lists here.
        if (fragmentArgs.getBoolean("Custom", false)) {
            titleLenth = mGidArray.length;
        } else if (fragmentArgs.getBoolean("Internation", false)) {
            titleLenth = menuNames.length;
        } else if (fragmentArgs.getBoolean("Hot", false)) {
            hotCodes = configProperties.getProperty("HOT_SUB_Code").split(",");
            hotNames = configProperties.getProperty("HOT_SUB_Name").split(",");
            titleLenth = hotCodes.length;
        } else {
            scrollview.setVisibility(View.GONE);
        }
        if (fragmentArgs.getBoolean("Internation", false)) {
            for (int i = 0; i < titleLenth; i++) {
                LinearLayout layout = (LinearLayout) layout_2.findViewById(R.id.finance_list_manager_header_group2);
                layout.setPadding(0, 5, 0, 0);
                relativeLayout2 = new RelativeLayout(activity);
                relativeLayout2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                // Each international tab is a third of the screen wide, so three tabs fill the
                // width and further tabs scroll.
                RelativeLayout.LayoutParams texvivtParams = new RelativeLayout.LayoutParams((int) (UICalculator.getWidth(activity) / 3.0f), (int) UICalculator.getRatioWidth(activity, 48));
                texvivtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                tv = new TextView(activity);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 18));
                tv.setGravity(Gravity.CENTER);
                tv.setHeight((int) UICalculator.getRatioWidth(activity, 18));
                tv.setWidth((int) (UICalculator.getWidth(activity) / 3.0f));
                tv.setId(i);
                tv.setTag("tabindex1" + i);
                tv.setTextColor(COLUMN_TITLE_TEXT_COLOR);
                tv.setBackgroundColor(0xff1d2225);

                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams((int) (UICalculator.getWidth(activity) / 3.0f), (int) UICalculator.getRatioWidth(activity, 48));

                if (fragmentArgs.getBoolean("Custom", false)) {
                    tv.setText(mCustomGroupName.getString(mGidArray[i]) + "(" + String.valueOf(CustomStockUtilityV3.getCustomListSize(customerGidArray.get(i))) + "/30)");
                } else {
                    tv.setText(menuNames[i]);
                }
                // Shows a pressed highlight while the tab is touched. Returning false lets the
                // click listener still run.
                tv.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundColor(0x6633B5E5);
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            v.setBackgroundColor(0xff1d2225);
                            return false;
                        }
                        return false;
                    }
                });
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTitleClick(v.getId());
                    }
                });

                RelativeLayout.LayoutParams bottomPartnerParams = new RelativeLayout.LayoutParams((int) (UICalculator.getWidth(activity) / 3.0f), (int) UICalculator.getRatioWidth(activity, 3));
                bottomPartnerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                View bottomPartner = new View(activity);
                bottomPartner.setBackgroundColor(SELECTED_TITLE_COLOR);
                bottomPartner.setTag("tabindex2" + i);
                // Only the tab at tabIndex starts with its underline visible and the selected
                // colour; onTitleClick moves both.
                if (tabIndex == i) {
                    bottomPartner.setVisibility(View.VISIBLE);
                    tv.setTextColor(SELECTED_TITLE_COLOR);
                } else {
                    bottomPartner.setVisibility(View.INVISIBLE);
                    tv.setTextColor(COLUMN_TITLE_TEXT_COLOR);
                }
                relativeLayout2.addView(tv, texvivtParams);
                relativeLayout2.addView(bottomPartner, bottomPartnerParams);
                layout.addView(relativeLayout2, tvParams);
            }
        } else {
            for (int i = 0; i < titleLenth; i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) UICalculator.getRatioWidth(activity, 36));
                layoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
                scrollViewLinearlayout = (LinearLayout) layout_2.findViewById(R.id.finance_list_manager_header_group2);

                tv = new TextView(activity);
                tv.setSingleLine(true);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 14));
                tv.setGravity(Gravity.CENTER);
                tv.setId(i);
                // The tag Custom plus i lets reloadScreen and the add-to-group listener find this
                // title to update its count.
                tv.setTag("Custom" + i);
                tv.setTextColor(SkinUtility.getColor(SkinKey.A04));
                tv.setClickable(true);
                // The current group is coloured and its index kept for
                // HANDLER_SCROLL_TITLE_TO_POSITION.
                if (fragmentArgs.getBoolean("Custom", false) && gid.equals(mGidArray[i])) {
                    tv.setTextColor(SELECTED_TITLE_COLOR);
                    scrollToPosition = i;
                }
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) UICalculator.getRatioWidth(activity, 48));

                if (fragmentArgs.getBoolean("Custom", false)) {
                    tv.setText(mCustomGroupName.getString(mGidArray[i]) + "(" + String.valueOf(CustomStockUtilityV3.getCustomListSize(customerGidArray.get(i))) + "/30)");
                    // Width estimate used for scrolling: characters times the 14-unit width.
                    // Example: "Group(3/30)" has 11 characters, so at 14 px it adds 154 px.
                    totalScrollViewLength += (tv.getText().length() * (int) UICalculator.getRatioWidth(activity, 14));
                } else if (fragmentArgs.getBoolean("Hot", false)) {
                    tv.setText(hotNames[i]);
                } else {
                    tv.setText(menuNames[i]);
                }
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets every title by id before colouring the tapped one, so only one
                        // title shows as selected.
                        for (int i = 0; i < titleLenth; i++) {
                            TextView mtextview = (TextView) scrollViewLinearlayout.findViewById(i);
                            mtextview.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        }
                        ((TextView) v).setTextColor(SELECTED_TITLE_COLOR);
                        onTitleClick(v.getId());
                    }
                });
                // Only the last title gets a right margin, matching the left margin every title
                // has.
                if (i == titleLenth - 1) {
                    layoutParams.rightMargin = (int) UICalculator.getRatioWidth(activity, 10);
                    scrollViewLinearlayout.addView(tv, layoutParams);
                } else {
                    scrollViewLinearlayout.addView(tv, layoutParams);
                }
            }
        }
    }

    /**
     * Queries the current custom group one market at a time. Each reply posts its items to
     * handlerQueryData by row index, saves them, registers pushes for that market and enables the
     * buttons. With isDelay the list is reset to its top 500 ms later. A null mPositionList only
     * closes the progress dialog.
     */
    private void queryCustomStock(boolean isDelay) {
        if (mPositionList != null) {
            PublishTelegram publish = PublishTelegram.getInstance();
            matketStocks = publish.getMarketStocks(mPositionList);
            int result = 0;
            for (int i = 0; i < matketStocks.length; i++) {
                // Markets with no codes in this group send nothing.
                if (matketStocks[i][1].length() > 0) {
                    String server = publish.getServerNameFromMarketType(matketStocks[i][0], true);
                    // The batch index is captured so the reply updates its own flag.
                    final int index = i;
                    result = publish.send(server, FunctionTelegram.getInstance().getSTK(matketStocks[i][1],
                            (true == hasChart) ? "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN" : null), new ICallback() {

                        @Override
                        public void callback(TelegramData data) {
                            activityCallback.dismissProgressDialog();
                            if (data.gatewayCode == 0 && data.peterCode == 0) {
                                byte[] receiveData = CommonUtility.copyByteArray(data.content);
                                STKItemArray stkArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, receiveData);
                                if (stkArray.count > 0) {
                                    for (STKItem stk : stkArray.list) {
                                        Message m = new Message();
                                        // mPosition maps the code back to the row that
                                        // setDefaultData laid out.
                                        m.what = mPosition.getInt(stk.code);
                                        m.obj = stk;
                                        handlerQueryData.sendMessage(m);
                                        // Items are added to mSoundData only on the first reply of
                                        // a batch in custom mode. The flag then becomes YES and
                                        // the gathered list is passed to the player.
                                        if (true == matketStocks[index][2].equalsIgnoreCase("NO")) {
                                            if (true == fragmentArgs.getBoolean("Custom", false)) {
                                                mSoundData.add(stk);
                                            }
                                        }
                                    }
                                    CustomStockUtilityV2.saveCustomerListStockInfo(activity, gid, stkArray.list);
                                    if (true == matketStocks[index][2].equalsIgnoreCase("NO")) {
                                        matketStocks[index][2] = "YES";
                                        mSoundPlay.setData(mSoundData);
                                    }
                                    if (!NetworkManager.getInstance().hasObserver(callbackPush)) {
                                        NetworkManager.getInstance().addObserver(callbackPush);
                                    }
                                    //push
                                    PublishTelegram publish = PublishTelegram.getInstance();
                                    // Pushes are registered only for the codes of this batch, on
                                    // the market's push server.
                                    publish.register(publish.getServerNameFromMarketType(matketStocks[index][0], false), matketStocks[index][1]);
                                    if (registerMarket.indexOf(matketStocks[index][0]) == -1) {
                                        registerMarket += matketStocks[index][0] + ",";
                                    }
                                    canPush = true;
                                    handler.sendEmptyMessage(HANDLER_TOP_RIGHT_ENABLE);
                                }
                            }
                        }

                        @Override
                        public void callbackTimeout() {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            activityCallback.dismissProgressDialog();
                        }
                    });
                }
            }
            // A negative send result is an error code; it is shown and the dialog closed.
            if (result < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(result));
                activityCallback.dismissProgressDialog();
            }
        } else {
            activityCallback.dismissProgressDialog();
        }
        if (true == isDelay) {
            handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_RESET, 500);
        }
    }

    /**
     * Requests intraday chart data for one stock and keeps it fresh. On a matching reply the data
     * goes to handlerSmallNcData and a new query is scheduled 60 s later. On a reply for another
     * code, a parse failure or a timeout, it retries in 5 s. Each schedule first removes any
     * pending message with the same row index, so at most one timer is pending per row. A null
     * stock does nothing.
     */
    private void querySmallNC(final STKItem stk) {
        if (stk == null) {
            return;
        }
        String nCEX;
        // Continues from the stored result. The range entries are joined, so entries "a" and "b"
        // give "ab", and the last idx value is sent.
        if (ncData != null && !ncData.idx.isEmpty()) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < ncData.range.size(); i++) {
                s.append(ncData.range.get(i));
            }
            nCEX = FunctionTelegram.getInstance().getNCEX(true, stk.code, stk.marketType, String.valueOf(s), ncData.startDate, String.valueOf(ncData.rangeCount), String.valueOf(ncData.idx.get(ncData.idx.size() - 1)));
        } else {
            nCEX = FunctionTelegram.getInstance().getNCEX(true, stk.code, stk.marketType, "", "", "", "");
        }
        PublishTelegram publish = PublishTelegram.getInstance();
        NCEXPackageNo = publish.send(publish.getServerName(stk.code, true), nCEX, new ICallback() {
            @Override
            public void callback(TelegramData data) {
                isQuery = false;
                // During a pull refresh the dialog is closed through the handler; otherwise it is
                // closed directly.
                if (isRefreshing) {
                    handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                } else {
                    activityCallback.dismissProgressDialog();
                }
                if (data.gatewayCode == 0 && data.peterCode == 0) {
                    byte result[] = CommonUtility.copyByteArray(data.content);
                    try {
                        NCData newNCData = ParserTelegram.parseNCEX(stk, result).get(0);
                        // The reply must be for the requested stock. If it is not, ncData is
                        // cleared so the retry starts without a continuation.
                        if (stk.code.equals(newNCData.itemCode)) {
                            Message m = Message.obtain();
                            m.what = mPosition.getInt(stk.code);
                            m.obj = newNCData;
                            handlerSmallNcData.sendMessage(m);
                            timeHandler.removeMessages(mPosition.getInt(stk.code));
                            canUseTimer = true;
                            Message m2 = Message.obtain();
                            m2.what = mPosition.getInt(stk.code);
                            m2.obj = stk;
                            timeHandler.sendMessageDelayed(m2, (60 * 1000));
                        } else {
                            timeHandler.removeMessages(mPosition.getInt(stk.code));
                            ncData = null;
                            canUseTimer = true;
                            Message m2 = Message.obtain();
                            m2.what = mPosition.getInt(stk.code);
                            m2.obj = stk;
                            timeHandler.sendMessageDelayed(m2, (5 * 1000));
                        }
                    } catch (Exception e) {
                        timeHandler.removeMessages(mPosition.getInt(stk.code));
                        canUseTimer = true;
                        Message m2 = Message.obtain();
                        m2.what = mPosition.getInt(stk.code);
                        m2.obj = stk;
                        timeHandler.sendMessageDelayed(m2, (5 * 1000));
                    }
                }
            }

            @Override
            public void callbackTimeout() {
                isQuery = false;
                if (isRefreshing) {
                    handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                } else {
                    activityCallback.dismissProgressDialog();
                }
                timeHandler.removeMessages(mPosition.getInt(stk.code));
                canUseTimer = true;
                Message m2 = Message.obtain();
                m2.what = mPosition.getInt(stk.code);
                m2.obj = stk;
                timeHandler.sendMessageDelayed(m2, (5 * 1000));
            }
        });
        // A negative result is shown and the dialog closed; no retry timer is set for this case.
        if (NCEXPackageNo < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(NCEXPackageNo));
            if (isRefreshing) {
                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
            } else {
                activityCallback.dismissProgressDialog();
            }
        }
    }

    /**
     * Starts data loading for the mode. Custom mode defers queryCustomStock by 100 ms through the
     * handler. Other modes send one ranged quote request whose reply goes to queryTW, and nothing
     * is sent when no market type is set.
     */
    private void sendTelegram() {

        // 展開listview
        if (listviewCustomGroup != null) {
            for (int i = 0; i < adapterTitle.getGroupCount(); i++) {
                listviewCustomGroup.expandGroup(i);
            }
        }
        if (config.getBoolean("Custom", false)) {
            handler.sendEmptyMessageDelayed(HANDLER_QUERY_CUSTOM_STOCK_DELAY, 100);
        } else {
            if (marketType != null) {
                functionHost.showProgressDialog();
                PublishTelegram pt = PublishTelegram.getInstance();

                int rc = 0;
                // Chart mode asks for the chart field list. Over-sea lists use server E. Otherwise
                // a plain range query goes to the market's own server.
                if (hasChart) {
                    String server = pt.getServerNameFromMarketType(marketType, true);
                    // The offset is page times page size: page 2 with len 20 starts at item 40 and
                    // asks for 20 items.
                    rc = pt.send(server, FunctionTelegram.getInstance().getSTKRange(marketType, "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN", startIndex * len, len), queryTW);
                } else if(isOverSea){
                    rc = PublishTelegram.getInstance().send("E", FunctionTelegram.getInstance().getSTKRange(marketType, startIndex * len, len), queryTW);
                }else {
                    rc = PublishTelegram.getInstance().send(pt.getServerNameFromMarketType(marketType, true), FunctionTelegram.getInstance().getSTKRange(marketType, startIndex * len, len), queryTW);
                }

                if (rc < 0) {
                    ToastUtility.showMessage(context, getErrorMessage(rc));
                    functionHost.dismissProgressDialog();
                }
            }
        }
    }

    /**
     * 設定 actionBar
     *
     * @param inflater
     * @param container
     */
    private void setActionBar(LayoutInflater inflater, ViewGroup container) {

        // Builds the custom action-bar view into title for the mode. Every right-side button
        // starts disabled and is enabled by setEnableActionBarButton once data arrives, so it
        // cannot act on an empty list. In custom and hot modes the title text toggles the group
        // strip.
        getActionBar().show();// --使用 ActionBar
        getActionBar().setDisplayShowCustomEnabled(true);// --使用 customnav
        getActionBar().setDisplayShowHomeEnabled(false);// --不使用 logo
        getActionBar().setBackgroundDrawable(null);

        // In custom mode the group name is the title, right_two switches the list mode and right
        // opens the group editor.
        if (config.getBoolean("Custom", false)) {
            title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            title.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
            mTitleName = (TextView) (title.findViewById(R.id.text));
            mTitleName.setText(mCustomGroupName.getString(gid));
            Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
            drawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
            mTitleName.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
            mTitleName.setCompoundDrawables(null, null, drawable, null);
            // White pairs with 0xFF00AEFF as the selected colour of the title.
            mTitleName.setTextColor(Color.WHITE);
            title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_big_quote);
            title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
            title.findViewById(R.id.right_two).setEnabled(false);
            title.findViewById(R.id.right_two).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    switchFinanceListMode();
                }
            });
            ((Button) title.findViewById(R.id.right)).setBackgroundResource(R.drawable.btn_actionbar_setting);
            ((Button) title.findViewById(R.id.right)).setText("設定");
            ((Button) title.findViewById(R.id.right)).setVisibility(View.VISIBLE);
            ((Button) title.findViewById(R.id.right)).setEnabled(false);
            ((Button) title.findViewById(R.id.right)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the editor once with the group id, name, codes and items; the flag
                    // stays false until onDestroyView.
                    if (isEditButtomCanClick) {
                        isEditButtomCanClick = false;
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle data = new Bundle();
                        data.putString("Gid", gid);
                        data.putString("GroupName", mCustomGroupName.getString(gid));
                        data.putStringArray("GroupItemCode", mPositionList);
                        data.putParcelable("GroupItemData", mCustomItemData);
                        bundle.putBundle("Config", data);
                        functionHost.doFunctionEvent(bundle);
                    }
                }
            });

            // Toggles the group strip and swaps the arrow and the title colour. mFgroup records
            // whether the strip is open.
            mTitleName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFgroup = !mFgroup;
                    if (mFgroup) {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_up_v3);
                        drawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(0xFF00AEFF);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    } else {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
                        drawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(Color.WHITE);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            // Pressed feedback: on touch down the title takes the colour it will have after the
            // click. Returning false lets the click run.
            mTitleName.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mFgroup) {
                                ((TextView) v).setTextColor(Color.WHITE);
                            } else {
                                ((TextView) v).setTextColor(0xFF00AEFF);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

        } else if (config.getBoolean("Hot", false)) {
            // Hot mode uses the same layout as custom mode, but its settings button stays
            // invisible.
            title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            title.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
            mTitleName = (TextView) (title.findViewById(R.id.text));
            mTitleName.setText(config.getString("FunctionName"));

            mTitleName.setTextColor(Color.WHITE);
            Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
            drawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
            mTitleName.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
            mTitleName.setCompoundDrawables(null, null, drawable, null);
            title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_big_quote);
            title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
            title.findViewById(R.id.right_two).setEnabled(false);
            title.findViewById(R.id.right_two).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    switchFinanceListMode();
                }
            });
            ((Button) title.findViewById(R.id.right)).setBackgroundResource(R.drawable.btn_actionbar_setting);
            ((Button) title.findViewById(R.id.right)).setText("設定");
            ((Button) title.findViewById(R.id.right)).setVisibility(View.INVISIBLE);
            ((Button) title.findViewById(R.id.right)).setEnabled(false);
            ((Button) title.findViewById(R.id.right)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEditButtomCanClick) {
                        isEditButtomCanClick = false;
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle data = new Bundle();
                        data.putString("Gid", gid);
                        data.putString("GroupName", mCustomGroupName.getString(gid));
                        data.putStringArray("GroupItemCode", mPositionList);
                        data.putParcelable("GroupItemData", mCustomItemData);
                        bundle.putBundle("Config", data);
                        functionHost.doFunctionEvent(bundle);
                    }
                }
            });
            mTitleName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFgroup = !mFgroup;
                    if (mFgroup) {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_up_v3);
                        drawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(0xFF00AEFF);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    } else {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
                        drawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(Color.WHITE);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            mTitleName.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mFgroup) {
                                ((TextView) v).setTextColor(Color.WHITE);
                            } else {
                                ((TextView) v).setTextColor(0xFF00AEFF);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } else {
            // The long-button layout is used only when the cross-exchange button will be shown.
            if (comeFromeInternational && useCrossExchange) {
                title = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
            } else if (isGlobal || isAmerica) {
                title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            } else {
                title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            }

            mTitleName = (TextView) (title.findViewById(R.id.text));
            layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);

            if (config.getBoolean("Internation", false))
                mTitleName.setText(properties.getProperty("INTERNATIONAL_TITLE"));
            else
                mTitleName.setText(config.getString("FunctionName"));

            // When comeFromeInternational is set, right is hidden and right_two becomes the
            // settings button. If cross-exchange is enabled, its button then reuses right.
            Button b = ((Button) title.findViewById(R.id.right));
            if (comeFromeInternational) {
                b.setVisibility(View.GONE);
                b = ((Button) title.findViewById(R.id.right_two));
                b.setVisibility(View.VISIBLE);
            }

            if (comeFromeInternational) {
                if (useCrossExchange) {
                    Button crossButton = ((Button) title.findViewById(R.id.right));
                    crossButton.setVisibility(View.VISIBLE);
                    crossButton.setEnabled(false);
                    // The skin's W00 entry is a drawable resource id.
                    crossButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
                    crossButton.setText(properties.getProperty("CrossExchangeFragment", "交叉匯率"));
                    // Opens the cross-exchange screen with the loaded rows, market type, name and
                    // group code.
                    crossButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            isItemClicked = false;
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "CrossExchangeV2");

                            Bundle data = new Bundle();
                            data.putParcelableArrayList("ItemSet", mItemData);
                            data.putString("MarketType", config.getString("MarketType"));
                            data.putString("FunctionName", config.getString("FunctionName"));
                            data.putString("InternationalGroupCode", internationalGroupCode);
                            bundle.putBundle("Config", data);

                            functionHost.doFunctionEvent(bundle);
                        }
                    });
                }

                b.setBackgroundResource(R.drawable.btn_actionbar_setting);
                b.setText("設定");
                b.setVisibility(View.VISIBLE);
                b.setEnabled(false);


                // The international settings buttons load the stored customer and shown name lists
                // from their tab's keys and pass them, with the group code, to the list editor.
                b.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        isItemClicked = false;
                        String str = DBUtility.loadData(
                                context, "CUSTOMERINTERNATIONLIST0501");
                        mOriginalInternational = str.split(",");
                        str = DBUtility.loadData(
                                context, "SHOWINTERNATIONLIST0501");
                        mShowInternational = str.split(",");
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent",
                                "InternationalListEditManager");

                        Bundle data = new Bundle();
                        data.putStringArray("OrignalInternationalName",
                                mOriginalInternational);
                        data.putStringArray("ShowInternationalName",
                                mShowInternational);
                        data.putString("InternationalGroupCode",
                                internationalGroupCode);

                        bundle.putBundle("Config", data);

                        functionHost.doFunctionEvent(bundle);
                    }
                });
                // The list-mode switch sits at right_three here because right_two holds the
                // settings button.
                title.findViewById(R.id.right_three).setBackgroundResource(R.drawable.icon_big_quote);
                title.findViewById(R.id.right_three).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_three).setEnabled(false);
                title.findViewById(R.id.right_three).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        switchFinanceListMode();
                    }
                });
            } else if (isGlobal) {
                b = ((Button) title.findViewById(R.id.right));
                b.setBackgroundResource(R.drawable.btn_actionbar_setting);
                b.setText("設定");
                b.setVisibility(View.VISIBLE);
                b.setEnabled(false);
                b.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        isItemClicked = false;
                        String str = DBUtility.loadData(
                                context, "CUSTOMERINTERNATIONLIST");
                        mOriginalInternational = str.split(",");
                        str = DBUtility.loadData(
                                context, "SHOWINTERNATIONLIST");
                        mShowInternational = str.split(",");

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent",
                                "InternationalListEditManager");

                        Bundle data = new Bundle();

                        data.putStringArray("OrignalInternationalName",
                                mOriginalInternational);
                        data.putStringArray("ShowInternationalName",
                                mShowInternational);
                        data.putString("InternationalGroupCode",
                                internationalGroupCode);
                        bundle.putBundle("Config", data);

                        functionHost.doFunctionEvent(bundle);
                    }
                });
                title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_big_quote);
                title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_two).setEnabled(false);
                title.findViewById(R.id.right_two).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        switchFinanceListMode();
                    }
                });
            } else if (isAmerica) {
                b = ((Button) title.findViewById(R.id.right));
                b.setBackgroundResource(R.drawable.btn_actionbar_setting);
                b.setText("設定");
                b.setVisibility(View.VISIBLE);
                b.setEnabled(false);
                b.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isItemClicked = false;
                        String str = DBUtility.loadData(
                                context, "CUSTOMERINTERNATIONLIST0504");
                        mOriginalInternational = str.split(",");
                        str = DBUtility.loadData(
                                context, "SHOWINTERNATIONLIST0504");
                        mShowInternational = str.split(",");

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent",
                                "InternationalListEditManager");

                        Bundle data = new Bundle();
                        data.putStringArray("OrignalInternationalName",
                                mOriginalInternational);
                        data.putStringArray("ShowInternationalName",
                                mShowInternational);
                        data.putString("InternationalGroupCode",
                                internationalGroupCode);
                        bundle.putBundle("Config", data);
                        functionHost.doFunctionEvent(bundle);
                    }
                });
                title.findViewById(R.id.right_two).setBackgroundResource(
                        R.drawable.icon_big_quote);
                title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_two).setEnabled(false);
                title.findViewById(R.id.right_two).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                switchFinanceListMode();
                            }
                        });
            } else {
                // Market lists get only the list-mode switch, on the right button.
                b.setBackgroundResource(R.drawable.icon_big_quote);
                b.setVisibility(View.VISIBLE);
                b.setEnabled(false);
                b.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        switchFinanceListMode();
                    }
                });
            }
        }

        getActionBar().setCustomView(title);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageProperties = CommonUtility.getMessageProperties(context);
        configProperties = CommonUtility.getConfigProperties(context);

        // tabIndex comes from the config when it is given, and Bundle.getInt returns 0 for a
        // missing key.
        if(config != null && config.getInt("tabIndex") >=0){
            tabIndex = config.getInt("tabIndex");
        }else {
            tabIndex = 0;
        }

        // A fresh start creates empty state and reads the page size from ListCount. A restore
        // reads back the values saved in onSaveInstanceState under the same keys.
        if(savedInstanceState == null) {
            mPositionTW = new Bundle();
            mPosition = new Bundle();

            mCustomItemData = new Bundle();
            if(config.getBoolean("Custom",false)) {
                mSoundData = new ArrayList<>();
                mSoundPlay = new SoundPlayV3(context);
            }
            isScrollTo = false;
            scrollYPos = 0;
            scrollYTop = 0;
            enablePullDown = false;
            total = 0;
            count = 0;
            totalPage = 0;
            String listCount;
            try {
                listCount = configProperties.getProperty("ListCount");
            }catch (Exception e){
                listCount = (String)configProperties.get("ListCount");
            }
            // len is the page size used for range offsets and page counts, so ListCount must be a
            // whole number.
            len = Integer.parseInt(listCount);
            startIndex = 0;

            isUSQuote = config.getBoolean("isUSQuote");

            ncDatas = new ArrayList<>();

        }else {

            // The sound player is not part of the saved state, so it is created again in custom
            // mode.
            if(config.getBoolean("Custom", false)) {
                if(mSoundPlay == null)
                    mSoundPlay = new SoundPlayV3(context);
            }
            mSoundData = savedInstanceState.getParcelableArrayList("SoundData");
            mPositionTW = savedInstanceState.getBundle("PositionTW");
            mPosition = savedInstanceState.getBundle("Position");
            mCustomItemData = savedInstanceState.getBundle("mCustomItemData");
            isScrollTo = savedInstanceState.getBoolean("isScrollTo");
            scrollYPos = savedInstanceState.getInt("scrollYPos");
            scrollYTop = savedInstanceState.getInt("scrollYTop");
            enablePullDown = savedInstanceState.getBoolean("enablePullDown");
            total = savedInstanceState.getInt("total");
            count = savedInstanceState.getInt("count");
            len = savedInstanceState.getInt("len");
            startIndex = savedInstanceState.getInt("startIndex");
            totalPage = savedInstanceState.getInt("totalPage");

            isUSQuote = savedInstanceState.getBoolean("isUSQuote");

            if (savedInstanceState.containsKey("NcData"))
                ncData = savedInstanceState.getParcelable("NcData");
            ncDatas = savedInstanceState.getParcelableArrayList("ncDatas");
        }

        isRefreshing = false;
        // Pull distances scale with screen height: 1920 px gives a maximum of 128 px and a
        // release-text threshold of 80 px.
        MAX_PULL_DOWN_DISTANCE = (int) (UICalculator.getHeight(context) / 15f);
        PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = (int) (UICalculator.getHeight(context) / 24f);
        hasChart = true;

        SharePreferenceManager sp = new SharePreferenceManager(context);
        sp.loadPreference();
        // The name-state icon setting defaults to off.
        onStockDescriptionTagSetting = sp.getBoolean("StockDescriptionTagSetting",false);
        COLUMN_TITLE_TEXT_COLOR = SkinUtility.getColor(SkinKey.A04);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted here so the strip scroll runs after onCreateView has set titleLenth and
        // totalScrollViewLength.
        handler.sendEmptyMessage(HANDLER_SCROLL_TITLE_TO_POSITION);
    }

    /**
     * Rebuilds custom-mode state for the stored group. It stops pushes, clears every handler and
     * reloads gid. Then, for each code in the group, it creates a placeholder item with its stored
     * name, maps the code to its row index and appends an empty NCData. Codes must be unique,
     * because items and indexes are keyed by code in Bundles.
     */
    private void setDefaultData() {
        deregisterMarketProduct();
        NetworkManager.getInstance().removeObserver(callbackPush);
        handlerSmallNcData.removeCallbacksAndMessages(null);
        timeHandler.removeCallbacksAndMessages(null);
        callBackCustomListHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        handlerData.removeCallbacksAndMessages(null);
        handlerQueryData.removeCallbacksAndMessages(null);
        gid = DBUtility.loadData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        BehaviorUtility.getInstance().addToQueueWithInfo("FinanceListManagerD", "grp_id", gid);
        // gid "3" gives customIndex 2.
        customIndex = Integer.parseInt(gid) - 1;
        // Without stored custom data there are no rows.
        if (CustomStockUtilityV3.getCustomStockData(context) != null) {
            mPositionList = CustomStockUtilityV3.getCustomList(context).getStringArray(gid);
            originalPositionList = mPositionList;
        } else {
            mPositionList = null;
            originalPositionList = null;
        }

        // A null list with existing data clears that data; otherwise a new Bundle replaces it.
        if (this.mPositionList == null && mCustomItemData != null) {
            mCustomItemData.clear();
        } else {
            mCustomItemData = new Bundle();
        }

        if (mPosition != null) {
            mPosition.clear();
        } else {
            mPosition = new Bundle();
        }


        if (this.mPositionList != null) {

            /* 抓取自選股名稱 */
            String tw_list[] = CustomStockUtilityV2.getStockNameArray(context, gid);
            String type_list[] = CustomStockUtilityV2.getStockMarketTypeArray(context, gid);

            if (ncDatas != null && !ncDatas.isEmpty()) {
                ncDatas.clear();
            }

            for (int i = 0; i < mPositionList.length; i++) {

                STKItem item = new STKItem();
                item.code = mPositionList[i];
                // Pull refresh turns on as soon as one code needs it, and stays on for the
                // remaining codes.
                if (!enablePullDown) {
                    boolean pullOn = CommonInfo.pullRefreshOn(item);
                    if (pullOn) {
                        enablePullDown = true;
                    }
                }
                //  刷新功能開啟
                if (expandableListView != null) {
                    expandableListView.setPullDownEnable(enablePullDown);
                }

                // With no stored names, the code is shown as the name.
                if (tw_list == null) {
                    item.name = mPositionList[i];
                } else {
                    // If the name or market-type arrays are shorter than the code list, the
                    // exception sets tw_list to null, so every later item falls back to its code
                    // as name.
                    try {
                        item.name = tw_list[i];
                        if (type_list != null) {
                            item.name2 = CommonUtility.getStkName2(tw_list[i], type_list[i], item);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        tw_list = null;
                        item.name2 = null;
                    }
                }
                mCustomItemData.putParcelable(mPositionList[i], item);
                mPosition.putInt(mPositionList[i], i);
                ncDatas.add(new NCData());
            }
        }
    }

    /**
     * Enables every right-side button that exists in the inflated layout. The layouts differ by
     * mode, so each lookup is checked for null.
     */
    private void setEnableActionBarButton() {
        if (title.findViewWithTag("BtnRight") != null) {
            title.findViewWithTag("BtnRight").setEnabled(true);
        }

        if (title.findViewWithTag("ImgBtnRight") != null) {
            title.findViewWithTag("ImgBtnRight").setEnabled(true);
        }

        if (title.findViewById(R.id.right) != null) {
            title.findViewById(R.id.right).setEnabled(true);
        }

        if (title.findViewById(R.id.right_two) != null) {
            title.findViewById(R.id.right_two).setEnabled(true);
        }

        if (title.findViewById(R.id.right_two) != null) {
            title.findViewById(R.id.right_two).setEnabled(true);
        }

        if (title.findViewById(R.id.right_three) != null) {
            title.findViewById(R.id.right_three).setEnabled(true);
        }
    }

    @Override
    protected void setupTendyButton() {
        // A click passes the comma-joined codes of the current rows, built by getStr.
        TendyButton.setImageResource(R.drawable.tendy_info);
        TendyButton.setAlpha(120);
        TendyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String str = getStr();
                TradeImpl.other.setTendy(context,0,str);

            }
        });
        tendyLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        tendyLayoutParams.y = 960;
    }

    @Override
    protected void onNetworkStatus(NetworkStatus networkStatus) {
        // Status 0 sends the current request again; any other status only closes the dialog.
        if (networkStatus.status == 0) {
            sendTelegram();
        } else {
            host.dismissProgressDialog();
        }
    }

    @Override
    public String getShortCutCode() {
        // Custom mode shortcuts point to the stored group id, and international mode to a fixed
        // menu code.
        if (config.getBoolean("Custom"))
            return "GID_" + DBUtility.loadData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        else if (config.getBoolean("Internation"))
            return "MENU_I6";

        return super.getShortCutCode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 outside custom mode opens the add-to-group screen with the loaded rows, or
        // asks the user to wait if none are loaded. Request 100 redraws the list. Any other code
        // installs the add-custom dialog listener.
        if (!config.getBoolean("Custom") && requestCode == 101) {
            if (mItemData == null) {
                ToastUtility.showMessage(context, messageProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "AddCustomList");

            Bundle dataBundle = new Bundle();
            dataBundle.putParcelableArrayList("ItemSet", mItemData);

            bundle.putBundle("Config", dataBundle);
            host.doFunctionEvent(bundle);
        }
        else if (requestCode == 100) {
            dataAdapter.notifyDataSetChanged();
        }else {
            AddCustomDialogUtility.setOnListener(activity, new AddCustomDialogUtility.AddCustomInteface() {
                @Override
                public void changeToAddCustomList(final ArrayList<STKItem> list) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AddCustomList");

                    Bundle dataBundle = new Bundle();
                    dataBundle.putParcelableArrayList("ItemSet", list);

                    bundle.putBundle("Config", dataBundle);
                    host.doFunctionEvent(bundle);
                }

                @Override
                public void showProgressBar() {
                    host.showProgressDialog();
                }

                @Override
                public void dismissProgressBar() {
                    host.dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Sets up the quote list: pull header params, column width, pull callbacks, scroll tracking
     * and adapter. It needs header from initPullRefreshLlayout first, and the adapter itself is
     * created later by SET_ADTAPTER.
     */
    private void setExpanableListView() {

        expandableListView = layout_2.findViewById(R.id.expanablelistview);
        expandableListView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) header.getLayoutParams());
        expandableListView.setColumnNameWidth(mColumnWidth);
        expandableListView.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {
            @Override
            public void onOpenLeftMenu() {

            }

            @Override
            public void onCloseHeader() {
                handler.sendEmptyMessage(PULL_DOWN_NOT_ENOUGH_TO_REFRESH);
            }

            @Override
            public void onCloseLeftMenu() {

            }

            @Override
            public void onFling(int x, int y, int x1, int y1, int xV, int yV, int fX, int fY, int mX, int mY) {

            }

            @Override
            public void onSliding(int diff_x) {

            }

            @Override
            public void onTouchDown(float x, float y) {

            }

            @Override
            public void onTouchUp(float x, float y) {

            }

            @Override
            public void onPulling(int pullingDistance, String str) {
                // Ignored during a refresh. The header grows by the negated pull distance: with
                // margin 40 and pullingDistance -10, both height and margin become 50. Values past
                // MAX_PULL_DOWN_DISTANCE are capped, and values at or below zero close the header.
                if (isRefreshing) return;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();
                params.height = params.bottomMargin + (-pullingDistance);
                params.bottomMargin = params.bottomMargin + (-pullingDistance);
                setRefreshStatus(str);
                if (params.bottomMargin > MAX_PULL_DOWN_DISTANCE) {
                    params.height = MAX_PULL_DOWN_DISTANCE;
                    params.bottomMargin = MAX_PULL_DOWN_DISTANCE;
                } else if (params.bottomMargin <= 0) {
                    params.height = 0;
                    params.bottomMargin = 0;
                }
            }

            @Override
            public void onRefreshing(int pullingDistance, String str) {
                // A refresh starts. The header is held at the given distance with the spinner
                // shown, and REFRESH ends it 3000 ms later.
                isRefreshing = true;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();
                params.height = pullingDistance;
                params.bottomMargin = pullingDistance;
                ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.VISIBLE);
                ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText(str);
                handler.sendEmptyMessageDelayed(REFRESH, 3000);
            }

            private void setRefreshStatus(String str) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();
                // Above the threshold, or between zero and the threshold, the header is visible
                // with the given text and no spinner. At zero or less it is hidden and its text
                // cleared.
                if (params.bottomMargin > PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE) {
                    header.setVisibility(View.VISIBLE);
                    ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText(str);
                } else if (params.bottomMargin <= 0) {
                    header.setVisibility(View.GONE);
                    ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText("");
                } else {
                    header.setVisibility(View.VISIBLE);
                    ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText(str);
                }
            }
        });
        expandableListView.setMaxPullDownDistance(MAX_PULL_DOWN_DISTANCE);
        expandableListView.setPullDownEnable(enablePullDown);

        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops (state 0) the first visible position is kept. The top
                // offset is taken on every state change, so RECOVERY_Y_POSITION can restore both.
                if (scrollState == 0) {
                    scrollYPos = expandableListView.getFirstVisiblePosition();
                }
                if(expandableListView!=null) {
                    View firstItemView = expandableListView.getChildAt(0);
                    scrollYTop = firstItemView != null ? firstItemView.getTop() : 0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //Not implement
            }
        });

        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);
        expandableListView.setOnGroupExpandListener(null);
        handler.sendEmptyMessage(SET_ADTAPTER);
    }

    /**
     * Shows the paging buttons. Both start disabled, and switchTopRightButtonStatus enables them
     * after the next reply, which prevents a second page request while one is out.
     */
    private void showUpDnPageLayout() {
        title.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);
        rightUpBtn = (DratetoButton) title.findViewWithTag("BtnZoomDown");
        rightUpBtn.getLayoutParams().width = (int) (UICalculator.getWidth(context) / 10f);
        rightUpBtn.setText(R.string.BtnPageUp);
        rightUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                // Paging drops the position snapshot and all pending messages, moves startIndex by
                // one page and requests that page.
                isOrignal = true;
                originalPositionList = null;
                --startIndex;
                handler.removeCallbacksAndMessages(null);
                sendTelegram();
            }
        });

        rightDnBtn = (DratetoButton) title.findViewWithTag("BtnZoomUp");
        rightDnBtn.getLayoutParams().width = (int) (UICalculator.getWidth(context) / 10f);
        rightDnBtn.setText(R.string.BtnPageDown);
        rightDnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                isOrignal = true;
                originalPositionList = null;
                ++startIndex;
                handler.removeCallbacksAndMessages(null);
                sendTelegram();
            }
        });

        rightUpBtn.setEnabled(false);
        rightDnBtn.setEnabled(false);
    }

    /**
     * Cycles the stored FinanceListMode 0 → 1 → 2 → 0, with any other stored value going to 0. It
     * then reopens FinanceListManager with the same config and Back false, so the new mode takes
     * effect.
     */
    private void switchFinanceListMode() {
        SharePreferenceManager sp = new SharePreferenceManager(context);
        sp.loadPreference();
        int mode = sp.getInt("FinanceListMode", 0);
        if (mode == 0) {
            sp.putInt("FinanceListMode", 1);
        } else if (mode == 1) {
            sp.putInt("FinanceListMode", 2);
        } else {
            sp.putInt("FinanceListMode", 0);
        }
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "FinanceListManager");
        if (config == null) {
            config = new Bundle();
        }
        config.putBoolean("Back", false);
        config.putBoolean("Custom", config.getBoolean("Custom",false));
        bundle.putBundle("Config", config);
        host.doFunctionEvent(bundle);
    }

    /**
     * Example with totalPage 3: page 0 enables only down, page 2 only up, and page 1 both. This
     * runs only when total exceeds len, so there are at least two pages.
     */
    private void switchTopRightButtonStatus() {
        if (startIndex == 0) {
            rightUpBtn.setEnabled(false);
            rightDnBtn.setEnabled(true);
        } else if (startIndex == totalPage - 1) {
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(false);
        } else {
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(true);
        }
    }
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		// Builds the view. It reads the international tab, inflates the layout, and loads either
		// the custom groups or the market settings. It then calls initScrollTitle, setActionBar,
		// initActionBar and setExpanableListView in that order; initActionBar uses the title view
		// that setActionBar inflates.
		isViewCreated = true;
		super.onCreateView(inflater, container, savedInstanceState);
		function.setBottomMenu();
		function.setBottomMenuEnable(true);
		
		isGlobal = false;
		isAmerica = false;
		hasChart = true;
		// International mode writes the tab's market code and name into config and sets the mode
		// flag for each of the three group codes.
		if (config.getBoolean("Internation", false)) {
			functionIDs = properties.getProperty("INTERNATIONAL_Code").split(",");
			menuNames = properties.getProperty("INTERNATIONAL_Name").split(",");
			config.putString("MarketType" , functionIDs[tabIndex]);
			config.putString("FunctionName", menuNames[tabIndex]);
			if(functionIDs[tabIndex].equals("0502")){
				isGlobal = true;
				internationalGroupCode = "0502";
			}else{
				isGlobal = false;
			}
			
			if(functionIDs[tabIndex].equals("0504")){
				isAmerica = true;
				internationalGroupCode = "0504";
			}else{
				isAmerica = false;
			}
			if(functionIDs[tabIndex].equals("0501")){
				comeFromeInternational = true;
				internationalGroupCode = "0501";
			}
		}
		
		// The column width is half the screen, for example 540 px on a 1080 px screen.
		mColumnWidth = (int) (UICalculator.getWidth(activity) / 2f);
		layout_2 = inflater.inflate(R.layout.fragment_finance_list_manager_big_quote_v3,container,false);
		initPullRefreshLlayout();
		layout_2.findViewById(R.id.finance_list_manager_main_layout).getLayoutParams().width = (int) (UICalculator.getWidth(activity));

		layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
			
		// In custom mode IS_CUSTOM stays set until onDestroyView, the rows are built, and the
		// group names and ids are loaded before initScrollTitle needs them.
		if(config.getBoolean("Custom", false)) {
			AppInfo.info.putBoolean("IS_CUSTOM",true);
			
			setDefaultData();
			mCustomGroupName = CustomStockUtilityV2.getListNameTable(activity , EnumSet.CustomListType.ALL);
			ArrayList<String> list = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
			mGidArray = list.toArray(new String[list.size()]);
			// The sound player runs only in custom mode.
			if (mSoundPlay != null)
				mSoundPlay.start();
		}else{
			
			function.showProgressDialog();
			
			//國際股市自選
			if(isGlobal){
				// Each international mode reads its own stored lists. A stored null leaves the
				// arrays unset, so queryTW keeps all items.
				orignalInternationalList = DBUtility.loadData(activity, "CUSTOMERINTERNATIONLIST");
				showInternationalList = DBUtility.loadData(activity, "SHOWINTERNATIONLIST");
				
				if(orignalInternationalList !=null){
					mOriginalInternational = orignalInternationalList.split(",");
				}
				if(showInternationalList !=null){
					mShowInternational = showInternationalList.split(",");
				}
			}else if(comeFromeInternational) {
				orignalInternationalList = DBUtility.loadData(activity, "CUSTOMERINTERNATIONLIST0501");
				showInternationalList = DBUtility.loadData(activity, "SHOWINTERNATIONLIST0501");
				
				if(orignalInternationalList !=null){
					mOriginalInternational = orignalInternationalList.split(",");
				}
				if(showInternationalList !=null){
					mShowInternational = showInternationalList.split(",");
				}
			}else if(isAmerica){
				orignalInternationalList = DBUtility.loadData(activity, "CUSTOMERINTERNATIONLIST0504");
				showInternationalList = DBUtility.loadData(activity, "SHOWINTERNATIONLIST0504");
				
				if(orignalInternationalList !=null){
					mOriginalInternational = orignalInternationalList.split(",");
				}
				if(showInternationalList !=null){
					mShowInternational = showInternationalList.split(",");
				}
			}
			
			// Market list rows start empty each time the view is built.
			if (mItemData == null)
				mItemData = new ArrayList<STKItem>();
			if (mItemData.size() > 0)
				mItemData.clear();
			if (config.containsKey("MarketType")) {
				try {
					marketType = config.getString("MarketType");
				}
				catch(Exception ex) {
					marketType = (String) config.get("MarketType");
				}
			}
			if(config.containsKey("isOverSea")){
				isOverSea = config.getBoolean("isOverSea");
			}
			// CROSS_EXCHANGE_DEFAULT_SWITCH enables the cross-exchange button, and a missing value
			// means off.
			String strCrossType = null;
			try {
				strCrossType = (String) properties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
			}
			catch(Exception ex) {
				strCrossType = properties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
			}
			if (strCrossType == null) {
				useCrossExchange = false;
			}
			else
				useCrossExchange = Boolean.parseBoolean(strCrossType);
			
			function.showProgressDialog();
			
		}
		// Boolean.parseBoolean gives true only for "true" in any letter case, so a missing setting
		// makes the price line flash.
		String strFlashingNameColumn = DBUtility.loadData(activity, "FlashingItemNameSetting");
		try {
			flashingNameColumn = Boolean.parseBoolean(strFlashingNameColumn);
		}
		catch(Exception ex) {
			flashingNameColumn = false;
		}

		initScrollTitle();
		setActionBar(inflater, container);
		initActionBar();
		setExpanableListView();	
		
		// The group picker is built once per fragment and reused.
		if(config.getBoolean("Custom", false)) {
			if (listviewCustomGroup == null) {
				listviewCustomGroup = new ExpandableListView(activity);
				adapterTitle = new AdapterTitle();
				listviewCustomGroup.setGroupIndicator(null);
				listviewCustomGroup.setOnGroupClickListener(mGroupClickListener);
				listviewCustomGroup.setCacheColorHint(0);
				listviewCustomGroup.setOnGroupExpandListener(null);
				listviewCustomGroup
				.setOnChildClickListener(mCustomGroupChildListener);
				listviewCustomGroup.setChildDivider(new ColorDrawable(
						Color.LTGRAY));
				listviewCustomGroup.setAdapter(adapterTitle);
				listviewCustomGroup.setBackgroundColor(Color.WHITE);
				if (alertDialog == null)
					alertDialog = (DratetoDialog) DialogUtility
					.showCustomAlertDialog(activity)
					.setView(listviewCustomGroup)
					.setNegativeButton(
							messageProperties.getProperty("BACK", ""), null).create();
			}
		}
		//如果是MTK的話需要有自選股環境,VIDEO開關要為true
		if(CommonInfo.prodID.equalsIgnoreCase("MTK") && config.getBoolean("Custom") && CommonInfo.VideoShow){
			VideoUtility.getInstance().ShowVideoView(activity);
		}
		// Restores the saved scroll position once the new list is set up.
		handler.sendEmptyMessage(RECOVERY_Y_POSITION);
		return layout_2;
	}

	@Override
	public void onDestroyView() {
		// Tears down the view. Sound stops, IS_CUSTOM is cleared, pushes and the push observer are
		// removed, every handler is emptied and the batch flags go back to NO, so a returning view
		// starts from a new query.
		super.onDestroyView();
		function.switchDelayHint(false);
		mIsChangeStockDetail = false;
		if (config.getBoolean("Custom")) {
			CommonInfo.isSoundSettingChanged = false;
			if (mSoundPlay != null) {
				mSoundPlay.stop();
				mSoundPlay.setData(null);
			}
			if (mSoundData != null)
				mSoundData.clear();
		}
		AppInfo.info.putBoolean("IS_CUSTOM", false);
		deregisterMarketProduct();
		NetworkManager.getInstance().removeObserver(callbackPush);
		handlerSmallNcData.removeCallbacksAndMessages(null);
		timeHandler.removeCallbacksAndMessages(null);
		if (smallNC_stkitem != null) {
			smallNC_stkitem.clear();
		}
		callBackCustomListHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
		handlerData.removeCallbacksAndMessages(null);
		handlerQueryData.removeCallbacksAndMessages(null);
		handlerSmallNcData.removeCallbacksAndMessages(null);
		isItemClicked = true;
		isOrignal=true;
		if(matketStocks!=null){
			for (int i = 0; i < matketStocks.length; i++) {
				matketStocks[i][2] = "NO";
			}
		}
		isEditButtomCanClick = true;
		function.dismissProgressDialog();

	}
	
	@Override
	public void onDetach() {
		// The batch flags go back to NO, so a new attach gathers sound data again.
		super.onDetach();
		if(matketStocks!=null){
			for (int i = 0; i < matketStocks.length; i++) {
				matketStocks[i][2] = "NO";
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key stops pushes and every timer before leaving, so no message runs against a
		// view that is gone.
		switch ( keyCode ){
			case KeyEvent.KEYCODE_BACK :
				deregisterMarketProduct();
				handler.removeCallbacksAndMessages(null);
				handlerData.removeCallbacksAndMessages(null);
				handlerQueryData.removeCallbacksAndMessages(null);
				handlerSmallNcData.removeCallbacksAndMessages(null);
				timeHandler.removeCallbacksAndMessages(null);
				goBack();
				return true;
				
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		// Pending chart updates are dropped while paused. timeHandler keeps its schedule, so chart
		// queries carry on through it.
		super.onPause();
		if(handlerSmallNcData.hasMessages(0)){
			handlerSmallNcData.removeMessages(0);
		}
		handlerSmallNcData.removeCallbacksAndMessages(null);
		if(smallNC_stkitem != null){
			smallNC_stkitem.clear();
		}
		if(mIsChangeStockDetail){
		} else {
			VideoUtility.getInstance().VideoOnResume(false);
		}
	}



	@Override
	public void onResume() {
		// Each resume sends the mode's request again, for market lists only when the market's
		// server is connected, and refreshes the tips views.
		super.onResume();
		
		VideoUtility.getInstance().VideoOnResume(true);
		if (config.getBoolean("Custom", false))
			sendTelegram();
		else if (marketType != null) {
			if (isOverSea && NetworkManager.getInstance().isConnect("E"))
				sendTelegram();
			else if (NetworkManager.getInstance()
					.isConnect(PublishTelegram.getInstance().getServerNameFromMarketType(marketType, true)))
				sendTelegram();
		}
		if (TradeImpl.accInfo.getTendyInfo())
			if(config.getBoolean("Custom", false)){
				initTendyView();
			}
		tipsViewList = new ArrayList<View>();
		tipsViewList.add(0,title.findViewById(R.id.left));
		tipsViewList.add(1,layout_2.findViewById(R.id.finance_list_manager_header_group));
		checkTips("FinanceListManagerBigQuoteV3");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the restore in onCreate.
		super.onSaveInstanceState(outState);
		
		outState.putBundle("PositionTW", mPositionTW);
		outState.putBundle("mCustomItemData", mCustomItemData);
		outState.putBundle("Position", mPosition);
		outState.putSerializable("SoundData", mSoundData);
		outState.putBoolean("isScrollTo", isScrollTo);
		outState.putInt("scrollYPos", scrollYPos);
		outState.putInt("scrollYTop", scrollYTop);
		outState.putBoolean("enablePullDown", enablePullDown);
		outState.putInt("titleTapCount", titleTapCount);
		outState.putInt("total", total);
		outState.putInt("count", count);
		outState.putInt("len", len);
		outState.putInt("startIndex", startIndex);
		outState.putInt("totalPage", totalPage);
		outState.putBoolean("isUSQuote", isUSQuote);
		if(ncData != null){
			outState.putParcelable("NcData", ncData);
		}
		outState.putParcelableArrayList("ncDatas", ncDatas);
	}
	

	/**
	 * Handles a tap on a strip title. Custom mode switches group in place, while hot and
	 * international modes reopen FinanceListManager with a new config.
	 */
	public boolean onTitleClick(int index) {
		if(smallNC_stkitem !=null ){
			smallNC_stkitem.clear();
		}
		if (config.getBoolean("Custom", false)) {
			canPush = false;
			gid = mGidArray[index];
			DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_"
					+ CommonInfo.uniqueID, gid);
			((TextView) title.findViewById(R.id.text)).setText(mCustomGroupName
					.getString(gid));
			SharePreferenceManager sp = new SharePreferenceManager(activity);
			sp.loadPreference();
			// Saves an estimated strip offset: group name length × (index − 1) × the 14-unit
			// width. Example: a 6-character name at index 3 with 14 px gives 6 × 2 × 14 = 168 px.
			// Index 0 saves 0.
			if(index == 0){
				sp.putInt(SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X , 0);
			}else{
				sp.putInt(SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X , 
						(int)(mCustomGroupName.getString(gid).length()*(index-1)*(UICalculator.getRatioWidth(activity, 14))));
			}
			mPositionList = CustomStockUtilityV3.getCustomList(activity).getStringArray(gid);
			originalPositionList = CustomStockUtilityV3.getCustomList(activity).getStringArray(gid);
			enablePullDown = false;
			expandableListView.setPullDownEnable(enablePullDown);
			setDefaultData();
			queryCustomStock(true);
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		} else if(config.getBoolean("Hot",false)){
			tabID = config.getString("HotTab");
			Bundle data = new Bundle();
			data.putString("FunctionType", "EventManager");
			hotCodes = properties.getProperty("HOT_SUB_Code").split(",");
			hotNames = properties.getProperty("HOT_SUB_Name").split(",");
			Bundle config = new Bundle();
			// The market type is HT plus the hot tab plus the sub code, so tab T with code C gives
			// "HTTC".
			config.putString("MarketType", "HT" + tabID + hotCodes[index] );
			config.putString("FunctionName", hotNames[index ]);
			config.putString("HotTab", tabID);
			config.putBoolean("Hot", true);
			data.putString("FunctionEvent" , "FinanceListManager");
			data.putBundle("Config" , config);
			config.putBoolean("Back", false);
			function.doFunctionEvent(data);
		
		}else{
			// The chosen tab index is stored, the tabs are recoloured and the function is reopened
			// for the tab's market code. Code "0502" also sets Global.
			tabIndex = index;
			SharePreferenceManager sp = new SharePreferenceManager(activity);
			sp.loadPreference();
			sp.putInt("INTERNATION_TAB_INDEX", tabIndex);
			for(int i=0;i<menuNames.length;i++){
				if(i==index){
					((TextView)layout_2.findViewWithTag("tabindex1"+i)).setTextColor(SELECTED_TITLE_COLOR);
					layout_2.findViewWithTag("tabindex2"+i).setVisibility(View.VISIBLE);
				}else{
					((TextView)layout_2.findViewWithTag("tabindex1"+i)).setTextColor(COLUMN_TITLE_TEXT_COLOR);
					layout_2.findViewWithTag("tabindex2"+i).setVisibility(View.INVISIBLE);
				}
			}
			
			function.showProgressDialog();
			
			Bundle data = new Bundle();
			data.putString("FunctionType", "EventManager");
			Bundle config = new Bundle();
		
			config.putString("MarketType", functionIDs[tabIndex]);
			config.putString("FunctionName", menuNames[index]);
			config.putBoolean("Internation", true);
			config.putInt("tabIndex", tabIndex);
					
			if(functionIDs[index].equals("0502")){
				config.putBoolean("Global", true);
			}
			data.putString("FunctionEvent" , "FinanceListManager");
			config.putBoolean("Back", false);
			data.putBundle("Config" , config);
			function.doFunctionEvent(data);
			
			
		}
		return true;
	}
	
	/**
	 * Reply to the server request that stores a custom group without one stock. On success it
	 * turns off the stock's sound, forgets its push record, and posts DELETE_THIS_ITEM with the
	 * item name, new stock string, group id and GSN. Failure codes do nothing.
	 */
	public class SetGSTKSCallback implements ICallback {
		private STKItem item;
		private String gstks;
		private String gsn;

		public SetGSTKSCallback(String gstks, String gsn, STKItem item) {
			this.gstks = gstks;
			this.gsn = gsn;
			this.item = item;
		}

		@Override
		public void callback(TelegramData td) {
			if (td.peterCode == 0 && td.gatewayCode == 0) {
				if (config.getBoolean("Custom")) {
					STKItem soundItem = (STKItem) mCustomItemData.getParcelable(mPositionList[mPosition.getInt(item.code)]);
					soundItem.soundOn = false;
					if (mSoundPlay != null) {
						mSoundPlay.updateData(mPosition.getInt(item.code),soundItem);
					}
				}
				if(smallNC_stkitem != null){
					smallNC_stkitem.remove(((STKItem) mCustomItemData.getParcelable(mPositionList[mPosition.getInt(item.code)])).code);
				}
				String[] params = new String[] { item.name, gstks, gid };
				Message msg = new Message();
				msg.what = DELETE_THIS_ITEM;
				msg.obj = params;
				Bundle b = new Bundle();
				b.putString("GSN", gsn);
				msg.setData(b);
				callBackCustomListHandler.sendMessage(msg);
				
			}
			
		}
		/**
		 * On timeout the dialog closes and an alert is shown; local data is unchanged.
		 */
		@Override
		public void callbackTimeout() {
			function.dismissProgressDialog();
			DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
			
		}
	}
	@Override
	public boolean isNeedChangeAddStockPage() {
		return true;
	}

    /**
     * Views of one alert child row.
     */
    private class ViewAlertHolder {
        DratetoTextView alertName;
        DratetoTextView alertStatus;
        DratetoTextView alertDate;
    }

    /**
     * Long-press menu for one stock row. CUSTOM_DELETE removes the stock from the current group
     * and sends the new list to the server; other choices go to Utility.CommonMenuAction. Setting
     * ENABLE_LONGCLICK_SUBMENU to N turns the menu off while still consuming the press.
     */
    class OnSTKLongClickListener implements View.OnLongClickListener {
        STKItem stockItem;
        ImageView anchorView;
        private String gsn = "";
        private int groupPosition;

        public OnSTKLongClickListener(STKItem stockItem, ImageView anchorView, int groupPosition) {
            this.stockItem = stockItem;
            this.anchorView = anchorView;
            this.groupPosition = groupPosition;
        }

        @Override
        public boolean onLongClick(View v) {
            if (configProps.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) {
                return true;
            }
            DratetoPopwindow.getCommonMenu(ownerActivity, stockItem, ownerFunction, configArgs);
            DratetoPopwindow.setCommonMenuListener(new CommonMenuInterface() {
                @Override
                public void onClickCallBack(String type, int position) {

                    if (type.equals("CUSTOM_DELETE")) {
                        /* get old stocks */
                        String tempFullGstks;
                        StringBuilder converedEachStocks = new StringBuilder("");
                        // Builds the remaining codes with a trailing comma: deleting B from group
                        // A, B, C gives "A,C,".
                        String[] eachStocks = CustomStockUtilityV3.getStockCodeArray(ownerActivity, gid);
                        /* get new stocks */
                        for (String eachStockCode : eachStocks) {
                            if (!eachStockCode.equals(stockItem.code)) {
                                converedEachStocks.append(eachStockCode).append(",");
                            }
                        }
                        tempFullGstks = CustomStockUtilityV3.editSTK(ownerActivity, gid, converedEachStocks.toString());
                        ownerFunction.showProgressDialog();
                        // gsn is a time stamp from the phone clock, adjusted by the network
                        // margin.
                        gsn = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);

                        StringBuilder gname = new StringBuilder();
                        // When group names can be edited, they are joined with '@', each followed
                        // by one.
                        if (CustomStockUtilityV3.isEditMtkGroupName(ownerActivity)) {
                            eachGroupName = CustomStockUtilityV3.getCustomStockData(ownerActivity).getCustomGroupName(false).split("@");

                            for (String groupName : eachGroupName) {
                                gname.append(groupName).append("@");
                            }
                        } else {
                            gname.append("");
                        }

                        String isOptionOpen;
                        boolean isOpenSkipCustomGroupName = ownerActivity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isTrade;
                        fullGstks = Utility.getTrueGstks(isOpenSkipCustomGroupName, tempFullGstks, gname.toString());
                        // A non-null result from TradeImpl replaces both stock strings.
                        isOptionOpen = TradeImpl.other.getFullGstks(fullGstks);
                        if (isOptionOpen != null) {
                            fullGstks = isOptionOpen;
                            tempFullGstks = isOptionOpen;
                        }


                        // The reply is handled by SetGSTKSCallback, which carries the stock string
                        // and gsn for saving.
                        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().setGSTKS(outerFragment().ownerActivity, CommonInfo.prodID, gsn, fullGstks, CustomStockUtilityV3.getDelStock(ownerActivity, gid, stockItem.code)),
                                new SetGSTKSCallback(tempFullGstks, gsn, stockItem));

                    } else {
                        Utility.CommonMenuAction(ownerActivity, gid, type, groupPosition, configArgs, mPositionList, mCustomItemData, mItemData, ownerFunction, stockItem, anchorView);
                    }

                }
            });
            // After a stock is added to a group, the strip title at that position shows its new
            // count as name(count/limit).
            BaseCommonAddCustomView.setOnAddCustomListener(new CommonAddCustomInterface() {
                @Override
                public void onAddCustomFinished(String newGid, int position, STKItem newItem, String stockCount, String gp) {
                    if (configArgs.getBoolean("Custom", false)) {
                        ((TextView) scrollViewLinearlayout.findViewWithTag("Custom" + position)).setText(mCustomGroupName.getString(mGidArray[position]) + "(" + stockCount + "/" + gp + ")");
                    }
                }
            });

            return true;
        }

        final FinanceListManagerBigQuoteV3 outerFragment() {
            return FinanceListManagerBigQuoteV3.this;
        }
    }


    /**
     * Adapter of the group picker: one header group with fixed text and five children, with child
     * i showing the name of mGidArray[i]. mGidArray must hold at least five ids.
     */
    private class AdapterTitle extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mCustomGroupName.getString(mGidArray[childPosition]);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ownerActivity.getLayoutInflater().inflate(R.layout.list_finance_list_manager_group, parent, false);
                ((TextView) convertView.findViewWithTag("Text")).setTextColor(0xff000000);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(ownerActivity, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text")).setText((String) getChild(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 5;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ownerActivity.getLayoutInflater().inflate(R.layout.list_finance_list_manager_group, parent, false);
                ((TextView) convertView.findViewWithTag("Text")).setBackgroundResource(android.R.drawable.title_bar);
                ((TextView) convertView.findViewWithTag("Text")).setTextColor(0xffffffff);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(ownerActivity, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text")).setText("自選群組選單");
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


    /**
     * Adapter of the quote list. Groups are stocks, and in custom mode the children are that
     * stock's pushed alerts from PUSH_DATA. getGroupView binds every row part and tags each view
     * with the row index, which the push handlers compare before drawing into a view that may have
     * been recycled.
     */
    private class CustomAdapter extends BaseExpandableListAdapter {
        private final int ITEM_HEIGHT = 80;
        private final int DEAL_TEXT_SIZE = 32;
        private final int OTHER_TEXT_SIZE = 16;
        private final int ICON_SIZE = 12;
        private final int INOUTBAR_HEIGHT = 3;
        private final int FLASH_LINE_HEIGHT = 2;
        private ArrayList<NCData> ncDatas;

        private ArrayList<STKItem> customAdapterItemData;

        /**
         * Returns null when no chart data has been set; otherwise the entry at the row index.
         */
        private NCData getNCData(int postion) {
            if (ncDatas == null || ncDatas.isEmpty()) {
                return null;
            }

            return ncDatas.get(postion);
        }

        /**
         * Opens stock detail with all rows and the tapped index. isItemClicked stays false
         * afterwards, blocking further taps until it is reset, and an item with an error does not
         * open.
         */
        private void itemClick(int groupPosition) {

            if (isItemClicked) {
                isItemClicked = false;
                if (((STKItem) dataAdapter.getGroup(groupPosition)).error != null) {
                    isItemClicked = true;
                } else {

                    Bundle eventMapping = new Bundle();
                    eventMapping.putString("FunctionType", "EventManager");
                    eventMapping.putString("FunctionEvent", "StockDetail");

                    Bundle item = new Bundle();
                    // In custom mode the item list is built in row order from mCustomItemData.
                    if (configArgs.getBoolean("Custom", false)) {
                        ArrayList<STKItem> newItem = new ArrayList<>();
                        for (String group : mPositionList) {
                            STKItem stk = mCustomItemData.getParcelable(group);
                            newItem.add(stk);
                        }
                        item.putParcelableArrayList("ItemSet", newItem);
                        item.putBoolean("Custom", true);
                    } else {
                        item.putParcelableArrayList("ItemSet", mItemData);
                    }
                    item.putInt("ItemPosition", groupPosition);
                    eventMapping.putBundle("Config", item);

                    ownerFunction.doFunctionEvent(eventMapping);
                }

            }
        }

        /**
         * The row's action icon is the menu anchor when the row index is in the visible range;
         * otherwise a detached ImageView is used.
         */
        private void itemLongClick(ViewDataHolder viewHolder, int groupPosition) {
            ImageView anchorView = null;

            if (groupPosition >= expandableListView.getFirstVisiblePosition() && groupPosition < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
                anchorView = viewHolder.actionIcon;
            } else {
                anchorView = new ImageView(ownerActivity);
            }

            new OnSTKLongClickListener((STKItem) dataAdapter.getGroup(groupPosition), anchorView, groupPosition).onLongClick(anchorView);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Alert bundle for a child. It relies on getChildrenCount having found a list for this
            // code.
            return AppInfo.info.getBundle("PUSH_DATA").getParcelableArrayList(mPositionList[groupPosition]).get(childPosition);
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewAlertHolder viewHolder = null;
            Bundle data = (Bundle) getChild(groupPosition, childPosition);
            if (convertView == null) {
                convertView = ownerActivity.getLayoutInflater().inflate(R.layout.list_item_alert_v2, parent, false);
                convertView.setBackgroundResource(android.R.drawable.list_selector_background);

                viewHolder = new ViewAlertHolder();
                viewHolder.alertName = (DratetoTextView) convertView.findViewById(R.id.text_alert_name);
                viewHolder.alertName.setGravity(Gravity.CENTER);
                viewHolder.alertName.setTextSize(UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)));
                viewHolder.alertName.setTextColor(SkinUtility.getColor(SkinKey.Z16));
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.alertName.getLayoutParams();
                // The alert name width is 1.25 columns minus the delete icon, for example 675 px
                // minus the icon for 540 px columns.
                lp.width = (int) (mColumnWidth * 1.25 - UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(
                        R.integer.list_Alert_Pic_size)));
                lp.height = (int) UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_data_height));
                viewHolder.alertName.setLayoutParams(lp);


                RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams) ((ImageView) convertView.findViewById(R.id.ic_alert_delete)).getLayoutParams();
                imgLp.width = (int) UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_Alert_Pic_size));
                imgLp.height = (int) UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_Alert_Pic_size));
                ((ImageView) convertView.findViewById(R.id.ic_alert_delete)).setLayoutParams(imgLp);

                viewHolder.alertStatus = (DratetoTextView) convertView.findViewById(R.id.text_alert_status);
                viewHolder.alertStatus.setGravity(Gravity.LEFT);
                viewHolder.alertStatus.setTextSize(UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)));
                viewHolder.alertStatus.setTextColor(SkinUtility.getColor(SkinKey.Z16));
                LinearLayout.LayoutParams lp0 = (LinearLayout.LayoutParams) viewHolder.alertStatus.getLayoutParams();
                lp0.width = (int) (mColumnWidth * 2.75);
                lp0.height = (int) UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_data_height));
                viewHolder.alertStatus.setLayoutParams(lp0);

                viewHolder.alertDate = (DratetoTextView) convertView.findViewById(R.id.text_alert_date);
                viewHolder.alertDate.setGravity(Gravity.LEFT);
                viewHolder.alertDate.setTextSize(UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)));
                viewHolder.alertDate.setTextColor(SkinUtility.getColor(SkinKey.Z16));
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) viewHolder.alertStatus.getLayoutParams();
                lp1.width = (int) (mColumnWidth * 2.75);
                lp1.height = (int) UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_data_height));
                viewHolder.alertDate.setLayoutParams(lp1);

                convertView.setLayoutParams(new AbsListView.LayoutParams((int) UICalculator.getWidth(ownerActivity), (int) UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_data_height))));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewAlertHolder) convertView.getTag();
            }
            // The tags group_child identify the alert row.
            viewHolder.alertName.setTag(groupPosition + "_" + childPosition);
            viewHolder.alertStatus.setTag(groupPosition + "_" + childPosition);

            viewHolder.alertName.setText("");
            viewHolder.alertName.invalidate();

            viewHolder.alertStatus.setText("");
            viewHolder.alertStatus.invalidate();


            viewHolder.alertName.setText(Utility.getCATName(ownerActivity, data.getString("TYPE")));
            viewHolder.alertName.invalidate();

            convertView.findViewById(R.id.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
            // Tapping the name area deletes this alert through the handler, and tapping the text
            // opens it.
            convertView.findViewById(R.id.alert_name_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = HANDLER_DELETE_ALERT_DATA;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    handler.sendMessage(msg);
                }
            });

            convertView.findViewById(R.id.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);
            String content = data.getString("MESSAGE");
            viewHolder.alertStatus.setText(String.format("%s", content));

            // The date is shown as MONTH/DAY HOUR:MINUTE:SECOND from the stored strings as they
            // are.
            String date = String.format("%s/%s %s:%s:%s", data.getString("MONTH"), data.getString("DAY"), data.getString("HOUR"), data.getString("MINUTE"), data.getString("SECOND"));
            viewHolder.alertDate.setText(date);

            convertView.findViewById(R.id.text_alert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = HANDLER_CLICK_ALERT_DATA;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    handler.sendMessage(msg);
                }
            });

            viewHolder.alertStatus.invalidate();

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Alerts show only in custom mode, and only for codes that have a list in PUSH_DATA.
            if (configArgs.getBoolean("Custom", false)) {

                Bundle mPushData = AppInfo.info.getBundle("PUSH_DATA");
                if (mPushData != null) {
                    ArrayList<Bundle> data = mPushData.getParcelableArrayList(mPositionList[groupPosition]);
                    if (data != null)
                        return data.size();
                }

            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {

            // Row order follows mPositionList in custom mode and the reply list otherwise.
            if (configArgs.getBoolean("Custom", false)) {
                return mCustomItemData == null ? new Bundle() : mCustomItemData.getParcelable(mPositionList[groupPosition]);
            } else {
                return customAdapterItemData == null ? new STKItem() : customAdapterItemData.get(groupPosition);
            }
        }

        @Override
        public int getGroupCount() {
            // The custom row count is the number of distinct codes stored.
            if (configArgs.getBoolean("Custom", false)) {
                return mCustomItemData != null ? mCustomItemData.size() : 0;
            } else {
                return customAdapterItemData != null ? customAdapterItemData.size() : 0;
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
            // Binds one stock row. A new view gets its sizes and holder once. Every bind then sets
            // the click listeners for this index, retags all parts, and clears the error, delay
            // and flash state left by earlier rows. It then draws the name, state, in/out bar,
            // sound icon, prices and chart, or shows the error text instead of the chart.
            ViewDataHolder holder;
            final STKItem item = (STKItem) getGroup(position);

            if (convertView == null) {

                convertView = activity.getLayoutInflater().inflate(R.layout.list_item_big_quote_v3, parent, false);
                holder = new ViewDataHolder();

                convertView.findViewById(R.id.left_name).getLayoutParams().width = mColumnWidth;
                convertView.findViewById(R.id.left_name).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 80);

                holder.beforeMatchLayout = (LinearLayout) convertView.findViewById(R.id.view_before_match);
                holder.kBar = (KBar) convertView.findViewById(R.id.view_kbar);
                holder.inOutBar = (InOutBar) convertView.findViewById(R.id.view_inoutbar);
                holder.textBg = (TextView) convertView.findViewById(R.id.text_bg);
                holder.textName = (DratetoTextView) convertView.findViewById(R.id.text_name);
                holder.textName.setStkItemKey("NAME");
                holder.textName.setGravity(Gravity.LEFT);
                holder.textName.setIsOneLineName(true);
                holder.textName.setTextSize(UICalculator.getRatioWidth(activity, 16));
                holder.textNameSub1 = (TextView) convertView.findViewById(R.id.text_name_sub_1);
                holder.textNameSub2 = (TextView) convertView.findViewById(R.id.text_name_sub_2);
                //語音icon
                holder.imageHorn = (ImageView) convertView.findViewById(R.id.image_horn);

                holder.imageProductStates1 = (ImageView) convertView.findViewById(R.id.image_product_states_1);
                holder.imageProductStates2 = (ImageView) convertView.findViewById(R.id.image_product_states_2);
                //icon size,
                RelativeLayout.LayoutParams volume_layout = (RelativeLayout.LayoutParams) holder.imageHorn.getLayoutParams();
                volume_layout.width = (int) UICalculator.getRatioWidth(activity, 12);
                volume_layout.height = (int) UICalculator.getRatioWidth(activity, 12);
                holder.imageHorn.setLayoutParams(volume_layout);
                RelativeLayout.LayoutParams productstateLayout1 = (RelativeLayout.LayoutParams) holder.imageProductStates1.getLayoutParams();
                productstateLayout1.width = (int) UICalculator.getRatioWidth(activity, 12);
                productstateLayout1.height = (int) UICalculator.getRatioWidth(activity, 12);
                holder.imageProductStates1.setLayoutParams(productstateLayout1);
                RelativeLayout.LayoutParams productstateLayout2 = (RelativeLayout.LayoutParams) holder.imageProductStates2.getLayoutParams();
                productstateLayout2.width = (int) UICalculator.getRatioWidth(activity, 12);
                productstateLayout2.height = (int) UICalculator.getRatioWidth(activity, 12);
                holder.imageProductStates2.setLayoutParams(productstateLayout2);
                //icon size, end
                if (onStockDescriptionTagSetting) {
                    // Icon visibility follows the description-tag setting at the time the holder
                    // is made.
                    holder.imageHorn.setVisibility(View.VISIBLE);
                    holder.imageProductStates1.setVisibility(View.VISIBLE);
                    holder.imageProductStates2.setVisibility(View.VISIBLE);
                } else {
                    holder.imageHorn.setVisibility(View.INVISIBLE);
                    holder.imageProductStates1.setVisibility(View.INVISIBLE);
                    holder.imageProductStates2.setVisibility(View.INVISIBLE);
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.textName.getLayoutParams();
                lp.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 24);
                lp.height = (int) UICalculator.getRatioWidth(activity, 20) - (int) UICalculator.getRatioWidth(activity, 3);
                holder.textName.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.view_name).getLayoutParams();
                lp.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 24);
                lp.height = (int) UICalculator.getRatioWidth(activity, 20) - (int) UICalculator.getRatioWidth(activity, 3);
                convertView.findViewById(R.id.view_name).setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.text_name_sub_layout).getLayoutParams();
                lp.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
                lp.height = (int) UICalculator.getRatioWidth(activity, 20) - (int) UICalculator.getRatioWidth(activity, 3);
                convertView.findViewById(R.id.text_name_sub_layout).setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) holder.inOutBar.getLayoutParams();
                lp.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
                holder.inOutBar.setLayoutParams(lp);

                holder.dealPrice = (DratetoTextView) convertView.findViewById(R.id.deal_price);
                holder.dealPrice.setStkItemKey("DEAL");
                holder.dealPrice.setGravity(Gravity.CENTER);
                holder.dealPrice.getLayoutParams().width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 24);
                holder.dealPrice.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 40) - UICalculator.getRatioWidth(activity, 3));

                holder.dealPriceLine = (TextView) convertView.findViewById(R.id.deal_price_line);
                holder.dealPriceLine.getLayoutParams().width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 24);
                holder.dealPriceLine.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 2);

                holder.upDownValue = (DratetoTextView) convertView.findViewById(R.id.up_down_value);
                holder.upDownValue.setStkItemKey("UPDN_PRICE");
                holder.upDownValue.setGravity(Gravity.LEFT);
                holder.upDownValue.setTextSize(UICalculator.getRatioWidth(activity, 16));
                holder.upDownValue.setIsShowUpDnArrow(true);
                holder.upDownValue.getLayoutParams().width = (int) (mColumnWidth / 2 - UICalculator.getRatioWidth(activity, 12));
                holder.upDownValue.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 20) - UICalculator.getRatioWidth(activity, 3));

                holder.range = (DratetoTextView) convertView.findViewById(R.id.range);
                holder.range.setStkItemKey("RANGE");
                holder.range.setGravity(Gravity.RIGHT);
                holder.range.setTextSize(UICalculator.getRatioWidth(activity, 16));
                holder.range.setIsShowLeftRightRect(true);
                holder.range.getLayoutParams().width = (int) (mColumnWidth / 2 - UICalculator.getRatioWidth(activity, 12));
                holder.range.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);

                holder.diagramLayout = (RelativeLayout) convertView.findViewById(R.id.diagram_layout);
                holder.diagramLayout.getLayoutParams().width = mColumnWidth;
                holder.diagramLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 80);

                holder.diagramBigNC = (DiagramBigNC) convertView.findViewById(R.id.diagram_big_nc);
                holder.diagramBigNC.setShowMaxMin(configProperties.getProperty("SHOW_DIAGRAM_MAX_MIN", "Y").equals("Y"));
                holder.diagramBigNC.setLineWidth(UICalculator.getRatioWidth(activity, 1));
                holder.diagramBigNC.setTextSize(UICalculator.getRatioWidth(activity, 6));
                holder.diagramBigNC.setEmptyTextSize(UICalculator.getRatioWidth(activity, 6));
                holder.diagramBigNC.setTimeTextColor(SkinUtility.getColor(SkinKey.A04));
                holder.diagramBigNC.setItem(null);
                holder.diagramBigNC.setNCData(null);

                holder.textDelayBubble = (TextView) convertView.findViewById(R.id.text_delay_bubble);
                //訊息背影大小
                holder.textDelayBubble.getLayoutParams().width = (int) (UICalculator.getWidth(activity)/4f*3f/4f);
                holder.textDelayBubble.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 80)*3/4;
                holder.textError = (TextView) convertView.findViewById(R.id.text_error);
                holder.textError.getLayoutParams().width = mColumnWidth;

                // Alias fields point to the same views, for the push handlers.
                holder.bgText = holder.textBg;
                holder.nameText = holder.textName;
                holder.changeText = holder.textNameSub1;
                holder.changeText2 = holder.textNameSub2;
                holder.arrowIcon = holder.imageProductStates1;
                holder.badgeIconView = holder.imageProductStates2;
                holder.amountText = holder.dealPriceLine;
                holder.dealPriceText = holder.dealPrice;
                holder.highText = holder.upDownValue;
                holder.lowText = holder.range;
                holder.diagram = holder.diagramBigNC;
                holder.delayBubbleText = holder.textDelayBubble;

                convertView.setTag(holder);


            } else {
                holder = (ViewDataHolder) convertView.getTag();
            }

            // Listeners are replaced on every bind so they capture this row's index.
            convertView.setId(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(position);
                }
            });
            holder.diagramBigNC.setOnSingleClick(new DiagramNC.OnSingleClick() {
                @Override
                public void onClick() {
                    itemClick(position);
                }
            });
            holder.diagramBigNC.setOnLongClick(new DiagramNC.OnLongClick() {
                @Override
                public void onLongClick(View v) {
                    itemLongClick(holder, position);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClick(holder, position);
                    return true;
                }
            });
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            // Tags carry the row index. Push and query handlers compare them before drawing, so a
            // recycled view that now shows another row is left alone.
            holder.beforeMatchLayout.setTag(position);
            holder.kBar.setTag(position);
            holder.inOutBar.setTag(position);
            holder.textBg.setTag(position);
            holder.textName.setTag(position);
            holder.dealPrice.setTag(position);
            holder.upDownValue.setTag(position);
            holder.range.setTag(position);
            holder.dealPriceLine.setTag(position);
            holder.textNameSub1.setTag(position);
            holder.textNameSub2.setTag(position);
            holder.imageProductStates1.setTag(position);
            holder.imageProductStates2.setTag(position);
            holder.textDelayBubble.setTag(position);
            holder.textError.setTag(position);
            holder.diagramBigNC.setTag(position);

            // Resets state that a recycled view may carry from another row.
            holder.textError.setText("");
            holder.textError.setVisibility(View.GONE);
            holder.textDelayBubble.setVisibility(View.GONE);
            holder.diagramLayout.setVisibility(View.VISIBLE);

            holder.diagramBigNC.setItem(null);
            holder.diagramBigNC.setNCData(null);

            if (holder.textBg.getAnimation() != null)
                holder.textBg.clearAnimation();
            holder.textBg.setVisibility(View.INVISIBLE);

            if (holder.dealPriceLine.getAnimation() != null)
                holder.dealPriceLine.clearAnimation();
            holder.dealPriceLine.setVisibility(View.INVISIBLE);

            // US items, or all items when isUSQuote is set, show their code instead of their name.
            if(isUSQuote || item.code.contains(".US")){
                holder.textName.setStkItemKey("CODE");
            }else{
                holder.textName.setStkItemKey("NAME");
            }

            holder.textName.setSTKItem(item);
            holder.textName.invalidate();
            //商品狀態, 退市 暫停...etc
            if (CommonInfo.isNewLaw) {
                FinanceListUtility.setProductState(activity, item, holder.kBar, holder.beforeMatchLayout, holder.textName, holder.textNameSub1, holder.textNameSub1, holder.imageProductStates2);
            } else {
                FinanceListUtility.setupKBar_BeforeMatch(activity, item, holder.kBar, holder.beforeMatchLayout);
                FinanceListUtility.setProductStateIcon(activity, item, holder.textName, holder.textNameSub1, holder.textNameSub1, holder.imageProductStates1, holder.imageProductStates2, onStockDescriptionTagSetting);
            }
            //內外盤
            FinanceListUtility.setupInOutBar(activity, holder.inOutBar, item);
            //語音icon

            if (CommonInfo.isOpenSoundPlay) {
                // The horn icon appears only in custom mode for items in the speech list, showing
                // sound on or off.
                if (arguments.getBoolean("Custom")) {
                    if (TTSManager.isExistItem(activity, gid, item.code)) {
                        holder.imageHorn.setVisibility(View.VISIBLE);
                        //語音icon內文改變
                        holder.imageHorn.setImageResource(CommonInfo.isSoundPlayOn ? R.drawable.ic_voice_on : R.drawable.ic_voice_off);
                    } else {
                        holder.imageHorn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.imageHorn.setVisibility(View.INVISIBLE);

                }
            } else {
                holder.imageHorn.setVisibility(View.INVISIBLE);

            }

            holder.dealPrice.setSTKItem(item);
            holder.dealPrice.setTextSize(UICalculator.getRatioWidth(activity, 32));
            holder.dealPrice.invalidate();
            holder.upDownValue.setSTKItem(item);
            holder.upDownValue.setTextSize(UICalculator.getRatioWidth(activity, 16));
            holder.upDownValue.invalidate();
            holder.range.setSTKItem(item);
            holder.range.setTextSize(UICalculator.getRatioWidth(activity, 16));
            holder.range.invalidate();
            // Items without an error show the chart with their stored NCData; items with an error
            // hide the chart and show the error text.
            if (item != null && item.error == null) {
                holder.diagramBigNC.setItem(item);
                holder.diagramBigNC.setNCData(getNCData(position));

                //非TP時間, 隱藏滾動訊息
                if (holder.textDelayBubble != null && !CommonInfo.pullRefreshOn(item)) {
                    if (holder.textDelayBubble.getAnimation() != null)
                        holder.textDelayBubble.clearAnimation();
                }
                //TP時間, 顯示滾動訊息
                if (CommonInfo.pullRefreshOn(item)&&arguments.getBoolean("Custom", false)) {
                    if (!item.isDelayTagShown && holder.textDelayBubble.getAnimation() == null) {
                        FinanceListUtility.doHKUSDelayAnimation(item, holder.textDelayBubble, messageProperties.getProperty("DELAY_TEXT", ""), 3000);
                    }
                }else{
                    //非TP時間需隱藏
                    holder.textDelayBubble.setVisibility(View.GONE);
                }
            } else {
                convertView.findViewById(R.id.diagram_layout).setVisibility(View.GONE);
                holder.textDelayBubble.setVisibility(View.GONE);
                UICalculator.setAutoText(holder.textError, item.error, mColumnWidth, UICalculator.getRatioWidth(activity, 16));
                holder.textError.setVisibility(View.VISIBLE);
            }

            // Marks the delay bubble as shown, so later binds of the same item do not start it
            // again.
            item.isDelayTagShown = true;
            return convertView;
        }

        /**
         * Non-custom row list, set from mItemData by HANDLER_UPDATE_DATA.
         */
        public void setCustomAdapterItemData(ArrayList<STKItem> customAdapterItemData) {
            this.customAdapterItemData = customAdapterItemData;
        }

        /**
         * Chart data list used by getNCData, replaced by handlerSmallNcData.
         */
        public void setNCDatas(ArrayList<NCData> ncDatas) {
            this.ncDatas = ncDatas;
        }

        /**
         * All ids are 0, and hasStableIds reports false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

    }

}
