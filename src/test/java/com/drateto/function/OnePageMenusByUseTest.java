/*
 * Runs one long scenario after the display mode is switched to one-page. It visits the settings
 * screen and its layout editor, the watch list and its long-press menu, the quote and alert
 * screens, the side drawer, the message center and the bottom toolbar. Local helpers carry the
 * checks. drawn renders a view into a recording canvas to collect only text that lands inside the
 * clip. keyFits checks that a title-bar key draws on one line. fingerTapMenu long-presses a
 * watch-list row and taps one of its popup items. listRows waits for the list to be back and
 * quoted, so each long press follows it.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoTextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * 選了一頁式後：系統設定、選單與自選清單 (我的水泥的各列) 都有高度，不被底部工具列擠成 0；
 * 自選清單的標題是登入帶來的群組名稱 (如雙視窗)，第一列在畫面內畫出德泥的名稱與價格，之後隨替身的推播更新；
 * 新版設定的顯示模式頁籤各一行、易操作|多股比較有字；標題列的選單鍵 (新版設定、自選清單、類股報價、警示設定、港股/美股/陸股報價) 與美股、陸股第二層的返回鍵畫得下它的兩個字，警示設定的「市場 (暫不開放)」頁籤畫得下它的兩行；底部工具列的格子在圖示下畫出各自的名稱，字看得清 (至少 10 dp)，字色有別於工具列的底色。
 * 新版設定的開關整個畫出並讀出它的狀態，電話各組有標題，營業員電話的「設定電話號碼」鍵看得清；選單鍵打開列出選單項目的左側選單，點警示設定、訊息中心開啟它們；訊息中心的標題一行、分頁列看得清、列出替身給的訊息；
 * 底部工具列的空格開啟快捷列編輯，拖進去的國內指數完成後出現在工具列，點它開啟國內指數；
 * 自選清單長按一列的選單字看得清，個股明細、技術分析開那一檔，警示設定的標籤看得清
 */
public class OnePageMenusByUseTest extends ShowModeUse {

