/*
 * Loads the native library through RunMain.Load, then, with encryption on, checks that CryptUtil
 * changes both a string and a byte array and restores each exactly.
 */
package com.drateto.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.util.StorageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunMainTest {
    @Test
    public void loadsNativeLibraryNamedByResourcesAndCryptUtilRoundTripsThroughIt() {
        assertTrue(RunMain.Load(RuntimeEnvironment.getApplication()));
        // enableEncrypt sits on a shared singleton, so finally switches it back off for tests that
        // run later.
        StorageInfo.getInstance().enableEncrypt = true;
        try {
            String hex = CryptUtil.encString("A123456789");
            assertNotEquals("A123456789", hex);
            assertEquals("A123456789", CryptUtil.decString(hex));

            byte[] key = "私鑰內容".getBytes(StandardCharsets.UTF_8);
            byte[] stored = CryptUtil.encByte(key);
            assertFalse(Arrays.equals(key, stored));
            assertArrayEquals(key, CryptUtil.decByte(stored));
        } finally {
            StorageInfo.getInstance().enableEncrypt = false;
        }
    }
}
