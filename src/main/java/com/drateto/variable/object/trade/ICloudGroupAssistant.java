/*
 * Supplies a market string and three boolean flags for cloud group handling.
 */
package com.drateto.variable.object.trade;

public interface ICloudGroupAssistant {
    boolean isSecuritiesGroup();
    String getMarket();
    boolean isOverseasFuturesPage();
    boolean isWlsMode();
}
