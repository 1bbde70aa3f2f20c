/*
 * Shows three market charts in tabs, all built from one downloaded data set, and keeps them
 * updated as new ticks arrive. onResume sends a full request: the JSON path is used when
 * CommonInfo.isRDX() is true, and the content path otherwise. The matching callback builds three
 * JiangBoView instances on the UI thread, with data types 0, 1 and 2, all sharing one JBData. It
 * then queues doAfterCallback, which builds the TabHost into layout_2, adds the fragment as a
 * NetworkManager observer and registers for "P" pushes. pushAlarm fetches again, and the push
 * callbacks append only ticks newer than the last stored one, widen the stored bounds and redraw
 * all three views.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.JBData;
import com.drateto.variable.object.JBItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.IRotateEventListener;
import com.drateto.widget.JiangBoView;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TabHost;
import com.drateto.widget.TabHost.OnTabChangeListener;

import java.util.ArrayList;

/**
 * The fragment itself is the observer object: doAfterCallback adds it to NetworkManager at most
 * once, and onDestroyView removes it.
 */
public class JiangBoDiagram extends BaseFragment implements IObserver {
    /**
     * Created when the fragment object is constructed; it is used only to queue doAfterCallback
     * behind the view-building Runnable.
     */
    private Handler handler = new Handler();
    /**
     * Custom action bar view inflated in onCreateView. Its layout, and so the ids and widget types
     * setupActionBar looks up, depends on CommonInfo.showMode.
     */
    private View actionbar = null;
    /**
     * Root view returned by onCreateView. getJaiangBoView empties it and adds a fresh TabHost each
     * time data arrives.
     */
    private LinearLayout layout_2;
    private TabHost tab;
    /**
     * Three chart views in which the array index is both the data type passed to setDataType and
     * the tab position. The array is replaced wholesale on every initial response, and each view
     * is given the same JBData instance.
     */
    private JiangBoView[] diagramV5;
    /**
     * Position of the selected tab, written by the tab-change listener and used to pick which
     * header container to rebuild.
     */
    private int tabIndex;
    /**
     * One header container per tab, allocated with length 3 in onCreate. getJaiangBoView therefore
     * depends on onCreate having run first.
     */
    private LinearLayout[] titleLayoutLinear;
    private String titleName;
    private boolean landscapeMode;
    private String[][] tabTitle;
    /**
     * Taken from the "MarketType" argument. It selects the request type in onResume and pushAlarm,
     * and forms the push registration key in doAfterCallback.
     */
    private String marketType;
    /**
     * Set to ownerActivity in onCreate. It is used to build every view and to look up the range
     * menu items.
     */
    private Activity context;

