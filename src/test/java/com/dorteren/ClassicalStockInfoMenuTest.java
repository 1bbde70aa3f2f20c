/*
 * Exercises the stock information menu in classical display mode: list row 0 opens the classical
 * detail page, its go arrow opens the menu, and opens/back move between the menu and the
 * full-screen analysis pages. At each stop the test checks the text shown (through seen), geometry
 * from LaidOut, colour contrast and single-line fit, and saves screenshots. opens clicks a menu
 * item and polls until the nested fragment's selected tab, ViewPager page and page class all
 * agree. shownPage finds the visible page by its ViewPager fragment tag, and picksColumns drives
 * the column-set popup on that page. frame advances the looper and draws so that pager scrolling
 * progresses, and inkedOutside finds strokes drawn above or below a text box.
 */
package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.LaidOut;
import com.drateto.function.NewStockDetail_NativeAfterViewV2;
import com.drateto.function.NewStockDetail_StockInfoMenu;
import com.drateto.function.R;
import com.drateto.function.classical.ClassicalStockMainFragment;
import com.drateto.function.nativeAfter.NativeBrokerageBuySell;
import com.drateto.function.nativeAfter.NativeDirectorsGetStock;
import com.drateto.function.nativeAfter.NativeProfitLossList;
import com.drateto.function.nativeAfter.NativeReleateProduct;
import com.drateto.function.nativeAfter.NativeSpNewCorp;
import com.drateto.variable.object.CommonInfo;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * 經典模式 (顯示模式 0) 的使用者：自選清單點一列開經典版個股頁，點「個股資訊」旁的「前往》」開個股資訊選單，
 * 點其項目開全螢幕的個股分析 (開出的是項目所稱的頁；下方籌碼分析、財務分析、基本分析三鍵並排)
 */
public class ClassicalStockInfoMenuTest extends SignedInUse {

    /**
     * Selects the old-version show mode for this session, which is why the detail opened below
     * must be a ClassicalStockMainFragment.
     */
    @Override
    protected int chosenMode() {
        return CommonInfo.SHOW_MODE_OLD_VERSION;
    }

