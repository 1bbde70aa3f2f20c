/*
 * Builds MyDrateto in Robolectric with a fixed device id and with ServerListOff applied, then asks
 * it to show the futures agreement. The test checks that the usage-permission notice appears
 * instead, with its refuse button text and its title in the custom action bar. Pressing the accept
 * button is then expected to do two things: store a read flag in the trade preferences and make
 * ChargeFragment the current fragment.
 */
package com.dorteren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.drateto.function.ChargeFragment;
import com.drateto.variable.object.trade.TradeImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MyDrateto shows the usage-permission notice in place of the futures agreement; agreeing records
 * that it was read and moves on to the charge choice.
 */
@RunWith(RobolectricTestRunner.class)
public class UsagePermissionDescriptionTest {

    @Test
    public void agreeingRecordsTheNoticeAndOpensTheChargeChoice() {
        // Fixed before the activity is built, so setup sees the same secure ANDROID_ID on every
        // run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();

        assertTrue(activity.showFuturesAgreement());
        // Runs whatever is queued on the paused main looper, such as a pending fragment
        // transaction, before the current fragment is read; the same drain follows the click
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof UsagePermissionDescription);
        View screen = activity.getCurrentFragment().getView();
        assertEquals("拒絕", ((TextView) screen.findViewById(R.id.button02)).getText().toString());
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.headerName);
        assertEquals(activity.getString(R.string.usage_permission_descriptionfo_msg_title), title.getText().toString());

        screen.findViewById(R.id.button01).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is stored as raw bytes, and a single '1' byte is the value that marks the
        // notice as read.
        assertArrayEquals(new byte[]{'1'}, TradeImpl.other.getPreference(activity, "IsReadTradeRiskAgreement"));
        assertTrue(activity.getCurrentFragment() instanceof ChargeFragment);
    }
}
