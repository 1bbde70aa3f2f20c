/*
 * Robolectric UI checks for the right-hand drawer menu of a stock detail page, following what a
 * user does: tap the name in the title bar, check the six drawer rows, tap a row, check the page
 * it opens, then press back. Every wait goes through until, which moves the paused main looper
 * forward in simulated time and also sleeps in real time. Between steps the only shared state is
 * the activity and the caller's received list, which rangeKeysRead reads to count GETNCEX queries.
 * opensEachItem first closes the drawer by tapping its shade. Then, for each row, it reopens the
 * drawer if needed, taps the row, checks the page and goes back. Screenshots are written as PNG
 * files under target/.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.finance.chart.ChartView;
import com.drateto.function.kernal.MainActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * 雙視窗、單視窗個股頁的右側選單，照使用者的路徑：點標題列的股名 (選單鍵) 開抽屜，抽屜在它自己的暗底上列出六個功能，
 * 點一列開那個功能的頁面 (目前的個股)，返回鍵回到個股頁。DetailByUseTest (雙視窗) 與 SingleWindowDetailByUseTest (單視窗) 共用。
 */
public final class RightMenuUse {

    /** 抽屜各列的字 (STOCK_DETAIL_FRAME_RIGHT_MENU_CODE 的順序) */
    public static final String[] ITEMS = {"走勢圖", "技術圖", "走勢分析", "基本資料", "警示通知", "個股分析"};

    /**
     * The private constructor leaves the class as a holder of static helpers only.
     */
    private RightMenuUse() {
    }

