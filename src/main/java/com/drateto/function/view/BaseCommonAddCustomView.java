/*
 * Shows a popup list of custom stock groups and adds one stock item to the group the user taps.
 * The constructor picks the list type and loads the group ids, which the activity's cloud filter
 * can narrow. It then lets the subclass fill its data, inflates the layout and attaches an
 * adapter. Each row shows the group's item count against its maximum. A full row swallows touches;
 * any other row, on click, runs its checks, builds the full group string and sends it to the
 * server. A successful reply is posted to a handler that saves the data, notifies the static
 * listener, refreshes the rows and uploads the group.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.R;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.object.CommonAddCustomInterface;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.MainUtility;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Subclasses supply the title, colors, backgrounds, header setup, list setup and initial data
 * through the abstract hooks, which the constructor calls in a fixed order.
 */
public abstract class BaseCommonAddCustomView extends View {
    private final String TAG = BaseCommonAddCustomView.class.getSimpleName();
    private final boolean DEBUG = false;

    /**
     * Request serial from Utility.getPhoneDateTime, corrected by the network manager's time
     * margin; a new one is made on each accepted click.
     */
    private String gsn;

    /**
     * The delete branch of the handler reads this to choose its group, while the add branch uses
     * the group id carried in its message.
     */
    private int mPosition = 0;

    private ListView listview;
    private DratetoTextView title;
    private ItemAdapter adapter;

    protected Activity activity;

    protected View contentView;
    protected Button headerButton;
    protected Button backButton;
    protected Button rightButton;

    /**
     * The adapter reads groupIds and titleList by the same position, so titleList must hold a
     * title for each group id in the same order.
     */
    protected ArrayList<String> groupIds;
    protected ArrayList<String> titleList;

    protected Properties messageProperties;
    /**
     * Holds the group names split on "@" while the save string is rebuilt in the click handler.
     */
    private String[] eachGroupName;
    /**
     * Full group string sent to the server; it starts empty and is rebuilt on every accepted
     * click.
     */
    private String fullGstks = "";

    protected STKItem stkItem;
    protected IFunction function;

    /**
     * Chooses which stored group list CustomStockUtilityV2 returns; it is set once in the
     * constructor.
     */
    protected EnumSet.CustomListType customListType;

    /**
     * Message codes that the handler switches on: 0 adds an item, 1 deletes one.
     */
    private final int ADD_THIS_ITEM = 0,
            DELETE_THIS_ITEM = 1;

    /**
     * Static, so one listener is shared by every instance; each call replaces the previous
     * listener, and null turns the notification off.
     */
    private static CommonAddCustomInterface commonAddCustomListener;

    /**
     * Loads messageProperties, which onCreateView reads for the back label; this must run first or
     * that lookup fails on a null field.
     */
    private void onCreate() {
        CommonUtility.getConfigProperties(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);
    }

    /**
     * Builds the popup content; sizes are scaled from screen width by UICalculator, so a 48 ratio
     * gives the same share of width on any device.
     */
    private void onCreateView() {
        LayoutInflater inflater = activity.getLayoutInflater();
        contentView = inflater.inflate(R.layout.popupwindow_common_add_custom_view, null);
        contentView.setBackgroundResource(getContentBackgroundResource());

        title = (DratetoTextView) contentView.findViewById(R.id.head_text);
        title.setText(getTitleText());
        title.setTextSize(UICalculator.getRatioWidth(activity, 18));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        title.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
        title.invalidate();

        backButton = (Button) contentView.findViewById(R.id.head_back_button);
        backButton.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
        backButton.setBackgroundResource(getHeaderBackgroundResource());
        UICalculator.setAutoText(backButton,
                messageProperties.getProperty("BACK"),
                (int) UICalculator.getWidth(activity) / 4,
                UICalculator.getRatioWidth(activity, 14),
                SkinUtility.getColor(SkinKey.Z06));

        // Runs after the back button is styled, so a subclass can restyle it or set up
        // headerButton and rightButton here.
        initHeader();

        listview = (ListView) contentView.findViewById(R.id.listview);
        // Subclass list setup runs before the adapter is attached.
        initListView();

        adapter = new ItemAdapter();

        listview.setBackgroundResource(getListBackgroundResource());
        listview.setDividerHeight(1);
        // A zero value means fully transparent, so the cached list drawing does not paint an
        // opaque background behind rows.
        listview.setDrawingCacheBackgroundColor(0x00000000);
        listview.setAdapter(adapter);
    }

