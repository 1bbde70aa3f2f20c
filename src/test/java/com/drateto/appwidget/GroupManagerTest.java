/*
 * Exercises GroupManager's watch-list storage on a fresh Robolectric database. The test starts
 * from the single default group, adds a group, inserts two stocks, reorders one, renames one and
 * deletes the group. It also checks that WidgetGroupData.getStockList reads the same group's
 * stocks in their stored order. That shows the manager and the widget read one shared store.
 */
package com.drateto.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drateto.appwidget.sqlite.GroupManager;
import com.drateto.appwidget.sqlite.object.Group;
import com.drateto.appwidget.sqlite.object.STK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GroupManagerTest {

    /** 自選群組：新群組排在最後，股票接在群組最大序號之後，刪群組連股票一起刪；小工具依群組讀出股票。 */
    @Test
    public void groupsAndStocksKeepTheirOrderAndGoTogether() {
        Context context = RuntimeEnvironment.getApplication();
        GroupManager gm = GroupManager.getInstance(context);

        ArrayList<Group> groups = gm.getAllGroup();
        // A fresh database holds exactly the default group, which is why the new group below lands
        // at index 1.
        assertEquals(1, groups.size());
        assertEquals("預設群組", groups.get(0).getName());

        assertTrue(gm.addGroup("電子"));
        groups = gm.getAllGroup();
        assertEquals(2, groups.size());
        Group group = groups.get(1);
        assertEquals("電子", group.getName());
        assertEquals(1, group.getIndex());

        assertTrue(gm.insertStkByIdToGroup("2330", "台積電", group));
        assertTrue(gm.insertStkByIdToGroup("2317", "鴻海", group));
        ArrayList<STK> stks = gm.getStkByGroup(group);
        assertEquals("2330", stks.get(0).getSid());
        // Each inserted stock takes the group's highest index plus one, so the second insert
        // directly follows the first.
        assertEquals(stks.get(0).getIndex() + 1, stks.get(1).getIndex());
        // 讀出的股票改序號後再存是更新同一筆，排序跟著變
        STK moved = stks.get(0);
        moved.setIndex(9);
        // Index 9 moves 2330 behind 2317, whose index is lower, because stocks are read back
        // sorted by index.
        assertTrue(gm.insertStkToGroup(moved, group));

        stks = gm.getStkByGroup(group);
        assertEquals(2, stks.size());
        assertEquals("2317", stks.get(0).getSid());
        assertEquals(9, stks.get(1).getIndex());
        // Entries read name(count/30); position 1 is the new group, which now holds 2 stocks.
        assertEquals("電子(2/30)", gm.getAllGroupNameWithCount().get(1));

        ArrayList<String> codes = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        WidgetGroupData.getStockList("", String.valueOf(group.getId()), codes, names, context);
        // The widget reads the same sorted order, with codes and names kept in step.
        assertEquals("[2317, 2330]", codes.toString());
        assertEquals("[鴻海, 台積電]", names.toString());

        // 不帶讀出序號、以代號與群組再存同一檔，是更新那一筆：新名稱存得進去
        STK renamed = new STK();
        renamed.setSid("2317");
        renamed.setName("鴻海精密");
        renamed.setIndex(stks.get(0).getIndex());
        assertTrue(gm.insertStkToGroup(renamed, group));
        stks = gm.getStkByGroup(group);
        assertEquals(2, stks.size());
        // Still two rows, so the save updated the existing 2317 row instead of adding a duplicate.
        assertEquals("鴻海精密", stks.get(0).getName());

        assertTrue(gm.deleteGroup(group));
        assertEquals(1, gm.getAllGroup().size());
        // Deleting the group removes its stocks as well, so reading them gives an empty list.
        assertEquals(0, gm.getStkByGroup(group).size());
    }
}