    /**
     * Handles the initial response on the JSON path. It fails when either transport code is
     * nonzero or the parsed result is not "000". A failure only shows the message and closes the
     * progress dialog, so any previously built views stay in place.
     */
    private ICallback JbCallbackV3 = new ICallback() {

        public void callback(TelegramData telegramData) {

            String result = ParserTelegram.parseResult(telegramData.json);
            // Because of the || order, the parsed result only decides the outcome when both
            // transport codes are zero; it is still computed in every case.
            if (telegramData.gatewayCode != 0 || telegramData.peterCode != 0 || !result.equals("000")) {
                ToastUtility.showMessage(ownerActivity, telegramData.message);
                ownerFunction.dismissProgressDialog();
            } else {
                // The bundle always holds these three fixed values, whatever marketType is, so the
                // same "RTDiagram_Range" entries are looked up for every market.
                final Bundle bundle = new Bundle();
                bundle.putString("CODE", "POW00");
                bundle.putString("MARKET_TYPE", "01");
                bundle.putString("TYPE", "ZZ");
                JiangBoDiagram.this.ownerActivity.runOnUiThread(new Runnable() {

                    public void run() {
                        // One JBData object is handed to all three views. The later push merges
                        // edit the object read back from diagramV5[0], and then refresh all three
                        // views.
                        JBData jbData = new JBData(telegramData.json);
                        jbData.dataRange = Utility.getProductMenuItems(context, bundle, "RTDiagram_Range");
                        JiangBoDiagram.this.diagramV5 = new JiangBoView[3];

                        // View i gets data type i, which matches tab i in getJaiangBoView, where
                        // diagramV5[i] is placed under the i-th tab content id. dataChanged is
                        // called right after the data and modes are set, so each view is prepared
                        // before it is added to a tab.
                        for(int i = 0; i < 3; ++i) {
                            JiangBoDiagram.this.diagramV5[i] = new JiangBoView(JiangBoDiagram.this.context, new IRotateEventListener() {

                                // Rotation requests coming from the chart views are ignored;
                                // screenOrientationChanged also returns false.
                                public void setRequestedOrientation(int requestedOrientation) {
                                }
                            });
                            JiangBoDiagram.this.diagramV5[i].setData(jbData);
                            JiangBoDiagram.this.diagramV5[i].setDataType(i);
                            JiangBoDiagram.this.diagramV5[i].setDataMode(true);
                            JiangBoDiagram.this.diagramV5[i].dataChanged();
                        }

                    }
                });
                // Posting to the handler runs the tab build after the Runnable above has created
                // diagramV5. This relies on ownerActivity and handler sharing the main looper, so the queued
                // order holds.
                JiangBoDiagram.this.handler.post(JiangBoDiagram.this.doAfterCallback);
            }
        }

        // On a timeout the fragment only shows the message and closes the progress dialog; no
        // views are built and doAfterCallback is not queued.
        public void callbackTimeout() {
            ToastUtility.showMessage(ownerActivity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            ownerFunction.dismissProgressDialog();
        }

    };

    /**
     * Handles the initial response on the content path. Unlike JbCallbackV3, it checks only the
     * gateway and peter codes, builds JBData from telegramData.content and also sets an
     * accessibility label on each view.
     */
    private ICallback JbCallback = new ICallback() {

        public void callback(TelegramData telegramData) {

            if (telegramData.gatewayCode != 0 || telegramData.peterCode != 0) {
                ToastUtility.showMessage(ownerActivity, telegramData.message);
                ownerFunction.dismissProgressDialog();
            } else {
                final Bundle bundle = new Bundle();
                bundle.putString("CODE", "POW00");
                bundle.putString("MARKET_TYPE", "01");
                bundle.putString("TYPE", "ZZ");
                JiangBoDiagram.this.ownerActivity.runOnUiThread(new Runnable() {

                    public void run() {
                        JBData jbData = new JBData(telegramData.content);
                        jbData.dataRange = Utility.getProductMenuItems(context, bundle, "RTDiagram_Range");
                        JiangBoDiagram.this.diagramV5 = new JiangBoView[3];

                        for(int i = 0; i < 3; ++i) {
                            JiangBoDiagram.this.diagramV5[i] = new JiangBoView(JiangBoDiagram.this.context, new IRotateEventListener() {

                                public void setRequestedOrientation(int requestedOrientation) {
                                }
                            });
                            JiangBoDiagram.this.diagramV5[i].setData(jbData);
                            JiangBoDiagram.this.diagramV5[i].setDataType(i);
                            JiangBoDiagram.this.diagramV5[i].setDataMode(true);
                            JiangBoDiagram.this.diagramV5[i].dataChanged();
                            // The same spoken label is set on all three chart views, so screen
                            // readers cannot tell them apart by this label.
                            JiangBoDiagram.this.diagramV5[i].setContentDescription("江波線圖");
                        }

                    }
                });
                // Queued through the handler exactly as in JbCallbackV3, so the tabs are built
                // only after the Runnable above has filled diagramV5.
                JiangBoDiagram.this.handler.post(JiangBoDiagram.this.doAfterCallback);
            }
        }

        public void callbackTimeout() {
            ToastUtility.showMessage(ownerActivity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            ownerFunction.dismissProgressDialog();
        }
    };

    /**
     * Builds the tabs and starts live updates once the views exist. If the fragment has no view,
     * for example because the response arrived after onDestroyView, nothing is built or
     * registered. The hasObserver check stops repeated resumes from adding the fragment twice. The
     * push key is marketType followed by "00", so "POW" becomes "POW00".
     */
    private Runnable doAfterCallback = new Runnable() {
        public void run() {
            if (JiangBoDiagram.this.getView() == null) {
                return;
            }
            JiangBoDiagram.this.getJaiangBoView();
            if(!NetworkManager.getInstance().hasObserver(JiangBoDiagram.this)) {
                NetworkManager.getInstance().addObserver(JiangBoDiagram.this);
            }

            PublishTelegram.getInstance().register("P", marketType + "00");
        }
    };

    /**
     * Builds a new header row holding one yellow label. itemIndex picks the label text by tab: 0,
     * 1 or 2, matching the three message keys. Any other index throws
     * ArrayIndexOutOfBoundsException. A fresh layout is returned on each call, so callers can drop
     * the old one.
     */
    private LinearLayout getTitleLayout(int itemIndex) {
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        layoutParams.weight = 1.0F;
        String[] title = new String[]{this.messageProps.getProperty("JB_NUMBER_TEXT"), this.messageProps.getProperty("JB_COUNT_TEXT"), this.messageProps.getProperty("JB_AVRAGE_NUMBER_TEXT")};
        // landscapeMode selects 0 or 1 for this argument; the label is left-aligned and placed in
        // a row with weight 1.
        TextView textView = UICalculator.drawTextView(context, title[itemIndex], 18, true, this.landscapeMode ? 0 : 1, Color.YELLOW, false, -999, Gravity.LEFT);
        linearLayout.addView(textView, layoutParams);

        return linearLayout;
    }

    /**
     * Display option 16 is ActionBar.DISPLAY_SHOW_CUSTOM, which lets the inflated custom view
     * replace the default bar. The casts below must match the layout chosen in onCreateView for
     * the same showMode. In either mode, the left view pops the fragment back stack.
     */
    private void setupActionBar() {
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(this.actionbar);
        View title;
        View left;
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            title = this.actionbar.findViewById(R.id.text);
            left = this.actionbar.findViewById(R.id.left);
            left.setBackgroundResource(R.drawable.btn_back_2);
            ((TextView)title).setTextColor(Color.WHITE);
            ((TextView)title).setText(this.titleName);
        } else {
            title = this.actionbar.findViewById(R.id.actionbar_title);
            left = actionbar.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton)left).setText(this.messageProps.getProperty("BACK", ""));
            ((DratetoTextView)title).setGravity(Gravity.CENTER);
            ((DratetoTextView)title).setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
            ((DratetoTextView)title).setText(this.titleName);
        }

