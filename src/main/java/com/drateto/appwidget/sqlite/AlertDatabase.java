/*
 * Wraps one SQLite file that holds alert stocks and their alert conditions, and hands schema
 * creation and upgrades to two table objects built over this helper. Each public method first
 * opens the table it needs. It returns false, null or 0 when that table is absent or cannot be
 * opened. Stock changes carry over to conditions: adding a stock also inserts its conditions, and
 * removing one stock or all stocks also removes the conditions. Conditions are tied to a stock
 * through their Stock column.
 */
package com.drateto.appwidget.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.appwidget.sqlite.object.AlertCondition;
import com.drateto.appwidget.sqlite.object.AlertStock;
import com.drateto.appwidget.sqlite.table.AlertConditionTable;
import com.drateto.appwidget.sqlite.table.AlertStockTable;

import java.util.ArrayList;

public class AlertDatabase extends SQLiteOpenHelper
{
	/**
	 * Both table objects get this helper together with the database name and version, so they work
	 * on the same file.
	 */
	private final AlertStockTable mStockTable;
	private final AlertConditionTable mConditionTable;

	private static final String DATABASE_NAME = "drateto.finance.easy.alert.db";
	/**
	 * Raising this value makes SQLiteOpenHelper run onUpgrade on an existing file.
	 */
	private static final int DATABASE_VERSION = 1;
	
	public AlertDatabase(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// The tables are built after super so they receive a fully constructed helper.
		mStockTable = new AlertStockTable(this, DATABASE_NAME, DATABASE_VERSION);
		mConditionTable = new AlertConditionTable(this, DATABASE_NAME, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Runs only when the file is first created; the stock table is created before the
		// condition table.
		if (mStockTable != null)
			mStockTable.onCreate(db);
		
		if (mConditionTable != null)
			mConditionTable.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (mStockTable != null)
			mStockTable.onUpgrade(db, oldVersion, newVersion);
		
		if (mConditionTable != null)
			mConditionTable.onUpgrade(db, oldVersion, newVersion);
	}

	public boolean addConditions(ArrayList<AlertCondition> conds)
	{
		// A null or empty list counts as success and writes nothing.
		if (conds == null || conds.size() <= 0)
			return true;

		if (mConditionTable == null || !mConditionTable.open())
			return false;
		
		return mConditionTable.insertMultiple(conds);
	}

	public boolean addStock(AlertStock stock)
	{
		if (mStockTable == null || !mStockTable.open())
			return false;
		
		// Conditions are inserted only after the stock row succeeds, and their result is ignored,
		// so true means the stock row was stored even if the conditions failed.
		if (mStockTable.insert(stock))
		{
			ArrayList<AlertCondition> conds = stock.getConditions();
			if (conds != null)
				addConditions(conds);

			return true;
		}
		
		return false;
	}

	public boolean findStock(String stockId)
	{
		if (mStockTable == null || !mStockTable.open())
			return false;
		
		return mStockTable.findStock(stockId);
	}

	public ArrayList<AlertCondition> getConditions(String stockId, boolean sort)
	{
		if (mConditionTable == null)
			return null;

		if (!mConditionTable.open())
			return null;
		
		// Rows are matched on the Stock column with the id bound as a parameter; with sort false
		// the order is left to SQLite.
		String where = "Stock = ?";
		String[] args = { stockId };
		String order = sort ? "Type" : null;

		return mConditionTable.query(where, args, order);
	}

	public AlertStock getStock(String stockId, boolean containCond)
	{
		// A null or empty id returns null before any table is opened.
		if (stockId == null || stockId.length() <= 0)
			return null;

		if (mStockTable == null || !mStockTable.open())
			return null;

		AlertStock stock = mStockTable.queryStock(stockId);
		if (stock != null)
		{
			// Conditions are loaded sorted by Type, keyed by the id read back from the stored row.
			if (containCond)
				stock.setConditions(getConditions(stock.getStock(), true));
		}

		return stock;
	}

	public int getStockCount()
	{
		if (mStockTable == null || !mStockTable.open())
			return 0;
		
		int count = mStockTable.getCount();
		return count;
	}

	public ArrayList<String> getStockIds()
	{
		if (mStockTable == null)
			return null;
		
		if (!mStockTable.open())
			return null;

		SQLiteDatabase database = null;
		Cursor cursor = null;
		// The list is created before the query, so a null cursor gives an empty list, while any
		// exception gives null; the finally block closes the cursor and database on both paths.
		ArrayList<String> stocks = new ArrayList<String>();

		try
		{
			database = this.getReadableDatabase();
			cursor = mStockTable.query(database);
			if (cursor != null)
			{
				int count = cursor.getCount();
				// Each stock id is read from the Stock column.
				int stockIdIndex = cursor.getColumnIndex("Stock");

				for (int i = 0; i < count; i++)
				{
					String stockId = cursor.getString(stockIdIndex);
					stocks.add(stockId);
					cursor.moveToNext();
				}
			}
		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			
			if (database != null)
				database.close();
		}
		
		return stocks;
	}

	public void removeAllConditions()
	{
		if (mConditionTable != null && mConditionTable.open())
			mConditionTable.clear();
	}

	public void removeAllStocks()
	{
		if (mStockTable != null && mStockTable.open())
			mStockTable.clear();

		// Conditions are cleared even when the stock table could not be opened.
		removeAllConditions();
	}

	public void removeConditions(String stockId)
	{
		if (mConditionTable != null && mConditionTable.open())
			mConditionTable.delete(stockId);
	}

	public void removeStock(String stockId)
	{
		if (mStockTable != null && mStockTable.open())
			mStockTable.delete(stockId);

		// Conditions for the id are removed whether or not the stock row was deleted.
		removeConditions(stockId);
	}

	public boolean updateStock(AlertStock stock)
	{
		if (mStockTable == null || !mStockTable.open())
			return false;
		
		// Only the stock row is updated; its conditions are left as they are.
		return mStockTable.update(stock);
	}
}