    @Test
    public void stockInfoMenuOpensFromClassicalDetail() throws Exception {
        Fragment detail = detailFromList(0);
        assertTrue(detail.toString(), detail instanceof ClassicalStockMainFragment);
        assertTrue(seen(), until(() -> AppStartTest.findText(detail.getView(), "個股資訊") != null));
        View row = AppStartTest.findText(detail.getView(), "個股資訊");
        // Walks up from the 個股資訊 text to the first ancestor that contains R.id.go, which is the
        // arrow in that same row.
        while (row.findViewById(R.id.go) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.go).performClick();
        assertTrue(until(() -> activity.getCurrentFragment() instanceof NewStockDetail_StockInfoMenu && activity.getCurrentFragment().isResumed()));
        // 替身的 2330；原生頁 (IS_NATIVE_STOCK_INFO) 時選單的分頁與全螢幕分析的三鍵同名同序，先列籌碼分析的項目
        assertTrue(seen(), until(() -> seen().contains("德瑞電|2330|籌碼分析|財務分析|基本分析|法人進出|券商買賣|")));
        screenshot("stock-info-menu.png");
        // 標題列的「個股資訊選單」不被右側的上一檔、下一檔蓋住
        View decor = activity.getWindow().getDecorView();
        // The title's right edge may touch, but not pass, the left edge of 上一檔.
        Rect title = LaidOut.at(AppStartTest.findText(decor, "個股資訊選單")), pageUp = LaidOut.at(AppStartTest.findText(decor, "上一檔"));
        assertTrue(title + " left of " + pageUp, title.right <= pageUp.left);
        // 點的項目開出同名的頁 (原本列為趨勢分析、財務分析的前兩項開出法人進出、券商買賣)；全螢幕分析下方的三鍵並排、字整個看得見
        Fragment menu = activity.getCurrentFragment();
        opens("籌碼分析", "法人進出", NativeSpNewCorp.class);
        // Waits for the data date to show before the screenshot; the result is not asserted.
        until(() -> seen().contains("2025/12/12"));
        screenshot("classical-full-screen.png");
        View full = activity.getCurrentFragment().getView();
        String[] keys = {"籌碼分析", "財務分析", "基本分析"};
        int[] ids = {R.id.btn_bargaining_chip, R.id.btn_finance, R.id.btn_base};
        Rect before = null;
        // For each of the three keys: the text is a single line, its width and height fit inside
        // the padding, and its top equals the previous key's top with its left at or after the
        // previous right, so the keys sit side by side in order.
        for (int i = 0; i < ids.length; i++) {
            TextView key = full.findViewById(ids[i]);
            LaidOut.onScreen(key);
            Rect at = LaidOut.at(key);
            Layout text = key.getLayout();
            assertTrue(key.getText() + " " + at + " lines " + text.getLineCount() + " text " + text.getLineWidth(0) + "x" + text.getHeight()
                            + " padding " + key.getTotalPaddingTop() + "/" + key.getTotalPaddingBottom(),
                    keys[i].equals(key.getText().toString()) && text.getLineCount() == 1
                            && text.getLineWidth(0) <= key.getWidth() - key.getTotalPaddingLeft() - key.getTotalPaddingRight()
                            && text.getHeight() <= key.getHeight() - key.getTotalPaddingTop() - key.getTotalPaddingBottom());
            assertTrue(keys[i] + " " + at + " beside " + before, before == null || (at.top == before.top && at.left >= before.right));
            before = at;
        }
        back(menu);
        opens("籌碼分析", "券商買賣", NativeBrokerageBuySell.class);
        // 手指點欄名的箭頭開欄組選單，點第二組：欄名與各列換成比重、買進均價、賣出均價 (替身 afterhours.txt 美德林當日 581.5、578.0)
        picksColumns(R.id.item_q4, new String[]{"買進|賣出|買賣超|比重|", "比重|買進均價|賣出均價|"}, "券商", "|581.5|578.0|", "brokers-columns");
        // 手指點頁籤董監持股，同樣換欄組：關係人持股、關係人質設、關係人質設比例 (魏德家 1800、300)
        TabLayout tabs = activity.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.stockinfo_root).getView().findViewById(R.id.drateto_tabs);
        // Taps the tab whose text is 董監持股; the wait below also calls frame() so the pager scroll
        // can finish and the page can load.
        for (int i = 0; i < tabs.getTabCount(); i++) if ("董監持股".contentEquals(tabs.getTabAt(i).getText())) LaidOut.fingerTap(tabs.getTabAt(i).view);
        assertTrue(seen(), until(() -> frame() && shownPage() instanceof NativeDirectorsGetStock && shownPage().isResumed()));
        picksColumns(R.id.item_q3, new String[]{"持股張數|質設張數|質設比例|", "關係人持股|關係人質設|關係人質設比例|"}, "姓名(職稱)", "|1800|300|", "directors-columns");
        // 選了關係人組，三個欄名整個排得下 (第三個不被切成「關係人質」)：一行不省略，字寬 (第三個連箭頭)、字高在格內
        View directors = shownPage().getView();
        int[] heads = {R.id.item_q1, R.id.item_q2, R.id.item_q3};
        String[] words = {"關係人持股", "關係人質設", "關係人質設比例"};
        // getLineEnd(0) equal to the word's length together with zero ellipsis means the whole
        // word fits on the first line without being cut.
        for (int i = 0; i < heads.length; i++) {
            TextView head = directors.findViewById(heads[i]);
            LaidOut.onScreen(head);
            Layout text = head.getLayout();
            int wide = head.getWidth() - head.getTotalPaddingLeft() - head.getTotalPaddingRight(), high = head.getHeight() - head.getTotalPaddingTop() - head.getTotalPaddingBottom();
            assertTrue(head.getText() + " " + LaidOut.at(head) + " lines " + text.getLineCount() + " text " + text.getLineWidth(0) + "x" + text.getHeight() + " in " + wide + "x" + high,
                    words[i].equals(head.getText().toString()) && text.getLineCount() == 1 && text.getEllipsisCount(0) == 0
                            && text.getLineEnd(0) == words[i].length() && text.getLineWidth(0) <= wide && text.getHeight() <= high);
        }
        // 上方的合計四行 (程式定高 14、字 12) 各一行、整串排得下；字畫在格外的 (被切掉的) 只有反鋸齒的淡邊，筆畫底部不被切掉
        screenshot("directors-totals.png");
        // Each total must start with its label, fit on one line without ellipsis, and leave no
        // strong ink outside the view's top and bottom.
        int[] totals = {R.id.lab_item1, R.id.lab_item2, R.id.lab_item3, R.id.lab_item4};
        String[] labels = {"持股合計: ", "佔總股本: ", "設質合計: ", "設質比例: "};
        for (int i = 0; i < totals.length; i++) {
            TextView total = directors.findViewById(totals[i]);
            LaidOut.onScreen(total);
            Layout text = total.getLayout();
            String shown = total.getText().toString();
            assertTrue(shown + " " + LaidOut.at(total) + " lines " + text.getLineCount() + " text " + text.getLineWidth(0) + "x" + text.getHeight()
                            + " in " + total.getWidth() + "x" + total.getHeight() + ", inked rows outside " + inkedOutside(total),
                    shown.startsWith(labels[i]) && text.getLineCount() == 1 && text.getEllipsisCount(0) == 0 && text.getLineEnd(0) == shown.length()
                            && text.getLineWidth(0) <= total.getWidth() - total.getTotalPaddingLeft() - total.getTotalPaddingRight()
                            && inkedOutside(total).isEmpty());
        }
        back(menu);
        opens("財務分析", "損益表", NativeProfitLossList.class);
        back(menu);
        opens("基本分析", "相關產品", NativeReleateProduct.class);
        // 手指點基本分析的個股紀事、點有日期的一則 (替身的法人說明會)：彈出的紀事視窗標題列有事件名與「關閉」，各列項目與內容並排；關閉一行、一般大小、
        // 淺字在標題列的深底上看得清；手指點它關掉視窗
        back(menu);
        // Switches the menu to the 基本分析 tab before looking for 個股紀事 in its list.
        LaidOut.fingerTap(AppStartTest.findText(menu.getView(), "基本分析"));
        final ListView items = menu.getView().findViewById(R.id.stock_info_menu_list);
        assertTrue(seen(), until(() -> AppStartTest.findText(items, "個股紀事") != null));
        LaidOut.fingerTap(AppStartTest.findText(items, "個股紀事"));
        assertTrue(seen(), until(() -> activity.getCurrentFragment() instanceof NewStockDetail_NativeAfterViewV2 && seen().contains("法人說明會|2025/10/16|")));
        View event = AppStartTest.findText(activity.getWindow().getDecorView(), "法人說明會");
        while (!(event.getParent() instanceof ListView)) event = (View) event.getParent();
        LaidOut.fingerTap(event);
        final PopupWindow[] journal = new PopupWindow[1];
        // A one-element array lets the lambda store the popup it finds; only a showing popup that
        // contains R.id.img_close counts.
        assertTrue(seen(), until(() -> (journal[0] = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && journal[0].isShowing() && journal[0].getContentView().findViewById(R.id.img_close) != null));
        View popup = journal[0].getContentView();
        final ListView rows = popup.findViewById(R.id.jornal_list);
        assertTrue("journal rows", until(() -> rows.getChildCount() > 0 && rows.getChildAt(0).getHeight() > 0));
        LaidOut.valueBesideLabel(rows.getChildAt(0)); // 地點 與其內容並排一列
        screenshot(popup.getRootView(), "stock-journal-popup.png");
        TextView heading = popup.findViewById(R.id.title), shut = popup.findViewById(R.id.img_close);
        assertEquals("法人說明會", heading.getText().toString());
        assertEquals("關閉", shut.getText().toString());
        LaidOut.onScreen(shut);
        // The title background is read as a ColorDrawable; the close label must be fully opaque,
        // have a contrast ratio of at least 4.5 against it, be at least 12 dp tall in pixels, stay
        // on one line, and span the heading's vertical centre.
        int ground = ((ColorDrawable) popup.findViewById(R.id.title_layout).getBackground()).getColor(), ink = shut.getCurrentTextColor();
        assertTrue("關閉 " + Integer.toHexString(ink) + " on " + Integer.toHexString(ground) + ", " + shut.getTextSize() + " px in " + shut.getLineCount() + " lines " + LaidOut.at(shut),
                Color.alpha(ink) == 255 && TechniqueByUseTest.contrast(ink, ground) >= 4.5 && shut.getLineCount() == 1 && shut.getTextSize() >= 12 * activity.getResources().getDisplayMetrics().density
                        && shut.getLayout().getHeight() <= shut.getHeight() && LaidOut.at(heading).centerY() > LaidOut.at(shut).top && LaidOut.at(heading).centerY() < LaidOut.at(shut).bottom);
        LaidOut.fingerTap(shut);
        assertTrue("journal closed", until(() -> !journal[0].isShowing()));
    }

