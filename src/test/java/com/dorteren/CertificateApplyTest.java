/*
 * Drives a signed-in user who has no certificate through the certificate offer, back navigation,
 * an activity rebuild and the full OTP apply flow, against a StandInServer that AppStartTest.start
 * runs in a temporary folder. The static helpers are chained: signInToTheOffer repeats sign-in
 * until a dialog with 確認 shows, backToTheLoginDialog and loginDialogAfter poll for a fresh login
 * dialog, and applyFromTheOffer walks the birthday, delivery choice, code and registration steps.
 * Results are read from what the server records in received and from the files it writes, sms.txt
 * and certs.txt. Every polling loop calls idle so queued main-looper work runs while background
 * threads make progress.
 */
package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.dorteren.OrderScreensTest.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorteren.otp.DCN_OTPAuth;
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

    /**
     * The temporary root is handed to the server, and the test later reads the sms.txt and
     * certs.txt that appear under it.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    /**
     * Server and controller are kept in fields so tearDown can stop whichever instances the test
     * reached; controller is reassigned when the activity is rebuilt.
     */
    private StandInServer server;
    private ActivityController<MyDrateto> controller;

    @After
    public void tearDown() {
        // The null checks cover a test that fails before these fields are assigned.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
    }

    @Test
    public void signInOffersACertificateThatOtpThenAppliesAndRegisters() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();

        // 以沒有憑證的帳號登入：替身主機 CHCACHK 回「未申請」，App 請使用者申請；通知的字可讀 (換行是換行，確認鍵白字在深色鍵上)
        Dialog offer = signInToTheOffer(controller.get(), "B223456789", "5678");
        // received holds the raw requests, so a transaction code wrapped in bars proves the
        // request was sent.
        assertTrue(server.received.toString().contains("|CHCACHK|"));
        TextView message = offer.findViewById(R.id.drateto_dialog_context_message);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("強制關閉：回到登入畫面\n關閉理由："));
        View decor = offer.getWindow().getDecorView();
        // Rendering the decor view into a bitmap lets the test sample the real pixel under the
        // button; the PNG under target is only for viewing.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File("target/certificate-offer.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TextView apply = offer.findViewById(R.id.dialog_button_cancel);
        assertEquals("確認", apply.getText().toString());
        int[] at = new int[2];
        apply.getLocationInWindow(at);
        // The sample point is one tenth into the button's width at half its height, aiming at the
        // button face beside the text.
        int face = bitmap.getPixel(at[0] + apply.getWidth() / 10, at[1] + apply.getHeight() / 2);
        // Both colours are reduced to luminance 0..255 and must differ by more than 128; for
        // example, white text (255) passes on any face whose luminance is below 127.
        assertTrue(Integer.toHexString(face), Math.abs(light(apply.getCurrentTextColor()) - light(face)) > 128);

        // 憑證申請頁的返回 (申請時不能回上一頁)：重新登入，回到登入框；再登入，替身仍回「未申請」，App 再請使用者申請
        AlertDialog login = backToTheLoginDialog(controller.get(), offer);
        decor = login.getWindow().getDecorView();
        bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File("target/certificate-back-login.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        offer = signInToTheOffer(controller.get(), "B223456789", "5678");
        // 再返回一次後關掉畫面、在同一行程再開：仍是登入框，登入後再請使用者申請
        login = backToTheLoginDialog(controller.get(), offer);
        // The first activity is destroyed and a new one is built in the same process;
        // loginDialogAfter then requires a login dialog other than the one shown before.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        loginDialogAfter(login);
        offer = signInToTheOffer(controller.get(), "B223456789", "5678");

        // mistakes is true, so a wrong birthday and a wrong code are tried before the real ones.
        applyFromTheOffer(controller.get(), server, state.getRoot(), offer, "19850315", "0987654321", true);
        // The first line of certs.txt must begin with the account id followed by ';'.
        assertTrue(Files.readAllLines(new File(state.getRoot(), "certs.txt").toPath()).get(0).startsWith("B223456789;"));
        // 申請成功後進入選單
        assertTrue("menu", until(() -> controller.get().getSupportFragmentManager().findFragmentByTag(EventType.MENU.name()) != null
                && controller.get().getSupportFragmentManager().findFragmentByTag(EventType.MENU.name()).isResumed(), 60000));
    }

    /** 在通知按「確認」進入憑證申請，按標題列的返回；等 (忙碌時最多 60 秒) 新的登入框並回傳它 */
    static AlertDialog backToTheLoginDialog(MyDrateto activity, Dialog offer) throws Exception {
        // The latest dialog is captured before clicking so that loginDialogAfter can tell the new
        // login dialog from this one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AppStartTest.findText(offer.getWindow().getDecorView(), "確認").performClick();
        // Here the result of until is asserted, so a timeout fails the test instead of falling
        // through.
        assertTrue(until(() -> activity.getCurrentFragment() instanceof DCN_OTPAuth, 30000));
        TextView back = activity.findViewById(R.id.iv_order_back);
        assertEquals("返回", back.getText().toString());
        back.performClick();
        return loginDialogAfter(before);
    }

    /** 等 (忙碌時最多 60 秒) 顯示中的登入框 (不是 before) 並回傳它 */
    static AlertDialog loginDialogAfter(AlertDialog before) throws InterruptedException {
        // Polls for up to 60 s; only a showing dialog that contains R.id.login_account counts,
        // which excludes other alert dialogs and the before instance.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != before && dialog.isShowing() && dialog.findViewById(R.id.login_account) != null) return dialog;
        }
        throw new AssertionError("login dialog");
    }

    /** 顏色的亮度 (0..255) */
    static int light(int colour) {
        // Weights of 299, 587 and 114 per thousand for red, green and blue; white gives
        // 255*1000/1000 = 255, and pure red gives 76245/1000 = 76.
        return (Color.red(colour) * 299 + Color.green(colour) * 587 + Color.blue(colour) * 114) / 1000;
    }

    /** 登入框以 id / password 登入，直到憑證申請的通知 (有「確認」鍵) 出現；回傳它 */
    static Dialog signInToTheOffer(MyDrateto activity, String id, String password) throws Exception {
        // signIn is called again on every pass, so a dialog that does not yet carry 確認 triggers
        // another attempt until 30 s run out.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            AppStartTest.signIn(id, password);
            Dialog offer = ShadowDialog.getLatestDialog();
            if (offer != null && offer.isShowing() && AppStartTest.findText(offer.getWindow().getDecorView(), "確認") != null) return offer;
        }
        throw new AssertionError("certificate offered");
    }

    /**
     * 在通知按「確認」進入 OTP 驗證：生日、選行動電話收驗證碼 (替身主機寄到 sms.txt)、輸入寄來的驗證碼；通過後向替身主機申請憑證並註冊，
     * 按掉「憑證申請成功！」。mistakes 時先輸入錯的生日與錯的驗證碼，App 留在 OTP 畫面。
     */
    static void applyFromTheOffer(MyDrateto activity, StandInServer server, File state, Dialog offer, String birthday, String phone, boolean mistakes) throws Exception {
        AppStartTest.findText(offer.getWindow().getDecorView(), "確認").performClick();
        until(() -> activity.getCurrentFragment() instanceof DCN_OTPAuth, 30000);
        assertTrue(activity.getCurrentFragment() instanceof DCN_OTPAuth);

        // 生日 (otp.txt)；通過後列出接收方式 (W7014)
        EditText birthdayInput = activity.findViewById(R.id.birthday_input);
        // The wrong birthday is one day off; the field staying enabled after idle is how the test
        // checks that it was rejected.
        if (mistakes) {
            birthdayInput.setText("19850316");
            activity.findViewById(R.id.birthday_btn).performClick();
            idle();
            assertTrue(birthdayInput.isEnabled());
        }
        birthdayInput.setText(birthday);
        activity.findViewById(R.id.birthday_btn).performClick();
        ListView ways = activity.findViewById(R.id.receive_otp_list);
        View row = null;
        // The list masks two middle digits; for 0987654321, substring(0,4) is 0987 and
        // substring(6) is 4321, giving 行動電話：0987**4321.
        String masked = "行動電話：" + phone.substring(0, 4) + "**" + phone.substring(6);
        long end = System.currentTimeMillis() + 30000;
        // Each pass idles and then scans only the rows currently laid out as children, stopping
        // once a row's text matches or 30 s pass.
        while (System.currentTimeMillis() < end && row == null) {
            idle();
            // 清單遮蔽號碼中間兩碼
            for (int i = 0; i < ways.getChildCount(); i++) {
                if (masked.contentEquals(((android.widget.TextView) ways.getChildAt(i).findViewById(R.id.receive_otp_text)).getText())) row = ways.getChildAt(i);
            }
        }
        assertNotNull("phone listed", row);
        if (mistakes) {
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(new File("target/otp.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // 標題列的返回鍵：白字與它的底分得開
            TextView back = activity.findViewById(R.id.iv_order_back);
            assertEquals("返回", back.getText().toString());
            int[] at = new int[2];
            back.getLocationInWindow(at);
            int face = bitmap.getPixel(at[0] + back.getWidth() / 10, at[1] + back.getHeight() / 2);
            assertTrue(Integer.toHexString(face), Math.abs(light(back.getCurrentTextColor()) - light(face)) > 128);
        }
        // The child index is passed as both the position and the id.
        ways.performItemClick(row, ways.indexOfChild(row), ways.indexOfChild(row));

        // 發送驗證碼 (W7015)：替身主機寄到寄件匣 sms.txt；輸入寄來的 (W7017)
        Thread.sleep(1100);
        activity.findViewById(R.id.sendCode_btn).performClick();
        File sms = new File(state, "sms.txt");
        end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && sms.length() == 0) idle(); // 替身先建檔再寫入：等到有內容
        List<String> sent = Files.readAllLines(sms.toPath());
        assertTrue(sent.get(0), sent.get(0).contains(";" + phone + ";"));
        // The code is whatever follows the last '-' on the first line; for example, a line ending
        // in -123456 yields 123456.
        String code = sent.get(0).substring(sent.get(0).lastIndexOf('-') + 1);
        Thread.sleep(1100);
        EditText codeInput = activity.findViewById(R.id.code_input);
        if (mistakes) {
            // The wrong code is chosen so that it never equals the real one: 111111 is used when
            // the real code is 000000, otherwise 000000.
            codeInput.setText("000000".equals(code) ? "111111" : "000000");
            activity.findViewById(R.id.verificationCode_btn).performClick();
            end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && !server.received.toString().contains("|W7017|")) idle();
            OrderScreensTest.showing("驗證碼錯誤，請重新輸入"); // 替身的回答
            assertTrue(activity.getCurrentFragment() instanceof DCN_OTPAuth);
            Thread.sleep(1100);
        }
        codeInput.setText(code);
        activity.findViewById(R.id.verificationCode_btn).performClick();

        // 驗證通過：申請憑證 (CHCAAPPLY，替身憑證中心簽發)、註冊 (CHCAREGCA)，顯示申請成功並離開 OTP 畫面
        File certs = new File(state, "certs.txt");
        end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !certs.exists()) idle();
        assertTrue(server.received.toString().contains("|CHCAAPPLY|"));
        assertTrue("registered", certs.exists());
        // 替身註冊後才回答：App 顯示申請成功 (之前可能還留著驗證碼錯誤的框)
        Dialog done = OrderScreensTest.showing("憑證申請成功！");
        // The result is ignored here and checked by the assertFalse that follows.
        until(() -> !(activity.getCurrentFragment() instanceof DCN_OTPAuth), 30000);
        assertFalse(activity.getCurrentFragment() instanceof DCN_OTPAuth);
        assertNotNull(AppStartTest.findText(done.getWindow().getDecorView(), "憑證申請成功！"));
        // Pressing 確定 dismisses the success dialog, and idle lets the resulting navigation run.
        AppStartTest.findText(done.getWindow().getDecorView(), "確定").performClick();
        idle();
    }

    /**
     * Runs every task queued on the main looper, then sleeps 50 ms so background threads can post
     * their results for the next pass.
     */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
