/*
 * Defines the SQLite schema, column names and cursor positions for a stock profit table, and turns
 * query cursors into lists of InvestProductDataObject. getRealizedProfitData and
 * getUnrealizedProfitData walk every row of a cursor in the same way and differ only in which
 * calculate_type value they keep ("1" or "0"). Each kept row is copied field by field by
 * setupProductData. The IDX_ constants read columns by position, so the cursor must carry all
 * columns in the CREATE_TABLE order, as a query of every column on a table built from CREATE_TABLE
 * does.
 */
package com.drateto.finance.sqlite.table;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.drateto.finance.sqlite.record.InvestProductDataObject;

import java.util.ArrayList;

public class TB_STOCK_PROFIT implements BaseColumns{
	
	public static final String TABLE_NAME = "TB_STOCK_PROFIT";

	private static final String AUTHORITY = "com.drateto.androidcht.dbProvider";
	
	public static final Uri CONTENT_URI =
			Uri.parse( "content://" + AUTHORITY + "/tb_stock_profit" );
	public static final String CONTENT_TYPE = null;
	public static final String CONTENT_ITEM_TYPE = "";
	
	public static final String DATABASE_NAME = "drateto.financedb";
	
	public static final String COLUMN_CALCULATE_TYPE = "calculate_type";
	public static final String COLUMN_PRODUCT_NAME = "product_name";
	public static final String COLUMN_PRODUCT_ID = "product_id";
	public static final String COLUMN_PRODUCT_TYPE = "product_type";
	public static final String COLUMN_STOCK_AMOUNT = "stock_amount";
	public static final String COLUMN_CURRENT_PRICE = "current_price";
	public static final String COLUMN_COST_PRICE = "cost_price";
	public static final String COLUMN_PROFIT = "profit";
	public static final String COLUMN_PROFIT_RATE = "profit_rate";
	public static final String COLUMN_CLOSE_DATE = "close_date";
	public static final String COLUMN_CLOSE_PRICE = "close_price";
	public static final String COLUMN_TOTAL_COST_PRICE = "total_cost_price";
	public static final String COLUMN_STOCKS_NET_VALUE = "stocks_net_value";
	public static final String COLUMN_STOCK_PRICE = "price";
	public static final String COLUMN_CLOSED_TOTAL_COST = "closed_total_cost";
	public static final String COLUMN_CLOSED_NETPROFIT = "closed_netProfit";
	
	/**
	 * Zero-based cursor positions that follow the column order of CREATE_TABLE: _id sits at 0,
	 * then each COLUMN_ constant follows in declaration order up to closed_netProfit at 16.
	 * Positions 14 to 16 exist only in CREATE_TABLE, not in CREATE_TABLE_Version1.
	 */
	public static final int IDX_ID = 0;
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
	 * Earlier schema with fourteen columns that ends at stocks_net_value, so it has no price,
	 * closed_total_cost or closed_netProfit column.
	 */
	public static final String CREATE_TABLE_Version1 =
			  "CREATE TABLE IF NOT EXISTS " + TB_STOCK_PROFIT.TABLE_NAME + " ("
			+ BaseColumns._ID + " integer primary key autoincrement,"
			+ COLUMN_CALCULATE_TYPE + " text not null,"
			+ COLUMN_PRODUCT_NAME + " text not null,"
			+ COLUMN_PRODUCT_ID + " text not null,"
			+ COLUMN_PRODUCT_TYPE + " text not null,"
			+ COLUMN_STOCK_AMOUNT + " text not null,"
			+ COLUMN_CURRENT_PRICE + " text,"
			+ COLUMN_COST_PRICE + " text,"
			+ COLUMN_PROFIT + " text not null,"
			+ COLUMN_PROFIT_RATE + " text not null,"
			+ COLUMN_CLOSE_DATE + " text,"
			+ COLUMN_CLOSE_PRICE + " text,"
			+ COLUMN_TOTAL_COST_PRICE + " text,"
			+ COLUMN_STOCKS_NET_VALUE + " text);";
	
	/**
	 * Current schema: the Version1 columns plus price, closed_total_cost and closed_netProfit.
	 * Only the last two default to 0, so a row inserted without a price stores null there.
	 */
	public static final String CREATE_TABLE =
			  "CREATE TABLE IF NOT EXISTS " + TB_STOCK_PROFIT.TABLE_NAME + " ("
			+ BaseColumns._ID + " integer primary key autoincrement,"
			+ COLUMN_CALCULATE_TYPE + " text not null,"
			+ COLUMN_PRODUCT_NAME + " text not null,"
			+ COLUMN_PRODUCT_ID + " text not null,"
			+ COLUMN_PRODUCT_TYPE + " text not null,"
			+ COLUMN_STOCK_AMOUNT + " text not null,"
			+ COLUMN_CURRENT_PRICE + " text,"
			+ COLUMN_COST_PRICE + " text,"
			+ COLUMN_PROFIT + " text not null,"
			+ COLUMN_PROFIT_RATE + " text not null,"
			+ COLUMN_CLOSE_DATE + " text,"
			+ COLUMN_CLOSE_PRICE + " text,"
			+ COLUMN_TOTAL_COST_PRICE + " text,"
			+ COLUMN_STOCKS_NET_VALUE + " text,"
			+ COLUMN_STOCK_PRICE + " text,"
			+ COLUMN_CLOSED_TOTAL_COST + " text default 0,"
			+ COLUMN_CLOSED_NETPROFIT + " text default 0);";
	
