/*
 * Opens the funds flow page in portrait and rotates it to the landscape fragment with the action
 * bar button. It then goes back and waits until the same portrait fragment instance is current and
 * laid out again. Finally it checks the sector-name column shows more than one colour.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/** 國內指數點「上市資金流向」，旋轉鈕轉成橫向再按返回：直向畫面重查後再列出替身的類股 */
public class IndexFundsFlowRotateTest extends SignedInScreens {
    @Test
    public void fundsFlowShowsItsSectorsAgainBackFromLandscape() throws Exception {
        Fragment portrait = tap(find(menu("MENU_I1", "國內指數").getView(), "上市資金流向"));
        assertTrue(until(() -> find(portrait.getView(), ScrollView.class) != null, 30000));
        Fragment landscape = tap(activity.findViewById(R.id.actionbar_right));
        assertTrue(landscape instanceof IndexFundsFlowLandscape);
        assertTrue(until(() -> find(landscape.getView(), ScrollView.class) != null, 30000));
        activity.onBackPressed();
        // Requiring the same portrait instance checks that back returns to the existing fragment
        // rather than a new one.
        assertTrue(until(() -> activity.getCurrentFragment() == portrait && find(portrait.getView(), ScrollView.class) != null
                && find(portrait.getView(), ScrollView.class).getHeight() > 0, 30000));
        screenshot("funds-flow-back");
        // Assumes the sector names are the first child of the scroll view's first child; changing
        // that layout's child order breaks this lookup.
        View names = ((android.view.ViewGroup) find(portrait.getView(), ScrollView.class).getChildAt(0)).getChildAt(0);
        assertTrue("sector names shown", colours(names) > 1);
    }
}
