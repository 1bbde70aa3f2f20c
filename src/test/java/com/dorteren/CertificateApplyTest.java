package com.dorteren;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorteren.otp.DCN_OTPAuth;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import standin.server.StandInServer;

/**
 * 沒有憑證的使用者登入後，App 請他申請憑證：確認後進入 OTP 驗證 (生日、收驗證碼、輸入驗證碼)，通過後向替身主機申請憑證並註冊。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CertificateApplyTest {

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
    public void signInOffersACertificateThatOtpThenAppliesAndRegisters() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();

        // 以沒有憑證的帳號登入：替身主機 CHCACHK 回「未申請」，App 請使用者申請
        View apply = null;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && apply == null) {
            idle();
            AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
            if (login != null && login.isShowing() && login.findViewById(R.id.login_account) != null) {
                ((EditText) login.findViewById(R.id.login_account)).setText("B223456789");
                ((EditText) login.findViewById(R.id.login_password)).setText("5678");
                login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            Dialog offer = ShadowDialog.getLatestDialog();
            if (offer != null && offer.isShowing()) apply = AppStartTest.findText(offer.getWindow().getDecorView(), "確認");
        }
        assertTrue(server.received.toString().contains("|CHCACHK|"));
        assertNotNull("certificate offered", apply);
        apply.performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof DCN_OTPAuth);

        // 生日：先錯一次，再用留存的生日 (otp.txt)；通過後列出接收方式 (W7014)
        EditText birthday = activity.findViewById(R.id.birthday_input);
        birthday.setText("19850316");
        activity.findViewById(R.id.birthday_btn).performClick();
        idle();
        assertTrue(birthday.isEnabled());
        birthday.setText("19850315");
        activity.findViewById(R.id.birthday_btn).performClick();
        ListView ways = activity.findViewById(R.id.receive_otp_list);
        View phone = null;
        end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && phone == null) {
            idle();
            // 清單遮蔽號碼中間兩碼
            for (int i = 0; i < ways.getChildCount(); i++) {
                if ("行動電話：098**54321".contentEquals(((android.widget.TextView) ways.getChildAt(i).findViewById(R.id.receive_otp_text)).getText())) phone = ways.getChildAt(i);
            }
        }
        assertNotNull("phone listed", phone);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File("target/otp.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ways.performItemClick(phone, ways.indexOfChild(phone), ways.indexOfChild(phone));

        // 發送驗證碼 (W7015)：替身主機寄到寄件匣 sms.txt；先輸入錯的，再輸入寄來的 (W7017)
        Thread.sleep(1100);
        activity.findViewById(R.id.sendCode_btn).performClick();
        File sms = new File(state.getRoot(), "sms.txt");
        end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !sms.exists()) idle();
        List<String> sent = Files.readAllLines(sms.toPath());
        assertTrue(sent.get(0), sent.get(0).contains(";0987654321;"));
        String code = sent.get(0).substring(sent.get(0).lastIndexOf('-') + 1);
        Thread.sleep(1100);
        EditText codeInput = activity.findViewById(R.id.code_input);
        codeInput.setText("000000".equals(code) ? "111111" : "000000");
        activity.findViewById(R.id.verificationCode_btn).performClick();
        end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !server.received.toString().contains("|W7017|")) idle();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof DCN_OTPAuth);
        Thread.sleep(1100);
        codeInput.setText(code);
        activity.findViewById(R.id.verificationCode_btn).performClick();

        // 驗證通過：申請憑證 (CHCAAPPLY，替身憑證中心簽發)、註冊 (CHCAREGCA)，顯示申請成功並離開 OTP 畫面
        File certs = new File(state.getRoot(), "certs.txt");
        end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !certs.exists()) idle();
        assertTrue(server.received.toString().contains("|CHCAAPPLY|"));
        assertTrue("registered", certs.exists() && Files.readAllLines(certs.toPath()).get(0).startsWith("B223456789;"));
        idle();
        assertFalse(activity.getCurrentFragment() instanceof DCN_OTPAuth);
        assertNotNull(AppStartTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "憑證申請成功！"));
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
