/*
 * Declares two no-argument callbacks, one for an up change and one for a down change of stock.
 */
package com.drateto.function.classical;

public interface IChangeStock {
    void changeUpStock();
    void changeDownStock();
}
