package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.Menu;
import com.drateto.function.R;
import com.drateto.variable.object.EnumSet.EventType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import standin.server.StandInServer;

/**
 * The app's start, as the launcher starts it: DratetoApplication, then MyDrateto, whose login flow
 * reaches the server stand-in, asks for the trade sign-in and, once signed in, opens the menu with
 * the bottom menu under it. That screen is saved as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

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
    public void startsSignsInShowsTheMenuAndSavesAScreenshot() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DratetoApplication);

        Properties ports = new Properties();
        for (String name : new String[]{"http", "quote", "push", "trade"}) {
            ports.setProperty(name, "0");
        }
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        // 伺服器清單指向本機的替身主機
        SharePreferenceManager sp = new SharePreferenceManager(RuntimeEnvironment.getApplication());
        sp.loadPreference();
        sp.putString("GS_ServerList_0", "{\"timeout\":4,\"timesup\":8,\"list\":[{\"uri\":\"http://127.0.0.1:"
                + server.port("http") + "/M/s2.asp\",\"desc\":\"本機\"}]}");

        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();

        // 第一個畫面是交易登入：以替身主機上的帳號登入後進入選單
        boolean signedIn = false;
        Fragment menu = null;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            menu = activity.getSupportFragmentManager().findFragmentByTag(EventType.MENU.name());
            if (menu != null && menu.isResumed()) {
                break;
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (!signedIn && dialog != null && dialog.isShowing() && dialog.findViewById(R.id.login_account) != null) {
                ((EditText) dialog.findViewById(R.id.login_account)).setText("A123456789");
                ((EditText) dialog.findViewById(R.id.login_password)).setText("1234");
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                signedIn = true;
            }
            Thread.sleep(50);
        }
        assertTrue("menu shown, current: " + activity.getCurrentFragment(), menu instanceof Menu && menu.isResumed());
        View bottom = activity.findViewById(R.id.content_bottom_menu);
        assertNotNull(bottom);
        assertEquals(View.VISIBLE, bottom.getVisibility());

        // 畫出整個視窗存成 PNG
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        assertTrue(png.length() > 0);
        assertTrue("the screen is drawn", hasTwoColours(bitmap));
    }

    private static boolean hasTwoColours(Bitmap bitmap) {
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if (bitmap.getPixel(x, y) != first) {
                    return true;
                }
            }
        }
        return false;
    }
}
