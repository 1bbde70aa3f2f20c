/*
 * Holds the shared helpers for the trading screens. They build the order menu from account
 * settings and product flags, send the user to order and account-detail screens through IFunction
 * bundles, and check or request a certificate before trading. They also convert futures and option
 * contract codes between letter codes and yyyyMM or yyyyMMWn dates, using the phone's system year.
 * Prices are stepped by tick size, and decimal strings are formatted with BigDecimal. Static state
 * is shared by every caller: the singleton, the order-menu dialog, the last click time and the two
 * confirm backgrounds. Instance methods need getInstance() first, and clear() drops the instance
 * and the per-instance state it holds.
 */
package com.drateto.trade.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Mixes static helpers with instance methods reached through getInstance(); the instance carries
 * mParam and the CA password flag.
 */
public class TradeUtility {
	/**
	 * Lazily created by getInstance() and reset to null by clear().
	 */
	private static TradeUtility instance;
	/**
	 * Static so the item-click listener built in doOrder can dismiss the same dialog it belongs
	 * to; each doOrder call replaces it.
	 */
	private static DratetoDialog dialog;
	/**
	 * Stored by setdoExtraActionInterface; changeAccountsDetail uses the extraAction argument it
	 * is given rather than this field.
	 */
	private ExtraActionInterface extraActionInterface;
	/**
	 * Time of the last accepted click, shared by every caller of isFastDoubleClick.
	 */
	private static long lastClickTime;
	/**
	 * Rebuilt on each changeAccountsDetail call; the send callback works on a local copy of it.
	 */
	private AccountsDetail.Parameter mParam;
	/**
	 * Only stored and returned by setCheckCAPW and isCheckCAPW.
	 */
	private boolean isCheckCAPW = false;

	/**
	 * Semicolon-separated suffix lists in the form containIdCode takes as productKeyCode; OSF_CODE
	 * is what isOverseasFuturesProduct checks item codes against.
	 */
	public static String OSF_CODE = ".IF;.IO";
	public static String HK_CODE = ".HK";
	public static String CHINA_CODE = ".SH;.SZ";
	public static String USA_CODE = ".US";

	/**
	 * Values returned by the confirm-background getters; the matching setters can replace them at
	 * run time for all callers.
	 */
	private static int bgConfirmBuy = -72989;
	private static int bgConfirmSell = -1835054;

	/**
	 * Direction argument for getNextTickPrice.
	 */
	public enum PriceChangeType {
		increase, decrease
	}

	/**
	 * Private so the only instance is the one made by getInstance().
	 */
	private TradeUtility() {
		
	}
	
	/**
	 * Adds entries to the caller's list and returns that same list, or a new list when null is
	 * passed, so obtainAndSetupOrderMenu can call it even when no order entries were built.
	 */
	public static ArrayList<String> appendNonOrderMenu(Context context, ArrayList<String> list) {
		ArrayList<String> result = (list == null) ? new ArrayList<String>() : list;
		// The voice and sales entries are added only when the account config enables them; their
		// labels must stay equal to what doOrder compares against.
		if(ACCInfo.getInstance().getORDER_VOICE()) {
			result.add(CommonUtility.getMessageProperties(context).getProperty("ORDER_VOICE", "語音下單"));
		}
		if(ACCInfo.getInstance().getSALE_TEL_ORDER()) {
			result.add(CommonUtility.getMessageProperties(context).getProperty("ORDER_SALES", "營業員電話下單"));
		}
		
		return result;
	}
	
	/**
	 * Adds the first column of each account function row under "TLIST", and of each row under
	 * "TILIST" unless the product is the telecom version; nothing is added when there is no
	 * accounts object.
	 */
	public static ArrayList<String> appendTLISTMenu(Context context, ArrayList<String> list) {
		ArrayList<String> result = (list == null) ? new ArrayList<String>() : list;
		AccountsObject aco = UserGroup.getInstance().getACO();
		if (aco != null) {
			String[][] tmp = aco.getAccountsFuncList("TLIST");
			if (tmp != null) {
				for (int i = 0; i < tmp.length; i++) {
					result.add(tmp[i][0]);
				}
			}
			
            String[][] tempTI = aco.getAccountsFuncList("TILIST");
            if(tempTI != null && CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
                for (int i = 0; i < tempTI.length; i++) {
                    result.add(tempTI[i][0]);
                }
            }
		}
		
		return result;
	}
	
