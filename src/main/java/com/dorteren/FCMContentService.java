package com.dorteren;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.network.Logger;

public class FCMContentService extends FirebaseInstanceIdService {

    private static final String TAG = FCMContentService.class.getSimpleName();


    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when
     * the InstanceID token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // The new token is read right after the refresh call.
        super.onTokenRefresh();
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token is logged only when the logger level is above zero.
        if (Logger.level > 0) {
            Log.d(TAG, " ## refreshedToken = " + refreshedToken);
        }

        // The token is kept in memory for the current process and saved under "FcmRegId" so it
        // lasts across restarts. It may be null if no token is ready yet.
        AppInfo.fcmRegistrationID = refreshedToken;
        SharePreferenceManager manager = new SharePreferenceManager(this);
        manager.loadPreference();
        manager.putString("FcmRegId", AppInfo.fcmRegistrationID);
    }
}
