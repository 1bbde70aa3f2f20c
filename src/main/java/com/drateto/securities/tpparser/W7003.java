/*
 * Parses a login reply telegram. The text is split on CRLF: the first line carries user-level
 * fields, the following lines that begin with "|>" each describe one account, and any lines after
 * that block go to parseTPParams. parseAccountInfo fills a UserInfo, builds VList and records in
 * telegramIndex where the account lines stop; parseTelegram reads that index afterwards, so the
 * two must run in that order. parseTelegram then refreshes stored multi-account login flags,
 * applies hidden-account preferences and adds or updates the user in the UserGroup singleton. The
 * raw telegram may also be kept as hex in a static field that the Parcelable methods write and
 * read.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;

import java.io.IOException;
import java.util.List;

public class W7003 extends BaseTPParser implements Parcelable {

	/**
	 * Index of the first line after the account block; set by parseAccountInfo and read by
	 * parseTelegram to slice out the parameter lines.
	 */
	protected int telegramIndex = 0;

	protected int getTelegramIndex() {
		return telegramIndex;
	}

	protected void setTelegramIndex(int index) {
		this.telegramIndex = index;
	}

	/**
	 * Singleton captured when the instance is created; inside the account loop parseAccountInfo
	 * uses a local variable of the same name instead.
	 */
	private ACCInfo accInfo = ACCInfo.getInstance();
	/**
	 * Read once in the constructor, so a later change to ACCInfo.isW7006 does not affect an
	 * existing parser.
	 */
	private boolean isw7006;
	/**
	 * Entries of the "V" field split on ';'; parseTelegram splits each entry on ',' and uses items
	 * 2 and 3 as branch ID and account. Stays null when the telegram has no V field.
	 */
	private String VList[] = null;
	/**
	 * Set at the start of parseTelegram; parseAccountInfo needs it to store the FBS MKEY
	 * preference.
	 */
	private Context context;
	/**
	 * Static, so every instance shares one value; it holds the hex form of the last saved telegram
	 * and is what writeToParcel writes.
	 */
	private static String content;

	public W7003() {
		isw7006 = ACCInfo.getInstance().isW7006;
	}

	static String setContent(String value) {
		content = value;
		return content;
	}

	public static String getContent() {
		return content;
	}

	/**
	 * Started on its own thread by parseTelegram and not joined, so content may still be unset
	 * when parsing returns.
	 */
	private class SaveContent implements Runnable {
		// 將內容以hex字串保存
		private String src;

		public SaveContent(String str) {
			this.src = str;
		}

		@Override
		public void run() {
			// getBytes uses the platform default charset before the bytes are hex encoded.
			setContent(IOUtility.byte2Hex(src.getBytes()));
		}

	}

	/**
	 * Returns null when deserialization throws IOException or ClassNotFoundException, because
	 * those are swallowed; the caller checks for null.
	 */
	private UserInfo[] loadAccountListFromSQLlite(String ID, Context context) {

		byte[] bs = DB_Utility.getPreference(context, ID);

		UserInfo[] infos = null;

		try {
			infos = (UserInfo[]) DB_Utility.getObject(bs);
		} catch (IOException | ClassNotFoundException e) {

		}

		return infos;
	}

	/**
	 * 解析帳號資料
	 * 
	 * @param data
	 * @param lines
	 * @return
	 */
	protected UserInfo parseAccountInfo(TPTelegramData data, String[] lines) {
		UserInfo userInfo = new UserInfo();
		userInfo.setLoginStatus(true);

		String[] tmpS;
		String tmpStr;
		StringBuffer sb;
		UserDetailInfo detailInfo;
		int index = lines.length;
		ACCInfo single = ACCInfo.getInstance();
		// Single-account mode needs the MAM_SINGLE flag and non-empty target branch and account;
		// the targets are cleared once an account matches.
		boolean singleLogin = single.isMAM_SINGLE()
				&& !single.getSingle_BID().equals("")
				&& !single.getSingle_AC().equals("");

		for (int i = 0; i < lines.length; i++) {
			Logger.debug(lines[i]);

			if (i == 0) {
				// 解析帳號相關資料
				tmpS = lines[i].split("[|]>");
				sb = new StringBuffer();

				for (int j = 0; j < tmpS.length; j++) {
					if (tmpS[j].length() > 0) {
						if (sb.length() > 0) {
							sb.delete(0, sb.length());
						}
						sb.append(tmpS[j].trim());

						tmpStr = sb.toString();

						// Tags are tested by prefix in this order; a piece whose first character
						// matches no branch is ignored.
						if (tmpStr.startsWith("0")) {
							// 帳戶個數
							userInfo.setAccountCount(tmpStr.substring(1,
									tmpStr.length()).trim());
						} else if (tmpStr.startsWith("1")) {
							// 是否為第一次登入
							userInfo.setFirst(tmpStr
									.substring(1, tmpStr.length()).trim()
									.equals("Y") ? true : false);
						} else if (tmpStr.startsWith("2")) {
							// 認證結果
							userInfo.setCertStatus(tmpStr.substring(1,
									tmpStr.length()).trim());
						} else if (tmpStr.startsWith("3")) {
							// 訊息
							userInfo.setMSG(tmpStr.substring(1, tmpStr.length())
									.trim());
						} else if (tmpStr.startsWith("4")) {
							// 電話IP
							tmpStr = tmpStr.substring(1).trim();
							userInfo.setIP(tmpStr);
							// The phone IP is stored both on this UserInfo and on the ACCInfo
							// singleton.
							ACCInfo.getInstance().setPhoneIP(tmpStr);
						} else if (tmpStr.startsWith("5")) {
							// 日期
							userInfo.setDate(tmpStr.substring(1, tmpStr.length())
									.trim());
						} else if (tmpStr.startsWith("6")) {
							// 姓名
							userInfo.setName(tmpStr.substring(1, tmpStr.length())
									.trim());
						} else if (tmpStr.startsWith("7")) {
							// 性別
							userInfo.setSex(tmpStr.substring(1, tmpStr.length())
									.trim());
						} else if (tmpStr.startsWith("C")) {
							// 身分證字號
							userInfo.setPersonalID(tmpStr.substring(1, tmpStr.length())
									.trim());
						} else if (tmpStr.startsWith("I")) {
							userInfo.setKEY(tmpStr.substring(1, tmpStr.length())
									.trim());
						} else if (tmpStr.startsWith("J")) {
							// CA代碼
							userInfo.setCACODE(tmpStr.substring(1, tmpStr.length()).trim());
						} else if (tmpStr.startsWith("L")) {
							// disableConditionOrderMsg
							userInfo.disableConditionOrderMsg = tmpStr.substring(1).trim();
						} else if (tmpStr.startsWith("M")) {
							// 出生年月日
							userInfo.setBIRTHDAY(tmpStr.substring(1,
									tmpStr.length()).trim());
						} else if (tmpStr.startsWith("W")) {
							// 設定CHKCODE
							ACCInfo.getInstance().ServerCHKCODE = tmpStr.substring(1,
									tmpStr.length()).trim();
						} else if (tmpStr.startsWith("d")) {
							// 是否可執行變更密碼
							ACCInfo.getInstance().setChangePassWordState(
									tmpStr.substring(1, tmpStr.length()).trim());
						} else if (tmpStr.startsWith("R")) {
							// 解析HKT、SST及UST的設定
							String params = tmpStr.substring(1, tmpStr.length())
									.trim();
							// Comma-separated key=value pairs with keys matched ignoring case:
							// "hkt=1,SST=2" sets HKT to "1" and SST to "2"; other keys are
							// ignored. A pair without '=' throws ArrayIndexOutOfBoundsException at
							// kvs[1], which is caught and printed so the remaining pairs are still
							// read.
							if (!TextUtils.isEmpty(params)
									&& params.contains("=")) {
								String[] sParams = params.split(",");
								int len = sParams.length;
								for (int k = 0; k < len; k++) {
									try {
										String[] kvs = sParams[k].split("=");
										String key = kvs[0];
										String value = kvs[1];

										if (key.toUpperCase().equals("HKT")) {
											userInfo.HKT = value;
										} else if (key.toUpperCase().equals(
												"SST")) {
											userInfo.SST = value;
										} else if (key.toUpperCase().equals(
												"UST")) {
											userInfo.UST = value;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} else if (tmpStr.startsWith("U")) {
							// 記錄MKEY
							UserGroup ug = UserGroup.getInstance();
							String mkey = tmpStr.substring(1, tmpStr.length())
									.trim();

							ug.setMKEY(mkey);

							// Only for product FBS is the MKEY also persisted, using the context
							// stored by parseTelegram.
							if (accInfo.getTPProdID().equals("FBS")) {
								PhoneDatabaseUtil.setPreference(context,
										"FBSMKEY", IOUtility.readBytes(mkey));
							}
						} else if (tmpStr.startsWith("V")) {
							// 記錄帳號及分公司
							VList = tmpStr.substring(1, tmpStr.length()).trim()
									.split(";");
						} else if (tmpStr.startsWith("b")) {
							userInfo.setTOKEN(tmpStr.substring(1, tmpStr.length())
									.trim());
						} else if (tmpStr.startsWith("e")) {
							// 不連線的OSF清單
							String notSupport = tmpStr
									.substring(1, tmpStr.length()).trim();
							// An empty e field leaves the current OSF list as it is instead of
							// clearing it.
							if (!TextUtils.isEmpty(notSupport)) {
								String[] ids = notSupport.split(",");
								ACCInfo.getInstance().setDontConnectOSFList(ids);
							}
						} else if (tmpStr.startsWith("u")) {
							// 雙重認證
							String DoubleAuth = tmpStr.substring(1,
									tmpStr.length()).trim();
							ACCInfo.getInstance().setSignDoubleAuth(
									DoubleAuth);
						}
					}
				}
			} else {
				// 處理帳號資料
				if (lines[i].startsWith("|>")) {
					ACCInfo accInfo = ACCInfo.getInstance();
					// Account lines are parsed only while they start with "|>"; the first line
					// that does not ends the account block.
					detailInfo = parseAccountDetail(userInfo, lines[i]);
					// 單筆登入時只收進指定帳號
					if (singleLogin) {
						// In single-account mode only the account whose branch and account equal
						// the targets is kept, and the targets are then set to empty.
						if (accInfo.getSingle_BID().equals(
								detailInfo.getBID())
								&& accInfo.getSingle_AC().equals(
										detailInfo.getAC())) {
							userInfo.addUserDetailInfo(detailInfo);
							accInfo.setSingle_BID("");
							accInfo.setSingle_AC("");
						}
					} else {
						userInfo.addUserDetailInfo(detailInfo);
					}

				} else {
					// A telegram whose lines are all accounts leaves index at lines.length, so
					// parseTPParams receives no lines.
					index = i;
					break;
				}
			}
		}

		// Stored for parseTelegram, which reads it after this method returns to find the parameter
		// lines.
		setTelegramIndex(index);

		return userInfo;
	}

	/**
	 * 解析個別帳號資料
	 * 
	 * @param userInfo
	 * @param line
	 * @return
	 */
	protected UserDetailInfo parseAccountDetail(UserInfo userInfo, String line) {
		// Same layout as the first line: pieces split on "|>" with the tag in the first character.
		// Unlike parseAccountInfo, pieces are not trimmed before the tag test, so a piece with a
		// leading space matches no tag, and values such as F, G, H and K keep their surrounding
		// spaces.
		String[] tmpS = line.split("[|]>");
		UserDetailInfo detailInfo = new UserDetailInfo();

		StringBuffer sb = new StringBuffer();

		String tmpStr;

		for (int i = 0; i < tmpS.length; i++) {
			if (tmpS[i].length() > 0) {
				if (sb.length() > 0) {
					sb.delete(0, sb.length());
				}
				sb.append(tmpS[i]);
				tmpStr = sb.toString();

				if (tmpStr.startsWith("8")) {
					// 帳號類別
					// S:證券交易帳號
					// F:期貨交易帳號
					// E:外匯交易帳號
					// G:期貨海期交易帳號

					detailInfo.setTYPE(tmpStr.substring(1, tmpStr.length())
							.trim());
				} else if (tmpStr.startsWith("9")) {
					// 帳號分公司
					detailInfo.setBID(tmpStr.substring(1, tmpStr.length())
							.trim());
				} else if (tmpStr.startsWith("A")) {
					// 帳號編號
					detailInfo.setAC(tmpStr.substring(1, tmpStr.length()).trim());
				} else if (tmpStr.startsWith("B")) {
					// 是否須使用CA憑證簽章交易
					detailInfo.setNeedCA(tmpStr.substring(1, tmpStr.length())
							.trim().equals("Y") ? true : false);
				} else if (tmpStr.startsWith("D")) {
					// 是否可借券賣出
					detailInfo.setAvailableLoan(tmpStr
							.substring(1, tmpStr.length()).trim()
							.equals("Y") ? true : false);
				} else if (tmpStr.startsWith("E")) {
					detailInfo.setENumber(tmpStr.substring(1, tmpStr.length())
							.trim());
				} else if (tmpStr.startsWith("F")) {
					// 帳號旗標
					detailInfo.setFTemp(tmpStr.substring(1, tmpStr.length()));
				} else if (tmpStr.startsWith("G")) {
					// 帳號對應分公司名稱
					detailInfo
							.setBIDNAME(tmpStr.substring(1, tmpStr.length()));
				} else if (tmpStr.startsWith("H")) {
					// 帳號對應的身分證字號
					detailInfo.setID(tmpStr.substring(1, tmpStr.length()));
				} else if (tmpStr.startsWith("K")) {
					// 帳號對應的姓名
					detailInfo.setUSERNAME(tmpStr.substring(1, tmpStr.length()));
				} else if (tmpStr.startsWith("L")) {
					detailInfo.setTOUCHSTR(tmpStr.substring(1, tmpStr.length()));
				} else if (tmpStr.startsWith("N")) {
					// StockDT訊息
					detailInfo.setStockDT_Msg(tmpStr
							.substring(1, tmpStr.length()));
				} else if (tmpStr.startsWith("P")) {
					// 未帶值時預設為3
					if (tmpStr.length() == 1) {
						detailInfo.setSTKDayTradeFlag("3");
					} else {
						detailInfo.setSTKDayTradeFlag(tmpStr.substring(1,
								tmpStr.length()));
					}
				} else if (tmpStr.startsWith("O")) {
					// 生日
					detailInfo.birthday = tmpStr.substring(1);
				} else if (tmpStr.startsWith("Q")) {
					// Set on the shared ACCInfo for every Q field, then forced back to false when
					// the product is CBS.
					ACCInfo.getInstance().use7003Name = true;
					if (ACCInfo.getInstance().getTPProdID().equals("CBS")) {
						ACCInfo.getInstance().use7003Name = false;
					}
					detailInfo.setDisplayAccName(tmpStr
							.substring(1, tmpStr.length()));
				} else if (tmpStr.startsWith("R")) {
					// 有連線子公司券商代號
					detailInfo.addSubBrokerageConnection(tmpStr.substring(1,
							tmpStr.length()));
				} else if (tmpStr.startsWith("S")) {
					// The singleton ends up with the CSKEY of the last account line that has an S
					// field.
					detailInfo.CSKEY = tmpStr.substring(1, tmpStr.length());
					ACCInfo.getInstance().CSKEY = detailInfo.CSKEY;
				} else if (tmpStr.startsWith("T")) {
					// 憑證申請功能
					detailInfo.isCAApply = tmpStr
							.substring(1, tmpStr.length());
				} else if (tmpStr.startsWith("X")) {
					detailInfo.setSellStockForRepayment(tmpStr
							.substring(1, tmpStr.length()).trim()
							.equals("Y") ? true : false);
				} else if (tmpStr.startsWith("Z")) {
					// The whole piece, tag letter "Z" included, is passed on.
					detailInfo.setHiddenStatus(tmpStr);
				} else if (tmpStr.startsWith("a")) {
					detailInfo.addOrderSubBrokerageConnection(tmpStr.substring(
							1, tmpStr.length()));
				} else if (tmpStr.startsWith("c")) {
					// Compared with the personal ID from the C field of the first line, which is
					// parsed before any account line; when the c value is empty the flag is not
					// set.
					detailInfo.setCaPersonalId(tmpStr.substring(1));
					if (!TextUtils.isEmpty(detailInfo.getCaPersonalId())) {
						detailInfo.setIsUsingCurrentUserCA(userInfo
								.getPersonalID().equals(
										detailInfo.getCaPersonalId()));
					}
				}
			}
		}

		return detailInfo;
	}

	@Override
	public boolean parseTelegram(Context context, TPTelegramData data,
								 String baseTelegram) {
		// Must be stored before parsing, since parseAccountInfo uses it for the FBS MKEY
		// preference.
		this.context = context;

		if (accInfo.getTPProdID().equals("FBS")) {
			// The thread is not joined, so saving runs alongside the parsing below.
			Thread st = new Thread(new SaveContent(baseTelegram));
			st.start();
		}

		String[] lines = baseTelegram.split("\r\n");
		UserInfo userInfo = null;

		userInfo = parseAccountInfo(data, lines);

		// With the W7006 flag, the stored list for this person (key prodID + personal ID + "MAM")
		// is refreshed: each stored user is marked logged out, then logged in if its first account
		// matches any V entry with at least four items, e.g. entry "x,y,001,123456" matches BID
		// "001" and AC "123456". The list is written back only when it loaded and is non-empty.
		if (isw7006) {
			UserInfo[] ui = loadAccountListFromSQLlite(data.prodID
					+ userInfo.getPersonalID() + "MAM", context);

			if (ui != null && ui.length > 0) {
				for (int i = 0; i < ui.length; i++) {
					List<UserDetailInfo> userlist = ui[i].getAllAccountList();
					ui[i].setLoginStatus(false);
					if (userlist != null && VList != null && VList.length > 0) {
						for (int j = 0; j < VList.length; j++) {
							String V[] = VList[j].split(",");
							if (V != null && V.length > 3) {
								String BID = V[2];
								String AC = V[3];
								if (userlist.get(0).getAC().equals(AC)
										&& userlist.get(0).getBID()
										.equals(BID)) {
									ui[i].setLoginStatus(true);
									break;
								}
							}
						}
					}
				}
				TPUtil.saveAccountListToSQLlite(context, data.prodID,
						userInfo.getPersonalID(), ui);
			}
		}

		// 取得帳號資料之後的起始行
		int start = getTelegramIndex();

		// 處理隱藏帳號
		byte[] hiddenItems = DB_Utility.getPreference(context, data.prodID
				+ userInfo.getPersonalID() + "AccountHidden");

		// Old key without the personal ID, read so its value can move to the per-person key.
		byte[] U4_hiddenItems = DB_Utility.getPreference(context,
				data.prodID + "AccountHidden");

		// 當先前沒有儲存隱藏帳號時，將舊的隱藏帳號移植到新的儲存區域上
		if (hiddenItems == null && U4_hiddenItems != null) {
			// The copy happens only when the per-person key is empty, so an existing per-person
			// list is kept, and the old entry is deleted after copying.
			DB_Utility.setPreference(context, data.prodID
					+ userInfo.getPersonalID() + "AccountHidden",
					U4_hiddenItems);
			DB_Utility.deletePreference(context, data.prodID
					+ "AccountHidden");
		}

		// Read again so a value migrated just above is used.
		hiddenItems = DB_Utility.getPreference(context, data.prodID
				+ userInfo.getPersonalID() + "AccountHidden");
		if (hiddenItems != null) {
			// index[0] => 證券帳號隱藏個數
			// index[1] => 期貨帳號隱藏個數
			// index[2] => 海期帳號隱藏個數
			// index[3] => 外匯帳號隱藏個數

			// 設定隱藏帳號數量
			int[] index = { 0, 0, 0, 0 };

			// The stored value is a comma-separated list of TYPE+BID+AC strings, e.g. "S001123456"
			// hides securities account 123456 at branch 001 and adds 1 to index[0]. Types other
			// than S, F, G and E are hidden but not counted.
			String str = IOUtility.readString(hiddenItems);
			String[] hiddenItemsStr = str.split(",");

			List<UserDetailInfo> userlist = userInfo.getAllAccountList();

			for (int i = 0; i < hiddenItemsStr.length; i++) {
				for (int j = 0; j < userlist.size(); j++) {
					UserDetailInfo detail = userlist.get(j);
					if (hiddenItemsStr[i].equals(detail.getTYPE()
							+ detail.getBID() + detail.getAC())) {
						userlist.get(j).setHiddenStatus("Y");

						if (userlist.get(j).getTYPE().equals("S")) {
							// 證券帳號
							index[0]++;
						} else if (userlist.get(j).getTYPE().equals("F")) {
							// 期貨帳號
							index[1]++;
						} else if (userlist.get(j).getTYPE().equals("G")) {
							// 海期帳號
							index[2]++;
						} else if (userlist.get(j).getTYPE().equals("E")) {
							// 外匯帳號
							index[3]++;
						}
					}
				}
			}

		}

		// 排序帳號
		userInfo.initialAccount();

		UserGroup usergroup = UserGroup.getInstance();

		// 帳戶登入:true,基本登入:false
		usergroup.setAccountLoginMode(data.isAccountLogin);

		// 判斷有無個人資料儲存在userInfo裡
		boolean exists = usergroup.getUser(0) != null;
		// Slot 0 empty means no user is stored yet: the new user is added and the lines from the
		// saved index onward are parsed as parameters. Otherwise the existing group is updated and
		// those lines are not parsed.
		if (!exists) {
			usergroup.add(0, userInfo);

			// 產生相關的參數 db, accnumbers, acinfo...
			int numberOfTelegram = lines.length - start;

			// E.g. 10 lines with the account block ending at index 6 gives 4 parameter lines,
			// lines[6] to lines[9].
			String[] telegram = new String[numberOfTelegram];
			for (int i = 0; i < numberOfTelegram; i++) {
				telegram[i] = lines[start];
				start++;
			}
			parseTPParams(context, data, telegram, new AccountsObject(),
					TPParameters.getInstance());
		} else {
			// 會員帳號登入後,儲存密碼
			usergroup.appendUIDAndPWToUserInfo(userInfo,
					!data.isAccountLogin);

			// 更新現有的
			usergroup.update(userInfo, !data.isAccountLogin);
		}
		// Copies funcID into parse_funcID; every path that does not throw returns true.
		data.parse_funcID = data.funcID;

		return true;
	}

	public static final Parcelable.Creator<W7003> CREATOR = new Creator<W7003>() {
		@Override
		public W7003 createFromParcel(Parcel source) {
			W7003 loader = new W7003();
			// Sets the shared static content, not per-instance state, so unparcelling affects
			// every W7003.
			loader.setContent(source.readString());
			return loader;
		}

		@Override
		public W7003[] newArray(int size) {
			return new W7003[size];
		}

	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the static content, so the parcel carries the last saved telegram hex, or null if
		// none was saved.
		dest.writeString(content);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