    @Test
    public void afterChoosingOnePageTheSettingsMenuAndListShow() throws Exception {
        // chooseShowMode leaves the settings screen current, which the next line relies on.
        chooseShowMode("一頁式模式");
        final Fragment settings = activity.getCurrentFragment();
        assertTrue(settings.toString(), settings instanceof SystemSettingCustomV2);
        // A timeout falls through to fail with the current state, so the message shows which
        // screen was up.
        assertTrue(until(() -> seen(settings.getView()) && seen(find(settings.getView(), "行情列表欄位")), 30000) || fail(state()));
        // 顯示模式的四個頁籤各在一行畫完；下一列是易操作|多股比較 (不只一條分隔線)
        for (String tag : new String[]{"ShowMode_0", "ShowMode_1", "ShowMode_2", "ShowMode_3"}) {
            android.widget.TextView mode = settings.getView().findViewWithTag(tag);
            // The size check is in pixels: at least 10 times the display density, e.g. 30 px at
            // density 3.
            assertTrue(ink(mode) + " " + mode.getLineCount() + " lines", seen(mode) && mode.getLineCount() == 1 && mode.getTextSize() >= 10 * mode.getResources().getDisplayMetrics().density);
        }
        assertTrue(texts(settings.getView()), seen(find(settings.getView(), "易操作")) && seen(find(settings.getView(), "多股比較")));
        menuKeyFits(settings);
        // 新版設定的開關 (K棒、內外盤比、名稱閃爍、狀態標記) 整個畫出，讀出「開」或「關」；點一個關的，它讀「開」，再點回「關」
        com.drateto.widget.SwitchButton off = null;
        for (String label : new String[]{"報價列表顯示K棒", "報價列表顯示內外盤比", "報價變動時名稱閃爍", "顯示商品狀態標記"}) {
            View row = find(settings.getView(), label);
            while (find(row, com.drateto.widget.SwitchButton.class) == null) row = (View) row.getParent();
            com.drateto.widget.SwitchButton s = find(row, com.drateto.widget.SwitchButton.class);
            // Only the first switch that reads off is kept, so one switch is toggled on and back.
            if ("關".equals(shownState(s)) && off == null) off = s;
        }
        tapWord(off, "關");
        assertTrue("開".equals(shownState(off)));
        screenshot("one-page-switches");
        // Toggling back restores the setting for the rest of the scenario.
        tapWord(off, "開");
        assertTrue("關".equals(shownState(off)));
        screenshot("one-page-settings");
        // 電話列的「變更手機號碼」鍵 (捲到它)：一行、整個畫在鍵裡、看得清
        android.widget.TextView change = (android.widget.TextView) find(settings.getView(), "變更手機號碼");
        assertTrue(texts(settings.getView()), change != null);
        // The true argument scrolls at once; the frames that follow let layout settle before the
        // text is measured.
        change.requestRectangleOnScreen(new Rect(0, 0, change.getWidth(), change.getHeight()), true);
        frames(1000);
        // The text layout must fit in the height minus top and bottom padding, which means no line
        // is clipped inside the button.
        assertTrue(ink(change) + " " + change.getLineCount() + " lines in " + change.getHeight(), change.getLineCount() == 1 && readable(change)
                && change.getLayout().getHeight() <= change.getHeight() - change.getTotalPaddingTop() - change.getTotalPaddingBottom());
        screenshot("one-page-change-phone");
        // 電話的三組各有標題 (客服電話、電話下單、營業員電話)；營業員電話的鍵讀「設定電話號碼」，一行、整個畫在鍵裡、看得清
        for (String heading : new String[]{"客服電話", "電話下單", "營業員電話"}) {
            assertTrue(heading + " " + texts(settings.getView()), find(settings.getView(), heading) != null);
        }
        android.widget.TextView setTel = (android.widget.TextView) find(settings.getView(), "設定電話號碼");
        assertTrue(texts(settings.getView()), setTel != null);
        setTel.requestRectangleOnScreen(new Rect(0, 0, setTel.getWidth(), setTel.getHeight()), true);
        frames(1000);
        android.widget.TextView csTel = (android.widget.TextView) find(settings.getView(), "客服電話");
        // The heading is checked too, because it is drawn beside the button on the same screen.
        assertTrue(ink(setTel) + " " + setTel.getLineCount() + " lines in " + setTel.getHeight() + "; " + ink(csTel), setTel.getLineCount() == 1 && readable(setTel) && readable(csTel)
                && setTel.getLayout().getHeight() <= setTel.getHeight() - setTel.getTotalPaddingTop() - setTel.getTotalPaddingBottom());
        screenshot("one-page-phones");
        // 「個股頁面配置」列 (行情顯示的一組)：點它開啟個股頁面配置，四個區塊有名稱、看得清，詳細報價一行畫完；點區塊一的走勢圖，它移到區塊二；取消回到新版設定
        View layoutRow = find(settings.getView(), "個股頁面配置");
        assertTrue(texts(settings.getView()), layoutRow != null);
        layoutRow.requestRectangleOnScreen(new Rect(0, 0, layoutRow.getWidth(), layoutRow.getHeight()), true);
        frames(1000);
        tapWord(settings.getView(), "個股頁面配置");
        assertTrue(until(() -> activity.getCurrentFragment() instanceof StockDetailLayoutEdit && activity.getCurrentFragment().isResumed(), 30000) || fail(state()));
        final View edit = activity.getCurrentFragment().getView();
        for (String region : new String[]{"區塊一", "區塊二", "區塊三", "區塊四"}) {
            android.widget.TextView name = (android.widget.TextView) find(edit, region);
            assertTrue(region + " " + texts(edit), name != null && seen(name));
            assertTrue(ink(name), readable(name));
        }
        android.widget.TextView quote = (android.widget.TextView) find(edit, "詳細報價");
        // Same fit rule as above: one line whose layout height fits inside the padded box.
        assertTrue(quote.getLineCount() + " lines in " + quote.getHeight(), quote.getLineCount() == 1
                && quote.getLayout().getHeight() <= quote.getHeight() - quote.getTotalPaddingTop() - quote.getTotalPaddingBottom());
        LaidOut.onScreen(quote);
        screenshot("one-page-layout-edit");
        final android.widget.GridView one = edit.findViewById(R.id.region_1_drag_grid), two = edit.findViewById(R.id.region_2_drag_grid);
        // Tapping the chart item in region one moves it to region two; each poll advances frames
        // because the grids change only as frames run.
        tap(find(one, "走勢圖"));
        assertTrue(until(() -> {
            frames(100);
            return find(one, "走勢圖") == null && find(two, "走勢圖") != null;
        }, 30000) || fail(texts(edit)));
        screenshot("one-page-layout-edit-moved");
        // Cancel leaves the editor without saving, so settings must come back resumed.
        tapWord(activity.getSupportActionBar().getCustomView(), "取消");
        assertTrue(until(() -> activity.getCurrentFragment() == settings && settings.isResumed(), 30000) || fail(state()));
        // Reopens the editor to check reset and the back-key prompt; it ends back on settings.
        layoutEditBackAsksToSave(settings);
        activity.onBackPressed();
        assertTrue(until(() -> activity.getCurrentFragment() instanceof Menu && seen(find(activity.getCurrentFragment().getView(), "自選清單")), 30000) || fail(state()));
        screenshot("one-page-menu");
        Fragment list = menu("MENU_I3", "自選清單");
        final ExpandableListView rows = list.getView().findViewById(R.id.expanablelistview);
        // The first group must be stock 1101, so the name and price checks read that row.
        assertTrue(until(() -> seen(rows) && rows.getChildCount() > 2 && seen(rows.getChildAt(0))
                && "1101".equals(((STKItem) rows.getExpandableListAdapter().getGroup(0)).code), 30000) || fail(state()));
        // 名稱可能先到 (存下的名稱)，成交價在替身答了報價之後
        assertTrue(until(() -> drawn(rows.getChildAt(0)).contains("德泥") && drawn(rows.getChildAt(0)).stream().anyMatch(t -> t.matches("4\\d\\.\\d+")), 30000)
                || fail(drawn(rows.getChildAt(0)).toString()));
        // drawn keeps only text inside the clip, so a price drawn outside the visible row would
        // not count.
        List<String> first = drawn(rows.getChildAt(0));
        // The pattern takes a price from 40 to below 50 with decimals, e.g. 45.20.
        assertTrue(first.toString(), first.stream().anyMatch(t -> t.matches("4\\d\\.\\d+"))); // 德泥的成交價 (昨收 45)
        final String volume = ((STKItem) rows.getExpandableListAdapter().getGroup(0)).volume;
        // The volume is captured first, and the wait passes once a later push changes it, so live
        // updates reach the row.
        assertTrue("pushed after " + volume, until(() -> !volume.equals(((STKItem) rows.getExpandableListAdapter().getGroup(0)).volume), 30000)); // 替身之後的成交推到這一列
        View title = activity.getSupportActionBar().getCustomView();
        assertTrue(texts(title), find(title, "我的水泥") != null);
        menuKeyFits(list);
        ViewGroup bar = activity.findViewById(R.id.content_bottom_menu_v2);
        assertTrue(seen(bar));
        List<String> names = new ArrayList<>();
        // Checks toolbar children 5 to 9: each must be seen and hold at least one letter character
        // (\p{L}).
        for (int i = 5; i < 10; i++) {
            DratetoTextView name = bar.getChildAt(i).findViewById(R.id.text);
            assertTrue(i + " " + name.getText(), seen(name) && name.getText().matches(".*\\p{L}.*"));
            names.add(name.getText());
        }
        List<Paint> inks = new ArrayList<>();
        // Renders the bar once, collecting drawn words with their paints; every recorded name must
        // be among those words.
        List<String> shown = drawn(bar, inks);
        assertTrue(shown + " " + names, shown.containsAll(names));
        View decor = activity.getWindow().getDecorView();
        // Draws the whole window into a bitmap so the toolbar's background colour can be sampled
        // from real pixels.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        int ground = screen.getPixel(at[0] + 1, at[1] + 1); // 格子左邊的留白：工具列的底色
        // Each paint must be at least 10 dp and differ from the sampled background colour; equal
        // colours would make the name invisible.
        for (Paint ink : inks) assertTrue(Integer.toHexString(ink.getColor()) + " on " + Integer.toHexString(ground) + " " + ink.getTextSize() + "px",
                ink.getTextSize() >= 10 * bar.getResources().getDisplayMetrics().density && ink.getColor() != ground);
        screenshot("one-page-list");
        // longPressMenu ends on the watch list, after which the other menus are opened.
        longPressMenu();
        // 類股報價與警示設定的標題列也是同樣的選單鍵
        menuKeyFits(menu("MENU_I2", "類股報價"));
        screenshot("one-page-type-quote");
        menuKeyFits(menu("MENU_I19", "警示設定"));
        // The tab label contains a newline, so the lookup uses the exact two-line string; its
        // layout must then fit the padded height.
        android.widget.TextView market = (android.widget.TextView) find(activity.getCurrentFragment().getView(), "市場\n(暫不開放)");
        assertTrue(market.getLineCount() + " lines in " + market.getHeight(), market.getLayout().getHeight() <= market.getHeight() - market.getTotalPaddingTop() - market.getTotalPaddingBottom());
        screenshot("one-page-alert-setting");
        // 美股、陸股報價點市場進入第二層，標題列換成同樣 30x30 的返回鍵；港股報價只有選單鍵
        Fragment us = menu("MENU_I203", "美股報價");
        menuKeyFits(us);
        tap(find(us.getView(), "那斯達克")); // 清單的列：點它如使用者點選
        // After entering the second level the title bar shows a back key, held to the same
        // one-line fit as the menu key.
        keyFits(us, "返回");
        screenshot("one-page-us-back");
        Fragment cn = menu("MENU_I206", "陸股報價");
        menuKeyFits(cn);
        tap(find(cn.getView(), "滬市"));
        keyFits(cn, "返回");
        screenshot("one-page-cn-back");
        menuKeyFits(menu("MENU_I202", "港股報價"));
        // 市場新聞的列在日期下畫出替身 news.txt 的標題 (最新一則在最前)
        Fragment news = menu("MENU_I7", "市場新聞");
        assertTrue(until(() -> find(news.getView(), "聯德科新晶片出貨") != null, 30000) || fail(texts(news.getView())));
        android.widget.TextView story = (android.widget.TextView) find(news.getView(), "聯德科新晶片出貨");
        assertTrue(ink(story), seen(story) && readable(story));
        screenshot("one-page-news");

        // 選單鍵打開左側選單，列出選單的項目：點警示設定開啟它；再打開，往下捲，點訊息中心
        tapWord(activity.getSupportActionBar().getCustomView(), "選單");
        assertTrue(until(() -> find(activity.getWindow().getDecorView(), "警示設定") != null, 30000) || fail(state()));
        screenshot("one-page-drawer");
        // tap returns the fragment it opened, which must be the alert settings screen.
        assertTrue(tap(find(activity.getWindow().getDecorView(), "警示設定")) instanceof AlertConditionSettingV3);
        screenshot("one-page-drawer-alert");
        android.widget.TextView alertTitle = (android.widget.TextView) find(activity.getSupportActionBar().getCustomView(), "警示設定");
        android.widget.TextView stock = (android.widget.TextView) find(activity.getCurrentFragment().getView(), "個股"); // 選中的頁籤
        assertTrue(ink(alertTitle) + " " + ink(stock), readable(alertTitle) && readable(stock));
        tapWord(activity.getSupportActionBar().getCustomView(), "選單");
        assertTrue(until(() -> find(activity.getWindow().getDecorView(), "國內指數") != null, 30000) || fail(state()));
        ((android.widget.ListView) find(activity.getWindow().getDecorView(), "國內指數").getParent().getParent()).scrollListBy(1000);
        assertTrue(until(() -> find(activity.getWindow().getDecorView(), "訊息中心") != null, 30000) || fail(state()));
        assertTrue(tap(find(activity.getWindow().getDecorView(), "訊息中心")) instanceof PersonalMessageListV3);
        // 訊息中心的標題一行、看得清，列出替身 mails.txt 給這位使用者的訊息
        android.widget.TextView head = (android.widget.TextView) find(activity.getSupportActionBar().getCustomView(), "訊息中心");
        assertTrue(ink(head) + " " + head.getLineCount() + " lines", head.getLineCount() == 1 && readable(head));
        // Reads the mails file relative to the working directory. A line counts when its first
        // field is * or the signed-in account. Its fifth semicolon field is the subject, e.g.
        // "*;a;b;c;Hello" gives "Hello".
        for (String line : java.nio.file.Files.readAllLines(new java.io.File("stubs/server/data/mails.txt").toPath())) {
            if (!line.startsWith("*;") && !line.startsWith(account()[0] + ";")) continue;
            String subject = line.split(";")[4];
            assertTrue(subject, until(() -> find(activity.getCurrentFragment().getView(), subject) != null, 30000) || fail(state()));
            android.widget.TextView row = (android.widget.TextView) find(activity.getCurrentFragment().getView(), subject);
            assertTrue(ink(row), readable(row));
        }
        // 訊息中心的分頁列 (全部訊息、成交回報、價格警示、系統公告) 看得清
        for (String tab : new String[]{"全部訊息", "成交回報", "價格警示", "系統公告"}) {
            android.widget.TextView t = (android.widget.TextView) find(activity.getCurrentFragment().getView(), tab);
            assertTrue(tab + " " + state(), t != null);
            assertTrue(ink(t), readable(t));
        }
        screenshot("one-page-messages");

        // 底部工具列：點空格 (快捷新增) 開啟快捷列編輯；把國內指數拖到下面一列的第一格，完成後工具列有它，點它開啟國內指數
        ViewGroup cells = activity.findViewById(R.id.content_bottom_menu_v2);
        // The empty toolbar cell reads 快捷新增, and tapping it opens the shortcut editor.
        tapWord(cells, "快捷新增");
        assertTrue(until(() -> activity.getCurrentFragment() instanceof ShortCutEditManagerV2 && activity.getCurrentFragment().isResumed(), 30000) || fail(state()));
        View editor = activity.getCurrentFragment().getView();
        // Drags the index item from the editor's cell grid onto child 5 of the main toolbar row.
        drag(find(editor.findViewById(R.id.cell_layout), "國內指數"), ((ViewGroup) editor.findViewById(R.id.main_cell_toolbar)).getChildAt(5));
        screenshot("one-page-shortcut-editor");
        tapWord(activity.getSupportActionBar().getCustomView(), "完成");
        // cell ignores partly hidden cells, so a match in the collapsed upper row does not pass.
        assertTrue(until(() -> cell(cells, "國內指數") != null, 30000) || fail(texts(cells)));
        screenshot("one-page-shortcut-bar");
        tapWord(cell(cells, "國內指數"), "國內指數");
        // Only the prefix of the class name is checked.
        assertTrue(until(() -> activity.getCurrentFragment().getClass().getSimpleName().startsWith("IndexQuote"), 30000) || fail(state()));
        // 自選清單長按 8069 點刪除自選：群組頁籤的檔數仍以自選上限 30 為分母，如刪除前的我的水泥(3/30)
        menu("MENU_I3", "自選清單");
        // Long-presses row 8069 and picks delete. The tab count drops from 3 to 2, while the
        // denominator stays the limit of 30.
        fingerTapMenu(listRows(), "8069", "刪除自選");
        assertTrue(until(() -> find(activity.getCurrentFragment().getView(), "我的水泥(2/30)") != null, 30000) || fail(state()));
    }

