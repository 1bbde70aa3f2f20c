/*
 * Holds the inputs for one order or delete request; the handler reads it from a message's object
 * and routes on marketType to a stock, domestic futures/options or overseas futures path. The
 * constructor sets only the common fields, so the market-specific and delete fields start null
 * until assigned directly.
 */
package com.drateto.trade.speedorder.order.executor;

import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.FOTransData;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.StockTransactionCondition;
import com.drateto.trade.speedorder.model.StockTransactionType;
import com.drateto.trade.speedorder.widget.search.OsfSearchWindow;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import java.util.ArrayList;

public class OrderHandlerParams {
	// ===================================== 一般 =====================================
	public ArrayList<String> pValue; // p 值
	public UserDetailInfo userDetailInfo; // 使用者資訊
	public UserInfo userInfo; // 使用者資訊
	public String userId;
	String accountKey;

	public STKItem item; // 交易商品
	public Price price; // 交易價格

	/**
	 * Picks the executor in doOrder and the telegram builder and raw-data ID in doDelete.
	 */
	public SpeedOrderMarket marketType;

	public String bsMode; // 買賣方向
	public StockTransactionType sType; // 證券交易類型

	// ===================================== 國內期貨 =====================================
	public FOOrderExecutor.Condition foOrderCondition; // 期貨條件
	public FOOrderExecutor.OrderKind foOrderKind;

	public FOTransData transData;
	public String volume; // 委託股數

	// ===================================== 證券一般 =====================================
	public StockTransactionCondition sCondition; // 交易條件
	public StockTransactionType stockOrderType;

	// ===================================== 刪單 =====================================
	public String deleteParam;
	/**
	 * A delete runs only when this is non-empty; it becomes both the order number and the ONO of
	 * the delete TradeInfo.
	 */
	public String netnos;

	// ===================================== 海期 =====================================
	public OsfSearchWindow.FutureListItem osfItemInfo;
	public OsfSearchWindow.TradeMarketInfo osfTradeMarket;

	public EOCatalogEntry.EntryItem osfMarketSubItem;

	public OSFOrderExecutor.OrderParams osfOrderParams;// 提單資訊

	// ===================================== 一般方法 =====================================
	public OrderHandlerParams(UserInfo userInfo, UserDetailInfo udi, STKItem item, Price price, SpeedOrderMarket marketType) {
		this.item = item;
		this.price = price;
		this.marketType = marketType;
		this.userInfo = userInfo;
		this.userDetailInfo = udi;
		// BID and AC joined with no separator, so udi must be non-null.
		this.accountKey = udi.getBID() + udi.getAC();
		this.pValue = new ArrayList<String>();
	}

}
