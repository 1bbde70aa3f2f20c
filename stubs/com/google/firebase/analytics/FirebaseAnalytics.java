// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): nothing is sent
// anywhere; one instance per process. Not the real library.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
