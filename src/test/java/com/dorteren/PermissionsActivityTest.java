/*
 * Starts PermissionsActivity with Robolectric and reads the permission request that setup left
 * recorded on the shadow. It then grants the same three permissions in the shadow application and
 * passes an all-granted result back through onRequestPermissionsResult with the recorded request
 * code. Finally it expects MyDrateto among the started activities and the screen to be finishing.
 */
package com.dorteren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The permission screen asks for phone state, storage and calls; only once all are granted does it
 * open MyDrateto and close itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    @Test
    public void asksForThePermissionsAndOpensTheAppOnceAllAreGranted() {
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE};
        // assertArrayEquals compares position by position, so the activity has to ask for these
        // permissions in exactly this order.
        assertArrayEquals(asked, request.requestedPermissions);
        // Before any answer arrives the screen must still be open, waiting for the result.
        assertFalse(activity.isFinishing());

        // Granting in the shadow application as well means any later permission check also reports
        // these as held, not only the callback's array.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(request.requestCode, asked, granted);
        // getNextStartedActivity hands back started intents one at a time in order; intents
        // without a component are skipped until the first explicit one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next.getComponent() == null) { // the system's permission requests
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(MyDrateto.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
