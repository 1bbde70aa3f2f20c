package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.drateto.function.R;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.server.StandInServer;

/**
 * A wrong password at the start: the stand-in refuses the trade sign-in, the login dialog shows the
 * server's message, and OK brings the login dialog back. An empty password is refused by the dialog
 * itself, the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartRefusedSignInTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private ActivityController<MyDrateto> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Uses AppStartTest.stop, which also ends the login flow and drops the app's sockets, so a
        // later test in the same JVM signs in afresh.
        if (server != null) {
            AppStartTest.stop(server);
        }
    }

    @Test
    public void refusedSignInShowsTheServersMessage() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        AlertDialog message = answerTo("A123456789", "9999");
        assertNotNull(message);
        // The dialog's own text serves as the failure message, so a mismatch shows what the server
        // actually said.
        assertTrue(shadowOf(message).getMessage().toString(), shadowOf(message).getMessage().toString().contains("身分證字號、帳號或密碼錯誤"));
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After OK, the newest dialog must again hold the account field, which means the login
        // dialog is back.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.login_account));
    }

    /** 密碼空白按確定：「請輸入密碼。」，確定後登入框再出現；輸入 2468 登入，替身主機接受，App 請他申請憑證 */
    @Test
    public void emptyPasswordShowsItsMessageAndTheLoginDialogAgain() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        AlertDialog message = answerTo("C198765432", "");
        assertNotNull(message);
        assertEquals("請輸入密碼。", shadowOf(message).getMessage().toString());
        // Draws the dialog's decor view at the size laid out under the 360x640dp xhdpi qualifiers
        // into an ARGB bitmap. The saved PNG is for inspection only.
        View decor = message.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File("target/empty-password.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The absence of W7003 in what the server received shows the empty password was stopped
        // before any trade sign-in request went out.
        assertFalse(server.received.toString().contains("|W7003|"));
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(login.isShowing() && login.findViewById(R.id.login_account) != null);

        // 輸入密碼的時間 (登入框擋掉一秒內的連按)
        Thread.sleep(1100);
        // signInToTheOffer comes from CertificateApplyTest. The received log must then carry the
        // id and password 2468 in its ID=…;PWD=… form.
        CertificateApplyTest.signInToTheOffer(controller.get(), "C198765432", "2468");
        assertTrue(server.received.toString().contains("ID=C198765432;PARAM=;PWD=2468;"));
    }

    /** 使用者只回答眼前的對話框：先在登入框輸入並按確定，之後出現的 (非進度) 對話框才是回答 */
    private static AlertDialog answerTo(String id, String password) throws InterruptedException {
        // Works in two phases. Until login is set, each pass calls AppStartTest.signIn, which
        // fills in and submits only a login dialog, and records that dialog. After that, each pass
        // idles and returns the newest dialog once it is showing and is neither that login dialog,
        // a ProgressDialog, nor another login dialog.
        AlertDialog login = null;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            if (login == null) {
                AlertDialog dialog = AppStartTest.signIn(id, password);
                if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.login_account) != null) {
                    login = dialog;
                }
                // Skips the sleep at the end of the loop, because signIn already sleeps 50 ms.
                continue;
            }
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != login && dialog.isShowing() && !(dialog instanceof ProgressDialog)
                    && dialog.findViewById(R.id.login_account) == null) {
                return dialog;
            }
            Thread.sleep(50);
        }
        // Null after 60 s means no answer appeared, and callers assertNotNull the result.
        return null;
    }
}
