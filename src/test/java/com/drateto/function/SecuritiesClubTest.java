/*
 * Walks the securities club screens on top of the signed-in session from SignedInScreens. It
 * covers the branch map built from the branch file fetched at start-up, the call-or-map dialog of
 * a branch row, and the news list with the web page one item opens. The browser link check runs
 * last inside the same test, after the news page. It overrides the config properties and the
 * user's stored key, then reopens the news list.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.drateto.securities.object.UserGroup;
import com.drateto.variable.utility.CommonUtility;

import org.junit.Test;

import java.net.URLEncoder;
import java.util.Properties;

/**
 * 證券會員專區的營業據點：分公司檔 (SEC_MAP.txt) 由啟動時的檔案下載自替身主機取得。
 */
public class SecuritiesClubTest extends SignedInScreens {

    /** 選單的證券會員專區 → 營業據點 → 證券分公司，地區鈕來自替身的分公司檔；點北部列出台北分公司的地址與電話；證券新訊列出它的項目，點一項開啟它的網頁 */
    @Test
    public void branchMapListsTheServersBranches() throws Exception {
        View decor = activity.getWindow().getDecorView();
        menu("SECURITIES_CLUB", "證券會員專區");
        tap(find(decor, "營業據點"));
        assertEquals("BranchMapList", tap(find(decor, "證券分公司")).getClass().getSimpleName());
        // The region buttons appear only once the branch file has been read; the failure message
        // prints every visible text.
        assertTrue(texts(decor), until(() -> texts(decor).contains("|北部|中部|"), 30000)); // 替身的分公司檔報來後
        find(decor, "北部").performClick();
        assertTrue(until(() -> {
            screenshot("branch-map");
            return texts(decor).contains("|德瑞台北|") && texts(decor).contains("|台北市中正區重慶南路一段100號|02-2345-6789|");
        }, 30000) || fail(texts(decor)));
        // 手指點德瑞台北那一列：清單接下點選，問撥打電話或看地圖
        View branch = find(decor, "德瑞台北");
        while (!(branch.getParent() instanceof android.widget.AdapterView)) branch = (View) branch.getParent();
        LaidOut.fingerTap(branch);
        android.app.Dialog ways = dialog(v -> find(v, "撥打電話") != null && find(v, "看地圖") != null);
        screenshot(ways.getWindow().getDecorView(), "branch-map-row-tapped");
        // Back dismisses the dialog, so the menu can be opened again for the news list.
        ways.onBackPressed();
        // 證券新訊列出設定檔 (SEC_AREA_2) 所列的項目
        menu("SECURITIES_CLUB", "證券會員專區");
        tap(find(decor, "證券新訊"));
        assertTrue(texts(decor), until(() -> find(decor, "台股新訊") != null && find(decor, "產業新訊") != null, 30000));
        View title = find(activity.getSupportActionBar().getCustomView(), "證券新訊"); // 標題列一行：返回與標題
        assertTrue(texts(activity.getSupportActionBar().getCustomView()), title != null && title.getWidth() > 0);
        screenshot("securities-news");
        // 點台股新訊：網頁畫面載入它的網址 (替身的新訊頁)
        tap(find(decor, "台股新訊"));
        android.webkit.WebView page = find(activity.getCurrentFragment().getView(), android.webkit.WebView.class);
        // The news item's page URL is checked through the shadow, since no real page loads under
        // Robolectric.
        assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl()), until(() -> String.valueOf(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl()).contains("/secnews"), 30000));
        gameLinkCarriesTheLoginValuesAsTheyAre();
    }

    /** 證券新訊的遊戲連結 (網址含 wtsgame) 以瀏覽器開啟，網址帶登入者的身分證、登入碼與總帳號：瀏覽器讀回的與登入所得的相同 */
    private void gameLinkCarriesTheLoginValuesAsTheyAre() throws Exception {
        View decor = activity.getWindow().getDecorView();
        Properties config = CommonUtility.getConfigProperties(activity);
        // The config is changed before the news list is opened again, and the wait for "投資遊戲"
        // confirms the rebuilt list picked up the extra item.
        config.setProperty("SEC_AREA_2_Code", "http://127.0.0.1:" + server.port("http") + "/wtsgame/index.html");
        config.setProperty("SEC_AREA_2_Name", "投資遊戲");
        // 這類連結的券商給的登入碼：「登入碼_總帳號」，URL 編碼存放
        UserGroup.getInstance().getMapUserInfo().setKEY(URLEncoder.encode("Kq7+Zt/w==_3", "UTF-8"));
        menu("SECURITIES_CLUB", "證券會員專區");
        tap(find(decor, "證券新訊"));
        assertTrue(texts(decor), until(() -> find(decor, "投資遊戲") != null, 30000));
        tap(find(decor, "投資遊戲"));
        Intent browser;
        // Reads the started activities one by one, skipping any before the browser; null means no
        // ACTION_VIEW intent was started at all.
        do browser = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity(); // 瀏覽器的開啟 (略過之前的)
        while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction()));
        assertTrue("browser opened", browser != null);
        Uri url = browser.getData();
        assertEquals(url.toString(), "/wtsgame/index.html", url.getPath());
        assertEquals(url.toString(), "A123456789", url.getQueryParameter("R_NationalID"));
        assertEquals(url.toString(), "Kq7+Zt/w==", url.getQueryParameter("R_LOGIN_TRAN_CODE"));
        assertEquals(url.toString(), "3", url.getQueryParameter("R_TOTAL_ACCOUNT"));
    }
}
