package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.network.NetworkManager;
import com.drateto.securities.vote.util.BrowseIssueData;
import com.drateto.securities.vote.widget.DratetoCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 電子投票：沒有憑證的 C198765432 登入後依提示以 OTP 申請憑證，由選單的電子投票登入替身的投票平台 (TDCC)，
 * 列出持股的三場股東會，開德泥的股東會看議案，未表決就下一步得到提示，再對兩案投贊成與反對並確認送出，
 * 在投票查詢列出這次投票；再開德瑞電的股東會看議事資料，在董事選舉中把權數平均分配給三位候選人，
 * 送出後在已投票的查詢看到各候選人得到的權數；最後在鴻德精密沒有候選人名單的董事選舉 (非候選人提名制) 填寫
 * 兩位被選舉人 (一位填身分證字號、一位填股東戶號，漏填時得到提示)，送出後在已投票的查詢列出所填的人
 * (一個 JVM 只登入一次，故接在同一測試中)；其監察人選舉也由股東填寫，填錯股東戶號的戶名時得到提示。
 */
public class ElecVoteByUseTest extends SignedInScreens {

    /**
     * Overrides account() to give the two sign-in strings for this test.
     */
    @Override
    protected String[] account() {
        return new String[]{"C198765432", "2468"};
    }

