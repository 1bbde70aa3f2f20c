package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.appwidget.MyMTKWidgetService;
import com.drateto.appwidget.R;
import com.drateto.appwidget.StkChartConfig;
import com.drateto.appwidget.StkChartProvider;
import com.drateto.appwidget.StkGroupConfig;
import com.drateto.appwidget.StkGroupFullConfig;
import com.drateto.appwidget.StkGroupFullProvider;
import com.drateto.appwidget.StkGroupProvider;
import com.drateto.appwidget.StkQuoteConfig;
import com.drateto.appwidget.StkQuoteProvider;
import com.drateto.finance.logger.util.DratetoAppWidgetTelegram;
import com.drateto.function.Menu;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import standin.server.StandInServer;

/**
 * 桌面小工具：登入並看過自選清單後，從桌面加入小工具，設定畫面按確定，更新服務向替身主機要報價 (SpStks_mtk) 並畫出。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeWidgetTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    /**
     * Set by each test, and stopped in tearDown only when it is non-null, so a test that fails
     * before starting it still tears down.
     */
    private StandInServer server;
    /**
     * Lifecycle controller of the main activity; tearDown drives it through pause, stop and
     * destroy.
     */
    private ActivityController<MyDrateto> controller;

    @After
    public void tearDown() {
        // The activity is shut down before the server, so it stops while its server is still
        // reachable.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) AppStartTest.stop(server);
    }

    @Test
    public void widgetsSetUpFromTheirConfigScreensShowTheStandInsQuotes() throws Exception {
        // This test starts the server itself and signs in with the short PIN path, instead of
        // going through signInWithTheWatchList.
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        Fragment menu = null;
        // Retries signIn for up to 30 seconds until the fragment tagged with the MENU event type's
        // name is a resumed Menu; if it never appears, menu stays null and the next step throws.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !(menu instanceof Menu && menu.isResumed())) {
            AppStartTest.signIn("1234");
            menu = activity.getSupportFragmentManager().findFragmentByTag(EventType.MENU.name());
        }
        // 自選清單的報價回來後，商品名稱存進自選資料庫
        Fragment list = AppStartTest.openMenuItem(activity, AppStartTest.findText(menu.getView(), "自選清單"));
        // Waits until the watch list shows the stock name, which is when its quote reply has been
        // stored.
        end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && AppStartTest.findText(list.getView(), "德瑞電") == null) idle();
        Application app = activity.getApplication();
        // The shadow manager hands out widget ids and returns each widget's currently rendered
        // view.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        // 個股小工具：選股清單列出名稱，選「鴻德精密」
        int quoteId = widgets.createWidget(StkQuoteProvider.class, R.layout.appwidget_layout);
        // setup runs the configure activity through create, start and resume; the intent carries
        // the widget id it configures.
        Activity config = Robolectric.buildActivity(StkQuoteConfig.class, configIntent(quoteId)).setup().get();
        // In the quote widget's screen, row 0 is the stock row; the picker entry is matched by its
        // full "name code" title.
        pick(config, 0, "鴻德精密 2317");
        // The view returned right after the first update may not hold a price yet, so the loop
        // below re-reads it.
        View quote = runUpdater(config, quoteId, widgets);
        end = System.currentTimeMillis() + 30000;
        // Polls until the price text is only digits and dots, fetching the widget's view again on
        // each pass.
        while (System.currentTimeMillis() < end && !text(quote, R.id.price).matches("[0-9.]+")) {
            idle();
            quote = widgets.getViewFor(quoteId);
        }
        // The message shows the price text, so a failing parse or a low value is visible.
        assertTrue(text(quote, R.id.price), Double.parseDouble(text(quote, R.id.price)) > 90);
        // The request log must hold the SpStks_mtk telegram and the code 2317.
        assertTrue(server.received.toString().contains("SpStks_mtk|") && server.received.toString().contains("2317"));
        save(quote, "target/widget-quote.png");

        // 自選股小工具：指數加上群組一，確定後向主機要指數與群組的報價
        int groupId = widgets.createWidget(StkGroupProvider.class, R.layout.appwidget_layout);
        // The group widget is confirmed with its defaults, the index row plus group one, so
        // nothing is picked.
        config = Robolectric.buildActivity(StkGroupConfig.class, configIntent(groupId)).setup().get();
        // The first row of the config list is the index row, which defaults to the weighted index.
        assertEquals("加權指", text(((ViewGroup) config.findViewById(R.id.setting_data_list)).getChildAt(0), R.id.item));
        View group = runUpdater(config, groupId, widgets);
        end = System.currentTimeMillis() + 30000;
        // Waits for the update time to contain an hours:minutes pair; for example, a text ending
        // in 13:30 matches.
        while (System.currentTimeMillis() < end && !text(group, R.id.stkgroup_updatetime).matches(".*[0-9]+:[0-9]+.*")) {
            idle();
            group = widgets.getViewFor(groupId);
        }
        assertTrue(text(group, R.id.stkgroup_updatetime), text(group, R.id.stkgroup_updatetime).matches(".*[0-9]+:[0-9]+.*"));
        assertTrue(text(group, R.id.stkgroup_info), text(group, R.id.stkgroup_info).startsWith("自選群組一"));
        // (?s) lets the pattern span the multi-line log, and the comma may be raw or URL-encoded
        // as %2C; the index code POW00 must come first, followed by group one's 2330.
        assertTrue(server.received.toString(), server.received.toString().matches("(?s).*stks=POW00(,|%2C)2330.*"));

        // 自選股 (大) 小工具沒有指數：查詢從群組的商品開始
        int fullId = widgets.createWidget(StkGroupFullProvider.class, R.layout.appwidget_layout);
        // The full-size widget has no index row, so its configure screen is confirmed as it stands
        // and the returned view is not used.
        runUpdater(Robolectric.buildActivity(StkGroupFullConfig.class, configIntent(fullId)).setup().get(), fullId, widgets);
        end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !server.received.toString().matches("(?s).*stks=2330(,|%2C)2317.*")) idle();
        assertTrue(server.received.toString().matches("(?s).*stks=2330(,|%2C)2317.*"));
        // Guards against a request whose stock list was never filled in.
        assertFalse(server.received.toString().contains("stks=null"));
    }

    /**
     * 個股走勢小工具：設定畫面先列指數、再列個股；個股選「德泥」，確定後向替身主機要 1101 的報價與走勢圖並畫出；
     * 再加一個選「德太電子」(8069) 的，和一個個股留在預設 (加權指) 的，顯示加權指數。存成 target/widget-chart-1101.png 等。
     */
    @Test
    public void chartWidgetPickedWithAStockShowsItsQuoteAndChart() throws Exception {
        // Uses the certificate sign-in, so that group one's names and quotes are stored before any
        // widget exists.
        signInWithTheWatchList();
        Application app = controller.get().getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Each row holds the picker title (null keeps the default index), the code the requests
        // must contain, and the previous close used to bound the price.
        String[][] picks = {{"德泥 1101", "1101", "45"}, {"德太電子 8069", "8069", "230"}, {null, "POW00", "17850"}};
        for (String[] stock : picks) {
            int id = widgets.createWidget(StkChartProvider.class, R.layout.appwidget_layout);
            Activity config = Robolectric.buildActivity(StkChartConfig.class, configIntent(id)).setup().get();
            // The chart screen also lists the index first; the stock is on row 1.
            assertEquals("加權指", text(((ViewGroup) config.findViewById(R.id.setting_data_list)).getChildAt(0), R.id.item));
            if (stock[0] != null) {
                pick(config, 1, stock[0]);
            } else {
                // With no pick, the log so far must have no POW00 request, so the one asserted
                // below comes from this widget.
                assertFalse("only the picked stocks asked", server.received.toString().contains("stks=POW00"));
            }
            View chart = runUpdater(config, id, widgets);
            long end = System.currentTimeMillis() + 30000;
            // Waits for both a numeric price (commas allowed) and a drawable in the chart image.
            while (System.currentTimeMillis() < end && (!text(chart, R.id.price).matches("[0-9.,]+") || ((ImageView) chart.findViewById(R.id.chart_image)).getDrawable() == null)) {
                idle();
                chart = widgets.getViewFor(id);
            }
            // 價格在該股昨收的漲跌停之內
            double price = Double.parseDouble(text(chart, R.id.price).replace(",", "")), yClose = Double.parseDouble(stock[2]);
            // Accepts prices within 10% of the previous close; for 1101 with 45, that is 40.5 to
            // 49.5.
            assertTrue(stock[0] + " " + price, price >= yClose * 0.9 && price <= yClose * 1.1);
            assertNotNull("chart drawn", ((ImageView) chart.findViewById(R.id.chart_image)).getDrawable());
            String asked = server.received.toString();
            // Requires both the quote request and a chart-image telegram; [^,]* keeps any comma
            // out of the gap before ID=code, so the code belongs to that chart request.
            assertTrue(asked, asked.contains("stks=" + stock[1]) && asked.matches("(?s).*stkimg_android_mtk.asp\\|[^,]*ID=" + stock[1] + ".*"));
            save(chart, "target/widget-chart-" + stock[1] + ".png");
        }
    }

    /**
     * 自選股小工具留在預設 (加權指、群組一)：確定後表頭顯示加權指的指數，清單服務 (桌面綁定的 MyMTKWidgetService)
     * 列出群組一 (我的水泥) 三檔的價格。存成 target/widget-group.png。
     */
    @Test
    public void groupWidgetShowsTheIndexAndItsGroupsRows() throws Exception {
        signInWithTheWatchList();
        Application app = controller.get().getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(StkGroupProvider.class, R.layout.appwidget_layout);
        Activity config = Robolectric.buildActivity(StkGroupConfig.class, configIntent(id)).setup().get();
        // 桌面顯示小工具的清單時綁定清單服務，取得它的 RemoteViewsFactory
        Intent list = new Intent(app, MyMTKWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Builds and creates the service, then takes the factory it returns for this intent, as a
        // launcher would.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(MyMTKWidgetService.class, list).create().get().onGetViewFactory(list);
        // The factory must be created before its count or row views are read.
        rows.onCreate();
        View group = runUpdater(config, id, widgets);
        long end = System.currentTimeMillis() + 30000;
        // Waits until the header has a numeric index and the factory reports three rows;
        // onDataSetChanged makes the factory reload on each pass, as a launcher does after a
        // change notice.
        while (System.currentTimeMillis() < end && (!text(group, R.id.index_price).matches("[0-9.,]+") || rows.getCount() < 3)) {
            idle();
            group = widgets.getViewFor(id);
            rows.onDataSetChanged();
        }
        assertEquals("加權指數", text(group, R.id.index_name));
        double index = Double.parseDouble(text(group, R.id.index_price).replace(",", ""));
        // The index must be within 10% of 17850, that is, between 16065 and 19635.
        assertTrue(String.valueOf(index), index >= 17850 * 0.9 && index <= 17850 * 1.1);
        assertEquals(3, rows.getCount());
        // A dark vertical container that serves as the parent when the rows are applied and as the
        // canvas for the rows picture.
        android.widget.LinearLayout listed = new android.widget.LinearLayout(app);
        listed.setOrientation(android.widget.LinearLayout.VERTICAL);
        listed.setBackgroundColor(0xFF333333);
        for (int i = 0; i < 3; i++) {
            // apply inflates the factory's RemoteViews for row i against the container, so the
            // text fields can be read.
            View row = rows.getViewAt(i).apply(app, listed);
            assertTrue(text(row, R.id.price), text(row, R.id.price).matches("[0-9.]+"));
            listed.addView(row);
        }
        // The single quote request must list the index first, then group one's three stocks in
        // order.
        assertTrue(server.received.toString(), server.received.toString().matches("(?s).*stks=POW00(,|%2C)1101(,|%2C)8069(,|%2C)2330.*"));
        save(group, "target/widget-group.png");
        save(listed, "target/widget-group-rows.png");
    }

    /** 啟動、C198765432 登入並走完憑證申請，開自選清單 (群組一的商品名稱與報價存進自選資料庫) */
    private void signInWithTheWatchList() throws Exception {
        // Starts the server, launches the app, and completes the certificate application with an
        // ID, a PIN, a birth date and a phone number.
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        CertificateApplyTest.applyFromTheOffer(activity, server, state.getRoot(), CertificateApplyTest.signInToTheOffer(activity, "C198765432", "2468"),
                "19900520", "0911222333", false);
        Fragment menu = null;
        long end = System.currentTimeMillis() + 30000;
        // Waits for up to 30 seconds for the menu fragment to be resumed after the certificate
        // flow.
        while (System.currentTimeMillis() < end && !(menu instanceof Menu && menu.isResumed())) {
            idle();
            menu = activity.getSupportFragmentManager().findFragmentByTag(EventType.MENU.name());
        }
        Fragment watchList = AppStartTest.openMenuItem(activity, AppStartTest.findText(menu.getView(), "自選清單"));
        ExpandableListView rows = watchList.getView().findViewById(R.id.expanablelistview);
        end = System.currentTimeMillis() + 30000;
        // The stored names are in place once the first group's STKItem carries the expected name.
        while (System.currentTimeMillis() < end && !(rows.getExpandableListAdapter().getGroupCount() > 0
                && "德泥".equals(((STKItem) rows.getExpandableListAdapter().getGroup(0)).name))) idle();
        assertEquals("德泥", ((STKItem) rows.getExpandableListAdapter().getGroup(0)).name);
    }

    /** 設定畫面第 row 列 (指數、群組或個股)，在選單中點標題為 title 的一項 */
    private static void pick(Activity config, int row, String title) throws Exception {
        ((ViewGroup) config.findViewById(R.id.setting_data_list)).getChildAt(row).performClick();
        // Lets the picker dialog open before it is looked up.
        idle();
        // The dialog's list reuses the setting_data_list id of the configure screen.
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.setting_data_list);
        View item = null;
        // Builds each entry's view from the adapter with no recycled view and stops at the first
        // title that matches the text exactly.
        for (int i = 0; i < picker.getAdapter().getCount() && item == null; i++) {
            View v = picker.getAdapter().getView(i, null, picker);
            if (title.contentEquals(((TextView) v.findViewById(R.id.title)).getText())) item = v;
        }
        assertNotNull("picker lists " + title, item);
        // Clicks the entry's own view, which is where its click handler is attached.
        item.performClick();
    }

    private static Intent configIntent(int id) {
        // This is the intent the launcher sends to a widget's configure activity, carrying the
        // widget id.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    /** 按設定畫面的確定與提醒框的確定，啟動它交給的更新服務 (報價主機指向替身) */
    @SuppressWarnings("unchecked")
    private View runUpdater(Activity config, int id, ShadowAppWidgetManager widgets) throws Exception {
        // The confirm button is found by its text in the window, and the alert's positive button
        // has to be pressed next.
        AppStartTest.findText(config.getWindow().getDecorView(), "確定").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The configure activity must report RESULT_OK, or the launcher would drop the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // Skips other started services until one whose class name ends in "Updater".
        Intent started = shadowOf(config.getApplication()).getNextStartedService();
        while (!started.getComponent().getClassName().endsWith("Updater")) started = shadowOf(config.getApplication()).getNextStartedService();
        // Builds that service class by reflection with its start intent and creates it.
        org.robolectric.android.controller.ServiceController<? extends Service> service =
                Robolectric.buildService((Class<? extends Service>) Class.forName(started.getComponent().getClassName()), started).create();
        DratetoAppWidgetTelegram.host = "http://127.0.0.1:" + server.port("http") + "/";
        service.startCommand(0, 1);
        idle();
        // Returns the view after one idle pass; callers poll for the finished content.
        return widgets.getViewFor(id);
    }

    private static String text(View view, int id) {
        TextView shown = view.findViewById(id);
        // Returns an empty string when the id is absent, so pattern checks simply fail while
        // polling instead of throwing.
        return shown == null ? "" : shown.getText().toString();
    }

    /** 主執行緒跑一輪，時鐘前進 (更新服務的執行緒以延遲訊息排程) */
    private static void idle() throws InterruptedException {
        // Advances the main looper's clock by 200 ms and runs due messages; the sleep gives the
        // updater's own threads real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Thread.sleep(50);
    }

    private static void save(View view, String name) throws Exception {
        // Measures and lays out at exactly 640×220 px, so every saved picture has the same size.
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 220);
        Bitmap bitmap = Bitmap.createBitmap(640, 220, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The relative name resolves against the working directory.
        try (OutputStream out = new FileOutputStream(new File(name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
