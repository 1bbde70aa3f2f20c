/*
 * Exercises the native stock-analysis pages reached from a stock's detail page, built on
 * SignedInUse's activity, server and helpers. Each step clicks or taps with synthetic touches,
 * then waits with until on conditions chained after frame(), which redraws the window so that
 * ViewPager scrolling moves forward. Layout checks compare on-screen rectangles: whole insists
 * that a view is fully visible, headed finds a column head, and underHeads checks that each value
 * sits on the date's row under its head. The first test walks the ex-rights,
 * institutional-trading, margin and related-warrant pages. The second checks that going back from
 * a warrant page restores the related products.
 */
package com.dorteren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.LaidOut;

import org.junit.Test;

import java.time.Duration;

/**
 * 個股頁的原生個股分析頁 (IS_NATIVE_STOCK_INFO)：雙視窗個股頁下方的「個股分析」列出基本、籌碼、財務分析的項目，
 * 點「基本分析」的「除權除息」開出原生頁，列出替身算出的除權息；返回後點「籌碼分析」的「法人進出」，一列的各法人並排在欄名下，進出、持股兩鈕並排；
 * 再返回，點「基本分析」的「相關產品」中的權證開其個股頁，其「法人進出」一列的各法人也並排在欄名下。
 */
public class NativeStockInfoByUseTest extends SignedInUse {

    /** 畫一格 (ViewPager 的捲動在繪製時前進) */
    private boolean frame() {
        // Gives the looper 50 ms, then draws the decor into a bitmap so that scroll work done at
        // draw time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // Always true, so it can be chained with && at the front of an until condition.
        return true;
    }

