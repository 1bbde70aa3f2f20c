/*
 * Drives a long press on the first row of the watch list, picks the technical-analysis item from
 * the popup menu that opens, and checks the K-line screen for stock 1101. It then presses back
 * twice and checks that the stock detail page returns and stays, and then the watch list. The test
 * checks the row's touch position and the layout of the menu's voice row along the way. The waits,
 * frame pumping and screenshots come from the inherited ShowModeUse helpers.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 自選清單長按德泥選「技術分析」：個股頁經右側選單開德泥的 K 線；返回回到個股頁，再返回回到自選清單 */
public class LongClickTechniqueByUseTest extends ShowModeUse {

    @Test
    public void longClickTechniqueOpensTheKLine() throws Exception {
        Fragment list = menu("MENU_I3", "自選清單");
        final ExpandableListView rows = list.getView().findViewById(R.id.expanablelistview);
        // Each wait passes when until(...) is true; otherwise fail(state()) is evaluated as the
        // message path. Here the long press only starts once the list has children and the first
        // group's STKItem has a name, so the press lands on a filled row.
        assertTrue(until(() -> rows.getChildCount() > 0 && ((STKItem) rows.getExpandableListAdapter().getGroup(0)).name != null, 30000) || fail(state()));
        // 手指長按第一列的名稱 (列的左邊)：按下，停一秒，放開
        android.graphics.Rect row = LaidOut.at(rows.getChildAt(0));
        // The DOWN and UP events share the same down time so they form one gesture. The x position
        // is one eighth of the row width, on the name at the left. frames(1000) in between keeps
        // the finger down long enough to count as a long press.
        long down = android.os.SystemClock.uptimeMillis();
        rows.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, row.left + row.width() / 8f, row.exactCenterY(), 0));
        frames(1000);
        rows.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, row.left + row.width() / 8f, row.exactCenterY(), 0));
        frames(300);
        // The long-press menu is found as the latest popup window recorded by Robolectric's shadow
        // of the application, not through the list's own views.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        // With the two-item list, at is 1. The next assertion checks that the adapter really has
        // 技術分析 at that position before it is tapped.
        int at = java.util.Arrays.asList("個股明細", "技術分析").indexOf("技術分析");
        assertTrue("技術分析".equals(menu.getAdapter().getItem(at)));
        // 手指點選單上看得見的「技術分析」列 (列不在自己裡面捲動，點得到)
        assertTrue(until(() -> menu.getChildCount() > at && menu.getChildAt(at).isShown(), 30000));
        screenshot(menu.getRootView(), "long-click-menu");
        // 語音設定列：喇叭在字的右邊、同一行，整個在列內
        int vocal = 0;
        while (!"語音設定".equals(menu.getAdapter().getItem(vocal))) vocal++;
        // vocal is an adapter position, so subtracting the first visible position turns it into a
        // child index of the ListView.
        android.view.View line = menu.getChildAt(vocal - menu.getFirstVisiblePosition());
        android.graphics.Rect r = LaidOut.at(line), text = LaidOut.at(line.findViewById(R.id.text)), horn = LaidOut.at(line.findViewById(R.id.vocal));
        // The bounds are in the message so a failure shows them. The checks are that the speaker
        // icon lies inside the row and right of the text, that it spans the text's vertical
        // centre, and that the text fits on one line.
        assertTrue(r + " " + text + " " + horn, line.findViewById(R.id.vocal).isShown() && horn.width() > 0 && r.contains(horn) && text.right <= horn.left
                && horn.top < text.centerY() && text.centerY() < horn.bottom && ((android.widget.TextView) line.findViewById(R.id.text)).getLineCount() == 1);
        LaidOut.fingerTap(menu.getChildAt(at));
        frames(3000);
        // Passes only when the current fragment is a TechniqueDiagram, kLine() holds, and the
        // stkItem parcelable in its config has code 1101.
        assertTrue(activity.getCurrentFragment().toString(), until(() -> activity.getCurrentFragment() instanceof TechniqueDiagram && kLine()
                && "1101".equals(((TechniqueDiagram) activity.getCurrentFragment()).getConfig().<STKItem>getParcelable("stkItem").code), 30000) || fail(state()));
        screenshot("long-click-k-line");
        // 返回鍵：回到德泥的個股頁，停幾秒也不再開技術分析；再返回回到自選清單
        activity.onBackPressed();
        assertTrue(until(() -> activity.getCurrentFragment() instanceof SlidingActionBarFragment && quoted("1101"), 30000) || fail(state()));
        // After five more seconds the detail page must still be current, so nothing reopens the
        // technical screen on its own after the back press.
        frames(5000);
        assertTrue(state(), activity.getCurrentFragment() instanceof SlidingActionBarFragment && quoted("1101"));
        screenshot("long-click-back-detail");
        activity.onBackPressed();
        assertTrue(until(() -> activity.getCurrentFragment().getClass() == list.getClass()
                && activity.getCurrentFragment().getView().findViewById(R.id.expanablelistview).isShown(), 30000) || fail(state()));
    }
}
