/*
 * Displays one user's personal detail page: the account lists grouped by type, with optional hide
 * checkboxes, plus the stored certificate's serial and dates and a row of certificate buttons.
 * onCreate recovers the user, and onCreateView builds the views through SetUserList,
 * buildCaDetailText and bindCaViews, which start with every certificate button disabled. The page
 * then either runs a product-specific check or sends message 3 to messageHandler, which calls
 * queryCaStatus to ask the server for the certificate status on the TWCA, CHT or FSCA path.
 * Replies come back through callback or the CHT flow listener as message 2, and handleCaResponse
 * turns the status codes into button states through applyCaButtonStates. After a delete, renewal
 * or refresh, onViewContentChange rebuilds the text, rebinds the views and queries again.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.NetworkStatus;
import com.drateto.securities.certificate.CAOrderBuilder;
import com.drateto.securities.certificate.CAOrderInfo;
import com.drateto.securities.certificate.CHCAOrder;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.certificate.FSCAOrder;
import com.drateto.securities.certificate.GCCAOrder;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.certificate.ICAOrder.Status;
import com.drateto.securities.certificate.TWCAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ChangePWD;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DratetoCustomDatePickerDialog;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;
import com.twca.crypto.twcalib;

import java.util.Calendar;
import java.util.List;

/**
 * Acts as the certificate callback target for its own telegrams, since it passes itself to
 * publishTPCommand and to FSCAOrder. It also listens for TPMessage refreshes, which go through
 * refreshView to onViewContentChange.
 */
