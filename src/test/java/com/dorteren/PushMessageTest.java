package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drateto.variable.object.CommonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;

/**
 * A push message handed to the messaging stand-in reaches FirebaseMessageReceiveService; with the
 * app in the background it shows as a notification that opens MyDrateto with the message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void aPushInTheBackgroundBecomesANotificationThatOpensTheApp() {
        CommonInfo.isFront = false;
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender")
                .putExtra("msgid", "SN-1")
                .putExtra("message", "2330 到價")
                .putExtra("msgtype", "A")
                .putExtra("stkid", "2330")
                .putExtra("ctime", "20261212093000")
                .putExtra("login", "N");
        Robolectric.buildService(FirebaseMessageReceiveService.class, push).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        ShadowPendingIntent tap = shadowOf(shown.get(0).contentIntent);
        Intent opened = tap.getSavedIntent();
        assertEquals(MyDrateto.class.getName(), opened.getComponent().getClassName());
        assertEquals("MailDC", opened.getStringExtra("EventType"));
        assertEquals("2330", opened.getStringExtra("ITEM_CODE"));
        assertEquals("SN-1", opened.getStringExtra("SN"));
        // "login" other than "Y" means the message opens without signing in
        assertEquals(false, opened.getBooleanExtra("LOGIN", true));
    }
}
