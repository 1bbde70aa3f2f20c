/*
 * Tests the electronic voting helpers. MakeReauestData builds the JSON request envelope with a
 * header and a body whose data field is a JSON string. BaseRSTel reads an answer's header, and the
 * TDCC00xData classes read its data. WeightFormat and FullForm format numbers and names. The
 * BrowseIssueData activity takes its address, title and page kind from static setters. Those
 * setters must be called before the activity is built and are reset in a finally block so later
 * tests do not inherit them.
 */
package com.drateto.securities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.drateto.securities.vote.requestdata.TDCC001;
import com.drateto.securities.vote.responsedata.TDCC002Data;
import com.drateto.securities.vote.responsedata.TDCC003Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.BrowseIssueData;
import com.drateto.securities.vote.util.FullForm;
import com.drateto.securities.vote.util.MakeReauestData;
import com.drateto.securities.vote.util.WeightFormat;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ElecVoteTest {

	/** 登入請求：表頭帶電文名稱與 session，data 為請求欄位的 JSON 字串 */
	@Test
	public void loginRequestCarriesHeaderAndData() throws Exception {
		// MakeReauestData is a shared instance, so the session set here stays for the other tests
		// in this class.
		MakeReauestData maker = MakeReauestData.getInstance();
		maker.setSessionID("S123");
		TDCC001 request = new TDCC001();
		request.setID_NO("A123456789");
		request.setCA_TYPE("TWCA");
		request.setSIGNATURE("c2ln");

		// The request fields are turned into a JSON string first, then wrapped with the
		// transaction name into the full envelope.
		JSONObject all = new JSONObject(maker.getAllRequestData("TDCC001", maker.getTDCC001RequestData(request)));
		JSONObject header = all.getJSONObject("requestHeader");
		assertEquals("TDCC001", header.getString("txId"));
		assertEquals("S123", header.getString("sessionId"));
		// data is a string that holds JSON, so it is parsed a second time to reach the fields.
		JSONObject data = new JSONObject(all.getJSONObject("requestBody").getString("data"));
		assertEquals("A123456789", data.getString("ID_NO"));
		assertEquals("c2ln", data.getString("SIGNATURE"));
	}

	/** 下午送出的請求：表頭 txSn (ddMMyyyyHHmmss) 的時為 24 小時制，15 點寫 15，不與早上 3 點同號 */
	@Test
	public void afternoonRequestSerialKeepsItsHour() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		try {
			// 取一個此刻為下午 3 點的時區
			int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
			// At UTC hour 0 the offset would be +15, which is past the +14 limit. Subtracting 24
			// gives -9, and 0 - 9 is hour 15 of the previous day. The offsets used therefore stay
			// between -9 and +14.
			if (offset > 14) offset -= 24;
			// The format gives zone names such as "GMT-5" or "GMT+3".
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
			MakeReauestData maker = MakeReauestData.getInstance();
			// Only the header matters here, so the data is an empty JSON object.
			JSONObject all = new JSONObject(maker.getAllRequestData("TDCC002", "{}"));
			String txSn = all.getJSONObject("requestHeader").getString("txSn");
			// The first 8 characters are day, month and year, so characters 8 and 9 are the hour.
			// They are compared with the hour in the new default zone, and the whole txSn is shown
			// if they differ.
			assertEquals(txSn, String.format("%02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)), txSn.substring(8, 10));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	/** 回覆：表頭的回傳代碼與 session，data（字串或物件）交給 TDCC00xData 解析 */
	@Test
	public void meetingAnswerIsParsed() throws Exception {
		// The data field is an escaped JSON string, not a nested object, which is the string form
		// of data that the parsers accept.
		String answer = "{\"responseHeader\":{\"txId\":\"TDCC003\",\"returnCode\":\"0000\",\"returnMsg\":\"\",\"sessionId\":\"S9\"},"
				+ "\"responseBody\":{\"data\":\"{\\\"TITLE\\\":\\\"113年股東常會\\\",\\\"WEIGHTED_VOTES\\\":\\\"1200\\\","
				+ "\\\"VOTE_MATTERS\\\":{\\\"M1\\\":\\\"承認案\\\"},\\\"INFOMATION\\\":[{\\\"FILE_NAME\\\":\\\"議事手冊\\\",\\\"FILE_URL\\\":\\\"http://127.0.0.1/a.pdf\\\"}]}\"}}";
		// BaseRSTel takes returnCode and sessionId from the header and keeps the parsed JSON in
		// jsonObj.
		BaseRSTel rs = new BaseRSTel("TDCC003", answer, null);
		assertEquals("0000", rs.returnCode);
		assertEquals("S9", rs.sessionID);

		// The parsed object is turned back into text, so TDCC003Data reads the data from the whole
		// answer.
		TDCC003Data data = new TDCC003Data(rs.jsonObj.toString());
		assertEquals("113年股東常會", data.getTitle());
		assertEquals("承認案", data.getVoteMatters().getString("M1"));
		// With one INFOMATION entry, the string is just that entry's FILE_URL.
		assertEquals("http://127.0.0.1/a.pdf", data.getInfomationString());
		// A key missing from the answer gives null for the discussion matters but an empty string
		// for the last vote time.
		assertNull(data.getDiscussMatters());
		assertEquals("", data.getLastVoteTime());
	}

	/** 清單回覆的分頁欄位 */
	@Test
	public void listAnswerGivesPages() {
		// The list answer is given as a plain JSON object, without the header envelope.
		TDCC002Data list = new TDCC002Data("{\"LIST\":[{\"STOCK_ID\":\"2330\"}],\"TOTAL_COUNT\":\"1\",\"PAGE_INDEX\":\"1\"}");
		assertEquals(1, list.getLIST().length());
		assertEquals("1", list.getTOTAL_COUNT());
		// A missing overlap message comes back as an empty string rather than null.
		assertEquals("", list.getOVERLAP_MEETING_MSG());
	}

	/** 權數加千分位；姓名轉全形 */
	@Test
	public void weightAndFullWidthRules() {
		assertEquals("1,234,567", WeightFormat.getNewFormat("1234567"));
		// Input that is not all digits is returned as it is.
		assertEquals("abc", WeightFormat.getNewFormat("abc"));
		// ASCII letters, digits and the space map to their full-width forms.
		assertEquals("ＡＢ　１２", FullForm.getFullFormWord("AB 12"));
		// Characters that are already full width are left as they are.
		assertEquals("王小明", FullForm.getFullFormWord("王小明"));
	}

	/** 議事資料的網頁取不到 (主機沒有回應)：進度框關閉，顯示連線失敗的提示 */
	@Test
	public void issuePageFetchFailureIsShown() throws Exception {
		// The address points at a port on the loopback host where no service is expected, so the
		// page fetch fails.
		BrowseIssueData.setUrl("http://127.0.0.1:1/server-java/t57sb01");
		BrowseIssueData.setTitle("議事手冊");
		BrowseIssueData.setIsTWSEOrPdf(true);
		try {
			// setup runs the activity's creation, which starts the fetch and shows a progress
			// dialog.
			Robolectric.buildActivity(BrowseIssueData.class).setup();
			Dialog shown = null;
			long end = System.currentTimeMillis() + 30000;
			// Polls for up to 30 seconds, running the main looper each time, until the latest
			// dialog is a showing dialog that is not a ProgressDialog.
			while (System.currentTimeMillis() < end && ((shown = ShadowDialog.getLatestDialog()) == null || shown instanceof ProgressDialog || !shown.isShowing())) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertTrue("failure shown", shown != null && !(shown instanceof ProgressDialog) && shown.isShowing());
			assertEquals("連線失敗，請稍後再試", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
			// Every progress dialog shown during the test must be closed once the failure notice
			// is up.
			for (Dialog d : ShadowDialog.getShownDialogs())
				assertFalse("progress still shown", d instanceof ProgressDialog && d.isShowing());
		} finally {
			// The static page kind is reset even when an assertion fails, so it does not reach
			// later tests.
			BrowseIssueData.setIsTWSEOrPdf(false);
		}
	}

	/** 議事資料頁經 HTMLOUT 送回：有表單的頁下載 doc；同一頁在下載後再送回、或送回沒有表單的頁，程式不崩潰，仍停在 doc 的下載 */
	@Test
	public void issuePageSentBackAfterDocOrWithoutForm() throws Exception {
		BrowseIssueData.setUrl("http://127.0.0.1:1/server-java/t57sb01");
		BrowseIssueData.setTitle("議事手冊");
		BrowseIssueData.setIsTWSEOrPdf(true);
		try {
			BrowseIssueData browse = Robolectric.buildActivity(BrowseIssueData.class).setup().get();
			WebView web = browse.findViewById(R.id.wv_issue_data);
			// The page HTML comes back through the JavaScript interface registered as "HTMLOUT",
			// which the test calls directly.
			BrowseIssueData.LoadListener bridge = (BrowseIssueData.LoadListener) shadowOf(web).getJavascriptInterface("HTMLOUT");
			// The form holds four hidden fields, and the expected address below carries them as
			// its query in the same order, on a different host than the form action.
			String page = "<html><head><title>議事手冊</title></head><body><form action='/server-java/t57sb01' method='post'>"
					+ "<input type='hidden' name='step' value='9'><input type='hidden' name='kind' value='F'>"
					+ "<input type='hidden' name='co_id' value='2330'><input type='hidden' name='filename' value='2025_2330_20250603F04.doc'>"
					+ "</form></body></html>";
			String doc = "http://doc.twse.com.tw/server-java/t57sb01?step=9&kind=F&co_id=2330&filename=2025_2330_20250603F04.doc";
			bridge.processHTML(page);
			shadowOf(Looper.getMainLooper()).idle();
			// A page with the form makes the web view load the document address built from it.
			assertEquals(doc, shadowOf(web).getLastLoadedUrl());

			// The same page sent again after the download, and then a page with no form, must
			// neither crash nor change the last loaded address.
			bridge.processHTML(page);
			bridge.processHTML("<html><head><title>議事手冊</title></head><body><center>查無資料</center></body></html>");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(doc, shadowOf(web).getLastLoadedUrl());
		} finally {
			BrowseIssueData.setIsTWSEOrPdf(false);
		}
	}
}
