/*
 * Builds a two-part trend-analysis screen. The upper part is a list whose rows show a label and
 * five direction icons; the lower part has a row of three labelled icons and a row of three
 * vertical rating bars, all sized from the screen width through UICalculator. onCreate loads the
 * label arrays from message properties, or from the saved bundle, and onCreateView then fills the
 * views from those arrays, so onCreate must run first. refreshData sends a query telegram for the
 * code last stored by setSTKItem, and its callback only shows a toast on an error code or a
 * timeout. Window-change and window-touch notifications arrive through updateChange; touch
 * notifications are posted to a Handler that hides or shows the root layout, and in composite mode
 * double taps are forwarded to the parent fragment or broadcast to observers.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.VerticalRatingBar;

/**
 *  V2版的趨勢分析
 *
 */
public class TrendAnalysisV2 extends BaseFragment implements IObserver {
    private final boolean DEBUG = false;
    private final String TAG = "TrendAnalysisV2";
    /**
     * Sizes below are not used as raw pixels: each is passed to UICalculator.getRatioWidth before
     * use, so what is drawn scales with the screen width.
     */
    private final int DEFAULT_ITEM_TEXT_SIZE = 14; //預設字體大小

    /**
     * Besides the two update-time bars, this base value also sets the height of both top title
     * rows.
     */
    private final int DEFAULT_UPDATE_TIME_LAYOUT = 24;//預設param.height 更新時間layout height
    private final int DEFAULT_UPDATE_TIME_TEXT_SIZE = 14;

    /**
     * Base height of each upper list row and of every cell layout inside it.
     */
    private final int DEFAULT_UP_WINDOW_ITEM_HEIGHT = 30; // 上視窗item height
    /**
     * Base height of the two lower rows, the icon row and the rating row.
     */
    private final int DEFAULT_DOWN_WINDOW_ITEM_HEIGHT = 60; // 下視窗item height
    private final int DEFAULT_UP_WINDOW_ITEM_ICON_WIDTH_HEIGHT = 15;
    private final int DEFAULT_DOWN_WINDOW_ITEM_ICON_WIDTH_HEIGHT = 20;

    /**
     * ARGB colors handed, together with a rating value, to VerticalRatingBar.setRatingAndColor.
     */
    private final int DEFAULT_RATING_BAR_SELECTED_RED_COLOR = 0xffaf0000;
    private final int DEFAULT_RATING_BAR_SELECTED_GREEN_COLOR = 0xff008400;
    /**
     * Background of the one-pixel divider drawn between the two lower rows.
     */
    private final int DEFAULT_DEVIDE_LINE_COLOR = 0xff24292c;

    /**
     * Stock code stored by setSTKItem and sent by refreshData; it stays empty until setSTKItem is
     * called, so a refresh before that sends an empty code.
     */
    private String mcode = "";

    /* =====================================畫面物件 ===================================== */
    private View layout_2;

    private TextView upWindowFunction;
    private TextView upWindowUpdateTime;
    private TextView upWindowUpdateTimeValue;

    private TextView downWindowFunction;
    private TextView downWindowUpdateTime;
    private TextView downWindowUpdateTimeValue;

    /**
     * Built by splitting a comma-separated property: index 0 is the function label and index 1 the
     * update-time label, so the property needs at least two entries.
     */
    private String[] upWindowTop; // 上視窗 top name 功能、更新時間
    /**
     * One entry per column of the upper title row; its length sets how many columns there are and
     * how wide each one is, and entry 0 is drawn invisible.
     */
    private String[] upWindowTopName;
    /**
     * One entry per row of the upper list; its length is the adapter's row count.
     */
    private String[] upWindowLeftName;
    private String[] downWindowTop; // 下視窗 top name 功能、更新時間
    private String[] downWindowTopName;
    /**
     * Index 0 labels the lower icon row and index 1 labels the rating row.
     */
    private String[] downWindowLeftName;


    /* =====================================畫面物件 Up Window ===================================== */
    private ListView upListView;

    /**
     * Screen width divided by the number of upper title columns, for example 1080 / 6 = 180; it is
     * used as the width budget for auto-sized text.
     */
    private int upWindowItemWidth;
    private int upWindowItemHeight;

