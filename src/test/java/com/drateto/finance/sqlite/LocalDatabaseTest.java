/*
 * Checks the local SQLite stores through PhoneDatabaseUtil, DratetoDatabase and FinanceDatabase.
 * It covers map values stored by key, the phone-to-account table, encrypted storage switched by
 * StorageInfo's enableEncrypt flag, the one-time conversion of plain rows, and watch-list sync.
 * The encryption tests first require RunMain.Load to succeed and then set the shared flag on the
 * StorageInfo singleton. The After method turns the flag off so later tests in the same process
 * write plain rows.
 */
package com.drateto.finance.sqlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.CustomListGroupRecordV2;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.jni.RunMain;
import com.drateto.util.StorageInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** drateto.sqlite 的 MAP 表與 TelMapAccountTable：建立、寫入、讀回，明碼與加密兩種；drateto.financedb 的自選股表。 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void plainStorage() {
        StorageInfo.getInstance().enableEncrypt = false;
    }

    @Test
    public void writesAndReadsBackMapValuesAndTelAccounts() {
        byte[] value = "127.0.0.1:9001".getBytes(StandardCharsets.UTF_8);
        assertTrue(PhoneDatabaseUtil.saveDataToSQLlite(context, "0001WearTPServerIP", value));
        // Reading by the same key returns the same bytes.
        assertArrayEquals(value, PhoneDatabaseUtil.loadDataFromSQLlite(context, "0001WearTPServerIP"));
        // 同一個鍵再寫一次是更新，不是多一筆
        byte[] other = "127.0.0.1:9002".getBytes(StandardCharsets.UTF_8);
        assertTrue(PhoneDatabaseUtil.saveDataToSQLlite(context, "0001WearTPServerIP", other));
        // Reads through DratetoDatabase directly to confirm the stored row now holds the second
        // value.
        assertArrayEquals(other, new DratetoDatabase(context).queryMapValue("0001WearTPServerIP"));
        PhoneDatabaseUtil.deleteDataToSQLlite(context, "0001WearTPServerIP");
        // After deletion the lookup gives null, not an empty array.
        assertNull(PhoneDatabaseUtil.loadDataFromSQLlite(context, "0001WearTPServerIP"));

        assertTrue(PhoneDatabaseUtil.addTelAndAccount(context, "0912345678", "A123456789"));
        // 同一支電話只對應一個帳號
        assertTrue(PhoneDatabaseUtil.addTelAndAccount(context, "0912345678", "B987654321"));
        assertEquals("B987654321", PhoneDatabaseUtil.getAccount(context, "0912345678"));
        assertTrue(PhoneDatabaseUtil.delTel(context, "0912345678"));
        // Deleting the phone removes its mapping, so the lookup gives null.
        assertNull(PhoneDatabaseUtil.getAccount(context, "0912345678"));
    }

    @Test
    public void aKeySavedWithoutAValueTakesTheNextValue() {
        // Saving a null value is reported as success, and the next save under the same key must
        // still succeed and replace it.
        assertTrue(PhoneDatabaseUtil.saveDataToSQLlite(context, "0001WearTPProxyIP", null));
        byte[] value = "127.0.0.1:9003".getBytes(StandardCharsets.UTF_8);
        assertTrue(PhoneDatabaseUtil.saveDataToSQLlite(context, "0001WearTPProxyIP", value));
        assertArrayEquals(value, PhoneDatabaseUtil.loadDataFromSQLlite(context, "0001WearTPProxyIP"));
    }

    @Test
    public void encryptedStorageKeepsNoPlainTextOnDisk() {
        // The test requires the native library to load before it switches encryption on.
        assertTrue(RunMain.Load(context));
        StorageInfo.getInstance().enableEncrypt = true;
        byte[] value = "帳號 A123456789".getBytes(StandardCharsets.UTF_8);
        assertTrue(PhoneDatabaseUtil.saveDataToSQLlite(context, "secret", value));
        assertArrayEquals(value, PhoneDatabaseUtil.loadDataFromSQLlite(context, "secret"));

        DratetoDatabase database = new DratetoDatabase(context);
        // Looking up by the plain key finds nothing, because the key itself is stored in encrypted
        // form.
        assertNull(database.queryMapValueNoEncrypt("secret"));
        // Looking up by CryptUtil.encString of the key finds the row, and its bytes must differ
        // from the plain value.
        byte[] stored = database.queryMapValueNoEncrypt(CryptUtil.encString("secret"));
        assertFalse(Arrays.equals(value, stored));

        // Preferences also round-trip while encryption is on.
        PhoneDatabaseUtil.setPreference(context, "LOGIN_VAR_CHECK", value);
        assertArrayEquals(value, PhoneDatabaseUtil.getPreference(context, "LOGIN_VAR_CHECK"));
    }

    @Test
    public void turningEncryptionOnConvertsExistingPlainRowsOnce() {
        byte[] value = "舊資料".getBytes(StandardCharsets.UTF_8);
        // This is saved while the flag is still off (the After method resets it), so the row is
        // written in plain form.
        PhoneDatabaseUtil.saveDataToSQLlite(context, "old", value);

        assertTrue(RunMain.Load(context));
        // Going by the assertions, this call switches the flag on and converts the existing plain
        // row so it still reads back.
        PhoneDatabaseUtil.checkDelayTransferEncrypt(context, true);
        assertTrue(StorageInfo.getInstance().enableEncrypt);
        assertArrayEquals(value, PhoneDatabaseUtil.loadDataFromSQLlite(context, "old"));

        // 第二次不再轉換(否則會加密兩次而讀不回來)
        PhoneDatabaseUtil.checkDelayTransferEncrypt(context, true);
        assertArrayEquals(value, PhoneDatabaseUtil.loadDataFromSQLlite(context, "old"));
    }

    /** 同步一筆已存在的自選股只換掉那一筆，同一帳號其他群組與個股都還在 */
    @Test
    public void syncingAnExistingWatchListStockKeepsTheRestOfTheList() {
        FinanceDatabase database = new FinanceDatabase(context);
        // Three rows for one account: two stocks in the first group, and the same first stock
        // again in a second group.
        assertTrue(database.saveOrUpdateCustomListV2(stock("G1", "2330", "台積電")));
        assertTrue(database.saveOrUpdateCustomListV2(stock("G1", "2317", "鴻海")));
        assertTrue(database.saveOrUpdateCustomListV2(stock("G2", "2330", "台積電")));

        // The sync changes only the row with this group and code, and leaves the second group's
        // row with the same code untouched.
        assertTrue(database.syncCustomListV2(stock("G1", "2330", "台積電新")));

        ArrayList<String> rows = new ArrayList<>();
        for (DataCrypt row : database.findCustomListByProductAndUserIdV2("0001", "A123456789")) {
            CustomListGroupRecordV2 record = (CustomListGroupRecordV2) row;
            rows.add(record.getGroupId() + " " + record.getStkCode() + " " + record.getStkName());
        }
        // Sorting makes the comparison independent of the order the query returns rows in.
        Collections.sort(rows);
        assertEquals(Arrays.asList("G1 2317 鴻海", "G1 2330 台積電新", "G2 2330 台積電"), rows);
    }

    /**
     * Fixed product and user IDs put every record made here under the same account, which the
     * query above reads back.
     */
    private static CustomListGroupRecordV2 stock(String groupId, String code, String name) {
        CustomListGroupRecordV2 record = new CustomListGroupRecordV2();
        record.setProductId("0001");
        record.setUserId("A123456789");
        record.setGroupId(groupId);
        record.setStkCode(code);
        record.setStkName(name);
        return record;
    }
}
