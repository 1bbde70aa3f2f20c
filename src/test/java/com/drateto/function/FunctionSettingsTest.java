package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.dorteren.MyDrateto;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.appwidget.StkGroupUpdater;
import com.drateto.function.util.MainUtility;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.widget.SwitchButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * The settings, alert, message and information screens: each function code opens its screen, and
 * the switches of the system settings screen store what the rest of the program reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionSettingsTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private MyDrateto activity;

    @Before
    public void start() {
        // 裝置識別碼：登入流程在取得識別碼前等待 (真機都有 ANDROID_ID)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // 連線中的 Wi-Fi (真機的網路資訊都有類型名稱；推播設定送出時帶網路類型)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment open(String code, Bundle config) {
        activity.openFunction(code, config);
        idle();
        return activity.getCurrentFragment();
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** 設定、警示、訊息與說明的功能代碼各自開啟自己的畫面。 */
    @Test
    public void eachSettingsCodeOpensItsScreen() {
        Object[][] codes = {
                {"SystemSettingCustom", SystemSettingCustom.class},
                {"NewSystemSetting", SystemSettingCustomV2.class},
                {"AlertSetting", AlertSetting.class},
                {"AlertConditionSetting", AlertConditionSettingV3.class},
                {"AlertCondition", AlertConditionSettingV3.class},
                {"AlertNotification", AlertNotification.class},
                {"PushMessageSetting", PushMessageSetting.class},
                {"WidgetUpdateSetting", WidgetUpdateSetting.class},
                {"AutoLogout", AutoLogoutSettingFrame.class},
                {"CertificationNoticeMessage", CertificationNoticeMessageSettingFrame.class},
                {"AppExcuteSetting", AppExcuteSetting.class},
                {"ShortCutEditManager", ShortCutEditManager.class},
                {"MobileAuthorize", MobileAuthorizeSetting.class},
                {"MobileAuthorizeChangeNumber", MobileAuthorizeChangeNumber.class},
                {"Precautions", Precautions.class},
                {"PersonalMessageList", PersonalMessageList.class},
                {"Charge", ChargeSettingFrame.class},
                {"ChargeFragment", ChargeFragment.class},
                {"Phone", PhoneInfoFrame.class},
                {"PATENT", PatentFrame.class},
                {"SYSTEM_VERSION", SystemVersionFrame.class},
                {"OfflinePushDescription", OfflinePushDescriptionFrame.class},
                {"RuleConfirm", RuleConfirm.class},
                {"RuleConfirmV2", RuleConfirmV2.class},
                {"TradeRiskAgreement", TradeRiskAgreement.class},
                {"ShowWebView", ShowWebView.class},
                {"ShowWebUrl", ShowWebView.class},
                {"ShowWebUrl2", ShowWebUrl.class},
        };
        // 報價主機登入回覆的市場別 (警示設定依市場列出類股)
        CommonInfo.setMarket(new String[]{"TSE", "OTC"});
        for (Object[] c : codes) {
            Bundle config = new Bundle();
            config.putString("functionName", (String) c[0]);
            config.putString("functionID", (String) c[0]);
            // 警示通知從個股開啟，帶著該檔商品
            STKItem item = new STKItem();
            item.code = "2330";
            item.name = "德瑞電";
            config.putParcelable("stkItem", item);
            // 網頁畫面開啟時帶網址與標題
            config.putString(ShowWebView.WEB_URL, "http://127.0.0.1/notice.html");
            config.putString(ShowWebView.WEB_TITLE, "公告");
            Fragment shown = open((String) c[0], config);
            assertEquals((String) c[0], c[1], shown.getClass());
        }
    }

    /** 螢幕恆亮：確定後保持螢幕開啟並存入兩個設定；關閉時不問、立即清除。 */
    @Test
    public void screenSwitchKeepsTheScreenOnOnlyAfterConfirming() {
        SystemSettingCustom custom = (SystemSettingCustom) open("SystemSettingCustom", null);
        SystemSettingCustom$2 listener = new SystemSettingCustom$2(custom, "Screen", new SwitchButton(activity));

        listener.onSwitchChanged(true);
        idle();
        assertFalse(keepsScreenOn());

        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        new SystemSettingCustom$2$1(listener).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        idle();
        assertTrue(keepsScreenOn());
        assertTrue(CommonInfo.wakeLocked);
        assertEquals("true", DBUtility.loadData(activity, "screenOn"));

        listener.onSwitchChanged(false);
        idle();
        assertFalse(keepsScreenOn());
        SharePreferenceManager prefs = new SharePreferenceManager(activity);
        prefs.loadPreference();
        assertFalse(prefs.getBoolean("Screen", true));
        assertEquals("false", DBUtility.loadData(activity, "screenOn"));
    }

    /** 進出貨欄位：關閉要確認，確認後報價列表讀到的 FinanceInOut 與 inOutShowEnable 皆為 false。 */
    @Test
    public void inOutColumnOffIsStoredOnlyOnConfirm() {
        SystemSettingCustom custom = (SystemSettingCustom) open("SystemSettingCustom", null);
        SystemSettingCustom$4 listener = new SystemSettingCustom$4(custom, "FinanceInOut", new SwitchButton(activity));
        listener.onSwitchChanged(true);
        SharePreferenceManager prefs = new SharePreferenceManager(activity);
        prefs.loadPreference();
        assertTrue(prefs.getBoolean("FinanceInOut", false));

        listener.onSwitchChanged(false);
        prefs.loadPreference();
        assertTrue(prefs.getBoolean("FinanceInOut", false));

        new SystemSettingCustom$4$1(listener).onClick(new AlertDialog.Builder(activity).create(), DialogInterface.BUTTON_POSITIVE);
        prefs.loadPreference();
        assertFalse(prefs.getBoolean("FinanceInOut", true));
        assertFalse(prefs.getBoolean("inOutShowEnable", true));
    }

    /** 新版系統設定的顯示模式：選五檔報價後存入 ShowMode，個股主頁改開雙視窗畫面。 */
    @Test
    public void showModeChoiceDecidesTheDetailScreen() {
        int showMode = CommonInfo.showMode;
        try {
            CommonInfo.showMode = 1;
            Fragment setting = open("NewSystemSetting", null);
            setting.getView().findViewWithTag("ShowMode_2").performClick();
            idle();
            assertEquals(2, CommonInfo.showMode);
            SharePreferenceManager prefs = new SharePreferenceManager(activity);
            prefs.loadPreference();
            assertEquals(2, prefs.getInt("ShowMode", -1));
            assertTrue(EventCenter.getFragment(activity, EventType.STOCK_DETAIL) instanceof StockDetailFrameDouble);
        } finally {
            CommonInfo.showMode = showMode;
        }
    }

    /** 自動登出時間：選定的項目存入設定與帳務資料，再開畫面時停在同一項。 */
    @Test
    public void autoLogoutChoiceIsKeptForTheAccountAndTheNextVisit() {
        Fragment frame = open("AutoLogout", null);
        Spinner spinner = frame.getView().findViewById(R.id.spinner1);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
        SharePreferenceManager prefs = new SharePreferenceManager(activity);
        prefs.loadPreference();
        assertEquals("2", prefs.getString(SharePreferenceKey.AUTO_LOGOUT, ""));

        activity.getSupportFragmentManager().popBackStack();
        idle();
        Fragment again = open("AutoLogout", null);
        assertEquals(2, ((Spinner) again.getView().findViewById(R.id.spinner1)).getSelectedItemPosition());
    }

    /** 推播訊息設定：關掉價格警示後離開，設定存入資料庫，重新載入設定時警示項目仍為關閉。 */
    @Test
    public void pushMessageChoiceIsStoredAndReloaded() {
        PushConfigure.getInstance().setOfflinePushStatus(true);
        Fragment frame = open("PushMessageSetting", null);
        assertTrue(PushConfigure.getInstance().getPushItem(1).open);
        View alertRow = frame.getView().findViewWithTag("1itemLayout");
        alertRow.performClick();
        ((BaseFragment) frame).onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
        assertEquals("01,Y;02,N;03,Y;", DBUtility.loadData(activity, "pushMessageStatus"));

        CommonUtility.clearAll();
        CommonUtility.getConfigProperties(activity);
        assertEquals("02", PushConfigure.getInstance().getPushItem(1).type);
        assertFalse(PushConfigure.getInstance().getPushItem(1).open);
        assertTrue(PushConfigure.getInstance().getPushItem(2).open);
    }

    /** 離線推播：關閉後存入資料庫，重新啟動時推播服務讀到關閉。 */
    @Test
    public void offlinePushOffIsReadAtRestart() {
        SystemSettingCustom custom = (SystemSettingCustom) open("SystemSettingCustom", null);
        new SystemSettingCustom$3(custom, "OfflinePushSetting", new SwitchButton(activity)).onSwitchChanged(false);
        idle();
        assertEquals("false", DBUtility.loadData(activity, "offlinePushStatus"));
        PushConfigure.getInstance().setOfflinePushStatus(true);
        MainUtility.reStart(activity);
        assertFalse(PushConfigure.getInstance().openOfflinePush());
    }

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** 桌面小工具更新頻率：儲存後存入資料庫，並把新頻率與更新方式交給小工具的更新服務。 */
    @Test
    public void widgetUpdateRateGoesToTheWidgetService() {
        DBUtility.saveData(activity, "WidgetManualRefresh", "N");
        Fragment frame = open("WidgetUpdateSetting", null);
        first(frame.getView(), EditText.class).setText("45");
        activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
        idle();
        assertEquals("45000", DBUtility.loadData(activity, "WidgetRefreshRate"));
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service != null && !StkGroupUpdater.class.getName().equals(service.getComponent().getClassName()));
        assertEquals(45000L, service.getLongExtra("WIDGET_RATE", 0));
        assertFalse(service.getBooleanExtra("WIDGET_IS_AUTO", true));
    }

    /** 計費方式：選中華電信後儲存，登入流程讀到的計費代碼與資料庫皆為 1。 */
    @Test
    public void chargeChoiceIsWhatTheLoginFlowReads() {
        Bundle config = new Bundle();
        config.putString("functionName", "計費方式");
        config.putString("functionID", "Charge");
        Fragment frame = open("Charge", config);
        Spinner spinner = frame.getView().findViewById(R.id.spinner1);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        idle();
        assertEquals(1, TeleCharge.getCharge());
        assertEquals("1", DBUtility.loadData(activity, "charge"));
        assertEquals("CHT", DBUtility.loadData(activity, "Charge"));
    }

    /** 警示條件設定的警示開關 (連上報價主機時才有)：關閉並確定後離開，價格警示推播存為關閉，重新載入設定時仍為關閉。 */
    @Test
    public void alertSwitchOffIsStoredForTheAlertPush() throws Exception {
        Properties ports = new Properties();
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        StandInServer server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        NetworkManager nm = NetworkManager.getInstance();
        try {
            nm.setup(RuntimeEnvironment.getApplication());
            nm.resetBackgroundTimer();
            nm.setServerIP(new Hashtable<String, ArrayList<String>>());
            nm.addServerIP("S", "127.0.0.1:" + server.port("quote"));
            final CountDownLatch connected = new CountDownLatch(1);
            nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
                @Override
                public void onNetworkStatusChanged(NetworkStatus ns) {
                    if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
                }
            });
            nm.connect("S");
            assertTrue("quote server connected", connected.await(10, TimeUnit.SECONDS));
            PushConfigure.getInstance().setOfflinePushStatus(true);

            open("AlertCondition", null);
            View bar = activity.getSupportActionBar().getCustomView();
            first(bar.findViewWithTag("ActionBarRightLayout"), SwitchButton.class).switchOFF();
            idle();
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.dialog_button_confirm).performClick();
            bar.findViewWithTag("BtnLeft").performClick();
            idle();
            assertTrue(DBUtility.loadData(activity, "pushMessageStatus").contains("02,N;"));

            CommonUtility.clearAll();
            CommonUtility.getConfigProperties(activity);
            assertEquals("02", PushConfigure.getInstance().getPushItem(1).type);
            assertFalse(PushConfigure.getInstance().getPushItem(1).open);
        } finally {
            nm.removeAllObserver();
            nm.removeAllSocket();
            nm.finish();
            server.stop();
        }
    }
}
