package com.drateto.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunMainTest {
    @Test
    public void loadsNativeLibraryNamedByResourcesAndRoundTrips() {
        assertTrue(RunMain.Load(RuntimeEnvironment.getApplication()));
        byte[] plain = "委託單 2330 100 股".getBytes(StandardCharsets.UTF_8);

        byte[] cbc = RunMain.Encrypt_cbc(plain, plain);
        assertFalse(Arrays.equals(plain, Arrays.copyOf(cbc, plain.length)));
        assertTrue(cbc.length % 8 == 0 && cbc.length > plain.length);
        assertArrayEquals(plain, RunMain.Decrypt_cbc(cbc, cbc, 0));

        byte[] xor = RunMain.XOR_Encrypt(plain, plain, 0);
        assertFalse(Arrays.equals(plain, xor));
        assertArrayEquals(plain, RunMain.XOR_Decrypt(xor, xor, 0));
    }
}