    private ItemAdapterUp upAdapter;

    /* =====================================畫面物件 Down Window ===================================== */
    private ImageView iconA, iconB, iconC;
    private TextView textA, textB, textC;

    private int downWindowItemWidth;
    private int downWindowItemHeight;

    private VerticalRatingBar ratingA, ratingB, ratingC;

    /**
     * Created in the constructor, so it already exists when refreshData first publishes a
     * telegram.
     */
    private ICallback queryTW;

    /**
     * Created only in composite mode, together with the touch listeners that feed it.
     */
    private GestureDetector gestureDetector;  // 處理畫面事件的物件
    /**
     * Starts from the "STATUS" argument (0 if absent) and is replaced by "AFTER_STATUS" on each
     * WINDOW_CHANGE notification.
     */
    private int mWindowState;


    /**
     * Message codes handled by the handler below.
     */
    private final int HANDLER_ADAPTER = 0;
    private final int HANDLER_LAYOUT_CHANGE = 1;

    /**
     * A Handler built without an explicit Looper binds to the Looper of the thread that constructs
     * the fragment, so the list refresh and the visibility changes run there instead of on the
     * notifying caller's thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning true marks a message as handled; any other code falls through and returns
            // false.
            switch (msg.what) {
                case HANDLER_ADAPTER:
                    // Rebinds every visible row so icon sizes stored by setIconWidthHeight take
                    // effect.
                    upAdapter.notifyDataSetChanged();
                    return true;
                case HANDLER_LAYOUT_CHANGE:
                    // Acts only when this fragment's "PAGE " argument differs from the page
                    // Utility.getCompositeCurrentPage reports; the bundle comes from the
                    // WINDOW_TOUCH message passed through updateChange.
                    if (args.getInt("PAGE ") != Utility.getCompositeCurrentPage(args)) {
                        // "TOUCH_DOWN " hides the whole screen; any other touch value shows it
                        // again.
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            layout_2.setVisibility(View.GONE);
                        } else
                            layout_2.setVisibility(View.VISIBLE);
                    }
                    return true;
            }

            return false;
        }
    });


    public TrendAnalysisV2() {
        queryTW = new ICallback() {

            @Override
            public void callback(TelegramData telegramData) {
                // A nonzero gateway or peter code means the request failed, and the server message
                // is shown; a successful reply does nothing further here.
                if (telegramData.gatewayCode != 0
                        || telegramData.peterCode != 0) {
                    ToastUtility.showMessage(activity, telegramData.message);
                    return;
                }
            }

            /**
             * 發送電文timeout後callback
             */
            @Override
            public void callbackTimeout() {
                // The timeout text is looked up from message properties under a fixed key.
                ToastUtility.showMessage(activity,
                        messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        };
    }


