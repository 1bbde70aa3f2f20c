/*
 * Lists the targets a forward can name: order and speed-order pages, menu, quotation, account and
 * back-navigation entries. TpCommandAction.onForward takes one of these.
 */
package com.drateto.securities.model;

public enum ForwardId {
	StockOrder, StockDayTradeOrder, StockDayTradeDefaultPriceOrder, OddLotOrder, FuturesOptionsOrder, FuturesOrder, OptionsOrder, SubBrokerageOrder, OverseasFuturesOrder, OverseasOptionsOrder, MainMenu, RtDiagram, StockQuotation, account, back, historyBack, AccChangeOrder, StockSpeedOrder, FuturesSpeedOrder, OptionSpeedOrder, OverSeasSpeedOrder, homePage
}
