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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.appwidget.R;
import com.drateto.appwidget.StkGroupConfig;
import com.drateto.appwidget.StkGroupFullConfig;
import com.drateto.appwidget.StkGroupFullProvider;
import com.drateto.appwidget.StkGroupProvider;
import com.drateto.appwidget.StkQuoteConfig;
import com.drateto.appwidget.StkQuoteProvider;
import com.drateto.finance.logger.util.DratetoAppWidgetTelegram;
import com.drateto.function.Menu;
import com.drateto.variable.object.EnumSet.EventType;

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
    private StandInServer server;
    private ActivityController<MyDrateto> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
    }

    @Test
    public void widgetsSetUpFromTheirConfigScreensShowTheStandInsQuotes() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        Fragment menu = null;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !(menu instanceof Menu && menu.isResumed())) {
            AppStartTest.signIn("1234");
            menu = activity.getSupportFragmentManager().findFragmentByTag(EventType.MENU.name());
        }
        // 自選清單的報價回來後，商品名稱存進自選資料庫
        Fragment list = AppStartTest.openMenuItem(activity, AppStartTest.findText(menu.getView(), "自選清單"));
        end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && AppStartTest.findText(list.getView(), "德瑞電") == null) idle();
        Application app = activity.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        // 個股小工具：選股清單列出名稱，選「鴻德精密」
        int quoteId = widgets.createWidget(StkQuoteProvider.class, R.layout.appwidget_layout);
        Activity config = Robolectric.buildActivity(StkQuoteConfig.class, configIntent(quoteId)).setup().get();
        ((ViewGroup) config.findViewById(R.id.setting_data_list)).getChildAt(0).performClick();
        idle();
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.setting_data_list);
        View row = null;
        for (int i = 0; i < picker.getAdapter().getCount() && row == null; i++) {
            View v = picker.getAdapter().getView(i, null, picker);
            if ("鴻德精密 2317".contentEquals(((TextView) v.findViewById(R.id.title)).getText())) row = v;
        }
        assertNotNull("picker lists names", row);
        row.performClick();
        View quote = runUpdater(config, quoteId, widgets);
        end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !text(quote, R.id.price).matches("[0-9.]+")) {
            idle();
            quote = widgets.getViewFor(quoteId);
        }
        assertTrue(text(quote, R.id.price), Double.parseDouble(text(quote, R.id.price)) > 90);
        assertTrue(server.received.toString().contains("SpStks_mtk|") && server.received.toString().contains("2317"));
        save(quote, "target/widget-quote.png");

        // 自選股小工具：指數加上群組一，確定後向主機要指數與群組的報價
        int groupId = widgets.createWidget(StkGroupProvider.class, R.layout.appwidget_layout);
        config = Robolectric.buildActivity(StkGroupConfig.class, configIntent(groupId)).setup().get();
        assertEquals("加權指", text(((ViewGroup) config.findViewById(R.id.setting_data_list)).getChildAt(0), R.id.item));
        View group = runUpdater(config, groupId, widgets);
        end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !text(group, R.id.stkgroup_updatetime).matches(".*[0-9]+:[0-9]+.*")) {
            idle();
            group = widgets.getViewFor(groupId);
        }
        assertTrue(text(group, R.id.stkgroup_updatetime), text(group, R.id.stkgroup_updatetime).matches(".*[0-9]+:[0-9]+.*"));
        assertTrue(text(group, R.id.stkgroup_info), text(group, R.id.stkgroup_info).startsWith("自選群組一"));
        assertTrue(server.received.toString(), server.received.toString().matches("(?s).*stks=POW00(,|%2C)2330.*"));

        // 自選股 (大) 小工具沒有指數：查詢從群組的商品開始
        int fullId = widgets.createWidget(StkGroupFullProvider.class, R.layout.appwidget_layout);
        runUpdater(Robolectric.buildActivity(StkGroupFullConfig.class, configIntent(fullId)).setup().get(), fullId, widgets);
        end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !server.received.toString().matches("(?s).*stks=2330(,|%2C)2317.*")) idle();
        assertTrue(server.received.toString().matches("(?s).*stks=2330(,|%2C)2317.*"));
        assertFalse(server.received.toString().contains("stks=null"));
    }

    private static Intent configIntent(int id) {
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    /** 按設定畫面的確定與提醒框的確定，啟動它交給的更新服務 (報價主機指向替身) */
    @SuppressWarnings("unchecked")
    private View runUpdater(Activity config, int id, ShadowAppWidgetManager widgets) throws Exception {
        AppStartTest.findText(config.getWindow().getDecorView(), "確定").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        Intent started = shadowOf(config.getApplication()).getNextStartedService();
        while (!started.getComponent().getClassName().endsWith("Updater")) started = shadowOf(config.getApplication()).getNextStartedService();
        org.robolectric.android.controller.ServiceController<? extends Service> service =
                Robolectric.buildService((Class<? extends Service>) Class.forName(started.getComponent().getClassName()), started).create();
        DratetoAppWidgetTelegram.host = "http://127.0.0.1:" + server.port("http") + "/";
        service.startCommand(0, 1);
        idle();
        return widgets.getViewFor(id);
    }

    private static String text(View view, int id) {
        TextView shown = view.findViewById(id);
        return shown == null ? "" : shown.getText().toString();
    }

    /** 主執行緒跑一輪，時鐘前進 (更新服務的執行緒以延遲訊息排程) */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Thread.sleep(50);
    }

    private static void save(View view, String name) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 220);
        Bitmap bitmap = Bitmap.createBitmap(640, 220, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
