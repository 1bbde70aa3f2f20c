// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceIdService): started with
// the INSTANCE_ID_EVENT action, it calls onTokenRefresh, as Firebase does when a token is made. Not
// the real library.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
