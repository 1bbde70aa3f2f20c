/*
 * Shows a stock's transfer declarations as an expandable list, with one group per date header and
 * one row per declaration; tapping a row opens a detail block under it. refreshData sends a
 * "SpNewTransStk" query for idCode by one of two send paths, chosen by CommonInfo.isRDX(). Each
 * path's callback parses the reply into mBuyTS and posts HANDLER_UPDATE_LAYOUT. The handler then
 * shows either the list or the no-data text and hands mBuyTS to the adapter. mBuyTS and dataValid
 * are the shared state: setSTKItem clears the data and marks it valid, so an update posted before
 * the reply arrives changes nothing, while failures and timeouts mark it invalid.
 */
package com.drateto.function.nativeAfter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.HashSet;

public class NativeHoldStockTrans extends NativeAfterBaseFragment
{
    private static String TAG = NativeHoldStockTrans.class.getSimpleName();
    /**
     * Gates the log lines that dump the raw reply; while it is false they never run.
     */
    private static boolean DEBUG = false;

    private LinearLayout contentLayout;
    private Adapter adapter;
    private ExpandableListView listView;
    /**
     * Stock code sent in every query. It comes from the arguments on first creation, from saved
     * state after recreation, and from setSTKItem when the stock changes.
     */
    private String idCode;
    private View layout_2;
    private LinearLayout tab_layout;
    /**
     * Parsed reply read by the handler, the callbacks and refreshData. Null means either no reply
     * yet or a failed query, and the handler tells these apart with dataValid.
     */
    private ArrayList<NativeDirectorQualityList> mBuyTS;
    private String sendTelContent;
    /**
     * Set in onCreateView to one fifth of the screen width.
     */
    private int txtWidth = 0;
    /**
     * Filled by splitting comma-separated config values; an absent property gives "" and so a
     * one-element array holding an empty string.
     */
    private String[] txtArray, valueArray;

