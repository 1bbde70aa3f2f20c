package com.drateto.trade.classic.order;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.UICalculator;
import java.util.Hashtable;

public class FOOrder extends BaseFragment implements ICallback, IObserver,
		OrderBidAskAdapter.OnPriceClickListener {
	private LayoutInflater localInflater;
	private TradeUtility tu;
	private int MODE = 0;
	private TradeInfo FO_TI;

	/** 下單類別 */
	private Spinner FO_KIND;
	/** 下單策略 */
	private Spinner FO_STRATEGY;
	/** 下單策略細節 */
	private StrategyDetailInfo strategyDI = null;
	private ACCInfo accInfo;
	private boolean ORDERCHECK = true;
	private boolean isComfirm = false;
	private CertificateUtility caUtility = new CertificateUtility();
	private TPLibAdapter TPLib;
	/** 下單確認頁面 */
	private View ComfirmView;
	// 股名代碼相關資料
	private String[] FODATA = null;
	// 群組資訊
	private UserGroup group;
	private OrderBoxV2 oss = null;
	private boolean isOSS = false;

	/**
	 * 下單
	 */
	private View.OnClickListener listenr_order = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A fresh TradeInfo is built on every tap, so nothing signed or checked for an earlier
			// attempt carries into this one.
			FO_TI = new TradeInfo();
			// 選擇的帳號
			UserInfo S_UI = getSelectedUser();

			if (TPParameters.getInstance().isCERT64()) {
				FO_TI.setCERT64(AccountUtility.getCERT64(activity, S_UI));
			}

			FO_TI.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(),
					group.getMapUserInfo().getID()));

			// 根據所選帳號檢查
			if (S_UI.getSelectFCUserDetailInfo().isNeedCA()) {
				// When the selected account needs a certificate and the check fails, the click
				// ends here before ORDERCHECK is touched, so the next tap can try again.
				if (!TradeUtility.checkAndRequestCA(getActivity(), S_UI, TPLib)) {
					return;
				}
			}

			// 判斷是否可下單
			if (!ORDERCHECK)
				return;
			// Clearing ORDERCHECK before validation blocks a second tap from starting another
			// order; every early return below must set it back to true, or the button stays dead
			// until the fragment is recreated.
			ORDERCHECK = false;

			// 檢查是否可下單，例如輸入某些必要欄位才可做以上相同的動作。
			StringBuffer alert_info = checkOrder(FO_TI);

			// A non-empty result from checkOrder means some required field is missing; the order
			// stops and the button is re-armed.
			if (alert_info.length() > 0) {
				ORDERCHECK = true;
				showSimpleAlertDialog(alert_info.toString());
				return;
			}

			if (S_UI.getSelectFCUserDetailInfo().isNeedCA()) {
				// 變成要選憑證才做
				if (TPParameters.getInstance().getRAWFO() != null) {
					Hashtable<String, String> formatHash = TPParameters
							.getInstance().getRAWFO();

					Hashtable<String, String> valueHash = TPUtil
							.setupRAWDATA(activity, formatHash, FO_TI,
									S_UI, accInfo.getTPProdID(),
									accInfo.getTPUniqueID(),
									CommonInfo.getSN(),
									Build.VERSION.RELEASE,
									PhoneInfo.imei,
									CommonInfo.margin);
					// If getRAWFO_String throws, rawdata stays empty, the alert is shown, and
					// signing still goes ahead on the empty string; the SIGNSPACE check later is
					// what can stop the order.
					String rawdata = "";
					try {
						rawdata = TPParameters.getInstance()
								.getRAWFO_String(valueHash);
					} catch (Exception e2) {
						showSimpleAlertDialog((String) e2.getMessage());
						e2.printStackTrace();
					}
					// This Base64 instance is not used in this branch.
					Base64 base64 = new Base64();
					FO_TI.setCertID(CertificateUtility.getCertSerial(
							activity, accInfo.getTPProdID(),
							getSelectedUser().getID()));
					FO_TI.setCACN(CertificateUtility.getCN(activity,
							accInfo.getTPProdID(), getSelectedUser()
									.getID()));
					FO_TI.setOU(FS_DB_Utility.getFSOU(activity,
							accInfo.getTPProdID(), S_UI.getID()));

					/**
					 * 若有設定 CAZERO，簽章資料尾端需補 \0
					 */
					if (TPParameters.getInstance().getCAZERO() != 0)
						rawdata = rawdata + '\0';

					// CAZERO must be applied before this call, because the trailing zero character
					// has to be part of the data that gets signed.
					String new_SIGN = TradeHelper.setupRawDataFromString(
							FO_TI, rawdata);
					// 判斷若為舊版憑證要將憑證資訊清空
					FS_DB_Utility.setOldGCCAbyID(activity,
							accInfo.getTPProdID(), getSelectedUser()
									.getID());

					try {
						FO_TI.setSignCA(CertificateUtility.signIn(activity,
								accInfo.getTPProdID(), getSelectedUser()
										.getID(), new_SIGN,
								TPParameters.getInstance().getP7() == 1));
					} catch (Exception e) {
						// 簽章失敗時由後續 SIGNSPACE 檢查處理
					}
				} else {

					if (strategyDI != null
							&& !strategyDI.getNAME().equals("自訂")) {
						// A strategy other than the custom entry ("自訂") fills extra fields on
						// FO_TI, so it must run before those fields are copied into raw_data1.
						CheckStrategySetup(strategyDI.getNAME(), FO_TI);
					}

					RawDataObj raw_data1 = null;
					raw_data1 = new RawDataObj();
					raw_data1.setAccount_type(S_UI
							.getSelectFCUserDetailInfo().getTYPE());
					raw_data1.setAccount_BID(S_UI
							.getSelectFCUserDetailInfo().getBID());
					raw_data1.setAccount_AC(S_UI
							.getSelectFCUserDetailInfo().getAC());
					raw_data1.setAccount_ID(S_UI.getID());
					raw_data1.setAccount_Combination(S_UI
							.getSelectFCUserDetailInfo().getFTemp());
					raw_data1.setAccount_ip(S_UI.getIP());

					String acc = accInfo.getTPProdID();
					// stock_action・欄位放任一數字代表下單
					raw_data1.setStock_action(1);
					// For CSC futures orders (no strike price), transfid rewrites the product
					// code, and it only does so when FODATA is loaded. FO_TI is updated as well,
					// so the confirmation text shows the same code that goes into the raw data.
					if (acc.equals("CSC")
							&& (FO_TI.getSTPRICE() == null || FO_TI
									.getSTPRICE().equals(""))) {
						if (FODATA != null) {
							// 轉換商品代碼
							String tmp_ID = transfid(FO_TI.getStockID());
							FO_TI.setStockID(tmp_ID);
							raw_data1.setFo_Item(tmp_ID);
						} else {
							raw_data1.setFo_Item(FO_TI.getStockID());
						}

					} else {
						raw_data1.setFo_Item(FO_TI.getStockID());
					}

					raw_data1.setFo_BS1(FO_TI.getBS());
					raw_data1.setFo_Date1(FO_TI.getFODATE());
					raw_data1.setFo_Price1(FO_TI.getSTPRICE());
					raw_data1.setFo_CP1(FO_TI.getCAPU());
					raw_data1.setFo_BS2(FO_TI.getBS2());
					raw_data1.setFo_Date2(FO_TI.getFODATE2());
					raw_data1.setFo_Price2(FO_TI.getSTPRICE2());
					raw_data1.setFo_CP2(FO_TI.getCAPU2());
					raw_data1.setFo_Orcn(FO_TI.getORCN());
					raw_data1.setFo_Vol(FO_TI.getVol());
					raw_data1.setFo_Price(FO_TI.getORDERPRICE());
					raw_data1.setFo_Kind((String) (FO_KIND
							.getSelectedItem()).toString());
					raw_data1.setFo_TradeDate(tu
							.getDate(CommonInfo.margin));
					if (FO_STRATEGY != null)
						raw_data1.setFo_Strategy(Integer
								.toString(FO_STRATEGY
										.getSelectedItemPosition()));
					if (acc.equals("TCS")) {
						raw_data1.setAccount_ENumber(S_UI
								.getSelectFCUserDetailInfo().getENumber());
					}
					if (acc.equals("MLS")) {
						// 如果是買賣權委託
						if (MODE == 1
								|| MODE == 3) {
							// For MLS, MODE 1 and 3 are the two-leg option entries, which mark the
							// raw data as a double order.
							raw_data1.setfo_Double(true);
						}
						raw_data1.setAccount_PW(S_UI.getPWD());
					}

					// getRawData reads the static RawDataExceptions.raw_data, so it must be
					// assigned right before the call. "4" is the request type passed for this
					// order.
					RawDataExceptions.raw_data = raw_data1;
					String[] source = RawDataExceptions.getRawData(FOOrder.this
							.getContext(), accInfo.getTPProdID(), "4",
							CommonInfo.margin);

					Base64 base64 = new Base64();

					if (accInfo.getTPProdID().equals("DCN")) {
						// DCN：原始資料需轉碼，並改用未經 MD5 的簽章資料
						TPParameters.getInstance().setMD5(0);
						FO_TI.setCertID(CertificateUtility.getCN(activity,
								accInfo.getTPProdID(), getSelectedUser()
										.getID()));
						FO_TI.setCASN(CertificateUtility.getCertSerial(
								activity, accInfo.getTPProdID(),
								getSelectedUser().getID()));
						FO_TI.setCACN(CertificateUtility.getCN(activity,
								accInfo.getTPProdID(), getSelectedUser()
										.getID()));
						FO_TI.setOU(FS_DB_Utility.getFSOU(activity,
								accInfo.getTPProdID(), S_UI.getID()));
						// DCN sends source[1] as Base64 in the raw data and signs source[0]
						// directly. Other products merge source[0] through setupRawData first.
						FO_TI.setRawData(base64.encode(IOUtility
								.readBytes(source[1])));

						// 判斷若為舊版憑證要將憑證資訊清空
						FS_DB_Utility.setOldGCCAbyID(activity,
								accInfo.getTPProdID(), getSelectedUser()
										.getID());
						try {
							FO_TI.setSignCA(CertificateUtility.signIn(
									activity, accInfo.getTPProdID(),
									getSelectedUser().getID(), source[0],
									TPParameters.getInstance().getP7() == 1));
						} catch (Exception e) {
							// 簽章失敗時由後續 SIGNSPACE 檢查處理
						}
					} else {
						FO_TI.setCertID(CertificateUtility.getCertSerial(
								activity, accInfo.getTPProdID(),
								getSelectedUser().getID()));
						FO_TI.setCACN(CertificateUtility.getCN(activity,
								accInfo.getTPProdID(), getSelectedUser()
										.getID()));
						FO_TI.setOU(FS_DB_Utility.getFSOU(activity,
								accInfo.getTPProdID(), S_UI.getID()));
						source[0] = TradeHelper.setupRawData(FO_TI, source);

						// 判斷若為舊版憑證要將憑證資訊清空
						FS_DB_Utility.setOldGCCAbyID(activity,
								accInfo.getTPProdID(), getSelectedUser()
										.getID());
						try {
							FO_TI.setSignCA(CertificateUtility.signIn(
									activity, accInfo.getTPProdID(),
									getSelectedUser().getID(), source[0],
									TPParameters.getInstance().getP7() == 1));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				if (TPParameters.getInstance().getRAWFO() != null) {
					Hashtable<String, String> formatHash = TPParameters
							.getInstance().getRAWFO();

					Hashtable<String, String> valueHash = TPUtil.setupRAWDATA(
							activity, formatHash, FO_TI, S_UI, accInfo
									.getTPProdID(), accInfo.getTPUniqueID(),
							CommonInfo.getSN(), Build.VERSION.RELEASE,
							PhoneInfo.imei, CommonInfo.margin);
					String rawdata = "";
					try {
						rawdata = TPParameters.getInstance().getRAWFO_String(
								valueHash);
					} catch (Exception e2) {
						showSimpleAlertDialog((String) e2.getMessage());
						e2.printStackTrace();
					}

					// Without a certificate nothing is signed. Only the formatted raw-data string
					// is attached to the order.
					FO_TI.setRawData(TradeHelper.getRawData_SIGN(rawdata));
				}
			}

			if (checkPad()) {
				ComfirmView = localInflater.inflate(
						R.layout.pad_accounts_check, null);
			} else {
				ComfirmView = localInflater.inflate(R.layout.accounts_check,
						null);
			}
			// For CAP the confirmation background follows the order side: pink for buy and green
			// for sell on a single-leg order. On a spread it follows the pair, B then S gives
			// green and S then B gives pink.
			if (accInfo.getTPProdID().equals("CAP")) {
				if (FO_TI.getSTPRICE() != null
						&& !FO_TI.getSTPRICE().equals("")
						|| FO_TI.getBS().trim().equals("")
						|| FO_TI.getBS2().trim().equals("")) {
					if (FO_TI.getBS().trim().equals("B")) {
						ComfirmView.setBackgroundColor(Color.rgb(254, 226, 227));
					} else if (FO_TI.getBS().trim().equals("S")) {
						ComfirmView
								.setBackgroundColor(Color.rgb(227, 255, 210));
					}
				} else {
					if (FO_TI.getBS().trim().equals("B")
							&& FO_TI.getBS2().trim().equals("S")) {
						ComfirmView.setBackgroundColor(Color.rgb(227, 255, 210));
					} else if (FO_TI.getBS().trim().equals("S")
							&& FO_TI.getBS2().trim().equals("B")) {
						ComfirmView.setBackgroundColor(Color.rgb(254, 226, 227));
					}
				}

				((TextView) ComfirmView.findViewById(R.id.TV_Data))
						.setTextColor(Color.BLACK);
			}

			((TextView) ComfirmView.findViewById(R.id.TV_Data))
					.setText(createInfoString(FO_TI));
			// The short-price info row from the shared layout is removed because futures and
			// options orders have no use for it.
			LinearLayout lytShortPriceInfo = (LinearLayout) ComfirmView
					.findViewById(R.id.LinearLayout02);
			((ViewGroup) lytShortPriceInfo.getParent())
					.removeView(lytShortPriceInfo);

			// The side check comes after the raw data is built and signed, so a blank side still
			// runs signing before the user is asked to pick buy or sell.
			if (FO_TI.getBS().trim().equals("")) {
				ORDERCHECK = true;
				showSimpleAlertDialog("請選擇買賣別!!");
				return;
			}

			// A non-empty strike price marks an option order. PLS uses fixed caps of 200 contracts
			// for options and 100 for futures. Other products read their caps from accInfo
			// messages, and Integer.parseInt throws if the volume or the configured limit is not
			// numeric.
			if (accInfo.getTPProdID().equals("PLS")) {
				if (FO_TI.getSTPRICE() != null
						&& !FO_TI.getSTPRICE().equals("")) {
					// 選擇權委託
					if (Integer.parseInt(FO_TI.getVol()) > 200) {
						showSimpleAlertDialog("選擇權委託數量不可大於200口");
						ORDERCHECK = true;
						return;
					}
				} else {
					// 期貨委託
					if (Integer.parseInt(FO_TI.getVol()) > 100) {
						showSimpleAlertDialog("期貨委託數量不可大於100口");
						ORDERCHECK = true;
						return;
					}
				}
			} else {
				if (FO_TI.getSTPRICE() != null
						&& !FO_TI.getSTPRICE().equals("")) {
					// 選擇權委託
					int vol = Integer.parseInt(FO_TI.getVol().trim());
					int FO_O_LIMIT = Integer.parseInt(accInfo
							.getMessage("FO_O_LIMIT"));
					int fo_o_limit = FO_O_LIMIT;
					int FO_O_LIMIT_OTHER = Integer.parseInt(accInfo
							.getMessage("FO_O_LIMIT_OTHER"));
					// Products listed in the *_OTHERID message use the alternate limit. For
					// example, if FO_O_LIMIT is 100, FO_O_LIMIT_OTHER is 50 and the product is
					// listed, then a volume of 60 is rejected.
					if (CheckFOLimit(accInfo.getMessage("FO_O_LIMIT_OTHERID"),
							FO_TI.getStockID()))
						fo_o_limit = FO_O_LIMIT_OTHER;

					if (vol > fo_o_limit) {
						ORDERCHECK = true;
						String msg = accInfo.getMessage("FO_O_OUT_OF_RANGE",
								"\n", String.valueOf(fo_o_limit));
						showSimpleAlertDialog(msg);
						return;
					}
				} else {
					// 期貨委託
					int vol = Integer.parseInt(FO_TI.getVol().trim());
					int FO_O_LIMIT = Integer.parseInt(accInfo
							.getMessage("FO_F_LIMIT"));
					int fo_o_limit = FO_O_LIMIT;
					int FO_O_LIMIT_OTHER = Integer.parseInt(accInfo
							.getMessage("FO_F_LIMIT_OTHER"));
					if (CheckFOLimit(accInfo.getMessage("FO_F_LIMIT_OTHERID"),
							FO_TI.getStockID()))
						fo_o_limit = FO_O_LIMIT_OTHER;
					if (vol > fo_o_limit) {
						ORDERCHECK = true;
						String msg = accInfo.getMessage("FO_F_OUT_OF_RANGE",
								"\n", String.valueOf(fo_o_limit));
						showSimpleAlertDialog(msg);
						return;
					}
				}
			}
			// 以上欄位經過檢查都過才做以下動作。

			// true 代表下單
			boolean bValue = true;

			// 根據所選帳號，若是需要憑證的，就需要加簽
			if (getSelectedUser().getSelectFCUserDetailInfo().isNeedCA()
					&& accInfo.isSIGNSPACE()
					&& (FO_TI.getSignCA() == null || FO_TI.getSignCA().equals(
							""))) {
				showSimpleAlertDialog(accInfo.getMessage("SNP_CASIGN_MSG"));
				ORDERCHECK = true;
				bValue = false;
				return;
			}
			if (checkPad()) {
				((TextView) ComfirmView.findViewById(R.id.TV_Data))
						.setTextSize(0,
								(int) UICalculator.getRatioWidth(activity, 12));
			}

			// 若是下單警示打開 且符合下單警示條件
			if (bValue && accInfo.isFO_POPULAR() && CheckPopuShow()) {
				// 由警示對話框決定是否繼續下單
				bValue = false;
				new AlertDialog.Builder(activity)
						.setTitle("下單警示")
						.setMessage(createPopuString(FO_TI))
						.setPositiveButton(accInfo.getMessage("OK"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ComfirmDialog(ComfirmView);

									}

								})
						.setNegativeButton(accInfo.getMessage("CANCEL"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ORDERCHECK = true;
									}
								}).show();
			}

			if (bValue) {
				if (isOSS) {
					// isComfirm is set once and never cleared here, so after the first send, later
					// taps in this mode without confirmation do nothing.
					if (oss.getComfirmStatu() == true) {
						ComfirmDialog(ComfirmView);
					} else {
						if (isComfirm == false) {
							isComfirm = true;
							if (oss != null
									&& oss.isEnable(14)) {
								{
									// Order password status "1" sends right away and "2" always
									// asks. "3" asks only while the OrderBoxV2 static flag is set.
									if (oss.getOrderPasswordStatus()
											.equals("1")) {
										SendOrder();
									} else if (oss
											.getOrderPasswordStatus()
											.equals("2")) {
										ORDER_PASSWORD_Dialog();
									} else if (oss
											.getOrderPasswordStatus()
											.equals("3")) {
										if (OrderBoxV2.isORDER_PASSWORD_STATUS_one) {
											ORDER_PASSWORD_Dialog();
										} else {
											SendOrder();
										}
									}
								}
							} else if (TPParameters.getInstance().getTPWD() == 1) {
								String KEY = tu.getSQLiteKey(
										"HideTradeDialog", group.getMapUserInfo().getID());
								byte[] temp2 = null;
								temp2 = DB_Utility.getPreference(activity, KEY);
								// Once the hide-dialog preference exists for the mapped user, the
								// stored trade password for the selected user is used and no
								// dialog is shown.
								if (temp2 != null) {
									temp2 = DB_Utility.getPreference(
											activity,
											tu.getSQLiteKey("TWPD",
													getSelectedUser().getID()));
									FO_TI.setTPpwd(IOUtility.readString(temp2));
									SendOrder();
								} else {
									TPPWD_Dialog();
								}
							} else if (TPParameters.getInstance().getCAPWD() != 0) {
								// ESUN skips the certificate-password dialog only when the user
								// already holds a non-empty CAPWD.
								if (accInfo.getTPProdID().equals("ESUN")
										&& !getSelectedUser().getCAPWD().equals(
												"")) {
									SendOrder();
								} else {
									CAPWD_Dialog();
								}
							} else
								SendOrder();
						}

					}
				} else {
					ComfirmDialog(ComfirmView);
				}
			}
		}
	};
}