    /**
     * Builds the request with FunctionTelegram.getAAmatrix(code) and publishes it with queryTW as
     * the callback, so replies come back asynchronously through queryTW.
     */
    private void sendTelegram(String code) {
        int errorCode = PublishTelegram.getInstance()
                .publishD2QTelegram(FunctionTelegram.getInstance().getAAmatrix(code), queryTW);

        // A negative return means publishing failed at once, before any reply; getErrorMessage
        // maps the code to user-facing text.
        if (errorCode < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(errorCode));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs only in composite multi-window mode. "Medium" is checked before "Simple", so if
        // both are set only request code 1 is sent. "Simple" sends request code 111 with the
        // "Area" argument as the result code. Both pass FunctionCode to the parent's
        // onActivityResult.
        super.onActivityCreated(savedInstanceState);
        /* ======================三個畫面(左下、右下、滿版) (滿版會跳轉成其他畫面)應該從子元件即下個堆疊返回上一層
        目前只在有分割的情況下做適配 */
        if (isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            if (args.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", args.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            } else if (args.getBoolean("Simple")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", args.getString("FunctionCode"));
                getParentFragment().onActivityResult(111, args.getInt("Area"), intent);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Properties must be loaded before the label arrays below read from them.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // A fresh start reads labels from properties, while re-creation restores them from the
        // keys written in onSaveInstanceState, so the two sets of keys must stay in step.
        if (savedInstanceState == null) {
            // String.split drops trailing empty entries, so "A,B," yields two entries rather than
            // three, and the array length is what later sizes the columns.
            upWindowTop = messageProperties
                    .getProperty("TREND_ANALYSIS_V2_UP_WINDOW_TOP_FUNCTION_NAME").split(",");
            upWindowTopName = messageProperties
                    .getProperty("TREND_ANALYSIS_V2_UP_WINDOW_TOP_TITLE_NAME").split(",");
            upWindowLeftName = messageProperties
                    .getProperty("TREND_ANALYSIS_V2_UP_WINDOW_LEFT_TITLE_NAME").split(",");
            downWindowTop = messageProperties
                    .getProperty("TREND_ANALYSIS_V2_DOWN_WINDOW_TOP_FUNCTION_NAME").split(",");
            downWindowTopName = messageProperties
                    .getProperty("TREND_ANALYSIS_V2_DOWN_WINDOW_TOP_TITLE_NAME").split(",");
            downWindowLeftName = messageProperties
                    .getProperty("TREND_ANALYSIS_V2_DOWN_WINDOW_LEFT_TITLE_NAME").split(",");
        } else {
            upWindowTop = savedInstanceState.getStringArray("upWindowTop");
            upWindowTopName = savedInstanceState.getStringArray("upWindowTopName");
            upWindowLeftName = savedInstanceState.getStringArray("upWindowLeftName");
            downWindowTop = savedInstanceState.getStringArray("downWindowTop");
            downWindowTopName = savedInstanceState.getStringArray("downWindowTopName");
            downWindowLeftName = savedInstanceState.getStringArray("downWindowLeftName");
            // Restored widths are overwritten in onCreateView, which recomputes them from the
            // current screen width.
            upWindowItemWidth = savedInstanceState.getInt("upWindowItemWidth");
            downWindowItemWidth = savedInstanceState.getInt("downWindowItemWidth");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before calling the base onCreateView so the base class already sees the view as
        // created.
        isViewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        layout_2 = inflater.inflate(R.layout.fragment_trend_analysis_v2, container, false);

        // Registration here happens in every mode; onDestroyView removes both observer types.
        mWindowState = args.getInt("STATUS", 0);
        AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
        AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);

        layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        // 更新時間 layout
        RelativeLayout up_update_time_layout = (RelativeLayout) layout_2
                .findViewById(R.id.up_update_time_layout);
        // One scaled height shared by the update-time bar and the title row below it.
        int updateTimeHeight = (int) UICalculator
                .getRatioWidth(activity, DEFAULT_UPDATE_TIME_LAYOUT);
        up_update_time_layout.getLayoutParams().height = updateTimeHeight;
        up_update_time_layout.setBackgroundColor(Color.DKGRAY);
        // 功能
        upWindowFunction = (TextView) layout_2.findViewById(R.id.up_title);
        upWindowFunction.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        // The function label gets a third of the screen width as its text budget, and the
        // update-time label and its value get two thirds.
        UICalculator.setAutoText(upWindowFunction, upWindowTop[0], (int) UICalculator.getWidth(activity) / 3,
                UICalculator.getRatioWidth(activity, DEFAULT_UPDATE_TIME_TEXT_SIZE));
        // 更新時間
        upWindowUpdateTime = (TextView) layout_2.findViewById(R.id.up_update_time);
        upWindowUpdateTime.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(upWindowUpdateTime, upWindowTop[1],
                (int) UICalculator.getWidth(activity) * 2 / 3,
                UICalculator.getRatioWidth(activity, DEFAULT_UPDATE_TIME_TEXT_SIZE));
        //更新時間值
        upWindowUpdateTimeValue = (TextView) layout_2.findViewById(R.id.up_update_time_value);
        upWindowUpdateTimeValue.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        // Placeholder value shown in place of a real update time.
        UICalculator.setAutoText(upWindowUpdateTimeValue, "-/- -:-",
                (int) UICalculator.getWidth(activity) * 2 / 3,
                UICalculator.getRatioWidth(activity, DEFAULT_UPDATE_TIME_TEXT_SIZE));

        // 上視窗的項目 top title
        LinearLayout trend_top_title_layout = (LinearLayout) layout_2
                .findViewById(R.id.up_trend_top_title_layout);
        int topTitleHeight = (int) UICalculator
                .getRatioWidth(activity, DEFAULT_UPDATE_TIME_LAYOUT);
        trend_top_title_layout.getLayoutParams().height = topTitleHeight;
        trend_top_title_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));

