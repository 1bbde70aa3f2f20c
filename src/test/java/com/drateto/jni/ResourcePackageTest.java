/*
 * Checks that string resources resolve through both R classes: so_name reads drateto, and app_name
 * from this package's R equals app_name from com.dorteren.R.
 */
package com.drateto.jni;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcePackageTest {
    @Test
    public void fixedIdsOfFirstCommitResolveInAaptPackage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("drateto", context.getString(R.string.so_name));
        assertEquals(context.getString(R.string.app_name), context.getString(com.dorteren.R.string.app_name));
    }
}
