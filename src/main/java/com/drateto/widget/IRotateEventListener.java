/*
 * A single callback that passes on a requested screen orientation value.
 */
package com.drateto.widget;

public interface IRotateEventListener {
	void setRequestedOrientation(int requestOrientation);
}
