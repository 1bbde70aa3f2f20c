/*
 * Builds a three-tab screen in which each tab has a header row of labels, made from
 * comma-separated property lists, above a ListView whose adapter draws text fields and a
 * ProgressBar for each item. A tab click posts a handler message that restyles the buttons, shows
 * that tab's content and sends a D2Q request. The asynchronous reply is parsed into an ADMT on the
 * UI thread and given to the adapter of whichever tab is selected when it arrives. topTabIndex is
 * the shared state read by the tab clicks, the reply routing and the list refresh, and it survives
 * recreation with the label arrays through onSaveInstanceState and onCreate. Inside a composite
 * container, touches feed a GestureDetector whose double tap reports upward, and observer touch
 * events hide or show the whole layout.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.ADMT;
import com.drateto.variable.object.ADMTItem;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;

/**
 * Registered as an IObserver, so updateChange receives window-change and window-touch
 * notifications; onDestroyView removes both subscriptions when the fragment is composite.
 */
public class Fund extends BaseFragment implements IObserver {

    private int mWindowState;

    private final boolean DEBUG = false;
    private final String TAG = Fund.class.getSimpleName();

    private final int ANALYSIS = 0;// 趨勢分析
    private final int MONEY = 1;// 資金概況
    private final int TYPE = 2;// 類股概況

    private final int DEFAULT_TOP_TAB_HEIGHT = 30;
    private final int DEFAULT_TOP_TAB_TEXT_SIZE = 14;
    private final int DEFAULT_ITEM_TEXT_SIZE = 14;
    private final int DEFAULT_ITEM_HEIGHT = 30;

    /**
     * Parallel arrays split on commas: each names entry is a header label and the codes entry at
     * the same index becomes that label's tag. Header loops index codes[k] for every k below
     * names.length, so each codes list must be at least as long as its names list.
     */
    private String[] topTabNames, topTabCodes, analysisNames, analysisCodes,
            moneyNames, moneyCodes, typeNames, typeCodes;

    /**
     * topTabHeight sets both the tab strip height and each header row height; topTabIndex holds
     * ANALYSIS, MONEY or TYPE and doubles as the id given to the matching button.
     */
    private int topTabHeight, topTabIndex, topTabTextSize;

    /**
     * Most recent parsed reply for each tab; the matching adapter is handed the same object
     * through setContent.
     */
    private ADMT spJs3sMnTrendAnalysis, spJs3sMnTrendMoney, spJs3sMnTrendType;

    /**
     * Root of the inflated layout; besides being returned from onCreateView, its visibility is
     * toggled by HANDLER_LAYOUT_CHANGE.
     */
    private View layout_2;

    private GestureDetector gestureDetector;

    private DratetoButton analysisBtn, moneyBtn, typeBtn;

    private LinearLayout content_analysis, content_money, content_type;

    private ListView analysis_listview, money_listview, type_listview;

    private ItemAnalysisAdapter itemAnalysisAdapter;
    private ItemMoneyAdapter itemMoneyAdapter;
    private ItemTypeAdapter itemTypeAdapter;

    /**
     * Message codes for handlerCallback. In this class UPDATE_DATA is not queued: the reply path
     * calls handleMessage directly, so the notify runs at once on the UI thread.
     */
    private final int HANDLER_CHANGE_TOP_TAB_STATUS = 0;
    private final int UPDATE_DATA = 1;
    private final int HANDLER_LAYOUT_CHANGE = 2;

    /**
     * Runs every UI change requested from click listeners, network replies and observer callbacks,
     * returning true for the three known codes and false otherwise.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CHANGE_TOP_TAB_STATUS: {
                    changeTopTab();
                    return true;
                }
                case UPDATE_DATA: {
                    // Only the adapter of the visible tab is refreshed; the hidden lists redraw
                    // when their tab is selected again, because changeTopTab sends a new request
                    // that ends here.
                    if (topTabIndex == ANALYSIS) {
                        itemAnalysisAdapter.notifyDataSetChanged();
                    } else if (topTabIndex == MONEY) {
                        itemMoneyAdapter.notifyDataSetChanged();
                    } else if (topTabIndex == TYPE) {
                        itemTypeAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
                case HANDLER_LAYOUT_CHANGE: {
                    // Acts only when this fragment's "PAGE " argument differs from the current
                    // composite page, so the page being viewed never hides itself.
                    if (arguments.getInt("PAGE ") != Utility
                            .getCompositeCurrentPage(arguments)) {
                        // The Bundle comes from the WINDOW_TOUCH extraAfter passed in
                        // updateChange; the keys and values keep their trailing spaces and must
                        // match the sender exactly.
                        String status = msg.getData().getString("TOUCH ");

                        if (status.equals("TOUCH_DOWN ")) {
                            layout_2.setVisibility(View.GONE);
                        } else {
                            layout_2.setVisibility(View.VISIBLE);
                        }
                    }

                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
     * fragment, and every message is handled on that thread in the order it was sent.
     */
    private Handler handler = new Handler(handlerCallback);