    /** 手指由下往上滑過 */
    private void swipe(View v) {
        long t = SystemClock.uptimeMillis();
        // Starts at the horizontal centre, 10 px above the bottom edge.
        int x = v.getWidth() / 2, y = v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart, each 25 px higher, ending 250 px up at 220 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - i * 25, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y - 250, 0));
        // Lets any fling settle before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** 手指點一下 (雙視窗的分析項目以手勢認單擊) */
    private void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Presses and releases at (5, 5), 50 ms apart.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Waits past the double-tap timeout, so the gesture detector reports a confirmed single
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    @Test
    public void detailAnalysisOpensTheNativeExRightsPage() throws Exception {
        final Fragment detail = detailFromList(0);
        final View root = detail.getView();
        assertTrue(seen(), until(() -> seen().contains("德瑞電")));
        AppStartTest.findText(root, "個股分析").performClick();
        // The three tab names must appear together in this order in seen().
        assertTrue(seen(), until(() -> frame() && seen().contains("|籌碼分析|財務分析|基本分析|")));
        AppStartTest.findText(root, "基本分析").performClick();
        assertTrue(seen(), until(() -> seen().contains("除權除息")));
        // Tapped with touches rather than performClick, because these items respond to gestures.
        touch(AppStartTest.findText(root, "除權除息"));
        // 新版頁：各次除權息新的在前 (日期、現金、盈餘、公積、合計)
        assertTrue(seen(), until(() -> frame() && seen().contains("|除權息日期|現金股利|盈餘配股|公積配股|合計|2025/06/12|18|0|0|18|2024/06/13|")));
        // The request log must contain this exact telegram string.
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewExInter23301"));
        screenshot("native-stock-info.png");
        // 返回個股分析，點「籌碼分析」的「法人進出」：2025/12/12 一列的外資、投信、自營商、合計 (替身相加) 整個看得見，與日期並排在各自的欄名下
        AppStartTest.findText(activity.getWindow().getDecorView(), "返回").performClick();
        assertTrue(seen(), until(() -> frame() && AppStartTest.findText(root, "籌碼分析") != null));
        AppStartTest.findText(root, "籌碼分析").performClick();
        assertTrue(seen(), until(() -> frame() && AppStartTest.findText(root, "法人進出") != null));
        touch(AppStartTest.findText(root, "法人進出"));
        View decor = activity.getWindow().getDecorView();
        assertTrue(seen(), until(() -> frame() && AppStartTest.findText(decor, "2025/12/12") != null));
        screenshot("native-corp-in-out.png");
        underHeads(decor, "2025/12/12", new String[][]{{"外資", "12500"}, {"投信", "-320"}, {"自營商", "850"}, {"合計", "13030"}});
        // 進出、持股是並排在圖上方的一對小按鈕
        Rect inOut = whole(AppStartTest.findText(decor, "進出")), hold = whole(AppStartTest.findText(decor, "持股"));
        // The buttons share a top edge, "持股" starts at or after the right edge of "進出", and their
        // height stays under 100 px.
        assertTrue(inOut + " " + hold, inOut.top == hold.top && hold.left >= inOut.right && inOut.height() < 100);
        // 返回個股分析，點「籌碼分析」的「融資融券」(項目第二列，向上滑出)，手指點「資券餘額」：2025/12/12 整個一行，融資餘額、融券餘額、股價、幅度在各自的欄名下；點進出再點資券餘額亦然
        AppStartTest.findText(activity.getWindow().getDecorView(), "返回").performClick();
        assertTrue(seen(), until(() -> frame() && AppStartTest.findText(root, "籌碼分析") != null));
        AppStartTest.findText(root, "籌碼分析").performClick();
        assertTrue(seen(), until(() -> frame() && AppStartTest.findText(root, "法人進出") != null));
        // The grandparent of the label is the swipeable item area; the second row of items is off
        // screen until swiped up.
        swipe((View) AppStartTest.findText(root, "法人進出").getParent().getParent());
        assertTrue(seen(), until(() -> frame() && AppStartTest.findText(root, "融資融券") != null));
        touch(AppStartTest.findText(root, "融資融券"));
        // Taps the balance view, then the in-out view, then the balance view again, so switching
        // back is checked; each tap waits for a value seen only in that view (780 or 30620).
        for (String key : new String[]{"資券餘額", "進出", "資券餘額"}) {
            assertTrue(seen(), until(() -> frame() && AppStartTest.findText(decor, key) != null));
            LaidOut.fingerTap(AppStartTest.findText(decor, key));
            assertTrue(seen(), until(() -> frame() && AppStartTest.findText(decor, key.equals("進出") ? "780" : "30620") != null));
            if (key.equals("進出")) continue;
            screenshot("native-loan-hold.png");
            TextView day = (TextView) AppStartTest.findText(decor, "2025/12/12");
            // The date must fit on one line, or the row would be taller than its neighbours.
            assertTrue(day.getLineCount() + " lines in " + whole(day), day.getLineCount() == 1);
            underHeads(decor, "2025/12/12", new String[][]{{"融資餘額", "30620"}, {"融券餘額", "1478"}, {"股價", "580"}, {"股價幅度", "0.35%"}});
        }
        // 返回個股分析，點「基本分析」的「相關產品」，點標的為此股的權證開權證的個股頁，其「個股分析」的「法人進出」：
        // 2025/12/12 一列的外資、自營商、投信、合計 (替身相加) 整個看得見，與日期並排在各自的欄名下
        AppStartTest.findText(activity.getWindow().getDecorView(), "返回").performClick();
        assertTrue(seen(), until(() -> frame() && AppStartTest.findText(root, "基本分析") != null));
        AppStartTest.findText(root, "基本分析").performClick();
        assertTrue(seen(), until(() -> frame() && AppStartTest.findText(root, "除權除息") != null));
        // 項目一列三項，只看得見第一列：向上滑出下一列
        swipe((View) AppStartTest.findText(root, "除權除息").getParent().getParent());
        assertTrue(seen(), until(() -> frame() && AppStartTest.findText(root, "相關產品") != null));
        touch(AppStartTest.findText(root, "相關產品"));
        assertTrue(seen(), until(() -> frame() && AppStartTest.findText(activity.getWindow().getDecorView(), "德瑞電德01購") != null));
        screenshot("native-related.png");
        // 權證一列 (清單畫出的列) 的名稱、類型、履約價、最後交易日並排在各自的欄名下；手指點在列的中央 (按下、放開) 開權證的個股頁
        View warrantRow = AppStartTest.findText(activity.getWindow().getDecorView(), "德瑞電德01購");
        // Climbs from the name text to the list's direct child, which is the row itself.
        while (!(warrantRow.getParent() instanceof ListView)) {
            warrantRow = (View) warrantRow.getParent();
        }
        ListView warrants = (ListView) warrantRow.getParent();
        LaidOut.underHeads((View) warrants.getParent(), warrantRow, "權證名稱", "類型", "履約價", "最後交易日");
        long down = SystemClock.uptimeMillis();
        // The row's left and top are relative to the ListView, so these are the row's centre in
        // the list's coordinates.
        float x = warrantRow.getLeft() + warrantRow.getWidth() / 2f, y = warrantRow.getTop() + warrantRow.getHeight() / 2f;
        // Sent to the ListView rather than the row, so the list's own click handling opens the
        // warrant.
        warrants.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        warrants.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The warrant page counts as open when the current fragment is a different, resumed one
        // showing "個股分析".
        assertTrue(seen(), until(() -> frame() && activity.getCurrentFragment() != detail && activity.getCurrentFragment().isResumed() && seen().contains("個股分析")));
        screenshot("native-warrant.png");
        final View warrant = activity.getCurrentFragment().getView();
        AppStartTest.findText(warrant, "個股分析").performClick();
        assertTrue(seen(), until(() -> frame() && AppStartTest.findText(warrant, "法人進出") != null));
        touch(AppStartTest.findText(warrant, "法人進出"));
        assertTrue(seen(), until(() -> frame() && AppStartTest.findText(activity.getWindow().getDecorView(), "2025/12/12") != null));
        screenshot("native-warrant-corp.png");
        underHeads(decor, "2025/12/12", new String[][]{{"外資", "310"}, {"自營商", "-2150"}, {"投信", "0"}, {"合計", "-1840"}});
    }

    /** 「基本分析」的「相關產品」點權證開其個股頁，按返回鍵回到原個股頁：個股分析重開的仍是「基本分析」的「相關產品」，列著那檔權證 */
    @Test
    public void backFromARelatedWarrantReopensTheRelatedProducts() throws Exception {
        final Fragment detail = detailFromList(0);
        final View root = detail.getView(), decor = activity.getWindow().getDecorView();
        assertTrue(seen(), until(() -> seen().contains("德瑞電")));
        // fingerTap is used here where the first test uses performClick.
        LaidOut.fingerTap(AppStartTest.findText(root, "個股分析"));
        assertTrue(seen(), until(() -> frame() && seen().contains("|籌碼分析|財務分析|基本分析|")));
        LaidOut.fingerTap(AppStartTest.findText(root, "基本分析"));
        assertTrue(seen(), until(() -> frame() && AppStartTest.findText(root, "除權除息") != null));
        swipe((View) AppStartTest.findText(root, "除權除息").getParent().getParent());
        assertTrue(seen(), until(() -> frame() && AppStartTest.findText(root, "相關產品") != null));
        touch(AppStartTest.findText(root, "相關產品"));
        assertTrue(seen(), until(() -> frame() && AppStartTest.findText(decor, "德瑞電德01購") != null));
        LaidOut.fingerTap(AppStartTest.findText(decor, "德瑞電德01購"));
        assertTrue(seen(), until(() -> frame() && activity.getCurrentFragment() != detail && activity.getCurrentFragment().isResumed()));
        // Goes back through the activity's back handling, as the system back key would.
        activity.onBackPressed();
        // Besides returning to the same resumed detail fragment, the warrant name must be visible
        // again, which shows the related products were reopened.
        assertTrue(seen(), until(() -> frame() && activity.getCurrentFragment() == detail && detail.isResumed()
                && AppStartTest.findText(decor, "德瑞電德01購") != null));
        screenshot("native-related-back.png");
    }


    /** date 那一列的各值 (欄名, 值) 整個看得見，與日期並排在各自的欄名下 */
    private static void underHeads(View decor, String date, String[][] cells) {
        Rect day = whole(AppStartTest.findText(decor, date));
        // Values are looked up only inside the date's parent, so the same number elsewhere on
        // screen cannot match.
        View row = (View) AppStartTest.findText(decor, date).getParent();
        for (String[] cell : cells) {
            Rect head = whole(headed(decor, cell[0])), value = whole(AppStartTest.findText(row, cell[1]));
            // Same row means centres within 1 px vertically; the value must also start at or right
            // of the date and be centred strictly inside its head's horizontal span.
            assertTrue(cell[1] + " " + value + " under " + cell[0] + " " + head + " beside the date " + day,
                    Math.abs(value.centerY() - day.centerY()) <= 1 && value.left >= day.right && value.centerX() > head.left && value.centerX() < head.right);
        }
    }

    /** 整個看得見的字，在視窗中的位置 */
    private static Rect whole(View v) {
        Rect shown = new Rect();
        // Fails unless the view exists, is visible, and its visible rectangle is as large as the
        // view, meaning nothing is clipped.
        assertTrue(String.valueOf(v), v != null && v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth() && shown.height() == v.getHeight());
        return shown;
    }

    /** 以 name 結尾的欄名 (外資前有圖例的圓點) */
    private static View headed(View v, String name) {
        // Matches on the end of the text, because a legend dot comes before some heads; hidden
        // views are skipped.
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().endsWith(name)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Searches depth-first and returns the first match in child order, or null, in which
            // case whole then fails.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = headed(((ViewGroup) v).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
