/*
 * Describes the stock profit table: its content URI, its column names, the current create
 * statement, an earlier one without the last three columns, and fixed column positions.
 * getUnrealizedProfitData and getRealizedProfitData each scan the whole cursor from the first row
 * and keep rows whose calculate_type is "0" or "1" respectively. Each kept row is mapped by
 * setupProductData. Because reads use fixed positions, the cursor must project every column in
 * CREATE_TABLE order, as a SELECT * on the current schema does. Both scans leave the cursor past
 * the last row.
 */
package com.drateto.function.object;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.invest.InvestProductDataObject;

import java.util.ArrayList;

public class TB_STOCK_PROFIT implements BaseColumns {

    public static final String DATABASE_NAME = "drateto.financedb";

    private static final String AUTHORITY = "com.drateto.androidcht.dbProvider";
    /**
     * The path segment is lowercase although the table name is uppercase.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/tb_stock_profit");

    public static final String CONTENT_TYPE = null;
    public static final String CONTENT_ITEM_TYPE = "";

    public static final String TABLE_NAME = "TB_STOCK_PROFIT";
    public static final String INITIAL_INSERT_TABLE = null;

    /**
     * The value separates unrealized "0" rows from realized "1" rows. The two getters filter on
     * exactly these strings.
     */
    public static final String COLUMN_CALCULATE_TYPE = "calculate_type";            // 試算類型 0:未實現、1:已實現
    public static final String COLUMN_PRODUCT_NAME = "product_name";                // 商品名稱
    public static final String COLUMN_PRODUCT_ID = "product_id";                    // 商品代號
    public static final String COLUMN_PRODUCT_TYPE = "product_type";                // 商品類型
    public static final String COLUMN_STOCK_AMOUNT = "stock_amount";                // 交易單位
    public static final String COLUMN_CURRENT_PRICE = "current_price";              // 目前價格
    public static final String COLUMN_COST_PRICE = "cost_price";                    // 成本價
    public static final String COLUMN_PROFIT = "profit";                            // 損益    總損益
    public static final String COLUMN_PROFIT_RATE = "profit_rate";                  // 報酬率
    public static final String COLUMN_CLOSE_DATE = "close_date";                    // 平倉日期
    public static final String COLUMN_CLOSE_PRICE = "close_price";                  // 平倉價格
    public static final String COLUMN_TOTAL_COST_PRICE = "total_cost_price";        // 總成本
    public static final String COLUMN_STOCKS_NET_VALUE = "stocks_net_value";        // 淨值
    public static final String COLUMN_STOCK_PRICE = "price";                        // 價格
    /**
     * Both closed columns default to "0", so setupProductData can parse them when an insert omits
     * them.
     */
    public static final String COLUMN_CLOSED_TOTAL_COST = "closed_total_cost";    	// 已平倉成本
    public static final String COLUMN_CLOSED_NETPROFIT = "closed_netProfit";		// 已平倉損益

    /**
     * Every value is stored as text, and numeric parsing happens only when rows are read back.
     */
    public static final String CREATE_TABLE =   "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
			" (" +
			_ID + " integer primary key autoincrement," +
			COLUMN_CALCULATE_TYPE + " text not null," +
			COLUMN_PRODUCT_NAME + " text not null," +
			COLUMN_PRODUCT_ID + " text not null," +
			COLUMN_PRODUCT_TYPE + " text not null," +
			COLUMN_STOCK_AMOUNT + " text not null," +
			COLUMN_CURRENT_PRICE + " text," +
			COLUMN_COST_PRICE + " text," +
			COLUMN_PROFIT + " text not null," +
			COLUMN_PROFIT_RATE + " text not null," +
			COLUMN_CLOSE_DATE + " text," +
			COLUMN_CLOSE_PRICE + " text," +
			COLUMN_TOTAL_COST_PRICE + " text," +
			COLUMN_STOCKS_NET_VALUE + " text," +
			COLUMN_STOCK_PRICE + " text," +
			COLUMN_CLOSED_TOTAL_COST + " text default 0," +
			COLUMN_CLOSED_NETPROFIT + " text default 0" +
			");";
    
    /**
     * A table created this way has 14 columns. The positions 14 to 16 used by setupProductData
     * would then be out of range unless price and the two closed columns are added.
     */
    public static final String CREATE_TABLE_Version1 =   "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
			" (" +
			_ID + " integer primary key autoincrement," +
			COLUMN_CALCULATE_TYPE + " text not null," +
			COLUMN_PRODUCT_NAME + " text not null," +
			COLUMN_PRODUCT_ID + " text not null," +
			COLUMN_PRODUCT_TYPE + " text not null," +
			COLUMN_STOCK_AMOUNT + " text not null," +
			COLUMN_CURRENT_PRICE + " text," +
			COLUMN_COST_PRICE + " text," +
			COLUMN_PROFIT + " text not null," +
			COLUMN_PROFIT_RATE + " text not null," +
			COLUMN_CLOSE_DATE + " text," +
			COLUMN_CLOSE_PRICE + " text," +
			COLUMN_TOTAL_COST_PRICE + " text," +
			COLUMN_STOCKS_NET_VALUE + " text" +
			");";

