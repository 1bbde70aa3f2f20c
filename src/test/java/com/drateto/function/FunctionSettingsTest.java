/*
 * Checks each settings, alert, message and information screen by opening it from its function code
 * on a Robolectric-built MyDrateto activity, then driving its switches, spinners, dialogs and
 * action-bar buttons. The assertions then read back what the screens stored in
 * SharePreferenceManager, DBUtility, CommonInfo and PushConfigure. start prepares a device id and
 * a connected Wi-Fi before the activity is built, and every UI step is followed by idle so queued
 * main-looper work finishes before anything is asserted. Tests that need a quote host start a
 * StandInServer through connectQuote, and always release it with disconnect in a finally block.
 * Tests that change static CommonInfo fields save the old value and restore it in finally.
 */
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
import android.graphics.Rect;
import android.widget.ListView;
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
import com.drateto.widget.CellToolBar;
import com.drateto.widget.CellToolBarV2;
import com.drateto.widget.DratetoTextView;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.trade.TradeImpl;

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

    /**
     * A fresh temporary folder for each test; connectQuote gives its root to the StandInServer as
     * that server's state directory.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    /**
     * Rebuilt by start before every test, so no test sees another test's activity.
     */
    private MyDrateto activity;

    /**
     * Runs before each test; the device id and the network must be in place before buildActivity,
     * because setup runs the activity's startup path.
     */
    @Before
    public void start() {
        // 裝置識別碼：登入流程在取得識別碼前等待 (真機都有 ANDROID_ID)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // 連線中的 Wi-Fi (真機的網路資訊都有類型名稱；推播設定送出時帶網路類型)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi NetworkInfo that reports CONNECTED, both as its detailed state and as its state,
        // and is available (the true argument).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // NetworkInfo.getTypeName returns this field, so it is set directly for the push settings
        // to find a type name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // The active network is registered on the ConnectivityManager shadow, so any code that
        // asks the system service for the current network gets this Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        com.drateto.loginflow.ServerListOff.use();
        // setup drives the activity through create, start and resume, so its views and first
        // fragment exist when the test begins.
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
    }

    /**
     * Runs every task already queued on the main looper: posted handlers, fragment transactions
     * and dialog shows. Assertions that follow a click depend on this.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hands the code and bundle to the activity, idles so the fragment transaction commits, then
     * returns whatever is now the current fragment. Several tests pass a null bundle.
     */
    private Fragment open(String code, Bundle config) {
        activity.openFunction(code, config);
        idle();
        return activity.getCurrentFragment();
    }

    /**
     * Tests the single FLAG_KEEP_SCREEN_ON bit in the window attributes with a mask; other flags
     * do not affect the result.
     */
    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** 設定、警示、訊息與說明的功能代碼各自開啟自己的畫面。 */
    @Test
    public void eachSettingsCodeOpensItsScreen() {
        // Each row pairs a function code with the fragment class it must open. The codes do not
        // always match the class names: "NewSystemSetting" opens SystemSettingCustomV2,
        // "ShowWebUrl" opens ShowWebView, and "ShowWebUrl2" opens ShowWebUrl.
        Object[][] codes = {
                {"SystemSettingCustom", SystemSettingCustom.class},
                {"NewSystemSetting", SystemSettingCustomV2.class},
                {"AlertSetting", AlertSetting.class},
                {"AlertConditionSetting", AlertConditionSettingV3.class},
                {"AlertCondition", AlertCondition.class},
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
        // Each pass builds a new bundle with the same keys, so every screen gets a stock item and
        // a web URL whether or not it reads them. This lets one loop cover all the rows.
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
            // The code is passed as the assertion message, so a failure names the row that opened
            // the wrong screen.
            Fragment shown = open((String) c[0], config);
            assertEquals((String) c[0], c[1], shown.getClass());
        }
    }

    /** 螢幕恆亮：確定後保持螢幕開啟並存入兩個設定；關閉時不問、立即清除。 */
    @Test
    public void screenSwitchKeepsTheScreenOnOnlyAfterConfirming() {
        // The listener is built directly from the opened fragment, the preference key "Screen" and
        // a new SwitchButton, so the test can fire its callbacks without touching the layout.
        SystemSettingCustom custom = (SystemSettingCustom) open("SystemSettingCustom", null);
        SystemSettingCustom$2 listener = new SystemSettingCustom$2(custom, "Screen", new SwitchButton(activity));

        // Turning the switch on only asks for confirmation; the window flag must still be clear
        // afterwards.
        listener.onSwitchChanged(true);
        idle();
        assertFalse(keepsScreenOn());

        // The dialog is never shown; it only fills the DialogInterface argument of the confirm
        // handler.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // A positive click on the confirm handler attached to this listener is what actually turns
        // the screen-on mode on.
        new SystemSettingCustom$2$1(listener).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        idle();
        assertTrue(keepsScreenOn());
        // The setting lives in two places: the in-memory CommonInfo.wakeLocked flag and the string
        // "true" under "screenOn" in DBUtility.
        assertTrue(CommonInfo.wakeLocked);
        assertEquals("true", DBUtility.loadData(activity, "screenOn"));

        // Turning the switch off shows no dialog. The flag and both stored values are cleared
        // during this call and the idle that follows.
        listener.onSwitchChanged(false);
        idle();
        assertFalse(keepsScreenOn());
        SharePreferenceManager prefs = new SharePreferenceManager(activity);
        prefs.loadPreference();
        // The default is true, so the assertion passes only if false was actually stored under
        // "Screen".
        assertFalse(prefs.getBoolean("Screen", true));
        assertEquals("false", DBUtility.loadData(activity, "screenOn"));
    }

    /** 進出貨欄位：關閉要確認，確認後報價列表讀到的 FinanceInOut 與 inOutShowEnable 皆為 false。 */
    @Test
    public void inOutColumnOffIsStoredOnlyOnConfirm() {
        SystemSettingCustom custom = (SystemSettingCustom) open("SystemSettingCustom", null);
        // Same pattern as the screen switch, but with key "FinanceInOut"; here the confirmation
        // guards switching off, not switching on.
        SystemSettingCustom$4 listener = new SystemSettingCustom$4(custom, "FinanceInOut", new SwitchButton(activity));
        listener.onSwitchChanged(true);
        SharePreferenceManager prefs = new SharePreferenceManager(activity);
        prefs.loadPreference();
        // Switching on is stored at once, with no dialog.
        assertTrue(prefs.getBoolean("FinanceInOut", false));

        listener.onSwitchChanged(false);
        prefs.loadPreference();
        // Before confirmation, the switch-off has not yet been written, so the stored value is
        // still true.
        assertTrue(prefs.getBoolean("FinanceInOut", false));

        new SystemSettingCustom$4$1(listener).onClick(new AlertDialog.Builder(activity).create(), DialogInterface.BUTTON_POSITIVE);
        prefs.loadPreference();
        // Both reads default to true, so a missing key would fail these assertions just as a
        // stored true would.
        assertFalse(prefs.getBoolean("FinanceInOut", true));
        assertFalse(prefs.getBoolean("inOutShowEnable", true));
    }

    /** 新版系統設定的顯示模式：選五檔報價後存入 ShowMode，個股主頁改開雙視窗畫面。 */
    @Test
    public void showModeChoiceDecidesTheDetailScreen() {
        // CommonInfo.showMode is static and is changed below; the finally block puts the saved
        // value back so later tests start from it.
        int showMode = CommonInfo.showMode;
        try {
            CommonInfo.showMode = CommonInfo.SHOW_MODE_SINGLE_WINDOW;
            Fragment setting = open("NewSystemSetting", null);
            // The view tagged "ShowMode_2" is the five-level-quote choice; one click sets the mode
            // to double window.
            setting.getView().findViewWithTag("ShowMode_2").performClick();
            idle();
            assertEquals(CommonInfo.SHOW_MODE_DOUBLE_WINDOW, CommonInfo.showMode);
            SharePreferenceManager prefs = new SharePreferenceManager(activity);
            prefs.loadPreference();
            assertEquals(CommonInfo.SHOW_MODE_DOUBLE_WINDOW, prefs.getInt("ShowMode", -1));
            // EventCenter decides the stock-detail screen from the current show mode, so after the
            // change it must return StockDetailFrameDouble.
            assertTrue(EventCenter.getFragment(activity, EventType.STOCK_DETAIL) instanceof StockDetailFrameDouble);
        } finally {
            CommonInfo.showMode = showMode;
        }
    }

    /** 新版系統設定的營業員電話：確定後號碼存入 SaleTel，委託電話 OrderTel 不變。 */
    @Test
    public void salePhoneIsStoredAsSaleTelAndLeavesTheOrderPhone() {
        // productType is static and changed below, so it is restored in finally.
        int product = CommonInfo.productType;
        try {
            SharePreferenceManager prefs = new SharePreferenceManager(activity);
            prefs.loadPreference();
            // OrderTel is seeded in both SharePreferenceManager and DBUtility, so the test can
            // prove that neither copy is overwritten by the sale phone.
            prefs.putString("OrderTel", "0227001234");
            DBUtility.saveData(activity, "OrderTel", "0227001234");
            Fragment setting = open("NewSystemSetting", null);
            // 只有中國版 (100002) 的營業員電話對話框會存下號碼
            CommonInfo.productType = CommonInfo.VERSION_CHINA;
            // The button is found by its visible label, which comes from the message properties
            // under SET_TEL_NO, not by id.
            View setSaleTel = withText(setting.getView(), CommonUtility.getMessageProperties(activity).getProperty("SET_TEL_NO"));
            setSaleTel.performClick();
            idle();
            // The phone dialog opened by the click is the latest dialog; the number is typed into
            // its editText and then confirmed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editText)).setText("0912345678");
            dialog.findViewById(R.id.dialog_button_confirm).performClick();
            idle();
            prefs.loadPreference();
            assertEquals("0912345678", prefs.getString("SaleTel", ""));
            assertEquals("0912345678", DBUtility.loadData(activity, "SaleTel"));
            assertEquals("0227001234", prefs.getString("OrderTel", ""));
            assertEquals("0227001234", DBUtility.loadData(activity, "OrderTel"));
        } finally {
            CommonInfo.productType = product;
        }
    }

    /**
     * Depth-first, pre-order search that returns the first TextView (buttons included) whose text
     * equals the given string exactly, or null if there is none. The text argument must not be
     * null, because text.equals is called on it.
     */
    private static View withText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** 自動登出時間：選定的項目存入設定與帳務資料，再開畫面時停在同一項。 */
    @Test
    public void autoLogoutChoiceIsKeptForTheAccountAndTheNextVisit() {
        // Opens the auto-logout screen and fires its spinner listener directly.
        Fragment frame = open("AutoLogout", null);
        Spinner spinner = frame.getView().findViewById(R.id.spinner1);
        // Position 2 and id 2 go straight to the listener; the spinner's own selection is not
        // changed, so only the listener's side effect is tested.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
        SharePreferenceManager prefs = new SharePreferenceManager(activity);
        prefs.loadPreference();
        // The position is stored as a string, so choosing position 2 stores "2".
        assertEquals("2", prefs.getString(SharePreferenceKey.AUTO_LOGOUT, ""));

        // Popping the back stack means the next open builds a new fragment, which has to read the
        // stored choice to show position 2.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        Fragment again = open("AutoLogout", null);
        assertEquals(2, ((Spinner) again.getView().findViewById(R.id.spinner1)).getSelectedItemPosition());

        // 存的項目超出目前的清單 (四項) 時，畫面照開、停在第一項
        prefs.putString(SharePreferenceKey.AUTO_LOGOUT, "9");
        activity.getSupportFragmentManager().popBackStack();
        idle();
        Fragment past = open("AutoLogout", null);
        // The stored "9" has no matching row, so the spinner falls back to position 0 instead of
        // failing.
        assertEquals(0, ((Spinner) past.getView().findViewById(R.id.spinner1)).getSelectedItemPosition());
    }

    /** 推播訊息設定：關掉價格警示後離開，設定存入資料庫，重新載入設定時警示項目仍為關閉。 */
    @Test
    public void pushMessageChoiceIsStoredAndReloaded() {
        // Offline push is enabled first, and push item 1 must start out open.
        PushConfigure.getInstance().setOfflinePushStatus(true);
        Fragment frame = open("PushMessageSetting", null);
        assertTrue(PushConfigure.getInstance().getPushItem(1).open);
        // The row tag is the item index followed by "itemLayout", so "1itemLayout" is item 1;
        // clicking the row toggles that item.
        View alertRow = frame.getView().findViewWithTag("1itemLayout");
        alertRow.performClick();
        ((BaseFragment) frame).onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
        // The stored format is one "type,Y|N;" entry per push item in order. Item 1, type 02, is
        // now "02,N;", while 01 and 03 stay Y.
        assertEquals("01,Y;02,N;03,Y;", DBUtility.loadData(activity, "pushMessageStatus"));

        // clearAll followed by getConfigProperties reloads the configuration, and the push items
        // are rebuilt from the stored pushMessageStatus.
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
        // A new listener for key "OfflinePushSetting" is switched off directly; no confirmation is
        // involved.
        new SystemSettingCustom$3(custom, "OfflinePushSetting", new SwitchButton(activity)).onSwitchChanged(false);
        idle();
        assertEquals("false", DBUtility.loadData(activity, "offlinePushStatus"));
        // Forcing the in-memory status back to true shows that the false seen after reStart comes
        // from the database, not from memory.
        PushConfigure.getInstance().setOfflinePushStatus(true);
        MainUtility.reStart(activity);
        assertFalse(PushConfigure.getInstance().openOfflinePush());
    }

    /**
     * Depth-first, pre-order search that returns the first view, the root included, that is an
     * instance of the type, or null if there is none.
     */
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
        // The refresh mode is stored before the screen opens, so the screen loads it at start.
        DBUtility.saveData(activity, "WidgetManualRefresh", "N");
        Fragment frame = open("WidgetUpdateSetting", null);
        // The rate is typed in seconds and stored in milliseconds: 45 × 1000 gives "45000".
        first(frame.getView(), EditText.class).setText("45");
        activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
        idle();
        assertEquals("45000", DBUtility.loadData(activity, "WidgetRefreshRate"));
        Intent service;
        // Started services are taken in order, and any that is not StkGroupUpdater is skipped.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service != null && !StkGroupUpdater.class.getName().equals(service.getComponent().getClassName()));
        assertEquals(45000L, service.getLongExtra("WIDGET_RATE", 0));
        assertFalse(service.getBooleanExtra("WIDGET_IS_AUTO", true));
        // 個股報價、走勢與語音小工具的更新服務也收到新的頻率與更新方式
        service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.drateto.appwidget.StkQuoteUpdater.class.getName(), service.getComponent().getClassName());
        assertEquals(45000L, service.getLongExtra("WIDGET_RATE", 0));
        assertFalse(service.getBooleanExtra("WIDGET_IS_AUTO", true));
    }

    /** 桌面小工具更新頻率：自動更新時輸入超出整數範圍的秒數後儲存，畫面跳出範圍說明、不存新頻率，而不是當掉。 */
    @Test
    public void widgetUpdateRateBeyondIntRangeIsRefusedWithTheRangeNotice() {
        DBUtility.saveData(activity, "WidgetManualRefresh", "N");
        Fragment frame = open("WidgetUpdateSetting", null);
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so the entry cannot be parsed
        // as an int.
        first(frame.getView(), EditText.class).setText("99999999999");
        activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
        idle();
        // Nothing was ever saved under WidgetRefreshRate, so loadData returns null.
        assertEquals(null, DBUtility.loadData(activity, "WidgetRefreshRate"));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice != null && notice.isShowing());
    }

    /** 計費方式：選中華電信後儲存，登入流程讀到的計費代碼與資料庫皆為 1。 */
    @Test
    public void chargeChoiceIsWhatTheLoginFlowReads() {
        Bundle config = new Bundle();
        config.putString("functionName", "計費方式");
        config.putString("functionID", "Charge");
        Fragment frame = open("Charge", config);
        Spinner spinner = frame.getView().findViewById(R.id.spinner1);
        // Position 1 of the charge spinner is the CHT choice; the save happens only when the
        // action-bar right button is pressed.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        idle();
        // The choice is kept three ways: TeleCharge holds 1, "charge" holds "1", and "Charge", a
        // different key that differs only in case, holds "CHT".
        assertEquals(1, TeleCharge.getCharge());
        assertEquals("1", DBUtility.loadData(activity, "charge"));
        assertEquals("CHT", DBUtility.loadData(activity, "Charge"));
    }

    /** 警示條件設定的警示開關 (連上報價主機時才有)：關閉並確定後離開，價格警示推播存為關閉，重新載入設定時仍為關閉。 */
    @Test
    public void alertSwitchOffIsStoredForTheAlertPush() throws Exception {
        // The alert switch appears only while connected to quote host S; finally always tears the
        // connection and the server down.
        StandInServer server = connectQuote();
        try {
            PushConfigure.getInstance().setOfflinePushStatus(true);

            open("AlertConditionSetting", null);
            View bar = activity.getSupportActionBar().getCustomView();
            // The SwitchButton is the first one inside the action bar's right layout; switchOFF
            // opens a confirmation dialog, which is confirmed next.
            first(bar.findViewWithTag("ActionBarRightLayout"), SwitchButton.class).switchOFF();
            idle();
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.dialog_button_confirm).performClick();
            // Leaving through BtnLeft is what writes pushMessageStatus.
            bar.findViewWithTag("BtnLeft").performClick();
            idle();
            // Only the entry for type 02 is checked, because the states of the other items are not
            // set by this test.
            assertTrue(DBUtility.loadData(activity, "pushMessageStatus").contains("02,N;"));

            CommonUtility.clearAll();
            CommonUtility.getConfigProperties(activity);
            assertEquals("02", PushConfigure.getInstance().getPushItem(1).type);
            assertFalse(PushConfigure.getInstance().getPushItem(1).open);
        } finally {
            disconnect(server);
        }
    }

    /** 替身伺服器的報價主機 (S)，連線完成後傳回。 */
    private StandInServer connectQuote() throws Exception {
        // Every server port is set to 0, and the real quote port is read back through
        // server.port("quote") below.
        Properties ports = new Properties();
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        // Server data is read from stubs/server/data, and per-test state goes into the temporary
        // folder.
        StandInServer server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        NetworkManager nm = NetworkManager.getInstance();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        // The server table is emptied, so S at the local quote port is the only host
        // NetworkManager knows.
        nm.setServerIP(new Hashtable<String, ArrayList<String>>());
        nm.addServerIP("S", "127.0.0.1:" + server.port("quote"));
        // The latch is released by the first CONNECTED status for S. await blocks up to 30
        // seconds, and the test fails with the given message if that runs out.
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("S");
        assertTrue("quote server connected", connected.await(30, TimeUnit.SECONDS));
        return server;
    }

    /**
     * Observers and sockets are removed and the manager is finished before the server stops, so no
     * listener runs against a closed server.
     */
    private void disconnect(StandInServer server) {
        NetworkManager nm = NetworkManager.getInstance();
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    /** 訊息中心：開啟時向報價主機查詢郵件，列表列出主機傳回的訊息。 */
    @Test
    public void messageCenterListsTheServersMessages() throws Exception {
        StandInServer server = connectQuote();
        try {
            Fragment list = open("PersonalMessageList", null);
            ListView view = list.getView().findViewById(R.id.personal_message_listview);
            // Polls up to 300 times with 100 ms sleeps (about 30 seconds), idling each time so
            // server replies reach the adapter, and stops once 3 message rows appear.
            int rows = 0;
            for (int i = 0; i < 300 && rows < 3; i++) {
                Thread.sleep(100);
                idle();
                // XListView 的表頭與表尾不算訊息
                rows = view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
            }
            assertEquals(3, rows);
        } finally {
            disconnect(server);
        }
    }

    /** 快捷列編輯 (五格)：拖入自選清單後完成，存入的五格清單在再次開啟時讀回。 */
    @Test
    public void shortCutDroppedOnTheBarIsStoredAndReadBack() {
        Fragment editor = open("ShortCutEditManager", null);
        // 選單的功能格 (MENU_Code) 排在上方工具列與下方快捷列之間
        View menu = editor.getView().findViewById(R.id.cell_layout);
        // The menu has one cell for each comma-separated code in MENU_Code.
        assertEquals(CommonUtility.getConfigProperties(activity).getProperty("MENU_Code").split(",").length, ((ViewGroup) menu).getChildCount());
        // The menu must take more than half of the editor's height.
        assertTrue(menu.getHeight() > editor.getView().getHeight() / 2);
        assertEquals("國內指數", ((DratetoTextView) menu.findViewWithTag("MENU_I1").findViewById(R.id.text)).getText());
        CellToolBar bar = editor.getView().findViewById(R.id.cell_toolbar);
        Rect cell = new Rect();
        // The center of the first toolbar cell's hit rectangle is the point where the drag enters
        // and the drop lands.
        bar.getChildAt(0).getHitRect(cell);
        // The dragged item's code, "MENU_I3", is passed as the drag info to both onDragEnter and
        // onDrop.
        bar.onDragEnter(null, cell.centerX(), cell.centerY(), 0, 0, "MENU_I3");
        bar.onDrop(null, cell.centerX(), cell.centerY(), 0, 0, "MENU_I3");
        activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
        idle();
        SharePreferenceManager prefs = new SharePreferenceManager(activity);
        prefs.loadPreference();
        // Five slots, stored as a comma-separated list, with every slot that has no item stored as
        // "Empty".
        assertEquals("MENU_I3,Empty,Empty,Empty,Empty", prefs.getString(SharePreferenceKey.SHORT_CUT_LIST, ""));

        Fragment again = open("ShortCutEditManager", null);
        assertEquals("MENU_I3", ((CellToolBar) again.getView().findViewById(R.id.cell_toolbar)).getChildAt(0).getTag());
    }

    /** 快捷列編輯 (一頁式十格)：把自選清單拖進空格後完成，底部快捷列依存入的清單重畫。 */
    @Test
    public void onePageShortCutDroppedIsShownOnTheBottomBar() {
        int showMode = CommonInfo.showMode;
        try {
            CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
            SharePreferenceManager prefs = new SharePreferenceManager(activity);
            prefs.loadPreference();
            // Ten slots are seeded with "Empty" at index 2, so the drop has a free cell to fill.
            prefs.putString(SharePreferenceKey.SHORT_CUT_LIST_2, "MENU_I1,MENU_I2,Empty,MENU_I4,More,MENU_I5,MENU_I6,MENU_I7,MENU_I12,MENU_I9");
            Fragment editor = open("ShortCutEditManager", null);
            CellToolBarV2 bar = editor.getView().findViewById(R.id.main_cell_toolbar);
            Rect cell = new Rect();
            bar.getChildAt(2).getHitRect(cell);
            View dragged = new View(activity);
            dragged.setTag("MENU_I3");
            // No drag info is passed here; onDropCompleted takes the code from the dragged view's
            // tag.
            bar.onDragEnter(null, cell.centerX(), cell.centerY(), 0, 0, null);
            bar.onDragOver(null, cell.centerX(), cell.centerY(), 0, 0, null);
            bar.onDropCompleted(dragged, true);
            activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
            idle();
            prefs.loadPreference();
            // Only index 2 changes, from Empty to MENU_I3; the other nine slots, "More" included,
            // keep their places.
            assertEquals("MENU_I1,MENU_I2,MENU_I3,MENU_I4,More,MENU_I5,MENU_I6,MENU_I7,MENU_I12,MENU_I9", prefs.getString(SharePreferenceKey.SHORT_CUT_LIST_2, ""));
            ViewGroup bottom = activity.findViewById(R.id.content_bottom_menu_v2);
            // The bottom bar of the activity is redrawn from the stored list, so its third child
            // now carries the tag MENU_I3.
            assertEquals("MENU_I3", bottom.getChildAt(2).getTag());
        } finally {
            CommonInfo.showMode = showMode;
        }
    }

    /** 啟動畫面設定：選市場新聞並完成，一頁式模式下次進入選單時直接開啟新聞。 */
    @Test
    public void appLaunchChoiceIsOpenedWhenTheMenuStarts() {
        int showMode = CommonInfo.showMode;
        try {
            Fragment setting = open("AppExcuteSetting", null);
            ListView list = setting.getView().findViewById(R.id.add_excute__listview);
            // The adapter builds row 7 (the market-news entry) on its own, and clicking that row's
            // itemName selects it.
            View row = list.getAdapter().getView(7, null, list);
            row.findViewById(R.id.itemName).performClick();
            activity.getSupportActionBar().getCustomView().findViewById(R.id.right).performClick();
            idle();

            // All three conditions are set before opening Menu: multiple-window mode,
            // isAppExcuteDefult true and IS_FIRST_RUN "false".
            CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
            CommonInfo.isAppExcuteDefult = true;
            DBUtility.saveData(activity, "IS_FIRST_RUN", "false");
            open("Menu", null);
            // The class is compared with what EventCenter maps to NEWS, not with a fixed class.
            assertEquals(EventCenter.getFragment(activity, EventType.NEWS).getClass(), activity.getCurrentFragment().getClass());
        } finally {
            CommonInfo.showMode = showMode;
        }
    }

    /** 交易聲明：同意第一份後接著顯示第二份，兩份都同意後登入流程讀到的同意紀錄皆為 1。 */
    @Test
    public void declarationsAgreedAreRecordedForTheLoginCheck() throws Exception {
        // Declaration file names begin with "agree_", then the product id, then "_".
        String prefix = "agree_" + CommonInfo.prodID + "_";
        // The map table has a "#" header line, then one "title;code;url" line per declaration,
        // separated by CRLF; D1 comes before D2, so D1 is shown first.
        write(prefix + "MapTable.txt", "#標題;代碼;網址\r\n個資聲明;D1;http://{SERVER}/agree?pid={PID}&id={ID}\r\n風險聲明;D2;http://{SERVER}/agree?pid={PID}&id={ID}\r\n");
        write(prefix + "D1", "<p>個資</p>");
        write(prefix + "D2", "<p>風險</p>");
        // FlowManager is given a server list of one local URL, and index 0 is selected.
        ReflectionHelpers.setField(FlowManager.getInstance(), "serverUrls", new String[]{"http://127.0.0.1/"});
        ReflectionHelpers.setField(FlowManager.getInstance(), "serverIndex", 0);
        Bundle config = new Bundle();
        config.putBoolean("Declaration", true);
        open("RuleConfirm", config);
        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals("個資聲明", ((DratetoTextView) bar.findViewById(R.id.actionbar_title)).getText());

        // The fragment is fetched once and agreed to twice, because the second declaration appears
        // without a new current fragment being taken.
        Fragment shown = activity.getCurrentFragment();
        shown.getView().findViewById(R.id.agree).performClick();
        idle();
        assertEquals("風險聲明", ((DratetoTextView) bar.findViewById(R.id.actionbar_title)).getText());
        shown.getView().findViewById(R.id.agree).performClick();
        idle();
        // Agreement records are keyed by the prefix, the trade product id from TradeImpl.accInfo,
        // "_" and the declaration code, and each holds "1".
        String account = prefix + TradeImpl.accInfo.getTPProdID() + "_";
        assertEquals("1", DBUtility.loadData(activity, account + "D1"));
        assertEquals("1", DBUtility.loadData(activity, account + "D2"));
    }

    /**
     * Writes UTF-8 text into the app's private file storage under the given name.
     */
    private void write(String name, String text) throws Exception {
        java.io.FileOutputStream out = activity.openFileOutput(name, Context.MODE_PRIVATE);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** 台指VIX注意事項：同意後存入 TVIX_CAUTION，指數報價點選台指VIX時改開個股主頁。 */
    @Test
    public void vixCautionAgreedOpensTheDetailNextTime() {
        // The item code "TAIWANVIX" is sent to the caution screen in the "ItemSet" list.
        STKItem vix = new STKItem();
        vix.code = "TAIWANVIX";
        ArrayList<STKItem> items = new ArrayList<STKItem>();
        items.add(vix);
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        Fragment caution = open("RuleConfirmV2", config);
        caution.getView().findViewById(R.id.agree).performClick();
        idle();
        SharePreferenceManager prefs = new SharePreferenceManager(activity);
        prefs.loadPreference();
        // TVIX_CAUTION is read with a default of true, so false shows the agreement was stored.
        assertFalse(prefs.getBoolean("TVIX_CAUTION", true));
        // After agreeing, the current screen must be whatever EventCenter maps to STOCK_DETAIL.
        assertEquals(EventCenter.getFragment(activity, EventType.STOCK_DETAIL).getClass(), activity.getCurrentFragment().getClass());
    }
}
