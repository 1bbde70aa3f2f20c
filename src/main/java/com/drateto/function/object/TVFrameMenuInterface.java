/*
 * Single callback an implementer receives when the back key is pressed.
 */
package com.drateto.function.object;

public interface TVFrameMenuInterface {
	public void onBackKeyPressed();
}