    /** 選單點分頁 page 的項目 item (畫出的那一列)，全螢幕分析選中同名的頁籤並顯示 shown 類的頁 */
    private void opens(String page, String item, Class<?> shown) throws Exception {
        // performClick on the tab text switches the menu's page, and the wait then looks for the
        // item among the laid-out rows.
        Fragment menu = activity.getCurrentFragment();
        AppStartTest.findText(menu.getView(), page).performClick();
        final ListView list = menu.getView().findViewById(R.id.stock_info_menu_list);
        assertTrue(seen(), until(() -> AppStartTest.findText(list, item) != null));
        View row = AppStartTest.findText(list, item);
        int at = list.indexOfChild(row);
        // The child index counts only the visible rows, so the first visible position is added;
        // for example, a first visible position of 3 and a child index of 2 give position 5.
        list.performItemClick(row, list.getFirstVisiblePosition() + at, list.getFirstVisiblePosition() + at);
        final Fragment[] content = new Fragment[1];
        // The poll requires a resumed NewStockDetail_NativeAfterViewV2 whose stockinfo_root child
        // has a view, a selected tab whose text equals item, a pager page that matches the
        // selected tab, and a page fragment of the shown class.
        boolean opened = until(() -> {
            Fragment f = activity.getCurrentFragment();
            if (!(f instanceof NewStockDetail_NativeAfterViewV2) || !f.isResumed()) return false;
            content[0] = f.getChildFragmentManager().findFragmentById(R.id.stockinfo_root);
            if (content[0] == null || content[0].getView() == null) return false;
            TabLayout tabs = content[0].getView().findViewById(R.id.drateto_tabs);
            ViewPager pager = content[0].getView().findViewById(R.id.viewpager);
            TabLayout.Tab tab = tabs.getTabAt(tabs.getSelectedTabPosition());
            Fragment pageShown = content[0].getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pager.getCurrentItem());
            return tab != null && tab.getText() != null && pager.getCurrentItem() == tabs.getSelectedTabPosition() && shown.isInstance(pageShown)
                    && item.equals(tab.getText().toString());
        });
        assertTrue(page + " " + item + ": " + seen(), opened);
    }

    /** 畫一格 (ViewPager 換頁的捲動在繪製時前進，停下才載入該頁) */
    private boolean frame() {
        // idleFor advances the main looper clock by 50 ms, and drawing into a throwaway bitmap
        // runs the draw pass; returning true lets the call be chained inside && conditions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** t 的字畫出來 (不裁切) 時，格子上下之外有筆畫 (超過四分之一濃度的點) 的列，以格子頂端起算 */
    private static String inkedOutside(TextView t) {
        // Leaves a margin of one layout height above and below the view. Bitmap rows from room up
        // to room + height map to the view itself and are skipped, and every other row is reported
        // relative to the view's top. For example, with room 20 and height 40, bitmap rows 0..19
        // report -20..-1 and rows 60..79 report 40..59.
        int room = t.getLayout().getHeight();
        Bitmap ink = Bitmap.createBitmap(t.getWidth(), t.getHeight() + 2 * room, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ink);
        canvas.translate(t.getTotalPaddingLeft(), room + t.getTotalPaddingTop());
        t.getLayout().draw(canvas);
        StringBuilder rows = new StringBuilder();
        for (int y = 0; y < ink.getHeight(); y++) {
            if (y >= room && y < room + t.getHeight()) continue;
            for (int x = 0; x < ink.getWidth(); x++) {
                // An alpha above 64 out of 255 is more than a quarter, so faint anti-aliased edges
                // are ignored.
                if (Color.alpha(ink.getPixel(x, y)) > 64) {
                    rows.append(y - room).append(' ');
                    break;
                }
            }
        }
        return rows.toString();
    }

    /** 全螢幕分析正顯示的頁 */
    private Fragment shownPage() {
        Fragment content = activity.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.stockinfo_root);
        ViewPager pager = content.getView().findViewById(R.id.viewpager);
        // Builds the tag that FragmentPagerAdapter gives each page, android:switcher:<pager
        // id>:<position>, for the current item.
        return content.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pager.getCurrentItem());
    }

    /**
     * 手指點頁上欄名的箭頭 (key)：欄組選單每組一列一行，各欄並排、亮字在列的深底上 (選中的藍底)，字為 sets；
     * 手指點第二組，欄名換成該組，清單第一列換上該組的值 (含 values)，各在欄名下 (first 為第一欄的欄名)
     */
    private void picksColumns(int key, String[] sets, String first, String values, String shot) throws Exception {
        View page = shownPage().getView();
        ListView rows = page.findViewById(R.id.basedata_listview);
        View heads = page.findViewById(R.id.quarter_item);
        // Before tapping, waits until the list has a laid-out row and the heads show the first
        // set.
        assertTrue(seen(), until(() -> frame() && rows.getChildCount() > 0 && rows.getChildAt(0).getWidth() > 0 && sets[0].equals(joined(heads))));
        LaidOut.fingerTap(page.findViewById(key));
        assertTrue(seen(), until(() -> {
            ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
            // Ready once the popup lists exactly one row per set and its last row has a height.
            return popup != null && popup.isShowing() && popup.getListView() != null && popup.getListView().getChildCount() == sets.length
                    && popup.getListView().getChildAt(sets.length - 1).getHeight() > 0;
        }));
        ListView picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        SignedInUse.screenshot(picker.getRootView(), shot + ".png");
        for (int i = 0; i < sets.length; i++) {
            View set = picker.getChildAt(i);
            assertEquals(sets[i], joined(set));
            // Each row background is read as a ColorDrawable so every cell's text can be compared
            // with it.
            int ground = ((ColorDrawable) set.getBackground()).getColor();
            Rect before = null;
            for (TextView cell : LaidOut.cells(set)) {
                LaidOut.onScreen(cell);
                Rect at = LaidOut.at(cell);
                assertTrue(cell.getText() + " " + at + " after " + before + ", " + cell.getLineCount() + " lines",
                        cell.getLineCount() == 1 && (before == null || (at.top == before.top && at.left >= before.right)));
                // Brightness must differ by more than 125 out of 255.
                assertTrue(Integer.toHexString(cell.getCurrentTextColor()) + " on " + Integer.toHexString(ground),
                        Math.abs(brightness(cell.getCurrentTextColor()) - brightness(ground)) > 125);
                before = at;
            }
            // A row shorter than three line heights rules out wrapped, multi-line rows.
            assertTrue(set.getHeight() + " px row", set.getHeight() < 3 * LaidOut.cells(set).get(0).getLineHeight());
        }
        LaidOut.fingerTap(picker.getChildAt(1));
        // Splitting drops the trailing empty string; for example, 券商|比重|買進均價|賣出均價| splits into
        // four names, and underHeads matches each to a value column.
        String[] names = (first + "|" + sets[1]).split("\\|");
        // picker.isShown() turning false means the popup closed after the pick.
        assertTrue(seen(), until(() -> !picker.isShown() && sets[1].equals(joined(heads)) && rows.getChildCount() > 0 && joined(rows.getChildAt(0)).contains(values)));
        LaidOut.underHeads(page, rows.getChildAt(0), names);
        screenshot(shot + "-picked.png");
    }

    /** v 之下看得見的字，各以 | 結尾 */
    private static String joined(View v) {
        // Collects the text of every cell that LaidOut.cells returns, in the order it returns
        // them.
        StringBuilder b = new StringBuilder();
        for (TextView t : LaidOut.cells(v)) b.append(t.getText()).append('|');
        return b.toString();
    }

    private static int brightness(int c) {
        // Uses the same weights as light but pulls out the channels with shifts; for example,
        // 0xFF336699 gives (51*299 + 102*587 + 153*114)/1000 = 92565/1000 = 92.
        return (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
    }

    /** 返回鍵回到選單 */
    private void back(Fragment menu) throws Exception {
        // Waits until the same menu instance is current, resumed and still has its view.
        activity.onBackPressed();
        assertTrue(seen(), until(() -> activity.getCurrentFragment() == menu && menu.isResumed() && menu.getView() != null));
    }
}
