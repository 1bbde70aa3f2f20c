/*
 * Exercises the DialogUtility factory methods against a Robolectric activity and checks the
 * DratetoDialog each one returns. The checks cover the text placed in the title, message and
 * button views, which buttons are hidden, which listener fires for each button, and whether the
 * dialog is still showing afterwards. Every test builds a dialog, shows it, clicks views looked up
 * by resource id, and then reads the calls list that record() listeners append to in click order.
 * The main looper is idled after clicks so that posted work has run before isShowing() is
 * asserted.
 */
package com.drateto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.widget.utility.DialogUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilityTest {

    private Activity activity;
    /**
     * JUnit makes a fresh test instance for each test method, so this log starts empty in every
     * test and holds only that test's clicks.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so dialogs have a live
        // window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns a listener that logs its name joined with the button constant it was called with, so
     * one log shows both which listener ran and for which button.
     */
    private DialogInterface.OnClickListener record(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For record("ok") on the positive button this adds "ok-1", since BUTTON_POSITIVE
                // is -1.
                calls.add(name + which);
            }
        };
    }

    /**
     * Reads the text of a TextView inside the dialog by id; the cast throws ClassCastException if
     * the id belongs to another view type.
     */
    private static String text(DratetoDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** 單一訊息：顯示給的訊息，按確定回呼後關閉。 */
    @Test
    public void simpleAlertShowsMessageAndOkCallsBackAndCloses() {
        DratetoDialog dialog = DialogUtility.showSimpleAlertDialog(activity, "委託已送出", record("ok"));
        dialog.show();

        assertEquals("委託已送出", text(dialog, R.id.drateto_dialog_context_message));
        // A single-message alert keeps only the confirm button, so cancel must be GONE rather than
        // merely invisible.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_button_cancel).getVisibility());
        dialog.findViewById(R.id.dialog_button_confirm).performClick();
        // Runs whatever the click posted to the main looper before the log and visibility are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one entry: the ok listener fired once, with the positive button constant.
        assertEquals("[ok" + DialogInterface.BUTTON_POSITIVE + "]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    /** 兩個按鈕：標題、訊息、按鈕文字各就各位；取消回呼後關閉，確定鍵可設定為不自動關閉。 */
    @Test
    public void twoButtonsCallTheirOwnListeners() {
        DratetoDialog dialog = DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                "訊息通知", "是否儲存修改?", "確定", record("yes"), "取消", record("no"));
        // Turns off auto-dismiss for the positive button only; the cancel button below still
        // closes the dialog.
        dialog.setDimissOnPositiveButtonClicked(false);
        dialog.show();

        assertEquals("訊息通知", text(dialog, R.id.drateto_dialog_title));
        assertEquals("確定", text(dialog, R.id.dialog_button_confirm));
        assertEquals("取消", text(dialog, R.id.dialog_button_cancel));

        dialog.findViewById(R.id.dialog_button_confirm).performClick();
        // Checked before idling: the confirm click leaves the dialog up because of the flag set
        // above.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Log order follows click order: confirm first, then cancel, each with its own button
        // constant (-1, then -2).
        assertEquals("[yes" + DialogInterface.BUTTON_POSITIVE + ", no" + DialogInterface.BUTTON_NEGATIVE + "]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    /** 三個按鈕：中間鍵(例如「重設」)回呼但不關閉。 */
    @Test
    public void neutralButtonDoesNotClose() {
        DratetoDialog dialog = DialogUtility.showThreeButtonDialog(activity, "離開程式?", "確定", record("ok"),
                "重新登入", record("relogin"), "取消", record("cancel"));
        dialog.show();

        // The center button is the neutral one; no looper idle is needed, because the assertion is
        // that nothing closed the dialog.
        dialog.findViewById(R.id.dialog_button_center).performClick();

        assertEquals("[relogin" + DialogInterface.BUTTON_NEUTRAL + "]", calls.toString());
        assertTrue(dialog.isShowing());
    }

    /** 選單：Bundle 的 title 與 menu 成為標題與選項，點選項回傳其位置；back 成為關閉鍵。 */
    @Test
    public void menuFromBundleListsItemsAndReportsTheClickedOne() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "提醒次數");
        bundle.putStringArray("menu", new String[] {"一次", "每天", "永久"});
        bundle.putString("back", "取消");
        // A one-element array lets the lambda write the clicked position back.
        final int[] clicked = {-1};
        DratetoDialog dialog = DialogUtility.showMenuAlertDialog(activity, bundle, (parent, view, position, id) -> clicked[0] = position);
        dialog.show();
        // Idled after show() so the list and its adapter are in place before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = findList(dialog);
        assertEquals("提醒次數", text(dialog, R.id.drateto_dialog_title));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("每天", list.getAdapter().getItem(1));
        // Position 2 is the third menu entry, "永久"; the listener receives 2, not the item text.
        list.performItemClick(null, 2, 2);
        assertEquals(2, clicked[0]);
        assertEquals("取消", text(dialog, R.id.dialog_button_cancel));
        // The menu dialog shows its back text on the cancel button and hides confirm.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_button_confirm).getVisibility());
    }

    /**
     * Scans only the direct children of the dialog's content container and returns the first
     * ListView it finds; nested lists are not found.
     */
    private static ListView findList(DratetoDialog dialog) {
        android.view.ViewGroup content = (android.view.ViewGroup) dialog.findViewById(R.id.drateto_dialog_context);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ListView) {
                return (ListView) content.getChildAt(i);
            }
        }
        // Fails the calling test with a clear message instead of a NullPointerException later.
        throw new AssertionError("no list in the dialog");
    }

    /** 下單確認：標題列依買賣上色。 */
    @Test
    public void orderConfirmTitleIsColouredBySide() {
        // The two dialogs differ only in the second create flag: true gives the buy title colour
        // and false the sell colour, both read back from the title bar's ColorDrawable.
        DratetoDialog buy = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).setTitle("委託確認").create(true, true);
        DratetoDialog sell = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).setTitle("委託確認").create(true, false);
        assertEquals(activity.getResources().getColor(R.color.drateto_dialog_title_buy),
                ((ColorDrawable) buy.findViewById(R.id.drateto_dialog_layout_title).getBackground()).getColor());
        assertEquals(activity.getResources().getColor(R.color.drateto_dialog_title_sell),
                ((ColorDrawable) sell.findViewById(R.id.drateto_dialog_layout_title).getBackground()).getColor());
    }
}
