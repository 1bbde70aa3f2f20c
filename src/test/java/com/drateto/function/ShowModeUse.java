/*
 * Signs in as its own user, then checks what is actually visible on the stock page: quotes, the
 * trend chart, the K-line chart and the best-five panel, and whether text is legible. Every check
 * starts from all(), which walks the window's view tree and keeps only views that are shown and
 * have a non-zero size. The legibility checks work from ground(), which climbs the parents to the
 * first opaque background colour, and compare that colour with the text colour or with rendered
 * pixels. The until override advances the main looper's clock while it polls, and tapText and
 * tapWord build on it and on frames to let the screen settle.
 */
package com.drateto.function;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.finance.chart.ChartView;
import com.drateto.widget.BestFiveView;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 C198765432 登入 (沒有憑證，登入時依提示申請)，再照使用者的路徑走：個股頁看得見的報價、走勢圖、K 線與五檔。
 * 每個子類別一個測試 (登入的狀態留在程式的靜態欄位)。
 */
public abstract class ShowModeUse extends SignedInScreens {

    /**
     * Switches the base class's sign-in to this user; the base class answers the certificate
     * prompt when it appears.
     */
    @Override
    protected String[] account() {
        return new String[]{"C198765432", "2468"};
    }

    /**
     * isShown requires the view and every ancestor to be visible and attached, and the size test
     * also rejects views that have not been laid out yet.
     */
    protected static boolean seen(View v) {
        return v != null && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
    }

    /**
     * Depth-first and pre-order, so a parent is listed before its children; the children of a
     * group that fails seen() are still searched, and each is filtered by seen() itself.
     */
    private static <T extends View> void all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && seen(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** 畫面上看得見的 type 元件 */
    protected <T extends View> List<T> all(Class<T> type) {
        List<T> out = new ArrayList<>();
        all(activity.getWindow().getDecorView(), type, out);
        return out;
    }

    /** 看得見的成交價格畫著 code 的成交價 */
    protected boolean quoted(String code) {
        // Matches a text view bound to the stock with this code, whose key name starts with DEAL
        // and whose deal value prints as a plain decimal such as 45.25; a null deal prints as
        // "null" and fails the regex, so a page without a quote yet returns false.
        for (DratetoTextView t : all(DratetoTextView.class)) {
            if (t.getStkItem() != null && code.equals(t.getStkItem().code) && String.valueOf(t.getStkItemKey()).startsWith("DEAL")
                    && String.valueOf(t.getStkItem().deal).matches("\\d+(\\.\\d+)?")) return true;
        }
        return false;
    }

    /** 看得見的走勢圖 */
    protected boolean trend() {
        // The trend chart is recognised by its content description, not its class; a height of 150
        // px or less does not count.
        for (View v : all(View.class)) if ("RTDiagramChart".contentEquals(String.valueOf(v.getContentDescription())) && v.getHeight() > 150) return true;
        return false;
    }

    /** 看得見的 K 線主圖畫出了替身的 K 棒 */
    protected boolean kLine() {
        // Only the main chart counts, and only once its time scale's end index is past 0, so an
        // empty chart returns false.
        for (ChartView c : all(ChartView.class)) if (c.getId() == R.id.chart_main && c.getTimeScale().indexEnd > 0) return true;
        return false;
    }

    /** 看得見、夠高的五檔 */
    protected boolean bestFive() {
        // A panel of 250 px or less, such as a collapsed one, does not count.
        for (BestFiveView b : all(BestFiveView.class)) if (b.getHeight() > 250) return true;
        return false;
    }

    /** v 的底色：它或最近的上層畫的不透明純色或實心形狀 (按鈕的選擇器取目前的狀態；都沒有時為白色的視窗底) */
    protected static int ground(View v) {
        // getCurrent() picks the drawable for the selector's current state, and a
        // GradientDrawable's colour list is resolved against the view's drawable state. Any colour
        // with alpha below 255, including the 0 used for other background kinds, lets the next
        // ancestor decide; for example, a 0x80FFFFFF layer over a 0xFF000000 parent yields black.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            Drawable d = p.getBackground() == null ? null : p.getBackground().getCurrent();
            int colour = d instanceof ColorDrawable ? ((ColorDrawable) d).getColor()
                    : d instanceof GradientDrawable && ((GradientDrawable) d).getColor() != null ? ((GradientDrawable) d).getColor().getColorForState(p.getDrawableState(), 0) : 0;
            if (Color.alpha(colour) == 255) return colour;
        }
        // Reached when no view up to the root has an opaque colour.
        return Color.WHITE;
    }

    /** t 的字看得清：至少 10 dp 高，字色 (半透明的疊在底色上) 與底色的對比至少 3:1 */
    protected boolean readable(TextView t) {
        // 10 dp is converted to pixels through the density: at xhdpi (2.0) that is 20 px. The
        // contrast test is delegated to RightMenuUse.readable, using the ground colour computed
        // here.
        return t.getTextSize() >= 10 * t.getResources().getDisplayMetrics().density && RightMenuUse.readable(t, ground(t));
    }

