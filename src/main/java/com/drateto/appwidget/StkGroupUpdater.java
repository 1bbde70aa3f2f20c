/*
 * Keeps one refresh record per group widget of two types and drives quote polling, redraws and
 * screen events through a single handler thread. Start intents, or the MSG_INIT pass over the
 * database, create a RefreshAction per widget id and post MSG_GETDATA for it. The handler then
 * calls refreshData, which may queue a request on WidgetDataControlQueue. The success, fail and
 * timeout callbacks post redraw messages and schedule the next MSG_GETDATA after
 * Config.widgetRate, which forms a polling chain. ScreenReceiver events become handler messages,
 * and isExit, set in onDestroy, stops late callbacks from posting to the quit thread.
 */
package com.drateto.appwidget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.drateto.appwidget.utility.CustomStockList;
import com.drateto.finance.logger.util.DratetoAppWidgetTelegram;
import com.drateto.finance.sqlite.record.WidgetInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

/**
 * A sticky Service holding all widget state in mActions, changed mostly on the handler thread; it
 * listens to ScreenReceiver for screen on/off and orientation changes.
 */
public class StkGroupUpdater extends Service implements ScreenReceiver.OnScreenActionListener, ScreenReceiver.OnScreenOrientationListener {
    /**
     * Message `what` codes for ServiceHandler; the per-widget ones carry the widget id as an
     * Integer in obj.
     */
    public static final int MSG_INIT = 0;
    public static final int MSG_GETDATA = 1;
    public static final int MSG_UPDATE = 2;
    public static final int MSG_NEXTPAGE = 3;
    public static final int MSG_UPDATE_ONLY = 4;
    public static final int MSG_SCREEN_ON = 5;
    public static final int MSG_SCREEN_OFF = 6;
    public static final int MSG_SCREEN_LAND = 8;
    public static final int MSG_UPDATE_CONFIG = 9;
    public static final int MSG_SCREEN_ROTATE = 10;
    public static final int MSG_INSTANT_GETDATA = 11;
    public static final int MSG_INSTANT_UPDATE = 12;

    /**
     * MSG_SCREEN_PORT and MSG_SCREEN_LAND are used twice: first as the obj of MSG_SCREEN_ROTATE,
     * then as `what` codes of their own.
     */
    public static final int MSG_SCREEN_PORT = 7;
    /**
     * Delay in ms before the first MSG_GETDATA of a newly registered widget.
     */
    public static final int FIRST_UPDATE = 1000;
    /**
     * Delay in ms before the plain MSG_UPDATE_ONLY redraw that follows each MSG_UPDATE or
     * MSG_INSTANT_UPDATE.
     */
    public static final int UPDATE_LINE = 2000;

    /**
     * Maps widget id to its refresh record; every loop over it copies entrySet into a list first,
     * so the loop does not walk the live table.
     */
    private Hashtable<Integer, RefreshAction> mActions;
    /**
     * Read only in onCreate to choose the foreground path; nowUseForegroundService becomes true
     * when that path is taken on API 26 or later.
     */
    public static boolean canUseForegroundService = true;
    public boolean nowUseForegroundService = false;

    /**
     * Refresh state for one widget, and the callback target of its WidgetDataControler requests;
     * mGroup is created lazily by createGroup on the first MSG_GETDATA.
     */
    private class RefreshAction implements WidgetDataControler.ICommand {
        private WidgetGroupData mGroup;
        private int mAppWidgetId;
        private int mAppWidgetType;
        private WidgetInfo mInfo;
        /**
         * While the screen is off, each skipped scheduled refresh bumps mSkipTimes; the first
         * screen-on after one or more skips posts a single instant refresh and resets the count.
         */
        private boolean mScreenON = true;
        private int mSkipTimes = 0;

        public RefreshAction(int appWidgetId, int appWidgetType, WidgetInfo info) {
            super();

            mAppWidgetId = appWidgetId;
            mAppWidgetType = appWidgetType;
            mInfo = info;
        }

        /**
         * Builds the WidgetGroupData once and returns true when it exists. On an exception it
         * drops the half-built group, so the next try starts from scratch, and re-posts
         * MSG_GETDATA after widgetRate, so a failing widget keeps retrying. Types other than 0 and
         * 1 get no page size.
         */
        private boolean createGroup() {
            try {
                if (mGroup == null) {
                    mGroup = new WidgetGroupData();
                    mGroup.setGroupInfo(StkGroupUpdater.this, mInfo.getStock());
                    mGroup.setTheme(mInfo.getTheme(), mInfo.getBackground());

                    // type 0: full-size group widget, type 1: small group widget
                    if (mAppWidgetType == 0) {
                        // Page sizes feed WidgetGroupData paging; for example 13 stocks at 12 per
                        // page presumably gives two pages, which lets nextPage act.
                        mGroup.setStksInPage(12);
                    } else if (mAppWidgetType == 1) {
                        mGroup.setStksInPage(4);
                    }
                }

                return true;
            } catch (Exception e) {
                WidgetHelper.Log("StockGroupUpdater createGroup failed appWidgetId=" + mAppWidgetId + " appWidgetType=" + mAppWidgetType + " error=" + e);
                // Clearing the field means getGroup never returns a group that lacks its theme or
                // page size.
                if (mGroup != null) {
                    mGroup = null;
                }

                // The handler thread has quit once isExit is set, so no message is posted after
                // destroy.
                if (!isExit) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_GETDATA, mAppWidgetId), Config.widgetRate);
                }

