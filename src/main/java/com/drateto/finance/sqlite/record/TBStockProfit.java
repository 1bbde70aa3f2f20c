/*
 * Holds one stock-profit row, made of an integer id, sixteen string fields about a product and the
 * same three boolean marks as the other records. It implements DataCrypt but runs no field through
 * CryptUtil. encrypt returns a new object with every field copied as it stands, and decrypt
 * returns this object untouched. Code that handles any DataCrypt record can call encrypt before
 * writing and decrypt after reading without a special case, and it gets plain values both ways.
 */
package com.drateto.finance.sqlite.record;

import com.drateto.finance.sqlite.module.DataCrypt;

public class TBStockProfit implements DataCrypt<TBStockProfit>
{
    private int id;

    /**
     * Prices, amounts, rates and the close date are all kept as strings, so any arithmetic,
     * parsing or ordering on them is left to the reader; a null field stays null through encrypt.
     */
    private String calculate_type;
    private String close_date;
    private String close_price;
    private String closed_netProfit;
    private String closed_total_cost;
    private String cost_price;
    private String current_price;
    private String price;
    private String product_id;
    private String product_name;
    private String product_type;
    private String profit;
    private String profit_rate;
    private String stock_amount;
    private String stocks_net_value;
    private String total_cost_price;

    /**
     * Default to false and are copied as they are onto the object that encrypt returns.
     */
    private boolean delete = false;
    private boolean insert = false;
    private boolean update = false;

    public String getCalculateType()
    {
        return calculate_type;
    }

    public String getCloseDate()
    {
        return close_date;
    }

    public String getClosePrice()
    {
        return close_price;
    }

    public String getClosedNetProfit()
    {
        return closed_netProfit;
    }

    public String getClosedTotalCost()
    {
        return closed_total_cost;
    }

    public String getCostPrice()
    {
        return cost_price;
    }

    public String getCurrentPrice()
    {
        return current_price;
    }

    public int getId()
    {
        return id;
    }

    public String getPrice()
    {
        return price;
    }

    /**
     * Accessor names are camel case and differ from the underlying field names (getProductID reads
     * product_id, getClosedNetProfit reads closed_netProfit), so search by field name when tracing
     * a column.
     */
    public String getProductID()
    {
        return product_id;
    }

    public String getProductName()
    {
        return product_name;
    }

    public String getProductType()
    {
        return product_type;
    }

    public String getProfit()
    {
        return profit;
    }

    public String getProfitRate()
    {
        return profit_rate;
    }

    public String getStockAmount()
    {
        return stock_amount;
    }

    public String getStocksNetValue()
    {
        return stocks_net_value;
    }

    public String getTotalCostPrice()
    {
        return total_cost_price;
    }

    public boolean isDelete()
    {
        return delete;
    }

    public boolean isInsert()
    {
        return insert;
    }

    public boolean isUpdate()
    {
        return update;
    }

    public void setCalculateType(String calculateType)
    {
        this.calculate_type = calculateType;
    }

    public void setCloseDate(String closeDate)
    {
        this.close_date = closeDate;
    }

    public void setClosePrice(String closePrice)
    {
        this.close_price = closePrice;
    }

    public void setClosedNetProfit(String closedNetProfit)
    {
        this.closed_netProfit = closedNetProfit;
    }

    public void setClosedTotalCost(String closedTotalCost)
    {
        this.closed_total_cost = closedTotalCost;
    }

    public void setCostPrice(String costPrice)
    {
        this.cost_price = costPrice;
    }

    public void setCurrentPrice(String currentPrice)
    {
        this.current_price = currentPrice;
    }

    public void setDelete(boolean delete)
    {
        this.delete = delete;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setInsert(boolean insert)
    {
        this.insert = insert;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public void setProductID(String productID)
    {
        this.product_id = productID;
    }

    public void setProductName(String productName)
    {
        this.product_name = productName;
    }

    public void setProductType(String productType)
    {
        this.product_type = productType;
    }

    public void setProfit(String profit)
    {
        this.profit = profit;
    }

    public void setProfitRate(String profitRate)
    {
        this.profit_rate = profitRate;
    }

    public void setStockAmount(String stockAmount)
    {
        this.stock_amount = stockAmount;
    }

    public void setStocksNetValue(String stocksNetValue)
    {
        this.stocks_net_value = stocksNetValue;
    }

    public void setTotalCostPrice(String totalCostPrice)
    {
        this.total_cost_price = totalCostPrice;
    }

    public void setUpdate(boolean update)
    {
        this.update = update;
    }

	@Override
	public TBStockProfit encrypt() {
		// The copy is a separate object, so later setter calls on either record do not change the
		// other; the shared String values are immutable.
		TBStockProfit profit = new TBStockProfit();
		profit.id = id;
		profit.delete = delete;
		profit.insert = insert;
		profit.update = update;
		
		profit.setCalculateType(calculate_type);
		profit.setCloseDate(close_date);
		profit.setClosedNetProfit(closed_netProfit);
		profit.setClosedTotalCost(closed_total_cost);
		profit.setClosePrice(close_price);
		profit.setCostPrice(cost_price);
		profit.setCurrentPrice(current_price);
		profit.setPrice(price);
		profit.setProductID(product_id);
		profit.setProductName(product_name);
		profit.setProductType(product_type);
		// The local named profit hides the field of the same name, so the field must be read as
		// this.profit; a bare profit here would mean the new object, which is not a String
		// argument and would not compile.
		profit.setProfit(this.profit);
		profit.setProfitRate(profit_rate);
		profit.setStockAmount(stock_amount);
		profit.setStocksNetValue(stocks_net_value);
		profit.setTotalCostPrice(total_cost_price);
		
		return profit;
	}

	@Override
	public TBStockProfit decrypt() {
		return this;
	}
    
}