    /** 等 check 成立 (忙碌的機器上最多 60 秒)，其間主執行緒照走 */
    private static boolean until(Callable<Boolean> check) throws Exception {
        // The deadline uses wall-clock time, so the 60 s budget covers the real sleeps plus the
        // time spent running looper tasks, not simulated time.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // The test runs on the main thread, so nothing posted there runs until the looper is
            // advanced. Each pass runs 100 ms of simulated tasks, delayed messages and animations.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // A RuntimeException from the check, such as a NullPointerException on a view that
                // is not inflated yet or a ClassCastException, counts as "not yet". Checked
                // exceptions propagate.
                if (check.call()) return true;
            } catch (RuntimeException notYet) {
                // 畫面尚未備妥
            }
            // The real sleep gives other threads time to run, for example whatever fills the
            // received list.
            Thread.sleep(50);
        }
        // Returning false instead of throwing lets the caller's assertTrue report its own message.
        return false;
    }

    private static boolean seen(View v) {
        // A view counts only if it is attached and shown through all its ancestors and has been
        // laid out with a non-zero size.
        return v != null && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
    }

    /** v 或最近的上層畫的不透明純色 (都沒有時為 0：沒有底) */
    private static int ground(View v) {
        // The walk climbs through parents while they are Views. It stops at the window root, whose
        // parent is not a View.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            // getCurrent resolves state-list drawables to the drawable for the current state.
            Drawable d = p.getBackground() == null ? null : p.getBackground().getCurrent();
            // Only a fully opaque ColorDrawable is accepted. Translucent colors and other
            // drawables are skipped and the search continues upward. Because an opaque color has
            // alpha 0xFF, the return value 0 can only mean "none found".
            if (d instanceof ColorDrawable && Color.alpha(((ColorDrawable) d).getColor()) == 255) return ((ColorDrawable) d).getColor();
        }
        return 0;
    }

    /** t 的字在底色 back 上看得清：字色 (半透明的疊在底色上) 與底色的對比至少 3:1 (ShowModeUse 也用) */
    static boolean readable(TextView t, int back) {
        // The ink is blended over back by its alpha in integer math. For example, ink 0x80FFFFFF
        // on black gives red = (255*128 + 0*127)/255 = 128.
        int ink = t.getCurrentTextColor(), a = Color.alpha(ink);
        int shown = Color.rgb((Color.red(ink) * a + Color.red(back) * (255 - a)) / 255, (Color.green(ink) * a + Color.green(back) * (255 - a)) / 255,
                (Color.blue(ink) * a + Color.blue(back) * (255 - a)) / 255);
        float l1 = Color.luminance(shown), l2 = Color.luminance(back);
        // This is the contrast ratio of relative luminances. For example, 0x808080 (luminance
        // about 0.216) on black gives (0.216+0.05)/0.05 ≈ 5.3, which passes. White on black gives
        // 1.05/0.05 = 21.
        return (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05) >= 3;
    }

    /** t 的字整個看得見：一行，放得進它的寬與高 (扣掉內距) */
    public static boolean whole(TextView t) {
        // The compound paddings include any compound drawables, so the text must fit beside them.
        // A text that wraps to two lines fails even if it is short.
        return seen(t) && t.getLayout() != null && t.getLineCount() == 1
                && t.getLayout().getHeight() <= t.getHeight() - t.getCompoundPaddingTop() - t.getCompoundPaddingBottom()
                && t.getLayout().getLineWidth(0) <= t.getWidth() - t.getCompoundPaddingLeft() - t.getCompoundPaddingRight();
    }

    private static void find(View v, Class<?> type, java.util.List<View> out) {
        // Matches are collected in pre-order. Descending into hidden groups is harmless, because
        // seen rejects every child of a hidden ancestor.
        if (type.isInstance(v) && seen(v)) out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** v 之下看得見的 type 元件 */
    private static java.util.List<View> all(View v, Class<?> type) {
        java.util.List<View> out = new java.util.ArrayList<>();
        find(v, type, out);
        return out;
    }

    /** 看得見的右側抽屜清單 */
    private static ListView drawer(MainActivity activity) {
        // The first visible ListView backed by AdapterRightMenu is taken as the open drawer. A
        // null result is how the other methods tell that the drawer is closed.
        for (View v : all(activity.getWindow().getDecorView(), ListView.class)) {
            if (((ListView) v).getAdapter() instanceof AdapterRightMenu) return (ListView) v;
        }
        return null;
    }

    /** 點標題列的股名 (手指按下放開，過了連點的時限才算單擊)，等抽屜的六列畫好，回傳抽屜的清單 */
    public static ListView open(MainActivity activity) throws Exception {
        // Single-element arrays let the lambdas hand found views back, since a captured local must
        // be effectively final.
        final View[] name = new View[1];
        // The lookup sits inside the check, so a custom view that is not set yet just makes the
        // check retry.
        assertTrue("title", until(() -> seen(name[0] = activity.getSupportActionBar().getCustomView().findViewWithTag("ViewName"))));
        LaidOut.fingerTap(name[0]);
        final ListView[] list = new ListView[1];
        // The drawer counts as ready only once all six rows exist as child views of the list.
        assertTrue("drawer", until(() -> (list[0] = drawer(activity)) != null && list[0].getChildCount() == ITEMS.length));
        // Another 500 ms of simulated time is given after the rows appear, before any bounds are
        // measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // 滑入的動畫走完
        // 抽屜靠視窗右緣，比視窗窄：左側露出的暗處至少有標題列 ◀ 鍵寬
        android.graphics.Rect drawer = LaidOut.at((View) list[0].getParent());
        int key = activity.getSupportActionBar().getCustomView().findViewWithTag("ImageLeft").getWidth(), window = activity.getWindow().getDecorView().getWidth();
        // The drawer's right edge must equal the decor width, and at least the arrow key's width
        // must stay uncovered on the left. key > 0 stops an arrow that was never laid out from
        // passing the check trivially.
        assertTrue("drawer " + drawer + " key " + key + " window " + window, drawer.right == window && drawer.left >= key && key > 0);
        return list[0];
    }

    /** 抽屜在它自己的暗底上，六列各是一行看得清的字，依序排下、整列在畫面內 */
    public static void drawnInOrder(ListView list) {
        // A result of 0 means no opaque color was found from the list upward, and the next line
        // rejects it.
        int back = ground(list);
        assertTrue("drawer ground " + Integer.toHexString(back), back != 0 && Color.luminance(back) < 0.2f);
        for (int i = 0; i < ITEMS.length; i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) row.findViewWithTag("Text");
            assertEquals(ITEMS[i], text.getText().toString());
            assertTrue(ITEMS[i] + " whole", whole(text));
            // The ink must be opaque, so the alpha blend in readable does not come into play here.
            assertTrue(ITEMS[i] + " ink " + Integer.toHexString(text.getCurrentTextColor()), Color.alpha(text.getCurrentTextColor()) == 255 && readable(text, back));
            LaidOut.onScreen(row);
            // Each row's top must be at or below the previous row's bottom, so the rows cannot
            // overlap.
            if (i > 0) assertTrue(ITEMS[i] + " below " + ITEMS[i - 1], list.getChildAt(i - 1).getBottom() <= row.getTop());
        }
    }

    /** 點抽屜左側的暗處：抽屜關上，標題列回到關著的樣子 (◀ ▶ 看得見)，存成 shot-closed，再點一下股名就開 (open) */
    private static void closeByTheShade(MainActivity activity, String shot) throws Exception {
        // An already open drawer is reused; otherwise open runs first. The drawer is looked up
        // twice, and each call scans the whole view tree.
        ListView list = drawer(activity) != null ? drawer(activity) : open(activity);
        android.graphics.Rect drawer = LaidOut.at((View) list.getParent());
        View decor = activity.getWindow().getDecorView(), bar = activity.getSupportActionBar().getCustomView();
        long now = SystemClock.uptimeMillis();
        // The tap lands in the middle of the shade strip left of the drawer, at the drawer's
        // vertical center. Both events share the down time, and the UP comes 50 ms later.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, drawer.left / 2f, drawer.centerY(), 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, drawer.left / 2f, drawer.centerY(), 0));
        // "Closed" means the drawer list is gone and both arrow views are seen again.
        assertTrue("closed look", until(() -> drawer(activity) == null && seen(bar.findViewWithTag("ImageLeft")) && seen(bar.findViewWithTag("ImageRight"))));
        screenshot(activity, shot + "-closed");
        // Reopening leaves the drawer open, as callers expect after this method.
        open(activity);
    }

    /** 點抽屜裡字為 item 的列，等開出的頁 (目前的畫面換掉且畫好)，回傳它 */
    public static Fragment tapRow(MainActivity activity, ListView list, String item) throws Exception {
        // The current fragment is kept so that its replacement can be detected by identity.
        final Fragment before = activity.getCurrentFragment();
        View row = null;
        // The loop does not stop at a match, so the last matching row wins. With no match, row
        // stays null and the assertion fails under the item's name.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (item.contentEquals(((TextView) list.getChildAt(i).findViewWithTag("Text")).getText())) row = list.getChildAt(i);
        }
        assertTrue(item, seen(row));
        LaidOut.fingerTap(row);
        // The new page must be a different fragment object, resumed and with its view shown.
        assertTrue(item + " opened", until(() -> activity.getCurrentFragment() != before && activity.getCurrentFragment().isResumed()
                && seen(activity.getCurrentFragment().getView())));
        return activity.getCurrentFragment();
    }

    /** 開抽屜，手指點走勢圖列：字在暗底上看得清，三月、走勢 (rangeKeysRead)；返回鍵回到 detail */
    public static void trendPage(MainActivity activity, Fragment detail, java.util.List<String> received, String code, String shot) throws Exception {
        final Fragment page = tapRow(activity, drawer(activity) != null ? drawer(activity) : open(activity), "走勢圖");
        assertTrue(page.toString(), page instanceof RTDiagram);
        rangeKeysRead(activity, page.getView(), received, code, shot);
        activity.onBackPressed();
        assertTrue("back", until(() -> activity.getCurrentFragment() == detail && detail.isResumed() && seen(detail.getView())));
    }

    /**
     * 走勢圖頁 root：走勢圖畫的字與看得見的字 (股名、時間) 都在暗底上看得清；手指點三月，日線畫出字、看得清；再點走勢，
     * 走勢圖的數字 (價位軸、昨收) 與點三月前的一樣，之後 code 的兩次 5 秒查詢 (GETNCEX，記在 received) 仍一樣。存 shot-trend*.png
     */
    static void rangeKeysRead(MainActivity activity, View root, java.util.List<String> received, String code, String shot) throws Exception {
        // If no DiagramNC is shown, trend is null. drawnAxis then throws inside until, and the
        // wait fails after the full timeout.
        final View trend = shownIn(root, com.drateto.widget.DiagramNC.class);
        assertTrue("axis", until(() -> drawnAxis(trend)));
        // The axis snapshot records each label's text and rounded y, so a later match needs both
        // the same values and the same positions.
        final java.util.List<String> before = axis(trend);
        inkRead(root, trend);
        screenshot(activity, shot + "-trend");
        keysBesideArrows(activity);
        LaidOut.fingerTap(key(activity.getWindow().getDecorView(), "三月"));
        final View[] months = new View[1];
        assertTrue("三月", until(() -> (months[0] = shownIn(root, com.drateto.widget.DiagramChart.class)) != null && drawnAxis(months[0])));
        inkRead(root, months[0]);
        screenshot(activity, shot + "-trend-three-months");
        // The query count is taken just before the tap, so the next wait can see new queries.
        final int asked = asked(received, code);
        LaidOut.fingerTap(key(activity.getWindow().getDecorView(), "走勢"));
        // The axis must match the snapshot exactly, and at least one new query must have arrived.
        assertTrue("走勢 " + before + " " + axis(trend), until(() -> trend.isShown() && asked(received, code) > asked && before.equals(axis(trend))));
        // 點走勢的查詢 (asked + 1) 之後再兩次 5 秒的查詢
        assertTrue("polls", until(() -> asked(received, code) >= asked + 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // This check runs once after the extra 500 ms, outside until, so the axis must still match
        // and not merely have matched once.
        assertEquals("after 三月 → 走勢 and two polls", before, axis(trend));
        inkRead(root, trend);
        screenshot(activity, shot + "-trend-again");
    }

    /** 標題列的區間鍵 (走勢、三月…) 與顯示的 ◀、▶ 各整個在畫面上、並排：鍵不壓 ◀，股名框 (畫在 ◀ 之上、▶ 之下) 也不壓兩個箭頭 */
    private static void keysBesideArrows(MainActivity activity) {
        View bar = activity.getSupportActionBar().getCustomView(), name = bar.findViewWithTag("ViewName");
        View left = bar.findViewWithTag("ImageLeft"), right = bar.findViewWithTag("ImageRight");
        // The parent of the first range key is taken as the row of keys, and each of its children
        // is cast to TextView.
        ViewGroup keys = (ViewGroup) key(bar, "走勢").getParent();
        java.util.List<View> others = new java.util.ArrayList<>(java.util.Arrays.asList(name));
        for (int i = 0; i < keys.getChildCount(); i++) {
            assertTrue(((TextView) keys.getChildAt(i)).getText() + " whole", whole((TextView) keys.getChildAt(i)));
            LaidOut.onScreen(keys.getChildAt(i));
            others.add(keys.getChildAt(i));
        }
        for (View arrow : new View[]{left, right}) {
            // An INVISIBLE arrow keeps its space but is skipped here.
            if (arrow.getVisibility() == View.INVISIBLE) continue; // 只有一檔 (指數) 時不顯示箭頭
            LaidOut.onScreen(arrow);
            // Each shown arrow's rectangle must not intersect the name view or any range key.
            for (View o : others)
                assertTrue(arrow.getTag() + " " + LaidOut.at(arrow) + " under " + o.getTag() + (o instanceof TextView ? ((TextView) o).getText() : "") + " " + LaidOut.at(o),
                        !android.graphics.Rect.intersects(LaidOut.at(arrow), LaidOut.at(o)));
        }
    }

    /** chart 畫出價位軸：至少三個數 */
    private static boolean drawnAxis(View chart) {
        return axis(chart).size() >= 3;
    }

    /** received 中 code 的走勢查詢數 */
    private static int asked(java.util.List<String> received, String code) {
        int n = 0;
        // Queries are counted by substring, so the entry only needs to contain "GETNCEX;" followed
        // by code.
        for (String r : received) if (r.contains("GETNCEX;" + code)) n++;
        return n;
    }

    /** chart 畫出的字：{字, 畫筆色, y} */
    private static java.util.List<Object[]> drawn(View chart) {
        final java.util.List<Object[]> out = new java.util.ArrayList<>();
        // The chart draws into a bitmap-backed canvas of its own size. Only the drawText(String,
        // float, float, Paint) overload is intercepted, and without calling super. Text drawn
        // through other overloads is not recorded. A zero-sized chart makes createBitmap throw.
        chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                // The paint color is read at the moment of drawing; y is the baseline passed in.
                out.add(new Object[]{text, paint.getColor(), y});
            }
        });
        return out;
    }

    /** chart 的價位軸：時間 (09…) 之前畫的數字與 -- (價位、昨收)，依畫的次序，各帶它的 y (之後的最高、最低價標記隨行情移動) */
    private static java.util.List<String> axis(View chart) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (Object[] t : drawn(chart)) {
            // A two-digit token ends the scan, but only after at least one label has been
            // collected. For example, "1,234.5", "1,200", "--", then "09" stops the scan, and the
            // three earlier labels are kept.
            if (((String) t[0]).matches("\\d\\d") && !out.isEmpty()) break;
            // Accepted labels are an optional minus sign, digits and commas, and an optional
            // fraction, or "--". For example, "1,234.50" drawn at y 37.6 is stored as
            // "1,234.50@38".
            if (((String) t[0]).matches("-?[\\d,]+(\\.\\d+)?|--")) out.add(t[0] + "@" + Math.round((Float) t[2]));
        }
        return out;
    }

    /** chart 畫的每個字、root 之下看得見的字，在它的底色 (沒有底時是淺色的視窗) 上看得清，chart 的底是暗的 */
    private static void inkRead(View root, View chart) {
        // A chart with no opaque ground is treated as white, which fails the darkness check next.
        // So some opaque dark color must sit at or above the chart.
        int back = ground(chart) == 0 ? Color.WHITE : ground(chart);
        assertTrue("ground " + Integer.toHexString(back), Color.luminance(back) < 0.2f);
        for (Object[] t : drawn(chart)) {
            // A throwaway TextView carries the recorded paint color, so that readable can be
            // reused for drawn text.
            TextView ink = new TextView(chart.getContext());
            ink.setTextColor((Integer) t[1]);
            assertTrue(t[0] + " ink " + Integer.toHexString((Integer) t[1]), readable(ink, back));
        }
        for (View v : all(root, TextView.class)) {
            TextView t = (TextView) v;
            int under = ground(t) == 0 ? Color.WHITE : ground(t);
            // Empty TextViews are skipped. A view with no opaque ground is judged against white.
            assertTrue(t.getText() + " ink " + Integer.toHexString(t.getCurrentTextColor()) + " on " + Integer.toHexString(under), t.length() == 0 || readable(t, under));
        }
    }

    /** root 之下看得見的 type 元件 */
    private static View shownIn(View root, Class<?> type) {
        java.util.List<View> found = all(root, type);
        // The first match in pre-order is returned, or null when none is visible.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * 依序點抽屜的六列，每頁是名為 name 的那檔 (走勢圖的標題是它)：走勢圖畫出走勢、區間鍵的字整個看得見、時間有字色；技術圖畫出 K 棒；走勢分析、基本資料開出；
     * 警示通知的數值欄看得見、沒被別的元件蓋住、打得進字；個股分析列出它的頁籤。每頁之後按返回鍵回到 detail，再開抽屜。先點暗處關一次 (closeByTheShade)。
     */
    public static void opensEachItem(MainActivity activity, Fragment detail, String name, String shot) throws Exception {
        // Passing null for received skips the range-key checks on the first page.
        opensEachItem(activity, detail, name, shot, null, null);
    }

    /** 同上；received 不為 null 時，走勢圖頁再點三月、走勢 (rangeKeysRead，code 的走勢查詢記在 received) */
    public static void opensEachItem(MainActivity activity, Fragment detail, String name, String shot, java.util.List<String> received, String code) throws Exception {
        // This leaves the drawer open, because closeByTheShade reopens it at its end.
        closeByTheShade(activity, shot);
        for (String item : ITEMS) {
            // After going back the drawer may be closed, so it is reopened when needed.
            ListView list = drawer(activity) != null ? drawer(activity) : open(activity);
            final Fragment page = tapRow(activity, list, item);
            final View root = page.getView();
            switch (item) {
                case "走勢圖":
                    assertTrue(page.toString(), page instanceof RTDiagram);
                    assertTrue("trend", until(() -> {
                        // The chart is found by its content description and must be taller than
                        // 150 px.
                        for (View v : all(root, View.class)) if ("RTDiagramChart".contentEquals(String.valueOf(v.getContentDescription())) && v.getHeight() > 150) return true;
                        return false;
                    }));
                    screenshot(activity, shot + "-" + item);
                    // The texts string is delimited by '|', so "|name|" has to match a whole
                    // visible text, not part of one.
                    assertTrue("stock " + texts(activity.getWindow().getDecorView()), until(() -> texts(activity.getWindow().getDecorView()).contains("|" + name + "|")));
                    // 區間鍵 (走勢、三月…) 的字整個看得見
                    final View trendKey = key(activity.getWindow().getDecorView(), "走勢");
                    assertTrue("走勢 key", trendKey != null);
                    ViewGroup keys = (ViewGroup) trendKey.getParent();
                    for (int i = 0; i < keys.getChildCount(); i++) {
                        TextView key = (TextView) keys.getChildAt(i);
                        assertTrue(key.getText() + " " + key.getWidth() + "x" + key.getHeight() + " pad " + key.getTotalPaddingLeft() + "," + key.getTotalPaddingTop()
                                + " lines " + key.getLineCount(), whole(key));
                        // Every range key is tested against every view with that content
                        // description.
                        for (View chart : all(root, View.class)) // 鍵不在走勢圖 (與它的價位標籤) 之下
                            if ("RTDiagramChart".contentEquals(String.valueOf(chart.getContentDescription())))
                                assertTrue(key.getText() + " under the chart", !android.graphics.Rect.intersects(LaidOut.at(key), LaidOut.at(chart)));
                    }
                    timeInked((TextView) root.findViewWithTag("TextStockTime"));
                    if (received != null) rangeKeysRead(activity, root, received, code, shot);
                    break;
                case "技術圖":
                    assertTrue(page.toString(), page instanceof TechniqueDiagram);
                    assertTrue("k line", until(() -> {
                        // The K bars count as drawn once the chart_main ChartView has a time scale
                        // with indexEnd above 0.
                        for (View c : all(root, ChartView.class)) if (c.getId() == R.id.chart_main && ((ChartView) c).getTimeScale().indexEnd > 0) return true;
                        return false;
                    }));
                    break;
                case "走勢分析":
                    // This page is identified only by the prefix of its class name.
                    assertTrue(page.toString(), page.getClass().getSimpleName().startsWith("TrendAnalysis"));
                    break;
                case "基本資料":
                    assertTrue(page.toString(), page.getClass().getSimpleName().startsWith("FinanceAnalysis"));
                    break;
                case "警示通知":
                    assertTrue(page.toString(), page instanceof AlertNotification);
                    // 數值欄 (請輸入數值) 看得見，同一列沒有別的欄位或鍵蓋在它上面，打得進字
                    final EditText value = root.findViewById(R.id.EditConditionValue);
                    assertTrue("value", until(() -> seen(value)));
                    for (int id : new int[]{R.id.BtnConditionValue, R.id.text_condition_numerator, R.id.text_condition_denominator}) {
                        View other = root.findViewById(id);
                        // Each of the three other views must be hidden or not overlap the value
                        // field.
                        assertTrue(other + " over the value field", !seen(other) || !android.graphics.Rect.intersects(LaidOut.at(other), LaidOut.at(value)));
                    }
                    LaidOut.onScreen(value);
                    // The text is set in code, then the looper is idled so that posted work runs.
                    // The assertion checks that nothing reset the text.
                    value.setText("600");
                    shadowOf(Looper.getMainLooper()).idle();
                    assertEquals("600", value.getText().toString());
                    break;
                default: // 個股分析
                    assertTrue(page.toString(), page instanceof StockInfoMenu);
                    // A tab host or tab widget that is not ready yet throws, and until retries.
                    assertTrue("tabs", until(() -> ((android.widget.TabHost) root.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount() > 0));
                    break;
            }
            // A null shot skips only this screenshot; the others still use shot.
            if (shot != null) screenshot(activity, shot + "-" + item);
            activity.onBackPressed();
            // Back must return to the very same detail fragment instance, resumed and shown.
            assertTrue(item + " back", until(() -> activity.getCurrentFragment() == detail && detail.isResumed() && seen(detail.getView())));
        }
    }

    /** root 之下看得見的個股分析格 (StockInfoMenu_New1 的三欄 RecyclerView) 畫出不只一列：有兩格並排在一列，有一格整個排在另一格之下、在格子區之內 */
    public static boolean gridRows(View root) {
        for (View v : all(root, androidx.recyclerview.widget.RecyclerView.class)) {
            androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView) v;
            // Only RecyclerViews laid out by a GridLayoutManager are considered.
            if (!(grid.getLayoutManager() instanceof androidx.recyclerview.widget.GridLayoutManager)) continue;
            boolean beside = false, below = false;
            for (int i = 0; i < grid.getChildCount(); i++) {
                for (int j = 0; j < grid.getChildCount(); j++) {
                    View a = grid.getChildAt(i), b = grid.getChildAt(j);
                    // "beside": two different cells share a top edge, and the second starts at or
                    // after the first's right edge.
                    beside |= i != j && a.getTop() == b.getTop() && b.getLeft() >= a.getRight();
                    // "below": one cell starts at or after another's bottom and ends within the
                    // grid's height. With cells 0–100 and 110–200 in a grid 250 high, this holds.
                    below |= b.getTop() >= a.getBottom() && b.getBottom() <= grid.getHeight();
                }
            }
            // The first grid that has both a pair side by side and a pair stacked satisfies the
            // check.
            if (beside && below) return true;
        }
        return false;
    }

    /** v 之下看得見的字 (自繪字的看 contentDescription)，以 | 分隔 */
    public static String texts(View v) {
        // The leading bar means every entry is enclosed by bars, which is what the "|name|" search
        // relies on.
        StringBuilder b = new StringBuilder("|");
        texts(v, b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder out) {
        // A hidden or zero-sized view prunes its whole subtree.
        if (!seen(v)) return;
        // A TextView contributes its text. Any other view contributes its content description, and
        // null or empty values are left out.
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        if (t != null && t.length() > 0) out.append(t).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** root 之下的 RecyclerView 與其各格的位置 (失敗時的說明) */
    public static String grids(View root) {
        StringBuilder b = new StringBuilder();
        java.util.List<View> found = new java.util.ArrayList<>();
        // Unlike all, findAny collects RecyclerViews even when they are hidden, so the failure
        // message also shows grids that were not drawn.
        findAny(root, found);
        for (View v : found) {
            androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView) v;
            b.append(grid.getLayoutManager()).append(' ').append(grid.isShown()).append(' ').append(grid.getWidth()).append('x').append(grid.getHeight()).append(':');
            for (int i = 0; i < grid.getChildCount(); i++) b.append(LaidOut.at(grid.getChildAt(i))).append(',');
            b.append('\n');
        }
        return b.toString();
    }

    private static void findAny(View v, java.util.List<View> out) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView) out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) findAny(((ViewGroup) v).getChildAt(i), out);
    }

    /** 走勢圖股名旁的時間 (有顯示時) 在黑色的走勢圖上是淺色的字 */
    public static void timeInked(TextView time) {
        // A hidden time passes. A shown one needs text, opaque ink and luminance above 0.5.
        assertTrue("time " + Integer.toHexString(time.getCurrentTextColor()), !seen(time)
                || (time.length() > 0 && Color.alpha(time.getCurrentTextColor()) == 255 && Color.luminance(time.getCurrentTextColor()) > 0.5f));
    }

    /** 走勢圖的區間鍵 */
    private static View key(View root, String word) {
        // The first visible Button whose text equals word is returned, or null if there is none.
        for (View v : all(root, Button.class)) if (word.contentEquals(((Button) v).getText())) return v;
        return null;
    }

    /** 畫出 decor 存成 target/name.png */
    private static void screenshot(MainActivity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A decor with zero width or height makes createBitmap throw.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws. PNG is lossless, so the quality value of 100 has no
        // effect.
        try (java.io.OutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
