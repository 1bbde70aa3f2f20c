/*
 * Stores and reads order-activity rows (ActiveReport) in one SQLite table behind a shared
 * SQLiteOpenHelper. Reads go through query, which builds each object with getRecord. Writes go
 * through the insertMultiple pair, update and insertRecords, which all map fields to the same
 * columns. Every public read or write opens the database and closes it before returning. open,
 * clear and encryptedUpdate manage the table's lifecycle, with a static isOpened flag shared by
 * all instances. The nested ActiveReport holds one row, maps action codes to ActionType, orders
 * rows by numeric time and produces encrypted copies or decrypts itself in place.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ActiveReportTable extends SQLiteTable {
  public static final String TABLE_NAME = "TB_ACTIVEREPORT";

  public static final String COLUMN_IDX = "idx";
  public static final String COLUMN_UID = "uid";
  public static final String COLUMN_BID = "branchid";
  public static final String COLUMN_ACCOUNT = "accountid";
  public static final String COLUMN_TIME = "time";
  public static final String COLUMN_ACTION = "action";
  public static final String COLUMN_BSMODE = "bsmode";
  public static final String COLUMN_TYPE = "type";
  public static final String COLUMN_ORDER_VOLUME = "ordervolume";
  public static final String COLUMN_BOOK_NO = "bookno";
  public static final String COLUMN_SERIAL = "serial";
  public static final String COLUMN_PRICE = "price";
  public static final String COLUMN_IDCODE = "idCode";
  public static final String COLUMN_VOLUMN = "volumn";
  public static final String COLUMN_ORDERTYPE = "orderType";
  public static final String COLUMN_TRANSACTION = "transactionType";

  /**
   * The "_id" key is separate from idx; idx is kept as TEXT and parsed back to int by getRecord.
   * Inserting a null into any NOT NULL column (uid, bsmode, bookno and others) violates the
   * schema, while time, action, price, orderType and transactionType may be null. The two volume
   * columns default to 0.
   */
  private static final String CREATE_TABLE =
      "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
          " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
          COLUMN_IDX + " TEXT NOT NULL, " +
          COLUMN_UID + " TEXT NOT NULL, " +
          COLUMN_BID + " TEXT NOT NULL, " +
          COLUMN_ACCOUNT + " TEXT NOT NULL, " +
          COLUMN_TIME + " TEXT , " +
          COLUMN_ACTION + " TEXT , " +
          COLUMN_BSMODE + " TEXT NOT NULL, " +
          COLUMN_TYPE + " TEXT NOT NULL, " +
          COLUMN_ORDER_VOLUME + " INTEGER DEFAULT 0, " +
          COLUMN_BOOK_NO + " TEXT NOT NULL, " +
          COLUMN_SERIAL + " TEXT NOT NULL, " +
          COLUMN_PRICE + " TEXT, " +
          COLUMN_IDCODE + " TEXT NOT NULL, " +
          COLUMN_VOLUMN + " INTEGER DEFAULT 0, " +
          COLUMN_ORDERTYPE + " TEXT, " +
          COLUMN_TRANSACTION + " TEXT );";


  /**
   * This flag is static, so one successful open() skips super.open() for every instance until
   * clear() resets it.
   */
  private static boolean isOpened;

  public ActiveReportTable(SQLiteOpenHelper dbHelper, String tag, int keepDataSize) {
    super(dbHelper, tag, keepDataSize);
  }

  /**
   * Selects all columns (null projection) and converts each row with getRecord. On any exception
   * the error is logged and the rows collected so far are returned, so callers get an empty or
   * partial list rather than an exception. The finally block closes both cursor and database, so
   * each call opens the database anew.
   */
  public List<DataCrypt> query(String selection, String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    queryBuilder.setTables(TABLE_NAME);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    List<DataCrypt> results = new ArrayList<>();
    try {
      db = helper.getReadableDatabase();
      cursor = queryBuilder.query(db, null, selection, selectionArgs, null, null, sortOrder);
      // moveToFirst returns false for an empty result, which leaves the list empty.
      if (cursor != null && cursor.moveToFirst()) {
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
          results.add(getRecord(cursor));
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      if (Logger.getDebug()) {
        Logger.debug("CustomListTable.query exception");
      }
      e.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
      if (db != null)
        db.close();
    }
    return results;
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  @Override
  public ActiveReport getRecord(Cursor cursor) {
    ActiveReport report = new ActiveReport();
    int i = cursor.getColumnIndex(COLUMN_UID);
    report.uid = cursor.getString(i);

    i = cursor.getColumnIndex(COLUMN_ACCOUNT);
    report.account = cursor.getString(i);

    i = cursor.getColumnIndex(COLUMN_BID);
    report.bid = cursor.getString(i);

    i = cursor.getColumnIndex(COLUMN_IDX);
    // For example, the stored text "12" becomes idx 12.
    report.idx = Integer.parseInt(cursor.getString(i));

    i = cursor.getColumnIndex(COLUMN_TIME);
    report.time = cursor.getString(i);

    i = cursor.getColumnIndex(COLUMN_ACTION);
    // Writers store "" for a null action, and instance("") returns null, so such a row reads back
    // with isDeal() true.
    report.action = ActiveReport.ActionType.instance(cursor.getString(i));

    i = cursor.getColumnIndex(COLUMN_BSMODE);
    report.bsMode = cursor.getString(i);

    i = cursor.getColumnIndex(COLUMN_TYPE);
    report.activeType = cursor.getString(i);

    i = cursor.getColumnIndex(COLUMN_ORDER_VOLUME);
    report.orderVolume = cursor.getInt(i);

    i = cursor.getColumnIndex(COLUMN_BOOK_NO);
    report.bookNo = cursor.getString(i);

    i = cursor.getColumnIndex(COLUMN_SERIAL);
    report.serialNo = cursor.getString(i);

    i = cursor.getColumnIndex(COLUMN_PRICE);
    report.price = cursor.getString(i);

    i = cursor.getColumnIndex(COLUMN_IDCODE);
    report.productCode = cursor.getString(i);

    i = cursor.getColumnIndex(COLUMN_VOLUMN);
    report.volume = cursor.getInt(i);

    i = cursor.getColumnIndex(COLUMN_ORDERTYPE);
    report.orderType = cursor.getString(i);

    i = cursor.getColumnIndex(COLUMN_TRANSACTION);
    report.transactionType = cursor.getString(i);

    return report;
  }

  /**
   * Stores every record under the given uid, account and bid instead of the record's own values.
   * Each element is cast to ActiveReport; any other type throws ClassCastException, which is
   * caught, returns false and rolls back the whole batch. A failure to open the database returns
   * false before any transaction begins.
   */
  public boolean insertMultiple(String uid, String account, String bid, List<DataCrypt> records) {
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
    } catch (Exception e) {
      if (Logger.getDebug()) {
        Logger.debug("ActiveReportTable.insertMultiple exception", e);
      }
      return false;
    }
    // Begins only after the database opened, so all rows of the batch commit together or not at
    // all.
    db.beginTransaction();
    try {
      for (int i = 0; i < records.size(); i++) {
        ActiveReport record = (ActiveReport) records.get(i);
        ContentValues values = new ContentValues();
        values.put(COLUMN_IDX, String.valueOf(record.idx));
        values.put(COLUMN_UID, uid);
        values.put(COLUMN_ACCOUNT, account);
        values.put(COLUMN_BID, bid);
        values.put(COLUMN_TIME, record.time);
        values.put(COLUMN_ACTION, (record.action == null) ? "" : record.action.getCode());
        values.put(COLUMN_BSMODE, record.bsMode);
        values.put(COLUMN_TYPE, record.activeType);
        values.put(COLUMN_ORDER_VOLUME, record.orderVolume);
        values.put(COLUMN_BOOK_NO, record.bookNo);
        values.put(COLUMN_SERIAL, record.serialNo);
        values.put(COLUMN_PRICE, record.price);
        values.put(COLUMN_IDCODE, record.productCode);
        values.put(COLUMN_VOLUMN, record.volume);
        values.put(COLUMN_ORDERTYPE, record.orderType);
        values.put(COLUMN_TRANSACTION, record.transactionType);
        // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so a row
        // missing a NOT NULL value is skipped while the rest still commit.
        db.insert(TABLE_NAME, null, values);
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      if (Logger.getDebug()) {
        Logger.debug("CustomListTable.insertMultiple exception");
      }
      e.printStackTrace();
      return false;
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; the database is
      // closed on both the success and failure paths.
      db.endTransaction();
      db.close();
    }
    return true;
  }

  /**
   * The arguments follow the placeholder order uid, bid, account, productCode, not the parameter
   * order. time is TEXT, so DESC sorts as text: "1000" comes before "0930".
   */
  public List<DataCrypt> query(String uid, String account, String bid, String productCode) {
    return query(COLUMN_UID + " = ? AND " + COLUMN_BID + " = ? " + " AND " + COLUMN_ACCOUNT +
        " = ? AND " + COLUMN_IDCODE + " = ? ", new String[] {
        uid, bid, account, productCode
    }, COLUMN_TIME + " DESC ");
  }

  /**
   * Same as the other insertMultiple, except uid, account and bid come from each record.
   */
  public boolean insertMultiple(List<DataCrypt> records) {
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
    } catch (Exception e) {
      if (Logger.getDebug()) {
        Logger.debug("ActiveReportTable.insertMultiple exception");
      }
      e.printStackTrace();
      return false;
    }
    db.beginTransaction();
    try {
      for (int i = 0; i < records.size(); i++) {
        ActiveReport record = (ActiveReport) records.get(i);
        ContentValues values = new ContentValues();
        values.put(COLUMN_IDX, String.valueOf(record.idx));
        values.put(COLUMN_UID, record.uid);
        values.put(COLUMN_ACCOUNT, record.account);
        values.put(COLUMN_BID, record.bid);
        values.put(COLUMN_TIME, record.time);
        values.put(COLUMN_ACTION, (record.action == null) ? "" : record.action.getCode());
        values.put(COLUMN_BSMODE, record.bsMode);
        values.put(COLUMN_TYPE, record.activeType);
        values.put(COLUMN_ORDER_VOLUME, record.orderVolume);
        values.put(COLUMN_BOOK_NO, record.bookNo);
        values.put(COLUMN_SERIAL, record.serialNo);
        values.put(COLUMN_PRICE, record.price);
        values.put(COLUMN_IDCODE, record.productCode);
        values.put(COLUMN_VOLUMN, record.volume);
        values.put(COLUMN_ORDERTYPE, record.orderType);
        values.put(COLUMN_TRANSACTION, record.transactionType);
        db.insert(TABLE_NAME, null, values);
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      if (Logger.getDebug()) {
        Logger.debug("CustomListTable.insertMultiple exception");
      }
      e.printStackTrace();
      return false;
    } finally {
      db.endTransaction();
      db.close();
    }
    return true;
  }

  /**
   * Matches rows only by idx, so every row with that idx is rewritten, whatever its uid, account
   * or bid; those three columns and idx are never changed. Returns true when at least one row
   * changed, and false when nothing matched or an exception occurred.
   */
  public boolean update(ActiveReport model) {
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put(COLUMN_TIME, model.time);
      values.put(COLUMN_ACTION, (model.action == null) ? "" : model.action.getCode());
      values.put(COLUMN_BSMODE, model.bsMode);
      values.put(COLUMN_TYPE, model.activeType);
      values.put(COLUMN_ORDER_VOLUME, model.orderVolume);
      values.put(COLUMN_BOOK_NO, model.bookNo);
      values.put(COLUMN_SERIAL, model.serialNo);
      values.put(COLUMN_PRICE, model.price);
      values.put(COLUMN_IDCODE, model.productCode);
      values.put(COLUMN_VOLUMN, model.volume);
      values.put(COLUMN_ORDERTYPE, model.orderType);
      values.put(COLUMN_TRANSACTION, model.transactionType);
      // idx is compared as text because the column is TEXT; idx 7 is matched as "7".
      int affectedRows =
          db.update(TABLE_NAME, values, COLUMN_IDX + " = ?", new String[] {
            String.valueOf(model.idx)
          });
      return (affectedRows > 0);
    } catch (Exception e) {
      if (Logger.getDebug()) {
        Logger.debug("CustomListTable.update exception");
      }
      e.printStackTrace();
    } finally {
      if (db != null)
        db.close();
    }
    return false;
  }

  /**
   * Deletes the rows and drops the table only when countRows reports more than zero rows; an empty
   * table is left in place. isOpened is reset in either case, so the next open() calls
   * super.open() again.
   */
  public void clear() {
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      int rows = countRows(db, TABLE_NAME);
      if (rows > 0) {
        String clause = null;
        String[] args = null;
        db.delete(TABLE_NAME, clause, args);
        // The drop removes the schema as well, so later reads and writes need the table to be
        // created again first.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
      }
      isOpened = false;
    } catch (Exception e) {
      if (Logger.getDebug()) {
        Logger.debug("ActiveReportTable.clear exception");
      }
      e.printStackTrace();
    } finally {
      if (db != null)
        db.close();
    }
  }

  @Override
  public boolean onCreate(SQLiteDatabase db) {
    if (Logger.getDebug()) {
      Logger.debug(tableName + " TABLE " + TABLE_NAME + " onCreate");
    }
    try {
      db.execSQL(CREATE_TABLE);
    } catch (Exception e) {
      if (Logger.getDebug()) {
        Logger.debug("CustomListTable.onCreate exception");
      }
      e.printStackTrace();
      return false;
    }

    return true;
  }

  @Override
  public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion
        + " newVersion=" + newVersion);
    return true;
  }

  @Override
  public boolean encryptedUpdate(SQLiteDatabase db) {
    int rowCount = countRows(db, TABLE_NAME);
    if (rowCount != -1) {
      convertTableDataEncrypt(db);
    } else {
      onCreate(db);
    }
    return true;
  }

  /**
   * A null model gives an empty ContentValues. Otherwise it produces the same column mapping as
   * insertMultiple(List), including the record's own uid, account and bid.
   */
  public ContentValues asContentValues(Object model) {
    ContentValues values = new ContentValues();
    if (model == null)
      return values;
    ActiveReport record = (ActiveReport) model;
    values = new ContentValues();
    values.put(COLUMN_IDX, String.valueOf(record.idx));
    values.put(COLUMN_UID, record.uid);
    values.put(COLUMN_ACCOUNT, record.account);
    values.put(COLUMN_BID, record.bid);
    values.put(COLUMN_TIME, record.time);
    values.put(COLUMN_ACTION, (record.action == null) ? "" : record.action.getCode());
    values.put(COLUMN_BSMODE, record.bsMode);
    values.put(COLUMN_TYPE, record.activeType);
    values.put(COLUMN_ORDER_VOLUME, record.orderVolume);
    values.put(COLUMN_BOOK_NO, record.bookNo);
    values.put(COLUMN_SERIAL, record.serialNo);
    values.put(COLUMN_PRICE, record.price);
    values.put(COLUMN_IDCODE, record.productCode);
    values.put(COLUMN_VOLUMN, record.volume);
    values.put(COLUMN_ORDERTYPE, record.orderType);
    values.put(COLUMN_TRANSACTION, record.transactionType);
    return values;
  }

  @Override
  protected long insertRecords(SQLiteDatabase db, List<?> records) {
    ActiveReport record;
    long id = -1;
    ContentValues values;
    for (int i = 0, count = records.size(); i < count; i++) {
      record = (ActiveReport) records.get(i);
      values = asContentValues(record);
      try {
        db.beginTransaction();
        id = db.insert(TABLE_NAME, null, values);
        db.setTransactionSuccessful();
      } catch (SQLException e) {
        if (Logger.getDebug()) {
          Logger.debug("TB_ACTIVEREPORT table insert encrypt data exception!");
        }
        e.printStackTrace();
      } finally {
        db.endTransaction();
      }
    }
    return id;
  }

  /**
   * With columnDiff 0 the table is dropped and recreated empty. Otherwise the old table is renamed
   * to TMP_TB_ACTIVEREPORT, a fresh table is created and the sixteen named columns are copied
   * across. The copy needs every one of those columns to exist in the old table, and "_id" values
   * are renumbered.
   */
  private void transferOldTableToNewTable(SQLiteDatabase db, int oldVersion, int newVersion,
      int columnDiff) {
    if (columnDiff == 0) {
      db.execSQL("DROP TABLE " + TABLE_NAME);
      onCreate(db);
    } else {
      final String COLUMNS = COLUMN_IDX + " , " + COLUMN_UID + " , " + COLUMN_BID + " , " +
          COLUMN_ACCOUNT + " , " + COLUMN_TIME + " , " + COLUMN_ACTION + " , " +
          COLUMN_BSMODE + " , " + COLUMN_TYPE + " , " + COLUMN_ORDER_VOLUME + " , " +
          COLUMN_BOOK_NO + " , " + COLUMN_SERIAL + " , " + COLUMN_PRICE + " , " +
          COLUMN_IDCODE + " , " + COLUMN_VOLUMN + " , " + COLUMN_ORDERTYPE + " , " +
          COLUMN_TRANSACTION + " ";
      db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + "TMP_" + TABLE_NAME);
      onCreate(db);
      // Columns are listed explicitly so the new "_id" AUTOINCREMENT values are generated instead
      // of copied.
      db.execSQL("INSERT INTO " + TABLE_NAME + "( " + COLUMNS + ") " + " SELECT " +
          COLUMNS + " FROM " + "TMP_" + TABLE_NAME);
      db.execSQL("DROP TABLE " + "TMP_" + TABLE_NAME);
    }
  }

  @Override
  public boolean open() {
    // The assignment stores super.open()'s result, so a failed open leaves the flag false and the
    // next call tries again.
    return (isOpened) ? true : (isOpened = super.open());
  }

  public static class ActiveReport implements DataCrypt<ActiveReport>,
      Comparable<ActiveReport> {
    /**
     * value fixes each constant's position for getCode, independent of declaration order.
     */
    public static enum ActionType {
      newOrder(0), AlterVolume(1), Delete(2), AlterPrice(3);
      private int value;

      private ActionType(int value) {
        this.value = value;
      }

      /**
       * Maps "I", "C", "D" and "E" to the four constants. Both null or empty input and any other
       * letter give null, which makes isDeal() true.
       */
      public static ActionType instance(String str) {
        if (TextUtils.isEmpty(str))
          return null;
        ActionType result = null;
        if (str.equals("I"))
          result = newOrder;
        else if (str.equals("C"))
          result = AlterVolume;
        else if (str.equals("D"))
          result = Delete;
        else if (str.equals("E"))
          result = AlterPrice;
        return result;
      }

      /**
       * Inverse of instance: for example, AlterPrice (3) gives "E". All four constants are
       * covered, so the "" default is not reached.
       */
      public String getCode() {
        String result = "";
        switch (value) {
          case 0:
            result = "I";
            break;
          case 1:
            result = "C";
            break;
          case 2:
            result = "D";
            break;
          case 3:
            result = "E";
            break;
        }
        return result;
      }
    }

    public String uid;
    public String account;
    public String bid;
    public int idx;
    public String time;
    public ActionType action; // 動作
    public String bsMode; // 買賣別
    public String activeType; // 委託類別
    public int orderVolume = 0; // 單量
    public String bookNo; // 帳簿號碼
    public String serialNo; // 委託序號
    public String price; // 單價
    public String productCode; // 商品代號
    public int volume = 0; // 委託成交口數
    public String transactionType = "";
    public String orderType = "";

    /**
     * Digit-only text is parsed as a number and anything else counts as 0: "093015" gives 93015,
     * while "09:30" gives 0. Digit strings beyond the int range make parseInt throw
     * NumberFormatException.
     */
    private int getTimeValue(String str) {
      return TextUtils.isEmpty(str) ? 0 :
          (TextUtils.isDigitsOnly(str)) ? Integer.parseInt(str) : 0;
    }

    public boolean isAlterPrice() {
      return action != null && action == ActionType.AlterPrice;
    }

    public boolean isAlterVolume() {
      return action != null && action == ActionType.AlterVolume;
    }

    public boolean isCancel() {
      return action != null && action == ActionType.Delete;
    }

    /**
     * A deal is any report without an action, including rows stored with an empty or unrecognised
     * action code.
     */
    public boolean isDeal() {
      return action == null;
    }

    public boolean isNewOrder() {
      return action != null && action == ActionType.newOrder;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append(idx).append("|>").append("F").append(time).append("|>").append("A")
              .append((action == null) ? "" : action.getCode()).append("|>").append("B")
              .append(bsMode).append("|>").append("C").append(activeType).append("|>")
              .append("I").append(orderVolume).append("|>").append("N").append(bookNo)
              .append("|>").append("O").append(serialNo).append("|>").append("P")
              .append(price).append("|>").append("S").append(productCode)
              .append("|>").append("V").append(volume).append("|>").append("M")
              .append(orderType).append("|>").append("T").append(transactionType)
              .append("|>");
      return sb.toString();
    }

    @Override
    public int compareTo(ActiveReport another) {
      return getTimeValue(time) - getTimeValue(another.time);
    }

    @Override
    public ActiveReport decrypt() {

      uid = CryptUtil.decryptString(uid);
      account = CryptUtil.decString(account);
      bid = CryptUtil.decString(bid);

      bsMode = CryptUtil.decString(bsMode);
      activeType = CryptUtil.decString(activeType);
      bookNo = CryptUtil.decString(bookNo);
      serialNo = CryptUtil.decString(serialNo);
      price = CryptUtil.decString(price);
      productCode = CryptUtil.decString(productCode);
      time = CryptUtil.decString(time);
      orderType = CryptUtil.decString(orderType);
      transactionType = CryptUtil.decString(transactionType);
      return this;
    }

    @Override
    public ActiveReport encrypt() {
      ActiveReport model = new ActiveReport();

      model.uid = CryptUtil.encString(uid);
      model.account = CryptUtil.encString(account);
      model.bid = CryptUtil.encString(bid);
      model.idx = idx; // 整數先不轉
      model.time = CryptUtil.encString(time);
      model.action = action;
      model.bsMode = CryptUtil.encString(bsMode);
      model.activeType = CryptUtil.encString(activeType);

      model.orderVolume = orderVolume; // 整數先不轉
      model.bookNo = CryptUtil.encString(bookNo);
      model.serialNo = CryptUtil.encString(serialNo);
      model.price = CryptUtil.encString(price);
      model.productCode = CryptUtil.encString(productCode);
      model.volume = volume; // 整數先不轉

      model.orderType = CryptUtil.encString(orderType);
      model.transactionType = CryptUtil.encString(transactionType);

      return model;
    }
  }
}