    /**
     * The only message code; both callbacks and refreshData post it to redraw the screen from
     * mBuyTS.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0;

    // 收到資料後更新UI
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_UPDATE_LAYOUT:

                    // Null data while dataValid is still true means nothing has arrived and
                    // nothing has failed (for example just after setSTKItem), so the screen is
                    // left as it is instead of flashing the no-data text.
                    if(mBuyTS == null && dataValid)
                    {
                        return true;
                    }
                    // Reached when a failure or timeout has cleared dataValid and no earlier list
                    // is held.
                    if (mBuyTS == null)
                    {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    }

                    contentLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    // The adapter must get the list and its column sizes before the groups are
                    // expanded, because getGroupCount returns 0 while the adapter holds no list.
                    adapter.setContent(mBuyTS);

                    // Expands every group, from the last index down to 0; with three groups it
                    // expands 2, then 1, then 0.
                    for (int i = 0; i < mBuyTS.size(); i++)
                    {
                        listView.expandGroup(mBuyTS.size() - i - 1);
                    }

                    adapter.notifyDataSetChanged();

                    return true;

                default:
                    break;
            }
            return false;
        }
    });


    // ============== View ==============
    private class ViewGroupHolder
    {
        TextView yearTitle;
    }

    private class ViewChildHolder
    {
        boolean expanded = false;

        TextView dateView, setNumberView, reverNumberView, reverserView;
        View arrowView;
        LinearLayout detailLayout;
        TextView idView, manView, numberView;
        View dividerView;
    }

    // ============== Callback ==============
    private ICallback RDXCallback = new ICallback()
    {
        @Override
        public void callback(TelegramData telegramData)
        {
            // The dialog is closed before the result is checked, so it goes away on success and on
            // failure alike.
            progressDialog.dismissProgressDialog();

            // Success needs both status codes to be zero and the result code parsed from the JSON
            // to be "000".
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && "000".equals(ParserTelegram.parseResult(telegramData.json)))
            {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                /** 解完之後放到mBuyTS */
                mBuyTS = ParserTelegram.parserSpNewPStk(telegramData.json);
                // Views are changed only through the handler, so the update runs on the thread
                // that created the handler.
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            }
            else
            {
                // Failure clears the data and marks it invalid so the handler shows the no-data
                // text, after the server's own message is shown as a toast.
                dataValid = false;
                mBuyTS = null;
                ToastUtility.showMessage(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(message);
            }
        }

        @Override
        public void callbackTimeout()
        {
            // A timeout marks the data invalid but leaves mBuyTS as it was, so a list from an
            // earlier reply stays on screen; the no-data text appears only if mBuyTS is already
            // null.
            dataValid = false;
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(message);
        }
    };

    /**
     * Same flow as RDXCallback, except that the reply text is read from telegramData.content with
     * STKItemUtility.readString instead of coming from telegramData.json.
     */
    private ICallback queryTW = new ICallback()
    {

        @Override
        public void callback(TelegramData telegramData)
        {
            progressDialog.dismissProgressDialog();

            // The result code is parsed before the two status codes are checked, and it is
            // compared as a string against "000".
            String responsText = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));

            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && responsText.equals("000"))
            {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                /** 解完之後放到mBuyTS */
                mBuyTS = ParserTelegram.parserSpNewPStk(STKItemUtility.readString(telegramData.content));
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            }
            else
            {
                dataValid = false;
                mBuyTS = null;
                ToastUtility.showMessage(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(message);
            }
        }

        @Override
        public void callbackTimeout()
        {
            dataValid = false;
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(message);
        }
    };

    // ============== Overwrite Method ==============
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
        {
            // On first creation the code comes from the arguments, defaulting to "" when the key
            // is absent; this requires arguments to have been set on the fragment.
            idCode = getArguments().getString("idCode", "");
        }
        else
        {
            // After recreation, restores the value written by onSaveInstanceState.
            idCode = savedInstanceState.getString("idCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Both property sets are loaded here; the timeout callbacks and the no-data text read
        // messageProperties later.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        // One fifth of the screen width.
        txtWidth = (int) UICalculator.getWidth(activity) / 5;
        // Each comma-separated property becomes an array, so "a,b,c" gives three entries.
        txtArray = configProperties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
        valueArray = configProperties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");

        layout_2 = inflater.inflate(R.layout.native_directiors_quality, container, false);
        tab_layout = (LinearLayout) layout_2.findViewById(R.id.teb_layout);
        // Header height is derived from the ratio width 18, the same value used for each title
        // cell below.
        tab_layout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        tab_layout.setBackgroundColor(0xFF090A0B);

        // 標題
        TextView text_change_date = (TextView) layout_2.findViewById(R.id.text_change_date);
        text_change_date.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        // Header widths: the date gets 5/18 of the screen and each of the other three columns gets
        // 2/9. For a width of 1080 that is 300 + 3 × 240 = 1020, which is 17/18 of the screen. The
        // int cast happens before the multiply, so the division truncates.
        text_change_date.getLayoutParams().width = ((int) UICalculator.getWidth(activity) * 5 / 18);
        text_change_date.setGravity(Gravity.LEFT);
        text_change_date.setText("申報日期");

        TextView text_set_stock = (TextView) layout_2.findViewById(R.id.text_set_stock);
        text_set_stock.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        text_set_stock.getLayoutParams().width = ((int) UICalculator.getWidth(activity) * 2 / 9);
        text_set_stock.setText("轉讓方式");
        text_set_stock.setGravity(Gravity.RIGHT);

        TextView text_revers_stock = (TextView) layout_2.findViewById(R.id.text_revers_stock);
        text_revers_stock.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        text_revers_stock.getLayoutParams().width = ((int) UICalculator.getWidth(activity) * 2 / 9);
        text_revers_stock.setText("轉讓股數");
        text_revers_stock.setGravity(Gravity.RIGHT);

        TextView text_reverser = (TextView) layout_2.findViewById(R.id.text_reverser);
        text_reverser.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        text_reverser.getLayoutParams().width = ((int) UICalculator.getWidth(activity) * 2 / 9);
        text_reverser.setText("申報人");
        text_reverser.setGravity(Gravity.RIGHT);

        listView = (ExpandableListView) layout_2.findViewById(R.id.adjornal_listview);
        // Built-in dividers are turned off; each child row draws its own divider view.
        listView.setDivider(null);
        listView.setChildDivider(null);
        // The adapter starts with no list, so the list shows no groups until setContent is called
        // from the handler.
        adapter = new Adapter();
        listView.setAdapter(adapter);
        // The built-in group indicator is removed; child rows use their own arrow view instead.
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(null);
        listView.setOnGroupExpandListener(null);

        contentLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);
        // Assigns the inherited noDataText field that the handler toggles against contentLayout.
        noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        return layout_2;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops pending update messages so the handler does not touch the views of a destroyed
        // layout.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps idCode across recreation; onCreate reads it back.
        outState.putString("idCode", idCode);
    }

    @Override
    public void refreshData()
    {
        super.refreshData();

        // Chooses the send path; both paths post the same update message through their callbacks.
        if (CommonInfo.isRDX())
        {
            sendRDXTel();
        }
        else
        {
            sendTel();
        }

        // Re-applies any list already held and posts an update at once, so existing data stays
        // visible while the new query runs. If mBuyTS is null and dataValid is true, the handler
        // leaves the screen unchanged.
        if (mBuyTS != null)
            adapter.setContent(mBuyTS);
        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
    }

    @Override
    public void setSTKItem(STKItem item)
    {
        super.setSTKItem(item);

        if (DEBUG)
            Log.d(TAG, "setSTKItem");

        // A null code becomes "", so the query is still built with a non-null code.
        if (item.code != null)
        {
            idCode = item.code;
        }
        else
        {
            idCode = "";
        }

        // The data is reset and marked valid so that any update before the new reply is ignored by
        // the handler instead of showing the no-data text.
        dataValid = true;
        mBuyTS = null;
    }

    // ============== My Method ==============
    private void sendRDXTel()
    {
        // Builds the "SpNewTransStk" query for idCode and publishes it with RDXCallback.
        String telContent = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewTransStk", idCode);
        int _id = PublishTelegram.getInstance().publishD2QTelegram(telContent, RDXCallback);
        // A negative id is treated as a send failure: its error text is shown and the progress
        // dialog is closed here.
        if (_id < 0)
        {
            ToastUtility.showMessage(activity, getErrorMessage(_id));
            progressDialog.dismissProgressDialog();
        }
    }

    private void sendTel()
    {
        String telContent = FunctionTelegram.getInstance().getSpStockAfter("SpNewTransStk", idCode);
        // Sends the same query kind through send with type "S", handled by queryTW; a negative id
        // is handled the same way as in sendRDXTel.
        int _id = PublishTelegram.getInstance().send("S", telContent, queryTW);
        if (_id < 0)
        {
            ToastUtility.showMessage(activity, getErrorMessage(_id));
            progressDialog.dismissProgressDialog();
        }
    }

    // ============== Inner Class ==============
    /**
     * 股東轉讓明細 adapter
     */
    private class Adapter extends BaseExpandableListAdapter
    {
        /**
         * The HTML font colors in getChildView repeat CHILD_CONTENT_TITLE_COLOR for labels and
         * CHILD_TEXT_COLOR for values.
         */
        private final int GROUP_TITLE_COLOR = 0xFFFFB600, CHILD_TEXT_COLOR = 0xFFE1E1E1, CHILD_CONTENT_TITLE_COLOR = 0xFFA3AEB2;

        private int text_size, content_width;
        /**
         * Computed only in setContent and zero before it; new child rows are sized from these.
         */
        private int title_width, trans_way_width, date_width;

        private ArrayList<NativeDirectorQualityList> value;
        /**
         * Child objects whose detail block is open. The open state is keyed by the object returned
         * from getChild, not by row view, and setContent does not clear it.
         */
        private HashSet<Object> expandedItems = new HashSet<Object>();

        private Adapter()
        {

        }

        /**
         * Stores the caller's list reference and derives all sizes from the screen width.
         */
        public void setContent(ArrayList<NativeDirectorQualityList> value)
        {
            this.value = value;

            text_size = (int) UICalculator.getRatioWidth(activity, 14);
            // Leaves room for the arrow: with a width of 1080 and a text_size of 40, title_width
            // is 240 - 32 = 208 and the arrow takes 32, so the row totals 300 + 240 + 240 + 208 +
            // 32 = 1020.
            title_width = (int) ((UICalculator.getWidth(activity) * 2 / 9 - text_size * 0.8));
            date_width = (int) ((UICalculator.getWidth(activity) * 5 / 18));
            trans_way_width = (int) (UICalculator.getWidth(activity) * 2 / 9);
            content_width = (int) UICalculator.getWidth(activity);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            // Returns "" for a group with no item list; getChildrenCount returns 0 for such a
            // group.
            if (value.get(groupPosition).item == null)
                return "";

            return value.get(groupPosition).item.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // Every id is 0; this matches hasStableIds returning false.
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent)
        {
            View rtnView = null;
            ViewChildHolder holder;
            // A new row is inflated and sized once and its holder is stored in the tag; a recycled
            // row reuses that holder, so only the data below is set on every bind.
            if (convertView == null)
            {
                rtnView = activity.getLayoutInflater().inflate(R.layout.native_holdstock_trans_child_item, parent, false);

                holder = new ViewChildHolder();

                // 日期
                holder.dateView = (TextView) rtnView.findViewById(R.id.text_date);
                holder.dateView.getLayoutParams().width = date_width;
                holder.dateView.setGravity(Gravity.LEFT);
                holder.dateView.setTextColor(CHILD_TEXT_COLOR);

                // 轉讓方式
                holder.setNumberView = (TextView) rtnView.findViewById(R.id.text_set_number);
                holder.setNumberView.getLayoutParams().width = trans_way_width;
                holder.setNumberView.setGravity(Gravity.RIGHT);
                holder.setNumberView.setTextColor(CHILD_TEXT_COLOR);

                // 受讓股數
                holder.reverNumberView = (TextView) rtnView.findViewById(R.id.text_revers_number);
                holder.reverNumberView.getLayoutParams().width = trans_way_width;
                holder.reverNumberView.setGravity(Gravity.RIGHT);
                holder.reverNumberView.setTextColor(CHILD_TEXT_COLOR);

                // 申報人
                holder.reverserView = (TextView) rtnView.findViewById(R.id.text_reverser);
                holder.reverserView.getLayoutParams().width = title_width;
                holder.reverserView.setGravity(Gravity.RIGHT);
                holder.reverserView.setTextColor(CHILD_TEXT_COLOR);

                // 箭頭
                holder.arrowView = rtnView.findViewById(R.id.item_arrow);
                // The arrow is 0.8 × text_size wide, the same amount subtracted from title_width.
                holder.arrowView.getLayoutParams().width = (int) (text_size * 0.8);
                holder.arrowView.getLayoutParams().height = text_size;
                holder.arrowView.setVisibility(View.VISIBLE);

                // 詳細資料
                holder.detailLayout = (LinearLayout) rtnView.findViewById(R.id.dn_layout);
                // Sized for three detail lines of 1.5 × text_size each.
                holder.detailLayout.getLayoutParams().height = (int) (text_size * 4.5);

                // 資料ID內容
                holder.idView = (TextView) rtnView.findViewById(R.id.text_id);
                holder.idView.getLayoutParams().width = content_width; 
                holder.idView.getLayoutParams().height = (int) (text_size * 1.5);
  
                holder.manView = (TextView) rtnView.findViewById(R.id.text_man);
                holder.manView.getLayoutParams().width = content_width; 
                holder.manView.getLayoutParams().height = (int) (text_size * 1.5);

                holder.numberView = (TextView) rtnView.findViewById(R.id.text_number);
                holder.numberView.getLayoutParams().width = content_width;  
                holder.numberView.getLayoutParams().height = (int) (text_size * 1.5);


                holder.dividerView = rtnView.findViewById(R.id.child_divider);
                holder.dividerView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 1);

                rtnView.setTag(holder);
            }
            else
            {
                rtnView = convertView;
                holder = (ViewChildHolder) rtnView.getTag();
            }

            // =============== 顯示資料 ===============
            holder.dateView.setText(value.get(groupPosition).item.get(childPosition).date.substring(value.get(groupPosition).item.get(childPosition).date.indexOf("/") + 1));
            holder.setNumberView.setText(value.get(groupPosition).item.get(childPosition).setStockNumber);
            holder.reverNumberView.setText(value.get(groupPosition).item.get(childPosition).reverStockNumber);
            holder.reverserView.setText(value.get(groupPosition).item.get(childPosition).setStockMan);

            // The expanded flag is set on every bind from the state stored for the data row, so
            // the open or closed state follows the child, not the recycled row view.
            final Object child = getChild(groupPosition, childPosition);
            holder.expanded = expandedItems.contains(child);
            if (holder.expanded)
            {
                holder.arrowView.setBackgroundResource(R.drawable.b_tbar_list_close_p);
                holder.detailLayout.setVisibility(View.VISIBLE);
                
                holder.idView.setVisibility(View.VISIBLE);
                holder.manView.setVisibility(View.VISIBLE);
                holder.numberView.setVisibility(View.VISIBLE);

                // Null detail fields are shown as empty values.
                String id = value.get(groupPosition).item.get(childPosition).setStockManID;
                if (id == null)
                    id = "";
                String content = "<font color=#A3AEB2>申報人身分: </font><font color=#E1E1E1>" + id + "</font>";

                holder.idView.setText(Html.fromHtml(content));
                holder.idView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (text_size * 0.95));
                
                String num = value.get(groupPosition).item.get(childPosition).totalsetStockNumber;
                if (num == null)
                    num = "";
                content = "<font color=#A3AEB2>受讓人: </font><font color=#E1E1E1>" + num + "</font>";

                holder.numberView.setText(Html.fromHtml(content));
                holder.numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (text_size * 0.95));

                String manAble = value.get(groupPosition).item.get(childPosition).ManAble;
                if (manAble == null)
                    manAble = "";
                // With a period value the row shows three detail lines. The heights are reset here
                // because a recycled row may have been shrunk by the else branch.
                if (!"".equals(manAble))
                {
                    holder.manView.setVisibility(View.VISIBLE);
                    holder.manView.getLayoutParams().height = (int) (text_size * 1.5);
                    
                    holder.detailLayout.getLayoutParams().height = (int) (text_size * 4.5);

                    content = "<font color=#A3AEB2>有效轉讓期間: </font><font color=#E1E1E1>" + manAble + "</font>";

                    holder.manView.setText(Html.fromHtml(content));
                    holder.manView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (text_size * 0.95));
                }
                else
                { 
                    // Without a period value the third line is hidden with zero height, and the
                    // block shrinks to two lines of 3 × text_size.
                    content = "<font color=#A3AEB2>受讓人: </font><font color=#E1E1E1>" + manAble + "</font>";

                    holder.manView.setText(Html.fromHtml(content));
                    holder.manView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (text_size * 0.95));
                    holder.manView.getLayoutParams().height = 0;
                    holder.detailLayout.getLayoutParams().height = text_size * 3;
                    holder.manView.setVisibility(View.GONE);
                }

            }
            else
            { 
                // A collapsed row shows the open arrow and hides the block; the detail heights
                // keep whatever was last set and are reset on the next expanded bind.
                holder.arrowView.setBackgroundResource(R.drawable.b_tbar_list_open_n);
                holder.detailLayout.setVisibility(View.GONE);
            }

            // Requests a redraw of each view whose text or size may have changed.
            holder.dateView.invalidate();
            holder.setNumberView.invalidate();
            holder.reverNumberView.invalidate();
            holder.reverserView.invalidate();
            holder.detailLayout.invalidate();
            
            holder.idView.invalidate();
            holder.manView.invalidate();
            holder.numberView.invalidate();
 

            // =============== Click ===============
            rtnView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The holder comes from the clicked view's tag, and child is the object
                    // captured when this row was last bound.
                    ViewChildHolder holder = (ViewChildHolder) v.getTag();
                    // Toggling flips the holder flag and the stored state of the child;
                    // notifyDataSetChanged makes the list rebind every row so the detail block
                    // and arrow match the new state.
                    holder.expanded = !holder.expanded;
                    if (holder.expanded)
                        expandedItems.add(child);
                    else
                        expandedItems.remove(child);
                    adapter.notifyDataSetChanged();
                }
            });

            return rtnView;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // A group with no item list reports no children, so getChildView is never asked for
            // one.
            if (value.get(groupPosition).item == null)
            {
                return 0;
            }
            return value.get(groupPosition).item.size();
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            // The group object is the date string that getGroupView also shows.
            return value.get(groupPosition).date;
        }

        @Override
        public int getGroupCount()
        {
            // Zero until setContent supplies a list.
            if (value == null)
                return 0;

            else
                return value.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return 0;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            View rtnView = null;

            ViewGroupHolder holder;
            if (convertView == null)
            {
                // Like child rows, a new header is built once and reused through its tag.
                rtnView = activity.getLayoutInflater().inflate(R.layout.native_hold_stock_year_title, parent, false);

                holder = new ViewGroupHolder();

                holder.yearTitle = (TextView) rtnView.findViewById(R.id.text_year_title);
                holder.yearTitle.getLayoutParams().width = (int) UICalculator.getWidth(activity);
                holder.yearTitle.setGravity(Gravity.LEFT);

                rtnView.setTag(holder);
            }
            else
            {
                rtnView = convertView;
                holder = (ViewGroupHolder) rtnView.getTag();
            }

            // Row id is set to the group position.
            rtnView.setId(groupPosition);

            // ==== 顯示資料 ====
            holder.yearTitle.setText(value.get(groupPosition).date);

            holder.yearTitle.setTextColor(GROUP_TITLE_COLOR);
            // Uses the text_size computed in setContent, so headers and child rows scale together.
            holder.yearTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            holder.yearTitle.invalidate();

            // ==== Click ====
            rtnView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                }
            });

            return rtnView;
        }

        @Override
        public boolean hasStableIds()
        {
            // Ids are not stable because getGroupId and getChildId always return 0.
            return false;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1)
        {
            // Every child row is selectable.
            return true;
        }
    }
}
