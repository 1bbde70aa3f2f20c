/*
 * Serves the rows of a stock-quote widget list. On API 26 and later it first runs itself in the
 * foreground with a silent channel notification. Each factory belongs to one widget id and
 * registers a receiver for "PassSTKDataMTK" broadcasts. On each broadcast the receiver replaces,
 * under the factory's lock, its snapshot of stock rows and display flags. getCount and getViewAt
 * read that snapshot under the same lock. They build one row per stock, plus an optional trailing
 * row that shows the update time and triggers an immediate refresh. Each stock row carries a
 * fill-in intent with every stock as JSON and the tapped position.
 */
package com.drateto.appwidget;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.drateto.appwidget.object.StockAppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyMTKWidgetService extends RemoteViewsService {
    private static final String TAG = "MyMTKWidgetService";
    private static final boolean DB = false;
    protected Context getServiceContext() {
        return this;
    }
    private static void log(String msg) {
        if (DB ) {
            Log.v(TAG, msg);
        }
    }
    // Largest cell count whose minimum height, less a 30px margin, stays below the given size
    private static int getCellsForSize(Context context, int size) {
        // Starts at 2 and steps down once at the end, so the result is never below 1. With a 70px
        // cell and a size of 300, n climbs to 5 (320 is not below 300) and 4 is returned. With a
        // size of 50 the loop never runs and 1 is returned.
        int n = 2;
        while (context.getResources().getDimensionPixelSize(R.dimen.appwidget_one_cell_minheight) * n - 30 < size) {
            ++n;
        }
        --n;
        return n;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = null;
            // IMPORTANCE_NONE keeps the channel silent and out of sight. The notification only
            // exists so the service can run in the foreground.
            mChannel = new NotificationChannel(
                    "WidgetChannelBackground",
                    "背景程式執行通知",
                    NotificationManager.IMPORTANCE_NONE);
            mNotificationManager.createNotificationChannel(mChannel);
            Notification.Builder mBuilder = new Notification.Builder(this, mChannel.getId())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.new_icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("點此前往關閉通知")
                    .setOngoing(true);
            // The settings shortcut is added only when this package is not among the enabled
            // notification listeners. It opens the system settings page for this specific channel.
            if(!isNotificationListenerServiceEnabled(this)){
                Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getServiceContext().getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, mChannel.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                mBuilder.addAction(0, "前往設定", pendingIntent);
                mBuilder.setContentIntent(pendingIntent);
            }
            Notification notification =  mBuilder.build();
            // Promotes the service to the foreground with notification id 1, using the
            // notification built above.
            startForeground(1, notification);
        }
    }
    private static boolean isNotificationListenerServiceEnabled(Context context){
        String pkgName = context.getPackageName();
        // Compares package names only, not a particular listener component.
        Set<String> enabledListeners = NotificationManagerCompat.getEnabledListenerPackages(context);
        return enabledListeners.contains(pkgName);
    }
    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each call makes a new factory that reads its widget id from this intent and uses the
        // application context.
        return new MyWidgetFactory(this.getApplicationContext(), intent);
    }
    public static class MyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
        private Context mContext;
        private BroadcastReceiver mIntentListener;
        public int Widget_Type;
        public int appWidgetId;
        /**
         * Starts empty, so before the first broadcast getCount returns 0, or 1 when the footer
         * flag is set.
         */
        public WidgetSTKData[] WidgetSTKDatas = new WidgetSTKData[0];
        public String updateTime;
        public Boolean showLine;
        public String groupPos;
        public boolean showProgress = false;
        public boolean listViewUpdateShow = false;
        private int mColumnNameWidth;
        private int mLongColumnNameWidth;
        /**
         * arr, obj and arrobj cache the JSON list that is handed to the detail activity. arrobj
         * being null tells the MTK path to rebuild the list.
         */
        public  JSONArray arr = new JSONArray();
        public  JSONObject obj;
        public  JSONObject arrobj = null;
        public MyWidgetFactory(Context context, Intent intent) {
            mContext = context;
            // Requires the intent to carry extras. A missing widget id reads as 0 and will then
            // match only broadcasts for id 0.
            appWidgetId =   intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            setupIntentListener();
            // The name column is a fifth of the width and the long-name column a third, so a width
            // of 1000 gives 200 and 333.
            mColumnNameWidth = (int) (StockAppInfo.getWidth(mContext) / 5.0F);
            mLongColumnNameWidth = (int) (StockAppInfo.getWidth(mContext) / 3.0F);
        }
        private void setupIntentListener() {
            // The null check stops the receiver from being registered twice, and teardown clears
            // it so registering can happen again.
            if (mIntentListener == null) {
                mIntentListener = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Bundle b = null;
                        try {
                            b = intent.getBundleExtra("WidgetBundle");
                        } catch (Exception e) {
                        }
                        if (b != null) {
                            int _appWidgetId = b.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                            // Broadcasts reach every factory, so each one ignores bundles meant
                            // for other widget ids.
                            if(appWidgetId == _appWidgetId) {
                              // Locks on the same monitor as the synchronized getCount and
                              // getViewAt, so a row is never built from a half-replaced snapshot.
                              synchronized (MyWidgetFactory.this) {
                                Parcelable[] STKDatas = b.getParcelableArray("WidgetSTKDatas");
                                showLine=b.getBoolean("showLine");
                                updateTime = b.getString("updateTime");
                                Widget_Type = b.getInt("Widget_Type");
                                groupPos=b.getString("groupPos");
                                showProgress = b.getBoolean("showProgress");
                                listViewUpdateShow = b.getBoolean("listViewUpdateShow");
                                WidgetSTKDatas = new WidgetSTKData[STKDatas.length];
                                System.arraycopy(STKDatas, 0, WidgetSTKDatas, 0, STKDatas.length);
                                // Clears the cached JSON list so the next MTK row rebuilds it from
                                // the new data.
                                arrobj = null;
                              }
                            }
                        }
                    }
                };
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("PassSTKDataMTK");
                // Not exported, so broadcasts from other apps are not delivered to this receiver.
                mContext.registerReceiver(mIntentListener, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            }
        }
        private void teardownIntentListener() {
            if (mIntentListener != null) {
                mContext.unregisterReceiver(mIntentListener);
                mIntentListener = null;
            }
        }
        @Override
        public void onCreate() {
        }
        @Override
        public void onDestroy() {
            // Unregisters the receiver bound to the application context, which would otherwise
            // stay registered after the factory is gone.
            teardownIntentListener();
        }

        @Override
        public synchronized int getCount() {
            int count = WidgetSTKDatas.length;
            if(listViewUpdateShow){
                // The extra slot is the footer row. With 5 stocks and the flag set the count is 6,
                // and index 5 is the footer.
                count +=1;
            }
            return count;
        }
        @Override
        public synchronized RemoteViews getViewAt(int position) {
            // Positions outside the current count yield null. The count can shrink when a
            // broadcast arrives between list calls.
            if (position < 0 || position >= getCount()) {
                return null;
            }
            RemoteViews row = new RemoteViews(
                    this.mContext.getPackageName(), R.layout.listview_all_content);
            // Stock rows and the footer share one layout, and only one of its two sections is made
            // visible.
            if (position < WidgetSTKDatas.length) {
                row.setViewVisibility(R.id.more_up, View.VISIBLE);
                row.setViewVisibility(R.id.more_down, View.GONE);
            }
            else {
                row.setViewVisibility(R.id.more_up, View.GONE);
                row.setViewVisibility(R.id.more_down, View.VISIBLE);
                // While a refresh is in progress the footer shows a spinner in place of the
                // refresh icon.
                if(showProgress){
                    row.setViewVisibility(R.id.more_progressBar1, View.VISIBLE);
                    row.setViewVisibility(R.id.more_refresh, View.GONE);
                }else{
                    row.setViewVisibility(R.id.more_progressBar1, View.GONE);
                    row.setViewVisibility(R.id.more_refresh, View.VISIBLE);
                }
                row.setTextViewText(R.id.more_updatetime, updateTime);
                PendingIntent pendingIntent = WidgetHelper.getInstantUpdateIntent(mContext, appWidgetId,Widget_Type);
                row.setOnClickPendingIntent(R.id.more_row_layout,  pendingIntent);
                // The footer returns early, so none of the stock-row code below runs for it.
                return row;
            }
            try {
                if (WidgetSTKDatas[position] == null) {
                    // A null entry still returns a row, with the stock section visible but no data
                    // set.
                    return row;
                }
                // The market check is passed to each colour getter below.
                final boolean isTw = WidgetMarketTT.getInstance(this.mContext).isTwStock(WidgetSTKDatas[position]);
                try {
                    int NameColor = WidgetSTKDatas[position].getNameColor();
                    String[] stkname = StockAppInfo.getStkName2(WidgetSTKDatas[position].getName(),WidgetSTKDatas[position].getMID(),WidgetSTKDatas[position]);
                    // When no split name is returned, the plain name is drawn in the normal column
                    // width.
                    if(stkname== null) {
                        StockAppInfo.setAutoText(row, WidgetSTKDatas[position].getName(), mColumnNameWidth
                                , mContext.getResources().getDimensionPixelSize(R.dimen.appwidget_group_stk_item_name_text_size), NameColor);
                    } else{
                        // A name part longer than 6 characters gets the wider column. If the cell
                        // count computed from the widget width exceeds 6, it gets three fifths of
                        // that column: with a width of 1000 that is 333 * 3 / 5 = 199.
                        if(stkname[0].length() > 6 || stkname[1].length() > 6) {
                            if (MyMTKWidgetService.getCellsForSize(mContext, (int) StockAppInfo.getWidth(mContext)) > 6) {
                                StockAppInfo.setLongAutoText(row, stkname, mLongColumnNameWidth * 3 / 5
                                        , mContext.getResources().getDimensionPixelSize(R.dimen.appwidget_group_stk_item_name_text_size), NameColor);
                            } else {
                                StockAppInfo.setLongAutoText(row, stkname, mLongColumnNameWidth
                                        , mContext.getResources().getDimensionPixelSize(R.dimen.appwidget_group_stk_item_name_text_size), NameColor);
                            }
                        }else{
                            StockAppInfo.setLongAutoText(row, stkname, mColumnNameWidth
                                    , mContext.getResources().getDimensionPixelSize(R.dimen.appwidget_group_stk_item_name_text_size), NameColor);
                        }
                    }
                    row.setTextColor(R.id.updatetime, NameColor);
                    row.setTextColor(R.id.time, NameColor);
                    row.setTextViewText(R.id.time, WidgetSTKDatas[position].getUpdateTime());
                    int PriceColor = WidgetSTKDatas[position].getPriceColor(isTw);
                    row.setTextColor(R.id.price, PriceColor);
                    row.setTextViewText(R.id.price, WidgetSTKDatas[position].getPrice());
                    int ColorID = WidgetSTKDatas[position].getPriceBKColor(isTw);
                    // The price background is set only when WidgetHelper reports the platform
                    // version as supported.
                    if (WidgetHelper.isSDKVersionSupported()) row.setInt(R.id.price, "setBackgroundColor", ColorID);
                    int ChangePriceColor = WidgetSTKDatas[position].getChangeColor(isTw);
                    row.setTextColor(R.id.price_change, ChangePriceColor);
                    row.setTextViewText(R.id.price_change, WidgetSTKDatas[position].getChange());
                    row.setTextColor(R.id.price_change_percent, ChangePriceColor);
                    row.setTextViewText(R.id.price_change_percent, WidgetSTKDatas[position].getChangePercent());
                    // The line markers need both the widget-wide flag and the row's own flag.
                    // Clearing the row's flag makes them show for one render only, until new data
                    // sets it again.
                    if (showLine && WidgetSTKDatas[position].isShowLine()) {
                        row.setViewVisibility(R.id.price_change_line_01, View.VISIBLE);
                        row.setViewVisibility(R.id.price_change_line_02, View.VISIBLE);
                        row.setViewVisibility(R.id.price_change_line_03, View.VISIBLE);
                        WidgetSTKDatas[position].setShowLine(false);
                    }
                    else {
                        row.setViewVisibility(R.id.price_change_line_01, View.INVISIBLE);
                        row.setViewVisibility(R.id.price_change_line_02, View.INVISIBLE);
                        row.setViewVisibility(R.id.price_change_line_03, View.INVISIBLE);
                    }
                    // A resource flag picks between the two ways of building the detail list and
                    // choosing the target activity.
                    boolean Ismtk = this.mContext.getResources().getBoolean(R.bool.IsMTKWidget);
                    if(!Ismtk) {
                        if (WidgetSTKDatas.length > 0) {
                            // This path rebuilds the whole list on every row request. obj is
                            // reassigned in each pass and ends up holding every parsed entry.
                            this.arr = new JSONArray();
                            for (int i = 0; i < WidgetSTKDatas.length; ++i) {
                                try {
                                    this.arrobj = new JSONObject(WidgetSTKDatas[i].getJsonObject().optString("stk"));
                                    // If an entry fails to parse its index is skipped, and a later
                                    // put pads the gap with null.
                                    this.arr.put(i, this.arrobj);
                                    this.obj = new JSONObject();
                                    this.obj.put("stk", this.arr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        Intent fillInIntent = new Intent();
                        // The target activity is the package name plus ".STKDetailActivity". The
                        // full list and the tapped position let that screen open at this stock.
                        fillInIntent.setClassName(this.mContext.getPackageName(), this.mContext.getPackageName() + ".STKDetailActivity");
                        Bundle extras = new Bundle();
                        extras.putString("stkData", this.obj.toString());
                        extras.putInt("position", position);
                        extras.putInt("checkVersion", 1);
                        fillInIntent.putExtras(extras);
                        fillInIntent.putExtra("WidgetTime", System.currentTimeMillis());
                        // A fill-in intent only takes effect when merged with a pending intent
                        // template set on the list view.
                        row.setOnClickFillInIntent(R.id.stkgroup_row, fillInIntent);
                    }else {
                        // The stock list is built once and reused while arrobj is set
                        if (WidgetSTKDatas.length > 0) {
                            // Once arrobj is set the cached obj is reused until a broadcast
                            // replaces the data.
                            if (this.arrobj == null) {
                                this.arr = new JSONArray();
                                for (int i = 0; i < WidgetSTKDatas.length; ++i) {
                                    try {
                                        if (WidgetSTKDatas[i].getJsonObject() != null) {
                                            if (WidgetSTKDatas[i].getJsonObject().optString("stk").length() > 0) {
                                                // Uses the stored "stk" JSON when it is non-empty.
                                                this.arrobj = new JSONObject(WidgetSTKDatas[i].getJsonObject().optString("stk"));
                                            } else {
                                                // Without stored JSON the entry becomes a minimal
                                                // object keyed by the name, such as {"sid":"2330"}
                                                // for the name 2330.
                                                String obj = "{\"sid\":\"" + WidgetSTKDatas[i].getName() + "\"}";
                                                this.arrobj = new JSONObject(obj);
                                            }
                                        } else {
                                            String obj = "{\"sid\":\"" + WidgetSTKDatas[i].getName() + "\"}";
                                            this.arrobj = new JSONObject(obj);
                                        }
                                        this.arr.put(i, this.arrobj);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                this.obj = new JSONObject();
                                this.obj.put("stk", this.arr);
                            }
                        }
                        Intent fillInIntent = new Intent();
                        // Here the activity class name comes from the app_activity string resource
                        // and not from a fixed name.
                        fillInIntent.setClassName(this.mContext.getPackageName(), this.mContext.getPackageName() + "." + this.mContext.getString(R.string.app_activity));
                        Bundle extras = new Bundle();
                        extras.putString("stkData", this.obj.toString());
                        extras.putInt("position", position);
                        extras.putInt("checkVersion", 1);
                        fillInIntent.putExtras(extras);
                        fillInIntent.putExtra("WidgetTime", System.currentTimeMillis());
                        row.setOnClickFillInIntent(R.id.stkgroup_row, fillInIntent);
                    }
                } catch (Exception e) {
                    // Any failure leaves the row partly filled, and the row is still returned
                    // below.
                    e.printStackTrace();
                    Log.d(" Crash Exception ", " view is null?  " + (row == null));
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return row;
        }
        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host use its default loading view.
            return null;
        }
        @Override
        public int getViewTypeCount() {
            // Stock rows and the footer are both built from listview_all_content, so one view type
            // is enough.
            return 1;
        }
        @Override
        public long getItemId(int position) {
            // Ids are list positions, which hasStableIds declares stable.
            return position;
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }
        @Override
        public void onDataSetChanged() {
        }
    }
}
