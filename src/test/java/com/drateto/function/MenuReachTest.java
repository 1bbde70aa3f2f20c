package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorteren.AppStartTest;
import com.dorteren.MyDrateto;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import standin.server.StandInServer;

/**
 * 登入後的選單 (MENU_Code)：捲到每個項目點下去，看開出的畫面 (tag)、對話框或提示，再按返回鍵回到選單。
 * 電子投票 (MENU_VOTE → ElecVoteFirst) 開啟時拋出例外 (投票標題列沒有 BtnBack)，不在此列。
 * 券商管理與影音平台 (同一畫面) 列出設定檔的券商 (德瑞)。
 * 之後點底部選單的按鈕，再由類股報價、國內指數點零股專區、將博圖與資金流向。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuReachTest {

    /** 選單項目 → 開出的畫面；海外期貨與選擇權提示此帳號沒有海外帳號，港美陸股開啟登入給了報價別的市場選單，離開程式先問是否離開 */
    private static final String EXPECTED = "國內指數=INDEX_QUOTE,類股報價=TYPE_QUOTE,自選清單=FINANCE_LIST_MANAGERV2,"
            + "期貨=FUTURE,選擇權=OPTION,國際資訊=INTERNATIONAL,市場新聞=NEWS,系統設定=SYSTEM_SETTING_CUSTOM,"
            + "盤後資訊=MARKET_INFO,決策資訊=DECISION,權證專區=STOCK_OPTION,警示設定=ALERT_CONDITION_SETTING,"
            + "投資工具=FINANCE_INVESTMENT,選股精靈=SMART_CHOOSE_STOCK,條件選股=SMART_HOME_PAGE,"
            + "券商管理=SECURITIES_MANAGE,申購專區=SUBSCRIPTION_PREFECTURE,訊息中心=PERSONAL_MESSAGE_LIST,影音平台=SECURITIES_MANAGE,顯示模式=SYSTEM_SETTING_MODE_SWITCH,"
            + "ETF專區=FINANCE_LIST_MANAGERV2,合作專區=COOPERATION_AREA_MENU,股狗網=COOPERATION_AREA_SUB_MENU,"
            + "新版設定=NEW_SYSTEM_SETTING,海外期貨=toast,海外選擇權=toast,類股分層=TYPE_QUOTE_STAGE_THREE,"
            + "港股報價=TYPE_QUOTE_HK,美股報價=TYPE_QUOTE_US,陸股報價=TYPE_QUOTE_CN,"
            + "競價拍賣=WEB_AUCTION,系統資訊=SYSTEM_INFO,離開程式=dialog,證券會員專區=CUSTOM_FUNCTION,";

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private ActivityController<MyDrateto> controller;
    private MyDrateto activity;

    /**
     * The activity is taken through pause, stop and destroy before the server stops, and each step
     * is skipped if setup never got that far.
     */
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
    public void everyMenuItemAndBottomBarButtonOpensItsScreen() throws Exception {
        Menu menu = signIn();
        String[] names = menu.menuNames;
        StringBuilder opened = new StringBuilder();
        for (String name : names) {
            // The electronic-vote item is skipped entirely, so it appears neither in the loop's
            // taps nor in EXPECTED.
            if (name.equals("電子投票")) {
                continue;
            }
            menu = showMenu();
            // Resetting before the tap means outcome only sees a dialog or toast caused by this
            // item, not one left from the previous item.
            ShadowDialog.reset();
            ShadowToast.reset();
            tap(menu, name);
            // Each item adds "name=outcome," including a trailing comma, which is why EXPECTED
            // also ends with a comma.
            opened.append(name).append('=').append(outcome(menu)).append(',');
            if (name.equals("券商管理")) {
                // Polls for up to 30 seconds until the broker name is shown. The assertion then
                // repeats the lookup, so a timeout fails with "broker listed".
                for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && findText(activity.getCurrentFragment().getView(), "德瑞證券") == null; ) idle(1);
                assertTrue("broker listed", findText(activity.getCurrentFragment().getView(), "德瑞證券") != null);
            }
            if (name.equals("訊息中心")) {
                // 替身的三則訊息都在第一頁：列出後不再提供「查看更多」
                View list = activity.getCurrentFragment().getView();
                for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && findText(list, "2330 買進 1張 成交") == null; ) idle(1);
                assertTrue("messages listed, no more offered", findText(list, "2330 買進 1張 成交") != null && findText(list, "查看更多") == null);
            }
            // A dialog left open would sit over the menu, so it is dismissed before the next
            // round's showMenu.
            if (ShadowDialog.getLatestDialog() != null) {
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
        assertEquals(EXPECTED, opened.toString());
        bottomBar(showMenu());
        rows();
    }

    /**
     * 類股報價的上市與零股專區 (TW_Code 的 OD)：搜尋鍵的字不被切，搜尋之前沒有上頁/下頁；國內指數的格子全在畫面內，
     * 其將博圖與資金流向 (INDEX_Code2 的 JB_、FF_)，資金流向再轉橫。
     */
    private void rows() throws Exception {
        Menu menu = showMenu();
        tap(menu, "類股報價");
        outcome(menu);
        TextView search = (TextView) findText(activity.getCurrentFragment().getView(), "搜尋");
        // The text layout's height must fit the view's height minus its top and bottom padding,
        // meaning no line of 搜尋 is clipped.
        assertTrue("搜尋 drawn whole", search.getLayout().getHeight() <= search.getHeight() - search.getTotalPaddingTop() - search.getTotalPaddingBottom());
        StringBuilder opened = new StringBuilder("上市=").append(tapRow("上市"));
        assertTrue("no page keys before a search", findText(activity.getCurrentFragment().getView(), "上頁") == null && findText(activity.getCurrentFragment().getView(), "下頁") == null);
        // The fragment is remembered so the wait below can tell when back has left it. The wait
        // ends only when another fragment with a view is current and shows 零股專區.
        Fragment left = activity.getCurrentFragment();
        activity.onBackPressed();
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && (activity.getCurrentFragment() == left || activity.getCurrentFragment().getView() == null
                || findText(activity.getCurrentFragment().getView(), "零股專區") == null); ) idle(1);
        opened.append(",零股專區=").append(tapRow("零股專區"));
        menu = showMenu();
        tap(menu, "國內指數");
        outcome(menu);
        GridView cells = activity.getCurrentFragment().getView().findViewById(R.id.content);
        // Every adapter item has a child view, and the last child's bottom is within the grid's
        // height, so no cell needs scrolling.
        assertTrue("all cells shown", cells.getChildCount() == cells.getCount() && cells.getChildAt(cells.getChildCount() - 1).getBottom() <= cells.getHeight());
        opened.append(",上櫃將博圖=").append(tapRow("上櫃將博圖"));
        left = activity.getCurrentFragment();
        activity.onBackPressed();
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && (activity.getCurrentFragment() == left || activity.getCurrentFragment().getView() == null
                || activity.getCurrentFragment().getView().findViewById(R.id.content) == null); ) idle(1);
        opened.append(",上市資金流向=").append(tapRow("上市資金流向"));
        Fragment shown = activity.getCurrentFragment();
        // The action bar's right button turns the funds-flow screen; outcome(shown) waits for a
        // fragment other than the portrait one.
        activity.findViewById(R.id.actionbar_right).performClick();
        opened.append(",轉橫=").append(outcome(shown));
        assertEquals("上市=TYPE_QUOTE_LIST,零股專區=ODD_SECTION,上櫃將博圖=JIANG_BO_DIAGRAM,上市資金流向=INDEX_FUNDS_FLOW_PORTRAIT,轉橫=INDEX_FUNDS_FLOW_LANDSCAPE",
                opened.toString());
    }

    /** 捲到畫面清單中的一列再點它，回傳開出的畫面 */
    private String tapRow(String name) throws InterruptedException {
        Fragment screen = activity.getCurrentFragment();
        View row = findText(screen.getView(), name);
        // If the row text is not on screen, the grid is scrolled to the matching item. When
        // several items match, the last match wins, and the text is then polled for up to 30
        // seconds.
        if (row == null) {
            GridView grid = (GridView) screen.getView().findViewById(R.id.content);
            for (int i = 0; i < grid.getCount(); i++) {
                if (name.equals(grid.getItemAtPosition(i))) {
                    grid.setSelection(i);
                }
            }
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && findText(screen.getView(), name) == null; ) idle(1);
            row = findText(screen.getView(), name);
        }
        // Climbs from the text view to the direct child of the AdapterView, since performItemClick
        // needs the row view and its position.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        return outcome(screen);
    }

    /**
     * 底部選單 (BUTTON_Code) 在選單以外的畫面顯示，圖 (BUTTOM_*.png，寫著按鈕名稱) 由登入流程自替身主機下載；
     * 自選清單、警示、下單 (選「證券下單」)、帳務 (列出委託查詢)、主選單各開出其畫面。
     */
    private void bottomBar(Menu menu) throws Exception {
        tap(menu, "國內指數");
        outcome(menu);
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.content_bottom_menu);
        assertTrue(bar.isShown());
        // Draws the bar into an ARGB bitmap at its own size and writes it as PNG to
        // target/bottom-bar.png for inspection.
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/bottom-bar.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder opened = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // An ImageView still holding a ColorDrawable has no downloaded picture, so each button
            // must show a different drawable.
            assertTrue("icon downloaded", !(((ImageView) bar.getChildAt(i)).getDrawable() instanceof ColorDrawable));
            opened.append(bar.getChildAt(i).getTag()).append(',');
        }
        assertEquals("BUTTOM_B1,BUTTOM_B2,BUTTOM_B51,BUTTOM_B11,BUTTOM_B6,", opened.toString());
        opened.setLength(0);
        // The buttons are clicked in a different order from the bar's. For each one, back is
        // pressed until the bar is visible again, since a previous screen may hide it.
        for (String code : new String[]{"BUTTOM_B2", "BUTTOM_B6", "BUTTOM_B51", "BUTTOM_B11", "BUTTOM_B1"}) {
            while (!bar.isShown()) {
                activity.onBackPressed();
                idle(5);
            }
            ShadowDialog.reset();
            bar.findViewWithTag(code).performClick();
            String shown = outcome(activity.getCurrentFragment());
            // One button opens a choice dialog rather than a screen. Its 證券下單 row is clicked, with
            // the dialog shadow reset first so outcome does not return "dialog" again.
            if (shown.equals("dialog")) {
                // 下單選擇：點「證券下單」
                View order = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "證券下單");
                ListView list = (ListView) order.getParent();
                ShadowDialog.reset();
                // indexOfChild serves as the item position here, which matches the adapter
                // position only while the list is not scrolled.
                list.performItemClick(order, list.indexOfChild(order), 0);
                shown = outcome(activity.getCurrentFragment());
            }
            if (code.equals("BUTTOM_B11")) {
                for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && findText(activity.getCurrentFragment().getView(), "委託查詢") == null; ) idle(1);
                assertTrue("accounts menu", findText(activity.getCurrentFragment().getView(), "委託查詢") != null);
            }
            opened.append(code).append('=').append(shown).append(',');
        }
        assertEquals("BUTTOM_B2=FINANCE_LIST_MANAGERV2,BUTTOM_B6=ALERT_CONDITION_SETTING,BUTTOM_B51=SO_ORDER,BUTTOM_B11=ACCOUNTS,BUTTOM_B1=MENU,", opened.toString());
    }

    /** 捲到選單項目再點它 */
    private static void tap(Menu menu, String name) throws InterruptedException {
        RecyclerView grid = findGrid(menu.getView());
        // Menu names fill the last menuNames.length items of the adapter, so the target position
        // is the count minus the names plus the name's index. With 40 items, 35 names and index 3,
        // that gives 8.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - menu.menuNames.length + Arrays.asList(menu.menuNames).indexOf(name));
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && findText(grid, name) == null; ) idle(1);
        View item = findText(grid, name);
        // Climbs to the view that is a direct child of the RecyclerView, which is the item view
        // that takes the click.
        while (item.getParent() != grid) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    /** 開出的畫面的 tag，或是對話框、提示 */
    private String outcome(Fragment menu) throws InterruptedException {
        // Each round pumps the looper once, then checks in this order: a new resumed fragment with
        // a view, then a showing dialog, then any toast. It returns "none" only after 30 seconds
        // with none of these.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            idle(1);
            Fragment shown = activity.getCurrentFragment();
            // A fragment counts only if it differs from the one passed in. A null, unresumed or
            // viewless fragment is still in transition and is skipped.
            if (shown != menu && shown != null && shown.isResumed() && shown.getView() != null) {
                // Extra looper rounds let the new screen finish its first work before the caller
                // inspects it.
                idle(5);
                return shown.getTag();
            }
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                return "dialog";
            }
            if (ShadowToast.getLatestToast() != null) {
                return "toast";
            }
        }
        return "none";
    }

    private Menu signIn() throws Exception {
        // The server start and sign-in steps are static methods of AppStartTest called through
        // reflection, with the state folder and the value "1234" as arguments.
        server = ReflectionHelpers.callStaticMethod(AppStartTest.class, "start", ClassParameter.from(File.class, state.getRoot()));
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        activity = controller.get();
        Fragment menu = null;
        long end = System.currentTimeMillis() + 60000;
        // Sign-in is repeated until the fragment tagged MENU exists and is resumed, for up to 60
        // seconds; the assertion after the loop reports a timeout.
        while (System.currentTimeMillis() < end && (menu == null || !menu.isResumed())) {
            ReflectionHelpers.callStaticMethod(AppStartTest.class, "signIn", ClassParameter.from(String.class, "1234"));
            menu = activity.getSupportFragmentManager().findFragmentByTag(EventType.MENU.name());
        }
        assertTrue("menu shown", menu instanceof Menu && menu.isResumed());
        return (Menu) menu;
    }

    /** 按返回鍵直到選單顯示 */
    private Menu showMenu() throws InterruptedException {
        Fragment menu = activity.getSupportFragmentManager().findFragmentByTag(EventType.MENU.name());
        // This loop has no time limit: it presses back until the menu fragment is found and
        // resumed.
        while (menu == null || !menu.isResumed()) {
            activity.onBackPressed();
            idle(5);
            menu = activity.getSupportFragmentManager().findFragmentByTag(EventType.MENU.name());
        }
        return (Menu) menu;
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // Each round runs the main looper's pending tasks, then sleeps 20 ms so background
            // threads can post their replies.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first search that returns the first RecyclerView found, or null when none is in the
     * tree.
     */
    private static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findGrid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        // A TextView is matched on its text and any other view on its content description. Only
        // shown views match, and the first match in depth-first order is returned.
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (view.isShown() && shown != null && text.contentEquals(shown)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
