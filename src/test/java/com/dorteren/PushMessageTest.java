package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.Menu;
import com.drateto.function.PersonalMessageDetail;
import com.drateto.function.PersonalMessageList;
import com.drateto.function.R;
import com.drateto.variable.object.EnumSet.EventType;

import com.drateto.variable.object.CommonInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import standin.server.StandInServer;

/**
 * A push message handed to the messaging stand-in reaches FirebaseMessageReceiveService; with the
 * app in the background it shows as a notification that opens MyDrateto with the message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushMessageTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private ActivityController<MyDrateto> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
    }

    private static void deliver(String sn, String message) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender").putExtra("msgid", sn)
                .putExtra("message", message).putExtra("msgtype", "A").putExtra("stkid", "2317").putExtra("ctime", "20261213080000");
        Robolectric.buildService(FirebaseMessageReceiveService.class, push).create().startCommand(0, 1);
    }

    /**
     * 已登入、App 在執行中：同一則訊息送兩次只通知一次；點通知開啟訊息中心 (替身主機 mails.txt 的訊息與日期)，
     * 點一列開啟該則內文 (GETMAILDC)。訊息中心存成 target/message-centre.png。
     */
    @Test
    public void aNotificationTappedWhileSignedInOpensTheMessageCentreAndItsDetail() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        Fragment menu = null;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !(menu instanceof Menu && menu.isResumed())) {
            AppStartTest.signIn("1234");
            menu = activity.getSupportFragmentManager().findFragmentByTag(EventType.MENU.name());
        }

        deliver("1003", "2317 到價通知");
        deliver("1003", "2317 到價通知");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());

        controller.newIntent(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        ListView rows = null;
        end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (rows == null || rows.getChildCount() < 3)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (activity.getCurrentFragment() instanceof PersonalMessageList && activity.getCurrentFragment().getView() != null) {
                rows = activity.getCurrentFragment().getView().findViewById(R.id.personal_message_listview);
            }
        }
        assertNotNull("message centre opened", rows);
        View row = AppStartTest.findText(rows, "2317 到價通知");
        assertNotNull("row of the stand-in's message", row);
        while (row.getParent() != rows) row = (View) row.getParent();
        assertEquals("2026/12/13  08:00:00", ((TextView) row.findViewById(R.id.mail_date)).getText().toString());
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File("target/message-centre.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        row.performClick();
        String html = null;
        end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (html == null || !html.contains("鴻德精密"))) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            Fragment detail = activity.getCurrentFragment();
            if (detail instanceof PersonalMessageDetail && detail.getView() != null) {
                WebView web = findWeb(detail.getView());
                html = web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
            }
        }
        assertTrue(html, html != null && html.contains("2317 鴻德精密 已到您設定的價位"));
    }

    private static WebView findWeb(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWeb(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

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