    public static void setOnAddCustomListener(CommonAddCustomInterface listener) {
        commonAddCustomListener = listener;
    }

    public BaseCommonAddCustomView(Context context) {
        super(context);
    }

    /**
     * The order is fixed: choose the list type, load the group ids, filter them, let the subclass
     * fill data, load text resources, then build views.
     */
    public BaseCommonAddCustomView(Activity activity, IFunction function, Bundle bundle, STKItem stkItem) {
        super(activity);

        this.activity = activity;
        this.function = function;
        this.stkItem = stkItem;

        // Overseas items use the OSF list only when the config defines a non-empty
        // CUSTOM_LIST_OSF_A_CODE; otherwise they fall back to the default list.
        if(STKItem.isOverseasItem(stkItem) && !TextUtils.isEmpty(CommonUtility.getConfigProperties(activity).getProperty("CUSTOM_LIST_OSF_A_CODE", null))) {
            customListType = EnumSet.CustomListType.OSF;

        } else {
            customListType = EnumSet.CustomListType.DRATETO_SECURITIES;
        }
        groupIds = CustomStockUtilityV2.getGidArray(activity, customListType);

        // A cloud filter result replaces the groups only when it is non-null and non-empty;
        // otherwise the full list stays. The clone keeps later changes to the returned list out of
        // groupIds.
        if (activity instanceof ITradeCloud) {
            ArrayList<String> cloudGorupIds = ((ITradeCloud) activity).filterCustomGroup(groupIds, stkItem);
            if (cloudGorupIds != null && cloudGorupIds.size() > 0)
                groupIds = (ArrayList<String>) cloudGorupIds.clone();
        }

        // Runs before the views are built, so data the subclass sets here is in place when the
        // adapter first asks for rows.
        initData();

        onCreate();
        onCreateView();
    }

    protected abstract String getTitleText();

    protected abstract int getContentBackgroundResource();

    protected abstract void initHeader();

    protected abstract int getHeaderBackgroundResource();

    protected abstract void initListView();

    protected abstract int getListBackgroundResource();

    protected abstract void initData();

    protected abstract int getItemTextColor();

    protected abstract int getItemBackgroundResource();

    protected abstract int getDisabledTextColor();

    /**
     * Returns a View visibility constant; VISIBLE shows the count badge, and any other value folds
     * the count into the title text.
     */
    protected abstract int getCountVisibility();

    private class ItemAdapter extends BaseAdapter {
        private ViewHolder holder;

        /**
         * Reads the live stored size for the group at this row, so the count shown reflects saves
         * made since the last refresh.
         */
        private int getGroupCount(int position) {
            String groupId = groupIds.get(position);
            return CustomStockUtilityV3.getCustomListSize(groupId);
        }

        @Override
        public int getCount() {
            // The row count comes from groupIds alone, while getItem reads titleList.
            return groupIds != null ? groupIds.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return titleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is given; the holder stored in the
            // tag saves repeated findViewById calls on reuse.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_common_add_custom, parent, false);
                convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
                convertView.setBackgroundResource(getItemBackgroundResource());
                convertView.setContentDescription("PopupwindowList" + position);

                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.text);
                // With the badge shown, the title keeps its layout width; without it, the title
                // fills the row with a left margin of 10 ratio units.
                if (getCountVisibility() == View.VISIBLE) {
                    holder.title.setGravity(Gravity.CENTER_VERTICAL);
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.title.getLayoutParams();
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
                    holder.title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                holder.count = (Button) convertView.findViewById(R.id.count);
                holder.count.setBackgroundResource(R.drawable.phone_alarm_n);
                holder.count.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 56);
                holder.count.setVisibility(getCountVisibility());
                holder.count.setFocusable(false);
                holder.count.setClickable(false);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled rows keep old text and background, so these are cleared before the row is
            // bound again.
            holder.title.setText("");
            holder.count.setText("");
            holder.count.setBackgroundResource(R.drawable.phone_alarm_n);

