/*
 * Calls MainUtility.doMenuAction with a proxy IFunction host. The host records each bundle passed
 * to doFunctionEvent and answers doMenuAction with a switch the test sets. The tests check which
 * FunctionEvent each menu or bottom code produces, that a caller's config is passed on with a
 * Custom flag, and that nothing is sent when the host takes the code itself.
 */
package com.drateto.function.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.trade.BaseImplChange;
import com.drateto.variable.object.trade.TradeImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Menu and bottom-menu codes become function events: MainUtility.doMenuAction asks the host first
 * and otherwise sends the event the code names.
 */
@RunWith(RobolectricTestRunner.class)
public class MainUtilityTest {

    /**
     * Bundles given to the host's one-argument doFunctionEvent, in call order.
     */
    private final List<Bundle> events = new ArrayList<>();
    /**
     * Returned by the host's doMenuAction; it is false by default, so MainUtility goes on to send
     * the event.
     */
    private boolean hostHandlesMenu;
    private IFunction host;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No trade module: its menu handling declines every code.
        TradeImpl.change = new BaseImplChange();
        // The host records the events it is asked to open; everything else is left alone.
        host = (IFunction) Proxy.newProxyInstance(IFunction.class.getClassLoader(), new Class<?>[]{IFunction.class},
                (proxy, method, args) -> {
                    // Only the one-argument doFunctionEvent is recorded; other methods of that
                    // name are passed over.
                    if (method.getName().equals("doFunctionEvent") && args.length == 1) {
                        events.add((Bundle) args[0]);
                    }
                    if (method.getName().equals("doMenuAction")) {
                        return hostHandlesMenu;
                    }
                    // Every other host method returns false if it returns boolean, and null
                    // otherwise.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    @Test
    public void menuAndBottomCodesOpenTheirFunctions() {
        // MENU_I1 and BUTTOM_I1 both map to IndexQuoteFrame; BUTTOM_B12 maps to TypeQuoteFrame
        // with type EventManager.
        MainUtility.doMenuAction(activity, "MENU_I1", null, host, null);
        MainUtility.doMenuAction(activity, "BUTTOM_I1", null, host, null);
        MainUtility.doMenuAction(activity, "BUTTOM_B12", null, host, null);
        assertEquals(3, events.size());
        assertEquals("IndexQuoteFrame", events.get(0).getString("FunctionEvent"));
        assertEquals("IndexQuoteFrame", events.get(1).getString("FunctionEvent"));
        assertEquals("TypeQuoteFrame", events.get(2).getString("FunctionEvent"));
        assertEquals("EventManager", events.get(2).getString("FunctionType"));
    }

    @Test
    public void customListCodeMarksItsConfigCustom() {
        Bundle config = new Bundle();
        config.putString("GroupID", "2");
        // MENU_I3 maps to FinanceListManager and changes the given config in place.
        MainUtility.doMenuAction(activity, "MENU_I3", null, host, config);
        assertEquals(1, events.size());
        assertEquals("FinanceListManager", events.get(0).getString("FunctionEvent"));
        // The caller's own config travels with the event and gets the "Custom" flag.
        assertSame(config, events.get(0).getBundle("Config"));
        assertTrue(config.getBoolean("Custom"));
    }

    @Test
    public void aCodeTheHostHandlesSendsNothing() {
        // When the host returns true, MainUtility sends no event at all.
        hostHandlesMenu = true;
        MainUtility.doMenuAction(activity, "MENU_I1", null, host, null);
        assertTrue(events.isEmpty());
    }
}
