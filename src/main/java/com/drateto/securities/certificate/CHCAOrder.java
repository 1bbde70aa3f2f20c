/*
 * Drives a certificate check, apply, renew and register flow for one user and product. QueryCA
 * reads the stored certificate fields through FS_DB_Utility and publishes a CHCACHK telegram.
 * Replies arrive through callback, which hands them to a main-looper handler that branches on the
 * function ID and result code. Depending on the code, the handler shows dialogs, collects a
 * password or ID through checkCAPW or CheckCAPW_UPDATE, and starts CaApply or caUpdate on a worker
 * thread through CHimpl.ichcaHelper. A successful apply or renew reply leads to key generation and
 * a CHCAREGCA telegram, whose reply saves the record and updates the user's CA code. Fields such
 * as ca_info, pwMessage, IDFlag, RepeatFlag and input carry state between these steps, and initial
 * must run first because it sets context, user and coi.
 */
package com.drateto.securities.certificate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.impl.CHimpl;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DratetoCustomDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements ICACallBack, so telegram replies come back to it, as well as ICAOrder, although
 * several ICAOrder methods here are empty or throw.
 */
public class CHCAOrder implements ICACallBack,ICAOrder {

	/**
	 * Task tags passed to checkCAPW. Its OK handler compares the tag by reference against
	 * STR_CAAPPLY, so callers pass this constant itself, and any other value takes the renew path.
	 */
	public final static String STR_CAAPPLY = "CAApply";
	public final static String STR_CAUPDATE = "CAUpdate";
	/**
	 * Working certificate record created in init and filled in by the telegram replies. GenKey,
	 * saveCA and the helper calls work on it; it is separate from the fresh copies that getFSCADB
	 * returns.
	 */
	public CaInfo ca_info;
	public CAOrderInfo coi;
	private ACCInfo accInfo;
	/**
	 * Static, so every instance shares the helper most recently passed to initial; listen_date
	 * reaches the activity through it.
	 */
	public static ICAHelper icaHelper;
	private TPLoginAction tpLoginAction;
	public UserInfo user;
	/**
	 * Success text set by CaApply or caUpdate before the worker starts, and shown later when the
	 * CHCAREGCA reply succeeds.
	 */
	public String CA_Message = "";
	private Context context;
	private boolean islogin = false;
	/**
	 * Fields of the current checkCAPW dialog in a fixed order: the main field, then the confirm
	 * field when inputType is 2, then the ID field when IDFlag is Y, so the ID field is always the
	 * last entry.
	 */
	public List<EditText> input;
	/**
	 * Copied from CHT_NEED_ID on each CHCACHK reply. checkCAPW and inputTextValidate dereference
	 * it, so a CHCACHK reply must arrive before either of them runs.
	 */
	public String IDFlag;
	/**
	 * Set when CHCACHK returns -10, so that the re-query started from that dialog is handled here
	 * instead of by flowListener. It is cleared when a checkCAPW entry passes validation.
	 */
	public boolean RepeatFlag = false;
	private OnCAOrderCallback onCaOrderCallback;
	private OnCaOrderStatus onCaOrderStatus;
	private ICAFlowListener flowListener;
	public CHCAOrder() {
	}
	
	public CHCAOrder(ICAHelper icaHelper, UserInfo user, CAOrderInfo coi){
		this.initial(icaHelper, user, coi);
	}
	
	/**
	 * Runs both failure paths in turn. First the status listener gets telegramCallbackFailed with
	 * the command in a bundle; then onCaProcessFailed shows the command text unless
	 * onCaOrderCallback handles it.
	 */
	@Override
	public void callbackTimeout(String funcID, String command) {
		icaHelper.stopProgressDialog();
		
		final Bundle bundle = new Bundle();
		bundle.putString("command", command);
		final ICAOrder.Status status = ICAOrder.Status.telegramCallbackFailed;
		this.notifyStatus(status, this, bundle);
		this.onCaProcessFailed(status, command);
	}
	
	@Override
	public void callback(Object obj) {
		// Replies may arrive off the UI thread, so the object is posted as message 0 to
		// callbackHandler, which runs on the main looper and does all dialog and state work.
		callbackHandler.sendMessage(callbackHandler.obtainMessage(0, obj));
	}


