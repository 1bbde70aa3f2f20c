/*
 * Maps BaseImplAccount onto the trade library's singletons. Account and user data come from
 * UserGroup and its mapped UserInfo, settings come from TPParameters and ACCInfo, and menu command
 * codes come from the AccountMenuHelper of the current ACO. TPLibAdapter is fetched by casting the
 * stored Context to Activity, so that Context must be an Activity for the calls that use it.
 * onSaveInstanceState and onRestoreInstanceState form a pair: JSON from three singletons goes to a
 * file named SAVE_TRADE, other state goes into the Bundle under fixed keys, and restore reads
 * those same file and keys back.
 */
package com.drateto.trade.model;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.loginflow.FlowManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.account.Accounts;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.activemessage.ActiveMessageDialog;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.FingerprintUtility;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.BaseImplAccount;
import com.drateto.variable.object.trade.TradeFunction;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FileUtility;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class TradeImplAccount extends BaseImplAccount {
	/**
	 * Used only for TPLibAdapter lookups. Methods that take their own Context parameter shadow
	 * this field and use the argument instead.
	 */
	Context context = null;

	public TradeImplAccount(Context context) {
		this.context = context;
	}

	@Override
	public void runTPLoginFlow(int status, String message) {
		// The cast throws ClassCastException if the constructor was given a Context that is not an
		// Activity.
		TPLibAdapter.getInstance((Activity) context).runTPLoginFlow(status,
				message);
	}

	@Override
	public boolean isOpenTrade() {
		return TPParameters.getInstance().isOpenTrade();
	}

	@Override
	public String getSubScribeAccounts() {
		return TPParameters.getInstance().getSubScribeAccounts();
	}

	@Override
	public boolean isTrade3099() {
		// Any positive value from getTrade3099 counts as enabled; zero or a negative value gives
		// false.
		return TPParameters.getInstance().getTrade3099() > 0;
	}

	@Override
	public Set<String> getTradeList() {
		return TPParameters.getInstance().getTradeList();
	}

	@Override
	public int getFunc9903() {
		return TPParameters.getInstance().getFunc9903();
	}

	@Override
	public int getFunc9902() {
		return TPParameters.getInstance().getFunc9902();
	}

	@Override
	public int getSecuritiesAccountLength() {
		return ACCInfo.getInstance().getSecuritiesAccountLength();
	}

	/**
	 * Returns the itemCommandCode of the menu item whose code matches. It gives null when no ACO
	 * is loaded, when code is null or empty (the lookup is skipped), or when nothing matches.
	 */
	@Override
	public String getCommandCodeByCode(String code) {

		AccountsObject aco = UserGroup.getInstance().getACO();
		if (aco == null) {
			return null;
		}

		AccountMenuHelper.MenuItem tmp = null;
		if (!TextUtils.isEmpty(code)) {
			tmp = aco.getAccountMenuHelper().findMenuItemByCode(code);
		}

		if (tmp != null) {
			return tmp.itemCommandCode;
		}

		return null;
	}

	/**
	 * Resolves the purchase menu command in order: the configured STOCK_PURCHASE_CODE, then a
	 * configured STOCK_PURCHASE_NAME, and only when no name is configured the two built-in names.
	 * If the account list at index 0 is null or empty, it returns null before reading any config.
	 */
	@Override
	public String getPurchaseCode(Context context, String key) {
		String purchaseCode = null;

		List<UserDetailInfo> userDetailInfos = UserGroup.getInstance()
				.getTotalAccountList(0);
		if (userDetailInfos == null || userDetailInfos.isEmpty()) {
			return purchaseCode;
		}

		final String STOCK_PURCHASE_CODE_KEY = "STOCK_PURCHASE_CODE";
		final String STOCK_PURCHASE_NAME_KEY = "STOCK_PURCHASE_NAME";

		String inputPR = CommonUtility.getConfigProperties(context).getProperty(
				STOCK_PURCHASE_CODE_KEY);
		// A missing property gives a null inputPR, which getCommandCodeByCode turns into null, so
		// control falls through to the name lookups.
		purchaseCode = getCommandCodeByCode(inputPR);

		if (TextUtils.isEmpty(purchaseCode)) {
			inputPR = CommonUtility.getConfigProperties(context).getProperty(
					STOCK_PURCHASE_NAME_KEY);
			// A configured name is the only name tried. If it matches nothing, the result stays
			// empty and the built-in names are not used.
			if (!TextUtils.isEmpty(inputPR)) {
				purchaseCode = getCommandCodeByName(inputPR);
			} else {
				final String CONFIG_PURCHASE_NAME = "股票申購";
				// First built-in menu name, used only when STOCK_PURCHASE_NAME is not configured.
				purchaseCode = getCommandCodeByName(CONFIG_PURCHASE_NAME);

				// Second built-in name, tried only when the first gives a null or empty code.
				if (TextUtils.isEmpty(purchaseCode)) {
					final String STOCK_PURCHASE_NAME = "承銷申購";
					purchaseCode = getCommandCodeByName(STOCK_PURCHASE_NAME);
				}
			}
		}
		return purchaseCode;
	}

	@Override
	public String getCommandCodeByName(String name) {
		AccountsObject aco = UserGroup.getInstance().getACO();
		if (aco == null) {
			return null;
		}

		// Unlike getCommandCodeByCode, the name is passed to the helper without an emptiness
		// check.
		AccountMenuHelper.MenuItem tmp = aco.getAccountMenuHelper().findMenuItemByName(name);

		if (tmp != null) {
			return tmp.itemCommandCode;
		}
		return null;
	}

	@Override
	public String getID() {
		return UserGroup.getInstance().getMapUserInfo().getID();
	}

	@Override
	public String getPWD() {
		return UserGroup.getInstance().getMapUserInfo().getPWD();
	}

	@Override
	public void clearTabPreference(Context context) {
		Accounts.clearTabPreference(context);
	}

	@Override
	public void setTPLibAdapterActivity(Activity activity) {
		TPLibAdapter.getInstance().setActivity(activity);
	}

	@Override
	public void ClearAllUserAndTPParametersData() {
		TPLibAdapter.getInstance((Activity) context)
				.ClearAllUserAndTPParametersData();
	}

	@Override
	public String getUserGroupHKT() {
		return UserGroup.getInstance().getMapUserInfo().HKT;
	}

	@Override
	public String getUserGroupSST() {
		return UserGroup.getInstance().getMapUserInfo().SST;
	}

	@Override
	public String getUserGroupUST() {
		return UserGroup.getInstance().getMapUserInfo().UST;
	}

	@Override
	public String getPersonalID() {
		return UserGroup.getInstance().getMapUserInfo().getPersonalID();
	}

	@Override
	public void clearTPLibAdapterFunction() {
	}

	@Override
	public void clearTPLibAdapterINotifyLoginFunction() {
	}

	@Override
	public void initActiveMessageWebView(final Activity activity) {
		// Dialog setup is posted to the activity's UI thread, so callers may invoke this from a
		// background thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ActiveMessageDialog.getInstance().init(activity);
			}
		});
	}

	@Override
	public String getKeyInBID() {
		return ACCInfo.getInstance().getKeyInBID();
	}

	@Override
	public String getKeyInAC() {
		return ACCInfo.getInstance().getKeyInAC();
	}

	/**
	 * Rebuilds state saved by onSaveInstanceState. It obtains TPLibAdapter for the Activity first,
	 * then restores ACCInfo, UserGroup and TPParameters from the SAVE_TRADE file, and then
	 * restores the Bundle entries.
	 */
	@Override
	public void onRestoreInstanceState(Context context, Bundle bundle) {
		TPLibAdapter.getInstance((Activity) context);
		byte[] data = FileUtility.loadFile(context, "SAVE_TRADE");

		if (data != null) {
			// The file is deleted before it is parsed, so content that fails to parse is not read
			// again on a later restore.
			FileUtility.deleteFile(context, "SAVE_TRADE");
			try {
				// All three sections share one try. If the ACCInfo section is missing or bad,
				// UserGroup and TPParameters are skipped, but the Bundle restore below still runs.
				JSONObject json = new JSONObject(CommonUtility.readString(data));
				ACCInfo.getInstance().restoreJson(
						json.getJSONObject(ACCInfo.class.getSimpleName()),
						bundle);
				UserGroup.getInstance().restoreJson(
						json.getJSONObject(UserGroup.class.getSimpleName()),
						bundle);
				TPParameters.getInstance().restoreJson(
						json.getJSONObject(TPParameters.class.getSimpleName()),
						bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Properties.restore(bundle.getParcelable("SecProperties"));
		bundle.getParcelable(RawDataHelper.class.getSimpleName());

		FlowManager.restore((FlowManager) bundle.getParcelable("FlowManager"));

		// Flags were saved as bytes 1 or 0, and any nonzero byte means true. A missing key reads
		// as 0, so it gives false (and 0 for the type).
		FingerprintUtility.isSupport = bundle.getByte("FingerPrintIsSupport") != 0;
		FingerprintUtility.setFingerPrintType(bundle.getInt("FingerPrintType"));
		FingerprintUtility.setSAMSUNG(bundle.getByte("FingerPrintIsSamsung") != 0);
		FingerprintUtility.isNativeFingerOK = bundle
				.getByte("isNativeFingerOK") != 0;
	}

	@Override
	public Bundle onSaveInstanceState(Context context, Bundle bundle) {
		JSONObject json = new JSONObject();

		// Each singleton is serialized in its own try, so one that fails is left out of the JSON
		// while the others are still written.
		try {
			json.put(ACCInfo.class.getSimpleName(), ACCInfo.getInstance()
					.createJson(bundle));
		} catch (Exception e) {
		}
		try {
			json.put(UserGroup.class.getSimpleName(), UserGroup.getInstance()
					.createJson(bundle));
		} catch (Exception e) {
		}
		try {
			json.put(TPParameters.class.getSimpleName(), TPParameters
					.getInstance().createJson(bundle));
		} catch (Exception e) {
		}

		// The three serialized singletons go to the SAVE_TRADE file as JSON, while the remaining
		// state is put into the Bundle below.
		FileUtility.saveData(context, "SAVE_TRADE", json.toString());

		// These keys must match the ones read in onRestoreInstanceState.
		bundle.putParcelable(RawDataHelper.class.getSimpleName(),
				RawDataHelper.getInstance());
		bundle.putParcelable("SecProperties", Properties.getInstance());
		bundle.putParcelable("FlowManager", FlowManager.getInstance());
		bundle.putByte("FingerPrintIsSupport",
				FingerprintUtility.isSupport ? (byte) 1 : (byte) 0);
		bundle.putInt("FingerPrintType", FingerprintUtility.getFingerPrintType());
		bundle.putByte("FingerPrintIsSamsung",
				FingerprintUtility.isSAMSUNG() ? (byte) 1 : (byte) 0);
		bundle.putByte("isNativeFingerOK",
				FingerprintUtility.isNativeFingerOK ? (byte) 1 : (byte) 0);
		// The same Bundle passed in is returned after being filled.
		return bundle;
	}

	@Override
	public boolean isAccountLogin() {
		// A missing singleton or mapped user counts as not logged in rather than throwing.
		if(UserGroup.getInstance() == null || UserGroup.getInstance().getMapUserInfo() == null) return false;
		return UserGroup.getInstance().getMapUserInfo().isAccountLogin();
	}

	@Override
	public boolean isNewAddAccount() {
		return false;
	}

	@Override
	public String getInputUserID() {
		return ACCInfo.getInstance().getInputUserID();
	}

	/**
	 * An explicit id wins. With no id, it falls back to user 0's personal ID, and with neither it
	 * uses "". The chosen string is then formatted by TPUtil.getShowPersonalUID.
	 */
	@Override
	public String getDisplayPersonalID(String id) {

		String str = "";
		if (UserGroup.getInstance().getUser(0) != null) {
			str = UserGroup.getInstance().getUser(0).getPersonalID();
		}
		if (!TextUtils.isEmpty(id)) {
			str = id;
		}

		return TPUtil.getShowPersonalUID(str);
	}

	@Override
	public String getAccountUtilitySetIntentData(Uri data) {
		return AccountUtility.SetIntentData(data);
	}

	@Override
	public int getTotalAccountListSize(int index) {
		return UserGroup.getInstance().getTotalAccountList(index).size();
	}

	@Override
	public int getAllAccountListSize() {
		return UserGroup.getInstance().getAllAccountList().size();
	}

	@Override
	public String[] getUserAccount(int index) {
		return UserGroup.getInstance().getUserAccount(index);
	}

	@Override
	public String[][] getTLIST() {
		// Gives null when no ACO is loaded, through getAccountsFuncList.
		return getAccountsFuncList("TLIST");
	}

	@Override
	public boolean hasStockAccount(STKItem stk) {
		return TradeUtility.hasStockAccount(stk);
	}

	@Override
	public void forward(Context context, String subTarget, int index,
			String params) {
		// A context that is a TradeFunction forwards itself. Any other context is cast to
		// IFunction for AccountDetailHelper and must implement it.
		if (context instanceof TradeFunction) {
			((TradeFunction) context).forwardAccountDetail(subTarget, index,
					params);
		} else {
			AccountDetailHelper.create((IFunction) context).forward(subTarget,
					index, params);
		}
	}

	@Override
	public String[][] getAccountsFuncList(String code) {
		AccountsObject aco = UserGroup.getInstance().getACO();
		String[][] func = null;
		if (aco != null) {
			func = aco.getAccountsFuncList(code);
		}
		return func;
	}

	@Override
	public String getAccountName(int accType) {
		// Scans logged-in users in list order, and the first user holding an account of this type
		// supplies the name. If none does, the base class decides.
		for (UserInfo ui : UserGroup.getInstance().getLoginUserList()) {
			if (ui.hasAccount(accType)) {
				return ui.getCurrentUDIShowName(accType);
			}
		}
		return super.getAccountName(accType);
	}

	@Override
	public boolean hasAccount(int accType) {
		// Same scan as getAccountName: true on the first user holding the type, false for an empty
		// list.
		for (UserInfo ui : UserGroup.getInstance().getLoginUserList()) {
			if (ui.hasAccount(accType)) {
				return true;
			}
		}
		return false;
	}

}
