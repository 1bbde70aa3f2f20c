/*
 * Each FCM data message is turned into a MAIL bundle built from its data fields. If PushMessageV2
 * accepts it, the bundle goes either to the in-app NOTIFICATION_RECEIVER observers or to a system
 * notification that opens MyDrateto. Only the data map is read.
 */
package com.dorteren;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drateto.function.ObserverCenter;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.PushMessageV2;
import com.drateto.network.Logger;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;

public class FirebaseMessageReceiveService extends FirebaseMessagingService {

    /**
     * The tag comes from the Firebase base class, so log lines carry that class's name.
     */
    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The payload values are logged only when Logger.level is above zero.
        if (Logger.level > 0) {
            Log.d(TAG, " ## onMessageReceived = " + message.getFrom());
            for (String key : message.getData().keySet()) {
                Log.e(TAG, " ## fcm data:" + message.getData().get(key));
            }
        }
        String sn = message.getData().get("msgid");
        String messageString = message.getData().get("message");
        String type = message.getData().get("msgtype");
        String itemCode = message.getData().get("stkid");
        String date = message.getData().get("ctime");
        String time = message.getData().get("time");
        String login = message.getData().get("login");

        // A message with no login field counts as requiring login. Only the exact value "Y" sets
        // LOGIN to true, so "N" or "y" gives false.
        if (login == null) {
            login = "Y";
        }

        Bundle mailBundle = new Bundle();
        mailBundle.putString("MESSAGE_TYPE", "MAIL");
        mailBundle.putString("SN", sn);
        mailBundle.putString("ITEM_CODE", itemCode);
        mailBundle.putString("MESSAGE", messageString);
        mailBundle.putString("TYPE", type);
        mailBundle.putString("DATE", date);
        mailBundle.putBoolean("LOGIN", login.equals("Y"));

        // When executePushMessage returns false, the message is dropped and nothing is notified.
        if (PushMessageV2.executePushMessage(this, mailBundle)) {
            ObserverCenter observer = AppInfo.observer;
            EnumSet.ObserverType observerType = EnumSet.ObserverType.NOTIFICATION_RECEIVER;
            // In-app observers get the message only while the app is in front and an observer is
            // registered. Otherwise a system notification opens MyDrateto.
            if (observer.getObserverSize(observerType) != 0 && CommonInfo.isFront) {
                // EventType is added only on the observer path, so the notification path gets the
                // bundle without it.
                mailBundle.putString("EventType", "CheckCustomList");
                AppInfo.observer.notifyObserver(observerType, mailBundle, null);
            } else {
                Intent intent = new Intent(this, MyDrateto.class);
                PushMessageV2.sendNotification(this, intent, mailBundle);
            }
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }
}