public class PersonalInfo extends BaseFragment implements ICACallBack,
		TPMessage.refreshListener, ITPView {

	/**
	 * Found again on every bindCaViews call. Its enabled state comes from the third flag of
	 * applyCaButtonStates.
	 */
	protected Button btnCaUpdate;

	protected Button btnCaDelete;

	// 如果需要憑證開通
	protected Button btnCaOpen;

	// CHT 憑證
	public CHCAOrder chtCaOrder;

	// FS 憑證
	public FSCAOrder fsca;

	/**
	 * Built in queryCaStatus for CTY on the old FSCA database, or created on demand by the update
	 * and upload listeners for TSS on the old database.
	 */
	public GCCAOrder gcca;
	// 申請憑證
	protected Button btnCaOrder;

	protected Button btnCaChangePwd;
	// 上傳憑證 & 下載憑證
	protected Button btnCaUpload;
	protected Button btnCaDownload;
	// 修改密碼
	protected Button btnPwChange;

	/**
	 * Process-wide settings singleton. Many methods re-read ACCInfo.getInstance() into this field
	 * before using it.
	 */
	protected ACCInfo accInfo;

	protected TPLibAdapter tpLibAdapter;

	/**
	 * Activity captured in onCreate. Every dialog, inflater, database and file call on this page
	 * goes through it.
	 */
	protected Activity activity2;

	protected ViewGroup rootView;

	/**
	 * Built once in onCreate by createCAOrderInfo and handed to every CA order object this page
	 * creates.
	 */
	protected CAOrderInfo caOrderInfo;

	/**
	 * 憑證查詢回傳的 CN
	 */
	public String TempCN;

	/**
	 * Zero selects accounts_personal_detail in onCreateView. Any other value must be a layout that
	 * holds the same view ids, because bindCaViews and SetUserList look them up without checks.
	 */
	protected int layoutResId;

	/**
	 * Filled by the date picker in listen_date and turned into a YYYYMMDD string by updateDisplay.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	protected UserInfo userInfo;
	
	/**
	 * Product code from accInfo.getTPProdID(), read in onCreate. It is compared against fixed
	 * codes throughout to pick product-specific behaviour.
	 */
	protected String productId = "";
	/**
	 * Bound each time the birthday dialog in cadel is built; updateDisplay writes the picked date
	 * into it.
	 */
	private EditText ET_BIRTHDAY;

	/**
	 * Buffers recreated in onCreateView. SetUserList appends the "無相關資料" placeholder to the buffer
	 * of each empty account type, and bindCaViews puts the O, FO, GO and EO buffers into their
	 * TextViews.
	 */
	private StringBuffer O_list = null;
	private StringBuffer FO_list = null;
	private StringBuffer GO_list = null;
	private StringBuffer EO_list = null;
	private StringBuffer IO_list = null;
	/**
	 * Rebuilt from scratch by each buildCaDetailText call before bindCaViews shows it in
	 * TV_CA_DETAIL.
	 */
	protected StringBuffer caDetailText = null;

	/**
	 * Last certificate status code seen: CACODE or FS_CODE in callback, or the CHT state in
	 * onCheckStatus. messageHandler case 2 copies it into userInfo.setCertStatus before calling
	 * handleCaResponse.
	 */
	protected String caStatusCode = "";
	/**
	 * 個人資訊分頁中關於憑證的顯示
	 */
	protected TextView tvCaState = null;

	private LinearLayout.LayoutParams fullLayout;
	
	/**
	 * Limits CHT_CA_MSG and FS_MESSAGE to one alert per page instance, cleared after the first
	 * shows. SHOWMSG is not limited by it.
	 */
	private boolean showMessageForPage = true;

	/**
	 * False here, so deleting skips the birthday dialog. When true, deleteCAListener compares the
	 * entered text with the mapped user's getBIRTHDAY() exactly.
	 */
	protected boolean birthdayVerifyRequired = false;

	/**
	 * Receives gcca_state events. With the no-argument Handler constructor it runs on the looper
	 * of the thread that created the fragment. Case 0 toggles the view in obj by arg2 (1 enables),
	 * and cases 1 and 2 rebuild the page without reading obj.
	 */
	private Handler caStatusUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				View v = (View) msg.obj;
				int isEnabled = msg.arg2;
				v.setEnabled(isEnabled == 1 ? true : false);
				break;
			case 1:
				onViewContentChange();
				break;
			case 2:
				onViewContentChange();
				break;
			}
		}
	};

	private ICAOrder.OnCaOrderStatus customizeChtCaOrderStatus, customizeTwCaOrderStatus, customizeGcCaOrderStatus;
	private ICAOrder.OnCAOrderCallback customizeChtCaOrderCallback, customizeTwCaOrderCallback, customizeGcCaOrderCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity2 = getActivity();
		accInfo = ACCInfo.getInstance();
		productId = accInfo.getTPProdID();
		tpLibAdapter = TPLibAdapter.getInstance(activity2);

		fullLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		fullLayout.weight = 1;

		if (savedInstanceState != null) {
			userInfo = savedInstanceState
					.getParcelable("parcelableUserInfo");
			if (userInfo == null) {
				userInfo = (UserInfo) savedInstanceState
						.getSerializable("user");
			}
		} else {
			userInfo = (UserInfo) configBundle
					.getParcelable("parcelableUserInfo");
			if (userInfo == null) {
				userInfo = (UserInfo) configBundle
						.getSerializable("user");
			}
		}

		// Maps this user in UserGroup; later getMapUserInfo() calls in the password, delete and
		// W9904 flows read the mapped user.
		UserGroup.getInstance().setMapUserInfo(userInfo.getID());

		// 檢查是否過期
		TPUtil.checkFTIME(activity2, userInfo.getID());
		// Must run after productId and accInfo are set, since createCAOrderInfo copies both.
		caOrderInfo = this.createCAOrderInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before super.onCreateView runs; onNetworkChanged is the hook on this page that
		// reacts to network status.
		needsNetworkListener = true;
		super.onCreateView(inflater, container, savedInstanceState);

		// Fresh buffers each time the view is built, so account text from an earlier view is not
		// appended twice.
		O_list = new StringBuffer();
		FO_list = new StringBuffer();
		GO_list = new StringBuffer();
		EO_list = new StringBuffer();
		IO_list = new StringBuffer();
		caDetailText = new StringBuffer();

		LayoutInflater myinflar = activity2.getLayoutInflater();
		if (layoutResId != 0) {
			rootView = (ViewGroup) myinflar.inflate(layoutResId, null);
		} else {
			rootView = (ViewGroup) myinflar.inflate(
					R.layout.accounts_personal_detail, null);
		}

		View headView = myinflar.inflate(
				R.layout.trade_actionbar_normal, container, false);
		getActionBarCompat().setDisplayShowCustomEnabled(true);
		getActionBarCompat().setDisplayShowHomeEnabled(false);
		getActionBarCompat().setBackgroundDrawable(null);
		getActionBarCompat().setCustomView(headView);

		// SUN, SNP and SKIS title the page with the user ID, masked by getShowPersonalUID when
		// HIDE_PERSONAL_ID is set. Other products use the user's name, or the
		// ACCOUNT_PERSONAL_DETAIL_TITLE message when the name is empty.
		String stringID = "";
		if (accInfo.getTPProdID().equals("SUN")
				|| accInfo.getTPProdID().equals("SNP")
				|| accInfo.getTPProdID().equals("SKIS")) {
			if (ACCInfo.getInstance().getHIDE_PERSONAL_ID())
				stringID = TPUtil.getShowPersonalUID(userInfo.getID());
			else
				stringID = userInfo.getID();
		} else if (!TextUtils.isEmpty(userInfo.getName())) {
			stringID = userInfo.getName();
		} else {
			stringID = ACCInfo
					.getMessage("ACCOUNT_PERSONAL_DETAIL_TITLE");
		}

		TextView title = (TextView) headView.findViewWithTag("Text");
		// Fits the title into three sevenths of the screen width; on a 1050-pixel-wide screen that
		// is 450 pixels.
		UICalculator.setAutoText(title, stringID, (int) (UICalculator
				.getWidth(activity2) * 3 / 7f), UICalculator.getRatioWidth(
				activity2, 20));

		AccountUtility.setCustomTypeface(activity2, title);

		Button backButton = (Button) headView.findViewWithTag("BtnLeft");
		backButton.setText(messageProperties.getProperty("BACK", "返回"));
		headView.findViewWithTag("BtnLeft").setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						activity2.onBackPressed();
					}
				});
		accInfo = ACCInfo.getInstance();

		Button getcabtn = (Button) headView.findViewWithTag("BtnRight");

		// The right-hand "get CA" button is hidden when the IsShowGetCertificate resource is
		// false, or when the finance item of that name exists and its first element is "N".
		if (!activity2.getResources().getBoolean(R.bool.IsShowGetCertificate)) {
			getcabtn.setVisibility(View.INVISIBLE);
		} else if (tpLibAdapter.TLHelper
				.containsFinanceItemKey("IsShowGetCertificate")
				&& ((String[]) tpLibAdapter.TLHelper
						.getFinanceItem("IsShowGetCertificate"))[0]
						.equals("N")) {
			getcabtn.setVisibility(View.INVISIBLE);
		}
		// In genkey mode without openGetCA the button is removed entirely. Otherwise it is
		// labelled GET_CA and given the download or order handler below.
		if (accInfo.isGenkeyMode && !accInfo.openGetCA()) {
			if (accInfo.getTPProdID().equals("YTS")) {
				getcabtn.setVisibility(View.GONE);
			} else {
				getcabtn.setVisibility(View.GONE);
			}
		} else {
			getcabtn.setText(messageProperties.getProperty("GET_CA"));
			headView.findViewWithTag("BtnRight").setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// For SKIS with W9904 set to "Y", startCaOrder runs when the mapped
							// user has no CACODE or when checkCACODE finds a mismatch. A matching
							// code does nothing. Every other product downloads through
							// getOnlineCA.
							if (accInfo.getW9904().equals("Y")
									&& accInfo.getTPProdID().equals("SKIS")) {
								String cacode = UserGroup.getInstance()
										.getMapUserInfo().getCACODE();
								if (cacode.equals("")) {
									startCaOrder();
								} else if (!checkCACODE()) {
									startCaOrder();
								}
							} else {
								getOnlineCA();
							}
						}
					});
		}

		String overseaName;
		// The overseas futures heading uses OVERSEAS_FUTURES_NAME followed by "帳號" when
		// configured, else the fixed "海期帳號".
		if (!TextUtils.isEmpty(configProperties.getProperty("OVERSEAS_FUTURES_NAME"))) {
			overseaName = configProperties.getProperty("OVERSEAS_FUTURES_NAME")+"帳號";
		} else {
			overseaName = "海期帳號";
		}		
		((TextView) rootView.findViewById(R.id.overseas_futures_account)).setText(overseaName);
		((TextView) rootView.findViewById(R.id.go_account_title)).setText(ACCInfo.getMessage("ACCOUNT_TAB_GO_NAME")+"帳號");
		
		if(productId.equals("WLS")){
			((TextView) rootView.findViewById(R.id.tv_caopen_tx)).setText("開通申請憑證，才可進行「憑證申請」");
		}
		tvCaState = (TextView) rootView.findViewById(R.id.TV_TWCA_STATE);

		O_list.delete(0, O_list.length());
		FO_list.delete(0, FO_list.length());
		GO_list.delete(0, GO_list.length());
		EO_list.delete(0, EO_list.length());
		IO_list.delete(0, IO_list.length());

		// Order matters: the account and certificate buffers must be filled before bindCaViews
		// copies them into the TextViews.
		SetUserList(); // 組合帳號資訊
		buildCaDetailText();
		bindCaViews();
		ShowBottomMenu(true);

		// ESUN clears the status text when the first account number is not all digits. YTS, HOS
		// and CBS run their own local checks. Every other product starts a status query in genkey
		// mode through message 3, which first dismisses any progress dialog and then calls
		// queryCaStatus.
		if (productId.equals("ESUN")
				&& !UserGroup.getInstance().getMapUserInfo().getAllAccountList().get(0)
						.getAC().matches("[0-9]*")) {
			//非數字的帳號沒有憑證
			if (tvCaState != null)
				tvCaState.setText("");
		} else if (productId.equals("YTS")) {
			check_YTS_CA();
		} else if (productId.equals("HOS")) {
			check_HOS_CA();
		} else if (productId.equals("CBS")){
			check_CBS_CA();
		}else {
			if (accInfo.isGenkeyMode)
				messageHandler.sendEmptyMessage(3);
		}
		// Registers for TPMessage refreshes, which arrive in refreshView.
		tpLibAdapter.getTPMessage().setRefreshListener(this);
		return rootView;
	}

	/**
	 * Runs on first build and again on every onViewContentChange. It re-finds the buttons and
	 * resets their listeners, so a listener set by check_YTS_CA or check_CBS_CA is replaced by
	 * cadel until that check runs again.
	 */
	protected void bindCaViews() {
		((TextView) rootView.findViewById(R.id.TV_O_DETAIL)).setText(O_list);
		((TextView) rootView.findViewById(R.id.TV_FO_DETAIL)).setText(FO_list);
		((TextView) rootView.findViewById(R.id.TV_GO_DETAIL)).setText(GO_list);
		((TextView) rootView.findViewById(R.id.TV_EO_DETAIL)).setText(EO_list);
		((TextView) rootView.findViewById(R.id.TV_CA_DETAIL))
				.setText(caDetailText);
		((TextView) rootView.findViewById(R.id.TV_CA_Information))
				.setText(ACCInfo.getMessage("CA_INFORMATION"));
		((TextView) rootView.findViewById(R.id.tv_caupload_tx))
				.setText(ACCInfo.getMessage("CA_UPLOAD_EXPLANATION"));
		btnCaOrder = (Button) rootView.findViewById(R.id.TV_CAORDER); // 申請
		btnCaUpdate = (Button) rootView.findViewById(R.id.TV_CAUPDATE);
		btnCaDelete = (Button) rootView.findViewById(R.id.TV_CADEL);
		btnCaOpen = (Button) rootView.findViewById(R.id.TV_CAOPEN);

		btnCaChangePwd = (Button) rootView.findViewById(R.id.TV_CA_CHANGE_PWD);
		btnPwChange = (Button) rootView.findViewById(R.id.button_PWCHANGE);
		btnCaUpload = (Button) rootView.findViewById(R.id.TV_CA_UPLOAD);
		btnCaDownload = (Button) rootView.findViewById(R.id.TV_CA_DOWNLOAD);
		btnCaOrder.setOnClickListener(applyCaListener);
		btnCaUpdate.setOnClickListener(updateCaListener);
		btnPwChange.setOnClickListener(pwchange);

		btnCaChangePwd.setOnClickListener(changePwListener);
		btnCaDelete.setOnClickListener(cadel);
		btnCaOpen.setOnClickListener(caopen);
		btnCaUpload.setOnClickListener(caupload);
		btnCaDownload.setOnClickListener(caDownload);

		btnCaUpload.setText(ACCInfo.getMessage("CA_ORDER_UPLOAD"));
		btnCaDownload.setText(ACCInfo.getMessage("CA_ORDER_DOWNLOAD"));

		btnPwChange.setText(ACCInfo.getMessage("CHANGEPW_BTNMSG"));

		// MLS 使用不同的按鈕文字
		if (productId.equals("MLS")) {
			btnCaOrder.setText("申請憑證");
			btnCaUpdate.setText("更新憑證");
		}

		// 依設定顯示變更憑證密碼區塊
		if (accInfo.getBTN_CAPW_STATE())
			rootView.findViewById(R.id.LinearLayout05).setVisibility(View.VISIBLE);

		// Passes through applyCaButtonStates with upload and download false, so all six
		// certificate buttons start disabled until a status reply enables some of them.
		setCaButtonStates(false, false, false, false);// 先不開放申請 等查詢決定後在開放

		accInfo = ACCInfo.getInstance();

		// 先看是否有開通功能
		if (accInfo.getOPENCA()) {
			((LinearLayout) rootView.findViewById(R.id.Layout_CA_OPEN))
					.setVisibility(View.VISIBLE);
		} else {
			((LinearLayout) rootView.findViewById(R.id.Layout_CA_OPEN))
					.setVisibility(View.GONE);// 沒有開通 按鈕不顯示
		}

		updatePwChangeButton(rootView, userInfo);

		if (accInfo.BTN_CAUPLOAD_STATE)
			((LinearLayout) rootView.findViewById(R.id.Layout_CA_UPLOAD))
					.setVisibility(View.VISIBLE);
		if (accInfo.BTN_CADOWNLOAD_STATE)
			((LinearLayout) rootView.findViewById(R.id.Layout_CA_DOWNLOAD))
					.setVisibility(View.VISIBLE);

		// With a stored serial, the status line shows "憑證已過期" when CheckCAOverTime reports expiry.
		// The delete section and certificate password button are enabled when BTN_CADEL_STATE is
		// set or genkey mode is off.
		if (hasCertificate()) {
			if (tvCaState != null) {
				if (DB_Utility.CheckCAOverTime(activity2, productId,
					userInfo.getID())) {
					tvCaState.setText("憑證已過期");
				} else {
					tvCaState.setText("");
				}
			}
			if (accInfo.getBTN_CADEL_STATE() || !accInfo.isGenkeyMode) {
				if (btnCaDelete != null) {
					((LinearLayout) rootView.findViewById(R.id.Layout_CA_DEL))
							.setVisibility(View.VISIBLE);
					btnCaDelete.setEnabled(true);
				}

				if (btnCaChangePwd != null) {
					btnCaChangePwd.setEnabled(true);
				}
			} else {

				((LinearLayout) rootView.findViewById(R.id.Layout_CA_DEL))
						.setVisibility(View.GONE);
			}
		} else {
			if (btnCaChangePwd != null) {
				btnCaChangePwd.setEnabled(false);
			}
			((LinearLayout) rootView.findViewById(R.id.Layout_CA_DEL))
					.setVisibility(View.GONE);
		}

		// Outside genkey mode the apply, update and open sections are removed and the status text
		// is cleared. This step uses tvCaState without a null check, so the layout must contain
		// TV_TWCA_STATE.
		if (!accInfo.isGenkeyMode) {
			((LinearLayout) rootView.findViewById(R.id.Layout_CA_APPLY))
					.setVisibility(View.GONE);
			((LinearLayout) rootView.findViewById(R.id.Layout_CA_UPDATE))
					.setVisibility(View.GONE);
			((LinearLayout) rootView.findViewById(R.id.Layout_CA_OPEN))
					.setVisibility(View.GONE);

			tvCaState.setText("");
		}

		// 期貨帳號變更密碼按鈕
		if (TPParameters.getInstance().getLogin7104() == 1) {
			final List<UserDetailInfo> foAccounts = userInfo.getFCUserList();
			if (foAccounts != null && foAccounts.size() > 0) {
				Button fodopw = (Button) rootView
						.findViewById(R.id.B_FO_DOPW); // 申請
				fodopw.setText(ACCInfo
						.getMessage("FO_DOPW_BTNMSG"));
				fodopw.setVisibility(View.VISIBLE);
				fodopw.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String[] temp = { userInfo.getID(),
								foAccounts.get(0).getBID(),
								foAccounts.get(0).getAC() };
						tpLibAdapter.TLHelper.setTmpValue(temp);

						TPLoginInfo loginInfo = new TPLoginInfo();
						loginInfo.SN = "G:"
								+ accInfo.getTPProdID()
								+ activity2.getString(R.string.app_sn);
						loginInfo.TimeMargin = CommonInfo.margin;
						loginInfo.PhoneModel = PhoneInfo.model;
						loginInfo.PhoneIMEI = PhoneInfo.imei;

						ChangePWD changePwd = new ChangePWD(
								tpLibAdapter.TLHelper, loginInfo, userInfo,
								true);
						changePwd.setFuncID(100104);
						changePwd.setFoChangePWDAccount(foAccounts.get(0)); // 透過此方法告訴cPWDView期貨的帳號
						changePwd.getView();
					}
				});
			}
		}

		// 帳號不可申請憑證時隱藏憑證按鈕
		UserDetailInfo accountInfo = null;
		// certStatus is true only when the first available account has isCAApply equal to "N". In
		// that case the order, update, delete and open buttons are hidden and the status line is
		// cleared.
		boolean certStatus = false;
		accountInfo = userInfo.getAvailableFirstAccount();

		if (accountInfo != null) {
			if (accountInfo.isCAApply != null) {
				certStatus = accountInfo.isCAApply.equals("N") ? true : false;
			}
		}

		if (certStatus) {
			if(tvCaState!=null)
				tvCaState.setText("");
			btnCaOrder.setVisibility(View.GONE);
			btnCaUpdate.setVisibility(View.GONE);
			btnCaDelete.setVisibility(View.GONE);
			btnCaOpen.setVisibility(View.GONE);
		}
	}

	/**
	 * With several users: under MAM_CAP the button is enabled for a CAP user with no accounts,
	 * disabled for a non-main user, and enabled otherwise. With isOnlyShowPersonalInfo and another
	 * user logged in, the button and its label are hidden. A single user always gets it enabled.
	 * Whatever was decided, getLogin7004() of 0 or 4 finally hides the button and label.
	 */
	protected void updatePwChangeButton(View rootView, UserInfo userInfo2) {
		ACCInfo accInfo = ACCInfo.getInstance();
		// 這邊要確認按鈕有沒有要反灰
		if (UserGroup.getInstance().getAllUserList().size() > 1) {
			if(accInfo.getMAM_CAP()){
				 if (accInfo.getTPProdID().equals("CAP") && userInfo2.getAllAccountList().size() == 0){
					 btnPwChange.setEnabled(true);
				} else if (!UserGroup.getInstance().isMainUser(userInfo2)) {
					btnPwChange.setEnabled(false);
				} else {
					btnPwChange.setEnabled(true);
				}
			} else if (accInfo.isOnlyShowPersonalInfo && isOtherUserLoggedIn()) {
				btnPwChange.setVisibility(View.GONE); /************* 修改密碼是否要客人登入時不顯示 *************/
				((TextView) rootView.findViewById(R.id.textView1)).setVisibility(View.GONE);
			} else {
				btnPwChange.setEnabled(true);
			}
		} else {
			btnPwChange.setEnabled(true);
		}
		if(TPParameters.getInstance().getLogin7004() == 0 || TPParameters.getInstance().getLogin7004() == 4){
			btnPwChange.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.textView1)).setVisibility(View.GONE);
		}
	}

	/**
	 * 判斷帳號是否從別人那邊登入進來，判斷User
	 * 
	 * @return 從別人登入進來，回傳true，沒有則false
	 */
	protected Boolean isOtherUserLoggedIn() {
		// get 目前登入的 user
		UserInfo currentLoginUser = UserGroup.getInstance().getUser(0);
		// Compares user 0 of UserGroup with the user shown here. A missing user 0 counts as not
		// logged in from elsewhere.
		if (currentLoginUser != null) {
			if (!currentLoginUser.isEqualTo(userInfo)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 查詢憑證狀態
	 */
	protected void queryCaStatus() {
		// Shows a progress dialog that the reply paths (callback, messageHandler, the CHCACHK
		// error handlers) dismiss.
		function.showProgressDialog();
		tpLibAdapter.TLHelper.setTmpValue(userInfo);
		accInfo = ACCInfo.getInstance();

		if (ACCInfo.getInstance().getTWCAMode()) {
			String certSerial = DB_Utility.getCertSerial(activity2, productId,
					userInfo.getID());
			String cn = DB_Utility.getCN(activity2, productId, userInfo.getID());
			String expirationDate = DB_Utility.getExpirationDate(activity2,
					productId, userInfo.getID());
			// HOS with a stored serial does not contact the server. Order and update are disabled,
			// update is re-enabled when the "<product><id>_CADATE" file loads, delete is enabled,
			// and the progress dialog is closed here.
			if (accInfo.getTPProdID().equals("HOS")
					&& DB_Utility.checkCertSerialExit(activity2,
							productId, userInfo.getID())) {
				btnCaOrder.setEnabled(false);
				btnCaUpdate.setEnabled(false);
				IOUtility.loadFile(activity2,
						productId + userInfo.getID() + "_CADATE", true);
				if (IOUtility.loadFile(activity2,
						productId + userInfo.getID() + "_CADATE", true) != null) {
					btnCaUpdate.setEnabled(true);
				}
				btnCaDelete.setEnabled(true);
				function.dismissProgressDialog();
			} else {
				// Sends TWCACHK with the stored serial, CN and expiration date. The reply arrives
				// in callback.
				tpLibAdapter.caHelper.publishTPCommand(this, TPTelegram
						.TWCACHK(userInfo.getID(), certSerial, cn,
								expirationDate, "G:"
										+ accInfo.getTPProdID()
										+ CommonInfo.getSimpleSN(),
								ACCInfo.getInstance().getPhoneIP(),
								PhoneInfo.imei, CommonInfo.margin, userInfo.getKEY()));
			}
		} else if (ACCInfo.getInstance().getCHTCAGenKey()) {
			// The subclass hooks supply the callback and status listener; a null hook falls back
			// to the default inner classes, whose methods all return false.
			chtCaOrder = new CHCAOrder(tpLibAdapter.caHelper, userInfo,
					caOrderInfo);
			
			if ( getChtCaOrderCallback() != null ) {
				chtCaOrder.setCAOrderCallback(getChtCaOrderCallback());
			} else {
				chtCaOrder.setCAOrderCallback(new ChtCaOrderCallback());
			}
			
			if ( getChtCaOrderStatus() != null ) {
				chtCaOrder.setCaOrderStatus(getChtCaOrderStatus());
			} else {
				chtCaOrder.setCaOrderStatus(new ChtCaOrderStatusListener());
			}
			
			chtCaOrder
					.setCAFlowListener(new CHCAOrder.ICAFlowListener() {

						@Override
						public void onCheckStatus(String state, String msg) {
							caStatusCode = state;

							Message message = new Message();
							TPTelegramData data = new TPTelegramData();
							data.CHT_CODE = state;
							data.CHT_SIMPLE_STATUS = msg;
							message.what = 2;
							message.obj = data;
							messageHandler.sendMessage(message);
						}

						@Override
						public void onRenewSuccess() {
							onViewContentChange();
						}

						@Override
						public void onRegisterSuccess(String cn) {
							onViewContentChange();
						}

						@Override
						public void onErrorMessage(String funcID,
								String errorCode, String msg) {
							// A CHCACHK error only closes the progress dialog; errors from other
							// functions are shown as alerts with the function id and code.
							if (funcID.equals("CHCACHK")) {
								function.dismissProgressDialog();
							} else {
								showSimpleAlertDialog(funcID + "("
										+ errorCode + ")" + msg);
							}

						}

						@Override
						public void onApplySuccess() {
							onViewContentChange();
						}

						@Override
						public void onErrorMessage(String funcID, String errorMsg) {
							if (funcID.equals("CHCACHK")) {
								function.dismissProgressDialog();
							} else {
								showSimpleAlertDialog(errorMsg);
							}

						}

					});
			chtCaOrder.setLogin(false);// false 不登入, true 登入
			chtCaOrder.QueryCA();
		} else {
			// TSS on the old database creates no order object but still sends FSCACHK below. CTY
			// on the old database gets a GCCAOrder that drives the order and update buttons
			// through gcca_state, and returns without sending FSCACHK.
			if (accInfo.getTPProdID().equals("TSS")
					&& !accInfo.getUseNewFSCADB()) {
				// TSS 舊 DB 不建立 FSCAOrder
			} else if (accInfo.getTPProdID().equals("CTY")
					&& !accInfo.getUseNewFSCADB()) {
				gcca = new GCCAOrder(tpLibAdapter.caHelper, userInfo,
						caOrderInfo);
				gcca.setOnStateChangeListener(gcca_state);
				Button[] button = { btnCaOrder, btnCaUpdate };
				boolean[] visible = { false, false };
				gcca.setButtonControll(button, visible);
				return;
			} else {
				// Every other product gets an FSCAOrder with the hooks or default listeners. Its
				// refresh callback rebuilds the page through onViewContentChange.
				fsca = new FSCAOrder(tpLibAdapter.caHelper, this, userInfo, caOrderInfo);

				if ( getFsCaOrderCallback() != null ) {
					fsca.setCAOrderCallback(getFsCaOrderCallback());
				} else {
					fsca.setCAOrderCallback(new FsCaOrderCallBack());
				}
				
				if ( getFsCaOrderStatus() != null ) {
					fsca.setCaOrderStatus(getFsCaOrderStatus());
				} else {
					fsca.setCaOrderStatus(new FsCaOrderStatusListener());
				}
				
				fsca.setRefreshViewCallback(new FSCAOrder.RefreshViewCallback() {
					
					@Override
					public void setRefresh() {
						onViewContentChange();
					}
				});
			}
			// Only uid, CSR, serial, CN and expiration date from the assembled record go into the
			// FSCACHK telegram.
			CaInfo checkCertData = getFSCADB();
			tpLibAdapter.caHelper.publishTPCommand(this, TPTelegram
					.FSCACHK(checkCertData.uid, userInfo.getKEY(), checkCertData.ca_csr,
							checkCertData.ca_serial, checkCertData.ca_cn,
							checkCertData.ca_expiration_date, "G:"
									+ accInfo.getTPProdID()
									+ CommonInfo.getSimpleSN(),
							PhoneInfo.imei, CommonInfo.margin));
		}
	}

	/**
	 * Subclass hook; null makes queryCaStatus install ChtCaOrderStatusListener.
	 */
	protected ICAOrder.OnCaOrderStatus getChtCaOrderStatus() {
		//應付客製化而存在, 其餘公版回傳 null 即可
		return null;
	}

	/**
	 * Subclass hook; null makes queryCaStatus install ChtCaOrderCallback.
	 */
	protected ICAOrder.OnCAOrderCallback getChtCaOrderCallback() {
		//應付客製化而存在, 其餘公版回傳 null 即可
		return null;
	}

	/**
	 * Empty here. It is reached from the SKIS get-CA button, from messageHandler case 4 and from
	 * the confirm button of case 5.
	 */
	protected void startCaOrder() {
		// 應付客製化而存在, 其餘公版直接自行擴寫
	}

	@Override
	protected void onNetworkChanged(NetworkStatus status) {
		// Only status 0 from server "p" triggers a new status query, and only for non-YTS products
		// in genkey mode.
		if (status.serverName.equals("p")) {
			if (status.status == 0) {
				if (!productId.equals("YTS")) {
					if (accInfo.isGenkeyMode)
						messageHandler.sendEmptyMessage(3);
				}
			}
		}
	}

	/**
	 * True when the local database holds a certificate serial for this product and user.
	 */
	protected boolean hasCertificate() {
		return DB_Utility.checkCertSerialExit(activity2, productId,
				userInfo.getID());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		function.dismissProgressDialog();

		// CBS 儲存第一個以外的使用者清單
		if (productId.equals("CBS")) {
			List<UserInfo> accounts = UserGroup.getInstance().getAllUserList();
			if (accounts.size() > 1) {
				UserInfo[] temp = new UserInfo[accounts.size() - 1];
				for (int i = 0; i < temp.length; i++) {
					temp[i] = accounts.get(i + 1);
				}
				TPUtil.saveAccountListToSQLlite(activity2, productId, accInfo.getTPUniqueID(), temp);
			}
		}
	}

	/**
	 * The SN is "G:" plus the product code plus CommonInfo.getSimpleSN(), the same form the query
	 * telegrams use.
	 */
	protected CAOrderInfo createCAOrderInfo() {
		CAOrderInfo addinfo = new CAOrderInfo();
		addinfo.TPProdID = productId;
		addinfo.TPUnique = accInfo.getTPUniqueID();
		addinfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
		addinfo.TimeMargin = CommonInfo.margin;
		addinfo.PhoneModel = PhoneInfo.model;
		addinfo.PhoneIMEI = PhoneInfo.imei;
		return addinfo;
	}

	public void setButtonProperty(Button b) {
		b.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
	}

	/**
	 * 顯示所有帳號
	 */
	private void SetUserList() {
		if (userInfo.getSCUserList() != null
				&& userInfo.getSCUserList().size() >= 1) {
			rootView.findViewById(R.id.TV_O_DETAIL).setVisibility(View.GONE);
			List<UserDetailInfo> accounts = userInfo.getSCUserList();
			LinearLayout parent = (LinearLayout) rootView
					.findViewById(R.id.stock_account_detail);
			for (final UserDetailInfo userDetailInfo : accounts) {
				View v = createAccountRow(userDetailInfo, accInfo.getIsVIPconnect());
				parent.addView(v);
			}

			View hideTextView = rootView.findViewById(R.id.SO_hiden_text);
			if (!accInfo.getTW_GENKEY_ACCOUNT_HIDE()
					&& (accInfo.isTWCA_GENKEY() || accInfo.getAC_SEQUENCE())) {
				if (hideTextView != null)
					hideTextView.setVisibility(View.GONE);
			} else {
				if (hideTextView != null)
					hideTextView.setVisibility(View.VISIBLE);
			}
		} else {
			O_list.append("無相關資料");
			rootView.findViewById(R.id.Layout_Personal_SO).setVisibility(
					View.GONE);
		}

		if (userInfo.getFCUserList() != null
				&& userInfo.getFCUserList().size() >= 1) {
			rootView.findViewById(R.id.TV_FO_DETAIL).setVisibility(View.GONE);
			List<UserDetailInfo> accounts = userInfo.getFCUserList();
			LinearLayout parent = (LinearLayout) rootView
					.findViewById(R.id.fo_account_detail);
			for (UserDetailInfo userDetailInfo : accounts) {
				parent.addView(createAccountRow(userDetailInfo, false));
			}

			View hideTextView = rootView.findViewById(R.id.FO_hiden_text);
			if (!accInfo.getTW_GENKEY_ACCOUNT_HIDE()
					&& (accInfo.isTWCA_GENKEY() || accInfo.getAC_SEQUENCE())) {
				if (hideTextView != null)
					hideTextView.setVisibility(View.GONE);
			} else {
				if (hideTextView != null)
					hideTextView.setVisibility(View.VISIBLE);
			}
		} else {
			FO_list.append("無相關資料");
			rootView.findViewById(R.id.Layout_Personal_FO).setVisibility(
					View.GONE);
		}

		if (userInfo.getGCUserList() != null
				&& userInfo.getGCUserList().size() >= 1) {
			rootView.findViewById(R.id.TV_GO_DETAIL).setVisibility(View.GONE);
			List<UserDetailInfo> accounts = userInfo.getGCUserList();
			LinearLayout parent = (LinearLayout) rootView
					.findViewById(R.id.go_account_detail);
			for (UserDetailInfo userDetailInfo : accounts) {
				parent.addView(createAccountRow(userDetailInfo, false));
			}

			View hideTextView = rootView.findViewById(R.id.GO_hiden_text);
			if (!accInfo.getTW_GENKEY_ACCOUNT_HIDE()
					&& (accInfo.isTWCA_GENKEY() || accInfo.getAC_SEQUENCE())) {
				if (hideTextView != null)
					hideTextView.setVisibility(View.GONE);
			} else {
				if (hideTextView != null)
					hideTextView.setVisibility(View.VISIBLE);
			}
		} else {
			GO_list.append("無相關資料");
			rootView.findViewById(R.id.Layout_Personal_GO).setVisibility(
					View.GONE);
		}

		if (userInfo.getECUserList() != null
				&& userInfo.getECUserList().size() >= 1) {
			rootView.findViewById(R.id.TV_EO_DETAIL).setVisibility(View.GONE);
			List<UserDetailInfo> accounts = userInfo.getECUserList();
			LinearLayout parent = (LinearLayout) rootView
					.findViewById(R.id.eo_account_detail);
			for (UserDetailInfo userDetailInfo : accounts) {
				parent.addView(createAccountRow(userDetailInfo, false));
			}

			View hideTextView = rootView.findViewById(R.id.EO_hiden_text);
			if (!accInfo.getTW_GENKEY_ACCOUNT_HIDE()
					&& (accInfo.isTWCA_GENKEY() || accInfo.getAC_SEQUENCE())) {
				if (hideTextView != null)
					hideTextView.setVisibility(View.GONE);
			} else {
				if (hideTextView != null)
					hideTextView.setVisibility(View.VISIBLE);
			}
		} else {
			EO_list.append("無相關資料");
			rootView.findViewById(R.id.Layout_Personal_EO).setVisibility(
					View.GONE);
		}

		if (userInfo.getICUserList() != null
				&& userInfo.getICUserList().size() >= 1) {
			rootView.findViewById(R.id.TV_IO_DETAIL).setVisibility(View.GONE);
			List<UserDetailInfo> accounts = userInfo.getICUserList();
			LinearLayout parent = (LinearLayout) rootView
					.findViewById(R.id.io_account_detail);
			for (UserDetailInfo userDetailInfo : accounts) {
				parent.addView(createAccountRow(userDetailInfo, false));
			}
		} else {
			IO_list.append("無相關資料");
			rootView.findViewById(R.id.Layout_Personal_IO).setVisibility(
					View.GONE);
		}

		// Type-7 accounts have no placeholder; their section is only made visible when the list is
		// non-empty.
		List<UserDetailInfo> toAccounts = userInfo
				.getAccountsByType(7);
		if (!toAccounts.isEmpty()) {
			rootView.findViewById(R.id.Layout_Personal_TO).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.TV_TO_DETAIL).setVisibility(View.GONE);
			LinearLayout parent = (LinearLayout) rootView
					.findViewById(R.id.to_account_detail);
			for (UserDetailInfo userDetailInfo : toAccounts) {
				parent.addView(createAccountRow(userDetailInfo, false));
			}

			View hideTextView = rootView.findViewById(R.id.TO_hiden_text);
			if (!accInfo.getTW_GENKEY_ACCOUNT_HIDE()
					&& (accInfo.isTWCA_GENKEY() || accInfo.getAC_SEQUENCE())) {
				if (hideTextView != null)
					hideTextView.setVisibility(View.GONE);
			} else {
				if (hideTextView != null)
					hideTextView.setVisibility(View.VISIBLE);
			}
		}

		// TCS 隱藏 GO 與 EO 帳號區塊
		if (productId.equals("TCS")) {
			((LinearLayout) rootView.findViewById(R.id.Layout_Personal_GO))
					.setVisibility(View.GONE);
			((LinearLayout) rootView.findViewById(R.id.Layout_Personal_EO))
					.setVisibility(View.GONE);
		}
	}

	/**
	 * 建立帳號顯示的Row
	 */
	protected View createAccountRow(final UserDetailInfo userDetailInfo,
			boolean isVIPconnect) {
		LayoutInflater mInflater = activity2.getLayoutInflater();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		ViewGroup v = (ViewGroup) mInflater.inflate(
				R.layout.account_detail_row, null);
		final CheckBox hidenCheckBox = new CheckBox(activity2);
		final TextView nameShow = new TextView(activity2);
		if (userDetailInfo.getHiddenStatus().equals("Y")) {
			nameShow.setTextColor(Color.RED);
			hidenCheckBox.setChecked(true);
		} else {
			nameShow.setTextColor(Color.WHITE);
			hidenCheckBox.setChecked(false);
		}

		nameShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		if (isVIPconnect) {
			nameShow.setText(userDetailInfo.getUserShowName(userInfo.getName()) + " (VIP)");
		} else {
			nameShow.setText(userDetailInfo.getUserShowName(userInfo.getName()));
		}

		AccountUtility.setCustomTypeface(activity2, nameShow);

		// Un-hiding is always allowed. Hiding is allowed only while at least two accounts of that
		// type are visible. After a hide, the selected account of that type moves to the first one
		// still visible. A refused hide unchecks the box again and shows the CAN_NOT_HIDDEN alert.
		hidenCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserGroup usersGroup = UserGroup.getInstance();
				if (userDetailInfo.getHiddenStatus().equals("Y")) {
					saveHiddenAccountStatus(false, userDetailInfo.getTYPE(),
							userDetailInfo.getBID(), userDetailInfo.getAC());
					userDetailInfo.setHiddenStatus("N");
					nameShow.setTextColor(Color.WHITE);
				} else {
					if (checkTotalHiddenAccount(userDetailInfo.getTYPE())) {
						saveHiddenAccountStatus(true, userDetailInfo.getTYPE(),
								userDetailInfo.getBID(),
								userDetailInfo.getAC());
						userDetailInfo.setHiddenStatus("Y");
						usersGroup.setAccountSelectedIndex(usersGroup
								.getFirstNotHiddenAccount(userDetailInfo
										.getTYPE()));
						nameShow.setTextColor(Color.RED);
					} else {
						((CheckBox) v).setChecked(false);
						showSimpleAlertDialog(messageProperties.getProperty("CAN_NOT_HIDDEN", "可使用帳號只剩一組,不可再隱藏!"));
					}
				}
				nameShow.postInvalidate();
			}
		});

		// The checkbox is left out exactly when TW_GENKEY_ACCOUNT_HIDE is off and TWCA genkey or
		// AC_SEQUENCE is on, so such rows cannot be hidden.
		if (!accInfo.getTW_GENKEY_ACCOUNT_HIDE()
				&& (accInfo.isTWCA_GENKEY() || accInfo.getAC_SEQUENCE())) {
		} else {
			v.addView(hidenCheckBox);
		}
		v.addView(nameShow, params);
		return v;
	}

	/**
	 * 檢查同一種類別是否還有兩個以上未隱藏的帳號
	 */
	private boolean checkTotalHiddenAccount(String accountType) {
		UserGroup usersGroup = UserGroup.getInstance();
		List<UserDetailInfo> accounts = null;
		if (accountType.equals("S")) {
			accounts = usersGroup.getTotalAccountList(0);
		} else if (accountType.equals("F")) {
			accounts = usersGroup.getTotalAccountList(1);
		} else if (accountType.equals("G")) {
			accounts = usersGroup.getTotalAccountList(2);
		} else if (accountType.equals("E")) {
			accounts = usersGroup.getTotalAccountList(3);
		} else if (accountType.equals("I")) {
			accounts = usersGroup.getTotalAccountList(6);
		}
		int size = accounts.size();
		int count = 0;
		for (int i = 0; i < size; i++) {
			if (accounts.get(i).getHiddenStatus().equals("N"))
				count++;
		}
		return count >= 2 ? true : false;
	}

	/**
	 * 記錄顯示與隱藏的帳號
	 */
	private void saveHiddenAccountStatus(boolean isAdd, String type,
			String branchID, String account) {
		// Entries are stored under "<product><user 0 ID>AccountHidden" as type, branch and account
		// joined, each followed by a comma. Type "S", branch "9A" and account "1234" add
		// "S9A1234,". Removal deletes the first match plus its trailing comma, which is the "+ 1".
		StringBuffer savedValue = new StringBuffer();
		String ID = UserGroup.getInstance().getUser(0).getID();
		byte[] filedata = DB_Utility.getPreference(activity2, productId + ID
				+ "AccountHidden");
		if (true == isAdd) {
			if (filedata != null) {
				savedValue.append(IOUtility.readString(filedata));
			}
			savedValue.append(type).append(branchID).append(account)
				.append(",");
		} else {
			savedValue.append(IOUtility.readString(filedata));
			String tmpValue = type + branchID + account;
			int pos = savedValue.indexOf(tmpValue);
			if (pos > -1) {
				savedValue.delete(pos, pos + tmpValue.length() + 1);
			}
		}
		filedata = IOUtility.readBytes(savedValue.toString());
		DB_Utility.setPreference(activity2, productId + ID
				+ "AccountHidden", filedata);
	}

	/**
	 * Rebuilds the certificate text from the local database: serial, start date and expiration
	 * date, each label on its own line, or the placeholder when no serial is stored.
	 */
	protected void buildCaDetailText() {
		accInfo = ACCInfo.getInstance();

		caDetailText.delete(0, caDetailText.length());
		if (DB_Utility.checkCertSerialExit(activity2, productId,
				userInfo.getID())) {
			caDetailText.append("憑證序號：");
			caDetailText.append(DB_Utility.getCertSerial(activity2,
					productId, userInfo.getID()));
			UserGroup usersGroup = UserGroup.getInstance();
			// Only for CBS, when the shown user is not user 0 and its CACODE differs from the
			// stored serial, the user's CACODE is overwritten with that serial.
			if (!productId.equals("CBS")
					|| (userInfo.getID().equals(usersGroup.getUser(0).getID()))
					|| userInfo
							.getCACODE()
							.equals(CertificateUtility.getCertSerial(
									activity2, productId, userInfo.getID()))) {
			} else {
				userInfo.setCACODE(DB_Utility.getCertSerial(activity2,
						productId, userInfo.getID()));
			}

			caDetailText.append("\n");

			caDetailText.append("憑證起始日：");
			caDetailText.append("\n");
			String cat = FS_DB_Utility.getCATYPE(activity2, productId,	userInfo.getID());
			// Outside genkey mode, this placeholder text is shown instead of a start date.
			// Otherwise the start-date source depends on the stored CA type. Anything other than
			// TWCA or CHCA, including empty, reads the FSCA start date. A null type would throw.
			if (!accInfo.isGenkeyMode) {
				caDetailText.append("無憑證起始日");
			} else if (cat.equals("TWCA")) {
				caDetailText.append(DB_Utility.getTWCAStartDate(activity2,
						productId, userInfo.getID()));
			} else if (cat.equals("CHCA")) {
				caDetailText.append(CHCAOrder.getCHCAStartDate(activity2,
						productId, userInfo.getID()));
			} else {
				String tempFscaStart = DB_Utility.getFSCAStartDate(activity2,
						productId, userInfo.getID());
				
				String fscaStartDate_final = tempFscaStart;

				if ( accInfo.dateShowMode == 1 ) {
					fscaStartDate_final = formatDateTime(tempFscaStart);
				}

				caDetailText.append(fscaStartDate_final);
			}
			caDetailText.append("\n");
			caDetailText.append("憑證到期日：");
			caDetailText.append("\n");
			String fscaEndDate = DB_Utility.getExpirationDate(activity2,productId, userInfo.getID());
			String fscaEndDate_final = fscaEndDate;

			// With dateShowMode 1 the 14-digit expiration value is reformatted by formatDateTime;
			// otherwise it is shown as stored.
			if (accInfo.dateShowMode == 1) {
				fscaEndDate_final = formatDateTime(fscaEndDate);
			}

			caDetailText.append(fscaEndDate_final);
		} else {
			caDetailText.append("無相關資料");
		}
	}
	
	/**
	 * 將 14 碼時間轉成 "1999/12/31 23:59:59" 的格式, dateShowMode 為 1 時使用
	 */
	protected String formatDateTime(String target) {
		StringBuffer tempFormat = new StringBuffer();

		if (target.length() == 14) {
			String formatTarget = target;
			String year = formatTarget.substring(0, 4);
			String month = formatTarget.substring(4, 6);
			String day = formatTarget.substring(6, 8);
			String hour = formatTarget.substring(8, 10);
			String mins = formatTarget.substring(10, 12);
			String sec = formatTarget.substring(12);
			tempFormat.append(year).append("/").append(month).append("/")
					.append(day).append(" ");
			tempFormat.append(hour).append(":").append(mins).append(":")
					.append(sec);
			return tempFormat.toString();
		} else {
			return target;
		}
	}

	/**
	 * Subclass hook; null makes queryCaStatus install FsCaOrderCallBack.
	 */
	protected ICAOrder.OnCAOrderCallback getFsCaOrderCallback() {
		// 應付客製化, 其餘直接 return null
		return null;
	}

	protected ICAOrder.OnCaOrderStatus getFsCaOrderStatus() {
		// 應付客製化, 其餘直接 return null
		return null;
	}

	/**
	 * Subclass hook used by the TWCA apply and update listeners; null installs TwCaOrderCallback.
	 */
	protected ICAOrder.OnCAOrderCallback getTwCaOrderCallback() {
		// 應付客製化, 其餘直接 return null
		return null;
	}

	protected ICAOrder.OnCaOrderStatus getTwCaOrderStatus() {
		// 應付客製化, 其餘直接 return null
		return null;
	}

	/**
	 * 處理後台回覆的結果（電文接收完成）
	 */
	protected void handleCaResponse(TPTelegramData data) {
		boolean hasCA = DB_Utility.checkCertSerialExit(activity2,
				productId, userInfo.getID());
		// 按鈕控制

		if (data.FS_state.equals("-1")) {
			// State -1 enables only the download button.
			applyCaButtonStates(false, false, false, false, false, true);
		} else if (data.CACODE.equals("100") || data.FS_state.equals("0")
				|| data.FS_state.equals("6") || data.FS_state.equals("8")
				|| data.CHT_CODE.equals("100")) {
			// Only ordering is enabled, which first writes "可申請憑證". A stored certificate then
			// replaces that text with "憑證已註銷", and an expired one with "憑證已到期", the last matching
			// check winning.
			setCaButtonStates(false, true, false, false);
			if (hasCertificate()) {
				if (tvCaState != null)
					tvCaState.setText("憑證已註銷");
			}
			if (DB_Utility.CheckCAOverTime(activity2, productId, userInfo.getID())) {
				if (tvCaState != null)
					tvCaState.setText("憑證已到期");
			}
			// States 6 and 8 mark that a password or birthday check is needed. They are kept on
			// fsca only when it was set on the FSCA path of queryCaStatus.
			if (fsca != null && data.FS_state.equals("6")) {
				fsca.NEED_PASS = true;
			} else if (fsca != null && data.FS_state.equals("8")) {
				fsca.NEED_BIRTHDAY_PASS = true;
			}
			if (fsca != null && (data.FS_state.equals("0") || data.FS_state.equals("6")
					|| data.FS_state.equals("8"))) {
				fsca.ca_info.ca_cn = data.FS_CACN;
				fsca.CA_REVOKE = data.FS_REVOKE;
			}
		} else if (data.CACODE.equals("101") || data.FS_state.equals("2")
				|| data.CHT_CODE.equals("101")) {
			// Delete and upload are enabled. Since the first three flags are false,
			// applyCaButtonStates leaves the status text unchanged.
			applyCaButtonStates(false, false, false, true, true, false);
		} else if (data.CACODE.equals("102") || data.FS_state.equals("1")
				|| data.FS_state.equals("7") || data.FS_state.equals("9")
				|| data.CHT_CODE.equals("102")) {
			// Stored serial and CACODE are compared after trimming leading zeros and upper-casing,
			// so "00ab12" matches "AB12". A match or an empty CACODE enables update, delete and
			// upload. A mismatch enables update and delete for CHS, only delete elsewhere. Without
			// a local certificate CHS enables update only and other products nothing.
			if (productId.equals("CHS") && !TextUtils.isEmpty(data.FS_CACN)) {
				fsca.FSCA_CADATE = data.FS_CADATE;
				fsca.FSCACHK_CACN = data.FS_CACN;
				if (hasCA) {
					// 比對本機憑證序號與帳號的 CACODE
					String realCaUserId = TPUtil.trimLeft(
							DB_Utility.getCertSerial(activity2, productId,
									userInfo.getID()), '0').toUpperCase();
					String fsca_caCode = TPUtil.trimLeft(
							userInfo.getCACODE(), '0').toUpperCase();

					if (fsca_caCode.equals(realCaUserId)
							|| fsca_caCode.equals("")) {// 一樣的人
						applyCaButtonStates(false, false, true, true, true, false);
					} else {
						setCaButtonStates(false, false, true, true);
					}
				} else {
					setCaButtonStates(false, false, true, false);
				}
			} else if (hasCA) {
				// 比對本機憑證序號與帳號的 CACODE
				String realCaUserId = TPUtil.trimLeft(
						DB_Utility.getCertSerial(activity2, productId,
								userInfo.getID()), '0').toUpperCase();
				String fsca_caCode = TPUtil	.trimLeft(userInfo.getCACODE(), '0').toUpperCase();
				if (fsca_caCode.equals(realCaUserId)
						|| fsca_caCode.equals("")) {// 一樣的人
					applyCaButtonStates(false, false, true, true, true, false);
				} else {
					setCaButtonStates(false, false, false, true);
				}
			} else {
				setCaButtonStates(false, false, false, false);
			}

			if (fsca != null && data.FS_state.equals("7")) {
				fsca.NEED_PASS = true;
			} else if (fsca != null && data.FS_state.equals("9")) {
				fsca.NEED_BIRTHDAY_PASS = true;
			}
		} else if (data.CACODE.equals("104") || data.FS_state.equals("3")
				|| data.CHT_CODE.equals("103")) {
			// 按鈕狀態不變
		} else if (data.CACODE.equals("105") || data.FS_state.equals("5")
				|| data.CHT_CODE.equals("104")) {
			// Enables the open button, plus delete when a certificate is stored.
			setCaButtonStates(true, false, false, hasCA);
		} else {
			setCaButtonStates(false, false, false, hasCA);
		}
		// 顯示狀態
		if (!TextUtils.isEmpty(data.SHOWMSG)) {
			showSimpleAlertDialog(data.SHOWMSG);
		} else if ( true == showMessageForPage ) {
			if (!TextUtils.isEmpty(data.CHT_CA_MSG)) {
				showSimpleAlertDialog(data.CHT_CA_MSG);
				showMessageForPage = false;
			} else if ( !TextUtils.isEmpty(data.FS_MESSAGE) ) {
				showSimpleAlertDialog(data.FS_MESSAGE);
				showMessageForPage = false;
			}
		}
		// 記錄憑證密碼重設種類
		if (!TextUtils.isEmpty(data.FS_PASSTYPE) && fsca != null) {
			fsca.CA_PASSTYPE = data.FS_PASSTYPE;
		}
		// 顯示憑證狀態
		String cat = DB_Utility.getCATYPE(activity2, productId, userInfo.getID());
		// A CHT simple status replaces the status line unless the CHT code is 100. Without one, a
		// stored CHCA certificate clears the line.
		if (!TextUtils.isEmpty(data.CHT_SIMPLE_STATUS)) {
			if (!data.CHT_CODE.equals("100")) {
				tvCaState.setText(data.CHT_SIMPLE_STATUS);
			}
		} else if (!TextUtils.isEmpty(cat) && cat.equals("CHCA")) {
			tvCaState.setText("");

		}

		if (data.CACODE.equals("100") || data.CACODE.equals("101")
				|| data.CACODE.equals("102")) {
			// 儲存回傳的 CN
			TempCN = data.CAMSG;
		}
		// Records the raw FS_state on fsca. For CHS, state "0" also stores the CN from the reply.
		if (fsca != null) {
			fsca.checkStatus = data.FS_state;

			if (accInfo.getTPProdID().equals("CHS")) {
				if ("0".equals(fsca.checkStatus)) {
					fsca.FSCACHK_CACN = data.FS_CACN;
				}
			}
		}
	}

	/**
	 * Parameters map in order to open, order, update, delete, upload and download. For CHS the
	 * enable calls are posted to the main looper 100 ms later, while the status text below is set
	 * at once. The text follows the first true of the first three flags; if all three are false it
	 * is left as it was.
	 */
	protected void applyCaButtonStates(final boolean isOpenCanApplyNew,
			final boolean isOpen, final boolean isApply, final boolean isUpdate,
			final boolean isCancel, final boolean cnText) {
		// CHS 延遲 100ms 設定按鈕狀態
		if ("CHS".equals(productId)) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					btnCaOpen.setEnabled(isOpenCanApplyNew);
					btnCaOrder.setEnabled(isOpen);
					btnCaUpdate.setEnabled(isApply);
					btnCaDelete.setEnabled(isUpdate);
					btnCaUpload.setEnabled(isCancel);
					btnCaDownload.setEnabled(cnText);
				}
			}, 100);
		} else {
			btnCaOpen.setEnabled(isOpenCanApplyNew);
			btnCaOrder.setEnabled(isOpen);
			btnCaUpdate.setEnabled(isApply);
			btnCaDelete.setEnabled(isUpdate);
			btnCaUpload.setEnabled(isCancel);
			btnCaDownload.setEnabled(cnText);
		}

		if (isOpenCanApplyNew) {
			if (tvCaState != null)
				tvCaState.setText("可開通憑證");
		} else if (isOpen) {
			if (tvCaState != null)
				tvCaState.setText("可申請憑證");
		} else if (isApply) {
			if (tvCaState != null) {
				if (productId.equals("MLS"))
					tvCaState.setText("可更新憑證");
				else
					tvCaState.setText("可展期憑證");
			}
		}
	}

	/**
	 * Short form that always disables upload and download.
	 */
	protected void setCaButtonStates(boolean openState, boolean orderState,
			boolean updateState, boolean delState) {
		applyCaButtonStates(openState, orderState, updateState,
				delState, false, false);
	}

	// 憑證申請
	protected View.OnClickListener applyCaListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// TWCA input mode 4 starts an order at state 0 with start(0). Other modes build one at
			// state 7, pass TempCN as the CN and open its window.
			if (ACCInfo.getInstance().getTWCAMode()) {
				// TWCA 憑證申請
				accInfo = ACCInfo.getInstance();
				if (accInfo.getCA_GENKEY_INPUT_MODE() == 4) {
					TWCAOrder tc = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(
							tpLibAdapter.TLHelper.getCAHelper(), userInfo, caOrderInfo)
							.setInitialState(0);

					if (getTwCaOrderCallback() != null) {
						tc.setCAOrderCallback(getTwCaOrderCallback());
					} else {
						tc.setCAOrderCallback(new TwCaOrderCallback());
					}
					
					if (getTwCaOrderStatus() != null) {
						tc.setCaOrderStatus(getTwCaOrderStatus());
					} else {
						tc.setCaOrderStatus(new TwCaOrderStatusListener());
					}
					
					tc.start(0);
				} else {
					TWCAOrder tca = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(
							tpLibAdapter.TLHelper.getCAHelper(), userInfo, caOrderInfo)
							.setInitialState(7);

					if (getTwCaOrderCallback() != null) {
						tca.setCAOrderCallback(getTwCaOrderCallback());
					} else {
						tca.setCAOrderCallback(new TwCaOrderCallback());
					}
					
					if (getTwCaOrderStatus() != null) {
						tca.setCaOrderStatus(getTwCaOrderStatus());
					} else {
						tca.setCaOrderStatus(new TwCaOrderStatusListener());
					}
					
					tca.cn = TempCN;
					tca.showWindow(null);
				}
			} else if (ACCInfo.getInstance().getCHTCAGenKey()) {
				// CHT 憑證申請
				String message = chtCaOrder.pwMessage;
				if (message != null && !message.equals("")) {
					chtCaOrder.RepeatFlag = true;
					chtCaOrder.checkCAPW(chtCaOrder.pwMessage, "CAApply");
				} else {
					chtCaOrder.CaApply(userInfo.getID(), "");
				}

			} else {
				// Other modes open the apply dialog on fsca, else on gcca, and do nothing when
				// neither exists.
				if (fsca != null) {
					fsca.getDialogView("apply_pkcsca", null, null);
				} else if ( gcca != null ) {
					gcca.getDialogView("apply_pkcsca", null, null);
				}
			}
		}
	};

	// 修改憑證密碼
	protected View.OnClickListener changePwListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LayoutInflater factory = LayoutInflater.from(activity2);
			final View textEntryView = factory.inflate(R.layout.change_pw, null);
			final EditText ET_Old = (EditText) textEntryView
					.findViewById(R.id.ET_Oldpw);
			final EditText ET_New = (EditText) textEntryView
					.findViewById(R.id.ET_Newpw);
			final EditText ET_Comfirm = (EditText) textEntryView
					.findViewById(R.id.ET_Comfirmpw);

			// 判斷是否設定過密碼限制
			accInfo = ACCInfo.getInstance();

			// With PW_KEY_LIMIT all three fields accept digits only.
			if (accInfo.getPW_KEY_LIMIT()) {
				ET_Old.setKeyListener(TPUtil.getNumberKeyListen());
				ET_New.setKeyListener(TPUtil.getNumberKeyListen());
				ET_Comfirm.setKeyListener(TPUtil.getNumberKeyListen());
			}

			new AlertDialog.Builder(activity2)
					.setView(textEntryView)
					.setTitle("變更憑證密碼")
					.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									UserInfo userInfo = UserGroup.getInstance()
											.getMapUserInfo();
									// 將憑證舊密碼從資料庫取出
									accInfo = ACCInfo.getInstance();
									String oldPw = DB_Utility.getPassword(
											activity2, productId, userInfo
													.getID());
									String new_pwd = ET_New.getText()
											.toString().trim();
									String com_pwd = ET_Comfirm.getText()
											.toString().trim();

									// Checks in order: old password matches the database, new
									// differs from old, confirmation matches. Then, with
									// CA_PW_LIMIT, the length must be at least the minimum and,
									// when the maximum is above 0, at most the maximum. A minimum
									// of 6 with maximum 0 rejects 5 characters and accepts 20. A
									// zero bound is shown as an empty string in the message.
									if (!oldPw
											.equals(ET_Old.getText().toString()
													.trim())) {
										showSimpleAlertDialog(ACCInfo
												.getMessage("TWCA_ERR_ORIGIN"));
									} else if (oldPw.equals(new_pwd)) {
										showSimpleAlertDialog(ACCInfo
												.getMessage("TWCA_ERR_COMPARE_ORIGIN"));
									} else if (!new_pwd.equals(com_pwd)) {
										showSimpleAlertDialog(ACCInfo.getMessage("TWCA_ERR_COMPARE"));
									} else {
										if (accInfo.getCA_PW_LIMIT()
												&& (new_pwd.length() < accInfo
														.getCA_PW_LIMIT_MIN() || (accInfo
														.getCA_PW_LIMIT_MAX() > 0 && new_pwd
														.length() > accInfo
														.getCA_PW_LIMIT_MAX()))) {
											String min = accInfo
													.getCA_PW_LIMIT_MIN() == 0 ? ""
													: String.valueOf(accInfo
															.getCA_PW_LIMIT_MIN());
											String max = accInfo
													.getCA_PW_LIMIT_MAX() == 0 ? ""
													: String.valueOf(accInfo
															.getCA_PW_LIMIT_MAX());
											showSimpleAlertDialog(accInfo
													.getMessage("CA_DL_PWD_LIMIT2",
															min, max));
										} else {
											// 密碼修改

											if (changeCaPassword(userInfo,
													oldPw, new_pwd)){
												showSimpleAlertDialog(ACCInfo
														.getMessage("TWCA_CHANGE_SUCCESS"));
											}
											else{
												showSimpleAlertDialog(ACCInfo
														.getMessage("TWCA_CHANGE_FAIL"));
											}
										}
									}
								}
							}).setNegativeButton("取消", null).show();
		}
	};

	// 更新憑證
	protected View.OnClickListener updateCaListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Builds a TWCA order at state 3 with the hooks or defaults and TempCN. The first
			// matching setting picks the step: login password (SUS updates at once, others check
			// "LOGINPW"), login password plus birthday, input mode 3 ("CAPW"), TCS date input,
			// then HNS or isUpdateGenkeyBirthday (mode 2 opens the input dialog), and finally a
			// plain CAupdate.
			if (ACCInfo.getInstance().getTWCAMode()) {
				TWCAOrder tca = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(
						tpLibAdapter.TLHelper.getCAHelper(), userInfo, caOrderInfo).setInitialState(
						3);

				if (getTwCaOrderCallback() != null) {
					tca.setCAOrderCallback(getTwCaOrderCallback());
				} else {
					tca.setCAOrderCallback(new TwCaOrderCallback());
				}
				
				if (getTwCaOrderStatus() != null) {
					tca.setCaOrderStatus(getTwCaOrderStatus());
				} else {
					tca.setCaOrderStatus(new TwCaOrderStatusListener());
				}
								
				tca.cn = TempCN;
				if(accInfo.isTWCA_GENKEY_LOGINPW()){
					if(productId.equals("SUS"))
						tca.CAupdate();
					else	
						tca.CheckCAPW_UPDATE("LOGINPW");
				}else if (accInfo.isTWCA_GENKEY_LOGINPW_BIRTHDAY()) {
					tca.CheckCA_PW_BIRTHDAY_UPDATE();
				} else if (accInfo.getCA_GENKEY_INPUT_MODE() == 3) {
					tca.CheckCAPW_UPDATE("CAPW");
				} else if (productId.equals("TCS")) {
					tca.Check_UPDATE_CA_DATE_INPUT();
				} else if (productId.equals("HNS")
						|| accInfo.isUpdateGenkeyBirthday) {
					if (accInfo.getCA_GENKEY_INPUT_MODE() == 2) {
						tca.Show_CA_Input_Dialog();
					} else {
						tca.CAupdate();
					}
				} else {
					tca.CAupdate();
				}
			} else if (ACCInfo.getInstance().getCHTCAGenKey()) {
				// CHT 憑證更新
				String message = chtCaOrder.pwMessage;
				if (message != null && !message.equals("")) {
					chtCaOrder.checkCAPW(chtCaOrder.pwMessage, "CAUpdate");
				} else {
					chtCaOrder.caUpdate(userInfo.getID(), "");
				}
			} else {
				// FSCA renewal uses fsca when present. CTY on the old database reuses the gcca
				// built by queryCaStatus, and TSS on the old database creates one on demand.
				if (fsca != null) {
					fsca.getDialogView("renew_pkcsca", null, null);
				} else if (accInfo.getTPProdID().equals("CTY") && !accInfo.getUseNewFSCADB()) {
					gcca.getDialogView("renew_pkcsca", null, null);
				} else if (accInfo.getTPProdID().equals("TSS") && !accInfo.getUseNewFSCADB()) {
					if(gcca == null) gcca = new GCCAOrder(tpLibAdapter.caHelper, userInfo, caOrderInfo);
					gcca.getDialogView("renew_pkcsca", null, null);
				}
			}
		}
	};

	// 憑證開通
	private View.OnClickListener caopen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Message 1 sets ShowHtmlPage.MODE to 2 and switches to ACCOUNT_GLIST with "@OPENCA"
			// and "4".
			messageHandler.sendEmptyMessage(1);
		}
	};

	// 修改登入密碼
	private View.OnClickListener pwchange = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Login password change for this page's user with function id 100103. The user ID
			// travels through setTmpValue.
			tpLibAdapter.TLHelper.setTmpValue(userInfo.getID());

			TPLoginInfo loginInfo = new TPLoginInfo();
			loginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
			loginInfo.TimeMargin = CommonInfo.margin;
			loginInfo.PhoneModel = PhoneInfo.model;
			loginInfo.PhoneIMEI = PhoneInfo.imei;

			ChangePWD changePwd = new ChangePWD(tpLibAdapter.TLHelper, loginInfo,
					userInfo, tpLibAdapter.fingerTouchHelper);
			changePwd.setFuncID(100103);
			changePwd.getView();
		}
	};

	private ICACallBack.OnStateChangeListener gcca_state = new ICACallBack.OnStateChangeListener() {

		@Override
		public void onStateChange(View view, int iBtnState_, boolean bVisible) {
			// Forwarded to caStatusUIHandler so GCCAOrder button changes run on that handler's
			// thread. Case 0 reads only obj and arg2, and arg2 is 1 when bVisible is true.
			Message msg = caStatusUIHandler.obtainMessage();
			msg.what = 0;
			msg.arg1 = iBtnState_;
			msg.arg2 = bVisible ? 1 : 0;
			msg.obj = view;
			caStatusUIHandler.sendMessage(msg);
		}

		@Override
		public void onTvCaStateChange(String stateMsg) {
			// Both text events send what 1; the handler ignores the string and rebuilds the whole
			// page.
			caStatusUIHandler.sendMessage(caStatusUIHandler.obtainMessage(1, stateMsg));
		}

		@Override
		public void onCaInfoChange(String caInfo) {
			caStatusUIHandler.sendMessage(caStatusUIHandler.obtainMessage(1, caInfo));
		}
	};

	// 上傳憑證
	private View.OnClickListener caupload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Upload uses fsca, or for TSS on the old database a gcca created on demand. Otherwise
			// nothing happens.
			if (fsca != null) {
				fsca.getDialogView("upload_pkcsca", null, null);
			} else if (accInfo.getTPProdID().equals("TSS") && !accInfo.getUseNewFSCADB()) {
				if(gcca == null)
					gcca = new GCCAOrder(tpLibAdapter.caHelper, userInfo, caOrderInfo);
				gcca.getDialogView("upload_pkcsca", null, null);
			}
		}
	};

	// 下載憑證
	private View.OnClickListener caDownload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// SKIS with W9904 "Y" and no CACODE on the mapped user must first order a certificate
			// through ORDERCA; all other cases download through getOnlineCA.
			if (accInfo.getW9904().equals("Y")
					&& UserGroup.getInstance().getMapUserInfo().getCACODE()
							.equals("")
					&& accInfo.getTPProdID().equals("SKIS")) {
				ORDERCA();
			} else {
				getOnlineCA();
			}
		}
	};

	// 刪除憑證
	private View.OnClickListener cadel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					activity2);

			dialogBuilder
					.setTitle("行動下單憑證刪除")
					.setMessage("請確認是否要刪除此手機上的憑證?")
					.setPositiveButton(
							messageProperties.getProperty("DIALOG_OK"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// When birthdayVerifyRequired is set, a second dialog asks for
									// the birthday, with a date picker button, and passes the
									// trimmed text to deleteCAListener. Otherwise deletion runs
									// with null, which is never compared because the flag is
									// false.
									if (birthdayVerifyRequired) {
										View myinflar = LayoutInflater.from(
												activity2).inflate(
												R.layout.twca_order_check_date,
												null);
										((TextView) myinflar
												.findViewById(R.id.tv_twca_order))
												.setText("請確認您的資訊!");
										ET_BIRTHDAY = (EditText) myinflar
												.findViewById(R.id.et_twca_order_birthday);
										((Button) myinflar
												.findViewById(R.id.btn_date_select))
												.setOnClickListener(listen_date);
										new AlertDialog.Builder(activity2)
												.setTitle("")
												.setView(myinflar)
												.setPositiveButton(
														"確　定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																deleteCAListener(ET_BIRTHDAY
																		.getText()
																		.toString()
																		.trim());
															}
														})
												.setNegativeButton(
														"取　消",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														})
												.show();
									} else {
										deleteCAListener(null);
									}
								}
							})
					.setNegativeButton(
							messageProperties.getProperty("DIALOG_CANCEL"),
							null).show();
		}
	};

	public void setDialog_Showing(boolean bool) {
	}

	/**
	 * The ICACallBack overrides from here to setOnStateChangeListener do nothing, and getCAType
	 * returns null. The page acts only as a telegram receiver through callback, callbackTimeout
	 * and onPublishCommandFail.
	 */
	@Override
	public void QueryCA() {
	}

	@Override
	public ICACallBack.CAType getCAType() {
		return null;
	}

	@Override
	public void getDialogView(String action, Button[] buttons, boolean[] states) {
	}

	@Override
	public void setButtonControll(Button[] buttons, boolean[] states) {
	}

	@Override
	public void setCaInfo(TextView view) {
	}

	@Override
	public void setOnStateChangeListener(ICACallBack.OnStateChangeListener listener) {
	}

	private View.OnClickListener listen_date = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -1);
			// The picker opens at the fixed arguments 1980, 6, 1. A chosen date is stored in
			// mYear, mMonth and mDay and written to the birthday field by updateDisplay.
			DratetoCustomDatePickerDialog dateDialog = new DratetoCustomDatePickerDialog(
					activity2, new DratetoCustomDatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(CustomDatePicker datePicker,
								int year, int monthOfYear, int dayOfMonth) {
							mYear = year;
							mMonth = monthOfYear;
							mDay = dayOfMonth;
							updateDisplay();
						}
					}, 1980, 6, 1);
			dateDialog.show();
		}
	};

	/**
	 * 刪除憑證，連同資料庫的一併刪除
	 * 
	 * @param date 使用者輸入的生日
	 */
	private void deleteCAListener(String date) {
		String stringDisplay = "憑證刪除失敗!!";
		UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();
		// A birthday that does not match exactly shows an error and deletes nothing.
		if (birthdayVerifyRequired && !date.equals(userInfo.getBIRTHDAY())) {
			new AlertDialog.Builder(activity2)
					.setTitle("提示")
					.setMessage("資訊錯誤，將不會刪除憑證!")
					.setNegativeButton("確  認", null)
					.show();
		} else {
			try {
				// The "<product>_<id>_FTIME" file is removed if present and rewritten, encrypted,
				// with the phone time adjusted by the margin. Then the certificate record is
				// deleted and the stored CA password cleared. Any exception skips the rest and
				// leaves the failure text. The finally block always shows the result toast and
				// rebuilds the page.
				String FVALUE_CADAE = accInfo.getTPProdID() + "_"
						+ this.userInfo.getID() + "_FTIME";
				// 若已有 FTIME 檔案則先刪除
				if (IOUtility
						.loadFile(activity2, FVALUE_CADAE, true) != null) {
					IOUtility.deleteFile(activity2, FVALUE_CADAE, true);
				}
				String c = TPUtil.getPhoneDateTime(CommonUtility.getMargin());
				byte[] date_bytes = IOUtility.readBytes(c);
				IOUtility.saveFileWithEncrypt(activity2, FVALUE_CADAE, date_bytes);
				DB_Utility.delSQLFile(activity2, productId, userInfo.getID());
				userInfo.setCAPWD("");
				stringDisplay = "憑證已刪除!!";
			} catch (Exception e) {
			} finally {
				Toast.makeText(activity2, stringDisplay, Toast.LENGTH_LONG)
						.show();
				onViewContentChange();
			}
		}
	}

	/**
	 * Every message first dismisses the progress dialog. Case 1 opens CA activation, 2 applies a
	 * status reply, 3 queries status, 4 and the confirm button of 5 start an order, and 6 shows
	 * the check-code error.
	 */
	protected Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			function.dismissProgressDialog();
			switch (msg.what) {
			case 1:
				ShowHtmlPage.MODE = 2;
				tpLibAdapter.caHelper.changeView("ACCOUNT_GLIST",
						null, null, new String[] { "@OPENCA", "4" });
				break;
			case 2:
				userInfo.setCertStatus(caStatusCode);
				handleCaResponse((TPTelegramData) msg.obj);
				break;
			case 3:
				queryCaStatus();
				break;

			case 4:
				startCaOrder();
				break;
			case 5:
				new AlertDialog.Builder(activity2)
						.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
						.setMessage((String) msg.obj)
						.setPositiveButton(
								ACCInfo.getMessage("CHTCA_ORDER_OK"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										startCaOrder();
									}
								})
						.setNegativeButton(
								ACCInfo.getMessage("CHTCA_ORDER_CANCEL"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
				break;
			case 6:
				TPUtil.ShowCheckCodeErrorDialog(activity2);
			}
		}
	};

	/**
	 * 處理憑證API操作後回傳來的資料
	 */
	@Override
	public void callback(Object telegramData) {
		// Success means both gatewayCode and peterCode are 0. A W9904 reply whose check code
		// differs from ServerCHKCODE clears that code, triggers message 6 and stops here.
		TPTelegramData data = (TPTelegramData) telegramData;
		if (data.gatewayCode == 0 && data.peterCode == 0) {
			function.dismissProgressDialog();

			/*
			 * 如果是變更憑證密碼電文 判斷checkcode是否有誤
			 */
			if (data.funcID.equals("W9904")
					&& !TextUtils.isEmpty(data.checkCode)
					&& !TextUtils.isEmpty(accInfo.ServerCHKCODE)) {
				if (!data.checkCode.equals(accInfo.ServerCHKCODE)) {
					accInfo.ServerCHKCODE = "";// 初始
					messageHandler.sendEmptyMessage(6);
					return;
				}
			}
			// CACODE 優先, 否則使用 FS_CODE
			if (!TextUtils.isEmpty(data.CACODE)) {
				caStatusCode = data.CACODE;
			} else if (!TextUtils.isEmpty(data.FS_CODE)) {
				caStatusCode = data.FS_CODE;
			} 

			// 狀態碼小於 0 時顯示訊息, 否則交給 handler 處理查詢結果
			if (!TextUtils.isEmpty(caStatusCode) && Integer.parseInt(caStatusCode) < 0
					&& !TextUtils.isEmpty(data.CAMSG)) {
				showSimpleAlertDialog(data.CAMSG);
			} else if (data.parse_funcID.contains("CACHK") && !TextUtils.isEmpty(caStatusCode)) {
					Message message = new Message();
					message.what = 2;
					message.obj = data;
					messageHandler.sendMessage(message);
			}
		} else {
			// On a gateway or server error only delete stays enabled, and only when a certificate
			// is stored. A TPLoginAction activity gets the first chance to handle the message; the
			// alert appears only if it returns false or the activity is not one.
			if (DB_Utility.checkCertSerialExit(activity2, productId,
					userInfo.getID())) {
				setCaButtonStates(false, false, false, true);
			} else {
				setCaButtonStates(false, false, false, false);
			}
			function.dismissProgressDialog();

			/* 應付客製化 */
			if (!(activity2 instanceof TPLoginAction)
					|| !((TPLoginAction) activity2).onCaApplyError(data.message, userInfo)) {
				if ( !TextUtils.isEmpty(data.message)) {
					this.showSimpleAlertDialog(data.message);
				}
			}
		}
	}

	/**
	 * 逾時時關閉進度視窗
	 */
	@Override
	public void callbackTimeout(String errorCode, String message) {
		// Timeouts and publish failures only close the progress dialog; button states stay as they
		// were.
		function.dismissProgressDialog();

	}

	@Override
	public void onPublishCommandFail(String errorMessage, String sn,
			int commandId, boolean checkCodeVisibility) {
		function.dismissProgressDialog();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to the activity and reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity2.onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onViewContentChange() {
		buildCaDetailText();
		TPUtil.checkFTIME(activity2, userInfo.getID());
		bindCaViews();
		if (accInfo.isGenkeyMode && !accInfo.getTPProdID().equals("YTS")
				&& !accInfo.getTPProdID().equals("HOS")
				&& !accInfo.getTPProdID().equals("CTY")) {
			messageHandler.sendEmptyMessage(3);
		}
		if (accInfo.getTPProdID().equals("YTS")) {
			check_YTS_CA();
		}
		if (accInfo.getTPProdID().equals("HOS")) {
			check_HOS_CA();
		}
	}

	/**
	 * YTS: 依是否有憑證設定刪除鍵, 並開放申請
	 */
	private void check_YTS_CA() {
		// YTS decides from the local database only. The delete listener here removes the mapped
		// user's record with no birthday step and no FTIME file. The update and open sections are
		// hidden, and ordering is always enabled.
		boolean hasCert = DB_Utility.checkCertSerialExit(activity2,
				productId, userInfo.getID());
		if (hasCert) {
			btnCaDelete.setEnabled(true);
			// 有憑證 前往刪除憑證
			btnCaDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(activity2)
							.setTitle("行動下單憑證刪除")
							.setMessage("請確認是否要刪除此手機上的憑證?")
							.setPositiveButton(
									messageProperties.getProperty("CONFIRM"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											DB_Utility.delSQLFile(activity2, productId,
													UserGroup.getInstance().getMapUserInfo().getID());
											Toast.makeText(activity2, "憑證已刪除!!", Toast.LENGTH_LONG)
													.show();
											onViewContentChange();
										}
									})
							.setNegativeButton(
									messageProperties.getProperty("CANCEL"),
									null).show();
				}
			});
		} else {
			btnCaDelete.setEnabled(false);
		}

		if (rootView.findViewById(R.id.Layout_CA_DEL) != null) {
			rootView.findViewById(R.id.Layout_CA_DEL).setVisibility(View.VISIBLE);
		}

		if (rootView.findViewById(R.id.Layout_CA_UPDATE) != null) {
			rootView.findViewById(R.id.Layout_CA_UPDATE).setVisibility(
					View.GONE);
		}

		if (rootView.findViewById(R.id.Layout_CA_OPEN) != null) {
			rootView.findViewById(R.id.Layout_CA_OPEN).setVisibility(View.GONE);
		}

		btnCaOrder.setEnabled(true); // 申請憑證
	}

	/**
	 * HOS enables delete only with a stored certificate, which also disables ordering. Without
	 * one, genkey mode queries the server. Update is enabled whenever the "<product><id>_CADATE"
	 * file loads.
	 */
	private void check_HOS_CA() {
		boolean hasCert = DB_Utility.checkCertSerialExit(activity2,
				productId, userInfo.getID());
		if (hasCert) {
			btnCaDelete.setEnabled(true);
		} else {
			btnCaDelete.setEnabled(false);
		}

		if (rootView.findViewById(R.id.Layout_CA_DEL) != null) {
			rootView.findViewById(R.id.Layout_CA_DEL).setVisibility(View.VISIBLE);
		}

		if (rootView.findViewById(R.id.Layout_CA_OPEN) != null) {
			rootView.findViewById(R.id.Layout_CA_OPEN).setVisibility(View.GONE);
		}
		
		// 判斷是否有憑證
		if(hasCert ){
			btnCaOrder.setEnabled(false);
		} else {
			if (accInfo.isGenkeyMode)
				messageHandler.sendEmptyMessage(3);
		}
		if (IOUtility.loadFile(activity2, productId + userInfo.getID() + "_CADATE", true) != null) {
			btnCaUpdate.setEnabled(true);
		}
	}

	/**
	 * CBS uses the same local delete listener as YTS, but it queries the server in genkey mode
	 * whether or not a certificate is stored.
	 */
	private void check_CBS_CA() {
		boolean hasCert = DB_Utility.checkCertSerialExit(activity2,productId, userInfo.getID());
		if(hasCert) {
			btnCaDelete.setEnabled(true);
			btnCaDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(activity2)
					.setTitle("行動下單憑證刪除")
					.setMessage("請確認是否要刪除此手機上的憑證?")
					.setPositiveButton(
						messageProperties.getProperty("CONFIRM"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								DB_Utility.delSQLFile(activity2, productId,
								UserGroup.getInstance().getMapUserInfo().getID());
								Toast.makeText(activity2, "憑證已刪除!!", Toast.LENGTH_LONG).show();
								onViewContentChange();
						}
					})
				.setNegativeButton(messageProperties.getProperty("CANCEL"),null).show();
				}
			});
		} else {
			btnCaDelete.setEnabled(false);
		}

		if (rootView.findViewById(R.id.Layout_CA_DEL) != null) {
			rootView.findViewById(R.id.Layout_CA_DEL).setVisibility(View.VISIBLE);
		}
		
		// 判斷是否有憑證
		if(hasCert){
			btnCaOrder.setEnabled(false);
		}
		if (accInfo.isGenkeyMode)
			messageHandler.sendEmptyMessage(3);
		if (IOUtility.loadFile(activity2, productId + userInfo.getID() + "_CADATE", true) != null) {
			btnCaUpdate.setEnabled(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the serializable form is saved; onCreate finds it through its "user" fallback.
		outState.putSerializable("user", userInfo);
	}

	@Override
	public void refreshView() {
		onViewContentChange();
	}

	/**
	 * Loads twcalib, then re-encrypts the stored private key from the old to the new password. The
	 * new key set must load with the new password before the database is updated with its UTF-8
	 * bytes and the new password. Any non-zero result or exception returns false and leaves the
	 * database as it was.
	 */
	protected boolean changeCaPassword(UserInfo userInfo, String oldPW,	String newPW) {
		try {
			twcalib ca = new twcalib();
			if (ca.Load(activity2) == 0 && ca.ChangePIN(
					IOUtility.readString(DB_Utility.getPrivateKey(activity2, productId, userInfo.getID())),
					oldPW, newPW) == 0) {
				String formalRSAKey = ca.getKeySet(); // 在 ChangePIN 後取得密鑰
				if(ca.LoadRSAKey(formalRSAKey, newPW) == 0){
					DB_Utility.changePassword(activity2, productId, userInfo.getID(), 
						formalRSAKey.getBytes("UTF-8"),
						newPW);
					userInfo.setCAPWD("");
					return true;
				}
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	private void getOnlineCA() {
		String ca_dl_forward_w = ACCInfo
				.getMessage("CA_DL_FORWARD_W");
		// GCSC shows a different notice text. SKIS clears TPMessage.CAMODE and downloads at once,
		// and CHS also downloads without a notice. Others download only after the notice dialog is
		// confirmed; it has no cancel button.
		if (accInfo.getTPProdID().equals("GCSC")) {
			ca_dl_forward_w = ACCInfo
					.getMessage("CA_DL_FORWARD_W_GCSC");
		}

		if (accInfo.getTPProdID().equals("SKIS")) {
			tpLibAdapter.getTPMessage().CAMODE = false;
			tpLibAdapter.getTPMessage().getCA(
					tpLibAdapter,
					userInfo.getID(),
					userInfo.getPWD(),
					userInfo.getKEY(),
					accInfo.getTPProdID());
		} else if ( productId.equals("CHS")) {
			// CHS 直接下載, 不顯示注意事項
			tpLibAdapter.getTPMessage().getCA(tpLibAdapter,	userInfo.getID(),userInfo.getPWD(),userInfo.getKEY(),accInfo.getTPProdID());
		} else {
			new AlertDialog.Builder(activity2)
				.setTitle(ACCInfo.getMessage("CA_DL_FORWARD_TITLE"))
				// 下載電子憑證 注意事項
				.setMessage(ca_dl_forward_w)
				.setPositiveButton( ACCInfo.getMessage("OK"), // 確認
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										tpLibAdapter.getTPMessage().getCA(
												tpLibAdapter,
												userInfo.getID(),
												userInfo.getPWD(),
												userInfo.getKEY(),
												accInfo.getTPProdID());
									}
								})
				.show();
		}
	}

	/**
	 * 輸入憑證密碼並申請憑證
	 **/
	private void ORDERCA() {
		// Builds a password prompt for ordering a certificate. On confirm, the mapped user's CA
		// password is set and a W9904 telegram is sent, whose reply comes back through callback.
		LinearLayout rl = new LinearLayout(activity2);
		rl.setOrientation(LinearLayout.HORIZONTAL);

		TextView tv = new TextView(activity2);
		tv.setTextColor(Color.WHITE);

		int contentTextSize = (int) UICalculator.getRatioWidth(activity2, 20);
		UICalculator.getAutoTextSize(tv, ACCInfo
				.getMessage("CA_DIALOG_PW_TITLE"), (int) UICalculator
				.getWidth(activity2), contentTextSize);
		LinearLayout.LayoutParams rr = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rr.leftMargin = 8;
		rr.rightMargin = 8;
		rl.addView(tv, rr);
		final EditText et = new EditText(activity2);
		et.setSingleLine();
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		if (accInfo.isPassMothed())
			et.setTransformationMethod(PasswordTransformationMethod
					.getInstance());// 顯示圓點
		
		if (accInfo.getTPProdID().equals("SKIS")) {
			if (accInfo.getPW_KEY_LIMIT())
				et.setKeyListener(TPUtil.getNumberKeyListen());
		}

		// Field width is 240 on screens wider than 320, 120 on narrower ones, and 160 at exactly
		// 320.
		int width = 160;
		if (UICalculator.getWidth(activity2) > 320) {
			width = 240;
		} else if (UICalculator.getWidth(activity2) < 320) {
			width = 120;
		}
		LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rp.leftMargin = 8;
		rp.rightMargin = 8;
		rl.addView(et, rp);

		new AlertDialog.Builder(activity2).setTitle("申請憑證")
				.setView(rl)
				.setPositiveButton(
						ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								String act = et.getText().toString().trim();
								// Empty input is refused. SKIS requires 6 to 10 characters
								// inclusive, and CA_PW_LIMIT adds its own minimum and maximum
								// check before anything is sent.
								if (act.length() == 0) {
									showSimpleAlertDialog(ACCInfo.getMessage("CA_DL_PWD_W"));
								} else {
									if (accInfo.getTPProdID().equals("SKIS")) {
										if (act.length() < 6 || act.length() > 10) {
												showSimpleAlertDialog(ACCInfo.getMessage("CA_DL_PWD_LIMIT"));
												return;
										}
									}

									if (accInfo.getCA_PW_LIMIT()
											&& (act.length() < accInfo.getCA_PW_LIMIT_MIN() || act	.length() > accInfo.getCA_PW_LIMIT_MAX())) {
										String min = accInfo.getCA_PW_LIMIT_MIN() == 0 ? "": String.valueOf(accInfo	.getCA_PW_LIMIT_MIN());
										String max = accInfo.getCA_PW_LIMIT_MAX() == 0 ? "": String.valueOf(accInfo.getCA_PW_LIMIT_MAX());
										showSimpleAlertDialog(accInfo.getMessage("CA_DL_PWD_LIMIT2",min, max));
										return;
									}
									UserGroup.getInstance().getMapUserInfo().setCAPWD(act);
									String telegram = TPTelegram.getW9904(UserGroup.getInstance().getMapUserInfo(),
											CommonInfo.getSN(),	"G:" + productId, PhoneInfo.imei,
											CommonInfo.margin);
									tpLibAdapter.caHelper.publishTPCommand(PersonalInfo.this,telegram);
								}
							}
						}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
				.show();
	}

	/**
	 * The picker month is zero-based and padded after adding one; day is padded too. monthOfYear 0
	 * and day 5 give "0105" after the four-digit year.
	 */
	private void updateDisplay() {
		String month = (mMonth + 1) < 10 ? "0" + (mMonth + 1) : "" + (mMonth + 1);
		String day = mDay < 10 ? "0" + mDay : "" + mDay;
		String tempDate = new StringBuilder().append(mYear).append(month).append(day).toString();
		ET_BIRTHDAY.setText(tempDate);
	}

	/**
	 * True only when the mapped user has a stored serial, user 0 has a CACODE, and the two match
	 * after trimming leading zeros and upper-casing.
	 */
	private boolean checkCACODE() {
		boolean rightCACODE = false;
		UserInfo userInfo;
		UserGroup usersGroup = UserGroup.getInstance();
		if (CertificateUtility.checkCertSerialExit(activity2, productId,
				usersGroup.getMapUserInfo().getID())) {
			userInfo = usersGroup.getUser(0);
			if (!userInfo.getCACODE().equals("")) {
				String fsca_cn_check = TPUtil.trimLeft(CertificateUtility
						.getCertSerial(activity2, productId,
								usersGroup.getMapUserInfo().getID()), '0')
						.toUpperCase();

				String fsca_caCode = TPUtil
						.trimLeft(userInfo.getCACODE(), '0').toUpperCase();

				if (fsca_caCode.equals(fsca_cn_check))
					rightCACODE = true;
			}
		}
		return rightCACODE;
	}
	
	/**
	 * Default TWCA callback. Each hook returns false, and refreshView rebuilds the page, unlike
	 * the CHT and FSCA defaults whose refreshView does nothing.
	 */
	private class TwCaOrderCallback implements ICAOrder.OnCAOrderCallback {

		@Override
		public boolean onCancel(Status status) {
			return false;
		}

		@Override
		public boolean onValidateInputFailed(Status status) {
			return false;
		}

		@Override
		public boolean onFailed(Status status, String errorMessage) {
			return false;
		}

		@Override
		public boolean onHandlerCheckCaCallback(TPTelegramData telegramData, ICAOrder orderInterface) {
			return false; //執行父類 code
		}

		@Override
		public void refreshView() {
			onViewContentChange();
		}
	}
	
	private class TwCaOrderStatusListener implements ICAOrder.OnCaOrderStatus {

		@Override
		public boolean onState(Status currentStatus, Object result, Bundle bundle) {
			return false; // 執行父類程式碼
		}
		
	}
	
	private class ChtCaOrderCallback implements ICAOrder.OnCAOrderCallback {

		@Override
		public boolean onCancel(Status status) {
			return false;
		}

		@Override
		public boolean onValidateInputFailed(Status status) {
			return false;
		}

		@Override
		public boolean onFailed(Status status, String errorMessage) {
			return false;
		}

		@Override
		public boolean onHandlerCheckCaCallback(TPTelegramData telegramData, ICAOrder orderInterface) {
			return false; //執行父類 code
		}

		@Override
		public void refreshView() {

		}
		
	}
	
	private class ChtCaOrderStatusListener implements ICAOrder.OnCaOrderStatus {

		@Override
		public boolean onState(Status currentStatus, Object result, Bundle bundle) {
			return false; // 執行父類程式碼
		}
		
	}
	
	private class FsCaOrderCallBack implements ICAOrder.OnCAOrderCallback {

		@Override
		public boolean onCancel(Status status) {
			return false;
		}

		@Override
		public boolean onValidateInputFailed(Status status) {
			return false;
		}

		@Override
		public boolean onFailed(Status status, String errorMessage) {
			return false;
		}

		@Override
		public boolean onHandlerCheckCaCallback(TPTelegramData telegramData,
				ICAOrder orderInterface) {
			return false; //執行父類 code
		}

		@Override
		public void refreshView() {

		}
		
	}
	
	private class FsCaOrderStatusListener implements ICAOrder.OnCaOrderStatus {

		@Override
		public boolean onState(Status currentStatus, Object result,
				Bundle bundle) {
			return false; // 執行父類程式碼
		}
		
	}
	
	/**
	 * Runs on the UI thread so it can be called from callback and the CA flow listeners.
	 */
	protected void showSimpleAlertDialog(final String message) {
		activity2.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtility.showSimpleAlertDialog(activity2, message).show();
			}
		});
	}

	/**
	 * Collects every stored certificate field from FS_DB_Utility, the expiration date coming from
	 * DB_Utility. For TSS on the old database the CN and serial are replaced by the values from
	 * CertificateUtility.
	 */
	private CaInfo getFSCADB() {
		CaInfo checkCertData = new CaInfo();
		checkCertData.init();
		checkCertData.pid = productId;
		checkCertData.uid = userInfo.getID();
		checkCertData.ca_cn = FS_DB_Utility.getCN(activity2, productId,	userInfo.getID());
		checkCertData.ca_passwd = FS_DB_Utility.getPassword(activity2, productId, userInfo.getID());
		checkCertData.ca_expiration_date = DB_Utility.getExpirationDate(activity2, productId, userInfo.getID());
		checkCertData.ca_serial = FS_DB_Utility.getSerial(activity2, productId, userInfo.getID());
		checkCertData.ca_private_key = FS_DB_Utility.getPrivateKey(activity2, productId, userInfo.getID());
		checkCertData.ca_csr = FS_DB_Utility.getCSR(activity2, productId,userInfo.getID());
		checkCertData.ca_rsa_key = FS_DB_Utility.getRSAKey(activity2, productId, userInfo.getID());
		checkCertData.ca_cert = FS_DB_Utility.getFSCert(activity2, productId, userInfo.getID());
		checkCertData.ca_ou = FS_DB_Utility.getFSOU(activity2, productId, userInfo.getID());
		checkCertData.ca_pfx = FS_DB_Utility.getPFX(activity2, productId, userInfo.getID());
		checkCertData.ca_type = FS_DB_Utility.getCATYPE(activity2, productId, userInfo.getID());
		checkCertData.ca_status = FS_DB_Utility.getSTATUS(activity2, productId, userInfo.getID());

		if (accInfo.getTPProdID().equals("TSS") && !accInfo.getUseNewFSCADB()) {
			new CertificateUtility();
			checkCertData.ca_cn = CertificateUtility.getCN(activity2, productId,userInfo.getID());
			checkCertData.ca_serial = CertificateUtility.getCertSerial(activity2, productId, userInfo.getID());
		}
		return checkCertData;
	}
}
