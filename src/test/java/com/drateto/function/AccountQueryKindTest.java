/*
 * Runs AccountDialog.executeQuery on the signed-in screens that SignedInScreens provides, for a
 * query whose kind is marked by the bracketed prefix of the command template. The listener
 * collects any error text. The test then waits up to 30 seconds for either an error or a shown
 * dialog with the query-conditions text. It requires no error and a dialog offering a market and a
 * product choice.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.account.TPLibAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 帳務的查詢條件框 (AccountDialog)：替身的 B223456789 有證券、複委託與海外期貨帳號，沒有期權帳號 */
public class AccountQueryKindTest extends SignedInScreens {

    @Override
    protected String[] account() {
        // Replaces the base class's sign-in pair for this class.
        return new String[]{"B223456789", "5678"};
    }

    /** 查詢種類 [15] 與 11–14 同為複委託的查詢：有複委託帳號的使用者得到市場與商品的查詢條件框，而不是「您沒有複委託帳號」 */
    @Test
    public void kindFifteenAsksForTheMarketOfTheOverseasAccount() throws Exception {
        final StringBuilder errors = new StringBuilder();
        AccountDialog query = new AccountDialog(TPLibAdapter.getInstance(activity).TLHelper, UserGroup.getInstance().getACO(), new AccountVariable());
        query.setAccountDialogListener(new AccountDialog.AccountDialogListener() {
            @Override
            public void onSendCommand(String command, String function) {
            }

            @Override
            public void onError(String error) {
                errors.append(error);
            }

            @Override
            public void onCommandReplaced(String original, String changed) {
            }
        });
        // executeQuery opens a dialog, so it is started on the UI thread.
        activity.runOnUiThread(() -> query.executeQuery("@W6601", "[15]FUN=W6601;ID=<ID>;BID=<GBID>;AC=<GAC>;PWD=<PWD>;MARK=<MARK>;GSTOCKID=<GSTOCKID>;", null, null));
        // Waiting on either condition lets an error end the wait early instead of running out the
        // full timeout.
        assertTrue(until(() -> errors.length() > 0 || ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && texts(d.getWindow().getDecorView()).contains("查詢條件")), 30000));
        assertEquals("", errors.toString());
        View shown = dialog(v -> texts(v).contains("查詢條件")).getWindow().getDecorView();
        assertTrue(texts(shown), texts(shown).contains("市場:") && texts(shown).contains("商品:"));
        // The market spinner starts on the US-stock entry.
        assertEquals("美股", find(shown, Spinner.class).getSelectedItem());
    }
}
