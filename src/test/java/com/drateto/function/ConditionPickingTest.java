/*
 * Drives the condition stock-picking screens end to end, as a signed-in user served by the local
 * server. A single test opens the screen from the menu and walks through the add-group page. It
 * picks a strategy tile, switches to the index tab and cancels back home. It then opens a
 * strategy's stock list, visits the stock-picking wizard and finally saves a new group. Along the
 * way it asserts on row alignment (equal tops), on counts drawn in tiles, on requests the server
 * logged and on visibility. Waits poll with until(...) and a 30 s limit, often stepping the main
 * looper 16 ms per check and drawing the decor so that draw-time layout runs.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.Duration;

/**
 * 陳志豪 (C198765432) 登入、申請憑證後，條件選股 (替身的選股主機 SmartStandIn) 與選股精靈
 */
public class ConditionPickingTest extends SignedInScreens {

    @Override
    protected String[] account() {
        // The account and PIN pair for this suite, handed to the signed-in base class.
        return new String[]{"C198765432", "2468"};
    }

    /**
     * 條件選股的「精選」頁列出替身 (smart.txt) 的策略與符合數，點「半導體族群」列出符合的三檔；標題列一列排開、看得見標題。
     * 選股精靈有自己的標題列 (返回、選股精靈)；新增一組半導體族群後，條件選股首頁的卡片畫出「共 3 檔」
     */
    @Test
    public void conditionPickingListsTheStrategiesAndOneListsItsStocks() throws Exception {
        final Fragment home = menu("MENU_I87", "條件選股");
        View bar = activity.findViewById(R.id.actionbar_title);
        assertEquals("選股", String.valueOf(bar.getContentDescription()));
        // The title bar's drawing is expected to count exactly two colours, as measured by
        // colours().
        assertEquals(2, colours(bar));
        View back = activity.findViewById(R.id.actionbar_left);
        // A shared top means the back button and the title sit in one row.
        assertEquals(back.getTop(), bar.getTop());
        // 第一次開啟就有頁面請使用者點的「+」：點開新增選股，取消、標題、下一步一列排開，「已選 0 條件， 0 檔符合」排在底下一列
        final View decor = activity.getWindow().getDecorView();
        assertTrue("+", until(() -> activity.findViewById(R.id.actionbar_smart_addnewcondition_home).isShown(), 30000));
        tap(activity.findViewById(R.id.actionbar_smart_addnewcondition_home));
        assertTrue(texts(decor), until(() -> find(decor, "下一步") != null && find(decor, "條件，") != null, 30000));
        screenshot("smart-add-group");
        // Equal tops put Cancel, the title and Next in a single row. The "selected … conditions"
        // line is checked against its own pieces, so it forms a separate row.
        assertEquals(find(decor, "取消").getTop(), find(decor, "新增選股").getTop());
        assertEquals(find(decor, "取消").getTop(), find(decor, "下一步").getTop());
        assertEquals(find(decor, "已選").getTop(), find(decor, "條件，").getTop());
        // 點精選的「上櫃股」選它 (替身 stocks.txt 的上櫃股：6488、3293、8069)：格子仍列出精選的每個策略各一次 (替身回覆其他策略的符合數)
        final Fragment add = activity.getCurrentFragment();
        assertTrue(texts(decor), until(() -> find(add.getView(), "上櫃股") != null, 30000));
        View tile = find(add.getView(), "上櫃股");
        while (!(tile.getParent() instanceof RecyclerView)) tile = (View) tile.getParent();
        // The click goes to the RecyclerView item found by the loop above, not to the inner label,
        // because the item is what takes the selection.
        tile.performClick();
        // Each pass advances the main looper by about one 16 ms frame. The check waits until the
        // server has logged a WS|1011| request and until each featured strategy appears exactly
        // once, so tiles duplicated by the reply would fail it.
        assertTrue(server.received.toString() + texts(add.getView()), until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return server.received.toString().contains("WS|1011|") && count(add.getView(), "半導體族群") == 1 && count(add.getView(), "上櫃股") == 1 && count(add.getView(), "低價股") == 1;
        }, 30000));
        // 未選的格子「餘 n 檔符合」排成一列，n 是加上已選的上櫃股後仍符合的檔數：半導體族群 1 (6488)、低價股 0 (上櫃股昨收都不低於 150)；選到的格子不再畫它
        final View[] other = new View[2];
        // The one-element arrays let the lambda hand back the views it found, since a lambda can
        // only capture effectively final locals.
        boolean counted = until(() -> {
            other[0] = find(add.getView(), "半導體族群");
            while (!(other[0].getParent() instanceof RecyclerView)) other[0] = (View) other[0].getParent();
            other[1] = find(add.getView(), "低價股");
            while (!(other[1].getParent() instanceof RecyclerView)) other[1] = (View) other[1].getParent();
            // Tile text is matched word by word. Semiconductor must show 餘 and 1, and low-price
            // must show 餘 and 0, which is what remains after the picked OTC stocks are
            // intersected.
            return find(other[0], "餘") != null && find(other[0], "1") != null && find(other[1], "餘") != null && find(other[1], "0") != null;
        }, 30000);
        assertTrue(texts(add.getView()), counted);
        screenshot("smart-add-picked");
        assertEquals(find(other[0], "餘").getTop(), find(other[0], "檔符合").getTop());
        // The picked tile draws no remaining count.
        assertNull(find(tile, "餘"));
        // 「指標」頁 (型態)：高價股的格在名稱之下一列排出「餘 2 檔符合」(已選的上櫃股中昨收高於 300 的 6488、3293)，三段由左而右在同一條線上，整格在畫面內
        View key = find(add.getView(), "指標");
        while (!key.isClickable()) key = (View) key.getParent();
        // The tab's clickable ancestor receives the click, found by climbing from the label until
        // isClickable() holds.
        key.performClick();
        final View[] index = new View[1];
        // Each poll draws the full decor into this bitmap, so that layout done while drawing takes
        // effect before the tile is searched for.
        final Bitmap tiles = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        assertTrue(texts(add.getView()), until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(tiles));
            index[0] = find(add.getView(), "高價股");
            while (index[0] != null && !(index[0].getParent() instanceof RecyclerView)) index[0] = (View) index[0].getParent();
            return index[0] != null && find(index[0], "餘") != null && find(index[0], "2") != null;
        }, 30000));
        screenshot("smart-add-index-flag");
        java.util.List<android.widget.TextView> words = LaidOut.cells(index[0]);
        // The cell must hold exactly four text views, the name, 餘, the count and 檔符合, and their
        // texts are listed when it fails.
        assertEquals(texts(index[0]), 4, words.size());
        android.graphics.Rect name = LaidOut.at(words.get(0)), left = LaidOut.at(words.get(1)), count = LaidOut.at(words.get(2)), right = LaidOut.at(words.get(3));
        assertEquals("高價股 餘 2 檔符合", words.get(0).getText() + " " + words.get(1).getText() + " " + words.get(2).getText() + " " + words.get(3).getText());
        // The name lies wholly above the other three, which run left to right without overlap. The
        // vertical centres of the count and of the last word fall within the top and bottom of 餘,
        // so the three share one line.
        assertTrue(name + " " + left + " " + count + " " + right, name.bottom <= left.top && left.right <= count.left && count.right <= right.left
                && left.top <= count.centerY() && count.centerY() <= left.bottom && left.top <= right.centerY() && right.centerY() <= left.bottom);
        LaidOut.onScreen(index[0]);
        // Each word's on-screen rectangle must lie inside the cell's rectangle, so no word spills
        // outside the cell.
        for (android.widget.TextView word : words) assertTrue(word.getText() + " " + LaidOut.at(word) + " in " + LaidOut.at(index[0]), LaidOut.at(index[0]).contains(LaidOut.at(word)));
        tap(find(decor, "取消"));
        // Cancel must return to the very home fragment opened at the start, and that fragment must
        // be resumed again.
        assertTrue(until(() -> activity.getCurrentFragment() == home && home.isResumed(), 30000));
        find(home.getView(), "精選").performClick();
        final View[] strategy = new View[1];
        // 頁面捲動 (ViewPager 在畫畫面時捲)：時間往前走，一格一格畫出畫面
        final Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The same frame-stepping loop is used because the pager only scrolls while the screen is
        // being drawn.
        assertTrue(server.received.toString(), until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(frame));
            return (strategy[0] = find(home.getView(), "半導體族群")) != null;
        }, 30000));
        screenshot("condition-picking");
        View row = strategy[0];
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // tap returns the fragment that is current afterwards, which must be the group-change
        // frame for the strategy.
        final Fragment group = tap(row);
        assertTrue("current: " + group, group instanceof com.drateto.function.mtksmart.SmartGroupChangeFrame);
        final ListView stocks = group.getView().findViewById(R.id.smart_detail_listview);
        // The stock list is ready once its adapter holds the three matching stocks.
        assertTrue(server.received.toString(), until(() -> stocks.getAdapter() != null && stocks.getAdapter().getCount() == 3, 30000));
        screenshot("condition-picking-stocks");
        menu("MENU_I25", "選股精靈");
        // The wizard shows its own title and no 離開 button.
        assertTrue(texts(decor), find(decor, "選股精靈") != null && find(decor, "離開") == null);
        screenshot("smart-choose-stock");

        // 再開條件選股，「+」新增一組：點精選的「半導體族群」、下一步、儲存；首頁的卡片在名稱與條件下一列畫出「共 n 檔」，整個看得見
        final Fragment again = menu("MENU_I87", "條件選股");
        // This is the second visit to the screen, so the "+" button is waited for again before it
        // is tapped.
        assertTrue("+", until(() -> activity.findViewById(R.id.actionbar_smart_addnewcondition_home).isShown(), 30000));
        tap(activity.findViewById(R.id.actionbar_smart_addnewcondition_home));
        final Fragment addAgain = activity.getCurrentFragment();
        assertTrue(texts(decor), until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(frame));
            return (strategy[0] = find(addAgain.getView(), "半導體族群")) != null;
        }, 30000));
        View cell = strategy[0];
        while (!(cell.getParent() instanceof RecyclerView)) cell = (View) cell.getParent();
        // A fresh click selects semiconductor on the new add page.
        cell.performClick();
        frames(3000);
        // 已選的條件數在替身回覆所選策略的符合數後才更新 (仍為 0 時下一步只跳提示)
        assertTrue(texts(decor), until(() -> "1".contentEquals(((android.widget.TextView) addAgain.getView().findViewById(R.id.already_choose_condition_count)).getText()), 30000));
        tap(find(decor, "下一步"));
        assertTrue(texts(decor), until(() -> find(decor, "儲存") != null, 30000));
        tap(find(decor, "儲存"));
        // After saving, the screen must return to the same home fragment and show the default
        // group name together with 共.
        assertTrue(texts(decor), until(() -> activity.getCurrentFragment() == again && find(again.getView(), "選股群組1") != null && find(again.getView(), "共") != null, 30000));
        View card = find(again.getView(), "選股群組1");
        while (!(card.getParent() instanceof RecyclerView)) card = (View) card.getParent();
        // A final copy of card is taken so that the lambda can capture it.
        final View shownCard = card;
        assertTrue(texts(card), until(() -> find(shownCard, "3") != null, 30000)); // 替身的半導體族群符合三檔
        for (String word : new String[]{"共", "3", "檔"}) {
            View t = find(card, word);
            android.graphics.Rect shown = new android.graphics.Rect();
            // getGlobalVisibleRect must return true, and the visible rectangle must match the
            // view's full width and height, with a height above zero, so none of 共, 3 or 檔 is
            // clipped.
            assertTrue(word + " " + t.getWidth() + "x" + t.getHeight() + " shown " + shown, t.getGlobalVisibleRect(shown) && shown.width() == t.getWidth() && shown.height() == t.getHeight() && t.getHeight() > 0);
        }
        // 提示 (智慧選股…) 在清單最後一列，不在卡片裡；有了一組，「點選右上角的「+」」的空白提示不再顯示
        assertTrue(texts(card), find(card, "智慧選股") == null && find(again.getView(), "智慧選股") != null);
        // With one group saved, the empty-list prompt view is no longer shown.
        assertTrue(!activity.findViewById(R.id.empty_custom_txtone).isShown());
        screenshot("smart-custom-card");
    }

    /** v 之中看得見、文字為 text 的元件數 */
    private static int count(View v, String text) {
        // v counts once when find resolves to v itself. Each child then adds its own count
        // recursively, so every matching view in the subtree is counted.
        int n = find(v, text) == v ? 1 : 0;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) n += count(((android.view.ViewGroup) v).getChildAt(i), text);
        return n;
    }
}
