package com.drateto.function.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Cloud watch-list sync (MLS): the local groups are converted to the cloud form before they are
 * uploaded or compared with the cloud's.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomStockUtilityV2Test {

    /** 雲端群組 A~E 轉成 1~5，各帶群組名稱與其股票 (代碼_市場別) */
    @Test
    public void cloudGroupsKeepTheirStocks() {
        Application app = RuntimeEnvironment.getApplication();
        CustomStockUtilityV2.initData(app);
        String cloud = CustomStockUtilityV2.MLSConvert9903Uto9907U(app, "1:2330,2317@A:2330,2317@B:2881@C:@D:@E:@name1:自選一@", "Cloud");
        String[] groups = cloud.split("@");
        assertEquals(cloud, 5, groups.length);
        String name = new Base64().encode("雲端自選".getBytes());
        assertEquals("1:" + name + ":2330_01,2317_01", groups[0]);
        assertEquals("2:" + name + ":2881_01", groups[1]);
        assertEquals("5:" + name + ":", groups[4]);
    }
}