        left.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Rebuilds the whole tab UI from diagramV5 and needs all three views to exist first. layout_2
     * is cleared before anything else, so if the try block throws, the screen is left empty rather
     * than holding the old tabs.
     */
    public void getJaiangBoView() {
        this.layout_2.removeAllViews();
        this.tab = null;
        this.tab = (TabHost)LayoutInflater.from(this.context).inflate(R.layout.jb_tab, (ViewGroup)null);
        this.tab.setup();
        // On every tab switch, the selected tab's header container is emptied and refilled with a
        // new title row for that index.
        this.tab.setOnTabChangedListener(new OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                JiangBoDiagram.this.tabIndex = JiangBoDiagram.this.tab.getCurrentTab();
                JiangBoDiagram.this.titleLayoutLinear[tabIndex].removeAllViews();
                JiangBoDiagram.this.titleLayoutLinear[tabIndex].addView(getTitleLayout(tabIndex), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        });

        // Content ids listed in tab order. Position i holds header i and diagramV5[i].
        int[] illustration = new int[]{
                R.id.tabcontent_01,
                R.id.tabcontent_02,
                R.id.tabcontent_03
        };

        try {
            String[] tabTitle = new String[3];
            tabTitle[0] = this.messageProps.getProperty("INDEX_JB_TAB_NUMBER");
            tabTitle[1] = this.messageProps.getProperty("INDEX_JB_TAB_COUNT");
            tabTitle[2] = this.messageProps.getProperty("INDEX_JB_TAB_AVRAGE_NUMBER");

            for(int i = 0; i < 3; ++i) {
                // For each tab, the header container comes first, then the chart with weight 1 to
                // take the remaining height, then a text indicator. The tab tag and the indicator
                // text are the same message string.
                LinearLayout tabcontent = (LinearLayout)this.tab.findViewById(illustration[i]);
                this.titleLayoutLinear[i] = new LinearLayout(this.context);
                this.titleLayoutLinear[i].addView(getTitleLayout(i), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                tabcontent.addView(this.titleLayoutLinear[i]);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1.0F;
                tabcontent.addView(this.diagramV5[i], layoutParams);

                TextView tabItemTextView = new TextView(this.context);
                tabItemTextView.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                // Text size and height are scaled from 18 and 48 with getRatioWidth and applied in
                // pixels. The colour state list set a few lines below decides the final indicator
                // text colour.
                tabItemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.context, 18));
                tabItemTextView.setHeight((int)UICalculator.getRatioWidth(this.context, 48));
                tabItemTextView.setText(tabTitle[i]);
                tabItemTextView.setContentDescription(tabTitle[i]);
                tabItemTextView.setGravity(Gravity.CENTER);
                tabItemTextView.setBackgroundResource(R.drawable.cht_tab_indicator_background);
                tabItemTextView.setTextColor(this.context.getResources().getColorStateList(R.color.cht_tab_intent_indicator_text));
                this.tab.addTab(this.tab.newTabSpec(tabTitle[i]).setIndicator(tabItemTextView).setContent(tabcontent.getId()));
            }

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.weight = 1.0F;
            // The TabHost is attached only after all three tabs are added, so an exception during
            // the loop leaves it detached.
            this.layout_2.addView(this.tab, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the fragment arguments and allocates the per-tab header containers. titleName is read
     * here for setupActionBar, which runs later in onCreateView.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // messageProps is loaded from this.context before context is assigned two lines below, so it is read
        // while context may still be null.
        this.messageProps = CommonUtility.getMessageProperties(this.context);
        this.marketType = this.configArgs.getString("MarketType");
        this.titleName = this.configArgs.getString("FunctionName");
        this.context = this.ownerActivity;
        this.tabTitle = new String[][]{{"JB_TAB_EXPLAIN_7","JB_TAB_EXPLAIN_8","JB_TAB_EXPLAIN_9"},{"JB_TAB_EXPLAIN_4","JB_TAB_EXPLAIN_5","JB_TAB_EXPLAIN_6"}};
        this.titleLayoutLinear = new LinearLayout[3];

        if (!this.marketType.equals("01ZZ")) {
            this.marketType.equals("02ZZ");
        }

    }

    /**
     * Enables the bottom menu, inflates the root without attaching it to the container, and sets
     * up the action bar. The root returned here is empty until doAfterCallback fills it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.ownerFunction.setBottomMenuEnable(true);
        this.layout_2 = (LinearLayout)inflater.inflate(R.layout.fragment_jiang_bo_diagram, container, false);
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            this.actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
        } else {
            this.actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        }

        this.setupActionBar();
        return this.layout_2;
    }

    /**
     * Closing the progress dialog and removing the observer stop further pushAlarm calls through
     * NetworkManager. A response already in flight is caught later by the getView() check in
     * doAfterCallback.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.ownerFunction.dismissProgressDialog();
        NetworkManager.getInstance().removeObserver(this);
    }

    /**
     * Every resume requests the full data set again, which rebuilds the views and tabs. With
     * marketType "POW" the JSON request type is "1"; any other value gives "2". The content path
     * passes "" where pushAlarm passes the last tick time. A negative result means the send did
     * not go out, so only the progress dialog is closed.
     */
    public void onResume() {
        super.onResume();
        int result;
        if(CommonInfo.isRDX()) {
            String type;
            if(this.marketType.equals("POW")) {
                type="1";
            } else {
                type="2";
            }
            result = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().getGETJWV3(type), this.JbCallbackV3);
        } else {
            result = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getGETJW("", this.marketType), this.JbCallback);
        }

