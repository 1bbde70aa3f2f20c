/*
 * Runs the certificate lifecycle for one user and product: FSCACHK telegrams query state, dialogs
 * collect a password or birthday, FSGenKey makes an RSA key and CSR, apply, renew or upload
 * telegrams are sent, and replies become a saved PKCS#12 bundle that is registered with a signed
 * timestamp through FSCAREG. callback routes replies to SaveFSCA, FSCAregist, login_handler or
 * caButtonstateHandler. Fields carry state between steps: dialog_code picks the flow, ca_info
 * holds key, CSR and password from request to reply, and NEED_PASS, NEED_BIRTHDAY_PASS and
 * checkStatus come from the last FSCACHK reply. init must run first, since it sets accInfo and
 * ca_info.
 */
package com.drateto.securities.certificate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.changingtec.codec.Base64Utils;
import com.changingtec.jpki.android.CGUtils;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DratetoCustomDatePickerDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Each instance serves one user and one product ID. It must be created on a thread that has a
 * Looper, because caButtonstateHandler and gc_handler use the no-argument Handler constructor,
 * which binds to the current thread's Looper.
 */
public class FSCAOrder implements ICACallBack, ICAOrder
{
	/**
	 * Static, so every instance shares it. When true, a successful FSCACHK reply with state 2
	 * opens the account manager view, and a successful apply or renew reply opens the user detail
	 * view. Each of those paths clears it, so it fires once.
	 */
	public static boolean CAPCA;
	private ITPView itpView;
	public UserInfo user;
	public CAOrderInfo coi;


	/**
	 * Values for the status field: QueryCA and QueryFSCAbyID set CHECK, run_Order sets APPLICATION
	 * after a key is generated, and setInitialState can set any value.
	 */
	public final static int CHECK = 0;// 查詢CA狀態
	public final static int APPLICATION = CHECK + 1;// 申請CA
	public final static int GET_CA = APPLICATION + 1;// 取得CA
	public final static int UPDATE_CA = GET_CA + 1;// 展期CA

	// FS Define String
	public final static String STR_CAAPPLY = "apply_pkcsca";
	/**
	 * dialog_code holds one of these four values. run_Order and getView also compare against the
	 * same text as literals, and message keys are built as FS_DONE_, FS_FAIL_ or FS_ERROR_ plus
	 * this value, so renaming one breaks those lookups.
	 */
	public final static String STR_CASTART = "start_pkcsca";
	public final static String STR_CARENEW = "renew_pkcsca";
	public final static String STR_CAUPLOAD = "upload_pkcsca";

	/**
	 * Extra DLG_handler message codes, kept outside 0 to 5 so they don't collide with the literal
	 * codes the handler tests.
	 */
	private int ACCOUNT_MANAGER = 11;
	private int ACCOUNT_USER_DETAIL = 12;


	public int status = CHECK;// CA訊息
	public boolean dialogmode = false;

	// DLG_handler 訊息代碼
	private final static int OPEN_DIALOG = 0;
	/**
	 * DLG_handler compares msg.what with the literals 0 to 5 rather than these constants, so each
	 * constant must keep its number for senders that use it, such as QUERY_CA_DIALOG in callback.
	 */
	private final static int STOP_PROCESS = 1;
	private final static int QUERY_CA_DIALOG = 0x000002;
	private final static int CHECK_CAPW_DIALOG = 3;
	private final static int REFRESH_PERSONAL_INFO_VIEW = 4;
	private final static int CHECK_MULTI_ACC_CA = 5;
	public boolean islogin = false;
	/**
	 * run_Order sets apply_tp and renew_tp when an apply or renew is under way. CheckDeleteCSR
	 * deletes stored key or CSR data only while one of them is true, and caButtonstateHandler
	 * clears all three after showing the updated certificate info.
	 */
	public boolean apply_tp = false;
	public boolean renew_tp = false;
	public boolean start_tp = false;		//CA開通電文

	private ICAHelper icaHelper;
	/**
	 * Parallel arrays set by getDialogView or setButtonControll. setButtonstate writes enable
	 * flags into mCaButtonState by index, and caButtonstateHandler copies them onto mCaButtons. So
	 * mCaButtons must be at least as long as mCaButtonState, and mode 0 needs at least four
	 * entries.
	 */
	public boolean[] mCaButtonState = null;
	public Button[] mCaButtons = null;
	private TextView ca_text = null;
	public String CA_REVOKE = "";
	public String CA_BIRTHDAY = "";
	/**
	 * This class only ever sets it to true, from an FSCACHK reply with state 6 or 7. When true,
	 * OrderDialog asks for a password and the typed value becomes CA_PASS.
	 */
	public boolean NEED_PASS = false;		// 重新申請憑證
	public String CA_PASS = "";
	public String CA_PASSTYPE = "";
	private static String time_mark = "0";
	/**
	 * getView reads this as yyyyMMddHHmmss. It must be longer than 13 characters to be parsed;
	 * otherwise the CHS renew flow asks for both birthday and password.
	 */
	public String FSCA_CADATE = "";			// 憑證有效期限
	public boolean NEED_BIRTHDAY_PASS = false;	// 需要輸入密碼

	// FSCA
	public String FSCACHK_CACN;
	/**
	 * FSCACHK_CACN and FSCACHK_CASN copy FS_CACN and FS_SERIAL from the latest successful FSCACHK
	 * reply. For CHS they replace ca_info.ca_cn and ca_serial before renew or apply requests are
	 * built.
	 */
	public String FSCACHK_CASN;

	private OnStateChangeListener mOnStateChangeListener;



	/**
	 * Selects the flow for OrderDialog, run_Order and the result messages. It is set by
	 * getDialogView, by the login_handler dialog button, or by callback when it is empty and
	 * dialogmode is false.
	 */
	public String dialog_code;
	private Context context;
	private TPLoginAction tpLoginAction;
	private OnCAOrderCallback onCaOrderCallback;
	private OnCaOrderStatus onCaOrderStatus;

	/**
	 * Carries the password, key, CSR, CN and serial from the prompt through run_Order to the
	 * telegram reply. init creates it, and FSGenKey replaces it with a fresh instance on success,
	 * so references taken earlier stop tracking it.
	 */
	public CaInfo ca_info;

	/**
	 * Every getView call inflates this anew. All prompt dialogs look up their input fields in it,
	 * so a dialog method called before getView finds no view.
	 */
	public View view;
	private EditText ET_BIRTHDAY; // 生日輸入欄位

	/**
	 * Runs on the main Looper so it can show dialogs when run_Order's worker thread posts to it.
	 * Each message is first wrapped in a Bundle under "Message" and offered to onCaOrderStatus;
	 * when that listener returns true, none of the default handling below runs.
	 */
	private Handler DLG_handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("Message", msg);
			if (notifyStatus(ICAOrder.Status.onHandlerMessage, FSCAOrder.this, bundle)) {
				return true;
			}

