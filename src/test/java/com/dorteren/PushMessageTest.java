/*
 * Sends push messages into FirebaseMessageReceiveService by starting it with a MESSAGING_EVENT
 * intent, and checks three paths. After sign-in with the screen closed, a push becomes one
 * notification whose tap reopens MyDrateto, signs in, lists the message and opens its body. With
 * the app in front it shows as a dialog instead. With CommonInfo.isFront false, a push alone
 * builds a notification whose intent carries the event type, item code, serial and login flag. A
 * server from AppStartTest answers sign-in and mail calls, and tearDown releases the activity and
 * server after each test.
 */
package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.PersonalMessageDetail;
import com.drateto.function.PersonalMessageList;
import com.drateto.function.R;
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

    /**
     * A fresh folder per test, so the server state kept there by one test does not carry into the
     * next.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    /**
     * Held in fields so tearDown can release whatever a test left running; both stay null in the
     * background-notification test.
     */
    private StandInServer server;
    private ActivityController<MyDrateto> controller;

    @After
    public void tearDown() {
        // Pause, stop and destroy in lifecycle order; the first test destroys its first activity
        // itself and reassigns this field, so only the latest controller is closed here.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) AppStartTest.stop(server);
    }

    /** 推播替身送來一則訊息 (FCM 的 MESSAGING_EVENT)：序號、內文、類別 (mails.txt 的動作)、商品 */
    private static void deliver(String sn, String message, String type) {
        // Extras follow the data keys the service reads: msgid is the serial, msgtype the
        // category, stkid the item code, and ctime fourteen digits that the list later shows as
        // year/month/day and hour:minute:second.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender").putExtra("msgid", sn)
                .putExtra("message", message).putExtra("msgtype", type).putExtra("stkid", "2317").putExtra("ctime", "20261213080000");
        // Builds the service with the push as its start intent and runs onCreate and then
        // onStartCommand with start id 1, as a delivery would.
        Robolectric.buildService(FirebaseMessageReceiveService.class, push).create().startCommand(0, 1);
    }

    /**
     * C198765432 登入 (走完憑證申請) 後關掉 App 的畫面，行程留著：推播送來成為通知 (標題是類別名稱；同一則送兩次只通知一次)。
     * 點通知，App 再開啟、登入後開啟訊息中心 (替身主機 mails.txt 的訊息、類別與日期)，點一列開啟該則內文 (GETMAILDC)。
     * 訊息中心存成 target/message-centre.png，內文 target/message-detail.png。
     */
    @Test
    public void aNotificationTappedAfterTheScreenClosedSignsInAndOpensTheMessage() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        // signInToTheOffer's result feeds applyFromTheOffer, which completes the certificate
        // application so the account is signed in before the screen is closed.
        CertificateApplyTest.applyFromTheOffer(controller.get(), server, state.getRoot(),
                CertificateApplyTest.signInToTheOffer(controller.get(), "C198765432", "2468"), "19900520", "0911222333", false);
        // Destroying the activity while the process and its static state stay gives the
        // closed-screen case for the pushes below.
        controller.pause().stop().destroy();

        deliver("1003", "2317 到價通知", "B");
        // The same serial again; the count of one below requires the repeat not to add a second
        // notification.
        deliver("1003", "2317 到價通知", "B");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // The title is the category name for type B, not the message text.
        assertEquals("價格警示", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        // Replays the notification's saved intent as the launch intent, which is what tapping it
        // would deliver.
        controller = Robolectric.buildActivity(MyDrateto.class, shadowOf(shown.get(0).contentIntent).getSavedIntent()).setup();
        MyDrateto activity = controller.get();
        ListView rows = null;
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to thirty seconds, repeating AppStartTest.signIn on each pass, until the
        // current fragment is PersonalMessageList with a view and its list holds at least three
        // rows.
        while (System.currentTimeMillis() < end && (rows == null || rows.getChildCount() < 3)) {
            AppStartTest.signIn("C198765432", "2468");
            if (activity.getCurrentFragment() instanceof PersonalMessageList && activity.getCurrentFragment().getView() != null) {
                rows = activity.getCurrentFragment().getView().findViewById(R.id.personal_message_listview);
            }
        }
        assertNotNull("message centre opened, at " + activity.getCurrentFragment(), rows);
        assertEquals("全部訊息", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        // findText returns the matching text view; the loop below climbs parents until it reaches
        // the list's direct child, so the row's date and type fields can be found by id.
        View row = AppStartTest.findText(rows, "2317 到價通知");
        assertNotNull("row of the stand-in's message", row);
        while (row.getParent() != rows) row = (View) row.getParent();
        assertEquals("2026/12/13  08:00:00", ((TextView) row.findViewById(R.id.mail_date)).getText().toString());
        assertEquals("價格警示", ((TextView) row.findViewById(R.id.mail_type)).getText().toString());
        // 日期與類別的字在清單底色上看得清楚
        int listColour = ((ColorDrawable) rows.getBackground()).getColor();
        // light comes from CertificateApplyTest; a gap above 128 on its scale is the contrast
        // required between the date text and the list background.
        assertTrue(Math.abs(CertificateApplyTest.light(((TextView) row.findViewById(R.id.mail_date)).getCurrentTextColor()) - CertificateApplyTest.light(listColour)) > 128);
        save(activity.getWindow().getDecorView(), "target/message-centre.png");

        // Clicking the row should open PersonalMessageDetail, whose HTML is read from the shadow's
        // last loadDataWithBaseURL call.
        row.performClick();
        String html = null;
        end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && (html == null || !html.contains("鴻德精密"))) {
            // Idling the main looper runs posted work and the sleep leaves time for server
            // replies, so the UI advances while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            Fragment detail = activity.getCurrentFragment();
            if (detail instanceof PersonalMessageDetail && detail.getView() != null) {
                WebView web = findWeb(detail.getView());
                // Stays null until a WebView exists and has received HTML, so the loop keeps
                // polling until the expected text appears.
                html = web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
            }
        }
        assertTrue(html, html != null && html.contains("2317 鴻德精密 已到您設定的價位"));
        // 「專利聲明」的字在它的色帶上看得清楚
        int band = ((ColorDrawable) activity.findViewById(R.id.notification_patent_layout).getBackground()).getColor();
        TextView patent = activity.findViewById(R.id.notification_patent_text);
        assertEquals("專利聲明", patent.getText().toString());
        assertTrue(Math.abs(CertificateApplyTest.light(patent.getCurrentTextColor()) - CertificateApplyTest.light(band)) > 128);
        save(activity.getWindow().getDecorView(), "target/message-detail.png");
    }

    /**
     * 已登入、App 在前景：推播不進通知列，App 在畫面上顯示該則訊息 (標題是類別名稱)；按確定開啟訊息中心，如點了通知。
     * 畫面上的訊息存成 target/push-in-app.png。
     */
    @Test
    public void aPushWhileTheAppIsInFrontShowsInTheApp() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        CertificateApplyTest.applyFromTheOffer(activity, server, state.getRoot(),
                CertificateApplyTest.signInToTheOffer(activity, "C198765432", "2468"), "19900520", "0911222333", false);

        deliver("1003", "2317 到價通知", "B");
        // OrderScreensTest.showing returns the dialog that displays the given text.
        Dialog message = OrderScreensTest.showing("2317 到價通知");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the app in front nothing goes to the notification list; the dialog shows the
        // message instead.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertTrue(message.isShowing());
        View decor = message.getWindow().getDecorView();
        assertNotNull(AppStartTest.findText(decor, "價格警示"));
        assertNotNull(AppStartTest.findText(decor, "2317 到價通知"));
        save(decor, "target/push-in-app.png");

        // The confirm button should lead to the message list as a tapped notification does; the
        // loop idles the looper so the server round trip can finish.
        AppStartTest.findText(decor, "確定").performClick();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !(activity.getCurrentFragment() instanceof PersonalMessageList)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(String.valueOf(activity.getCurrentFragment()), activity.getCurrentFragment() instanceof PersonalMessageList);
    }

    private static void save(View decor, String name) throws Exception {
        // Uses the view's laid-out size; for the activity window the Config qualifiers give 360dp
        // × 2 = 720 by 640dp × 2 = 1280 pixels at xhdpi, and native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative name resolves against the working directory, so target must already exist
        // there or opening the file fails.
        try (OutputStream out = new FileOutputStream(new File(name))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first search that returns the first WebView met in child order, or null when the tree
     * has none.
     */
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
        // Sets the flag explicitly because it is static and could still hold the value left by
        // another test in the same process.
        CommonInfo.isFront = false;
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender")
                .putExtra("msgid", "SN-1")
                .putExtra("message", "2330 到價")
                .putExtra("msgtype", "A")
                .putExtra("stkid", "2330")
                .putExtra("ctime", "20261212093000")
                .putExtra("login", "N");
        // No server or activity runs here; the service alone builds the notification from this
        // intent.
        Robolectric.buildService(FirebaseMessageReceiveService.class, push).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        ShadowPendingIntent tap = shadowOf(shown.get(0).contentIntent);
        Intent opened = tap.getSavedIntent();
        assertEquals(MyDrateto.class.getName(), opened.getComponent().getClassName());
        // The tap intent names the event MailDC and carries the stock code under ITEM_CODE and the
        // message serial under SN.
        assertEquals("MailDC", opened.getStringExtra("EventType"));
        assertEquals("2330", opened.getStringExtra("ITEM_CODE"));
        assertEquals("SN-1", opened.getStringExtra("SN"));
        // "login" other than "Y" means the message opens without signing in
        assertEquals(false, opened.getBooleanExtra("LOGIN", true));
    }
}
