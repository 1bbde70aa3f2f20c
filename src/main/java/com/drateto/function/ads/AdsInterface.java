/*
 * Declares three callbacks: close, an int-returning content query, a key-based menu jump.
 */
package com.drateto.function.ads;

public interface AdsInterface {
    void onClose();

    int onContent();

    void onGoToMenu(String key);
}
