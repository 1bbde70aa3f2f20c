/*
 * Builds push-message Bundles, stores them and posts Android notifications for them.
 * parserPushMessage turns a raw ';'-separated string into a Bundle. executePushMessage decides
 * from that Bundle whether to go on: it shows an exit dialog for some system messages and rejects
 * unknown or already-notified mail. addPushData files entries into the shared PUSH_DATA bundle,
 * and sendNotification posts them. State is shared through AppInfo.info: PUSH_DATA holds stored
 * entries, and NOTIFICATION_PUSH_QUEUE holds the Bundles passed to sendNotification with an SN,
 * which executePushMessage reads to drop repeats. Notification ids come from the
 * LastNotificationId preference and cycle through 1 to 47.
 */
package com.drateto.function.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.function.kernal.NotificationCancelReceiver;
import com.drateto.function.object.AppInfo;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

public class PushMessageV2 {

    /**
     * 放入推送訊息，也可以用此方法更新資料
     */
    public static void addPushData(Bundle data) {

        Logger.debug("PushMessageV2.addPushData() == bundle : " + data.toString());

        Bundle pushDatas = null;

        // PUSH_DATA maps each ITEM_CODE to a list of entry Bundles; an empty map is started when
        // none is stored yet.
        if (AppInfo.info.getBundle("PUSH_DATA") == null) {
            pushDatas = new Bundle();
        }
        else {
            pushDatas = AppInfo.info.getBundle("PUSH_DATA");
        }

        Logger.debug("PushMessageV2.addPushData() == pushData : " + pushDatas.toString());

        // Entries are grouped by ITEM_CODE; parserPushMessage sets it to an empty string when the
        // raw message has no seventh field, so such entries share one group.
        String key =  data.getString("ITEM_CODE");
        ArrayList<Bundle> key2BundleList = pushDatas.getParcelableArrayList(key);

        if (key2BundleList == null) {
            key2BundleList = new ArrayList<>();
        }

        // Logging only; this loop has no effect on the result.
        for (Bundle test : key2BundleList) {

            Logger.debug(test.toString());
        }

        int targetIndex = -1;
        Bundle target = null;

        // There is no break, so if several entries share the TYPE the last one is updated; an
        // entry with an empty or missing TYPE is never matched.
        for (int i=0; i<key2BundleList.size(); i++) {

            if (!TextUtils.isEmpty(key2BundleList.get(i).getString("TYPE")) &&
                    key2BundleList.get(i).getString("TYPE").equals(data.getString("TYPE"))) {
                target = key2BundleList.get(i);
                targetIndex = i;
            }
        }

        if (target == null) {
            target = new Bundle();
        }

        // Fields in data overwrite the matched entry's fields, while keys absent from data keep
        // their values from the earlier push.
        target.putAll(data);

        String pushDate = data.getString("DATE");

        // DATE is split by character position as a 14-character string: 0-3 YEAR, 4-5 MONTH, 6-7
        // DAY, 8-9 HOUR, 10-11 MINUTE, 12-13 SECOND.
        try {
            target.putString("YEAR", pushDate.substring(0, 4));
            target.putString("MONTH", pushDate.substring(4, 6));
            target.putString("DAY", pushDate.substring(6, 8));
            target.putString("HOUR", pushDate.substring(8, 10));
            target.putString("MINUTE", pushDate.substring(10, 12));
            target.putString("SECOND", pushDate.substring(12, 14));
        } catch (Exception e) {
            // A null DATE or one shorter than 14 characters throws above; all six fields are then
            // rewritten with zeros, so none keeps a partial value from before the throw.
            target.putString("YEAR", "0000");
            target.putString("MONTH", "00");
            target.putString("DAY", "00");
            target.putString("HOUR", "00");
            target.putString("MINUTE", "00");
            target.putString("SECOND", "00");
        }

        // Copies the split date fields and any merged older keys back into the caller's Bundle, so
        // the caller sees the same form that is stored.
        data.putAll(target);

        if (targetIndex == -1) {
            key2BundleList.add(target);
        }
        else {
            key2BundleList.set(targetIndex, target);
        }

        // Writes the updated list back under its ITEM_CODE, then re-stores the map so a newly
        // created one is kept in AppInfo.info.
        pushDatas.putSerializable(key, key2BundleList);

        AppInfo.info.putBundle("PUSH_DATA", pushDatas);
    }

