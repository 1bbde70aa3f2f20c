package com.drateto.function;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.function.object.IObserver;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.STKItemUtility;
import java.text.SimpleDateFormat;
import java.util.Properties;

public class TVTechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener {
    private STKItem mItemData = null;
    private TechSetupInfo mSetupInfo;

    private boolean lst_stock_visibility = false;
    private boolean tdisComposite = false;      //技術線圖窗格模式開啟

    private Button btn_frequency;

    private RelativeLayout frame_tech_diagram = null;

    private ChartView chart_main = null;
    private DataCtrl dataCtrl = null;

    private long[] INTERVAL_REFRESH = {5000, 10000, 20000, 30000, Long.MAX_VALUE};

    private Properties chartMessageProp = ChartMessageUtility.initMessageProperties(activity);

    private FrequencyType frequency_type = new FrequencyType();
    private TradeData data = null;
    private EventHandler eventHandler = new EventHandler();

    private boolean mIsExit = false;
    private boolean hasNewPush = false;
    private boolean isInBackground = false;

    private int chart2PackageNo = -999;
    private int state_pnl_top = 0;

    private class DataCtrl implements ICallback, com.drateto.network.IObserver {
        private boolean exit = false;
        private boolean dataDirty = false;
        private int stateCallback;
        private final static int STATE_LOAD = 0;
        private final static int STATE_PUSH = 1;

        public DataCtrl() {
            // This guard keeps the same controller from being registered twice with the shared
            // NetworkManager.
            if (!NetworkManager.getInstance().hasObserver(this)) {
                NetworkManager.getInstance().addObserver(this);
            }
        }

        @Override
        public void pushMessage(String arg0, String arg1) {

        }

        @Override
        public void pushAlarm(String pack_no, String version, byte[] response) {
            // Once exit() has run, late pushes are dropped so the fragment's item is no longer
            // changed.
            if (exit) return;

            // Only the first item of the push is used. A push for any other code is ignored.
            STKItem tmp = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, response).list.get(0);

            if (mItemData != null && mItemData.code.equals(tmp.code)){
                hasNewPush = true;
                STKItemUtility.updateItem(mItemData, tmp);
                // Market type "06" reports volume in single units, so it is divided by 1000 after
                // each merge. Example: "25000" becomes "25". Long.parseLong throws on a
                // non-numeric or null volume.
                if (mItemData.marketType != null && mItemData.marketType.equals("06")) {
                    mItemData.volume = String.valueOf(Long.parseLong(mItemData.volume)/1000);
                }
                dataDirty = true;
            }
        }

