/*
 * Contract for a fragment that is handed STKItem stock data, refreshes its content or everything
 * for a code, and restores its layout; pushStock takes two STKItem values at once.
 */
package com.drateto.variable.object;

import androidx.fragment.app.Fragment;

public interface IFragmentEvent {
    Fragment getFragment();

    void setSTKItem(STKItem item);

    void refreshData();

    void refreshAll(String code);

    void changeStock();

    void pushStock(STKItem paramSTKItem1, STKItem paramSTKItem2);

    boolean softKeyBoardLockScreen();

    void restoreLayout();
}
