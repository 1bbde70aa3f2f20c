/*
 * Routes incoming push messages either to in-app observers or to system notifications.
 * receiveGCMMessage accepts only the RECEIVE action with a msgid extra. It sends msgid "CHANNEL"
 * to the official-account path and every other msgid to the alert path. Each path notifies
 * NOTIFICATION_RECEIVER observers through AppInfo.observer when at least one is registered and
 * CommonInfo.isFront is set; otherwise it posts a notification that opens the given activity
 * class. Alert messages first go through PushMessageV2.executePushMessage and are dropped when it
 * returns false.
 */
package com.drateto.function.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.drateto.function.ObserverCenter;
import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;

public class GCMUtility {
	
	public static final String MSG_ID_OFFICIAL_ACCOUNT = "CHANNEL";
	
	/**
	 * Copies the push extras into a bundle under the keys PushMessageV2 reads, e.g. msgid becomes
	 * SN and stkid becomes ITEM_CODE.
	 */
	private static void doAlertNotification(Context context, Intent intent, Class<?> cls) {
		String msgid, message, msgtype, stkid, ctime, time, login;
		msgid = intent.getStringExtra("msgid");
		message = intent.getStringExtra("message");
		msgtype = intent.getStringExtra("msgtype");
		stkid = intent.getStringExtra("stkid");
		ctime = intent.getStringExtra("ctime");
		time = intent.getStringExtra("time");
		login = intent.getStringExtra("login");
		// A missing login extra counts as logged in, so LOGIN is true unless the extra holds
		// something other than "Y".
		if (login == null) {
			login = "Y";
		}

		Bundle extras = new Bundle();
		extras.putString("MESSAGE_TYPE", "MAIL");
		extras.putString("SN", msgid);
		extras.putString("ITEM_CODE", stkid);
		extras.putString("MESSAGE", message);
		extras.putString("TYPE", msgtype);
		extras.putString("DATE", ctime);
		extras.putBoolean("LOGIN", login.equals("Y"));
		if (PushMessageV2.executePushMessage(context, extras)) {
			ObserverCenter observer = AppInfo.observer;
			if ((observer.getObserverSize(EnumSet.ObserverType.NOTIFICATION_RECEIVER) != 0) &&
				(CommonInfo.isFront)) {
				// Observers get the bundle with EventType added; the notification branch passes it
				// to sendNotification without EventType.
				extras.putString("EventType", "CheckCustomList");
				AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_RECEIVER, extras, null);
				
			} else {
				Intent intent2 = new Intent(context, cls);
				PushMessageV2.sendNotification(context, intent2, extras);
			}
		}
	}
	
	private static void doOfficialAccountNotification(Context context, Intent intent, Class<?> cls) {
		ObserverCenter observer = AppInfo.observer;
		// Observers get the raw channel, message and time only while the app is in front;
		// otherwise a system notification is posted instead.
		if ((observer.getObserverSize(EnumSet.ObserverType.NOTIFICATION_RECEIVER) != 0) && 
			CommonInfo.isFront) {
			Bundle extras = new Bundle();
			extras.putString("EventType", "OfficialAccountNotification");
			extras.putString("Channel", intent.getStringExtra("channel"));
			extras.putString("Message", intent.getStringExtra("message"));
			extras.putString("Time", intent.getStringExtra("time"));
			AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_RECEIVER, extras, null);
		} else {
			sendOfficialAccountNotification(context, intent, cls);
		}
	}
	
	public static void receiveGCMMessage(Context context, Intent intent, Class<?> cls) {
		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			if (intent.hasExtra("msgid")) {
				String msgid = intent.getStringExtra("msgid");
				// The comparison ignores case, so "channel" also selects the official-account
				// path.
				if (msgid.equalsIgnoreCase(MSG_ID_OFFICIAL_ACCOUNT)) {
					doOfficialAccountNotification(context, intent, cls);
				} else {
					doAlertNotification(context, intent, cls);
				}
			}
		}
    }
	
	private static void sendOfficialAccountNotification(
			Context context, Intent srcIntent, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		NotificationManagerCompat notificationManager = 
				NotificationManagerCompat.from(context);
		int appIconId;
		
		Bundle extras = new Bundle();
		extras.putString("EventType", "OfficialAccount");
		extras.putString("Channel", srcIntent.getStringExtra("channel"));
		intent.putExtras(extras);
		
		// The fixed request code 49 and FLAG_UPDATE_CURRENT reuse one PendingIntent and overwrite
		// its extras, so the Channel it carries is always the latest one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 49, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// The icon depends on the API level; the same check below picks the icon for the custom
		// view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			appIconId = R.drawable.new_ic_alert_icon;
		else
			appIconId = R.drawable.ic_alert_on;
		
		long when = System.currentTimeMillis();
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(appIconId)
		       .setTicker("官方帳號")
		       .setWhen(when)
		       .setContentTitle("官方帳號")
		       .setContentText(srcIntent.getStringExtra("message"))
		       .setContentIntent(pendingIntent)
		       .setAutoCancel(true)
		       .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		
		RemoteViews rv = 
				new RemoteViews(context.getPackageName(), R.layout.notification_alert_v2);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			appIconId = R.drawable.new_icon;
		else
			appIconId = R.drawable.icon;
		
		rv.setImageViewResource(R.id.image_delete_action, appIconId);
		rv.setTextViewText(R.id.text_type, "官方帳號");
		rv.setTextViewText(R.id.text_date, srcIntent.getStringExtra("time"));
		rv.setTextViewText(R.id.text_title, srcIntent.getStringExtra("message"));
		builder.setContent(rv);
		
		// Id 49 is reused, so a newer official-account notification replaces the one still shown.
		notificationManager.notify(
				49, builder.build());
		
	}

}
