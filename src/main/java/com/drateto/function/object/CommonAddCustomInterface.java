/*
 * Single-method callback that receives a market type, mode, STKItem, group ID and group name.
 */
package com.drateto.function.object;

import com.drateto.variable.object.STKItem;

public interface CommonAddCustomInterface {
    void onAddCustomFinished(String marketType, int mode, STKItem stkItem, String groupID, String groupName);
}
