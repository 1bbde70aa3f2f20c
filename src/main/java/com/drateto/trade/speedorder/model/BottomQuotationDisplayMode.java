/*
 * Maps the bottom quotation section's display modes to stable int codes for storage, and
 * asInstance turns a stored code back into a mode.
 */
package com.drateto.trade.speedorder.model;

public enum BottomQuotationDisplayMode {
    showBestOrderAndDealVolume(0),
    showBestOrderAndQuotationsVolume(1),
    showReferenceAvgPriceAndQuotationsVolume(2);

    private int value;

    BottomQuotationDisplayMode(int value) {
        this.value = value;
    }

    public static BottomQuotationDisplayMode asInstance(int value) {
        switch (value) {
            case 0:
                return showBestOrderAndDealVolume;
            case 1:
                return showBestOrderAndQuotationsVolume;
            case 2:
                return showReferenceAvgPriceAndQuotationsVolume;
            // Any code other than 0, 1 or 2 falls back to the first mode.
            default:
                return showBestOrderAndDealVolume;
        }
    }

    public int getValue() {
        return value;
    }
}