	/**
	 * Returns whether a certificate for this account's ID is already stored. When there is none,
	 * it also starts a request, either through TPLoginCallback or through dialogs. The return
	 * value is decided before any dialog is answered, so a caller seeing false must not expect the
	 * certificate to exist afterwards.
	 */
	public static boolean checkAndRequestCA(final Context context, final UserInfo account, final TPLibAdapter adapter) {
		ACCInfo config = ACCInfo.getInstance();
		boolean hasCA = CertificateUtility.checkCertSerialExit(context, config.getTPProdID() , account.getID());
		if (!hasCA) {
			String redirectCA = null;
			// REDIRECT_CAAPPLY is read as a string array and only its first element is checked; a
			// value of "Y" switches to the login-callback status check instead of the dialogs.
			if(true == adapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")){
				redirectCA = ((String[]) adapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
			}
			if(redirectCA != null && redirectCA.equals("Y")) {
				TPLoginInfo loginInfo = new TPLoginInfo();
				// The serial is built the same way as in createAccountVariable and
				// changeAccountsDetail: "G:", the TP product ID, then the short serial.
				loginInfo.SN = "G:" + config.getTPProdID() +  CommonInfo.getSimpleSN();
				loginInfo.TimeMargin = CommonUtility.getMargin();
				loginInfo.PhoneModel = PhoneInfo.model;
				loginInfo.PhoneIMEI = PhoneInfo.imei;
				TPLoginCallback callBack = new TPLoginCallback(adapter.TLHelper , loginInfo, adapter.fingerTouchHelper);
				callBack.checkCAStatus();
			}
			else {
				// Final copies so the nested listeners can reach the context, adapter and account.
				final Context fa = context;
				final TPLibAdapter tp = adapter;
				final UserInfo account1 = account;
				DialogUtility.showOneButtonAlertDialog(context, -999,
						ACCInfo.getMessage("MSG_NOTIFICATION"),
						ACCInfo.getMessage("CA_NOT_EXIT"), 
						ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
												int arg1) {
								// The second dialog and the download appear only when automatic
								// certificate retrieval is enabled; otherwise the first OK just
								// closes the notice.
								if (ACCInfo.getInstance().isAutoGetCA()) {
									DialogUtility.showOneButtonAlertDialog(fa, -999,
											"下載行動憑證訊息", ACCInfo.getMessage("CA_DL_FORWARD_W"), ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Passes the account's ID and password with the TP
													// product ID to start the certificate download.
													tp.TLHelper.getCA(account1.getID(), account1.getPWD(), config.getTPProdID());
												}
											}, true).show();
								}
							}
						}, true).show();

			}
		}
		
		return hasCA;
	}
	
	/**
	 * The next getInstance() call builds a fresh instance, so mParam and the CA password flag
	 * start over.
	 */
	public static void clear() {
		instance = null;
	}
	
	/**
	 * Splits productKeyCode on ";" and itemCode on ","; returns true as soon as any item part
	 * contains any key as a substring. Example: itemCode "TXF.IF,2330.TW" with OSF_CODE ".IF;.IO"
	 * gives true at the first pair. A null or blank itemCode gives false before splitting.
	 */
	public static boolean containIdCode(String itemCode, String productKeyCode) {
		if (itemCode == null || itemCode.trim().equals(""))
			return false;
		String[] productKeyCodes = productKeyCode.split(";");
		String[] itemCodes = itemCode.split(",");

		for (String p : productKeyCodes) {
			for (String c : itemCodes) {
				// contains, not endsWith: a key anywhere in an item part counts as a match.
				if (c.contains(p))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Fills the account variable with the product IDs, unique ID and trade flag, then the serial,
	 * IMEI, user agent and time margin that the trading server requests carry.
	 */
	public static AccountVariable createAccountVariable() {
		AccountVariable variable = new AccountVariable(CommonInfo.prodID,
				ACCInfo.getInstance().getTPProdID(),
				CommonInfo.uniqueID,
				CommonInfo.isTrade);
        variable.sn = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
        variable.imei = PhoneInfo.imei;
        variable.os = CommonInfo.getUserAgent();
        variable.margin = CommonInfo.margin;
		
		return variable;
	}
	
	/**
	 * Shows the order menu from getOrderMenu. A click is matched against the labels by text, so
	 * the lookups here must use the same property keys and defaults as appendNonOrderMenu. The
	 * voice entry dials the saved "OrderTel" number only on a phone-capable device. The sales
	 * entry dials "SaleTel" without that check. Any other entry just closes the dialog.
	 */
	public static void doOrder(final Activity activity) {
		String title = CommonUtility.getMessageProperties(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");
		final String[] menu = getOrderMenu(activity);
		
		dialog = DialogUtility.showMenuAlertDialog(activity, menu, title, true, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (menu[position].equals(CommonUtility.getMessageProperties(activity).getProperty("ORDER_VOICE", "語音下單"))) {
					String telNo = DBUtility.loadData(activity, "OrderTel");
					// A missing or empty saved number shows an error dialog instead of dialing.
					if (telNo == null || telNo.equals("")) {
						showErrorMessage(activity, CommonUtility.getMessageProperties(activity).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
					} else if (!PhoneUtility.isPhone(activity)) {
						ToastUtility.showMessage(activity, CommonUtility.getMessageProperties(activity).getProperty("NO_TEL_MSG", "您目前的裝置無法使用此功能。"));
					} else {
						PhoneUtility.dialPhone(activity, telNo);

					}
				} else if (menu[position].equals(CommonUtility.getMessageProperties(activity).getProperty("ORDER_SALES", "營業員電話下單"))) {
					String saleTelNo = DBUtility.loadData(activity, "SaleTel");
					if (saleTelNo == null || saleTelNo.equals("")) {
						showErrorMessage(activity, CommonUtility.getMessageProperties(activity).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
					} else {
						PhoneUtility.dialPhone(activity, saleTelNo);
					}
				}

				// Runs for every entry, including ones not handled above, so the menu always
				// closes after a click.
				dialog.dismiss();
			}

		});
		dialog.show();
	}
	
	/**
	 * 轉至期權下單畫面
	 * 
	 * @param activity
	 *            需實作IFunction
	 * @param functionEvent
	 *            下單畫面事件
	 * @param index
	 *            帳號類別
	 * @return 無帳號時回傳-1，顯示風險預告書時回傳0，轉頁時回傳1
	 */
	public static int forwardFOOrder(final Activity activity, String functionEvent, int index) {
		// The index picks an account category from UserGroup; no accounts means the notice below
		// and -1, without touching the risk statement.
		String[] accountList = UserGroup.getInstance().getUserAccount(index);
		if (accountList == null || accountList.length == 0) {
			// The alert is posted through runOnUiThread, so this method can be called from a
			// thread other than the UI thread.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String alertMsg = null;
					// 取得訊息MSG檔內之property
					ACCInfo.getInstance();
					alertMsg = ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE");
					new AlertDialog.Builder(activity)
							.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
							.setMessage(alertMsg)
							.setPositiveButton(ACCInfo.getMessage("OK"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface d,
												int which) {
											d.dismiss();
										}
									})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface d) {
									d.dismiss();
								}
							}).show();
				}
			});

			return -1;
		}

		// 是否顯示風險預告書
		boolean showRiskStatement = showRiskNoticeStatement(activity);
		// The activity must implement IFunction; the cast fails otherwise.
		if (!showRiskStatement) {
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", functionEvent);
			bundle.putBundle("Config", new Bundle());
			((IFunction)activity).doFunctionEvent(bundle);
			
			return 1;
		}
		
		return 0;
	}
	
	/**
	 * Returns an empty string unless CERT64 is enabled and the stored certificate type is "TWCA".
	 * For "TWCA" it sets MD5 mode 0, marks the account TWCA and loads the stored certificate. For
	 * any other type it sets MD5 mode 2, marks the account FSCA, sets ACCInfo's type to "F" and
	 * returns empty. Any exception, such as a null stored type, is swallowed and the empty result
	 * is returned.
	 */
	public static String getCERT64(final Activity activity, final UserInfo account) {
        
        String result = "";
        if (TPParameters.getInstance().isCERT64())
        {
            
            String technology = DB_Utility.getCATYPE(activity, ACCInfo.getInstance().getTPUniqueID(), account.getID());
            try {
                if (technology.equals("TWCA")) {
                    TPParameters.getInstance().setMD5(0);
                    account.setCATYPE("TWCA");
                    result = DB_Utility.GetCERT(activity, ACCInfo.getInstance().getTPUniqueID(), account.getID());
                }
                else {
                    TPParameters.getInstance().setMD5(2);
                    account.setCATYPE("FSCA");
                    
                    ACCInfo.getInstance().setCATYPE("F");
                }
            } catch (Exception e) {
            }
        }
        
        return result;
    }
	
	/**
	 * Getters and setters for the two confirm backgrounds share static fields, so a change affects
	 * every screen.
	 */
	public static int getConfirmBuyBackground() {
		return bgConfirmBuy;
	}

	public static int getConfirmSellBackground() {
		return bgConfirmSell;
	}
	
	/**
	 * Returns the menu only when the context implements ITradeDrateto and supplies a non-empty
	 * list; otherwise null, which getOrderMenu treats as "build the standard menu".
	 */
	public static String[] getCustomOrderMenu(Context context) {
		String[] results = null;
		
		// 客製下單選單
		if (context instanceof ITradeDrateto) {
			List<String> menus = ((ITradeDrateto) context).getOrderDialogMenu();
			if (menus != null && !menus.isEmpty())
				results = menus.toArray(new String[0]);
		}
		
		return results;
	}
	
	/**
	 * 調降有效價
	 * @param currentPrice  目前有效價
	 * @param stkD 商品
	 * @return 調降後有效價
	 */
	private static String getDecreasePrice(String currentPrice, STKItem stkD) {
		// Without tick info for this item and price, the price is returned unchanged.
		TickInfo tickInfo = TickInfoUtil.getInstance().getTickInfo(stkD.code, stkD.marketType, stkD.type, currentPrice);
        if (tickInfo == null)
            return currentPrice;
        
        // A price off the tick grid is snapped down to the grid; a price on the grid moves one
        // full tick down. Example with tick 0.05: "10.23" has remainder 0.03, giving 10.2; "10.25"
        // has remainder 0, giving 10.2.
        String reminder = getReminder(currentPrice, tickInfo);
        BigDecimal currentDec = new BigDecimal(currentPrice);
        
        // The regex accepts both "0" and zero forms with decimals such as "0.00", so a zero
        // remainder is detected whatever scale it comes back with.
        if (!reminder.matches("^[0]+(\\.[0]+)?$"))
            return currentDec.subtract(new BigDecimal(reminder)).stripTrailingZeros().toPlainString();
        else
            return currentDec.subtract(new BigDecimal(tickInfo.tick)).stripTrailingZeros().toPlainString().toString();
	}
	
	/**
	 * Maps "01".."12" to the futures month letters; any string not matched, including "12", falls
	 * through to "Z".
	 */
	public static String getFuturesMonthCode(String month) {
		if (month.equals("01"))
			return "F";
		else if (month.equals("02"))
			return "G";
		else if (month.equals("03"))
			return "H";
		else if (month.equals("04"))
			return "J";
		else if (month.equals("05"))
			return "K";
		else if (month.equals("06"))
			return "M";
		else if (month.equals("07"))
			return "N";
		else if (month.equals("08"))
			return "Q";
		else if (month.equals("09"))
			return "U";
		else if (month.equals("10"))
			return "V";
		else if (month.equals("11"))
			return "X";
		else
			return "Z";
	}
	
	/**
	 * Keeps only the last character of the year, e.g. "2025" gives "5"; an empty string throws.
	 */
	public static String getFuturesYearCode(String year) {
		return year.substring(year.length() - 1);
	}
	
	/**
	 * Snaps an off-grid price down to the tick grid, then adds one tick. Example with tick 0.05:
	 * "10.23" becomes 10.20 then 10.25, and "10.25" becomes 10.3. Without tick info the price is
	 * returned as given.
	 */
	private static String getIncreasePrice(String currentPrice, STKItem stkD) {
		TickInfo tickInfo = TickInfoUtil.getInstance().getTickInfo(stkD.code, stkD.marketType, stkD.type, currentPrice);
		if(tickInfo == null)
			return currentPrice;
		
		String reminder = getReminder(currentPrice, tickInfo);
		BigDecimal currentDec = new BigDecimal(currentPrice);
		
		if (!reminder.matches("^[0]+(\\.[0]+)?$"))
		    currentDec = currentDec.subtract(new BigDecimal(reminder)).stripTrailingZeros();
		
		return currentDec.add(new BigDecimal(tickInfo.tick)).stripTrailingZeros().toPlainString().toString();
	}
	
	/**
	 * get TradeUtility Object
	 * @return
	 */
	public static synchronized TradeUtility getInstance() {
		// Synchronized so two threads cannot each create their own instance.
		if (instance == null)
			instance = new TradeUtility();

		return instance;
	}

	/**
	 * 調整有效價
	 * @param currentPrice  目前有效價
	 * @param stkD 商品
	 * @param type 調整方向
	 * @return 調整後有效價
	 */
	public static String getNextTickPrice(String currentPrice, STKItem stkD, PriceChangeType type) {
		// An empty price or a null item returns the input unchanged without looking up tick info.
		String nextPrice = currentPrice;
		if (!TextUtils.isEmpty(nextPrice) && stkD != null) {
			switch (type) {
			case increase:
				nextPrice = getIncreasePrice(currentPrice, stkD);
				break;
			case decrease:
				nextPrice = getDecreasePrice(currentPrice, stkD);
				break;
			default:
				break;
			}
		}
		return nextPrice;
	}
	
	/**
	 * Returns "0" when no fraction is shown for this marketType. Otherwise marketType is also the
	 * multiplier for the decimal part. Example: "12.25" with a multiplier of 32 takes "0.25",
	 * multiplies to 8, cuts a zero-only decimal part, then drops trailing zeros.
	 */
	public static final String getNumerator(String s_TDAMT, String marketType){
		boolean isShowFraction = isShowFractionNumber(marketType);
		if(!isShowFraction)
			return "0";
		
		String fraction = null;
		String s_price = s_TDAMT;
		String s_numerator = "0";
		
		// Without a dot the fraction is "0", so whole prices give a numerator of zero.
		int point = s_price.indexOf(".");
		if(point > -1)
			fraction = "0." + s_price.substring(point+1);
		else
			fraction = s_numerator;

		fraction = MathUtility.mul(fraction, marketType);
		// Turns a whole-number product written with zero decimals, such as "8.00", into "8" before
		// trimTailZero runs.
		if (fraction.matches("^\\d+\\.[0]+$")) {
		    fraction = fraction.substring(0, fraction.indexOf("."));
		}
		s_numerator = trimTailZero(fraction);
		
		return s_numerator;
	}

	/**
	 * The stock entry is always first. The others are added in a fixed order from ACCInfo flags
	 * and the trade codes in TPParameters, each using its own message key. Codes "03" and "04" add
	 * FO_ORDER_FUTURE and FO_ORDER_OPTION. Any of "09", "11", "12" or "13" adds GO_ORDER, and "10"
	 * adds the overseas futures entry; both of these are skipped on the telecom version.
	 */
	public static ArrayList<String> getOfficialOrderMenu(Context context){
		ArrayList<String> list = new ArrayList<String>();
		Set<String> tradeList = TPParameters.getInstance().getTradeList();
		
		list.add(CommonUtility.getMessageProperties(context).getProperty("SO_ORDER", "證券下單"));
		if(ACCInfo.getInstance().isOpenOddLotTrading()){
		    list.add(CommonUtility.getMessageProperties(context).getProperty("ODDLOT_Order", "零股下單"));
		}
		if(tradeList.contains("03")){
		    list.add(CommonUtility.getMessageProperties(context).getProperty("FO_ORDER_FUTURE", "期貨下單"));
		}
		if(tradeList.contains("04")){
		    list.add(CommonUtility.getMessageProperties(context).getProperty("FO_ORDER_OPTION", "選擇權下單"));
		}
		if(ACCInfo.getInstance().isFO_TOUCH()){
		    list.add(CommonUtility.getMessageProperties(context).getProperty("FO_ORDER_TOUCH", "期權條件下單"));
		}
		if(ACCInfo.getInstance().getFO_STOP()){
		    list.add(CommonUtility.getMessageProperties(context).getProperty("FO_ORDER_STOP", "期權停損下單"));
		}
		if((tradeList.contains("09") || tradeList.contains("11") || tradeList.contains("12") ||tradeList.contains("13")) && CommonInfo.productType != CommonInfo.VERSION_TELECOM){
		    list.add(CommonUtility.getMessageProperties(context).getProperty("GO_ORDER", "複委託下單"));
		}
		if(CommonInfo.productType != CommonInfo.VERSION_TELECOM && tradeList.contains("10")){
			list.add(CommonUtility.getMessageProperties(context).getProperty("OVERSEAS_FUTURES_NAME") + "下單");
			// The overseas option entry also needs the order screen V2 flag and "MENU_I204" inside
			// the configured MENU_Code string.
			boolean hasOptionMenu = CommonUtility.getConfigProperties(context).getProperty("MENU_Code").contains("MENU_I204");
			if(CommonInfo.isUsingOrderScreenV2 && hasOptionMenu){
				list.add(CommonUtility.getMessageProperties(context).getProperty("OVERSEAS_OPTION_NAME") + "下單");
			}
		}

		return list;
	}
	
	/**
	 * Maps "01".."12" to "A".."L" for buy and "M".."X" for sell; an unmatched string falls through
	 * to "L" or "X". revOptionDate and transOptionCode2Date read these letters back.
	 */
	public static String getOptionDate(String s, boolean isBuy){
		if(isBuy){
			if ( s.equals("01") )
				return "A";
			else if ( s.equals("02") )
				return "B";
			else if ( s.equals("03") )
				return "C";
			else if ( s.equals("04") )
				return "D";
			else if ( s.equals("05") )
				return "E";
			else if ( s.equals("06") )
				return "F";
			else if ( s.equals("07") )
				return "G";
			else if ( s.equals("08") )
				return "H";
			else if ( s.equals("09") )
				return "I";
			else if ( s.equals("10") )
				return "J";
			else if ( s.equals("11") )
				return "K";
			else
				return "L";
		}else{
			if ( s.equals("01") )
				return "M";
			else if ( s.equals("02") )
				return "N";
			else if ( s.equals("03") )
				return "O";
			else if ( s.equals("04") )
				return "P";
			else if ( s.equals("05") )
				return "Q";
			else if ( s.equals("06") )
				return "R";
			else if ( s.equals("07") )
				return "S";
			else if ( s.equals("08") )
				return "T";
			else if ( s.equals("09") )
				return "U";
			else if ( s.equals("10") )
				return "V";
			else if ( s.equals("11") )
				return "W";
			else 
				return "X";
		}
	}
	
	/**
	 * A custom menu from the context takes precedence; the standard menu is built only when none
	 * is given.
	 */
	public static String[] getOrderMenu(Context context) {
		String[] results = getCustomOrderMenu(context);
		
		if (results == null || results.length == 0)
			results = obtainAndSetupOrderMenu(context);
		
		return results;
	}
	
	/**
	 * Reads the letter three characters before the first dot as the month code and the two
	 * characters just before the dot as the year code. Example: "ABCZ24.IF" gives "Z" → "12" and
	 * "24" → getEOYear → "2024", so the result is "202412". A code with no dot, or fewer than
	 * three characters before it, throws.
	 */
	public static String getOsfDateString(String ID_CODE)
    {
		int point = ID_CODE.indexOf(".");
        String month = ID_CODE.substring(point-2, point);
        String date = ID_CODE.substring(point-3, point-2);
        date = TradeUtility.getInstance().getFutureDate(date);

        String year = null;
        // The year characters are checked for "FF"; if present, the current system year is used
        // instead.
        if(month.contains("FF"))
            year = PhoneUtility.getSystemDate("yyyy");
        else
            year = TradeUtility.getInstance().getEOYear(month);
        
        return String.valueOf(year)+date;
    }
	
	/**
     * get rawdata format string
     * @param context
     * @param category
     * @param account
     * @param info
     * @return
     */
    public static String getRawDataString(Context context, String category, UserInfo account, TradeInfo info) throws Exception {
    	String result = "";
    	
    	// The category picks the raw-data formatter; it gets the trade info, account and the
    	// product, serial, user agent, IMEI and margin values.
    	result = RawDataHelper.getInstance().findRawData(category).format(context, info , account , ACCInfo.getInstance().getTPProdID(), CommonInfo.getProdId() , CommonInfo.getSN() ,CommonInfo.getUserAgent(), PhoneInfo.imei, CommonUtility.getMargin());
		
    	return result;
    }

	/**
	 * Returns price modulo tick as a plain string, e.g. "10.23" with tick "0.05" gives "0.03".
	 */
	private static String getReminder(String price, TickInfo tickInfo) {
		BigDecimal mathTick = new BigDecimal(tickInfo.tick);
		BigDecimal currentDec = new BigDecimal(price);
		return currentDec.remainder(mathTick).stripTrailingZeros().toPlainString();
	}
	
	/**
	 * Loads the default preference file, because a null name makes the overload call
	 * loadPreference() with no arguments.
	 */
	public static SharePreferenceManager getSharedPreferences(Context context) {
		return getSharedPreferences(context, null, Context.MODE_PRIVATE);
	}

	/**
	 * Returns false for a null item or market type. Types "01" and "02" are true unless the up
	 * price is at least 9990 or the down price is at most 0.01. Type "06" is false, "03" and "04"
	 * are true, and any other type is false. For "01" and "02" both prices must parse as numbers.
	 */
	public static boolean hasLimitUpDown(STKItem stkD){
		boolean hasFlag = false;
		if (stkD == null || stkD.marketType == null)
			return hasFlag;

        final String P0 = stkD.upPrice;
        final String P1 = stkD.downPrice;

        if(stkD.marketType.equals("01") || stkD.marketType.equals("02")) {
            if(Float.parseFloat(P0) >= 9990 || Float.parseFloat(P1) <= 0.01) {
            	hasFlag = false;
            } else {
            	hasFlag = true;
            }	
        } else if(stkD.marketType.equals("06")){
            hasFlag = false;
        } else if(stkD.marketType.equals("03")  || stkD.marketType.equals("04")){
            hasFlag = true;
        }
        
        return hasFlag;
	}

	/**
	 * True only for market type "10" when account list 3 has at least one account; stkD must not
	 * be null.
	 */
	public static boolean hasOverseasFuturesAccount(STKItem stkD) {
		boolean hasOverseasFuturesAccount = false;

		if(stkD.marketType.equals("10")
				&& UserGroup.getInstance().getTotalAccountList(3).size() > 0) {
			hasOverseasFuturesAccount=true;
		}
		return hasOverseasFuturesAccount;
	}

	/**
	 * True only when the market type is "01", "02" or "06" and account list 0 is non-empty.
	 */
	public static boolean hasStockAccount(STKItem stkD) {
		boolean hasSTOCK = false;// 台股標的
		boolean isSTOCK = false;
		if(stkD.marketType.equals("01") || stkD.marketType.equals("02") || stkD.marketType.equals("06") ) {
			hasSTOCK = true;
		}
		if(UserGroup.getInstance().getTotalAccountList(0).size() > 0) {
			isSTOCK = true;
		}
		return (hasSTOCK && isSTOCK) ;
	}

	/**
	 * True only for market type "03" with at least one account in list 1.
	 */
	public static boolean hasTWFuturesAccount(STKItem stkD) {
		boolean hasTWFUTURES = false;
		if(stkD.marketType.equals("03") && UserGroup.getInstance().getTotalAccountList(1).size() > 0){
			hasTWFUTURES=true;
		}
		return hasTWFUTURES;
	}
	
	/**
	 * A click within the configured interval after the last accepted click returns true and does
	 * not move lastClickTime. The window is therefore measured from the last accepted click.
	 * Example with 500 ms: clicks at 1000, 1300 and 1600 give false, true, false. A difference of
	 * 0 ms counts as a new click.
	 */
	public static boolean isFastDoubleClick() {
		int spaceTime = ACCInfo.getInstance().getPreventFastClickInterval();
    	long currentTime = System.currentTimeMillis();
    	long timeD = currentTime - lastClickTime;
    	if (0 < timeD && timeD < spaceTime) {
    		return true;
    	}
    	lastClickTime = currentTime;
    	return false;
	}
	
	/**
	 * A null item gives false; otherwise the item code is matched against OSF_CODE.
	 */
	public static boolean isOverseasFuturesProduct(STKItem stkD) {
	    boolean itemCodeOverseasFutures = false;
		if(stkD == null ) {
		} else if (containIdCode(stkD.itemCode, TradeUtility.OSF_CODE)) {
			itemCodeOverseasFutures = true;
		}
	    
		return itemCodeOverseasFutures;
	}
	/**取得小數點是否要顯示分子*/
	public static boolean isShowFractionNumber(String s_TDAMT){
		return CommonUtility.isShowFractionNumber(s_TDAMT);
	}
	
	/**
	 * Returns the whole asset as bytes, or null. A null context or resources is caught as
	 * NullPointerException. A failed open leaves the stream null, so the read below fails and also
	 * returns null.
	 */
	public static byte[] loadFileByAssets(Context context , String fileName) {
        InputStream aka;
        
        try {
            aka = context.getResources().getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            aka = null;
        } catch (NullPointerException ex) {
            return null;
        }
        
        BufferedInputStream akas;
        byte[] data;
        try {
            akas = new BufferedInputStream(aka);
            // The buffer is sized from available() and filled by a single read.
            data = new byte[akas.available()];
            akas.read(data);
            akas.close();
        }
        catch (IOException e) {
            return null;
            
        }
        catch (NullPointerException ex) {
            return null;
            
        }
        return data;
    }
	/**
	 * 載入策略檔
	 * @param activity
	 */
	public static  void loadTacticsFile(final Activity activity) {
		// 策略檔支援「prodID_strategy.txt」及「strategy.txt」，
		// 前者不存在時則使用後者。
        String strategy = null;
        String strat_detail = null;
        String fileName;
        // Both the strategy and strategy-detail file names are prefixed with the TP product ID.
        String driverName = ACCInfo.getInstance().getTPProdID();
        
        fileName = driverName + "_strategy.txt";
        byte[] tacticFile = loadFileByAssets(activity, fileName);    
        if(tacticFile == null) {
            fileName = "strategy.txt";
            tacticFile = loadFileByAssets(activity, fileName);
        }
        
        // The strategy info is cleared even when neither strategy file exists, so stale strategies
        // do not survive a reload.
        StrategyInfo.clear();
        
        if(tacticFile != null) {
            strategy = CommonUtility.readString(tacticFile);
            
            // Lines are split on "\r\n" only; a file using bare "\n" line endings arrives as one
            // line.
            String[] tacticList = strategy.split("\r\n");
            StrategyInfo.clear();
            TPUtil.setupStrategy(tacticList,StrategyInfo.getInstance()); 
        }
        
        fileName = driverName + "_strat_detail.txt";
        // Detail files go through CommonUtility.loadFile rather than the asset loader. They are
        // loaded even when no strategy file was found.
        tacticFile = CommonUtility.loadFile(activity, fileName);
        if(tacticFile == null) {
            fileName = "strat_detail.txt";
            tacticFile = CommonUtility.loadFile(activity, fileName);
        }

        if(tacticFile != null) {
            strat_detail = CommonUtility.readString(tacticFile);
            String st_data[] = strat_detail.split("\r\n");
            TPUtil.setupStrategyDetail(st_data,StrategyInfo.getInstance());
        } 
    }

	/**
	 * Official order entries and TLIST entries are built only when trading is allowed. The voice
	 * and sales entries are then appended in every case.
	 */
	public static String[] obtainAndSetupOrderMenu(Context context) {
		ArrayList<String> list = null;
		boolean isTelecom = (CommonInfo.productType == CommonInfo.VERSION_TELECOM
            && !CommonInfo.isLoginInTelecom);
		// Because isTelecom already excludes a logged-in telecom user, this reduces to isTrade and
		// not isTelecom. Example: on the telecom version before login, only the non-order entries
		// appear.
		boolean canTrade = CommonInfo.isTrade && (!isTelecom || true == CommonInfo.isLoginInTelecom);

		if (canTrade) {
			list = getOfficialOrderMenu(context);
			list = appendTLISTMenu(context, list);
		}
		
		list = appendNonOrderMenu(context,list);
		return list.toArray(new String[0]);
	}

	public static void setConfirmBuyBackground(int color) {
		bgConfirmBuy = color;
	}

	public static void setConfirmSellBackground(int color) {
		bgConfirmSell = color;
	}

	/**
	 * The dialog is built with false as its last argument, and OK only dismisses it.
	 */
	public static void showErrorMessage(Activity activity, String errorMessage) {
		DialogUtility.showSimpleAlertDialog(activity, errorMessage, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, false).show();
	}

	/**
	 * Returns true and posts the notice only when account list 1 holds exactly one account whose
	 * TOUCHSTR is non-empty. With two or more accounts it returns false, and forwardFOOrder goes
	 * straight to the order screen.
	 */
	private static boolean showRiskNoticeStatement(Activity activity) {
		boolean showRiskStatement = false;
		UserGroup userGroup = UserGroup.getInstance();
		// 帳號僅有一個時，彈出風險預告書內容
		if (userGroup.getTotalAccountList(1).size() == 1) {
			String riskMsg = userGroup.getTotalAccountList(1).get(0).getTOUCHSTR();
			if(!TextUtils.isEmpty(riskMsg)){
				showRiskStatement = true;
				showSimpleAlertDialog(activity, riskMsg);
			}
		}
		
		return showRiskStatement;
	}
	
	/**
	 * Posted to the UI thread so it can be called from any thread.
	 */
	private static void showSimpleAlertDialog(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtility.showSimpleAlertDialog(activity, message).show();
			}
		});
	}
	
	/**
	 * 下單備註資訊在資料上可能含有星號，但在畫面上應隱藏起來。
	 * @param source
	 * @return
	 */
	public static String takeOffAfterHoursTradeMark(String source) {
		String tmpStr = source;
		// null and empty both become "", so later substring calls see a non-null string.
		if (TextUtils.isEmpty(tmpStr)) {
			tmpStr = "";
		} else if (tmpStr.startsWith("*")) {
			tmpStr = tmpStr.substring(1);
		}
		
		return tmpStr;
	}
	
	/**
	 * Takes the first four characters as the year and the rest as the month. Example: "202503"
	 * gives "5" + "H" = "5H". Empty gives "", and a string shorter than four characters throws.
	 */
	public static String transFutureDate2Code(String date) {
		if (TextUtils.isEmpty(date))
			return "";
		
		String year = date.substring(0, 4);
		String mon = date.substring(4);
		
		return getFuturesYearCode(year) + getFuturesMonthCode(mon);
	}
	
	/**
	 * 把數字後的0去掉
	 * @param s_TDAMT
	 * @return
	 */
	public static String trimTailZero(String s_TDAMT){
		// null, blank, numeric zero and strings without a dot are returned unchanged; a
		// non-numeric string throws from parseDouble.
		if(s_TDAMT == null || s_TDAMT.trim().equals("") || Double.parseDouble(s_TDAMT) == 0 || s_TDAMT.indexOf(".") < 0){
			return s_TDAMT;
		}

		// max walks left over trailing zeros and stops at the dot or at the first other digit.
		int max = s_TDAMT.length();
		int min = 0;
		char[] aka = s_TDAMT.toCharArray();
		// Example "1.2500": max goes 6→5→4, then sees '5' and bumps to 5, giving "1.25". Example
		// "3.000": max goes down to 2, where the dot stops it, giving "3".
		while(max > min){
			if(aka[max-1] == '.'){
				break;
			}else if(aka[max-1] == '0'){
				--max;
			}else{
				++max;
				break;
			}
		}
		// max - 1 equals the length only when there was no trailing zero, and then the input is
		// returned as it was.
		if(max - 1 != aka.length)
			return s_TDAMT.substring(0, max-1);

		return s_TDAMT;
	}

	/**
	 * Both operands and the sum are rounded to 4 decimals with mode 4 (BigDecimal.ROUND_HALF_UP),
	 * then trailing zeros are dropped. Example: "1.23456" + "1" gives 1.2346 + 1.0000 = "2.2346".
	 */
	public String Math_Add(String a, String b) {
		BigDecimal bigA;
		BigDecimal bigB;

		String result = "";
		bigA = new BigDecimal(a);
		bigA = bigA.setScale(4, 4);
		bigB = new BigDecimal(b);
		bigB = bigB.setScale(4, 4);
		result = bigA.add(bigB).setScale(4, 4).stripTrailingZeros().toPlainString();
		bigA = null;
		bigB = null;
		return result;
	}

	/**
	 * Only "+" and "-" are handled; any other sign returns "". The result keeps BigDecimal's own
	 * scale and toString form, so "1.50" + "1" gives "2.50".
	 */
	public String Math_BigDecimal(String sign, String a, String b) {

		String result = "";

		BigDecimal bigA = new BigDecimal(a);
		BigDecimal bigB = new BigDecimal(b);

		if (sign.equals("+")) {
			result = bigA.add(bigB).toString();
		} else if (sign.equals("-")) {
			result = bigA.subtract(bigB).toString();
		}
		return result;
	}

	/**
	 * Operands are rounded to digits places, half up, before dividing. The quotient is also
	 * rounded half up to digits places. Example: digits 2, "10" / "3" gives "3.33". A divisor that
	 * is zero after rounding throws ArithmeticException.
	 */
	public String Math_Div_Zero(int digits, String a, String b) {
		BigDecimal bigA;
		BigDecimal bigB;

		String result = "";
		bigA = new BigDecimal(a);
		bigA = bigA.setScale(digits, 4);
		bigB = new BigDecimal(b);
		bigB = bigB.setScale(digits, 4);
		result = bigA.divide(bigB, digits, 4).stripTrailingZeros().toPlainString();
		bigA = null;
		bigB = null;

		return result;
	}

	/**
	 * Operands and product are each rounded half up to digits places. Example: digits 2, "1.005" ×
	 * "2" gives 1.01 × 2.00 = "2.02".
	 */
	public String Math_Mult(int digits, String a, String b) {

		BigDecimal bigA;
		BigDecimal bigB;
		String result = "";
		bigA = new BigDecimal(a);
		bigA = bigA.setScale(digits, 4);
		bigB = new BigDecimal(b);
		bigB = bigB.setScale(digits, 4);
		result = bigA.multiply(bigB).setScale(digits, 4).stripTrailingZeros().toPlainString();
		
		return result;
	}

	/**
	 * Same 4-decimal half-up rounding as Math_Add, applied to a subtraction; "1" − "0.00004" gives
	 * 1.0000 − 0.0000 = "1".
	 */
	public String Math_Sub(String a, String b) {
		BigDecimal bigA;
		BigDecimal bigB;
		String result = "";
		bigA = new BigDecimal(a);
		bigA = bigA.setScale(4, 4);
		bigB = new BigDecimal(b);
		bigB = bigB.setScale(4, 4);
		result = bigA.subtract(bigB).setScale(4, 4).stripTrailingZeros().toPlainString();
		bigA = null;
		bigB = null;

		return result;
	}

	/**
	 * Length five or less drops the last two characters, e.g. "TXFH5" → "TXF". Length six drops
	 * three, e.g. "MTX2H5" → "MTX". Longer IDs are returned unchanged.
	 */
	public String ParseFutureMainID(String futureID) {
		if (futureID.length() <= 5) {
			futureID = futureID.substring(0, futureID.length() - 2);
		} else if (futureID.length() == 6) {
			futureID = futureID.substring(0, futureID.length() - 3);
		}
		return futureID;
	}

	/**
	 * Only lengths five and six are cut, to the last two or three characters; any other length is
	 * returned whole.
	 */
	public String ParseFutureShortID(String shortID) {
		if (shortID.length() == 5) {
			shortID = shortID.substring(shortID.length() - 2, shortID.length());
		} else if (shortID.length() == 6) {
			shortID = shortID.substring(shortID.length() - 3, shortID.length());
		}
		return shortID;
	}

	/**
	 * The after-hours mark is stripped first. Characters 4–5 are read as the month and character 3
	 * as the year digit. Example: "202503" → "H5". An 8-character ID containing "W", such as
	 * "202503W2", gets the part after "W" in front, giving "2H5". IDs shorter than six characters
	 * throw.
	 */
	public String ReplaceFuture(String futureID) {
		futureID = takeOffAfterHoursTradeMark(futureID);
		
		if (futureID.length() == 8 && futureID.contains("W")) {
			return futureID.split("W")[1] + revFutureDate(Integer.parseInt(futureID.substring(4, 6))) + futureID.substring(3, 4);
		} else
			return revFutureDate(Integer.parseInt(futureID.substring(4, 6))) + futureID.substring(3, 4);
	}

	/**
	 * The week digit, the last character of an 8-character future ID containing "W", replaces the
	 * third character of a 3-character code or the fourth of a 4-character code. Example: "TXO"
	 * with "202503W2" gives "TX2". Otherwise the optionID is returned as passed, still carrying
	 * any "*" mark.
	 */
	public String ReplaceOption(String optionID, String futureID) {
		String code = takeOffAfterHoursTradeMark(optionID);
		
		if (code.length() == 3 && futureID.length() == 8 && futureID.contains("W"))
			optionID = code.substring(0, 2) + futureID.substring(futureID.length() - 1, futureID.length());
		else if (code.length() == 4 && futureID.length() == 8 && futureID.contains("W"))
			optionID = code.substring(0, 3) + futureID.substring(futureID.length() - 1, futureID.length());
		
		return optionID;
	}

	/**
	 * With order box field 1 enabled, default price mode 2 uses the bid and mode 3 the offer. Mode
	 * 1 keeps Price. An empty, "--" or "0" result then falls back to the settlement price.
	 */
	public String SetupDefaulePrice(String Price, String bidPrice, String offerPrice, String settPrice, OrderBoxV2 BOX) // 預帶設定價格
	{

		if (BOX.isEnable(1)) {
			if (BOX.getDefaultPRICE() == 1) {

			} else if (BOX.getDefaultPRICE() == 2) {
				Price = bidPrice;
			} else if (BOX.getDefaultPRICE() == 3) {
				Price = offerPrice;
			}

			if (Price == null || Price.equals("") || Price.equals("--") || Price.equals("0"))
				Price = settPrice;
		} else {
			// With the field disabled, "0" is kept; only null, empty or "--" fall back to the
			// settlement price.
			if (Price == null || Price.equals("") || Price.equals("--"))
				Price = settPrice;
		}
		return Price;
	}

	/**
	 * The last character is always the year digit, resolved through getFutureYear. Three-character
	 * codes carry a week digit first, e.g. "2H5" → "202503W2"; other lengths read the month from
	 * the first character, e.g. "H5" → "202503" when the system year is 2024.
	 */
	public final String TransCode2FutureDate(String futureCode) {
	    futureCode = takeOffAfterHoursTradeMark(futureCode);
	    
		String s_year = futureCode.substring(futureCode.length() - 1);
		s_year = getFutureYear(s_year);
		String s_month = "";
		if (futureCode.length() == 3)
			s_month = futureCode.substring(1, 2);
		else
			s_month = futureCode.substring(0, 1);
		String s_date = "";
		s_month = getFutureMonth(s_month);
		if (futureCode.length() == 3) // 週選
			s_date = s_year + s_month + "W" + futureCode.substring(0, 1);
		else
			s_date = s_year + s_month;
		return s_date;
	}

	/**
	 * Two-character codes become year and month, e.g. "H5" → "2025/03" with a slash or "202503"
	 * without one. Any other length returns "".
	 */
	public String TransFutureShortDate(boolean hasSlash, String futureCode) {
		if (futureCode.length() == 2) {
			StringBuffer futureDate = new StringBuffer();
			futureDate.append(getFutureYear(futureCode.substring(1, 2)));
			if (hasSlash) {
				futureDate.append("/");
			}
			futureDate.append(getFutureMonth(futureCode.substring(0, 1)));
			return futureDate.toString();
		} else if (futureCode.length() == 3 && ACCInfo.getInstance().isFuture_Short()) { // 週選
			// Three-character weekly codes are formatted only when ACCInfo enables short futures,
			// e.g. "2H5" → "2025/03W2"; otherwise they also return "".
			StringBuffer futureDate = new StringBuffer();
			futureDate.append(getFutureYear(futureCode.substring(2, 3)));
			if (hasSlash) {
				futureDate.append("/");
			}
			futureDate.append(getFutureMonth(futureCode.substring(1, 2)));
			futureDate.append("W");
			futureDate.append(futureCode.substring(0, 1));
			return futureDate.toString();
		} else
			return "";
	}

	/**
	 * Mode 3 is BigDecimal.ROUND_FLOOR, so values round toward negative infinity. Example: digits
	 * 2, "12.349" gives "12.34" and "-1.231" gives "-1.24". null, empty and "0" give "0", and a
	 * non-numeric string is returned unchanged.
	 */
	public String formatPriceRoundFloor(int digits, String price) {
		try {
			if (!TextUtils.isEmpty(price) && !price.equals("0")) {
				price = new BigDecimal(price).setScale(digits, 3).stripTrailingZeros().toPlainString();
			} else {
				price = "0";
			}
		} catch (NumberFormatException e) {
		}
		return price;
	}

	/**
	 * Rounds half up to 4 decimals before converting to float, e.g. "1.23456" → 1.2346f.
	 */
	public float formatStrFloat(String value) {
		return new BigDecimal(value).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().floatValue();
	}

	/**
	 * Rounds toward negative infinity at the given number of digits before converting, e.g. digits
	 * 1, "2.99" → 2.9f.
	 */
	public float formatStrFloatByFloor(String value, int digits) {
		return new BigDecimal(value).setScale(digits, RoundingMode.FLOOR).stripTrailingZeros().floatValue();
	}

	/**
	 * Mode 4 is BigDecimal.ROUND_HALF_UP, so digits 2 turns "12.345" into "12.35". null, empty and
	 * "0" give "0", and non-numeric input is returned unchanged.
	 */
	public String formatStrFloat_Down(int digits, String price) {
		try {
			if (!TextUtils.isEmpty(price) && !price.equals("0")) {
				price = new BigDecimal(price).setScale(digits, 4).stripTrailingZeros().toPlainString();
			} else {
				price = "0";
			}
		} catch (NumberFormatException e) {
		}
		return price;
	}

	/**
	 * The string is parsed as a float first, and the rounded value is returned as a float's text
	 * form, so "2.50" with digits 2 comes back as "2.5".
	 */
	public String formatStringFloat(int digits, String value) {
		float floatValue = Float.parseFloat(value);
		return String.valueOf(new BigDecimal(floatValue).setScale(digits, 4).floatValue());
	}

	/**
	 * Overloads fill the missing arguments with source 0, no extra action and goType -1, which
	 * skips the overseas market index.
	 */
	public void changeAccountsDetail(Activity activity, final String code,
                                     final IFunction function) {
		changeAccountsDetail(activity, code, function, 0);
	}

	public void changeAccountsDetail(Activity activity, final String code,
			final IFunction function, final int source) {
		changeAccountsDetail(activity, code, function, source, null, -1);
	}
	
	public void changeAccountsDetail(Activity activity, final String code,
			final IFunction function, final int source, final int goType) {
		changeAccountsDetail(activity, code, function, source, null, goType);
	
	}
	
	/**
	 * 進行帳務2.0選單前請注意GO交易與其他交易間的差異
	 * 
	 * @param activity context
	 * @param code 命令代號
	 * @param function EventManager
	 * @param source 畫面來源 - (無法確認來源時以0帶入)
	 * @param extraAction 自訂的處理
	 * @param goType 海外市場代號
	 */
	public void changeAccountsDetail(final Activity activity, final String code,
									 final IFunction function, final int source, final ExtraActionInterface extraAction, final int goType) {

		// Set only in the query branch below: true when the call comes from source 2.
		boolean isQuery = false;

		// The accounts object must already be loaded in UserGroup; its menu helper and link map
		// resolve the code.
		final AccountsObject aco = UserGroup.getInstance().getACO();
		// Built for the account dialog; the reply callback builds a separate, fully populated
		// variable with the constructor.
		final AccountVariable av = new AccountVariable();

		// 取得SN、OS以及IMEI資訊
		av.sn = "G:" + ACCInfo.getInstance().getTPProdID()
				+ CommonInfo.getSimpleSN();
		// The OS field carries a "G:" prefix here, matching the variable rebuilt in the reply
		// callback.
		av.os = "G:" + CommonInfo.getUserAgent();
		av.imei = PhoneInfo.imei;
		av.margin = CommonInfo.margin;

		TPLibAdapter tpDO = TPLibAdapter.getInstance(activity);

		String commandCode = code;
		String pageName = null;

		// A code found in the menu supplies both the command and the page title. Otherwise the
		// command comes from the link map and the title stays null.
		AccountMenuHelper mh = aco.getAccountMenuHelper();
		AccountMenuHelper.MenuItem item = mh.findMenuItemByCode(code);
		if (item != null) {
			commandCode = item.itemCommand;
			pageName = item.itemName;
		} else {
			commandCode = aco.getLink_Func().get(code);
		}
		final String pageTitle = pageName;

		// mParam is an instance field. The send callback below uses a local copy taken for this
		// call, so a later call to this method does not change the parameters an earlier reply
		// will use.
		mParam = new AccountsDetail.Parameter(code + "=" + commandCode);
		// 帶入來源代碼，執行對應的行為。
		mParam.source = source;
		final AccountsDetail.Parameter param = mParam;

		// 直接使用AccountDialog執行
		AccountDialog dialog = new AccountDialog(tpDO.TLHelper, aco, av);

		// 海外期權
		if(goType != -1) {
			// -1 means no overseas market, so the static market index is set only when a real
			// goType is passed.
			AccountDialog.setGOMarketIndex(goType);
		}

		dialog.setAccountDialogListener(new AccountDialog.AccountDialogListener() {
			@Override
			public void onSendCommand(final String commands, String functionName) {
				// An empty command string sends nothing and shows no progress dialog.
				if (!TextUtils.isEmpty(commands)) {
					// The extra action clears its view and saves the command before the request
					// goes out.
					if (null != extraAction) {
						extraAction.clearView();
						extraAction.saveCommand();
					}
					// 去除cmd
					String sendCommand = commands;
					// Only the text after the first "]" is sent, or after the first "}" when there
					// is no "]". Example: "[Q01]ABC" sends "ABC". The full string is still stored
					// as telegramCmd for the detail screen.
					if (commands.indexOf("]") != -1) {
						sendCommand = commands.substring(commands.indexOf("]") + 1);
					} else if (commands.indexOf("}") != -1) {
						sendCommand = commands.substring(commands.indexOf("}") + 1);
					}
					// Shown before sending; dismissed in both the reply and timeout paths.
					function.showProgressDialog();
					PublishTelegram.getInstance().send("p", "TP_SERVER",
							ACCInfo.getInstance().getTPProdID(), sendCommand, new ICallback() {

								@Override
								public void callback(TelegramData data) {
									function.dismissProgressDialog();
									// Both the server code and the gateway code must be 0. Any
									// other reply shows its message instead of opening the detail
									// screen.
									if (data.peterCode == 0 && data.gatewayCode == 0) {
										new TPParse();
										// The parsed telegram's tp field is cast to AccountsObject
										// when passed on to the detail screen.
										TPTelegramData telegramData = TPParse.parseTelegram(activity, data);
										
										AccountVariable av = new AccountVariable(
												ACCInfo.getInstance().getTPProdID(), 
												ACCInfo.getInstance().getTPProdID(), 
												"G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN(), 
												CommonInfo.margin, 
												PhoneInfo.imei, 
												"G:" + CommonInfo.getUserAgent(), 
												ACCInfo.getInstance().getTPUniqueID(), 
												(CommonInfo.productType == CommonInfo.VERSION_SECURITIES));

										// The command and title are written into this call's own
										// parameter copy only when a reply arrives.
										param.telegramCmd = commands;
										param.pageTitle = pageTitle;
														
										PassArguments pass = new PassArguments(
												(AccountsObject)telegramData.tp, av, param);
										
										
										// The same EventManager bundle shape as forwardFOOrder,
										// with the serialized PassArguments under "args" in the
										// config.
										Bundle bundle = new Bundle();
										bundle.putString("FunctionType", "EventManager");
										bundle.putString("FunctionEvent", "AccountsDetail");
										
										Bundle config = new Bundle();
										config.putSerializable("args", pass);
										bundle.putBundle("Config", config);
										
										function.doFunctionEvent(bundle);

									} else {
										// The error dialog is posted through runOnUiThread, so the
										// callback may arrive off the UI thread.
										activity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												DialogUtility.showSimpleAlertDialog(activity, data.message).show();
											}
										});
									}
								}

								@Override
								public void callbackTimeout() {
									// A timeout shows the exchange-timeout message and closes the
									// progress dialog.
									ToastUtility.showMessage(
											activity,
											CommonUtility
													.getMessageProperties(activity)
													.getProperty(
															"WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									function.dismissProgressDialog();
								}
							});
				}
			}

			// Command replacement and errors reported by the dialog are ignored here.
			@Override
			public void onCommandReplaced(String pattern, String command) {
			}

			@Override
			public void onError(String message) {
			}	
		});
		
		// 利用是否包含{或[，來判斷是否為需要查詢的功能。
		boolean needQuery = commandCode.startsWith("[") ||
				commandCode.startsWith("{");
		
		// A plain command is expanded with an empty parameter map and started directly, with no
		// query step first.
		if(!needQuery){
			String commands = dialog.processCommand(commandCode, new HashMap<String, String>());
			
			dialog.subStart(commands, true);
		}
		else{
			// Source 2 runs executeQuery; any other source runs executeQueryWithKPPARAM.
			isQuery = (mParam.source == 2);
			
			if(isQuery){
				dialog.executeQuery(code, commandCode, null, null);
			}
			else{
				dialog.executeQueryWithKPPARAM(code, commandCode, null);
			}
		}
	}

	/**
	 * Letters "A".."L" give "B" with months "01".."12", and "M".."X" give "S" with the same
	 * months. This reverses getOptionDate. Any other letter leaves both entries null. A week
	 * suffix is added only when useLead is true.
	 */
	public String[] revOptionDate(String futureCode, String optionCode, 
			boolean useLead){
		String[] date = new String[2];

		if (futureCode.equals("A")) {
			date[0] = "B";
			date[1] = "01";
		} else if (futureCode.equals("B")) {
			date[0] = "B";
			date[1] = "02";
		} else if (futureCode.equals("C")) {
			date[0] = "B";
			date[1] = "03";
		} else if (futureCode.equals("D")) {
			date[0] = "B";
			date[1] = "04";
		} else if (futureCode.equals("E")) {
			date[0] = "B";
			date[1] = "05";
		} else if (futureCode.equals("F")) {
			date[0] = "B";
			date[1] = "06";
		} else if (futureCode.equals("G")) {
			date[0] = "B";
			date[1] = "07";
		} else if (futureCode.equals("H")) {
			date[0] = "B";
			date[1] = "08";
		} else if (futureCode.equals("I")) {
			date[0] = "B";
			date[1] = "09";
		} else if (futureCode.equals("J")) {
			date[0] = "B";
			date[1] = "10";
		} else if (futureCode.equals("K")) {
			date[0] = "B";
			date[1] = "11";
		} else if (futureCode.equals("L")) {
			date[0] = "B";
			date[1] = "12";
		} else if (futureCode.equals("M")) {
			date[0] = "S";
			date[1] = "01";
		} else if (futureCode.equals("N")) {
			date[0] = "S";
			date[1] = "02";
		} else if (futureCode.equals("O")) {
			date[0] = "S";
			date[1] = "03";
		} else if (futureCode.equals("P")) {
			date[0] = "S";
			date[1] = "04";
		} else if (futureCode.equals("Q")) {
			date[0] = "S";
			date[1] = "05";
		} else if (futureCode.equals("R")) {
			date[0] = "S";
			date[1] = "06";
		} else if (futureCode.equals("S")) {
			date[0] = "S";
			date[1] = "07";
		} else if (futureCode.equals("T")) {
			date[0] = "S";
			date[1] = "08";
		} else if (futureCode.equals("U")) {
			date[0] = "S";
			date[1] = "09";
		} else if (futureCode.equals("V")) {
			date[0] = "S";
			date[1] = "10";
		} else if (futureCode.equals("W")) {
			date[0] = "S";
			date[1] = "11";
		} else if (futureCode.equals("X")) {
			date[0] = "S";
			date[1] = "12";
		}
		
		String weekCode = null;
		// The week digit is the third character, or the fourth when the code contains ".IO". It is
		// skipped when that character is "O". The code is used as passed, without stripping the
		// after-hours mark.
		if (useLead) {
			if (optionCode.contains(".IF") && !optionCode.substring(2, 3).equals("O")) {
				weekCode = optionCode.substring(2, 3);
			} else if (optionCode.contains(".IO") && !optionCode.substring(3, 4).equals("O")) {
				weekCode = optionCode.substring(3, 4);
			} else {
				if (!optionCode.substring(2, 3).equals("O"))
					weekCode = optionCode.substring(2, 3);
			}
		}
		
		// 將週選的日期帶原，若均不為數字則擲出例外
		if (!TextUtils.isEmpty(weekCode)) {
			// A digit 1–5 appends "W" and the digit, e.g. "03" → "03W2". A non-digit is silently
			// ignored. 0 or 6–9 throws inside the try, and the error is only printed, so the date
			// stays without a week.
			try {
				int wDay = Integer.parseInt(weekCode);
				if (0 < wDay && wDay < 6)
					date[1] += "W" + wDay;
				else
					throw new Exception(new StringBuffer().append("短天期商品日期錯誤：").append(wDay).toString());
			} catch (NumberFormatException ne) {
				// mute exception
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return date;
	}
	
	/**
	 * Setter and getter for a flag this class only stores.
	 */
	public void setCheckCAPW(boolean isCheckCAPW) {
		this.isCheckCAPW = isCheckCAPW;
	}
	
	/**
	 * Stores an extra action on the instance; changeAccountsDetail uses its own argument instead.
	 */
	public void setdoExtraActionInterface(ExtraActionInterface extra) {
		this.extraActionInterface = extra;
	}
	
	/**
	 * Returns the exact difference as a plain string when it is zero or more, and "0" when it is
	 * negative. Example: "5.5" − "2.25" → "3.25", and "1" − "3" → "0".
	 */
	public final String sub_greaterThanO(String op1, String op2) {
		String result;
        BigDecimal bigOp1;
        BigDecimal bigOp2;

        bigOp1 = new BigDecimal(op1);
        bigOp2 = new BigDecimal(op2);
        // The sign test goes through a float copy of the difference; the value returned comes from
        // the BigDecimal.
        result = String.valueOf(Float.valueOf(bigOp1.subtract(bigOp2)
                .toPlainString()));

        if (Float.valueOf(result) >= 0) {
            result = bigOp1.subtract(bigOp2).toPlainString();
        } else {
            result = "0";
        }
        bigOp1 = null;
        bigOp2 = null;
        return result;
    }

	/**
	 * Same letter-to-side/month mapping as revOptionDate, but the after-hours mark is stripped
	 * first and the week suffix is always tried. The option code needs at least three characters,
	 * or four when it contains ".IO".
	 */
	public String[] transOptionCode2Date(String futureCode, String optionCode) {
        String[] date = new String[2];

        if (futureCode.equals("A")) {
            date[0] = "B";
            date[1] = "01";
        } else if (futureCode.equals("B")) {
            date[0] = "B";
            date[1] = "02";
        } else if (futureCode.equals("C")) {
            date[0] = "B";
            date[1] = "03";
        } else if (futureCode.equals("D")) {
            date[0] = "B";
            date[1] = "04";
        } else if (futureCode.equals("E")) {
            date[0] = "B";
            date[1] = "05";
        } else if (futureCode.equals("F")) {
            date[0] = "B";
            date[1] = "06";
        } else if (futureCode.equals("G")) {
            date[0] = "B";
            date[1] = "07";
        } else if (futureCode.equals("H")) {
            date[0] = "B";
            date[1] = "08";
        } else if (futureCode.equals("I")) {
            date[0] = "B";
            date[1] = "09";
        } else if (futureCode.equals("J")) {
            date[0] = "B";
            date[1] = "10";
        } else if (futureCode.equals("K")) {
            date[0] = "B";
            date[1] = "11";
        } else if (futureCode.equals("L")) {
            date[0] = "B";
            date[1] = "12";
        } else if (futureCode.equals("M")) {
            date[0] = "S";
            date[1] = "01";
        } else if (futureCode.equals("N")) {
            date[0] = "S";
            date[1] = "02";
        } else if (futureCode.equals("O")) {
            date[0] = "S";
            date[1] = "03";
        } else if (futureCode.equals("P")) {
            date[0] = "S";
            date[1] = "04";
        } else if (futureCode.equals("Q")) {
            date[0] = "S";
            date[1] = "05";
        } else if (futureCode.equals("R")) {
            date[0] = "S";
            date[1] = "06";
        } else if (futureCode.equals("S")) {
            date[0] = "S";
            date[1] = "07";
        } else if (futureCode.equals("T")) {
            date[0] = "S";
            date[1] = "08";
        } else if (futureCode.equals("U")) {
            date[0] = "S";
            date[1] = "09";
        } else if (futureCode.equals("V")) {
            date[0] = "S";
            date[1] = "10";
        } else if (futureCode.equals("W")) {
            date[0] = "S";
            date[1] = "11";
        } else if (futureCode.equals("X")) {
            date[0] = "S";
            date[1] = "12";
        }
        
        optionCode = takeOffAfterHoursTradeMark(optionCode);
        
        // Stays null for a long-dated code whose week position is "O".
        String weekCode = null; //初始化
        if(optionCode.contains(".IF") && !optionCode.substring(2, 3).equals("O")){ //短天期商品處理
        	weekCode = optionCode.substring(2, 3);
        }else if(optionCode.contains(".IO") && !optionCode.substring(3, 4).equals("O")){	//IO短天期商品處理
        	weekCode = optionCode.substring(3, 4);
        }else{
        	//需要判斷是否為長天期商品
        	if(!optionCode.substring(2, 3).equals("O")){
        		weekCode = optionCode.substring(2, 3);
        	}
        }
        
        // 將週選的日期帶原，若均不為數字則擲出例外
        try {
        	// Integer.parseInt throws NumberFormatException for a null or non-digit week code.
        	// That is muted, so such codes return the month alone.
        	int wDate = Integer.parseInt(weekCode);
        	
        	if(wDate>0 && wDate<6){        		
        		date[1]=date[1]+"W"+wDate;
        	}else{
        		throw new Exception("短天期商品日期錯誤："+wDate);
        	}
        	
        } catch (NumberFormatException e) {
        	// mute exception
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
        return date;
    }
	
	/**
	 * Delegates to TradeHelper.trimLeft.
	 */
	public String trimLeft(String source, char ch) {
		return TradeHelper.trimLeft(source, ch);
	}
	
	/**
	 * A non-empty name loads that preference file with the given mode; otherwise the default one
	 * is loaded.
	 */
	public static SharePreferenceManager getSharedPreferences(Context context, String name,
			int mode) {
		SharePreferenceManager manager = new SharePreferenceManager(context);
		if (!TextUtils.isEmpty(name))
			manager.loadPreference(name, mode);
		else
			manager.loadPreference();

		return manager;
	}

	/**
	 * Formats now plus num milliseconds as yyyyMMdd in GMT+8. Example: num -86400000 gives
	 * yesterday's date there.
	 */
	public final String getDate(long num) {
		StringBuffer date_date = new StringBuffer();
		Calendar c_day = getToday(num);

		date_date.delete(0, date_date.length());
		date_date.append(Integer.toString(c_day.get(Calendar.YEAR)));
		if ((c_day.get(Calendar.MONTH) + 1) < 10)
			date_date.append("0");
		date_date.append(Integer.toString(c_day.get(Calendar.MONTH) + 1));
		if (c_day.get(Calendar.DAY_OF_MONTH) < 10)
			date_date.append("0");
		date_date.append(Integer.toString(c_day.get(Calendar.DAY_OF_MONTH)));

		return date_date.toString();
	}

	/**
	 * Same date as getDate, written as yyyy/MM/dd.
	 */
	public String getDate_format(long num) {
		StringBuffer date = new StringBuffer();
		Calendar c_day = getToday(num);

		date.delete(0, date.length());
		date.append(Integer.toString(c_day.get(Calendar.YEAR)));
		date.append("/");
		if ((c_day.get(Calendar.MONTH) + 1) < 10)
			date.append("0");
		date.append(Integer.toString(c_day.get(Calendar.MONTH) + 1));
		date.append("/");
		if (c_day.get(Calendar.DAY_OF_MONTH) < 10)
			date.append("0");
		date.append(Integer.toString(c_day.get(Calendar.DAY_OF_MONTH)));

		return date.toString();
	}

	/**
	 * Builds a full year from a one-digit code that is never before the current system year.
	 * Example in 2024: "7" → "2027", and "2" → "2022" → moved ten years on to "2032". A code
	 * matching the year's end returns the system year.
	 */
	public final String getEOOYear(String futureCode) {
		String year = "";
		String Year = String.valueOf(PhoneUtility.getSystemDate("yyyy"));// 系統年份

		// 尾碼與系統年份相同時直接回傳系統年份
		if (Year.endsWith(futureCode))
			return Year;

		year = Year.substring(0, 3) + futureCode;// 系統年份前三碼加上尾碼
		// 小於系統年份時，往後推十年
		if (Integer.parseInt(year) < Integer.parseInt(Year)) {
			return Integer.toString(Integer.parseInt(year) + 10);
		}
		return year;
	}
	
	/**
	 * Puts the first two digits of the system year in front of the code, after stripping the
	 * after-hours mark. Example in 2024: "25" → "2025". A code the system year already ends with
	 * returns the system year itself.
	 */
	public final String getEOYear(String futureCode) {
        String year = "";
        String Year = String.valueOf(PhoneUtility.getSystemDate("yyyy"));
		String code = TradeUtility.takeOffAfterHoursTradeMark(futureCode);
        if (Year.endsWith(code))
            return Year;
        
        year = Year.substring(0, 2) + code;
        
        return year;
    }
	
	/**
	 * Reverses getFuturesMonthCode: "F".."X" give "01".."11", and any other string gives "12".
	 */
	public final String getFutureDate(String date) {
		if (date.equals("F"))
			return "01";
		else if (date.equals("G"))
			return "02";
		else if (date.equals("H"))
			return "03";
		else if (date.equals("J"))
			return "04";
		else if (date.equals("K"))
			return "05";
		else if (date.equals("M"))
			return "06";
		else if (date.equals("N"))
			return "07";
		else if (date.equals("Q"))
			return "08";
		else if (date.equals("U"))
			return "09";
		else if (date.equals("V"))
			return "10";
		else if (date.equals("X"))
			return "11";
		else
			return "12";
	}

	/**
	 * After stripping the mark, codes of five characters or fewer read the last two as month
	 * letter and year digit. Example: "TXFH5" → "2025" + "03" when the year is 2024. Six-character
	 * codes containing "MTX" read three: week, month, year. Example: "MTX2H5" → "202503W2". Other
	 * six-character or longer codes return "".
	 */
	public final String getFutureDateNumber(String futureCode) {
		String ID = "";
		String futureDate = "";
		futureCode = TradeUtility.takeOffAfterHoursTradeMark(futureCode);
		if (futureCode.length() <= 5) {
			ID = futureCode.substring(futureCode.length() - 2, futureCode.length());

			futureDate = getFutureYear(ID.substring(1, 2)) + getFutureMonth(ID.substring(0, 1));
		} else if (futureCode.length() == 6  && futureCode.contains("MTX")){ // 小臺指的期貨商品處理
			String tmpID = futureCode.substring(futureCode.length() - 3, futureCode.length());
			futureDate = getFutureYear(tmpID.substring(2, 3)) + getFutureMonth(tmpID.substring(1, 2)) + "W" + tmpID.substring(0, 1);
		} 
		return futureDate;
	}

	/**
	 * Like ParseFutureMainID but strips the mark first and returns "" for IDs longer than six
	 * characters.
	 */
	public final String getFutureIdCode(String futureCode) {
		String ID = "";
		futureCode = TradeUtility.takeOffAfterHoursTradeMark(futureCode);
		if (futureCode.length() <= 5) {
			ID = futureCode.substring(0, futureCode.length() - 2);
		} else if (futureCode.length() == 6) {
			ID = futureCode.substring(0, futureCode.length() - 3);
		}
		
		return ID;
	}

	/**
	 * Same mapping as getFutureDate: month letters to "01".."11", with everything else becoming
	 * "12".
	 */
	public final String getFutureMonth(String month) {
		if (month.equals("F"))
			return "01";
		else if (month.equals("G"))
			return "02";
		else if (month.equals("H"))
			return "03";
		else if (month.equals("J"))
			return "04";
		else if (month.equals("K"))
			return "05";
		else if (month.equals("M"))
			return "06";
		else if (month.equals("N"))
			return "07";
		else if (month.equals("Q"))
			return "08";
		else if (month.equals("U"))
			return "09";
		else if (month.equals("V"))
			return "10";
		else if (month.equals("X"))
			return "11";
		else
			return "12";
	}

	/**
	 * Resolves a one-digit year code to the nearest year from the current decade that is not in
	 * the past. A code matching the system year's last digit returns the system year. A non-digit
	 * code falls back to next year.
	 */
	public final String getFutureYear(String year) {
		String yyyy = "";
		String yy = String.valueOf(PhoneUtility.getSystemDate("yyyy"));
		String FutureYear = String.valueOf(Integer.parseInt(yy) + 1);
		// 去除盤後交易標記
		year = TradeUtility.takeOffAfterHoursTradeMark(year);
		if(yy.endsWith(year)) {
			return yy;
		}
		try {
			// Example in 2024 (start_year 4, decade base 2020): "5" → 2025; "3" → 13 → 2033; "0" →
			// 10 → 2030.
			int value = Integer.parseInt(year.substring(year.length() - 1 , year.length()));
			String lastDigit = yy.substring(3);
			int start_year = Integer.parseInt(lastDigit);
			yyyy = yy.substring(0, 3) + "0";
			// Code 0 means the next decade, unless the system year itself ends in 0, in which case
			// the earlier endsWith check has already returned.
			if(value == 0) {
				if(start_year != 0) {
					value = 10;
				}
			}
			if(start_year < value) {
				yyyy = Integer.toString(Integer.parseInt(yyyy) + value);

			} else if (start_year == value) {
				yyyy = Integer.toString(Integer.parseInt(yy));
			} else if (start_year > value) {
				value += 10;
				yyyy = Integer.toString(Integer.parseInt(yyyy) + value);
			}

			return yyyy;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return FutureYear;
	}

	/**
	 * The last character is the year digit, the one before it the option month letter, and the
	 * first three the option code. Example in 2024: "TXOL5" → "2025" + "12" = "202512", and
	 * "TX1L5" → "202512W1". At least three characters are needed.
	 */
	public final String getOptionDateNumber(String futureCode) {
		futureCode = TradeUtility.takeOffAfterHoursTradeMark(futureCode);
		return new StringBuffer().append(
				getFutureYear(futureCode.substring(futureCode.length() - 1,
						futureCode.length())))
				.append(transOptionCode2Date(
						futureCode.substring(futureCode.length() - 2,
								futureCode.length() - 1),
						futureCode.substring(0, 3))[1]).toString();
	}

	/**
	 * Returns the first three characters after stripping the mark. A weekly code, with 1, 2, 4 or
	 * 5 in the third position, gets "O" there instead, e.g. "TX2" → "TXO".
	 */
	public final String getOptionIdCode(String optionCode) {
		String ID;
		optionCode = TradeUtility.takeOffAfterHoursTradeMark(optionCode);
		ID = optionCode.substring(0, 3);

		if (isOptionShort(ID)) {
			ID = optionCode.substring(0, 2) + "O";
		}

		return ID;
	}

	/**
	 * Returns the system year's last digit when the stripped code matches the year's end; any
	 * other code gives next year's last digit. Example in 2024: "4" → "4", anything else → "5".
	 */
	public final String getOptionYear(String futuresDate) {
		String f_year = "";
		String yyyy = String.valueOf(PhoneUtility.getSystemDate("yyyy"));
		// 去除盤後交易標記
		futuresDate = TradeUtility.takeOffAfterHoursTradeMark(futuresDate);
		if (yyyy.endsWith(futuresDate)) {
			f_year = yyyy.substring(3);
		} else {
			f_year = String.valueOf(Integer.parseInt(yyyy) + 1);
			f_year = f_year.substring(3);
		}

		return f_year;
	}
	/**
	 * Delegates to TradeHelper.getRawData_SIGN.
	 */
	public String getRawData_SIGN(int prodType, String ID_NO) {
		return TradeHelper.getRawData_SIGN(prodType, ID_NO);
	}
	
	/**
	 * Key layout is "G:", product ID, "-", unique ID, "-", category, "-", account, e.g.
	 * "G:P-U-ORDER-123".
	 */
	public String getSQLiteKey(String account, String Category) {
		ACCInfo aConfig = ACCInfo.getInstance();
		return new StringBuffer().append("G:")
				.append(aConfig.getTPProdID()).append("-")
				.append(aConfig.getTPUniqueID()).append("-")
				.append(Category).append("-").append(account).toString();
	}

	/**
	 * The time zone is fixed to GMT+8 whatever the device setting, and the time argument is an
	 * offset added to now.
	 */
	public final Calendar getToday(long time) {
		 String defTimeZone = "GMT+8";
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(defTimeZone));
			Date date=new Date();
			date.setTime(time+System.currentTimeMillis());
			calendar.setTime(date);
			
		return calendar;
		}

	public boolean isCheckCAPW() {
		return isCheckCAPW;
	}

	/**
	 * True only for a three-character code, after stripping the mark, whose third character is 1,
	 * 2, 4 or 5.
	 */
	public final boolean isOptionShort(String optionCode) {
		boolean isIt = false;
		optionCode = TradeUtility.takeOffAfterHoursTradeMark(optionCode);
		if (optionCode.length() == 3) {
			String special = optionCode.substring(2, 3);
			if (special.equals("1") || special.equals("2")
					|| special.equals("4") || special.equals("5")) {
				isIt = true;
			}
		}
		return isIt;
	}

	/**
	 * Strips trailing zeros, then a dangling dot. Example: "12.500" → "12.5" and "3.00" → "3".
	 * Text with no dot is returned unchanged. Unlike trimTailZero, a zero value such as "0.00" is
	 * also reduced, to "0".
	 */
	public String removeTailZero(String value) {
		String result = value;
		if (result.indexOf('.') < 0)
			return result;

		// 去除尾端的0
		while (result.charAt(result.length() - 1) == '0') {
			result = result.substring(0, result.length() - 1);
		}

		// 去除尾端的小數點
		if (result.charAt(result.length() - 1) == '.') {
			result = result.substring(0, result.length() - 1);
		}

		return result;
	}

	/**
	 * Same letter mapping as the other revOptionDate, but a week suffix is always tried. The
	 * third-position fallback has no "O" check; an "O" there just fails to parse and is ignored.
	 */
	public String[] revOptionDate(String futureCode, String optionCode) {
		String[] date = new String[2];

		if (futureCode.equals("A")) {
			date[0] = "B";
			date[1] = "01";
		} else if (futureCode.equals("B")) {
			date[0] = "B";
			date[1] = "02";
		} else if (futureCode.equals("C")) {
			date[0] = "B";
			date[1] = "03";
		} else if (futureCode.equals("D")) {
			date[0] = "B";
			date[1] = "04";
		} else if (futureCode.equals("E")) {
			date[0] = "B";
			date[1] = "05";
		} else if (futureCode.equals("F")) {
			date[0] = "B";
			date[1] = "06";
		} else if (futureCode.equals("G")) {
			date[0] = "B";
			date[1] = "07";
		} else if (futureCode.equals("H")) {
			date[0] = "B";
			date[1] = "08";
		} else if (futureCode.equals("I")) {
			date[0] = "B";
			date[1] = "09";
		} else if (futureCode.equals("J")) {
			date[0] = "B";
			date[1] = "10";
		} else if (futureCode.equals("K")) {
			date[0] = "B";
			date[1] = "11";
		} else if (futureCode.equals("L")) {
			date[0] = "B";
			date[1] = "12";
		} else if (futureCode.equals("M")) {
			date[0] = "S";
			date[1] = "01";
		} else if (futureCode.equals("N")) {
			date[0] = "S";
			date[1] = "02";
		} else if (futureCode.equals("O")) {
			date[0] = "S";
			date[1] = "03";
		} else if (futureCode.equals("P")) {
			date[0] = "S";
			date[1] = "04";
		} else if (futureCode.equals("Q")) {
			date[0] = "S";
			date[1] = "05";
		} else if (futureCode.equals("R")) {
			date[0] = "S";
			date[1] = "06";
		} else if (futureCode.equals("S")) {
			date[0] = "S";
			date[1] = "07";
		} else if (futureCode.equals("T")) {
			date[0] = "S";
			date[1] = "08";
		} else if (futureCode.equals("U")) {
			date[0] = "S";
			date[1] = "09";
		} else if (futureCode.equals("V")) {
			date[0] = "S";
			date[1] = "10";
		} else if (futureCode.equals("W")) {
			date[0] = "S";
			date[1] = "11";
		} else if (futureCode.equals("X")) {
			date[0] = "S";
			date[1] = "12";
		}
		
		String weekCode;
		if (optionCode.contains(".IF") && !optionCode.substring(2, 3).equals("O")) {
			weekCode = optionCode.substring(2, 3);
		} else if (optionCode.contains(".IO") && !optionCode.substring(3, 4).equals("O")) {
			weekCode = optionCode.substring(3, 4);
		} else {
			weekCode = optionCode.substring(2, 3);
		}
		
		// 將週選的日期帶原，若均不為數字則擲出例外
		try {
			// A week digit of 1–5 is appended as "Wn". Non-digits are muted, and 0 or 6–9 is only
			// logged.
			int wDay = Integer.parseInt(weekCode);
			if (wDay > 0 && wDay < 6) {
				date[1] = date[1] + "W" + wDay;
			} else {
				throw new Exception("短天期商品日期錯誤：" + wDay);
			}
		} catch (NumberFormatException ne) {
			// mute exception
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return date;
	}

	/**
	 * When useLead is true, the third character of the stripped option code is the only one used
	 * as the week digit, even for ".IF" or ".IO" codes. Example: "L", "TX3", true → "12W3".
	 */
	public String[] transOptionCode2Date(String futureCode, String optionCode, boolean useLead) {
		String[] date = new String[2];

		if (futureCode.equals("A")) {
			date[0] = "B";
			date[1] = "01";
		} else if (futureCode.equals("B")) {
			date[0] = "B";
			date[1] = "02";
		} else if (futureCode.equals("C")) {
			date[0] = "B";
			date[1] = "03";
		} else if (futureCode.equals("D")) {
			date[0] = "B";
			date[1] = "04";
		} else if (futureCode.equals("E")) {
			date[0] = "B";
			date[1] = "05";
		} else if (futureCode.equals("F")) {
			date[0] = "B";
			date[1] = "06";
		} else if (futureCode.equals("G")) {
			date[0] = "B";
			date[1] = "07";
		} else if (futureCode.equals("H")) {
			date[0] = "B";
			date[1] = "08";
		} else if (futureCode.equals("I")) {
			date[0] = "B";
			date[1] = "09";
		} else if (futureCode.equals("J")) {
			date[0] = "B";
			date[1] = "10";
		} else if (futureCode.equals("K")) {
			date[0] = "B";
			date[1] = "11";
		} else if (futureCode.equals("L")) {
			date[0] = "B";
			date[1] = "12";
		} else if (futureCode.equals("M")) {
			date[0] = "S";
			date[1] = "01";
		} else if (futureCode.equals("N")) {
			date[0] = "S";
			date[1] = "02";
		} else if (futureCode.equals("O")) {
			date[0] = "S";
			date[1] = "03";
		} else if (futureCode.equals("P")) {
			date[0] = "S";
			date[1] = "04";
		} else if (futureCode.equals("Q")) {
			date[0] = "S";
			date[1] = "05";
		} else if (futureCode.equals("R")) {
			date[0] = "S";
			date[1] = "06";
		} else if (futureCode.equals("S")) {
			date[0] = "S";
			date[1] = "07";
		} else if (futureCode.equals("T")) {
			date[0] = "S";
			date[1] = "08";
		} else if (futureCode.equals("U")) {
			date[0] = "S";
			date[1] = "09";
		} else if (futureCode.equals("V")) {
			date[0] = "S";
			date[1] = "10";
		} else if (futureCode.equals("W")) {
			date[0] = "S";
			date[1] = "11";
		} else if (futureCode.equals("X")) {
			date[0] = "S";
			date[1] = "12";
		}

		optionCode = takeOffAfterHoursTradeMark(optionCode);

		// 短天期商品處理
		if (useLead && !optionCode.substring(2, 3).equals("O")) {
			String weekCode = optionCode.substring(2, 3);
			// 將週選的日期帶原，若均不為數字則擲出例外
			try {
				int wDate = Integer.parseInt(weekCode);

				if (wDate > 0 && wDate < 6) {
					date[1] = date[1] + "W" + wDate;
				} else {
					throw new Exception("短天期商品日期錯誤：" + wDate);
				}

			} catch (NumberFormatException e) {
				// mute exception
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return date;
	}

	/**
	 * Months 1–12 give the futures month letters, e.g. 3 → "H"; any other number gives "".
	 */
	public final String revFutureDate(int month) {
		String s_month = "";
		switch (month) {
		case 1:
			s_month = "F";
			break;
		case 2:
			s_month = "G";
			break;
		case 3:
			s_month = "H";
			break;
		case 4:
			s_month = "J";
			break;
		case 5:
			s_month = "K";
			break;
		case 6:
			s_month = "M";
			break;
		case 7:
			s_month = "N";
			break;
		case 8:
			s_month = "Q";
			break;
		case 9:
			s_month = "U";
			break;
		case 10:
			s_month = "V";
			break;
		case 11:
			s_month = "X";
			break;
		case 12:
			s_month = "Z";
			break;
		}
		return s_month;
	}

	/**
	 * Callbacks that changeAccountsDetail runs, clearView first and then saveCommand, just before
	 * a non-empty command is sent.
	 */
	public interface ExtraActionInterface {
		void clearView();

		void saveCommand();
	}
}
