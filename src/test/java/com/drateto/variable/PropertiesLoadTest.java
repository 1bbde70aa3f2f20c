/*
 * Loads message and config properties through CommonUtility from raw resources and reads values
 * back. CommonInfo.prodID and developShowMode are set from string resources first. The second test
 * clears the two static property fields of CommonUtility by reflection, so the pid overload loads
 * again and merges the wear message text saved in shared preferences.
 */
package com.drateto.variable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.utility.CommonUtility;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** 設定檔與訊息檔經 CommonUtility 由 raw 資源載入，程式讀到的是檔案裡的值。 */
@RunWith(RobolectricTestRunner.class)
public class PropertiesLoadTest {

    @Test
    public void configAndMessagePropertiesLoadFromRawResources() {
        Context context = RuntimeEnvironment.getApplication();
        // 與 DratetoApplication.onCreate 相同：產品資訊來自字串資源
        CommonInfo.prodID = context.getString(com.dorteren.R.string.app_pid);
        CommonInfo.developShowMode = context.getString(com.dorteren.R.string.develop_show_mode);

        Properties message = CommonUtility.getMessageProperties(context);
        assertEquals("返回", message.getProperty("BACK"));
        // 中文值以 UTF-8 讀入，不是 ISO-8859-1 的亂碼
        assertEquals("與伺服器交換資料逾時!", message.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

        Properties config = CommonUtility.getConfigProperties(context);
        // 程式的分組清單：名稱與代碼一一對應
        assertEquals(config.getProperty("03_Name").split(",").length, config.getProperty("03_Code").split(",").length);
        // checkProperties 讀的是已載入的設定
        assertTrue(CommonUtility.checkProperties("isNewLaw", false));
        assertTrue(CommonInfo.isNewLaw);
        // 伺服器位址指向本機
        assertTrue(config.getProperty("VersionUpdateUrl").startsWith("http://127.0.0.1:"));
    }

    /** 手錶存下的訊息文字，在設定尚未載入時經帶 pid 的訊息檔載入：進訊息 */
    @Test
    public void wearMessageTextLoadsThroughPidMessages() {
        Context context = RuntimeEnvironment.getApplication();
        CommonInfo.prodID = context.getString(com.dorteren.R.string.app_pid);
        SharePreferenceManager manager = new SharePreferenceManager(context);
        manager.loadPreference();
        // The saved text consists of CRLF-separated key=value lines, which must come back as
        // separate message keys.
        manager.putStringCallBack(SharePreferenceKey.WEAR_MSG_TEXT, "WEAR_HELLO=手錶已連線\r\nWEAR_BYE=手錶已中斷");
        // Clearing both cached fields forces the call below to load from resources instead of
        // reusing what an earlier test loaded.
        ReflectionHelpers.setStaticField(CommonUtility.class, "messageProperties", null);
        ReflectionHelpers.setStaticField(CommonUtility.class, "configProperties", null);
        try {
            Properties message = CommonUtility.getMessageProperties(context, CommonInfo.prodID);
            assertEquals("返回", message.getProperty("BACK"));
            assertEquals("手錶已連線", message.getProperty("WEAR_HELLO"));
            assertEquals("手錶已中斷", message.getProperty("WEAR_BYE"));
        } finally {
            // Removing the key stops the saved wear text from reaching other tests that share the
            // same preferences.
            manager.remove(SharePreferenceKey.WEAR_MSG_TEXT);
        }
    }
}