    /** 自繪字的 v (如 DratetoTextView) 畫出的字與底色分得開：v 所在區域裡與底色對比最大的像素至少 3:1 */
    protected boolean drawnApart(View v) {
        View decor = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Renders the whole window, then scans the view's rectangle clipped to the bitmap and
        // keeps the highest ratio of any pixel's luminance to the ground's. most starts at 1, so
        // an empty or off-screen area fails. Black on white gives (1+0.05)/(0+0.05) = 21.
        float back = Color.luminance(ground(v)), most = 1;
        for (int y = at[1]; y < Math.min(at[1] + v.getHeight(), bitmap.getHeight()); y++)
            for (int x = at[0]; x < Math.min(at[0] + v.getWidth(), bitmap.getWidth()); x++) {
                float l = Color.luminance(bitmap.getPixel(x, y));
                most = Math.max(most, (Math.max(l, back) + 0.05f) / (Math.min(l, back) + 0.05f));
            }
        return most >= 3;
    }

    /** 看得見的 t 的文字、字色、底色與字高 (失敗時的說明) */
    protected static String ink(TextView t) {
        // Used as an assertion message: the text, then the ARGB colours in hex, then the size in
        // pixels.
        return t.getText() + " " + Integer.toHexString(t.getCurrentTextColor()) + " on " + Integer.toHexString(ground(t)) + " " + t.getTextSize() + "px";
    }

    /** K 線看得見的頻率列 (1分…月線，各 8 鍵) 數：各列的鍵在畫面寬度內排成一列，字一行、一般大小 (至少 12 dp)、與底色分得開 */
    protected int frequencyRows() {
        // A row is found through a key labelled 1分 whose parent has exactly 8 children. Each key
        // must be seen, lie within 0..window width, share the first key's top, fit on one line,
        // pass readable() and be at least 12 dp. A failing key throws instead of being skipped, so
        // the count only ever includes fully valid rows.
        int rows = 0, width = activity.getWindow().getDecorView().getWidth();
        for (TextView first : all(TextView.class)) {
            if (!"1分".contentEquals(first.getText()) || ((ViewGroup) first.getParent()).getChildCount() != 8) continue;
            ViewGroup row = (ViewGroup) first.getParent();
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView key = (TextView) row.getChildAt(i);
                int[] at = new int[2];
                key.getLocationInWindow(at);
                assertTrue(ink(key) + " at " + at[0] + "+" + key.getWidth() + " of " + width + ", " + key.getLineCount() + " lines", seen(key) && at[0] >= 0 && at[0] + key.getWidth() <= width
                        && key.getTop() == first.getTop() && key.getLineCount() == 1 && readable(key) && key.getTextSize() >= 12 * key.getResources().getDisplayMetrics().density);
            }
            rows++;
        }
        return rows;
    }

    /** 等 check 成立 (最多 ms 毫秒)，其間時間照走 (延遲送出的訊息與查詢的回覆得以處理) */
    @Override
    protected boolean until(java.util.concurrent.Callable<Boolean> check, long ms) throws Exception {
        // The base version only runs tasks that are already due. This one moves the looper clock
        // 50 ms per pass, so delayed messages and query replies become due while it polls; the
        // wall-clock deadline still bounds the loop.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                if (check.call()) return true;
            } catch (RuntimeException notYet) {
                // 畫面尚未備妥
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** 失敗時的說明：目前畫面與看得見的報價、走勢圖、K 線、五檔 */
    protected String state() {
        // Failure text: the current fragment, the quote checks for two fixed codes, the chart
        // checks and every TextView's text in the window.
        return activity.getCurrentFragment() + " quote 1101 " + quoted("1101") + " 8069 " + quoted("8069") + " trend " + trend() + " k " + kLine()
                + " five " + bestFive() + " " + texts(activity.getWindow().getDecorView());
    }

    /** 等畫面上出現文字為 text 的元件 (最多 60 秒：CI 的機器忙時查詢回得慢)，點它 (或包著它、可點的元件)，走 3 秒 */
    protected void tapText(String text) throws Exception {
        // The result of the wait is ignored; the fresh search and the assertNotNull below report a
        // timeout, with state(). The climb that follows relies on some ancestor being clickable.
        until(() -> find(activity.getWindow().getDecorView(), text) != null, 60000);
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " " + state(), v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // Three seconds of drawn frames let the transition started by the click finish.
        frames(3000);
    }

    /** 點 in 之中文字為 word 的 view (或包著它、可點的元件)，走 1 秒 */
    protected void tapWord(View in, String word) throws Exception {
        // Searches only inside in and does not wait, so the word must already be shown.
        View v = find(in, word);
        assertTrue(word + " " + state(), v != null);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        frames(1000);
    }
}
