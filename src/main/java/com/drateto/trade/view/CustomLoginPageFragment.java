/*
 * Abstract login screen that subclasses finish by supplying the password field and input clearing.
 * onCreateView calls loadLoginState, which reloads the saved ID, the show and save password flags
 * and the fingerprint setting. onViewCreated then builds the fingerprint dialog, and onStart
 * chooses between the mobile-auth login, resuming after a declaration, or a fingerprint prompt.
 * sendLoginTelegram sends the typed credentials, and results come back as Messages to
 * messageHandler. On INTO_MAINMENU, messageHandler handles widget, URL or alert launches, then
 * declaration, HTML and one-time notices, then fingerprint enrollment, before entering the menu.
 * The input fields, the waitingDeclaration flag and the fingerprint helper are shared across these
 * stages.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.loginflow.MobileAuth;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.IFingerTouchListener;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginCallbackData;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.model.PluginProxy;
import com.drateto.trade.setup.FingerprintUtility;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ILoginFlowCallback;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.SimpleSideDrawer;
import com.drateto.widget.utility.DialogUtility;

public abstract class CustomLoginPageFragment extends BaseFragment implements PluginProxy,TPLibAdapter.ITPFunction {
	/**
	 * ARRAY, BUNDLE and MESSAGE are the arg1 tags MyDratetoLoginCallback sets to say what kind of
	 * object msg.obj holds. Handler case 4 switches on these same values.
	 */
	private static final int ARRAY = 0;
	private static final int BUNDLE = 1;
	private static final int MESSAGE = 2;
	/**
	 * msg.what codes handled only by messageHandler: LOGIN_FAILED is set by the login result
	 * notification, CLEAR_PASSWORD is queued right after a telegram is sent, and INTO_MAINMENU
	 * follows a finished login flow or a case 4 message.
	 */
	public static final int INTO_MAINMENU = 61594;
	public static final int LOGIN_FAILED = 61593;
	public static final int CLEAR_PASSWORD = 61595;
	protected ACCInfo accInfo;
	protected String bid;
	protected FinanceDatabase financeDatabase;
	protected IFingerTouchHelper fingerTouchHelper;
	protected Dialog fingerDialog;
	protected boolean fingerSupported;
	protected TextView fingerTextView;

	/**
	 * Reads agree_<prodID>_MapTable.txt, splits it on CRLF and skips lines starting with '#'. For
	 * each line with at least three ';' fields, the second field forms a key
	 * agree_<prodID>_<TPProdID>_<field>. The method returns true at the first key whose stored
	 * value is not "1", for example "x;rule1;y" with nothing saved. A missing file gives false.
	 */
	private boolean checkDeclarationShow(){
		String prefix = "agree_"+ CommonInfo.prodID+"_";
		boolean show = false;
		byte[] data = CommonUtility.loadFile(activity, prefix+"MapTable.txt");
		if(data != null){
			String content = CommonUtility.readString(data);
			String[] line = content.split("\r\n");
			for(int idx=0; idx<line.length; idx++){
				if(line[idx].startsWith("#") == false){
					String[] cols = line[idx].split(";");
					if(cols.length >= 3){
						String key  = prefix + ACCInfo.getInstance().getTPProdID() + "_" + cols[1];
						String saveData = DBUtility.loadData(activity, key);;
						if(saveData == null || saveData.equals("1") == false){
							show = true;
							break;
						}
					}					
				}
			}
		}
		return show;
	}
	
	/**
	 * Returns the configured login HTML page only when it is non-empty, otherwise null, so callers
	 * need a single isEmpty check.
	 */
	private String checkHtmlPage(){
		if(!TextUtils.isEmpty(TradeImpl.accInfo.LoginHTML())) {
			return TradeImpl.accInfo.LoginHTML();
		}
		return null;
	}
	
	/**
	 * The custom bar view must contain a TextView tagged "Text"; its size is set in pixels scaled
	 * from a base width of 22.
	 */
	private void setTopBarStyle(View actionbarView){
		Context context = actionbarView.getContext();		
					
		TextView text = (TextView)actionbarView.findViewWithTag("Text");
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 22));
	}

	protected String historyUid;
	protected String inputUid;
	protected String showUid;
	protected String inputPassword;
	protected String telegramParam;

	/**
	 * One-shot flag: MyTextWatcher skips the very next change and resets it, so code can set text
	 * without triggering the format check.
	 */
	protected boolean ignoreTextChange;
	protected boolean showPassword; // 是否顯示密碼
	protected boolean keepPassword; // 是否記住密碼
	protected boolean keepUserAccount; // 是否記住使用者帳號
	View rootView;
	protected TPLogin tpLogin;
	/**
	 * While true, openAction ignores requests. It is set from the activity in onActivityCreated
	 * and cleared by showErrorDialog and by the login result notification.
	 */
	protected boolean waitingDeclaration;
	protected boolean fingerTouchEnabled = false;
	/**
	 * Reaching 3 closes the fingerprint dialog; onFingerCancel jumps straight to 3 so a cancel
	 * ends the session the same way as exhausted retries.
	 */
	protected int fingerFailCount = 0;
	
	protected void loadFingerTouchSetting() {
		fingerTouchEnabled =  ACCInfo.getInstance().getFINGER_TOUCH();
	}

	/**
	 * Account login types key fingerprint data as "bid-uid", other types by uid alone. The key is
	 * encrypted before asking the database whether that entry is marked used for this TP product.
	 */
	protected boolean checkFingerTouchUsed(){
		boolean isAccountLogin = this.isAccountLoginType();
		FinanceDatabase finniceDatabase = getFinanceDatabase();
		String key = inputUid;
		if(isAccountLogin){
			key = bid + "-" + inputUid;
		}
		String encryptedKey = CryptUtil.encryptString(key);
		return finniceDatabase.isTouchDataForUsed(encryptedKey, accInfo.getTPProdID());				
	}
	
	/**
	 * The dialog is not cancelable, so its single button is the only way out. That button stops
	 * identification and sets the cancel flag, which onStart checks so it does not prompt again.
	 */
	protected Dialog createFingerDialog(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(String.format("將指紋辨識用於「%s」", accInfo.getProductName()));
		builder.setCancelable(false);
		
		fingerTextView = new TextView(context);
		fingerTextView.setText("請進行指紋辨識");
		fingerTextView.setGravity(Gravity.CENTER);
		fingerTextView.setTextColor(Color.WHITE);
		fingerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		builder.setView(fingerTextView);
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fingerTouchHelper.setFingerPrintIdentify(false);
				fingerTouchHelper.cancel();
				fingerTouchHelper.setCancelFingerTouch(true);				
			}
		});
		
		AlertDialog dialog = builder.create();
		// setOnShowListener exists from API 8 on. On each show it restores the prompt text, which
		// onFingerFail overwrites with the retry message.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					fingerTextView.setText("請進行指紋辨識");					
				}
			});
		}		
		return dialog;
	}
	
	/**
	 * Finishes the activity, then ends the whole process with System.exit.
	 */
	protected void exitApp(){
		activity.finish();		
		System.exit(0);		
	}
	
	protected void onFingerCancel(){
		fingerFailCount = 3;
		fingerDialog.dismiss();
		fingerTouchHelper.cancel();
	}
	
	/**
	 * The first and second failures restart identify; the third (count 3) dismisses the dialog and
	 * cancels the helper instead.
	 */
	protected void onFingerFail(){
		fingerFailCount ++;
		fingerTextView.setText("辨識失敗，請重新辨識");
		if(fingerFailCount >= 3){
			fingerDialog.dismiss();
			fingerTouchHelper.cancel();
		}else{		
			if(fingerTouchHelper != null)fingerTouchHelper.identify();
		}	
	}
	
	/**
	 * Builds the same encrypted key as checkFingerTouchUsed and fetches the stored code. It
	 * decrypts that code into the subclass's password field, then calls onAfterFingerFill, for
	 * example so a subclass can submit.
	 */
	protected void onFingerSuccess(){
		FinanceDatabase finniceDatabase = this.getFinanceDatabase();
		String key = this.inputUid;
		if(this.isAccountLoginType())key = bid + "-" + inputUid;
		String newKey = CryptUtil.encryptString(key);
		String code = finniceDatabase.getTouchDataForCode(newKey, ACCInfo.getInstance().getTPProdID());
		String pwd = CryptUtil.decryptString(code);
		EditText passwdEditText = this.getPasswordEditText();
		if(passwdEditText != null)passwdEditText.setText(pwd);
		fingerDialog.dismiss();
		onAfterFingerFill();
	}

	/**
	 * Subclasses return the password field that fingerprint success fills; null skips the fill but
	 * still dismisses the dialog.
	 */
	protected abstract EditText getPasswordEditText();
	
	protected void onAfterFingerFill(){
	}
	
	
	/**
	 * Lazily fetches the finance database helper once and caches it for all later fingerprint
	 * lookups.
	 */
	protected FinanceDatabase getFinanceDatabase(){
		if(financeDatabase == null){
			financeDatabase = (FinanceDatabase)SQLiteHelperFactory.getSQLiteHelper(activity, SQLiteHelperFactory.Database.FinanceDatabase);
		}
		return financeDatabase;
	}
	
	
	/**
	 * With hideID the displayed ID is the masked form from TPUtil; otherwise it is the raw input.
	 */
	protected void updateShowUid(boolean hideID) {
		if (hideID) {
			showUid = TPUtil.getShowPersonalUID(inputUid);
		} else {
			showUid = inputUid;
		}

	}

	/**
	 * fingerSupported is true only when a helper exists, reports support and has a registered
	 * finger; any exception counts as unsupported. This relies on loadLoginState, run earlier in
	 * onCreateView, to set fingerTouchHelper. The dialog is created once and reused.
	 */
	protected void initFingerTouch(View v, Bundle savedInstanceState) {
		try{
			fingerSupported = false;
			if(fingerTouchHelper != null && fingerTouchHelper.isSupport() && fingerTouchHelper.hasRegisteredFinger()) {
				fingerSupported = true;
			}
		}catch(Exception ex){
			fingerSupported = false;
		}
		if(this.fingerSupported){
			if(fingerDialog == null){
				fingerDialog = createFingerDialog(activity);
			}			
		}
	}
	/**
	 * Login types 5, 6 and 8 count as account logins, which changes both the fingerprint key
	 * format and ID validation.
	 */
	protected boolean isAccountLoginType(){
		boolean isAccountLogin = false;
		if(accInfo.getLoginType() == 8 || accInfo.getLoginType() == 5 || accInfo.getLoginType() == 6)isAccountLogin = true;
		return isAccountLogin;
	}
	
	protected void onViewReady(View v) {
	}

	/**
	 * Rebuilds every input field from storage, so values typed earlier are replaced by saved ones.
	 */
	protected void loadLoginState() {
		accInfo = ACCInfo.getInstance();
		// The last-login ID file is read with encryption on or off according to the R.bool.encrypt
		// resource.
		byte[] uidData = IOUtility.loadFile(getActivity(), accInfo.getTPProdID() + "_lastlogin", getActivity().getResources().getBoolean(R.bool.encrypt));
		byte[] passwordShowData = TPUtil.loadDataFromSQLlite(getActivity(), accInfo.getTPProdID() + "_showPassword");

		// A saved ID means "remember account" was on; with none, every ID field is reset to "".
		if (uidData != null) {
			boolean hideID = accInfo.getHIDEID();
			historyUid = inputUid = IOUtility.readString(uidData);
			updateShowUid(hideID);
			keepUserAccount = true;
		} else {
			inputUid = "";
			historyUid = "";
			keepUserAccount = false;
			showUid = "";
		}

		if(passwordShowData != null){
			String temp = IOUtility.readString(passwordShowData);
			// showPassword is true only for a stored "1", compared ignoring case.
			showPassword = !TextUtils.isEmpty(temp) && temp.equalsIgnoreCase("1")?true:false;
		}else{
			showPassword = false;
		}
		keepPassword = false;
		inputPassword = "";
		// A saved password is loaded only when saving is allowed and an ID exists, because its
		// file name includes the ID.
		if (accInfo.isSAVEPW()){
			if(TextUtils.isEmpty(inputUid) == false){
				byte[] saved = IOUtility.loadFile(getActivity(),accInfo.getTPProdID() + "_"+inputUid+"_loginpw", true);
				if(saved != null && saved.length > 0){
					keepPassword = true;
					inputPassword = IOUtility.readString(saved);
				}
			}
		}

		loadFingerTouchSetting();
		// The fingerprint listener is hooked only when the setting is on and no session is logged
		// in; otherwise fingerTouchHelper keeps its old value.
		if(fingerTouchEnabled == true) {
			if(!TradeImpl.login.isLogin()){
				fingerTouchHelper = TPLibAdapter.getInstance(activity).fingerTouchHelper;
				fingerTouchHelper.FingerprintInit(this.getActivity());
				fingerTouchHelper.setFingerTouchListener(fingerTouchListener);
			}
		}
	}

	protected void onPostLogin(){
		
	}

	/**
	 * Ends any pending declaration wait, so openAction works again after an error.
	 */
	protected void showErrorDialog(String result) {
		function.dismissProgressDialog();
		DialogUtility.showSimpleAlertDialog(getActivity(), result).show();
		waitingDeclaration = false;
	}

	public abstract void clearInputData();
	

	public View getActionbarView(LayoutInflater inflater, ViewGroup container){
		return null;
	}
	
	private boolean isShowActionbar = true;
	
	/**
	 * Hook for subclasses: returning true stops doAlertAction for a notification launch.
	 */
	protected boolean interceptAlert(Bundle b){
		return false;
	}

	@Override
	public void doDratetoLogin() {
		((IFunction) activity).doDratetoLogin(activity, new MyDratetoLoginCallback());
	}

	/**
	 * A non-account ID is valid at 8, 9 or 10 characters, so "A123456789" passes and a 7-character
	 * ID fails. Account login types accept any input, including empty.
	 */
	protected boolean isInputUidValid() {
		boolean isAccountLogin = isAccountLoginType();
		boolean right10Length = !TextUtils.isEmpty(this.inputUid) && (this.inputUid.length() == 10 || this.inputUid.length() == 9);
		boolean right8Length = !TextUtils.isEmpty(this.inputUid) && this.inputUid.length() == 8;
		boolean valid = right10Length || isAccountLogin || right8Length;
		return valid;
	}

	@Override
	public void intoMenu() {
		((IFunction) activity).intoMenu(activity);
	}
	
	/**
	 * Runs after a successful login when the FingerTouch preference exists and the device has a
	 * registered finger; otherwise it goes straight to intoMenu. It derives two keys from
	 * "bid-account" or the personal ID: v, encrypted with AES, and key, encrypted with CryptUtil.
	 * If either has stored touch data, a v entry whose code differs from the current encrypted
	 * password is deleted. A key entry is rewritten when it is empty or differs, and its status
	 * "1" is kept if either entry was used.
	 */
	private void startIntoMenu(){
		byte[] finger = DB_Utility.getPreference(activity,"FingerTouch");
	      	if(finger!= null && FingerprintUtility.isSupport && FingerprintUtility.hasRegisteredFinger()){
	      		FinanceDatabase finniceDatabase = (FinanceDatabase)SQLiteHelperFactory.getSQLiteHelper(activity, SQLiteHelperFactory.Database.FinanceDatabase);
	      		boolean isFingerTouchUsed = false;
	      		String v = "";
	      		String key = "";
	      		if(TradeImpl.account.isAccountLogin()){
		  			 v = TradeImpl.other.encryptByAES(TradeImpl.account.getKeyInBID()+"-"+TradeImpl.account.getKeyInAC());	  					
		  			 key = CryptUtil.encryptString(TradeImpl.account.getKeyInBID()+"-"+TradeImpl.account.getKeyInAC());
		  		}else{
		  			v = TradeImpl.other.encryptByAES(TradeImpl.account.getPersonalID());
		  			key = CryptUtil.encryptString(TradeImpl.account.getPersonalID());			  			
		  		}
	      		if(finniceDatabase.isTouchDataExist(v, CommonInfo.prodID) || finniceDatabase.isTouchDataExist(key, CommonInfo.prodID)){
	      			if(finniceDatabase.isTouchDataForUsed(v, CommonInfo.prodID) || finniceDatabase.isTouchDataForUsed(key, CommonInfo.prodID)){
	      				isFingerTouchUsed = true;
	      			}		  			 
	      			String pwd = CryptUtil.encryptString(TradeImpl.account.getPWD());
	      			String tempPwd = finniceDatabase.getTouchDataForCode(key, CommonInfo.prodID);			  			
	  				String tvpwd = finniceDatabase.getTouchDataForCode(v, CommonInfo.prodID);	  				
	  				if(!pwd.equals(tvpwd)){
	  					finniceDatabase.deleteTouchData(v, CommonInfo.prodID);
	  				}
	  				if(TextUtils.isEmpty(tempPwd) || (pwd.equals(tempPwd) == false)){
	  					String status = "0";
		  				if(isFingerTouchUsed){
		  					status = "1";
		  				 }
	  					finniceDatabase.addTouchData(key, pwd, CommonInfo.prodID, status);
	  				}
				}
				// A used fingerprint goes straight in. It also goes straight in when the
				// FINGER_TOUCH_SHOW preference is false and both entries exist. Otherwise it sends
				// the FingerTouch event with Back false.
				if(isFingerTouchUsed){
					  intoMenu();
			      }else{
	      		boolean show = TradeUtility.getSharedPreferences(activity).getBoolean(
	  				  SharePreferenceKey.FINGER_TOUCH_SHOW, true);  				
	  			if (show == false && finniceDatabase.isTouchDataExist(v, CommonInfo.prodID)
	  					&& finniceDatabase.isTouchDataExist(key, CommonInfo.prodID)) {
	  				intoMenu();
	  		 	} else {
	  		 		Bundle gotoData = new Bundle();
	  		 		gotoData.putString("FunctionType", "EventManager");
	  		 	    gotoData.putString("FunctionEvent", "FingerTouch");
	  		 	    Bundle data = new Bundle();
	  		 	    data.putBoolean("Back", false);
	  		 	    gotoData.putBundle("Config",data);
	  		 	    function.doFunctionEvent(gotoData);
	  		 	}  			 
			  }
	      	}else{
	      		intoMenu();
	      	}
	}

	/**
	 * Applies the action bar visibility chosen in onCreateView. A pending declaration shows the
	 * progress dialog at once and blocks openAction.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(isShowActionbar){
			this.getActionBarCompat().show();
		}else{
			this.getActionBarCompat().hide();
		}

		waitingDeclaration = ((IFunction)activity).isWaitForDeclaration();
		if(((IFunction)activity).isWaitForDeclaration()){
			function.showProgressDialogImmediately();
		}		
	}

	/**
	 * Registers this fragment as the adapter's TP function and takes its shared tpLogin, which
	 * sendLoginTelegram uses as the notification target.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		TPLibAdapter.getInstance(activity).setTPFunction(this);
		tpLogin = TPLibAdapter.getInstance(activity).tpLogin;

	}

	/**
	 * The keys read here match those written in onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			inputPassword = savedInstanceState.getString("userKeyInPWD", "");
			inputUid = savedInstanceState.getString("userKeyInUID", "");
			showUid = savedInstanceState.getString("userShowUID", "");
			historyUid = savedInstanceState.getString("historyUid", "");
			keepUserAccount = savedInstanceState.getBoolean("keepUserAccount");
			showPassword = savedInstanceState.getBoolean("showUserPassword");
			keepPassword = savedInstanceState.getBoolean("keepUserPassword");
		}
	}

	/**
	 * A non-null view from getActionbarView becomes the custom action bar with no home, title or
	 * background; otherwise the bar is hidden. loadLoginState runs last, after the base view
	 * exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		View v = this.getActionbarView(inflater, container);
		if(v != null){
			ActionBar actionBar = this.getActionBarCompat();
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.show();
			isShowActionbar = true;
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setBackgroundDrawable(null);
			actionBar.setDisplayShowTitleEnabled(false);
			
			setTopBarStyle(v);
			actionBar.setCustomView(v);	
		}else{
			this.getActionBarCompat().hide();
			isShowActionbar = false;
		}
		
		this.loadLoginState();
		return rootView;
	}

	/**
	 * Back closes the side drawer if it is open, otherwise it asks to exit; either way the key is
	 * consumed. Other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(((SimpleSideDrawer)function.getSimpleSideDrawer()).isLeftSideOpened()){
				((SimpleSideDrawer)function.getSimpleSideDrawer()).closeLeftSide();
			}else{
				DialogUtility.showOneButtonAlertDialog(
					activity,
					-999,
					messageProperties.getProperty("MSG_NOTIFICATION"),
					messageProperties.getProperty("THANK_USE_SYSTEM"),
					messageProperties.getProperty("EXIT_PROGRAM"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitApp();								
						}
					}, false).show();
			}					
			return true;
		}
		return false;		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("userShowUID", showUid);		
		savedInstanceState.putString("userKeyInUID", inputUid);
		savedInstanceState.putString("userKeyInPWD", inputPassword);
		savedInstanceState.putString("historyUid", historyUid);
		savedInstanceState.putBoolean("keepUserAccount", keepUserAccount);
		savedInstanceState.putBoolean("showUserPassword", showPassword);
		savedInstanceState.putBoolean("keepUserPassword", keepPassword);
	}

	

	/**
	 * The first mobile authorization with a known phone starts the login flow, and the flag is
	 * cleared so it runs once. A pending declaration resumes into the menu. Otherwise the
	 * fingerprint prompt needs all of these: the setting is on, the device is supported, the ID is
	 * valid, the data is marked used, and the helper is neither cancelled nor already identifying.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (((IFunction) activity).isFirstMobileAuthorize() && MobileAuth.getUniquePhone().length() > 0) {
			((IFunction) activity).setFirstMobileAuthorize(false);
			doDratetoLogin();
		}else if(((IFunction)activity).isWaitForDeclaration()){
			((IFunction)activity).setWaitForDeclaration(false);
			intoMenu();
		} else {			
			if(fingerTouchEnabled && fingerSupported == true){
				if(isInputUidValid() == false)return;
				boolean isFingerTouchUsed = checkFingerTouchUsed();
				if(isFingerTouchUsed == false)return;
				
				if(fingerDialog != null && fingerTouchHelper != null &&
						fingerTouchHelper.isSupport() && fingerTouchHelper.hasRegisteredFinger() &&
						fingerTouchHelper.getCancelFingerTouch() == false &&
						fingerTouchHelper.isFingerPrintIdentify() == false){
					fingerTouchHelper.identifyImmediately();
					FingerprintUtility.startFingerprintListening();
					FingerprintUtility.startListening(null);
					fingerTouchHelper.showDialog(fingerDialog);
				}
			}			
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		
		
		initFingerTouch(view, savedInstanceState);
		
		onViewReady(view);

	}

	public void openAction(String url, String action) {
		if(waitingDeclaration == true){
			return;
		}
		Intent intent = new Intent(action);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Sends a normal login (mode 0) with the typed credentials. CLEAR_PASSWORD is queued right
	 * after sending, so subclass fields are cleared while inputPassword keeps its value. The
	 * method always returns true.
	 */
	@Override
	public boolean sendLoginTelegram() {
		function.showProgressDialog();
		TPLoginCallbackData callbackData = new TPLoginCallbackData();
		callbackData.notification = tpLogin;
		callbackData.loginMode = 0; //登入
		callbackData.userKeyInBID = null; //不必傳
		callbackData.userKeyInUID = inputUid;//身分證/帳號 = 帳戶
		callbackData.userKeyInPWD = inputPassword;
		callbackData.userKeyInChecked = keepUserAccount;
		callbackData.loginPWChecked = keepPassword;
		callbackData.isAccountLogin = false;
		callbackData.tpLoginResultNotification = new ITPNotification() {

			@Override
			public void notification(Message message) {
				// Any result whose what is not 5 is relabelled LOGIN_FAILED and forwarded; what 5
				// triggers nothing here.
				waitingDeclaration = false;
				if(message.what != 5){
					message.what = LOGIN_FAILED;					
					messageHandler.sendMessage(message);
				}
			}
		};

		TPLoginInfo loginInfo = new TPLoginInfo();
		// The serial is "G:" followed by the TP product ID and the short serial.
		loginInfo.SN = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN(); 
		loginInfo.TimeMargin = CommonInfo.margin; 
		loginInfo.PhoneModel = PhoneInfo.model; 
		loginInfo.PhoneIMEI = PhoneInfo.imei;
		TPLibAdapter adapter = TPLibAdapter.getInstance(activity);
		TPLoginCallback tp = new TPLoginCallback(adapter.TLHelper, callbackData, loginInfo);

		tp.sendTelegram(telegramParam);
		
		messageHandler.sendEmptyMessage(CLEAR_PASSWORD);
				
		return true;
	}

	public enum EditTextType {
		Account, Password
	}

	/**
	 * Same check as the standalone watcher, but it honours ignoreTextChange and alerts in the
	 * field's own context.
	 */
	public class MyTextWatcher implements TextWatcher {
		private EditText editText;
		private EditTextType type;
		private Context context;

		public MyTextWatcher(EditText editText, EditTextType type) {
			this.editText = editText;
			this.type = type;
			context = this.editText.getContext();
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(ignoreTextChange) {
				ignoreTextChange = false;
				return;
			}
			String temp = s.toString();
			if (count > 0) {
				// all of the newly entered text
				String modify = s.subSequence(start, start + count).toString();
				if (modify.matches("(?s).*[^\\x00-\\xff].*") || modify.matches("[\\u4e00-\\u9fa5]+")) {
					DialogUtility.showSimpleAlertDialog(context, "輸入格式有誤，請重新輸入!").show();
					
					editText.setText("");
					editText.setSelection(0);
				}
			}
		}
	}

	/**
	 * A Handler made with no Looper binds to the thread that builds this fragment, so every case
	 * runs on that thread.
	 */
	protected Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 9001: { // ShowSimpleAlertDialog
					Dialog dialog = DialogUtility.showSimpleAlertDialog(getActivity(), (String) msg.obj);
					dialog.show();
					break;
				}

				// Clears the subclass fields and the kept password, dismisses progress, then shows
				// the failure text carried in msg.obj.
				case LOGIN_FAILED: {
					clearInputData();
					inputPassword = "";
					showErrorDialog((String) msg.obj);
					break;
				}
				// Steps toward the menu. Widget or URL launches do nothing here, and the URL check
				// runs only when the widget check is false. Notification launches replay alerts.
				// Otherwise the declaration, HTML page, one-time notice or startIntoMenu runs, and
				// onPostLogin follows every branch.
				case INTO_MAINMENU: {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							function.getBottomLayout();
						}
					});

					// is launch by App Widget
					boolean isLaunchByAppWidget = ((IFunction) activity).checkAppWidgetIntoAP();
					boolean isLaunchByUrlToApp = !isLaunchByAppWidget && ((IFunction) activity).checkUrlToApp();
					if (isLaunchByAppWidget || isLaunchByUrlToApp) {
					} else {
						// is launch by AlertReceiver
						if (((IFunction) activity).isNotificationIntoAP(true)) {
							Bundle bundle = ((IFunction) activity).getTempAlertData();
							if (bundle != null) {
								// 判斷是否是官方帳號
								boolean officialAccount = ((IFunction) activity).checkOfficialAccount(bundle);
								if (officialAccount == false) {									
									boolean b = interceptAlert(bundle);
									if(b == false){
										((IFunction) activity).doAlertAction(bundle);
									}
								}
							}
						} else {
							// Both the declaration and HTML paths set the activity's wait flag, so
							// the next onStart goes into the menu instead of prompting.
							boolean declarationShow = checkDeclarationShow();
							if(declarationShow){
								((IFunction)activity).setWaitForDeclaration(true);
								Bundle data = new Bundle();
								data.putBoolean("Declaration", true);
								data.putBoolean("DirectIntoMainMenu", true);
								sendEventToManager("RuleConfirm", data);
							}else{
								String html = checkHtmlPage();
								if(TextUtils.isEmpty(html) == false){
									((IFunction)activity).setWaitForDeclaration(true);
									Bundle gotoData = new Bundle();
					  		 		gotoData.putString("FunctionType", "EventManager");
					  		 	    gotoData.putString("FunctionEvent", "ShowHtmlPage");
					  		 	    Bundle b = new Bundle();
					  		 	    gotoData.putBundle("Config",b);
					  		 	    function.doFunctionEvent(gotoData);
								}else{
									messageProperties = CommonUtility.getMessageProperties(activity);
									String onetime = messageProperties.getProperty("OneTimeLoginMsg", "NA");
									String savedOnetime = DBUtility.loadData(activity, "OneTimeLoginMsg");
									// The notice shows only when the property exists, is not "NA",
									// and differs from the saved copy. If "Notice A" was already
									// saved, it is skipped and startIntoMenu runs.
									if(onetime != null && onetime.length() > 0 && onetime.equals("NA") == false &&
											(savedOnetime == null || savedOnetime.equals(onetime)==false)){
										String title = messageProperties.getProperty("OneTimeLoginMsgTitle", "NA");
										if(title == null || title.equals("NA"))title = messageProperties.getProperty("MSG_NOTIFICATION");
										AlertDialog.Builder builder = new AlertDialog.Builder(activity).setIcon(R.drawable.alert_icon)
												.setTitle(title)
											    .setMessage(onetime)
											    .setPositiveButton(messageProperties.getProperty("OK"),
												    	new DialogInterface.OnClickListener(){
											    		    // OK saves the notice so it shows once, then
											    		    // continues; cancelling the dialog exits the app.
											    		    public void onClick(final DialogInterface dialog, int which) {
											    		    	DBUtility.saveData(activity, "OneTimeLoginMsg", onetime);
											    		    	startIntoMenu();
											    		    }
											    		});
										builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
										    public void onCancel(DialogInterface di) {
										    	((IFunction) activity).doExitApp();
										    }
										});
										AlertDialog dialog = builder.create();
										dialog.setCanceledOnTouchOutside(false);
										dialog.show();
                                        }else{
									    	startIntoMenu();
                                        }
								}
							}							
						}
					}
					onPostLogin();
					break;
				}
				case CLEAR_PASSWORD: {
					clearInputData();
					break;
				}
				// arg1 follows the ARRAY, BUNDLE and MESSAGE tags: only MESSAGE shows the string,
				// and the other two show fixed text. INTO_MAINMENU is queued whatever arg1 is.
				case 4: {
					switch (msg.arg1) {

						case 2:
							DialogUtility.showSimpleAlertDialog(activity, (String) msg.obj).show();
							break;
						case 0:
							DialogUtility.showSimpleAlertDialog(activity, "UNKNOW ARRAY MESSAGE").show();
							break;
						case 1:
							DialogUtility.showSimpleAlertDialog(activity, "UNKNOW BUNDLE MESSAGE").show();
							break;
					}

					// 返回進入主選單
					messageHandler.sendEmptyMessage(INTO_MAINMENU);
					break;
				}
			}

		}
	};

	/**
	 * Receives login-flow results: an interrupt exits the app, code 9001 is forwarded as a
	 * Message, and any other code counts as success.
	 */
	class MyDratetoLoginCallback implements ILoginFlowCallback {

		MyDratetoLoginCallback() {
		}

		@Override
		public void onInterrupt(int message, Bundle b) {
			exitApp();
		}

		@Override
		public void onNotification(int message, Bundle b) {
			// msg.what comes from the bundle's "What". obj is the first non-null of "Array",
			// "Bundle" and "Message", and arg1 is tagged to match.
			if (9001 == message) {
				Message msg = Message.obtain();
				msg.what = b.getInt("What");
				msg.obj = b.getStringArray("Array");
				msg.arg1 = ARRAY;
				if (msg.obj == null) {
					msg.obj = b.getBundle("Bundle");
					msg.arg1 = BUNDLE;
				}
				if (msg.obj == null) {
					msg.obj = b.getString("Message");
					msg.arg1 = MESSAGE;
				}
				messageHandler.sendMessage(msg);
			} else {
				ACCInfo ai = ACCInfo.getInstance();
				// The last ID is written only when remembering is on and showUid differs from
				// historyUid. It is deleted when remembering is off and an old ID existed.
				if (keepUserAccount &&
						!showUid.equals(historyUid)) {
					IOUtility.saveFileWithEncrypt(activity, ai.getTPProdID() + "_lastlogin", IOUtility.readBytes(inputUid));
				} else if (!keepUserAccount && !TextUtils.isEmpty(historyUid)) {
					IOUtility.deleteFile(activity, ai.getTPProdID() + "_lastlogin", true);
				}

				messageHandler.sendEmptyMessage(INTO_MAINMENU);
			}
		}
	}
	
	/**
	 * Forwards helper events to the fragment's fingerprint handlers; onReady and onStarted do
	 * nothing.
	 */
	protected IFingerTouchListener fingerTouchListener = new IFingerTouchListener(){

		@Override
		public void onCancel() {
			CustomLoginPageFragment.this.onFingerCancel();
		}

		@Override
		public void onFail() {
			CustomLoginPageFragment.this.onFingerFail();
		}

		@Override
		public void onReady() {
			
		}

		@Override
		public void onStarted() {
			
		}

		@Override
		public void onSuccess() {
			// A success after the cancel button turned identify mode off is ignored.
			if(CustomLoginPageFragment.this.fingerTouchHelper.isFingerPrintIdentify() == true){
				CustomLoginPageFragment.this.onFingerSuccess();	
			}
		}
		
	};
}
