package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.EOITEMLIST;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.RegularEx;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.EO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.FractionItem;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.FuturesNumberView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * 國際期貨下單
 */
public class EoTradeFutureV2 extends BaseTrade implements ICallback
{
	/**
	 * Static, so the value outlives a single screen instance. eo_futures_getfile treats the
	 * catalog as already loaded only while this reads "ELIST" and EOCatalogHelper.hasDownloadEList
	 * is set. initEOView resets it to empty.
	 */
	protected static String catalogFileType = "";
	/**
	 * Read only by parseFileData, which parses the catalog only while this is empty. No code in
	 * this class assigns it.
	 */
	static String catalogFileFlag = "";
	/**
	 * Set in onCreate to 1 when TPParameters supplies an EOTRADE_SHOW list, and to 0 otherwise.
	 * Mode 1 shows the position-type button (tradeTypeButton). Mode 0 shows the day-trade check
	 * box. Being static, the value from the latest onCreate applies to every instance.
	 */
	protected static int tradeListMode;
	
	/**
	 * Cleared by dataHandler case 9 after restoreSavedInput runs. No code in this class sets it to
	 * true.
	 */
	protected boolean restoringInput; // 回復上次下單的內容到View的時候
	
	protected EO_Setup setup;
	protected TextView marketView;
	protected TextView itemView;
	protected TextView monthView;
	protected RadioGroup bsGroup;
	protected CheckBox dayTradeBox;
	/**
	 * Numerator field paired with priceInput when fractionPrice is true. The order price is then
	 * the whole part plus this value divided by currentItem.MPRICE, as getPRICE computes.
	 */
	protected EditText priceMemberEdit;
	/**
	 * Trigger price for the stop types. With fractionPrice it holds the whole part, and
	 * touchPriceMemberEdit holds the numerator over MPRICE.
	 */
	protected EditText touchPriceEdit;
	protected EditText touchPriceMemberEdit;
	
	protected Button tradeTypeButton;
	protected Button priceTypeButton;
	
	protected EOCatalogHelper catalogHelper;
	/**
	 * Maps each catalog id (market id) to its EOCatalogEntry. parseFileData rebuilds it from
	 * catalogHelper's id list, and getItemData looks entries up by marketId.
	 */
	protected Hashtable<String, EOCatalogEntry> catalogEntries;
	/**
	 * Tradable products of the current market, built by getItemData. Its ITEMID, ITEMNAME and
	 * ITEMTYPE arrays share one index with itemNames.
	 */
	protected EOITEMLIST itemList;
	/**
	 * Order parameters taken from the latest GETSTK reply by TransSTKDATA: default PRICE, JPOS
	 * step, MPRICE denominator ("1" for decimal quotes), OTYPE price types and the DAYTRADE flag.
	 * It is null before the first quote and after clearViewData, and buildTradeInfo dereferences
	 * it.
	 */
	protected EOItem currentItem;
	protected SelectItem selectedItem; // 從相同期貨商品中選擇其他月份及買賣方向
	
	/**
	 * Overwritten by catalogHelper.getCatalogNameList() in initEOView and initMarket before the
	 * market menu shows it.
	 */
	protected String[] marketNames = new String[] { "美國股市", "香港股市"};											//顯示名稱
	protected String[] itemNames;
	/**
	 * Entries shown by priceTypeClickListener. SetPRICETYPE replaces the array with the contract's
	 * OTYPE list, so which types appear, and their order, follow each quote.
	 */
	protected String[] priceTypes = new String[] { "限價", "市價", "停損限價", "停損市價" };
	/**
	 * Fallback used by SetPRICETYPE when there is no currentItem or OTYPE. SetPRICETYPE assigns
	 * this very array to priceTypes.
	 */
	protected String[] defaultPriceTypes = new String[] { "限價", "市價", "停損限價", "停損市價"};
	/**
	 * Replaced from tpParameters.getEOTRADE_SHOW() in onCreateView and in appendEoTradeList.
	 * appendEoTradeList appends 當沖 (day trade) when the contract's DAYTRADE flag is "Y".
	 */
	protected String[] tradeTypeNames = new String[] { "自動", "新倉", "平倉" };
	protected String[] monthList;
	
	/**
	 * "B" or "S". checkInput sets it from the radio group and setDefaultBSMode sets it from the
	 * arguments; buildTradeInfo copies it into the order.
	 */
	protected String bsCode = "";
	protected String bsText = "";
	/**
	 * Product id. parseEOItemList sets it to the catalog's ITEMID, the item menu sets it by name
	 * match, and TransSTKDATA sets it from the quote's I_1 tag.
	 */
	protected String itemId = "";
	protected String marketId = "";
	/**
	 * True when the current contract quotes as whole part plus numerator. SetPriceView and
	 * SetAddMPRICE set it, and every price step, check and build method branches on it.
	 */
	protected boolean fractionPrice = false;
	/**
	 * UpdateItemData sets it true on each quote, then false when the quote's I_E1 tag is "N". In
	 * mode 0, buildTradeInfo and doConfirm read dayTradeBox only while it is true.
	 */
	protected boolean dayTradeEnabled;
	
	protected String marketName = "";
	/**
	 * Contract code that dataHandler case 4 queries. It is set by ParseRangeData, parseEOItemList
	 * and the month menu, and saved under "IDCODE".
	 */
	protected String selectedCode = "";
	/**
	 * Contract suffix built by Trans_StoreID from an argument date. ParseRangeData uses it to pick
	 * the matching contract and then clears it.
	 */
	protected String monthCode = "";
	/**
	 * 0 until a GETFILE reply is accepted, 1 after that, 2 once initEOView re-enters
	 * eo_futures_getfile. callback ignores GETFILE replies while it is non-zero.
	 */
	protected int fileState = 0;
	/**
	 * Bit 1 is set when a GETFILE reply's STATUS is not 2. While it is 0, initEOView stops with
	 * the no-account alert.
	 */
	protected int fileFlags = 0;
	/**
	 * Reset to false before each quote query. In decimal limit mode SetAddMPRICE overwrites the
	 * price only while it is false. No code in this class sets it true.
	 */
	protected boolean priceUserSet = false;
	
	protected int marketIndex = 0;
	protected int itemIndex = 0;
	
	/**
	 * ParseRangeData queries this code when neither spareText4 nor monthCode is set, then clears
	 * it.
	 */
	protected String pendingCode;
	/**
	 * Restored from the saved "MONTH" value. ParseRangeData and onNetworkStatusChanged2 show it in
	 * monthView, and ParseRangeData then clears it.
	 */
	protected String pendingMonth = "";
	/**
	 * When non-empty, initMarket shows this name and uses pendingMarketIndex instead of the
	 * catalog's name, then clears both.
	 */
	protected String pendingMarket = "";
	protected int pendingMarketIndex = 0;
	protected String pendingTag = "";
	
	/**
	 * Filled from the saved-instance Bundle in onCreate. A non-empty savedOrderPrice makes the
	 * GETSTK callback post message 9, so restoreSavedInput writes the type, price and touch price
	 * back after the quote has filled in its defaults.
	 */
	protected String savedTradeType = "";
	protected String savedPriceType;
	protected boolean savedDayTrade = false;
	protected String savedTouchPrice;
	protected String savedTouchOrderPrice = "";
	protected String savedTouchOrderMember = "";
	protected String savedOrderPrice;
	protected String savedOrderPriceBundle = "";
	protected String savedOrderMember = "";
	protected String savedPriceTypeBundle = "";
	
	/**
	 * Matches dataHandler case 10, which resets the best-five and quote views. eo_futures_getrange
	 * posts it before each range request.
	 */
	private static final int CLEAN_VIEW = 10;
	
