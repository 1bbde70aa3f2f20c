/*
 * Base for column classes that inherit the BaseColumns names and map a Cursor to a typed list.
 */
package com.drateto.finance.sqlite.module;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;

public abstract class SimpleBaseColumn<T> implements BaseColumns {
    public abstract ArrayList<T> getDataByCursor(Cursor c);
}
