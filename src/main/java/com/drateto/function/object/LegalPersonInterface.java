/*
 * Contract for a component that takes the current product type, forwarded observer changes with a
 * debug flag and packet Bundle, and refresh and list-switch requests, and that exposes its
 * BaseFragment.
 */
package com.drateto.function.object;

import android.os.Bundle;

import com.drateto.function.BaseFragment;
import com.drateto.variable.object.EnumSet;

public interface LegalPersonInterface {
    void onCurrentProductType(String productType);

    void onWindowChange(EnumSet.ObserverType type, Bundle data, Bundle extra,
                        boolean isDebug, Bundle packetData);

    void onRefresh(Object obj);

    void onSwitchToList(int position, boolean isSavePageName);

    BaseFragment getFragment();
}
