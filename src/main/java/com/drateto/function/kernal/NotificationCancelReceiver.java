/*
 * Handles broadcasts with action ACTION_FROM_MTK according to their EventType extra.
 * CancelAlertData deletes one saved push entry, matched by SN, from the list stored under
 * ITEM_CODE in AppInfo.info's PUSH_DATA bundle. Then, while the app is in front and
 * NOTIFICATION_RECEIVER observers exist, it sends them a CheckCustomList2 event. cancel_notify
 * cancels the system notification whose id is in the Cancel_notify extra. Any exception in either
 * branch is swallowed.
 */
package com.drateto.function.kernal;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drateto.function.ObserverCenter;
import com.drateto.function.object.AppInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;

import java.util.ArrayList;

public class NotificationCancelReceiver extends BroadcastReceiver {
	public static final String MY_ACTION = "ACTION_FROM_MTK";

	private final boolean DEBUG = false;
	private final String TAG = NotificationCancelReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !intent.getAction().equals(MY_ACTION)){
			return;
		}

		Bundle info = intent.getExtras();
		if (info == null)
			return;

		String eventType = info.getString("EventType");

		if (eventType != null) {
			if (eventType.equals("CancelAlertData")) {
				try {
					Bundle pushData = AppInfo.info.getBundle("PUSH_DATA");

					String code = info.getString("ITEM_CODE");
					if (pushData.containsKey(code)) {
						ArrayList<Bundle> saveData = pushData
								.getParcelableArrayList(code);
						int size = saveData.size();
						String sn = info.getString("SN");
						// Only the first entry with a matching SN is removed; the loop stops right
						// after, so the shifted indexes are never read.
						for (int i = 0; i < size; i++) {
							Bundle b = saveData.get(i);
							if (b.getString("SN").equals(sn)) {
								saveData.remove(i);
								break;
							}
						}
					}
					// Observers are notified even when ITEM_CODE had no saved list.
					Bundle b = new Bundle();
					b.putString("EventType", "CheckCustomList2");
					ObserverCenter observer = AppInfo.observer;
					if (observer.getObserverSize(EnumSet.ObserverType.NOTIFICATION_RECEIVER) != 0 && CommonInfo.isFront) {
						AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_RECEIVER, b, null);
					}
				} catch (Exception e) {
					// ignored
				}
			}
			else if(eventType.equals("cancel_notify")) {
				try {
					// A missing extra gives id 0, which is then cancelled.
					int notifyId = intent.getIntExtra("Cancel_notify", 0);
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(notifyId);
				} catch(Exception e) {
					// ignored
				}
			}
		}
	}
}
