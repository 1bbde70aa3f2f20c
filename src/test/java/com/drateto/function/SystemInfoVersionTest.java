/*
 * Signs in with the pair from account(), reads the app's own version name and code from the
 * package manager, opens system info from the menu, and expects both values shown after their
 * labels.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/**
 * 陳志豪 (C198765432) 登入、申請憑證後，選單的系統資訊
 */
public class SystemInfoVersionTest extends SignedInScreens {

    @Override
    protected String[] account() {
        return new String[]{"C198765432", "2468"};
    }

    /** 系統資訊列出套件的版本代碼與名稱 */
    @Test
    public void systemInfoShowsTheVersion() throws Exception {
        PackageInfo app = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        // A non-empty name is required first, so the text searched for below is never just the
        // bare label.
        assertTrue(app.versionName != null && !app.versionName.isEmpty());
        Fragment info = menu("MENU_I13", "系統資訊");
        assertTrue(texts(info.getView()), find(info.getView(), "版本名稱：" + app.versionName) != null);
        assertTrue(find(info.getView(), "版本代碼：" + app.versionCode) != null);
        screenshot("system-info");
    }
}
