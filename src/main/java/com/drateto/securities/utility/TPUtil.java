/*
 * Static helpers shared by trading screens, with no state of their own; most read or write the
 * ACCInfo singleton or the key-value store behind DB_Utility. Time helpers shift the device clock
 * by a host time margin in milliseconds, and number helpers work on decimal strings through
 * BigDecimal. Config loaders parse text rows into ACCInfo or StrategyInfo. setupRAWDATA fills a
 * telegram template by trying fixed names first, then reflective getters on TradeInfo and
 * UserInfo.
 */
package com.drateto.securities.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.drateto.securities.impl.OptionDataAdapterV1;
import com.drateto.securities.impl.OptionDataAdapterV2;
import com.drateto.securities.impl.OptionDataAdapterV3;
import com.drateto.securities.model.OptionDataAdapter;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * 交易共用工具：時間、數值運算、檢查碼、帳號遮罩、設定檔解析與本機資料存取
 */
public class TPUtil {

	// ---- 時間 ----

	/** 手機時間（加上與主機的時間差），格式 yyyyMMddHHmmss */
	public static String getPhoneDateTime(long margin) {
		return getPhoneDateTime(margin, false);
	}

	/** isFMode 時到毫秒：yyyyMMddHHmmssSSS */
	public static String getPhoneDateTime(long margin, boolean isFMode) {
		// The margin is added to the current milliseconds, so a negative margin moves the time
		// back. Locale.US keeps the digits ASCII; example: margin 1500 at a device time of
		// 12:00:00.000 formats the time part as 120001.
		SimpleDateFormat format = new SimpleDateFormat(isFMode ? "yyyyMMddHHmmssSSS" : "yyyyMMddHHmmss", Locale.US);
		return format.format(new Date(System.currentTimeMillis() + margin));
	}

