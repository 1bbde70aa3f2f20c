/*
 * Checks the watch list's group names and its editor for the signed-in account. The list's title
 * and its group dialog show the two groups that login brings. Then a stock is found by code
 * through the search popup, added to a chosen group, and another stock is removed. The host's
 * saved groups are checked by polling gstks.txt under state's root, which must show the group's
 * codes and keep both group names. The test dismisses the group dialog before calling the editor
 * helper, which reopens the list through the menu.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoTextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 陳志豪 (C198765432，替身的自選群組 我的水泥、我的電信) 登入、申請憑證後，自選清單的群組名稱
 */
public class WatchListGroupNamesTest extends SignedInScreens {

    @Override
    protected String[] account() {
        return new String[]{"C198765432", "2468"};
    }

    /** 自選清單的標題是登入帶來的第一個群組名稱 (我的水泥)，點標題的群組選單列出使用者的群組名稱；編輯畫面加入一檔，主機存下 */
    @Test
    public void watchListTitleAndGroupDialogShowTheUsersGroupNames() throws Exception {
        menu("MENU_I3", "自選清單");
        TextView title = activity.findViewById(R.id.actionbar_title);
        assertEquals("我的水泥", title.getText().toString());
        title.performClick();
        // Running the main looper idle lets the click's dialog be created before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog), find(dialog, "我的水泥") != null && find(dialog, "我的電信") != null);
        screenshot("watch-list-groups");
        // Dismissing the dialog keeps it from covering the editor that the next step opens.
        ShadowDialog.getLatestDialog().dismiss();
        editorAddsAStockThroughTheGroupPopup();
    }

    /**
     * Collects v and every descendant with this id, depth first in child order. The loop stops at
     * once for views that are not groups.
     */
    private static java.util.List<View> all(View v, int id) {
        java.util.List<View> out = new java.util.ArrayList<>();
        if (v.getId() == id) out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), id));
        return out;
    }

    /**
     * 自選清單 → 編輯：各列畫出名稱；新增以代碼查 2412，點加入，群組窗列出使用者的群組，點「我的水泥」加入：
     * 主機存下送去的群組 (名稱留用主機上的)
     */
    private void editorAddsAStockThroughTheGroupPopup() throws Exception {
        menu("MENU_I3", "自選清單");
        final View[] edit = new View[1];
        // A one-slot array lets the lambda keep the found button. The wait ends only once the
        // button exists and is enabled.
        assertTrue(until(() -> (edit[0] = find(activity.getSupportActionBar().getCustomView(), "編輯")) != null && edit[0].isEnabled(), 30000));
        Fragment editor = tap(edit[0]);
        final ListView rows = find(editor.getView(), ListView.class);
        // The three rows are the group's stocks before the add, which the saved line later shows
        // as 1101, 8069 and 2330.
        assertTrue(until(() -> rows.getChildCount() == 3, 30000));
        frames(300);
        DratetoTextView name = rows.getChildAt(0).findViewWithTag("TextName");
        assertTrue("name drawn " + name.getWidth(), name.getWidth() > 0 && drawnTexts(name).contains("德泥"));

        find(editor.getView(), "新增").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        frames(300);
        View page = null;
        // Several pages can carry a search_listview, and the parent of the last shown one becomes
        // the page. If none is shown, page stays null.
        for (View v : all(search, R.id.search_listview)) if (v.isShown()) page = (View) v.getParent();
        ((EditText) page.findViewById(R.id.edittext_search)).setText("2412");
        page.findViewById(R.id.button_search_confirm).performClick();
        final ListView found = page.findViewById(R.id.search_listview);
        // Header views occupy the first child slots, so the first result row sits at index
        // getHeaderViewsCount.
        assertTrue(until(() -> found.getChildCount() > found.getHeaderViewsCount(), 30000));
        frames(300);
        found.getChildAt(found.getHeaderViewsCount()).findViewById(R.id.add_custom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add button opens a second popup, so the latest popup is now the group chooser.
        final ListView groups = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        frames(300);
        screenshot(groups.getRootView(), "watch-list-add-groups");
        View mine = null;
        // If several rows mention the group, the last matching row is kept.
        for (int i = 0; i < groups.getChildCount(); i++) if (texts(groups.getChildAt(i)).contains("我的水泥")) mine = groups.getChildAt(i);
        assertTrue(texts(groups), mine != null && mine.isShown() && mine.getHeight() > 0);
        mine.performClick();
        final File kept = new File(state.getRoot(), "gstks.txt");
        // 2412 is appended after the three existing codes of group 1.
        assertTrue(until(() -> kept.exists() && new String(Files.readAllBytes(kept.toPath()), "UTF-8").contains("1:1101,8069,2330,2412@"), 30000));
        // 交易版不送群組名稱：主機存下的群組留著使用者的名稱，下次登入時給回
        assertTrue(new String(Files.readAllBytes(kept.toPath()), "UTF-8").contains("name1:我的水泥@name2:我的電信@"));
        // 關上搜尋：編輯的清單多了 2412 (中德電信)；勾德太電子 (8069) 刪除、返回：主機、編輯與自選清單都留著 2412
        search.findViewById(R.id.actionbar_back).performClick();
        assertTrue("rows " + rows.getChildCount(), until(() -> rows.getChildCount() == 4
                && drawnTexts(rows.getChildAt(3).findViewWithTag("TextName")).contains("中德電信"), 30000));
        frames(300);
        screenshot("watch-list-editor-added");
        // Row 1 is 8069 under the order 1101, 8069, 2330. Its icon only marks the row, and the
        // delete button applies it.
        rows.getChildAt(1).findViewWithTag("ImageDelete").performClick();
        find(editor.getView(), "刪除").performClick();
        assertTrue(until(() -> new String(Files.readAllBytes(kept.toPath()), "UTF-8").contains("1:1101,2330,2412@"), 30000));
        // With 8069 gone, 2412 moves from index 3 to index 2.
        assertTrue("rows " + rows.getChildCount(), until(() -> rows.getChildCount() == 3
                && drawnTexts(rows.getChildAt(2).findViewWithTag("TextName")).contains("中德電信"), 30000));
        Fragment list = tap(find(activity.getSupportActionBar().getCustomView(), "返回"));
        final android.widget.ExpandableListView shown = list.getView().findViewById(R.id.expanablelistview);
        assertTrue(drawnTexts(shown).toString(), until(() -> shown.getExpandableListAdapter().getGroupCount() == 3 && drawnTexts(shown).contains("中德電信"), 30000));
        frames(300);
        screenshot("watch-list-after-edit");
        // Rereading the file after leaving the editor confirms that returning did not restore the
        // deleted code.
        assertTrue(new String(Files.readAllBytes(kept.toPath()), "UTF-8").contains("1:1101,2330,2412@"));
    }
}
