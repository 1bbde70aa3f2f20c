package com.drateto.function;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.function.object.IObserver;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.utility.DialogUtility;
import java.text.SimpleDateFormat;
import java.util.Properties;

public class TVTechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener {
    private class EventHandler extends Handler {
        public static final int WINDOWS_CHANGE = 1;
        public static final int STOCK_CHANGE = 2;
        public static final int LAYOUT_CHANGE = 3;
        public static final int PROGRESS_ON = 4;
        public static final int PROGRESS_OFF = 5;
        public static final int GO_FULLSCREEN = 6;
        public static final int GO_NON_FULLSCREEN = 7;
        public static final int DATA_INIT = 100003;
        public static final int DATA_CHANGE = 100004;
        public static final int DATA_INVALIDATE = 100005;
        public static final int WIDTH_SCALE_CHANGE = 100006;
        public static final int SHOW_ERROR = 100001; //for error msg

        @Override
        public void handleMessage(Message msg) {
            // After exit, every queued message is ignored, so no view is touched once the fragment
            // is leaving.
            if(mIsExit)
                return;

            switch (msg.what) {
                case WINDOWS_CHANGE:
                    changeSubChartState();
                    break;
                case STOCK_CHANGE:
                    loadStock();
                    break;
                case LAYOUT_CHANGE:
                    // The touch state is applied only when this page is not the current composite
                    // page. A touch down hides the chart, and any other value shows it again.
                    if (arguments.getInt("PAGE ") != Utility.getCompositeCurrentPage(arguments)) {
                        Bundle bundle = (Bundle) msg.obj;
                        if (bundle.getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            frame_tech_diagram.setVisibility(View.GONE);
                        } else {
                            frame_tech_diagram.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case PROGRESS_ON:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case PROGRESS_OFF:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;

                case GO_FULLSCREEN:
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;
                case GO_NON_FULLSCREEN:
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;

                case DATA_INIT:
                    data = (TradeData) msg.obj;
                    doDataInit();
                    break;
                case DATA_CHANGE: {
                    hideProgressBar();

                    TimeScale scale = chart_main.getTimeScale();
                    // len is the index of the last bar, and it is -1 when the data is empty.
                    int len = data.length()-1;

                    // Auto-scroll follows new data only when the last bar lies at most one index
                    // past the current window end. A user who has scrolled further back stays
                    // where they are.
                    boolean bScrollToEnd = (len < (scale.indexEnd+2));

                    if (chart_full!=null) {
                        chart_full.onDataChange(data, len);
                    }

                    chart_main.onDataChange(data, len);
                    chart_main_composite.onDataChange(data, len);

                    // All charts share the widest value-scale width so their plot areas line up. A
                    // sub chart counts toward the width only when it is shown, but every sub chart
                    // that exists receives the width.
                    int maxWidthValue = chart_main.measureWidthValueScale();
                    for (int i=0; i<3; i++) {
                        if (statusChartSub[i] != 0 &&
                                chartSub[i] != null) {
                            chartSub[i].onDataChange(data, len);

                            if (showChartSub[i]) {
                                maxWidthValue = Math.max(maxWidthValue, chartSub[i].measureWidthValueScale());
                            }
                        }
                    }

                    chart_main.setWidthValueScale(maxWidthValue);
                    chart_main_composite.setWidthValueScale(maxWidthValue);
                    for (int i=0; i<3; i++) {
                        if (statusChartSub[i] != 0 &&
                                chartSub[i] != null) {
                            chartSub[i].setWidthValueScale(maxWidthValue);
                        }
                    }


                    // Sub charts copy the main chart's time scale after moving, so every chart
                    // scrolls together.
                    if (bScrollToEnd) {
                        chart_main.moveTo(len);
                        chart_main_composite.moveTo(len);

                        TimeScale ts = chart_main.getTimeScale();
                        for (int i=0; i<3; i++) {
                            if (statusChartSub[i] != 0 &&
                                    chartSub[i] != null) {
                                chartSub[i].setTimeScale(ts);
                            }
                        }
                    }

                    updatePanelData();
                    refreshValueBar();
                    break;
                }
                case DATA_INVALIDATE: {
                    hideProgressBar();

                    // msg.obj must be the View to redraw. Both DATA_INVALIDATE senders in this
                    // file pass a ChartView.
                    View v = (View) msg.obj;

                    int maxWidthValue = chart_main.measureWidthValueScale();
                    for (int i=0; i<3; i++) {
                        if (statusChartSub[i] != 0 &&
                                chartSub[i] != null) {
                            if (showChartSub[i]) {
                                maxWidthValue = Math.max(maxWidthValue, chartSub[i].measureWidthValueScale());
                            }
                        }
                    }

                    chart_main.setWidthValueScale(maxWidthValue);
                    chart_main_composite.setWidthValueScale(maxWidthValue);

                    refreshChartRange();
                    v.invalidate();
                    break;
                }
                // This step only changes width and redraws. It does not change the data or the
                // time scale.
                case WIDTH_SCALE_CHANGE:{
                    int maxWidthValue = chart_main.measureWidthValueScale();
                    for (int i=0; i<3; i++) {
                        if (statusChartSub[i] != 0 &&
                                chartSub[i] != null) {
                            if (showChartSub[i]) {
                                maxWidthValue = Math.max(maxWidthValue, chartSub[i].measureWidthValueScale());
                            }
                        }
                    }

                    chart_main.setWidthValueScale(maxWidthValue);
                    chart_main_composite.setWidthValueScale(maxWidthValue);

                    chart_main.invalidate();
                    chart_main_composite.invalidate();

                    for (int i=0; i<3; i++) {
                        if (statusChartSub[i] != 0 &&
                                chartSub[i] != null) {
                            chartSub[i].setWidthValueScale(maxWidthValue);

                            chartSub[i].invalidate();
                        }
                    }
                    break;
                }
                case SHOW_ERROR:
                    DialogUtility.showSimpleAlertDialog(activity, (String) msg.obj).show();
                    hideProgressBar();
                    break;
            }
        }
    }

    public class DataTsCtrl implements ICallback{
        private STKItem item = null;
        private ChartView chart = null;
        private TechSetupInfo.Info info = null;
        private boolean exit = false;

        private SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");
        private AfterData tsdata = null;

        public DataTsCtrl(STKItem item, ChartView chart, TechSetupInfo.Info info) {
            this.item = item;
            this.chart = chart;
            this.info = info;
        }

        private void sendTelegramCommand(String serviceCode, String frequency, long pid, long lid) {
            String telegram = FunctionTelegram.getInstance().getTS(mItemData.code, serviceCode,
                    frequency, String.valueOf(pid), String.valueOf(lid));
            PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code, true), telegram, this);
        }

