/*
 * Defines TB_CHARGE_INFO, which holds four fee and tax rates as text with no id column, and reads
 * a cursor over it into an InvestProductChargeInfo. CREATE_TABLE, INITIAL_INSERT_TABLE and the
 * constructor use the same four defaults, and the constructor writes them as strings into a static
 * ContentValues shared by all instances.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.drateto.finance.sqlite.record.InvestProductChargeInfo;

/**
 *  手續費資訊
 */
public class TB_CHARGE_INFO {

    public static final String DATABASE_NAME = "drateto.financedb";

    public static final String TABLE_NAME = "TB_CHARGE_INFO";
    public static final int VERSION = 1;

    // 通路優惠手續費/現股手續費之席次
    public static final int IDX_CHARGE = 0;
    public static final int IDX_CHARGE_DISCOUNT = 1;
    public static final int IDX_CHARGE_TRADE_RATE = 2;
    public static final int IDX_CHARGE_LOAN_RATE = 3;
    // 台灣證券交易手續費 0.001425
    public static final String COLUMN_CHARGE = "charge";
    // 通路優惠折數 10 --> 折扣為0
    public static final String COLUMN_CHARGE_DISCOUNT = "charge_discount";
    // 現股交易稅 0.003
    public static final String COLUMN_CHARGE_TRADE_RATE = "charge_trade_rate";
    // 借券費率 0.0008
    public static final String COLUMN_CHARGE_LOAN_RATE = "charge_loan_rate";


    // 手續費欄位須為0.001425
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO ("
            + COLUMN_CHARGE + " TEXT DEFAULT 0.001425,"
            + COLUMN_CHARGE_DISCOUNT + " TEXT DEFAULT 10,"
            + COLUMN_CHARGE_TRADE_RATE + " TEXT DEFAULT 0.003,"
            + COLUMN_CHARGE_LOAN_RATE + " TEXT DEFAULT 0.0008);";

    /**
     * Seeds one row with the same values as the column defaults; the numeric literals are stored
     * as text because the columns have TEXT affinity.
     */
    public static final String INITIAL_INSERT_TABLE = "INSERT INTO TB_CHARGE_INFO ("
            + COLUMN_CHARGE + ","
            + COLUMN_CHARGE_DISCOUNT + ","
            + COLUMN_CHARGE_TRADE_RATE + ","
            + COLUMN_CHARGE_LOAN_RATE + ") VALUES (0.001425,10,0.003,0.0008);";

    /**
     * Static and mutable: every constructor call rewrites the same four keys in this one shared
     * map.
     */
    public static ContentValues contentValues = new ContentValues();



    /**
     * Reads columns by position, so the cursor must list charge, discount, trade rate and loan
     * rate in CREATE_TABLE's order. A null or empty cursor returns the object as constructed. Each
     * row overwrites the same four fields, so with several rows the last row's values are
     * returned.
     */
    public static InvestProductChargeInfo getChargeInfoObject(Cursor cursor) {
        InvestProductChargeInfo mInfo = new InvestProductChargeInfo();
        if(cursor == null || cursor.getCount() == 0) {
            return mInfo;
        }

        if (!cursor.isFirst()) {
            cursor.moveToFirst();
        }

        int count = cursor.getCount();
        for (int idx = 0; idx < count; idx++) {
            // 通路優惠手續費_標準費率_證券/國內期貨/定期定額
            mInfo.setCharge(cursor.getString(IDX_CHARGE));
            // 通路優惠折數
            mInfo.setDiscount(cursor.getString(IDX_CHARGE_DISCOUNT));
            // 現股交易稅_標準費率
            mInfo.setTransactionTax(cursor.getString(IDX_CHARGE_TRADE_RATE));
            // 借券費費率_標準費率
            mInfo.setLoanTax(cursor.getString(IDX_CHARGE_LOAN_RATE));

            cursor.moveToNext();
        }

        return mInfo;
    }

    public TB_CHARGE_INFO(){
        contentValues.put(COLUMN_CHARGE, "0.001425");
        contentValues.put(COLUMN_CHARGE_DISCOUNT, "10");
        contentValues.put(COLUMN_CHARGE_TRADE_RATE, "0.003");
        contentValues.put(COLUMN_CHARGE_LOAN_RATE, "0.0008");

    }

}
