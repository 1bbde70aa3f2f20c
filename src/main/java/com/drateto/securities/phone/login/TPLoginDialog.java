/*
 * Shows the trading login form, checks the entered ID or account and password, builds the login
 * telegram and hands it with a TPLoginCallbackData to a new TPLoginCallback. Callers set the mode,
 * user, account, keys and sub-user flag through the setters and may call
 * setAccountInfoIntoDialogFromSQLLite to prefill the saved entry. They then call
 * showTPLoginDialog, whose OK button runs sendTelegram. Results return through an anonymous
 * ITPNotification and are reposted to messageHandler. The static loginLastClickTime is shared by
 * all instances, so a click in one dialog throttles the others.
 */
package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountInfo;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPUtil;

/**
 * 交易登入對話框：輸入分公司、身分證字號（或帳號）與密碼，組成 W7003（身分證登入）或
 * W7005（帳號登入）電文送出（子帳號登入為帶 KEY、MID 的 W7003），回覆由 TPLoginCallback 處理。
 * 上次登入的「分公司@帳號@密碼」保存在 產品代碼_lastlogin（加密檔）。
 */
public class TPLoginDialog {
	/** 上次按下登入的時間，防止連續送出 */
	public static long loginLastClickTime = 0;

	protected final ITPLoginHelper loginHelper;
	protected final Activity activity;
	protected final ACCInfo accInfo;
	protected final TPLoginInfo loginInfo;
	protected final ITPView tpView;
	protected final ITPNotification notification;
	protected final IFingerTouchHelper fingerTouchHelper;
	/**
	 * Created in the constructor with this dialog, so result messages act on this same instance's
	 * fields.
	 */
	final TPLoginMessageHandler messageHandler;

	/**
	 * Hidden when bidList is empty, and bidList stays empty unless loadBidList finds a branch list
	 * under account login. In that case the telegram carries an empty branch.
	 */
	Spinner branchSpinner;
	EditText accountInput;
	EditText passwordInput;
	CheckBox keepAccount;
	CheckBox keepPassword;
	/** [i][0] 分公司代號, [i][1] 名稱 */
	String[][] bidList = new String[0][2];
	/**
	 * Password used for prefill. It is set from the saved record or from the last submitted value,
	 * and resetLoginState clears it.
	 */
	String password = "";
	int retryCount = 0;
	boolean freeTrialMode = false;

	private int loginMode = TPLoginVariable.MAIN_ACCOUNT_LOGIN_MODE;
	private UserInfo loginUserInfo;
	private AccountInfo accountInfo;
	private String keys = "";
	private boolean subUserLogin = false;
	private AlertDialog dialog;

	public TPLoginDialog(ITPLoginHelper loginHelper, ITPView tpView, ITPNotification notification, TPLoginInfo loginInfo,
			IFingerTouchHelper fingerTouchHelper) {
		this.loginHelper = loginHelper;
		this.activity = loginHelper.getMyActivity();
		this.accInfo = ACCInfo.getInstance();
		// A null loginInfo is replaced by one from the helper, so later reads of SN, PhoneIMEI and
		// TimeMargin need no null check.
		this.loginInfo = loginInfo == null ? loginHelper.createTPLoginInfo() : loginInfo;
		this.tpView = tpView;
		this.notification = notification;
		this.fingerTouchHelper = fingerTouchHelper;
		this.messageHandler = new TPLoginMessageHandler(this);
	}

