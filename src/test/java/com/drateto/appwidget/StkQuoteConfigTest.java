/*
 * Starts the StkQuoteConfig activity with a configure intent for a given widget id and checks both
 * outcomes. With a user id already saved in the widget store, the user presses OK and then
 * confirms the dialog. That saves the choice for the id, starts StkQuoteUpdater and finishes the
 * activity with RESULT_OK. Without a saved user, the activity closes during setup with
 * RESULT_CANCELED and saves nothing.
 */
package com.drateto.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.appwidget.utility.DBUtility;
import com.drateto.finance.sqlite.record.WidgetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StkQuoteConfigTest {

    /**
     * Builds the standard widget-configure intent, carrying the widget id that the screen should
     * configure.
     */
    private static Intent configIntent(int id) {
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    /** 設定畫面：使用者按確定後，選擇存進小工具資料庫並啟動更新，提供者之後讀得到。 */
    @Test
    public void okSavesTheChoiceForTheProvider() {
        Application app = RuntimeEnvironment.getApplication();
        // An arbitrary id; no widget is created for it in AppWidgetManager.
        int id = 7;
        // The user id must be stored before setup, because the second test shows the screen
        // already closes during setup when no user is stored.
        DBUtility.saveDataToSQLlite(app, "AppWidgetUID" + app.getString(R.string.app_pid), DBUtility.readBytes("A123456789"));

        ActivityController<StkQuoteConfig> controller = Robolectric.buildActivity(StkQuoteConfig.class, configIntent(id)).setup();
        StkQuoteConfig config = controller.get();
        LinearLayout list = (LinearLayout) config.findViewById(R.id.setting_data_list);
        assertEquals("加權指", ((TextView) list.getChildAt(0).findViewById(R.id.item)).getText().toString());

        // clickOk only opens a confirmation dialog; nothing is checked until its positive button
        // is pressed and the looper has been drained.
        config.clickOk(null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        WidgetInfo wi = WidgetHelper.getInfoFromDatabase(app, id);
        // These are the values saved when nothing on the screen was changed, including the round
        // background colour read from resources.
        assertEquals("POW00", wi.getStock());
        assertEquals(2, wi.getType());
        assertEquals(1, wi.getTheme());
        assertEquals(app.getResources().getColor(R.color.appwidget_round_background), wi.getBackground());
        // Confirming also starts the updater service, and the saved row is what the provider will
        // find.
        assertEquals(StkQuoteUpdater.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(WidgetHelper.findFromDatabase(app, id));
    }

    /** 還沒登入過（資料庫沒有使用者）時不能設定，直接結束且不存任何東西。 */
    @Test
    public void withoutSignedInUserTheScreenCloses() {
        Application app = RuntimeEnvironment.getApplication();
        StkQuoteConfig config = Robolectric.buildActivity(StkQuoteConfig.class, configIntent(8)).setup().get();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        // Nothing was written for id 8, so the lookup reports false.
        assertEquals(false, WidgetHelper.findFromDatabase(app, 8));
    }
}
