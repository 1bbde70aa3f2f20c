package com.drateto.function;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 盤後頁的版面：一列的各格並排在一條線上，各在自己的欄名下；圖整個在視窗內
 */
public final class LaidOut {

    private LaidOut() {
    }

    /** v 之下看得見且有字的 TextView，依版面順序 */
    public static List<TextView> cells(View v) {
        List<TextView> found = new ArrayList<>();
        if (!v.isShown()) return found;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) found.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(cells(((ViewGroup) v).getChildAt(i)));
        return found;
    }

    /** 在視窗中的位置 */
    public static Rect at(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        return new Rect(xy[0], xy[1], xy[0] + v.getWidth(), xy[1] + v.getHeight());
    }

    /** root 之下 (row 之外) 看得見、字為 text 的第一個 TextView */
    public static TextView head(View root, View row, String text) {
        for (TextView t : cells(root)) if (t.getText().toString().equals(text) && !within(t, row)) return t;
        return null;
    }

    private static boolean within(View v, View row) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) if (p == row) return true;
        return false;
    }

    /**
     * row 的前幾格 (看得見、有字) 在同一條線上，第 i 格的中點在第 i 個欄名 (root 之下，row 之外) 的左右之間，欄名也在同一條線上
     */
    public static void underHeads(View root, View row, String... heads) {
        List<TextView> cells = cells(row);
        assertTrue(cells.size() + " cells for " + heads.length + " heads", cells.size() >= heads.length);
        Rect first = at(cells.get(0)), firstHead = null;
        for (int i = 0; i < heads.length; i++) {
            TextView head = head(root, row, heads[i]);
            assertNotNull(heads[i], head);
            Rect cell = at(cells.get(i)), over = at(head);
            if (firstHead == null) firstHead = over;
            assertTrue(cells.get(i).getText() + " " + cell + " on the line of " + first + ", under " + heads[i] + " " + over,
                    cell.top <= first.centerY() && first.centerY() <= cell.bottom && cell.centerX() > over.left && cell.centerX() < over.right
                            && over.top <= firstHead.centerY() && firstHead.centerY() <= over.bottom && over.bottom <= cell.top);
        }
    }

    /** v 整個在視窗之內 */
    public static void onScreen(View v) {
        Rect shown = new Rect();
        assertTrue(v + " " + at(v), v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(shown)
                && shown.width() == v.getWidth() && shown.height() == v.getHeight());
    }
}