    /**
     * 是否執行推波訊息
     */
    public static boolean executePushMessage(Context context, Bundle pushMessage) {

        // True tells the caller to go on with the message; false means drop it.
        if (pushMessage == null) {
            return false;
        }

        String msgType = pushMessage.getString("MESSAGE_TYPE");
        msgType = (msgType == null) ? "" : msgType;

        // SYS messages always return true; the dialog below is a side effect only when MESSAGE is
        // non-empty and CLOSE_APP is set.
        if (msgType.equals("SYS")) {
            // 系統廣播的訊息

            String msg = pushMessage.getString("MESSAGE");

            if (msg != null && !msg.equals("")) {

                boolean submitClose = pushMessage.getBoolean("CLOSE_APP");

                if (submitClose) {
                    //系統訊息需要結束系統

                    Bundle bundle = new Bundle();

                    bundle.putString("message", msg);
                    bundle.putString("positive", CommonUtility.getMessageProperties(context).getProperty("EXIT_PROGRAM", ""));

                    // The positive button ends the whole process with System.exit(0).
                    DialogUtility.showNormalAlertDialog(context, bundle, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            System.exit(0);
                        }
                    });
                }
            }
        }
        else if (msgType.equals("MAIL")) {
            // 推波的訊息

            String type = pushMessage.getString("TYPE");

            // Mail types not accepted by PushConfigure are rejected before the duplicate check.
            boolean isValidPush = PushConfigure.getInstance().checkPushType(type);

            if (!isValidPush) {
                return false;
            }
            else {

                ArrayList<Bundle> tempQueue = AppInfo.info.getParcelableArrayList("NOTIFICATION_PUSH_QUEUE");

                tempQueue = (tempQueue == null) ? (new ArrayList<Bundle>()) : tempQueue;

                String tempSn = pushMessage.getString("SN");

                // A matching SN means sendNotification already posted this message. Entries only
                // enter the queue with a non-null SN, so getString here is not null.
                for (Bundle data : tempQueue) {

                    if (data.getString("SN").equals(tempSn)) {

                        return false;
                    }
                }
            }
        }

        // Types other than SYS and MAIL, including a missing type, also pass.
        return true;
    }

    /**
     * 解析推播的訊息
     */
    public static Bundle parserPushMessage(Context context, String pushMessage) {

        Bundle result = new Bundle();

        String msgType = "";

        // Example: "T=SYS;MSG=Hi;PARAM=CY" gives MESSAGE_TYPE SYS, MESSAGE Hi and CLOSE_APP true.
        String[] tempArray = pushMessage.split(";");

        for (String str : tempArray) {

            // Only the first "=" separates key and value, so a value may itself contain "=".
            String[] array = str.split("=", 2);

            // Key matching ignores case; recognised keys read array[1] without a length check, so
            // each must carry '=', and unknown keys are ignored.
            if (array[0].equalsIgnoreCase("T")) {

                msgType = array[1];

                result.putString("MESSAGE_TYPE", array[1]);
            }
            else if (array[0].equalsIgnoreCase("MSG")) {

                // Depends on order: T must come before MSG, otherwise msgType is still empty and
                // the value is parsed as a personal message.
                if (msgType.equalsIgnoreCase("SYS")) {
                    // 系統廣播的訊息

                    result.putString("MESSAGE", array[1]);
                }
                else {
                    // 個人推播的訊息

                    String[] dataArray = array[1].split("@@");

                    // A personal message holds '@@'-separated TYPE, SN, DATE, MESSAGE,
                    // HAS_CONTENT, HAS_RELOAD and an optional ITEM_CODE; the first six are
                    // required, and each flag is true only for exactly "1".
                    result.putString("TYPE", dataArray[0]);
                    result.putString("SN", dataArray[1]);
                    result.putString("DATE", dataArray[2]);
                    result.putString("MESSAGE", dataArray[3]);
                    result.putBoolean("HAS_CONTENT", dataArray[4].equals("1"));
                    result.putBoolean("HAS_RELOAD", dataArray[5].equals("1"));
                    result.putString("ITEM_CODE", (dataArray.length > 6) ? dataArray[6] : "");
                }
            }
            else if (array[0].equalsIgnoreCase("PARAM")) {

                String[] paramArray = array[1].split(",");

                for (String param : paramArray) {

                    // Each parameter is a one-letter code followed by its value, e.g. "CY,RN,G12"
                    // gives CLOSE_APP true, LOGOUT_APP false and GSN "12"; other letters are
                    // skipped, and an empty item would make charAt(0) throw.
                    if (param.charAt(0) == 'C') {
                        result.putBoolean("CLOSE_APP", param.substring(1).equals("Y"));
                    }
                    else if (param.charAt(0) == 'R') {
                        result.putBoolean("LOGOUT_APP", param.substring(1).equals("Y"));
                    }
                    else if (param.charAt(0) == 'G') {
                        result.putString("GSN", param.substring(1, param.length()));
                    }
                }
            }
        }

        return result;
    }

    /**
     * 發送推波通知
     */
    public static void sendNotification(Context context, Intent intent, Bundle data) {

        // 通知過的訊息排入 NOTIFICATION_PUSH_QUEUE，同一序號再來時 executePushMessage 不再通知
        if (data != null && data.getString("SN") != null) {
            ArrayList<Bundle> queue = AppInfo.info.getParcelableArrayList("NOTIFICATION_PUSH_QUEUE");
            queue = (queue == null) ? new ArrayList<Bundle>() : queue;
            queue.add(data);
            AppInfo.info.putParcelableArrayList("NOTIFICATION_PUSH_QUEUE", queue);
        }

        // From Android O a notification needs a channel, so those versions go through
        // sendNotificationV2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            sendNotificationV2(context, intent, data);
        }
        else {

            if (data != null && data.getString("SN") != null) {

                SharePreferenceManager manager = new SharePreferenceManager(context);

                manager.loadPreference();

                // The id is the stored one plus one, with 48 wrapping to 1. The first call gives
                // 0+1=1, a stored 47 gives 1, so the 48th notification reuses id 1 and replaces it
                // if still shown.
                int lastNotificationId = manager.getInt("LastNotificationId", 0) + 1;
                lastNotificationId = (lastNotificationId == 48) ? 1 : lastNotificationId;

                NotificationManagerCompat manager2 = NotificationManagerCompat.from(context);

                int iconId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                        R.drawable.new_ic_alert_icon : R.drawable.ic_alert_on;
                String ticker = Utility.getCATName(context, data.getString("TYPE")) + " " + data.getString("MESSAGE");
                long timeStamp = System.currentTimeMillis();
                Bundle bundle = new Bundle();
                bundle.putAll(data);

                bundle.putString("EventType", "MailDC");

                intent.putExtras(bundle);
                // The id is also the request code, so each slot gets its own PendingIntent, and
                // FLAG_UPDATE_CURRENT refreshes the extras when a slot is reused.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, lastNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                // Title and text are each set twice and the later calls win, so the notification
                // shows the category name as title, MESSAGE as text and the formatted time as
                // subtext.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(iconId).setTicker(ticker)
                        .setWhen(timeStamp).setContentTitle(bundle.getString("MESSAGE"))
                        .setContentText(bundle.getString("DATE") + "\n" + bundle.getString("MESSAGE"))
                        .setContentIntent(pendingIntent).setAutoCancel(true)
                        .setContentText(data.getString("MESSAGE"))
                        .setContentTitle(Utility.getCATName(context, data.getString("TYPE")))
                        .setSubText(Utility.getTIME(data.getString("DATE")))
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

                // Dismissing the notification broadcasts a copy of data tagged CancelAlertData to
                // NotificationCancelReceiver, using the same id as request code.
                Intent cancelIntent = new Intent(context, NotificationCancelReceiver.class);
                Bundle cancelExtras = new Bundle();
                cancelExtras.putAll(data);

                cancelExtras.putString("EventType", "CancelAlertData");

                cancelIntent.putExtras(cancelExtras);
                cancelIntent.setAction("ACTION_FROM_MTK");
                PendingIntent pending_intent = PendingIntent.getBroadcast(context, lastNotificationId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mBuilder.setDeleteIntent(pending_intent);

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_alert_v2);

                views.setImageViewResource(R.id.image_delete_action, R.drawable.icon);
                views.setTextViewText(R.id.text_type, Utility.getCATName(context, data.getString("TYPE")));
                views.setTextViewText(R.id.text_date, Utility.getTIME(data.getString("DATE")));
                views.setTextViewText(R.id.text_title, data.getString("MESSAGE"));

                manager2.notify(lastNotificationId, mBuilder.build());

                // The id is saved after notify so the next call continues the cycle from this one.
                manager.putInt("LastNotificationId", lastNotificationId);
            }
        }
    }

    /**
     * Decoded once, on first use in sendNotificationV2, and reused for later notifications.
     */
    public static Bitmap largeIcon = null;

    /**
     * 發送推波通知
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void sendNotificationV2(Context context, Intent intent, Bundle data) {

        // Uses the same id cycle, PendingIntents and cancel broadcast as the pre-O branch of
        // sendNotification; this method does not add data to NOTIFICATION_PUSH_QUEUE itself.
        if (data != null && data.getString("SN") != null) {

            SharePreferenceManager manager = new SharePreferenceManager(context);

            manager.loadPreference();

            int lastNotificationId = manager.getInt("LastNotificationId", 0) + 1;
            lastNotificationId = (lastNotificationId == 48) ? 1 : lastNotificationId;

            NotificationManager manager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            int iconId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                    R.drawable.new_ic_alert_icon : R.drawable.ic_alert_on;
            String ticker = Utility.getCATName(context, data.getString("TYPE")) + " " + data.getString("MESSAGE");
            long timeStamp = System.currentTimeMillis();
            Bundle bundle = new Bundle();
            bundle.putAll(data);

            bundle.putString("EventType", "MailDC");

            intent.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, lastNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            if (largeIcon == null) {

                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            }

            // The text is the date from Utility.getDATE, a newline, then MESSAGE.
            StringBuffer allText = new StringBuffer();
            allText.append(Utility.getDATE(data.getString("DATE"))).append("\n");
            allText.append(bundle.getString("MESSAGE"));

            Notification.Builder mBuilder = new Notification.Builder(context, "ChannelNotification").setSmallIcon(iconId).setLargeIcon(largeIcon).setTicker(ticker)
                    .setWhen(timeStamp).setContentTitle(Utility.getCATName(context, data.getString("TYPE")))
                    .setContentText(allText.toString())
                    .setContentIntent(pendingIntent).setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

            Intent cancelIntent = new Intent(context, NotificationCancelReceiver.class);
            Bundle cancelExtras = new Bundle();
            cancelExtras.putAll(data);

            cancelExtras.putString("EventType", "CancelAlertData");

            cancelIntent.putExtras(cancelExtras);
            cancelIntent.setAction("ACTION_FROM_MTK");
            PendingIntent pending_intent = PendingIntent.getBroadcast(context, lastNotificationId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setDeleteIntent(pending_intent);

            // Before Q the custom notification_alert_v2 layout replaces the standard content; from
            // Q on, the system template with the title and text set above is used.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_alert_v2);

                int iconId2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                        R.drawable.new_icon : R.drawable.icon;

                views.setImageViewResource(R.id.image_delete_action, iconId2);
                views.setTextViewText(R.id.text_type, Utility.getCATName(context, data.getString("TYPE")));
                views.setTextViewText(R.id.text_date, Utility.getTIME(data.getString("DATE")));
                views.setTextViewText(R.id.text_title, data.getString("MESSAGE"));

                mBuilder.setContent(views);
            }

            // The channel must exist before notify because the builder names ChannelNotification.
            // Creating it on every call is allowed, and for an existing channel Android keeps the
            // importance already in effect.
            NotificationChannel channel = new NotificationChannel("ChannelNotification", "訊息通知",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("手機是否要收到程式所發出之警示訊息通知");
            manager2.createNotificationChannel(channel);

            manager2.notify(lastNotificationId, mBuilder.build());

            manager.putInt("LastNotificationId", lastNotificationId);
        }
    }
}
