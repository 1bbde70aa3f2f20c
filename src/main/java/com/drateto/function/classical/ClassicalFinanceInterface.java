/*
 * Gives access to the current page number.
 */
package com.drateto.function.classical;

public interface ClassicalFinanceInterface {
   public int getCurrentpage();
}
