/*
 * Describes one column of a table definition: its name, type text, and whether it is a primary key
 * and auto-incremented. DataTable reads these fields to build its CREATE TABLE statement.
 */
package com.drateto.appwidget.sqlite.object;

public class DataColumn {
    private String mType;

    private String mName;

    private boolean mIsPrimaryKey;

    private boolean mIsAutoIncrement;

    /**
     * Plain column: neither primary key nor auto-increment.
     */
    public DataColumn(String name, String type) {
        this.mName = name;
        this.mType = type;

        this.mIsPrimaryKey = false;
        this.mIsAutoIncrement = false;
    }

    public DataColumn(String name, String type, boolean isPrimaryKey, boolean isAutoIncrement) {
        this.mName = name;
        this.mType = type;

        this.mIsPrimaryKey = isPrimaryKey;
        this.mIsAutoIncrement = isAutoIncrement;
    }

    public boolean getAutoIncrementStatus() {
        return mIsAutoIncrement;
    }

    public String getName() {
        return mName;
    }

    public boolean getPrimaryKeyStatus() {
        return mIsPrimaryKey;
    }

    public String getType() {
        return mType;
    }

    /**
     * DataTable writes AUTOINCREMENT only when the primary-key flag is also set, so this flag
     * alone has no effect there.
     */
    public void setAutoIncrementStatus(boolean isAutoIncrement) {
        this.mIsAutoIncrement = isAutoIncrement;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPrimaryKeyStatus(boolean isPrimaryKey) {
        this.mIsPrimaryKey = isPrimaryKey;
    }

    public void setType(String type) {
        this.mType = type;
    }
}