	/** 加上時間差後的日期 yyyyMMdd */
	public static String getDate(long margin) {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + margin));
	}

	/** 加上時間差後的時間 HH:mm:ss */
	public static String getTime(long margin) {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + margin));
	}

	/**
	 * 兩個時間（yyyyMMddHHmmss，至少到日）相差的天數，end 晚於 start 為正
	 */
	public static float getDifferenceDays(String start, String end) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		try {
			// Each value is cut or padded to 14 characters, so an 8-digit date means midnight. A
			// start at midnight and an end 36 hours later give 1.5.
			Date s = format.parse(padRight(start, 14));
			Date e = format.parse(padRight(end, 14));
			return (e.getTime() - s.getTime()) / 86400000f;
		} catch (ParseException | NullPointerException ex) {
			// A null or unparseable value yields 0, the same result as two equal times.
			return 0;
		}
	}

	private static String padRight(String s, int len) {
		// Longer input is cut to len and shorter input is padded with '0'. A null s throws
		// NullPointerException, which getDifferenceDays catches.
		StringBuilder sb = new StringBuilder(s.length() > len ? s.substring(0, len) : s);
		while (sb.length() < len) {
			sb.append('0');
		}
		return sb.toString();
	}

	/**
	 * 檢查主機的 FTIME（首次登入時間）設定：與本機記錄不同時更新記錄
	 */
	public static void checkFTIME(Activity activity, String id) {
		String ftime = ACCInfo.getInstance().getFTIME();
		String key = getSQLiteKey("FTIME", id);
		byte[] saved = loadDataFromSQLlite(activity, key);
		// Decodes with the default charset, matching the getBytes() used when saving.
		String old = saved == null ? "" : new String(saved);
		// A non-empty host value is saved when it differs from the record. With no host value, a
		// saved one is put back into ACCInfo; if both are empty, nothing changes.
		if (!TextUtils.isEmpty(ftime) && !ftime.equals(old)) {
			saveDataToSQLlite(activity, key, ftime.getBytes());
		} else if (TextUtils.isEmpty(ftime) && !TextUtils.isEmpty(old)) {
			ACCInfo.getInstance().setFTIME(old);
		}
	}

	// ---- 字串 ----

	/** null 時傳回 null，否則去除前後空白 */
	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	/** 去除左側所有 c 字元 */
	public static String trimLeft(String s, char c) {
		if (s == null) {
			return "";
		}
		int i = 0;
		while (i < s.length() && s.charAt(i) == c) {
			i++;
		}
		// Example: trimLeft("000123", '0') gives "123", and a string made only of c gives "".
		return s.substring(i);
	}

	/** 截去第一個 \0 之後的內容 */
	public static String trimTerminateString(String s) {
		if (s == null) {
			return "";
		}
		int i = s.indexOf('\0');
		return i == -1 ? s : s.substring(0, i);
	}

	/** 全形空白換成 replacement */
	public static String replaceFullSpace(String s, String replacement) {
		return s == null ? null : s.replace("\u3000", replacement);
	}

	/** 去除小數尾端的 0 與多餘的小數點 */
	public static String removeTailZero(String s) {
		if (s == null || s.indexOf('.') == -1) {
			return s;
		}
		// This runs only when there is a dot, so "1200" keeps its zeros, "1.500" becomes "1.5" and
		// "3.000" becomes "3".
		s = s.replaceAll("0+$", "");
		if (s.endsWith(".")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	public static String mergeString(String[] items, String separator) {
		if (items == null) {
			return "";
		}
		return TextUtils.join(separator, items);
	}

	/** 去除小數點後轉成整數（價格以整數傳送） */
	public static long converLong(String s) {
		if (TextUtils.isEmpty(s)) {
			return 0;
		}
		// Shifts four decimal places right and drops any remainder: "12.345" gives 123450 and
		// "1.23456" gives 12345. Blank input gives 0, and other non-numeric text throws
		// NumberFormatException.
		return new BigDecimal(s.trim()).movePointRight(4).longValue();
	}

	/**
	 * 選擇權商品代碼：週選（月份含 W）時以週別取代代碼最後的 O，例如 TXO + 202401W2 為 TX2
	 */
	public static String replaceOption(String item, String date) {
		if (item == null || date == null || !date.contains("W")) {
			return item;
		}
		// The week is the text after the first W, and only the last 'O' in item is replaced;
		// example: item "ABO" with date "12W3" gives "AB3".
		String week = date.split("W")[1];
		int o = item.lastIndexOf('O');
		if (o == -1) {
			return item;
		}
		return item.substring(0, o) + week + item.substring(o + 1);
	}

	/** 週選（月份含 W）或代碼以 TX 開頭而非 TXO 者為短代碼選擇權 */
	public static boolean isOptionShort(String key) {
		if (key == null || key.length() < 3) {
			return false;
		}
		// True exactly when the third character is a digit: "TX2" is true, "TXO" is false, and
		// keys shorter than three characters are false.
		return Character.isDigit(key.charAt(2));
	}

	/** 權證代號：六碼且前兩碼為數字、第六碼為英文字或以 7、0 開頭的六碼 */
	public static boolean checkWarrantProduct(String id) {
		if (id == null || id.length() != 6) {
			return false;
		}
		char c = id.charAt(0);
		// Accepts any six-character id whose first character is 0 or 7 and whose second is a
		// digit; later characters are not checked.
		return (c == '0' || c == '7') && Character.isDigit(id.charAt(1));
	}

	/** 遮罩身分證字號：保留前 3 碼與後 3 碼 */
	public static String getShowUID(String id) {
		// IDs of six or fewer characters are returned unmasked. Example: "A123456789" becomes
		// "A12****789".
		if (id == null || id.length() <= 6) {
			return id;
		}
		StringBuilder sb = new StringBuilder(id.substring(0, 3));
		for (int i = 3; i < id.length() - 3; i++) {
			sb.append('*');
		}
		return sb.append(id.substring(id.length() - 3)).toString();
	}

	/** 個人資料顯示用：設定隱藏身分證時才遮罩 */
	public static String getShowPersonalUID(String id) {
		// Either of the two ACCInfo hide flags turns masking on.
		if (ACCInfo.getInstance().getHIDE_PERSONAL_ID() || ACCInfo.getInstance().getHIDEID()) {
			return getShowUID(id);
		}
		return id;
	}

	/**
	 * 依 TP 設定的密碼規則（正規表示式）檢查；未設定規則時通過
	 */
	public static boolean checkpw_rule(String pw) {
		String rule = ACCInfo.getInstance().getPW_RULE();
		if (TextUtils.isEmpty(rule)) {
			return true;
		}
		// matches requires the whole password to fit the rule, and a null password fails once a
		// rule is set.
		return pw != null && pw.matches(rule);
	}

	/**
	 * 以使用者資料置換 $FORM 指令中的 [ID]、[BID]、[AC] 欄位
	 */
	public static String ParseFuncStr(String action, UserInfo userInfo) {
		if (action == null || userInfo == null) {
			return action;
		}
		// Each placeholder is replaced everywhere in the string. [BID] and [AC] come from the
		// first account and stay untouched when the list is null or empty.
		String result = action;
		result = result.replace("[ID]", nvl(userInfo.getID()));
		if (userInfo.getAllAccountList() != null && !userInfo.getAllAccountList().isEmpty()) {
			result = result.replace("[BID]", nvl(userInfo.getAllAccountList().get(0).getBID()));
			result = result.replace("[AC]", nvl(userInfo.getAllAccountList().get(0).getAC()));
		}
		return result;
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 檢查碼：帳號 + 身分證字號 + 手機時間的 MD5 前 8 碼（大寫）
	 */
	public static String getchkcode(String account, String id, String phoneDateTime) {
		// The three strings are concatenated without a separator and the first 8 hex digits are
		// upper-cased, so the same strings in the same order always give the same code.
		String md5 = new MD5().getMD5ofStr(account + id + phoneDateTime);
		return md5.substring(0, 8).toUpperCase(Locale.US);
	}

	public static void ShowCheckCodeErrorDialog(Context context) {
		if (context == null) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
				.setMessage(ACCInfo.getMessage("CHKCODE_ERROR"))
				.setPositiveButton(ACCInfo.getMessage("OK"), null)
				.show();
	}

	// ---- 數值 ----

	public static String Math_Add(String a, String b) {
		// Inputs are trimmed and must be plain decimals; null or non-numeric text throws. The sum
		// is exact and trailing fraction zeros are removed, so "1.50" plus "2.50" gives "4".
		return removeTailZero(new BigDecimal(a.trim()).add(new BigDecimal(b.trim())).toPlainString());
	}

	public static String Math_Sub(String a, String b) {
		return removeTailZero(new BigDecimal(a.trim()).subtract(new BigDecimal(b.trim())).toPlainString());
	}

	/** 相減後四捨五入到 scale 位（scale 小於 0 時不處理小數位） */
	public static String Math_Sub(int scale, String a, String b) {
		BigDecimal result = new BigDecimal(a.trim()).subtract(new BigDecimal(b.trim()));
		// Example with scale 1: "2.35" minus "1" is 1.35, which HALF_UP rounds to "1.4".
		return scale < 0 ? result.toPlainString() : result.setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/** 相乘後四捨五入到 scale 位 */
	public static String Math_Mult(int scale, String a, String b) {
		// Example with scale 1: "1.25" times "3" is 3.75, which becomes "3.8".
		return new BigDecimal(a.trim()).multiply(new BigDecimal(b.trim())).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/** 相除到 scale 位（無條件捨去）；除數為 0 時傳回 "0" */
	public static String Math_Div_Zero(int scale, String a, String b) {
		BigDecimal divisor = new BigDecimal(b.trim());
		if (divisor.signum() == 0) {
			return "0";
		}
		// DOWN truncates toward zero, so "7" divided by "3" at scale 2 gives "2.33" and "-7" gives
		// "-2.33".
		return new BigDecimal(a.trim()).divide(divisor, scale, RoundingMode.DOWN).toPlainString();
	}

	/** 轉成數值；格式錯誤時傳回 -1 */
	public static float formatStrFloat(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException | NullPointerException e) {
			// -1 is also a valid parse result, so "-1" cannot be told apart from bad or null
			// input.
			return -1;
		}
	}

	/** 無條件捨去到 scale 位 */
	public static String formatStrFloat_Down(int scale, String s) {
		// Truncates toward zero: "1.999" at scale 2 gives "1.99".
		return new BigDecimal(s.trim()).setScale(scale, RoundingMode.DOWN).toPlainString();
	}

	// ---- 畫面 ----

	public static float getRatioWidth(Context context, int size) {
		// Uses the shorter screen side, so rotation does not change the result; example: a
		// 720-pixel short side with size 10 gives 22.5.
		float width = context.getResources().getDisplayMetrics().widthPixels;
		float height = context.getResources().getDisplayMetrics().heightPixels;
		// 以 320 寬為基準等比放大
		return size * Math.min(width, height) / 320f;
	}

	public static KeyListener getNumberKeyListen() {
		// Accepts digits and the decimal point only, with no sign.
		return DigitsKeyListener.getInstance("0123456789.");
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			hiddenKeyboard(view);
		}
	}

	public static void hiddenKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hiddenKeyboard(TextView view) {
		// The cast selects the View overload; without it this method would call itself.
		hiddenKeyboard((View) view);
	}

	// ---- 網路、檔案 ----

	public static boolean isNetworkAvailable(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 1: 行動網路, 0: 其他（WIFI） */
	public static int getConType() {
		Context context = ACCInfo.getInstance().getActivity();
		if (context == null) {
			return 0;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No active network, any type other than mobile, or no activity in ACCInfo all give 0.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0;
	}

	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 網址最後一段為檔名；沒有時用 defaultName */
	public static String getFileNameFromUrl(String url, String defaultName) {
		if (url != null) {
			String path = Uri.parse(url).getLastPathSegment();
			// A last segment without a dot counts as no file name: "/docs/report.pdf" gives
			// "report.pdf", while "/docs/list" gives defaultName.
			if (!TextUtils.isEmpty(path) && path.contains(".")) {
				return path;
			}
		}
		return defaultName;
	}

	public static void openFile(Context context, File file) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 選擇權檔案所在目錄名稱：產品代碼_OPT */
	public static String getOptFileFolderName() {
		return ACCInfo.getInstance().getTPProdID() + "_OPT";
	}

	/**
	 * 依檔案格式選擇解析器：含 * 註解行為 V2，含「價格:小數位」為 V3，其餘 V1
	 */
	public static OptionDataAdapter createOptionDataAdapter(Context context, String content) {
		String data = content == null ? "" : content;
		// Order matters, because a V2 file that also has colons must be caught by the '*' test
		// first. Null content is treated as empty and goes to V1.
		if (data.startsWith("*") || data.contains("\r\n*")) {
			return new OptionDataAdapterV2(context, data);
		} else if (data.contains(":")) {
			return new OptionDataAdapterV3(context, data);
		}
		return new OptionDataAdapterV1(context, data);
	}

	// ---- 本機資料 ----

	/** 與 DB_Utility 相同的鍵："G:產品-唯一碼-ID-類型" */
	public static String getSQLiteKey(String type, String id) {
		ACCInfo instance = ACCInfo.getInstance();
		// Example: type "FTIME", id "A1", product P and unique U give "G:P-U-A1-FTIME".
		return "G:" + instance.getTPProdID() + "-" + instance.getTPUniqueID() + "-" + id + "-" + type;
	}

	public static void saveDataToSQLlite(Context context, String key, byte[] data) {
		DB_Utility.setPreference(context, key, data);
	}

	public static byte[] loadDataFromSQLlite(Context context, String key) {
		return DB_Utility.getPreference(context, key);
	}

	public static void deleteDataToSQLlite(Context context, String key) {
		DB_Utility.deletePreference(context, key);
	}

	/** 多帳號清單以 產品代碼 + 唯一碼 + "MAM" 為鍵保存 */
	public static void saveAccountListToSQLlite(Context context, String prodID, String unique, UserInfo[] infos) {
		try {
			// A serialization failure is only logged, so nothing is written and the caller is not
			// told.
			saveDataToSQLlite(context, prodID + unique + "MAM", DB_Utility.getBytes(infos));
		} catch (IOException e) {
			Logger.debug("saveAccountListToSQLlite: " + e.getMessage());
		}
	}

	/** 帳號登入模式另存於 "ACC" 鍵 */
	public static void saveAccountListToSQLlite(Context context, String prodID, boolean isAccountLogin, String unique, UserInfo[] infos) {
		// Account-login lists get "ACC" appended to unique, giving the key prodID+unique+"ACCMAM",
		// kept apart from the ID-login list.
		saveAccountListToSQLlite(context, prodID, isAccountLogin ? unique + "ACC" : unique, infos);
	}

	public static UserInfo[] loadAccountListFromSQLlite(Context context, String key) {
		byte[] data = loadDataFromSQLlite(context, key);
		if (data == null || data.length == 0) {
			// Missing, empty, undecodable or wrongly typed data all return null.
			return null;
		}
		try {
			return (UserInfo[]) DB_Utility.getObject(data);
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			return null;
		}
	}

	/** 保存多帳號切換時輸入的帳號與密碼（加密保存） */
	public static void SetLoginIDPW_MAM(Context context, String unique, String id, String pwd, String prodID, boolean isAccountLogin) {
		// Example key: prodID P, unique U and account login give "PUACCMAM_IDPW". Nothing is saved
		// when encryption returns null.
		String key = prodID + unique + (isAccountLogin ? "ACC" : "") + "MAM_IDPW";
		String value = nvl(id) + "\n" + nvl(pwd);
		String cipher = AES.encrypt(context, value);
		if (cipher != null) {
			saveDataToSQLlite(context, key, cipher.getBytes());
		}
	}

	// ---- 設定檔 ----

	/**
	 * 期貨代碼對照（future.txt）：每行「代碼=名稱」
	 */
	public static void setupFOIDTRAN(String content) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		// Splits on CRLF or LF. Lines without '=' or starting with '=' are skipped, and a repeated
		// code keeps its last value. content must be non-null.
		for (String line : content.split("\r\n|\n")) {
			int i = line.indexOf('=');
			if (i > 0) {
				table.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
			}
		}
		ACCInfo.getInstance().setFOIDTRAN(table);
	}

	/** 券商代號表（SECCODE.txt 或 R.raw.securities_code）：每行「代號,名稱」 */
	public static void setSecCode(String[] rows) {
		// The shared table is cleared first, so the new rows fully replace earlier ones. Rows with
		// fewer than two fields are skipped, and extra fields are ignored.
		ACCInfo.SEC_CODE.clear();
		for (String row : rows) {
			String[] item = row.split(",");
			if (item.length >= 2) {
				ACCInfo.SEC_CODE.put(item[0].trim(), item[1].trim());
			}
		}
	}

	/**
	 * 組合策略（strategy.txt）：每行「TYPE,NAME,OTYPE,GTYPE」
	 */
	public static void setupStrategy(String[] rows, StrategyInfo info) {
		for (String row : rows) {
			String[] item = row.split(",", -1);
			// Rows starting with '*' are comments. Limit -1 keeps empty trailing fields, so a row
			// ending in a comma still counts all its items.
			if (item.length < 4 || row.startsWith("*")) {
				continue;
			}
			StrategyDetailInfo detail = new StrategyDetailInfo();
			detail.setTYPE(item[0].trim());
			detail.setNAME(item[1].trim());
			detail.setOTYPE(item[2].trim());
			detail.setGTYPE(item[3].trim());
			info.addStrategy(detail);
		}
	}

	/**
	 * 策略明細（strategyDetail.txt）：每行「NAME,BS1,BS2,BS_REL,DATE1,DATE2,DATE_REL,STPR1,STPR2,STPR_REL,CP1,CP2,CP_REL,QC,DETAIL」
	 */
	public static void setupStrategyDetail(String[] rows, StrategyInfo info) {
		for (String row : rows) {
			String[] item = row.split(",", -1);
			if (item.length < 15 || row.startsWith("*")) {
				continue;
			}
			String name = item[0].trim();
			// One row updates both the single and the double entry of that name when both exist,
			// and a name found in neither is skipped. Unlike the name, the values are stored
			// untrimmed.
			StrategyDetailInfo[] targets = {info.getSingleStraegyDetail(name), info.getDoubleStraegyDetail(name)};
			for (StrategyDetailInfo detail : targets) {
				if (detail == null) {
					continue;
				}
				detail.setBS1(item[1]);
				detail.setBS2(item[2]);
				detail.setBS_REL(item[3]);
				detail.setDATE1(item[4]);
				detail.setDATE2(item[5]);
				detail.setDATE_REL(item[6]);
				detail.setSTPR1(item[7]);
				detail.setSTPR2(item[8]);
				detail.setSTPR_REL(item[9]);
				detail.setCP1(item[10]);
				detail.setCP2(item[11]);
				detail.setCP_REL(item[12]);
				detail.setQC(item[13]);
				detail.setDETAIL(item[14]);
			}
		}
	}

	/**
	 * 填入 RAW 電文樣板的值：表中每個鍵的值是資料來源名稱，換成實際的值。
	 * 來源依序為 TIME（手機時間）、DATE、P1~P5（呼叫端傳入的字串）、TradeInfo 的 getXXX()、UserInfo 的 getXXX()；
	 * 都找不到時保留原值。
	 */
	public static Hashtable<String, String> setupRAWDATA(Context context, Hashtable<String, String> table, TradeInfo tradeInfo,
			UserInfo userInfo, String p1, String p2, String p3, String p4, String p5, long timeMargin) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		if (table == null) {
			return result;
		}
		String[] params = {p1, p2, p3, p4, p5};
		for (Map.Entry<String, String> entry : table.entrySet()) {
			// Each value resolves in order: TIME, DATE, P1 to P5, a getter on tradeInfo, then a
			// getter on userInfo. For example, source "ID" calls getID() when no earlier step
			// matched.
			String source = entry.getValue() == null ? "" : entry.getValue().trim();
			String value = null;
			if (source.equals("TIME")) {
				value = getPhoneDateTime(timeMargin);
			} else if (source.equals("DATE")) {
				value = getDate(timeMargin);
			} else if (source.length() == 2 && source.charAt(0) == 'P' && source.charAt(1) >= '1' && source.charAt(1) <= '5') {
				// The digit '1' to '5' maps to index 0 to 4, and a null parameter falls through to
				// the getters.
				value = params[source.charAt(1) - '1'];
			}
			if (value == null) {
				value = callGetter(tradeInfo, source);
			}
			if (value == null) {
				value = callGetter(userInfo, source);
			}
			// An unresolved source stays as literal text, so "ABC" with no getABC stays "ABC". The
			// value put is never null, which Hashtable requires.
			result.put(entry.getKey(), value == null ? source : value);
		}
		return result;
	}

	public static Hashtable<String, String> setupRAWDATA(Context context, Hashtable<String, String> table, TradeInfo tradeInfo,
			UserInfo userInfo, String p1, String p2, String p3, String p4, String p5, String timeMargin) {
		// An unparsable or null margin string falls back to 0, which means the plain device clock.
		long margin = 0;
		try {
			margin = Long.parseLong(timeMargin);
		} catch (NumberFormatException | NullPointerException e) {
		}
		return setupRAWDATA(context, table, tradeInfo, userInfo, p1, p2, p3, p4, p5, margin);
	}

	private static String callGetter(Object target, String name) {
		if (target == null || TextUtils.isEmpty(name)) {
			return null;
		}
		try {
			// Only public no-argument methods are found. Any reflection failure returns null so
			// the next source is tried, while a getter that returns null gives "" and ends the
			// search.
			Method m = target.getClass().getMethod("get" + name);
			Object value = m.invoke(target);
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
