package com.drateto.trade.view;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.account.BaseFragment;
import java.util.Hashtable;
import java.util.Locale;

public class WebViewFragment extends BaseFragment {
	
	private ACCInfo accInfo;
	
	private UserGroup group;
	private Activity mActivity;
	private String mIMEI;
	private String mOS;
	private String mPid;
	private String mSN;
	private long mTimeMargin;
	private String mTpProdId;
	
	private Handler handler;

	
	public void doAlterSTOCK(final View v, String alter[])
	{
		int nDir = 0;
		
		// alter[3] and alter[4] are parsed as ints here and again below; a non-numeric or missing
		// entry throws NumberFormatException before any check runs. nDir is 1 only when alter[3]
		// is strictly less than alter[4].
		if ( Integer.parseInt(alter[3]) < Integer.parseInt(alter[4])) {
			nDir = 1;
		}
		
		int maxVol = this.getChangableVolume(Integer.parseInt(alter[3]), Integer.parseInt(alter[4]));
		
		String prefKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.CB_TPWD);
		
		EditText etPw = null;
		
		if (accInfo.isLongTouchShowPw) {
			v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			
			v.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			etPw = (EditText) v.findViewById(R.id.et_show_mp);
			
			layoutShowPW(v);
		}
		else {
			etPw = (EditText) v.findViewById(R.id.ET_TPWD);
		}
				
		boolean isPwDialogHide = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
		
