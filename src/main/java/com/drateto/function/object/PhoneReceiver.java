/*
 * Broadcast receiver that, on any broadcast other than a new outgoing call, registers a call-state
 * listener with TelephonyManager. Each later call-state change is forwarded to AppInfo.observer as
 * a CALL_CHANGE notification, with the state stored under CALL_STATUS_TYPE. The notification is
 * skipped while that observer is null.
 */
package com.drateto.function.object;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.drateto.function.ObserverCenter;
import com.drateto.variable.object.EnumSet;

public class PhoneReceiver extends BroadcastReceiver {
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Bundle data = new Bundle();
            // The stored int is the TelephonyManager CALL_STATE_ value the framework passes to
            // this callback.
            data.putInt("CALL_STATUS_TYPE", state);
            ObserverCenter observer = AppInfo.observer;
            if (observer != null) {
                observer.notifyObserver(
                        EnumSet.ObserverType.CALL_CHANGE, data,
                        null);
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals(
                Intent.ACTION_NEW_OUTGOING_CALL)) {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
