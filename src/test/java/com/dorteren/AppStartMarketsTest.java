package com.dorteren;

import static com.dorteren.AppStartTest.findText;
import static com.dorteren.AppStartTest.openMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.drateto.function.R;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * 登入後的複委託與國際市場：替身主機在登入 (SYSLOGIN) 時給的港股、美股、陸股報價別，與這些市場、國際資訊的清單
 * (各自一個 JVM：同一 JVM 中第二次完整登入會沿用前一次的登入狀態，見 AppStartTest)。
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartMarketsTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private ActivityController<MyDrateto> controller;

    /**
     * Pauses, stops and destroys the activity before stopping the server. It calls server.stop
     * directly rather than AppStartTest.stop, so the app's flow state and sockets are not reset
     * here.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * 登入時替身主機給了港股、美股、陸股的即時報價 (markets.txt 有這些市場的商品)：程式連上各市場的報價主機 (SSQ…)，
     * 類股報價列出陸股、港股、美股的頁籤，港股的主板列出替身的港股；國際資訊的頁籤是國際匯率、全球、美國，全球列的是國際指數。
     */
    @Test
    public void signInGrantsTheOverseasMarketsAndInternationalListsTheirQuotes() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        Fragment menu = AppStartTest.signInToMenu(activity);
        assertEquals("1", CommonInfo.HKType);
        // Waits up to 30 s for the SSQ connection, idling the looper on each pass so queued work
        // can run. If the wait times out, the assert below reports it.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !NetworkManager.getInstance().isConnect("SSQ")) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("CN quote server connected", NetworkManager.getInstance().isConnect("SSQ"));

        Fragment types = openMenuItem(activity, findText(menu.getView(), "類股報價"));
        View hk = findText(types.getView(), "港股市場");
        assertNotNull("HK tab", hk);
        assertNotNull("CN tab", findText(types.getView(), "陸股"));
        assertNotNull("US tab", findText(types.getView(), "美股市場"));
        // Idles after the click so the HK tab's items are shown before findText looks for 主板,
        // because findText only matches views that are shown.
        hk.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment list = openMenuItem(activity, findText(types.getView(), "主板"));
        assertEquals(com.drateto.function.FinanceListManagerV2.class, list.getClass());
        assertEquals("00101", firstRow(list).code);

        // Returns to the menu through openFunction, then searches the current fragment's view for
        // the 國際資訊 item.
        activity.openFunction("Menu", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        Fragment international = openMenuItem(activity, findText(activity.getCurrentFragment().getView(), "國際資訊"));
        assertNotNull(findText(international.getView(), "國際匯率"));
        assertEquals("NIKD", firstRow(openMenuItem(activity, findText(international.getView(), "全球"))).code);
    }

    /** 清單 (FinanceListImpl) 有了第一檔的行情時的第一檔 */
    private static STKItem firstRow(Fragment list) throws InterruptedException {
        // Polls until the adapter exists, has at least one group, and group 0 has a deal price.
        // After 30 s it reads group 0 anyway, which fails if the adapter is still null or empty.
        ExpandableListView rows = (ExpandableListView) list.getView().findViewById(R.id.expanablelistview);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && (rows.getExpandableListAdapter() == null || rows.getExpandableListAdapter().getGroupCount() == 0
                || ((STKItem) rows.getExpandableListAdapter().getGroup(0)).deal == null)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return (STKItem) rows.getExpandableListAdapter().getGroup(0);
    }

}