		// A password is required when TPWD is on and the dialog is not hidden, or whenever CAPWD
		// is on; an empty field stops here with message 2 before any branch below runs.
		if ( 
				(
						(TPParameters.getInstance().getTPWD() != 0 && !isPwDialogHide)
						|| TPParameters.getInstance().getCAPWD() != 0
						) 
				&& etPw.getText().length() <= 0
				) {
			handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W"))); // 交易密碼 欄位，輸入錯誤
			return;
		}
		else if ((TPParameters.getInstance().getTPWD() != 0 && !isPwDialogHide)) {
			if (checkBox != null && checkBox.isChecked()) {
				DB_Utility.setPreference(mActivity, prefKey, etPw.getText().toString().getBytes());
			}
			else {
				DB_Utility.deletePreference(mActivity, prefKey);
			}				
		}
		else if (TPParameters.getInstance().getCAPWD() != 0) {
			if (!etPw.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID())))
			{
				handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W"))); //憑證密碼 欄位，輸入錯誤
				return;
			}

			if (checkBox != null && checkBox.isChecked()) {
				group.getMapUserInfo().setCAPWD(etPw.getText().toString());
			}
		}
		
		String sChangeVol = ((EditText)v.findViewById(R.id.ET_Alter)).getText().toString().trim();
		// The quantity must be a positive integer no larger than maxVol; empty text is rejected,
		// but non-numeric text throws instead of showing the toast.
		if (!sChangeVol.equals("") && Integer.parseInt(sChangeVol) > 0 && Integer.parseInt(sChangeVol) <= maxVol) { //委託數量
		}
		else {
			Toast.makeText(mActivity, ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"),Toast.LENGTH_SHORT).show();
			return;
		}
			
		TradeInfo tradeInfo = new TradeInfo();
		tradeInfo.setStockID(alter[1]); //證券代碼
		tradeInfo.setOriginalVol(alter[2]);//帶出原始委託量
		tradeInfo.setChangeVol(alter[3]);
		tradeInfo.setUnit(alter[4]);

		tradeInfo.setORDERNO(alter[6]);
		tradeInfo.setONO(alter[7]);
		
		if (etPw != null) {
			tradeInfo.setTPpwd(etPw.getText().toString().trim());
		}
		
		// With the dialog hidden, the stored password replaces whatever was typed, so the
		// preference must already exist under the same TWPD key.
		if (isPwDialogHide) {
            byte temp[] = DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()));
            
            tradeInfo.setTPpwd(IOUtility.readString(temp));
		}
		
		// When nDir is 1 the entered quantity goes out unchanged; otherwise it is multiplied by
		// alter[4] if UNIT is 0, e.g. 3 entered with alter[4] of 1000 sends 3000.
		if (nDir == 1) {
			tradeInfo.setVol(String.valueOf(Integer.parseInt(sChangeVol)));
			tradeInfo.setSubvol(String.valueOf(Integer.parseInt(sChangeVol)));
		}
		else {
			int sub = Integer.parseInt(sChangeVol);
			
			if (TPParameters.getInstance().getUNIT() == 0) {
				sub = sub * Integer.parseInt(alter[4]);
			}
			tradeInfo.setVol(String.valueOf(sub));
			tradeInfo.setSubvol(String.valueOf(sub));
		}

		if (TPParameters.getInstance().isCERT64() ) {
			tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
		}

		tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID())); 

		
		//憑證交易時，才需要簽章
		if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()) {
			
			String signIn = "";
					
			if (TPParameters.getInstance().getRAWSS() != null) {
				
				Hashtable<String, String> rawss = TPParameters.getInstance().getRAWSS();
				
				Hashtable<String, String> htRawData = TPUtil.setupRAWDATA(mActivity,
						rawss, 
						tradeInfo,
						group.getMapUserInfo(), 
						mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
				
				// If building the RAWSS string fails, the error is posted but signIn stays empty
				// and is still passed to formatSign, which decides whether to stop.
				try {
					signIn = TPParameters.getInstance().getRAWSS_String(htRawData);
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
					e.printStackTrace();
				}
				
				if (!formatSign(tradeInfo, signIn)) return;
			}
			else {
				RawDataObj raw_data = new RawDataObj();

				raw_data.setAccount_type(group.getMapUserInfo().getSelectSCUserDetailInfo().getTYPE());
				raw_data.setAccount_BID(group.getMapUserInfo().getSelectSCUserDetailInfo().getBID());
				raw_data.setAccount_AC(group.getMapUserInfo().getSelectSCUserDetailInfo().getAC());				
				raw_data.setAccount_ID(group.getMapUserInfo().getID());
				raw_data.setAccount_ip(group.getMapUserInfo().getIP());

				raw_data.setStock_odo(alter[6]);
				raw_data.setStock_odoserial(alter[7]);
			
				// Each product id reads different alter positions; the array must be at least as
				// long as the highest index its branch uses, up to 13 for PLS and MLS.
				if (mTpProdId.toUpperCase(Locale.US).equals("PLS")) {
					
					raw_data.setStock_action(2);
					raw_data.setStock_id(tradeInfo.getStockID());
					// Any side other than "B" is coded as 66, so an unexpected value becomes the
					// second side.
					raw_data.setStock_bs(alter[12].equals("B") ? 65 : 66);
						
					int tradetype = 33;
					
					// Trade type 33 for "0", 34 for "3", and 35 for any other value.
					if (alter[9].equals("0")) tradetype = 33;
					else if (alter[9].equals("3")) tradetype = 34;
					else tradetype = 35;
					raw_data.setStock_tradetype(tradetype);
							
					raw_data.setStock_market(alter[8]); 
					
					raw_data.setTrade_date(alter[13]);


					String tempOrdtype = alter[10];
					// An empty order type sends the price from alter[11] with type 52; L, "-" and
					// H send price "0". Any other letter also sends "0" but leaves the price type
					// unset.
					if (tempOrdtype.equals("")) {
						raw_data.setStock_pricetype(52);
						raw_data.setStock_pricce(alter[11]);
					}
					else {
						if (tempOrdtype.equals("L")) {
							raw_data.setStock_pricetype(51);
						}
						else if (tempOrdtype.equals("-")) {
							raw_data.setStock_pricetype(50);
						}
						else if (tempOrdtype.equals("H")) {
							raw_data.setStock_pricetype(49);
						}
						
						raw_data.setStock_pricce("0");
					}
						
					//如果是零股, 就改放 Account_ENumber
					if (raw_data.getStock_market().equals("S_MARKET_SHARE")) {
						raw_data.setAccount_ENumber(tradeInfo.getOriginalVol());
						raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
					}
					else {
						raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
					}
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("TCS")) {
					raw_data.setStock_market(alter[8]);
					raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
					raw_data.setstock_unit(alter[4]);
					
					raw_data.setAccount_ENumber(group.getMapUserInfo().getSelectSCUserDetailInfo().getENumber());
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("CSC")) {
					raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("DCN")) {
					// DCN replaces the volume with alter[3] minus the entered volume plus
					// alter[10], e.g. 10 - 3 + 2 = 9, and this new value is also what the telegram
					// carries later.
					tradeInfo.setVol(String.valueOf(Integer.parseInt(alter[3]) - Integer.parseInt(tradeInfo.getVol()) + Integer.parseInt(alter[10])));
					
					raw_data.setStock_market(alter[8]);
					raw_data.setTrade_date(alter[9]);
					
					raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
					raw_data.setAccount_PW(group.getMapUserInfo().getPWD());
					raw_data.setCNT(alter[8]);
					raw_data.setSEQNO_F(alter[9]);
					raw_data.setSEQNO_L(alter[10]);
					raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
					
				
					if (alter[12].equals("3")) {
						raw_data.setMarket("06");
					}
					else {
						raw_data.setMarket("01");
					}
					
                    // Values other than 1, 2 or 3 leave the stock market unset.
                    if (alter[13].equals("1")) {
                        raw_data.setStock_market("S_MARKET_NORMAL");
                    } else if (alter[13].equals("2")) {
                        raw_data.setStock_market("S_MARKET_SHARE");
                    } else if (alter[13].equals("3")) {
                        raw_data.setStock_market("S_MARKET_AFTER");
                    }
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
					raw_data.setStock_odo(alter[6]); //回報單號一
					raw_data.setStock_odoserial(alter[8]); //回報單號二					
					raw_data.setStock_pricce(alter[9]);					
					// SKIS sends the volume plus alter[10] as the order sum.
					raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()) + Integer.parseInt(alter[10]));
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("SLS")) {
					raw_data.setStock_odo(alter[8]);
					raw_data.setStock_odoserial(alter[9]);
					raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("FUL")) {
					raw_data.setStock_market(alter[8]);
					raw_data.setTrade_date(alter[9]);

					raw_data.setStock_odoserial(alter[10]);
					raw_data.setStock_odo(alter[11]);
					// FUL and FSC compute the same total into the raw data only, alter[3] minus
					// volume plus alter[12]; tradeInfo keeps the entered volume.
					raw_data.setStock_ordersum(Integer.parseInt(alter[3]) - Integer.parseInt(tradeInfo.getVol()) + Integer.parseInt(alter[12])); //修改合約總量
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("FSC")) {
					raw_data.setStock_market(alter[8]);
					raw_data.setTrade_date(alter[9]);

					raw_data.setStock_odoserial(alter[10]);
					raw_data.setStock_odo(alter[11]);
					raw_data.setStock_ordersum(Integer.parseInt(alter[3]) - Integer.parseInt(tradeInfo.getVol()) + Integer.parseInt(alter[12]));
				}

				// The raw data is handed over through a static field, so it must be set right
				// before getRawData reads it.
				RawDataExceptions.raw_data = raw_data;
				
				String [] raw = RawDataExceptions.getRawData(mActivity, mTpProdId, "3", mTimeMargin);
				
				Base64 base64 = new Base64();
				tradeInfo.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
				

                // DCN signs raw[0] and sends raw[1] base64 encoded, with CN and serial swapped
                // between CertID and CASN compared with the lines above.
                if (mTpProdId.equals("DCN")) {
                    // DCN signs the raw data with MD5 turned off and sends it base64 encoded
                    TPParameters.getInstance().setMD5(0);
                    tradeInfo.setCertID(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                    tradeInfo.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                    tradeInfo.setRawData(base64.encode(IOUtility.readBytes(raw[1])));
					FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
					try {
                        signIn = CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), raw[0]);
                        tradeInfo.setSignCA(signIn);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("S2=pid==" + mTpProdId
                                +"\nuid=="
                                +"\nrawData=="+raw[0]
                                +"\r\n"+mTimeMargin+"\r\n"+e.getMessage());

                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                        return;
                    }
                }
				else {
					// alter[0] is overwritten with the text to sign, so the caller's array is
					// changed by this call.
					alter[0] = TradeHelper.setupRawData(tradeInfo, alter);

					FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
					
					String tempPw = null;
					try {
						// P7 equal to 1 selects the second signing mode; any other value uses the
						// first.
						if (TPParameters.getInstance().getP7() == 1) {		
							signIn = CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), alter[0], true);
						}
						else {
							signIn = CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), alter[0], false);
						}
						
						tradeInfo.setSignCA(signIn);
						Logger.debug("S2=pid=="
			  			 				+ mTpProdId
						   				+"\nuid=="
									 + group.getMapUserInfo().getID()
									 +"\nrawData=="+alter[0]
									 +"\nsign=="+tradeInfo.getSignCA()
									 +"\r\n"+mTimeMargin+"\r\n"+tempPw);
					}
					catch (Exception e) {
						
						e.printStackTrace();
						Logger.debug("S2=pid=="
			  			 				+ mTpProdId
						   				+"\nuid=="
									 + group.getMapUserInfo().getID()
									 +"\nrawData=="+alter[0]
									 +"\r\n"+mTimeMargin+"\r\n"+e.getMessage());
						
						handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
						return;
					}
				}
			}
	   	}
		// 進行交易
	   	publishTPCommand(filterTag(TPTelegram.doTradeAlter(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid)), null);
	}	
}