    /**
     * Resets all three buttons to the normal background first, so only the selected one ends up
     * with the pressed drawable regardless of which tab was selected before.
     */
    private void changeTopTab() {
        int backgroundID = R.drawable.btn_system_setting_custom_v2;

        analysisBtn.setBackgroundResource(backgroundID);
        typeBtn.setBackgroundResource(backgroundID);
        moneyBtn.setBackgroundResource(backgroundID);

        if (topTabIndex == ANALYSIS) {
            analysisBtn
                    .setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            content_analysis.setVisibility(View.VISIBLE);
            content_type.setVisibility(View.GONE);
            content_money.setVisibility(View.GONE);
        } else if (topTabIndex == MONEY) {
            moneyBtn.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            content_analysis.setVisibility(View.GONE);
            content_type.setVisibility(View.GONE);
            content_money.setVisibility(View.VISIBLE);

        } else if (topTabIndex == TYPE) {
            typeBtn.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            content_analysis.setVisibility(View.GONE);
            content_type.setVisibility(View.VISIBLE);
            content_money.setVisibility(View.GONE);
        }

        // Every tab switch, including the first call from onCreateView, issues a fresh request;
        // the reply is routed by topTabIndex, not by the request.
        sendTelegram("2");
    }

    /**
     * publishD2QTelegram returns a request id; a negative id means the request was not sent, and
     * that code is turned into a toast through getErrorMessage.
     */
    private void sendTelegram(String type) {
        int requestID = PublishTelegram.getInstance().publishD2QTelegram(
                FunctionTelegram.getInstance().getADMT(type), queryTW);

        if (requestID < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(requestID));
        }
    }

    /**
     * Reply handler shared by every request this fragment sends; since the type code is the same
     * for all tabs, the selected tab decides where parsed data goes.
     */
    private ICallback queryTW = new ICallback() {

        @Override
        public void callback(final TelegramData arg0) {
            // Success needs both gatewayCode and peterCode to be zero; any other pair shows the
            // reply's own message and leaves the adapters untouched.
            if (arg0.gatewayCode == 0 && arg0.peterCode == 0) {
                // The reply arrives off the main thread; the content is set and the adapter
                // notified together on the UI thread, so the list never lays out in between.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                // Reads topTabIndex when the Runnable runs, so a reply arriving after the user
                // switched tabs fills the newly selected tab's list.
                if (topTabIndex == ANALYSIS) {
                    spJs3sMnTrendAnalysis = ParserTelegram
                            .parseADMT(arg0.json);
                    itemAnalysisAdapter.setContent(spJs3sMnTrendAnalysis);
                } else if (topTabIndex == MONEY) {
                    spJs3sMnTrendMoney = ParserTelegram
                            .parseADMT(arg0.json);
                    itemMoneyAdapter.setContent(spJs3sMnTrendMoney);
                } else {
                    spJs3sMnTrendType = ParserTelegram.parseADMT(arg0.json);
                    itemTypeAdapter.setContent(spJs3sMnTrendType);
                }

                // Calls the callback directly instead of sending the message, so
                // notifyDataSetChanged runs in this same Runnable right after setContent.
                handlerCallback.handleMessage(handler.obtainMessage(UPDATE_DATA));
                    }
                });
            } else {
                ToastUtility.showMessage(activity, arg0.message);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility
                    .showMessage(
                            activity,
                            messageProperties
                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Composite use only: in multiple-window mode the parent is told which FunctionCode this
        // fragment shows, with "Medium" checked before "Simple".
        if (isComposite) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (arguments.getBoolean("Medium")) {
                    Intent localIntent1 = new Intent();
                    localIntent1.putExtra("FunctionCode",
                            this.arguments.getString("FunctionCode"));
                    // Medium layout reports with request code 1 and result 0; the Simple branch
                    // instead passes the fragment's "Area" argument as the result code under
                    // request code 111.
                    this.getParentFragment().onActivityResult(1, 0, localIntent1);
                } else if (this.arguments.getBoolean("Simple")) {

                    Intent localIntent1 = new Intent();
                    localIntent1.putExtra("FunctionCode",
                            this.arguments.getString("FunctionCode"));
                    this.getParentFragment().onActivityResult(111,
                            this.arguments.getInt("Area"), localIntent1);
                }

            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both property sets are loaded on every create, since the timeout toast and other message
        // lookups need messageProperties even when the arrays come from saved state.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // First creation reads labels from properties and starts on the ANALYSIS tab; a split on a
        // missing property would fail, so each key must exist in the files.
        if (savedInstanceState == null) {
            topTabNames = configProperties.getProperty("FUND_TOP_TAB_NAMES")
                    .split(",");
            topTabCodes = configProperties.getProperty("FUND_TOP_TAB_CODES")
                    .split(",");

            // Sizes are scaled from fixed design values by UICalculator.getRatioWidth, so they
            // follow the screen width.
            topTabHeight = (int) UICalculator.getRatioWidth(activity,
                    DEFAULT_TOP_TAB_HEIGHT);
            topTabIndex = ANALYSIS;
            topTabTextSize = (int) UICalculator.getRatioWidth(activity,
                    DEFAULT_TOP_TAB_TEXT_SIZE);

            analysisNames = messageProperties.getProperty(
                    "FUND_ANALYSIS_TOP_TITLE_NAMES").split(",");
            analysisCodes = messageProperties.getProperty(
                    "FUND_ANALYSIS_TOP_TITLE_CODES").split(",");

            moneyNames = messageProperties
                    .getProperty("FUND_MONEY_TOP_TITLE_NAMES").split(",");
            moneyCodes = messageProperties
                    .getProperty("FUND_MONEY_TOP_TITLE_CODES").split(",");

            typeNames = messageProperties
                    .getProperty("FUND_TYPE_TOP_TITLE_NAMES").split(",");
            typeCodes = messageProperties
                    .getProperty("FUND_TYPE_TOP_TITLE_CODES").split(",");
        } else {
            // Restores exactly the keys written by onSaveInstanceState; the two methods must stay
            // in step or a restored field is left at its default.
            topTabNames = savedInstanceState.getStringArray("topTabNames");
            topTabCodes = savedInstanceState.getStringArray("topTabCodes");
            topTabHeight = savedInstanceState.getInt("topTabHeight");
            topTabIndex = savedInstanceState.getInt("topTabIndex");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");

            analysisNames = savedInstanceState.getStringArray("analysisNames");
            analysisCodes = savedInstanceState.getStringArray("analysisCodes");
            moneyNames = savedInstanceState.getStringArray("moneyNames");
            moneyCodes = savedInstanceState.getStringArray("moneyCodes");
            typeNames = savedInstanceState.getStringArray("typeNames");
            typeCodes = savedInstanceState.getStringArray("typeCodes");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before the base call so the base class already sees the view as created.
        isViewCreated = true;

        super.onCreateView(inflater, container, savedInstanceState);

        layout_2 = inflater.inflate(R.layout.fragment_fund_v2, container, false);
        layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        final LinearLayout tab_layout = (LinearLayout) layout_2
                .findViewById(R.id.tab_layout);
        // The tab strip's height is replaced in its existing LayoutParams, which works because the
        // inflated layout already gives it params.
        tab_layout.getLayoutParams().height = topTabHeight;

        analysisBtn = (DratetoButton) layout_2.findViewById(R.id.tab_analysis);
        // Giving each button the tab constant as its id lets the click handlers compare v.getId()
        // with topTabIndex to ignore clicks on the tab already shown.
        analysisBtn.setId(ANALYSIS);
        analysisBtn
                .setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Each tab label is fitted into one third of the screen width, matching three equal
        // buttons.
        UICalculator.setAutoText(analysisBtn, topTabNames[0],
                (int) (UICalculator.getWidth(activity) / 3.0f), topTabTextSize,
                SkinUtility.getColor(SkinKey.A04));
        analysisBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() != topTabIndex) {
                    topTabIndex = ANALYSIS;

                    // The switch is posted rather than run inline, so changeTopTab runs after the
                    // click returns, in order with other handler messages.
                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB_STATUS);
                }
            }
        });

        moneyBtn = (DratetoButton) layout_2.findViewById(R.id.tab_money);
        moneyBtn.setId(MONEY);
        moneyBtn.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        UICalculator.setAutoText(moneyBtn, topTabNames[1],
                (int) (UICalculator.getWidth(activity) / 3.0f), topTabTextSize,
                SkinUtility.getColor(SkinKey.A04));
        moneyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() != topTabIndex) {
                    topTabIndex = MONEY;

                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB_STATUS);
                }
            }
        });

        typeBtn = (DratetoButton) layout_2.findViewById(R.id.tab_type);
        typeBtn.setId(TYPE);
        typeBtn.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        UICalculator.setAutoText(typeBtn, topTabNames[2],
                (int) (UICalculator.getWidth(activity) / 3.0f), topTabTextSize,
                SkinUtility.getColor(SkinKey.A04));
        typeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() != topTabIndex) {
                    topTabIndex = TYPE;

                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB_STATUS);
                }
            }
        });

        content_analysis = (LinearLayout) layout_2
                .findViewById(R.id.content_analysis);
        analysis_listview = (ListView) layout_2
                .findViewById(R.id.analysis_listview);

        LinearLayout analysis_top_title_layout = (LinearLayout) layout_2
                .findViewById(R.id.analysis_top_title_layout);
        // Header rows reuse the tab strip height so every header lines up with the tab buttons
        // above.
        analysis_top_title_layout.getLayoutParams().height = topTabHeight;
        analysis_top_title_layout
                .setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

        int size = analysisNames.length;
        // Worked example: on a 1080 px screen where getRatioWidth(activity, 5) gives 15,
        // contentWidth is 1080 - 30 = 1050, pillarWidth is 1050 / 4 = 262 after integer division,
        // and otherWidth is (1080 - 786) / 2 = 147.
        int contentWidth = (int) (UICalculator.getWidth(activity) - UICalculator
                .getRatioWidth(activity, 5) * 2);
        int pillarWidth = contentWidth / 4;
        int otherWidth = (int) ((UICalculator.getWidth(activity) - pillarWidth * 3) / 2.0f);
        // params0 has zero width and is shared by every flexible header; with weight 1 each of
        // those headers takes an equal part of the width left after the fixed-width ones.
        LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                pillarWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        for (int k = 0; k < size; k++) {
            TextView tv = new TextView(activity);
            tv.setText(analysisNames[k]);
            tv.setTag(analysisCodes[k]);
            tv.setGravity(Gravity.CENTER);

            // PRODUCT, DAY_AVG and PILLAR headers get the fixed pillarWidth; any other code shares
            // the leftover space and has its text fitted to otherWidth.
            if (analysisCodes[k].equals("PRODUCT")
                    || analysisCodes[k].equals("DAY_AVG")
                    || analysisCodes[k].equals("PILLAR")) {
                UICalculator.setAutoText(tv, analysisNames[k], pillarWidth,
                        UICalculator.getRatioWidth(activity,
                                DEFAULT_TOP_TAB_TEXT_SIZE),
                        SkinUtility.getColor(SkinKey.A04));
                analysis_top_title_layout.addView(tv, params1);
            } else {
                UICalculator
                        .setAutoText(tv, analysisNames[k], otherWidth,
                                UICalculator.getRatioWidth(activity,
                                        DEFAULT_TOP_TAB_TEXT_SIZE),
                                SkinUtility.getColor(SkinKey.A04));
                params0.weight = 1;
                analysis_top_title_layout.addView(tv, params0);
            }

            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getTag().toString().equals("PILLAR")) {

                    } else {

                    }
                }
            });
        }

        itemAnalysisAdapter = new ItemAnalysisAdapter();
        // Starts with no data so getCount returns 0 and the list is empty until the first reply
        // arrives.
        itemAnalysisAdapter.setContent(null);
        // Widths are set before the adapter is attached, because getView reads them when it
        // inflates the first rows.
        itemAnalysisAdapter.setOtherWidth(otherWidth);
        itemAnalysisAdapter.setPillarWidth(pillarWidth);
        analysis_listview.setAdapter(itemAnalysisAdapter);

        content_money = (LinearLayout) layout_2
                .findViewById(R.id.content_money);
        money_listview = (ListView) layout_2.findViewById(R.id.money_listview);

        LinearLayout money_top_title_layout = (LinearLayout) layout_2
                .findViewById(R.id.money_top_title_layout);
        money_top_title_layout.getLayoutParams().height = topTabHeight;
        money_top_title_layout
                .setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

        size = moneyNames.length;
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                pillarWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // Every money header, whatever its code, uses the fixed pillarWidth params, so the row's
        // total width is pillarWidth times the number of labels.
        for (int k = 0; k < size; k++) {
            TextView tv = new TextView(activity);
            tv.setText(moneyNames[k]);
            tv.setTag(moneyCodes[k]);
            tv.setGravity(Gravity.CENTER);

            UICalculator
                    .setAutoText(
                            tv,
                            moneyNames[k],
                            pillarWidth,
                            UICalculator.getRatioWidth(activity,
                                    DEFAULT_TOP_TAB_TEXT_SIZE),
                            SkinUtility.getColor(SkinKey.A04));
            money_top_title_layout.addView(tv, params2);

            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getTag().toString().equals("PILLAR")) {

                    } else {

                    }
                }
            });
        }

        itemMoneyAdapter = new ItemMoneyAdapter();
        itemMoneyAdapter.setContent(null);
        itemMoneyAdapter.setPillarWidth(pillarWidth);
        money_listview.setAdapter(itemMoneyAdapter);

        content_type = (LinearLayout) layout_2.findViewById(R.id.content_type);
        type_listview = (ListView) layout_2.findViewById(R.id.type_listview);

        LinearLayout type_top_title_layout = (LinearLayout) layout_2
                .findViewById(R.id.type_top_title_layout);
        type_top_title_layout.getLayoutParams().height = topTabHeight;
        type_top_title_layout
                .setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

        size = typeNames.length;
        // The type tab recomputes otherWidth from contentWidth: with the figures above it is (1050
        // - 262) / 2 = 394, and this value, not the analysis one, is passed to itemTypeAdapter.
        otherWidth = (contentWidth - pillarWidth) / 2;
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                otherWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                pillarWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int k = 0; k < size; k++) {
            TextView tv = new TextView(activity);
            tv.setText(typeNames[k]);
            tv.setTag(typeCodes[k]);
            tv.setGravity(Gravity.CENTER);

            if (typeCodes[k].equals("PILLAR")) {
                // Both branches fit the text into one fifth of the screen width (216 px on a 1080
                // px screen) and differ only in the cell width: pillarWidth for PILLAR, otherWidth
                // for the rest.
                UICalculator
                        .setAutoText(
                                tv,
                                typeNames[k],
                                (int) UICalculator.getWidth(activity) / 5,
                                UICalculator.getRatioWidth(activity,
                                        DEFAULT_TOP_TAB_TEXT_SIZE),
                                SkinUtility.getColor(SkinKey.A04));
                type_top_title_layout.addView(tv, params4);
            } else {
                UICalculator
                        .setAutoText(
                                tv,
                                typeNames[k],
                                (int) UICalculator.getWidth(activity) / 5,
                                UICalculator.getRatioWidth(activity,
                                        DEFAULT_TOP_TAB_TEXT_SIZE),
                                SkinUtility.getColor(SkinKey.A04));
                type_top_title_layout.addView(tv, params3);
            }

            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getTag().toString().equals("PILLAR")) {

                    } else {

                    }
                }
            });
        }

        itemTypeAdapter = new ItemTypeAdapter();
        itemTypeAdapter.setContent(null);
        itemTypeAdapter.setPillarWidth(pillarWidth);
        itemTypeAdapter.setOtherWidth(otherWidth);
        type_listview.setAdapter(itemTypeAdapter);

        // Applies the initial or restored tab once all three content panels exist, and sends the
        // first data request.
        changeTopTab();

        // Touches are routed to the gesture detector only in composite use, on the root and on
        // each list, so a double tap anywhere in the page is seen.
        if (isComposite) {
            gestureDetector = new GestureDetector(activity,
                    new GestureWindow());
            layout_2.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The detector's return value is passed back, so the touch counts as consumed
                    // whenever the detector reports it handled.
                    return gestureDetector.onTouchEvent(event);
                }
            });

            analysis_listview.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            money_listview.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            type_listview.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        return layout_2;
    }

    /**
     * Holders cache the row's child views so findViewById runs only when a row is first inflated.
     */
    private class AnalysisViewHolder {
        TextView nameView, weightView, avgView, differenceView;
        ProgressBar progressBar;
    }

    private class MoneyViewHolder {
        TextView nameView, moneyView, weightView;
        ProgressBar progressBar;
    }

    private class TypeViewHolder {
        TextView nameView, upDnView;
        ProgressBar progressBar;
    }

    /**
     * onDown returns true so the detector keeps following the gesture after the first touch;
     * without it the double tap would not be recognised.
     */
    private class GestureWindow extends SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In multiple-window mode the parent is told directly, with request code 100 and the
            // "Area" argument for a Simple layout, or 101 and 0 otherwise.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (arguments.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100,
                            arguments.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }

            } else {
                String frame = arguments.getString("FRAME");

                // With no FRAME argument the double tap is still consumed but no notification is
                // sent.
                if (frame == null)
                    return true;

                Bundle data = new Bundle();
                data.putString("FRAME", frame);

                // Outside multiple-window mode the change goes through the app-wide observer,
                // carrying only the FRAME value in its Bundle.
                AppInfo.observer.notifyObserver(ObserverType.NOTIFICATION_WINDOW_CHANGE,
                        data, null);
            }

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes any progress dialog still showing so it does not outlive the view.
        progressDialog.dismissProgressDialog();

        // Drops queued tab-change and layout-change messages, which would otherwise reach views
        // that no longer belong to a live layout.
        handler.removeCallbacksAndMessages(null);

        if (isComposite) {
            AppInfo.observer.removeObserver(this, ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    protected void onNetworkStatus(NetworkStatus arg0) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves every label array and tab setting under the keys onCreate reads back.
        super.onSaveInstanceState(outState);
        outState.putStringArray("topTabNames", topTabNames);
        outState.putStringArray("topTabCodes", topTabCodes);
        outState.putInt("topTabHeight", topTabHeight);
        outState.putInt("topTabIndex", topTabIndex);
        outState.putInt("topTabTextSize", topTabTextSize);

        outState.putStringArray("analysisNames", analysisNames);
        outState.putStringArray("analysisCodes", analysisCodes);
        outState.putStringArray("moneyNames", moneyNames);
        outState.putStringArray("moneyCodes", moneyCodes);
        outState.putStringArray("typeNames", typeNames);
        outState.putStringArray("typeCodes", typeCodes);
    }

    @Override
    public void refreshData() {
        sendTelegram("2");
    }

    @Override
    public void setSTKItem(STKItem arg0) {
    }

    @Override
    public void updateChange(ObserverType observerType, Bundle extraBefore,
                             Bundle extraAfter) {
        if (observerType == ObserverType.WINDOW_CHANGE) {
            // The window state is read from extraBefore under AFTER_STATUS and only stored;
            // nothing in this class reads mWindowState afterwards.
            mWindowState = extraBefore.getInt("AFTER_STATUS");
        } else if (observerType == ObserverType.WINDOW_TOUCH) {
            // Touch notifications are passed through the handler so the visibility change runs on
            // the handler's thread, in order with other queued messages.
            Message msg = new Message();
            msg.what = HANDLER_LAYOUT_CHANGE;
            msg.setData(extraAfter);
            handler.sendMessage(msg);
        }
    }

    /**
     * Analysis rows show the item's n, r, s and m fields, with a progress bar scaled by the sum of
     * every item's m.
     */
    private class ItemAnalysisAdapter extends BaseAdapter {

        private ADMT spJs3sMnTrend;
        private int pillarWidth, otherWidth;
        /**
         * Running total of the items' m values, used as the ProgressBar maximum when rows are
         * inflated.
         */
        private float max;

        @Override
        public int getCount() {
            // Empty content, or a reply with no item list, gives zero rows, so getItem is not
            // called before data exists.
            if (spJs3sMnTrend != null && spJs3sMnTrend.item != null) {
                return spJs3sMnTrend.item.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            return spJs3sMnTrend.item.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AnalysisViewHolder holder;

            // Everything that does not depend on the item (height, widths, colours, text size, bar
            // scale) is set once here; recycled rows skip this block.
            if (convertView == null) {
                holder = new AnalysisViewHolder();

                convertView = activity.getLayoutInflater().inflate(
                        R.layout.item_trend_analysis_v2, parent, false);
                convertView.getLayoutParams().height = (int) UICalculator
                        .getRatioWidth(activity, DEFAULT_ITEM_HEIGHT);

                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.nameView.getLayoutParams().width = pillarWidth;
                holder.nameView.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        UICalculator.getRatioWidth(activity,
                                DEFAULT_ITEM_TEXT_SIZE));

                holder.weightView = (TextView) convertView.findViewById(R.id.weight);
                holder.weightView.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.weightView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        UICalculator.getRatioWidth(activity,
                                DEFAULT_ITEM_TEXT_SIZE));

                holder.avgView = (TextView) convertView.findViewById(R.id.avg);
                holder.avgView.getLayoutParams().width = pillarWidth;
                holder.avgView.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.avgView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        UICalculator.getRatioWidth(activity,
                                DEFAULT_ITEM_TEXT_SIZE));

                holder.differenceView = (TextView) convertView
                        .findViewById(R.id.difference);
                holder.differenceView
                        .setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.differenceView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        UICalculator.getRatioWidth(activity,
                                DEFAULT_ITEM_TEXT_SIZE));

                holder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.progress);
                holder.progressBar.getLayoutParams().width = pillarWidth;
                // The bar is the row height less 5 ratio units above and below; if getRatioWidth
                // gives 90 for 30 and 15 for 5, the bar is 90 - 30 = 60 px tall.
                holder.progressBar.getLayoutParams().height = (int) (UICalculator
                        .getRatioWidth(activity, DEFAULT_ITEM_HEIGHT)
                        - UICalculator.getRatioWidth(activity, 5) * 2);
                // setMax runs only on inflation, so a row's bar scale is the max value held when
                // that row was first built; the float is truncated, so 35.5 becomes 35.
                holder.progressBar.setMax((int) max);

                convertView.setTag(holder);
            } else {
                holder = (AnalysisViewHolder) convertView.getTag();
            }

            // Clears the fields first so a recycled row never keeps text or progress from the item
            // it showed before.
            holder.nameView.setText("");
            holder.weightView.setText("");
            holder.avgView.setText("");
            holder.differenceView.setText("");
            holder.progressBar.setProgress(0);

            UICalculator.setAutoText(holder.nameView,
                    ((ADMTItem) getItem(position)).n, pillarWidth,
                    UICalculator.getRatioWidth(activity,
                            DEFAULT_ITEM_TEXT_SIZE));

            UICalculator.setAutoText(holder.weightView,
                    ((ADMTItem) getItem(position)).r, otherWidth,
                    UICalculator.getRatioWidth(activity,
                            DEFAULT_ITEM_TEXT_SIZE));

            UICalculator.setAutoText(holder.avgView,
                    ((ADMTItem) getItem(position)).s, pillarWidth,
                    UICalculator.getRatioWidth(activity,
                            DEFAULT_ITEM_TEXT_SIZE));

            // The difference text is fitted to otherWidth less one text-size unit, so it stays
            // narrower than its column.
            UICalculator.setAutoText(holder.differenceView,
                    ((ADMTItem) getItem(position)).m, (int) (otherWidth
                            - UICalculator.getRatioWidth(activity,
                            DEFAULT_ITEM_TEXT_SIZE)),
                    UICalculator.getRatioWidth(activity,
                            DEFAULT_ITEM_TEXT_SIZE));

            // m is parsed as a float and truncated, so "12.7" fills 12 units of the bar; a
            // non-numeric m throws NumberFormatException here.
            holder.progressBar.setProgress((int) Float
                    .parseFloat(((ADMTItem) getItem(position)).m));

            return convertView;
        }

        /**
         * Stores the reply and adds the m of every item to max; for items with m "10" and "25.5",
         * max grows by 35.5.
         */
        public void setContent(ADMT spJs3sMnTrend) {
            this.spJs3sMnTrend = spJs3sMnTrend;

            if (spJs3sMnTrend != null && spJs3sMnTrend.item != null) {
                int size = spJs3sMnTrend.item.size();

                for (int k = 0; k < size; k++) {
                    // getItem reads the field assigned just above, so the loop sums the new
                    // content.
                    max += Float.parseFloat(((ADMTItem) getItem(k)).m);
                }
            }
        }

        public void setPillarWidth(int pillarWidth) {
            this.pillarWidth = pillarWidth;
        }

        public void setOtherWidth(int otherWidth) {
            this.otherWidth = otherWidth;
        }
    }

    /**
     * Money rows show n and s in pillarWidth-wide fields, r in an otherWidth-wide field, and m as
     * the progress value.
     */
    private class ItemMoneyAdapter extends BaseAdapter {

        private ADMT spJs3sMnTrend;
        private int pillarWidth, otherWidth;
        private float max;

        @Override
        public int getCount() {
            if (spJs3sMnTrend != null && spJs3sMnTrend.item != null) {
                return spJs3sMnTrend.item.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            return spJs3sMnTrend.item.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MoneyViewHolder holder;

            if (convertView == null) {
                holder = new MoneyViewHolder();

                convertView = activity.getLayoutInflater().inflate(
                        R.layout.item_money_analysis_v2, parent, false);
                convertView.getLayoutParams().height = (int) UICalculator
                        .getRatioWidth(activity, DEFAULT_ITEM_HEIGHT);

                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.nameView.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        UICalculator.getRatioWidth(activity,
                                DEFAULT_ITEM_TEXT_SIZE));

                holder.moneyView = (TextView) convertView.findViewById(R.id.money);
                holder.moneyView.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.moneyView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        UICalculator.getRatioWidth(activity,
                                DEFAULT_ITEM_TEXT_SIZE));

                holder.weightView = (TextView) convertView.findViewById(R.id.weight);
                holder.weightView.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.weightView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        UICalculator.getRatioWidth(activity,
                                DEFAULT_ITEM_TEXT_SIZE));

                holder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.progress);
                holder.progressBar.getLayoutParams().height = (int) (UICalculator
                        .getRatioWidth(activity, DEFAULT_ITEM_HEIGHT)
                        - UICalculator.getRatioWidth(activity, 5) * 2);
                // As in the analysis adapter, the bar maximum is applied only when a row is
                // inflated.
                holder.progressBar.setMax((int) max);

                convertView.setTag(holder);
            } else {
                holder = (MoneyViewHolder) convertView.getTag();
            }

            // Clears recycled rows before binding so values from a previous item are not left
            // behind.
            holder.nameView.setText("");
            holder.moneyView.setText("");
            holder.weightView.setText("");
            holder.progressBar.setProgress(0);

            UICalculator.setAutoText(holder.nameView,
                    ((ADMTItem) getItem(position)).n, pillarWidth,
                    UICalculator.getRatioWidth(activity,
                            DEFAULT_ITEM_TEXT_SIZE));

            UICalculator.setAutoText(holder.moneyView,
                    ((ADMTItem) getItem(position)).s, pillarWidth,
                    UICalculator.getRatioWidth(activity,
                            DEFAULT_ITEM_TEXT_SIZE));

            UICalculator.setAutoText(holder.weightView,
                    ((ADMTItem) getItem(position)).r, otherWidth,
                    UICalculator.getRatioWidth(activity,
                            DEFAULT_ITEM_TEXT_SIZE));

            // Progress is the truncated float value of m, measured against the summed max.
            holder.progressBar.setProgress((int) Float
                    .parseFloat(((ADMTItem) getItem(position)).m));

            return convertView;
        }

        /**
         * Stores the reply and adds each item's m to max, the total that later becomes the bar
         * maximum.
         */
        public void setContent(ADMT spJs3sMnTrend) {
            this.spJs3sMnTrend = spJs3sMnTrend;

            if (spJs3sMnTrend != null && spJs3sMnTrend.item != null) {
                int size = spJs3sMnTrend.item.size();

                for (int k = 0; k < size; k++) {
                    max += Float.parseFloat(((ADMTItem) getItem(k)).m);
                }
            }
        }

        public void setPillarWidth(int pillarWidth) {
            this.pillarWidth = pillarWidth;
        }

        public void setOtherWidth(int otherWidth) {
            this.otherWidth = otherWidth;
        }
    }

    /**
     * Type rows show n and s beside a pillarWidth-wide progress bar driven by m.
     */
    private class ItemTypeAdapter extends BaseAdapter {

        private ADMT spJs3sMnTrend;
        private int pillarWidth, otherWidth;
        private float max;

        @Override
        public int getCount() {
            if (spJs3sMnTrend != null && spJs3sMnTrend.item != null) {
                return spJs3sMnTrend.item.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            return spJs3sMnTrend.item.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeViewHolder holder;

            if (convertView == null) {
                holder = new TypeViewHolder();

                convertView = activity.getLayoutInflater().inflate(
                        R.layout.item_type_analysis_v2, parent, false);
                convertView.getLayoutParams().height = (int) UICalculator
                        .getRatioWidth(activity, DEFAULT_ITEM_HEIGHT);

                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.nameView.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        UICalculator.getRatioWidth(activity,
                                DEFAULT_ITEM_TEXT_SIZE));

                holder.upDnView = (TextView) convertView.findViewById(R.id.upDn);
                holder.upDnView.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.upDnView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        UICalculator.getRatioWidth(activity,
                                DEFAULT_ITEM_TEXT_SIZE));

                holder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.progress);
                // Only the bar takes the fixed pillarWidth; the two text fields are sized by the
                // layout and fitted below.
                holder.progressBar.getLayoutParams().width = pillarWidth;
                holder.progressBar.getLayoutParams().height = (int) (UICalculator
                        .getRatioWidth(activity, DEFAULT_ITEM_HEIGHT)
                        - UICalculator.getRatioWidth(activity, 5) * 2);
                holder.progressBar.setMax((int) max);

                convertView.setTag(holder);
            } else {
                holder = (TypeViewHolder) convertView.getTag();
            }

            holder.nameView.setText("");
            holder.upDnView.setText("");
            holder.progressBar.setProgress(0);

            // The text fit width is half of what remains after the bar: with a 1080 px screen and
            // pillarWidth 262 it is (1080 - 262) / 2 = 409 px; this adapter's otherWidth field is
            // not read.
            UICalculator.setAutoText(holder.nameView,
                    ((ADMTItem) getItem(position)).n,
                    (int) ((UICalculator.getWidth(activity) - pillarWidth) / 2.0f),
                    UICalculator.getRatioWidth(activity,
                            DEFAULT_ITEM_TEXT_SIZE));

            UICalculator.setAutoText(holder.upDnView,
                    ((ADMTItem) getItem(position)).s,
                    (int) ((UICalculator.getWidth(activity) - pillarWidth) / 2.0f),
                    UICalculator.getRatioWidth(activity,
                            DEFAULT_ITEM_TEXT_SIZE));

            // The bar shows the truncated value of m against the summed max, as in the other two
            // adapters.
            holder.progressBar.setProgress((int) Float
                    .parseFloat(((ADMTItem) getItem(position)).m));

            return convertView;
        }

        /**
         * Stores the reply and adds every item's m to max; each m must parse as a float or this
         * throws before the list is notified.
         */
        public void setContent(ADMT spJs3sMnTrend) {
            this.spJs3sMnTrend = spJs3sMnTrend;

            if (spJs3sMnTrend != null && spJs3sMnTrend.item != null) {
                int size = spJs3sMnTrend.item.size();

                for (int k = 0; k < size; k++) {
                    max += Float.parseFloat(((ADMTItem) getItem(k)).m);
                }
            }
        }

        public void setPillarWidth(int pillarWidth) {
            this.pillarWidth = pillarWidth;
        }

        public void setOtherWidth(int otherWidth) {
            this.otherWidth = otherWidth;
        }
    }

}