            // A fresh listener that returns false lets touches through, undoing a blocking
            // listener left on this recycled view by an earlier full row.
            convertView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });

            // The badge text is fitted to a fifth of the screen width, for example 216 pixels on a
            // 1080-pixel-wide screen.
            UICalculator.setAutoText(holder.count,
                    String.valueOf(getGroupCount(position)),
                    (int) (UICalculator.getWidth(activity) / 5.0F),
                    UICalculator.getRatioWidth(activity, 16),
                    getItemTextColor());

            // Capacity of this group; a count at or above it marks the row as full.
            int maxGroupCount = CustomStockUtilityV2.getGroupMaxCounts(groupIds.get(position));

            // On a full row the title uses the subclass's disabled color, and the badge, when
            // shown, switches to the other drawable.
            if (getGroupCount(position) >= maxGroupCount) {
                if (getCountVisibility() == View.VISIBLE) {
                    holder.count.setBackgroundResource(R.drawable.phone_alarm_d);
                    UICalculator.setAutoText(holder.title, titleList.get(position),
                            (int) (UICalculator.getWidth(activity) - UICalculator.getWidth(activity) / 5.0F), UICalculator.getRatioWidth(activity, 20),
                            getDisabledTextColor());
                } else {
                    String txt = titleList.get(position);
                    String count = String.valueOf(getGroupCount(position));
                    // For example, title "Tech" with 5 items and a maximum of 50 shows
                    // "Tech(5/50)", fitted to the width left after the badge, which is 864 pixels
                    // on a 1080-pixel screen.
                    String strText = txt + "(" + count + "/" + maxGroupCount + ")";
                    UICalculator.setAutoText(holder.title, strText,
                            (int) (UICalculator.getWidth(activity) - UICalculator.getWidth(activity) / 5.0F), UICalculator.getRatioWidth(activity, 20),
                            getDisabledTextColor());
                }
                // Returning true consumes every touch before the view's own click handling, so a
                // click listener left from an earlier binding cannot fire on a full group.
                convertView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });

            } else {
                if (getCountVisibility() == View.VISIBLE) {
                    holder.count.setBackgroundResource(R.drawable.phone_alarm_n);
                    UICalculator.setAutoText(holder.title, titleList.get(position),
                            (int) (UICalculator.getWidth(activity) - UICalculator.getWidth(activity) / 5.0F), UICalculator.getRatioWidth(activity, 20),
                            getItemTextColor());
                } else {
                    String txt = titleList.get(position);
                    String count = String.valueOf(getGroupCount(position));
                    String strText = txt + "(" + count + "/" + maxGroupCount + ")";
                    UICalculator.setAutoText(holder.title, strText,
                            (int) (UICalculator.getWidth(activity) - UICalculator.getWidth(activity) / 5.0F), UICalculator.getRatioWidth(activity, 20),
                            getItemTextColor());
                }

                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mPosition records the clicked row. The add reply picks the group for
                        // the listener, the widget refresh and the upload from the group id
                        // carried in its message, so a later click does not redirect those steps.
                        mPosition = position;
                        // The add steps below all use this group id rather than a lookup by the
                        // current row.
                        String strDeviceGroupID = groupIds.get(position);

                        // When a trade implementation is present, it can refuse the add for this
                        // group and stock, and the click then ends with no message.
                        if (TradeImpl.other != null) {
                            //檢查該group是否可以新增商品
                            if (!TradeImpl.other.canAddProduction(strDeviceGroupID, null, new STKItem[]{stkItem})) {
                                return;
                            }
                        }

                        // Codes ending in ".IF" or ".IO", or with market type "10", get an extra
                        // check; the null test avoids calling equals on a missing market type.
                        if (stkItem.code.endsWith(".IF") || stkItem.code.endsWith(".IO") || (stkItem.marketType != null && stkItem.marketType.equals("10"))) {

                            // Only group ids that are a single capital letter are checked by
                            // canAdd2CustomListGroup for these items.
                            if (strDeviceGroupID.matches("[A-Z]")
                                    && !MainUtility.canAdd2CustomListGroup(activity, stkItem)) {
                                return;
                            }
                        }

                        // A non-zero result means the stock is already in the group; the user sees
                        // a toast and nothing is sent.
                        if(CustomStockUtilityV3.checkCustomListData(activity, strDeviceGroupID, stkItem.code) != 0) {
                            Toast.makeText(activity, messageProperties.getProperty("FINANCE_LIST_MANAGER_HAS_ITEM"), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // gsn is a field that is shared by every click. Each callback keeps the
                        // value it had when the callback was created, so a second click before the
                        // reply arrives does not change the GSN stored for the first request.
                        gsn = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);

                        ArrayList<STKItem> tempStkItems = new ArrayList<STKItem>();
                        tempStkItems.add(stkItem);
                        // Replaces the shared search list with a one-item list holding only this
                        // stock.
                        CustomStockUtilityV2.searchSTKs = tempStkItems;

                        // Returns the group's updated code string with the stock added; it is what
                        // gets saved locally if the server accepts.
                        String newGStcodes = CustomStockUtilityV3.addSTK(activity, strDeviceGroupID, stkItem.code);
                        StringBuilder mtkSaveGroupNameSb = new StringBuilder();
                        // 編輯群組名稱功能
                        if (CustomStockUtilityV3.isEditMtkGroupName(activity)) {
                            // Names are split on "@" and each is written back with "@" after it.
                            // Because split drops trailing empty parts, "A@B@" becomes ["A","B"]
                            // and then "A@B@" again.
                            eachGroupName = CustomStockUtilityV3.getCustomStockData(activity).getCustomGroupName(false).split("@");
                            for (String eachGroupName: eachGroupName) {
                                mtkSaveGroupNameSb.append(eachGroupName);
                                mtkSaveGroupNameSb.append("@");
                            }
                        } else {
                            // With name editing off, the saved name string stays empty.
                            mtkSaveGroupNameSb.append("");
                        }
                        String mtkSaveGroupName = mtkSaveGroupNameSb.toString();

                        boolean isOpenEditGroupName = activity.getResources().getBoolean(R.bool.IsOpenEditGroupName);
                        // Group names are included only when the resource flag is on and the app
                        // is not in trade mode; the single & evaluates both sides.
                        boolean newFlag = isOpenEditGroupName & !CommonInfo.isTrade;
                        fullGstks = Utility.getTrueGstks(newFlag, newGStcodes, mtkSaveGroupName);

                        // This skips the cloud step when TradeImpl.other is null, like the
                        // canAddProduction check above. A non-null result replaces both the full
                        // string sent to the server and the string later saved locally.
                        String cloudGstks = TradeImpl.other != null ? TradeImpl.other.getFullGstks(fullGstks) : null;
                        if(cloudGstks != null){
                            fullGstks = cloudGstks;
                            newGStcodes = cloudGstks;
                        }

                        // An empty new code string is reported with the name and list data for
                        // diagnosis, but the request is still sent.
                        if (newGStcodes != null && newGStcodes.equals("")) {
                            String temp = CustomStockUtilityV2.getCustomNameData() + "," + CustomStockUtilityV3.getCustomStockData(activity).CustomListData;
                            CustomSimpleException.uncaughtException(new Exception("Custom Empty : FinanceListManagerV2"), temp);
                        }
                        // The callback gets the code string and group id as they are now, so the
                        // reply is applied to this request's group.
                        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().setGSTKS(activity, CommonInfo.prodID, gsn, fullGstks, ""), new SetGSTKSCallback(newGStcodes, strDeviceGroupID));
                    }
                });
            }

            return convertView;
        }

        class ViewHolder {
            private TextView title;
            private Button count;
        }

        /**
         * Handles the server reply to one add request; it keeps the code string, the group id and
         * the GSN from its creation.
         */
        public class SetGSTKSCallback implements ICallback {
            private String gstks;
            private String gID;
            private final String reqGsn = gsn;
            public SetGSTKSCallback(String gstks, String gID) {
                this.gstks = gstks;
                this.gID = gID;
            }
            @Override
            public void callback(TelegramData data) {
                // Only a reply where both codes are zero moves on; any other reply does nothing
                // here, including no toast and no dismissal.
                if (data.peterCode == 0 && data.gatewayCode == 0) {
                    String[] objs = new String[] {stkItem.name, gstks, gID};

                    // The reply is posted to the handler so that saving and list refresh run on
                    // the handler's thread.
                    Message message = new Message();
                    message.what = ADD_THIS_ITEM;
                    message.obj = objs;
                    Bundle bundle = new Bundle();
                    bundle.putString("GSN", reqGsn);
                    message.setData(bundle);

                    callBackCustomListHandler.sendMessage(message);
                }
            }

            @Override
            public void callbackTimeout() {
                // On timeout the user is told and the progress dialog is closed; no data is saved.
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                function.dismissProgressDialog();
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * this view.
     */
    private Handler callBackCustomListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // objs holds the stock name at 0, the code string at 1 and the group id at 2.
            String objs[] = (String[]) msg.obj;
            switch (msg.what) {
                case ADD_THIS_ITEM:
                    // Saves the new code string under the request's GSN, both in the custom list
                    // store and in the phone database.
                    CustomStockUtilityV3.updateAndSaveData(activity, msg.getData().getString("GSN"), objs[1], null);
                    Utility.updateToPhoneDatabase(activity, msg.getData().getString("GSN"), objs[1]);

                    try {
                        ToastUtility.showMessage(activity, String.format(messageProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), objs[0],
                                CustomStockUtilityV2.getCustomListName(activity, objs[2])));
                    } catch (Exception e) {
                    }

                    if (null != commonAddCustomListener) {
                        // The group, its position and the size figure all come from objs[2], the
                        // group id that was captured with the request.
                        int addedPosition = groupIds.indexOf(objs[2]);
                        int maxGroupCount = CustomStockUtilityV2.getGroupMaxCounts(objs[2]);
                        commonAddCustomListener.onAddCustomFinished(objs[2], addedPosition, stkItem, String.valueOf(
                                CustomStockUtilityV3.getCustomListSize(objs[2])),
                                Integer.toString(maxGroupCount));
                    }

                    // With an app widget present, the stored stock names are removed and written
                    // again for this group.
                    if (true == CommonInfo.hasAppWidget) {
                        DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                        CustomStockUtilityV2.saveCustomerListStockName(activity, objs[2]);
                    }
                    boolean showList = false;
                    // A true result means the activity refreshes the list itself once cloud sync
                    // completes; runOnUiThread keeps that refresh on the UI thread.
                    if (activity instanceof ITradeCloud) {
                        showList = ((ITradeCloud) activity).doExtraAction(objs[2], ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                            @Override
                            public void onSyncComplete(ActionType type, boolean isForceDownload) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });

                            }
                        });
                    }
                    // Without a pending cloud refresh, the rows are redrawn now so the new count
                    // and full state show at once.
                    if (!showList) adapter.notifyDataSetChanged();
                    // This uploads the group carried in the message, and is skipped when
                    // TradeImpl.other is null, like the cloud step in the click handler.
                    if (TradeImpl.other != null)
                        TradeImpl.other.uploadCBSGroup(objs[2], CustomStockUtilityV2.getCustomListName(activity, objs[2]));
                    break;
                case DELETE_THIS_ITEM:

                    // Saves the code string under the message's GSN in the same way as the add
                    // branch, but uses the group at mPosition for the widget names and the upload.
                    CustomStockUtilityV3.updateAndSaveData(activity, msg.getData().getString("GSN"), objs[1], null);
                    Utility.updateToPhoneDatabase(activity, msg.getData().getString("GSN"), objs[1]);

                    if (true == CommonInfo.hasAppWidget) {
                        DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                        CustomStockUtilityV2.saveCustomerListStockName(activity, groupIds.get(mPosition));
                    }
                    boolean showModify = false;
                    if (activity instanceof ITradeCloud) {
                        showModify = ((ITradeCloud) activity).doExtraAction(objs[2], ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                            @Override
                            public void onSyncComplete(ActionType type, boolean isForceDownload) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    }
                    if (!showModify) adapter.notifyDataSetChanged();
                    TradeImpl.other.uploadCBSGroup(groupIds.get(mPosition), CustomStockUtilityV2.getCustomListName(activity, groupIds.get(mPosition)));
                    break;
            }
        }

    };
}
