/*
 * Contract for trade-side UI changes: refreshing the float icon view, supplying a Fragment for an
 * EnumSet.EventType, and running a menu action that reports its outcome as a boolean.
 */
package com.drateto.variable.object.trade;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;

public interface ITradeChange {
    void notifyFloatIconChangeView();
    Fragment getFragment(Activity activity, EnumSet.EventType title);
    boolean doMenuAction(Activity activity, String okFunction, String title, IFunction cf, Bundle nextOpenNewBundle);
}
