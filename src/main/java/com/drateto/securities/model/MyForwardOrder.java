/*
 * Declares a handler that opens an order page by ID with Bundle options.
 */
package com.drateto.securities.model;

import android.os.Bundle;

public interface MyForwardOrder {
	public boolean onForwardOrderPage(String pageId, Bundle options);
}