	public static final String INITIAL_INSERT_TABLE = null;
	
	/**
	 * Returns an empty list, never null, for a null or empty cursor; otherwise it keeps the rows
	 * whose calculate_type is "1". The cursor is left past its last row.
	 */
	public static ArrayList< InvestProductDataObject > getRealizedProfitData( Cursor c ) {
		
		ArrayList< InvestProductDataObject > records = new ArrayList< InvestProductDataObject >();
		
		if ( c == null || c.getCount() == 0 ) {
			
		} else {
			
			// Rewinds to the first row when the caller has already moved the cursor, so the loop
			// covers all getCount rows from the start.
			if( !c.isFirst() ) {
				
				c.moveToFirst();
			}
			
			int count = c.getCount();
			
			for ( int i = 0; i < count; i++ ) {
				
				String calculate_type = c.getString( IDX_CALCULATE_TYPE );
				
				// calculate_type is declared not null, so for rows of this table equals is called
				// on a non-null string.
				if( calculate_type.equals( "1" ) ) {
					
					InvestProductDataObject productData = setupProductData( c );
					
					records.add( productData );
				}
				
				c.moveToNext();
			}
		}
		
		return records;
	}

	/**
	 * Walks the cursor the same way as getRealizedProfitData but keeps rows whose calculate_type
	 * is "0". Rows with any other value go to neither list.
	 */
	public static ArrayList< InvestProductDataObject > getUnrealizedProfitData( Cursor c ) {

		ArrayList< InvestProductDataObject > records = new ArrayList< InvestProductDataObject >();

		if ( c == null || c.getCount() == 0 ) {

		} else {

			if( !c.isFirst() ) {

				c.moveToFirst();
			}

			int count = c.getCount();

			for ( int i = 0; i < count; i++ ) {

				String calculate_type = c.getString( IDX_CALCULATE_TYPE );

				if( calculate_type.equals( "0" ) ) {
					InvestProductDataObject productData = setupProductData( c );
					records.add( productData );
				}

				c.moveToNext();
			}
		}

		return records;
	}
	
	/**
	 * Copies one cursor row into a new InvestProductDataObject. The last three fields go through
	 * Double.parseDouble, which throws NullPointerException for a null column and
	 * NumberFormatException for non-numeric text. That exception escapes both list methods, so
	 * every row read needs numeric price, closed_total_cost and closed_netProfit values; for
	 * example, stored text "12.5" becomes 12.5.
	 */
	private static InvestProductDataObject setupProductData( Cursor c ) {
		
		InvestProductDataObject productData = new InvestProductDataObject();
		productData.setId( c.getInt( IDX_ID ) );
		productData.setCalculateType( c.getString( IDX_CALCULATE_TYPE ) );
		productData.setProductId( c.getString( IDX_PRODUCT_ID ) );
		productData.setProductName( c.getString( IDX_PRODUCT_NAME ) );
		productData.setType( c.getString( IDX_PRODUCT_TYPE ) );
		productData.setStockAmount( c.getString( IDX_STOCK_AMOUNT ) );
		productData.setCurrPrice( c.getString( IDX_CURRENT_PRICE ) );
		productData.setCostPrice( c.getString( IDX_COST_PRICE ) );
		productData.setProfitAndLoss( c.getString( IDX_PROFIT ) );
		productData.setProfitAndLossRate( c.getString( IDX_PROFIT_RATE ) );
		productData.setClosePositionDate( c.getString( IDX_CLOSE_DATE ) );
		productData.setClosePrice( c.getString( IDX_CLOSE_PRICE ) );
		productData.setTotalCost( c.getString( IDX_TOTAL_COST_PRICE ) );
		productData.setStocksNetValue( c.getString( IDX_STOCKS_NET_VALUE ) );
		productData.setPrice(Double.parseDouble( c.getString( IDX_STOCK_PRICE ) ));
		productData.setClosedTotalCost( Double.parseDouble( c.getString( IDX_CLOSED_TOTAL_COST ) ));
		productData.setClosedNetProfit(Double.parseDouble( c.getString( IDX_CLOSED_NETPROFIT ) ));
		return productData;
	}
	
	
}