	/**
	 * Runs the catalog steps through the message queue. Code 0 requests the catalog file (posted
	 * by onCreateView and after a reconnect); code 1 checks the account and moves on to initMarket
	 * (posted by callback after the file reply).
	 */
	@SuppressLint("HandlerLeak")
	protected Handler fileHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			
			switch (msg.what) {
				case 0:// 發送下載檔案電文
					eo_futures_getfile();
					break;
				
				case 1:// 初始化下單畫面
					initEOView();
					break;
			}
		}
	};
	
	/**
	 * One month choice: contract code, display date, side flag and its index in futureItems. It is
	 * filled from monthView, from the month menu or from adapter buttons, and setSelectItemView
	 * writes it back to monthView and the radio group.
	 */
	protected class SelectItem
	{
		protected String code = "";
		protected String date = "";
		protected String bsFlag = "";
		int index;
	}
	
	/**
	 * Indexes into spareNames, the EODATA string array: market id, product id, date, volume, B/S
	 * and price; index 9 carries the position value. This class reads no other index.
	 */
	public static final int DATA_EMARKID = 0;
	public static final int DATA_ESTOCKID = 1;
	public static final int DATA_DATE = 2;
	public static final int DATA_VOL = 3;
	public static final int DATA_BS = 4;
	public static final int DATA_PRICE = 5;
	public static final int DATA_POSITION = 9;
	
	/**
	 * Applies the argument date. A 3-character date is one month letter plus a two-digit year,
	 * e.g. "X24" becomes getEOYear("24") + getFutureDate("X"). A 6-character date already reads
	 * YYYYMM. Both paths also call Trans_StoreID so ParseRangeData can find the contract; any
	 * other length is shown unchanged. The argument B/S then checks a radio, or an empty value
	 * clears the side.
	 */
	private void setmData()
	{
		
		if (!spareNames[DATA_DATE].equals("") && spareNames[DATA_DATE].length() == 3) {
			String year = tradeUtility.getEOYear(spareNames[DATA_DATE].substring(1, 3));
			String month = tradeUtility.getFutureDate(spareNames[DATA_DATE].substring(0, 1));
			String dueMonth = year + month;
			monthView.setText(dueMonth);
			spareNames[DATA_DATE] = "";
			Trans_StoreID(dueMonth);
			itemId = spareNames[DATA_ESTOCKID];
		}
		else if (spareNames[DATA_DATE].length() == 6) {
			Trans_StoreID(spareNames[DATA_DATE]);
			monthView.setText(spareNames[DATA_DATE]);
			itemId = spareNames[DATA_ESTOCKID];
			spareNames[DATA_ESTOCKID] = "";
			spareNames[DATA_DATE] = "";
		}
		else {
			monthView.setText(spareNames[DATA_DATE]);
			spareNames[DATA_DATE] = "";
		}
		
		if (!spareNames[DATA_BS].equals("")) {
			if (spareNames[DATA_BS].equals("B"))
				bsGroup.check(R.id.eo_rb_buy);
			else if (spareNames[DATA_BS].equals("S"))
				bsGroup.check(R.id.eo_rb_sell);
		}
		else {
			// "0" falls into SetupDefBS's default branch, which clears both radios without firing
			// bsCheckListener.
			SetupDefBS("0");
		}
		
	}
	
	// 計算匯率
	protected void CalculateTickRate()
	{
		if (stockItem == null || stockItem.tick == null || stockItem.tick.size() == 0) {
			return;
		}
		
		String exchangeRate = stockItem.specialTag.getString("I_E3");
		ArrayList<String[]> etick = (ArrayList<String[]>) stockItem.tick.clone();
		for (int i = 0; i < stockItem.tick.size(); i++) {
			String dUpLimit = MathUtility.mul(exchangeRate, etick.get(i)[1]);
			if (Double.parseDouble(stockItem.hi) > Double.parseDouble(dUpLimit)) {
				stockItem.tick.get(i)[1] = MathUtility.mulPlain(exchangeRate,
						etick.get(i)[1]);
				stockItem.tick.get(i)[2] = MathUtility.mulPlain(exchangeRate,
						etick.get(i)[2]);
				stockItem.tick.get(i)[3] = MathUtility.mulPlain(exchangeRate,
						etick.get(i)[3]);
			}
		}
	}
	
	/**
	 * Shows the confirmation dialog around headerView, which doConfirm prepares first. OK follows
	 * the same send chain as doConfirm's direct branch: checkOrderPasswordAndSend when
	 * orderBox.isEnable(14); a stored or prompted TP password when getTPWD() is 1 and the account
	 * uses it; a CA password prompt when getCAPWD() is non-zero; otherwise SendOrder. The
	 * confirming flag stops a second send. Cancel and Back both call clearflag.
	 */
	protected void ComfirmDialog()
	{
		
		caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).setView(headerView).setTitle("委託確認").setCancelable(false)
				.setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// A tap too soon after the last one only resets the flags, so a double tap
						// can't send twice.
						if (TradeUtility.getInstance().isFastDoubleClick()) {
							clearflag();
							return;
						}
						if (!confirming) {
							confirming = true;
							if (orderBox != null && orderBox.isEnable(14)) {
								checkOrderPasswordAndSend();
							}
							else {
								// When a HideTradeDialog preference exists for this user, the
								// stored TWPD preference becomes the TP password and the order
								// goes out without a prompt.
								if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isEOUseTPWD()) {
									String keyTWPWD = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
									if (DB_Utility.getPreference(activity, keyTWPWD) != null) {
										byte[] pwd_data = DB_Utility.getPreference(activity,
												TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
										tradeInfo.setTPpwd(IOUtility.readString(pwd_data));
										SendOrder();
									}
									else {
										TPPWD_Dialog();
									}
								}
								else {
									if (TPParameters.getInstance().getCAPWD() != 0) {
										CAPWD_Dialog();
									}
									else {
										SendOrder();
									}
								}
							}
						}
					}
					
				}).setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener()
				{
					
					public void onClick(DialogInterface dialog, int whichButton)
					{
						clearflag();
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog,
															 int keyCode,
															 KeyEvent event)
					{
						if (keyCode == KeyEvent.KEYCODE_BACK)
							clearflag();
						return false;
					}
				}).create(true, tradeInfo.getBS().trim().equals("B") ? true : false); // 這行請注意！！！銷毀MitakeDialog要呼叫MitakeDialog.dismiss();
		caDialog.show();
	}
	
	/**
	 * Finds the itemList index for a product or contract code. When the code is not an exact
	 * ITEMID, its month suffix is dropped: 5 characters if it contains "FF.IF" ("XYZFF.IF" gives
	 * "XYZ"), otherwise 6 characters if longer than 6 ("XYZA24.IF" gives "XYZ"). The last matching
	 * index wins, and a code that matches nothing returns 0, which selects the first product.
	 */
	protected int GetItemSelect(String code)
	{
		String strName = "";
		int rtn = 0;
		for (int i = 0; i < itemList.ITEMID.length; i++) {
			if (itemList.ITEMID[i].equals(code)) {
				strName = itemList.ITEMNAME[i];
			}
		}
		if (strName.equals("")) {
			if (code.contains("FF.IF"))
				code = code.substring(0, code.length() - 5);
			else if (code.length() > 6)
				code = code.substring(0, code.length() - 6);
		}
		for (int i = 0; i < itemList.ITEMID.length; i++) {
			if (itemList.ITEMID[i].equals(code)) {
				rtn = i;
			}
		}
		return rtn;
	}
	
	/**
	 * Contracts of the selected product from the GETRANGE reply. clearViewData nulls the list, and
	 * doConfirm applies the tradability check only when it holds exactly one entry.
	 */
	protected ArrayList<STKItem> rangeItems;
	
	/**
	 * Turns rangeItems into futureItems, one row per contract with its TransDate date, and chooses
	 * the contract to query. It then sets monthView and posts message 4, with spareText4,
	 * monthCode, pendingCode and finally the current selectedCode tried in that order. Each of the
	 * first three is cleared when used, so it affects only one range reply.
	 */
	protected void ParseRangeData()
	{
		boolean DefaultIndex = false;
		if (rangeItems == null) {
			return;
		}
		
		futureItems = new ArrayList<EoTradeFutureV2.FutureListItem>();
		monthList = new String[rangeItems.size()];
		for (int i = 0; i < rangeItems.size(); i++) {
			String Date = TransDate(rangeItems.get(i).code);
			monthList[i] = Date;
			
			FutureListItem futureListItem = new FutureListItem();
			futureListItem.code = rangeItems.get(i).code;
			futureListItem.deal = rangeItems.get(i).deal;
			futureListItem.yclose = rangeItems.get(i).yClose;
			futureListItem.cBuy = rangeItems.get(i).cBuy;
			futureListItem.specTag = rangeItems.get(i).specialTag;
			futureListItem.marketType = rangeItems.get(i).marketType;
			futureListItem.date = Date;
			
			futureItems.add(i, futureListItem);
			
			// Only while a month code is pending, and only until the first hit. A row carrying an
			// I_1 tag must match itemId and contain monthCode. A row without I_1 is skipped if it
			// has an error, otherwise the code is built from itemId.
			if (!monthCode.equals("") && !DefaultIndex) {
				String I_1 = (String) rangeItems.get(i).specialTag.get("I_1");
				if (I_1 != null && !I_1.trim().equals("")) {
					if (itemId.equals(I_1) && rangeItems.get(i).code.contains(monthCode)) {
						// Swaps the month suffix: "XYZA24.IF" with monthCode "C24.IF" gives
						// "XYZC24.IF".
						selectedCode = rangeItems.get(i).code.substring(0, rangeItems.get(i).code.length() - 6) + monthCode;
						DefaultIndex = true;
					}
				}
				else {
					if (rangeItems.get(i).error != null && !rangeItems.get(i).error.trim().equals(""))
						continue;
					// itemId containing "FF.IF" loses those 5 characters before the suffix is
					// added; an id without "." gets the suffix appended; an id that already
					// contains "." is used as is.
					if (itemId.contains("FF.IF"))
						selectedCode = itemId.substring(0, itemId.length() - 5) + monthCode;
					else if (!itemId.contains("."))
						selectedCode = itemId + monthCode;
					else
						selectedCode = itemId;
					
					DefaultIndex = true;
				}
			}
		}
		
		// 設定預設目前月份
		if (!TextUtils.isEmpty(pendingMonth) && !TextUtils.isEmpty(spareText4)) {
			monthView.setText(pendingMonth);
			monthView.setTag(spareText4);
			pendingMonth = "";
		}
		else if (futureItems.size() > 0 && !spareFlag0) {
			selectedCode = futureItems.get(0).code;
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (!TextUtils.isEmpty(pendingMonth)) {
						monthView.setText(pendingMonth);
						pendingMonth = "";
					}
					else {
						monthView.setText(futureItems.get(0).date);
					}
					if (!TextUtils.isEmpty(pendingTag)) {
						monthView.setTag(pendingTag);
						pendingTag = "";
					}
					else {
						monthView.setTag(futureItems.get(0).code);
					}
				}
			});
		}
		
		if (!TextUtils.isEmpty(spareText4)) {
			selectedCode = spareText4;
			spareText4 = "";
			dataHandler.sendEmptyMessage(4);
		}
		else if (!TextUtils.isEmpty(monthCode)) {
			monthCode = "";
			dataHandler.sendEmptyMessage(4);
		}
		else if (!TextUtils.isEmpty(pendingCode)) {
			selectedCode = pendingCode;
			pendingCode = "";
			dataHandler.sendEmptyMessage(4);
		}
		else if (!TextUtils.isEmpty(selectedCode))
		{
			dataHandler.sendEmptyMessage(4);
		}
	}
	
	/**
	 * Subscribes pushes for this code on channel "e" and adds telegramObserver only if it is
	 * absent, so repeated quotes don't register it twice. clearViewData removes the observer, and
	 * doBackFunction deregisters "e".
	 */
	protected void PushStock(String code)
	{
		PublishTelegram.getInstance().register("e", code);
		if (!NetworkManager.getInstance().hasObserver(telegramObserver))
			NetworkManager.getInstance().addObserver(telegramObserver);
		
	}
	
	/**
	 * Posts the rows as message 99, so updateTickData runs through dataHandler. pushStockData and
	 * case 5 call this.
	 */
	@Override
	protected void updateTickRows(ArrayList<String[]> rows)
	{
		Message msg = new Message();
		msg.what = 99;
		msg.obj = rows;
		dataHandler.sendMessage(msg);
	}
	
	/**
	 * Network callbacks post here instead of touching views directly. Some cases post further
	 * codes: case 2 ends by posting 3 through parseEOItemList, and case 3 posts 10 before the
	 * range request. Messages run in posting order.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler dataHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) {
				case 2: // 處理商品清單
					parseEOItemList();
					break;
				case 3:// 商品區間請求
					String type = msg.obj.toString();
					eo_futures_getrange(type);
					break;
				case 4: // 請求查詢商品資料
					// An empty code sends nothing. Resetting priceUserSet lets the reply refill
					// the limit price.
					if (!selectedCode.equals("")) {
						priceUserSet = false;
						getStockData(selectedCode);
					}
					break;
				case 5: // 更新商品跳動點與資料
					updateTickRows(stockItem.tick);
					UpdateItemData();
					break;
				case 6: // 訂閱推播
					if (stockItem != null)
						PushStock(stockItem.code);
					break;
				case 99: // 填入 tick 訊息
					ArrayList<String[]> rowData = (ArrayList<String[]>) msg.obj;
					updateTickData(rowData);
					break;
				case 7: // 收到推播
					runPushData();
					break;
				case 8: // 確認下單後，清除資料
					// orderBox.getClearStatu() decides whether a finished order empties the form;
					// clearflag runs in either case.
					if (orderBox.getClearStatu()) {
						clearViewData(true);
					}
					clearflag();
					break;
				case 9:
					restoreSavedInput();
					restoringInput = false;
					break;
				case 10: // 切換商品時清除報價畫面
					resetBestFiveView();
					resetQuoteView();
					break;
			}
		}
	};
	
	@Override
	public void SetupPrePrice()
	{
		String orgPrice = priceInput.getText().toString();
	}
	
	/**
	 * Builds the YYYYMM display date from the 3 characters before the first "." in a contract
	 * code: one month letter, then two year characters. For example, "XYZA24.IF" gives
	 * getEOYear("24") + getFutureDate("A"). A year slot of "FF" uses the current system year
	 * instead. The code must have "." with at least three characters before it, or substring
	 * throws.
	 */
	protected String TransDate(String STKItemID)
	{
		String year = STKItemID.substring(STKItemID.indexOf(".") - 2, STKItemID.indexOf("."));
		String month = STKItemID.substring(STKItemID.indexOf(".") - 3, STKItemID.indexOf(".") - 2);
		String EOMonth = tradeUtility.getFutureDate(month);
		if (year.contains("FF"))
			year = PhoneUtility.getSystemDate("yyyy");
		else
			year = tradeUtility.getEOYear(year);
		String Date = year + EOMonth;
		return Date;
	}
	
	/**
	 * Builds currentItem from a GETSTK quote. PRICE comes from orderBox rules, then the argument
	 * price, then the last deal. JPOS comes from cSell and MPRICE from cBuy; OTYPE, DAYTRADE and
	 * TTYPE come from tags I_E0, I_E1 and I_0. It then replaces the tick table for the quote's
	 * market type and asks appendEoTradeList, on the UI thread, to add the day-trade option.
	 */
	protected void TransSTKDATA(STKItem stockItem)
	{
		currentItem = new EOItem();
		itemId = (String) stockItem.specialTag.get("I_1");
		// Without an I_1 tag, the product id is the selected code minus its 6-character month
		// suffix.
		if(itemId == null && selectedCode != null && selectedCode.length() > 6)
		{
			itemId = selectedCode.substring(0, (selectedCode.length() - 6));
		}
		if (orderSetupEnabled) {
			if (this.stockItem != null)
				currentItem.PRICE = tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, orderBox);
			else
				currentItem.PRICE = "";
		}
		else
			currentItem.PRICE = stockItem.deal;
		
		// 帶入預設值
		if (spareNames != null && spareNames.length > 5 && spareNames[DATA_PRICE] != null && !spareNames[DATA_PRICE].equals("")) {
			currentItem.PRICE = spareNames[DATA_PRICE];
			spareNames = null;
		}
		
		currentItem.JPOS = stockItem.cSell;
		currentItem.MPRICE = stockItem.cBuy;
		
		//商品為分數報價，則使用合約JPOS(點數)
		if(CommonUtility.isShowFractionNumber(currentItem.MPRICE))
		{
			currentItem.JPOS = (MathUtility.mul(stockItem.cSell, currentItem.MPRICE));
			if(currentItem.JPOS.matches("^\\d+\\.[0]+$")){
				currentItem.JPOS = currentItem.JPOS.substring(0, currentItem.JPOS.indexOf("."));
			}
		}
		// The float round trip normalises JPOS: "0.50" becomes "0.5", and "5" becomes "5.0", which
		// the regex trims back to "5".
		if(!TextUtils.isEmpty(currentItem.JPOS))
		{
			float toFloatValue = Float.valueOf(currentItem.JPOS);
			currentItem.JPOS = String.valueOf(toFloatValue);
			if(currentItem.JPOS.matches("^\\d+\\.[0]+$")){
				currentItem.JPOS = currentItem.JPOS.substring(0, currentItem.JPOS.indexOf("."));
			}
		}
		currentItem.OTYPE = (String) stockItem.specialTag.get("I_E0");
		currentItem.DAYTRADE = (String) stockItem.specialTag.get("I_E1");
		currentItem.TTYPE = (String) stockItem.specialTag.get("I_0");
		
		// Dropping the cached ticks first makes the new single range take effect.
		// "-99999,99999,step" covers every price with one step of JPOS ÷ MPRICE, e.g. 0.25 ÷ 1
		// gives 0.25 for a decimal contract.
		TickInfoUtil.getInstance()
				.removeTickInfo(this.stockItem.marketType, TickType.asTickType(this.stockItem.marketType));// 強制更新價格點
		String jpos = "";
		jpos = "-99999,99999," + MathUtility.div(currentItem.JPOS, currentItem.MPRICE);
		TickInfoUtil.getInstance().addTickInfo(this.stockItem.marketType, jpos, TickType.asTickType(this.stockItem.marketType));
		
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// 請求當沖選項加載
				appendEoTradeList(currentItem.DAYTRADE);
			}
		});
	}
	
	/**
	 * With daytrade "Y", the menu is built fresh from the EOTRADE_SHOW entries (if any) plus 當沖,
	 * so repeated quotes never add 當沖 twice. Any other flag resets the menu to EOTRADE_SHOW when
	 * it exists and leaves it unchanged when it doesn't.
	 */
	protected void appendEoTradeList(String daytrade) {
		int length;
		if ("Y".equals(daytrade)) {
			ArrayList<String> item = new ArrayList<String>();
			if (tpParameters.getEOTRADE_SHOW() != null) {
				length = tpParameters.getEOTRADE_SHOW().length;
				item.addAll(Arrays.asList(tpParameters.getEOTRADE_SHOW()).subList(0, length));
			}
			item.add("當沖");
			length = item.size();
			tradeTypeNames = new String[length];
			item.toArray(tradeTypeNames);
		}
		else if (tpParameters.getEOTRADE_SHOW() != null) {
			tradeTypeNames = new String[tpParameters.getEOTRADE_SHOW().length];
			tradeTypeNames = tpParameters.getEOTRADE_SHOW();
		}
	}

	/**
	 * Turns YYYYMM into the suffix stored in monthCode: revFutureDate(month number) + two-digit
	 * year + ".IF". For example, "202403" gives revFutureDate(3) + "24" + ".IF". Input shorter
	 * than 6 characters, or a non-numeric month, throws.
	 */
	protected void Trans_StoreID(String Date)
	{
		String tmp = Date.substring(4, 6);
		String M = tradeUtility.revFutureDate(Integer.parseInt(tmp));
		String Y = Date.substring(2, 4);
		
		monthCode = M + Y + ".IF";
	}
	
	/**
	 * Runs for each quote (message 5). It refreshes the price-type list and the price fields,
	 * redraws the best-five view, and shows the day-trade box unless tag I_E1 is "N", keeping
	 * dayTradeEnabled matched to that visibility.
	 */
	protected void UpdateItemData()
	{
		if(stockItem != null)
		{
			SetPRICETYPE();
			SetAddMPRICE();
			runPushData();
			
			dayTradeEnabled = true;
			if(orderView.findViewById(R.id.cb_daytrade) != null)
				orderView.findViewById(R.id.cb_daytrade).setVisibility(View.VISIBLE);
			
			if(stockItem != null)
			{
				if(stockItem != null)
				{
					if(stockItem.specialTag.containsKey("I_E1"))
					{
						String I_E1 = (String) stockItem.specialTag.get("I_E1");
						if(I_E1 != null && I_E1.equals("N"))
						{
							if(orderView.findViewById(R.id.cb_daytrade) != null)
								orderView.findViewById(R.id.cb_daytrade).setVisibility(View.INVISIBLE);
							dayTradeEnabled = false;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Copies screen state into a TradeInfo for confirmation and sending. checkInput must run
	 * first, since it sets bsCode and bsText and has checked the quantity as an integer, and
	 * currentItem must be loaded. EORDERPRICE1 holds the whole price or "M" for market,
	 * EORDERPRICE2 the MPRICE denominator and EORDERPRICE3 the numerator. ETOUCH1, ETOUCH2 and
	 * ETOUCH3 hold the trigger price, denominator and numerator in the same way.
	 */
	protected TradeInfo buildTradeInfo(View v)
	{
		TradeInfo tradeInfo = new TradeInfo();
		tradeInfo.setText_Account(accountTitleView.getText().toString());
		tradeInfo.setMARK(marketId);
		tradeInfo.setStockID(itemId);
		tradeInfo.setText_Stock(itemView.getText().toString());
		tradeInfo.setSDate(monthView.getText().toString());
		
		// Mode 1 maps the button label through tpParameters.getEOTRADE(). 當沖 sets DAYTRADE "Y";
		// EOTRADE is then empty when the contract has any DAYTRADE flag, and otherwise takes the
		// value for 自動 (auto). Mode 0 sends DAYTRADE "Y" only when day trade is allowed and the
		// box is checked, and leaves EOTRADE unset.
		if(tradeListMode == 1)
		{
			String currentTradeTypeButton = tradeTypeButton.getText().toString();
			if (currentTradeTypeButton.equals("當沖")) {
				tradeInfo.setDAYTRADE("Y");
				// 商品有當沖屬性時 EOTRADE 帶空值
				if (currentItem != null) {
					String dayTrade = currentItem.DAYTRADE;
					if (dayTrade != null && !dayTrade.equals("")) {
						tradeInfo.setEOTRADE("");
					} else {
						tradeInfo.setEOTRADE(tpParameters.getEOTRADE().get("自動"));
					}
				}
				else {
					tradeInfo.setEOTRADE(tpParameters.getEOTRADE().get("自動"));
				}
			} else {
				tradeInfo.setDAYTRADE("");
				tradeInfo.setEOTRADE(tpParameters.getEOTRADE().get(currentTradeTypeButton));
			}
		}
		else if(dayTradeEnabled)
		{
			// 勾選當沖時 DAYTRADE 帶 Y
			if (dayTradeBox.isChecked()) {
				tradeInfo.setDAYTRADE("Y");
			} else {
				tradeInfo.setDAYTRADE("");
			}
		}
		
		tradeInfo.setText_BS(bsText);
		tradeInfo.setBS(bsCode);
		
		String text_price = "";
		String MPrice = "";
		String MPrice2 = "";
		String MPrice3 = "";
		String TPrice = "";
		String TPrice2 = "";
		String TPrice3 = "";
		MPrice = currentItem.MPRICE;
		TPrice2 = MPrice;
		String priceType = priceTypeButton.getText().toString();
		// Limit sends the typed price. Market sends "M" with display text 市價. The stop types also
		// carry the touch price, and numerators are read only in fraction mode. A label outside
		// these four, such as an unmapped OTYPE code, leaves every price field empty.
		switch (priceType) {
			case "限價":
				// 限價
				text_price = priceInput.getText().toString().trim();
				MPrice2 = priceInput.getText().toString().trim();
				if (fractionPrice) {
					MPrice3 = priceMemberEdit.getText().toString().trim();
				}
				break;
			case "市價":
				// 市價
				MPrice2 = "M";
				text_price = "市價";
				break;	
			case "停損限價":
				// 停損限價
				text_price = priceInput.getText().toString().trim();
				MPrice2 = priceInput.getText().toString().trim();
				if (fractionPrice) {
					MPrice = currentItem.MPRICE;
					MPrice3 = priceMemberEdit.getText().toString().trim();
					TPrice = touchPriceEdit.getText().toString().trim();
					TPrice3 = touchPriceMemberEdit.getText().toString().trim();
				}
				else {
					TPrice = touchPriceEdit.getText().toString().trim();
				}
				break;
			case "停損市價":
				// 停損市價
				MPrice2 = "M";
				text_price = "市價";
				if (fractionPrice) {
					TPrice = touchPriceEdit.getText().toString().trim();
					MPrice = currentItem.MPRICE;
					TPrice3 = touchPriceMemberEdit.getText().toString().trim();
				}
				else {
					TPrice = touchPriceEdit.getText().toString().trim();
				}
				break;
		}
		
		tradeInfo.setText_Price(text_price);
		tradeInfo.setEORDERPRICE1(MPrice2);
		tradeInfo.setEORDERPRICE2(MPrice);
		tradeInfo.setEORDERPRICE3(MPrice3);
		tradeInfo.setETOUCH1(TPrice);
		tradeInfo.setETOUCH2(TPrice2);
		tradeInfo.setETOUCH3(TPrice3);
		// Parsing and re-printing drops leading zeros, e.g. "007" is sent as "7".
		tradeInfo.setText_Vol(String.valueOf(Integer.parseInt(quantityInput.getText().toString().trim())));
		tradeInfo.setVol(String.valueOf(Integer.parseInt(quantityInput.getText().toString().trim())));
		return tradeInfo;
	}
	
	/**
	 * 還原上次下單的內容到View
	 */
	protected void restoreSavedInput()
	{
		priceTypeButton.setText(savedPriceType);
		SetPriceView();
		priceInput.setText(savedOrderPrice);
		touchPriceEdit.setText(savedTouchPrice);
		savedPriceType = "";
		savedOrderPrice = "";
		savedTouchPrice = "";
	}

	@Override
	public void buttonEventPriceAdd()
	{
		if (priceInput != null && priceInput.getText() != null) {
			String priceInputValue = priceInput.getText().toString();
			String priceInputMemberValue = "";
			if (priceMemberEdit != null && priceMemberEdit.getText() != null) {
				priceInputMemberValue = priceMemberEdit.getText().toString();
			}
			
			if (TextUtils.isEmpty(priceInputValue)) {
				return;
			}
			if (fractionPrice && TextUtils.isEmpty(priceInputMemberValue)) {
				return;
			}
			
			// 判斷 是否有輸入市價
			if (priceInputValue.equals("市價")) {
				return;
			}
			
			// 判斷是不是數字
			if (priceInputValue.matches("^[-]?\\d+(\\.\\d+)?$") == false) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				priceInput.setText("");
				return;
			}
			if (checkOrderPrice(priceInputValue, priceInputMemberValue) == false) {
				return;
			}
			
			boundaryMode = 1;
			setMasurePrice();
			SetupPrePrice();
		}
	}
	
	@Override
	public void buttonEventPriceAdd2()
	{
		String MPrice = "";
		String TPrice = "";
		long JPos = 0;
		if (fractionPrice) {
			if (touchPriceEdit.getText() != null) {
				if(touchPriceEdit.getText().toString().trim().equals(""))
				{
					touchPriceEdit.setText("1");
				}
				else
				{
					if (touchPriceMemberEdit.getText().toString().equals(""))
						touchPriceMemberEdit.setText("0");
					long MPriceLong = FinanceFormat.converLong(touchPriceMemberEdit.getText().toString());
					int accuracy = 2;
					if (MPriceLong >= 0) {
						if (currentItem.JPOS != null) {
							JPos = FinanceFormat.converLong(currentItem.JPOS);
							if (JPos < 10) // 讓 即時分數 顯示 到小數點後4位
								accuracy = 4;
							else if (JPos < 10000) // 讓 即時分數 顯示 到小數點後3位
								accuracy = 3;
							MPriceLong += JPos;
							if (MPriceLong >= FinanceFormat.converLong(currentItem.MPRICE)) {
								TPrice = touchPriceEdit.getText().toString().trim();
								if (TPrice.contains(".")) {
									TPrice = TPrice.substring(0, TPrice.indexOf("."));
									touchPriceEdit.setText(TPrice);
								}
								int price = Integer.parseInt(touchPriceEdit.getText().toString().trim());
								TPrice = String.valueOf(price + 1);
								touchPriceEdit.setText(TPrice);
								
								MPrice = FinanceFormat.converString(MPriceLong - FinanceFormat.converLong(currentItem.MPRICE));
							}
							else {
								MPrice = FinanceFormat.converString(MPriceLong);
							}
						}
						else {
							MPriceLong += 1;
							MPrice = String.valueOf(MPriceLong);
						}
					}
					MPrice = tradeUtility.formatStringFloat(accuracy, MPrice);
					if (MPrice.matches("^\\d+\\.[0]+$")) {
						MPrice = MPrice.substring(0, MPrice.indexOf("."));
					}
					touchPriceMemberEdit.setText(MPrice);
				}
			}
		}
		else {
			if (touchPriceEdit.getText() != null) {
				if(touchPriceEdit.getText().toString().trim().equals(""))
				{
					touchPriceEdit.setText("1");
				}
				else
				{
					// Decimal mode adds JPOS with BigDecimal and strips trailing zeros, e.g.
					// "100.5" + "0.25" gives "100.75".
					String priceStr = touchPriceEdit.getText().toString();
					if (currentItem != null) {
						priceStr = tradeUtility.Math_BigDecimal("+", priceStr, currentItem.JPOS);
					}
					priceStr = TPUtil.removeTailZero(priceStr);
					touchPriceEdit.setText(priceStr);
				}
			}
		}
	}

	@Override
	public void buttonEventPriceDec()
	{
		if (priceInput != null && priceInput.getText() != null) {
			String priceInputValue = priceInput.getText().toString();
			String priceInputMemberValue = "";
			if (priceMemberEdit != null && priceMemberEdit.getText() != null) {
				priceInputMemberValue = priceMemberEdit.getText().toString();
			}
			
			if (TextUtils.isEmpty(priceInputValue)) {
				return;
			}
			if (fractionPrice && TextUtils.isEmpty(priceInputMemberValue)) {
				return;
			}
			
			if (priceInputValue.equals("市價")) {
				return;
			}
			
			if (priceInputValue.matches("^[-]?\\d+(\\.\\d+)?$") == false) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				priceInput.setText("");
				return;
			}
			
			if (checkOrderPrice(priceInputValue, priceInputMemberValue) == false) {
				return;
			}
			
			boundaryMode = 2;
			setMasurePrice();
			SetupPrePrice();
		}
	}
	
	@Override
	public void buttonEventPriceDec2()
	{
		String MPrice = "";
		String TPrice = "";
		long JPos = 0;
		if (fractionPrice) {
			if (touchPriceEdit.getText() != null) {
				if(touchPriceEdit.getText().toString().trim().equals(""))
				{
					touchPriceEdit.setText("1");
				}
				else
				{
					if (touchPriceMemberEdit.getText().toString().equals(""))
						touchPriceMemberEdit.setText("0");
					long MPriceLong = FinanceFormat.converLong(touchPriceMemberEdit.getText().toString());
					int accuracy = 2;
					if (MPriceLong >= 0) {
						if (currentItem.JPOS != null) {
							
							JPos = FinanceFormat.converLong(currentItem.JPOS);
							if (JPos < 10) // 讓 即時分數 顯示 到小數點後4位
								accuracy = 4;
							else if (JPos < 10000) // 讓 即時分數 顯示 到小數點後3位
								accuracy = 3;
							
							// 分子小於跳動點時向整數位借位
							boolean borrow = MPriceLong < JPos;
							if (borrow) {
								MPriceLong += FinanceFormat.converLong(currentItem.MPRICE);
							}
							MPriceLong -= JPos;
							if (borrow) {
								TPrice = touchPriceEdit.getText().toString().trim();
								if (TPrice.contains(".")) {
									TPrice = TPrice.substring(0, TPrice.indexOf("."));
									touchPriceEdit.setText(TPrice);
								}
								int price = Integer.parseInt(touchPriceEdit.getText().toString().trim());
								MPrice = FinanceFormat.converString(MPriceLong);
								TPrice = String.valueOf(price - 1);
								touchPriceEdit.setText(TPrice);
							}
							else {
								MPrice = FinanceFormat.converString(MPriceLong);
							}
						}
						else {
							MPriceLong -= 1;
							MPrice = String.valueOf(MPriceLong);
						}
					}
					MPrice = tradeUtility.formatStringFloat(accuracy, MPrice);
					if (MPrice.matches("^\\d+\\.[0]+$")) {
						MPrice = MPrice.substring(0, MPrice.indexOf("."));
					}
					touchPriceMemberEdit.setText(MPrice);
				}
			}
		}
		else {
			if (touchPriceEdit.getText() != null) {
				if(touchPriceEdit.getText().toString().trim().equals(""))
				{
					touchPriceEdit.setText("1");
				}
				else
				{
					String priceStr = touchPriceEdit.getText().toString();
					if (currentItem != null) {
						priceStr = tradeUtility.Math_BigDecimal("-", priceStr, currentItem.JPOS);
					}
					priceStr = TPUtil.removeTailZero(priceStr);
					touchPriceEdit.setText(priceStr);
				}
			}
		}
	}
	
	@Override
	public void buttonEventVolAdd()
	{
		if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                int volume = 1;
                quantityInput.setText(String.valueOf(volume));
            } else {
                int volume =
                        Integer.parseInt(quantityInput.getText().toString());

                if (volume < 1) {
                    volume = 1;
                } else {
                    volume = volume + 1;
                }

                quantityInput.setText(String.valueOf(volume));
            }
		}
	}
	
	@Override
	public void buttonEventVolDec()
	{
		if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
				int volume = 1;
				quantityInput.setText(String.valueOf(volume));
            } else {
                int volume =
                        Integer.parseInt(quantityInput.getText().toString());
				
				if (volume <= 1) {
					volume = 1;
				} else {
					volume = volume - 1;
				}
				
				quantityInput.setText(String.valueOf(volume));
			}
		}
	}
	
	protected void fillSelectItem(SelectItem selectedItem, int index, String code, String date, String bsFlag)
	{
		selectedItem.index = index;
		selectedItem.code = code;
		selectedItem.date = date;
		selectedItem.bsFlag = bsFlag;
		
	}
	
	@Override
	public void callback(TelegramData data)
	{
		if (data.peterCode == 0 && data.gatewayCode == 0) {
			TPTelegramData tp = TPParse.parseTelegram(activity, data);
			// Only the first accepted GETFILE reply is handled, because fileState becomes 1. A
			// STATUS 2 reply is not parsed and leaves fileFlags at 0, which initEOView then stops
			// on.
			if (tp.funcID.equals("GETFILE") && fileState == 0) {
				Bundle bundle = ParserTelegram.parseFile(data.content);
				
				if (bundle != null) {
					fileState = 1;
					if (bundle.getByte("STATUS") != 2) {
						fileFlags = fileFlags | 1;
						
						parseFileData(data);
					}
					if (!detached)
						fileHandler.sendEmptyMessage(1);
				}
			}
			else if (tp.funcID.equals("GETRANGE")) {
				rangeItems = new ArrayList<STKItem>();
				rangeItems = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list;
				ParseRangeData();
			}
			else if (tp.funcID.equals("GETSTK")) {
				stockItem = new STKItem();
				// Only the first parsed row is used. Message 5 fills the fields now and message 6
				// subscribes pushes a second later. Argument data is then cleared. A saved price
				// posts 9 after 5, so the restore runs after the quote's defaults.
				stockItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list.get(0);
				if (stockItem != null && stockItem.error != null && !stockItem.error.equals("")) {
					showAlert(stockItem.error);
				}
				else if (stockItem != null) {
					TransSTKDATA(stockItem);
					dataHandler.sendEmptyMessage(5);
					dataHandler.sendEmptyMessageDelayed(6, 1000);
				} else {
					showAlert(activity.getResources().getString(R.string.no_find_product));
				}
				clearForwardData();
				if (!TextUtils.isEmpty(savedOrderPrice)) {
					dataHandler.sendEmptyMessage(9);
				}
			}
			else if (tp.funcID.equals("W1701")) {
				// The order result. Accounts with ACTIVE_POP_MSG get sendActiveMsg; otherwise the
				// reply MSG, or O_DONE, is shown. clearDataAfterOrder() decides between emptying
				// the form (message 8) and only resetting the flags.
				AccountsObject accountsObject = (AccountsObject) tp.tp;
				if (accInfo.isACTIVE_POP_MSG()) {
					sendActiveMsg(accountsObject);
				}
				else {
					if (accountsObject.getMSG() != null)
						showAlert(accountsObject.getMSG());
					else
						showAlert(ACCInfo.getMessage("O_DONE"));
				}
				if (clearDataAfterOrder())
					dataHandler.sendEmptyMessage(8);
				else
					clearflag();
			}
		}
		else {
			if (data.message != null && data.message.length() > 0)
				showAlert(data.message);
			clearflag();
		}
		stopProgressDialog();
	}
	
	@Override
	public void callbackTimeout()
	{
		clearflag();
		stopProgressDialog();
		ToastUtility.showMessage(activity, "callbackTimeout !! ");
	}
	
	/**
	 * Checks in a fixed order and shows one alert for the first failure. The order is: price
	 * present (and numerator in fraction mode), price numeric or 市價, checkOrderPrice, side chosen,
	 * touch price for the stop types, quantity between 1 and EO_ORDER_LIMIT, and month set. The CA
	 * check and the MLS stop rules follow and can also fail.
	 */
	protected boolean checkInput()
	{
		boolean isCheck = true;
		String price = priceInput.getText().toString().trim();
		String memberPrice = priceMemberEdit.getText().toString().trim();
		
		if (price.equals("") || (fractionPrice && (price.equals("") || memberPrice.equals("")))) {
			showAlert(ACCInfo.getMessage("O_P_EMPTY"));
			isCheck = false;
		}
		else if (!price.equals("市價") && !price.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$")) {
			showAlert(ACCInfo.getMessage("FO_P_EMPTY"));
			isCheck = false;
		}
		else {
			if(!checkOrderPrice(price, memberPrice))
				return false;
			
			bsCode = "";
			if (bsGroup.getCheckedRadioButtonId() == R.id.eo_rb_buy) {
				bsCode = "B";
				bsText = "買進";
			}
			else if (bsGroup.getCheckedRadioButtonId() == R.id.eo_rb_sell) {
				bsCode = "S";
				bsText = "賣出";
			}
			
			if (bsCode.equals("") || bsCode.equals("--")) {
				showAlert("請選擇買賣別!!");
				
				isCheck = false;
			}
			else {
				String priceType = priceTypeButton.getText().toString();
				if ((priceType.equals("停損限價") || priceType.equals("停損市價")) && touchPriceEdit.getText().toString().trim().equals("")) {
					showAlert(ACCInfo.getMessage("O_P_EMPTY"));
					
					isCheck = false;
				}
				else {
					String vol = quantityInput.getText().toString().trim();
					// The first "0" character in EO_ORDER_OUT_OF_RANGE is replaced by the limit,
					// e.g. limit 50 turns "max 0" into "max 50". Both values must parse as
					// integers.
					String limit = ACCInfo.getMessage("EO_ORDER_LIMIT");
					
					if (vol.equals("") || Integer.parseInt(vol) < 1) {
						showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
						
						isCheck = false;
					}
					else {
						// 總量上限由參數設定
						if (Integer.parseInt(vol) > Integer.parseInt(limit)) {
							String message = ACCInfo.getMessage("EO_ORDER_OUT_OF_RANGE").replaceFirst("[0]", String.valueOf(limit));
							showAlert(message);
							isCheck = false;
						}
						else {
							if (monthView.getText().toString().trim().equals("") || monthView.getText().toString().trim().equals("--")) {
								showAlert(ACCInfo.getMessage("GO_DATESET_ERROR"));
								isCheck = false;
							}
							else {
								// 啟用CA下單功能後判斷憑證與序號 ----------
								if (userInfo.getSelectECUserDetailInfo().isNeedCA()) {
									boolean caResult = CertificateUtility.checkCertSerialExit(activity, tpProdId, userInfo.getID());
									if (!caResult) {
										isCheck = caResult;
										String appRedirect = "N";
										if (tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
											appRedirect = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
										}
										if (appRedirect != null && appRedirect.equals("Y")) {
											TPLoginInfo tpLoginInfo = new TPLoginInfo();
											tpLoginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
											tpLoginInfo.TimeMargin = CommonUtility.getMargin();
											tpLoginInfo.PhoneModel = PhoneInfo.model;
											tpLoginInfo.PhoneIMEI = PhoneInfo.imei;
											TPLoginCallback loginCallback = new TPLoginCallback(
													tpLibAdapter.TLHelper, tpLoginInfo, tpLibAdapter.fingerTouchHelper);
											loginCallback.checkCAStatus();
										}
										else {
											showDownloadCADialog();
										}
									}
								}
								// --------------------------
								
								if (accInfo.getTPProdID().toUpperCase().equals("MLS")) {
									if (priceType.equals("停損限價") || priceType.equals("停損市價")) {
										if (bsCode.equals("B")) { //買進停損
											Double tprice = Double.parseDouble(getTPRICE());
											Double lastPrice = null;
											if (stockItem.deal == null || stockItem.deal.equals("") || stockItem.deal.equals("0")) {
												lastPrice = Double.parseDouble(stockItem.yClose);
											}
											else {
												lastPrice = Double.parseDouble(stockItem.deal);
											}
											if (tprice >= lastPrice) { //扳動價>= 成交價
												if (priceType.equals("停損限價")) {
													Double oprice = Double.parseDouble(getPRICE());
													if (oprice <= tprice) { //委託價<= 扳動價
														showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG2"));
														isCheck = false;
													}
												}
											}
											else {
												showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG1"));
												isCheck = false;
											}
										}
										else if (bsCode.equals("S")) { //賣出停損
											Double tprice = Double.parseDouble(getTPRICE());
											Double lastPrice = null;
											if (stockItem.deal == null || stockItem.deal.equals("") || stockItem.deal.equals("0")) {
												lastPrice = Double.parseDouble(stockItem.yClose);
											}
											else {
												lastPrice = Double.parseDouble(stockItem.deal);
											}
											if (tprice <= lastPrice) { //扳動價<= 成交價
												if (priceType.equals("停損限價")) {
													Double oprice = Double.parseDouble(getPRICE());
													if (oprice >= tprice) { //委託價>= 扳動價
														showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG4"));
														isCheck = false;
													}
												}
											}
											else {
												showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG3"));
												isCheck = false;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return isCheck;
	}

    /**
     * Shared by the price step buttons and checkInput. It rejects an empty price, an empty
     * numerator in fraction mode, and any price priceValidateAndToastMessage refuses. In fraction
     * mode the numerator must also match OSF_ORDER_PRICE_RESTRICT1 and be less than the quote's
     * cBuy: with cBuy 32, numerator 31 passes and 32 fails.
     */
    public boolean checkOrderPrice(String price, String memberPrice)
	{
		if (TextUtils.isEmpty(price)) {
			return false;
		}
		if (fractionPrice && TextUtils.isEmpty(memberPrice)) {
			return false;
		}

		boolean result = priceValidateAndToastMessage(price);
		if (!result) {
			return false;
		}

		// 分數報價時，分子須小於分母
		if (fractionPrice) {
			String fractionPrice = stockItem.cBuy;

			String item1 = TradeUtility.trimTailZero(fractionPrice);

			BigDecimal bdItem2 = new BigDecimal(memberPrice);
			BigDecimal bdItem1 = new BigDecimal(item1);
			boolean checkResult1 = memberPrice.matches(RegularEx.OSF_ORDER_PRICE_RESTRICT1);
			boolean checkResult2 = bdItem2.compareTo(bdItem1) < 0;

			if (!checkResult1 || !checkResult2) {
				showAlert(ACCInfo.getMessage("OSF_P_FORMAT_ERROR3"));
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Called after the first quote, so later quotes and views use defaults instead of the EODATA
	 * values.
	 */
	protected void clearForwardData()
	{
		spareNames = null;
		spareFlag0 = false;
	}
	
	/** 切換商品時清除觀盤室的成交明細 */
	protected void resetQuoteView()
	{
		if (priceDetailAdapter != null) {
			resetDefaultTick();
		}
	}
	
	/**
	 * With stockItem null, pushStockData and runPushData ignore pushes until the next GETSTK reply
	 * sets a quote.
	 */
	protected void clearPushView()
	{
		stockItem = null;
	}
	
	/**
	 * Resets the form after a market change or a finished order. It stops pushes, drops the range
	 * list and currentItem, resets price, month, type and day trade, reapplies the default volume,
	 * and hides the numerator and touch rows through switchItemView. B/S is cleared only when
	 * asked. A new quote is needed before buildTradeInfo can run again.
	 */
	protected void clearViewData(boolean isClearBSButton)
	{
		if (NetworkManager.getInstance().hasObserver(telegramObserver))
			NetworkManager.getInstance().removeObserver(telegramObserver);
		
		rangeItems = null;
		currentItem = null;
		priceInput.setText("");
		priceInput.setTextColor(Color.WHITE);
		monthView.setText("");
		priceTypeButton.setText("限價");
		if (dayTradeBox != null) {
			dayTradeBox.setChecked(false);
		}
		
		setDefaultVol();
		switchItemView();
		if (isClearBSButton) {
			SetupDefBS("");
		}
		enablePriceItem(true);
		resetBestFiveView();
	}
	
	@Override
	protected View createOrderView(LayoutInflater inflater, ViewGroup container)
	{
		return inflater.inflate(R.layout.eo_order_future_v2, container, false);
	}
	
	/**
	 * Stops the "e" pushes that PushStock registered once the base class has handled Back.
	 */
	@Override
	public void doBackFunction()
	{
		super.doBackFunction();
		
		PublishTelegram.getInstance().deregister("e");
	}
	
	@SuppressLint("InflateParams")
	@Override
	public void doConfirm()
	{
		if (rangeItems != null && rangeItems.size() == 1 && stockItem != null) {
			String[] osfTradeInfo = EO_Setup.getOsfTradeMessage(stockItem);
			if (osfTradeInfo != null) {
				boolean isTradeable = !osfTradeInfo[0].equals("N");
				if (!isTradeable) {
					String errorMessage = osfTradeInfo[1];
					if (errorMessage == null || errorMessage.equals("")) {
						errorMessage = ACCInfo.getMessage("ITEM_NOT_TRADABLE");
					}
					showAlert(errorMessage);
					return;
				}
			}
		}
		
		if (!sending) {
			sending = true;
			
			if (!checkInput()) {
				sending = false;
				
				return;
			}
			
			tradeInfo = buildTradeInfo(orderView);
			LayoutInflater factory = LayoutInflater.from(activity);
			headerView = factory.inflate(R.layout.accounts_check, null);
			if (tradeInfo.getBS().trim().equals("B")) {
				headerView.setBackgroundColor(0xFFFEE2E3);
			}
			else if (tradeInfo.getBS().trim().equals("S")) {
				headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
			}
			((TextView) headerView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
			
			showAccountInfo(headerView);
			String priceType = priceTypeButton.getText().toString();
			String confirm;
			// A fractional price reads as whole, numerator and denominator, e.g. "101 16/32".
			confirm = "交易所：" + marketName + "\n商品：" + tradeInfo.getText_Stock() +
					"\n履約月：" + tradeInfo.getSDate() + "\n買賣：" + tradeInfo.getText_BS() + "\n" +
					"類別：" + priceType + "\n";
			// Mode 0 adds a 當沖 yes/no line only when day trade is allowed. Mode 1 adds the chosen
			// 倉別 (position type) instead.
			if(tradeListMode == 0)
			{
				if (dayTradeEnabled) {
					if (dayTradeBox != null) {
						if (dayTradeBox.isChecked()) {
							confirm += "當沖：是\n";
						} else {
							confirm += "當沖：否\n";
						}
					}
				}
			}
			else if(tradeListMode == 1)
			{
				String currentTradeTypeButton = tradeTypeButton.getText().toString();
				confirm += "倉別：" + currentTradeTypeButton + "\n";
			}
			if(fractionPrice)
			{
				if(!tradeInfo.getETOUCH1().equals("") && !tradeInfo.getETOUCH3().equals(""))
				{
					confirm += ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + " " + tradeInfo.getETOUCH3()
							+ "/" + tradeInfo.getETOUCH2() + "\n";
				}
				else if(!tradeInfo.getETOUCH1().equals(""))
				{
					confirm += ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + "\n";
				}
			}
			else
			{
				if(!tradeInfo.getETOUCH1().equals(""))
				{
					confirm += ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + "\n";
				}
			}
			confirm += "數量：" + tradeInfo.getText_Vol() + "口\n";
			if (tradeInfo.getText_Price().equals("市價")) {
				if (tradeInfo.getBS().trim().equals("B"))
					confirm += "買價：" + tradeInfo.getText_Price();
				else
					confirm += "賣價：" + tradeInfo.getText_Price();
			}
			else {
				if (!fractionPrice) {
					if (tradeInfo.getBS().trim().equals("B"))
						confirm += "買價：" + tradeInfo.getText_Price();
					else
						confirm += "賣價：" + tradeInfo.getText_Price();
				}
				else {
					if (tradeInfo.getBS().trim().equals("B"))
						confirm += "買價：" +
								tradeInfo.getText_Price() + " " + tradeInfo.getEORDERPRICE3() + "/" + tradeInfo.getEORDERPRICE2();
					else
						confirm += "賣價：" +
								tradeInfo.getText_Price() + " " + tradeInfo.getEORDERPRICE3() + "/" + tradeInfo.getEORDERPRICE2();
				}
			}
			((TextView) headerView.findViewById(R.id.TV_Data)).setText(confirm);
			LinearLayout lineLayout = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
			((ViewGroup) lineLayout.getParent()).removeView(lineLayout);
			
			// With orderBox settings active, the dialog appears only when both getComfirmStatu()
			// and isOrderConfrimViewEnable() are true; otherwise the order goes straight into the
			// same password chain as ComfirmDialog. Without orderBox settings the dialog always
			// appears.
			if (orderSetupEnabled) {
				if (orderBox.getComfirmStatu() && orderBox.isOrderConfrimViewEnable()) {
					// 跳出交易確認dialog
					ComfirmDialog();
				}
				else {
					if (!confirming) {
						confirming = true;
						if (orderBox != null && orderBox.isEnable(14)) {
							checkOrderPasswordAndSend();
						}
						else {
							if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isEOUseTPWD()) {
								String keyTWPWD = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
								if (DB_Utility.getPreference(activity, keyTWPWD) != null) {
									byte[] pwd_data = DB_Utility.getPreference(activity,
											TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
									tradeInfo.setTPpwd(IOUtility.readString(pwd_data));
									SendOrder();
								}
								else {
									TPPWD_Dialog();
								}
							}
							else {
								if (TPParameters.getInstance().getCAPWD() != 0) {
									CAPWD_Dialog();
								}
								else {
									SendOrder();
								}
							}
						}
					}
				}
			}
			else {
				ComfirmDialog();
			}
		}
		else {
			ToastUtility.showMessage(activity, ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
		}
	}
	
	/**
	 * The step buttons are disabled for the market types, where the price field reads 市價.
	 */
	protected void enablePriceItem(boolean setEnabled)
	{
		if (setEnabled) {
			orderView.findViewById(R.id.eo_btn_price_add).setEnabled(true);
			orderView.findViewById(R.id.eo_btn_price_dec).setEnabled(true);
		}
		else {
			orderView.findViewById(R.id.eo_btn_price_add).setEnabled(false);
			orderView.findViewById(R.id.eo_btn_price_dec).setEnabled(false);
		}
	}
	
	/**
	 * downloadMode 0 means catalogFileType still reads ELIST and the static hasDownloadEList flag
	 * is set. A request goes out in mode 1 while no reply has been accepted, or in mode 0 while
	 * catalogEntries is null. Otherwise the loaded catalog is reused and initMarket runs at once.
	 * The request names file PCOMS\<product id> with catalogHelper's stored ELIST version.
	 */
	protected void eo_futures_getfile()
	{
		String selectedItemFileName;
		int downloadMode = 0;
		if (catalogFileType.equals("ELIST") && EOCatalogHelper.hasDownloadEList)
			downloadMode = 0;
		else
			downloadMode = 1;
		
		if ((downloadMode != 0 && fileState == 0) || (downloadMode == 0 && catalogEntries == null)) {
			catalogFileType = "ELIST";
			selectedItemFileName = "PCOMS\\" + accInfo.getTPProdID();
			String version = catalogHelper.getFileVersion(catalogFileType);
			String data = FunctionTelegram.getInstance().getFile(catalogFileType, version, selectedItemFileName, ".txt");
			
			unsetValue = PublishTelegram.getInstance().send("E", data, this);
		}
		else {
			catalogHelper.setCurrentEOFile("ELIST");
			initMarket();
		}
	}
	
	/**
	 * Clears the quote views first, so the old contract's numbers are gone before the range reply
	 * arrives. The request passes the product type with 0 and 100 to getSTKRange.
	 */
	protected void eo_futures_getrange(String type)
	{
		dataHandler.sendEmptyMessage(CLEAN_VIEW);
		String data = FunctionTelegram.getInstance().getSTKRange(type, 0, 100);
		unsetValue = PublishTelegram.getInstance().send("E", data, this);
	}
	
	/**
	 * Builds itemList from the market's catalog entry, keeping tradable entries in catalog order.
	 * It counts first so itemList.init can size the arrays, then fills them. ITEMLIST joins
	 * display names with ";", each followed by "[idCode]" unless config EITEM_IDCODE_HIDE is "Y",
	 * e.g. "NameA[ID1];NameB[ID2]". An unknown market alerts only when no earlier list exists.
	 */
	protected void getItemData(String marketId)
	{
		EOCatalogEntry catalogEntry = catalogEntries.get(marketId);
		
		if (catalogEntry != null) {
			itemList = new EOITEMLIST();
			EOCatalogEntry.EntryItem[] entryItems = catalogEntry.getCatalogEntryList();
			
			int count = 0;
			for (EOCatalogEntry.EntryItem entryItem : entryItems) {
				if (entryItem.tradable)
					count += 1;
			}
			
			itemList.count = count;
			itemList.init();
			
			String itemNames = "";
			int i = 0;
			for (EOCatalogEntry.EntryItem entryItem : entryItems) {
				if (entryItem.tradable) {
					itemList.ITEMID[i] = entryItem.idCode;
					itemList.ITEMNAME[i] = entryItem.cName;
					itemList.ITEMTYPE[i] = entryItem.marketType;
					itemList.ITEMDATE[i] = "";
					i++;
					
					if (configProperties.getProperty("EITEM_IDCODE_HIDE", "N").equals("Y")) {
						if (itemNames.length() == 0) {
							itemNames += entryItem.cName;
						}
						else {
							itemNames += ";" + entryItem.cName;
						}
					}
					else {
						if (itemNames.length() == 0) {
							itemNames += entryItem.cName + "[" + entryItem.idCode + "]";
						}
						else {
							itemNames += ";" + entryItem.cName + "[" + entryItem.idCode + "]";
						}
					}
				}
			}
			itemList.ITEMLIST = itemNames;
			
			dataHandler.sendEmptyMessage(2);
		}
		else {
			if (itemList == null)
				showAlert(ACCInfo.getMessage("EO_ITEM_NO"));
		}
	}
	
	/**
	 * Returns the numerator for a decimal price through TradeUtility.getNumerator. If that throws,
	 * it writes the whole part into priceInput and derives the numerator from (price − whole) ×
	 * cbuy using FinanceFormat's long conversion, formatted with no decimals. SetPriceView uses
	 * the result.
	 */
	protected String getMPRICE(String price, String cbuy)
	{
		String MPrice = "";
		try{
			MPrice = TradeUtility.getNumerator(price, cbuy);
		} catch (Exception e) {
			e.printStackTrace();
			price = String.valueOf(price);
			String[] itemp = price.split("[.]");
			priceInput.setText(itemp[0]);
			MPrice = FinanceFormat.converString(((FinanceFormat.converLong(price) - FinanceFormat.converLong(itemp[0])) * FinanceFormat.converLong(cbuy) / 10000));
			if(MPrice.contains("."))
			{
				MPrice = tradeUtility.formatStringFloat(0, MPrice).split("[.]")[0];
			}
			else
			{
				MPrice = tradeUtility.formatStringFloat(0, MPrice);
			}
			if(MPrice.matches("^\\d+\\.[0]+$")){
				MPrice = MPrice.substring(0, MPrice.indexOf("."));
			}
		}
		return MPrice;
	}

	/**
	 * Selects one part of STKItemUtility.getFractionInfo for the given key: 0 returns left, 1
	 * returns up, 2 returns down. An empty part, or any other selector, gives "0".
	 */
	protected String getDratetoTextViewValue(int value, STKItem stkItem, String dealValue)
	{
		String value2 = "";
		FractionItem r = STKItemUtility.getFractionInfo(dealValue, stkItem);
		if (value == 0)
			value2 = r.left;
		else if (value == 1)
			value2 = r.up;
		else if (value == 2)
			value2 = r.down;

		return value2.equals("") ? "0" : value2;
	}

	/**
	 * Decimal value of the limit price: whole part plus numerator ÷ MPRICE, e.g. 101 and 16 with
	 * MPRICE 32 give 101.5. The MLS stop rules in checkInput compare this value.
	 */
	protected String getPRICE()
	{
		String price = priceInput.getText().toString().trim();
		if (fractionPrice) {
			String fractionPrice = currentItem.MPRICE;
			String priceValue = priceMemberEdit.getText().toString().trim();
			price = tradeUtility.Math_BigDecimal("+", price,
					String.valueOf(Double.parseDouble(priceValue) / Double.parseDouble(fractionPrice)));

		}
		return price;
	}

	@Override
	public PageOrderType getPageOrderType() {
		return PageOrderType.OverSeasFutures;
	}
	
	/**
	 * Splits a tapped best-five price into a whole part (left) and numerator (up) for fractional
	 * contracts. For example, "101.5" with cBuy 32 gives left "101" and up 5 × 32 ÷ 10 = 16, and
	 * "0.25" gives an empty left with up 8. An empty price returns a fresh item, and a
	 * non-fractional contract keeps the price whole in left.
	 */
	protected FractionItem getPrice(STKItem stockItem, String price)
	{
		FractionItem item = new FractionItem();
		if (price.equals("")) {
			return item;
		}
		String MPrice = "";
		if (!!CommonUtility.isShowFractionNumber(currentItem.MPRICE)) {
			try {
				BigDecimal itemPrice = new BigDecimal(price);
				String strPrice = itemPrice.toPlainString();
				if (itemPrice.scale() > 0) {
					String left = "";
					String right = "";
					if (itemPrice.intValue() != 0)
						left = String.valueOf(Math.abs(itemPrice.intValue()));
					
					right = strPrice.substring(strPrice.length() - itemPrice.scale(), strPrice.length());
					
					BigDecimal memberPrice = new BigDecimal(right);
					MPrice = memberPrice
							.multiply(new BigDecimal(stockItem.cBuy))
							.divide(new BigDecimal(10).pow(itemPrice.scale()), 3, BigDecimal.ROUND_DOWN)
							.stripTrailingZeros()
							.toPlainString();
					item.left = left;
					item.up = MPrice;
				}
				else {
					item.left = strPrice;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		else {
			item.left = price;
		}
		return item;
	}
	
	/**
	 * Same decimal value as getPRICE, computed with MathUtility. setMasurePrice steps this value.
	 */
	protected String getPriceValue()
	{
		String priceValue = priceInput.getText().toString();
		if (fractionPrice) {
			priceValue = MathUtility.add(priceInput.getText().toString(),
					MathUtility.div(priceMemberEdit.getText().toString(), currentItem.MPRICE));
		}
		return priceValue;
	}
	
	/**
	 * Sends the GETSTK query for one contract on channel "E"; callback handles the reply.
	 */
	protected void getStockData(String stkitem)
	{
		String data = "";
		showProgressDialog("商品價格資料查詢中...");
		Log.d("XXXXXXXXX", "getStockData  SelectID " + selectedCode);
		data = FunctionTelegram.getInstance().getEOSTK(stkitem);
		unsetValue = PublishTelegram.getInstance().send("E", data, this);
		
	}

	/**
	 * Decimal value of the touch price, whole part plus numerator ÷ MPRICE, used by the MLS stop
	 * rules.
	 */
	protected String getTPRICE()
	{
		String price = touchPriceEdit.getText().toString().trim();
		if (fractionPrice) {
			String fractionPrice = currentItem.MPRICE;
			String pricevalue = touchPriceMemberEdit.getText().toString().trim();
			price = tradeUtility.Math_BigDecimal("+", price,
					String.valueOf(Double.parseDouble(pricevalue) / Double.parseDouble(fractionPrice)));
		}
		return price;
	}
	
	/**
	 * Applies the EODATA arguments: the date through setmData, or a date derived from a dotted
	 * product code through TransDate, then the volume and the B/S background. Exactly ten entries
	 * with a position value at index 9 set the position button to the EOTRADE key whose value
	 * equals it.
	 */
	protected void initData()
	{
		if (spareNames != null) {
			for (String names : spareNames) {
				Logger.debug("=====>[" + names + "]");
			}
			
			if (spareNames.length <= 6) {
				if ((spareNames[DATA_DATE] != null) && !spareNames[DATA_DATE].equals("")) {
					setmData();
				}
				else if (spareNames[DATA_ESTOCKID].contains(".")) {
					monthView.setText(TransDate(spareNames[DATA_ESTOCKID]));
				}
				
				if (!spareNames[DATA_VOL].equals("")) {
					quantityInput.setText(spareNames[DATA_VOL]);
				}
				setDefaultBSMode();
			}
			else if (spareNames.length > 6) {
				if ((spareNames[DATA_DATE] != null) && !spareNames[DATA_DATE].equals("")) {
					setmData();
					
					LinkedHashMap<String, String> arrayList = tpParameters.getEOTRADE();
					if (spareNames.length == 10 && !TextUtils.isEmpty(spareNames[DATA_POSITION])) {
						for (int i = 0; i < arrayList.size(); i++) {
							if (spareNames[DATA_POSITION].equals(arrayList.values().toArray()[i].toString())) {
								tradeTypeButton.setText(arrayList.keySet().toArray()[i].toString());
							}
						}
					}
				}
				else if (spareNames[DATA_ESTOCKID].contains(".")) {
					monthView.setText(TransDate(spareNames[DATA_ESTOCKID]));
				}
				if (!spareNames[DATA_VOL].equals("")) {
					quantityInput.setText(spareNames[DATA_VOL]);
				}
				setDefaultBSMode();
			}
		}
	}
	
	/**
	 * Runs after the first accepted GETFILE reply. Without an account of type 3, or with fileFlags
	 * still 0, it shows the account error and stops. orderBox settings are enabled unless the
	 * product id is "SUN" or config FORCE_DISABLE_ORDERBOX is "Y". Moving fileState from 1 to 2
	 * and re-entering eo_futures_getfile, with catalogFileType now empty, takes its reuse branch
	 * to initMarket.
	 */
	protected void initEOView()
	{
		catalogFileType = "";
		if (userGroup.getUserAccount(3) == null || fileFlags == 0) {
			DratetoDialog createSimpleAlertDialog = DialogUtility.showSimpleAlertDialog(activity,
					ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
			createSimpleAlertDialog.show();
			return;
		}
		
		if (accInfo.getORDER_SETUP_FLAG() && !tpProdId.equals("SUN")
				&& !configProperties
				.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
			orderSetupEnabled = true;
		}
		
		marketNames = catalogHelper.getCatalogNameList();
		if (fileState == 1) {
			fileState = 2;
			eo_futures_getfile();
		}
	}
	
	/**
	 * Chooses the market index from the argument market id (first match, then cleared), or from a
	 * restored pendingMarket; otherwise it keeps marketIndex, which a saved state may have set. It
	 * then sets marketName and marketId and loads that market's products.
	 */
	protected void initMarket()
	{
		marketNames = catalogHelper.getCatalogNameList();
		String[] catalogIds = catalogHelper.getCatalogIdList();
		
		if (spareNames != null && spareNames[DATA_EMARKID] != null && !spareNames[DATA_EMARKID].equals("")) {
			for (int i = 0; i < catalogIds.length; i++) {
				if (catalogIds[i].equals(spareNames[DATA_EMARKID])) {
					marketIndex = i;
					spareNames[DATA_EMARKID] = "";
					break;
				}
			}
		}
		if (!TextUtils.isEmpty(pendingMarket)) {
			marketView.setText(pendingMarket);
			marketIndex = pendingMarketIndex;
			pendingMarketIndex = 0;
			pendingMarket = "";
		}
		else {
			marketView.setText(marketNames[marketIndex]);
		}
		
		if (catalogIds != null) {
			marketName = marketNames[marketIndex];
			marketId = catalogIds[marketIndex];
		}
		
		getItemData(marketId);
	}
	
	public static final int MODE_NONE = 0;
	public static final int MODE_OVERSEAS_FUTURES = 1;

	/**
	 * Returns the next tick price in the boundaryMode direction (1 up, anything else down) through
	 * getNextTickPrice. The price is returned unchanged when it is empty or there is no quote. It
	 * is also returned unchanged, with a toast, when TickInfoUtil has no tick range for it;
	 * TransSTKDATA installs one range per quote.
	 */
	protected String masurePrice(String priceValue)
	{
		if (!TextUtils.isEmpty(priceValue) && stockItem != null) {
			if (TickInfoUtil.getInstance().getTickInfo(stockItem.code, stockItem.marketType, stockItem.type, priceValue) == null) {
				String msg = "目前價位查無商品跳動點。";
				ToastUtility.showMessage(activity, msg);
				return priceValue;
			}
			TradeUtility.PriceChangeType type;
			if (boundaryMode == 1) {
				type = TradeUtility.PriceChangeType.increase;
			} else {
				type = TradeUtility.PriceChangeType.decrease;
			}
			priceValue = TradeUtility.getInstance().getNextTickPrice(priceValue, stockItem, type);
		}
		return priceValue;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setup = EO_Setup.getInstance();
		setup.initStrategyData();
		
		catalogHelper = EOCatalogHelper.getInstance();
		userInfo = loadAccountInfo(defaultVisible, 3);
		if (tpParameters.getEOTRADE_SHOW() != null) 
		{
			tradeListMode = 1;
		}
		else 
		{
			tradeListMode = 0;
		}
		
		if (getArguments() != null) {
			spareNames = getArguments().getStringArray("EODATA");
			if (spareNames != null) {
				spareFlag0 = true;
			}
		}
		
		if (NetworkManager.getInstance().hasObserver(telegramObserver))
			NetworkManager.getInstance().removeObserver(telegramObserver);
		if (savedInstanceState == null) {
			spareFlag1 = false;
			spareText4 = "";
		}
		else {
			spareText4 = savedInstanceState.getString("IDCODE");
			marketIndex = savedInstanceState.getInt("MARKET");
			itemIndex = savedInstanceState.getInt("ITEM");
			pendingMonth = savedInstanceState.getString("MONTH");
			savedTradeType = savedInstanceState.getString("TRADETYPE");
			savedDayTrade = savedInstanceState.getBoolean("DAYTRADE");
			savedPriceTypeBundle = savedInstanceState.getString("PRICETYPE");
			savedTouchOrderPrice = savedInstanceState.getString("TOUCHORDERPRICE");
			savedTouchOrderMember = savedInstanceState.getString("TOUCHORDERPRICEMEMBER");
			savedOrderPriceBundle = savedInstanceState.getString("ORDERPRICE");
			savedPriceType = savedPriceTypeBundle;
			savedTouchPrice = savedTouchOrderPrice;
			savedOrderPrice = savedOrderPriceBundle;
			savedOrderMember = savedInstanceState.getString("ORDERPRICEMEMBER");
		}
	}
	
	/**
	 * Only tradeMode 2 builds this screen; any other mode returns the base view. Mode 1 uses the
	 * position button with btn_price_type, and mode 0 uses the day-trade box with btn_price_type0.
	 * After the default side and volume are set, posting fileHandler 0 starts the catalog chain,
	 * unless spareFlag1 leaves the start to onNetworkStatusChanged2.
	 */
	public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (CommonInfo.tradeMode != 2) {
			return super.onCreateView(mInflater, container, savedInstanceState);
		}
		super.onCreateView(mInflater, container, savedInstanceState);
		setTabPreference(AccountHelper.TAB_OFUTURES);
		showStockOrderBtn();
		this.initView();
		this.setBest5View();
		((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText(ACCInfo.getMessage("EO_TRADE_FUTURE_TITLE"));
		
		marketView = (TextView) orderView.findViewById(R.id.tv_market);
		marketView.setOnClickListener(marketClickListener);
		itemView = (TextView) orderView.findViewById(R.id.tv_item);
		itemView.setOnClickListener(itemClickListener);
		monthView = (TextView) orderView.findViewById(R.id.tv_month);
		monthView.setOnClickListener(monthClickListener);
		bsGroup = (RadioGroup) orderView.findViewById(R.id.eo_rg_bs);
		bsGroup.setOnCheckedChangeListener(bsCheckListener);
		
		if(tradeListMode == 1)
		{
			View layoutType2 = orderView.findViewById(R.id.eo_layout_type2);
			layoutType2.setVisibility(View.VISIBLE);
			View layoutType = orderView.findViewById(R.id.eo_layout_type);
			layoutType.setVisibility(View.GONE);
			
			tradeTypeNames = tpParameters.getEOTRADE_SHOW();
			tradeTypeButton = (Button) orderView.findViewById(R.id.btn_otrade);
			tradeTypeButton.setOnClickListener(tradeTypeClickListener);
			tradeTypeButton.setText(tradeTypeNames[0]);
			priceTypeButton = (Button) orderView.findViewById(R.id.btn_price_type);
		}
		else
		{
			View layoutType = orderView.findViewById(R.id.eo_layout_type);
			layoutType.setVisibility(View.VISIBLE);
			View layoutType2 = orderView.findViewById(R.id.eo_layout_type2);
			layoutType2.setVisibility(View.GONE);
			
			dayTradeBox = (CheckBox) orderView.findViewById(R.id.cb_daytrade);
			priceTypeButton = (Button) orderView.findViewById(R.id.btn_price_type0);
		}
		priceTypeButton.setOnClickListener(priceTypeClickListener);
		priceInput = (EditText) orderView.findViewById(R.id.eo_et_price);
		priceInput.addTextChangedListener(priceWatcher);
		
		priceMemberEdit = (EditText) orderView.findViewById(R.id.eo_et_price_member);
		touchPriceEdit = (EditText) orderView.findViewById(R.id.eo_et_touch_price);
		touchPriceMemberEdit = (EditText) orderView.findViewById(R.id.eo_et_touch_price_member);
		
		// Tapping the price empties it so a new value can be typed.
		priceInput.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				priceInput.setText("");
			}
		});
		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		ButtonListener buttonListener = new ButtonListener();
		ImageButton priceInputAdd = (ImageButton) orderView.findViewById(R.id.eo_btn_price_add);
		priceInputAdd.setOnTouchListener(buttonListener);
		ImageButton priceInputDec = (ImageButton) orderView.findViewById(R.id.eo_btn_price_dec);
		priceInputDec.setOnTouchListener(buttonListener);
		
		ImageButton priceInputAdd2 = (ImageButton) orderView.findViewById(R.id.eo_btn_touch_price_add);
		priceInputAdd2.setOnTouchListener(buttonListener);
		ImageButton priceInputDec2 = (ImageButton) orderView.findViewById(R.id.eo_btn_touch_price_dec);
		priceInputDec2.setOnTouchListener(buttonListener);
		
		quantityInput = (EditText) orderView.findViewById(R.id.eo_et_vol);
		quantityInput.setText("1");
		quantityInput.addTextChangedListener(emptyWatcher);
		
		ImageButton quantityIntputAdd = (ImageButton) orderView.findViewById(R.id.eo_btn_vol_add);
		quantityIntputAdd.setOnTouchListener(buttonListener);
		ImageButton quantityIntputDec = (ImageButton) orderView.findViewById(R.id.eo_btn_vol_dec);
		quantityIntputDec.setOnTouchListener(buttonListener);
		
		// With orderBox option 0 enabled, getDefaultBS() − 1 becomes the mode, e.g. 2 gives "1",
		// which checks buy. With EODATA arguments, the account's B/S mode is applied only while no
		// range list exists yet.
		if (orderSetupEnabled) {
			if (spareNames == null) {
				if (orderBox.isEnable(0)) {
					SetupDefBS(String.valueOf(orderBox.getDefaultBS() - 1));
				}
				else {
					SetupDefBS(accInfo.getBSMODE());
				}
			}
			else {
				if (rangeItems == null) {
					SetupDefBS(accInfo.getBSMODE());
				}
			}
		}
		else {
			SetupDefBS(accInfo.getBSMODE());
		}
		setDefaultVol();
		
		if (!spareFlag1)
			fileHandler.sendEmptyMessage(0);
		
		return orderView;
	}
	
	/**
	 * Picking a market loads its products and then clears the form but keeps the side. The product
	 * list message is queued, so clearViewData's resets happen before parseEOItemList runs.
	 */
	protected View.OnClickListener marketClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			caDialog = DialogUtility.showMenuAlertDialog(activity, marketNames, "選擇交易所", true, new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> a, View v, int p, long id)
				{
					marketIndex = p;
					String[] catalogIds = catalogHelper.getCatalogIdList();
					if (catalogIds != null) {
						marketName = marketNames[p];
						marketId = catalogIds[p];
						marketView.setText(marketName);
						
						getItemData(marketId);
					}
					if (monthView != null) {
						monthView.setText("");
					}
					clearViewData(false);
					caDialog.dismiss();
				}
			});
			caDialog.show();
		}
	};
	
	/**
	 * A market with no products disables confirm and shows the message in the progress dialog.
	 * Otherwise it strips "[id]" from the chosen name, takes itemId from the last ITEMNAME match,
	 * and requests the range with ITEMTYPE[p]. ITEMTYPE[p] is valid because itemNames and itemList
	 * share one order. The month is cleared, unless arguments exist, in which case their price is
	 * prefilled.
	 */
	protected View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			caDialog = DialogUtility.showMenuAlertDialog(activity, itemNames, "選擇商品", true, new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> a, View v, int p, long id)
				{
					itemIndex = p;
					
					if (itemList.count < 1) {
						orderView.findViewById(R.id.But_Confirm).setEnabled(false);
						showProgressDialog("此交易所無可交易商品!不可下單!");
						return;
					}
					else {
						orderView.findViewById(R.id.But_Confirm).setEnabled(true);
						if (itemNames != null) {
							priceInput.setText("");
							if (spareNames == null) {
								if (monthView != null) {
									monthView.setText("");
								}
							}
							else {
								if (spareNames.length >= 6) {
									priceInput.setText(spareNames[DATA_PRICE]);
								}
							}
							String name = itemNames[p];
							if(name.contains("["))
							{
								name = name.substring(0, name.indexOf("["));
							}
							
							String date = "";
							for (int j = 0; j < itemList.count; j++) {
								if (itemList.ITEMNAME[j].trim().equals(name.trim())) {
									if (!date.equals("")) {
										date += ";" + itemList.ITEMDATE[j];
									}
									else {
										date = itemList.ITEMDATE[j];
									}
									
									itemId = itemList.ITEMID[j];
								}
							}
							set_month_list(date);
							
							itemView.setText(itemNames[p]);
						}
						
						eo_futures_getrange(itemList.ITEMTYPE[p]);
						
						if (orderSetupEnabled && orderBox.isEnable(5) && orderBox.getSwitchStatu()) {
							setDefaultVol();
						}
						switchItemView();
						resetBestFiveView();
					}
					caDialog.dismiss();
				}
			});
			caDialog.show();
		}
	};
	
	/**
	 * Splitting an empty string yields one empty entry.
	 */
	protected void set_month_list(String date)
	{
		monthList = date.split(";");
	}
	
	/**
	 * Lists the futureItems dates. A pick writes selectedItem through setSelectItemView;
	 * runOnUiThread runs at once on the UI thread, so the tag read just after already holds the
	 * new code. It then resets the price type to priceTypes[0] and the position type to its first
	 * entry, reapplies the account's B/S mode, and queries the quote.
	 */
	@SuppressLint("InflateParams")
	protected View.OnClickListener monthClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (futureItems == null) {
				return;
			}
			if (!monthView.getText().toString().equals("") && !monthView.getText().toString().equals("--")) {
				setDataToSelectItem();
			}
			
			String[] data = new String[futureItems.size()];
			for (int i = 0; i < futureItems.size(); i++) {
				data[i] = futureItems.get(i).date;
			}
			
			caDialog = DialogUtility.showMenuAlertDialog(activity, data, "請選擇", false, new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> a, View v, int p, long id)
				{
					if (selectedItem == null) {
						selectedItem = new SelectItem();
					}
					selectedItem.date = futureItems.get(p).date;
					selectedItem.code = futureItems.get(p).code;
					setSelectItemView();
					
					selectedCode = monthView.getTag().toString();
					priceTypeButton.setText(priceTypes[0]);
					SetPriceView();
					
					if (tradeTypeButton != null) {
						tradeTypeButton.setText(tradeTypeNames[0]);
					}
					SetupDefBS(accInfo.getBSMODE());
					dataHandler.sendEmptyMessage(4);
					
					caDialog.dismiss();
				}
			});
			caDialog.show();
		}
	};
	
	/**
	 * When the account enables these buttons, each one opens an account query page for ELIST.
	 */
	protected void showStockOrderBtn()
	{
		if (accInfo.isSTOCK_EO_ORDER_BUTTONS()) {
			orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Eo_Account_entrust", "ELIST");
				}
			});
			orderView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Eo_Account_deal", "ELIST");
				}
			});
			orderView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Eo_Account_modify", "ELIST");
				}
			});
		}
	}
	
	/**
	 * Resets the price area to a blank 限價 (limit) with the numerator and touch rows hidden, and
	 * nulls stockItem so pushes for the old contract are ignored.
	 */
	protected void switchItemView()
	{
		priceInput.setText("");
		priceInput.setTextColor(Color.WHITE);
		priceMemberEdit.setText("");
		touchPriceEdit.setText("");
		touchPriceMemberEdit.setText("");
		priceTypeButton.setText("限價");
		enablePriceItem(true);
		orderView.findViewById(R.id.eo_layout_touch_price).setVisibility(View.GONE);
		orderView.findViewById(R.id.eo_layout_price_member).setVisibility(View.GONE);
		orderView.findViewById(R.id.eo_layout_price_space).setVisibility(View.VISIBLE);
		clearPushView();
	}

	@Override
	protected void onNetworkStatusChanged2(NetworkStatus status)
	{
		PublishTelegram telegram = PublishTelegram.getInstance();
		
		if (status.status == 0) {
			if (status.serverName.equals(telegram.getServerName(spareText4, true))) {
				spareFlag3 = true;
				if (!TextUtils.isEmpty(selectedCode)) {
					dataHandler.sendEmptyMessage(4);
				}
				if (spareFlag1) {
					spareFlag1 = false;
					fileHandler.sendEmptyMessage(0);
					if (!pendingMonth.equals("")) {
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								monthView.setText(pendingMonth);
							}
						});
					}
				}
			}
			else {
				if (status.serverName.equals(telegram.getServerName(spareText4, false))) {
					spareFlag2 = true;
					
					boolean connect = NetworkManager.getInstance().isConnect("E");
					if (stockItem != null && TextUtils.isEmpty(stockItem.error) && connect) {
						dataHandler.sendEmptyMessage(6);
					}
				}
			}
			if (spareFlag3 && spareFlag2) {
				spareFlag3 = false;
				spareFlag2 = false;
			}
		}
		else {
			if (status.status == 1) {
				if (status.serverName.equals("E") || status.serverName.equals("e")) {
					spareFlag3 = false;
					spareFlag2 = false;
				}
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	/**
	 * The keys mirror those read in onCreate. TRADETYPE and DAYTRADE are written only when the
	 * mode created those views.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		if (selectedCode != null)
			outState.putString("IDCODE", selectedCode);
		outState.putInt("MARKET", marketIndex);
		outState.putInt("ITEM", itemIndex);
		String date = monthView.getText().toString();
		outState.putString("MONTH", date);
		if (tradeTypeButton != null)
		{
			String currentTradeTypeButton = tradeTypeButton.getText().toString();
			outState.putString("TRADETYPE", currentTradeTypeButton);
		}
		if (dayTradeBox != null)
		{
			boolean isCheckBox = dayTradeBox.isChecked();
			outState.putBoolean("DAYTRADE", isCheckBox);
		}
		String currentPriceTypeButton = priceTypeButton.getText().toString();
		outState.putString("PRICETYPE", currentPriceTypeButton);
		String touchOrderPrice = touchPriceEdit.getText().toString();
		outState.putString("TOUCHORDERPRICE", touchOrderPrice);
		String touchOrderPriceMember = touchPriceMemberEdit.getText().toString();
		outState.putString("TOUCHORDERPRICEMEMBER", touchOrderPriceMember);
		String orderPrice = priceInput.getText().toString();
		outState.putString("ORDERPRICE", orderPrice);
		String orderPriceMember = priceMemberEdit.getText().toString();
		outState.putString("ORDERPRICEMEMBER", orderPriceMember);
	}
	
	/**
	 * Runs for message 2. It splits ITEMLIST into itemNames in ITEMID order. An argument product
	 * id picks its index and runs initData once. The index then comes from GetItemSelect(itemId)
	 * when itemId is set, else itemIndex. itemId and selectedCode become that ITEMID, and message
	 * 3 requests the range for its ITEMTYPE.
	 */
	protected void parseEOItemList()
	{
		int index = 0;
		if (itemList != null && itemList.count > 0) {
			itemNames = itemList.ITEMLIST.split(";");
			if (spareNames != null && !spareNames[DATA_ESTOCKID].equals("")) {
				for (int i = 0; i < itemList.ITEMID.length; i++) {
					if (itemList.ITEMID[i].equals(spareNames[DATA_ESTOCKID])) {
						itemIndex = i;
						spareNames[DATA_ESTOCKID] = "";
						break;
					}
				}
				initData();
			}
			index = itemIndex;
			if (itemId != null && !itemId.equals(""))
				index = GetItemSelect(itemId);
			
			itemView.setText(itemNames[index]);
			selectedCode = itemId = itemList.ITEMID[index];
			
			Message msg = new Message();
			msg.what = 3;
			msg.obj = itemList.ITEMTYPE[index];
			dataHandler.sendMessage(msg);
		}
		else {
			showAlert("此交易所無可交易商品!不可下單!");
			itemView.setText("");
		}
	}
	
	/**
	 * Loads an ELIST or OLIST reply into catalogHelper while catalogFileFlag is empty. STATUS 1
	 * with DATA uses the server bytes and saves them with VERSION. STATUS 1 without DATA, or
	 * STATUS 0 or 2, reads the local <type>.txt and marks isException, so nothing is versioned;
	 * the reply's DATA is saved only when no local file exists. With no bytes at all, a toast
	 * shows and parsing stops.
	 */
	protected void parseFileData(TelegramData telegramData)
	{
		Bundle bundle = ParserTelegram.parseFile(telegramData.content);
		
		if (catalogFileType.equals("ELIST") || catalogFileType.equals("OLIST")) {
			if (catalogFileFlag.equals("")) {
				// 為 true 時表示資料取自本機檔案，不更新檔案版本
				boolean isException = false;
				byte[] data = null;
				String catalogFileName = (catalogFileType + ".txt");
				
				try {
					if (bundle.getByte("STATUS") != 0 && bundle.getByte("STATUS") != 2) {
						if (bundle.getByte("STATUS") == 1) {
							data = bundle.getByteArray("DATA");
							
							if (bundle.getByteArray("DATA") == null) {
								isException = true;
								data = CommonUtility.loadFile(activity, catalogFileName);
							}
						}
					}
					else {
						isException = true;
						data = CommonUtility.loadFile(activity, catalogFileName);
						if (data == null) {
							data = bundle.getByteArray("DATA");
							CommonUtility.saveFile(activity, catalogFileName, data);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					if (!isException) {
						data = CommonUtility.loadFile(activity, catalogFileName);
					}
				}
				
				try {
					if (data == null) {
						data = CommonUtility.loadFile(activity, catalogFileName);
						if (data == null) {
							ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));
							return;
						}
					}
					catalogHelper.parseResponse(CommonUtility.readString(data), catalogFileType);
					if (bundle.getByte("STATUS") == 1 && !isException) {
						CommonUtility.saveFile(activity, catalogFileName, data);
						catalogHelper.setFileVersion(catalogFileType, CommonUtility.readString(bundle.getByteArray("VERSION")));
					}
					
					// These flags are static and shared by every instance; eo_futures_getfile
					// checks hasDownloadEList.
					switch (catalogFileType) {
						case "PLIST": // 期貨商品報價
							EOCatalogHelper.hasDownloadPList = true;
							break;
						case "ELIST": // 國際期貨商品
							EOCatalogHelper.hasDownloadEList = true;
							break;
						case "OLIST": // 國際選擇權 商品報價
							EOCatalogHelper.hasDownloadOList = true;
							break;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));
				}
				
				// Rebuilds catalogEntries by index from catalogHelper's id list, so getItemData
				// can look entries up by marketId.
				if (catalogFileType.equals("ELIST") || catalogFileType.equals("PLIST")) {
					catalogEntries = new Hashtable<String, EOCatalogEntry>();
					String[] catalogIds = catalogHelper.getCatalogIdList();
					
					if (catalogIds != null) {
						for (int i = 0; i < catalogIds.length; i++) {
							EOCatalogEntry catalogEntry = catalogHelper.getCatalogEntryByIndex(i);
							catalogEntries.put(catalogIds[i], catalogEntry);
						}
					}
				}
				EOCatalogHelper.getInstance().setCurrentEOFile(catalogFileType);
			}
		}
	}
	
	/**
	 * Ignores pushes for another code, and all pushes when there is no quote. After merging and
	 * rescaling it queues 99 and then 7, so the tick rows update before the best-five view.
	 */
	@Override
	public void pushStockData(STKItem newStockItem)
	{
		if (stockItem != null && stockItem.code.equals(newStockItem.code) == false)
			return;
		
		if (this.stockItem == null)
			return;
		
		STKItemUtility.updateItem(stockItem, newStockItem);
		CalculateTickRate();
		updateTickRows(stockItem.tick);
		dataHandler.sendEmptyMessage(7);
	}
	
	/**
	 * Does nothing until both a quote and the best-five view exist.
	 */
	protected void runPushData()
	{
		if (stockItem == null)
			return;
		
		if (bestFiveView == null)
			return;
		
		setupBestFiveView();
	}
	
	/**
	 * Tapping a price fills the order price only for 限價 (limit) and 停損限價 (stop-limit); empty
	 * prices and "--" are ignored. With orderBox option 2, getTouchBS() 2 checks the side of the
	 * tapped column and 3 checks the other side, tinting the background to match.
	 */
	@Override
	public void setBest5View()
	{
		bestFiveView = (BestFiveOrderView) orderView.findViewById(R.id.BestTen);
		bestFiveView.setStageMode(3);
		bestFiveView.setShowTenPrice(true);
		bestFiveView.setVirtual(false);
		bestFiveView.setIsOrderPage(true);
		bestFiveView.setVisibility(View.VISIBLE);
		bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 20));
		bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
		bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
		bestFiveView.invalidate();
		bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick()
		{
			@Override
			public void clickSell(STKItem stockItem, int position, String price)
			{
				if (EoTradeFutureV2.this.stockItem != null
						&& (priceTypeButton.getText().equals("限價") || priceTypeButton.getText().equals("停損限價"))) {
					if (!TextUtils.isEmpty(price) && !price.equals("--")) {
						FractionItem fractionItem = getPrice(EoTradeFutureV2.this.stockItem, price);
						enablePriceItem(true);
						// Trailing zeros are stripped, e.g. "101.50" shows as "101.5". An empty
						// numerator part shows as "0".
						if (!fractionItem.left.equals("")) {
							BigDecimal highPrice = new BigDecimal(fractionItem.left);
							priceInput.setText(highPrice.stripTrailingZeros().toPlainString());
							
						}
						if (!fractionItem.up.equals("")) {
							priceMemberEdit.setText(fractionItem.up);
						}
						else {
							priceMemberEdit.setText("0");
						}
						
						if (orderSetupEnabled && orderBox.isEnable(2)) {
							if (orderBox.getTouchBS() == 2) {
								orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
								bsGroup.check(R.id.eo_rb_sell);
							}
							else if (orderBox.getTouchBS() == 3) {
								orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
								bsGroup.check(R.id.eo_rb_buy);
							}
						}
						priceInput.setSelection(priceInput.getText().length());
					}
				}
			}
			
			@Override
			public void clickBuy(STKItem stockItem, int position, String price)
			{
				if (EoTradeFutureV2.this.stockItem != null && (priceTypeButton.getText().equals("限價") || priceTypeButton.getText().equals("停損限價"))) {
					if (!TextUtils.isEmpty(price) && !price.equals("--")) {
						enablePriceItem(true);
						FractionItem fractionItem = getPrice(EoTradeFutureV2.this.stockItem, price);
						if (!fractionItem.left.equals("")) {
							BigDecimal lowPrice = new BigDecimal(fractionItem.left);
							priceInput.setText(lowPrice.stripTrailingZeros().toPlainString());
						}
						
						if (!fractionItem.up.equals("")) {
							priceMemberEdit.setText(fractionItem.up);
						}
						else {
							priceMemberEdit.setText("0");
						}
						if (orderSetupEnabled && orderBox.isEnable(2)) {
							if (orderBox.getTouchBS() == 2) {
								orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
								bsGroup.check(R.id.eo_rb_buy);
							}
							else if (orderBox.getTouchBS() == 3) {
								orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
								bsGroup.check(R.id.eo_rb_sell);
							}
						}
						priceInput.setSelection(priceInput.getText().length());
					}
				}
			}
		});
	}
	
	/**
	 * Captures the current month, code and side. index becomes the last futureItems row whose date
	 * matches.
	 */
	protected void setDataToSelectItem()
	{
		if (selectedItem == null) {
			selectedItem = new SelectItem();
		}
		selectedItem.date = monthView.getText().toString();
		if (monthView.getTag() != null) {
			selectedItem.code = monthView.getTag().toString();
		}
		for (int i = 0; i < futureItems.size(); i++) {
			if (futureItems.get(i).date.equals(selectedItem.date)) {
				selectedItem.index = i;
			}
		}
		if (((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).isChecked()) {
			selectedItem.bsFlag = "B";
		}
		else {
			if (((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).isChecked()) {
				selectedItem.bsFlag = "S";
			}
		}
	}
	
	/**
	 * Applies the argument side once, setting only bsCode and the background. checkInput re-reads
	 * the side from the radio group. spareNames must not be null.
	 */
	protected void setDefaultBSMode()
	{
		if (spareNames[DATA_BS] != null && !spareNames[DATA_BS].equals("")) {
			switch (spareNames[DATA_BS]) {
			case "B":
				bsCode = "B";
				orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
				break;
			case "S":
				bsCode = "S";
				orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
				break;
			default:
				bsCode = "";
				orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
				break;
			}
			spareNames[DATA_BS] = "";
		}
	}
	
	/**
	 * The argument volume comes first. With orderBox settings and option 13, getEODefaultVol() is
	 * used, or "1" when it is not an integer; otherwise "1". Without arguments or orderBox
	 * settings the field keeps its value.
	 */
	protected void setDefaultVol()
	{
		if (spareNames != null && !TextUtils.isEmpty(spareNames[DATA_VOL])) {
			quantityInput.setText(spareNames[DATA_VOL]);
		}
		else if (orderSetupEnabled && orderBox != null) {
			if (orderBox.isEnableOrderBox() && orderBox.isEnable(13)) {
				String volume = orderBox.getEODefaultVol();
				try {
					Integer.parseInt(volume);
				}
				catch (Exception e) {
					e.printStackTrace();
					volume = "1";
				}
				quantityInput.setText(String.valueOf(volume));
			}
			else {
				quantityInput.setText("1");
			}
		}
	}
	
	/**
	 * Fraction mode combines the two fields into one decimal (101 and 16 with MPRICE 32 give
	 * 101.5), steps it one tick, then splits it back: formatIntValue gives the whole part, and
	 * subDot with mulCompare against MPRICE gives the numerator. Decimal mode steps the text
	 * directly.
	 */
	protected void setMasurePrice()
	{
		if (fractionPrice) {
			String price = getPriceValue();
			price = masurePrice(price); // 價格跳動
			
			String intPrice = MathUtility.formatIntValue(price);
			priceInput.setText(intPrice);
			priceInput.setTextColor(Color.WHITE);
			
			String priceMember = MathUtility.subDot(price, price);
			priceMember = MathUtility.mulCompare(priceMember, currentItem.MPRICE);
			priceMemberEdit.setText(priceMember);
			priceMemberEdit.setTextColor(Color.WHITE);
		}else{
			String price = priceInput.getText().toString();
			price = masurePrice(price); // 價格跳動
			priceInput.setText(price);
			priceInput.setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * Maps the contract's comma-separated OTYPE codes to labels: LMT 限價 (limit), STL 停損限價
	 * (stop-limit), STP 停損市價 (stop-market), MKT 市價 (market). Unknown codes stay as they are. The
	 * order follows OTYPE, so "MKT,LMT" puts 市價 first, which becomes the month menu's reset
	 * choice.
	 */
	protected void SetPRICETYPE()
	{
		String[] PRICETYPE = defaultPriceTypes;
		
		if (currentItem != null) {
			if (currentItem.OTYPE != null) {
				PRICETYPE = currentItem.OTYPE.split(",");
				
				for (int i = 0; i < PRICETYPE.length; i++) {
					switch (PRICETYPE[i]) {
						case "LMT":
							PRICETYPE[i] = "限價";
							break;
						case "STL":
							PRICETYPE[i] = "停損限價";
							break;
						case "STP":
							PRICETYPE[i] = "停損市價";
							break;
						case "MKT":
							PRICETYPE[i] = "市價";
							break;
					}
				}
			}
		}
		this.priceTypes = PRICETYPE;
	}
	
	/**
	 * Lays out the price rows for the chosen type from currentItem.PRICE. MPRICE "1" means decimal
	 * mode. Otherwise fraction mode takes the whole part from PRICE before "." ("101.5" gives
	 * "101") and the numerator from getMPRICE, and resets the touch numerator to "0". Without
	 * currentItem the numerator and touch rows are hidden.
	 */
	protected void SetPriceView()
	{
		String strPriceTypes = "";
		if (priceTypes != null) {
			strPriceTypes = priceTypeButton.getText().toString();
		}
		LinearLayout eo_layout_price_member = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_member);
		LinearLayout eo_layout_price_space = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_space);
		
		LinearLayout eo_layout_touch_price = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price);
		LinearLayout eo_layout_touch_price_member = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price_member);
		LinearLayout eo_layout_touch_price_space = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price_space);
		
		String StopPrice = "";
		if (currentItem != null) {
			if (currentItem.MPRICE.equals("1")) {
				fractionPrice = false;
				switch (strPriceTypes) {
					case "限價":
					case "市價":
						if (strPriceTypes.equals("限價")) {
							StringBuffer price = new StringBuffer("");
							if (currentItem != null)
								price.append(currentItem.PRICE);
							setPriceText(false, price);
							enablePriceItem(true);
						}
						else {
							setPriceText(true, new StringBuffer("市價"));
							enablePriceItem(false);
						}
						eo_layout_touch_price.setVisibility(View.GONE);
						eo_layout_price_member.setVisibility(View.GONE);
						eo_layout_price_space.setVisibility(View.VISIBLE);
						break;
					case "停損限價":
					case "停損市價":
						if (strPriceTypes.equals("停損限價")) {
							StringBuffer price = new StringBuffer("");
							if (currentItem != null) {
								price.append(currentItem.PRICE);
								touchPriceEdit.setText(currentItem.PRICE);
							}
							setPriceText(false, price);
							enablePriceItem(true);
						}
						else {
							setPriceText(true, new StringBuffer("市價"));
							if (currentItem != null)
								touchPriceEdit.setText(currentItem.PRICE);
							enablePriceItem(false);
						}
						eo_layout_touch_price.setVisibility(View.VISIBLE);
						eo_layout_touch_price_member.setVisibility(View.GONE);
						eo_layout_touch_price_space.setVisibility(View.VISIBLE);
						
						break;
				}
			}
			else {
				fractionPrice = true;
				StopPrice = getMPRICE(currentItem.PRICE, currentItem.MPRICE);
				switch (strPriceTypes) {
					case "限價":
						StringBuffer price = new StringBuffer("");
						if (currentItem.PRICE.contains("."))
							price.append(currentItem.PRICE.substring(0, currentItem.PRICE.indexOf(".")));
						else
							price.append(currentItem.PRICE);
						setPriceText(false, price);
						enablePriceItem(true);
						
						eo_layout_price_space.setVisibility(View.GONE);
						eo_layout_price_member.setVisibility(View.VISIBLE);
						setPriceTextSize((TextView) orderView.findViewById(R.id.eo_tv_price_member));
						priceMemberEdit.setText(StopPrice);
						eo_layout_touch_price.setVisibility(View.GONE);
						break;
					case "市價":
						setPriceText(true, new StringBuffer("市價"));
						enablePriceItem(false);
						
						eo_layout_price_member.setVisibility(View.GONE);
						eo_layout_touch_price.setVisibility(View.GONE);
						eo_layout_price_space.setVisibility(View.VISIBLE);
						break;
					case "停損限價":
						StringBuffer price2 = new StringBuffer("");
						if (currentItem.PRICE.contains("."))
							price2.append(currentItem.PRICE.substring(0, currentItem.PRICE.indexOf(".")));
						else
							price2.append(currentItem.PRICE);
						
						setPriceText(false, price2);
						enablePriceItem(true);
						eo_layout_price_space.setVisibility(View.GONE);
						eo_layout_price_member.setVisibility(View.VISIBLE);
						priceMemberEdit.setText(StopPrice);
						
						eo_layout_touch_price.setVisibility(View.VISIBLE);
						if (currentItem.PRICE.contains("."))
							touchPriceEdit.setText(currentItem.PRICE.substring(0, currentItem.PRICE.indexOf(".")));
						else
							touchPriceEdit.setText(currentItem.PRICE);
						eo_layout_touch_price_member.setVisibility(View.VISIBLE);
						eo_layout_touch_price_space.setVisibility(View.GONE);
						touchPriceMemberEdit.setText("0");
						setPriceTextSize((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member));
						break;
					case "停損市價":
						setPriceText(true, new StringBuffer("市價"));
						enablePriceItem(false);
						eo_layout_price_member.setVisibility(View.GONE);
						eo_layout_touch_price.setVisibility(View.VISIBLE);
						if (currentItem.PRICE.contains("."))
							touchPriceEdit.setText(currentItem.PRICE.substring(0, currentItem.PRICE.indexOf(".")));
						else
							touchPriceEdit.setText(currentItem.PRICE);
						eo_layout_touch_price_member.setVisibility(View.VISIBLE);
						eo_layout_touch_price_space.setVisibility(View.GONE);
						touchPriceMemberEdit.setText("0");
						setPriceTextSize((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member));
						
						eo_layout_price_space.setVisibility(View.VISIBLE);
						break;
				}
			}
		}
		else {
			eo_layout_price_member.setVisibility(View.GONE);
			eo_layout_touch_price.setVisibility(View.GONE);
			eo_layout_price_space.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The denominator label gets font size 10 when MPRICE has more than two characters ("128") and
	 * 16 otherwise ("32"), within one seventh of the screen width.
	 */
	protected void setPriceTextSize(TextView mPrice)
	{
		if (currentItem != null && currentItem.MPRICE != null) {
			if (currentItem.MPRICE.length() > 2) {
				UICalculator.setAutoText(mPrice, currentItem.MPRICE, (int) UICalculator.getWidth(activity) * 1 / 7,
						(int) UICalculator.getRatioWidth(activity, 10));
			}
			else {
				UICalculator.setAutoText(mPrice, currentItem.MPRICE, (int) UICalculator.getWidth(activity) * 1 / 7,
						(int) UICalculator.getRatioWidth(activity, 16));
			}
		}
	}

	/**
	 * The per-quote counterpart of SetPriceView, called from UpdateItemData. Fraction mode follows
	 * CommonUtility.isShowFractionNumber(MPRICE), and its values come from the quote's DEAL parts
	 * through getDratetoTextViewValue. In decimal 限價 (limit) mode the price is overwritten only
	 * while priceUserSet is false; the stop types always overwrite. Without currentItem, the
	 * numerator and touch rows are hidden.
	 */
	protected void SetAddMPRICE()
	{
		String strPriceTypes = "";
		if (priceTypes != null) {
			strPriceTypes = priceTypeButton.getText().toString();
		}
		LinearLayout eo_layout_price_member = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_member);
		LinearLayout eo_layout_touch_price = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price);
		LinearLayout eo_layout_price_space = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_space);
		String StopPrice = "";
		if (currentItem == null) {
			((LinearLayout) priceMemberEdit.getParent()).setVisibility(View.GONE);
			((LinearLayout) touchPriceEdit.getParent()).setVisibility(View.GONE);
			((LinearLayout) touchPriceMemberEdit.getParent()).setVisibility(View.GONE);
			return;
		}
		if (!CommonUtility.isShowFractionNumber(currentItem.MPRICE)) {
			fractionPrice = false;
			switch (strPriceTypes) {
				case "限價":
				case "市價":
					if (strPriceTypes.equals("限價")) {
						priceInput.setEnabled(true);
						if (!priceUserSet)
							priceInput.setText(currentItem.PRICE);
					}
					else {
						priceInput.setEnabled(false);
						priceInput.setText("市價");
					}
					eo_layout_touch_price.setVisibility(View.GONE);
					eo_layout_price_member.setVisibility(View.GONE);
					break;
				case "停損限價":
				case "停損市價":
					if (strPriceTypes.equals("停損限價")) {
						priceInput.setEnabled(true);
						priceInput.setText(currentItem.PRICE);
					}
					else {
						priceInput.setEnabled(false);
						priceInput.setText("市價");
					}
					eo_layout_touch_price.setVisibility(View.VISIBLE);
					touchPriceEdit.setText(currentItem.PRICE);
					((LinearLayout) touchPriceMemberEdit.getParent()).setVisibility(View.INVISIBLE);
					eo_layout_price_member.setVisibility(View.GONE);
					eo_layout_price_space.setVisibility(View.VISIBLE);
					break;
			}
		}
		else {
			fractionPrice = true;
			StopPrice = getDratetoTextViewValue(1, stockItem, "DEAL");
			switch (strPriceTypes) {
				case "限價":
					priceInput.setEnabled(true);
					String memberPrice = getDratetoTextViewValue(0, stockItem, "DEAL");
					priceInput.setText(memberPrice);
					eo_layout_price_member.setVisibility(View.VISIBLE);
					eo_layout_price_space.setVisibility(View.GONE);
					setPriceTextSize((TextView) orderView.findViewById(R.id.eo_tv_price_member));
					priceMemberEdit.setText(StopPrice);
					eo_layout_touch_price.setVisibility(View.GONE);
					break;
				case "市價":
					priceInput.setText("市價");
					priceInput.setEnabled(false);
					eo_layout_price_member.setVisibility(View.GONE);
					eo_layout_price_space.setVisibility(View.VISIBLE);
					eo_layout_touch_price.setVisibility(View.GONE);
					break;
				case "停損限價":
					priceInput.setEnabled(true);
					String priceInput2 = getDratetoTextViewValue(0, stockItem, "DEAL");
					priceInput.setText(priceInput2);
					eo_layout_price_member.setVisibility(View.VISIBLE);
					priceMemberEdit.setText(StopPrice);
					eo_layout_price_space.setVisibility(View.GONE);
					eo_layout_touch_price.setVisibility(View.VISIBLE);
					String priceInput3 = getDratetoTextViewValue(0, stockItem, "DEAL");
					touchPriceEdit.setText(priceInput3);
					touchPriceMemberEdit.setText("0");
					setPriceTextSize((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member));
					break;
				case "停損市價":
					priceInput.setText("市價");
					priceInput.setEnabled(false);
					eo_layout_price_member.setVisibility(View.GONE);
					eo_layout_touch_price.setVisibility(View.VISIBLE);
					String touchPriceValue = getDratetoTextViewValue(0, stockItem, "DEAL");
					touchPriceEdit.setText(touchPriceValue);
					// The stop-market numerator comes from the FuturesNumberView formatting of
					// PRICE over MPRICE.
					FuturesNumberView numberView = new FuturesNumberView(activity.getBaseContext());
					numberView.setText(FinanceFormat.formatOSFPrice(activity, currentItem.PRICE, currentItem.MPRICE));
					touchPriceMemberEdit.setText(numberView.getNumeratorString());
					setPriceTextSize((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member));
					break;
			}
		}
	}
	
	/**
	 * "1" checks buy and "2" checks sell; any other value, such as "0" or "", clears both.
	 * Clearing detaches bsCheckListener so its unchecked branch doesn't run, and sets the plain
	 * background here instead.
	 */
	protected void SetupDefBS(String BSMode)
	{
		RadioButton rb = (RadioButton) orderView.findViewById(R.id.eo_rb_buy);
		RadioButton rs = (RadioButton) orderView.findViewById(R.id.eo_rb_sell);
		
		switch (BSMode) {
			case "1":
				rb.setChecked(true);
				rs.setChecked(false);
				orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
				break;
			case "2":
				rb.setChecked(false);
				rs.setChecked(true);
				orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
				break;
			default:
				bsGroup.setOnCheckedChangeListener(null);
				bsGroup.clearCheck();
				bsGroup.setOnCheckedChangeListener(bsCheckListener);
				orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
				break;
		}
	}
	
	/**
	 * Posted to the UI thread. A flag other than "B" or "S" leaves the radios unchanged.
	 */
	protected void setSelectItemView()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				monthView.setText(selectedItem.date);
				monthView.setTag(selectedItem.code);
				if (selectedItem.bsFlag.equals("B")) {
					((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).setChecked(true);
					orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
				}
				else {
					if (selectedItem.bsFlag.equals("S")) {
						((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).setChecked(true);
						orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
					}
				}
			}
		});
	}

	/**
	 * One contract row from the range reply, with its date from TransDate.
	 */
	protected class FutureListItem
	{
		public String code = "";
		public String date = "";
		public String deal = "";
		public String yclose = "";
		public String cBuy = "";
		public Bundle specTag;
		public String marketType = "";
	}
	
	protected ArrayList<FutureListItem> futureItems;
	
	/**
	 * Month rows with buy and sell buttons. Only one button across both columns stays selected,
	 * and each click records its row and side in selectedItem through fillSelectItem.
	 */
	class CustomAdapter extends BaseAdapter
	{
		protected ArrayList<FutureListItem> items;
		protected LayoutInflater inflater;
		
		public CustomAdapter(Activity context, ArrayList<FutureListItem> items)
		{
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}
		
		protected ArrayList<Button> buyButtons = new ArrayList<Button>();
		protected ArrayList<Button> sellButtons = new ArrayList<Button>();
		protected int selectedBuyIndex = -1;
		
		protected int selectedSellIndex = -1;
		
		protected void clearButtonStates()
		{
			for (int i = 0; i < buyButtons.size(); i++) {
				buyButtons.get(i).setSelected(false);
				buyButtons.get(i).setTextColor(activity.getResources().getColor(R.color.Red_dark));
			}
			for (int i = 0; i < sellButtons.size(); i++) {
				sellButtons.get(i).setSelected(false);
				sellButtons.get(i).setTextColor(activity.getResources().getColor(R.color.Green_dark));
			}
		}
		
		class ViewHolder
		{
			protected TextView dateView;
			protected DratetoTextView dealView;
			protected Button buyButton;
			protected Button sellButton;
		}
		
		@Override
		public int getCount()
		{
			if (items == null)
				return 0;
			return items.size();
		}
		
		/**
		 * Returns the position itself, not the row data.
		 */
		@Override
		public Object getItem(int position)
		{
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.eo_date_item, parent, false);
				holder = new ViewHolder();
				holder.dateView = (TextView) convertView.findViewById(R.id.fo_item_date);
				holder.dealView = (DratetoTextView) convertView.findViewById(R.id.fo_item_deal);
				holder.buyButton = (Button) convertView.findViewById(R.id.f_item_rb_buy);
				holder.sellButton = (Button) convertView.findViewById(R.id.f_item_rb_sell);
				convertView.setTag(holder);
				// Each new row view adds its buttons at its position and uses that position as the
				// button id.
				if (buyButtons.size() <= items.size()) {
					holder.buyButton.setId(position);
					buyButtons.add(position, holder.buyButton);
				}
				if (sellButtons.size() <= items.size()) {
					holder.sellButton.setId(position);
					sellButtons.add(position, holder.sellButton);
				}
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Recycled rows reapply the selection from the stored indexes.
			if (position == selectedBuyIndex) {
				holder.buyButton.setSelected(true);
			}
			else {
				holder.buyButton.setSelected(false);
			}
			if (position == selectedSellIndex) {
				holder.sellButton.setSelected(true);
			}
			else {
				holder.sellButton.setSelected(false);
			}
			holder.dateView.setText(items.get(position).date);
			
			String deal = items.get(position).deal;
			String cbuy = items.get(position).cBuy;
			
			// A minimal STKItem lets DratetoTextView format this row's DEAL value.
			STKItem item;
			item = new STKItem();
			item.deal = deal;
			item.cBuy = cbuy;
			item.yClose = items.get(position).yclose;
			item.specialTag = items.get(position).specTag;
			item.marketType = items.get(position).marketType;
			holder.dealView.setSTKItem(item);
			holder.dealView.setStkItemKey("DEAL");
			holder.dealView.setTextSize(UICalculator.getRatioWidth(activity, 16));
			holder.dealView.setGravity(Gravity.CENTER);
			holder.dealView.postInvalidate();
			
			holder.buyButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					clearButtonStates();
					v.setSelected(true);
					((Button) v).setTextColor(Color.WHITE);
					selectedBuyIndex = position;
					selectedSellIndex = -1;
					if (selectedItem == null) {
						selectedItem = new SelectItem();
					}
					fillSelectItem(selectedItem, position, items.get(position).code, items.get(position).date, "B");
				}
			});
			holder.sellButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					clearButtonStates();
					v.setSelected(true);
					((Button) v).setTextColor(Color.WHITE);
					selectedSellIndex = position;
					selectedBuyIndex = -1;
					if (selectedItem == null) {
						selectedItem = new SelectItem();
					}
					fillSelectItem(selectedItem, position, items.get(position).code, items.get(position).date, "S");
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Greys both labels, then whitens the checked one and sets the side's background. -1 (nothing
	 * checked) restores the plain background.
	 */
	protected RadioGroup.OnCheckedChangeListener bsCheckListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			((RadioButton)orderView.findViewById(R.id.eo_rb_buy)).setTextColor(0xFFA3AEB2);
			((RadioButton)orderView.findViewById(R.id.eo_rb_sell)).setTextColor(0xFFA3AEB2);
			if (checkedId == R.id.eo_rb_buy) {
				((RadioButton)orderView.findViewById(R.id.eo_rb_buy)).setChecked(true);
				((RadioButton)orderView.findViewById(R.id.eo_rb_buy)).setTextColor(0xFFFFFFFF);
				orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
			}
			else if (checkedId == R.id.eo_rb_sell) {
				((RadioButton)orderView.findViewById(R.id.eo_rb_sell)).setChecked(true);
				((RadioButton)orderView.findViewById(R.id.eo_rb_sell)).setTextColor(0xFFFFFFFF);
				orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
			}
			else if(checkedId == -1) {
				((RadioButton)orderView.findViewById(R.id.eo_rb_buy)).setChecked(false);
				((RadioButton)orderView.findViewById(R.id.eo_rb_sell)).setChecked(false);
				orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
			}
		}
	};
	
	/**
	 * The chosen label is what buildTradeInfo maps through tpParameters.getEOTRADE().
	 */
	protected View.OnClickListener tradeTypeClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			caDialog = DialogUtility.showMenuAlertDialog(activity, tradeTypeNames, "選擇倉別", true, new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> a, View v, int p, long id)
				{
					tradeTypeButton.setText(tradeTypeNames[p]);
					caDialog.dismiss();
				}
			});
			caDialog.show();
		}
	};
	
	/**
	 * Choosing a type calls SetPriceView, which refills the fields from currentItem.PRICE.
	 */
	protected View.OnClickListener priceTypeClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			caDialog = DialogUtility.showMenuAlertDialog(activity, priceTypes, "選擇類別", true, new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> a, View v, int p, long id)
				{
					priceTypeButton.setText(priceTypes[p]);
					
					SetPriceView();
					
					caDialog.dismiss();
				}
			});
			caDialog.show();
		}
	};
	
	/**
	 * Signs the order when the account needs CA, unless customizationRawDataAndSignCA has already
	 * handled it. With a RAWEO template it builds raw data with buildRawData(3, ...). Without one
	 * it fills the static RawDataExceptions.raw_data and builds raw data for code "11". If signing
	 * throws, tradeInfo's volume is emptied, and SendTPCommand then shows the failure alert
	 * instead of sending.
	 */
	@Override
	public void RunSignData()
	{
		if (customizationRawDataAndSignCA())
			return;
		
		if (userInfo.getSelectECUserDetailInfo().isNeedCA()) {
			String signdata;
			String[] signdatalist;
			if (TPParameters.getInstance().getRAWEO() != null) {
				signdata = this.buildRawData(3,
						TPParameters.getInstance().getRAWEO());
				Base64 base64 = new Base64();
				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID()));
				signdata = TradeHelper.setupRawDataFromString(tradeInfo, signdata);
				FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
				try {
					String signca = CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), signdata,
							TPParameters.getInstance().getP7() == 1);
					tradeInfo.setSignCA(signca);
				} catch (Exception e) {
					tradeInfo.setVol("");
				}
			} else {
				RawDataExceptions.raw_data = new RawDataObj();
				RawDataExceptions.raw_data.setAccount_type(userInfo.getSelectECUserDetailInfo().getTYPE());
				RawDataExceptions.raw_data.setAccount_BID(userInfo.getSelectECUserDetailInfo().getBID());
				RawDataExceptions.raw_data.setAccount_AC(userInfo.getSelectECUserDetailInfo().getAC());
				RawDataExceptions.raw_data.setAccount_ID(userInfo.getID());
				RawDataExceptions.raw_data.setAccount_ip(userInfo.getIP());
				RawDataExceptions.raw_data.setFo_Item(tradeInfo.getStockID());
				RawDataExceptions.raw_data.setFo_Date1(tradeInfo.getSDate());
				RawDataExceptions.raw_data.setFo_Vol(tradeInfo.getVol());
				RawDataExceptions.raw_data.setFo_BS1(tradeInfo.getBS());
				RawDataExceptions.raw_data.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
				if (accInfo.getTPProdID().toUpperCase().equals("MLS")) {

					RawDataExceptions.raw_data.setFo_PriceType(priceTypeButton.getText().toString());
					RawDataExceptions.raw_data.setDAYTRADE(tradeInfo.getDAYTRADE());
					RawDataExceptions.raw_data.setAccount_PW(userInfo.getPWD());
					RawDataExceptions.raw_data.setPRICE(tradeInfo.getEORDERPRICE1());
					RawDataExceptions.raw_data.setPRICE_M(tradeInfo.getEORDERPRICE2());
					RawDataExceptions.raw_data.setPRICE_S(tradeInfo.getEORDERPRICE3());
					RawDataExceptions.raw_data.setTOUCH_PRICE(tradeInfo.getETOUCH1());
					RawDataExceptions.raw_data.setTOUCH_PRICE_M(tradeInfo.getETOUCH2());
					RawDataExceptions.raw_data.setTOUCH_PRICE_S(tradeInfo.getETOUCH3());
					RawDataExceptions.raw_data.setFo_Kind("2");

					// For MLS, an SDate containing "W" is split: the part before becomes the date,
					// and the part after is appended to the product id with every "T" removed. For
					// example, "202403W2" with "TABC" gives date "202403" and item "ABC2".
					String date = tradeInfo.getSDate();
					String[] data = date.split("W");
					RawDataExceptions.raw_data.setFo_Date1(data[0]);
					if (data.length > 1) {
						RawDataExceptions.raw_data.setFo_Item(tradeInfo.getStockID().replace("T", "") + data[1]);
					}
				}
				signdatalist = RawDataExceptions.getRawData(getContext(), tpProdId,"11", CommonUtility.getMargin());
				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID()));
				signdatalist[0] = TradeHelper.setupRawData(tradeInfo, signdatalist);
				
				try {
					String signca = CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), signdatalist[0],
							tpParameters.getP7() == 1);
					tradeInfo.setSignCA(signca);
				} catch (Exception e) {
					tradeInfo.setVol("");
				}
			}
		}
	}
	
	/**
	 * Disables the confirm button, signs, and stops with a toast when the user password is empty;
	 * otherwise it sends.
	 */
	@Override
	public void SendOrder()
	{
		showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
		confirmButton.setEnabled(false);
		RunSignData();
		if (userInfo.getPWD().equals("")) {
			ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
			clearflag();
			stopProgressDialog();
			return;
		}
		
		SendTPCommand();
	}
	
	/**
	 * Sends only while confirming is set and the volume is non-empty. The volume is emptied right
	 * after the telegram is built, so a second call with the same tradeInfo takes the failure
	 * branch. The failure alert names the account when the displayed account text lacks the last
	 * mapped AC; otherwise it points to the certificate. The W1701 reply comes back through
	 * callback.
	 */
	protected void SendTPCommand()
	{
		String account = userGroup.getLastMapAccount(3).getAC();
		boolean isAccount = tradeInfo.getText_Account().contains(account);
		if (confirming && !tradeInfo.getVol().equals("")) {
			
			String sn = CommonInfo.getSN();
			String imei = PhoneInfo.imei;
			long timeMargin = CommonUtility.getMargin();
			String gwKey = "G:" + tpProdId;
			String data = TPTelegram.doEOTradeNew(userInfo, tradeInfo, sn, imei, timeMargin, gwKey);
			
			tradeInfo.setVol("");
			
			String serverName = "TP_SERVER";
			String name = accInfo.getTPProdID();
			unsetValue = PublishTelegram.getInstance().send("p", serverName, name, data, this);
		}
		else {
			if (!isAccount)
			{
				showAlert("下單程序失敗,下單帳號[" + account + "]");
			}
			else
			{
				showAlert("下單程序失敗,請確認您的憑證是否正常!!");
			}
			clearflag();
			stopProgressDialog();
		}
	}
	
	/**
	 * The same account type, 3, that onCreate, initEOView and SendTPCommand pass to the account
	 * lookups.
	 */
	@Override
	public int getAccountType()
	{
		return 3;
	}
}
