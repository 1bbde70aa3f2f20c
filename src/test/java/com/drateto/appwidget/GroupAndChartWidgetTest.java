/*
 * Renders three home-screen widget providers through Robolectric's shadow AppWidgetManager and
 * checks the views they produce. groupData seeds the widget key-value store with a signed-in user
 * id and that user's group names. It then builds a WidgetGroupData for group 1 and fills it from
 * the QUOTES JSON, and both the full group widget and the sound-play widget draw from it. The
 * chart widget instead parses a single stock cut out of the same JSON. The full group widget needs
 * its row in the widget database before drawing, and it passes its stocks on by broadcast instead
 * of drawing rows itself.
 */
package com.drateto.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.drateto.appwidget.utility.DBUtility;
import com.drateto.finance.sqlite.record.WidgetInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupAndChartWidgetTest {

    /**
     * Two quotes in the group's order; d, chg and the top-level time are the fields the assertions
     * below read back as price, change and update time.
     */
    private static final String QUOTES = "{\"time\":\"10:15:00\",\"stk\":["
            + "{\"sid\":\"2330\",\"mid\":\"0\",\"n\":\"台積電\",\"t\":\"10:15:00\",\"d\":\"593.00\",\"c\":\"590.00\",\"chg\":\"+3.00\",\"chgp\":\"0.51%\"},"
            + "{\"sid\":\"2317\",\"mid\":\"0\",\"n\":\"鴻海\",\"t\":\"10:14:58\",\"d\":\"104.50\",\"c\":\"105.00\",\"chg\":\"-0.50\",\"chgp\":\"-0.48%\"}]}";

    private WidgetGroupData groupData(Application app) throws Exception {
        // 群組名稱存在自選股資料（使用者 A1 的第 1 組）
        DBUtility.saveDataToSQLlite(app, "AppWidgetUID" + app.getString(R.string.app_pid), DBUtility.readBytes("A1"));
        // Group names are stored as comma-separated id:name pairs, under a key built from the app
        // pid and the user id saved just above, so setGroupInfo("1") should resolve to the first
        // name.
        DBUtility.saveDataToSQLlite(app, "LIST_NAME_" + app.getString(R.string.app_pid) + "_A1", DBUtility.readBytes("1:我的自選,2:電子"));
        WidgetGroupData group = new WidgetGroupData();
        group.setGroupInfo(app, "1");
        // Twelve per page matches the twelve rows of the sound-play widget; with only two stocks,
        // rows 3 to 12 stay empty.
        group.setStksInPage(12);
        group.setTotalStks(Arrays.asList("2330", "2317"));
        group.parse(new JSONObject(QUOTES), false);
        return group;
    }

    /** 自選股（大）小工具：表頭顯示群組與時間，股票交給清單服務畫。 */
    @Test
    public void fullGroupWidgetShowsGroupAndHandsQuotesToTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(StkGroupFullProvider.class, R.layout.appwidget_layout);
        WidgetInfo wi = new WidgetInfo();
        wi.setType(0);
        wi.setStkGroupID("1");
        wi.setCellCount(4);
        // The row is written first so that the provider has settings stored under this widget id;
        // true means the insert succeeded.
        assertTrue(WidgetHelper.addToDatabase(app, id, wi));

        StkGroupFullProvider.updateRemoteViews_V2(app, id, groupData(app), false, true);

        View view = widgets.getViewFor(id);
        assertEquals("我的自選", ((TextView) view.findViewById(R.id.stkgroup_info)).getText().toString());
        assertEquals("10:15:00", ((TextView) view.findViewById(R.id.stkgroup_updatetime)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.outside_more_row).getVisibility());

        // The stock list is expected in the most recent broadcast, inside a bundle that holds the
        // parsed stocks and the widget id.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent msg = sent.get(sent.size() - 1);
        assertEquals("PassSTKDataMTK", msg.getAction());
        Bundle bundle = msg.getBundleExtra("WidgetBundle");
        Parcelable[] stks = bundle.getParcelableArray("WidgetSTKDatas");
        assertEquals(2, stks.length);
        // Entries keep the order passed to setTotalStks, so 2317 is second.
        assertEquals("2317", ((WidgetSTKData) stks[1]).getSID());
        assertEquals(id, bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
    }

    /** 語音報價小工具：12 列中前兩列有股票，其餘隱藏；喇叭圖依語音開關。 */
    @Test
    public void soundPlayWidgetFillsRowsAndEmptiesTheRest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(StkSoundPlayProvider.class, R.layout.appwidget_layout);

        StkSoundPlayProvider.updateRemoteViews(app, id, groupData(app), false, true, true);

        View view = widgets.getViewFor(id);
        assertEquals("593.00", ((TextView) view.findViewById(R.id.price01)).getText().toString());
        assertEquals("-0.50", ((TextView) view.findViewById(R.id.price_change02)).getText().toString());
        // 市場 10 的價格照原樣顯示（畫面在市場代碼前補 "0"，即 "010"）
        assertEquals("0.0500", WidgetHelper.formatPrice("010", "0.0500"));
        // Rows without a stock are set INVISIBLE rather than GONE, and this holds through the last
        // row, 12.
        assertEquals(View.VISIBLE, view.findViewById(R.id.stkgroup_row02).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.stkgroup_row03).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.stkgroup_row12).getVisibility());
        // The speaker icon is identified by the resource id its drawable was created from, as
        // recorded by the shadow drawable.
        assertEquals(R.drawable.img_voice_on, shadowOf(((android.widget.ImageView) view.findViewById(R.id.app_micro)).getDrawable()).getCreatedFromResId());
    }

    /** 走勢小工具（有語音鍵）：報價與語音開關狀態。 */
    @Test
    public void chartWidgetShowsQuoteAndSoundSwitch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(StkChartProvider.class, R.layout.appwidget_layout);
        WidgetSTKData stk = new WidgetSTKData();
        // Wraps the first stock object in an envelope with the top-level time, which is the shape
        // WidgetSTKData.parse reads; the array element's string form is its JSON text.
        stk.parse(new JSONObject("{\"time\":\"10:15:00\",\"stk\":" + new JSONObject(QUOTES).getJSONArray("stk").get(0) + "}"));

        StkChartProvider.updateRemoteViews(app, id, stk, false, false, false);

        View view = widgets.getViewFor(id);
        assertEquals("593.00", ((TextView) view.findViewById(R.id.price)).getText().toString());
        // With sound off, the off icon is visible and the open icon is GONE, so it takes up no
        // space.
        assertEquals(View.GONE, view.findViewById(R.id.voice_open).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.voice_off).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.price_change_line01).getVisibility());
    }
}