	/** 與上次按下的間隔小於設定值時視為連點 */
	public static boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// Example with a 1000 ms interval: clicks at 5000 and 5600 make the second return true
		// without moving the stamp. A third click at 6100 is still measured from 5000 and passes.
		if (now - loginLastClickTime < ACCInfo.getInstance().getPreventFastClickInterval()) {
			return true;
		}
		loginLastClickTime = now;
		return false;
	}

	boolean isLargeScreen() {
		// Masks out the screen-size bits and compares them, so large and extra-large layouts both
		// count.
		int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** TP 設定 PNUM=Y 時密碼只能輸入數字 */
	protected boolean isNumericPassword() {
		return accInfo.isPNUM();
	}

	/** 帳號登入（分公司+帳號）或身分證字號登入 */
	private boolean isAccountLogin() {
		int type = accInfo.getLoginType();
		// Values 5, 6 and 8 select account login; every other value selects ID login.
		return type == 5 || type == 6 || type == 8;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public void setLoginUserInfo(UserInfo userInfo) {
		this.loginUserInfo = userInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		this.accountInfo = accountInfo;
	}

	public void setKeys(String keys) {
		// Null becomes empty so the sub-user telegram never gets a null key string.
		this.keys = keys == null ? "" : keys;
	}

	public void setSubUserLogin(boolean subUserLogin) {
		this.subUserLogin = subUserLogin;
	}

	/**
	 * 建立輸入畫面；count 為分公司數，沒有分公司時不顯示分公司選單
	 */
	protected View createInputView(Context context, int count) {
		View view = LayoutInflater.from(context).inflate(R.layout.tp_login_dialog, null);
		branchSpinner = (Spinner) view.findViewById(R.id.login_branch);
		accountInput = (EditText) view.findViewById(R.id.login_account);
		passwordInput = (EditText) view.findViewById(R.id.login_password);
		keepAccount = (CheckBox) view.findViewById(R.id.login_keep_account);
		keepPassword = (CheckBox) view.findViewById(R.id.login_keep_password);
		keepPassword.setOnClickListener(new SavePasswordClickListener(this, context, keepPassword));

		if (count > 0) {
			String[] names = new String[count];
			for (int i = 0; i < count; i++) {
				// Builds labels as the code, a space and the name, or the bare code when the name
				// is empty. Spinner position i matches row i of bidList, which sendTelegram and
				// selectBranch rely on.
				names[i] = bidList[i][0] + (TextUtils.isEmpty(bidList[i][1]) ? "" : " " + bidList[i][1]);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_textview, names);
			adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
			branchSpinner.setAdapter(adapter);
			branchSpinner.setVisibility(View.VISIBLE);
		} else {
			branchSpinner.setVisibility(View.GONE);
		}
		setupPasswordInput(passwordInput);
		return view;
	}

	protected void setupPasswordInput(EditText editText) {
		editText.setSingleLine();
		editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		if (isNumericPassword()) {
			// Numeric passwords get a digits-and-dot key listener after the password
			// transformation is set.
			editText.setKeyListener(TPUtil.getNumberKeyListen());
		}
	}

	/** 分公司清單：帳號登入時取 TP 設定的分公司 */
	private void loadBidList() {
		String[][] cfg = accInfo.getBIDList(accInfo.getTPProdID());
		// The list is replaced only under account login with a non-null config; otherwise the
		// previous bidList, empty at first, stays.
		if (isAccountLogin() && cfg != null) {
			bidList = cfg;
		}
	}

	/** 由上次登入的記錄帶入分公司、帳號（與記住的密碼） */
	public void setAccountInfoIntoDialogFromSQLLite() {
		byte[] data = IOUtility.loadFile(activity, accInfo.getTPProdID() + "_lastlogin", true);
		if (data == null) {
			return;
		}
		// Limit 3 keeps any '@' in the password inside the third part, and a record with fewer
		// than three parts is ignored. Example: "001@A123@p@ss" gives branch 001, account A123 and
		// password p@ss; "001@A123@" gives an empty password.
		String[] lastLogin = IOUtility.readString(data).split("@", 3);
		if (lastLogin.length == 3) {
			accInfo.setKeyInBID(lastLogin[0]);
			accInfo.setKeyInAC(lastLogin[1]);
			password = lastLogin[2];
		}
	}

	public void showTPLoginDialog() {
		loadBidList();
		View view = createInputView(activity, bidList.length);
		// Prefill priority is a given account, then a given user, then the last saved entry. Only
		// the saved-entry path restores the two checkboxes and the password.
		if (accountInfo != null) {
			accountInput.setText(isAccountLogin() ? accountInfo.getNumber() : accountInfo.getId());
			selectBranch(accountInfo.getBid());
		} else if (loginUserInfo != null) {
			accountInput.setText(loginUserInfo.getID());
		} else {
			accountInput.setText(accInfo.getKeyInAC());
			selectBranch(accInfo.getKeyInBID());
			keepAccount.setChecked(!TextUtils.isEmpty(accInfo.getKeyInAC()));
			if (!TextUtils.isEmpty(password)) {
				passwordInput.setText(password);
				keepPassword.setChecked(true);
			}
		}
		// Sub-user login locks the account field so the ID cannot be changed.
		accountInput.setEnabled(!subUserLogin);

		dialog = new AlertDialog.Builder(activity)
				.setTitle(ACCInfo.getMessage("LOGIN_TITLE"))
				.setView(view)
				.setCancelable(false)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						sendTelegram();
					}
				})
				.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// In main-account mode without multiple securities, cancel asks the helper
						// to show the exit dialog. Otherwise it only clears state and closes the
						// form.
						if (loginMode == TPLoginVariable.MAIN_ACCOUNT_LOGIN_MODE && !accInfo.isMultiSecurities()) {
							loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
						} else {
							resetLoginState();
						}
					}
				})
				.create();
		dialog.show();
	}

	private void selectBranch(String bid) {
		if (TextUtils.isEmpty(bid)) {
			return;
		}
		for (int i = 0; i < bidList.length; i++) {
			// There is no break, so when a code appears twice the last matching row is selected.
			// An unknown code leaves the spinner unchanged.
			if (bidList[i][0].equals(bid)) {
				branchSpinner.setSelection(i);
			}
		}
	}

	/**
	 * 檢查輸入後組登入電文送出
	 */
	public void sendTelegram() {
		// Returns quietly when the form was never built or the click is throttled; a throttled
		// call does not move the stamp.
		if (accountInput == null || isFastDoubleClick()) {
			return;
		}
		// The ID is trimmed and upper-cased, while the password is sent exactly as typed.
		String uid = accountInput.getText().toString().trim().toUpperCase();
		String pwd = passwordInput.getText().toString();
		// The spinner position indexes bidList directly, relying on the adapter order built in
		// createInputView.
		String bid = bidList.length > 0 ? bidList[branchSpinner.getSelectedItemPosition()][0] : "";
		// 按鈕已關掉登入框：訊息的確定再開登入框，如主機拒絕時
		if (uid.length() == 0) {
			// An empty ID or password posts a message to the handler and stops before anything is
			// saved or sent, and before retryCount changes.
			messageHandler.obtainMessage(TPLoginVariable.NOTIFICATION_MAIN_LOGIN, ACCInfo.getMessage("O_USERID_W")).sendToTarget();
			return;
		}
		if (pwd.length() == 0) {
			messageHandler.obtainMessage(TPLoginVariable.NOTIFICATION_MAIN_LOGIN, ACCInfo.getMessage("O_USERPWD_W")).sendToTarget();
			return;
		}
		password = pwd;
		// Counts submitted attempts; resetLoginState sets it back to zero.
		retryCount++;

		TPLoginCallbackData data = new TPLoginCallbackData();
		data.loginMode = loginMode;
		data.isAccountLogin = isAccountLogin();
		data.userKeyInBID = bid;
		data.userKeyInUID = uid;
		data.userKeyInPWD = pwd;
		data.userKeyInUIDTemp = uid;
		data.userKeyInPWDTemp = pwd;
		data.userKeyInChecked = keepAccount.isChecked();
		data.loginPWChecked = keepPassword.isChecked();
		data.previousView = tpView;
		data.notification = notification;
		// 登入回覆交給本對話框的訊息處理：錯誤時顯示訊息後重開登入框，W9901 帶回分公司帳號
		data.tpLoginResultNotification = new ITPNotification() {
			@Override
			public void notification(Message message) {
				// Result codes 0, 1 and 2 map to the main-login, new-password and try-login
				// messages; any other code is dropped.
				if (message.what == 0) {
					messageHandler.obtainMessage(TPLoginVariable.NOTIFICATION_MAIN_LOGIN, message.obj).sendToTarget();
				} else if (message.what == 1) {
					messageHandler.obtainMessage(TPLoginVariable.NOTIFICATION_NEWPASSWORD, message.obj).sendToTarget();
				} else if (message.what == 2) {
					messageHandler.obtainMessage(TPLoginVariable.NOTIFICATION_TRY_LOGIN, message.obj).sendToTarget();
				}
			}
		};

		// The record is saved before the telegram is built, so it is updated even if the host
		// later rejects the login.
		saveLastLogin(bid, uid, pwd, data.userKeyInChecked, data.loginPWChecked);

		String ver = loginInfo.SN;
		String ucode = loginInfo.PhoneIMEI;
		String telegram;
		if (subUserLogin) {
			// 子帳號登入：帶主帳號的 KEY、MKEY 與主要使用者 ID（MID）
			String ac = accountInfo == null ? "" : accountInfo.getNumber();
			// Without an account the sub-user telegram carries an empty account, and the branch
			// falls back to the account's branch only when none was chosen.
			if (TextUtils.isEmpty(bid) && accountInfo != null) {
				bid = accountInfo.getBid();
			}
			UserGroup group = UserGroup.getInstance();
			// The first user in UserGroup supplies the main ID; when there is none, the main ID is
			// an empty string.
			String mainId = group.getUser(0) == null ? "" : group.getUser(0).getID();
			telegram = TPTelegram.login(uid, bid, ac, pwd, data.userKeyInPWDType, "", "", "", ver, accInfo.getPhoneIP(),
					loginInfo.TimeMargin, accInfo.getTPProdID(), keys, mainId, group.getMKEY());
		} else if (data.isAccountLogin) {
			telegram = TPTelegram.login7005_AC(bid, uid, pwd, ver, ucode, loginInfo.TimeMargin, accInfo.getTPProdID());
		} else {
			telegram = TPTelegram.login7003_ID(uid, pwd, ver, ucode, loginInfo.TimeMargin, accInfo.getTPProdID(),
					data.userKeyInPWDType);
		}
		// Closing here also sets dialog to null, so showing the form again takes another
		// showTPLoginDialog call.
		closeDialog();
		new TPLoginCallback(loginHelper, data, loginInfo, fingerTouchHelper).sendTelegram(telegram);
	}

	private void saveLastLogin(String bid, String uid, String pwd, boolean keepUid, boolean keepPwd) {
		String name = accInfo.getTPProdID() + "_lastlogin";
		// Unchecking keep-account deletes the whole record, so a kept password is dropped too.
		if (!keepUid) {
			IOUtility.deleteFile(activity, name, true);
			return;
		}
		// Example: branch 001, ID A123 and a kept password pw give "001@A123@pw"; without
		// keep-password the record is "001@A123@".
		String record = bid + "@" + uid + "@" + (keepPwd ? pwd : "");
		IOUtility.saveFileWithEncrypt(activity, name, IOUtility.readBytes(record));
	}

	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when already dismissed, so a second call does nothing.
		dialog = null;
	}

	/** 取消登入：清除輸入狀態，下次重新開始 */
	void resetLoginState() {
		password = "";
		retryCount = 0;
		freeTrialMode = false;
		// Zeroing the shared stamp lets the next login click through immediately.
		loginLastClickTime = 0;
		if (passwordInput != null) {
			passwordInput.setText("");
		}
		closeDialog();
	}
}
