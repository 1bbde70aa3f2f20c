/*
 * Robolectric tests that drive the login dialog through its own fields and buttons. setUp builds a
 * live activity, points the ACCInfo singleton at it, and makes a dynamic proxy for ITPLoginHelper
 * that returns the activity and records each telegram given to publishTPCommand. Each test fills
 * the dialog, clicks the positive button, idles the main looper, then checks the recorded
 * telegrams or the latest dialog shown.
 */
package com.drateto.securities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TPLoginDialogTest {
	private Activity activity;
	private final List<String> published = new ArrayList<String>();
	private ITPLoginHelper helper;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ACCInfo.getInstance().setActivity(activity);
		ACCInfo.getInstance().setTPProdID("DCN");
		ACCInfo.getInstance().setLoginType(0);
		// The field is static, so a value left by an earlier test in the same JVM would carry
		// over; each test restarts it from 0.
		TPLoginDialog.loginLastClickTime = 0;
		// 主體（TPLibAdapter）的替身：記下送出的電文
		helper = (ITPLoginHelper) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ITPLoginHelper.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getMyActivity":
						return activity;
					case "publishTPCommand":
						// The telegram text is the second argument, and the list keeps call order,
						// so published.get(0) is the first telegram sent.
						published.add((String) args[1]);
						return null;
					default:
						Class<?> t = method.getReturnType();
						// A proxy that returns null from a method with a primitive return type
						// throws NullPointerException, so boolean, int and long methods get false,
						// 0 and 0L instead.
						return t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null;
					}
				});
	}

	private AlertDialog showAndFill(String account, String password) {
		TPLoginInfo info = new TPLoginInfo();
		info.SN = "1.0.0";
		info.PhoneIMEI = "UC01";
		new TPLoginDialog(helper, null, null, info, null).showTPLoginDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.login_account)).setText(account);
		((EditText) dialog.findViewById(R.id.login_password)).setText(password);
		return dialog;
	}

	/** 輸入身分證與密碼按登入：送出 W7003 身分證登入電文 */
	@Test
	public void loginSendsTheIdLoginTelegram() {
		AlertDialog dialog = showAndFill("a123456789", "pw1234");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the assertions read published.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, published.size());
		String telegram = published.get(0);
		assertTrue(telegram, telegram.startsWith("FUN=W7003;"));
		// The account was typed as a123456789 but must be sent as A123456789, so this checks the
		// upper-casing.
		assertTrue(telegram, telegram.contains(";ID=A123456789;"));
		assertTrue(telegram, telegram.contains(";PWD=pw1234;"));
		assertTrue(telegram, telegram.contains(";UCODE=UC01;"));
	}

	/** 記住帳號與含 @ 的密碼登入後，再開登入框：帳號與密碼帶回 */
	@Test
	public void keptPasswordWithAtSignIsRestored() {
		AlertDialog dialog = showAndFill("A123456789", "pw@1234");
		((CheckBox) dialog.findViewById(R.id.login_keep_account)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.login_keep_password)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(published.get(0), published.get(0).contains(";PWD=pw@1234;"));

		TPLoginInfo info = new TPLoginInfo();
		TPLoginDialog again = new TPLoginDialog(helper, null, null, info, null);
		// A new TPLoginInfo carries nothing over, so the account and password can only come from
		// what the first login kept; loading them before showTPLoginDialog lets the reopened
		// fields show them.
		again.setAccountInfoIntoDialogFromSQLLite();
		again.showTPLoginDialog();
		AlertDialog reopened = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A123456789", ((EditText) reopened.findViewById(R.id.login_account)).getText().toString());
		assertEquals("pw@1234", ((EditText) reopened.findViewById(R.id.login_password)).getText().toString());
	}

	/** 沒有密碼時不送電文，訊息框提示輸入 (其確定再開登入框) */
	@Test
	public void missingPasswordIsNotSent() {
		AlertDialog dialog = showAndFill("A123456789", "");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(published.isEmpty());
		// The latest dialog is now the message box rather than the login dialog, so its text is
		// compared with the O_USERPWD_W message.
		assertEquals(ACCInfo.getMessage("O_USERPWD_W"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
