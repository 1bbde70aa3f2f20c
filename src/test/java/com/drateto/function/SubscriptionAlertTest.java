/*
 * Each test starts a StandInServer with all ports requested as 0, connects the network manager's
 * quote connection S to it, builds the main activity, and then switches CommonInfo to RDX mode
 * with user U0001. One test turns on a start-date alert on the subscription detail page, checks
 * the SpPushApplySet request sent when leaving the page, and then finds the alert on the alert
 * screen. The other test seeds the server's alerts file, deletes one alert by tapping it, and
 * checks the remaining alerts after reopening. await and open drive Robolectric's main looper
 * while the server answers on its own threads.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorteren.MyDrateto;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 申購提醒：明細頁設定的提醒由報價主機 (GFQS SpPushApplySet) 依使用者存下，提醒畫面 (功能代碼) 列出並可刪除。
 * RDX 模式的電文帶 CommonInfo.uniqueID 為使用者。
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionAlertTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;
    /**
     * useRDX and uniqueID keep the static CommonInfo values so stop can put them back, because
     * statics outlive each test.
     */
    private boolean useRDX;
    private String uniqueID;

    @Before
    public void start() throws Exception {
        Properties ports = new Properties();
        // Every port is set to 0, and the real quote port is read back through server.port when S
        // is registered.
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        nm.addServerIP("S", "127.0.0.1:" + server.port("quote"));
        // The listener releases the latch only when S reaches CONNECTED, so setup blocks until the
        // quote socket is up or fails after 30 seconds.
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("S");
        assertTrue("quote server connected", connected.await(30, TimeUnit.SECONDS));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
        useRDX = CommonInfo.useRDX;
        uniqueID = CommonInfo.uniqueID;
        // These values are set after the activity is built, so only requests made after this point
        // carry RDX mode and the user U0001.
        CommonInfo.useRDX = true;
        CommonInfo.uniqueID = "U0001";
    }

    @After
    public void stop() {
        CommonInfo.useRDX = useRDX;
        CommonInfo.uniqueID = uniqueID;
        // NetworkManager is a shared singleton, so its observers and sockets are removed and it is
        // finished before the next test sets it up again.
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    private void idle() {
        // idle runs every task already due on the paused main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private interface Ready {
        boolean done(Fragment shown);
    }

    /** 主執行緒與替身主機往返，直到畫面就緒或逾時 */
    private Fragment await(Ready ready) throws InterruptedException {
        // shown stays null until the first poll reads the current fragment.
        Fragment shown = null;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            shown = activity.getCurrentFragment();
            try {
                // The view is checked first so that ready.done never sees a fragment without a
                // view; a RuntimeException from done, such as a null adapter or a failed cast,
                // counts as not ready yet.
                if (shown != null && shown.getView() != null && ready.done(shown)) break;
            } catch (RuntimeException notYet) {
                // 畫面尚未備妥
            }
            // The 50 ms sleep gives the server's threads time to answer before the next idle.
            Thread.sleep(50);
        }
        // On timeout the last fragment seen is returned without failing, so callers make their own
        // assertions afterwards.
        return shown;
    }

    private Fragment open(String code, Bundle config) {
        // One idle after openFunction lets the fragment transaction run before the checks below.
        activity.openFunction(code, config);
        idle();
        Fragment shown = activity.getCurrentFragment();
        assertNotNull(code, shown);
        assertNotNull(code, shown.getView());
        return shown;
    }

    private static ExpandableListAdapter alerts(Fragment f) {
        // If the view has no ExpandableListView with this id, the cast or the null view throws,
        // and await treats that as not ready.
        return ((ExpandableListView) f.getView().findViewById(R.id.expandable_listview)).getExpandableListAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** 提醒畫面：申購清單帶入代碼與名稱 */
    private Fragment openAlerts(int groups) throws InterruptedException {
        // names maps each code to its display name, which the alert screen receives as stkNames.
        Bundle names = new Bundle();
        names.putString("6488", "環德晶圓");
        names.putString("3293", "德鈊遊戲");
        Bundle config = new Bundle();
        config.putBundle("stkNames", names);
        open("SubscriptionPrefectureAlert", config);
        // groups is the number of stocks expected to have alerts for the user; the type check
        // keeps the previous screen from matching.
        return await(f -> f instanceof BaseSubscriptionPrefectureAlert && alerts(f).getGroupCount() == groups);
    }

    /** 明細頁點開申購開始日的提醒，返回時送出設定；提醒畫面列出該檔與該日期 */
    @Test
    public void alertSetOnTheDetailIsListedOnTheAlertScreen() throws Exception {
        // The config carries the detail fields for 6488; date is empty and several values are --.
        Bundle config = new Bundle();
        config.putString("code", "6488");
        config.putString("name", "環德晶圓");
        config.putString("sellPrice", "400");
        config.putString("canBuyCount", "1");
        config.putString("priceDifference", "--");
        config.putString("deal", "--");
        config.putString("totalSellCount", "2200");
        config.putString("status", "1");
        config.putString("date", "");
        config.putString("premium", "--");
        Fragment detail = open("SubscriptionPrefectureDetail", config);
        ListView rows = detail.getView().findViewById(R.id.listView);
        // Row 2 of the detail list is the start-date row, and its title fills only once the detail
        // reply has arrived.
        await(f -> ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.title)).getText().length() > 0);
        // 已設的提醒 (明細回覆之後才查) 回來之前，返回鍵不送出設定
        java.lang.reflect.Field alerts = BaseSubscriptionPrefectureDetail.class.getDeclaredField("dataItem");
        // dataItem is private, so it is read by reflection; it turns non-null when the reply with
        // the alerts already set arrives.
        alerts.setAccessible(true);
        await(f -> { try { return alerts.get(detail) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        View start = rows.getAdapter().getView(2, null, rows);
        // The alert icon on the start-date row must be visible before the row is tapped.
        assertEquals(View.VISIBLE, start.findViewById(R.id.alert).getVisibility());
        String day = text(start, R.id.content);
        // Tapping the row turns its alert on; the setting is sent only when the back button is
        // pressed.
        start.performClick();
        ((BaseSubscriptionPrefectureDetail) detail).backButton.performClick();
        // The wait ends once the back press has replaced the detail page.
        await(f -> f != detail);
        // UserID is the uniqueID U0001 followed by code 6488, giving U00016488, and terms ends
        // with the date shown on the row.
        assertTrue(String.valueOf(server.received).contains("QS=SpPushApplySet;sid=PUSHALERT;UserID=U00016488;terms=35_" + day));

        // One group is expected because 6488 is the only stock with an alert for U0001.
        Fragment list = openAlerts(1);
        ViewGroup parent = list.getView().findViewById(R.id.expandable_listview);
        assertEquals("環德晶圓", text(alerts(list).getGroupView(0, true, null, parent), R.id.name));
        assertEquals(1, alerts(list).getChildrenCount(0));
        View alert = alerts(list).getChildView(0, 0, true, null, parent);
        assertEquals("申購開始日", text(alert, R.id.title));
        assertEquals(day, text(alert, R.id.content));
    }

    /** 點一則提醒即刪除：主機不再列出，同檔其他提醒與別的使用者的提醒留著 */
    @Test
    public void deletingAnAlertRemovesItFromTheUsersList() throws Exception {
        // Three |-separated records are seeded, two for U0001 on 6488 and one for U0002 on 3293,
        // so U0001 sees one group with two alerts.
        Files.write(new File(state.getRoot(), "alerts.txt").toPath(), ("U0001|6488|35|2099/01/05|1\n"
                + "U0001|6488|38|2099/01/10|1\n" + "U0002|3293|36|2099/01/06|1\n").getBytes(StandardCharsets.UTF_8));
        Fragment list = openAlerts(1);
        ViewGroup parent = list.getView().findViewById(R.id.expandable_listview);
        assertEquals(2, alerts(list).getChildrenCount(0));
        // Tapping the first child deletes that alert.
        alerts(list).getChildView(0, 0, true, null, parent).performClick();
        // The wait ends when the refreshed adapter shows a single child.
        await(f -> alerts(f).getChildrenCount(0) == 1);
        assertEquals("抽籤日", text(alerts(list).getChildView(0, 0, true, null, parent), R.id.title));

        Fragment again = openAlerts(1);
        // A new fragment instance means the count below comes from a fresh load and not from the
        // adapter that performed the delete.
        assertTrue(again != list);
        assertEquals(1, alerts(again).getChildrenCount(0));
        assertEquals("2099/01/10", text(alerts(again).getChildView(0, 0, true, null, (ViewGroup) again.getView().findViewById(R.id.expandable_listview)), R.id.content));
        // The other user's record must still be in the server's file after the delete.
        assertTrue(new String(Files.readAllBytes(new File(state.getRoot(), "alerts.txt").toPath()), StandardCharsets.UTF_8).contains("U0002|3293|36"));
    }
}
