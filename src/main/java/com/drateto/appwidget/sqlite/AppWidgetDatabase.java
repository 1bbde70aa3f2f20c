/*
 * Keeps app widget records in their own SQLite file through a single WidgetTable built over this
 * helper. Each method opens the table first and gives false, 0, null or no action when it cannot.
 * Records are addressed by app widget id.
 */
package com.drateto.appwidget.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.appwidget.sqlite.table.WidgetTable;
import com.drateto.finance.sqlite.record.WidgetInfo;

public class AppWidgetDatabase extends SQLiteOpenHelper
{
	private final WidgetTable mWidgetTable;

	private static final String DATABASE_NAME = "drateto.finance.easy.widget.db";
	/**
	 * At version 2, opening a file stored at version 1 runs onUpgrade, which the table handles.
	 */
	private static final int DATABASE_VERSION = 2;

	public AppWidgetDatabase(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mWidgetTable = new WidgetTable(this, DATABASE_NAME, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		if (mWidgetTable != null)
			mWidgetTable.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (mWidgetTable != null)
			mWidgetTable.onUpgrade(db, oldVersion, newVersion);
	}

	public boolean addWidget(int appWidgetId, WidgetInfo info)
	{
		if (mWidgetTable == null || !mWidgetTable.open())
			return false;

		return mWidgetTable.insert(appWidgetId, info);
	}

	public boolean findWidget(int appWidgetId)
	{
		if (mWidgetTable == null || !mWidgetTable.open())
			return false;

		return mWidgetTable.findId(appWidgetId);
	}

	public int getWidgetCount()
	{
		if (mWidgetTable == null || !mWidgetTable.open())
			return 0;

		int count = mWidgetTable.getCount();
		return count;
	}

	/**
	 * Collects the ids from the Id column of the rows queryIds returns for the given widget id. A
	 * null cursor leaves the result null, any exception returns null, and the finally block closes
	 * the cursor and database.
	 */
	public int[] getWidgetIds(int widgetId)
	{
		if (mWidgetTable == null)
			return null;

		if (!mWidgetTable.open())
			return null;

		SQLiteDatabase database = null;
		Cursor cursor = null;
		int[] ids = null;

		try
		{
			database = getReadableDatabase();
			cursor = mWidgetTable.queryIds(database, widgetId);

			if (cursor != null)
			{
				int count = cursor.getCount();
				int widgetIdIndex = cursor.getColumnIndex("Id");
				// The array is sized to the row count, one slot per row.
				ids = new int[count];

				for (int i = 0; i < count; i++)
				{
					int id = cursor.getInt(widgetIdIndex);
					ids[i] = id;
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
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

		return ids;
	}

	public WidgetInfo getWidgetInfo(int appWidgetId)
	{
		if (mWidgetTable == null || !mWidgetTable.open())
			return null;

		return mWidgetTable.queryInfo(appWidgetId);
	}

	public void removeWidget(int appWidgetId)
	{
		// Fails silently when the table cannot be opened.
		if (mWidgetTable == null || !mWidgetTable.open())
			return;

		mWidgetTable.delete(appWidgetId);
	}
}
