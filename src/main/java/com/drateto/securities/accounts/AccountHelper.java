/*
 * Static helpers that turn tab labels and query command strings into account types, menu names and
 * account lists, and that select or check the user's current account before a query runs. Most
 * methods read or write two process-wide singletons: UserGroup holds the user accounts and the
 * mapped (selected) user, and ACCInfo holds configuration such as hidden and saved query filters,
 * flags and messages. The methods line up into a query flow. extractQueryKind pulls the kind out
 * of a command, and checkQueryTypeToCallDialog decides whether an account must be picked, mapping
 * a lone account itself. GetQueryDataKey and getKPPParamMapKey then key saved query data by the
 * selected account. Certificate checks combine the selected account detail with CertificateUtility
 * and may offer a download through CaCheckListener.
 */
package com.drateto.securities.accounts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AccountHelper {

	public static final String TAB_SECURITIES = "證券";
	public static final String TAB_HKSTK = "";
	public static final String TAB_FUTURES = "期權";
	public static final String TAB_FUND = "";
	public static final String TAB_FUND_TRADE = "基金";
	public static final String TAB_HOST_INDEX = "";
	/**
	 * TAB_OSTOCK and TAB_OFUTURES are not final, so reassigning them at runtime changes what
	 * mapTypeFromTab, getMenuType, getTitleMenuType and hasAccount match.
	 */
	public static String TAB_OSTOCK = "複委託";
	public static String TAB_OFUTURES = "";
	
	/**
	 * Receives the user's ID and password when the user confirms the second dialog raised by
	 * showCACheckErrorDialog.
	 */
	public static interface CaCheckListener {
		public abstract void onDownloadCA(String account, String password);
	}

	public static enum AccountType {
		Securities, FuturesOptions, Foundation, HongKangStock, OverSeasStock, OverSeasFutures, FundTrade;

		/**
		 * Compares tabName with the tab labels in a fixed order and keeps the first match; returns
		 * null when none matches and throws NullPointerException for a null tabName. FundTrade is
		 * never produced here because TAB_FUND_TRADE is not among the compared labels.
		 */
		public static AccountType mapTypeFromTab(String tabName) {
			AccountType type = null;
			if (tabName.equals(TAB_SECURITIES)) {
				type = Securities;
			} else if (tabName.equals(TAB_FUTURES)) {
				type = FuturesOptions;
			} else if (tabName.equals(TAB_FUND)) {
				type = Foundation;
			} else if (tabName.equals(TAB_HKSTK)) {
				type = HongKangStock;
			} else if (tabName.equals(TAB_OSTOCK)) {
				type = OverSeasStock;
			} else if (tabName.equals(TAB_OFUTURES)) {
				type = OverSeasFutures;
			}
			return type;
		}

		/**
		 * Tests command prefixes group by group and returns the type of the first group with a
		 * matching prefix, so an earlier group wins whenever prefixes overlap; null means no
		 * prefix matched.
		 */
		public static AccountType mapTypeFromCommand(String cmd) {
			AccountType type = null;
			if (cmd.startsWith("") || cmd.startsWith("") || cmd.startsWith("") || cmd.startsWith("") || cmd.startsWith("") || cmd.startsWith("")
					|| cmd.startsWith("")) {
				type = Securities;
			} else if (cmd.startsWith("") || cmd.startsWith("")) {
				type = FuturesOptions;
			} else if (cmd.startsWith("")) {
				type = OverSeasStock;
			} else if (cmd.startsWith("") || cmd.startsWith("")) {
				type = OverSeasFutures;
			} else if (cmd.startsWith("")) {
				type = AccountType.FundTrade;
			}
			return type;
		}
	}

	/**
	 * Pairs an account id with its display name for the pick lists built by
	 * getAccountListByQueryKind; asAccountInfoNameList reads only the name.
	 */
	public static class UserAccountInfo {
		public String id;
		public String name;

		public UserAccountInfo(String id, String name) {
			this.id = id;
			this.name = name;
		}

		/**
		 * Renders null fields as empty text; for id "A-1" and name "N" the result is
		 * "A-1],[name:N]".
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder("");
			builder.append(null == id ? "" : id);
			builder.append("],[");
			builder.append("name:");
			builder.append(null == name ? "" : name);
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * Private so the helper is used only through its static members.
	 */
	private AccountHelper() {
	}

	/**
	 * Returns true only for exact matches of the six listed command strings, so a suffixed value
	 * such as "2.1" gives false; a null cmd throws.
	 */
	public static boolean CheckDateSelect(String cmd) {
		
		// 交易明細
		if (cmd.equals("2")) {
			return true;
		// 匯出交易明細
		}else if(cmd.equals("3")){
			return true;
		// 海外股票匯出交易明細
		}else if(cmd.equals("7")){
			return true;
		//海外期貨歷史帳務
		}else if(cmd.equals("12")){
			return true;
		//期貨防當沖查詢明細
		}else if(cmd.equals("19")){
			return true;
		//未沖銷/充抵部位查詢
		}else if(cmd.equals("20")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 判斷是否為儲存查詢的條件，true:不顯示儲存條件
	 * 
	 * @param cmd
	 *            指令
	 */
	public static boolean Check_Acc_Save(String cmd) {
		// Returns false as soon as any configured filter entry occurs as a substring of cmd, and
		// true otherwise or when no filter is configured. Because matching is by substring, an
		// entry "Q1" also matches "Q10".
		String[] queryfilter = ACCInfo.getInstance().getACC_QUERY_SAVE();
		if (queryfilter == null)
			return true;

		boolean ret = true;
		String[] querys = ACCInfo.getInstance().getACC_QUERY_SAVE();
		for (int i = 0; i < querys.length; ++i) {
			if (cmd.contains(querys[i])) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	public static int GetAccSelect_old(String acc) {
		// Returns the saved selection index recorded for acc, defaulting to 0 when none is stored.
		if (ACCInfo.getInstance().ACCOUNTS_SAVE_SELECT_OLD.get(acc) != null)
			return ACCInfo.getInstance().ACCOUNTS_SAVE_SELECT_OLD.get(acc);
		else
			return 0;

	}

	public static String GetQueryDataKey(String cmd, String acctiis) {
		StringBuffer buffer = new StringBuffer();

		// The prefix comes from the account currently selected for acctiis, so the key changes
		// when the user switches accounts; with prefix "U_B_A_" and cmd "Q" the key is "U_B_A_Q",
		// and with an empty prefix it is just cmd.
		String kppParamMapKey = getKPPParamMapKey(acctiis);
		if (!TextUtils.isEmpty(kppParamMapKey)) {
			buffer.append(kppParamMapKey);
		}
		buffer.append(cmd);
		return buffer.toString();
	}

	/**
	 * Turns a ';'-separated list of bracketed, comma-separated entries into "field0:value@"
	 * segments joined in order. Each entry needs at least four fields, the fourth shaped like
	 * type(code), or the indexing and substring calls throw.
	 */
	public static String ParseDATA(String source) {
		StringBuffer buffer = new StringBuffer();
		String[] s = source.split(";");
		for (int i = 0; i < s.length; ++i) {
			// Brackets are removed before the comma split so they never end up inside a field.
			s[i] = s[i].replace("[", "");
			s[i] = s[i].replace("]", "");
			String[] sp = s[i].split(",");

			// For a fourth field "T(C)" this gives type "T" and code "C"; a field lacking '(' or
			// ')' makes substring throw.
			String type = sp[3].substring(0, sp[3].indexOf("("));
			String code = sp[3].substring(sp[3].indexOf("(") + 1, sp[3].indexOf(")"));

			buffer.append(sp[0]);
			buffer.append(":");
			// Type branches are tried in order and the first equal one decides what follows the
			// colon; branches with empty bodies add nothing there.
			if (type.equals("")) {
				UserInfo info = UserGroup.getInstance().getMapUserInfo();
				String bidAc = "";
				if (code.equals("")) {
					// BID and AC are joined with no separator, e.g. "B" and "A" give "BA"; the
					// selected detail of the matching family must be non-null.
					bidAc = info.getSelectSCUserDetailInfo().getBID() + info.getSelectSCUserDetailInfo().getAC();
				} else if (code.equals("")) {
					bidAc = info.getSelectFCUserDetailInfo().getBID() + info.getSelectFCUserDetailInfo().getAC();
				} else if (code.equals("")) {
					bidAc = info.getSelectECUserDetailInfo().getBID() + info.getSelectECUserDetailInfo().getAC();
				} else if (code.equals("")) {
					bidAc = info.getSelectGCUserDetailInfo().getBID() + info.getSelectGCUserDetailInfo().getAC();
				}
				
				buffer.append(bidAc);
			}else if(type.equals("")){
				
			}else if(type.equals("")){
				
			}else if(type.equals("")){
				
			}else if(type.equals("")){
				// Uses the fifth field, so this branch needs at least five fields, falling back to
				// the part of code before its first ':'; a code without ':' makes substring throw
				// because indexOf returns -1.
				String value = sp[4];
				if(sp[4].equals("")){
					int start = code.indexOf(":");
					value = code.substring(0, start);
				}
					
				buffer.append(value);
				
			}else if(type.equals("")){
				String value = sp[4];
				
			}else {
				buffer.append("");
			}
			
			// Every entry, even one that matched no branch, ends with '@', so two entries yield
			// e.g. "a:1@b:2@" with a trailing separator.
			buffer.append('@');
		}
		return buffer.toString();
	}
	
	public static void SetQueryDataKey(String v, String cmd, String acctiis) {
		Logger.debug("SetQueryDataKey(" + v + "," + cmd + ") == " + acctiis);
		StringBuffer buffer = new StringBuffer();
		UserGroup group = com.drateto.securities.object.UserGroup.getInstance();
		// A null or empty cmd is skipped, leaving v alone as the stored value; otherwise cmd comes
		// first, e.g. cmd "Q" and v "3" store "Q3" under acctiis.
		if (!TextUtils.isEmpty(cmd)) {
			buffer.append(cmd);
		}

		buffer.append(v);
		group.setQuerySelectData(buffer.toString(), acctiis);
	}

	public static String[] asAccountInfoNameList(List<UserAccountInfo> list) {
		// The result has one name per element in list order, with null names copied as they are;
		// an empty list yields a zero-length array and a null list throws.
		if (list.isEmpty()) {
			return new String[] {};
		}

		String[] infos = new String[list.size()];
		int index = 0;
		for (UserAccountInfo info : list) {
			infos[index++] = info.name;
		}
		return infos;
	}

	/**
	 * 依查詢種類取得帳戶清單
	 * 
	 * @param context
	 *            上下文
	 * @param queryKind
	 *            查詢種類
	 * @return 帳號與名稱清單
	 */
	public static List<UserAccountInfo> getAccountListByQueryKind(Context context, String queryKind) {
		// Each exact query kind picks one UserGroup account family (SO, FO, GO or EO); kind "9"
		// lists every user ID and uses the IDs as names too. An unknown kind leaves accounts null
		// and yields an empty list, never null.
		UserGroup userGroup = UserGroup.getInstance();
		String[] accounts = null;
		String[] names = null;
		if (queryKind.equals("0") || 
				queryKind.equals("20") || 
				queryKind.equals("2") || 
				queryKind.equals("6") || 
				queryKind.equals("7")) {
			accounts = userGroup.getUserAccount(context, UserGroup.SO);
			names = userGroup.getUserAccountName(context, UserGroup.SO);
		} else if (queryKind.equals("1") || 
				queryKind.equals("3") || 
				queryKind.equals("8") || 
				queryKind.equals("10")) {
			accounts = userGroup.getUserAccount(context, UserGroup.FO);
			names = userGroup.getUserAccountName(context, UserGroup.FO);
		} else if (queryKind.equals("11") || 
				queryKind.equals("12") || 
				queryKind.equals("13") || 
				queryKind.equals("14") || 
				queryKind.equals("15")) {
			accounts = userGroup.getUserAccount(context, UserGroup.GO);
			names = userGroup.getUserAccountName(context, UserGroup.GO);
		} else if (queryKind.equals("16") || 
				queryKind.equals("17") || 
				queryKind.equals("18") || 
				queryKind.equals("19")) {
			accounts = userGroup.getUserAccount(context, UserGroup.EO);
			names = userGroup.getUserAccountName(context, UserGroup.EO);
		} else if (queryKind.equals("9")) {
			accounts = userGroup.getAllUserInfoID();
			names = userGroup.getAllUserInfoID();
		}

		List<UserAccountInfo> list = new ArrayList<UserAccountInfo>();
		if (accounts != null) {
			for (int i = 0; i < accounts.length; i++) {
				// When fewer names than accounts come back, the missing names become empty strings
				// instead of failing.
				String name = (names != null && names.length > i) ? names[i] : "";
				list.add(new UserAccountInfo(accounts[i], name));
			}
		}
		return list;
	}

	/**
	 * * 檢查查詢時要不要詢問帳號
	 * 
	 * @param queryType
	 *            查詢種類
	 * @param defaultChecked
	 *            為true時一律需要選擇帳號
	 * @return "MULTI":需要選擇帳號
	 * @return "NO_ACCOUNT":帳號錯誤
	 * @return "SINGLE":不需要詢問帳號
	 */
	public static String checkQueryTypeToCallDialog(String queryType, boolean defaultChecked) {
		// The result stays "MULTI" whenever a family holds more than one account.
		String type = "MULTI";
		UserGroup userGroup = UserGroup.getInstance();

		String originalQueryType = queryType;
		// An empty kind is treated as "0"; originalQueryType keeps the raw value because the EO
		// branch must know whether it carried a dot.
		queryType = TextUtils.isEmpty(queryType) ? "0" : queryType;

		// 切出小數點前的value
		if (queryType.indexOf(".") > -1) {
			// Keeps only the first tag, e.g. "18.2" becomes "18".
			queryType = queryType.substring(0, queryType.indexOf("."));
		}
		
		// defaultChecked forces the dialog before any account lookup, so no account is mapped.
		if (defaultChecked) {
			type = "MULTI";
		} else if (queryType.startsWith("0")) {
			// 證券
			String[] scAccount = userGroup.getUserAccount(UserGroup.SO);
			if (null != scAccount) {
				if (userGroup.getUserAccount(UserGroup.SO).length == 1) {
					type = setupSingleAccountData(UserGroup.SO, scAccount[0]);
				}
			} else {
				type = "NO_ACCOUNT";
			}
		} else if (queryType.equals("11") || queryType.equals("12") || queryType.equals("13") || queryType.equals("14") || queryType.equals("15")) {
			// 期貨
			String[] gcAccount = userGroup.getUserAccount(UserGroup.GO);
			if (null != gcAccount) {
				if (userGroup.getUserAccount(UserGroup.GO).length == 1 && queryType.equals("11")) {
					type = setupSingleAccountData(UserGroup.GO, gcAccount[0]);
				}
			} else {
				type = "NO_ACCOUNT";
			}
		} else if (queryType.equals("16") || queryType.startsWith("18") || queryType.startsWith("19")) {
			// 外匯
			String[] ecAccount = userGroup.getUserAccount(UserGroup.EO);
			if (null != ecAccount) {
				// 用.區隔
				// 單一交易還是要轉成SINGLE狀態
				if (userGroup.getUserAccount(UserGroup.EO).length == 1 && originalQueryType.indexOf(".") == -1) {
					String setID = ecAccount[0];
					type = setupSingleAccountData(UserGroup.EO, setID);
					if (!queryType.equals("16")) {
						type = "MULTI";
					}
				}
			} else {
				type = "NO_ACCOUNT";
			}
		} else if (queryType.startsWith("17")) {
			// Kind 17 only checks that EO accounts exist; it never auto-selects.
			String[] icAccount = userGroup.getUserAccount(UserGroup.EO);
			if (null == icAccount) {
				type = "NO_ACCOUNT";
			} else {
				type = "MULTI";
			}
		} else if (queryType.startsWith("1")) {
			// 複委託
			String[] fcAccount = userGroup.getUserAccount(UserGroup.FO);
			// Kinds starting with "10" always show the dialog; other "1" kinds auto-select a
			// single FO account.
			if (!queryType.startsWith("10")) {
				if (null != fcAccount) {
					if (userGroup.getUserAccount(UserGroup.FO).length == 1)
						type = setupSingleAccountData(UserGroup.FO, fcAccount[0]);
				} else {
					type = "NO_ACCOUNT";
				}
			} else {
				type = "MULTI";
			}
		} else if (queryType.startsWith("4")) {
			// 港股
			String[] hkAccount = userGroup.getUserAccount(UserGroup.SOFO);
			if (null != hkAccount) {
				if (userGroup.getUserAccount(UserGroup.SOFO).length == 1) {
					type = setupSingleAccountData(UserGroup.SOFO, hkAccount[0]);
				}
			} else {
				type = "NO_ACCOUNT";
			}
		} else if (queryType.startsWith("9")) {
			// 恆生指數期貨
			if(userGroup.getAllUserList().size() == 1)
				type = "SINGLE"; 
			else
				type = "MULTI";
		} else if (queryType.equals("")) {
			type = "SINGLE";
		} else if (queryType.startsWith("2") || queryType.startsWith("3") || queryType.startsWith("5") || queryType.startsWith("6") || queryType.startsWith("7")
				|| queryType.startsWith("8")) {
			// Kinds starting with 2, 3, 5, 6, 7 or 8, including "20", always show the dialog
			// without checking accounts.
			type = "MULTI";
			
		} else {
			// Any other kind returns an empty string, which matches none of the documented
			// results.
			type = "";
		}
		return type;
	}

	/**
	 * setup UserGroup memory when single account
	 * 
	 * @param index
	 *            帳戶種類
	 * @param account
	 *            帳號(以-分隔)
	 * @return "SINGLE"
	 */
	private static String setupSingleAccountData(int index, String account) {
		UserGroup userGroup = UserGroup.getInstance();
		String type = "SINGLE";

		// account must look like "first-second"; without a '-' setID[1] throws, and parts after a
		// second '-' are dropped. The chosen account becomes UserGroup's mapped user as a side
		// effect.
		String[] setID = account.split("[-]");
		userGroup.mapUser(index, setID[0], setID[1]);

		return type;
	}

	/**
	 * 解析tag[0]與其他帳戶不同 有選擇狀態
	 * 
	 * @param queryType
	 *            指令
	 * @return Returns default query kind string
	 */
	public static String extractQueryKind(String queryType) {
		// Falls back to "0" for null, empty or unmarked input; a square-bracket pair takes
		// precedence over braces.
		String queryKind = "0";

		if (null != queryType && !queryType.equals("")) {
			// 證券4.1.1.3[...][0]
			if (queryType.indexOf("]") != -1) {
				// Takes the trimmed text between the first '[' and the first ']', so "X[ 7 ]"
				// gives "7"; input whose first ']' comes before its first '[' makes substring
				// throw.
				queryKind = queryType.substring(queryType.indexOf("[") + 1, queryType.indexOf("]")).trim();
			}
			// 期貨20.3.1.2.6[...]{1}
			else if (queryType.indexOf("}") != -1) {
				queryKind = queryType.substring(queryType.indexOf("{") + 1, queryType.indexOf("}")).trim();
			}
		}

		return queryKind;
	}

	/**
	 * 解析出第一個命令參數(以.分割)
	 */
	public static String extractFirstQueryKindTag(String queryKind) {
		String result = queryKind;
		// For "16.2" this returns "16"; input without a dot comes back unchanged, and null throws.
		if (queryKind.indexOf(".") > -1) {
			result = queryKind.substring(0, queryKind.indexOf("."));
		}
		return result;
	}

	/**
	 * 查詢時選擇帳戶彈跳出來時的title設定欄位屬性
	 * 
	 * @param v
	 *            取得View物件
	 * @param titleSize
	 *            字體大小
	 */
	public static void setUpQueryDialogTitleAttribute(TextView v, int titleSize) {
		// Size is applied in raw pixels rather than scaled units; padding is 10 px on the left,
		// top and bottom and none on the right.
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		v.setPadding(10, 10, 0, 10);

		v.setTextColor(Color.WHITE);
	}

	/**
	 * 根據Tab位置顯示Menu
	 * 
	 * @param tab
	 *            Tab名稱
	 * @return 回傳Menu Type
	 */
	public static String getMenuType(String tab) {
		// Tabs are compared in order and the first match wins; an unknown tab gives null. The
		// returned names match the AccountsObject list getters read by checkTableCount, e.g.
		// "GLIST" and getGLIST.
		String menutype = null;
		if (tab.equals(AccountHelper.TAB_OSTOCK)) {
			menutype = "GLIST";
		} else if (tab.equals(AccountHelper.TAB_FUTURES)) {
			menutype = "FOLIST";
		} else if (tab.equals(AccountHelper.TAB_SECURITIES)) {
			menutype = "LIST";
		} else if (tab.equals(AccountHelper.TAB_OFUTURES)) {
			menutype = "ELIST";
		} else if (tab.equals(AccountHelper.TAB_FUND_TRADE)) {
			menutype = "ILIST";
		}

		return menutype;
	}

	/**
	 * 根據Tab位置顯示TitleMenu
	 * 
	 * @param tab
	 *            Tab名稱
	 * @return 回傳Menu Type
	 */
	public static String getTitleMenuType(String tab) {
		// Same tab order as getMenuType, with each name prefixed by "T"; null for an unknown tab.
		String titleMenuType = null;
		if (tab.equals(AccountHelper.TAB_OSTOCK)) {
			titleMenuType = "TGLIST";
		} else if (tab.equals(AccountHelper.TAB_FUTURES)) {
			titleMenuType = "TFOLIST";
		} else if (tab.equals(AccountHelper.TAB_SECURITIES)) {
			titleMenuType = "TLIST";
		} else if (tab.equals(AccountHelper.TAB_OFUTURES)) {
			titleMenuType = "TELIST";
		} else if (tab.equals(AccountHelper.TAB_FUND_TRADE)) {
			titleMenuType = "TILIST";
		}
		return titleMenuType;
	}

	/**
	 * 根據帳戶種類取得選中的UserDetailInfo
	 * 
	 * @param info
	 *            UserInfo
	 * @param accountType
	 *            帳戶種類
	 */
	public static UserDetailInfo getSelectedUserDetailInfo(UserInfo info, AccountType accountType) {
		// Returns null when info or accountType is null, when the family has no accounts, or for
		// Foundation and HongKangStock, which have no case here.
		UserDetailInfo result = null;
		if (null != info) {
			if (null != accountType && isAccountExist(info, accountType)) {
				switch (accountType) {
				case FuturesOptions:
					result = info.getSelectFCUserDetailInfo();
					break;
				case OverSeasStock:
					result = info.getSelectGCUserDetailInfo();
					break;
				case OverSeasFutures:
					result = info.getSelectECUserDetailInfo();
					break;
				case Securities:
					result = info.getSelectSCUserDetailInfo();
					break;
				case FundTrade:
					result = info.getSelectICUserDetailInfo();
				default:
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 確認UserDetailInfo物件是否存在
	 * 
	 * @param info
	 *            UserInfo
	 * @param accountType
	 *            帳戶種類
	 * @return 若回傳true則非空
	 */
	public static boolean isAccountExist(UserInfo info, AccountType accountType) {
		// True only when the family's list is non-null and non-empty; Foundation and HongKangStock
		// leave the list null and give false. A null accountType would throw at the switch, which
		// getSelectedUserDetailInfo avoids by checking first.
		if (null == info) {
			return false;
		}

		List<UserDetailInfo> accountList = null;

		switch (accountType) {
		case FuturesOptions:
			accountList = info.getFCUserList();
			break;
		case OverSeasStock:
			accountList = info.getGCUserList();
			break;
		case OverSeasFutures:
			accountList = info.getECUserList();
			break;
		case Securities:
			accountList = info.getSCUserList();
			break;
		case FundTrade:
			accountList = info.getICUserList();
			break;
		default:
			break;
		}

		return (null != accountList && !accountList.isEmpty()) ? true : false;
	}

	/**
	 * 初始化tab上按鈕
	 * 
	 * @param btn
	 *            按鈕
	 * @param name
	 *            btn名
	 * @param size
	 *            字體大小
	 */
	public static void initialButton(Button btn, String name, int size) {
		// Replaces the button's layout params with full width and wrap-content height, then shows
		// it with text sized in raw pixels; FILL_PARENT is the older name of MATCH_PARENT.
		LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btn.setLayoutParams(btnLP);
		btn.setText(name);
		btn.setVisibility(View.VISIBLE);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * @return 是否為隱藏Query
	 *         在這裡過濾掉隱藏Query至目前所在Tab才需要(因所有Query是合併在一起)
	 */
	public static boolean isHideQuery(String command) {
		// Matching is by substring, and a null list hides nothing.
		String[] hideQuery = ACCInfo.getInstance().getHIDE_ACC_QUERY();

		boolean result = false;

		if (hideQuery == null)
			return false;

		for (int i = 0; i < hideQuery.length; i++) {
			// Empty entries are skipped because every string contains the empty string and would
			// otherwise hide every command.
			if (!TextUtils.isEmpty(hideQuery[i]) && command.contains(hideQuery[i])) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * kpp版KPPQueryPlugin需要的key值 select值, bid, ac, 國外同帳號要區分國內, 選單名稱
	 * 
	 * @return key
	 */
	public static String getKPPParamMapKey(String cmd) {
		// Only the first branch whose two substrings both occur in cmd is used; its selected
		// detail yields "ID_BID_AC_", e.g. "U_B_A_", whose trailing underscore separates it from
		// the command that GetQueryDataKey appends. No match or a null selected detail gives an
		// empty string.
		StringBuffer buffer = new StringBuffer();
		UserInfo info = UserGroup.getInstance().getMapUserInfo();

		if (cmd.contains("") && cmd.contains("")) {
			UserDetailInfo f = info.getSelectFCUserDetailInfo();
			if (f != null) {
				buffer.append(info.getID());
				buffer.append("_");
				buffer.append(f.getBID());
				buffer.append("_");
				buffer.append(f.getAC());
				buffer.append("_");
			}
		} else if (cmd.contains("") && cmd.contains("")) {
			UserDetailInfo g = info.getSelectGCUserDetailInfo();
			if (g != null) {
				buffer.append(info.getID());
				buffer.append("_");
				buffer.append(g.getBID());
				buffer.append("_");
				buffer.append(g.getAC());
				buffer.append("_");
			}
		} else if (cmd.contains("") && cmd.contains("")) {
			UserDetailInfo e = info.getSelectECUserDetailInfo();
			if (e != null) {
				buffer.append(info.getID());
				buffer.append("_");
				buffer.append(e.getBID());
				buffer.append("_");
				buffer.append(e.getAC());
				buffer.append("_");
			}
		} else if (cmd.contains("") && cmd.contains("")) {
			UserDetailInfo s = info.getSelectSCUserDetailInfo();
			if (s != null) {
				buffer.append(info.getID());
				buffer.append("_");
				buffer.append(s.getBID());
				buffer.append("_");
				buffer.append(s.getAC());
				buffer.append("_");
			}
		}

		return buffer.toString();
	}

	/**
	 * 檢查選中的user的證書是否存在
	 * 
	 * @param context
	 * @param info
	 * @param accountsType
	 * @param listener
	 * @param dialogInterface
	 */
	public static boolean isUserCAExist(Context context, UserInfo info, AccountType accountsType, CaCheckListener listener, AccountWebView.CustomDialogInterface dialogInterface) {
		// Returns false when no selected account exists, and true when the account needs no CA or
		// a certificate serial is found for the product ID and user ID. On a missing certificate
		// it returns false and shows the error dialog, except for Securities while
		// subscription_caaply is set, where it returns false without a dialog.
		UserDetailInfo detailInfo = getSelectedUserDetailInfo(info, accountsType);
		if (detailInfo != null) {
			if (isUserAccountNeedCheckCA(detailInfo)) {
				if (CertificateUtility.checkCertSerialExit(context, ACCInfo.getInstance().getTPProdID(), info.getID())) {
					return true;
				} else {
					if ((accountsType == AccountType.Securities) && ACCInfo.getInstance().subscription_caaply) {

					} else {
						showCACheckErrorDialog(context,dialogInterface, listener, info.getID(), info.getPWD());
					}
					return false;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断用户是否需要CA证书才能使用
	 * 
	 * @param detailInfo
	 */
	private static boolean isUserAccountNeedCheckCA(UserDetailInfo detailInfo) {
		// Delegates to the detail's own CA flag.
		return detailInfo.isNeedCA();
	}

	/**
	 * 顯示證書不存在的提示，可選擇下載證書
	 * 
	 * @param context
	 * @param id
	 */
	private static void showCACheckErrorDialog(final Context context, AccountWebView.CustomDialogInterface dialogInterface, final CaCheckListener listener, final String id, final String pwd) {
		// Uses the caller's builder when dialogInterface is given. The first dialog's positive
		// button opens a second, always default-styled dialog only when automatic CA retrieval is
		// enabled; that dialog's button passes the ID and password to the listener, and a null
		// listener makes it do nothing.
		final ACCInfo accinfo = ACCInfo.getInstance();
		AlertDialog.Builder builder;
		if(dialogInterface != null) { // 未提供時使用預設 dialog
			builder = dialogInterface.getCustomDialog(context);
		}else {
			builder = new AlertDialog.Builder(context);
		}
		
		builder.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
				.setMessage(ACCInfo.getMessage("CA_NOT_EXIT3"))
				.setPositiveButton(ACCInfo.getMessage(""), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (accinfo.isAutoGetCA()) {
							new AlertDialog.Builder(context).setTitle("下載行動憑證訊息").setMessage(ACCInfo.getMessage("")).setPositiveButton(ACCInfo.getMessage(""), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (listener != null) {
										listener.onDownloadCA(id, pwd);
									}

								}
							}).show();
						}
					}

				}).show();

	}

	public static boolean hasAccount(String tab) {
		// Maps the tab to a UserGroup account index from 0 to 3, while an unknown tab leaves -1; a
		// null tab throws inside the try and gives false.
		int index = -1;
		try {
			if (tab.equals(TAB_SECURITIES)) {
				index = 0;
			} else if (tab.equals(TAB_FUTURES)) {
				index = 1;
			} else if (tab.equals(TAB_OSTOCK)) {
				index = 2;
			} else if (tab.equals(TAB_OFUTURES)) {
				index = 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// True when UserGroup returns any account array for that index.
		return null != UserGroup.getInstance().getUserAccount(index) ? true : false;
	}

	public static int checkTableCount(int KEY, AccountsObject obj) {
		int tableCount = 0;
		ACCInfo accinfo = ACCInfo.getInstance();
		// Keys 100057 and 100058 each count exactly one table and never read obj, so only for them
		// may obj be null.
		if(KEY == 100057  ||  KEY == 100058) {
			if(KEY == 100057) {
				tableCount++;
			}
			if(KEY == 100058) {
				tableCount++;
			}
		}else {
			if (obj.getLIST() != null)
				tableCount++;
			if (obj.getFOLIST() != null)
				tableCount++;
			// With multiple securities enabled, GLIST and ELIST are not counted; TILIST and ILIST
			// together count as one table, so LIST, FOLIST and ILIST present give 3.
			if (obj.getGLIST() != null && !accinfo.isMultiSecurities())
				tableCount++;
			if (obj.getELIST() != null && !accinfo.isMultiSecurities())
				tableCount++;
			if (obj.getTILIST() != null || obj.getILIST() != null)
				tableCount++;
		}
		return tableCount;
	}
	
	public static String getErrorMsg(String queryType){
		ACCInfo.getInstance();
		// Starts from the generic no-account message and replaces it for the same exact kind
		// groups as getAccountListByQueryKind; "9" and unlisted kinds keep the generic one, and
		// null throws.
		String error_msg = ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE");
		
		if (queryType.equals("0") || 
				queryType.equals("20") || 
				queryType.equals("2") || 
				queryType.equals("6") || 
				queryType.equals("7")) {
				// 證券
				error_msg = ACCInfo.getMessage("ERR_SULIST_NULL");
		} else if (queryType.equals("1") || 
				queryType.equals("3") || 
				queryType.equals("8") || 
				queryType.equals("10")) {
				// 複委託
				error_msg = ACCInfo.getMessage("ERR_FULIST_NULL");
		} else if (queryType.equals("11") || 
				queryType.equals("12") || 
				queryType.equals("13") || 
				queryType.equals("14") || 
				queryType.equals("15")) {
				// 期貨
				error_msg = ACCInfo.getMessage("ERR_GULIST_NULL");
		} else if (queryType.equals("16") || 
				queryType.equals("17") || 
				queryType.equals("18") || 
				queryType.equals("19")) {
				// 陸股通、外匯
				error_msg = ACCInfo.getMessage("ERR_EULIST_NULL");
		}
		return error_msg;
	}
	
	/**
	 * Returns true and shows a toast only when today is more than 180 whole days after
	 * startString; parse failures are printed and give false.
	 */
	public static boolean checkday(Context context, String startString, String today){
		Calendar start = new GregorianCalendar();  
		Calendar end = new GregorianCalendar();  
		  
		SimpleDateFormat sdf = new SimpleDateFormat("");  
		  
		Calendar day1 = new GregorianCalendar();  

		try {  
		    start.setTime(sdf.parse(startString));  
		    end.setTime(sdf.parse(today));  
			
		    long lStart = start.getTimeInMillis();  
		    long lEnd = end.getTimeInMillis();  
			  
			// 86400000 ms is one day and integer division truncates, so 180 days plus some hours
			// still counts as 180 and passes.
			int result = (int)((lEnd - lStart)/86400000);  
			if(result > 180){
				Toast.makeText(context, "對帳單僅提供近六個月的查詢!", Toast.LENGTH_LONG).show();  
				return true;
			}
		} catch (Exception e) {  
			  
			e.printStackTrace();  
		}
		return false;
	}
	
	/**
	 * setup userinfo when user change account
	 * @param key
	 * @param queryKind
	 */
	public static void setupUserInfoByIdAndQueryKind(String key, String queryKind) {
		// key must contain '-' except for kinds starting with "9", or userAccount[1] throws. "16"
		// to "18" match by prefix, so "16.1" maps through EO, while "20" is in no listed group and
		// ends in the final else, mapping through ALL.
		String userAccount[] = key.split("-");
		UserGroup userGroup = UserGroup.getInstance();
		if (queryKind.equals("0") || 
				queryKind.equals("2") || 
				queryKind.equals("6") || 
				queryKind.equals("7")) {
			// 證券
			userGroup.mapUser(UserGroup.SO, userAccount[0], userAccount[1]);
		} else if (queryKind.equals("1") || 
				queryKind.equals("3") || 
				queryKind.equals("8") || 
				queryKind.equals("10")) {
			// 複委託
			userGroup.mapUser(UserGroup.FO, userAccount[0], userAccount[1]);
		} else if (queryKind.equals("11") || 
				queryKind.equals("12") || 
				queryKind.equals("13") || 
				queryKind.equals("14") || 
				queryKind.equals("15")) {
			// 期貨
			userGroup.mapUser(UserGroup.GO, userAccount[0], userAccount[1]);
		} else if (queryKind.startsWith("16") || 
				queryKind.startsWith("17") || 
				queryKind.startsWith("18") || 
				queryKind.equals("19")) {
			// 陸股通、外匯
			userGroup.mapUser(UserGroup.EO, userAccount[0], userAccount[1]);
		} else {
			// Kinds starting with "9" pass the whole key, unsplit, to the single-argument mapUser.
			if (queryKind.startsWith("9")) {
				// 恆生指數期貨
				userGroup.mapUser(UserGroup.ALL, key);
			} else {
				userGroup.mapUser(UserGroup.ALL, userAccount[0], userAccount[1]);
			}
		}
	}
	
	
}
