package com.drateto.securities.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.util.Hashtable;

public class AccountWebView implements
		SurfaceHolder.Callback , WebButtonHorizontalScrollView.IWebButtonHorizontalScroll  {
	public AccountWebCommand accountWebCommand;

	private String mSN;
	private boolean isPad;
    private String mOS;
	private String mIMEI;
    private String mTpProdId;
    private String mPid;
    
    private long mTimeMargin;

	private AlertDialog DO_Dialog;

	private Activity mActivity;

	private UserGroup group;
	private ACCInfo accInfo;
	private Handler handler;

	private CustomDialogInterface mCustomDialogInterface;

	private AccountHelper.CaCheckListener onCACheckListener;
	private void DO_Confirm(final TradeInfo info) {

		final View inflater = this.isPad ? LayoutInflater.from(this.mActivity).inflate(R.layout.pad_accounts_web_check, null)
				: LayoutInflater.from(this.mActivity).inflate(R.layout.accounts_web_check, null);
		
		final String name;
		String id;
		id = this.group.getMapUserInfo().getID();
		name = TPUtil.getSQLiteKey("TWPD", id);
		final CheckBox cbTpwd = (CheckBox) inflater.findViewById(R.id.CB_TPWD);
		if (this.accountWebCommand != null) {
			this.accountWebCommand.setupTradeInfoAccWebParam(mActivity, info);
		}
		final EditText pwdEdit = this.accInfo.isLongTouchShowPw ? (EditText)  inflater.findViewById(R.id.et_show_mp)
				: (EditText) inflater.findViewById(R.id.ET_TPWD);
		if (this.mTpProdId.equals("ESUN")) {
			pwdEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		}

		this.checkPWDInput(inflater, name, true);

		if (TPParameters.getInstance().getTPWD() == 0 && TPParameters.getInstance().getCAPWD() == 0) {
			LinearLayout LinearLayout02 = (LinearLayout) inflater.findViewById(R.id.LinearLayout02);
			if (LinearLayout02 != null) {
				((ViewGroup) LinearLayout02.getParent()).removeView(LinearLayout02);
			}

		}

		// 檢查交易密碼的旗標開啟
		final boolean isHidden = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());

		//若旗標開啟則不顯示 交易密碼輸入區
		if (isHidden) {
			LinearLayout LinearLayout02 = (LinearLayout) inflater.findViewById(R.id.LinearLayout02);
			if (LinearLayout02 != null) {
				((ViewGroup) LinearLayout02.getParent()).removeView(LinearLayout02);
			}
		}
		
		if (this.DO_Dialog != null) {
			this.DO_Dialog.dismiss();
		}

        final String amountStr;
        
        if (info.getDOFLAG().equals("Y")) {
        	amountStr = "全部出金";
        } else {
        	amountStr = info.getAMT();
        }
        
        String permittedBalanceFilteredTxt = info.getCURR();

        String strMsg =  "幣別：" +
        		(TPParameters.getInstance().getCURR().get(permittedBalanceFilteredTxt) != null ? TPParameters.getInstance().getCURR().get(
        				permittedBalanceFilteredTxt)
        				: permittedBalanceFilteredTxt) + "\n"
        + "金額：" + amountStr;
		
		if(isPad){
			TextView tv = (TextView) inflater.findViewById(R.id.TV_Data);
			tv.setTextAppearance(mActivity, android.R.style.TextAppearance_Small);
		}
		
		((TextView) inflater.findViewById(R.id.TV_Data)).setText(strMsg);

        
		DialogInterface.OnClickListener button01 = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				/** 若交易密碼輸入區則開啟程序*/
				if (TPParameters.getInstance().getTPWD() == 1 && !isHidden) {
					if (pwdEdit.length() == 0) {
						handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("O_TPPWD_W")));
						return;
					}
					else {
						info.setTPpwd(pwdEdit.getText().toString());
					}
				}

                /**
                 *  以下程序為隱藏交易密碼時 從sharePreference讀取 使用者的交易密碼
                 */
				if(isHidden) {
					byte[] keyByte = DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()));
					 String TPwd = IOUtility.readString(keyByte);
					info.setTPpwd(TPwd);
				}

                String rawDataTP = "";
				if (TPParameters.getInstance().getCAPWD() != 0) {
					if (!pwdEdit.getText().toString()
							.equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID()))) {
						handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
						return;
					}
					else {
						if (cbTpwd != null && cbTpwd.isChecked()) {
							group.getMapUserInfo().setCAPWD(pwdEdit.getText().toString());
						}
						else {
							group.getMapUserInfo().setCAPWD("");
						}
					}
				}
				
				if (TPParameters.getInstance().isCERT64()) {
					info.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
				}
				
				//TP:OU
				info.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

				boolean isCA_OK = true;
				if(group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()){
					
					FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
					UserInfo caInfo = group.getMapUserInfo();
					
					isCA_OK = AccountHelper.isUserCAExist(
							mActivity, 
							caInfo, 
							AccountHelper.AccountType.FuturesOptions, 
							onCACheckListener,
							mCustomDialogInterface);

					
					if (isCA_OK) {
						/** 取得並設定 rawData和Signdata 至traninfo **/
	                    if (TPParameters.getInstance().getRAWDO() != null) {
	                        Hashtable<String, String> hstCert = TPParameters.getInstance().getRAWDO();
	                        Hashtable<String, String> hstExtra = TPUtil.setupRAWDATA(
	                                mActivity, hstCert, info, group.getMapUserInfo(), 
	                                mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                            
                            try {
                                rawDataTP = TPParameters.getInstance().getRAWDO_String(hstExtra);
	                        } catch (Exception e) {
                                handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
	                            e.printStackTrace();
	                        }
	                        isCA_OK = formatSign(info, rawDataTP);
					} else if (mTpProdId.equals("TCS")) {
	                        RawDataObj rawdate = new RawDataObj();
	                        rawdate.setAccount_BID(caInfo.getSelectFCUserDetailInfo().getBID());
	                        rawdate.setAccount_AC(caInfo.getSelectFCUserDetailInfo().getAC());
	                        rawdate.setAccount_ID(caInfo.getID());
	                        rawdate.setAccount_ip(caInfo.getIP());
	                        String[] tmp = info.gettmpDATA();

	                        rawdate.setCURR(tmp[0]);

	                        // 檢查轉出金額的選項若為全部轉出(DOFlag = Y) ， 金額則改為99999999999999

	                        if (info.getDOFLAG().equals("Y")) {
	                            info.setAMT("99999999999999");
	                        }
	                        rawdate.setMONEY(info.getAMT());
	 					   rawdate.setBANKID(tmp[3]);
	                       rawdate.setBANKACC(tmp[4]);
	                        RawDataExceptions.raw_data = rawdate;

	                        String[] rawDataTCS = RawDataExceptions.getRawData(mActivity, mTpProdId,
	                                "7", mTimeMargin);
	                        isCA_OK = formatSign2(info, rawDataTCS);
						}else if (mTpProdId.equals("DCN")) {
	                        RawDataObj rawdate = new RawDataObj();
	                        rawdate.setAccount_BID(caInfo.getSelectFCUserDetailInfo().getBID());
	                        rawdate.setAccount_AC(caInfo.getSelectFCUserDetailInfo().getAC());
	                        String[] tmp = info.gettmpDATA();

	                        rawdate.setCURR(tmp[0]);

	                        rawdate.setMONEY(info.getAMT());
	                        rawdate.setBANKID(tmp.length > 3 ? tmp[3] : "");
	                        rawdate.setBANKACC(tmp.length > 4 ? tmp[4] : rawDataTP);

	                        RawDataExceptions.raw_data = rawdate;

	                        String pdf_Type = "8";
	                        String[] rawDaraDBCN = RawDataExceptions.getRawData(mActivity, mTpProdId,
	                                pdf_Type, mTimeMargin);
	                        
	                        Base64 base = new Base64();
	        				TPParameters.getInstance().setMD5(0);
	        				info.setCertID(CertificateUtility.getCN(mActivity, mTpProdId,
	        						group.getMapUserInfo().getID()));
	        				info.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId,
	        						group.getMapUserInfo().getID()));
	        				info.setRawData(base.encode(IOUtility.readBytes(rawDaraDBCN[1])));// RawData
	        				try {
	        					info.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId,
	        							group.getMapUserInfo().getID(), rawDaraDBCN[0]));// RawData簽章
	        				} catch (Exception e) {
	        					e.printStackTrace();
	        					Logger.debug("S2=pid==" + mTpProdId + "\nuid==" + "" + "\ndata==" + rawDaraDBCN[0] + "\n"
	        							+ mTimeMargin + "\n" + e.getMessage());
	        					isCA_OK = false;
	        				}
                        }else if (mTpProdId.equals("SKIS")) {
	                        RawDataObj rawdate = new RawDataObj();
	                        rawdate.setAccount_AC(caInfo.getSelectFCUserDetailInfo().getAC());
	                        String[] tmp = info.gettmpDATA();
	                        rawdate.setMONEY(info.getAMT());
	                        rawdate.setCURR(tmp[0]);
	                        rawdate.setBANKID(tmp[3]);
	                        rawdate.setBANKACC(tmp[4]);

	                        RawDataExceptions.raw_data = rawdate;

	                        String pdf_Type = "7";
	                        String rawDataTemp = RawDataExceptions.getRawData(mActivity, mTpProdId,
	                                pdf_Type, mTimeMargin)[1];
	                        isCA_OK = formatSign(info, rawDataTemp);
	                        
	                    } else if(mTpProdId.equals("MLS")){
							RawDataObj rawdate = new RawDataObj();
							rawdate.setAccount_AC(caInfo.getSelectFCUserDetailInfo().getAC());
							String[] tmp = info.gettmpDATA();
							rawdate.setMONEY(info.getAMT());
							rawdate.setAccount_PW(caInfo.getPWD());
							rawdate.setAccount_ip(caInfo.getIP());
							rawdate.setAccount_ID(caInfo.getID());
							
							if(tmp.length>4){
								info.setPARAM(tmp[4]);
							}							
							//銀行帳號
							if(tmp.length > 5) {
								rawdate.setBANKID(tmp[5]);

								rawdate.setBANKACC(tmp[6]);
							}
							
							RawDataExceptions.raw_data = rawdate;

							String pdf_Type = "7";
							String rawDataTemp = RawDataExceptions.getRawData(mActivity, mTpProdId,
									pdf_Type, mTimeMargin)[1];
							isCA_OK = formatSign(info, rawDataTemp);
							
						}else if (mTpProdId.equals("HNS")) {
                            RawDataObj rawdate = new RawDataObj();
                            rawdate.setAccount_ID(caInfo.getID());
                            rawdate.setAccount_BID(caInfo.getSelectFCUserDetailInfo().getBID());
                            rawdate.setAccount_AC(caInfo.getSelectFCUserDetailInfo().getAC());
                            String[] tmp = info.gettmpDATA();
                            rawdate.setMONEY(info.getAMT());
                            rawdate.setBANKID(tmp[5]);
                            rawdate.setBANKACC(tmp[6]);
                            rawdate.setSEC_BANKID(tmp[3]);
                            rawdate.setSEC_BANKACC(tmp[4]);
                            rawdate.setCURR(tmp[0]);
                            RawDataExceptions.raw_data = rawdate;
                            String pdf_Type = "8";
                            String rawDataTemp = RawDataExceptions.getRawData(mActivity, mTpProdId,
                                    pdf_Type, mTimeMargin)[1];

                            isCA_OK = formatSign(info, rawDataTemp);
						}
					}
				}

				if (isCA_OK) {
					/** 若交易密碼開啟 將密碼存入sharePreference**/
					if (TPParameters.getInstance().getTPWD() != 0) {
						CheckBox cb = (CheckBox) inflater.findViewById(R.id.CB_TPWD);
						if (cb != null) {
							if (cb.isChecked()) {
								byte[] keyDataTPWD = pwdEdit.getText().toString().getBytes();
								DB_Utility.setPreference(mActivity, name, keyDataTPWD);
							}
							else {
								DB_Utility.deletePreference(mActivity, name);
							}
						}
					}
                    String tpTelegram = TPTelegram.doNewDO(group.getMapUserInfo(), info, mSN, mIMEI, mTimeMargin, mPid);
                    publishTpTradeCommand(filterTag(tpTelegram), null);
                }
			}
		};
		AlertDialog.Builder dialogBuilder = getDialogStyle(mActivity);
		dialogBuilder.setTitle("出金確認").setView(inflater)
				.setPositiveButton(ACCInfo.getMessage("OK"), button01)
				.setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

}
