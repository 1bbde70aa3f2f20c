/*
 * Keeps stock quote and chart home-screen widgets refreshed as a started Android service. Intents
 * reach onStart, and startCommand turns each action code into messages for a ServiceHandler that
 * runs on its own HandlerThread. State for each widget lives in a RefreshAction keyed by widget id
 * in mActions. A RefreshAction queues a request on the shared WidgetDataControlQueue, and its
 * callbacks post MSG_GETCHART or MSG_UPDATE back to the handler, which redraws through
 * StkQuoteProvider or StkChartProvider and schedules the next MSG_GETDATA. onCreate must run first
 * because it creates mActions, the thread and the handler, and MSG_INIT then loads the stored
 * widgets of types 2, -3 and 3.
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
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.drateto.appwidget.object.StockAppInfo;
import com.drateto.appwidget.sound.CommonUtility;
import com.drateto.appwidget.sound.SoundPlayV3;
import com.drateto.finance.logger.util.DratetoAppWidgetTelegram;
import com.drateto.finance.sqlite.record.WidgetInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Also receives screen on/off and orientation callbacks from ScreenReceiver, and re-posts each one
 * to the handler thread instead of acting on it directly.
 */
public class StkQuoteUpdater extends Service implements
        ScreenReceiver.OnScreenActionListener, ScreenReceiver.OnScreenOrientationListener {

    /**
     * What codes are handled by ServiceHandler.handleMessage. Per-widget messages carry the widget
     * id as a boxed Integer in obj. MSG_SCREEN_PORT and MSG_SCREEN_LAND also ride as the obj of
     * MSG_SCREEN_ROTATE and are sent again as their own messages once every widget is blanked.
     */
    public static final int MSG_INIT = 0;
    public static final int MSG_GETDATA = 1;
    public static final int MSG_GETCHART = 2;
    public static final int MSG_UPDATE = 3;
    public static final int MSG_UPDATE_ONLY = 4;
    public static final int MSG_SCREEN_ON = 5;
    public static final int MSG_SCREEN_OFF = 6;
    public static final int MSG_SCREEN_PORT = 7;
    public static final int MSG_SCREEN_LAND = 8;
    public static final int MSG_UPDATE_CONFIG = 9;
    public static final int MSG_SCREEN_ROTATE = 10;
    public static final int MSG_INSTANT_GETDATA = 11;
    public static final int MSG_INSTANT_GETCHART = 12;
    public static final int MSG_INSTANT_UPDATE = 13;
    public static final int MSG_SOUND_PLAY = 14;


    /**
     * Delay in milliseconds before the first MSG_GETDATA of a newly registered widget.
     */
    public static final int FIRST_UPDATE = 1000;
    /**
     * Delay in milliseconds after a chart redraw (MSG_UPDATE or MSG_INSTANT_UPDATE) before a plain
     * MSG_UPDATE_ONLY redraw of the same widget.
     */
    public static final int UPDATE_LINE = 2000;

    /**
     * Read once in onCreate: when true on API 26 or later the service calls startForeground, and
     * nowUseForegroundService records that it did.
     */
    public static boolean canUseForegroundService = true;

    /**
     * Widget id to RefreshAction. Hashtable locks each single call, and code that walks the map
     * either holds its lock or first copies the entries into an ArrayList, so registrations made
     * by startCommand during a walk cannot break the iteration.
     */
    private Hashtable<Integer, RefreshAction> mActions;
    private ScreenReceiver mReceiver;
    private ServiceHandler mHandler;
    private HandlerThread mThread;
    /**
     * Set at the end of onDestroy; RefreshAction callbacks check it so late responses post nothing
     * to a handler whose looper has quit.
     */
    private boolean isExit = false;
    /**
     * Latest screen state, written before MSG_SCREEN_ON or MSG_SCREEN_OFF is posted, so the
     * handler can drop a delayed screen-on that a later screen-off overtook.
     */
    private boolean mCurrentScreenON = true;
    /**
     * Gates the Log.d calls in RefreshAction.
     */
    private boolean DEBUG = false;
    public boolean nowUseForegroundService = false;

    // Widget types: 2 uses StkQuoteProvider; -3 and 3 use StkChartProvider, 3 also with sound.
    private void emptyRemoteViews(RefreshAction action) {
        // Types other than 2, -3 and 3 are ignored, so such a widget keeps its current views.
        if (action.getType() == 2) {
            StkQuoteProvider.emptyRemoteViews(this, action.getId());
        } else if (action.getType() == -3) {
            StkChartProvider.emptyRemoteViews(this, action.getId());
        } else if (action.getType() == 3) {
            StkChartProvider.emptyRemoteViews(this, action.getId());
        }
    }

    /**
     * Returns null when the map does not exist yet or the id was never registered or has been
     * removed; each handler branch treats null as a reason to drop the message.
     */
    private RefreshAction getRefreshAction(int appWidgetId) {
        WidgetHelper.Log("getRefreshAction==" + appWidgetId);
        if (mActions != null && mActions.containsKey(appWidgetId)) {
            WidgetHelper.Log("mActions==" + mActions.containsKey(appWidgetId));
            return mActions.get(appWidgetId);
        }
        WidgetHelper.Log("mActions==null");
        return null;
    }

    /**
     * With force true the scan is skipped and the alarm is always re-armed. Otherwise it is
     * re-armed only when some action isOpening, meaning its stock data exists with a next trade
     * time of zero or less; with no such widget no new alarm is set. Returns whether it armed the
     * alarm.
     */
    private boolean setAlarmCheckAlive(boolean force) {
        boolean exists = force;

        if (!exists) {
            // Locked so that a put or remove from another thread cannot fail the iterator
            // mid-scan.
            synchronized (mActions) {
                Iterator<Map.Entry<Integer, RefreshAction>> iterator = mActions
                        .entrySet().iterator();
                while (iterator.hasNext()) {
                    RefreshAction action = iterator.next().getValue();
                    if (action.isOpening()) {
                        exists = true;
                        break;
                    }
                }
            }
        }

        if (exists) {
            WidgetHelper.setAlarmCheckAlive(this, StkQuoteUpdater.class);
        }

        return exists;
    }

    /**
     * Action codes: 4 check-alive and 5 config update need no widget id; all others need a valid
     * id, a type other than -1 and a nonzero action. Then 1 registers or redraws, 2 removes, 3
     * marks opening and fetches, 6 reloads config and refreshes every widget, 8 toggles sound for
     * one type 3 widget, and 9 refreshes every widget of the sender's type. Unknown codes do
     * nothing.
     */
    private void startCommand(Intent intent) {
        WidgetHelper.Log("into startCommand=" + intent);

        int appWidgetId = intent.getIntExtra("appWidgetId",
                AppWidgetManager.INVALID_APPWIDGET_ID);
        int appWidgetType = intent.getIntExtra("appWidgetType", -1);
        int appWidgetAction = intent.getIntExtra("appWidgetAction", 0);
        long appWidgetRate = intent.getLongExtra("WIDGET_RATE",
                Config.widgetRate);
        boolean appWidgetManualRefresh = intent.getBooleanExtra(
                "WIDGET_IS_AUTO", Config.widgetManualRefresh);
        boolean appWidgetSound = intent.getBooleanExtra("appWidgetSound", false);

        // Tested before the id check, so the check-alive alarm can arrive without any widget
        // extras.
        if (appWidgetAction == 4) {

            WidgetHelper.Log("StkQuoteUpdater startCommand ACTION_CHECK_ALIVE");

            setAlarmCheckAlive(false);

        } else if (appWidgetAction == 5) {

            WidgetHelper.Log("StkQuoteUpdater.startCommand ACTION_UPDATE_CONFIG");

            // The manual-refresh flag goes in obj and the rate in arg1; the long rate is cast to
            // int here, so only values that fit in an int keep their value.
            Message m = new Message();
            m.what = MSG_UPDATE_CONFIG;
            m.obj = appWidgetManualRefresh;
            m.arg1 = (int) appWidgetRate;

            mHandler.sendMessage(m);

        } else if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID
                || appWidgetType == -1
                || appWidgetAction == 0) {

            WidgetHelper.Log("StkQuoteUpdater startCommand INVALID_APPWIDGET_ID("
                    + appWidgetId
                    + ") or WIDGET_UNKNOWN("
                    + appWidgetType
                    + ")");

        } else {
            WidgetHelper.Log("StkQuoteUpdater startCommand appWidgetId="
                    + appWidgetId + " appWidgetType=" + appWidgetType
                    + " appWidgetAction=" + appWidgetAction);

            // May be null; each branch below decides whether to create the action or to ignore the
            // request.
            RefreshAction action = getRefreshAction(appWidgetId);

            // A known widget only needs a redraw from current data. An unknown id is registered
            // only if the database still holds its WidgetInfo, and its first fetch then runs
            // FIRST_UPDATE (1000 ms) later.
            if (appWidgetAction == 1) {
                WidgetHelper.Log("1");
                if (action != null) {
                    mHandler.sendMessage(mHandler
                            .obtainMessage(MSG_UPDATE_ONLY, action.getId()));

                } else {
                    WidgetInfo info = WidgetHelper.getInfoFromDatabase(
                            this, appWidgetId);
                    if (info != null) {
                        action = new RefreshAction(appWidgetId, appWidgetType,
                                info, this);

                        mActions.put(appWidgetId, action);

                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_GETDATA,
                                        action.getId()), FIRST_UPDATE);
                    }

                }
            } else if (appWidgetAction == 2) {
                WidgetHelper.Log("2");
                if (action != null) {
                    // Only dropped when the database no longer lists the id, so a removal that
                    // arrives for a widget still stored leaves it running. Sound stops first so
                    // the player does not keep going for an action that is no longer in the map.
                    boolean exists = WidgetHelper.findFromDatabase(this,
                            appWidgetId);

                    if (!exists) {
                        stopSound(action);
                        mActions.remove(action.getId());
                    }
                }
            } else if (appWidgetAction == 3) {
                WidgetHelper.Log("3");
                if (action != null
                        && (action.getType() == 2
                        || action.getType() == -3 || action
                        .getType() == 3)) {
                    // setOpening only affects an action whose stock data already exists; the
                    // immediate fetch is still posted either way.
                    action.setOpening();
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_GETDATA,
                            action.getId()));
                }

                // Armed even when no action matched, so the alive check keeps running after this
                // intent.
                setAlarmCheckAlive(true);
            } else if (appWidgetAction == 6) {
                WidgetHelper.Log("4");
                // Config is reloaded before the refreshes so each instant fetch uses the new
                // settings. The refresh of all stored widgets only runs when the sender is a
                // registered widget of type 2, -3 or 3; ids missing from mActions are dropped by
                // the handler.
                Config.reloadWidget(this);

                if (action != null
                        && (action.getType() == 2
                        || action.getType() == -3 || action
                        .getType() == 3)) {
                    int[] appWidgetIds = WidgetHelper
                            .getIdsFromDatabase(this, 3);
                    if (appWidgetIds != null) {
                        for (int widgetId : appWidgetIds) {
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    MSG_INSTANT_GETDATA, widgetId));
                        }
                    }
                    appWidgetIds = WidgetHelper.getIdsFromDatabase(this, 2);
                    if (appWidgetIds != null) {
                        for (int widgetId : appWidgetIds) {
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    MSG_INSTANT_GETDATA, widgetId));
                        }
                    }
                    appWidgetIds = WidgetHelper
                            .getIdsFromDatabase(this, -3);
                    if (appWidgetIds != null) {
                        for (int widgetId : appWidgetIds) {
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    MSG_INSTANT_GETDATA, widgetId));
                        }
                    }

                }

            } else if (appWidgetAction == 8) {
                // Sound is exclusive among type 3 widgets: every one is first switched off, its
                // player stopped, its update state cleared and its views redrawn. Since
                // MSG_SOUND_PLAY flips the flag, an appWidgetSound of false ends with sound on for
                // this widget and true ends with it off.
                if (action != null
                && action.getType() == 3) {
                    int[] appWidgetIds = WidgetHelper
                            .getIdsFromDatabase(this, 3);
                    if (appWidgetIds != null) {
                        for (int widgetId : appWidgetIds) {
                            RefreshAction act = getRefreshAction(widgetId);
                            if (act == null) {
                                continue;
                            }
                            act.setSound(false);
                            stopSound(act);
                            if (act.getStk() != null) {
                                act.getStk().setUpdateState(false);
                            }
                            updateRemoteViews(act, false, false);
                        }
                    }

                    action.setSound(appWidgetSound);
                    // The sound file is loaded before MSG_SOUND_PLAY is queued, so it is ready
                    // when the player starts on the handler thread.
                    CommonUtility.loadSoundFile(this);
                    mHandler.sendMessage(mHandler.obtainMessage(
                            MSG_SOUND_PLAY, appWidgetId));
                }

            } else if (appWidgetAction == 9) {
                if (action != null
                        && (action.getType() == 2
                        || action.getType() == -3 || action
                        .getType() == 3)) {
                    // Uses the sender's own type, so a type 2 sender refreshes only type 2
                    // widgets.
                    int[] appWidgetIds = WidgetHelper.getIdsFromDatabase(this,
                            action.getType());
                    if (appWidgetIds != null) {
                        for (int widgetId : appWidgetIds) {
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    MSG_INSTANT_GETDATA, widgetId));
                        }
                    }

                }
            }
        }
    }

    /**
     * Starts this widget's player, creating one if needed, and gives it a one-element list holding
     * the widget's current stock data.
     */
    private void playSound(RefreshAction action) {

        if (action.getSoundPlayV3() == null) {
            action.setSoundPlayV3(new SoundPlayV3(this));
        }

        if (action.getSoundPlayV3() != null) {
            action.getSoundPlayV3().start();
        }

        List<WidgetSTKData> list = new ArrayList<WidgetSTKData>();
        list.add(action.getStk());
        action.getSoundPlayV3().setData(list);

    }

    /**
     * Stops playback and clears the data it plays from; an action without a player is left
     * unchanged.
     */
    private void stopSound(RefreshAction action) {
        if (action.getSoundPlayV3() != null) {
            action.getSoundPlayV3().stop();
            action.getSoundPlayV3().setData(null);
        }

    }

    /**
     * loading asks the provider to draw the fetching state, and chart marks a redraw that follows
     * new data or a new chart image; type 3 also passes its sound flag so the view can show it.
     */
    private void updateRemoteViews(RefreshAction action, boolean loading,
                                   boolean chart) {
        if (action.getType() == 2) {
            StkQuoteProvider.updateRemoteViews(this, action.getId(),
                    action.getStk(), loading, chart);
        } else if (action.getType() == -3) {
            StkChartProvider.updateRemoteViews(this, action.getId(),
                    action.getStk(), loading, chart);
        } else if (action.getType() == 3) {
            StkChartProvider.updateRemoteViews(this, action.getId(),
                    action.getStk(), loading, chart, action.isSound());
        }
    }

    @Override
    public void onCreate() {

        // Foreground mode needs a notification channel, which exists only from API 26, so older
        // systems run the service without a notification.
        if (canUseForegroundService && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nowUseForegroundService = true;
            // IMPORTANCE_NONE creates the channel with its notifications not shown to the user.
            String channelID = "WidgetChannelBackground";
            NotificationManager manager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(
                    channelID,
                    "背景程式執行通知",
                    NotificationManager.IMPORTANCE_NONE);
            manager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(this, channelID);
            builder.setAutoCancel(true)
                    .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                            R.drawable.new_icon : R.drawable.icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("點此前往關閉通知")
                    .setOngoing(true);

            // When this package is not an enabled notification listener, both the notification tap
            // and its action open this channel's system settings page.
            if(!isNotificationListenerServiceEnabled(this)) {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, getServiceContext().getPackageName())
                            .putExtra(Settings.EXTRA_CHANNEL_ID, channelID);
                } else {
                    intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, getServiceContext().getPackageName())
                            .putExtra(Settings.EXTRA_CHANNEL_ID, channelID);
                }
                intent.setFlags(536887296);
                // PendingIntent request code 0 with FLAG_IMMUTABLE; the intent cannot be changed
                // by whoever fires it.
                PendingIntent pi = PendingIntent.getActivity(
                        this,
                        0,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(0, "前往設定", pi).setContentIntent(pi);
            }

            Notification notification = builder.build();
            // Notification id 1 stays attached to the service while it runs in the foreground.
            startForeground(1, notification);

        }

        WidgetHelper.Log("into onCreate---------------------------");
        // Loads widgetRate and widgetManualRefresh before any handler message can read them.
        Config.reloadWidget(this);

        // Created before the handler so that MSG_INIT and later startCommand calls always find a
        // map.
        mActions = new Hashtable<Integer, RefreshAction>();

        // Start up the thread running the service.
        mThread = new HandlerThread("StkQuoteUpdater");
        mThread.start();
        // Every handler message is processed on this thread's looper, one at a time in posting
        // order.
        mHandler = new ServiceHandler(this, mThread.getLooper());
        // Delayed one second; widgets registered by startCommand before it runs are skipped by
        // MSG_INIT because they are already in the map.
        mHandler.sendEmptyMessageDelayed(MSG_INIT, 1000);

        // Register for screen notifications
        mReceiver = new ScreenReceiver();
        mReceiver.setOnScreenActionListener(this);
        mReceiver.setOnScreenOrientationListener(this);
        // Registration is last, so screen callbacks can only arrive once mHandler exists.
        mReceiver.start(this);
    }

    /**
     * True when this app's package is among the packages allowed as notification listeners.
     */
    private static boolean isNotificationListenerServiceEnabled(Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        return packageNames.contains(context.getPackageName());
    }

    /**
     * Tear-down runs in this order: alarm, screen receiver, queued messages, sound players, map,
     * thread; isExit is set last so refresh callbacks that arrive afterwards stop posting.
     */
    @Override
    public void onDestroy() {
        WidgetHelper.Log("StkQuoteUpdater.onDestory");

        WidgetHelper.cancelAlarmCheckAlive(this, StkQuoteUpdater.class);

        // Unregister screen notifications
        if (mReceiver != null) {
            mReceiver.stop(this);
        }

        if (mHandler != null) {
            // Only the listed message kinds are removed from the queue; any other kinds already
            // queued stay queued until the looper quits.
            mHandler.removeMessages(MSG_INIT);
            mHandler.removeMessages(MSG_GETDATA);
            mHandler.removeMessages(MSG_GETCHART);
            mHandler.removeMessages(MSG_UPDATE);
            mHandler.removeMessages(MSG_UPDATE_ONLY);
            mHandler.removeMessages(MSG_INSTANT_GETDATA);
            mHandler.removeMessages(MSG_INSTANT_GETCHART);
            mHandler.removeMessages(MSG_INSTANT_UPDATE);
        }

        if (mActions != null) {
            // Locked while walking so each player is stopped before the map is cleared.
            synchronized (mActions) {
                for (RefreshAction action : mActions.values()) {
                    stopSound(action);
                }
            }
            mActions.clear();
        }

        if (mThread != null) {
            // quit discards any messages still queued on this looper.
            mThread.quit();
        }

        isExit = true;
    }

    @Override
    public void onScreenAction(boolean bScreenON) {
        // Recorded before posting so the handler can compare. Example: screen on at 0 s queues
        // MSG_SCREEN_ON for 5 s; screen off at 2 s sets the flag false and posts MSG_SCREEN_OFF at
        // once; at 5 s the ON message sees a mismatch and returns without notifying any widget.
        mCurrentScreenON = bScreenON;
        if (bScreenON) {
            mHandler.sendEmptyMessageDelayed(MSG_SCREEN_ON, 5000);
        } else {
            mHandler.sendEmptyMessage(MSG_SCREEN_OFF);
        }
    }

    @Override
    public void onScreenOrientationChanged(boolean bPort) {
        if (bPort) {
            // The target code travels as a boxed Integer in obj; the handler blanks every widget
            // first and then sends that code so the widgets are redrawn for the new orientation.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SCREEN_ROTATE,MSG_SCREEN_PORT));
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SCREEN_ROTATE,MSG_SCREEN_LAND));
        }
    }

    /**
     * Null intents are ignored, so a start without an intent only runs onCreate and the MSG_INIT
     * scan.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        WidgetHelper.Log("into onStart=" + startId);

        if (intent != null) {
            startCommand(intent);
        }
    }

    /**
     * Not bindable; clients only start it with intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on mThread's looper. It reads and writes mActions and the RefreshAction objects in it,
     * and the RefreshAction callbacks feed results back into it.
     */
    private class ServiceHandler extends Handler {

        private Context mContext;

        public ServiceHandler(Context context, Looper looper) {
            super(looper);
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // For types 2, -3 and 3 in that order, each stored widget not yet in the map gets an
            // action if its WidgetInfo loads, and its first fetch follows after FIRST_UPDATE. The
            // comma-separated id string only feeds the log, and the alive alarm is armed even when
            // no widget exists.
            if (msg.what == MSG_INIT) {
                final StringBuilder appWidgetIds = new StringBuilder();
                int[] stockQuoteIds = WidgetHelper.getIdsFromDatabase(mContext, 2);

                WidgetHelper.Log("appWidgetIds---" + stockQuoteIds);

                if (stockQuoteIds != null) {

                    for (int id : stockQuoteIds) {
                        appWidgetIds.append(String.valueOf(id));
                        appWidgetIds.append(",");

                        if (!mActions.containsKey(id)) {

                            WidgetInfo info = WidgetHelper
                                    .getInfoFromDatabase(mContext, id);
                            if (info != null) {
                                RefreshAction action = new RefreshAction(
                                        id, 2, info, mContext);

                                mActions.put(id, action);

                                sendMessageDelayed(
                                        obtainMessage(MSG_GETDATA, action.getId()),
                                        FIRST_UPDATE);

                            }

                        }
                    }

                }

                WidgetHelper.Log("StockChart-------------------------------");

                int[] stockChartIds = WidgetHelper.getIdsFromDatabase(mContext, -3);

                if (stockChartIds != null) {

                    for (int id : stockChartIds) {
                        WidgetHelper.Log(id + "==" + String.valueOf(id));
                        appWidgetIds.append(String.valueOf(id));
                        appWidgetIds.append(",");
                        WidgetHelper.Log("mActions.containsKey(id)=="
                                + mActions.containsKey(id));

                        if (!mActions.containsKey(id)) {

                            WidgetInfo info = WidgetHelper
                                    .getInfoFromDatabase(mContext, id);
                            WidgetHelper.Log("info==" + info);

                            if (info != null) {
                                RefreshAction action = new RefreshAction(
                                        id, -3, info, mContext);
                                WidgetHelper.Log(id + "==" + action);

                                mActions.put(id, action);

                                sendMessageDelayed(
                                        obtainMessage(MSG_GETDATA, action.getId()),
                                        FIRST_UPDATE);

                            }
                        }
                    }

                }

                int[] stkQuote3Ids = WidgetHelper.getIdsFromDatabase(mContext, 3);

                if (stkQuote3Ids != null) {

                    for (int id : stkQuote3Ids) {
                        appWidgetIds.append(String.valueOf(id));
                        appWidgetIds.append(",");

                        if (!mActions.containsKey(id)) {

                            WidgetInfo info = WidgetHelper
                                    .getInfoFromDatabase(mContext, id);
                            if (info != null) {
                                RefreshAction action = new RefreshAction(
                                        id, 3, info, mContext);

                                mActions.put(id, action);

                                sendMessageDelayed(
                                        obtainMessage(MSG_GETDATA, action.getId()),
                                        FIRST_UPDATE);

                            }

                        }
                    }

                }

                setAlarmCheckAlive(true);

                WidgetHelper.Log("StockQuoteUpdater INIT appWidgetIds="
                        + appWidgetIds.toString());

            } else if (msg.what == MSG_GETDATA) {
                WidgetHelper.Log("MSG_GETDATA-------------------------");

                // refreshData returns true only when it queued a request, and only then is the
                // loading state drawn; on false it may already have scheduled the next MSG_GETDATA
                // itself.
                RefreshAction action = getRefreshAction((Integer) msg.obj);
                if (action == null) {
                    return;
                }

                WidgetHelper.Log("action.getType()==" + action.getType());

                if ((action.getType() == 2
                        || action.getType() == -3 || action
                        .getType() == 3)
                        && action.refreshData()) {
                    updateRemoteViews(action, true, false);
                }
            } else if (msg.what == MSG_GETCHART) {

                RefreshAction action = getRefreshAction((Integer) msg.obj);
                if (action == null) {
                    return;
                }

                // Only chart types ask for a chart image; the image comes back through
                // onRefreshSuccess with type MSG_GETCHART.
                if ((action.getType() == -3 || action
                        .getType() == 3)
                        && !action.refreshChart(false)) {
                    WidgetHelper.Log("StkQuoteUpdater "
                            + "RefreshAction.refreshChart error, "
                            + "appWidgetId=" + action.getId()
                            + " appWidgetType=" + action.getType());
                }
            } else if (msg.what == MSG_UPDATE) {

                RefreshAction action = getRefreshAction((Integer) msg.obj);
                if (action == null) {
                    return;
                }

                // This is the step that keeps the periodic cycle alive: the next fetch is
                // scheduled only while the stock counts as open or sound is on, after
                // Config.widgetRate. Otherwise no fetch is queued here and the widget waits for an
                // alarm or intent.
                updateRemoteViews(action, false, true);

                if (action.isOpening()) {
                    sendMessageDelayed(
                            obtainMessage(MSG_GETDATA, action.getId()),
                            Config.widgetRate);
                } else if (action.isSound()) {
                    sendMessageDelayed(
                            obtainMessage(MSG_GETDATA, action.getId()),
                            Config.widgetRate);
                }

                // A second redraw without the chart flag follows after UPDATE_LINE (2000 ms).
                sendMessageDelayed(
                        obtainMessage(MSG_UPDATE_ONLY, action.getId()),
                        UPDATE_LINE);

            } else if (msg.what == MSG_UPDATE_ONLY) {

                RefreshAction action = getRefreshAction((Integer) msg.obj);
                if (action == null) {
                    return;
                }

                updateRemoteViews(action, false, false);
            } else if (msg.what == MSG_UPDATE_CONFIG) {
                // Saves the new rate and flag through Config, then redraws every widget so it
                // shows the new settings. The entry copy lets startCommand change the map during
                // the walk.
                Config.setNewRate(StkQuoteUpdater.this, msg.arg1, (boolean) msg.obj);

                Iterator<Map.Entry<Integer, RefreshAction>> iterator = new ArrayList<Map.Entry<Integer, RefreshAction>>(mActions
                        .entrySet()).iterator();
                while (iterator.hasNext()) {
                    RefreshAction action = iterator.next().getValue();
                    updateRemoteViews(action, false, false);
                }
            } else if (msg.what == MSG_SCREEN_ON || msg.what == MSG_SCREEN_OFF) {
                boolean bScreenON = msg.what == MSG_SCREEN_ON;
                // Drops a stale message; see onScreenAction for the 5 second delay that makes this
                // possible.
                if (bScreenON != mCurrentScreenON) {
                    return;
                }

                WidgetHelper.Log("StockQuoteUpdater ACTION "
                        + (bScreenON ? "SCREEN ON" : "SCREEN OFF"));

                Iterator<Map.Entry<Integer, RefreshAction>> iterator = new ArrayList<Map.Entry<Integer, RefreshAction>>(mActions
                        .entrySet()).iterator();
                while (iterator.hasNext()) {
                    RefreshAction action = iterator.next().getValue();
                    action.onScreenAction(bScreenON);
                }
            } else if (msg.what == MSG_SCREEN_LAND
                    || msg.what == MSG_SCREEN_PORT) {
                // Reached only through the re-send at the end of MSG_SCREEN_ROTATE, after every
                // widget was blanked.
                boolean bPort = msg.what == MSG_SCREEN_PORT;

                WidgetHelper.Log("StockQuoteUpdater ACTION "
                        + (bPort ? "SCREEN PORT" : "SCREEN LAND"));

                Iterator<Map.Entry<Integer, RefreshAction>> iterator = new ArrayList<Map.Entry<Integer, RefreshAction>>(mActions
                        .entrySet()).iterator();
                while (iterator.hasNext()) {
                    RefreshAction action = iterator.next().getValue();
                    updateRemoteViews(action, false, false);
                }

            } else if (msg.what == MSG_SCREEN_ROTATE) {

                Iterator<Map.Entry<Integer, RefreshAction>> iterator = new ArrayList<Map.Entry<Integer, RefreshAction>>(mActions
                        .entrySet()).iterator();
                while (iterator.hasNext()) {
                    RefreshAction action = iterator.next().getValue();
                    emptyRemoteViews(action);
                }

                // obj holds MSG_SCREEN_PORT or MSG_SCREEN_LAND, set in onScreenOrientationChanged.
                sendEmptyMessage((Integer) msg.obj);
            } else if (msg.what == MSG_INSTANT_GETDATA) {

                RefreshAction action = getRefreshAction((Integer) msg.obj);
                if (action == null) {
                    return;
                }

                // Unlike MSG_GETDATA, the instant path fetches without checking trade time, sound
                // or foreground state.
                if ((action.getType() == 2
                        || action.getType() == -3 || action
                        .getType() == 3)
                        && action.instantRefreshData()) {
                    updateRemoteViews(action, true, false);
                }
            } else if (msg.what == MSG_INSTANT_GETCHART) {

                RefreshAction action = getRefreshAction((Integer) msg.obj);
                if (action == null) {
                    return;
                }

                if ((action.getType() == -3 || action
                        .getType() == 3)
                        && !action.refreshChart(true)) {
                    WidgetHelper.Log("StkQuoteUpdater "
                            + "RefreshAction.refreshChart error, "
                            + "appWidgetId=" + action.getId()
                            + " appWidgetType=" + action.getType());
                }
            } else if (msg.what == MSG_INSTANT_UPDATE) {

                // Redraws with the chart and again after UPDATE_LINE, but schedules no next fetch,
                // so an instant refresh does not add a second periodic cycle.
                RefreshAction action = getRefreshAction((Integer) msg.obj);
                if (action == null) {
                    return;
                }

                updateRemoteViews(action, false, true);

                sendMessageDelayed(
                        obtainMessage(MSG_UPDATE_ONLY, action.getId()),
                        UPDATE_LINE);
            } else if (msg.what == MSG_SOUND_PLAY) {

                RefreshAction action = getRefreshAction((Integer) msg.obj);
                if (action == null) {
                    return;
                }

                // Flips the current flag: sound off starts playback and sound on stops it.
                if (!action.sound) {
                    action.setSound(true);
                    playSound(action);
                } else {
                    action.setSound(false);
                    stopSound(action);
                }

                // Both branches set the update state to true exactly when sound is on; when sound
                // was just turned off the state keeps its previous value.
                if (action.getStk() != null) {
                    if (action.getStk().getNextTradeTime() > 0
                            && action.isSound()) {
                        action.getStk().setUpdateState(true);
                    } else if (action.isSound()) {
                        action.getStk().setUpdateState(true);
                    }
                }

                updateRemoteViews(action, false, true);

            }
        }

    }

    /**
     * State and callbacks for one widget. The controller reports results through the ICommand
     * methods with the type code given to setCommand (MSG_GETDATA or MSG_GETCHART) and the instant
     * flag, and each result ends in a handler message for this widget.
     */
    private class RefreshAction implements WidgetDataControler.ICommand {

        protected int appWidgetId;
        protected int appWidgetType;
        protected WidgetInfo widgetInfo;
        protected WidgetSTKData mStk;
        /**
         * Written by onScreenAction.
         */
        private boolean mScreenON = true;
        /**
         * Set to 1 when the screen turns on and back to 0 once the instant fetch is posted.
         */
        private int mSkipTimes = 0;
        /**
         * Also read directly by the MSG_SOUND_PLAY branch of the handler.
         */
        protected boolean sound = false;
        /**
         * Created with the action, so the null checks around the player only matter after
         * setSoundPlayV3 stores null.
         */
        private SoundPlayV3 soundPlayV3;

        public RefreshAction(int appWidgetId, int appWidgetType,
                             WidgetInfo info, Context context) {
            this.appWidgetId = appWidgetId;
            this.appWidgetType = appWidgetType;
            this.widgetInfo = info;
            this.soundPlayV3 = new SoundPlayV3(context);
        }

        /**
         * Builds the stock data once with the widget's theme, background and group. If that setup
         * throws, mStk is reset to null and false tells the caller to skip the fetch; the next
         * call tries again.
         */
        private boolean createStk() {
            try {
                if (mStk == null) {
                    mStk = new WidgetSTKData();

                    mStk.setTheme(widgetInfo.getTheme(),
                            widgetInfo.getBackground());
                    mStk.setmGroupID(widgetInfo.getStkGroupID());
                }

                return true;
            } catch (Exception e) {
                mStk = null;
            }

            return false;
        }

        /**
         * Data errors redraw the widget at once and, for the periodic path, try again after
         * Config.widgetRate. Chart errors fall back to the normal update message, so MSG_UPDATE
         * still schedules the next fetch as if the image had arrived. After onDestroy nothing is
         * posted.
         */
        private void handleRefreshError(int type, boolean instant) {
            if (isExit) {
                return;
            }

            if (type == MSG_GETDATA) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_ONLY,
                        appWidgetId));

                if (!instant) {
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_GETDATA, appWidgetId),
                            Config.widgetRate);
                }
            } else if (type == MSG_GETCHART) {
                mHandler.sendMessage(mHandler.obtainMessage(instant ? MSG_INSTANT_UPDATE
                        : MSG_UPDATE, appWidgetId));
            }
        }

        /**
         * The image size comes from StkChartProvider, and theme 1 is sent as 0 with any other
         * theme sent as 1. A new controller per request reports back to this action with type
         * MSG_GETCHART.
         */
        protected void loadChart(boolean instant) {
            int[] size = StkChartProvider.getChartImageSize(StkQuoteUpdater.this);
            int mWidth = size[0];
            int mHeight = size[1];

            String strCMD = DratetoAppWidgetTelegram.buildWidgetChartString(
                    StkQuoteUpdater.this,
                    widgetInfo.getChargeID(),
                    widgetInfo.getStock(),
                    mWidth,
                    mHeight,
                    null,
                    widgetInfo.getTheme() == 1 ? 0 : 1,
                    0,
                    String.valueOf(appWidgetType));

            WidgetDataControlQueue controlQueue = WidgetDataControlQueue
                    .getInstance();
            WidgetDataControler controler = new WidgetDataControler(controlQueue);
            controler.setCallback(this);
            controler.setCommand(strCMD, MSG_GETCHART, instant);
            controlQueue.addControler(controler);
        }

        /**
         * Requests the WidgetSTKData.FIELDS for the single stock of this widget; the JSON reply
         * arrives in onRefreshSuccess with type MSG_GETDATA.
         */
        protected void loadStockInfo(boolean instant) {

            String strCMD = DratetoAppWidgetTelegram.buildStockInfoString(
                    StkQuoteUpdater.this,
                    widgetInfo.getChargeID(),
                    new String[]{widgetInfo.getStock()},
                    WidgetSTKData.FIELDS,
                    String.valueOf(appWidgetType));

            WidgetDataControlQueue controlQueue = WidgetDataControlQueue
                    .getInstance();
            WidgetDataControler controler = new WidgetDataControler(controlQueue);
            controler.setCallback(this);
            controler.setCommand(strCMD, MSG_GETDATA, instant);
            controlQueue.addControler(controler);
        }

        public int getId() {
            return appWidgetId;
        }

        public SoundPlayV3 getSoundPlayV3() {
            return soundPlayV3;
        }

        public WidgetSTKData getStk() {
            return mStk;
        }

        public int getType() {
            return appWidgetType;
        }

        /**
         * Always queues a fetch once the stock data exists; returns false only when createStk
         * fails.
         */
        public boolean instantRefreshData() {
            if (!createStk()) {
                return false;
            }

            loadStockInfo(true);

            return true;
        }

        /**
         * A next trade time of zero or less counts as open; MSG_UPDATE and setAlarmCheckAlive use
         * this to keep fetching.
         */
        public boolean isOpening() {
            return mStk != null && mStk.getNextTradeTime() <= 0;
        }

        public boolean isSound() {
            return sound;
        }

        /**
         * Marks the data as timed out so the redraw from handleRefreshError shows the current data
         * in that state.
         */
        @Override
        public void onRefreshFail(int type, boolean instant, Object tag) {
            if (mStk != null) {
                mStk.setTimeout(true);
            }

            handleRefreshError(type, instant);
        }

        @Override
        public void onRefreshSuccess(int type, boolean instant, Object response) {
            // A response that arrives after onDestroy is discarded.
            if (isExit) {
                return;
            }

            if (type == MSG_GETDATA) {

                try {
                    if (response instanceof JSONObject) {
                        // A response that is not a JSONObject, or any exception below, falls
                        // through to handleRefreshError instead of the return.
                        mStk.parse((JSONObject) response);
                        // The update state mirrors the sound flag after every successful parse.
                        mStk.setUpdateState(isSound());


                        if (isSound()) {
                            if (DEBUG) Log.d("", "  語音是開的!");
                            try {
                                if (getSoundPlayV3() != null) {
                                    if (DEBUG)
                                        Log.d("", "  語音執行緒存在!");

                                    // Restarts the sound thread when checkThread reports it is not
                                    // running; failures here are logged and do not stop the
                                    // update.
                                    if (!getSoundPlayV3().checkThread()) {
                                        if (DEBUG)
                                            Log.d("", "  語音執行緒掛了! 需重新啟動");

                                        getSoundPlayV3().start();
                                    }

                                } else {
                                    if (DEBUG)
                                        Log.d("", "  語音執行緒不存在!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (DEBUG)
                                Log.d("", "  語音是關的!");
                        }

                        List<WidgetSTKData> list = new ArrayList<WidgetSTKData>();
                        list.add(mStk);
                        // The player gets the fresh data whether or not sound is on.
                        getSoundPlayV3().setData(list);

                        if (DEBUG)
                            Log.d("", "  MSG_GETDATA  mSTK.getNextTradeTime() =  " + mStk.getNextTradeTime());
                        // A positive next trade time means the widget is closed until then, so the
                        // pending opening alarm is cancelled before checkTradeTime may set a new
                        // one for that time.
                        if (mStk.getNextTradeTime() > 0) {
                            WidgetHelper.cancelAlarmOpening(StkQuoteUpdater.this,
                                    appWidgetId, appWidgetType);
                        }

                        if (!mStk.checkTradeTime(StkQuoteUpdater.this)) {
                            // Current stock market was closed.
                            WidgetHelper.Log("StockQuoteUpdater "
                                    + "SLEEP "
                                    + mStk.getNextTradeMinutes()
                                    + " minutes "
                                    + "appWidgetId="
                                    + appWidgetId
                                    + " "
                                    + "appWidgetType="
                                    + appWidgetType
                                    + " tradeTimeInfo=["
                                    + mStk.getTradeTimeInfo()
                                    + "]");
                            WidgetHelper.setAlarmOpening(StkQuoteUpdater.this,
                                    appWidgetId, appWidgetType,
                                    mStk.getNextTradeTime());
                        }

                        // Chart widgets fetch a new image only when both the data changed and the
                        // chart needs changing; otherwise, and for type 2, they go straight to
                        // redraw. The instant flag picks the instant message kinds so that path
                        // schedules no next fetch.
                        if (appWidgetType == -3
                                || appWidgetType == 3) {
                            if (mStk.isDataChanged()
                                    && mStk.isChartNeedChanged()) {
                                mHandler.sendMessage(mHandler
                                        .obtainMessage(
                                                instant ? MSG_INSTANT_GETCHART
                                                        : MSG_GETCHART,
                                                appWidgetId));
                            } else {
                                mHandler.sendMessage(mHandler
                                        .obtainMessage(
                                                instant ? MSG_INSTANT_UPDATE
                                                        : MSG_UPDATE,
                                                appWidgetId));
                            }
                        } else if (appWidgetType == 2) {
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    instant ? MSG_INSTANT_UPDATE : MSG_UPDATE,
                                    appWidgetId));
                        }

                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                handleRefreshError(type, instant);
            } else if (type == MSG_GETCHART) {
                try {
                    // Only a Bitmap response is stored; anything else, or a failure while storing
                    // it, goes to the error path.
                    if (response instanceof Bitmap) {
                        mStk.setChartBitmap((Bitmap) response);

                        mHandler.sendMessage(mHandler.obtainMessage(
                                instant ? MSG_INSTANT_UPDATE : MSG_UPDATE,
                                appWidgetId));

                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                handleRefreshError(type, instant);
            }
        }

        /**
         * Handled like a failure: the data is marked timed out, then handleRefreshError redraws
         * and, where the path is periodic, schedules a retry.
         */
        @Override
        public void onRefreshTimeout(int type, boolean instant, String command,
                                     long time) {
            WidgetHelper.Log("StockQuoteUpdater " + "RefreshAction.onRefreshTimeout appWidgetId=" + appWidgetId + " appWidgetType=" + appWidgetType + " command=" + command);

            if (mStk != null) {
                mStk.setTimeout(true);
            }

            handleRefreshError(type, instant);
        }

        /**
         * When the screen turns on with Config.widgetManualRefresh true, an instant fetch is
         * posted for this widget; screen off only records the state.
         */
        public void onScreenAction(boolean bScreenON) {
            if (bScreenON) {
                mSkipTimes = 1;
                if (Config.widgetManualRefresh && mSkipTimes > 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(
                            MSG_INSTANT_GETDATA, appWidgetId));
                    mSkipTimes = 0;
                }
            }
            mScreenON = bScreenON;
        }


        /**
         * Always reports true once the request is queued; the result arrives later through the
         * callbacks.
         */
        public boolean refreshChart(boolean instant) {
            loadChart(instant);

            return true;
        }

        /**
         * Returns true only when it queued a request. No fetch is due when the data was already
         * loaded, the next trade time is positive and sound is off; then it returns false and
         * schedules nothing, so the cycle waits for an alarm or intent. Example:
         * widgetManualRefresh true, sound off, data loaded, next trade time 0: MSG_GETDATA is
         * posted again after widgetRate and false is returned, so no loading state is drawn.
         */
        public boolean refreshData() {
            if (!createStk()) {
                return false;
            }
            boolean load = false;

            if (mStk.isFirstTime() || mStk.getNextTradeTime() <= 0 || sound) {
                load = true;
            }

            if (load) {
                // The first load always fetches, whatever the config or sound state.
                if (mStk.isFirstTime()) {
                    loadStockInfo(false);
                } else if (Config.widgetManualRefresh) {
                    if (!sound) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(
                                MSG_GETDATA, appWidgetId), Config.widgetRate);

                        return false;
                    } else {
                        // Build.VERSION.SDK is the API level as a string; from API 21 the fetch
                        // runs without any check, while older systems fetch only when
                        // StockAppInfo.isHome is true and otherwise retry after widgetRate.
                        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 21) {
                            loadStockInfo(false);
                        } else {
                            if (!StockAppInfo
                                    .isHome(StkQuoteUpdater.this)) {
                                mHandler.sendMessageDelayed(
                                        mHandler.obtainMessage(MSG_GETDATA,
                                                appWidgetId),
                                        Config.widgetRate);

                                return false;
                            }
                            loadStockInfo(false);
                        }
                    }

                } else {

                    // Same API split as the sound branch above; the foreground check here only
                    // feeds the debug log.
                    if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 21) {
                        if (DEBUG)
                            Log.d("", "PageHelper.isAppOnForeground " + StockAppInfo.isAppOnForeground(StkQuoteUpdater.this));

                        loadStockInfo(false);
                    } else {
                        if (DEBUG)
                            Log.d("", "PageHelper.isHome " + StockAppInfo.isHome(StkQuoteUpdater.this));

                        if (!StockAppInfo.isHome(StkQuoteUpdater.this)) {
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(
                                    MSG_GETDATA, appWidgetId), Config.widgetRate);

                            return false;
                        }
                        loadStockInfo(false);

                    }

                }
            }

            return load;
        }

        /**
         * No effect until the first createStk has built the stock data.
         */
        public void setOpening() {
            if (mStk != null) {
                mStk.setOpening();
            }
        }

        public void setSound(boolean bSound) {
            sound = bSound;

        }

        public void setSoundPlayV3(SoundPlayV3 soundPlayV3) {
            this.soundPlayV3 = soundPlayV3;
        }
    }

    /**
     * Returns the service itself; onCreate uses it for the package name in the settings intent.
     */
    protected Context getServiceContext() {
        return this;
    }

}
