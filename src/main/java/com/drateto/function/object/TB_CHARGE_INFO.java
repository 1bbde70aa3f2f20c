/*
 * Defines the SQLite table of four charge rates, all stored as TEXT, and reads one row of it into
 * an InvestProductChargeInfo. The same four default values appear in the column defaults, in the
 * initial insert, and in the strings the constructor writes into the shared ContentValues.
 * getChargeInfoObject looks columns up by name, so column order in the query does not matter, but
 * all four must be projected.
 */
package com.drateto.function.object;

import android.content.ContentValues;
import android.database.Cursor;

import com.drateto.widget.object.InvestProductChargeInfo;

public class TB_CHARGE_INFO{
	public static final String DATABASE_NAME     = "drateto.financedb";
	public static final int VERSION = 1;
	public static final String TABLE_NAME      = "TB_CHARGE_INFO";
	public static final String INITIAL_INSERT_TABLE = "INSERT INTO TB_CHARGE_INFO (charge,charge_discount,charge_trade_rate,charge_loan_rate)" +
													" VALUES (0.001425,10.0,0.003,0.0008);";
	public static final String COLUMN_CHARGE = "charge";
	public static final String COLUMN_CHARGE_DISCOUNT = "charge_discount";
	public static final String COLUMN_CHARGE_TRADE_RATE = "charge_trade_rate";
	public static final String COLUMN_CHARGE_LOAN_RATE = "charge_loan_rate";
	
	public static final String CREATE_TABLE = 	"CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
												" (" +
												COLUMN_CHARGE + " TEXT DEFAULT 0.001425," +
												COLUMN_CHARGE_DISCOUNT + " TEXT DEFAULT 10.0," +
												COLUMN_CHARGE_TRADE_RATE + " TEXT DEFAULT 0.003," +
												COLUMN_CHARGE_LOAN_RATE + " TEXT DEFAULT 0.0008" +
												");";
	
	/**
	 * Static, so every instance shares one map. Each construction puts the same four keys again,
	 * which overwrites rather than duplicates them.
	 */
	public static ContentValues contentValues = new ContentValues();
	
	public static final int IDX_CHARGE = 1;
	public static final int IDX_CHARGE_DISCOUNT = 2;
	public static final int IDX_CHARGE_TRADE_RATE = 3;
	public static final int IDX_CHARGE_LOAN_RATE = 4;
	
	public TB_CHARGE_INFO(){
		contentValues.put(COLUMN_CHARGE, "0.001425");
		contentValues.put(COLUMN_CHARGE_DISCOUNT, "10.0");
		contentValues.put(COLUMN_CHARGE_TRADE_RATE, "0.003");
		contentValues.put(COLUMN_CHARGE_LOAN_RATE, "0.0008");
	}
	
    public static InvestProductChargeInfo getChargeInfoObject(Cursor cursor){
    	InvestProductChargeInfo dataObject = new InvestProductChargeInfo();    	    	   	
    	
    	// A null or empty cursor yields a fresh object holding only whatever defaults
    	// InvestProductChargeInfo gives itself.
    	if(cursor == null || cursor.getCount() == 0) return dataObject;
    	
    	// If several rows exist, the last row the cursor yields wins. For example, the initial
    	// insert followed by a newer insert gives the newer rates.
    	cursor.moveToLast();
    	int count = cursor.getCount();
    	
    	// getColumnIndex returns -1 for a column the query did not select, so the cursor must
    	// include all four columns.
    	dataObject.setCharge(cursor.getString(cursor.getColumnIndex(COLUMN_CHARGE)));
    	dataObject.setDiscount(cursor.getString(cursor.getColumnIndex(COLUMN_CHARGE_DISCOUNT)));
    	dataObject.setTransactionTax(cursor.getString(cursor.getColumnIndex(COLUMN_CHARGE_TRADE_RATE)));
    	dataObject.setLoanTax(cursor.getString(cursor.getColumnIndex(COLUMN_CHARGE_LOAN_RATE)));
    	
    	return dataObject;
    }
}