    @Test
    public void certificateThenVoteTwoMattersFindTheRecordAndElectDirectors() throws Exception {
        View decor = activity.getWindow().getDecorView();

        // Opening the vote menu first shows the shareholder-data confirmation page, whose prompt
        // is awaited before the time checks.
        menu("MENU_VOTE", "電子投票");
        assertTrue(until(() -> find(decor, "電子投票前，請確認您的股東資料正確。") != null, 30000) || fail(texts(decor)));
        screenshot("vote-first");
        // 投票自 07:00 開放 (ElecVoteFirst.checkRunTime 讀主機時間)：06:30 進入時提示 07:00 起開放
        ReflectionHelpers.setField(NetworkManager.getInstance(), "serverDateTime", new SimpleDateFormat("yyyyMMdd").format(new Date()) + "063000");
        decor.findViewById(R.id.layout_vote_first_confirm).performClick();
        press("電子投票每日 07:00 起開放。\n請於 07:00 後再進入投票。", "確定");
        // 被時間擋下後確認鍵可再按：07:00 後再按一次；測試不論幾點執行都在上午投票
        assertTrue(decor.findViewById(R.id.layout_vote_first_confirm).isEnabled());
        // The same field set to 090000 puts the server clock inside opening hours, so the second
        // tap goes on to sign-in.
        ReflectionHelpers.setField(NetworkManager.getInstance(), "serverDateTime", new SimpleDateFormat("yyyyMMdd").format(new Date()) + "090000");
        tap(decor.findViewById(R.id.layout_vote_first_confirm));
        // 登入 (TDCC001) 帶回投票規則，同意後到查詢頁，以「未投票」查詢
        assertTrue(until(() -> texts(decor).contains("版次：115.01"), 30000) || fail(texts(decor)));
        screenshot("vote-rule");
        tap(decor.findViewById(R.id.layout_vote_rule_agree));
        assertTrue(until(() -> decor.findViewById(R.id.layout_vote_search) != null, 30000));
        screenshot("vote-search");
        tap(decor.findViewById(R.id.layout_vote_search));
        // A one-element array lets the polling lambda keep the view it finds, because a local
        // captured by a lambda must be effectively final.
        final ListView[] listed = new ListView[1]; // 清單頁在替身答了查詢後才開出：在等候中找它
        // The query must list exactly three meetings before the list is used.
        assertTrue(until(() -> (listed[0] = decor.findViewById(R.id.lv_vote_select)) != null && listed[0].getChildCount() == 3, 30000) || fail(texts(decor)));
        ListView meetings = listed[0];
        assertTrue(texts(meetings), texts(meetings).contains("|1101|德泥|") && texts(meetings).contains("|2330|德瑞電|") && texts(meetings).contains("|2317|鴻德精密|"));
        screenshot("vote-meetings");

        // 勾選德泥的股東會 → 投票：議案頁列出 vote.txt 的議案
        View row = find(meetings, "1101");
        while (row.getParent() != meetings) row = (View) row.getParent();
        // The code's text view sits deep in the row, so the climb above stops at the list's direct
        // child, which is the row, and that row's first CheckBox is clicked; check() does the
        // same.
        find(row, CheckBox.class).performClick();
        tap(decor.findViewById(R.id.tv_vote_no));
        assertTrue(until(() -> texts(decor).contains("|修訂公司章程部分條文案|請表決|"), 30000) || fail(texts(decor)));
        assertTrue(texts(decor), texts(decor).contains("|承認 114 年度營業報告書及財務報表案|請表決|") && texts(decor).contains("|陳志豪|"));
        screenshot("vote-matters");

        // 未表決就下一步：App 提示尚有 2 項未表決，選「修改投票」留在議案頁
        find(decor, "下一步").performClick();
        // Both matters are still unchosen, so the prompt counts 2; pressing Next without choosing
        // is what raises it.
        assertTrue(until(() -> dialogText().contains("尚有2項議案未表決，是否繼續？"), 30000) || fail(dialogText()));
        dialogShot("vote-no-choice");
        // Picking the modify option in the latest dialog keeps the matters page so choices can be
        // made.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "修改投票").performClick();
        // 承認案贊成、章程案反對
        choose("承認 114 年度營業報告書及財務報表案", "贊成");
        choose("修訂公司章程部分條文案", "反對");
        find(decor, "下一步").performClick();
        // The confirm key can exist before it is visible, so the wait needs both a non-null lookup
        // and isShown.
        assertTrue(until(() -> decor.findViewById(R.id.layout_vote_confirm_ok) != null && decor.findViewById(R.id.layout_vote_confirm_ok).isShown(), 30000) || fail(texts(decor)));
        screenshot("vote-confirm");
        decor.findViewById(R.id.layout_vote_confirm_ok).performClick();
        // The success text counts one approval and one opposition, matching the two choices made
        // above, and zero abstentions.
        assertTrue(until(() -> dialogText().contains("投票成功：贊成 1 案、反對 1 案、棄權 0 案"), 30000) || fail(dialogText() + texts(decor)));
        // Line index 0 is this first vote; later steps read indexes 1 and 2 of the same file.
        String stored = Files.readAllLines(new File(state.getRoot(), "votes.txt").toPath()).get(0);
        // The stored line must carry the account and stock code between semicolons and end with
        // one code per matter, 1=A and 2=O, for the two different choices.
        assertTrue(stored, stored.contains(";C198765432;1101;") && stored.endsWith(";V;1=A,2=O"));
        dialogShot("vote-cast");

        // 繼續投票清單 → 返回查詢頁 → 選單的「查詢操作紀錄」，以今天起迄查詢：列出這次投票
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "繼續投票清單").performClick();
        assertTrue(until(() -> texts(decor).contains("|2330|德瑞電|") && !texts(decor).contains("|1101|德泥|"), 30000) || fail(texts(decor)));
        // Back returns to the query page, whose menu key opens the drawer that holds the
        // operation-record query.
        tap(decor.findViewWithTag("BtnBack"));
        decor.findViewWithTag("BtnMenu").performClick();
        assertTrue(until(() -> find(decor, "查詢操作紀錄") != null, 30000) || fail(texts(decor)));
        screenshot("vote-drawer");
        tap(find(decor, "查詢操作紀錄"));
        // Both the start and end fields open a calendar dialog; each is set to today so the range
        // covers only this run's vote.
        for (int id : new int[]{R.id.layout_time_start, R.id.layout_time_end}) {
            decor.findViewById(id).performClick();
            assertTrue(until(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "設定") != null, 30000));
            // 在月曆上點今天 (Robolectric 的 android.text.format.Time 停在 1970 年，月曆預設不是今天)
            LocalDate today = LocalDate.now(ZoneId.of("GMT+8"));
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DratetoCalendarView.class).set(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "設定").performClick();
        }
        decor.findViewById(R.id.btn_vote_query).performClick();
        ListView records = decor.findViewById(R.id.lv_vote_query);
        // Exactly one record is expected, the vote just cast, starting with its stock code and
        // ending with the vote action.
        assertTrue(until(() -> records.getChildCount() == 1, 30000) || fail(texts(decor)));
        assertTrue(texts(records), texts(records).startsWith("1101|德泥|") && texts(records).endsWith("|投票|"));
        screenshot("vote-records");

        // 返回查詢頁，以「未投票」查詢只剩德瑞電的股東會
        tap(decor.findViewWithTag("BtnBack"));
        // Querying unvoted meetings now gives two, because 1101 has been voted.
        electDirectors(decor, meetings(decor, "未投票", 2));
        // 返回股東會列表、再返回查詢頁，以「未投票」查詢只剩鴻德精密的股東會
        tap(decor.findViewWithTag("BtnBack"));
        // The first back must land on the meeting list before the second back leaves it for the
        // query page.
        assertTrue(until(() -> decor.findViewById(R.id.lv_vote_select) != null && decor.findViewById(R.id.lv_vote_select).isShown(), 30000) || fail(texts(decor)));
        tap(decor.findViewWithTag("BtnBack"));
        assertTrue(until(() -> decor.findViewById(R.id.tv_vote_state) != null, 30000) || fail(texts(decor)));
        // Only one unvoted meeting remains after the director election.
        electTyped(decor, meetings(decor, "未投票", 1));
    }

    /** 德瑞電的股東會：看議事資料、全部議案贊成、董事選舉平均分配給三位候選人並送出，再到已投票的查詢看各候選人的權數 */
    private void electDirectors(View decor, ListView meetings) throws Exception {
        // 投票：議案頁的議事資料是替身的議事手冊 (Big5 網頁)，列著議案與候選人
        check(meetings, "2330");
        tap(decor.findViewById(R.id.tv_vote_no));
        assertTrue(until(() -> texts(decor).contains("|辦理現金增資發行新股案|請表決|"), 30000) || fail(texts(decor)));
        // The meeting-data key opens a dialog that lists the handbook entry.
        find(decor, "議事資料").performClick();
        assertTrue(until(() -> find(dialog(), "德瑞電 115 年股東常會議事手冊") != null, 30000) || fail(dialogText()));
        tap(find(dialog(), "德瑞電 115 年股東常會議事手冊"));
        // Under Robolectric, tapping the handbook only records a started intent, so the test
        // builds BrowseIssueData from getNextStartedActivity itself, and setup runs it through
        // create, start and resume.
        ActivityController<BrowseIssueData> browse = Robolectric.buildActivity(BrowseIssueData.class, shadowOf(activity).getNextStartedActivity()).setup();
        // The page must contain the independent-director candidate row, matched as literal HTML
        // table cells.
        assertTrue(until(() -> html(browse.get().getWindow().getDecorView()).contains("<td>獨立董事</td><td>0032190</td><td>張淑芬</td>"), 30000)
                || fail(html(browse.get().getWindow().getDecorView())));
        // The browse activity is paused, stopped and destroyed before the test returns to the vote
        // screen.
        browse.pause().stop().destroy();

        // 全部議案贊成 → 下一步：董事選舉列出候選人，勾選兩位董事與一位獨立董事，把 1,200 股 × 3 席平均分配
        decor.findViewById(R.id.btn_approve).performClick();
        find(decor, "下一步").performClick();
        // Available votes are shares times seats, 1,200 × 3 = 3,600, shown with a thousands
        // separator.
        assertTrue(until(() -> texts(decor).contains("|本次應選董事3席(含獨立董事1席)|可投權數|3,600|"), 30000) || fail(texts(decor)));
        // candidate() climbs from each name to the row that holds its checkbox; three names are
        // ticked, one per seat.
        for (String name : new String[]{"林志明", "陳美玲", "張淑芬"}) candidate(decor, name).findViewById(R.id.cb_candidate).performClick();
        // Averaging 3,600 over the three ticked candidates gives 1,200 each, while the unticked
        // candidate's row stays at 0.
        decor.findViewById(R.id.btn_choice_avg).performClick();
        assertTrue(until(() -> texts(decor).contains("|林志明||0004512|F12038****|1200|") && texts(decor).contains("|黃俊傑||0020456|H12146****|0|")
                && texts(decor).contains("|張淑芬||0032190|B22305****|1200|"), 30000) || fail(texts(decor)));
        screenshot("vote-election");

        // 下一步 (TDCC008) → 確認頁列出分配 → 確認投票：替身記下各候選人的權數
        find(decor, "下一步").performClick();
        assertTrue(until(() -> decor.findViewById(R.id.layout_vote_confirm_ok) != null && decor.findViewById(R.id.layout_vote_confirm_ok).isShown(), 30000) || fail(texts(decor)));
        // The confirm page lists each candidate's votes with a separator and labels the election
        // as nominated-candidate.
        assertTrue(texts(decor), texts(decor).contains("|董事|0011873|A22071****|陳美玲||1,200|") && texts(decor).contains("|候選人提名制|"));
        screenshot("vote-election-confirm");
        decor.findViewById(R.id.layout_vote_confirm_ok).performClick();
        // Three approvals plus three candidates at 1200 votes each, 3 × 1200 = 3600.
        assertTrue(until(() -> dialogText().contains("投票成功：贊成 3 案、反對 0 案、棄權 0 案；選舉投給 3 位候選人共 3600 權"), 30000) || fail(dialogText() + texts(decor)));
        // Second line of votes.txt: each DIRECTOR/ entry pairs a candidate's account number with
        // its 1200 votes, listed in ascending account order.
        String stored = Files.readAllLines(new File(state.getRoot(), "votes.txt").toPath()).get(1);
        assertTrue(stored, stored.contains(";C198765432;2330;") && stored.endsWith(";V;1=A,2=A,3=A;DIRECTOR/0004512=1200,DIRECTOR/0011873=1200,DIRECTOR/0032190=1200"));

        // 繼續投票清單：只剩鴻德精密 → 返回查詢頁改查「已投票」→ 勾選德瑞電 → 查詢：各候選人得到的權數是替身記下的
        find(dialog(), "繼續投票清單").performClick();
        assertTrue(until(() -> texts(decor).contains("|2317|鴻德精密|") && !texts(decor).contains("|2330|德瑞電|"), 30000) || fail(texts(decor)));
        tap(decor.findViewWithTag("BtnBack"));
        // Querying voted meetings now lists two, 1101 and 2330.
        ListView voted = meetings(decor, "已投票", 2);
        check(voted, "2330");
        // tv_vote_done_query opens the record of the ticked voted meeting, where the unticked
        // candidate shows 0.
        tap(decor.findViewById(R.id.tv_vote_done_query));
        assertTrue(until(() -> texts(decor).contains("|獨立董事|0032190|B22305****|張淑芬||1,200|") && texts(decor).contains("|董事|0020456|H12146****|黃俊傑||0|"), 30000)
                || fail(texts(decor)));
        // Every shown, non-empty text in the record table must fit on one line.
        oneLine(decor);
        screenshot("vote-election-record");
    }

    /** 鴻德精密的股東會：議案贊成，董事選舉 (非候選人提名制) 的兩列與監察人選舉的一列填寫被選舉人並送出，再到已投票的查詢看所填的人與權數 */
    private void electTyped(View decor, ListView meetings) throws Exception {
        check(meetings, "2317");
        tap(decor.findViewById(R.id.tv_vote_no));
        assertTrue(until(() -> texts(decor).contains("|承認 114 年度營業報告書及財務報表案|請表決|"), 30000) || fail(texts(decor)));
        decor.findViewById(R.id.btn_approve).performClick();
        // Approving all and pressing Next moves from the single matter to the director election.
        find(decor, "下一步").performClick();
        // 沒有候選人名單：應選 2 席各一列空白的填寫列，1,500 股 × 2 席
        assertTrue(until(() -> texts(decor).contains("|非候選人提名制|") && texts(decor).contains("|本次應選董事2席|可投權數|3,000|"), 30000) || fail(texts(decor)));
        // Fill rows are found by their name field, which skips other views in the same container;
        // two seats give two rows.
        ViewGroup list = decor.findViewById(R.id.layout_detail_vote_matters_context);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.et_candidate_name) != null) rows.add(list.getChildAt(i));
        assertEquals(2, rows.size());
        // Row one gets 2000 votes and an ID number; with row two's 1000, the two rows use all
        // 3,000 available votes.
        type(rows.get(0), R.id.et_candidate_votes, "2000");
        type(rows.get(0), R.id.et_candidate_id, "D120473585");
        type(rows.get(0), R.id.et_candidate_name, "王大明");
        // 第二列只填權數與戶名，漏了股東戶號與身分證字號：App 請使用者填寫
        type(rows.get(1), R.id.et_candidate_votes, "1000");
        type(rows.get(1), R.id.et_candidate_name, "李美華");
        screenshot("vote-typed");
        find(decor, "下一步").performClick();
        // With neither an account number nor an ID number in row two, Next is refused with this
        // prompt.
        assertTrue(until(() -> dialogText().contains("請輸入身分證字號或股東戶號。"), 30000) || fail(dialogText()));
        dialogShot("vote-typed-missing");
        confirm("請輸入身分證字號或股東戶號。");
        // After the prompt is confirmed, adding the account number completes row two.
        type(rows.get(1), R.id.et_candidate_account_no, "0035791");

        // 下一步 (TDCC008 查股東戶號的戶名) → 監察人選舉 (非候選人提名制)：應選 1 席一列空白的填寫列，1,500 股 × 1 席
        find(decor, "下一步").performClick();
        // One seat at 1,500 shares gives 1,500 available votes; on failure the message also shows
        // any dialog text.
        assertTrue(until(() -> texts(decor).contains("|本次應選監察人1席|可投權數|1,500|"), 30000) || fail(dialogText() + texts(decor)));
        ViewGroup supervisors = decor.findViewById(R.id.layout_detail_vote_matters_context);
        View supervisor = null;
        // The last child with a name field is kept; this page has one fill row.
        for (int i = 0; i < supervisors.getChildCount(); i++) if (supervisors.getChildAt(i).findViewById(R.id.et_candidate_name) != null) supervisor = supervisors.getChildAt(i);
        // The supervisor row gets all 1,500 votes and the same account number as row two, with a
        // name that does not match that account.
        type(supervisor, R.id.et_candidate_votes, "1500");
        type(supervisor, R.id.et_candidate_account_no, "0035791");
        type(supervisor, R.id.et_candidate_name, "李美玲");
        // 下一步 (TDCC008)：股東戶號 0035791 的戶名是李美華，App 列出填錯的戶名；取消後改正再下一步
        find(decor, "下一步").performClick();
        // The lookup finds that the account holder's name differs, so the prompt lists the account
        // and the typed name.
        assertTrue(until(() -> dialogText().contains("下列戶名有誤：0035791,李美玲"), 30000) || fail(dialogText() + texts(decor)));
        // Cancel keeps the fields, so the name can be corrected in place.
        find(dialog(), "取消").performClick();
        type(supervisor, R.id.et_candidate_name, "李美華");

        // 下一步 → 確認頁列出所填的三人 → 確認投票：替身照所填的記下
        find(decor, "下一步").performClick();
        assertTrue(until(() -> decor.findViewById(R.id.layout_vote_confirm_ok) != null && decor.findViewById(R.id.layout_vote_confirm_ok).isShown(), 30000) || fail(dialogText() + texts(decor)));
        // The ID typed in row one is shown masked to its first six characters plus four asterisks;
        // rows entered by account number show an empty ID column.
        assertTrue(texts(decor), texts(decor).contains("|董事||D12047****|王大明||2,000|") && texts(decor).contains("|董事|0035791||李美華||1,000|")
                && texts(decor).contains("|0035791||李美華||1,500|"));
        decor.findViewById(R.id.layout_vote_confirm_ok).performClick();
        // Total votes are 2000 + 1000 + 1500 = 4500 across the three typed people, with one
        // approved matter.
        assertTrue(until(() -> dialogText().contains("投票成功：贊成 1 案、反對 0 案、棄權 0 案；選舉投給 3 位候選人共 4500 權"), 30000) || fail(dialogText() + texts(decor)));
        // Third line of votes.txt; typed entries carry the ID or the account number and the name
        // in slash-separated fields.
        String stored = Files.readAllLines(new File(state.getRoot(), "votes.txt").toPath()).get(2);
        assertTrue(stored, stored.contains(";C198765432;2317;") && stored.contains(";V;1=A;DIRECTOR/D/N//D120473585/王大明/=2000,DIRECTOR/D/N/0035791//李美華/=1000,SUPERVISOR/")
                && stored.endsWith("/0035791//李美華/=1500"));

        // 繼續投票清單：沒有未投票的股東會，App 提示後回查詢頁 → 改查「已投票」→ 勾選鴻德精密 → 查詢：列出所填的兩人與權數
        find(dialog(), "繼續投票清單").performClick();
        // With no unvoted meeting left, the app shows this notice, and confirming it returns to
        // the query page.
        confirm("查無可投票的股東會。");
        assertTrue(until(() -> decor.findViewById(R.id.tv_vote_state) != null, 30000) || fail(texts(decor)));
        // All three meetings are now voted.
        check(meetings(decor, "已投票", 3), "2317");
        tap(decor.findViewById(R.id.tv_vote_done_query));
        assertTrue(until(() -> texts(decor).contains("|董事||D12047****|王大明||2,000|") && texts(decor).contains("|董事|0035791||李美華||1,000|"), 30000)
                || fail(texts(decor)));
        oneLine(decor);
        screenshot("vote-typed-record");
    }

    /** 在 row 的輸入欄 id 填入 text */
    private static void type(View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    /** 查詢頁選投票狀況 status 查詢，等清單列出 rows 場股東會 */
    private ListView meetings(View decor, String status, int rows) throws Exception {
        // Opens the status chooser, waits for the option, picks it, then searches.
        decor.findViewById(R.id.tv_vote_state).performClick();
        assertTrue(until(() -> find(dialog(), status) != null, 30000));
        tap(find(dialog(), status));
        tap(decor.findViewById(R.id.layout_vote_search));
        final ListView[] meetings = new ListView[1]; // 清單頁在替身答了查詢後才開出：在等候中找它
        // The wait requires exactly rows children, so a list still showing a different result does
        // not count.
        assertTrue(until(() -> (meetings[0] = decor.findViewById(R.id.lv_vote_select)) != null && meetings[0].getChildCount() == rows, 30000) || fail(texts(decor)));
        return meetings[0];
    }

    /** 勾選清單中股號 code 的股東會 */
    private static void check(ListView meetings, String code) {
        // find returns the first view showing code; the loop below climbs to the list's direct
        // child, which is the row.
        View row = find(meetings, code);
        while (row.getParent() != meetings) row = (View) row.getParent();
        find(row, CheckBox.class).performClick();
    }

    /** 董事選舉頁中姓名為 name 的候選人列 */
    private static View candidate(View decor, String name) {
        // Climbs from the name's text view until an ancestor contains cb_candidate; that ancestor
        // is the candidate row.
        View row = find(decor, name);
        while (row.findViewById(R.id.cb_candidate) == null) row = (View) row.getParent();
        return row;
    }

    /** 投票紀錄的被選舉人各列：類別、戶號、身分證字號 (如 D12047****)、戶名與權數各在一行畫完 */
    private static void oneLine(View v) {
        // Only TextViews whose parent is vote_table_list are checked, and only when shown and
        // non-empty; the failure message gives the text, its line count and the width.
        if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0 && ((View) v.getParent()).getId() == R.id.vote_table_list)
            assertTrue(((TextView) v).getText() + " " + ((TextView) v).getLineCount() + " lines in " + v.getWidth() + " px", ((TextView) v).getLineCount() == 1);
        // Recurses through every child, so nested layouts are covered.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) oneLine(((ViewGroup) v).getChildAt(i));
    }

    private static View dialog() {
        // The newest dialog's decor view, whether or not that dialog is still showing.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** 議案 matter 的表決鈕 → 選項 choice */
    private void choose(String matter, String choice) throws Exception {
        // The matter's title and its vote button share a parent, which is how the button is found.
        View item = find(activity.getWindow().getDecorView(), matter);
        ((View) item.getParent()).findViewById(R.id.btn_detail_item_vote).performClick();
        assertTrue(until(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice) != null, 30000));
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice));
        // Waits until the vote button's own text has changed to the chosen option, which shows the
        // choice took effect.
        assertTrue(until(() -> choice.contentEquals(((TextView) ((View) item.getParent()).findViewById(R.id.btn_detail_item_vote)).getText()), 30000));
    }

    /** 最上層對話框的畫面存成 target/name.png */
    private static void dialogShot(String name) throws Exception {
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The bitmap takes the dialog decor's current size, so the dialog must already be laid
        // out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(bitmap));
        // The path is relative to the working directory; try-with-resources closes the stream, and
        // PNG ignores the quality value 100.
        try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when there is no dialog or it has been dismissed, so contains
        // checks keep polling instead of matching text from a closed dialog.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }
}
