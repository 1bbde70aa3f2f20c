/*
 * Declares an abstract class that has no fields or methods.
 */
package com.drateto.finance.sqlite.table;

public abstract class SQLiteTableEncrypt {
}
