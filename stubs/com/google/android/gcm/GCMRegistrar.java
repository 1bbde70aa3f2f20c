// Stand-in for Google Cloud Messaging (com.google.android.gcm.GCMRegistrar): GCM is not reachable
// here, so a registration request stays pending and no registration id is ever delivered; the id
// read back is the one kept in the app's GCM preferences ("" when there is none). Not the real
// library.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    /** The request goes nowhere: no GCM server answers it. */
    public static void register(Context context, String... senderIds) {
    }
}