    /**
     * 個股頁面配置把走勢圖移到區塊二，按回復預設、確定後走勢圖回到區塊一；再按返回鍵：跳出是否儲存的提示，畫面仍是個股頁面配置；按提示的取消只退回新版設定
     */
    private void layoutEditBackAsksToSave(Fragment settings) throws Exception {
        tapWord(settings.getView(), "個股頁面配置");
        assertTrue(until(() -> activity.getCurrentFragment() instanceof StockDetailLayoutEdit && activity.getCurrentFragment().isResumed(), 30000) || fail(state()));
        final Fragment edit = activity.getCurrentFragment();
        // 區塊一的走勢圖點到區塊二；回復預設、確定後它回到區塊一
        final android.widget.GridView one = edit.getView().findViewById(R.id.region_1_drag_grid), two = edit.getView().findViewById(R.id.region_2_drag_grid);
        tap(find(one, "走勢圖"));
        assertTrue(until(() -> {
            frames(100);
            return find(one, "走勢圖") == null && find(two, "走勢圖") != null;
        }, 30000) || fail(texts(edit.getView())));
        // Reset asks for confirmation; dialog picks the dialog holding the question, and its
        // confirm button is tapped.
        LaidOut.fingerTap(find(edit.getView(), "回復預設"));
        tapWord(dialog(v -> find(v, "確定要回復預設配置嗎？") != null).getWindow().getDecorView(), "確定");
        assertTrue(until(() -> {
            frames(100);
            return find(one, "走勢圖") != null && find(two, "走勢圖") == null;
        }, 30000) || fail(texts(edit.getView())));
        // The back key is sent as a down then an up event through the activity, as a hardware key
        // press arrives, rather than through onBackPressed.
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        // The save prompt must appear; the frames after it confirm the editor stays current and
        // resumed, so back did not leave.
        android.app.Dialog ask = dialog(v -> find(v, "儲存") != null);
        frames(1000);
        assertTrue(state(), activity.getCurrentFragment() == edit && edit.isResumed());
        screenshot("one-page-layout-edit-back");
        // Cancel in the prompt returns to settings without saving.
        tapWord(ask.getWindow().getDecorView(), "取消");
        assertTrue(until(() -> activity.getCurrentFragment() == settings && settings.isResumed(), 30000) || fail(state()));
    }

