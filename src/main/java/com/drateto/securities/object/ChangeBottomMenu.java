/*
 * Callback that switches the bottom menu to the button identified by the given tag.
 */
package com.drateto.securities.object;

public interface ChangeBottomMenu {
        void changeBottom(int mainButtonTag);
}
