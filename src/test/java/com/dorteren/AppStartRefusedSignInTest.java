package com.dorteren;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.drateto.function.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

/**
 * A wrong password at the start: the stand-in refuses the trade sign-in, the login dialog shows the
 * server's message, and OK brings the login dialog back.
 */
@RunWith(RobolectricTestRunner.class)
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
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void refusedSignInShowsTheServersMessage() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        AlertDialog message = null;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && message == null) {
            AlertDialog dialog = AppStartTest.signIn("9999");
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.login_account) == null) {
                message = dialog;
            }
        }
        assertNotNull(message);
        assertTrue(shadowOf(message).getMessage().toString().contains("身分證字號、帳號或密碼錯誤"));
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.login_account));
    }
}