    /**
     * 自選清單 (我的水泥) 手指長按一列跳出的選單：每列的字在列的底色上看得清；德泥、德瑞電各點個股明細開它的個股頁、點技術分析開它的 K 線，返回清單；
     * 德泥點警示設定，警示頁的標籤看得清
     */
    private void longPressMenu() throws Exception {
        // For each of the two stocks and each of the two menu items: long-press, wait for the
        // detail screen titled with that stock, take a screenshot, go back.
        for (String code : new String[]{"1101", "2330"}) {
            String name = code.equals("1101") ? "德泥" : "德瑞電";
            for (String item : new String[]{"個股明細", "技術分析"}) {
                fingerTapMenu(listRows(), code, item);
                // 標題列是這一檔的名稱；個股明細畫出它的成交價，技術分析畫出 K 線
                assertTrue(code + " " + item + " " + state(), until(() -> activity.getCurrentFragment() instanceof StockDetailFrameV3 && activity.getCurrentFragment().isResumed()
                        && find(activity.getSupportActionBar().getCustomView(), name) != null && (item.equals("個股明細") ? quoted(code) : kLine()), 30000) || fail(state()));
                screenshot("one-page-long-press-" + code + "-" + (item.equals("個股明細") ? "detail" : "k-line"));
                // Back returns to the list, and the next fingerTapMenu call first waits for it
                // through listRows.
                activity.onBackPressed();
            }
        }
        // 警示設定：德泥的警示頁，警示項目、新增條件、警示條件、條件數值、通知次數看得清
        fingerTapMenu(listRows(), "1101", "警示設定");
        assertTrue(state(), until(() -> activity.getCurrentFragment() instanceof AlertNotificationV3 && activity.getCurrentFragment().isResumed()
                && find(activity.getCurrentFragment().getView(), "通知次數") != null, 30000) || fail(state()));
        // Extra frames let the alert page finish layout before label sizes and colours are read.
        frames(500);
        for (String label : new String[]{"警示項目", "新增條件", "警示條件", "條件數值", "通知次數"}) {
            android.widget.TextView t = (android.widget.TextView) find(activity.getCurrentFragment().getView(), label);
            assertTrue(label + " " + texts(activity.getCurrentFragment().getView()), t != null);
            assertTrue(ink(t), seen(t) && readable(t));
        }
        screenshot("one-page-long-press-alert");
        activity.onBackPressed();
    }