                return false;
            }
        }

        /**
         * Shared failure path: redraws at once with the data already held, flagged by setTimeout
         * where the caller set it. A scheduled refresh also re-posts MSG_GETDATA after widgetRate
         * so the polling chain goes on; an instant refresh starts no new chain.
         */
        private void handleRefreshError(int whatCommand, boolean isInstantRefresh) {
            if (isExit) {
                return;
            }

            mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_ONLY, mAppWidgetId));
            if (isInstantRefresh == false) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_GETDATA, mAppWidgetId), Config.widgetRate);
            }
        }

        /**
         * Builds the telegram from the charge id, the comma-joined id list as a one-element array,
         * WidgetSTKData.FIELDS and the widget type as a string. A new controler is made per
         * request with this record as callback and added to the shared queue; results arrive
         * through the onRefresh methods.
         */
        protected void queueStockRequest(String stksList, boolean isInstantRefresh) {
            String command = DratetoAppWidgetTelegram.buildStockInfoAllString(StkGroupUpdater.this, mInfo.getChargeID(), new String[]{stksList},
                    WidgetSTKData.FIELDS, String.valueOf(mAppWidgetType));
            WidgetDataControlQueue queue = WidgetDataControlQueue.getInstance();
            WidgetDataControler controler = new WidgetDataControler(queue);
            queue.addControler(controler.setCallback(this).setCommand(command, 1, isInstantRefresh));
        }

        public WidgetGroupData getGroup() {
            return mGroup;
        }

        public int getId() {
            return mAppWidgetId;
        }

        public int getType() {
            return mAppWidgetType;
        }

        /**
         * Like refreshData but without the first-time, trading-time, manual-refresh and screen
         * checks, so the full list is always queued. It does not call createGroup, so it returns
         * false and sends nothing until a MSG_GETDATA has created the group.
         */
        public boolean instantRefreshData() {
            if (mGroup == null) {
                return false;
            }

            ArrayList<String> groupIds = null;
            String stksList = null;
            long nextTradeTime = 0;

            stksList = mInfo.getIndex();

            // The boolean resource picks the source of stock ids: CustomStockList in one branch,
            // WidgetGroupData.getStockList filling groupIds in the other.
            if (getResources().getBoolean(R.bool.IsMTKWidget)) {
                //第一次的讀取數量(網路傳遞)
                List<String> reqList = new CustomStockList(StkGroupUpdater.this).getStockIdList(mInfo.getStock(), true);

                // The trade time is read before setTotalStks runs, so the alarm cancel tests the
                // value held before the new list is set.
                nextTradeTime = mGroup.getNextTradeTime();
                if (mGroup.setTotalStks(reqList) && nextTradeTime > 0) { // 交易時間一到 開始請求資料前 取消alarm的設定
                    WidgetHelper.cancelAlarmOpening(StkGroupUpdater.this, mAppWidgetId, mAppWidgetType);
                }

                if (reqList.size() > 0) {
                    // The request string is the index list followed by the stock ids,
                    // comma-joined. For example, an index "A" and stocks [B, C] give "A,B,C". An
                    // empty stock list leaves only the index; type 0 has no index and starts with B.
                    stksList = (stksList == null ? "" : stksList + ",") + TextUtils.join(",", reqList);
                }
            } else {
                groupIds = new ArrayList<String>();
                WidgetGroupData.getStockList(mInfo.getStock(), groupIds, StkGroupUpdater.this);

                nextTradeTime = mGroup.getNextTradeTime();
                if (mGroup.setTotalStks(groupIds) && nextTradeTime > 0) { // 交易時間一到 開始請求資料前 取消alarm的設定
                    WidgetHelper.cancelAlarmOpening(StkGroupUpdater.this, mAppWidgetId, mAppWidgetType);
                }

                if (groupIds.size() > 0) {
                    stksList = (stksList == null ? "" : stksList + ",") + TextUtils.join(",", groupIds);
                }
            }

            queueStockRequest(stksList, true);
            return true;
        }

        /**
         * True once a group exists and holds no future trade time (zero or less). MSG_UPDATE keeps
         * polling only while this holds, and setAlarmCheckAlive uses it to decide on its alarm.
         */
        public boolean isOpening() {
        	return mGroup != null && mGroup.getNextTradeTime() <= 0;
        }

        /**
         * Does nothing without a group or with one page or fewer. A redraw goes through
         * MSG_INSTANT_UPDATE, which also queues a plain redraw after UPDATE_LINE but does not
         * reschedule polling.
         */
        public void nextPage() {
            if (mGroup == null) {
                return;
            }

            if (mGroup.getTotalPage() <= 1) {
                return;
            }

        	if (mGroup.nextPage()) { // 這邊如果沒有切換到第二頁 他就不會回傳true 介面也不會刷新
        		mHandler.sendMessage(mHandler.obtainMessage(MSG_INSTANT_UPDATE, mAppWidgetId));
        	}
        }

        /**
         * Marks the group as timed out before the shared error path redraws it; no group, no flag.
         */
        @Override
        public void onRefreshFail(int whatCommand, boolean isInstantRefresh, Object reObject) {
            if (mGroup != null) {
                mGroup.setTimeout(true);
            }

            handleRefreshError(whatCommand, isInstantRefresh);
        }

        /**
         * Parses a JSONObject result into the group, manages the opening alarm, then posts a
         * redraw. A non-JSON result or any exception during parsing falls through to
         * handleRefreshError.
         */
        @Override
        public void onRefreshSuccess(int whatCommand, boolean isInstantRefresh, Object reObject) {
            if (isExit) {
                return;
            }

            try {
                if (reObject instanceof JSONObject) {
                    JSONObject result = (JSONObject) reObject;

                    // The request puts the widget's index (type 1) before the group's stocks, so
                    // the answer's first entry is the index; type 0 asks without one.
                    if (Integer.parseInt(android.os.Build.VERSION.SDK) > 10) {
                        mGroup.parse(result, mInfo.getIndex() != null);
                    } else {
                        mGroup.parseWithIndex(result);
                    }

                    // Any pending opening alarm is cleared first. When checkTradeTime then returns
                    // false, a new alarm is set at the next trade time and the widget logs how
                    // many minutes it sleeps.
                    if (mGroup.getNextTradeTime() > 0) {
                        WidgetHelper.cancelAlarmOpening(StkGroupUpdater.this, mAppWidgetId, mAppWidgetType);
                    }

                    if (!mGroup.checkTradeTime(StkGroupUpdater.this, null)) {
                        WidgetHelper.Log("StockGroupUpdater SLEEP " + mGroup.getNextTradeMinutes() + " minutes appWidgetId=" + mAppWidgetId + " appWidgetType=" + mAppWidgetType + " tradeTimeInfo=[" + mGroup.getTradeTimeInfo() + "]");
                        WidgetHelper.setAlarmOpening(StkGroupUpdater.this, mAppWidgetId, mAppWidgetType, mGroup.getNextTradeTime());
                    }

                    // An instant refresh redraws through MSG_INSTANT_UPDATE, which schedules no
                    // poll. A scheduled one uses MSG_UPDATE, which posts the next MSG_GETDATA only
                    // while isOpening.
                    mHandler.sendMessage(mHandler.obtainMessage(isInstantRefresh ? MSG_INSTANT_UPDATE : MSG_UPDATE, mAppWidgetId));
                    return;
                }
            } catch (Exception e) {
                // handled as a refresh error below
            }

            handleRefreshError(whatCommand, isInstantRefresh);
        }

        @Override
        public void onRefreshTimeout(int whatCommand, boolean isInstantRefresh, String message, long time) {
            WidgetHelper.Log("StockGroupUpdater RefreshAction.onRefreshTimeout appWidgetId=" + mAppWidgetId + " appWidgetType=" + mAppWidgetType + " command=" + message);
            if (mGroup != null) {
                mGroup.setTimeout(true);
            }

            handleRefreshError(whatCommand, isInstantRefresh);
        }

        /**
         * Called on the handler thread for each stored record when MSG_SCREEN_ON or MSG_SCREEN_OFF
         * is handled.
         */
        public void onScreenAction(boolean isScreenON) {
            if (isScreenON && mSkipTimes > 0) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_INSTANT_GETDATA, mAppWidgetId));
                mSkipTimes = 0;
            }

            mScreenON = isScreenON;
        }

        /**
         * Decides whether to query now and returns true only when a request was queued. A
         * first-time group always queries. Otherwise a query needs no pending trade time and a
         * true checkTradeTime. If neither holds, nothing is queued or scheduled and the chain
         * waits for the opening alarm (action 3). A query can still be held back by manual refresh
         * or a screen that is off; in both cases MSG_GETDATA is re-posted after widgetRate and
         * false is returned.
         */
        public boolean refreshData() {
            if (!createGroup()) {
                return false;
            }

            boolean isDataQuery = false;
            boolean isFirstTime = false;
            boolean isCheckTradeTime = false;
            ArrayList<String> groupIds = null;
            String stksList = null;
            long nextTradeTime = 0;

            stksList = mInfo.getIndex();

            if (getResources().getBoolean(R.bool.IsMTKWidget)) {
                //第一次的讀取數量(網路傳遞)
                List<String> reqList = new CustomStockList(StkGroupUpdater.this).getStockIdList(mInfo.getStock(), true);

                nextTradeTime = mGroup.getNextTradeTime();
                if (mGroup.setTotalStks(reqList) && nextTradeTime > 0) { // 交易時間一到 開始請求資料前 取消alarm的設定
                    WidgetHelper.cancelAlarmOpening(StkGroupUpdater.this, mAppWidgetId, mAppWidgetType);
                }

                // setTotalStks has already been given the full list, so paging counts every stock
                // even when the request below holds fewer.
                isFirstTime = mGroup.isFirstTime();

                if (isFirstTime) {
                    isDataQuery = true;
                } else if (mGroup.getNextTradeTime() <= 0) {
                    // After the first time, the request holds only the ids checkTradeTime puts
                    // back into the emptied list. If it adds none, the request carries only the
                    // index value.
                    reqList.clear();
                    isCheckTradeTime = mGroup.checkTradeTime(StkGroupUpdater.this, reqList);
                    if (isCheckTradeTime) {
                        isDataQuery = true;
                    }
                }

                if (reqList.size() > 0) {
                    stksList = (stksList == null ? "" : stksList + ",") + TextUtils.join(",", reqList);
                }
            } else {
                groupIds = new ArrayList<String>();
                WidgetGroupData.getStockList(mInfo.getStock(), groupIds, StkGroupUpdater.this);

                nextTradeTime = mGroup.getNextTradeTime();
                if (mGroup.setTotalStks(groupIds) && nextTradeTime > 0) { // 交易時間一到 開始請求資料前 取消alarm的設定
                    WidgetHelper.cancelAlarmOpening(StkGroupUpdater.this, mAppWidgetId, mAppWidgetType);
                }

                isFirstTime = mGroup.isFirstTime();

                if (isFirstTime) {
                    isDataQuery = true;
                } else if (mGroup.getNextTradeTime() <= 0) {
                    // Same as the other branch: the list is emptied and then refilled by
                    // checkTradeTime alone.
                    groupIds.clear();
                    isCheckTradeTime = mGroup.checkTradeTime(StkGroupUpdater.this, groupIds);
                    if (isCheckTradeTime) {
                        isDataQuery = true;
                    }
                }

                if (groupIds.size() > 0) {
                    stksList = (stksList == null ? "" : stksList + ",") + TextUtils.join(",", groupIds);
                }
            }

            if (isDataQuery) {
                // A new widget bypasses the manual-refresh and screen-off gates so it shows data
                // straight after creation.
                if (mGroup.isFirstTime()) { // create widget 先立即送查價
                    queueStockRequest(stksList, false);
                } else {
                    // In manual mode no request goes out, but MSG_GETDATA keeps being re-posted
                    // each widgetRate, so turning manual mode off later resumes polling without a
                    // new start.
                    if (Config.widgetManualRefresh) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_GETDATA, mAppWidgetId), Config.widgetRate);
                        return false;
                    }

                    // Example: screen off for three cycles gives mSkipTimes 3, with a MSG_GETDATA
                    // re-posted each time; screen-on then triggers one instant refresh.
                    if (!mScreenON) {
                        mSkipTimes++;
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_GETDATA, mAppWidgetId), Config.widgetRate);
                        return false;
                    }

                    queueStockRequest(stksList, false);
                }
            }

            return isDataQuery;
        }

        /**
         * Clears the group's trade-time wait when the opening alarm fires; without a group there
         * is nothing to clear.
         */
        public void setOpening() {
            if (mGroup != null) {
            	mGroup.setOpening();
            }
        }
    }

    /**
     * mHandler runs on mThread; every message code here is processed one at a time on that thread.
     */
    private ScreenReceiver mReceiver;
    private ServiceHandler mHandler;
    private HandlerThread mThread;
    private boolean DEBUG = false;
    private boolean isExit = false;
    /**
     * Latest screen state from the receiver, written at once, and compared later by the handler to
     * drop outdated on/off messages.
     */
    private boolean mCurrentScreenON = true;

    /**
     * Returns null for unknown ids or before onCreate builds the map; every handler branch returns
     * on null, so messages for removed widgets are ignored.
     */
    private RefreshAction getRefreshAction(int appWidgetId) {
        if (mActions != null && mActions.containsKey(appWidgetId)) {
            return mActions.get(appWidgetId);
        }

        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On API 26 or later, with the static flag set, the service goes foreground with an ongoing
     * notification on an IMPORTANCE_NONE channel. If the app is not an enabled notification
     * listener, tapping the notification or its action opens that channel's settings. The map,
     * handler thread and handler must exist before the receiver starts, because its callbacks post
     * to mHandler.
     */
    @Override
    public void onCreate() {
        if (canUseForegroundService) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nowUseForegroundService = true;

                String channelId = "WidgetChannelBackground";
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        "背景程式執行通知", NotificationManager.IMPORTANCE_NONE));

                Notification.Builder notificationbBuilder = new Notification.Builder(this, channelId);
                notificationbBuilder.setAutoCancel(true);
                notificationbBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.new_icon : R.drawable.icon);
                notificationbBuilder.setContentTitle(getString(R.string.app_name));
                notificationbBuilder.setContentText("點此前往關閉通知");
                notificationbBuilder.setOngoing(true);

                if (!isNotificationListenerServiceEnabled(this)) {
                    Intent intent;

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getServiceContext();
                        intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName()) // app package name
                                .putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channelId); // channel id
                    } else {
                        getServiceContext();
                        intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName()) // app package name
                                .putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channelId); // channel id
                    }

                    intent.setFlags(536887296);
                    // The request code 0 and the same flags mean repeated onCreate calls reuse the
                    // same PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    notificationbBuilder.addAction(0, "前往設定", pendingIntent);
                    notificationbBuilder.setContentIntent(pendingIntent);
                }

                // Notification id 1 is the id this foreground notification is posted under.
                startForeground(1, notificationbBuilder.build());
            }
        }

        WidgetHelper.Log("StkGroupUpdater.onCreate");
        Config.reloadWidget(this);

        mActions = new Hashtable<Integer, RefreshAction>();

        mThread = new HandlerThread("StkGroupUpdater");
        mThread.start();

        mHandler = new ServiceHandler(this, mThread.getLooper());
        // MSG_INIT runs one second after creation, on the handler thread.
        mHandler.sendEmptyMessageDelayed(MSG_INIT, 1000);

        mReceiver = new ScreenReceiver();
        mReceiver.setOnScreenActionListener(this);
        mReceiver.setOnScreenOrientationListener(this);
        mReceiver.start(this);
    }

    protected Context getServiceContext() {
        return this;
    }

    /**
     * Cancels the check-alive alarm, unregisters the screen receiver, removes the listed pending
     * messages, clears all records and quits the thread. isExit is set last so network callbacks
     * still in flight return without posting.
     */
    @Override
    public void onDestroy() {
        WidgetHelper.Log("StkGroupUpdater.onDestory");

        WidgetHelper.cancelAlarmCheckAlive(this, StkGroupUpdater.class);
        if (mReceiver != null) {
            mReceiver.stop(this);
        }

        if (mHandler != null) {
            mHandler.removeMessages(MSG_INIT);
            mHandler.removeMessages(MSG_GETDATA);
            mHandler.removeMessages(MSG_UPDATE);
            mHandler.removeMessages(MSG_NEXTPAGE);
            mHandler.removeMessages(MSG_UPDATE_ONLY);
            mHandler.removeMessages(MSG_INSTANT_GETDATA);
            mHandler.removeMessages(MSG_INSTANT_UPDATE);
        }

        if (mActions != null) {
            mActions.clear();
        }

        if (mThread != null) {
            mThread.quit();
        }

        isExit = true;
    }

    /**
     * Screen-on is handled after 5000 ms, screen-off at once. Since the handler compares against
     * mCurrentScreenON when the message runs, an on followed by off within five seconds leaves the
     * on message to be dropped.
     */
    @Override
    public void onScreenAction(boolean isScreenON) {
        mCurrentScreenON = isScreenON;

        if (isScreenON) {
            mHandler.sendEmptyMessageDelayed(MSG_SCREEN_ON, 5000);
        } else {
            mHandler.sendEmptyMessage(MSG_SCREEN_OFF);
        }
    }

    /**
     * The target orientation rides in obj; the handler blanks every widget and then posts that
     * code as its own message to redraw.
     */
    @Override
    public void onScreenOrientationChanged(boolean isPort) {
        if (isPort) {
        	mHandler.sendMessage(mHandler.obtainMessage(MSG_SCREEN_ROTATE, MSG_SCREEN_PORT));
        } else {
        	mHandler.sendMessage(mHandler.obtainMessage(MSG_SCREEN_ROTATE, MSG_SCREEN_LAND));
        }
    }

    /**
     * START_STICKY lets the system restart the service with a null intent, which is ignored here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            startCommand(intent);
        }

        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            startCommand(intent);
        }
    }

    /**
     * With checkAvailable false the check-alive alarm is always set. With true it is set only if
     * some record isOpening. Returns whether it was set.
     */
    private boolean setAlarmCheckAlive(boolean checkAvailable) {
        boolean isAlive = false;

        if (checkAvailable) {
            List<Entry<Integer, RefreshAction>> entrySet = new ArrayList<Entry<Integer, RefreshAction>>(mActions.entrySet());
            for (Entry<Integer, RefreshAction> entry : entrySet) {
                RefreshAction item = entry.getValue();
                if (item.isOpening()) {
                    isAlive = true;
                    break;
                }
            }
        } else {
            isAlive = true;
        }

        if (isAlive) {
            WidgetHelper.setAlarmCheckAlive(this, StkGroupUpdater.class);
        }

        return isAlive;
    }

    /**
     * Reads the widget id, type and action code from extras; the rate and manual flag extras
     * default to the current Config values, so a missing extra keeps the current setting.
     */
    private void startCommand(Intent intent) {
        int appWidgetId = intent.getIntExtra("appWidgetId", 0);
        int appWidgetType = intent.getIntExtra("appWidgetType", -1);
        int appWidgetAction = intent.getIntExtra("appWidgetAction", 0);
        long widgetRate = intent.getLongExtra("WIDGET_RATE", Config.widgetRate);
        boolean widgetManualRefresh = intent.getBooleanExtra("WIDGET_IS_AUTO", Config.widgetManualRefresh);

        // Actions 4 and 5 are handled before the id check, so they need no widget id or type.
        if (appWidgetAction == 4) { // ACTION_CHECK_ALIVE
            WidgetHelper.Log("StkGroupUpdater.startCommand ACTION_CHECK_ALIVE");
            setAlarmCheckAlive(false);
            return;
        }

        if (appWidgetAction == 5) { // ACTION_UPDATE_CONFIG
            WidgetHelper.Log("StkGroupUpdater.startCommand ACTION_UPDATE_CONFIG");
            // The rate is cast from long to int to fit arg1; the boolean extra travels as obj and
            // becomes the manual-refresh setting.
            Message msg = new Message();
            msg.what = MSG_UPDATE_CONFIG;
            msg.obj = widgetManualRefresh;
            msg.arg1 = (int) widgetRate;
            mHandler.sendMessage(msg);
            return;
        }

        // INVALID_APPWIDGET_ID is 0, the same as the id default, so an intent without an id, type
        // or action is logged and ignored.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || appWidgetType == -1 || appWidgetAction == 0) {
            WidgetHelper.Log("StkGroupUpdater startCommand INVALID_APPWIDGET_ID(" + appWidgetId + ") or WIDGET_UNKNOWN(" + appWidgetType + ")");
            return;
        }

        WidgetHelper.Log("StkGroupUpdater startCommand appWidgetId=" + appWidgetId + " appWidgetType=" + appWidgetType + " appWidgetAction=" + appWidgetAction);

        RefreshAction action = getRefreshAction(appWidgetId);

        // A known widget is just redrawn. A new one is registered only if the database has its
        // info, and first fetches after FIRST_UPDATE.
        if (appWidgetAction == 1) { // widget added
            if (action != null) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_ONLY, action.getId()));
            } else {
                WidgetInfo info = WidgetHelper.getInfoFromDatabase(this, appWidgetId);
                if (info != null) {
                    action = new RefreshAction(appWidgetId, appWidgetType, info);
                    mActions.put(appWidgetId, action);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_GETDATA, action.getId()), FIRST_UPDATE);
                }
            }
        } else if (appWidgetAction == 2) { // widget deleted
            // The record is removed only when the database no longer holds the id, so a delete
            // intent for a stored widget keeps it polling.
            if (action != null) {
                boolean found = WidgetHelper.findFromDatabase(this, appWidgetId);
                if (!found) {
                    mActions.remove(action.getId());
                }
            }
        } else if (appWidgetAction == 3) { // trading opening alarm
            // Clears the wait and fetches at once; the check-alive alarm is re-evaluated even when
            // no record matches.
            if (action != null) {
                if (action.getType() == 0 || action.getType() == 1) {
                    action.setOpening();
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_GETDATA, action.getId()));
                }
            }

            setAlarmCheckAlive(true);
        } else if (appWidgetAction == 6) { // refresh all widgets of this type
            // The intent's own widget id must have a record to give the type; every id of that
            // type in the database then gets an instant refresh, and ids with no record are
            // dropped by the handler.
            if (action != null) {
                if (action.getType() == 0 || action.getType() == 1) {
                    int ids[] = WidgetHelper.getIdsFromDatabase(this, action.getType());
                    if (ids != null) {
                        for (int id : ids) {
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_INSTANT_GETDATA, id));
                        }
                    }
                }
            }
        } else if (appWidgetAction == 10) { // reload config, then refresh all widgets of this type
            // The config is reloaded on the calling thread before the same refresh-all as action
            // 6.
            Config.reloadWidget(this);

            if (action != null) {
                if (action.getType() == 0 || action.getType() == 1) {
                    int ids[] = WidgetHelper.getIdsFromDatabase(this, action.getType());
                    if (ids != null) {
                        for (int id : ids) {
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_INSTANT_GETDATA, id));
                        }
                    }
                }
            }
        } else if (appWidgetAction == 7) { // next page
            // Paging runs on the handler thread through MSG_NEXTPAGE.
            if (action != null) {
                if (action.getType() == 0 || action.getType() == 1) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_NEXTPAGE, action.getId()));
                }
            }
        } else if (appWidgetAction == 9) { // refresh this widget now
            // Refreshes only this widget, ignoring trading-time and screen state.
            if (action != null) {
                if (action.getType() == 0 || action.getType() == 1) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_INSTANT_GETDATA, action.getId()));
                }
            }
        }
    }

    /**
     * Type 0 renders through StkGroupFullProvider and type 1 through StkGroupProvider, with SDK
     * above 10 choosing the V2 method; other types draw nothing. Flag pairs by caller: a queued
     * request passes (true, false); MSG_UPDATE and MSG_INSTANT_UPDATE pass (false, true); plain
     * redraws pass (false, false).
     */
    private void updateRemoteViews(RefreshAction action, boolean isDataQuery, boolean isInstantRefresh) {
        int sysVersion = android.os.Build.VERSION.SDK_INT;

        if (DEBUG == true) {
            Log.d("", " widget  sysVersion =  " + sysVersion);
        }

        if (action.getType() == 0) {
            if (sysVersion > 10) {
                StkGroupFullProvider.updateRemoteViews_V2(this, action.getId(), action.getGroup(), isDataQuery, isInstantRefresh);
            } else {
                StkGroupFullProvider.updateRemoteViews(this, action.getId(), action.getGroup(), isDataQuery, isInstantRefresh);
            }
        } else if (action.getType() == 1) {
            if (sysVersion > 10) {
                StkGroupProvider.updateRemoteViews_V2(this, action.getId(), action.getGroup(), isDataQuery, isInstantRefresh);
            } else {
                StkGroupProvider.updateRemoteViews(this, action.getId(), action.getGroup(), isDataQuery, isInstantRefresh);
            }
        }
    }

    /**
     * Used only on rotation, to blank every widget before it is redrawn for the new orientation.
     */
    private void emptyRemoteViews(RefreshAction action) {
        if (action.getType() == 0) {
            StkGroupFullProvider.emptyRemoteViews(this, action.getId());
        } else if (action.getType() == 1) {
            StkGroupProvider.emptyRemoteViews(this, action.getId());
        }
    }

    /**
     * Runs every service message in order on the worker thread; mContext is the service itself.
     */
    private class ServiceHandler extends Handler {
        private Context mContext;

        public ServiceHandler(Context context, Looper looper) {
            super(looper);

            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INIT) {
                // On API 11 or later MyMTKWidgetService is started as well, as a foreground start
                // from API 26.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Intent intent = new Intent(mContext, MyMTKWidgetService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mContext.startForegroundService(intent);
                    } else {
                        mContext.startService(intent);
                    }
                 }

                StringBuilder initMessage = new StringBuilder();
                // Records are made for type 0 ids, then type 1 ids, skipping ids already added by
                // startCommand. initMessage collects them for the log; for example ids 5 and 9
                // give "5,9,".
                int[] ids = WidgetHelper.getIdsFromDatabase(mContext, 0);
                if (ids != null) {
                    for (int id : ids) {
                        initMessage.append(String.valueOf(id));
                        initMessage.append(",");

                        if (!mActions.containsKey(id)) {
                            WidgetInfo info = WidgetHelper.getInfoFromDatabase(mContext, id);
                            if (info != null) {
                                RefreshAction item = new RefreshAction(id, 0, info);
                                mActions.put(id, item);

                                sendMessageDelayed(obtainMessage(MSG_GETDATA, item.getId()), FIRST_UPDATE);
                            }
                        }
                    }
                }

                ids = WidgetHelper.getIdsFromDatabase(mContext, 1);
                if (ids != null) {
                    for (int id : ids) {
                        initMessage.append(String.valueOf(id));
                        initMessage.append(",");

                        if (!mActions.containsKey(id)) {
                            WidgetInfo info = WidgetHelper.getInfoFromDatabase(mContext, id);
                            if (info != null) {
                                RefreshAction item = new RefreshAction(id, 1, info);
                                mActions.put(id, item);

                                sendMessageDelayed(obtainMessage(MSG_GETDATA, item.getId()), FIRST_UPDATE);
                            }
                        }
                    }
                }

                setAlarmCheckAlive(true);
                WidgetHelper.Log("StkGroupUpdater INIT appWidgetIds=" + initMessage.toString());
            } else if (msg.what == MSG_GETDATA) {
                RefreshAction action = getRefreshAction((Integer) msg.obj);
                if (action == null) return;

                if (action.getType() == 0 || action.getType() == 1) {
                    // A request that was queued is followed at once by a redraw with the query
                    // flag set.
                    boolean isDataQuery = action.refreshData();
                    if (isDataQuery) {
                        updateRemoteViews(action, true, false);
                    }

                }
            } else if (msg.what == MSG_UPDATE) {
                // Redraws new data, schedules the next poll only while isOpening, and queues a
                // plain redraw after UPDATE_LINE. Outside opening hours the chain stops here until
                // the opening alarm.
                RefreshAction action = getRefreshAction((Integer) msg.obj);
                if (action == null) return;

                updateRemoteViews(action, false, true);
                if (action.isOpening()) {
                    sendMessageDelayed(obtainMessage(MSG_GETDATA, action.getId()), Config.widgetRate);
                }
                sendMessageDelayed(obtainMessage(MSG_UPDATE_ONLY, action.getId()), UPDATE_LINE);
            } else if (msg.what == MSG_NEXTPAGE) {
                RefreshAction action = getRefreshAction((Integer) msg.obj);
                if (action == null) return;

                if (action.getType() == 0 || action.getType() == 1) {
                    action.nextPage();
                }
            } else if (msg.what == MSG_UPDATE_ONLY) {
                RefreshAction action = getRefreshAction((Integer) msg.obj);
                if (action == null) return;

                updateRemoteViews(action, false, false);
            } else if (msg.what == MSG_UPDATE_CONFIG) {
                // Already posted MSG_GETDATA messages keep their old delay; the new rate applies
                // from the next scheduling. Every widget is then redrawn.
                Config.setNewRate(StkGroupUpdater.this, msg.arg1, (Boolean) msg.obj);

                List<Entry<Integer, RefreshAction>> entrySet = new ArrayList<Entry<Integer, RefreshAction>>(mActions.entrySet());
                for (Entry<Integer, RefreshAction> entry : entrySet) {
                    RefreshAction item = entry.getValue();
                    updateRemoteViews(item, false, false);
                }
            } else if (msg.what == MSG_SCREEN_ON || msg.what == MSG_SCREEN_OFF) {
                boolean isScreenON = (msg.what == MSG_SCREEN_ON);
                // A state that changed again before this message ran makes it outdated, so it is
                // dropped.
                if (isScreenON != mCurrentScreenON) { // 狀態變化
                    return;
                }

                WidgetHelper.Log("StockGroupUpdater ACTION " + (isScreenON ? "SCREEN ON" : "SCREEN OFF"));
                List<Entry<Integer, RefreshAction>> entrySet = new ArrayList<Entry<Integer, RefreshAction>>(mActions.entrySet());
                for (Entry<Integer, RefreshAction> entry : entrySet) {
                    RefreshAction item = entry.getValue();
                    item.onScreenAction(isScreenON);
                }
            } else if (msg.what == MSG_SCREEN_ROTATE) {
                List<Entry<Integer, RefreshAction>> entrySet = new ArrayList<Entry<Integer, RefreshAction>>(mActions.entrySet());
                for (Entry<Integer, RefreshAction> entry : entrySet) {
                    RefreshAction item = entry.getValue();
                    emptyRemoteViews(item);
                }
                
                // sendEmptyMessage queues behind this message, so the redraw runs only after every
                // widget has been blanked.
                sendEmptyMessage((Integer)msg.obj);
            } else if (msg.what == MSG_SCREEN_PORT || msg.what == MSG_SCREEN_LAND) {
                boolean isPort = (msg.what == MSG_SCREEN_PORT);

                WidgetHelper.Log("StockGroupUpdater ACTION " + (isPort ? "SCREEN PORT" : "SCREEN LAND"));
                List<Entry<Integer, RefreshAction>> entrySet = new ArrayList<Entry<Integer, RefreshAction>>(mActions.entrySet());
                for (Entry<Integer, RefreshAction> entry : entrySet) {
                    RefreshAction item = entry.getValue();
                    updateRemoteViews(item, false, false);
                }
            } else if (msg.what == MSG_INSTANT_GETDATA) {
                RefreshAction action = getRefreshAction((Integer) msg.obj);
                if (action == null) return;

                if (action.getType() == 0 || action.getType() == 1) {
                    // Returns false, so there is no redraw, while the widget's group has not been
                    // created yet.
                    boolean isDataQuery = action.instantRefreshData();
                    if (isDataQuery) {
                        updateRemoteViews(action, true, false);
                    }
                }
            } else if (msg.what == MSG_INSTANT_UPDATE) {
                RefreshAction action = getRefreshAction((Integer) msg.obj);
                if (action == null) return;

                // The instant path redraws but never reschedules MSG_GETDATA, leaving the regular
                // chain as it was.
                updateRemoteViews(action, false, true);
                sendMessageDelayed(obtainMessage(MSG_UPDATE_ONLY, action.getId()), UPDATE_LINE);
            }
        }
    }
    
    /**
     * True when the app's package is in the set of enabled notification listener packages;
     * onCreate adds the settings shortcut only when this is false.
     */
    private static boolean isNotificationListenerServiceEnabled(Context context) {
        Set<String> listeners = NotificationManagerCompat.getEnabledListenerPackages(context);
        if (listeners.contains(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }
}
