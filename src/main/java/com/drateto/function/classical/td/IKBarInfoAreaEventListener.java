/*
 * Single callback reporting that an info area became visible or hidden.
 */
package com.drateto.function.classical.td;

public interface IKBarInfoAreaEventListener {
    void visibilityStatusChanged(boolean isVisible);
}