        if (result < 0) {
            this.ownerFunction.dismissProgressDialog();
        }
    }

    /**
     * Always returns false; this fragment does not handle orientation changes itself.
     */
    public boolean screenOrientationChanged(int orientation) {
        return false;
    }

    /**
     * The push arguments are ignored; any push triggers a new request. The content path asks from
     * diagramV5[0].getLastTime(), so it needs the views built first. That holds once the observer
     * has been added, because doAfterCallback adds it. Unlike onResume, a failed send here also
     * shows an error toast.
     */
    public void pushAlarm(String arg0, String arg1, byte[] arg2) {
        int result;
        if(CommonInfo.isRDX()) {
            String type;
            if(this.marketType.equals("POW")) {
                type="1";
            } else {
                type="2";
            }
            result = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().getGETJWV3(type), this.pushAlarmCallbackV3);
        } else {
            result = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getGETJW(this.diagramV5[0].getLastTime(), this.marketType), this.pushAlarmCallback);
        }

        if (result < 0) {
            ToastUtility.showMessage(ownerActivity, getErrorMessage(result));
            ownerFunction.dismissProgressDialog();
        }

    }

    /**
     * Merges a JSON-path push response into the data held by the first view. Only ticks later than
     * the last stored tick are appended, the bounds are widened, and all three views are redrawn.
     * If nothing was stored yet (count 0), the new response is not merged at all.
     */
    private ICallback pushAlarmCallbackV3 = new ICallback() {

        public void callback(TelegramData telegramData) {

            String result = ParserTelegram.parseResult(telegramData.json);
            if (telegramData.gatewayCode != 0 || telegramData.peterCode != 0 || !result.equals("000")) {
                ToastUtility.showMessage(ownerActivity, telegramData.message);
                ownerFunction.dismissProgressDialog();
            } else {
                JiangBoDiagram.this.ownerActivity.runOnUiThread(new Runnable() {
                public void run() {
                JBData oldData = JiangBoDiagram.this.diagramV5[0].getData();
                JBData newData = new JBData(telegramData.json);
                // lastTime is in minutes: hour * 60 + minute. A last stored tick at 13:05 gives
                // 785.
                if (oldData.count != 0) {
                    // minutes of the last stored tick; only newer ticks are appended
                    double lastTime = oldData.numberTickV3.get(oldData.numberTickV3.size() - 1).item_Time_Hr * 60.0 + oldData.numberTickV3.get(oldData.numberTickV3.size() - 1).item_Time_Min;
                    int j = 0;

                    // Finds the first new tick strictly later than lastTime. With new ticks at
                    // 784, 785 and 786 and lastTime 785, j ends at 2. If no tick is later, j
                    // becomes -1 and nothing is merged.
                    while (true) {
                        if (j >= newData.count) {
                            j = -1;
                            break;
                        }

                        if (!(lastTime < newData.numberTickV3.get(j).item_Time_Hr * 60.0 + newData.numberTickV3.get(j).item_Time_Min)) {
                            ++j;
                            continue;
                        }
                        break;
                    }

                    if (j > -1) {
                        JBData oldDataTemp = oldData;
                        // count grows by the number of appended ticks: newData.count - j, so 3 - 2
                        // = 1 in the example. This matches the copy loops, which run to the list
                        // size, only while count equals each list's size.
                        oldDataTemp.count = oldDataTemp.count + newData.count - j;
                        // Each list is replaced by a new ArrayList copy before appending, so the
                        // list object that was stored before is left unchanged.
                        ArrayList oldList = oldDataTemp.numberTickV3;
                        oldDataTemp.numberTickV3 = null;
                        oldDataTemp.numberTickV3 = new ArrayList();
                        oldDataTemp.numberTickV3 = new ArrayList(oldList);
                        for (int i = j; i < newData.numberTickV3.size(); ++i) {
                            oldDataTemp.numberTickV3.add(newData.numberTickV3.get(i));
                        }

                        oldList = oldDataTemp.countTickV3;
                        oldDataTemp.countTickV3 = null;
                        oldDataTemp.countTickV3 = new ArrayList();
                        oldDataTemp.countTickV3 = new ArrayList(oldList);

                        // The count and average lists are cut at the same index j found in
                        // numberTickV3, so all three lists must stay index-aligned per tick.
                        for (int i = j; i < newData.countTickV3.size(); ++i) {
                            oldDataTemp.countTickV3.add(newData.countTickV3.get(i));
                        }

                        oldList = oldDataTemp.averageTickV3;
                        oldDataTemp.averageTickV3 = null;
                        oldDataTemp.averageTickV3 = new ArrayList();
                        oldDataTemp.averageTickV3 = new ArrayList(oldList);

                        for (int i = j; i < newData.averageTickV3.size(); ++i) {
                            oldDataTemp.averageTickV3.add(newData.averageTickV3.get(i));
                        }

                        // Each bound keeps the wider of the old and new values. For example, an
                        // old maxCountHi of 120 and a new one of 150 gives 150, and an old
                        // minCountLow of 10 and a new one of 12 keeps 10.
                        oldDataTemp.maxCountHi = Math.max(newData.maxCountHi, oldDataTemp.maxCountHi);
                        oldDataTemp.minCountLow = Math.min(newData.minCountLow, oldDataTemp.minCountLow);
                        oldDataTemp.maxCountDiffHi = Math.max(newData.maxCountDiffHi, oldDataTemp.maxCountDiffHi);
                        oldDataTemp.minCountDiffLow = Math.min(newData.minCountDiffLow, oldDataTemp.minCountDiffLow);
                        oldDataTemp.maxNumberHi = Math.max(newData.maxNumberHi, oldDataTemp.maxNumberHi);
                        oldDataTemp.minNumberLow = Math.min(newData.minNumberLow, oldDataTemp.minNumberLow);
                        oldDataTemp.maxNumberDiffHi = Math.max(newData.maxNumberDiffHi, oldDataTemp.maxNumberDiffHi);
                        oldDataTemp.minNumberDiffLow = Math.min(newData.minNumberDiffLow, oldDataTemp.minNumberDiffLow);
                        oldDataTemp.maxAverageHi = Math.max(newData.maxAverageHi, oldDataTemp.maxAverageHi);
                        oldDataTemp.minAverageLow = Math.min(newData.minAverageLow, oldDataTemp.minAverageLow);
                        oldDataTemp.maxAverageDiffHi = Math.max(newData.maxAverageDiffHi, oldDataTemp.maxAverageDiffHi);
                        oldDataTemp.minAverageDiffLow = Math.min(newData.minAverageDiffLow, oldDataTemp.minAverageDiffLow);
                    }
                }

                // Runs whether or not anything was appended. dataChanged lets each view recompute
                // from the merged data, and postInvalidate requests a redraw.
                for (int i = 0; i < 3; i++) {
                    JiangBoDiagram.this.diagramV5[i].dataChanged();
                    JiangBoDiagram.this.diagramV5[i].postInvalidate();
                }
                }
                });
            }

        }

        // A timed-out push request only shows the message; the stored data and views stay as they
        // were.
        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(ownerActivity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            ownerFunction.dismissProgressDialog();
        }

    };


    /**
     * Does the same merge as pushAlarmCallbackV3 for content-path responses. A failure returns
     * early without touching the views.
     */
    private ICallback pushAlarmCallback = new ICallback() {

        @Override
        public void callback(TelegramData telegramData) {
            if (telegramData.gatewayCode != 0 || telegramData.peterCode != 0) {
                ToastUtility.showMessage(ownerActivity, telegramData.message);
                ownerFunction.dismissProgressDialog();
                return;
            }
            JiangBoDiagram.this.ownerActivity.runOnUiThread(new Runnable() {
                public void run() {
            JBData temp1 = diagramV5[0].getData();
            JBData temp2 = new JBData(telegramData.content);
            if (temp1.count != 0) {
                // minutes of the last stored tick; only newer ticks are appended
                double lastTime = temp1.numberTickV3.get(temp1.count - 1).item_Time_Hr * 60.0
                        + temp1.numberTickV3.get(temp1.count - 1).item_Time_Min;
                int compareIndex = -1;
                for (int k = 0; k < temp2.count; k++) {
                    // The comparison is strict, so a new tick in the same minute as the last
                    // stored one is skipped. Ticks at 784, 785 and 786 against lastTime 785 give
                    // compareIndex 2.
                    if (lastTime < temp2.numberTickV3.get(k).item_Time_Hr * 60.0 + temp2.numberTickV3.get(k).item_Time_Min) {
                        compareIndex = k;
                        break;
                    }
                }

                if (compareIndex > -1) {
                    // With temp2.count 3 and compareIndex 2, one tick is appended and count rises
                    // by 1.
                    temp1.count = temp1.count + temp2.count - compareIndex;
                    ArrayList<JBItem> temp = temp1.numberTickV3;
                    temp1.numberTickV3 = null;
                    temp1.numberTickV3 = new ArrayList<JBItem>();
                    temp1.numberTickV3 = new ArrayList<JBItem>(temp);
                    for (int k = compareIndex; k < temp2.numberTickV3.size(); k++) {
                        temp1.numberTickV3.add(temp2.numberTickV3.get(k));
                    }

                    temp = temp1.countTickV3;
                    temp1.countTickV3 = null;
                    temp1.countTickV3 = new ArrayList<JBItem>();
                    temp1.countTickV3 = new ArrayList<JBItem>(temp);
                    for (int k = compareIndex; k < temp2.countTickV3.size(); k++) {
                        temp1.countTickV3.add(temp2.countTickV3.get(k));
                    }

                    temp = temp1.averageTickV3;
                    temp1.averageTickV3 = null;
                    temp1.averageTickV3 = new ArrayList<JBItem>();
                    temp1.averageTickV3 = new ArrayList<JBItem>(temp);
                    for (int k = compareIndex; k < temp2.averageTickV3.size(); k++) {
                        temp1.averageTickV3.add(temp2.averageTickV3.get(k));
                    }

                    // The same widening as the JSON path: each maximum takes the larger value and
                    // each minimum the smaller.
                    temp1.maxCountHi = Math.max(temp2.maxCountHi, temp1.maxCountHi);
                    temp1.minCountLow = Math.min(temp2.minCountLow, temp1.minCountLow);
                    temp1.maxCountDiffHi = Math.max(temp2.maxCountDiffHi,
                            temp1.maxCountDiffHi);
                    temp1.minCountDiffLow = Math.min(temp2.minCountDiffLow,
                            temp1.minCountDiffLow);
                    temp1.maxNumberHi = Math.max(temp2.maxNumberHi, temp1.maxNumberHi);
                    temp1.minNumberLow = Math.min(temp2.minNumberLow, temp1.minNumberLow);
                    temp1.maxNumberDiffHi = Math.max(temp2.maxNumberDiffHi,
                            temp1.maxNumberDiffHi);
                    temp1.minNumberDiffLow = Math.min(temp2.minNumberDiffLow,
                            temp1.minNumberDiffLow);
                    temp1.maxAverageHi = Math.max(temp2.maxAverageHi, temp1.maxAverageHi);
                    temp1.minAverageLow = Math.min(temp2.minAverageLow,
                            temp1.minAverageLow);
                    temp1.maxAverageDiffHi = Math.max(temp2.maxAverageDiffHi,
                            temp1.maxAverageDiffHi);
                    temp1.minAverageDiffLow = Math.min(temp2.minAverageDiffLow,
                            temp1.minAverageDiffLow);
                }
            }

            // All three views are refreshed even when compareIndex stayed -1 and nothing was
            // appended.
            for (int k = 0; k < 3; k++) {
                diagramV5[k].dataChanged();
                diagramV5[k].postInvalidate();
            }
                }
            });
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(ownerActivity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            ownerFunction.dismissProgressDialog();
        }

    };

    /**
     * Text pushes have no effect on this screen.
     */
    public void pushMessage(String text1, String text2) {
    }

}
