/*
 * Sets an Android ID and calls ServerListOff.use() before launching MyDrateto. It then asks the
 * trade library's helper for its login dialog and checks that the dialog is the app's
 * MyTPLoginDialog. After showing it and clicking its password-centre button, it expects a
 * PasswordCenterDialog under the tag "dialog".
 */
package com.dorteren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;

import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.trade.account.TPLibAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The trade login asks MyDrateto for its login dialog; that dialog's password-centre button opens
 * the password centre.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTPLoginDialogTest {

    @Test
    public void tradeLoginDialogOpensThePasswordCentre() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();

        // The test requires this helper to return the app's subclass rather than the library's own
        // dialog.
        TPLoginDialog login = TPLibAdapter.getInstance(activity).TLHelper.getTPLoginDialog(null, null, null);
        assertTrue(login instanceof MyTPLoginDialog);
        login.showTPLoginDialog();
        // Runs queued main-thread work so the dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        dialog.findViewById(R.id.password_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PasswordCenterDialog);
    }
}
