/*
 * Walks settings → ShowMode row → mode picker, checks that the picker lists four modes without
 * changing the stored ShowMode, then picks 經典模式 and confirms with the action bar's right key. It
 * then checks the stored value and that the first watch-list row opens a
 * ClassicalStockMainFragment.
 */
package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.LaidOut;
import com.drateto.function.R;
import com.drateto.function.StockDetalModeSwitch;
import com.drateto.function.classical.ClassicalStockMainFragment;
import com.drateto.variable.object.CommonInfo;

import org.junit.Test;

/**
 * 系統設定的「顯示模式」：列出建置中有畫面的各模式，開啟時不改存下的模式；選經典模式按完成後，自選清單的一列開經典版個股頁。
 */
public class ShowModeByUseTest extends SignedInUse {

    /**
     * A fresh manager reloads the preferences on each call, so the value read is what the picker
     * last saved; -1 is passed as the fallback value.
     */
    private int storedMode() {
        SharePreferenceManager sp = new SharePreferenceManager(activity);
        sp.loadPreference();
        return sp.getInt("ShowMode", -1);
    }

    @Test
    public void showModeOffersEachModeAndStoresTheChosenOne() throws Exception {
        Fragment settings = openMenu("系統設定");
        View row = AppStartTest.findText(settings.getView(), "顯示模式");
        // Climbs from the label to the ancestor tagged ShowMode, which is the row that takes the
        // tap.
        while (!"ShowMode".equals(row.getTag())) {
            row = (View) row.getParent();
        }
        // 手指往上推到顯示模式列整個看得見，點它 (列的根接下點選，不是捲動框)
        LaidOut.fingerScrollTo(row);
        screenshot(activity, "system-settings.png");
        LaidOut.fingerTap(row);
        assertTrue(until(() -> activity.getCurrentFragment() instanceof StockDetalModeSwitch && activity.getCurrentFragment().isResumed()));
        for (String mode : new String[]{"經典模式", "單視窗模式", "雙視窗模式", "一頁式模式"}) {
            assertTrue(seen(), until(() -> seen().contains(mode)));
        }
        // Equals the double-window default that SignedInUse.menu wrote before the activity was
        // built.
        assertEquals("opening keeps the stored mode", CommonInfo.SHOW_MODE_DOUBLE_WINDOW, storedMode());

        LaidOut.fingerTap(AppStartTest.findText(activity.getCurrentFragment().getView(), "經典模式"));
        LaidOut.fingerTap(activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right));
        assertEquals(CommonInfo.SHOW_MODE_OLD_VERSION, storedMode());
        Fragment detail = detailFromList(0);
        assertTrue(detail.toString(), detail instanceof ClassicalStockMainFragment);
        assertTrue(seen(), until(() -> seen().contains("德瑞電")));
    }
}
