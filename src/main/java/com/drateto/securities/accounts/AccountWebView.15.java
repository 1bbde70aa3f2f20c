package com.drateto.securities.accounts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.StringUtil;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AccountWebView implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {

	private AccountWebViewCallback mCallback;

	private Handler handler;

	private Activity mActivity;

	private String mTpProdId;

	public AccountWebCommand accountWebCommand;

	public AccountPageInfoHelper pageInfoHelper;
	
	private String mPid;

	private String mSN, mIMEI;

	private long mTimeMargin;

	protected DratetoWebView webView;

	private UserGroup group;

	private ACCInfo accInfo;

	/**
	 * 設定有商品但無剔除彈跳視窗或庫存,只按鈕彈跳視窗
	 * 
	 * @param data
	 *            String[]
	 * @param btnName
	 *            String[]
	 * @param isFOStockorder
	 *            boolean
	 */
	private void setSOActionPopUpWindow(final String[] data,
			final String[] btnName, final boolean isFOStockorder) {
		List<View> list = new ArrayList<View>();
		List<String[]> action = new ArrayList<String[]>();

		// Each button label adds its view in button order. Labels other than the three listed add
		// nothing, so the list can be shorter than btnName.
		for (String s : btnName) {
			if (s.equals("刪單")) {
				list.add(deleteStock(data, isFOStockorder));
			} else if (s.equals("改量")) {
				if (isFOStockorder) {
					list.add(AlterSTOCK(formatSPtoSS(data)));
				} else {
					list.add(AlterSTOCK(data));
				}
			} else if (s.equals("改價")) {
				list.add(mCallback.addChangeSOStock(data));
			}
		}
		mCallback.showSOActionPopUpWindow(btnName, list, data, isFOStockorder);
		mCallback.getStkSOActionPopUpWindow(data);
	}

	/**
	 * 設定交易資訊的憑證資料並簽章
	 * 
	 * @param c
	 *            TradeInfo
	 * @param data
	 *            String[]
	 */
	private void treatTradeInfoData(TradeInfo c, String[] data) {
		Base64 base = new Base64();
		c.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group
				.getMapUserInfo().getID()));
		c.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group
				.getMapUserInfo().getID()));
		c.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group
				.getMapUserInfo().getID()));
		// DCN overrides the generic setup: the cert ID becomes the CN, the serial moves to CASN,
		// and the raw data is the Base64 of data[1]. MD5 is turned off globally through the
		// singleton.
		if (mTpProdId.equals("DCN")) {
			// 關閉 MD5
			TPParameters.getInstance().setMD5(0);

			c.setCertID(CertificateUtility.getCN(mActivity, mTpProdId, group
					.getMapUserInfo().getID()));
			c.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId,
					group.getMapUserInfo().getID()));
			c.setRawData(base.encode(IOUtility.readBytes(data[1])));
		} else {
			// For other products, data[0] is replaced in place with the raw data built by
			// TradeHelper, and that value is then signed.
			data[0] = TradeHelper.setupRawData(c, data);
		}

		FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group
				.getMapUserInfo().getID());
		try {
			// If signing fails, the user sees SNP_CASIGN_MSG and signCA stays unset. The caller
			// cannot tell from the return value that this happened.
			c.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId, group
					.getMapUserInfo().getID(), data[0], TPParameters
					.getInstance().getP7() == 1));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("S2=pid==" + mTpProdId + "\nuid=="
					+ group.getMapUserInfo().getID() + "\ndata==" + data[0]
					+ "\n" + mTimeMargin + "\n" + e.getMessage());
			handler.sendMessage(handler.obtainMessage(1,
					ACCInfo.getMessage("SNP_CASIGN_MSG")));
			return;
		}

	}

	/**
	 * 期貨改價檢查輸入改價欄位是否合法
	 * 
	 * @param v
	 * @param changePrice
	 * @return String
	 */
	private String validateFOChangePrice(final View v, final String changePrice) {

		String msgValue = null;

		String msg = ACCInfo.getMessage("FO_P_EMPTY");

		if (TextUtils.isEmpty(changePrice)) {
			return msg;
		} else {

			if (StringUtil.hasFullCharacter(changePrice)) {
				return ACCInfo.getMessage("ERROR_FULL_TYPE_CHAR");
			}

			// 請注意：在價格欄位，若輸入「-」字元，驗證會通過
			boolean isMatch = false;
			try {
				// Accepts an optional leading minus, an integer part and an optional fraction with
				// at least one digit; "1." or ".5" fail and get the FO_P_EMPTY message, not a
				// format-specific one.
				isMatch = changePrice.matches("^[-]?\\d+(\\.\\d+)?$");
				if (!isMatch) {
					return msg;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return msg;
			}

		}

		// The length limits apply only to CBS; every other product returns null once the format
		// check passes. A leading minus sign counts toward the integer length.
		if (mTpProdId.toUpperCase(Locale.US).equals("CBS")) {

			if (!TextUtils.isEmpty(changePrice)) {
				msgValue = changePrice;

				if (msgValue.contains(".")) {
					// The regex above allows at most one dot with digits on both sides, so the
					// split always yields exactly two parts here. For example "12345.6789" passes
					// (5 and 4 digits) and "123456.1" is rejected.
					final String strChkSizePrice[] = msgValue.split("\\.");
					final int integerLen = strChkSizePrice[0].length();
					final int decLen = strChkSizePrice[1].length();

					if (integerLen > 5 || decLen > 4) {
						return ACCInfo.getInstance().getMessage(
								"STOCK_PRICE_LIMIT_MSG", "\n");
					}
				} else {

					final int strSiz = msgValue.length();

					if (strSiz > 5) {
						return ACCInfo.getInstance().getMessage(
								"STOCK_PRICE_LIMIT_MSG", "\n");
					}

				}
			}

		}
		return null;
	}

	public void CameraDialog(String msg, final boolean second) {
		LayoutInflater factory = LayoutInflater.from(mActivity);
		View takePto = factory.inflate(R.layout.camera_view, null);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SurfaceView surfaceView = (SurfaceView) takePto
				.findViewById(R.id.surfaceView1);
		imageView1 = (ImageView) takePto.findViewById(R.id.imageView1);
		imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isImageLarge) {
					isImageLarge = false;
					// 100dp is converted to pixels for the small preview; the large state uses -1
					// (MATCH_PARENT) for both sides.
					int i = (int) (100 * mActivity.getResources()
							.getDisplayMetrics().density);
					ViewGroup.LayoutParams params = imageView1.getLayoutParams();
					params.height = i;
					params.width = i;
					imageView1.setLayoutParams(params);
				} else {
					isImageLarge = true;
					ViewGroup.LayoutParams params = imageView1.getLayoutParams();
					params.height = -1;
					params.width = -1;
					imageView1.setLayoutParams(params);
				}
			}

		});
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		surfaceHolder.addCallback(this);

		getDialogStyle(mActivity).setView(takePto)
				.setTitle(msg)
				.setCancelable(false)
				.setPositiveButton("上傳", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (checkImageData()) {
							closeDialog(dialog);
							// The first dialog uploads photoPath1 and then opens the second
							// dialog. The second uploads photoPath2 and then shows the final
							// dialog. Nothing happens until checkImageData() passes.
							if (second)
								sendPhotoFile(photoPath2);
							else
								sendPhotoFile(photoPath1);
							if (!second)
								callCameraDialog2();
							else
								finalDialog();
						}
					}
				}).setNegativeButton(("取消"), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						closeDialog(dialog);
					}
				}).setNeutralButton("拍照", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// 讓對話框在按下拍照後不會關閉
						try {
							// Clearing the dialog's mShowing flag by reflection keeps the dialog
							// open after the take-photo button is pressed. If the field lookup
							// fails, the exception is only printed and the dialog closes as usual.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// camera is used without a null check, so the surface callback must have
						// opened it before the user can press take-photo.
						camera.autoFocus(autoFocusCallback);

					}
				}).create().show();
	}

	/**
	 * 依資料開啟網址: 0 外部瀏覽器, 1 外部瀏覽器並離開程式, 2/3 新頁面或目前網頁
	 * 
	 * @param data
	 *            String[]
	 */
	public void ShowURLData(String[] data) {
		// The layout is data[0] = new-page flag ("N" means reuse the current page), data[1] = open
		// type, and data[3] = URL. A non-numeric data[1] throws NumberFormatException here,
		// outside the try block.
		boolean isNewPage = !data[0].equals("N");
		int type = Integer.parseInt(TPUtil.trim(data[1]));
		String url = data[3];
		// URLs containing "touchstock" go to the menu handler and never reach the type switch,
		// even when mCallback is null.
		if (url.contains("touchstock")) {
			if (mCallback != null) {
				mCallback.showMenuFeatures(url);
			}
			return;
		}
		try {
			switch (type) {
			case 0:
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				break;
			case 1:
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				if (mCallback != null) {
					mCallback.onExitApp();
				}
				break;
			case 2:
			case 3:
				if (isNewPage) {
					if (mCallback != null) {
						mCallback.showNewWebPage(data);
					}
				} else {
					webView.loadUrl(url);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(1,
					ACCInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
		}
	}

	public void UpdateEO(String data, String jsFunction) {
		if (webView != null) {
			// 跳脫字串內的引號, 避免破壞 JavaScript 語法
			String escaped = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'");
			String script = "javascript:" + jsFunction + "('" + escaped + "')";
			webView.loadUrl(script);
		}
	}

	public void WVLoadUrl(final String url) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	@SuppressLint("JavascriptInterface")
	public void addJavaScriptListener(Object listener) {
		WebView view = webView;
		if (view != null) {
			view.addJavascriptInterface(listener, "external");
			ACCInfo info = ACCInfo.getInstance();
			// Only for SNP and BOT on API 17 and below, the accessibility bridge interfaces are
			// removed after "external" is registered.
			if ((info.getTPProdID().equals("SNP") || info.getTPProdID().equals("BOT"))
					&& Build.VERSION.SDK_INT <= 17) {
				webView.removeJavascriptInterface("accessibility");
				webView.removeJavascriptInterface("accessibilityTraversal");
			}
		}
	}

	public void addPageInfo(AccountsObject object, String title) {
		pageInfoHelper.add(new AccountPageInfoHelper.PageInfo(object, title));
	}

	/**
	 * 判斷是否要修改交易密碼的密碼提示方塊
	 * 
	 * @param view
	 *            View
	 * @param key
	 *            String
	 * @param isAutoSetEquityData
	 *            boolean
	 */
	public void checkPWDInput(final View view, final String key,
			final boolean isAutoSetEquityData) {

		final boolean isTPWDhide = DB_Utility.checkTradePwDialogHide(
				mActivity, group.getMapUserInfo().getID());

		// The trade password is needed only when TPWD is enabled and the user has not hidden its
		// dialog. The CA password depends only on CAPWD.
		final boolean isTPWD = (TPParameters.getInstance().getTPWD() != 0)
				&& !isTPWDhide;

		final boolean isCAPWD = TPParameters.getInstance().getCAPWD() != 0;

		EditText etPassword = null;

		if (accInfo.isLongTouchShowPw) {
			// With long-touch display enabled, the plain field is hidden and et_show_mp is used
			// instead. If ET_TPWD is absent, etPassword ends up null, and the ESUN filter below
			// would then throw.
			if (view.findViewById(R.id.ET_TPWD) != null) {
				view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
				view.findViewById(R.id.et_show_mp_eye).setVisibility(
						View.VISIBLE);
				etPassword = (EditText) view.findViewById(R.id.et_show_mp);
				layoutShowPW(view);
			} else {
				etPassword = (EditText) view.findViewById(R.id.ET_TPWD);
			}
		} else {
			etPassword = (EditText) view.findViewById(R.id.ET_TPWD);
		}

		final TextView tvPWTitle = (TextView) view.findViewById(R.id.TV_TPWD);

		// ESUN 密碼長度限制
		if (mTpProdId.equals("ESUN")) {
			etPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					10) });// 10碼
		}

		// When neither password applies, the whole password block is detached from the view.
		if (!(isAutoSetEquityData && isTPWD) && !isCAPWD) {
			LinearLayout ll = (LinearLayout) view
					.findViewById(R.id.LinearLayout02);
			if (ll != null && ll.getParent() != null)
				((ViewGroup) ll.getParent()).removeView(ll);

			return;
		}

		if (isAutoSetEquityData && isTPWD) {

			// This repeats the hide check from above. isTPWD is already false when the dialog is
			// hidden, so this branch cannot be reached with a true result.
			if(DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID())){
				LinearLayout ll = (LinearLayout) view
						.findViewById(R.id.LinearLayout02);
				if (ll != null && ll.getParent() != null)
					((ViewGroup) ll.getParent()).removeView(ll);

				return;
			}
			
			//是否不提供記忆交易密码: 1:提供, 0:不提供
			switch (TPParameters.getInstance().getKPTPWD()) {
			case 0:
				CheckBox cb = (CheckBox) view.findViewById(R.id.CB_TPWD);
				if (cb != null && cb.getParent() != null)
					((ViewGroup) cb.getParent()).removeView(cb);
				break;
			case 1:
				tvPWTitle.setText(ACCInfo.getMessage("TPWD_TITLE"));
				byte[] bEncode = DB_Utility.getPreference(mActivity, key);
	
				if (bEncode != null) {
					EditText et = (EditText) view.findViewById(R.id.ET_TPWD);
					// The saved password is always restored into ET_TPWD, even when etPassword
					// points at et_show_mp.
					et.setText(IOUtility.readString(bEncode));
	
					CheckBox cbTPWD = (CheckBox) view.findViewById(R.id.CB_TPWD);
					cbTPWD.setChecked(true);
				}
				break;

			}
		} else {
			tvPWTitle.setText(ACCInfo.getMessage("CAPWD_TITLE"));
			
			//是否記忆憑證密碼 1:記忆憑證密碼, 2:連憑證密碼儲存打勾都不顯示
			int kpCAPWD = TPParameters.getInstance().getCAPWD();
			
			final boolean isAutoInputCAPW = !TextUtils.isEmpty(group.getMapUserInfo().getCAPWD());

			if (kpCAPWD != 0) {
				etPassword.setHint(ACCInfo.getMessage("CA_MP"));

				if (isAutoInputCAPW) {
					etPassword.setText(group.getMapUserInfo().getCAPWD());
					CheckBox cb = (CheckBox) view.findViewById(R.id.CB_TPWD);
					cb.setChecked(true);
					
					// kpCAPWD 2 hides the entire password row once a stored CA password has been
					// filled in.
					if(kpCAPWD == 2) {
						LinearLayout myLinearData = (LinearLayout) view
								.findViewById(R.id.LinearLayout02);
						myLinearData.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 期貨改價彈跳視窗
	 * @param context
	 * @param v
	 * @param result
	 */
	private void showChangeFOStockDialog(final Context context,
			final View v, final String[] result) {

		final String tpwdKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
				.getID());
		final CheckBox cbFOTPWD = (CheckBox) v.findViewById(R.id.CB_TPWD);

		final EditText etFOPassword = getFOAlterPricePassword(v);
		getDialogStyle(mActivity).setTitle("改價資訊")
		.setView(v)
		.setPositiveButton(ACCInfo.getMessage("OK"), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newPrice = "";
						boolean isTPWDhide = DB_Utility
								.checkTradePwDialogHide(context,group.getMapUserInfo().getID());
						// step0. validate input data
						if ((TPParameters.getInstance().getTPWD() != 0 && !isTPWDhide)
								|| TPParameters.getInstance().getCAPWD() != 0) {
							// An empty password is rejected whenever either password type is
							// required.
							if (etFOPassword.getText().length() <= 0) {
								handler.sendMessage(handler.obtainMessage(2,
										ACCInfo.getMessage("A_TPPWD_W")));
								return;
							}
						}
						// step1. check tpwd
						if (TPParameters.getInstance().getTPWD() != 0 && !isTPWDhide) {
						if (cbFOTPWD != null && cbFOTPWD.isChecked()) {
							DB_Utility.setPreference(mActivity, tpwdKey,
								etFOPassword.getText().toString().getBytes());
						} else {
							DB_Utility.deletePreference(mActivity, tpwdKey);
						}
						} else if (TPParameters.getInstance().getCAPWD() != 0) {
							if (!etFOPassword
									.getText()
									.toString()
									.equals(DB_Utility.getPassword(mActivity,
											mTpProdId, group.getMapUserInfo()
													.getID()))) {
							handler.sendMessage(handler.obtainMessage(1,
									ACCInfo.getMessage("A_CAPWD_W")));
							return;
							}
						if (cbFOTPWD != null && cbFOTPWD.isChecked()) {
							group.getMapUserInfo().setCAPWD(
									etFOPassword.getText().toString());
						}
					}
					// step2. validate new price data
					newPrice = ((EditText) v.findViewById(R.id.ET_AlterPrice)).getText().toString().trim();
					// The market-order labels map to the codes M and N and skip numeric
					// validation.
					if (newPrice.equals("市價")) {
						newPrice = "M";
					} else if (newPrice.equals("範圍市價")) {
						newPrice = "N";
					} else {
						String validateMsg = validateFOChangePrice(v, newPrice);
						if (!TextUtils.isEmpty(validateMsg)) {
							handler.sendMessage(handler.obtainMessage(1,
									validateMsg));
							return;
						}
					}
					// step3. create trade info
					String tag = "";
					// ROD leaves the tag empty; FOK sets "1" and IOC sets "2". If no button is
					// checked, the tag also stays empty.
					if (!((RadioButton) v.findViewById(R.id.RB_ROD))
							.isChecked()) {
						if (((RadioButton) v.findViewById(R.id.RB_FOK))
								.isChecked()) {
							tag = "1";
						} else if (((RadioButton) v.findViewById(R.id.RB_IOC))
								.isChecked()) {
							tag = "2";
						}
					}
					TradeInfo c = new TradeInfo();
					c.setOriginalVol(result[1]);
					c.setChangeVol(result[2]);
					c.setORDERNO(result[4]);
					c.setONO(result[5]);
					c.setORDERPRICE(newPrice);
					c.setPrice(newPrice);
					c.setORCN(tag);
					if (accountWebCommand != null)
						accountWebCommand.setupTradeInfoAccWebParam(mActivity,
								c);

					if (etFOPassword != null) {
						c.setTPpwd(etFOPassword.getText().toString().trim());
					}
					// When the password dialog is hidden, the saved trade password replaces
					// whatever was typed.
					if (isTPWDhide) {
						c.setTPpwd(IOUtility.readString(DB_Utility.getPreference(
								context, TPUtil.getSQLiteKey("TWPD", group
										.getMapUserInfo().getID()))));
					}
					if (TPParameters.getInstance().isCERT64()) {
						c.setCERT64(AccountUtility.getCERT64(context, group
								.getMapUserInfo()));
					}
					c.setOU(FS_DB_Utility.getFSOU(context, mTpProdId, group
							.getMapUserInfo().getID()));

					if (group.getMapUserInfo().getSelectFCUserDetailInfo()
							.isNeedCA()) {
						// The CA raw data is set up only for accounts that need CA, and must be
						// done before the telegram is built.
						setupFOTradeChangeRawData(context, c, result, newPrice, tag);
					}
					// step4. redirect command with trade info
					String FOTradeChangeCmd = TPTelegram.doFOTradeChange(
							group.getMapUserInfo(), c, mSN, mIMEI, mTimeMargin, mPid);
					publishTpTradeCommand(filterTag(FOTradeChangeCmd), null);
				}
			}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
		.show();
	} // end of showChangeFOStockDialog

	public View checkConfirmDialog4Esun(final String[] data,
			final boolean isDeleteStock) {
		String msg = data[0];
		if (isDeleteStock) {
			msg = data[0] + " 是否要刪單?";
		}
		View confirmFOData = null;
		if (mTpProdId.equals("ESUN")) {

			OrderBoxV2 orderBox = new OrderBoxV2(mActivity, mTpProdId);
			// isCAPWDsign is true when no CA password is stored; the confirm view is built only
			// when one is stored. getCAPWD() must not return null here.
			boolean isCAPWDsign = group.getMapUserInfo().getCAPWD().equals("");

			if (!orderBox.getComfirmStatu() && !isCAPWDsign) {

				LayoutInflater factory = LayoutInflater.from(mActivity);
				confirmFOData = factory.inflate(R.layout.accounts_web_check,
						null);
				TextView tradeData = (TextView) confirmFOData
						.findViewById(R.id.TV_Data);
				tradeData.setText(msg);
				this.checkPWDInput(confirmFOData,
						TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()), true);

			}
		}
		// Returns null for products other than ESUN, or when the confirm box is suppressed.
		return confirmFOData;
	}

	Camera.PictureCallback pictureCallback;

	Camera.AutoFocusCallback autoFocusCallback;

	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private ImageView imageView1;
	private String photoPath1, photoPath2;
	private boolean isImageLarge;

}