        private void sendTelegramCommand(String time, FrequencyType frequencyType, String size) {
            // The dirty flag is cleared before sending, so only pushes that arrive after this
            // request make the next refresh eligible.
            dataDirty = false;
            String sendString = FunctionTelegram.getInstance().getChart2(mItemData.code, mItemData.marketType+mItemData.type, frequencyType.symbol, frequencyType.needRevert, time, size);
            chart2PackageNo = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code, true), sendString, this);
        }

        public void query() {
            if(!tdisComposite)
                ((TextView) frame_tech_diagram.findViewById(R.id.btn_frequency)).setText(frequency_type.name);
            showProgressBar();

            stateCallback = STATE_LOAD;
            dataDirty = false;
            state_pnl_top = 0;
            // Each query starts a new series for the current frequency. Old bars are discarded and
            // parseGetChart2 fills this object.
            data = new TradeData(frequency_type.frequency, mItemData.code, 2);
            sendTelegramCommand("", frequency_type, "1000");
        }

        public void exit() {
            exit = true;
            NetworkManager.getInstance().removeObserver(this);
        }

        @Override
        public void callback(TelegramData td) {
            progressDialogHolder.dismissProgressDialog();
            if (exit) {
                return;
            }

            // Both the gateway and peter codes must be zero for the content to be parsed. Any
            // other value is shown as an error through message 100001.
            if (td.gatewayCode == 0 && td.peterCode == 0) {
                try {
                    int packageNo = td.packageNo;
                    int currentPackageNo = chart2PackageNo;
                    if (mItemData == null) {
                        eventHandler.sendMessage(eventHandler.obtainMessage(100001, "TVTechniqueDiagram=mItemData==null"));
                        return;
                    }

                    parseGetChart2(mItemData.type, frequency_type, data, td.content);

                    // The first successful reply after query() is the full load (100003). Every
                    // later reply is a push-driven update (100004).
                    if (stateCallback == STATE_LOAD) {
                        stateCallback = STATE_PUSH;
                        eventHandler.sendMessage(eventHandler.obtainMessage(100003, data));
                    } else {
                        eventHandler.sendMessage(eventHandler.obtainMessage(100004, data));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    eventHandler.sendMessage(eventHandler.obtainMessage(100001, chartMessageProp.getProperty("GET_DATA_ERROR")));

                }
            } else {
                eventHandler.sendMessage(eventHandler.obtainMessage(100001, String.format("gatewayCode=%s\npeterCode=%s",
                        td.gatewayCode, td.peterCode)));
            }
        }

        @Override
        public void callbackTimeout() {
            progressDialogHolder.dismissProgressDialog();

            // A timeout is reported only when no series exists yet. A timeout on a refresh is
            // silently ignored.
            if ( data == null ) {
                eventHandler.sendMessage(eventHandler.obtainMessage(100001, chartMessageProp.getProperty("ERROR_PUBLISH_TIMEOUT")));
            }
        }
    }

    private class LoopHandler extends Handler {

        private static final long INTERVAL_CHECK = 1000;

        private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");

        public boolean isRun;
        private long time_change = 0;
        private long timePnlTop = 0;

        /**
         * The loop polls once per second from creation until exit() clears isRun.
         */
        public LoopHandler() {
            isRun = true;
            sendEmptyMessageDelayed(0, INTERVAL_CHECK);
        }

        @Override
        public void handleMessage(Message msg) {

            if (mIsExit) {
                return;
            }

            if (mItemData != null && mItemData.error == null) {
                long ms = System.currentTimeMillis();

                // A refresh is requested only when the loaded data is dirty, a push for this item
                // has arrived, the screen is in the foreground, and the interval picked by
                // mSetupInfo.refresh has passed. Index 4 is Long.MAX_VALUE, so that setting never
                // triggers a refresh. The refresh index must stay between 0 and 4.
                if(dataCtrl != null && dataCtrl.dataDirty && (ms - time_change) > INTERVAL_REFRESH[mSetupInfo.refresh] && hasNewPush && !isInBackground)	{
                    hasNewPush = false;
                    time_change = ms;
                    if (data.length() == 0) {
                        dataCtrl.sendTelegramCommand("", frequency_type, "1000");
                    } else {
                        // This is an incremental request from the last bar's time with no size. An
                        // empty series reloads the full 1000 bars instead.
                        long time = data.getTime(data.length() - 1);
                        dataCtrl.sendTelegramCommand(String.valueOf(time), frequency_type, "");
                    }
                }

                // While the stock list is showing in a non-portrait orientation, the panel-timer
                // steps are skipped but the loop keeps polling.
                if (lst_stock_visibility && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (isRun) {
                        sendEmptyMessageDelayed(0, INTERVAL_CHECK);
                    }
                    return;
                }

                switch (state_pnl_top) {
                    case 0:
                        // The top-panel timer starts 30,000,000 ms (about 8.3 hours) ahead.
                        // resetTime() moves it to 3 seconds from now.
                        timePnlTop = ms + 30000000;
                        state_pnl_top = 1;
                        break;

                    case 1:
                        if (ms > timePnlTop) {
                            state_pnl_top = 2;
                            int index = chart_main.getTimeScale().select;
                        }
                        break;

                }
            }

            if (isRun) {
                sendEmptyMessageDelayed(0, INTERVAL_CHECK);
            }
        }

        /**
         * This only stops rescheduling. A message that is already queued still runs once.
         */
        private void exit() {
            isRun = false;
        }

        public void resetTime() {
            timePnlTop = System.currentTimeMillis() + 3000;
        }
    }


}