        // 上視窗的項目 top title items
        int upTopTitleItemCount = upWindowTopName.length;
        // Integer division per column: a 1080-wide screen with 4 titles gives 270 per column.
        upWindowItemWidth = (int) (UICalculator.getWidth(activity) / upTopTitleItemCount);
        upWindowItemHeight = (int) UICalculator.getRatioWidth(activity, DEFAULT_UP_WINDOW_ITEM_HEIGHT);

        // Width 0 with weight 1 makes the LinearLayout split the row equally among the columns
        // whatever their text length; the same params object is reused for the lower title row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        for (int i = 0; i < upTopTitleItemCount; ++i) {
            TextView textItem = new TextView(activity);
            UICalculator.setAutoText(textItem, upWindowTopName[i], upWindowItemWidth,
                    UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE),
                    SkinUtility.getColor(SkinKey.A04));
            textItem.setGravity(Gravity.CENTER);
            // INVISIBLE rather than GONE keeps the first column's space, so the other titles stay
            // aligned with the list columns beneath them.
            if (i == 0)
                textItem.setVisibility(View.INVISIBLE);//第一欄不顯示

            trend_top_title_layout.addView(textItem, layoutParams);
        }

        // 上視窗的listview
        upListView = (ListView) layout_2.findViewById(R.id.up_trend_listview);
        upAdapter = new ItemAdapterUp();
        // Stores a square icon size and posts HANDLER_ADAPTER; the message is handled later on the
        // Looper, after the adapter is attached on the following lines.
        upAdapter.setIconWidthHeight(
                (int) UICalculator.getRatioWidth(activity, DEFAULT_UP_WINDOW_ITEM_ICON_WIDTH_HEIGHT),
                (int) UICalculator.getRatioWidth(activity, DEFAULT_UP_WINDOW_ITEM_ICON_WIDTH_HEIGHT));

        upListView.setAdapter(upAdapter);

        // 更新時間 layout
        RelativeLayout down_update_time_layout = (RelativeLayout) layout_2
                .findViewById(R.id.down_update_time_layout);
        int downUpdateTimeHeight = (int) UICalculator
                .getRatioWidth(activity, DEFAULT_UPDATE_TIME_LAYOUT);
        down_update_time_layout.getLayoutParams().height = downUpdateTimeHeight;
        down_update_time_layout.setBackgroundColor(Color.DKGRAY);
        // 功能
        downWindowFunction = (TextView) layout_2.findViewById(R.id.down_title);
        downWindowFunction.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(downWindowFunction, downWindowTop[0], (int) UICalculator.getWidth(activity) / 3,
                UICalculator.getRatioWidth(activity, DEFAULT_UPDATE_TIME_TEXT_SIZE));
        // 更新時間
        downWindowUpdateTime = (TextView) layout_2.findViewById(R.id.down_update_time);
        downWindowUpdateTime.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(downWindowUpdateTime, downWindowTop[1],
                (int) UICalculator.getWidth(activity) * 2 / 3,
                UICalculator.getRatioWidth(activity, DEFAULT_UPDATE_TIME_TEXT_SIZE));
        //更新時間值
        downWindowUpdateTimeValue = (TextView) layout_2.findViewById(R.id.down_update_time_value);
        downWindowUpdateTimeValue.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(downWindowUpdateTimeValue, "-/- -:-",
                (int) UICalculator.getWidth(activity) * 2 / 3,
                UICalculator.getRatioWidth(activity, DEFAULT_UPDATE_TIME_TEXT_SIZE));

        /* ===================下視窗top title ======================*/
        LinearLayout downTrend_top_title_layout = (LinearLayout) layout_2
                .findViewById(R.id.down_trend_top_title_layout);
        int downTopTitleHeight = (int) UICalculator
                .getRatioWidth(activity, DEFAULT_UPDATE_TIME_LAYOUT);
        downTrend_top_title_layout.getLayoutParams().height = downTopTitleHeight;
        downTrend_top_title_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));

        // 下視窗的項目 top title items
        int downTopTitleItemCount = downWindowTopName.length;
        // Same equal split as the upper row, based on the number of lower title entries.
        downWindowItemWidth = (int) (UICalculator.getWidth(activity) / downTopTitleItemCount);
        // The lower item height is derived from the same base constant as the upper list rows.
        downWindowItemHeight = (int) UICalculator.getRatioWidth(activity, DEFAULT_UP_WINDOW_ITEM_HEIGHT);

        for (int i = 0; i < downTopTitleItemCount; ++i) {
            TextView textItem = new TextView(activity);
            UICalculator.setAutoText(textItem, downWindowTopName[i], downWindowItemWidth,
                    UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE),
                    SkinUtility.getColor(SkinKey.A04));
            textItem.setGravity(Gravity.CENTER);
            if (i == 0)
                textItem.setVisibility(View.INVISIBLE);//第一欄不顯示

            downTrend_top_title_layout.addView(textItem, layoutParams);
        }

        /* ===================下視窗a,b,c ======================*/
        LinearLayout title_one_layout = (LinearLayout) layout_2
                .findViewById(R.id.down_trend_data_one_layout);
        // Icon row: a label followed by three icon and text pairs, all with the same background as
        // the root.
        title_one_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        title_one_layout.getLayoutParams().height = (int) UICalculator
                .getRatioWidth(activity, DEFAULT_DOWN_WINDOW_ITEM_HEIGHT);

        TextView title_a = (TextView) layout_2.findViewById(R.id.title_one);
        UICalculator.setAutoText(title_a, downWindowLeftName[0],
                downWindowItemWidth,
                UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE),
                SkinUtility.getColor(SkinKey.Z06));
        iconA = (ImageView) layout_2.findViewById(R.id.icon_a);

        // One scaled size used for both width and height of all three icons, so they stay square.
        int defaultIconHeightWidth = (int) UICalculator
                .getRatioWidth(activity, DEFAULT_DOWN_WINDOW_ITEM_ICON_WIDTH_HEIGHT);
        iconA.getLayoutParams().height = defaultIconHeightWidth;
        iconA.getLayoutParams().width = defaultIconHeightWidth;
        // Starting drawables are up, down and up for A, B and C, and their texts show "-".
        iconA.setImageResource(R.drawable.icon_circle_up);

        textA = (TextView) layout_2.findViewById(R.id.icon_a_text);
        UICalculator.setAutoText(textA, "-",
                downWindowItemWidth,
                UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE),
                SkinUtility.getColor(SkinKey.Z06));
        iconB = (ImageView) layout_2.findViewById(R.id.icon_b);
        iconB.getLayoutParams().height = defaultIconHeightWidth;
        iconB.getLayoutParams().width = defaultIconHeightWidth;
        iconB.setImageResource(R.drawable.icon_circle_down);

        textB = (TextView) layout_2.findViewById(R.id.icon_b_text);
        UICalculator.setAutoText(textB, "-",
                downWindowItemWidth,
                UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE),
                SkinUtility.getColor(SkinKey.Z06));
        iconC = (ImageView) layout_2.findViewById(R.id.icon_c);
        iconC.getLayoutParams().height = defaultIconHeightWidth;
        iconC.getLayoutParams().width = defaultIconHeightWidth;
        iconC.setImageResource(R.drawable.icon_circle_up);
        textC = (TextView) layout_2.findViewById(R.id.icon_c_text);
        UICalculator.setAutoText(textC, "-",
                downWindowItemWidth,
                UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE),
                SkinUtility.getColor(SkinKey.Z06));

        // A fixed height of 1, not scaled by UICalculator, so the divider is one pixel on every
        // screen.
        layout_2.findViewById(R.id.divide_line).getLayoutParams().height = 1;
        layout_2.findViewById(R.id.divide_line).setBackgroundColor(
                DEFAULT_DEVIDE_LINE_COLOR);

        /* ===================下視窗rating ======================*/
        LinearLayout title_two_layout = (LinearLayout) layout_2
                .findViewById(R.id.down_trend_data_two_layout);
        title_two_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        title_two_layout.getLayoutParams().height = (int) UICalculator
                .getRatioWidth(activity, DEFAULT_DOWN_WINDOW_ITEM_HEIGHT);

        TextView title_two = (TextView) layout_2.findViewById(R.id.title_two);
        UICalculator.setAutoText(title_two, downWindowLeftName[1],
                downWindowItemWidth,
                UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE),
                SkinUtility.getColor(SkinKey.Z06));

        // Fixed starting ratings: 1 in red, 5 in green and 2 in red.
        ratingA = (VerticalRatingBar) layout_2.findViewById(R.id.rating_bar_a);
        ratingA.setRatingAndColor(1, DEFAULT_RATING_BAR_SELECTED_RED_COLOR);
        ratingB = (VerticalRatingBar) layout_2.findViewById(R.id.rating_bar_b);
        ratingB.setRatingAndColor(5, DEFAULT_RATING_BAR_SELECTED_GREEN_COLOR);
        ratingC = (VerticalRatingBar) layout_2.findViewById(R.id.rating_bar_c);
        ratingC.setRatingAndColor(2, DEFAULT_RATING_BAR_SELECTED_RED_COLOR);

        // Gesture handling and the second observer registration are set up only in multi-window
        // mode. onDestroyView removes the observers in every mode.
        if (isComposite) {
            mWindowState = args.getInt("STATUS", 0);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);

            // The GestureDetector turns raw touches into calls on GestureWindow, where double taps
            // drive window switching.
            gestureDetector = new GestureDetector(activity, new GestureWindow());
            layout_2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every event, so the layout keeps receiving the rest
                    // of each gesture and the detector can recognise a double tap.
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });

            // This listener also consumes every event before the ListView handles it, so touches
            // on the list reach the gesture detector.
            upListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }

        return layout_2;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any progress dialog still showing for this screen.
        progressHelper.dismissProgressDialog();
        // A null token removes every pending message, so no queued list refresh or visibility
        // change runs against views that are gone.
        handler.removeCallbacksAndMessages(null); // 移除所有訊息
        // Removing both observer types stops notifications from reaching this fragment after its
        // views are destroyed.
        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys written here are the ones onCreate reads back on re-creation.
        super.onSaveInstanceState(outState);
        outState.putStringArray("upWindowTop", upWindowTop);
        outState.putStringArray("upWindowTopName", upWindowTopName);
        outState.putStringArray("upWindowLeftName", upWindowLeftName);
        outState.putStringArray("downWindowTop", downWindowTop);
        outState.putStringArray("downWindowTopName", downWindowTopName);
        outState.putStringArray("downWindowLeftName", downWindowLeftName);
        outState.putInt("upWindowItemWidth", upWindowItemWidth);
        outState.putInt("downWindowItemWidth", downWindowItemWidth);
    }

    @Override
    public void refreshData() {
        // Sends a query for the code stored by setSTKItem; the result comes back through queryTW.
        sendTelegram(mcode);
    }

    @Override
    protected void onNetworkStatus(NetworkStatus status) {

    }


    @Override
    public void setSTKItem(STKItem item) {
        this.mcode = item.code;
    }


    /* ===============================上視窗的listview================================= */
    private class ViewHolderUp {
        TextView title;
        ImageView iconA, iconB, iconC, iconD, iconE;
    }

    private class ItemAdapterUp extends BaseAdapter {
        /**
         * Both stay 0 until setIconWidthHeight is called, and getView applies them to all five
         * icons.
         */
        private int iconWidth;
        private int iconHeight;

        @Override
        public int getCount() {
            // A null label array gives zero rows instead of failing.
            return upWindowLeftName == null ? 0 : upWindowLeftName.length;
        }

        @Override
        public Object getItem(int position) {
            // The position itself serves as the item, since row content is read straight from
            // upWindowLeftName.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderUp holder;
            // A new row is inflated only when no recycled view is offered; its row and cell
            // heights are set once, here.
            if (convertView == null) {
                holder = new ViewHolderUp();
                convertView = activity.getLayoutInflater().inflate(R.layout.item_trend_analysis_v2_layout, parent, false);
                convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
                convertView.getLayoutParams().height = upWindowItemHeight;

                ((RelativeLayout) convertView.findViewById(R.id.title_layout)).getLayoutParams().height = upWindowItemHeight;
                ((RelativeLayout) convertView.findViewById(R.id.icon_a_layout)).getLayoutParams().height = upWindowItemHeight;
                ((RelativeLayout) convertView.findViewById(R.id.icon_b_layout)).getLayoutParams().height = upWindowItemHeight;
                ((RelativeLayout) convertView.findViewById(R.id.icon_c_layout)).getLayoutParams().height = upWindowItemHeight;
                ((RelativeLayout) convertView.findViewById(R.id.icon_d_layout)).getLayoutParams().height = upWindowItemHeight;
                ((RelativeLayout) convertView.findViewById(R.id.icon_e_layout)).getLayoutParams().height = upWindowItemHeight;
                holder.title = (TextView) convertView.findViewById(R.id.title);

                holder.iconA = (ImageView) convertView.findViewById(R.id.icon_a);

                holder.iconB = (ImageView) convertView.findViewById(R.id.icon_b);

                holder.iconC = (ImageView) convertView.findViewById(R.id.icon_c);

                holder.iconD = (ImageView) convertView.findViewById(R.id.icon_d);

                holder.iconE = (ImageView) convertView.findViewById(R.id.icon_e);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderUp) convertView.getTag();
            }

            // Clears the text and images first so a recycled row shows nothing left over from its
            // previous position.
            holder.title.setText("");
            holder.iconA.setImageResource(0);
            holder.iconA.getLayoutParams().width = iconWidth;
            holder.iconA.getLayoutParams().height = iconHeight;
            holder.iconB.setImageResource(0);
            holder.iconB.getLayoutParams().width = iconWidth;
            holder.iconB.getLayoutParams().height = iconHeight;
            holder.iconC.setImageResource(0);
            holder.iconC.getLayoutParams().width = iconWidth;
            holder.iconC.getLayoutParams().height = iconHeight;
            holder.iconD.setImageResource(0);
            holder.iconD.getLayoutParams().width = iconWidth;
            holder.iconD.getLayoutParams().height = iconHeight;
            holder.iconE.setImageResource(0);
            holder.iconE.getLayoutParams().width = iconWidth;
            holder.iconE.getLayoutParams().height = iconHeight;

            // The position is always below getCount, so this index stays inside upWindowLeftName.
            UICalculator.setAutoText(holder.title, upWindowLeftName[position],
                    upWindowItemWidth,
                    UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE),
                    SkinUtility.getColor(SkinKey.Z06));

            // Fixed drawables: icons A to D point down and icon E points up.
            holder.iconA.setImageResource(R.drawable.icon_trend_analysis_down);
            holder.iconB.setImageResource(R.drawable.icon_trend_analysis_down);
            holder.iconC.setImageResource(R.drawable.icon_trend_analysis_down);
            holder.iconD.setImageResource(R.drawable.icon_trend_analysis_down);
            holder.iconE.setImageResource(R.drawable.icon_trend_analysis_up);

            return convertView;
        }

        /**
         * 設定icon 高寬
         *
         * @param width
         * @param height
         */
        public void setIconWidthHeight(int width, int height) {
            iconWidth = width;
            iconHeight = height;
            // Posting instead of calling notifyDataSetChanged directly defers the rebind to the
            // Looper, after the caller has finished wiring the list.
            handler.sendEmptyMessage(HANDLER_ADAPTER);

        }
    }

    /* =====================下視窗的=============== */
    private class ItemAdapterDown extends BaseAdapter {
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }
    }

    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle inform, Bundle message) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            mWindowState = inform.getInt("AFTER_STATUS");

        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = HANDLER_LAYOUT_CHANGE;
            msg.setData(message);
            handler.sendMessage(msg);

        }

    }

    /**
     * Gesture callbacks used only in composite mode, where the touch listeners feed this detector.
     */
    private class GestureWindow extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In multi-window mode a "Simple" screen sends request code 100 with its "Area"
            // argument and any other screen sends 101; outside that mode the "FRAME" argument is
            // broadcast as a NOTIFICATION_WINDOW_CHANGE, and nothing happens if that argument is
            // absent.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (args.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, args.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String frame = args.getString("FRAME");
                if (frame == null)
                    return true;
                Bundle data = new Bundle();
                data.putString("FRAME", frame);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, data, null);

            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }
}
