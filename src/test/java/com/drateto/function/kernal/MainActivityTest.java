/*
 * Drives the main activity under Robolectric. Functions opened by code appear in the fragment
 * manager, tagged with their event type's name. The tests check the back stack, that incomplete
 * requests are ignored, which detail screen each show mode picks, and how a notification's login
 * flag is kept. Each test builds a fresh activity with a fixed ANDROID_ID after
 * ServerListOff.use() is called. Main-looper work is run through idle() before any assertion reads
 * fragments.
 */
package com.drateto.function.kernal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorteren.MyDrateto;
import com.drateto.function.EventCenter;
import com.drateto.function.MainFragment;
import com.drateto.function.StockDetailFrameDouble;
import com.drateto.function.StockDetailFrameSingle;
import com.drateto.function.StockDetailFrameV1;
import com.drateto.function.StockDetailFrameV3;
import com.drateto.function.classical.ClassicalStockMainFragment;
import com.drateto.function.Menu;
import com.drateto.function.R;
import com.drateto.function.util.EventUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.EventType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens functions by code through the app's main activity, as the menus do, and checks the
 * routing rules of EventUtility and EventCenter.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MyDrateto activity;
    private FragmentManager fm;

    @Before
    public void start() {
        // 裝置識別碼 (真機都有 ANDROID_ID；沒有時登入流程等背景產生的識別碼)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        // setup() takes the activity through create, start and resume, so the fragment
        // transactions posted meanwhile stay queued until idle() runs them.
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        fm = activity.getSupportFragmentManager();
        idle();
    }

    private void idle() {
        // Robolectric's paused main looper holds posted tasks until idle(); without it the
        // fragment assertions would see the state from before the transaction.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the minimal request that EventUtility.doFunction routes: type EventManager plus the
     * function code. Tests add a Config bundle to this shape or drop one of its keys.
     */
    private Bundle event(String code) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", code);
        return bundle;
    }

    @Test
    public void twoFunctionCodesOpenTheirScreensOneOverTheOther() {
        activity.openFunction("Menu", null);
        idle();
        Fragment menu = activity.getCurrentFragment();
        assertTrue(menu instanceof Menu);
        assertEquals(EventType.MENU.name(), menu.getTag());

        Bundle config = new Bundle();
        config.putString("from", "test");
        // The code EmptyFram maps to EventType.EMPTY_FRAME and opens a MainFragment over the menu.
        activity.openFunction("EmptyFram", config);
        idle();
        Fragment shown = activity.getCurrentFragment();
        assertTrue(shown instanceof MainFragment);
        assertEquals(EventType.EMPTY_FRAME.name(), shown.getTag());
        // The screen gets the caller's config, with the code and the event type added.
        assertEquals("test", shown.getArguments().getString("from"));
        assertEquals("EmptyFram", shown.getArguments().getString("FunctionEvent"));
        assertEquals(EventType.EMPTY_FRAME.ordinal(), shown.getArguments().getInt("EventType"));
        // The top back-stack entry is named after the event type, the same as the fragment tag.
        assertEquals(EventType.EMPTY_FRAME.name(), activity.getCurrentBackStack());
    }

    @Test
    public void menuEventTogglesTheMenuAndClearsTheStack() {
        activity.openFunction("EmptyFram", null);
        idle();
        // One entry shows that an opened screen is pushed on the back stack by default.
        assertEquals(1, fm.getBackStackEntryCount());

        // The Menu code pops every entry, so the count is 0, and leaves the Menu fragment under
        // the MENU tag.
        EventUtility.doFunction(activity, fm, R.id.content_frame, event("Menu"), null, 0);
        idle();
        assertEquals(0, fm.getBackStackEntryCount());
        assertTrue(fm.findFragmentByTag(EventType.MENU.name()) instanceof Menu);
    }

    @Test
    public void backFalseKeepsTheScreenOffTheBackStack() {
        Bundle bundle = event("EmptyFram");
        Bundle config = new Bundle();
        config.putBoolean("Back", false);
        // Options travel under the request's Config key. Back set to false keeps the transaction
        // off the stack, so the count stays 0 while MainFragment shows.
        bundle.putBundle("Config", config);
        EventUtility.doFunction(activity, fm, R.id.content_frame, bundle, null, 0);
        idle();
        assertTrue(activity.getCurrentFragment() instanceof MainFragment);
        assertEquals(0, fm.getBackStackEntryCount());
    }

    @Test
    public void requestsWithoutTypeOrEventOpenNothing() {
        // A request missing FunctionType and one missing FunctionEvent are both ignored: the
        // current fragment is unchanged and no EMPTY_FRAME fragment exists.
        Fragment before = activity.getCurrentFragment();
        Bundle noType = new Bundle();
        noType.putString("FunctionEvent", "EmptyFram");
        EventUtility.doFunction(activity, fm, R.id.content_frame, noType, null, 0);
        Bundle noEvent = new Bundle();
        noEvent.putString("FunctionType", "EventManager");
        EventUtility.doFunction(activity, fm, R.id.content_frame, noEvent, null, 0);
        idle();
        assertEquals(before, activity.getCurrentFragment());
        assertNull(fm.findFragmentByTag(EventType.EMPTY_FRAME.name()));
    }

    @Test
    public void stockDetailOpensTheScreenOfTheShowMode() {
        // showMode and isNewOneMode are static globals. They are saved here and restored in
        // finally so later tests keep their own settings.
        int showMode = CommonInfo.showMode;
        boolean newOneMode = CommonInfo.isNewOneMode;
        try {
            CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
            assertTrue(EventCenter.getFragment(activity, EventType.STOCK_DETAIL) instanceof ClassicalStockMainFragment);
            CommonInfo.showMode = CommonInfo.SHOW_MODE_SINGLE_WINDOW;
            // In single-window mode isNewOneMode picks StockDetailFrameSingle when true and
            // StockDetailFrameV1 when false. The double and multiple modes are checked only with
            // it false.
            CommonInfo.isNewOneMode = true;
            assertTrue(EventCenter.getFragment(activity, EventType.STOCK_DETAIL) instanceof StockDetailFrameSingle);
            CommonInfo.isNewOneMode = false;
            assertTrue(EventCenter.getFragment(activity, EventType.STOCK_DETAIL) instanceof StockDetailFrameV1);
            CommonInfo.showMode = CommonInfo.SHOW_MODE_DOUBLE_WINDOW;
            assertTrue(EventCenter.getFragment(activity, EventType.STOCK_DETAIL) instanceof StockDetailFrameDouble);
            CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
            assertTrue(EventCenter.getFragment(activity, EventType.STOCK_DETAIL) instanceof StockDetailFrameV3);
        } finally {
            CommonInfo.showMode = showMode;
            CommonInfo.isNewOneMode = newOneMode;
        }
    }

    @Test
    public void notificationKeptUntilItsLoginStateAsks() {
        Bundle push = new Bundle();
        push.putString("EventType", "MailDC");
        // The push carries LOGIN true, so isNotificationIntoAP answers true when asked with true
        // and false when asked with false.
        push.putBoolean("LOGIN", true);
        activity.onNewIntent(new android.content.Intent().putExtras(push));
        assertTrue(activity.isNotificationIntoAP(true));
        assertFalse(activity.isNotificationIntoAP(false));
    }
}
