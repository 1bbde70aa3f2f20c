/*
 * Gives ITradeChange answers that do nothing: the float-icon notification is ignored, getFragment
 * returns null so callers must handle a missing fragment, and doMenuAction always returns false.
 */
package com.drateto.variable.object.trade;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;

public class BaseImplChange implements ITradeChange{
    @Override
    public void notifyFloatIconChangeView() {

    }

    @Override
    public Fragment getFragment(Activity activity, EnumSet.EventType title) {
        return null;
    }

    @Override
    public boolean doMenuAction(Activity activity, String page, String tag, IFunction function, Bundle bundle) {
        return false;
    }

}