    /** 清單各列都有了報價的回覆 (成交價、市場別與類別，長按的選單依後兩者列出警示設定) */
    private static boolean quotes(ExpandableListView rows) {
        // Returns false at the first row lacking market type, type or deal; an empty list returns
        // true.
        for (int i = 0; i < rows.getExpandableListAdapter().getGroupCount(); i++) {
            STKItem item = (STKItem) rows.getExpandableListAdapter().getGroup(i);
            if (item.marketType == null || item.type == null || item.deal == null) return false;
        }
        return true;
    }

    /** 返回的自選清單 (我的水泥)：三列畫出名稱、有了報價，回傳其清單 */
    private ExpandableListView listRows() throws Exception {
        // The one-element array lets the lambda hand out the list view it found.
        final ExpandableListView[] rows = new ExpandableListView[1];
        // More than two children, and the third row drawing its name, mean all three rows are laid
        // out before the quote check.
        assertTrue("back " + state(), until(() -> activity.getCurrentFragment() instanceof FinanceListManagerV3 && activity.getCurrentFragment().isResumed()
                && seen(rows[0] = activity.getCurrentFragment().getView().findViewById(R.id.expanablelistview)) && rows[0].getChildCount() > 2
                && drawn(rows[0].getChildAt(2)).contains("德瑞電") && quotes(rows[0]), 30000) || fail(state()));
        return rows[0];
    }

