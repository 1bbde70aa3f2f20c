/*
 * An empty BaseFragment subclass that adds nothing to its parent.
 */
package com.drateto.function.mtkeasy;

import com.drateto.function.BaseFragment;

public class StockDetailTop extends BaseFragment {
}
