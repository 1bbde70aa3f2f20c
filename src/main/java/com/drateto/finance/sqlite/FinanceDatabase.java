/*
 * Wraps one versioned SQLite database file that holds ten tables, and gives the rest of the app
 * typed read and write calls on them. The table names are fixed strings. createTable maps each
 * name to its table class, and onCreate, onUpgrade, request and encryptAllTable walk the same set
 * of names. Most public methods follow one path: look up the table by name with findTable, cast it
 * and open it, encrypt the record or the selection arguments through CryptUtil, call the table,
 * then decrypt any result rows with decryptResultGroup. Reads of the CUSTOM_INFO_V2 list go first
 * to the shared FinanceDatabaseCache singleton. Writes that succeed refresh that cache, either for
 * the affected rows through updateCache or by a full reload through setupCustomListCache. A
 * missing table or a failed open gives false, null, 0 or an empty list, depending on the method,
 * rather than an exception.
 */
package com.drateto.finance.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.module.DatabaseMediator;
import com.drateto.finance.sqlite.module.ISQLiteHelper;
import com.drateto.finance.sqlite.record.CustomListGroupData;
import com.drateto.finance.sqlite.record.CustomListGroupRecordV2;
import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.finance.sqlite.record.STKTTSRecord;
import com.drateto.finance.sqlite.record.TBChargeRecord;
import com.drateto.finance.sqlite.record.TBStockProfit;
import com.drateto.finance.sqlite.record.WidgetInfo;
import com.drateto.finance.sqlite.table.ActiveReportTable;
import com.drateto.finance.sqlite.table.CustomListTable;
import com.drateto.finance.sqlite.table.CustomlistTableV2;
import com.drateto.finance.sqlite.table.NoteTable;
import com.drateto.finance.sqlite.table.SQLiteTable;
import com.drateto.finance.sqlite.table.ServerIPListTable;
import com.drateto.finance.sqlite.table.StockTTSTable;
import com.drateto.finance.sqlite.table.TBChargeTable;
import com.drateto.finance.sqlite.table.TBStockProfitTable;
import com.drateto.finance.sqlite.table.TouchTable;
import com.drateto.finance.sqlite.table.WidgetTable;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.FinanceDatabaseCache;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.util.StorageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FinanceDatabase extends SQLiteHelperImpl {

    /**
     * Passed to the superclass and to every table built in createTable, so all ten tables are
     * constructed against the same schema version number.
     */
    public static final int DATABASE_VERSION = 10;

    /**
     * File name of the database, also handed to each table constructor in createTable.
     */
    public static final String DATABASE_NAME = "drateto.financedb";

    /**
     * The superclass keeps the context, and onUpgrade later reads it as this.context to decide
     * whether to send the upgrade-complete callback.
     */
    public FinanceDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (Logger.getDebug()) {
            if (Logger.getDebug()) {
                Logger.debug("===========> FinanceDatabase onCreate() <============");
            }
        }

        // The names here must match the string branches in createTable, and the same set appears
        // in onUpgrade, request and encryptAllTable. A table added to one of these lists but not
        // the others is skipped in the lifecycle steps that miss it.
        createAndInitTable(db, "TB_CUSTOM_LIST");
        createAndInitTable(db, "TB_STOCK_TTS");
        createAndInitTable(db, "TB_CHARGE_INFO");
        createAndInitTable(db, "TB_STOCK_PROFIT");
        createAndInitTable(db, "WIDGET");
        createAndInitTable(db, "TB_SERVERIP_LIST");
        createAndInitTable(db, "NOTE_INFO");
        createAndInitTable(db, "CUSTOM_INFO_V2");
        createAndInitTable(db, "TOUCH_INFO");
        createAndInitTable(db, "TB_ACTIVEREPORT");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Logger.getDebug()) {
            Logger.debug("===========> FinanceDatabase onUpgrade() <============");
        }

        // Each table is upgraded on its own with the same old and new version numbers, one after
        // another in this fixed order.
        upgradeExistingTable(db, "TB_CUSTOM_LIST", oldVersion, newVersion);
        upgradeExistingTable(db, "TB_STOCK_TTS", oldVersion, newVersion);
        upgradeExistingTable(db, "TB_CHARGE_INFO", oldVersion, newVersion);
        upgradeExistingTable(db, "TB_STOCK_PROFIT", oldVersion, newVersion);
        upgradeExistingTable(db, "WIDGET", oldVersion, newVersion);
        upgradeExistingTable(db, "TB_SERVERIP_LIST", oldVersion, newVersion);
        upgradeExistingTable(db, "NOTE_INFO", oldVersion, newVersion);
        upgradeExistingTable(db, "CUSTOM_INFO_V2", oldVersion, newVersion);
        upgradeExistingTable(db, "TOUCH_INFO", oldVersion, newVersion);
        upgradeExistingTable(db, "TB_ACTIVEREPORT", oldVersion, newVersion);

        // The mediator is told only after every table has been upgraded, so its callback sees the
        // new schema. Contexts that do not implement DatabaseMediator get no notification.
        if(this.context instanceof DatabaseMediator){
            DatabaseMediator mediator = (DatabaseMediator) context;
            mediator.onDatabaseUpgradeComplete(this, db, oldVersion, newVersion);
        }
    }

    @Override
    public SQLiteTable createTable(String tableName) {
        // Names are matched case-sensitively with equals. A null tableName throws
        // NullPointerException at this first comparison.
        if (tableName.equals("TB_CUSTOM_LIST")) {
            return new CustomListTable(this, DATABASE_NAME, DATABASE_VERSION);
        } else if (tableName.equals("TB_STOCK_TTS")) {
            return new StockTTSTable(this, DATABASE_NAME, DATABASE_VERSION);
        } else if (tableName.equals("TB_CHARGE_INFO")) {
            return new TBChargeTable(this, DATABASE_NAME, DATABASE_VERSION);
        } else if (tableName.equals("TB_STOCK_PROFIT")) {
            return new TBStockProfitTable(this, DATABASE_NAME, DATABASE_VERSION);
        } else if (tableName.equals("WIDGET")) {
            return new WidgetTable(this, DATABASE_NAME, DATABASE_VERSION);
        } else if (tableName.equals("TB_SERVERIP_LIST")) {
            return new ServerIPListTable(this, DATABASE_NAME, DATABASE_VERSION);
        } else if (tableName.equals("NOTE_INFO")) {
            return new NoteTable(this, DATABASE_NAME, DATABASE_VERSION);
        } else if (tableName.equals("CUSTOM_INFO_V2")) {
            return new CustomlistTableV2(this, DATABASE_NAME, DATABASE_VERSION);
        } else if (tableName.equals("TB_ACTIVEREPORT")) {
            return new ActiveReportTable(this, DATABASE_NAME, DATABASE_VERSION);
        } else if (tableName.equals("TOUCH_INFO")) {
            return new TouchTable(this, DATABASE_NAME, DATABASE_VERSION);
        } else {
            // Any name not listed above yields null rather than an exception.
            return null;
        }
    }

    @Override
    public ISQLiteHelper request() {
        // Requests each of the ten tables by name in turn.
        request("TB_CUSTOM_LIST");
        request("TB_STOCK_TTS");
        request("TB_CHARGE_INFO");
        request("TB_STOCK_PROFIT");
        request("WIDGET");
        request("TB_SERVERIP_LIST");
        request("NOTE_INFO");
        request("CUSTOM_INFO_V2");
        request("TB_ACTIVEREPORT");
        request("TOUCH_INFO");

        // Returning the helper itself lets a caller chain a further call on the same object after
        // requesting the tables.
        return this;
    }

    @Override
    public void encryptAllTable(SQLiteDatabase db, int upgradeVersion) {
        // Runs encryptExistingTable over the same ten table names, one after another in this
        // order.
        encryptExistingTable(db, "TB_CUSTOM_LIST");
        encryptExistingTable(db, "TB_STOCK_TTS");
        encryptExistingTable(db, "TB_CHARGE_INFO");
        encryptExistingTable(db, "TB_STOCK_PROFIT");
        encryptExistingTable(db, "WIDGET");
        encryptExistingTable(db, "TB_SERVERIP_LIST");
        encryptExistingTable(db, "NOTE_INFO");
        encryptExistingTable(db, "CUSTOM_INFO_V2");
        encryptExistingTable(db, "TOUCH_INFO");
        encryptExistingTable(db, "TB_ACTIVEREPORT");
    }

    public boolean addWidget(int appWidgetId, WidgetInfo info) {
        // findTable hands back a general table type. The cast relies on "WIDGET" being mapped to
        // WidgetTable, as createTable does, and every accessor below makes the same kind of cast
        // for its own table name.
        WidgetTable table = (WidgetTable) findTable("WIDGET");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        // The widget info is encrypted before the insert, so the table receives the encrypted form
        // of the record keyed by the widget id.
        return table.insert(appWidgetId, info.encrypt());
    }

    /**
     * Gives the caller no signal when the table is missing or cannot be opened; the delete is
     * simply not attempted.
     */
    public void removeWidget(int appWidgetId) {
        WidgetTable table = (WidgetTable) findTable("WIDGET");
        if (table == null)
            return;
        if (!table.open())
            return;
        table.delete(appWidgetId);
    }

    public boolean findWidget(int appWidgetId) {
        WidgetTable table = (WidgetTable) findTable("WIDGET");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        return table.findId(appWidgetId);
    }

    /**
     * A missing or unopened table returns 0, which a caller cannot tell apart from a table that
     * holds no widgets.
     */
    public int getWidgetCount() {
        WidgetTable table = (WidgetTable) findTable("WIDGET");
        if (table == null)
            return 0;
        if (!table.open())
            return 0;
        return table.getCount();
    }

    /**
     * Returns the Id column of each row that queryIds yields for ignoreId. It gives null when the
     * table is missing, the open fails, the cursor is null or any exception is thrown, and an
     * empty array when the cursor has no rows.
     */
    public int[] getWidgetIds(int ignoreId) {
        WidgetTable table = (WidgetTable) findTable("WIDGET");
        if (table == null)
            return null;
        if (!table.open())
            return null;
        SQLiteDatabase db = null;
        Cursor c = null;
        int[] ids = null;

        try {
            // This method opens its own readable handle and closes it in the finally block, rather
            // than going through the table object.
            db = getReadableDatabase();
            c = table.queryIds(db, ignoreId);
            if (c != null) {
                int count = c.getCount();
                // Android returns -1 from getColumnIndex when the column is absent, and a read at
                // -1 throws, which the catch below turns into a null result.
                int idIndex = c.getColumnIndex("Id");
                ids = new int[count];
                // Each pass reads the row at the cursor's current position before advancing. With
                // a count of 3 this gives three reads and three moveToNext calls, so the first
                // read uses whatever position queryIds leaves the cursor at.
                for (int i = 0; i < count; ++i) {
                    ids[i] = c.getInt(idIndex);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any ids read so far are thrown away on an exception. The finally block still runs
            // and closes the cursor and the database.
            return null;
        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }

        return ids;
    }

    public WidgetInfo getWidgetInfo(int appWidgetId) {
        WidgetTable table = (WidgetTable) findTable("WIDGET");
        if (table == null)
            return null;
        if (!table.open())
            return null;
        // The row from queryInfo is decrypted before it is returned, so callers receive the
        // plaintext WidgetInfo.
        return table.queryInfo(appWidgetId).decrypt();
    }

    /**
     * The record is encrypted before insert. The boolean result is whatever the table's insert
     * reports.
     */
    public boolean saveOrUpdateTBCharge(TBChargeRecord record) {
        TBChargeTable table = (TBChargeTable) findTable("TB_CHARGE_INFO");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        return table.insert(record.encrypt());
    }

    public boolean saveOrUpdateTBChargeByTransaction(ArrayList<DataCrypt> records) {
        TBChargeTable table = (TBChargeTable) findTable("TB_CHARGE_INFO");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        // The whole list goes through encryptResultGroup and is written in one insertMultiple call
        // instead of one insert per record.
        return table.insertMultiple(encryptResultGroup(records));
    }

    /**
     * delete is overloaded on the record type: TBChargeRecord, STKTTSRecord, TBStockProfit and
     * NoteRecord each reach a different table. The compile-time type of the argument picks the
     * overload.
     */
    public boolean delete(TBChargeRecord record) {
        TBChargeTable table = (TBChargeTable) findTable("TB_CHARGE_INFO");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        return table.delete(record.encrypt());
    }

    /**
     * Shared query for the V2 custom list. Callers pass selection arguments already run through
     * CryptUtil, because they are compared with the values written from encrypted records. The
     * result rows are decrypted before return, and a missing or unopened table gives null.
     */
    private ArrayList<DataCrypt> selectCustomList(String selection, String[] selectionArgs, String groupBy, String orderBy) {
        CustomlistTableV2 table = (CustomlistTableV2) findTable("CUSTOM_INFO_V2");
        if (table == null) {
            return null;
        } else if (!table.open()) {
            return null;
        }

        ArrayList<DataCrypt> cursor = table.query(selection, selectionArgs, groupBy, orderBy);
        return decryptResultGroup(cursor);
    }

    /**
     * On a cache hit the cached list is returned with no database access. On a miss the whole
     * table is read and handed to the cache, including a null result, and that result is returned.
     */
    public ArrayList<DataCrypt> findCustomListByAllV2() {
        if (FinanceDatabaseCache.getInstance().hasCache()) {
            return FinanceDatabaseCache.getInstance().getCustomListCache();
        } else {
            ArrayList<DataCrypt> list = selectCustomList(null, null, null, null);
            FinanceDatabaseCache.getInstance().updateCustomListCache(list);
            return list;
        }
    }

    /**
     * Pattern shared by the cached lookups below. The cache is asked only when it already holds
     * data, and a null or empty answer from it falls through to a database query. For example,
     * with a cache loaded but no row for the given code, the cache returns empty, the table is
     * queried, and then the whole table is reloaded into the cache, so a miss costs two queries.
     */
    public ArrayList<DataCrypt> findCustomListByGroupAndCodeV2(String pid, String uid, String groupId, String code) {
        if (FinanceDatabaseCache.getInstance().hasCache()) {
            ArrayList<DataCrypt> list = FinanceDatabaseCache.getInstance().findCustomListByCode(pid, uid, groupId, code);
            if (list != null && !list.isEmpty()) {
                return list;
            }
        }
        ArrayList<DataCrypt> list = selectCustomList(
                "product_id = ? AND user_id = ? AND group_id = ? AND stk_code = ?",
                new String[]{ CryptUtil.encString(pid), CryptUtil.encString(uid),
                        CryptUtil.encString(groupId), CryptUtil.encString(code) },
                null, null);

        // The reload runs whether or not the query found rows, so the cache reflects the full
        // table after any miss.
        setupCustomListCache();
        return list;
    }

    public ArrayList<DataCrypt> findCustomListByGroupAndNameV2(String pid, String uid, String groupId, String name) {
        if (FinanceDatabaseCache.getInstance().hasCache()) {
            ArrayList<DataCrypt> list = FinanceDatabaseCache.getInstance().findCustomListByStkName(pid, uid, groupId, name);
            if (list != null && !list.isEmpty()) {
                return list;
            }
        }
        ArrayList<DataCrypt> list = selectCustomList(
                "product_id = ? AND user_id = ? AND group_id = ? AND stk_name = ?",
                new String[]{ CryptUtil.encString(pid), CryptUtil.encString(uid),
                        CryptUtil.encString(groupId), CryptUtil.encString(name) },
                null, null);

        setupCustomListCache();
        return list;
    }

    public ArrayList<DataCrypt> findCustomListByGroupV2(String pid, String uid, String groupId) {
        if (FinanceDatabaseCache.getInstance().hasCache()) {
            // Looks in the cache for entries matching the product, the user and the group, all in
            // plaintext. Only the database path uses encrypted arguments.
            ArrayList<DataCrypt> list = FinanceDatabaseCache.getInstance().findCustomList(pid, uid, groupId);
            if (list != null && !list.isEmpty()) {
                return list;
            }
        }
        ArrayList<DataCrypt> list = selectCustomList(
                "product_id = ? AND user_id = ? AND group_id = ? ",
                encryptStringArgs(new String[]{ pid, uid, groupId }),
                null,
                null);

        setupCustomListCache();
        return list;
    }

    public ArrayList<DataCrypt> findCustomListByCodeV2(String pid, String uid, String stkCode) {
        if (FinanceDatabaseCache.getInstance().hasCache()) {
            ArrayList<DataCrypt> list = FinanceDatabaseCache.getInstance().findCustomListByCode(pid, uid, stkCode);
            if (list != null && !list.isEmpty()) {
                return list;
            }
        }
        ArrayList<DataCrypt> list = selectCustomList(
                "product_id = ? AND user_id = ? AND stk_code = ? ",
                encryptStringArgs(new String[]{ pid, uid, stkCode }),
                null, null);

        setupCustomListCache();
        return list;
    }

    public ArrayList<DataCrypt> findCustomListByProductAndUserIdV2(String pid, String uid) {
        if (FinanceDatabaseCache.getInstance().hasCache()) {
            ArrayList<DataCrypt> list = FinanceDatabaseCache.getInstance().findCustomList(pid, uid);
            if (list != null && !list.isEmpty()) {
                return list;
            }
        }
        ArrayList<DataCrypt> list = selectCustomList(
                "product_id = ? AND user_id = ?",
                encryptStringArgs(new String[]{ pid, uid }),
                null, "product_id ASC, user_id ASC, group_id ASC, _id ASC");

        setupCustomListCache();
        return list;
    }

    /**
     * Reads every row of CUSTOM_INFO_V2 and replaces the cache contents with the result. It is
     * public, and the batch writes and syncs below call it after they change the table.
     */
    public void setupCustomListCache() {
        ArrayList<DataCrypt> list = selectCustomList(null, null, null, null);
        FinanceDatabaseCache.getInstance().updateCustomListCache(list);
    }

    /**
     * Refreshes only the cache entries for one record. It re-reads the rows that match the
     * record's product, user, group and stock code and passes them to the cache's update, which is
     * cheaper than the full reload used after batch writes.
     */
    private void updateCache(CustomListGroupRecordV2 record) {
        ArrayList<DataCrypt> list = selectCustomList(
                "product_id = ? AND user_id = ? AND group_id = ? AND stk_code = ?",
                        encryptStringArgs(new String[]{ record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode() }),
                null, null);

        FinanceDatabaseCache.getInstance().update(list);
    }

    public boolean deleteStkByGroupV2(String pid, String uid, String groupId) {
        CustomlistTableV2 table = (CustomlistTableV2) findTable("CUSTOM_INFO_V2");
        if (table == null) {
            return false;
        } else if (!table.open()) {
            return false;
        } else {
            // The table receives encrypted ids, while the cache removal below uses the plaintext
            // ids the caller passed.
            boolean status = table.deleteByGroupId(
                    CryptUtil.encString(pid),
                    CryptUtil.encString(uid),
                    CryptUtil.encString(groupId)
            );

            // The cache is changed only when the table reports success, so a failed delete leaves
            // the cache as it was.
            if (status) {
                FinanceDatabaseCache.getInstance().remove(pid, uid, groupId);
            }

            return status;
        }
    }

    public boolean deleteStkByProductIdAndUserIdV2(String pid, String uid) {
        CustomlistTableV2 table = (CustomlistTableV2) findTable("CUSTOM_INFO_V2");
        if (table == null) {
            return false;
        } else if (!table.open()) {
            return false;
        } else {
            // Deletes every row for this product and user. The cache entries for the same pair are
            // dropped only when this returns true.
            boolean status = table.deleteStkByProductIdAndUserId(
                    CryptUtil.encString(pid),
                    CryptUtil.encString(uid)
            );

            if (status) {
                FinanceDatabaseCache.getInstance().remove(pid, uid);
            }

            return status;
        }
    }

    public boolean deleteStkV2(CustomListGroupRecordV2 record) {
        CustomlistTableV2 table = (CustomlistTableV2) findTable("CUSTOM_INFO_V2");
        if (table == null) {
            return false;
        } else if (!table.open()) {
            return false;
        } else {
            // The encrypted form of the record is used to find the row. The cache removal takes
            // the caller's record object.
            boolean status = table.delete(record.encrypt());
            if (status) {
                FinanceDatabaseCache.getInstance().remove(record);
            }

            return status;
        }
    }

    public boolean deleteStkByTransaction(ArrayList<DataCrypt> list) {
        CustomlistTableV2 table = (CustomlistTableV2) findTable("CUSTOM_INFO_V2");
        if (table == null)
            return false;
        if (!table.open()) {
            return false;
        } else {
            // The table gets the encrypted copy of the list, while the cache removes entries using
            // the original list passed in.
            boolean status = table.deleteMultiple(encryptResultGroup(list));
            if (status) {
                FinanceDatabaseCache.getInstance().removeMulti(list);
            }
            return status;
        }
    }

    /**
     * Writes to the older TB_CUSTOM_LIST table, not CUSTOM_INFO_V2, and makes no change to the
     * cache.
     */
    public boolean insertCustomListGroupWithTransaction(ArrayList<DataCrypt> records) {
        CustomListTable table = (CustomListTable) findTable("TB_CUSTOM_LIST");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        return table.insertMultiple(encryptResultGroup(records));
    }

    public boolean saveOrUpdateCustomListTTSV2(CustomListGroupRecordV2 record) {
        CustomlistTableV2 table = (CustomlistTableV2) findTable("CUSTOM_INFO_V2");
        if (table == null)
            return false;
        if (!table.open())
            return false;

        // updateTTS returns a row count. Above 0 the cache is refreshed for the record. At 0
        // nothing changed, yet the method still returns true. A negative count returns false. For
        // example, a count of 0 means true is returned with no cache update.
        int count = table.updateTTS(record.encrypt());
        if (count > 0) {
            updateCache(record);
        }
        return count >= 0;
    }

    public boolean saveOrUpdateCustomListTTSByTransactionV2(ArrayList<DataCrypt> records) {
        CustomlistTableV2 table = (CustomlistTableV2) findTable("CUSTOM_INFO_V2");
        if (table == null)
            return false;
        if (!table.open())
            return false;

        // A batch update refreshes the cache by reloading the whole table, not row by row, and
        // does so only when the table reports success.
        boolean status = table.updateTTSMultiple(encryptResultGroup(records));
        if (status) {
            setupCustomListCache();
        }
        return status;
    }

    public boolean saveOrUpdateCustomListInfoV2(CustomListGroupRecordV2 record) {
        CustomlistTableV2 table = (CustomlistTableV2) findTable("CUSTOM_INFO_V2");
        if (table == null)
            return false;
        if (!table.open())
            return false;

        // Same count rule as the TTS update: more than 0 refreshes the record's cache rows, 0
        // returns true untouched, and below 0 returns false.
        int status = table.updateInfo(record.encrypt());
        if (status > 0) {
            updateCache(record);
        }

        return status >= 0 ? true : false;
    }

    public boolean saveOrUpdateCustomListInfoByTransactionV2(ArrayList<DataCrypt> records) {
        CustomlistTableV2 table = (CustomlistTableV2) findTable("CUSTOM_INFO_V2");
        if (table == null)
            return false;
        if (!table.open())
            return false;

        // On success the full table is reloaded into the cache.
        boolean status = table.updateInfoMultiple(encryptResultGroup(records));
        if (status) {
            setupCustomListCache();
        }
        return status;
    }

    public boolean saveOrUpdateCustomListNameV2(CustomListGroupRecordV2 record) {
        CustomlistTableV2 table = (CustomlistTableV2) findTable("CUSTOM_INFO_V2");
        if (table == null)
            return false;
        if (!table.open())
            return false;

        // Name update with the same count rule. A count of 2, for example, refreshes the cache for
        // the record's product, user, group and code, and returns true.
        int status = table.updateName(record.encrypt());
        if (status > 0) {
            updateCache(record);
        }

        return status >= 0 ? true : false;
    }

    public boolean saveOrUpdateCustomListNameByTransactionV2(ArrayList<DataCrypt> records) {
        CustomlistTableV2 table = (CustomlistTableV2) findTable("CUSTOM_INFO_V2");
        if (table == null)
            return false;
        if (!table.open())
            return false;

        // On success the cache is reloaded in full. On failure it is left as it was.
        boolean status = table.updateNameMultiple(encryptResultGroup(records));
        if (status) {
            setupCustomListCache();
        }

        return status;
    }

    public boolean saveOrUpdateCustomListV2(CustomListGroupRecordV2 record) {
        CustomlistTableV2 table = (CustomlistTableV2) findTable("CUSTOM_INFO_V2");
        if (table == null) {
            return false;
        }
        if (!table.open()) {
            return false;
        } else {
            // A single insert refreshes only the rows matching this record, through updateCache.
            boolean status = table.insert(record.encrypt());
            if (status) {
                updateCache(record);
            }
            return status;
        }
    }

    public boolean saveOrUpdateCustomListByTransactionV2(ArrayList<DataCrypt> records) {
        CustomlistTableV2 table = (CustomlistTableV2) findTable("CUSTOM_INFO_V2");
        if (table == null)
            return false;
        if (!table.open()) {
            return false;
        } else {
            // A batch insert reloads the whole cache on success.
            boolean status = table.insertMultiple(encryptResultGroup(records));
            if (status) {
                setupCustomListCache();
            }
            return status;
        }
    }

    public boolean syncCustomListV2(CustomListGroupRecordV2 record) {
        CustomlistTableV2 table = (CustomlistTableV2) findTable("CUSTOM_INFO_V2");
        if (table == null)
            return false;
        if (!table.open()) {
            return false;
        } else {
            // The cache is reloaded after the sync, so cached lookups see the synced rows.
            boolean status = table.deleteBeforeInsert(record.encrypt());
            // This reload runs even when deleteBeforeInsert returns false, so the cache always
            // ends up mirroring whatever the table now holds.
            setupCustomListCache();
            return status;
        }
    }

    public boolean syncCustomListByTransactionV2(ArrayList<DataCrypt> records, String productId, String userId) {
        CustomlistTableV2 table = (CustomlistTableV2) findTable("CUSTOM_INFO_V2");
        if (table == null)
            return false;
        if (!table.open()) {
            return false;
        } else {
            // The sync is scoped to one product and user. Both ids are encrypted to match the
            // stored rows, and the records are encrypted as a group.
            boolean status = table.deleteBeforeInsertMultiple(
                    encryptResultGroup(records),
                    CryptUtil.encString(productId),
                    CryptUtil.encString(userId)
            );

            // As in the single-record sync, the cache is reloaded whatever the returned status.
            setupCustomListCache();
            return status;
        }
    }

    public boolean saveOrUpdateSTKTTS(STKTTSRecord record) {
        StockTTSTable table = (StockTTSTable) findTable("TB_STOCK_TTS");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        // The STKTTS record is encrypted and inserted. There is no cache for this table.
        return table.insert(record.encrypt());
    }

    public ArrayList<DataCrypt> findSTKTTSByGroup(String pid, String groupId) {
        StockTTSTable table = (StockTTSTable) findTable("TB_STOCK_TTS");
        if (table == null)
            return null;
        if (!table.open())
            return null;
        // The column names here are pid and groupId. Both arguments are encrypted before they are
        // bound.
        ArrayList<DataCrypt> cursor = table.query("pid = ? AND groupId = ?",
                encryptStringArgs(new String[]{pid, groupId}));
        return decryptResultGroup(cursor);
    }

    public ArrayList<DataCrypt> findSTKTTSByPId(String pid) {
        StockTTSTable table = (StockTTSTable) findTable("TB_STOCK_TTS");
        if (table == null)
            return null;
        if (!table.open())
            return null;
        // Filters on pid alone. The decrypted rows are returned, or null if the table is missing
        // or cannot be opened.
        ArrayList<DataCrypt> cursor = table.query("pid = ?",
                new String [] { CryptUtil.encString(pid) } );
        return decryptResultGroup(cursor);
    }

    public boolean saveOrUpdateSTKTTSByTransaction(ArrayList<DataCrypt> records) {
        StockTTSTable table = (StockTTSTable) findTable("TB_STOCK_TTS");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        return table.insertMultiple(encryptResultGroup(records));
    }

    public boolean saveSTKTTSByGroup(String pid, String groupId, ArrayList<DataCrypt> records) {
        StockTTSTable table = (StockTTSTable) findTable("TB_STOCK_TTS");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        // The product and group ids are encrypted separately from the records, and all three are
        // passed to the table's group insert.
        return table.insertMultipleByGroup(CryptUtil.encString(pid), CryptUtil.encString(groupId), encryptResultGroup(records));
    }

    public boolean delete(STKTTSRecord record) {
        StockTTSTable table = (StockTTSTable) findTable("TB_STOCK_TTS");
        if (table == null)
            return false;
        if (!table.open())
            return false;

        return table.delete(record.encrypt());
    }

    public ArrayList<DataCrypt> findTBChargeByAll() {
        TBChargeTable table = (TBChargeTable) findTable("TB_CHARGE_INFO");
        if (table == null)
            return null;
        if (!table.open())
            return null;
        // Null selection and arguments ask the table for all rows, which are then decrypted.
        ArrayList<DataCrypt> cursor = table.query(null, null);
        return decryptResultGroup(cursor);
    }

    public ArrayList<DataCrypt> findTBStockProfitByAll() {
        TBStockProfitTable table = (TBStockProfitTable) findTable("TB_STOCK_PROFIT");
        if (table == null)
            return null;
        if (!table.open())
            return null;
        // All stock-profit rows, decrypted. A missing or unopened table gives null rather than an
        // empty list.
        ArrayList<DataCrypt> cursor = table.query(null, null);
        return decryptResultGroup(cursor);
    }

    public boolean saveOrUpdateStockProfit(TBStockProfit stockProfit, boolean nullSell) {
        TBStockProfitTable table = (TBStockProfitTable) findTable("TB_STOCK_PROFIT");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        // nullSell is passed through to the table's insert unchanged, next to the encrypted
        // record.
        return table.insert(stockProfit.encrypt(), nullSell);
    }

    public boolean saveOrUpdateTBStockProfitByTransaction(ArrayList<DataCrypt> records) {
        TBStockProfitTable table = (TBStockProfitTable) findTable("TB_STOCK_PROFIT");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        return table.insertMultiple(encryptResultGroup(records));
    }

    public boolean delete(TBStockProfit stockProfit) {
        TBStockProfitTable table = (TBStockProfitTable) findTable("TB_STOCK_PROFIT");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        return table.delete(stockProfit.encrypt());
    }

    public boolean saveOrUpdateNote(NoteRecord record) {
        NoteTable table = (NoteTable) findTable("NOTE_INFO");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        return table.insert(record.encrypt());
    }

    public ArrayList<DataCrypt> findNoteByAll() {
        NoteTable table = (NoteTable) findTable("NOTE_INFO");
        if (table == null)
            return null;
        if (!table.open())
            return null;
        // Three nulls give every note row, with no filter and no explicit order.
        ArrayList<DataCrypt> cursor = table.query(null, null, null);
        return decryptResultGroup(cursor);
    }

    public ArrayList<DataCrypt> findNoteByCode(String pid, String uid, String code) {
        // Arguments are passed as given to the four-argument overload, which encrypts them when it
        // builds its selection and decrypts its result.
        return findNoteByCode(pid, uid,
                code, true);
    }

    public ArrayList<DataCrypt> findNoteByCode(String pid, String uid, String code, boolean isAsc) {
        NoteTable table = (NoteTable) findTable("NOTE_INFO");
        if (table == null)
            return null;
        if (!table.open())
            return null;

        // The pid argument is matched against the unique_id column. When code is null the
        // stock-code filter is left out and all of the user's notes under that id come back.
        String selection = null;
        String[] selectionArgs = null;

        if (code == null) {
            selection = "unique_id = ? AND user_id = ?";

            selectionArgs = encryptStringArgs(new String[]{pid, uid});
        } else {
            selection = "unique_id = ? AND user_id = ? AND stk_code = ? ";

            selectionArgs = encryptStringArgs(new String[]{ pid, uid, code });
        }

        // For example, isAsc set to false gives the order clause "update_time DESC", so the newest
        // notes come first.
        String sortBy = "update_time" + (isAsc?" ASC":" DESC");
        ArrayList<DataCrypt> cursor = table.query(selection, selectionArgs, sortBy);
        return decryptResultGroup(cursor);
    }

    /**
     * Despite its generic name this works only on NOTE_INFO, deleting the encrypted records in one
     * batch.
     */
    public boolean deleteByTransaction(ArrayList<DataCrypt> records) {
        NoteTable table = (NoteTable) findTable("NOTE_INFO");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        return table.deleteMultiple(encryptResultGroup(records));
    }

    public boolean saveOrUpdateNoteByTransaction(ArrayList<DataCrypt> records) {
        NoteTable table = (NoteTable) findTable("NOTE_INFO");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        return table.insertMultiple(encryptResultGroup(records));
    }

    public boolean delete(NoteRecord record) {
        NoteTable table = (NoteTable) findTable("NOTE_INFO");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        return table.delete(record.encrypt());
    }

    public void clearActiveReport() {
        ActiveReportTable table = (ActiveReportTable) findTable("TB_ACTIVEREPORT");
        if (table == null)
            return;
        if (!table.open())
            return;
        // Empties the active-report table. A missing or unopened table makes this return without
        // doing anything.
        table.clear();
    }

    // DebugModule - Test server IP
    public boolean insertDebugServerIP(String pid, String mode, String ip) {
        // The three values are encrypted one by one and passed in the order pid, mode, ip.
        ServerIPListTable table = (ServerIPListTable) findTable("TB_SERVERIP_LIST");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        return table.insert(
                CryptUtil.encString(pid),  // pid
                CryptUtil.encString(mode), // mode
                CryptUtil.encString(ip)    // ip
        );
    }

    // DebugModule - Test server IP
    public boolean insertDebugServerIP(ArrayList<DataCrypt> records) {
        ServerIPListTable table = (ServerIPListTable) findTable("TB_SERVERIP_LIST");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        // Batch form of the debug server insert, with the records encrypted as a group.
        return table.insertMultiple(encryptResultGroup(records));
    }

    // DebugModule - Test server IP
    public boolean ereaseAllTestServerIP() {
        ServerIPListTable table = (ServerIPListTable) findTable("TB_SERVERIP_LIST");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        // Returns the table's own clear result. A missing or unopened table returns false.
        return table.clear();
    }

    // DebugModule - Test server IP
    public ArrayList<DataCrypt> findServerIP(String pid, String ip, String type) {
        ServerIPListTable table = (ServerIPListTable) findTable("TB_SERVERIP_LIST");
        if (table == null)
            return null;
        if (!table.open())
            return null;
        // The column names are upper case in this table. The type argument is matched against the
        // TYPE column.
        ArrayList<DataCrypt> cursor = table.query("PID = ? AND IP = ? AND TYPE = ? ",
                new String [] {   CryptUtil.encString(pid),
                                  CryptUtil.encString(ip),
                                  CryptUtil.encString(type)
                });

        return decryptResultGroup(cursor);
    }

    // DebugModule - Test server IP
    public ArrayList<DataCrypt> findServerIPByPId(String pid) {
        ServerIPListTable table = (ServerIPListTable) findTable("TB_SERVERIP_LIST");
        if (table == null)
            return null;
        if (!table.open())
            return null;
        ArrayList<DataCrypt> cursor = table.query("PID = ?",
                                            new String [] {
                                                    CryptUtil.encString(pid)
                                            }

        );

        return decryptResultGroup(cursor);
    }

    // DebugModule - Test server IP
    public boolean hasTestServerIp(String pid) {
        ServerIPListTable table = (ServerIPListTable) findTable("TB_SERVERIP_LIST");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        // Asks the table whether any row exists for the encrypted product id.
        return table.hasRecord(CryptUtil.encString(pid));
    }

    public ArrayList<DataCrypt> queryCustomListGroup(String type, String uniqueId, String groupType) {
        CustomListTable table = (CustomListTable) findTable("TB_CUSTOM_LIST");
        if (table == null)
            return null;
        if (!table.open())
            return null;
        // Reads the older TB_CUSTOM_LIST table with no cache. The three overloads differ only in
        // the third filter: GroupType here, none in the next one, and GroupCode in the one after.
        ArrayList<DataCrypt> cursor = table.query("tp = ? AND uniqueID = ? AND GroupType = ?",
                encryptStringArgs(new String[]{type, uniqueId, groupType}));
        return decryptResultGroup(cursor);

    }

    public ArrayList<DataCrypt> queryCustomListGroup(String type, String uniqueId) {
        CustomListTable table = (CustomListTable) findTable("TB_CUSTOM_LIST");
        if (table == null)
            return null;
        if (!table.open())
            return null;
        ArrayList<DataCrypt> cursor = table.query("tp = ? AND uniqueID = ?",
                encryptStringArgs(new String[]{type, uniqueId}));
        return decryptResultGroup(cursor);

    }

    public ArrayList<DataCrypt> queryCustomListGroupByGroupCode(String type, String uniqueId, String groupCode) {
        CustomListTable table = (CustomListTable) findTable("TB_CUSTOM_LIST");
        if (table == null)
            return null;
        if (!table.open())
            return null;
        ArrayList<DataCrypt> cursor = table.query("tp = ? AND uniqueID = ? AND GroupCode = ?",
                encryptStringArgs(new String[]{type, uniqueId, groupCode}));
        return decryptResultGroup(cursor);

    }

    public boolean updateCustomListGroup(CustomListGroupData data) {
        CustomListTable table = (CustomListTable) findTable("TB_CUSTOM_LIST");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        // The group data is encrypted before the update. The boolean comes from the table.
        return table.update(data.encrypt());
    }

    public boolean isTouchDataExist(String account_id, String unique_id) {
        TouchTable table = (TouchTable) findTable("TOUCH_INFO");
        if (table == null)
            return false;
        if (!table.open())
            return false;

        // Both ids are encrypted so they can be compared with the values stored by addTouchData.
        return table.isExist(CryptUtil.encString(account_id), CryptUtil.encString(unique_id));
    }

    public String getTouchDataForCode(String account_id, String unique_id) {
        TouchTable table = (TouchTable) findTable("TOUCH_INFO");
        if (table == null)
            return null;
        if (!table.open())
            return null;

        String selection = "account_id = ? AND unique_id = ? ";

        String[] args = encryptStringArgs(new String[] { account_id, unique_id } );
        // Fetches the single account_code column for the pair and decrypts it before return.
        return CryptUtil.decString(table.query("account_code", selection, args, null));
    }

    /**
     * Decrypts rows whose columns follow the order used in getTouchDataList: account_id at index
     * 0, account_code at index 1, and used at index 2, which stays as stored. When encryption is
     * turned off in StorageInfo the input is returned unchanged, null included.
     */
    public ArrayList<String[]> decryptTouchTableResult(ArrayList<String[]> values) {
        if(!StorageInfo.getInstance().enableEncrypt){
            return values;
        } else{
            if(values == null){
                return null;
            }

            int count = values.size();
            ArrayList<String[]> results = new ArrayList<String[]>();

            for(int i = 0; i < count; ++i){
                // The arrays are decrypted in place. The returned list holds the same array
                // objects as the input list, now changed.
                String [] value =  values.get(i);
                for(int j = 0; j < value.length; ++j) {
                    // the "used" column is stored unencrypted
                    if ( j != 2) {
                        // For example, a row of encrypted account id, encrypted account code and
                        // "1" becomes plain id, plain code and "1".
                        value[j] = CryptUtil.decString(value[j]);
                    }
                }

                results.add(value);
            }

            return results;
        }
    }

    public ArrayList<String[]> getTouchDataList(String unique_id) {
        TouchTable table = (TouchTable) findTable("TOUCH_INFO");
        if (table == null)
            return null;
        if (!table.open())
            return null;

        // This column order is what decryptTouchTableResult depends on, since it skips index 2.
        // Reordering these names would leave a different column undecrypted.
        String[] cols = new String[] {
                "account_id",
                "account_code",
                "used"
        };

        String selection = "unique_id = ? ";

        String[] args = new String[] { CryptUtil.encString(unique_id) };
        // Rows come back sorted by account_id. The sort is done on the stored values, before any
        // decryption.
        ArrayList<String[]> cursor = table.queryList(cols, selection, args, "account_id ASC");
        return decryptTouchTableResult(cursor);
    }

    public boolean addTouchData(String account_id, String unique_id, String account_code, String is_used) {
        TouchTable table = (TouchTable) findTable("TOUCH_INFO");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        // is_used is stored as given, without encryption, which is why index 2 is skipped on read
        // and isTouchDataForUsed can compare it directly.
        return table.insert(
                CryptUtil.encString(account_id),
                CryptUtil.encString(unique_id),
                CryptUtil.encString(account_code),
                is_used
                );
    }

    public boolean deleteTouchData(String account_id, String unique_id) {
        TouchTable table = (TouchTable) findTable("TOUCH_INFO");
        if (table == null)
            return false;
        if (!table.open())
            return false;
        // Deletes by the encrypted account and unique ids.
        return table.delete(
                 CryptUtil.encString(account_id),
                 CryptUtil.encString(unique_id)
        );
    }

    public boolean isTouchDataForUsed(String account_id, String unique_id) {
        TouchTable table = (TouchTable) findTable("TOUCH_INFO");
        if (table == null)
            return false;
        if (!table.open())
            return false;

        String selection = "account_id = ? AND unique_id = ? ";

        String[] args = encryptStringArgs(new String[] { account_id, unique_id } );
        // The used column is read unencrypted and compared as a string. Only the exact value "1"
        // gives true, so "0", any other value, or null for a missing row all give false.
        String touchValue = table.query("used", selection, args, null);
        if( touchValue!=null) {
            if (touchValue.equals("1"))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Unlike most readers here, a missing or unopened table gives an empty list rather than null.
     * The decrypted result is wrapped with Collections.synchronizedList.
     */
    public List<DataCrypt> queryActiveReport(String pid, String uid, String serviceId, String recordId) {
        ActiveReportTable table = (ActiveReportTable) findTable("TB_ACTIVEREPORT");
        if (table == null || !table.open()) {
            return new ArrayList<DataCrypt>();
        }
        // The raw cast to ArrayList assumes the table's query returns an ArrayList at runtime. Any
        // other List type would throw ClassCastException.
        List<DataCrypt> records = table.query(CryptUtil.encString(pid),
                CryptUtil.encString(uid),
                CryptUtil.encString(serviceId),
                CryptUtil.encString(recordId)); return Collections.synchronizedList(decryptResultGroup((ArrayList) records));
    }

    public boolean insertMultipleActiveReport(String pid, String uid, String serviceId, ArrayList<DataCrypt> records) {
        ActiveReportTable table = (ActiveReportTable) findTable("TB_ACTIVEREPORT");
        if (table == null || !table.open()) return false;
        // The three ids are encrypted separately and passed with the encrypted records.
        return table.insertMultiple(CryptUtil.encString(pid),
                CryptUtil.encString(uid),
                CryptUtil.encString(serviceId),
                encryptResultGroup(records));
    }

    /**
     * The raw cast requires the caller's list to be an ArrayList at runtime, even though the
     * parameter is declared as List.
     */
    public boolean insertMultipleActiveReport(List<DataCrypt> records) {
        ActiveReportTable table = (ActiveReportTable) findTable("TB_ACTIVEREPORT");
        if (table == null || !table.open()) {
            return false;
        }

        return table.insertMultiple(encryptResultGroup((ArrayList) records));
    }

    public boolean updateActiveReport(ActiveReportTable.ActiveReport records) {
        ActiveReportTable table = (ActiveReportTable) findTable("TB_ACTIVEREPORT");
        if (table == null || !table.open()) {
            return false;
        }

        // The report is encrypted before the update, and the table's boolean result is returned
        // unchanged.
        return table.update(records.encrypt());
    }
}
