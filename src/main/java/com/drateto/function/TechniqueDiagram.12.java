package com.drateto.function;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.function.object.IObserver;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.network.ICallback;
import com.drateto.network.Logger;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DiskLruCache;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DiskCacheUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 *
 * 技術線圖
 */

public class TechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener,
ChartView.ChartViewListener, OnResultListener{

    private Properties chartMessageProp;
    private EventHandler eventHandler;
    private FrequencyType frequency_type;
    private LoopHandler loopHandler;
    private DiskLruCache mDiskLruCache;
    private STKItem mItemData;
    private TechSetupInfo mSetupInfo;//技術線圖設定
    private int state_pnl_top = 0;
    private boolean lst_stock_visibility = false;
    private boolean tdisComposite = false;
    private RelativeLayout frame_tech_diagram = null;
    private ChartView chart_main = null;
    private boolean[] dataTsSented = {false,false,false};
    private DataCtrl dataCtrl = null;//新線圖資料處理
    private long[] INTERVAL_REFRESH = {5000, 10000, 20000, 30000, Long.MAX_VALUE};
    private TradeData data = null;
    private boolean mIsExit = false;
    private boolean hasNewPush = false;
    private boolean isInBackground = false;
    private boolean enableCache = false;
    private String compositeCounterStr = String.valueOf(300);
    private String fullCounterStr = String.valueOf(fullTickSize);
    private int chart2PackageNo = -999;

    public class DataTsCtrl implements ICallback{

        private boolean exit;
        private SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");
        private AfterData tsdata = null;
        private int tsPackageNo=-999;
        private STKItem item;
        private ChartView chart;
        private TechSetupInfo.Info info;

        public DataTsCtrl(STKItem item, ChartView chart, TechSetupInfo.Info info){
            this.exit=false;
            this.item=item;
            this.chart=chart;
            this.info=info;
        }

        private void sendTelegramCommand(String info_code,String symbol, long start, long end) {
            String content = FunctionTelegram.getInstance().getTS(mItemData.code, info_code, symbol, String.valueOf(start), String.valueOf(end));
            tsPackageNo = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code, true),content, this);
        }

        @Override
        public void callback(TelegramData data) {
            if(exit){
                return;
            }

            if (data.packageNo != tsPackageNo){
                return;
            }

            TradeData tradeData = TechniqueDiagram.this.data;
            // Only a zero gateway code and a zero peter code count as success; any other reply
            // shows data.message as an error (what 100001) and leaves tsdata as it was.
            if (data.gatewayCode == 0 && data.peterCode == 0) {
                if(tradeData != null){
                    try{
                        String s = com.drateto.function.util.Utility.readString(data.content);
                        String[] lines = s.split("\n");
                        String[] tmp = lines[0].split("=");
                        // tmp[1] is read before s is tested, so a reply with no "=" in its first
                        // line throws and lands in the catch as GET_DATA_ERROR. A first-line value
                        // of "N" (any case) marks the indicator as unsupported and sends an empty
                        // AfterData to the chart.
                        if(s == null || s.length() == 0 || tmp[1].equalsIgnoreCase("N")){
                            tsdata = new AfterData(frequency_type.frequency, item.code, info.size);
                            tsdata.setSupport(false);
                            chart.onDataInit(tsdata);
                            eventHandler.sendMessage(eventHandler.obtainMessage(100005,chart));
                        }else{
                            // The first reply builds tsdata from nothing; later replies only merge
                            // new rows into it. query() picks the request range from the same
                            // test.
                            if(tsdata == null){
                                tsdata = new AfterData(frequency_type.frequency, item.code, info.size);
                                int size1 = tradeData.size();
                                int cnt = 1;
                                int length = lines.length;
                                // 依時間對齊主線圖資料，沒有對應的時間補空值
                                for(int i = 0; i < size1;){
                                    long time = tradeData.getTime(i);
                                    if(cnt < length){
                                        String[] strs = lines[cnt].split(",");
                                        long date = Long.parseLong(strs[0]);
                                        if(time==date){
                                            tsdata.add(time, strs);
                                            i++;
                                            cnt++;
                                        }else if(time < date){
                                            tsdata.add(time, null);
                                            i++;
                                        }else if(time > date){
                                            cnt++;
                                        }
                                    }else{
                                        tsdata.add(time, null);
                                        i++;
                                    }
                                }

                                chart.onDataInit(tsdata);
                                // The sub-chart shares the main chart's time scale so both scroll
                                // and zoom together.
                                TimeScale timescale = chart_main.getTimeScale();
                                chart.setTimeScale(timescale);
                                eventHandler.sendMessage(eventHandler.obtainMessage(100005,chart));
                            }else{
                                int size1 = tradeData.size();
                                int size2 = tsdata.size();
                                // Only tsdata.getTime(0) is compared, never an index that moves.
                                // If the first main time is later than that time, addTime is
                                // called again and again with the same value while i does not
                                // move. The loop only ends once the equal or earlier branch
                                // advances i.
                                for(int i = 0; i < size1;){
                                    long time = tradeData.getTime(i);
                                    if(size2 > 0){
                                        long date = tsdata.getTime(0);
                                        if(time==date){
                                            i++;
                                        }else if(time < date){
                                            i++;
                                        }else if(date < time){
                                            tsdata.addTime(time);
                                        }
                                    }else{
                                        tsdata.addTime(time);
                                    }
                                }
                                // Line 0 is the header and the last line is left out of the merge,
                                // so the rows read are lines[1] to lines[length-2]. The loop below
                                // ends only through i, so a row later than every tsdata time makes
                                // getTime(j) go past the end.
                                int first = 1;
                                int last = lines.length - 1;
                                size2 = tsdata.size();
                                int j = 0;
                                int i = first;
                                for(; i < last;){
                                    String[] strs = lines[i].split(",");
                                    long time = tsdata.getTime(j);
                                    long date = Long.parseLong(strs[0]);
                                    if(time==date){
                                        tsdata.changeValue(j,time, strs);
                                        j++;
                                        i++;
                                    }else if(time < date){
                                        j++;
                                    }else if(date < time){
                                        i++;
                                    }
                                }

                                // i is the header-relative index where the merge stopped, and it
                                // is given to the chart as the change position.
                                chart.onDataChange(tsdata, i);
                                eventHandler.sendMessage(eventHandler.obtainMessage(100005,chart));
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        eventHandler.sendMessage(eventHandler.obtainMessage(100001, chartMessageProp.getProperty("GET_DATA_ERROR")));
                    }
                }
            } else {
                eventHandler.sendMessage(eventHandler.obtainMessage(100001, data.message));
            }
        }

        @Override
        public void callbackTimeout() {
            dialogUtility.dismissProgressDialog();
            eventHandler.sendMessage(eventHandler.obtainMessage(100001, chartMessageProp.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")));
        }

        public void exit(){
            exit = true;
        }

        public void query(int cnt){
            TradeData tradeData = TechniqueDiagram.this.data;
            if(tradeData != null){
                // This marks that the request for slot cnt has gone out. cnt must be 0 to 2 to fit
                // dataTsSented.
                dataTsSented[cnt] = true;
                // The first request covers the main chart's first section. Later requests start at
                // the end of the held sub-chart data, so only newer rows come back.
                if(tsdata == null){
                    sendTelegramCommand(this.info.code,frequency_type.symbol,tradeData.getSection(0).time_start,tradeData.getSection(0).time_end);
                }else{
                    sendTelegramCommand(this.info.code,frequency_type.symbol,tsdata.getSection(0).time_end,tradeData.getSection(0).time_end);
                }
            }
        }
    }


    /** 即時Push */
    private class DataCtrl implements ICallback, com.drateto.network.IObserver{
        private boolean dataDirty = false;
        private boolean exit = false;
        private static final int STATE_LOAD = 0;
        private static final int STATE_PUSH = 1;
        private int stateCallback = STATE_LOAD;

        public DataCtrl(){
            if(!NetworkManager.getInstance().hasObserver(this))
                NetworkManager.getInstance().addObserver(this);
        }

        /**
         * RDX mode goes through the D2Q publish path, and the other mode goes to the stock's
         * server. Either way, chart2PackageNo keeps only the newest request, so replies to older
         * requests are dropped in callback.
         */
        private void sendTelegramCommand(String startTime, FrequencyType frequencyType, String counter) {
            if(CommonInfo.isRDX()) {
            	String content = FunctionTelegram.getInstance().getChartRDX(mItemData.code, frequencyType.symbolRDX,frequencyType.needRevert,startTime,counter, false);
                TechniqueDiagram.this.chart2PackageNo = PublishTelegram.getInstance().publishD2QTelegram(content, this);
            } else {
            	String content = FunctionTelegram.getInstance().
                    getChart2(mItemData.code, mItemData.marketType+mItemData.type, frequencyType.symbol, frequencyType.needRevert, startTime, counter);
            	TechniqueDiagram.this.chart2PackageNo = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code, true) ,content, this);
            }
        }

        @Override
        public void callback(TelegramData data) {

            // The progress dialog is dismissed before the exit and package checks, so even a
            // dropped reply hides it.
            dialogUtility.dismissProgressDialog();
            if(exit){
                return;
            }

            if (data.gatewayCode == 0 && data.peterCode==0) {
                try{
                    if (data.packageNo != TechniqueDiagram.this.chart2PackageNo){
                        return;
                    }
                    if(mItemData != null){
                        if(CommonInfo.isRDX()){
                            parseGetChartRDX(mItemData.type, frequency_type, TechniqueDiagram.this.data, data.json);
                        } else{
                            parseGetChart2(mItemData.type, frequency_type, TechniqueDiagram.this.data, data.content);
                        }

                        // The first good reply after query() is sent as 100003 (initial load).
                        // Every later reply is sent as 100004 (incremental push update).
                        if(stateCallback == STATE_LOAD){
                            stateCallback = STATE_PUSH;
                            eventHandler.sendMessage(eventHandler.obtainMessage(100003, TechniqueDiagram.this.data));
                        }else{
                            eventHandler.sendMessage(eventHandler.obtainMessage(100004, TechniqueDiagram.this.data));
                        }
                    } else {
                        eventHandler.sendMessage(eventHandler.obtainMessage(100001, "TechniqueDiagram=mItemData==null"));
                    }
                } catch(Exception e){
                    e.printStackTrace();
                    eventHandler.sendMessage(eventHandler.obtainMessage(100001, chartMessageProp.getProperty("GET_DATA_ERROR")));

                }
            } else if(Logger.level > 0) {
                Logger.L("TechDiagram Server ERROR");
            }
        }

        @Override
        public void callbackTimeout() {
            dialogUtility.dismissProgressDialog();
            // A timeout is reported only while no TradeData exists. Once query() has made one,
            // timeouts pass without a message.
            if (TechniqueDiagram.this.data == null){
                eventHandler.sendMessage(eventHandler.obtainMessage(100001, chartMessageProp.getProperty("ERROR_PUBLISH_TIMEOUT")));
            }
        }

        public void exit(){
            this.exit = true;
            NetworkManager.getInstance().removeObserver(this);
        }

        public void query(){
            if(!tdisComposite){
                UICalculator.setAutoText((TextView)frame_tech_diagram.findViewById(R.id.btn_frequency),frequency_type.name,(int)UICalculator.getWidth(activity)/7,Math.min(UICalculator.getRatioWidth(activity, 14),16*activity.getResources().getDisplayMetrics().density));
            }
            showProgressBar();
            // This resets the load state so the next reply is again handled as an initial load. It
            // also clears the push-dirty flag and the top-panel state.
            this.stateCallback = STATE_LOAD;
            this.dataDirty = false;
            state_pnl_top = 0;
            // A fresh, empty TradeData replaces the old series before any request is sent, so
            // replies are parsed into this new object.
            TechniqueDiagram.this.data = new TradeData(frequency_type.frequency, mItemData.code,2);


            try{
                // Cached bytes are handed to the event handler as message 8 instead of asking the
                // server. Only when the cache is missing or empty is a full request sent. It uses
                // 300 bars for the composite view, otherwise fullTickSize.
                if (enableCache && (mDiskLruCache != null)) {
                    byte[] bs = DiskCacheUtility.loadDataFromCache(mDiskLruCache, getCachePath());
                    if (bs != null && bs.length > 0) {
                        eventHandler.sendMessage(eventHandler.obtainMessage(8, bs));
                    } else {
                        sendTelegramCommand("", frequency_type, isComposite ? compositeCounterStr : fullCounterStr);
                    }
                } else {
                    sendTelegramCommand("", frequency_type, isComposite ? compositeCounterStr : fullCounterStr);
                }
            }catch(Exception e){
                e.printStackTrace();
                eventHandler.sendMessage(eventHandler.obtainMessage(100001, chartMessageProp.getProperty("GET_DATA_ERROR")));
            }
        }

        public void queryCache() {
            // The newest held time is the start of the incremental request. Symbols starting with
            // "N" take two extra zeros on the time, for example 202401011330 becomes
            // 20240101133000. This assumes data is not empty.
            long first = TechniqueDiagram.this.data.getTime(TechniqueDiagram.this.data.length() - 1);
            if(TechniqueDiagram.this.frequency_type.symbol.startsWith("N")) {
                TechniqueDiagram.this.dataCtrl.sendTelegramCommand(String.valueOf(first) + "00", TechniqueDiagram.this.frequency_type, "");
            } else {
                TechniqueDiagram.this.dataCtrl.sendTelegramCommand(String.valueOf(first), TechniqueDiagram.this.frequency_type, "");
            }
        }

        @Override
        public void pushMessage(String pushKey, String pushMessage) {
        }

        @Override
        public void pushAlarm(String pushKey, String pushType, byte[] payload) {
            if(exit){
                return;
            }
            // Only the first item of the push payload is used, and pushes for other stock codes
            // are ignored.
            STKItem pushItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, payload).list.get(0);
            if(mItemData != null && mItemData.code.equals(pushItem.code)){
                hasNewPush = true;
                STKItemUtility.updateItem(mItemData, pushItem);
                // For market type "06", the pushed volume is divided by 1000 after the merge. For
                // example, 25000 becomes 25.
                if (mItemData.marketType != null && mItemData.marketType.equals("06"))
                    mItemData.volume = String.valueOf(Long.parseLong(mItemData.volume) / 1000);
                this.dataDirty = true;
            }
        }
    }

    /**
     * This ticks once per second while isRun is true. It starts chart refreshes and runs the
     * top-panel timer.
     */
    private class LoopHandler extends Handler{
        private final static long INTERVAL_CHECK = 1000;
        private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
        public boolean isRun = false;
        private long time_change = 0;
        private long timePnlTop = 0;


        public LoopHandler(){
            isRun = true;
            sendEmptyMessageDelayed(0,INTERVAL_CHECK);
        }

        private void exit(){
            this.isRun = false;
        }

        @Override
        public void handleMessage(Message msg) {

            if (mIsExit)  return;

            if(TechniqueDiagram.this.mItemData != null && TechniqueDiagram.this.mItemData.error == null && TechniqueDiagram.this.data != null){
                long currentTimeMillis = System.currentTimeMillis();
                // A refresh needs all of these: a dirty push, a new push flag, the app not in the
                // background, and more time passed than INTERVAL_REFRESH[mSetupInfo.refresh]. The
                // refresh index is 0 to 4, and index 4 (Long.MAX_VALUE) turns timed refresh off.
                if(TechniqueDiagram.this.dataCtrl != null && dataCtrl.dataDirty && currentTimeMillis-time_change > INTERVAL_REFRESH[mSetupInfo.refresh] && hasNewPush && !isInBackground){
                    hasNewPush = false;
                    time_change = currentTimeMillis;
                    // An empty series is reloaded in full, from cache or server. Otherwise only
                    // bars after the last held time are asked for.
                    if(TechniqueDiagram.this.data.length() == 0){
                        try{
                            if (enableCache && (mDiskLruCache != null)) {
                                byte[] bs = DiskCacheUtility.loadDataFromCache(mDiskLruCache, getCachePath());
                                if (bs != null && bs.length > 0) {
                                    parseChart2Cache(mItemData.type, frequency_type, TechniqueDiagram.this.data, bs);
                                } else {
                                    TechniqueDiagram.this.dataCtrl.sendTelegramCommand("", frequency_type, tdisComposite ? compositeCounterStr : fullCounterStr);
                                }
                            } else {
                                TechniqueDiagram.this.dataCtrl.sendTelegramCommand("", frequency_type, tdisComposite ? compositeCounterStr : fullCounterStr);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            TechniqueDiagram.this.eventHandler.sendMessage(eventHandler.obtainMessage(100001, chartMessageProp.getProperty("GET_DATA_ERROR")));
                        }
                    }else{
                        String first = String.valueOf(TechniqueDiagram.this.data.getTime(TechniqueDiagram.this.data.length() - 1));

                        // 補滿14碼時間(yyyyMMddHHmmss)
                        while (first.length() < 14) {
                            first += "0";
                        }

                        TechniqueDiagram.this.dataCtrl.sendTelegramCommand(first, frequency_type, "");
                    }
                }

                // The panel timer runs only when the stock list is hidden or the screen is
                // portrait. State 0 sets a deadline, state 1 moves to 2 once that deadline passes,
                // and state 2 stays as it is.
                if(!lst_stock_visibility || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    switch (state_pnl_top) {
                        case 0:
                            timePnlTop = currentTimeMillis+30000000L;
                            state_pnl_top = 1;
                            break;

                        case 1:
                            if(currentTimeMillis > timePnlTop){
                                state_pnl_top = 2;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // After exit() clears isRun, no new tick is scheduled, so the loop stops after the
            // current message.
            if(this.isRun)
                sendEmptyMessageDelayed(0,INTERVAL_CHECK);
        }

        public void loopResume(){
            // Pending ticks are removed first, so resuming never leaves two chains of one-second
            // ticks running.
            loopHandler.removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(0,INTERVAL_CHECK);
        }

        public void resetTime(){
            // This sets the panel deadline to 3 seconds from now.
            this.timePnlTop = System.currentTimeMillis()+(1000*3);
        }
    }
}
