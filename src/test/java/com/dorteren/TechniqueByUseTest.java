/*
 * Drives the technique chart of a stock detail page through the UI, with the display mode switched
 * by showMode. The first test runs three modes in sequence: it calls doubleWindowSetupFitsItsPane
 * at its end, which in turn calls singleWindowKeysChangeTheCharts, so the later checks reuse the
 * same signed-in activity and server. Waits use either until, which only idles the looper, or
 * going, which advances the clock and draws the decor on each pass. Drawn pixels are counted
 * through pixels, inks and candles, or compared with contrast. The setup popup is reached through
 * openSetup, and the chart's indicator layer through mainPoint.
 */
package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.Layer;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.function.LaidOut;
import com.drateto.function.R;
import com.drateto.function.TechniqueDiagram;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.variable.object.CommonInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 經典模式的個股頁，點標題的功能選單選「技術圖」：技術線圖向替身要 K 棒並畫出，標頭的查價、設定各一個，畫面存成 target/technique.png；
 * 設定開出技術線圖設定，勾選的指標留在已選指標中，MA 的天數 0 不收、10 存下，K 線圖的 MA 以它畫出。
 */
public class TechniqueByUseTest extends SignedInUse {

    /**
     * Makes menu() store the classical mode before the activity starts, so the first detail page
     * opens in that mode.
     */
    @Override
    protected int chosenMode() {
        return CommonInfo.SHOW_MODE_OLD_VERSION;
    }

