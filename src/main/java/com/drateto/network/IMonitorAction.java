/*
 * A single action that takes no arguments and returns nothing.
 */
package com.drateto.network;

public interface IMonitorAction {
    void doAction();
}
