/*
 * Checks that the first row of the signed-in watch list gets a volume and that the volume later
 * changes, waiting up to 30 seconds for each step.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/** 登入後的自選清單隨報價推播更新 */
public class WatchListPushTest extends SignedInScreens {
    /** 自選清單的列隨推播更新 (推播的產品代號由網路核心的 context 讀出) */
    @Test
    public void watchListRowsFollowThePushes() throws Exception {
        Fragment list = menu("MENU_I3", "自選清單");
        final android.widget.ExpandableListView rows = list.getView().findViewById(R.id.expanablelistview);
        // A one-element array lets the lambdas keep the first volume, since captured locals must
        // be effectively final.
        final String[] first = new String[1];
        assertTrue(until(() -> (first[0] = ((com.drateto.variable.object.STKItem) rows.getExpandableListAdapter().getGroup(0)).volume) != null, 30000));
        // This wait passes only when group 0 shows a volume that differs from the one stored
        // above.
        assertTrue("pushed after " + first[0], until(() -> !first[0].equals(((com.drateto.variable.object.STKItem) rows.getExpandableListAdapter().getGroup(0)).volume), 30000));
    }
}
