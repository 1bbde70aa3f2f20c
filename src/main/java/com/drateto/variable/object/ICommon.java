/*
 * Contract for returning a Fragment chosen by an EnumSet.EventType value.
 */
package com.drateto.variable.object;

import androidx.fragment.app.Fragment;

public interface ICommon {
    Fragment getCustomizeFragment(EnumSet.EventType eventType);
}
