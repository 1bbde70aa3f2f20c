package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * 陳志豪 (C198765432，替身的自選群組 我的水泥、我的電信) 登入、申請憑證後，自選清單的群組名稱
 */
public class WatchListGroupNamesTest extends SignedInScreens {

    @Override
    protected String[] account() {
        return new String[]{"C198765432", "2468"};
    }

    /** 自選清單的標題是登入帶來的第一個群組名稱 (我的水泥)，點標題的群組選單列出使用者的群組名稱 */
    @Test
    public void watchListTitleAndGroupDialogShowTheUsersGroupNames() throws Exception {
        menu("MENU_I3", "自選清單");
        TextView title = activity.findViewById(R.id.actionbar_title);
        assertEquals("我的水泥", title.getText().toString());
        title.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog), find(dialog, "我的水泥") != null && find(dialog, "我的電信") != null);
        screenshot("watch-list-groups");
    }
}