        @Override
        public void callback(TelegramData telegramData) {
            // The progress dialog is dismissed before the exit check, so it is cleared even after
            // exit() has been called.
            dialogManager.dismissProgressDialog();

            if (exit)
                return;

            // A local snapshot of the shared quote field. If there is no quote yet, a successful
            // reply is dropped without any message.
            TradeData quote = data;

            // Only a reply with both codes equal to 0 is parsed. Any other reply shows the
            // server's message.
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {

                if (quote != null) {
                    try {
                        String value = Utility.readString(telegramData.content);
                        String[] values = value.split("\n");
                        String[] flags = values[0].split("=");

                        // The flag row has the form key=value. A value of "N" builds an empty
                        // series with support switched off. If values[0] contains no "=", flags[1]
                        // throws, and the catch block shows an error instead.
                        if (value == null || value.length() == 0 || flags[1].equalsIgnoreCase("N")) {
                            tsdata = new AfterData(frequency_type.frequency, item.code, info.size);
                            tsdata.setSupport(false);
                            chart.onDataInit(tsdata);

                            eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_INVALIDATE, chart));
                        } else {
                            if (tsdata == null) {
                                tsdata = new AfterData(frequency_type.frequency, item.code, info.size);
                                int baseLen = quote.size();
                                int newLen = values.length;

                                // Walk the quote bars (b) and the reply rows (n) in step;
                                // values[0] is the flag row, so rows start at 1. Both sequences
                                // are taken to be in ascending time order.
                                int b=0, n=1;
                                while (b < baseLen) {
                                    long quoteTime = quote.getTime(b);
                                    long time;

                                    if (n < newLen) {
                                        String[] v = values[n].split(",");
                                        time = Long.parseLong(v[0]);

                                        // On a match the row's fields go to that bar. A bar the
                                        // reply lacks still gets an entry with null values, so
                                        // tsdata ends up with one entry per quote bar, in the same
                                        // order. Example: bars 1,2,3 and rows 2,3 give null at bar
                                        // 1, then the values for bars 2 and 3.
                                        if (quoteTime == time) {
                                            tsdata.add(quoteTime, v);
                                            b ++;
                                            n ++;
                                        } else if (quoteTime < time) {
                                            tsdata.add(quoteTime, null);
                                            b ++;
                                        } else if (quoteTime > time) {
                                            n ++;
                                        }
                                    } else {
                                        tsdata.add(quoteTime, null);
                                        b ++;
                                    }
                                }

                                chart.onDataInit(tsdata);

                                // The new series copies the main chart's time scale, so its bars
                                // line up with the main chart's visible window.
                                TimeScale timeScale = chart_main.getTimeScale();
                                chart.setTimeScale(timeScale);

                                eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_INVALIDATE, chart));
                            } else {
                                int baseLen = quote.size();

                                //merge time
                                int b=0;
                                int tsLen = tsdata.size();
                                while (b < baseLen) {
                                    long quoteTime = quote.getTime(b);

                                    boolean foundTs = false;
                                    if (tsLen>0){
                                        long beginTime = tsdata.getTime(0);
                                        if(quoteTime == beginTime) {
                                            foundTs = true;
                                        } else if (quoteTime < beginTime){
                                            b++;
                                            continue;
                                        } else if (beginTime < quoteTime) {
                                            tsdata.addTime(quoteTime);
                                        }
                                    } else {
                                        tsdata.addTime(quoteTime);
                                    }

                                    if (foundTs) {
                                        b ++;
                                    }
                                }

                                //add value
                                baseLen = values.length - 1;
                                int len = tsdata.size();
                                int t = 0;
                                b = 1;
                                while (b < baseLen) {
                                    String[] v = values[b].split(",");
                                    long quoteTime = tsdata.getTime(t);
                                    long time = Long.parseLong(v[0]);

                                    if (quoteTime == time) {
                                        tsdata.changeValue(t, quoteTime, v);
                                        t ++;
                                        b ++;
                                    } else if (quoteTime < time) {
                                        t++;
                                    } else if (time < quoteTime){
                                        b ++;
                                    }
                                }

                                // b is the row index where the merge stopped, and it is passed as
                                // the length of the change.
                                chart.onDataChange(tsdata,b);
                                eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_INVALIDATE, chart));
                            }
                        }

                    } catch (Exception e){
                        e.printStackTrace();
                        eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, chartMessageProp.getProperty("GET_DATA_ERROR")));
                    }
                }
            } else {
                eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, telegramData.message));
            }
        }

        @Override
        public void callbackTimeout() {
            dialogManager.dismissProgressDialog();

            eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, chartMessageProp.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")));
        }

        /**
         * Once exit is set, later replies do nothing except dismiss the progress dialog.
         */
        public void exit() {
            exit = true;
        }

        public void query() {
            showProgressBar();

            TradeData quote = data;

            if (quote != null) {
                if (tsdata == null) {
                    // The first query asks for the whole span of the quote's first section. Later
                    // queries ask only from the end of the series' first section up to the quote's
                    // end, and that result is merged by the branch that has existing data.
                    sendTelegramCommand(info.code, frequency_type.symbol, quote.getSection(0).time_start, quote.getSection(0).time_end);
                } else {
                    sendTelegramCommand(info.code, frequency_type.symbol, tsdata.getSection(0).time_end, quote.getSection(0).time_end);
                }
            }
        }
    }

    private RelativeLayout progressBar;

    private RelativeLayout frame_tech_diagram = null;
    private ChartView chart_main = null;
    private ChartView chart_main_composite = null;

    /**
     * Holds one status per sub chart slot, and a value of 0 means the slot is off. Every loop over
     * the sub charts goes over exactly three slots and requires these three arrays to keep the
     * same length.
     */
    private int[] statusChartSub = new int[] {2, 0, 0};
    private boolean[] showChartSub = new boolean[] {false, false, false};

    private ChartView[] chartSub = new ChartView[] {null, null, null};

    private ChartView chart_full = null;

    private STKItem mItemData;

    private Properties chartMessageProp = ChartMessageUtility.initMessageProperties(activity);

    private FrequencyType frequency_type = new FrequencyType();

    private TradeData data = null;

    private EventHandler eventHandler = new EventHandler();

    private boolean mIsExit = false;
}
