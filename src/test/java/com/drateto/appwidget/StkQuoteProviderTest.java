/*
 * Covers the single-quote widget from its saved settings through drawing, plus the network client
 * it uses. saveQuoteWidget writes one row to the widget database. onUpdate is expected to start
 * StkQuoteUpdater only for ids that have such a row. The test then draws a parsed quote with that
 * row's theme and background, checks the views, and removes the row through onDeleted. The other
 * two tests check the quote URL built from the reloaded widget config. They also check that
 * NetworkClient ends with a socket timeout when a server accepts the connection but never replies.
 */
package com.drateto.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.drateto.finance.logger.util.DratetoAppWidgetTelegram;
import com.drateto.finance.sqlite.record.WidgetInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StkQuoteProviderTest {

    /**
     * One quote in the shape WidgetSTKData.parse reads: a top-level time and a single stk object
     * rather than an array. Its d, chg and t fields appear in the price, change and time views.
     */
    private static final String QUOTE = "{\"time\":\"13:30:00\",\"trade\":\"O\",\"rc\":\"0\",\"stk\":"
            + "{\"sid\":\"2330\",\"mid\":\"0\",\"cat\":\"24\",\"n\":\"台積電\",\"dt\":\"20240102\",\"t\":\"13:30:00\","
            + "\"d\":\"593.00\",\"c\":\"590.00\",\"tp\":\"649.00\",\"bp\":\"531.00\",\"chg\":\"+3.00\",\"chgp\":\"0.51%\"}}";

    private WidgetInfo saveQuoteWidget(Application app, int id) {
        WidgetInfo wi = new WidgetInfo();
        wi.setId(id);
        wi.setType(2);
        wi.setStock("2330");
        // Alpha 0xCC with a distinct value in each RGB channel, stored as one packed int.
        wi.setBackground(Color.argb(0xCC, 0x10, 0x20, 0x30));
        wi.setTheme(WidgetInfo.THEME_BLACK);
        wi.setCurrent(0);
        // The same charge id that buildStockInfoAllString receives below.
        wi.setChargeID("Internet");
        assertTrue(WidgetHelper.addToDatabase(app, id, wi));
        return wi;
    }

    /** 桌面更新：資料庫有設定的小工具才啟動更新服務，畫面依資料庫設定與報價畫出。 */
    @Test
    public void updateStartsUpdaterAndDrawsQuoteFromDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(StkQuoteProvider.class, R.layout.appwidget_layout);
        // An id with no saved row, listed first in the onUpdate array, so the test shows it is
        // skipped while the next id is still handled.
        int unknown = id + 100;
        saveQuoteWidget(app, id);

        new StkQuoteProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{unknown, id});
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(StkQuoteUpdater.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Exactly one start is expected, because the unknown id must not start a service.
        assertNull("no service for a widget without settings", shadowOf(app).getNextStartedService());

        // 更新服務以資料庫的主題與背景建出個股，再放入伺服器的報價
        WidgetInfo wi = WidgetHelper.getInfoFromDatabase(app, id);
        assertEquals("2330", wi.getStock());
        WidgetSTKData stk = new WidgetSTKData();
        // Theme and background come from the saved row read back just above, and are set before
        // the quote is parsed in.
        stk.setTheme(wi.getTheme(), wi.getBackground());
        stk.parse(new JSONObject(QUOTE));
        StkQuoteProvider.updateRemoteViews(app, id, stk, false, true);

        View view = widgets.getViewFor(id);
        assertEquals("593.00", ((TextView) view.findViewById(R.id.price)).getText().toString());
        assertEquals("+3.00", ((TextView) view.findViewById(R.id.price_change)).getText().toString());
        assertEquals("13:30:00", ((TextView) view.findViewById(R.id.time)).getText().toString());
        // Once quote data is drawn, the progress bar is GONE and the change line is shown.
        assertEquals(View.GONE, view.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.price_change_line01).getVisibility());

        // 移除小工具時刪掉設定
        new StkQuoteProvider().onDeleted(app, new int[]{id});
        assertFalse(WidgetHelper.findFromDatabase(app, id));
    }

    /** 更新服務讀取設定後，報價向設定的主機 (本機替身) 要。 */
    @Test
    public void quotesAreAskedFromTheConfiguredHost() {
        Application app = RuntimeEnvironment.getApplication();
        // Reloads widget settings first, so the URL starts with the app's appwidget_quote_host
        // string.
        Config.reloadWidget(app);
        String url = DratetoAppWidgetTelegram.buildStockInfoAllString(app, "Internet", new String[]{"2330"}, WidgetSTKData.FIELDS);
        // Expects the host followed by the SpStks_mtk endpoint and its query; passing url as the
        // message shows the actual value on failure.
        assertTrue(url, url.startsWith(app.getString(R.string.appwidget_quote_host) + "SpStks_mtk?"));
    }

    /** 報價主機接了連線卻一直不回：要求在逾時後回來，結果是讀取逾時，不會卡住更新。 */
    @Test
    public void quoteRequestToAServerThatNeverAnswersEndsInATimeout() throws Exception {
        // Port 0 picks a free loopback port, and the kernel completes the connection even though
        // nothing calls accept or writes, so the client can only end by its read timeout.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/SpStks_mtk?sid=2330";
            ExecutorService exec = Executors.newSingleThreadExecutor();
            try {
                // Runs on another thread, so a request that never returns fails at the 30-second
                // get instead of hanging the test.
                Future<JSONObject> reply = exec.submit(() -> NetworkClient.getInstance().requestJSON(url));
                // A null result, with SOCKET_TIMEOUT left in the singleton's shared status field,
                // is the timeout outcome.
                assertNull(reply.get(30, TimeUnit.SECONDS));
                assertEquals(NetworkClient.SOCKET_TIMEOUT, NetworkClient.getInstance().receiveStatusCode);
            } finally {
                // shutdownNow interrupts the worker if it is still blocked, so the executor does
                // not outlive the test.
                exec.shutdownNow();
            }
        }
    }
}
