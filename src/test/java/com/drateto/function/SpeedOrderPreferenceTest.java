/*
 * Drives the futures speed-order settings screen through the signed-in base class. The test opens
 * futures speed order from the bottom menu and dismisses the first-use help, then opens settings
 * from the action bar's more popup. It changes the default futures volume and the confirm
 * checkbox, saves, goes back, and reopens settings to check that both values were kept. It then
 * types an out-of-range volume and backs out without saving; the save prompt and range warning
 * must leave it on SpeedOrderPreference. Last, it writes an integer preference directly and reads
 * it back. The settings helper is used for both visits, so the speed-order fragment must be
 * current each time.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.drateto.trade.speedorder.model.PreferenceObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 閃電下單的設定：替身的 C198765432 (申請憑證後) 由期貨閃電下單的更多選單開啟 */
public class SpeedOrderPreferenceTest extends SignedInScreens {

    /**
     * Overrides the account that SignedInScreens signs in with for this class; the first element
     * is the id.
     */
    @Override
    protected String[] account() {
        return new String[]{"C198765432", "2468"};
    }

    /** 期貨閃電下單 → 更多 → 設定：期貨預設口數改為 3、關掉交易確認視窗，按完成後存下；再開設定時仍是這些值，回到閃電下單預設 3 口；
     * 再改口數為超過整數位數的值不存就返回時先問是否儲存，按確定則提示超過範圍、留在設定 */
    @Test
    public void settingsOpenFromTheSpeedOrderAndKeepAChange() throws Exception {
        menu("MENU_I1", "國內指數");
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11"));
        tapLast("期權");
        tapLast("期貨閃電下單");
        // The help dialog is found by waiting for any dialog that holds a 關閉 view, and it is
        // closed before the action bar's more button is used.
        find(dialog(v -> find(v, "關閉") != null).getWindow().getDecorView(), "關閉").performClick(); // 第一次使用的說明
        settings();
        assertEquals("SpeedOrderPreference", activity.getCurrentFragment().getClass().getSimpleName());
        View page = activity.getCurrentFragment().getView();
        screenshot("speed-order-settings");
        EditText futures = page.findViewById(R.id.speedorder_preference_default_order_volume_futures).findViewById(R.id.speedorder_preference_condition_editor);
        CheckBox confirm = page.findViewById(R.id.speedorder_preference_order_condition_checkitem);
        // Precondition: the futures row starts at 1 lot and the confirm box is checked, so the
        // click below turns it off. texts(page) serves as the failure message.
        assertTrue(texts(page), texts(page).contains("|期貨委託數量|1|口|") && confirm.isChecked());
        futures.setText("3");
        // performClick toggles the box through its click listeners, the same way a tap does.
        confirm.performClick();
        activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_text_right).performClick(); // 完成
        confirm("已儲存設定!");
        activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_text_left).performClick(); // 返回
        // After back, the screen must return to FuturesSpeedOrder within 30 seconds of polling.
        assertTrue(until(() -> activity.getCurrentFragment().getClass().getSimpleName().equals("FuturesSpeedOrder"), 30000));
        settings();
        View again = activity.getCurrentFragment().getView();
        // The reopened screen must read back the saved values: 3 lots and an unchecked confirm
        // box.
        assertEquals("3", ((EditText) again.findViewById(R.id.speedorder_preference_default_order_volume_futures).findViewById(R.id.speedorder_preference_condition_editor)).getText().toString());
        assertTrue(!((CheckBox) again.findViewById(R.id.speedorder_preference_order_condition_checkitem)).isChecked());
        // 期貨口數打了超過整數位數的 12345678901 不存就按返回：先問是否儲存，按確定後提示超過範圍，仍留在設定
        ((EditText) again.findViewById(R.id.speedorder_preference_default_order_volume_futures).findViewById(R.id.speedorder_preference_condition_editor)).setText("12345678901");
        activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_text_left).performClick(); // 返回
        // Backing out with an unsaved edit first asks whether to save; answering 確定 attempts the
        // save.
        press("確定要儲存閃電下單設定嗎？", "確定");
        confirm("超過最大範圍 1~100");
        // The range warning keeps the user on the settings fragment instead of going back.
        assertEquals("SpeedOrderPreference", activity.getCurrentFragment().getClass().getSimpleName());
        // 以整數存的單次口數再讀設定時仍是整數
        new PreferenceObject(activity).setIntegerPreference(PreferenceObject.FUTURES_ORDER_SINGLE_TAP, 2);
        assertEquals(2, new PreferenceObject(activity).futuresOrderSingleTapVolumes);
    }

    /** 動作列的更多 → 設定 */
    private void settings() throws Exception {
        // The more button shows a PopupWindow. Robolectric's shadow application keeps the latest
        // one, so the wait checks that it is showing and that its list is inflated.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_more).performClick();
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView) != null, 30000);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = menu.findViewById(R.id.listView);
        int at = -1;
        // Scans every adapter item and keeps the index of the last one equal to 設定.
        for (int i = 0; i < items.getAdapter().getCount(); i++) if ("設定".equals(items.getAdapter().getItem(i))) at = i;
        // Popup content that was never laid out has zero width. Laying it out at 324×400 gives the
        // screenshot a drawable size.
        if (menu.getWidth() == 0) menu.layout(0, 0, 324, 400);
        screenshot(menu, "speed-order-more");
        // performItemClick with a null view fires the list's item-click listener for that
        // position, using the position as the id.
        items.performItemClick(null, at, at);
        assertTrue(until(() -> activity.getCurrentFragment().getClass().getSimpleName().equals("SpeedOrderPreference"), 30000));
    }
}
