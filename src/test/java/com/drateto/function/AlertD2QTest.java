package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.CommonInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** 登入流程連上的 RDXQueryPush：警示設定經 D2Q 查詢 */
public class AlertD2QTest extends SignedInScreens {
    /** 警示設定：登入時連上的 RDXQueryPush 經 D2Q 查使用者的警示 (CAget)，替身沒有時畫面為無警示 */
    @Test
    public void alertSettingsQueryTheAlertsOverD2Q() throws Exception {
        Fragment alerts = menu("MENU_I19", "警示設定");
        assertTrue("current: " + alerts, alerts instanceof AlertConditionSettingV3);
        assertTrue(server.received.toString(), until(() -> server.received.toString().contains("RDX|4|GET /CAget?sid=PUSHALERT"), 30000));
        // 畫面處理了 D2Q 的回答 (無警示) 後再看有無錯誤提示
        until(() -> texts(alerts.getView()).contains("尚未設定警示條件"), 30000);
        // Fails only when the latest toast is exactly the no-socket text. Calling equals on the
        // literal also lets a null toast pass.
        assertTrue(ShadowToast.getTextOfLatestToast(), !"無尋找Socket".equals(ShadowToast.getTextOfLatestToast()));
        final View view = alerts.getView();
        assertTrue("no alerts shown", until(() -> texts(view).contains("尚未設定警示條件"), 30000));
        screenshot("alert-settings");

        // 一檔有價格條件與新聞警示 (33)：關掉新聞只去掉新聞，該檔其他條件仍在
        File stored = new File(state.getRoot(), "stockalerts.txt");
        // Each stored row starts with the current uniqueID, so both rows below belong to the
        // signed-in device.
        String user = CommonInfo.uniqueID;
        // Two rows for stock 2330: a price condition (type 7, values 600 and 1) and a news row
        // (type 33). Only the second should disappear after the click.
        Files.write(stored.toPath(), (user + "|2330|德瑞電|7|600|1|\n" + user + "|2330|德瑞電|33|1|2147483647|\n").getBytes(StandardCharsets.UTF_8));
        Fragment listed = menu("MENU_I19", "警示設定");
        final View[] news = new View[1];
        // The one-element array lets the lambda keep the button it found, because locals captured
        // by a lambda must be effectively final.
        assertTrue(server.received.toString(), until(() -> (news[0] = listed.getView().findViewById(R.id.add_delete_news_imgview)) != null, 30000));
        news[0].performClick();
        // The deletion is proven on disk by polling the file until no "|33|" row is left, not by
        // checking the screen.
        assertTrue(server.received.toString(), until(() -> !new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8).contains("|33|"), 30000));
        String left = new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8);
        assertTrue(left, left.contains(user + "|2330|德瑞電|7|600|1|"));
    }
}
