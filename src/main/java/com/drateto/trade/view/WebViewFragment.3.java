package com.drateto.trade.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginDialog;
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

public class WebViewFragment extends BaseFragment
{

	private Handler handler;
	private String mPid, mSN, mOS, mTpProdId, mIMEI;
	private long mTimeMargin;
	private ACCInfo accInfo;
	private UserGroup group;
	private Activity mActivity;

	@SuppressWarnings("unused")
	private void AlterGOSTOCK(final String[] mSelected)
	{
		int remainVolume = Integer.parseInt(mSelected[3]);

		final View view = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_alter, null);

		String textViewString = mSelected[0] + "\n可變更數量:" + remainVolume + "股\n";
		if (mTpProdId.toUpperCase(Locale.US).equals("KGI") && mSelected.length > 7) {
			textViewString += ACCInfo.getMessage("GO_UNIT_SHOW") + mSelected[7] + "股\n";
		}
		((TextView) view.findViewById(R.id.TV_Data)).setText(textViewString);
		String dialogTitle = "";
		if (TPParameters.getInstance().getGSUBVOL() == 0) {
			dialogTitle = "欲減量";
		} else {
			dialogTitle = "保留量";

		}
		((TextView) view.findViewById(R.id.TV_AlterTitle)).setText(dialogTitle);
		((TextView) view.findViewById(R.id.TV_Unit)).setText("股");
		final String passwordStoreKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.CB_TPWD);
		EditText et = (EditText) view.findViewById(R.id.ET_TPWD);
		if (accInfo.isLongTouchShowPw) {
			view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			et = (EditText) view.findViewById(R.id.et_show_mp);
			layoutShowPW(view);
		}
		// 證書密碼長度限制
		final EditText TP_PWD = et;
		if (mTpProdId.equals("ESUN")) {
			TP_PWD.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		}
		checkPWDInput(view, passwordStoreKey, true);

		getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("DIALOG_ALTER_TITLE"))
				.setView(view)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						boolean isAuto = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());

						if (((TPParameters.getInstance().getTPWD() != 0 && !isAuto) || TPParameters.getInstance().getCAPWD() != 0)
								&& TP_PWD.getText().length() <= 0) {
							handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
							return;
						}
						if (TPParameters.getInstance().getTPWD() != 0 && !isAuto) {
							if (checkbox != null && checkbox.isChecked()) {
								DB_Utility.setPreference(mActivity, passwordStoreKey, TP_PWD.getText().toString().getBytes());
							} else {
								DB_Utility.deletePreference(mActivity, passwordStoreKey);
							}
						} else if (TPParameters.getInstance().getCAPWD() != 0) {
							if (!TP_PWD.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID()))) {
								handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
								return;
							}
							if (checkbox != null) {
								if (checkbox.isChecked()) {
									group.getMapUserInfo().setCAPWD(TP_PWD.getText().toString());
								}
							}
						}

						String alterQty = ((EditText) view.findViewById(R.id.ET_Alter)).getText().toString().trim();

						if (alterQty.equals("") || Integer.parseInt(alterQty) <= 0 || Integer.parseInt(alterQty) > remainVolume) {
							Toast.makeText(mActivity, ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"), Toast.LENGTH_SHORT).show();
							return;
						}

						TradeInfo info = new TradeInfo();
						info.setStockID(mSelected[1]);
						info.setOriginalVol(mSelected[2]);
						info.setONO(mSelected[6]);
						info.setORDERNO(mSelected[5]);

						if (TP_PWD != null) {
							info.setTPpwd(TP_PWD.getText().toString().trim());
						}

						// 自動帶入已儲存的交易密碼
						if (isAuto) {
							info.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity,
									TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
						}
						info.setSubvol(String.valueOf(Integer.parseInt(alterQty)));

						if (TPParameters.getInstance().isCERT64()) {
							info.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
						}

						info.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

						String Signature = "";
						if (group.getMapUserInfo().getSelectGCUserDetailInfo().isNeedCA() && (TPParameters.getInstance().getRAWGS() != null)) {
							Hashtable<String, String> rawg = TPParameters.getInstance().getRAWGS();
							Hashtable<String, String> setupRAWDATA = TPUtil.setupRAWDATA(mActivity, rawg, info, group.getMapUserInfo(), mTpProdId, mPid, mSN,
									mOS, mIMEI, mTimeMargin);

							try {
								Signature = TPParameters.getInstance().getRAWGS_String(setupRAWDATA);
							} catch (Exception e) {
								handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
								e.printStackTrace();
							}
							if (!formatSign(info, Signature)) {
								return;
							}
						}

						String tp = TPTelegram.doGOTradeChange(group.getMapUserInfo(), info, mSN, mIMEI, mTimeMargin, mPid);
						publishTPCommand(filterTag(tp), null);
					}

				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	private View AlterSTOCK(String[] mSelected)
	{
		int remainSubUnit = Integer.parseInt(mSelected[4]);
		int remainVolume = Integer.parseInt(mSelected[3]);

		boolean isCanModify = (remainVolume < remainSubUnit);
		int changableVolume = getChangableVolume(Integer.parseInt(mSelected[3]), remainSubUnit);
		final View view = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_alter, null);
		String stockString = "";
		if (isCanModify) {
			stockString = "股";
			((TextView) view.findViewById(R.id.TV_Unit)).setText("股");
		} else {
			stockString = "單位";
		}
		String textViewString = mSelected[0] + "\n\n可變更數量:" + changableVolume + stockString + "\n";
		((TextView) view.findViewById(R.id.TV_Data)).setText(textViewString);
		((TextView) view.findViewById(R.id.TV_Data)).setVisibility(View.GONE);
		String dialogTitle = "";
		switch (TPParameters.getInstance().getSUBVOL()) {
			case 0:
				dialogTitle = "保留量";
				break;
			case 1:
				dialogTitle = "欲減量";
				break;
			case 2:
				if (isCanModify) {
					dialogTitle = "欲減量";
				} else {
					dialogTitle = "保留量";
				}
				break;
			case 3:
				if (isCanModify) {
					dialogTitle = "保留量";
				} else {
					dialogTitle = "欲減量";
				}
				break;
		}
		((TextView) view.findViewById(R.id.TV_AlterTitle)).setText(dialogTitle);
		final String passwordStoreKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.CB_TPWD);

		EditText et = (EditText) view.findViewById(R.id.ET_TPWD);
		if (accInfo.isLongTouchShowPw) {
			view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			et = (EditText) view.findViewById(R.id.et_show_mp);
			layoutShowPW(view);
		}
		checkPWDInput(view, passwordStoreKey, true);

		TPLoginDialog.loginLastClickTime = 0;
		return view;
	}

	private void ChangeFOSTOCK(final String[] mSelected)
	{
		final View view = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_change, null);
		if (mSelected[7].equals("M")) {
			((TextView) view.findViewById(R.id.TV_Data)).setText("原委託價：市價");
		} else if (mSelected[7].equals("N")) {
			((TextView) view.findViewById(R.id.TV_Data)).setText("原委託價：範圍市價");
		} else {
			((TextView) view.findViewById(R.id.TV_Data)).setText("原委託價：" + mSelected[7]);
		}
		final String passwordStoreKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final EditText TP_PWD = getFOAlterPricePassword(view);
		if (accInfo.isLongTouchShowPw) {
			view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			layoutShowPW(view);
		}
		// 證書密碼長度限制
		if (mTpProdId.equals("ESUN")) {
			TP_PWD.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		}
		checkPWDInput(view, passwordStoreKey, true);

		final Spinner spinner = (Spinner) view.findViewById(R.id.SP_MPrice);
		ArrayAdapter<String> adapter;
		if (TPParameters.getInstance().isNPRICEFLAG()) {
			adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, new String[] { "限價", "市價", "範圍市價" });
		} else {
			adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, new String[] { "限價", "市價" });
		}
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			int transparentColor = mActivity.getResources().getColor(android.R.color.transparent);

			@Override
			public void onItemSelected(AdapterView<?> arg0, View selectedItemView, int position, long id)
			{
				switch (position) {
					case 0:
						view.findViewById(R.id.ET_AlterPrice).setEnabled(true);
						((EditText) view.findViewById(R.id.ET_AlterPrice)).setText("");

						// 記住原本的文字顏色
						if (transparentColor == mActivity.getResources().getColor(android.R.color.transparent)) {
							transparentColor = ((EditText) view.findViewById(R.id.ET_AlterPrice)).getCurrentTextColor();
						}

						((EditText) view.findViewById(R.id.ET_AlterPrice)).setTextColor(transparentColor);
						view.findViewById(R.id.RB_ROD).setEnabled(true);
						view.findViewById(R.id.RB_IOC).setEnabled(false);
						view.findViewById(R.id.RB_FOK).setEnabled(false);
						((RadioButton) view.findViewById(R.id.RB_ROD)).setChecked(true);
						break;
					case 1:
						((EditText) view.findViewById(R.id.ET_AlterPrice)).setText("市價");
						((EditText) view.findViewById(R.id.ET_AlterPrice)).setTextColor(0xFFFF00FF);
						view.findViewById(R.id.ET_AlterPrice).setEnabled(false);
						view.findViewById(R.id.RB_ROD).setEnabled(false);
						view.findViewById(R.id.RB_IOC).setEnabled(true);
						((RadioButton) view.findViewById(R.id.RB_IOC)).setChecked(true);
						if (!mSelected[8].equals("") && Integer.parseInt(mSelected[8]) > 0) {
							view.findViewById(R.id.RB_FOK).setEnabled(false);
						} else {
							view.findViewById(R.id.RB_FOK).setEnabled(true);
						}
						break;
					case 2:
						((EditText) view.findViewById(R.id.ET_AlterPrice)).setText("範圍市價");
						((EditText) view.findViewById(R.id.ET_AlterPrice)).setTextColor(0xFFFF00FF);
						view.findViewById(R.id.ET_AlterPrice).setEnabled(false);
						view.findViewById(R.id.RB_ROD).setEnabled(false);
						view.findViewById(R.id.RB_IOC).setEnabled(true);
						((RadioButton) view.findViewById(R.id.RB_IOC)).setChecked(true);
						if (!mSelected[8].equals("") && Integer.parseInt(mSelected[8]) > 0) {
							view.findViewById(R.id.RB_FOK).setEnabled(false);
						} else {
							view.findViewById(R.id.RB_FOK).setEnabled(true);
						}
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		showChangeFOStockDialog(mActivity, view, mSelected);
		// 限制改價欄位長度
		final EditText alterPriceET = (EditText) view.findViewById(R.id.ET_AlterPrice);
		if (alterPriceET != null && alterPriceET.isShown()) {
			alterPriceET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(TradeInfo.foOrderPriceLength) });
		}
	}

	private void GENDialog(String info)
	{
		Logger.debug("AccountWebView::GENDialog() == " + info);

		String[] splitInfo = info.split(",");
		boolean isNeedConfirm = false;
		String forwardServer = "";

		if (splitInfo.length >= 4 && !TextUtils.isEmpty(splitInfo[3]) && splitInfo[3].equalsIgnoreCase("Y")) {
			isNeedConfirm = true;
		}

		if (splitInfo.length >= 5 && !TextUtils.isEmpty(splitInfo[4]) && splitInfo[4].startsWith("IP")) {
			forwardServer = splitInfo[4];
		}

		TradeInfo info1 = new TradeInfo();
		UserInfo mapUserInfo = group.getMapUserInfo();

		String outgoingData = "";
		String msgToBeVerified = "";

		outgoingData = splitInfo[1];
		info1.setGPARAM(splitInfo[2]);

		boolean isNeedCA = false;
		UserDetailInfo udi = mapUserInfo.getCurrentAccount(mapUserInfo.currentType);
		if (udi == null) {
			udi = (UserDetailInfo) mapUserInfo.getAllUnhiddenAccountList().get(0);
		}
		if (udi == null || udi.isNeedCA()) {
			isNeedCA = true;
		}

		if (isNeedCA && CertificateUtility.checkCertSerialExit(mActivity, mTpProdId, group.getMapUserInfo().getID())) {
			info1.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
			info1.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
			info1.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, mapUserInfo.getID()));

			if (TPParameters.getInstance().isCERT64()) {
				info1.setCERT64(AccountUtility.getCERT64(mActivity, mapUserInfo));
			}
		}
		else if (isNeedCA) {
			handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("CA_NOT_EXIT2")));
			return;
		}

		msgToBeVerified = IOUtility.readString(new Base64().decode(outgoingData));

		StringBuilder sb = new StringBuilder();

		sb.append(msgToBeVerified);

		String verifiableMessage = TradeHelper.setupRawDataFromString(info1, sb.toString());

		if (isNeedCA && !TextUtils.isEmpty(msgToBeVerified)) {
			String base64_Sign = AccountUtility.getSignData(mActivity, mapUserInfo.getID(), verifiableMessage);
			info1.setSignCA(base64_Sign);
		} else {
			info1.setSignCA("");
		}

		String tp = TPTelegram.W1101ORDER(mapUserInfo, info1, splitInfo[2], mSN, mIMEI, mTimeMargin, mPid);

		final AccountWebView.AccountWebViewCallback.TPCommandParameter command = new AccountWebView.AccountWebViewCallback.TPCommandParameter(tp, null);
		command.forwardServer = forwardServer;
		if (isNeedConfirm) {

			TextView message = new TextView(mActivity);
			message.setText(splitInfo[0]);
			message.setTextAppearance(mActivity, android.R.style.TextAppearance_Medium);

			getDialogStyle(mActivity).setTitle("確認訊息").setView(message).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					publishTPCommand(command);
				}
			}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
					.show();
		} else {
			publishTPCommand(command);
		}

	}


}
