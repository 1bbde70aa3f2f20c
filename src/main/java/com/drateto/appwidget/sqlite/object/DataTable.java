/*
 * Builds an SQLite CREATE TABLE statement from a table name and an ordered list of DataColumn
 * entries. Columns can be given to a constructor or added one at a time, and the list is created
 * on first add. DataType supplies the SQL type words TEXT and INTEGER.
 */
package com.drateto.appwidget.sqlite.object;

import java.util.ArrayList;
import java.util.List;

public class DataTable {
    // Table Definition Variables
    public enum DataType {
        TEXT("TEXT"), INTEGER("INTEGER");

        private final String mType;

        DataType(final String type) {
            this.mType = type;
        }

        @Override
        public String toString() {
            return mType;
        }
    }

    private String mTableName;

    private List<DataColumn> mTitles;

    public DataTable() {    }

    /**
     * Stores the given list itself, so later addTitle calls also change the caller's list.
     */
    public DataTable(String tableName, List<DataColumn> Titles)   {
        this.mTableName = tableName;
        this.mTitles = Titles;
    }

    /**
     * Creates the list on first use, so a table made with the no-arg constructor can be filled
     * column by column.
     */
    public void addTitle(DataColumn title) {
        if (mTitles == null) {
            mTitles = new ArrayList<>();
        }
        mTitles.add(title);
    }

    /**
     * Example: table "T" with columns (_id, integer, primary key, autoincrement) and (name, text)
     * gives "CREATE TABLE IF NOT EXISTS T (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)".
     */
    public String getCreateTableCommand() {
        StringBuffer buffer = null;
        if (mTableName != null && !mTableName.equals("")
                && mTitles != null && mTitles.size() > 0)
        {
            buffer      =   new StringBuffer("CREATE TABLE IF NOT EXISTS ");
            buffer.append(mTableName);
            buffer.append(" (");
            for (int i = 0; i < mTitles.size(); i++) {
                buffer.append(mTitles.get(i).getName());
                buffer.append(" ");
                // The type text is upper-cased, so "text" and "TEXT" produce the same statement.
                buffer.append(mTitles.get(i).getType().toUpperCase());
                if (mTitles.get(i).getPrimaryKeyStatus()) {
                    buffer.append(" PRIMARY KEY");
                    if (mTitles.get(i).getAutoIncrementStatus()) {
                        buffer.append(" AUTOINCREMENT");
                    }
                }
                // The last column closes the parenthesis; all others are followed by a comma and a
                // space.
                if (i == (mTitles.size() - 1)) {
                    buffer.append(")");
                } else {
                    buffer.append(",");
                    buffer.append(" ");
                }
            }
        }
        return buffer.toString();
    }

    public String getTableName() {
        return mTableName;
    }

    public List<DataColumn> getTitles() {
        return mTitles;
    }

    public void setTableName(String tableName) {
        this.mTableName = tableName;
    }

    public void setTitles(List<DataColumn> Titles) {
        this.mTitles = Titles;
    }

    /**
     * The column is added as plain, with no primary-key or auto-increment flag.
     */
    public void addTitle(String name, String type) {
        if (mTitles == null) {
            mTitles = new ArrayList<>();
        }
        mTitles.add(new DataColumn(name, type));
    }
}
