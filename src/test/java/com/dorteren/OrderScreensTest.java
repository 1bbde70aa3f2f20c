package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.drateto.network.ICallback;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPParse;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * After a trade login at the stand-in, the order function codes open the broker's own order
 * screens; the stock order screen shows the account shortcut buttons when the account enables them.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;

    @After
    public void tearDown() {
        NetworkManager.getInstance().removeAllSocket();
        server.stop();
    }

    @Test
    public void orderCodesOpenTheBrokersOrderScreens() throws Exception {
        Properties ports = new Properties();
        for (String name : new String[]{"http", "quote", "push", "trade"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        login(activity, "B223456789", "5678");
        ACCInfo.getInstance().setSTOCK_ORDER_BUTTONS(true);

        String[][] screens = {{"SO_Order", "MySoTradeV2"}, {"ODDLOT_Order", "MyOddLotTrade"},
                {"GO_Order", "DCNGoTradeV4"}, {"EO_Order_Future", "DCNEoTradeFutureV4"}};
        for (String[] screen : screens) {
            activity.openFunction(screen[0], new Bundle());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen[0], screen[1], activity.getCurrentFragment().getClass().getSimpleName());
            if (screen[0].equals("SO_Order")) {
                View buttons = activity.getCurrentFragment().getView().findViewById(R.id.funcBTNLayout);
                assertEquals(View.VISIBLE, buttons.getVisibility());
            }
        }
    }

    /** 身分證登入送到替身交易主機，回覆由 App 的 TP 解析器存入使用者 */
    private void login(MyDrateto activity, String id, String password) throws Exception {
        NetworkManager nm = NetworkManager.getInstance();
        nm.addServerIP("p", "127.0.0.1:" + server.port("trade"));
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && "p".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("p");
        assertTrue("p connected", connected.await(10, TimeUnit.SECONDS));
        final CountDownLatch answered = new CountDownLatch(1);
        final TelegramData[] answer = new TelegramData[1];
        String prod = ACCInfo.getInstance().getTPProdID();
        PublishTelegram.getInstance().send("p", "TP_SERVER", prod,
                TPTelegram.login7003_ID(id, password, "1.0.0", "UC01", System.currentTimeMillis(), prod, ""), new ICallback() {
                    @Override
                    public void callback(TelegramData data) {
                        answer[0] = data;
                        answered.countDown();
                    }

                    @Override
                    public void callbackTimeout() {
                    }
                });
        assertTrue("login answered", answered.await(10, TimeUnit.SECONDS));
        assertTrue(answer[0].message, answer[0].isSuccess());
        new TPParse().parseTelegram(activity, answer[0]);
    }
}
