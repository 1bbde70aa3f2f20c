package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.STKItem;

import org.junit.Test;

/** 選了一頁式後：系統設定、選單與自選清單 (我的水泥的各列) 都有高度，不被底部工具列擠成 0 */
public class OnePageMenusByUseTest extends ShowModeUse {

    @Test
    public void afterChoosingOnePageTheSettingsMenuAndListShow() throws Exception {
        chooseShowMode("一頁式模式");
        final Fragment settings = activity.getCurrentFragment();
        assertTrue(settings.toString(), settings instanceof SystemSettingCustomV2);
        assertTrue(until(() -> seen(settings.getView()) && seen(find(settings.getView(), "行情列表欄位")), 5000) || fail(state()));
        screenshot("one-page-settings");
        activity.onBackPressed();
        assertTrue(until(() -> activity.getCurrentFragment() instanceof Menu && seen(find(activity.getCurrentFragment().getView(), "自選清單")), 5000) || fail(state()));
        screenshot("one-page-menu");
        Fragment list = menu("MENU_I3", "自選清單");
        final ExpandableListView rows = list.getView().findViewById(R.id.expanablelistview);
        assertTrue(until(() -> seen(rows) && rows.getChildCount() > 2 && seen(rows.getChildAt(0))
                && "1101".equals(((STKItem) rows.getExpandableListAdapter().getGroup(0)).code), 10000) || fail(state()));
        screenshot("one-page-list");
    }
}