    @Test
    public void techniqueChartOfTheDetailDrawsTheStandInBars() throws Exception {
        View root = detailFromList(0).getView();
        assertTrue(until(() -> seen().contains("德瑞電")));
        // 標題 (目前的功能名稱) 開功能選單
        root.findViewWithTag("Text").performClick();
        // The function menu is read through ShadowDialog's latest dialog, so only the most
        // recently created dialog is checked.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        View item = AppStartTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "技術圖");
        // Climbs from the label to the ListView's direct child, which is the row view that
        // performItemClick is given.
        while (!(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        ListView menu = (ListView) item.getParent();
        // The child index of that row is used as both the position and the id for
        // performItemClick.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getChildAt(i) == item) {
                menu.performItemClick(item, i, i);
            }
        }
        assertTrue(until(() -> activity.getCurrentFragment() instanceof TechniqueDiagram && activity.getCurrentFragment().isResumed()));
        Fragment chart = activity.getCurrentFragment();
        final ChartView main = chart.getView().findViewById(R.id.chart_main);
        // Waits for bars on the time scale (indexEnd above 0) and a chart taller than 200 px; on
        // failure, the message lists the requests the server received.
        assertTrue(server.received.toString(), until(() -> main.getTimeScale().indexEnd > 0 && main.getHeight() > 200));
        screenshot("technique.png");
        setupBarKeysWhole(chart.getView());
        String header = seen();
        // seen() joins visible texts with '|', so "查價|設定|" means the two keys sit next to each
        // other, and no "查價|查價" means the query key is shown once.
        assertTrue(header, header.contains("查價|設定|") && !header.contains("查價|查價"));

        // 設定開出技術線圖設定 (版面、指標、參數、更新頻率)：指標頁的主圖指標列表勾選 SAR；參數頁 MA 的第一條線填 0 (程式不收，仍是 5)，儲存
        View setup = openSetup();
        // Before any change, the main chart's top layer is MA; its first parameter is kept so the
        // rejected 0 can be checked against it.
        assertEquals("MA", mainPoint(main).getName());
        String first = mainPoint(main).getParam().getValue(0);
        tapIn(setup, "指標");
        ListView layers = setup.findViewById(R.id.lst_layer_list);
        assertTrue(until(() -> rowOf(layers, "SAR") != null));
        View sar = rowOf(layers, "SAR");
        LaidOut.onScreen(sar);
        // The position comes from getPositionForView, so the click targets the right adapter item
        // whatever the scroll offset.
        layers.performItemClick(sar, layers.getPositionForView(sar), 0);
        // A non-null img_tick drawable counts as ticked; the row is looked up again on each pass
        // instead of reusing sar.
        assertTrue(until(() -> rowOf(layers, "SAR") != null && ((ImageView) rowOf(layers, "SAR").findViewById(R.id.img_tick)).getDrawable() != null));
        tapIn(setup, "參數");
        EditText days = maDays(setup);
        LaidOut.onScreen(days);
        frame(setup, "technique_setup.png");
        days.requestFocus();
        days.setText("0");
        tapIn(setup, "儲存");
        // The setup window is a PopupWindow found through the application shadow's latest popup;
        // waiting for it to close waits for the save.
        assertTrue(until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
        // The MA's first value must still equal first, the value read before the edit.
        assertTrue(until(() -> main.getTimeScale().indexEnd > 0 && first.equals(mainPoint(main).getParam().getValue(0))));
        // 再開設定：SAR 在已選的主圖指標中；MA 的第一條線填 10 並儲存，K 線圖的 MA 以 10 日畫出
        setup = openSetup();
        tapIn(setup, "指標");
        ListView chosen = setup.findViewById(R.id.lst_layer_preferred);
        // The check scans adapter items through getItemAtPosition, not laid-out rows, so SAR
        // counts even if it is scrolled out of view.
        setup.findViewById(R.id.tab_layer_preferred).performClick();
        assertTrue(until(() -> java.util.stream.IntStream.range(0, chosen.getCount()).anyMatch(i -> "SAR".equals(((TechSetupInfo.Info) chosen.getItemAtPosition(i)).name))));
        tapIn(setup, "參數");
        days = maDays(setup);
        days.requestFocus();
        days.setText("10");
        tapIn(setup, "儲存");
        assertTrue(until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
        // Done once bars are back, the top layer is still MA and its first value reads "10".
        assertTrue(until(() -> main.getTimeScale().indexEnd > 0 && mainPoint(main).getName().equals("MA") && "10".equals(mainPoint(main).getParam().getValue(0))));
        doubleWindowSetupFitsItsPane();
    }

    /** 單視窗模式的技術圖：頻率鍵選還原日線，再點全圖：全圖頁開出並畫出 K 棒 (全圖頁的頻率鍵選的是日線) */
    @Test
    public void revertFrequencyThenFullChartOpensTheFullChart() throws Exception {
        // Switches to single window first, because this test starts in the classical mode set by
        // chosenMode.
        showMode("單視窗模式");
        detailFromList(0);
        finger(AppStartTest.findText(com.drateto.function.RightMenuUse.open(activity), "技術圖"));
        assertTrue(until(() -> activity.getCurrentFragment() instanceof TechniqueDiagram && activity.getCurrentFragment().isResumed()));
        Fragment chart = activity.getCurrentFragment();
        View page = chart.getView();
        ChartView main = page.findViewById(R.id.chart_main);
        assertTrue(going(() -> main.getTimeScale().indexEnd > 0));
        finger(page.findViewById(R.id.btn_frequency));
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lst_layer_list) != null));
        ListView frequencies = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lst_layer_list);
        assertTrue(until(() -> rowOf(frequencies, "還原日線") != null));
        // finger taps the row at its drawn position instead of calling performItemClick, then
        // idles the looper once.
        finger(rowOf(frequencies, "還原日線"));
        assertTrue(going(() -> main.getTimeScale().indexEnd > 0));
        finger(page.findViewById(R.id.btnZoomToFullStage3));
        // The full chart is a new TechniqueDiagram, told apart from the first one by identity.
        assertTrue(until(() -> activity.getCurrentFragment() instanceof TechniqueDiagram && activity.getCurrentFragment() != chart
                && activity.getCurrentFragment().isResumed()));
        View full = activity.getCurrentFragment().getView();
        ChartView fullMain = full.findViewById(R.id.chart_main);
        assertTrue(server.received.toString(), going(() -> fullMain.getTimeScale().indexEnd > 0));
        // findViewWithTag compares with equals against the boxed Integer 5, so only an Integer tag
        // of that value matches.
        assertTrue(full.findViewById(R.id.frequencySelectStage3).findViewWithTag(5).isSelected());
    }

    /**
     * 系統設定 → 顯示模式 → 雙視窗模式；自選清單第一列 → 技術圖：K 棒畫出 (target/technique_double_0.png)；設定：視窗是下半窗的大小，版面所選列的勾與副圖的字看得清，
     * 指標頁的欄名整個在內、清單列出指標，BBand 換勾並儲存後已選指標跟著變 (設定只定指標鍵的常用清單，主圖指標由指標鍵換)；參數頁列出 MA 的各列，第一條填 30 儲存，
     * K 線重畫：K 棒與 MA 30 的線 (第一條線的顏色，不與第三條的 20 疊在一起) 畫出
     */
    private void doubleWindowSetupFitsItsPane() throws Exception {
        showMode("雙視窗模式");
        // The request count before this step lets the failure message list only the requests sent
        // after it.
        int sent = server.received.size();
        detailFromList(0);
        assertTrue(until(() -> AppStartTest.findText(activity.getWindow().getDecorView(), "技術圖") != null));
        tapIn(activity.getWindow().getDecorView(), "技術圖");
        // A one-element array lets the lambdas below store the chart they find.
        final ChartView[] main = new ChartView[1];
        // shownChart searches the whole window for a visible chart_main with height, so the search
        // repeats until one is laid out.
        assertTrue(until(() -> (main[0] = shownChart(activity.getWindow().getDecorView())) != null));
        // The result is asserted only after the screenshot, so the image is written even when no
        // bars came.
        boolean bars = going(() -> main[0].getTimeScale().indexEnd > 0);
        screenshot("technique_double_0.png");
        assertTrue(server.received.stream().skip(sent).collect(java.util.stream.Collectors.toList()).toString(), bars);
        View setup = openSetup();
        // The popup must be shorter than half the decor; for example, under 640 px when the decor
        // is 1280 px tall (640 dp at xhdpi).
        assertTrue(setup.getHeight() + " px", setup.getHeight() < activity.getWindow().getDecorView().getHeight() / 2);
        frame(setup, "technique_setup_double.png");
        // 版面：所選的列與其他列底色不同，其勾在這底色上看得清
        ViewGroup layouts = setup.findViewById(R.id.pnl_layout);
        // Keeps the tick of the last selected row and the tick of the last unselected row; if no
        // row is selected, tick stays null.
        View tick = null, other = null;
        for (int i = 0; i < layouts.getChildCount(); i++) {
            if (layouts.getChildAt(i).isSelected()) tick = layouts.getChildAt(i).findViewById(R.id.img_layer_select);
            else other = layouts.getChildAt(i).findViewById(R.id.img_layer_select);
        }
        LaidOut.onScreen(tick);
        LaidOut.onScreen(other);
        Bitmap shown = drawn(setup);
        Rect t = LaidOut.at(tick);
        // The background is sampled 4 px left of the tick's vertical centre, just outside the
        // icon, and compared with the same spot on another row.
        int ground = shown.getPixel(t.left - 4, t.centerY());
        assertTrue("the chosen row stands apart", ground != shown.getPixel(LaidOut.at(other).left - 4, LaidOut.at(other).centerY()));
        double most = 0;
        // Scans every pixel within the tick's bounds for the highest contrast against that
        // background; at least 3 is required, and pure white on black gives 21.
        for (int x = t.left; x < t.right; x++) for (int y = t.top; y < t.bottom; y++) most = Math.max(most, contrast(shown.getPixel(x, y), ground));
        assertTrue("tick " + most, most >= 3);
        tapIn(setup, "指標");
        TextView sub = setup.findViewById(R.id.radio_sub_chart);
        // Compares the sub-chart key's text colour with its GradientDrawable colour for the
        // current drawable state, falling back to 0 when no state matches.
        assertTrue("副圖", contrast(sub.getCurrentTextColor(), ((GradientDrawable) sub.getBackground().getCurrent()).getColor().getColorForState(sub.getDrawableState(), 0)) >= 4.5);
        for (int id : new int[]{R.id.sub_chart_index_title1, R.id.sub_chart_index_title2}) {
            LaidOut.onScreen(setup.findViewById(id));
            // Each sub-chart header must fit on one line once it is scrolled into view.
            assertEquals(1, ((TextView) setup.findViewById(id)).getLineCount());
        }
        ListView layers = setup.findViewById(R.id.lst_layer_list);
        assertTrue(until(() -> rowOf(layers, "BBand") != null && rowOf(layers, "MA") != null));
        LaidOut.onScreen(rowOf(layers, "MA"));
        LaidOut.onScreen(rowOf(layers, "BBand"));
        frame(setup, "technique_setup_double_layers.png");
        // had records the BBand tick before the click, so the checks below hold whether BBand
        // started ticked or not.
        boolean had = ((ImageView) rowOf(layers, "BBand").findViewById(R.id.img_tick)).getDrawable() != null;
        layers.performItemClick(rowOf(layers, "BBand"), layers.getPositionForView(rowOf(layers, "BBand")), 0);
        // Waits until the tick flips: "drawable is null" equals had only after a toggle.
        assertTrue(until(() -> (((ImageView) rowOf(layers, "BBand").findViewById(R.id.img_tick)).getDrawable() == null) == had));
        tapIn(setup, "儲存");
        assertTrue(until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
        View again = openSetup();
        tapIn(again, "指標");
        ListView chosen = again.findViewById(R.id.lst_layer_preferred);
        again.findViewById(R.id.tab_layer_preferred).performClick();
        // BBand's presence in the preferred list must differ from had, so it was added if it had
        // no tick and removed if it had one.
        assertTrue(until(() -> chosen.getCount() > 0 && java.util.stream.IntStream.range(0, chosen.getCount()).anyMatch(i -> "BBand".equals(((TechSetupInfo.Info) chosen.getItemAtPosition(i)).name)) != had));
        tapIn(again, "參數");
        EditText days = maDays(again);
        // The first days field's grandparent is taken as the MA group, and up to three of its
        // children are scrolled into view.
        ViewGroup ma = (ViewGroup) days.getParent().getParent();
        frame(again, "technique_setup_double_params.png");
        for (int i = 0; i < Math.min(3, ma.getChildCount()); i++) LaidOut.onScreen(ma.getChildAt(i));
        days.requestFocus();
        days.setText("30");
        tapIn(again, "儲存");
        assertTrue(until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
        assertTrue(until(() -> (main[0] = shownChart(activity.getWindow().getDecorView())) != null
                && mainPoint(main[0]).getName().equals("MA") && "30".equals(mainPoint(main[0]).getParam().getValue(0))));
        // 儲存後重畫的 K 線：K 棒畫出，MA 30 的線 (第一條線的顏色) 畫在圖上
        assertTrue(going(() -> main[0].getTimeScale().indexEnd > 0 && inks(main[0], com.drateto.finance.chart.Render.getColor(mainPoint(main[0]).getColorIndex(0))) > 200));
        screenshot("technique_double.png");
        singleWindowKeysChangeTheCharts();
    }

    /** 系統設定 → 顯示模式 → mode，右上鍵存下 */
    private void showMode(String mode) throws Exception {
        View row = AppStartTest.findText(openMenu("系統設定").getView(), "顯示模式");
        while (!"ShowMode".equals(row.getTag())) row = (View) row.getParent();
        row.performClick();
        assertTrue(until(() -> AppStartTest.findText(activity.getCurrentFragment().getView(), mode) != null));
        tapIn(activity.getCurrentFragment().getView(), mode);
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
    }

    /**
     * 系統設定 → 顯示模式 → 單視窗模式；自選清單第一列 (2330) → 技術圖：手指點指標鍵 (MA)，指標清單的群組鍵 常用/全部 字整列看得清，
     * 全部 → BBand：K 線的指標換成 BBand 並畫出；點副圖鍵 (VOL)，價量 → KD：副圖一換成 KD 並畫出；設定 → 儲存：兩個副圖仍有高度、在畫面上、畫出；
     * 圖上方的鍵列各鍵整個在畫面上 (最後的全圖亦然)；設定 → 版面的全圖開 → 儲存，頻率鍵換週線：全圖整個在畫面上、畫出 K 棒
     */
    private void singleWindowKeysChangeTheCharts() throws Exception {
        showMode("單視窗模式");
        detailFromList(0);
        // 標題列的股名開右側選單，點技術圖
        finger(AppStartTest.findText(com.drateto.function.RightMenuUse.open(activity), "技術圖"));
        assertTrue(until(() -> activity.getCurrentFragment() instanceof TechniqueDiagram && activity.getCurrentFragment().isResumed()));
        View page = activity.getCurrentFragment().getView();
        // The array form lets lambdas reach the chart; it is not reassigned in this method.
        final ChartView[] main = {page.findViewById(R.id.chart_main)};
        assertTrue(going(() -> main[0].getTimeScale().indexEnd > 0));
        screenshot("technique_single_0.png");
        setupBarKeysWhole(page);
        finger(page.findViewById(R.id.btn_chart_main_point));
        View list = listOf(new String[]{"常用", "全部"}, "technique_single_points.png");
        finger(AppStartTest.findText(list, "全部"));
        ListView rows = list.findViewById(R.id.lst_layer_list);
        assertTrue(until(() -> rowOf(rows, "BBand") != null));
        finger(rowOf(rows, "BBand"));
        // BBand must become the main layer, and its first line colour must cover more than 200
        // pixels.
        assertTrue(going(() -> mainPoint(main[0]).getName().equals("BBand") && inks(main[0], com.drateto.finance.chart.Render.getColor(mainPoint(main[0]).getColorIndex(0))) > 200));
        ChartView sub = page.findViewById(R.id.chart_sub1), sub2 = page.findViewById(R.id.chart_sub2);
        TextView vol = page.findViewById(R.id.btn_chart_sub1); // 副圖鍵的字 (VOL) 整個在鍵內
        // The VOL label must be one line, and its text layout must be no taller than the key's
        // height minus top and bottom padding.
        assertTrue(vol.getText() + " " + vol.getHeight() + " px", "VOL".contentEquals(vol.getText()) && vol.getLineCount() == 1
                && vol.getLayout().getHeight() <= vol.getHeight() - vol.getTotalPaddingTop() - vol.getTotalPaddingBottom());
        finger(vol);
        list = listOf(new String[]{"常用", "價量"}, "technique_single_subs.png");
        finger(AppStartTest.findText(list, "價量"));
        ListView subs = list.findViewById(R.id.lst_layer_list);
        assertTrue(until(() -> rowOf(subs, "KD") != null));
        finger(rowOf(subs, "KD"));
        assertTrue(going(() -> mainPoint(sub).getName().equals("KD") && drawsItsLine(sub)));
        screenshot("technique_single.png");
        // 設定 → 儲存 (未改)：兩個副圖仍在畫面上、有高度，畫出其指標
        TechFormula kd = mainPoint(sub);
        tapIn(openSetup(), "儲存");
        // 存完 (背景存檔後) 圖以存下的設定重建其指標層
        assertTrue(until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing() && mainPoint(sub) != kd));
        // The result is asserted after the screenshot, so the image exists for a failing run.
        boolean drawn = going(() -> drawsItsLine(sub) && drawsItsLine(sub2));
        screenshot("technique_single_saved.png");
        assertTrue(sub.getHeight() + " " + sub2.getHeight() + " px", drawn);
        LaidOut.onScreen(sub);
        LaidOut.onScreen(sub2);
        // 設定 → 版面：手指點全圖的開關、儲存；頻率鍵換週線 (重查) 後全圖在兩個副圖的控制列下整個在畫面上、畫出 K 棒，K 線圖仍有其高度
        finger(page.findViewById(R.id.pnl_setup));
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.frame_layout) != null));
        View setup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(until(() -> setup.getHeight() > 0));
        finger(setup.findViewById(R.id.tab_layout));
        View fullSwitch = setup.findViewById(R.id.pnl_chart_full);
        LaidOut.fingerScrollTo(fullSwitch);
        finger(fullSwitch);
        View save = AppStartTest.findText(setup, "儲存");
        while (!save.isClickable()) save = (View) save.getParent();
        finger(save);
        assertTrue(until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
        finger(page.findViewById(R.id.btn_frequency));
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lst_layer_list) != null));
        ListView frequencies = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lst_layer_list);
        assertTrue(until(() -> rowOf(frequencies, "週線") != null));
        finger(rowOf(frequencies, "週線"));
        View full = page.findViewById(R.id.pnl_chart_full);
        ChartView fullChart = page.findViewById(R.id.chart_full);
        // All three must hold in the same pass: the full panel is shown, the main chart has bars,
        // and the full chart has more than 200 red-or-green pixels.
        boolean bars = going(() -> full.isShown() && main[0].getTimeScale().indexEnd > 0 && candles(fullChart) > 200);
        screenshot("technique_single_full.png");
        assertTrue(full + " " + LaidOut.at(full), bars);
        LaidOut.onScreen(full);
        assertTrue(main[0].getHeight() + " px", main[0].getHeight() > 200);
    }

    /** 圖上方的鍵列 (頻率、指標、分割…最後是全圖)：看得見的鍵各整個在畫面上，字一行、整個在鍵內 */
    private static void setupBarKeysWhole(View page) {
        // The last key must read 全圖, and its layout must be on screen before the other keys are
        // checked.
        TextView full = page.findViewById(R.id.btnZoomToFullStage3);
        assertEquals("全圖", full.getText().toString());
        LaidOut.onScreen(page.findViewById(R.id.btnZoomToFullStage3Layout));
        for (TextView key : LaidOut.cells(page.findViewById(R.id.panel_setup_bar))) {
            LaidOut.onScreen(key);
            // The first line's width must fit inside the key width minus its left and right
            // padding; for example, 60 px of text fits exactly in an 80 px key with 10 px of
            // padding on each side.
            assertTrue(key.getText() + ": " + key.getLineCount() + " lines, " + key.getLayout().getLineWidth(0) + " px in " + key.getWidth() + " px",
                    key.getLineCount() == 1 && key.getLayout().getLineWidth(0) <= key.getWidth() - key.getTotalPaddingLeft() - key.getTotalPaddingRight());
        }
    }

    /** 副圖 c 看得見、有高度，其指標第一條線的顏色畫在圖上 */
    private static boolean drawsItsLine(ChartView c) {
        // The threshold here is 20 pixels, lower than the 200 used for the main chart.
        return c.isShown() && c.getHeight() > 0 && inks(c, com.drateto.finance.chart.Render.getColor(mainPoint(c).getColorIndex(0))) > 20;
    }

    /** 等指標鍵開出的清單，其群組鍵依序為 groups，各鍵的字一行、整個在畫面上、與鍵底對比看得清；存成 shot，回清單的內容 */
    private View listOf(String[] groups, String shot) throws Exception {
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.srg_layer_group) != null));
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(until(() -> list.getHeight() > 0));
        ViewGroup keys = list.findViewById(R.id.srg_layer_group);
        // The group keys must match groups in both count and order.
        assertEquals(groups.length, keys.getChildCount());
        for (int i = 0; i < groups.length; i++) {
            TextView key = (TextView) keys.getChildAt(i);
            LaidOut.onScreen(key);
            assertEquals(groups[i], key.getText().toString());
            assertEquals(1, key.getLineCount());
            // The text colour measured against the key background's colour for its current state
            // must reach 4.5.
            assertTrue(groups[i], contrast(key.getCurrentTextColor(), ((GradientDrawable) key.getBackground().getCurrent()).getColor().getColorForState(key.getDrawableState(), 0)) >= 4.5);
        }
        frame(list, shot);
        return list;
    }

    /** 手指點 v 在視窗中畫出的地方 (按下、放開) */
    private void finger(View v) throws Exception {
        LaidOut.fingerTap(v);
        // until(() -> true) idles the main looper once, so work queued by the tap runs before
        // returning.
        until(() -> true);
    }

    /** 等 check 成立 (最多 30 秒)，其間時間照走、畫面一格格畫出 (如裝置上：頁的捲動畫完才停下，停下的頁才查資料) */
    private boolean going(java.util.concurrent.Callable<Boolean> check) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap is created once at the decor's size and redrawn on every pass.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Each pass advances the looper clock by 100 ms while sleeping 50 ms of real time, so
            // delayed posts and animations move forward.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            decor.draw(new Canvas(frame));
            if (check.call()) return true;
        }
        return false;
    }

    /** 全圖畫出的 K 棒點數 (紅、綠的棒，疊上所選區間的黃底後仍紅綠分明) */
    private static int candles(View c) {
        // For example, red (200,30,30) differs by 170 and counts, while yellow (255,255,0) differs
        // by 0 and does not.
        return pixels(c, p -> Math.abs(Color.red(p) - Color.green(p)) > 100);
    }

    /** 圖 c 畫出的點中顏色近於 colour 的數目 */
    private static int inks(View c, int colour) {
        // Sums the absolute channel differences; for colour (255,0,0), a pixel (240,10,5) gives
        // 15+10+5=30, which is below 40 and counts.
        return pixels(c, p -> Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour)) + Math.abs(Color.blue(p) - Color.blue(colour)) < 40);
    }

    /** c 在畫面上畫出的點中合於 is 的數目 */
    private static int pixels(View c, java.util.function.IntPredicate is) {
        // The whole root window is drawn, then only the view's on-screen rectangle from LaidOut.at
        // is scanned, with rows cut at the bitmap's height.
        Bitmap shown = drawn(c);
        Rect r = LaidOut.at(c);
        int n = 0;
        for (int x = r.left; x < r.right; x++) for (int y = r.top; y < Math.min(r.bottom, shown.getHeight()); y++) {
            if (is.test(shown.getPixel(x, y))) n++;
        }
        return n;
    }

    /** v 之下看得見、畫出 K 棒的主圖 */
    private static ChartView shownChart(View v) {
        // Depth-first search: a match is a shown chart_main ChartView with height; otherwise
        // children are searched in order and the first match wins.
        if (v instanceof ChartView && v.getId() == R.id.chart_main && v.isShown() && v.getHeight() > 0) return (ChartView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ChartView c = shownChart(((ViewGroup) v).getChildAt(i));
            if (c != null) return c;
        }
        return null;
    }

    /** 兩色的亮度對比 (WCAG；ClassicalStockInfoMenuTest 也用) */
    static double contrast(int a, int b) {
        double la = Color.luminance(a), lb = Color.luminance(b);
        // Luminance ratio with 0.05 added to each side; white (1.0) against black (0.0) gives
        // 1.05/0.05 = 21, and two equal colours give 1.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    /** 點標頭的設定，等設定視窗開出，回其內容 */
    private View openSetup() throws Exception {
        View key = AppStartTest.findText(activity.getWindow().getDecorView(), "設定");
        while (!key.isClickable()) key = (View) key.getParent();
        key.performClick();
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.frame_layout) != null));
        View setup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Waits for layout, so callers can find and measure views inside the popup.
        assertTrue(until(() -> setup.getHeight() > 0));
        return setup;
    }

    /** 點 in 之下看得見、字為 word 的 view */
    private void tapIn(View in, String word) throws Exception {
        View v = AppStartTest.findText(in, word);
        assertTrue(word, v != null && v.isShown());
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        until(() -> true);
    }

    /** 清單中指標名稱為 name 的列 */
    private static View rowOf(ListView list, String name) {
        // Only laid-out children are scanned, so a row out of view yields null and callers wait or
        // scroll first.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.txt_name);
            if (t != null && t.isShown() && name.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** 參數頁 MA 的第一條線的天數欄 */
    private EditText maDays(View setup) throws Exception {
        final ViewGroup params = setup.findViewById(R.id.pnl_params);
        final EditText[] days = new EditText[1];
        // Retries until a params frame whose name starts with MA is found and its first value
        // field is shown with width. The first MA frame ends the pass even when its field is not
        // ready, and the next pass tries again.
        assertTrue(until(() -> {
            for (int i = 0; i < params.getChildCount(); i++) {
                View frame = params.getChildAt(i);
                TextView name = frame.findViewById(R.id.txt_name);
                if (name != null && name.getText().toString().startsWith("MA")) {
                    days[0] = ((ViewGroup) frame.findViewById(R.id.pnl_param_value)).getChildAt(0).findViewById(R.id.edt_param_value);
                    return days[0] != null && days[0].isShown() && days[0].getWidth() > 0;
                }
            }
            return false;
        }));
        return days[0];
    }

    /** 主圖的指標層 (主圖之後的一層) */
    private static TechFormula mainPoint(ChartView main) {
        java.util.List<Layer> layers = main.getLayers();
        // The last layer is taken as the indicator; with a main layer and an indicator, the size
        // is 2 and the index is 1.
        return (TechFormula) layers.get(layers.size() - 1);
    }

    /** v 所在視窗畫出的樣子 */
    private static Bitmap drawn(View v) {
        View root = v.getRootView();
        // Draws the view's root, so a view inside a popup is captured within the popup's own
        // window rather than the activity's.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void frame(View v, String name) throws Exception {
        // Writes to the same target directory as screenshot, but draws the root of v's window, so
        // popup contents are saved.
        try (OutputStream out = new FileOutputStream(new File("target", name))) {
            drawn(v).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
