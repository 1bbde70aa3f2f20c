/*
 * Callback that receives a chosen STKItem together with an int depressKey value.
 */
package com.drateto.widget.object;

import com.drateto.variable.object.STKItem;

public interface CommonSearchInterface {
	public void onStkItem(STKItem item, int depressKey);
}
