package com.drateto.trade.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.account.BaseFragment;
import java.util.Hashtable;

/**
 * Fragment that shows confirmation dialogs for cancelling subscriptions and, on confirm, builds a
 * TradeInfo, optionally signs raw data, and publishes the cancel telegram. Every delete_* method
 * expects data[0] to be the text shown in the dialog.
 */
public class WebViewFragment extends BaseFragment {
	
	private ACCInfo accInfo;
	
	private boolean keepPage;
    
    private String mTpProdId;
    
    private Activity mActivity;
    
    private String mSN;
    private String mPid;
    private long mTimeMargin;
    private String mIMEI;
    private UserGroup group;
    private String mOS;
    private Handler handler;
    
    /**
     * Cancels a subscription. data[0] is displayed; data[1..3] are stock id, order number and ONO
     * when present. The TCS, SLS, HNS, DCN and SKIS signing branches index data[4] to data[6]
     * without length checks, so a shorter array throws there.
     */
    private void delete_AS(final String[] data) {
		final UserInfo userInfo = group.getMapUserInfo();
		View v = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
		TextView TV_Data = (TextView)v.findViewById(R.id.TV_Data);
		TV_Data.setText(data[0]);
		final CheckBox CB_TPWD = (CheckBox)v.findViewById(R.id.CB_TPWD);
		
		final EditText pwd;
		// With long-touch reveal enabled, the eye-toggle field replaces ET_TPWD, and pwd refers to
		// whichever field is visible.
		if (accInfo.isLongTouchShowPw) {
			v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			v.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwd = (EditText)v.findViewById(R.id.et_show_mp);
			layoutShowPW(v);
		} else {
			pwd = (EditText)v.findViewById(R.id.ET_TPWD);
		}
		
		// 交易密碼長度限制
		if (mTpProdId.equals("ESUN")) {
			pwd.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(10)
			});
		}
		
		// The password row is removed only when no CA password is needed and either no trade
		// password is needed or the product is SUN.
		if (TPParameters.getInstance().getCAPWD() == 0
				&& (TPParameters.getInstance().getTPWD() == 0 || accInfo.getTPProdID().equals("SUN"))) {			
			LinearLayout llayout_a2 = (LinearLayout)v.findViewById(R.id.LinearLayout02);
			((ViewGroup)llayout_a2.getParent()).removeView(llayout_a2);
		}else{		
			if(TPParameters.getInstance().getCAPWD() != 0){				
				
				TextView TV_TPWD = (TextView)v.findViewById(R.id.TV_TPWD);
				TV_TPWD.setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
				pwd.setHint(ACCInfo.getMessage("CA_MP"));
				// Auto paste password
				if (!userInfo.getCAPWD().equals("")) {				
					pwd.setText(userInfo.getCAPWD());
					CB_TPWD.setChecked(true);
					// 隱藏憑證密碼輸入欄位 
					if (TPParameters.getInstance().getCAPWD() == 2){
						LinearLayout linearLayout02 = (LinearLayout)v.findViewById(R.id.LinearLayout02); 
						linearLayout02.setVisibility(View.GONE);
					}
				}				
			}			
		}
		
		getDialogStyle(mActivity).setTitle("取消申購資訊")
		.setView(v)
		.setPositiveButton(ACCInfo.getMessage("OK"), 
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				TradeInfo tradeInfo = new TradeInfo();
				String before_signData = "";
				// CA password mode takes priority over trade password mode. The typed value must
				// match the stored password, or the dialog closes without sending. The remember
				// box decides whether the value stays in userInfo or is cleared.
				if (TPParameters.getInstance().getCAPWD() != 0 && !accInfo.getTPProdID().equals("SUN")) {
					String insertPassword = pwd.getText().toString();
					String savedPassword = DB_Utility.getPassword(mActivity, mTpProdId, userInfo.getID());
					if(!insertPassword.equals(savedPassword)){
						Toast.makeText(mActivity, ACCInfo.getMessage("O_CAPWD_W"), Toast.LENGTH_SHORT).show();
						return;
					}
					if (CB_TPWD != null && CB_TPWD.isChecked()) {
						userInfo.setCAPWD(insertPassword);
					}else{
						userInfo.setCAPWD("");
					}
				}else if(TPParameters.getInstance().getTPWD() == 1 && !accInfo.getTPProdID().equals("SUN")){
					// An empty trade password is reported through handler message 2, and the order
					// is not sent.
					if (pwd.length() == 0) {
						handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("O_TPPWD_W")));
						return;
					}
					tradeInfo.setTPpwd(pwd.getText().toString());
					if (CB_TPWD != null && CB_TPWD.isChecked()) {
						userInfo.setTPWD(pwd.getText().toString());
					} else {
						userInfo.setTPWD("");
					}
				}
				
				// Optional fields are set only when present, so a one-element array still produces
				// a request without these fields.
				if (data.length > 1)    tradeInfo.setStockID(data[1]);
				if (data.length > 2)    tradeInfo.setORDERNO(data[2]);
				if (data.length > 3)    tradeInfo.setONO(data[3]);
				
				if (TPParameters.getInstance().isCERT64()) {
					tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
				}
				
				String OU = FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID());
				tradeInfo.setOU(OU);
				
				// raw data
				if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()) {
					// Signing only runs when the selected securities account needs a certificate.
					// A false result from any branch aborts before keepPage or publishing.
					// Unlisted products fall through to true and send unsigned.
					boolean isRawAD;		// raw data whether succeed
					if( TPParameters.getInstance().getRAWAD() != null){
						//取RAW資料步驟 01
						Hashtable<String, String> ht = TPParameters.getInstance().getRAWAD();
						Hashtable<String, String> hst = TPUtil.setupRAWDATA(mActivity, ht, tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
						
						//取RAW資料步驟 02
						try {
							// If building the raw string fails, the error goes to handler message
							// 1, but signing still runs with the empty before_signData.
							before_signData = TPParameters.getInstance().getRAWAD_String(hst);
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
							e.printStackTrace();
						}
						
						isRawAD = formatSign(tradeInfo, before_signData);
					} else if (mTpProdId.equals("TCS") ||
							mTpProdId.equals("SLS")) {
						RawDataObj rdo = new RawDataObj();
						UserInfo info = group.getMapUserInfo();
						rdo.setAccount_BID(info.getSelectSCUserDetailInfo().getBID());
						rdo.setAccount_AC(info.getSelectSCUserDetailInfo().getAC());
						if (mTpProdId.equals("TCS")) {
							// TCS signs with the sub-account's ID, while SLS uses the login user's
							// ID. SLS also takes its date from data[2], the order number slot,
							// rather than data[4].
							rdo.setAccount_ID(info.getSelectSCUserDetailInfo().getID());
						} else {
							rdo.setAccount_ID(info.getID());
						}
						rdo.setAccount_ip(info.getIP());
						rdo.setStock_id(data[1]);
						if (mTpProdId.equals("TCS")) {
							rdo.setsdate(data[4]);
							rdo.setpdate(data[5]);
						} else if (mTpProdId.equals("SLS")) {
							rdo.setsdate(data[2]);
						}
						
						// The raw data object is handed over through a static field that
						// getRawData reads. It must be assigned immediately before the call, and
						// concurrent callers would overwrite each other.
						RawDataExceptions.raw_data = rdo;
						// Code "10" selects the TCS/SLS raw format; HNS, DCN and SKIS use "11".
						String []rawDatas = RawDataExceptions.getRawData(mActivity, mTpProdId, "10", mTimeMargin);
						isRawAD = formatSign2(tradeInfo, rawDatas);
					}else if(mTpProdId.equals("HNS")){
						RawDataObj rdo = new RawDataObj();
						UserInfo info = group.getMapUserInfo();
						rdo.setAccount_BID(info.getSelectSCUserDetailInfo().getBID());
						rdo.setAccount_AC(info.getSelectSCUserDetailInfo().getAC());
						rdo.setAccount_ID(info.getID());
						rdo.setStock_id(data[1]);
						rdo.setsdate(data[4]);
						rdo.setpdate(data[5]);
						RawDataExceptions.raw_data = rdo;
						String []rawDatas = RawDataExceptions.getRawData(mActivity, mTpProdId, "11", mTimeMargin);
						isRawAD = formatSign2(tradeInfo, rawDatas);
					}else if(mTpProdId.equals("DCN")){
						RawDataObj rdo = new RawDataObj();
						// DCN also needs the certificate serial in the request, taken for the
						// current user.
						tradeInfo.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
						UserInfo info = group.getMapUserInfo();
						rdo.setTrade_date(data[4]);
						rdo.setFo_OdoSerial(data[5]);
						rdo.setFo_Odo(data[6]);
						rdo.setAccount_BID(info.getSelectSCUserDetailInfo().getBID());
						rdo.setAccount_AC(info.getSelectSCUserDetailInfo().getAC());
						RawDataExceptions.raw_data = rdo;
						String []rawDatas = RawDataExceptions.getRawData(mActivity, mTpProdId, "11", mTimeMargin);
						isRawAD = formatSign2(tradeInfo, rawDatas);
					}else if (mTpProdId.equals("SKIS")){
						RawDataObj rdo = new RawDataObj();
						UserInfo info = group.getMapUserInfo();
						rdo.setAccount_BID(info.getSelectSCUserDetailInfo().getBID());
						rdo.setAccount_AC(info.getSelectSCUserDetailInfo().getAC());
						rdo.setStock_id(data[1]);
						RawDataExceptions.raw_data = rdo;
						String []rawDatas = RawDataExceptions.getRawData(mActivity, mTpProdId, "11", mTimeMargin);
						isRawAD = formatSign2(tradeInfo, rawDatas);
					}else{
						isRawAD = true;
					}
					if (!isRawAD) {
						return;
					}
				}										
			
				// keepPage is set only after validation and signing succeed, right before the
				// command is published.
				keepPage = true;
				String cmd = TPTelegram.W9102ORDER(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
				publishTPCommand(filterTag(cmd), null);
			}
		})
		.setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
		.show();
	}

	/**
	 * Cancels a fund subscription. The password row is always removed, so no password is asked
	 * for. data must hold at least four elements because indices 1 to 3 are read unconditionally.
	 */
	private void delete_IS(final String[] data) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View v = inflater.inflate(R.layout.accounts_web_check, null);
		TextView TV_Data = (TextView)v.findViewById(R.id.TV_Data);
		TV_Data.setText(data[0]);
		// 交易密碼輸入   --  Start
		LinearLayout llayout_a2 = (LinearLayout)v.findViewById(R.id.LinearLayout02);
		((ViewGroup)llayout_a2.getParent()).removeView(llayout_a2); 
		// 交易密碼輸入   --  End
		getDialogStyle(mActivity).setTitle("取消基金申購")
		.setView(v)
		.setPositiveButton(ACCInfo.getMessage("OK"), 
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final TradeInfo tradeInfo = new TradeInfo();
				String before_signData = "";
				tradeInfo.setStockID(data[1]);
				tradeInfo.setORDERNO(data[2]);
				tradeInfo.setONO(data[3]);
				
				if (TPParameters.getInstance().isCERT64()) {
					tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
				}
				
				String OU = FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID());
				tradeInfo.setOU(OU);

				// raw data
				if (group.getMapUserInfo().getSelectICUserDetailInfo().isNeedCA()
						&& TPParameters.getInstance().getRAWID() != null) {
					//取RAW資料步驟 01
					Hashtable<String, String> ht = TPParameters.getInstance().getRAWID();
					Hashtable<String, String> hst = TPUtil.setupRAWDATA(mActivity, ht, tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
					
					//取RAW資料步驟 02
					try {
						before_signData = TPParameters.getInstance().getRAWID_String(hst);
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
						e.printStackTrace();
					}
					
					if (!formatSign(tradeInfo, before_signData)) {
						return;
					}
				}
				
				keepPage = true;
				String cmd = TPTelegram.W12001ORDER(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
				publishTPCommand(filterTag(cmd), null);
			}
		})
		.setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
		.show();
	}
	
	/**
	 * Cancels a subscription with the password row removed but still read. data must hold at least
	 * six elements because indices 1 to 5 are read unconditionally. For ESUN the field is limited
	 * to 10 characters, and checkPWDInput is wired to the TWPD storage key.
	 */
	private void delete_NAS(final String[] data) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View v = inflater.inflate(R.layout.accounts_web_check, null);
		TextView TV_Data = (TextView)v.findViewById(R.id.TV_Data);
		TV_Data.setText(data[0]);
		// The key is derived from the user ID, so each user's remembered trade password is stored
		// separately.
		final String to_db_key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final EditText pwd;
		if (accInfo.isLongTouchShowPw) {
			v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			v.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwd = (EditText)v.findViewById(R.id.et_show_mp);
			layoutShowPW(v);
		} else {
			pwd = (EditText)v.findViewById(R.id.ET_TPWD);
		}
		// 交易密碼長度限制
		if (mTpProdId.equals("ESUN")) {
			pwd.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(10)
			});
			checkPWDInput(v, to_db_key, true);
		}
		final CheckBox CB_TPWD = (CheckBox)v.findViewById(R.id.CB_TPWD);
		
		// 交易密碼輸入   --  Start
		LinearLayout llayout_a2 = (LinearLayout)v.findViewById(R.id.LinearLayout02);
		((ViewGroup)llayout_a2.getParent()).removeView(llayout_a2); 
		// 交易密碼輸入   --  End
		getDialogStyle(mActivity).setTitle("取消申購資訊")
		.setView(v)
		.setPositiveButton(ACCInfo.getMessage("OK"), 
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {							
				
				if (mTpProdId.equals("ESUN")) {
					if (TPParameters.getInstance().getCAPWD() != 0) {
						// This only posts a warning and does not return, so the flow continues
						// with an empty password.
						if (pwd.getText().length() <= 0) {
							handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
						}
					}
					
					// When the trade password dialog is marked hidden for this user, the
					// trade-password save is skipped and the CA password check below applies
					// instead.
					boolean isETFTrade = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
					if (TPParameters.getInstance().getTPWD() != 0 && !isETFTrade) {
						if (CB_TPWD != null && CB_TPWD.isChecked()) {
							// A ticked box persists the trade password bytes under to_db_key, and
							// an unticked box deletes any stored copy.
							DB_Utility.setPreference(mActivity, 
									to_db_key, 
											pwd.getText().toString().getBytes());
						} else {
							DB_Utility.deletePreference(mActivity, 
									to_db_key);
						}
					} else if (TPParameters.getInstance().getCAPWD() != 0) {
						String insertPassword = pwd.getText().toString();
						String savedPassword = DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID());
						if(!insertPassword.equals(savedPassword)){
							handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));							
							return;
						}
						// Unlike delete_AS, an unticked box here leaves any previously remembered
						// CA password in place.
						if (CB_TPWD != null && CB_TPWD.isChecked()) {
							group.getMapUserInfo().setCAPWD(insertPassword);
						}
					}
				}
				
				TradeInfo tradeInfo = new TradeInfo();
				String before_signData = "";
				tradeInfo.setStockID(data[1]);
				tradeInfo.setORDERNO(data[2]);
				tradeInfo.setONO(data[3]);
				tradeInfo.setBID(data[4]);
				tradeInfo.setAC(data[5]);
				
				if (TPParameters.getInstance().isCERT64()) {
					tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
				}
				
				String OU = FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID());
				tradeInfo.setOU(OU);
				
				// raw data
				if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()) {
					boolean isRawAD;		// raw data whether succeed
					if( TPParameters.getInstance().getRAWAD() != null){
						//取RAW資料步驟 01
						Hashtable<String, String> ht = TPParameters.getInstance().getRAWAD();
						Hashtable<String, String> hst = TPUtil.setupRAWDATA(mActivity, ht, tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
						
						//取RAW資料步驟 02
						try {
							before_signData = TPParameters.getInstance().getRAWAD_String(hst);
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
							e.printStackTrace();
						}
						
						isRawAD = formatSign(tradeInfo, before_signData);
					} else if (mTpProdId.equals("TCS") ||
							mTpProdId.equals("SLS")) {
						RawDataObj rdo = new RawDataObj();
						UserInfo info = group.getMapUserInfo();
						rdo.setAccount_BID(info.getSelectSCUserDetailInfo().getBID());
						rdo.setAccount_AC(info.getSelectSCUserDetailInfo().getAC());
						if (mTpProdId.equals("TCS")) {
							rdo.setAccount_ID(info.getSelectSCUserDetailInfo().getID());
						} else {
							rdo.setAccount_ID(info.getID());
						}
						rdo.setAccount_ip(info.getIP());
						rdo.setStock_id(data[1]);
						if (mTpProdId.equals("TCS")) {
							rdo.setsdate(data[4]);
							rdo.setpdate(data[5]);
						} else if (mTpProdId.equals("SLS")) {
							rdo.setsdate(data[2]);
						}
						
						RawDataExceptions.raw_data = rdo;
						String []rawDatas = RawDataExceptions.getRawData(mActivity, mTpProdId, "10", mTimeMargin);
						isRawAD = formatSign2(tradeInfo, rawDatas);
					} else {
						isRawAD = true;
					}
					if (!isRawAD) {
						return;
					}
				}
				
				keepPage = true;
				String cmd = TPTelegram.W9102ORDER(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
				publishTPCommand(filterTag(cmd), null);
			}
		})
		.setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
		.show();
	}

}
