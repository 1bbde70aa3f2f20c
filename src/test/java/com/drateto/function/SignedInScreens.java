package com.drateto.function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorteren.MyDrateto;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.utility.CommonUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * 登入後的畫面測試的共同部分：如 AppStartTest 啟動 App、在替身主機登入到選單 (每個測試類別一次登入，
 * 各類別在自己的 JVM 中；沒有憑證的使用者接著如使用者一樣申請憑證)，由選單點項目開啟畫面。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class SignedInScreens {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    /**
     * Started in signIn and stopped in tearDown; its received record holds the requests the app
     * sent and is used in assertions and failure messages.
     */
    protected StandInServer server;
    /**
     * Kept so that tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<MyDrateto> controller;
    protected MyDrateto activity;

    @Before
    public void signIn() throws Exception {
        // Gives the login flow a new manager instance before the app starts.
        com.drateto.loginflow.FlowManager.restore(new com.drateto.loginflow.FlowManager());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The app sees an active, connected Wi-Fi network; mTypeName is set by reflection so that
        // the type name reads WIFI.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        Properties ports = new Properties();
        // Every named port starts as 0, and serverSettings may change them before the server
        // starts; the HTTP port the app uses is later read back from server.port.
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx", "ws"}) ports.setProperty(name, "0");
        serverSettings(ports);
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        SharePreferenceManager sp = new SharePreferenceManager(RuntimeEnvironment.getApplication());
        sp.loadPreference();
        sp.putString("GS_ServerList_0", "{\"timeout\":4,\"timesup\":8,\"list\":[{\"uri\":\"http://127.0.0.1:" + server.port("http") + "/M/s2.asp\",\"desc\":\"本機\"}]}");
        // Runs after the preferences are set but before setup(), so a subclass's device settings
        // are in place when the app starts.
        device();
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        activity = controller.get();
        // 交易登入框填入替身的帳號，直到選單出現
        assertTrue("menu shown", until(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.login_account) != null) {
                ((EditText) dialog.findViewById(R.id.login_account)).setText(account()[0]);
                ((EditText) dialog.findViewById(R.id.login_password)).setText(account()[1]);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // 有指紋的裝置登入後先問是否啟用指紋登入：略過
            View ignore = activity.findViewById(R.id.dialog_finger_touch_button_ignore);
            if (ignore != null && ignore.isShown()) ignore.performClick();
            Fragment menu = activity.getSupportFragmentManager().findFragmentByTag(EventType.MENU.name());
            return menu != null && menu.isResumed();
        }, 60000) || fail(activity.getCurrentFragment() + " " + ShadowAlertDialog.getLatestAlertDialog() + " " + server.received));
        // 沒有憑證的使用者：App 請他申請憑證，如使用者一樣按確認，輸入生日 (替身的 otp.txt)，以行動電話收驗證碼 (替身寄到 sms.txt) 並輸入
        // (App 向替身查過憑證 CHCACHK 時，忙碌中的提示可能晚到：等它最多 30 秒；2 秒內沒查時如前不等)
        final View[] apply = new View[1];
        // Waiting stops early only after 2 seconds with no CHCACHK request at the server.
        // Otherwise it waits up to 30 s for a dialog offering 申請憑證 with a 確認 button, kept in
        // apply[0]. A null latest dialog throws inside the check and counts as not ready. The
        // result is not asserted: no prompt simply means no application.
        final long asked = System.currentTimeMillis() + 2000;
        until(() -> {
            if (System.currentTimeMillis() > asked && !server.received.toString().contains("|CHCACHK|")) return true;
            View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            return texts(decor).contains("申請憑證") && (apply[0] = find(decor, "確認")) != null;
        }, 30000);
        if (apply[0] != null)
            applyCertificate(apply[0]);
    }

    /** 按憑證提示的確認 apply，輸入生日 (替身的 otp.txt)，以行動電話收驗證碼 (替身寄到 sms.txt) 並輸入，申請並註冊憑證 */
    private void applyCertificate(View apply) throws Exception {
        apply.performClick();
        String birthday = null;
        // otp.txt holds account;birthday lines; when no line matches, birthday stays null.
        for (String line : Files.readAllLines(new File("stubs/server/data/otp.txt").toPath())) if (line.startsWith(account()[0] + ";")) birthday = line.split(";")[1];
        assertTrue("OTP shown", until(() -> activity.findViewById(R.id.birthday_input).isShown(), 30000));
        ((TextView) activity.findViewById(R.id.birthday_input)).setText(birthday);
        activity.findViewById(R.id.birthday_btn).performClick();
        confirm("生日驗證成功");
        final ListView ways = activity.findViewById(R.id.receive_otp_list);
        final View[] phone = new View[1];
        // 查到接收方式 (W7014) 前列的是不能勾的空白「行動電話：」：等列出號碼的那列
        assertTrue("phone listed", until(() -> {
            for (int i = 0; i < ways.getChildCount(); i++)
                if (((TextView) ways.getChildAt(i).findViewById(R.id.receive_otp_text)).getText().toString().matches("行動電話：.+")) phone[0] = ways.getChildAt(i);
            return phone[0] != null;
        }, 30000));
        // Clicks the phone row through the list itself, so the list's item-click listener selects
        // it.
        ways.performItemClick(phone[0], ways.indexOfChild(phone[0]), ways.indexOfChild(phone[0]));
        Thread.sleep(1100); // 連點保護
        activity.findViewById(R.id.sendCode_btn).performClick();
        final File sms = new File(state.getRoot(), "sms.txt"), certs = new File(state.getRoot(), "certs.txt");
        assertTrue("code sent", until(sms::exists, 30000));
        confirm("驗證碼發送完成");
        String sent = Files.readAllLines(sms.toPath()).get(0);
        Thread.sleep(1100);
        ((EditText) activity.findViewById(R.id.code_input)).setText(sent.substring(sent.lastIndexOf('-') + 1));
        activity.findViewById(R.id.verificationCode_btn).performClick();
        confirm("憑證申請成功！");
        // Registration is judged by certs.txt appearing in the server's state folder.
        assertTrue("certificate registered", certs.exists());
    }

    /** 等顯示 message 的訊息框，按它的確定 */
    protected void confirm(String message) throws Exception {
        // The follow-up wait, until no shown dialog still contains the message, is not asserted.
        press(message, "確定");
        until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && texts(d.getWindow().getDecorView()).contains(message)), 30000);
    }

    /** 替身的設定 (子類別另給交易參數 INFO.鍵=值，接在替身的 INFO.txt 之後) */
    protected void serverSettings(Properties settings) {
    }

    /** App 啟動前的裝置設定 (子類別如需指紋等) */
    protected void device() {
    }

    /** 登入的帳號與密碼 (替身的 accounts.txt) */
    protected String[] account() {
        return new String[]{"A123456789", "1234"};
    }

    /** 等顯示 message 的對話框 (其後可能又跳出委託回報等框)，按它的 button */
    protected void press(final String message, final String button) throws Exception {
        final View[] shown = new View[1];
        // Scans every shown dialog, so a later pop-up shown on top does not hide the target; the
        // first dialog containing both the message and a visible button with that label wins.
        assertTrue(message, until(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(message) && (shown[0] = find(d.getWindow().getDecorView(), button)) != null) return true;
            return false;
        }, 30000));
        shown[0].performClick();
        // Runs the pending main-looper tasks once, so the dismissal and its listeners take effect
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 系統設定的「顯示模式」點 mode 的頁籤，按完成 */
    protected void chooseShowMode(String mode) throws Exception {
        // Climbs from the label to the row tagged ShowMode and opens it with tap(). Then it clicks
        // the tab's first clickable ancestor, presses the action bar's right button, and asserts
        // that the mode-switch fragment has been left and the next fragment is resumed.
        View row = find(menu("MENU_I12", "系統設定").getView(), "顯示模式");
        while (!"ShowMode".equals(row.getTag())) row = (View) row.getParent();
        tap(row);
        View tab = find(activity.getCurrentFragment().getView(), mode);
        while (!tab.isClickable()) tab = (View) tab.getParent();
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        assertTrue(until(() -> !(activity.getCurrentFragment() instanceof StockDetalModeSwitch) && activity.getCurrentFragment().isResumed(), 30000));
    }

    /** 選單的「自選清單」點第 row 列，回傳開啟的個股頁 */
    protected Fragment watchListRow(int row) throws Exception {
        final Fragment list = menu("MENU_I3", "自選清單");
        final android.widget.ExpandableListView rows = list.getView().findViewById(R.id.expanablelistview);
        // Waits until the list has more than row children and that group's stock has a name,
        // meaning its data arrived; the click then uses child index row directly.
        assertTrue(until(() -> rows.getChildCount() > row && ((com.drateto.variable.object.STKItem) rows.getExpandableListAdapter().getGroup(row)).name != null, 30000));
        rows.getChildAt(row).performClick();
        assertTrue(until(() -> activity.getCurrentFragment() != list && activity.getCurrentFragment().isResumed(), 30000));
        return activity.getCurrentFragment();
    }

    /** 過 ms 毫秒並畫出畫面 (延遲的訊息、捲動與動畫在畫出時走完) */
    protected void frames(long ms) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Each 100 ms step advances the looper clock and draws the window into an offscreen
        // bitmap, which runs drawing-time work such as scrolls and animations. ms is rounded up to
        // a multiple of 100: 250 gives three steps.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            decor.draw(new Canvas(bitmap));
            Thread.sleep(20);
        }
    }

    /** 個股頁沒問盤中零股 (代碼加 .OD，只有上市櫃股票有；問了拿到空的回覆，個股頁讀它時出錯) */
    protected void noOddLotAsked() throws Exception {
        // A second of frames first lets late requests reach the server's record.
        frames(1000);
        for (String r : server.received) org.junit.Assert.assertFalse(r, r.contains(".OD"));
    }

    @After
    public void tearDown() {
        // The activity is destroyed first; the static login flow and network singletons are then
        // reset, since they outlive the activity, and the server stops last.
        controller.pause().stop().destroy();
        com.drateto.loginflow.FlowManager.getInstance().setFlowStatus(com.drateto.loginflow.FlowState.THREAD_END);
        NetworkManager.getInstance().removeAllObserver();
        NetworkManager.getInstance().removeAllSocket();
        NetworkManager.getInstance().finish();
        server.stop();
    }

    /**
     * Polls until check returns true or the wall-clock deadline passes, returning false rather
     * than failing so that callers choose whether to assert. Each pass runs only the main-looper
     * tasks already due, without moving the clock, and a RuntimeException from check counts as
     * false.
     */
    protected boolean until(Callable<Boolean> check, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (check.call()) return true;
            } catch (RuntimeException notYet) {
                // 畫面尚未備妥
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** 選單點 name 項 (另一工作把 code 列入 MENU_Code；未列入時先列入再回選單)，回傳開啟的畫面 */
    protected Fragment menu(String code, String name) throws Exception {
        Properties config = CommonUtility.getConfigProperties(activity);
        // at is the index of code in the app's MENU_Code list: for example, 'A,B' with code B
        // gives 1.
        final int at = java.util.Arrays.asList(config.getProperty("MENU_Code").split(",")).indexOf(code);
        if (at < 0) {
            // A missing code is prepended, together with its name and a white colour, so the three
            // parallel lists stay aligned; at stays -1.
            config.setProperty("MENU_Code", code + "," + config.getProperty("MENU_Code"));
            config.setProperty("MENU_Name", name + "," + config.getProperty("MENU_Name"));
            config.setProperty("MENU_Color", "#FFFFFFFF," + config.getProperty("MENU_Color"));
        } else {
            // A code already present takes its configured label, since that is the text the menu
            // shows.
            name = config.getProperty("MENU_Name").split(",")[at];
        }
        final String label = name;
        activity.openFunction("Menu", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        // 選單重建畫面 (讀新的 MENU_Code)
        Fragment shown = activity.getCurrentFragment();
        // Detaching and reattaching the menu recreates its view, so it reads the edited
        // configuration.
        activity.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        final View[] item = new View[1];
        assertTrue(label, until(() -> {
            // 選單格在廣告列之後 (格數多於項目數)
            Menu menu = (Menu) activity.getCurrentFragment();
            // The menu items follow extra leading cells, so an item's position is the cell count
            // minus the number of names plus at: 12 cells, 10 names and at 3 scroll to 5. A
            // prepended item is at 0, hence max(at, 0).
            menu.recyclerView.scrollToPosition(menu.recyclerView.getAdapter().getItemCount() - menu.menuNames.length + Math.max(at, 0));
            shadowOf(Looper.getMainLooper()).idle();
            return (item[0] = find(activity.getCurrentFragment().getView(), label)) != null;
        }, 30000) || fail(activity.getCurrentFragment() + " " + java.util.Arrays.toString(((Menu) activity.getCurrentFragment()).menuNames)));
        View row = item[0];
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return tap(row);
    }

    /** 等顯示中、其畫面合 what 的對話框 (其後可能又跳出委託回報等框)，回傳最後的一個 */
    protected android.app.Dialog dialog(java.util.function.Predicate<View> what) throws Exception {
        final android.app.Dialog[] shown = new android.app.Dialog[1];
        assertTrue("dialog", until(() -> {
            // Keeps the last matching dialog of each pass, so a dialog shown later wins.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && what.test(d.getWindow().getDecorView())) shown[0] = d;
            return shown[0] != null;
        }, 30000));
        return shown[0];
    }

    /** 點 v，等新畫面顯示 */
    protected Fragment tap(View v) throws Exception {
        final Fragment before = activity.getCurrentFragment();
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        // Waits up to 5 s, without asserting, for a different fragment with a view, and returns
        // whatever fragment is current.
        until(() -> activity.getCurrentFragment() != before && activity.getCurrentFragment().getView() != null, 5000);
        return activity.getCurrentFragment();
    }

    /** 等畫面中有文字為 text 的 view，點最後一個 (或其可點的上層) */
    protected void tapLast(String text) throws Exception {
        java.util.List<View> rows = new java.util.ArrayList<>();
        assertTrue(text, until(() -> {
            rows.clear();
            // Searches only the current fragment's view, and hidden views are included.
            collect(activity.getCurrentFragment().getView(), text, rows);
            return !rows.isEmpty();
        }, 30000));
        View row = rows.get(rows.size() - 1);
        while (!row.performClick()) row = (View) row.getParent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View v, String text, java.util.List<View> found) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
    }

    /** 文字為 text 的可見 view (自繪文字看 contentDescription) */
    protected static View find(View v, String text) {
        // For non-text views the content description is compared, which is how self-drawn text is
        // found; children of a hidden group cannot match, because isShown checks ancestors.
        CharSequence shown = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        if (v.isShown() && shown != null && text.contentEquals(shown)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Declared as boolean so it can end an || expression inside assertTrue, as in signIn and menu;
     * it always throws.
     */
    protected static boolean fail(String s) { throw new AssertionError(s); }

    protected void screenshot(String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    /** 畫出 decor (對話框、彈出視窗的也可) 存成 target/name.png */
    protected void screenshot(View decor, String name) throws Exception {
        // Writes under target/ relative to the working directory; FileOutputStream throws if that
        // folder does not exist.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** 畫面上 v 所在的區域有幾種顏色 (至多 2) */
    protected int colours(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return colours(at[0], at[1], v.getWidth(), v.getHeight());
    }

    /** 畫面上 (left, top) 起 width × height 的區域有幾種顏色 (至多 2) */
    protected int colours(int left, int top, int width, int height) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Stops at the first pixel that differs from the top-left one, so the result only
        // separates one colour from several.
        int first = bitmap.getPixel(left, top);
        for (int y = top; y < Math.min(top + height, bitmap.getHeight()); y++)
            for (int x = left; x < Math.min(left + width, bitmap.getWidth()); x++)
                if (bitmap.getPixel(x, y) != first) return 2;
        return 1;
    }

    /** 兩色的對比 (WCAG：亮者 +0.05 比暗者 +0.05) */
    protected static double contrast(int a, int b) {
        // White against black gives (1+0.05)/(0+0.05) = 21; identical colours give 1.
        double la = luminance(a), lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int c) {
        double[] rgb = {android.graphics.Color.red(c) / 255.0, android.graphics.Color.green(c) / 255.0, android.graphics.Color.blue(c) / 255.0};
        // Each 8-bit channel is converted to linear light with the sRGB curve before weighting;
        // alpha is ignored.
        for (int i = 0; i < 3; i++) rgb[i] = rgb[i] <= 0.03928 ? rgb[i] / 12.92 : Math.pow((rgb[i] + 0.055) / 1.055, 2.4);
        return 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
    }

    /** v 畫出的字 (依畫的次序) */
    protected static java.util.List<String> drawnTexts(View v) {
        final java.util.List<String> out = new java.util.ArrayList<>();
        // Only calls to this drawText(String, x, y, paint) overload are recorded; the minimum size
        // of 1 is used because createBitmap rejects a zero width or height.
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                out.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return out;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View v, Class<T> type) {
        // Returns the first match in pre-order, including v itself, whatever its visibility.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** 畫面中第一個載入過資料的網頁的 HTML */
    protected static String html(View v) {
        android.webkit.WebView web = v instanceof android.webkit.WebView ? (android.webkit.WebView) v : null;
        // Returns the data of the last loadDataWithBaseURL call recorded by the Robolectric
        // shadow, from the first such WebView found depth-first; the result is empty when there is
        // none.
        if (web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null) return shadowOf(web).getLastLoadDataWithBaseURL().data;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String h = html(((ViewGroup) v).getChildAt(i));
            if (!h.isEmpty()) return h;
        }
        return "";
    }

    /** v 之下各 TextView 的文字 (以 "|" 相接) */
    protected static String texts(View v) {
        // Any TextView, including subclasses such as EditText, ends the recursion. A '|' follows
        // each text, so callers can match a whole label with contains.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