    // 各欄位索引
    public static final int IDX_ID = 0;
    /**
     * Positions follow CREATE_TABLE order with _id at 0. Reordering or inserting a column there
     * requires shifting these constants.
     */
    public static final int IDX_CALCULATE_TYPE = 1;
    public static final int IDX_PRODUCT_NAME = 2;
    public static final int IDX_PRODUCT_ID = 3;
    public static final int IDX_PRODUCT_TYPE = 4;
    public static final int IDX_STOCK_AMOUNT = 5;
    public static final int IDX_CURRENT_PRICE = 6;
    public static final int IDX_COST_PRICE = 7;
    public static final int IDX_PROFIT = 8;
    public static final int IDX_PROFIT_RATE = 9;
    public static final int IDX_CLOSE_DATE = 10;
    public static final int IDX_CLOSE_PRICE = 11;
    public static final int IDX_TOTAL_COST_PRICE = 12;
    public static final int IDX_STOCKS_NET_VALUE = 13;
    public static final int IDX_STOCK_PRICE = 14;
    public static final int IDX_CLOSED_TOTAL_COST = 15;
    public static final int IDX_CLOSED_NETPROFIT = 16;

    /**
     * Returns an empty list, never null, for a null or empty cursor.
     */
    public static ArrayList<InvestProductDataObject> getUnrealizedProfitData(Cursor cursor){
        ArrayList<InvestProductDataObject> dataObjs = new ArrayList<InvestProductDataObject>();

        if(cursor == null || cursor.getCount() == 0) return dataObjs;

        // Rewinding makes the scan cover every row regardless of where the caller left the cursor.
        if(!cursor.isFirst())
            cursor.moveToFirst();

        int count = cursor.getCount();

        for(int i = 0; i < count; ++i){
            // calculate_type is not null, so getString returns a value here. For example, rows
            // typed 0, 1, 0 produce two objects.
            if(cursor.getString(IDX_CALCULATE_TYPE).equals("0"))
                dataObjs.add(setupProductData(cursor));

            // Advances on every pass, including skipped rows, so the loop visits exactly count
            // rows.
            cursor.moveToNext();
        }

        return dataObjs;
    }

    /**
     * Same scan as the unrealized getter but keeps type "1". A row with any other type lands in
     * neither list.
     */
    public static ArrayList<InvestProductDataObject> getRealizedProfitData(Cursor cursor){
        ArrayList<InvestProductDataObject> dataObjs = new ArrayList<InvestProductDataObject>();

        if(cursor == null || cursor.getCount() == 0) return dataObjs;

        if(!cursor.isFirst())
            cursor.moveToFirst();

        int count = cursor.getCount();

        for(int i = 0; i < count; ++i){
            if(cursor.getString(IDX_CALCULATE_TYPE).equals("1"))
                dataObjs.add(setupProductData(cursor));

            cursor.moveToNext();
        }

        return dataObjs;
    }

    /**
     * Maps only the row at the cursor's current position and does not move the cursor.
     */
    private static InvestProductDataObject setupProductData(Cursor cursor){
        InvestProductDataObject dataObj = new InvestProductDataObject();

        dataObj.setId(cursor.getInt(IDX_ID));
        dataObj.setCalculateType(cursor.getString(IDX_CALCULATE_TYPE));
        dataObj.setProductId(cursor.getString(IDX_PRODUCT_ID));
        dataObj.setProductName(cursor.getString(IDX_PRODUCT_NAME));
        dataObj.setProductName2(CommonUtility.setnames(dataObj.getProductName()));
        dataObj.setType(cursor.getString(IDX_PRODUCT_TYPE));
        dataObj.setStockAmount(cursor.getString(IDX_STOCK_AMOUNT));
        dataObj.setCurrPrice(cursor.getString(IDX_CURRENT_PRICE));
        dataObj.setCostPrice(cursor.getString(IDX_COST_PRICE));
        dataObj.setProfitAndLoss(cursor.getString(IDX_PROFIT));
        dataObj.setProfitAndLossRate(cursor.getString(IDX_PROFIT_RATE));
        dataObj.setClosePositionDate(cursor.getString(IDX_CLOSE_DATE));
        dataObj.setClosePrice(cursor.getString(IDX_CLOSE_PRICE));
        dataObj.setTotalCost(cursor.getString(IDX_TOTAL_COST_PRICE));
        dataObj.setStocksNetValue(cursor.getString(IDX_STOCKS_NET_VALUE));
        // parseDouble throws on null or non-numeric text. The price column is nullable with no
        // default, so each row read here needs a numeric price.
        dataObj.setPrice(Double.parseDouble(cursor.getString(IDX_STOCK_PRICE)));
        dataObj.setClosedTotalCost(Double.parseDouble(cursor.getString(IDX_CLOSED_TOTAL_COST)));
        dataObj.setClosedNetProfit(Double.parseDouble(cursor.getString(IDX_CLOSED_NETPROFIT)));

        return dataObj;
    }
}
