/*
 * Shows a stock's after-hours figures as a bar chart above a dated list, under two tabs: showMode
 * 0 (進出) fills one line per row from fields b to e plus a switchable fourth column, and showMode 1
 * (持股) fills paired value and sub-value lines from fields f to k. updateLayout clears the held
 * data, checks feature support and sends one of two requests, chosen by CommonInfo.isRDX(). Either
 * callback parses root.item into jsonData and item, then posts HANDLER_SET_ADAPTER and
 * HANDLER_UPDATE_LAYOUT to the shared handler, which loads the adapter and then shows or hides the
 * content and redraws the chart, tabs and title. Chart and list share select_line, so a touched
 * bar highlights its list row and a clicked row highlights its bar. The tab, the chart visibility
 * and the fourth-column choice are saved in preferences whose keys start with TAG.
 */
package com.drateto.function.nativeAfter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.nativeafter.NativeAfterSpNewCorpHoldChartView;
import com.drateto.widget.nativeafter.NativeAfterSpNewCorpInOutChartView;
import com.drateto.widget.utility.DrawTextUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewCorp extends NativeAfterBaseFragment
{
    /**
     * Every preference key in this class starts with TAG, which is the simple class name, so
     * renaming the class changes the keys and the saved tab, chart and column choices are no
     * longer found.
     */
    private static String TAG = NativeSpNewCorp.class.getSimpleName();
    /**
     * Only gates the Log.d calls; nothing else reads it.
     */
    private static boolean DEBUG = false;

    /**
     * The view fields below are assigned in onCreateView, and the handler and callbacks use them
     * without null checks, so messages must only run while the view exists.
     */
    protected View rootView;
    protected DratetoButton inOutButton;
    protected DratetoButton holdButton;
    private ImageView icon;
    protected LinearLayout chartLayout;
    private NativeAfterSpNewCorpInOutChartView inOutChart;
    private NativeAfterSpNewCorpHoldChartView holdChart;
    protected ListView listView;
    private LinearLayout barLayout;
    protected Adapter listAdapter;

    /**
     * ARGB series colours read at index 0, 1 and 2 by setForeignTitle, setInvestTitle and
     * setDealerTitle; the same array is passed to both charts through setData.
     */
    final int[] colors = 
        {
            0xFF0C8BCF, 0xFFE64D3E, 0xFF7A50A4,
        };

    private final int ITEM_TEXT_DEFAULT_COLOR = 0xFFA3AEB2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xFFE1E1E1;
    /**
     * Index into column4Title and column4TextColor, and selects field e, m or n for the list's
     * fourth column in tab 0; valid values run from 0 to column4ShowModeLimit.
     */
    private int column4ShowMode = 0;
    private int column4ShowModeDefault = 0;
    private int column4ShowModeLimit = 2;
    /**
     * The popup lists these titles in this order, and the position the user taps is what becomes
     * column4ShowMode.
     */
    private String[] column4Title = {
        "合計", "股價", "股價幅度"
    };
    /**
     * Title colour for each entry of column4Title, matched by index.
     */
    private int[] column4TextColor = {
        0xFF777E81, 0xFFFFAF00, 0xFFFFAF00
    };
    private int txtWidth = 0;

    /**
     * Whether the chart area is shown; flipped by the icon button and saved under TAG +
     * "isShowChart".
     */
    protected boolean isShowChart = true;
    protected boolean isShowChartDefault = true;

    /**
     * 0 for the in/out tab and 1 for the holding tab; it is also handed to the adapter as its row
     * mode.
     */
    private int showMode = 0;
    private int showModeDefault = 0;
    private int showModeLimit = 1;

    /**
     * Row index shared by list and chart as the current selection, -1 for none; both tab clicks
     * reset it to -1.
     */
    private int select_line = -1;
    private LinearLayout listviewTitle;
    private TextView totalTitle;
    private ListPopupWindow mlistpopupwindow;
    private LinearLayout contentLayout;
    /**
     * Resource string placed in front of each of the three series titles; it must be loaded before
     * the title setters run.
     */
    private String circle;
    protected TextView foreignTitle;
    protected TextView investTitle;
    protected TextView dealerTitle;

    /**
     * Stock code sent in both requests; it comes from the fragment arguments, saved state or
     * setSTKItem.
     */
    protected String stkID;
    /**
     * Whole parsed response; item below is its root.item array. updateLayout nulls both before
     * each fetch, and the handler only selects a bar when item is non-null.
     */
    private JSONObject jsonData;
    private JSONArray item;
    /**
     * Message codes for the handler; HANDLER_SET_ADAPTER carries the parsed JSONObject in msg.obj.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0;
    private final int HANDLER_REFRESH_CHART = 1;
    private final int HANDLER_REFRESH_LISTVIEW = 2;
    private final int HANDLER_SET_ADAPTER = 3;

    /**
     * Arrow icons for the fourth column title: down while the popup is closed, up while it is
     * open.
     */
    private Drawable down;
    private Drawable up;
    /**
     * Only selections below this index are passed to the charts. For example, select_line 20 gives
     * setSelectBarItem(-1), while 3 is passed on unchanged.
     */
    protected int visibleBarCount = 15;

    /**
     * Callback for the publishD2QTelegram path; this path reads the body from telegramData.json.
     */
    private ICallback RDXCallback = new ICallback()
    {
        @Override
        public void callback(TelegramData telegramData)
        {
            // Dismissed before the result is checked, so the dialog closes on success and failure
            // alike.
            progressHelper.dismissProgressDialog();

            String resultCode = ParserTelegram.parseResult(telegramData.json);
            // Success needs gatewayCode 0, peterCode 0 and a parsed result of "000"; anything else
            // shows the server message and only relayouts.
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && resultCode.equals("000"))
            {
                if (DEBUG)
                {
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                }
                try
                {
                    jsonData = new JSONObject(telegramData.json);
                    item = jsonData.getJSONObject("root").getJSONArray("item");
                    // HANDLER_SET_ADAPTER is posted before HANDLER_UPDATE_LAYOUT on the same
                    // handler, so the adapter already holds the rows when the layout pass runs.
                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_SET_ADAPTER;
                    msg.obj = jsonData;
                    handler.sendMessage(msg);
                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                    // With jsonData null, the layout pass posted next shows the no-data text
                    // instead of the content.
                    jsonData = null;
                }

                // Posted whether or not parsing worked, so the visibility of content and no-data
                // text is always refreshed after a response.
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
            else
            {
                ToastUtility.showMessage(context, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout()
        {
            // The relayout after a timeout decides what to show from whatever jsonData holds at
            // that moment.
            ToastUtility.showMessage(context, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };

    /**
     * Callback for the send path; here the body arrives as bytes in telegramData.content and is
     * decoded with STKItemUtility.readString, both for the result code and for parsing.
     */
    private ICallback queryTW = new ICallback()
    {
        @Override
        public void callback(TelegramData telegramData)
        {
            String response = STKItemUtility.readString(telegramData.content);
            String resultCode = ParserTelegram.parseResult(response);

            // Uses the same success test as RDXCallback: both codes zero and result "000".
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && resultCode.equals("000"))
            {
                if (DEBUG)
                {
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                }
                try
                {
                    jsonData = new JSONObject(STKItemUtility.readString(telegramData.content));
                    item = jsonData.getJSONObject("root").getJSONArray("item");
                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_SET_ADAPTER;
                    msg.obj = jsonData;
                    handler.sendMessage(msg);
                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                    jsonData = null;
                }

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
            else
            {
                // On failure the data is dropped and the adapter emptied at once, so rows from an
                // earlier response do not stay on screen.
                jsonData = null;
                item = null;
                listAdapter.setContent(jsonData, showMode);
                ToastUtility.showMessage(context, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout()
        {
            ToastUtility.showMessage(context, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };

    /**
     * Builds the "SpNewCorp" request for stkID and publishes it with RDXCallback. A negative
     * return means it was not sent, so the message from getErrorMessage is shown and the progress
     * dialog is dismissed here.
     */
    private void sendRDXTel()
    {
        String tel = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewCorp", stkID);
        int result = PublishTelegram.getInstance().publishD2QTelegram(tel, RDXCallback);
        if (result < 0)
        {
            String strErrorMessage = getErrorMessage(result);
            ToastUtility.showMessage(this.context, strErrorMessage);
            progressHelper.dismissProgressDialog();
        }
    }

    /**
     * Builds the same kind of request for stkID and sends it on channel "S" with queryTW; a
     * negative return shows the message from getErrorMessage.
     */
    private void sendTel()
    {
        String tel = FunctionTelegram.getInstance().getSpStockAfter("SpNewCorp", stkID);
        int result = PublishTelegram.getInstance().send("S", tel, queryTW);
        if (result < 0)
        {
            String strErrorMessage = getErrorMessage(result);
            ToastUtility.showMessage(this.context, strErrorMessage);
        }
    }

    /**
     * Empties the list before fetching, so rows from the previous stock are not shown while the
     * new request runs or after it fails.
     */
    private void updateLayout()
    {
        jsonData = null;
        item = null;
        listAdapter.setContent(null, showMode);
        listAdapter.notifyDataSetChanged();

        // Both branches run the same support check with code "100054" and differ only in which
        // request they send; when the check fails, the content is hidden, viewNotSupport is shown
        // and nothing is requested.
        if (CommonInfo.isRDX())
        {
            if(Utility.checkSupport(context, stockItem, "100054"))
            {
                contentLayout.setVisibility(View.VISIBLE);
                viewNotSupport.setVisibility(View.GONE);
                sendRDXTel();
            }
            else
            {
                contentLayout.setVisibility(View.GONE);
                viewNotSupport.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(Utility.checkSupport(context, stockItem, "100054"))
            {
                contentLayout.setVisibility(View.VISIBLE);
                viewNotSupport.setVisibility(View.GONE);
                sendTel();
            }
            else
            {
                contentLayout.setVisibility(View.GONE);
                viewNotSupport.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * For request 1001 the saved chart flag is read again, the icon is matched to it and a layout
     * pass is posted, so the screen follows whatever value is now stored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1001)
        {
            isShowChart = getBooleanPref(TAG + "isShowChart", isShowChartDefault);
            if (isShowChart)
            {
                icon.setImageResource(R.drawable.b_btn_swchart_small_n);
            }
            else
            {
                icon.setImageResource(R.drawable.b_btn_swlist_small_n);
            }

            handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
        }
    }

    /**
     * On first creation the stock comes from the arguments, with stkID defaulting to ""; on
     * re-creation it comes from the keys written in onSaveInstanceState. The saved view choices
     * are then restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
        {
            stkID = getArguments().getString("stkID", "");
            stockItem = getArguments().getParcelable("stkItem");
        }
        else
        {
            stkID = savedInstanceState.getString("stkID");
            stockItem = savedInstanceState.getParcelable("stkItem");
        }
        isShowChart = getBooleanPref(TAG + "isShowChart", isShowChartDefault);
        // The limits given are the highest valid index: 1 for the two tabs and 2 for the three
        // column titles.
        showMode = getIntPrefLimited(TAG + "showMode", showModeDefault, showModeLimit);
        column4ShowMode = getIntPrefLimited(TAG + "column4ShowMode", column4ShowModeDefault,
            column4ShowModeLimit);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        messageProperties = CommonUtility.getMessageProperties(context);
        configProperties = CommonUtility.getConfigProperties(context);

        txtWidth = ((int) UICalculator.getWidth(context) / 5);
        rootView = inflater.inflate(R.layout.native_sp_new_corp_layout, container, false);
        rootView.setBackgroundColor(0xFF111416);

        // Despite its name, textSize is the width left for the tab row: screen width minus the
        // icon box and 10 px. Each tab gets a quarter of it; for example, width 1080 with a 90 px
        // box gives (1080 - 90 - 10) / 4 = 245.
        float textSize = UICalculator.getWidth(context) - UICalculator.getRatioWidth(context, 30) - 10;
        int tabWidth = (int) textSize / 4;

        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(R.id.tab_layout);
        // The tab row height equals the icon box size set below, so the two line up.
        tabLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 30);

        inOutButton = (DratetoButton) rootView.findViewById(R.id.inout);
        inOutButton.setText("進出");
        inOutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 13));
        inOutButton.getLayoutParams().width = tabWidth;

        // Switching tabs posts HANDLER_UPDATE_LAYOUT rather than calling updateLayout, so no new
        // request is sent; the current response already holds the fields for both tabs.
        inOutButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                selectInOutTab();
                inOutButton.setTextColor(ITEM_TEXT_SELECT_COLOR);
                holdButton.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                showMode = 0;
                putIntPref(TAG + "showMode", showMode);
                // Cleared because the same index would point at a differently drawn row in the
                // other tab.
                select_line = -1;
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }

        });

        holdButton = (DratetoButton) rootView.findViewById(R.id.hold);
        holdButton.setText("持股");
        holdButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 13));
        holdButton.getLayoutParams().width = tabWidth;

        holdButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                selectHoldTab();
                holdButton.setTextColor(ITEM_TEXT_SELECT_COLOR);
                inOutButton.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                showMode = 1;
                putIntPref(TAG + "showMode", showMode);
                select_line = -1;
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }

        });

        // Styles the tabs from the restored showMode before any data arrives.
        if (showMode == 0)
        {
            inOutButton.setTextColor(ITEM_TEXT_SELECT_COLOR);
            holdButton.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            selectInOutTab();
        }
        else
        {
            holdButton.setTextColor(ITEM_TEXT_SELECT_COLOR);
            inOutButton.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            selectHoldTab();
        }

        RelativeLayout icon_background = (RelativeLayout) rootView.findViewById(R.id.icon_background);
        icon_background.getLayoutParams().width = (int) UICalculator.getRatioWidth(context, 30);
        icon_background.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 30);
        icon_background.setBackgroundColor(0xFF2C3235);

        // The icon shows the chart image while the chart is visible and the list image while it is
        // hidden.
        icon = (ImageView) rootView.findViewById(R.id.icon_diagram_list_switch);
        icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(context, 16);
        icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 12);
        if (isShowChart)
        {
            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
        }
        else
        {
            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
        }
        icon_background.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The new flag is saved first, so the parent and any later onActivityResult read
                // the updated value.
                isShowChart = ! isShowChart;
                putBooleanPref(TAG + "isShowChart", isShowChart);
                BaseFragment pf = (BaseFragment) getParentFragment();
                // Only a NewStockDetail_NativeSpCorp parent is asked to refresh its adjacent
                // fragments; with any other parent, or none, this step is skipped.
                if (pf != null)
                {
                    if (pf instanceof NewStockDetail_NativeSpCorp)
                    {
                        NewStockDetail_NativeSpCorp parentDetail = (NewStockDetail_NativeSpCorp) pf;
                        parentDetail.refreshAdjacentFragments();
                    }
                }
                activity.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (isShowChart)
                        {
                            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
                        }
                        else
                        {
                            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
                        }

                        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                    }

                });
            }

        });

        chartLayout = (LinearLayout) rootView.findViewById(R.id.chart_layout);
        barLayout = (LinearLayout) rootView.findViewById(R.id.bar_layout);
        // The bar area height is a third of the screen height minus twice the 14-ratio width; for
        // example, height 1920 with a ratio value of 42 gives 640 - 84 = 556.
        barLayout.getLayoutParams().height = (int) UICalculator.getHeight(context) / 3
            - (int) UICalculator.getRatioWidth(context, 14) * 2;

        // Both charts are added to barLayout once; the layout pass shows one and hides the other
        // according to showMode.
        inOutChart = new NativeAfterSpNewCorpInOutChartView(context);
        inOutChart.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (DEBUG)
                {
                    Log.d(TAG, "layout onTouch");
                }
                // checkSelectBarItem gives -1 when the touch hits no bar, and then the previous
                // selection is kept. The list refresh posted next also posts a chart refresh, and
                // the event is still passed to the chart's own onTouchEvent.
                int checkPos = inOutChart.checkSelectBarItem(event);
                if (checkPos != - 1)
                {
                    select_line = checkPos;
                }
                handler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);
                return inOutChart.onTouchEvent(event);
            }
        });
        barLayout.addView(inOutChart);

        holdChart = new NativeAfterSpNewCorpHoldChartView(context);
        holdChart.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (DEBUG)
                {
                    Log.d(TAG, "layout onTouch");
                }
                int checkPos = holdChart.checkSelectBarItem(event);

                if (checkPos != - 1)
                {
                    select_line = checkPos;
                }
                handler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);

                return holdChart.onTouchEvent(event);
            }
        });
        barLayout.addView(holdChart);

        // Sets the starting chart visibility from the restored flag; later changes go through the
        // layout pass.
        if (isShowChart)
        {
            chartLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            chartLayout.setVisibility(View.GONE);
        }

        listviewTitle = (LinearLayout) rootView.findViewById(R.id.list_view_title);
        listviewTitle.setBackgroundColor(0xFF090A0B);
        TextView dateTitle = (TextView) listviewTitle.findViewById(R.id.date_title);
        dateTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 18);
        dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (int) UICalculator.getRatioWidth(context, 11));
        dateTitle.setTextColor(0xFF777E81);
        dateTitle.setText("日期");
        // Loaded before the three setters below because each one puts circle in front of its
        // title; if they ran first, Java string concatenation would produce "null" in front.
        circle = context.getResources().getString(R.string.Circle);
        foreignTitle = (TextView) listviewTitle.findViewById(R.id.foreign_title);
        foreignTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 18);
        foreignTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (int) UICalculator.getRatioWidth(context, 11));
        setForeignTitle();
        investTitle = (TextView) listviewTitle.findViewById(R.id.invest_title);
        investTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 18);
        investTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (int) UICalculator.getRatioWidth(context, 11));
        setInvestTitle();
        dealerTitle = (TextView) listviewTitle.findViewById(R.id.dealer_title);
        dealerTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 18);
        dealerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (int) UICalculator.getRatioWidth(context, 11));
        setDealerTitle();

        // Bounds are set because setCompoundDrawables draws a drawable only at the bounds it
        // already has.
        down = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        down.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 10),
            (int) UICalculator.getRatioWidth(context, 8));
        up = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        up.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 10),
            (int) UICalculator.getRatioWidth(context, 8));

        totalTitle = (TextView) listviewTitle.findViewById(R.id.total_title);
        totalTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 18);
        totalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (int) UICalculator.getRatioWidth(context, 11));
        // The fourth column title and colour follow column4ShowMode, and the title is shown only
        // in tab 0, where the fourth column exists.
        totalTitle.setTextColor(column4TextColor[column4ShowMode]);
        totalTitle.setText(column4Title[column4ShowMode]);
        totalTitle.setCompoundDrawables(null, null, down, null);
        totalTitle.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
        totalTitle.setBackgroundColor(0xFF182125);
        if (showMode == 0)
        {
            totalTitle.setVisibility(View.VISIBLE);
        }
        else
        {
            totalTitle.setVisibility(View.GONE);
        }

        // The popup is created further down in this same method, so it already exists before any
        // click can reach this listener.
        totalTitle.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mlistpopupwindow.show();
                totalTitle.setCompoundDrawables(null, null, up, null);

            }
        });

        // The popup is a quarter of the screen wide, modal and anchored to the fourth column
        // title. Its offset is -(width / 20) - 10, so for width 1080 it is -54 - 10 = -64.
        mlistpopupwindow = new ListPopupWindow(context);
        mlistpopupwindow.setWidth((int) UICalculator.getWidth(context) / 4);
        mlistpopupwindow.setModal(true);
        mlistpopupwindow.setAnchorView(totalTitle);
        mlistpopupwindow.setHorizontalOffset(-(int) UICalculator.getWidth(context) / 20 - 10);
        // The adapter reads column4ShowMode once when it is built, to know which entry to
        // highlight.
        mlistpopupwindow.setAdapter(new popupItemAdapter(column4Title));
        // Puts the down arrow back however the popup is closed, whether by a pick or by a tap
        // outside.
        mlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                totalTitle.setCompoundDrawables(null, null, down, null);
            }
        });

        listView = (ListView) rootView.findViewById(R.id.basedata_listview);
        listAdapter = new Adapter();
        // A view rebuilt while jsonData still holds a response shows those rows at once instead of
        // waiting for a new fetch.
        if (jsonData != null)
        {
            listAdapter.setContent(jsonData, showMode);
        }
        // Single choice mode is set on the list, but the row highlight itself comes from
        // select_line in getView.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(listAdapter);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 16));

        viewNotSupport = rootView.findViewById(R.id.view_not_support);
        viewNotSupport.setBackgroundColor(Color.BLACK);

        ((TextView)viewNotSupport.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 16));
        ((TextView)viewNotSupport.findViewById(R.id.text)).setText(messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        return rootView;
    }

    /**
     * Pending messages are dropped so that none of them touch views from the destroyed layout, and
     * the popup anchored to totalTitle is closed.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (mlistpopupwindow != null)
        {
            mlistpopupwindow.dismiss();
        }
    }

    /**
     * Fetches again on resume only when the base class flag seeMore is set; it runs the same
     * support check as updateLayout but does not clear the held data first.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(seeMore)
        {
            if (CommonInfo.isRDX())
            {
                if(Utility.checkSupport(context, stockItem, "100054"))
                {
                    contentLayout.setVisibility(View.VISIBLE);
                    viewNotSupport.setVisibility(View.GONE);
                    sendRDXTel();
                }
                else
                {
                    contentLayout.setVisibility(View.GONE);
                    viewNotSupport.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if(Utility.checkSupport(context, stockItem, "100054"))
                {
                    contentLayout.setVisibility(View.VISIBLE);
                    viewNotSupport.setVisibility(View.GONE);
                    sendTel();
                }
                else
                {
                    contentLayout.setVisibility(View.GONE);
                    viewNotSupport.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Writes the keys that onCreate reads back when the fragment is re-created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", stkID);
        outState.putParcelable("stkItem", stockItem);
    }

    /**
     * The first fetch happens here only when the base class flag viewCreated is set.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (viewCreated)
        {
            updateLayout();
        }
    }

    /**
     * The active tab gets the pressed background and the other tab the normal one; selectInOutTab
     * below does the reverse.
     */
    protected void selectHoldTab()
    {
        holdButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        inOutButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
    }

    protected void selectInOutTab()
    {
        inOutButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        holdButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
    }

    protected void setDealerTitle()
    {
        dealerTitle.setTextColor(colors[2]);
        dealerTitle.setText(circle + "自營商");
    }

    @Override
    public void refreshData()
    {
        super.refreshData();
    }

    protected void setForeignTitle()
    {
        foreignTitle.setTextColor(colors[0]);
        foreignTitle.setText(circle + "外資");
    }

    /**
     * A null code becomes an empty stkID. A fetch runs at once only while the fragment is resumed;
     * otherwise the new id waits for the next fetch.
     */
    @Override
    public void setSTKItem(STKItem stkItem)
    {
        super.setSTKItem(stkItem);
        if (DEBUG)
        {
            Log.d(TAG, "setSTKItem");
        }
        this.stockItem = stkItem;

        String code = stkItem.code;
        if (code != null)
        {
            stkID = code;
        }
        else
        {
            stkID = "";
        }
        if (isResumed())
        {
            updateLayout();
        }
    }

    protected void setInvestTitle()
    {
        investTitle.setTextColor(colors[1]);
        investTitle.setText(circle + "投信");
    }

    /**
     * Cached row views stored as the row's tag; the three Sub views are shown only in mode 1.
     */
    public class ViewHolder
    {
        int position;
        TextView date;
        TextView foreign;
        TextView foreignSub;
        TextView invest;
        TextView investSub;
        TextView dealer;
        TextView dealerSub;
        TextView total;
    }

    /**
     * Supplies list rows from root.item of the response. Mode 0 draws one line of date, three
     * values and the fourth column; mode 1 draws a value and a sub-value for each of the three
     * groups.
     */
    public class Adapter extends BaseAdapter
    {
        private JSONObject jsonData;
        /**
         * Null while there is no usable response, which makes the list empty.
         */
        protected JSONArray dataArray;
        private final int textColor = 0xFFE1E1E1;
        private final int percentTextColor = 0xFFA3AEB2;
        private final int BGColor = 0xFF111416;
        private final int SelColor = 0xFF283337;
        /**
         * Set only in setContent. getView runs only when dataArray has rows, and only setContent
         * fills it, so the size is always set before it is used.
         */
        private int text_size;
        protected int mode = 0;

        @Override
        public int getCount()
        {
            if (dataArray != null)
            {
                return dataArray.length();
            }
            else
            {
                return 0;
            }
        }

        /**
         * Rows are read from dataArray by position, so no item object is returned.
         */
        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = null;
            final ViewHolder holder;
            // A new row gets its text views looked up and text sizes set once; a recycled row
            // takes its holder from the tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.sp_new_corp_item, parent, false);

                holder.date = (TextView) view.findViewById(R.id.item_date);
                holder.date.setTextColor(textColor);
                holder.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.foreign = (TextView) view.findViewById(R.id.item_foreign);
                holder.foreign.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.foreignSub = (TextView) view.findViewById(R.id.item_foreign_sub);
                holder.foreignSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.invest = (TextView) view.findViewById(R.id.item_invest);
                holder.invest.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.investSub = (TextView) view.findViewById(R.id.item_invest_sub);
                holder.investSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.dealer = (TextView) view.findViewById(R.id.item_dealer);
                holder.dealer.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.dealerSub = (TextView) view.findViewById(R.id.item_dealer_sub);
                holder.dealerSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.total = (TextView) view.findViewById(R.id.item_total);
                holder.total.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                // Mode 0 rows are 32 ratio units high and mode 1 rows 48, to fit two lines.
                // Recycled rows are resized too, because a row reused after a tab switch keeps its
                // old height.
                if (mode == 0)
                {
                    view.getLayoutParams().height =
                        (int) UICalculator.getRatioWidth(context, 32);
                }
                else if (mode == 1)
                {
                    view.getLayoutParams().height =
                        (int) UICalculator.getRatioWidth(context, 48);
                }

                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (ViewHolder) view.getTag();
                holder.position = position;
                if (mode == 0)
                {
                    view.getLayoutParams().height =
                        (int) UICalculator.getRatioWidth(context, 32);
                }
                else if (mode == 1)
                {
                    view.getLayoutParams().height =
                        (int) UICalculator.getRatioWidth(context, 48);
                }
            }

            // The selected row gets the selection background; -1 never matches a position, so then
            // every row uses the normal one.
            if (select_line != -1 && position == select_line)
            {
                view.setBackgroundColor(SelColor);
            }
            else
            {
                view.setBackgroundColor(BGColor);
            }

            // A JSONException from getJSONObject(position) leaves the row's texts as they were.
            try
            {
                if (mode == 0)
                {
                    holder.total.setVisibility(View.VISIBLE);
                    holder.foreignSub.setVisibility(View.GONE);
                    holder.investSub.setVisibility(View.GONE);
                    holder.dealerSub.setVisibility(View.GONE);

                    // In mode 0 each column is a fifth of the screen wide minus 10, and a missing
                    // field shows "-".
                    UICalculator.setAutoText(holder.date, dataArray.getJSONObject(position).optString("a", "-"), (int) UICalculator.getWidth(context) / 5 - 10, text_size);
                    // The colour comes from DrawTextUtility.getFinanceColor, comparing "0" with
                    // the value after thousands commas are removed; for example, "-1,250" is
                    // passed as "-1250". optString without a default gives "" for a missing field.
                    UICalculator.setAutoText(holder.foreign, dataArray.getJSONObject(position).optString("b", "-"), (int) UICalculator.getWidth(context) / 5 - 10, text_size, DrawTextUtility.getFinanceColor("0", dataArray.getJSONObject(position).optString("b").replace(",", "")));
                    UICalculator.setAutoText(holder.invest, dataArray.getJSONObject(position).optString("c", "-"), (int) UICalculator.getWidth(context) / 5 - 10, text_size, DrawTextUtility.getFinanceColor("0", dataArray.getJSONObject(position).optString("c").replace(",", "")));
                    UICalculator.setAutoText(holder.dealer, dataArray.getJSONObject(position).optString("d", "-"), (int) UICalculator.getWidth(context) / 5 - 10, text_size, DrawTextUtility.getFinanceColor("0", dataArray.getJSONObject(position).optString("d").replace(",", "")));
                    // Fourth column: 0 shows field e coloured like the others, 1 shows field m in
                    // a fixed light colour, and 2 shows field n with "%" removed for the colour
                    // test, so "3.5%" is passed as "3.5".
                    if(column4ShowMode == 0)
                    {
                        UICalculator.setAutoText(holder.total, dataArray.getJSONObject(position).optString("e", "-"), (int) UICalculator.getWidth(context) / 5 - 10, text_size, DrawTextUtility.getFinanceColor("0", dataArray.getJSONObject(position).optString("e").replace(",", "")));
                    }
                    else if(column4ShowMode == 1)
                    {
                        UICalculator.setAutoText(holder.total, dataArray.getJSONObject(position).optString("m", "-"), (int) UICalculator.getWidth(context) / 5 - 10, text_size, 0xFFE1E1E1);
                    }
                    else if(column4ShowMode == 2)
                    {
                        UICalculator.setAutoText(holder.total, dataArray.getJSONObject(position).optString("n", "-"), (int) UICalculator.getWidth(context) / 5 - 10, text_size, DrawTextUtility.getFinanceColor("0", dataArray.getJSONObject(position).optString("n").replace("%", "")));
                    }

                }
                else if (mode == 1)
                {
                    // Mode 1 hides the fourth column and shows the sub lines. Value lines use the
                    // light colour and sub lines the grey one, and each group column is a quarter
                    // of the screen wide minus 10.
                    holder.total.setVisibility(View.GONE);
                    holder.foreignSub.setVisibility(View.VISIBLE);
                    holder.investSub.setVisibility(View.VISIBLE);
                    holder.dealerSub.setVisibility(View.VISIBLE);

                    UICalculator.setAutoText(holder.date, dataArray.getJSONObject(position).optString("a", "-"), holder.date.getWidth(), text_size);
                    UICalculator.setAutoText(holder.foreign, dataArray.getJSONObject(position).optString("f", "-"), (int) UICalculator.getWidth(context) / 4 - 10, text_size, 0xFFE1E1E1);
                    UICalculator.setAutoText(holder.foreignSub, dataArray.getJSONObject(position).optString("g", "-"), (int) UICalculator.getWidth(context) / 4 - 10, text_size, 0xFFA3AEB2);
                    UICalculator.setAutoText(holder.invest, dataArray.getJSONObject(position).optString("h", "-"), (int) UICalculator.getWidth(context) / 4 - 10, text_size, 0xFFE1E1E1);
                    UICalculator.setAutoText(holder.investSub, dataArray.getJSONObject(position).optString("i", "-"), (int) UICalculator.getWidth(context) / 4 - 10, text_size, percentTextColor);
                    UICalculator.setAutoText(holder.dealer, dataArray.getJSONObject(position).optString("j", "-"), (int) UICalculator.getWidth(context) / 4 - 10, text_size, 0xFFE1E1E1);
                    UICalculator.setAutoText(holder.dealerSub, dataArray.getJSONObject(position).optString("k", "-"), (int) UICalculator.getWidth(context) / 4 - 10, text_size, 0xFFA3AEB2);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // The listener is set again on every bind, so it keeps the row's current position. A
            // click sets select_line, posts a chart refresh to move the bar highlight, and redraws
            // the list to move the row highlight.
            view.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ViewHolder vh = (ViewHolder) v.getTag();
                    select_line = position;
                    handler.sendEmptyMessage(HANDLER_REFRESH_CHART);
                    listAdapter.notifyDataSetChanged();

                }
            });
            return view;
        }

        /**
         * Keeps the response and mode and takes root.item as the row array; a null response or a
         * missing root or item leaves the array null and the list empty. The text size is set here
         * on every call.
         */
        public void setContent(JSONObject jsonData, int mode)
        {
            this.jsonData = jsonData;
            this.mode = mode;
            if(this.jsonData != null)
            {
                try
                {
                    dataArray = this.jsonData.getJSONObject("root").getJSONArray("item");
                }
                catch (JSONException e)
                {
                    dataArray = null;
                }
            }
            else
            {
                dataArray = null;
            }
            text_size = (int) UICalculator.getRatioWidth(context, 14);
        }

        /**
         * Changes only the row mode; the callers then call notifyDataSetInvalidated so the rows
         * are rebuilt with the new layout.
         */
        public void setShowMode(int mode)
        {
                this.mode = mode;

        }

    }

    /**
     * Adapter for the fourth column popup: one row per title, with the entry at selected
     * highlighted.
     */
    private class popupItemAdapter extends BaseAdapter
    {

        String[] titles;
        /**
         * Index of the highlighted entry; it starts from column4ShowMode and changes when the user
         * picks another entry.
         */
        int selected;

        public popupItemAdapter(String[] titles)
        {
            this.titles = titles;
            this.selected = column4ShowMode;
        }

        @Override
        public int getCount()
        {
            return titles.length;
        }

        @Override
        public Object getItem(int position)
        {
            return titles[position];
        }

        @Override
        public long getItemId(int position)
        {
            // Every row gets id 0; clicks are handled by the listener set in getView.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Reuses the recycled view when there is one and sets the text, size and background on
            // every bind.
            View view = convertView;
            if (view == null)
            {
                view = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
            }

            TextView content = ((TextView) view
                .findViewById(R.id.textview_item));
            content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) UICalculator.getRatioWidth(context, 11));
            content.setText(titles[position]);
            if (position == selected)
            {
                view.setBackgroundColor(0xFF0C8BCE);
            }
            else
            {
                view.setBackgroundColor(0xFF2D3236);
            }
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Picking the current entry only closes the popup. Otherwise the choice is
                    // saved, the popup closes and a relayout redraws the title and the column.
                    if (popupItemAdapter.this.selected != position)
                    {
                        popupItemAdapter.this.selected = position;
                        String[] segment = popupItemAdapter.this.titles[position].split(",");
                        column4ShowMode = position;
                        putIntPref(TAG + "column4ShowMode", column4ShowMode);
                        Message msg = handler.obtainMessage();
                        msg.what = HANDLER_UPDATE_LAYOUT;
                        handler.sendMessage(msg);

                    }
                    mlistpopupwindow.dismiss();
                }
            });
            return view;
        }

    }

    /**
     * All view updates from the callbacks, touches and clicks go through this handler. Built with
     * a callback and no Looper, it runs on the thread that constructs the fragment, and messages
     * with the same timing are handled in the order they were sent.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Content is shown only when root.rc equals "000". Otherwise, or when rc is
                // missing and getString throws, the no-data text is shown and the method returns
                // early, leaving charts, tabs and title as they were.
                case HANDLER_UPDATE_LAYOUT:
                    try
                    {
                        if (jsonData != null &&
                            jsonData.has(
                            "root"
                            ) && jsonData.getJSONObject(
                            "root"
                            ).getString(
                            "rc"
                            ).equals("000"))
                        {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }
                        else
                        {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            return true;
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    }

                    // Only the chart for the current tab gets the data and is shown. A bar is
                    // selected only when item is loaded and select_line is below visibleBarCount,
                    // and -1 otherwise.
                    if (isShowChart)
                    {
                        chartLayout.setVisibility(View.VISIBLE);
                        chartLayout.invalidate();
                        if (showMode == 0)
                        {
                            inOutChart.setData(jsonData, colors,
                                new int[]
                                    {
                                        0xFFFFAF00,
                                    });
                            inOutChart.setVisibility(View.VISIBLE);
                            if (item != null)
                            {
                                if (select_line < visibleBarCount)
                                {
                                    inOutChart.setSelectBarItem(select_line);
                                }
                                else
                                {
                                    inOutChart.setSelectBarItem(-1);
                                }
                            }
                            else
                            {
                                inOutChart.setSelectBarItem(-1);
                            }

                            holdChart.setVisibility(View.GONE);
                            inOutChart.invalidate();
                        }
                        else
                        {
                            holdChart.setData(jsonData, colors,
                                new int[]
                                    {
                                        0xFFFFAF00
                                    });
                            holdChart.setVisibility(View.VISIBLE);
                            if (item != null)
                            {
                                if (select_line < visibleBarCount)
                                {
                                    holdChart.setSelectBarItem(select_line);
                                }
                                else
                                {
                                    holdChart.setSelectBarItem(-1);
                                }
                            }
                            else
                            {
                                holdChart.setSelectBarItem(-1);
                            }

                            inOutChart.setVisibility(View.GONE);
                            holdChart.invalidate();
                        }
                    }
                    else
                    {
                        chartLayout.setVisibility(View.GONE);
                    }

                    // Tab styles and the fourth column title are refreshed here, because a popup
                    // pick reaches the screen only through this message.
                    if (showMode == 0)
                    {
                        inOutButton.setTextColor(ITEM_TEXT_SELECT_COLOR);
                        holdButton.setTextColor(ITEM_TEXT_DEFAULT_COLOR);

                        selectInOutTab();

                        totalTitle.setVisibility(View.VISIBLE);
                        totalTitle.setText(column4Title[column4ShowMode]);
                        totalTitle.setTextColor(column4TextColor[column4ShowMode]);

                    }
                    else
                    {
                        holdButton.setTextColor(ITEM_TEXT_SELECT_COLOR);
                        inOutButton.setTextColor(ITEM_TEXT_DEFAULT_COLOR);

                        selectHoldTab();

                        totalTitle.setVisibility(View.GONE);

                    }

                    // The mode is handed to the adapter and the list invalidated, so every row is
                    // rebuilt with the height and fields of the current tab.
                    listAdapter.setShowMode(showMode);
                    listAdapter.notifyDataSetInvalidated();
                    return true;
                // Only moves the bar highlight of the visible tab's chart to select_line; with no
                // items loaded it does nothing.
                case HANDLER_REFRESH_CHART:
                    if (item == null)
                    {
                        return true;
                    }
                    if (showMode == 0)
                    {
                        if (item != null)
                        {
                            if (select_line < visibleBarCount)
                            {
                                inOutChart.setSelectBarItem(select_line);
                            }
                            else
                            {
                                inOutChart.setSelectBarItem(-1);
                            }
                        }
                        else
                        {
                            inOutChart.setSelectBarItem(-1);
                        }

                        if (item != null)
                        {
                            if (select_line < visibleBarCount)
                            {
                                inOutChart.setSelectBarItem(select_line);
                            }
                            else
                            {
                                inOutChart.setSelectBarItem(-1);
                            }
                        }
                        inOutChart.invalidate();
                    }
                    else
                    {
                        if (item != null)
                        {
                            if (select_line < visibleBarCount)
                            {
                                holdChart.setSelectBarItem(select_line);
                            }
                            else
                            {
                                holdChart.setSelectBarItem(-1);
                            }
                        }
                        holdChart.invalidate();
                    }
                    return true;
                // Rebuilds the list, scrolls to the selected row and then posts
                // HANDLER_REFRESH_CHART, so a selection changed from the chart is shown in both
                // places.
                case HANDLER_REFRESH_LISTVIEW:
                    listAdapter.setShowMode(showMode);
                    listAdapter.notifyDataSetInvalidated();
                    listView.setSelection(select_line);
                    listView.invalidate();
                    handler.sendEmptyMessage(HANDLER_REFRESH_CHART);
                    return true;
                // Loads the response into the adapter without notifying the list; on the success
                // path the HANDLER_UPDATE_LAYOUT sent right after it invalidates the list.
                case HANDLER_SET_ADAPTER:
                    jsonData = (JSONObject) msg.obj;
                    listAdapter.setContent(jsonData, showMode);
                    break;

            }
            // Reached for HANDLER_SET_ADAPTER and any unknown code; returning false passes the
            // message on to Handler.handleMessage.
            return false;
        }
    });

    /**
     * Assigned in onCreateView; shown in place of contentLayout whenever the support check for
     * code "100054" fails.
     */
    private View viewNotSupport;

}
