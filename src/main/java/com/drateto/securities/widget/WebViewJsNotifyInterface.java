/*
 * Connects a WebView page's JavaScript commands to native Android work. Each dratetoLib callback
 * gathers account data, signs text with stored certificates, shows native pickers or dialogs, or
 * reads cookies and files, then answers by building a JSON string and passing it to callAppNotify.
 * callAppNotify wraps the reply as "javascript:callback('...')" and posts it to a Handler on the
 * main looper, so WebView and UI calls run on the main thread whatever thread the call came from.
 * The constructor caches identity fields through initAccountInfo for later replies, and the filter
 * fields are shared by the filter, reset and getprops commands and the subclass, which supplies
 * device details, navigation, dialogs and command sending.
 */
package com.drateto.securities.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.certificate.CHCAOrder;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.MD5;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.widget.datetimepicker.DateWheel;
import com.drateto.securities.widget.datetimepicker.TimeWheel;
import com.twca.crypto.twcalib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebViewJsNotifyInterface implements JsNotifyInterface {

	/**
	 * Message codes handled by WebViewHandler.handleMessage; methods that must reach the WebView
	 * or the UI post one of these instead of calling it directly.
	 */
	private static final int LOAD_URL = 0;
	private static final int SHOW_DIALOG = 1;
	private static final int FORWARD_PAGE = 2;
	private static final int EVALUATE_JAVASCRIPT = 3;
	private static final int SHOW_FILTER_BUTTON = 4;

	public static final int TYPE = 0;

	public static final int TITLE = 1;

	public static final int TITLE_LONG = 2;

	public static final int DATA = 3;

	public static final int DEFAULT = 4;

	/**
	 * Reported as "org" in init replies and as "platform" in getid replies.
	 */
	protected String platform = "GPHONE";

	/**
	 * OS release string, reported as "os" in init replies and "osver" in getid replies.
	 */
	protected String osVersion = Build.VERSION.RELEASE;

	protected String packageName = "";

	/**
	 * Set by initAccountInfo from the first user's ID and sent as "idno" in init replies;
	 * dratetoLibGetId turns a null value into "".
	 */
	protected String idNumber = "";

	/**
	 * Filled by initAccountInfo with the MD5 digest of the first user's login password.
	 */
	private String pwd = "";

	/**
	 * Unique ID from ACCInfo; getFSCADB uses it for the old-type lookup, and dratetoLibSign passes
	 * it as the ID to TWCASignInForTCS.
	 */
	private String uid = "";

	/**
	 * Holds getBID() of the first current account found by initAccountInfo, or "" when there is
	 * none; dratetoLibGetId copies it as the login BID when that is empty.
	 */
	private String bid = "";

	/**
	 * Holds getAC() of the same account as bid, or "" when there is none, and is used the same way
	 * for the login AC.
	 */
	private String ac = "";

	/**
	 * Product ID from ACCInfo; it is the key for every certificate database lookup and is reported
	 * as "pid" in replies.
	 */
	private String pid;

	private Context mContext;

	protected WebView webView;

	/**
	 * Certificate kept by the last TWCASignInForTCS call; dratetoLibSign adds it as "cert" when
	 * the request asks for it, and it stays null until that signing route has run.
	 */
	private String tcs_ca_cert;

	/**
	 * Bound to the main looper, so every message posted here is handled on the UI thread.
	 */
	protected Handler handler;

	/**
	 * Raw filter spec from dratetoLibFilter; its emptiness decides whether SHOW_FILTER_BUTTON
	 * enables the filter button, and dratetoLibResetfilter reads its default values.
	 */
	protected String filterData;

	/**
	 * Filter id to current value, in insertion order; getFilterResult creates it lazily so readers
	 * never see null.
	 */
	protected LinkedHashMap<String, String> filterResult;

	/**
	 * drateto Filter resetfilter，紀錄filter Object名稱，用於重置所有filter物件的內容
	 * 
	 * 每個元素以":"分隔，前段為filter Object名稱
	 */
	protected String[] filterResetValues;

	/**
	 * 若有執行resetfilter，resetFilterPending將會設定為True
	 */
	protected boolean resetFilterPending = false;

	/**
	 * 憑證密碼是否已驗證通過
	 */
	private boolean isCAPwdChecked = false;

	public WebViewJsNotifyInterface(Context context, WebView webView) {

		mContext = context;
		this.webView = webView;

		webView.getSettings().setAllowFileAccess(true);

		// The handler must exist before any command arrives, because every reply is posted through
		// it; using the main looper lets bridge calls made off the UI thread still touch the
		// WebView.
		handler = new WebViewHandler(mContext.getMainLooper());
		initAccountInfo();
	}

	/**
	 * Returns the first user in the group, which may be null; initAccountInfo checks for null
	 * before reading it.
	 */
	protected UserInfo getUserInfo() {
		return UserGroup.getInstance().getUser(0);
	}

	/**
	 * Chooses the current account by trying groups 0, 1 and 2 in that order and keeping the first
	 * non-null one. For example, if group 0 has no current account and group 1 has one, bid and ac
	 * come from group 1. With no user at all, idNumber keeps its earlier value and bid and ac
	 * become "".
	 */
	protected void initAccountInfo() {

		packageName = mContext.getPackageName();

		uid = ACCInfo.getInstance().getTPUniqueID();

		UserInfo info = getUserInfo();
		UserDetailInfo userDetInfo = null;
		if (info != null) {
			userDetInfo = info.getCurrentAccount(0);
			if (userDetInfo == null) {
				userDetInfo = info.getCurrentAccount(1);
			}

			if (userDetInfo == null) {
				userDetInfo = info.getCurrentAccount(2);
			}

			idNumber = info.getID();
			pwd = new MD5().getMD5ofStr(info.getPWD());
		}

		if (userDetInfo == null) {
			bid = "";
			ac = "";
		} else {
			bid = userDetInfo.getBID();
			ac = userDetInfo.getAC();
		}
		pid = ACCInfo.getInstance().getTPProdID();
	}

	/**
	 * Asks for the certificate password before signing. On OK with a matching stored password it
	 * sets isCAPwdChecked and calls dratetoLibSign again with the same arguments: request is the
	 * data JSON and data is the text to sign. Cancel and back both clear the flag, so no signing
	 * happens and no reply is sent.
	 */
	private void Show_CAPWD_Dialog(final String request, final String code,
			final String desc, final String data, final boolean isArray,
			final String callback) {

		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.order_tppwd, null);

		final EditText passwordEdit;
		final CheckBox checkBox;

		final UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();

		// The visible field comes from the eye layout, which is added into the layout_et_tpwd_eye
		// container while the layout's own ET_TPWD field is hidden; the findViewById calls below
		// read that inflated view.
		View mView = this.createLayoutShowPW();
		passwordEdit = (EditText) mView.findViewById(R.id.et_show_mp);
		passwordEdit.setMinEms(6);
		
		View viewTPWD =view.findViewById(R.id.ET_TPWD);
		viewTPWD.setVisibility(View.GONE);
		LinearLayout tpwd_LinkLayout = (LinearLayout) view.findViewById(R.id.layout_et_tpwd_eye);
		tpwd_LinkLayout.addView(mView);
		view.findViewById(R.id.layout_et_tpwd_eye).setVisibility(View.VISIBLE);
		passwordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				10) });

		// Only when the CAPWD parameter is non-zero is the field relabelled, and any saved
		// certificate password prefilled with the remember box ticked.
		if (TPParameters.getInstance().getCAPWD() != 0) {

			TextView textView = (TextView) view.findViewById(R.id.TV_TPWD);
			textView.setText("憑證密碼:");
			
			passwordEdit.setHint("憑證密碼");

			if (!userInfo.getCAPWD().equals("")) {
				passwordEdit.setText(userInfo.getCAPWD());
				((CheckBox) view.findViewById(R.id.CB_TPWD)).setChecked(true);
			}

		}

		checkBox = (CheckBox) view.findViewById(R.id.CB_TPWD);

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
				.setTitle("輸入憑證密碼");

		dialog.setView(view);

		dialog.setPositiveButton(ACCInfo.getInstance().getMessage("OK"),
				new AlertDialog.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						// An empty field is rejected only when the CAPWD parameter is non-zero;
						// otherwise empty input goes on to the password comparison.
						if (TPParameters.getInstance().getCAPWD() != 0
								&& passwordEdit.getText().length() <= 0) {

							isCAPwdChecked = false;
							Toast.makeText(
									mContext,
									ACCInfo.getInstance().getMessage(
											"O_TPPWD_W"), Toast.LENGTH_SHORT)
									.show();
						} else {

							UserInfo userInfo = UserGroup.getInstance()
									.getMapUserInfo();

							// The typed text must equal the password DB_Utility stores for this
							// product and user ID. On a mismatch an error toast is shown and
							// nothing is signed, and the dialog still closes as AlertDialog
							// buttons do.
							if (!passwordEdit.getText()
									.toString()
									.equals(DB_Utility
											.getPassword(
													mContext,
													ACCInfo.getInstance()
															.getTPProdID(),
													userInfo.getID()))) {

								isCAPwdChecked = false;

								Toast.makeText(
										mContext,
										ACCInfo.getInstance().getMessage(
												"O_CAPWD_W"),
										Toast.LENGTH_LONG).show();
								return;

							} else if (checkBox != null && checkBox.isChecked()) {
								userInfo.setCAPWD(passwordEdit.getText()
										.toString());
							}
							isCAPwdChecked = true;

							// Re-entering dratetoLibSign with isCAPwdChecked true lets it pass the
							// password check, where the flag is cleared again.
							dratetoLibSign(request, code, desc, data, isArray,
									callback);
						}
					}
				});

		dialog.setNegativeButton(ACCInfo.getInstance().getMessage("CANCEL"),
				new AlertDialog.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						isCAPwdChecked = false;
					}
				});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					isCAPwdChecked = false;
				}
				// Returning false leaves the back key to its normal handling, so the dialog still
				// closes.
				return false;
			}
		});

		dialog.show();
	}

	/**
	 * Inflates a password field with an eye icon. Pressing the icon shows the text and releasing
	 * hides it again. The cursor position is saved before the input type changes and restored
	 * afterwards, so it stays where the user left it.
	 */
	public View createLayoutShowPW() {
		View mView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.et_show_mp_eye, null);
		
		ImageView imageView = (ImageView) mView.findViewById(R.id.imv_show_mp);
		
		EditText pwd = (EditText) mView.findViewById(R.id.et_show_mp);

		imageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int position = pwd.getSelectionStart();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					pwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

				pwd.setSelection(position);

				// Consuming the touch is what lets this listener receive ACTION_UP after
				// ACTION_DOWN.
				return true;
			}
		});

		return mView;
	}

	/**
	 * Sends a message to the page's fixed "execJS" function instead of a caller-named callback.
	 */
	private void execJs(String message) {
		callAppNotify("execJS", message);
	}

	/**
	 * Builds a CaInfo from FS_DB_Utility lookups keyed by pid and idno; only the old type is
	 * looked up by uid instead of idno.
	 */
	private CaInfo getFSCADB(String idno) {
		CaInfo info = CaInfo.createInstance(mContext, pid, idno,
				FS_DB_Utility.getOldType(mContext, pid, uid));
		info.ca_cn = FS_DB_Utility.getCN(mContext, pid, idno);
		info.ca_passwd = FS_DB_Utility.getPassword(mContext, pid, idno);
		info.ca_expiration_date = FS_DB_Utility.getExpirationDate(mContext, pid, idno);
		info.ca_serial = FS_DB_Utility.getSerial(mContext, pid, idno);
		info.ca_private_key = FS_DB_Utility.getPrivateKey(mContext, pid, idno);
		info.ca_csr = FS_DB_Utility.getCSR(mContext, pid, idno);
		info.ca_cert = FS_DB_Utility.getFSCert(mContext, pid, idno);
		info.ca_rsa_key = FS_DB_Utility.getRSAKey(mContext, pid, idno);
		info.ca_pfx = FS_DB_Utility.getPFX(mContext, pid, idno);
		info.ca_type = FS_DB_Utility.getCATYPE(mContext, pid, idno);
		info.ca_status = FS_DB_Utility.getSTATUS(mContext, pid, idno);
		return info;
	}

	/**
	 * Returns the first eight characters of the date; for example "12345678901" gives "12345678".
	 * Any input that cannot be cut, such as null or fewer than eight characters, yields the fixed
	 * no-expiration-date message instead.
	 */
	private String parseingCADate(String date) {
		StringBuffer buffer = new StringBuffer();
		try {
			return buffer.append(date.substring(0, 4)).append("")
					.append(date.substring(4, 6)).append("")
					.append(date.substring(6, 8)).append("").toString();
		} catch (Exception e) {
			if (date != null && !date.endsWith("")) {
				return date;
			}
			return "無憑證到期日期資料";
		}
	}

	/**
	 * 強制呼叫javascript的方法,但是只有在android系統4.4以上才會有用 其他:使用loadUrlSafty()
	 * 
	 * @param script
	 */
	@SuppressLint("NewApi")
	protected void evaluateJs(String script) {
		// Below KitKat this does nothing; callAppNotify sends older versions through LOAD_URL
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(script, null);
		}
	}

	/**
	 * 強制呼叫javascript的方法,android系統4+以上才會有用
	 * 
	 * @param script
	 */
	@TargetApi(19)
	private void loadJavascript(String script) {
		// Posts the script so evaluateJs runs on the main looper.
		Handler handler = this.handler;
		handler.sendMessage(handler.obtainMessage(EVALUATE_JAVASCRIPT, script));
	}

	protected void loadUrl2(final String url) {
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Posts the javascript: URL so loadUrl2 runs on the main looper.
	 */
	private void loadUrlSafty(String url) {
		Handler handler = this.handler;
		handler.sendMessage(handler.obtainMessage(LOAD_URL, url));
	}

	/**
	 * Signs with the twcalib library using the private key and password kept by CertificateUtility
	 * for pid and idno. When checkPwd is "1" the text is signed as UTF-16LE bytes; otherwise the
	 * platform default encoding is used, and for P1 a non-zero MD5 parameter signs the MD5 digest
	 * instead. Every non-zero library return code becomes an Exception carrying the mapped text,
	 * which dratetoLibSign turns into an A203 reply.
	 */
	protected String signWithTwca(Context context, String pid, String idno,
			String toSign, String checkPwd, boolean isP7) throws Exception {

		UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();
		// Marks the mapped user's certificate type before signing, whether or not signing then
		// succeeds.
		userInfo.setCATYPE("TWCA");
		
		twcalib mTWCA = new twcalib();
		
		int nReturn = mTWCA.Load(context);
		if(nReturn != 0){
			throw new Exception(DB_Utility.getTWCAErrorCode(nReturn));
		}
		
		String private_key = new CertificateUtility().getPrivateKey(context, pid, idno);
		String private_key_password = CertificateUtility.getPassword(context, pid, idno);
		nReturn = mTWCA.LoadRSAKey(private_key, private_key_password);
		
		if(nReturn != 0){
			throw new Exception(DB_Utility.getTWCAErrorCode(nReturn));
		}
		
		if (isP7) {
			// P7
			if (!TextUtils.isEmpty(checkPwd) && "1".equals(checkPwd)) {
				nReturn = mTWCA.PKCS7Sign(toSign.getBytes("UTF-16LE"),
						0);
			}
			else {
				nReturn = mTWCA.PKCS7Sign(toSign.getBytes(),0);
			}
			
			if(nReturn != 0){
				throw new Exception(DB_Utility.getTWCAErrorCode(nReturn));
			}
			else {
				return mTWCA.getP7Signature();
			}
		} else {
			// P1
			if (!TextUtils.isEmpty(checkPwd) && "1".equals(checkPwd)) {
				nReturn = mTWCA.PKCS1Sign(toSign.getBytes("UTF-16LE"));
			}
			else {
				if(TPParameters.getInstance().getMD5() == 0) {
					nReturn = mTWCA.PKCS1Sign(toSign.getBytes());
				} else {
					nReturn = mTWCA.PKCS1Sign(mTWCA.md5(toSign.getBytes()));
				}
			}
			
			if(nReturn != 0){
				throw new Exception(DB_Utility.getTWCAErrorCode(nReturn));
			}
			else {
				return mTWCA.getSignature();
			}
		}
	}

	/**
	 * Follows the same load-key-sign steps as signWithTwca but always makes a P1 signature over
	 * UTF-16LE bytes, and stores the library's certificate in tcs_ca_cert for dratetoLibSign to
	 * return.
	 */
	public String TWCASignInForTCS(Context context, String pid, String idno,
			String toSign) throws Exception {
		
		twcalib mTWCA = new twcalib();
		
		int nReturn = mTWCA.Load(context);
		if(nReturn != 0){
			throw new Exception(DB_Utility.getTWCAErrorCode(nReturn));
		}
		
		String private_key = new CertificateUtility().getPrivateKey(context, pid, idno);
		String private_key_password = CertificateUtility.getPassword(context, pid, idno);
		nReturn = mTWCA.LoadRSAKey(private_key, private_key_password);
		
		if(nReturn != 0){
			throw new Exception(DB_Utility.getTWCAErrorCode(nReturn));
		}
		else {
			nReturn = mTWCA.PKCS1Sign(toSign.getBytes("UTF-16LE"));
			
			if(nReturn != 0){
				throw new Exception(DB_Utility.getTWCAErrorCode(nReturn));
			}
			else {
				tcs_ca_cert = mTWCA.getCert();
				return mTWCA.getSignature();
			}
		}
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Places the message between single quotes as it stands, so callers pass JSON text whose
	 * double quotes need no escaping here. For callback "cb" and message {"a":1} the script is
	 * javascript:cb('{"a":1}'). KitKat and later evaluate it through EVALUATE_JAVASCRIPT and older
	 * versions load it as a URL. An empty callback shows a dialog instead, with arg1 -1 so next is
	 * false.
	 */
	public void callAppNotify(String callback, String message) {

		String script;
		if (!TextUtils.isEmpty(callback)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				script = "javascript:" + callback + "('" + message + "')";
				loadJavascript(script);
			} else {
				script = "javascript:" + callback + "(" + "'"
						+ message + "'" + ")";
				loadUrlSafty(script);
			}
		} else {
			handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, 0, -1,
					"Empty javascript callback , can't pass message " + message));
		}
	}

	/**
	 * Each entry's text before ":" is used by dratetoLibResetfilter as a filterResult key, matched
	 * by index to the segments of filterData.
	 */
	public void setFilterResetData(String[] resetData) {
		filterResetValues = resetData;
	}

	public String getFilterData() {
		return filterData;
	}

	public LinkedHashMap<String, String> getFilterResult() {
		if (filterResult == null) {
			filterResult = new LinkedHashMap<String, String>();
		}

		return filterResult;
	}

	public void setFilterResult(LinkedHashMap<String, String> ret) {
		filterResult = ret;
	}

	public void setFilterData(String data) {
		filterData = data;
	}

	/**
	 * Reads and clears the flag, so after one reset only the first call returns true.
	 */
	public boolean isResetFilter() {
		boolean ret = resetFilterPending;
		resetFilterPending = false;
		return ret;
	}

	/**
	 * Returns false, meaning raw JSON calls are not handled here.
	 */
	@Override
	public boolean onJavascriptInterfaceCall(String jsonData) {
		return false;
	}

	/**
	 * A terminating error hands the PARSE_JSON_ERROR text to the subclass's notifyExitMessage;
	 * otherwise the message is shown in a dialog with next false.
	 */
	@Override
	public void onJsError(String reason, String message, boolean isTerminated) {
		if (isTerminated) {
			notifyExitMessage(ACCInfo.getInstance().getMessage(
					"PARSE_JSON_ERROR"));
		} else {
			handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, 0, 0,
					message));
		}
	}

	/**
	 * Opens a CameraDialog and replies once it delivers a picture; buttonSetting is called with
	 * the dialog after show. If building the JSON reply fails, a hand-built A999 reply with an
	 * empty data array is sent instead.
	 */
	@Override
	public void dratetoCamera(String request, int degree, String title,
			String callback) {

		CameraDialog cd = new CameraDialog(mContext, degree, title);
		cd.setdoExtraActionListener(new CameraDialog.doExtraAction() {
			@Override
			public void sendPicture(String picture, int width, int height) {
				try {
					JSONObject cainfo = new JSONObject();
					cainfo.put("cmd", "camera");
					cainfo.put("code", "0");
					cainfo.put("desc", "成功");
					cainfo.put("type", "png");
					cainfo.put("width", width);
					cainfo.put("height", height);
					cainfo.put("data", picture);
					callAppNotify(callback, cainfo.toString());
				} catch (Exception e) {
					e.printStackTrace();

					String data = "{"
							+ "\"cmd\":\"camera\","
							+ "\"code\":\""
							+ "A999"
							+ "\","
							+ "\"desc\":\""
							+ e.getMessage()
							+ "\","
							+ "\"type\":\"png\"," + "\"data\":[]}";

					callAppNotify(callback, data);
				}
			}
		});
		AlertDialog ad = cd.create();
		ad.show();
		cd.buttonSetting(ad);
	}

	@Override
	public void dratetoGetCAInfo(String data, String idno, String callback) {
		try {
			String caType = DB_Utility.getCATYPE(mContext, pid, idno);
			ACCInfo.getInstance();
			CaInfo caInfo = getFSCADB(idno);
			new Base64();
			JSONObject cainfo = new JSONObject();
			String startDate;
			if (caType.equals("TWCA")) {
				startDate = DB_Utility.getTWCAStartDate(mContext, pid, idno);
			} else if (caType.equals("FSCA")) {
				startDate = DB_Utility.getFSCAStartDate(mContext, pid, idno);
			} else {
				startDate = CHCAOrder.getCHCAStartDate(mContext, pid, idno);
			}
			String expirationDate = DB_Utility.getExpirationDate(mContext, pid, idno);

			cainfo.put("cmd", "getcainfo");
			if (!TextUtils.isEmpty(caInfo.ca_serial)) {
				cainfo.put("code", "0");
				cainfo.put("desc", "成功");
			} else {
				cainfo.put("code", "A1001");
				cainfo.put("desc", "缺少憑證");
			}
			cainfo.put("casno", caInfo.ca_serial);
			cainfo.put("cacn", caInfo.ca_cn);
			cainfo.put("caissuer", caInfo.ca_issUser);
			cainfo.put("casubject", caInfo.ca_subject);
			cainfo.put("casdt", parseingCADate(startDate));
			cainfo.put("caedt", parseingCADate(expirationDate));

			callAppNotify(callback, cainfo.toString());
		} catch (Exception e) {
			e.printStackTrace();
			callAppNotify(callback, "{" + "\"cmd\":\"getcainfo\","
					+ "\"code\":\"A999\"," + "\"desc\":\"" + e.getMessage()
					+ "\"," + "\"casno\":\"\"," + "\"cacn\":\"\","
					+ "\"caissuer\":\"\"," + "\"casubject\":\"\","
					+ "\"casdt\":\"\"," + "\"caedt\":\"\"}");
		}
	}

	/**
	 * Sends the init data to execJS rather than a named callback. If any put throws, including
	 * getUserInfo() returning null or the key failing to decode, the exception is caught and the
	 * partly filled object is sent without the remaining fields.
	 */
	@Override
	public void dratetoLibInitial() {

		JSONObject deviceInfo = new JSONObject();

		try {

			deviceInfo.put("cmd", "init");
			deviceInfo.put("org", platform);
			deviceInfo.put("pid", pid);
			deviceInfo.put("piddesc", getPidDesc());
			deviceInfo.put("hid", getHid());
			deviceInfo.put("os", osVersion);
			deviceInfo.put("ver", getVer());
			deviceInfo.put("apname", packageName);
			deviceInfo.put("apver", getApVer());
			deviceInfo.put("idno", idNumber);
			deviceInfo.put("clientip", ACCInfo.getInstance().getClientIP());
			deviceInfo.put("servertime", getServerTime());
			deviceInfo.put("binddata", "");
			deviceInfo.put("key", URLUtil.decode(getUserInfo().getKEY().getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		execJs(deviceInfo.toString());

	}

	// 子類別可覆寫以提供getid回傳的密碼，回傳空值時改用登入密碼的MD5
	public String getUserPwd(UserInfo info) {
		return null;
	}

	/**
	 * Same init data as the method above plus "channel", but without binddata and key; on a JSON
	 * failure it asks the page to reload and sends nothing else.
	 */
	@Override
	public void dratetoLibInitial(String channel) {

		JSONObject deviceInfo = new JSONObject();

		try {
			deviceInfo.put("channel", channel);
			deviceInfo.put("cmd", "init");
			deviceInfo.put("org", platform);
			deviceInfo.put("pid", pid);
			deviceInfo.put("piddesc", getPidDesc());
			deviceInfo.put("hid", getHid());
			deviceInfo.put("os", osVersion);
			deviceInfo.put("ver", getVer());
			deviceInfo.put("apname", packageName);
			deviceInfo.put("apver", getApVer());
			deviceInfo.put("idno", idNumber);
			deviceInfo.put("clientip", ACCInfo.getInstance().getClientIP());
			deviceInfo.put("servertime", getServerTime());
		} catch (JSONException e) {
			e.printStackTrace();
			callAppNotify("execJs", "{\"cmd\":\"reload\"}");
			return;
		}

		execJs(deviceInfo.toString());

	}

	/**
	 * Uses the default mapped user, or the user mapped to idno when one is given. code must be
	 * non-null. With code "0" the full reply is sent, including the password and the parsed extra
	 * object; any other code is echoed with only the ID, login BID and AC, and an empty extra.
	 */
	@Override
	public void dratetoLibGetId(final String data, String code,
			final String desc, final String idno, final String callback) {
		Logger.debug("dratetoLibGetId == " + data);

		String extra = getExtra();
		if (idNumber == null)
			idNumber = "";

		JSONObject extraObject = null;

		// extraObject stays null when getExtra is empty or not valid JSON.
		try {
			if (!TextUtils.isEmpty(extra))
				extraObject = new JSONObject(extra);
		} catch (Exception e) {
			e.printStackTrace();
		}

		UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();

		if (!TextUtils.isEmpty(idno)) {
			userInfo = UserGroup.getInstance().getMapUserInfo(idno);
		}

		String idNoValue = userInfo.getID();

		// For this product ID, an empty login BID or AC on the user is filled from the cached bid
		// and ac before both are reported.
		if ("TAC".equals(pid)) {
			if ("".equals(userInfo.getLoginBID())
					|| "".equals(userInfo.getLoginAC())) {
				userInfo.setLoginBID(bid);
				userInfo.setLoginAC(ac);
			}
		}

		if (code.equals("0")) {
			JSONObject result = new JSONObject();
			try {
				result.put("cmd", "getid");
				result.put("code", "0");
				result.put("desc", desc);
				result.put("idno", idNoValue);

				String userpwd = getUserPwd(userInfo);

				// A null or empty value from getUserPwd falls back to the MD5 of the login
				// password.
				result.put("pwd", TextUtils.isEmpty(userpwd) ? new MD5()
						.getMD5ofStr(userInfo.getPWD()) : userpwd);
				result.put("bid", userInfo.getLoginBID());
				result.put("acc", userInfo.getLoginAC());
				// org.json drops a key whose value is null, so "extra" is left out when there was
				// no valid extra.
				result.put("extra", extraObject);
				result.put("platform", platform);
				result.put("pid", pid);
				result.put("pname", getPidDesc());
				result.put("osver", osVersion);
				result.put("hid", getHid());
				result.put("appver", getVer());
				result.put("appname", packageName);
				result.put("storever", getApVer());
				result.put("clientip", ACCInfo.getInstance().getClientIP());
				callAppNotify(callback, result.toString());

			} catch (JSONException e) {
				e.printStackTrace();
				onJsError("A102", ACCInfo.getInstance().getMessage(
						"ERROR_GET_ID"), false);
			}
		} else {
			JSONObject result = new JSONObject();
			try {

				result.put("cmd", "getid");
				result.put("code", code);
				result.put("desc", desc);
				result.put("idno", idNoValue);
				result.put("bid", userInfo.getLoginBID());
				result.put("acc", userInfo.getLoginAC());
				result.put("extra", "");
				callAppNotify(callback, result.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				onJsError(code, desc, false);
			}
		}
	}

	/**
	 * Subclass-supplied device and app values reported in the init and getid replies.
	 */
	public abstract String getHid();

	public abstract String getVer();

	public abstract String getApVer();

	public abstract String getPidDesc();

	public abstract String getExtra();

	/**
	 * Reported as "servertime" in init replies.
	 */
	public abstract long getServerTime();

	/**
	 * Called by onJsError when an error ends the session.
	 */
	public abstract void notifyExitMessage(String message);

	/**
	 * Lists visible accounts by group: groups 0, 1, 2 and 3 fill STK, FUT, OSB and OSF. Only
	 * accounts whose hidden status is "N" are included, each with its user's ID, Base64 password,
	 * bid, acc and agno. The four loops are identical, so a field change must be made in all of
	 * them. Any exception sends an A999 reply with an empty data array.
	 */
	@Override
	public void dratetoLibGetOrderId(String data, String callback) {

		try {
			JSONObject result = new JSONObject();

			UserGroup userGroup = UserGroup.getInstance();

			Base64 base64 = new Base64();

			// for stock
			JSONArray arrayStock = new JSONArray();
			JSONArray arrayFuture = new JSONArray();
			JSONArray arrayOSB = new JSONArray();
			JSONArray arrayOSF = new JSONArray();

			List<UserDetailInfo> accountList = userGroup.getTotalAccountList(
					mContext, 0);

			if (accountList != null && accountList.size() > 0) {
				for (UserDetailInfo account : accountList) {
					if (account.getHiddenStatus().equals("N")) {
						UserInfo aUserInfo = userGroup
								.getUserInfoByUserDetailInfo(account);
						JSONObject accountObject = new JSONObject();
						accountObject.put("id", aUserInfo.getID());
						accountObject.put("pwd",
								base64.encode(aUserInfo.getPWD().getBytes()));
						accountObject.put("bid", account.getBID());
						accountObject.put("acc", account.getAC());
						accountObject.put("agno", account.getENumber());
						arrayStock.put(accountObject);
					}
				}
			}

			accountList = userGroup.getTotalAccountList(mContext,
					1);

			if (accountList != null && accountList.size() > 0) {
				for (UserDetailInfo account : accountList) {
					if (account.getHiddenStatus().equals("N")) {
						UserInfo aUserInfo = userGroup
								.getUserInfoByUserDetailInfo(account);
						JSONObject accountObject = new JSONObject();
						accountObject.put("id", aUserInfo.getID());
						accountObject.put("pwd",
								base64.encode(aUserInfo.getPWD().getBytes()));
						accountObject.put("bid", account.getBID());
						accountObject.put("acc", account.getAC());
						accountObject.put("agno", account.getENumber());
						arrayFuture.put(accountObject);
					}
				}
			}

			accountList = userGroup.getTotalAccountList(mContext,
					2);

			if (accountList != null && accountList.size() > 0) {
				for (UserDetailInfo account : accountList) {
					if (account.getHiddenStatus().equals("N")) {
						UserInfo aUserInfo = userGroup
								.getUserInfoByUserDetailInfo(account);
						JSONObject accountObject = new JSONObject();
						accountObject.put("id", aUserInfo.getID());
						accountObject.put("pwd",
								base64.encode(aUserInfo.getPWD().getBytes()));
						accountObject.put("bid", account.getBID());
						accountObject.put("acc", account.getAC());
						accountObject.put("agno", account.getENumber());
						arrayOSB.put(accountObject);
					}
				}
			}

			accountList = userGroup.getTotalAccountList(mContext,
					3);

			if (accountList != null && accountList.size() > 0) {
				for (UserDetailInfo account : accountList) {
					if (account.getHiddenStatus().equals("N")) {
						UserInfo aUserInfo = userGroup
								.getUserInfoByUserDetailInfo(account);
						JSONObject accountObject = new JSONObject();
						accountObject.put("id", aUserInfo.getID());
						accountObject.put("pwd",
								base64.encode(aUserInfo.getPWD().getBytes()));
						accountObject.put("bid", account.getBID());
						accountObject.put("acc", account.getAC());
						accountObject.put("agno", account.getENumber());
						arrayOSF.put(accountObject);
					}
				}
			}

			JSONObject dataObject = new JSONObject();
			dataObject.put("STK", arrayStock);
			dataObject.put("FUT", arrayFuture);
			dataObject.put("OSB", arrayOSB);
			dataObject.put("OSF", arrayOSF);

			result.put("cmd", "getorderid");
			result.put("code", "0");
			result.put("desc", "成功");
			result.put("data", dataObject);

			callAppNotify(callback, result.toString());

		} catch (Exception e) {
			e.printStackTrace();
			callAppNotify(callback, "{" + "\"cmd\":\"getorderid \","
					+ "\"code\":\"A999\"," + "\"desc\":\"" + e.getMessage()
					+ "\"," + "\"data\":[]}");
		}

	}

	/**
	 * Empty codes are dropped; otherwise code, desc and extra go to sendCommand as cmd, command
	 * and extra, and data is only logged.
	 */
	@Override
	public void dratetoLibSendTo(final String data, String code,
			final String desc, String extra) {

		Logger.debug("dratetoLibSendTo == " + data);

		if (TextUtils.isEmpty(code)) {
			return;
		}

		sendCommand(code, desc, extra);
	}

	/**
	 * Implemented by the subclass to carry out a command the page sent through dratetoLibSendTo.
	 */
	public abstract void sendCommand(final String cmd, final String command,
			final String extra);

	/**
	 * Asks the page, through execJS, to reload.
	 */
	@Override
	public void dratetoLibReload() {
		JSONObject object = new JSONObject();
		try {
			object.put("cmd", "reload");
		} catch (JSONException e) {
			e.printStackTrace();
			callAppNotify("execJs", "{\"cmd\":\"reload\"}");
			return;
		}

		execJs(object.toString());
	}

	/**
	 * data is the request JSON, read for idno, method, getcert, checkpwd and preproc, and code
	 * must be non-null. A code other than "0" is echoed back as an error. A single text is signed
	 * by a product-specific route, or a JSON array has each element signed. The reply code stays
	 * A203 unless a signature was produced, and any exception also ends as A203 with the sign-fail
	 * message.
	 */
	@Override
	public void dratetoLibSign(String data, String code, final String desc,
			final String toSign, boolean isJsonObject, String callback) {
		Logger.debug("dratetoLibSign == " + data);

		String newIdno = "";
		String newMethod;
		String preProc;
		Object toSignObject = toSign;
		String signed = null;
		String newCode = null;
		String newDesc = null;
		String getCert = "";
		JSONArray signedArray = new JSONArray();

		try {

			if (code.equals("0")) {
				JSONObject jo = new JSONObject(data);

				newIdno = jo.optString("idno", "");

				// 拿來判斷是用P1或P7簽章
				newMethod = jo.optString("method", "");

				getCert = jo.optString("getcert", "");

				// Starting at A203 makes every route that leaves signed empty report a failure.
				newCode = "A203";
				if (!isJsonObject) {
					// checkPwd是用來判斷是否需要輸入憑證密碼的

					if(!TextUtils.isEmpty(newMethod)) {
						// A method of "P7", in any case, selects PKCS#7; any other non-empty
						// method selects PKCS#1.
						boolean isP7 = newMethod.equalsIgnoreCase("P7");

						if(ACCInfo.getInstance().getTPProdID().equals("ESUN")){
							String checkPwd = jo.optString("checkpwd", "");
							if (!TextUtils.isEmpty(checkPwd)
									&& "1".equals(checkPwd)) {
								// The password dialog is shown only when no check has passed and
								// no certificate password is saved; it calls back here on success.
								// When a check has passed, the flag is cleared so the next signing
								// asks again unless a password was saved.
								if (!isCAPwdChecked
										&& UserGroup.getInstance()
										.getMapUserInfo().getCAPWD()
										.equals("")) {
									Show_CAPWD_Dialog(data, code, desc, toSign,
											isJsonObject, callback);
									return;
								} else {
									isCAPwdChecked = false;
								}
							}
							preProc = jo.optString("preproc");
							signed = signWithTwca(mContext, pid, newIdno, toSign,
									preProc, isP7);
							// On this route the reply's tosign becomes the Base64 of the text's
							// UTF-16LE bytes instead of the plain text.
							toSignObject = new Base64().encode(toSign
									.getBytes("UTF-16LE"));

						}
						else {
							if(ACCInfo.getInstance().getTPProdID().equals("TCS")){
								// This product signs with uid instead of the request's idno and
								// keeps the certificate for the optional "cert" field.
								signed = TWCASignInForTCS(mContext, pid, uid, toSign);
							} else {
								signed = CertificateUtility.signIn(mContext, pid, newIdno,
										toSign, isP7);
							}
						}
					}
					else {
						// With no method in the request, the global P7 parameter decides: 1 means
						// PKCS#7 and any other value PKCS#1.
						boolean isP7 = TPParameters.getInstance().getP7() == 1 ? true
								: false;
						signed = CertificateUtility.signIn(mContext, pid,
								newIdno, toSign, isP7);
					}
				} else {
					// For ["a","b"] signedArray becomes [sig(a), sig(b)]; signed keeps only the
					// last signature and is used just for the emptiness check, so an empty array
					// reports failure.
					JSONArray jsonArray = new JSONArray(toSign);
					signed = "";
					for (int i = 0; i < jsonArray.length(); i++) {

						if(TextUtils.isEmpty(newMethod)) {
							boolean isP7 = TPParameters.getInstance().getP7() == 1 ? true
									: false;

							signed = CertificateUtility.signIn(mContext, pid,
									newIdno, jsonArray.getString(i), isP7);
						}
						else {
							boolean isP7 = newMethod.equalsIgnoreCase("P7");

							signed = CertificateUtility.signIn(mContext, pid,
									newIdno, jsonArray.getString(i), isP7);
						}

						signedArray.put(signed);
					}
				}

				if (TextUtils.isEmpty(signed)) {
					newDesc = ACCInfo.getInstance().getMessage(
							"ERROR_SIGN_FAIL");
				} else {
					newCode = code;
					newDesc = desc;
				}
			} else {
				newCode = code;
				newDesc = desc;
				toSignObject = toSign;
				signed = "";
				newIdno = "";
				getCert = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			newCode = "A203";
			newDesc = ACCInfo.getInstance().getMessage("ERROR_SIGN_FAIL");
			signed = "";
		}

		// casno and cacn come from the database for the signed ID, while the issuer, subject and
		// date fields are sent empty.
		if (newCode.equals("0")) {
			try {

				JSONObject cainfo = new JSONObject();
				cainfo.put("cmd", "sign");
				cainfo.put("code", newCode);
				cainfo.put("desc", "成功");
				cainfo.put("idno", newIdno);

				cainfo.put("casno",
						DB_Utility.getCertSerial(mContext, pid, newIdno));
				cainfo.put("cacn",
						DB_Utility.getCN(mContext, pid, newIdno));
				cainfo.put("caissuer", "");
				cainfo.put("casubject", "");
				cainfo.put("casdt", "");
				cainfo.put("caedt", "");

				// In array mode toSign is parsed again so tosign goes out as a JSON array, not a
				// string.
				if (!isJsonObject)
					cainfo.put("tosign", toSignObject);
				else
					cainfo.put("tosign", new JSONArray(toSign));

				if (!isJsonObject)
					cainfo.put("signed", signed);
				else
					cainfo.put("signed", signedArray);
				cainfo.put("clientip", ACCInfo.getInstance().getClientIP());

				// "cert" is added only for getcert "1"; a null tcs_ca_cert makes org.json leave
				// the key out.
				if (!TextUtils.isEmpty(getCert) && "1".equals(getCert)) {
					cainfo.put("cert", tcs_ca_cert);
				}

				callAppNotify(callback, cainfo.toString());
			} catch (Exception e) {
				onJsError("A101", ACCInfo.getInstance().getMessage(
						"ERROR_SIGN_FAIL"), false);
			}
		} else {
			// The failure reply carries the resolved code and description with an empty signature.
			try {
				JSONObject result = new JSONObject();
				result.put("cmd", "sign");
				result.put("code", newCode);
				result.put("desc", newDesc);
				result.put("signed", "");
				result.put("clientip", ACCInfo.getInstance().getClientIP());

				callAppNotify(callback, result.toString());
			} catch (Exception e) {
				e.printStackTrace();
				onJsError("A999", e.getLocalizedMessage(), false);
			}
		}
	}

	/**
	 * Shows message, or type when message is empty; arg1 is 1, so next is true, only when a
	 * message was given. For example, type "X" with message "" shows "X" with next false.
	 */
	@Override
	public void dratetoLibAlert(String data, String type, String message) {

		Message msg = handler
				.obtainMessage(
						SHOW_DIALOG,
						(TextUtils.isEmpty(message)) ? type
								: message);
		msg.arg1 = (TextUtils.isEmpty(message)) ? 0 : 1;

		handler.sendMessage(msg);
	}

	/**
	 * data picks the mode: "date", "time", or both pickers for any other value. The pickers start
	 * from the "default" field of jsonStr, which is ignored when absent or not valid JSON. On Set
	 * the chosen value is formatted, sent as the "value" of a datetime reply, and the dialog
	 * closes.
	 */
	@Override
	public void dratetoLibDateTime(String jsonStr, final String data,
			final String callback) {
		Logger.debug("dratetoLibDateTime(" + data + ")");
		final String type = data;
		String title;

		final View dialogView = View.inflate(mContext,
				R.layout.date_time_wheel, null);
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		final DateWheel datePicker = (DateWheel) dialogView
				.findViewById(R.id.date_picker);
		final TimeWheel timePicker = (TimeWheel) dialogView
				.findViewById(R.id.time_picker);

		JSONObject resultJson = null;

		String defaultDateTime = "";
		try {
			resultJson = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		defaultDateTime = getDefaultDateTimeString(resultJson);

		if (type.equals("date")) {
			timePicker.setVisibility(View.GONE);
			updateDatePicker(datePicker, defaultDateTime);
			title = "設定日期";
		} else if (type.equals("time")) {
			datePicker.setVisibility(View.GONE);
			updateTimePicker(timePicker, defaultDateTime);
			title = "設定時間";
		} else {
			updateDatePicker(datePicker, defaultDateTime);
			updateTimePicker(timePicker, defaultDateTime);
			title = "設定日期及時間";
		}

		dialogView.findViewById(R.id.date_time_set).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						DateWheel datePicker = (DateWheel) dialogView
								.findViewById(R.id.date_picker);
						TimeWheel timePicker = (TimeWheel) dialogView
								.findViewById(R.id.time_picker);

						// The calendar starts at the current moment, so date mode keeps the
						// current time of day and time and datetime modes keep the current
						// seconds, which appear in the HHmmss output.
						Calendar calendar = Calendar.getInstance();
						if (type.equals("date")) {
							calendar.set(datePicker.getYear(),
									datePicker.getMonth(),
									datePicker.getDayOfMonth());
						} else if (type.equals("time")) {
							calendar.set(Calendar.HOUR_OF_DAY,
									timePicker.getCurrentHour());
							calendar.set(Calendar.MINUTE,
									timePicker.getCurrentMinute());
						} else {
							calendar.set(datePicker.getYear(),
									datePicker.getMonth(),
									datePicker.getDayOfMonth(),
									timePicker.getCurrentHour(),
									timePicker.getCurrentMinute());
						}

						// Output patterns are chosen only for the three type names "datetime",
						// "date" and "time".
						String pattern = null;
						if (type.equals("datetime")) {
							pattern = "yyyyMMddHHmmss";
						} else if (type.equals("date")) {
							pattern = "yyyyMMdd";
						} else if (type.equals("time")) {
							pattern = "HHmmss";
						}

						SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

						try {
							JSONObject result1 = new JSONObject();
							result1.put("cmd", "datetime");
							result1.put("code", "0");
							result1.put("desc", "成功");
							result1.put("value",
									dateFormat.format(calendar.getTime()));

							callAppNotify(callback, result1.toString());

						} catch (Exception e) {
							e.printStackTrace();
							onJsError("A999", e.getLocalizedMessage(), false);
						}

						dialog.dismiss();

					}
				});

		dialogView.findViewById(R.id.date_time_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

		dialog.setView(dialogView);
		dialog.setTitle(title);
		dialog.show();
	}

	@Override
	public void dratetoLibGetCookies(String data, final String url,
			final String callback) {

		Logger.debug("dratetoLibGetCookies(" + url + ")");

		String code = "0";
		String desc = "成功";

		JSONObject cookieJson = null;
		JSONArray cookiesArray = new JSONArray();

		if (TextUtils.isEmpty(url)) {
			code = "A601";
			desc = "網域名稱錯誤!";
		}

		String tempUrl = url;

		if (!TextUtils.isEmpty(url) && !url.startsWith("http://")
				&& !url.startsWith("https://")) {
			tempUrl = "http://" + url;
		}

		if (code.equals("0")) {
			CookieManager cookieManager = CookieManager.getInstance();

			String cookies = cookieManager.getCookie(tempUrl);

			if (TextUtils.isEmpty(cookies)) {
				desc = "查無此網域";
				code = "A601";
			} else {
				String[] cooiesArray = cookies.split(";");

				for (int i = 0; i < cooiesArray.length; i++) {
					// Only the text up to a second "=" is kept, and spaces are not trimmed, so
					// "a=1; b=x=y" gives {"a":"1"} and {" b":"x"}.
					String[] namevalues = cooiesArray[i].split("=");
					cookieJson = new JSONObject();

					String name = namevalues[0];
					String value = "";

					if (namevalues.length > 1) {
						value = namevalues[1];
					}

					try {
						cookieJson.put(name, value);
						cookiesArray.put(cookieJson);
					} catch (Exception e) {
						e.printStackTrace();
						cookieJson = null;

						// If a pair cannot go into a JSON object, it is added as a plain string of
						// the same shape instead.
						String fixError = "{" + "\"" + name + "\"," + "\""
								+ value + "\"}";
						cookiesArray.put(fixError);
					}
				}
			}

		}

		try {
			JSONObject result = new JSONObject();
			result.put("cmd", "getcookies");
			result.put("code", code);
			result.put("desc", desc);
			result.put("cookies", cookiesArray);

			callAppNotify(callback, result.toString());
		} catch (Exception e) {
			e.printStackTrace();
			String data_exp = "{" + "\"cmd\":\"getcookie\"," + "\"code\":\""
					+ "A999" + "\"," + "\"desc\":\"" + e.getMessage() + "\","
					+ "\"cookies\":[]}";
			callAppNotify(callback, data_exp);
		}
	}

	/**
	 * Needs at least eight characters: the year comes from the first four, then the month and day.
	 * The month is lowered by one because DateWheel months count from zero, as in Calendar. Digits
	 * that do not parse are logged and the picker is left unchanged.
	 */
	private void updateDatePicker(DateWheel datePicker, String defaultDateTime) {
		if (!TextUtils.isEmpty(defaultDateTime)
				&& defaultDateTime.length() >= 8) {
			String year;
			String month;
			String day;

			try {
				year = defaultDateTime.substring(0, 4);
				month = defaultDateTime.substring(4, 6);
				day = defaultDateTime.substring(6, 8);

				datePicker.updateDate(Integer.parseInt(year),
						Integer.parseInt(month) - 1, Integer.parseInt(day));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes the last six characters of a 14-character value or all of a 6-character one; other
	 * lengths leave the picker unchanged. For "123456" the hour is 12 and the minute 34; the
	 * seconds are parsed but not passed on.
	 */
	private void updateTimePicker(TimeWheel timePicker, String defaultDateTime) {
		if (!TextUtils.isEmpty(defaultDateTime)
				&& defaultDateTime.length() >= 6) {
			String hour;
			String min;
			String sec;

			if (defaultDateTime.length() == 14) {
				defaultDateTime = defaultDateTime.substring(8);
			} else if (defaultDateTime.length() != 6) {
				return;
			}
			try {
				hour = defaultDateTime.substring(0, 2);
				min = defaultDateTime.substring(2, 4);
				sec = defaultDateTime.substring(4, 6);
				timePicker.updateTime(Integer.parseInt(hour),
						Integer.parseInt(min));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns "" when no JSON object was parsed or the "default" field is absent.
	 */
	private String getDefaultDateTimeString(JSONObject object) {
		if (object == null) {
			return "";
		} else {
			return object.optString("default", "");
		}
	}

	/**
	 * keys is a JSON array of filter ids, and the reply maps each to its value in filterResult;
	 * ids with no value map to null and are left out. Nothing is sent while the map is empty. If
	 * keys is not valid JSON, the reply carries only "cmd".
	 */
	@Override
	public void dratetoLibGetProps(String data, String keys,
			final String callback) {

		Map<String, String> billingMap = getFilterResult();

		if (billingMap != null && billingMap.size() > 0) {
			JSONObject result = new JSONObject();
			try {
				result.put("cmd", "billing.getprops");

				JSONArray temp = new JSONArray(keys);

				JSONObject props = new JSONObject();

				for (int i = 0; i < temp.length(); i++) {
					String key = temp.optString(i);

					props.put(key, billingMap.get(key));
				}

				result.put("props", props);
			} catch (Exception e) {
				e.printStackTrace();
			}

			callAppNotify(callback, result.toString());
		}
	}

	/**
	 * url is a ";"-separated filter spec; brackets are stripped and each segment is split on ",".
	 * Field 0 is the id, and field 3 has the form T(v), where T is the type. For
	 * "[f1,Name,x,L(AB)]" filterResult gets f1 = "A". Type "C" gets "", and other types leave
	 * existing entries unchanged. A segment with fewer than four fields or no parentheses throws
	 * out of this method.
	 */
	@Override
	public void dratetoLibFilter(String data, String url, String callback) {

		filterData = url;
		filterResult = getFilterResult();

		String[] newUrl = url.split(";");

		for (int i = 0; i < newUrl.length; i++) {
			newUrl[i] = newUrl[i].replace("[", "");
			newUrl[i] = newUrl[i].replace("]", "");
			if (!TextUtils.isEmpty(newUrl[i])) {
				String[] values = newUrl[i].split(",");
				String id = values[0];
				String label = values[1];
				String value = values[3];
				String type = value.substring(0, value.indexOf("("));
				String useValue = value.substring(value.indexOf("(") + 1,
						value.indexOf(")"));

				if (type.equals("L")) {
					filterResult.put(id, useValue.substring(0, 1));
				} else if (type.equals("C")) {
					filterResult.put(id, "");
				}
			}
		}

		JSONObject object = new JSONObject();
		try {
			object.put("cmd", "billing.setfilter");

		} catch (Exception e) {

		}

		execJs(object.toString());

		// filterData was set above before this post, so the handler sees the new spec when it
		// decides whether to enable the filter button.
		handler.sendMessage(handler.obtainMessage(SHOW_FILTER_BUTTON));
	}

	/**
	 * code names the page to open and data, when present, travels as the "source" extra; an empty
	 * code does nothing.
	 */
	@Override
	public void dratetoLibGoto(String data, String code, String desc) {
		Logger.debug("dratetoLibGoto == "+ data);
		if (TextUtils.isEmpty(code)) {
			return;
		}

		Message msg = new Message();
		msg.what = FORWARD_PAGE;
		msg.obj = code;

		if (!TextUtils.isEmpty(data)) {
			Bundle bundle = new Bundle();
			bundle.putString("source", data);
			msg.setData(bundle);
		}
		handler.sendMessage(msg);
	}

	@Override
	public void dratetoLibFocus(String data, String code, String desc) {

		JSONObject result = new JSONObject();
		try {
			result.put("cmd", "focus");
			result.put("state", code);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// desc names the callback, defaulting to execJS, and code is sent as "state".
		callAppNotify((TextUtils.isEmpty(desc)) ? "execJS" : desc,
				result.toString());
	}

	@Override
	public void dratetoLibReportShowIcon(String msg, String monkey, String text,
			String event, String cmd, String desc, String callback) {
		JSONObject json = new JSONObject();
		try {

			json.put("cmd", "report.showicon");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the cmd field is sent; callback picks the target function, defaulting to execJS.
		callAppNotify((TextUtils.isEmpty(callback)) ? "execJS" : callback,
				json.toString());
	}

	@Override
	public void dratetoLibReportShowDialog(String text, String type,
			String callback) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "report.showdialog");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the cmd field is sent; callback picks the target function, defaulting to execJS.
		callAppNotify((TextUtils.isEmpty(callback)) ? "execJS" : callback,
				json.toString());
	}

	@Override
	public void dratetoLibReportNotify(String text, String mashine, String callback) {
		// text and mashine are sent as "data" and "pid", always to execJS.
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "report.notify");
			json.put("data", text);
			json.put("pid", mashine);
		} catch (Exception e) {
			e.printStackTrace();
		}
		callAppNotify("execJS", json.toString());
	}

	@Override
	public void dratetoLibClose() {
		execJs("{\"cmd\":\"close\"}");
	}

	/**
	 * dratetoLibReadFile(url) ：讀取檔案內容
	 */
	@Override
	public void dratetoLibReadFile(String data, String name, String callback) {

		Logger.debug("dratetoLibReadFile(" + name + ")");

		// An empty name gives A802, a null file load gives A801, and any exception gives A999 with
		// its message. The content is put between quotes in the reply as it stands.
		String code = "0";
		String desc = "成功";
		String value = "";

		try {

			if (TextUtils.isEmpty(name)) {
				code = "A802";
				desc = "檔案名稱未定義!";
			}

			if (code.equals("0")) {

				byte[] bytes = IOUtility.loadFile(mContext, name);
				if (bytes == null) {
					code = "A801";
					desc = "檔案讀取失敗!";
				} else {
					value = IOUtility.readString(bytes);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			code = "A999";
			desc = e.getLocalizedMessage();
		}

		String result = "{" + "\"cmd\":\"readfile\"," + "\"code\":\"" + code
				+ "\"," + "\"desc\":\"" + desc + "\"," + "\"data\":\"" + value
				+ "\"}";

		callAppNotify(callback, result);

	}

	/**
	 * dratetoLibWriteFile(url)：開啟檔案寫入內容
	 */
	@Override
	public void dratetoLibWriteFile(String data, String name, String text, String callback) {

		// An empty name or a failed save gives A701, any exception gives A999, and a null text is
		// saved as an empty file.
		Logger.debug("dratetoLibWriteFile(" + name + ") == " + text);

		JSONObject result = new JSONObject();

		String code;
		String desc;

		try {
			result.put("cmd", "writefile");

			code = "0";
			desc = "成功";

			boolean status = true;

			if (TextUtils.isEmpty(name)) {
				code = "A701";
				desc = "檔案名稱未定義!";
			}

			if (text == null) {
				text = "";
			}

			if (code.equals("0")) {

				status = IOUtility.saveFile(mContext, name,
						IOUtility.readBytes(text));

				if (!status) {
					code = "A701";
					desc = "檔案儲存失敗!";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			code = "A999";
			desc = e.getLocalizedMessage();
		}

		callAppNotify(callback, "{" + "\"cmd\":\"writefile\"," + "\"code\":\""
				+ code + "\"," + "\"desc\":\"" + desc + "\"}");

	}

	/**
	 * Sets resetFilterPending so isResetFilter returns true once. Each filterData segment's last
	 * comma field, with "]" removed, becomes its default, and filterResetValues[j]'s name gets
	 * segment j's default. For "[a,A,x,L(1)];[b,B,y,C()]" with reset names a and b, a becomes
	 * "L(1)" and b becomes "C()". An empty last field leaves a null default.
	 */
	@Override
	public void dratetoLibResetfilter(String data, String url) {

		JSONObject result = new JSONObject();
		try {
			result.put("cmd", "billing.resetfilter");
		} catch (Exception e) {

			e.printStackTrace();
		}
		resetFilterPending = true;

		if (!TextUtils.isEmpty(filterData)) {
			String[] temp = filterData.split(";");
			String[] defaultValues = new String[temp.length];

			for (int i = 0; i < temp.length; i++) {
				String[] values = temp[i].split(",");

				if (!TextUtils.isEmpty(values[values.length - 1])) {
					defaultValues[i] = values[values.length - 1].replace("]",
							"");
				}

			}

			if (filterResult != null) {
				for (int j = 0; j < filterResetValues.length; j++) {
					String[] valuePairs = filterResetValues[j].split(":");
					filterResult.put(valuePairs[0], defaultValues[j]);
				}
			}

		}

		execJs(result.toString());
	}

	/**
	 * Called on the main looper for FORWARD_PAGE; source is null when dratetoLibGoto had no data.
	 */
	public abstract void forwardPage(String page, String source);

	/**
	 * Called on the main looper for SHOW_FILTER_BUTTON with true when filterData is non-empty.
	 */
	public abstract void showFilterButton(boolean isEnable);

	/**
	 * next is true only when the SHOW_DIALOG message's arg1 is positive, which dratetoLibAlert
	 * sets when a message is given.
	 */
	public abstract void showDialog(String message, boolean next);

	/**
	 * Runs each posted message on the looper it was built with, which is the main looper, and
	 * passes the payload to the matching WebView call or subclass hook.
	 */
	private class WebViewHandler extends Handler {

		public WebViewHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_URL:
				String command = (String) msg.obj;
				loadUrl2(command);
				break;
			case SHOW_DIALOG:
				String message = (String) msg.obj;
				// arg1 is -1 from callAppNotify, 0 from onJsError and 0 or 1 from dratetoLibAlert,
				// so only an alert with a message gives true.
				boolean next = msg.arg1 > 0 ? true : false;
				showDialog(message, next);
				break;

			case FORWARD_PAGE:
				String page = (String) msg.obj;
				String source = null;
				// A bundle is present only when dratetoLibGoto was given data.
				if (msg.getData() != null
						&& msg.getData().containsKey("source")) {
					source = msg.getData().getString("source");
				}

				forwardPage(page, source);
				break;
			case EVALUATE_JAVASCRIPT:
				String script = (String) msg.obj;
				evaluateJs(script);
				break;
			case SHOW_FILTER_BUTTON:
				
				if(TextUtils.isEmpty(filterData)){
					showFilterButton(false);
				}else{
					showFilterButton(true);
				}
				
				break;
			}
		}

	}

	/**
	 * Passes result unchanged to the page function named by methodName.
	 */
	@Override
	public void dratetoLibError(String data, final String result, final String methodName) {
		callAppNotify(methodName, result);
	}

}
