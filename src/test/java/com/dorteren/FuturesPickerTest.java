package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dorteren.FuturesScreensTest.tap;
import static com.dorteren.OrderScreensTest.findAll;
import static com.dorteren.OrderScreensTest.until;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.drateto.function.LaidOut;
import com.drateto.function.util.MainUtility;
import com.drateto.network.NetworkManager;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** 期貨閃電下單的商品選擇 (分類、商品、契約)：契約由替身的 GETRANGE 回覆列出 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FuturesPickerTest {
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private ActivityController<MyDrateto> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        NetworkManager.getInstance().removeAllSocket();
        server.stop();
    }

    /** 帳務 → 期權 → 期貨閃電下單，點商品開出商品選擇；替身還沒答其契約 (替身已停) 時手指點確定：選擇窗不當掉，留著等契約 */
    @Test
    public void selectBeforeTheContractsArriveKeepsThePickerOpen() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !(activity.getCurrentFragment() instanceof com.drateto.function.Menu)) AppStartTest.signIn("1234");
        MainUtility.doMenuAction(activity, "BUTTOM_B11", null, activity, null); // 底部列帳務鈕的動作
        until(() -> activity.getCurrentFragment() instanceof com.drateto.function.BaseDecisionFrame && activity.getCurrentFragment().isResumed(), 30000);
        tap(activity, "期權");
        tap(activity, "期貨閃電下單");
        until(() -> "FuturesSpeedOrder".equals(activity.getCurrentFragment().getClass().getSimpleName()) && activity.getCurrentFragment().isResumed(), 30000);
        // The list is not cleared between polls, so the first match ever found is the one clicked.
        List<View> close = new ArrayList<>(); // 第一次使用的說明：按關閉
        until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) findAll(d.getWindow().getDecorView(), "關閉", close);
            return !close.isEmpty();
        }, 30000);
        close.get(0).performClick();
        // The server is stopped only after the help is closed, so every earlier screen still got
        // its replies.
        server.stop(); // 商品選擇的契約查詢 (GETRANGE) 不再有回覆
        activity.getCurrentFragment().getView().findViewById(R.id.speedorder_func_title_menu_button).performClick();
        // A one-element array lets the lambda keep the found dialog. Among several showing dialogs
        // that have button1, the last one wins.
        Dialog[] picker = new Dialog[1];
        until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.button1) != null) picker[0] = d;
            return picker[0] != null;
        }, 30000);
        LaidOut.fingerTap(picker[0].findViewById(R.id.button1));
        assertTrue(picker[0].isShowing());
        // The contract field must still be empty, showing that nothing was filled in without a
        // reply.
        assertEquals("", ((TextView) picker[0].findViewById(R.id.select3)).getText().toString());
    }
}