			if (msg.what == 0)// 跳出查詢資料
			{
				// Code 0 carries a String[] of view arguments; OrderDialog sends {"@OPENCA", "4"}
				// here for the start flow.
				String[] args = (String[]) msg.obj;

				icaHelper.changeView("ACCOUNT_GLIST", itpView, user, args);
			} else if (msg.what == 1)
			{
				icaHelper.stopProgressDialog();
			} else if (msg.what == 2)
			{
				// Code 2 shows the FS_DONE_ message for the current dialog_code and queries the
				// certificate again when the user confirms.
				if (notifyStatus(ICAOrder.Status.showCaQueryDialog, FSCAOrder.this)) {
					return true;
				}

				AlertDialog.Builder builder = icaHelper.getAlertDialogBuilder();

				builder.setTitle("確認訊息").setMessage(ACCInfo.getMessage("FS_DONE_" + dialog_code)).setPositiveButton("確認", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						QueryCA();
					}
				}).show();
			} else if (msg.what == 3) {

				// Code 3 comes from callback when an apply or renew reply has peterCode -10. The
				// input dialog is rebuilt first and the server message is then shown over it,
				// unless the login screen displays the message itself.
				getDialogView(dialog_code, mCaButtons, mCaButtonState);
				String message = (String) msg.obj;
				if (message != null && message.length() > 0) {
					if (!(context instanceof TPLoginAction && ((TPLoginAction) context).doShowDialogMessage(user, message))) {

						icaHelper.showDialogMessage(message);
					}
				}
			} else if (msg.what == ACCOUNT_MANAGER) {
				icaHelper.changeView("ACCOUNT_MANAGER", itpView, null, null);
			} else if (msg.what == ACCOUNT_USER_DETAIL) {
				icaHelper.changeView("USER_DETAIL", itpView, user, null);
			} else if (msg.what == 4) {
				// Code 4 only asks the view owners to refresh. callback posts it after FSCACHK
				// state 2 and after the download-done message.
				if (mRefreshViewCallback != null) {
					mRefreshViewCallback.setRefresh();
				}

				if (onCaOrderCallback != null) {
					onCaOrderCallback.refreshView();
				}
			} else if (msg.what == 5) {

				// Code 5 serves the TSS product: the message is shown with one OK button whose
				// click runs checkMultiAccountCA, unless the login screen handles it through
				// showUpLoadMessage.
				if (!(context instanceof TPLoginAction && ((TPLoginAction) context).showUpLoadMessage(user, (String) msg.obj))) {
					new AlertDialog.Builder(context).setTitle(ACCInfo.getInstance().getMessage("MSG_NOTIFICATION")) // 提醒
							.setMessage((String) msg.obj).setCancelable(true).setPositiveButton(ACCInfo.getInstance().getMessage("OK"), new DialogInterface.OnClickListener() // 確定
							{
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									checkMultiAccountCA();
								}
							}).show();
				}
			}

			// Returns true for every code, including unknown ones, so no message is left
			// unconsumed.
			return true;
		}

	});

	/**
	 * Leaves every field unset. initial must be called before any other method, because init
	 * creates the ca_info and accInfo the rest of the class reads.
	 */
	public FSCAOrder() {
	}

	// 創建選單
	public void OrderDialog()
	{
		// Read before the branches so upload can open the stored PKCS#12 with the current
		// password; run_Order reads its argument only on the upload path.
		final String old_password = FS_DB_Utility.getPassword(context, coi.TPProdID, user.getID());

		// Upload needs the NEWCG switch. Without it only the FS_FAIL_upload_pkcsca message appears
		// and no request is made.
		if (dialog_code.equals(STR_CAUPLOAD)) {

			if (!ACCInfo.getInstance().getNEWCG()) {
				icaHelper.showDialogMessage(ACCInfo.getMessage(("FS_FAIL_")+dialog_code));
			} else {

				create_dialogview(ACCInfo.getMessage("CA_UPLOAD_DIALOG_TITLE"), old_password);
			}

		} else if (dialog_code.equals(STR_CASTART)) {

			if (notifyStatus(ICAOrder.Status.showOpenCaDialog, FSCAOrder.this)) {
				return;
			}

			// IDs containing APS get a message instead of the open-certificate view; all other IDs
			// go to DLG_handler code 0.
			if (user.getID().contains("APS")) {
				icaHelper.showDialogMessage(ACCInfo.getMessage("CAP_APS_CA_MSG"));
			} else {
				DLG_handler.sendMessage(DLG_handler.obtainMessage(0, new String[] { "@OPENCA", "4" }));
			}
		} else {

			// The branch order decides which prompt appears: NEED_BIRTHDAY_PASS wins, then the
			// CAPW switch or NEED_PASS, then TBS renew, then the birthday switch, else no prompt.
			// For example, a TBS renew with all three flags off uses the phone date-time string
			// from TPUtil as the new key password and starts run_Order at once.
			String title = dialog_code.equals(STR_CARENEW) ? "行動憑證展期" : "行動憑證申請";
			//決定要不要輸入密碼
			if (NEED_BIRTHDAY_PASS) {
				CheckBirthdayAndPasswordDialog();
			} else if (ACCInfo.getInstance().getCAPW() || NEED_PASS) {
				create_dialogview(title, old_password);
			} else if (dialog_code.equals(STR_CARENEW) && coi.TPProdID.equals("TBS")) {
				// 不顯示密碼
				ca_info.ca_passwd = TPUtil.getPhoneDateTime(coi.TimeMargin).trim();
				run_Order(old_password);
			} else if (ACCInfo.getInstance().getCA_BIRTHDAY()) {
				// With the birthday switch on, renewals whose accInfo product ID is PSC still skip
				// the prompt and use the phone date-time string. Everyone else gets the ROC or
				// Gregorian birthday dialog, chosen by accInfo.isROC_CA_BIRTHDAY.
				if (accInfo.getTPProdID().equals("PSC") && dialog_code.equals(STR_CARENEW)) {
					// 展期時不需輸入密碼，密碼預設為當地日期時間
					ca_info.ca_passwd = TPUtil.getPhoneDateTime(coi.TimeMargin).trim();
					run_Order(old_password);
				} else {
					// 詢問生日
					if (accInfo.isROC_CA_BIRTHDAY) {
						// 民国制生日
						checkRepublicanBirthdayDialog();
					} else {
						CheckBirthdayDialog();
					}
				}
			} else {
				// 都不詢問
				ca_info.ca_passwd = TPUtil.getPhoneDateTime(coi.TimeMargin).trim();
				run_Order(old_password);
			}

		}
	}

	// 憑證密碼輸入對話框
	private void create_dialogview(String title, final String old_pw) {
		// pid and uid are stamped on ca_info here because, if the dialog is cancelled,
		// CheckDeleteCSR deletes by ca_info.pid and ca_info.uid.
		ca_info.pid = coi.TPProdID;
		ca_info.uid = user.getID();

		final EditText editText = (EditText) view.findViewById(R.id.ET_CApw);
		TextView tv = (TextView) view.findViewById(R.id.ET_CApw_text_title);

		if (coi.TPProdID.equals("WIN")) {
			tv.setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE_CA_BIRTHDAY"));
		}
		// The hint is chosen in this order: CHS upload first, then CA_PASSTYPE "1" from the last
		// FSCACHK reply, otherwise the generic prompt.
		if (dialog_code.equals(STR_CAUPLOAD) && coi.TPProdID.equals("CHS")) {
			editText.setHint(ACCInfo.getMessage("TWCA_UPLOAD_INPUT_PW_MSG"));
		} else if (!TextUtils.isEmpty(CA_PASSTYPE) && CA_PASSTYPE.equals("1")) {
			editText.setHint(ACCInfo.getMessage("TWCA_ORDER_INPUT_PW_MSG")); // 密碼兩種類型
		} else {
			editText.setHint(ACCInfo.getMessage("INPUT_CA_PWD"));
		}

		// The show-password checkbox is offered only when accInfo.isPwShow is set and the product
		// is not TSS.
		if (accInfo.isPwShow && !accInfo.getTPProdID().equals("TSS")) {
			view.findViewById(R.id.layout_showPWCB).setVisibility(View.VISIBLE);

			((CheckBox) view.findViewById(R.id.showPWCB)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The caret position is saved before the input type switches between visible
					// and hidden password, and restored afterwards, so toggling keeps the cursor
					// where the user left it.
					int index = editText.getSelectionStart();
					if (isChecked) {
						editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					editText.setSelection(index);
				}
			});
		}

		/*
		 * 1.要檢查有無登入警語的key 2.如果有，則取得資料與顯示相關設定 3.再把資料放入
		 */
		if (icaHelper.getTPLHepler() != null && icaHelper.getTPLHepler().containsFinanceItemKey("LOGIN_WARNING_TEXT")) {
			// When LOGIN_WARNING_TEXT exists, LOGIN_WARNING_TEXT_COLOR must exist too, and its
			// first element must be a value Color.parseColor accepts, because it is parsed without
			// a check.
			String tradePWText = ((String[]) icaHelper.getTPLHepler().getFinanceItem("LOGIN_WARNING_TEXT"))[0];
			String tradePWTextColor = ((String[]) icaHelper.getTPLHepler().getFinanceItem("LOGIN_WARNING_TEXT_COLOR"))[0];

			view.findViewById(R.id.warningText_layout).setVisibility(View.VISIBLE);
			TextView textView = (TextView) view.findViewById(R.id.TV_warningText);
			textView.setTextColor(Color.parseColor(tradePWTextColor));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, icaHelper.getTPLHepler().getTextSize("ICON_TEXT_SIZE"));
			textView.setText(tradePWText);
		}

		// A listener that returns true takes over the password prompt. Nothing is shown here, and
		// the flow continues only if the listener drives it.
		if (notifyStatus(ICAOrder.Status.showFscaCaPwInputDialog, FSCAOrder.this)) {
			return;
		}

		AlertDialog.Builder builder = icaHelper.getAlertDialogBuilder();

		builder.setTitle(title);
		builder.setView(view);
		builder = builder.setPositiveButton("確　定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText editText = (EditText) view.findViewById(R.id.ET_CApw);
				String password = editText.getText().toString().trim();
				// When the TWCA_GENKEY_LOGINPW switch is on, the certificate password must equal
				// the login password. On a mismatch an alert appears and ca_passwd keeps its old
				// value. The alert's OK button rebuilds the prompt through getDialogView unless
				// onCaOrderCallback handles the failure.
				boolean passwordNeedEqualLoginPassword = accInfo.isTWCA_GENKEY_LOGINPW();
				if (passwordNeedEqualLoginPassword && !password.equals(user.getPWD())) {

					icaHelper.getAlertDialogBuilder().setTitle(ACCInfo.getInstance().getMessage("MSG_NOTIFICATION")) // 提醒
							.setMessage(ACCInfo.getInstance().getMessage("TWCA_GENKEY_LOGINPW_ALETR_MSG"))

							.setPositiveButton(ACCInfo.getInstance().getMessage("OK"), new DialogInterface.OnClickListener() // 確定
									{
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

									notifyStatus(ICAOrder.Status.validateCaInputFailed, FSCAOrder.this);
									if (onCaOrderCallback == null || !onCaOrderCallback.onValidateInputFailed(ICAOrder.Status.fscaCaInputValidateFailed)) {
										getDialogView(dialog_code, mCaButtons, mCaButtonState);
									}
								}
							}).setCancelable(false).show();
					return;
				} else {
					ca_info.ca_passwd = password;
				}

				// Checks run in this order: empty input, then the upload minimum
				// FSCA_UPLOAD_PassLengthLimit, then the general CA_PW_LIMIT range. A maximum of 0
				// means no upper bound, so with min 6 and max 0 a four-character password fails
				// and a twenty-character one passes. Each failure rebuilds the prompt through
				// getDialogView unless onCaOrderCallback handles it.
				if (password.length() <= 0) // isempty
				{
					String myErrMsg = ACCInfo.getMessage("TWCA_ERR_EMPTY");

					if (dialog_code.equals(STR_CAUPLOAD)) {

						myErrMsg = ACCInfo.getMessage("TWCA_UPLOAD_ERR_EMPTY");
					} else if (dialog_code.equals(STR_CARENEW)) {

						myErrMsg = ACCInfo.getMessage("TWCA_RENEW_ERR_EMPTY");
					}

					notifyStatus(ICAOrder.Status.validateCaInputFailed, FSCAOrder.this);
					if (onCaOrderCallback == null || !onCaOrderCallback.onValidateInputFailed(ICAOrder.Status.fscaCaInputValidateFailed)) {
						icaHelper.showDialogMessage(myErrMsg);
						getDialogView(dialog_code, mCaButtons, mCaButtonState);
					}
				} else if (dialog_code.equals(STR_CAUPLOAD) && ca_info.ca_passwd.length() < accInfo.FSCA_UPLOAD_PassLengthLimit) {

					notifyStatus(ICAOrder.Status.validateCaInputFailed, FSCAOrder.this);
					if (onCaOrderCallback == null || !onCaOrderCallback.onValidateInputFailed(ICAOrder.Status.caUploadValidateFailed)) {
						icaHelper.showDialogMessage(ACCInfo.getInstance().getMessage("CA_DL_PWD_LIMIT3"));
						getDialogView(dialog_code, mCaButtons, mCaButtonState);
					}
				} else if (accInfo.getCA_PW_LIMIT() && (ca_info.ca_passwd.length() < accInfo.getCA_PW_LIMIT_MIN() || (accInfo.getCA_PW_LIMIT_MAX() > 0 && ca_info.ca_passwd.length() > accInfo.getCA_PW_LIMIT_MAX()))) {

					notifyStatus(ICAOrder.Status.validateCaInputFailed, FSCAOrder.this);
					if (onCaOrderCallback == null || !onCaOrderCallback.onValidateInputFailed(ICAOrder.Status.caUploadValidateFailed)) {
						// A zero limit appears as an empty string in the CA_DL_PWD_LIMIT2 message.
						String min = accInfo.getCA_PW_LIMIT_MIN() == 0 ? "" : String.valueOf(accInfo.getCA_PW_LIMIT_MIN());
						String max = accInfo.getCA_PW_LIMIT_MAX() == 0 ? "" : String.valueOf(accInfo.getCA_PW_LIMIT_MAX());

						String myErrMsg = accInfo.getMessage("CA_DL_PWD_LIMIT2", min, max);

						icaHelper.showDialogMessage(myErrMsg);
						getDialogView(dialog_code, mCaButtons, mCaButtonState);

					}
				} else {
					if (notifyStatus(ICAOrder.Status.validateCaInputSuccess, FSCAOrder.this)) {
						return;
					}

					// 符合規格，儲存憑證密碼

					if (!dialog_code.equals(STR_CAUPLOAD)) {

						// When NEED_PASS or the pass-method switch is on, the typed password is
						// also kept in CA_PASS, which FSCAAPPLY and FSCARENEW send. Otherwise
						// CA_PASS keeps its earlier value.
						if (NEED_PASS || ACCInfo.getInstance().isPassMothed()) {

							CA_PASS = password;

							run_Order(password);

						} else {

							run_Order(old_pw);
						}
					} else {

						// For upload, the stored password opens the existing PKCS#12. run_Order
						// then re-encrypts the key under the typed password in ca_passwd when the
						// two differ.
						run_Order(old_pw);
					}
				}

			}
		});
		builder = builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling removes the partial key or CSR through CheckDeleteCSR before
				// listeners hear of it, so a retry does not reuse a half-made request.
				CheckDeleteCSR();
				dialog.dismiss();

				onCaCancel(ICAOrder.Status.cancelFscaCaInputDialog);
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				CheckDeleteCSR();
				dialog.dismiss();

				onCaCancel(ICAOrder.Status.cancelFscaCaInputDialog);

				if (context instanceof TPLoginAction) {
					((TPLoginAction) context).onCaApplyCancel(user);
				}
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	// 提示其他帳號沒有有效憑證
	private void checkMultiAccountCA() {
		// Walks every user in UserGroup except the current one and collects, as a comma list, the
		// indexes whose local status from checkCAStatus is N or E. For example, users 1 and 3 with
		// status E give "1,3,", which is trimmed and split into two lines of the message.
		UserGroup u_group_Multi = UserGroup.getInstance();
		String invalidUserIndex = "";
		for (int i = 0; i < u_group_Multi.getAllUserList().size(); i++) {
			if (!TextUtils.equals(u_group_Multi.getUser(i).getID(), user.getID())) {
				String status = checkCAStatus(u_group_Multi.getUser(i));
				if (TextUtils.equals(status, "N") || // 無
						TextUtils.equals(status, "E")) // 過日
				{
					invalidUserIndex += String.valueOf(i) + ",";
				}
			}
		}

		if (TextUtils.isEmpty(invalidUserIndex)) {
			return; // 沒有無、過日憑證無須訊息提醒
		}

		String[] invalidUserIndexArray = invalidUserIndex.substring(0, invalidUserIndex.length() - 1).split(",");
		int[] invalidGroupID = new int[invalidUserIndexArray.length];

		String invalidCA_Info = "此台裝置查無\r\n";
		for (int i = 0; i < invalidUserIndexArray.length; i++) {
			invalidGroupID[i] = Integer.parseInt(invalidUserIndexArray[i]);
			String uID = u_group_Multi.getUser(invalidGroupID[i]).getID();
			String nAME = u_group_Multi.getUser(invalidGroupID[i]).getName();
			if (!TextUtils.isEmpty(uID)) {
				uID = TPUtil.getShowUID(u_group_Multi.getUser(invalidGroupID[i]).getID());
			}
			if (!TextUtils.isEmpty(nAME) && nAME.length() >= 2) {
				// The second character of the name is replaced with X: ABC becomes AXC, and a
				// two-character AB becomes AX.
				nAME = nAME.substring(0, 1) + "X" + nAME.substring(2, nAME.length());
			}

			invalidCA_Info += uID + "-" + nAME + "\r\n";
		}
		invalidCA_Info = invalidCA_Info + "有效憑證，請進行憑證接收。";
		icaHelper.showDialogMessage(invalidCA_Info);
	}

	// 生日dialog
	private void CheckBirthdayDialog()
	{
		// Gregorian birthday prompt. The date picker fills ET_BIRTHDAY as yyyyMMdd, and any typed
		// text of exactly eight characters is accepted as it is, without a digit check.
		ca_info.pid = coi.TPProdID;
		ca_info.uid = user.getID();

		TextView tv = (TextView) view.findViewById(R.id.TV_mainmsg);
		if(tv!=null)
			tv.setText(ACCInfo.getMessage("GCCA_MSG_BIRTHDAY"));
		ET_BIRTHDAY = (EditText)view.findViewById(R.id.ET_Birthday);
		Button btn_Birthday = (Button)view.findViewById(R.id.btn_Birthday);
		btn_Birthday.setOnClickListener(listen_date);

		String title = dialog_code.equals(STR_CARENEW)? "憑證展期" : "憑證申請";

		if (notifyStatus(ICAOrder.Status.showCaDateInputDialog, FSCAOrder.this)) {
			return;
		}

		AlertDialog.Builder builder = icaHelper.getAlertDialogBuilder();

		builder.setTitle(title).setView(view)
		.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String birthday = ET_BIRTHDAY.getText().toString().trim();

				if (birthday.length() > 0 && birthday.length() == 8) {
					// The birthday becomes both CA_BIRTHDAY, which is sent with apply or renew,
					// and ca_passwd, the password FSGenKey protects the new key with.
					CA_BIRTHDAY = birthday;
					ca_info.ca_passwd = CA_BIRTHDAY;

					notifyStatus(ICAOrder.Status.validateCaInputSuccess, FSCAOrder.this);

					run_Order(birthday);
				} else {
					notifyStatus(ICAOrder.Status.validateCaInputFailed, FSCAOrder.this);
					if (onCaOrderCallback == null || !onCaOrderCallback.onValidateInputFailed(dialog_code.equals(STR_CARENEW) ? ICAOrder.Status.caUpdateValidateFailed : ICAOrder.Status.caApplyValidateFailed)) {
						icaHelper.showDialogMessage(ACCInfo.getMessage("GCCA_MSG_BIRTHDAY_ERROR"));
						getDialogView(dialog_code, mCaButtons, mCaButtonState);
					}
				}
			}
		})
		.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				CheckDeleteCSR();
				dialog.dismiss();

				// The cancel button reports cancelCaUpdate or cancelCaApply and shows the cancel
				// notice unless the listener or onCaOrderCallback consumes it. Dismissing the
				// dialog any other way only reports the cancel through onCaCancel.
				ICAOrder.Status status = dialog_code.equals(STR_CARENEW) ? ICAOrder.Status.cancelCaUpdate : ICAOrder.Status.cancelCaApply;
				if (!notifyStatus(status, FSCAOrder.this)) {
					if (onCaOrderCallback == null || !onCaOrderCallback.onCancel(status)) {

						showDialogMessage(dialog_code.equals(STR_CARENEW));
					}
				}
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				CheckDeleteCSR();
				dialog.dismiss();

				onCaCancel(dialog_code.equals(STR_CARENEW) ? ICAOrder.Status.cancelCaUpdate : ICAOrder.Status.cancelCaApply);
			}
		}).setCancelable(false).show();
	}
	//民国制生日
	private void checkRepublicanBirthdayDialog() {
		
		// The listener is asked before ca_info.pid and uid are set, so when it takes over, those
		// fields keep their earlier values.
		if(notifyStatus(ICAOrder.Status.showCaUpdateDateInputDialog, FSCAOrder.this)) {
			return;
		}

		ca_info.pid = coi.TPProdID;
		ca_info.uid = user.getID();

		TextView tv = (TextView) view.findViewById(R.id.TV_mainmsg);
		if(tv!=null)
			tv.setText(ACCInfo.getMessage("REPUBLICAN_GCCA_MSG_BIRTHDAY"));
		ET_BIRTHDAY = (EditText)view.findViewById(R.id.ET_Birthday);
		ET_BIRTHDAY.setHint(ACCInfo.getMessage("REPUBLICAN_GCCA_MSG"));
		ET_BIRTHDAY.setGravity(Gravity.CENTER);
		Button btn_Birthday = (Button)view.findViewById(R.id.btn_Birthday);
		btn_Birthday.setMinWidth(100);
		btn_Birthday.setOnClickListener(listen_date);

		String title = dialog_code.equals(STR_CARENEW)? "憑證展期" : "憑證申請";

		AlertDialog.Builder builder = icaHelper.getAlertDialogBuilder();

		builder.setTitle(title).setView(view)
		.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String birthday = ET_BIRTHDAY.getText().toString().trim();
				CA_BIRTHDAY = ET_BIRTHDAY.getText().toString().trim();

				// 輸入的生日日期是否為數字
				if (!TextUtils.isDigitsOnly(birthday)) {

					// TextUtils.isDigitsOnly is true for empty text, so an empty field passes this
					// check and is rejected by the length check below instead.
					notifyStatus(ICAOrder.Status.validateCaInputFailed, FSCAOrder.this);
					if (onCaOrderCallback == null || !onCaOrderCallback.onValidateInputFailed(dialog_code.equals(STR_CARENEW) ? ICAOrder.Status.caUpdateValidateFailed : ICAOrder.Status.caApplyValidateFailed)) {
						icaHelper.showDialogMessage(ACCInfo.getMessage("REPUBLICAN_GCCA_MSG_BIRTHDAY_FORMAT_ERROR"));
						getDialogView(dialog_code, mCaButtons, mCaButtonState);
					}
				}
				// 檢查長度
				else if (birthday.length() < 6) {
					// At least six digits are required, with no upper limit. updateDisplay
					// produces six characters for a two-digit ROC year: year 79 with month 01 and
					// day 01 gives 790101.
					notifyStatus(ICAOrder.Status.validateCaInputFailed, FSCAOrder.this);
					if (onCaOrderCallback == null || !onCaOrderCallback.onValidateInputFailed(dialog_code.equals(STR_CARENEW) ? ICAOrder.Status.caUpdateValidateFailed : ICAOrder.Status.caApplyValidateFailed)) {
						icaHelper.showDialogMessage(ACCInfo.getMessage("REPUBLICAN_GCCA_MSG_BIRTHDAY_ERROR"));
						getDialogView(dialog_code, mCaButtons, mCaButtonState);
					}
				}
				// 通過 輸入憑證密碼
				else {

					ca_info.ca_passwd = CA_BIRTHDAY;

					notifyStatus(ICAOrder.Status.validateCaInputSuccess, FSCAOrder.this);

					// The stored certificate password is passed, but run_Order ignores it outside
					// upload. The key password is the birthday placed in ca_passwd above.
					String fsca_cacn = FS_DB_Utility.getPassword(context, coi.TPProdID, user.getID());
					run_Order(fsca_cacn);
				}

			}

		})
		.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CheckDeleteCSR();
				dialog.dismiss();

				ICAOrder.Status status = dialog_code.equals(STR_CARENEW) ? ICAOrder.Status.cancelCaUpdate : ICAOrder.Status.cancelCaApply;
				if (!notifyStatus(status, FSCAOrder.this)) {
					if (onCaOrderCallback == null || !onCaOrderCallback.onCancel(status)) {

						showDialogMessage(dialog_code.equals(STR_CARENEW));
					}
				}
			
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				CheckDeleteCSR();
				dialog.dismiss();

				onCaCancel(dialog_code.equals(STR_CARENEW) ? ICAOrder.Status.cancelCaUpdate : ICAOrder.Status.cancelCaApply);
			}
		}).show();
	}

	// 生日變數設定
	private int mYear;
	/**
	 * Picker state. mMonth is zero-based, as in Calendar, and in ROC mode mYear holds the ROC year
	 * rather than the Gregorian one.
	 */
	private int mMonth;
	private int mDay;
	private View.OnClickListener listen_date = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			// The picker opens on yesterday's date unless the GCCA_MSG_BIRTHDAY_DEFAULT message is
			// long enough to hold a default. That default is read as yyyMMdd in ROC mode or
			// yyyyMMdd otherwise, with MM reduced by one for Calendar; non-digit text there makes
			// parseInt throw.
			if (accInfo.isROC_CA_BIRTHDAY) {
				// 民國年
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, -1);
				// Subtracting 1911 turns the Gregorian year into the ROC year that the picker and
				// updateDisplay work in.
				mYear = (c.get(Calendar.YEAR) - 1911);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				


				String defaultReDateText = accInfo.getMessage("GCCA_MSG_BIRTHDAY_DEFAULT");
				if (defaultReDateText.length() >= 7) {
					mYear = Integer.parseInt(defaultReDateText.substring(0, 3));
					mMonth = Integer.parseInt(defaultReDateText.substring(3, 5)) - 1;
					mDay = Integer.parseInt(defaultReDateText.substring(5, 7));
				}


				new DratetoCustomDatePickerDialog(icaHelper.getMyActivity(), new DratetoCustomDatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(CustomDatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
						mYear = startYear;
						mMonth = startMonthOfYear;
						mDay = startDayOfMonth;
						updateDisplay();
					}
				}, mYear, mMonth, mDay).show();


			}else {// 西元年
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, -1);
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);

				String defaultReDateText = accInfo.getMessage("GCCA_MSG_BIRTHDAY_DEFAULT");
				if (defaultReDateText.length() >= 8) {
					mYear = Integer.parseInt(defaultReDateText.substring(0, 4));
					mMonth = Integer.parseInt(defaultReDateText.substring(4, 6)) - 1;
					mDay = Integer.parseInt(defaultReDateText.substring(6, 8));
				}


				new DratetoCustomDatePickerDialog(icaHelper.getMyActivity(), new DratetoCustomDatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(CustomDatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
						mYear = startYear;
						mMonth = startMonthOfYear;
						mDay = startDayOfMonth;
						updateDisplay();
					}
				}, mYear, mMonth, mDay).show();


			}
		}

	};
	
	/**
	 * Writes the picked date into ET_BIRTHDAY as the year, a two-digit month and a two-digit day.
	 * The year is not padded: a Gregorian year gives eight characters, matching
	 * CheckBirthdayDialog's exact-eight rule, while ROC year 79 gives six.
	 */
	private void updateDisplay()
	{  
		String month, day;
		
		if((mMonth+1) < 10) 
			month = "0" + String.valueOf(mMonth+1); 
		else 
			month = String.valueOf(mMonth+1);
		
		if(mDay < 10) 
			day = "0" + String.valueOf(mDay);
		else 
			day = String.valueOf(mDay);
		
		ET_BIRTHDAY.setText(new StringBuilder().append(mYear).append((mMonth+1) < 10 ? "0" + (mMonth+1) : (mMonth+1)).append( mDay < 10 ? "0" + mDay : mDay));
		
		DATESTR = mYear + month + day;	
	}	
	
	
	
	private String DATESTR = "";		

	// 密碼與生日輸入對話框
	private void CheckBirthdayAndPasswordDialog() {
		// Used when NEED_BIRTHDAY_PASS is set. Both a certificate password and a birthday are
		// collected. On success CA_PASS and CA_BIRTHDAY are set but ca_info.ca_passwd is left as
		// it is, so FSGenKey substitutes its fixed default password when ca_passwd is null or
		// empty.
		ca_info.pid = coi.TPProdID;
		ca_info.uid = user.getID();

		// psw
		final EditText editText = (EditText) view.findViewById(R.id.ET_CApw);
		editText.setHint(ACCInfo.getMessage("INPUT_CA_PWD"));
		editText.setHintTextColor(Color.GRAY);
		
		
		// 檢查不可輸入全形或中文
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				// This check runs in beforeTextChanged, so it looks at the last character of the
				// text as it was before the edit. Clearing the field re-enters the watcher with
				// empty text, which the length guard stops. In this mode getView has already added
				// a PasswordTextWatcher to the same field, so both checks run.
				if (s.toString().length() > 0) {
					String number = s.toString().substring(s.toString().length() - 1, s.toString().length());
					// The first pattern matches any character above 0xFF, which covers full-width
					// forms as well as the CJK range in the second pattern.
					String reg = "[^\\x00-\\xff]"; // 全形
					String cnreg = "[\\u4e00-\\u9fa5]+"; // 中文
					boolean hasInt = number.matches(reg) || number.matches(cnreg);

					if (hasInt) {

						icaHelper.showDialogMessage("輸入格式有誤,請重新輸入!");
						editText.setText("");
						editText.setSelection(0);
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Unlike the password-only dialog, this one offers the checkbox for TSS as well.
		if (accInfo.isPwShow) {
			view.findViewById(R.id.layout_showPWCB).setVisibility(View.VISIBLE);

			((CheckBox) view.findViewById(R.id.showPWCB)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int index = editText.getSelectionStart();
					if (isChecked) {
						editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					editText.setSelection(index);
				}
			});
		}

		// birth
		TextView tv = (TextView) view.findViewById(R.id.TV_mainmsg);
		if (tv != null) {
			tv.setText(ACCInfo.getMessage("GCCA_MSG_BIRTHDAY"));
		}

		ET_BIRTHDAY = (EditText) view.findViewById(R.id.ET_Birthday);
		ET_BIRTHDAY.setHint(ACCInfo.getMessage("INPUT_CA_BIRTHDAY"));
		ET_BIRTHDAY.setHintTextColor(Color.GRAY);

		Button btn_Birthday = (Button) view.findViewById(R.id.btn_Birthday);
		btn_Birthday.setOnClickListener(listen_date);

		String title = dialog_code.equals(STR_CARENEW) ? "憑證展期" : "憑證申請";

		if (notifyStatus(ICAOrder.Status.showCaUpdatePwAndDateInputDialog, FSCAOrder.this)) {
			return;
		}

		AlertDialog.Builder builder = icaHelper.getAlertDialogBuilder();
		builder.setTitle(title).setView(view).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// 檢查密碼與生日
				String capw = ((EditText) view.findViewById(R.id.ET_CApw)).getText().toString().trim();
				// Password emptiness is checked before the birthday, and the birthday must be
				// exactly eight characters. run_Order gets an empty old password because it reads
				// that argument only on the upload path.
				String birthday = ET_BIRTHDAY.getText().toString().trim();
				// 輸入為空
				if(capw.length()<=0) {
					notifyStatus(ICAOrder.Status.validateCaInputFailed, FSCAOrder.this);
					if (onCaOrderCallback == null || !onCaOrderCallback.onValidateInputFailed(dialog_code.equals(STR_CARENEW) ? ICAOrder.Status.caUpdateValidateFailed : ICAOrder.Status.caApplyValidateFailed)) {

						if (dialog_code.equals(STR_CARENEW)) {
							icaHelper.showDialogMessage(ACCInfo.getInstance().getMessage("TWCA_RENEW_ERR_EMPTY"));
						} else {
							icaHelper.showDialogMessage(ACCInfo.getInstance().getMessage("TWCA_ERR_EMPTY"));
						}
						getDialogView(dialog_code, mCaButtons, mCaButtonState);
					}
				}
					else if (birthday.length() > 0 && birthday.length() == 8) {
						CA_PASS = capw;
						CA_BIRTHDAY = birthday;
	
						notifyStatus(ICAOrder.Status.validateCaInputSuccess, FSCAOrder.this);
						run_Order("");
													
					} else {
	
						notifyStatus(ICAOrder.Status.validateCaInputFailed, FSCAOrder.this);
						if (onCaOrderCallback == null || !onCaOrderCallback.onValidateInputFailed(dialog_code.equals(STR_CARENEW) ? ICAOrder.Status.caUpdateValidateFailed : ICAOrder.Status.caApplyValidateFailed)) {
							icaHelper.showDialogMessage(ACCInfo.getMessage("GCCA_MSG_BIRTHDAY_ERROR"));
							getDialogView(dialog_code, mCaButtons, mCaButtonState);
						}
				}
			}
		}).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CheckDeleteCSR();
				dialog.dismiss();

				ICAOrder.Status status = dialog_code.equals(STR_CARENEW) ? ICAOrder.Status.cancelCaUpdate : ICAOrder.Status.cancelCaApply;
				if (!notifyStatus(status, FSCAOrder.this)) {
					if (onCaOrderCallback == null || !onCaOrderCallback.onCancel(status)) {

						showDialogMessage(dialog_code.equals(STR_CARENEW));
					}
				}
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				CheckDeleteCSR();
				dialog.dismiss();

				onCaCancel(dialog_code.equals(STR_CARENEW) ? ICAOrder.Status.cancelCaUpdate : ICAOrder.Status.cancelCaApply);
			}
		}).setCancelable(false).show();
	}

	// 執行下一步
	// 產生私鑰、申請憑證，展期憑證
	public void run_Order(final String old_pw)
	{
		// Key generation and request sending run on a new worker thread. icaHelper shows the
		// progress dialog and publishes the telegram, and replies come back through callback. For
		// upload no key is generated, and success starts as true.
		Thread thd = new Thread(new Runnable()
		{
			boolean success = false;
			public void run()
			{
                if (dialog_code.equals("renew_pkcsca")) {
                    icaHelper.showProgressDialog("憑證展期中,請稍候...");
                }
                else if(dialog_code.equals("upload_pkcsca")) {
                    time_mark = TPUtil.getPhoneDateTime(coi.TimeMargin);
                    icaHelper.showProgressDialog("憑證上傳中,請稍候...");
                }
                else {
                    icaHelper.showProgressDialog("憑證申請中,請稍候...");
                }

				try
				{
					if(!dialog_code.equals("upload_pkcsca"))
					{
						// The CN falls back in two steps: first the stored CN for this product and
						// user, then the user ID itself when nothing is stored.
						if(ca_info.ca_cn.equals("")) {
							ca_info.ca_cn = FS_DB_Utility.getCN(context, coi.TPProdID, user.getID());
							if(ca_info.ca_cn.equals(""))
								ca_info.ca_cn = user.getID();
						}
						
						int tempHashType = getFscaCreatePKCS10HashAlgorithm();
						// On success FSGenKey replaces ca_info with a new object, so every ca_info
						// read after this point sees the new key, CSR and password.
						success = FSGenKey(ca_info.ca_passwd ,ca_info.ca_cn, tempHashType, user.getID());
					}
					else
						success = true;
				}
				catch (Exception e1)
				{
					// After an exception success stays false, so the failure branch below also
					// runs once the exception has been reported.
					success = false;
					icaHelper.stopProgressDialog();
					
					if(!notifyStatus(ICAOrder.Status.exception, FSCAOrder.this)){
						if(onCaOrderCallback != null){
							onCaOrderCallback.onFailed(ICAOrder.Status.exception, ACCInfo.getMessage("GET_CSR_FAIL"));
						}
					}					
				}

				if(success)
				{
					status = APPLICATION;

					// Non-empty stored serial, CSR and CN override the values FSGenKey just
					// produced.
					if(!TextUtils.isEmpty(FS_DB_Utility.getSerial(context, coi.TPProdID, user.getID())))
						ca_info.ca_serial = FS_DB_Utility.getSerial(context, coi.TPProdID, user.getID());
					
					if(!TextUtils.isEmpty(FS_DB_Utility.getCSR(context, coi.TPProdID, user.getID())))
						ca_info.ca_csr = FS_DB_Utility.getCSR(context, coi.TPProdID, user.getID());
					
					if(!TextUtils.isEmpty(FS_DB_Utility.getCN(context, coi.TPProdID, user.getID())))
						ca_info.ca_cn = FS_DB_Utility.getCN(context, coi.TPProdID, user.getID());
					

					if(dialog_code.equals(STR_CARENEW))
					{		
						// For CHS, when the last FSCACHK state was "0", the request uses the CN
						// that FSCACHK returned.
						if (coi.TPProdID.equals("CHS") && "0".equals(checkStatus)) {
							ca_info.ca_cn = FSCACHK_CACN;
						}
						// renew_tp is set before the listener is asked, so a cancel after the
						// listener intercepts still triggers CheckDeleteCSR's cleanup.
						renew_tp = true;

						if (notifyStatus(ICAOrder.Status.startCaReNew, FSCAOrder.this)) {
							return;
						}

						icaHelper.publishTPCommand(FSCAOrder.this, TPTelegram.FSCARENEW(user.getID(), user.getKEY(), ca_info.ca_csr, ca_info.ca_cn, CA_PASS, CA_PASSTYPE, CA_BIRTHDAY, ca_info.ca_serial, coi.SN, coi.PhoneIMEI, coi.TimeMargin));
					}
					else if(dialog_code.equals(STR_CAUPLOAD))
					{
						com.cg.jpki.android.CGUtils gcutil = new com.cg.jpki.android.CGUtils();
						String serialNum = "", cn = "";
						
						serialNum = FS_DB_Utility.getSerial(context, coi.TPProdID, user.getID());
						cn = FS_DB_Utility.getCN(context, coi.TPProdID, user.getID());
						
						// date_SignP7 parses the stored PKCS#12 into gcutil using old_pw. That is
						// why GetPrivateKey and GetCert below return the stored key and
						// certificate, so this call has to come first.
						String []date_sign = date_SignP7(gcutil, old_pw);
						String raw_key_doc = gcutil.GetPrivateKey();
						String new_key_doc = raw_key_doc;
						if(!ca_info.ca_passwd.equals(old_pw))
							new_key_doc = gcutil.ChangeKeyPasswd(new_key_doc, old_pw, ca_info.ca_passwd);
						
						// The bundle uses the new password for both the key and the PKCS#12. It is
						// Base64-encoded, then URL-encoded when placed into FSCAUPLOAD.
						byte[] key_pfx_doc = gcutil.ComposePKCS12(new_key_doc, ca_info.ca_passwd, gcutil.GetCert(), ca_info.ca_passwd);
						String pfx_doc = "";
						if(key_pfx_doc!=null)
							pfx_doc = Base64Utils.encode(key_pfx_doc);
						
						// GetErrorCode reports the last CGUtils call. A non-zero code stops the
						// upload and is reported through getGCErrorState with the
						// FS_ERROR_upload_pkcsca key.
						if(gcutil.GetErrorCode()== 0)
						{
							// CanGetCA is cleared before FSCAUPLOAD is sent.
							accInfo.setCanGetCA(false);
							notifyStatus(ICAOrder.Status.startCaUpload, this);
							icaHelper.publishTPCommand(FSCAOrder.this, TPTelegram.FSCAUPLOAD(user.getID(), user.getKEY(), cn, serialNum, URLEncoder.encode(pfx_doc), date_sign[0],URLEncoder.encode(date_sign[1]), coi.SN, coi.PhoneIMEI, coi.TimeMargin));
						}
						else
						{
							getGCErrorState(ICAOrder.Status.startCaUpload, gcutil.GetErrorCode(), "FS_ERROR_" + dialog_code);
							icaHelper.stopProgressDialog();
						}
					}
					else if(dialog_code.equals(STR_CAAPPLY))
					{
						apply_tp = true;
						if (coi.TPProdID.equals("CHS") && "0".equals(checkStatus)) {
							ca_info.ca_cn = FSCACHK_CACN;
						}
						sendCAAPPLYTP();
					}
				}
				else
				{
					// For CHS renew, failed key generation still sends FSCARENEW, built from the
					// CSR and serial that ca_info already held, since FSGenKey leaves ca_info
					// unchanged when it fails.
					if (coi.TPProdID.equals("CHS") && dialog_code.equals(STR_CARENEW)) {
						renew_tp = true;
						if ("0".equals(checkStatus)) {
							ca_info.ca_cn = FSCACHK_CACN;
						}
						notifyStatus(ICAOrder.Status.startCaReNew, FSCAOrder.this);
						icaHelper.publishTPCommand(FSCAOrder.this, TPTelegram.FSCARENEW(user.getID(), user.getKEY(), ca_info.ca_csr, ca_info.ca_cn, CA_PASS, CA_PASSTYPE, CA_BIRTHDAY, ca_info.ca_serial, coi.SN, coi.PhoneIMEI, coi.TimeMargin));
					} else {
						if (!onCaProcessFailed(ICAOrder.Status.fscaRunOrderFailed, ACCInfo.getMessage("GET_CSR_FAIL"))) {
							icaHelper.showDialogMessage(ACCInfo.getMessage("GET_CSR_FAIL"));
						}
					}
				}
			}

		});
		thd.start();
	}

	/**
	 * Classifies the given user's locally stored certificate. N means no serial is stored; E means
	 * the expiry time is now or past; D means it falls within CA_CHECK_DATE_RANGE days; Y covers
	 * every other case, including a missing expiry or one of 13 characters or fewer.
	 */
	private String checkCAStatus(UserInfo user) {
		String cn = "", cn_serial = "", cn_expirationDate = "";

		cn = coi.TPProdID;
		cn_serial = user.getID();

		if (true == DB_Utility.checkCertSerialExit(context, cn, cn_serial)) {
			cn_expirationDate = DB_Utility.getExpirationDate(context, cn, cn_serial);
			if (cn_expirationDate != null && cn_expirationDate.length() > 13) {
				float calDays = 0;
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
				cal.set(Calendar.YEAR, Integer.parseInt(cn_expirationDate.substring(0, 4)));
				cal.set(Calendar.MONTH, Integer.parseInt(cn_expirationDate.substring(4, 6)) - 1);
				cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(cn_expirationDate.substring(6, 8)));
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(cn_expirationDate.substring(8, 10)));
				cal.set(Calendar.MINUTE, Integer.parseInt(cn_expirationDate.substring(10, 12)));
				cal.set(Calendar.SECOND, Integer.parseInt(cn_expirationDate.substring(12, 14)));

				// Remaining days are the millisecond difference divided by 86,400,000. An expiry
				// twelve hours ahead gives 0.5, which is not expired, and with CA_CHECK_DATE_RANGE
				// set to 30 it returns D. Fields left unset, such as milliseconds, keep the
				// current instant's values.
				Calendar today = getToday(coi.TimeMargin);

				// 計算剩餘天數
				calDays = (cal.getTime().getTime() - today.getTime().getTime()) / 8.64E07F;

				// 當日判斷為過日
				if (calDays <= 0.0F) {
					return "E";// 過日
				}

				String offDate = ACCInfo.getMessage("CA_CHECK_DATE_RANGE"); // 剩幾天會顯示即將到期
				// CA_CHECK_DATE_RANGE must be a whole number, because parseInt throws on anything
				// else.
				if (calDays <= Integer.parseInt(offDate)) {
					return "D";// 即將到期
				}
			}
			return "Y";
		}
		return "N";
	}

	/**
	 * Adds timeMargin, in milliseconds, to the device clock. The GMT+8 zone changes the calendar's
	 * fields, not the instant that checkCAStatus and getView compare.
	 */
	public final Calendar getToday(long timeMargin) {

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		Date Cally = new Date();
		long ThistimeMillis = System.currentTimeMillis() + timeMargin;
		Cally.setTime(ThistimeMillis);
		cal.setTime(Cally);
		return cal;
	}
	
	/**
	 * Entry point of every prompt. It inflates a fresh cgca_order layout, decides for CHS whether
	 * birthday and password are needed, prepares the password field, then always calls
	 * OrderDialog, which reads the flags set here.
	 */
	private void getView()
	{
		view = LayoutInflater.from(icaHelper.getMyActivity()).inflate(R.layout.cgca_order, null);

		if(coi.TPProdID.equals("CHS"))
		{
			//憑證展期
			if (dialog_code.equals("renew_pkcsca")) {

				// For CHS renew, an expired or unreadable expiry date sets NEED_BIRTHDAY_PASS and
				// takes the serial from the last FSCACHK reply; a future date clears the flag. CHS
				// apply always clears it, overriding any value that FSCACHK state 8 or 9 set.
				if(!TextUtils.isEmpty(FSCA_CADATE)&&FSCA_CADATE.length()>13)
				{
					float calDays = 0;
					Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
					cal.set(Calendar.YEAR, Integer.parseInt(FSCA_CADATE.substring(0, 4)));
					cal.set(Calendar.MONTH, Integer.parseInt(FSCA_CADATE.substring(4, 6))-1);
					cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(FSCA_CADATE.substring(6,8)));
					cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(FSCA_CADATE.substring(8,10)));
					cal.set(Calendar.MINUTE, Integer.parseInt(FSCA_CADATE.substring(10,12)));
					cal.set(Calendar.SECOND, Integer.parseInt(FSCA_CADATE.substring(12, 14)));

					Calendar today = getToday(coi.TimeMargin);
					// 計算剩餘天數
					calDays = (cal.getTime().getTime() - today.getTime().getTime()) / 8.64E07F;
					//更新憑證最新CN
					if(!TextUtils.isEmpty(FSCACHK_CACN)) {
						ca_info.ca_cn = FSCACHK_CACN;
					}
					if(calDays<=0.0F )
					{
						NEED_BIRTHDAY_PASS = true;
						if(!TextUtils.isEmpty(FSCACHK_CASN)) {
							ca_info.ca_serial = FSCACHK_CASN;
						}
					}
					else
					{
						NEED_BIRTHDAY_PASS = false;
					}
				}
				else
				{
					NEED_BIRTHDAY_PASS = true;
					if(!TextUtils.isEmpty(FSCACHK_CACN)) {
						ca_info.ca_cn = FSCACHK_CACN;
					}
					if(!TextUtils.isEmpty(FSCACHK_CASN)) {
						ca_info.ca_serial = FSCACHK_CASN;
					}
				}
			}
			//憑證申請
			else
			{
				NEED_BIRTHDAY_PASS = false;
			}
		}
		// 生日密碼
		if(NEED_BIRTHDAY_PASS)
		{
			// Masks the password field, shows the birthday row and adds the full-width check, for
			// the combined birthday-and-password dialog.
			EditText edpw = (EditText) view.findViewById(R.id.ET_CApw);
			edpw.setTransformationMethod(PasswordTransformationMethod.getInstance());
			edpw.setInputType(0x81);
			edpw.requestFocus();

			LinearLayout layout = (LinearLayout)view.findViewById(R.id.cgca_layout_birthday);
			 
			if(layout != null) {
				layout.setVisibility(View.VISIBLE);
			}
			edpw.addTextChangedListener(new PasswordTextWatcher(edpw));
		}
		else if(!NEED_PASS) {
			// This branch runs only when NEED_PASS is false, so only the pass-method switch
			// decides the inner else-if. With the birthday switch on, the password row is hidden
			// and the birthday row shown.
			if (ACCInfo.getInstance().getCA_BIRTHDAY()) {
				LinearLayout layout1 = (LinearLayout)view.findViewById(R.id.cgca_layout_capw);
				if(layout1 != null) {
					layout1.setVisibility(View.GONE);
				}

				LinearLayout layout2 = (LinearLayout)view.findViewById(R.id.cgca_layout_birthday);
				if(layout2 != null) {
					layout2.setVisibility(View.VISIBLE);
				}
			} else if (ACCInfo.getInstance().isPassMothed() || NEED_PASS) {

				EditText edpw = (EditText) view.findViewById(R.id.ET_CApw);
				edpw.setTransformationMethod(PasswordTransformationMethod.getInstance());
				edpw.setInputType(0x81);
				edpw.requestFocus();
				edpw.addTextChangedListener(new PasswordTextWatcher(edpw));

			}
		}
		else if(ACCInfo.getInstance().isPassMothed() || NEED_PASS) {
			EditText edpw = (EditText) view.findViewById(R.id.ET_CApw);
			edpw.setTransformationMethod(PasswordTransformationMethod.getInstance());
			edpw.setInputType(0x81);
			edpw.requestFocus();
			edpw.addTextChangedListener(new PasswordTextWatcher(edpw));
		}
		
		OrderDialog();		
	}

		
	// false: showwindow , true:return;
	private boolean notifyStatus(ICAOrder.Status status, Object target) {
		return notifyStatus(status, target, null);
	}

	/**
	 * Returns the listener's answer, or false when no listener is set so the default UI runs.
	 * Callers treat true as handled and stop.
	 */
	private boolean notifyStatus(ICAOrder.Status status, Object target, Bundle bundle) {
		if (onCaOrderStatus != null) {
			return onCaOrderStatus.onState(status, target, bundle);
		}
		return false;
	}

	private boolean notifyStatus(ICAOrder.Status status, Bundle bundle) {
		if (onCaOrderStatus != null) {
			return onCaOrderStatus.onState(status, this, bundle);
		}
		return false;
	}

	/**
	 * Both the status listener and onCaOrderCallback are told, whatever either one returns.
	 */
	private void onCaCancel(ICAOrder.Status status) {
		notifyStatus(status, FSCAOrder.this);
		if (onCaOrderCallback != null) {
			onCaOrderCallback.onCancel(status);
		}
	}

	// true: dialog be responded
	// false:
	private boolean onCaProcessFailed(ICAOrder.Status status, String errMsg) {
		// onCaOrderCallback sees the error first; errMsg is shown here only if the callback is
		// absent or returns false. The return value tells callers whether the callback handled it.
		boolean result = false;

		if (onCaOrderCallback != null) {
			result = onCaOrderCallback.onFailed(status, errMsg);
		}

		if (!result) {
			icaHelper.showDialogMessage(errMsg);
		}

		return result;
	}

	public FSCAOrder(ICAHelper icaHelper, UserInfo user, CAOrderInfo coi) {
		this(icaHelper, null, user, coi);
	}

	/**
	 * context is taken from icaHelper's activity, and init then needs user and coi to be non-null.
	 */
	public FSCAOrder(ICAHelper icaHelper, ITPView itpView, UserInfo user, CAOrderInfo coi) {
		this.icaHelper = icaHelper;
		this.itpView = itpView;
		this.user = user;
		this.coi = coi;
		context = icaHelper.getMyActivity();

		init();
	}

	/**
	 * Starts an asynchronous FSCACHK and returns false at once; the result arrives later in
	 * callback.
	 */
	@Override
	public boolean checkCA() {
		QueryCA();
		return false;
	}

	@Override
	public void callbackTimeout(String funcID, String msg) {
		icaHelper.stopProgressDialog();
		// The timed-out request text is passed under the "command" key.
		Bundle bundle = new Bundle();
		bundle.putString("command", msg);
		notifyStatus(ICAOrder.Status.telegramCallbackFailed, FSCAOrder.this, bundle);

	}

	/**
	 * Turns the certificate returned by FSCACHK, FSCAAPPLY or FSCARENEW into a saved record, so
	 * the caller must already have composed ca_info.ca_pfx. If the bundle parses with ca_passwd,
	 * the CN, OUs, serial, expiry and private key are read from the certificate and the record is
	 * saved. A timestamp is then signed with the same password and FSCAREG is sent.
	 */
	public void SaveFSCA(TPTelegramData tpData) {
		com.cg.jpki.android.CGUtils gcutil = new com.cg.jpki.android.CGUtils();
		ICAOrder.Status status = null;
		ICAOrder.Status failedStatus;

		// Only these three funcIDs get a failure status. Any other funcID leaves it null, and the
		// success status stays null as well.
		if (tpData.funcID.equals("FSCACHK")) {
			failedStatus = ICAOrder.Status.caImportFailed;
		} else if (tpData.funcID.equals("FSCAAPPLY")) {
			failedStatus = ICAOrder.Status.caApplyFailed;
		} else if (tpData.funcID.equals("FSCARENEW")) {
			failedStatus = ICAOrder.Status.caReNewFailed;
		} else {
			failedStatus = null;
		}

		if (ca_info.ca_pfx == null) {
			caButtonstateHandler.sendMessage(caButtonstateHandler.obtainMessage(0));
			getGCErrorState(failedStatus, gcutil.GetErrorCode(), "");
		}

		else if (gcutil.GetErrorCode() != 0) {
			caButtonstateHandler.sendMessage(caButtonstateHandler.obtainMessage(0));
			getGCErrorState(failedStatus, gcutil.GetErrorCode(), "");
		} else if (gcutil.ParsePKCS12(ca_info.ca_pfx, ca_info.ca_passwd) == 0) {


			if (tpData.funcID.equals("FSCACHK")) {
				status = ICAOrder.Status.caImportSuccess;
			} else if (tpData.funcID.equals("FSCAAPPLY")) {
				status = ICAOrder.Status.caApplySuccess;
			} else if (tpData.funcID.equals("FSCARENEW")) {
				status = ICAOrder.Status.caReNewSuccess;
			}

			String ca_cert = gcutil.GetCert();

			String[] subjectSplit = gcutil.CertGetSubject(ca_cert).split(",");
			String school = "";
			// Subject parts are split on commas. The last CN= wins, and OU= values are joined with
			// @, so OU=A, OU=B becomes A@B.
			for (String s : subjectSplit){
				if(s.trim().startsWith("CN=")) {
					ca_info.ca_cn = s.trim().replace("CN=", "");
				} else if(s.trim().startsWith("OU=")){
					if(!school.equals(""))
						school = school.concat("@");
					school = school.concat(s.trim().replace("OU=", ""));
				}
			}
			
			ca_info.ca_ou = school;
			ca_info.ca_serial = gcutil.CertGetSerialNumber(ca_cert);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// The expiry is stored as yyyyMMddHHmmss, the format that checkCAStatus and getCaInfo
			// slice by position.
			ca_info.ca_expiration_date = sdf.format(gcutil.CertGetNotAfter(ca_cert));
			ca_info.ca_private_key = IOUtility.readBytes(gcutil.GetPrivateKey());
			ca_info.ca_status = "APPLY DONE";

			// For CHS after an FSCACHK state of "0", the CN from that reply replaces the one read
			// from the certificate.
			if (coi.TPProdID.equals("CHS")&& "0".equals(checkStatus)) {
				ca_info.ca_cn = FSCACHK_CACN;
			}
			
			if (FS_DB_Utility.saveFSCA(context, ca_info)) {
				// Signing reopens the just-saved PKCS#12 from the database, so the save must
				// succeed first. A null result reports the CGUtils error instead of registering.
				String[] param = date_SignP7(gcutil, ca_info.ca_passwd);
				if (param != null) {

					notifyStatus(status, FSCAOrder.this);
					FSCAregist(param);

					user.setCATYPE("FSCA");
				} else {
					getGCErrorState(failedStatus, gcutil.GetErrorCode(), "FS_ERROR_" + dialog_code);
				}

				// doCheckCASuccessAction runs for apply and renew results even if registration
				// could not start; FSCACHK imports do not run it here.
				if (!tpData.funcID.equals("FSCACHK")) {
					icaHelper.getTPLHepler().doCheckCASuccessAction();
				}

			} else {
				onCaProcessFailed(failedStatus, "Save FSCA to DB Error");
			}
		} else {
			onCaProcessFailed(failedStatus, "Save FSCA Error");
		}
		// FS_MESSAGE must not be null. Any server message longer than one character is shown,
		// whatever the outcome above.
		if (tpData.FS_MESSAGE.length() > 1) {
			
			icaHelper.showDialogMessage(tpData.FS_MESSAGE);
			
		}
	}

	@Override
	public void QueryCA()
	{
		if (accInfo.getNEWCG())
			icaHelper.showProgressDialog(camsg);

		// status goes back to CHECK, and the stored record supplies the uid, CN, serial, CSR and
		// expiry sent with FSCACHK.
		status = CHECK;
		CaInfo SCA = getFSCADB();
		check_FSCAstate(this, SCA.uid, user.getKEY(), SCA.ca_cn, SCA.ca_serial, SCA.ca_csr, SCA.ca_expiration_date);
	}

	/**
	 * Same as QueryCA, but sends the given ID in place of the stored record's uid while still
	 * using the current user's key.
	 */
	public void QueryFSCAbyID(String user_id) {
		if (accInfo.getNEWCG()) {
			icaHelper.showProgressDialog(camsg);
		}

		status = CHECK;
		CaInfo fscaInfo = getFSCADB();
		check_FSCAstate(this, user_id, user.getKEY(), fscaInfo.ca_cn, fscaInfo.ca_serial, fscaInfo.ca_csr, fscaInfo.ca_expiration_date);
	}

	public void FSCAregist(String[] date_sign) {
		String serialNum = "", cn = "";

		// Serial and CN are read from the database, so this must follow a successful saveFSCA. A
		// null date_sign sends nothing.
		serialNum = FS_DB_Utility.getSerial(context, coi.TPProdID, user.getID());
		cn = FS_DB_Utility.getCN(context, coi.TPProdID, user.getID());

		if (date_sign != null) {
			notifyStatus(ICAOrder.Status.startCaRegister, FSCAOrder.this);
			icaHelper.publishTPCommand(FSCAOrder.this, TPTelegram.FSCAREG(user.getID(), user.getKEY(), date_sign[0], URLEncoder.encode(date_sign[1]), cn, serialNum, coi.SN, coi.PhoneIMEI, coi.TimeMargin));
		}
	}

	/**
	 * Takes the phone time as yyyyMMddHHmmss, reorders it into MM/dd HH:mm:ss yyyy, and signs that
	 * text with the stored key. Returns {text, signature}, or null if the stored PKCS#12 does not
	 * open with old_pw or the signature is empty. gcutil keeps the parsed bundle, which the upload
	 * path relies on.
	 */
	public String[] date_SignP7(com.cg.jpki.android.CGUtils gcutil, String old_pw) {
		String dateTime = TPUtil.getPhoneDateTime(coi.TimeMargin);
		StringBuffer time_sb = new StringBuffer();
		time_sb.append(dateTime.substring(4, 6));
		time_sb.append("/");
		time_sb.append(dateTime.substring(6, 8));
		time_sb.append(" ");
		time_sb.append(dateTime.substring(8, 10));
		time_sb.append(":");
		time_sb.append(dateTime.substring(10, 12));
		time_sb.append(":");
		time_sb.append(dateTime.substring(12, 14));
		time_sb.append(" ");
		time_sb.append(dateTime.substring(0, 4));

		if (gcutil.ParsePKCS12(FS_DB_Utility.getPFX(context, coi.TPProdID, user.getID()), old_pw) != 0)
			return null;

		// The signing hash comes from Properties.CGSignedHashAlgor, the same setting
		// getFscaCreatePKCS10HashAlgorithm falls back to.
		int signAlgor = Properties.getInstance().CGSignedHashAlgor;
		String strdoc = gcutil.Sign(gcutil.GetPrivateKey(), old_pw, gcutil.GetCert(), gcutil.GetCACerts(), time_sb.toString(), "utf-8", signAlgor);

		if (dateTime.length() > 1 && strdoc.length() > 1)
			return new String[] { time_sb.toString(), strdoc };
		else {
			return null;
		}
	}

	//GENKEY
	public boolean FSGenKey(String old_password, String orig_cn, int hashType, String uid)
	{
		// Generates an RSA key of accInfo's CA_KEY_SIZE bits and a PKCS#10 request. On success a
		// new CaInfo replaces ca_info with status APPLY, the original CN without the CN= prefix,
		// the key and the CSR. On failure ca_info is left untouched.
		CGUtils gcutil = new com.cg.jpki.android.CGUtils();
		String PKdoc = "", CSRdoc = "", cn = orig_cn;
		String algorithm = "MD5";

		// The subject gets a CN= prefix unless the name already contains one, so ABC becomes
		// CN=ABC.
		if (!cn.contains("CN=")) {
			cn = "CN=" + cn;
		}

		// A null or empty password is replaced by a fixed default, and that default is what
		// ca_passwd records on success.
		if (old_password == null || old_password.equals("")) {
			old_password = "FSCA1234";
		}

		int nbits = accInfo.getCA_KEY_SIZE();
		
		// Hash codes map as follows: 1 to SHA1, 2 or 4 to SHA256, 5 to SHA384 and 6 to SHA512. Any
		// other value, including 0 or 3, keeps MD5.
		if (hashType == 1) {
			algorithm = "SHA1";
		} else if (hashType == 2 || hashType == 4) {
			algorithm = "SHA256";
		} else if (hashType == 5) {
			algorithm = "SHA384";
		} else if (hashType == 6) {
			algorithm = "SHA512";
		}

		PKdoc = gcutil.GenerateRSAKey(nbits, old_password, 0);
		int error_code = gcutil.GetErrorCode();
		
		boolean success = true;
		
		if (error_code != 0)
		{
			String.valueOf(error_code);
			success = false;
		} 
		else
		{
			// CHS gets a second key and request. Both CSRs are joined with a colon, while only the
			// first key is kept in ca_rsa_key.
			if (coi.TPProdID.equals("CHS")) { // CHS 需另外產生第二組金鑰的 CSR

				String vuCsr = gcutil.CreatePKCS10(PKdoc, old_password, cn, algorithm, 0);

				String cgKey = gcutil.GenerateRSAKey(nbits, old_password, 0);

				String cgCsr = gcutil.CreatePKCS10(cgKey, old_password, cn, algorithm, 0);
				CSRdoc = vuCsr + ":" + cgCsr;

			} else {
				CSRdoc = gcutil.CreatePKCS10(PKdoc, old_password, cn, algorithm, 0);
			}

			// Only the error code of the last CGUtils call is checked here.
			if (gcutil.GetErrorCode() == 0)
				success = true;
			else
				success = false;
		}
		
		if(success)
		{
			ca_info = CaInfo.createInstance(context, coi.TPProdID, uid, "FSCA");
			ca_info.ca_passwd = old_password;
			ca_info.ca_rsa_key = PKdoc;
			ca_info.ca_cn = orig_cn;
			ca_info.ca_csr = CSRdoc;
			ca_info.ca_status = "APPLY";
			
			return true;
		}
		else
			return false;
	}

	// 查詢憑證狀態
	private void check_FSCAstate(ICACallBack callBack, String id, String key, String cn, String serialNumber, String csr,
			String expirationDate) {
		// The reply goes to the given callBack; both callers in this class pass the FSCAOrder
		// itself.
		notifyStatus(ICAOrder.Status.startCaCheck, FSCAOrder.this);
		icaHelper.publishTPCommand(callBack, TPTelegram.FSCACHK(id, key, csr, serialNumber, cn, expirationDate, coi.SN, coi.PhoneIMEI, coi.TimeMargin));
	}

	@Override
	public void onPublishCommandFail(String funcID, String request, final int requestCode, final boolean timeout) {
		icaHelper.stopProgressDialog();

		// A publish failure closes the progress dialog and shows the no-network message unless the
		// listener handles it.
		if (!notifyStatus(ICAOrder.Status.telegramCallbackFailed, FSCAOrder.this)) {
			icaHelper.showDialogMessage(ACCInfo.getMessage("ERROR_NO_AVAILABLE_NETWORK"));
		}
	}

	private CaInfo getFSCADB()// 從DB取FSCA物件,有使用static-get
	{
		// Prefers the full record from loadCaInfo. When none exists, a new instance is filled
		// field by field from the single-value getters, so missing values come back as whatever
		// those getters return.
		CaInfo FSCACA = FS_DB_Utility.loadCaInfo(context, coi.TPProdID, user.getID());

		if (FSCACA != null)
			return FSCACA;
		else {
			FSCACA = CaInfo.createInstance(context, coi.TPProdID, user.getID(), "FSCA");

			FSCACA.ca_cn = FS_DB_Utility.getCN(context, coi.TPProdID, user.getID());
			FSCACA.ca_passwd = FS_DB_Utility.getPassword(context, coi.TPProdID, user.getID());
			FSCACA.ca_expiration_date = DB_Utility.getExpirationDate(context, coi.TPProdID, user.getID());
			FSCACA.ca_serial = FS_DB_Utility.getSerial(context, coi.TPProdID, user.getID());
			FSCACA.ca_private_key = FS_DB_Utility.getPrivateKey(context, coi.TPProdID, user.getID());
			FSCACA.ca_csr = FS_DB_Utility.getCSR(context, coi.TPProdID, user.getID());
			FSCACA.ca_rsa_key = FS_DB_Utility.getRSAKey(context, coi.TPProdID, user.getID());
			FSCACA.ca_cert = FS_DB_Utility.getFSCert(context, coi.TPProdID, user.getID());
			FSCACA.ca_ou = FS_DB_Utility.getFSOU(context, coi.TPProdID, user.getID());
			FSCACA.ca_pfx = FS_DB_Utility.getPFX(context, coi.TPProdID, user.getID());
			FSCACA.ca_type = FS_DB_Utility.getCATYPE(context, coi.TPProdID, user.getID());
			FSCACA.ca_status = FS_DB_Utility.getSTATUS(context, coi.TPProdID, user.getID());

			return FSCACA;
		}
	}

	public void sendCaButtonStateHandler(TPTelegramData tp){
			// Posts a reply to caButtonstateHandler so button states update on that handler's
			// thread.
			caButtonstateHandler.sendMessage(caButtonstateHandler.obtainMessage(0, tp));
	}
   
	// 設定按鈕狀態
	private Handler caButtonstateHandler = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			// Maps the FSCACHK state to enable flags (open, apply, renew, upload, delete). States
			// 0, 6 and 8 enable apply; 1, 7 and 9 enable renew, plus upload unless the old-GCCA
			// switch is on; 2, 3 and 4 enable upload only, under the same rule; 5 enables open; -1
			// or an unknown state enables nothing.
			TPTelegramData tp_save = (TPTelegramData)msg.obj;

			
			
			if(mCaButtonState != null && tp_save != null) {
				// Under MAM_CAP, IDs containing APS use the same table without the TSS exception,
				// while other IDs containing AP get every button disabled. The APS test must come
				// first because every APS ID also contains AP.
				if(ACCInfo.getInstance().getMAM_CAP() && user.getID().contains("APS")) {
					if (tp_save.FS_state.equals("-1")) { // 無
						setButtonstate(false, false, false, false,isCADelete);
					} else if (tp_save.FS_state.equals("0")|| tp_save.FS_state.equals("6") || tp_save.FS_state.equals("8")) { // 無
						setButtonstate(false, true, false, false,isCADelete);
					} else if (tp_save.FS_state.equals("1") || tp_save.FS_state.equals("7") || tp_save.FS_state.equals("9")) { // 過日
						if (accInfo.getOldGCCA()) {
							setButtonstate(false, false, true, false,isCADelete);
						} else {
							setButtonstate(false, false, true, true,isCADelete);
						}
					} else if (tp_save.FS_state.equals("2") || tp_save.FS_state.equals("3") || tp_save.FS_state.equals("4")) { // 有效
						if (accInfo.getOldGCCA()) {
							setButtonstate(false, false, false, false,isCADelete);
						} else {
							setButtonstate(false, false, false, true,isCADelete);
						}
					} else if (tp_save.FS_state.equals("5")) { // 開通
						setButtonstate(true, false, false, false,isCADelete);
					} else {
						setButtonstate(false, false, false, false,isCADelete);
					}

					for (int i = 0; i < mCaButtonState.length; i++) {
						mCaButtons[i].setEnabled(mCaButtonState[i]);
						if (mOnStateChangeListener != null) {
							mOnStateChangeListener.onStateChange(mCaButtons[i], i, mCaButtonState[i]);
						}
					}
				} else if (ACCInfo.getInstance().getMAM_CAP() && user.getID().contains("AP")) {
					setButtonstate(false, false, false, false,isCADelete);
				} else {
					if(tp_save.FS_state.equals("-1"))
						setButtonstate(false, false, false, false,isCADelete);
					else if (tp_save.FS_state.equals("0")|| tp_save.FS_state.equals("6") || tp_save.FS_state.equals("8")) { // 無
						setButtonstate(false, true, false, false,isCADelete);
					}
					else if (tp_save.FS_state.equals("1") || tp_save.FS_state.equals("7") || tp_save.FS_state.equals("9")) { // 過日
						if (accInfo.getOldGCCA() && !accInfo.getTPProdID().equals("TSS")) {
							setButtonstate(false, false, true, false,isCADelete);
						} else {
							setButtonstate(false, false, true, true,isCADelete);
						}
					} else if (tp_save.FS_state.equals("2") || tp_save.FS_state.equals("3") || tp_save.FS_state.equals("4")) { // 有效
						if (accInfo.getOldGCCA() && !accInfo.getTPProdID().equals("TSS")) {
							setButtonstate(false, false, false, false,isCADelete);
						} else {
							setButtonstate(false, false, false, true,isCADelete);
						}
					} else if (tp_save.FS_state.equals("5")) { // 開通

						setButtonstate(true, false, false, false,isCADelete);
						
					} else {
						setButtonstate(false, false, false, false,isCADelete);
					}
				}

				for(int i=0 ; i<mCaButtonState.length ; i++)
				{
					mCaButtons[i].setEnabled(mCaButtonState[i]);
				}

				for (int i = 0; i < mCaButtonState.length; i++) {
					if (mOnStateChangeListener != null) {
						mOnStateChangeListener.onStateChange(mCaButtons[i], i, mCaButtonState[i]);
					}
				}
			} else {
				// With no button arrays or no reply, only the refresh callbacks run.
				if (mRefreshViewCallback != null) {
					mRefreshViewCallback.setRefresh();
				}

				if (onCaOrderCallback != null) {
					onCaOrderCallback.refreshView();
				}
			}

			// After an apply or renew completes, the certificate info text is rebuilt from the
			// database and all three request flags are cleared, which also stops CheckDeleteCSR
			// from deleting anything afterwards.
			if (apply_tp || renew_tp || start_tp) {
				String result = getCaInfo();
				if (ca_text != null) {
					ca_text.setText(result);
				}
				if (mOnStateChangeListener != null) {
					mOnStateChangeListener.onCaInfoChange(result);
				}
				apply_tp = false;
				renew_tp = false;
				start_tp = false;
			}


			// The status text comes from the reply's state when both a reply and a listener exist;
			// otherwise it comes from checkCAStatus on the local certificate. State 0, 6 or 8
			// shows the expired text when the local certificate is within the warning range.
			String caExpirationData = checkCAStatus(user);
			if ((tp_save != null) && (tp_save.FS_state != null) && (mOnStateChangeListener != null)) {
				if (tp_save.FS_state.equals("-1")) {
					mOnStateChangeListener.onTvCaStateChange(ACCInfo.getInstance().getMessage("FS_CA_STATE_MSG_ALREADY_APPLY")); 
				}
				else if (tp_save.FS_state.equals("0")|| tp_save.FS_state.equals("6") || tp_save.FS_state.equals("8")) { // 無
					if (null != caExpirationData && caExpirationData.equals("D")) {
						mOnStateChangeListener.onTvCaStateChange(ACCInfo.getInstance().getMessage("FS_CA_STATE_MSG_EXPIRED")); 
					} else {
						mOnStateChangeListener.onTvCaStateChange(ACCInfo.getInstance().getMessage("FS_CA_STATE_MSG_NO"));
					}
				}
				else if (tp_save.FS_state.equals("1") || tp_save.FS_state.equals("7") || tp_save.FS_state.equals("9")) { // 過日
					mOnStateChangeListener.onTvCaStateChange(ACCInfo.getInstance().getMessage("FS_CA_STATE_MSG_EXPIRING")); 
				}
				else if (tp_save.FS_state.equals("2") || tp_save.FS_state.equals("3") || tp_save.FS_state.equals("4")) { // 有效
					mOnStateChangeListener.onTvCaStateChange(ACCInfo.getInstance().getMessage("FS_CA_STATE_MSG_OK")); 
				}
				else if (tp_save.FS_state.equals("5")) { // 開通
					mOnStateChangeListener.onTvCaStateChange(ACCInfo.getInstance().getMessage("FS_CA_STATE_MSG_OPEN")); 
				}
				else {
					mOnStateChangeListener.onTvCaStateChange(ACCInfo.getInstance().getMessage("FS_CA_STATE_MSG_OK"));
				}
			} else if (null != caExpirationData && mOnStateChangeListener != null) {
				if (caExpirationData.equals("E")) { // 過日
					mOnStateChangeListener.onTvCaStateChange(ACCInfo.getInstance().getMessage("FS_CA_STATE_MSG_EXPIRED"));
				} else if (caExpirationData.equals("D")) { // 即將到期
					mOnStateChangeListener.onTvCaStateChange(ACCInfo.getInstance().getMessage("FS_CA_STATE_MSG_EXPIRING"));
				} else if (caExpirationData.equals("Y")) {	 // 有效
					mOnStateChangeListener.onTvCaStateChange(ACCInfo.getInstance().getMessage("FS_CA_STATE_MSG_OK"));
				} else if (caExpirationData.equals("N")) {	 // 無
					mOnStateChangeListener.onTvCaStateChange(ACCInfo.getInstance().getMessage("FS_CA_STATE_MSG_NO"));
				}
			}
		}
	};

	// 依按鈕模式設定各按鈕是否可用
	private void setButtonstate(boolean open, boolean apply, boolean renew, boolean upload, boolean caDelete) {
		// Button layouts per FSCA_GENKEY_MODE: mode 0 uses [open, apply, renew, upload], 1 [apply,
		// renew], 2 [apply, renew, open], 3 [apply, renew, upload] and 4 [apply, renew, delete].
		// Any other mode leaves the array as it was.
		if (accInfo.getFSCA_GENKEY_MODE() == 0) {
			mCaButtonState[0] = open;
			mCaButtonState[1] = apply;
			mCaButtonState[2] = renew;
			mCaButtonState[3] = upload;
		} else if (accInfo.getFSCA_GENKEY_MODE() == 1) {
			mCaButtonState[0] = apply;
			mCaButtonState[1] = renew;
		} else if (accInfo.getFSCA_GENKEY_MODE() == 2) {
			mCaButtonState[0] = apply;
			mCaButtonState[1] = renew;
			mCaButtonState[2] = open;
		} else if (accInfo.getFSCA_GENKEY_MODE() == 3) {
			mCaButtonState[0] = apply;
			mCaButtonState[1] = renew;
			mCaButtonState[2] = upload;
		} else if (accInfo.getFSCA_GENKEY_MODE() == 4) {
			mCaButtonState[0] = apply;
			mCaButtonState[1] = renew;
			mCaButtonState[2] = caDelete;
		}
	}

	
	
		//send
		public Handler login_handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			// Handles an FSCACHK reply in dialog mode. onCaOrderCallback may take it over, and
			// non-zero gateway or peter codes are dropped. States 0, 1, 5, 6, 7, 8 and 9 show an
			// alert whose button starts the matching flow.
			public boolean handleMessage(Message msg) {
				final TPTelegramData tp = (TPTelegramData) msg.obj;	
				
				if(onCaOrderCallback != null && onCaOrderCallback.onHandlerCheckCaCallback(tp, FSCAOrder.this))
					return true;
				
				if (tp.gatewayCode != 0 || tp.peterCode != 0)
					return true;
				
				if ((tp.FS_state.equals("0") || tp.FS_state.equals("1") ||tp.FS_state.equals("5") || tp.FS_state.equals("6") 
						|| tp.FS_state.equals("7") ||  tp.FS_state.equals("8") || tp.FS_state.equals("9"))) {
					String message = ACCInfo.getMessage("GCCA_MSG_CA_CANCEL");	
					

					String btn_msg;
					// For UBS with FS_STATE 20 or 30, the button reads OK and the cancel text is
					// empty, which passes a null cancel listener.
					if(accInfo.getTPProdID().equals("UBS") && (tp.FS_STATE.equals("20") || tp.FS_STATE.equals("30"))) {
						btn_msg = ACCInfo.getInstance().getMessage("OK"); 

						message = "";
					} else if(tp.FS_state.equals("0")|| tp.FS_state.equals("6") || tp.FS_state.equals("8")){
						btn_msg = ACCInfo.getInstance().getMessage("GCCA_MSG_CA_ORDER"); 	//申請憑證

						message = ACCInfo.getInstance().getMessage("GCCA_MSG_CA_ORDER_CANCEL");	// 取消申請憑證
					} else if(tp.FS_state.equals("1")|| tp.FS_state.equals("7") || tp.FS_state.equals("9")) {
						btn_msg = ACCInfo.getInstance().getMessage("GCCA_MSG_CA_UPDATE"); 	//展期憑證

						message = ACCInfo.getInstance().getMessage("GCCA_MSG_CA_UPDATE_CANCEL");	// 取消展期憑證
					} else {
						btn_msg = ACCInfo.getInstance().getMessage("GCCA_MSG_CA_OPEN");	// 開通憑證
					}

					icaHelper.stopProgressDialog();

					Bundle bundle = new Bundle();
					bundle.putSerializable("telegramData", tp);

					if (notifyStatus(ICAOrder.Status.showCaDialog,FSCAOrder.this, bundle)) {
						return true;
					}

					notifyStatus(ICAOrder.Status.changeDialogMessage, tp, bundle);

					icaHelper.showAlertDialog(icaHelper.getMyActivity(),tp.FS_MESSAGE,btn_msg , new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// The button sets dialog_code from the state, and showWindow rebuilds
							// the prompt. For example, state 7 picks renew, and because callback
							// set NEED_PASS for state 7, OrderDialog shows the password dialog
							// unless NEED_BIRTHDAY_PASS is also set.
							if(tp.FS_state.equals("0")|| tp.FS_state.equals("6") || tp.FS_state.equals("8")){
								dialog_code = STR_CAAPPLY;
							}
							else if(tp.FS_state.equals("1")|| tp.FS_state.equals("7") || tp.FS_state.equals("9")) {
								dialog_code = STR_CARENEW;							
							}
							else
								dialog_code = STR_CASTART;
							showWindow(tp.FS_state);
	    	            	
						}
					}, message, message.equals("") ? null : new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							icaHelper.stopProgressDialog();
							
							Bundle bundle = new Bundle();
							bundle.putSerializable("telegramData", tp);
							ICAOrder.Status status = ICAOrder.Status.fscaCheckCaResultDialogCancel;
							if (notifyStatus(status, FSCAOrder.this, bundle)) {
								return;
							}


							if (onCaOrderCallback == null || !onCaOrderCallback.onCancel(status)) {
								
								// On cancel, TSS shows a notice that leads to checkMultiAccountCA.
								// Other products show the cancel message, and only state 1 also
								// runs doCheckCASuccessAction.
								if (accInfo.getTPProdID().equals("TSS")) {
									showCancelDialogMsg(tp.FS_state.equals("1") || tp.FS_state.equals("7") || tp.FS_state.equals("9"));
								} else {
									showDialogMessage(tp.FS_state.equals("1") || tp.FS_state.equals("7") || tp.FS_state.equals("9"));
									
									if (tp.FS_state.equals("1")) {
										icaHelper.getTPLHepler().doCheckCASuccessAction();
									}
								}
							}
						}
					});
				}				
				return true;
			}
		});

	private Handler gc_handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			// Posted after a successful registration outside dialog mode. The confirmation shows
			// the FS_DONE_ message, and its button runs FSCACHK again with an empty CSR and
			// ca_info's serial, CN and expiry.
			AlertDialog.Builder builder = icaHelper.getAlertDialogBuilder();

			builder.setTitle("確認訊息")
			.setMessage(ACCInfo.getMessage("FS_DONE_" + dialog_code))
			.setPositiveButton("確認", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					notifyStatus(ICAOrder.Status.startCaCheck, FSCAOrder.this);
					icaHelper.publishTPCommand(FSCAOrder.this, TPTelegram.FSCACHK(user.getID(), user.getKEY(), "", ca_info.ca_serial, ca_info.ca_cn, ca_info.ca_expiration_date, coi.SN, coi.PhoneIMEI, coi.TimeMargin));
				}
			}).show();
		}
	};

	
	//window
	@Override
	public void showWindow(String CAstatus) {
		// CAstatus is not read. dialog_code must already be set, as login_handler does before
		// calling this.
		getView();

	}

	@Override
	public void getDialogView(String dialog_code, Button[] mCaButtons, boolean[] mCaButtonState) {
		// Used both to start a flow and to retry after a validation failure. The fields are
		// replaced, and getView builds a new view and runs OrderDialog again, so the same prompt
		// reappears.
		this.dialog_code = dialog_code;
		this.mCaButtons = mCaButtons;
		this.mCaButtonState = mCaButtonState;
		getView();
	}

	public void setSuccess(boolean flag) {
		islogin = flag;
	}

	public void setdialog(boolean flag) {
		dialogmode = flag;

	}
	
	@Override
	public ICAOrder initial(ICAHelper icaHelper, UserInfo user, CAOrderInfo coi) {
		// Same setup as the four-argument constructor, except that itpView keeps its current
		// value.
		this.icaHelper = icaHelper;
		this.user = user;
		this.coi = coi;
		context = icaHelper.getMyActivity();

		init();

		return this;
	}

	public void init() {
		// accInfo is assigned only here, so every method that reads it depends on init having run.
		accInfo = ACCInfo.getInstance();
		ca_info = CaInfo.createInstance(context, coi.TPProdID, user.getID(), "FSCA");

		// 判斷是憑證舊資料備份檔將檔案資料儲存到SQLite 是否成功
		if (!FS_DB_Utility.getOldSerial(context, coi.TPProdID, user.getID()).equals("")) {
			// When an old-format serial exists, the old backup is copied into the database. A
			// failure is only reported, and the old ID is cleared afterwards either way.
			if (FS_DB_Utility.OldDataToNewDB(context, coi.TPProdID, user.getID()) == false) {
				icaHelper.showDialogMessage("Save old data to DB Error");
			}
		}
		// 把舊的手機識別碼key紀錄清空
		FS_DB_Utility.setOldGCCAbyID(context, coi.TPProdID, user.getID());
	}

	public void setTPView(ITPView itpView) {
		this.itpView = itpView;
	}
	
	// 1: SHA1, 2: SHA256, 0: 預設(MD5)
	private int getFscaCreatePKCS10HashAlgorithm()
	{
		int hashType;
		
		
		// The generation hash setting takes priority, and FSCA_GENKEY_MODE 1 forces 1. Otherwise
		// the signing setting is reused: CGSignedHashAlgor 2 gives 1, 4 or more passes through
		// unchanged (so 5 becomes SHA384 in FSGenKey), and anything else gives 0.
		if(accInfo.getFSCA_GENKEY_HASH() == 1 || accInfo.getFSCA_GENKEY_MODE() == 1){
			hashType = 1;
		}else if(accInfo.getFSCA_GENKEY_HASH() == 2){
			hashType = 2;
		}else{
			if(Properties.getInstance().CGSignedHashAlgor == 2)
				hashType = 1;
			else if(Properties.getInstance().CGSignedHashAlgor >= 4)
				hashType = Properties.getInstance().CGSignedHashAlgor;
			else
				hashType = 0;
		}
		
		return hashType;
	}

	//-----
	class PasswordTextWatcher implements TextWatcher
	{
		EditText editText;
		public PasswordTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count)
		{
			// Checks the last character of the new text; a full-width or CJK character clears the
			// whole field and shows an error. The length guard stops the re-entry caused by
			// setText("").
			if(s.toString().length() > 0)
			{
				String number=s.toString().substring(s.toString().length()-1,s.toString().length());//截取最后新输入的一个值
				String reg = "[^\\x00-\\xff]" ; //全形
				String cnreg = "[\\u4e00-\\u9fa5]+"; //中文
				boolean hasInt = number.matches(reg) || number.matches(cnreg);
				
				if(hasInt){
					
					icaHelper.showDialogMessage("輸入格式有誤,請重新輸入!");
					editText.setText("");
					editText.setSelection(0);
					
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		
	}
	//-----
	
	@Override
	public void start(int flag)
	{
		// Flows start from checkCA, QueryCA or getDialogView instead.
		throw new UnsupportedOperationException("FSCAOrder does not implements start method.");
	}

	@Override
	public boolean checkCA(String autoApply)
	{
		QueryCA();
		return false;
	}

	@Override
	public ICACallBack.CAType getCAType() {
		return ICACallBack.CAType.FSCA;
	}

	@Override
	public void setCaInfo(TextView ca_text) {
		this.ca_text = ca_text;
	}

	@Override
	public void callback(Object data) {
		// Main entry for telegram replies. Local bookkeeping runs first, then the status listener
		// and the login action may take over. Successful replies are then handled per funcID and
		// failures per product. The progress dialog is closed at the end unless a listener asks to
		// keep it or an earlier return skips that step.
		TPTelegramData tp = (TPTelegramData) data;
		Bundle bundle = new Bundle();
		bundle.putSerializable("TPTelegramData", tp);
		
		// When a stored serial exists and CheckCAOverTime returns false, isCADelete is set for the
		// delete button and the stored record's type is rewritten as FSCA. A successful FSCACHK
		// with state 2 also runs doCheckCASuccessAction.
		if(DB_Utility.checkCertSerialExit(context, coi.TPProdID, user.getID()) && DB_Utility.CheckCAOverTime(context, coi.TPProdID, user.getID()) == false)
		{
			isCADelete = true;
			CaInfo caInfo = FS_DB_Utility.loadCaInfo(context, coi.TPProdID, user.getID());
			caInfo.ca_type = "FSCA";
			FS_DB_Utility.saveFSCA(context, caInfo);
			
			if(!tp.funcID.equals("FSCAAPPLY") && !tp.funcID.equals("FSCARENEW") && !tp.funcID.equals("FSCAREG"))
			{
				if (tp.isSuccess()) {
					if (tp.funcID.equals("FSCACHK")) {
						if (tp.FS_state.equals("2")) {
							icaHelper.getTPLHepler().doCheckCASuccessAction();
						}
					}
				}
			}
		}
		
		if (notifyStatus(ICAOrder.Status.onCaTelegramCallback, bundle)) {
			return;
		}

		TPLoginAction tpLoginAction = getTpLoginAction();
		if (tpLoginAction != null && getTpLoginAction().onCAStateCallback(tp)) {
			return;
		}
		
		
		if (tp.gatewayCode == 0 && tp.peterCode == 0) {
			com.cg.jpki.android.CGUtils gcutil2 = new com.cg.jpki.android.CGUtils();
			if (tp.funcID.equals("FSCACHK")) {
				// 查詢CA
				notifyStatus(ICAOrder.Status.caCheckSuccess, bundle);
				// A returned certificate or state 3 leads to an import. tempCA is the same object
				// as ca_info, so the stored key, the stored password and the returned certificate
				// are composed into ca_info.ca_pfx, which SaveFSCA then parses.
				if (tp.FS_CA.length() > 1 || tp.FS_state.equals("3")) // 有可開通
				{
					
					CaInfo tempCA = ca_info;
					
					tempCA.pid = coi.TPProdID;
					tempCA.uid = user.getID();
					String[] cadb = FS_DB_Utility.getPKCSKEYandPASS(context, coi.TPProdID, user.getID());
					tempCA.ca_rsa_key = cadb[0];
					tempCA.ca_passwd = cadb[1];
					tempCA.ca_cert = tp.FS_CA;
					tempCA.ca_pfx = gcutil2.ComposePKCS12(tempCA.ca_rsa_key,tempCA.ca_passwd, tempCA.ca_cert, tempCA.ca_passwd);

					SaveFSCA(tp);

				} else if (tp.FS_state.equals("4")) // req
				{
					// State 4 signs a new timestamp with the stored password and registers again,
					// reporting CGUtils errors or exceptions as caRegFailed.
					try {

						ca_info.ca_passwd = FS_DB_Utility.getPassword(context, coi.TPProdID, user.getID());
						String param[] = date_SignP7(gcutil2, ca_info.ca_passwd);
						if (param != null)
							FSCAregist(param);
						else
							getGCErrorState(ICAOrder.Status.caRegFailed, gcutil2.GetErrorCode(), "FS_ERROR_" + dialog_code);
					} catch (Exception e) {
						onCaProcessFailed(ICAOrder.Status.caRegFailed, "Reg Exception: " + e.getMessage());
					}

				} else if (tp.FS_state.equals("2")) {
					DLG_handler.sendEmptyMessage(4);
					if (accInfo.getTPProdID().equals("TSS")) {
						checkMultiAccountCA();
					}
				}
				
				// checkStatus is assigned inside the condition, so it records every FSCACHK state.
				// For 0, 6 and 8, the reply's CN and revoke value are also kept for the apply
				// request.
				if ((checkStatus = tp.FS_state).equals("0") || tp.FS_state.equals("6") || tp.FS_state.equals("8")) {
					ca_info.ca_cn = tp.FS_CACN;
					CA_REVOKE = tp.FS_REVOKE;
				}
				// These copies are refreshed on every successful FSCACHK, whatever the state, and
				// later prompts read them.
				CA_PASSTYPE = tp.FS_PASSTYPE;
				FSCA_CADATE = tp.FS_CADATE;
				FSCACHK_CACN= tp.FS_CACN;
				FSCACHK_CASN = tp.FS_SERIAL;

				// 勾選重新申請憑證 讓憑證要輸入密碼
				if (tp.FS_state.equals("6") || tp.FS_state.equals("7")) {
					NEED_PASS = true;
				}
				// 多筆,如果憑證是8跟9需要生日輸入
				if (tp.FS_state.equals("8") || tp.FS_state.equals("9")) {
					// For CHS, getView can override the value set here.
					NEED_BIRTHDAY_PASS = true;
				}
				

				// In dialog mode, actionable states go to login_handler. Otherwise any server
				// message is shown, and if the login action displays it, the method closes the
				// progress dialog and returns early, skipping the CAPCA step.
				if (dialogmode) {
					if (tp.FS_state.equals("0") || tp.FS_state.equals("1")|| tp.FS_state.equals("5") || tp.FS_state.equals("6") || tp.FS_state.equals("7") || tp.FS_state.equals("8") || tp.FS_state.equals("9")) {

						login_handler.obtainMessage(0, tp).sendToTarget();
					} else {
						if (tp.FS_MESSAGE.length() > 1) {
							if (!(getTpLoginAction() != null && getTpLoginAction().doShowDialogMessage(user, tp.FS_MESSAGE))) {
								icaHelper.showDialogMessage(tp.FS_MESSAGE);
							} else {
								icaHelper.stopProgressDialog();
								return;
							}
						}
					}
				} else {
					// Outside dialog mode the reply only refreshes the buttons and the status
					// text, plus any server message.
					caButtonstateHandler.obtainMessage(0, tp)
							.sendToTarget();
					if (tp.FS_MESSAGE.length() > 1) {
						icaHelper.showDialogMessage(tp.FS_MESSAGE);
					}
				}

				if (CAPCA && tp.FS_state.equals("2")) {
					DLG_handler.sendEmptyMessage(ACCOUNT_MANAGER);
					CAPCA = false;
				}

			} else if ((tp.funcID.equals("FSCAAPPLY"))
					|| tp.funcID.equals("FSCARENEW")) {
				// When dialog_code is empty and dialogmode is false, it is inferred from the
				// funcID, so the success status and later FS_DONE_ messages use the right key.
				String dialogCode = this.dialog_code;
				if (dialogCode == null || dialogCode.equals("")) {
					if (!dialogmode) {
						if (tp.funcID.equals("FSCAAPPLY"))
							this.dialog_code = STR_CAAPPLY;
						else if (tp.funcID.equals("FSCARENEW"))
							this.dialog_code = STR_CARENEW;
					}
				}

				if (STR_CAAPPLY.equals(this.dialog_code))
					notifyStatus(ICAOrder.Status.caApplySuccess, bundle);
				else if (STR_CARENEW.equals(this.dialog_code))
					notifyStatus(ICAOrder.Status.caReNewSuccess, bundle);

				// FS_PFX carries the issued certificate, which is combined with the key and
				// password that FSGenKey left in ca_info. So the instance that sent the request
				// must be the one that receives the reply.
				ca_info.ca_cert = tp.FS_PFX;
				ca_info.ca_pfx = gcutil2.ComposePKCS12(ca_info.ca_rsa_key, ca_info.ca_passwd, ca_info.ca_cert, ca_info.ca_passwd);

				SaveFSCA(tp);
				if(CAPCA) {
				DLG_handler.sendEmptyMessage(ACCOUNT_USER_DETAIL);
				CAPCA = false; }
			} else if (tp.funcID.equals("FSCAREG")) {
				if (notifyStatus(ICAOrder.Status.caRegSuccess, bundle)) {
					icaHelper.stopProgressDialog();
					return;
				}
				// Registration removes the stored CSR. Outside dialog mode, with a known
				// dialog_code, gc_handler then confirms and checks the status again.
				if (FS_DB_Utility.DelCSR(context, ca_info.pid, ca_info.uid) && !dialogmode) {
					if (dialog_code != null) {
						gc_handler.obtainMessage(0, tp).sendToTarget();
					}
				}
				if (tp.FS_MESSAGE.length() > 1)
					icaHelper.showDialogMessage(tp.FS_MESSAGE);
				else {
					// With no server message, the path depends on login. After login, the OPENCA
					// switch queries again through DLG_handler, TSS uses code 5 and other products
					// show the FS_DONE_ text. Before login, the download message appears only when
					// isShow_FSCAREG_MSG is set.
					if (islogin) {
						if (accInfo.getOPENCA()) {
							DLG_handler.sendEmptyMessage(QUERY_CA_DIALOG);
						} else {
							if (dialog_code != null) {
								if (accInfo.getTPProdID().equals("TSS")) {
									Message msg = new Message();
									msg.what = 5;
									msg.obj = ACCInfo.getMessage("FS_DONE_" + dialog_code);
									DLG_handler.sendMessage(msg);
								} else {
									String message = ACCInfo.getMessage("FS_DONE_" + dialog_code);
									if (!(getTpLoginAction() != null && getTpLoginAction().doShowDialogMessage(user, message))) {
										icaHelper.showDialogMessage(message);
									}
								}
							}

						}
					} else if (isShow_FSCAREG_MSG) {
						icaHelper.showDialogMessage(ACCInfo.getMessage("FS_DONE_" + "download_pkcsca"));
						String message = ACCInfo.getMessage("FS_DONE_" + "download_pkcsca");

						if (getTpLoginAction() != null) {
							getTpLoginAction().doShowDialogMessage(user, message);
						}

						DLG_handler.sendEmptyMessage(4);

					}
				}
			} else if (tp.funcID.equals("FSUPLOAD")) {
				// The upload outcome is read from FS_MESSAGE: any text longer than one character
				// counts as failure and is shown.
				if (tp.FS_MESSAGE.length() > 1) {
					notifyStatus(ICAOrder.Status.caUploadFailed, bundle);
					icaHelper.showDialogMessage(tp.FS_MESSAGE);
				} else {
					notifyStatus(ICAOrder.Status.caUploadSuccess, bundle);
					icaHelper.showDialogMessage(ACCInfo.getMessage("FS_DONE_" + dialog_code));
				}
			}
		} else {
			// On a failed reply, the listener and onCaOrderCallback may each take over; either way
			// the progress dialog is closed.
			if (notifyStatus(ICAOrder.Status.telegramCallbackFailed, bundle)) {
				icaHelper.stopProgressDialog();
				return;
			}

			if (onCaOrderCallback != null && onCaOrderCallback.onFailed(ICAOrder.Status.telegramCallbackFailed, tp.message)) {
				icaHelper.stopProgressDialog();
				return;
			}

			String funcID = tp.funcID;
			// Apply or renew failures in a prompting mode go one of two ways: peterCode -10
			// rebuilds the prompt and shows the message, and any other code deletes the partial
			// CSR and shows the message.
			if (funcID != null && (funcID.equals("FSCAAPPLY") || tp.funcID.equals("FSCARENEW"))
					&& (ACCInfo.getInstance().getCAPW() || NEED_PASS || NEED_BIRTHDAY_PASS || ACCInfo.getInstance().getCA_BIRTHDAY())) {
				if(tp.peterCode == -10) {
					DLG_handler.sendMessage(DLG_handler.obtainMessage(3, tp.message));
				} else {
					CheckDeleteCSR();
					icaHelper.showDialogMessage(tp.message);
				}
			} else if (accInfo.getTPProdID().equals("TSS")) {
				Message msg = new Message();
				msg.what = 5;
				msg.obj = tp.message;
				DLG_handler.sendMessage(msg);
			} else {
				Context context = FSCAOrder.this.context;
				// The login screen gets the message through doShowDialogMessage, then
				// onCaApplyError; only if it declines does the plain dialog appear.
				if (!(context instanceof TPLoginAction) || !((TPLoginAction) context).doShowDialogMessage(user, tp.message)) {
					context = FSCAOrder.this.context;
					if (!(context instanceof TPLoginAction) || !((TPLoginAction) context).doShowDialogMessage(user, tp.message)) {
						context = FSCAOrder.this.context;
						if (!(context instanceof TPLoginAction) || !((TPLoginAction) context).onCaApplyError(tp.message, user)) {
							icaHelper.showDialogMessage(tp.message);
						}
					}
				}
			}
		}

		if (!notifyStatus(ICAOrder.Status.keepProgressDialog, bundle)) {
			icaHelper.stopProgressDialog();
		}
	}
	
	
	private void sendCAAPPLYTP()
	{
		// The listener can stop the apply request; apply_tp stays set, so a later cancel still
		// cleans up.
		if (notifyStatus(ICAOrder.Status.startCaApply, FSCAOrder.this)) {
			return;
		}
		icaHelper.publishTPCommand(FSCAOrder.this, TPTelegram.FSCAAPPLY(user.getID(), user.getKEY(), ca_info.ca_csr, ca_info.ca_cn, CA_PASS, CA_PASSTYPE, CA_REVOKE, CA_BIRTHDAY, coi.SN, coi.PhoneIMEI, coi.TimeMargin));
	
	}
	
	public void sendCAapply() 
	{
		// Sends the same FSCAAPPLY as sendCAAPPLYTP without asking the status listener.
		icaHelper.publishTPCommand(FSCAOrder.this, TPTelegram.FSCAAPPLY(user.getID(), user.getKEY(), ca_info.ca_csr,ca_info.ca_cn, CA_PASS, CA_PASSTYPE, CA_REVOKE, CA_BIRTHDAY, coi.SN, coi.PhoneIMEI, coi.TimeMargin));
	}

	
	@Override
	public void setButtonControll(Button[] buttons, boolean[] buttonStates) {
		mCaButtons = buttons;
		mCaButtonState = buttonStates;
	}

	@Override
	public ICAOrder setCaOrderStatus(OnCaOrderStatus onCaOrderStatus) {
		this.onCaOrderStatus = onCaOrderStatus;
		return this;
	}

	@Override
	public ICAOrder setInitialState(int state) {
		status = state;
		return this;
	}

	@Override
	public ICAOrder setCAOrderCallback(OnCAOrderCallback caOrderCallback) {
		onCaOrderCallback = caOrderCallback;
		return this;
	}

	@Override
	public ICAOrder setTpLoginAction(TPLoginAction tpLoginAction) {
		this.tpLoginAction = tpLoginAction;
		return this;
	}

	/**
	 * A login action set through setTpLoginAction takes precedence over the context.
	 */
	private TPLoginAction getTpLoginAction() {
		return (tpLoginAction != null) ? tpLoginAction : ((context instanceof TPLoginAction) ? (TPLoginAction) context : null);
	}

	// 當展期或申請憑證中途取消時刪除 key 和 csr
	public void CheckDeleteCSR() {
		// Acts only while an apply or renew is in progress. A half-finished apply clears the whole
		// stored record, while a renew deletes just the CSR, except a CHS renew with
		// NEED_BIRTHDAY_PASS, which clears the record. A null dialog_code takes the renew branch.
		if(apply_tp || renew_tp) {
			if ((dialog_code == null || !dialog_code.equals(STR_CAAPPLY))) {

				if (coi.TPProdID.equals("CHS") && dialog_code != null && dialog_code.equals(STR_CARENEW) && NEED_BIRTHDAY_PASS) {
					FS_DB_Utility.ClearFSCA(context, ca_info.pid, ca_info.uid);
				} else {
					FS_DB_Utility.DelCSR(context, ca_info.pid, ca_info.uid);
				}
			} else { 	// 申請憑證到一半，清除憑證資料
				FS_DB_Utility.ClearFSCA(context, ca_info.pid, ca_info.uid);
			}
		}

		// 通知登入畫面取消憑證申請
		if (context instanceof TPLoginAction) {
			((TPLoginAction) context).onCaApplyCancel(user);
		}
	}

	private void showDialogMessage(boolean isUpdate) {
		String message = null;

		// For renew, the login screen may handle the cancel through onCaApplyPostponeCancel. For
		// apply, a login screen gets onCaApplyCancel and no message, while other contexts get the
		// cancel alert.
		if (isUpdate) {
			// 展期
			if (!(context instanceof TPLoginAction) ||!((TPLoginAction) (context)).onCaApplyPostponeCancel(user) ) {
				message = ACCInfo.getMessage("GCCA_MSG_CA_UPDATE_CANCEL_ALERT");
			}	
		} else {
			// 申請
			if (!(context instanceof TPLoginAction)) {
				message = ACCInfo.getMessage("GCCA_MSG_CA_CANCEL_ALERT");
			} else {
				((TPLoginAction) context).onCaApplyCancel(user);
			}
		}

		// For IBT, the message swaps the account-inquiry wording for trading-function wording.
		if (message != null && coi.TPProdID.equals("IBT")) {
			message = message.replace("帳務查詢", "交易功能");
		}

		if (message != null) {
			icaHelper.showDialogMessage(message);
		}
	}

	private void showCancelDialogMsg(boolean isUpdate) {
		// TSS variant: shows the alert even when the context is a login screen, and its OK button
		// runs checkMultiAccountCA.
		String message = isUpdate ? ACCInfo.getMessage("GCCA_MSG_CA_UPDATE_CANCEL_ALERT") : ACCInfo.getMessage("GCCA_MSG_CA_CANCEL_ALERT");
		
		if (message != null) {

			new AlertDialog.Builder(context)
					.setTitle(ACCInfo.getInstance().getMessage("MSG_NOTIFICATION")) // 提醒
					.setMessage(message).setCancelable(true)
					.setPositiveButton(ACCInfo.getInstance().getMessage("OK"), new DialogInterface.OnClickListener() // 確定
							{
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

									checkMultiAccountCA();
								}
							}).show();
		}

	}

	public String getCaInfo() {
		StringBuffer resultBuffer = new StringBuffer();
		// Returns an empty string when no local serial exists. Otherwise the stored expiry must
		// have at least 14 characters, because it is sliced by position into yyyy/MM/dd HH:mm:ss.
		if (DB_Utility.checkCertSerialExit(context, coi.TPProdID, user.getID())) {
			StringBuffer expirationDateBuffer = new StringBuffer();
			String expirationDate = DB_Utility.getExpirationDate(context, coi.TPProdID, user.getID());
			expirationDateBuffer.append(expirationDate.substring(0, 4)).append("/").append(expirationDate.substring(4, 6)).append("/").append(expirationDate.substring(6, 8)).append(" ").append(expirationDate.substring(8, 10)).append(":")
					.append(expirationDate.substring(10, 12)).append(":").append(expirationDate.substring(12, 14));
			resultBuffer.append("憑證序號：").append("\n").append(DB_Utility.getCertSerial(context, coi.TPProdID, user.getID())).append("\n").append("憑證起始日：").append("\n").append(parseingCAStartDate(coi.TPProdID, user.getID())).append("\n").append("憑證到期日：")
					.append("\n").append(expirationDateBuffer.toString());
		}

		return resultBuffer.toString();
	}
	
	public String getGCErrorState(ICAOrder.Status statusG,int error, String gc_msg)
	{
		String msg = "";
		// CHS builds its own text around CA_DOWNLOAD_FAIL, with a wrong-password text for 5071 and
		// the code prefixed except for 0. Other products map known code groups to fixed texts; any
		// other code looks gc_msg up as a message key, so code 5030 with FS_ERROR_renew_pkcsca
		// gives "(5030)" plus that message. Every path reports through onCaProcessFailed.
		if (ACCInfo.getInstance().getTPProdID().equals("CHS")) {
			if (error == 5071)
				msg = "代碼:" + error + "，密碼輸入錯誤";
			else if (error == 0) {
				msg = ACCInfo.getMessage("CA_DOWNLOAD_FAIL");
			} else {
				msg = "代碼:" + error + "，" + ACCInfo.getMessage("CA_DOWNLOAD_FAIL");
			}
			
			onCaProcessFailed(statusG, msg);
			
			return msg;
		}

		if(error == 5071)
			msg = "密碼輸入錯誤";
		else if(error   == 5010
				||error == 5011
				||error == 5012
				||error == 5013
				||error == 5014
				||error == 5015){
			msg = "憑證已失效";
		}
		else if (error   == 5045 || error  == 5046 ) {
			msg = "憑證規格有誤";
		}
		else if(error   == 5020
				||error == 5021
				||error == 5022
				||error == 5023
				||error == 5024
				||error == 5025
				||error == 5026
				||error == 5028){
			msg = "憑證內容有誤";
		}
		else if(error == 5906)
		{
			//無存取權限
			msg = "無存取權限";
		}
		else
		{
			gc_msg = ACCInfo.getMessage(gc_msg);
			msg = "(" + error + ")" + gc_msg;
		}

		onCaProcessFailed(statusG, msg);
		
		return msg;
	}

	private String parseingCAStartDate(String pID, String uID) {
		StringBuffer resultBuffer = new StringBuffer();
		// Any failure to slice the start date, such as a short or null value, falls back to the
		// raw string, or to a fixed no-data text when the value is null or empty.
		String startDate = DB_Utility.getFSCAStartDate(context, pID, uID);
		try {
			resultBuffer.append(startDate.substring(0, 4)) // 年
					.append("/").append(startDate.substring(4, 6)) // 月
					.append("/").append(startDate.substring(6, 8)) // 日
					.append(" ").append(startDate.substring(8, 10)) // 時間
					.append(":").append(startDate.substring(10, 12)) // 分鐘
					.append(":").append(startDate.substring(12, 14));// 秒							
		} catch (Exception e) {
			return (startDate == null || startDate.equals("") ) ? "無憑證起始日期資料" : startDate;
		}
		return resultBuffer.toString();
	}
	
	private RefreshViewCallback mRefreshViewCallback;

	/**
	 * Only ever set to true, in callback, when a stored serial exists and CheckCAOverTime returns
	 * false. setButtonstate uses it as the delete flag in mode 4.
	 */
	private boolean isCADelete = false;
	/**
	 * When true, a registration reply received before login shows the download-done message.
	 */
	private boolean isShow_FSCAREG_MSG = false;
	
	private ACCInfo accInfo;
	
	/**
	 * FS_state of the latest successful FSCACHK; "0" makes CHS requests and saves use
	 * FSCACHK_CACN.
	 */
	public String checkStatus = "";
	private String camsg = "憑證狀態確認中!";
	
	public void setRefreshViewCallback(RefreshViewCallback callback) {
		mRefreshViewCallback = callback;
	}

	public interface RefreshViewCallback {
		void setRefresh();
	}
	
	@Override
	public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
		mOnStateChangeListener = onStateChangeListener;
	}

	public OnStateChangeListener getOnStateChangeListener() {
		return this.mOnStateChangeListener;
	}

	public boolean getIsShow_FSCAREG_MSG() {
		return isShow_FSCAREG_MSG;
	}
	
	public void setIsShow_FSCAREG_MSG(boolean isShowFSCAREGMSG) {
		isShow_FSCAREG_MSG = isShowFSCAREGMSG;
	}
	
	@Override
	public ICAOrder setIsLoginState(boolean isLogin) {
		return this;
	}

	public void setCA_PASS(String pass) {
		CA_PASS = pass;
	}
	
	public void setCA_BIRTHDAY(String birthday) {
		CA_BIRTHDAY = birthday;
	}

	@Override
	public void sendMessage(Message msg) { }

}
