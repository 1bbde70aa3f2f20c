/*
 * Runs the signed-in screens on a device that reports fingerprint hardware, one enrolled
 * fingerprint and a secure lock screen, then checks that system settings offers finger-touch login
 * and that its screen lists the signed-in account.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** 指紋觸控登入的帳號：在登錄了指紋的裝置上，替身的 C198765432 (申請憑證後) 由系統設定開啟 */
public class FingerTouchAccountTest extends SignedInScreens {

    @Override
    protected String[] account() {
        return new String[]{"C198765432", "2468"};
    }

    @Override
    protected void device() {
        // 有指紋辨識器、登錄了一枚指紋、設了螢幕鎖
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow of the system FingerprintManager controls what the app is told.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
    }

    /** 系統設定列出指紋觸控登入 (INFO.txt 的 FINGER_TOUCH)，點它開啟的畫面列出登入的帳號 */
    @Test
    public void settingsOpenTheFingerTouchAccounts() throws Exception {
        View decor = activity.getWindow().getDecorView();
        menu("MENU_I12", "系統設定");
        // The dump must show the finger-touch entry directly after the trade-watch entry.
        assertTrue(texts(decor), texts(decor).contains("|交易手錶帳號||指紋觸控登入|"));
        assertEquals("FingerTouchAccount", tap(decor.findViewWithTag("FingerTouchAccount")).getClass().getSimpleName());
        // 標題列的三欄與登入帳號的一列
        for (String title : new String[]{"指紋觸控刪除", "登入帳號", "指紋觸控開啟"}) assertTrue(title, find(decor, title) != null); // 自繪文字
        // The signed-in account ID must appear as its own row text.
        assertTrue(texts(decor), texts(decor).contains("|C198765432|"));
        screenshot("finger-touch-account");
    }
}
