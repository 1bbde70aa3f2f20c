/*
 * Drives SecuritiesWebClientHelper through a certificate check that has to fail, and checks that
 * closing the resulting question with Back releases the web request that is waiting on it. The
 * test writes the three files Certs.build reads into Certs.ZP_FOLDER, turns on
 * CommonInfo.isCertificatePinning, enters the site through broker.asp, and then requests a page on
 * a worker thread. That worker blocks while the question is on screen, so the test thread idles
 * the main looper until the dialog appears, and again until the worker finishes.
 */
package com.drateto.trade.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.drateto.security.Certs;
import com.drateto.variable.object.CommonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SecuritiesWebClientHelperTest {

	/** 經 broker.asp 進入綁定憑證的網站而憑證檢查不過：使用者以返回鍵關掉「是否繼續」的詢問框，網頁的請求不再等候，回覆擋下的空白內容 */
	@Test
	public void backOnBlockQuestionReleasesTheRequest() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File dir = new File(activity.getFilesDir(), Certs.ZP_FOLDER);
		dir.mkdirs();
		// 主機 127.0.0.1:1 沒有人接聽，檢查一定失敗；網域標為 Y (詢問是否繼續)
		Files.write(new File(dir, "dname.txt").toPath(), "http://127.0.0.1:1,Y,vote\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "pkey.txt").toPath(), "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "block.txt").toPath(), "Y:網站憑證有誤，是否繼續連線？\nN:網站憑證有誤，無法連線。\n".getBytes(StandardCharsets.UTF_8));
		Certs.build(activity);
		CommonInfo.isCertificatePinning = true;

		final SecuritiesWebClientHelper helper = new SecuritiesWebClientHelper(activity);
		// This call on the test thread enters the site through broker.asp; its own response is not
		// checked.
		helper.shouldInterceptRequest(null, request("http://127.0.0.1:1/broker.asp?page=vote"));
		final WebResourceResponse[] answer = new WebResourceResponse[1];
		// The page request runs off the test thread because shouldInterceptRequest waits for the
		// user's answer and would otherwise block the very loop that shows the dialog.
		Thread loading = new Thread(new Runnable() {
			@Override
			public void run() {
				answer[0] = helper.shouldInterceptRequest(null, request("http://127.0.0.1:1/vote/index.asp"));
			}
		});
		loading.start();
		try {
			Dialog asked = null;
			long end = System.currentTimeMillis() + 30000;
			// The dialog is shown through the main looper, so the looper has to be idled here; the
			// loop gives up after 30 seconds.
			while (System.currentTimeMillis() < end && ((asked = ShadowDialog.getLatestDialog()) == null || !asked.isShowing())) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertTrue("question shown", asked != null && asked.isShowing());

			// Back is sent as a down event followed by an up event, as a real key press would be.
			asked.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			asked.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end && loading.isAlive()) {
				shadowOf(Looper.getMainLooper()).idle();
				loading.join(20);
			}
			assertFalse("question closed", asked.isShowing());
			assertFalse("request still waiting", loading.isAlive());
			assertNotNull(answer[0]);
		} finally {
			// Interrupts the worker so that a failed assertion does not leave it waiting.
			loading.interrupt();
		}
	}

	/**
	 * Builds a minimal GET main-frame request with no headers; only the URL differs between calls.
	 */
	private static WebResourceRequest request(final String url) {
		return new WebResourceRequest() {
			@Override public Uri getUrl() { return Uri.parse(url); }
			@Override public boolean isForMainFrame() { return true; }
			@Override public boolean isRedirect() { return false; }
			@Override public boolean hasGesture() { return false; }
			@Override public String getMethod() { return "GET"; }
			@Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}
}