    /** 手指長按清單中 code 的列 (列在按住時被報價更新重畫而沒跳出選單時，如使用者再按一次)，選單的每列看得清，手指點選單上的 item 列 */
    private void fingerTapMenu(ExpandableListView rows, String code, String item) throws Exception {
        int at = 0;
        while (!code.equals(((STKItem) rows.getExpandableListAdapter().getGroup(at)).code)) at++;
        // ListView children cover only visible rows, so the first visible position is subtracted;
        // e.g. group 5 with first visible 3 is child 2.
        View row = rows.getChildAt(at - rows.getFirstVisiblePosition());
        LaidOut.onScreen(row);
        Rect r = LaidOut.at(row);
        // Remembers the latest popup before pressing, so a different one afterwards marks that the
        // menu opened.
        android.widget.PopupWindow before = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow(), popup = before;
        // Up to 10 tries. Each presses at one eighth of the row width and its vertical center, and
        // holds for 1000 ms of frames before lifting. A retry follows when no new popup showed.
        for (int tries = 0; tries < 10 && popup == before; tries++) {
            long down = android.os.SystemClock.uptimeMillis();
            row.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, r.left + r.width() / 8f, r.exactCenterY(), 0));
            frames(1000);
            row.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, r.left + r.width() / 8f, r.exactCenterY(), 0));
            frames(300);
            popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        assertTrue(code + " menu " + state(), popup != before && popup.isShowing());
        final android.widget.ListView menu = popup.getContentView().findViewById(R.id.listview);
        assertTrue(until(() -> menu.getChildCount() > 0 && menu.getChildAt(0).isShown(), 30000));
        View line = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            android.widget.TextView t = menu.getChildAt(i).findViewById(R.id.text);
            assertTrue(ink(t), readable(t));
            // Every line must be readable; the one whose text equals item is kept for the tap.
            if (item.contentEquals(t.getText())) line = menu.getChildAt(i);
        }
        assertTrue(code + " " + item + " " + texts(menu), line != null);
        screenshot(menu.getRootView(), "one-page-long-press-menu-" + code);
        LaidOut.fingerTap(line);
    }

    /** 開關 s 讀出的狀態：看得見的「開」或「關」只有一個，它所在的那一塊整個畫出 (不被裁切) */
    private static String shownState(View s) {
        View on = find(s, "開"), off = find(s, "關");
        // Uses whichever word was found; its parent is the block whose visible size is checked.
        View block = (View) (on != null ? on : off).getParent();
        Rect whole = new Rect();
        assertTrue(texts(s) + " " + block.getWidth() + "x" + block.getHeight() + " shown " + whole,
                (on == null) != (off == null) && block.getGlobalVisibleRect(whole) && whole.width() == block.getWidth() && whole.height() == block.getHeight());
        return on != null ? "開" : "關";
    }

    /** 工具列 bar 上整格看得見、名稱為 word 的格子 (收起的上面一列不算) */
    static View cell(ViewGroup bar, String word) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            Rect r = new Rect();
            // The visible rect's height must equal the child's height, so a cell that is only
            // partly shown is skipped.
            if (find(bar.getChildAt(i), word) != null && bar.getChildAt(i).getGlobalVisibleRect(r) && r.height() == bar.getChildAt(i).getHeight()) return bar.getChildAt(i);
        }
        return null;
    }

    /** 如使用者：按住 from 過了長按的時間，拖到 to 的左緣內側，放開 */
    private void drag(View from, View to) throws Exception {
        int[] a = new int[2], b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        View decor = activity.getWindow().getDecorView();
        long down = android.os.SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, a[0] + from.getWidth() / 2f, a[1] + from.getHeight() / 2f, 0));
        frames(1000);
        // Steps 1 to 4 give f = 0.5, 1, 1, 1: a move halfway, then two moves at the target as a
        // pause, then the up event there.
        for (int step = 1; step <= 4; step++) { // 先移到半路，再到 to 停一下後放開
            float f = Math.min(step / 2f, 1);
            decor.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    a[0] + from.getWidth() / 2f + (b[0] + to.getWidth() / 8f - a[0] - from.getWidth() / 2f) * f, a[1] + from.getHeight() / 2f + (b[1] + to.getHeight() / 2f - a[1] - from.getHeight() / 2f) * f, 0));
            frames(300);
        }
    }

    /** screen 標題列的選單鍵：兩個字在 30x30 的鍵內一行畫完 */
    private void menuKeyFits(Fragment screen) throws Exception {
        keyFits(screen, "選單");
    }

    /** screen 標題列文字為 word 的鍵：兩個字在 30x30 的鍵內一行畫完 */
    private void keyFits(Fragment screen, String word) throws Exception {
        // Waits until this screen is current and the key exists, because the title bar is replaced
        // per screen.
        assertTrue(screen.toString(), until(() -> activity.getCurrentFragment() == screen && find(activity.getSupportActionBar().getCustomView(), word) != null, 30000));
        android.widget.TextView menuKey = (android.widget.TextView) find(activity.getSupportActionBar().getCustomView(), word);
        assertTrue(screen + " " + menuKey.getLineCount() + " lines in " + menuKey.getWidth() + "x" + menuKey.getHeight(),
                menuKey.getLineCount() == 1 && menuKey.getLayout().getHeight() <= menuKey.getHeight() - menuKey.getTotalPaddingTop() - menuKey.getTotalPaddingBottom());
    }

    /**
     * Same as the two-argument form, with the collected paints discarded.
     */
    private static List<String> drawn(View v) {
        return drawn(v, new ArrayList<>());
    }

    /** 畫出 v，回傳落在其可見範圍 (裁切框) 內的文字，inks 收下畫這些文字的畫筆 */
    private static List<String> drawn(View v, final List<Paint> inks) {
        final List<String> out = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is recorded; text drawn through
        // other overloads is not collected.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                Rect clip = getClipBounds();
                // The text origin must lie inside the clip bounds, with the top edge excluded;
                // text starting outside the visible area is dropped.
                if (x >= clip.left && x <= clip.right && y > clip.top && y <= clip.bottom) {
                    out.add(text);
                    // Stores a copy of the paint so its colour and size stay as they were when
                    // this text was drawn.
                    inks.add(new Paint(paint));
                }
                // Calls through so the view still draws normally while being recorded.
                super.drawText(text, x, y, paint);
            }
        });
        return out;
    }
}
