/*
 * Base for sign-in driven Robolectric tests. menu() starts the server into a temporary folder
 * once, writes the display-mode preferences, builds MyDrateto and signs in until the menu fragment
 * is resumed; later calls return to that menu with the back key. openMenu and detailFromList build
 * on menu(), while until and seen let tests wait on the screen and read it, and screenshot writes
 * PNGs under target. The fields server, controller and activity are shared state, filled by the
 * first menu() call and released by tearDown.
 */
package com.dorteren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * 使用者的路徑：啟動、以替身主機的帳號登入、由選單開啟畫面 (自選清單點一列開個股頁)，讀畫面上看得見的字。
 * 每個子類別一個測試 (登入的狀態留在程式的靜態欄位，一個 JVM 只登入一次)。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class SignedInUse {

    /**
     * JUnit creates this folder for each test and deletes it afterwards; its root is handed to
     * AppStartTest.start on the first menu() call.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    protected StandInServer server;
    protected ActivityController<MyDrateto> controller;
    protected MyDrateto activity;

    /**
     * Both null guards matter because a test can fail before menu() fills these fields; the
     * activity is taken through pause, stop and destroy in lifecycle order.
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

    /** 使用者在顯示模式選的模式 */
    protected int chosenMode() {
        return CommonInfo.SHOW_MODE_DOUBLE_WINDOW;
    }

    /** 執行主執行緒直到條件成立 (忙碌時最多 30 秒) */
    protected boolean until(Callable<Boolean> check) throws Exception {
        // Each pass runs all queued main-looper tasks and then checks. 300 passes with 100 ms
        // sleeps give the roughly 30 second limit, and false means every check failed.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** 啟動、登入，或以返回鍵回到選單 */
    protected Fragment menu() throws Exception {
        if (server == null) {
            server = AppStartTest.start(state.getRoot());
            // 使用過程式、顯示模式已選好 (預設雙視窗) 的使用者
            SharePreferenceManager sp = new SharePreferenceManager(RuntimeEnvironment.getApplication());
            sp.loadPreference();
            sp.putBoolean(SharePreferenceKey.FIRST_DEFAULT_MODE, true);
            // Written before the activity is built and set up, so the values are in place from its
            // first lifecycle call.
            sp.putInt("ShowMode", chosenMode());
            controller = Robolectric.buildActivity(MyDrateto.class).setup();
            activity = controller.get();
        }
        Fragment menu = null;
        long end = System.currentTimeMillis() + 30000;
        // Loops until the MENU-tagged fragment exists and is resumed, or until 30 s pass. On
        // timeout the returned fragment may still be null or not resumed, so callers fail later.
        while (System.currentTimeMillis() < end && (menu == null || !menu.isResumed())) {
            // 已登入時以返回鍵退回選單
            if (menu != null) {
                activity.onBackPressed();
            }
            AppStartTest.signIn("1234");
            menu = activity.getSupportFragmentManager().findFragmentByTag(EventType.MENU.name());
        }
        return menu;
    }

    /** 回到選單，點名為 name 的項目，回傳開啟的畫面 */
    protected Fragment openMenu(String name) throws Exception {
        View item = AppStartTest.findText(menu().getView(), name);
        return AppStartTest.openMenuItem(activity, item);
    }

    /** 選單的「自選清單」，點第 row 列開個股頁 */
    protected Fragment detailFromList(int row) throws Exception {
        Fragment list = openMenu("自選清單");
        final ExpandableListView rows = list.getView().findViewById(R.id.expanablelistview);
        // Waits until more than row children are laid out and that group's STKItem has a name, so
        // the clicked row carries loaded data.
        assertTrue(until(() -> rows.getChildCount() > row && ((STKItem) rows.getExpandableListAdapter().getGroup(row)).name != null));
        // getChildAt indexes laid-out children, so the adapter position is shifted by the first
        // visible position; with row 0 and first visible 0, the child is at index 0.
        rows.getChildAt(row - rows.getFirstVisiblePosition()).performClick();
        assertTrue(until(() -> activity.getCurrentFragment() != list && activity.getCurrentFragment().isResumed()));
        return activity.getCurrentFragment();
    }

    private static void texts(View v, StringBuilder out) {
        // Hidden or zero-height views, and everything under them, are skipped, so only text a user
        // could see is collected.
        if (!v.isShown() || v.getHeight() == 0) {
            return;
        }
        // TextViews give their text and other views their content description; each piece ends
        // with '|', so the keys 查價 and 設定 give "查價|設定|".
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        if (t != null) {
            out.append(t).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** 看得見的字 */
    protected String seen() {
        StringBuilder b = new StringBuilder();
        texts(activity.getWindow().getDecorView(), b);
        return b.toString();
    }

    protected void screenshot(String name) throws Exception {
        screenshot(activity, name);
    }

    protected static void screenshot(android.app.Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    /** 畫出 decor (彈出視窗的內容也可) 存成 target/name */
    protected static void screenshot(View decor, String name) throws Exception {
        // createBitmap rejects a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