	@SuppressWarnings("deprecation")
	public View.OnClickListener listen_date = new View.OnClickListener() {

		public void onClick(View arg0) {
			final Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, -1);
			new DratetoCustomDatePickerDialog(CHCAOrder.icaHelper.getMyActivity(), 
					new DratetoCustomDatePickerDialog.OnDateSetListener() {

						public void onDateSet(CustomDatePicker view, int year, int monthOfYear, int dayOfMonth) {
							mYear       = year;
							mMonth      = monthOfYear;
							mDay        = dayOfMonth;
							updateDisplay();
						}
					},
					1980, 
					0, 1).show();
		}
	};

	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Formats the picked date as yyyyMMdd with zero padding. Because the month index is
	 * zero-based, year 1985 with mMonth 2 and mDay 7 gives 19850307.
	 */
	private void updateDisplay() {

		String FullDate = new StringBuilder()
		// Month is 0 based, just add 1
		.append(mYear)               
		.append((mMonth + 1) < 10 ?
				"0" + (mMonth + 1) : (mMonth + 1)).append((mDay < 10) ?
						"0" + mDay : mDay)
						.toString(); 

		// Writes into input.get(0), so it relies on checkCAPW having built the input list first.
		EditText tmp = input.get(0);
		tmp.setText(FullDate);
	}

	/**
	 * Called from initial once context, user and coi are set. It creates a fresh ca_info for this
	 * product and user, migrates legacy data when an old serial exists, and records whether the
	 * stored status marks an old certificate.
	 */
	public void init(){
		this.accInfo = ACCInfo.getInstance();
		
		this.ca_info = CaInfo.createInstance(
				context, coi.TPProdID, user.getID(), "CHCA");
		
		// A non-empty old serial means legacy storage still holds data. A failed copy into the new
		// store is only reported in a dialog, and init continues.
		if(!FS_DB_Utility.getOldSerial(context, coi.TPProdID, user.getID()).equals("")){
			if(!FS_DB_Utility.OldDataToNewDB(context, coi.TPProdID, user.getID()))
				icaHelper.showDialogMessage("Save old data to DB Error");
		}
		//檢查舊憑證
		String STATUS = FS_DB_Utility.getSTATUS(
				context, coi.TPProdID, user.getID());
		// Only the exact string Old CA counts as an old certificate; any other status, including
		// an empty one, counts as new.
		if(STATUS.equals("Old CA")){//Old CA
			accInfo.setOldGCCA(true);	
		}else{	//New CA
			accInfo.setOldGCCA(false);
		}
		
	}

	/**
	 * Builds a new CaInfo from the stored fields for coi.TPProdID and the given user's ID, with
	 * one FS_DB_Utility read per field. It does not change this.ca_info.
	 */
	public CaInfo getFSCADB(UserInfo user){
		CaInfo caInfo = CaInfo.createInstance(
				this.context, coi.TPProdID, user.getID(), "CHCA");

		caInfo.ca_cn = FS_DB_Utility.getCN(
				this.context, coi.TPProdID, user.getID());
		caInfo.ca_passwd = FS_DB_Utility.getPassword(
				this.context, coi.TPProdID, user.getID());
		caInfo.ca_expiration_date = FS_DB_Utility.getExpirationDate(
				this.context, coi.TPProdID, user.getID());
		caInfo.ca_serial = FS_DB_Utility.getSerial(
				this.context, coi.TPProdID, user.getID());
		caInfo.ca_private_key = FS_DB_Utility.getPrivateKey(
				this.context, coi.TPProdID, user.getID());
		caInfo.ca_csr = FS_DB_Utility.getCSR(
				this.context, coi.TPProdID, user.getID());
		caInfo.ca_cert = FS_DB_Utility.getFSCert(
				this.context, coi.TPProdID, user.getID());
		caInfo.ca_rsa_key = FS_DB_Utility.getRSAKey(
				this.context, coi.TPProdID, user.getID());
		caInfo.ca_pfx = FS_DB_Utility.getPFX(
				this.context, coi.TPProdID, user.getID());
		caInfo.ca_type = FS_DB_Utility.getCATYPE(
				this.context, coi.TPProdID, user.getID());
		caInfo.ca_status = FS_DB_Utility.getSTATUS(
				this.context, coi.TPProdID, user.getID());

		return caInfo;
	}

	/**
	 * Persists the given record and returns the store's success flag.
	 */
	public boolean saveCA(CaInfo ca_info_tmp){
		return FS_DB_Utility.saveFSCA(this.context, ca_info_tmp);
	}

	/**
	 * Dialog setting string taken from CHT_CA_PARAM in the last CHCACHK reply. When it is null or
	 * empty, apply and renew run without asking for a password.
	 */
	public String pwMessage;

	/**
	 * Both overloads start the asynchronous check and return true at once; the real outcome
	 * arrives later in callbackHandler.
	 */
	public boolean checkCA(){
		QueryCA();
		return true;
	}
	
	@Override
	public boolean checkCA(String msg) {
		QueryCA();
		return true;
	}

	/**
	 * Asks for the certificate password when the last check reply supplied a dialog setting;
	 * otherwise it applies straight away with the user's ID and an empty password.
	 */
	public void ApplyRightNow(){
		if(pwMessage != null && !pwMessage.equals("")){
			checkCAPW(pwMessage, STR_CAAPPLY);
		}else{
			CaApply(user.getID(), "");
		}
	}

	/**
	 * Reads the stored record, shows a progress dialog, and sends CHCACHK with parameters chosen
	 * by whether a certificate serial is stored.
	 */
	public void QueryCA(){

		CaInfo _ca_info = getFSCADB(user);

		this.icaHelper.showProgressDialog("憑證資料檢查中," + "請稍後...");

		// The branch is decided by checkCertSerialExit, not by the serial value read into
		// _ca_info.
		boolean serialIsExist = FS_DB_Utility.checkCertSerialExit(
				context, coi.TPProdID, user.getID());

		//有序號
		if(serialIsExist){

			// For products FUL and FSC, a stored record of type TWCA is checked with blank name,
			// serial, CSR and date. Any other type sends the stored values.
			if(accInfo.getTPProdID().equals("FUL") || accInfo.getTPProdID().equals("FSC")){
				if(_ca_info.ca_type.equals("TWCA")){//TWCA
					check_CAstate(this, _ca_info.uid, "", "", "", "");
				}else{	//CHTCA
					check_CAstate(this, _ca_info.uid, _ca_info.ca_cn, _ca_info.ca_serial, _ca_info.ca_csr,_ca_info.ca_expiration_date);
				}
			}else{
				check_CAstate(this, _ca_info.uid, _ca_info.ca_cn, _ca_info.ca_serial, _ca_info.ca_csr,_ca_info.ca_expiration_date);
			}
		}else{
			// With no serial stored, the name and expiration date are sent blank, while the serial
			// and CSR are still sent as stored.
			check_CAstate(this, _ca_info.uid, "", _ca_info.ca_serial, _ca_info.ca_csr,"");
		}
	}

	/**
	 * Notifies startCaCheck without looking at whether a listener consumed it, then publishes the
	 * CHCACHK telegram. The telegram carries the device fields from coi and the user's key, and
	 * the reply returns to target.callback.
	 */
	private void check_CAstate(ICACallBack target, String uid, String cn, String serial, String csr, String expiration_date){

		notifyStatus(ICAOrder.Status.startCaCheck);
		
		icaHelper.publishTPCommand(target, 
				TPTelegram.CHCACHK(
						coi.SN,  coi.PhoneIMEI, coi.PhoneModel, 
						coi.TimeMargin, uid,
						user.getKEY(),
						csr, serial, cn, expiration_date));

	}

	/**
	 * Builds and shows the password dialog described by msg. On any validation failure it calls
	 * itself to reopen; on success it hands the entered values to CaApply or caUpdate according to
	 * str_task.
	 */
	public void checkCAPW(String msg, String str_task){
		LayoutInflater factory = LayoutInflater.from(icaHelper.getMyActivity());
		View v = factory.inflate(R.layout.dialog_chcachk_pw, null);
		
		// msg has the form inputType@min,max@(1|2)@title|message|hint[|subHint], as parsed by
		// parseSetting.
		CheckSetting setting = this.parseSetting(msg);
	
		((TextView) v.findViewById(R.id.content)).setText(setting.message);
		EditText mainEditText = (EditText) v.findViewById(R.id.main_check_box);
		mainEditText.setHint(setting.hint);

		// The list is rebuilt on every call, so each reopened dialog gets fresh fields and the
		// previous ones are dropped.
		input = new ArrayList<EditText>();
		input.add((EditText) v.findViewById(R.id.main_check_box));
		
		// A message containing either date keyword turns the main field into a date field that
		// opens listen_date's picker when tapped. On newer releases the text is made selectable;
		// on older ones the raw input type is none.
		if(msg.contains("生日") || msg.contains("年月日")){

			EditText edit = input.get(0);

			edit.setOnClickListener(listen_date);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				edit.setRawInputType(InputType.TYPE_CLASS_TEXT);
				edit.setTextIsSelectable(true);
			} else {
				edit.setRawInputType(InputType.TYPE_NULL);
				edit.setFocusable(true);
			}
		}
		
		// inputType 2 adds a confirm field whose text must match the main field; for any other
		// inputType the whole sub block is hidden.
		if(setting.inputType == 2){
			EditText subEditText = (EditText) v.findViewById(R.id.sub_check_box);
			subEditText.setHint(setting.subHint);
			input.add((EditText) v.findViewById(R.id.sub_check_box));
		} else {
			v.findViewById(R.id.sub_check_block).setVisibility(View.GONE);
		}

		EditText idText = null;
		// IDFlag Y appends an ID field last, and the OK handler checks it against the user's ID.
		if(IDFlag.equals("Y")){	
			idText = (EditText) v.findViewById(R.id.sub_checkid_box);
			input.add(idText);
		}else{
			v.findViewById(R.id.sub_check_id).setVisibility(View.GONE);
		}
		
		// The ID field takes capital letters. For the other fields, inputType 0 shows the text and
		// any other value masks it.
		for(EditText t : this.input){
			if(idText != null && t == idText){
				t.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			} else if(setting.inputType != 0){
				t.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				t.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		}
	
		// When the activity is a TPLoginAction, it may present the prompt itself. A true return
		// means it did, and this dialog is not built.
		if (context instanceof TPLoginAction) {
			if(((TPLoginAction) context).doShowDialogMessage(user, setting.title, ca_info, this)){
				return;
			}
		}
		
		AlertDialog.Builder alertDialog = icaHelper.getAlertDialogBuilder()
				.setTitle(setting.title)
				.setView(v)
				.setCancelable(false)
				.setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// With IDFlag Y, the last field must equal the user's ID after
						// upper-casing before lengths are checked. A mismatch reopens the dialog
						// with a data-mismatch toast.
						if(IDFlag.equals("Y")){
							if(input.get(input.size()-1).getText().toString().toUpperCase().equals(user.getID())){
								// On a failed length check the dialog is reopened first, and then
								// a toast shows the allowed range, for example (6 ~ 12).
								if(!inputTextValidate(setting.lengthRange[0], setting.lengthRange[1])){
									checkCAPW(msg, str_task);
									Toast.makeText(icaHelper.getMyActivity(), accInfo.getMessage("CHTCA_LENGTH_UNMATCH") 
										+ "(" + setting.lengthRange[0] + " ~ " + setting.lengthRange[1] + ")", Toast.LENGTH_SHORT).show();
									return;
								}
								// Clearing RepeatFlag lets the next CHCACHK reply go back to
								// flowListener.
								RepeatFlag = false;
								if(STR_CAAPPLY == str_task){
									// In this branch the typed ID, not user.getID(), is passed as
									// the code, together with the main field's text as the
									// password.
									CaApply(input.get(input.size()-1).getText().toString(),input.get(0).getText().toString());
								}else{
									caUpdate(input.get(input.size()-1).getText().toString(),input.get(0).getText().toString());
								}
							}else{
								checkCAPW(msg, str_task);
								Toast.makeText(icaHelper.getMyActivity(), accInfo.getMessage("CHTCA_DATA_UNMATCH"), Toast.LENGTH_SHORT).show();
							}
						}else{
							// Picks one message for the failure: an empty main or confirm field
							// first, then a confirm mismatch, otherwise the length range. The
							// dialog is reopened in every case.
							if(!inputTextValidate(setting.lengthRange[0], setting.lengthRange[1])){
								if(input.get(0).getText().toString().equals("") || 
									(setting.inputType == 2 && input.get(1).getText().toString().equals(""))){
									icaHelper.showDialogMessage(accInfo.getMessage("CHTCA_PW_EMPTY"));
								}else if(setting.inputType == 2 && !input.get(0).getText().toString().equals(input.get(1).getText().toString())){
									Toast.makeText(icaHelper.getMyActivity(), accInfo.getMessage("CHTCA_PW_UNMATCH"), Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(icaHelper.getMyActivity(), accInfo.getMessage("CHTCA_LENGTH_UNMATCH") 
										+ "(" + setting.lengthRange[0] + " ~ " + setting.lengthRange[1] + ")", Toast.LENGTH_SHORT).show();	
								}
								checkCAPW(msg, str_task);
					
								return;
							}
							RepeatFlag = false;
							if(STR_CAAPPLY == str_task){
								CaApply(user.getID(), input.get(0).getText().toString());
							}else{
								caUpdate(user.getID(), input.get(0).getText().toString());
							}
						}
					}
				})
				.setNegativeButton(accInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {	
						// When a listener consumes cancelCaApply, the progress dialog and this
						// dialog are left for that listener to handle.
						if(!notifyStatus(ICAOrder.Status.cancelCaApply)) {
							icaHelper.stopProgressDialog();
							dialog.dismiss();
						}
					}
				});
		
		alertDialog.show();
		
	}

	/**
	 * Sends CHCAREGCA with the stored serial and common name for the user; its reply is handled in
	 * the CHCAREGCA branch of callbackHandler.
	 */
	private void CAReg(){
		String pw = FS_DB_Utility.getSerial(context, coi.TPProdID, user.getID());
		String MSG = FS_DB_Utility.getCN(context, coi.TPProdID, user.getID());
		icaHelper.publishTPCommand(
				this, 
				TPTelegram.CHCAREGCA(coi.SN, coi.PhoneModel, coi.PhoneIMEI, 
						coi.TimeMargin, user.getID(), user.getKEY(), 
						MSG, pw));

	}

	/**
	 * Shows progress, sets the renew success text, and calls CHimpl.ichcaHelper.caUpdate on a new
	 * thread. The helper receives this order, ca_info, coi and the context.
	 */
	public void caUpdate(final String pin_id, final String certPwd){

		icaHelper.showProgressDialog("憑證資料展期中,"+"請稍後...");

		CA_Message = "憑證展期成功！";
		new Thread(new Runnable(){
			@Override
			public void run(){
				if(CHimpl.ichcaHelper!=null)
				{
				CHimpl.ichcaHelper.caUpdate(
						pin_id,
						certPwd,
						ca_info,
						coi,
						user,
						accInfo,
						icaHelper,
						CHCAOrder.this, context);
				}
				else
				{
					onCaProcessFailed(ICAOrder.Status.caReNewFailed, accInfo.getMessage("GET_CSR_FAIL"));
				}
			}
		}).start();

	}

	/**
	 * Shows progress, sets the success text, and calls CHimpl.ichcaHelper.CaApply on a new thread.
	 * Without a helper, the failure is posted back to the main looper so that the dialogs run on
	 * the UI thread.
	 */
	public void CaApply(final String code, final String certPwd){

		icaHelper.showProgressDialog("憑證申請中,"+"請稍候...");

		CA_Message = "憑證申請成功！";
		new Thread(new Runnable(){
			@Override
			public void run(){
				if(CHimpl.ichcaHelper!=null)
				{
				CHimpl.ichcaHelper.CaApply(
						code,
						certPwd,
						ca_info,
						coi,
						user,
						accInfo,
						icaHelper,
						CHCAOrder.this, context);
				}
				else
				{
					new Handler(Looper.getMainLooper()).post(new Runnable(){
						@Override
						public void run(){
							icaHelper.stopProgressDialog();
							onCaProcessFailed(ICAOrder.Status.caApplyFailed, accInfo.getMessage("GET_CSR_FAIL"));
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Returns false when no helper is installed; otherwise returns the helper's result for
	 * ca_info.
	 */
	public boolean GetCaInfo(String certPwd, String oldCertPwd){	
		boolean r = false;
		if(CHimpl.ichcaHelper!=null)
		{
		r = CHimpl.ichcaHelper.GetCaInfo(
				certPwd,
				oldCertPwd,
				ca_info);
		}
		return r;
	}

	/**
	 * Called from the handler after a certificate arrives. It returns false without a helper, so
	 * the reply branches then skip registration.
	 */
	private boolean GenKey(final String cert, final String certPwd){
			boolean r = false;
			if(CHimpl.ichcaHelper!=null)
			{
			r = CHimpl.ichcaHelper.GenKey(
					this, 
					cert,
					certPwd, 
					ca_info, 
					icaHelper);
			}
			return r;
	}
	
	/**
	 * Handles every telegram reply on the main looper in a fixed order: stop the progress dialog,
	 * let the status listener consume onCaTelegramCallback, treat any non-zero gateway or peter
	 * code as an error, then branch on funcID. Every path returns true, so the message always
	 * counts as handled.
	 */
	private Handler callbackHandler = new Handler(Looper.getMainLooper(),
		new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				TPTelegramData result = (TPTelegramData) msg.obj;

				icaHelper.stopProgressDialog();
				
				if(notifyStatus(ICAOrder.Status.onCaTelegramCallback)) {
					return true;
				}
				
				// The error goes to flowListener if one is set, otherwise to onCaProcessFailed
				// with caGetFailed, and the per-function branches below are skipped.
				if(result.gatewayCode != 0 || result.peterCode != 0){
					if(flowListener != null){
						flowListener.onErrorMessage(result.funcID, result.message);
					}else {
						onCaProcessFailed(ICAOrder.Status.caGetFailed, result.message);
					}
					return true;
				}
				
				if(result.funcID.equals("CHCACHK")){
					 Logger.debug("CHCACHK return code: " + result.CHT_CODE);
					 
					// The reply's name and the current product and user are copied into ca_info
					// before any branch, so later apply and register steps use them.
					ca_info.ca_cn = result.CHT_CA_MSG;
					ca_info.pid = coi.TPProdID;
					ca_info.uid = user.getID();

					IDFlag = result.CHT_NEED_ID;
					pwMessage = result.CHT_CA_PARAM;
					
					// With a flowListener and no pending -10 retry, codes 100 to 104 go to
					// onCheckStatus and any other code goes to onErrorMessage; nothing below runs
					// in that case.
					if(flowListener != null && !RepeatFlag){				
						if(result.CHT_CODE.equals("100") || result.CHT_CODE.equals("101") || 
							result.CHT_CODE.equals("102") || result.CHT_CODE.equals("103") || 
							result.CHT_CODE.equals("104")){
							
							flowListener.onCheckStatus(result.CHT_CODE, result.CHT_SIMPLE_STATUS);						
						}else{
							flowListener.onErrorMessage("CHCACHK", result.CHT_CODE, result.CHT_SIMPLE_STATUS);
						}									
					}else{
						// Code 100 means no certificate has been applied for yet. A listener
						// handling showCaDialog may take over the flow.
						if(result.CHT_CODE.equals("100")){	//未申請憑證
							
							if(notifyStatus(ICAOrder.Status.showCaDialog, CHCAOrder.this)) {
								return true;
							}
														
							// islogin changes only through setLogin, and it is cleared here so the
							// notice shows once per setLogin(true).
							if(islogin){	
								setLogin(false);
								CaInfo _ca_info = getFSCADB(user);
								// FUL or FSC users whose stored record is TWCA get a notice with a
								// single button to apply now. Other users get CHT_SHOW_MSG, or a
								// stored message when that is empty, with apply and decline
								// buttons.
								if((accInfo.getTPProdID().equals("FUL") || accInfo.getTPProdID().equals("FSC"))
										&& _ca_info.ca_type.equals("TWCA")){
									AlertDialog.Builder alertDialog = icaHelper.getAlertDialogBuilder()
											.setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
											.setMessage(accInfo.getMessage("NEW_CA_DETECT_MSG"))
											// 立即申請
											.setPositiveButton(
													accInfo.getMessage("NEW_CA_DETECT_OK"),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {									
															if(pwMessage != null && !pwMessage.equals("")){
																checkCAPW(pwMessage, STR_CAAPPLY);
															}else{
																CaApply(user.getID(), "");
															}	
														}
													});

									alertDialog.show();
								}else{									
									if (context instanceof TPLoginAction) {
										if(((TPLoginAction) context).doShowDialogMessage(user, 																
	 												((result.CHT_SHOW_MSG != null && !result.CHT_SHOW_MSG.equals("")) ?
																result.CHT_SHOW_MSG : 
																accInfo.getMessage("CA_TW_NOT_EXIT")), ca_info, CHCAOrder.this)){
											return true;
										}
									}
									
									AlertDialog.Builder alertDialog = icaHelper.getAlertDialogBuilder()
																.setTitle(accInfo.getMessage("MSG_NOTIFICATION"))										
																.setMessage(
																		(result.CHT_SHOW_MSG != null && !result.CHT_SHOW_MSG.equals("")) ?
																				result.CHT_SHOW_MSG : 
																					accInfo.getMessage("CA_TW_NOT_EXIT"))
																.setPositiveButton(
																		accInfo.getMessage("CHTCA_ORDER_OK"),
																		new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(DialogInterface dialog, int which) {
																				ApplyRightNow();																
																			}
																		})
																.setNegativeButton(
																		accInfo.getMessage("CHTCA_ORDER_CANCEL"),
																		new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(DialogInterface dialog, int which) {
																				icaHelper.showDialogMessage(accInfo.getMessage("CHTCA_ORDER_CANCEL_MSG"));
																				
																			}
																		});																											

									alertDialog.show();																
								}	
							}else{
								// Outside login, the password dialog or the apply starts at once,
								// and ca_status is marked ORDER_CA.
								if(pwMessage != null && !pwMessage.equals("")){
									checkCAPW(pwMessage, STR_CAAPPLY);
								}else{
									CaApply(user.getID(), "");
								}
								ca_info.ca_status = "ORDER_CA";

							}
						}		
						else if(result.CHT_CODE.equals("101")){
								
						}
						else if(result.CHT_CODE.equals("102")){
							// Code 102 offers a renew. CHT_RENEW_MSG travels in the bundle so a
							// listener handling showCaUpdateDialog can show it instead.
							Bundle data = new Bundle();
							data.putString("CHT_RENEW_MSG", result.CHT_RENEW_MSG);
							
							if(notifyStatus(ICAOrder.Status.showCaUpdateDialog, CHCAOrder.this, data)) {
								return true;
							}
							
							//CHCA
							ca_info.ca_status = "UPDATE_CA";
							//置換名稱
							String tmp_name = FS_DB_Utility.getCN(context, coi.TPProdID, user.getID());

							// A stored non-empty name replaces the one from the reply.
							if(!(tmp_name == null || tmp_name.equals("")))
								ca_info.ca_cn = tmp_name;

							String strShowMsg = "";
							// The server's renew text takes precedence. When it is empty, the
							// stored update message is used, and if that is also empty no dialog
							// is shown.
							if(result.CHT_RENEW_MSG == null || result.CHT_RENEW_MSG.equals("")){
								strShowMsg = FS_DB_Utility.GetUpdateMsg(context, coi.TPProdID, user.getID());
							}else{
								strShowMsg = result.CHT_RENEW_MSG;
							}

							if(!strShowMsg.equals("")){
								AlertDialog.Builder alertDialog = icaHelper.getAlertDialogBuilder()
										.setTitle(accInfo.getMessage("CHTCA_UPDATE_TITLE"))
										// 訊息內容
										.setMessage(strShowMsg)
										// 立即展期
										.setPositiveButton(
												accInfo.getMessage("CHTCA_RENEW_OK"),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {

														// Renew confirmation order: a login-password check
														// when isTWCA_GENKEY_LOGINPW is set, otherwise a
														// certificate-password check when the input mode is
														// 3, otherwise the checkCAPW dialog or a direct
														// renew.
														if(accInfo.isTWCA_GENKEY_LOGINPW()){

															CheckCAPW_UPDATE("LOGINPW");

														}else if(accInfo.getCA_GENKEY_INPUT_MODE() == 3){

															CheckCAPW_UPDATE("CAPW");

														}else{
															if(pwMessage != null && !pwMessage.equals("")){
																checkCAPW(pwMessage , STR_CAUPDATE);
															}else{
																caUpdate(user.getID(), "");
															}
														}
													}
												})
										.setNegativeButton(
												accInfo.getMessage("CHTCA_RENEW_CANCEL"),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Declining stores 1 under the key made of product,
														// user ID and CAUPDATE joined by underscores.
														DB_Utility.setPreference(context, coi.TPProdID + "_" + user.getID() + "_" + "CAUPDATE", IOUtility.readBytes("1"));
														icaHelper.showDialogMessage(accInfo.getMessage("CHTCA_UPDATE_CANCEL_MSG"));
														dialog.dismiss();
													}
												})
										.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
												dialog.dismiss();
											}
										});
								alertDialog.show();
							}
						}
						else if(result.CHT_CODE.equals("103")){
							// Code 103 carries the issued certificate in CHT_CA_DATA. After key
							// generation the CSR is removed, and only after a successful delete is
							// the record saved as REG DONE and the user's CA code refreshed.
							ca_info.ca_cert = result.CHT_CA_DATA;

							ca_info.ca_passwd = "1234";

							if(GenKey(ca_info.ca_cert, ca_info.ca_passwd)){
								if(FS_DB_Utility.DelCSR(context, ca_info.pid, ca_info.uid)){
									ca_info.ca_csr = "";
									ca_info.ca_status = "REG DONE";
									CHCAOrder.this.saveCA(ca_info);
									
									String serialnum_tmp = DB_Utility.getCertSerial(
											context, coi.TPProdID, coi.TPUnique);
									
									user.setCACODE(serialnum_tmp);
								}
							}
						}else if(result.CHT_CODE.equals("104")){
							// Code 104 only updates the in-memory status; nothing is saved.
							ca_info.ca_status = "OPEN_CA";
						}else if(result.CHT_CODE.equals("200")){
							icaHelper.showDialogMessage("參數錯誤 : " + result.CHT_CA_MSG);
						}else if(result.CHT_CODE.equals("-1")){
						}else if(result.CHT_CODE.equals("-10")){
							// Code -10 sets RepeatFlag, so the check repeated from this dialog's
							// OK button is handled locally even when a flowListener exists.
							RepeatFlag = true;
							AlertDialog.Builder alertDialog = icaHelper.getAlertDialogBuilder()
									.setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
									.setMessage(accInfo
											.getMessage("("+result.CHT_CODE+")" + result.CHT_CA_MSG))
									.setPositiveButton(
											accInfo.getMessage("OK"),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													QueryCA();
												}
											});

							alertDialog.show();
						}else{
							// Any code not listed shows the code and message, for example (305)
							// followed by the text; codes 101 and -1 do nothing.
							icaHelper.showDialogMessage("("+result.CHT_CODE+")" +result.CHT_CA_MSG);
						}
					}

				}else if(result.funcID.equals("CHCAREGCA")){

					// A CHCAREGCA reply whose message is longer than one character is treated as
					// an error; an empty or one-character message means registration succeeded.
					if(result.CHT_CA_MSG.length() > 1)
					{
						if(flowListener != null){
							flowListener.onErrorMessage("CHCAREGCA", result.CHT_CA_MSG);
							
						}else {
							icaHelper.showDialogMessage(result.CHT_CA_MSG);
						}
					}

					else
					{
						// The success message is shown even if the CSR delete fails, but the
						// record and CA code are saved only after a successful delete.
						ca_info.ca_status = "REG DONE";
						if(FS_DB_Utility.DelCSR(context, ca_info.pid, ca_info.uid)){
							ca_info.ca_csr = "";
							ca_info.ca_status = "REG DONE";
							CHCAOrder.this.saveCA(ca_info);
							
							String serialnum = DB_Utility.getCertSerial(
									context, coi.TPProdID, coi.TPUnique);

							user.setCACODE(serialnum);
						}
						icaHelper.showDialogMessage(CA_Message);
						
						if(flowListener != null){
							flowListener.onRegisterSuccess(CA_Message);
						}
						if(onCaOrderCallback != null){
							onCaOrderCallback.refreshView();
						}
					}
				}
				else if(result.funcID.equals("CHCAAPPLY")){	
					Logger.debug("CHCAAPPLY return code: " + result.CHT_CODE);
					 
					// Code 0 returns the certificate in CHT_CA_MSG. Registration and the CHCA type
					// follow only when key generation succeeds, while the success callbacks run in
					// either case.
					if(result.CHT_CODE.equals("0")){	//申請成功
						ca_info.ca_cert = result.CHT_CA_MSG;
						if(GenKey(ca_info.ca_cert, ca_info.ca_passwd)){
							CAReg();
							
							user.setCATYPE("CHCA");
						}
						if(flowListener != null){
							flowListener.onApplySuccess();
						}
						if(onCaOrderCallback != null){
							onCaOrderCallback.refreshView();
						}
					}else if(result.CHT_CODE.equals("-10")){
						// On -10, if no listener handles caApplyFailed, the message is reported
						// and the apply restarts, reopening the password dialog when pwMessage is
						// set.
						if(!notifyStatus(ICAOrder.Status.caApplyFailed, result.CHT_CA_MSG)) {
							if(flowListener != null){
								flowListener.onErrorMessage("CHCAAPPLY", result.CHT_CA_MSG);
							}else {
								icaHelper.showDialogMessage(result.CHT_CA_MSG);
							}
							if(pwMessage != null && !pwMessage.equals("")){
								checkCAPW(pwMessage, STR_CAAPPLY);
							}else{
								CaApply(user.getID(), "");
							}
						}
					}else{	//申請失敗
						// Any other code ends the apply with an error.
						if(flowListener != null){
							flowListener.onErrorMessage("CHCAAPPLY", result.CHT_CA_MSG);
							
						}else {
							onCaProcessFailed(ICAOrder.Status.caApplyFailed, result.CHT_CA_MSG);
						}
					}

				}else if(result.funcID.equals("CHCARENEW")){	//展期
					Logger.debug("CHCARENEW return code: " + result.CHT_CODE);
					
					// Renew success follows the same steps as apply success; an exception thrown
					// here is reported as a renew failure.
					if(result.CHT_CODE.equals("0")){
						try{
							ca_info.ca_cert = result.CHT_CA_MSG;
							
							if(GenKey(ca_info.ca_cert, ca_info.ca_passwd)){
								CAReg();
								
								user.setCATYPE("CHCA");
							}

							if(flowListener != null){
								flowListener.onRenewSuccess();
							}
							if(onCaOrderCallback != null){
								onCaOrderCallback.refreshView();
							}
						}catch(Exception e){

							if(flowListener != null){
								flowListener.onErrorMessage("CHCARENEW", "憑證展期失敗,請重新確認憑證狀態!");
							}else {
								onCaProcessFailed(ICAOrder.Status.caReNewFailed, "憑證展期失敗,請重新確認憑證狀態!");
							}
						}
					}
					else if(result.CHT_CODE.equals("-10")){
						// On -10 the error is reported and the renew is started again.
						if(flowListener != null){
							flowListener.onErrorMessage("CHCARENEW", result.CHT_CA_MSG);
						}else {
							onCaProcessFailed(ICAOrder.Status.caReNewFailed, result.CHT_CA_MSG);
						}
						
						if(pwMessage != null && !pwMessage.equals("")){
							checkCAPW(pwMessage, STR_CAUPDATE);
						}else{
							caUpdate(user.getID(), "");
						}
					}
					else
					{
						if(flowListener != null){
							flowListener.onErrorMessage("CHCARENEW", result.CHT_CA_MSG);
						}else {
							onCaProcessFailed(ICAOrder.Status.caReNewFailed, result.CHT_CA_MSG);
						}
					}

				}
				
				return true;
			}
		}
	);

	//展期前確認登入密碼或憑證密碼
	private void CheckCAPW_UPDATE(final String type){
		// Set up the input
		final EditText input = new EditText(icaHelper.getMyActivity());

		// Input type 1 restricts the field to TPUtil's number key listener.
		if(accInfo.getCA_PW_INPUT_TYPE() == 1){
			input.setKeyListener(TPUtil.getNumberKeyListen());
		}

		// Hide the typed password
		input.setTransformationMethod(
				android.text.method.PasswordTransformationMethod.getInstance());

		// type CAPW asks for the certificate password; any other value asks for the login
		// password.
		String dialogTitle = "";
		if(type.equals("CAPW")){
			dialogTitle = "請輸入憑證密碼";
		}else{
			dialogTitle = "請輸入登入密碼";
		}

		icaHelper.getAlertDialogBuilder().setTitle(dialogTitle).setView(input)
		.setPositiveButton(
				accInfo.getMessage("OK"), 
				new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Checks against the first user in UserGroup: LOGINPW compares with that
						// user's login password, and CAPW compares with the password stored for
						// the map user's ID. A match renews with the typed text as certPwd.
						UserInfo user = UserGroup.getInstance().getUser(0);

						if(
								(type.equals("LOGINPW") && input.getText().toString().equals(user.getPWD())) ||
								(type.equals("CAPW") && input.getText().toString().equals(
										FS_DB_Utility.getPassword(
											context, coi.TPProdID, UserGroup.getInstance().getMapUserInfo().getID()))) 
								)
						{
							icaHelper.showProgressDialog("憑證展期中,"+"請稍候!");		
							caUpdate(user.getID(), input.getText().toString());
						}
						else
						{
							// A mismatch opens a new prompt and shows an alert.
							CheckCAPW_UPDATE(type);
							icaHelper.showDialogMessage(accInfo
									.getMessage("CHTCA_GENKEY_LOGINPW_ALETR_MSG"));
						}
					}

				})
		.setNegativeButton(
				accInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
		.show();
	}
	
	
	/**
	 * Parsed form of a checkCAPW setting string; the third part is validated but not stored.
	 */
	private class CheckSetting {
		int inputType;
		int[] lengthRange;
		String title;
		String message;
		String hint;
		String subHint;
	}
	
	// Format: inputType@min,max@(1|2)@title|message|hint[|subHint]
	private CheckSetting parseSetting(String msg) {
		// Example: 1@6,12@1@Title|Message|Hint gives inputType 1, lengthRange {6, 12}, and the
		// title, message and hint, with no subHint.
		CheckSetting setting = new CheckSetting();
		// Any parse error, such as a wrong part count or a missing hint, is printed, and the
		// fields set so far are returned, so the later fields stay null or 0.
		try{
			String[] set = msg.split("@");
			if(set.length != 4){
				throw new Exception("CHT CA Checking Dialog setting parse failed!");
			}
			setting.inputType = Integer.valueOf(set[0]);
			
			String[] lengthRange = set[1].split(",");
			setting.lengthRange = new int[lengthRange.length];
			for(int i = 0; i < lengthRange.length; i++) {
				setting.lengthRange[i] = Integer.valueOf(lengthRange[i]);
			}
			if(!set[2].equals("1") && !set[2].equals("2")){
				throw new Exception("CHT CA Checking Dialog setting parse failed!");
			}
			
			// The text part is split on a literal pipe, which is escaped because split takes a
			// regex.
			String[] string = set[3].split("\\|");
			setting.title = string[0];
			setting.message = string[1];
			setting.hint = string[2];
			
			if(setting.inputType == 2){
				setting.subHint = string[3];
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return setting;
	}
	
	/**
	 * Returns false when there are no fields. Otherwise every field's length must lie within the
	 * inclusive range; for example, 6 ~ 12 accepts lengths 6 and 12.
	 */
	private boolean inputTextValidate(int rangeLow, int rangeHigh){
		if(input == null || input.size() <= 0) return false;
		
		boolean isLengthValid = true;
		boolean isConfirmValid = true;
		
		int inputSize = input.size();
		for(EditText editText : input) {
			int textLength = editText.getText().length();
			if(textLength < rangeLow || textLength > rangeHigh){
				isLengthValid = false; 
				break;
			}
		}
		
		// A confirm match is required only with exactly two fields and IDFlag not Y. With IDFlag Y
		// and two fields the second one is the ID, so only lengths count, and a three-field list
		// skips the match check.
		if(inputSize == 2){
			if(IDFlag.equals("Y")) 
				return isLengthValid;
			else if(!input.get(0).getText().toString().equals(input.get(1).getText().toString())) {
				isConfirmValid = false;
			}
		}
		
		return isLengthValid && isConfirmValid;
	}
	
	/**
	 * Ignores the state and returns this for chaining.
	 */
	@Override
	public ICAOrder setInitialState(int initialState) {
		return this;
	}

	@Override
	public void start(int uiMode) {
		throw new UnsupportedOperationException(
				"CHCAOrder does not implements start method.");
	}

	@Override
	public CAType getCAType() {
		return CAType.CHTCA;
	}

	@Override
	public void setOnStateChangeListener(OnStateChangeListener l) {
	}

	@Override
	public void onPublishCommandFail(String funcID, String errorCode, int code, boolean isTrading) {
	}

	@Override
	public void setCaInfo(TextView error_info) {
	}

	@Override
	public void sendMessage(Message msg) {
	}

	@Override
	public void getDialogView(String order_sn, Button[] btn, boolean[] btn_state) {
	}

	@Override
	public void setButtonControll(Button[] btn, boolean[] btn_state) {
	}

	@Override
	public void showWindow(String category) {
		throw new UnsupportedOperationException(
				"CHCAOrder does not implements showWindow method.");
	}

	/**
	 * Gives onCaOrderCallback the first chance; when it is absent or returns false, the message is
	 * shown in a dialog. Returns whether the callback handled it.
	 */
	private boolean onCaProcessFailed(ICAOrder.Status status, String t) {
		boolean isHandled = false;
		if(this.onCaOrderCallback != null){
			isHandled = this.onCaOrderCallback.onFailed(status, t);
		}
		
		if(!isHandled){
			icaHelper.showDialogMessage(t); 
		}
		return isHandled;
	}
	
	private boolean notifyStatus(ICAOrder.Status status) {
		return notifyStatus(status, this, null);
	}
	
	private boolean notifyStatus(ICAOrder.Status status, Object arg){
		return notifyStatus(status, arg, null);
	}
	
	/**
	 * Returns true only when a status listener is set and reports the status as consumed; callers
	 * stop their own handling on true.
	 */
	private boolean notifyStatus(ICAOrder.Status status, Object arg, Bundle bundle){
		if(this.onCaOrderStatus != null){
			return this.onCaOrderStatus.onState(status, arg, bundle);
		} else {
			return false;
		}
	}
	
	/**
	 * Overwrites the shared static icaHelper, takes the context from its activity, and then runs
	 * init, which needs coi and user to be set already.
	 */
	@Override
	public ICAOrder initial(ICAHelper icaHelper, UserInfo user,
			CAOrderInfo coi) {
		CHCAOrder.icaHelper = icaHelper;

		this.user = user;

		this.coi = coi;
		
		this.context = icaHelper.getMyActivity();

		this.init();
		
		return this;
	}

	/**
	 * Returns this without storing the flag; islogin changes only through setLogin.
	 */
	@Override
	public ICAOrder setIsLoginState(boolean loginState) {
		return this;
	}

	@Override
	public ICAOrder setCaOrderStatus(OnCaOrderStatus onCaOrderStatus) {
		this.onCaOrderStatus = onCaOrderStatus;
		return this;
	}

	@Override
	public ICAOrder setCAOrderCallback(OnCAOrderCallback onCaOrderCallback) {
		this.onCaOrderCallback = onCaOrderCallback;
		return this;
	}

	@Override
	public ICAOrder setTpLoginAction(TPLoginAction action) {
		this.tpLoginAction = action;
		return this;
	}

	public void setLogin(boolean loginState){
		this.islogin = loginState;
	}
	
	/**
	 * Signs the given data with the stored PFX certificate.
	 */
	public static final String CHTsignIn(Context ctx,
								String pid, String uid,
								String digestStr) {
		// The stored PFX blob is read as a string and paired with the stored password. Without a
		// helper, the call logs and returns null.
		String pfx = IOUtility.readString(FS_DB_Utility.getPFX(
				ctx, pid, uid));
		
		String password = FS_DB_Utility.getPassword(
				ctx, pid, uid);
		
		if(CHimpl.ichcaHelper!=null)
		{
			return CHimpl.ichcaHelper.CHTsignIn(pfx, password, digestStr);
		}
		else
		{
			Log.e("CHT-HiSecureJava", "not implement");
			return null;
		}
	}
	
	/**
	 * Signs the given data with the stored PFX certificate (PKCS#7).
	 */
	public static final String CHTsignInP7(Context ctx,
								String pid, String uid,
								String digestStr) {
		// Same inputs as CHTsignIn, except that the context is also passed on to the helper.
		String pfx = IOUtility.readString(FS_DB_Utility.getPFX(
				ctx, pid, uid));
		
		String password = FS_DB_Utility.getPassword(
				ctx, pid, uid);
		
		if(CHimpl.ichcaHelper!=null)
		{
			return CHimpl.ichcaHelper.CHTsignInP7(ctx, pfx, password, digestStr);
		}
		else
		{
			Log.e("CHT-HiSecureJava", "not implement");
			return null;
		}
	}
	
	/**
	 * Reads the stored PFX and password as the signing helpers do, and returns null when no helper
	 * is installed.
	 */
	public static final String getCHCAStartDate(Context ctx, String pid, String uid) {
		//get pfx
		String pfx = IOUtility.readString(
				FS_DB_Utility.getPFX(ctx, pid, uid));
		
		String password = FS_DB_Utility.getPassword(
				ctx, pid, uid);
		if(CHimpl.ichcaHelper!=null)
		{	
		return CHimpl.ichcaHelper.getCHCAStartDate(pfx, password);
		}
		else 
		{
			return null;
		}
	}
	/**
	 * Looks up the PFX by ca_info.pid and ca_info.uid and returns the helper's replacement PFX, or
	 * null when no helper is installed.
	 */
	public static final String fixCHCA(Context ctx,
			CaInfo ca_info) {
		//get pfx
		String pfx = IOUtility.readString(
				FS_DB_Utility.getPFX(ctx, ca_info.pid, ca_info.uid));
		String newPfx = null;
		if(CHimpl.ichcaHelper!=null)
		{
		 newPfx = CHimpl.ichcaHelper.fixCHCA(ctx, ca_info, pfx); 
		}
		else
		{
			Log.e("CHT-HiSecureJava", "not implement");
		}
		return newPfx;
	}
	
	/**
	 * Once set, this listener takes over most error and result reporting in callbackHandler from
	 * the built-in dialogs.
	 */
	public void setCAFlowListener(ICAFlowListener flowListener) {
		this.flowListener = flowListener;
	}
	
	/**
	 * Receives flow results from callbackHandler: onCheckStatus for check codes 100 to 104, the
	 * two onErrorMessage forms for telegram errors and other check codes, and one success call
	 * each for apply, register and renew.
	 */
	public interface ICAFlowListener {
		void onApplySuccess();

		void onCheckStatus(String code, String status);

		void onErrorMessage(String funcID, String message);

		void onErrorMessage(String funcID, String code, String status);

		void onRegisterSuccess(String message);

		void onRenewSuccess();
	}
	
}
