/*
 * Shows a user's prefecture alert subscriptions, fetched over the "S" connection, in an expandable
 * list grouped by stock, lets the user delete an alert by tapping its row, and carries a
 * new-product status switch. onCreate builds a functionId-to-name Bundle from properties and takes
 * stock names from the arguments. onActivityCreated or a reconnect calls sendTelegram, and its
 * queryTW callback parses the reply and posts UPDATE_DATA to the handler, which fills the list and
 * sets the switch. A row tap records deleteItemTag and sends a delete telegram; a "200" reply
 * posts HANDLER_ITEM_STATUS, which removes that child. Going back sends the switch state first
 * when it differs from the loaded one; subclasses must assign actionBarView, titleView and
 * backButton in initTitleBar before onCreateView uses them.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drateto.function.util.DratetoLogger;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.SubscriptionPrefectureAlert;
import com.drateto.variable.object.SubscriptionPrefectureAlertDetail;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import java.util.ArrayList;

public abstract class BaseSubscriptionPrefectureAlert extends BaseFragment
{
    private final String TAG = "BaseSubscriptionPrefectureAlert";
    private final boolean DEBUG = true;

    protected View actionBarView;
    protected View titleView;
    protected View backButton;
    protected View extraView;
    protected View contentView;

    private TextView contentTitle;
    private SwitchButton switchButton;
    private ExpandableListView listView;
    private ItemAdapter adapter;
    private RelativeLayout title_layout;
    /**
     * The switch position the user currently sees. The back paths compare it with isChanged to
     * decide whether a status telegram is needed.
     */
    private boolean isSwitchON=false;
    /**
     * The switch state last loaded from the server in UPDATE_DATA. It stays fixed while the user
     * toggles, so a mismatch with isSwitchON means an unsent change.
     */
    private boolean isChanged=false;

    /**
     * Filled in UPDATE_DATA with one Bundle per group mapping functionId to true, added once per
     * child. A group with three alerts therefore adds three references to the same Bundle. It is
     * rebuilt empty in every onCreate and is not saved.
     */
    private ArrayList<Bundle> deleteFlag;
    private SubscriptionPrefectureAlert dataItem;
    private Bundle functionNames;
    /**
     * Maps a stock code to the display name used as each group's header. It comes from the
     * "stkNames" argument or from saved state.
     */
    private Bundle stkNames;
    /**
     * Holds "group_child_contentLayout" for the row being deleted, read by HANDLER_ITEM_STATUS
     * once the server confirms the delete.
     */
    private String deleteItemTag;

    /**
     * Message codes for the handler: UPDATE_DATA redraws after a query, and HANDLER_ITEM_STATUS
     * removes the confirmed deleted row.
     */
    private final int UPDATE_DATA = 0;
    private final int HANDLER_ITEM_STATUS = 1;

    /**
     * Constructed without a Looper, so it runs on the thread that creates the fragment. The
     * telegram callbacks send it messages instead of touching the list themselves.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message)
        {
            switch (message.what)
            {
                case UPDATE_DATA:
                    // Groups are expanded and flags recorded only when the reply reports at least
                    // one alert.
                    if(dataItem != null && dataItem.total>0)
                    {
                        title_layout.setVisibility(View.VISIBLE);
                        for(int i=0;i<dataItem.data.size();i++)
                        {
                            // Groups are expanded here and never collapse, because onGroupClick
                            // consumes every group click.
                            listView.expandGroup(i);
                            Bundle item = new Bundle();
                            for(int j=0;j<dataItem.data.get(i).size();j++)
                            {
                                //把所有查詢到的id記錄下來.....
                                item.putBoolean(dataItem.data.get(i).get(j).functionId,true);
                                deleteFlag.add(item);
                            }
                        }
                    }
                    // Both flags take the server's status, so the two back paths send nothing
                    // until the user moves the switch.
                    if(dataItem.hasOnNewProductStatus)
                    {
                        isSwitchON = true;
                        isChanged = true;
                    }
                    else
                    {
                        isSwitchON = false;
                        isChanged = false;
                    }
                    if(isSwitchON)
                    {
                        switchButton.switchON();
                    }
                    else
                    {
                        switchButton.switchOFF();
                    }
                    adapter.notifyDataSetChanged();
                    return true;
                case HANDLER_ITEM_STATUS:
                    // Only the first two "_" parts are used. For example, "1_2_contentLayout"
                    // gives group 1, child 2.
                    int groupIndex = Integer.parseInt(deleteItemTag.split("_")[0]);
                    int childIndex = Integer.parseInt(deleteItemTag.split("_")[1]);
                    dataItem.data.get(groupIndex).remove(childIndex);
                    // An empty group is dropped because getGroupView reads get(0) of every group
                    // it shows.
                    if(dataItem.data.get(groupIndex).size()==0)
                    {
                        dataItem.data.remove(groupIndex);
                    }
                    // When the last group is gone, the list becomes empty and a no-data message is
                    // shown.
                    if(dataItem.data.size()==0)
                    {
                        ToastUtility.showMessage(activity,properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_DELETE_NO_DATA"));
                    }
                    adapter.notifyDataSetChanged();
                    return true;
            }

            return false;
        }
    });

    @Override
    protected void onNetworkStatus(NetworkStatus status)
    {
        // Status 0 triggers a fresh query. Any other status only dismisses the progress dialog
        // that a pending request may have opened.
        if(status.status == 0)
        {
            sendTelegram();
        }
        else
        {
            host.dismissProgressDialog();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // A query is made only when nothing is loaded yet and "S" is connected. Otherwise loading
        // waits for onNetworkStatus.
        if(dataItem==null)
        {
            if(NetworkManager.getInstance().isConnect("S"))
            {
                sendTelegram();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(savedInstanceState==null)
        {
            // The property is a comma-separated list of "id_name" entries. For example, "A_B" maps
            // key A to name B. Extra "_" parts are ignored, and an entry without "_" throws.
            String[] functionNames = properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_FUNCTION_NAME").split(",");
            int valCount = functionNames.length;
            this.functionNames = new Bundle();
            for(int i=0;i<valCount;i++)
            {
                String[] detail = functionNames[i].split("_");
                this.functionNames.putString(detail[0],detail[1]);
            }
            if(stkNames==null)
                stkNames = new Bundle();
            // The argument Bundle replaces whatever was created just above, so stkNames is null if
            // the argument is missing.
            stkNames = arguments.getBundle("stkNames");
        }
        else
        {
            functionNames = savedInstanceState.getBundle("functionNames");
            stkNames = savedInstanceState.getBundle("stkNames");
        }
        deleteFlag = new ArrayList<Bundle>();
        isSwitchON = false;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        initTitleBar(inflater, container);
        // The cast must match the view initTitleBar created: a plain TextView in multiple-window
        // mode, a DratetoTextView otherwise. A mismatch throws ClassCastException.
        if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
        {
            ((TextView)titleView).setTextColor(SkinUtility.getColor(SkinKey.Z06));
            ((TextView)titleView).setText(properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_TITLE"));
        }
        else
        {
            ((DratetoTextView)titleView).setTextColor(SkinUtility.getColor(SkinKey.Z06));
            ((DratetoTextView)titleView).setText(properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_TITLE"));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // When the switch differs from the loaded state, the status telegram is sent and
                // its callback pops the fragment. Otherwise the fragment pops at once.
                if(isSwitchON != isChanged)
                {
                    setNewProductStatusTelegram();
                }
                else
                {
                    getFragmentManager().popBackStack();
                }
            }
        });

        getCustomActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getCustomActionBar().setCustomView(actionBarView);

        contentView = inflater.inflate(R.layout.fragment_subscription_prefecture_alert,null);
        contentView.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        title_layout = (RelativeLayout) contentView.findViewById(R.id.title_layout);
        contentTitle = (TextView) contentView.findViewById(R.id.title);
        UICalculator.setAutoText(contentTitle,properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_CONTENT_TITLE"),(int)UICalculator.getWidth(activity),UICalculator.getRatioWidth(activity,18), SkinUtility.getColor(SkinKey.Z06));

        switchButton = (SwitchButton) contentView.findViewById(R.id.switch_btn);
        // The switch starts off until UPDATE_DATA applies the server's status.
        switchButton.switchOFF();
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean status)
            {
                // A toggle is only recorded here. It is sent to the server only when the user
                // leaves through one of the back paths.
                isSwitchON = status;
            }
        });

        listView = (ExpandableListView) contentView.findViewById(R.id.expandable_listview);
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Returning true consumes the click, so the groups expanded in UPDATE_DATA stay
                // open.
                return true;
            }
        });
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);


        return contentView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        host.dismissProgressDialog();
        // Pending UPDATE_DATA or HANDLER_ITEM_STATUS messages are dropped, so they cannot touch
        // views after they are torn down.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Handles the query reply. Both gatewayCode and peterCode must be 0 before the content is
     * parsed; otherwise the telegram's own message is shown.
     */
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData data)
        {
            host.dismissProgressDialog();

            if(data.gatewayCode==0 && data.peterCode==0)
            {
                DratetoLogger.log(TAG+" queryTW callback content = "+(new String(data.content)));
                if(dataItem==null)
                    dataItem = new SubscriptionPrefectureAlert();
                // The parsed result replaces the object allocated just above.
                dataItem = ParserTelegram.parseFQSAlert(new String(data.content));
                // A "200" retcode with data either null or non-empty redraws the list. Non-null
                // empty data shows the no-data message even when the retcode is not "200". Any
                // other reply shows the parsed state text.
                if(dataItem.retcode.equals("200") &&
                        (dataItem.data==null || (dataItem.data!=null && dataItem.data.size()>0))) //檢查是否有資料
                {
                    handler.sendEmptyMessage(UPDATE_DATA);
                }
                else if(dataItem.data!=null && dataItem.data.size()==0)
                {
                    ToastUtility.showMessage(activity,properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_NO_DATA"));
                }
                else
                {
                    ToastUtility.showMessage(activity,dataItem.state);
                }
            }
            else
            {
                ToastUtility.showMessage(activity,data.message);
            }
        }

        @Override
        public void callbackTimeout()
        {
            ToastUtility.showMessage(activity,properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();
        }
    };

    private void sendTelegram()
    {
        host.showProgressDialog();
        DratetoLogger.log(TAG + " sendTelegram prefecture alert="+FunctionTelegram.getInstance().getFQSAlert());

        // A negative result means the send failed immediately. The error is shown and the dialog
        // dismissed here rather than in queryTW.
        int errorType = PublishTelegram.getInstance().send("S",FunctionTelegram.getInstance().getFQSAlert(),queryTW);

        if(errorType < 0)
        {
            ToastUtility.showMessage(activity, getErrorMessage(errorType));
            host.dismissProgressDialog();
        }
    }

    /**
     * Sends the tapped alert's stock code with the whole group's alert list. The onClick handler
     * has already set the tapped alert's xcnts to "0" before this call.
     */
    private void sendDeleteAlertTelegram(String deleteType,ArrayList<SubscriptionPrefectureAlertDetail> alerts)
    {
        host.showProgressDialog();
        DratetoLogger.log(TAG + " sendDeleteAlertTelegram="+FunctionTelegram.getInstance().deleteFQSAlert(deleteType,alerts));
        int errorType = PublishTelegram.getInstance().send("S",FunctionTelegram.getInstance().deleteFQSAlert(deleteType,alerts),deleteAlert);

        if(errorType < 0)
        {
            ToastUtility.showMessage(activity, getErrorMessage(errorType));
            host.dismissProgressDialog();
        }
    }

    private ICallback deleteAlert = new ICallback() {
        @Override
        public void callback(TelegramData data)
        {
            host.dismissProgressDialog();
            if(data.isSuccess())
            {
                DratetoLogger.log(TAG+" deleteAlert callback content = "+(new String(data.content)));
                String consult = new String(data.content);
                // The reply is matched with contains, so "200" appearing anywhere in the content
                // counts as success and removes the row.
                if(consult.contains("200"))
                {
                    handler.sendEmptyMessage(HANDLER_ITEM_STATUS);

                }
                // Shows the value after "=" in the second comma field. For a reply shaped
                // "x=200,y=text" the toast is "text". A reply with fewer fields throws.
                ToastUtility.showMessage(activity,consult.split(",")[1].split("=")[1]);
            }
            else
            {
                ToastUtility.showMessage(activity,data.message);
            }
        }

        @Override
        public void callbackTimeout()
        {
            ToastUtility.showMessage(activity,properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();
            // On timeout the fragment is popped, so the list is not left showing a delete whose
            // outcome is unknown.
            getFragmentManager().popBackStack();
        }
    };

    /**
     * Sends a single detail with functionId "34" through the same deleteFQSAlert builder, with an
     * empty delete type. Its xcnts carries the switch state: "2147483647" (Integer.MAX_VALUE) when
     * on, and "0" when off.
     */
    private void setNewProductStatusTelegram()
    {
        host.showProgressDialog();
        ArrayList<SubscriptionPrefectureAlertDetail> alerts = new ArrayList<SubscriptionPrefectureAlertDetail>();
        SubscriptionPrefectureAlertDetail detail = new SubscriptionPrefectureAlertDetail();
        detail.functionId = "34";
        detail.val = "";
        detail.expire = "";
        if(isSwitchON)
            detail.xcnts = ""+Integer.MAX_VALUE;
        else
            detail.xcnts = "0";

        alerts.add(detail);

        int errorType = PublishTelegram.getInstance().send("S",FunctionTelegram.getInstance().deleteFQSAlert("",alerts),getNewProductStatus);

        if(errorType < 0)
        {
            ToastUtility.showMessage(activity, getErrorMessage(errorType));
            host.dismissProgressDialog();
        }
    }

    private ICallback getNewProductStatus = new ICallback() {
        @Override
        public void callback(TelegramData data)
        {
            host.dismissProgressDialog();
            if(data.gatewayCode==0 && data.peterCode==0)
            {
                DratetoLogger.log(TAG+" getNewProductStatus callback content="+(new String(data.content)));
                String consult = new String(data.content);
                ToastUtility.showMessage(activity,consult.split(",")[1].split("=")[1]);
                // The toast shows the second comma field's value as in deleteAlert. The fragment
                // pops only when the reply contains "200"; otherwise it stays, and pressing back
                // retries.
                if(consult.contains("200"))
                {
                    getFragmentManager().popBackStack();
                }
            }
            else
            {
                ToastUtility.showMessage(activity,data.message);
            }
        }

        @Override
        public void callbackTimeout()
        {
            ToastUtility.showMessage(activity,properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();
            getFragmentManager().popBackStack();
        }
    };


    /**
     * Reads dataItem.data directly, so every structural change must be followed by
     * notifyDataSetChanged, as both handler cases do.
     */
    private class ItemAdapter extends BaseExpandableListAdapter
    {

        @Override
        public int getGroupCount() {
            // Reports no groups when nothing is loaded, or when the data is a single empty group.
            if(dataItem==null || (dataItem!=null && dataItem.data==null)) //檢查是否有資料
                return 0;
            if(dataItem.data.size()==1 && dataItem.data.get(0).size()==0)
                return 0;
            else
                return dataItem.data.size();
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // Assumes groupPosition is valid whenever data is non-null, which holds while
            // getGroupCount reports its size.
            return (dataItem==null || (dataItem!=null && dataItem.data==null))?
                0:dataItem.data.get(groupPosition).size(); //檢查是否有資料
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            // Groups and children are identified only by position.
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        @Override
        public boolean hasStableIds()
        {
            // Ids are positions, and positions shift after a delete, so they are declared
            // unstable.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            // Row views are recycled. The holder stored in the view's tag avoids repeated
            // findViewById calls.
            ParantHolder holder;
            View view;
            if(convertView==null)
            {
                holder = new ParantHolder();
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(R.layout.item_subscription_prefecture_detail_group_item, parent, false);
                view.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));
                holder.subTitle = (TextView) view.findViewById(R.id.sub_title);
                holder.subTitle.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.name.setTextColor(SkinUtility.getColor(SkinKey.A16));
                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (ParantHolder) view.getTag();
            }

            // The texts are cleared before being set, so a recycled view never briefly shows the
            // previous group.
            holder.subTitle.setText("");
            holder.name.setText("");
            UICalculator.setAutoText(holder.subTitle,properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_SUBTITLE"),
             (int)(UICalculator.getWidth(activity)/2),UICalculator.getRatioWidth(activity,16));
            // The header name is looked up by the first child's code. This relies on
            // HANDLER_ITEM_STATUS removing empty groups.
            UICalculator.setAutoText(holder.name,stkNames.getString(dataItem.data.get(groupPosition).get(0).code),
             (int)(UICalculator.getWidth(activity)/2),UICalculator.getRatioWidth(activity,16));
            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            ChildHolder holder;
            View view;
            if(convertView==null)
            {
                holder = new ChildHolder();
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(R.layout.item_subscription_prefecture_detail, parent, false);
                view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
                holder.headLayout = (LinearLayout) view.findViewById(R.id.head);
                holder.headLayout.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity,30);
                holder.titleOne = (TextView) view.findViewById(R.id.title_one);
                holder.delete = (TextView) view.findViewById(R.id.delete);
                holder.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
                holder.contentLayout.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity,40);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.content = (TextView) view.findViewById(R.id.content);
                holder.alert = (ImageView) view.findViewById(R.id.alert);
                holder.alert.getLayoutParams().width = (int)UICalculator.getRatioWidth(activity,20);
                holder.alert.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity,24);
                holder.alert.setImageResource(R.drawable.func_del);
                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (ChildHolder) view.getTag();
            }
            // The tags record the row's current position. Because views are recycled, the tag is
            // rewritten on every bind.
            holder.alert.setTag(groupPosition+"_"+childPosition);
            holder.contentLayout.setTag(groupPosition+"_"+childPosition+"_"+"contentLayout");
            ///////初始化
            holder.headLayout.setVisibility(View.GONE);
            holder.title.setText("");
            holder.content.setText("");
            // The header strip appears only above a group's first child.
            if(childPosition==0)
                holder.headLayout.setVisibility(View.VISIBLE);
            else
                holder.headLayout.setVisibility(View.GONE);
            UICalculator.setAutoText(holder.titleOne,properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_TITLE_ONE"),
                    (int)(UICalculator.getWidth(activity)/2),UICalculator.getRatioWidth(activity,14), SkinUtility.getColor(SkinKey.A04));
            UICalculator.setAutoText(holder.delete,properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_DELETE"),
                    (int)(UICalculator.getWidth(activity)/2),UICalculator.getRatioWidth(activity,14), SkinUtility.getColor(SkinKey.A04));
            UICalculator.setAutoText(holder.title,functionNames.getString(dataItem.data.get(groupPosition).get(childPosition).functionId),
                    (int)(UICalculator.getWidth(activity)/2),UICalculator.getRatioWidth(activity,16), SkinUtility.getColor(SkinKey.A04));
            // Each "-" in the value is shown as "/". For example, "a-b" is shown as "a/b".
            UICalculator.setAutoText(holder.content,dataItem.data.get(groupPosition).get(childPosition).val.replace("-","/"),
                    (int)(UICalculator.getWidth(activity)/2),UICalculator.getRatioWidth(activity,16),SkinUtility.getColor(SkinKey.Z06));

            // Tapping anywhere on the row starts the delete at once, with no confirmation.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // This builds deleteItemTag, such as "0_1_contentLayout", from the alert
                    // icon's tag.
                    deleteItemTag = v.findViewById(R.id.alert).getTag().toString()+"_"+"contentLayout";
                    // Marks the functionId false in the Bundle stored at the group's index in
                    // deleteFlag.
                    deleteFlag.get(groupPosition).putBoolean(dataItem.data.get(groupPosition).get(childPosition).functionId,false);
                    dataItem.data.get(groupPosition).get(childPosition).xcnts = "0";
                    sendDeleteAlertTelegram(dataItem.data.get(groupPosition).get(childPosition).code,dataItem.data.get(groupPosition));
                }
            });
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Children are not selectable, so taps reach only the row's own click listener.
            return false;
        }
    }

    private class ParantHolder
    {
        TextView subTitle;
        TextView name;
    }

    private class ChildHolder
    {
        LinearLayout headLayout;
        TextView titleOne;
        TextView delete;
        LinearLayout contentLayout;
        TextView title;
        TextView content;
        ImageView alert;
    }

    /**
     * The back key follows the same rule as the back button and always consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if(isSwitchON != isChanged)
                {
                    setNewProductStatusTelegram();
                }
                else
                {
                    getFragmentManager().popBackStack();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only the two name Bundles are saved. dataItem is not saved, so a recreated fragment queries
     * again from onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBundle("functionNames",functionNames);
        outState.putBundle("stkNames",stkNames);
    }

    /**
     * Must assign actionBarView, titleView and backButton, because onCreateView uses all three
     * right after this call.
     */
    protected abstract void initTitleBar(LayoutInflater inflater, ViewGroup container);
}
