package com.drateto.securities.accounts;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.util.Hashtable;
import java.util.Locale;

public class AccountWebView implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {
	/** 交易需要的command */
	public AccountWebCommand accountWebCommand;
	private Handler handler;
	Camera.AutoFocusCallback autoFocusCallback;
	private Activity mActivity;
	private UserGroup group;
	private ACCInfo accInfo;
	/** 交易機碼 */
	private String mTpProdId;
	private String mSN;
	/** 做完基本驗證後回傳的PID */
	private String mPid;
	private String mIMEI;
	private String mOS;
	private long mTimeMargin;

	/** 單按鈕 變更委託數量 */
	private void AlterFOSTOCK(final String[] data) {
		// The changeable volume comes from data[2], the current volume. Expected fields include
		// data[0] for the text shown, data[1] for the original volume, and data[4]/data[5] for the
		// order numbers, plus higher indexes per product.
		int vol = getChangableVolume(Integer.parseInt(data[2]), 0);
		View convertView = LayoutInflater.from(mActivity).inflate(
				R.layout.accounts_web_alter, null);
		String message = "";
		message += data[0] + '\n'+'\n';
		message += "可變更數量:" + vol + "口" + '\n';
		((TextView) convertView.findViewById(R.id.TV_Data)).setText(message);
		// A FSUBVOL of 1 means the entered figure is the quantity to keep; any other value means
		// the quantity to reduce.
		int type = TPParameters.getInstance().getFSUBVOL();
		String head = ((type == 1) ? "保留量" : "欲減量");
		((TextView) convertView.findViewById(R.id.TV_AlterTitle)).setText(head);
		((TextView) convertView.findViewById(R.id.TV_Unit)).setText("口");

		String tradePwKey = TPUtil.getSQLiteKey("TWPD",
				group.getMapUserInfo().getID());
		CheckBox cb_TPWD=  ((CheckBox) convertView.findViewById(R.id.CB_TPWD));

		EditText passwordInput ;
		// With long-touch display on, the plain field is hidden and the field with the eye control
		// is used instead.
		if(accInfo.isLongTouchShowPw) {
			convertView.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			convertView.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			passwordInput =  (EditText) convertView.findViewById(R.id.et_show_mp);
			layoutShowPW(convertView);
		}else{
			passwordInput = ((EditText) convertView.findViewById(R.id.ET_TPWD));
		}
		// For ESUN, input in the password field is capped at 10 characters.
		if(mTpProdId.equals("ESUN")) passwordInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10) });//長度不能超過
		checkPWDInput(convertView, tradePwKey, true);

		getDialogStyle(mActivity)
				.setTitle(ACCInfo.getMessage("DIALOG_ALTER_TITLE"))
				.setView(convertView)
				.setPositiveButton(ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								boolean hasTWPw = DB_Utility.checkTradePwDialogHide(mActivity,
										group.getMapUserInfo().getID());
								// A password is required when the trade password applies and none
								// is stored, or when the CA password applies at all. An empty
								// field stops the order before any preference is written.
								if (((TPParameters.getInstance().getTPWD() != 0 && !hasTWPw)
										|| TPParameters.getInstance().getCAPWD() != 0)
										&& passwordInput.getText().length() <= 0) {
									handler.sendMessage(handler
											.obtainMessage(2,
													ACCInfo.getMessage("A_TPPWD_W")));
									return;
								}

								// The checkbox decides whether the typed trade password is stored
								// under tradePwKey. Leaving it unchecked deletes any stored copy.
								if (TPParameters.getInstance().getTPWD() != 0 && !hasTWPw) {
									if (cb_TPWD != null
											&& cb_TPWD
											.isChecked()) {
										DB_Utility.setPreference(mActivity, tradePwKey, passwordInput.getText().toString().getBytes());
									} else {
										DB_Utility.deletePreference(mActivity, tradePwKey);
									}
								} else if (TPParameters.getInstance().getCAPWD() != 0) {
									// The CA password must match the one stored for this product
									// and ID, otherwise the order stops. It is kept in the user
									// info only when the box is checked.
									if (passwordInput.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID())) == false) {
										handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
										return;
									}
									if (cb_TPWD != null && cb_TPWD.isChecked()) {
										group.getMapUserInfo().setCAPWD(passwordInput.getText().toString());
									}
								}

								String alterV = ((EditText) convertView
										.findViewById(R.id.ET_Alter))
										.getText().toString().trim();
								// alterV must be a whole number from 1 to vol. Non-numeric text is
								// not caught here, so Integer.parseInt throws instead of showing
								// the toast.
								if (alterV.equals("")
										|| Integer.parseInt(alterV) <= 0
										|| Integer.parseInt(alterV) > vol) {
									Toast.makeText(
											mActivity,
											ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"),
											Toast.LENGTH_SHORT).show();
									return;
								}
								TradeInfo info = new TradeInfo();
								info.setOriginalVol(data[1]);
								info.setChangeVol(data[2]);
								info.setORDERNO(data[4]);
								info.setONO(data[5]);
								if (accountWebCommand != null) {
									accountWebCommand.setupTradeInfoAccWebParam(mActivity, info);
								}

								if (passwordInput != null)
									info.setTPpwd(passwordInput.getText().toString().trim());

								// When a trade password is already stored for this ID, the stored
								// value replaces whatever was typed in the field.
								if (hasTWPw) {
									info.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD",
											group.getMapUserInfo().getID()))));
								}
								// Parsing and re-printing normalizes the text, so "03" is sent as
								// "3". alterV already passed the range check above, so this parse
								// cannot fail on an empty value.
								info.setSubvol(String.valueOf(Integer
										.parseInt(alterV)));
								if (TPParameters.getInstance()
										.isCERT64())
									info.setCERT64(AccountUtility
											.getCERT64(mActivity, group
													.getMapUserInfo()));
								info.setOU(FS_DB_Utility.getFSOU(mActivity,
										mTpProdId, group.getMapUserInfo()
												.getID()));

								// Signing data is built only for accounts that need CA. Without it
								// the telegram is sent without a signature.
								if(group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()){
                                    // When a RAWFS template is configured, the signed text comes
                                    // from it. Otherwise a RawDataObj is filled with
                                    // product-specific fields.
                                    if (TPParameters.getInstance().getRAWFS() != null) {

                                        String sTmp = "";
                                        Hashtable<String, String> rawfs = TPParameters.getInstance().getRAWFS();
                                        Hashtable<String, String> rawData = TPUtil.setupRAWDATA(mActivity, rawfs, info, group.getMapUserInfo(),
                                                mTpProdId, mPid, mSN, mOS,
                                                mIMEI, mTimeMargin);
                                        try {
                                            sTmp = TPParameters.getInstance().getRAWFS_String(rawData);
                                        } catch (Exception e) {
											handler.sendMessage(handler
													.obtainMessage(
															1,
															e.getMessage()));
                                            e.printStackTrace();
                                        }
                                        // If building the string failed, sTmp stays "" and
                                        // formatSign decides whether to go on. A false result
                                        // aborts without sending.
                                        if (formatSign(info, sTmp) == false)
                                            return;

                                    } else {

                                        RawDataObj rawDataObj = new RawDataObj();
                                        rawDataObj.setAccount_type(group.getMapUserInfo().getSelectFCUserDetailInfo().getTYPE());
                                        rawDataObj.setAccount_BID(group.getMapUserInfo().getSelectFCUserDetailInfo().getBID());
                                        rawDataObj.setAccount_AC(group.getMapUserInfo().getSelectFCUserDetailInfo().getAC());
                                        rawDataObj.setAccount_ID(group.getMapUserInfo().getID());


                                        /** CSC */
                                        if (mTpProdId.toUpperCase(Locale.US).equals("CSC")) {
                                            rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                                            // Products differ in which of data[4] and data[5] is
                                            // the order number and which is the serial, so each
                                            // branch maps them separately.
                                            rawDataObj.setFo_Odo(data[5]);
                                            rawDataObj.setFo_OdoSerial(data[4]);
                                            rawDataObj.setFo_Vol(alterV);
                                        }

                                        /** DCN */
                                        if (mTpProdId.toUpperCase(Locale.US).equals("DCN")) {

											// DCN sends the volume that stays on the order, not
											// the amount taken off: data[2] minus the entered
											// amount plus data[8]. Example: data[2]=5, alterV=2,
											// data[8]=1 gives 4, and that value also replaces the
											// subvol set earlier.
											int changeV =
													Integer.parseInt(data[2]) - Integer.parseInt(alterV) + Integer.parseInt(data[8]);

                                            info.setSubvol(String.valueOf(changeV));
                                            rawDataObj.setFo_Odo(data[4]);
                                            rawDataObj.setFo_OdoSerial(data[5]);
                                            rawDataObj.setFo_Vol(String.valueOf(changeV));
                                            rawDataObj.setAccount_type(data[10]);
                                        } else if (mTpProdId.toUpperCase(Locale.US).equals("HNS")) {
                                            rawDataObj.setFo_Vol(alterV);
                                            rawDataObj.setFo_Odo(data[5]);
                                            rawDataObj.setFo_OdoSerial(data[4]);

                                        } else if (mTpProdId.toUpperCase(Locale.US).equals("TCS")) {
                                            rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                                            rawDataObj.setFo_Odo(data[4]);
                                            rawDataObj.setFo_OdoSerial(data[5]);
                                            rawDataObj.setFo_Vol(alterV);
                                            rawDataObj.setAccount_ENumber(group.getMapUserInfo().getSelectSCUserDetailInfo().getENumber());

                                        } else if (mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                                            rawDataObj.setFo_Odo(data[4]);
                                            rawDataObj.setFo_OdoSerial(data[10]);
                                            rawDataObj.setAccount_type(data[11]);
                                            // For SKIS the volume sent is the entered amount plus
                                            // data[8].
                                            rawDataObj.setFo_Vol(String.valueOf(Integer.parseInt(alterV)+Integer.parseInt(data[8])));
                                        } else if (mTpProdId.toUpperCase(Locale.US).equals("PLS")) {
                                            rawDataObj.setAccount_Combination(group.getMapUserInfo().getSelectFCUserDetailInfo().getFTemp());
                                            rawDataObj.setStock_action(2); //變更
                                            rawDataObj.setFo_Item(data[10]);
                                            rawDataObj.setFo_Vol(info.getSubvol());//e. 填入改量口數
                                            String token = "_";

                                            String[] tempArray1 = data[12].split(token);

                                            // split never returns an empty array for a non-empty
                                            // input, so this check does not guarantee indexes 1 to
                                            // 3 exist. Unlike the second leg, a short value here
                                            // throws.
                                            if (tempArray1.length > 0) {
                                                rawDataObj.setFo_CP1(tempArray1[0]);//f. Item.j(買賣權別)
                                                rawDataObj.setFo_Date1(tempArray1[1]);//g. Item.j(契約月份，例：201409)
                                                rawDataObj.setFo_Price1(tempArray1[2]);//h. Item.j(履約價，例：06800)
                                                rawDataObj.setFo_BS1(tempArray1[3]);
                                            }

                                            String[] tempArray2 = data[13].split(token);

                                            // A second leg is filled only when data[13] splits
                                            // into more than one part; otherwise its fields are
                                            // sent empty.
                                            if (tempArray2.length > 1) {
                                                rawDataObj.setFo_CP2(tempArray2[0]);//l. 若支援複式單則同f
                                                rawDataObj.setFo_Date2(tempArray2[1]);//m. 若支援複式單則同g
                                                rawDataObj.setFo_Price2(tempArray2[2]);//n. 若支援複式單則同h
                                                rawDataObj.setFo_BS2(tempArray2[3]);
                                            } else {
                                                rawDataObj.setFo_CP2("");
                                                rawDataObj.setFo_Date2("");
                                                rawDataObj.setFo_Price2("");
                                                rawDataObj.setFo_BS2("");
                                            }
                                            rawDataObj.setFo_Kind(data[14]); //o. ‘N’ 或 ‘O’（查詢委託變更相關資訊結果可知）
                                            rawDataObj.setFo_Mark(data[15]);
                                            rawDataObj.setFo_Price(data[7]);
                                            rawDataObj.setFo_PriceType(data[16]);
                                            rawDataObj.setFo_TradeDate(data[17]);
                                            rawDataObj.setFo_OdoSerial(info.getORDERNO());
                                            rawDataObj.setFo_Odo(info.getONO());
                                            // Time-in-force codes: ROD becomes " ", FOK becomes
                                            // "1", IOC becomes "2". Any other value leaves Orcn
                                            // unset.
                                            if (data[6].equals("ROD")) {
                                                rawDataObj.setFo_Orcn(" ");
                                            } else if (data[6].equals("FOK")) {
                                                rawDataObj.setFo_Orcn("1");
                                            } else if (data[6].equals("IOC")) {
                                                rawDataObj.setFo_Orcn("2");
                                            }
                                        } else if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
                                            rawDataObj.setAccount_PW(group.getMapUserInfo().getPWD());
                                            if (data[9].equals("N"))
                                                rawDataObj.setfo_Double(true);

                                            rawDataObj.setFo_Odo(data[10]);
                                            rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                                            rawDataObj.setFo_Vol(info.getSubvol());
                                        } else if (mTpProdId.toUpperCase(Locale.US).equals("ESUN")) {
                                            rawDataObj.setFo_Change_Vol(alterV);
                                            rawDataObj.setFo_OdoSerial(data[4]);
                                            rawDataObj.setFo_Modus(data[9]);
                                            rawDataObj.setFo_TradeDate(data[10]);
                                            rawDataObj.setSTATE(Integer.parseInt(data[11]));
                                            rawDataObj.setFo_Order_Type(data[12]);
                                            rawDataObj.setFo_BS1(data[13]);
                                            rawDataObj.setFo_Item(data[14]);
                                            rawDataObj.setFo_Vol(data[15]);
                                            rawDataObj.setFo_PriceType(data[16]);
                                            rawDataObj.setFo_Price(data[17]);
                                            rawDataObj.setFo_Orcn(data[18]);
                                            rawDataObj.setFo_Kind(data[19]);
                                            // ESUN rows may have only 20 fields; the second-leg
                                            // side and item are read only when present.
                                            if (data.length > 20)
                                                rawDataObj.setFo_BS2(data[20]);
                                            if (data.length > 21)
                                                rawDataObj.setFo_Item2(data[21]);
                                        }

                                        // The raw data is passed through a static field, so it
                                        // must be set right before getRawData reads it.
                                        RawDataExceptions.raw_data = rawDataObj;
                                        String[] rawData = RawDataExceptions.getRawData(mActivity, mTpProdId, "6", mTimeMargin);
                                        treatTradeInfoData(info, rawData);
                                    }
                                }

						        String result = TPTelegram.doFOTradeAlter(
										group.getMapUserInfo(),
										info, mSN, mIMEI,
										mTimeMargin, mPid);

								// The response is filtered before it is passed on as a trade
								// command.
								publishTpTradeCommand(filterTag(result), null);
							}
						})
				.setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

}
