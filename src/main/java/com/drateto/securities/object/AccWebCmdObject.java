/*
 * Groups the fields of one command as public mutable strings, plus one untyped payload in obj. It
 * has no methods, so callers read and write the fields directly, and every field stays null until
 * a caller sets it.
 */
package com.drateto.securities.object;

public class AccWebCmdObject {
    public String P1;
    public String P2;
    public String P3;
    public String P4;
    public String P5;
    public String P6;
    public String P7;
    public String P8;
    public String P9;
    public String P0;
    public String stockId;
    public String exercisePrice;
    public String orderNo;
    public String orderVol;
    public String dealVol;
    public String updatableVol;
    public String isSingleContract;
    /**
     * Prices appear both as numerator and denominator pairs and as single strings such as
     * touchPrice and orderPrice. Nothing in this class keeps the two forms in step.
     */
    public String touchPriceNumerator;
    public String touchPriceDenominator;
    public String unit;
    public String priceNumerator;
    public String eStockId;
    public String isDeleteOnly;
    public String description;

    public String commonParameters;
    public String ORCN;
    public String GStockId;
    public String eMark;
    public String withdralUsePassword;
    public String orderSN;

    public String expirationDate;
    public String touchPrice;//Trigger price

    public String priceDenominator;
    public String orderPrice;//委託價格
    public String canUpdatePrice;
    public String canUpdateToMaketPrice;
    public String canUpdateToStopLossLimitPrice;
    public String canUpdateToStopLossMarketPrice;
    public String canUpdateVol;
    public Object obj;

    public String minTradeUnit;//最小成交單位
    public String personalId ; //身份證
    public String capu;
    public String FoFunctionFlag;
}
